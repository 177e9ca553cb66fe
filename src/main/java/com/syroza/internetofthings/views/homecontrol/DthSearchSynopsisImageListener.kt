/*
 * Glide listener for the search synopsis dialog that stops and hides the dialog's shimmer
 * placeholder once the image request ends, whether the image loaded or not. Each callback finds
 * the shimmer by id in the dialog given at construction.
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

class DthSearchSynopsisImageListener(private val synopsisDialog: Dialog) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility = View.GONE

        // Returning false lets Glide display the drawable in the target as normal.
        return false
    }

    /**
     * A failed request hides the shimmer too, so no loading effect is left behind.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility = View.GONE

        // False means Glide still runs its own failure handling.
        return false
    }
}
