/*
 * Drives a DVD remote screen: each button press looks up stored raw code data for the appliance's
 * type, brand and codeset, builds a TCP frame and an IoT state/desired JSON from it, queues both
 * in messageList and sends the newest entry. The transport is chosen per press from the IoT
 * connection status, local reachability and the force-local flag. CountDownTimers for response,
 * force-local, desired-check, delay and repeat-press work on shared flags to retry once, move an
 * attempt from IoT to TCP, or give up with an alert. Replies arrive through the TCP subscriptions
 * and through refreshList and subscribeStatus; they end the attempt and tint the progress bar
 * green or red. Lifecycle callbacks set the toolbar title and menu, register the UI listener, and
 * cancel all five timers on stop and destroy.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.UpdateApplianceLogs
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CalculateResponseDifference
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.CompressRawData
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.BackInputButton
import com.syroza.internetofthings.views.customviews.RemoteInputDialog
import com.syroza.internetofthings.views.customviews.VolumeButton

class DVDRemoteFragment : Fragment(), CallbackForUI {

    /**
     * Repeat timer for a held volume key. It is re-armed every 600 ms while the key stays pressed
     * and is cancelled on ACTION_UP, onStop and onDestroy.
     */
    private var timerToSendMessage: RepeatPressTimer? = null
    /**
     * Records which transport carried the current send. msgSentViaTcp also stops sendMessage from
     * sending a second TCP frame until a reply or a cleanup resets it. msgSentViaIot lets
     * subscribeStatus and ResponseTimer know that the attempt started over IoT.
     */
    private var msgSentViaIot = false
    private var msgSentViaTcp = false
    private var moduleTypeModel: ModuleType = ModuleType()
    private val sendMessageUsingIot = SendMessageUsingIot()
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback
    private var forceLocalTimer: ForceLocalTimer? = null
    /**
     * Captured from getResponseVersionFromSerialNumber when the first IoT request after a reset
     * goes out. refreshList adds iotRequestCount to it and compares the sum with the version
     * stored when the reply arrives.
     */
    private var lastResponseVersion = 0
    /**
     * Counts IoT requests sent since the last reset. A value of zero makes sendIotRequest capture
     * lastResponseVersion again.
     */
    private var iotRequestCount = 0
    /**
     * True when getModuleForceLocal returns 1. In that mode every press goes over TCP under
     * ForceLocalTimer, and checkInternetConnection requires local reachability instead of general
     * connectivity.
     */
    private var moduleForceLocal = false
    /**
     * Set once ForceLocalTimer has resent the newest frame, so the next expiry ends the attempt
     * instead of resending again. A TCP success reply resets it.
     */
    private var doesForceLocalMsgSend2ndTime = false
    /**
     * Set whenever a frame is sent. refreshList ignores CODE-OK unless it is true, and the TCP
     * callbacks forward a queued press only while it is still true.
     */
    private var doesMessageSent = false
    /**
     * True while the DelayTimer stages run. During that time sendMessage starts no new delay
     * check, and presses only queue.
     */
    private var isConnecting = false
    private var responseTimer: ResponseTimer? = null
    /**
     * The first press with no available transport sets this and starts the delay check. A later
     * press while it is still true, with no delay check running, shows an error alert instead. Any
     * success reply resets it.
     */
    private var showConnectingAlert = false
    /**
     * ResponseTimer retries at most once per attempt, and this flag records that the retry has
     * been made.
     */
    private var doesMsgSentSecondTime = false
    private var timerForDelay: DelayTimer? = null
    /**
     * Set by subscribeStatus during an IoT attempt. DesiredCheckTimer moves the attempt to TCP
     * when this is still false after 3 s.
     */
    private var doesDesiredReceive = false
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    private val checkForLocal = CheckForLocal()
    /**
     * Queue of built frames, one per press. Only the last entry is ever sent, through
     * getMessageModelFromList, so rapid presses collapse into the newest one. The queue is cleared
     * when an attempt succeeds or is abandoned.
     */
    private val messageList = arrayListOf<ApplianceTcpIotMsgModel>()
    private lateinit var macId: String
    private lateinit var applianceData: ApplianceData
    private lateinit var db: DatabaseManager
    private var onScreen = false
    /**
     * Working values for the current press: generateRawData fills them and
     * generateRequestAndSendMessage reads them. generateRequestAndSendMessage can also pad
     * rawDataLen in place.
     */
    private var rawData = ""
    private var rawDataLen = ""
    private var frequency = ""
    private var applianceId = ""
    /**
     * Transport chosen by checkForMethod, either iot or tcp. It starts as iot and keeps its last
     * value when checkForMethod finds no transport.
     */
    private var method = "iot"
    /**
     * Caller tag taken from the arguments. onDestroy uses it to pick which title to restore on the
     * host.
     */
    private var callFrom = ""
    private lateinit var progressDvd: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so that onResume can register this fragment with it. Because it is
        // lateinit, nothing may use it before onCreate runs.
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dvd_remote, container, false)
        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, requireContext()))
        progressDvd = view.findViewById<ProgressBar>(R.id.dvd_progress)
        onScreen = true
        // db must be set before the appliance lookups below and before onViewCreated, which reads
        // the remote functions through it.
        db = DatabaseManager(requireContext())
        val bundle = arguments
        bundle?.let {
            // applianceId is required when arguments exist: the !! throws if the key is absent.
            // Without any bundle, applianceId stays empty.
            applianceId = it.getString("applianceId")!!
            callFrom = it.getString("callFrom") ?: ""
        }
        // The serial number from this record is the key for the MAC id, module type, force-local
        // flag, response method, response version and IP lookups used by the send path.
        applianceData = db.getAppliance(applianceId)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        // frequency is appended unchanged to every TCP header and IoT code built in
        // generateRequestAndSendMessage.
        frequency = db.getFrequency(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==", "in onCreate() moduleForceLocal = $moduleForceLocal")

        // When the module is reachable locally, an awss frame is sent as the screen opens.
        // tcpConnectionForAwss stores the module's reply as the last response method.
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
            sendAwssMessage()
        }
        // The empty listener makes the root view clickable, so taps on empty areas are consumed
        // here and do not reach views behind the fragment.
        view.setOnClickListener { }
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { }
        // The function list decides which custom and input buttons exist. Every listener setup
        // below uses requireView, so it can only run once the view has been created.
        val functionsList = db.getRemoteFunctions(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        initCustomButtons(functionsList)
        primaryFunctionsListener()
        setUpInputButtonListener(functionsList)
        playPauseListeners()
        forwardRewindListeners()
        remoteNavigationListeners()
        volumeChannelButtonListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        // Stops the response, force-local, desired-check, delay and repeat timers. Their onFinish
        // handlers call requireContext or requireView, which throw once the fragment is detached.
        cancelTimers()
        timerToSendMessage?.cancel()
        // Restores the host title for the screen named in callFrom. An empty or unknown tag falls
        // back to module_setting.
        when (callFrom) {
            "HomeFragment" -> activity?.apply { this.title = getString(R.string.home_remotes) }
            "CombinedModule" -> activity?.apply { this.title = db.getDeviceNameForSerialNumber(applianceData.serialNumber) }
            "ControlRoomInnerFragment" -> activity?.apply { this.title = resources.getString(R.string.room_control) }
            else -> activity?.apply { this.title = getString(R.string.module_setting) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hands the toolbar back to the room screen with a fixed title and every room menu item
        // shown except done. The cast requires HomeActivity as host and throws otherwise.
        activity?.title ="Room Control"
        (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
            findItem(R.id.menu_room_change_order)?.isVisible = true
            findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
            findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
            findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
            findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers this fragment under the key DvdRemoteFragment so that IoT replies reach
        // refreshList and subscribeStatus while the remote is in front.
        awsConnectionClassWithFeedback.addListenerForUI("DvdRemoteFragment", this)
        // Shows the appliance name and hides every room menu item while the remote is visible.
        activity?.title = applianceData.applianceName
        (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
            findItem(R.id.menu_room_change_order)?.isVisible = false
            findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    override fun onStop() {
        super.onStop()
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    /**
     * Does not cancel timerToSendMessage. onStop and onDestroy cancel that timer separately.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        // Uses one 3 s window per IoT send. Restarting the window cancels the previous one, so
        // only the latest send is watched.
        countDownToCheckDesired = DesiredCheckTimer(3000, 3000).apply {
            start()
        }
    }

    inner class DesiredCheckTimer(totalTime: Long, interval: Long) : CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * If no subscription status arrived within 3 s of an IoT send and the module answers
         * locally, the device gets code ok over IoT and the newest frame is resent over TCP. No
         * new response timer starts here, so the IoT ResponseTimer already running still decides
         * the outcome.
         */
        override fun onFinish() {
            if (!doesDesiredReceive && checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                Log.e("remote==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                sendCodeOkWhenIotToLocal()
                msgSentViaIot = false
                msgSentViaTcp = true
                getMessageModelFromList().apply {
                    sendTCPRequest(tcpRawDataLength, tcpRawData, tcpMsg)
                }
            }
        }
    }

    private fun checkAndStartTimerForDelay() {
        // Set before the first stage so that presses during the wait only queue and do not start a
        // second chain.
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(), "Checking network..", Toast.LENGTH_LONG).show()
        timerForDelay = DelayTimer(3000, 3000, 1).apply {
            start()
        }
    }

    /**
     * Three-stage wait used when no transport is available. Stage 1 fires after 3 s, shows a
     * connecting toast and schedules stage 2 for 3 s. Stage 2 shows a slow-internet toast and
     * schedules stage 3 for 1 s, which gives up. At any expiry, IoT status 2 or local reachability
     * sends the newest frame instead, so failure comes after about 7 s.
     */
    inner class DelayTimer(totalTime: Long, interval: Long, var stage: Int) : CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // An empty queue ends the chain without any toast or send.
            if (messageList.size > 0) {
                // Status 2 is checked before local TCP, the same order checkForMethod uses.
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                } else when (stage) {
                    // The stage handlers run on the UI thread because they show toasts and replace
                    // timerForDelay with the next stage.
                    1 -> requireActivity().runOnUiThread { showConnectingToast(this@DVDRemoteFragment) }
                    2 -> requireActivity().runOnUiThread { showSlowInternetToast(this@DVDRemoteFragment) }
                    3 -> requireActivity().runOnUiThread { showConnectFailedToast(this@DVDRemoteFragment) }
                }
            }
        }
    }

    private fun showConnectingToast(dvdRemoteFragment: DVDRemoteFragment) {
        Toast.makeText(dvdRemoteFragment.requireContext(), dvdRemoteFragment.resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
        // The next stage is stored in timerForDelay so that cancelTimers can still stop it.
        dvdRemoteFragment.timerForDelay = dvdRemoteFragment.DelayTimer(3000, 3000, 2).apply { start() }
    }

    private fun showSlowInternetToast(dvdRemoteFragment: DVDRemoteFragment) {
        Toast.makeText(dvdRemoteFragment.requireContext(), dvdRemoteFragment.resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
        dvdRemoteFragment.timerForDelay = dvdRemoteFragment.DelayTimer(1000, 1000, 3).apply { start() }
    }

    private fun showConnectFailedToast(dvdRemoteFragment: DVDRemoteFragment) {
        // Final stage: drops every queued frame, resets the request count and turns the progress
        // bar red.
        dvdRemoteFragment.isConnecting = false
        dvdRemoteFragment.messageList.clear()
        dvdRemoteFragment.iotRequestCount = 0
        dvdRemoteFragment.progressCancel(false)
        Toast.makeText(dvdRemoteFragment.requireContext(), dvdRemoteFragment.resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
    }

    /**
     * Resets the queue and transport flags after an attempt finishes or is abandoned.
     * doesMessageSent, doesForceLocalMsgSend2ndTime and lastResponseVersion are left as they are.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    private fun checkExecutionTypeAndSendMessage() {
        // Called only as ResponseTimer's single retry. It refreshes method and resends the newest
        // frame over it, and the stored response method only changes which log line is written.
        checkForMethod()
        val executionType = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        when {
            method == "iot" && executionType == "iot" -> {
                Log.e("remote==", "Resend Message via IOT method == executionType")
                sendMessageViaIot()
            }
            method == "tcp" && executionType == "tcp" -> {
                Log.e("remote==", "Resend Message via TCP method == executionType")
                sendMessageViaTcp()
            }
            else -> when (method) {
                "iot" -> {
                    Log.e("remote==", "Resend Message via IOT")
                    sendMessageViaIot()
                }
                "tcp" -> {
                    Log.e("remote==", "Resend Message via TCP")
                    sendMessageViaTcp()
                }
                else -> {
                    val responseTimeModel = CalculateResponseDifference()
                    val isAlertShown = responseTimeModel.doesShowAlert(applianceData.serialNumber, db)
                    if (isAlertShown) {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                    } else {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        hideProgress()
                    }
                }
            }
        }
    }

    /**
     * Both send helpers set doesMessageSent, send the newest queued frame and arm a response
     * timer: 10 s for IoT, 7 s for TCP.
     */
    private fun sendMessageViaIot() {
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    private fun sendMessageViaTcp() {
        doesMessageSent = true
        getMessageModelFromList().apply {
            sendTCPRequest(tcpRawDataLength, tcpRawData, tcpMsg)
        }
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Decides what happens when no success reply cancelled it in time. If frames are queued and no
     * retry has been made yet, an attempt that started over IoT but can now only go local is moved
     * to TCP. Otherwise the frame is resent once over the current method. With no transport, or
     * after the retry, doesShowAlert chooses between an error alert with red progress and a quiet
     * hide.
     */
    inner class ResponseTimer(totalTime: Long, interval: Long) : CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            Log.e("remote==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (messageList.size > 0) {
                if (!doesMsgSentSecondTime) {
                    if (checkForMethod()) {
                        Log.e("remote==", "msgSentViaIot =$msgSentViaIot method =$method")
                        // The IoT-to-local move sends code ok over IoT before the TCP send. The
                        // retry flag is set first, so the move happens only once per attempt.
                        if (msgSentViaIot && method == "tcp") {
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true
                            Log.e("remote==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db) && !msgSentViaTcp) {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 3")
                                sendMessageViaTcp()
                            } else {
                                clearAllVariables()
                                progressCancel(false)
                                // Local is not reachable either, so the attempt ends with an alert
                                // naming the module's WiFi network from getWifiName.
                                AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please turn on mobile data or connect to \"${db.getWifiName(applianceData.serialNumber)}\"")
                            }
                        } else {
                            // Any other case retries once over whatever transport checkForMethod
                            // has just chosen.
                            doesMsgSentSecondTime = true
                            checkExecutionTypeAndSendMessage()
                            Log.e("remote==", "send message second time.")
                        }
                    } else {
                        // No transport at all: doesShowAlert decides between an error alert with
                        // red progress and quietly hiding the bar.
                        val responseTimeModel = CalculateResponseDifference()
                        val isAlertShown = responseTimeModel.doesShowAlert(applianceData.serialNumber, db)
                        if (isAlertShown) {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                        } else {
                            clearAllVariables()
                            progressDvd.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    // The single retry has already been used, so the same alert-or-hide decision
                    // applies.
                    val responseTimeModel = CalculateResponseDifference()
                    val isAlertShown = responseTimeModel.doesShowAlert(applianceData.serialNumber, db)
                    if (isAlertShown) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                    } else {
                        clearAllVariables()
                        progressDvd.visibility = View.INVISIBLE
                    }
                }
            } else {
                // The queue is empty, for example after checkAndSendLastRequest cleared it.
                // Nothing is left to confirm, so state is reset without an alert.
                clearAllVariables()
                progressDvd.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sent before an attempt moves from IoT to TCP, as a fixed desired code of ok. It goes through
     * sendIotRequest, so it also increments iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        val msg = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(msg)
    }

    /**
     * Sends only the newest queued frame after an earlier one was confirmed, then empties the
     * queue. Example: presses A, B and C queue while A is in flight; when A's reply arrives, C is
     * sent and the list is cleared. Any unknown method only clears doesMessageSent.
     */
    private fun checkAndSendLastRequest(method: String) {
        val msgModel = getMessageModelFromList()
        when (method) {
            "iot" -> {
                doesMessageSent = true
                sendIotRequest(msgModel.iotMessage)
                checkAndStartResponseTimer(method)
            }
            "tcp" -> {
                doesMessageSent = true
                sendTCPRequest(msgModel.tcpRawDataLength, msgModel.tcpRawData, msgModel.tcpMsg)
                // Force-local TCP sends are watched by ForceLocalTimer instead of the response
                // timer.
                if (moduleForceLocal) {
                    checkAndStartForceLocalTimer()
                } else {
                    checkAndStartResponseTimer(method)
                }
            }
            else -> doesMessageSent = false
        }
        // Runs after the send, so the frame just sent is no longer queued. A later timer expiry
        // then finds an empty queue and resets quietly.
        messageList.clear()
        iotRequestCount = 0
    }

    private fun sendIotRequest(msg: String) {
        // Only the first request after a reset captures the module's response version. refreshList
        // uses that value as the base for counting the replies still owed.
        if (iotRequestCount == 0) {
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==", "dvd remote iot msg== $msg")
        sendMessageUsingIot.sendIotMessage(requireContext(), applianceData.serialNumber, msg)
    }

    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        // IoT waits 10 s; every other method waits 7 s.
        val waitTime: Long = if (method == "iot") 10000 else 7000
        responseTimer = ResponseTimer(waitTime, waitTime).apply {
            start()
        }
    }

    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000).apply {
            start()
        }
    }

    /**
     * Supervises force-local attempts in 7 s rounds. On the first expiry with frames queued, it
     * resends the newest frame over TCP, trims the queue to that frame and re-arms. A second
     * expiry or an empty queue ends the attempt, with doesShowAlert choosing an alert or a quiet
     * hide. If the module is not reachable locally at the first expiry, the attempt ends at once.
     */
    inner class ForceLocalTimer(totalTime: Long, interval: Long) : CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            if (messageList.size == 0 || doesForceLocalMsgSend2ndTime) {
                val responseTimeModel = CalculateResponseDifference()
                val isAlertShown = responseTimeModel.doesShowAlert(applianceData.serialNumber, db)
                if (isAlertShown) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                } else {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    hideProgress()
                }
            } else {
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("remote==", " Send Local message second time")
                    getMessageModelFromList().apply {
                        sendTCPRequest(tcpRawDataLength, tcpRawData, tcpMsg)
                    }
                    // Keeps only the last element: with three frames queued, indices 0 and 1 are
                    // removed. The queue is non-empty in this branch, so size - 1 is at least 0.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                } else {
                    val responseTimeModel = CalculateResponseDifference()
                    val isAlertShown = responseTimeModel.doesShowAlert(applianceData.serialNumber, db)
                    if (isAlertShown) {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                    } else {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        hideProgress()
                    }
                }
            }
        }
    }

    /**
     * Hides the bar without the green or red flash that progressCancel shows.
     */
    private fun hideProgress() {
        activity?.runOnUiThread {
            progressDvd.visibility = View.INVISIBLE
        }
    }

    private fun sendAwssMessage() {
        val encrypt = AESEncryption()
        // Encrypts the literal awss keyed on the serial number and drops the last character of the
        // result before sending it over TCP.
        val awssMsg = encrypt.encrypt(applianceData.serialNumber, "awss")
        val finalAwssMsg = awssMsg.substring(0, awssMsg.length - 1)
        tcpConnectionForAwss(finalAwssMsg)
    }

    @SuppressLint("CheckResult")
    private fun sendTCPRequest(rawDataLength: String, rawData: String, tcpNewMsg: String) {
        Log.e("remote==", "in sendTCPRequest")

        // A serial number containing mrm sends the single tcpMsg string. Every other module sends
        // the header and raw data pair held in tcpRawDataLength and tcpRawData.
        if (applianceData.serialNumber.contains("mrm")) {
            if (tcpNewMsg.isNotEmpty()) {
                sendTcpMessageForZDP(tcpNewMsg)
            }
        } else {
            if (rawDataLength.isNotEmpty() && this.rawData.isNotEmpty()) {
                sendTCPMessageForOtherModules(rawDataLength, rawData)
            }
        }
    }

    private fun sendTcpMessageForZDP(sendData: String) {
        // Connects to the IP stored for the serial number on the module.port host setting (default
        // 50505), passing 8000 as TCPHelper's third argument.
        val ipAddress = db.getIpAddressFromSerialNumber(applianceData.serialNumber)
        val tcpObject = TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        // On a reply, logs a power change for the newest queued button. If more than one press is
        // waiting, it forwards the newest; otherwise it ends the attempt by cancelling timers,
        // resetting flags and the queue, and showing green progress. Errors are only printed, and
        // the running response or force-local timer then handles retry or alert.
        tcpObject
                .makeTcpRequestToGetResponse(sendData, applianceData.serialNumber, db, applianceData.applianceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    activity?.runOnUiThread {
                        if (messageList.size > 0) {
                            uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                        }
                        showConnectingAlert = false
                        // onScreen becomes false in onDestroy, so no follow-up send is made once
                        // the fragment is going away.
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        } else {
                            cancelTimers()
                            doesMsgSentSecondTime = false
                            doesForceLocalMsgSend2ndTime = false
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent = false
                            msgSentViaTcp = false
                            progressCancel(true)
                        }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    private fun sendTCPMessageForOtherModules(rawDataLen: String, rData: String) {
        // Other modules are addressed by the IP stored for the MAC id, while mrm modules use the
        // lookup by serial number.
        val ipAddress = db.getIpAddress(macId)
        val tcpObject = TcpHelperForAppliance(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpObject.makeTCPRequestForAppliances(rawDataLen, rData, applianceId, applianceData.serialNumber, db)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    activity?.runOnUiThread {
                        if (messageList.size > 0) {
                            uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                        }
                        showConnectingAlert = false
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        } else {
                            cancelTimers()
                            doesMsgSentSecondTime = false
                            doesForceLocalMsgSend2ndTime = false
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent = false
                            msgSentViaTcp = false
                            progressCancel(true)
                        }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * Prefers IoT when statusIOTconnection is 2, then local TCP when reachable. If neither holds
     * it returns false, and method keeps its previous value because the return leaves before the
     * assignment.
     */
    private fun checkForMethod(): Boolean {
        method = when {
            AWSConnectionClassWithFeedback.statusIOTconnection == 2 -> "iot"
            checkForLocal.checkForLocalCondition(macId, requireContext(), db) -> "tcp"
            else -> return false
        }
        return true
    }

    /**
     * Counts only while the current attempt went over IoT. DesiredCheckTimer reads the flag when
     * its 3 s window ends.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * Success path for IoT replies: it acts only on CODE-OK for this serial while a send is
     * outstanding. With more than one press queued, it compares lastResponseVersion +
     * iotRequestCount with the stored version: 40 + 3 = 43 against 41 triggers a resend of the
     * newest frame, while 43 against 43 ends the attempt. A single queued press ends the attempt
     * directly with green progress.
     */
    override fun refreshList(serialNumber: String, response: String) {
        if (doesMessageSent) {
            if (serialNumber == applianceData.serialNumber && response == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")
                doesMessageSent = false
                showConnectingAlert = false
                if (messageList.size > 0 && onScreen) {
                    uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                }
                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread {
                        val reportedVersion = db.getResponseVersionFromSerialNumber(serialNumber)
                        Log.e("remote==", "in refreshList() iotRequestCount = $iotRequestCount  " +
                                "lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  mesageList = ${messageList.size}")
                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        Log.e("remote==", "sendReqVerCount =$sendReqVerCount reportedVer =$reportedVersion")
                        if (sendReqVerCount > reportedVersion) {
                            Log.e("remote==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        } else {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            doesMsgSentSecondTime = false
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            progressCancel(true)
                        }
                    }
                } else {
                    cancelTimers()
                    doesMsgSentSecondTime = false
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    progressCancel(true)
                }
            }
        }
    }

    override fun connectionStatus(status: Int) {}

    /**
     * Reads the channel from fixed positions in the appliance id. A 10-character id uses
     * characters 5 and 6, so ABCDE03XYZ gives 3; a 7-character id uses everything from index 5, so
     * ABCDE12 gives 12. The int round trip drops leading zeros, non-digits throw
     * NumberFormatException, and any other length returns the string null, which callers test for.
     */
    fun getChannelNumber(appId: String): String {
        return when (appId.length) {
            10 -> {
                val modifiedID = appId.substring(5, 7)
                Integer.parseInt(modifiedID).toString()
            }
            7 -> {
                appId.substring(5, appId.length).toInt().toString()
            }
            else -> "null"
        }
    }

    //relative to the tcp msg
    private fun getRawDataLength(btnAction: String): String {
        // Lookups are keyed by appliance type, brand, codeset and button action. An empty result
        // makes generateRequestAndSendMessage reject the press.
        return db.getRawDataLength(applianceData.applianceType, applianceData.brand, applianceData.codeset, btnAction)
    }

    private fun getRawData(btnAction: String): String {
        return db.getRawData(applianceData.applianceType, applianceData.brand, applianceData.codeset, btnAction)
    }

    private fun getEncryptedString(): String {
        // Uses the same scheme as sendAwssMessage with the literal rawc: the text is encrypted
        // with the serial number and the last character is dropped. The result prefixes every
        // non-mrm TCP header.
        val encrypt = AESEncryption()
        val encryptStr = encrypt.encrypt(applianceData.serialNumber, "rawc")
        return encryptStr.substring(0, encryptStr.length - 1)
    }

    /**
     * Entry point for every button. An action containing BACK with no stored length falls back to
     * RETURN, then to EXIT, each tried only while the length is still empty. iotBtnName is the tag
     * uploadApplianceLogs checks; the default NA logs nothing.
     */
    fun generateRawData(btnAction: String, iotBtnName: String = "NA") {
        rawDataLen = getRawDataLength(btnAction)
        rawData = getRawData(btnAction)
        if (btnAction.contains("BACK") && rawDataLen.isEmpty()) {
            rawDataLen = getRawDataLength("RETURN")
            rawData = getRawData("RETURN")
            if (rawDataLen.isEmpty()) {
                rawDataLen = getRawDataLength("EXIT")
                rawData = getRawData("EXIT")
            }
        }
        generateRequestAndSendMessage(iotBtnName)
    }

    private fun generateRequestAndSendMessage(iotBtnName: String) {
        Log.e("remote==", "rawDataLen = $rawDataLen rawData = $rawData")
        // An empty length means no code exists, so the press is dropped with a toast and nothing
        // is queued.
        if (rawDataLen.isEmpty()) {
            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
        } else {
            val msgSet = ApplianceTcpIotMsgModel()
            // The channel prefix applies only to modules with wired channels. Otherwise the string
            // null suppresses it below.
            val channelNumber: String = if (moduleTypeModel.wiredChannels > 0) {
                getChannelNumber(applianceId)
            } else "null"

            // mrm frame layout: the encrypted cmps prefix with its last character dropped, an
            // optional channel, #%X, a three-digit length, the frequency, the fixed texts 01 and
            // 1, a space, then the compressed raw data. For length 96 the header reads
            // prefix#%X096 followed by the frequency.
            if (applianceData.serialNumber.contains("mrm")) {
                val compressor = CompressRawData()
                var finalRawData = compressor.compress(rawData)

                val encrypt = AESEncryption()
                val modifiedMsg = encrypt.encrypt(applianceData.serialNumber, "cmps")
                val helloStr = modifiedMsg.substring(0, modifiedMsg.length - 1)

                val finalNewTcpMessage = StringBuilder().apply {
                    append(helloStr)
                    if (channelNumber != "null")  //append channel number if wiredChannels > 0
                        append(channelNumber)
                    append("#%X")
                    if (rawDataLen.length == 2)
                        // Pads the field itself, not a copy. The IoT part below then takes its
                        // 3-character branch and still yields #%O096, the same result the
                        // 2-character branch gives. Lengths of any other size pass through
                        // unpadded.
                        rawDataLen = "0$rawDataLen"
                    append(rawDataLen)
                    append(frequency)
                    append("01")
                    append("1")
                    append(" ")
                    append(finalRawData)
                }
                Log.e("remote==", "finalNewTcpMsg = $finalNewTcpMessage")
                msgSet.tcpMsg = finalNewTcpMessage.toString()
            } else {
                // Header for other modules: the rawc prefix, an optional channel, then #%O0 for a
                // 2-character length or #%O for a 3-character one, followed by the length and the
                // frequency. Length 96 with no channel gives prefix#%O096 plus the frequency. A
                // length of any other size gets no marker.
                val tcpMsg = StringBuilder().apply {
                    append(getEncryptedString())
                    if (rawDataLen.length == 2) {
                        if (channelNumber != "null") //append channel number if wiredChannels > 0
                            append(channelNumber)
                        append("#%O0")
                    } else if (rawDataLen.length == 3) {
                        if (channelNumber != "null") //append channel number if wiredChannels > 0
                            append(channelNumber)
                        append("#%O")
                    }
                    append(rawDataLen)
                    append(frequency)
                }.toString()

                // The raw data is stored with a leading space, and the whole header, not only the
                // length, goes into tcpRawDataLength. sendTCPMessageForOtherModules receives the
                // two as its arguments.
                msgSet.tcpRawData = " $rawData"
                msgSet.tcpRawDataLength = tcpMsg
            }
            // Applies the same length rule as the TCP header but without the prefix: 96 becomes
            // #%O096 followed by the frequency.
            val partialIotReq = StringBuilder().apply {
                append("#%O")
                if (rawDataLen.length == 2) {
                    append("0")
                    append(rawDataLen)
                } else if (rawDataLen.length == 3) {
                    append(rawDataLen)
                }
                append(frequency)
            }.toString()

            // The desired code is an optional channel, the bracketed header, the raw data in angle
            // brackets and a trailing 1. For frequency F and raw data D with no channel, it reads
            // [#%O096F]<D>1.
            msgSet.iotMessage = if (moduleTypeModel.wiredChannels > 0) {
                "{\"state\":{\"desired\":{\"code\":\"$channelNumber[$partialIotReq]<$rawData>1\"}}}"
            } else {
                "{\"state\":{\"desired\":{\"code\":\"[$partialIotReq]<$rawData>1\"}}}"
            }
            msgSet.buttonAction = iotBtnName
            // Every press is queued before sending, so sendMessage and the timers always work on
            // the newest entry.
            messageList.add(msgSet)
            sendMessage()
        }
    }

    /**
     * Chooses the transport for each press. Force-local sends over TCP once per attempt and arms
     * ForceLocalTimer; later presses only queue. Otherwise checkForMethod picks IoT, sent on every
     * press, or TCP, sent only when no TCP send is in flight. With no transport, the first press
     * starts the DelayTimer chain; a press after the chain ends shows an alert, and presses during
     * the chain only queue.
     */
    private fun sendMessage() {
        startProgress()
        if (moduleForceLocal) {
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                getMessageModelFromList().apply {
                    msgSentViaTcp = true
                    doesMessageSent = true
                    sendTCPRequest(tcpRawDataLength, tcpRawData, tcpMsg)
                    checkAndStartForceLocalTimer()
                }
            }
        } else
            when {
                checkForMethod() -> {
                    val responseMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                    when {
                        method == "iot" && responseMethod == "iot" -> {
                            // IoT sends go out on every press without waiting, each counted in
                            // iotRequestCount. The desired-check window starts right after the
                            // send.
                            msgSentViaIot = true
                            msgSentViaTcp = false
                            doesDesiredReceive = false
                            sendMessageViaIot()
                            checkAndStartTimerToCheckDesired()
                        }
                        method == "tcp" && responseMethod == "tcp" -> {
                            if (!msgSentViaTcp) {
                                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) { // IoT is connected as well, so send the awss message first
                                    sendAwssMessage()
                                    try {
                                        Thread.sleep(100)
                                        Log.e("remote==", "100ms delay starts")
                                    } catch (e: InterruptedException) {
                                        e.printStackTrace()
                                    }
                                }
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 1")
                                sendMessageViaTcp()
                            }
                        }
                        (method == "iot") -> {
                            msgSentViaIot = true
                            msgSentViaTcp = false
                            doesDesiredReceive = false
                            sendMessageViaIot()
                            checkAndStartTimerToCheckDesired()
                        }
                        (method == "tcp") -> {
                            if (!msgSentViaTcp) {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 2")
                                sendMessageViaTcp()
                            }
                        }
                    }
                }
                !isConnecting -> if (!showConnectingAlert) {
                    showConnectingAlert = true
                    checkAndStartTimerForDelay()
                } else {
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on")
                }
            }
    }

    /**
     * functions is the filtered CUSTOM list in the order it was found. Button n sends entry n-1
     * whole, label included. Buttons without an entry are disabled in initCustomButtons, so their
     * listeners do not fire.
     */
    private fun setUpCustomButtonListeners(functions: List<String>) {
        requireView().findViewById<ImageView>(R.id.custom_button1)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(functions[0])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button2)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(functions[1])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button3)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(functions[2])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button4)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(functions[3])
            }
        }
    }

    /**
     * Returns the newest queued frame. With an empty queue it returns a newly constructed
     * ApplianceTcpIotMsgModel instead of throwing.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        return if (messageList.size > 0)
            messageList[messageList.size - 1]
        else ApplianceTcpIotMsgModel()
    }

    /**
     * Only the POWER_OFF and POWER_ON tags produce a log entry, with the appliance and room names
     * looked up from applianceId. Every other tag, including NA, does nothing.
     */
    fun uploadApplianceLogs(buttonAction: String) {
        Log.d("APP_LOGS==", "Logs updated from DVD Remote")
        val isPowerOff = buttonAction == "POWER_OFF"
        val isPowerOn = buttonAction == "POWER_ON"
        if (isPowerOff) {
            UpdateApplianceLogs(requireContext()).generateAndSendLogs("turned off",
                    db.getApplianceName(applianceId),
                    db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId)))
        } else if (isPowerOn) {
            UpdateApplianceLogs(requireContext()).generateAndSendLogs("turned on",
                    db.getApplianceName(applianceId),
                    db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId)))
        }
    }

    /**
     * All Remote Functions with Logic starts from here......
     */
    private fun initCustomButtons(functions: ArrayList<String>) {
        // Only names matching CUSTOM1 to CUSTOM4 followed by $ count. The slot comes from the
        // order in the list, not from the digit, so a lone CUSTOM3$Eject labels the first button.
        val customButtonFunctions: ArrayList<String> = arrayListOf()
        functions.forEach {
            val customButtonPattern = Regex("CUSTOM[1234]\\$.*")
            if (customButtonPattern.matches(it))
                customButtonFunctions.add(it)
        }
        val customButtonTxtViews = arrayOf(
                requireView().findViewById<TextView>(R.id.custom_btn1_txt)!!,
                requireView().findViewById<TextView>(R.id.custom_btn2_txt)!!,
                requireView().findViewById<TextView>(R.id.custom_btn3_txt)!!,
                requireView().findViewById<TextView>(R.id.custom_btn4_txt)!!
        )
        val customButtonImageViews = arrayOf(
                requireView().findViewById<ImageView>(R.id.custom_button1)!!,
                requireView().findViewById<ImageView>(R.id.custom_button2)!!,
                requireView().findViewById<ImageView>(R.id.custom_button3)!!,
                requireView().findViewById<ImageView>(R.id.custom_button4)!!
        )
        // The text after the first $ becomes the label. Entries beyond the fourth, or with nothing
        // after the $, leave their slot empty.
        customButtonFunctions.forEachIndexed { index, customButtonFunction ->
            val customSplitter = customButtonFunction.split("$")
            if (customSplitter.size > 1 && 4 > index)
                customButtonTxtViews[index].text = customSplitter[1]
        }
        // Builds a four-character mask such as 1100 when only the first two are labelled. All four
        // buttons and labels are hidden together only when the mask is 0000. Otherwise all are
        // shown, and unlabelled ones are disabled and switched to their disabled images.
        var customButtonsVisibilityStatusString = ""
        customButtonTxtViews.forEachIndexed { index, view ->
            customButtonImageViews[index].isEnabled = view.text.isNotEmpty()
            view.isEnabled = view.text.isNotEmpty()
            customButtonsVisibilityStatusString += if (view.text.isEmpty()) "0" else "1"
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button1)!!.isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button1)!!.setImageResource(ThemeUtils.getResourceId(R.attr.customButton1Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button2)!!.isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button2)!!.setImageResource(ThemeUtils.getResourceId(R.attr.customButton2Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button3)!!.isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button3)!!.setImageResource(ThemeUtils.getResourceId(R.attr.customButton3Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button4)!!.isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button4)!!.setImageResource(ThemeUtils.getResourceId(R.attr.customButton4Disabled, requireContext()))
        }
        customButtonImageViews.forEachIndexed { index, view ->
            view.visibility = if (customButtonsVisibilityStatusString == "0000") View.GONE else View.VISIBLE
            customButtonTxtViews[index].visibility = if (customButtonsVisibilityStatusString == "0000") View.GONE else View.VISIBLE
        }
        setUpCustomButtonListeners(customButtonFunctions)
    }

    /**
     * FORWARD AND REWIND BUTTON METHODS
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun forwardRewindListeners() {
        // Action names passed to generateRawData must match the stored function names exactly. The
        // forward button sends NEXT, and the two backward buttons send SKIP REWIND and REWIND.
        requireView().findViewById<ImageView>(R.id.fast_backward_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP REWIND")
            }
        }
        requireView().findViewById<ImageView>(R.id.fast_forward_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP FORWARD")
            }
        }
        requireView().findViewById<ImageView>(R.id.backward_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("REWIND")
            }
        }
        requireView().findViewById<ImageView>(R.id.forward_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("NEXT")
            }
        }
    }

    /**
     * PLAY AND PAUSE BUTTON METHODS
     */
    private fun playPauseListeners() {
        // Each listener vibrates and sends only after checkInternetConnection passes. A failed
        // check has already shown its own alert or toast.
        requireView().findViewById<ImageView>(R.id.pause_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("PAUSE")
            }
        }
        requireView().findViewById<ImageView>(R.id.play_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("PLAY")
            }
        }
        requireView().findViewById<ImageView>(R.id.stop_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("STOP")
            }
        }
    }

    /**
     * NAVIGATION BUTTON METHODS
     */
    private fun remoteNavigationListeners() {
        // The OK key sends SELECT.
        requireView().findViewById<ImageView>(R.id.ok_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SELECT")
            }
        }
        requireView().findViewById<ImageView>(R.id.right_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("RIGHT")
            }
        }
        requireView().findViewById<ImageView>(R.id.left_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("LEFT")
            }
        }
        requireView().findViewById<ImageView>(R.id.up_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("UP")
            }
        }
        requireView().findViewById<ImageView>(R.id.down_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("DOWN")
            }
        }
    }

    /**
     * Primary Buttons
     */
    private fun primaryFunctionsListener() {
        // The back half of BackInputButton sends EXIT directly, so generateRawData's BACK fallback
        // does not apply to this key.
        requireView().findViewById<BackInputButton>(R.id.back_input_button)!!.backButton.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("EXIT")
            }
        }
        val remoteType = db.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        // Remote type 1 hides the off key and gives the on key a round power selector. Type 2
        // shows both keys. Any other value leaves the layout unchanged.
        if (remoteType == "1") {
            requireView().findViewById<ImageView>(R.id.off_button)!!.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.on_button)!!.setImageAttr(R.attr.roundPowerButtonSelector)
        } else if (remoteType == "2") {
            requireView().findViewById<ImageView>(R.id.off_button)!!.visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.off_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                // The second argument tags the press for uploadApplianceLogs. The on key sends the
                // POWER code but logs POWER_ON.
                generateRawData("POWER OFF", "POWER_OFF")
            }
        }
        requireView().findViewById<ImageView>(R.id.on_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("POWER", "POWER_ON")
            }
        }
        requireView().findViewById<ImageView>(R.id.mute_button)!!.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("MUTE")
            }
        }
    }

    private fun setUpInputButtonListener(functions: ArrayList<String>) {
        // Collects labels from functions containing INPUT$. With labels, a dialog lets the user
        // pick one and INPUT$label is sent; with none, the plain INPUT code is sent. This key
        // vibrates before the connectivity check, and the check runs only after the dialog choice.
        requireView().findViewById<BackInputButton>(R.id.back_input_button)!!.inputButton.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val inputTypes: ArrayList<String> = arrayListOf()
            functions.forEach {
                if (it.contains("INPUT$")) {
                    inputTypes.add(it)
                }
            }
            val inputList: ArrayList<String> = inputTypes.map {
                it.split("$")[1]
            } as ArrayList<String>

            if (inputList.isNotEmpty()) {
                RemoteInputDialog(requireContext(), inputList, { selectedInput ->
                    if (checkInternetConnection())
                        generateRawData("INPUT\$$selectedInput")
                }).show()
            } else {
                if (checkInternetConnection())
                    generateRawData("INPUT")
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun volumeChannelButtonListeners() {
        // ACTION_DOWN sends once and arms a 600 ms repeat, and ACTION_UP cancels it. Returning
        // false leaves the event unconsumed for the view's own handling.
        requireView().findViewById<VolumeButton>(R.id.volume_button)!!.volumeUp.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()) {
                        VibrationUtil.createVibration(requireContext())
                        generateRawData("VOLUME+")
                        checkAndStartTimerToSendMessage("VOLUME+")
                    }
                }
                MotionEvent.ACTION_UP -> {
                    timerToSendMessage?.cancel()
                }
            }
            false
        }
        requireView().findViewById<VolumeButton>(R.id.volume_button)!!.volumeDown.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()) {
                        VibrationUtil.createVibration(requireContext())
                        generateRawData("VOLUME-")
                        checkAndStartTimerToSendMessage("VOLUME-")
                    }
                }
                MotionEvent.ACTION_UP -> {
                    timerToSendMessage?.cancel()
                }
            }
            false
        }
    }

    /**
     * After 600 ms, it resends only if the key's drawable state still contains state_pressed, then
     * re-arms. A held key therefore repeats about every 600 ms until released. Any function other
     * than the two volume keys yields an empty state and never repeats.
     */
    inner class RepeatPressTimer(totalTime: Long, interval: Long, val function: String) : CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            val state: IntArray = when (function) {
                "VOLUME+" -> {
                    requireView().findViewById<VolumeButton>(R.id.volume_button)!!.volumeUp.drawable.state
                }
                "VOLUME-" -> {
                    requireView().findViewById<VolumeButton>(R.id.volume_button)!!.volumeDown.drawable.state
                }
                else -> IntArray(0)
            }
            var stateFound = false
            if (state.isNotEmpty()) {
                for (x in state) {
                    if (x == android.R.attr.state_pressed) {
                        stateFound = true
                        break
                    }
                }
            }
            if (checkInternetConnection() && stateFound) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(function)
                checkAndStartTimerToSendMessage(function)
            }
        }
    }

    private fun startProgress() {
        progressDvd.visibility = View.VISIBLE
    }

    /**
     * Flashes green for success or red for failure. After 300 ms it hides the bar and restores the
     * theme tint, but skips this if the fragment has left the screen in the meantime. Handler()
     * binds to the UI thread's looper because it is created inside runOnUiThread.
     */
    private fun progressCancel(msgSuccessful: Boolean) {
        activity?.runOnUiThread {
            if (msgSuccessful) {
                progressDvd.indeterminateTintList = ColorStateList.valueOf(Color.GREEN)
            } else {
                progressDvd.indeterminateTintList = ColorStateList.valueOf(Color.RED)
            }
            Handler().postDelayed({
                if (onScreen) {
                    progressDvd.visibility = View.INVISIBLE
                    progressDvd.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))
                }
            }, 300)
        }
    }

    private fun checkAndStartTimerToSendMessage(function: String) {
        timerToSendMessage?.cancel()
        timerToSendMessage = RepeatPressTimer(600, 600, function).apply {
            start()
        }
    }

    /**
     * In force-local mode, it passes only when the module is reachable locally and otherwise shows
     * an alert naming its WiFi. Otherwise any network connection passes, and having none gives a
     * vibration and a toast.
     */
    fun checkInternetConnection(): Boolean {
        var isConnected = true
        if (moduleForceLocal) {
            if (!checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on")
                isConnected = false
            }
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                isConnected = false
            }
        }
        return isConnected
    }

    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val ip = db.getIpAddress(macId)
        val tcpAwssObject = TCPHelper(ip, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpAwssObject
                .makeTCPRequest(awssMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    Log.e("remote==", " awss response =$response")
                    if (response != null) {
                        Log.e("remote==", "response =$response  awss response receive So update lastResponseMehod")
                        when {
                            response.equals("connected", ignoreCase = true) -> {
                                db.getResponseDataFromSerialNumber(applianceData.serialNumber).apply {
                                    mLastResponseMethod = "iot"
                                    mLastResponseMili = System.currentTimeMillis().toString()
                                    db.upsertModuleResponseTime(this)
                                }
                            }
                            response.equals("disconnected", ignoreCase = true) -> {
                                db.getResponseDataFromSerialNumber(applianceData.serialNumber).apply {
                                    mLastResponseMethod = "tcp"
                                    mLastResponseMili = System.currentTimeMillis().toString()
                                    db.upsertModuleResponseTime(this)
                                }
                            }
                        }
                    }
                }, { it.printStackTrace() })

    }

}
