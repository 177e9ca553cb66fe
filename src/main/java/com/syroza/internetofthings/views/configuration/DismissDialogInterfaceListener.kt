/*
 * Button-click dialog callback that only dismisses the dialog, ignoring which button fired.
 */
package com.syroza.internetofthings.views.configuration

import android.content.DialogInterface

object DismissDialogInterfaceListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
