package com.syroza.internetofthings.views.homecontrol

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.work.WorkManager
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.login.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.IOException
import java.net.Socket
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class HomeActivity : AppCompatActivity() ,CallbackForUI, LocationBroadcastReceiver.GpsOnOffListener,SceneResultListener,Login.SetLoginListener,Login.SetLoaderListener,Login.SetAlertListener,
    DataSyncServiceCompletedResultListener {
    private lateinit var databaseManager:DatabaseManager
    private val logTag = "homeActivity=="
    private var currentFragment: Int = R.id.id_bottom_home
    private var rollId: Int = 0
    private var mTimer: Timer? = null
    private var mLoginLoadingDialog: LoadingDialog? = null
    private var backPressListener: (() -> Boolean)? = null
    private var switchTab = false
    private var isTab = false
    private var needToForceLogout = false
    private lateinit var mLogin: Login
    private var isShowingAlert = false

    private val mOnBottomNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
        Log.d("Inside Nav Listener ",item.itemId.toString())
        when(item.itemId) {
            R.id.id_bottom_home -> {
                Log.d(ContentValues.TAG, "Home Fragment Add Case called")
                if (currentFragment != R.id.id_bottom_home) {
                    setBottomNavigationState()
                    currentFragment = R.id.id_bottom_home


                    // Home empties the whole back stack (inclusive); the other tabs pop a single
                    // entry.
                    supportFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )


                }
                // Returning true marks the item as selected; re-selecting the current tab changes
                // no fragments.
                true
            }
            R.id.id_bottom_notification -> {
                Log.d(ContentValues.TAG, "Notification Fragment Add Case called")
                if (currentFragment != R.id.id_bottom_notification) {
                    setBottomNavigationState()
                    currentFragment = R.id.id_bottom_notification
                    supportFragmentManager.popBackStack()

                }
                true
            }
            R.id.id_bottom_device_setting -> {
                Log.d(ContentValues.TAG, "Device Setting Fragment Add Case called")
                // Unlike the other tabs, this calls setBottomNavigationState even when device
                // settings is already the current tab.
                setBottomNavigationState()
                if (currentFragment != R.id.id_bottom_device_setting) {
                    currentFragment = R.id.id_bottom_device_setting
                    supportFragmentManager.popBackStack()

                }
                true
            }
            else -> false
        }

    }
    private var connectionTimer: ConnectionTimer? = null
    private var awsSub:AWSConnectionClassWithFeedback?=null
    private var isTimerRunning = false
    private var loggingInEmail:String?=null

    private var linkedAccountPopup: PopupWindow? = null
    private var lockPopup: PopupWindow? = null

    private var sceneExecutionModel:SceneExecutionModel?=null
    private var timerToCancelSceneDialog: CountDownTimer?=null

    private var mToolbarArrowClickListener: ((Boolean) -> Unit)?=null

    private var lockBubble: View?=null
    private var linkedAccountBubble: View?=null

    private var isActivityForeground: Boolean = false
    private var checkAppVersionInfo: Boolean = false

    private var timer:Timer?=null
    private var centerTitleToolbar: CenterTitleToolbar?=null
    private var switchTabListener: (() -> Boolean)? = null

    /**
     * These fields are static, so every HomeActivity instance shares them.
     */
    companion object {
        private const val CURRENT_FRAGMENT = "currentFragment"
        private var executingSceneCard:CardView?=null
        @SuppressLint("StaticFieldLeak")
        private var executionEceneTextView:TextView?=null
        private var forceLogout = false
        var isDataSyncingInProgress = false
        private var isRemoteDataSyncingServiceOn: Boolean = false
        private var linkAccountArrow: CheckBox?=null
        private var mCountForLanScanner: Int = 0
        private var mDataSyncServiceCompletedListenerHomeAct: DataSyncServiceCompletedResultListener?=null
        @SuppressLint("StaticFieldLeak")
        lateinit var mHomeAcivityContext:Context
        private var mSceneResultListener:SceneResultListener?=null
        private var sceneExecutionStat:String="NA"
    }

    /**
     * Ticks are ignored. onFinish only clears isTimerRunning, which lets the one-second poll
     * resume.
     */
    inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            Log.e("conn==","ConnectionTimer onFinish()")
            isTimerRunning = false

        }

    }



    public fun checkLocalStatusFromLambda(masterMacId:String):Boolean
    {
        var xmlMsg:String = Constants.IS_MODULE + masterMacId + Constants.CLOSING_TAG
        val mHexOfMasterMacId = StringBuilder(masterMacId).hexStringOFBytesMasterMacIDawss.toString()
        // The MAC id is first wrapped between the two constants, then the MASTER_MAC_ID
        // placeholder is replaced with its hex form.
        xmlMsg = xmlMsg.replace(Constants.MASTER_MAC_ID,mHexOfMasterMacId)
        Log.d("is_module==","in checkLocalStatusFromLambda() xmlMsg == "+xmlMsg)
        var xmlMsgToSend:String =AESEncryption().encrypt(xmlMsg,"awss")
        // The last character of the ciphertext is dropped, so the sent text is one shorter than
        // what encrypt returned. An empty result would throw here.
        xmlMsgToSend = xmlMsgToSend.substring(0, xmlMsgToSend.length - 1)
        // Returns the result of the TCP check directly, so the caller waits for it.
        return tcpConnectionForlamdaLocalCheck(xmlMsgToSend,mHexOfMasterMacId)
    }

    interface SwitchTabListener {
        fun switchTabOnClick()

    }

    private fun showLocationPermissionAlert() {
        val txReq = resources.getString(R.string.location_permission)
        val msg = resources.getString(R.string.location_permission_rationale)
        AlertManager.showOkAlert(this, txReq, msg)
    }

    private fun askLocationPermission() {
        PermissionUtil.checkPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionUtil.PermissionAskListener{
                override fun onNeedPermission() {
                    ActivityCompat.requestPermissions(this@HomeActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1111)
                }

                override fun onPermissionPreviouslyDenied() {showLocationPermissionAlert()}

                override fun onPermissionDisabled() {showLocationPermissionAlert()
                }

                override fun onPermissionGranted() {
                    Log.d("perm", "permission granted")
                    // The location-services alert is shown only on API 27 and above.
                    if (LocationBroadcastReceiver.isLocationServciesAvailable(this@HomeActivity)==false && Build.VERSION.SDK_INT >= 27) {
                        Log.d("LocationEnableAlert", "called from onResume permission granted")
                        showLocationEnableAlert()
                    }
                }
            })
    }

    private fun canLanScannerRun(): Boolean {
        var connectivityType = NetworkConnectionDetector.getConnectivityStatus(this)
        var currentssid: String = ""
        if (connectivityType == 1) {

            val wifiManager = applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo

            val currentssidWithQuo = wifiInfo.ssid

            // WifiInfo reports the SSID inside double quotes; this strips the first and last
            // characters. A value shorter than two characters would throw.
            currentssid = currentssidWithQuo.substring(1, currentssidWithQuo.length - 1)
            Log.d(
                "lanScan==",
                "in homeActivity in canLanscannerRun currentssid==" + currentssid
            )

        }
        //from DB get all ssid name and then check if it is in that db then true


        var allWifiNameList = databaseManager.allWifi

        Log.d(
            "lanScan==",
            "in homeActivity in canLanscannerRun allWifiNameList==" + allWifiNameList
        )
        // An exact, case-sensitive match against stored names; an empty list gives false.
        for (i in allWifiNameList.indices) {
            if (currentssid == allWifiNameList[i]) {
                return true
            }

        }
        return false
    }

    private fun checkAndSendAwssMessage(){
        var macIdSerialNumberArray = databaseManager.allSerialNumbersAndMacIdData
        // An empty list sends nothing.
        if(macIdSerialNumberArray.size > 0)
        {
            var check = CheckForLocal()
            for(master in macIdSerialNumberArray) {
                var isLocal = check.checkForLocalCondition(master.macId,this,databaseManager)
                // Only masters judged local get the message, and each call starts its own thread.
                if (isLocal) {
                    var xmlMsgToSend:String =AESEncryption().encrypt(master.getSerialNumber(),"awss")
                    xmlMsgToSend = xmlMsgToSend.substring(0, xmlMsgToSend.length - 1)
                    tcpConnectionForAwss(xmlMsgToSend,master)

                }
            }
        }
    }

    private fun checkAndSetFlagForDthProgramData() {
        WorkManager.getInstance(this).c("download-program")

        val isDthAvailable = databaseManager.isDthAvailable
        Log.e("dth==", "isDthAvailable = $isDthAvailable")

        if (isDthAvailable==true){
            var dthDownloadStatus = databaseManager.dthProgramDownloadStatus
            Log.e("dth==", "dayOneFlag = ${dthDownloadStatus.dayOneFlag} dayTwoFlag = ${dthDownloadStatus.dayTwoFlag} dayThreeFlag = ${dthDownloadStatus.dayThreeFlag}")
            if(dthDownloadStatus.dayOneFlag==2||
                dthDownloadStatus.dayTwoFlag==2||
                dthDownloadStatus.dayThreeFlag==2
            ){
                //some flag are appear as downloading old partially downloaded data so delete these
                databaseManager.deleteHalfDownloadedProgramData()

                // A partial day one or day two resets both of those days. Day three is reset on
                // its own only when neither of the first two was 2. The value 999 is the one
                // checked below that starts downloadDthMetaData.
                if(dthDownloadStatus.dayOneFlag==2 || dthDownloadStatus.dayTwoFlag==2){
                    databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayOne",999)
                    databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayTwo",999)

                }else if(dthDownloadStatus.dayThreeFlag==2){
                    databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayThree",999)
                }
            }

            //check programs date
           val programsDate = databaseManager.dateForDthProgDataDownload
            val currentDate = getCurrentDate()
            // Both blocks share one condition: the downloading flag is set first, then older dates
            // are purged.
            if(programsDate==null||currentDate!=programsDate){
                setDthProgramDownloadingFlag()
            }

            if(programsDate==null||currentDate!=programsDate){
                var downloadedDates = databaseManager.downloadedDthProgramDateList
                if(downloadedDates.size>0)
                for (dt in downloadedDates){
                    val previousDate = getDateFormat().parse(dt)
                    Log.e("dth==", "HOME ACTIVITY currentDate = $currentDate dt = $dt")
                    // Stored dates parse to UTC midnight, so today's date is also before now; the
                    // currentDate check keeps today's programs while every earlier date is
                    // deleted.
                    if(previousDate.before(Date()) && currentDate!=dt){
                        Log.e("dth==", "HOME ACTIVITY programsDate is before current date so delete PROGRAM DATA FOR DATE = $dt")

                        databaseManager.deleteProgramWithDate(dt)
                    }
                }


            }


             // Re-read after the resets above, because the earlier copy still holds the old flags.
             dthDownloadStatus = databaseManager.dthProgramDownloadStatus
            Log.e("dth==", "HOME ACTIVITY dayOneFlag  = ${dthDownloadStatus.dayOneFlag}")
            if(dthDownloadStatus.dayOneFlag==999){
                // The metadata download starts only when connectivity status is not 0.
                if(NetworkConnectionDetector.getConnectivityStatus(this)!=0) {
                    Log.e("dth==", "MAIN ACTIVITY downloadDthMetaData()")
                    downloadDthMetaData()
                }
            }

        }
    }

    /**
     * A new formatter on every call, because SimpleDateFormat keeps mutable state and is not safe
     * to share between threads.
     */
    private fun getDateFormat(): SimpleDateFormat {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat
    }

    /**
     * The calendar is zeroed to local midnight but formatted in UTC, so the string is the UTC date
     * of that instant. At UTC+05:30, local midnight is 18:30 UTC on the previous day, so the
     * previous day's date is returned. Any stored date compared with this string must be built the
     * same way.
     */
    private fun getCurrentDate():String{
        val calender = Calendar.getInstance()
        calender[Calendar.HOUR_OF_DAY] = 0
        calender[Calendar.MINUTE] = 0
        calender[Calendar.SECOND] = 0
        calender[Calendar.MILLISECOND] = 0
        val utcDate = calender.time
        val dateFormat = getDateFormat()
        return dateFormat.format(utcDate)
    }

    @Throws(ParseException::class)
    private fun checkForOldDate(dateArr:Array<String>,currentDate:String):Array<String>{

        val finalDateArray = ArrayList<String>()
        finalDateArray.addAll(dateArr)

        for (date in dateArr){
            val dt = getDateFormat().parse(date)
            if(dt.before(Date()) && currentDate!=date){
                finalDateArray.remove(date)
            }
        }
        Log.e("dth==", "HOME ACTIVITY checkForOldDate() dateArr = ${dateArr.print()}  finalDateArr = ${finalDateArray}")
        return finalDateArray.toTypedArray()
    }

    private fun checkInGuestTable(linkedEmailId: String, linkedPassword: String) {
        ma.c_2.l {
            LinkAccountOperation(mHomeAcivityContext).fetchGuestTableToSwitchAccount(linkedEmailId, linkedPassword)
        }.y(bb.a_2.a()).p(oa.a_2.b()).v({ result: String? ->
            when (result) {
                "validityExpired" -> {
                    Log.d("SWITCH_ACCOUNT==", "validity expired")
                    runOnUiThread {
                        AlertManager.showOkAlert(this, R.string.error, R.string.validity_expired)
                    }
                }
                "success" -> {
                    // Set before the message is built, because the switching text reads
                    // loggingInEmail.
                    loggingInEmail = linkedEmailId
                    val switchingMessage = getString(R.string.switching_account_to, loggingInEmail)
                    val loadingDialog = LoadingDialog(mHomeAcivityContext, message = switchingMessage)
                    mLoginLoadingDialog = loadingDialog
                    loadingDialog.show()
                    databaseManager.clearTables("NOT_ALL")
                    // Tables are cleared before the child login starts, and the login preferences
                    // are reset after it is started.
                    mLogin.startLoginProcess(linkedEmailId, linkedPassword, "child")
                    Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")
                    val editor = mHomeAcivityContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
                    editor.putString("login", "notLoggedIn")
                    editor.putString("accountType", "noAccount")
                    editor.apply()
                    LoginActivity.Login_SignUp_Process_On = true
                    linkedAccountPopup?.dismiss()
                }
                "exception" -> {
                    Log.d("SWITCH_ACCOUNT==", "exception occured")
                    runOnUiThread {
                        AlertManager.showOkAlert(this, R.string.error, R.string.smthing_went_wrong)
                    }
                }
                "notfound" -> {
                    Log.d("SWITCH_ACCOUNT==", "account not found")
                    runOnUiThread {
                        AlertManager.showOkAlert(this, R.string.error, R.string.invalid_credentails)
                    }
                }
            }
        }, { e -> e.printStackTrace() })
    }



    fun tcpConnectionForAwss(awssMessage:String,master:Master) {
        var isConnectionSUccessFull = false
        val mMacIdOfMaster = StringBuilder(master.macId)
        Log.d(
            "awssRing==",
            "tcpConnectToLocalForAwss called in homeactivity and making connection in btwn"
        )
        // The work runs on a new thread that nobody joins, so this method returns before any
        // connection attempt.
        val t = Thread(Runnable {

            val mHomeActTcpconnection = tcpConnectionWithAwss(this, mMacIdOfMaster)
            var socket: Socket? = null
            socket = mHomeActTcpconnection?.connectLocally()
            // A null socket and an unconnected socket are handled the same way.
            if ((socket?.isConnected()) ?: false) {
                Log.d(
                    "awssRing==",
                    "In method Homeactivity.tcpConnectToLocalForAwss socket is connected"
                )
                Log.d("is_module==", awssMessage)
                isConnectionSUccessFull = true
                try {

                    ReadWriteTCPserver().writeModuleStatusUpdate_awssByClient(awssMessage, socket)

                    var sourceMac = mMacIdOfMaster.hexStringOFBytesMasterMacIDawss.toString()
                    sourceMac =
                        sourceMac.substring(0, sourceMac.length - 1)//to remove B extra at last of Mac Id
                        val socketStatus = tcpConnectionWithAwss.getPassThroughSocket(mMacIdOfMaster.toString())
                    // The server connection is set up when no pass-through entry exists for this
                    // MAC id, or when the entry has no socket and reTryCounter is 0, 1 or 2.
                    if(socketStatus==null){
                        ReadWriteTCPclient(this@HomeActivity,null).setupConnectionToServerAfterAwssConnect(socket,master.macId!!)
                    } else if(socketStatus.socket==null && socketStatus.reTryCounter<3){
                        ReadWriteTCPclient(this@HomeActivity,null).setupConnectionToServerAfterAwssConnect(socket,master.macId!!)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    // Leaves 300 ms after the write before the socket is closed.
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                if (isConnectionSUccessFull) {
                    mHomeActTcpconnection?.closeSocket()
                }
            } else {
                Log.d(
                    "awssRing==",
                    "In method Homeactivity.tcpConnectToLocalForAwss socket is NULL"
                )
            }
        })
        t.start()
    }

    inner class CheckIsOnline:AsyncTask<Unit, Unit, Boolean>() {
        override fun doInBackground(vararg p0: Unit?): Boolean {
            return NetworkConnectionDetector.isOnline()
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.e("conn==","onPostExecute")
            if (result!=true) {
                Log.e("conn==","I am offline as result = $result ")

                if (connectionTimer!=null) {
                    connectionTimer?.cancel()
                    // Cancel then start restarts the countdown from its full duration on every
                    // offline result.
                    connectionTimer?.start()
                    if (!isTimerRunning) {
                        runOnUiThread {
                            // The toolbar is rewritten only when it does not already show the
                            // offline text, so repeated offline results do not call
                            // changeConnectivityStatus again.
                            if ((centerTitleToolbar?.text?.trim() ?: "") != getString(R.string.current_not_availabe_device_may_be_offline_please_check_your_network_connectivity)) {
                                centerTitleToolbar?.text =
                                    getString(R.string.current_not_availabe_device_may_be_offline_please_check_your_network_connectivity)
                                centerTitleToolbar?.setTextColor(Color.BLACK)
                                changeConnectivityStatus(false)
                            }
                        }

                        // While this is true, the one-second poll skips checkNetworkState. Only
                        // ConnectionTimer.onFinish clears it, so offline checks pause for the
                        // timer's full length.
                        isTimerRunning = true
                    }

                    // This runs on every offline result while connectionTimer exists, even when
                    // the timer was already running.
                    AWSConnectionClassWithFeedback.disconnectFromAWS_F(
                        androidContext = AWSConnectionClassWithFeedback.androidContextStatic
                    )
                }
            }else{//need to check for single user so here if user logged in and check for child acc other wise not
                connectionTimer?.cancel()
                isTimerRunning = false

                Log.e("conn==","I am online")
                // The `!!` throws if androidContextStatic was never set. callMainActivity runs
                // only for a logged-in user outside the login/sign-up process; an account switch
                // sets login to "notLoggedIn", which skips this branch.
                if (AWSConnectionClassWithFeedback.androidContextStatic!!.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("login", "")=="loggedIn" ) {
                    if (AWSConnectionClassWithFeedback.androidContextStatic!!.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("Login_SignUp_Process", "")!="Login_SignUp_Process_On") {
                        // Status is reset to 0 before callMainActivity. checkNetworkState probes
                        // the internet only while the status is not 2.
                        AWSConnectionClassWithFeedback.statusIOTconnection = 0
                        changeConnectivityStatus(false)
                        callMainActivity("internet")
                    }
                }
            }
        }
    }

    private fun checkConnection(){
        Log.e("conn==" , "checkConnection() called.")
        timer = Timer()
        var timerTask:TimerTask = object:TimerTask() {
            override fun run() {
                if(!isTimerRunning) {
                    Log.e("conn==", "isTimerRunning = $isTimerRunning so checkNetworkState()")
                    checkNetworkState()
                }
            }

        }
        // Starts at once and then fires every 1000 ms on the Timer's own background thread, not
        // the UI thread.
        timer?.schedule(timerTask, Date(), 1000)//every one second
    }

    private fun checkNetworkState() {
        val connectivityType = NetworkConnectionDetector.getConnectivityStatus(this)
        if (connectivityType == 1 ||
            connectivityType == 2) {
            Log.e("conn==" , "AWSConnectionClassWithFeedback.statusIOTconnection==${AWSConnectionClassWithFeedback.statusIOTconnection}")
            if(AWSConnectionClassWithFeedback.statusIOTconnection!=2 ) {//not connected to iot so check for internet
                if(!isTimerRunning)
                    CheckIsOnline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }


    /**
     * Fetch when no version is stored, when the date is missing or "NA", or when today is on or
     * after the stored date. When today is before it, only the nickname check runs, and only if
     * the home fragment is in the foreground.
     */
    private fun checkZemoteAppUpdates() {

         val pref: SharedPreferences = applicationContext.getSharedPreferences("VersionInfoPref", Context.MODE_PRIVATE)
         val editor: SharedPreferences.Editor =  pref.edit()

         //get shared Pref
         //if version is null or dateToDownload is null or dateToDownload is NA then call fetchZemoteAppUpdates(version) without comparing
         val version = pref.getString("version", null)
         val dateToDownloadStringInSharedPref = pref.getString("dateToDownload", null)
         if(version!=null) {
             //get version and date
             var dateToDownloadInSharedPref:Date?=null
             if(dateToDownloadStringInSharedPref!=null) {
                 if(dateToDownloadStringInSharedPref!="NA")
                 {
                     val sharedDateFormat = SimpleDateFormat("dd-MM-yyyy")
                     // Today is formatted and parsed back to drop the time of day, so the same
                     // calendar day compares as equal (0).
                     val output = sharedDateFormat.format(Calendar.getInstance().time)
                     var currentDateInDateFormat:Date?=null
                     try {
                         currentDateInDateFormat = sharedDateFormat.parse(output)
                         dateToDownloadInSharedPref = sharedDateFormat.parse(dateToDownloadStringInSharedPref)

                     } catch (e: ParseException) {
                         e.printStackTrace()
                     }
                     Log.d(
                         "VERSION_INFO==",
                         "currentDate == " + currentDateInDateFormat + " shared pref date == " + dateToDownloadInSharedPref
                     )
                     // If either parse failed, the values are still null and the `!!` throws here.
                     if (currentDateInDateFormat!!.compareTo(dateToDownloadInSharedPref!!) > 0) {
                         Log.d("VERSION_INFO==", "current date is after shared pref date, download ")
                         fetchZemoteAppUpdates(version)

                     } else if (currentDateInDateFormat.compareTo(dateToDownloadInSharedPref) < 0) {
                         Log.d("VERSION_INFO==", "current date  is before shared pref date, dont download")
                         if( HomeFragment.isHomeFragmentForeground) {
                             AddDeviceName(this).checkIfDeviceNickNamePresentInDb()
                         }
                     } else if (currentDateInDateFormat.compareTo(dateToDownloadInSharedPref) == 0) {
                         Log.d("VERSION_INFO==", "current date is equal to shared pref date, download")
                         fetchZemoteAppUpdates(version)
                     }
                 } else {
                     Log.d("VERSION_INFO==", "date equals to NA,download")
                     fetchZemoteAppUpdates(version)
                 }
             } else {
                 Log.d("VERSION_INFO==", "date is null,dowload")
                 fetchZemoteAppUpdates(version)
             }
         } else{//then first take package version name and store in shared prefs then dowload

             Log.d("VERSION_INFO==","version is null in checkZemoteAppUpdates")
             val appPackageName = packageName
             try {
                 val appPackageInfo = packageManager.getPackageInfo(appPackageName, 0)
                 val appVersionName = appPackageInfo.versionName
                 editor.putString("version",appVersionName)
                 // commit() writes synchronously, so the version is stored before the fetch
                 // starts.
                 editor.commit()
                 fetchZemoteAppUpdates(appVersionName)
             } catch (ex: PackageManager.NameNotFoundException) {
                 ex.printStackTrace()
             }

             Log.d("VERSION_INFO==","version is null,download")
         }
        // Cleared on every path, including when the package lookup fails.
        LoginActivity.checkVersionInfo = false
    }




}
