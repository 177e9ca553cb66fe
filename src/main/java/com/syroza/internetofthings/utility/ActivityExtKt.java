/*
 * Forces portrait only when the isLarge boolean resource is false, so devices flagged as large
 * keep free rotation.
 */
package com.syroza.internetofthings.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.syroza.internetofthings.R;

public final class ActivityExtKt {
    public static final void setOrientationLock(Activity activity) {
        if (!activity.getResources().getBoolean(R.bool.isLarge)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
