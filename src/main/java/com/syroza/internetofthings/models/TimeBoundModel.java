/*
 * Holds a weekly time window: a seven-character day mask of '0' and '1' characters indexed Monday
 * to Sunday, plus start and end times as 24-hour "HHmm" strings. The constructor fills in missing
 * times from the current clock. The display getters turn the mask into day names and the times
 * into 12-hour text, and toString joins them into one summary line.
 */
package com.syroza.internetofthings.models;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("SimpleDateFormat")
public final class TimeBoundModel
implements Cloneable {
    private String days;
    private String startTime;
    private String endTime;

    public TimeBoundModel() {
        this(null, null, null, 7, null);
    }

    /**
     * A null start becomes the current time and a null end becomes the current time plus 18000000
     * ms (five hours); at 22:30 the defaults are "2230" and "0330", wrapping past midnight. A
     * given start with a null end still bases the end on the clock, not on the start.
     */
    public TimeBoundModel(String startTime, String endTime, String days) {
        Intrinsics.checkNotNullParameter(days, "days");
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("HHmm");
        if (this.startTime == null) {
            this.startTime = dateFormat.format(date);
        }
        if (this.endTime != null) return;
        date.setTime(date.getTime() + 18000000L);
        this.endTime = dateFormat.format(date);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public TimeBoundModel(String startTime, String endTime, String days, int mask, DefaultConstructorMarker marker) {
        // The no-argument constructor passes mask 7 (bits 1, 2 and 4), so it gets now, now plus
        // five hours and "0000000".
        this((mask & 1) != 0 ? null : startTime, (mask & 2) != 0 ? null : endTime, (mask & 4) != 0 ? "0000000" : days);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw sneakyThrow(e);
        }
    }

    public final String getDays() {
        return this.days;
    }

    /**
     * Returns "Everyday" only for exactly "1111111"; otherwise each '1' adds its day name and a
     * trailing space, so "1010000" gives "Mon Wed " and "0000000" gives an empty string. A '1'
     * past the seventh position would index beyond dayNames and throw.
     */
    public final String getDaysDisplayString() {
        String[] dayNames = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        if (Intrinsics.areEqual(this.days, "1111111")) {
            return "Everyday";
        }
        StringBuilder builder = new StringBuilder();
        String days = this.days;
        int index = 0;
        int length = days.length();
        while (index < length) {
            if (days.charAt(index) == '1') {
                builder.append(dayNames[index]);
                builder.append(" ");
            }
            index = index + 1;
        }
        String displayString = builder.toString();
        Intrinsics.checkNotNullExpressionValue(displayString, "dayStringBuilder.toString()");
        return displayString;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final String getEndTimeInHHmma() {
        String endTime = this.endTime;
        Intrinsics.checkNotNull(endTime);
        return this.hhMMtoHHmmaFormat(endTime);
    }

    public final String getStartTime() {
        return this.startTime;
    }

    /**
     * Throws if startTime was set to null through the setter; the constructors never leave it
     * null, and the same holds for the end time getter above.
     */
    public final String getStartTimeInHHmma() {
        String startTime = this.startTime;
        Intrinsics.checkNotNull(startTime);
        return this.hhMMtoHHmmaFormat(startTime);
    }

    /**
     * Parses a 24-hour "HHmm" string and reformats it as "hh:mm a", so "1330" becomes "01:30 PM"
     * in an English locale; unparseable input rethrows the ParseException unchecked.
     */
    public final String hhMMtoHHmmaFormat(String time) {
        Intrinsics.checkNotNullParameter(time, "time");
        SimpleDateFormat hhMMaFormat = new SimpleDateFormat("hh:mm a");
        try {
            time = hhMMaFormat.format(new SimpleDateFormat("HHmm").parse(time));
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        Intrinsics.checkNotNullExpressionValue(time, "hhMMaFormat.format(hhMMFormat.parse(time))");
        return time;
    }

    public final void setDays(String days) {
        Intrinsics.checkNotNullParameter(days, "<set-?>");
        this.days = days;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // For days "1010000", start "0800" and end "1300" this gives "Mon Wed  @ 08:00 AM To 01:00
        // PM", with two spaces because the day string keeps its trailing space.
        return this.getDaysDisplayString() + " @ " + this.getStartTimeInHHmma() + " To " + this.getEndTimeInHHmma();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
