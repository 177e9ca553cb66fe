package com.syroza.internetofthings.views.homecontrol

import android.app.Dialog

/**
 * Function object, so dismissal can be passed as a (Dialog) -> Unit value.
 */
object DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialogInterface: Dialog) {
        dialogInterface.dismiss()
    }
}
