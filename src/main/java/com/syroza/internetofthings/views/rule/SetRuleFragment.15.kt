package com.syroza.internetofthings.views.rule

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.setImageAttr

class SetRuleFragment: Fragment() {

    /**
     * Rows index into this list by adapter position. The handlers write each row's chosen status
     * into its entry.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Every handler reads selectedAppliances!![position]. The list must therefore be set and
         * hold an entry for each bound position before any row is touched. Each listener keeps the
         * position it was bound with.
         */
        override fun onBindViewHolder(holder: LightFanViewHolder, position: Int) {

            //for light
            holder.itemView.findViewById<ImageView>(R.id.light_image).setOnClickListener {
                onLightRowClick(holder, position, it)
            }

            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                onLightSwitchChanged(position, holder, buttonView, isChecked)
            }

            //for red light
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setOnClickListener {
                onRedLightRowClick(holder, position, it)
            }

            //for power button
            holder.itemView.findViewById<ImageView>(R.id.power_image).setOnClickListener {
                onPowerRowClick(holder, position, it)
            }

            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                onPowerSwitchChanged(position, holder, buttonView, isChecked)
            }

            //for scene fan
            holder.itemView.setOnClickListener {
                onSceneFanRowClick(holder, position, it)
            }

            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                onSceneFanSwitchChanged(holder, position, buttonView, isChecked)
            }

            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                onSceneFanImageClick(holder, position, it)
            }

            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
                    // The status is the speed as decimal text, so progress 3 gives "3". fromUser
                    // is not checked, so progress set by the click handlers also lands here.
                    selectedAppliances!![position].setApplianceStatus(progress.toString())

                    // Keeps the image and tag in step with the speed. 0 is off with tag 0, and any
                    // other speed is on with tag 1.
                    if(progress == 0) {
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(R.drawable.fan_off)
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(R.drawable.fan_colored)
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }

            })
        }

        private fun onLightSwitchChanged(
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            if (isChecked) {
                // A checked row that has not yet been tapped maps to status "0". An unchecked row
                // maps to "a", so "a" and "0" are separate states.
                selectedAppliances!![position].setApplianceStatus("0")

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                holder.itemView.findViewById<TextView>(R.id.light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.light_image).setAlpha(1.0f)


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOffImage
                )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0

                selectedAppliances!![position].setApplianceStatus("a")

                holder.itemView.findViewById<TextView>(R.id.light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.light_image).setAlpha(0.3f)

            }
        }

        private fun onLightRowClick(holder: LightFanViewHolder, position: Int, it: View?) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked) {
                // Checking the box fires onLightSwitchChanged at once, which sets the tag to 1 and
                // the status to "0". The tag is then forced to 0, so this first tap falls to the
                // else branch and leaves the light off with status "0".
                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0

            }

            // The tag holds the state the next tap switches to. 1 turns the light on with status
            // "1". Anything else, 0 or a never-set null tag, turns it off with status "0". Each
            // branch flips the tag.
            if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOnImage
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                selectedAppliances!![position].setApplianceStatus("1")

            } else {

                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOffImage
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                selectedAppliances!![position].setApplianceStatus("0")

            }


        }

        private fun onRedLightRowClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {
                // Tag 1 sends the first tap on an unchecked red light to the off branch below.
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

            }

            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image),
                    R.attr.lightOnImage
                )

                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                // The percent shown for progress 1 comes from RedLightPercentCalculator. The off
                // branch writes the literal "0" instead.
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                    RedLightPercentCalculator().convertProgressToPercentRedLight(1)
                        .toString()
                // Only the first comma-separated field changes between on and off. The other three
                // stay at 000 in both branches.
                selectedAppliances!![position].setApplianceStatus("1,000,000,000")


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image),
                    R.attr.lightOffImage
                )

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"

                selectedAppliances!![position].setApplianceStatus("0,000,000,000")

            }
        }

        private fun onPowerSwitchChanged(
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            if (isChecked) {
                selectedAppliances!![position].setApplianceStatus("0")

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                holder.itemView.findViewById<TextView>(R.id.power_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.power_image).setAlpha(1.0f)


            } else {
                // context!! throws if the fragment is not attached when the box is unchecked.
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].getPowerModuleType(),
                        "0", context!!
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0

                selectedAppliances!![position].setApplianceStatus("a")

                holder.itemView.findViewById<TextView>(R.id.power_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.power_image).setAlpha(0.3f)

            }
        }

        private fun onPowerRowClick(holder: LightFanViewHolder, position: Int, it: View?) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked) {
                // Checking the box fires onPowerSwitchChanged, which sets tag 1 and status "0".
                // Forcing the tag to 0 makes the first tap on an unchecked row switch the module
                // off.
                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0

            }

            // The box is already checked here, so this assignment fires no listener.
            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true

            val newStatus: String

            // Tag 1 means the next tap turns the module on. newStatus is assigned in both branches
            // and written once after them.
            if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1) {
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].getPowerModuleType(),
                        "1", context!!
                    )
                )

                newStatus = "1"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].getPowerModuleType(),
                        "0", context!!
                    )
                )

                newStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
            }
            selectedAppliances!![position].setApplianceStatus(newStatus)
        }

        private fun onSceneFanSwitchChanged(
            holder: LightFanViewHolder,
            position: Int,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            // Tag 0 means the next image tap turns the fan on.
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0

            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    true
                selectedAppliances!![position].setApplianceStatus("0")

                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(1.0f)

            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanOffImage
                )

                // Setting progress to 0 fires onProgressChanged when the value changes, which
                // writes status "0" and the fan_off image. The status "a" below must come after
                // it, or it would be overwritten.
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].setApplianceStatus("a")

                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(0.3f)

            }
        }

        private fun onSceneFanRowClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {


            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
            // Unlike the image tap, a row tap leaves the speed and the image as they are and
            // resets the status to "0".
            selectedAppliances!![position].setApplianceStatus("0")
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0

            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(1.0f)

        }

        private fun onSceneFanImageClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                // Checking the box fires onSceneFanSwitchChanged, which resets the tag to 0.
                // Setting it to 1 afterwards sends the first tap to the off branch.
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1

            }

            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanColoured
                )

                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                // This fires onProgressChanged, which also writes status "1", tag 1 and the
                // coloured fan image, so the lines around it set the same values.
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                selectedAppliances!![position].setApplianceStatus("1")


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanOffImage
                )

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].setApplianceStatus("0")

            }
        }

    }

}
