/*
 * Runs the one-time-password step: on the first view creation it generates a code and sends it by
 * SMS (in mobile mode) and by email, then waits for the user to enter it. Each generated code is
 * kept in otpList, so any code sent during this fragment's life is accepted. An
 * SMSBroadcastReceiver registered on the host activity passes auto-read codes to onOTPReceived,
 * which fills the OtpView. The OtpView done listener checks the entry and, on a match, navigates
 * to the new-password screen with the same mobile, email and mode.
 */
package com.syroza.internetofthings.views.forgot_password

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.MessageSender2
import com.syroza.internetofthings.utility.RandomUtil
import com.syroza.internetofthings.utility.SMSBroadcastReceiver
import com.syroza.internetofthings.utility.SendEmailTask
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.OtpView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import java.net.URLEncoder

class OtpFragment : Fragment() , SMSBroadcastReceiver.OTPReceiveListener{

    private lateinit var smsBroadcastReceiver: SMSBroadcastReceiver
    /**
     * Number of sends so far. sendOtp refuses once this exceeds 3, so four sends are allowed in
     * all.
     */
    private var resendCount : Int  = 0
    /**
     * Every code sent so far. onDone accepts any of them, so a resend does not invalidate an
     * earlier code.
     */
    private val otpList = ArrayList<Int>()
    /**
     * Stays empty until onViewCreated first reads the arguments, and onViewCreated relies on that
     * emptiness to detect the first view creation.
     */
    private var email = ""
    private var mobile = ""
    private var isEmail = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    /** this function is used to generate a random number and send it to the mobile number and email**/
    private fun sendOtp() {
        // Returns early when the fragment is detached, because getString, resources and
        // requireContext below need a context.
        if(context== null){
            return
        }



        // Counts 0 through 3 pass, so the first send plus three resends go out. The fifth call
        // shows the limit toast and disables the resend text.
        if(resendCount>3){
            val resendMsg = getString(R.string.resend_limit_reached)
            showToast(resendMsg)
            requireView().findViewById<TextView>(R.id.resend_text).isEnabled = false
            return
        }
        val otp = RandomUtil.getRandomNumber(4).toInt()
        otpList.add(otp)
        if(!isEmail){
            val msg = "<#> "+resources.getString(R.string.otpTxt)+" $otp \nAPP_SIGNATURE_HASH"
            val baseUrl = "http://mgage.solutions/SendSMS/" +
                    "sendmsg.php?uname=${HostSettings.get("sms.user", "SMS_USERNAME")}&pass=${HostSettings.get("sms.password", "SMS_PASSWORD")}&send=HOMELINK&dest=$mobile&"
            // The text holds spaces and a newline, so it is URL-encoded as UTF-8 before being
            // appended as the msg parameter.
            val encodedMessage = URLEncoder.encode(msg, "UTF-8")
            val smsUrl = baseUrl+"msg="+encodedMessage

            MessageSender2(requireContext()).execute(smsUrl)
            // Listening starts only after the SMS request is sent. The retrieved message is
            // delivered to the receiver registered in onViewCreated.
            startSmsListener()
        }
        // Runs in both modes, so the code is emailed even when it was also sent by SMS.
        sendRandomNumberToEmail(otp.toString())
        // Incremented only after the limit check passes, so refused calls do not count toward the
        // limit.
        resendCount+=1
    }

    private fun sendRandomNumberToEmail(otp: String) {

        val subject = "One Time Password (OTP) for Homelink Account Sign Up"
        val message = "Hello,<br/><br/>The One Time Password (OTP) to verify registration details" +
                " for your Homelink account is $otp. Please do not share this One Time Password " +
                "with anyone.\"<br/><br/>For any assistance in configuring your Homelink modules" +
                " with your Homelink Account please have a look at our <a " +
                "href='https://www.homelink.example/download.html'>products installation manual</a>." +
                "<br/><br/>Please visit our <a href='https://www.homelink.example/products.html'>website</a> to check out our product range.<br/><br/>" +
                "For any queries please refer to <a href='https://www.homelink.example/faqs.html'>FAQs</a> " +
                "or call us at 1800 000 0000.<br/><br/>Regards,<br/>Homelink – <i>" +
                " Pure ghar ka Remote</i><br/><br/><br/>"

        // Sends an HTML body to the email taken from the navigation arguments.
        SendEmailTask(email,subject,message).execute()

    }



    private fun startSmsListener() {
        val client = SmsRetriever.getClient(requireContext())
        val task: Task<Void> = client.startSmsRetriever()
        // Both outcomes are only logged. If the retriever fails to start, nothing is auto-filled
        // and the user must type the code.
        task.addOnSuccessListener {
            Log.d("OTP_Message", "waiting for otp")
        }
        task.addOnFailureListener { e ->
            Log.d("OTP_Message", "Cannot Start SMS Retriever")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated, which keeps at most one receiver
        // registered per instance.
        requireActivity().unregisterReceiver(smsBroadcastReceiver)
    }

    override fun onOTPReceived(otp: String) {
        Log.d("OTP==", "in onOTPRecieved")
        // The receiver callback may not run on the UI thread, so the view update is posted to it.
        requireActivity().runOnUiThread {
            requireView().findViewById<OtpView>(R.id.otpView)?.setText(otp.trim())
        }

    }

    override fun onOTPTimeOut() {
        Log.d("OTP==", "in onOTPTimeOut, Time Out")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same fragment instance can create its view again, for example when it returns from
        // the back stack. The earlier receiver is unregistered first so that only one stays
        // registered.
        if (::smsBroadcastReceiver.isInitialized) {
            requireActivity().unregisterReceiver(smsBroadcastReceiver)
        }
        smsBroadcastReceiver = SMSBroadcastReceiver()
        smsBroadcastReceiver.initOTPListener(this)


        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        requireActivity().registerReceiver(smsBroadcastReceiver, intentFilter)

        // Must be read before email is assigned below. On the first pass email is "" and a code is
        // sent. On a later view creation email already holds the argument (default "NA"), so no
        // new code is sent unless an empty email was passed.
        val sendOtpIfZero = email.isEmpty()

        val args = OtpFragmentArgs.fromBundle(arguments!!)
        mobile = args.mobile
        email = args.email
        isEmail = args.isEmail

        if(sendOtpIfZero){
            sendOtp()
        }

        if(isEmail){
            requireView().findViewById<TextView>(R.id.email_mobile_text).text = email
            requireView().findViewById<TextView>(R.id.otp_title).setText(
                R.string.otp_has_been_sent_to_the_below_email_id
            )
        }
        else{
            requireView().findViewById<TextView>(R.id.email_mobile_text).text = getString(R.string._91_mobile, mobile)
            requireView().findViewById<TextView>(R.id.otp_title).setText(
                R.string.otp_has_been_sent_to_the_below_mobile_no
            )
        }


        requireView().findViewById<TextView>(R.id.resend_text).setOnClickListener {
            sendOtp()
        }

        // Fires once the user has filled the OTP boxes, and compares the entry with every code in
        // otpList.
        requireView().findViewById<OtpView>(R.id.otpView).addOnDoneListener(object: OtpView.OnDoneListener{
            override fun onDone() {
                if(requireView().findViewById<OtpView>(R.id.otpView)!=null && otpList!=null){

                    // The check runs 100 ms later. The comparison is numeric via toInt, so an
                    // entry of "0042" matches a stored 42.
                    Handler().postDelayed({
                        if(otpList.contains(requireView().findViewById<OtpView>(R.id.otpView).text.toString().toInt())){
                            //proceed forward

                            val otpView = requireView().findViewById<OtpView>(R.id.otpView)

                            // Pops up to and including this fragment, so pressing back on the next
                            // screen does not return to OTP entry.
                            val navOptions : NavOptions? = NavOptions.Builder().setPopUpTo(R.id.otpFragment,true, false).build()

                            findNavController().navigate(OtpFragmentDirections.actionOtpFragmentToNewPasswordFragment(mobile,email,isEmail),navOptions)

                            // Clears the entry one second later, after navigation has been
                            // started.
                            Handler().postDelayed({
                                otpView.setText("")
                            }, 1000)

                        }
                        else{
                            // On a mismatch the field shakes and is cleared so the user can retype
                            // the code.
                            requireView().findViewById<OtpView>(R.id.otpView).startAnimation(AnimationUtils.loadAnimation(context,R.anim.shake))
                            requireView().findViewById<OtpView>(R.id.otpView).setText("")
                        }
                    }, 100)



                }
            }

        })
    }
}
