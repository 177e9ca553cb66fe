/*
 * Lists the stored modules and, when one is tapped, reaches it over Bluetooth discovery or over
 * the phone's current Wi-Fi. It then opens a follow-on fragment to choose the module's Wi-Fi
 * network. onViewCreated registers the result launchers and fills the list. onStart suspends on
 * permission and enable requests, which the launcher callbacks resume through stored
 * continuations. A tap records mDeviceName and mSerialNumber and picks the Bluetooth path
 * (receiver plus a three-second scan timer) or the Wi-Fi path (an SSID-to-address lookup plus a
 * TCP ping). Both paths share mLoadingDialog, which is reused rather than recreated.
 */
package com.syroza.internetofthings.views.settings

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.PermissionUtil.PermissionAskListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class SwitchWifiFragmentNew: Fragment()
{
    /**
     * Filled once in onViewCreated from getMasterData(0); the adapter reads row count, contents
     * and click data from this list by position each time.
     */
    private var modulesList =ArrayList<Master>()
    /**
     * Both launchers are assigned in registerPermissionIntent from onViewCreated; onStart launches
     * them, so that registration has to have run first or the lateinit access throws.
     */
    lateinit var enableBluetoothLauncher: ActivityResultLauncher<Intent>
    lateinit var permissionIntent: ActivityResultLauncher<Array<String>>

    private lateinit var databaseManager:DatabaseManager
    /**
     * Stays null until the enable-launcher callback or onStart reads the default adapter;
     * startProcess skips discovery while it is null, while addDevice and BtScanTimer use it with
     * !!.
     */
    private var  mBtAdapter: BluetoothAdapter? = null
    /**
     * Holds the coroutine suspended in askRuntimeBluetoothPermission until the permission launcher
     * callback resumes it; each resume is guarded by isActive, so a continuation that already
     * finished is not resumed again.
     */
    private var mPermissionRequestContinuation: CancellableContinuation<in Boolean>? = null
    /**
     * Holds the coroutine suspended in enableBluetooth until the enable launcher callback resumes
     * it with whether the adapter is on.
     */
    private var mBluetoothRequestContinuation: CancellableContinuation<in Boolean>? = null
    /**
     * Set with mDeviceName by a row click; startNormalProcess reads it with !!, and addDevice
     * passes it on to the Bluetooth fragment.
     */
    private var mSerialNumber: String? = null
    private var LOG_TAG = "SWITCH_WIFI=="

    /**
     * Compared with Bluetooth device names in addDevice and with the current SSID in
     * startNormalProcess.
     */
    private var mDeviceName:String?=null
    /**
     * One dialog serves both paths: when it exists, only its message changes. It is dismissed on a
     * Bluetooth match, a TCP reply, the ten-second timeout or a wrong-network alert.
     */
    private var mLoadingDialog:LoadingDialog?=null
    /**
     * Ten-second guard for the TCP ping; sendMessageToModule cancels any earlier one before
     * starting a new one.
     */
    private var mTimer:CountDownTimer?=null
    /**
     * Three-second scan window; its finish asks whether the module is on, unless addDevice cancels
     * it first.
     */
    private var btScanTimer:CountDownTimer?=null
    /**
     * Makes repeated startProcess calls register the receiver only once, and lets onDestroy
     * unregister only what was registered.
     */
    private var isReceiverRegistered = false



    /**
     * Nothing in this class starts an activity with these codes; they only select branches in
     * onActivityResult.
     */
    private val REQUEST_SELECT_DEVICE = 1
    private val REQUEST_ENABLE_BT = 2
    //create discoveryReceiver to search for nearby device
    private val discoveryReceiver = object : BroadcastReceiver() {
        // Only ACTION_FOUND is acted on. Events are dropped while BLUETOOTH_CONNECT is not
        // granted, because reading the device name needs it.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                Log.d(LOG_TAG, "ACTION_FOUND ie device found")
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        permission.BLUETOOTH_CONNECT
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                if(device!=null) {
                    val deviceName = device.name
                    Log.d(LOG_TAG, "Device  name == " + device.name)
                    val mHandler = Handler(Looper.getMainLooper())
                    // Posting to the main looper runs addDevice after onReceive has returned, so
                    // the fragment transaction happens outside the broadcast callback.
                    mHandler.post(Runnable { addDevice(device) })
                }
            }
        }
    }


    /**
     * Repeats the permission check because it runs later from the posted Runnable. Devices whose
     * name is null are ignored, so only named devices can match.
     */
    private fun addDevice(device: BluetoothDevice) {
        Log.d(LOG_TAG, "addDevice called")
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                permission.BLUETOOTH_CONNECT
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        if (device.name != null) {
            Log.d(LOG_TAG, "device name = " + device.name)
            // A device is accepted only if its Bluetooth name equals the tapped module's name,
            // whatever Wi-Fi the phone is on. mDeviceName is set by the list click before
            // discovery starts.
            if (device.name == mDeviceName) {
                // Discovery is stopped before leaving the screen, so further ACTION_FOUND events
                // for this scan stop arriving.
                if (mBtAdapter!!.isDiscovering) {
                    mBtAdapter!!.cancelDiscovery()
                }
                // Cancelling the scan timer stops its onFinish from asking "is your module on"
                // after a match. For example, a match at 1.2 s means the 3 s finish never fires.
                btScanTimer?.cancel()
                mLoadingDialog?.dismiss()
                // The next fragment gets the serial number and the matched device's MAC address
                // under the keys it reads.
                val instance = ChooseWifiNetworkViaBluetooth()
                instance.arguments = bundleOf(
                    "Serial Number" to mSerialNumber,
                    "deviceAddress" to device.address
                )
                // add keeps this fragment underneath, and the named back-stack entry lets Back
                // return to it.
                fragmentManager?.beginTransaction()?.run {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    add(R.id.frame_layout_main, instance)
                    addToBackStack("ChooseWifiFragmentViaBluetooth")
                    commit()
                }
            }
        }
    }

    /**
     * The continuation is stored before any launch so the callback can resume it, and it resumes
     * true at once when the checked permissions are held. On Android 12+ it checks SCAN and
     * CONNECT but also requests ACCESS_FINE_LOCATION, and the callback needs every requested entry
     * granted.
     */
    private suspend fun askRuntimeBluetoothPermission() = suspendCancellableCoroutine<Boolean> { continuation ->
        mPermissionRequestContinuation = continuation

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //Android 12+
            if (!hasPermission(permission.BLUETOOTH_SCAN) || !hasPermission(permission.BLUETOOTH_CONNECT)) {
                permissionIntent.launch(arrayOf(permission.BLUETOOTH_SCAN, permission.BLUETOOTH_CONNECT, permission.ACCESS_FINE_LOCATION))
            } else {
                mPermissionRequestContinuation?.takeIf { it.isActive }?.resume(true)
            }
        } else {
            // Below Android 12 the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are checked
            // and requested together with fine location.
            if (!hasPermission(permission.BLUETOOTH) || !hasPermission(permission.ACCESS_FINE_LOCATION) || !hasPermission(permission.BLUETOOTH_ADMIN)) {
                permissionIntent.launch(arrayOf(permission.BLUETOOTH, permission.BLUETOOTH_ADMIN, permission.ACCESS_FINE_LOCATION))
            } else {
                mPermissionRequestContinuation?.takeIf { it.isActive }?.resume(true)
            }
        }
    }

    /**
     * Routes PermissionUtil's outcomes: granted does nothing, previously denied or disabled shows
     * the settings alert, and needing permission issues a plain request with code 1111.
     */
    private fun askRuntimeLocationPermission() {
        PermissionUtil.checkPermission(
            requireActivity(),
            permission.ACCESS_FINE_LOCATION,
            object : PermissionAskListener {
                override fun onPermissionGranted() {

                }

                override fun onPermissionDisabled() {
                    showLocationPermissionAlert()
                }

                override fun onNeedPermission() {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(permission.ACCESS_FINE_LOCATION),
                        1111
                    )
                }

                override fun onPermissionPreviouslyDenied() {
                    showLocationPermissionAlert()
                }
            })
    }

    /**
     * Each call starts a new MainScope coroutine on the main thread. It stays suspended in
     * enableBluetooth until the adapter is found on or the enable prompt returns, then either
     * starts discovery or shows the leave-screen alert.
     */
    private fun checkBluetoothAndStartProcess() {
        MainScope().launch {
            val isBluetoothEnabled = enableBluetooth()
            if(isBluetoothEnabled)
            {
                startProcess()
            }
            else{
                showBluetoothDisableAlert()
            }
        }

    }

    /**
     * Resumes true at once when the adapter is already on. Otherwise it shows the system enable
     * prompt and waits for enableBluetoothLauncher's callback. A null adapter also leads to the prompt.
     */
    private suspend fun enableBluetooth() = suspendCancellableCoroutine<Boolean> { continuation ->
        mBluetoothRequestContinuation = continuation

        if (mBtAdapter?.isEnabled == true) {
            continuation.resume(true)
        } else {
            val bluetoothOnIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(bluetoothOnIntent)
        }

    }


    /**
     * Used after a TCP reply matches the stored MAC id; the target fragment gets the serial number
     * and the address that answered.
     */
    private fun goToFragment(serialNumber:String,fragment: Fragment,ipAddress:String) {
        fragment.arguments = bundleOf(
            "Serial Number" to serialNumber,
            "ipAddress" to ipAddress
        )

        fragmentManager?.beginTransaction()?.run {
            setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right)
            add(R.id.frame_layout_main, fragment)
            addToBackStack("ChooseWifiFragment")
            commit()
        }
    }

    private fun hasPermission(permission: String) =
        ActivityCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED


    private fun registerPermissionIntent() {
        permissionIntent = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean?> ->
            result.takeIf { mPermissionRequestContinuation != null }?.let {
                val isAllPermissionGranted = result.values.all { isGranted -> isGranted == true }
                mPermissionRequestContinuation?.takeIf { it.isActive }?.resume(isAllPermissionGranted)
            }
        }

        // The activity result code is not read. Instead it re-reads the default adapter and
        // reports whether it is on now, which is also where mBtAdapter first gets a value before
        // startProcess.
        enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            mBluetoothRequestContinuation?.takeIf { it.isActive }?.let { continuation ->
                val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
                mBtAdapter = defaultAdapter
                continuation.resume(defaultAdapter != null && defaultAdapter.isEnabled)
            }
        }
    }

    /**
     * Pings the module by TCP and treats the reply as proof of identity only if it equals the MAC
     * id stored for the serial number. The ping is the text "ping" encrypted with the serial
     * number, with the ciphertext's last character removed.
     */
    @SuppressLint("CheckResult")
    private fun sendMessageToModule(serialNumber:String,deviceName:String,ipAddress: String)
    {
        Log.d("switchWifi","sendMessageToModule called")
        val message= AESEncryption().encrypt(serialNumber,"ping")
        val data = message.substring(0,message.length-1)
        val text = requireContext().getString(R.string.connecting_to) + " $deviceName"
        if(mLoadingDialog!=null)
        {
            mLoadingDialog?.setMessage(text)
        }
        else
        {
            mLoadingDialog = LoadingDialog(
                context = requireContext(),
                messageS = text
            ).apply { show() }
        }

        mTimer?.cancel()
        // Equal duration and interval give a single onFinish after ten seconds, which shows the
        // no-communication alert. A reply cancels it, and an error only prints a stack trace, so
        // on failure this timer's alert is what the user sees.
        mTimer = Timer(10000,10000).apply { start() }

        // retry(1L) resubscribes once, so a failing request is tried twice before the error
        // handler runs. subscribeOn(io) runs the request off the main thread, and replies arrive
        // on the main thread.
        val tcpHelper = TCPHelper(ipAddress, 50505, 5000)
        tcpHelper.makeTCPRequest(data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .retry(1L)
            .subscribe({ deviceResponse ->
                if (!isAdded) return@subscribe
                getActivity()!!.runOnUiThread(Runnable {
                    mLoadingDialog?.dismiss()
                    mTimer?.cancel()
                    // Only an exact match with the stored MAC id opens the Wi-Fi chooser; any
                    // other reply shows the no-communication error.
                    if(databaseManager.getMacIdForSerialNumber(serialNumber) == deviceResponse)
                    {
                        goToFragment(serialNumber,ChooseWifiNetworkFragment(),ipAddress)
                    }
                    else{
                        AlertManager.showOkAlert(requireContext(),R.string.error,R.string.no_communication_with_module)
                    }
                })
            }, { error ->
                error.printStackTrace()
            })
    }

    /**
     * Shown when the three-second scan ends without a match. Yes moves on to the range question,
     * and Retry checks Bluetooth and scans again.
     */
    private fun showModuleOnAlert() {
        BoxDialog(
            requireContext(),
            getString(R.string.is_your_module_on,mDeviceName),
            getString(R.string.yes),
            { dialog ->
                dialog.dismiss()
                showRangeAlert()
            },
            getString(R.string.retry),
            {dialog ->
                dialog.dismiss()
                checkBluetoothAndStartProcess()
            }
        ).show()
    }
    /**
     * Yes falls back to the Wi-Fi path, even for serials that took the Bluetooth route; Retry
     * scans again.
     */
    private fun showRangeAlert() {
        BoxDialog(
            requireContext(),
            getString(R.string.are_you_within_2mtrs_range,mDeviceName),
            getString(R.string.yes),
            { dialog ->
                dialog.dismiss()
                startNormalProcess()
            },
            getString(R.string.retry),
            {dialog ->
                dialog.dismiss()
                checkBluetoothAndStartProcess()
            }
        ).show()
    }

    /**
     * OK leaves the screen by popping the back stack through the entry named
     * "SwitchWifiFragmentNew", inclusive. No flow on this screen continues after it.
     */
    private fun showBluetoothDisableAlert() {
        AlertDialog.Builder(
            requireContext(),
            ThemeUtils.getResourceId(R.attr.alertDialogStyle, requireContext())
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.zemote_needs_bluetooth_access_to_add_new_device)
            .setPositiveButton(R.string.ok) { _, _ ->
                fragmentManager?.popBackStack("SwitchWifiFragmentNew",FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            .show()
    }

    /**
     * OK opens this app's details page in system settings, so the user can grant Bluetooth
     * permissions there; Cancel only closes the dialog.
     */
    private fun showBluetoothPermissionAlert() {
        AlertDialog.Builder(
            requireContext(),
            ThemeUtils.getResourceId(R.attr.alertDialogStyle, requireContext())
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.bluetooth_permissions_explaination)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Same settings route as the Bluetooth alert, for location. It has no Cancel button, only OK.
     */
    private fun showLocationPermissionAlert() {
        AlertDialog.Builder(
            requireActivity(),
            ThemeUtils.getResourceId(R.attr.alertDialogStyle, requireActivity())
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.location_permissions_explaination)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            }
            .show()
    }


    /**
     * Holds the most recent info dialog; each showWhySwitchWifi call builds a new Dialog and
     * replaces this reference.
     */
    private var whySwitchWifiDialog: Dialog? = null

    private fun showWhySwitchWifi() {
        whySwitchWifiDialog = Dialog(requireContext())
        whySwitchWifiDialog?.setContentView(R.layout.why_switch_wifi_dialog_layout)
        whySwitchWifiDialog?.setCanceledOnTouchOutside(true)
        whySwitchWifiDialog?.setCancelable(true)
        val closeButton: CardView? = whySwitchWifiDialog?.findViewById(R.id.close_button)
        closeButton?.setOnClickListener {
            whySwitchWifiDialog?.dismiss()
        }
        // The transparent window background lets the layout's own card shape show, and the window
        // is sized full width with wrapped height.
        whySwitchWifiDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        whySwitchWifiDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        whySwitchWifiDialog?.show()
    }

    @SuppressLint("MissingPermission")

    private fun startProcess() {
        // The filter takes ACTION_FOUND, ACTION_DISCOVERY_FINISHED and ACTION_STATE_CHANGED.
        // The receiver only acts on FOUND.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        // Registers the receiver once, starts discovery unless it is already running, and shows
        // "searching". It then restarts the three-second window: a tap at t=0 gets the module-on
        // alert at t=3 s unless addDevice matches first.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Register the BroadcastReceiver
        if (!isReceiverRegistered) {
            requireActivity().registerReceiver(discoveryReceiver, filter)
            isReceiverRegistered = true
        }
        if (mBtAdapter != null && !mBtAdapter!!.isDiscovering) {
            mBtAdapter?.startDiscovery()
        }
        val text = getString(R.string.searching)
        if(mLoadingDialog!=null)
        {
            mLoadingDialog?.setMessage(text)
            mLoadingDialog?.show()
        }
        else
        {
            mLoadingDialog = LoadingDialog(
                context = requireContext(),
                messageS = text
            ).apply { show() }
        }
        btScanTimer?.cancel()
        btScanTimer = BtScanTimer(3000L,3000L).apply { start() }
    }

    /**
     * Only the enable branch acts, starting discovery on RESULT_OK; the select-device branch is
     * empty, and other codes are only logged.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SELECT_DEVICE -> {


            }

            REQUEST_ENABLE_BT -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(
                        requireActivity(),
                        "Bluetooth has turned on ",
                        Toast.LENGTH_SHORT
                    ).show()
                    startProcess()
                } else {
                    Log.d(LOG_TAG, "BT not enabled")
                    Toast.makeText(
                        requireActivity(),
                        "Problem in BT Turning ON ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> Log.d(LOG_TAG, "wrong request code")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.module_info_menu, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Enables the options menu so the info item inflated in onCreateOptionsMenu appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_switch_wifi, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The info item opens the explanation dialog and consumes the click; other items go to the
        // default handling.
        if (item.itemId == R.id.module_info_i_btn) {
            showWhySwitchWifi()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The title swaps with visibility: this screen's title on resume, and the settings title on
     * pause.
     */
    override fun onPause() {
        super.onPause()
        activity?.setTitle(getString(R.string.bottom_settings))
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(R.string.switch_module_wifi))
    }

    override fun onDestroy() {
        // Unregisters the receiver only if startProcess registered it, and stops the scan timer so
        // its onFinish cannot run after destruction.
        if (isReceiverRegistered) {
            activity?.unregisterReceiver(discoveryReceiver)
            isReceiverRegistered = false
        }
        btScanTimer?.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, for example after returning from the app settings screen, so
        // permissions and Bluetooth state are checked again. Denied permissions lead to the
        // settings alert, and a refused enable leads to the leave-screen alert.
        MainScope().launch {
            val bluetoothPermission = askRuntimeBluetoothPermission()
            if(!bluetoothPermission)
            {
                showBluetoothPermissionAlert()
            }
            else
            {
                val isBluetoothEnabled = enableBluetooth()
                if(isBluetoothEnabled)
                {
                    // Stores the adapter for discovery once Bluetooth is confirmed on.
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter()
                }
                else
                {
                    showBluetoothDisableAlert()
                }
            }
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers the launchers before onStart launches them, then loads the modules so the
        // adapter has data when it is attached.
        registerPermissionIntent()
        databaseManager = DatabaseManager(requireContext())
        modulesList = databaseManager.getMasterData(0)

        val moduleSettingsRecyclerView: RecyclerView = requireView().findViewById(R.id.switch_wifi_module_list)
        moduleSettingsRecyclerView.adapter = ModuleSettingsAdapater()
        moduleSettingsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // An empty click listener makes the root view consume taps, so they do not fall through to
        // views beneath it in the same container.
        view.setOnClickListener {  }

    }

    fun startNormalProcess() {
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_WIFI) { // wifi connected
            val wifiManager =
                requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo.ssid
            // WifiManager reports the SSID wrapped in double quotes, and stripping the first and
            // last characters turns "\"Home\"" into "Home".
            var tempWifiName = wifiInfo.substring(1, wifiInfo.length - 1)
            val lastChar =
                tempWifiName.substring(Math.max(tempWifiName.length - 1, 0))
            if (lastChar.contains("\r")) {
                tempWifiName = tempWifiName.substring(0, tempWifiName.length - 1)
            }

            val currentWifiName =   databaseManager.getWifiName(mSerialNumber!!)


            if (tempWifiName == mDeviceName) {
                Log.d("switchWifi","in start process")
                sendMessageToModule(mSerialNumber!!,mDeviceName!!,"192.168.4.1")
            } else if (tempWifiName == currentWifiName) {
                sendMessageToModule(mSerialNumber!!,mDeviceName!!,databaseManager.getIpAddress(databaseManager.getMacIdForSerialNumber(mSerialNumber!!)))
            }
            else{
                val allWifi = databaseManager.getAllWifi()
                if(allWifi.contains(tempWifiName))
                {
                    // Returns the stored entry equal to the SSID, which is then used to look up
                    // that network's address.
                    val ssid = allWifi.first { it == tempWifiName }
                    sendMessageToModule(mSerialNumber!!,mDeviceName!!,databaseManager.getIpAddressFromWifiName(ssid))
                }
                else{
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(requireContext(),getString(R.string.error),getString(R.string.connect_to_proper_wifi,mDeviceName!!))
                }
            }
        }
        else
        {
            mLoadingDialog?.dismiss()
            AlertManager.showOkAlert(requireContext(),getString(R.string.error),getString(R.string.connect_to_proper_wifi,mDeviceName!!))
        }
    }



    inner class ModuleSettingsAdapater :
            RecyclerView.Adapter<ModuleSettingsAdapater.ModuleSettingsViewHolder>() {

        override fun onBindViewHolder(holder: ModuleSettingsViewHolder, position: Int) {
            var imageId =0
            // The three characters at index 2 to 4 of the serial pick the icon; for example, "wsm"
            // there selects the wsm icon, and any code not listed gets the 4lm icon.
            when(modulesList[position].serialNumber.substring(2,5))
            {
                "s4m" -> imageId = R.drawable.module_s4m_icon
                "ccm","c2m" -> imageId = R.drawable.module_curtain_icon
                "wrm","srm" -> imageId =  R.drawable.module_srm_icon
                "wsm" -> imageId = R.drawable.module_wsm_icon
                "1cm","2lm","3cm","l2m" -> imageId = R.drawable.module_l2m_icon
                else -> imageId = R.drawable.module_4lm_icon
            }

            holder.itemView.findViewById<ImageView>(R.id.module_image).setImageResource(imageId)
            holder.itemView.setOnClickListener {
                // The listener captures the bound position and copies that module's name and
                // serial into the fields both paths read.
                mDeviceName = modulesList[position].deviceName
                mSerialNumber = modulesList[position].serialNumber
               // Finding "mrm" or "zdp" anywhere in the serial, not only in the icon slot, chooses
               // the Bluetooth path; every other serial goes straight to the Wi-Fi path.
               if(mSerialNumber!!.contains("mrm") || mSerialNumber!!.contains("zdp"))
               {
                   checkBluetoothAndStartProcess()
               }
                else
               {
                    startNormalProcess()
               }
            }

            holder.itemView.findViewById<TextView>(R.id.module_name).text = modulesList[position].deviceName
            holder.itemView.findViewById<TextView>(R.id.module_serial_number).text = modulesList[position].serialNumber
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleSettingsViewHolder {
            val view = layoutInflater.inflate(R.layout.module_settings_item, parent, false)
           return ModuleSettingsViewHolder(view)
        }

        override fun getItemCount() = modulesList.size

        inner class ModuleSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
    /**
     * Stop bluetooth scan after period of time . that has been set in countdown timer
     */
    inner class BtScanTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,countDownInterval) {
        /**
         * Equal duration and interval mean onTick is never needed, and onFinish runs once after
         * three seconds. The module-on alert is shown before the BLUETOOTH_SCAN check, so it
         * appears even when discovery cannot be cancelled here.
         */
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            requireActivity().runOnUiThread {
                btScanTimer?.cancel()
                showModuleOnAlert()
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        permission.BLUETOOTH_SCAN
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return@runOnUiThread
                }
                if (mBtAdapter!!.isDiscovering) {
                    mBtAdapter!!.cancelDiscovery()
                }
                Log.d(LOG_TAG, "in handler, scan period over")
            }
        }
    }

    /**
     * Fires once after ten seconds unless a TCP reply cancels it. It dismisses the loading dialog
     * and reports no communication, and activity?. skips the work when the fragment is no longer
     * attached.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            activity?.runOnUiThread(Runnable {
                mLoadingDialog?.dismiss()
                AlertManager.showOkAlert(requireContext(),R.string.error,R.string.no_communication_with_module)
            })

        }
    }



}
