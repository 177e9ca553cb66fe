/*
 * Glide listener bound to one channel row's view holder; when the row's image request succeeds or
 * fails, both callbacks route through stopShimmer, which removes that row's loading placeholder.
 */
package com.syroza.internetofthings.views.homecontrol

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.syroza.internetofthings.R
import com.facebook.shimmer.ShimmerFrameLayout

class DthChannelShimmerListener(private val holder: DthCategoryFragment.DthChannelAdapter.DthChannelViewHolder) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        stopShimmer()
        // False keeps Glide's default behaviour of setting the image on the target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        stopShimmer()
        // A failed load still clears the placeholder, and false leaves error handling to Glide.
        return false
    }

    /**
     * Stops the shimmer only if it is running, then always hides it, so repeated calls on the same
     * row are harmless.
     */
    fun stopShimmer() {
        if (holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted())
            holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).stopShimmer()  //Stopping Shimmer effect
        holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).visibility = View.GONE
    }
}
