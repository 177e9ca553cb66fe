/*
 * Sends an SMS/OTP request as a form-encoded POST on a background thread and reports the outcome
 * on the main thread. The first execute argument is the request body. doInBackground returns the
 * HTTP status code, or null if anything threw. onPostExecute shows a success toast for 200, only
 * logs other codes, and shows a failure toast for null.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

class MessageSender(private val mContext: Context): AsyncTask<String, Void, Int?>(){

    /**
     * Default endpoint; the "sms" key in HostSettings can replace it.
     */
    private val targetURL = "http://mgage.solutions/SendSMS/sendmsg.php?"
    private var urlParameters = ""

    override fun doInBackground(vararg strings: String): Int? {
        // Only the first argument is used, and at least one must be passed.
        this.urlParameters = strings[0]
        var urlConnection : HttpURLConnection? = null

        try {
            val url = URL(HostSettings.get("sms", targetURL))
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded")

            val postData: ByteArray = this.urlParameters.toByteArray()
            // This length counts bytes in the default charset, while writeBytes sends the low byte
            // of each char, so the two agree only for ASCII bodies such as form-encoded text.
            val postDataLength: Int = postData.size
            urlConnection.setRequestProperty("Content-Length", postDataLength.toString())
            urlConnection.setRequestProperty("Content-Language", "en-US")

            urlConnection.setUseCaches(false)
            urlConnection.setDoOutput(true)

            val outputStream = DataOutputStream(urlConnection.outputStream)
            outputStream.writeBytes(this.urlParameters)
            outputStream.close()

            // Reading responseCode sends the request and waits for the status line.
            Log.e("response code: ", urlConnection.responseCode.toString())
            Log.e("response message: ", urlConnection.responseMessage)
            val statusCode = urlConnection.responseCode

            return statusCode
        }
        catch (e:Exception){
            e.printStackTrace()
        }
        finally {
            // Runs after the return value has been computed, so the connection is always closed.
            urlConnection?.disconnect()
        }
        return null
    }

    override fun onPostExecute(integer: Int?) {
        Log.e("otp==", integer.toString())

        if (integer != null) {
            if (integer == 200){
                Log.e("otp==", "statusCode == 200 otp delivered")
                Toast.makeText(mContext, "OTP delivered", Toast.LENGTH_SHORT).show()
            }
            else{
                Log.e("otp==", "otp delivery failed")
            }
        }
        else {
            Toast.makeText(mContext, "OTP delivery failed", Toast.LENGTH_SHORT).show()
        }
    }
}
