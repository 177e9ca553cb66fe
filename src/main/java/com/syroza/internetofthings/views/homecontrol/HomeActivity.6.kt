package com.syroza.internetofthings.views.homecontrol

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.LanguageUtils
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.LocationSettingsUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.login.LoginActivity
import com.syroza.internetofthings.widget.RoomWidgetProvider
import com.syroza.internetofthings.widget.SceneWidgetProvider
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask


/**
 * Left out of the build (exclude/home.txt): this piece repeats HomeActivity in another form. Its
 * tabs (rooms, modes, execution through MainActivity.getHomeFragment/getRoomFragment/
 * getModeFragment/getSceneFragment/autoFragment), its execution card (executionFrag,
 * ExecutionDialog, execution_hideLayout), its login callbacks (Login.ALERT_* and *_SCENARIO codes,
 * LoginActivity.mPdialogForSite, LinkDevices, ItemCustomShare), its onStart checks (Utils,
 * MainActivity.homeActivityContext), its reset dialog (LanSearchActivity, LoginCredentialsModel,
 * SceneResultPref) and the matching members of HomeActivity.kt and HomeActivity.7.kt (the TCP
 * pass-through client, the lambda local check, the snackbar with retry) use classes and members
 * that exist nowhere in the project. HomeActivity.kt holds the form that fits the classes that
 * exist.
 */
class HomeActivity : AppCompatActivity(), CallbackForUI,
    LocationBroadcastReceiver.GpsOnOffListener, SceneResultListener, Login.SetLoginListener,
    Login.SetLoaderListener, Login.SetAlertListener, DataSyncServiceCompletedResultListener {

    /**
     * Tapping a bottom tab hands its item id to selectFragment. Returning true marks the tapped
     * item as selected whatever selectFragment does with it.
     */
    private val mOnBottomNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            selectFragment(item.itemId)
            true
        }

    /**
     * Lists linked accounts for display only. The constructor list is copied into the adapter's
     * own ArrayList, so later adds or removes on the caller's list do not change what the adapter
     * shows until a new adapter is built.
     */
    inner class LinkedAccountAdapter(accounts: ArrayList<LinkedAccountsModel>, databaseManager: DatabaseManager) : RecyclerView.Adapter<LinkedAccountAdapter.LinkedAccountViewHolder>() {
        private val accounts = ArrayList<LinkedAccountsModel>()
        private val databaseManager: DatabaseManager

        init {
            this.accounts.addAll(accounts)
            this.databaseManager = databaseManager
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkedAccountViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself. Passing
            // parent still lets the item layout's size attributes take effect.
            val view = LayoutInflater.from(parent.context).inflate(com.syroza.internetofthings.R.layout.lay_linked_account_item, parent, false)
            return LinkedAccountViewHolder(view)
        }

        override fun onBindViewHolder(holder: LinkedAccountViewHolder, position: Int) {
            val currentInfo = accounts[position]
            // Only the linked e-mail is shown; a null linkedEmail leaves the row text empty.
            holder.linkedEmailId.text = currentInfo.linkedEmail
        }

        override fun getItemCount() = accounts.size


        inner class LinkedAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val linkedEmailId: TextView = view.findViewById(com.syroza.internetofthings.R.id.linked_email_id)
        }
    }

    /**
     * Each row switches the app to another linked account. A click starts a login with that
     * account's stored credentials, wipes local tables and LoginPref, refreshes the scene widget,
     * reopens LoginActivity with the credentials as extras, finishes this activity and closes the
     * dialog that hosts the list.
     */
    inner class SwitchAccountAdapter(accounts: ArrayList<LinkedAccountsModel>,
                                     databaseManager: DatabaseManager,
                                     currentEmail: String?,
                                     currentPassword: String?,
                                     currentName: String?,
                                     dialog: Dialog) : RecyclerView.Adapter<SwitchAccountAdapter.SwitchAccountViewHolder>() {
        private val accounts = ArrayList<LinkedAccountsModel>()
        private val databaseManager: DatabaseManager
        private var currentEmail: String? = null
        private var currentPassword: String? = null
        private var currentName: String? = null
        private val dialog: Dialog

        init {
            this.accounts.addAll(accounts)
            this.databaseManager = databaseManager
            this.currentEmail = currentEmail
            this.currentName = currentName
            this.currentPassword = currentPassword
            this.dialog = dialog
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchAccountViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lay_linked_account_item_switch_account, parent, false)
            return SwitchAccountViewHolder(view)
        }

        override fun onBindViewHolder(holder: SwitchAccountViewHolder, position: Int) {
            val currentInfo = accounts[position]
            holder.linkedEmailId.text = currentInfo.linkedEmail

            holder.viewLayout.setOnClickListener {

                // The !! on email and password means a stored linked account without either value
                // throws on click, before any local data is touched.
                val tmpEmail = currentInfo.linkedEmail!!
                val tmpPassword = currentInfo.linkedPassword!!
                val tmpName = currentInfo.linkedNickName

                // The login is issued first, from the values copied just above. Every step that
                // follows wipes stored state, and no step reads those credentials back from
                // storage.
                mLogin.loginActivityLoginCall(tmpEmail, tmpPassword)

                databaseManager.clearTables("ALL")
                val preferences = this@HomeActivity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                // clear() drops every key in LoginPref, including the "login" flag that
                // CheckIsOnline checks, so the online handling stays off until a login writes it
                // again.
                editor.clear()
                editor.apply()
                // The widgets are refreshed after the tables are cleared, so they redraw from the
                // emptied data rather than the previous account's scenes.
                SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

                // The extras hand the chosen account's e-mail, password and nickname to
                // LoginActivity under these three keys.
                val intent = Intent(MainActivity.context, LoginActivity::class.java)
                intent.putExtra("LOGGING_IN_EMAIL", tmpEmail)
                intent.putExtra("LOGGING_IN_PASSWORD", tmpPassword)
                intent.putExtra("LOGGING_IN_NAME", tmpName)
                startActivity(intent)
                // Finishing right after startActivity removes this screen from the back stack, so
                // Back from the login screen does not return to the old account's home.
                finish()

                // The dialog is dismissed last; it belongs to this activity, which is already
                // finishing.
                dialog.dismiss()
            }
        }

        override fun getItemCount() = accounts.size


        inner class SwitchAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val linkedEmailId: TextView = view.findViewById(com.syroza.internetofthings.R.id.linked_email_id)
            val viewLayout: ViewGroup = view.findViewById(com.syroza.internetofthings.R.id.view_linked_account)
        }
    }

    /**
     * Maps Login alert codes to user messages; flag is not read. Work is posted with runOnUiThread
     * so the toasts and dialog can be shown even when the callback arrives on a worker thread.
     * Codes not listed are ignored.
     */
    override fun onAlertListenerCalled(flag: Boolean, alertId: Int) {
        runOnUiThread {

            when (alertId) {
                Login.ALERT_INTERNET_NOT_AVAILABLE -> {
                    Toast.makeText(this@HomeActivity,
                        getString(R.string.alert_internet_not_available),
                        Toast.LENGTH_LONG).show()
                }

                Login.ALERT_SOMETHING_WENT_WRONG -> {
                    Toast.makeText(this@HomeActivity,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show()
                }

                Login.ALERT_SOMETHING_WENT_WRONG_PLEASE_TRY_AGAIN -> {
                    Toast.makeText(this@HomeActivity,
                        getString(R.string.something_went_wrong_please_try_again),
                        Toast.LENGTH_LONG).show()
                }

                Login.ALERT_WINDOW_TITLE -> {
                    // With no pending switch e-mail, the user is asked to reopen the app instead
                    // of seeing the switch-failure dialog. return@runOnUiThread leaves only the
                    // posted block.
                    if (loggingInEmail.isNullOrEmpty()) {
                        Toast.makeText(this@HomeActivity,
                            "Please reopen the app",
                            Toast.LENGTH_LONG).show()
                        return@runOnUiThread
                    }
                    // Reached only when loggingInEmail holds a value, i.e. an account switch was
                    // in progress.
                    showUnableToSwitchAccountDialog()

                }
            }
        }


    }

    /**
     * Reacts to Login result codes on the UI thread. One code completes an account switch; the
     * other listed codes only close LoginActivity's static dialogs if they are showing. Unlisted
     * results do nothing.
     */
    override fun onLoginListenerCalled(result: String) {
        runOnUiThread {
            when (result) {

                // A missing loggingInEmail cannot be stored as the new login e-mail, so the switch
                // stops with an error toast.
                Login.USER_EXISTS_OR_SAME_ROLL_SCENARIO -> {
                    if (loggingInEmail.isNullOrEmpty()) {
                        Toast.makeText(this@HomeActivity,
                            getString(R.string.some_error_occurred),
                            Toast.LENGTH_LONG).show()
                        return@runOnUiThread
                    }
                    // The new e-mail is written under LoginActivity.KEY_EMAIL before the tables
                    // are cleared and LoginActivity is restarted, so the restarted login screen
                    // can read it from LoginPref.
                    val prefs = applicationContext.getSharedPreferences(
                        "LoginPref", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    // The !! cannot fail for a null here because the null-or-empty case returned
                    // just above.
                    editor.putString(LoginActivity.KEY_EMAIL, loggingInEmail!!)
                    editor.apply()
                    editor.apply()

                    // Local tables and the scene widget are reset before the login screen opens,
                    // as in the switch adapter.
                    db.clearTables("ALL")
                    SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)
                    val intent = Intent(MainActivity.context, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                Login.OTHER_ROLL_SCENARIO -> {
                    // Each dialog on LoginActivity is static and may be null when that screen
                    // never built it. Checking null and isShowing first means dismiss is called
                    // only on a live, visible dialog.
                    if (LoginActivity.mWindowMax != null && LoginActivity.mWindowMax!!.isShowing) {
                        LoginActivity.mWindowMax!!.dismiss()
                    }

                }

                Login.SCANING_SCENARIO -> {
                    if (LoginActivity.analogVolumeLevel != null && LoginActivity.analogVolumeLevel!!.isShowing) {
                        LoginActivity.analogVolumeLevel!!.dismiss()
                    }

                }

                Login.THERE_HAS_BEEN_NO_CHANGE_ROLL_SCENARIO -> {
                    if (LoginActivity.mPdialogForSite != null && LoginActivity.mPdialogForSite!!.isShowing) {
                        LoginActivity.mPdialogForSite!!.dismiss()


                    }
                }

                Login.PDIALOG_WINDOW_KELVIN -> {
                    if (LoginActivity.mPdialogForLacalIp != null && LoginActivity.mPdialogForLacalIp!!.isShowing) {
                        LoginActivity.mPdialogForLacalIp!!.dismiss()
                    }

                }
            }
        }
    }

    /**
     * Drives the site-loading dialog for Login. SHOW_LOADER closes the linked-account popup, sets
     * both LinkDevices flags and resets the two share singletons before showing the dialog.
     * UPDATE_LOADER retitles it and HIDE_LOADER closes it, each only while it is showing.
     */
    override fun onLoaderListenerCalled(code: Int) {
        runOnUiThread {
            when (code) {
                Login.SHOW_LOADER -> {

                    // The popup is dismissed only if it exists and is on screen; a null popup
                    // skips the block.
                    linkedAccountPopup?.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                    LinkDevices.account_linked = true
                    LinkDevices.invite_accounts = true
                    ItemCustomShare.clearShareInstance()
                    ItemCustomShareSite.clearShareInstance()

                    showPDialogForSite()
                }

                // The title is changed in place on the already-visible dialog; show() on a showing
                // dialog keeps it up with the new title.
                Login.UPDATE_LOADER -> if (LoginActivity.mPdialogForSite != null && LoginActivity.mPdialogForSite!!.isShowing) {
                    LoginActivity.mPdialogForSite!!.setTitle(R.string.PDIALOG_LOGGINGIN)
                    LoginActivity.mPdialogForSite!!.show()
                }

                Login.HIDE_LOADER -> if (LoginActivity.mPdialogForSite != null && LoginActivity.mPdialogForSite!!.isShowing) {
                    LoginActivity.mPdialogForSite!!.dismiss()

                }
            }
        }
    }

    /**
     * Stores the back-press hook; passing null removes it. The Boolean the lambda returns is its
     * result to whoever invokes it.
     */
    fun setOnBackPressListener(listener: (() -> Boolean)?) {
        backPressListener = listener
    }

    /**
     * Shows an OK-only dialog whose OK button resets the app to first-run setup. It reads hub
     * values, clears all tables, re-creates the main linked account from the AWS user name, clears
     * three preference files plus SceneResultPref, then opens LanSearchActivity and finishes this
     * screen. Dismissing the dialog by Back changes nothing.
     */
    private fun showCntrlScreenAlert(title: String, txtMessage: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(txtMessage)
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->

            val accessDataModel = db.accessData

            // The hub values are read into locals before clearTables runs, because the access data
            // comes from the tables that call empties.
            val tmpHubIP = accessDataModel.hubIP
            val tmpHubUDN = accessDataModel.hubUDN
            val tmpHubApiKey = accessDataModel.hubApiKey
            val tmpHubSerial_No = accessDataModel.hubSerial
            val tmpHubMac = accessDataModel.hubMac
            Log.d("DELETE__1_1", "tmpHubSerial_No = $tmpHubSerial_No")
            db.clearTables("ALL")
            SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

            // The rebuilt main account takes the current device id and the signed-in AWS user
            // name, with an empty password. The same model is written both as the main linked
            // account and as an ordinary linked account.
            val mainLoginData = LoginCredentialsModel()
            mainLoginData.deviceId = db.currentDeviceId
            mainLoginData.email = AWSMobileClient.getInstance().getUsername()
            mainLoginData.password = ""
            db.addOrUpdateMainLinkedAccount(mainLoginData)

            Log.d("CRIMSON____", "homeActivity showCntrlScreenAlert addOrUpdateMainLinkedAccount someone@mail.example")
            db.addOrUpdateLinkedAccount(mainLoginData)

            // MySharedPref and MySharedPrefLM are cleared entirely, not key by key, so every value
            // either file held is gone.
            val sharedPreferences = this@HomeActivity.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE)
            val sharedPreferenceEditor = sharedPreferences.edit()
            sharedPreferenceEditor.clear()
            sharedPreferenceEditor.apply()

            SceneResultPref.clearSharedPref(this)

            val sharedPreferencesLM = this@HomeActivity.getSharedPreferences("MySharedPrefLM", Context.MODE_PRIVATE)
            if (sharedPreferencesLM != null) {
                sharedPreferencesLM.edit().clear().apply()

            }

            // LanSearchActivity is started before this activity finishes, so the task keeps a
            // screen on top when HomeActivity goes away.
            val intent = Intent(this@HomeActivity, LanSearchActivity::class.java)
            startActivity(intent)
            this@HomeActivity.finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Switches the visible tab by menu item id. Home, rooms, modes and schedule hide the execution
     * card, set the HomeFragment foreground flag (true only for home) and swap the fragment at
     * once. The execution tab does its swap 400 ms later on the main looper. An unknown id does
     * nothing.
     */
    fun selectFragment(currentFragment: Int) {

        // Opening the execution tab clears udp_search_done; the rooms tab clears it too, inside
        // its own branch.
        if (currentFragment == R.id.id_bottom_execution) {

            udp_search_done = false
        }

        var frag: Fragment
        when (currentFragment) {
            R.id.id_bottom_home -> {
                execution_hideLayout()
                HomeFragment.setHomeFragmentForeground(true)
                frag = MainActivity.getHomeFragment()
                switchFragment(frag, R.string.bottom_home, R.string.screen_home)
                return
            }
            R.id.id_bottom_rooms -> {
                execution_hideLayout()

                udp_search_done = false
                HomeFragment.setHomeFragmentForeground(false)


                frag = MainActivity.getRoomFragment()
                switchFragment(frag, R.string.bottom_rooms, R.string.screen_rooms)
                return
            }
            R.id.id_bottom_modes -> {
                execution_hideLayout()
                HomeFragment.setHomeFragmentForeground(false)
                frag = MainActivity.getModeFragment()
                switchFragment(frag, R.string.bottom_modes, R.string.screen_modes)
                return
            }
            R.id.id_bottom_schedule -> {
                execution_hideLayout()
                HomeFragment.setHomeFragmentForeground(false)

                frag = MainActivity.autoFragment
                switchFragment(frag, R.string.bottom_schedule, R.string.screen_auto)
                return
            }
            R.id.id_bottom_execution -> {

                // The execution branch returns right away and the fragment change happens after
                // the delay. A tab chosen within those 400 ms can be replaced by the scene
                // fragment when the delayed block runs.
                Handler(Looper.getMainLooper()).postDelayed({

                    // An execution card shown earlier is hidden first, so the scene fragment does
                    // not open on top of it.
                    if (executionFrag) {
                        execution_hideLayout()
                    }
                    // While the card text reads exactly "Executing Scene", the tab does not
                    // change. A null TextView turns the left side into the string "null", which
                    // differs, so the scene fragment opens.
                    if (executionEceneTextView?.text.toString() != "Executing Scene") {
                        // executionFrag is set before the swap, so the next execution-tab
                        // selection hides the card first.
                        executionFrag = true
                        HomeFragment.setHomeFragmentForeground(false)
                        frag = MainActivity.getSceneFragment()
                        switchFragment(frag, R.string.bottom_executing, R.string.screen_executing)
                        return@postDelayed
                    }


                }, 400)
                return

            }
        }
    }

    /**
     * Replaces whatever occupies frame_layout_left and commits without addToBackStack, so Back
     * does not return to the previous tab. The !! makes a null fragment throw before the commit.
     * The title is taken from titleRes; nameRes is not read.
     */
    private fun switchFragment(fragment: Fragment?, titleRes: Int, nameRes: Int) {
        val ft = supportFragmentManager.beginTransaction()

        ft.replace(R.id.frame_layout_left, fragment!!)
        ft.commit()

        setTitle(titleRes)
        // The toolbar logo is cleared on each tab switch; a null toolbar skips the call.
        centerTitleToolbar?.setLogo(null)
    }

    /**
     * On API 26 and above, checks location and Bluetooth through the checker object and may show
     * up to two dialogs. A location dialog appears when getStatus() is true, and a non-cancelable
     * Bluetooth dialog when Bluetooth is off. Both can appear, with the Bluetooth one shown last.
     */
    fun showLocationEnableAlert(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){


            // The checker is dereferenced with !!, so a null result throws. Both states are read
            // once, before any dialog is built.
            val checkBluetoothAndLocationSystemService = checkBluetoothAndLocationSystemService(this)
            val isBluetoothOn = checkBluetoothAndLocationSystemService!!.getisBluetoothOn()
            val isLocationOn = checkBluetoothAndLocationSystemService!!.isLocationOn()
            Log.d("LocationEnableAlert","showLocationEnableAlertStandAlone")
            Log.d("LocationEnableAlert","permissiongranted : $isLocationOn")
            if(checkBluetoothAndLocationSystemService.getStatus()==true) {
                // The checkbox view is inflated from its own layout; the dialog changes only its
                // visibility, which the handlers and the delayed check then read.
                val doNotShowCheckBoxView =
                    this.layoutInflater.inflate(R.layout.php_grant_location_permission, null)
                val doNotShowCheckBox =
                    doNotShowCheckBoxView.findViewById<CheckBox>(R.id.doNotShowCheckBox)

                val doNotShowTextView =
                    doNotShowCheckBoxView.findViewById<TextView>(R.id.tv_no)

                val dialog = AlertDialog.Builder(
                    this
                ).setMessage(
                    " \n " + "Location permission" + " is deactivated. Please enable the services in App Settings to proceed further"
                )
                    .setOnCancelListener {
                        // Cancelling the location dialog hides the checkbox, which makes the
                        // delayed check below skip its work.
                        doNotShowCheckBox.visibility = View.GONE
                    }
                    .setIcon(null)
                    .setPositiveButton(
                        "Settings",
                        DialogInterface.OnClickListener { dialog, which ->
                            val perA =
                                Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // Settings opens the system location settings screen; the dialog is
                            // left to close on its own.
                            startActivity(perA)
                        })
                    .setNegativeButton(
                        "No", DialogInterface.OnClickListener { dialog, which ->

                            if(doNotShowCheckBox.visibility == View.VISIBLE){
                                // The checkbox is hidden only when it is visible, checked and
                                // getismBluetooth() returns true. In every other case No just
                                // closes the dialog.
                                if(doNotShowCheckBox.isChecked){
                                    if(checkBluetoothAndLocationSystemService.getismBluetooth()==true) {

                                        Log.d(
                                            "LocationEnableAlert",
                                            " Location Do not show checked"

                                        )

                                        doNotShowCheckBox.visibility = View.GONE

                                    }
                                }
                            }
                        })
                    .create()

                dialog.show()

                // 250 ms after show, if the dialog is still open and the checkbox still VISIBLE,
                // the checkbox is set GONE. The appcompat parentPanel is then forced visible. The
                // inner test is always true here, because the line before it just set the checkbox
                // GONE.
                Handler(Looper.getMainLooper()).postDelayed({
                    Log.d("LocationEnableAlert","${dialog.isShowing} 3 torso ${doNotShowCheckBox.visibility == View.GONE} ${dialog.isShowing == true && doNotShowCheckBox.visibility == View.VISIBLE}" )
                    if(dialog.isShowing == true && doNotShowCheckBox.visibility == View.VISIBLE){
                         doNotShowCheckBox.visibility = View.GONE
                        if(dialog.isShowing == true && doNotShowCheckBox.visibility == View.GONE)
                            dialog.findViewById<View>(androidx.appcompat.R.id.parentPanel)?.visibility = View.VISIBLE
                    }
                },250)

            }

            // This dialog cannot be dismissed by Back or an outside tap, so its buttons are the
            // way out. No finishes the activity; Settings fires the system request to turn
            // Bluetooth on.
            if(isBluetoothOn == false) {
                val dialog = AlertDialog.Builder(
                        this
                ).setMessage(
                        " \n " + "Bluetooth permission" + " is deactivated. Please enable the services in App Settings to proceed further"
                )
                        .setOnCancelListener {
                            finish()
                        }
                        .setCancelable(false)
                        .setIcon(null)
                        .setPositiveButton(
                                "Settings",
                                DialogInterface.OnClickListener { dialog, which ->
                                    startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                })
                        .setNegativeButton(
                                "No", DialogInterface.OnClickListener { dialog, which ->

                            finish()

                        }).show()
            }
        }
    }

    /**
     * On each start on API 26 and above, checks permissions and radio state, but only while the
     * int "locationPermission" in dialogLocationPermission is 0; 0 is also the default when the
     * key is absent. Any other value skips all checks.
     */
    @SuppressLint("WrongConstant")
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val locationPermission = getSharedPreferences("dialogLocationPermission", Context.MODE_PRIVATE).getInt("locationPermission", 0);
            Log.d("LocationEnableAlert","Primus${locationPermission}")
            if(locationPermission == 0) {
                // Each call builds a fresh checker from MainActivity.homeActivityContext, and !!
                // makes a null checker throw. The Bluetooth state is read before any dialog is
                // shown.
                val allPermissionsGranted = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)
                val isBluetoothOn = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)!!.getisBluetoothOn()
                // With all required permissions granted, only a disabled location service leads
                // on. In that case callCheckBurtonAlert is set to 1 and showLocationEnableAlert
                // runs, which may add dialogs of its own.
                if (allPermissionsGranted!!.areAllRequiredPermissionsGranted() == true) {
                    val isLocationOn = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)!!.isLocationOn()
                    Log.d("LocationEnableAlert", "Sagan Home")
                    if (isLocationOn == false) {
                        Log.d("LocationEnableAlert", "called from Home screen")
                        callCheckBurtonAlert = 1
                        showLocationEnableAlert()
                    }
                } else {

                    // With permissions missing, a non-cancelable dialog offers Settings or Exit.
                    // Exit calls finishAffinity, which closes this activity and the activities
                    // below it in the same task. The dialog uses the static mHomeAcivityContext,
                    // and !! makes it throw if that is null.
                    val dialog = AlertDialog.Builder(
                            HomeActivity.mHomeAcivityContext!!
                    ).setMessage(
                            " \n " + MainActivity.homeActivityContext!!.getString(R.string.location_bluetooth_permission_desc)
                    )
                            .setCancelable(false)
                            .setIcon(null)
                            .setPositiveButton(
                                    "Settings",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        val perA =
                                                Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        startActivity(perA)
                                    })
                            .setNegativeButton(
                                    "Exit", DialogInterface.OnClickListener { dialog, which ->
                                finishAffinity()
                            }).show()
                }
                // This Bluetooth check runs whichever permission branch was taken, so it can stack
                // over the dialog opened above.
                if (isBluetoothOn == false) {
                    val dialog = AlertDialog.Builder(
                            HomeActivity.mHomeAcivityContext!!
                    ).setMessage(
                            " \n " + "Bluetooth permission" + " is deactivated. Please enable the services in App Settings to proceed further"
                    )
                            .setOnCancelListener {
                                finish()
                            }
                            .setCancelable(false)
                            .setIcon(null)
                            .setPositiveButton(
                                    "Settings",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                    })
                            .setNegativeButton(
                                    "No", DialogInterface.OnClickListener { dialog, which ->
                                finish()
                            }).show()
                }

            }
        }
    }

    /**
     * Companion fields are shared by every HomeActivity instance and keep their values across
     * activity recreation for as long as the process lives.
     */
    companion object {
        private var executingSceneCard: CardView? = null

        @SuppressLint("StaticFieldLeak")
        private var executionEceneTextView: TextView? = null

        /**
         * Plain static flags that other code can read and set; nothing in this class changes them.
         */
        var isDataSyncingInProgress = false

        var isRemoteDataSyncingServiceOn = false

        private var linkAccountArrow: CheckBox? = null

        /**
         * Starts at 0 for the process; nothing shown here changes it.
         */
        private var mCountForLanScanner = 0

        /**
         * Static listener and context slots, so code without an activity reference can reach the
         * current home screen; each stays null until assigned.
         */
        var mDataSyncServiceCompletedListenerHomeAct: DataSyncServiceCompletedResultListener? = null

        var mSceneResultListener: SceneResultListener? = null

        var mHomeAcivityContext: Context? = null
    }

    // Part of onCreate in this form:
    private fun onCreateExecutionCard() {
    }

    /**
     * Second form of tab handling, which tracks the tab in currentFragment instead of swapping
     * fragments here. Home pops the whole back stack, because popBackStack with null and
     * POP_BACK_STACK_INCLUSIVE removes every entry. Notification and device setting pop only the
     * top entry. With entries A, B, C, Home leaves none; Notification leaves A and B.
     */
    private val mOnBottomNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
        Log.d("Inside Nav Listener ",item.itemId.toString())
        when(item.itemId) {
            R.id.id_bottom_home -> {
                Log.d(ContentValues.TAG, "Home Fragment Add Case called")
                // Re-tapping the tab already shown does nothing beyond returning true.
                if (currentFragment != R.id.id_bottom_home) {
                    setBottomNavigationState()
                    currentFragment = R.id.id_bottom_home


                    supportFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )


                }
                true
            }
            R.id.id_bottom_notification -> {
                Log.d(ContentValues.TAG, "Notification Fragment Add Case called")
                if (currentFragment != R.id.id_bottom_notification) {
                    setBottomNavigationState()
                    currentFragment = R.id.id_bottom_notification
                    supportFragmentManager.popBackStack()

                }
                true
            }
            R.id.id_bottom_device_setting -> {
                Log.d(ContentValues.TAG, "Device Setting Fragment Add Case called")
                // Unlike the other two tabs, setBottomNavigationState runs here even when this tab
                // is already current.
                setBottomNavigationState()
                if (currentFragment != R.id.id_bottom_device_setting) {
                    currentFragment = R.id.id_bottom_device_setting
                    supportFragmentManager.popBackStack()

                }
                true
            }
            else -> false
        }

    }

    public fun checkLocalStatusFromLambda(masterMacId:String):Boolean

    /**
     * Sends awssMessage to a master over a local TCP socket on a new thread; the method returns at
     * once and reports nothing. On connect, the message is written, a pass-through client is set
     * up if needed, and after a 300 ms pause the socket is closed. A failed connect only logs.
     */
    fun tcpConnectionForAwss(awssMessage:String,master:Master) {
        var isConnectionSUccessFull = false
        // The MAC is copied into a StringBuilder; its toString() is used below as the key of the
        // pass-through socket lookup.
        val mMacIdOfMaster = StringBuilder(master.macId)
        Log.d(
            "awssRing==",
            "tcpConnectToLocalForAwss called in homeactivity and making connection in btwn"
        )
        val t = Thread(Runnable {

            val mHomeActTcpconnection = tcpConnectionWithAwss(this, mMacIdOfMaster)
            var socket: Socket? = null
            socket = mHomeActTcpconnection?.connectLocally()
            if ((socket?.isConnected()) ?: false) {
                Log.d(
                    "awssRing==",
                    "In method Homeactivity.tcpConnectToLocalForAwss socket is connected"
                )
                Log.d("is_module==", awssMessage)
                // The flag is set before the write, so the socket is still closed after the pause
                // even when the write throws IOException.
                isConnectionSUccessFull = true
                try {

                    ReadWriteTCPserver().writeModuleStatusUpdate_awssByClient(awssMessage, socket)

                    var sourceMac = mMacIdOfMaster.hexStringOFBytesMasterMacIDawss.toString()
                    sourceMac =
                        sourceMac.substring(0, sourceMac.length - 1)//to remove B extra at last of Mac Id
                        // A client is set up on this socket when no pass-through entry exists for
                        // the MAC, or when the entry has no socket and fewer than 3 retries.
                        // Counters 0, 1 and 2 allow a new setup; 3 or more skip it.
                        val socketStatus = tcpConnectionWithAwss.getPassThroughSocket(mMacIdOfMaster.toString())
                    if(socketStatus==null){
                        ReadWriteTCPclient(this@HomeActivity,null).setupConnectionToServerAfterAwssConnect(socket,master.macId!!)
                    } else if(socketStatus.socket==null && socketStatus.reTryCounter<3){
                        ReadWriteTCPclient(this@HomeActivity,null).setupConnectionToServerAfterAwssConnect(socket,master.macId!!)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                // Always true when this point is reached, since only the connected branch gets
                // here.
                if (isConnectionSUccessFull) {
                    mHomeActTcpconnection?.closeSocket()
                }
            } else {
                Log.d(
                    "awssRing==",
                    "In method Homeactivity.tcpConnectToLocalForAwss socket is NULL"
                )
            }
        })
        t.start()
    }

    /**
     * Checks connectivity off the main thread and applies the result on it. Offline restarts the
     * countdown, flags the toolbar once per offline run and disconnects AWS each time. Online
     * stops the countdown and, for a logged-in user not in the sign-up flow, resets the IoT status
     * and calls into MainActivity.
     */
    inner class CheckIsOnline:AsyncTask<Unit, Unit, Boolean>() {
        override fun doInBackground(vararg p0: Unit?): Boolean {
            return NetworkConnectionDetector.isOnline()
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.e("conn==","onPostExecute")
            // A null result counts as offline.
            if (result!=true) {
                Log.e("conn==","I am offline as result = $result ")

                // The offline handling is skipped entirely while connectionTimer is null, AWS
                // disconnect included.
                if (connectionTimer!=null) {
                    // cancel then start restarts the countdown from its full length, so repeated
                    // offline results keep pushing its end back.
                    connectionTimer?.cancel()
                    connectionTimer?.start()
                    // isTimerRunning limits the toolbar message and the connectivity change to the
                    // first offline result of a run; later offline results only restart the timer
                    // and disconnect.
                    if (!isTimerRunning) {
                        // onPostExecute already runs on the main thread, so this block runs
                        // immediately rather than later.
                        runOnUiThread {
                            // The text is set only if it differs from the offline message, so
                            // repeated results do not reapply the same text and colour.
                            if ((centerTitleToolbar?.text?.trim() ?: "") != getString(R.string.current_not_availabe_device_may_be_offline_please_check_your_network_connectivity)) {
                                centerTitleToolbar?.text =
                                    getString(R.string.current_not_availabe_device_may_be_offline_please_check_your_network_connectivity)
                                centerTitleToolbar?.setTextColor(Color.BLACK)
                                changeConnectivityStatus(false)
                            }
                        }

                        isTimerRunning = true
                    }

                    AWSConnectionClassWithFeedback.disconnectFromAWS_F(
                        androidContext = AWSConnectionClassWithFeedback.androidContextStatic
                    )
                }
            }else{//need to check for single user so here if user logged in and check for child acc other wise not
                // Clearing isTimerRunning lets the next offline result show the toolbar message
                // again.
                connectionTimer?.cancel()
                isTimerRunning = false

                Log.e("conn==","I am online")
                // Both preference reads use the static AWS context with !!, so a null context
                // throws here. Only a "login" value of "loggedIn" leads on, and then only when the
                // sign-up flag is not "Login_SignUp_Process_On".
                if (AWSConnectionClassWithFeedback.androidContextStatic!!.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("login", "")=="loggedIn" ) {
                    if (AWSConnectionClassWithFeedback.androidContextStatic!!.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("Login_SignUp_Process", "")!="Login_SignUp_Process_On") {
                        // The status is reset to 0 and the connectivity state marked false before
                        // callMainActivity("internet") runs.
                        AWSConnectionClassWithFeedback.statusIOTconnection = 0
                        changeConnectivityStatus(false)
                        callMainActivity("internet")
                    }
                }
            }
        }
    }

    /**
     * The toolbar is used by switchFragment and CheckIsOnline through ?., so passing null makes
     * their toolbar updates do nothing.
     */
    fun setCenterTitleToolbar(centerTitleToolbar: CenterTitleToolbar?) {
        this.centerTitleToolbar = centerTitleToolbar
    }

    fun setTab(isTab: Boolean) {
        this.isTab = isTab
    }

    fun setOnBackPressListener(backPressListener: (() -> Boolean)?) {
        this.backPressListener = backPressListener
    }

    /**
     * Shows an indefinite red snackbar whose RETRY action republishes for the same transaction and
     * topic. It also logs the message to the database with the current date and time, flags
     * HomeFragment to reload and sets every scene row inactive. All of this runs on the UI thread.
     */
    fun showSnackBar(message: String, transactionID: String?, topic: String?) {
        runOnUiThread {
            val colorDrawable = ColorDrawable(Color.RED)
            Log.d(logTag, "showSnackBar called")
            Log.d(logTag, "message : $message")
            val snackbar = Snackbar.make(
                findViewById(R.id.container),
                message,
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.view.background = colorDrawable
            // setAction returns the same snackbar, so snackBar and snackbar refer to one object.
            val snackBar = snackbar.setAction("RETRY") {
                buildJsonObjectAndPublish(transactionID, topic)
            }
            snackBar.setActionTextColor(Color.WHITE).show()

            //Adding the snackbar message to database and sharing to HomeFragment
            val calender = Calendar.getInstance()
            val day = calender.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH counts from 0, so January is stored as 1. Parts are not zero-padded:
            // hour 9 and minute 5 give "9:5", and the date reads day/month/year.
            val month = calender.get(Calendar.MONTH) + 1
            val year = calender.get(Calendar.YEAR)
            val hours = calender.get(Calendar.HOUR_OF_DAY)
            val minutes = calender.get(Calendar.MINUTE)

            // The message is passed as both the first and the last argument.
            db.insertSnackbarMessages(
                message,
                "$day/$month/$year",
                "$hours:$minutes",
                message
            )
            // The flag is set right after the insert, so HomeFragment can see there is new data to
            // load.
            HomeFragment.isDataBaseDirty = true
            db.makeAllScaneRowsInactive()
        }
    }

    // onSceneResultListenerCalled's body in this form:
    private fun onSceneResultInCardForm(executionStatus: String, model: SceneExecutionModel) {
        // Runs on the UI thread and always records the status in sceneExecutionStat. The text and
        // card change only when both static views exist: status "Done" with scene "Night" sets
        // "Done:Night" and hides the card. The !! on model never fails, because the parameter type
        // is non-null.
        runOnUiThread {
            sceneExecutionStat = executionStatus
            if (executionEceneTextView != null && executingSceneCard != null) {
                executionEceneTextView!!.text = sceneExecutionStat + ":" + model!!.mSceneName
                executingSceneCard!!.visibility = View.GONE
            }        }
    }
}
