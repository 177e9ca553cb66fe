/*
 * Handles the red channel of a moodlight row. Green and blue come from the other two seek bars on
 * the same row, so moving any one slider rebuilds the whole colour. The colour drives the circle
 * preview. It is also written as the status of the first appliance detail for this position in the
 * fragment's selected rooms.
 */
package com.syroza.internetofthings.views.scene

import android.graphics.Color
import android.util.Log
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar

import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.CircleColourDrawable

class MoodlightRedSeekBarListener(val holder: SceneAddEditFragment.ApplianceAdapter.ApplianceViewHolder,
                                    val fragment: SceneAddEditFragment,
                                    val adapter: SceneAddEditFragment.ApplianceAdapter,
                                    val position: Int) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {

        // Ignored unless the row is ticked and the power image's tag is the Int 1.
        if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked
                && holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
            val g = holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
            val b = holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

            val colour = Color.argb(255, value, g, b)
            holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img).setImageDrawable(CircleColourDrawable(colour))

            val paddedRed = String.format("%03d", value)
            val paddedGreen = String.format("%03d", g)
            val paddedBlue = String.format("%03d", b)

            // Fixed format: "1", then red, green and blue padded to three digits. For example,
            // red=9, g=80, b=200 gives "1,009,080,200"; the log shows them unpadded.
            val moodStatus = "1,$paddedRed,$paddedGreen,$paddedBlue"
            fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = moodStatus

            Log.e("MOODLIGHT==","redCol ="+""+value + " appStat = "+"1,$value,$g,$b")
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
