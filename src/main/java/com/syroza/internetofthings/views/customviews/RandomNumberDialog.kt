package com.syroza.internetofthings.views.customviews

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.syroza.internetofthings.R

/**
 * Shows the number that the user has to confirm on the module; the caller dismisses it when the
 * module answers.
 */
class RandomNumberDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.random_number_dialog_layout)
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun showRandomNumber(randomNumber: String) {
        findViewById<TextView>(R.id.random_number_text).text = randomNumber
        show()
    }
}
