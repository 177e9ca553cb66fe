/*
 * Function object that dismisses the DialogInterface it is invoked with.
 */
package com.syroza.internetofthings.views.homecontrol

import android.content.DialogInterface

object HomeActivityDismissDialog: (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }
}
