/*
 * Singleton click-style callback that dismisses the dialog and ignores the integer argument.
 */
package com.syroza.internetofthings.views.scene

import android.content.DialogInterface

object DismissDialogInterfaceAction: Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
