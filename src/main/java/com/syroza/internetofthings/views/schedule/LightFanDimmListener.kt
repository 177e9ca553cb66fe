/*
 * Reacts to the dimmer seek bar in one light/fan row of the schedule editor. While that row's dim
 * checkbox is ticked, each progress change updates the percent label and switches the light image
 * between off and on. It also stores the converted send value as the status of the appliance at
 * the row's position. The touch start and stop callbacks do nothing.
 */
package com.syroza.internetofthings.views.schedule

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.ThemeUtils

class LightFanDimmListener(
    private val holder: ScheduleAddEditFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: ScheduleAddEditFragment,
    private val position: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // If the checkbox is clear, the label and the stored status stay as they were, so dragging
        // has no effect.
        if (holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {

            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text =
                FanDimmValueConverter().getDimmPercentFromProg(progress).toString()
            val sendVal = FanDimmValueConverter().getDimmSendValFromProg(progress, "iot")
            if (progress == 0) { //if progress shows 0 set image as off
                // The fragment must be attached here, because context!! throws when it has no
                // context.
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(
                    ThemeUtils.getResourceId(R.attr.lightOffImage, fragment.context!!)
                )
                // The tag follows the image: 0 when it shows off, 1 when it shows on.
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(
                    ThemeUtils.getResourceId(R.attr.lightOnImage, fragment.context!!)
                )
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
            }
            // Needs selectedAppliances to be non-null and to hold an entry at position.
            fragment.selectedAppliances!![position].applianceStatus = sendVal

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
