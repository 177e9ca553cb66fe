/*
 * Lets the user page through remote code sets downloaded for one appliance category and brand,
 * send a test power command for the shown set to the module, and then confirm in a popup whether
 * the appliance reacted. onCreate loads the code sets from the local test table or fetches them,
 * and downloads remote images in parallel into a map keyed by code set. A test press builds a
 * model holding both a TCP payload and an IoT shadow JSON, queues it in messageList, and
 * sendMessage picks TCP or IoT from the forced-local profile, the shared IoT status and the
 * module's stored response method. Four CountDownTimer inner classes resend, switch channel or
 * give up, all reading and writing the fragment's flags. Replies end in the TCP subscriber in
 * sendTCPRequest or in refreshList, and both finish through progressCancel.
 */
package com.syroza.internetofthings.views.addappliance

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.DownloadRemoteImages
import com.syroza.internetofthings.dynamoDbOperations.FetchRemoteTestData
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.CutshortUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RemoteFunctionsCommonClass
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class SelectCodeSetFragment : Fragment(), CallbackForUI {

    /**
     * Set true once code sets are in the local test table, either found in onCreate or after the
     * remote fetch succeeds; onViewCreated and each arriving image touch the code-set display only
     * when it is true.
     */
    private var isRemoteDataDownloaded: Boolean = false
    /**
     * Code-set identifiers read from the test table. currentCodeSet indexes into it, so every
     * indexed read assumes the list is non-empty.
     */
    private var codeSetList: ArrayList<String> = ArrayList()
    private var remoteTestDataDisposable: Disposable? = null
    private var remoteImagesDisposable: Disposable? = null
    /**
     * Bitmaps keyed by the code-set string that comes with each downloaded image; setRemoteImage
     * looks up the current code set here and shows a placeholder when there is no entry.
     */
    private val remoteImageHashMap = hashMapOf<String?, Bitmap?>()
    /**
     * Starts at -1, becomes 0 when code sets load, and the arrow buttons keep it within
     * 0..codeSetList.size-1.
     */
    private var currentCodeSet: Int = -1

    private var moduleTypeModel = ModuleType()
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var profile = Profile()
    private lateinit var macId: String
    private val sendMessageUsingIot = SendMessageUsingIot()
    private lateinit var database: DatabaseManager
    private val checkForLocal = CheckForLocal()
    /**
     * IoT messages sent in the current exchange. The first send snapshots lastResponseVersion, and
     * refreshList adds the two to decide whether the module has already answered every request.
     */
    private var iotRequestCount: Int = 0

    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    private var timerForDelay: DelayTimer? = null

    /**
     * Response version stored for the serial number just before the first IoT send of an exchange.
     */
    private var lastResponseVersion = 0
    private lateinit var msgSendingLoadingDialog: LoadingDialog

    /**
     * Cleared before each IoT send and set by subscribeStatus; DesiredCheckTimer falls back to TCP
     * if it is still false after 3 s.
     */
    private var doesDesiredReceive: Boolean = false
    /**
     * Stops sendMessage from starting a second network-check delay sequence while one is running.
     */
    private var isConnecting: Boolean = false
    /**
     * Whether the current exchange was last sent over TCP; in sendMessage it also blocks a second
     * TCP send while one is in flight.
     */
    private var msgSentViaTcp: Boolean = false
    private var msgSentViaIot: Boolean = false
    /**
     * Allows ResponseTimer only one resend per exchange; the second expiry ends the exchange with
     * an error.
     */
    private var doesMsgSentSecondTime: Boolean = false
    /**
     * Allows ForceLocalTimer only one TCP resend per exchange.
     */
    private var doesForceLocalMsgSend2ndTime: Boolean = false

    /**
     * Queue of built messages. getMessageModelFromList always takes the last entry, and a size
     * above 1 when a reply arrives means the user pressed again meanwhile, so only the newest is
     * sent again.
     */
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    /**
     * True from onViewCreated until onDestroy; while false, replies finish the exchange without
     * sending queued messages.
     */
    private var onScreen: Boolean = false

    /**
     * Last DTH function name built for the Airtel brand; generateDthPowerMessage uses it with
     * index to rotate the power function.
     */
    private var lastSendFunction: String = ""
    /**
     * Counter for the Airtel power rotation, kept in 1..4 after each build.
     */
    private var index: Int = 0

    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    private lateinit var applianceData: ApplianceData
    private var applianceId: String = ""
    private var category: String = ""
    private var applianceName: String = ""
    private var brand: String = ""
    private lateinit var serialNumber: String

    private lateinit var remoteFunctionsCommonClass: RemoteFunctionsCommonClass

    /**
     * Raw length and data looked up for the last test press; reset to empty at the start of every
     * press.
     */
    private var testRawDataLength: String = ""
    private var testRawData: String = ""

    /**
     * Set by the first press that finds no channel and starts the delay timers; while it stays
     * true, later such presses show an alert instead of starting the timers again.
     */
    private var showConnecting: Boolean = false
    /**
     * True while a reply is awaited; refreshList ignores responses when it is false.
     */
    private var doesMessageSent: Boolean = false

    /**
     * Channel picked by the last successful checkForMethod call, "iot" or "tcp"; a failed call
     * leaves the old value.
     */
    private var method = "iot"



    /**
     * Staged wait for a channel when none is available. Stage 1 fires after 3 s; if still offline
     * it shows a connecting toast and starts stage 2 (3 s), which shows a slow-internet toast and
     * starts stage 3 (1 s), which shows not-able-to-connect. At every stage, an IoT status of 2
     * sends via IoT, otherwise a reachable local module sends via TCP. Nothing happens if the
     * queue is empty.
     */
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long,val stage:Int) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if (messageList.size > 0) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else {
                    // Local reachability is checked only after IoT failed, so IoT is preferred
                    // when both are up.
                    if(!checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                        when(stage){
                            // Each toast helper is posted to the UI thread and starts the next
                            // stage itself, so stages chain without a loop.
                            1-> requireActivity().runOnUiThread { showConnectingToast(this@SelectCodeSetFragment) }
                            2-> requireActivity().runOnUiThread { showSlowInternetToast(this@SelectCodeSetFragment) }
                            3-> requireActivity().runOnUiThread { showNotConnectedToast(this@SelectCodeSetFragment) }
                        }
                    }else {
                        isConnecting = false
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        sendMessageViaTcp()
                    }
                }
            }
        }
        fun showConnectingToast(fragment: SelectCodeSetFragment) {
            Toast.makeText(
                fragment.requireContext(),
                fragment.resources.getString(R.string.connecting_to_server),
                Toast.LENGTH_SHORT
            ).show()
            // Stored back in timerForDelay so cancelTimers can stop the next stage as well.
            fragment.timerForDelay = fragment.DelayTimer(3000, 3000,2)
            fragment.timerForDelay?.start()
        }
        fun showSlowInternetToast(fragment: SelectCodeSetFragment) {
            Toast.makeText(
                fragment.requireContext(),
                fragment.resources.getString(R.string.slow_internet_detected),
                Toast.LENGTH_SHORT
            ).show()
            fragment.timerForDelay = fragment.DelayTimer(1000, 1000,3)
            fragment.timerForDelay?.start()
        }
        /**
         * Last stage: clears isConnecting so the next press runs sendMessage again. showConnecting
         * stays true, so that press shows the no-communication alert instead of restarting the
         * stages.
         */
        fun showNotConnectedToast(fragment: SelectCodeSetFragment) {
            fragment.isConnecting = false
            Toast.makeText(
                fragment.requireContext(),
                fragment.resources.getString(R.string.not_able_to_connect),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Fires when no reply came within 10 s for IoT or 7 s for TCP. With messages still queued, no
     * resend yet and a channel available: if the last send went over IoT and the channel is now
     * TCP, it sends the "ok" code over IoT and resends over TCP when the module is reachable.
     * Otherwise it resends through checkExecutionTypeAndSendMessage. A second expiry or no channel
     * clears state and shows an error. An empty queue only clears state.
     */
    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            Log.e("addApp==", " messagesList = ${messageList.size} doesMsgSentSecondTime = ${doesMsgSentSecondTime}")
            if (messageList.size > 0) {
                // checkForMethod runs here for its side effect too: it updates method, which the
                // next line reads.
                if(!doesMsgSentSecondTime && checkForMethod()){
                    Log.e("addApp==", "msgSentViaIot ="+msgSentViaIot+" method ="+method)
                    if(msgSentViaIot && method== "tcp"){
                        // Goes through sendIotRequest, so it also increments iotRequestCount for
                        // this exchange.
                        sendCodeOkWhenIotToLocal()
                        doesMsgSentSecondTime = true
                        Log.e("addApp==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent." )
                        // msgSentViaIot was true on this path, so msgSentViaTcp is normally false
                        // and the TCP resend runs when the module is reachable.
                        if(checkForLocal.checkForLocalCondition(macId, requireContext(), database) && !msgSentViaTcp) {
                            msgSentViaTcp = true
                            msgSentViaIot = false
                            Log.e("addApp==", "sendMessageViaTcp 3")
                            sendMessageViaTcp()
                        }else{
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(),"Error", "No communication with module. Please turn on mobile data or connect to \"${database.getWifiName(serialNumber)}\"")
                        }
                    }else{
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("addApp==", "send message second time.")
                    }
                }else{
                    clearAllVariables()
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(),"Error", resources.getString(R.string.add_app_error_msg))
                }
            }else{
                clearAllVariables()
            }
        }
    }

    /**
     * Used only in forced-local mode, 7 s after a TCP send with no reply. The first expiry with
     * messages queued and the module reachable resends the newest message over TCP, empties the
     * queue and restarts itself. On the next expiry the queue is empty, so it falls through to the
     * error path, which resets the flags and shows the add-appliance error.
     */
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if(messageList.size != 0 && !doesForceLocalMsgSend2ndTime) {
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), database) ) {
                    Log.e("addApp==", " Send Local message second time")
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                    messageList.clear()
                    iotRequestCount = 0
                    // Restarted so the resend gets its own 7 s window; a TCP success calls
                    // cancelTimers and stops it.
                    checkAndStartForceLocalTimer()
                    return
                }
            }
            messageList.clear()
            iotRequestCount = 0
            msgSentViaTcp = false
            msgSentViaIot = false
            doesForceLocalMsgSend2ndTime = false
            progressCancel(false)
            AlertManager.showOkAlert(requireContext(),"Error", resources.getString(R.string.add_app_error_msg))
        }
    }

    /**
     * Runs 3 s after an IoT send. If subscribeStatus has not reported back and the module is
     * reachable locally, it sends the "ok" code over IoT and the newest message over TCP. The IoT
     * ResponseTimer started with the original send keeps running.
     */
    inner class DesiredCheckTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if(!doesDesiredReceive){
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                    Log.e("addApp==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                }
            }
        }
    }
    
    /**
     * Prefers IoT whenever the shared IoT status is 2; otherwise uses TCP if the local check
     * passes. It sets method as a side effect, and a false result leaves method unchanged.
     */
    private fun checkForMethod() : Boolean {
        return if(AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            method = "iot"
            true
        } else if(checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
            method = "tcp"
            true
        }else
            false
    }

    /**
     * Stops all four timers. Callers run it whenever an exchange finishes, so a late expiry cannot
     * resend or show an error afterwards.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    /**
     * The interval equals the duration, so there is one tick and then onFinish. For example, "iot"
     * gives 10000 ms and anything else gives 7000 ms. Any running response timer is replaced, not
     * stacked.
     */
    private fun checkAndStartResponseTimer(sendMessageMethod: String) {
        responseTimer?.cancel()
        val millisInFuture: Long = if(sendMessageMethod == "iot") {
            10000
        } else{
            7000
        }
        responseTimer = ResponseTimer(millisInFuture, millisInFuture)
        responseTimer?.start()
    }

    /**
     * Marks the fragment as connecting, shows a toast and starts stage 1 of DelayTimer (3 s). Both
     * branches build the same timer.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(),
            "Checking network..",
            Toast.LENGTH_LONG).show()
        if(timerForDelay == null) {
            timerForDelay = DelayTimer(3000, 3000,1)
            timerForDelay?.start()
        }else{
            timerForDelay = DelayTimer(3000, 3000,1)
            timerForDelay?.start()
        }
    }

    /**
     * Restarts the 3 s desired check, so only the latest IoT send is watched.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired =
            DesiredCheckTimer(3000, 3000)
        countDownToCheckDesired?.start()
    }

    /**
     * Restarts the 7 s forced-local watchdog, replacing any timer already running.
     */
    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer?.start()
    }

    /**
     * Sends the newest queued message over the given channel and restarts the response timer, then
     * empties the queue and zeroes iotRequestCount. When that reply arrives the queue holds at
     * most one entry, so the exchange ends there. Any other channel string only clears
     * doesMessageSent.
     */
    private fun checkAndSendLastRequest(sendMessageMethod: String) {
        val messageModel = getMessageModelFromList()
        when(sendMessageMethod){
            "iot" ->{
                doesMessageSent = true
                sendIotRequest(messageModel.iotMessage)
                checkAndStartResponseTimer(sendMessageMethod)
            }
            "tcp" ->{
                doesMessageSent = true
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                checkAndStartResponseTimer(sendMessageMethod)
            }
            else ->{
                doesMessageSent = false
            }
        }
        messageList.clear()
        iotRequestCount = 0
    }

    /**
     * The first IoT send of an exchange records the stored response version. For example, a stored
     * version of 5 and two sends leave lastResponseVersion 5 and iotRequestCount 2, so refreshList
     * needs a reported version of at least 7 to skip the resend.
     */
    private fun sendIotRequest(iotMessage: String) {
        if(iotRequestCount==0) {
            val responseVersion = database.getResponseVersionFromSerialNumber(applianceData.serialNumber)
            lastResponseVersion  = responseVersion
        }
        iotRequestCount++
        Log.e("addApp==", " add app iot msg== $iotMessage")
        sendMessageUsingIot.sendIotMessage(
            requireContext(),
            applianceData.serialNumber,
            iotMessage
        )
    }

    /**
     * Encrypts the serial number with AESEncryption and a fixed second argument, then sends the
     * result over TCP through tcpConnectionForAwss; that reply updates the module's stored last
     * response method.
     */
    private fun sendAwssMessage() {
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber,"awss")
        // The last character of the encrypted string is dropped. getEncryptedString and
        // getEncryptionStringForDth do the same.
        var message = encryptedString.substring(0, encryptedString.length - 1)
        tcpConnectionForAwss(message)
    }

    @SuppressLint("CheckResult")
    private fun sendTCPRequest(rawDataLength: String, rawData: String) {
        // Sends nothing when either part is empty, so a blank model from an empty queue never
        // reaches the socket.
        if (rawDataLength.isNotEmpty() && rawData.isNotEmpty()) {
            // The module address is looked up by MAC id; the port comes from HostSettings with
            // "50505" as the default.
            val ipAddress = database.getIpAddress(macId)
            val rawDataAndLengthTcpHelper =
                TcpHelperForAppliance(
                    ipAddress,
                    HostSettings.get("module.port", "50505").toInt(),
                    8000
                )

            rawDataAndLengthTcpHelper.makeTCPRequestForAppliances(
                rawDataLength, rawData,
                applianceId, applianceData.serialNumber, database
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    activity?.runOnUiThread {
                        showConnecting = false
                        // On a reply: if the user queued another message meanwhile, a reply is
                        // still awaited and the view is showing, the newest message is sent over
                        // TCP. Otherwise the exchange ends, every flag is reset and the respond
                        // popup opens. Errors are only printed, and the timers handle recovery.
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        }else{
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent = false
                            msgSentViaTcp = false
                            doesMsgSentSecondTime = false
                            doesForceLocalMsgSend2ndTime = false

                            progressCancel(true)
                        }
                    }
                }, { error -> error.printStackTrace() })
        }
    }

    /**
     * Returns the last queued model, or a newly constructed one when the queue is empty.
     */
    private fun getMessageModelFromList() : ApplianceTcpIotMsgModel{
        var messageModel = ApplianceTcpIotMsgModel()
        if(messageList.size >0) {
            messageModel = messageList[messageList.size - 1]
        }
        return messageModel
    }

    /**
     * Registers with AWSSubscriptionAndFeedback under this fragment's tag, so IoT replies arrive
     * in refreshList and subscribeStatus. It then reads navigation args, loads module data and
     * starts the code-set and image downloads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        awsConnectionClassWithFeedback =
            AWSSubscriptionAndFeedback(requireContext())
        awsConnectionClassWithFeedback.addListenerForUI("SelectCodeSetFragment", this)

        // The fragment must sit two levels below an AddApplianceFragment. Otherwise the !! or the
        // cast throws.
        val parentFrag = parentFragment!!.parentFragment!!
        serialNumber = (parentFrag as AddApplianceFragment).serialNumber

        // applianceData is lateinit and assigned only here, so later calls that use it need
        // navigation arguments to be present.
        arguments?.let {
            applianceId = SelectCodeSetFragmentArgs.fromBundle(it).applianceId
            category = SelectCodeSetFragmentArgs.fromBundle(it).category
            applianceName = SelectCodeSetFragmentArgs.fromBundle(it).applianceName
            brand = SelectCodeSetFragmentArgs.fromBundle(it).brand

            applianceData = ApplianceData()
            applianceData.applianceId = applianceId
            applianceData.applianceType = category
            applianceData.applianceName = applianceName
            applianceData.brand = brand
            applianceData.serialNumber = serialNumber
        }

        /**
         * Initializing Database Manager
         */
        database = DatabaseManager(requireContext())
        // Module type, MAC id and the force-execution profile are all read by serial number before
        // any send.
        moduleTypeModel = database.getModuleType(serialNumber)
        macId = database.getMacIdForSerialNumber(serialNumber)
        /**
         * get profile values from database
         */
        profile = database.getAppForceExecutionValues()
        remoteFunctionsCommonClass = RemoteFunctionsCommonClass(applianceData, database)
        mLoadingDialog = LoadingDialog(requireContext(), R.string.downloading_codeset_data)
        msgSendingLoadingDialog = LoadingDialog(requireContext(), R.string.checking_codeset)

        Log.e("addApp==", "in onCreateView() appForceLocal =${profile.appForceLocal}")


        // Image names are looked up by the shortened category and brand; an empty list skips the
        // download.
        val imageNameList = database.getRemoteImageNameList(CutshortUtil.cutShortAppliance(category), CutshortUtil.cutShortBrand(brand))

        // A hit in the test table skips the network fetch. On this path nothing calls dismiss on
        // mLoadingDialog, so it is shown through showFor(10000).
        if(database.checkIfDataPresentInRemoteTestData(category, brand, "01")) {
            codeSetList = database.getAllCodeSetsFromRemoteTestTable()
            isRemoteDataDownloaded = true
            if (imageNameList.size != 0) {
                downloadRemoteImages(imageNameList)
            }
            currentCodeSet = 0
            mLoadingDialog?.showFor(10000)
        }else{
            // getAllCodeSetsFromRemoteTestTable reads the table with no category or brand filter,
            // so it is emptied before fetching to keep other appliances' sets out.
            database.clearTestTables()
            fetchRemoteTestDataFromDynamoDB()
            if (imageNameList.size != 0) {
                downloadRemoteImages(imageNameList)
            }
            mLoadingDialog?.show()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_select_codeset, container, false)
        // An empty click listener consumes taps so they do not reach views beneath this fragment.
        view.setOnClickListener {}
        return view
    }

    /**
     * Clears onScreen and stops timers and both downloads, so no callback sends or updates the
     * view afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()
        remoteTestDataDisposable?.dispose()
        remoteImagesDisposable?.dispose()
    }

    /**
     * Called by AWSSubscriptionAndFeedback. It acts only while a reply is awaited and only on
     * "CODE-OK" for this serial number. With at most one queued message or the view gone, the
     * exchange ends. Otherwise the versions decide whether the newest message still needs sending.
     */
    override fun refreshList(serialNum: String?, response: String?) {
        if (doesMessageSent) {
            if (serialNum == applianceData.serialNumber && response == "CODE-OK") {
                Log.e("addApp==", "response Receive via IOT messagesList = ${messageList.size}")
                doesMessageSent = false
                showConnecting = false

                if (messageList.size <= 1 || !onScreen) {
                    cancelTimers()
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    doesMsgSentSecondTime = false

                    progressCancel(true)
                }else{
                    activity?.runOnUiThread {
                        // serialNum has just compared equal to this appliance's serial number,
                        // which the !! relies on.
                        val reportedVersion = database.getResponseVersionFromSerialNumber(serialNum!!)
                        Log.e("addApp==", "in refreshList() iotRequestCount = $iotRequestCount  lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  mesageList = ${messageList.size}")
                        val sendReqVersionCount = lastResponseVersion + iotRequestCount
                        Log.e("addApp==", "sendReqVerCount ="+sendReqVersionCount+" reportedVer ="+reportedVersion)

                        // For example, lastResponseVersion 5 plus iotRequestCount 2 gives 7; a
                        // reported version of 7 or more means the module has seen every request,
                        // so the exchange ends without a resend.
                        if(sendReqVersionCount <= reportedVersion){
                            Log.e("addApp==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            doesMsgSentSecondTime = false
                            progressCancel(true)
                            return@runOnUiThread
                        }else{
                            Log.e("addApp==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                }
            }
        }
    }
    override fun connectionStatus(statusIOTconnection: Int) {}

    /**
     * Records that an IoT send was acknowledged, but only when the exchange used IoT.
     */
    override fun subscribeStatus() {
        if(msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * If the module is reachable locally, an awss message goes out first so its reply refreshes
     * the stored response method before any test.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {}
        onScreen = true
        if(checkForLocal.checkForLocalCondition(macId, requireContext(), database) ) {
            sendAwssMessage()
        }
        requireView().findViewById<TextView>(R.id.appliance_brand).text = brand
        requireView().findViewById<TextView>(R.id.appliance_category).text = category
        // The !! throws if the category has no entry in Constants.imageMap.
        requireView().findViewById<ImageView>(R.id.appliance_image).setImageAttr(Constants.imageMap[category]!!)

        // When the sets were loaded in onCreate, the counter is filled in now; the fetch callback
        // fills it in otherwise.
        if (isRemoteDataDownloaded) {
            setCodeSet()
        }

        requireView().findViewById<ImageView>(R.id.left_button).setOnClickListener {
            if (codeSetList.isEmpty()) {
                showDataNotDownloadedAlertDialog()
                return@setOnClickListener
            }
            // Clamped at 0, so pressing left on the first set just redraws it.
            currentCodeSet = if (currentCodeSet == 0) 0 else currentCodeSet - 1
            setCodeSet()
            setRemoteImage()
        }

        requireView().findViewById<ImageView>(R.id.right_button).setOnClickListener {
            if (codeSetList.isEmpty()) {
                showDataNotDownloadedAlertDialog()
                return@setOnClickListener
            }
            // Clamped at the last index. For example, with 12 sets index 11 stays 11.
            currentCodeSet =
                if (currentCodeSet == codeSetList.size - 1) codeSetList.size - 1 else currentCodeSet + 1
            setCodeSet()
            setRemoteImage()
        }

        // Needs loaded code sets and a usable connection. The command data is looked up by
        // category, wrapped into a message model, queued and sent; a missing lookup shows a
        // function-not-available toast.
        requireView().findViewById<ImageView>(R.id.power_test_button).setOnClickListener {
            if(codeSetList.isNotEmpty()) {
                if(checkInternetConnection()) {
                    val codeSetString = codeSetList[currentCodeSet]
                    testRawDataLength = ""
                    testRawData = ""
                    if(category == "AC") {
                        // For AC, three lookups are tried in order: "AC ON", then temperature 22
                        // with fan auto and swing off, then "AC OFF". Each runs only when the
                        // previous length came back empty.
                        testRawDataLength = database.getAcRawDataLengthForTestData(
                            brand, codeSetString,
                            "null", "null", "AC ON"
                        )
                        testRawData = database.getAcRawDataForTestData(
                            brand, codeSetString,
                            "null", "null", "AC ON"
                        )
                        if(testRawDataLength.isEmpty()) {
                            testRawDataLength = database.getAcRawDataLengthForTestData(
                                brand, codeSetString,
                                "temp 22", "FAN AUTO", "SWING OFF"
                            )
                            testRawData = database.getAcRawDataForTestData(
                                brand, codeSetString,
                                "temp 22", "FAN AUTO", "SWING OFF"
                            )
                            if(testRawDataLength.isEmpty()) {
                                testRawDataLength = database.getAcOFFRawDataLengthForTestData(
                                    brand, codeSetString,"AC OFF"
                                )
                                testRawData = database.getAcOFFRawDataForTestData(
                                    brand, codeSetString, "AC OFF"
                                )
                            }
                        }
                        if(testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                            val frequency = database.getFrequencyForTestData(category, brand, codeSetString)
                            val messageModel = generatePowerMessage(testRawDataLength, testRawData, frequency)
                            // Appended rather than replacing, so a press during an exchange is
                            // picked up by the reply handlers as the newest message.
                            messageList.add(messageModel)
                            sendMessage()
                        }else{
                            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                        }
                    }else if(category == "DTH") {
                        // DTH commands are built from a path-style string, not from stored raw
                        // data, so no frequency lookup is needed.
                        val messageModel = generateDthPowerMessage(codeSetString)
                        if(messageModel.tcpRawDataLength.isNotEmpty() && messageModel.tcpRawData.isNotEmpty()) {
                            messageList.add(messageModel)
                            sendMessage()
                        }else{
                            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        testRawDataLength = database.getRawDataLengthForTestData(category, brand, codeSetString, "POWER")
                        testRawData = database.getRawDataForTestData(category, brand, codeSetString, "POWER")
                        if(testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                            val frequency = database.getFrequencyForTestData(category, brand, codeSetString)
                            val messageModel = generatePowerMessage(testRawDataLength, testRawData, frequency)
                            messageList.add(messageModel)
                            sendMessage()
                        }else{
                            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                        }
                    }
                } }else{
                showDataNotDownloadedAlertDialog()
            }
        }
    }

    /**
     * Retry shows the loading dialog and fetches again; cancel leaves the screen by navigating up.
     */
    private fun showDataNotDownloadedAlertDialog() {
        AlertManager.showAlert(requireContext(),
            R.string.error, R.string.unable_to_access_database, R.string.retry,
            { _, _ ->
                mLoadingDialog?.show()
                fetchRemoteTestDataFromDynamoDB()
            }, R.string.cancel, { dialogInterface, _ ->
                dialogInterface.dismiss()
                findNavController().navigateUp()
            })

    }

    /**
     * After a successful fetch, code sets are read from the local test table and the view shows
     * the first one; an empty result shows the retry dialog again. Errors dismiss the loading
     * dialog and show an alert.
     */
    private fun fetchRemoteTestDataFromDynamoDB(): Disposable {
        return FetchRemoteTestData(requireContext()).fetchRemoteTestData(category, brand, "00")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Log.d("RemoteImage", "response -> $response")

                isRemoteDataDownloaded = true

                codeSetList = database.getAllCodeSetsFromRemoteTestTable()

                currentCodeSet = 0
                mLoadingDialog?.dismiss()

                if(codeSetList.isEmpty())
                    showDataNotDownloadedAlertDialog()
                else
                    setCodeSet()

            }, { error ->
                error.printStackTrace()
                Log.d("RemoteImage", "testData Exception -> ${error.localizedMessage}")
                requireActivity().runOnUiThread {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_access_database)
                }
            }).also { remoteTestDataDisposable = it }
    }

    /**
     * In forced-local mode only the module's local reachability counts. Otherwise any network
     * connection passes, and sendMessage picks the actual channel later.
     */
    private fun checkInternetConnection(): Boolean {

        return if(profile.appForceLocal == 1) {
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                return true
            }else{
                AlertManager.showOkAlert(requireContext(),"Error","No communication with module. Please connect to '${database.getWifiName(serialNumber)}' WiFi network. Please check if module is powered on")
                return false
            }
        } else {
            if ( NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(
                    requireContext(),
                    "Please check internet connection or wifi..",
                    Toast.LENGTH_SHORT
                ).show()
                false
            }else{
                true
            }
        }
    }

    /**
     * Starts one download per image name on the io scheduler and merges them, so images are stored
     * in arrival order, not list order. In RxJava, the first failing download ends the merged
     * stream, and images still pending are then not stored.
     */
    @SuppressLint("CheckResult")
    private fun downloadRemoteImages(imageNameList: ArrayList<String>) {

        val remoteImageList = imageNameList.map { imageName ->
            DownloadRemoteImages(requireContext()).downloadData(imageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        Observable.merge(remoteImageList)
            .subscribe({ response ->
                remoteImageHashMap[response.bitmapCodeset] = response.bitmap

                Log.d("RemoteImageResponse", "bitmapCodeset -> ${response.bitmapCodeset}")
                Log.d("RemoteImageResponse", "bitmap -> ${response.bitmap}")

                // Once the code-set list is loaded, every image that arrives refreshes the image
                // of the code set currently shown.
                if(isRemoteDataDownloaded) {
                    setRemoteImage()
                }

            }, { error ->
                error.printStackTrace()
                Log.d("RemoteImage", "remoteImages Exception -> ${error.localizedMessage}")
            }).also { remoteImagesDisposable = it }
    }


    /**
     * currentCodeSet must be a valid index into codeSetList. A code set with no downloaded bitmap
     * shows the no-image drawable.
     */
    private fun setRemoteImage() {
        val bitmapCodeset = codeSetList[currentCodeSet]
        val bitmap = remoteImageHashMap[bitmapCodeset]

        val imageView = requireView().findViewById<ImageView>(R.id.remote_image)
        if(bitmap == null) {
            imageView.setImageResource(R.drawable.no_remote_image)
        }else {
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Shows a 1-based position with two-digit padding; for example, index 2 of 15 sets shows
     * "03/15".
     */
    private fun setCodeSet() {
        val textView = requireView().findViewById<TextView>(R.id.codeset_count)
        textView.text = String.format("%02d/%02d", currentCodeSet + 1, codeSetList.size)
    }


    /**
     * Prefix for the TCP header of IR-style power messages, built from the serial number like the
     * awss message but with a different second argument.
     */
    private fun getEncryptedString() : String{
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber,"rawc")
        return encryptedString.substring(0, encryptedString.length - 1)
    }

    /**
     * Resets the queue and channel flags of an exchange. It leaves doesMessageSent,
     * doesForceLocalMsgSend2ndTime and the timers untouched.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    /**
     * Builds both payloads from one raw code. The TCP header is the encrypted prefix, the channel
     * when wired, a marker and the length padded to three digits, then the frequency; the TCP body
     * is a space and the raw data. The IoT JSON puts the channel, then the same marker, length and
     * frequency in brackets, then the raw data in angle brackets, then 1. For example, length "96"
     * gives "#%O096" and length "120" gives "#%O120".
     */
    private fun generatePowerMessage(
        rawDataLength: String, rawData: String,
        frequency: String
    ): ApplianceTcpIotMsgModel {
        /**
         * get channelNumber for appliance
         */
        val channelNumber =  if(moduleTypeModel.wiredChannels > 0) {
            getChannelNumber(applianceId)
        }else{
            "null"
        }

        val sb = StringBuilder(getEncryptedString())
        // A length that is neither 2 nor 3 digits gets no marker, and only the length and
        // frequency are appended.
        if (rawDataLength.length == 2) {
            if(channelNumber != "null") {
                sb.append(channelNumber)
            }
            sb.append("#%O0")
        }else if(rawDataLength.length == 3){
            if(channelNumber != "null") {
                sb.append(channelNumber)
            }
            sb.append("#%O")
        }
        sb.append(rawDataLength).append(frequency)
        val tcpRawDataLength = sb.toString()
        val tcpRawData = " $rawData"

        val builder=StringBuilder("#%O")
        if (rawDataLength.length == 2) {
            builder.append("0").append(rawDataLength)
        } else if (rawDataLength.length == 3) {
            builder.append(rawDataLength)
        }
        builder.append(frequency)
        val messageModel = ApplianceTcpIotMsgModel()
        messageModel.tcpRawData = tcpRawData
        messageModel.tcpRawDataLength = tcpRawDataLength
        if(moduleTypeModel.wiredChannels > 0) {
            messageModel.iotMessage = "{\"state\":{\"desired\":{\"code\":\"$channelNumber["+ builder + "]<" + rawData + ">1\"}}}"
        }else{
            messageModel.iotMessage = "{\"state\":{\"desired\":{\"code\":\"["+ builder + "]<" + rawData + ">1\"}}}"
        }

        return messageModel
    }

    /**
     * Encrypted prefix for DTH messages, same construction with its own second argument.
     */
    private fun getEncryptionStringForDth(): String {
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber,"filc")
        return encryptedString.substring(0, encryptedString.length - 1)
    }


    /**
     * Builds a DTH power command as header "!^f01" plus "300400" for TataSky or "500300" for other
     * brands, with body "DTH/<short brand>/<code set>/<function>!". The IoT JSON wraps header and
     * body the same way generatePowerMessage does.
     */
    private fun generateDthPowerMessage(codeSetStr: String): ApplianceTcpIotMsgModel {

        var function = "POWER"

        // For Airtel the function rotates over presses: POWER1, POWER2, POWER3, POWER4, then
        // POWER1 again, because index 4 is reset to 0 before incrementing. The first press, or one
        // after another function, starts at POWER1.
        if (applianceData.brand == "Airtel") {
            if (lastSendFunction.contains("POWER")) {
                if (index == 4) {
                    index = 0
                }
                index += 1
            } else {
                index = 1
            }

            function = "POWER$index"
            lastSendFunction = function
            Log.e("addApp==", "function =$function")
        }

        val encryptionString = getEncryptionStringForDth()

        /**
         * get channelNumber for appliance
         */
        val channelNumber =  if(moduleTypeModel.wiredChannels > 0) {
            getChannelNumber(applianceId)
        }else{
            "null"
        }

        val rawDataLength = StringBuilder("!^f")
        val rawData = StringBuilder()
        val finalString = StringBuilder(encryptionString)
        val messageModel = ApplianceTcpIotMsgModel()
        rawDataLength.append("01")

        when(brand){
            "TataSky" -> rawDataLength.append("300400")
            else -> rawDataLength.append("500300")
        }
        rawData.append("DTH/")
            .append("${CutshortUtil.cutShortBrand(brand)}/")
            .append("$codeSetStr/")
            .append("$function!")
        // The channel is prefixed only for wired modules that produced a two-digit channel from
        // getChannelNumber.
        if(moduleTypeModel.wiredChannels > 0 && channelNumber != "null") {
            finalString.append(channelNumber)
        }
        finalString.append(rawDataLength)
        messageModel.tcpRawData = rawData.toString()
        messageModel.tcpRawDataLength = finalString.toString()
        if(moduleTypeModel.wiredChannels > 0 && channelNumber != "null") {
            messageModel.iotMessage = "{\"state\":{\"desired\":{\"code\":\"$channelNumber[" + rawDataLength + "]<" + rawData + ">1\"}}}"
        }else{
            messageModel.iotMessage = "{\"state\":{\"desired\":{\"code\":\"["+ rawDataLength + "]<" + rawData + ">1\"}}}"
        }
        Log.e("addApp==",
            " dth rawDataLength = $rawDataLength rawData = $rawData"
        )
        return messageModel
    }


    /**
     * Sends the shadow JSON with code "ok" and counts it in iotRequestCount like any IoT request.
     */
    private fun sendCodeOkWhenIotToLocal() {
        sendIotRequest("{\"state\":{\"desired\":{\"code\":\"ok\"}}}")
    }

    /**
     * Resend used by ResponseTimer. checkForMethod's result is ignored, so method keeps its last
     * value when no channel is up. The matching-execution-type branches send over the same channel
     * as the plain ones and differ only in their log line.
     */
    private fun checkExecutionTypeAndSendMessage(){
        checkForMethod()
        val executionType = database.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && executionType == "iot") {
            Log.e("addApp==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        }else if(method == "tcp" && executionType == "tcp"){
            Log.e("addApp==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        }else if(method == "iot"){
            Log.e("addApp==", "Resend Message via IOT")
            sendMessageViaIot()
        }else if(method == "tcp"){
            Log.e("addApp==", "Resend Message via TCP")
            sendMessageViaTcp()
        }else{
            messageList.clear()
            iotRequestCount = 0
            msgSentViaTcp = false
            msgSentViaIot = false
            progressCancel(false)
            AlertManager.showOkAlert(requireContext(),"Error", resources.getString(R.string.add_app_error_msg))
        }
    }

    /**
     * Starts the progress dialog and sends the newest queued message. In forced-local mode it
     * sends over TCP once per exchange under ForceLocalTimer. Otherwise it uses IoT with the
     * desired check, or TCP, chosen by checkForMethod and the stored execution type. With no
     * channel, the first such press starts the delay stages and later ones alert. A TCP send
     * already in flight makes a new press only wait in the queue.
     */
    private fun sendMessage() {
        startProgress()
        if (profile.appForceLocal == 1) {
            if (!msgSentViaTcp) {
                Log.e("addApp==", " Send Local message first time")
                val messageModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                checkAndStartForceLocalTimer()
            }
        } else {
            if(checkForMethod()){
                val executionType = database.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                if (method == "iot" && executionType == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                }else if(method == "tcp" && executionType == "tcp") {
                    if (!msgSentViaTcp) {
                        if(AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                            // When IoT is up but the module's stored method is TCP, an awss
                            // message goes first and the calling thread is blocked for 100 ms
                            // before the code is sent.
                            sendAwssMessage()
                            try {
                                Thread.sleep(100)
                                Log.e("addApp==", "100ms delay starts")
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("addApp==", "sendMessageViaTcp 1")
                        sendMessageViaTcp()
                    }
                } else if(method == "iot"){
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if(method == "tcp"){
                    if(!msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("addApp==", "sendMessageViaTcp 2")
                        sendMessageViaTcp()
                    }
                }
            }else if(!isConnecting) {
                if ( !showConnecting) {
                    showConnecting = true
                    checkAndStartTimerForDelay()
                } else {
                    AlertManager.showOkAlert(requireContext(),"Error","No communication with module. Please connect to '${database.getWifiName(serialNumber)}' WiFi network. Please check if module is powered on")
                }
            }
        }
    }

    /**
     * Marks a reply as awaited, sends the newest message's IoT JSON and starts the 10 s response
     * timer.
     */
    private fun sendMessageViaIot(){
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Same as sendMessageViaIot, but over TCP with the 7 s timer.
     */
    private fun sendMessageViaTcp(){
        doesMessageSent = true
        sendTCPRequest(getMessageModelFromList().tcpRawDataLength, getMessageModelFromList().tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Hides the room-editing items on the host activity's toolbar menu while this screen is shown.
     */
    private fun hideRoomMenus(){
        val menu = (activity as HomeActivity?)?.centerTitleToolbar?.menu
        if(menu != null) {
            menu.findItem(R.id.menu_room_change_order)?.isVisible = false  //Change Order
            menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible =
                false
            menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible =
                false  //Show/Hide Quick Access
            menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible =
                false  //change favorite scence
            menu.findItem(R.id.menu_room_done)?.isVisible = false
        }
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.force_local_item)?.isVisible = false
        hideRoomMenus()
    }

    /**
     * The force-local item stays hidden from onStart until onStop shows it again, so it cannot be
     * toggled during a test.
     */
    override fun onStart() {
        super.onStart()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
    }

    override fun onStop() {
        super.onStop()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = true
    }

    /**
     * Shown after a successful reply. Yes navigates to the test screen with the chosen code set.
     * No advances to the next set, unless this is the last one, so the user can test it. Cancel
     * only closes the popup.
     */
    @SuppressLint("InflateParams")
    private fun showDoesRespondDialog() {
        if (requireView().findViewById<ScrollView>(R.id.root) != null) {
            val layout = layoutInflater.inflate(R.layout.does_appliance_respond_dialog, null)
            val popupWindow =
                PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

            popupWindow.isOutsideTouchable = false
            popupWindow.animationStyle = R.style.SlideInBottom
            popupWindow.showAtLocation(requireView().findViewById<ScrollView>(R.id.root), Gravity.BOTTOM, 0, 0)
            popupWindow.dimBehind()

            layout.findViewById<Button>(R.id.yes_button).setOnClickListener {
                popupWindow.dismiss()

                // For appliance ids containing "WL", the same brand and code set on this serial
                // number cannot be added twice.
                if(applianceId.contains("WL")) {
                    if(database.doesSameBrandAndCodesetExist(serialNumber, category, brand, codeSetList[currentCodeSet])) {
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.exactly_same_appliance_is_present)
                        return@setOnClickListener
                    }
                }

                /**
                 * navigate to test appliance fragment
                 */
                findNavController().navigate(R.id.action_selectCodesetFragment_to_testApplianceFragment,
                    bundleOf(
                        "applianceId" to applianceId,
                        "category" to category,
                        "brand" to brand,
                        "codeset" to codeSetList[currentCodeSet],
                        "applianceName" to applianceName))
            }

            layout.findViewById<Button>(R.id.negative_action).setOnClickListener {

                if (currentCodeSet != codeSetList.size - 1) {
                    currentCodeSet++
                    setCodeSet()
                    setRemoteImage()
                }

                popupWindow.dismiss()
            }

            layout.findViewById<Button>(R.id.cancel_button).setOnClickListener {
                popupWindow.dismiss()
            }
        }
    }

    /**
     * Returns the last two characters of a 7-character id, or of a 10-character id after dropping
     * its last 3. For example, "ABCDE07" and "ABCDE07XYZ" both give "07". Any other length returns
     * the string "null" and logs it.
     */
    fun getChannelNumber(appId: String) : String{
        var channelNumber: String
        when(appId.length) {
            7,10 -> {
                var id = appId
                if (id.length == 10) {
                    id = id.substring(0, id.length - 3)
                }
                channelNumber = id.substring( id.length - 2)
            }
            else -> {
                channelNumber = "null"
                Log.e("EXCEPTION==", "in RemoteFunctionsCommonClass wrong appId =$appId")
            }
        }
        return channelNumber
    }

    /**
     * Sends the encrypted awss message over TCP. A "connected" reply stores "iot" and a
     * "disconnected" reply stores "tcp" as the module's last response method, each with the
     * current time in milliseconds as a string. Any other reply or an error changes nothing.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("addApp==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val ipAddress = database.getIpAddress(macId)
        val mTCPHelper = TCPHelper(
            ipAddress,
            HostSettings.get("module.port", "50505").toInt(),
            8000
        )
        mTCPHelper.makeTCPRequest(awssMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    Log.e("addApp==", " awss response =$response")
                    if(response != null) {
                        Log.e("addApp==", "response =" + response + "  awss response receive So update lastResponseMehod")
                        if (response.equals("connected", ignoreCase = true) ||
                            response.equals("disconnected", ignoreCase = true)
                        ) {
                            val responseTimeModel = database.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseTimeModel.mLastResponseMethod =
                                if (response.equals(
                                        "connected",
                                        ignoreCase = true
                                    )
                                ) "iot" else "tcp"
                            responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                            database.upsertModuleResponseTime(responseTimeModel)
                        }
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }


    /**
     * Closes the sending dialog on the UI thread; true also opens the respond popup. Callers pass
     * false on failure paths.
     */
    private fun progressCancel(sendResponse: Boolean) {
        activity?.runOnUiThread {
            msgSendingLoadingDialog.dismiss()
            if(sendResponse)
                showDoesRespondDialog()
        }
    }

    /**
     * Opened at the start of every sendMessage; only progressCancel closes it.
     */
    private fun startProgress() {
        msgSendingLoadingDialog.show() }
}
