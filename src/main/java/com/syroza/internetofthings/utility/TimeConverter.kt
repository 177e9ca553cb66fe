/*
 * Converts between a four-digit 24-hour time string and a 12-hour display string. Both methods
 * read fixed character positions, so a shorter string throws an index error and non-digits where
 * digits are expected throw a NumberFormatException.
 */
package com.syroza.internetofthings.utility

import android.util.Log

class TimeConverter {
    private fun padTwoDigits(time: Int): String {
        return if (time >= 10) {
            time.toString()
        } else {
            "0$time"
        }
    }

    fun get12HrsTime(timeToConvert: String): String {
        // Split the "HHmm" string into single characters
        val timeSplit = timeToConvert.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Needs at least four characters; "1730" gives hours 17 and minutes 30.
        var hours = Integer.parseInt(timeSplit[0] + timeSplit[1])
        val minutes = Integer.parseInt(timeSplit[2] + timeSplit[3])
        var meridiem = "AM"
        // Hour 0 becomes 12 AM, 12 stays 12 but turns PM, and 13 to 23 drop by 12: "1730" gives
        // "05:30 PM", "0005" gives "12:05 AM".
        if (hours == 0) {
            hours += 12
        } else if (hours == 12) {
            meridiem = "PM"
        } else if (hours > 12) {
            hours -= 12
            meridiem = "PM"
        }
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + " " + meridiem
    }

    fun get24HrsTime(timeToConvert: String): String {
        Log.e("schedule==", "time in database = $timeToConvert")
        var hour: String
        var minute: String
        var meridiem: String
        var hours = 0

        // Dotted meridiems such as "07:30 P.M." put the letters at indexes 6 and 8 around a dot,
        // while plain "07:30 PM" has them at 6 and 7; both layouts expect hours at 0-1 and minutes
        // at 3-4.
        if((timeToConvert.contains("P.M.") || timeToConvert.contains("A.M.")) || (timeToConvert.contains("p.m.") || timeToConvert.contains("a.m."))){
            hour = "" + timeToConvert[0] + timeToConvert[1]
            minute = "" + timeToConvert[3] + timeToConvert[4]
            meridiem = "" + timeToConvert[6] + timeToConvert[8]
            hours = Integer.parseInt(hour)
            // 12 AM maps to 0 and 1 to 11 PM add 12, so "07:30 P.M." gives "1930" and "12:15 a.m."
            // gives "0015".
            if (meridiem.equals("AM", true) && Integer.parseInt(hour) == 12) {
                //12am
                hours = 0
            } else if (meridiem.equals("PM", true) && Integer.parseInt(hour) < 12) {
                hours = Integer.parseInt(hour) + 12
            }


        }else{
            hour = "" + timeToConvert[0] + timeToConvert[1]
            minute = "" + timeToConvert[3] + timeToConvert[4]
            meridiem = "" + timeToConvert[6] + timeToConvert[7]
            hours = Integer.parseInt(hour)
            if (meridiem.equals("AM", true) && Integer.parseInt(hour) == 12) {
                //12am
                hours = 0
            } else if (meridiem.equals("PM", true) && Integer.parseInt(hour) < 12) {
                hours = Integer.parseInt(hour) + 12
            }
        }
        // No separator, so the result has the same "HHmm" layout that get12HrsTime reads.
        return padTwoDigits(hours) + padTwoDigits(Integer.parseInt(minute))
    }
}
