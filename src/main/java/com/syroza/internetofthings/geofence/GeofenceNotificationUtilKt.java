/*
 * Styles notifications. setZemoteIcon gives a builder the plain notification icon and an accent
 * colour chosen from the current night-mode setting. The other helper adds the default sound and
 * vibration flags to a finished Notification.
 */
package com.syroza.internetofthings.geofence;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;

import androidx.core.app.NotificationCompat;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.customviews.ContextExtKt;

import kotlin.jvm.internal.Intrinsics;

public final class GeofenceNotificationUtilKt {

    public static final void setZemoteIcon(NotificationCompat.Builder builder, Context context) {
        Intrinsics.checkNotNullParameter(builder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        builder.setSmallIcon(R.drawable.notification_icon_plain);
        // Stays 0 if reading the configuration throws, so any failure falls back to the
        // colorPrimary colour.
        int isDarkMode = 0;
        try {
            // Masks uiMode down to its night bits, so the UI-mode type bits sharing the field do
            // not affect the test. UI_MODE_NIGHT_YES selects yellow.
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                isDarkMode = 1;
            }

        }catch (Exception e){
        }

        builder.setColor((isDarkMode!=0 ) ? ContextExtKt.getColorRes(context,R.color.colorYellow) : ContextExtKt.getColorRes(context,R.color.colorPrimary));

    }

    /**
     * The bitwise OR keeps whatever default flags the notification already has and adds sound and
     * vibration to them.
     */
    static final void setSoundAndVibrationForPreOreoVersions(Notification notification) {
        // Only meant for versions below Oreo
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    }
}
