/*
 * Schedules the background download of program data for a list of dates as one WorkManager chain.
 * It first resets the shared progress in DthDownloadProgressManager to 0. The dates and the
 * isThirdDay flag go as input data into the first DthProgramsDownloader request, and one more
 * downloader request is chained for each further date. The chain is registered under a fixed
 * unique name with REPLACE, so a new start replaces a chain still pending or running under that
 * name.
 */
package com.syroza.internetofthings.utility.dth_download;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.syroza.internetofthings.dynamoDbOperations.DthProgramsDownloader;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DthDataDownloadUtil {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Needs a non-null context and date array. The whole array goes into the first request's
         * input; it is not split per date.
         */
        public final void startDataDownloadFor(
                Context context,
                String[] dateArray,
                boolean isThirdDay
        ) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(dateArray, "dateArray");
            String workManagerUniqueName = "dthProgram";
            WorkManager workManager = WorkManager.getInstance(context);
            Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(context)");
            // Progress is reset before the new chain is enqueued, so listeners see 0 at the start
            // of each run.
            DthDownloadProgressManager.Companion.setCurrentProgress(0);
            Pair[] inputPairs = new Pair[] {
                    TuplesKt.to("programDate", dateArray),
                    TuplesKt.to("isThirdDay", Boolean.valueOf(isThirdDay))
            };
            // Data.Builder.put accepts String arrays and Boolean values, so the dates are stored
            // as a string array under "programDate" and the flag under "isThirdDay".
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair inputPair : inputPairs) {
                dataBuilder.put((String) inputPair.getFirst(), inputPair.getSecond());
            }
            Data inputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(inputData, "dataBuilder.build()");
            // Only this first request gets the input data and the "download-program" tag; the
            // requests chained below are built without either.
            OneTimeWorkRequest programDataRequest = new OneTimeWorkRequest.Builder(
                    DthProgramsDownloader.class)
                    .setInputData(inputData)
                    .addTag("download-program")
                    .build();
            Intrinsics.checkNotNullExpressionValue(programDataRequest, "OneTimeWorkRequestBuilde\u2026ownload-program\").build()");
            // beginUniqueWork only builds the continuation; nothing is scheduled until enqueue at
            // the end.
            WorkContinuation queue = workManager.beginUniqueWork(
                    workManagerUniqueName,
                    ExistingWorkPolicy.REPLACE,
                    programDataRequest
            );
            Intrinsics.checkNotNullExpressionValue(queue, "workManager.beginUniqueW\u2026PLACE,programDataRequest)");
            // One further downloader run for every date after the first
            int i = 1;
            // Starting at 1 adds dateArray.length - 1 follow-up requests. For example, three dates
            // give the tagged request plus two chained ones, and an empty or one-element array
            // gives only the first. Each chained request runs only after the one before it
            // succeeds.
            for (int clength = dateArray.length; i < clength; i++) {
                WorkContinuation workContinuation = queue
                        .then(OneTimeWorkRequest.from(
                                DthProgramsDownloader.class)
                        );
                Intrinsics.checkNotNullExpressionValue(workContinuation, "queue.then(OneTimeWorkRe\u2026sDownloader::class.java))");
                queue = workContinuation;
            }
            // Enqueueing the tail of the continuation schedules the whole chain back to the first
            // request.
            queue.enqueue();
        }
    }

    // Kotlin callers reach the Companion through these, as DthDataDownloadUtil.startDataDownloadFor(...).
    public static void startDataDownloadFor(Context context, String[] dateArray, boolean isThirdDay) {
        Companion.startDataDownloadFor(context, dateArray, isThirdDay);
    }
}
