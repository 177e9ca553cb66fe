/*
 * Walks a module through Wi‑Fi setup over a Bluetooth UART link, then registers it locally and
 * remotely. After binding UartService it asks the module for its MAC id, its serial number and its
 * module type string, in that order. The user then picks a network from a scan the module
 * performs, and a configuration message is sent. mWhichMsg records which reply is expected next,
 * so each reassembled reply is routed by that state. Once the module answers "savingdevicename",
 * the data is saved, ConfigurationStepsDialog tracks the LAN scan, ping and upload steps, and a
 * delayed upload batch-saves or batch-deletes remote tables.
 */
package com.syroza.internetofthings.views.configuration

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseInsertion
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperations
import com.syroza.internetofthings.dynamoDbOperations.FetchUpdateVerificationTable
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.service.UartService
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LanScanner
import com.syroza.internetofthings.utility.ModuleWifiScanUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.Wifi
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.UnsupportedEncodingException
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.transition.TransitionManager

/**
 * Overrides the callbacks of both interfaces below: LAN scan results and connection status, plus
 * state refreshes and subscription status from the IoT feedback classes.
 */
@SuppressLint("StaticFieldLeak")
class BluetoothConfigurationActivityPartTwo : AppCompatActivity(), ResultListener, CallbackForUI {

    private val LOG_TAG = "BLUETOOTH=="
    private lateinit var dbManager: DatabaseManager
    private var mLoadingDialog: LoadingDialog? = null
    private var ssid: String? = null
    /**
     * Read from the "newAccount" extra; when the module is not a reconfiguration, this picks
     * updateDataWhenNewAccount over the first-time upload.
     */
    private var isNewAccount = false
    /**
     * wifiChannel and wifiMacId are set only by finishWithData when a network is picked, and
     * createMsg appends them unformatted at the end of the configuration message.
     */
    private var wifiChannel: String? = null
    private var wifiMacId: String? = null
    private var profile = Profile()
    private var layout: View? = null
    /**
     * Read from the "addNewDevice" extra and passed on to ConfigurationStepsDialog.
     */
    private var addNewDevice = false
    /**
     * Counts Next presses made while the password is empty. Press 1 shows a warning, press 2 asks
     * for confirmation, and press 3 (count 3) passes validation. Cancel on the confirmation resets
     * it to 0.
     */
    private var alertCount: Int = 0
    private var dialog: Dialog? = null
    /**
     * Filled step by step: macId and serialNumber from module replies, moduleType from the "mcad"
     * reply or the timer fallback, and name and Wi‑Fi fields in saveData.
     */
    private var masterData: Master? = Master()
    /**
     * Parsed module type. powerModules == 1 shows the appliance type input, and powerModules > 0
     * selects the notification message on Next.
     */
    private var moduleTypeModel = ModuleType.empty()
    /**
     * Counts lanScannerResult calls; a second result without a stored IP address marks step 0 as
     * failed.
     */
    private var lanScanCounter = 0
    private lateinit var mLanScanner: LanScanner
    /**
     * Set just before saveData inserts the module, so it is true only when the serial number was
     * already stored; it picks the reconfiguration upload.
     */
    private var reconfigure = false
    /**
     * Started when the serial number arrives and cancelled when the module type reply arrives; on
     * expiry it derives the type from the serial number.
     */
    private var moduleTypeStringTimer: CountDownTimer? = null

    /**
     * Companion fields are static, so the popup window and the ping flag outlive any one instance
     * of this activity.
     */
    companion object {
        private var selectWifiPopUpWindow: PopupWindow? = null
        private const val REQUEST_APPLIANCE_TYPE = 18
        /**
         * Once true, PingCountdownTimer stops sending ping messages; only refreshList sets it.
         */
        private var isPingResponseReceived = false
    }
    /* BLE */
    private var mService: UartService? = null
    private var deviceAddress: String? = null
    /**
     * Reply state. Query chain is "macMsg" → "srNumMsg" → "moduleTypeMsg"; "scanMsg" for network
     * scans; "zdpMailMsg" or "gsmNotfMsg" lead to "configMsg".
     */
    private var mWhichMsg: String? = null
    private val UART_PROFILE_CONNECTED = 20
    private val UART_PROFILE_DISCONNECTED = 21
    /**
     * Switched between the two constants by the connect and disconnect broadcasts.
     */
    private var mState = UART_PROFILE_DISCONNECTED
    private var mMacAddress: String? = null
    private var mSerialNumber: String? = null
    /**
     * Backing data for WifiListAdapter; it is replaced by each scan reply.
     */
    private var wifiList = ArrayList<Wifi>()
    /**
     * Receive buffer for one reply; sendMessage replaces it before every write so chunks of
     * different replies never mix.
     */
    private var builder: StringBuilder?= null
    /* BLE */

    private fun checkIfSSID() {
        // A LAN scan only makes sense when the phone is on Wi‑Fi and its SSID equals the SSID
        // stored for this module; otherwise step one is hidden.
        if (NetworkConnectionDetector.getConnectivityStatus(this) == NetworkConnectionDetector.TYPE_WIFI) {
            val ssidPhone = WifiUtil.getCurrentSSID(this)
            val serialNo = masterData?.macId
            // The lookup key is the module's MAC id, despite the local name.
            val ssidModule = dbManager.getUniqueSSID(serialNo!!)
            if (ssidPhone == ssidModule) {
                //run lan scanner for module ip address
                mLanScanner = LanScanner(this, masterData?.macId, dbManager)
                // Stores this activity as the shared result listener before scanning; onDestroy
                // clears it only if it still points here.
                ConfigurationPartThree.mResultListener = this
                mLanScanner.runLanScanner()
            } else {
                (dialog as ConfigurationStepsDialog).hideStepOne()
            }
        } else {
            //if phone is not connected to wifi network
            (dialog as ConfigurationStepsDialog).hideStepOne()
        }
    }

    override fun connectionStatus(status: Int) {

    }

    /**
     * The result string is not used; success is judged by whether the database now holds an IP for
     * the MAC id, "NA" meaning none. Example: the first call finds "NA", so the counter becomes 1
     * and the scan reruns; a second "NA" makes it 2 and step 0 fails.
     */
    override fun lanScannerResult(result: String) {
        lanScanCounter++
        val ipAddress = dbManager.getIpAddress(masterData!!.macId!!)
        Log.e("lanScan==", "in ConFigurationPartTwo OnLanScannerListener() lanScanCounter =$lanScanCounter ip =$ipAddress")
        if (ipAddress != "NA") {
            if (dialog != null)
                (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(0, true)
            Log.e("lanScan==", "in ConFigurationPartTwo goToNextActivity() 111")
        } else {
            if (lanScanCounter < 2) {
                //run again
                Log.e("lanScan==", "in ConFigurationPartTwo run lan scanner again")
                mLanScanner.runLanScanner()
            } else {
                Log.e("lanScan==", "in ConFigurationPartTwo goToNextActivity() 222")
                if (dialog != null)
                    (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(0, false)
            }
        }
    }

    /**
     * Builds the configuration payload: the encrypted "setm" prefix, then module name, network
     * name and password, each preceded by its length as at least two digits, then channel and
     * network MAC id. Example: name "Kitchen1" adds "08Kitchen1". A field of 100 or more
     * characters gets a three-digit length.
     */
    private fun createMsg(): String {
        val wifiPassword = findViewById<TextInputEditText>(R.id.wifi_password_field).text?.toString()?.trim()
        val moduleName = findViewById<TextInputEditText>(R.id.module_name_field).text?.toString()?.trim()
        val wifiName = findViewById<TextInputEditText>(R.id.select_wifi_field).text?.toString()?.trim()
        val setMEncrypted = AESEncryption().encrypt(masterData?.serialNumber, "setm")
        // Only the encrypted prefix minus its last character is kept.
        val message = StringBuilder(setMEncrypted.substring(0, setMEncrypted.length - 1))
        message.append(String.format("%02d", moduleName?.length))
        message.append(moduleName)
        message.append(String.format("%02d", wifiName?.length))
        message.append(wifiName)
        message.append(String.format("%02d", wifiPassword?.length))
        message.append(wifiPassword)
        message.append(wifiChannel)
        message.append(wifiMacId)
        // Only the length is logged because the message contains the Wi‑Fi password.
        Log.d("BLUETOOTH==", "Message length : ${message.length}")
        return message.toString()
    }

    private fun createGsmMessage() : String {
        // The prompt embeds the module name exactly as typed.
        val gsmMessage = "The " + findViewById<TextInputEditText>(R.id.module_name_field).text + " appliance is turned on and is not being used. Do you want to switch it off?"
        val finalString = profile.email.length.toString() + profile.email
        val messageBuilder = StringBuilder(finalString)
        messageBuilder.append(gsmMessage.length.toString() + gsmMessage + "01")
        messageBuilder.append("${masterData?.serialNumber?.length}${masterData?.serialNumber}1")
        val message = AESEncryption().encrypt(masterData?.serialNumber, "notf")
        message.substring(0, message.length - 1)
        return String.format("%s%03d%s", message, messageBuilder.length, messageBuilder)
    }

    private fun createZdpMessage(): String {
        val mailEncrypted = AESEncryption().encrypt(masterData?.serialNumber, "mail")
        mailEncrypted.substring(0, mailEncrypted.length - 1)
        val result = mailEncrypted.substring(0, mailEncrypted.length - 1)
        val finalMsg = String.format("%s%02d%s", result, profile.email.length, profile.email)
        Log.e("ConfigurationPartTwo", "createZdpMessage() emailMsg:$finalMsg")
        return finalMsg
    }

    /**
     * Binds UartService, creating it if needed, and registers the UART receiver; endAll undoes
     * both. It runs from onCreate and again after each disconnect.
     */
    private fun service_init() {
        Log.d(LOG_TAG, "Initializing service")
        val bindIntent = Intent(this, UartService::class.java)
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter())
    }
    private val mServiceConnection = object : ServiceConnection {
        // connect is posted 100 ms later, so initialize() on the following lines runs before it. A
        // failed initialize finishes the activity.
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            mService = (rawBinder as UartService.LocalBinder).service
            Log.d(LOG_TAG, "onServiceConnected mService= " + mService.toString())
            Handler().postDelayed( { mService?.connect(deviceAddress) } , 100)
            if (!mService!!.initialize()) {
                Log.d(LOG_TAG, "Unable to initialize Bluetooth")
                finish()
            }
        }
        override fun onServiceDisconnected(classname: ComponentName) {
            mService = null
        }
    }
    //UART service connected/disconnected
    private val UARTStatusChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // One second after connecting, the query chain starts with "requestmacid" and the
            // "macMsg" state.
            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED") {
                runOnUiThread {
                    Log.d(LOG_TAG, "UART_CONNECT_MSG")
                    mState = UART_PROFILE_CONNECTED
                    Handler().postDelayed({
                        mWhichMsg = "macMsg"
                        sendMessage("requestmacid")
                    },1000)
                }
            }
            // On disconnect the service is closed. Two seconds later the binding and receiver are
            // torn down and set up again, which reconnects to the same deviceAddress through
            // onServiceConnected.
            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED") {
                runOnUiThread {
                    Log.d(LOG_TAG, "UART_DISCONNECT_MSG")
                    mState = UART_PROFILE_DISCONNECTED
                    mService?.close()
                    Handler().postDelayed({
                        endAll()
                        service_init()
                    }, 2000)
                }
            }
            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED") {
                // Enabling notifications is what lets module replies arrive as
                // ACTION_DATA_AVAILABLE.
                mService?.enableTXNotification()
            }
            if (action == "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE") {
                Log.d(LOG_TAG, "action = ACTION_DATA_AVAILABLE")
                // A broadcast without the data extra is ignored.
                val txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA") ?: return
                runOnUiThread {
                    try {
                        //get message and save in a string builder.
                        val text = String(txValue, Charsets.UTF_8)
                        // Reassembles chunks. A chunk ending in "}" or "{" is buffered and more is
                        // expected; any other last character ends the reply and hands the whole
                        // buffer on. An empty chunk makes substring(-1) throw, and the catch only
                        // logs it.
                        if (text.substring(text.length -1) == "}" || text.substring(text.length -1) == "{" )
                            builder?.append(text)
                        else {
                            builder?.append(text)
                            onMessageRecieved(builder.toString())
                        }
                    } catch (e: Exception) {
                        Log.d(LOG_TAG, e.toString())
                    }
                }
            }
            if (action == "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART") {
                Log.d(LOG_TAG, "DEVICE_DOES_NOT_SUPPORT_UART")
                mService?.disconnect()
            }
        }
    }
    /**
     * Removes every "{{}}", drops the first character, trims, then acts on the reply according to
     * mWhichMsg. Example: "{{}}xAB:CD" becomes "xAB:CD" and then "AB:CD".
     */
    private fun onMessageRecieved(recievedMsg: String) {
        val message = recievedMsg.replace("{{}}", "")
        val recievedMsg = message.substring(1, message.length)
        val recievedMessage = recievedMsg.trim()
        Log.d(LOG_TAG, "recievedMsg==$recievedMessage")
        if (mWhichMsg == "macMsg") {
            //get mac id and request for serial number
            mMacAddress = recievedMessage.trim()
            masterData?.macId = mMacAddress!!
            mWhichMsg = "srNumMsg"
            // Each reply advances the state before the next request, so the next reply is read
            // under the new state.
            sendMessage("requestserialnumber")
        } else if (mWhichMsg == "srNumMsg") {
            //get sr number and send request for module type
            mSerialNumber = recievedMessage.trim()
            masterData?.serialNumber = mSerialNumber!!
            mWhichMsg = "moduleTypeMsg"
            // Requests the module type and starts a 3 s fallback timer. The timer is cancelled
            // first, so a repeated serial reply restarts it rather than adding a second one.
            sendMessage("mcad")
            moduleTypeStringTimer?.cancel()
            moduleTypeStringTimer = ModuleTypeStringTimer(3000, 3000)
            moduleTypeStringTimer?.start()
        } else if (mWhichMsg == "moduleTypeMsg") {
            //get and hide loading dialog
            masterData?.moduleType = recievedMessage.trim()
            moduleTypeModel = ModuleType.from(masterData!!.moduleType)
            runOnUiThread {
                moduleTypeStringTimer?.cancel()
                mLoadingDialog?.dismiss()
                processModuleInfo()
                // Only modules with exactly one power module show the appliance type input.
                if (moduleTypeModel.powerModules == 1) {
                    findViewById<TextInputEditText>(R.id.appliance_type_field).setUpClearErrorOnType(findViewById(R.id.appliance_type_error))
                    findViewById<TextInputLayout>(R.id.appliance_type_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.appliance_type_error).visibility = View.INVISIBLE
                }
            }
        } else if (mWhichMsg == "scanMsg") {
            val msg = recievedMessage.trim()
            // The reply passes through makeStrengthThreeDigits before parseWifiDetails builds the
            // new list.
            val newMsg = ModuleWifiScanUtil(mSerialNumber!!).makeStrengthThreeDigits(msg)
            wifiList.clear()
            wifiList = ModuleWifiScanUtil(mSerialNumber!!).parseWifiDetails(newMsg)
            // Moving focus to the password field lets a later tap on the network field fire its
            // focus listener again.
            runOnUiThread { findViewById<TextInputEditText>(R.id.wifi_password_field).requestFocus(); selectWifiPopUp(); mLoadingDialog?.dismiss() }
        } else if (mWhichMsg == "configMsg" || mWhichMsg == "gsmNotfMsg" || mWhichMsg == "zdpMailMsg") {
            // The reply to the email or notification message is not examined; any reply in those
            // states triggers the actual configuration message.
            if (mWhichMsg == "gsmNotfMsg" || mWhichMsg == "zdpMailMsg") {
                mWhichMsg = "configMsg"
                sendMessage(createMsg())
            } else if (mWhichMsg == "configMsg") {
                Log.d(LOG_TAG, "in configMsg")
                // Only the exact reply "savingdevicename" completes configuration; other replies
                // in this state are ignored.
                if (recievedMessage == "savingdevicename") {
                    //save data into local database
                    Log.d(LOG_TAG, "in savingdevicename")
                    reconfigure = dbManager.doesSerialNumberExist(masterData!!.serialNumber)
                    saveData()
                    runOnUiThread {
                        mLoadingDialog?.dismiss()
                        if (moduleTypeModel.powerModules == 1) {
                            findViewById<TextInputEditText>(R.id.appliance_type_field).setUpClearErrorOnType(findViewById(R.id.appliance_type_error))
                            findViewById<TextInputLayout>(R.id.appliance_type_layout).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.appliance_type_error).visibility = View.INVISIBLE
                        }
                        Log.d(LOG_TAG, "before final step")
                        finalStep()
                        Toast.makeText(this, "Module configured successfully", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Writes over the UART service; when mService is null nothing is sent and no error is raised.
     */
    private fun sendMessage(message: String) {
        // the config message carries the wifi password, so only its length is logged
        if (mWhichMsg == "configMsg") Log.d(LOG_TAG, "send message length = ${message.length}")
        else Log.d(LOG_TAG, "send message = $message")
        // Reset before the write so the reply to this message starts an empty buffer.
        builder = StringBuilder()
        try {
            val mssgValue = message.toByteArray(charset("UTF-8"))
            mService?.writeRXCharacteristic(mssgValue)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the appliance type field from the picker result, keyed by the appliance_type string
     * resource; cancelled results are ignored.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_APPLIANCE_TYPE && data != null) {
                findViewById<TextInputEditText>(R.id.appliance_type_field).setText(data.getStringExtra(getString(R.string.appliance_type)))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.bluetooth_configuration_part_two)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.bt_toolbar))
        dbManager = DatabaseManager(this)
        // Resets the shared power module selection for each new configuration; validateData sets
        // it again.
        ConfigurationActivity.selectedPowerModuleType = "NA"
        //Init popup
        val inflater: LayoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layout = inflater.inflate(R.layout.lay_select_wifi_pop_up,null)
        // The popup is created once per onCreate and kept in the static field; selectWifiPopUp
        // shows or refreshes it.
        selectWifiPopUpWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        /* BLE */
        addNewDevice = intent.getBooleanExtra("addNewDevice", false)
        deviceAddress = intent?.getStringExtra("deviceAddress")
        ssid = intent?.getStringExtra("ssid")
        isNewAccount = intent.getBooleanExtra("newAccount", false)
        // The cast fails when the Profile extra is missing, so callers must pass one.
        profile = intent?.getSerializableExtra(getString(R.string.sign_up)) as Profile
        Log.d(LOG_TAG, "deviceAddress==$deviceAddress")
        /* BLE */
        findViewById<TextInputEditText>(R.id.appliance_type_field).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val intent = Intent(this, ApplianceTypeActivity::class.java)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_APPLIANCE_TYPE)
                findViewById<TextInputEditText>(R.id.wifi_password_field).requestFocus()
            }
        }
        findViewById<TextInputEditText>(R.id.module_name_field).setSingleLine()
        findViewById<TextInputEditText>(R.id.module_name_field).setUpClearErrorOnType(findViewById(R.id.module_name_error))
        findViewById<TextInputEditText>(R.id.select_wifi_field).setUpClearErrorOnType(findViewById(R.id.select_wifi_error))
        mLoadingDialog = LoadingDialog(this, messageS = getString(R.string.please_wait))
        // This dialog stays up until the module type reply arrives or the fallback timer reports
        // no communication.
        mLoadingDialog?.show()
        /* BLE */
        service_init()
        /* BLE */
        findViewById<TextInputEditText>(R.id.select_wifi_field).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing the network field asks the module to scan; the reply is handled in the
                // "scanMsg" state.
                mWhichMsg = "scanMsg"
                sendMessage("scan")
                mLoadingDialog?.setMessage("Scanning wifi networks")
                mLoadingDialog?.show()
                findViewById<TextInputEditText>(R.id.wifi_password_field).requestFocus()
            }
        }
        // On valid input, picks the first message. Serials starting with "zdp" send the email
        // message, modules with power modules send the notification message, and all others send
        // the configuration message directly. The first two lead to the configuration message once
        // the module replies.
        findViewById<Button>(R.id.bt_next_button_2).setOnClickListener {
            if (validateData()) {
                //show loading dialog to send data to module
                mLoadingDialog = LoadingDialog(this, R.string.sending_data_to_module)
                mLoadingDialog?.show()
                val message = if (masterData!!.serialNumber!!.startsWith("zdp")) {
                    mWhichMsg = "zdpMailMsg"
                    createZdpMessage()
                } else if (moduleTypeModel.powerModules > 0) {
                    mWhichMsg = "gsmNotfMsg"
                    createGsmMessage()
                } else {
                    mWhichMsg = "configMsg"
                    createMsg()
                }
                sendMessage(message)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its error and returns false:
     * module name format, the appliance type when powerModules == 1, a duplicate name for this
     * serial, an empty network name, then the two-stage empty password warning.
     */
    private fun validateData(): Boolean {
        if (!ValidationUtil.validateModuleName(findViewById<TextInputEditText>(R.id.module_name_field).text.toString())) {
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.bt_layout_2))
            findViewById<TextView>(R.id.module_name_help).visibility = View.GONE
            // Names shorter than 8 characters get the conditions text, and longer invalid names
            // get the invalid-name text.
            findViewById<TextView>(R.id.module_name_error).text = if (findViewById<TextInputEditText>(R.id.module_name_field).text.toString().length < 8) getString(R.string.module_name_conditions) else getString(R.string.invalid_module_name)
            findViewById<TextView>(R.id.module_name_error).visibility = View.VISIBLE
            return false
        }
        findViewById<TextView>(R.id.module_name_help).visibility = View.VISIBLE
        //if power module then appliance type cannot be empty
        if (moduleTypeModel.powerModules == 1) {
            if (findViewById<TextInputEditText>(R.id.appliance_type_field).text == null) {
                findViewById<TextView>(R.id.appliance_type_error).visibility = View.VISIBLE
                return false
            }
            if (findViewById<TextInputEditText>(R.id.appliance_type_field).text!!.isEmpty()) {
                findViewById<TextView>(R.id.appliance_type_error).visibility = View.VISIBLE
                return false
            }
            // The chosen appliance type goes into shared static state, and "NA" is stored for
            // modules without exactly one power module.
            ConfigurationActivity.selectedPowerModuleType = findViewById<TextInputEditText>(R.id.appliance_type_field).text.toString()
        } else {
            ConfigurationActivity.selectedPowerModuleType = "NA"
        }
        if (masterData?.serialNumber != null) {
            if (dbManager.doesModuleNameExist(masterData!!.serialNumber!!, findViewById<TextInputEditText>(R.id.module_name_field).text.toString())) {
                TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.bt_layout_2))
                findViewById<TextView>(R.id.module_name_error).text = getString(R.string.module_name_exist)
                findViewById<TextView>(R.id.module_name_error).visibility = View.VISIBLE
                return false
            }
        }

        // A null text counts as filled in; only an empty one fails.
        if (findViewById<TextInputEditText>(R.id.select_wifi_field).text != null
            && findViewById<TextInputEditText>(R.id.select_wifi_field).text!!.isEmpty()) {
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.bt_layout_2))
            findViewById<TextView>(R.id.select_wifi_error).visibility = View.VISIBLE
            return false
        }

        if (findViewById<TextInputEditText>(R.id.wifi_password_field).text != null && findViewById<TextInputEditText>(R.id.wifi_password_field).text!!.isEmpty()) {
            alertCount++
            if (alertCount == 1) {
                AlertManager.showOkAlert(this, R.string.warning, R.string.your_password_field_is_empty)
                return false
            } else if (alertCount == 2) {
                // OK only dismisses and still returns false, leaving the count at 2, so the next
                // Next press raises it to 3 and passes. Cancel resets the count so the warnings
                // start over.
                AlertManager.showAlert(this, R.string.warning, R.string.are_your_sure_you_want_to_continue_without_password, R.string.ok, { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }, R.string.cancel, { dialog, _ ->
                    alertCount = 0
                    dialog.dismiss()
                })
                return false
            }
        }
        return true
    }

    /**
     * Two confirmations guard a weak network: this alert, then WeakWifiCautionDialog. Only that
     * dialog's first callback selects the network g.
     */
    private fun showWeakWifiCautionDialog(g: Wifi) {
        AlertManager.showAlert(this, 0, R.string.weak_network_confirmation_message, R.string.ok,
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                WeakWifiCautionDialog(this, { finishWithData(g) }, { }).show()
        }, R.string.cancel, { dialogInterface, _ ->
                dialogInterface.dismiss()
        })
    }

    /**
     * Closes the popup and keeps the channel and MAC id for createMsg; the SSID goes into the
     * network field that createMsg and saveData read.
     */
    internal fun finishWithData(wifi: Wifi) {
        selectWifiPopUpWindow?.dismiss()
        val ssid = wifi.name//get ssid from details
        wifiChannel = wifi.channel
        wifiMacId = wifi.macId
        findViewById<TextInputEditText>(R.id.select_wifi_field).setText(ssid)
    }

    /**
     * Copies the form into masterData, storing "NA" for an empty password, and inserts it with the
     * profile. If all five login preference values are absent, they are filled from the database
     * with account type "parent".
     */
    private fun saveData() {
        masterData?.deviceName = findViewById<TextInputEditText>(R.id.module_name_field).text.toString()
        masterData?.wifiName = findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
        val wifiPassword = findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
        masterData?.wifiPassword = if (wifiPassword.isEmpty()) "NA" else wifiPassword
        Log.e("lanScan==","before insertion in saveData() on config part 2 WIFI_NAME =" + masterData?.wifiName)
        DatabaseInsertion(this).execute(masterData, profile)
        val pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
        val email = pref.getString("email", null)
        val password = pref.getString("password", null)
        val accountType = pref.getString("accountType", null)
        val login = pref.getString("login", null)
        val profileName = pref.getString("profileName", null)
        Log.d("pref==", "pref is not null")
        // If any one of the five values is present, the preferences are left unchanged.
        if (email == null && password == null && accountType == null && login == null && profileName == null) {
            Log.d("pref==", "other values are null")
            val pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val editor = pref!!.edit()
            editor.putString("email", dbManager.email)
            editor.putString("password", dbManager.password)
            editor.putString("accountType", "parent")
            editor.putString("login", "success")
            editor.putString("profileName", dbManager.currentProfileData.name)
            val packageName = this.packageName
            try {
                // The app version name is stored with the login values; a lookup failure only
                // skips it.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                editor.putString("version", packageInfo.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            editor.apply()
            Log.d("pref==", "pref created successfully and all values are inserted")
        } else Log.d("pref==", "other values are not null")
        Log.d(LOG_TAG, "data save successfully in local db")
    }

    /**
     * On the first call while hidden, shows the popup and attaches a new adapter; later calls
     * while it is showing only notify the existing adapter. The refresh button reruns the scan
     * under the "scanMsg" state.
     */
    fun selectWifiPopUp() { try {
            if (layout != null) {
                layout!!.findViewById<FloatingActionButton>(R.id.bt_refresh_wifi_network)?.setOnClickListener {
                    mWhichMsg = "scanMsg"
                    mLoadingDialog?.setMessage("Scanning wifi networks")
                    mLoadingDialog?.show()
                    sendMessage("scan")
                }
            }
            if (!selectWifiPopUpWindow!!.isShowing) {
                selectWifiPopUpWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
                val rvWifiNetworks = layout?.findViewById(R.id.bt_wifi_networks_recycler_view) as RecyclerView?
                val adapter = WifiListAdapter()
                rvWifiNetworks?.adapter = adapter
                rvWifiNetworks?.layoutManager = LinearLayoutManager(this)
            } else {
                if (layout != null) {
                    val rvWifiNetworks = layout?.findViewById(R.id.bt_wifi_networks_recycler_view) as RecyclerView?
                    rvWifiNetworks?.adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) { e.printStackTrace()
        }
    }

    /**
     * When the module type consists only of "SS" and no MAC ids are stored yet, shows the
     * at-least-one-module alert.
     */
    private fun processModuleInfo() {
        val moduleTypeModel = ModuleType.from(masterData!!.moduleType)
        if (moduleTypeModel.hasOnly("SS")) {
            if (dbManager.allMacId.isEmpty())
                AlertManager.showOkAlert(this, 0, R.string.s4m_atleast_one_module_message)
        }
    }

    /**
     * Reads the activity's wifiList on every call, so the list that replaces it after a scan shows
     * once notifyDataSetChanged runs.
     */
    inner class WifiListAdapter : RecyclerView.Adapter<WifiListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wifi_item, parent, false))
        }

        override fun getItemCount(): Int { return wifiList.size }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.wifi_name).text = wifiList[position].name
            holder.itemView.findViewById<TextView>(R.id.signal_strength_label).text = getString(R.string.signal_strength_label)
            holder.itemView.findViewById<TextView>(R.id.signal_strength).setText(getString(wifiList[position].strengthStringRes))
            (holder.itemView.findViewById(R.id.wifi_signal_image) as ImageView).setImageAttr(wifiList[position].wifiStrengthImage)
            val wifiColor = ThemeUtils.getData(wifiList[position].strengthColorRes, this@BluetoothConfigurationActivityPartTwo)
            Log.d("WifiList", "Color : $wifiColor")
            holder.itemView.findViewById<TextView>(R.id.signal_strength).setTextColor(wifiColor)
            holder.itemView.setOnClickListener {
                // The position is captured when the row is bound. Strength -90 or below takes the
                // caution flow; for example -92 asks for confirmation while -89 selects the
                // network at once.
                if (wifiList[position].strength <= -90) {
                    showWeakWifiCautionDialog(wifiList[position])
                } else {
                    finishWithData(wifiList[position])
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Unless statusIOTconnection equals 2, the IoT connection is dropped and reopened with "YES".
     */
    private fun sendPingMessage() {
        if (AWSConnectionClassWithFeedback.statusIOTconnection != 2) {
            val aws = AWSConnectionClassWithFeedback(this)
            aws.awsDisconnection()
            Log.d("light==", "send for connection from config part 3 after checking desired")
            aws.awsConnection("YES")
        }
    }

    /**
     * Runs 20 s with ticks every 7.5 s; CountDownTimer ticks at start, so ticks come at about 0,
     * 7.5 and 15 s, sending at most three pings. Each tick marks step 2, and the finish ends the
     * dialog's process.
     */
    inner class PingCountdownTimer : CountDownTimer(20000, 7500) {
        override fun onFinish() {
            (dialog as ConfigurationStepsDialog).endProcess()
        }

        override fun onTick(millisUntilFinished: Long) {
            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(2, true)
            // Pings are sent only while statusIOTconnection equals 2 and no response has come back
            // yet.
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2 && !isPingResponseReceived) {
                Log.d("ConfigurationPartThree","Ping message send")
                SendMessageUsingIot().sendIotMessage(this@BluetoothConfigurationActivityPartTwo, masterData!!.serialNumber, """{"state":{"desired":{"PING":"ping"}}}""")
            }
        }
    }

    /**
     * A state update counts as the ping response when its text contains this module's serial
     * number; the serialNumber argument is not used.
     */
    override fun refreshList(state: String, serialNumber: String) {
        if (state.contains(masterData!!.serialNumber!!)) {
            isPingResponseReceived = true
            runOnUiThread {
                if (dialog != null)
                    (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(1, true)
            }
        }
    }

    /**
     * Order matters here. The dialog is created, with a callback that cancels the ping timer,
     * before checkIfSSID runs, because checkIfSSID and lanScannerResult cast dialog.
     * isActivityAlive is set before the upload so that its result can update the dialog.
     */
    private fun finalStep() {
        Log.d(LOG_TAG, "in final step")
        val aws = AWSSubscriptionAndFeedback(this)
        aws.addListenerForUI("BluetoothConfigurationActivityPartTwo", this)
        //send ping message
        val pingCountdownTimer = PingCountdownTimer()
        dialog = ConfigurationStepsDialog(this, masterData!!.serialNumber, addNewDevice, { pingCountdownTimer.cancel() })
        checkIfSSID()
        (dialog as ConfigurationStepsDialog).setDeviceName(masterData!!.deviceName)
        ConfigurationPartThree.isActivityAlive = true
        Log.d(LOG_TAG, "in final step before show")
        dialog?.show()
        sendPingMessage()
        pingCountdownTimer.start()
        // After 4 s, starts the remote data service unless it already runs, then uploads:
        // reconfiguration first, else new account, else first-time setup.
        Handler().postDelayed({
            Log.d(LOG_TAG, "in final step in handler")
            if (!HomeActivity.isRemoteDataSyncingServiceOn) {
                Log.d("RMT_SRVC====", "service triggered from Configurationpart3.kt")
                startService(Intent(this, RemoteDataAndWarrantyService::class.java))
            }
            if (reconfigure) {
                updateDataIfReconfigured()
            } else {
                if (isNewAccount) {
                    updateDataWhenNewAccount()
                } else {
                    updateDataWhenConFiguredForFirstTime()
                }
            }}, 4000)
    }

    /**
     * Builds table lists from local data. Tables with rows for id 1 are batch saved and tables
     * with rows for id 2 are batch deleted. Schedules for id 2 are deleted locally instead.
     * LocationRules is saved only if the current device has rules for id 1, and deleted when no
     * location rules exist at all.
     */
    private fun updateDataIfReconfigured() {
        val mTableListToBatchSave = ArrayList<String>()
        val mTableListToBatchDelete = ArrayList<String>()

        Log.d("ConfigurationPart3","updateDataIfReconfigured called")
        //master
        if (dbManager.getMasterData(1).isNotEmpty()) {
            mTableListToBatchSave.add("Master")
        }
        //module
        val moduleListInParentAcc = dbManager.getSerialNumListFromAppliancesTable(1)
        val moduleListInChildAcc = dbManager.getSerialNumListFromAppliancesTable(2)
        val scModuleListInParentAcc = dbManager.getSerialNumListFromSceneControllerTable(1)
        val scModuleListInChildAcc = dbManager.getSerialNumListFromSceneControllerTable(2)
        if (moduleListInParentAcc.isNotEmpty() || scModuleListInParentAcc.isNotEmpty()) {
            mTableListToBatchSave.add("ModuleData")
        }
        if (moduleListInChildAcc.isNotEmpty() || scModuleListInChildAcc.isNotEmpty()) {
            mTableListToBatchDelete.add("ModuleData")
        }
        //room
        if (dbManager.getDistinctRoomIds(1).isNotEmpty()) {
            mTableListToBatchSave.add("Room")
        }
        if (dbManager.getDistinctRoomIds(2).isNotEmpty()) {
            mTableListToBatchDelete.add("Room")
        }
        //scene
        if (dbManager.getSceneDistinctIds(1).isNotEmpty()) {
            mTableListToBatchSave.add("Scene")
        }
        if (dbManager.getSceneDistinctIds(2).isNotEmpty()) {
            mTableListToBatchDelete.add("Scene")
        }
        //schedule
        if (dbManager.getScheduleDistinctIds(1).isNotEmpty()) {
            mTableListToBatchSave.add("Schedule")
        }
        //schedules of the non-parent account are deleted locally
        if (dbManager.getScheduleDistinctIds(2).isNotEmpty()) {
            dbManager.getScheduleDistinctIds(2).forEach {
                dbManager.deleteSchedule(it)
            }
        }
        //location rule
        if (dbManager.allLocationRuleData.isNotEmpty()) {
            if (dbManager.getLocationRuleDistinctIds(dbManager.currentDeviceId, 1).isNotEmpty()) {
                mTableListToBatchSave.add("LocationRules")
            }
        } else {
            mTableListToBatchDelete.add("LocationRules")
        }
        //guest
        if (dbManager.getDistinctGuestIds(1).isNotEmpty()) {
            mTableListToBatchSave.add("Guest")
        }
        if (dbManager.getDistinctGuestIds(2).isNotEmpty()) {
            mTableListToBatchDelete.add("Guest")
        }
        //ui data
        if (dbManager.uIDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }
        updateDynamoDb(mTableListToBatchSave, mTableListToBatchDelete)
    }

    /**
     * First-time upload saves Verification, Master, ModuleData and Room, plus UIData when its flag
     * is 1; nothing is deleted.
     */
    private fun updateDataWhenConFiguredForFirstTime() {
        //get the table name which is to be batch saved and batch deleted with their values to be passed
        val mTableListToBatchSave = ArrayList<String>()
        val mTableListToBatchDelete = ArrayList<String>()
        Log.d("ConfigurationPart3","updateDataWhenConFiguredForFirstTime called")
        mTableListToBatchSave.add("Verification")
        mTableListToBatchSave.add("Master")
        mTableListToBatchSave.add("ModuleData")
        mTableListToBatchSave.add("Room")
        if (dbManager.uIDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }
        updateDynamoDb(mTableListToBatchSave, mTableListToBatchDelete)
    }

    /**
     * Same as the first-time upload, with Profile added.
     */
    private fun updateDataWhenNewAccount() {
        val mTableListToBatchSave = ArrayList<String>()
        val mTableListToBatchDelete = ArrayList<String>()
        Log.d("ConfigurationPart3","updateDataWhenNewAccount called")
        mTableListToBatchSave.add("Verification")
        mTableListToBatchSave.add("Master")
        mTableListToBatchSave.add("ModuleData")
        mTableListToBatchSave.add("Profile")
        mTableListToBatchSave.add("Room")
        if (dbManager.uIDataFlag == 1) {
            mTableListToBatchSave.add("UIData")
        }
        updateDynamoDb(mTableListToBatchSave, mTableListToBatchDelete)
    }

    /**
     * Batch work runs on the io scheduler and results are observed on the main thread. "SUCCESS"
     * marks step 3 done and fetches the verification table. "FAILED" or an error clears the login
     * flag and starts DataSyncingService unless syncing is already in progress; an error also
     * marks step 3 failed. Any other result string is ignored.
     */
    @SuppressLint("CheckResult")
    fun updateDynamoDb(mTableListToBatchSave : ArrayList<String>, mTableListToBatchDelete : ArrayList<String>) {
        //update data as batch save and batch delete
        BatchOperations(applicationContext, mTableListToBatchSave, mTableListToBatchDelete).generateAndSendBatches()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result == "SUCCESS") {
                    // The dialog is touched only while isActivityAlive is true.
                    if (ConfigurationPartThree.isActivityAlive) {
                        runOnUiThread {
                            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(3, true)
                        }
                    }
                    val fetchVerification = FetchUpdateVerificationTable(applicationContext)
                    fetchVerification.fetchVerification(dbManager.email)
                } else if (result == "FAILED") {
                    LoginActivity.isLogin_SignUp_Process_On = false
                    if (!HomeActivity.isDataSyncingInProgress) {
                        Log.d("SERVICE==","Service triggered from ConfigurationPart3")
                        startService(Intent(this, DataSyncingService::class.java))
                    }
                }
            }, {
                it.printStackTrace()
                    if (ConfigurationPartThree.isActivityAlive) {
                        runOnUiThread {
                            (dialog as ConfigurationStepsDialog).setUpUIForCompletionOfStep(3, false)
                        }
                    }
                    LoginActivity.isLogin_SignUp_Process_On = false
                    if (!HomeActivity.isDataSyncingInProgress) {
                        Log.d("SERVICE==","Service triggered from ConfigurationPart3")
                        startService(Intent(this.applicationContext, DataSyncingService::class.java))
                    }
            })
    }

    /**
     * Because the interval equals the duration, only onFinish matters. If both serial number and
     * MAC id are non-empty, the module type is derived from the serial number; otherwise loading
     * stops and a no-communication alert is shown.
     */
    inner class ModuleTypeStringTimer(millisInFuture: Long,
                                  countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            runOnUiThread {
                if (masterData!!.serialNumber!!.isNotEmpty() && masterData!!.macId!!.isNotEmpty()) {
                    masterData!!.moduleType = ModuleType.fromSerialNumber(masterData!!.serialNumber!!).toString()
                    Log.d("ConfigurationPartOne", "Generating Custom mcad string Module Type : ${masterData!!.moduleType}")
                    processModuleInfo()
                } else {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(applicationContext, 0, R.string.no_communication_with_module)
                }
            }
        }
    }

    override fun subscribeStatus() {}

    /**
     * Removes this activity's UI listener, clears the shared LAN result listener only if it still
     * points here, then releases the UART link.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(LOG_TAG, "onDestroy()")
        AWSSubscriptionAndFeedback(this).removeListenersForUI("BluetoothConfigurationActivityPartTwo")
        if (ConfigurationPartThree.mResultListener === this) {
            ConfigurationPartThree.mResultListener = null
        }
        endAll()
    }

    /**
     * Each teardown has its own try, so a failed unregister does not stop the unbind. This also
     * lets endAll run twice, after a disconnect and again in onDestroy, with the exceptions only
     * logged.
     */
    private fun endAll() {
        // Unregister to receive local broadcasts in current activity
        try { LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver) } catch (ignored: Exception) { Log.d(LOG_TAG, ignored.toString())}
        try { unbindService(mServiceConnection); mService?.stopSelf(); mService?.disconnect(); mService = null } catch (ignored: Exception) { ignored.printStackTrace()
        }
    }

    /**
     * These actions must match the strings checked in UARTStatusChangeReceiver; an action missing
     * here never reaches it.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")
        return intentFilter
    }
}
