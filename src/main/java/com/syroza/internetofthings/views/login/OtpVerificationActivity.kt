/*
 * Verifies a signing-up user's mobile number with a four-digit one-time code before passing the
 * Profile on to Bluetooth configuration. onCreate reads the Profile from the intent, registers an
 * SMS receiver, sends a first code by SMS and email, and starts a 60-second countdown that unlocks
 * skipping. Each code sent is appended to otpList, and the OtpView done listener accepts any entry
 * in that list. Changing the number runs a DynamoDB lookup on an io thread through RxJava, and the
 * returned status string decides whether to warn, ask for confirmation, or reset the counters and
 * send a fresh code. onDestroy cancels the timer, disposes the lookup and unregisters the
 * receiver.
 */
package com.syroza.internetofthings.views.login

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList
import com.syroza.internetofthings.R
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.MessageSender2
import com.syroza.internetofthings.utility.RandomUtil
import com.syroza.internetofthings.utility.SMSBroadcastReceiver
import com.syroza.internetofthings.utility.SendEmailTask
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.Timer
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartOne
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.OtpView
import java.net.URLEncoder
import com.google.android.gms.auth.api.phone.SmsRetriever
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements SMSBroadcastReceiver.OTPReceiveListener so the receiver registered in onCreate can
 * hand a retrieved code to onOTPReceived, or report a timeout through onOTPTimeOut.
 */
class OtpVerificationActivity : AppCompatActivity(), SMSBroadcastReceiver.OTPReceiveListener {

    private lateinit var smsBroadcastReceiver: SMSBroadcastReceiver
    /**
     * Holds every code sent since the last clear, so an earlier code still matches after a resend;
     * only a confirmed number change empties it.
     */
    private var otpList: ArrayList<Int> = ArrayList()
    /**
     * Starts at -1 so the first send in onCreate raises it to 0. sendOtp refuses once it exceeds
     * 3: from -1 that allows sends at -1, 0, 1, 2 and 3, five in all, and after a reset to 0 four
     * in all.
     */
    private var resendCount = -1
    /**
     * Set only by the timer's onFinish; until then the skip label ignores clicks.
     */
    private var isFinished = false
    private var otpTimer: CountDownTimer? = null
    /**
     * Replaced in onCreate by the Profile from the intent, and its mobileNumber is overwritten
     * when the lookup returns "notfound".
     */
    private var profile = Profile()
    /**
     * Kept so onDestroy can dispose a lookup that is still running.
     */
    private var mobileCheckDisposable: Disposable? = null

    // Returns "mobileEmailFound", "onlyMobileFound", "notfound", "exception", or "" when no credentials are available
    private fun checkInProfileTable(email: String, mobileNumber: String): String {
        // Stays empty when getCredentials returns null, and the caller treats an empty result like
        // "exception".
        var status = ""
        var profileMapper = ProfileMapper()

        try {
            val dynamoDBManager = Manager.objectCreationMethod()
            val credentialsProvider = dynamoDBManager.getCredentials(this)
            if (credentialsProvider != null) {
                val mapper = dynamoDBManager.initDynamoClient(credentialsProvider as CognitoCachingCredentialsProvider)
                profileMapper.mobileNumber = mobileNumber
                // The mobile number is the hash key, so the query returns every profile stored
                // under that number, whatever its email.
                val queryExpression = DynamoDBQueryExpression<ProfileMapper>().withHashKeyValues(profileMapper)
                val mobileLinkedToOtherEmails: PaginatedList<ProfileMapper> = mapper.query(ProfileMapper::class.java, queryExpression)
                if (mobileLinkedToOtherEmails != null && mobileLinkedToOtherEmails.size > 0) {
                    // Returns at the first row whose email matches ignoring case; if no row
                    // matches, the loop ends with "onlyMobileFound".
                    for (item in mobileLinkedToOtherEmails) {
                        if (item.email.equals(email, true) && item.mobileNumber.equals(mobileNumber)) {
                            status = "mobileEmailFound"
                            return status
                        } else {
                            status = "onlyMobileFound"
                        }
                    }
                } else {
                    status = "notfound"
                }
            }
        } catch (e: DynamoDBMappingException) {
            return "exception"
        } catch (e: Exception) {
            e.printStackTrace()
            return "exception"
        }
        return status
    }

    /**
     * Passes the Profile on under the sign_up key with addNewDevice false, then finish removes
     * this screen from the back stack.
     */
    private fun goToBluetoothConfiguration() {
        val intent = Intent(this, BluetoothConfigurationActivityPartOne::class.java)
        intent.putExtra(getString(R.string.sign_up), profile)
        intent.putExtra("addNewDevice", false)
        startActivity(intent)
        finish()
    }

    private fun sendOtp() {
        // Checked before sending, so the refusal also disables the resend label until a number
        // change re-enables it.
        if (resendCount > 3) {
            showToast(getString(R.string.resend_limit_reached))
            findViewById<TextView>(R.id.resend_textview).isEnabled = false
            return
        }
        // An invalid number sends nothing and leaves resendCount unchanged.
        if(ValidationUtil.verifyPhone(findViewById<EditText>(R.id.phone_field).text.toString())) {
            val randomNo = RandomUtil.getRandomNumber(4).toInt()
            otpList.add(randomNo)
            val message = "<#> " + resources.getString(R.string.otpTxt) + " " + randomNo +" \nspab49oT1Qm"
            // The message text is URL-encoded because it goes into the msg query parameter.
            val encodedMessage = URLEncoder.encode(message, "UTF-8")
            // SMS user and password come from HostSettings, with the second argument as the value
            // used when no setting is found.
            val url = "http://mgage.solutions/SendSMS/sendmsg.php?uname=${HostSettings.get("sms.user", "YOUR_SMS_USERNAME")}&pass=${HostSettings.get("sms.password", "YOUR_SMS_PASSWORD")}&send=NIMBUS&dest="+
                    findViewById<EditText>(R.id.phone_field).text + "&msg=" + encodedMessage;
            // Logs only the part before '?', so the query parameters, including the password and
            // the code, stay out of the log.
            Log.d(TAG," url == "+url.substringBefore("?"))
            MessageSender2(this).execute(url)
            // Starts the SMS Retriever after the send so the incoming message can reach
            // smsBroadcastReceiver.
            startSmsListener()
            // The same code goes to profile.email, so either channel can be used to complete
            // verification.
            sendRandomNumberToEmail(randomNo.toString())
            resendCount++
        }
    }

    /**
     * Builds an HTML email body embedding the code and hands it, with the subject, to
     * SendEmailTask for profile.email.
     */
    private fun sendRandomNumberToEmail(randomNumber: String) {
        val message = "Hello,<br/><br/>The One Time Password (OTP) to verify registration details for your Nimbus account is " +
                "$randomNumber. Please do not share this One Time Password with anyone.\"<br/>" +
                "<br/>For any assistance in configuring your Nimbus modules with your Nimbus Account please have a look at our <a href='https://www.nimbus.example/download.html'>products installation manual</a>.<br/>" +
                "<br/>Please visit our <a href='https://www.nimbus.example/products.html'>website</a> to check out our product range.<br/>" +
                "<br/>For any queries please refer to <a href='https://www.nimbus.example/faqs.html'>FAQs</a> or call us at 1800 000 0000." +
                "<br/><br/>Regards,<br/>Nimbus – <i> Pure ghar ka Remote</i><br/><br/><br/>"

        SendEmailTask(profile.email, "One Time Password (OTP) for Nimbus Account Sign Up", message).execute()
    }

    private fun setMobileNumberChangeListener() {
        findViewById<TextView>(R.id.change_textview).setOnClickListener {
            // The label doubles as the mode: reading Change, a click unlocks the field and
            // relabels it Update; reading Update, a click validates and checks the number.
            if (findViewById<TextView>(R.id.change_textview).text.toString() == getString(R.string.change)) {
                findViewById<TextView>(R.id.change_textview).text = getString(R.string.update)
                findViewById<EditText>(R.id.phone_field)?.isEnabled = true
            } else {
                if(ValidationUtil.verifyPhone(findViewById<EditText>(R.id.phone_field).text.toString().trim())) {
                    findViewById<TextView>(R.id.mobileNumExists).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.VISIBLE
                    // Validated on the trimmed text, then prefixed for the lookup, e.g.
                    // "9876543210" becomes "+91-9876543210".
                    var mobileNumber = "+91-" + findViewById<EditText>(R.id.phone_field).text.toString().trim()
                    startProcessToCheckMobileNumber(profile.email, mobileNumber)
                }else{
                    showToast("Enter valid Mobile Number")
                }
            }
        }
    }



    private fun setOtpDoneListener() {
        findViewById<OtpView>(R.id.otp_view).addOnDoneListener(object : OtpView.OnDoneListener {
            override fun onDone() {
                // Runs 100 ms after the done event and compares only while the label reads Change,
                // so no code is accepted while the number is being edited.
                Handler().postDelayed({
                    if (findViewById<TextView>(R.id.change_textview).text.toString() == getString(R.string.change)) {
                        if (otpList.contains(java.lang.Integer.parseInt(findViewById<OtpView>(R.id.otp_view).text.toString()))) {
                            goToBluetoothConfiguration()
                            // Clears the entered code one second after starting the next screen.
                            Handler().postDelayed({
                                findViewById<OtpView>(R.id.otp_view).setText("")
                            }, 1000)
                        } else {
                            // A code not in otpList shakes the view and clears it for another try.
                            findViewById<OtpView>(R.id.otp_view).startAnimation(AnimationUtils.loadAnimation(this@OtpVerificationActivity, R.anim.shake))
                            findViewById<OtpView>(R.id.otp_view).text = ""
                        }
                    }
                }, 100)
            }

        })
    }

    private fun setResendListener() {
        findViewById<TextView>(R.id.resend_textview).setOnClickListener {
            // Clears the entered code before sendOtp, which still applies the resend limit.
            findViewById<OtpView>(R.id.otp_view).setText("")
            sendOtp()
        }
    }


    /**
     * Asks whether to use a number already linked to another email. Yes applies the same reset as
     * the "notfound" branch: it locks the field, restores the Change label, sets resendCount to 0,
     * re-enables resend, clears otpList so older codes stop matching, and sends a new code. No
     * only dismisses, leaving the field editable under the Update label.
     */
    private fun showAlertWhenLinkedMobNoFound(email:String) {
        val message = resources.getString(R.string.mobile_number_linked_to_multiple_emails,email)
        BoxDialog(this, message, getString(R.string.yes), fun(dialog: Dialog) {
            dialog.dismiss()
            findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
            findViewById<TextView>(R.id.mobileNumExists).visibility = View.GONE
            findViewById<TextView>(R.id.change_textview).text = getString(R.string.change)
            findViewById<EditText>(R.id.phone_field)?.isEnabled = false
            resendCount = 0
            findViewById<TextView>(R.id.resend_textview).isEnabled = true
            otpList.clear()
            sendOtp()
            findViewById<OtpView>(R.id.otp_view).setText("")
        }, getString(R.string.no),fun(dialog: Dialog) {
            dialog.dismiss()
        }).show()

    }




    private fun showToast(message:String){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun startOtpTimer() {
        // Counts down 60 seconds in one-second ticks; onTick treats its value as milliseconds
        // remaining, so 45000 shows "00:45".
        otpTimer = Timer(60 * 1000L, 1000L,
                    { // onFinish
                        // Each callback looks up the view again and skips the update when it is
                        // not found.
                        if (findViewById<TextView>(R.id.skip_textview) != null) {
                            findViewById<TextView>(R.id.skip_textview).text = getString(R.string.skip)
                        }
                        // Marks the wait as over so the skip click listener set in onCreate starts
                        // navigating.
                        isFinished = true
                    },
                    { // onTick
                        if (findViewById<TextView>(R.id.skip_textview) != null) {
                            findViewById<TextView>(R.id.skip_textview).text = String.format("00:%02d",it/1000)
                        }
                    }
            ).start()
    }

    fun startProcessToCheckMobileNumber(email: String, mobileNum: String) {
        // The DynamoDB query runs on Schedulers.io and the status is delivered on the main thread,
        // so the branches below can touch views.
        mobileCheckDisposable = Observable.fromCallable(
            {
                checkInProfileTable(email, mobileNum)
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s ->
                if (s != null) {
                    Log.d("otp==", "in startProcessToCheckMobileNumber s==" + s)

                    // Number already belongs to another email: shows the warning and asks for
                    // confirmation through showAlertWhenLinkedMobNoFound.
                    if (s.equals("onlyMobileFound")) {
                        runOnUiThread(Runnable {
                            findViewById<TextView>(R.id.mobileNumExists).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.mobileNumExists).text = resources.getString(R.string.mobile_num_exists_and_linked_to_other_emails)
                            findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
                            showAlertWhenLinkedMobNoFound(email)
                        })
                    } else if (s.equals("mobileEmailFound")) {
                        runOnUiThread(Runnable {
                            findViewById<TextView>(R.id.mobileNumExists).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.mobileNumExists).text = resources.getString(R.string.phone_number_already_exists)
                            findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
                        })
                    } else if (s.equals("notfound")) {
                        runOnUiThread {
                            // Stores the trimmed number without the "+91-" prefix used for the
                            // lookup, then resets the counters and code list and sends a new code.
                            profile.mobileNumber = findViewById<EditText>(R.id.phone_field).text.toString().trim()
                            findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
                            findViewById<TextView>(R.id.mobileNumExists).visibility = View.GONE
                            findViewById<TextView>(R.id.change_textview).text = getString(R.string.change)
                            findViewById<EditText>(R.id.phone_field)?.isEnabled = false
                            resendCount = 0
                            findViewById<TextView>(R.id.resend_textview).isEnabled = true
                            otpList.clear()
                            sendOtp()
                            findViewById<OtpView>(R.id.otp_view).setText("")
                        }
                    } else if (s.equals("exception") || s.isEmpty()) {
                        runOnUiThread(Runnable {
                            findViewById<TextView>(R.id.mobileNumExists).text = resources.getString(R.string.please_try_again)
                            findViewById<TextView>(R.id.mobileNumExists).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
                        })
                    }
                }
            }, { throwable ->
                runOnUiThread(Runnable {

                    // Errors thrown outside checkInProfileTable's own catch blocks show the same
                    // retry message.
                    findViewById<TextView>(R.id.mobileNumExists).text = resources.getString(R.string.please_try_again)
                    findViewById<TextView>(R.id.mobileNumExists).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.mobile_progress).visibility = View.GONE
                })
                throwable.printStackTrace()
            })
    }
    private fun startSmsListener() {
        val client = SmsRetriever.getClient(this)
        // The success and failure listeners only log; the code still arrives through
        // SMSBroadcastReceiver.
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            Log.d("OTP_Message","waiting for otp")
        }
        task.addOnFailureListener {
            Log.d("OTP_Message","Cannot Start SMS Retriever")
        }
    }
    override fun onOTPTimeOut() {
        // Only logs; the user can still type the emailed code or resend.
        Log.d(TAG,"in onOTPTimeOut, Time Out")
    }

    override fun onOTPReceived(otp: String) {
        Log.d(TAG, "in onOTPRecieved")
        runOnUiThread {
            // Puts the received code in the OtpView on the UI thread.
            findViewById<OtpView>(R.id.otp_view).setText(otp.toString().trim())
        }
    }
    private var backPressedOnce: Boolean = false

    /**
     * The first press only warns and arms the flag; a second press within 2000 ms leaves the
     * screen, after which the flag resets.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }

        this.backPressedOnce = true
        showToast("One more back press will take you to Homescreen.")

        Handler().postDelayed({ backPressedOnce = false }, 2000)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.activity_otp_verification)
        // The launching intent must carry a Profile under the sign_up key; its email and number
        // are needed before the first sendOtp.
        profile = intent.getSerializableExtra(getString(R.string.sign_up)) as Profile
        findViewById<EditText>(R.id.phone_field).setText(profile.mobileNumber)
        smsBroadcastReceiver = SMSBroadcastReceiver()
        smsBroadcastReceiver.initOTPListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        // Registered before the first send so a quickly arriving SMS is not missed, and
        // unregistered in onDestroy.
        this.registerReceiver(smsBroadcastReceiver, intentFilter)
        sendOtp()
        setMobileNumberChangeListener()
        setOtpDoneListener()
        setResendListener()
        // On a new instance isFinished is false and otpTimer null, so the countdown starts.
        if (isFinished) {
            findViewById<TextView>(R.id.skip_textview).text = getString(R.string.skip)
        } else if (otpTimer == null) {
            startOtpTimer()
        }
        // Clicks before the countdown ends do nothing.
        findViewById<TextView>(R.id.skip_textview).setOnClickListener {
            if (isFinished) {
                goToBluetoothConfiguration()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer and disposes the lookup so neither callback runs against the destroyed
        // activity.
        otpTimer?.cancel()
        mobileCheckDisposable?.dispose()
        unregisterReceiver(smsBroadcastReceiver)
    }

    companion object {
        /**
         * Tag used by this screen's log calls.
         */
        private const val TAG = "OTP=="
        private const val PERMISSION_REQUEST_CODE = 1000
        private val PERMISSIONS = arrayOf(
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS
        )
    }


}
