/*
 * Click callback that dismisses the dialog, ignoring which button was pressed.
 */
package com.syroza.internetofthings.views.rule

import android.content.DialogInterface

object DialogDismissClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
