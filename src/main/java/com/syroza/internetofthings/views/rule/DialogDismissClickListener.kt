package com.syroza.internetofthings.views.rule

import android.content.DialogInterface

/**
 * Dismisses the dialog on any click; the Int argument is ignored.
 */
object DialogDismissClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        p1.dismiss()
    }
}
