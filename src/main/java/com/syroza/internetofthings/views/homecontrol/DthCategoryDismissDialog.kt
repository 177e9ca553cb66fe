/*
 * Function object that dismisses whichever Dialog it is invoked with.
 */
package com.syroza.internetofthings.views.homecontrol

import android.app.Dialog

object DthCategoryDismissDialog: (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
