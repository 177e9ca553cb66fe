/*
 * Sends a new Wi-Fi name and password to a module over a Bluetooth UART link and lets the user
 * pick the network from the module's own scan. Once location permission is granted, the UART
 * service is bound and a local broadcast receiver turns its GATT events into dialog changes, reply
 * assembly and, on disconnect, a two-second rebind. mWhichMsg records which request was last sent,
 * so onMessageRecieved knows whether a reply is a scan list for the popup or the switch
 * confirmation. A successful switch cancels the ten-second timer, updates the database and the
 * remote master table, then closes the screen; onPause always tears the link down through endAll.
 */
package com.syroza.internetofthings.views.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.service.UartService
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.ModuleWifiScanUtil
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.Wifi
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.views.configuration.WeakWifiCautionDialog
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class ChooseWifiNetworkViaBluetooth : Fragment() {

    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected and endAll; sendMessage
     * dereferences it with !!, so the service must be bound before any send.
     */
    private var mService: UartService? = null
    private val LOG_TAG = "SWITCH_WIFI=="
    private val UART_PROFILE_CONNECTED = 20
    private val UART_PROFILE_DISCONNECTED = 21
    private var mState = UART_PROFILE_DISCONNECTED
    private var mDeviceAddress: String? = null
    private var mSerialNumber: String? = null
    private var layout: View? = null
    private var selectWifiPopUpWindow: PopupWindow? = null
    private var wifiList = ArrayList<Wifi>()
    /**
     * Holds "scanMsg" or "changeWifiPassMsg" and is set just before each send; while it is null or
     * any other value, onMessageRecieved drops the reply.
     */
    private var mWhichMsg: String? = null
    /**
     * wifiChannel and wifiMacId are set only by finishWithData from the chosen scan entry, and
     * createMsg appends both after the password; until a network is picked they stay null.
     */
    private var wifiChannel: String? = null
    private var wifiMacId: String? = null
    private lateinit var dbManager: DatabaseManager
    /**
     * sendMessage replaces this with a new buffer, and the receiver appends incoming chunks to it;
     * before the first send it is null, so chunks are dropped by the safe call.
     */
    private var builder: StringBuilder? = null
    /**
     * Runs only while a switch request is pending; it is cancelled on success, before a new
     * connect attempt and in onDestroy.
     */
    private var mSwitchWifiTimer: CountDownTimer? = null

    private var mLoadingDialog: LoadingDialog? = null

    private val mServiceConnection = object : ServiceConnection {

        // The connect call is posted 100 ms ahead, so initialize, called below on the same thread,
        // has returned before connect runs.
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            mService = (rawBinder as UartService.LocalBinder).service
            Log.d(LOG_TAG, "onServiceConnected mService= " + mService)
            val handler = Handler()
            handler.postDelayed({ ->
                if (mService != null) {
                    mService!!.connect(mDeviceAddress)
                }

            }, 100)

            // A failed initialize is only logged; the posted connect still runs.
            if (!mService!!.initialize()) {
                Log.d(LOG_TAG, "Unable to initialize Bluetooth")

            }
        }

        override fun onServiceDisconnected(classname: ComponentName) {

            mService = null
        }
    }

    /**
     * Registered by service_init and unregistered by endAll; each action is tested with its own
     * if, and UI work is moved to the main thread with runOnUiThread.
     */
    private val UARTStatusChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED") {
                activity!!.runOnUiThread(Runnable {
                    Log.d(LOG_TAG, "UART_CONNECT_MSG")
                    mState = UART_PROFILE_CONNECTED
                    // Closes the "wait" dialog that service_init opened, so the user can act once
                    // the link is up.
                    if (mLoadingDialog != null) {
                        mLoadingDialog!!.dismiss()
                    }
                })
            }

            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED") {
                activity!!.runOnUiThread {
                    Log.d(LOG_TAG, "UART_DISCONNECT_MSG")
                    mState = UART_PROFILE_DISCONNECTED
                    // Safe call, so nothing happens if endAll has already cleared the service.
                    mService?.close()

                    // Rebind and reconnect after a short pause
                    Handler().postDelayed({
                        // If the fragment paused during the wait, onPause has already run endAll
                        // and onResume starts a new cycle, so rebinding here would bind twice.
                        if (!isResumed) return@postDelayed
                        // Unregisters the receiver and unbinds first, so service_init does not
                        // register the same receiver a second time.
                        endAll()
                        service_init()
                    }, 2000)
                }
            }

            if (action == "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED") {

                // Turns on notifications so replies from the module arrive as
                // ACTION_DATA_AVAILABLE.
                mService?.enableTXNotification()
            }

            if (action == "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE") {
                Log.d(LOG_TAG, "action = ACTION_DATA_AVAILABLE")

                val txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA") ?: return

                activity!!.runOnUiThread {
                    try {
                        // An empty chunk makes substring throw, and the catch below only logs it.
                        val text = String(txValue, Charsets.UTF_8)

                        // A chunk ending in a brace is part of a longer message; keep collecting
                        if (text.substring(text.length - 1) != "}" && text.substring(text.length - 1) != "{") {
                            builder?.append(text)
                            // The buffer holds every chunk since the last send, so the whole reply
                            // is parsed; for example chunks "{{}}" and "Xokswitchingwifi" give
                            // "{{}}Xokswitchingwifi".
                            onMessageRecieved(builder.toString())
                        } else {
                            builder?.append(text)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d(LOG_TAG, "111" + e)

                    }
                }
            }

            // The device cannot carry the protocol, so the link is dropped.
            if (action == "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART") {
                Log.d(LOG_TAG, "DEVICE_DOES_NOT_SUPPORT_UART")
                mService?.disconnect()
            }
        }
    }

    /**
     * Only the granted path binds the service; the others request the permission with code 1111 or
     * point the user to the app's settings.
     */
    private fun askRuntimeLocationPermission() {
        PermissionUtil.checkPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionUtil.PermissionAskListener {
            override fun onNeedPermission() {
                ActivityCompat.requestPermissions(activity!!, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 1111)
            }

            override fun onPermissionPreviouslyDenied() {
                showLocationPermissionAlert()
            }

            override fun onPermissionDisabled() {
                showLocationPermissionAlert()
            }

            override fun onPermissionGranted() {
                service_init()
            }
        })
    }

    /**
     * Builds the switch request: the encrypted serial without its last character, a two-digit name
     * length, the name, a two-digit password length, the password, then channel and MAC. Name
     * "Home" and password "secret12" give "...04Home08secret12" plus channel and MAC; a length of
     * 100 or more prints three digits.
     */
    private fun createMsg(): String {
        val encryptMsg = AESEncryption().encrypt(mSerialNumber, "swit")
        val encryptedMsg = encryptMsg.substring(0, encryptMsg.length - 1)
        val wifiName = view!!.findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
        val wifiPassword = view!!.findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()

        return encryptedMsg + String.format("%02d", wifiName.length) +
                wifiName + String.format("%02d", wifiPassword.length) +
                wifiPassword + wifiChannel + wifiMacId

    }

    /**
     * Each step has its own try, so a failed unregister does not stop the unbind; it is called
     * from onPause and from the disconnect handler before a rebind.
     */
    private fun endAll() {
        try {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(UARTStatusChangeReceiver)
        } catch (e: Exception) {
            Log.d(LOG_TAG, e.toString())
        }

        try {
            if (mServiceConnection != null) {
                // unbindService throws when not bound, e.g. if the permission was never granted;
                // the catch keeps onPause from failing.
                activity?.unbindService(mServiceConnection)
                // After unbinding, the service is asked to stop and drop its connection, then the
                // reference is cleared.
                mService?.stopSelf()
                mService?.disconnect()
                mService = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from the list adapter or from the weak-signal dialog; it stores channel and MAC for
     * createMsg and shows the chosen name in the field.
     */
    fun finishWithData(wifi: Wifi) {
        selectWifiPopUpWindow?.dismiss()
        val wifiName = wifi.name
        wifiChannel = wifi.channel
        wifiMacId = wifi.macId
        view!!.findViewById<TextInputEditText>(R.id.select_wifi_field).setText(wifiName)
    }

    /**
     * Must list every action string that the receiver compares against, or that branch never
     * fires.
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

    /**
     * Example: "{{}}Xokswitchingwifi " loses "{{}}", then its first character through
     * substring(1), and trims to "okswitchingwifi". An empty string left after the replace makes
     * substring(1) throw.
     */
    private fun onMessageRecieved(recievedMsg: String) {
        val finalRecievedMsg = recievedMsg.replace("{{}}", "")
        val msg = finalRecievedMsg.substring(1, finalRecievedMsg.length)
        val msgArrayB = msg.trim()
        Log.d("SWITCH_WIFI==", "recievedMsg==$msgArrayB")
        Log.d("SWITCH_WIFI==", "serial number==$mSerialNumber")
        if (mWhichMsg == "scanMsg") {
            val stringToConvert = msgArrayB.trim()
            // The strength values are normalised first, then the parser builds a new list;
            // wifiList is replaced rather than filled, and the adapter reads the field each time,
            // so it sees the new list.
            val threeDigitsStrengthString = ModuleWifiScanUtil(mSerialNumber!!).makeStrengthThreeDigits(stringToConvert)
            wifiList.clear()
            wifiList = ModuleWifiScanUtil(mSerialNumber!!).parseWifiDetails(threeDigitsStrengthString)
            view!!.findViewById<TextInputEditText>(R.id.wifi_password_field).requestFocus()
            // Opens the popup, or refreshes it if it is already showing.
            selectWifiPopUp()
            mLoadingDialog?.dismiss()

        } else if (mWhichMsg == "changeWifiPassMsg") {
            Log.d("SWITCH_WIFI==", "in changeWifiPassMsg")
            // Any other reply leaves the dialog and timer running, and the timer then reports
            // failure after ten seconds.
            if (msgArrayB == "okswitchingwifi") {
                Log.d("SWITCH_WIFI==", "in okswitchingwifi")
                mSwitchWifiTimer?.cancel()
                storeDataInDB()
                mLoadingDialog?.dismiss()
                showSuccessDialog()
            }
        }
    }

    /**
     * Starting a new buffer here means a reply is never joined to leftover chunks from the
     * previous request.
     */
    private fun sendMessage(message: String) {
        Log.d("SWITCH_WIFI==", "send message, length = ${message.length}")
        builder = StringBuilder()
        try {
            val charset = Charset.forName("UTF-8")
            val byteMessage = message.toByteArray(charset)
            mService!!.writeRXCharacteristic(byteMessage)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_wifi_network, container, false)
    }

    /**
     * The "wait" dialog stays up until ACTION_GATT_CONNECTED dismisses it; the receiver is
     * registered alongside the bind, so events from the new connection are caught.
     */
    private fun service_init() {

        showLoadingDialog("wait")

        Log.d(LOG_TAG, "Initializing service")

        val bindIntent = Intent(activity!!, UartService::class.java)

        activity!!.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
        LocalBroadcastManager.getInstance(activity!!)
                .registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter())
    }

    /**
     * One LoadingDialog is reused with a new message; an unknown key gives an empty message.
     */
    private fun showLoadingDialog(show: String) {

        val message = when (show) {
            "wait" -> getString(R.string.please_wait)
            "scan" -> getString(R.string.scanning_wifi_networks)
            "switch" -> getString(R.string.switching_wifi)
            else -> ""
        }
        if (mLoadingDialog != null) {
            mLoadingDialog!!.setMessage(message)
            mLoadingDialog?.show()
        } else {
            mLoadingDialog = LoadingDialog(activity!!, messageS = message)
            mLoadingDialog?.show()
        }
    }
    /**
     * Cancelling here keeps onFinish, which needs the activity, from firing after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSwitchWifiTimer?.cancel()
    }

    /**
     * Every pause drops the link; onResume rebuilds it through the permission check.
     */
    override fun onPause() {
        super.onPause()
        endAll()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The serial number is later used with !!, so the "Serial Number" argument must be present
        // before a scan reply or a save.
        mSerialNumber = arguments?.getString("Serial Number")
        mDeviceAddress = arguments?.getString("deviceAddress")

        dbManager = DatabaseManager(activity!!)
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The popup layout is inflated once and reused, so its RecyclerView and refresh button
        // persist between showings.
        layout = inflater.inflate(R.layout.lay_select_wifi_pop_up, null)
        selectWifiPopUpWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        view.findViewById<TextInputEditText>(R.id.select_wifi_field).setUpClearErrorOnType(view.findViewById(R.id.select_wifi_error))

        view.findViewById<TextInputEditText>(R.id.select_wifi_field).setOnClickListener {
            Log.d(LOG_TAG, "select_wifi_field clicked")
            // The type is set before sending, so the reply is routed as a scan list.
            mWhichMsg = "scanMsg"
            sendMessage("scan")
            showLoadingDialog("scan")
            view.findViewById<TextInputEditText>(R.id.wifi_password_field).requestFocus()
        }

        view.findViewById<ButtonView>(R.id.connect).setOnClickListener {
            Log.d(LOG_TAG, "connect clicked")
            val wifiName = view.findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
            val wifiPassword = view.findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
            // If either field is empty the click does nothing, with no message shown.
            if (wifiName.isNotEmpty() && wifiPassword.isNotEmpty()) {
                showLoadingDialog("switch")
                mWhichMsg = "changeWifiPassMsg"
                sendMessage(createMsg())
                mSwitchWifiTimer?.cancel()
                // Interval equals duration, so onFinish fires once after ten seconds unless
                // "okswitchingwifi" cancels the timer first.
                mSwitchWifiTimer = SwitchWifiTimer(10000, 10000)
                mSwitchWifiTimer?.start()
            }
        }
        view.setOnClickListener {

        }
    }

    /**
     * Saves the typed name and password against the MAC found for this serial, marks "master" in
     * the download status, sets the master flag and pushes the master row to the remote table.
     */
    private fun storeDataInDB() {
        val newWifiName = view!!.findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
        val newWifiPassword = view!!.findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
        // The name and the password are stored as typed.
        dbManager.updateWifiNameAndPasswordForMac(dbManager.getMacIdForSerialNumber(mSerialNumber!!), newWifiName, newWifiPassword)


        val downloadStatusUtil = DownloadStatusStringUtil()
        downloadStatusUtil.updateDownloadStatus(this.dbManager, arrayListOf("master"))

        val recievedFlag = dbManager.getMasterFlag(mSerialNumber!!)
        val newRecievedFlag = StringBuilder(recievedFlag)
        // Sets the third flag character, so "000" becomes "001"; a flag shorter than three
        // characters makes setCharAt throw.
        newRecievedFlag.setCharAt(2, '1')
        dbManager.updateFlagForMaster(mSerialNumber!!, newRecievedFlag.toString())
        val updateController = InstantUpdateController(activity!!.applicationContext)
        updateController.updateDynamoDbMasterTable(mSerialNumber!!)


    }

    /**
     * Two confirmations in turn: the alert's OK opens WeakWifiCautionDialog, and only that
     * dialog's first callback picks the network; either cancel leaves the field unchanged.
     */
    private fun showWeakWifiCautionDialog(wifi: Wifi) {
        AlertManager.showAlert(activity!!,
                titleRes = 0,
                message = R.string.weak_network_confirmation_message,
                positiveAction = { dialog, _ ->
                    dialog.dismiss()
                    WeakWifiCautionDialog(activity!!,
                            { dialog: DialogInterface ->
                                dialog.dismiss()
                                finishWithData(wifi)
                            },
                            { dialog: DialogInterface ->
                                dialog.dismiss()
                            }).show()
                },
                positiveRes = R.string.ok,
                negativeAction = { dialog, _ ->
                    dialog.dismiss()

                },
                negativeRes = R.string.cancel)
        return

    }

    /**
     * Has only a positive button, which opens the app's system details page where the permission
     * can be changed.
     */
    private fun showLocationPermissionAlert() {
        AlertDialog.Builder(activity!!, ThemeUtils.getResourceId(R.attr.alertDialogStyle, activity!!))
                .setIcon(R.drawable.app_icon)
                .setTitle(R.string.zemote)
                .setMessage(R.string.location_permissions_explaination)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    // Opens this app's system settings page so the permission can be granted there
                    val uri = Uri.fromParts("package", activity!!.packageName, null)
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The dialog closes itself after one second and pops the back stack, returning to the previous
     * screen.
     */
    private fun showSuccessDialog() {
        val successDialog = Dialog(context!!)
        successDialog.setContentView(R.layout.switch_wifi_succes_dialog)
        successDialog.setCanceledOnTouchOutside(true)
        successDialog.setCancelable(true)
        successDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        successDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        successDialog.show()
        Handler(Looper.getMainLooper()).postDelayed({
            successDialog.dismiss()
            fragmentManager?.popBackStack()
        }, 1000)
    }


    override fun onResume() {
        super.onResume()
        askRuntimeLocationPermission()
    }

    // Shows the scanned Wi-Fi list, or refreshes it if it is already showing
    fun selectWifiPopUp() {
        try {
            // The refresh listener is set again on every call, replacing the previous one; it sets
            // the message type before sending, just as the field's click listener does.
            layout?.findViewById<FloatingActionButton>(R.id.bt_refresh_wifi_network)?.setOnClickListener {
                mWhichMsg = "scanMsg"
                showLoadingDialog("scan")
                sendMessage("scan")
            }

            // The adapter and layout manager are attached only when the popup first opens; later
            // calls just notify, since the adapter reads wifiList directly.
            if (!selectWifiPopUpWindow!!.isShowing) {
                selectWifiPopUpWindow!!.showAtLocation(this.layout, Gravity.CENTER, 0, 0)
                layout?.findViewById<RecyclerView>(R.id.bt_wifi_networks_recycler_view)?.adapter = WifiListAdapter()
                layout?.findViewById<RecyclerView>(R.id.bt_wifi_networks_recycler_view)?.layoutManager =
                        LinearLayoutManager(activity!!)

            } else {
                layout?.findViewById<RecyclerView>(R.id.bt_wifi_networks_recycler_view)?.adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An inner class, so count and rows come straight from the fragment's current wifiList.
     */
    inner class WifiListAdapter : RecyclerView.Adapter<WifiListAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.wifi_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = wifiList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.wifi_name).text =  wifiList[position].name
            holder.itemView.findViewById<TextView>(R.id.signal_strength_label).text = getString(R.string.signal_strength_label)
            holder.itemView.findViewById<TextView>(R.id.signal_strength).text = getString(wifiList[position].strengthStringRes)
            holder.itemView.findViewById<ImageView>(R.id.wifi_signal_image).setImageAttr (wifiList[position].wifiStrengthImage)
            // Resolves the entry's theme attribute to a colour for the current activity theme.
            val signal_strength_color_int: Int = ThemeUtils.getData(wifiList[position].strengthColorRes , activity!!)
            Log.d("WifiList", "Color : " + signal_strength_color_int)
            holder.itemView.findViewById<TextView>(R.id.signal_strength).setTextColor(signal_strength_color_int)
            // The click uses the position captured at bind time to look the entry up again in
            // wifiList.
            holder.itemView.setOnClickListener {
                // Networks at or below -90 dBm get a warning before being chosen
                if (wifiList[position].strength <= -90) {
                    showWeakWifiCautionDialog(wifiList[position])
                } else {
                    finishWithData(wifiList[position])
                }

            }
        }
    }

    /**
     * Works as a plain timeout: onTick does nothing and only onFinish matters.
     */
    inner class SwitchWifiTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * Shows a generic failure once the timeout passes without a confirmation.
         */
        override fun onFinish() {
            activity!!.runOnUiThread {
                mLoadingDialog?.dismiss()
                val alertTitle = getString(R.string.something_went_wrong)
                val alertMessage = getString(R.string.please_try_again_later)
                AlertManager.showOkAlert(activity!!, alertTitle, alertMessage)
            }
        }
    }
}
