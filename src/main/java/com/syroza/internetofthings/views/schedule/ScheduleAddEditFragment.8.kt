package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Screen for adding or editing a schedule; it receives the result of setting a schedule through
 * ScheduleExecution.SetScheduleResultListener.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    private var openSansNormal : Typeface? = null
    private var openSansBold : Typeface? = null
    private var dialog: Dialog? = null
    var selectedAppliances : ArrayList<ApplianceData>? = null
    private lateinit var schedule_appliances_view : View

    @SuppressLint("SimpleDateFormat")
    private fun setDayTimeInteraction() {
        // Shared by all day checkboxes: highlights the changed day and keeps the every-day checkbox in sync
        val onCheckChange = { buttonView: CompoundButton, isChecked: Boolean ->
            buttonView.typeface = when {
                isChecked -> openSansBold
                else -> openSansNormal
            }
            buttonView.setTextColor(ThemeUtils.getData(when {
                isChecked -> R.attr.tintColor
                else -> R.attr.textColor
            }, context!!))
            this@ScheduleAddEditFragment.view!!.findViewById<CheckBox>(R.id.every_day_checkbox).isChecked = areAllDaysSelected()
        }
        this.view!!.findViewById<CheckBox>(R.id.mon_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.tue_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.wed_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.thu_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.fri_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.sat_text).setOnCheckedChangeListener(onCheckChange)
        this.view!!.findViewById<CheckBox>(R.id.sun_text).setOnCheckedChangeListener(onCheckChange)

        this.view!!.findViewById<TextView>(R.id.time_text).setOnClickListener {
            val myDialog = Dialog(context!!)
            myDialog.setContentView(R.layout.set_time_dialog)
            myDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            myDialog.setCancelable(true)
            // Back can close the dialog, but a tap outside cannot, so a stray touch won't drop the
            // picked time.
            myDialog.setCanceledOnTouchOutside(false)
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("hh:mm a")
            val mCalendar = Calendar.getInstance()

            // The label must hold text in the "hh:mm a" form or parse fails. HOUR_OF_DAY turns the
            // 12-hour text into 24-hour time, so "02:30 PM" gives hour 14 and minute 30.
            val date1 = sdf.parse(this@ScheduleAddEditFragment.view!!.findViewById<TextView>(R.id.time_text).text.toString())
            mCalendar.time = date1!!
            val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = mCalendar.get(Calendar.MINUTE)

            myDialog.findViewById<TimePicker>(R.id.time_picker).hour = hour
            myDialog.findViewById<TimePicker>(R.id.time_picker).minute = minute
            // Only this listener changes mCalendar, so a picker left untouched keeps the parsed
            // time.
            myDialog.findViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener {
                _, hourOfDay, minute1 -> mCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay)
                mCalendar.set(Calendar.MINUTE,minute1)
            }


            // The label changes only on Done. Backing out leaves the earlier time in place.
            myDialog.findViewById<Button>(R.id.done_button).setOnClickListener {
                this@ScheduleAddEditFragment.view!!.findViewById<TextView>(R.id.time_text).text = sdf.format(mCalendar.time)
                myDialog.dismiss()
            }
            myDialog.show()
        }

        // This uses a click listener because the day listener sets this box's isChecked in code,
        // which fires no click. That keeps it from selecting or clearing every day in a loop.
        this.view!!.findViewById<CheckBox>(R.id.every_day_checkbox).setOnClickListener {
            selectAllDays(this@ScheduleAddEditFragment.view!!.findViewById<CheckBox>(R.id.every_day_checkbox).isChecked)
        }
    }


    /**
     * Shows the DTH state of the first selected appliance only. selectedAppliances must be
     * non-null and non-empty.
     */
    private fun setDthStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_name).text = selectedAppliances!![0].applianceName
        // An empty status would fail the first-character lookup below, so it falls back to "0"
        // (off).
        if (selectedAppliances!![0].applianceStatus.isEmpty()) {
            Log.e(
                "ScheduleData==",
                "in TYPE_DTH appId =" + selectedAppliances!![0].applianceId + " appStatus = " + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS"
            )
            selectedAppliances!![0].applianceStatus = "0"
        }
        var final_state_str = when {
            // Status "a" counts as off.
            selectedAppliances!![0].applianceStatus == "a" -> "0"
            else -> selectedAppliances!![0].applianceStatus
        }
        when (final_state_str[0]) {
            '1' -> {
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                    ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen,context!!))
                // The tag keeps the shown power state (1 for on) on the view itself.
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 1

                // The first character is the power flag and the rest is the channel, so "1123"
                // shows channel "123" and a bare "1" shows no channel.
                val channel_no = when {
                    selectedAppliances!![0].applianceStatus.length > 1 -> selectedAppliances!![0].applianceStatus.substring(1, selectedAppliances!![0].applianceStatus.length)
                    else -> "NO CHANNEL SELECTED"
                }
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    channel_no

                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha =
                    1.0f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha =
                    1.0f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                    1.0f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
                    1.0f
            }
            '0' -> {
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                    ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector,context!!))
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    "NO CHANNEL SELECTED"
                // Turning off drops any channel digits from the status.
                selectedAppliances!![0].applianceStatus = "0"
                // Channel controls are dimmed to 0.3 while off, and set back to 1.0 when on.
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha =
                    0.3f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha =
                    0.3f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                    0.3f
                this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
                    0.3f
            }
        }

        this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener {

        }
        this@ScheduleAddEditFragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener {

        }
    }

}
