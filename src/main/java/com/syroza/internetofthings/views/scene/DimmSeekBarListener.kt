/*
 * Seek bar listener for a dimmer row in the scene editor. While the row's checkbox is ticked, each
 * progress change updates the percent label, the light icon and its tag, and the status of the
 * matching entry in the adapter's appliance list. FanDimmValueConverter converts the progress
 * twice: once for display and once for the stored value.
 */
package com.syroza.internetofthings.views.scene

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.setImageAttr

class DimmSeekBarListener(private val holder: SceneAddEditFragment.DimmAdapter.DimmViewHolder,
                              private val adapter: SceneAddEditFragment.DimmAdapter,
                              private val position: Int)
    : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {

        // An unticked row ignores the seek bar entirely, so the label, icon and stored status keep
        // their last values.
        if (holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {

            // Show dimm percent
            var sendValue = FanDimmValueConverter().getDimmPercentFromProg(value).toString()
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = sendValue


            // Value to send for the dimm level
            sendValue = FanDimmValueConverter().getDimmSendValFromProg(value,"iot")

            // Only progress 0 counts as off, giving the off icon and tag 0; any other value gives
            // the on icon and tag 1.
            if (value == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOnImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
            }

            adapter.applianceList[position].applianceStatus = sendValue
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
