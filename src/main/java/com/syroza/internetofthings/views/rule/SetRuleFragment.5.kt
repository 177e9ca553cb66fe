/*
 * Shows and edits the default state of an air conditioner within a rule, using a status string in
 * which index 0 is power, indices 1 and 2 are a two-digit temperature, index 3 is fan speed and
 * index 4 is swing. initAcDefaultState reads that string from acData, sets the power, swing, fan
 * and temperature widgets, stores each widget's state as an Int view tag, and adds acData to
 * selectedAppliances. The click handlers then read those tags, flip or step them, swap the images,
 * and rewrite single characters of the status of element 0 of selectedAppliances. Because
 * ArrayList.add stores a reference, those edits also change acData. initAcDefaultState must run
 * first, with ruleAppliancesView and acData already set.
 */
package com.syroza.internetofthings.views.rule

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.ThemeUtils.Companion.getResourceId
import com.syroza.internetofthings.views.customviews.PlusMinusButton

class SetRuleFragment : Fragment() {
    lateinit var acData: ApplianceData
    /**
     * Read only by the plus and minus handlers, which pass it to GetAcMaxMinTemp on every click to
     * find the temperature limits for the AC's brand and codeset.
     */
    private lateinit var db: DatabaseManager
    /**
     * The click handlers work on element 0 only, so they expect the AC added by initAcDefaultState
     * to be first in this list.
     */
    var selectedAppliances: ArrayList<ApplianceData>? = ArrayList<ApplianceData>()
    /**
     * Root in which every widget is looked up, both at setup and in the click handlers. It is a
     * separate object from the view passed to initAcDefaultState, which is used only for the
     * selection check.
     */
    lateinit var ruleAppliancesView:View

    /**
     * Does nothing unless the selection check on scene_ac passes. When power is off, only the
     * power button is set, so swing and fan get no tags here, and their visibility and the
     * temperature text are left unchanged.
     */
    private fun initAcDefaultState(view: View) {
        if (viewContainsSelectedAppliance(view, view.findViewById<View>(R.id.scene_ac))) {
            selectedAppliances!!.add(acData)
            // AC Power Default State
            if (acData.applianceStatus[0] == '1') {
                // Tag 1 means on and tag 0 means off. The handlers compare against these Int
                // values, and the swing, fan and temperature handlers act only when this tag is 1.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1;
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(getResourceId(R.attr.roundPowerButtonGreen,requireContext()))
                // Show Temp Buttons
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).visibility = View.VISIBLE
                // AC Swing Default State
                if (acData.applianceStatus[4] == '1') {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1;
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(getResourceId(R.attr.swingButtonSelector,requireContext()))

                } else {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0;
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(getResourceId(R.attr.swingOffButtonSelector,requireContext()))
                }
                // Swing and fan are made visible only in the power-on branch.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).visibility = View.VISIBLE

                // AC Fan Default State
                when {
                    // A non-digit fan character makes toInt throw. Digits 1, 2 and 3 (low, medium,
                    // high) map to tags 1, 2 and 3; any other digit shows auto (tag 0).
                    acData.applianceStatus[3].toString().toInt() == 1 -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1;
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedLowSelector,requireContext()))
                    }
                    acData.applianceStatus[3].toString().toInt() == 2 -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2;
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedMediumSelector,requireContext()))
                    }
                    acData.applianceStatus[3].toString().toInt() == 3 -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3;
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedHighSelector,requireContext()))
                    }
                    else -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0;
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedAutoSelector,requireContext()))
                    }
                }
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).visibility = View.VISIBLE
                // AC Temperature Default State
                val acTemperature = acData.applianceStatus.subSequence(1, 3).toString().toInt()
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).setText("${acTemperature}")
            }
            // AC Power Off Default State
            else {
                // The off image and tag 0 let onAcPowerClick switch the AC on the first time it is
                // clicked.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0;
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(getResourceId(R.attr.roundPowerButtonSelector,requireContext()))
            }
        }
    }


    /**
     * Toggles power based on the current tag and rewrites only the first status character, so
     * "02431" becomes "12431" and the reverse. The view parameter is not read.
     */
    private fun onAcPowerClick(view: View? = null) {
        // AC Power On State
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(getResourceId(R.attr.roundPowerButtonGreen,context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
            // Selected Device State
            selectedAppliances!!.get(0).applianceStatus = "1" + selectedAppliances!!.get(0).applianceStatus.substring(1)
            // Make other items Visible
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1.0f
            // Full alpha marks swing, fan and temperature as usable again. The dimming in the
            // other branch is only visual, because those handlers ignore clicks by checking the
            // power tag.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1.0f
            ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1.0f
        }
        // AC Power Off State
        else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(getResourceId(R.attr.roundPowerButtonSelector,context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
            // Selected Device State
            selectedAppliances!!.get(0).applianceStatus = "0" + selectedAppliances!!.get(0).applianceStatus.substring(1)
            // Dim other items
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
            // Dimmed to half alpha while power is off.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
            ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
        }
    }

    /**
     * Acts only while power is on. It flips the swing tag between 0 and 1 and writes the matching
     * digit to status index 4.
     */
    private fun onAcSwingClick() {
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            // AC Swing ON State
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(getResourceId(R.attr.swingButtonSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
               // The status is copied into a StringBuilder so that one character can be replaced.
               // setCharAt(4) requires the status to be at least five characters long.
               var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(4, '1')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
            // AC Swing Off State
            else {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(getResourceId(R.attr.swingOffButtonSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(4, '0')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
        }
    }

    /**
     * Acts only while power is on. Each click moves the fan one step through auto (0), low (1),
     * medium (2), high (3) and back to auto, writing the new digit to status index 3 so it matches
     * the mapping in initAcDefaultState.
     */
    private fun onAcFanClick() {
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            // AC Fan Initial Auto State
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 0) {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedLowSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(3, '1')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
            // AC Fan Initial Low State
            else if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 1) {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedMediumSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(3, '2')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
            // AC Fan Initial Medium State
            else if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 2) {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedHighSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(3, '3')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
            // AC Fan Initial High State
            else if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 3) {
                // High wraps back to auto, which closes the four-step cycle.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(getResourceId(R.attr.fanSpeedAutoSelector,context!!))
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                preStatus.setCharAt(3, '0')
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
        }
    }

    /**
     * Acts only while power is on. The first value of the pair is used as the upper limit, and the
     * limits are fetched again on every click. The current temperature is read from the button's
     * text, not from the status string.
     */
    private fun onAcPlusClick(view: View) {
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val maxMinTemp = GetAcMaxMinTemp()
            val minMaxTempPair = maxMinTemp.getMaxMinTempPair(db, acData.brand, acData.codeset)
            val maxTemp = minMaxTempPair.first
            var temperature: Int = (ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            // Raises the temperature by one only while it is below the maximum. With a maximum of
            // 30, 29 becomes 30, and a further click at 30 changes nothing.
            if (temperature < maxTemp) {

                temperature += 1

                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "${temperature}"
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                // Writes the two digits into status indices 1 and 2. This relies on the
                // temperature being a two-digit number, for example 25 giving '2' and '5'.
                preStatus.setCharAt(1, temperature.toString()[0])
                preStatus.setCharAt(2, temperature.toString()[1])
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
        }
    }

    /**
     * Mirrors onAcPlusClick, but uses the second value of the pair as the lower limit and
     * decreases the temperature.
     */
    private fun onAcMinusClick(view: View) {
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val maxMinTemp = GetAcMaxMinTemp()
            val minMaxTempPair = maxMinTemp.getMaxMinTempPair(db, acData.brand, acData.codeset)
            var minTemp = minMaxTempPair.second
            var temperature: Int = (ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            // Lowers the temperature only while it is above the minimum. With a minimum of 16, 17
            // becomes 16, and a further click at 16 changes nothing.
            if (temperature > minTemp) {
                temperature -= 1
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "${temperature}"
                var preStatus: StringBuilder = StringBuilder(selectedAppliances!!.get(0).applianceStatus)
                // Indices 1 and 2 hold the tens and units digits, so the new value must still be
                // two digits long.
                preStatus.setCharAt(1, temperature.toString()[0])
                preStatus.setCharAt(2, temperature.toString()[1])
                selectedAppliances!!.get(0).applianceStatus = preStatus.toString();
            }
        }
    }

}
