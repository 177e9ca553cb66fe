/*
 * Dismisses whatever dialog it is given, ignoring which button was pressed.
 */
package com.syroza.internetofthings.views.guest

import android.content.DialogInterface

object DismissOnClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
