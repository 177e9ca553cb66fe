/*
 * Supplies one shared function object that dismisses whichever Dialog it is invoked with.
 */
package com.syroza.internetofthings.views.rule

import android.app.Dialog

internal class DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }

    companion object {
        val dismissAction = DismissDialogAction()
    }
}
