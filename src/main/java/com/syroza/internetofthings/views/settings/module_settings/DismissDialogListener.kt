/*
 * Shared stateless callback that dismisses whichever dialog it is given.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog

object DismissDialogListener : Function1<Dialog, Unit> {

    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
