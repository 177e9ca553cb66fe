/*
 * Builds a timed schedule, or edits a stored one, that runs on chosen weekdays at a chosen time
 * and either triggers a scene (scheduleType 110) or sets a group of appliances to chosen states
 * (100). onViewCreated creates db and mScheduleExecution, then loads an existing schedule,
 * prefills from an AC remote, or starts a blank form, as the callFrom argument says. Selection
 * dialogs fill selectedAppliances, inflateAppliances draws its controls, and every control writes
 * a status string back into that shared list. saveSchedule validates the form, then either writes
 * a scene schedule straight to the database or sends an appliance schedule through
 * ScheduleExecution, whose result callback finishes the save and pops back.
 */
package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.TimeConverter
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.SceneDthSearchDialog
import com.syroza.internetofthings.views.scene.StringListAdapter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Serves as ScheduleExecution's result listener: onViewCreated registers this instance, and
 * onScheduleResultListenerCalled receives the outcome of an ADD or UPDATE sent to a module. Most
 * state sits in fields shared by the dialogs, the row listeners and the save path, so the order in
 * which the user picks type, room and appliances decides what those fields hold at save time.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    /**
     * Holds the root inflated in onCreateView. The validators read null as "no form yet":
     * validateScheduleData then passes, while validateNameOfSchedule fails.
     */
    private var scheduleView: View? = null
    /**
     * Assigned at the start of onViewCreated. Every method that reads or writes schedules goes
     * through it, so none of them may run before the view exists, or the lateinit access throws.
     */
    private lateinit var db: DatabaseManager
    /**
     * Room names in the same order as rooms, so the position the room dialog reports indexes both
     * lists.
     */
    private lateinit var roomNames: ArrayList<String>
    /**
     * Scene entries offered by the scene dialog. Filled from getDistinctSceneList in
     * onViewCreated, and filled again in onActivityResult after a new scene is created.
     */
    private lateinit var sceneNames: ArrayList<SceneData>
    /**
     * Room last picked in the room dialog; it is set only after that room is found to have usable
     * appliances.
     */
    private var roomData = RoomData()

    /**
     * Stays "NA" until onViewCreated reads the callFrom argument. The value "editSchedule" sends
     * the save, name validation and conflict check down the update path. setExistingSchedule also
     * sets it, so accepting the existing schedule in the conflict dialog turns an add into an
     * edit.
     */
    private var callFrom = "NA"

    /**
     * -1 until a type is chosen, 100 for an appliance schedule and 110 for a scene schedule. It is
     * saved in onSaveInstanceState and drives setScheduleTypeUI, validation, the conflict check
     * and the save branches.
     */
    private var scheduleType = -1
    /**
     * Which selection dialog is open, or -1 for none. It is set when a dialog opens and cleared on
     * pick or cancel. It is saved so that onViewCreated can reopen the same dialog after the
     * fragment is recreated.
     */
    private var dialogType = -1

    /**
     * Dialog codes stored in dialogType. Each must differ from -1 and from the others so the
     * restore in onViewCreated reopens the right dialog; the schedule type dialog uses 0.
     */
    private val SELECT_ROOM_DIALOG = 1
    private val SELECT_APPLIANCE_DIALOG = 2
    private val SELECT_SCENE_DIALOG = 3
    private var SELECT_SCHEDULE_TYPE_DIALOG = 0
    /**
     * Request code handed to SceneAddEditFragment through setTargetFragment. onActivityResult
     * takes a returned scene only when this code and RESULT_OK arrive together.
     */
    private val SCHEDULE_ADD_SCENE_REQUEST = 1000

    /**
     * Working record for the save. In edit mode setExistingSchedule replaces it with the first
     * stored row. saveSchedule then overwrites its name, days, time, scene id and flags before it
     * is written or sent.
     */
    private var scheduleData = ScheduleData()
    /**
     * Id for a new schedule: the current time in whole seconds, set once in onCreate. For example,
     * 1700000000999 ms gives "1700000000".
     */
    private var newScheduleId = ""

    /**
     * Created in onViewCreated with this fragment as its result listener; learnSchedulesToModule
     * answers later through onScheduleResultListenerCalled.
     */
    private lateinit var mScheduleExecution: ScheduleExecution
    /**
     * Shown while a schedule is being sent to a module. handleScheduleResult dismisses it for an
     * "ADD" or "UPDATE" result, whatever the status.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * All rooms from getRoomTableData, loaded once in onViewCreated; roomNames mirrors it by
     * position.
     */
    private lateinit var rooms: ArrayList<RoomData>
    private var appliances: ArrayList<ApplianceData>? = null
    /**
     * The group being scheduled. Rows index it by adapter position and write each appliance's
     * applianceStatus into it, and the save sends the first element's serial number. When picked
     * from the dialog it is the same list object held in appliancesList, so row writes also show
     * up in the grouped map.
     */
    var selectedAppliances: ArrayList<ApplianceData>? = null
    /**
     * Grouped appliances by group key (see generateApplianceList). The appliance dialog lists its
     * entries and maps the picked position back through entries.elementAt, so both sides rely on
     * the same map and its iteration order.
     */
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    /**
     * The one child shown in schedule_appliance_list. It is lateinit and read by every set*Status
     * method and listener, so inflateAppliances must assign it before any of them runs.
     */
    lateinit var schedule_appliances_view: View
    /**
     * The selection dialog opened last; onActivityResult dismisses it when a new scene comes back.
     */
    private var dialog: Dialog? = null

    /**
     * Fonts loaded in onViewCreated. Day checkboxes and curtain labels switch between them to mark
     * the selected state.
     */
    private var openSansNormal: Typeface? = null
    private var openSansBold: Typeface? = null

    // Returns false (after asking the user) when another schedule matches this one by time and day
    private fun checkScheduleConflict(): Boolean {
        if (scheduleType == 110) {                 // scene schedule
            // The scene id comes from the tag of select_scene_field, which the scene dialog,
            // onActivityResult and setExistingSchedule set. With no tag the id stays an empty
            // string.
            var sceneId = ""
            val scheduleLstForScene: ArrayList<ScheduleData>

            // Both branches query schedules for the scene. The edit branch also passes the current
            // schedule id; either result is compared the same way below.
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
            // Every schedule returned for the scene is compared by day and time.
            for (existingSchedule in scheduleLstForScene) {
                // checkDayTimeStatus has already shown its dialog when it returns false, so
                // stopping at the first clash keeps it to a single dialog.
                if (!checkDayTimeStatus(existingSchedule)) return false
            }
            return true
        }
        // An appliance schedule with no selection, or an empty one, falls through and returns true
        // at the end.
        if (scheduleType == 100) {             // appliance schedule

            if (selectedAppliances != null) {

                if (selectedAppliances!!.size > 0) {

                    val scheduleLstForAppliance: ArrayList<ScheduleData>

                    if (callFrom == "editSchedule") {

                        // Only the first selected appliance's schedules are looked up, and each
                        // of those is compared.
                        scheduleLstForAppliance = db.getAllScheduleForApplianceId(selectedAppliances!![0].applianceId, scheduleData.scheduleId)

                    } else {

                        scheduleLstForAppliance = db.getAllScheduleForApplianceId(selectedAppliances!![0].applianceId)
                    }

                    for (existingSchedule in scheduleLstForAppliance) {
                        if (!checkDayTimeStatus(existingSchedule)) return false
                    }

                }
            }
        }
        return true
    }

    //----------- check for same time and same day -----------
    private fun checkDayTimeStatus(existingSchedule: ScheduleData): Boolean {
        // Times are compared as text, so both sides must come from the same 24-hour conversion; a
        // difference only in format would count as a different time.
        if (existingSchedule.executionTime == executionTime) {

            val existingDays = existingSchedule.executionDay
            val newDays = executionDay

            //---------------compare char by char --------
            for (i in existingDays.indices) {
                // Example: stored "0100000" (Monday) and form "0110000" (Monday and Tuesday) both
                // have '1' at index 1, so the alert shows. Stored "1000000" against form "0111110"
                // shares no index and passes.
                if (existingDays[i] == '1' && newDays[i] == '1') {
                    val error = getString(R.string.error)
                    val same = getString(R.string.same_schedule_exist)
                    AlertManager.showAlert(context!!, error, same, R.string.yes, { dialogInterface: DialogInterface, _: Int ->
                        setExistingSchedule(existingSchedule.scheduleId)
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


    /**
     * Returns true when no list exists (scene schedules), or when at least one selected appliance
     * has a status that does not start with 'a'; otherwise shows an alert and returns false. Rows
     * write "a" for an appliance left out, so statuses "a","a","1" pass on the third entry, while
     * "a","a" fail.
     */
    private fun checkIfApplianceAdded(): Boolean {

        if(selectedAppliances == null){
           return true
        }
        var appStatus =""
        var isChecked = false
        for (i in 0 until selectedAppliances!!.size) {
            Log.e("checkIfApplianceAdded","appStatus ="+selectedAppliances!!.get(i))
            appStatus = selectedAppliances!!.get(i).applianceStatus
            // Only the first character is read, so a red light status such as "1,000,000,000" or a
            // fan speed "4" counts as included.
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

        // With nothing loaded, the appliance dialog gets an empty map and offers no groups.
        if (appliances == null) { //no appliances
            return HashMap<String, ArrayList<ApplianceData>>()
        }

        val appliancesUnsortedList = HashMap<String, ArrayList<ApplianceData>>()
        for (i in appliances!!.indices) {

            val deviceData = appliances!![i]

            var key = ""
            var value = arrayListOf<ApplianceData>()

            // The order of the tests matters. An id with DL and dimmableStatus 0 is caught here
            // and grouped with the LI ids, so the later DL branch only sees dimmable ones. Ids
            // matching none of the prefixes get a single-item group keyed by the id itself.
            if (deviceData.applianceId.contains("LI") ||
                    (deviceData.applianceId.contains("DL") && deviceData.dimmableStatus == 0)
            ) {
                // When the group exists, the appliance is appended in place and continue skips the
                // put at the end of the loop, which would otherwise replace the list with a fresh
                // one.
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

                // The key equals the applianceId. setExistingSchedule and
                // setScheduleDataForAcRemote look single appliances of this kind up by that id.
                key = deviceData.applianceId
                value = arrayListOf(deviceData)
            }
            appliancesUnsortedList[key] = value
        }

        val appliancesSortedList = HashMap<String, ArrayList<ApplianceData>>()

        // Sorting by key puts a serial's groups in the order -d, -f, -l, which is the order their
        // lists are appended to the merged group below. For serial "S1" with dimmer D, fan F and
        // light L, "S1-lfm" holds [D, F, L], and the grid shows them in that order.
        var sortedMap = appliancesUnsortedList.toSortedMap(Comparator<String> { a, b -> a?.compareTo(b ?: "") ?: 0 })

        for ((key, value) in sortedMap) {
            // Each -l, -d or -f key is two characters longer than its serial, so cutting two
            // characters gives the serial: "S1-f" becomes "S1" and its list joins "S1-lfm". PM
            // groups and single-appliance keys are copied unchanged.
            if (key.contains("-l") || key.contains("-d") || key.contains("-f")) {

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
        // The result is a plain HashMap, so groups come out in hash order. Only the order inside
        // each list follows the sorted keys.
        return appliancesSortedList
    }

    /**
     * Returns the database's scene list unchanged; the loop only logs each entry.
     */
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

            // Starts with every day off, and each checked box sets its own index: Monday and
            // Wednesday give "0101000". It reads view!!, so it must only run while the view
            // exists.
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

    /**
     * 24-hour text from TimeConverter for the 12-hour label. saveSchedule stores it, and the
     * conflict and change checks compare it as text.
     */
    private val executionTime: String
        get() {

            val getTime = TimeConverter().get24HrsTime(view!!.findViewById<TextView>(R.id.time_text).text.toString())  // time_text.text is am pm format, converted to 24hrs
            Log.e("time==","in getExecutionTime() exeTime = "+getTime)
            return getTime
        }

    /**
     * The day checkbox listener uses this to keep every_day_checkbox in step, so that box is
     * checked exactly when all seven day boxes are.
     */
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
        // makeScheduleDtataList needs a non-null selectedAppliances with at least one element;
        // shouldSwitchTab checks for null before calling this.
        val existingSchedulList = db.getScheduleDataAsPerScheduleId(scheduleData.scheduleId)
        val newScheudleList = makeScheduleDtataList(scheduleData,selectedAppliances!!)

        val existingSchedulListSize = existingSchedulList.size
        val newScheudleListSize = newScheudleList.size


        // A different row count is a change on its own, so the field loop below only runs on lists
        // of equal length.
        if(existingSchedulListSize != newScheudleListSize){
            return true
        }

        if(newScheudleList.size > 0){

            // Rows are compared by position, so the same rows in another order count as a change.
            // Any differing field among name, type, scene id, time, days, serial number, appliance
            // id and status returns true.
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
        // saveSchedule calls this after it has tracked name, time, day and scene changes itself,
        // and after scheduleData already holds the form's values. Only the type and per-appliance
        // fields are left to compare here.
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
    /*Inflates appliance view*/
    @SuppressLint("InflateParams")
    private fun inflateAppliances() {
        // A scene schedule has no appliance list, so nothing is drawn and the day and time groups
        // stay as they are.
        if (selectedAppliances == null) {
            return
        }
        // A group of more than one appliance, or any id with one of these prefixes, gets the grid
        // of LightFanAdapter rows. A single appliance of another kind gets its own control layout
        // in the else branch.
        if (selectedAppliances!!.size != 1 || Regex(".*(LI|RL|DL|FA|PM).*").matches(selectedAppliances!![0].applianceId)) {
            // Number of grid columns; the span lookup below gives wide rows every column and small
            // rows one.
            val spanCount = if (resources.getBoolean(R.bool.isLarge)) 6 else 4
            // Removes the previous appliance view so the list never shows two;
            // schedule_appliances_view still points at it at this moment.
            if (requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).removeView(schedule_appliances_view)
            }
            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_light_group, null)

            if (schedule_appliances_view.findViewById<View>(R.id.light_group_view) != null && schedule_appliances_view.findViewById<View>(
                    R.id.light_group_view
                ).visibility == View.VISIBLE
            ) {
                // Sets the divider to one density pixel, rounded: at density 2.75 this is (1 ×
                // 2.75 + 0.5).toInt() = 3 pixels, at density 1 it is 1 pixel.
                val layoutParams = schedule_appliances_view.findViewById<View>(R.id.light_group_view).layoutParams
                layoutParams.height =
                    (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                schedule_appliances_view.findViewById<View>(R.id.light_group_view).layoutParams = layoutParams
                schedule_appliances_view.findViewById<View>(R.id.light_group_view).setBackgroundColor(
                    ThemeUtils.getData(
                        R.attr.textColor,
                        requireContext()
                    )
                )
            }

            val gridLayoutManager = GridLayoutManager(requireContext(), spanCount)

            // Dimmable DL, RL and FA rows take the full width; LI, PM and non-dimmable DL rows
            // take one column. With 4 columns, four lights share a row and a fan has a row to
            // itself.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Each id must have at least two characters, or substring throws during
                    // layout.
                    val idPrefix = selectedAppliances!![position].applianceId.substring(0, 2)
                    when (idPrefix) {
                        "DL" -> {
                            return if (selectedAppliances!![position].dimmableStatus == 1) {
                                spanCount
                            } else {
                                1
                            }
                        }
                        "RL", "FA" -> {
                            return spanCount
                        }
                        else -> return 1
                    }
                }
            }
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).layoutManager =
                gridLayoutManager
            // The adapter reads selectedAppliances directly, so changes made in the rows land in
            // the same list that the save uses.
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).adapter = LightFanAdapter()
            // The grid sits inside the form's ScrollView; with nested scrolling off, the outer
            // view does all the scrolling.
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).isNestedScrollingEnabled = false
            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list)
                .addView(schedule_appliances_view)

        } else {
            // Single appliance: the layout is chosen by id prefix and, for WR and WL, also by
            // applianceType.
            val data: ApplianceData = selectedAppliances!![0]
            if (requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).removeView(schedule_appliances_view)
            }
            when (data.applianceId.substring(0, 2)) {
                "WR", "WL" -> {
                    // IR remotes: the row layout follows the appliance type
                    when (data.applianceType) {
                        "TV" -> {
                            // Each case assigns schedule_appliances_view first and calls its
                            // set*Status method last, because that method reads the view just
                            // assigned.
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_tv_item, null)
                            // The checkbox is hidden because the only appliance is always part of
                            // the schedule.
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_tv_checkbox).visibility = View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.tv_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.tv_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.tv_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setTvStatus()
                        }
                        "AC" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_ac_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_ac_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.ac_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.ac_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.ac_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setAcStatus()
                        }
                        "DTH" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_dth_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dth_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.dth_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.dth_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.dth_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setDthStatus()
                        }
                        "DVD/BD PLAYER" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_dvd_player_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dvd_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.dvd_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.dvd_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.dvd_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setDvdStatus()
                        }
                        "HOME THEATRE" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_home_theatre_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_hometh_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.hometh_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.hometh_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.hometh_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setHomeTheaterStatus()
                        }

                        "PROJECTOR" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_projector_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_projector_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.projector_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.projector_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.projector_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setProjectorStatus()
                        }
                        else -> View(requireContext())
                    }
                }
                "RG", "ML" -> {
                    // RG and ML share the moodlight layout, whose status is four comma-separated
                    // parts (see setMoodlightStatus).
                    schedule_appliances_view = layoutInflater.inflate(R.layout.scene_moodlight_item, null)
                    schedule_appliances_view.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).visibility =
                        View.GONE
                    val layoutParams = schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view).layoutParams
                    layoutParams.height =
                        (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                    schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view).layoutParams = layoutParams
                    schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view)
                        .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                    setMoodlightStatus()
                }
                "CM" -> {
                    schedule_appliances_view = layoutInflater.inflate(R.layout.scene_curtain_item_new, null)
                    schedule_appliances_view.findViewById<CheckBox>(R.id.scene_curtain_checkbox).visibility =
                        View.GONE
                    // The curtain divider is made visible before it is sized; the other layouts
                    // keep their divider's inflated visibility.
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).visibility = View.VISIBLE
                    val layoutParams = schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).layoutParams
                    layoutParams.height =
                        (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).layoutParams = layoutParams
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view)
                        .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                    setCurtainStatus()
                }
                else -> View(requireContext())
            }

            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list)
                .addView(schedule_appliances_view)
        }
        // After any inflation the note, the list and the day and time groups are shown, so days
        // and time can be set once an appliance has been picked.
        requireView().findViewById<TextView>(R.id.appliance_note).visibility = View.VISIBLE
        Log.e("note==","in inflateAppliances()22 note visible")
        requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
    }

    /**
     * check if at least one day selected
     */
    private fun isDaySelected(): Boolean {
        // every_day_checkbox counts on its own as well, though the day listeners keep it checked
        // only when all seven days are.
        return (requireView().findViewById<CheckBox>(R.id.every_day_checkbox).isChecked
                || requireView().findViewById<CheckBox>(R.id.mon_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.tue_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.wed_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.thu_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.fri_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.sat_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.sun_text).isChecked)
    }

    /**
     * make schedule data list for learning functionality
     */
    private fun makeScheduleDtataList(
        mScheData: ScheduleData,
        applianceList: java.util.ArrayList<ApplianceData>
    ): java.util.ArrayList<ScheduleData> {
        val scheduleList: java.util.ArrayList<ScheduleData> = java.util.ArrayList<ScheduleData>()
        // One row per appliance, each carrying the schedule's shared fields plus that appliance's
        // id, status and serial number.
        for (i in applianceList.indices) {
            val scheduleData1 = ScheduleData()
            scheduleData1.name = mScheData.name
            scheduleData1.scheduleId = mScheData.scheduleId
            scheduleData1.executionDay = mScheData.executionDay
            scheduleData1.executionTime = mScheData.executionTime
            scheduleData1.enabled = mScheData.enabled
            scheduleData1.sceneId = mScheData.sceneId
            scheduleData1.flagStatus = mScheData.flagStatus
            scheduleData1.scheduleType = mScheData.scheduleType
            scheduleData1.applianceId = applianceList[i].applianceId
            scheduleData1.applianceStatus = applianceList[i].applianceStatus
            scheduleData1.serialNumber = applianceList[i].serialNumber
            val appStatus = applianceList[i].applianceStatus
            // Splitting on the empty look-ahead breaks the status into single characters: "1,255"
            // gives ["1", ",", "2", "5", "5"], so parts[0] is the first character. An appliance
            // whose status starts with "a" gets no row.
            val parts =
                appStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts[0] != "a") {
                scheduleList.add(scheduleData1)
            }
        }

        // The rows that getAllScheduleForSerialNumber returns for the first appliance's serial
        // number and this schedule id are appended after the new rows, so applianceList must hold
        // at least one element. With statuses "1", "a", "0" the list begins with two new rows.
        scheduleList.addAll(
            db.getAllScheduleForSerialNumber(
                applianceList[0].serialNumber,
                mScheData.scheduleId
            )
        )
        return scheduleList
    }

    /**
     * log the stored schedule rows for debugging
     */
    private fun printSchedule(scheduleId: String) {
        val schedule = db.getScheduleData(3, scheduleId)
        if (schedule.size != 0) {
            for (i in schedule.indices) {
                Log.e("schedule==", "scheduleId = "
                        + schedule[i].scheduleId + " name = "
                        + schedule[i].name + "  scheType = "
                        + schedule[i].scheduleType + "  executionDay = "
                        + schedule[i].executionDay + "  executionTime = "
                        + schedule[i].executionTime + "  scheEnabled = "
                        + schedule[i].enabled + "  sceneId = "
                        + schedule[i].sceneId + "  serNum = "
                        + schedule[i].serialNumber + " appId = "
                        + schedule[i].applianceId + "  appStatus = "
                        + schedule[i].applianceStatus + "  flagStatus = "
                        + schedule[i].flagStatus
                )
            }
        }
    }
    /**
     * show the saving alert, notify the target fragment and pop back to the previous fragment
     */
    private fun popBackStack() {
        val message: String
        message = "Saving schedule";

        AlertManager.showAlert(
            context,
            "",
            message,
            0,
            null,
            0,
            null,
            400,
            false
        )
        // After 100 ms the target fragment, when one is set, gets RESULT_OK with an empty Intent,
        // and then this fragment is popped. Handler() binds to the calling thread's looper, so
        // this must be called on the main thread, as saveSchedule is.
        Handler().postDelayed({

            val fragment: Fragment? = targetFragment
            if (fragment != null) {
                fragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }

            fragmentManager!!.popBackStack()
        }, 100)

    }

    /**
     * to save new schedule & update existing schedule
     */
    private fun saveSchedule() {
        KeyboardUtil.dismissKeyboard(activity!!)
        if (callFrom == "editSchedule") {
            // Both paths run the same three gates in order: form validation, at least one included
            // appliance, then the time and day conflict check. A failing gate has already shown
            // its own message, and the save stops there.
            if (!validateScheduleData()) {
                return
            }

            if (!checkIfApplianceAdded()) {
                return
            }

            if (!checkScheduleConflict()) {
                return
            }

            var isNameChange = false
            var isTimeChange = false
            var isDayChange = false
            var isSceneIdChange = false
            // Copy of the stored change flags. Index 1 marks a name change, 2 a scene change, 3 a
            // time change and 4 a day change; other positions keep their stored values. A new
            // schedule starts from "100000".
            val flagStatus = StringBuilder(scheduleData.flagStatus)

            // Each comparison uses the stored value before scheduleData is overwritten below, so
            // these checks must stay ahead of the assignments.
            if (scheduleData.name != requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()) {
                isNameChange = true
                flagStatus.setCharAt(1, '1')
            }
            if (scheduleData.executionTime != executionTime) {
                isTimeChange = true
                flagStatus.setCharAt(3, '1')
            }
            if (scheduleData.executionDay != executionDay) {
                isDayChange = true
                flagStatus.setCharAt(4, '1')
            }
            scheduleData.name = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            scheduleData.executionDay = executionDay
            scheduleData.executionTime = executionTime
            scheduleData.enabled = 1
            // The scene id is read from the field's tag as a String. An appliance schedule gets
            // "NA", which setExistingSchedule uses to tell the two kinds apart when the schedule
            // is loaded again.
            if (scheduleType == 110) {
                scheduleData.sceneId =
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
            } else {
                scheduleData.sceneId = "NA"
            }
            // A scene change is judged against the scene id stored for this schedule id in the
            // database, not against scheduleData, which was just overwritten.
            if (scheduleType == 110
                && scheduleData.sceneId != db.getSceneIdFromScheduleId(scheduleData.scheduleId)
            ) {
                isSceneIdChange = true
                flagStatus.setCharAt(2, '1')
            }

            scheduleData.flagStatus = flagStatus.toString()

            // Scene schedules have no appliances, so a single "NA" placeholder is passed on;
            // makeScheduleDtataList, called by the change check below, reads the first element.
            if (selectedAppliances == null) {
                val appliance1 = ApplianceData()
                appliance1.applianceId = "NA"
                appliance1.applianceStatus = "NA"
                appliance1.serialNumber = "NA"
                selectedAppliances = arrayListOf(appliance1)
            }
            val isThereIsChange: Boolean = checkIfThereIsChangeNew()
            // Nothing differs from what is stored, so the fragment closes without writing
            // anything.
            if (!isNameChange && !isTimeChange && !isDayChange && !isThereIsChange && !isSceneIdChange) {
                Log.e("scheduleData==", "in upsertSchedule() NO CHANGE..")
                popBackStack()
                return
            } else if (scheduleType == 110) {

                // A scene schedule is written only for a name, time, day or scene change; a
                // difference seen only in the appliance rows ends in the no-change branch.
                if (isNameChange || isTimeChange || isDayChange || isSceneIdChange) {

                    db.upsertSchedule(
                        scheduleData,
                        selectedAppliances!!,
                        "UPDATE_SCHEDULE",
                        scheduleType
                    )

                    // The local row is written first, then the saved message and the pop are
                    // scheduled, and then the schedule is pushed to DynamoDB by its id.
                    updateFlagsAndPopBack(R.string.updating_schedule)
                    InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                        scheduleData.scheduleId
                    )
                    return

                } else {
                    Log.e("scheduleData==", "in upsertSchedule() NO CHANGE..")
                    popBackStack()
                    return
                }
            } else { // appliance schedule
                Log.e(
                    "sc==",
                    "isNameChange = " + isNameChange
                            + "  isTimeChange = " + isTimeChange
                            + "  isDayChange = " + isDayChange
                            + "  isThereIsChange = " + isThereIsChange
                )
                // A rename alone is written locally and pushed to DynamoDB without sending
                // anything to the module.
                if (isNameChange && !isTimeChange && !isDayChange && !isThereIsChange) {
                    // SCENARIO: ONLY NAME CHANGE.
                    Log.e("sc==", "ONLY NAME CHANGE..")
                    db.upsertSchedule(
                        scheduleData,
                        selectedAppliances!!,
                        "UPDATE_SCHEDULE",
                        scheduleType
                    )
                    updateFlagsAndPopBack(R.string.schedule_updated_successfully)
                    InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                        scheduleData.scheduleId
                    )
                    return
                } else {
                    //SCENARIO: OTHER CHANGE
                    Log.e("sc==", " OTHER CHANGE FOUND")
                    // Any other change must reach the module, which needs a connection. Without
                    // one, execution falls through to the no-network alert at the end. On success,
                    // handleScheduleResult writes the update locally.
                    if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                        mLoadingDialog = LoadingDialog(context!!, R.string.updating_schedule)
                        mLoadingDialog?.show()
                        val scheduleList: java.util.ArrayList<ScheduleData> =
                            makeScheduleDtataList(scheduleData, selectedAppliances!!)
                        // "UPDATE" must match the operation string that handleScheduleResult tests
                        // for.
                        mScheduleExecution.learnSchedulesToModule(
                            scheduleList,
                            selectedAppliances!![0].serialNumber,
                            "UPDATE"
                        )
                        return
                    }
                }

            }
        } else {
            if (!validateScheduleData()) {
                return
            }
            if (!checkIfApplianceAdded()) {
                return
            }
            if (!checkScheduleConflict()) {
                return
            }
            scheduleData.name = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            // The id fixed in onCreate, so every save from this screen uses the same id.
            scheduleData.scheduleId = newScheduleId
            // The main record's appliance fields are "NA"; the values for each appliance travel in
            // selectedAppliances.
            scheduleData.applianceId = "NA"
            scheduleData.serialNumber = "NA"
            scheduleData.applianceStatus = "NA"
            scheduleData.executionDay = executionDay
            scheduleData.enabled = 1
            if (scheduleType == 110) {
                scheduleData.sceneId =
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                scheduleData.scheduleType = "SCENE"
            } else {
                scheduleData.sceneId = "NA"
                scheduleData.scheduleType = "APPLIANCE"
            }
            scheduleData.executionTime = executionTime
            // Fresh flags for a new schedule; the edit path changes single positions of this
            // string.
            scheduleData.flagStatus = "100000"
            Log.e(
                "sche==",
                " executionTime =" + scheduleData.executionTime + " executionDay =" + scheduleData.executionDay
            )
            if (selectedAppliances == null) {
                val appliance1 = ApplianceData()
                appliance1.applianceId = "NA"
                appliance1.applianceStatus = "NA"
                appliance1.serialNumber = "NA"
                selectedAppliances = arrayListOf(appliance1)
            }
            if (scheduleType == 110) { // For scene no need to learn on modules
                db.upsertSchedule(
                    scheduleData,
                    selectedAppliances!!,
                    "INSERT_SCHEDULE",
                    scheduleType
                )
                updateFlagsAndPopBack(R.string.saving_schedule)
                InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                    scheduleData.scheduleId
                )
                return

            } else {
                // An appliance schedule is sent to the module first. The local insert happens in
                // handleScheduleResult, only after "SUCCESS" comes back for "ADD".
                if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    mLoadingDialog = LoadingDialog(context!!, R.string.saving_schedule)
                    mLoadingDialog?.show()
                    val scheduleList: java.util.ArrayList<ScheduleData> =
                        makeScheduleDtataList(scheduleData, selectedAppliances!!)
                    mScheduleExecution.learnSchedulesToModule(
                        scheduleList,
                        selectedAppliances!![0].serialNumber,
                        "ADD"
                    )
                    return
                }

            }

        }

        // Reached only when an appliance schedule needed the module and no connection was found;
        // every other branch has already returned.
        AlertManager.showOkAlert(
            context!!,
            R.string.error,
            R.string.no_network_connection
        )
    }

    /**
     * Helpers that take the fragment as a parameter. Being inside the class, they can use its
     * private members.
     */
    companion object {
        /**
         * Called from the options menu on the UI thread; all checks, dialogs and writes happen
         * inside saveSchedule.
         */
        private fun saveFromOptionsItem(mScheduleAddEditFragment: ScheduleAddEditFragment) {
            mScheduleAddEditFragment.saveSchedule()

        }

        /**
         * handle schedule addition/updation result from modules
         */
        private fun handleScheduleResult(
            operation: String,
            mScheduleAddEditFragment: ScheduleAddEditFragment,
            handleResult: String
        ) {
            // "ADD" and "UPDATE" are the strings saveSchedule passes to learnSchedulesToModule.
            // The loading dialog is closed first for any status. Only "SUCCESS" writes the local
            // row and only "FAILED" shows an error, so any other status just closes the dialog.
            if (operation == "ADD") {
                mScheduleAddEditFragment.mLoadingDialog?.dismiss()
                // The schedule is inserted locally only after the module confirms, using the
                // scheduleData and selectedAppliances that were sent, which the form has not
                // changed while the loading dialog was up.
                if (handleResult == "SUCCESS") {
                    mScheduleAddEditFragment.db.upsertSchedule(
                        mScheduleAddEditFragment.scheduleData,
                        mScheduleAddEditFragment.selectedAppliances!!,
                        "INSERT_SCHEDULE", mScheduleAddEditFragment.scheduleType
                    )
                    mScheduleAddEditFragment.updateFlagsAndPopBack(R.string.schedule_saved_successfully)
                    InstantUpdateController(mScheduleAddEditFragment.activity!!.applicationContext).updateScheduleInDynamoDb(
                        mScheduleAddEditFragment.scheduleData.scheduleId
                    )
                } else if (handleResult == "FAILED") {
                    // The fragment stays open on failure, so the user can adjust the form and save
                    // again.
                    AlertManager.showOkAlert(
                        mScheduleAddEditFragment.context!!,
                        R.string.error,
                        R.string.failed_to_save_schedule
                    )
                }
            } else if (operation == "UPDATE") {
                // Same handling as ADD, with an update write and the update messages.
                mScheduleAddEditFragment.mLoadingDialog?.dismiss()
                if (handleResult == "SUCCESS") {
                    mScheduleAddEditFragment.db.upsertSchedule(
                        mScheduleAddEditFragment.scheduleData,
                        mScheduleAddEditFragment.selectedAppliances!!,
                        "UPDATE_SCHEDULE", mScheduleAddEditFragment.scheduleType
                    )
                    mScheduleAddEditFragment.updateFlagsAndPopBack(R.string.schedule_updated_successfully)
                    InstantUpdateController(mScheduleAddEditFragment.activity!!.applicationContext).updateScheduleInDynamoDb(
                        mScheduleAddEditFragment.scheduleData.scheduleId
                    )
                } else if (handleResult == "FAILED") {
                    AlertManager.showOkAlert(
                        mScheduleAddEditFragment.context!!,
                        R.string.error,
                        R.string.failed_to_update_schedule
                    )
                }
            }
        }

        private fun openScheduleTypeDialog(
            fragment: ScheduleAddEditFragment,
            view: View
        ) {
            fragment.showScheduleTypeDialog()
        }

        private fun openRoomListDialog(fragment: ScheduleAddEditFragment, view: View) {
            fragment.showRoomListDialog()
        }

        private fun openApplianceListDialog(
            fragment: ScheduleAddEditFragment,
            view: View
        ) {
            fragment.showApplianceListDialog()
        }

        private fun openSceneListDialog(fragment: ScheduleAddEditFragment, view: View) {
            fragment.showSceneListDialog()
        }
            /* Curtain analog mode control  */
        private fun selectCurtainOpen(_this: ScheduleAddEditFragment, view: View) {
            // Mirrors the close branch of setCurtainStatus: the open label is bold and
            // highlighted, the close label normal, and the open button fully opaque with tag 1.
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = _this.openSansBold
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, _this.context!!))
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = _this.openSansNormal
            _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, _this.context!!))
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1F
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3F
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr (R.attr.curtainOpenPressed)
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 1
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr (R.attr.curtainCloseNormal)
            _this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 0

            // The duration label ends in '%'. Dropping the last character leaves the number, and
            // the status becomes "1" followed by it: "40%" gives "140". The open button's tag 1 is
            // what the level buttons read to choose the '1' prefix.
            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            previousMode = previousMode.substring(0, previousMode.length - 1)

            _this.selectedAppliances!![0].applianceStatus = "1" + previousMode
        }

        /**
         * Lowers the duration by 10, to no less than 10: 30% becomes 20%, while 10% stays. The
         * status prefix is '1' when the open button's tag is 1 and '2' otherwise, so 20% while
         * closing stores "220".
         */
        private fun decreaseCurtainLevel(_this: ScheduleAddEditFragment, view: View) {
            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            previousMode = previousMode.substring(0, previousMode.length - 1)
            var previousModeInt = previousMode.toInt()
            if (previousModeInt > 10) {
                previousModeInt -= 10

                _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = previousModeInt.toString() + "%"
                _this.selectedAppliances!![0].applianceStatus = if (_this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag == 1) ('1'.toString() + previousModeInt.toString()) else '2'.toString() + previousModeInt.toString()
            }
        }

        /**
         * Raises the duration by 10 while it is at most 90, so the ceiling is 100: 90% becomes
         * 100%, and 100% stays. The prefix follows the open button's tag as in
         * decreaseCurtainLevel.
         */
        private fun increaseCurtainLevel(_this: ScheduleAddEditFragment, view: View) {
            var previousMode = _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            previousMode = previousMode.substring(0, previousMode.length - 1)
            var previousModeInt = previousMode.toInt()
            if (previousModeInt <= 90) {
                previousModeInt += 10
                _this.schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = previousModeInt.toString() + "%"
                _this.selectedAppliances!![0].applianceStatus = if (_this.schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag == 1) ('1'.toString() + previousModeInt.toString()) else '2'.toString() + previousModeInt.toString()
            }
        }
    
}
    /**
     * Setting each box fires that box's listener from setDayTimeInteraction, which restyles it and
     * recomputes every_day_checkbox.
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
        // "a" marks an appliance left out. It is shown as the default "02200": power '0', 22
        // degrees, fan 0, swing 0.
        if (applianceStatus[0] == 'a') {
            applianceStatus = "02200"
        }
        // A stored status of the wrong length is replaced by the default in the list. The local
        // copy still decides the power branch below, and the '1' branch re-reads the list's value.
        if (applianceStatus.length != 5) {
            Log.e("scheduleData==", "in TYPE_AC appId =" + acData.applianceId + " appStatus = " + acData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS 02200")
            acData.applianceStatus = "02200"
        }
        // Only '0' and '1' are handled. With any other first character the power, fan and swing
        // views keep their inflated look, though the listeners below are still attached.
        when (applianceStatus[0]) {
            '0' -> {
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
                // Off is always stored as the default, whatever temperature or fan the old status
                // held. The controls are dimmed to half opacity.
                selectedAppliances!![0].applianceStatus = "02200"
            }
            '1' -> {
                applianceStatus = acData.applianceStatus
                // Re-read because the length check above may have replaced the stored status with
                // the default.
                if (applianceStatus.length != 5) {
                    Log.e("SceneData==", "in TYPE_AC appId =" + acData.applianceId + " appStatus = " + acData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS =02200")
                    applianceStatus = "02200"
                }
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
                // Characters 1 and 2 are the temperature, 3 the fan speed (0 to 3, each with its
                // own selector icon) and 4 the swing. "12431" shows 24, fan 3 and swing on.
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
                // Swing '1' selects the swing-on image and '0' the off image; other values leave
                // the image unchanged.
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
        // Each listener changes the views and their tags first and then rebuilds the status with
        // storeAcStatusFromViews, so the tags decide what is stored.
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setOnClickListener {
            // Turning on resets the fan to tag 0 and the temperature to 22, but keeps the swing
            // tag, so the stored status becomes "1220" plus that tag.
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                // Turning off resets the fan, swing and temperature to the "02200" defaults and
                // dims them. The stored status is then rebuilt from the views.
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
            storeAcStatusFromViews()
        }
        // Swing and fan clicks work even while power is off; storeAcStatusFromViews still stores
        // "02200" then, because it checks the power tag.
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setOnClickListener {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
            } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 1) {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
            }
            storeAcStatusFromViews()
        }
        // Cycles the fan tag 0 → 1 → 2 → 3 → 0, with the matching icon for each.
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setOnClickListener {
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
            storeAcStatusFromViews()
        }
        // Steps up by one, to at most 30. From 29 the label reads 30; from 30 the label stays and
        // the plus button stops taking clicks until minus is used.
        schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.setOnClickListener {
            var size = schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text.toString().toInt()
            size++
            if (size <= 30) {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + size
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.isClickable = true
            } else {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.isClickable = false
            }
            storeAcStatusFromViews()
        }
        // Steps down by one, to no less than 16. From 16 the label stays and the minus button
        // stops taking clicks until plus is used.
        schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.setOnClickListener {
            var size = schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text.toString().toInt()
            size--
            if (size >= 16) {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + size
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.isClickable = true
            } else {
                schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.isClickable = false
            }
            storeAcStatusFromViews()
        }
    }

    // Rebuilds the AC status from the power, temperature, fan and swing views.
    private fun storeAcStatusFromViews() {
        val acView = schedule_appliances_view
        // The tags are Ints, so power on with 24 on the label, fan tag 2 and swing tag 1 gives
        // "12421". The label is appended as it stands, so it must be two digits to keep the
        // five-character layout that setAcStatus reads.
        selectedAppliances!![0].applianceStatus =
            if (acView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                "1" + acView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text +
                    acView.findViewById<ImageView>(R.id.scene_ac_fan).tag + acView.findViewById<ImageView>(R.id.scene_ac_swing).tag
            } else {
                "02200"
            }
    }
    private fun toggleAcPower(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context.context!!))
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
            context.selectedAppliances!![0].applianceStatus = "12200"
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
            context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f
        } else {
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context.context!!))
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
            context.selectedAppliances!![0].applianceStatus = "02200"
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
            context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
            context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
        }
    }

    private fun toggleAcSwing(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val status: StringBuilder
            if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingButtonSelector, context.context!!))
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                status.setCharAt(4, '1')
            } else {
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).setImageResource(ThemeUtils.getResourceId(R.attr.swingOffButtonSelector, context.context!!))
                context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                status.setCharAt(4, '0')
            }
            context.selectedAppliances!![0].applianceStatus = status.toString()
        }
    }

    private fun cycleAcFanSpeed(context: ScheduleAddEditFragment, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val status: StringBuilder

            when (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag) {
                0 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedLowSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                    status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                    status.setCharAt(3, '1')
                    context.selectedAppliances!![0].applianceStatus = status.toString()
                }
                1 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedMediumSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                    status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                    status.setCharAt(3, '2')
                    context.selectedAppliances!![0].applianceStatus = status.toString()
                }
                2 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedHighSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                    status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                    status.setCharAt(3, '3')
                    context.selectedAppliances!![0].applianceStatus = status.toString()
                }
                3 -> {
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).setImageResource(ThemeUtils.getResourceId(R.attr.fanSpeedAutoSelector, context.context!!))
                    context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                    status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                    status.setCharAt(3, '0')
                    context.selectedAppliances!![0].applianceStatus = status.toString()
                }
            }
        }
    }

    private fun increaseAcTemperature(context: ScheduleAddEditFragment, applianceData: ApplianceData, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val maxMinTemp = GetAcMaxMinTemp()
            val maxTemp = maxMinTemp.getMaxMinTempPair(context.db, applianceData.brand, applianceData.codeset).first
            var temp: Int = (context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            if (temp < maxTemp) {
                temp++
                context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = temp.toString()
                val status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                status.setCharAt(1, temp.toString()[0])
                status.setCharAt(2, temp.toString()[1])
                context.selectedAppliances!![0].applianceStatus = status.toString()
            }
        }
    }

    private fun decreaseAcTemperature(context: ScheduleAddEditFragment, applianceData: ApplianceData, fragmentScheduleAddEdit: View) {
        if (context.schedule_appliances_view.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
            val maxMinTemp = GetAcMaxMinTemp()
            val minTemp = maxMinTemp.getMaxMinTempPair(context.db, applianceData.brand, applianceData.codeset).second
            var temp: Int = (context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text as String).toInt()
            if (temp > minTemp) {
                temp--
                context.schedule_appliances_view.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = temp.toString()
                val status = StringBuilder(context.selectedAppliances!![0].applianceStatus)
                status.setCharAt(1, temp.toString()[0])
                status.setCharAt(2, temp.toString()[1])
                context.selectedAppliances!![0].applianceStatus = status.toString()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCurtainStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_name_text).text = selectedAppliances!![0].applianceName

        // first character: '2' = closing, '1' = opening; the rest is the duration percentage
        var curtainCurrentValue = selectedAppliances!![0].applianceStatus

        // "a" (left out) is shown as opening at 10%.
        if (curtainCurrentValue == "a")
            curtainCurrentValue = "110"

        // For "250" the label reads 50% with close selected; for "1100" it reads 100% with open
        // selected. The status is written back, so an "a" becomes "110" in the list.
        if (curtainCurrentValue[0] == '2') {
            val values = curtainCurrentValue.substring(1, curtainCurrentValue.length)
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$values%"

            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 0

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f
            selectedAppliances!![0].applianceStatus = curtainCurrentValue

        } else if (curtainCurrentValue[0] == '1') {
            val values = curtainCurrentValue.substring(1, curtainCurrentValue.length)
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$values%"

            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 0

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            selectedAppliances!![0].applianceStatus = curtainCurrentValue
        }

        // Selecting close mirrors selectCurtainOpen: "40%" on the label stores "240", and close
        // tag 1 with open tag 0 makes the level buttons use the '2' prefix.
        schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setOnClickListener {
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 0

            // drop the trailing '%' and store as a closing status
            val durationText = schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            val values = durationText.substring(0, durationText.length - 1)
            selectedAppliances!![0].applianceStatus = "2$values"
        }

        // Open and the two level buttons go through the companion helpers, which read the same
        // label and tags.
        schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setOnClickListener { view -> selectCurtainOpen(this, view) }

        schedule_appliances_view.findViewById<ImageView>(R.id.duration_minus_button).setOnClickListener { view -> decreaseCurtainLevel(this, view) }

        schedule_appliances_view.findViewById<ImageView>(R.id.duration_plus_button).setOnClickListener { view -> increaseCurtainLevel(this, view) }
    }
    private fun setDayAndTime(data: ScheduleData) {
        // Called from setExistingSchedule. When that runs from onViewCreated,
        // setDayTimeInteraction has not attached the day listeners yet, so the highlight colour
        // and bold font are set here by hand.
        view!!.findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
        view!!.findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
        view!!.findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE

        // The stored time is 24-hour text; the label holds the 12-hour form, which executionTime
        // converts back.
        val time = TimeConverter().get12HrsTime(data.executionTime)
        view!!.findViewById<TextView>(R.id.time_text).text = time

        // All seven days also check every_day_checkbox; otherwise each index is applied on its
        // own, Sunday first as in executionDay. An unchecked day only loses its check; its colour
        // and font are left as they were.
        if(data.executionDay == "1111111"){
            view!!.findViewById<CheckBox>(R.id.every_day_checkbox).isChecked = true
            view!!.findViewById<CheckBox>(R.id.sun_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.sun_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.mon_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.mon_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.tue_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.tue_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.wed_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.wed_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.thu_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.thu_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.fri_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.fri_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = true
            view!!.findViewById<CheckBox>(R.id.sat_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
            view!!.findViewById<CheckBox>(R.id.sat_text).typeface = openSansBold
            view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = true
        }else{
            var executionDay = data.executionDay

            if (executionDay[0] == '1'){
                view!!.findViewById<CheckBox>(R.id.sun_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.sun_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.sun_text).isChecked = false
            }

            if (executionDay[1] == '1'){
                view!!.findViewById<CheckBox>(R.id.mon_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.mon_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.mon_text).isChecked = false
            }

            if (executionDay[2] == '1'){
                view!!.findViewById<CheckBox>(R.id.tue_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.tue_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.tue_text).isChecked = false
            }
            if (executionDay[3] == '1'){
                view!!.findViewById<CheckBox>(R.id.wed_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.wed_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.wed_text).isChecked = false
            }

            if (executionDay[4] == '1'){
                view!!.findViewById<CheckBox>(R.id.thu_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.thu_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.thu_text).isChecked = false
            }
            if (executionDay[5] == '1'){
                view!!.findViewById<CheckBox>(R.id.fri_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.fri_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.fri_text).isChecked = false
            }
            if (executionDay[6] == '1'){
                view!!.findViewById<CheckBox>(R.id.sat_text).setTextColor(ThemeUtils.getData(R.attr.tintColor, context!!))
                view!!.findViewById<CheckBox>(R.id.sat_text).typeface = openSansBold
                view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = true
            }else{
                view!!.findViewById<CheckBox>(R.id.sat_text).isChecked = false
            }
        }

    }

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

        // Opens a time picker seeded from the label. The label must parse as "hh:mm a";
        // setCurrentTime and setDayAndTime write it in that form.
        this.view!!.findViewById<TextView>(R.id.time_text).setOnClickListener {
            val myDialog = Dialog(context!!)
            myDialog.setContentView(R.layout.set_time_dialog)
            myDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            myDialog.setCancelable(true)
            myDialog.setCanceledOnTouchOutside(false)
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("hh:mm a")
            val mCalendar = Calendar.getInstance()

            val date1 = sdf.parse(this@ScheduleAddEditFragment.view!!.findViewById<TextView>(R.id.time_text).text.toString())
            mCalendar.time = date1!!
            val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = mCalendar.get(Calendar.MINUTE)

            myDialog.findViewById<TimePicker>(R.id.time_picker).hour = hour
            myDialog.findViewById<TimePicker>(R.id.time_picker).minute = minute
            // Picker changes only update the local calendar. The label changes when Done is
            // pressed, so cancelling keeps the old time.
            myDialog.findViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener {
                _, hourOfDay, minute1 -> mCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay)
                mCalendar.set(Calendar.MINUTE,minute1)
            }


            myDialog.findViewById<Button>(R.id.done_button).setOnClickListener {
                this@ScheduleAddEditFragment.view!!.findViewById<TextView>(R.id.time_text).text = sdf.format(mCalendar.time)
                myDialog.dismiss()
            }
            myDialog.show()
        }

        // A click on every-day sets all seven boxes to its own new state. The day listeners then
        // set it again from areAllDaysSelected, which gives the same value.
        this.view!!.findViewById<CheckBox>(R.id.every_day_checkbox).setOnClickListener {
            selectAllDays(this@ScheduleAddEditFragment.view!!.findViewById<CheckBox>(R.id.every_day_checkbox).isChecked)
        }
    }


    private fun setDthStatus() {
        // Three appliance names get a fixed status starting with "1". That is the shape the
        // channel search writes: "1" followed by "number - name".
        if(selectedAppliances!![0].applianceName == "CH12") {
            selectedAppliances!![0].applianceStatus ="1CH12 - KANNADA"
        }
        else if(selectedAppliances!![0].applianceName == "CH5") {
            selectedAppliances!![0].applianceStatus ="1CH5 - NEWS"
        }
        else if(selectedAppliances!![0].applianceName == "CH7") {
            selectedAppliances!![0].applianceStatus ="1CH7 - STAR"
        }
        schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_name).text = selectedAppliances!![0].applianceName
        var applianceStatus = selectedAppliances!![0].applianceStatus
        // "a" is shown with no channel and treated as off.
        if(applianceStatus == "a"){
            schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text =  "NO CHANNEL SELECTED"
            applianceStatus = "0"
        }

        // The remote type from the database decides two things below. An off status is stored as
        // "1" when the type is "1", and the power button shows only when the type is "2"; with any
        // other type the info icon shows instead.
        var  remoteType = db.getRemoteType("Digital TV", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)
            // Only the exact texts "1" and "0" set the power image and tag; a channel status such
            // as the presets above leaves both as inflated.
            if (applianceStatus == "1") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
            } else if (applianceStatus == "0") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                if (remoteType == "1") {
                    selectedAppliances!![0].applianceStatus ="1"
                } else {
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }

            if (remoteType == "2") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).visibility =View.GONE
            } else {
                schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).visibility =View.GONE
            }

            // The info icon only shows an explanatory alert; it changes no status.
            schedule_appliances_view.findViewById<ImageView>(R.id.dth_info_icon).setOnClickListener {
                showOkAlertDialog(getString(R.string.info), getString(R.string.dthInfo))
            }

            // Turning on stores "1" and undims the channel controls; turning off stores "0",
            // clears the channel text and dims them.
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener {
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
                    selectedAppliances!![0].applianceStatus  ="1"
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 1f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 1f
                } else {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                    selectedAppliances!![0].applianceStatus ="0"

                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).setText("NO CHANNEL SELECTED")
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 0.3f
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 0.3f
                    schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 0.3f
                }
            }
            // With power on, a picked channel is shown and stored as "1" followed by "number -
            // name", so channel 5 named X gives "15 - X". With power off the search opens only
            // through the confirmation dialog, and only when the row's checkbox is checked.
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener {
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                    if(schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {
                        BoxDialog(context!!,
                                getString(R.string.dth_off_do_you_want_to_conti),
                                getString(R.string.yes),
                                { dialogInterface ->
                                    SceneDthSearchDialog(context!!,
                                            selectedAppliances!![0].brand,
                                            { channelNumber, channelName ->
                                                schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$channelNumber - $channelName"
                                                selectedAppliances!![0].applianceStatus = "1$channelNumber - $channelName"
                                            }).show()
                                    dialogInterface.dismiss()
                                },
                                getString(R.string.no),
                                { dialogInterface -> dialogInterface.dismiss() }
                        ).show()
                    }
                } else {
                    SceneDthSearchDialog(context!!,
                            selectedAppliances!![0].brand,
                            { channelNumber, channelName ->
                                schedule_appliances_view.findViewById<TextView>(R.id.scene_dth_channel_txt).text = "$channelNumber - $channelName"
                                // the leading "1" marks the appliance as powered on
                                selectedAppliances!![0].applianceStatus = "1$channelNumber - $channelName"
                            }
                    ).show()
                }
            }
    }

    /**
     * Follows the same rules as the TV, projector and home theatre rows. "a" counts as off, the
     * exact texts "1" and "0" set the power image and tag, an off status is stored as "1" when the
     * remote type is "1", and the power button shows only for remote type "2".
     */
    private fun setDvdStatus() {

        schedule_appliances_view.findViewById<TextView>(R.id.scene_dvd_name).text = selectedAppliances!![0].applianceName
        var applianceStatus = selectedAppliances!![0].applianceStatus
        if(applianceStatus == "a"){
            applianceStatus = "0"
        }
        var  remoteType = db.getRemoteType("DVD/BD PLAYER", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)

            if (applianceStatus == "1") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
            } else if (applianceStatus == "0") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
                if (remoteType == "1") {
                    selectedAppliances!![0].applianceStatus ="1"
                } else {
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }

            if (remoteType == "2") {
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).visibility =View.VISIBLE
                schedule_appliances_view.findViewById<ImageView>(R.id.dvd_info_icon).visibility =View.GONE
            } else {
                // For other remote types only the power button is hidden; the info icon keeps its
                // inflated visibility.
                schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).visibility =View.GONE
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.dvd_info_icon).setOnClickListener {
                showOkAlertDialog(getString(R.string.info), getString(R.string.dvdInfo))
            }

            schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setOnClickListener {
                if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
                    selectedAppliances!![0].applianceStatus  ="1"
                } else {
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).setImageResource(
                            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
                    schedule_appliances_view.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
                    selectedAppliances!![0].applianceStatus ="0"
                }
            }
    }

    private fun setExistingSchedule(scheduleId: String) {
        // Switches to edit mode before anything else, so from here on name validation, the
        // conflict check and the save treat the form as an update.
        callFrom = "editSchedule"
        // All stored rows of the schedule. The first row supplies the name, scene id, days and
        // time and becomes scheduleData; an empty list makes list[0] throw.
        val list = db.getScheduleDataAsPerScheduleId(scheduleId)
        requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).setText(list[0].name)
        scheduleData = list[0]
        // A scene id other than "NA" marks a scene schedule. The type selector is disabled so the
        // kind cannot change while editing.
        if (list[0].sceneId != "NA") {
            scheduleType = 110
            setScheduleTypeUI()
            requireView().findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
            val sceneId = list[0].sceneId
            val sceneName = db.getSceneNameFromSceneId(sceneId)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(sceneName)
            // The tag carries the scene id that the save and the conflict check read; the field
            // text is only the name.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneId


        } else {
            scheduleType = 100
            setScheduleTypeUI()
            // For an appliance schedule the type, room and appliance pickers are all disabled;
            // only the appliance controls themselves stay usable.
            requireView().findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
            requireView().findViewById<View>(R.id.select_room_view).isEnabled = false
            requireView().findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.select_appliance_view).isEnabled = false
            val roomIdLst: MutableList<String> = ArrayList()
            if (list.size > 0) {
                appliances = ArrayList()
                // Each row's room is looked up from its serial number and appliance id. Each
                // room's appliances are loaded once, with the same name filter as the room dialog,
                // and added to appliances.
                for (k in list.indices)  {
                    val roomId = db.getRoomIdFromSerialNumAndAppId(list[k].serialNumber, list[k].applianceId)
                    if (!roomIdLst.contains(roomId)) {
                        roomIdLst.add(roomId)
                        appliances!!.addAll(db.getAppliancesInRoom(roomId, true, scheduleId).filter { it.applianceName != "NA" && it.applianceName != "#%@delete" })
                    }
                }
            }
            Log.e("roomIdLst==", "schedule roomIdList = " + roomIdLst.size + "   " + roomIdLst.toString() + "   appliances = " + appliances!!.size + "   " + appliances)
            when {
                // Rows from more than one room show the name for scheduleData's serial number,
                // under a module-name hint, in place of a room name; rows from one room show that
                // room's name.
                roomIdLst.size > 1 -> { // if appliances are from multiple rooms
                    val handlerName = db.getDeviceNameForSerialNumber(scheduleData.serialNumber)
                    requireView().findViewById<TextInputLayout>(R.id.select_room_layout).hint = resources.getString(R.string.module_name_capital)
                    requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(handlerName)
                }
                else -> requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(db.getRoomNameFromRoomId(roomIdLst[0])) // if appliances are from same room
            }
            appliancesList = generateApplianceList()

            // Picks the group the stored rows came from, using the keys generateApplianceList
            // builds. A single appliance of another kind is found by its id, a single PM row by
            // serial plus "-pm", anything else by the first row's serial plus "-lfm". If no key
            // matches, selectedAppliances keeps its old value.
            when {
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

            // The group must hold at least one appliance; an empty one throws here.
            val iterator = selectedAppliances!!.iterator()
            if (!iterator.hasNext()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            var appliancesNames = ""
            // Joins the names with commas: A, B and C give ",A,B,C", and the leading comma is then
            // cut to leave "A,B,C".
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
     * Same rules as setDvdStatus, with the "HOME THEATRE" remote type.
     */
    private fun setHomeTheaterStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_hometh_name).text =
            selectedAppliances!![0].applianceName

        var status = selectedAppliances!![0].applianceStatus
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
            if (htResponseType == "1") selectedAppliances!![0].applianceStatus = "1"
            else selectedAppliances!![0].applianceStatus = "0"
        }

        if (htResponseType == "2") {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
                View.VISIBLE
            schedule_appliances_view.findViewById<ImageView>(R.id.ht_info_icon).visibility = View.GONE
        } else schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
            View.GONE

        // Inside the listeners below, 'context' names this fragment, so context.context is the
        // fragment's Android Context.
        val context = this
        schedule_appliances_view.findViewById<ImageView>(R.id.ht_info_icon).setOnClickListener {
            context.showOkAlertDialog(
                context.getString(R.string.info),
                context.getString(R.string.htInfo)
            )
        }

        schedule_appliances_view.findViewById<ImageView>(R.id.scene_hometh_power)
            .setOnClickListener {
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
  /**
   * Draws the moodlight row from its status, then wires the power button and the three colour
   * seekbars, which rewrite the status as they change.
   */
  private fun setMoodlightStatus() {
    var appStatus: String = selectedAppliances!![0].applianceStatus
    /*
     * appStatus should be in this format = 1,255,081,050
     * means power = ON,     r = 255    g = 081     b = 050
     * means power = OFF, then appStatus == 0,000,000,000
     */
    if (appStatus == "a") {
      /* just set power off status. */
      appStatus = "0,000,000,000"
    }
    var colorArray: Array<String>
    // Only '1' and '0' as the first character are handled. With any other, the seekbars keep their
    // inflated state while the listeners below are still attached.
    when (appStatus[0]) {
      '1' -> {
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!)
        )
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
        // Example: "1,255,081,050" splits into four parts and sets the seekbars to 255, 81 and 50.
        // A status with another number of parts is shown as on, with all three at 0.
        colorArray = appStatus.split(",").toTypedArray()
        Log.e("colorArray==", "colorArray =$colorArray")
        if (colorArray.size != 4) {
          Log.e(
              "ScheduleData==",
              "in TYPE_MOODLIGHT appId =" + selectedAppliances!![0].applianceId + " appStatus = " + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
          )
          colorArray = arrayOf("1", "000", "000", "000")
        }
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
          colorArray[1].toInt()
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
          colorArray[2].toInt()
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
          colorArray[3].toInt()
        // The preview colour is fully opaque, built from the three channel values.
        val nowColor: Int = Color.argb(255, colorArray[1].toInt(), colorArray[2].toInt(), colorArray[3].toInt())
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
            .setImageDrawable(CircleColourDrawable(nowColor))
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0f
      }
      '0' -> {
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!)
        )
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
        val nowColor: Int = Color.argb(255, 0, 0, 0)
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
            .setImageDrawable(CircleColourDrawable(nowColor))
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
        // An off status is normalised to "0,000,000,000", whatever the remaining parts were.
        selectedAppliances!![0].applianceStatus = "0,000,000,000"
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f
      }
    }
    // Turning on copies the current seekbar values into the status: 5, 120 and 0 store
    // "1,005,120,000". Turning off stores "0,000,000,000" and disables the seekbars, leaving their
    // positions as they are.
    schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power)
        .setOnClickListener { v: View? ->
          if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext())
            )
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
            val red: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
            val green: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
            val blue: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
            selectedAppliances!![0].applianceStatus = java.lang.String.format(
                Locale.getDefault(), "1,%03d,%03d,%03d",
                red, green, blue
            )
            val nowColor: Int = Color.argb(255, red, green, blue)
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(nowColor))
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0f
          } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext())
            )
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            selectedAppliances!![0].applianceStatus = "0,000,000,000"
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f
          }
        }
    // Each seekbar rebuilds the whole status from its own new value and the other two bars, but
    // only while the power tag is 1, so moves made while off do not change the status.
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            redCol: Int,
            fromUser: Boolean
          ) {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val greenCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
              val blueCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              // Each channel is zero-padded to three digits: 7 becomes "007", so red 7, green 80,
              // blue 255 store "1,007,080,255".
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "redCol =$redCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            greenCol: Int,
            fromUser: Boolean
          ) {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val redCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
              val blueCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "greenCol =$greenCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            blueCol: Int,
            fromUser: Boolean
          ) {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val redCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
              val greenCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "blueCol =$blueCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
  }
    // Click on the moodlight power button: toggles it and resets the colour controls.
    private fun onMoodlightPowerClicked() {

        val view = schedule_appliances_view

        if (view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {

            view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
            selectedAppliances!![0].applianceStatus = "1,000,000,000"
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
            val colour = Color.argb(255, 0, 0, 0)
            val drawable = CircleColourDrawable(colour)
            view.findViewById<ImageView>(R.id.scene_moodlight_img).setImageDrawable(drawable)
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0F
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0F
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0F
            view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0F
        } else {
            view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
            selectedAppliances!![0].applianceStatus = "0,000,000,000"
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            val colour = Color.argb(255, 0, 0, 0)
            val drawable = CircleColourDrawable(colour)
            view.findViewById<ImageView>(R.id.scene_moodlight_img).setImageDrawable(drawable)
            view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3F
            view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3F
            view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3F
            view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3F
        }
    }

    /**
     * Same rules as setDvdStatus, with the "PROJECTOR" remote type.
     */
    private fun setProjectorStatus() {

        val view = schedule_appliances_view
        view.findViewById<TextView>(R.id.scene_projector_name).text = selectedAppliances!![0].applianceName
        var projecterStatus = selectedAppliances!![0].applianceStatus
        if (projecterStatus == "a") {
            projecterStatus = "0"
        }

        val type = db.getRemoteType("PROJECTOR", selectedAppliances!![0].brand, selectedAppliances!![0].codeset)
        if (projecterStatus == "1") {
            view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            view.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
        } else if (projecterStatus == "0") {
            view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            view.findViewById<ImageView>(R.id.scene_projector_power).tag = 0

            if (type == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                selectedAppliances!![0].applianceStatus = "0"
            }
        }

        if (type == "2") {
            view.findViewById<ImageView>(R.id.scene_projector_power).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.projector_info_icon).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.scene_projector_power).visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.projector_info_icon).setOnClickListener {
            showOkAlertDialog(getString(R.string.info), getString(R.string.pjInfo))
        }

        view.findViewById<ImageView>(R.id.scene_projector_power).setOnClickListener {
            if (view.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext()))
                view.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                view.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext()))
                view.findViewById<ImageView>(R.id.scene_projector_power).tag = 0
                selectedAppliances!![0].applianceStatus = "0"
            }
        }
    }
    // Toggles the projector power button and the selected appliance's status
    private fun onProjectorPowerClick(fragment: ScheduleAddEditFragment, view: View) {
        val projector_status: ApplianceData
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

    private fun setScheduleDataForAcRemote(roomId: String, applianceId: String) {
        // Entry from an AC remote screen. The form is fixed to an appliance schedule for the given
        // appliance, and the type, room and appliance pickers are disabled.
        scheduleType = 100
        setScheduleTypeUI()
        view!!.findViewById<View>(R.id.select_schedule_type_view).isEnabled = false
        view!!.findViewById<View>(R.id.select_room_view).isEnabled = false
        view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.select_appliance_view).isEnabled = false

        // Skip unnamed and deleted appliances
        val applianceArray: List<ApplianceData> =
            db.getAppliancesInRoom(roomId, true).filter {
                it.applianceName != "NA" && it.applianceName != "#%@delete"}
        appliances = ArrayList(applianceArray)
        appliancesList = generateApplianceList()
        // The appliance's group is found under its own id, the key generateApplianceList gives an
        // appliance without a grouped prefix.
        selectedAppliances =
            appliancesList?.get(applianceId)

        val appliancesById = appliancesList?.get(applianceId)
        // The room shown is looked up again from the appliance's serial number and id rather than
        // taken from the roomId argument, which this local name shadows.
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

    /**
     * Same rules as setDvdStatus, with the "TV" remote type.
     */
    private fun setTvStatus() {
        schedule_appliances_view.findViewById<TextView>(R.id.scene_tv_name)
            .text = selectedAppliances?.get(0)!!.applianceName
        var status_of_appliance = selectedAppliances?.get(0)!!.applianceStatus
        if (status_of_appliance == "a") {
            status_of_appliance = "0"
        }
        val remoteType =
            db.getRemoteType("TV", selectedAppliances?.get(0)!!.brand, (selectedAppliances as ArrayList<ApplianceData>)[0].codeset)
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
            if (remoteType == "1") {
                (selectedAppliances as ArrayList<ApplianceData>)!![0]
                    .applianceStatus = "1"
            } else {
                (selectedAppliances as ArrayList<ApplianceData>)!![0]
                    .applianceStatus = "0"
            }
        }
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
     * Resets the form below the type selector for the current scheduleType. It clears the scene,
     * appliance and room fields and the scene tag, hides every dependent group and removes the
     * appliance view, then shows the room group for 100 or the scene group for 110. Any other
     * value just clears the type field.
     */
    private fun setScheduleTypeUI() {
        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).setText("")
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
     * Answers HomeActivity's switch-tab query while this fragment is resumed. It returns true when
     * the view has no day checkbox, and false for an unsaved new schedule that would pass
     * validation. With no appliances selected it returns true; otherwise it returns true only if
     * checkIfThereIsChange finds no difference from the stored rows.
     */
    private fun shouldSwitchTab(): Boolean {
        if (view!!.findViewById<CheckBox>(R.id.mon_text) == null) {
            return true
        }
        Log.d("SwitchTabLog", "Switchtab called in schedule add edit")
        // Validation runs with alerts off, so this query shows no error; when the name is valid it
        // still hides the name error label.
        if (callFrom != "editSchedule" && validateScheduleData(false)) {
            return false
        }
        if (selectedAppliances == null) {
            return true
        }
        return !checkIfThereIsChange()
    }

    /**
     * Run whenever an appliance is taken into or out of the schedule: with none left the appliance
     * error shows, otherwise it is hidden.
     */
    private fun checkSaveBtnApplianceCount() {
        requireView().findViewById<TextView>(R.id.schedule_appliance_error).visibility =
            if (selectedAppliances.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun showApplianceListDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        // Recorded so a recreated fragment reopens this dialog; picking or cancelling sets it back
        // to -1.
        dialogType = SELECT_APPLIANCE_DIALOG

        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.findViewById<CenterTitleToolbar>(R.id.name_list_toolbar).setTitle(R.string.select_appliance)
        // The adapter is given appliancesList and reports a position, which entries.elementAt maps
        // back into the same map, so the map must not change while the dialog is open. The picked
        // group becomes selectedAppliances and is drawn by inflateAppliances.
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = ApplianceNameListAdapter(appliancesList) { position: Int, name: String ->
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).setText(name)
            requireView().findViewById<TextView>(R.id.schedule_appliance_error).visibility = View.GONE
            selectedAppliances = appliancesList.entries.elementAt(position).value
            dialogType = -1
            inflateAppliances()
            dialog!!.dismiss()
        }
        dialog!!.findViewById<RecyclerView>(R.id.name_list).layoutManager = LinearLayoutManager(requireContext())

        dialog!!.setOnCancelListener { dialogType = -1 }

        dialog!!.show()
    }

    private fun showOkAlertDialog(title: String, message: String) {
        AlertManager.showAlert(requireContext(), title, message, R.string.ok, { _, _ -> })
    }


    private fun showRoomListDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_ROOM_DIALOG
        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // For a room with no usable appliances the callback shows showInvalidRoomSelectionDialog,
        // returns false and leaves this dialog open. For a valid room it loads and groups its
        // appliances, clears the appliance pick and the controls that depend on it, closes this
        // dialog and opens the appliance dialog at once.
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = StringListAdapter(roomNames, mutableSetOf(-1), { position, _ ->

            val mRoomId = rooms[position].roomId
            // Only real appliances count; placeholder and deleted entries are skipped
            val allAppliancesOfRoom = db.getAppliancesInRoom(mRoomId, true)
                .filter { it.applianceName != "NA" && it.applianceName != "#%@delete" }

            if (allAppliancesOfRoom.isEmpty()) {

                showInvalidRoomSelectionDialog(context, rooms[position].name)
                return@StringListAdapter false
            } else {
                // A fresh list replaces the previous room's appliances rather than adding to them.
                appliances = ArrayList()
                appliances?.addAll(allAppliancesOfRoom)
            }
            // The room is recorded only after the empty-room check has passed.
            roomData = rooms[position]

            requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(roomData.name)
            requireView().findViewById<TextView>(R.id.schedule_room_error).visibility = View.GONE
            appliancesList = generateApplianceList()
            requireView().findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).setText("")



            requireView().findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
            Log.e("note==", "in showRoomListDialog()11 note visible")
            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).visibility = View.GONE
            requireView().findViewById<Group>(R.id.everyday_group).visibility = View.GONE
            requireView().findViewById<Group>(R.id.select_time_group).visibility = View.GONE
            requireView().findViewById<Group>(R.id.week_days_group).visibility = View.GONE
            dialogType = -1
            dialog!!.dismiss()
            showApplianceListDialog()
            true
        }, true)
        dialog!!.setOnCancelListener { dialogType = -1 }
        dialog!!.findViewById<RecyclerView>(R.id.name_list).layoutManager = LinearLayoutManager(requireContext())
        dialog!!.show()
    }


    private fun showSceneListDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_SCENE_DIALOG
        dialog!!.setContentView(R.layout.scene_list_layout)
        dialog!!.findViewById<CenterTitleToolbar>(R.id.scene_name_list_toolbar).setTitle(R.string.select_scene)
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val temps = arrayListOf<String>()
        // Collects each scene name once into temps
        val deDuplicates = sceneNames.filter { temps.add(it.name) }
        // ArrayList.add always returns true, so temps receives every name, repeats included, in
        // sceneNames order. A position in temps therefore equals the same position in sceneNames,
        // which the callback relies on.
        dialog!!.findViewById<RecyclerView>(R.id.scene_name_list).adapter = StringListAdapter(temps, mutableSetOf(-1), { position, _ ->

            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(sceneNames[position].name)
            // The tag carries the scene id that saveSchedule and checkScheduleConflict read.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneNames[position].sceneId

            requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility = View.GONE

            // Once a scene is picked, the day and time controls become available.
            requireView().findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
            dialogType = -1
            dialog!!.dismiss()
            return@StringListAdapter true
        }, true)
        dialog!!.setOnCancelListener { dialogType = -1 }
        // Creates a scene in SceneAddEditFragment on top of this fragment; it is added rather than
        // replaced, so this fragment and its fields stay. onActivityResult receives the new
        // scene's name and id under SCHEDULE_ADD_SCENE_REQUEST.
        dialog!!.findViewById<View>(R.id.add_new_scene).setOnClickListener {
            dialogType = -1
            dialog!!.dismiss()
            val targetFragment = SceneAddEditFragment()
            targetFragment.arguments = bundleOf("callFrom" to "addScene", "fromWhere" to "ScheduleAddEditFragment")
            targetFragment.setTargetFragment(this@ScheduleAddEditFragment, SCHEDULE_ADD_SCENE_REQUEST)
            fragmentManager?.beginTransaction()
                    ?.add(R.id.frame_layout_main, targetFragment)
                    ?.addToBackStack("")
                    ?.commit()
        }
        dialog!!.findViewById<RecyclerView>(R.id.scene_name_list).layoutManager = LinearLayoutManager(requireContext())
        dialog!!.show()
    }

    /**
     * Offers two choices: a scene schedule through onSceneTypeClicked, or an appliance schedule
     * through onRoomTypeClicked. Each resets the form and moves on to its next picker.
     */
    private fun showScheduleTypeDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_SCHEDULE_TYPE_DIALOG
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.setContentView(R.layout.activity_select_schedule_type)


        dialog!!.findViewById<View>(R.id.schedule_a_scene)
                .setOnClickListener {
                    onSceneTypeClicked(it)
                }

        dialog!!.findViewById<View>(R.id.schedule_an_appliance)
                .setOnClickListener {
                    onRoomTypeClicked(it)
                }

        dialog!!.setOnCancelListener {
            onTypeDialogDismissed(it)
        }

        dialog!!.show()

    }
    @TargetApi(23)
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        Log.e("schedule==","listener called")
        // The result may arrive on another thread, so handling is posted to the UI thread. If the
        // fragment no longer has an activity, the result is dropped and the loading dialog is not
        // dismissed.
        activity?.runOnUiThread {
            handleScheduleResult(operation, this, status)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables the save item added in onCreateOptionsMenu.
        setHasOptionsMenu(true)
        // The new-schedule id is fixed here, once per fragment instance.
        newScheduleId = ((System.currentTimeMillis()/1000).toString())
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        scheduleView = inflater.inflate(R.layout.fragment_schedule_add_edit, container, false)
        return scheduleView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.schedule_save_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item is handled; any other item returns false and is left to other
        // handlers.
        if(item.itemId == R.id.menu_save_schedule) {
            activity?.runOnUiThread {
                saveFromOptionsItem(this)
            }
            return true
        }
        return false
    }


    /**
     * Function to handle a click on the scene schedule type.
     * */
    private fun onSceneTypeClicked(view: View) {
        scheduleType = 110  // scene schedule
        // setScheduleTypeUI runs before the scene dialog opens, so the scene group is already
        // visible when a pick fills it. The log calls only record group visibility.
        setScheduleTypeUI()
        dialogType = -1
        dialog!!.dismiss()
        showSceneListDialog()
        Log.e("sche_a_scene",
            "everyday_group.visibility = " + requireView().findViewById<Group>(R.id.everyday_group).visibility)
        Log.e("sche_a_scene",
            "select_room_group.visibility = " + requireView().findViewById<Group>(R.id.select_room_group).visibility)
        Log.e("sche_a_scene",
            "select_appliance_group.visibility = " + requireView().findViewById<Group>(R.id.select_appliance_group).visibility)
        Log.e("sche_a_scene",
            "week_days_group.visibility = " + requireView().findViewById<Group>(R.id.week_days_group).visibility)
        Log.e("sche_a_scene",
            "select_time_group.visibility = " + requireView().findViewById<Group>(R.id.select_time_group).visibility)
    }

    private fun onRoomTypeClicked(view: View) {
        // dialogType is not cleared here because showRoomListDialog sets it to the room dialog
        // straight away.
        scheduleType = 100  // room/appliance schedule
        setScheduleTypeUI()
        dialog!!.dismiss()
        showRoomListDialog()
    }
    /**
     * Cancelling the type dialog only clears dialogType; scheduleType keeps its value.
     */
    private fun onTypeDialogDismissed(it: DialogInterface) {
        dialogType = -1
    }
    /**
     * Finishes a save that has already reached the database. It logs the rows, updates the
     * download status for schedule data, shows the message for 400 ms, and after 100 ms notifies
     * the target fragment, pops this one and shows a snackbar on HomeActivity.
     */
    @TargetApi(23)
    private fun updateFlagsAndPopBack(msg: Int) {
        printSchedule(scheduleData.scheduleId)
        val scheduleStatus = DownloadStatusStringUtil()
        scheduleStatus.updateDownloadStatus(db, arrayListOf("scheduleData"))
        val message = context!!.getString(msg)
        AlertManager.showAlert(
            context = context,
            title = "",
            message = message,
            timeout = 400L
        )

        val fragment = this
        val handler = Handler()
        handler.postDelayed({
            fragment.targetFragment?.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, Intent())

            fragment.fragmentManager!!.popBackStack()
            // The cast allows null, so the snackbar is skipped when the fragment has no activity.
            val activity = fragment.activity as (HomeActivity)?
            if (activity != null) {
                activity.showSnackBar(getString(R.string.schedule_saved_successfully))
            }

        }, 100)

    }

    /**
     * Function to validate Name of schedule.
     * */
    private fun validateNameOfSchedule(alertsRequired: Boolean = true): Boolean {
        // With no view the name cannot be read, so the check fails.
        if (scheduleView != null) {
            val scheduleName = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            // Length is measured after trimming: "  ab  " fails with 2 characters, while " abc "
            // passes as "abc".
            if(scheduleName.length < 3){
                // With alertsRequired false no error is shown or scrolled to; the result is the
                // same either way.
                if (alertsRequired) {
                    requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                        getString(R.string.name_mini_char)
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                        View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                        0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                }
                return false
            } else if(!ValidationUtil.validateScheduleName(scheduleName)){
                if (alertsRequired) {
                    requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                        getString(R.string.invalid_schedule_name)
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                        View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                        0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                }
                return false
            }else {
                requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                    View.INVISIBLE

                // The uniqueness query depends on the mode. An edit passes its own schedule id to
                // doesEditedScheduleNameExist; a new schedule uses doesScheduleNameExist.
                if (callFrom == "editSchedule") {
                    if (db.doesEditedScheduleNameExist(scheduleName, scheduleData.scheduleId)) {
                        if (alertsRequired) {
                            requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                                getString(R.string.schedule_name_exists)
                            requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                                View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                                0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                        }
                        return false
                    }
                } else {
                    if (db.doesScheduleNameExist(scheduleName)) {
                        if (alertsRequired) {
                            requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                                getString(R.string.schedule_name_exists)
                            requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                                View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                                0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                        }
                        return false
                    }
                }
                requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                    View.INVISIBLE
                return true
            }
        }
        return false
    }

    /**
     * Function to validate the schedule form, starting with the name of the schedule.
     * */
    private fun validateScheduleData(alertsRequired: Boolean = true): Boolean {
        // Without an inflated view there is nothing to validate
        if(scheduleView == null){
            return true
        }

        // Checks run in form order (name, type, scene or room and appliance, then days) and stop
        // at the first failure, so only that error is shown and scrolled to.
        if (!validateNameOfSchedule(alertsRequired)) {
            return false
        }
        // The type error needs the type field to be visible and empty; the scene, room and
        // appliance checks likewise skip fields that are hidden.
        if (requireView().findViewById<TextInputEditText>(R.id.select_schedule_type_field).visibility == View.VISIBLE
            && (requireView().findViewById<TextInputEditText>(R.id.select_schedule_type_field).text.isNullOrEmpty())
        ) {
            if (alertsRequired) {
                requireView().findViewById<TextView>(R.id.schedule_type_error).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.schedule_type_error).text =
                    getString(R.string.schedule_type_error)
                requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                    0, requireView().findViewById<TextView>(R.id.schedule_type_error).y.toInt())
            }
            return false
        }
        if (scheduleType == 110) {  // scene schedule
            if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).visibility == View.VISIBLE) {
                if(requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_scene_error).text =
                            getString(R.string.schedule_scene_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_scene_error).y.toInt()
                        )
                    }
                    return false
                }
            }
        } else if (scheduleType == 100) {  // room/appliance schedule
            if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_room_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_room_error).text =
                            getString(R.string.schedule_room_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_room_error).y.toInt()
                        )
                    }
                    return false
                }
            }
            if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_appliance_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_appliance_error).text =
                            getString(R.string.schedule_appliance_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_appliance_error).y.toInt()
                        )
                    }
                    return false
                }
            }
        }

        // Days come last and report through an alert rather than an inline label.
        if (!isDaySelected()) {
            if (alertsRequired) {
                AlertManager.showAlert(
                    context = scheduleView!!.context!!,
                    title = "Day not selected",
                    message = "Please select day", positiveRes = R.string.ok,
                    positiveAction = { dialog, _ -> dialog.dismiss() }
                )
            }

            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a scene returned from SceneAddEditFragment is handled here; other results go
        // straight to super.
        if (requestCode == SCHEDULE_ADD_SCENE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (dialog != null) { // check null to avoid crash.
                dialog!!.dismiss()
            }
            // data must be non-null on RESULT_OK, because `!!` throws otherwise. The scene id
            // is kept in the field's tag, and onSaveInstanceState writes that tag out as a
            // string.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(data!!.getStringExtra("sceneName"))
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = data.getStringExtra("sceneId")
            requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility =
                View.GONE
            // Like a pick in the scene dialog, a returned scene makes the day and time controls
            // available.
            requireView().findViewById<Group>(R.id.everyday_group).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.select_time_group).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.week_days_group).visibility =
                View.VISIBLE

            // Reloads the scene list so the new scene is offered the next time the dialog opens.
            sceneNames = getDistinctSceneList()
            Log.e("scheduleData==","sceneNames =$sceneNames")


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Dialog and type are always saved, so onViewCreated can reopen the dialog and rebuild the
        // form type even when the field texts are not saved.
        outState.putInt("dialogType", dialogType)
        outState.putInt("scheduleType", scheduleType)
        // Without a view (on the back stack) or without appliance_name_field in it, none of the
        // field texts are saved.
        if (view?.findViewById<TextInputEditText>(R.id.appliance_name_field) == null) {
            return
        }
        outState.putString(
            "appliance",
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.toString()
        )
        outState.putString(
            "room",
            requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.toString()
        )
        outState.putString(
            "scene",
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.toString()
        )

        outState.putString(
            "sceneId",
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag.toString()
        )
    }

    /**
     * The switch-tab check is registered only while the fragment is resumed and is cleared in
     * onPause, so HomeActivity does not query a paused fragment.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.setSwitchTabListener {
            shouldSwitchTab()
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = getString(R.string.note_rule_appliance)
        val spannable = SpannableString(text)
        // Only the first three characters of the note are bold.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.appliance_note).text = spannable

        // These steps come first: the database, the schedule sender with this fragment as
        // listener, the fonts and the room and scene lists are all used by the restore and prefill
        // steps below.
        db = DatabaseManager(requireContext())
        mScheduleExecution = ScheduleExecution(requireContext())
        mScheduleExecution.mScheduleResultListener = this
        openSansBold = ResourcesCompat.getFont(requireContext(), R.font.opensans_bold)
        openSansNormal = ResourcesCompat.getFont(requireContext(), R.font.opensans_regular)

        //getting all the rooms list
        rooms = db.getRoomTableData(0)
        // Built from rooms in the same order, so the room dialog's positions index rooms directly.
        roomNames = ArrayList(rooms.map { it.name })
        sceneNames = getDistinctSceneList()

        requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).makeSentenceCase()

        requireView().findViewById<TextInputEditText>(R.id.schedule_name_field)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })

        // A new form starts at the current time; edit mode overwrites it in setDayAndTime.
        setCurrentTime()

        if (savedInstanceState != null) {

            // Restore order: first reopen the dialog that was open, then rebuild the form for the
            // saved type, which clears the fields, then refill the room, appliance and scene texts
            // that onSaveInstanceState saved.
            dialogType = savedInstanceState.getInt("dialogType", -1)
            if (dialogType == SELECT_SCHEDULE_TYPE_DIALOG) {
                showScheduleTypeDialog()
            } else if (dialogType == SELECT_ROOM_DIALOG) {
                showRoomListDialog()
            } else if (dialogType == SELECT_APPLIANCE_DIALOG) {
                showApplianceListDialog()
            }else if (dialogType == SELECT_SCENE_DIALOG){
                showSceneListDialog()
            }
            // Read after reopening the dialog; setScheduleTypeUI then shows the groups for this
            // type.
            scheduleType = savedInstanceState.getInt("scheduleType", -1)
            setScheduleTypeUI()
            val applianceName = savedInstanceState.getString("appliance")
            val roomName = savedInstanceState.getString("room")
            val sceneName = savedInstanceState.getString("scene")
            val sceneId = savedInstanceState.getString("sceneId")

            // Room and appliance texts come back only for an appliance schedule, and the day and
            // time groups only when an appliance name was saved.
            if (roomName != null) {
                if (roomName.isNotEmpty() && scheduleType == 100) {
                    requireView().findViewById<Group>(R.id.select_room_group).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                        .setText(roomName)

                    if (applianceName != null) {
                        if (applianceName.isNotEmpty() ) {
                        requireView().findViewById<Group>(R.id.select_appliance_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.select_time_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.everyday_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.week_days_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextInputEditText>(R.id.select_appliance_field)
                            .setText(applianceName)
                        }
                    }


                }

            }
            // A scene text comes back only for a scene schedule, with its id put back on the tag.
            if(sceneName != null){
                if (sceneName.isNotEmpty() && scheduleType == 110) {
                    requireView().findViewById<Group>(R.id.select_scene_group).visibility =
                    View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                    .setText(sceneName)
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneId

            }

            }
        }

        // With saved state, the restore block has already applied the restored scheduleType.
        if (savedInstanceState == null) setScheduleTypeUI()

        // The callFrom argument is required; a missing one throws. "editSchedule" also requires
        // scheduleId, "acRemote" reads roomId and appId, and any other value leaves a blank form.
        callFrom = requireArguments().getString("callFrom")!!
        if (callFrom == "editSchedule") {
            val scheduleId = requireArguments().getString("scheduleId")!!
            setExistingSchedule(scheduleId)
        }else if(callFrom == "acRemote"){
            // Prefixing with "" turns a missing argument into the text "null" rather than a null
            // reference.
            val roomId = ""+requireArguments().getString("roomId")
            val appId = ""+requireArguments().getString("appId")
            setScheduleDataForAcRemote(roomId,appId)
        }


        requireView().findViewById<View>(R.id.select_schedule_type_view)
            .setOnClickListener {
                showScheduleTypeDialog()
            }

        requireView().findViewById<View>(R.id.select_room_view)
            .setOnClickListener {
                showRoomListDialog()
            }
        requireView().findViewById<View>(R.id.select_appliance_view)
            .setOnClickListener {
                showApplianceListDialog()
            }
        requireView().findViewById<View>(R.id.select_scene_view)
            .setOnClickListener {
                showSceneListDialog()
            }


        // Listeners are attached last, so the checkbox states set by setExistingSchedule above do
        // not fire them.
        setDayTimeInteraction()

    }

    @SuppressLint("SimpleDateFormat", "DefaultLocale")
    fun setCurrentTime() {
        val cal: Calendar = Calendar.getInstance()
        // Current time as 12-hour text such as "09:05 PM"; the time dialog parses this same
        // pattern.
        val sdf = SimpleDateFormat("hh:mm a")
        val currTime = sdf.format(cal.time)

        //format as AM PM
        var newTT = currTime.uppercase(Locale.getDefault())
        // After upper-casing, a marker written with dots is rebuilt from characters 0 to 6 and 8:
        // "09:05 P.M." becomes "09:05 PM".
        if(newTT.contains(".")){
            newTT = ""+newTT[0]+newTT[1]+newTT[2]+newTT[3]+newTT[4]+newTT[5]+newTT[6]+newTT[8]

            Log.e("time==",  "newTT == "+newTT);
        }
        //updateUI
        requireView().findViewById<TextView>(R.id.time_text).text = newTT
    }


    /**
     * Grid rows for a group of appliances. Each row is bound from selectedAppliances at its
     * position, and its listeners write that appliance's applianceStatus. Unchecking a row can
     * remove the appliance from selectedAppliances, after which the whole list is redrawn because
     * later positions shift.
     */
    inner class LightFanAdapter: RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {
        /**
         * Plain holder; rows look up their views by id on every bind.
         */
        inner class LightFanViewHolder(itemView:View): RecyclerView.ViewHolder(itemView)


        private fun bindLightCheckChanged(
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
        ){

            val OFF = 0
            val ON = 1
            if (isChecked) {
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    ON
                holder.itemView.findViewById<TextView>(R.id.light_name).alpha =
                    1f
                holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                    1f

            } else {
                holder.itemView.findViewById<ImageView>(R.id.light_image)
                    .setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.lightOffImage,
                            scheduleAddEditFragment.requireContext()
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.light_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                    0.3f
            }
        }



        private fun bindLightClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected = holder.itemView.findViewById<CheckBox>(R.id.light_checkbox)
                .isChecked


            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
            }

            if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == ON
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOnImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "1"

            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOffImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    ON

                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
            }
        }

       private fun bindRedLightClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected =
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)
                    .isChecked


            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    ON
            }

            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == OFF
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.red_light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOnImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    ON

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                    RedLightPercentCalculator().convertProgressToPercentRedLight(1).toString()
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "1,000,000,000"


            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.red_light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOffImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    OFF
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0,000,000,000"

            }


        }


       private fun bindPowerCheckChanged(
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean
        ){

            val OFF = 0
            val ON = 1

            if (isChecked) {
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    ON
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    1f
                holder.itemView.findViewById<ImageView>(R.id.power_image).alpha =
                    1f

            } else {
                holder.itemView.findViewById<ImageView>(R.id.power_image)
                    .setImageResource(
                        GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                            scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "0",
                            scheduleAddEditFragment.requireContext()
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(R.id.power_image).alpha =
                    0.3f
            }
        }

        private fun bindPowerClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected = holder.itemView.findViewById<CheckBox>(R.id.power_checkbox)
                .isChecked


            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
            }

            var status = ""
            if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == ON
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                )
                image.setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "1",
                        scheduleAddEditFragment.requireContext()
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
                status = "1"

            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                )
                image.setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "0",
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    ON

                status = "0"

            }
            scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = status
        }


        private fun onFanSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
            }
        }

        private fun onFanRowClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
            selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
        }

        // The image tag holds the on (1) / off (0) state, toggled on each click
        private fun onFanSpeedClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
            }
            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured, context!!))
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                selectedAppliances!![position].applianceStatus = "1"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "0"
            }
        }

        private fun onDimmSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                    1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha =
                    1f
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                    0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha =
                    0.3f
            }
        }

        private fun onDimmRowClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled =
                true
            selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha =
                1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
        }

        private fun onDimmLevelClick(
            holder: LightFanAdapter.LightFanViewHolder,
            view: View,
            position: Int
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
            }
            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0) {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage, context!!))
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    1
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "6"
                selectedAppliances!![position].applianceStatus = "1"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress =
                    0
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "0"
            }
        }

        private fun onRedSwitchChanged(
            holder: LightFanAdapter.LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
            position: Int
        ) {
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0,000,000,000"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f
            } else {
                holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                    .setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage, context!!))
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f
            }
        }

        // Checks the red light card, enables its seekbar and resets the appliance status
        private fun onRedLightClick(
            holder: LightFanViewHolder,
            fragment: ScheduleAddEditFragment,
            position: Int,
            view: View
        ) {


            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
            selectedAppliances!![position].applianceStatus = "0,000,000,000"

            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag=0
            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0f
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha =1.0f
            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0f
            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0f
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0f

        }

        /**
         * Reads the fragment's list live, so removals made by row listeners change the count at
         * the next redraw.
         */
        override fun getItemCount() = if(selectedAppliances==null) 0 else selectedAppliances!!.size

        // View type is chosen by the two-letter prefix of the appliance id
        override fun getItemViewType(position: Int): Int {
            // 17 is a light, 18 a fan, 19 a dimmable light, 20 a power module and 35 a red light,
            // matching onCreateViewHolder; a DL id with dimmableStatus other than 1 is drawn as a
            // plain light. Any other prefix returns the default type, which gets an empty View and
            // no binding.
            val strLight: String = selectedAppliances!![position].applianceId.substring(0, 2)
            when (strLight) {
                "DL"-> {
                    return if(selectedAppliances!![position].dimmableStatus==1) 19 else 17
                }
                "FA"-> {
                    return 18
                }
                "LI" -> return 17
                "PM" -> return 20
                "RL" -> return 35
            }
            return super.getItemViewType(position)
        }
        override fun onBindViewHolder(holder: LightFanViewHolder, position: Int) {
            // Holders are recycled across view types, which is why the listener lookups below use
            // null-safe calls.
            val viewType = getItemViewType(position)
            // Listeners from an earlier binding are detached before the row's state is set.
            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar)?.setOnSeekBarChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar)?.setOnSeekBarChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar)?.setOnSeekBarChangeListener(null)
            // Without the detaching above, the isChecked and progress assignments below would run
            // the previous binding's listeners and write statuses into the wrong position.
            when (viewType) {
                // light
                17 -> {
                    holder.itemView.findViewById<TextView>(R.id.light_name).text =
                        selectedAppliances!![position].applianceName
                    // Status "a": left out, unchecked and dimmed. "1": on image and checked.
                    // Anything else, such as "0": off image and checked. The image tag is 1 only
                    // in that last case, and the image click below treats tag 1 as the state to
                    // switch off from.
                    var isOn = selectedAppliances!![position].applianceStatus
                    if (isOn == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3F
                    } else if (isOn == "1") {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1.0F
                    }else {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                        holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1.0F
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if(isChecked){
                            // Checking the row acts only while the tag is 0: the on image is shown
                            // and the status becomes "1". The count check then hides the
                            // no-appliance error.
                            if(holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 0){
                                // The tag stays 0, as the bind above leaves it for status "1".
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                selectedAppliances!![position].applianceStatus = "1"
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            // Unchecking resets the image. If the name view is enabled, the
                            // appliance is removed from selectedAppliances and the list is
                            // redrawn; otherwise its status becomes "0".
                            holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            if(holder.itemView.findViewById<TextView>(R.id.light_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                if(holder.itemView.findViewById<TextView>(R.id.light_name).isVisible){
                                    notifyDataSetChanged()
                                }
                            }else{
                                selectedAppliances!![position].applianceStatus = "0"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // light image listener
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setOnClickListener {
                        // The image responds only while the row is checked. Tag 1 writes "0", sets
                        // tag 0 and unchecks the box, which runs the checkbox listener above; tag
                        // 0 writes "1", sets tag 1 and shows the on image.
                        if(holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            }else{
                                selectedAppliances!![position].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                            }
                        }
                    }
                }
                // fan
                18 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text =
                        selectedAppliances!![position].applianceName

                    // The divider below a fan is hidden when the next appliance is also a fan, so
                    // consecutive fans form one block; the last row keeps its inflated divider.
                    if(position < selectedAppliances!!.size - 1){
                        holder.itemView.findViewById<View>(R.id.bottom_line_fan).visibility = if (selectedAppliances!![position + 1].applianceId.contains("FA")) View.GONE else View.VISIBLE
                        if(holder.itemView.findViewById<View>(R.id.bottom_line_fan).visibility == View.VISIBLE){
                            val params = holder.itemView.findViewById<View>(R.id.bottom_line_fan).layoutParams
                            // One density pixel, rounded as elsewhere: density 3 gives (1 × 3 +
                            // 0.5).toInt() = 3 pixels.
                            val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                            params.height = height_in_dp
                            holder.itemView.findViewById<View>(R.id.bottom_line_fan).layoutParams = params
                            holder.itemView.findViewById<View>(R.id.bottom_line_fan).setBackgroundColor(
                                ThemeUtils.getData(R.attr.textColor,context!!))
                            }
                    }

                    // "0": included but stopped, with the seekbar at 0 and enabled. "a": left out,
                    // disabled and dimmed. Other values are speeds that FanDimmValueConverter maps
                    // to a seekbar position.
                    when (selectedAppliances!![position].applianceStatus) {
                        "0" -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                        }
                        "a" -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3F
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img)
                                .setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))

                            var speedSelected = selectedAppliances!![position].applianceStatus
                            // "8" is shown as "4". The seekbar listener also stores "4" in place
                            // of "8", so both directions agree.
                            if (speedSelected == "8") {
                                speedSelected = "4"
                            }
                            val fanValuesConverter = FanDimmValueConverter()
                            val fanProg = fanValuesConverter.getFanProgressFromStatus(speedSelected)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = fanProg
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = fanProg.toString()
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                        }
                    }
                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            // Checking a stopped fan (tag 0) starts it at the position for status
                            // "4". Setting progress runs the seekbar listener, which writes its
                            // own status, so "4" is set afterwards and is the value that remains.
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = FanDimmValueConverter().getFanProgressFromStatus("4")
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1.0F
                                selectedAppliances!![position].applianceStatus = "4"
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            // Unchecking moves the seekbar to 0 first, and its listener writes
                            // "0". Then the appliance is either removed from selectedAppliances
                            // with a full redraw, when the name view is enabled, or marked "a".
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3F

                            if(holder.itemView.findViewById<TextView>(R.id.scene_fan_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                    notifyDataSetChanged()
                            }else{
                                selectedAppliances!![position].applianceStatus = "a"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // Fan Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                        // A row click acts only while the row is checked: tag 0 starts the fan at
                        // "4", and tag 1 stops it and marks it "a".
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = FanDimmValueConverter().getFanProgressFromStatus("4")
                                selectedAppliances!![position].applianceStatus = "4"
                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // scene_fan_img listener
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                        // An image click while checked: tag 1 writes "0" and unchecks the row,
                        // which runs the uncheck path above; tag 0 writes "4" and shows the fan as
                        // running.
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "4"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanColoured,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            }
                        }
                    }

            // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Progress 0 writes "0" and unchecks the row. Any other progress is
                            // turned into a send value by FanDimmValueConverter, with "8" stored
                            // as "4"; the label shows the raw progress.
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageResource(ThemeUtils.getResourceId(R.attr.fanOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3F
                            } else {
                                val fanValuesConverter = FanDimmValueConverter()
                                val fanSpeedStatus = fanValuesConverter.getFanSendValFromProg(progress)
                                // status "8" is stored as "4"
                                val selectedFan = if (fanSpeedStatus == "8") {
                                    "4"
                                } else {
                                    fanSpeedStatus
                                }
                                selectedAppliances!![position].applianceStatus = selectedFan
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                // dimmable light
                19 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).text =
                        selectedAppliances!![position].applianceName
                    // The divider is hidden when the next appliance is also a dimmable DL, so
                    // consecutive dimmers form one block.
                    if(position < selectedAppliances!!.size - 1){
                        holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).visibility = if(selectedAppliances!![position + 1].applianceId.contains("DL")&&selectedAppliances!![position + 1].dimmableStatus!=0){
                            View.GONE
                        }else{
                            View.VISIBLE}
                        if(holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).visibility == View.VISIBLE){
                            val params = holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).layoutParams
                            val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                            params.height = height_in_dp
                            holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).layoutParams = params
                            holder.itemView.findViewById<View>(R.id.bottom_line_dimmable).setBackgroundColor(
                                ThemeUtils.getData(R.attr.textColor,context!!))
                        }
                    }

                        // "a": left out and disabled. "0": included and off. Other values are
                        // levels: FanDimmValueConverter turns the status into a seekbar position
                        // and that position into the percentage label.
                        when(selectedAppliances!![position].applianceStatus){
                            "a" -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            }
                            "0" -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                            else -> {
                                var status = selectedAppliances!![position].applianceStatus
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                val fanValuesConverter = FanDimmValueConverter()
                                val dimmProg = fanValuesConverter.getDimmProgFromStatus(status)
                                val dimmPer = fanValuesConverter.getDimmPercentFromProg(dimmProg)
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = dimmProg
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = dimmPer
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            // Checking an off dimmer (tag 0) turns it on at the position for "50".
                            // Progress is set first, and the write made by its listener is then
                            // replaced by "50".
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = FanDimmValueConverter().getDimmProgFromStatus("50")
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                                selectedAppliances!![position].applianceStatus = "50"
                            }
                        }else{
                                // Unchecking works like the fan row: progress goes to 0 first,
                                // then the appliance is removed with a redraw when the name view
                                // is enabled, or marked "a" otherwise.
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                                if(holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).isEnabled){
                                    selectedAppliances!!.removeAt(position)
                                    checkSaveBtnApplianceCount()
                                    notifyDataSetChanged()
                                }else{
                                    selectedAppliances!![position].applianceStatus = "a"
                                    checkSaveBtnApplianceCount()
                                }
                        }
                    }

                    // Dimmable Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.dimm_constraint).setOnClickListener {
                        // A row click while checked toggles between on at "50" (tag 1) and "a"
                        // (tag 0).
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = FanDimmValueConverter().getDimmProgFromStatus("50")
                                selectedAppliances!![position].applianceStatus = "50"
                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // scene dimm img listener
                    holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setOnClickListener {
                        if(holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked){
                            // An image click while checked: tag 1 writes "0" and unchecks the row;
                            // tag 0 writes "50" and checks it.
                            if(holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "50"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }
                    }

                    // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Progress 0 writes "0" and unchecks the row. Any other progress is
                            // stored as the converter's percentage for that position, while the
                            // label shows the raw progress.
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3F
                            } else {
                                val fanValuesConverter = FanDimmValueConverter()
                                val dimStatus = fanValuesConverter.getDimmPercentFromProg(progress)
                                selectedAppliances!![position].applianceStatus = dimStatus
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = progress.toString()
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                // power module
                20 -> {
                    holder.itemView.findViewById<TextView>(R.id.power_name).text =
                        selectedAppliances!![position].applianceName
                    // The same three cases as the light row, but the image comes from
                    // GetPowerModuleImageResFromTypeAndStatus for the module type and "0" or "1".
                    var isOn = selectedAppliances!![position].applianceStatus
                    if (isOn == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3F
                    } else if (isOn == "1") {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1.0F
                    }else {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1.0F
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1.0F
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if(isChecked){
                            // Checking the row switches the module on with status "1". The tag
                            // stays 0, as the bind above leaves it for status "1".
                            if(holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                                selectedAppliances!![position].applianceStatus = "1"
                                checkSaveBtnApplianceCount()
                            }
                        }else{
                            // Unchecking removes the appliance with a redraw when the name view is
                            // enabled, otherwise it sets status "0".
                            holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                            if(holder.itemView.findViewById<TextView>(R.id.power_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                if(holder.itemView.findViewById<TextView>(R.id.power_name).isVisible){
                                    notifyDataSetChanged()
                                }
                            }else{
                                selectedAppliances!![position].applianceStatus = "0"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // power image listener
                    holder.itemView.findViewById<ImageView>(R.id.power_image).setOnClickListener {
                        // An image click while checked: tag 1 writes "0" and unchecks the row; tag
                        // 0 writes "1" and shows the on image.
                        if(holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"0",context!!))
                            }else{
                                selectedAppliances!![position].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![position].powerModuleType,"1",context!!))
                                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            }
                        }
                    }
                }
                // red light
                35 -> {
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text = selectedAppliances!![position].applianceName
                    // The divider is sized only when the layout shows it.
                    if(holder.itemView.findViewById<View>(R.id.red_light_view_line).visibility == View.VISIBLE){
                        val params = holder.itemView.findViewById<View>(R.id.red_light_view_line).layoutParams
                        val height_in_dp = (1 * context!!.resources.displayMetrics.density + 0.5f).toInt()
                        params.height = height_in_dp
                        holder.itemView.findViewById<View>(R.id.red_light_view_line).layoutParams = params
                        holder.itemView.findViewById<View>(R.id.red_light_view_line).setBackgroundColor(
                            ThemeUtils.getData(R.attr.textColor,context!!))
                    }
                    // Chosen by the first character only: 'a' is left out and disabled, '0' is
                    // included and off, and anything else is parsed as comma-separated parts.
                    when(selectedAppliances!![position].applianceStatus[0]){
                        'a' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text ="0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                        }
                        '0' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                        }
                        else -> {
                            val isOn = selectedAppliances!![position].applianceStatus
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                            // Four parts are expected, otherwise "1,000,000,000" is used. Part 1
                            // is the seekbar position, and RedLightPercentCalculator turns it into
                            // the label; for "3,600,1,500" the seekbar is set to 600.
                            var params = isOn.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =" + params)
                            if(params.size != 4){
                                Log.e("scheduleData==","in TYPE_RL appId ="+selectedAppliances!![position].applianceId+
                                        " appStatus = "+ selectedAppliances!![position].applianceStatus +
                                        " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000")
                                    val CURRENT_STATUS = "1,000,000,000"
                                    params = CURRENT_STATUS.split(",").toTypedArray()
                                }

                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                            val prog = params[1] +""
                            val percent = RedLightPercentCalculator().convertProgressToPercentRedLight(prog.toInt())
                            Log.e("scheduleData==","TYPE_RL appId ="+selectedAppliances!![position].applianceId+
                                    " appStatus = "+ selectedAppliances!![position].applianceStatus
                                    +" prog ="+prog+" percent ="+percent)

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = prog.toInt()

                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = percent.toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                        }
                    }

                    // checkbox listener
                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            // Checking an off red light sets "1,500,1" and then progress 501. That
                            // progress runs the seekbar listener, which replaces the status with
                            // "3,501,1,500".
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                                selectedAppliances!![position].applianceStatus = "1,500,1"

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()

                                checkSaveBtnApplianceCount()
                            }
                        }else{
                                // Unchecking sets progress 0, and its listener writes "0". Then
                                // the appliance is removed with a redraw when the name view is
                                // enabled, or marked "a" otherwise.
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F

                            if(holder.itemView.findViewById<TextView>(R.id.red_light_name).isEnabled){
                                selectedAppliances!!.removeAt(position)
                                checkSaveBtnApplianceCount()
                                notifyDataSetChanged()
                            }else{
                                selectedAppliances!![position].applianceStatus = "a"
                                checkSaveBtnApplianceCount()
                            }
                        }
                    }

                    // Red Light Row Click Button
                    holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).setOnClickListener {
                        // A row click while checked: tag 0 turns the light on at progress 501,
                        // after which the seekbar listener leaves "3,501,1,500"; tag 1 turns it
                        // off and marks it "a".
                        if(holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0){
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                                selectedAppliances!![position].applianceStatus = "1,500,1"

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()

                            }else{
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                selectedAppliances!![position].applianceStatus = "a"
                            }
                        }
                    }

                    // red_light_image listener
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image).setOnClickListener {
                        // An image click while checked: tag 1 writes "1,000,1" and unchecks the
                        // row, which runs the uncheck path; tag 0 writes "1,500,1", and progress
                        // 501 then lets the seekbar listener rewrite it.
                        if(holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked){
                            if(holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 1){
                                selectedAppliances!![position].applianceStatus = "1,000,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                            }else{
                                selectedAppliances!![position].applianceStatus = "1,500,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOnImage,context!!))
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 501
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(501).toString()
                            }
                        }
                    }

                    // seekbar listener
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Progress 0 writes "0" and unchecks the row, which runs the checkbox
                            // listener's uncheck path.
                            if (progress == 0) {
                                selectedAppliances!![position].applianceStatus = "0"
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageResource(ThemeUtils.getResourceId(R.attr.lightOffImage,context!!))
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3F
                            } else {
                                // The first part steps with progress: 1–250 gives "1", 251–500
                                // "2", 501–750 "3" and above 750 "4". The status is that part, the
                                // progress, then the fixed "1" and "500", so progress 600 stores
                                // "3,600,1,500".
                                var selectedFrames = "1"
                                if (progress > 250) {
                                    selectedFrames = "2"
                                }
                                if (progress > 500) {
                                    selectedFrames = "3"
                                }
                                if (progress > 750) {
                                    selectedFrames = "4"
                                }
                                val onFor = "1"
                                val dimming = "500"
                                selectedAppliances!![position].applianceStatus = "$selectedFrames,$progress,$onFor,$dimming"
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = RedLightPercentCalculator().convertProgressToPercentRedLight(progress).toString()
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                                holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0F
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0F
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0F
                                holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0F
                            }
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) { }
                        override fun onStopTrackingTouch(seekBar: SeekBar) { }
                    })
                }
                else -> {}
            }
        }

        /**
         * Inflates the layout for each type that getItemViewType returns; an unknown type gets an
         * empty View, which onBindViewHolder leaves unbound.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightFanViewHolder {
            val view = when (viewType) {
                17 -> {
                    layoutInflater.inflate(R.layout.scene_light_item, parent, false)
                }
                35 -> {
                    layoutInflater.inflate(R.layout.scene_red_light_item, parent, false)
                }
                20 -> {
                    layoutInflater.inflate(R.layout.scene_power_item, parent, false)
                }
                18 -> {
                    layoutInflater.inflate(R.layout.scene_fan_item, parent, false)
                }
                19 -> {
                    layoutInflater.inflate(R.layout.scene_dimmable_light_item, parent, false)
                }
                else -> View(context!!)
            }
            return LightFanViewHolder(view)
        }
    
}
}
