package com.syroza.internetofthings.views.rule

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.setImageAttr

/**
 * Rows in this fragment edit the ApplianceData objects of selectedAppliances in place rather than
 * building a separate result.
 */
class SetRuleFragment : Fragment() {

    // appliances shown in the rule's list
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * This adapter binds one row per entry of selectedAppliances. Its handlers write straight back
     * into those entries: applianceStatus holds the state to apply, and isChecked is set from the
     * checkbox and from any tap on the row's image or layout.
     */
    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {

        // view types: 17 light, 18 fan, 19 dimmable light, 20 power module, 35 red light
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                LightFanViewHolder {
            // Any other view type gets a bare View. onBindViewHolder has no branch for it, so that
            // row is left empty. The context!! throws if the fragment is detached at that moment.
            val view : View
            when (viewType) {
                17 -> view =
                    layoutInflater.inflate(R.layout.scene_light_item, parent, false)
                19 -> view =
                    layoutInflater.inflate(R.layout.scene_dimmable_light_item, parent, false)
                18 -> view =
                    layoutInflater.inflate(R.layout.scene_fan_item, parent, false)
                35 -> view =
                    layoutInflater.inflate(R.layout.scene_red_light_item, parent, false)
                20 -> view =
                    layoutInflater.inflate(R.layout.scene_power_item, parent, false)
                else -> view = View(context!!)

            }
            return LightFanViewHolder(view)
        }


        /**
         * Status "a" binds a row unchecked and dimmed to 0.3 alpha, and any other status binds it
         * checked at full alpha. selectedAppliances must be non-null before any bind, because
         * every branch dereferences it with !!.
         */
        override fun onBindViewHolder(holder: LightFanViewHolder, i: Int) {
            var mHolder = holder
            // These view type values must match those in onCreateViewHolder. A value with no
            // branch binds nothing.
            when (this.getItemViewType(i)) {
                17 -> {
                    //setting text to light name
                    holder.itemView.findViewById<TextView>(R.id.light_name).text =
                        selectedAppliances!![i].applianceName

                    // on state = 1, off state = 0
                    if (selectedAppliances!![i].applianceStatus == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3f
                    } else {
                        // Only an exact "1" shows the on image. Every other status except "a"
                        // shows the off image with tag 1.
                        if (selectedAppliances!![i].applianceStatus == "1") {
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOnImage)
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                        }
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1f
                    }

                    // Each bind replaces the listener left on this view by an earlier bind. The
                    // lambda captures the bind-time position i and writes to that index of
                    // selectedAppliances.
                    holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1f
                            // Setting a CompoundButton to the value it already holds does not call
                            // its listener again, so this assignment inside the listener cannot
                            // recurse.
                            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        }
                    }

                    holder.itemView.findViewById<ImageView>(R.id.light_image).setOnClickListener {
                        // The bind sets this tag to the opposite of the shown state. A light bound
                        // as "1" gets tag 0, so a click writes TYPE_OFF. Any other status except
                        // "a" gets tag 1, so a click writes TYPE_ON. An "a" row also gets tag 0.
                        // The tag holds a boxed Int, so comparing it with 0 and 1 works by value.
                        when (holder.itemView.findViewById<ImageView>(R.id.light_image).tag) {
                            1 -> {
                                selectedAppliances!![i].applianceStatus = SettingsConstants.TYPE_ON
                            }
                            0 -> {
                                selectedAppliances!![i].applianceStatus = SettingsConstants.TYPE_OFF
                            }
                        }
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                    }
                }
                18 -> {

                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text =
                        selectedAppliances!![i].applianceName
                    // The fan status value either 0 or 1 or 2 ,,,,,8 for fan

                    if (selectedAppliances!![i].applianceStatus == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                        // An unselected fan shows speed 0 with its seekbar disabled. The "0"
                        // branch below shows the same values but keeps the seekbar enabled and the
                        // box checked.
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    } else {
                        if (selectedAppliances!![i].applianceStatus == "0") {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = 0.toString()
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                            // Status "8" reaches the converter as "4", and every other status is
                            // passed unchanged. Statuses "a" and "0" never reach this line.
                            val statusFan = if (selectedAppliances!![i].applianceStatus == "8") {
                                "4"
                            } else {
                                selectedAppliances!![i].applianceStatus
                            }
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(1)
                            val progss = FanDimmValueConverter().getFanProgressFromStatus(statusFan)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = progss
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text =
                                progss.toString()
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                                true
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                        }

                        // Both branches for a selected fan reach this point, so the speed labels
                        // are at full alpha for any status other than "a".
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f

                    }


                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).
                        setOnCheckedChangeListener { buttonView, b ->
                        if (b) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            // The fan_constraint alpha is raised here but not lowered in the
                            // unchecked branch, which dims only the child views.
                            holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false

                        }
                    }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        // Only an unchecked row whose seekbar sits at 0 is switched on here. An
                        // unchecked row with nonzero progress keeps its box unchecked and is
                        // dimmed by the branch below.
                        if ((!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress)
                        ) {
                            // Checking the box here fires the checkbox listener, which also writes
                            // TYPE_CHECKED and restores full alpha. The image is then reset to off
                            // with tag 0, so the next image click turns the fan on.
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).isEnabled = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true

                        }
                        if (holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false

                        }
                    }

                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        // The seekbar is enabled on every image click, so a row bound as "a" with
                        // a disabled seekbar becomes adjustable once its image is tapped.
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                        // A click turns off any fan with nonzero progress, whatever the tag says.
                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress == 0) {
                            // With the seekbar at 0, the tag decides the action. Tag 0 turns the
                            // fan on at progress 1 with status "1", and tag 1 turns it off with
                            // status "0". The "a" bind never sets this tag, so such a row keeps
                            // whatever tag the view already had. A null tag matches neither
                            // branch, and then only the seekbar is enabled.
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {

                                // Setting progress in code calls the seekbar change listener
                                // attached during bind, with fromUser false, whenever the value
                                // actually changes.
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                                this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)

                            } else if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 1) {

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                                this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            }
                        } else {
                            /* state = disable */
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "0"
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                        }
                    }

                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).
                        setOnSeekBarChangeListener(fanSeekBarListener(mHolder, this@SetRuleFragment, i))

                }

                // the status starts with 'a' (not selected) or '0' (off), else it holds
                // comma-separated values whose second one is the seekbar progress
                35 -> {
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text =
                        selectedAppliances!![i].applianceName
                    // Only the first character picks the branch, so "0,000,000,000" lands in '0'
                    // and any status not starting with 'a' or '0' is parsed as a comma list below.
                    // An empty status throws here, because index 0 does not exist.
                    when (selectedAppliances!![i].applianceStatus[0]) {
                        'a' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (0).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f
                        }
                        '0' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (0).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOnImage)

                            val colorArray = selectedAppliances!![i].applianceStatus.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =$colorArray")
                            // A status that does not split into exactly four comma fields falls
                            // back to three "000" fields, so index 1 still exists and the row
                            // binds with progress 0 instead of failing. For example "1,45,0,0"
                            // gives four fields and progress 45, while "1,45" falls back and gives
                            // progress 0.
                            val colorArrayNew = if(colorArray.size != 4){
                                Log.e("ruleData==", "in TYPE_RL appId =" + selectedAppliances!![i].applianceId + " appStatus = " + selectedAppliances!![i].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000")
                                 arrayOf("000","000","000")
                            }else colorArray

                            // Tag 1 makes the next image click at progress 0 turn this light off.
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

                            val progess = colorArrayNew[1].plus("")

                            // Throws NumberFormatException when the second field is not a plain
                            // integer, as with the empty field in "1,,0,0". The four-field check
                            // above does not look at the contents of the fields.
                            val value = progess.toInt()
                            val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                            Log.e("ruleData==", "TYPE_RL appId =" + selectedAppliances!![i].applianceId + " appStatus = " +
                                    selectedAppliances!![i].applianceStatus + " prog =" + progess + " percent =" + percentvalue)

                            // The seekbar gets the raw second field, and the text shows the
                            // percent converted from it. Both come from the same parsed value, so
                            // they stay in step at bind.
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = progess.toInt()
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (percentvalue).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f // % icon color
                        }
                    }

                    // This follows the same pattern as the other rows. The listener writes the
                    // row's checked flag, then sets the view's alpha and checkbox to match.
                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setOnCheckedChangeListener { buttonView, b ->
                        if (b) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_precent_txt).setTextColor(
                                resources.getColor(R.color.colorPrimary)) // % text label
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f  // % icon color active
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f // % icon value
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                        }
                    }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).setOnClickListener {

                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        if ((!holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress)
                        ) {
                            // Checking the box fires the red light checkbox listener. The image is
                            // then reset to off with tag 0, so the next image click at progress 0
                            // turns the light on.
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).isEnabled = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                        }

                        if (holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f  // % icon color active
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f // % icon not active
                        }
                    }

                    holder.itemView.findViewById<ImageView>(R.id.red_light_image).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress == 0) {

                            // This uses the same tag rule as the fan. With progress 0, tag 0 turns
                            // the light on with status "1,1,1,1" and progress 1, and tag 1 turns
                            // it off with "0,000,000,000". The '0' bind sets tag 0, the comma-list
                            // bind sets tag 1, and the 'a' bind sets none.
                            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0) {
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                                selectedAppliances!![i].applianceStatus = "1,1,1,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOnImage)
                                // set % value
                                val progess = selectedAppliances!![i].applianceStatus[1].plus("")
                                val value = progess.toInt()
                                val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    (percentvalue).toString()

                            } else if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 1) {
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                selectedAppliances!![i].applianceStatus = "0,000,000,000"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                                // set % value
                                val progess = selectedAppliances!![i].applianceStatus[0].plus("")
                                // The first character of "0,000,000,000" is '0', so the percent
                                // shown is converted from progress 0.
                                val value = progess.toInt()
                                val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    (percentvalue).toString()
                            }
                        } else {
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            selectedAppliances!![i].applianceStatus = "0,000,000,000"
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            // set % value
                            val progess = selectedAppliances!![i].applianceStatus[0].plus("")
                            // This has the same result as the tag 1 branch. A light with nonzero
                            // progress is turned off, and its percent is recomputed from progress
                            // 0.
                            val value = progess.toInt()
                            val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (percentvalue).toString()
                        }
                    }

                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setOnSeekBarChangeListener(redLightSeekBarListener(holder,this@SetRuleFragment,i))

                }

                19 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).text =
                        selectedAppliances!![i].applianceName
                    if (selectedAppliances!![i].applianceStatus == "a") {

                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                        // An unselected dimmable light shows 0 with its seekbar disabled. The "0"
                        // branch shows the same values but keeps the seekbar enabled, the box
                        // checked and the image tag at 0.
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3f
                    } else if (selectedAppliances!![i].applianceStatus == "0") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
                    } else {
                        val status = selectedAppliances!![i].applianceStatus
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOnImage)
                        // The seekbar progress and the percent text both come from the converter.
                        // The percent is shown exactly as the string it returns.
                        val prog =
                            FanDimmValueConverter().getDimmProgFromStatus(status)

                        val dimmPercentVal = FanDimmValueConverter().getDimmPercentFromProg(prog)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = prog
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text =
                            dimmPercentVal
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
                    }
                    // CB click listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setOnCheckedChangeListener { buttonView, b ->
                        if (b) {

                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        } else {

                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        }
                    }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.dimm_constraint).setOnClickListener {
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                        // The dimmable row follows the same rule. Only an unchecked row at
                        // progress 0 is checked and reset to off with tag 0, and the next block
                        // then sets alpha from the checkbox.
                        if ((!holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress)
                        ) {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        }
                        if (holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        }

                    }

                    holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                        // This enables the seekbar and marks the row checked on every image click,
                        // whatever the tag or progress.
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true

                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress == 0) {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0) {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOnImage)
                                selectedAppliances!![i].applianceStatus = "22,000,000,000" // any +ve value

                                val progess = selectedAppliances!![i].applianceStatus + "".toInt()
                                val dimmProgValue = FanDimmValueConverter().getDimmProgFromStatus(progess.toString() + "")
                                val percent_value = FanDimmValueConverter().getDimmPercentFromProg(progess.toInt())// calculate actual value and percent value

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = dimmProgValue
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value

                            } else if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 1) {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                                selectedAppliances!![i].applianceStatus = "0,000,000,000"

                                val progess = selectedAppliances!![i].applianceStatus[0] + "".toInt()
                                val percent_value =
                                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress.toString()
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value
                            }
                        } else {
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                            selectedAppliances!![i].applianceStatus = "0,000,000,000"

                            val progess = selectedAppliances!![i].applianceStatus[0] + "".toInt()
                            val percent_value =
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress.toString()
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value
                        }
                    }

                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setOnSeekBarChangeListener(dimmSeekBarListener(mHolder, this@SetRuleFragment,i))

                }

                20 -> {
                    holder.itemView.findViewById<TextView>(R.id.power_name).text =
                        selectedAppliances!![i].applianceName
                    if (selectedAppliances!![i].applianceStatus == "a") {
                        // An unselected power module is drawn with its image for status "0",
                        // dimmed to 0.3 alpha. The context!! throws if the fragment is not
                        // attached when the row binds.
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"0",context!!))

                        holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(0)
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3f
                    } else {

                        // Only an exact "1" is drawn as on. Every other status except "a" is drawn
                        // as off with tag 1, so the next image click writes TYPE_ON.
                        if (selectedAppliances!![i].applianceStatus == "1") {

                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"1",context!!))
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(0)
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(  GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"0",context!!) )
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(1)
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                        }
                    }

                    holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        }
                    }

                    holder.itemView.findViewById<ImageView>(R.id.power_image).setOnClickListener {
                        // This follows the same tag rule as the light row. A row bound as "1" has
                        // tag 0 and writes TYPE_OFF. An "a" row also has tag 0 and writes
                        // TYPE_OFF. Any other status has tag 1 and writes TYPE_ON. Only the model
                        // changes here; the image, checkbox and alpha keep their bound values.
                        when (holder.itemView.findViewById<ImageView>(R.id.power_image).tag) {
                            1 -> {
                                selectedAppliances!![i].applianceStatus = SettingsConstants.TYPE_ON

                            }
                            0 -> {
                                selectedAppliances!![i].applianceStatus = SettingsConstants.TYPE_OFF
                            }
                        }
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                    }

                }

            }

        }

        // ViewHolder for the rows of the RecyclerView
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

}
