/*
 * Hands text typed into the remote input dialog to the home theatre fragment, only when its
 * connection check passes.
 */
package com.syroza.internetofthings.views.homecontrol

import com.syroza.internetofthings.views.customviews.RemoteInputDialog

class HomeTheatreRemoteInputListener(private val fragment: HomeTheatreRemoteFragment) : RemoteInputDialog.ResultListener {
    override fun onDone(result: String) {
        if (fragment.checkInternetConnection())
            // Sent as INPUT$ plus the text, so ab becomes INPUT$ab.
            fragment.generateRawData("INPUT$$result")
    }
}
