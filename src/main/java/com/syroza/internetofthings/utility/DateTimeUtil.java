/*
 * Parses 12-hour "hh:mm AM" strings into 24-hour hours and minutes, which the other two methods
 * reuse to format an "HH:mm" string or to set today's Calendar time.
 */
package com.syroza.internetofthings.utility;

import java.util.Arrays;
import java.util.Calendar;

import kotlin.Pair;

public final class DateTimeUtil {
    public final String convertTimeTo24Hours(String time) {
        Pair<Integer, Integer> hoursAndMinutes = getHoursAndMinutes(time);
        // Zero-pads both parts, e.g. "07:05 PM" gives (19, 5) and then "19:05".
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{hoursAndMinutes.getFirst(), hoursAndMinutes.getSecond()}, 2));
    }

    /**
     * Parses a time in the form "hh:mm AM" / "hh:mm PM" into 24-hour hours and minutes.
     */
    public final Pair<Integer, Integer> getHoursAndMinutes(String time) {
        // Positions are fixed: two-digit hour, separator, two-digit minute, separator, meridiem; a
        // string under eight characters makes substring throw.
        String hourText = time.substring(0, 2);
        String minuteText = time.substring(3, 5);
        String meridiem = time.substring(6, 8);
        int hour = Integer.parseInt(hourText);
        int hourOfDay = 0;
        if (meridiem.equals("AM") && hour == 12) {
            hourOfDay = 0;
        } else {
            // "12:30 PM" keeps 12 and "01:15 PM" becomes 13, while "12:xx AM" was mapped to 0
            // above; a meridiem other than exactly "AM" or "PM" leaves the hour as written.
            hourOfDay = meridiem.equals("PM") && hour < 12 ? hour + 12 : hour;
        }

        return new Pair<>(Integer.valueOf(hourOfDay), Integer.valueOf(Integer.parseInt(minuteText)));
    }

    public final long getTimeInMilliseconds(String time) {
        Calendar calendar = Calendar.getInstance();
        Pair<Integer, Integer> hoursAndMinutes = getHoursAndMinutes(time);
        // The date, seconds and milliseconds stay those of the current moment.
        calendar.set(Calendar.HOUR_OF_DAY, hoursAndMinutes.getFirst().intValue());
        calendar.set(Calendar.MINUTE, hoursAndMinutes.getSecond().intValue());
        return calendar.getTimeInMillis();
    }
}
