package com.syroza.internetofthings.utility

import android.app.Activity
import android.view.View

// Kotlin entry points of the Java file facade KeyboardUtilKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun Activity.dismissKeyboard() = KeyboardUtilKt.dismissKeyboard(this)

fun View.dismissKeyboard() = KeyboardUtilKt.dismissKeyboard(this)

fun View.showKeyboard() = KeyboardUtilKt.showKeyboard(this)
