/*
 * Seek bar listener for a red light row. While its checkbox is ticked, each progress change shows
 * a percent computed by RedLightPercentCalculator and toggles the light icon and its tag. It
 * writes a status string directly into the ApplianceData given at construction instead of looking
 * the appliance up through an adapter or fragment.
 */
package com.syroza.internetofthings.views.scene

import android.util.Log
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.setImageAttr

class RedLightSeekBarListener(private val holder: SceneAddEditFragment.ApplianceAdapter.ApplianceViewHolder,
                              private val rlData: ApplianceData) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        if (holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {

            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "" + RedLightPercentCalculator().convertProgressToPercentRedLight(progress)

            // Only the first of the three fields follows the progress, padded to three digits; the
            // other two stay zero, so progress 45 gives "1,045,000,000".
            val redLightStatus = "1," + String.format("%03d", progress) + ",000,000"
            // Only progress 0 shows the off icon with tag 0; any other progress shows the on icon
            // with tag 1.
            if (progress == 0) {
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOnImage)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
            }

            rlData.applianceStatus = redLightStatus
            Log.e("sceneData==", "appId =" + rlData.applianceId + " applianceStatus =" + rlData.applianceStatus)

        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
