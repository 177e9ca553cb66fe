/*
 * Closes the dialog and clears wsmChannelDialogShowing without starting authentication.
 */
package com.syroza.internetofthings.views.addappliance

import android.app.Dialog

class AuthDialogDismissListener(private val fragment: ApplianceListFragment) : (Dialog) -> Unit {
  override fun invoke(it: Dialog) {
    fragment.wsmChannelDialogShowing = false
    it.dismiss()
  }
}
