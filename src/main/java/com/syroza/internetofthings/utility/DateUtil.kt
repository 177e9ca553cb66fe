/*
 * Expands a day range into formatted day strings.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class DateUtil {

    companion object {


        //Return date Array
        @SuppressLint("SimpleDateFormat")
        fun getDateArray(start_date: String, end_date: String): Array<String> {

            val dates = ArrayList<String>()
            // Both inputs must be dd-MM-yyyy. A text that does not parse makes parse throw
            // ParseException.
            val df: DateFormat = SimpleDateFormat("dd-MM-yyyy")

            val startDate = df.parse(start_date)

            val endDate = df.parse(end_date)

            val calendar = Calendar.getInstance()
            calendar.time = startDate

            val end = Calendar.getInstance()
            end.time = endDate
            // Moving the bound one day past the end makes the end date inclusive. Equal start and
            // end give one element, and a start after the end gives an empty array.
            end.add(Calendar.DATE, 1)//plus 1 date
            while (calendar.before(end)) {
                val result = df.format(calendar.time)
                dates.add(result)
                calendar.add(Calendar.DATE, 1)
            }
            return dates.toTypedArray()
        }
    }

}
