/*
 * Runs the main signed-in screen. It swaps the dashboard, scenes, home, schedule and settings
 * fragments into a frame, driven by the bottom bar on phones or by the side navigation when the
 * tablet layout is inflated. While the screen is in the foreground, two java.util.Timer pollers
 * run. One checks every second whether the IoT link is down and the internet reachable, then
 * reconnects through awsSub behind a 7-second ConnectionTimer guard (isTimerRunning); the other
 * counts 3-second ticks and starts a LAN scan on every 20th. Account switching starts from the
 * toolbar bubbles or a fallback dialog and ends in Login, whose three listener callbacks come back
 * here and finish by restarting the activity. Scene results, data-sync completion and the
 * app-update answer also arrive as callbacks and are posted to the UI thread, while onCreate must
 * assign mHomeAcivityContext and db before anything that reads them.
 */
package com.syroza.internetofthings.views.homecontrol

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.work.WorkManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.amazonaws.mobile.client.AWSMobileClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchDthMetaData
import com.syroza.internetofthings.dynamoDbOperations.FetchZemoteAppUpdates
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.DateUtil
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.LanScanner
import com.syroza.internetofthings.utility.LanguageUtils
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.LocationSettingsUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.SceneExecution
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.utility.dth_download.DthDataDownloadUtil
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.setImageTint
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.showBubblePopup
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.EmptyFragment
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.CustomSlidePaneLayout
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.customviews.SideNavigation
import com.syroza.internetofthings.views.customviews.getColorRes
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.dashboard.DashboardFragment
import com.syroza.internetofthings.views.linked_accounts.ManageLinkedAccountsNew
import com.syroza.internetofthings.views.lock.LockHomeFragment
import com.syroza.internetofthings.views.login.LoginActivity
import com.syroza.internetofthings.views.scene.SceneViewFragment
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment
import com.syroza.internetofthings.views.settings.SettingsFragment
import com.syroza.internetofthings.widget.RoomWidgetProvider
import com.syroza.internetofthings.widget.SceneWidgetProvider
import kotlinx.android.synthetic.main.lock_bubble_item.view.*
import kotlinx.android.synthetic.main.switch_account_recycler_view_item.view.*
import net.cachapa.expandablelayout.ExpandableLayout
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

@Suppress(
    "DEPRECATION",
    "OverrideDeprecatedMigration",
    "UNUSED_ANONYMOUS_PARAMETER"
)
class HomeActivity : AppCompatActivity() ,CallbackForUI, LocationBroadcastReceiver.GpsOnOffListener,SceneResultListener,Login.SetLoginListener,Login.SetLoaderListener,Login.SetAlertListener,
    DataSyncServiceCompletedResultListener {
    /**
     * Assigned in onCreate before any other member reads it. Every database read and write in this
     * activity goes through this one instance, and the same instance is passed into the inner
     * adapters.
     */
    private lateinit var db:DatabaseManager
    private val logTag = "homeActivity=="
    /**
     * Starts on the home tab. It is saved under "currentFragment" and read back in onCreate; the
     * tablet side navigation reads it to pick which item to highlight.
     */
    private var currentFragment: Int = R.id.id_bottom_home
    /**
     * Read once from db.getRollId() in onCreate; a value of 1 makes onCreate run
     * setUpToolbarBubble a second time.
     */
    var rollId: Int = 0
    /**
     * Drives the LAN scan counter. runLanScanner replaces it on each onResume, and onStop and
     * onDestroy cancel it.
     */
    private var mTimer: Timer? = null
    private var mLoginLoadingDialog: LoadingDialog? = null
    /**
     * Set by a fragment so it sees back presses first. When it is null or returns false, an open
     * linked-account popup is dismissed and the press ends there; otherwise, or when no popup is
     * open, the default back handling runs.
     */
    var onBackPressListener: (() -> Boolean)? = null
    /**
     * True for 4 seconds after a tab change was refused, so onBottomNavigationItemSelected lets a
     * second tap in that window through.
     */
    private var switchTab = false
    /**
     * Decided in onCreate by whether the inflated layout has frame_layout_right. It picks the
     * fragment containers, turns on the side navigation and changes how the toolbar arrow reacts.
     */
    var isTab = false
        private set
    /**
     * Set when a data sync reports a login error, after which onStop sends the user to
     * LoginActivity and finishes. Pressing OK on the force-logout alert clears it first, so onStop
     * does not start LoginActivity a second time.
     */
    private var needToForceLogout = false
    private lateinit var mLogin: Login
    /**
     * Alternates with each shown location alert: a call to showLocationEnableAlert while it is
     * true only sets it back to false and shows nothing.
     */
    private var isShowingAlert = false

    private val mOnBottomNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            onBottomNavigationItemSelected(item)
        }

    /**
     * A one-shot 7-second countdown started after each forced reconnect. While it runs,
     * isTimerRunning stays true and the one-second poller starts no new online check.
     */
    private var connectionTimer: ConnectionTimer? = null
    private lateinit var awsSub:AWSConnectionClassWithFeedback
    /**
     * Written on the main thread and read from the Timer thread and CheckIsOnline. It is true from
     * a forced reconnect until ConnectionTimer.onFinish clears it.
     */
    private var isTimerRunning = false
    /**
     * Email of the account being switched to, shown in the loading message and in the
     * unable-to-switch dialog.
     */
    private var loggingInEmail:String?=null

    /**
     * Both popups are created in setUpToolbarBubble around the inflated bubble views, and each
     * reverts the toolbar arrow when dismissed.
     */
    private var linkedAccountPopup: PopupWindow? = null
    private var lockPopup: PopupWindow? = null

    /**
     * The last model shown by showSceneExecutionStatus; the retry button of the warnings dialog
     * executes it again.
     */
    private var sceneExecutionModel:SceneExecutionModel?=null
    /**
     * Hides the execution card after a result: 800 ms after SUCCESS, 2500 ms after FAILED. A new
     * START or opening the warnings dialog cancels it.
     */
    private var timerToCancelSceneDialog: CountDownTimer?=null

    /**
     * Receives the arrow's checked state on phones when the toolbar title is not the home title,
     * so a fragment can handle the arrow itself.
     */
    private var mToolbarArrowClickListener: ((Boolean) -> Unit)?=null

    /**
     * Inflated in setUpToolbarBubble. The lock bubble is shown in place of the linked-account
     * bubble whenever shouldShowLock holds.
     */
    private var lockBubble: View?=null
    var linkedAccountBubble: View?=null

    /**
     * True from onResume to onStop; data-sync completion is ignored while it is false.
     */
    private var isActivityForeground: Boolean = false
    /**
     * Set only by the instance that consumed MainActivity.splashFlag. The first successful data
     * sync then runs the app-update check once and clears it.
     */
    private var checkAppVersionInfo: Boolean = false

    /**
     * The one-second connectivity poller; checkConnection cancels and replaces it, and onStop
     * cancels it.
     */
    private var timer:Timer?=null
    var centerTitleToolbar: CenterTitleToolbar?=null
    /**
     * Asked before every bottom-bar tab change; a false answer makes the first tap show a toast
     * instead of switching.
     */
    private var switchTabListener: (() -> Boolean)? = null

    companion object {
        /**
         * Bundle key for the selected tab id. onSaveInstanceState and onCreate write and read the
         * same text as a literal.
         */
        private const val CURRENT_FRAGMENT = "currentFragment"
        /**
         * Static, so code outside this instance can reach the card. onCreate assigns it and the
         * text view below from the layout, and onSceneProgressResultListener uses both.
         */
        var executingSceneCard:CardView?=null
        @SuppressLint("StaticFieldLeak")
        var executionEceneTextView:TextView?=null
        var forceLogout = false
        /**
         * onCreate starts DataSyncingService only while this is false; an onDestroy that is not a
         * configuration change resets it after stopping the service.
         */
        var isDataSyncingInProgress = false
        /**
         * Same rule as above for RemoteDataAndWarrantyService.
         */
        var isRemoteDataSyncingServiceOn: Boolean = false
        var linkAccountArrow: CheckBox?=null
        /**
         * Static, so the count of 3-second ticks survives onStop and onResume. runLanScanner scans
         * when it reaches 20, and onDestroy resets it to 0.
         */
        var mCountForLanScanner: Int = 0
        /**
         * Points at the latest created instance; onDestroy clears it only while it still points at
         * the instance being destroyed.
         */
        var mDataSyncServiceCompletedListenerHomeAct: DataSyncServiceCompletedResultListener?=null
        /**
         * Read before assignment, this lateinit throws UninitializedPropertyAccessException. Every
         * switch-account path reads it.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var mHomeAcivityContext:Context
        /**
         * Same ownership rule as the data-sync listener: set in onCreate, cleared in onDestroy
         * only by the instance it still refers to.
         */
        var mSceneResultListener:SceneResultListener?=null
        /**
         * "NA" while no execution is shown. Otherwise it holds the scene id, or for an all-on or
         * all-off room run the room id, set when START arrives and reset on SUCCESS, FAILED, the
         * hide timer or closing the warnings dialog.
         */
        var sceneExecutionStat:String="NA"
    }

    /**
     * Created as ConnectionTimer(7000, 7000), so ticks do nothing and only onFinish works: it ends
     * the reconnect guard so the poller may check again.
     */
    inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            Log.e("conn==","ConnectionTimer onFinish()")
            isTimerRunning = false

        }

    }

    interface SwitchTabListener {
        fun switchTabOnClick()

    }

    /**
     * Shown in place of a system request when the location permission was denied before or is
     * disabled.
     */
    private fun showLocationPermissionAlert() {
        val txReq = resources.getString(R.string.location_permission)
        val msg = resources.getString(R.string.location_permission_rationale)
        AlertManager.showOkAlert(this, txReq, msg)
    }

    /**
     * Runs on every onResume. A missing permission is requested with code 1111. When it is granted
     * but location services are off, the enable alert follows on API levels from O_MR1 up.
     */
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
                    if (LocationBroadcastReceiver.isLocationServicesAvailable(this@HomeActivity)==false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        Log.d("LocationEnableAlert", "called from onResume permission granted")
                        showLocationEnableAlert()
                    }
                }
            })
    }

    /**
     * True only when the device is on Wi-Fi and the current SSID equals one of the names stored by
     * db.getAllWifi; the loop returns on the first match. Off Wi-Fi no SSID is read.
     */
    private fun canLanScannerRun(): Boolean {
        var connectivityType = NetworkConnectionDetector.getConnectivityStatus(this)
        var currentssid: String = ""
        if (connectivityType == NetworkConnectionDetector.TYPE_WIFI) {

            // WifiInfo reports the SSID inside double quotes; WifiUtil drops them when both are
            // present.
            currentssid = WifiUtil.getCurrentSSID(this)
            Log.d(
                "lanScan==",
                "in homeActivity in canLanscannerRun currentssid==" + currentssid
            )

        }
        //from DB get all ssid name and then check if it is in that db then true


        var allWifiNameList = db.getAllWifi()

        Log.d(
            "lanScan==",
            "in homeActivity in canLanscannerRun allWifiNameList==" + allWifiNameList
        )
        for (i in allWifiNameList.indices) {
            if (currentssid == allWifiNameList[i]) {
                return true
            }

        }
        return false
    }

    /**
     * Runs once per onCreate. For every saved module that CheckForLocal reports as local, the
     * serial number is encrypted with the "awss" tag and its last character is cut. The result is
     * sent to that module over TCP, and the answers are handled in onAwssResponse.
     */
    private fun checkAndSendAwssMessage(){
        var macIdSerialNumberArray = db.getAllSerialNumbersAndMacIdData()
        if(macIdSerialNumberArray.size > 0)
        {
            var check = CheckForLocal()
            for(master in macIdSerialNumberArray) {
                var isLocal = check.checkForLocalCondition(master.macId,this,db)
                if (isLocal) {
                    var xmlMsgToSend:String =AESEncryption().encrypt(master.serialNumber,"awss")
                    xmlMsgToSend = xmlMsgToSend.substring(0, xmlMsgToSend.length - 1)
                    tcpConnectionForAwss(xmlMsgToSend,master)

                }
            }
        }
    }

    /**
     * Keeps the stored program days consistent before any download. First, pending
     * "download-program" work is cancelled. If a day flag holds 2, half-downloaded program rows
     * are deleted and the affected days reset to 999. When the stored program date is missing or
     * not today, all three day flags become 999 and program data for earlier dates is deleted.
     * Last, a day-one flag of 999 on a connected device starts downloadDthMetaData.
     */
    private fun checkAndSetFlagForDthProgramData() {
        WorkManager.getInstance(this).cancelAllWorkByTag("download-program")

        val isDthAvailable = db.isDthAvailable()
        Log.e("dth==", "isDthAvailable = $isDthAvailable")

        if (isDthAvailable==true){
            var dthDownloadStatus = db.getDthProgramDownloadStatus()
            Log.e("dth==", "dayOneFlag = ${dthDownloadStatus.dayOneFlag} dayTwoFlag = ${dthDownloadStatus.dayTwoFlag} dayThreeFlag = ${dthDownloadStatus.dayThreeFlag}")
            if(dthDownloadStatus.dayOneFlag==2||
                dthDownloadStatus.dayTwoFlag==2||
                dthDownloadStatus.dayThreeFlag==2
            ){
                //some flag are appear as downloading old partially downloaded data so delete these
                db.deleteHalfDownloadedProgramData()

                // Example: flags 1, 2, 0 reset days one and two to 999 and leave day three; flags
                // 1, 1, 2 reset only day three.
                if(dthDownloadStatus.dayOneFlag==2 || dthDownloadStatus.dayTwoFlag==2){
                    db.upsertDthDownloadStatusDayFlag("dthProgramDayOne",999)
                    db.upsertDthDownloadStatusDayFlag("dthProgramDayTwo",999)

                }else if(dthDownloadStatus.dayThreeFlag==2){
                    db.upsertDthDownloadStatusDayFlag("dthProgramDayThree",999)
                }
            }

            //check programs date
           val programsDate = db.getDateForDthProgDataDownload()
            val currentDate = getCurrentDate()
            // The stored date is compared as a dd-MM-yyyy string with getCurrentDate, so any other
            // day, earlier or later, counts as stale.
            if(programsDate==null||currentDate!=programsDate){
                setDthProgramDownloadingFlag()
            }

            if(programsDate==null||currentDate!=programsDate){
                var downloadedDates = db.getDownloadedDthProgramDateList()
                // The if guards only the loop; an empty list skips it.
                if(downloadedDates.size>0)
                for (dt in downloadedDates){
                    val previousDate = getDateFormat().parse(dt)
                    Log.e("dth==", "HOME ACTIVITY currentDate = $currentDate dt = $dt")
                    // Stored dates parse to local midnight, so today's date is also before now; the
                    // currentDate check keeps today's programs while every earlier date is
                    // deleted.
                    if(previousDate.before(Date()) && currentDate!=dt){
                        Log.e("dth==", "HOME ACTIVITY programsDate is before current date so delete PROGRAM DATA FOR DATE = $dt")

                        db.deleteProgramWithDate(dt)
                    }
                }


            }


             // Read again because the steps above may have rewritten the flags.
             dthDownloadStatus = db.getDthProgramDownloadStatus()
            Log.e("dth==", "HOME ACTIVITY dayOneFlag  = ${dthDownloadStatus.dayOneFlag}")
            if(dthDownloadStatus.dayOneFlag==999){
                // The metadata download starts only when the device is connected.
                if(NetworkConnectionDetector.getConnectivityStatus(this)!=NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    Log.e("dth==", "MAIN ACTIVITY downloadDthMetaData()")
                    downloadDthMetaData()
                }
            }

        }
    }

    /**
     * A new formatter on every call, because SimpleDateFormat keeps mutable state and is not safe
     * to share between threads. The programs' dates are stored as local dd-MM-yyyy (DateUtil).
     */
    private fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd-MM-yyyy")
    }

    /**
     * Today's local date, in the form the programs' dates are stored in.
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

    /**
     * Returns the dates in their original order, minus every date that parses to a moment before
     * now, except today's. A malformed date throws ParseException to the caller. Example:
     * yesterday, today and tomorrow give today and tomorrow.
     */
    @Throws(ParseException::class)
    private fun checkForOldDate(dateArr:Array<String>,currentDate:String):Array<String>{

        // Working on a copy lets the loop walk the original array while entries are removed from
        // the result.
        val finalDateArray = ArrayList<String>()
        finalDateArray.addAll(dateArr)

        for (date in dateArr){
            val parsedDate = getDateFormat().parse(date)
            if(parsedDate.before(Date()) && currentDate!=date){
                finalDateArray.remove(date)
            }
        }
        Log.e("dth==", "HOME ACTIVITY checkForOldDate() dateArr = ${dateArr.print()}  finalDateArr = ${finalDateArray}")
        return finalDateArray.toTypedArray()
    }

    /**
     * Second lookup after the linked-account verification fails. fetchGuestTableToSwitchAccount
     * runs on an I/O thread and its answer is handled on the main thread. "success" starts the
     * same child login as loginToChildAccount; "validityExpired", "notfound" and "exception" show
     * alerts. Any other answer, including null, does nothing, and errors are only printed.
     */
    private fun checkInGuestTable(linkedEmailId: String, linkedPassword: String) {
        Observable.fromCallable {
            LinkAccountOperation(mHomeAcivityContext).fetchGuestTableToSwitchAccount(linkedEmailId, linkedPassword)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result: String? ->
            when (result) {
                "validityExpired" -> {
                    Log.d("SWITCH_ACCOUNT==", "validity expired")
                    runOnUiThread {
                        AlertManager.showOkAlert(this, R.string.error, R.string.validity_expired)
                    }
                }
                "success" -> {
                    loggingInEmail = linkedEmailId
                    val switchingMessage = getString(R.string.switching_account_to, loggingInEmail)
                    val loadingDialog = LoadingDialog(mHomeAcivityContext, messageS = switchingMessage)
                    mLoginLoadingDialog = loadingDialog
                    loadingDialog.show()
                    // Tables are cleared with "NOT_ALL" before the login starts. LoginPref is
                    // marked notLoggedIn until navigateAfterLogin writes success.
                    db.clearTables("NOT_ALL")
                    mLogin.startLoginProcess(linkedEmailId, linkedPassword, "child")
                    Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")
                    val editor = mHomeAcivityContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
                    editor.putString("login", "notLoggedIn")
                    editor.putString("accountType", "noAccount")
                    editor.apply()
                    // Marks a login in progress; showLoginAlertAndReturn and navigateAfterLogin
                    // set it back to false.
                    LoginActivity.isLogin_SignUp_Process_On = true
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

    /**
     * Replaces any earlier poller with a Timer whose task runs at once and then every second on
     * the Timer's thread. Each run checks only while no reconnect guard is running.
     */
    private fun checkConnection(){
        Log.e("conn==" , "checkConnection() called.")
        timer?.cancel()
        timer = Timer()
        var timerTask:TimerTask = object:TimerTask() {
            override fun run() {
                if(!isTimerRunning) {
                    Log.e("conn==", "isTimerRunning = $isTimerRunning so checkNetworkState()")
                    checkNetworkState()
                }
            }

        }
        timer?.schedule(timerTask, Date(), 1000)//every one second
    }

    /**
     * Runs on the Timer thread. Only on Wi-Fi or mobile data, and only while the IoT status is not
     * 2, it starts a CheckIsOnline task on the thread pool, so each second spent disconnected can
     * start another check.
     */
    private fun checkNetworkState() {
        val connectivityType = NetworkConnectionDetector.getConnectivityStatus(this)
        if (connectivityType == NetworkConnectionDetector.TYPE_WIFI ||
            connectivityType == NetworkConnectionDetector.TYPE_MOBILE) {
            Log.e("conn==" , "AWSConnectionClassWithFeedback.statusIOTconnection==${AWSConnectionClassWithFeedback.statusIOTconnection}")
            if(AWSConnectionClassWithFeedback.statusIOTconnection!=2 ) {//not connected to iot so check for internet
                if(!isTimerRunning)
                    CheckIsOnline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Decides whether to ask for an app update. With no stored version, the installed versionName
     * is stored and sent. A stored version with no dateToDownload, or "NA", is sent at once.
     * Otherwise today is compared with dateToDownload: today after or equal sends it, and today
     * before only runs the nickname check when the home fragment is visible. Example: an answer on
     * day N stores day N+2, so day N and N+1 skip the request and day N+2 sends it.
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
                     val output = sharedDateFormat.format(Calendar.getInstance().time)
                     var currentDateInDateFormat:Date?=null
                     // A date that fails to parse leaves its variable null, and the !! below then
                     // throws NullPointerException.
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
                 // commit writes synchronously, so the version is stored before the request
                 // starts.
                 editor.commit()
                 fetchZemoteAppUpdates(appVersionName)
             } catch (ex: PackageManager.NameNotFoundException) {
                 ex.printStackTrace()
             }

             Log.d("VERSION_INFO==","version is null,download")
         }
        // Cleared at once, while any request started above is still running on an I/O thread.
        LoginActivity.checkVersionInfo = false
    }


    /**
     * Forces a fresh IoT session only when the device is online and the IoT status is not 2. It
     * disconnects, connects with "yes", then starts a 7-second ConnectionTimer during which the
     * poller starts no new check.
     */
    private fun disconnectAndConnect() {
        val status = NetworkConnectionDetector.getConnectivityStatus(this)
        if (status == NetworkConnectionDetector.TYPE_WIFI || status == NetworkConnectionDetector.TYPE_MOBILE) {
            //disconnect and connect again
            if (AWSConnectionClassWithFeedback.statusIOTconnection != 2) {
                awsSub.awsDisconnection()
                awsSub.awsConnection("yes")
                if (connectionTimer != null) connectionTimer!!.cancel()
                connectionTimer = ConnectionTimer(7000, 7000)
                connectionTimer!!.start()
                isTimerRunning = true
                Log.e("conn==", "disconnectAndConnect() wait 7 seconds")
            }
        }
    }

    /**
     * Fetches the program metadata on an I/O thread. Unless the answer is "notExist", the stored
     * start and end dates are expanded into a list, and checkForOldDate drops past dates. If today
     * is left, the first two dates go to DthDataDownloadUtil. Example: a range from yesterday to
     * three days ahead keeps today through three days ahead, then today and tomorrow are
     * downloaded. Errors thrown while handling the answer reach the error handler and are only
     * logged.
     */
    @SuppressLint("CheckResult")
    private fun downloadDthMetaData() {
        //fetch dth meta data to download data again
        Observable.fromCallable {
            FetchDthMetaData(this).fetchMetaDataFromDydb()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Log.e("meta==", " HOME ACTIVITY meta response =" + response)
                if (response != "notExist") {
                    // The metadata record must be present here, or the !! throws.
                    val metaData = db.getDthMetaData()
                    val arrayOfDates = DateUtil.getDateArray(metaData!!.start_date, metaData.end_date)
                    val currentDate = getCurrentDate()

                    var arrayNew = checkForOldDate(arrayOfDates, currentDate)

                    // If today is not in the filtered list, nothing is downloaded and only a log
                    // line is written.
                    if (arrayNew.contains(currentDate)) {
                        if (arrayNew.size > 2) {
                            arrayNew =
                                arrayNew.take(2).toTypedArray()//Downloading first 2 days data
                        }
                        //clear db if date is not in the array
                        if (!arrayNew.contains(getDateFormat().format(Calendar.getInstance().time))) {
                            db.clearAllDthProgramData()
                        }
                        DthDataDownloadUtil.startDataDownloadFor(this, arrayNew, false)
                    } else {
                        Log.e(logTag, "HOME ACTIVITY CURRENT DATE DATA IS ONT PRESENT IN META DATA...")
                    }
                    Log.e("dth==","HOME ACTIVITY MetaData : $metaData")
                }
            },{
                Log.e("dth==", "HOME ACTIVITY Exception in Downloading DthMetaData...")
                it.printStackTrace()
            })
    }

    /**
     * Blocking network call; the caller runs it on an I/O thread.
     */
    private fun requestZemoteAppUpdates(activity: HomeActivity, version: String): String? {
        return FetchZemoteAppUpdates(activity).fetchZemoteAppUpdates(version)
    }

    /**
     * Answers containing "SOFT" or "HARD" store dateToDownload as today plus two days and show the
     * matching dialog, the soft one when both words appear. "notFound" and "alreadyUpdated" store
     * the same date and run the nickname check. "exception" runs only the nickname check and
     * stores no date. Null and any other answer do nothing.
     */
    private fun handleZemoteAppUpdateResponse(activity: HomeActivity, response: String?) {
        if (response != null) {
            Log.d("VERSION_INFO==", "in fetchZemoteAppUpdates value = $response")
            if (response.contains("SOFT") || response.contains("HARD")) {
                val pref = activity.applicationContext.getSharedPreferences("VersionInfoPref", MODE_PRIVATE)
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                val calendar = Calendar.getInstance()
                val currentDate = sdf.format(calendar.time)
                Log.d("date==", "current date = " + currentDate.toString())
                calendar.add(Calendar.DATE, 2)
                val dateToDownload = sdf.format(calendar.time)
                val editor = pref.edit()
                editor.putString("dateToDownload", dateToDownload)
                editor.commit()
                Log.d("VERSION_INFO==", "in fetchZemoteAppUpdates dateToDownload = $dateToDownload")

                activity.runOnUiThread {
                    if (response.contains("SOFT")) {
                        Log.d("VERSION_INFO==", "called soft update dialog ..2")
                        activity.showAlertForSoftUpdate(response)
                    } else if (response.contains("HARD")) {
                        activity.showAlertForHardUpdate(response)
                    }
                }
            } else if (response == "notFound" || response == "alreadyUpdated") {
                val pref = activity.applicationContext.getSharedPreferences("VersionInfoPref", MODE_PRIVATE)
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                val calendar = Calendar.getInstance()
                val currentDate = sdf.format(calendar.time)
                Log.d("date==", "current date = " + currentDate.toString())
                calendar.add(Calendar.DATE, 2)
                val dateToDownload = sdf.format(calendar.time)
                val editor = pref.edit()
                editor.putString("dateToDownload", dateToDownload)
                editor.commit()
                Log.d(
                    "VERSION_INFO==",
                    "in fetchZemoteAppUpdates dateToDownload = $dateToDownload"
                )

                activity.runOnUiThread {
                    if (HomeFragment.isHomeFragmentForeground) {
                        AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
            else if (response == "exception") {
                activity.runOnUiThread {
                    if (HomeFragment.isHomeFragmentForeground) {
                        AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
        }
    }

    /**
     * Printed, then the nickname check runs if the home fragment is visible, the same fallback as
     * an "exception" answer.
     */
    private fun handleZemoteAppUpdateError(activity: HomeActivity, e: Throwable?) {
        e!!.printStackTrace()
        activity.runOnUiThread {
            if (HomeFragment.isHomeFragmentForeground) {
                AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
            }
        }
    }

    /**
     * Maps a stored scene image name to its drawable; an unknown name shows the morning image.
     */
    private fun getSceneImageResourceFromName(sceneName: String): Int {
        return when (sceneName) {
            "morning" -> R.drawable.morning
            "evening" -> R.drawable.evening
            "dinner" -> R.drawable.dinner_time
            "television" -> R.drawable.television
            "garden" -> R.drawable.garden_lights
            "romantic" -> R.drawable.romantic
            "away" -> R.drawable.away
            "cool" -> R.drawable.cool_mode
            "heat" -> R.drawable.heat_mode
            "night" -> R.drawable.night
            "party" -> R.drawable.party_time
            "afternoon" -> R.drawable.afternoon
            else -> R.drawable.morning
        }
    }

    /**
     * Refreshes the linked-account bubble once setUpToolbarBubble has inflated it, and returns it,
     * or null before that. The list and its header rows are rebound from db, and the parent row is
     * filled from LoginPref, whose email, password and profileName must all be present or !!
     * throws. Click handlers are set on the parent row, its share icon and the two group rows.
     */
    @SuppressLint("ApplySharedPref")
    private fun initializeLinkedAccountPopup(): View? {
        if (linkedAccountBubble != null) {
            val linkedAccounts = db.getAllLinkedAccountsInfo()
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                .setAdapter(LinkedAccountAdapter(linkedAccounts, db))
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                .setLayoutManager(LinearLayoutManager(this))
            // With no linked accounts only the add-account row stays visible; the manage row and
            // its divider are hidden.
            if (linkedAccounts.isEmpty()) {
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).visibility =
                    View.GONE
                linkedAccountBubble!!.findViewById<View>(R.id.view22).visibility = View.GONE
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).adapter!!.notifyDataSetChanged()

            } else {
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<View>(R.id.view22).visibility = View.VISIBLE
                // Reads the list again and binds a fresh adapter over the one set above.
                val newLinkedAccounts = db.getAllLinkedAccountsInfo()
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                    .setAdapter(LinkedAccountAdapter(newLinkedAccounts, db))
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                    .setLayoutManager(LinearLayoutManager(this))
            }
            val loginDetails =
                applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
            val loginEmail =
                loginDetails.getString("email", null)!!
            val loginPassword = loginDetails.getString("password", null)!!
            val loginProfileName = loginDetails.getString("profileName", null)!!
            linkedAccountBubble!!.findViewById<TextView>(R.id.parent_account_name).text =
                loginProfileName
            linkedAccountBubble!!.findViewById<TextView>(R.id.parent_account_email).text =
                loginEmail
            // The parent tick shows only when both the LoginPref email and password equal the ones
            // in db. Example: the same email with another password leaves it invisible.
            if (loginEmail == db.getEmail()) {
                if (loginPassword == db.getPassword()) {
                    linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                        View.VISIBLE
                } else {
                    linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                        View.INVISIBLE
                }
            } else {
                linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                    View.INVISIBLE
            }
            linkedAccountBubble!!.findViewById<ConstraintLayout>(R.id.view57)
                .setOnClickListener { view: View? -> onParentAccountClicked(loginEmail, loginPassword, view!!) }
            val parentBubble = linkedAccountBubble!!
            // The share text carries the profile name, email and password; when no app handles
            // ACTION_SEND, a toast is shown instead.
            linkedAccountBubble!!.findViewById<ImageView>(R.id.share_parent_details_icon)
                .setOnClickListener(View.OnClickListener { view: View? ->
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    val sharedPrefText =
                        "Zemote Login Credentials" + "\nName : " + loginProfileName + "\nLogin Email : " + loginEmail + "\nLogin Password : " + loginPassword
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Zemote Login Credentials")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedPrefText)
                    sendIntent.type = "text/plain"
                    val context = parentBubble.context
                    if (sendIntent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(Intent.createChooser(sendIntent, "Share using"))
                    } else {
                        Toast.makeText(
                            context,
                            "No app found on your phone which can perform this share action",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            // Opens the linked-accounts screen. The settings tab is selected first (position 4 on
            // the side navigation); on phones setSelectedItemId goes through
            // onBottomNavigationItemSelected, so SettingsFragment is queued before
            // ManageLinkedAccountsNew is added over it with a back-stack entry. callFrom is passed
            // in the fragment's arguments. The returned value is commit's back-stack id.
            val goToManageLinkedAccounts: (String) -> Int =
                fun(callFrom) : Int {
                    val bottomNavigationView: BottomNavigationView? =
                        findViewById(R.id.navigation)
                    bottomNavigationView?.setSelectedItemId(R.id.id_bottom_settings)

                    val sideNavigation: SideNavigation? =
                        findViewById(R.id.side_navigation)
                    sideNavigation?.setSelection(4)

                    val fragment: Fragment = ManageLinkedAccountsNew()
                    val args = bundleOf("callFrom" to callFrom)
                    fragment.arguments = args
                    val containerLayoutId = if (isTab) R.id.frame_layout_tab_main else R.id.frame_layout_main
                    return supportFragmentManager.beginTransaction()
                            .add(containerLayoutId, fragment)
                            .addToBackStack("")
                            .commit()
                }

            linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).setOnClickListener {
                linkedAccountPopup?.dismiss()
                goToManageLinkedAccounts("com.syroza.internetofthings.ADD_LINKED_ACCOUNT")
            }
            linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).setOnClickListener {
                onManageLinkedAccountsClicked(goToManageLinkedAccounts, it)
            }
        }
        return linkedAccountBubble
    }


    private fun onManageLinkedAccountsClicked(
        goToManageLinkedAccounts: (String) -> Int,
        view: View
    ) {
        linkedAccountPopup?.dismiss()
        goToManageLinkedAccounts("com.syroza.internetofthings.MANAGE_LINKED_ACCOUNT")
    }

    /**
     * Switches to the parent account unless it is the one already loaded. Example: the same email
     * and password as db shows "already logged in"; the same email with a different password, or
     * any other email, starts loginToParentAccount.
     */
    private fun onParentAccountClicked(email: String, password: String, view: View) {
        if (email == db.getEmail() && password != db.getPassword()) {
            loginToParentAccount(email, password)

        } else if (email == db.getEmail()) {
            Toast.makeText(
                mHomeAcivityContext,
                "You are already logged into $email",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            loginToParentAccount(email, password)
        }
    }

    /**
     * Fills the lock bubble, if inflated, with db's lock list and returns it. Tapping a lock
     * dismisses the popup, requests that lock's shadow and replaces the main frame with its
     * LockHomeFragment. The arrow image stays the selected one only for the first lock.
     */
    private fun initializeLockPopup(): View? {
        return lockBubble?.let { bubble ->
            val locks = db.getLockList()
            bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow_selected)
            bubble.findViewById<RecyclerView>(R.id.lock_list).adapter = LockListAdapter(locks) { position, serial ->
                lockPopup?.dismiss()
                val bubbleContext = bubble.context
                val awsSubscriptionAndFeedback = AWSSubscriptionAndFeedback(bubbleContext)
                awsSubscriptionAndFeedback.getShadow(serial)
                val lockHomeFragment = LockHomeFragment()
                lockHomeFragment.arguments = bundleOf(Pair("serialNumber", serial), Pair("callFrom", "HomeActivity"))
                supportFragmentManager.beginTransaction().replace(R.id.frame_layout_main, lockHomeFragment).commit()

                // The first lock in the list keeps the highlighted arrow
                if (position == 0) {
                    bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow_selected)
                } else {
                    bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow)
                }
            }
            bubble.findViewById<RecyclerView>(R.id.lock_list).layoutManager = LinearLayoutManager(bubble.context)
            bubble
        }
    }

    /*
    goes to login and clear prefrence and changes the type of account
     */
    @SuppressLint("CheckResult")
    private fun loginToChildAccount(linkedEmailId: String, linkedPassword: String) {

        // The linked credentials are verified on an I/O thread. "success" shows the loading
        // dialog, clears tables with "NOT_ALL" and starts a child login. "passwordNotMatched" and
        // "notfound" fall back to checkInGuestTable, and "exception" shows an alert. Null and
        // other answers do nothing.
        Observable.fromCallable {
            LinkAccountOperation(mHomeAcivityContext).fetchVerificationToSwitchAccount(linkedEmailId, linkedPassword)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            result?.let {
                when (it) {
                    "success" -> {
                        loggingInEmail = linkedEmailId
                        val msg = getString(R.string.switching_account_to, loggingInEmail)
                        mLoginLoadingDialog = LoadingDialog(mHomeAcivityContext, messageS = msg)
                        mLoginLoadingDialog?.show()
                        db.clearTables("NOT_ALL")
                        mLogin.startLoginProcess(linkedEmailId, linkedPassword, "child")
                        Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")

                        val sharedpref = mHomeAcivityContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
                        val editor = sharedpref.edit()
                        editor.putString("login", "notLoggedIn")
                        editor.putString("accountType", "noAccount")
                        editor.apply()

                        LoginActivity.isLogin_SignUp_Process_On = true

                        linkedAccountPopup?.dismiss()
                    }
                    "passwordNotMatched" -> {
                        Log.d("SWITCH_ACCOUNT==", "password not matched")
                        checkInGuestTable(linkedEmailId, linkedPassword)
                    }
                    "notfound" -> {
                        checkInGuestTable(linkedEmailId, linkedPassword)
                    }
                    "exception" -> {
                        Log.d("SWITCH_ACCOUNT==", "exception occured")
                        runOnUiThread { AlertManager.showOkAlert(this, R.string.error, R.string.smthing_went_wrong) }
                    }
                }
            }
        }, { error ->
            error.printStackTrace()
        })
    }

    /**
     * Skips verification and starts a parent login straight away. Unlike the child path, it clears
     * every table with "ALL". The result returns through navigateAfterLogin or
     * showLoginAlertAndReturn.
     */
    private fun loginToParentAccount(loggingInEmail: String, password: String) {

        this.loggingInEmail = loggingInEmail

        Toast.makeText(mHomeAcivityContext, "Logging into $loggingInEmail", Toast.LENGTH_SHORT).show()
        val msg = getString(R.string.switching_account_to, this@HomeActivity.loggingInEmail)
        mLoginLoadingDialog = LoadingDialog(mHomeAcivityContext, messageS = msg)
        mLoginLoadingDialog?.show()
        Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")

        db.clearTables("ALL")

        mLogin.startLoginProcess(loggingInEmail, password, "parent")

        val sharedpref = mHomeAcivityContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
        val editor = sharedpref.edit()
        editor.putString("login", "notLoggedIn")
        editor.putString("accountType", "noAccount")
        editor.apply()

        LoginActivity.isLogin_SignUp_Process_On = true

        linkedAccountPopup?.dismiss()
    }

    /**
     * Example with a listener that answers false: the first tap shows the toast and returns false,
     * so the bar keeps its selection, and another tap within 4 seconds switches. With no listener,
     * invoke yields null, which is not false, so the tab switches at once.
     */
    private fun onBottomNavigationItemSelected(item: MenuItem): Boolean {

        if(switchTabListener?.invoke() == false) {
            if(!switchTab)  {
                switchTab = true
                Handler().postDelayed({
                    switchTab = false
                }, 4000)
                showToast("Press again to switch tab")
                return false
            }
        }
        currentFragment = item.itemId
        selectFragment(item.itemId)
        return true
    }

     /**
      * Called when Login raises an alert. It ends the login-in-progress state, toasts the message
      * and opens the full-screen dialog listing accounts to switch to or log out.
      */
     private fun showLoginAlertAndReturn(@StringRes msg: Int) {
        LoginActivity.isLogin_SignUp_Process_On = false
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        showUnableToSwitchAccountDialog()
    }

    /**
     * Stops the hide timer so the card stays while the warnings dialog is open.
     */
    private fun onSceneWarningClicked(view: View) {
        timerToCancelSceneDialog?.cancel()
        showSceneWarnningsDialog()
    }

    /**
     * errorOnLogin marks a forced logout. If LoginPref holds a non-empty password, one that
     * differs from db's clears LoginPref and all tables, while an equal one clears the tables but
     * keeps LoginPref set to autoLogin. Both branches then refresh the scene widget and show the
     * force-logout alert. Without a stored password only the flag is set, so onStop later opens
     * LoginActivity. Without an error, the update check runs once if this instance consumed the
     * splash flag; otherwise the nickname check runs.
     */
    private fun handleDataSyncCompleted(errorOnLogin: Boolean) {
        if (errorOnLogin) {
            needToForceLogout = true
            val password = db.getPassword()
            val sharedPreferences = applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val storedPassword = sharedPreferences.getString("password", null)
            if (!storedPassword.isNullOrEmpty()) {
                val savedPassword = sharedPreferences.getString("password", null)
                if (savedPassword != password) {
                    val editor = sharedPreferences.edit()
                    editor.clear()
                    editor.commit()
                    db.clearTables("ALL")
                } else {
                    db.clearTables("ALL")
                    val editor = sharedPreferences.edit()
                    editor.putString("login", "autoLogin")
                    editor.putString("accountType", "noAccount")
                    editor.apply()
                }
                SceneWidgetProvider.sendRefreshBroadcast(this)
                showAlertToForceLogout(R.string.force_logout_msg)
            }
        } else {
            if (checkAppVersionInfo) {
                checkAppVersionInfo = false
                checkZemoteAppUpdates()
            } else {
                runOnUiThread {
                    if (HomeFragment.isHomeFragmentForeground) {
                        AddDeviceName(this).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
        }
    }

    /**
     * Dismisses the login loading dialog when the dismiss message arrives.
     */
    private fun dismissLoaderIfDone(msg: Int) {
        if (msg == R.string.dismiss) {
            mLoginLoadingDialog?.dismiss()
        }
    }

    /**
     * Only "NAVIGATE" does anything. The bubble header shows "NA" and the stored email.
     * accountType becomes "parent" when that email equals db's and "child" otherwise, and login
     * becomes "success". The activity then starts a new HomeActivity and finishes;
     * checkVersionInfo makes the new instance run the update check in onCreate.
     */
    private fun navigateAfterLogin(result: String) {
        if (result == "NAVIGATE") {
            mLoginLoadingDialog?.dismiss()
            linkedAccountBubble?.apply {
                val accountType = this@HomeActivity.applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE).getString("email", null)
                this.findViewById<TextView>(R.id.parent_account_name).text = "NA"
                this.findViewById<TextView>(R.id.parent_account_email).text = accountType
                if (accountType == db.getEmail()) {
                    this.findViewById<ImageView>(R.id.parent_tick).visibility = View.VISIBLE
                } else {
                    this.findViewById<ImageView>(R.id.parent_tick).visibility = View.INVISIBLE
                }
            }
            val sharedPreferences = applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val guestEmail=sharedPreferences.getString("email",null)
            // Example: if the stored email equals db.getEmail(), the type is "parent"; any
            // other email gives "child".
            editor.putString("accountType", if(guestEmail==db.getEmail())"parent" else "child")
            editor.putString("login", "success")
            editor.apply()

            LoginActivity.isLogin_SignUp_Process_On = false
            LoginActivity.checkVersionInfo = true
            startActivity(Intent(this@HomeActivity, HomeActivity::class.java))
            finish()
        }
    }


    // Updates the scene execution dialog for the given execution status
    private fun showSceneExecutionStatus(activity: HomeActivity,  // this is HomeActivity reference
                                     sceneExecutionModel1: SceneExecutionModel,
                                     sceneExecutionStatus: String) {
        // Chooses the label from the model: for SCENE, the scene name from db; for ROOM, "ALL ON"
        // or "ALL OFF" from whatToDo. A missing or "NA" image falls back to morning. START needs a
        // first entry in applianceDataList whenever sceneIdToExecute is null.
        activity.sceneExecutionModel = sceneExecutionModel1
        var nameOfScene: String? = null
        if (sceneExecutionModel1.fromWhere == "SCENE") {
            sceneExecutionModel1.sceneIdToExecute?.let { activity.db.getSceneNameFromSceneId(it) }?.let {
                nameOfScene = it
            }
        } else if (sceneExecutionModel1.fromWhere == "ROOM") {
            if (sceneExecutionModel1.whatToDo?.isNotEmpty() == true) {
                if (sceneExecutionModel1.whatToDo == "ALL_ON") {
                    nameOfScene = "ALL ON"
                } else if (sceneExecutionModel1.whatToDo == "ALL_OFF") {
                    nameOfScene = "ALL OFF"
                }
            }
        }
        val imageName = if (sceneExecutionModel1.image?.isNotEmpty() == true && sceneExecutionModel1.image != "NA") {
            sceneExecutionModel1.image!!
        } else {
            "morning"
        }
        activity.findViewById<RoundedImageView>(R.id.scene_image).setImageResource(activity.getSceneImageResourceFromName(imageName))
        // IN-PROGRESS changes nothing beyond the image set above.
        when (sceneExecutionStatus) {
            "START" -> {
                activity.timerToCancelSceneDialog?.cancel()
                if (sceneExecutionModel1.sceneIdToExecute == null) {
                    if (sceneExecutionModel1.fromWhere == "ROOM") {
                        if (sceneExecutionModel1.whatToDo?.isNotEmpty() == true) {
                            // For an all-on or all-off room run, the first appliance's room id
                            // becomes the execution status.
                            sceneExecutionStat = sceneExecutionModel1.applianceDataList!![0].roomId
                        }
                    }
                    activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = sceneExecutionModel1.applianceDataList!![0].roomId
                } else {
                    sceneExecutionStat = sceneExecutionModel1.sceneIdToExecute!!
                    activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = sceneExecutionModel1.sceneIdToExecute!!
                }
                activity.findViewById<View>(R.id.executing_scene_dialog).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.GONE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "Executing:$nameOfScene"
            }
            "IN-PROGRESS" -> {

            }
            "SUCCESS" -> {
                sceneExecutionStat = "NA"
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = "000"
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "$nameOfScene executed successfully"
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                activity.timerToCancelSceneDialog?.cancel()
                Log.e("sceneReq", "in SUCCESS so start TimerToCancelSceneDialog")
                // The interval is longer than the 800 ms total, so no tick comes before onFinish
                // hides the card.
                activity.timerToCancelSceneDialog = activity.TimerToCancelSceneDialog(800, 1000)
                activity.timerToCancelSceneDialog?.start()
            }
            "FAILED" -> {
                sceneExecutionStat = "NA"
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "$nameOfScene executed with"
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).text = "Warnings"
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).setTextColor(ThemeUtils.getData(R.attr.colorWarning, activity))
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                activity.timerToCancelSceneDialog?.cancel()
                Log.e("sceneReq", "in FAILED so start TimerToCancelSceneDialog")
                // 2500 ms with a 1000 ms interval gives about two ticks before onFinish hides the
                // card.
                activity.timerToCancelSceneDialog = activity.TimerToCancelSceneDialog(2500, 1000)
                activity.timerToCancelSceneDialog?.start()
            }
        }
    }

    /**
     * Hides the execution card and resets sceneExecutionStat when it finishes; ticks only log.
     */
    inner class TimerToCancelSceneDialog(millisUntilFinished: Long, interval: Long) : CountDownTimer(millisUntilFinished, interval) {
        override fun onFinish() {
            Log.e("sceneReq", "in onFinish() of TimerToCancelSceneDialog hide scene execution dialog")
            runOnUiThread {
                findViewById<View>(R.id.executing_scene_dialog).visibility = View.GONE
                sceneExecutionStat = "NA"
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            Log.e("sceneReq", "in onTick() of TimerToCancelSceneDialog hide scene execution dialog")
        }
    }

    /**
     * Replaces the main frame under the given tag. On the tablet layout, whatever the full-screen
     * frame held is also replaced with an EmptyFragment.
     */
    private fun openFragment(fragmentx: Fragment, which: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_layout_main, fragmentx, which).commit()
        if (isTab) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.full_screen_frame_layout_main, EmptyFragment()).commit()
        }
    }

    /**
     * Requests the lock's shadow before its fragment replaces the main frame.
     */
    private fun openLockHomeFragment(serialNumber: String) {
        val awsSubscribeAndFeedback = AWSSubscriptionAndFeedback(this@HomeActivity)
        awsSubscribeAndFeedback.getShadow(serialNumber)
        val fragment_in: Fragment = LockHomeFragment()
        fragment_in.arguments = bundleOf("serialNumber" to serialNumber, "callFrom" to "HomeActivity")
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout_main, fragment_in).commit()
    }

    /**
     * The first tick runs at once, and later ticks follow every 3 seconds on the Timer thread. The
     * static counter resets at 20, so a scan check runs on every 20th tick, about once a minute.
     * onStop keeps the count, so resuming at 12 reaches the next check after 8 ticks.
     */
    private fun runLanScanner() {
        mTimer?.cancel()
        mTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                if (mCountForLanScanner < 21) {
                    mCountForLanScanner += 1
                }
                Log.d("lanScan==", "in home activity mCountForLanScanner==$mCountForLanScanner")
                if (mCountForLanScanner == 20) {
                    mCountForLanScanner = 0
                    if (canLanScannerRun()) {
                        Log.d("lanScan==", "in home activity run lanscanner")
                        LanScanner(this@HomeActivity, null, db).runLanScanner()
                    } else {
                        Log.d("lanScan==", "in home activity cannot run lan scanner")
                    }
                }
            }
        }
        mTimer?.schedule(timerTask, Date(), 3000L)
    }

    /**
     * Shows the tab for a bottom-bar id and records it for onSaveInstanceState. When
     * shouldShowLock holds, the home tab shows the first lock's LockHomeFragment instead and
     * returns before openFragment. An unknown id returns without changing the screen.
     */
    fun selectFragment(which: Int) {
        currentFragment = which
        val fragment: Fragment
        val fragmentTag: String
        when (which) {
            R.id.id_bottom_rules -> {
                setTitle(R.string.bottom_dashboard)
                fragment = DashboardFragment()
                fragmentTag = "dashboardFragment"
            }
            R.id.id_bottom_scenes -> {
                setTitle(R.string.bottom_scenes)
                fragment = SceneViewFragment()
                fragmentTag = "scenesFragment"
            }
            R.id.id_bottom_home -> {
                setTitle(R.string.bottom_home)
                val pairS = shouldShowLock()
                if (pairS.first) {
                    openLockHomeFragment(serialNumber = pairS.second[0].serialNumber)
                    return
                } else {
                    fragment = HomeFragment()
                    fragmentTag = "homeFragment"
                }
            }
            R.id.id_bottom_schedule -> {
                setTitle(R.string.bottom_schedule)
                fragment = ScheduleViewFragment()
                fragmentTag = "scheduleFragment"
            }
            R.id.id_bottom_settings -> {
                setTitle(R.string.bottom_settings)
                fragment = SettingsFragment()
                fragmentTag = "settingsFragment"
            }
            else -> {
                return
            }
        }
        openFragment(fragmentx = fragment, which = fragmentTag)
    }

    private fun setDthProgramDownloadingFlag() {
        db.upsertDthDownloadStatusDayFlag("dthProgramDayOne", 999)
        db.upsertDthDownloadStatusDayFlag("dthProgramDayTwo", 999)
        db.upsertDthDownloadStatusDayFlag("dthProgramDayThree", 999)
    }

    /**
     * Posted to the UI thread. No internet, or an IoT status of 0, 11 or 12, shows the expanded
     * "connecting" banner. Status 2 shows "connected" and collapses the banner after a second, and
     * any other status leaves it as it is.
     */
    private fun setUIAsPerConnectionStatus() {
        this@HomeActivity.runOnUiThread {
            val statusInternetConnection = NetworkConnectionDetector.getConnectivityStatus(this@HomeActivity)
            val statusIotConnection = AWSConnectionClassWithFeedback.statusIOTconnection
            if (statusInternetConnection == NetworkConnectionDetector.TYPE_NOT_CONNECTED || statusIotConnection == 0 || statusIotConnection == 11 || statusIotConnection == 12) {
                findViewById<TextView>(R.id.connectivity_text).text = resources.getString(R.string.connecting)
                findViewById<TextView>(R.id.connectivity_text).setBackgroundColor(ThemeUtils.getData(R.attr.wifiStrengthVeryWeakTextColor, this@HomeActivity))
                Unit.toString()
                findViewById<ExpandableLayout>(R.id.connectivity_notification).expand(true)
            } else if (statusIotConnection == 2) {
                findViewById<TextView>(R.id.connectivity_text).text = resources.getString(R.string.connected)
                findViewById<TextView>(R.id.connectivity_text).setBackgroundColor(ThemeUtils.getData(R.attr.wifiStrengthExcellentTextColor, this@HomeActivity))
                Handler().postDelayed({
                    findViewById<ExpandableLayout>(R.id.connectivity_notification).collapse(true)
                }, 1000)
            }
        }
    }

    /**
     * The pane's slide offset drives the label alpha. Positions 0 to 4 map to dashboard, scenes,
     * home, schedule and settings, and other positions are ignored. Each selection animates
     * frame_layout_main with the tab transition before selectFragment runs. The initial highlight
     * follows currentFragment, whether restored or home.
     */
    private fun setUpSideNavigationForTablet() {

        val slidingPane: SlidingPaneLayout = this.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)

        slidingPane.setPanelSlideListener(object : SlidingPaneLayout.SimplePanelSlideListener() {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                super.onPanelSlide(panel, slideOffset)
                val sideNavigation = findViewById<SideNavigation>(R.id.side_navigation)
                sideNavigation.setLabelAlpha(slideOffset)
            }
        })

        val sideNavigation = findViewById<SideNavigation>(R.id.side_navigation)
        sideNavigation.setOnItemSelectedListener { position ->
            val transition = TransitionInflater.from(this@HomeActivity).inflateTransition(R.transition.home_tab_transition)

            val invoke: (Int, Boolean) -> Unit = { fragmentId, _ ->
                TransitionManager.beginDelayedTransition(findViewById<ViewGroup>(R.id.frame_layout_main), transition)
                selectFragment(fragmentId)
            }
            val whichOne: Int
            val isAlone: Boolean
            when (position) {
                0 -> {
                    whichOne = R.id.id_bottom_rules
                    isAlone = false
                }
                1 -> {
                    whichOne = R.id.id_bottom_scenes
                    isAlone = false
                }
                2 -> {
                    whichOne = R.id.id_bottom_home
                    isAlone = true
                }
                3 -> {
                    whichOne = R.id.id_bottom_schedule
                    isAlone = false
                }
                4 -> {
                    whichOne = R.id.id_bottom_settings
                    isAlone = true
                }
                else -> {
                    return@setOnItemSelectedListener
                }
            }
            invoke(whichOne, isAlone)
        }
        if (currentFragment == R.id.id_bottom_rules)
            sideNavigation.setSelection(0)
        if (currentFragment == R.id.id_bottom_scenes)
            sideNavigation.setSelection(1)
        if (currentFragment == R.id.id_bottom_home)
            sideNavigation.setSelection(2)
        if (currentFragment == R.id.id_bottom_schedule)
            sideNavigation.setSelection(3)
        if (currentFragment == R.id.id_bottom_settings)
            sideNavigation.setSelection(4)

        // A touch here closes an open pane and is consumed; when the pane is closed it reaches
        // the views underneath.
        findViewById<View>(R.id.out_of_side_nav).setOnTouchListener { v, event ->
            return@setOnTouchListener closeSlidingPaneOnTouch(this, v, event)
        }
    }


    // Closes the sliding pane on touch when it is open and consumes the event.
    private fun closeSlidingPaneOnTouch(activity: HomeActivity, view: View, event: MotionEvent): Boolean {
        val slidingPane = activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!
        if (slidingPane.isOpen) {
            activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!.closePane()
            return true
        }
        return false
    }

    /**
     * Inflates both bubbles and wraps each in a PopupWindow; tapping the toolbar title toggles the
     * arrow. In the arrow listener, a tag of true marks an uncheck made by revertArrow, which only
     * clears the tag. Otherwise, when the title is not home, phones hand the state to
     * mToolbarArrowClickListener, and tablets react only on the room-control title. Checking shows
     * the lock bubble when shouldShowLock holds, else a refreshed linked-account bubble, under the
     * toolbar; unchecking dismisses the linked-account popup.
     */
    @SuppressLint("InflateParams")
    private fun setUpToolbarBubble(){
        linkedAccountBubble =
                layoutInflater.inflate(R.layout.linked_account_bubble_layout, null)
        linkedAccountPopup = PopupWindow(linkedAccountBubble)

        lockBubble =
                layoutInflater.inflate(R.layout.lock_list_bubble_layout, null)
        lockPopup = PopupWindow(lockBubble)
        // The arrow listener casts this tag to Boolean, so the tag is set before the listener is
        // attached.
        findViewById<CheckBox>(R.id.arrow).tag = false
        initializeLinkedAccountPopup()
        initializeLockPopup()

        centerTitleToolbar?.setOnClickListener {
            findViewById<CheckBox>(R.id.arrow).performClick()
        }

        linkedAccountPopup?.setOnDismissListener {
            revertArrow()
        }
        lockPopup?.setOnDismissListener {
            revertArrow()
        }

        findViewById<CheckBox>(R.id.arrow).setOnCheckedChangeListener { _, isChecked ->
            if (centerTitleToolbar?.title != getString(R.string.bottom_home)) {
                if (!isTab) {
                    mToolbarArrowClickListener?.invoke(isChecked)
                    return@setOnCheckedChangeListener
                }
                if (centerTitleToolbar?.title != resources.getString(R.string.room_control)) {
                    return@setOnCheckedChangeListener
                }
            }
            if (findViewById<CheckBox>(R.id.arrow).tag as Boolean) {
                findViewById<CheckBox>(R.id.arrow).tag = false
            }else if(isChecked){
                val location = IntArray(2)
                var bubble: View? = null
                var popup:PopupWindow? = null
                if(centerTitleToolbar != null ){
                    centerTitleToolbar!!.getLocationInWindow(location)
                    if(shouldShowLock().first){
                        bubble = lockBubble
                        popup = lockPopup?: return@setOnCheckedChangeListener
                    }else{
                        Log.d("link==","called")
                        // Refreshed right before showing, so the list and parent tick match the
                        // current db.
                        initializeLinkedAccountPopup()
                        bubble = linkedAccountBubble
                        popup = linkedAccountPopup?: return@setOnCheckedChangeListener
                    }
                    popup.showBubblePopup(
                            bubble ,
                            location,
                            centerTitleToolbar
                    )
                }

            }else if(!isChecked){
                linkedAccountPopup?.let {
                    if(it.isShowing){
                        it.dismiss()
                    }
                }
            }
        }
    }

    // The lock bubble is used only when every non-deleted appliance is a lock.
    private fun shouldShowLock(): Pair<Boolean,ArrayList<ApplianceData>> {
        val locks = db.getAppliances("%", "LK")
        val allAppliancesCount = db.getNonDeletedAppliancesCount("%")
        Log.e("lock==","locks = ${locks.size}  allAppliancesCount = $allAppliancesCount")
        // Examples: 2 locks among 2 appliances gives true; 0 and 0 gives false; 1 lock among 3
        // gives false. The lock list is returned so the caller can open the first lock's serial
        // number.
        return Pair((locks.size!=0 || allAppliancesCount!=0)&&(locks.size == allAppliancesCount),locks)
    }

    /**
     * Opens the store page through the market scheme and falls back to the web page when no app
     * handles it.
     */
    private fun hardUpdateClick(activity: HomeActivity,dialog: Dialog,view: View){
        val appPackageName = activity.packageName
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    )
            )
        } catch (appException: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )
        }
        dialog.dismiss()
    }

    /**
     * Dismisses, then runs the nickname check when the home fragment is visible.
     */
    private fun softUpdateLaterClick(dialog:Dialog,activity: HomeActivity,view: View){
        dialog.dismiss()
        if(HomeFragment.isHomeFragmentForeground) {
            AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
        }
    }

    /**
     * Same store-then-web fallback as the hard update, and the dialog is dismissed afterwards.
     */
    private fun softUpdateClick(activity: HomeActivity,dialog: Dialog,view: View){
        val appPackageName = activity.packageName
        // getPackageName() from Context or Activity object
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    )
            )
        } catch (appException: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )
        }


        dialog.dismiss()
    }

    /**
     * Not cancelable, so OK is the only way out. It clears needToForceLogout, starts LoginActivity
     * in a fresh task and finishes.
     */
    private fun showAlertToForceLogout(message: Int) {
        val builder = AlertDialog.Builder(
                this@HomeActivity,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, this)
        )
        builder.setMessage(getString(message))
        builder.setTitle(R.string.error)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            needToForceLogout = false
            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.create()
        builder.show()
    }

    /**
     * "IOT" and "LOCAL" pick the illustration; any other value keeps the layout's image. The
     * message goes into the second text line.
     */
    private fun showCntrlScreenAlert(fromWhere: String, message: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.no_communication_with_module_cntrl_screen_alert)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        if (fromWhere == "IOT")
            dialog.findViewById<ImageView>(R.id.no_communication_img).setImageResource(R.drawable.could_not_connect_to_module_iot)
        else if (fromWhere == "LOCAL")
            dialog.findViewById<ImageView>(R.id.no_communication_img).setImageResource(R.drawable.could_not_connect_to_module_local)

        dialog.findViewById<TextView>(R.id.no_communication_txt2).text = message
        dialog.findViewById<Button>(R.id.no_communication_close_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Dismisses the dialog and opens the system location settings from the builder's context.
     */
    private fun locationSettingsClick(builder: AlertDialog.Builder,dialog: DialogInterface,which:Int){
        dialog.dismiss()
        builder.context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Shows the enable alert again if location services are still off.
     */
    private fun locationRecheckClick(activity: HomeActivity,dialog: DialogInterface,which:Int){
        dialog.dismiss()
        if (!LocationBroadcastReceiver.isLocationServicesAvailable(activity))
            activity.showLocationEnableAlert()
    }

    /**
     * Close hides the card and resets sceneExecutionStat. Retry dismisses the dialog and executes
     * the last model again: by scene id and image for SCENE, by appliance list and whatToDo
     * otherwise. With no model, the dialog stays. Failed modules come from the keys of
     * mReqHashMap. Example: keys for modules named Hall and Porch give the unable-to-connect text
     * followed by "Hall,Porch".
     */
    private fun showSceneWarnningsDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.scene_not_executed_dialog_layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<Button>(R.id.scene_not_executed_close_btn).setOnClickListener {
            findViewById<View>(R.id.executing_scene_dialog).visibility = View.GONE
            sceneExecutionStat = "NA"
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.scene_not_executed_retry_btn).setOnClickListener {
            if (sceneExecutionModel != null) {
                dialog.dismiss()

                if (sceneExecutionModel?.fromWhere.equals("SCENE")) {
                    SceneExecution(this).executeScene(
                            sceneExecutionModel?.sceneIdToExecute,
                            sceneExecutionModel?.fromWhere,
                            null,
                            null,
                            sceneExecutionModel?.image
                    )
                } else {
                    SceneExecution(this).executeScene(
                            null,
                            sceneExecutionModel?.fromWhere,
                            sceneExecutionModel?.applianceDataList,
                            sceneExecutionModel?.whatToDo,
                            null
                    )
                }
            }
        }

        val reqhasmap = sceneExecutionModel?.mReqHashMap

        val finalList = ArrayList<String>()
        if (reqhasmap != null && reqhasmap.entries.size > 0) {
            for (entry in reqhasmap.entries) {
                val serNum = entry.key
                Log.e("final", " Failed serNum = $serNum")
                finalList.add(db.getDeviceNameForSerialNumber(serNum))
            }
        }

        if (finalList.isNotEmpty() && finalList.size > 0) {
            val builder = StringBuilder()
            for (index in finalList.indices) {
                builder.append(finalList[index])
                if (index != finalList.size - 1)
                    builder.append(",")
            }
            val unableToConnectText = resources.getString(R.string.unable_to_connect_to) + " " + builder
            dialog.findViewById<TextView>(R.id.module_names_txt).text =
                    unableToConnectText
        }

        dialog.show()
    }

    /**
     * Shows a long white-on-black snackbar with the success icon. Only "ControlHome_IOT" and
     * "ControlHome_Local" add a MORE action, which opens the module alert for IOT or LOCAL with
     * snackBarType as its message, so those callers must pass one.
     */
    private fun showSnackBarAction(message: String,
                                   activity: HomeActivity,
                                   from: String?,
                                   snackBarType: String?) {
        Log.d("snack==", "message = $message")
        val snackBar: Snackbar = Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.snack_bar), message, Snackbar.LENGTH_LONG)
        val view = snackBar.view
        val textView = view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.success_vector,
                0,
                0,
                0
        )
        textView.compoundDrawablePadding =
                activity.resources.getDimensionPixelOffset(R.dimen.snack_bar)
        textView.setTextColor(Color.WHITE)
        textView.textSize = activity.resources.getDimension(R.dimen.snack_bar_txt_size)
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.quantum_black_100))
        snackBar.setActionTextColor(Color.WHITE)

        if (from != "NA") {
            val onClickListener: View.OnClickListener
            if (from == "ControlHome_IOT") {
                onClickListener = View.OnClickListener {
                    Log.d("snack==", "in more")
                    activity.showCntrlScreenAlert(
                            "IOT",
                            snackBarType!!
                    )
                }
                snackBar.setAction("MORE", onClickListener)
            } else if (from == "ControlHome_Local") {
                onClickListener = View.OnClickListener { v ->
                    onSnackBarActionClick(activity, snackBarType, v)
                }
                snackBar.setAction("MORE", onClickListener)
            }
        }
        snackBar.show()
    }


    /**
     * Blocking: opens a TCP socket to the host and port from HostSettings with a 1000 ms connect
     * timeout and treats a successful connect as online. Any IOException means offline.
     * CheckIsOnline calls it off the main thread.
     */
    fun checkOnlineState(): Boolean {
        try {
            val socket = Socket()
            socket.connect(InetSocketAddress(HostSettings.get("internet", "8.8.8.8"), HostSettings.get("internet.port", "53").toInt()), 1000)
            socket.close()
            return true
        } catch (ex: IOException) {
            return false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun connectionStatus(status: Int) {
        Log.d("___AwsConnection", "Connection Status in home activity : $status")

        setUIAsPerConnectionStatus()
    }

    /**
     * The answer goes to handleZemoteAppUpdateResponse (update dialogs or the nickname check). Any
     * error clears checkVersionInfo.
     */
    fun fetchZemoteAppUpdates(appVersion: String) {
        // The request runs on an I/O thread and the answer is handled on the main thread.
        Observable.fromCallable { requestZemoteAppUpdates(this, appVersion) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ version ->
                    handleZemoteAppUpdateResponse(this, version)
                }, { throwable ->
                    LoginActivity.checkVersionInfo = false
                    handleZemoteAppUpdateError(this, throwable)
                })
    }


    /**
     * The setup order matters. The theme comes before setContentView, then the statics,
     * mHomeAcivityContext and db, which everything after reads. Services and the update check
     * depend on one-shot flags from the splash and login screens. The toolbar is installed before
     * the bubbles, and the tab is shown before the tablet side navigation reads currentFragment.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the inflated views take the chosen theme.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            LanguageUtils.setLocale(this)
        }

        setContentView(R.layout.lay_home_activity)
        // Only the tablet layout contains frame_layout_right.
        isTab = findViewById<FrameLayout>(R.id.frame_layout_right) != null

        linkAccountArrow = findViewById(R.id.link_accounts_checkbox)

        executingSceneCard = findViewById(R.id.card_view)
        executionEceneTextView = findViewById(R.id.dialog_text)
        mHomeAcivityContext = this
        db = DatabaseManager(this)
        rollId = db.getRollId()

        awsSub = AWSConnectionClassWithFeedback(this)
        awsSub.addListenerForUI("HomeActivity", this)


        mSceneResultListener = this
        mDataSyncServiceCompletedListenerHomeAct = this
        // splashFlag is consumed here once, so later instances, such as the one started after an
        // account switch, do not start the services again. Each service is started only while its
        // static flag is false.
        if (MainActivity.splashFlag) {
            checkAppVersionInfo = true
            MainActivity.splashFlag = false
            Log.d("SERVICE==", "Service triggered from HomeActivity")
            if (!isDataSyncingInProgress) {
                this.startService(Intent(this, DataSyncingService::class.java))
            }

            if (!isRemoteDataSyncingServiceOn) {
                Log.d("RMT_SRVC==", "service triggered from HomeActivity.kt")
                this.startService(Intent(this, RemoteDataAndWarrantyService::class.java))
            }
        }
        // Marks the home fragment as visible before the check, so update dialogs, which show only
        // then, can appear.
        if (LoginActivity.checkVersionInfo) {
            Log.d("VERSION_INFO==", "LoginActivity.checkVersionInfo = ${LoginActivity.checkVersionInfo}")
            HomeFragment.isHomeFragmentForeground = true
            checkZemoteAppUpdates()
        }

        centerTitleToolbar = findViewById(R.id.home_activity_toolbar)
        setSupportActionBar(centerTitleToolbar)

        mLogin = Login(this)
        mLogin.mLoginListener = this
        mLogin.mLoaderListener = this
        mLogin.mAlertListener = this

        setUpToolbarBubble()
        if (rollId == 1) {
            setUpToolbarBubble()
        }

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        if (navigation != null) {
            navigation.setOnNavigationItemSelectedListener(mOnBottomNavigationItemSelectedListener)
            navigation.setLabelVisibilityMode(1)
        }

        setTitle(R.string.bottom_home)

        checkAndSendAwssMessage()

        val menuInflater = SupportMenuInflater(this)
        menuInflater.inflate(R.menu.bottom_navigation_menu, MenuBuilder(this))

        // A fresh start selects home through the bar (directly on a tablet, which has none). A
        // restore rebuilds the saved tab directly, then syncs the bar's selection to it.
        if (savedInstanceState == null) {
            Log.d("TAB==", "savedInstanceState in HomeActivity in onCreate is null")
            currentFragment = R.id.id_bottom_home
            navigation?.setSelectedItemId(R.id.id_bottom_home) ?: selectFragment(R.id.id_bottom_home)

        } else {
            Log.d("TAB==", "savedInstanceState in HomeActivity in onCreate is not null")

            currentFragment = savedInstanceState.getInt("currentFragment", R.id.id_bottom_home)
            selectFragment(currentFragment)
            navigation?.setSelectedItemId(currentFragment)

            Log.d("TAB==", "currentFragment in onCreate == $currentFragment")
        }

        if (isTab) {
            setUpSideNavigationForTablet()
        }


        // A tap on "Warnings" stops the hide timer and lists the modules that failed.
        findViewById<TextView>(R.id.executing_scene_dialog_txt2).setOnClickListener { onSceneWarningClicked(it) }




            // Runs on every creation, including the recreation after a language change.
            checkAndSetFlagForDthProgramData()

            // The extras are removed so a later recreate, which reuses this intent, does not offer
            // the revert again. Keeping the change only dismisses; both other callbacks restore
            // the old language and recreate.
            if (intent.getStringExtra("ACTIVITY_RECREATE_REASON") == "LANGUAGE_CHANGE") {

                var oldLanguage = intent.getStringExtra("OLD_LANGUAGE")



                intent.removeExtra("OLD_LANGUAGE")
                intent.removeExtra("NEW_LANGUAGE")
                intent.removeExtra("ACTIVITY_RECREATE_REASON")

                var newDialog = BoxImageDialog(this, R.string.revert_prev_language_settings,
                        getThemeResId(this@HomeActivity, R.attr.languageChangeIcon),
                        getString(R.string.keep_language_settings),
                        getString(R.string.keep_changes),
                        { it.dismiss() },
                        getString(R.string.revert),
                        {
                            LanguageUtils.setNewLocale(this@HomeActivity, oldLanguage ?: "")
                            recreate()
                            it.dismiss()
                        },
                        {
                            LanguageUtils.setNewLocale(this@HomeActivity, oldLanguage ?: "")
                            recreate()
                        })

                newDialog.show()
            }
        }

    /**
     * Full-screen and not cancelable. The current account from LoginPref is listed first, then the
     * linked accounts. A row starts a parent or child login; log out clears all tables and
     * LoginPref, refreshes the scene widget and opens LoginActivity. LoginPref's email, password
     * and profileName must be present, or !! throws.
     */
    private fun showUnableToSwitchAccountDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.switch_account_layout)

        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.black)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<TextView>(R.id.failed_to_switch_txt).text = getString(R.string.unable_to_switch_to_account, loggingInEmail)
        val prefs = applicationContext.getSharedPreferences(
            "LoginPref", Context.MODE_PRIVATE)
        val currentEmail = prefs.getString("email", null)!!
        val currentPassword = prefs.getString("password", null)!!
        val currentName = prefs.getString("profileName", null)!!

        val linkedAccounts = db.getAllLinkedAccountsInfo()
        val mainUserAccount = LinkedAccountsModel().apply {

            deviceId = db.getCurrentDeviceId()
            email = currentEmail
            linkedEmail = currentEmail
            linkedPassword = currentPassword
            linkedNickName = currentName
        }
        linkedAccounts.add(0, mainUserAccount)

        Log.d("LINKED_ACCOUNT==", "linkedAccounts.size==" + linkedAccounts.size)

        dialog.findViewById<RecyclerView>(R.id.linked_acc_recycler_view).adapter = SwitchAccountAdapter(linkedAccounts, db, currentEmail, currentPassword, currentName, dialog)
        dialog.findViewById<RecyclerView>(R.id.linked_acc_recycler_view).layoutManager = LinearLayoutManager(this)

        dialog.findViewById<TextView>(R.id.logout_txt).setOnClickListener {
            db.clearTables("ALL")
            val preferences = this.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.clear()
            editor.apply()
            SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

            val intent = Intent(MainActivity.context, LoginActivity::class.java)

            startActivity(intent)
            finish()

            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Wraps the base context with the saved locale before the activity uses it; newBase must not
     * be null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageUtils.setLocale(newBase!!))
    }

    /**
     * This can arrive from the service's thread. It acts only while isActivityForeground is true,
     * and handleDataSyncCompleted logs out (shouldLogout) or runs the post-sync checks.
     */
    override fun onDataSyncServiceCompleted(shouldLogout: Boolean) {
        Log.d("SERVICE==", "onDataSyncServiceCompleted listener called , service completed successfully. shouldLogout = $shouldLogout")
        if (isActivityForeground) {
            runOnUiThread {
                handleDataSyncCompleted(shouldLogout)
                // The linked-account list is refreshed only after a sync that did not force a
                // logout.
                if (!shouldLogout) {
                    notifyLinkedAccountsDataChanged()
                }
            }
        }
    }

    /**
     * Unless the activity is being recreated, both services are stopped and their static flags
     * reset here. The next HomeActivity that consumes splashFlag can then start them again.
     * mCountForLanScanner also goes back to 0.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy called")
        mTimer?.cancel()
        mCountForLanScanner = 0
        // The identity checks keep a newer instance's registration, such as the one started by
        // navigateAfterLogin before this instance is destroyed.
        if (mSceneResultListener === this) mSceneResultListener = null
        if (mDataSyncServiceCompletedListenerHomeAct === this) mDataSyncServiceCompletedListenerHomeAct = null
        if (!isChangingConfigurations) {
            stopService(Intent(this, DataSyncingService::class.java))
            stopService(Intent(this, RemoteDataAndWarrantyService::class.java))
            isDataSyncingInProgress = false
            isRemoteDataSyncingServiceOn = false
            Log.d(logTag, "services stopped")
        }
    }

    /**
     * On API levels from O up, turning GPS off brings up the enable alert.
     */
    override fun onGpsStateChange(isGpsOn: Boolean) {
        if (!isGpsOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("LocationEnableAlert", "called from onGpsStateChange")
            showLocationEnableAlert()
        }
    }

    override fun onBackPressed() {
        if (onBackPressListener == null || !onBackPressListener!!.invoke()) {
            if (linkedAccountPopup != null && linkedAccountPopup?.isShowing == true) {
                linkedAccountPopup?.dismiss()
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * Rebinds the bubble's list from db; an empty list keeps the adapter already bound.
     */
    fun notifyLinkedAccountsDataChanged() {
        val linkedAccounts = db.getAllLinkedAccountsInfo()
        if (linkedAccountBubble != null && !linkedAccounts.isEmpty()) {

            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).adapter = LinkedAccountAdapter(linkedAccounts, db)
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).layoutManager = LinearLayoutManager(this)
        }

    }

    /**
     * snackBarType must be non-null.
     */
    private fun onSnackBarActionClick(activity: HomeActivity, snackBarType: String?, v: View) {
        activity.showCntrlScreenAlert("LOCAL", snackBarType!!)
    }

    /**
     * A "connected" answer, in any letter case, records iot as the module's last response method
     * with the current time in milliseconds. "disconnected" records tcp, and null or other answers
     * change nothing.
     */
    private fun onAwssResponse(activity: HomeActivity,
                               master: Master,
                               res: String?) {
        Log.e("remote==", " awss response =$res")
        res?.let {
            // To check if messages are received from awss then last response time method in modules response database should be update.

            Log.e("remote==", "response =$res  awss response receive So update lastResponseMehod")
            if (it.equals("connected", ignoreCase = true)) {
                activity.db.getResponseDataFromSerialNumber(master.serialNumber).apply {
                    mLastResponseMethod = "iot"
                    mLastResponseMili = System.currentTimeMillis().toString()
                }.let {
                    activity.db.upsertModuleResponseTime(it)
                }
                return
            }
            if (it.equals("disconnected", ignoreCase = true)) {
                activity.db.getResponseDataFromSerialNumber(master.serialNumber).apply {
                    mLastResponseMethod = "tcp"
                    mLastResponseMili = System.currentTimeMillis().toString()
                }.let {
                    activity.db.upsertModuleResponseTime(it)
                }
                return
            }
        }
    }

    private fun onAwssError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Request code 1000: a cancelled answer asks for the location settings again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                LocationSettingsUtil.displayLocationSettingsRequest(this)
            }
        }
    }

    /**
     * With the static text view set, the update runs on the caller's thread and also needs
     * executingSceneCard for a scene. setSelected(true) is what starts a marquee in a TextView set
     * up for one. With no text view, the update is posted to the UI thread through null-safe
     * calls.
     */
    fun onSceneProgressResultListener(isSceneResult: Boolean) {

        if (executionEceneTextView == null) {


            this.runOnUiThread {

                if (isSceneResult) {
                    executingSceneCard?.visibility = View.VISIBLE

                    executionEceneTextView?.text = resources.getString(R.string.executing_scene)
                } else {
                    executionEceneTextView?.text = resources.getString(R.string.executing_timer)
                }
            }

            return
        }


        if (isSceneResult) {
            executingSceneCard!!.visibility = View.VISIBLE

            executionEceneTextView!!.text = resources.getString(R.string.executing_scene)
            executionEceneTextView!!.setSelected(true);
        } else {
            executionEceneTextView!!.text = resources.getString(R.string.executing_timer)
        }
    }

    /**
     * The language item is shown only for a fixed list of usernames from AWSMobileClient. A null
     * username becomes the text "null" and matches none.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Menus without the language item (most tabs) leave it null.
        var switchLanguage: MenuItem? = menu.findItem(R.id.action_change_language);
        var eUsername: String = (AWSMobileClient.getInstance().getUsername() as String?).toString()
            if ((eUsername.equals("tester1@mail.example") || eUsername.equals("tester2@mail.example") || eUsername.equals("tester3@mail.example") || eUsername.equals("tester4@mail.example") || eUsername.equals("tester5@mail.example"))) {
                switchLanguage?.setVisible(true);
            } else {
                switchLanguage?.setVisible(false);
            }
        return super.onPrepareOptionsMenu(menu)
    }


    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        Log.d("HomeActivity", "onResume")

        askLocationPermission()

        setUIAsPerConnectionStatus()

        AWSConnectionClassWithFeedback(this).addListenerForUI("HomeActivity", this)
        AWSSubscriptionAndFeedback(this).addListenerForUI("HomeActivity", this)

        isActivityForeground = true
        //Connect
        val status = NetworkConnectionDetector.getConnectivityStatus(this)
        if (status == NetworkConnectionDetector.TYPE_MOBILE) {
            awsSub.awsDisconnection()
            awsSub.awsConnection("yes")

            connectionTimer?.cancel()
            connectionTimer = ConnectionTimer(7000, 7000)
            connectionTimer?.start()
            isTimerRunning = true
            Log.e("conn==", "disconnectAndConnect() wait 7 seconds")
        }

        checkConnection()
        runLanScanner()

        Log.e(
            "light==", "status iotConnection value at mainFragment = "
                    + AWSConnectionClassWithFeedback.statusIOTconnection
                    + " isTimerRunning = " + isTimerRunning
        )

        if (status == NetworkConnectionDetector.TYPE_WIFI || status == NetworkConnectionDetector.TYPE_MOBILE) {
            awsSub.awsSubscribeToEmail()
        }

        SceneWidgetProvider.sendRefreshBroadcast(this)
        RoomWidgetProvider.sendRefreshBroadcast(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onSceneResultListenerCalled(
        executionStatus: String,
        message: String,
        model: SceneExecutionModel
    ) {
        Log.e("sceneReq", "listener called in home activity model = " + model.mReqHashMap)
        runOnUiThread {
            // The status shows on the execution card: the scene or room name, a progress bar while
            // it runs, then a tick, or "Warnings" that opens the list of failed modules.
            showSceneExecutionStatus(this, model, executionStatus)
        }
    }

    /**
     * Every poller and the reconnect guard stop while the screen is hidden; onResume starts them
     * again. A pending forced logout opens LoginActivity in a new task and finishes.
     */
    override fun onStop() {
        super.onStop()
        Log.d(logTag, "on Stop at homeActivity called")
        isActivityForeground = false
        if (mTimer != null && mTimer != null) {
            mTimer!!.cancel()
        }
        if (connectionTimer != null && connectionTimer != null) {
            connectionTimer!!.cancel()
        }
        if (timer != null && timer != null) {
            timer!!.cancel()
        }

        if (needToForceLogout) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currentFragment", currentFragment)
    }

    //Function To change the arrow
    fun revertArrow() {
        // Setting the tag before unchecking tells the arrow listener that the change came from a
        // dismissed popup, so it only clears the tag instead of acting.
        if (findViewById<CheckBox>(R.id.arrow).isChecked) {
            findViewById<CheckBox>(R.id.arrow).tag = true
            findViewById<CheckBox>(R.id.arrow).isChecked = false
        }
    }

    override fun refreshList(action: String?, message: String?) {
        // not being used
    }

    override fun subscribeStatus() {
        // not being used
    }

    /**
     * Each focus gain with location off on API levels from O up asks for the alert. Showing the
     * alert takes focus and closing it gives focus back, so the next call is absorbed by the
     * isShowingAlert toggle instead of opening the alert again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d("HomeActivity", "focusChanged : $hasFocus")
        // Function to show enable location at the start of app

        if (hasFocus && !LocationBroadcastReceiver.isLocationServicesAvailable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Log.d("LocationEnableAlert", "called from window focus changed")
                showLocationEnableAlert()
            }
        }
    }

    /**
     * Not cancelable: OK opens the location settings in a new task, and Cancel just closes.
     */
    fun showLocationEnableAlert() {
        if (isShowingAlert) {
            isShowingAlert = false
            return
        }
        val themeResId = ThemeUtils.getResourceId(R.attr.alertDialogStyle, this)

        val builder = AlertDialog.Builder(this, themeResId)
        builder.setCancelable(false)
        builder.setMessage(R.string.to_use_this_feature_enable_location_services)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        isShowingAlert = true
        builder.show()
    }

    /**
     * Pass null to let every tab change through.
     */
    fun setSwitchTabListener(switchTabListener: (() -> Boolean)?) {
        this.switchTabListener = switchTabListener
    }

    /**
     * Pass null to stop forwarding the arrow state.
     */
    fun setToolbarArrowClickListener(mToolbarArrowClickListener: ((Boolean) -> Unit)?) {
        this.mToolbarArrowClickListener = mToolbarArrowClickListener
    }

    /**
     * The version shown is the part of the answer after its first colon. Example: "HARD:abc" shows
     * "v abc", and an answer without a colon throws IndexOutOfBoundsException. The dialog cannot
     * be dismissed; Update opens the store and finishes, and falls back to the web page without
     * finishing. It shows only while the home fragment is visible.
     */
    fun showAlertForHardUpdate(newAppVersion: String) {
        val custom = Dialog(this)
        custom.setContentView(R.layout.hard_update_layout_file)
        custom.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        custom.window?.setBackgroundDrawableResource(android.R.color.transparent)
        custom.setCancelable(false)
        custom.setCanceledOnTouchOutside(false)
        val requiredVersion = "v " + newAppVersion.split(":")[1]
        custom.findViewById<TextView>(R.id.update_available_txt).text =
            getString(R.string.zemote_needs_an_update, requiredVersion)
        custom.findViewById<Button>(R.id.update_action).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    )
                )
                finish()
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/details?id=$packageName".toUri()
                    )
                )
            }
        }
        if (HomeFragment.isHomeFragmentForeground) {
            custom.show()
        }
    }

    /**
     * Same version text as the hard update, but Not now closes it, and Update dismisses it after
     * opening the store or the web page.
     */
    fun showAlertForSoftUpdate(newAppVersion: String) {
        val custom = Dialog(this)
        custom.setContentView(R.layout.soft_update_dialog_layout)
        custom.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        custom.window?.setBackgroundDrawableResource(android.R.color.transparent)

        custom.setCancelable(false)
        custom.setCanceledOnTouchOutside(false)

        custom.findViewById<Button>(R.id.not_now_action).setOnClickListener {
            custom.dismiss()
        }

        val availableVersion = "v " + newAppVersion.split(":")[1]
        custom.findViewById<TextView>(R.id.update_available_txt).text =
            getString(R.string.update_available, availableVersion)

        custom.findViewById<Button>(R.id.update_action).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    )
                )
                custom.dismiss()
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/details?id=$packageName".toUri()
                    )
                )
                custom.dismiss()
            }
        }

        if (HomeFragment.isHomeFragmentForeground) {
            custom.show()
        }
    }

    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String, master: Master) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val ipAddress = db.getIpAddress(master.macId)
        // Library schedulers and subscribe, kept under their shrunk names
        TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000).makeTCPRequest(awssMessage).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Log.e("remote==", "awss TCP response = $response for macId = ${master.macId}")
                onAwssResponse(this, master, response)
            }, { e ->
                e.printStackTrace()
            })
    }

    /**
     * Lists linked accounts in the bubble. A row's tick shows only when both its email and
     * password equal db's. Tapping any other row starts loginToChildAccount, and tapping the
     * ticked one only toasts. The share icon sends the row's name, email and password through a
     * chooser.
     */
    inner class LinkedAccountAdapter(private var linkedAccounts: ArrayList<LinkedAccountsModel>, var db: DatabaseManager) :
        RecyclerView.Adapter<LinkedAccountAdapter.LinkedAccountViewHolder>() {

        override fun getItemCount(): Int {
            return linkedAccounts.size
        }

        override fun onBindViewHolder(holder: LinkedAccountViewHolder, position: Int) {
            val emailId = holder.itemView.findViewById<TextView>(R.id.linked_account_email)
            emailId.text = linkedAccounts[position].linkedEmail

            val nickName = holder.itemView.findViewById<TextView>(R.id.linked_account_name)
            nickName.text = linkedAccounts[position].linkedNickName

            Log.d(
                "details==",
                "linkedAccounts[position].linkedEmail==" + linkedAccounts[position].linkedEmail +
                        " db.getEmail()==" + db.getEmail()
            )

            // Example: a matching email with a different password hides the tick and makes the row
            // switchable.
            if (linkedAccounts[position].linkedEmail != db.getEmail() || linkedAccounts[position].linkedEmail == db.getEmail() && linkedAccounts[position].linkedPassword != db.getPassword()) {
                holder.itemView.findViewById<ImageView>(R.id.linked_account_tick).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.linked_account_tick).visibility = View.VISIBLE
            }
            holder.itemView.setOnClickListener {
                if (linkedAccounts[position].linkedEmail != db.getEmail() || linkedAccounts[position].linkedEmail == db.getEmail() && linkedAccounts[position].linkedPassword != db.getPassword()) {
                    loginToChildAccount(
                        linkedAccounts[position].linkedEmail,
                        linkedAccounts[position].linkedPassword
                    )
                } else {
                    Toast.makeText(
                        HomeActivity.mHomeAcivityContext,
                        "You are already logged into " + linkedAccounts[position].linkedEmail,
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }

            val linkedAccntShare = holder.itemView.findViewById<ImageView>(R.id.linked_account_share)
            linkedAccntShare.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                var credentialsToBeShared = ""
                credentialsToBeShared = "Zemote Login Credentials\n" +
                        "Name : " + linkedAccounts[position].linkedNickName + "\n" +
                        "Login Email : " + linkedAccounts[position].linkedEmail + "\n" +
                        "Login Password : " + linkedAccounts[position].linkedPassword

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Zemote Login Credentials")
                shareIntent.putExtra(Intent.EXTRA_TEXT, credentialsToBeShared)

                if (shareIntent.resolveActivity(MainActivity.context.getPackageManager()) != null) {
                    it.context.startActivity(Intent.createChooser(shareIntent, "Share using"))
                } else {
                    Toast.makeText(
                        MainActivity.context,
                        "No app found on your phone which can perform this share action",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkedAccountViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.linked_account_bubble_item, parent, false)
            return LinkedAccountViewHolder(v)
        }

        inner class LinkedAccountViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
    }


    /**
     * Rows of the unable-to-switch dialog. The row whose email and password equal the current
     * LoginPref values is marked as the parent and shows the profile name. A tap dismisses the
     * dialog, then logs into the parent or the child account.
     */
    inner class SwitchAccountAdapter(
        var linkedAccounts: ArrayList<LinkedAccountsModel>,
        var db: DatabaseManager,
        var parentEmail: String,
        var parentPassword: String,
        var parentProfileName: String,
        val dialog: Dialog
    ) : RecyclerView.Adapter<SwitchAccountAdapter.SwitchAccountViewHolder>() {

        inner class SwitchAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return linkedAccounts.size
        }

        override fun onBindViewHolder(holder: SwitchAccountViewHolder, position: Int) {

            if (linkedAccounts[position].linkedEmail == parentEmail && linkedAccounts[position].linkedPassword == parentPassword) {
                holder.itemView.parent_acc_img.visibility = View.VISIBLE
                holder.itemView.acc_nick_name_txt.text = parentProfileName
                holder.itemView.acc_email_id_txt.text = parentEmail
                holder.itemView.parent_acc_txt.visibility = View.VISIBLE
            } else {
                holder.itemView.parent_acc_img.visibility = View.INVISIBLE
                holder.itemView.parent_acc_txt.visibility = View.GONE
                holder.itemView.acc_nick_name_txt.text = linkedAccounts[position].linkedNickName
                holder.itemView.acc_email_id_txt.text = linkedAccounts[position].linkedEmail
            }

            holder.itemView.setOnClickListener {

                dialog.dismiss()

                if (linkedAccounts[position].linkedEmail == parentEmail && linkedAccounts[position].linkedPassword == parentPassword) {
                    loginToParentAccount(parentEmail, parentPassword)
                } else {
                    loginToChildAccount(linkedAccounts[position].linkedEmail, linkedAccounts[position].linkedPassword)

                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchAccountViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.switch_account_recycler_view_item, parent, false)
            return SwitchAccountViewHolder(view)
        }
    }

    /**
     * Rows come from the HashMap's iteration order, rebuilt on each bind. selected starts at 0,
     * matching the highlighted arrow that initializeLockPopup sets for the first lock. Tapping an
     * unselected row records it, reports its position and serial key, and rebinds every row.
     */
    class LockListAdapter(
        var lockList: HashMap<String, String>,
        var onItemClicked: (Int, String) -> Unit
    ) : RecyclerView.Adapter<LockListAdapter.LockListViewHolder>() {

        var selected: Int = 0

        inner class LockListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return lockList.size
        }

        override fun onBindViewHolder(holder: LockListViewHolder, position: Int) {
            val entry = lockList.entries.toList()[position]
            holder.itemView.lock_name.text = entry.value
            // The separator is hidden below the last item only
            holder.itemView.lock_bubble_item_bottom.visibility = if (position != lockList.size - 1) View.VISIBLE else View.GONE
            holder.itemView.lock_tick.visibility = if (position == selected) View.VISIBLE else View.GONE

            if (position == selected) {
                holder.itemView.lock_bubble_icon.setImageTint(holder.itemView.context.getColorRes(R.color.linkedAccountTickColor))
                holder.itemView.lock_bubble_item_root.setBackgroundResource(
                    when {
                        // Example with one lock: position 0 is also the last, and this first
                        // branch gives it the top border.
                        position == 0 -> R.drawable.lock_top_border_drawable_selected
                        position == lockList.size - 1 -> R.drawable.lock_bottom_item_border_drawable_selected
                        else -> R.drawable.lock_middle_border_drawable_selected
                    }
                )
            } else {
                holder.itemView.lock_bubble_icon.setImageTintAttr(R.attr.textColor)
                holder.itemView.lock_bubble_item_root.setBackgroundResource(
                    when {
                        position == 0 -> R.drawable.lock_top_border_drawable
                        position == lockList.size - 1 -> R.drawable.lock_bottom_item_border_drawable
                        else -> R.drawable.lock_middle_border_drawable
                    }
                )
            }

            holder.itemView.setOnClickListener {
                if (position != selected) {
                    selected = position
                    onItemClicked(position, entry.key)
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lock_bubble_item, parent, false)
            return LockListViewHolder(view)
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class CheckIsOnline : AsyncTask<Unit, Unit, Boolean>() {
        override fun doInBackground(vararg params: Unit): Boolean {
            return try {

                //checking the is online state
                checkOnlineState()

            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        override fun onPostExecute(result: Boolean) {
            if (result && !isTimerRunning) {
                Log.e("conn==", "result =$result now disconnectAndConnect() isTimerRunning =" + isTimerRunning)
                if (connectionTimer != null)
                    connectionTimer?.cancel()
                RoomWidgetProvider.sendRefreshBroadcast(this@HomeActivity)
                Log.e("conn==", "disconnectAndConnect()")
                disconnectAndConnect()
            }
        }
    }



    /**
     * Login callbacks can come from other threads, so each is posted to the UI thread.
     */
    override fun onLoaderListenerCalled(resID: Int) {
        runOnUiThread { dismissLoaderIfDone(resID) }
    }

    override fun onLoginListenerCalled(resID: String) {
        runOnUiThread { navigateAfterLogin(resID) }
    }

    override fun onAlertListenerCalled(isTwoOptions: Boolean, resID: Int) {
        runOnUiThread { showLoginAlertAndReturn(resID) }
    }

    /**
     * JvmOverloads gives Java callers the shorter forms; the default from of "NA" shows no action.
     */
    @JvmOverloads
    fun showSnackBar(message: String, from: String? = "NA", snackBarType: String? = null) {
        runOnUiThread { showSnackBarAction(message, this, from, snackBarType) }
    }
}
