/*
 * Formatting helpers for the EPG. One builds a channel image address from a channel name; the
 * others render epoch milliseconds as a short day label or as an upper-case 12-hour clock time.
 */
package com.syroza.internetofthings.views.customviews.epg.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kotlin.text.Regex;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class EPGUtil {
    public static final EPGUtil INSTANCE = new EPGUtil();
    /**
     * Built once and reused by every getShortTime call.
     */
    private static final DateTimeFormatter dtfShortTime = DateTimeFormat.forPattern("hh:mm a");

    private EPGUtil() {
    }

    public final String generateImageUrl(String name) {
        // Order matters: plus signs become "plus" before slashes become spaces and spaces become
        // plus signs, so "A&B/C+" turns into "AampB+Cplus".
        String imageName = (new Regex("&")).replace(name, "amp");
        imageName = (new Regex("\\+")).replace(imageName, "plus");
        imageName = (new Regex("/")).replace(imageName, " ");
        imageName = (new Regex(" ")).replace(imageName, "+");
        return "https://s3-ap-southeast-1.amazonaws.com/channelsimage/" + imageName + ".png";
    }

    @SuppressLint({"SimpleDateFormat"})
    public final String getCurrentDayString(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // Uses the default time zone and locale, giving a short weekday, an unpadded day of month
        // and a short month name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM");
        return dateFormat.format(cal.getTime());
    }

    @SuppressLint({"DefaultLocale"})
    public final String getShortTime(long timeMillis) {
        // Prints in the default time zone, so 13:05 comes out as 01:05 with the locale's AM/PM
        // marker; toUpperCase then forces that marker to capitals.
        String shortTime = dtfShortTime.print(timeMillis);
        shortTime = shortTime.toUpperCase();

        return shortTime;
    }

}
