/*
 * Function object that dismisses the Dialog it is invoked with.
 */
package com.syroza.internetofthings.views.homecontrol

import android.app.Dialog

object HomeFragmentDismissDialog: (Dialog) -> Unit {
    override fun invoke(dialogInterface: Dialog) {
        dialogInterface.dismiss()
    }
}
