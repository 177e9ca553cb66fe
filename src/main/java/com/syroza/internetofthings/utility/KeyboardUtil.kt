/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a window token, so the
 * Activity overload passes on the currently focused view.
 */
package com.syroza.internetofthings.utility

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyboardUtil {

    companion object {

        fun dismissKeyboard(activity: Activity) {
            //COMMENT: Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.window.currentFocus
            dismissKeyboard(view)
        }

        fun dismissKeyboard(view: View?) {
            // If there is no focused view, imm is null and nothing happens.
            val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if(imm?.isAcceptingText == true) {
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }

        fun showKeyboard(view: View) {
            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }

    }
}
