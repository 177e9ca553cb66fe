/*
 * Receives SMS Retriever broadcasts and turns them into callbacks on an OTPReceiveListener
 * registered through initOTPListener. On SUCCESS it strips a fixed text prefix from the message,
 * takes the first line and passes its last five characters as the code. On TIMEOUT it calls
 * onOTPTimeOut, and any other status or action is ignored. The listener must be set before a
 * timeout arrives, since that path dereferences it with !!, while a success with no listener is
 * dropped.
 */
package com.syroza.internetofthings.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SMSBroadcastReceiver : BroadcastReceiver() {
    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }

    private var otpReceiver: OTPReceiveListener? = null

    fun initOTPListener(receiver: OTPReceiveListener) {
        this.otpReceiver = receiver
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("OTP==", "action = " + intent.action)
        Log.d("OTP==", "SmsRetriever.SMS_RETRIEVED_ACTION = " + SmsRetriever.SMS_RETRIEVED_ACTION)
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The broadcast must carry extras, or the !! throws.
            extras!!.let {
                val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status

                Log.d("OTP==", "status == " + status.statusCode)

                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {

                        // Get SMS message contents
                        val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String

                        // Extract one-time code from the message
                        otpReceiver?.let { listener ->
                            val key = message.replace("<#> Zemote:Your verification code is ", "")
                            // For example, "<#> Zemote:Your verification code is 12345\nXYZ"
                            // becomes "12345\nXYZ" and splits into ["12345", "XYZ"], so keys[0] is
                            // "12345". Empty pieces left by a trailing newline are dropped.
                            val keys = key.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
                            // Takes the last five characters of the first line, so "12345" stays
                            // "12345"; a first line shorter than five characters makes substring
                            // throw.
                            val digitCode = keys[0].substring(keys[0].length - 5)
                            listener.onOTPReceived(digitCode)
                        }
                    }
                    CommonStatusCodes.TIMEOUT -> {
                        // Waiting for SMS timed out
                        Log.d("OTP==", "time out")
                        otpReceiver!!.onOTPTimeOut()
                    }
                    else -> {}
                }
            }
        }
    }
}
