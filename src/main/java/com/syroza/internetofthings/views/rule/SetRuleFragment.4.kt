package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.PlusMinusButton

class SetRuleFragment : Fragment() {

    /**
     * The AC being edited is always element 0, so `setAcStatus` and every click handler need at
     * least one entry here. With an empty list they throw.
     */
    private var selectedAppliances: ArrayList<ApplianceData>? = ArrayList()

    /**
     * This must be assigned before `setAcStatus` runs. The click handlers also look their views up
     * through it.
     */
    private lateinit var ruleAppliancesView: View



    /**
     * Suppressed because the temperature text is built by joining two status characters.
     */
    @SuppressLint("SetTextI18n")
    private fun setAcStatus() {
        val applianceData = selectedAppliances!![0]
        ruleAppliancesView.findViewById<TextView>(R.id.scene_ac_name).text = applianceData.applianceName


        var applianceStatus = applianceData.applianceStatus

        // A status starting with 'a' is shown as the default "02200" (power off, 22 degrees, fan
        // auto, swing off). The stored status is not changed here.
        if (applianceStatus[0] == 'a') {
            applianceStatus = "02200"
        }

        // The handlers below read characters 0 to 3 of the stored status. This writes a
        // five-character default back to the shared model object, which is also
        // `selectedAppliances[0]`.
        if (applianceStatus.length != 5) {
            Log.e("ruleData==", "in TYPE_AC appId =" + applianceData.applianceId + " appStatus = " + applianceData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS 02200")
            applianceData.applianceStatus = "02200"
        }

        // Character 0 is power: '0' is off and '1' is on. Any other character runs neither branch,
        // so the views and their tags keep their layout values.
        when (applianceStatus[0]) {
            '0' -> {
                // In the off state every control shows its default icon and gets tag 0. The
                // temperature shows 22, and the dependent controls are dimmed to 0.5.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.fanSpeedAutoSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.swingOffButtonSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
                // Turning power off also resets the stored status, so a later rebuild starts from
                // "02200".
                selectedAppliances!!.get(0).applianceStatus = "02200"

            }
            '1' -> {

                // This reads the stored status again rather than the local copy. Any stored value
                // of the wrong length is replaced by the default for display.
                if (applianceData.applianceStatus.length != 5) {
                    Log.e("ruleData==", "in TYPE_AC appId =" + applianceData.applianceId + " appStatus = " + applianceData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS =02200")
                    applianceStatus = "02200"
                } else {
                    applianceStatus = applianceData.applianceStatus
                }

                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1

                // Characters 1 and 2 are the temperature digits. For example, "12601" shows "26".
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + applianceStatus[1] + applianceStatus[2]

                // Character 3 is fan speed: 0 is auto, 1 low, 2 medium, 3 high. The tag keeps the
                // same number. Other characters leave the icon and tag unchanged.
                when (applianceStatus[3]) {
                    '0' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.fanSpeedAutoSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                    }
                    '1' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.fanSpeedLowSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                    }
                    '2' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.fanSpeedMediumSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                    }
                    '3' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.fanSpeedHighSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                    }
                }

                // Character 4 is swing: 0 is off and 1 is on. The tag mirrors it.
                when (applianceStatus[4]) {
                    '0' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.swingOffButtonSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                    }
                    '1' -> {
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.swingButtonSelector,
                                context!!
                            )
                        )
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                    }
                }

                // Full opacity marks fan, swing and temperature as usable. 0.5 marks them inactive
                // while power is off.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f

            }
        }

        //power button

        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setOnClickListener { view ->
            if (view.tag == 0) {
                // This toggles only the icon, the tag and the opacity. The status string is not
                // rewritten in this handler. A null tag counts as "on", so the first click turns
                // it off.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
            } else {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
            }
        }

        //swing button click
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setOnClickListener { v1 ->
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {
                // Swing toggles only while the power tag is not 0. A null power tag also lets it
                // through.
                if (v1.tag == 0) {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.swingButtonSelector,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                } else {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.swingOffButtonSelector,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                }
            }
        }

        //fan button click
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setOnClickListener { v -> //0 means auto,1 means low 2 means medium and 3 means high

        }


        //plus minus button
        ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.setOnClickListener {
            // The status is rebuilt from the stored characters 0 to 3 plus the swing character
            // from `ThemeUtils.swingStatus`. The temperature digits come from the stored status,
            // not from the displayed text. The stored status must hold at least four characters.
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {

                selectedAppliances!!.get(0).applianceStatus =
                        selectedAppliances!!.get(0).applianceStatus[0].toString() + // power status , on or off
                        selectedAppliances!!.get(0).applianceStatus[1].toString() + //temperature, tens digit
                        selectedAppliances!!.get(0).applianceStatus[2].toString() + //temperature, units digit
                        selectedAppliances!!.get(0).applianceStatus[3].toString() + //fan speed auto ,low medium or high
                        ThemeUtils.swingStatus(applianceData.applianceId, ruleAppliancesView, context!!)
            }
        }
        ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.setOnClickListener {
            // Same rebuild as the plus button. It is skipped while power is off.
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {

                selectedAppliances!!.get(0).applianceStatus =
                        selectedAppliances!!.get(0).applianceStatus[0].toString() + // power status , on or off
                        selectedAppliances!!.get(0).applianceStatus[1].toString() + //temperature, tens digit
                        selectedAppliances!!.get(0).applianceStatus[2].toString() + //temperature, units digit
                        selectedAppliances!!.get(0).applianceStatus[3].toString() + //fan speed auto ,low medium or high
                        ThemeUtils.swingStatus(applianceData.applianceId, ruleAppliancesView, context!!)
            }
        }

    }

}
