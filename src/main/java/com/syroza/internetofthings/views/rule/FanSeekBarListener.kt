/*
 * Keeps a fan row of the rule editor in step with its speed seek bar. While the row's checkbox is
 * ticked, each change shows the raw progress as the speed, swaps the fan image and its 0/1 tag,
 * and stores a converted value as that row's appliance status.
 */
package com.syroza.internetofthings.views.rule

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.setImageAttr

class FanSeekBarListener(
    private val holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
    private val fragment: SetRuleFragment,
    private val position: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val scene_fan_checkbox = holder.itemView.findViewById(R.id.scene_fan_checkbox) as CheckBox

        // Unticked rows ignore the bar, so their stored status stays as it was.
        if (scene_fan_checkbox.isChecked) {
            (holder.itemView.findViewById(R.id.scene_fan_speed_txt) as TextView).text = progress.toString()
            val data = FanDimmValueConverter().getFanSendValFromProg(progress).toString()

            // Zero shows the off image with tag 0, and anything else shows the coloured fan with
            // tag 1.
            if (progress == 0) {
                (holder.itemView.findViewById(R.id.scene_fan_img) as ImageView).setImageAttr(R.attr.fanOffImage)
                (holder.itemView.findViewById(R.id.scene_fan_img) as ImageView).tag = 0
            } else {
                (holder.itemView.findViewById(R.id.scene_fan_img) as ImageView).setImageAttr(R.attr.fanColoured)
                (holder.itemView.findViewById(R.id.scene_fan_img) as ImageView).tag = 1
            }
            fragment.selectedAppliances!![position].applianceStatus = data
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
