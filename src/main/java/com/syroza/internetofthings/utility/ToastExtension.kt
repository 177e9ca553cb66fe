/*
 * Shortcuts for showing a toast from a Context or a Fragment, each taking either a string resource
 * id or a literal string, with a short duration by default.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

// Mark:- Showing toast
fun Context.showToast(message: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}


fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}


// Mark:- Showing toast from fragment
fun Fragment.showToast(message: Int, length: Int = Toast.LENGTH_SHORT) {
    // A fragment not attached to a host has a null context, and then nothing is shown.
    this.context?.let { Toast.makeText(it, message, length).show() }
}


fun Fragment.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
    this.context?.let { Toast.makeText(it, message, length).show() }
}
