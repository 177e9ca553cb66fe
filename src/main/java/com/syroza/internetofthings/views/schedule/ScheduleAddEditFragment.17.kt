package com.syroza.internetofthings.views.schedule

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils

class ScheduleAddEditFragment : Fragment(),
    ScheduleExecution.SetScheduleResultListener {

    /**
     * Nullable, but it starts as an empty list. Every handler dereferences it with !!, so it must
     * not be null while rows are bound.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = arrayListOf()
    /**
     * Each handler writes a row's state into selectedAppliances at the given position and mirrors
     * it in the row's views. Position must be a valid index into that list, or the indexing
     * throws.
     */
    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {

        // Status values written here: "a" for an unchecked row and "0" for a checked row at level
        // 0. The speed click also writes "1" for level one.
        private fun onFanSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            // The tag is reset to 0 on both check and uncheck, so the next speed click always
            // starts from off and turns the fan on.
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
            } else {
                // context!! throws when the fragment is not attached, so these handlers must run
                // while it is attached.
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                // Unchecked rows are dimmed to 30% opacity with the seekbar disabled. Checking
                // restores full opacity and enables the seekbar.
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
            }
        }

        // A row tap always checks the box and sets the status to "0". A level of "1" from an
        // earlier speed click is overwritten, while the image and seekbar progress are left as
        // they are.
        private fun onFanRowClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
            selectedAppliances!![position].applianceStatus = "0"
            // With the tag at 0, the next speed click turns the fan on at level 1.
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
        }

        // The image tag holds the on (1) / off (0) state, toggled on each click
        private fun onFanSpeedClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                // Setting the tag to 1 right after auto-checking the box makes the toggle below
                // take the off branch on this click, so the row ends checked at level 0.
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
            }
            // The tag is compared by equals with a boxed 0, so a tag that was never set (null)
            // fails this test and takes the off branch.
            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured, context!!))
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                selectedAppliances!![position].applianceStatus = "1"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "0"
            }
        }

        // Follows the same steps as onFanSwitchChanged, applied to the dimmable light row's views.
        private fun onDimmSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                    1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha =
                    1f
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                    0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha =
                    0.3f
            }
        }

        private fun onDimmRowClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                true
            selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
        }

        // The dimmer version of onFanSpeedClick. The image tag holds the on (1) / off (0) state,
        // and the status moves between "0" and "1".
        private fun onDimmLevelClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                // As in onFanSpeedClick, setting the tag to 1 here sends this click to the off
                // branch below.
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
            }
            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage, context!!))
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    1
                // The label shows "6" while the seekbar progress is 1, so this text is not the raw
                // progress value.
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "6"
                selectedAppliances!![position].applianceStatus = "1"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    0
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "0"
            }
        }

        // Follows the same steps as onFanSwitchChanged. Only the checked status differs, and
        // unchecking still writes "a".
        private fun onRedSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                    true
                // The red row's checked-at-zero status is four comma-separated zero fields, not
                // the single "0" used by the fan and dimmer rows.
                selectedAppliances!![position].applianceStatus = "0,000,000,000"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f
            } else {
                holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f
            }
        }

        // Caches no child views, so every handler looks them up by id on each call.
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
