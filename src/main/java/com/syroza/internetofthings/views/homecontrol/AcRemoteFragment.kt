/*
 * Drives an air-conditioner remote screen. It reads the appliance's five-digit status from the
 * local database, shows power, temperature, fan and swing, and turns each button press into a
 * looked-up IR code wrapped both as a TCP payload and as an IoT desired-state JSON. Each press
 * appends an entry to messageList, and sendMessage picks IoT or local TCP from the IoT connection
 * status, local reachability and the stored last response method. Replies come back through
 * refreshList for IoT and through the Rx TCP callbacks, which log the action, store the status and
 * then either resend the newest queued entry or reset the shared flags. ResponseTimer,
 * ForceLocalTimer, DesiredCheckTimer and DelayTimer handle retries, the IoT-to-TCP fallback and
 * error alerts, and onPause pushes the current parameters out and hands the state back to the
 * target fragment.
 */
package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AcParamsUtil
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CalculateResponseDifference
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RemoteFunctionsCommonClass
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.views.schedule.ScheduleAddEditFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_ac_remote.view.*

class AcRemoteFragment : Fragment(), CallbackForUI {

    // Loaded from the database by applianceId in onCreateView and reloaded in refreshList when an
    // update for this appliance arrives; its serial number keys most database lookups and every
    // outgoing message.
    private lateinit var applianceData: ApplianceData
    // Created in onCreate; onResume registers this fragment with it under the key
    // "AcRemoteFragment", which is how refreshList and subscribeStatus get called.
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    // Looked up from the serial number in onCreateView; it feeds every checkForLocalCondition call
    // and the IP lookup for non-mrm and awss TCP requests.
    private lateinit var macId: String
    // Current set point. The plus and minus buttons keep it within minTemp..maxTemp, and
    // getStatusString writes it as two digits, so values outside 0..99 would change the status
    // length.
    private var temperature: Int = 0
    // With the starting values 0 and 100, no temperature step passes the bounds checks;
    // onCreateView replaces both from GetAcMaxMinTemp before the buttons are wired in
    // onViewCreated.
    private var maxTemp: Int = 0
    private var minTemp: Int = 100
    // 0 means AUTO and 1 to 3 are the explicit speeds; the speed button cycles through 0..3 and
    // the value becomes the fourth status digit.
    private var fanSpeed: Int = 0
    // Power state; acFunctionsEnable enables or dims the other controls from it, and it becomes
    // the first status digit.
    private var acOn: Boolean = false
    // 0 is off and 1 is on, stored as the fifth status digit.
    private var swing: Int = 0

    // Queue of built messages for the current batch. Every send takes the newest entry, so presses
    // made while a request is pending only add entries. When a reply finds more than one entry,
    // the newest is sent once more and the queue is cleared.
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    // Module capabilities from the database; a positive wiredChannels makes
    // generateRequestAndSendMessage prefix the channel number taken from applianceId.
    private var moduleTypeModel: ModuleType = ModuleType()

    private lateinit var db: DatabaseManager
    private var applianceId = ""
    // roomPos and appTypePos come from the arguments and index HomeFragment.allRoomsArrList in
    // onPause when the screen was not opened from "Remotes".
    private var roomPos = 0
    private var appTypePos = 0
    private lateinit var progressAc: ProgressBar
    private val sendMessageUsingIot = SendMessageUsingIot()
    // True between onResume and onPause; refreshList redraws the dashboard only while it is set.
    private var isScreenOn = false
    // Each timer field holds one instance at a time: the checkAndStart helpers cancel the previous
    // timer before creating a new one, and cancelTimers stops them all.
    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    // Set whenever a request goes out and cleared by a TCP reply that ends the batch or by an IoT
    // CODE-OK. refreshList ignores CODE-OK while it is false, and the TCP reply handlers resend
    // only while it is true.
    private var doesMessageSent = false
    // Transport flags for the request in flight. msgSentViaTcp stops sendMessage from opening a
    // second TCP request, and msgSentViaIot tells ResponseTimer and subscribeStatus that the
    // pending request went over IoT.
    private var msgSentViaIot = false
    private var msgSentViaTcp = false
    private val checkForLocal = CheckForLocal()
    // Set in onCreateView and cleared in onDestroy; reply handlers resend queued messages, and
    // progressCancel restores the spinner, only while it is true.
    private var onScreen = false
    // IR code and its length string from the last lookup. An empty rawDataLen means no codeset row
    // matched, and a length of 2 or 3 characters selects the prefix format in
    // generateRequestAndSendMessage.
    private var rawData = ""
    private var rawDataLen = ""
    // Looked up once per appliance type, brand and codeset in onCreateView, and appended after the
    // length in both payloads.
    private var frequency = ""
    // Names the opening screen. onDestroy picks the activity title from it, and for "Remotes"
    // onPause returns the serialized appData argument instead of editing the shared room list.
    private var callFrom = ""
    // True when the database flag for this module equals 1. In that case sends go over TCP only,
    // checkInternetConnection tests local reachability instead of network presence, and
    // ForceLocalTimer replaces ResponseTimer.
    private var moduleForceLocal = false
    private lateinit var acFunctionsCommonClass: RemoteFunctionsCommonClass
    // Counts IoT sends since the queue was last cleared. The first send of a batch also snapshots
    // lastResponseVersion, and refreshList adds the two to predict the version that should be
    // reported.
    private var iotRequestCount = 0
    // Allows a single retry per batch in ResponseTimer; cleared by clearAllVariables or by a reply
    // that ends the batch.
    private var doesMsgSentSecondTime = false
    // Resolves theme attributes, such as the fan icons, to resource ids.
    private lateinit var themeUtils: ThemeUtils

    // Enables the swing, speed, plus, minus and timer buttons only while acOn is true, and dims
    // them to 0.3 alpha otherwise. The dashboard and temperature display change only their alpha,
    // not their enabled state, and the power buttons are not changed here.
    private fun acFunctionsEnable() {
        requireView().ac_swing_button.isEnabled = acOn
        requireView().ac_speed_button.isEnabled = acOn
        requireView().ac_plus_button.isEnabled = acOn
        requireView().ac_minus_button.isEnabled = acOn
        requireView().ac_timer_button.isEnabled = acOn

        requireView().ac_dashboard.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_swing_button.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_speed_button.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_plus_button.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_minus_button.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_timer_button.alpha = if (acOn) 1.0f else 0.3f
        requireView().ac_temp_btn.alpha = if (acOn) 1.0f else 0.3f
    }

    // Transport chosen by checkForMethod, either "iot" or "tcp"; it keeps its previous value when
    // checkForMethod finds neither available.
    private var method = "iot"
    // Response version read from the database at the first IoT send of a batch; reset to 0 when an
    // IoT reply ends the batch.
    private var lastResponseVersion = 0
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    // Set by subscribeStatus after an IoT send; DesiredCheckTimer checks it 3 seconds later to
    // decide whether to switch to TCP.
    private var doesDesiredReceive = false
    // Allows one resend in force-local mode; set by ForceLocalTimer and cleared when a TCP reply
    // ends the batch or the timer gives up.
    private var doesForceLocalMsgSend2ndTime = false

    // Publishes a desired state whose code is "ok" over IoT before a request is moved to TCP, in
    // ResponseTimer and DesiredCheckTimer. It goes through sendIotRequest, so it also raises
    // iotRequestCount.
    private fun sendCodeOkWhenIotToLocal() {
        val msgJsonFormat = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(msgJsonFormat)
    }

    // True while the DelayTimer chain runs; sendMessage then only queues the new entry, and the
    // chain sends the newest one if a transport appears.
    private var isConnecting = false
    // False until the first press finds no transport. That press starts the DelayTimer chain and
    // later ones show the WiFi alert at once; only a TCP reply or an IoT CODE-OK sets it back to
    // false.
    private var showConnectingAlert = false
    private var timerForDelay: DelayTimer? = null

    // Connection status changes are not acted on by this screen.
    override fun connectionStatus(status: Int) {

    }

    // Three-stage wait for a transport. Stage 1 (3 s) comes from checkAndStartTimerForDelay, and
    // stage 2 (3 s) and stage 3 (1 s) come from the toast helpers, so a press with no connection
    // gives up after about 7 seconds. At the end of any stage, IoT is tried first, then local TCP,
    // and the newest queued entry is sent.
    inner class DelayTimer(millisecondsFuture: Long, countDownInterval: Long, var stage : Int)
        : CountDownTimer(millisecondsFuture, countDownInterval){
        override fun onFinish() {
            // Does nothing if the queue was emptied in the meantime, for example by a reply or by
            // the final failure.
            if (messageList.size > 0) {
                // Same preference as checkForMethod: IoT status 2 wins over a reachable local
                // module.
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    //Send message via iot
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    //Send msg via local
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                } else {
                    // No transport yet. Each stage's helper shows its toast; stages 1 and 2 start
                    // the next stage, and stage 3 clears the queue and reports failure.
                    when (stage) {
                        1 -> activity!!.runOnUiThread { showConnectingToast(this@AcRemoteFragment) }
                        2 -> activity!!.runOnUiThread { showSlowInternetToast(this@AcRemoteFragment) }
                        3 -> activity!!.runOnUiThread { showConnectFailedToast(this@AcRemoteFragment) }
                    }
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    // Stops every pending timer but leaves the queue and flags as they are; callers that end a
    // batch reset those themselves.
    private fun cancelTimers(){
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    // Sends the newest queued entry over the given transport, then empties the queue and
    // iotRequestCount. Because the queue is empty afterwards, the reply to this resend uploads no
    // log, and a ResponseTimer expiry only hides the spinner. Resetting iotRequestCount makes the
    // next IoT send take a fresh version snapshot. With moduleForceLocal, a TCP resend is watched
    // by ForceLocalTimer instead of ResponseTimer.
    private fun checkAndSendLastRequest(from: String) {
        val messageModel = getMessageModelFromList()
        if (from == "iot") {
            doesMessageSent = true
            sendIotRequest(messageModel.iotMessage)
            checkAndStartResponseTimer(from)
        } else if (from == "tcp") {
            doesMessageSent = true
            sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
            if (moduleForceLocal) {
                checkAndStartForceLocalTimer()
            } else {
                checkAndStartResponseTimer(from)
            }
        } else {
            // Any other source sends nothing but still clears the queue.
            doesMessageSent = false
        }
        messageList.clear()
        iotRequestCount = 0
    }

    // Single 7-second watch on a force-local TCP send; starting it replaces any running one.
    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer?.start()
    }

    // Waits 10 seconds for an IoT reply and 7 for a TCP reply. Each send restarts it, so the
    // timeout counts from the latest send.
    private fun checkAndStartResponseTimer(from: String) {
        responseTimer?.cancel()
        val time: Long = if (from == "iot") 10000 else 7000
        responseTimer = ResponseTimer(time, time)
        responseTimer?.start()
    }

    // Starts stage 1 of the DelayTimer chain and marks the fragment as connecting, so further
    // presses only queue.
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(), "Checking network..", Toast.LENGTH_LONG).show()
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay?.start()
    }

    // Starts the 3-second check for a desired-state acknowledgment after an IoT send.
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = DesiredCheckTimer(3000, 3000)
        countDownToCheckDesired?.start()
    }

    // Retry path used by ResponseTimer. It recomputes the transport, and comparing it with the
    // stored last response method only changes the log text, since the matching and non-matching
    // branches send over the same method. The result of checkForMethod is not checked here, so
    // when nothing is available, method keeps its previous value and that transport is used.
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val lastResponseMethod = db.getResponseMethodFromSerialNumber(
                applianceData.serialNumber)
        if (method == "iot" && lastResponseMethod == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && lastResponseMethod == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else {
            if (method == "iot") {
                Log.e("remote==", "Resend Message via IOT")
                sendMessageViaIot()
            } else if (method == "tcp") {
                Log.e("remote==", "Resend Message via TCP")
                sendMessageViaTcp()
            } else {
                // CalculateResponseDifference decides from the stored response data whether the
                // failure gets an alert or just a hidden spinner; the queue and transport flags
                // are cleared either way.
                val calculateResponseDifference = CalculateResponseDifference()
                val isAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                if (isAlert) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error",
                            "No communication with module")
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

    // Returns true and sets method to "iot" when the IoT connection status is 2; otherwise it sets
    // method to "tcp" when the module passes the local check. It returns false, without touching
    // method, when neither holds. IoT is checked first, so a reachable local module is used only
    // when IoT is not at status 2.
    private fun checkForMethod(): Boolean {
        Log.e("remote==", "in checkForMethod()  iotStatClass = " + AWSConnectionClassWithFeedback.statusIOTconnection)
        method = if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            "iot"
        } else {
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                "tcp"
            } else {
                return false
            }
        }
        return true
    }

    // Gate run before every state-changing button. In force-local mode it requires the module to
    // pass the local check and names the WiFi network in the alert. Otherwise it only requires the
    // phone to have some network connection, not that the module is reachable. The button handlers
    // already vibrate, so a failed check here vibrates a second time.
    private fun checkInternetConnection(): Boolean {
        var doesDeviceConnect = true
        if (moduleForceLocal) {
            if (!checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                AlertManager.showOkAlert(requireContext(), "Error",
                        "No communication with module. Please connect to '" + db.getWifiName(applianceData.serialNumber) + "' " +
                                "WiFi network. Please check if module is powered on")
                doesDeviceConnect = false
            }
        } else {
            val connectionStatus = NetworkConnectionDetector.getConnectivityStatus(requireContext())
            if (connectionStatus == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(context, "Please check internet connection or wifi..",
                        Toast.LENGTH_SHORT).show()
                doesDeviceConnect = false
            }
        }
        return doesDeviceConnect
    }

    // Resets the queue, counter, transport flags and retry flag; doesMessageSent, the timers and
    // doesForceLocalMsgSend2ndTime are left as they are.
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    // Looks up the IR code for the new fan speed and relaxes the key when nothing matches: first
    // the full state, then swing as the literal "null", then temperature and swing as "null" with
    // only the fan kept. Example: 24 degrees, fanSpeed 2 and swing 1 try ("temp 24", "SWING ON",
    // "FAN 2"), then ("temp 24", "null", "FAN 2"), then ("null", "null", "FAN 2").
    private fun generateFanSpeedRawData() {
        val curTemp = "temp " + temperature
        val fanSpd = if (fanSpeed == 0) "FAN AUTO" else "FAN " + fanSpeed
        val swingStatus = if (swing == 0) "SWING OFF" else "SWING ON"

        rawDataLen = getRawDataLengthAc(curTemp, swingStatus, fanSpd)
        rawData = getRawDataAc(curTemp, swingStatus, fanSpd)
        // An empty length string is the no-match signal; rawData is replaced together with it, so
        // both come from the same key.
        if (rawDataLen.isEmpty()) {
            rawDataLen = getRawDataLengthAc(curTemp, "null", fanSpd)
            rawData = getRawDataAc(curTemp, "null", fanSpd)
            if (rawDataLen.isEmpty()) {
                rawDataLen = getRawDataLengthAc("null", "null", fanSpd)
                rawData = getRawDataAc("null", "null", fanSpd)
            }
        }

        // The status string reflects the fragment's state after the change, not which fallback key
        // matched.
        val msgJsonFormat = getStatusString()
        generateRequestAndSendMessage(msgJsonFormat, "FAN")
    }

    // Power on first tries a dedicated code keyed "AC ON" in the swing slot, with temperature and
    // fan as "null". If none exists, it sends a full-state code with the current temperature, FAN
    // 1 and SWING OFF. Power off uses the generic appliance lookup keyed by type, brand, codeset
    // and "AC OFF".
    private fun generateOnOffRawData() {
        val acStatus: String

        if (acOn){
            rawDataLen = getRawDataLengthAc("null", "AC ON", "null")
            rawData = getRawDataAc("null", "AC ON", "null")
            if (rawDataLen.isEmpty()) {
                val curTemp = "temp " + temperature
                // These locals shadow the fanSpeed and swing fields, so the fallback code uses FAN
                // 1 and SWING OFF while the status string still carries the fields' values.
                val fanSpeed = "FAN 1"
                val swing = "SWING OFF"

                rawDataLen = getRawDataLengthAc(curTemp, swing, fanSpeed)
                rawData = getRawDataAc(curTemp, swing, fanSpeed)
            }
        } else {
            acStatus = "AC OFF"
            rawData = db.getRawData(applianceData.applianceType, applianceData.brand,
                    applianceData.codeset, acStatus)
            rawDataLen = db.getRawDataLength(applianceData.applianceType,
                    applianceData.brand, applianceData.codeset,acStatus)
        }

        val msgJsonFormat = getStatusString()
        generateRequestAndSendMessage(msgJsonFormat, "ON_OFF")
    }

    // Wraps the current rawData into both payloads and queues them. The TCP length field is the
    // encrypted serial, then the channel number if any, then "#%O0" for a 2-character length or
    // "#%O" for a 3-character one, then rawDataLen and frequency; the raw data gets a leading
    // space. The IoT code is the optional channel, then "[#%O" plus the length padded to three
    // digits and the frequency, then "]<", the raw data and ">1". Example: length "96", channel
    // "3" and frequency F give the TCP field enc+"3#%O096F" and the IoT code "3[#%O096F]<raw>1".
    private fun generateRequestAndSendMessage(acStatus: String, action: String) {
        val acMsgWithIotFormat: String

        var channelNumber = "null"
        val irIotText: String
        val irTcpText: String
        // Without wired channels the literal "null" stays, and both payloads omit the channel.
        if (moduleTypeModel.wiredChannels > 0) {
            channelNumber = getChannelNumber(applianceId)
        }
        val iotMsgModel = ApplianceTcpIotMsgModel()
        var encryptedText: String = getEncryptedString()
        val temperatureBuilder: StringBuilder

        // Any other length adds no marker here, leaving the encrypted text followed directly by
        // rawDataLen and frequency.
        if (rawDataLen.length == 2) {
            temperatureBuilder = StringBuilder(encryptedText)
            if (channelNumber != "null")
                temperatureBuilder.append(channelNumber)
            temperatureBuilder.append("#%O0")
            encryptedText = temperatureBuilder.toString()
        } else if (rawDataLen.length == 3) {
            temperatureBuilder = StringBuilder(encryptedText)
            if (channelNumber != "null")
                temperatureBuilder.append(channelNumber)
            temperatureBuilder.append("#%O")
            encryptedText = temperatureBuilder.toString()
        }

        irTcpText = encryptedText + rawDataLen + frequency
        iotMsgModel.tcpRawData = " " + rawData
        iotMsgModel.tcpRawDataLength = irTcpText

        // Padding to three digits gives the IoT length field the same width for 2- and 3-character
        // lengths; any other length yields just "#%O" followed by the frequency.
        val iotRawDataLenBuilder = StringBuilder("#%O")
        if (rawDataLen.length == 2) {
            iotRawDataLenBuilder.append("0")
            iotRawDataLenBuilder.append(rawDataLen)
        } else if (rawDataLen.length == 3) {
            iotRawDataLenBuilder.append(rawDataLen)
        }
        irIotText = iotRawDataLenBuilder.append(frequency).toString()
        acMsgWithIotFormat = if (moduleTypeModel.wiredChannels > 0)
            "{\"state\":{\"desired\":{\"code\":\"$channelNumber[$irIotText]<$rawData>1\"}}}"
        else
            "{\"state\":{\"desired\":{\"code\":\"[$irIotText]<$rawData>1\"}}}"

        iotMsgModel.iotMessage = acMsgWithIotFormat
        iotMsgModel.acStatus = acStatus
        iotMsgModel.buttonAction = action
        // The entry is appended before sendMessage runs because sendMessage, and every later
        // resend, reads the newest entry from the list.
        messageList.add(iotMsgModel)

        sendMessage()
    }

    // Same relaxed lookup as the fan path, but the last attempt keeps the temperature and drops
    // fan and swing: full state, then swing as "null", then fan and swing as "null".
    private fun generateTemperatureRawData() {
        val curTemp = "temp " + temperature
        val fanSpd = if (fanSpeed == 0) "FAN AUTO" else "FAN " + fanSpeed
        val swingStatus = if (swing == 0) "SWING OFF" else "SWING ON"
        rawData = getRawDataAc(curTemp, swingStatus, fanSpd)
        rawDataLen = getRawDataLengthAc(curTemp, swingStatus, fanSpd)
        if (rawDataLen.isEmpty()) {
            rawData = getRawDataAc(curTemp, "null", fanSpd)
            rawDataLen = getRawDataLengthAc(curTemp, "null", fanSpd)
            if (rawDataLen.isEmpty()) {
                rawData = getRawDataAc(curTemp, "null", "null")
                rawDataLen = getRawDataLengthAc(curTemp, "null", "null")
            }
        }

        val msgJsonFormat = getStatusString()
        generateRequestAndSendMessage(msgJsonFormat, "TEMP")
    }

    // Encrypts the serial number with the "rawc" argument and drops the final character of the
    // result; the encryption must return at least one character, or substring throws.
    private fun getEncryptedString(): String {
        val aesEncryption = AESEncryption()
        var encryptedText = aesEncryption.encrypt(applianceData.serialNumber, "rawc")
        encryptedText = encryptedText.substring(0, encryptedText.length - 1)
        return encryptedText
    }

    // Maps 0..3 to the auto, low, medium and high icon attributes, and any other value to the auto
    // icon; the caller resolves the attribute through themeUtils.
    private fun getFanSpeedIcon(fanSpeed: Int): Int {
        var fanSpeedIcon = R.attr.acFanAutoIcon
        when (fanSpeed) {
            0 -> fanSpeedIcon = R.attr.acFanAutoIcon
            1 -> fanSpeedIcon = R.attr.acFanLowIcon
            2 -> fanSpeedIcon = R.attr.acFanMediumIcon
            3 -> fanSpeedIcon = R.attr.acFanHighIcon
        }
        return fanSpeedIcon
    }

    // Text counterpart of getFanSpeedIcon, with the same fallback to AUTO.
    private fun getFanSpeedText(fanSpeed: Int): String {
        var fanSpeedText = "AUTO"
        when (fanSpeed) {
            0 -> fanSpeedText = "AUTO"
            1 -> fanSpeedText = "LOW"
            2 -> fanSpeedText = "MEDIUM"
            3 -> fanSpeedText = "HIGH"
        }
        return fanSpeedText
    }

    // Returns the newest queued entry, or a new empty model when the queue is empty, so callers
    // get a non-null model in both cases.
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var model = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) {
            model = messageList[messageList.size - 1]
        }
        return model
    }

    // The database call takes fan speed before swing, while this wrapper takes swing before fan
    // speed; keep the argument order straight when calling either one.
    private fun getRawDataAc(temp: String,
                             swing: String, fanSpeed: String): String {
        return db.getRawDataForAc(applianceData.brand,
                applianceData.codeset, temp, fanSpeed, swing)

    }

    // Same argument reordering as getRawDataAc; the two are called with identical keys so the code
    // and its length stay in step.
    private fun getRawDataLengthAc(temp: String,
                                   swing: String, fanSpeed: String): String {
        return db.getRawDataLengthForAc(applianceData.brand, applianceData.codeset,
                temp, fanSpeed, swing)
    }

    // Builds the five-character status: power digit, two-digit temperature, fan digit, swing
    // digit. Example: on, 24 degrees, fan 2 and swing 1 give "12421"; off at 18 degrees with auto
    // fan and swing off gives "01800". setAcDashboard, onPause and uploadApplianceLogs read these
    // positions.
    private fun getStatusString() : String{
        var onOff = 0
        if (acOn) {onOff = 1}
        return String.format("%d%02d%1d%1d", onOff, temperature, fanSpeed, swing)
    }

    // Posted to the UI thread because timer and reply callbacks call it.
    private fun hideProgress() {
        activity?.runOnUiThread { progressAc.visibility = View.INVISIBLE }
    }

    // Tints the spinner with a success colour or a failure colour. After 300 ms it hides the
    // spinner and restores the theme tint, but only if the fragment is still on screen.
    private fun progressCancel(success: Boolean) {
        activity?.runOnUiThread {
            progressAc.indeterminateTintList = if (success) ColorStateList.valueOf(0xFF00FF00.toInt())
            else ColorStateList.valueOf(0xFFFF0000.toInt())
            Handler().postDelayed({
                if (onScreen) {
                    progressAc.visibility = View.INVISIBLE
                    progressAc.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))
                }
            }, 300)
        }
    }

    // Encrypts the serial number with the "awss" argument, drops its final character and sends it
    // over TCP; the reply updates the stored last response method that sendMessage compares
    // against.
    private fun sendAwssMessage() {
        val aesEncryption = AESEncryption()
        var encryptedText = aesEncryption.encrypt(applianceData.serialNumber, "awss")
        encryptedText = encryptedText.substring(0, encryptedText.length - 1)
        tcpConnectionForAwss(encryptedText)
    }

    // The first IoT send of a batch snapshots the stored response version, and each send then
    // raises the counter. refreshList compares the snapshot plus the count with the version the
    // module reports; for example, a snapshot of 10 and three sends expect version 13.
    private fun sendIotRequest(acMsgWithIotFormat: String) {
        if (iotRequestCount == 0) {
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==", "ac remote iot msg== $acMsgWithIotFormat")
        sendMessageUsingIot.sendIotMessage(requireContext(),
                applianceData.serialNumber, acMsgWithIotFormat)
    }

    // Dispatches the newest queued entry. In force-local mode it sends over TCP only when no TCP
    // request is in flight, watched by ForceLocalTimer. Otherwise IoT sends on every press and
    // arms both the response and desired-state timers, while TCP sends only if nothing is in
    // flight over TCP. With no transport, the first press starts the DelayTimer chain and later
    // presses get an alert, unless the chain is already running.
    private fun sendMessage() {
        // The spinner is shown even when this press only queues its entry behind a pending
        // request.
        startProgress()
        if (moduleForceLocal) {
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                val messageModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
                checkAndStartForceLocalTimer()
            }
        } else {
            val isMethod = checkForMethod()
            if (isMethod) {
                val lastResponseMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                // IoT path: msgSentViaIot tells the timers the request went over IoT, and
                // doesDesiredReceive is cleared so DesiredCheckTimer can detect a missing
                // acknowledgment.
                if (method == "iot" && lastResponseMethod == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp" && lastResponseMethod == "tcp" && !msgSentViaTcp) {
                    // With IoT connected, send the awss message to the module before the TCP message
                    if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                        sendAwssMessage()
                        try {
                            // short delay after the awss message
                            Thread.sleep(100)
                            Log.e("remote==", "100ms delay starts")
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    // Marked before sending, so presses made during this request only queue and
                    // are picked up by the reply handler.
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    Log.e("remote==", "sendMessageViaTcp 1")
                    sendMessageViaTcp()
                } else{
                    // The current transport differs from the last one the module answered on; the
                    // same sends are made, but no awss message goes out before TCP.
                    if (method == "iot") {
                        msgSentViaIot = true
                        msgSentViaTcp = false
                        doesDesiredReceive = false
                        sendMessageViaIot()
                        checkAndStartTimerToCheckDesired()
                    } else if (method == "tcp" && !msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("remote==", "sendMessageViaTcp 2")
                        sendMessageViaTcp()
                    }
                }
            } else if (!isConnecting) {
                if (!showConnectingAlert) {
                    showConnectingAlert = true
                    checkAndStartTimerForDelay()
                } else {
                    // After a failed wait, later presses get this alert immediately until a reply
                    // resets showConnectingAlert.
                    AlertManager.showOkAlert(requireContext(), "Error",
                            "No communication with module. Please connect to '" + db.getWifiName(applianceData.serialNumber) + "' " +
                                    "WiFi network. Please check if module is powered on")
                }
            }
        }
    }

    // Sends the newest entry over IoT and restarts the 10-second response timer.
    private fun sendMessageViaIot() {
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    // Sends the newest entry over TCP and restarts the 7-second response timer.
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
        checkAndStartResponseTimer("tcp")
    }

    // Sends the raw payload to the module at the IP stored for macId, on the configured module
    // port (default 50505), off the main thread, with the result observed on the main thread. A
    // reply stores and logs the newest queued status. If more entries are queued and the screen is
    // alive, it resends the newest over TCP; otherwise it ends the batch. Errors are only printed,
    // which leaves the running timer to decide.
    @SuppressLint("CheckResult")
    private fun sendTCPMessageForOtherModules(tcpRawDataLength: String, tcpRawData: String) {
        //Now send TCP request to module
        val ipAddressStr: String = db.getIpAddress(macId)
        val applianceTCPHelper = TcpHelperForAppliance(ipAddressStr,
                HostSettings.get("module.port", "50505").toInt(), 8000)
        applianceTCPHelper.makeTCPRequestForAppliances(tcpRawDataLength,
                tcpRawData, applianceId, applianceData.serialNumber, db)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activity?.runOnUiThread {
                        Log.e("remote==", "in accept of sendTCPRequest() messageList.size = " + messageList.size + " ")
                        Log.e("ac==", "in AcRemote sendTCPRequest accept() ")
                        // The status written and logged is that of the newest queued entry, which
                        // after several presses is newer than the entry this reply answers.
                        if (messageList.size > 0) {
                            db.updateApplianceStatusFromAppId(applianceId, messageList[messageList.size - 1].acStatus)
                            val acStatus = messageList[messageList.size - 1].acStatus
                            uploadApplianceLogs(acStatus, messageList[messageList.size - 1].buttonAction)
                        }
                        showConnectingAlert = false
                        // More than one entry means presses arrived during this request; the
                        // newest is sent only while a send is still marked and the fragment is on
                        // screen.
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            // more requests were queued meanwhile, send the latest one via tcp
                            checkAndSendLastRequest("tcp")
                        } else {
                            // Ends the batch: timers are stopped, the retry flags, queue and
                            // counters are reset, and the success tint is shown.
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
                }, { it.printStackTrace() })
    }

    // Serial numbers containing "mrm" go through the ZDP path and need a non-empty tcpMsg. Others
    // need a non-empty length field and a non-empty rawData field, which is read instead of the
    // tcpRawData argument. When a check fails, nothing is sent and the running timer handles the
    // outcome.
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(tcpRawDataLength: String, tcpRawData: String, tcpMsg: String) {
        Log.e("remote==", "in sendTCPRequest")
        if (applianceData.serialNumber.contains("mrm")) {
            if (tcpMsg.isNotEmpty()) {
                sendTcpMessageForZDP(tcpMsg)
            }
        } else if (tcpRawDataLength.isNotEmpty() && rawData.isNotEmpty()) {
            sendTCPMessageForOtherModules(tcpRawDataLength, tcpRawData)
        }
    }

    // Same reply handling as sendTCPMessageForOtherModules, but the IP is looked up by serial
    // number and the whole message goes through TCPHelper.
    @SuppressLint("CheckResult")
    private fun sendTcpMessageForZDP(messageTCP: String) {
        Log.e("remote==", "in sendTcpMessageForZDP")
        val ipAddressStr: String = db.getIpAddressFromSerialNumber(applianceData.serialNumber)
        val tcpHelper = TCPHelper(ipAddressStr, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTcpRequestToGetResponse(messageTCP, applianceData.serialNumber,
                db, applianceData.applianceId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activity?.runOnUiThread {
                        Log.e("remote==", "in accept of sendTCPRequest() messageList.size = " + messageList.size + " ")
                        if (messageList.size > 0) {
                            Log.d("APP_LOGS==", "acStatus == ${messageList[messageList.size - 1].acStatus}")
                        }
                        Log.e("ac==", "in AcRemote sendTCPRequest accept() ")
                        if (messageList.size > 0) {
                            db.updateApplianceStatusFromAppId(applianceId, this@AcRemoteFragment.messageList[messageList.size - 1].acStatus)
                            val acStatus = messageList[messageList.size - 1].acStatus
                            uploadApplianceLogs(acStatus, messageList[messageList.size - 1].buttonAction)
                        }
                        showConnectingAlert = false
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            // more requests were queued meanwhile, send the latest one via tcp
                            checkAndSendLastRequest("tcp")
                        } else {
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
                }, { it.printStackTrace() })

    }

    // Parses the five-character status into the fields and redraws the screen. Any other length is
    // replaced with "02200", which reads as off, 22 degrees, auto fan and swing off; "12431", for
    // example, gives on, 24 degrees, fan 3 and swing 1. Every character must be a digit, since
    // each is parsed with toInt.
    private fun setAcDashboard() {
        Log.e("acStatus==", "status =" + applianceData.applianceStatus)
        if (applianceData.applianceStatus.length != 5)
            applianceData.applianceStatus = "02200"
        // Only a first digit of 1 counts as on.
        acOn = applianceData.applianceStatus[0].toString().toInt().toShort() == 1.toShort()
        acFunctionsEnable()
        temperature = applianceData.applianceStatus.substring(1, 3).toInt()
        requireView().temperature_txt.text = Integer.toString(temperature)
        fanSpeed = applianceData.applianceStatus[3].toString().toInt()
        requireView().speed_status.text = getFanSpeedText(fanSpeed)
        requireView().fan_speed_icon.setImageResource(themeUtils.get(getFanSpeedIcon(fanSpeed)))
        swing = applianceData.applianceStatus[4].toString().toInt()
        // This icon is replaced below by the swing-on or swing-off icon.
        requireView().swing_icon.setImageResource(themeUtils.get(R.attr.swingIcon))
        Log.d("AcRemoteFragment", "Appliance Status : " + applianceData.applianceStatus)
        Log.d("AcRemoteFragment",
                "Parameters :  swing : $swing, temp : $temperature, fanSpeed : $fanSpeed, acOn : $acOn")
        if (swing == 0) {
            requireView().swing_status.setText(R.string.off)
            requireView().swing_icon.setImageResource(ThemeUtils.getResourceId(R.attr.swingOffIcon, requireContext()))
        } else {
            requireView().swing_status.setText(R.string.on)
            requireView().swing_icon.setImageResource(ThemeUtils.getResourceId(R.attr.swingIcon, requireContext()))
        }
    }

    // Wires the power, speed, timer and swing buttons. Each state-changing handler vibrates,
    // checks connectivity, updates the field and the UI, then builds and sends the message; if the
    // check fails, the state stays unchanged.
    private fun setAcFunctions() {

        requireView().ac_power_on_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()
            if (isDeviceConnected) {
                // acOn is set before generateOnOffRawData because both the code lookup and the
                // status string read it.
                acOn = true
                generateOnOffRawData()
                requireView().ac_power_on_button.setImageResource(ThemeUtils.getResourceId(R.attr.onGreenSelector, requireContext()))
                acFunctionsEnable()
            }
        }

        requireView().ac_power_off_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()

            if (isDeviceConnected) {
                acOn = false
                generateOnOffRawData()
                acFunctionsEnable()
                requireView().ac_power_on_button.setImageResource(ThemeUtils.getResourceId(R.attr.onButtonSelector, requireContext()))
            }
        }

        requireView().ac_speed_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()

            if (isDeviceConnected) {
                // Cycles 0 → 1 → 2 → 3 → 0, so from HIGH the next press returns to AUTO.
                fanSpeed = (fanSpeed + 1) % 4
                requireView().fan_speed_icon.setImageResource(themeUtils.get(getFanSpeedIcon(fanSpeed)))
                requireView().speed_status.text = getFanSpeedText(fanSpeed)
                generateFanSpeedRawData()
            }
        }

        // Opens the schedule editor for this appliance without a connectivity check. The room id
        // comes from the serial number and appliance id, and the fragment is added over
        // frame_layout_main with a back-stack entry.
        requireView().ac_timer_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val roomId = db.getRoomIdFromSerialNumAndAppId(applianceData.serialNumber, applianceId)
            val scheduleFragment = ScheduleAddEditFragment()
            val bundle = Bundle()
            bundle.putString("callFrom", "acRemote")
            bundle.putString("roomId", roomId)
            bundle.putString("appId", applianceId)
            scheduleFragment.arguments = bundle
            fragmentManager?.beginTransaction()?.add(R.id.frame_layout_main, scheduleFragment)?.addToBackStack("")?.commit()
        }

        // Toggles swing and looks up a code, falling back once to a key that keeps only the swing
        // state, with temperature and fan set to "null".
        requireView().ac_swing_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()
            if (isDeviceConnected) {
                val curTemp = "temp " + temperature
                val fanSpd = if (fanSpeed == 0) "FAN AUTO" else "FAN " + fanSpeed
                val swingStatus: String
                if (swing == 1) {
                    swing = 0
                    requireView().swing_status.setText(R.string.off)
                    requireView().swing_icon.setImageResource(ThemeUtils.getResourceId(R.attr.swingOffIcon, requireContext()))
                    swingStatus = "SWING OFF"
                } else {
                    swing = 1
                    requireView().swing_status.setText(R.string.on)
                    requireView().swing_icon.setImageResource(ThemeUtils.getResourceId(R.attr.swingIcon, requireContext()))
                    swingStatus = "SWING ON"
                }

                rawData = getRawDataAc(curTemp, swingStatus, fanSpd)
                rawDataLen = getRawDataLengthAc(curTemp, swingStatus, fanSpd)
                if (rawDataLen.isEmpty()) {
                    rawData = getRawDataAc("null", swingStatus, "null")
                    rawDataLen = getRawDataLengthAc("null", swingStatus, "null")
                }
                val msgJsonFormat = getStatusString()
                generateRequestAndSendMessage(msgJsonFormat, "SWING")
            }
        }

    }

    // Steps the temperature by one within minTemp..maxTemp; at a bound the press does nothing and
    // sends nothing. Example: with a range of 16..30 and the temperature at 16, minus is ignored
    // and plus gives 17.
    private fun setTemperatureButtons() {
        requireView().ac_minus_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()
            if (isDeviceConnected) {
                if (temperature > minTemp) {
                    temperature -= 1
                    requireView().temperature_txt.text = Integer.toString(temperature)
                    generateTemperatureRawData()
                }
            }
        }

        requireView().ac_plus_button.setOnClickListener {
            VibrationUtil.createVibration(requireContext())
            val isDeviceConnected = checkInternetConnection()
            if (isDeviceConnected) {
                if (temperature < maxTemp) {
                    temperature += 1
                    requireView().temperature_txt.text = Integer.toString(temperature)
                    generateTemperatureRawData()
                }
            }
        }
    }

    // Called from button handlers on the main thread, so it sets visibility directly.
    private fun startProgress() {
        progressAc.visibility = View.VISIBLE
    }

    // Runs once when no reply arrived in time. If entries are queued, no retry has been made yet
    // and a transport is available, it retries once. When the request went over IoT and only TCP
    // is now available, it sends the ok code over IoT and resends over TCP; otherwise it resends
    // through checkExecutionTypeAndSendMessage. After a retry, or with no transport,
    // CalculateResponseDifference decides between an alert and a silent reset.
    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            Log.e("remote==", " messagesList = " + messageList.size + " doesMsgSentSecondTime = " + doesMsgSentSecondTime)
            if (messageList.size > 0) {
                // Only one retry is made: doesMsgSentSecondTime is set on the first timeout and
                // cleared by clearAllVariables or when a response ends the batch.
                if (!doesMsgSentSecondTime && checkForMethod()) {
                    Log.e("remote==", "msgSentViaIot =" + msgSentViaIot + " method =" + method)
                    // The IoT request went unanswered and IoT is no longer at status 2, so the ok
                    // code goes out over IoT and the entry is moved to TCP.
                    if (msgSentViaIot && method == "tcp") {
                        sendCodeOkWhenIotToLocal()
                        doesMsgSentSecondTime = true
                        Log.e("remote==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent." )
                        // TCP is sent only if the local check still passes and no TCP request is
                        // in flight; otherwise the batch is cleared and the WiFi alert is shown.
                        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db) && !msgSentViaTcp) {
                            msgSentViaTcp = true
                            msgSentViaIot = false
                            Log.e("remote==", "sendMessageViaTcp 3")
                            sendMessageViaTcp()
                        } else {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(), "Error",
                                    "No communication with module. Please turn on mobile data or connect to \"" +
                                            db.getWifiName(applianceData.serialNumber) + "\"")
                        }
                    } else {
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("remote==", "send message second time.")
                    }
                } else {
                    // Either the retry already happened or no transport is available; the queue is
                    // cleared in both cases.
                    val calculateResponseDifference = CalculateResponseDifference()
                    val isAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (isAlert) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error",
                                "No communication with module")
                    } else {
                        clearAllVariables()
                        progressAc.visibility = View.INVISIBLE
                    }
                }
            } else {
                clearAllVariables()
                progressAc.visibility = View.INVISIBLE
            }
        }
    }

    // Watches force-local TCP sends and falls back to CalculateResponseDifference for the choice
    // between an alert and a silent reset; both outcomes also clear doesForceLocalMsgSend2ndTime
    // for the next batch.
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            var doesShowAlert: Boolean
            // In force-local mode the newest message is sent once more and the timer restarted
            // with only that entry queued. The next expiry therefore goes to the alert decision.
            if (messageList.size != 0 && !doesForceLocalMsgSend2ndTime) {
                doesForceLocalMsgSend2ndTime = true
                // If the module fails the local check, the resend is skipped and the alert
                // decision runs at once.
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("remote==", " Send Local message second time")
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData, messageModel.tcpMsg)
                    // Drops everything but the newest entry; a later reply then finds one entry
                    // and ends the batch instead of resending.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                    return
                }
                val calculateResponseDifference = CalculateResponseDifference()
                doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
            } else {
                val calculateResponseDifference = CalculateResponseDifference()
                doesShowAlert = calculateResponseDifference.doesShowAlert(applianceData.serialNumber, db)
            }
            if (doesShowAlert) {
                messageList.clear()
                iotRequestCount = 0
                msgSentViaTcp = false
                msgSentViaIot = false
                doesForceLocalMsgSend2ndTime = false
                progressCancel(false)
                AlertManager.showOkAlert(requireContext(), "Error",
                        "No communication with module")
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

    // Three seconds after an IoT send, checks whether subscribeStatus reported the desired state.
    // If not, and the module passes the local check, it sends the ok code over IoT and the newest
    // entry over TCP directly. The 10-second ResponseTimer from the IoT send keeps running and
    // still governs the retry.
    inner class DesiredCheckTimer(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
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

    // Extracts the channel from the appliance id: for 10-character ids it takes the characters at
    // indices 5 and 6, and for 7-character ids everything from index 5, which is the same two
    // characters. Integer.valueOf drops leading zeros, so "03" becomes "3", and a non-numeric pair
    // throws NumberFormatException. Any other length returns the literal "null", which callers
    // treat as no channel.
    fun getChannelNumber(appId: String): String {
        val channel = if (appId.length == 10) {
            appId.substring(5, 7)
        } else if (appId.length == 7) {
            appId.substring(5, appId.length)
        } else {
            return "null"
        }
        return Integer.valueOf(channel).toString()
    }

    // The subscription helper takes a context, so it is created here before any view exists and
    // registered as a listener in onResume.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
    }

    // Loads the appliance, module and codeset data before onViewCreated wires the view. The
    // arguments give the appliance id, positions and caller, and both applianceId and callFrom
    // must be present. The database then supplies the serial number, MAC id, module type, IR
    // frequency, force-local flag and temperature range. If the module is locally reachable, an
    // awss message refreshes the stored last response method.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ac_remote, container, false)
        themeUtils = ThemeUtils(requireContext())
        context?.setTheme(themeUtils.get(R.attr.remoteTheme))
        progressAc = view.findViewById(R.id.ac_progress)
        onScreen = true

        db = DatabaseManager(requireContext())

        arguments?.let {
            applianceId = it.getString("applianceId")!!
            roomPos = it.getInt("position")
            appTypePos = it.getInt("appTypePosition")
            callFrom = it.getString("callFrom")!!

        }

        applianceData = db.getAppliance(applianceId)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        acFunctionsCommonClass = RemoteFunctionsCommonClass(applianceData, db, 0, moduleTypeModel)

        val type = applianceData.applianceType
        val brand = applianceData.brand
        frequency = db.getFrequency(type, brand, applianceData.codeset)

        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1

        Log.e("remote==", "in onCreateView() moduleForceLocal = $moduleForceLocal")

        val minMaxFromAcQuery = GetAcMaxMinTemp()
        val (maxTemperature, minTemperature) =
                minMaxFromAcQuery.getMaxMinTempPair(
                        db, applianceData.brand, applianceData.codeset
                )
        maxTemp = maxTemperature
        minTemp = minTemperature

        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
            sendAwssMessage()
        }
        // A click listener makes the root clickable, so taps on empty areas are consumed here
        // instead of passing to views behind it.
        view.setOnClickListener {  }
        return view
    }

    // Stops the timers, marks the fragment as off screen so late replies neither resend nor
    // restore the spinner, and restores the activity title chosen by callFrom.
    override fun onDestroy() {
        super.onDestroy()

        onScreen = false
        cancelTimers()
        when (callFrom) {
            "ControlRoomInnerFragment" -> {
                val roomsInnerFragment = activity ?: return
                roomsInnerFragment.title = resources.getString(R.string.room_control)
            }
            "CombinedModule" -> {
                val combinedModuleFragment = activity ?: return
                combinedModuleFragment.title = db.getDeviceNameForSerialNumber(applianceData.serialNumber)
            }
            "HomeFragment" -> {
                val activityControl = activity ?: return
                activityControl.title = getString(R.string.home_remotes)
            }
            else -> {
                val fragmentRemotes = activity ?: return
                fragmentRemotes.title = getString(R.string.module_setting)
            }
        }
    }

    // Restores the room menu items. If the stored status is a valid five characters, it pushes the
    // current parameters through AcParamsUtil and returns the new state to the target fragment
    // with RESULT_OK. For "Remotes" it edits and returns the appData argument; otherwise it edits
    // the shared room-list entry in place and returns an empty ApplianceData.
    override fun onPause() {
        super.onPause()

        isScreenOn = false
        activity?.title = "Room Control"
        (activity as HomeActivity).centerTitleToolbar?.menu?.let {
            it.findItem(R.id.menu_room_change_order)?.isVisible = true
            it.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
            it.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
            it.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
            it.findItem(R.id.menu_room_done)?.isVisible = false
        }

        val acDbStatus = db.getApplianceStatusFromAppId(applianceId)
        Log.e("ac==", "in AcRemote onPause acDbStatus = $acDbStatus appId = $applianceId")
        if (acDbStatus.length == 5) {
            AcParamsUtil.sendAcParamsMessage(requireContext(), applianceData.serialNumber, applianceId,
                    swing, temperature, fanSpeed, acOn)
            // Same layout as getStatusString, built from the fields rather than from the stored
            // status.
            val acStatus = String.format("%d%02d%1d%1d", if (acOn) 1 else 0, temperature, fanSpeed, swing)
            Log.e("ac==", "in AcRemote onPause roomPos = $roomPos appTypePos = $appTypePos")
            val applianceTemp: ApplianceData
            if (callFrom == "Remotes") {
                applianceTemp = arguments!!.getSerializable("appData") as ApplianceData
                applianceTemp.acOnOff = if (acOn) 1 else 0
                applianceTemp.doesAcOff = acOn
                applianceTemp.acSwing = swing
                applianceTemp.acFan = fanSpeed
                applianceTemp.acTemp = temperature
                applianceTemp.doesAcOff = !acOn
                applianceTemp.applianceStatus = acStatus

            } else {
                applianceTemp = ApplianceData()

                // Indexes the shared in-memory room list with the positions passed in the
                // arguments and takes the first appliance of that type; this local applianceData
                // shadows the field only inside the else block.
                val applianceModel = (HomeFragment.allRoomsArrList[roomPos] as RoomData).applTypeArrayList[appTypePos] as ApplTypeRoomModel
                val applianceData = applianceModel.applianceDetailList[0] as ApplianceData

                applianceData.acOnOff = if (acOn) 1 else 0
                applianceData.doesAcOff = acOn
                applianceData.acSwing = swing
                applianceData.acFan = fanSpeed
                applianceData.acTemp = temperature
                applianceData.doesAcOff = !acOn
                applianceData.applianceStatus = acStatus
            }

            val acIntent = Intent()
            Log.e("ac==", " onActivityResult innerRoom key =${applianceData.serialNumber},$applianceId acStatus =$acStatus")
            // Key for the caller's map: serial number and appliance id joined by a comma, read
            // from the field because the local shadow is out of scope here.
            acIntent.putExtra("acAllMapKey", applianceData.serialNumber + "," + applianceId)
            acIntent.putExtra("callFrom", callFrom)
            acIntent.putExtra("appDt", applianceTemp)
            acIntent.putExtra("appTypePos", appTypePos)
            targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK, acIntent
            )
        } else {
            Log.e("remote==", "AC PARAMS NOT UPDATED WRONG AC STATUS acDbStatus = $acDbStatus")
        }
    }

    // Registers for IoT callbacks, shows the appliance name as the title and hides the room menu
    // items that onPause restores.
    override fun onResume() {
        super.onResume()

        isScreenOn = true
        awsConnectionClassWithFeedback.addListenerForUI("AcRemoteFragment", this)
        activity?.title = applianceData.applianceName
        (activity as HomeActivity).centerTitleToolbar?.menu?.let {
            it.findItem(R.id.menu_room_change_order)?.isVisible = false
            it.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            it.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            it.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            it.findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    // Pending retries and fallbacks are dropped when the fragment stops, while the queue and flags
    // stay as they were.
    override fun onStop() {
        super.onStop()
        cancelTimers()
    }

    // The dashboard is drawn before the listeners are set, so the first press starts from the
    // stored state.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {  }
        setAcDashboard()
        setTemperatureButtons()
        setAcFunctions()
    }

    // Handles two kinds of callback. An id equal to this appliance's id means its stored state
    // changed, so it is reloaded and redrawn if the screen is visible. An id of "CODE-OK" for this
    // serial, while a send is pending, is the IoT acknowledgment: it logs the newest action, then
    // either ends the batch or resends the newest entry.
    override fun refreshList(serialNumber: String, id: String) {
        if (serialNumber == applianceData.serialNumber && id == applianceId) {

            applianceData = db.getAppliance(applianceId)
            activity?.runOnUiThread { if (isScreenOn) setAcDashboard() }
        } else if (doesMessageSent) {
            if (serialNumber == applianceData.serialNumber && id == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = " + messageList.size)
                doesMessageSent = false
                showConnectingAlert = false
                // Logs the newest queued action, which may be newer than the one acknowledged.
                if (messageList.size > 0  && onScreen){
                    val acStatus = messageList[messageList.size - 1].acStatus
                    uploadApplianceLogs(acStatus, messageList[messageList.size - 1].buttonAction)
                }
                // With several entries queued, compares the expected version with the reported
                // one. Example: a snapshot of 10 and 3 IoT sends give 13; a reported version of 13
                // or more is treated as all sends applied and ends the batch, while 12 resends the
                // newest entry over IoT.
                if (messageList.size > 1  && onScreen){
                    activity?.runOnUiThread {
                        val reportedVersion = db.getResponseVersionFromSerialNumber(serialNumber)
                        Log.e("remote==", "in refreshList() iotRequestCount = $iotRequestCount  " +
                                "lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  " +
                                "mesageList = ${messageList.size}")

                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        Log.e("remote==", "sendReqVerCount =$sendReqVerCount reportedVer =$reportedVersion")
                        Log.e("ac==", "in AcRemote refreshList() ")
                        // The newest status is stored before the comparison, whether or not a
                        // resend follows.
                        db.updateApplianceStatusFromAppId(applianceId, messageList[messageList.size - 1].acStatus)
                        Log.e("ac==", "in AcRemote refreshList() getAcStatus = ${db.getApplianceStatusFromAppId(applianceId)} appId = $applianceId")
                        if (sendReqVerCount <= reportedVersion) {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            doesMsgSentSecondTime = false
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
                    // A single queued entry, or a fragment no longer on screen, ends the batch
                    // directly.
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

    // Records that the desired state was seen, but only for a request sent over IoT;
    // DesiredCheckTimer reads the flag.
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    // End of stage 1: shows the connecting toast and starts the 3-second stage 2.
    private fun showConnectingToast(remoteFragment: AcRemoteFragment) {
        Toast.makeText(remoteFragment.requireContext(),
                remoteFragment.resources.getString(R.string.connecting_to_server),
                Toast.LENGTH_SHORT).show()
        remoteFragment.timerForDelay = DelayTimer(3000, 3000, 2)
        remoteFragment.timerForDelay?.start()
    }

    // End of stage 2: shows the slow-internet toast and starts the final 1-second stage 3.
    private fun showSlowInternetToast(remoteFragment: AcRemoteFragment) {
        Toast.makeText(remoteFragment.requireContext(),
                remoteFragment.resources.getString(R.string.slow_internet_detected),
                Toast.LENGTH_SHORT).show()
        remoteFragment.timerForDelay = DelayTimer(1000, 1000, 3)
        remoteFragment.timerForDelay?.start()
    }

    // End of stage 3: clears the connecting state and the queue and shows the failure tint.
    // showConnectingAlert stays true, so the next press without a transport gets the alert
    // directly.
    private fun showConnectFailedToast(remoteFragment: AcRemoteFragment) {
        remoteFragment.isConnecting = false
        remoteFragment.messageList.clear()
        remoteFragment.iotRequestCount = 0
        remoteFragment.progressCancel(false)
        Toast.makeText(remoteFragment.requireContext(),
                remoteFragment.resources.getString(R.string.not_able_to_connect),
                Toast.LENGTH_SHORT).show()
    }

    // Sends the awss message to the module's IP and reads the reply case-insensitively:
    // "connected" stores "iot" as the last response method and "disconnected" stores "tcp", each
    // with the current time in milliseconds. Any other reply, a null reply or an error leaves the
    // stored data unchanged.
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        //Now send TCP request to module
        val ipAddressString: String
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        ipAddressString = db.getIpAddress(macId)
        val tcpHelper = TCPHelper(ipAddressString, HostSettings.get("module.port", "50505").toInt(),
                8000)
        tcpHelper.makeTCPRequest(awssMessage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tcpResponse ->
                    Log.e("remote==", " awss response =$tcpResponse")
                    if (tcpResponse != null) {
                        Log.e("remote==", "response =$tcpResponse  awss response receive So update lastResponseMehod")
                        val connectionStatus = tcpResponse.equals("connected", ignoreCase = true) || tcpResponse.equals("disconnected", ignoreCase = true)
                        if (connectionStatus) {
                            val moduleResponseTimeModel = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            moduleResponseTimeModel.mLastResponseMethod = if (tcpResponse.equals("connected", ignoreCase = true)) "iot" else "tcp"
                            moduleResponseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(moduleResponseTimeModel)
                        }
                    }
                }, { e -> e.printStackTrace() })
    }

    // Uploads a log line chosen by the button action and read from the status positions: power
    // from index 0, temperature from indices 1 and 2, fan from index 3 and swing from index 4.
    // Example: status "12421" with TEMP logs "set temperature to 24". Fan or swing digits outside
    // the handled values, and any other action, upload nothing.
    private fun uploadApplianceLogs(acStatus: String, buttonAction: String) {
        Log.d("APP_LOGS==", "Logs updated from AC Remote")
        when (buttonAction) {
            "ON_OFF" -> {
                if (acStatus[0] == '0') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("turned off", applianceName, roomName)
                } else if (acStatus[0] == '1') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("turned on", applianceName, roomName)
                }
            }
            "FAN" -> {
                if (acStatus[3] == '0') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set fan speed to 0", applianceName, roomName)
                } else if (acStatus[3] == '1') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set fan speed to 1", applianceName, roomName)
                } else if (acStatus[3] == '2') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set fan speed to 2", applianceName, roomName)
                } else if (acStatus[3] == '3') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set fan speed to 3", applianceName, roomName)
                }
            }
            "TEMP" -> {
                // The two temperature digits are copied as characters, so a leading zero is kept
                // in the log text.
                val temperature = "set temperature to ${acStatus[1]}${acStatus[2]}"
                val uploadLogs = UpdateApplianceLogs(requireContext())
                val applianceName = db.getApplianceName(applianceId)
                val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                uploadLogs.generateAndSendLogs(temperature, applianceName, roomName)
            }
            "SWING" -> {
                if (acStatus[4] == '0') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set swing off", applianceName, roomName)
                } else if (acStatus[4] == '1') {
                    val uploadLogs = UpdateApplianceLogs(requireContext())
                    val applianceName = db.getApplianceName(applianceId)
                    val roomName = db.getRoomNameFromRoomId(db.getRoomIdFromApplianceId(applianceId))
                    uploadLogs.generateAndSendLogs("set seing on", applianceName, roomName)
                }
            }
        }
    }
}
