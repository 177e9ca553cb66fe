package com.syroza.internetofthings.views.schedule

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    private lateinit var db: DatabaseManager
    private lateinit var scheduleData: ScheduleData
    private lateinit var appliancesList: HashMap<String, ArrayList<ApplianceData>>
    private var appliances: ArrayList<ApplianceData>? = null
    private var selectedAppliances: ArrayList<ApplianceData>? = null
    private lateinit var schedule_appliances_view: View
    private var callFrom = "NA"
    private var scheduleType = -1

    /**
     * Expects at least one schedule row for scheduleId, since list[0] is read before any size
     * check. Rows with a sceneId other than "NA" are edited as a scene schedule, and all others as
     * an appliance schedule.
     */
    private fun setExistingSchedule(scheduleId: String) {
        callFrom = "editSchedule"
        val list = db.getScheduleDataAsPerScheduleId(scheduleId)
        requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).setText(list[0].name)
        scheduleData = list[0]
        if (list[0].sceneId != "NA") {
            scheduleType = 110
            setScheduleTypeUI()
            requireView().findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
            val sceneId = list[0].sceneId
            val sceneName = db.getSceneNameFromSceneId(sceneId)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(sceneName)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneId


        } else {
            scheduleType = 100
            setScheduleTypeUI()
            // The type, room and appliance pickers are locked, so an existing schedule keeps its
            // original targets.
            requireView().findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
            requireView().findViewById<View>(R.id.select_room_view).isEnabled = false
            requireView().findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.select_appliance_view).isEnabled = false
            val roomIdLst: MutableList<String> = ArrayList()
            if (list.size > 0) {
                appliances = ArrayList()
                for (k in list.indices)  {
                    val roomId = db.getRoomIdFromSerialNumAndAppId(list[k].serialNumber, list[k].applianceId)
                    // A room is loaded once even when several rows share it. Placeholder names
                    // "NA" and "#%@delete" are left out.
                    if (!roomIdLst.contains(roomId)) {
                        roomIdLst.add(roomId)
                        appliances!!.addAll(db.getAppliancesInRoom(roomId, true, scheduleId).filter { it.applianceName != "NA" && it.applianceName != "#%@delete" })
                    }
                }
            }
            Log.e("roomIdLst==", "schedule roomIdList = " + roomIdLst.size + "   " + roomIdLst.toString() + "   appliances = " + appliances!!.size + "   " + appliances)
            when {
                // Rows from more than one room show the module name of the first row's serial
                // number instead of a room name. The single-room branch needs at least one
                // collected room id.
                roomIdLst.size > 1 -> { // if appliances are from multiple rooms
                    val handlerName = db.getDeviceNameForSerialNumber(scheduleData.serialNumber)
                    requireView().findViewById<TextInputLayout>(R.id.select_room_layout).hint = resources.getString(R.string.module_name_capital)
                    requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(handlerName)
                }
                else -> requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(db.getRoomNameFromRoomId(roomIdLst[0])) // if appliances are from same room
            }
            appliancesList = generateApplianceList()

            when {
                // Regex.matches must match the whole id, hence the ".*" wrappers. A single row
                // without LI, FA, PM or DL in its id is looked up by applianceId. A single PM row
                // uses the "<serial>-pm" key, and anything else uses "<serial>-lfm".
                list.size == 1 && !Regex(".*(LI|FA|PM|DL).*").matches(list[0].applianceId) -> {
                    selectedAppliances = appliancesList[list[0].applianceId]
                }
                list.size == 1 && list[0].applianceId.contains("PM") -> {
                    if (appliancesList.containsKey(list[0].serialNumber + "-pm")) {
                        selectedAppliances = appliancesList[list[0].serialNumber + "-pm"]
                    }
                }
                else -> {
                    if (appliancesList.containsKey(list[0].serialNumber + "-lfm")) {
                        selectedAppliances = appliancesList[list[0].serialNumber + "-lfm"]
                    }
                }
            }

            // selectedAppliances must have been set by one of the branches above. An empty
            // selection stops here with an exception.
            val iterator = selectedAppliances!!.iterator()
            if (!iterator.hasNext()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            // Builds, for example, ",Fan,Light", which becomes "Fan,Light" below.
            var appliancesNames = ""
            while (iterator.hasNext()) {
                appliancesNames = appliancesNames + "," + iterator.next().applianceName
            }
            // drop the leading separator
            if (appliancesNames[0] == ',') {
                appliancesNames = appliancesNames.substring(1, appliancesNames.length)
            }
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).setText(appliancesNames)
            inflateAppliances()
        }

        // set schedule days and time
        setDayAndTime(scheduleData)
    }

    /**
     * Only the first selected appliance is shown and toggled.
     */
    private fun setHomeTheaterStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_hometh_name).text =
            selectedAppliances!![0].applianceName

        var status = selectedAppliances!![0].applianceStatus
        // A status of "a" is treated as off.
        if (status == "a") status = "0"

        val brand = selectedAppliances!![0].brand
        val htResponseType = db.getRemoteType("HOME THEATRE", brand, selectedAppliances!![0].codeset)
        if (status == "1") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
            // The tag mirrors the on/off icon (1 or 0), and the click handler below reads it. Any
            // status other than "0" or "1" leaves the icon and tag unset.
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).tag = 1
        } else if (status == "0") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).tag = 0
            // With remote type "1", an off state is still stored as "1", while the icon and tag
            // stay off.
            if (htResponseType == "1") selectedAppliances!![0].applianceStatus = "1"
            else selectedAppliances!![0].applianceStatus = "0"
        }

        // Only remote type "2" gets a power toggle. Other types hide it and keep the info icon.
        if (htResponseType == "2") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
                View.VISIBLE
            schedule_appliances_view.findViewById<ImageView>(R.id.ht_info_icon).visibility = View.GONE
        } else schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
            View.GONE

        // Captures the fragment so the listeners can reach its dialog helper and its context.
        val context = this
        schedule_appliances_view.findViewById<ImageView>(R.id.ht_info_icon).setOnClickListener {
            context.showOkAlertDialog(
                context.getString(R.string.info),
                context.getString(R.string.htInfo)
            )
        }

        schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
            .setOnClickListener {
                // A tag other than 0, including an unset one, switches the appliance to off.
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonGreen,
                                context.context!!
                            )
                        )
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                        1
                    selectedAppliances!![0].applianceStatus = "1"
                } else {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonSelector,
                                context.context!!
                            )
                        )
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                        0
                    selectedAppliances!![0].applianceStatus = "0"
                }
            }
    }
}
