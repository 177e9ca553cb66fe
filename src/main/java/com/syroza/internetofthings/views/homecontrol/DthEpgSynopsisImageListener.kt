/*
 * Glide listener for the EPG synopsis dialog that stops and hides the dialog's shimmer placeholder
 * when the image request completes, on success and on failure alike. The dialog passed in must
 * contain the shimmer view, since each callback looks it up by id.
 */
package com.syroza.internetofthings.views.homecontrol

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.syroza.internetofthings.R
import com.facebook.shimmer.ShimmerFrameLayout

class DthEpgSynopsisImageListener(private val synopsisDialog: Dialog) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility = View.GONE

        // Returning false lets Glide put the drawable into the target itself.
        return false
    }

    /**
     * On failure the shimmer is cleared the same way, so the dialog does not stay in a loading
     * state.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility = View.GONE

        // False hands the failure back to Glide for its normal handling.
        return false
    }
}
