/*
 * Notification helpers that set the small icon with a theme-dependent accent colour and add
 * default sound and vibration flags.
 */
package com.syroza.internetofthings.utility;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;

import androidx.core.app.NotificationCompat;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.customviews.ContextExtKt;

public final class NotificationUtilKt {
    public static final void setZemoteIcon(NotificationCompat.Builder builder, Context context) {
        builder.setSmallIcon(R.drawable.notification_icon_plain);
        boolean isDarkThemeOn = false;
        try {
            // If reading the configuration throws, the light-theme colour is used.
            isDarkThemeOn = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
        }
        if (isDarkThemeOn) {
            builder.setColor(ContextExtKt.getColorRes(context, R.color.colorYellow));
        } else {
            builder.setColor(ContextExtKt.getColorRes(context, R.color.colorPrimary));
        }
    }

      /**
       * Uses OR, so flags already set in defaults are kept rather than replaced.
       */
      static void setSoundAndVibrationForPreOreoVersions(Notification notification) {
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
    }
}
