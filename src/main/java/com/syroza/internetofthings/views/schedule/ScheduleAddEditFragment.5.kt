package com.syroza.internetofthings.views.schedule

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import java.util.ArrayList

// Air-conditioner click handlers that update the power, swing, fan and temperature
// controls of the selected appliance. The status string holds the power flag at index 0,
// the temperature at indices 1-2, the fan speed at index 3 and the swing flag at index 4.
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    private lateinit var db: DatabaseManager
    lateinit var schedule_appliances_view : View
    /**
     * Only the first appliance in this list is edited by these handlers. A null or empty list
     * throws on access.
     */
    var selectedAppliances: ArrayList<ApplianceData>? = null
    private fun toggleAcPower(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        // The tag is compared as a boxed Int, so any tag other than Int 0, including an unset null
        // tag, takes the power-off branch.
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
            // The non-null assertion throws if the fragment is not attached to a context.
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context.context!!))
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
            // Turning power on overwrites the whole status with power 1, temperature 22, fan 0 and
            // swing 0, so earlier temperature, fan and swing choices are discarded.
            context.selectedAppliances!![0].setApplianceStatus("12200")
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
            context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
        } else {
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context.context!!))
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
            // Turning power off stores temperature 22, fan 0 and swing 0 along with power 0.
            context.selectedAppliances!![0].setApplianceStatus("02200")
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
            context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
        }
    }

    private fun toggleAcSwing(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        // Swing, fan and temperature clicks are ignored unless the power tag is 1.
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val status: StringBuilder
            if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingButtonSelector, context.context!!))
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                // The current status is reread so the other positions keep their values. Only
                // index 4 is replaced, which needs a status of at least five characters.
                status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                status.setCharAt(4, '1')
            } else {
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context.context!!))
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                status.setCharAt(4, '0')
            }
            context.selectedAppliances!![0].setApplianceStatus(status.toString())
        }
    }

    private fun cycleAcFanSpeed(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val status: StringBuilder

            // Each click advances the fan tag 0→1→2→3→0, and the status digit at index 3 always
            // matches the new tag. Tag 0 shows the auto image. A tag outside 0-3 matches no
            // branch, so nothing changes.
            when (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag) {
                0 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedLowSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                    status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                    status.setCharAt(3, '1')
                    context.selectedAppliances!![0].setApplianceStatus(status.toString())
                }
                1 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedMediumSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                    status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                    status.setCharAt(3, '2')
                    context.selectedAppliances!![0].setApplianceStatus(status.toString())
                }
                2 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedHighSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                    status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                    status.setCharAt(3, '3')
                    context.selectedAppliances!![0].setApplianceStatus(status.toString())
                }
                3 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                    status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                    status.setCharAt(3, '0')
                    context.selectedAppliances!![0].setApplianceStatus(status.toString())
                }
            }
        }
    }

    private fun increaseAcTemperature(context: ScheduleAddEditFragment, applianceData: ApplianceData, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            // The limits are looked up in the database on every click, keyed by the appliance's
            // brand and codeset.
            val maxMinTemp = GetAcMaxMinTemp()
            val maxTemp = maxMinTemp.getMaxMinTempPair(context.db, applianceData.getBrand(), applianceData.getCodeset()).first
            // The displayed text is the only source of the current temperature. Text that is not a
            // plain String or not numeric throws here.
            var temp: Int = (context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            // The value never goes above the maximum. At the maximum the click changes neither the
            // text nor the status.
            if (temp < maxTemp) {
                temp++
                context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = temp.toString()
                val status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                // This needs a two-digit temperature. A one-digit value throws at index 1, and a
                // third digit would be dropped. For example, 22 raised to 23 turns "12200" into
                // "12300".
                status.setCharAt(1, temp.toString()[0])
                status.setCharAt(2, temp.toString()[1])
                context.selectedAppliances!![0].setApplianceStatus(status.toString())
            }
        }
    }

    private fun decreaseAcTemperature(context: ScheduleAddEditFragment, applianceData: ApplianceData, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val maxMinTemp = GetAcMaxMinTemp()
            val minTemp = maxMinTemp.getMaxMinTempPair(context.db, applianceData.getBrand(), applianceData.getCodeset()).second
            var temp: Int = (context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            // The value never goes below the minimum. At the minimum the click changes neither the
            // text nor the status.
            if (temp > minTemp) {
                temp--
                context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = temp.toString()
                val status = StringBuilder(context.selectedAppliances!![0].getApplianceStatus())
                status.setCharAt(1, temp.toString()[0])
                status.setCharAt(2, temp.toString()[1])
                context.selectedAppliances!![0].setApplianceStatus(status.toString())
            }
        }
    }

}
