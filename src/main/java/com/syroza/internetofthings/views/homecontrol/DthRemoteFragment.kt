/*
 * Drives a set-top-box remote screen. Each button press builds a command for the appliance's
 * module and adds it to messageList. The newest entry is sent either as a JSON desired-state
 * message over IoT or as two frames over a local TCP socket. Listeners call
 * checkInternetConnection, then a generate method, then sendMessage, which picks the route from
 * moduleForceLocal, checkForMethod and the last response method stored in DatabaseManager. IoT
 * replies arrive through refreshList from the AWS feedback listener, and TCP replies are read
 * inside makeTCPRequestForApp. ResponseTimer, ForceLocalTimer, DesiredCheckTimer and DelayTimer
 * decide retries, route switches and error alerts when no reply comes; onCreateView must load the
 * appliance, database and encrypted prefix before onViewCreated installs the listeners.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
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
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CalculateResponseDifference
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.CutshortUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.views.customviews.UpDownButton
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.Socket
import java.nio.charset.Charset

/**
 * Registered as a CallbackForUI with AWSSubscriptionAndFeedback under the key "DthRemoteFragment"
 * in onResume and removed in onStop, so refreshList and subscribeStatus reach it only while the
 * fragment is started. The state fields below are reset in several places (clearAllVariables,
 * cancelTimers, the reply handlers and each timer), so any new batch flag has to be reset in each
 * of those places as well.
 */
class DthRemoteFragment : Fragment(), CallbackForUI {

    /**
     * Set in onCreateView from the "applianceId" argument; every builder reads its brand, codeset
     * and serialNumber, so no listener may run before onCreateView has loaded it.
     */
    private lateinit var applianceData: ApplianceData
    /**
     * Created in onCreateView; it supplies the routing data (IP address, Wi-Fi name, last response
     * method and version) as well as the raw TV codes.
     */
    private lateinit var db: DatabaseManager
    /**
     * MAC id of the module that owns this appliance; checkForLocalCondition and getIpAddress are
     * both keyed by it, so the local route and the TCP target refer to the same module.
     */
    private lateinit var macId: String
    /**
     * Indeterminate spinner shown by startProgress at each send and hidden by hideProgress or
     * progressCancel, the latter tinting it green or red first.
     */
    private lateinit var progressDth: ProgressBar
    /**
     * Power code of the single TV appliance, loaded by the TV button and handed to
     * generateAndSendTvRequest; an empty length means no POWER code exists and nothing is sent.
     */
    private var rawData = ""
    private var rawDataLen = ""
    private var frequency = ""
    /**
     * Two-character channel taken from applianceId by getChannelNumber when the module reports
     * wired channels; when non-empty it goes after encryptedStr in the TCP first frame and before
     * the bracket in the IoT code.
     */
    private var channelNumber = ""
    /**
     * AES encryption of the serial number with the "filc" key, minus its last character, computed
     * once in onCreateView; every DTH TCP first frame starts with it.
     */
    private var encryptedStr = ""
    /**
     * Last function name sent with the rotating index suffix; generateRequestAndSendMessage
     * compares the next name with it to decide whether to continue or restart the index.
     */
    private var lastSendFunction = ""
    private var applianceId = ""
    /**
     * Route chosen by checkForMethod, "iot" or "tcp"; when no route is available it keeps its
     * previous value. The touch listeners read it right after sending to decide whether to
     * auto-repeat.
     */
    private var method = "iot"

    /**
     * Socket of the most recent TCP command, replaced on each request; closeConnection closes it
     * and sets it to null.
     */
    private var clientSocket: Socket? = null
    /**
     * True from onCreateView until onDestroy; follow-up sends and the delayed spinner reset run
     * only while it is true.
     */
    private var onScreen = false
    /**
     * True while an arrow or volume button is held; makeTCPRequestForApp then leaves the socket
     * open after the second reply, and BreakConnectionTimer closes it 300 ms after release.
     */
    private var closeSocketConnection = false
    private var maxNumberLen = 0
    /**
     * Parity of this counter picks the power action: it starts at 1, so the first press makes it 2
     * (even) and sends power-on, and the second makes it 3 (odd) and sends power-off.
     */
    private var powerToggleCount: Int = 1
    /**
     * Number of IoT sends since the batch started; refreshList adds it to lastResponseVersion to
     * tell whether the reported version already covers every send. Reset to 0 whenever the queue
     * is cleared.
     */
    private var iotRequestCount = 0
    /**
     * Reported response version read from the database when the first IoT message of a batch is
     * sent, that is while iotRequestCount is still 0.
     */
    private var lastResponseVersion = 0
    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    private var timerForDelay: DelayTimer? = null
    /**
     * False means the next route failure starts the DelayTimer instead of alerting. It is set true
     * at that point and cleared on any reply, so the alert appears only on a failure that follows
     * an unanswered delay chain.
     */
    private var showConnectingAlert = false
    /**
     * True while the DelayTimer chain runs; sendMessage ignores route failures during that time,
     * so repeated presses only add to the queue.
     */
    private var isConnecting = false
    private var timerToBreakSocketConnection: BreakConnectionTimer? = null
    private var timerToSendMessage: SendMessageTimer? = null
    /**
     * True from a send until its reply is handled; refreshList ignores CODE-OK while it is false,
     * and the reply handlers resend the newest press only when it is true.
     */
    private var doesMessageSent = false
    /**
     * Marks that ResponseTimer already retried the current batch; a second timeout with it set
     * ends in an alert or a silent reset.
     */
    private var doesMsgSentSecondTime: Boolean = false
    /**
     * Same role for ForceLocalTimer: set on the first expiry's resend, so the next expiry ends the
     * batch.
     */
    private var doesForceLocalMsgSend2ndTime: Boolean = false
    /**
     * Route of the send in flight; ResponseTimer uses msgSentViaIot to detect a switch from IoT to
     * local, and msgSentViaTcp blocks further TCP sends until the batch ends.
     */
    private var msgSentViaIot = false
    private var msgSentViaTcp = false
    /**
     * Set by subscribeStatus after an IoT send; DesiredCheckTimer falls back to TCP when it is
     * still false after 3 s.
     */
    private var doesDesiredReceive: Boolean = false
    /**
     * Rotating suffix, 1 to 4, for the brand matched at the start of
     * generateRequestAndSendMessage.
     */
    private var index: Int = 0
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    /**
     * Toolbar title saved in onResume and restored in onPause.
     */
    private var previousTitle = ""
    /**
     * Module info from the database; onCreateView uses its wiredChannels count to decide whether a
     * channel number is needed.
     */
    private var moduleTypeModel = ModuleType()
    private val sendMessageUsingIot = SendMessageUsingIot()
    private val checkForLocal = CheckForLocal()
    /**
     * Pressed commands in press order. Only the last entry is ever sent (getMessageModelFromList);
     * older entries only make the size exceed 1, which tells the reply handlers that presses
     * arrived while a reply was awaited and the newest must still go out.
     */
    private val messageList: ArrayList<ApplianceTcpIotMsgModel> = ArrayList()
    /**
     * Created in onCreate because it needs a Context; used only to add and remove this fragment as
     * a UI listener.
     */
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    /**
     * Read from the database in onCreateView, where value 1 means true. When set, every press goes
     * over local TCP only, guarded by ForceLocalTimer, and held buttons do not auto-repeat.
     */
    private var moduleForceLocal : Boolean = false

    /**
     * Cancelling all the used timers
     */
    private fun cancelTimers() {
        // Stops the response, force-local, desired-check and delay timers and clears isConnecting
        // so the next route failure can start a new delay chain. The repeat and break-connection
        // timers are untouched; onStop and onDestroy cancel the repeat timer separately.
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
        isConnecting = false
    }

    /**
     * Sending last message in the list after desired receives the response
     */
    private fun checkAndSendLastRequest(lastResponseMethod: String?) {
        // Called from a reply handler when more than one press is queued: sends only the newest
        // entry over the route that just answered and restarts that route's timer. Any other
        // argument, null included, sends nothing and marks that no reply is awaited.
        val eachTimeMessage = getMessageModelFromList()
        when (lastResponseMethod) {
            "iot" -> {
                doesMessageSent = true
                sendIotRequest(eachTimeMessage.iotMessage)
                checkAndStartResponseTimer("iot")
            }
            "tcp" -> {
                doesMessageSent = true
                sendTCPRequest(eachTimeMessage.tcpRawDataLength, eachTimeMessage.tcpRawData)
                // In force-local mode the force-local timer guards this resend instead of the
                // response timer, so its one-resend rule applies.
                if (moduleForceLocal) {
                    checkAndStartForceLocalTimer()
                } else {
                    checkAndStartResponseTimer("tcp")
                }
            }
            else -> {
                doesMessageSent = false
            }
        }
        // The queue is emptied right after this send, so when its own reply arrives the list holds
        // fewer than two entries and the handler ends the batch instead of sending yet again;
        // iotRequestCount restarts at 0 for the same reason.
        messageList.clear()
        iotRequestCount = 0
    }


    private fun checkAndStartForceLocalTimer() {
        // Interval equals the duration, so only onFinish matters: 7 s after a forced local send it
        // resends once or gives up.
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer!!.start()
    }

    /**
     * Timer to receive response from appliance.
     */
    private fun checkAndStartResponseTimer(sendMsgVia: String?) {
        // The previous timer is cancelled first so only one response timer runs; "iot" gets 10 s,
        // anything else, TCP or null, gets 7 s.
        responseTimer?.cancel()
        val finishTimeUntil = if (sendMsgVia == "iot") {
            10000
        } else {
            7000
        }
        responseTimer = ResponseTimer(finishTimeUntil.toLong(), finishTimeUntil.toLong())
        responseTimer!!.start()
    }

    /**
     * This timer call when method not available and wait some time for get available.
     * timer trigger three times and show toast according to three toast available.
     */
    private fun checkAndStartTimerForDelay() {
        // Starts stage 1 of a three-step wait of 3 s, 3 s and 1 s, about 7 s in all, re-checking
        // IoT and local at each step before the queue is dropped.
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(
            requireContext(), "Checking network..", Toast.LENGTH_LONG
        ).show()
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay!!.start()
    }

    /**
     * timers to close socket connections
     */
    private fun checkAndStartTimerToBreakConnection() {
        // 300 ms after a held button is released, closeConnection closes the socket and also
        // clears the queue and the response and force-local timers.
        timerToBreakSocketConnection?.cancel()
        timerToBreakSocketConnection = BreakConnectionTimer(300, 300)
        timerToBreakSocketConnection!!.start()
    }

    private fun checkAndStartTimerToCheckDesired() {
        // Gives an IoT send 3 s for subscribeStatus to report the desired state before
        // DesiredCheckTimer tries TCP.
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = DesiredCheckTimer(3000, 3000)
        countDownToCheckDesired!!.start()
    }

    /**
     * Repeats the message of a scroll button (up, down, left, right, volume)
     * while it stays pressed.
     */
    private fun checkAndStartTimerToSendMessage(function: String, time: Long) {
        // The first delay is 1000 ms for arrows and 600 ms for volume; later repeats are scheduled
        // by SendMessageTimer itself at 600 ms, and cancelling first keeps a single repeat timer.
        timerToSendMessage?.cancel()
        timerToSendMessage = SendMessageTimer(time, time, function)
        timerToSendMessage!!.start()
    }

    /**
     * Resend message based on the execution type and response method
     */
    private fun checkExecutionTypeAndSendMessage() {
        // Retry used by ResponseTimer: re-evaluates the route and resends the newest entry.
        // Matching and non-matching branches send the same way; the difference only shows when no
        // route exists, where CalculateResponseDifference chooses between a red spinner with an
        // alert and a silent reset.
        checkForMethod()
        val lastModuleResponse = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && lastModuleResponse == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType");
            sendMessageViaIot()
        } else if (method == "tcp" && lastModuleResponse == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType");
            sendMessageViaTcp()
        } else {
            if (method == "iot") {
                Log.e("remote==", "Resend Message via IOT");
                sendMessageViaIot()
            } else if (method == "tcp") {
                Log.e("remote==", "Resend Message via TCP");
                sendMessageViaTcp()
            } else {
                if (CalculateResponseDifference().doesShowAlert(applianceData.serialNumber,db)){
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    progressCancel(false)
                    AlertManager.showOkAlert(
                        requireContext(), "Error", "No communication with module"
                    )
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

    private fun checkForMethod(): Boolean {
        // IoT wins whenever its connection status is 2; otherwise the local condition for macId
        // selects TCP. Returns false without changing method when neither holds.
        method = when {
            AWSConnectionClassWithFeedback.statusIOTconnection == 2 -> {
                "iot"
            }
            checkForLocal.checkForLocalCondition(macId, requireContext(), db) -> {
                "tcp"
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * This method calls each time the buttons are touched.
     */
    private fun checkInternetConnection(): Boolean {
        // Checking For LOCAL/IOT/NO TYPES OF CONNECTIONS
        if (moduleForceLocal) {
            // In force-local mode only the local condition counts; when it fails the alert names
            // the module's Wi-Fi from the database and the press is not queued at all.
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                return true
            } else {
                AlertManager.showOkAlert(
                    requireContext(),
                    "Error",
                    "No communication with module. Please connect to '" + db.getWifiName(applianceData.serialNumber) + "' WiFi network. Please check if module is powered on"
                )
                return false
            }
        } else {
            // Without force-local, any network type other than TYPE_NOT_CONNECTED passes; whether
            // the module itself is reachable is decided later by sendMessage.
            val networkStatus =
                NetworkConnectionDetector.getConnectivityStatus(requireContext())
            if (networkStatus != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                return true
            } else {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(
                    context,
                    "Please check internet connection or wifi..",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return false
            }
        }
    }

    /**
     * Method to reset all the variables
     */
    private fun clearAllVariables() {
        // Leaves doesMessageSent, doesForceLocalMsgSend2ndTime, showConnectingAlert and the timers
        // as they are; callers that need those reset do it themselves.
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    private fun forwardRewindListeners() {
        // Each of these buttons sends one command per click, with no auto-repeat.
        val fastBackwardButton = R.id.fast_backward_button
        requireView().findViewById<ImageView>(fastBackwardButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("SKIP REWIND")
            }
        }
        val fastForwardButton = R.id.fast_forward_button
        requireView().findViewById<ImageView>(fastForwardButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("SKIP FORWARD")
            }
        }
        val reverseButton = R.id.backward_button
        requireView().findViewById<ImageView>(reverseButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("REWIND")
            }
        }
        val forwardButton = R.id.forward_button
        requireView().findViewById<ImageView>(forwardButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("NEXT")
            }
        }
    }

    private fun generateAndSendTvRequest(
        rawDataLen: String,
        rawData: String,
        channelNumber: String
    ) {
        // Generating the value of "f"
        val aesEncryption = AESEncryption()
        // Builds a TV power command. TCP first frame: AES of the serial with "rawc" minus its last
        // character, the channel if any, "#%O" plus the length padded to three digits, then "38";
        // length "95" gives "#%O095" then "38", length "123" gives "#%O123" then "38". A length of
        // any other size adds no length marker.
        val f = aesEncryption.encrypt(applianceData.serialNumber, "rawc")
        val f1 = f.substring(0, f.length - 1)
        val f2 = java.lang.StringBuilder(f1)
        if (channelNumber.isNotEmpty())
            f2.append(channelNumber)

        if (rawDataLen.length == 2)
            f2.append("#%O0").append(rawDataLen)
        else if (rawDataLen.length == 3)
            f2.append("#%O").append(rawDataLen)
        val separationCharacter = "38"
        f2.append(separationCharacter)
        // f->done
        val r = StringBuilder(" ")
        // The second TCP frame is the raw code with a leading space, the same form the DTH
        // builders use.
        r.append(rawData)
        // r=done
        val c = StringBuilder("#%O")
        if (rawDataLen.length == 2)
            c.append("0").append(rawDataLen)
        else if (rawDataLen.length == 3)
            c.append(rawDataLen)
        val separationCharacter2 = "38"
        c.append(separationCharacter2)
        // c->done
        val iotMessage =
            "{\"state\":{\"desired\":{\"code\":\"[" + c + "]<" + rawData + ">1\"}}}"
        // Creating message model and add to list
        messageList.add(ApplianceTcpIotMsgModel().also {
            it.tcpRawData = "$r"
            it.tcpRawDataLength = "$f2"
            it.iotMessage = iotMessage
            Log.e(
                "remote==",
                " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + it.tcpRawDataLength + " \n tcpRawData = " + it.tcpRawData
            )
            Log.e(
                "remote==",
                " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + it.tcpRawDataLength + " \n tcpRawData = " + it.tcpRawData
            )
        })
        // Queued like a DTH command, so it shares the route choice, timers and reply handling.
        sendMessage()
    }

    /**
     * creates the DTH OFF request and add to list.
     */
    private fun generateDthOffRequestAndSendMessage() {
        // Two-code power-off: r holds "DTH/<code>/<codeset>/TV!" followed by
        // "DTH/<code>/<codeset>/POWER!", f and fVal use repeat count "02" instead of "01", and the
        // entry is tagged POWER_OFF so a reply writes a "turned off" log. Everything else matches
        // generateRequestAndSendMessage.
        val f = StringBuilder("!^f")
        val r = StringBuilder()
        // Short brand code from CutshortUtil, placed in each r segment.
        val accCode = CutshortUtil.cutShortBrand(applianceData.brand)
        val noOfRepeations = "02"
        // Six fixed digits chosen by brand, one set for each of the two named brands and a default
        // for the rest, follow the repeat count in both f and fVal.
        f.append(noOfRepeations)
        // Checking for TataSky and Airtel brands
        if (applianceData.brand.equals("TataSky", ignoreCase = true)) {
            f.append("300400")
        } else if (applianceData.brand.equals("Airtel", true)) {
            f.append("500300")
        } else {
            f.append("900900")
        }
        r.append("DTH/").append("$accCode/")
        r.append("${applianceData.codeset}/")
        val rChannel = "TV"
        r.append("$rChannel!")
        r.append("DTH/").append("$accCode/")
        r.append("${applianceData.codeset}/")
        val rButton = "POWER"
        r.append("$rButton!")

        val iotMessage: String
        // With a channel the IoT code starts with it, before the bracket; TCP instead inserts it
        // after encryptedStr.
        if (channelNumber.isNotEmpty()) {
            iotMessage =
                "{\"state\":{\"desired\":{\"code\":\"" + channelNumber + "[" + f + "]<" + r + ">1\"}}}"
        } else {
            iotMessage = "{\"state\":{\"desired\":{\"code\":\"[" + f + "]<" + r + ">1\"}}}"
        }
        val fVal = StringBuilder(encryptedStr)
        if (channelNumber.isNotEmpty()) fVal.append(channelNumber)
        fVal.append("!^f")
        fVal.append(noOfRepeations)
        // Checking for TataSky and Airtel brands
        if (applianceData.brand.equals("TataSky", ignoreCase = true)) {
            fVal.append("300400")
        } else if (applianceData.brand.equals("Airtel", ignoreCase = true)) {
            fVal.append("500300")
        } else {
            fVal.append("900900")
        }
        // f appears only inside the IoT code; TCP sends fVal, the encrypted prefix plus the same
        // fields, as its first frame, and a space plus r as its second.
        val tcpRawData = " $r"
        val tcpRawDataLength = fVal.toString()
        if (channelNumber.isNotEmpty()) {
            // Adding Message to list
            messageList.add(ApplianceTcpIotMsgModel().also {
                it.tcpRawData = tcpRawData
                it.tcpRawDataLength = tcpRawDataLength
                it.iotMessage = iotMessage
                it.buttonAction = "POWER_OFF"
                Log.e(
                    "remote==",
                    " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + it.tcpRawDataLength + " \n tcpRawData = " + it.tcpRawData
                )
            })
        } else {
            messageList.add(ApplianceTcpIotMsgModel().also {
                it.tcpRawData = tcpRawData
                it.tcpRawDataLength = tcpRawDataLength
                it.iotMessage = iotMessage
                it.buttonAction = "POWER_OFF"
                Log.e(
                    "remote==",
                    " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + it.tcpRawDataLength + " \n tcpRawData = " + it.tcpRawData
                )
            })
        }
        sendMessage()
    }

    private fun generateRequestAndSendMessage(function: String, buttonAction: String = "NA") {
        var function = function
        // For one brand the name gets a rotating suffix: after "UP2" another UP becomes "UP3";
        // after "UP4" the index wraps to 0 and then to 1, giving "UP1"; a name not contained in
        // the last sent one restarts at "UP1".
        if (applianceData.brand == "Airtel") {
            if (lastSendFunction.contains(function)) {
                if (index == 4) {
                    index = 0
                }
                index += 1
            } else {
                index = 1
            }
            function += index
            lastSendFunction = function
            Log.e("remote==", "function =$function");
        }
        // f is "!^f", the repeat count "01" and six brand digits; r is "DTH/", the short brand
        // code, the codeset and the function, ending in "!". buttonAction is stored so a reply can
        // log power changes.
        val f = StringBuilder("!^f")
        val r = StringBuilder()
        // Short brand code from CutshortUtil, the second path segment of r.
        val accCode = CutshortUtil.cutShortBrand(applianceData.brand).toString()
        val noOfRepeations = "01"
        f.append(noOfRepeations)
        // Checking for TataSky and Airtel brands
        if (applianceData.brand.equals("TataSky", ignoreCase = true)) {
            f.append("300400")
        } else if (applianceData.brand.equals("Airtel", true)) {
            f.append("500300")
        } else {
            f.append("900900")
        }
        r.append("DTH/").append("$accCode/")
        r.append("${applianceData.codeset}/")
        r.append("$function!")
        val iotMessage: String
        // With a channel it leads the IoT code before the bracket; without one the code starts at
        // "[".
        if (channelNumber.isNotEmpty()) {
            iotMessage =
                "{\"state\":{\"desired\":{\"code\":\"" + channelNumber + "[" + f + "]<" + r + ">1\"}}}"
        } else {
            iotMessage = "{\"state\":{\"desired\":{\"code\":\"[" + f + "]<" + r + ">1\"}}}"
        }
        // TCP first frame: encryptedStr, the channel when set, then the same f fields.
        val fVal = StringBuilder(encryptedStr)
        if (channelNumber.isNotEmpty()) {
            fVal.append(channelNumber)
        }
        fVal.append("!^f")
        fVal.append(noOfRepeations)
        // Checking for TataSky and Airtel brands
        if (applianceData.brand.equals("TataSky", ignoreCase = true)) {
            fVal.append("300400")
        } else if (applianceData.brand.equals("Airtel", ignoreCase = true)) {
            fVal.append("500300")
        } else {
            fVal.append("900900")
        }
        val tcpRawData = " $r"
        val tcpRawDataLength = fVal.toString()
        // Adding Message to list
        messageList.add(ApplianceTcpIotMsgModel().also {
            it.tcpRawData = tcpRawData
            it.tcpRawDataLength = tcpRawDataLength
            it.iotMessage = iotMessage
            it.buttonAction = buttonAction
            Log.e(
                "remote==",
                " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + it.tcpRawDataLength + " \n tcpRawData = " + it.tcpRawData
            )
        })
        // sendMessage decides whether this new entry goes out now or only waits in the queue.
        sendMessage()
    }

    private fun getChannelNumber(appId: String): String {
        // Returns the last two characters of a 7-character id, or of the first seven of a
        // 10-character id: "ABCDE12" and "ABCDE12XYZ" both give "12". Any other length logs and
        // returns the four-letter text "null", which callers then treat as a non-empty channel.
        val resultLen = 2
        var applianceId = appId
        if (applianceId.length != 7 && applianceId.length != 10) {
            Log.e("EXCEPTION==", "in RemoteFunctionsCommonClass wrong appId =$applianceId");
            return "null"
        }
        if (applianceId.length == 10) {
            applianceId = applianceId.substring(0, applianceId.length - 3)
        }
        applianceId = applianceId.substring(applianceId.length - resultLen)
        return applianceId.toString()
    }

    /**
     * Based on return getting last message from list.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        // An empty list returns a fresh model with the model's default fields instead of throwing;
        // sendTCPRequest sends nothing when those fields are null or empty.
        var eachTimeMessage = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) {
            eachTimeMessage = messageList[messageList.size - 1]
        }
        return eachTimeMessage
    }

    private fun hideProgress() {
        // Posted through runOnUiThread and skipped when no activity is attached; unlike
        // progressCancel it neither tints the spinner nor restores the tint.
        activity?.runOnUiThread {
            progressDth.visibility = View.INVISIBLE
        }
    }

    private fun makeTCPRequestForApp(tcpRawDataLen: String, tcpRawData: String): Observable<String> {
        // Cold Observable doing one two-step exchange with the module. It connects to the stored
        // IP on the configured port (50505 unless HostSettings says otherwise) and sends the first
        // frame, then reads a reply that must begin with '%'. It then sends the second frame as
        // UTF-8 bytes and reads a second '%' reply. Only that second reply writes a "tcp" response
        // time to the database. Failures close the socket and reach onError while the emitter is
        // not disposed.
        return Observable.create<String> { e: ObservableEmitter<String> ->
            var requestSocket: Socket? = null
            try {
                var msg: String
                val ipAddress = db.getIpAddress(macId)
                // The field is overwritten by this new socket; requestSocket keeps a local handle
                // so the error path closes this request's socket even if another request replaces
                // the field.
                clientSocket = Socket(ipAddress, HostSettings.get("module.port", "50505").toInt())
                requestSocket = clientSocket
                try {
                    // 8 s read timeout, so a silent module makes read throw and the error path run
                    // instead of blocking the IO thread.
                    clientSocket?.soTimeout = 8000
                } catch (e: Exception) {
                }
                Log.e("sceneReq==", "creating socket connection")
                while (clientSocket?.isConnected == false) {
                    // wait until the socket is connected
                }
                Log.e("sceneReq==", "socket connection created")
                val outToServer = DataOutputStream(clientSocket?.getOutputStream())
                Log.e("sceneReq==", "Message 1==$tcpRawDataLen");
                outToServer.writeBytes(tcpRawDataLen)
                var response = StringBuilder()
                var input: BufferedReader = BufferedReader(
                    InputStreamReader(
                        clientSocket!!.getInputStream()
                    )
                )
                // The reply must start with '%', and the rest of its line is the reply text. Any
                // other first character closes the socket and fails the request.
                val startByte = '%'.code
                if (startByte == input.read()) {
                    msg = input.readLine()
                    response.append(msg)
                } else {
                    clientSocket!!.close()
                    Log.e("remote==", "Close exception connection closed");
                    throw Exception("Message not in correct form")
                }
                msg = response.toString()
                println(msg)
                Log.e("remote==", "response==$response");
                val charset = Charset.forName("UTF-8")
                // The second frame is written byte by byte from its UTF-8 encoding; writeByte
                // keeps the low eight bits of each value.
                val charArray = tcpRawData.toByteArray(charset)
                for (byte in charArray) {
                    outToServer.writeByte(byte.toInt())
                }
                response = StringBuilder()
                input = BufferedReader(InputStreamReader(clientSocket!!.getInputStream()))
                if (startByte == input.read()) {
                    msg = input.readLine()
                    response.append(msg)
                    msg = response.toString()
                    println(msg)
                    Log.e("remote==", "response2==$response");
                    Log.e("remote==", "closeSocketConnection val= $closeSocketConnection");
                    // A held button keeps the socket open for its repeats; BreakConnectionTimer
                    // closes it after release.
                    if (!closeSocketConnection) {
                        clientSocket?.close()
                        Log.e("remote==", "connection closed");
                    }
                    //----------- set Last response Data in database ---------------
                    val lastResponseData = ResponseTimeModel()
                    // Recorded so later presses see "tcp" as the last response method and time for
                    // this serial number.
                    lastResponseData.mSerialNumber = applianceData.serialNumber
                    lastResponseData.mLastResponseMili = "${System.currentTimeMillis()}"
                    lastResponseData.mLastResponseMethod = "tcp"
                    db.upsertModuleResponseTime(lastResponseData)
                } else {
                    // A second reply without the leading '%' closes the socket with no database
                    // update and no error.
                    requestSocket?.close()
                }
            } catch (exception: Exception) {
                // After printing, this request's socket is closed and the error is passed on only
                // if the subscriber is still there.
                exception.printStackTrace()
                try {
                    requestSocket?.close()
                } catch (ignored: Exception) {
                }
                if (!e.isDisposed) {
                    e.onError(exception.fillInStackTrace())
                }
            }
            e.onComplete()
        }
    }

    private fun playPauseListeners() {
        // Play, pause and stop are single clicks, each gated by checkInternetConnection.
        val pauseButton = R.id.pause_button
        requireView().findViewById<ImageView>(pauseButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("PAUSE")
            }
        }
        val playButton = R.id.play_button
        requireView().findViewById<ImageView>(playButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("PLAY")
            }
        }
        val stopButton = R.id.stop_button
        requireView().findViewById<ImageView>(stopButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("STOP")
            }
        }
    }

    private fun primaryFunctionsListener() {
        // Back, mute, info, guide, favourite, help and power are gated by checkInternetConnection.
        // The TV remote and TV buttons skip that check and need exactly one TV appliance on the
        // same serial number; zero or several TVs only show an info alert.
        val backButton = R.id.back_button
        requireView().findViewById<ImageView>(backButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("BACK")
            }
        }
        val tvRemoteButton = R.id.tv_remote_button
        requireView().findViewById<ImageView>(tvRemoteButton).setOnClickListener {
            // Creating vibrations on click
            VibrationUtil.createVibration(requireContext())
            val nextFragment = TvRemoteFragment()
            val bundle = Bundle()
            val listOfTVs = db.getAppliancesOfType(applianceData.serialNumber, "TV")
            if (listOfTVs.isEmpty()) {
                AlertManager.showOkAlert(
                    requireContext(),
                    R.string.info,
                    R.string.add_tv_remote_to_use_this_feature
                )
            } else {
                if (listOfTVs.size <= 1) {
                    // With exactly one TV, its applianceId is the fragment argument; the fragment
                    // is added on top of this one and the transaction goes on the back stack, so
                    // Back returns to this screen.
                    bundle.putString("applianceId", listOfTVs[0].applianceId)
                    nextFragment.arguments = bundle
                    fragmentManager?.beginTransaction()
                        ?.add(R.id.frame_layout_main, nextFragment)
                        ?.addToBackStack("")
                        ?.commit()
                } else {
                    AlertManager.showOkAlert(
                        requireContext(),
                        R.string.info,
                        R.string.there_must_be_only_one_tv_to_use_this_feature
                    )
                }
            }
        }
        val tvButton = R.id.tv_button
        requireView().findViewById<ImageView>(tvButton).setOnClickListener { view: View? ->
            VibrationUtil.createVibration(requireContext())
            val listOfTVs =
                db.getAppliancesOfType(applianceData.serialNumber, "TV")
            if (listOfTVs.isEmpty()) {
                AlertManager.showOkAlert(
                    requireContext(),
                    R.string.info,
                    R.string.add_tv_remote_to_use_this_feature
                )
            } else {
                if (listOfTVs.size <= 1) {
                    val remoteData: ApplianceData = listOfTVs[0]
                    // POWER code of the TV looked up by its type, brand and codeset, then sent
                    // through this module with generateAndSendTvRequest instead of a DTH builder.
                    rawDataLen = db.getRawDataLength(
                        remoteData.applianceType,
                        remoteData.brand,
                        remoteData.codeset,
                        "POWER"
                    )
                    rawData = db.getRawData(
                        remoteData.applianceType, remoteData.brand,
                        remoteData.codeset, "POWER"
                    )
                    if (rawDataLen.isEmpty()) {
                        Toast.makeText(
                            activity,
                            getString(R.string.function_not_available),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                    // Channel from the TV's own applianceId, only when that TV's module has wired
                    // channels; it is a local and leaves the channelNumber field unchanged.
                    var channelNumber = ""
                    if (db.getModuleType(remoteData.serialNumber).wiredChannels > 0)
                        channelNumber = getChannelNumber(remoteData.applianceId)
                    generateAndSendTvRequest(rawDataLen, rawData, channelNumber)
                } else {
                    AlertManager.showOkAlert(
                        requireContext(),
                        R.string.info,
                        R.string.there_must_be_only_one_tv_to_use_this_feature
                    )
                }
            }
        }
        val powerButton = R.id.power_button
        requireView().findViewById<ImageView>(powerButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Counted before sending, so the toggle moves even when sendMessage later finds no
                // route; the next press then sends the other action.
                ++powerToggleCount
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())

                if (powerToggleCount % 2 == 0) {
                    // TataSky uses the "TV" function here instead of "POWER"
                    var fnName = "POWER"
                    if (applianceData.brand.equals("TataSky", true)) {
                        fnName = "TV"
                    }
                    // Tagged POWER_ON so a reply writes a "turned on" log.
                    generateRequestAndSendMessage(fnName,"POWER_ON")
                } else {
                    // TataSky power off sends the TV and POWER codes together
                    if (applianceData.brand.equals("TataSky", true)) {
                        generateDthOffRequestAndSendMessage()
                    } else {
                        // Tagged POWER_OFF so a reply writes a "turned off" log.
                        generateRequestAndSendMessage("POWER","POWER_OFF")
                    }
                }
            }
        }
        val muteButton = R.id.mute_button
        requireView().findViewById<ImageView>(muteButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("MUTE")
            }
        }
        val infoButton = R.id.info_button
        requireView().findViewById<ImageView>(infoButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("INFO")
            }
        }
        val guideButton = R.id.guide_button
        requireView().findViewById<ImageView>(guideButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("GUIDE")
            }
        }
        val favButton = R.id.fav_button
        requireView().findViewById<ImageView>(favButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("FAV")
            }
        }
        val helpButton = R.id.help_button
        requireView().findViewById<ImageView>(helpButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("HELP")
            }
        }
    }

    private fun progressCancel(isSuccess: Boolean) {
        // Colors the spinner green on success or red on failure. 300 ms later it hides the spinner
        // and restores the theme tint, but only if the fragment is still on screen.
        activity?.runOnUiThread {
            progressDth.setIndeterminateTintList(
                ColorStateList.valueOf(
                    if (isSuccess) {
                        Color.GREEN
                    } else {
                        Color.RED
                    }
                )
            )
            // Handler with no arguments binds to the current thread's Looper; this runs inside
            // runOnUiThread, so the delayed block also runs on the main thread.
            Handler().postDelayed({
                if (onScreen) {
                    progressDth.setVisibility(View.INVISIBLE)
                    progressDth.setIndeterminateTintList(
                        ColorStateList.valueOf(
                            ThemeUtils.getData(
                                R.attr.tintColor,
                                requireContext()
                            )
                        )
                    )
                }
            }, 300)
        }
    }

    private fun remoteNavigationListeners() {
        // OK is a single click; the four arrows use touch listeners so a held press repeats.
        // Returning false leaves each touch event to the view's own handling.
        val okButton = R.id.ok_button
        requireView().findViewById<ImageView>(okButton).setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("ENTER")
            }

        }
        val rightButton = R.id.right_button
        requireView().findViewById<ImageView>(rightButton).setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // ACTION_DOWN sends once and keeps the TCP socket open. Auto-repeat starts
                    // only when force-local is off and this send chose IoT; method was just set by
                    // checkForMethod inside sendMessage.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("RIGHT")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "RIGHT",
                                time = 1000
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // ACTION_UP lets the next TCP reply close its socket, schedules the socket
                    // close 300 ms later and stops any pending repeat.
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }


        val leftButton = R.id.left_button
        requireView().findViewById<ImageView>(leftButton).setOnTouchListener { _, event ->
            when (event.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // Same sequence as the right arrow, sending LEFT and repeating with the same
                    // 1000 ms first delay.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("LEFT")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "LEFT",
                                time = 1000
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // When up button is touched break the wait for the receiving socket created using action_down
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }

        val upButton = R.id.up_button
        requireView().findViewById<ImageView>(upButton).setOnTouchListener { _, event ->
            when (event.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // Same sequence for UP; only an IoT send without force-local starts the
                    // repeat.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("UP")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "UP",
                                time = 1000
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // When up button is touched break the wait for the receiving socket created using action_down
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }

        val downButton = R.id.down_button
        requireView().findViewById<ImageView>(downButton).setOnTouchListener { _, event ->
            when (event.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // Same sequence for DOWN.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("DOWN")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "DOWN",
                                time = 1000
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // When up button is touched break the wait for the receiving socket created using action_down
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }
    }

    private fun sendAwssMessage() {
        // Generating the value of "f"
        val aesEncryption = AESEncryption()
        val f = aesEncryption.encrypt(applianceData.serialNumber, "awss")
        // Removing the last character of the encrypted string
        val f1 = f.substring(0, f.length - 1)
        tcpConnectionForAwss(f1)

    }


    private fun sendCodeOkWhenIotToLocal() {
        // Resets the IoT desired code to "ok" when delivery moves from IoT to local; it counts as
        // an IoT send in iotRequestCount.
        sendIotRequest("{\"state\":{\"desired\":{\"code\":\"ok\"}}}")
    }

    private fun sendIotRequest(iotMessage: String) {
        // Snapshots the reported version only for the first send of a batch, then counts every
        // send: with a stored version of 10 and three sends, refreshList expects 13 or more before
        // it can skip resending.
        if (iotRequestCount == 0) {
            lastResponseVersion =
                db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==", "dth remote iot msg== $iotMessage");
        sendMessageUsingIot.sendIotMessage(
            requireContext(),
            applianceData.serialNumber,
            iotMessage
        )
    }

    /**
     * Method to send the message to iot/local (based on availability), called after
     * the message is generated.
     */
    private fun sendMessage() {
        // The spinner is shown for every press, including presses that are only queued behind a
        // pending send.
        startProgress()

        // Force-local: only the first press of a batch is sent over TCP; later presses just wait
        // in the queue, and ForceLocalTimer resends the newest one when it expires.
        if (moduleForceLocal){
            if (!msgSentViaTcp) {
                Log.e("remote=="," Send Local message first time")
                val eachTimeMessage = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(
                    eachTimeMessage.tcpRawDataLength,
                    eachTimeMessage.tcpRawData
                )
                checkAndStartForceLocalTimer()
            }
        } else if (checkForMethod()) {
            // The stored last response method picks between the branches; when it matches the
            // chosen route the send goes out as is, otherwise method alone decides.
            val lastModuleResponse = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
            if (method == "iot" && lastModuleResponse == "iot") {
                // Every IoT press is sent at once, and DesiredCheckTimer gives the module 3 s to
                // confirm the desired state before TCP is tried.
                msgSentViaIot = true
                msgSentViaTcp = false
                doesDesiredReceive = false
                sendMessageViaIot()
                checkAndStartTimerToCheckDesired()
            } else if (method == "tcp" && lastModuleResponse == "tcp") {
                // TCP sends only the first press; later presses queue until the batch ends and
                // msgSentViaTcp is cleared.
                if (!msgSentViaTcp) {
                    // If IoT reports connected at this point, an awss string goes out first and
                    // the thread pauses 100 ms before the command.
                    if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                        sendAwssMessage()
                        try {
                            Thread.sleep(100)
                            Log.e("remote==","100ms delay starts")
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    Log.e("remote==", "sendMessageViaTcp 1");
                    sendMessageViaTcp()
                }
            } else {
                if (method == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp") {
                    if (!msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("remote==", "sendMessageViaTcp 2");
                        sendMessageViaTcp()
                    }
                }
            }
        } else {
            /* On the first failure wait with the delay timer instead of alerting at once,
             so a slow internet connection does not show an error immediately.
             */
            if (isConnecting) {
                //if user again press button when delay timer not finished
            } else {
                // The first failure starts the DelayTimer chain. If that chain also fails,
                // showConnectingAlert stays true and the next failing press shows the Wi-Fi alert
                // at once.
                if (showConnectingAlert) {
                    AlertManager.showOkAlert(
                        requireContext(), "Error",
                        "No communication with module. Please connect to '" + db.getWifiName(applianceData.serialNumber) + "' WiFi network. Please check if module is powered on"
                    )
                } else {
                    showConnectingAlert = true
                    checkAndStartTimerForDelay()
                }
            }
        }
    }

    /**
     * Sending message via IOT and starting the response timer.
     */
    private fun sendMessageViaIot() {
        // No guard like msgSentViaTcp: each IoT press is published immediately and restarts the 10
        // s response timer.
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Sending messages via TCP and starting the response timer.
     */
    private fun sendMessageViaTcp() {
        // Sends the newest entry over TCP and restarts the 7 s response timer, which handles the
        // case of no reply.
        doesMessageSent = true
        val eachTimeMessage = getMessageModelFromList()
        sendTCPRequest(eachTimeMessage.tcpRawDataLength, eachTimeMessage.tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Runs makeTCPRequestForApp on the IO scheduler and handles results on the main thread. Does
     * nothing when either frame is null or empty. Errors are only printed, so what happens next is
     * left to ResponseTimer or ForceLocalTimer.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(tcpRawDataLen: String?, tcpRawData: String?) {
        if (!tcpRawDataLen.isNullOrEmpty() && !tcpRawData.isNullOrEmpty()) {
            makeTCPRequestForApp(tcpRawDataLen, tcpRawData).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ s ->
                    activity?.runOnUiThread {

                        // Logs the newest press's power action. Then it either sends the newest
                        // queued press again, when more than one is queued, a send is pending and
                        // the fragment is on screen, or ends the batch with a green spinner.
                        if(messageList.size > 0)
                            uploadApplianceLogs(messageList[messageList.size-1].buttonAction!!)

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

                }, { throwable ->
                    throwable.printStackTrace()
                })
        }
    }

    private fun startProgress() {
        // Sets visibility directly rather than through runOnUiThread, so callers have to be on the
        // main thread.
        progressDth.setVisibility(View.VISIBLE)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun volumeChannelButtonListeners() {
        // Channel up and down send once per click; volume up and down repeat while held, first
        // after 600 ms. Channel and volume each use one UpDownButton whose upButton and downButton
        // get separate listeners.
        val channelButton = R.id.channel_button
        requireView().findViewById<UpDownButton>(channelButton).upButton.setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("CHANNELUP")
            }
        }
        val channelDownButton = R.id.channel_button
        requireView().findViewById<UpDownButton>(channelDownButton).downButton.setOnClickListener {
            if (checkInternetConnection()) {
                // Creating vibrations on click
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage("CHANNELDOWN")
            }
        }
        val volumeButton = R.id.volume_button
        requireView().findViewById<UpDownButton>(volumeButton).upButton.setOnTouchListener { _, event ->
            when (event.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // Same hold-to-repeat sequence as the arrows, with a 600 ms first delay.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("VOLUMEUP")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "VOLUMEUP",
                                time = 600
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }

        requireView().findViewById<UpDownButton>(volumeButton).downButton.setOnTouchListener { _, event ->
            when (event.action) {
                // When Down button pressed send message and keep sending till up is released
                MotionEvent.ACTION_DOWN -> {
                    // Same sequence for VOLUMEDOWN.
                    if (checkInternetConnection()) {
                        // Creating vibrations on click
                        VibrationUtil.createVibration(requireContext())
                        closeSocketConnection = true
                        generateRequestAndSendMessage("VOLUMEDOWN")
                        if (method == "iot" && !moduleForceLocal) {
                            checkAndStartTimerToSendMessage(
                                "VOLUMEDOWN",
                                time = 600
                            )
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    closeSocketConnection = false
                    checkAndStartTimerToBreakConnection()
                    timerToSendMessage?.cancel()
                }
            }
            false
        }
    }

    fun closeConnection() {
        // Public: empties the queue and flags, stops the force-local and response timers, then
        // closes and drops the latest socket; close failures are only printed.
        // BreakConnectionTimer calls it 300 ms after a held button is released.
        clearAllVariables()
        forceLocalTimer?.cancel()
        responseTimer?.cancel()
        try {
            if (clientSocket != null) {
                Log.e("remote==", "connection closed from closeConnection()");
                clientSocket!!.close()
                clientSocket = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No action on IoT connection changes; the route is re-read from
     * AWSConnectionClassWithFeedback.statusIOTconnection on each send.
     */
    override fun connectionStatus(connected: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView so onResume can register with it.
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_dth_remote, container, false)
        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, requireContext()))
        progressDth = rootView.findViewById(R.id.dth_progress)
        onScreen = true
        // The database must exist before the appliance, MAC id, module type and force-local flag
        // below are read.
        db = DatabaseManager(requireContext())
        val bundle = arguments
        if (bundle != null) {
            // A bundle without the "applianceId" key throws on !!.
            applianceId = bundle.getString("applianceId")!!
        }
        applianceData = db.getAppliance(applianceId)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        maxNumberLen = db.getMaxChannelNumberLengthFromBrand(applianceData.brand)
        frequency =
            db.getFrequency(applianceData.applianceType, applianceData.brand, applianceData.codeset)

        // Value 1 means force-local; any other value lets routing use IoT.
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==","in onCreateView() moduleForceLocal = $moduleForceLocal")

        // Channel number only for modules with wired channels; otherwise it stays empty and is
        // left out of both payloads.
        if (moduleTypeModel.wiredChannels > 0) {
            channelNumber = getChannelNumber(applianceId)
        }

        val aesEncryption = AESEncryption()
        val f: String
        f = aesEncryption.encrypt(applianceData.serialNumber, "filc")
        // The last character is dropped here too, as for the "rawc" and "awss" strings.
        encryptedStr = f.substring(0, f.length - 1)

        // When the module is reachable locally, an awss string refreshes the stored last response
        // method before the first press.
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) sendAwssMessage()
        // The empty click listener makes the root clickable, so taps do not reach views beneath
        // this fragment's layout.
        rootView.setOnClickListener { }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so delayed spinner resets and follow-up sends stop once the fragment is
        // gone.
        onScreen = false
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.centerTitleToolbar?.setArrowVisibility(false)
        // Restores the title saved in onResume.
        activity?.title = previousTitle
    }

    override fun onResume() {
        super.onResume()
        // The key must match the one removed in onStop; while registered, IoT replies reach
        // refreshList and subscribeStatus.
        awsConnectionClassWithFeedback.addListenerForUI("DthRemoteFragment", this)
        (activity as HomeActivity?)?.centerTitleToolbar?.setArrowVisibility(false)
        // Saved before being replaced by the appliance name, for onPause to restore.
        previousTitle = activity?.title.toString()
        activity?.title = applianceData.applianceName
    }

    override fun onStop() {
        super.onStop()
        // Unregistering and stopping timers here means replies and timeouts after the fragment
        // stops do not touch its state.
        awsConnectionClassWithFeedback.removeListenersForUI("DthRemoteFragment")
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { }
        // Listeners are installed here because they look up views with requireView, which needs
        // the view returned by onCreateView.
        primaryFunctionsListener()
        playPauseListeners()
        forwardRewindListeners()
        remoteNavigationListeners()
        volumeChannelButtonListeners()
    }

    override fun refreshList(applianceSNO: String?, returnedValue: String) {
        // Handles IoT feedback only while a send is pending, and only CODE-OK for this serial
        // number; any other value is ignored.
        if (doesMessageSent) {
            if (applianceSNO == applianceData.serialNumber && returnedValue == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}");
                doesMessageSent = false
                showConnectingAlert = false
                // Logged before the queue is cleared, while the newest entry is still in the list.
                if (messageList.isNotEmpty() && onScreen) uploadApplianceLogs(messageList[messageList.size-1].buttonAction!!)
                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread(Runnable {
                        // Worked example: stored version 10 when the batch started and 3 IoT sends
                        // give sendReqVerCount 13. A reported version of 13 or more ends the batch
                        // without resending; 12 sends the newest press once more through
                        // checkAndSendLastRequest.
                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        val reportedVer =
                            db.getResponseVersionFromSerialNumber(applianceSNO)
                        Log.e("remote==", "in refreshList() " +
                                "iotRequestCount = " + iotRequestCount + "  lastResponseVersion = " + lastResponseVersion + " reportedVersion = " + reportedVer + "  mesageList = " + messageList.size);
                        Log.e(
                            "remote==", "sendReqVerCount =" + sendReqVerCount + " reportedVer =" + reportedVer
                        );
                        if (sendReqVerCount <= reportedVer) {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST");
                            activity?.runOnUiThread(Runnable {
                                cancelTimers()
                            })
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            doesMsgSentSecondTime = false
                            progressCancel(true)
                        } else {
                            Log.e("version==", "SEND LAST REQUEST");
                            checkAndSendLastRequest("iot")
                        }
                    })

                } else {
                    // With at most one entry queued, the batch ends: timers stop, counters reset
                    // and the spinner turns green.
                    activity?.runOnUiThread(Runnable {
                        cancelTimers()
                    })
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    doesMsgSentSecondTime = false
                    progressCancel(true)
                }


            }
        }
    }

    override fun subscribeStatus() {
        // Marks the desired state as received only when the pending send went over IoT, so
        // DesiredCheckTimer then skips its TCP fallback.
        if (msgSentViaIot) doesDesiredReceive = true
    }

    /**
     * Sends the awss string with TCPHelper and stores the reply. "connected" sets the last
     * response method to "iot" and "disconnected" sets it to "tcp", both with the current time.
     * Any other reply, a null or an error leaves the database unchanged.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e(
            "remote==",
            "Send encrypted awss message via TCP awssMessage =$awssMessage"
        );
        var response: String
        val ipAddress = db.getIpAddress(macId)
        val tcpHelper = TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTCPRequest(awssMessage).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({ s ->
                Log.e("remote==", " awss response =$s");
                if (s != null) {
                    //------------- set response method and last response time -------------------
                    Log.e("remote==", "response =" + s + "  awss response receive So update lastResponseMehod");
                    response = s
                    val lastResponseData: ResponseTimeModel
                    if (response.equals("connected",ignoreCase = true)) {
                        lastResponseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        lastResponseData.mLastResponseMethod = "iot"
                        lastResponseData.mLastResponseMili = "${System.currentTimeMillis()}"
                    } else if (response.equals("disconnected",ignoreCase = true)) {
                        lastResponseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        lastResponseData.mLastResponseMethod = "tcp"
                        lastResponseData.mLastResponseMili = "${System.currentTimeMillis()}"
                    } else {
                        return@subscribe
                    }
                    db.upsertModuleResponseTime(lastResponseData)
                    //----------- set response method and response time in database end -------------------
                }
            }, { throwable: Throwable ->
                throwable.printStackTrace()
            })
    }

    /**
     * Only POWER_ON and POWER_OFF produce a log entry, "turned on" or "turned off", with the
     * appliance and room names looked up by applianceId; every other action returns without
     * logging.
     */
    fun uploadApplianceLogs(buttonAction : String) {
        Log.d("APP_LOGS==","Logs updated from DTH Remote")
        val action: String
        if(buttonAction == "POWER_OFF")
        {
            action = "turned off"
        }
        else if (buttonAction == "POWER_ON")
        {
            action = "turned on"
        } else {
            return
        }

        val updateApplianceLogs = UpdateApplianceLogs(requireContext())
        val applianceName = db.getApplianceName(applianceId)
        val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))

        updateApplianceLogs.generateAndSendLogs(action, applianceName, roomName)

    }


    // Closes the socket connection when it finishes
    inner class BreakConnectionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        open override fun onFinish() {
            // Besides closing the socket, closeConnection empties the queue and stops the response
            // and force-local timers.
            closeConnection()
        }
    }

    /**
     * One-shot timer that, on expiry, checks whether the held button's drawable is still pressed.
     * If so it sends the same function again and schedules itself 600 ms later, giving a repeat
     * every 600 ms until release.
     */
    inner class SendMessageTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        val function: String
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        open override fun onFinish() {
            // Function names other than the six listed leave the state empty, so the repeat stops.
            var stateS = intArrayOf()
            when (function) {
                "UP" -> {
                    stateS = requireView().findViewById<ImageView>(R.id.up_button).drawable.state
                }
                "DOWN" -> {
                    stateS =
                        requireView().findViewById<ImageView>(R.id.down_button).drawable.state
                }
                "LEFT" -> {
                    stateS =
                        requireView().findViewById<ImageView>(R.id.left_button).drawable.state
                }
                "RIGHT" -> {
                    stateS =
                        requireView().findViewById<ImageView>(R.id.right_button).drawable.state
                }
                "VOLUMEUP" -> {
                    stateS =
                        requireView().findViewById<UpDownButton>(R.id.volume_button).upButton.drawable.state
                }
                "VOLUMEDOWN" -> {
                    stateS =
                        requireView().findViewById<UpDownButton>(R.id.volume_button).downButton.drawable.state
                }
            }
            var isPressed = false
            if (stateS != null) for (i in stateS) {
                if (i == android.R.attr.state_pressed) {
                    isPressed = true
                    break
                }
            }
            // checkInternetConnection may show a toast or alert here; when it fails nothing
            // reschedules, so the repeat ends.
            if (checkInternetConnection() && isPressed) {
                VibrationUtil.createVibration(requireContext())
                generateRequestAndSendMessage(function)
                checkAndStartTimerToSendMessage(function, 600)
            }
        }
    }

    /**
     * stage counts the steps: stages 1 and 2 show a progress toast and start the next step, and
     * stage 3 gives up.
     */
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long, var stage : Int) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        open override fun onFinish() {
            // An empty queue just ends the wait.
            if (messageList.size > 0) {
                // Each step tries IoT first, then local, the same order as checkForMethod; success
                // clears isConnecting and sends the newest entry with its response timer.
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else if (checkForLocal.checkForLocalCondition(
                        macId, requireContext(), db
                    )
                ) {
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                } else {
                    // Named context but it holds the fragment, whose resources supply the toast
                    // texts.
                    val context = this@DthRemoteFragment

                    when (stage) {
                        1 -> {
                            requireActivity().runOnUiThread{
                                Toast.makeText(context.requireContext(), context.resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
                                // Stage 1 waits 3 s more as stage 2, and stage 2 waits 1 s more as
                                // stage 3.
                                timerForDelay = DelayTimer(3000, 3000, stage+1)
                                timerForDelay!!.start()
                            }

                        }
                        2 -> {
                            requireActivity().runOnUiThread {
                                Toast.makeText(context.requireContext(), context.resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
                                timerForDelay = DelayTimer(1000, 1000, stage+1)
                                timerForDelay!!.start()
                            }
                        }
                        3 -> {
                            requireActivity().runOnUiThread {
                                isConnecting = false
                                Toast.makeText(context.requireContext(), context.resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
                                // Stage 3 drops the queue and hides the spinner without an alert;
                                // showConnectingAlert stays true, so the next failing press alerts
                                // at once.
                                messageList.clear()
                                iotRequestCount = 0
                                hideProgress()
                            }
                        }
                    }

                }
            } else {
                isConnecting = false
            }
        }
    }

    // Resends a forced local message once, then alerts or hides the progress
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        open override fun onFinish() {
            val showAlert : Boolean
            // The first expiry resends the newest press once over TCP and restarts the 7 s timer.
            // Because the flag is set there, the next expiry takes the outer else branch and
            // ends with an alert or a hidden progress bar.
            if (messageList.size != 0 && !doesForceLocalMsgSend2ndTime){
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(
                        macId,requireContext(),db
                    )
                    ){
                    Log.e("remote=="," Send Local message second time")
                    val eachTimeMessage = getMessageModelFromList()
                    sendTCPRequest(
                        eachTimeMessage.tcpRawDataLength,
                        eachTimeMessage.tcpRawData
                    )
                    // After the resend only the newest entry remains, so later checks see exactly
                    // one queued press.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                } else {
                    // Local route lost before the resend: CalculateResponseDifference chooses
                    // between a red spinner with an alert and a silent hide, and either way the
                    // batch state resets.
                    showAlert  = CalculateResponseDifference().doesShowAlert(applianceData.serialNumber,db)
                    if (showAlert){
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        progressCancel(false)
                        AlertManager.showOkAlert(
                            requireContext(), "Error", "No communication with module"
                        )
                    } else {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        hideProgress()
                    }
                }
            } else  {
                // Second expiry or empty queue: the same choice between an alert with a red
                // spinner and a silent hide.
                showAlert  = CalculateResponseDifference().doesShowAlert(applianceData.serialNumber,db)
                if (showAlert){
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(
                        requireContext(), "Error", "No communication with module"
                    )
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

    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Runs when no reply arrived within 10 s for IoT or 7 s for TCP.
         */
        open override fun onFinish() {
            Log.e(
                "remote==",
                " messagesList = " + messageList.size + " doesMsgSentSecondTime = " + doesMsgSentSecondTime
            );
            if (messageList.size > 0) {
                // Only one retry is made per batch, because doesMsgSentSecondTime is cleared
                // by clearAllVariables or a successful reply.
                if (!doesMsgSentSecondTime) {
                    // Checking for LOCAL/IOT/NO TYPES OF CONNECTIONS
                    if (checkForMethod()) {
                        Log.e(
                            "remote==",
                            "msgSentViaIot =" + msgSentViaIot + " method =" + method
                        );
                        // Delivery moved from IoT to local since the send. The IoT desired code is
                        // reset to "ok", then the newest entry goes over TCP. If TCP already sent
                        // it or local is gone, the batch ends with an error that names the Wi-Fi
                        // network.
                        if (msgSentViaIot && method == "tcp") {
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true
                            Log.e(
                                "remote==",
                                "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent."
                            );

                            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db) && !msgSentViaTcp) {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 3");
                                sendMessageViaTcp()
                            } else {
                                clearAllVariables()
                                progressCancel(false)
                                val noCommunicationMsg = "No communication with module. Please turn on mobile data or connect to \"" + db.getWifiName(applianceData.serialNumber) + "\"";
                                AlertManager.showOkAlert(
                                    requireContext(), "Error",
                                    noCommunicationMsg
                                )

                            }


                        } else {
                            //resend message if it is required
                            doesMsgSentSecondTime = true
                            // Same route, or back to IoT: checkExecutionTypeAndSendMessage resends
                            // once.
                            checkExecutionTypeAndSendMessage()
                            Log.e("remote==", "send message second time.");
                        }
                        return
                    } else {

                        // No route at all: the batch resets, and CalculateResponseDifference
                        // decides whether the red spinner and alert appear.
                        val showAlert : Boolean  = CalculateResponseDifference().doesShowAlert(applianceData.serialNumber,db)
                        if (showAlert){
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(
                                requireContext(), "Error",
                                "No communication with module"
                            )
                        } else {
                            clearAllVariables()
                        }
                    }
                } else {


                    // Retry already used: the same reset, with the alert again decided by
                    // CalculateResponseDifference.
                    val showAlert : Boolean  = CalculateResponseDifference().doesShowAlert(applianceData.serialNumber,db)
                    if (showAlert){
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(
                            requireContext(), "Error",
                            "No communication with module"
                        )
                    } else {
                        clearAllVariables()
                    }

                }
            } else {
                // Timer expired with an empty queue: reset and hide the spinner.
                clearAllVariables()
                hideProgress()
            }
        }
    }

    // Falls back to TCP when the desired state was not received via IOT
    inner class DesiredCheckTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        open override fun onFinish() {
            // Fires 3 s after an IoT send. If subscribeStatus has not reported and the module is
            // reachable locally, the IoT code is reset to "ok" and the newest entry goes over TCP,
            // while the IoT response timer keeps running. If local is not reachable, nothing
            // happens here.
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(
                        macId, requireContext(), db
                    )
                ) {
                    Log.e(
                        "remote==",
                        "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP"
                    );
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val eachTimeMessage = getMessageModelFromList()
                    sendTCPRequest(
                        eachTimeMessage.tcpRawDataLength,
                        eachTimeMessage.tcpRawData
                    )
                }
            }
        }
    }
}
