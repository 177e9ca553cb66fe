/*
 * Remembers, per permission, whether the app is asking for it for the first time. The flag is kept
 * in one of three preference files, selected by the which argument.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    private static final String PREFS_FILE_NAME = "locationPermission";
    private static final String PREFS_EXTERNAL_STORAGE_FILE_NAME = "writeExternalStoragePermission";
    private static final String PREFS_CAMERA = "cameraPermission";

    /**
     * Stores isFirstTime under the permission key. When which matches none of the three names,
     * nothing is written.
     */
    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime, String which) {
        SharedPreferences sharedPreferences = null;
        if (which == "LOCATION")
            sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        else if (which == "WRITE_EXTERNAL_STORAGE")
            sharedPreferences = context.getSharedPreferences(PREFS_EXTERNAL_STORAGE_FILE_NAME, Context.MODE_PRIVATE);
        else if (which == "CAMERA")
            sharedPreferences = context.getSharedPreferences(PREFS_CAMERA, Context.MODE_PRIVATE);
        if(sharedPreferences != null) sharedPreferences.edit().putBoolean(permission, isFirstTime).apply();
    }

    /**
     * Returns true until a value has been stored for the permission. It also returns true when
     * which matches none of the names, so an unrecognised which always reads as a first request.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission, String which) {
        SharedPreferences sharedPreferences = null;
        if (which == "LOCATION")
            sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        else if (which == "WRITE_EXTERNAL_STORAGE")
            sharedPreferences = context.getSharedPreferences(PREFS_EXTERNAL_STORAGE_FILE_NAME, Context.MODE_PRIVATE);
        else if (which == "CAMERA")
            sharedPreferences = context.getSharedPreferences(PREFS_CAMERA, Context.MODE_PRIVATE);
        boolean val = (sharedPreferences != null) ? sharedPreferences.getBoolean(permission, true) : true;
        return val;
    }

}
