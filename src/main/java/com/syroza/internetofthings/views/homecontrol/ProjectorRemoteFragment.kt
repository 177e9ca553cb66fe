/*
 * Drives a projector remote screen. Each button looks up stored raw data for a named function of
 * the appliance's type, brand and codeset, builds one message model holding a TCP form and an IoT
 * desired-state JSON form, queues it in messageList and calls sendMessage. sendMessage picks a
 * route: forced-local modules send only over TCP, watched by ForceLocalTimer. Other modules choose
 * IoT or TCP through checkForMethod and the last response method stored for the module, or fall
 * back to DelayTimer when neither route is up. Replies arrive through refreshList for IoT or the
 * TCP subscribe blocks; either resends the newest queued press or resets the shared flags and
 * counters, and the timers retry, switch routes or alert when no reply comes.
 */
package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.content.res.ColorStateList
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements CallbackForUI so that AWSSubscriptionAndFeedback can call refreshList,
 * subscribeStatus and connectionStatus once onResume registers this fragment under the key
 * PjRemoteFragment.
 */
class ProjectorRemoteFragment : Fragment(), CallbackForUI{


    /**
     * Created in onCreate because it needs a context. Registering with it in onResume is the only
     * way IoT replies reach refreshList and subscribeStatus.
     */
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    /**
     * Fills up to four custom slots from the functions whose whole name matches CUSTOM1 to CUSTOM4
     * followed by a dollar sign. Slots are filled in list order, not by the digit in the name. A
     * slot with no label is disabled and gets its themed disabled image. If all four are empty the
     * whole row is hidden. It uses requireView, so it must run after the view exists.
     */
    private fun initCustomButtons(remoteFunctions: ArrayList<String>) {
        val customFunctions = ArrayList<String>()
        for (function in remoteFunctions){
            // matches needs the full string to fit. CUSTOM4$Freeze qualifies, while CUSTOM5$X or a
            // bare CUSTOM1 does not.
            if (function.matches("CUSTOM[1234]\\$.*".toRegex())){
                customFunctions.add(function)
            }
        }
        val customBtnText = arrayOf(requireView().findViewById<TextView>(R.id.custom_btn1_txt),
            requireView().findViewById<TextView>(R.id.custom_btn2_txt),
            requireView().findViewById<TextView>(R.id.custom_btn3_txt),
            requireView().findViewById<TextView>(R.id.custom_btn4_txt))

        val customImageBtn= arrayOf(requireView().findViewById<ImageView>(R.id.custom_button1),
            requireView().findViewById<ImageView>(R.id.custom_button2),
            requireView().findViewById<ImageView>(R.id.custom_button3),
            requireView().findViewById<ImageView>(R.id.custom_button4))

        for (i in customFunctions.indices){
            // The label is the text before the first dollar sign. For example, CUSTOM1$Keystone
            // labels its slot CUSTOM1.
            customBtnText[i].text = customFunctions[i].split("$")[0]
        }
        // Builds a four-character mask, one 0 or 1 per slot, in slot order. It is used only to
        // test whether every slot is empty.
        var customBtnVisibility = ""
        for (i in 0..3){
            val btnTxtView = customBtnText[i]
            val btnImageView = customImageBtn[i]
            btnImageView.isEnabled = btnTxtView.text.isNotEmpty()
            btnTxtView.isEnabled = btnTxtView.text.isNotEmpty()
            customBtnVisibility += if (btnTxtView.text.isEmpty()) "0" else "1"
        }
        for (i in 0..3){
            // With the mask 0000 all eight views collapse. Any single label, for example mask
            // 0100, keeps all four slots visible, with the empty ones disabled.
            customImageBtn[i].visibility = if (customBtnVisibility == "0000") View.GONE else View.VISIBLE
            customBtnText[i].visibility = if (customBtnVisibility == "0000") View.GONE else View.VISIBLE
        }
        // These checks read the enabled state set by the loop above from the label text.
        if(!requireView().findViewById<ImageView>(R.id.custom_button1).isEnabled){
            requireView().findViewById<ImageView>(R.id.custom_button1).setImageResource(ThemeUtils.getResourceId(R.attr.customButton1Disabled, requireContext()))
        }

        if(!requireView().findViewById<ImageView>(R.id.custom_button2).isEnabled){
            requireView().findViewById<ImageView>(R.id.custom_button2).setImageResource(ThemeUtils.getResourceId(R.attr.customButton2Disabled, requireContext()))
        }

        if(!requireView().findViewById<ImageView>(R.id.custom_button3).isEnabled){
            requireView().findViewById<ImageView>(R.id.custom_button3).setImageResource(ThemeUtils.getResourceId(R.attr.customButton3Disabled, requireContext()))
        }

        if(!requireView().findViewById<ImageView>(R.id.custom_button4).isEnabled){
            requireView().findViewById<ImageView>(R.id.custom_button4).setImageResource(ThemeUtils.getResourceId(R.attr.customButton4Disabled, requireContext()))
        }

        Log.d("remote==", "customFunctions -> "+customFunctions.size)
        // Listeners are bound with the same list that labelled the slots, so slot i sends the
        // entry shown on it.
        setUpCustomButtonListeners(customFunctions)
    }

    private lateinit var db: DatabaseManager
    /**
     * Three-second watch started after each IoT send. If no desired echo arrives in that time, the
     * newest message is resent over TCP when the module is local.
     */
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    /**
     * Stored response version read just before the first IoT publish of a batch. refreshList
     * compares this plus iotRequestCount with the version reported now.
     */
    private var lastResponseVersion = 0
    /**
     * Set from the applianceId argument. getChannelNumber reads its length and characters.
     */
    private var applianceId: String = ""
    private lateinit var applianceData: ApplianceData
    /**
     * Name of the calling screen. onDestroy picks the toolbar title from it.
     */
    private var callFrom: String = ""
    /**
     * True from a send until a matching reply or reset clears it. refreshList ignores callbacks
     * while it is false.
     */
    private var doesMessageSent: Boolean = false
    /**
     * Marks that ResponseTimer already retried this batch. The next expiry then ends the batch
     * with an alert or a silent reset instead of retrying.
     */
    private var doesMsgSentSecondTime: Boolean = false
    /**
     * Raw data and its length string for the last pressed function. An empty length means no code
     * is stored for that function.
     */
    private var rawData: String = ""
    private var rawDataLen: String = ""
    /**
     * Looked up once from the appliance's type, brand and codeset. It is appended to every TCP and
     * IoT header.
     */
    private var frequency: String = ""
    /**
     * True from onCreateView until onDestroy. Reply callbacks and the delayed spinner reset check
     * it before touching the UI or sending again.
     */
    private var onScreen: Boolean = false
    private lateinit var macId: String
    private var moduleTypeModel : ModuleType = ModuleType()
    private val sendMessageUsingIot = SendMessageUsingIot()
    /**
     * Lets sendMessage start DelayTimer only once per run of failures. Any reply clears it. A
     * later unreachable send while it is still set shows an alert instead.
     */
    private var showConnectingAlert: Boolean = false
    /**
     * True while the DelayTimer steps run, so sendMessage neither starts another chain nor alerts
     * in that time.
     */
    private var isConnecting: Boolean = false
    private var timerForDelay: DelayTimer? = null
    private lateinit var progressPj : ProgressBar
    private val checkForLocal = CheckForLocal()
    /**
     * Route chosen by checkForMethod, either iot or tcp. It keeps its previous value whenever
     * checkForMethod finds no route.
     */
    private var method : String = "iot"
    /**
     * Set by subscribeStatus during an IoT send. DesiredCheckTimer reads it to decide on a TCP
     * fallback.
     */
    private var doesDesiredReceive: Boolean = false
    private var responseTimer: ResponseTimer? = null
    private var timerToSendMessage: SendMessageTimer? = null
    /**
     * Read from the database in onCreateView. When true, every send goes over TCP under
     * ForceLocalTimer, and checkInternetConnection requires the local condition.
     */
    private var moduleForceLocal : Boolean = false
    /**
     * msgSentViaIot and msgSentViaTcp record the route used by the current batch. Several timers
     * flip them, and sendMessage skips a TCP send while msgSentViaTcp is already true.
     */
    private var msgSentViaIot = false;
    private var msgSentViaTcp = false;
    /**
     * Messages built since the last reset. Every send uses only the last entry. More than one
     * entry means presses arrived while a send was pending.
     */
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    /**
     * Count of IoT publishes since the last reset, including code ok publishes. refreshList adds
     * it to lastResponseVersion to get the expected reported version.
     */
    private var iotRequestCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onResume calls addListenerForUI.
        this.awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(this.requireContext())
    }

    /**
     * Loads the appliance, MAC address, module type, frequency and force-local flag from the
     * database, keyed by the applianceId argument. The lateinit fields are filled here, so every
     * listener and timer depends on this running first.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView =  inflater.inflate(R.layout.fragment_projector_remote, container, false)
        progressPj = rootView.findViewById(R.id.pj_progress) as ProgressBar
        onScreen = true
        db = DatabaseManager(requireContext())

        arguments?.let {
            // applianceId must be present in the arguments; a null value fails the cast to String.
            applianceId = it.getString("applianceId") as String
            callFrom = it.getString("callFrom") ?: ""
        }

        this.applianceData = db.getAppliance(this.applianceId)
        this.macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        this.moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        frequency = db.getFrequency(applianceData.applianceType, applianceData.brand, applianceData.codeset)

        // The flag is stored as an integer, and only 1 counts as forced local.
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==", "in onCreate() moduleForceLocal = "+moduleForceLocal)

        // When the module is reachable locally at screen open, an awss probe refreshes the stored
        // last response method before the first press.
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)){
            sendAwssMessage()
        }

        rootView.setOnClickListener { }

        // Return the View for the fragment's UI
        return rootView
    }

    /**
     * Encrypts the command awss with the serial number and drops the last character of the result,
     * as the cmps and rawc prefixes also do. It then sends the result over TCP, and
     * tcpConnectionForAwss stores the route implied by the reply.
     */
    private fun sendAwssMessage() {
        /**
         * "tcpConnectionForAwss()" -  is for checking the Iot communication is working or not
         * When Iot communication is not working then we pass method = tcp for further communication.
         */
        val encrypt = AESEncryption()
        val encMsg = encrypt.encrypt(applianceData.serialNumber, "awss")
        val encryptedAwssMsg = encMsg.substring(0, encMsg.length - 1)
        tcpConnectionForAwss(encryptedAwssMsg)
    }

    /**
     * Clears onScreen first so that pending TCP replies and the delayed spinner reset skip UI
     * work. It then cancels every timer, including the volume repeat. The toolbar title is
     * restored for the screen named in callFrom, and unknown or empty values get the module
     * settings title.
     */
    override fun onDestroy() {
        super.onDestroy()
        //notify to screen that the activity is destroyed so it should not do any call-backs
        onScreen = false

        cancelTimers()
        timerToSendMessage?.cancel()

        when (callFrom) {
            "ControlRoomInnerFragment" -> {
                activity?.setTitle(resources.getString(R.string.room_control))
            }
            "CombinedModule" -> {
                activity?.setTitle(db.getDeviceNameForSerialNumber(applianceData.serialNumber))
            }
            "HomeFragment" -> {
                activity?.setTitle(getString(R.string.home_remotes))
            }
            else -> {
                activity?.setTitle(getString(R.string.module_setting))
            }
        }
    }

    /**
     * Restores the room-control toolbar: it sets the title and shows the room menu items, except
     * done. The host activity must be a HomeActivity, or the casts below throw.
     */
    override fun onPause() {
        super.onPause()
        activity?.setTitle("Room Control")
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_change_order)?.setVisible(true)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.setVisible(true)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_edit_fav_scene)?.setVisible(true)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.setVisible(true)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_done)?.setVisible(false)
    }

    /**
     * Registers for IoT feedback, then shows the appliance name and hides the room-editing menu
     * items that onPause shows again.
     */
    override fun onResume() {
        super.onResume()
        awsConnectionClassWithFeedback.addListenerForUI("PjRemoteFragment", this)

        activity?.setTitle(applianceData.applianceName)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_change_order)?.setVisible(false)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.setVisible(false)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_edit_fav_scene)?.setVisible(false)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.setVisible(false)
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.menu_room_done)?.setVisible(false)

    }

    /**
     * Cancels every timer so no retry or alert fires while the screen is hidden. doesMessageSent
     * and messageList are left as they are.
     */
    override fun onStop() {
        super.onStop()
        cancelTimers()
        timerToSendMessage?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // using this empty click listener to avoid the view click behaviour

        view.setOnClickListener { }


        // Read once and shared by the custom slots and the input dialog. Each listener group below
        // binds to views that exist only after onCreateView.
        val remoteFunctions = db.getRemoteFunctions(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        initCustomButtons(remoteFunctions)
        primaryFunctionsListener()
        playPauseListeners()
        forwardRewindListeners()
        remoteNavigationListeners()
        volumeInputListeners(remoteFunctions)

    }

    /**
     * Back sends BACK, and generateRawData falls back to RETURN and EXIT. The input button offers
     * the stored input names in a dialog. The volume keys send once on touch-down and start a 600
     * ms repeat that runs while the key stays pressed; touch-up stops it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun volumeInputListeners(remoteFunctions: ArrayList<String>) {
        requireView().findViewById<BackInputButton>(R.id.back_input_button).backButton.setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("BACK")}
        }

        requireView().findViewById<BackInputButton>(R.id.back_input_button).inputButton.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            // Uses contains, not startsWith, so any entry with INPUT$ anywhere in it is offered.
            val filterInputsStartsWith = ArrayList<String>()
            for (item in remoteFunctions) {
                if (item.contains("INPUT$")) {
                    filterInputsStartsWith.add(item)
                }
            }
            val filterInputName = ArrayList<String>(filterInputsStartsWith.size)
            for (item in filterInputsStartsWith) {
                // Keeps the text between the first and second dollar signs, so INPUT$HDMI1 is
                // listed as HDMI1.
                filterInputName.add(item.split("$")[1])
            }
            if (filterInputName.isNotEmpty()){
                RemoteInputDialog(requireContext(), filterInputName, { selectedInput ->
                    if (checkInternetConnection()){
                        // Rebuilds the full key, for example HDMI1 becomes INPUT$HDMI1, so the
                        // stored raw data for that input is found.
                        generateRawData("INPUT\$$selectedInput")
                    }
                }).show()
            }else{
                // With no named inputs stored, a plain INPUT lookup is tried. If it is missing
                // too, generateRequestAndSendMessage shows the not-available toast.
                if (checkInternetConnection()){generateRawData("INPUT")}
            }
        }

        requireView().findViewById<VolumeButton>(R.id.volume_button).volumeUp.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()){
                        VibrationUtil.createVibration(requireContext())
                        generateRawData("VOLUME+")
                        // The first press is sent at once; the timer only handles repeats while
                        // the key is held.
                        checkAndStartTimerToSendMessage("VOLUME+")
                    }
                }
                MotionEvent.ACTION_UP -> {
                    timerToSendMessage?.cancel()
                }
            }
            // Returning false leaves the event to the view's own touch handling, which updates the
            // pressed state that SendMessageTimer reads.
            false
        }

        requireView().findViewById<VolumeButton>(R.id.volume_button).volumeDown.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (checkInternetConnection()){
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
     * Each direction key and OK sends one function name; OK maps to SELECT. None of them passes a
     * button action, so none is logged.
     */
    private fun remoteNavigationListeners() {
        requireView().findViewById<ImageView>(R.id.ok_button).setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("SELECT")}
        }
        requireView().findViewById<ImageView>(R.id.right_button).setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("RIGHT")}
        }
        requireView().findViewById<ImageView>(R.id.left_button).setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("LEFT")}
        }
        requireView().findViewById<ImageView>(R.id.up_button).setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("UP")}
        }
        requireView().findViewById<ImageView>(R.id.down_button).setOnClickListener {
            if (checkInternetConnection()){VibrationUtil.createVibration(requireContext());generateRawData("DOWN")}
        }
    }

    /**
     * Play, pause and stop each send one function with the default action NA, so
     * uploadApplianceLogs records nothing for them.
     */
    private fun playPauseListeners() {

        requireView().findViewById<ImageView>(R.id.pause_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("PAUSE")
            }

        }

        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("PLAY")
            }

        }

        requireView().findViewById<ImageView>(R.id.stop_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("STOP")
            }

        }
    }

    /**
     * The mapping is fast_backward to SKIP REWIND, fast_forward to SKIP FORWARD, backward to
     * REWIND and forward to NEXT.
     */
    private fun forwardRewindListeners() {
        requireView().findViewById<ImageView>(R.id.fast_backward_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP REWIND")
            }

        }

        requireView().findViewById<ImageView>(R.id.fast_forward_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("SKIP FORWARD")
            }

        }

        requireView().findViewById<ImageView>(R.id.backward_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("REWIND")
            }

        }

        requireView().findViewById<ImageView>(R.id.forward_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("NEXT")
            }

        }
    }

    /**
     * With remote type 1, the separate off button is hidden and the power button gets the round
     * selector, but only if the connection check passes at setup. Other types show the off button.
     * Power and off pass POWER_ON and POWER_OFF, the only actions that uploadApplianceLogs
     * records.
     */
    private fun primaryFunctionsListener() {
        val remoteType = db.getRemoteType(applianceData.applianceType, applianceData.brand, applianceData.codeset)
        if (remoteType == "1"){
            // This check runs while the screen opens, so it can already show a toast or alert. On
            // failure it leaves both buttons as the layout set them.
            if (checkInternetConnection()){
                requireView().findViewById<ImageView>(R.id.pj_off_button).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.power_button).setImageAttr(R.attr.roundPowerButtonSelector)
            }
        }else{
            requireView().findViewById<ImageView>(R.id.pj_off_button).visibility = View.VISIBLE
        }


        requireView().findViewById<ImageView>(R.id.pj_off_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("POWER OFF","POWER_OFF")
            }

        }

        requireView().findViewById<ImageView>(R.id.power_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("POWER","POWER_ON")
            }

        }

        requireView().findViewById<ImageView>(R.id.mute_button).setOnClickListener {
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData("MUTE")
            }
        }
    }

    /**
     * Sends the encrypted probe to the IP stored for the MAC address. A connected reply stores iot
     * as the last response method and a disconnected reply stores tcp, each with the current time
     * in milliseconds. Other replies and errors change nothing. sendMessage and
     * checkExecutionTypeAndSendMessage later read the stored method.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String){
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage ="+awssMessage)
        val ipAddress = db.getIpAddress(macId)
        // The port comes from HostSettings under module.port, with 50505 passed as the fallback.
        val tcpConn = TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpConn.makeTCPRequest(awssMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Log.e("remote==", " awss response ="+response)
                // the response may be null, in which case the last response method is left unchanged
                if (response != null){
                    Log.e("remote==", "response ="+response+"  awss response receive So update lastResponseMehod")
                    // The comparison ignores case, so CONNECTED is treated like connected.
                    if (response.equals("connected", ignoreCase = true)){
                        val responseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        responseData.mLastResponseMethod = "iot"
                        responseData.mLastResponseMili = "${System.currentTimeMillis()}"
                        db.upsertModuleResponseTime(responseData)
                    }else if (response.equals("disconnected", ignoreCase = true)){
                        val responseData = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        responseData.mLastResponseMethod = "tcp"
                        responseData.mLastResponseMili = "${System.currentTimeMillis()}"
                        db.upsertModuleResponseTime(responseData)
                    }
                }
            },
                { error -> error.printStackTrace() }
            )
    }

    /**
     * Acts only while a send is pending, and only for a CODE-OK reply whose mac argument equals
     * this appliance's serial number. It logs the newest message's power action. If more presses
     * are queued, it checks on the UI thread whether the module already reported enough versions;
     * otherwise it resets the batch with the success tint.
     */
    override fun refreshList(mac: String, responseCode: String) {
        if (doesMessageSent){
            if (mac == applianceData.serialNumber && responseCode == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = "+messageList.size)
                doesMessageSent = false
                // Clearing this after a reply means a later failure starts DelayTimer again
                // instead of alerting at once.
                showConnectingAlert = false

                when {
                    messageList.size > 0 && onScreen -> {
                        uploadApplianceLogs(messageList[messageList.size-1].buttonAction)
                    }
                    else -> {
                    }
                }

                if (messageList.size > 1 && onScreen){
                    activity?.runOnUiThread {
                        val responseVersion = db.getResponseVersionFromSerialNumber(mac)
                        Log.e("remote==", "in refreshList() iotRequestCount = "+iotRequestCount+"  lastResponseVersion = "+lastResponseVersion+" reportedVersion = "+responseVersion+"  mesageList = "+messageList.size)
                        // Example: version 40 read before the first publish and 3 publishes give
                        // 43. A reported version of 43 or more means every publish landed, so the
                        // queue is dropped; a reported 42 resends the newest press over IoT.
                        val sendReqVersionCount = lastResponseVersion+iotRequestCount
                        Log.e("remote==", "sendReqVerCount ="+sendReqVersionCount+" reportedVer ="+responseVersion)
                        if (sendReqVersionCount <= responseVersion){
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            doesMsgSentSecondTime = false
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            progressCancel(true)
                        }else{
                            Log.e("remote==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                }else{
                    // A single message, or a screen that is no longer shown, ends the batch: every
                    // timer stops and the counters reset.
                    cancelTimers()
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    doesMsgSentSecondTime = false
                    progressCancel(true)
                }
            }
        }
    }

    /**
     * Only POWER_OFF and POWER_ON produce an entry, as turned off or turned on, with the appliance
     * and room names read from the database. Every other action, including the default NA, returns
     * before any lookup.
     */
    fun uploadApplianceLogs(buttonAction: String) {
        Log.d("APP_LOGS==", "Logs updated from Projector Remote")
        val text : String = if (buttonAction == "POWER_OFF"){
            "turned off"
        }else if (buttonAction == "POWER_ON"){
            "turned on"
        }else{
            return
        }
        val updateApplianceLogs = UpdateApplianceLogs(requireContext())
        val applianceName = db.getApplianceName(applianceId)
        val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
        updateApplianceLogs.generateAndSendLogs(text, applianceName, roomName)
    }

    /**
     * Publishes a desired code of ok before a batch switches from IoT to TCP. It goes through
     * sendIotRequest, so it also counts toward iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        sendIotRequest("{\"state\":{\"desired\":{\"code\":\"ok\"}}}")
    }

    /**
     * Tints the spinner one colour for flag true and another for false. After 300 ms it hides the
     * spinner and restores the theme tint, if the screen is still shown. Callers pass true after a
     * reply and false on failure paths.
     */
    private fun progressCancel(flag: Boolean){
        activity?.runOnUiThread {
            progressPj.setIndeterminateTintList(ColorStateList.valueOf(if (flag) -0xff0100 else -0x10000))
            // A Handler created with no looper uses the current thread's looper. Here that is the
            // main thread inside runOnUiThread, so the reset runs there.
            Handler().postDelayed({
                if (onScreen) {
                    progressPj.visibility = View.INVISIBLE
                    progressPj.setIndeterminateTintList(ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor,requireContext())))
                }
            }, 300)
        }
    }

    /**
     * Counts a status event as the desired echo only while the current batch went over IoT, which
     * stops DesiredCheckTimer from falling back to TCP.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * Cancelling the previous watch means only the newest IoT send is checked.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        // Both values are 3000, so onTick never does useful work and only onFinish matters.
        countDownToCheckDesired = DesiredCheckTimer(3000,3000)
        countDownToCheckDesired!!.start()
    }

    inner class DesiredCheckTimer (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) { }

        /**
         * If no echo arrived within three seconds and the module is local, it publishes code ok,
         * flips the route flags to TCP and sends the newest message over TCP. If the module is not
         * local, nothing happens here and ResponseTimer still ends the batch.
         */
        override fun onFinish() {
            /**
             * If desired message not receive on iot then need to send msg via TCP
             */
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)){
                    Log.e("remote==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val msgObj : ApplianceTcpIotMsgModel = getMessageModelFromList()
                    sendTCPRequest(msgObj.tcpRawDataLength, msgObj.tcpRawData, msgObj.tcpMsg)
                }
            }
        }
    }

    /**
     * Each slot sends the entry at its index as the lookup key, the whole string including the
     * dollar sign and what follows. Slots without an entry were disabled in initCustomButtons.
     */
    private fun setUpCustomButtonListeners(customFunctions: List<String>) {
        requireView().findViewById<ImageView>(R.id.custom_button1).setOnClickListener{
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[0])
            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button2).setOnClickListener{
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[1])
            }

        }
        requireView().findViewById<ImageView>(R.id.custom_button3).setOnClickListener{
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[2])

            }
        }
        requireView().findViewById<ImageView>(R.id.custom_button4).setOnClickListener{
            if (checkInternetConnection()){
                VibrationUtil.createVibration(requireContext())
                generateRawData(customFunctions[3])

            }
        }
    }

    /**
     * Stores the raw data and its length for the function in rawData and rawDataLen, which
     * generateRequestAndSendMessage and sendTCPRequest read afterwards. buttonAction defaults to
     * NA, which uploadApplianceLogs ignores.
     */
    fun generateRawData(function: String, buttonAction: String = "NA"){
        rawData = getRawData(function)
        rawDataLen = getRawDataLength(function)
        // Uses contains, so any name with BACK in it gets the fallback. RETURN is tried first,
        // then EXIT, and the data comes from whichever lookup ran last.
        if (function.contains("BACK") && rawDataLen.isEmpty()){
            rawDataLen = getRawDataLength("RETURN")
            rawData =  getRawData("RETURN")
            if (rawDataLen.isEmpty()){
                rawDataLen = getRawDataLength("EXIT")
                rawData =  getRawData("EXIT")
            }
        }

        generateRequestAndSendMessage(buttonAction)
    }

    /**
     * An empty length shows a toast and sends nothing. Otherwise it builds one model. Serials
     * containing mrm get a single compressed TCP string; other serials get a TCP header and raw
     * data kept apart. All of them get the IoT JSON. The model is queued and sendMessage runs.
     */
    private fun generateRequestAndSendMessage(buttonAction: String) {
        Log.e("remote==", "rawDataLen = "+rawDataLen+" rawData = "+rawData)
        if (rawDataLen.isEmpty()){
            Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
        }else{
            val msgObj = ApplianceTcpIotMsgModel()

            //generating the channel number
            var channelNumber : String = "null"
            if (moduleTypeModel.wiredChannels > 0) {
                channelNumber = getChannelNumber(applianceId)
            }
            if (applianceData.serialNumber.contains("mrm")) {
                val compressedRawData = CompressRawData().compress(rawData)
                val encrypt = AESEncryption()
                val encMsg = encrypt.encrypt(applianceData.serialNumber, "cmps")
                // Dropping the final character matches the awss and rawc prefixes built elsewhere
                // here.
                val encryptedMsg = encMsg.substring(0, encMsg.length - 1)

                //For MRM modules
                /*
                cmps + *EncryptedData + #%X + LEN + FREQ + "01" + "1" + " " + compressed raw data
                 */
                val finalNewTcpMsg = StringBuilder()
                finalNewTcpMsg.append(encryptedMsg)
                if (channelNumber != "null"){
                    finalNewTcpMsg.append(channelNumber)
                }
                finalNewTcpMsg.append("#%X")
                // a two-digit length is padded with a leading 0
                if (rawDataLen.length == 2) {
                    rawDataLen = "0$rawDataLen"
                }
                finalNewTcpMsg.append(rawDataLen)
                finalNewTcpMsg.append(frequency)
                finalNewTcpMsg.append("01")
                finalNewTcpMsg.append("1")
                finalNewTcpMsg.append(" ")
                finalNewTcpMsg.append(compressedRawData)
                Log.e("remote==", "finalNewTcpMsg = $finalNewTcpMsg")
                msgObj.tcpMsg = finalNewTcpMsg.toString()
            }else{

                //For other modules
                val finalTcpMsg = StringBuilder()
                // Every non-mrm TCP header starts with the encrypted rawc prefix, so it is
                // appended before the channel and marker.
                finalTcpMsg.append(getEncryptedString())


                // For a two-digit length the padding 0 is part of the marker, so 85 gives #%O085.
                // Three-digit lengths use #%O directly. Any other length gets no channel and no
                // marker, only the length and frequency.
                if (rawDataLen.length == 2) {
                    if (channelNumber!= "null"){
                        finalTcpMsg.append(channelNumber)
                    }
                    finalTcpMsg.append("#%O0")

                } else if (rawDataLen.length == 3) {
                    if (channelNumber!= "null"){
                        finalTcpMsg.append(channelNumber)
                    }
                    finalTcpMsg.append("#%O")
                }
                finalTcpMsg.append(rawDataLen)
                finalTcpMsg.append(frequency)
                val len = finalTcpMsg.toString()

                // tcpRawDataLength holds the whole prefix, header, length and frequency, and
                // tcpRawData holds the raw data with a leading space.
                // sendTCPMessageForOtherModules receives both.
                msgObj.tcpRawData = " $rawData"
                msgObj.tcpRawDataLength = len
            }

            //IoT message
            val finalTcpMsg = StringBuilder("#%O")
            if (rawDataLen.length == 2) {
                finalTcpMsg.append("0")
                finalTcpMsg.append(rawDataLen)
            } else if (rawDataLen.length == 3) {
                finalTcpMsg.append(rawDataLen)
            }
            finalTcpMsg.append(frequency)
            val len = finalTcpMsg.toString()
            val finalIotMsgForOtherModule = StringBuilder()
            // With wired channels, the channel number sits before the opening bracket, as in
            // 3[header]<raw>1. Without wired channels the code starts at the bracket.
            if (moduleTypeModel.wiredChannels > 0){
                finalIotMsgForOtherModule.append("{\"state\":{\"desired\":{\"code\":\"")
                finalIotMsgForOtherModule.append(channelNumber)
                finalIotMsgForOtherModule.append("[")
            }else{
                finalIotMsgForOtherModule.append("{\"state\":{\"desired\":{\"code\":\"[")
            }

            finalIotMsgForOtherModule.append(len)
            finalIotMsgForOtherModule.append("]<")
            finalIotMsgForOtherModule.append(rawData)
            finalIotMsgForOtherModule.append(">1\"}}}")
            msgObj.iotMessage = finalIotMsgForOtherModule.toString()
            msgObj.buttonAction = buttonAction
            // Appended, not replaced, so presses during a pending send pile up; only the newest is
            // sent later.
            messageList.add(msgObj)

            sendMessage()
        }

    }

    /**
     * A 10-character id yields the two characters at positions 5 and 6; a 7-character id yields
     * positions 5 to the end. toInt and back drops leading zeros, so 05 becomes 5. Other lengths
     * return the string null, which callers treat as no channel. Non-digit characters make toInt
     * throw.
     */
    fun getChannelNumber(appId: String): String {
        val formatChannelNumber : String = if (appId.length == 10){
            appId.substring(5,7)
        } else if (appId.length == 7){
            appId.substring(5, appId.length)
        } else {
            return "null"
        }
        val intNumber = formatChannelNumber.toInt()
        return intNumber.toString()
    }

    /**
     * Same scheme as the awss and cmps prefixes, using rawc. It builds the start of every non-mrm
     * TCP header.
     */
    private fun getEncryptedString(): String {
        val encrypt = AESEncryption()
        val encMsg = encrypt.encrypt(applianceData.serialNumber, "rawc")
        return encMsg.substring(0, encMsg.length - 1)
    }

    /**
     * Keyed by the appliance's type, brand and codeset plus the function name, as stored for this
     * codeset.
     */
    private fun getRawData(func: String): String {
        return db.getRawData(applianceData.applianceType, applianceData.brand, applianceData.codeset, func)
    }

    private fun getRawDataLength(func: String): String {
        return db.getRawDataLength(applianceData.applianceType, applianceData.brand, applianceData.codeset, func)
    }

    /**
     * Every button passes through this check. Forced-local modules pass only when the local
     * condition holds, and otherwise get an alert naming the module's WiFi network. Other modules
     * only need the phone to have some network; with none, the phone vibrates and a toast shows.
     */
    fun checkInternetConnection(): Boolean {
        return if (moduleForceLocal){
            /**
             * In case of moduleForceLocal = true
             */
            when {
                checkForLocal.checkForLocalCondition(macId, requireContext(), db) -> {
                    true
                }
                else -> {
                    AlertManager.showOkAlert(
                        requireContext(),
                        "Error",
                        "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on"
                    )
                    false
                }
            }
        }else{
            /**
             * In case of moduleForceLocal = false
             */
            val status: Int = NetworkConnectionDetector.getConnectivityStatus(requireContext())
            return if (status == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                false
            } else true
        }

    }

    /**
     * Uses runOnUiThread because ForceLocalTimer and checkExecutionTypeAndSendMessage call it from
     * timer callbacks.
     */
    private fun hideProgress() {
        activity?.runOnUiThread { progressPj.visibility = View.INVISIBLE }
    }

    /**
     * Runs on the caller's thread. sendMessage, its only caller, is reached from click listeners
     * and timer callbacks.
     */
    private fun startProgress(){
            progressPj.visibility = View.VISIBLE
    }

    /**
     * Connection status events are ignored here; checkForMethod reads the static IoT status
     * directly each time.
     */
    override fun connectionStatus(code: Int) {
    }

    /**
     * Reads the stored response version only on the first publish of a batch, then counts every
     * publish. refreshList uses both to tell whether earlier publishes were answered.
     */
    private fun sendIotRequest(msg: String) {
        if (iotRequestCount == 0){
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==", "pj remote iot msg== "+msg)
        sendMessageUsingIot.sendIotMessage(requireContext(), applianceData.serialNumber, msg)
    }

    /**
     * Replacing any running repeat timer keeps a single repeat chain, even if both volume keys are
     * touched.
     */
    private fun checkAndStartTimerToSendMessage(func: String){
        timerToSendMessage?.cancel()
        timerToSendMessage = SendMessageTimer(600, 600, func)
        timerToSendMessage!!.start()
    }

    /**
     * Every 600 ms it checks whether the matching volume key's drawable is still pressed. If it
     * is, and the connection check passes, it sends the function again and re-arms itself, so
     * holding a key repeats it. Any other function gives an empty state array and ends the chain.
     */
    inner class SendMessageTimer (millisInFuture: Long, countDownInterval: Long, val function: String) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) { }

        override fun onFinish() {
            var sendBtnPressed = false
            val states: IntArray = if(function == "VOLUME+"){
                requireView().findViewById<VolumeButton>(R.id.volume_button).volumeUp.drawable.state
            }else if (function == "VOLUME-"){
                requireView().findViewById<VolumeButton>(R.id.volume_button).volumeDown.drawable.state
            }else{
                IntArray(0)
            }
            if (states.isNotEmpty()) {
                for (state in states) {
                    if (state == android.R.attr.state_pressed) {
                        sendBtnPressed = true
                        break
                    }
                }
            }

            if (checkInternetConnection() && sendBtnPressed) {
                VibrationUtil.createVibration(requireContext())
                generateRawData(function)
                checkAndStartTimerToSendMessage(function)
            }
        }
    }

//inner class for timer.............................................................
    /**
     * Timer for response time
     */
    inner class ResponseTimer (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) { }

        /**
         * Fires 10 s after an IoT send or 7 s after a TCP send if no reply reset the batch. On the
         * first expiry with messages queued, it retries once; with no route or after the retry,
         * CalculateResponseDifference chooses between an alert and a quiet reset. An empty queue
         * just resets.
         */
        override fun onFinish() {
            Log.e("remote==", " messagesList = "+ messageList.size +" doesMsgSentSecondTime = "+doesMsgSentSecondTime)
            if (messageList.size > 0){
                if (doesMsgSentSecondTime == false){
                    if (checkForMethod()){
                        Log.e("remote==", "msgSentViaIot ="+msgSentViaIot+" method ="+method)
                        // The batch went over IoT but the route is now tcp, so the IoT link
                        // changed after the send. Code ok is published before switching to TCP.
                        if (msgSentViaIot && method == "tcp"){
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true

                            Log.e("remote==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                            // The msgSentViaTcp guard allows one TCP send per batch here. If TCP
                            // was already used, or the module is not local, the batch ends with an
                            // alert naming the WiFi network.
                            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db) && !msgSentViaTcp){
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 3")
                                sendMessageViaTcp()
                            }else{
                                clearAllVariables()
                                progressCancel(false)
                                AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please turn on mobile data or connect to \"${db.getWifiName(applianceData.serialNumber)}\"")
                            }
                        }else{
                            // Set before resending, so the next expiry takes the final branch
                            // instead of retrying again.
                            doesMsgSentSecondTime = true
                            checkExecutionTypeAndSendMessage()

                            Log.e("remote==", "send message second time.")
                        }
                    }else{
                        val calDiff = CalculateResponseDifference()
                        if (calDiff.doesShowAlert(applianceData.serialNumber, db)) {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")

                        }else{
                            clearAllVariables()
                            progressPj.visibility = View.INVISIBLE
                        }
                    }
                }else{
                    val calDiff = CalculateResponseDifference()
                    if (calDiff.doesShowAlert(applianceData.serialNumber, db)) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")

                    }else{
                        clearAllVariables()
                        progressPj.visibility = View.INVISIBLE
                    }
                }
            }else{
                clearAllVariables()
                progressPj.visibility = View.INVISIBLE
            }
        }
    }
//inner class for timer.............................................................
//inner class for timer.............................................................

    /**
     * Timer for connecting and check internet connection delay
     */
    inner class DelayTimer (millisInFuture: Long, countDownInterval: Long, var step: Int) : CountDownTimer(millisInFuture, countDownInterval){
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Three steps run at 3 s, 3 s and 1 s, about 7 s in total after
         * checkAndStartTimerForDelay. At each step, an IoT status of 2 sends the newest message
         * over IoT, and a local module gets it over TCP. Otherwise steps 1 and 2 toast and chain
         * the next step, and step 3 clears the queue and shows the failure tint.
         */
        override fun onFinish() {
            if (messageList.isNotEmpty()) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                }else if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)){
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                }else{
                    when(step){
                        1 ->{
                            requireActivity().runOnUiThread {
                                Toast.makeText(requireContext(), resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
                                // The next step is started from inside this callback, so only one
                                // DelayTimer chain exists and timerForDelay always points at it
                                // for cancelTimers.
                                timerForDelay = DelayTimer(3000, 3000, 2)
                                timerForDelay!!.start()
                            }
                        }
                        2 ->{
                            requireActivity().runOnUiThread {
                                Toast.makeText(requireContext(), resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
                                timerForDelay = DelayTimer(1000, 1000, 3)
                                timerForDelay!!.start()
                            }
                        }
                        3 ->{
                            requireActivity().runOnUiThread {
                                isConnecting = false
                                messageList.clear()
                                iotRequestCount = 0
                                progressCancel(false)
                                Toast.makeText(requireContext(), resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
//inner class for timer.............................................................
//inner class for timer.............................................................

    /**
     * Timer for force local
     */
    private fun checkAndStartForceLocalTimer(){
        // Restarts the 7 s window for a forced-local send, so only one such timer runs at a time.
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000,7000)
        forceLocalTimer!!.start()
    }

    /**
     * Declared here but shared by sendMessage, checkAndSendLastRequest and cancelTimers.
     */
    private var forceLocalTimer: ForceLocalTimer? = null


    inner class ForceLocalTimer (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval){
        override fun onTick(millisUntilFinished: Long) { }

        /**
         * Also armed by checkAndSendLastRequest for forced-local modules. Every ending branch
         * clears the queue, the counter, both route flags and the second-send flag; it alerts only
         * when CalculateResponseDifference says so.
         */
        override fun onFinish() {
            // The first expiry resends the newest message over TCP once, keeps only that message
            // queued and re-arms the timer. The next expiry finds the flag set and ends the batch.
            if (messageList.size != 0 && doesForceLocalMsgSend2ndTime == false){
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("remote==", " Send Local message second time")
                    val messageObj = getMessageModelFromList()
                    sendTCPRequest(messageObj.tcpRawDataLength, messageObj.tcpRawData, messageObj.tcpMsg)
                    // Clearing the subList view removes everything but the last element, so five
                    // queued messages leave just the fifth. The guard above ensures the list is
                    // not empty.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                }else{
                    val calDiff = CalculateResponseDifference()
                    if (calDiff.doesShowAlert(applianceData.serialNumber, db)) {
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")

                    }else{
                        messageList.clear()
                        iotRequestCount = 0
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        doesForceLocalMsgSend2ndTime = false
                        hideProgress()
                    }
                }
            }else{
                val calDiff = CalculateResponseDifference()
                if (calDiff.doesShowAlert(applianceData.serialNumber, db)) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")

                }else{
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
//inner class for timer.............................................................

    private fun checkAndStartTimerForDelay() {
        // isConnecting is set before the timer starts, so presses during the three steps neither
        // start another chain nor alert.
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(), "Checking network..", Toast.LENGTH_LONG).show()
        timerForDelay = DelayTimer(3000, 3000, step = 1)
        timerForDelay!!.start()
    }

    /**
     * Allows one TCP resend per forced-local batch. It is cleared when a TCP reply arrives or the
     * batch ends.
     */
    private var doesForceLocalMsgSend2ndTime: Boolean = false

    /**
     * this function is to check where to send data i.e. Local or
     * Remote.
     */
    private fun sendMessage() {

        startProgress()
        // For forced-local modules only the first press of a batch is sent. Later presses stay
        // queued until a TCP reply or ForceLocalTimer sends the newest one.
        if (moduleForceLocal) {
            /**
             * when user have only internet connection and no local connection than we need to show alert
             * "no communication with module" This logic is added for moduleForceLocal
             */
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                val messageObj = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(
                    messageObj.tcpRawDataLength,
                    messageObj.tcpRawData,
                    messageObj.tcpMsg
                )
                checkAndStartForceLocalTimer()
            }
        }else{
            if (checkForMethod()) {
                // Compares the route available now with the last route the module answered on. The
                // iot branches behave the same. In the tcp and tcp branch, an IoT status of 2
                // first sends an awss probe and pauses 100 ms before the TCP send.
                val responseMethodFromDb = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                if (method == "iot" && responseMethodFromDb == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp" && responseMethodFromDb == "tcp") {
                    if (!msgSentViaTcp) {
                        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                            sendAwssMessage()
                            /**
                             * When we are in LOCAL MODE and then if we turn on mobile data it takes time
                             * to connect to Iot connection thus in order to get the Iot connection
                             * we need to wait till that connection is created.
                             */
                            try {
                                Thread.sleep(100) // wait for 100 ms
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
                } else if (method == "iot") {
                    //if user at remote screen and there is internet connection than it is iot so
                    //msg sent via iot.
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
            } else {
                // With no route, the first failure starts DelayTimer and later failures alert
                // until a reply clears showConnectingAlert. While DelayTimer runs nothing happens,
                // and the press stays queued for it to send.
                if (!isConnecting) {
                    if (!showConnectingAlert) {
                        showConnectingAlert = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(
                            requireContext(),
                            "Error",
                            "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on"
                        )
                    }
                }
            }
        }
    }

    /**
     * Marks the batch as pending and arms the 7 s ResponseTimer. The payload is always the newest
     * queued message.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val messageObj = getMessageModelFromList()
        sendTCPRequest(
            messageObj.tcpRawDataLength,
            messageObj.tcpRawData,
            messageObj.tcpMsg)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Same as the TCP path, but it publishes the newest IoT JSON and arms the 10 s ResponseTimer.
     */
    private fun sendMessageViaIot() {
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * mrm serials send the single prebuilt string. Other serials need a non-empty header and a
     * non-empty rawData field, the data of the last looked-up function. Empty inputs send nothing
     * and leave the running timer to end the batch.
     */
    private fun sendTCPRequest(tcpRawDataLength: String, tcpRawData: String, tcpMsg: String){
        Log.e("remote==", "in sendTCPRequest")
        if (applianceData.serialNumber.contains("mrm")){
            if (tcpMsg.isNotEmpty()) {
                sendTcpMessageForZDP(tcpMsg)
            }
        }else{
            if (tcpRawDataLength.isNotEmpty() && rawData.isNotEmpty()) {
                sendTCPMessageForOtherModules(tcpRawDataLength, tcpRawData)
            }
        }
    }

    /**
     * Sends the mrm string to the IP stored for the serial number. On a reply it logs the newest
     * power action, clears showConnectingAlert, and then either resends the newest queued press or
     * resets every flag and counter with the success tint. Errors are only printed, so the running
     * timer finishes the batch.
     */
    private fun sendTcpMessageForZDP(finalTcpMessage: String) {

        //do tcp request.
        val ipAddress = db.getIpAddressFromSerialNumber(applianceData.serialNumber)
        val tcpConn =
            TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpConn.makeTcpRequestToGetResponse(
            finalTcpMessage,
            applianceData.serialNumber,
            db,
            applianceData.applianceId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ status ->
                when {
                    messageList.size > 0 -> {
                        uploadApplianceLogs(messageList[messageList.size-1].buttonAction)
                    }
                    else -> {
                    }
                }
                showConnectingAlert = false

                activity?.runOnUiThread {
                    if (messageList.size > 1 && doesMessageSent && onScreen){
                        checkAndSendLastRequest("tcp")
                    }else{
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
            }, { error -> error.printStackTrace() })
    }

    /**
     * Handles replies the same way as the mrm path, but the IP comes from the MAC address, and
     * TcpHelperForAppliance gets the header and raw data separately, with the ids and the
     * database.
     */
    private fun sendTCPMessageForOtherModules(tcpRawDataLength: String, tcpRawData: String) {
        val ipAddress = db.getIpAddress(macId)
        val tcpConn =
            TcpHelperForAppliance(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpConn.makeTCPRequestForAppliances(
            tcpRawDataLength,
            tcpRawData,
            applianceId,
            applianceData.serialNumber,
            db
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ status ->

                when {
                    messageList.size > 0 -> {
                        uploadApplianceLogs(messageList[messageList.size-1].buttonAction)
                    }
                    else -> {
                    }
                }
                showConnectingAlert = false
                activity?.runOnUiThread {
                    // More than one queued message means presses arrived during the send. The
                    // newest goes out as the last request, which then clears the queue.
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
            },
                { error -> error.printStackTrace() })
    }

    /**
     * IoT wins whenever its status reads 2, even if the module is also local; otherwise a local
     * module gives tcp. With neither, it returns false and leaves method at its previous value.
     */
    private fun checkForMethod(): Boolean {
        method = if (AWSConnectionClassWithFeedback.statusIOTconnection == 2){
            "iot"
        }else{
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)){
                "tcp"
            }else
                return false
        }

        return true
    }

    /**
     * Resends the last message using the current method and the module's last response method.
     */
    private fun checkExecutionTypeAndSendMessage() {
        // The result is not checked here, so when no route is found, method keeps its previous
        // value and the branches below use that.
        checkForMethod()
        val responseMethodFromDb = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && responseMethodFromDb == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && responseMethodFromDb == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else if (method == "iot") {
            Log.e("remote==", "Resend Message via IOT")
            sendMessageViaIot()
        } else if (method == "tcp") {
            Log.e("remote==", "Resend Message via TCP")
            sendMessageViaTcp()
        } else {
            val calDiff = CalculateResponseDifference()
            if (calDiff.doesShowAlert(applianceData.serialNumber, db)) {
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

    /**
     * Sends only the newest queued message over the given route. Forced-local TCP is watched by
     * ForceLocalTimer and everything else by ResponseTimer. Resetting iotRequestCount after the
     * publish means the next IoT send takes a fresh version snapshot.
     */
    private fun checkAndSendLastRequest(method: String) {
        val messageObj = getMessageModelFromList()
        when (method) {
            "tcp" -> {
                doesMessageSent = true
                sendTCPRequest(messageObj.tcpRawDataLength, messageObj.tcpRawData, messageObj.tcpMsg)
                if (moduleForceLocal){
                    checkAndStartForceLocalTimer()
                }else{
                    checkAndStartResponseTimer("tcp")
                }
            }
            "iot" -> {
                doesMessageSent = true
                sendIotRequest(messageObj.iotMessage)
                checkAndStartResponseTimer("iot")
            }
            else -> {
                doesMessageSent = false
            }
        }
        /**
         * After sending last request clear list.
         */
        messageList.clear()
        iotRequestCount = 0
    }

    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        val finalMsgObj : ApplianceTcpIotMsgModel

        /** returns the last message of the list, or an empty model when the list is empty */
        val lastIndexMsgObj = ApplianceTcpIotMsgModel()
        // Only the last entry is returned, so every resend path uses the most recent press and
        // ignores older ones.
        if (messageList.size > 0) {
            finalMsgObj = messageList[messageList.size-1]
        } else {
            finalMsgObj = lastIndexMsgObj
        }

        return finalMsgObj
    }

    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        val mills = when (method) {
            "iot" -> {
                10000L
            }
            else -> {
                /* For IOT timer is 10 Sec and for TCP timer is 7 Sec*/
                7000L
            }
        }
        // Equal arguments mean the timer only reports onFinish.
        responseTimer = ResponseTimer(mills, mills)
        responseTimer!!.start()
    }

    /**
     * Leaves SendMessageTimer running; onStop and onDestroy cancel it separately.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    /**
     * Unlike the TCP reply handlers, this leaves doesMessageSent and doesForceLocalMsgSend2ndTime
     * unchanged.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }
}
