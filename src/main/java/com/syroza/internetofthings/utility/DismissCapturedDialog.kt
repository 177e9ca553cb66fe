/*
 * Dismisses the one dialog captured at construction, and does nothing when it is null.
 */
package com.syroza.internetofthings.utility

import android.app.AlertDialog

class DismissCapturedDialog(val dialog: AlertDialog?): (() -> Unit) {
    override fun invoke() {
        dialog?.dismiss()
    }
}
