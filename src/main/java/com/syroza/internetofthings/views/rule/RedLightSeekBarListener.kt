/*
 * Keeps a red light row of the rule editor in step with its seek bar. While the row's checkbox is
 * ticked, each change shows a percent derived from the progress, builds a comma-separated colour
 * string, swaps the bulb image and its 0/1 tag, then stores and logs that string as the row's
 * appliance status.
 */
package com.syroza.internetofthings.views.rule

import android.util.Log
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.setImageAttr

class RedLightSeekBarListener(
    private val holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: SetRuleFragment,
    private val position: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val cbRedLight = holder.itemView.findViewById(R.id.red_light_checkbox) as CheckBox
        if (cbRedLight.isChecked) {
            val redPercent = RedLightPercentCalculator().convertProgressToPercentRedLight(progress)
            (holder.itemView.findViewById(R.id.red_light_percent_text) as TextView).setText("$redPercent")
            val red_status = "1"
            val blue_status = "000"
            val green_status = "000"
            // Pads progress to three digits, so 7 becomes "007".
            val red = String.format(
                "%03d",
                progress
            )
            // Fields go status, red, blue, green, so progress 7 gives "1,007,000,000", with blue
            // and green fixed at "000".
            val data = red_status + "," + red + "," + blue_status + "," + green_status
            if (progress == 0) {
                (holder.itemView.findViewById(R.id.red_light_image) as ImageView).setImageAttr(R.attr.lightOffImage)
                (holder.itemView.findViewById(R.id.red_light_image) as ImageView).setTag(0)
            } else {
                (holder.itemView.findViewById(R.id.red_light_image) as ImageView).setImageAttr(R.attr.lightOnImage)
                (holder.itemView.findViewById(R.id.red_light_image) as ImageView).setTag(1)
            }

            fragment.selectedAppliances!![position].applianceStatus = data
            // Logs the appliance id and the status just written, at error level.
            Log.e("ruleData==", "appId =" + fragment.selectedAppliances!![position].applianceId + " applianceStatus =" + fragment.selectedAppliances!![position].applianceStatus)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
