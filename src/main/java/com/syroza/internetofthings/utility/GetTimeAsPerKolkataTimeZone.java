/*
 * Converts a four-digit HHmm time read in the device's time zone into the same moment's wall-clock
 * time in Asia/Kolkata, using today's date for the conversion.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GetTimeAsPerKolkataTimeZone {

    private Context context;
    public GetTimeAsPerKolkataTimeZone(Context context) {
        this.context=context;
    }


    public String getTimeAsPerKolkataTimeZone(String timeString){
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        String todayDate = new SimpleDateFormat("dd-MM-yyyy").format(currentLocalTime);
        Log.e("tag==","date=="+todayDate);
       DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HHmm");
        Date localDate = new Date();
        try {
            // Parsed in the device's default zone; if parsing fails the exception is only printed
            // and localDate keeps the current moment.
            localDate = dateFormat.parse(todayDate+" "+timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.setTime(localDate);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        System.out.println(dateFormat.format(cal.getTime()));
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        System.out.println(dateFormat.format(cal.getTime()));
        Log.e("tag==","date and time=="+dateFormat.format(cal.getTime()));

        String strTime = dateFormat.format(cal.getTime());
        // The last four characters are the HHmm part: on a device set to GMT, "0930" becomes
        // "1500", five and a half hours later.
        strTime = strTime.substring(strTime.length() - 4);
        Log.e("tag==","final time=="+strTime);

        return strTime;

    }


}
