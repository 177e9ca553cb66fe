/*
 * Handles the fan-speed seek bar in one light/fan row. While the fan checkbox is ticked, each
 * change shows the raw progress as the speed and picks the off or coloured fan image. It then
 * stores FanDimmValueConverter's send value for that progress as the status of the appliance at
 * the row's position. A clear checkbox makes every change a no-op, and the touch callbacks are
 * empty.
 */
package com.syroza.internetofthings.views.schedule

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.ThemeUtils

class LightFanSpeedListener(
    private val holder: ScheduleAddEditFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: ScheduleAddEditFragment, private val position: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {

            // The label shows the progress itself, while the stored value goes through the
            // converter first.
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
            val sendVal = FanDimmValueConverter().getFanSendValFromProg(progress).toString()
            if (progress == 0) { //if progress shows 0 set image as off
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.fanOffImage,
                        fragment.context!!
                    )
                )
                // Tag 0 goes with the off image and tag 1 with the coloured one.
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.fanColoured,
                        fragment.context!!
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
            }
            // Needs selectedAppliances to be non-null with an entry at position, and context!!
            // above needs the fragment to be attached.
            fragment.selectedAppliances!![position].applianceStatus = sendVal

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
