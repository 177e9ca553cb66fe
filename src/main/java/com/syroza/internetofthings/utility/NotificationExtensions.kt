package com.syroza.internetofthings.utility

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat

// Kotlin entry points of the Java file facade NotificationUtilKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun NotificationCompat.Builder.setZemoteIcon(context: Context) = NotificationUtilKt.setZemoteIcon(this, context)

@JvmName("setZemoteIconOf")
fun setZemoteIcon(builder: NotificationCompat.Builder, context: Context) = NotificationUtilKt.setZemoteIcon(builder, context)

internal fun setSoundAndVibrationForPreOreoVersions(notification: Notification) =
    NotificationUtilKt.setSoundAndVibrationForPreOreoVersions(notification)
