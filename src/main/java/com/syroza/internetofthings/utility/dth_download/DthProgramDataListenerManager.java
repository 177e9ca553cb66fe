/*
 * Keeps a single program-data listener and a progress value in static fields shared across the
 * process, reached through the Companion's getters and setters. Setting a listener replaces any
 * earlier one. setCurrentProgress only stores the number and does not call the listener.
 */
package com.syroza.internetofthings.utility.dth_download;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DthProgramDataListenerManager {

    private static DthProgramDataListener listener;
    private static int currentProgress;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final DthProgramDataListener getListener() {
            return DthProgramDataListenerManager.listener;
        }

        public final int getCurrentProgress() {
            return DthProgramDataListenerManager.currentProgress;
        }

        /**
         * Null is accepted and clears the stored listener.
         */
        public final void setListener(DthProgramDataListener listener) {
            DthProgramDataListenerManager.listener = listener;
        }

        public final void setCurrentProgress(int progress) {
            DthProgramDataListenerManager.currentProgress = progress;
        }
    }

    public interface DthProgramDataListener {
        void onProgress(int progress);
    }
}
