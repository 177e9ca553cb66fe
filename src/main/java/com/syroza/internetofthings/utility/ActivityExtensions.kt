package com.syroza.internetofthings.utility

import android.app.Activity

// Kotlin entry points of the Java file facade ActivityExtKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun Activity.setOrientationLock() = ActivityExtKt.setOrientationLock(this)

@JvmName("setOrientationLockOf")
fun setOrientationLock(activity: Activity) = ActivityExtKt.setOrientationLock(activity)
