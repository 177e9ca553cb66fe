package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobile.client.AWSMobileClient
import com.syroza.internetofthings.R
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.service.RemoteDataAndWarrantyService
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LanguageUtils
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.LocationSettingsUtil
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.login.LoginActivity
import com.syroza.internetofthings.widget.SceneWidgetProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer

/**
 * Deprecated navigation, back and result APIs are used on purpose.
 */
@Suppress(
    "DEPRECATION",
    "OverrideDeprecatedMigration",
    "UNUSED_ANONYMOUS_PARAMETER"
)
/**
 * Hosts the bottom-navigation fragments. It also receives connection, login, GPS, scene-progress
 * and sync callbacks, and exposes itself through companion statics.
 */
class HomeActivity : AppCompatActivity(), CallbackForUI,
    LocationBroadcastReceiver.GpsOnOffListener, SceneResultListener, Login.SetLoginListener,
    Login.SetLoaderListener, Login.SetAlertListener, DataSyncServiceCompletedResultListener {
    private lateinit var db: DatabaseManager
    var rollId = 0
    private var checkAppVersionInfo = false
    private lateinit var awsSub: AWSConnectionClassWithFeedback
    private lateinit var mLogin: Login

    var centerTitleToolbar: CenterTitleToolbar? = null
    private var loggingInEmail: String? = null

    /**
     * This is consulted first by onBackPressed. Its return value only decides whether the popup
     * check is skipped.
     */
    private var backPressListener: (() -> Boolean)? = null

    private val logTag: String = javaClass.simpleName

    var isTab = false
        private set

    private var isActivityForeground = false

    private var linkedAccountPopup: PopupWindow? = null

    private val mOnBottomNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            selectFragment(item.itemId)
            true
        }

    private var isTimerRunning = false

    private var mTimer: Timer? = null

    /**
     * This is a blocking connect with a 1000 ms timeout, and any IOException counts as offline. On
     * the main thread Android throws NetworkOnMainThreadException, which is not an IOException and
     * is not caught here.
     */
    fun checkOnlineState(): Boolean {
        try {
            val socket = Socket()
            socket.connect(InetSocketAddress("8.8.8.8", 53), 1000)
            socket.close()
            return true
        } catch (ex: IOException) {
            return false
        }
    }



    /**
     * onTick does nothing. The only effect is clearing isTimerRunning once the full duration has
     * elapsed.
     */
    inner class ConnectionTimer(millisInFuture: Long,
                                countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            Log.e("conn==", "ConnectionTimer onFinish()")
            isTimerRunning = false
        }
    }


    /**
     * This is saved under "currentFragment" and read back in onCreate.
     */
    private var currentFragment: Int = R.id.id_bottom_home


    @SuppressLint("SetTextI18n")
    override fun connectionStatus(status: Int) {
        Log.d("___AwsConnection", "Connection Status in home activity : $status")

        setUIAsPerConnectionStatus()
    }

    /**
     * On success, checkVersionInfo is cleared only when checkVersionUpdate returns true. Any error
     * always clears it.
     */
    fun fetchZemoteAppUpdates(appVersion: String) {
        ma.c.l { versionApiCall(this, appVersion, db) }
                .y(bb.a.a())
                .p(oa.a.b())
                .v({ version ->
                    if (checkVersionUpdate(this, version)) {
                        LoginActivity.checkVersionInfo = false
                    }
                }, { throwable ->
                    LoginActivity.checkVersionInfo = false
                    throwable.printStackTrace()
                })
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so that inflated views pick up its
        // attributes.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        // On API 25 and below, the locale is also applied to the activity itself.
        // attachBaseContext applies it on every level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            LanguageUtils.setLocale(this)
        }

        setContentView(R.layout.lay_home_activity)
        // A layout is treated as a tablet layout when it has the right-hand frame. isTab drives
        // the side navigation below.
        isTab = findViewById<FrameLayout>(R.id.frame_layout_right) != null

        linkAccountArrow = findViewById(R.id.link_accounts_checkbox)

        executingSceneCard = findViewById(R.id.card_view)
        executionEceneTextView = findViewById(R.id.dialog_text)
        // The static context is assigned here because the onStart dialogs build on it.
        mHomeAcivityContext = this
        db = DatabaseManager(this)
        rollId = db.rollId

        awsSub = AWSConnectionClassWithFeedback(this)
        awsSub.addListenerForUI("HomeActivity", this)


        // These static listeners let services and other code reach the current instance.
        mSceneResultListener = this
        mDataSyncServiceCompletedListenerHomeAct = this
        // splashFlag is consumed here and reset to false. A later recreation, such as a rotation
        // or a language change, therefore does not restart the sync services.
        if (MainActivity.splashFlag) {
            checkAppVersionInfo = true
            MainActivity.splashFlag = false
            Log.d("SERVICE==", "Service triggered from HomeActivity")
            // Each service starts only when its static flag says it is not already running.
            // onDestroy clears both flags.
            if (!isDataSyncingInProgress) {
                this.startService(Intent(this, DataSyncingService::class.java))
            }

            if (!isRemoteDataSyncingServiceOn) {
                Log.d("RMT_SRVC==", "service triggered from HomeActivity.kt")
                this.startService(Intent(this, RemoteDataAndWarrantyService::class.java))
            }
        }
        if (LoginActivity.checkVersionInfo) {
            Log.d("VERSION_INFO==", "LoginActivity.checkVersionInfo = ${LoginActivity.checkVersionInfo}")
            HomeFragment.setHomeFragmentForeground(true)
            checkZemoteAppUpdates()
        }

        centerTitleToolbar = findViewById(R.id.home_activity_toolbar)
        setSupportActionBar(centerTitleToolbar)

        mLogin = Login(this)
        mLogin.setMLoginListener(this)
        mLogin.setMLoaderListener(this)
        mLogin.setMAlertListener(this)

        setUpToolbarBubble()
        if (rollId == 1) {
            setUpToolbarBubble()
        }

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        if (navigation != null) {
            navigation.setOnNavigationItemSelectedListener(mOnBottomNavigationItemSelectedListener)
            // Mode 1 is LABEL_VISIBILITY_LABELED, so every item keeps its label.
            navigation.setLabelVisibilityMode(1)
        }

        setTitle(R.string.bottom_home)

        checkAndSendAwssMessage()

        val menuInflater = SupportMenuInflater(this)
        menuInflater.inflate(R.menu.bottom_navigation_menu, MenuBuilder(this))

        // A fresh start selects home through the bar. A restore rebuilds the saved tab directly,
        // then syncs the bar's selection to it.
        if (savedInstanceState == null) {
            Log.d("TAB==", "savedInstanceState in HomeActivity in onCreate is null")
            currentFragment = R.id.id_bottom_home
            navigation?.setSelectedItemId(R.id.id_bottom_home)

        } else {
            Log.d("TAB==", "savedInstanceState in HomeActivity in onCreate is not null")

            // If the key is missing, the home tab is used.
            currentFragment = savedInstanceState.getInt("currentFragment", R.id.id_bottom_home)
            selectFragment(currentFragment)
            navigation?.setSelectedItemId(currentFragment)

            Log.d("TAB==", "currentFragment in onCreate == $currentFragment")
        }

        if (isTab) {
            setUpSideNavigationForTablet()
        }


        // While the label reads the literal "Executing Scene", a tap only shows a toast. Otherwise
        // it opens ExecutionDialog at 93% of screen width, so 1080 px becomes 1004 px. It then
        // clears executionFrag, so further taps do nothing until the execution tab sets it again.
        findViewById<TextView>(R.id.executing_scene_dialog_txt2).setOnClickListener {
            if (executionFrag) {
                if (executionEceneTextView?.text.toString() == "Executing Scene") {
                    Toast.makeText(this@HomeActivity,
                            resources.getString(R.string.execution_error),
                            Toast.LENGTH_LONG).show()
                } else {

                    val f = ExecutionDialog(this@HomeActivity, "Scene")
                    f.show()
                    f.window!!.setLayout((Resources.getSystem().displayMetrics.widthPixels * 0.93).toInt(),
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    f.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    executionFrag = false

                }

            }
        }




            checkAndSetFlagForDthProgramData()

            // The extras are removed before the dialog is shown because recreate() reuses this
            // same intent. Without this, choosing revert would open the prompt again after
            // recreation.
            if (intent.getStringExtra("ACTIVITY_RECREATE_REASON") == "LANGUAGE_CHANGE") {

                var oldLanguage = intent.getStringExtra("OLD_LANGUAGE")



                intent.removeExtra("OLD_LANGUAGE")
                intent.removeExtra("NEW_LANGUAGE")
                intent.removeExtra("ACTIVITY_RECREATE_REASON")

                // Keep only dismisses the dialog. Revert restores the old locale and recreates the
                // activity. The last callback also reverts, without dismissing.
                var newDialog = BoxImageDialog(this, R.string.revert_prev_language_settings,
                        getThemeResId(this@HomeActivity, R.attr.languageChangeIcon),
                        getString(R.string.keep_language_settings),
                        getString(R.string.keep_changes),
                        { it.dismiss() },
                        getString(R.string.revert),
                        {
                            // A missing OLD_LANGUAGE extra is passed on as an empty string.
                            LanguageUtils.setNewLocale(this@HomeActivity, oldLanguage ?: "")
                            recreate()
                            it.dismiss()
                        },
                        {
                            LanguageUtils.setNewLocale(this@HomeActivity, oldLanguage ?: "")
                            recreate()
                        })

                newDialog.show()
            }
        }


    /**
     * Shows a full-screen dialog that back and outside taps cannot dismiss. It lists the main
     * account first, then the linked accounts. LoginPref must hold email, password and
     * profileName, or the !! calls below throw.
     */
    private fun showUnableToSwitchAccountDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.switch_account_layout)

        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.black)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<TextView>(R.id.failed_to_switch_txt).text = getString(R.string.unable_to_switch_to_account, loggingInEmail)
        val prefs = applicationContext.getSharedPreferences(
            "LoginPref", Context.MODE_PRIVATE)
        val currentEmail = prefs.getString("email", null)!!
        val currentPassword = prefs.getString("password", null)!!
        val currentName = prefs.getString("profileName", null)!!

        val linkedAccounts = db.allLinkedAccountsInfo
        val mainUserAccount = LinkedAccountsModel().apply {

            deviceId = db.currentDeviceId
            email = currentEmail
            linkedEmail = currentEmail
            linkedPassword = currentPassword
            linkedNickName = currentName
        }
        // Index 0 puts the signed-in account at the top of the list.
        linkedAccounts.add(0, mainUserAccount)

        Log.d("LINKED_ACCOUNT==", "linkedAccounts.size==" + linkedAccounts.size)

        dialog.findViewById<RecyclerView>(R.id.linked_acc_recycler_view).adapter = SwitchAccountAdapter(linkedAccounts, db, currentEmail, currentPassword, currentName, dialog)
        dialog.findViewById<RecyclerView>(R.id.linked_acc_recycler_view).layoutManager = LinearLayoutManager(this)

        dialog.findViewById<TextView>(R.id.logout_txt).setOnClickListener {
            db.clearTables("ALL")
            val preferences = this.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.clear()
            editor.apply()
            SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

            val intent = Intent(MainActivity.context, LoginActivity::class.java)

            startActivity(intent)
            finish()

            dialog.dismiss()
        }

        dialog.show()

    }


    /**
     * newBase is assumed non-null, as the platform supplies it.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageUtils.setLocale(newBase!!))
    }

    /**
     * The accounts are copied into the adapter's own list, so later changes to the caller's list
     * are not shown.
     */
    inner class LinkedAccountAdapter(accounts: ArrayList<LinkedAccountsModel>, databaseManager: DatabaseManager) : RecyclerView.Adapter<LinkedAccountAdapter.LinkedAccountViewHolder>() {
        private val accounts = ArrayList<LinkedAccountsModel>()
        private val databaseManager: DatabaseManager

        init {
            this.accounts.addAll(accounts)
            this.databaseManager = databaseManager
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkedAccountViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(com.syroza.internetofthings.R.layout.lay_linked_account_item, parent, false)
            return LinkedAccountViewHolder(view)
        }

        override fun onBindViewHolder(holder: LinkedAccountViewHolder, position: Int) {
            val currentInfo = accounts[position]
            holder.linkedEmailId.text = currentInfo.linkedEmail
        }

        override fun getItemCount() = accounts.size


        inner class LinkedAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val linkedEmailId: TextView = view.findViewById(com.syroza.internetofthings.R.id.linked_email_id)
        }
    }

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

            // The login call runs first. All tables and LoginPref are then wiped, and
            // LoginActivity is relaunched with the chosen credentials as extras. A row whose
            // linkedEmail or linkedPassword is null throws when tapped.
            holder.viewLayout.setOnClickListener {

                val tmpEmail = currentInfo.linkedEmail!!
                val tmpPassword = currentInfo.linkedPassword!!
                val tmpName = currentInfo.linkedNickName

                mLogin.loginActivityLoginCall(tmpEmail, tmpPassword)

                databaseManager.clearTables("ALL")
                val preferences = this@HomeActivity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.clear()
                editor.apply()
                SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

                val intent = Intent(MainActivity.context, LoginActivity::class.java)
                intent.putExtra("LOGGING_IN_EMAIL", tmpEmail)
                intent.putExtra("LOGGING_IN_PASSWORD", tmpPassword)
                intent.putExtra("LOGGING_IN_NAME", tmpName)
                startActivity(intent)
                finish()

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
     * Every branch runs on the UI thread, whichever thread Login calls from. ALERT_WINDOW_TITLE
     * needs loggingInEmail; without it, only a toast is shown.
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
                    if (loggingInEmail.isNullOrEmpty()) {
                        Toast.makeText(this@HomeActivity,
                            "Please reopen the app",
                            Toast.LENGTH_LONG).show()
                        return@runOnUiThread
                    }
                    showUnableToSwitchAccountDialog()

                }
            }
        }


    }

    /**
     * In the user-exists case, loggingInEmail is saved as the stored email, all tables are cleared
     * and LoginActivity restarts. The other cases only dismiss LoginActivity's static dialogs if
     * they are showing.
     */
    override fun onLoginListenerCalled(result: String) {
        runOnUiThread {
            when (result) {

                Login.USER_EXISTS_OR_SAME_ROLL_SCENARIO -> {
                    if (loggingInEmail.isNullOrEmpty()) {
                        Toast.makeText(this@HomeActivity,
                            getString(R.string.some_error_occurred),
                            Toast.LENGTH_LONG).show()
                        return@runOnUiThread
                    }
                    val prefs = applicationContext.getSharedPreferences(
                        "LoginPref", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString(LoginActivity.KEY_EMAIL, loggingInEmail!!)
                    editor.apply()
                    editor.apply()

                    db.clearTables("ALL")
                    SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)
                    val intent = Intent(MainActivity.context, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                Login.OTHER_ROLL_SCENARIO -> {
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
     * SHOW_LOADER closes the linked-account popup, sets the LinkDevices flags, drops the share
     * instances and shows the site dialog. UPDATE and HIDE act only when that dialog is already
     * showing.
     */
    override fun onLoaderListenerCalled(code: Int) {
        runOnUiThread {
            when (code) {
                Login.SHOW_LOADER -> {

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
     * This can arrive from the service's thread. It acts only while isActivityForeground is true,
     * and shouldLogout sends the user back to login.
     */
    override fun onDataSyncServiceCompleted(shouldLogout: Boolean) {
        Log.d("SERVICE==", "onDataSyncServiceCompleted listener called , service completed successfully. shouldLogout = $shouldLogout")
        if (isActivityForeground) {
            runOnUiThread {
                if (shouldLogout) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else {
                    notifyLinkedAccountsDataChanged()
                }
            }
        }
    }

    /**
     * Both services are stopped and their static flags reset here. The next HomeActivity that
     * consumes splashFlag can then start them again. mCountForLanScanner also goes back to 0.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy called")
        mTimer?.cancel()
        mCountForLanScanner = 0
        stopService(Intent(this, DataSyncingService::class.java))
        stopService(Intent(this, RemoteDataAndWarrantyService::class.java))
        isDataSyncingInProgress = false
        isRemoteDataSyncingServiceOn = false
        Log.d(logTag, "services stopped")
    }

    /**
     * The alert fires only when GPS turns off, and only on API 26 and above.
     */
    override fun onGpsStateChange(isGpsOn: Boolean) {
        if (!isGpsOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("LocationEnableAlert", "called from onGpsStateChange")
            showLocationEnableAlert()
        }
    }

    /**
     * When the listener returns false or is absent, an open linked-account popup is closed and
     * back handling stops there. When the listener returns true, default back handling still runs.
     */
    override fun onBackPressed() {
        if (backPressListener == null || !backPressListener!!.invoke()) {
            if (linkedAccountPopup != null && linkedAccountPopup?.isShowing == true) {
                linkedAccountPopup?.dismiss()
                return
            }
        }

        super.onBackPressed()
    }

    fun setOnBackPressListener(listener: (() -> Boolean)?) {
        backPressListener = listener
    }

    /**
     * An empty list leaves the current adapter untouched. Nothing happens until
     * linkedAccountBubble is set.
     */
    fun notifyLinkedAccountsDataChanged() {
        val linkedAccounts = db.allLinkedAccountsInfo
        if (linkedAccountBubble != null && !linkedAccounts.isEmpty()) {

            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).adapter = LinkedAccountAdapter(linkedAccounts, db)
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).layoutManager = LinearLayoutManager(this)
        }

    }

    var linkedAccountBubble: View? = null

    /**
     * OK wipes every table and re-adds the main account using the current AWS username and an
     * empty password. It then clears MySharedPref, the scene results and MySharedPrefLM, and opens
     * LanSearchActivity.
     */
    private fun showCntrlScreenAlert(title: String, txtMessage: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(txtMessage)
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->

            val accessDataModel = db.accessData

            // The hub values are read before clearTables runs, because afterwards they are gone.
            val tmpHubIP = accessDataModel.hubIP
            val tmpHubUDN = accessDataModel.hubUDN
            val tmpHubApiKey = accessDataModel.hubApiKey
            val tmpHubSerial_No = accessDataModel.hubSerial
            val tmpHubMac = accessDataModel.hubMac
            Log.d("DELETE__1_1", "tmpHubSerial_No = $tmpHubSerial_No")
            db.clearTables("ALL")
            SceneWidgetProvider.sendRefreshBroadcast(MainActivity.context)

            val mainLoginData = LoginCredentialsModel()
            mainLoginData.deviceId = db.currentDeviceId
            mainLoginData.email = AWSMobileClient.getInstance().getUsername()
            mainLoginData.password = ""
            db.addOrUpdateMainLinkedAccount(mainLoginData)

            Log.d("CRIMSON____", "homeActivity showCntrlScreenAlert addOrUpdateMainLinkedAccount someone@mail.example")
            db.addOrUpdateLinkedAccount(mainLoginData)

            val sharedPreferences = this@HomeActivity.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE)
            val sharedPreferenceEditor = sharedPreferences.edit()
            sharedPreferenceEditor.clear()
            sharedPreferenceEditor.apply()

            SceneResultPref.clearSharedPref(this)

            val sharedPreferencesLM = this@HomeActivity.getSharedPreferences("MySharedPrefLM", Context.MODE_PRIVATE)
            if (sharedPreferencesLM != null) {
                sharedPreferencesLM.edit().clear().apply()

            }

            val intent = Intent(this@HomeActivity, LanSearchActivity::class.java)
            startActivity(intent)
            this@HomeActivity.finish()
        }
        val dialog = builder.create()
        dialog.show()
    }




    /**
     * s1 must be non-null.
     */
    private fun onSnackBarActionClick(activity: HomeActivity, s1: String?, v: View) {
        activity.showCntrlScreenAlert("LOCAL", s1!!)
    }

    /**
     * A case-insensitive "connected" records iot as the last response method, and "disconnected"
     * records tcp. Both store the current epoch millis as a string. A null or any other response
     * changes nothing.
     */
    private fun onAwssResponse(activity: HomeActivity,
                               master: Master,
                               res: String?) {
        Log.e("remote==", " awss response =$res")
        res?.let {
            // To check if messages are received from awss then last response time method in modules response database should be update.

            Log.e("remote==", "response =$res  awss response receive So update lastResponseMehod")
            if (it.equals("connected", ignoreCase = true)) {
                activity.db.getResponseDataFromSerialNumber(master.serialNumber).apply {
                    mLastResponseMethod = "iot"
                    mLastResponseMili = System.currentTimeMillis().toString()
                }.let {
                    activity.db.upsertModuleResponseTime(it)
                }
                return
            }
            if (it.equals("disconnected", ignoreCase = true)) {
                activity.db.getResponseDataFromSerialNumber(master.serialNumber).apply {
                    mLastResponseMethod = "tcp"
                    mLastResponseMili = System.currentTimeMillis().toString()
                }.let {
                    activity.db.upsertModuleResponseTime(it)
                }
                return
            }
        }
    }

    private fun onAwssError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Every tab except execution hides the execution layout first. HomeFragment is marked
     * foreground only for the home tab.
     */
    fun selectFragment(currentFragment: Int) {

        // The execution tab and the rooms tab both reset udp_search_done.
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
            // The switch is delayed by 400 ms. If the label still reads the literal "Executing
            // Scene" by then, no fragment is shown. The outer return only leaves selectFragment,
            // not the posted block.
            R.id.id_bottom_execution -> {

                Handler(Looper.getMainLooper()).postDelayed({

                    if (executionFrag) {
                        execution_hideLayout()
                    }
                    if (executionEceneTextView?.text.toString() != "Executing Scene") {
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
     * fragment must be non-null. commit() is asynchronous, and it throws IllegalStateException if
     * it runs after onSaveInstanceState.
     */
    private fun switchFragment(fragment: Fragment?, titleRes: Int, nameRes: Int) {
        val ft = supportFragmentManager.beginTransaction()

        ft.replace(R.id.frame_layout_left, fragment!!)
        ft.commit()

        setTitle(titleRes)
        centerTitleToolbar?.setLogo(null)
    }



    /**
     * When the request with code 1000 returns cancelled, the location settings prompt is shown
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                LocationSettingsUtil.displayLocationSettingsRequest(this)
            }
        }
    }



    /**
     * While the static label is unbound, the update is posted to the UI thread with null-safe
     * calls. Otherwise it runs on the caller's thread, so callers must be on the main thread.
     */
    override fun onSceneProgressResultListener(isSceneResult: Boolean) {

        if (executionEceneTextView == null) {


            this.runOnUiThread {

                if (isSceneResult) {
                    executingSceneCard?.visibility = View.VISIBLE

                    executionEceneTextView?.text = resources.getString(R.string.executing_scene)
                } else {
                    executionEceneTextView?.text = resources.getString(R.string.executing_timer)
                }
            }

            return
        }


        if (isSceneResult) {
            executingSceneCard!!.visibility = View.VISIBLE

            executionEceneTextView!!.text = resources.getString(R.string.executing_scene)
            executionEceneTextView!!.setSelected(true);
        } else {
            executionEceneTextView!!.text = resources.getString(R.string.executing_timer)
        }
    }


    /**
     * Runs only on API 26 and above. The checker must be non-null. The location dialog appears
     * only when getStatus() is true, and the Bluetooth dialog appears when Bluetooth is off.
     */
    fun showLocationEnableAlert(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){


            val checkBluetoothAndLocationSystemService = checkBluetoothAndLocationSystemService(this)
            val isBluetoothOn = checkBluetoothAndLocationSystemService!!.getisBluetoothOn()
            val isLocationOn = checkBluetoothAndLocationSystemService!!.isLocationOn()
            Log.d("LocationEnableAlert","showLocationEnableAlertStandAlone")
            Log.d("LocationEnableAlert","permissiongranted : $isLocationOn")
            if(checkBluetoothAndLocationSystemService.getStatus()==true) {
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
                        doNotShowCheckBox.visibility = View.GONE
                    }
                    .setIcon(null)
                    .setPositiveButton(
                        "Settings",
                        DialogInterface.OnClickListener { dialog, which ->
                            val perA =
                                Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(perA)
                        })
                    .setNegativeButton(
                        "No", DialogInterface.OnClickListener { dialog, which ->

                            if(doNotShowCheckBox.visibility == View.VISIBLE){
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

                // 250 ms after showing, the checkbox is hidden if the dialog is still up, and
                // parentPanel is forced visible.
                Handler(Looper.getMainLooper()).postDelayed({
                    Log.d("LocationEnableAlert","${dialog.isShowing} 3 torso ${doNotShowCheckBox.visibility == View.GONE} ${dialog.isShowing == true && doNotShowCheckBox.visibility == View.VISIBLE}" )
                    if(dialog.isShowing == true && doNotShowCheckBox.visibility == View.VISIBLE){
                         doNotShowCheckBox.visibility = View.GONE
                        if(dialog.isShowing == true && doNotShowCheckBox.visibility == View.GONE)
                            dialog.findViewById<View>(androidx.appcompat.R.id.parentPanel)?.visibility = View.VISIBLE
                    }
                },250)

            }

            // This dialog cannot be cancelled. No finishes the activity.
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
     * These checks repeat on every start while the stored locationPermission is 0, which is also
     * its value when missing. The permission and Bluetooth dialogs can stack.
     */
    @SuppressLint("WrongConstant")
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val locationPermission = getSharedPreferences("dialogLocationPermission", Context.MODE_PRIVATE).getInt("locationPermission", 0);
            Log.d("LocationEnableAlert","Primus${locationPermission}")
            if(locationPermission == 0) {
                val allPermissionsGranted = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)
                val isBluetoothOn = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)!!.getisBluetoothOn()
                if (allPermissionsGranted!!.areAllRequiredPermissionsGranted() == true) {
                    val isLocationOn = Utils.checkBluetoothAndLocationSystemService(MainActivity.homeActivityContext)!!.isLocationOn()
                    Log.d("LocationEnableAlert", "Sagan Home")
                    if (isLocationOn == false) {
                        Log.d("LocationEnableAlert", "called from Home screen")
                        callCheckBurtonAlert = 1
                        showLocationEnableAlert()
                    }
                } else {

                    // Exit calls finishAffinity, which closes the whole task rather than just this
                    // screen.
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
     * The language item is visible only for a fixed list of usernames. A null username becomes the
     * string "null" and hides it.
     */
    override fun onPrepareOptionsPanel(view: View?, menu: Menu): Boolean {
        var switchLanguage: MenuItem = menu.findItem(R.id.action_change_language);
        var eUsername: String = AWSMobileClient.getInstance().getUsername().toString()
            if ((eUsername.equals("tester1@mail.example") || eUsername.equals("tester2@mail.example") || eUsername.equals("tester3@mail.example") || eUsername.equals("tester4@mail.example") || eUsername.equals("tester5@mail.example"))) {
                switchLanguage.setVisible(true);
            } else {
                switchLanguage.setVisible(false);
            }
        return super.onPrepareOptionsPanel(view, menu)
    }


    /**
     * These statics are shared by all instances. The held views outlive a recreation until
     * onCreate rebinds them.
     */
    companion object {
        private var executingSceneCard: CardView? = null

        @SuppressLint("StaticFieldLeak")
        private var executionEceneTextView: TextView? = null

        /**
         * onCreate reads these before starting the services, and onDestroy resets them.
         */
        var isDataSyncingInProgress = false

        var isRemoteDataSyncingServiceOn = false

        private var linkAccountArrow: CheckBox? = null

        private var mCountForLanScanner = 0

        var mDataSyncServiceCompletedListenerHomeAct: DataSyncServiceCompletedResultListener? = null

        var mSceneResultListener: SceneResultListener? = null

        var mHomeAcivityContext: Context? = null
    }
}
