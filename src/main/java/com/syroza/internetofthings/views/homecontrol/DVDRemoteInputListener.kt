/*
 * Hands text typed into the remote input dialog to the DVD remote fragment, only when its
 * connection check passes.
 */
package com.syroza.internetofthings.views.homecontrol

import com.syroza.internetofthings.views.customviews.RemoteInputDialog

class DVDRemoteInputListener(private val fragment: DVDRemoteFragment) : RemoteInputDialog.ResultListener {
    override fun onDone(result: String) {
        if (fragment.checkInternetConnection())
            // The template yields INPUT$ followed by the text, so a result of 42 is sent as
            // INPUT$42.
            fragment.generateRawData("INPUT$$result")
    }
}
