/*
 * Hosts a step-by-step device configuration screen whose Next button hands control to the
 * registered NextClickListener; the step indicator advances only when that listener runs the
 * action it is given. When opened with the addNewDevice extra, it shows a loading dialog and
 * starts DataSyncingService, unless HomeActivity reports a sync already running. The sync result
 * comes back through onDataSyncServiceCompleted, via the static listener reference set in
 * onCreate. A result that arrives while the activity is stopped is parked in pendingSyncResult and
 * replayed from onResume. onResume also re-checks location services and fine-location permission,
 * and the current step survives recreation through the saved instance state.
 */
package com.syroza.internetofthings.views.configuration

import android.Manifest.permission
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.LocationSettingsUtil
import com.syroza.internetofthings.utility.PermissionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity

class ConfigurationActivity : AppCompatActivity(),
    LocationBroadcastReceiver.GpsOnOffListener,
    DataSyncServiceCompletedResultListener {
    var ssid: String = ""
    /**
     * Copied from the launching intent's addNewDevice extra in onCreate; false when the extra is
     * absent.
     */
    var addNewDevice: Boolean = false
    /**
     * True between onResume and onStop; decides whether a sync result is handled at once or
     * deferred.
     */
    private var isForeground = false
    /**
     * Set by the first back press and reset four seconds later; a second press inside that window
     * finishes the activity.
     */
    private var backPressedOnce = false
    lateinit var nextButton: ButtonView
    /**
     * The single listener for Next; a later setNextClickListener call replaces it, and while it is
     * null a click does nothing.
     */
    private var mNextClickListeners: NextClickListener? = null
    private var mDatabaseManager: DatabaseManager? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Holds a sync result received while stopped; null means nothing is waiting to be replayed.
     */
    private var pendingSyncResult: Boolean? = null

    companion object {
        /**
         * Static hook through which sync completion reaches the live instance; set in onCreate and
         * cleared in onDestroy only if it still points at that instance, so a newer instance's
         * registration is not wiped.
         */
        var mDataSyncServiceCompletedListenerConfigAct: DataSyncServiceCompletedResultListener? = null
        /**
         * A companion field, so its value is shared by all instances and outlives any one
         * activity; it starts as "NA".
         */
        var selectedPowerModuleType: String = "NA"

        private const val CURRENT_PROGRESS = "current_progress"
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            finish()
        } else {
            backPressedOnce = true
            Toast.makeText(this, "One more back press will take you to Home Screen.", Toast.LENGTH_SHORT).show()
            // Example: presses at 0 s and 3 s finish the activity, while presses at 0 s and 5 s
            // each only show the toast, because the reset ran at 4 s.
            Handler().postDelayed({ backPressedOnce = false }, 4000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        setContentView(R.layout.activity_configuration)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbar))
        mDatabaseManager = DatabaseManager(this)
        addNewDevice = intent.getBooleanExtra("addNewDevice", false)
        nextButton = findViewById(R.id.next_button)
        // Registered before the service may be started below, so the completion callback has a
        // target.
        mDataSyncServiceCompletedListenerConfigAct = this
        if (intent?.getBooleanExtra("addNewDevice", false)!!) {

            // If a sync is already running, only the dialog is shown, and its dismissal relies on
            // that run's completion reaching this listener; otherwise the service is started here.
            if (HomeActivity.isDataSyncingInProgress) {
                mLoadingDialog= LoadingDialog(this, R.string.updating_account_info)
                mLoadingDialog?.show()
            } else {
                mLoadingDialog= LoadingDialog(this, R.string.updating_account_info)
                mLoadingDialog?.show()
                Log.d("SERVICE==", "service started from ConfigurationActivity")
                startService(Intent(this, DataSyncingService::class.java))
            }
        }

        // The indicator moves only if the current step's listener invokes the supplied lambda, so
        // a step can hold back or delay the advance.
        findViewById<ButtonView>(R.id.next_button)
            .setOnClickListener {
                mNextClickListeners?.onNextClicked {
                    findViewById<StepIndicatorView>(R.id.progress_indicator).next()
                }
            }

        // Restores the step after recreation; onSaveInstanceState writes the same key.
        if (savedInstanceState != null) {
            findViewById<StepIndicatorView>(R.id.progress_indicator)
                .currentStep = savedInstanceState.getInt(CURRENT_PROGRESS)
        }

    }

    override fun onDataSyncServiceCompleted(success: Boolean) {
        // Results that arrive while stopped are kept and handled in onResume.
        if (isForeground) {
            // The UI work is posted to the main thread because the callback is not guaranteed to
            // arrive on it.
            runOnUiThread {
                mLoadingDialog?.dismiss()

                if (success) {
                    // The password held in the local database, compared below with the one in the
                    // login preferences.
                    val databasePassword = mDatabaseManager?.password
                    val sharedPreferences =
                        applicationContext.getSharedPreferences(
                            "LoginPref",
                            Context.MODE_PRIVATE
                        )
                    val savedPassword = sharedPreferences.getString("password", null)
                    // With no stored login password nothing further happens: the dialog is already
                    // gone and no logout is forced.
                    if (savedPassword == null || savedPassword.isEmpty())
                        return@runOnUiThread
                    // A stored login leads to cleared local data and a forced new login
                    val prefsPassword = sharedPreferences.getString("password", null)
                    // If the passwords match, the preferences are kept and only the local tables
                    // are wiped. If they differ, every LoginPref entry is also cleared with a
                    // synchronous commit before the wipe. Both paths end in the forced-logout
                    // dialog.
                    if (prefsPassword == databasePassword) {
                        mDatabaseManager?.clearTables("ALL")
                    } else {
                        val editor: SharedPreferences.Editor = sharedPreferences.edit()
                        editor.clear()
                        editor.commit()
                        mDatabaseManager?.clearTables("ALL")

                    }
                    showAlertToForceLogout(R.string.force_logout_msg)

                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.account_info_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            pendingSyncResult = success
        }
    }


    /**
     * The reported state is ignored; every change re-shows the location settings request.
     */
    override fun onGpsStateChange(inEnabled: Boolean) {

        LocationSettingsUtil.displayLocationSettingsRequest(this)
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        // Cleared before the replay so the handler, now seeing isForeground true, runs the result
        // once instead of storing it again.
        pendingSyncResult?.let { pendingSyncResult = null; onDataSyncServiceCompleted(it) }
        // Stays true while this screen is visible and is reset in onStop.
        LoginActivity.isLogin_SignUp_Process_On = true

        // The location receiver and services check run on API 26 and above; the permission check
        // runs on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocationSettingsUtil.setUpBroadcastReceiverForLocation(this, this)
            if (!LocationBroadcastReceiver.isLocationServicesAvailable(this)) {
                LocationSettingsUtil.displayLocationSettingsRequest(this)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Every outcome except granted shows the same dialog, which leads either to the app's
            // settings page or to closing the activity.
            PermissionUtil.checkPermission(
                this,
                permission.ACCESS_FINE_LOCATION,
                object : PermissionUtil.PermissionAskListener {
                    override fun onNeedPermission() {
                        showAlertForLocationPermission()
                    }

                    override fun onPermissionPreviouslyDenied() {
                        showAlertForLocationPermission()
                    }

                    override fun onPermissionDisabled() {
                        showAlertForLocationPermission()
                    }

                    override fun onPermissionGranted() {
                    }
                })

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(
            CURRENT_PROGRESS,
            findViewById<StepIndicatorView>(R.id.progress_indicator).currentStep
        )
    }

    override fun onStop() {
        super.onStop()

        isForeground = false
        LoginActivity.isLogin_SignUp_Process_On = false
    }

    override fun onDestroy() {
        if (mDataSyncServiceCompletedListenerConfigAct === this) {
            mDataSyncServiceCompletedListenerConfigAct = null
        }
        super.onDestroy()
    }

    fun setNextButtonText(text: String) {
        findViewById<ButtonView>(R.id.next_button).setText(text)
    }

    fun setNextClickListener(listener: NextClickListener) {
        mNextClickListeners = listener
    }

    fun showAlertForLocationPermission() {
        AlertManager.showAlert(this,
            R.string.error,
            R.string.please_grant_location_permission,
            R.string.ok,
            { dialogInterface, _ ->
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
                dialogInterface.dismiss()
            },
            R.string.cancel,
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Declining finishes the activity, so configuration does not go on without the
                // location permission.
                finish()
            })
    }

    private fun showAlertToForceLogout(message: Int) {

        val builder =
            AlertDialog.Builder(this, ThemeUtils.getResourceId(R.attr.alertDialogStyle, this))
        builder.setMessage(getString(message))
        builder.setTitle(R.string.error)
        builder.setPositiveButton(
            R.string.ok
        ) { dialog: DialogInterface, id: Int ->

            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK starts login as the only activity in a fresh task, removing
            // this screen and everything beneath it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        // Not cancelable, so the only way out is OK and the redirect to login.
        builder.setCancelable(false)
        builder.create()
        builder.show()
    }

    /**
     * Implemented by each configuration step; calling action advances the step indicator, and not
     * calling it leaves the step unchanged.
     */
    interface NextClickListener {
        fun onNextClicked(action: () -> Unit)
    }
}
