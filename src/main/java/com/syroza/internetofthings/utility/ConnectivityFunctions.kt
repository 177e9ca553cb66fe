package com.syroza.internetofthings.utility

import android.content.Context

// Kotlin entry points of the Java file facade ConnectivityUtilKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun checkConnectedToZemote(context: Context): Boolean = ConnectivityUtilKt.checkConnectedToZemote(context)
