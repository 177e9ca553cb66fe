package com.syroza.internetofthings.views.rule

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.utility.ThemeUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SetRuleFragment : Fragment() {

    private var ruleType: Int = -1
    private val ruleTypeSelected = 1000
    private var appliances: ArrayList<ApplianceData>? = null
    var selectedAppliances: ArrayList<ApplianceData>? = null
    private lateinit var database: DatabaseManager
    lateinit var ruleAppliancesView: View
    private var ruleData = LocationRuleData()
    private var ruleIdToEdit = ""
    private var ruleDataList = arrayListOf<LocationRuleData>()
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    /**
     * Loads the rule named by the "ruleId" argument into the form. Both must be present, and at
     * least one stored row must exist, since row 0 is read unguarded.
     */
    private fun setExistingRule() {
        val bundle = arguments!!
        ruleIdToEdit = bundle.getString("ruleId")!!
        ruleDataList = database.getLocationRuleDataFromRuleId(ruleIdToEdit)
        requireView().findViewById<TextInputEditText>(R.id.rule_name_field)
            .setText(ruleDataList[0].name)
        ruleData = ruleDataList[0]
        // A sceneId of "NA" marks an appliance rule; any other value makes this a scene rule.
        if (ruleDataList[0].sceneId != "NA") {
            ruleType = 1000
            setRuleUIVisibility(ruleTypeSelected)
            val afSceneId = ruleDataList[0].sceneId
            val s = database.getSceneNameFromSceneId(afSceneId)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(s)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                .setTag(afSceneId)
        } else {
            ruleType = 2000
            setRuleUIVisibility(ruleTypeSelected)
            requireView().findViewById<Group>(R.id.select_appliance_group).visibility =
                View.VISIBLE
            val roomIdLst = arrayListOf<String>()
            if (ruleDataList.size > 0) {
                appliances = arrayListOf()
                ruleDataList.forEach { rd ->
                    val roomIdFromSerialNumAndAppId =
                        database.getRoomIdFromSerialNumAndAppId(rd.serialNumber, rd.applianceId)
                    // Each room is fetched once, even when several rule rows share it, so its
                    // appliances are not added twice.
                    if (!roomIdLst.contains(roomIdFromSerialNumAndAppId)) {
                        roomIdLst.add(roomIdFromSerialNumAndAppId)
                        appliances!!.addAll(
                            ArrayList(
                                database.getAppliancesInRoom(
                                    roomIdFromSerialNumAndAppId,
                                    is_rule = true,
                                    ruleId = ruleIdToEdit
                                ).filter { it.applianceName != "#%@delete" && it.applianceName != "NA" })

                        )

                    }

                }
            }

            Log.e("roomIdLst==", "rule roomIdList = " + roomIdLst.size + "   " + roomIdLst)

            // Rows spanning more than one room are shown by module name instead of room, and the
            // type, room and appliance pickers are locked.
            if (roomIdLst.size > 1) {
                val nodeNameFromNodeId =
                    database.getDeviceNameForSerialNumber(ruleData.serialNumber)

                requireView().findViewById<TextInputLayout>(R.id.select_room_layout).hint =
                    resources.getString(R.string.module_name_capital)
                requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                    .setText(nodeNameFromNodeId)
                requireView().findViewById<View>(R.id.rule_type_view).isEnabled = false
                requireView().findViewById<View>(R.id.select_room_view).isEnabled = false
                requireView().findViewById<View>(R.id.select_appliance_view).isEnabled =
                    false
            } else {
                val roomFromSerialNo =
                    database.getRoomIdFromSerialNumAndAppId(ruleData.serialNumber, ruleData.applianceId)
                val roomNameFromRoomId = database.getRoomNameFromRoomId(roomFromSerialNo)
                requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                    .setText(roomNameFromRoomId)
            }
            appliancesList = generateApplianceList()
            // The lookup key depends on the rows. A single row whose applianceId contains none of
            // LI, FA, PM or DL uses the applianceId itself. A single PM row uses "<serial>-pm".
            // Everything else uses "<serial>-lfm".
            if (ruleDataList.size == 1 && !Regex(".*(LI|FA|PM|DL).*").matches(ruleDataList[0].applianceId)) {
                selectedAppliances = appliancesList[ruleDataList[0].applianceId]
            } else if (ruleDataList.size == 1 && ruleDataList[0].applianceId.contains("PM")) {
                if (appliancesList.containsKey(ruleDataList[0].serialNumber + "-pm")) {
                    selectedAppliances = appliancesList[ruleDataList[0].serialNumber + "-pm"]
                }
            } else {
                if (appliancesList.containsKey(ruleDataList[0].serialNumber + "-lfm")) {
                    selectedAppliances = appliancesList[ruleDataList[0].serialNumber + "-lfm"]
                }
            }

            // Comma-separated names of the selected appliances
            if (selectedAppliances!!.isEmpty()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            // Example: names A and B build ",A,B", which is trimmed to "A,B". The list is
            // non-empty here, so the string always starts with a comma.
            var applianceNames = ""
            selectedAppliances!!.forEach { applianceData ->
                applianceNames = applianceNames + "," + applianceData.applianceName
            }
            if (applianceNames[0] == ',') {
                applianceNames = applianceNames.substring(1, applianceNames.length)
            }
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field)
                .setText(applianceNames)
            inflateAppliances()
        }

        requireView().findViewById<RadioGroup>(R.id.execution_type_group).visibility =
            View.VISIBLE
        // Any executionType other than "ASK" selects automatic execution.
        requireView().findViewById<RadioButton>(if (ruleData.executionType == "ASK") R.id.ask_before_executing_radio else R.id.automatically_execute_radio).isChecked =
            true
    }

    /**
     * Renders the power toggle for the first selected appliance only, so selectedAppliances must
     * be non-empty.
     */
    private fun setHomeTheaterStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_hometh_name).text =
            selectedAppliances!![0].applianceName
        var selectedStatus = selectedAppliances!![0].applianceStatus
        // A status of "a" is treated as off.
        if (selectedStatus == "a") {
            selectedStatus = "0"
        }
        val brand = selectedAppliances!![0].brand
        val protocol = database.getRemoteType(
            "HOME THEATRE",
            brand, selectedAppliances!![0].codeset
        )
        // The tag records the shown power state (1 on, 0 off), and the click listener reads it. A
        // status other than "1" or "0" leaves the tag unset.
        if (selectedStatus == "1") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        requireContext()
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                1
        } else if (selectedStatus == "0") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        requireContext()
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                0
            // When off, the stored status is rewritten to "1" for protocol "1" and to "0"
            // otherwise.
            if (protocol == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else selectedAppliances!![0].applianceStatus = "0"
        }
        // The power button shows only for protocol "2", which also hides the info icon. Otherwise
        // the button is hidden and the info icon keeps its current visibility.
        if (protocol == "2"){
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
                .visibility=View.VISIBLE
            ruleAppliancesView.findViewById<ImageView>(R.id.ht_info_icon).visibility=View.GONE
        }
        else{
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).visibility=View.GONE
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.ht_info_icon).setOnClickListener {
            val title = getString(R.string.info)
            val message = getString(R.string.htInfo)
            showOkAlertDialog(title, message)
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
            .setOnClickListener {
                // Any tag other than 0, including an unset one, falls to the else branch, so the
                // first click then turns the appliance off.
                if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonGreen,
                                requireContext()
                            )
                        )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                        1
                    selectedAppliances!![0].applianceStatus = "1"
                } else {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonSelector,
                                requireContext()
                            )
                        )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power).tag =
                        0
                    selectedAppliances!![0].applianceStatus = "0"
                }
            }
    }
}
