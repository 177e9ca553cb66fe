package com.syroza.internetofthings.geofence

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat

// Kotlin entry points of GeofenceNotificationUtilKt: each one forwards to the single definition
// there.

fun NotificationCompat.Builder.setZemoteIcon(context: Context) = GeofenceNotificationUtilKt.setZemoteIcon(this, context)

internal fun setSoundAndVibrationForPreOreoVersions(notification: Notification) =
    GeofenceNotificationUtilKt.setSoundAndVibrationForPreOreoVersions(notification)
