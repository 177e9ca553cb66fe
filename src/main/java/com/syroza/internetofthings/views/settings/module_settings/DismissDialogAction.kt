/*
 * A single shared dialog action that only dismisses the dialog it receives.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog

object DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
