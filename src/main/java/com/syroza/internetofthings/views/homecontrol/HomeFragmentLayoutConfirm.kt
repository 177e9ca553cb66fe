/*
 * Confirm action for the room layout dialog: it saves the chosen layout only when it differs from
 * the value held when the dialog opened, then closes the dialog.
 */
package com.syroza.internetofthings.views.homecontrol

import android.content.DialogInterface

import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController

import kotlin.jvm.internal.Ref

class HomeFragmentLayoutConfirm(private val original: Ref.ObjectRef<String>, private val fragment: HomeFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        // original holds the starting layout, so confirming without a change writes nothing.
        if (original.element != fragment.layoutType) {
            fragment.mDbManager.updateUiDataFor("roomLayoutType", fragment.layoutType, 0)

            // With rollId 1 the change is also pushed through InstantUpdateController under
            // ROOM_LAYOUT.
            if (fragment.rollId == 1) {
                val instantUpdateController = InstantUpdateController(fragment.activity!!.applicationContext)
                instantUpdateController.updateUIDataTable("ROOM_LAYOUT")
            }
        }

        // The dialog is dismissed in every case, changed or not.
        dialogInterface.dismiss()
    }
}
