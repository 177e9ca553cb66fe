/*
 * Runs an on-screen TV remote. Each button press looks up the stored raw code for the appliance's
 * type, brand and codeset. It then builds a TCP payload and an IoT desired-state JSON payload and
 * queues them together in messageList. sendMessage picks a route: force-local modules use local
 * TCP only, and other modules use IoT or local TCP depending on the live IoT status and the
 * module's last recorded response method. Answers arrive through refreshList for IoT or the TCP
 * subscribe callbacks, and if more presses were queued meanwhile only the newest one is sent.
 * ResponseTimer, ForceLocalTimer, DesiredCheckTimer and DelayTimer handle resends, the switch from
 * IoT to TCP and the wait for a route, all sharing the flag fields of the fragment.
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
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.setImageAttr
import kotlinx.android.synthetic.main.fragment_tv_remote.*

class TvRemoteFragment : Fragment(), CallbackForUI {

    // No-op: route selection reads AWSConnectionClassWithFeedback.statusIOTconnection directly
    // instead of reacting to this callback.
    override fun connectionStatus(status: Int) {}

    private lateinit var applianceData: ApplianceData
    private lateinit var db: DatabaseManager
    private lateinit var progressTv: ProgressBar
    // MAC id of the module hosting this appliance; used for local reachability checks, the awss
    // message and the IP lookup of modules whose serial number does not contain "mrm".
    private lateinit var macId: String
    // Registered in onResume as the source of the subscribeStatus and refreshList callbacks.
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback
    // Waits 10 s after an IoT send or 7 s after a TCP send; each start cancels the previous one,
    // so at most one is pending.
    private var responseTimer: ResponseTimer? = null
    // Used instead of responseTimer when the module is force-local; 7 s per attempt.
    private var forceLocalTimer: ForceLocalTimer? = null
    // True while a sent message awaits its answer. refreshList ignores CODE-OK reports unless it
    // is set, and the TCP callbacks only send the newest queued press while it is set.
    private var doesMessageSent: Boolean = false
    // True when the database stores 1 for this module; such modules are only reached over local
    // TCP, and the internet check becomes a local reachability check.
    private var moduleForceLocal: Boolean = false
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    // Set by subscribeStatus after an IoT send; DesiredCheckTimer falls back to TCP if it is still
    // false after 3 s.
    private var doesDesiredReceive: Boolean = false
    // The first failed route check sets this and starts DelayTimer; a later press while it is
    // still set shows the no-communication alert instead. Any TCP or IoT answer clears it.
    private var showConnecting: Boolean = false

    // True while the DelayTimer chain runs; during that time sendMessage only queues further
    // presses.
    private var isConnecting: Boolean = false
    private var timerForDelay: DelayTimer? = null
    // Repeats a held volume press every 600 ms; cancelled on ACTION_UP, onStop and onDestroy.
    private var timerToSendMessage: ButtonHoldTimer? = null


    // True from onCreateView until onDestroy; guards follow-up sends and the delayed progress-bar
    // reset once the fragment is gone.
    private var onScreen: Boolean = false

    // Only wiredChannels is read: above zero, the channel number taken from applianceId goes into
    // both payloads.
    private var moduleTypeModel = ModuleType()
    private val sendMessageUsingIot = SendMessageUsingIot()

    private val checkForLocal = CheckForLocal()
    // Every press with an available code appends one model. Sends read only the newest entry, so
    // presses made while a message is in flight collapse into one follow-up send. Cleared when a
    // batch completes or is abandoned.
    private val messageList: ArrayList<ApplianceTcpIotMsgModel> = ArrayList()
    // Route the current batch went out on. msgSentViaTcp also blocks a second TCP send from
    // sendMessage until an answer or a reset clears it.
    private var msgSentViaIot: Boolean = false
    private var msgSentViaTcp: Boolean = false
    // Number of IoT sends in the current batch. Together with lastResponseVersion, it lets
    // refreshList decide whether the module has already reported them all.
    private var iotRequestCount: Int = 0
    private var lastResponseVersion: Int = 0
    // rawData and rawDataLen are filled by generateRawData and read by
    // generateRequestAndSendMessage, which may pad rawDataLen to three digits. sendTCPRequest also
    // checks rawData, so they hold the latest press's code.
    private var rawData: String = ""
    private var rawDataLen: String = ""
    // Frequency string for this appliance's type, brand and codeset, appended after the length
    // field in every payload.
    private var frequency: String = ""
    private var applianceId: String = ""
    // Route chosen by checkForMethod, "iot" or "tcp". Starts as "iot" and keeps its last value
    // when checkForMethod returns false.
    private var method: String = "iot"
    // Marks that ResponseTimer has already used its one resend for this batch.
    private var doesMsgSentSecondTime: Boolean = false
    private var callFrom: String = ""
    // Same one-resend mark, used by ForceLocalTimer.
    private var doesForceLocalMsgSend2ndTime: Boolean = false
    //region fragment lifeCycle Override Methods.


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance; onResume registers this fragment with it as a UI
        // listener.
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(context!!)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_tv_remote, container, false)
        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, context!!))
        progressTv = rootView.findViewById(R.id.tv_progress)
        onScreen = true
        db = DatabaseManager(context!!)
        // Precondition: the arguments carry applianceId, otherwise the !! throws. callFrom only
        // selects the title restored in onDestroy.
        arguments?.let {
            applianceId = it.getString("applianceId")!!
            callFrom = it.getString("callFrom") ?: ""
        }
        // All later lookups hang off this record. Its serial number gives the MAC id, module type
        // and force-local flag, and type, brand and codeset give the frequency and raw codes.
        applianceData = db.getAppliance(applianceId)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        frequency = db.getFrequency(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==", "in onCreate() moduleForceLocal = $moduleForceLocal")

        // When the module answers locally on opening, the awss message goes out at once. Its reply
        // records iot or tcp as the module's last response method.
        if (checkForLocal.checkForLocalCondition(macId, context!!, db)) {
            sendAwssMessage()
        }
        // An empty listener makes the root clickable, so taps on empty areas are consumed here and
        // do not reach views behind the fragment.
        rootView.setOnClickListener {
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Registered under the key "TvRemoteFragment", so subscribeStatus and refreshList start
        // receiving AWS events.
        awsConnectionClassWithFeedback.addListenerForUI("TvRemoteFragment", this)
        activity?.title = applianceData.applianceName
        // Assumes the host is HomeActivity, otherwise the cast throws. Room editing actions are
        // hidden while the remote is shown.
        val menu = (activity as HomeActivity).centerTitleToolbar?.menu
        menu?.findItem(R.id.menu_room_change_order)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
        menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_done)?.isVisible = false
    }

    override fun onPause() {
        super.onPause()
        // Restores the menu items hidden in onResume; menu_room_done stays hidden in both states.
        val menu = (activity as HomeActivity).centerTitleToolbar?.menu
        menu?.findItem(R.id.menu_room_change_order)?.isVisible = true
        menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
        menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
        menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
        menu?.findItem(R.id.menu_room_done)?.isVisible = false
    }

    override fun onStop() {
        super.onStop()
        // Cancels pending response, retry and hold timers, so none of them fires against a stopped
        // screen.
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so a pending progressCancel post no longer touches the progress bar.
        onScreen = false
        cancelTimers()
        timerToSendMessage?.cancel()

        // Restores the title of the screen that opened the remote, as named in callFrom; an empty
        // or unknown value falls back to module settings.
        when (callFrom) {
            "ControlRoomInnerFragment" -> {
                activity?.title = resources.getString(R.string.room_control)
            }
            "CombinedModule" -> {
                activity?.title = db.getDeviceNameForSerialNumber(applianceData.serialNumber)
            }
            "HomeFragment" -> {
                activity?.title = getString(R.string.home_remotes)
            }
            else -> {
                activity?.title = getString(R.string.module_setting)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
        }
        // Function names stored for this remote's type, brand and codeset; used here only to find
        // the custom buttons.
        val functions = db.getRemoteFunctions(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        Log.e("remote==", "functions -> " + functions.print())

        initCustomButtons(functions)
        primaryFunctionsListener()
        playPauseListeners()
        forwardRewindListeners()
        remoteNavigationListeners()
        volumeChannelButtonListeners()
    }

    //endregion

    private fun playPauseListeners() {

        // Each button follows one pattern: check reachability, vibrate, then call generateRawData
        // with the function name that serves as the database lookup key.
        pause_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("PAUSE")
            }
        }

        play_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("PLAY")
            }
        }

        stop_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("STOP")
            }
        }
    }

    private fun remoteNavigationListeners() {
        ok_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("SELECT")
            }
        }
        right_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("RIGHT")
            }
        }
        left_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("LEFT")
            }
        }
        up_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("UP")
            }
        }
        down_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("DOWN")
            }
        }
    }

    private fun forwardRewindListeners() {
        fast_backward_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("SKIP REWIND")
            }
        }
        fast_forward_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("SKIP FORWARD")
            }
        }
        backward_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("REWIND")
            }
        }
        forward_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                // forward_button sends the NEXT function, not a FORWARD one.
                generateRawData("NEXT")
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun volumeChannelButtonListeners() {
        // Channel buttons send once per click; only the volume buttons repeat while held.
        channel_button.upButton.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("CHANNEL+")
            }
        }
        channel_button.downButton.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("CHANNEL-")
            }
        }
        // Volume buttons use a touch listener so that a held press repeats. ACTION_DOWN sends once
        // and starts a 600 ms ButtonHoldTimer, and ACTION_UP cancels it.
        volume_button.upButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()) {
                        VibrationUtil.createVibration(context!!)
                        generateRawData("VOLUME+")
                        checkAndStartTimerToSendMessage("VOLUME+")
                    }
                }
                MotionEvent.ACTION_UP -> {
                    timerToSendMessage?.cancel()
                } else -> {
                }
            }
            // Returning false leaves the event to the view's own handling, which keeps its pressed
            // state current; ButtonHoldTimer reads that state before each repeat.
            false
        }

        volume_button.downButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()) {
                        VibrationUtil.createVibration(context!!)
                        generateRawData("VOLUME-")
                        checkAndStartTimerToSendMessage("VOLUME-")
                    }
                }
                MotionEvent.ACTION_UP -> {
                    timerToSendMessage?.cancel()
                } else -> {
                }
            }
            false
        }
    }

    private fun primaryFunctionsListener() {
        back_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("EXIT")
            }
        }
        // Remote type "1" has a single power toggle, so the separate off button is hidden and the
        // power button gets the round selector. Type "2" has separate on and off codes. Other
        // values leave the layout as inflated.
        val remoteType = db.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)

        if (remoteType == "1") {
            tv_off_button.visibility = View.INVISIBLE
            on_button.setImageAttr(R.attr.roundPowerButtonSelector)
        } else if (remoteType == "2") {
            tv_off_button.visibility = View.VISIBLE
        }

        tv_off_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                // The second argument is the action later passed to uploadApplianceLogs; only the
                // power buttons supply one.
                generateRawData("POWER OFF", "POWER_OFF")
            }
        }

        on_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                // Type 1 sends POWER and type 2 sends POWER ON, both logged as POWER_ON. For any
                // other remote type the press ends after the vibration.
                var fnName = ""
                if (remoteType == "1") {
                    fnName = "POWER"
                } else if (remoteType == "2") {
                    fnName = "POWER ON"
                } else {
                    return@setOnClickListener
                }
                generateRawData(fnName, "POWER_ON")
            }
        }

        mute_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("MUTE")
            }
        }
        input_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                // SOURCE is resolved with fallbacks in generateRawData.
                generateRawData("SOURCE")
            }
        }
        menu_button.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData("MENU")
            }
        }
    }

    private fun initCustomButtons(functions: ArrayList<String>) {
        // Custom functions are stored as CUSTOM<1-4>$<label>, e.g. "CUSTOM2$Guide"; the label is
        // the part after the dollar sign.
        val customFunctionsSet = ArrayList<String>()
        functions.iterator().forEach {
            if (Regex("CUSTOM[1234]\\$.*").matches(it)) {
                customFunctionsSet.add(it)
            }
        }
        val customButtonTxt: Array<TextView> = arrayOf(custom_btn1_txt, custom_btn2_txt, custom_btn3_txt, custom_btn4_txt)
        val customButtons = arrayOf(custom_button1, custom_button2, custom_button3, custom_button4)
        // Labels are assigned in the order the matches appear, not by their digit. If only
        // "CUSTOM3$Guide" exists, it labels button 1, and button 1 then sends "CUSTOM3$Guide".
        customFunctionsSet.forEachIndexed { index, _ ->
            customButtonTxt[index].text = customFunctionsSet[index].split("$").get(1)
        }
        var custom_disabled = ""
        var i = 0
        var i_txt = 0
        // Buttons without a label are disabled. Each button adds one character to a four-character
        // mask, "1" for enabled and "0" for disabled, so two custom functions give "1100".
        while (i < customButtonTxt.size) {
            val customTxt = customButtonTxt[i_txt++]
            val customBtn = customButtons[i++]
            customBtn.isEnabled = customTxt.text.isNullOrEmpty() != true
            customTxt.isEnabled = customTxt.text.isNullOrEmpty() != true
            custom_disabled += if (customTxt.text.isNullOrEmpty()) "0" else "1"
        }
        // Disabled buttons show the theme's disabled image for their position.
        if (custom_button1.isEnabled != true) {
            custom_button1.setImageResource(ThemeUtils.getResourceId(R.attr.customButton1Disabled, context!!))
        }
        if (custom_button2.isEnabled != true) {
            custom_button2.setImageResource(ThemeUtils.getResourceId(R.attr.customButton2Disabled, context!!))
        }
        if (custom_button3.isEnabled != true) {
            custom_button3.setImageResource(ThemeUtils.getResourceId(R.attr.customButton3Disabled, context!!))
        }
        if (custom_button4.isEnabled != true) {
            custom_button4.setImageResource(ThemeUtils.getResourceId(R.attr.customButton4Disabled, context!!))
        }
        var index = 0

        // With mask "0000" all four buttons and labels are removed from the layout; otherwise all
        // four stay visible, disabled ones included.
        customButtons.iterator().forEach {
            it.visibility = if (custom_disabled == "0000") View.GONE else View.VISIBLE
            customButtonTxt[index++].visibility = if (custom_disabled == "0000") View.GONE else View.VISIBLE
        }
        Log.e("remote==", "customFunctions -> " + customFunctionsSet.size)
        setUpCustomButtonListeners(customFunctionsSet)
    }

    // Each button sends its full stored string, so the raw-code lookup uses the CUSTOMn$label name
    // as its key. Disabled buttons get listeners too but receive no clicks.
    private fun setUpCustomButtonListeners(customFunctions: List<String>) {
        custom_button1.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData(customFunctions[0])
            }
        }
        custom_button2.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData(customFunctions[1])
            }
        }
        custom_button3.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData(customFunctions[2])
            }
        }
        custom_button4.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(context!!)
                generateRawData(customFunctions[3])
            }
        }
    }

    /**
     * @param buttonFunction function of the pressed button whose raw code is looked up.
     * @param buttonFnForAws button action stored with the message for the appliance logs, "NA" for buttons that are not logged.
     */
    private fun generateRawData(buttonFunction: String, buttonFnForAws: String = "NA") {
        // Puts the raw code and its length for the pressed function into rawData and rawDataLen.
        // SOURCE falls back to INPUT and then TV/AV, and EXIT falls back to BACK, each step taken
        // only when the previous length is empty. Any other name is looked up as given, and an
        // empty final length ends in the not-available toast.
        var btnFunction = buttonFunction
        if (btnFunction.contains("SOURCE")) {
            rawDataLen = getRawDataLength("SOURCE")
            rawData = getRawData("SOURCE")
            if (rawDataLen.isEmpty()) {
                rawDataLen = getRawDataLength("INPUT")
                rawData = getRawData("INPUT")
                if (rawDataLen.isEmpty()) {
                    rawDataLen = getRawDataLength("TV/AV")
                    rawData = getRawData("TV/AV")
                    btnFunction = "TV/AV"
                }
            }
        } else if (btnFunction.contains("EXIT")) {
            rawDataLen = getRawDataLength("EXIT")
            rawData = getRawData("EXIT")
            if (rawDataLen.isEmpty()) {
                rawDataLen = getRawDataLength("BACK")
                rawData = getRawData("BACK")
                btnFunction = "BACK"
            }
        } else {
            rawDataLen = getRawDataLength(btnFunction)
            rawData = getRawData(btnFunction)
        }
        generateRequestAndSendMessage(buttonFnForAws)
    }

    /**
     * Generates the request for TCP and AWS
     */
    private fun generateRequestAndSendMessage(pressedButtonFn: String) {
        Log.e("remote==", "rawDataLen = $rawDataLen rawData = $rawData")
        // An empty length means the codeset has no code for this function, so nothing is queued or
        // sent.
        if (rawDataLen.isEmpty()) {
            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
            return
        }

        val applianceTcpIotMsgModel = ApplianceTcpIotMsgModel()
        // Wired modules address a channel taken from applianceId. The string "null" marks that no
        // channel applies and is checked by the builders below.
        val channelNumber = if (moduleTypeModel.wiredChannels > 0) getChannelNumber(applianceId) else "null"
        // Serial numbers containing "mrm" get one complete TCP message in tcpMsg, carrying the
        // compressed raw code. Other modules get a header in tcpRawDataLength and the raw code
        // separately in tcpRawData.
        if (applianceData.serialNumber.contains("mrm")) {
            val compressed = CompressRawData().compress(rawData)
            val aesEncryption = AESEncryption()
            val encryptStr = aesEncryption.encrypt(applianceData.serialNumber, "cmps")
            // The last character of the encrypted serial number is dropped before use, as in
            // getEncryptedString and sendAwssMessage.
            val encryptedId = encryptStr.substring(0, encryptStr.length - 1)

            val stringBuilder = StringBuilder()
                    .append(encryptedId)
            if (channelNumber != "null") {
                stringBuilder.append(channelNumber)
            }
            stringBuilder.append("#%X")
            // Two-digit lengths are padded to three, e.g. "95" becomes "095". This writes the
            // field itself, so the IoT builder below sees the padded value.
            if (rawDataLen.length == 2) {
                rawDataLen = "0$rawDataLen"
            }
            // Resulting layout: id, optional channel, "#%X", three-digit length, frequency,
            // "0000", a space, then the compressed code.
            stringBuilder
                    .append(rawDataLen)
                    .append(frequency)
                    .append("0000")
                    .append(" ")
                    .append(compressed)
            val finalNewTcpMsg = stringBuilder.toString()
            Log.e("remote==", "finalNewTcpMsg = $stringBuilder")
            applianceTcpIotMsgModel.tcpMsg = finalNewTcpMsg
        } else {
            val stringBuilder = StringBuilder()
                    .append(getEncryptedString())
            // Same header with "#%O"; the extra "0" makes lengths of 2 and 3 both end as three
            // digits, e.g. id + "3" + "#%O095" + frequency for channel 3.
            if (rawDataLen.length == 2) {
                if (channelNumber != "null") {
                    stringBuilder.append(channelNumber)
                }
                stringBuilder.append("#%O0")
            } else if (rawDataLen.length == 3) {
                if (channelNumber != "null") {
                    stringBuilder.append(channelNumber)
                }
                stringBuilder.append("#%O")
            }
            val tcpRawDataLen = stringBuilder.append(rawDataLen).append(frequency).toString()

            // The raw code is stored with a leading space; sendTCPMessageForOtherModules passes
            // header and code separately.
            applianceTcpIotMsgModel.tcpRawData = " $rawData"
            applianceTcpIotMsgModel.tcpRawDataLength = tcpRawDataLen
        }
        // IoT length field, built apart from the TCP header: "#%O", a three-digit length, then the
        // frequency.
        val rawDataLength = StringBuilder()
                .append("#%O")
        if (rawDataLen.length == 2) {
            rawDataLength.append("0")
                    .append(rawDataLen)
        } else if (rawDataLen.length == 3) {
            rawDataLength.append(rawDataLen)
        }
        val newIotRawLength = rawDataLength.append(frequency).toString()

        val newIotMessage = StringBuilder()
        // The code value is the optional channel, "[", the length field, "]<", the raw code and
        // ">1". For example, channel 3, length 095, frequency F and code C give "3[#%O095F]<C>1".
        if (moduleTypeModel.wiredChannels > 0) { /** Wired Modules */
            newIotMessage
                    .append("{\"state\":{\"desired\":{\"code\":\"")
                    .append(channelNumber)
                    .append('[')
        } else { /** Wireless Modules */
            newIotMessage
                    .append("{\"state\":{\"desired\":{\"code\":\"[")
        }
        newIotMessage
                .append(newIotRawLength)
                .append("]<")
                .append(rawData)
                .append(">1\"}}}")
        // Both payloads travel in one model, so a later switch between IoT and TCP can resend the
        // same press.
        applianceTcpIotMsgModel.iotMessage = newIotMessage.toString()
        applianceTcpIotMsgModel.buttonAction = pressedButtonFn
        // Queued before sending; sendMessage and every resend path read only the newest entry.
        messageList.add(applianceTcpIotMsgModel)
        sendMessage()
    }

    private fun getEncryptedString(): String {
        val aesEncryption = AESEncryption()
        // Header id for modules other than "mrm"; it differs from the "mrm" and awss ids only in
        // the second argument to encrypt.
        val encryptStr = aesEncryption.encrypt(applianceData.serialNumber, "rawc")
        return encryptStr.substring(0, encryptStr.length - 1)
    }

    /**
     * @param buttonAction specifies the pressed button function.
     * Logs are uploaded only for TV remote On/Off ("POWER_OFF" or "POWER_ON");
     * in case any other button is pressed it will return without updating the logs.
     */
    fun uploadApplianceLogs(buttonAction: String) {
        // Printed for every button, before the action is checked.
        Log.d("APP_LOGS==", "Logs updated from TV Remote")
        // Only power presses produce a log entry. The status text, appliance name and the room
        // found through the appliance's room id go to UpdateApplianceLogs.
        val statusOfTV: String = when (buttonAction) {
            "POWER_OFF" -> "turned off"
            "POWER_ON" -> "turned on"
            else -> return
        }
        val updateApplianceLogs = UpdateApplianceLogs(context!!)
        val applianceName = db.getApplianceName(applianceId)
        val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
        updateApplianceLogs.generateAndSendLogs(statusOfTV, applianceName, roomName)
    }

    // Fires once after its whole duration. If the button's drawable still reports state_pressed
    // and reachability holds, onFinish sends the volume function again and schedules the next
    // repeat, so a hold gives one send every 600 ms.
    @Suppress("LoopToCallChain")
    inner class ButtonHoldTimer(millisInFuture: Long, countDownInterval: Long, private val buttonFunction: String) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            var drawableState = IntArray(0)
            var state_pressed = false
            // Any function other than VOLUME+ or VOLUME- leaves the state array empty, so no
            // repeat is sent.
            if (buttonFunction == "VOLUME+") {
                drawableState = volume_button.upButton.drawable.state
            } else if (buttonFunction == "VOLUME-") {
                drawableState = volume_button.downButton.drawable.state
            }
            for (i in drawableState) {
                if (i == android.R.attr.state_pressed) {
                    state_pressed = true
                    break
                }
            }
            if (checkInternetConnection() && state_pressed) {
                VibrationUtil.createVibration(context!!)
                generateRawData(buttonFunction)
                checkAndStartTimerToSendMessage(buttonFunction)
            }

        }

    }

    /**
     * @param buttonFunction specifies the Button Function.
     * Used for Volume Up/Down button to send message while it is pressed.
     */
    private fun checkAndStartTimerToSendMessage(buttonFunction: String) {
        timerToSendMessage?.cancel()
        // Duration and tick are both 600 ms; cancelling first keeps only one hold timer alive.
        timerToSendMessage = ButtonHoldTimer(600, 600, buttonFunction)
        timerToSendMessage?.start()
    }

    /**
     * @param rawButtonFunction specifies the Button Function.
     * @return rawData of the passed Button Function.
     */
    private fun getRawData(rawButtonFunction: String): String {
        return db.getRawData(applianceData.applianceType, applianceData.brand, applianceData.codeset, rawButtonFunction)
    }

    /**
     * @param rawButtonFunction specifies the Button Function.
     * @return rawDataLength of the passed Button Function.
     */
    private fun getRawDataLength(rawButtonFunction: String): String {
        return db.getRawDataLength(applianceData.applianceType, applianceData.brand, applianceData.codeset, rawButtonFunction)
    }

    // Sends to the IP stored for macId, on the port from HostSettings key module.port, or 50505
    // when unset. The request runs on the io scheduler and its reply is handled on the main
    // thread. "connected" records iot as the last response method with the current time, and
    // "disconnected" records tcp. Other replies and errors change nothing, and sendMessage reads
    // that stored method.
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val ipText = db.getIpAddress(macId)
        val tcpHelper = TCPHelper(ipText, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTCPRequest(awssMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    Log.e("remote==", " awss response =${result}")
                    result?.let {
                        Log.e("remote==", "response =$result  awss response receive So update lastResponseMehod")
                        if (it.equals("connected", ignoreCase = true)) {
                            val responseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseData.mLastResponseMethod = "iot"
                            responseData.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(responseData)
                        } else if (it.equals("disconnected", ignoreCase = true)) {
                            val responseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseData.mLastResponseMethod = "tcp"
                            responseData.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(responseData)
                        }
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                })
    }

    //region Public Interface Methods.
    override fun subscribeStatus() {
        // Counts as the desired-state echo only while the current batch went out over IoT;
        // DesiredCheckTimer reads the flag.
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    override fun refreshList(serialNumber: String?, status: String?) {
        // A report is handled only while a message awaits its answer, the serial number matches
        // this appliance and the status is CODE-OK.
        if (doesMessageSent) {
            if (serialNumber == applianceData.serialNumber && status == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")
                doesMessageSent = false
                showConnecting = false
                doesMsgSentSecondTime = false
                // The log uses the newest queued entry's button action.
                if (messageList.size > 0 && onScreen) {
                    uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                }
                // More than one entry means presses arrived after the first IoT send. The check
                // runs on the UI thread because it may start timers and touch the progress bar.
                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread {
                        val reportedVersion = db.getResponseVersionFromSerialNumber(serialNumber)
                        Log.e("remote==", "in refreshList() iotRequestCount = $iotRequestCount " +
                                " lastResponseVersion = $lastResponseVersion" +
                                " reportedVersion = $reportedVersion" +
                                "  mesageList = ${messageList.size}")
                        // Example: the batch began at stored version 5 and three IoT requests went
                        // out, so 8 is needed. A reported version of 8 or more closes the batch,
                        // while 6 sends the newest press once more.
                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        Log.e("remote==", "sendReqVerCount =$sendReqVerCount reportedVer =$reportedVersion")
                        if (sendReqVerCount <= reportedVersion) {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            progressCancel(true)
                        } else {
                            Log.e("remote==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                } else {
                    // A single press was answered, so the batch ends and the bar flashes green.
                    cancelTimers()
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    progressCancel(true)
                }

            }
        }
    }
    //endregion

    private fun checkInternetConnection(): Boolean {
        // Force-local modules need only local reachability; the alert names the module's WiFi
        // network.
        if (moduleForceLocal) {//if module forcelocal then no need to check internet connection
            if (!checkForLocal.checkForLocalCondition(macId, context!!, db)) {
                val wifiName = db.getWifiName(applianceData.serialNumber)
                AlertManager.showOkAlert(context!!, "Error",
                        "No communication with module. Please connect to '$wifiName' WiFi network. Please check if module is powered on")
                return false
            }
            return true
        }
        // Other modules need any network connection; the route is chosen later, in sendMessage.
        if (NetworkConnectionDetector.getConnectivityStatus(context!!) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            VibrationUtil.createVibration(context!!)
            Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * @param method method used for request
     * send messages via Local or iot, if required show progress bar and cancel after 7 sec (if not response receive).
     */
    private fun checkAndSendLastRequest(method: String) {
        // Sends the newest press by the given route, then clears the queue and the IoT count. Its
        // answer therefore finds an empty list and closes the batch. Without an answer, the timer
        // started here also finds the list empty and ends without resending. A route other than
        // iot or tcp sends nothing.
        val messageModel = getMessageModelFromList()
        if (method == "iot") {
            doesMessageSent = true
            sendIotRequest(messageModel.iotMessage)
            checkAndStartResponseTimer(method)
        } else if (method == "tcp") {
            doesMessageSent = true
            sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
            if (moduleForceLocal) {
                checkAndStartForceLocalTimer()
            } else {
                checkAndStartResponseTimer(method)
            }
        } else {
            doesMessageSent = false
        }
        messageList.clear()
        iotRequestCount = 0
    }

    /**
     * @param iotMsg iot message in Json format.
     * On the first request stores the last reported response version, then sends the message via IOT.
     */
    private fun sendIotRequest(iotMsg: String) {
        // The reference version is read only on the first IoT send of a batch; later sends just
        // raise the count. Example: stored version 5, three sends, count 3, lastResponseVersion
        // still 5. The code-ok message also counts.
        if (iotRequestCount == 0) {
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==", "tv remote iot msg== $iotMsg")
        sendMessageUsingIot.sendIotMessage(context!!, applianceData.serialNumber, iotMsg)
    }

    /**
     * Starts the response timer.
     * @param method `iot` waits 10 sec, any other method 7 sec
     */
    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        val millisInFutureTime: Long = if (method == "iot") {
            10000
        } else {
            7000
        }
        // The tick interval equals the duration, so only onFinish matters.
        responseTimer = ResponseTimer(millisInFutureTime, millisInFutureTime)
        responseTimer?.start()
    }

    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        // Each start replaces the previous timer, so a resend restarts the full 7 s.
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer?.start()
    }

    // Cancels the response, force-local, desired-check and delay timers, but not the volume hold
    // timer, which callers cancel separately.
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    private fun checkAndStartTimerForDelay() {
        // Marks the wait so further presses are only queued; the DelayTimer chain clears it when
        // it sends or gives up.
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(context!!, "Checking network..", Toast.LENGTH_LONG).show()
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay?.start()
    }

    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        // Gives the IoT desired-state echo 3 s to arrive before falling back to TCP.
        countDownToCheckDesired = DesiredCheckTimer(3000, 3000)
        countDownToCheckDesired?.start()
    }

    @Suppress("LoopToCallChain")
    /** Countdown class to check after certain time whether the desired state was received or not
     * if not received then shift message to TCP
     */
    inner class DesiredCheckTimer(timeInFuture: Long, countDownInterval: Long) : CountDownTimer(timeInFuture, countDownInterval) {
        /**
         * When the module is reachable locally, the IoT route is dropped: a code-ok is published,
         * the route flags switch to TCP and the newest press is sent over TCP. Otherwise nothing
         * happens here, and the 10 s response timer from the IoT send keeps running.
         */
        override fun onFinish() {
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(macId, context!!, db)) {
                    Log.e("remote==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    @Suppress("LoopToCallChain")
    /** Countdown class that runs when no response was received in time.
     * The message is sent once more via the available method,
     * otherwise all the values are cleared and an alert is shown if required.
     */
    inner class ResponseTimer(timeInFuture: Long, countDownInterval: Long) : CountDownTimer(timeInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            Log.e("remote==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (messageList.size > 0) {
                // Each batch gets one retry, guarded by doesMsgSentSecondTime. A response or
                // clearAllVariables resets that flag.
                if (!doesMsgSentSecondTime) {
                    if (checkForMethod()) {
                        Log.e("remote==", "msgSentViaIot =$msgSentViaIot method =$method")
                        // The batch went out over IoT but only local TCP is available now. A
                        // code-ok is published over IoT, then the press is retried once over TCP
                        // if the module is reachable and not already sent by TCP; otherwise the
                        // batch ends with the WiFi alert.
                        if (msgSentViaIot && method == "tcp") {
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true
                            Log.e("remote==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                            if (checkForLocal.checkForLocalCondition(macId, context!!, db) && !msgSentViaTcp) {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 3")
                                sendMessageViaTcp()
                            } else {
                                clearAllVariables()
                                progressCancel(false)
                                AlertManager.showOkAlert(
                                        context!!, "Error",
                                        "No communication with module. Please turn on mobile " +
                                                "data or connect to \"${db.getWifiName(applianceData.serialNumber)}\""
                                )
                            }
                        } else {
                            // With a route available, the newest press is resent once by the route
                            // checkExecutionTypeAndSendMessage picks.
                            doesMsgSentSecondTime = true
                            checkExecutionTypeAndSendMessage()
                            Log.e("remote==", "send message second time.")
                        }
                    } else {
                        // No route is available, so CalculateResponseDifference decides between an
                        // alert with a red bar and simply hiding the bar.
                        val calculateResponseDifference = CalculateResponseDifference()
                        val doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                        if (doesShowAlert) {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(context!!, "Error", "No communication with module")
                        } else {
                            clearAllVariables()
                            progressTv.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    // The retry is already used, so the batch ends the same way.
                    val calculateResponseDifference = CalculateResponseDifference()
                    val doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (doesShowAlert) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(context!!, "Error", "No communication with module")
                    } else {
                        clearAllVariables()
                        progressTv.visibility = View.INVISIBLE
                    }
                }
            } else {
                // Empty queue: the newest press was already sent and cleared by
                // checkAndSendLastRequest, or the batch was reset. The bar is hidden without an
                // alert.
                clearAllVariables()
                progressTv.visibility = View.INVISIBLE
            }
        }

    }

    @Suppress("LoopToCallChain")
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Allows at most one resend per batch. The resend keeps only the resent entry queued and
         * sets the flag, so when the restarted 7 s timer fires it takes the reset branch. A press
         * that is never answered is sent at 0 s and again at 7 s, and the batch is closed at 14 s.
         * A response in between cancels the timer.
         */
        override fun onFinish() {
            var isMessageSend = false
            val size: Int = messageList.size
            if (size != 0) {
                if (!doesForceLocalMsgSend2ndTime) {
                    doesForceLocalMsgSend2ndTime = true
                    if (checkForLocal.checkForLocalCondition(macId, context!!, db)) {
                        Log.e("remote==", " Send Local message second time")
                        val messageModel = getMessageModelFromList()
                        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
                        messageList.subList(0, messageList.size - 1).clear()
                        iotRequestCount = 0
                        checkAndStartForceLocalTimer()
                        isMessageSend = true
                    }
                }
                // Reached when the resend was already used or the module is not reachable locally.
                // The batch is dropped, with an alert when CalculateResponseDifference asks for
                // one.
                if (!isMessageSend) {
                    val calculateResponseDifference = CalculateResponseDifference()
                    val doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (doesShowAlert) {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        progressCancel(false)
                        AlertManager.showOkAlert(context!!, "Error", "No communication with module")
                    } else {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        hideProgress()
                    }
                }
            } else {
                // Empty queue ends the same way, and the force-local resend mark is reset for the
                // next press.
                val calculateResponseDifference = CalculateResponseDifference()
                val doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                if (doesShowAlert) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(context!!, "Error", "No communication with module")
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

    /**
     * Sends a `code: ok` desired state via IOT when the messages are shifted from IOT to local.
     */
    private fun sendCodeOkWhenIotToLocal() {
        val msgCodeOk = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        // Goes through sendIotRequest, so it counts toward iotRequestCount.
        sendIotRequest(msgCodeOk)
    }

    /**
     * Sets [method] to `iot` when the IOT connection is up, else to `tcp` when the module is reachable locally.
     * @return false when neither is available
     */
    private fun checkForMethod(): Boolean {
        // Local reachability is checked only when statusIOTconnection is not 2, so IoT wins when
        // both routes are available.
        method = if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            "iot"
        } else {
            if (checkForLocal.checkForLocalCondition(macId, context!!, db)) {
                "tcp"
            } else {
                return false
            }
        }
        return true
    }

    private fun startProgress() {
        progressTv.visibility = View.VISIBLE
    }

    private fun sendMessage() {
        // The bar is shown for every press, even when the press is only queued behind one already
        // in flight.
        startProgress()
        // Force-local: only the first press of a batch goes out at once. Later presses stay queued
        // until the TCP callback or ForceLocalTimer sends the newest one.
        if (moduleForceLocal) {
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                val msgModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(msgModel.tcpRawDataLength, msgModel.tcpRawData, msgModel.tcpMsg)
                checkAndStartForceLocalTimer()
            }
        } else {
            val checkForMethod = checkForMethod()
            if (checkForMethod) {
                // The module's last recorded response method, also written by
                // tcpConnectionForAwss, changes only one thing: in the tcp/tcp case the awss
                // message goes out before the TCP send. Otherwise the two iot branches act alike,
                // and so do the two tcp branches.
                val method = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                if (this.method == "iot" && method == "iot") {
                    // IoT presses go out immediately, even while an earlier one awaits its answer;
                    // iotRequestCount tracks how many were sent.
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (this.method == "tcp" && method == "tcp") {
                    // Only one TCP send per batch is in flight; later presses wait in the queue.
                    if (!msgSentViaTcp) {
                        // When IoT is also up, the awss message goes first and the thread pauses
                        // 100 ms before the TCP send.
                        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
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
                } else if (this.method == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (this.method == "tcp") {
                    if (!msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("remote==", "sendMessageViaTcp 2")
                        sendMessageViaTcp()
                    }
                }
            } else {
                // No route: the first press starts the DelayTimer chain, and presses during the
                // chain only queue. A press after the chain gave up, but before any answer, shows
                // the alert.
                if (!isConnecting) {
                    if (!showConnecting) {
                        showConnecting = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(
                                context!!, "Error",
                                "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on")
                    }
                }
            }
        }
    }

    // Channel digits sit at indices 5 and 6 of applianceId for 10-character ids, and from index 5
    // onward for 7-character ids. For example, "ABCDE03XYZ" gives "03", which becomes "3", and
    // "ABCDE12" gives "12". toInt drops leading zeros, so those characters must be digits. Other
    // lengths give the string "null".
    fun getChannelNumber(appId: String): String {
        var channel = "null"
        when {
            appId.length == 10 -> {
                channel = appId.substring(5, 7)
            }
            appId.length == 7 -> {
                channel = appId.substring(5, appId.length)
            }
        }
        return if (channel != "null") {
            channel.toInt().toString()
        } else {
            "null"
        }
    }

    // One step of a three-step wait for a route. If presses are queued, it sends the newest over
    // IoT when statusIOTconnection is 2, else over TCP when the module is reachable. Otherwise
    // step 1 toasts and waits 3 s more, step 2 toasts and waits 1 s more, and step 3 gives up.
    // With no route throughout, toasts appear at about 3 s and 6 s, and it gives up at about 7 s.
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long, var retryStep: Int) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if (messageList.size > 0) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    // This send starts the 10 s response timer but no desired-state check.
                    sendMessageViaIot()
                } else {
                    if (checkForLocal.checkForLocalCondition(macId, context!!, db)) {
                        isConnecting = false
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        sendMessageViaTcp()
                    } else {
                        val runnable: Runnable = when (retryStep) {
                            1 -> {
                                Runnable {
                                    showConnecting()
                                }
                            }
                            2 -> {
                                Runnable {
                                    showSlowInternet()
                                }
                            }
                            3 -> {
                                Runnable {
                                    showNotConnected()
                                }
                            }
                            else -> {
                                return
                            }
                        }
                        // Toasts and the next step run on the UI thread; the activity must still
                        // be attached.
                        activity!!.runOnUiThread(runnable)
                    }
                }
            }
        }

        private fun showConnecting() {
            Toast.makeText(context!!, resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
            timerForDelay = DelayTimer(3000, 3000, 2)
            timerForDelay?.start()
        }

        private fun showSlowInternet() {
            Toast.makeText(context!!, resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
            timerForDelay = DelayTimer(1000, 1000, 3)
            timerForDelay?.start()
        }

        /**
         * Ends the wait by clearing the queue and flags and hiding the bar. showConnecting stays
         * set, so the next press without a route shows the alert.
         */
        private fun showNotConnected() {
            isConnecting = false
            clearAllVariables()
            progressTv.visibility = View.INVISIBLE
            Toast.makeText(context!!, resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
        }

    }

    // Resets the batch state but leaves doesMessageSent, doesForceLocalMsgSend2ndTime and
    // showConnecting as they are.
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    private fun progressCancel(dataSent: Boolean) {
        activity?.runOnUiThread {
            // Green marks an answered batch and red a failed one. After 500 ms the bar is hidden
            // and its theme tint restored, unless the fragment was destroyed meanwhile.
            val color = if (dataSent) Color.GREEN else Color.RED
            progressTv.indeterminateTintList = ColorStateList.valueOf(color)
            Handler().postDelayed(
                    {
                        if (onScreen) {
                            progressTv.visibility = View.INVISIBLE
                            progressTv.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, context!!))
                        }
                    }, 500
            )
        }
    }

    private fun hideProgress() {
        activity?.runOnUiThread {
            progressTv.visibility = View.INVISIBLE
        }
    }

    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var messageModel = ApplianceTcpIotMsgModel()
        // Returns the newest queued press, or a new unfilled model when the queue is empty.
        if (messageList.size > 0) { //to send last message from messageList
            messageModel = messageList[messageList.size - 1]
        }
        return messageModel
    }

    // Sends the newest press over IoT and restarts the 10 s response timer.
    private fun sendMessageViaIot() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendIotRequest(messageModel.iotMessage)
        checkAndStartResponseTimer("iot")
    }

    // Sends the newest press over TCP and restarts the 7 s response timer.
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val msgModel = getMessageModelFromList()
        sendTCPRequest(msgModel.tcpRawDataLength, msgModel.tcpRawData, msgModel.tcpMsg)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Makes the encrypted awss message from the serial number and sends it to the module using TCP.
     */
    private fun sendAwssMessage() {
        val aesEncryption = AESEncryption()
        val encryptStr = aesEncryption.encrypt(applianceData.serialNumber, "awss")
        val encryptedId = encryptStr.substring(0, encryptStr.length - 1)
        tcpConnectionForAwss(encryptedId)
    }


    private fun sendTCPRequest(tcpRawDataLength: String, tcpRawData: String, tcpMsg: String) {
        Log.e("remote==", "in sendTCPRequest")
        // "mrm" modules need a non-empty tcpMsg. Other modules need a non-empty header and a
        // non-empty rawData field from the latest press, otherwise nothing is sent.
        if (applianceData.serialNumber.contains("mrm")) {     /**ZDP Module*/
            if (tcpMsg.isNotEmpty()) {
                sendTcpMessageForZDP(tcpMsg)
            }
        } else {
            if (tcpRawDataLength.isNotEmpty() && rawData.isNotEmpty()) {
                sendTCPMessageForOtherModules(tcpRawDataLength, tcpRawData)
            }
        }
    }

    private fun sendTcpMessageForZDP(msgForRemote: String) {
        // "mrm" modules are reached at the IP stored for their serial number, other modules at the
        // IP stored for macId.
        val ipText = db.getIpAddressFromSerialNumber(applianceData.serialNumber)
        val tcpHelper = TCPHelper(ipText, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTcpRequestToGetResponse(msgForRemote, applianceData.serialNumber, db, applianceData.applianceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ _ ->
                    activity?.runOnUiThread {
                        showConnecting = false
                        doesMsgSentSecondTime = false
                        doesForceLocalMsgSend2ndTime = false
                        if (messageList.size > 0) {
                            uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                        }
                        // Example: press A is in flight and B and C were queued behind it, so the
                        // list is [A, B, C] and only C is sent next. With one entry, or once the
                        // fragment has left, the batch closes green.
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        } else {
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent = false
                            msgSentViaTcp = false
                            progressCancel(true)
                        }
                    }
                }, { throwable -> throwable.printStackTrace() })
    }

    private fun sendTCPMessageForOtherModules(tcpRawDataLength: String, tcpRawData: String) {
        val ipText = db.getIpAddress(macId)
        val applianceTCPHelper = TcpHelperForAppliance(ipText, HostSettings.get("module.port", "50505").toInt(), 8000)
        applianceTCPHelper.makeTCPRequestForAppliances(tcpRawDataLength, tcpRawData, applianceId, applianceData.serialNumber, db)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ _ ->
                    activity?.runOnUiThread {
                        // Same handling as the "mrm" callback, with the log written before the
                        // flags are cleared.
                        if (messageList.size > 0) {
                            uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)
                        }
                        showConnecting = false
                        doesMsgSentSecondTime = false
                        doesForceLocalMsgSend2ndTime = false
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        } else {
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent = false
                            msgSentViaTcp = false
                            progressCancel(true)
                        }
                    }
                }, { throwable -> throwable.printStackTrace() })

    }



    private fun checkExecutionTypeAndSendMessage() {
        // Reached only from ResponseTimer, right after checkForMethod returned true there, so
        // method is current. The stored response method does not change the outcome: iot resends
        // over IoT and tcp over TCP, each restarting the response timer.
        checkForMethod()
        val method = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (this.method == "iot" && method == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (this.method == "tcp" && method == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else if (this.method == "iot") {
            Log.e("remote==", "Resend Message via IOT")
            sendMessageViaIot()
        } else if (this.method == "tcp") {
            Log.e("remote==", "Resend Message via TCP")
            sendMessageViaTcp()
        } else {
            val calculateResponseDifference = CalculateResponseDifference()
            val doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
            if (doesShowAlert) {
                messageList.clear()
                iotRequestCount = 0
                msgSentViaTcp = false
                msgSentViaIot = false
                progressCancel(false)
                AlertManager.showOkAlert(context!!, "Error", "No communication with module")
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
