/*
 * Function object that dismisses whichever Dialog it is invoked with.
 */
package com.syroza.internetofthings.views.guest

import android.app.Dialog

object DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }

}
