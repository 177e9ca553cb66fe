/*
 * Appends timestamped debug lines to logs.txt in the app's external "Documents" files directory,
 * optionally followed by an exception's stack frames. Each call opens, writes and closes the file
 * itself, so no stream is held between calls. I/O failures are printed and then swallowed.
 */
package com.syroza.internetofthings.utility;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class LogFileWriter {
    private final Context mContext;

    public LogFileWriter(Context context) {
        Intrinsics.checkNotNullParameter(context, "mContext");
        this.mContext = context;
    }

    public final void d(String tag, String text) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        // Passing a null exception means only the formatted line is written.
        d(tag, text, (Exception) null);
    }

    @SuppressLint({"SimpleDateFormat"})
    public final void d(String tag, String text, Exception exception) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        File file = new File(this.mContext.getExternalFilesDir("Documents"), "logs.txt");
        if (!file.exists()) {
            try {
                // A failure here is only printed, and the append below still runs; FileWriter in
                // append mode also creates a missing file.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true))) {
            Date date = new Date();
            date.setTime(System.currentTimeMillis());
            // Day-month-year with a 12-hour clock and an AM/PM marker.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            // Example: tag "Net" and text "retry" produce "<timestamp>  | Net  :  retry".
            String format = String.format("%s  | %s  :  %s", Arrays.copyOf(new Object[]{simpleDateFormat.format(date), tag, text}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            // Stack frames are appended directly after the text with no separator, so the first
            // frame shares the message's line; each frame then ends with "\n".
            bufferedWriter.append(format);
            if (exception != null) {
                StackTraceElement[] stackTrace = exception.getStackTrace();
                Intrinsics.checkNotNullExpressionValue(stackTrace, "exception.stackTrace");
                int length = stackTrace.length;
                for (int i = 0; i < length; i++) {
                    bufferedWriter.append(stackTrace[i].toString());
                    bufferedWriter.append("\n");
                }
            }
            // newLine ends each entry with the platform line separator, keeping entries on
            // separate lines across calls.
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
