package com.syroza.internetofthings.views.schedule

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.TimeConverter
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText

class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    private var scheduleView: View? = null
    private lateinit var db: DatabaseManager
    private var roomNames: ArrayList<String>? = null
    private var sceneNames: ArrayList<SceneData>? = null
    private var roomData = RoomData()

    private var callFrom = "NA"

    /**
     * -1 means no type chosen yet. checkScheduleConflict only acts on 100 (appliance) and 110
     * (scene), so -1 passes as no conflict.
     */
    private var scheduleType = -1
    private var dialogType = -1

    private val SELECT_ROOM_DIALOG = 1
    private val SELECT_APPLIANCE_DIALOG = 2
    private val SELECT_SCENE_DIALOG = 3
    private var SELECT_SCHEDULE_TYPE_DIALOG = 0
    private val SCHEDULE_ADD_SCENE_REQUEST = 1000

    private var scheduleData = ScheduleData()
    private var newScheduleId = ""

    private var mScheduleExecution: ScheduleExecution? = null
    private var mLoadingDialog: LoadingDialog? = null

    private var rooms: ArrayList<RoomData>? = null

    private var appliances: ArrayList<ApplianceData>? = null
    var selectedAppliances: ArrayList<ApplianceData>? = null
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    var schedule_appliances_view: View? = null

    private var dialog: Dialog? = null

    private var openSansNormal: Typeface? = null
    private var openSansBold: Typeface? = null

    // Returns false (after asking the user) when another schedule matches this one by time and day
    private fun checkScheduleConflict(): Boolean {
        if (scheduleType == 110) {                 // scene schedule
            var sceneId = ""
            val scheduleLstForScene: ArrayList<ScheduleData>

            // When editing, the current scheduleId is passed so the schedule is not reported as
            // conflicting with its own stored entries.
            if (callFrom == "editSchedule") {
                if (view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag != null) {
                    sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                }
                scheduleLstForScene = db.getAllScheduleForScene(sceneId, scheduleData.scheduleId)

            } else {
                if (view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag != null) {
                    sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                }
                scheduleLstForScene = db.getAllScheduleForScene(sceneId)

            }
            Log.e("conf==","scheduleLstForScene size ="+scheduleLstForScene.size)
            // Only the first schedule returned is compared by day and time; further entries for
            // the same scene are not checked.
            if (scheduleLstForScene.size > 0) {
                if (scheduleLstForScene.size > 0) {
                    val s = scheduleLstForScene[0]
                    return checkDayTimeStatus(s)
                }
            }
            return true
        }
        if (scheduleType == 100) {             // appliance schedule

            if (selectedAppliances != null) {

                if (selectedAppliances!!.size > 0) {

                    val scheduleLstForAppliance: ArrayList<ScheduleData>

                    if (callFrom == "editSchedule") {

                        // Only the first selected appliance's schedules are looked up, and only
                        // the first of those is compared.
                        scheduleLstForAppliance = db.getAllScheduleForApplianceId(selectedAppliances!![0].applianceId, scheduleData.scheduleId)

                    } else {

                        scheduleLstForAppliance = db.getAllScheduleForApplianceId(selectedAppliances!![0].applianceId)
                    }

                    if (scheduleLstForAppliance.size > 0) {
                        val s = scheduleLstForAppliance[0]
                        return checkDayTimeStatus(s)
                    }

                }
            }
        }
        return true
    }

    //----------- check for same time and same day -----------
    private fun checkDayTimeStatus(s: ScheduleData): Boolean {
        // Times are compared as strings, so both sides must come from the same 24-hour format.
        if (s.executionTime == executionTime) {

            val ar1 = s.executionDay
            val ar2 = executionDay

            //---------------compare char by char --------
            for (i in ar1.indices) {
                if (ar1[i] == '1' && ar2[i] == '1') {
                    val error = getString(R.string.error)
                    val same = getString(R.string.same_schedule_exist)
                    // The alert does not block. False is returned at once, and the user's later
                    // answer either loads the existing schedule (yes) or leaves the screen by
                    // popping the back stack (no).
                    AlertManager.showAlert(context!!, error, same, R.string.yes, { dialogInterface: DialogInterface, _: Int ->
                        setExistingSchedule(s.scheduleId)
                        dialogInterface.dismiss()
                    }, R.string.no, { dialogInterface: DialogInterface, _: Int ->
                        fragmentManager!!.popBackStack()
                        dialogInterface.dismiss()
                    })
                    return false
                }
            }
        }
        return true
    }


    private fun checkIfApplianceAdded(): Boolean {

        // With no selection list the check passes; an empty list falls through to the alert below.
        if(selectedAppliances == null){
           return true
        }
        var appStatus =""
        var isChecked = false
        for (i in 0 until selectedAppliances!!.size) {
            Log.e("checkIfApplianceAdded","appStatus ="+selectedAppliances!!.get(i))
            appStatus = selectedAppliances!!.get(i).applianceStatus
            // A status beginning with 'a' counts as not chosen; any other first character counts
            // as chosen. applianceStatus must be non-empty, or indexing it throws.
            if(appStatus[0] != 'a'){
                isChecked = true
                break
            }
        }

        if (!isChecked) {
            showOkAlertDialog("No Appliance Selected","Please select at least one appliance")
            return false
        }



        return true
    }

    // Groups appliances by serial number and type; light, dimmer and fan groups are merged under one "-lfm" key
    private fun generateApplianceList(): HashMap<String, ArrayList<ApplianceData>> {

        if (appliances == null) { //no appliances
            return HashMap<String, ArrayList<ApplianceData>>()
        }

        val appliancesUnsortedList = HashMap<String, ArrayList<ApplianceData>>()
        for (i in appliances!!.indices) {

            val deviceData = appliances!![i]

            var key = ""
            var value = arrayListOf<ApplianceData>()

            // Order matters: a "DL" appliance with dimmableStatus 0 is grouped with lights here,
            // so only the other "DL" appliances reach the "-d" branch.
            if (deviceData.applianceId.contains("LI") ||
                    (deviceData.applianceId.contains("DL") && deviceData.dimmableStatus == 0)
            ) {
                if (appliancesUnsortedList.containsKey(deviceData.serialNumber + "-l")) {
                    appliancesUnsortedList[deviceData.serialNumber + "-l"]!!.add(deviceData)
                    continue
                } else {
                    key = deviceData.serialNumber + "-l"
                    value = arrayListOf(deviceData)
                }

            } else if (deviceData.applianceId.contains("FA")) {

                if (appliancesUnsortedList.containsKey(deviceData.serialNumber + "-f")) {
                    appliancesUnsortedList[deviceData.serialNumber + "-f"]!!.add(deviceData)
                    continue
                } else {
                    key = deviceData.serialNumber + "-f"
                    value = arrayListOf(deviceData)
                }

            } else if (deviceData.applianceId.contains("DL")) {


                if (appliancesUnsortedList.containsKey(deviceData.serialNumber + "-d")) {
                    appliancesUnsortedList[deviceData.serialNumber + "-d"]!!.add(deviceData)
                    continue
                } else {
                    key = deviceData.serialNumber + "-d"
                    value = arrayListOf(deviceData)
                }

            } else if (deviceData.applianceId.contains("PM")) {

                if (appliancesUnsortedList.containsKey(deviceData.serialNumber + "-pm")) {
                    appliancesUnsortedList[deviceData.serialNumber + "-pm"]!!.add(deviceData)
                    continue
                } else {
                    key = deviceData.serialNumber + "-pm"
                    value = arrayListOf(deviceData)
                }
            } else {

                // Appliances of other types are not grouped; each is keyed by its own applianceId.
                key = deviceData.applianceId
                value = arrayListOf(deviceData)
            }
            appliancesUnsortedList[key] = value
        }

        val appliancesSortedList = HashMap<String, ArrayList<ApplianceData>>()

        // Sorting makes the merge below add one serial's groups in key order: "SN1-d", then
        // "SN1-f", then "SN1-l". The "SN1-lfm" list therefore holds dimmers, then fans, then
        // lights.
        var sortedMap = appliancesUnsortedList.toSortedMap(Comparator<String> { a, b -> a?.compareTo(b ?: "") ?: 0 })

        for ((key, value) in sortedMap) {
            if (key.contains("-l") || key.contains("-d") || key.contains("-f")) {

                // Drops the two-character suffix, so "SN1-f" becomes "SN1" and is stored under
                // "SN1-lfm". "-pm" keys match none of the three suffixes and are kept as they are.
                val splitKey = key.substring(0, key.length - 2)
                if (!appliancesSortedList.containsKey("$splitKey-lfm")) {
                    appliancesSortedList["$splitKey-lfm"] = arrayListOf()
                }
                var lfm = appliancesSortedList["$splitKey-lfm"]
                if (lfm != null) {
                    lfm.addAll(value)
                }
                continue
            }
            appliancesSortedList[key] = value
        }
        // The result is a HashMap, so callers get no key order; only the order inside each list is
        // fixed.
        return appliancesSortedList
    }

    private fun getDistinctSceneList(): ArrayList<SceneData> {
        val distScDt = db.getSceneDistinctNamesAndScIdList()

        Log.e("distScDt==","distScDt = "+distScDt.size)
        if(distScDt.size > 0){
            for(dis in distScDt){
                Log.e("distScDt=="," scId = "+dis.sceneId +"  name = "+dis.name )
            }
        }
        return distScDt
    }

    // Selected days as a 7-character string, Sunday first ('1' = selected)
    private val executionDay: String

        get() {

            // Example: Monday and Wednesday checked gives "0101000".
            var selectedDay = StringBuilder("0000000")
            if (view!!.findViewById<CheckBox>(R.id.sun_text).isChecked) {
                selectedDay.setCharAt(0, '1')
            }

            if (view!!.findViewById<CheckBox>(R.id.mon_text).isChecked) {
                selectedDay.setCharAt(1, '1')
            }

            if (view!!.findViewById<CheckBox>(R.id.tue_text).isChecked) {
                selectedDay.setCharAt(2, '1')
            }

            if (view!!.findViewById<CheckBox>(R.id.wed_text).isChecked) {
                selectedDay.setCharAt(3, '1')
            }
            if (view!!.findViewById<CheckBox>(R.id.thu_text).isChecked) {
                selectedDay.setCharAt(4, '1')
            }
            if (view!!.findViewById<CheckBox>(R.id.fri_text).isChecked) {
                selectedDay.setCharAt(5, '1')
            }

            if (view!!.findViewById<CheckBox>(R.id.sat_text).isChecked) {
                selectedDay.setCharAt(6, '1')

            }
            return selectedDay.toString()
        }

    private val executionTime: String
        get() {

            // executionTime and executionDay read the fragment's view, so they may only be used
            // while that view exists.
            val getTime = TimeConverter().get24HrsTime(view!!.findViewById<TextView>(R.id.time_text).text.toString())  // time_text.text is am pm format, converted to 24hrs
            Log.e("time==","in getExecutionTime() exeTime = "+getTime)
            return getTime
        }

    private fun areAllDaysSelected(): Boolean {
        if( view!!.findViewById<CheckBox>(R.id.mon_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.tue_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.wed_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.thu_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.fri_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.sat_text).isChecked
                && view!!.findViewById<CheckBox>(R.id.sun_text).isChecked ){
            return true
        }else {
            return false
        }


    }

    // Compares the stored schedule entries with the ones built from the current selection
    private fun checkIfThereIsChange(): Boolean {
        // Entries are matched by position, so a list with the same entries in another order still
        // counts as a change.
        val existingSchedulList = db.getScheduleDataAsPerScheduleId(scheduleData.scheduleId)
        // selectedAppliances must be non-null here.
        val newScheudleList = makeScheduleDtataList(scheduleData,selectedAppliances!!)

        val existingSchedulListSize = existingSchedulList.size
        val newScheudleListSize = newScheudleList.size


        // A different entry count is a change without comparing fields; two empty lists count as
        // unchanged.
        if(existingSchedulListSize != newScheudleListSize){
            return true
        }

        if(newScheudleList.size > 0){

            for (i in 0..newScheudleList.size - 1) {

                if(existingSchedulList.size >  i){

                    var new = newScheudleList.get(i)
                    var existing = existingSchedulList.get(i)

                    if(new.name != existing.name){
                        return true
                    }else   if(new.scheduleType != existing.scheduleType){
                        return true
                    }else   if(new.sceneId != existing.sceneId){
                        return true
                    }else   if(new.executionTime != existing.executionTime){
                        return true
                    }else   if(new.executionDay != existing.executionDay){
                        return true
                    }else   if(new.serialNumber != existing.serialNumber){
                        return true
                    }else   if(new.applianceId != existing.applianceId){
                        return true
                    }else   if(new.applianceStatus != existing.applianceStatus){
                        return true
                    }
                }
            }
        }
        return false
    }

    // Like checkIfThereIsChange, but only compares schedule type and appliance fields
    private fun checkIfThereIsChangeNew(): Boolean {
        // Name, scene, time and day are not compared here, so an edit to only those fields returns
        // false.
        val existingSchedulList = db.getScheduleDataAsPerScheduleId(scheduleData.scheduleId)
        val newScheudleList = makeScheduleDtataList(scheduleData,selectedAppliances!!)

        val existingSchedulListSize = existingSchedulList.size
        val newScheudleListSize = newScheudleList.size


        if(existingSchedulListSize != newScheudleListSize){
            return true
        }

        if(newScheudleList.size > 0){

            for (i in 0..newScheudleList.size - 1) {

                if(existingSchedulList.size >  i){

                    var new = newScheudleList.get(i)
                    var existing = existingSchedulList.get(i)

                    if(new.scheduleType != existing.scheduleType){
                        return true
                    }
                    else   if(new.serialNumber != existing.serialNumber){
                        return true
                    }else   if(new.applianceId != existing.applianceId){
                        return true
                    }else   if(new.applianceStatus != existing.applianceStatus){
                        return true
                    }
                }
            }
        }
        return false
    }
}
