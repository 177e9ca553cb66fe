/*
 * Button handler that closes the dialog, then pops the top entry off the given fragment manager's
 * back stack.
 */
package com.syroza.internetofthings.utility

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager

class DismissAndPopBackClick(private val fragmentManager: FragmentManager) : ((DialogInterface, Int) -> Unit) {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragmentManager.popBackStack()
    }
}
