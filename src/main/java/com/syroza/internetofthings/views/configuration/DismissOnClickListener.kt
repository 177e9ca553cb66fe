/*
 * Stateless click callback that dismisses its dialog and disregards the button argument.
 */
package com.syroza.internetofthings.views.configuration

import android.content.DialogInterface

object DismissOnClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
