/*
 * Dims a view to 0.8 alpha and stops it taking clicks or focus.
 */
package com.syroza.internetofthings.views.settings.room_structure

import android.view.View

object DisableViewClickListener : (View) -> Unit {
    override fun invoke(view: View) {
        view.apply {
            isClickable = false
            isFocusable = false
            alpha = 0.8F
        }
    }
}
