/*
 * Single shared callback that dismisses whatever Dialog it is given.
 */
package com.syroza.internetofthings.views.rule

import android.app.Dialog

object DialogDismissHandler : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
