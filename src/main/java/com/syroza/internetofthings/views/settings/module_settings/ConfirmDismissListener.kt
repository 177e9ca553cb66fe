/*
 * Dialog callback that runs the supplied confirm action first and then dismisses the dialog it
 * receives.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog

class ConfirmDismissListener(
    private val confirm: Function0<Unit>
) : Function1<Dialog, Unit> {

    override fun invoke(dialog: Dialog) {
        confirm()
        dialog.dismiss()
    }
}
