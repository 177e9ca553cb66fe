/*
 * Dialog callback that dismisses the dialog, then hands the Wifi value to the activity's
 * finishWithData, in that order.
 */
package com.syroza.internetofthings.views.configuration

import android.content.DialogInterface

import com.syroza.internetofthings.utility.Wifi

class DismissAndFinishListener(
    private val activity: BluetoothConfigurationActivityPartTwo,
    private val wifi: Wifi,
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        activity.finishWithData(wifi)
    }
}
