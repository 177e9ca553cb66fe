/*
 * Function object that switches the home activity to the fragment at a given position and animates
 * showing or hiding the right-hand detail pane.
 */
package com.syroza.internetofthings.views.homecontrol

import android.view.View
import android.widget.FrameLayout

import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.CustomSlidePaneLayout

import androidx.transition.Transition
import androidx.transition.TransitionManager

class HomeActivityFragmentSelector(private val activity: HomeActivity, private val transition: Transition): (Int, Boolean) -> Unit {
    override fun invoke(position: Int, hasDetail: Boolean) {
        activity.selectFragment(position)
        // The delayed transition must start before the visibility change below so that
        // TransitionManager animates the change.
        TransitionManager.beginDelayedTransition(activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!, transition)
        // True shows the right frame, for example for a two-pane layout; false collapses it with
        // GONE.
        if (hasDetail) {
            activity.findViewById<FrameLayout>(R.id.frame_layout_right)!!.visibility = View.VISIBLE
        } else {
            activity.findViewById<FrameLayout>(R.id.frame_layout_right)!!.visibility = View.GONE
        }
    }
}
