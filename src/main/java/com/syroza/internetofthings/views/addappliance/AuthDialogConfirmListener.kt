/*
 * On confirm it closes the dialog, clears the fragment's wsmChannelDialogShowing flag, then starts
 * authentication with AddApplianceCompletion as the callback.
 */
package com.syroza.internetofthings.views.addappliance

import android.app.Dialog
import com.syroza.internetofthings.models.ApplianceData

class AuthDialogConfirmListener(
  private val fragment: ApplianceListFragment,
  private val data: ApplianceData,
  private val adapter: ApplianceListFragment.ApplianceListAdapter
) : (Dialog) -> Unit {
  override fun invoke(dialog: Dialog) {
    dialog.dismiss()
    fragment.wsmChannelDialogShowing = false
    fragment.showAuthenticationDialog(AddApplianceCompletion(data, fragment, adapter))
  }
}
