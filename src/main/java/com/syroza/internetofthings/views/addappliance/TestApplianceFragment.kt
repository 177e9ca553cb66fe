/*
 * Lets the user try a chosen infrared codeset on a module before saving it to an appliance. Each
 * test button looks up stored raw data for one function and builds a model holding both a TCP
 * payload and an IoT shadow JSON. It appends the model to messageList and calls sendMessage, which
 * picks force-local TCP, IoT or TCP from the profile, the IoT connection status and local
 * reachability. A reply arrives either in the TCP subscription or in refreshList from
 * AWSSubscriptionAndFeedback, and four CountDownTimers retry, switch from IoT to TCP or end with
 * an error alert. Flags, messageList and iotRequestCount are shared by clicks, callbacks and
 * timers, and are reset on success or on final failure.
 */
package com.syroza.internetofthings.views.addappliance

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchRemoteData
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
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
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RemoteFunctionsCommonClass
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Implements CallbackForUI so that the AWSSubscriptionAndFeedback created in onCreate can deliver
 * refreshList and subscribeStatus to this fragment under the key registered there.
 */
class TestApplianceFragment : Fragment(), CallbackForUI {

    /**
     * Assigned in onCreate and read by almost every method, so no click handler, timer or callback
     * may run before onCreate.
     */
    private lateinit var db: DatabaseManager

    /**
     * Starts as the codeset-check dialog. It is replaced by a download dialog when the add button
     * finds no stored data, and fetchData and dataNotDownloaded dismiss whichever instance is
     * current.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private lateinit var remoteFunctionsCommonClass: RemoteFunctionsCommonClass

    /* Variables*/
    private lateinit var applianceData: ApplianceData
    /**
     * Only wiredChannels is read: when it is above 0, both message generators add the
     * two-character channel from getChannelNumber.
     */
    private var moduleTypeModel: ModuleType = ModuleType()
    /**
     * When appForceLocal is 1, sendMessage and checkInternetConnection skip IoT entirely and use
     * only TCP on the local network.
     */
    private var profile: Profile = Profile()
    private val checkForLocal = CheckForLocal()
    private val sendMessageUsingIot = SendMessageUsingIot()

    /**
     * Counts IoT sends since the last reset. refreshList adds it to lastResponseVersion, the
     * version read at the first send, and compares the sum with the version the module reports.
     */
    private var iotRequestCount = 0
    /**
     * Snapshot taken by sendIotRequest only when iotRequestCount is 0, i.e. at the first IoT send
     * of a batch.
     */
    private var lastResponseVersion = 0

    /**
     * Written only by checkForMethod, and only with "iot" or "tcp". When neither channel is
     * available it keeps its previous value.
     */
    private var method = "iot"
    /**
     * With index, drives the Airtel-only suffix cycle in generateDthMessage. It holds the last
     * function name including its suffix.
     */
    private var lastSendFunction = ""

    /**
     * All four timers follow the same pattern: the previous instance is cancelled before a new one
     * is started, and cancelTimers stops all of them.
     */
    private var timerForDelay: DelayTimer? = null
    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    private var countDownToCheckDesired: CheckDesiredTimer? = null

    private var index = 0
    private var applianceId = ""
    private var category = ""
    private var brand = ""
    private var codeset = ""
    private var applianceName = ""
    private var serialNumber = ""
    private var macId = ""
    /**
     * Scratch fields reused by the power, swing and minus handlers, each of which resets them to
     * empty first. The plus handler uses local values instead.
     */
    private var testRawDataLength = ""
    private var testRawData = ""
    /**
     * Flips on every power click, even when no data is found. For AC, true selects the ON data;
     * for data type "2", true selects "POWER OFF".
     */
    private var power = true
    private var swing = true
    /**
     * True while a reply is awaited. refreshList ignores callbacks while it is false, and the TCP
     * success path uses it to decide whether to resend the newest queued click.
     */
    private var doesMessageSent = false
    /**
     * True while the DelayTimer chain runs. While it is set, sendMessage neither restarts the
     * chain nor shows the no-communication alert.
     */
    private var isConnecting = false
    /**
     * Allows exactly one force-local retry from ForceLocalTimer before the error alert.
     */
    private var doesForceLocalMsgSend2ndTime = false
    /**
     * Marks a TCP attempt in flight. sendMessage will not start another TCP send while it is true,
     * so clicks made meanwhile only queue in messageList.
     */
    private var msgSentViaTcp = false
    /**
     * Marks the current attempt as IoT. subscribeStatus records a desired update only while it is
     * set, and ResponseTimer uses it to detect a switch from IoT to local.
     */
    private var msgSentViaIot = false
    /**
     * Allows ResponseTimer a single resend; a second timeout ends in the error alert.
     */
    private var doesMsgSentSecondTime = false
    /**
     * True from onCreateView until onDestroy. It gates sending queued clicks after a reply and the
     * delayed progress-bar reset.
     */
    private var onScreen = false
    /**
     * Set when no channel was found for the first time. The next click with no channel shows an
     * alert instead of starting the delay chain again, and it is cleared by any successful reply.
     */
    private var showConnecting = false
    /**
     * Reset on each IoT send and set by subscribeStatus. CheckDesiredTimer falls back to TCP if it
     * is still false after 3 seconds.
     */
    private var doesDesiredReceive = false

    private lateinit var progressTestApp: ProgressBar

    /**
     * Every test click appends here, but only the last element is ever sent. A size above 1 when a
     * reply arrives means the user clicked again while waiting.
     */
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    /**
     * Created in onCreate with the fragment registered as listener, so replies from the module
     * reach refreshList.
     */
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback

    /**
     * The order matters here: serialNumber must be read before applianceData is filled, and db
     * must exist before the module type, MAC id and profile lookups that use serialNumber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())

        /* callback for instant response */
        awsConnectionClassWithFeedback.addListenerForUI("TestApplianceFragment", this)

        /*Get Serial Number*/
        serialNumber = (parentFragment?.parentFragment as AddApplianceFragment).serialNumber
        // serialNumber above comes from casting the grandparent fragment, so this fragment must be
        // nested two levels under AddApplianceFragment. applianceData is only assigned inside this
        // check, yet it is read unconditionally below, so navigation arguments are required.
        if (arguments != null) {
            applianceId = TestApplianceFragmentArgs.fromBundle(requireArguments()).applianceId
            category = TestApplianceFragmentArgs.fromBundle(requireArguments()).category
            brand = TestApplianceFragmentArgs.fromBundle(requireArguments()).brand
            codeset = TestApplianceFragmentArgs.fromBundle(requireArguments()).codeset
            applianceName = TestApplianceFragmentArgs.fromBundle(requireArguments()).applianceName

            /* Initialize ApplianceData */
            applianceData = ApplianceData()
            applianceData.applianceId = applianceId
            applianceData.applianceType = category
            applianceData.applianceName = applianceName
            applianceData.brand = brand
            applianceData.codeset = codeset
            applianceData.serialNumber = serialNumber
        }

        db = DatabaseManager(requireContext())

        // All three lookups are keyed on the serial number or are global. macId is then used by
        // every local-reachability check and every TCP IP lookup.
        moduleTypeModel = db.getModuleType(serialNumber)
        macId = db.getMacIdForSerialNumber(serialNumber)
        profile = db.getAppForceExecutionValues()

        remoteFunctionsCommonClass = RemoteFunctionsCommonClass(applianceData, db)
        mLoadingDialog = LoadingDialog(requireContext(), R.string.checking_codeset)

        Log.e("addApp==", "in onCreateView() appForceLocal =" + profile.appForceLocal)

    }

    /**
     * Marks the fragment as on screen. The empty click listener makes the root view consume taps
     * on blank areas.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_test_appliance, container, false)
        progressTestApp = view.findViewById(R.id.test_app_progress)
        onScreen = true
        view.setOnClickListener { }
        return view
    }

    /**
     * Cancels every pending timer so that no onFinish touches requireContext after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()
    }

    /**
     * Restores the force-local toolbar item that onResume and onPrepareOptionsMenu hide while this
     * screen is shown.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = true
    }

    /**
     * Hides the force-local item and the room editing items, because this screen shares the
     * activity toolbar menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.force_local_item)?.isVisible = false
        hideRoomMenus()
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
    }

    /**
     * Checks local reachability first and, when the module is reachable, sends the awss query.
     * That query refreshes the stored last response method before any test click reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { }
        setAppliancePreview()
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
            sendAwssMessage()
        }
        // AC screens show the swing controls and hide volume; every other category hides swing.
        if (category == "AC") {
            requireView().findViewById<Group>(R.id.volume_button_group).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.swing_group).visibility = View.GONE
        }

        /* ADD BUTTON CLICK LISTENER */
        requireView().findViewById<ButtonView>(R.id.add_appliance_button).setOnClickListener {
            // The presence check depends on the type: DTH looks up channel data by brand only,
            // while other categories look up remote data by category, brand and codeset. Missing
            // data is downloaded, and saveToDatabase runs after a successful download.
            if (category == "DTH") {
                if (db.checkIfDTHChannelDataPresent(brand)) {
                    saveToDatabase()
                } else {
                    mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait_while_downloading_appliance_database)
                    mLoadingDialog?.show()
                    fetchData()
                }
            } else {
                if (db.checkIfDataPresentInRemoteData(category, brand, codeset)) {
                    saveToDatabase()
                } else {
                    mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait_while_downloading_appliance_database)
                    mLoadingDialog?.show()
                    fetchData()
                }
            }
        }

        /* POWER BUTTON CLICK LISTENER */
        requireView().findViewById<ImageView>(R.id.power_button).setOnClickListener {
            
            // checkInternetConnection shows its own alert or toast when it fails, so the handler
            // does nothing else in that case.
            if (checkInternetConnection()) {
                testRawDataLength = ""
                testRawData = ""
                if (category == "AC") {
                    if (power) {
                        // For AC ON, the function-only row, with "null" placeholders for
                        // temperature and fan, is tried first. If it is empty, the row for temp
                        // 22, FAN AUTO and SWING OFF is used instead.
                        testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "null", "null", "AC ON")
                        testRawData = db.getAcRawDataForTestData(brand, codeset, "null", "null", "AC ON")

                        if (testRawDataLength.isEmpty()) {
                            testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING OFF")
                            testRawData = db.getAcRawDataForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING OFF")
                        }
                    } else {
                        // The OFF lookups use separate AC OFF tables and have no fallback.
                        testRawDataLength = db.getAcOFFRawDataLengthForTestData(brand, codeset, "AC OFF")
                        testRawData = db.getAcOFFRawDataForTestData(brand, codeset, "AC OFF")
                    }
                    // Toggled before the data check, so a failed lookup still switches the next
                    // click between ON and OFF.
                    power = !power

                    // A message is queued and sent only when both length and data were found. The
                    // return keeps the toast from showing after a successful send.
                    if (testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                        val frequency = db.getFrequencyForTestData(category, brand, codeset)
                        val messageModel = generateMessage(testRawDataLength, testRawData, frequency)
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                } else if (category == "DTH") {
                    // DTH messages are built from brand, codeset and function name with no
                    // database lookup, so the empty check only guards what the generator returns.
                    val messageModel = generateDthMessage("POWER")
                    if (messageModel.tcpRawDataLength.isNotEmpty() && messageModel.tcpRawData.isNotEmpty()) {
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // For data type "2" the code alternates between "POWER OFF" and "POWER".
                    // Example: power is true, so the first click sends "POWER OFF" and the second
                    // sends "POWER". Other data types always send "POWER".
                    var functionName = "POWER"
                    val dataType = db.getDataTypeForTestData(category, brand, codeset)
                    if (dataType == "2" && power) functionName = "POWER OFF"

                    power = !power
                    /* get data length and data from db for the selected power function */
                    if (category == "TV" || category == "HOME THEATRE" || category == "PROJECTOR" || category == "DVD/BD PLAYER") {
                        // Only TV, home theatre, projector and DVD/BD player look up power data.
                        // Other categories keep the empty values set at the start and end in the
                        // function-not-available toast.
                        testRawDataLength = db.getRawDataLengthForTestData(category, brand, codeset, functionName)
                        testRawData = db.getRawDataForTestData(category, brand, codeset, functionName)
                    }

                    if (testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                        val frequency = db.getFrequencyForTestData(category, brand, codeset)
                        val messageModel = generateMessage(testRawDataLength, testRawData, frequency)
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        /* SWING BUTTON CLICK LISTENER */
        requireView().findViewById<ImageView>(R.id.swing_button).setOnClickListener {
            // Swing uses the same two-step lookup as AC power but reversed: the temp 22 and FAN
            // AUTO row is tried first, then the function-only row with "null" placeholders.
            if (checkInternetConnection()) {
                testRawDataLength = ""
                testRawData = ""
                var messageModel: ApplianceTcpIotMsgModel
                val frequency = db.getFrequencyForTestData(category, brand, codeset)
                // swing starts true, so the first click sends SWING ON and clicks then alternate.
                // The flag flips whether or not data is found.
                if (swing) {
                    swing = !swing
                    testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING ON")
                    testRawData = db.getAcRawDataForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING ON")

                    if (testRawDataLength.isEmpty()) {
                        testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "null", "null", "SWING ON")
                        testRawData = db.getAcRawDataForTestData(brand, codeset, "null", "null", "SWING ON")
                    }
                } else {
                    swing = !swing
                    testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING OFF")
                    testRawData = db.getAcRawDataForTestData(brand, codeset, "temp 22", "FAN AUTO", "SWING OFF")

                    if (testRawDataLength.isEmpty()) {
                        testRawDataLength = db.getAcRawDataLengthForTestData(brand, codeset, "null", "null", "SWING OFF")
                        testRawData = db.getAcRawDataForTestData(brand, codeset, "null", "null", "SWING OFF")
                    }
                }
                // Frequency was fetched before the branch and is used only when both lookups
                // succeeded.
                if (testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                    messageModel = generateMessage(testRawDataLength, testRawData, frequency)
                    messageList.add(messageModel)
                    sendMessage()
                } else {
                    Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                }
            }
        }

        /* PLUS BUTTON CLICK LISTENER */
        requireView().findViewById<ImageView>(R.id.test_vol_plus_button).setOnClickListener {
            if (checkInternetConnection()) {
                // DTH volume up goes through generateDthMessage. For Airtel, repeated clicks
                // advance the numeric suffix.
                if (category == "DTH") {
                    val messageModel = generateDthMessage("VOLUMEUP")
                    if (messageModel.tcpRawDataLength.isNotEmpty() && messageModel.tcpRawData.isNotEmpty()) {
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val functionName = "VOLUME+"

                    // These locals shadow the testRawData field, so this handler neither reads nor
                    // clears the shared scratch fields.
                    val testDataLength = db.getRawDataLengthForTestData(category, brand, codeset, functionName)
                    val testRawData = db.getRawDataForTestData(category, brand, codeset, functionName)
                    if (testDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                        val frequency = db.getFrequencyForTestData(category, brand, codeset)
                        val messageModel = generateMessage(testDataLength, testRawData, frequency)
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        /*MINUS BUTTON CLICK LISTENER */
        requireView().findViewById<ImageView>(R.id.test_vol_minus_button).setOnClickListener {
            if (checkInternetConnection()) {
                testRawDataLength = ""
                testRawData = ""
                // Mirrors the plus handler, except that it writes the shared scratch fields.
                if (category == "DTH") {
                    val messageModel = generateDthMessage("VOLUMEDOWN")
                    if (messageModel.tcpRawDataLength.isNotEmpty() && messageModel.tcpRawData.isNotEmpty()) {
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val functionName = "VOLUME-"
                    testRawDataLength = db.getRawDataLengthForTestData(category, brand, codeset, functionName)
                    testRawData = db.getRawDataForTestData(category, brand, codeset, functionName)
                    if (testRawDataLength.isNotEmpty() && testRawData.isNotEmpty()) {
                        val frequency = db.getFrequencyForTestData(category, brand, codeset)
                        val messageModel = generateMessage(testRawDataLength, testRawData, frequency)
                        messageList.add(messageModel)
                        sendMessage()
                        return@setOnClickListener
                    } else {
                        Toast.makeText(activity, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

    /**
     * Builds both transports from one lookup. tcpRawDataLength holds the encrypted prefix, an
     * optional channel, a marker, the length and the frequency; tcpRawData holds the data itself.
     * Example: length "45", frequency "12" and channel "03" give prefix+"03#%O04512".
     */
    private fun generateMessage(rawDataLength: String, rawData: String, frequency: String): ApplianceTcpIotMsgModel {

        // getChannelNumber returns the string "null" for unexpected id lengths, and that value is
        // compared as text below.
        val wiredChannel = if (moduleTypeModel.wiredChannels > 0) {
            getChannelNumber(applianceId)
        } else {
            "null"
        }

        val encryptedString = StringBuilder(getEncryptedString())

        // A two-character length gets "#%O0" so that the length field is always three digits: "45"
        // becomes "045". A three-character length gets "#%O". For any other length no marker is
        // added, and the TCP string also gets no channel.
        if (rawDataLength.length == 2) {
            if (wiredChannel != "null") {
                encryptedString.append(wiredChannel)
            }
            encryptedString.append("#%O0")
        } else if (rawDataLength.length == 3) {
            if (wiredChannel != "null") {
                encryptedString.append(wiredChannel)
            }
            encryptedString.append("#%O")
        }

        val tcpRawDataLength = encryptedString.append(rawDataLength).append(frequency).toString()
        // The raw data for TCP is sent with one leading space.
        val tcpRawData = " $rawData"

        val messageModel = ApplianceTcpIotMsgModel()
        messageModel.tcpRawData = tcpRawData
        messageModel.tcpRawDataLength = tcpRawDataLength

        // The IoT form repeats the padded marker without the encrypted prefix. Example: "45" with
        // frequency "12" gives "#%O04512", and a three-character "145" gives "#%O14512".
        val tempDataLength = StringBuilder("#%O")

        if (rawDataLength.length == 2) {
            tempDataLength.append("0").append(rawDataLength)
        } else if (rawDataLength.length == 3) {
            tempDataLength.append(rawDataLength)
        }
        tempDataLength.append(frequency)

        val msgForIot = tempDataLength.toString()
        val iotMessage = StringBuilder()

        // The channel is placed before the bracket. Example:
        // {"state":{"desired":{"code":"03[#%O04512]<data>1"}}}. The channel value is appended as
        // getChannelNumber returned it.
        if (moduleTypeModel.wiredChannels > 0) {
            iotMessage.append("{\"state\":{\"desired\":{\"code\":\"")
                .append(wiredChannel)
                .append('[')
                .append(msgForIot)
                .append("]<")
                .append(rawData)
                .append(">1\"}}}")
        } else {
            iotMessage.append("{\"state\":{\"desired\":{\"code\":\"[")
                .append(msgForIot)
                .append("]<")
                .append(rawData)
                .append(">1\"}}}")
        }
        messageModel.iotMessage = iotMessage.toString()
        return messageModel
    }

    /**
     * For Airtel the function name gets a suffix that cycles 1, 2, 3, 4, 1 on repeated presses of
     * the same button; any other function restarts the cycle at 1. Example: POWER, POWER, POWER
     * gives POWER1, POWER2, POWER3. A fifth press after POWER4 gives POWER1.
     */
    private fun generateDthMessage(functionName: String): ApplianceTcpIotMsgModel {
        var function = functionName
        if (applianceData.brand == "Airtel") {
            // contains matches the stored name with its suffix, so "POWER2" still counts as the
            // same function as "POWER". index is shared by all buttons.
            if (lastSendFunction.contains(function)) {
                if (index == 4) {
                    index = 0
                }
                index++
            } else {
                index = 1
            }
            function += index
            lastSendFunction = function
            Log.e("addApp==", "function =$function")
        }

        // Uses the DTH-specific encrypted prefix rather than the one used by generateMessage.
        val encryptedString = StringBuilder(getEncryptionStringForDth())

        val wiredChannel = if (moduleTypeModel.wiredChannels > 0) {
            getChannelNumber(applianceId)
        } else {
            "null"
        }

        // The header is the fixed "!^f" plus "01", followed by one of two fixed tails chosen by
        // brand.
        val rawDataLength = StringBuilder("!^f")
        val rawData = StringBuilder()
        rawDataLength.append("01")
        if (brand == "TataSky") {
            rawDataLength.append("300400")
        } else {
            rawDataLength.append("500300")
        }

        // Example: codeset "123" with function "POWER1" gives "DTH/<short brand>/123/POWER1!",
        // where the short brand comes from CutshortUtil.
        rawData.append("DTH/")
        rawData.append(CutshortUtil.cutShortBrand(brand)).append('/')
        rawData.append(codeset).append('/')
        rawData.append(function).append('!')

        // The channel is added only when the module has wired channels and the id yielded a real
        // channel, unlike generateMessage.
        if (moduleTypeModel.wiredChannels > 0 && wiredChannel != "null") {
            encryptedString.append(wiredChannel)
        }
        encryptedString.append(rawDataLength)

        val messageModel = ApplianceTcpIotMsgModel()
        messageModel.tcpRawData = rawData.toString()
        // Unlike generateMessage, the TCP data has no leading space, and the length string carries
        // the header instead of a raw-data length and frequency.
        messageModel.tcpRawDataLength = encryptedString.toString()

        val tempDataLength = rawDataLength.toString()
        val tempRawData = rawData.toString()
        val iotMessage = StringBuilder()

        // The IoT code wraps the header in brackets and the path text in angle brackets, with the
        // same channel rule as the TCP string.
        if (moduleTypeModel.wiredChannels > 0 && wiredChannel != "null") {
            iotMessage.append("{\"state\":{\"desired\":{\"code\":\"")
                .append(wiredChannel)
                .append('[')
                .append(tempDataLength)
                .append("]<")
                .append(tempRawData)
                .append(">1\"}}}")
        } else {
            iotMessage.append("{\"state\":{\"desired\":{\"code\":\"[")
                .append(tempDataLength)
                .append("]<")
                .append(tempRawData)
                .append(">1\"}}}")
        }
        messageModel.iotMessage = iotMessage.toString()
        Log.e("addApp==", " dth rawDataLength = $rawDataLength rawData = $rawData")
        return messageModel
    }

    /**
     * Encrypts a fixed command with the serial number through AESEncryption and drops the last
     * character of the result. An empty result would make substring throw.
     */
    private fun getEncryptedString(): String {
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber, "rawc")
        return encryptedString.substring(0, encryptedString.length - 1)
    }

    /**
     * Same as getEncryptedString but with the fixed DTH command, so the two prefixes differ.
     */
    private fun getEncryptionStringForDth(): String {
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber, "filc")
        return encryptedString.substring(
                0,
                encryptedString.length - 1
        )
    }

    /**
     * Entry point for every test click, and the newest queued model is what gets sent. With
     * force-local on, a TCP send happens only if none is in flight; otherwise the click waits in
     * messageList and is resent when the TCP reply arrives.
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
            // Once a channel is found, the stored execution type is compared with method. Because
            // method decides the transport in every branch, IoT is used whenever the IoT
            // connection status is 2.
            if (checkForMethod()) {
                val executionType = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                // An IoT send happens on every click with no in-flight guard. Each send resets
                // doesDesiredReceive and restarts the 3-second desired check.
                if (method == "iot" && executionType == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp" && executionType == "tcp") {
                    if (!msgSentViaTcp) {
                        // Before this TCP send, the awss query is sent first when the IoT status
                        // is 2, with a 100 ms pause in between.
                        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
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
                } else if (method == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp") {
                    // TCP is sent only when no TCP request is outstanding. Otherwise the queued
                    // click is handled by the reply path in sendTCPRequest.
                    if (!msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("addApp==", "sendMessageViaTcp 2")
                        sendMessageViaTcp()
                    }
                }
            } else {
                // With no channel, the first click starts the DelayTimer chain. Once the chain has
                // ended, later clicks show the alert until a reply clears showConnecting.
                if (!isConnecting) {
                    if (!showConnecting) {
                        showConnecting = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(
                                requireContext(),
                                "Error",
                                "No communication with module. Please connect to '${db.getWifiName(serialNumber)}' WiFi network. Please check if module is powered on"
                        )
                    }
                }
            }
        }
    }

    /**
     * Overwrites the desired code in the shadow with "ok" when an attempt is moved from IoT to
     * TCP. It goes through sendIotRequest, so it also increases iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        val iotMessageForOkCode = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(iotMessageForOkCode)
    }

    /**
     * Returns the newest queued model. Only the last click matters, and older entries are never
     * sent on their own.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        return if (messageList.size > 0) {
            messageList[messageList.size - 1]
        } else {
            ApplianceTcpIotMsgModel()
        }
    }

    /**
     * The request runs on the io scheduler and results are observed on the main thread. On
     * success, a newer queued click is sent if the fragment is still waiting and on screen;
     * otherwise all state is reset and the bar turns green.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(rawDataForHex: String, hexa: String) {
        // Empty strings mean nothing to send, so no request and no callback happen, and the
        // failure is left to whichever timer is running.
        if (rawDataForHex.isNotEmpty() && hexa.isNotEmpty()) {
            val ip = db.getIpAddress(macId)
            // The port comes from HostSettings, with "50505" as the default, and the IP comes from
            // the stored address for this module's MAC id.
            val applianceTCP = TcpHelperForAppliance(ip, HostSettings.get("module.port", "50505").toInt(), 8000)
            applianceTCP.makeTCPRequestForAppliances(rawDataForHex, hexa, applianceId, applianceData.serialNumber, db)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                activity?.runOnUiThread {
                                    showConnecting = false
                                    // messageList still holds the answered click, so a size above
                                    // 1 means at least one newer click arrived meanwhile.
                                    if (messageList.size > 1 && doesMessageSent && onScreen) {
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
                            },
                            { result ->
                                result.printStackTrace()
                            }
                    )
        }
    }

    /**
     * Takes the version snapshot only at the first send after a reset, then counts every send.
     * Example: a stored version of 5 and three sends leave 5 and 3, and refreshList then expects
     * version 8.
     */
    private fun sendIotRequest(message: String) {
        if (iotRequestCount == 0) {
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("addApp==", " add app iot msg== $message")
        sendMessageUsingIot.sendIotMessage(requireContext(), applianceData.serialNumber, message)
    }

    /**
     * Marks a reply as awaited and starts the 10-second IoT response timer.
     */
    private fun sendMessageViaIot() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendIotRequest(messageModel.iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Marks a reply as awaited and starts the 7-second TCP response timer.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val messageModel = getMessageModelFromList()
        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Sends only the newest model, then clears the queue and the IoT counter. When the timer
     * started here expires with no reply, ResponseTimer finds the list empty and only clears
     * state.
     */
    private fun checkAndSendLastRequest(method: String) {
        val messageModel = getMessageModelFromList()
        if (method == "iot") {
            doesMessageSent = true
            sendIotRequest(messageModel.iotMessage)
            checkAndStartResponseTimer(method)
        } else if (method == "tcp") {
            doesMessageSent = true
            sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
            checkAndStartResponseTimer(method)
        } else {
            doesMessageSent = false
        }
        messageList.clear()
        iotRequestCount = 0
    }

    /**
     * Acts only while a reply is awaited and only for this module's serial with status "CODE-OK";
     * all other callbacks are ignored. Work that follows is posted to the UI thread.
     */
    override fun refreshList(serial: String, status: String) {
        if (doesMessageSent) {
            /*Receive response*/
            if (serial == applianceData.serialNumber && status == "CODE-OK") {
                Log.e("addApp==", "response Receive via IOT messagesList = ${messageList.size}")

                doesMessageSent = false
                showConnecting = false
                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread {
                        val reportedVersion = db.getResponseVersionFromSerialNumber(serial)
                        Log.e("addApp==", "in refreshList() iotRequestCount = $iotRequestCount  lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  mesageList = ${messageList.size}")
                        // Example: lastResponseVersion 5 with 3 sends gives 8. A reported 8 or
                        // more means the module already applied the newest code, so nothing is
                        // resent; a reported 6 resends the newest click.
                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        Log.e("addApp==", "sendReqVerCount =$sendReqVerCount reportedVer =$reportedVersion")
                        if (sendReqVerCount <= reportedVersion) {
                            Log.e("addApp==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            doesMsgSentSecondTime = false
                            progressCancel(true)
                        } else {
                            Log.e("addApp==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                } else {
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
     * Connection changes are not used here; checkForMethod reads the static IoT status each time
     * instead.
     */
    override fun connectionStatus(status: Int) {}

    /**
     * Records that the desired state was received, but only for an attempt sent over IoT.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * The interval equals the duration, so the timer is used only for its single onFinish after 3
     * seconds.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = CheckDesiredTimer(3000L, 3000L)
        countDownToCheckDesired?.start()
    }

    /**
     * If no desired update arrived within 3 seconds and the module is reachable locally, the
     * shadow code is reset to "ok" and the newest click is sent over TCP. The IoT response timer
     * from sendMessageViaIot keeps running.
     */
    inner class CheckDesiredTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                    Log.e("addApp==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Constants.imageMap must contain the category, otherwise the !! throws while the view is
     * being set up.
     */
    private fun setAppliancePreview() {
        requireView().findViewById<TextView>(R.id.appliance_category).text = category
        requireView().findViewById<TextView>(R.id.appliance_brand).text = brand
        requireView().findViewById<ImageView>(R.id.appliance_image).setImageAttr(Constants.imageMap[category]!!.toInt())
    }

    /**
     * Download the remote data of the selected codeset and save the appliance when done.
     */
    private fun fetchData(): Disposable =

        FetchRemoteData(requireContext()).fetchRemoteData(category, brand, codeset)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { result ->
                        mLoadingDialog?.dismiss()
                        // The download reports failure either as the literal result "exception" or
                        // through the error callback, and both paths end in dataNotDownloaded.
                        if (result == "exception") {
                            dataNotDownloaded()
                        } else {
                            Toast.makeText(activity, R.string.downloaded_successfully, Toast.LENGTH_SHORT).show()
                            saveToDatabase()
                        }
                    },
                    { error ->
                        mLoadingDialog?.dismiss()
                        dataNotDownloaded()
                    }
            )

    /**
     * After the message, the stored remote data for this category, brand and codeset is cleared.
     */
    private fun dataNotDownloaded() {
        mLoadingDialog?.dismiss()
        Toast.makeText(
                activity,
                "Unable to access database. Make sure you have internet connection.",
                Toast.LENGTH_SHORT
        ).show()
        db.clearRemoteData(category,brand, codeset)
    }

    /**
     * Update the stored appliance with the tested codeset and go back to the appliance list.
     */
    private fun saveToDatabase() {
        // This local shadows the applianceData field: the stored appliance is loaded by id and
        // updated with the tested values, not the object built in onCreate.
        val applianceData = db.getAppliance(applianceId)
        applianceData.codeset = codeset
        applianceData.applianceName = applianceName
        applianceData.applianceType = category
        applianceData.brand = brand
        if (applianceData.applianceType == "AC") {
            // AC appliances get a fixed initial status string when saved.
            applianceData.applianceStatus = "02200"
        }
        var flagStatus = applianceData.flagStatus
        // Sets the first flag character to '1' and keeps the rest, so "0010" becomes "1010". An
        // empty flagStatus would make setCharAt throw.
        val flagBuilder = StringBuilder(flagStatus)
        flagBuilder.setCharAt(0, '1')
        flagStatus = flagBuilder.toString()
        applianceData.flagStatus = flagStatus
        db.upsertApplianceData(applianceData)
        db.clearTestTables()

        /* UPDATE STATUS STRING */
        val downloadStatusStringUtil = DownloadStatusStringUtil()
        // After the upsert and the clearing of test tables, the download status for appliancesData
        // is updated and the module record is pushed through InstantUpdateController. This needs
        // an attached activity because of the !!.
        downloadStatusStringUtil.updateDownloadStatus(db, arrayListOf("appliancesData"))
        /** call instant controller for update Dynamo database. */
        val controller = InstantUpdateController(activity!!.applicationContext)
        controller.updateDynamoDbModuleeTable(serialNumber, applianceId)

        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_saved_successfully))

        /*Go back fragment in backStack*/
        findNavController().popBackStack(R.id.applianceListFragment, false)
    }

    /**
     * Shown at the start of each send and hidden only through progressCancel.
     */
    private fun startProgress() {
        progressTestApp.visibility = View.VISIBLE
    }

    /**
     * Tints the bar green for a reply or red for a failure. After 300 ms it hides the bar and
     * restores the theme tint, but only if the fragment is still on screen.
     */
    private fun progressCancel(response: Boolean) {
        activity?.runOnUiThread {
            if (response) {
                progressTestApp.indeterminateTintList = ColorStateList.valueOf(Color.GREEN)
            } else {
                progressTestApp.indeterminateTintList = ColorStateList.valueOf(Color.RED)
            }
            Handler().postDelayed(
                    {
                        if (onScreen) {
                            progressTestApp.visibility = android.view.View.INVISIBLE
                            progressTestApp.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))
                        }
                    }, 300
            )
        }
    }

    /**
     * IoT wins whenever the connection status is 2; otherwise local reachability selects TCP. When
     * neither applies, the function returns false before assigning, so method keeps its last
     * value.
     */
    private fun checkForMethod(): Boolean {
        method = if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            "iot"
        } else if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
            "tcp"
        } else {
            return false
        }
        return true
    }

    /**
     * Starts stage 1 of the connection wait: a 3-second timer after the "Checking network.."
     * toast. isConnecting stays true until a channel is found or the last stage ends.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true

        timerForDelay?.cancel()
        Toast.makeText(requireContext(),"Checking network..", Toast.LENGTH_LONG).show()
        /*Wait 3 seconds before checking the connection again*/
        timerForDelay = DelayTimer(3000L, 3000L, 1)
        timerForDelay?.start()
    }

    /**
     * Stages run 3 s, 3 s and then 1 s, each with its own toast, so the queued click can still be
     * sent up to 7 seconds after the first failure. If a channel appears at any stage, the newest
     * click is sent over it.
     */
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long, var stage: Int) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // If the queue is empty when a stage ends, nothing runs, and isConnecting stays true.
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
                    val runnable: Runnable
                    when (stage) {
                        // Stages 1 and 2 each start the next DelayTimer on the fragment; stage 3
                        // only clears isConnecting and reports failure.
                        1 -> runnable = Runnable { showConnectingToServer(this@TestApplianceFragment) }
                        2 -> runnable = Runnable { showSlowInternetNotice(this@TestApplianceFragment) }
                        3 -> runnable = Runnable { showNotAbleToConnect(this@TestApplianceFragment) }
                        else -> return
                    }
                    requireActivity().runOnUiThread(runnable)
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {}

        private fun showConnectingToServer(fragment: TestApplianceFragment) {
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
            fragment.timerForDelay = DelayTimer(3000L, 3000L, 2)
            fragment.timerForDelay?.start()
        }

        private fun showSlowInternetNotice(fragment: TestApplianceFragment) {
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
            fragment.timerForDelay = DelayTimer(1000L, 1000L, 3)
            fragment.timerForDelay?.start()
        }

        private fun showNotAbleToConnect(fragment: TestApplianceFragment) {
            fragment.isConnecting = false
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * IoT waits 10 seconds and TCP waits 7 seconds before ResponseTimer decides on a retry.
     */
    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        val timeoutMillis = if (method == "iot") 10000L else 7000L
        responseTimer = ResponseTimer(timeoutMillis, timeoutMillis)
        responseTimer?.start()
    }

    /**
     * A non-empty queue at expiry means no reply cleared it. On the first timeout with a channel
     * available, the newest click is resent once. A second timeout, or no channel, clears state,
     * turns the bar red and shows an alert.
     */
    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            Log.e("addApp==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (messageList.size > 0) {
                if (!doesMsgSentSecondTime && checkForMethod()) {
                    Log.e("addApp==", "msgSentViaIot =$msgSentViaIot method =$method")
                    // Handles an IoT attempt when only local is now available: the shadow code is
                    // reset to "ok" first, then TCP is tried if no TCP send is outstanding. This
                    // counts as the single retry.
                    if (msgSentViaIot && method == "tcp") {
                        sendCodeOkWhenIotToLocal()
                        doesMsgSentSecondTime = true
                        Log.e("addApp==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                        if (checkForLocal.checkForLocalCondition(macId, requireContext(), db) && !msgSentViaTcp) {
                            msgSentViaTcp = true
                            msgSentViaIot = false
                            Log.e("addApp==", "sendMessageViaTcp 3")
                            sendMessageViaTcp()
                        } else {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(
                                    requireContext(),
                                    "Error",
                                    "No communication with module. Please turn on mobile data or connect to \"${db.getWifiName(serialNumber)}\""
                            )
                        }
                    } else {
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("addApp==", "send message second time.")
                    }
                } else {
                    clearAllVariables()
                    progressCancel(false)
                    AlertManager.showOkAlert(
                            requireContext(),
                            "Error",
                            resources.getString(R.string.add_app_error_msg)
                    )
                }
            } else {
                // An empty queue means a reply already reset state or checkAndSendLastRequest
                // consumed the queue, so only the flags are cleared and no alert is shown.
                clearAllVariables()
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Refreshes method and resends the newest click over it. The stored execution type only
     * selects which log line is written, because every matching branch follows method.
     */
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val executionType = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && executionType == "iot") {
            Log.e("addApp==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && executionType == "tcp") {
            Log.e("addApp==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else if (method == "iot") {
            Log.e("addApp==", "Resend Message via IOT")
            sendMessageViaIot()
        } else if (method == "tcp") {
            Log.e("addApp==", "Resend Message via TCP")
            sendMessageViaTcp()
        } else {
            messageList.clear()
            iotRequestCount = 0
            msgSentViaTcp = false
            msgSentViaIot = false
            progressCancel(false)
            AlertManager.showOkAlert(requireContext(), "Error", resources.getString(R.string.add_app_error_msg))
        }
    }

    /**
     * Force-local attempts get a fixed 7-second window.
     */
    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000L, 7000L)
        forceLocalTimer?.start()
    }

    /**
     * First expiry with a queued click: resend once over TCP if the module is reachable, then
     * clear the queue and restart the timer. If that retry also gets no reply, the next expiry
     * finds the queue empty and shows the error.
     */
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            if (messageList.size != 0) {
                if (!doesForceLocalMsgSend2ndTime) {
                    doesForceLocalMsgSend2ndTime = true
                    if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                        Log.e("addApp==", " Send Local message second time")
                        val messageModel = getMessageModelFromList()
                        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                        messageList.clear()
                        iotRequestCount = 0
                        checkAndStartForceLocalTimer()
                    } else {
                        messageList.clear()
                        iotRequestCount = 0
                        doesForceLocalMsgSend2ndTime = false
                        msgSentViaTcp = false
                        msgSentViaIot = false
                        progressCancel(false)
                        AlertManager.showOkAlert(
                                requireContext(),
                                "Error",
                                resources.getString(R.string.add_app_error_msg)
                        )
                    }
                } else {
                    messageList.clear()
                    iotRequestCount = 0
                    doesForceLocalMsgSend2ndTime = false
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    progressCancel(false)
                    AlertManager.showOkAlert(
                            requireContext(),
                            "Error",
                            resources.getString(R.string.add_app_error_msg)
                    )
                }
            } else {
                // With an empty queue the same reset and error as a failed retry apply. A reply
                // would have cancelled this timer through cancelTimers first.
                messageList.clear()
                iotRequestCount = 0
                doesForceLocalMsgSend2ndTime = false
                msgSentViaTcp = false
                msgSentViaIot = false
                progressCancel(false)
                AlertManager.showOkAlert(
                        requireContext(),
                        "Error",
                        resources.getString(R.string.add_app_error_msg))
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Resets the queue, counter, channel flags and retry flag. It leaves doesMessageSent,
     * lastResponseVersion and the force-local retry flag unchanged.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    /**
     * With force-local on, only local reachability counts and failure shows the module alert;
     * otherwise any network connection passes. The function returns false after the force-local
     * alert.
     */
    private fun checkInternetConnection(): Boolean {
        if (profile.appForceLocal == 1) {
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), db)) {
                return true
            } else AlertManager.showOkAlert(
                    requireContext(),
                    "Error",
                    "No communication with module. Please connect to '${db.getWifiName(serialNumber)}' WiFi network. Please check if module is powered on")
        } else {
            return if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                false
            } else true
        }
        return false
    }

    /**
     * Every lookup is null-safe, so nothing happens when the activity is not a HomeActivity or the
     * toolbar has no menu.
     */
    private fun hideRoomMenus() {
        val menu = (activity as HomeActivity?)?.centerTitleToolbar?.menu
        menu?.findItem(R.id.menu_room_change_order)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
        menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
        menu?.findItem(R.id.menu_room_done)?.isVisible = false
    }

    /**
     * Ten-character ids drop their last three characters, so both accepted lengths yield the two
     * characters that follow the first five. Example: "ABCDE12" and "ABCDE12XYZ" both give "12".
     * Other lengths return the string "null".
     */
    fun getChannelNumber(appId: String): String {
        return if (appId.length == 7 || appId.length == 10) {
            var appliance = appId
            if (appliance.length == 10) {
                appliance = appliance.substring(0, appliance.length - 3)
            }
            appliance.substring(appliance.length - 2)
        } else {
            Log.e("EXCEPTION==", "in RemoteFunctionsCommonClass wrong appId =$appId")
            "null"
        }
    }

    /**
     * Subscribes on io and observes on the main thread. Errors are only printed, and a null
     * response does nothing.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssEncString: String) {
        /* ask the module over TCP for its awss state and store the matching last response method */
        Log.e("addApp==", "Send encrypted awss message via TCP awssMessage =$awssEncString")
        val ip = db.getIpAddress(macId)
        val tcpHelper = TCPHelper(ip, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTCPRequest(awssEncString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            Log.e("addApp==", " awss response =$response")
                            if (response != null) {
                                Log.e("addApp==", "response =$response  awss response receive So update lastResponseMehod")
                                // "connected" stores "iot" and "disconnected" stores "tcp" as the
                                // last response method with the current time, compared without
                                // case; any other reply leaves the record unchanged.
                                if (response.equals("connected", ignoreCase = true)) {
                                    val model = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                                    model.mLastResponseMethod = "iot"
                                    model.mLastResponseMili = System.currentTimeMillis().toString()
                                    db.upsertModuleResponseTime(model)
                                } else if (response.equals("disconnected", ignoreCase = true)) {
                                    val model = db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                                    model.mLastResponseMethod = "tcp"
                                    model.mLastResponseMili = System.currentTimeMillis().toString()
                                    db.upsertModuleResponseTime(model)
                                }
                            }
                        },
                        { result -> result.printStackTrace() }
                )
    }

    /**
     * Stops all four timers. It is called on success, on a skipped resend and in onDestroy.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    /**
     * Builds the awss query by encrypting a fixed command with the serial number through
     * AESEncryption, then hands it to tcpConnectionForAwss.
     */
    private fun sendAwssMessage() {
        val tempMsg = "awss"
        val aesEncryption = AESEncryption()
        val encryptedString = aesEncryption.encrypt(applianceData.serialNumber, tempMsg)
        /*  we getting extra character at last so we remove that  char */
        val awssEncString = encryptedString.substring(0, encryptedString.length - 1)
        tcpConnectionForAwss(awssEncString)
    }
}
