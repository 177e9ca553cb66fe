/*
 * Stateless singleton function that dismisses the dialog passed to it.
 */
package com.syroza.internetofthings.views.scene

import android.app.Dialog

object DismissViewDialogAction: Function1<Dialog, Unit> {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
