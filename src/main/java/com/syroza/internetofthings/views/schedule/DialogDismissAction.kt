/*
 * Closes the dialog it is given, with no other side effect.
 */
package com.syroza.internetofthings.views.schedule

import android.app.Dialog

object DialogDismissAction {
    fun dismiss(dialogInterface: Dialog) {
        dialogInterface.dismiss()
    }

}
