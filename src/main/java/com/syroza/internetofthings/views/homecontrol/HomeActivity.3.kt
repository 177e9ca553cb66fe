package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.lock.LockHomeFragment
import com.syroza.internetofthings.views.login.LoginActivity
import com.syroza.internetofthings.widget.SceneWidgetProvider

class HomeActivity : AppCompatActivity(), CallbackForUI,LocationBroadcastReceiver.GpsOnOffListener,
    SceneResultListener, Login.SetLoginListener, Login.SetLoaderListener,Login.SetAlertListener,
    DataSyncServiceCompletedResultListener {
    /**
     * Read before assignment, this lateinit throws UninitializedPropertyAccessException. Every
     * switch-account path here reads it.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var mHomeAcivityContext: Context
    }

    private lateinit var databaseManager: DatabaseManager
    private var checkAppVersionInfo: Boolean = false
    private var timerToCancelSceneDialog:CountDownTimer?=null

    private var lockPopup: PopupWindow? = null


    private var linkedAccountBubble: View? = null
    private var lockBubble: View? = null
    private var linkedAccountPopup: PopupWindow? = null
    private var currentFragment = R.id.id_bottom_home
    private var switchTabListener : (()-> Boolean)? = null
    private var switchTab = false

    private var loggingInEmail: String? = null
    private var mLoginLoadingDialog: LoadingDialog? = null
    private lateinit var mLogin: Login
    private var needToForceLogout = false

    
    private fun onManageLinkedAccountsClicked(
        goToManageLinkedAccounts: (String) -> Unit,
        view: View
    ) {
        linkedAccountPopup?.dismiss()
        goToManageLinkedAccounts("com.syroza.internetofthings.MANAGE_LINKED_ACCOUNT")
    }

    private fun onParentAccountClicked(email: String, password: String, view: View) {
        // Same email with a different password logs in again. The same email and password only
        // shows a toast. Any other email switches to that account.
        if (email == databaseManager.email && password != databaseManager.password) {
            loginToParentAccount(email, password)

        } else if (email == databaseManager.email) {
            Toast.makeText(
                mHomeAcivityContext,
                "You are already logged into $email",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            loginToParentAccount(email, password)
        }
    }


    
    private fun initializeLockPopup(): View? {
        return lockBubble?.let { bubble ->
            val locks = databaseManager.lockList
            bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow_selected)
            bubble.findViewById<RecyclerView>(R.id.lock_list).adapter = LockListAdapter(locks) { position, serial ->
                lockPopup?.dismiss()
                val bubbleContext = bubble.context
                val awsSubscriptionAndFeedback = AWSSubscriptionAndFeedback(bubbleContext)
                awsSubscriptionAndFeedback.getShadow(serial)
                val lockHomeFragment = LockHomeFragment()
                lockHomeFragment.arguments = bundleOf(Pair("serialNumber", serial), Pair("callFrom", "HomeActivity"))
                supportFragmentManager.beginTransaction().replace(R.id.frame_layout_main, lockHomeFragment).commit()

                // The first lock in the list keeps the highlighted arrow
                if (position == 0) {
                    bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow_selected)
                } else {
                    bubble.findViewById<ImageView>(R.id.bubble_arrow).setImageResource(R.drawable.lock_bubble_arrow)
                }
            }
            bubble.findViewById<RecyclerView>(R.id.lock_list).layoutManager = LinearLayoutManager(bubble.context)
            bubble
        }
    }
    

    /*
    goes to login and clear prefrence and changes the type of account
     */
    @SuppressLint("CheckResult")
    private fun loginToChildAccount(linkedEmailId: String, linkedPassword: String) {

        ma.c_2.l {
            LinkAccountOperation(mHomeAcivityContext).fetchVerificationToSwitchAccount(linkedEmailId, linkedPassword)
        }.y(bb.a_2.a()).p(oa.a_2.b()).v({ result ->
            result?.let {
                when (it) {
                    "success" -> {
                        loggingInEmail = linkedEmailId
                        val msg = getString(R.string.switching_account_to, loggingInEmail)
                        mLoginLoadingDialog = LoadingDialog(mHomeAcivityContext, message = msg)
                        mLoginLoadingDialog?.show()
                        // The child switch clears with "NOT_ALL", while the parent switch clears
                        // with "ALL".
                        databaseManager.clearTables("NOT_ALL")
                        mLogin.startLoginProcess(linkedEmailId, linkedPassword, "child")
                        Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")

                        // These placeholder values stay until navigateAfterLogin writes "success"
                        // and the real accountType.
                        val sharedpref = mHomeAcivityContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
                        val editor = sharedpref.edit()
                        editor.putString("login", "notLoggedIn")
                        editor.putString("accountType", "noAccount")
                        editor.apply()

                        // Set back to false by showLoginAlertAndReturn and navigateAfterLogin.
                        LoginActivity.setLogin_SignUp_Process_On(true)

                        linkedAccountPopup?.dismiss()
                    }
                    "passwordNotMatched" -> {
                        Log.d("SWITCH_ACCOUNT==", "password not matched")
                        // A wrong password and an unknown account both fall back to the guest
                        // table. A null result or any other string does nothing.
                        checkInGuestTable(linkedEmailId, linkedPassword)
                    }
                    "notfound" -> {
                        checkInGuestTable(linkedEmailId, linkedPassword)
                    }
                    "exception" -> {
                        Log.d("SWITCH_ACCOUNT==", "exception occured")
                        // The alert is posted to the UI thread.
                        runOnUiThread { AlertManager.showOkAlert(this, R.string.error, R.string.smthing_went_wrong) }
                    }
                }
            }
        }, { error ->
            error.printStackTrace()
        })
    }


    
    private fun loginToParentAccount(loggingInEmail: String, password: String) {

        // The parameter shadows this field, so the message below reads it through
        // this@HomeActivity.
        this.loggingInEmail = loggingInEmail

        Toast.makeText(mHomeAcivityContext, "Logging into $loggingInEmail", Toast.LENGTH_SHORT).show()
        val msg = getString(R.string.switching_account_to, this@HomeActivity.loggingInEmail)
        mLoginLoadingDialog = LoadingDialog(mHomeAcivityContext, message = msg)
        mLoginLoadingDialog?.show()
        Log.d("SWITCH_ACCOUNT==", "verfication fetched sucessfully")

        databaseManager.clearTables("ALL")

        mLogin.startLoginProcess(loggingInEmail, password, "parent")

        val sharedpref = mHomeAcivityContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
        val editor = sharedpref.edit()
        editor.putString("login", "notLoggedIn")
        editor.putString("accountType", "noAccount")
        editor.apply()

        LoginActivity.setLogin_SignUp_Process_On(true)

        linkedAccountPopup?.dismiss()
    }


    
    private fun onBottomNavigationItemSelected(item: MenuItem): Boolean {

        // When the listener returns false, the first press starts a 4000 ms window, shows a hint
        // and keeps the current tab. A second press inside that window falls through and switches.
        // With no listener, invoke gives null, which is not false, so the tab switches at once.
        if(switchTabListener?.invoke() == false) {
            if(!switchTab)  {
                switchTab = true
                Handler().postDelayed({
                    switchTab = false
                }, 4000)
                showToast("Press again to switch tab")
                return false
            }
        }
        currentFragment = item.itemId
        selectFragment(item.itemId)
        return true
    }


   
     private fun showLoginAlertAndReturn(@StringRes msg: Int) {
        // Clears the flag that the switch-account flows set to true.
        LoginActivity.setLogin_SignUp_Process_On(false)
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        showUnableToSwitchAccountDialog()
    }


    
    private fun onSceneWarningClicked(view: View) {
        // Null-safe when no countdown was started.
        timerToCancelSceneDialog?.cancel()
        showSceneWarnningsDialog()
    }

    
    /**
     * Only the finish matters: it clears isTimerRunning. Ticks are ignored.
     */
    inner class ConnectionTimer(totalTime: Long, interval: Long) : CountDownTimer(totalTime, interval) {
        override fun onFinish() {
            Log.e("conn==", "ConnectionTimer onFinish()")
            isTimerRunning = false
        }

        override fun onTick(leftTime: Long) {
        }
    }


    
    private fun handleDataSyncCompleted(errorOnLogin: Boolean) {
        if (errorOnLogin) {
            // If no password is stored, only this flag changes. No alert is shown and no data is
            // cleared.
            needToForceLogout = true
            val password = databaseManager.password
            val sharedPreferences = applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val storedPassword = sharedPreferences.getString("password", null)
            if (!storedPassword.isNullOrEmpty()) {
                val savedPassword = sharedPreferences.getString("password", null)
                // A stored password that differs from the database one wipes every preference.
                // commit writes it synchronously. A matching one keeps the credentials and marks
                // the account for auto login. Both paths clear all tables.
                if (savedPassword != password) {
                    val editor = sharedPreferences.edit()
                    editor.clear()
                    editor.commit()
                    databaseManager.clearTables("ALL")
                } else {
                    databaseManager.clearTables("ALL")
                    val editor = sharedPreferences.edit()
                    editor.putString("login", "autoLogin")
                    editor.putString("accountType", "noAccount")
                    editor.apply()
                }
                SceneWidgetProvider.sendRefreshBroadcast(this)
                showAlertToForceLogout(R.string.force_logout_msg)
            }
        } else {
            // One-shot flag: the update check runs on the first successful sync only. Later syncs
            // go to the nickname check.
            if (checkAppVersionInfo) {
                checkAppVersionInfo = false
                checkZemoteAppUpdates()
            } else {
                runOnUiThread {
                    // The nickname check runs only while HomeFragment is in the foreground.
                    if (HomeFragment.isHomeFragmentForeground()) {
                        AddDeviceName(this).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
        }
    }


    /**
     * Dismisses the login loading dialog when the dismiss message arrives.
     */
    private fun dismissLoaderIfDone(msg: Int) {
        // Any other message id leaves the dialog open.
        if (msg == R.string.dismiss) {
            mLoginLoadingDialog?.dismiss()
        }
    }

    private fun navigateAfterLogin(result: String) {
        // Any result other than "NAVIGATE" is ignored.
        if (result == "NAVIGATE") {
            mLoginLoadingDialog?.dismiss()
            linkedAccountBubble?.apply {
                // accountType here holds the stored "email" preference, not an account type.
                val accountType = this@HomeActivity.applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE).getString("email", null)
                this.findViewById<TextView>(R.id.parent_account_name).text = "NA"
                this.findViewById<TextView>(R.id.parent_account_email).text = accountType
                // The tick shows only when the stored email is the database account's email.
                if (accountType == databaseManager.email) {
                    this.findViewById<ImageView>(R.id.parent_tick).visibility = View.VISIBLE
                } else {
                    this.findViewById<ImageView>(R.id.parent_tick).visibility = View.INVISIBLE
                }
            }
            val sharedPreferences = applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val guestEmail=sharedPreferences.getString("email",null)
            // Example: if the stored email equals databaseManager.email, the type is "parent"; any
            // other email gives "child".
            editor.putString("accountType", if(guestEmail==databaseManager.email)"parent" else "child")
            editor.putString("login", "success")
            editor.apply()

            LoginActivity.setLogin_SignUp_Process_On(false)
            LoginActivity.checkVersionInfo = true
            // A fresh HomeActivity starts and this one finishes, so the screen reloads for the new
            // account.
            startActivity(Intent(this@HomeActivity, HomeActivity::class.java))
            finish()
        }
    }
}
