package com.syroza.internetofthings.utility

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.app.NotificationCompat

// Kotlin entry points of the Java file facades of this package (ImageViewExtKt, ActivityExtKt,
// StringExtensionsKt, KeyboardUtilKt, NotificationUtilKt, ConnectivityUtilKt,
// InvalidRoomSelectionDialogKt): each one forwards to the single definition there, in the form
// its Kotlin callers use.

fun ImageView.setImageAttr(i: Int) = ImageViewExtKt.setImageAttr(this, i)

fun ImageView.setImageTint(i: Int) = ImageViewExtKt.setImageTint(this, i)

fun ImageView.setImageTintAttr(i: Int) = ImageViewExtKt.setImageTintAttr(this, i)

fun Activity.setOrientationLock() = ActivityExtKt.setOrientationLock(this)

@JvmName("setOrientationLockOf")
fun setOrientationLock(activity: Activity) = ActivityExtKt.setOrientationLock(activity)

fun String.put(charIndex: Int, newValue: Char): String = StringExtensionsKt.put(this, charIndex, newValue)

fun String.ss(startIndex: Int): String = StringExtensionsKt.ss(this, startIndex)

fun String.ss(startIndex: Int, endIndex: Int): String = StringExtensionsKt.ss(this, startIndex, endIndex)

fun String.toNoSpaceLower(): String = StringExtensionsKt.toNoSpaceLower(this)

fun String.toSentenceCase(): String = StringExtensionsKt.toSentenceCase(this)

fun Activity.dismissKeyboard() = KeyboardUtilKt.dismissKeyboard(this)

fun View.dismissKeyboard() = KeyboardUtilKt.dismissKeyboard(this)

fun View.showKeyboard() = KeyboardUtilKt.showKeyboard(this)

fun NotificationCompat.Builder.setZemoteIcon(context: Context) = NotificationUtilKt.setZemoteIcon(this, context)

@JvmName("setZemoteIconOf")
fun setZemoteIcon(builder: NotificationCompat.Builder, context: Context) = NotificationUtilKt.setZemoteIcon(builder, context)

internal fun setSoundAndVibrationForPreOreoVersions(notification: Notification) =
    NotificationUtilKt.setSoundAndVibrationForPreOreoVersions(notification)

fun checkConnectedToZemote(context: Context): Boolean = ConnectivityUtilKt.checkConnectedToZemote(context)

fun showInvalidRoomSelectionDialog(context: Context?, roomName: String) =
    InvalidRoomSelectionDialogKt.showInvalidRoomSelectionDialog(context, roomName)

@JvmName("putOf")
fun put(s: String, charIndex: Int, newValue: Char): String = StringExtensionsKt.put(s, charIndex, newValue)

@JvmName("toSentenceCaseOf")
fun toSentenceCase(s: String): String = StringExtensionsKt.toSentenceCase(s)
