package com.syroza.internetofthings.views.rule

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CircleColourDrawable

class SetRuleFragment : Fragment() {

    /**
     * This must be assigned before setProjectorStatus runs, or lateinit access throws.
     */
    private lateinit var db: DatabaseManager

    private lateinit var ruleAppliancesView: View

    /**
     * This must be non-null and non-empty before any handler runs. Only element 0 is read or
     * written, and `!!` or `[0]` throws otherwise.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    // Toggles the moodlight power button and resets the colour controls
    private fun onMoodlightPowerClick() {
        // The tag is compared with the boxed Int 0, so a null or non-Int tag takes the else
        // branch, and a button with no tag is treated as on and switched off.
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {

            // `context!!` throws if this runs while the fragment is detached.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setTag(1)

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setProgress(0)

            // The first field follows the power tag. The other fields are written as zeros at the
            // same point where the seekbars are reset to 0.
            selectedAppliances!![0].applianceStatus = "1,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setEnabled(true)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setEnabled(true)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setEnabled(true)

            // The preview is black in both branches, matching the zeroed seekbars.
            val color = Color.argb(255, 0, 0, 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(color))

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt)
                .setAlpha(1.0f)
        } else {

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setTag(0)

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setProgress(0)

            selectedAppliances!![0].applianceStatus = "0,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setEnabled(false)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setEnabled(false)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setEnabled(false)

            val c = Color.argb(255, 0, 0, 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(c))

            // Lowering alpha to 0.3 dims the controls that were just disabled, and the on branch
            // restores them to 1.0.
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt)
                .setAlpha(0.3f)
        }
    }

    /**
     * Sets up the projector name, the power button state and visibility, and the click handlers,
     * using the first selected appliance and its remote type.
     */
    private fun setProjectorStatus() {
        val projectorName =
            ruleAppliancesView.findViewById<TextView>(R.id.scene_projector_name)
        projectorName.setText(selectedAppliances!![0].applianceName)
        val status = selectedAppliances!![0].applianceStatus
        // A stored "a" shows as off. It is the value the off click below writes when the remote
        // type is "1".
        val onOff = if (status == "a") {
            "0"
        } else {
            status
        }
        val brand = selectedAppliances!![0].brand
        val codeset = selectedAppliances!![0].codeset
        // The remote type is read once here, and the click listener captures it, so it is not
        // looked up again on each click.
        val remoteType = db.getRemoteType("PROJECTOR", brand, codeset)
        // A status other than "1", "0" or "a" leaves the button's image and tag as the layout set
        // them.
        if (onOff == "1") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(1)
        } else if (onOff == "0") {
            // projector power is off
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(0)
            // Loading an off projector rewrites the stored status: "1" for remote type "1",
            // otherwise "0".
            if (remoteType == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                selectedAppliances!![0].applianceStatus = "0"
            }
        }
        // The power button is shown only for remote type "2". For any other type it is hidden, and
        // the info icon keeps its layout visibility.
        if (remoteType == "2") {

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setVisibility(View.VISIBLE)
            ruleAppliancesView.findViewById<ImageView>(R.id.projector_info_icon)
                .setVisibility(View.GONE)
        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setVisibility(View.GONE)
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.projector_info_icon)
            .setOnClickListener {
                val h = getString(R.string.info)
                val m = getString(R.string.pjInfo)
                showOkAlertDialog(h, m)
            }
        // `v` is the same power ImageView, so its tag flips together with the image.
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
            .setOnClickListener { v ->
                if (v.tag == 0) {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonGreen,
                                context!!
                            )
                        )
                    v.tag = 1
                    if (remoteType == "1") {
                        selectedAppliances!![0].applianceStatus = "1"
                    } else {
                        selectedAppliances!![0].applianceStatus = "1"
                    }
                } else {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonSelector,
                                context!!
                            )
                        )
                    v.tag = 0
                    if (remoteType == "1") {
                        selectedAppliances!![0].applianceStatus = "a"
                    } else {
                        selectedAppliances!![0].applianceStatus = "0"
                    }
                }
            }
    }
}
