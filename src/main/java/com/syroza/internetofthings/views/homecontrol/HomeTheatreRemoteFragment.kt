/*
 * Renders a home-theatre infrared remote whose buttons look up stored code data for the selected
 * appliance and send it to a module. The data goes out either as an IoT desired-state message or
 * as a TCP request on the local network. Every press goes through generateRawData and then
 * generateRequestAndSendMessage, which builds one ApplianceTcpIotMsgModel holding both encodings,
 * appends it to messageList, and calls sendMessage to pick a route. Replies arrive through
 * refreshList for IoT, or through the Rx subscribers of the TCP helpers. CountDownTimer inner
 * classes retry, switch route or give up when no reply comes, and the shared boolean fields that
 * track the current burst of presses are reset together once a burst ends.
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

/**
 * Registers itself with AWSSubscriptionAndFeedback as a CallbackForUI between onResume and
 * onPause, so IoT feedback reaches subscribeStatus and refreshList only while it is resumed. The
 * appliance record is loaded from DatabaseManager by the applianceId argument in onCreateView,
 * before onViewCreated wires any listener that reads it.
 */
class HomeTheatreRemoteFragment : Fragment(), CallbackForUI {

    /**
     * Response version stored for the module when the first IoT request of a burst is sent.
     * refreshList adds iotRequestCount to it to tell whether the module has already applied every
     * queued press.
     */
    private var lastResponseVersion = 0

    /**
     * Code data for the most recent press, overwritten by every generateRawData call.
     */
    private var rawData = ""
    /**
     * Length string for rawData. When it is empty, the codeset has no entry for the function and
     * the press is dropped with a toast.
     */
    private var rawDataLen = ""

    /**
     * Holds the current step of the "Checking network" chain that starts when no route is found.
     * isConnecting stays true while the chain runs, so sendMessage does not start a second one.
     */
    private var timerForDelay: DelayTimer? = null

    private lateinit var applianceData: ApplianceData

    /**
     * showConnectingAlert records that the delay chain has already been tried once, so the next
     * failed route check shows an alert instead. A TCP reply or an IoT CODE-OK clears it again.
     */
    private var isConnecting = false
    private var showConnectingAlert = false

    /**
     * True from onCreateView until onDestroy. The reply handlers and progressCancel check it so
     * that a late reply does not resend a press or touch the spinner after the screen is gone.
     */
    private var onScreen = false

    /**
     * Frequency value from the database for this type, brand and codeset. It is appended after the
     * length in every TCP and IoT encoding.
     */
    private var frequency = ""
    private var applianceId = ""

    /**
     * Set by subscribeStatus when feedback arrives after an IoT send. DesiredCheckTimer reads it 3
     * s later to decide whether to fall back to TCP.
     */
    private var doesDesiredReceive = false

    /**
     * Route flags of the current burst. msgSentViaTcp also acts as a gate: while it is true,
     * sendMessage queues further presses in messageList without sending them over TCP.
     */
    private var msgSentViaIot = false
    private var msgSentViaTcp = false

    /**
     * doesMessageSent marks that a reply is awaited: refreshList ignores CODE-OK unless it is set,
     * and the TCP reply handlers resend the newest press only while it is set. The other two flags
     * each allow one resend per burst, for ResponseTimer and ForceLocalTimer respectively;
     * cancelTimers clears both.
     */
    private var doesMessageSent = false
    private var doesMsgSentSecondTime = false
    private var doesForceLocalMsgSend2ndTime = false

    /**
     * Repeat timer for a held volume key. Touch-up, onStop and onDestroy cancel it.
     */
    private var timerToSendMessage: VolumeRepeatTimer? = null

    /**
     * Name of the opening screen, taken from the callFrom argument. onDestroy picks the activity
     * title from it, and any unlisted value gets the module setting title.
     */
    private var callFrom = ""

    /**
     * Waits 7 s after a TCP send or 10 s after an IoT send before retrying or ending the burst.
     */
    private var responseTimer: ResponseTimer? = null

    private lateinit var db: DatabaseManager
    /**
     * Starts as a default ModuleType and is replaced from the database. A wiredChannels count
     * above zero makes every message carry a channel number taken from applianceId.
     */
    private var moduleTypeModel = ModuleType()
    private lateinit var macId: String

    private val sendMessageUsingIot = SendMessageUsingIot()
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    private val checkForLocal = CheckForLocal()
    /**
     * Presses of the current burst, in order. Every send takes the last entry. The earlier entries
     * only raise the size above 1, which tells the reply handlers that a newer press is still owed
     * to the module.
     */
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    private lateinit var progressHt: ProgressBar
    /**
     * Number of IoT requests sent in this burst, added to lastResponseVersion in refreshList.
     */
    private var iotRequestCount = 0
    /**
     * Route chosen by the latest checkForMethod call, either iot or tcp. It keeps its previous
     * value when no route is found.
     */
    private var method = "iot"

    private var countDownToCheckDesired: DesiredCheckTimer? = null

    private var forceLocalTimer: ForceLocalTimer? = null
    /**
     * True when the module's database flag equals 1. sendMessage then uses only TCP, guarded by
     * ForceLocalTimer, and checkInternetConnection requires local reachability.
     */
    private var moduleForceLocal = false

    /**
     * Loads the appliance record and its module details before the view is returned, so
     * onViewCreated can build the button layout from them. A missing applianceId argument throws
     * at the !! operator. If the module passes the local check, an encrypted awss message goes out
     * over TCP at once, and its reply records which route the module last answered on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_home_theatre_remote, container, false)
        db = DatabaseManager(requireContext())
        progressHt = view.findViewById(R.id.ht_progress)

        onScreen = true

        arguments?.let {
            applianceId = it.getString("applianceId")!!
            callFrom = it.getString("callFrom") ?: ""
        }

        applianceData = db.getAppliance(applianceId)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        frequency = db.getFrequency(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1

        Log.e("remote==", "in onCreate() moduleForceLocal = $moduleForceLocal")
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
            sendAwssMessage()
        }

        // An empty listener makes the root view clickable, so taps on blank parts of the remote
        // are consumed here instead of reaching views beneath it.
        view.setOnClickListener { }
        return view
    }

    /**
     * Runs before onCreateView, so the feedback client exists before onResume registers this
     * fragment with it and before onPause removes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {

        }

        // Function names for this codeset. Both the custom buttons and the input dialog choices
        // are derived from this one list.
        val functions: ArrayList<String> = db.getRemoteFunctions(applianceData.applianceType, applianceData.brand, applianceData.codeset)

        initCustomButtons(functions)
        primaryFunctionsListener()
        playPauseListeners()
        forwardRewindListeners()
        remoteNavigationListeners()
        volumeInputListeners(functions)
    }

    /**
     * Back sends BACK, which generateRawData may replace with RETURN or EXIT. Input looks for
     * functions named like INPUT$HDMI1: the part after the dollar sign, here HDMI1, becomes a
     * dialog choice, and picking it sends INPUT$HDMI1. When the codeset has no such entries, a
     * plain INPUT is sent.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun volumeInputListeners(functions: ArrayList<String>) {
        requireView().findViewById<BackInputButton>(R.id.back_input_button).backButton.setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("BACK")
            }
        }

        requireView().findViewById<BackInputButton>(R.id.back_input_button).inputButton.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val funs: ArrayList<String> = ArrayList()
            functions.forEach {
                if (it.contains("INPUT$")) {
                    funs.add(it)
                }
            }
            val inputs = funs.map { it.split("$")[1] }
            if (inputs.isNotEmpty()) {
                RemoteInputDialog(requireContext(), inputs, { input ->
                    if (checkInternetConnection()) {
                        generateRawData("INPUT\$$input")
                    }
                }).show()
            } else {
                if (checkInternetConnection()) {
                    generateRawData("INPUT")
                }
            }
        }

        // Key-down sends one VOLUME+ and starts a 600 ms VolumeRepeatTimer that keeps resending
        // while the key stays pressed. Returning false leaves the event to the view's own
        // handling, which updates the pressed drawable state that the timer reads.
        requireView().findViewById<VolumeButton>(R.id.volume_button).volumeUp.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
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

        requireView().findViewById<VolumeButton>(R.id.volume_button).volumeDown.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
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
     * Cancels any running repeat before starting a new one. Because the tick interval equals the
     * total time, only onFinish does work, once after 600 ms.
     */
    private fun checkAndStartTimerToSendMessage(function: String) {
        timerToSendMessage?.cancel()
        val time: Long = 600L
        timerToSendMessage = VolumeRepeatTimer(time, time, function)
        timerToSendMessage?.start()
    }

    /**
     * Entry to the delay chain: step 1 waits 3 s. DelayTimer describes the later steps.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(), "Checking network..", Toast.LENGTH_LONG).show()
        val tm: Long = 3000L
        timerForDelay = DelayTimer(tm, tm, 1)
        timerForDelay?.start()
    }

    private fun remoteNavigationListeners() {
        requireView().findViewById<ImageView>(R.id.ok_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SELECT")
            }
        }

        requireView().findViewById<ImageView>(R.id.right_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("RIGHT")
            }
        }

        requireView().findViewById<ImageView>(R.id.left_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("LEFT")
            }
        }

        requireView().findViewById<ImageView>(R.id.up_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("UP")
            }
        }

        requireView().findViewById<ImageView>(R.id.down_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("DOWN")
            }
        }
    }

    private fun forwardRewindListeners() {
        requireView().findViewById<ImageView>(R.id.fast_backward_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP REWIND")
            }
        }

        requireView().findViewById<ImageView>(R.id.fast_forward_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP FORWARD")
            }
        }

        requireView().findViewById<ImageView>(R.id.backward_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("REWIND")
            }
        }

        requireView().findViewById<ImageView>(R.id.forward_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("NEXT")
            }
        }
    }

    private fun playPauseListeners() {
        requireView().findViewById<ImageView>(R.id.pause_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("PAUSE")
            }
        }

        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("PLAY")
            }
        }

        requireView().findViewById<ImageView>(R.id.stop_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("STOP")
            }
        }
    }

    /**
     * A remote type of "1" hides the separate off button and switches the power button to the
     * round selector image. Only the power keys pass a button action, POWER_OFF or POWER_ON, so
     * only they produce an appliance log after a reply.
     */
    private fun primaryFunctionsListener() {
        val rType = db.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        if (rType == "1"){
            requireView().findViewById<ImageView>(R.id.ht_off_button).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.power_button).setImageAttr(R.attr.roundPowerButtonSelector)
        } else {
            requireView().findViewById<ImageView>(R.id.ht_off_button).visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.ht_off_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("POWER OFF", "POWER_OFF")
            }
        }

        requireView().findViewById<ImageView>(R.id.power_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("POWER", "POWER_ON")
            }
        }

        requireView().findViewById<ImageView>(R.id.mute_button).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData("MUTE")
            }
        }
    }

    /**
     * Keeps functions named CUSTOM1 to CUSTOM4 followed by a dollar sign and a label, then writes
     * each label to the next title in list order, so a lone CUSTOM2$Sub fills the first slot.
     * statusString gets one character per slot, 1 for a label and 0 for none. Four empty slots
     * give "0000", and the whole custom row is then hidden with GONE.
     */
    private fun initCustomButtons(functions: ArrayList<String>) {
        val customFunctions: ArrayList<String> = ArrayList()
        functions.forEach {
            if (Regex("CUSTOM[1234]\\$.*").matches(it)) {
                customFunctions.add(it)
            }
        }

        val customButtonTitles = arrayOf(
                requireView().findViewById<TextView>(R.id.custom_btn1_txt),
                requireView().findViewById(R.id.custom_btn2_txt),
                requireView().findViewById(R.id.custom_btn3_txt),
                requireView().findViewById(R.id.custom_btn4_txt)
        )

        val customButtons = arrayOf(
                requireView().findViewById<ImageView>(R.id.custom_button1),
                requireView().findViewById(R.id.custom_button2),
                requireView().findViewById(R.id.custom_button3),
                requireView().findViewById(R.id.custom_button4)
        )

        customFunctions.forEachIndexed { index, customFunction ->
            customButtonTitles[index].text = customFunction.split("$")[1]
        }

        var statusString = ""

        // A slot is enabled only when its title was filled, so only the slots that have a matching
        // customFunctions entry can be tapped.
        customButtons.forEachIndexed { index, imageView ->
            val titleView = customButtonTitles[index]
            imageView.isEnabled = titleView.text.isNotEmpty()
            titleView.isEnabled = titleView.text.isNotEmpty()
            statusString += if (titleView.text.isEmpty()) "0" else "1"
        }

        // These checks run after the enabled state is set above.
        if (!requireView().findViewById<ImageView>(R.id.custom_button1).isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button1).setImageResource(ThemeUtils.getResourceId(R.attr.customButton1Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button2).isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button2).setImageResource(ThemeUtils.getResourceId(R.attr.customButton2Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button3).isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button3).setImageResource(ThemeUtils.getResourceId(R.attr.customButton3Disabled, requireContext()))
        }
        if (!requireView().findViewById<ImageView>(R.id.custom_button4).isEnabled) {
            requireView().findViewById<ImageView>(R.id.custom_button4).setImageResource(ThemeUtils.getResourceId(R.attr.customButton4Disabled, requireContext()))
        }

        // Visibility is all or nothing: a single filled slot, as in "1000", keeps all four buttons
        // and titles visible, with the empty ones shown in their disabled image.
        customButtons.forEachIndexed { _, imageView ->
            imageView.visibility = if (statusString == "0000") View.GONE else View.VISIBLE
        }

        customButtonTitles.forEachIndexed { _, textView ->
            textView.visibility = if (statusString == "0000") View.GONE else View.VISIBLE
        }

        Log.d("remote==", "customFunctions -> " + customFunctions.size)

        setUpCustomButtonListeners(customFunctions)
    }

    /**
     * Slot n sends customFunctions[n-1] whole, including the CUSTOMn$label name, which is the key
     * that getRawData looks up.
     */
    private fun setUpCustomButtonListeners(customFunctions: List<String>) {
        requireView().findViewById<ImageView>(R.id.custom_button1).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[0])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button2).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[1])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button3).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[2])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button4).setOnClickListener {
            if (checkInternetConnection()) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[3])
            }
        }
    }

    /**
     * Both lookups key on this appliance's type, brand and codeset plus the function name.
     */
    private fun getRawData(function: String): String {
        return db.getRawData(applianceData.applianceType, applianceData.brand, applianceData.codeset, function)
    }

    private fun getRawDataLength(function: String): String {
        return db.getRawDataLength(applianceData.applianceType, applianceData.brand, applianceData.codeset, function)
    }

    /**
     * In force-local mode the module must be reachable locally, and a failed check shows an alert
     * naming the module's WiFi network. Otherwise any connection type except TYPE_NOT_CONNECTED
     * passes, and a failure vibrates and shows a toast. The button handlers call this before each
     * send.
     */
    internal fun checkInternetConnection(): Boolean {
        var isInternet = true
        if (moduleForceLocal) {
            if (!checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                isInternet = false
                AlertManager.showOkAlert(requireContext(), "Error",
                        "No communication with module. Please connect to '" + db.getWifiName(applianceData.serialNumber) + "' WiFi network. Please check if module is powered on")
            }
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(requireContext(), "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                isInternet = false
            }
        }

        return isInternet
    }

    /**
     * Public entry for a single press. button_action defaults to NA, which uploadApplianceLogs
     * ignores.
     */
    fun generateRawData(function: String, button_action: String = "NA") {
        rawData = getRawData(function)
        rawDataLen = getRawDataLength(function)

        // BACK falls back to RETURN, then EXIT, when the codeset has no data for it
        if (function.contains("BACK") && rawDataLen.isEmpty()) {
            rawDataLen = getRawDataLength("RETURN")
            rawData = getRawData("RETURN")
            if (rawDataLen.isEmpty()) {
                rawDataLen = getRawDataLength("EXIT")
                rawData = getRawData("EXIT")
            }
        }

        generateRequestAndSendMessage(button_action)
    }

    /**
     * Builds both encodings for one press. Example for a non-mrm serial with length "96",
     * frequency "38" and no channel: the TCP length field is the encrypted prefix plus "#%O09638".
     * The IoT message carries the code "[#%O09638]<RAW>1", where RAW is rawData.
     */
    private fun generateRequestAndSendMessage(button_action: String) {

        Log.e("remote==", "rawDataLen = $rawDataLen rawData = $rawData")
        if (rawDataLen.isEmpty()) {
            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
        } else {

            /**
             * Generate Message Object
             */
            val applianceTcpIotMsgModel = ApplianceTcpIotMsgModel()
            // Stays the string null when the module has no wired channels. The builders test for
            // that string before appending a channel.
            var channelNumber = "null"
            if (moduleTypeModel.wiredChannels > 0) {
                channelNumber = getChannelNumber(applianceId)
            }

            // For mrm modules
            if (applianceData.serialNumber.contains("mrm")) {
                // For an mrm serial the TCP message is one string: the prefix, an optional
                // channel, "#%X", a three-digit length, the frequency, the fixed "011", a space
                // and the compressed code. With length "96" and frequency "38" it reads
                // prefix#%X09638011, then a space and the compressed data.
                val compressRawData = CompressRawData()
                val compressedStr = compressRawData.compress(rawData)

                val aesEncryption = AESEncryption()
                val seedValue = "cmps"
                val encryptedStr = aesEncryption.encrypt(applianceData.serialNumber, seedValue)
                val first = encryptedStr.substring(0, encryptedStr.length - 1)

                val sb = StringBuilder(first)
                if (channelNumber != "null") {
                    sb.append(channelNumber)
                }
                sb.append("#%X")
                // This padding rewrites the rawDataLen field itself, so the IoT builder below sees
                // three digits and adds no second zero. Both routes end up with the same padded
                // length.
                if (rawDataLen.length == 2) {
                    rawDataLen = "0$rawDataLen"
                }
                sb.append(rawDataLen)
                sb.append(frequency)
                var editCount = "01"
                sb.append(editCount)
                sb.append("1")

                sb.append(" ")
                sb.append(compressedStr)
                Log.e("remote==", "finalNewTcpMsg = $sb")
                applianceTcpIotMsgModel.tcpMsg = sb.toString()
            }
            // For other modules
            else {
                // For other modules the length header and the code data travel separately, and
                // tcpRawData keeps a leading space. Lengths of two or three digits are padded to
                // three after "#%O". Any other length skips both the channel and the marker and is
                // appended as it is.
                val sb = StringBuilder(getEncryptedString())

                if (rawDataLen.length == 2) {
                    if (channelNumber != "null") {
                        sb.append(channelNumber)
                    }
                    sb.append("#%O0")
                } else if (rawDataLen.length == 3) {
                    if (channelNumber != "null") {
                        sb.append(channelNumber)
                    }
                    sb.append("#%O")
                }

                sb.append(rawDataLen)
                sb.append(frequency)
                applianceTcpIotMsgModel.tcpRawDataLength = sb.toString()
                applianceTcpIotMsgModel.tcpRawData = " $rawData"
            }

            val sbIot = StringBuilder("#%O") // Iot Raw Data Length must have #%O with it

            // Same padding rule as the TCP header: "96" becomes "#%O096" and "120" stays "#%O120".
            // Other lengths get no digits before the frequency.
            if (rawDataLen.length == 2) {
                sbIot.append("0")
                sbIot.append(rawDataLen)
            } else if (rawDataLen.length == 3) {
                sbIot.append(rawDataLen)
            }
            sbIot.append(frequency)

            // With wired channels the code value starts with the channel before the bracket; for
            // example, channel 3 gives 3[#%O09638]<RAW>1.
            applianceTcpIotMsgModel.iotMessage = if (moduleTypeModel.wiredChannels > 0) {
                "{\"state\":{\"desired\":{\"code\":\"" + channelNumber.plus("[" + sbIot.append(
                        "]<$rawData>1").append("\"}}}"))
            } else {
                "{\"state\":{\"desired\":{\"code\":\"[" + sbIot.append(
                        "]<$rawData>1").append("\"}}}")
            }

            /**
             * Set Button tag and add Object to new list
             */
            applianceTcpIotMsgModel.buttonAction = button_action
            // Appending rather than replacing lets the reply handlers see that more than one press
            // arrived while a reply was pending.
            messageList.add(applianceTcpIotMsgModel)
            /**
             * End task here and send message...
             */
            sendMessage()
        }
    }

    /**
     * Returns the AES output for the serial with the rawc seed, minus its final character. The
     * cmps and awss prefixes are trimmed the same way.
     */
    private fun getEncryptedString(): String {
        val aesEncryption = AESEncryption()
        val seedValue = "rawc"
        val encryptedStr = aesEncryption.encrypt(applianceData.serialNumber, seedValue)

        val first = encryptedStr.substring(0, encryptedStr.length - 1)

        return first
    }

    /**
     * Flashes the spinner green on success or red on failure. After 300 ms it hides the spinner
     * and restores the theme tint; the onScreen check skips that step once the fragment is
     * destroyed, because requireContext would then throw.
     */
    private fun progressCancel(success: Boolean) {
        activity?.runOnUiThread {
            progressHt.indeterminateTintList = if (success) ColorStateList.valueOf(Color.GREEN) else ColorStateList.valueOf(Color.RED)
            Handler().postDelayed({
                if (onScreen) {
                    progressHt.visibility = View.INVISIBLE
                    progressHt.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))
                }
            }, 300)
        }
    }

    /**
     * Ends a burst silently: the spinner is hidden without a colour flash.
     */
    private fun hideProgress() {
        activity?.runOnUiThread {
            progressHt.visibility = View.INVISIBLE
        }
    }

    /**
     * Chooses the route for the newest queued press. In force-local mode only TCP is used, and
     * only when no TCP send is pending. Otherwise checkForMethod picks iot or tcp. The stored
     * response method only decides whether a tcp send is preceded by the awss message, because the
     * matching and fallback branches send over the same chosen route. IoT sends are not gated, so
     * each press during an IoT burst goes out at once and raises iotRequestCount.
     */
    private fun sendMessage() {
        startProgress()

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
            val isMethodFound = checkForMethod()
            if (isMethodFound) {
                val responseMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                if (method == "iot" && responseMethod == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp" && responseMethod == "tcp") {
                    if (!msgSentViaTcp) {
                        // If the IoT status equals 2 at this point, the awss message is sent
                        // first, and the 100 ms sleep delays the press behind that request.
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
                            Log.e("remote==", "sendMessageViaTcp 2")
                            sendMessageViaTcp()
                        }
                    }
                }
            } else {
                // No route found. The first time, the delay chain runs; the next time, an alert is
                // shown. While the chain is running nothing happens, and the press stays queued
                // for DelayTimer to send.
                if (!isConnecting) {
                    if (!showConnectingAlert) {
                        showConnectingAlert = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on")
                    }
                }
            }
        }
    }

    /**
     * IoT wins whenever the shared connection status equals 2, and the local check is consulted
     * only otherwise. The result is written to method as a side effect, which the timers rely on
     * after calling this.
     */
    private fun checkForMethod(): Boolean {
        when {
            AWSConnectionClassWithFeedback.statusIOTconnection == 2 -> {
                method = "iot"
                return true
            }
            checkForLocal.checkForLocalCondition(macId, requireContext(), db) -> {
                method = "tcp"
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Both senders take the newest queued press and arm ResponseTimer: 7 s for TCP, 10 s for IoT.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
        checkAndStartResponseTimer("tcp")
    }

    private fun sendMessageViaIot() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendIotRequest(messageModel.iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Returns the last queued model, or a new default model when nothing is queued.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var applianceTcpIotMsgModel = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) {
            applianceTcpIotMsgModel = messageList[messageList.size - 1]
        }
        return applianceTcpIotMsgModel
    }

    /**
     * An mrm serial uses the single tcpMsg and the IP looked up by serial number. Other serials
     * need both the length header and a non-empty rawData field, which holds the most recent
     * press, and use the IP stored for macId. A send whose fields are empty is skipped without
     * notice, leaving any running timer to end the burst.
     */
    private fun sendTCPRequest(tcpRawDataLength: String, tcpRawData: String, tcpMsg: String) {
        Log.e("remote==", "in sendTCPRequest")
        val isModuleTypeOtherModule = applianceData.serialNumber.contains("mrm")

        if (isModuleTypeOtherModule) {
            if (tcpMsg.isNotEmpty()) {
                sendTcpMessageForZDP(tcpMsg)
            }
        } else {
            if (tcpRawDataLength.isNotEmpty() && rawData.isNotEmpty()) {
                sendTCPMessageForOtherModules(tcpRawDataLength, tcpRawData)
            }
        }
    }

    /**
     * On a reply it clears showConnectingAlert and logs POWER actions. If more than one press was
     * queued while this one was pending, it sends the newest through checkAndSendLastRequest;
     * otherwise it stops the timers and closes the burst with a green flash. Errors are only
     * printed, so the timer started with the send decides the outcome.
     */
    private fun sendTCPMessageForOtherModules(tcpRawDataLength: String, tcpRawData: String) {
        val tcpForAppliance = TcpHelperForAppliance(db.getIpAddress(macId), HostSettings.get("module.port", "50505").toInt(), 8000)

        tcpForAppliance.makeTCPRequestForAppliances(tcpRawDataLength, tcpRawData, applianceId, applianceData.serialNumber, db)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    activity?.runOnUiThread {
                        showConnectingAlert = false
                        if (messageList.size > 0) uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)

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
                }) {
                    it.printStackTrace()
                }
    }

    /**
     * Same reply handling as sendTCPMessageForOtherModules, applied to the single mrm message sent
     * through TCPHelper.
     */
    private fun sendTcpMessageForZDP(tcpMsg: String) {
        val network = TCPHelper(db.getIpAddressFromSerialNumber(applianceData.serialNumber), HostSettings.get("module.port", "50505").toInt(), 8000)
        network.makeTcpRequestToGetResponse(tcpMsg, applianceData.serialNumber, db, applianceData.applianceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    activity?.runOnUiThread {
                        showConnectingAlert = false
                        if (messageList.size > 0) uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)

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
                }) {
                    it.printStackTrace()
                }
    }

    /**
     * The module's reply sets the stored last response method: "connected", in any letter case,
     * records iot and "disconnected" records tcp, each with the current time in milliseconds. Any
     * other reply, or an error, leaves the record unchanged.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =" + awssMessage)
        val network = TCPHelper(db.getIpAddress(macId), HostSettings.get("module.port", "50505").toInt(), 8000)
        network.makeTCPRequest(awssMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ responseMessage ->
                    Log.e("remote==", " awss response =$responseMessage")

                    if (responseMessage != null) {
                        Log.e("remote==","response =$responseMessage  awss response receive So update lastResponseMehod")

                        if (responseMessage.equals("connected", true)) {
                            val responseTimeModel = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseTimeModel.mLastResponseMethod = "iot"
                            responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(responseTimeModel)
                        } else if (responseMessage.equals("disconnected", true)) {
                            val responseTimeModel = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseTimeModel.mLastResponseMethod = "tcp"
                            responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(responseTimeModel)
                        }
                    }
                }) { t -> t.printStackTrace() }
    }

    /**
     * The first IoT request of a burst, when the count is 0, snapshots the module's response
     * version. Every request then adds one to iotRequestCount, including the ok code from
     * sendCodeOkWhenIotToLocal.
     */
    private fun sendIotRequest(iotMsg: String) {
        if (iotRequestCount == 0) lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)

        iotRequestCount+=1
        Log.e("remote==", "ht remote iot msg== $iotMsg")
        sendMessageUsingIot.sendIotMessage(requireContext(), applianceData.serialNumber, iotMsg)
    }

    /**
     * Replaces any running response timer. The wait is 7000 ms by default and 10000 ms for iot.
     */
    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        var time = 7000L
        if (method == "iot") {
            time = 10000L
        }
        responseTimer = ResponseTimer(time, time)
        responseTimer?.start()
    }

    /**
     * Resend used by ResponseTimer. It re-runs checkForMethod and resends over the chosen route.
     * Unlike sendMessage, it leaves the route flags as they are and ignores whether the route
     * check passed, reusing the method left by the last successful check.
     */
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val responseMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && responseMethod == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && responseMethod == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else {
            if (method == "iot") {
                Log.e("remote==", "Resend Message via IOT")
                sendMessageViaIot()
            } else {
                if (method == "tcp") {
                    Log.e("remote==", "Resend Message via TCP")
                    sendMessageViaTcp()
                } else {
                    val responseDifference = CalculateResponseDifference()
                    val showAlert = responseDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (showAlert) {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                        return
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

    override fun connectionStatus(status: Int) {
    }

    /**
     * Called by the feedback client. It counts as desired-state feedback only while an IoT send is
     * pending.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * Accepts a CODE-OK only while a reply is awaited, and only when the macId argument equals
     * this appliance's serial number. With more than one press queued it compares versions. With
     * lastResponseVersion 40 and three IoT requests, a reported version of 43 or more means every
     * press landed and the burst ends; 42 means the newest press is resent over IoT.
     */
    override fun refreshList(macId: String?, code: String?) {
        if (doesMessageSent) {
            if (macId == applianceData.serialNumber) {
                if (code == "CODE-OK") {

                    Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")

                    doesMessageSent = false
                    showConnectingAlert = false
                    if (messageList.size > 0 && onScreen) uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)

                    if (messageList.size > 1 && onScreen) {
                        activity?.runOnUiThread {
                            val reportedVersion = db.getResponseVersionFromSerialNumber(macId)
                            Log.e("remote==", "in refreshList() iotRequestCount = $iotRequestCount  lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  mesageList = ${messageList.size}")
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
                        cancelTimers()
                        messageList.clear()
                        iotRequestCount = 0
                        lastResponseVersion = 0
                        progressCancel(true)
                    }
                }
            }
        }
    }

    /**
     * Sends only the newest press, then empties the queue and the IoT count, so the next reply
     * sees at most one entry and ends the burst. In force-local mode the TCP resend is guarded by
     * ForceLocalTimer instead of ResponseTimer.
     */
    private fun checkAndSendLastRequest(method: String) {
        val messageModel = getMessageModelFromList()
        if (method == "iot") {
            doesMessageSent = true
            sendIotRequest(messageModel.iotMessage)
            checkAndStartResponseTimer("iot")
        } else if (method == "tcp") {
            doesMessageSent = true
            sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
            if (moduleForceLocal) {
                checkAndStartForceLocalTimer()
            } else {
                checkAndStartResponseTimer("tcp")
            }
        } else {
            doesMessageSent = false
        }
        messageList.clear()
        iotRequestCount = 0
    }

    /**
     * Replaces any running force-local timer with a fresh 7 s wait.
     */
    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        val time = 7000L

        forceLocalTimer = ForceLocalTimer(time, time)
        forceLocalTimer?.start()
    }

    /**
     * Ends a burst after a timeout. It empties the queue and resets the route flags and the
     * ResponseTimer retry flag.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    /**
     * Sends the fixed desired code ok over IoT before a press is resent over TCP. Because it goes
     * through sendIotRequest, it also raises iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        val message = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(message)
    }

    /**
     * Stops every timer, including the volume repeat, and sets the activity title from callFrom.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()
        timerToSendMessage?.cancel()
        when (callFrom) {
            "HomeFragment" -> {
                activity?.setTitle(getString(R.string.home_remotes))
            }
            "CombinedModule" -> {
                activity?.setTitle(db.getDeviceNameForSerialNumber(applianceData.serialNumber))
            }
            "ControlRoomInnerFragment" -> {
                activity?.setTitle(resources.getString(R.string.room_control))
            }
            else -> {
                activity?.setTitle(getString(R.string.module_setting))
            }
        }
    }

    /**
     * Unregisters the UI listener under the same key that onResume uses, so feedback stops while
     * the fragment is paused. The cast requires the host to be HomeActivity. The room menu items
     * are shown again and Done stays hidden.
     */
    override fun onPause() {
        super.onPause()
        awsConnectionClassWithFeedback.removeListenersForUI("HtRemoteFragment")
        activity?.setTitle("Room Control")

        // set the menu action for the toolbar
        (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
            findItem(R.id.menu_room_change_order)?.isVisible = true
            findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
            findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
            findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
            findItem(R.id.menu_room_done)?.isVisible = false

        }
    }

    /**
     * Registers for feedback and hides all room menu items while the remote is in front.
     */
    override fun onResume() {
        super.onResume()
        awsConnectionClassWithFeedback.addListenerForUI("HtRemoteFragment", this)
        activity?.title = applianceData.applianceName

        // set the menu action for the toolbar
        (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
            findItem(R.id.menu_room_change_order)?.isVisible = false
            findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    /**
     * A 10-character id yields characters 5 and 6, and a 7-character id yields characters 5 to its
     * end, which are also 5 and 6. toInt drops leading zeros, so ABCDE03XYZ gives "3" and ABCDE12
     * gives "12". Any other length returns the string null, which the builders treat as no
     * channel. Non-digit characters at those positions make toInt throw.
     */
    fun getChannelNumber(appId: String): String {
        var channelNumber = "null"
        var numberString = "null"
        if (appId.length == 10) {
            channelNumber = appId.substring(5, 7)
            numberString = channelNumber.toInt().toString()
        } else if (appId.length == 7) {
            channelNumber = appId.substring(5, appId.length)
            numberString = channelNumber.toInt().toString()
        }
        return numberString
    }

    /**
     * Stops the response, force-local, desired-check and delay timers and clears both retry flags.
     * Callers cancel the volume repeat timer separately.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
        doesMsgSentSecondTime = false
        doesForceLocalMsgSend2ndTime = false
    }

    /**
     * Leaving the screen stops all pending timers, so no retry or alert fires while the fragment
     * is stopped.
     */
    override fun onStop() {
        super.onStop()
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    /**
     * Replaces any running desired check with a fresh 3 s wait after an IoT send.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        val time = 3000L
        countDownToCheckDesired = DesiredCheckTimer(time, time)
        countDownToCheckDesired?.start()
    }

    /**
     * Sends the serial, encrypted with the awss seed and minus its final character, over TCP.
     * tcpConnectionForAwss stores how the module replies.
     */
    private fun sendAwssMessage() {
        var encryptedStr = ""
        val aesEncryption = AESEncryption()
        val seedValue = "awss"
        encryptedStr = aesEncryption.encrypt(applianceData.serialNumber, seedValue)
        val first = encryptedStr.substring(0, encryptedStr.length - 1)
        tcpConnectionForAwss(first)
    }

    /**
     * Shown at the start of every send. progressCancel or hideProgress hides it when the burst
     * ends.
     */
    private fun startProgress() {
        progressHt.visibility = View.VISIBLE
    }

    /**
     * Only POWER_ON and POWER_OFF produce a log entry, "turned on" or "turned off", with the
     * appliance and room names. Any other action, including the default NA, returns without
     * logging.
     */
    fun uploadApplianceLogs(buttonAction: String) {
        Log.d("APP_LOGS==", "Logs updated from Home Theatre Remote")

        val action = when (buttonAction) {
            "POWER_ON" -> {
                "turned on"
            }
            "POWER_OFF" -> {
                "turned off"
            }
            else -> {
                return
            }
        }

        UpdateApplianceLogs(requireContext()).generateAndSendLogs(action,
                db.getApplianceName(applianceId),
                db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId)))
    }

    /**
     * Reads the pressed state from the key's drawable. If the key is still down after 600 ms and
     * the connection check passes, it sends the same volume function and schedules the next round,
     * so holding the key sends one command about every 600 ms.
     */
    inner class VolumeRepeatTimer(totalTime: Long, countDown: Long, val function: String) : CountDownTimer(totalTime, countDown) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            var isPressed = false
            val states: IntArray
            if (function == "VOLUME+") {
                states = requireView().findViewById<VolumeButton>(R.id.volume_button).volumeUp.drawable.state
                if (states.isNotEmpty()) isPressed = states.contains(android.R.attr.state_pressed)
            } else if (function == "VOLUME-") {
                states =  requireView().findViewById<VolumeButton>(R.id.volume_button).volumeDown.drawable.state
                if (states.isNotEmpty()) isPressed = states.contains(android.R.attr.state_pressed)
            }
            // An empty drawable state array leaves isPressed false, so the repeat stops.
            if (checkInternetConnection() && isPressed) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(function)
                checkAndStartTimerToSendMessage(function)
            }
        }
    }

    /**
     * Each step does nothing when no press is queued. Otherwise it sends the newest press over IoT
     * if the status equals 2, or over TCP if the module is locally reachable. If neither route
     * works, step 1 starts step 2 after 3 s more, step 2 starts step 3 after 1 s, and step 3
     * empties the queue, flashes red and ends the chain, for 3 + 3 + 1 = 7 s in total.
     */
    inner class DelayTimer(totalTime: Long, countDownTime: Long, private var count: Int) : CountDownTimer(totalTime, countDownTime) {

        override fun onFinish() {
            if (messageList.size > 0) {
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
                } else {
                    when (count) {
                        1 -> {
                            activity!!.runOnUiThread {
                                Toast.makeText(requireContext(), resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
                                timerForDelay = DelayTimer(3000L, 3000L, 2)
                                timerForDelay?.start()
                            }
                        }
                        2 -> {
                            activity!!.runOnUiThread {
                                Toast.makeText(requireContext(), resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
                                timerForDelay = DelayTimer(1000L, 1000L, 3)
                                timerForDelay?.start()
                            }
                        }
                        3 -> {
                            activity!!.runOnUiThread {
                                isConnecting = false
                                messageList.clear()
                                iotRequestCount = 0
                                progressCancel(false)
                                Toast.makeText(requireContext(), resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    inner class ResponseTimer(totalTime: Long, countDownTime: Long) : CountDownTimer(totalTime, countDownTime) {

        override fun onFinish() {
            Log.e("remote==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (messageList.size > 0) {
                // One retry per burst, tracked by doesMsgSentSecondTime, which
                // clearAllVariables and cancelTimers reset. If the first attempt went over IoT and only the local
                // route now qualifies, an "ok" code is pushed over IoT before the same press is
                // resent over TCP.
                if (!doesMsgSentSecondTime && checkForMethod()) {
                    Log.e("remote==", "msgSentViaIot =$msgSentViaIot method =$method")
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
                            AlertManager.showOkAlert(requireContext(), "Error",
                                    "No communication with module. Please turn on mobile data or connect to \"${db.getWifiName(applianceData.serialNumber)}\"")
                        }
                    } else {
                        // Any other case, including a retry where the route did not change,
                        // resends once through checkExecutionTypeAndSendMessage.
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("remote==", "send message second time.")
                    }
                } else {
                    // After the retry is spent, or when no route passes,
                    // CalculateResponseDifference decides between an error alert with a red flash
                    // and a silent end. Either way the burst state is cleared.
                    val responseDifference = CalculateResponseDifference()
                    val showAlert = responseDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (showAlert) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                    } else {
                        clearAllVariables()
                        progressHt.visibility = View.INVISIBLE
                    }
                }
            } else {
                // An empty queue means a reply already closed the burst, so only the spinner is
                // hidden.
                clearAllVariables()
                progressHt.visibility = View.INVISIBLE
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Fires 3 s after an IoT send. If no feedback reached subscribeStatus and the module is
     * locally reachable, it sends the ok code over IoT and the newest press over TCP. It starts no
     * new timer, so the ResponseTimer armed by the IoT send still ends the burst.
     */
    inner class DesiredCheckTimer(totalTime: Long, countDownTime: Long) : CountDownTimer(totalTime, countDownTime) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("remote==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()

                    msgSentViaIot = false
                    msgSentViaTcp = true

                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
                }
            }
        }
    }

    /**
     * Armed for 7 s after each force-local TCP send. A reply within that time cancels it through
     * cancelTimers.
     */
    inner class ForceLocalTimer(totalTime: Long, countDownTime: Long) : CountDownTimer(totalTime, countDownTime) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // The local message is retried once before deciding whether to alert
            val markShowAlert = if (messageList.size == 0 || doesForceLocalMsgSend2ndTime) {
                val responseDifference = CalculateResponseDifference()
                responseDifference.doesShowAlert(applianceData.serialNumber, db)
            } else {
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("remote==", " Send Local message second time")
                    val msgModel = getMessageModelFromList()
                    sendTCPRequest(msgModel.tcpRawDataLength, msgModel.tcpRawData, msgModel.tcpMsg)
                    // Only the resent entry stays queued; the flag sends the next expiry to the
                    // alert decision instead of another retry.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                    return
                } else {
                    val responseDifference = CalculateResponseDifference()
                    responseDifference.doesShowAlert(applianceData.serialNumber, db)
                }
            }
            // Both outcomes reset the same burst state, including the retry flag. They differ only
            // in the red flash and alert versus a silent hide.
            if (markShowAlert) {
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
