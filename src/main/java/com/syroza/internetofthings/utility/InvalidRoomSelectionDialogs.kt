package com.syroza.internetofthings.utility

import android.content.Context

// Kotlin entry points of the Java file facade InvalidRoomSelectionDialogKt: each one forwards to the single definition
// there, in the form its Kotlin callers use.

fun showInvalidRoomSelectionDialog(context: Context?, roomName: String) =
    InvalidRoomSelectionDialogKt.showInvalidRoomSelectionDialog(context, roomName)
