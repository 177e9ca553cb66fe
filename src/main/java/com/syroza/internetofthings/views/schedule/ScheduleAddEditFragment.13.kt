package com.syroza.internetofthings.views.schedule

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.google.android.material.textfield.TextInputEditText
import java.util.ArrayList
import java.util.HashMap

/**
 * Screen for creating or editing a schedule. It also receives the schedule-set result through
 * ScheduleExecution.SetScheduleResultListener.
 */
class ScheduleAddEditFragment : Fragment() , ScheduleExecution.SetScheduleResultListener {

    private lateinit var db: DatabaseManager
    // 100: appliance schedule, 110: scene schedule
    private var scheduleType: Int = -1
    private var appliancesList: HashMap<String, ArrayList<ApplianceData>>? = null
    private var appliances: ArrayList<ApplianceData>? = null
    lateinit var schedule_appliances_view: View
    private var selectedAppliances : ArrayList<ApplianceData>? = null
    private var callFrom = "NA"


    // Toggles the projector power button and the selected appliance's status
    private fun onProjectorPowerClick(fragment: ScheduleAddEditFragment, view: View) {
        val projector_status: ApplianceData
        // The tag holds the power state as 0 or 1. A null or any other tag counts as "on", so a
        // click turns the button off.
        if (fragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_projector_power)
                .getTag() == 0) {
            fragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        fragment.context!!
                    )
                )
            fragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(1)
            // Only the first selected appliance is toggled, so selectedAppliances must be non-null
            // and non-empty here.
            projector_status = fragment.selectedAppliances!!.get(0)
            projector_status.applianceStatus = "1"
        } else {
            fragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, fragment.context!!)
                )
            fragment.schedule_appliances_view.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(0)
            projector_status = fragment.selectedAppliances!!.get(0)
            projector_status.applianceStatus = "0"
        }

    }

    /**
     * Needs the fragment view to exist. applianceId must be a key of the generated list, or the !!
     * below throws.
     */
    private fun setScheduleDataForAcRemote(roomId: String, applianceId: String) {
        scheduleType = 100
        setScheduleTypeUI()
        view!!.findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
        view!!.findViewById<View>(R.id.select_room_view).isEnabled = false
        // This must come after setScheduleTypeUI(), which hides every group including this one.
        view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.select_appliance_view).isEnabled = false

        // Skip unnamed and deleted appliances
        val applianceArray: Iterable<ApplianceData> =
            db.getAppliancesInRoom(roomId, true).filter {
                it.applianceName != "NA" && it.applianceName != "#%@delete"}
        appliances = ArrayList(applianceArray)
        appliancesList = generateApplianceList()
        // This is the same list object that appliancesList holds, so status changes made through
        // it are visible in the map too.
        selectedAppliances =
            appliancesList?.get(applianceId)

        val appliancesById = appliancesList?.get(applianceId)
        // This local shadows the roomId parameter. The room shown comes from the first appliance's
        // serial number, not from the argument.
        val roomId = db.getRoomIdFromSerialNumAndAppId(
            appliancesById!![0].serialNumber,
            applianceId
        )
        val roomName = db.getRoomNameFromRoomId(roomId)
        view!!.findViewById<TextInputEditText>(R.id.select_room_field)
            .setText(roomName)
        val applianceName: String = selectedAppliances!![0].applianceName
        view!!.findViewById<TextInputEditText>(R.id.select_appliance_field)
            .setText(applianceName)
        inflateAppliances()
    }

    private fun setTvStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_tv_name)
            .text = selectedAppliances?.get(0)!!.applianceName
        var status_of_appliance = selectedAppliances?.get(0)!!.applianceStatus
        // A status of "a" is displayed as off.
        if (status_of_appliance == "a") {
            status_of_appliance = "0"
        }
        val remoteType =
            db.getRemoteType("TV", selectedAppliances?.get(0)!!.brand, (selectedAppliances as ArrayList<ApplianceData>)[0].codeset)
        // Statuses other than "1" and "0" leave the icon and tag untouched, so the click toggle
        // then treats the tag as "on".
        if (status_of_appliance == "1") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .tag = 1
        } else if (status_of_appliance == "0") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .tag = 0
            // With remote type "1", the stored status becomes "1" even though the button shows
            // off.
            if (remoteType == "1") {
                (selectedAppliances as ArrayList<ApplianceData>)!![0]
                    .applianceStatus = "1"
            } else {
                (selectedAppliances as ArrayList<ApplianceData>)!![0]
                    .applianceStatus = "0"
            }
        }
        // The power button appears only for remote type "2". In every other case the info icon
        // keeps its current visibility.
        if (remoteType == "2") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .visibility = View.VISIBLE
            schedule_appliances_view.findViewById<ImageView>(R.id.tv_info_icon)
                .visibility = View.GONE
        } else {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                .visibility = View.GONE
        }
        schedule_appliances_view.findViewById<ImageView>(R.id.tv_info_icon)
            .setOnClickListener(
                View.OnClickListener {
                    showOkAlertDialog(getString(R.string.info), getString(R.string.tvInfo))
                }
            )
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
            .setOnClickListener(
                View.OnClickListener {
                    val tv_status: ApplianceData
                    // Uses the same tag rule as the projector button: anything but 0 is "on".
                    if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                            .getTag() == 0
                    ) {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageResource(
                                ThemeUtils.getResourceId(
                                    R.attr.roundPowerButtonGreen,
                                    context!!
                                )
                            )
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                            .tag = 1
                        tv_status = selectedAppliances!![0]
                        tv_status.applianceStatus = "1"
                    } else {
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageResource(
                                ThemeUtils.getResourceId(
                                    R.attr.roundPowerButtonSelector,
                                    context!!
                                )
                            )
                        schedule_appliances_view.findViewById<ImageView>(R.id.scene_tv_power)
                            .tag = 0
                        tv_status = selectedAppliances!![0]
                        tv_status.applianceStatus = "0"
                    }
                }
            )
    }

    /**
     * Clears every field, hides all groups and removes the appliance rows, then reveals only the
     * group for scheduleType. An unknown type leaves everything hidden and the type field empty.
     */
    private fun setScheduleTypeUI() {
        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).setText("")
        // The tag is cleared along with the text, so no earlier scene choice survives a type
        // change.
        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag = ""
        view!!.findViewById<TextInputEditText>(R.id.select_appliance_field).setText("")
        view!!.findViewById<TextInputEditText>(R.id.select_room_field).setText("")
        view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.everyday_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_room_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.week_days_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_time_group).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.schedule_appliance_list).removeAllViews()
        when (scheduleType) {
            100 -> {
                view!!.findViewById<TextInputEditText>(R.id.select_schedule_type_field)
                    .setText(R.string.schedule_an_appliance)
                view!!.findViewById<TextView>(R.id.schedule_type_error).visibility = View.INVISIBLE
                view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
            }
            110 -> {
                view!!.findViewById<TextInputEditText>(R.id.select_schedule_type_field)
                    .setText(R.string.schedule_a_scene)
                view!!.findViewById<TextView>(R.id.schedule_type_error).visibility = View.INVISIBLE
                view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.VISIBLE
            }
            else -> {
                view!!.findViewById<TextInputEditText>(R.id.select_schedule_type_field)
                    .setText("")
            }
        }
    }

    /**
     * Returns true when leaving the tab is allowed.
     */
    private fun shouldSwitchTab(): Boolean {
        // If the form layout lacks this checkbox, there is nothing to protect and the switch is
        // allowed.
        if (view!!.findViewById<CheckBox>(R.id.mon_text) == null) {
            return true
        }
        Log.d("SwitchTabLog", "Switchtab called in schedule add edit")
        // Outside edit mode, data that passes validation has not been saved yet, so the switch is
        // blocked.
        if (callFrom != "editSchedule" && validateScheduleData(false)) {
            return false
        }
        // With no appliance chosen there is nothing to compare, so the switch is allowed.
        if (selectedAppliances == null) {
            return true
        }
        return !checkIfThereIsChange()
    }

}
