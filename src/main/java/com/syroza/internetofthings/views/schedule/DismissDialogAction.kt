/*
 * Singleton function value that dismisses whatever Dialog it is given.
 */
package com.syroza.internetofthings.views.schedule

import android.app.Dialog

object DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialogInterface: Dialog) {
        dialogInterface.dismiss()
    }
}
