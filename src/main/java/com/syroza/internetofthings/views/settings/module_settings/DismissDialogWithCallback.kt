/*
 * A dialog action that runs the callback first and then dismisses the dialog, so the callback runs
 * while the dialog is still showing.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog

class DismissDialogWithCallback(
        private val callback: () -> Unit
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        callback()
        dialog.dismiss()
    }

}
