/*
 * This activity collects an email and password and hands them to a Login object, which reports
 * back through three listener callbacks: progress and follow-up steps arrive in
 * onLoaderListenerCalled, alerts in onAlertListenerCalled, and completion in
 * onLoginListenerCalled. A login can start from four places: the sign-in tap, an "autoLogin" state
 * found in the "LoginPref" preferences at creation, credentials returned by the QR scan screen,
 * and a re-login after data migration. Each path validates the fields, clears all local tables,
 * requires a Wi-Fi or mobile connection, shows a LoadingDialog and calls startLoginProcess with
 * account type "parent". On success, the credentials and app version are written to preferences
 * and the home screen replaces this one.
 */
package com.syroza.internetofthings.views.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.BaseActivity
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.forgot_password.ForgotPasswordActivity
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.qrcode.ScanQRCodeActivity
import androidx.transition.TransitionManager
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), Login.SetLoginListener, Login.SetLoaderListener, Login.SetAlertListener {
    // Created in onCreate, where its three listener fields are pointed at this activity before any
    // login can start, so every callback lands here.
    private lateinit var mLogin: Login
    private lateinit var dbManager: DatabaseManager
    // A new dialog is created each time a login starts from a user action. The callbacks reach it
    // through safe calls, so they do nothing if no dialog exists yet.
    private var mLoadingDialog : LoadingDialog? = null

    /**
     * Set up login fields for handling errors and show password mode. Set up all the listeners on UI
     * elements.
     *
     * @param savedInstanceState Bundle for saving instance
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView so the layout inflates with it.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.activity_login)
        dbManager = DatabaseManager(this@LoginActivity)
        mLogin = Login(this@LoginActivity)
        mLogin.mLoginListener = this@LoginActivity
        mLogin.mLoaderListener = this
        mLogin.mAlertListener = this

        setUpUIInteractions()
        setUpListeners()
        initKeyBoardListener()
        forgot_password_text.setOnClickListener {
            startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))
        }

        val sharedPrefsLogin = applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
        val loginState = sharedPrefsLogin.getString("login", null)
        // Auto-login runs only when the stored state is exactly "autoLogin". The state "success",
        // written by updateLoginPrefInfo, does not trigger it.
        if(!loginState.isNullOrEmpty() && loginState == "autoLogin") {
            val prefLogin = applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
            val email : String? = prefLogin.getString("email", null)
            val password : String? = prefLogin.getString("password", null)

            if(email != null) {
                email_field.setText(email)
            }
            if(password != null) {
                password_field.setText(password)
            }
            // All "LoginPref" keys are cleared before the attempt runs, so a failed auto-login is
            // not retried on the next launch. A successful login writes the keys back.
            val editor = prefLogin.edit()
            editor.clear()
            editor.commit()

            // validData reads the fields that were just filled, so a missing stored email or
            // password shows a field error instead of starting a login.
            if (validData()) {

                // All local tables are wiped before the download so the fetched profile data
                // replaces what was stored.
                dbManager.clearTables("ALL")
                invalid_credentials_group.visibility = View.GONE
                val nwStatus = NetworkConnectionDetector.getConnectivityStatus(this@LoginActivity)
                // Only Wi-Fi or mobile status counts as online. Any other status shows the
                // no-internet alert and starts nothing.
                if (nwStatus == NetworkConnectionDetector.TYPE_WIFI || nwStatus == NetworkConnectionDetector.TYPE_MOBILE) {
                    mLoadingDialog = LoadingDialog(this, R.string.verify_credentials, false)
                    mLoadingDialog!!.show()
                    mLoadingDialog!!.setProgress(0)
                    val accType = "parent"
                    // The raw preference values are sent here, not the trimmed field text used by
                    // the other login paths.
                    mLogin.startLoginProcess(email!!, password!!, accType)
                    // Set only after the request has started. onAlertListenerCalled and
                    // onLoginListenerCalled set it back to false.
                    isLogin_SignUp_Process_On = true
                } else {
                    invalid_credentials_group.visibility = View.VISIBLE
                    val errorTitle = this@LoginActivity.getString(R.string.error)
                    val errorMessage = this@LoginActivity.getString(R.string.oops_internet_connection_is_not_available)
                    AlertManager.showOkAlert(this, errorTitle, errorMessage)

                }
            }

        }
        login_with_qr.setOnClickListener {
            val intent = Intent(this, ScanQRCodeActivity::class.java)
            // Request code 1000 is the value onActivityResult checks before reading the scanned
            // credentials.
            startActivityForResult(intent, 1000)
        }

    }

    private fun setUpListeners() {
        // The text and the button share one listener. onKeyboardVisiblityChange keeps only one of
        // them visible at a time.
        val signInClickListener: (View) -> Unit = SignInClickListener()
        sign_in_text.setOnClickListener(signInClickListener)
        sign_in_button.setOnClickListener(signInClickListener)

    }
    private inner class SignInClickListener : Function1<View, Unit> {
        override fun invoke(view: View) {
            // The keyboard is hidden and the non-keyboard layout restored before validation, so
            // any error shows in the normal layout.
            KeyboardUtil.dismissKeyboard(this@LoginActivity)
            onKeyboardVisiblityChange(false)
            if (validData()) {

                // Values are trimmed, as in validData, so a field holding only spaces fails
                // validation and is never sent.
                val lPass = password_field.text.toString().trim()
                val lEmailId = email_field.text.toString().trim()

                dbManager.clearTables("ALL")
                invalid_credentials_group.visibility = View.GONE
                val nwStatus = NetworkConnectionDetector.getConnectivityStatus(this@LoginActivity)
                if (nwStatus == NetworkConnectionDetector.TYPE_WIFI || nwStatus == NetworkConnectionDetector.TYPE_MOBILE) {
                    mLoadingDialog = LoadingDialog(this@LoginActivity, R.string.verify_credentials, false)
                    mLoadingDialog!!.show()
                    mLoadingDialog!!.setProgress(0)
                    val accType = "parent"
                    mLogin.startLoginProcess(lEmailId, lPass, accType)
                    isLogin_SignUp_Process_On = true
                } else {
                    invalid_credentials_group.visibility = View.VISIBLE
                    val errorTitle = this@LoginActivity.getString(R.string.error)
                    val errorMessage = this@LoginActivity.getString(R.string.oops_internet_connection_is_not_available)
                    AlertManager.showOkAlert(this@LoginActivity, errorTitle, errorMessage)
                }
            }
        }
    }
    // This handles OK on the migration prompt by posting "migrate" for the entered email under a
    // new "updating profile" dialog. The login_after_migration branch of onLoaderListenerCalled
    // later reuses this dialog.
    private inner class MigrationAlertConfirmListener : Function1<Dialog, Unit> {

        override fun invoke(dialog: Dialog) {
            dialog.dismiss()
            mLoadingDialog = LoadingDialog(this@LoginActivity, R.string.updating_profile, false)
            mLoadingDialog!!.show()
            mLoadingDialog!!.setProgress(0)
            mLogin.postDataMigrationJson(email_field.text.toString().trim(), "migrate")
        }
    }
    // A stateless single instance used for Cancel. It only closes the dialog and leaves the login
    // idle.
    private object DismissDialogHandler : Function1<Dialog, Unit> {

        override fun invoke(dialog: Dialog) {
            dialog.dismiss()
        }
    }
    override fun onStop() {
        super.onStop()
    }

    /**
     * Opens the home screen once the login process reports that navigation can happen.
     *
     * @param result result
     */
    override fun onLoginListenerCalled(result: String) {
        // Any result other than "NAVIGATE" is ignored, leaving the loading dialog as it is.
        if(result == "NAVIGATE"){
            mLoadingDialog?.dismiss()
            // Preferences are written while the fields still hold the credentials and after the
            // download has filled the profile table that supplies profileName.
            updateLoginPrefInfo()
            isLogin_SignUp_Process_On = false
            checkVersionInfo = true
            // This runs after checkVersionInfo is set, so the version preference is written when
            // the flag is raised.
            updateVersionInfoPref()

            val masterData = dbManager.getAllUIData()
            Log.e(
                "uiModell===",
                "in FetchUIData() roomPos = " + masterData.roomPositions + " scenePos = " + masterData.scenePositions
            )
            Log.e("uiModell===", "in FetchUIData() uiModell = $masterData")

            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            // Finishing removes the login screen from the back stack, so Back from home does not
            // return here.
            finish()
        }
    }

    override fun onLoaderListenerCalled(msgId: Int) {
        // The body is posted to the UI thread because every branch touches views or the dialog.
        runOnUiThread {
            // Download steps map to fixed progress values in steps of ten, for example
            // downloading_room_data sets 40 and downloading_linked_acc_data sets 100. Unknown ids
            // are ignored.
            when (msgId) {
                R.string.dismiss -> {
                    mLoadingDialog?.dismiss()
                }

                // This path is reached after the migration prompt. It repeats the normal login
                // checks with the current field values.
                R.string.login_after_migration -> {
                    val lPass = password_field.text.toString().trim()
                    val lEmailId = email_field.text.toString().trim()

                    dbManager.clearTables("ALL")
                    invalid_credentials_group.visibility = View.GONE
                    val nwStatus = NetworkConnectionDetector.getConnectivityStatus(this@LoginActivity)
                    if (nwStatus == NetworkConnectionDetector.TYPE_WIFI || nwStatus == NetworkConnectionDetector.TYPE_MOBILE) {
                        // The dialog opened by the migration confirm handler is kept and only its
                        // message changes, so no second dialog is created.
                        mLoadingDialog?.setMessage(R.string.verify_credentials)
                        val accType = "parent"
                        mLogin.startLoginProcess(lEmailId, lPass, accType)
                        isLogin_SignUp_Process_On = true
                    } else {
                        invalid_credentials_group.visibility = View.VISIBLE
                        val errorTitle = this.getString(R.string.error)
                        val errorMessage = this.getString(R.string.oops_internet_connection_is_not_available)
                        AlertManager.showOkAlert(this, errorTitle, errorMessage)
                    }
                }

                R.string.downloading_profile -> {
                    mLoadingDialog?.setProgress(10)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_master -> {
                    mLoadingDialog?.setProgress(20)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_module_data -> {
                    mLoadingDialog?.setProgress(30)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_room_data -> {
                    mLoadingDialog?.setProgress(40)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_scene_data -> {
                    mLoadingDialog?.setProgress(50)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_schedule_data -> {
                    mLoadingDialog?.setProgress(60)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }

                R.string.downloading_location_rule_data -> {
                    mLoadingDialog?.setProgress(70)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_guest_data -> {
                    mLoadingDialog?.setProgress(80)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_ui_data -> {
                    mLoadingDialog?.setProgress(90)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
                R.string.downloading_linked_acc_data -> {
                    mLoadingDialog?.setProgress(100)
                    mLoadingDialog?.setMessage(getString(R.string.downloading_data))
                }
            }
        }
    }

    override fun onAlertListenerCalled(show: Boolean, textId: Int) {
        runOnUiThread {
            // The in-progress flag is cleared on either kind of alert. When show is true the
            // migration prompt appears, otherwise an error alert shows textId.
            isLogin_SignUp_Process_On = false
            if(show)
                showDataMigrationAlert()
            else
                AlertManager.showOkAlert(this@LoginActivity, R.string.error, textId)
        }
    }

    /**
     * Perform all UI updates and interactions here.
     */
    private fun setUpUIInteractions() {

        sign_up_text.setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            startActivity(intent)
            // The sign-up screen slides in from the bottom while this one slides out at the top.
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
        }

        email_field.setSingleLine(true)
        // The email field gets a clear button and hides its error as soon as the user types.
        email_field.setUpWithClearField(clear_field)
        email_field.setUpClearErrorOnType(email_error)

        password_field.setSingleLine(true)
        // The password field gets the show/hide toggle and hides its error on typing.
        password_field.setUpWithShowHideText(show_hide_text)
        password_field.setUpClearErrorOnType(password_error)

    }


    /**
     * Shows the sign-in button while the keyboard is visible and the sign-in text otherwise.
     *
     * @param isVisible whether the keyboard is visible
     */
    override fun onKeyboardVisiblityChange(isVisible: Boolean) {
        // While the keyboard is up, the compact sign-in button replaces the text and the sign-up
        // prompt is hidden.
        if (isVisible) {
            sign_in_button.visibility = View.VISIBLE
            sign_in_text.visibility = View.GONE
            dont_have_an_account_group.visibility = View.GONE
            // The scroll is posted so it runs after the visibility changes are laid out and
            // login_container.bottom reflects the new layout.
            login_scrollview.post {

                login_scrollview.scrollTo(0, login_container.bottom)
            }
        } else {
            sign_in_button.visibility = View.GONE
            sign_in_text.visibility = View.VISIBLE
            dont_have_an_account_group.visibility = View.VISIBLE
        }
    }

    /**
     *  Show an alert dialog to get confirmation from users for data migration.
     */
    private fun showDataMigrationAlert() {
        BoxDialog(
            this,
            this.getString(R.string.data_migration_alert),
            this.getString(R.string.ok), MigrationAlertConfirmListener(),
            this.getString(R.string.cancel), DismissDialogHandler
        ).show()
    }

    // Writing "success" replaces any earlier login state, so onCreate will not auto-login unless
    // "autoLogin" is stored again.
    private fun updateLoginPrefInfo() {
        val sharedPrefs = applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
        val editor = sharedPrefs.edit()

        // The stored email and password are the trimmed field values, matching what was sent to
        // startLoginProcess.
        editor.putString("login", "success")
        editor.putString("email",email_field.text.toString().trim())
        editor.putString("password",password_field.text.toString().trim())

        editor.putString("accountType", "parent")
        editor.putString("profileName", dbManager.getCurrentProfileData().name)
        // If the own package is not found, the exception is only logged and the "version" key is
        // simply not written.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            editor.putString("version", version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // commit writes synchronously, so the values are on disk before HomeActivity starts.
        editor.commit()
    }

    // Stores the current app version under "VersionInfoPref" for later version checks.
    private fun updateVersionInfoPref() {
        val sharedPrefs = applicationContext.getSharedPreferences("VersionInfoPref", MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            editor.putString("version", version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // dateToDownload is set to "NA" only when absent, so an existing value is kept across
        // logins.
        if (sharedPrefs.getString("dateToDownload",null) == null){
            editor.putString("dateToDownload","NA")
        }
        editor.commit()
    }


    /**
     * checking data
     * @return status
     */
    private fun validData(): Boolean {

        // The email is checked first and only one error shows at a time. For example, with both
        // fields empty, only the email error appears. The delayed transition animates the error
        // view appearing.
        val lEmailID = email_field.text.toString().trim()

        if (lEmailID.isNotEmpty()) {
            val lPass = password_field.text.toString().trim()
            if (lPass.isNotEmpty()) {
                return true
            }
            TransitionManager.beginDelayedTransition(rootLayout)
            password_error.visibility = View.VISIBLE
            return false
        }
        TransitionManager.beginDelayedTransition(rootLayout)
        email_error.visibility = View.VISIBLE
        return false
    }

    // These flags live in the companion, so they outlive any single activity instance.
    // isLogin_SignUp_Process_On is true from the start of a request until a completion or alert
    // callback.
    companion object {
        var isLogin_SignUp_Process_On : Boolean = false
        var checkVersionInfo : Boolean = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1000 is handled. Other results leave the
        // fields untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                val email = data?.getStringExtra("email")
                val password = data?.getStringExtra("password")
                Log.d("data==","email = $email")
                email_field.setText(email)
                password_field.setText(password)
                // Scanned credentials go through the same validation, table clearing and
                // connectivity check as a manual sign-in.
                if (validData()) {


                    val lPass = password_field.text.toString().trim()
                    val lEmailId = email_field.text.toString().trim()
                    dbManager.clearTables("ALL")
                    invalid_credentials_group.visibility = View.GONE
                    val nwStatus = NetworkConnectionDetector.getConnectivityStatus(this@LoginActivity)
                    if (nwStatus == NetworkConnectionDetector.TYPE_WIFI || nwStatus == NetworkConnectionDetector.TYPE_MOBILE) {
                        mLoadingDialog = LoadingDialog(this, R.string.verify_credentials, false)
                        mLoadingDialog!!.show()
                        mLoadingDialog!!.setProgress(0)
                        val accType = "parent"
                        mLogin.startLoginProcess(lEmailId, lPass, accType)
                        isLogin_SignUp_Process_On = true
                    } else {
                        invalid_credentials_group.visibility = View.VISIBLE
                        val errorTitle = this.getString(R.string.error)
                        val errorMessage = this.getString(R.string.oops_internet_connection_is_not_available)
                        AlertManager.showOkAlert(this, errorTitle, errorMessage)

                    }
                }

            }
        }
    }
}
