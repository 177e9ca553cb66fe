/*
 * Dismisses whatever dialog AlertManager last showed, but only if it is still showing.
 */
package com.syroza.internetofthings.utility

object DismissCurrentDialog: (() -> Unit) {
    override fun invoke() {
        if (AlertManager.dialog != null && AlertManager.dialog!!.isShowing) {
            AlertManager.dialog?.dismiss()
        }
    }
}
