/*
 * Stateless singleton dialog callback taking only the dialog, which it simply dismisses.
 */
package com.syroza.internetofthings.views.configuration

import android.content.DialogInterface

object DismissDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
