/*
 * Sends an SMS/OTP request as a plain GET in which the parameters are already part of the URL. The
 * default endpoint prefix is swapped for the configured one before connecting. The status code, or
 * null after an exception, goes to onPostExecute, which shows a toast only for 200 and otherwise
 * just logs.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import java.net.HttpURLConnection
import java.net.URL

class MessageSender2(private val mContext: Context): AsyncTask<String, Void, Int?>(){
    companion object{
        private const val targetURL = "http://mgage.solutions/SendSMS/sendmsg.php?"
    }
    private var urlParameters = ""
    override fun doInBackground(vararg strings: String): Int? {
        this.urlParameters = strings[0]
        var urlConnection : HttpURLConnection? = null
        try {
            // A target such as default prefix + "a=1" becomes the configured URL + "a=1". An
            // argument without the default prefix is used as it is.
            val url = URL(urlParameters.replace(targetURL, HostSettings.get("sms", targetURL)))
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"

            urlConnection.setUseCaches(false)
            urlConnection.setDoOutput(false)

            // Reading responseCode performs the request, and the response body is never read.
            Log.e("response code: ", urlConnection.responseCode.toString())
            Log.e("response message: ", urlConnection.responseMessage)
            val statusCode = urlConnection.responseCode

            return statusCode
        }
        catch (e:Exception){
            e.printStackTrace()
        }
        finally {
            urlConnection?.disconnect()
        }
        // Reached only after an exception, which onPostExecute only logs.
        return null
    }

    override fun onPostExecute(integer: Int?) {
        Log.e("otp==", integer.toString())
        if (integer != null) {
            if (integer == 200){
                Log.e("otp==", "statusCode == 200 otp delivered")
                Toast.makeText(mContext, "OTP has been sent to the registered mobile number", Toast.LENGTH_SHORT).show()
            }
            else{
                Log.e("otp==", "otp delivery failed")
            }
        }
    }
}
