/*
 * Two-argument dialog callback that dismisses the dialog and ignores the button index.
 */
package com.syroza.internetofthings.views.guest

import android.content.DialogInterface

object DismissDialogListener : (DialogInterface, Int) -> Unit{
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
