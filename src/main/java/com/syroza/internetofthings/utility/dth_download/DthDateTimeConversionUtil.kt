/*
 * Converts clock-time text and dates into forms the DTH download code can use. One function turns
 * "hh:mm AM/PM" into zero-padded 24-hour "HH:mm", and another turns a "dd-MM-yyyy" date plus
 * "HH:mm" time into epoch milliseconds in the default time zone. All functions are stateless
 * companion members, so they can be called in any order.
 */
package com.syroza.internetofthings.utility.dth_download

import java.util.Calendar

class DthDateTimeConversionUtil {

    companion object {

        // Pads a number below 10 with a leading zero.
        fun convertDate(date: Int): String {
            return if (date >= 10) "$date" else "0$date"
        }

        // Expects "hh:mm AM" or "hh:mm PM" and returns "HH:mm".
        fun convertTimeTo24HrsFormat(timeNew: String): String {

            // Characters are read by fixed index, so input must be two hour digits, a separator,
            // two minute digits, a separator, then AM or PM; indexes 2 and 5 are never checked.
            val h1 = timeNew[0].toString() + "" + timeNew[1].toString()
            val h2 = timeNew[3].toString() + "" + timeNew[4].toString()
            val amPm = timeNew[6].toString() + "" + timeNew[7].toString()
            var hour = Integer.parseInt(h1)

            // "12:30 AM" sets hour 0 and gives "00:30", "07:05 PM" adds 12 and gives "19:05", and
            // "12:15 PM" stays 12; any suffix other than AM or PM keeps the parsed hour.
            if (amPm == "AM") {
                if (Integer.parseInt(h1) == 12) {
                    hour = 0
                }
            } else {
                if (amPm == "PM" && Integer.parseInt(h1) < 12) {
                    hour += 12
                }
            }
            return convertDate(hour) + ":" + convertDate(Integer.parseInt(h2))
        }

        // date is "dd-MM-yyyy" (or empty for today), edTime is "HH:mm".
        fun getTimeInLong(date: String, edTime: String): Long {

            val time = edTime.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
            // The calendar starts at the current instant, so an empty date keeps today's day,
            // month and year.
            val cal = Calendar.getInstance()
            if (date.isNotEmpty()) {
                val dd_mm_yyyy = date.split("-")
                cal.set(Calendar.DATE, Integer.parseInt(dd_mm_yyyy[0]))
                // Calendar months are zero-based, so "05" becomes 4.
                cal.set(Calendar.MONTH, Integer.parseInt(dd_mm_yyyy[1]) - 1)
                cal.set(Calendar.YEAR, Integer.parseInt(dd_mm_yyyy[2]))
            }
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]))
            cal.set(Calendar.MINUTE, Integer.parseInt(time[1]))
            // Clearing seconds and milliseconds makes the same date and time give the same value
            // whenever the call runs.
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }
    }

}
