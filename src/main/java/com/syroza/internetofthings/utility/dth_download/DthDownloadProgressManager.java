/*
 * Holds download progress and a date string in static state shared by the whole process, and
 * pushes each progress update to registered listeners. Listeners are stored by key.
 * setCurrentProgress stores the value and then calls every listener synchronously on the calling
 * thread. calculateProgressFromDateAndCategory turns a date position and a category position into
 * a percentage that callers can pass to setCurrentProgress.
 */
package com.syroza.internetofthings.utility.dth_download;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DthDownloadProgressManager {

    /**
     * Keyed by a caller-chosen string, so registering again with the same key replaces the earlier
     * listener instead of adding a second one.
     */
    private static final HashMap<String, DthDownloadProgressListener> progressListeners
            = new HashMap<>();
    public static final Companion Companion = new Companion(null);
    private static int currentProgress;
    /**
     * Holds "NA" from the static block until setDate is called.
     */
    private static String date;

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Treats each date as n - 1 steps, where n is categories.size(), and computes (dateIndex *
         * (n - 1) + categoryIndex) / (dateArray.length * (n - 1)) * 100, truncated and capped at
         * 100. Example: 2 dates, 5 categories, dateIndex 1 and categoryIndex 2 give (4 + 2) / 8 *
         * 100 = 75. With one category or no dates the float division is by zero. 0/0 gives NaN,
         * which casts to 0, and a positive numerator gives infinity, which casts to
         * Integer.MAX_VALUE and is capped to 100.
         */
        public final int calculateProgressFromDateAndCategory(
                int dateIndex,
                String[] dateArray,
                int categoryIndex,
                List<String> categories
        ) {
            Intrinsics.checkNotNullParameter(dateArray, "dateArray");
            Intrinsics.checkNotNullParameter(categories, "categories");
            int progress = (int) ((
                        ((dateIndex * (categories.size() - 1))
                            + categoryIndex)
                        / (float) (dateArray.length * (categories.size() - 1))) * 100);
            return progress <= 100 ? progress : 100;
        }

        public final String getDate() {
            return DthDownloadProgressManager.date;
        }

        public final int getCurrentProgress() {
            return DthDownloadProgressManager.currentProgress;
        }

        public final void setDate(String newDate) {
            Intrinsics.checkNotNullParameter(newDate, "<set-?>");
            DthDownloadProgressManager.date = newDate;
        }

        public final void addProgressListener(
                String key,
                DthDownloadProgressListener listener
        ) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(listener, "listener");
            progressListeners.put(key, listener);
        }

        /**
         * The value is stored before listeners run, so a listener that calls getCurrentProgress
         * sees the new value.
         */
        public final void setCurrentProgress(int progress) {
            DthDownloadProgressManager.currentProgress = progress;
            if (progressListeners.size() > 0) {
                for (Map.Entry dthDownloadProgressListenerEntry
                        : progressListeners.entrySet()) {
                    ((DthDownloadProgressListener)dthDownloadProgressListenerEntry.getValue())
                            .onProgress(progress);
                }
            }
        }
    }

    static {
        date = "NA";
    }

    /**
     * Callback for progress values. It is called once per setCurrentProgress call, with the same
     * number that was stored.
     */
    public interface DthDownloadProgressListener {
        void onProgress(int progress);
    }

    // Kotlin callers reach the Companion through these, as DthDownloadProgressManager.setCurrentProgress(...).
    public static void setCurrentProgress(int progress) {
        Companion.setCurrentProgress(progress);
    }

    public static int getCurrentProgress() {
        return Companion.getCurrentProgress();
    }

    public static void addProgressListener(String key, DthDownloadProgressListener listener) {
        Companion.addProgressListener(key, listener);
    }

    public static int calculateProgressFromDateAndCategory(int dateIndex, String[] dateArray, int categoryIndex, List<String> categories) {
        return Companion.calculateProgressFromDateAndCategory(dateIndex, dateArray, categoryIndex, categories);
    }
}
