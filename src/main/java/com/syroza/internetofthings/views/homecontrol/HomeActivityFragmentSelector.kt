package com.syroza.internetofthings.views.homecontrol

import android.view.View
import android.widget.FrameLayout

import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.CustomSlidePaneLayout

import o1.i0_2
import o1.l0_2

class HomeActivityFragmentSelector(private val activity: HomeActivity, private val transition: i0_2): (Int, Boolean) -> Unit {
    override fun invoke(position: Int, hasDetail: Boolean) {
        // The fragment is selected before the sliding pane is updated with the given transition.
        activity.selectFragment(position)
        l0_2.b(activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!, transition)
        // The right-hand frame is shown only when hasDetail is true; GONE frees its layout space.
        if (hasDetail) {
            activity.findViewById<FrameLayout>(R.id.frame_layout_right)!!.visibility = View.VISIBLE
        } else {
            activity.findViewById<FrameLayout>(R.id.frame_layout_right)!!.visibility = View.GONE
        }
    }
}
