package com.syroza.internetofthings.views.customviews

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Dialog that shows the caller's view on a transparent, full-width window.
 */
class AppDialog(context: Context, view: View) : Dialog(context) {
    init {
        (view.parent as? ViewGroup)?.removeView(view)
        setContentView(view)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
