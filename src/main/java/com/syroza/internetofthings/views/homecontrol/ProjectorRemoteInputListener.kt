/*
 * Hands text typed into the remote input dialog to the projector fragment, only when its
 * connection check passes.
 */
package com.syroza.internetofthings.views.homecontrol

import com.syroza.internetofthings.views.customviews.RemoteInputDialog

class ProjectorRemoteInputListener(private val fragment: ProjectorRemoteFragment) : RemoteInputDialog.ResultListener {
    override fun onDone(result: String) {
        if (fragment.checkInternetConnection())
            // The text goes out prefixed with INPUT$, so 7 becomes INPUT$7.
            fragment.generateRawData("INPUT$$result")
    }
}
