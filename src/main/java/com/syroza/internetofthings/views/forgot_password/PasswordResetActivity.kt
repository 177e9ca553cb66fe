/*
 * Lets a signed-in user change their password. The toolbar's done item runs save(), which checks
 * the three fields and compares the current one with the locally stored password. It then shows a
 * loading dialog and starts a 10 second watchdog timer. The update runs as two background calls,
 * fetchVerification and then updateVerificationTable, with updateFlagForAllDeviceIds building the
 * device list in between. All of them share the dialog, the timer and the CompositeDisposable, and
 * only a "done" result writes the new password locally and sets passwordUpdated, which keeps the
 * timer's alert from showing.
 */
package com.syroza.internetofthings.views.forgot_password

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchVerificationTable
import com.syroza.internetofthings.dynamoDbOperations.UpdateVerificationForPasswordChange
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PasswordResetActivity : AppCompatActivity() {

    /**
     * Database Manager.
     */
    private lateinit var dbManager: DatabaseManager

    /**
     * Created anew on each save() attempt after any previous one is dismissed, and dismissed on
     * every server outcome and in onDestroy.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Timer for UI update.
     */
    private var timer: CountDownTimer? = null

    /**
     * Flag to check whether password updated on server or not.
     */
    private var passwordUpdated = false

    /**
     * Subscriptions for the server operations.
     */
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(ThemeUtils.getThemeRes(this))

        /**
         * Disable orientation change for this view.
         */
        setOrientationLock()

        setContentView(R.layout.activity_password_reset)


        //Setting the toolbar.
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.password_reset_toolbar))


        //Show Hide functionality.
        findViewById<TextInputEditText>(R.id.new_password_field).setUpWithShowHideText(
            findViewById(R.id.show_hide_new), findViewById(R.id.confirm_password_field)
        )

        findViewById<TextInputEditText>(R.id.current_password_field).setUpWithShowHideText(
            findViewById(R.id.show_hide_current)
        )


        //On typing text error message dismiss.
        findViewById<TextInputEditText>(R.id.current_password_field).setUpClearErrorOnType(findViewById(R.id.current_password_error))
        findViewById<TextInputEditText>(R.id.new_password_field).setUpClearErrorOnType(findViewById(R.id.new_password_error))
        findViewById<TextInputEditText>(R.id.confirm_password_field).setUpClearErrorOnType(findViewById(R.id.confirm_password_error))

        // save() reads the stored password and email through this manager, and save() can only run
        // from the menu after onCreate has finished.
        dbManager = DatabaseManager(this)
    }

    override fun onDestroy() {
        // Cancelling the timer stops onFinish from showing an alert on a destroyed activity.
        // Clearing the disposables drops pending server callbacks that would otherwise touch the
        // dialog and views.
        timer?.cancel()
        disposables.clear()
        mLoadingDialog?.dismiss()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item, such as the toolbar's home button, is passed to the default handling.
        if (item.itemId == R.id.done_menu_item) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Validates the password fields and starts the password update.
     */
    private fun save() {

        //Trimming the whitespaces from the String TextFields.
        val currentPassword = findViewById<TextInputEditText>(
            R.id.current_password_field
        ).text.toString().trim()

        val newPassword = findViewById<TextInputEditText>(
            R.id.new_password_field
        ).text.toString().trim()

        val confirmPassword = findViewById<TextInputEditText>(
            R.id.confirm_password_field
        ).text.toString().trim()

        // Each failing branch below assigns both variables. The success branch returns early, so
        // the write at the end only runs when validation fails.
        var errorText: TextView
        var errorMessage: String

        // Checks run in a fixed order and only the first failure is shown: current empty, new
        // empty or rejected by ValidationUtil, confirm empty, current not equal to the stored
        // password, and new not equal to confirm. For example, a correct current password with new
        // "Abc12345" and confirm "Abc1234" reaches the last check and sets the mismatch message on
        // the confirm error view.
        val savedPassword = dbManager.password

        /**
         * The password fields must be non-empty and the new password valid.
         */
        if (currentPassword.isEmpty()) {

            //Showing the error message.
            findViewById<TextView>(
                R.id.current_password_error
            ).visibility = View.VISIBLE

            // The same error view is reused when the current password does not match the stored
            // one, but with a different message.
            errorText = findViewById(R.id.current_password_error)

            errorMessage = getString(R.string.enter_valid_password)

        } else if (newPassword.isEmpty() || !ValidationUtil.validatePassword(newPassword)) {

            //Showing the error message.
            findViewById<TextView>(
                R.id.new_password_error
            ).visibility = View.VISIBLE

            errorText = findViewById(R.id.new_password_error)

            errorMessage = getString(R.string.enter_valid_password)

        } else if (confirmPassword.isEmpty()) {

            //Showing the error message.
            findViewById<TextView>(
                R.id.confirm_password_error
            ).visibility = View.VISIBLE

            errorText = findViewById(R.id.confirm_password_error)

            errorMessage = getString(R.string.enter_valid_password)

        } else if (currentPassword != savedPassword) {

            //Showing the error message.
            findViewById<TextView>(
                R.id.current_password_error
            ).visibility = View.VISIBLE

            errorText = findViewById(R.id.current_password_error)

            errorMessage = getString(R.string.enter_current_password)

        } else if (newPassword != confirmPassword) {

            //Showing the error message.
            findViewById<TextView>(
                R.id.confirm_password_error
            ).visibility = View.VISIBLE

            errorText = findViewById(R.id.confirm_password_error)

            errorMessage = getString(R.string.password_do_not_match)

        } else {

            // First update on server.
            passwordUpdated = false
            // State from an earlier attempt is reset so that a stale timer or subscription cannot
            // report on this one.
            timer?.cancel()
            disposables.clear()
            mLoadingDialog?.dismiss()
            mLoadingDialog = LoadingDialog(this, R.string.updating_password)
            mLoadingDialog?.show()
            // The fetch is asynchronous, so the timer starts right after it while the request is
            // still running.
            fetchVerification(newPassword)
            // With the interval equal to the total, only onFinish matters, and it fires 10000 ms
            // later unless one of the server callbacks cancels the timer first.
            timer = Timer(10000, 10000)
            timer?.start()

            return
        }
        // Only the branch's message is set here. Each branch already made its error view visible,
        // and the clear-on-type listeners from onCreate dismiss it again.
        errorText.text = errorMessage


    }

    /**
     * A watchdog whose only job is the timeout alert. onTick does nothing.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * The alert is suppressed when passwordUpdated was set by a successful update before the
         * timeout.
         */
        override fun onFinish() {

            runOnUiThread {
                /**
                 * If data is not updated within 10 sec on server.
                 */
                if (!passwordUpdated) {
                    AlertManager.showOkAlert(
                        this@PasswordResetActivity,
                        R.string.error,
                        R.string.something_went_wrong
                    )
                }
            }
        }
    }


    //method is used to fetch the latest verification table from the dynamo DB

    private fun fetchVerification(newPassword: String) {
        val newPasswordString = newPassword
        // FetchVerificationTable runs on the io scheduler for the stored email, and its string
        // result is delivered on the main thread.
        disposables.add(Observable.fromCallable({
            val dbOperation = FetchVerificationTable(this@PasswordResetActivity)
            dbOperation.fetchVerificationTable(dbManager.email)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the exact string "success" moves on to the update step. Any other result
                // ends the flow with the dialog dismissed and the timer cancelled.
                if (it == "success") {
                    updateFlagForAllDeviceIds(newPasswordString)
                } else {
                    runOnUiThread {
                        mLoadingDialog?.dismiss()
                        timer?.cancel()
                        AlertManager.showOkAlert(
                            this@PasswordResetActivity,
                            R.string.error,
                            R.string.unable_to_accessdb
                        )
                    }
                }
            }, {
                // Thrown errors end the flow in the same way as a non-success result.
                Log.e("verifyTab==", "FETCH FAILED")
                runOnUiThread {
                    mLoadingDialog?.dismiss()
                    timer?.cancel()
                    AlertManager.showOkAlert(
                        this@PasswordResetActivity,
                        R.string.error,
                        R.string.unable_to_accessdb
                    )
                }
                it.printStackTrace()
            }));
    }

    /**
     * Method is used to update the flag for all the deviceId present in the DB.
     */
    private fun updateFlagForAllDeviceIds(newPassword: String) {
        //Logic to update the flag for all deviceId in DB if password is updated
        val listRecordStored = dbManager.deviceIdStatusData

        // The device's ANDROID_ID identifies which stored record belongs to this phone.
        val currentDeviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val deviceIdListToUpdate: ArrayList<DeviceIdSatus> = arrayListOf()

        // A null or empty stored list leaves deviceIdListToUpdate empty, but the update is still
        // sent.
        if (listRecordStored != null && listRecordStored.isNotEmpty() && listRecordStored.size > 0) {
            for (item in listRecordStored) {
                val deviceStatus = DeviceIdSatus()
                // The comparison is case-sensitive. Only the matching record keeps its stored
                // flagStatus.
                if (item.deviceId.equals(currentDeviceId, ignoreCase = false)) {
                    deviceStatus.deviceId = item.deviceId
                    deviceStatus.deviceType = "ANDROID"
                    deviceStatus.token = item.token
                    deviceStatus.flagStatus = item.flagStatus
                } else {
                    deviceStatus.deviceId = item.deviceId
                    deviceStatus.deviceType = "ANDROID"
                    deviceStatus.token = item.token
                    // Every record other than this device gets the same fixed flag string in place
                    // of its stored one. For example, stored records A (this device) and B produce
                    // A with its own flag and B with this constant. Every record is tagged
                    // "ANDROID" regardless of its stored type.
                    deviceStatus.flagStatus = "44444444444"
                }
                deviceStatus.deviceNickName = item.deviceNickName
                deviceIdListToUpdate.add(deviceStatus)
            }
        }

        // The new password travels along with the list so that both go to the server in one call.
        updateVerificationTable(newPassword, deviceIdListToUpdate)


    }

    /**
     * Method is used to update the verification table present in the dynamo DB, after updating the password
     */
    fun updateVerificationTable(
        password: String,
        deviceIdListToUpdate: ArrayList<DeviceIdSatus>
    ) {
        //Update the flag in dynamo DB
        val updateVerificationForPasswordChange = UpdateVerificationForPasswordChange(this@PasswordResetActivity)
        // The server call takes the new password, the rebuilt device list and the stored email,
        // and its string result decides the outcome.
        disposables.add(updateVerificationForPasswordChange.updateVerificationtableForPasswordChange(
            password,
            deviceIdListToUpdate,
            dbManager.email
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The dialog and timer are cleared whatever the result, so later alerts are not
                // covered and onFinish cannot fire.
                runOnUiThread {
                    mLoadingDialog?.dismiss()
                    timer?.cancel()
                }
                // Local state changes only after the server reports "done", which keeps the stored
                // password in step with the server.
                if (it == "done") {
                    dbManager.updatePassword(password)
                    val idSettings =
                        applicationContext.getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
                    val edit = idSettings.edit()

                    edit.putString("password", password)
                    // commit writes synchronously, so the saved login password is updated before
                    // the activity finishes.
                    edit.commit()

                    // Each rebuilt device status is upserted locally so that the local table
                    // matches what was sent.
                    if (deviceIdListToUpdate.isNotEmpty() && deviceIdListToUpdate.size > 0) {
                        for (deviceStatus in deviceIdListToUpdate) {
                            dbManager.upsertDeviceIdStatus(deviceStatus)
                        }
                    }

                    // This is set after the timer was already cancelled above, so it only guards a
                    // timer that is still running.
                    passwordUpdated = true
                    runOnUiThread {
                        // The success alert shows for 500 ms, and the activity closes 1000 ms
                        // after it is posted.
                        AlertManager.showSelfDismissAlertFor(
                            this@PasswordResetActivity,
                            R.string.success,
                            R.string.password_updated_successfully,
                            500
                        )
                        Handler().postDelayed({
                            finish()
                        }, 1000)
                    }

                } else {
                    // Any result other than "done" leaves the local password unchanged and shows
                    // the database-access error.
                    runOnUiThread {
                        AlertManager.showOkAlert(
                            this@PasswordResetActivity,
                            R.string.error,
                            R.string.unable_to_accessdb
                        )
                    }
                }
            }, {
                // A thrown error also leaves local state unchanged and clears the dialog and timer
                // itself, because the success callback did not run.
                it.printStackTrace()
                runOnUiThread {
                    mLoadingDialog?.dismiss()
                    timer?.cancel()
                    AlertManager.showOkAlert(
                        this@PasswordResetActivity,
                        R.string.error,
                        R.string.unable_to_accessdb
                    )
                }
                Log.e("verifyTab==", "UPDATE FAILED")
            }))
    }

}
