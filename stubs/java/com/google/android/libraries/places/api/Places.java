package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for Google's Places SDK (com.google.android.libraries.places:places), which no registry
 * here serves. Only the members the app calls: initialize keeps the key and does nothing else, so
 * no place is ever looked up from the network.
 */
public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
