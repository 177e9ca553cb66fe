/*
 * Seek bar listener for a fan row in the scene editor. While the row's checkbox is ticked, a
 * progress change shows the raw progress as the speed and swaps the fan icon and its tag. It also
 * stores a value converted by FanDimmValueConverter as the status of the adapter's appliance at
 * this position.
 */
package com.syroza.internetofthings.views.scene

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.setImageAttr

class FanSeekBarListener(private val holder: SceneAddEditFragment.FanAdapter.FanViewHolder,
                              private val adapter: SceneAddEditFragment.FanAdapter,
                              private val position: Int)
    : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {

        // Nothing is updated while the row is unticked, so the stored status reflects only changes
        // made with the box checked.
        if (holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {

            // Show fan speed
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = value.toString()
            // Value to send for the fan speed
            val sendFanVal = FanDimmValueConverter().getFanSendValFromProg(value).toString()

            // Only progress 0 selects the off icon and tag 0; any other value gives the coloured
            // icon and tag 1.
            if (value == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
            }

            adapter.applianceList[position].applianceStatus = sendFanVal

        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
