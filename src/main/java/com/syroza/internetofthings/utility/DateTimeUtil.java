package com.syroza.internetofthings.utility;

import java.util.Arrays;
import java.util.Calendar;

import kotlin.Pair;

public final class DateTimeUtil {
    /**
     * "07:30 PM" gives "19:30", and "12:05 AM" gives "00:05".
     */
    public final String convertTimeTo24Hours(String time) {
        Pair<Integer, Integer> hoursAndMinutes = getHoursAndMinutes(time);
        String format = String.format("%02d:%02d", Arrays.copyOf(new Object[]{hoursAndMinutes.getFirst(), hoursAndMinutes.getSecond()}, 2));
        return format;
    }

    /**
     * Parses a time in the form "hh:mm AM" / "hh:mm PM" into 24-hour hours and minutes.
     */
    public final Pair<Integer, Integer> getHoursAndMinutes(String time) {
        // Needs exactly "hh:mm AM" or "hh:mm PM". "7:30 PM" fails to parse, and a lowercase "pm"
        // leaves the hour unchanged.
        String substring = time.substring(0, 2);
        String substring2 = time.substring(3, 5);
        String substring3 = time.substring(6, 8);
        int parseInt = Integer.parseInt(substring);
        int i = 0;
        if (substring3.equals("AM") && Integer.parseInt(substring) == 12) {
            i = 0;
        } else {
            i = substring3.equals("PM") && Integer.parseInt(substring) < 12 ? parseInt + 12 : parseInt;
        }

        return new Pair<>(Integer.valueOf(i), Integer.valueOf(Integer.parseInt(substring2)));
    }

    public final long getTimeInMilliseconds(String time) {
        Calendar instance = Calendar.getInstance();
        Pair<Integer, Integer> hoursAndMinutes = getHoursAndMinutes(time);
        // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE. The date, seconds and
        // milliseconds stay those of the current moment.
        instance.set(11, hoursAndMinutes.getFirst().intValue());
        instance.set(12, hoursAndMinutes.getSecond().intValue());
        return instance.getTimeInMillis();
    }
}
