package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.PlusMinusButton

class ScheduleAddEditFragment : Fragment(),
    ScheduleExecution.SetScheduleResultListener {
    /**
     * This must be assigned before setAcStatus runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var schedule_appliances_view: View
    /**
     * setAcStatus reads only element 0. The list must be non-null and non-empty before it is
     * called.
     */
    var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * Sets all seven day boxes to the same state. It needs the fragment's view to exist, because
     * view!! throws otherwise.
     */
    private fun selectAllDays(isSelectAll: Boolean) {
        view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = isSelectAll
        view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = isSelectAll
    }

    // AC status is five characters: power, two-digit temperature, fan speed, swing.
    @SuppressLint("SetTextI18n")
    private fun setAcStatus() {
        var applianceStatus: String?
        val acData = selectedAppliances!![0]
        schedule_appliances_view.findViewById<TextView>(R.id.scene_ac_name).text = acData.applianceName
        applianceStatus = acData.applianceStatus
        // A leading 'a' is swapped for the default "02200" in the local copy before the length
        // check and the decoding below.
        if (applianceStatus[0] == 'a') {
            applianceStatus = "02200"
        }
        // This replaces only the stored status. The local copy keeps the original text, and the
        // branch below is chosen from that copy's first character.
        if (applianceStatus.length != 5) {
            Log.e("scheduleData==", "in TYPE_AC appId =" + acData.applianceId + " appStatus = " + acData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS 02200")
            acData.applianceStatus = "02200"
        }
        // Worked example: "12231" shows power on (tag 1), temperature 22, fan medium (tag 2) and
        // swing on (tag 1). If the first character is neither '0' nor '1', no branch runs, and the
        // views keep whatever images, tags and alpha they already had.
        when (applianceStatus[0]) {
            '0' -> {
                // Powered off, every control is reset to the default state (fan auto, swing off,
                // 22) and dimmed to half alpha.
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
                // Writes the default back to the stored status, so an off AC is always kept as
                // "02200" whatever digits it arrived with.
                selectedAppliances!![0].applianceStatus = "02200"
            }
            '1' -> {
                // This re-reads the stored status rather than the local copy, so a value replaced
                // with "02200" above is decoded here. The temperature is taken from characters 1
                // and 2, the fan from character 3 and the swing from character 4.
                applianceStatus = acData.applianceStatus
                if (applianceStatus.length != 5) {
                    Log.e("SceneData==", "in TYPE_AC appId =" + acData.applianceId + " appStatus = " + acData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS =02200")
                    applianceStatus = "02200"
                }
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + applianceStatus[1] + applianceStatus[2]
                when (applianceStatus[3]) {
                    '0' -> {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                    }
                    '1' -> {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedLowSelector, context!!))
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                    }
                    '2' -> {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedMediumSelector, context!!))
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                    }
                    '3' -> {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedHighSelector, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                    }
                }
                when (applianceStatus[4]) {
                    '0' -> {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context!!))
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                    }
                    '1' -> {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingButtonSelector, context!!))
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                    }
                }
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
            }
        }
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setOnClickListener {
            // The view tags hold the current on/off, fan and swing state, and each click listener
            // reads them back. They must be set by the branches above before any click, or no
            // condition matches and the click does nothing.
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                // Turning on resets the temperature to 22 and the fan to auto and restores full
                // alpha. The swing image and tag are left as they were.
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                // Turning off resets the fan, swing and temperature to the "02200" defaults and
                // dims them. It changes only the views, not selectedAppliances.
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
            }
        }
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setOnClickListener {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 1) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
            }
        }
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setOnClickListener {
            // Each press moves the fan one step: auto (0), then low (1), medium (2), high (3), and
            // back to auto.
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag == 0) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedLowSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag == 1) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedMediumSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag == 2) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedHighSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag == 3) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
            }
        }
        schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.setOnClickListener {
            // The temperature lives only in the centre text and is read back as an Int on every
            // press. The plus button allows values up to 30. A press at 30 leaves the text as it
            // is and makes the plus button unclickable.
            var size = schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text.toString().toInt()
            size++
            if (size <= 30) {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + size
            } else {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.isClickable = false
            }
        }
        schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.setOnClickListener {
            // The minus button allows values down to 16. A press at 16 leaves the text as it is
            // and makes the minus button unclickable.
            var size = schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text.toString().toInt()
            size--
            if (size >= 16) {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + size
            } else {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.isClickable = false
            }
        }
    }
}
