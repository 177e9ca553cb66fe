/*
 * Handles the red-light seek bar of one light/fan row. When the red-light checkbox is ticked, each
 * change shows a percentage from RedLightPercentCalculator and sets the on or off light image. It
 * then stores a comma-separated status string for the appliance at the row's position and logs
 * that appliance's id and status. With the checkbox clear it does nothing, and the touch callbacks
 * are empty.
 */
package com.syroza.internetofthings.views.schedule

import android.util.Log
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.ThemeUtils

class LightFanRedLightListener(
    private val holder: ScheduleAddEditFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: ScheduleAddEditFragment,
    private val position: Int

) : SeekBar.OnSeekBarChangeListener {


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


        if (holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {


            val redLightPercentCalculator = RedLightPercentCalculator()

            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                redLightPercentCalculator.convertProgressToPercentRedLight(progress)
                    .toString()

            val status = ("1" + ",")
            // Pads progress to three digits, so 5 becomes "005" and 42 becomes "042", while 1000
            // or more keeps all its digits.
            var value = "%03d".format(progress)
            // With progress 42 the stored string is "1,042,000,000".
            val sendVal: String =
                status + value + ",000,000"
            if (progress == 0) {
                //if progress shows 0 set image as off
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOffImage,
                        fragment.context!!
                    )
                )
                // Tag 0 goes with the off image and tag 1 with the on image.
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
            } else {

                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOnImage,
                        fragment.context!!
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1


            }
            // Needs a non-null selectedAppliances list with an entry at position.
            fragment.selectedAppliances!![position].applianceStatus = sendVal
            // Reads the entry back after the write, so the log shows the status just stored.
            Log.e(
                "scheduleData==",
                "appId =${fragment.selectedAppliances!![position].applianceId} applianceStatus =${fragment.selectedAppliances!![position].applianceStatus}"
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
