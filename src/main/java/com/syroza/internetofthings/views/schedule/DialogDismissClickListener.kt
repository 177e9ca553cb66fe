/*
 * Dismisses the dialog on a click; the index i is ignored.
 */
package com.syroza.internetofthings.views.schedule

import android.content.DialogInterface

object DialogDismissClickListener {
    fun dismiss(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
