package com.syroza.internetofthings.views.rule

import android.app.Dialog
import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData

class SetRuleFragment : Fragment() {

    private lateinit var database: DatabaseManager
    private var dialog: Dialog? = null
    private var appliances: ArrayList<ApplianceData>? = null
    private var rooms: ArrayList<RoomData>? = null
    private var roomNames: ArrayList<String>? = null
    private var sceneNames: ArrayList<SceneData>? = null
    private var ruleView: View? = null
    internal var ruleAppliancesView: View? = null
    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null
    private var stepInitial: Int = 0
    private var roomData = RoomData()
    private var callFrom = "NA"
    private var dialogType = -1
    private var ruleType = -1
    private val ruleTypeSelected = 1
    private val roomSelected = 2
    private val applianceSelected = 3
    private val sceneSelected = 4
    private var dialogScene = 3000
    private var dialogRoom = 4000
    private var dialogAppliance = 5000
    private var dialogRuleType = 6000
    private var ruleAddSceneRequest = 7000
    internal var selectedAppliances: ArrayList<ApplianceData>? = null
    private var ruleData = LocationRuleData()
    private var ruleIdToEdit = ""
    private var ruleDataList: ArrayList<LocationRuleData> = arrayListOf()
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    private fun checkIfApplianceAdded(): Boolean {

        // With no selection list at all, the check passes instead of showing the alert.
        if (selectedAppliances == null) {
            return true
        }

        var hasAppliance = false
        for (i in 0 until selectedAppliances!!.size) {
            Log.e("checkIfApplianceAdded", "appStatus =" + selectedAppliances!![i])
            // A status whose first character is 'a' is treated as not chosen, so any other first
            // character counts as a selected appliance.
            if (selectedAppliances!![i].applianceStatus[0] != 'a') {
                hasAppliance = true
                break
            }

        }
        if (!hasAppliance) {
            showOkAlertDialog("No Appliance Selected", "Please select at least one appliance")
            return false
        }

        return true
    }

    /**
     * Reports an edit only against the stored rows for ruleIdToEdit. With no stored rows or an
     * empty selection it returns false.
     */
    private fun checkIfThereIsChange(): Boolean {
        ruleDataList = database.getLocationRuleDataFromRuleId(ruleIdToEdit)
        if (ruleDataList.size <= 0) return false

        if (selectedAppliances!!.size <= 0) return false
        val selectedAppliancesCopy: ArrayList<ApplianceData> = arrayListOf()
        // For rule type 2000, statuses starting with 'a' or equal to "NA" are dropped from the
        // comparison copy only when the counts differ.
        if (ruleType == 2000) {
            if (ruleDataList.size != selectedAppliances!!.size) {
                for (i in 0 until selectedAppliances!!.size) {
                    if (selectedAppliances!![i].applianceStatus[0] != 'a' && selectedAppliances!![i].applianceStatus != "NA")
                        selectedAppliancesCopy.add(selectedAppliances!![i])
                }
            } else
                selectedAppliancesCopy.addAll(selectedAppliances!!)

        } else selectedAppliancesCopy.addAll(selectedAppliances!!)

        if (ruleDataList.size != selectedAppliances!!.size) return true

        if (selectedAppliancesCopy.size > 0) {
            // Rows are matched by position, so the stored rows and the selection must be in the
            // same order. Otherwise a reordering reads as a change.
            for (i in 0 until selectedAppliancesCopy.size) {
                if (ruleDataList.size>i) {
                    if (ruleDataList[i].ruleFor != ruleData.ruleFor) return true
                    else if (ruleDataList[i].name != ruleData.name) return true
                    else if (ruleDataList[i].whatToDo != ruleData.whatToDo) return true
                    else if (ruleDataList[i].syncDevices != ruleData.syncDevices) return true
                    else if (ruleDataList[i].executionType != ruleData.executionType) return true
                    else if (ruleDataList[i].sceneId != ruleData.sceneId) return true
                    else if (ruleDataList[i].applianceId != selectedAppliancesCopy[i].applianceId) return true
                    else if (ruleDataList[i].applianceStatus != selectedAppliancesCopy[i].applianceStatus) return true
                    else if (ruleDataList[i].serialNumber != selectedAppliancesCopy[i].serialNumber) return true
                }
            }
        }


        return false
    }
    private fun generateApplianceList(): HashMap<String, ArrayList<ApplianceData>> {
        if (appliances == null) return HashMap()

        val list = HashMap<String, ArrayList<ApplianceData>>()
        var key: String
        for (app in appliances!!) {

            key = app.serialNumber + "-l" // Lights
            // A "DL" appliance with a non-zero dimmableStatus is grouped with the lights. Only a
            // "DL" with status 0 reaches the "-d" group.
            if (app.applianceId.contains("LI") || (app.applianceId.contains("DL") && app.dimmableStatus != 0)) {
                if (list.containsKey(key)) {
                    list[key]!!.add(app)
                } else {
                    list[key] = arrayListOf(app)
                }
            } else if (app.applianceId.contains("FA")) {
                key = app.serialNumber + "-f" // Fan
                if (list.containsKey(key)) {
                    list[key]!!.add(app)
                } else {
                    list[key] = arrayListOf(app)
                }
            } else if (app.applianceId.contains("DL")) {
                key = app.serialNumber + "-d" // Dimmable Light
                if (list.containsKey(key)) {
                    list[key]!!.add(app)
                } else {
                    list[key] = arrayListOf(app)
                }
            } else if (app.applianceId.contains("PM")) {
                key = app.serialNumber + "-pm"
                if (list.containsKey(key)) {
                    list[key]!!.add(app)
                } else {
                    list[key] = arrayListOf(app)
                }
            } else {
                // Any other appliance gets its own group keyed by applianceId, and a repeated id
                // replaces the earlier entry.
                key = app.applianceId
                list[key] = arrayListOf(app)
            }
        }

        // Merge the light, dimmer and fan groups of one device into a single "-lfm" group
        val tempList = HashMap<String, ArrayList<ApplianceData>>()
        // Sorting fixes the merge order, which a HashMap would not. For serial S1 the keys sort as
        // S1-d, S1-f, S1-l, so S1-lfm holds dimmers, then fans, then lights.
        val mapSorted = list.toSortedMap(Comparator<String?> { s1, s2 -> s1?.compareTo(s2 ?: "") ?: 0 })
        for (n in mapSorted.entries) {
            if (n.key!!.contains("-l") || n.key!!.contains("-d") || n.key!!.contains("-f")) {
                // Dropping the last two characters removes the "-l", "-f" or "-d" suffix. For
                // example, "S1-f" becomes "S1".
                val str = n.key.substring(0, n.key!!.length - 2)
                if (!tempList.containsKey("$str-lfm")) {
                    tempList["$str-lfm"] = arrayListOf()
                }
                tempList["$str-lfm"]?.addAll(n.value)
            } else {
                tempList[n.key] = n.value
            }
        }
        return tempList
    }

    /**
     * The log lines are for tracing only, and the list is returned unchanged, even when empty.
     */
    private fun getDistictSceneList(): ArrayList<SceneData> {
        val distSCDtList = database.getSceneDistinctNamesAndScIdList()
        Log.e("distScDt==", "distScDt = " + distSCDtList.size)
        if (distSCDtList.size > 0)
            for (data in distSCDtList) {
                Log.e("distScDt==", " scId = " + data.sceneId + "  name = " + data.name)
            }

        return distSCDtList
    }


}
