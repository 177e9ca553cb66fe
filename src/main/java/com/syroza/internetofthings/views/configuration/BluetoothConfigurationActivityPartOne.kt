/*
 * Scans for nearby Bluetooth devices, lets the user pick one whose name carries a required prefix,
 * and passes its address and name to the second configuration screen. onCreate registers two
 * result launchers, then a main-thread coroutine suspends first on the permission request and then
 * on the enable-Bluetooth request, each bridged by a stored continuation that the launcher
 * callback resumes. Once both succeed it loads intent and profile data and starts discovery; the
 * broadcast receiver posts each found device to addDevice, which fills the shared bluetoothList
 * that the RecyclerView adapter renders. Row clicks fill ssid and bluetoothAddress, which the Next
 * button checks before moving on, while a 15-second timer hides the spinner. When adding a device
 * to an existing account, a data sync service is started, and its completion callback can wipe
 * local data and force a new login.
 */
package com.syroza.internetofthings.views.configuration

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Scan results and the current selection live in mutable fields that the receiver, the adapter and
 * the button listeners share; found devices are posted to the main looper before they touch them.
 */
class BluetoothConfigurationActivityPartOne : AppCompatActivity(), DataSyncServiceCompletedResultListener {
    private val LOG_TAG = "BLUETOOTH=="
    /**
     * Matched in onActivityResult, where the REQUEST_SELECT_DEVICE branch is empty.
     */
    private val REQUEST_SELECT_DEVICE = 1
    /**
     * Used by checkBluetoothAndStartProcess for its startActivityForResult call; onActivityResult
     * handles the reply.
     */
    private val REQUEST_ENABLE_BT = 2
    /**
     * Stays null until onCreate's coroutine gets permission, and is fetched again after the enable
     * request returns.
     */
    private var mBtAdapter: BluetoothAdapter? = null
    private var mBluetoothListAdapter: BluetoothListAdapter? = null
    /**
     * Replaced with an empty list by populateList on each scan; only addDevice appends to it.
     */
    private var bluetoothList = ArrayList<BluetoothDevice>()
    /**
     * -1 means no row is selected, so the tick is hidden on every row.
     */
    private var selectedPosition = -1
    /**
     * Both stay empty until a row is clicked; ssid holds the device's Bluetooth name. The Next
     * button needs both to be set.
     */
    private var bluetoothAddress = ""
    private var ssid = ""
    /**
     * Read from the launching intent in initDataAfterLaunch and forwarded to the next screen.
     */
    private var addNewDevice = false
    /**
     * Becomes true only when a Profile extra arrives while addNewDevice is false.
     */
    private var isNewAccount = false
    private var profile = Profile()
    private var dbManager: DatabaseManager? = null
    /**
     * Set in onResume and cleared in onStop; sync completion callbacks are ignored while it is
     * false.
     */
    private var isForeground = false
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Limits how long the scanning spinner is shown; startProcess cancels any earlier timer before
     * creating a new one.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * Set by enableBluetooth and resumed by the enableBluetoothLauncher callback.
     */
    private var mBluetoothRequestContinuation: CancellableContinuation<Boolean>? = null

    /**
     * Set by askRuntimeBluetoothPermission and resumed by the permissionIntent callback, or at
     * once when the permissions are already held.
     */
    private var mPermissionRequestContinuation: CancellableContinuation<Boolean>? = null

    /**
     * Both launchers are assigned in registerPermissionIntent, which has to run before the
     * coroutine in onCreate calls launch on them.
     */
    lateinit var enableBluetoothLauncher: ActivityResultLauncher<Intent>

    lateinit var permissionIntent: ActivityResultLauncher<Array<String>>

    companion object {
        // Static slot that exposes the running activity as a
        // DataSyncServiceCompletedResultListener. onCreate sets it, and onDestroy clears it only
        // if it still points to this instance, so a newer instance's registration survives.
        var mDataSyncServiceCompletedListenerBluetoothConfigAct: DataSyncServiceCompletedResultListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()

        setContentView(R.layout.bluetooth_configuration_part_one)

        val toolbar: CenterTitleToolbar =
            findViewById(R.id.bt_toolbar)
        setSupportActionBar(toolbar)

        //initialize from here

        registerPermissionIntent()
        // registerPermissionIntent is called just above and before the coroutine starts, because
        // the launchers must be registered while the activity is being created.
        mDataSyncServiceCompletedListenerBluetoothConfigAct = this

        // The two requests run in sequence. If permission is refused, the permission alert is
        // shown. If Bluetooth stays off, the disable alert closes the screen. Otherwise data is
        // loaded and discovery starts.
        MainScope().launch {
            val permissionSuccess = askRuntimeBluetoothPermission()
            if (permissionSuccess){
                // The adapter is fetched before enableBluetooth because that method reads
                // mBtAdapter?.isEnabled; a null adapter counts as off and triggers the enable
                // request.
                mBtAdapter = BluetoothAdapter.getDefaultAdapter()
                val enableBluetooth = enableBluetooth()
                if (enableBluetooth){
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter()
                    // This sets dbManager, which the Next button's module check dereferences,
                    // before scanning begins.
                    initDataAfterLaunch()
                    startProcess()
                }else{
                    showBluetoothDisableAlert()
                }
            }else{
                showBluetoothPermissionAlert()
            }
        }


        // disable the ok button first and show progress bar
        findViewById<Button>(R.id.bt_next_button).isEnabled = false
        // The spinner stays visible until the Timer finishes, and Next stays disabled until
        // addDevice accepts its first matching device.
        findViewById<SpinKitView>(R.id.bt_scanning_progress_bar).visibility = View.VISIBLE


        findViewById<Button>(R.id.bt_next_button).setOnClickListener {
            // Names carrying this model marker need extra database checks. There must be at least
            // one stored module, and the stored modules must not all be lock modules, or an alert
            // is shown and navigation stops.
            if (ssid.isNotEmpty() && ssid.contains("Zemote_S4M")) {
                //In case S4M is selected, here we check if any modules exist.
                val macIdList = dbManager?.getAllMacId()
                if (macIdList?.isEmpty()!!) {
                    AlertManager.showOkAlert(this, 0, R.string.s4m_atleast_one_module_message)
                    return@setOnClickListener
                } else {
                    val checkForSlmAndS4m = CheckForSlmAndS4m(dbManager!!)
                    if (checkForSlmAndS4m.isOnlyLockModule()) {
                        AlertManager.showOkAlert(
                            this,
                            0,
                            R.string.s4m_atleast_one_module_message2
                        )
                        return@setOnClickListener
                    }
                }
            }
            // The selection must be set and must carry the general prefix. For example, with no
            // row tapped bluetoothAddress is empty, so only the toast appears.
            if (bluetoothAddress.isNotEmpty() && ssid.contains("Zemote_")) {
                // Discovery is cancelled before handing over, because an ongoing scan slows
                // Bluetooth connections on Android.
                if (mBtAdapter!!.isDiscovering) mBtAdapter!!.cancelDiscovery()
                val intent = Intent(
                    this,
                    BluetoothConfigurationActivityPartTwo::class.java
                )
                // These extras carry the chosen device, the mode flags and the profile under the
                // sign_up string key to BluetoothConfigurationActivityPartTwo.
                intent.putExtra("deviceAddress", bluetoothAddress)
                intent.putExtra("ssid", ssid)
                intent.putExtra("addNewDevice", addNewDevice)
                intent.putExtra("newAccount", isNewAccount)
                intent.putExtra(getString(R.string.sign_up), profile)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                Toast.makeText(
                    this,
                    "Please select a zemote device to proceed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Switches to Wi-Fi configuration with addNewDevice forced to false, and finishes this
        // screen so Back does not return to the scan.
        findViewById<TextView>(R.id.configure_using_wifi_btn).setOnClickListener {
            val intent = Intent(this, ConfigurationActivity::class.java)
            intent.putExtra(getString(R.string.sign_up), profile)
            intent.putExtra("addNewDevice", false)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            finish()
        }
    }

    /**
     * Suspends until permission is known. It resumes true at once when the checked permissions are
     * already held. Otherwise it launches the request, and the permissionIntent callback resumes
     * with whether every requested permission was granted.
     */
    private suspend fun askRuntimeBluetoothPermission() : Boolean {

        return    suspendCancellableCoroutine<Boolean> { cont ->

            mPermissionRequestContinuation=  cont


            // From Android 12 (API 31), scanning and connecting need the runtime BLUETOOTH_SCAN
            // and BLUETOOTH_CONNECT permissions. Fine location is requested with them but not
            // checked here, so a location denial alone still makes the result false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 12
                if (!hasPermission(Manifest.permission.BLUETOOTH_SCAN) ||
                    !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                ) {
                    permissionIntent.launch(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    )
                } else {
                    //initialize bluetooth
                    mPermissionRequestContinuation?.let {continuation->
                        if (continuation.isActive){
                            continuation.resume(true)
                        }
                    }



                }
            } else {// older 11 or below
                // Below API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are checked
                // together with fine location, which older versions need for discovery results.
                if (!hasPermission(Manifest.permission.BLUETOOTH) ||
                    !hasPermission(Manifest.permission.BLUETOOTH_ADMIN) ||
                    !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    // old permissions for bluetooth 11
                    permissionIntent.launch(
                        arrayOf(
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    )
                }else{
                    mPermissionRequestContinuation?.let {continuation->
                        if (continuation.isActive){
                            continuation.resume(true)
                        }
                    }

                }

            }
        }

    }

    /**
     * Asks for fine location through PermissionUtil's listener. The previously-denied and disabled
     * states both open the settings alert, and the granted state does nothing.
     */
    private fun askRuntimeLocationPermission() {
        PermissionUtil.checkPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionUtil.PermissionAskListener {

                override fun onNeedPermission() {

                    ActivityCompat.requestPermissions(
                        this@BluetoothConfigurationActivityPartOne,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        1111
                    )
                }

                override fun onPermissionPreviouslyDenied() {
                    //show a dialog explaining the permission
                    showLocationPermissionAlert()

                }

                override fun onPermissionDisabled() {
                    //permission is disabled show app setting alert
                    showLocationPermissionAlert()

                }

                override fun onPermissionGranted() {
                }
            })
    }

    /**
     * Starts discovery directly if the adapter is on. Otherwise it uses the startActivityForResult
     * route whose REQUEST_ENABLE_BT reply is handled in onActivityResult. Without
     * BLUETOOTH_CONNECT it returns without asking.
     */
    private fun checkBluetoothAndStartProcess() {
        if (!mBtAdapter!!.isEnabled) {
            Log.d(LOG_TAG, "BT not enabled yet")
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            startActivityForResult(
                enableBtIntent,
                REQUEST_ENABLE_BT
            )
        } else {
            Log.d(LOG_TAG, "BT is already enabled")
            startProcess()
        }
    }

    /**
     * Resumes true at once if the adapter is on. Otherwise it shows the system enable dialog, and
     * the launcher callback resumes with the adapter's state at that point, not with the dialog's
     * result code.
     */
    private suspend fun enableBluetooth(): Boolean {
        return suspendCancellableCoroutine<Boolean> {cont->

            mBluetoothRequestContinuation = cont


            if (mBtAdapter?.isEnabled == true){
                cont.resume(true)
            }else{
                val enableBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBluetoothLauncher.launch(enableBluetooth)
            }
        }

    }

    private fun hasPermission(s: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            s
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Clears the list and the selection so every scan starts with nothing chosen, then attaches a
     * new adapter that reads the shared list.
     */
    private fun populateList() {
        Log.d(LOG_TAG, "populateList")
        bluetoothList = ArrayList()
        selectedPosition = -1
        bluetoothAddress = ""
        ssid = ""
        findViewById<RecyclerView>(R.id.bt_scan_recycler_view).layoutManager =
            LinearLayoutManager(this)
        mBluetoothListAdapter = BluetoothListAdapter()
        mBluetoothListAdapter!!.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.bt_scan_recycler_view).adapter = mBluetoothListAdapter
    }


    /**
     * registerForActivityResult must be called before the activity reaches STARTED, which is why
     * onCreate calls this before anything launches.
     */
    private fun registerPermissionIntent() {
        permissionIntent = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {map->

            mPermissionRequestContinuation?.let {continuation->

                if (continuation.isActive)
                    // For example, {SCAN=true, CONNECT=true, FINE_LOCATION=false} resumes false.
                    // An empty map resumes true, because all over no elements is true. The
                    // isActive check stops a second resume.
                    continuation.resume(map.values.all { it })
                //Open the bluetooth alert only after bluetooth permission is granted.
            }
        }

        enableBluetoothLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {

            // The adapter is read again so the result reflects whether Bluetooth is actually on
            // after the dialog.
            mBluetoothRequestContinuation?.let {contnuation->
                if (contnuation.isActive){
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter()
                    contnuation.resume(mBtAdapter?.isEnabled == true)
                }
            }
        }
    }


    /**
     * The OK button opens this app's system details page, built from a package URI, where the user
     * can grant location by hand.
     */
    private fun showLocationPermissionAlert() {
        AlertDialog.Builder(
            this,
            ThemeUtils.getResourceId(
                R.attr.alertDialogStyle,
                this
            )
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.location_permissions_explaination)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Shown when the permission coroutine returns false. Cancel closes the screen, and OK opens
     * this app's settings page.
     */
    private fun showBluetoothPermissionAlert() {
        AlertDialog.Builder(
            this,
            ThemeUtils.getResourceId(
                R.attr.alertDialogStyle,
                this
            )
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.bluetooth_permissions_explaination)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            }
            .show()
    }


    /**
     * Its only button closes the screen, since scanning cannot go on with Bluetooth off.
     */
    private fun showBluetoothDisableAlert() {
        AlertDialog.Builder(
            this,
            ThemeUtils.getResourceId(
                R.attr.alertDialogStyle,
                this
            )
        )
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.zemote)
            .setMessage(R.string.zemote_needs_bluetooth_access_to_add_new_device)
            .setPositiveButton(R.string.ok) { _, _ ->
                finishAfterTransition()
            }.show()
    }

    /**
     * Without addNewDevice, it adopts a Profile extra if one exists and marks the account as new.
     * With addNewDevice, it loads the stored profile and shows a loading dialog in both branches,
     * starting DataSyncingService only if HomeActivity reports no sync in progress.
     * onDataSyncServiceCompleted dismisses the dialog.
     */
    fun initDataAfterLaunch() {
        dbManager = DatabaseManager(this)
        addNewDevice = intent.getBooleanExtra("addNewDevice", false)

        if (!addNewDevice) {
            val profile = intent?.getSerializableExtra(getString(R.string.sign_up)) as Profile?
            if (profile != null) {
                this.profile = profile
                isNewAccount = true
            }
        } else {
            profile = dbManager!!.getCurrentProfileData()
            if (HomeActivity.isDataSyncingInProgress)
            {
                mLoadingDialog = LoadingDialog(this@BluetoothConfigurationActivityPartOne,R.string.updating_account_info)
                mLoadingDialog?.show()
            }
            else
            {
                mLoadingDialog = LoadingDialog(this@BluetoothConfigurationActivityPartOne,R.string.updating_account_info)
                mLoadingDialog?.show()
                Log.d("SERVICE==", "service started from ConfigurationActivity")
                startService(Intent(this@BluetoothConfigurationActivityPartOne, DataSyncingService::class.java))
            }
        }

    }

    /**
     * Registers the receiver before starting discovery so that early ACTION_FOUND broadcasts are
     * not missed. Of the three registered actions, the receiver acts only on ACTION_FOUND.
     */
    @SuppressLint("MissingPermission")
    private fun startProcess() {

        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(discoveryReceiver, filter)

        val discoveryResult = mBtAdapter?.startDiscovery()

        Log.e("BLUETOOTH==", "discoveryResult: $discoveryResult")

        populateList()

        // The countdown interval equals its duration, so only onFinish matters; onTick is empty.
        val timerTime = 15000 //in milliseconds = 15 seconds
        mTimer?.cancel()
        mTimer = Timer(timerTime.toLong(), timerTime.toLong())
        mTimer?.start()
    }

    /**
     * Handles only the REQUEST_ENABLE_BT reply from checkBluetoothAndStartProcess. On success it
     * starts discovery, and on refusal it closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //check the request code, as the result might come from another activity.

        super.onActivityResult(requestCode, resultCode, data)


        when (requestCode) {
            REQUEST_SELECT_DEVICE -> {
            }
            REQUEST_ENABLE_BT -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT)
                        .show()
                    startProcess()
                } else { // User did not enable Bluetooth or an error occurred
                    Log.d(LOG_TAG, "BT not enabled")
                    Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            else -> {
                Log.d(LOG_TAG, "wrong request code")
            }
        }
    }

    /**
     * Stops discovery, unregisters the receiver and cancels the timer. Any exception is only
     * printed, for example the IllegalArgumentException that unregisterReceiver throws when
     * discovery never started.
     */
    override fun onStop() {
        super.onStop()
        isForeground = false
        // Paired with onResume, which sets the flag to true while this screen is visible.
        LoginActivity.isLogin_SignUp_Process_On = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !hasPermission(Manifest.permission.BLUETOOTH_SCAN)
            ) {
                return
            }
            if (mBtAdapter!!.isDiscovering) {
                mBtAdapter!!.cancelDiscovery()
            }
            unregisterReceiver(discoveryReceiver)
            if (mTimer != null) {
                mTimer!!.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A device is ignored if EXTRA_DEVICE is missing. Each found device is posted to the main
     * looper so the list and the adapter change on the UI thread.
     */
    private val discoveryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    Log.d(LOG_TAG, "Device  name == " + device.getName())
                    Handler(Looper.getMainLooper()).post { addDevice(device) }
                }
            }
        }
    }

    /**
     * Removes duplicates by scanning the whole list by address, then keeps only named devices
     * whose name contains the prefix. A second report of an accepted address is ignored. An
     * unnamed device is not stored, so a later report of it with a name still counts as new.
     */
    @SuppressLint("MissingPermission")
    private fun addDevice(device: BluetoothDevice) {
        var isNewDevice = true
        for (i in bluetoothList.indices) {
            if (bluetoothList[i].address == device.address) {
                isNewDevice = false
            }
        }
        if (isNewDevice) {
            if (device!!.name != null)
                if (device.name.contains("Zemote_")) {
                    bluetoothList.add(device)
                    // The first accepted device enables Next, which onCreate disabled.
                    findViewById<Button>(R.id.bt_next_button).isEnabled = true
                    mBluetoothListAdapter?.notifyDataSetChanged()
                    Log.d(
                        LOG_TAG,
                        GsonBuilder().setPrettyPrinting().create().toJson(device)
                    )
                }
            Log.d(LOG_TAG, "bluetoothlist in addDevice == $bluetoothList")
        }
    }

    /**
     * Reads bluetoothList and selectedPosition from the activity directly and rebinds every row
     * through notifyDataSetChanged.
     */
    inner class BluetoothListAdapter :
        RecyclerView.Adapter<BluetoothListAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return bluetoothList.size
        }

        @SuppressLint("MissingPermission")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.bt_device).text =
                bluetoothList[position].name
            holder.itemView.findViewById<ImageView>(R.id.bt_tick_img).visibility =
                if (selectedPosition == position) View.VISIBLE else View.GONE
            holder.itemView.findViewById<ConstraintLayout>(R.id.bt_scan_results_root_layout)
                .setOnClickListener { v: View? ->
                    Log.d(
                        LOG_TAG,
                        "clicked, deviceName = " + bluetoothList[position].name + " device address = " + bluetoothList[position].address
                    )
                    // Stores the name and address that the Next button checks. The full refresh
                    // then hides the tick on the previously selected row.
                    ssid = bluetoothList[position].name
                    bluetoothAddress = bluetoothList[position].address
                    holder.itemView.findViewById<ImageView>(R.id.bt_tick_img).visibility =
                        View.VISIBLE
                    selectedPosition = holder.adapterPosition
                    mBluetoothListAdapter!!.notifyDataSetChanged()
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.bt_scan_results_item, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * Ends the spinner phase of a scan. If nothing was found, it also shows a toast and stops
     * discovery. If devices were found, only the spinner is hidden.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            runOnUiThread {
                findViewById<SpinKitView>(R.id.bt_scanning_progress_bar).visibility =
                    View.GONE

                if (bluetoothList.size == 0) { //if scantime over and nothing found

                    findViewById<SpinKitView>(R.id.bt_scanning_progress_bar).visibility =
                        View.GONE
                    Toast.makeText(
                        this@BluetoothConfigurationActivityPartOne,
                        "No bluetooth networks found",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        !hasPermission(Manifest.permission.BLUETOOTH_SCAN)
                    ) {
                        // Without BLUETOOTH_SCAN on API 31 and above, discovery calls are skipped.
                        return@runOnUiThread
                    }
                    if (mBtAdapter!!.isDiscovering) {
                        mBtAdapter!!.cancelDiscovery()
                    }
                    Log.d(LOG_TAG, "in handler, scan period over")
                }
            }
        }
    }


    /**
     * Ignored while the screen is not in the foreground. On success with a stored password, local
     * tables are cleared. The saved login preferences are also wiped when the stored password
     * differs from the database one, and then a forced logout follows. With no stored password the
     * screen stays as it is.
     */
    override fun onDataSyncServiceCompleted(success: Boolean) {
        if(isForeground) {
            runOnUiThread {
                mLoadingDialog?.dismiss()
                if (success) {
                    val databasePassword = dbManager?.getPassword()
                    val sharedPreferences: SharedPreferences
                    sharedPreferences =
                        applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
                    val password = sharedPreferences.getString("password", null)
                    if (!password.isNullOrEmpty()) {
                        if (sharedPreferences.getString("password", null) == databasePassword) {
                            dbManager?.clearTables("ALL")
                        } else {
                            val editor = sharedPreferences.edit()
                            editor.clear()
                            editor.commit()
                            dbManager?.clearTables("ALL")
                        }
                        showAlertToForceLogout(R.string.force_logout_msg)
                    }
                }else{
                    Toast.makeText(
                        this,
                        getString(R.string.account_info_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled. OK opens LoginActivity with NEW_TASK and CLEAR_TASK, which
     * clears the back stack, so the user cannot go back into configuration.
     */
    private fun showAlertToForceLogout(resId:Int){

        val builder = AlertDialog.Builder(
            this, ThemeUtils.getResourceId(
                R.attr.alertDialogStyle, this
            )
        ).apply {
            setMessage(getString(resId))
            setTitle(R.string.error)
            setPositiveButton(R.string.ok) { dialog, which ->
                val intent = Intent(this@BluetoothConfigurationActivityPartOne, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                this@BluetoothConfigurationActivityPartOne.startActivity(intent)
                finish()
                dialog.dismiss()
            }
            setCancelable(false)
        }
        builder.create()
        builder.show()

    }

    override fun onResume() {
        super.onResume()
        // Lets onDataSyncServiceCompleted act again, and marks the login or sign-up flow as active
        // for LoginActivity's flag.
        isForeground = true
        LoginActivity.isLogin_SignUp_Process_On = true
    }

    override fun onDestroy() {
        // The identity check leaves the static slot alone if a newer instance has already replaced
        // it.
        if (mDataSyncServiceCompletedListenerBluetoothConfigAct === this) {
            mDataSyncServiceCompletedListenerBluetoothConfigAct = null
        }
        super.onDestroy()
    }


}
