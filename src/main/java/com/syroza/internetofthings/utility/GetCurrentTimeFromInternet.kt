/*
 * Fetches the current date from a web time service in the background as soon as an instance is
 * created, and hands it out as "dd-MMM-yyyy" text. TimeFetchTask reads the JSON reply and writes
 * the day as "yyyy-MM-dd" into the owner's private date field. getDate reads that same field. If
 * getDate runs before the fetch has stored anything, it fills the field from the device clock
 * instead, and a later successful fetch overwrites it. parseDate turns getDate's output back into
 * a Date.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.util.Log
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GetCurrentTimeFromInternet(){

    companion object
    {
        /**
         * Reads a date in getDate's "dd-MMM-yyyy" form, in the phone's language or, failing that,
         * in English.
         */
        @SuppressLint("SimpleDateFormat")
        @JvmStatic
        fun parseDate(date: String): Date = try {
            SimpleDateFormat("dd-MMM-yyyy").parse(date)
        } catch (notDeviceLocale: ParseException) {
            // Month abbreviations follow the device language, so text made under an English locale
            // may fail the first parse and is read again with English names.
            SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(date)
        }

        // Holds its owner so the background thread can write the fetched date straight into the
        // owner's field.
        class TimeFetchTask(getCurrentTimeFromInternet: GetCurrentTimeFromInternet): AsyncTask<Unit, Void, Unit>()
        {
            private val owner: GetCurrentTimeFromInternet = getCurrentTimeFromInternet

            @SuppressLint("SimpleDateFormat")
            override fun doInBackground(vararg params: Unit?) {

                try {
                    val url: java.net.URL
                    val connection: HttpURLConnection
                    var stream: InputStream
                    // The body is copied in chunks of up to 233 bytes into baos, so any reply
                    // length fits.
                    val buffer = ByteArray(233)
                    var jsonString: String
                    url = URL(owner.url)
                    connection = url.openConnection() as HttpURLConnection
                    val baos = ByteArrayOutputStream()
                    try {
                        connection.setRequestMethod("GET");
                        connection.connect()
                        stream = connection.getInputStream()

                        val os: OutputStream = baos
                        var read: Int
                        // use closes the input stream after the loop, even if a read throws.
                        stream.use {
                            while (stream.read(buffer).also { read = it } != -1) {
                                os.write(buffer, 0, read)
                            }
                        }
                    } finally {
                        // Runs even when the request fails, and the bytes already read stay in
                        // baos for decoding below.
                        connection.disconnect()
                    }
                    jsonString = baos.toByteArray().toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    owner.date = json.getString("currentDateTime")
                    // The text has the form "yyyy-MM-ddThh:mmZ", so dropping T and Z leaves
                    // "yyyy-MM-ddhh:mm" for this pattern, and only the day part is kept.
                    owner.date = SimpleDateFormat("yyyy-MM-ddhh:mm").parse(owner.date.replace("T", "").replace("Z", "")).run {
                        SimpleDateFormat("yyyy-MM-dd").format(this)
                    }
                    Log.e("test", "\n date = ${owner.date}\n JSONResp = $jsonString")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A sentinel that means "not fetched yet"; getDate compares against this exact text.
     */
    private var date = "00-00-0000"
    /**
     * The endpoint can be overridden through HostSettings under the key "time".
     */
    private val url: String = HostSettings.get("time", "http://worldclockapi.com/api/json/utc/now")

    init {
        // Starts the fetch as soon as the instance is created.
        TimeFetchTask(this).execute()
    }

    @SuppressLint("SimpleDateFormat")
    fun getDate(): String{
        // This writes the local day into date, so later calls skip the fallback unless the task
        // replaces it.
        if(this.date == "00-00-0000") this.date = Calendar.getInstance().run {
            SimpleDateFormat("yyyy-MM-dd").format(this.time)
        }
        // The stored "yyyy-MM-dd" is reparsed and shown as "dd-MMM-yyyy", with the month name
        // taken from the default locale.
        val shown = SimpleDateFormat("yyyy-MM-dd").parse(this.date).run {
            SimpleDateFormat("dd-MMM-yyyy").format(this)
        }
        return shown
    }
}
