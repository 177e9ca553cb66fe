package com.syroza.internetofthings.views.rule

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CircleColourDrawable

/**
 * The mood light controls here write their state straight into the applianceStatus of
 * selectedAppliances[0].
 */
class SetRuleFragment : Fragment() {

    /**
     * Every use reads element 0 with !!, so the list must be set and non-empty before
     * setMoodlightStatus runs, or it throws.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = null
    /**
     * Must hold the inflated layout with the scene_moodlight views before setMoodlightStatus is
     * called, or the lateinit access throws.
     */
    private lateinit var ruleAppliancesView: View

    /**
     * Draws the mood light from a status "P,RRR,GGG,BBB" (P is 1 for on, 0 for off), then wires
     * the power button and the three colour seekbars. The power view's tag (1 on, 0 off) is the
     * one state every listener reads.
     */
    private fun setMoodlightStatus() {

        // Status "a" is treated as off. An empty status throws at appStatus[0]. A first character
        // other than '1' or '0' skips both branches, so the tag stays unset, the seekbars ignore
        // changes and the first click takes the off path.
        var appStatus = selectedAppliances!![0].applianceStatus
        if (appStatus == "a")
            appStatus = "0,000,000,000"

        if (appStatus[0] == '1') {
            //---1,255,255,255---Status Format- 1=power ON---1st Light`s ColorRGB(Red,Green,Blue)----
            //--- Appliance Power is ON---
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1

            //--- Get ColorRGB From Appliance Status---
            var colorArray = appStatus.split(",").toTypedArray()

            Log.e("colorArray==", "colorArray =$colorArray")
            //--- If Appliance status has some wrong Value then put Default Status 1,000,000,000 (Black)---
            if (colorArray.size != 4) {
                Log.e(
                    "rulData==",
                    "in TYPE_MOODLIGHT appId =" + selectedAppliances!![0].applianceId + " appStatus = " + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
                )
                // The fallback shows power on with black, but applianceStatus keeps the bad value
                // until a seekbar moves.
                colorArray = arrayOf("1", "000", "000", "000")
            }

            //--- Set Mood Lights Colors on Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = colorArray[1].toInt()
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = colorArray[2].toInt()
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = colorArray[3].toInt()

            //--- Keep Previous Saved Colors of Lights---
            val bulbColor = Color.argb(
                255,
                colorArray[1].toInt(),
                colorArray[2].toInt(),
                colorArray[3].toInt()
            )
            // Example: "1,255,128,000" gives the opaque colour Color.argb(255, 255, 128, 0) for
            // the circle.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(bulbColor))

            //--- Enable All Colors Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1f

            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1f

        }
        //--- if Prev Status of Mood Lights Power is OFF ---
        else if (appStatus[0]=='0') {

            //--- Appliance Power is OFF---
            //--- Set OFF Image---
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0

            //--- Set Default Color (Black) of Mood Light---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0

            val bulbColor = Color.argb(255, 0, 0, 0)

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(bulbColor))

            //--- Disable all Colors Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            // The off branch rewrites any status starting with '0', and the one mapped from "a",
            // to the fixed form "0,000,000,000".
            selectedAppliances!![0].applianceStatus = "0,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f

            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f

        }

        // Toggles power. `it` is the power view itself, so it.findViewById returns that same view.
        // The tag, not the image, picks the branch, and a null tag takes the off branch.
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
            .setOnClickListener { it: View ->
                //--- Set Event on Mood Light Power Click Listener---
                //--- ON LIGHT (1)---
                //--- param 255 for Light 1-R, 2-G, 3-B---

                if (it.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                    Log.e(
                        "rullDat==",
                        "in scene moodlight on clk appId =" + selectedAppliances!![0].applianceId + " appStatus = 1,255,255,255 status = " + selectedAppliances!![0].applianceStatus
                    )
                    it.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext())
                    )

                    // Progress is set while the tag is still 0, so the seekbar listeners ignore
                    // these changes. The status is written once below, after the tag flips to 1.
                    // Moving the tag assignment above these lines would make each listener write
                    // partial values first.
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 255
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 255
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 255

                    val bulbColor = Color.argb(255, 255, 255, 255)
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable(bulbColor))

                    //--- Enable all Colors Seekbars---
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true

                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1f


                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1f


                    it.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                    selectedAppliances!![0].applianceStatus = "1,255,255,255"

                }
                //--- OFF LIGHT (0)---
                //--- param 000 for Light 1-R, 2-G, 3-B---
                else {
                    Log.e(
                        "rullDat==",
                        "in scene moodlight on clk appId =" + selectedAppliances!![0].applianceId + " appStatus = 0,000,000,000 status = " + selectedAppliances!![0].applianceStatus
                    )

                    it.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext())
                    )

                    // Here the tag is still 1, so each reset that changes a value fires a listener
                    // that writes an interim "1,..." status and redraws the circle. The black
                    // drawable and the off status set below must stay after these lines so they
                    // overwrite that.
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0

                    val bulbColor = Color.argb(255, 0, 0, 0)
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable(bulbColor))

                    //--- Disable all Colors Seekbars---
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
                    //---0,000,000,000 Mood Light Status Format is 0=switch OFF 3 values of Color-R-G-B---
                    selectedAppliances!![0].applianceStatus = "0,000,000,000"


                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f

                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f

                    // The tag changes last. The listener guard sees 1 during the resets above,
                    // which ends well only because the off status is written after them.
                    it.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0

                }
            }


        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                // This runs for changes made in code too, since fromUDer is not checked. The tag
                // guard is the only filter. The other two channels are read from their seekbars,
                // not parsed from the status.
                override fun onProgressChanged(
                    seek: SeekBar,
                    redCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Red Color(RED) is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        val greenCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
                        val blueCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                        //--- Get Light Color according RGB value---
                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"

                        // The log prints unpadded values, so it can differ from the stored status,
                        // e.g. "1,5,120,255".
                        Log.e(
                            "MOODLIGHT==",
                            "redCol =$redCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                // This matches the red listener with green as the changed channel. Keep the three
                // in step, since each one writes the whole status from all three seekbars.
                override fun onProgressChanged(
                    seek: SeekBar,
                    greenCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Green Color(GREEN) is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        val redCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                        val blueCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"
                        Log.e(
                            "MOODLIGHT==",
                            "greenCol =$greenCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                // This matches the red listener with blue as the changed channel.
                override fun onProgressChanged(
                    seek: SeekBar,
                    blueCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Blue Color(BLUE)is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        val redCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                        val greenCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress

                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"
                        Log.e(
                            "MOODLIGHT==",
                            "blueCol =$blueCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


    }


}
