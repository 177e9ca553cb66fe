package com.syroza.internetofthings.views.schedule

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import java.util.ArrayList

/**
 * Lets the user choose which appliances a schedule includes and the state each one should be set
 * to. The choices are kept in selectedAppliances.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    /**
     * This list is read and edited in place by the adapter. Row controls rewrite applianceStatus
     * and unchecking can remove entries. Every access uses !!, so the list must be set before any
     * row is bound.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null
    // RecyclerView Adapter for Lights/Fans
    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {
        /**
         * The holder keeps no view references, so every bind and listener looks its child views up
         * by id.
         */
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
        /**
         * Binds one row by view type: 17 light, 18 fan, 19 dimmable light, 20 power module, 35 red
         * light. Each branch draws the row from applianceStatus and then attaches listeners that
         * write the row's state back into the same list entry. "a" marks an appliance that is
         * listed but unchecked, and "0" marks one that is checked but off.
         */
        override fun onBindViewHolder(holder: LightFanViewHolder, position: Int) {
            /**
             * The type must be one of the codes inflated in onCreateViewHolder. Any other code
             * binds nothing.
             */
            val viewType = getItemViewType(position)
            when (viewType) {
                // light
                17 -> {
                    holder.itemView.findViewById<TextView>(R.id.light_name).text =
                        selectedAppliances!![position].applianceName
                    // Light status has three cases. "a" draws the row unchecked and faded. "1"
                    // draws it checked with the on image. Any other value draws it checked with
                    // the off image.
                    var isOn = selectedAppliances!![position].applianceStatus
                    if (isOn == "a") {
                        // Images come from theme attributes via ThemeUtils, so they follow the
                        // active theme.
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        // 0.3 alpha marks a row excluded from the schedule, and 1.0 marks an
                        // included row. All row types use these same two values.
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3F
                    } else if (isOn == "1") {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1.0F
                    }else {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1.0F
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if(isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.light_image).tag=="0"){
                                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                selectedAppliances!![position].applianceStatus = "1"
                                // The save button check is repeated each time an appliance's
                                // inclusion changes.
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            // The enabled state of the name view decides what unchecking means. If
                            // it is enabled, the appliance is removed from the list. If not, it
                            // stays in the list with status "0".
                            if(holder.itemView.findViewById<TextView>(R.id.light_name).isEnabled){
                                // removeAt shifts every later entry down by one index. The
                                // listeners index selectedAppliances by the position they were
                                // bound with, so rows only line up again after a rebind.
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                if(holder.itemView.findViewById<TextView>(R.id.light_name).isVisible){
                                    notifyDataSetChanged()
                                }
                            }else{
                                selectedAppliances!![position].applianceStatus = "0"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // light image listener
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setOnClickListener {
                        // Tapping the image toggles on/off only while the row is checked. An
                        // unchecked row ignores the tap.
                        if(holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                                // Changing isChecked fires the checkbox listener, and that
                                // listener may remove this row or set its status again. The status
                                // written just above is therefore not always the final one.
                                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            }else{
                                selectedAppliances!![position].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                            }
                        }
                    }
                }
                // fan
                18 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text =
                        selectedAppliances!![position].applianceName

                    if(position < selectedAppliances!!.size - 1){
                        // The divider is hidden when the next appliance's id contains "FA", so
                        // consecutive fans share one block. The last row's divider is left as
                        // inflated.
                        holder.itemView.findViewById<View>(R.id.bottom_line_fan).visibility = if (selectedAppliances!![position + 1].applianceId.contains("FA")) View.GONE else View.VISIBLE
                        if(holder.itemView.findViewById<View>(R.id.bottom_line_fan).visibility == View.VISIBLE){
                            val params = holder.itemView.findViewById<View>(R.id.bottom_line_fan).layoutParams
                            // This converts 1dp to whole pixels, rounding to nearest. For example,
                            // at density 2.75 the result is 2.75 + 0.5 = 3.25, which truncates to
                            // 3 px.
                            val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                            params.height = height_in_dp
                            holder.itemView.findViewById<View>(R.id.bottom_line_fan).layoutParams = params
                            holder.itemView.findViewById<View>(R.id.bottom_line_fan).setBackgroundColor(
                                ThemeUtils.getData(R.attr.textColor,context!!))
                            }
                    }

                    // "0" means included but off, with the seekbar still enabled. "a" means
                    // excluded, with the seekbar disabled. Any other value is a speed.
                    when (selectedAppliances!![position].applianceStatus) {
                        "0" -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                        }
                        "a" -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3F
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                                .setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))

                            var speedSelected = selectedAppliances!![position].applianceStatus
                            // A status of "8" is shown as speed "4", so both produce the same
                            // seekbar position.
                            if (speedSelected == "8") {
                                speedSelected = "4"
                            }
                            // The converter turns the stored speed status into a seekbar position.
                            // The text shows the position, not the status.
                            val fanValuesConverter = FanDimmValueConverter()
                            val fanProg = fanValuesConverter.getFanProgressFromStatus(speedSelected)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = fanProg
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = fanProg.toString()
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                        }
                    }
                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag=="0"){
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                // Checking a fan row turns it on at the default speed "4". The
                                // seekbar is set from the same converter used when binding, so the
                                // bar and the stored status agree.
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = FanDimmValueConverter().getFanProgressFromStatus("4")
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                                // Setting the progress above already ran the seekbar listener,
                                // which wrote a status converted from that progress. This
                                // assignment has to come after it so the default speed "4" is what
                                // stays stored.
                                selectedAppliances!![position].applianceStatus = "4"
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            // Setting progress to 0 runs the seekbar listener's zero branch, which
                            // stores "0". The explicit status written further down must therefore
                            // come after this line.
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3F

                            // If the name is enabled, unchecking removes the appliance. Otherwise
                            // it stays in the list with "a", the excluded state.
                            if(holder.itemView.findViewById<TextView>(R.id.scene_fan_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                    // Rebinding gives every remaining row's listeners its new
                                    // position after the removal above.
                                    notifyDataSetChanged()
                            }else{
                                selectedAppliances!![position].applianceStatus = "a"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // Fan Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                        // A row tap works only while the row is checked. It switches between on at
                        // speed "4" and "a" while leaving the checkbox checked.
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = FanDimmValueConverter().getFanProgressFromStatus("4")
                                // Setting the progress just above runs the seekbar listener. This
                                // assignment comes last so the stored status is the default "4"
                                // and not the converted value.
                                selectedAppliances!![position].applianceStatus = "4"
                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // scene_fan_img listener
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked){
                            // Tag 1 marks the fan as on. Tapping then stores "0" and unchecks the
                            // row. Otherwise the tap stores the default speed "4" and checks the
                            // row.
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                // Unchecking here fires the checkbox listener, which either
                                // removes the row or marks it "a". The "0" written above does not
                                // survive that step.
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "4"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            }
                        }
                    }

            // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                // This listener runs for programmatic progress changes as well as
                                // user drags, because fromUser is not checked. Unchecking here in
                                // turn fires the checkbox listener.
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            } else {
                                val fanValuesConverter = FanDimmValueConverter()
                                // The converter maps the seekbar progress back to a status string.
                                // The "8" case is folded to "4" below so it matches what binding
                                // expects.
                                val fanSpeedStatus = fanValuesConverter.getFanStatusFromProgress(progress)
                                // status "8" is stored as "4"
                                val selectedFan = if (fanSpeedStatus == "8") {
                                    "4"
                                } else {
                                    fanSpeedStatus
                                }
                                selectedAppliances!![position].applianceStatus = selectedFan
                                // The label shows the raw seekbar progress, not the converted
                                // status.
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                // dimmable light
                19 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).text =
                        selectedAppliances!![position].applianceName
                    if(position < selectedAppliances!!.size - 1){
                        // The divider is hidden only when the next appliance is a dimmable light
                        // ("DL") with a non-zero dimmableStatus.
                        holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).visibility = if(selectedAppliances!![position + 1].applianceId.contains("DL")&&selectedAppliances!![position + 1].dimmableStatus!=0){
                            View.GONE
                        }else{
                            View.VISIBLE}
                        if(holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).visibility == View.VISIBLE){
                            val params = holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).layoutParams
                            val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                            params.height = height_in_dp
                            holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).layoutParams = params
                            holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).setBackgroundColor(
                                ThemeUtils.getData(R.attr.textColor,context!!))
                        }
                    }

                        // "a" means excluded with the seekbar disabled. "0" means included but
                        // off. Any other value is a brightness level.
                        when(selectedAppliances!![position].applianceStatus){
                            "a" -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            }
                            "0" -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                            else -> {
                                var status = selectedAppliances!![position].applianceStatus
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                val fanValuesConverter = FanDimmValueConverter()
                                // The status is converted to a seekbar position, and that position
                                // is converted to the percentage text.
                                val dimmProg = fanValuesConverter.getDimmProgFromStatus(status)
                                val dimmPer = fanValuesConverter.getDimmPercentFromProg(dimmProg)
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = dimmProg
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = dimmPer
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag=="0"){
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                // Checking a dimmable row turns it on at the default level "50".
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = FanDimmValueConverter().getDimmProgFromStatus("50")
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                                // Like the fan row, the seekbar update above runs its listener
                                // first. The default level "50" is written last so it is the value
                                // that stays.
                                selectedAppliances!![position].applianceStatus = "50"
                            }
                        }else{
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                                // If the name is enabled, the appliance is removed from the list.
                                // Otherwise it is kept with status "a".
                                if(holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).isEnabled){
                                    selectedAppliances!!.removeAt(position)
                                    checkSaveBtnApplianceCount()
                                    notifyDataSetChanged()
                                }else{
                                    selectedAppliances!![position].applianceStatus = "a"
                                    checkSaveBtnApplianceCount()
                                }
                        }
                    }

                    // Dimmable Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.dimm_constraint).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked){
                            // A row tap switches between on at "50" and "a" while the checkbox
                            // stays checked.
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = FanDimmValueConverter().getDimmProgFromStatus("50")
                                // This is written after the progress change so "50" overrides
                                // whatever the seekbar listener stored.
                                selectedAppliances!![position].applianceStatus = "50"
                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // scene dimm img listener
                    holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked){
                            // Tag 1 marks the light as on. Tapping then stores "0". Otherwise the
                            // tap stores the default "50" and checks the row.
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                // Unchecking fires the checkbox listener, so the row ends up
                                // removed or marked "a" rather than "0".
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "50"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }
                    }

                    // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Progress 0 switches the light off and unchecks the row. Any other
                            // value is stored as a percentage status.
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            } else {
                                val fanValuesConverter = FanDimmValueConverter()
                                // The stored status is the percentage string derived from the
                                // progress, which is the same form getDimmProgFromStatus reads
                                // back when the row is bound.
                                val dimStatus = fanValuesConverter.getDimmPercentFromProg(progress)
                                selectedAppliances!![position].applianceStatus = dimStatus
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = progress.toString()
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                // power module
                20 -> {
                    holder.itemView.findViewById<TextView>(R.id.power_name).text =
                        selectedAppliances!![position].applianceName
                    var isOn = selectedAppliances!![position].applianceStatus
                    if (isOn == "a") {
                        // The power image depends on both powerModuleType and an on/off flag. Only
                        // status "1" uses the on image.
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3F
                    } else if (isOn == "1") {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1.0F
                    }else {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1.0F
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if(isChecked){
                            // When a checked row becomes checked again, the module is switched on
                            // with status "1".
                            if(holder.itemView.findViewById<ImageView>(R.id.power_image).tag=="0"){
                                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                                selectedAppliances!![position].applianceStatus = "1"
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                            // If the name is enabled, the appliance is removed. Otherwise it is
                            // kept with status "0".
                            if(holder.itemView.findViewById<TextView>(R.id.power_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                if(holder.itemView.findViewById<TextView>(R.id.power_name).isVisible){
                                    notifyDataSetChanged()
                                }
                            }else{
                                selectedAppliances!![position].applianceStatus = "0"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // power image listener
                    holder.itemView.findViewById<ImageView>(R.id.power_image).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked){
                            // While the row is checked, tag 1 switches the module off and unchecks
                            // the row. Otherwise the tap switches it on with "1".
                            if(holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                                // Unchecking fires the checkbox listener, which may remove this
                                // appliance from selectedAppliances.
                                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                            }else{
                                selectedAppliances!![position].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            }
                        }
                    }
                }
                // red light
                35 -> {
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text = selectedAppliances!![position].applianceName
                    // Unlike the fan and dimmable rows, this divider is styled from its inflated
                    // visibility and does not depend on the next appliance.
                    if(holder.itemView.findViewById<View>(R.id.red_light_view_line).visibility == View.VISIBLE){
                        val params = holder.itemView.findViewById<View>(R.id.red_light_view_line).layoutParams
                        val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                        params.height = height_in_dp
                        holder.itemView.findViewById<View>(R.id.red_light_view_line).layoutParams = params
                        holder.itemView.findViewById<View>(R.id.red_light_view_line).setBackgroundColor(
                            ThemeUtils.getData(R.attr.textColor,context!!))
                    }
                    // Only the first character is matched, so any status starting with '0' binds
                    // as off. An empty status throws here.
                    when(selectedAppliances!![position].applianceStatus[0]){
                        'a' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text ="0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                        }
                        '0' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                        }
                        else -> {
                            val isOn = selectedAppliances!![position].applianceStatus
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                            var params = isOn.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =" + params)
                            // A status that does not split into exactly four fields is replaced by
                            // "1,000,000,000". Its progress field "000" parses to 0, so the row
                            // binds as on with the seekbar at 0.
                            if(params.size != 4){
                                Log.e("scheduleData==","in TYPE_RL appId ="+selectedAppliances!![position].applianceId+
                                        " appStatus = "+ selectedAppliances!![position].applianceStatus +
                                        " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000")
                                    val CURRENT_STATUS = "1,000,000,000"
                                    params = CURRENT_STATUS.split(",").toTypedArray()
                                }

                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                            // The second field is the raw seekbar progress. toInt throws
                            // NumberFormatException if it is not numeric.
                            val prog = params[1] +""
                            // The percentage label is derived from the raw progress by
                            // RedLightPercentCalculator.
                            val percent = RedLightPercentCalculator().convertProgressToPercentRedLight(prog.toInt())
                            Log.e("scheduleData==","TYPE_RL appId ="+selectedAppliances!![position].applianceId+
                                    " appStatus = "+ selectedAppliances!![position].applianceStatus
                                    +" prog ="+prog+" percent ="+percent)

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = prog.toInt()

                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = percent.toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                        }
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag=="0"){
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                                // Checking a red light row stores "1,500,1" and moves the seekbar
                                // to 501. Both the text and the stored value are written
                                // explicitly, not by the seekbar listener.
                                selectedAppliances!![position].applianceStatus = "1,500,1"

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()

                                checkSaveBtnApplianceCount()
                            }
                        }else{
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F

                            // If the name is enabled, the appliance is removed. Otherwise it is
                            // kept with status "a".
                            if(holder.itemView.findViewById<TextView>(R.id.red_light_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                notifyDataSetChanged()
                            }else{
                                selectedAppliances!![position].applianceStatus = "a"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // Red Light Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked){
                            // While the row is checked, a tap switches between on with "1,500,1"
                            // and "a".
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                                selectedAppliances!![position].applianceStatus = "1,500,1"

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()

                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // red_light_image listener
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked){
                            // Tag 1 marks the light as on. Tapping then stores "1,000,1" and
                            // unchecks the row. Otherwise the tap stores "1,500,1" and checks the
                            // row.
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "1,000,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                // Unchecking fires the checkbox listener, which either removes the
                                // row or replaces the "1,000,1" written above with "a".
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "1,500,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()
                            }
                        }
                    }

                    // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                // fromUser is not checked, so any code that sets progress to 0
                                // also lands here, stores "0" and unchecks the row.
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                            } else {
                                var selectedFrames = "1"
                                // These thresholds are checked in increasing order, so the last
                                // one that matches sets the frame count.
                                if (progress > 250) {
                                    selectedFrames = "2"
                                }
                                if (progress > 500) {
                                    selectedFrames = "3"
                                }
                                if (progress > 750) {
                                    selectedFrames = "4"
                                }
                                val onFor = "1"
                                val dimming = "500"
                                // The status holds four comma-separated fields: frame count, raw
                                // progress, "1" and "500". Progress up to 250 gives frame 1, 251
                                // to 500 gives 2, 501 to 750 gives 3, and anything higher gives 4.
                                // For example, progress 600 is stored as "3,600,1,500".
                                selectedAppliances!![position].applianceStatus = "$selectedFrames,$progress,$onFor,$dimming"
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(progress).toString()
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                else -> {}
            }
        }

        /**
         * Maps each view type code to its row layout. An unknown code gets an empty View, and
         * onBindViewHolder leaves that row untouched.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightFanViewHolder {
            val view = when (viewType) {
                17 -> {
                    layoutInflater.inflate(R.layout.scene_light_item, parent, false)
                }
                35 -> {
                    layoutInflater.inflate(R.layout.scene_red_light_item, parent, false)
                }
                20 -> {
                    layoutInflater.inflate(R.layout.scene_power_item, parent, false)
                }
                18 -> {
                    layoutInflater.inflate(R.layout.scene_fan_item, parent, false)
                }
                19 -> {
                    layoutInflater.inflate(R.layout.scene_dimmable_light_item, parent, false)
                }
                else -> View(context!!)
            }
            return LightFanViewHolder(view)
        }
    }
}
