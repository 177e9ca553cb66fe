/*
 * Installs a process-wide uncaught-exception handler that appends each crash's stack trace to
 * crashLog.txt under a timestamped banner, then hands the crash to the handler that was installed
 * before. The file sits in the app's external Documents files directory. getStackTrace turns a
 * Throwable into text through a StringWriter.
 */
package com.syroza.internetofthings;

import android.util.Log;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class TrizenApplication extends Application {

    /**
     * Room id to the serial number of the scene controller that a scene was last taught to.
     */
    public static final HashMap<String, String> syncInfo = new HashMap<>();

    /**
     * Opens the writer in append mode, so the file grows by one block per crash; the writer is
     * closed in finally even if a write fails.
     */
    private final void createLogFile(Throwable e) throws IOException {
        File logFile = new File(getExternalFilesDir("Documents"),"crashLog.txt");
        Log.d("TrizenApplicationLog", "Crash File : " + logFile.getPath());
        logFile.createNewFile()    // if file already exists will do nothing
                ;
        // The pattern gives day-month-year and a 12-hour time with an AM/PM marker, formatted for
        // the device's default locale.
        String dateFormat = "dd-MM-yyyy_hh-mm-ss-a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
                Locale.getDefault());
        String date = simpleDateFormat.format(new Date());
        FileWriter fw = null;
        try {
            fw = new FileWriter(logFile, true);
            fw.write("\n==============================+==========================+==============================");
            fw.write("\n==============================|  " + date + "  |==============================");
            fw.write("\n==============================+==========================+==============================\n");
            fw.write(getStackTrace(e));
        } finally {
            if (fw != null) {
                fw.close();
            }
        }
    }

    private final String getStackTrace(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Thread.getAllStackTraces();
        // The previous default handler is captured before it is replaced, so the new one can
        // delegate to it.
        final Thread.UncaughtExceptionHandler defaultErrorHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            try {
                this.createLogFile(e);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Delegation happens whether or not the log write succeeded; an exception from writing
            // is printed and not rethrown. Without a previous handler there is nothing to delegate to.
            if (defaultErrorHandler != null) {
                defaultErrorHandler.uncaughtException(thread, e);
            }
        });
    }
}
