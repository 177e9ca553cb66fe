package com.syroza.internetofthings.views.rule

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
import com.syroza.internetofthings.utility.setImageAttr

class SetRuleFragment : Fragment()
{
    /**
     * This stays null until it is assigned. Adapter positions index straight into this list, and
     * each bind writes applianceStatus back into the element at that position.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * One adapter serves light, fan and other appliance rows. Each row's layout type comes from
     * its applianceId prefix.
     */
    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)




        private fun SetRuleFragment.LightFanAdapter.bindLightSwitchChanged(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            /**
             * Checked rows show at alpha 1.0 and enable the seekbar. Unchecked rows fade to 0.3
             * and disable it.
             */
            val alpha: Float
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
                fragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
                alpha = 1.0f
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img),R.attr.lightOffImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                // Progress, the percent text and the off image are all zeroed, so an unchecked row
                // never shows a leftover level.
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(0)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(false)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("0")
                // "a" is stored only while the row is unchecked. Checking it again writes "0".
                fragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(0.3f)
                alpha = 0.3f
            }
            /**
             * The percent icon takes the alpha picked in either branch, so it always dims and
             * restores with the rest of the row.
             */
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(alpha)
        }

        private fun SetRuleFragment.LightFanAdapter.bindLightRowClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            // The row is enabled at full opacity and the tag is reset to 0, but the image and
            // progress are left as they are. The next toggle click therefore always takes the
            // turn-on branch.
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setChecked(true)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
            fragment.selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(1.0f)
        }

        private fun SetRuleFragment.LightFanAdapter.bindLightToggleClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setChecked(true)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
            // This "0" is the default. The on branch below replaces it with "1", and the off
            // branch writes "0" again.
            fragment.selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(1.0f)
            // The tag is compared as a boxed Int. A null tag, or any value other than 0, takes the
            // turn-off branch, so the tag must always be written as 0 or 1.
            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).getTag() == 0) {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img), R.attr.lightOnImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                // Tag 1, progress 1, the "6" label and status "1" are written together. Change
                // them as a set so the row and the stored status stay in step.
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(1)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("6")
                fragment.selectedAppliances!![position].applianceStatus = "1"
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img), R.attr.lightOffImage)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(0)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("0")
                fragment.selectedAppliances!![position].applianceStatus = "0"
            }
        }

        private fun SetRuleFragment.LightFanAdapter.bindRedSwitchChanged(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // The tag is reset to 0 whether the row is checked or unchecked.
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
            val alpha: Float
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(true)
                // Checking the row writes this four-field status string, and unchecking writes
                // "a". The dimmable light row uses "a" for unchecked too.
                fragment.selectedAppliances!![position].applianceStatus = "0,000,000,000"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(1.0f)
                alpha = 1.0f
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.red_light_image),R.attr.lightOffImage)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setProgress(0)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(false)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setText("0")
                fragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(0.3f)
                alpha = 0.3f
            }
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).setAlpha(alpha)
        }

        private fun SetRuleFragment.LightFanAdapter.bindRedRowClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setChecked(true)

            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(true)
            fragment.selectedAppliances!![position].applianceStatus ="0,000,000,000"
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
            holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).setAlpha(1.0f)
        }

        override fun getItemCount(): Int
        {
            // A null list counts as empty, so the binding and view-type code, which index the list
            // with !!, never runs while it is null.
            return if (this@SetRuleFragment.selectedAppliances == null)
            {
                0
            }
            else
            {
                this@SetRuleFragment.selectedAppliances!!.size
            }
        }

        override fun getItemViewType(position: Int): Int
        {
            // The first two characters of applianceId select the row layout type, so applianceId
            // must have at least two characters or substring throws. "DL" rows use type 19 only
            // when dimmableStatus is exactly 1. Otherwise they share type 17 with "LI". Unknown
            // prefixes fall back to the base adapter's default type.
            return when (this@SetRuleFragment.selectedAppliances!![position].applianceId.substring(0, 2))
            {
                "PM"->20
                "LI"->17
                "RL"->35
                "FA"->18
                // dimmable lights get their own view type, others use the plain light one
                "DL"->
                    if (selectedAppliances!![position].dimmableStatus == 1) 19 else 17
                else->super.getItemViewType(position)
            }
        }

    }

}
