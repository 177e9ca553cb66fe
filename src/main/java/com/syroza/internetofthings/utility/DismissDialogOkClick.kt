/*
 * OK button handler that dismisses the dialog and ignores the button index.
 */
package com.syroza.internetofthings.utility

import android.content.DialogInterface

object DismissDialogOkClick : ((DialogInterface, Int) -> Unit) {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
