/*
 * Keeps one light row of the rule editor in step with its dimmer seek bar. While the row's
 * checkbox is ticked, each progress change updates the percent label, swaps the bulb image and its
 * 0/1 tag, and writes a converted value into the fragment's selected appliance at the given
 * position.
 */
package com.syroza.internetofthings.views.rule

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.setImageAttr

class DimmSeekBarListener(
    private val holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: SetRuleFragment,
    private val position: Int
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val checkBox = holder.itemView.findViewById(R.id.scene_dimm_checkbox) as CheckBox

        // An unticked row leaves the label, image and stored status untouched.
        if (checkBox.isChecked) {
            val dimmPercent = FanDimmValueConverter().getDimmPercentFromProg(progress)
            (holder.itemView.findViewById(R.id.scene_dimm_per_txt) as TextView).text = dimmPercent.toString()
            val data = FanDimmValueConverter().getDimmSendValFromProg(progress, "iot")
            // Zero progress counts as off, and the tag mirrors the image shown.
            if (progress == 0) {
                (holder.itemView.findViewById(R.id.scene_dimm_light_img) as ImageView).setImageAttr(R.attr.lightOffImage)
                (holder.itemView.findViewById(R.id.scene_dimm_light_img) as ImageView).tag = 0
            } else {
                (holder.itemView.findViewById(R.id.scene_dimm_light_img) as ImageView).setImageAttr(R.attr.lightOnImage)
                (holder.itemView.findViewById(R.id.scene_dimm_light_img) as ImageView).tag = 1
            }
            // The !! throws if the list is null, and position must index into it.
            fragment.selectedAppliances!![position].applianceStatus = data
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
