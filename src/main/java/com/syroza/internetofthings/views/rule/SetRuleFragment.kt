/*
 * Builds and saves a location rule: the user names it, chooses whether it fires on coming in or
 * going out, and then either picks a scene or picks a room followed by an appliance group whose
 * target states are set in controls shown below the form. onViewCreated reads the "callFrom",
 * "whatToDo" and "size" arguments and sets the direction radios. For "editRule" it also refills
 * the form from the database through setExistingRule. The rule type, room, appliance and scene
 * dialogs fill the text fields, ruleType and selectedAppliances, and inflateAppliances builds
 * controls whose listeners write encoded status strings into the entries of selectedAppliances.
 * saveRule validates the form and writes ruleData plus those entries through
 * DatabaseManager.upsertLocationRule; after a 400 ms alert it returns RESULT_OK to the target
 * fragment and pops the back stack. While resumed, the fragment registers shouldSwitchTab with
 * HomeActivity so the activity can ask about leaving the form.
 */
package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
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
import android.widget.Toast
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.SceneDthSearchDialog
import com.syroza.internetofthings.views.scene.StringListAdapter
import com.syroza.internetofthings.views.schedule.ApplianceNameListAdapter
import java.util.ArrayList

/**
 * Keeps the whole form state in fields rather than passing it around: the dialogs, the
 * per-appliance controls and the nested LightFanAdapter all read and write the same
 * selectedAppliances list and ruleAppliancesView. Most methods use db, rooms and the fonts, which
 * are only set in onViewCreated.
 */
class SetRuleFragment : Fragment() {
    /**
     * The full-screen picker that is open now. Each show*Dialog method stores its new Dialog here,
     * and the selection callbacks dismiss through this field, so it points at the last dialog
     * created.
     */
    private var dialog: Dialog? = null
    /**
     * Appliances of the room picked in showRoomListDialog, or of every room that an edited rule's
     * rows touch; generateApplianceList returns an empty map while this is null.
     */
    private var appliances: ArrayList<ApplianceData>? = null
    /**
     * Filled in onViewCreated from db.getRoomTableData(0); index i here is the room shown at
     * position i of the room dialog.
     */
    private lateinit var rooms: ArrayList<RoomData>
    /**
     * Room names in the same order as rooms, so a dialog position maps straight back to a
     * RoomData.
     */
    private lateinit var roomNames: ArrayList<String>
    /**
     * Distinct scenes from getDistictSceneList, in the order the scene dialog lists them; reloaded
     * after a new scene is added.
     */
    private lateinit var sceneNames: ArrayList<SceneData>
    /**
     * Root of the inflated layout; both validate methods check it before touching any field.
     */
    private var ruleView: View? = null
    /**
     * The appliance control view currently placed in rule_appliances_list. It is lateinit: every
     * set*Status method and control listener looks its widgets up here, so it must be assigned
     * before any of them run.
     */
    lateinit var ruleAppliancesView:View

    /**
     * Bold and regular fonts loaded in onViewCreated; the curtain controls swap them to mark
     * whether open or close is selected.
     */
    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null
    /**
     * Zero matches none of ruleTypeSelected, roomSelected, applianceSelected or sceneSelected, so
     * setRuleUIVisibility(stepInitial) only hides the optional parts of the form.
     */
    private var stepInitial: Int = 0
    /**
     * The room last picked in the room dialog.
     */
    private var roomData = RoomData()
    /**
     * Taken from the "callFrom" argument. "editRule" switches saveRule, validateNameOfRule,
     * shouldSwitchTab and the rule type dialog to their edit behaviour; any other value is handled
     * as a new rule.
     */
    private var callFrom = "NA"
    /**
     * Records which picker is open, using the dialog* codes below, and is set back to -1 when a
     * picker is cancelled or a choice is made.
     */
    private var dialogType = -1
    /**
     * 1000 for a scene rule, 2000 for an appliance rule, -1 until a type is chosen. saveRule,
     * validateRuleData, checkIfThereIsChange and setRuleUIVisibility branch on it.
     */
    private var ruleType = -1
    /**
     * Step codes passed to setRuleUIVisibility; each shows the part of the form that the step has
     * unlocked.
     */
    private val ruleTypeSelected = 1
    private val roomSelected = 2
    private val applianceSelected = 3
    private val sceneSelected = 4
    /**
     * Codes stored in dialogType for the scene, room, appliance and rule type pickers.
     */
    private var dialogScene = 3000
    private var dialogRoom = 4000
    private var dialogAppliance = 5000
    private var dialogRuleType = 6000
    /**
     * Request code set on the SceneAddEditFragment started from the scene picker; onActivityResult
     * only reacts to results that carry it.
     */
    private var ruleAddSceneRequest = 7000
    /**
     * The appliance group the rule sets. The list is taken by reference from appliancesList, so
     * status changes made by the controls also show in that map. An entry whose status starts with
     * 'a' counts as not selected.
     */
    internal var selectedAppliances: ArrayList<ApplianceData>? = null
    /**
     * The rule row being built. In edit mode it is the first stored row, so fields that saveRule
     * does not set keep their stored values.
     */
    private var ruleData = LocationRuleData()
    /**
     * Rule id from the "ruleId" argument in edit mode; it stays empty for a new rule.
     */
    private var ruleIdToEdit = ""
    /**
     * Rows stored under ruleIdToEdit, one per appliance of the rule; setExistingRule and
     * checkIfThereIsChange reload it from the database.
     */
    private var ruleDataList: ArrayList<LocationRuleData> = arrayListOf()
    /**
     * Appliance groups built by generateApplianceList, keyed by serial number plus a suffix or by
     * appliance id; the appliance dialog lists it and setExistingRule looks the edited group up in
     * it.
     */
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    /**
     * Returns true when no group is set, as for a scene rule. Otherwise at least one entry must
     * have a status whose first character is not 'a'; if none has, an alert is shown and the
     * result is false. Example: statuses "a", "a", "1" give true, while "a", "a" give the alert
     * and false.
     */
    private fun checkIfApplianceAdded(): Boolean {

        if (selectedAppliances == null) {
            return true
        }

        var hasAppliance = false
        for (i in 0 until selectedAppliances!!.size) {
            Log.e("checkIfApplianceAdded", "appStatus =" + selectedAppliances!![i])
            // The first entry with a non-'a' status is enough, so the loop stops there.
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
     * Tells whether the edited rule differs from what is stored. It returns false when nothing is
     * stored under ruleIdToEdit or no group is set, and true as soon as the stored row count
     * differs from the group size. Otherwise it compares row i with entry i on the rule fields
     * taken from ruleData and on applianceId, applianceStatus and serialNumber. Example: three
     * stored rows and three entries with the same ids, one status changed from "0" to "1": the
     * applianceStatus comparison returns true.
     */
    private fun checkIfThereIsChange(): Boolean {
        // Reloaded on every call, so the result reflects the database rather than the rows loaded
        // earlier by setExistingRule.
        ruleDataList = db.getLocationRuleDataFromRuleId(ruleIdToEdit)
        if (ruleDataList.size <= 0) return false

        if (selectedAppliances == null || selectedAppliances!!.size <= 0) return false
        val selectedAppliancesCopy: ArrayList<ApplianceData> = arrayListOf()
        // For an appliance rule whose stored row count differs from the group, the copy keeps only
        // entries whose status neither starts with 'a' nor equals "NA"; in every other case it
        // holds the whole group.
        if (ruleType == 2000) {
            if (ruleDataList.size != selectedAppliances!!.size) {
                for (i in 0 until selectedAppliances!!.size) {
                    if (selectedAppliances!![i].applianceStatus[0] != 'a' && selectedAppliances!![i].applianceStatus != "NA")
                        selectedAppliancesCopy.add(selectedAppliances!![i])
                }
            } else
                selectedAppliancesCopy.addAll(selectedAppliances!!)

        } else selectedAppliancesCopy.addAll(selectedAppliances!!)

        // This compares with the full group, not the filtered copy, so any size difference ends
        // the method here with true.
        if (ruleDataList.size != selectedAppliances!!.size) return true

        if (selectedAppliancesCopy.size > 0) {
            for (i in 0 until selectedAppliancesCopy.size) {
                // Guards the index into ruleDataList; after the size check above the copy and the
                // stored rows have the same length when this loop runs.
                if (ruleDataList.size>i) {
                    // The first six comparisons use ruleData, so they test the rule-wide fields
                    // that saveRule has just set against the stored row; the last three test the
                    // entry at the same index.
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
    /**
     * Groups the room's appliances for the appliance dialog. Lights (ids containing "LI", or "DL"
     * with a non-zero dimmableStatus) go under serial+"-l", fans under "-f", other "DL" ids under
     * "-d", "PM" ids under "-pm", and every other appliance under its own applianceId. The "-l",
     * "-d" and "-f" groups of one serial are then merged into one serial+"-lfm" group.
     */
    private fun generateApplianceList(): HashMap<String, ArrayList<ApplianceData>> {
        // Without appliances there is nothing to group, so an empty map comes back.
        if (appliances == null) return HashMap()

        val list = HashMap<String, ArrayList<ApplianceData>>()
        var key: String
        for (app in appliances!!) {

            key = app.serialNumber + "-l" // Lights
            // contains matches anywhere in the id, so the order of these tests decides the group:
            // a "DL" id reaches the "-d" branch only when its dimmableStatus is 0.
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
                // Each such appliance forms a group of one keyed by its id; a second appliance
                // with the same id would replace the first.
                key = app.applianceId
                list[key] = arrayListOf(app)
            }
        }

        // Merge the light, dimmer and fan groups of one device into a single "-lfm" group
        val tempList = HashMap<String, ArrayList<ApplianceData>>()
        // Sorting by key fixes the merge order: for serial S1 the keys "S1-d", "S1-f" and "S1-l"
        // come in that order, so the merged list holds the "-d" appliances first, then fans, then
        // lights.
        val mapSorted = list.toSortedMap(Comparator<String?> { s1, s2 -> s1?.compareTo(s2 ?: "") ?: 0 })
        for (n in mapSorted.entries) {
            // Keys from the light, dimmer and fan branches are merged here; "-pm" keys and
            // appliance id keys are copied over unchanged.
            if (n.key!!.contains("-l") || n.key!!.contains("-d") || n.key!!.contains("-f")) {
                // Drops the two-character suffix, e.g. "S1-f" becomes "S1", so all three kinds of
                // one serial share the key "S1-lfm".
                val serialNumber = n.key.substring(0, n.key!!.length - 2)
                if (!tempList.containsKey("$serialNumber-lfm")) {
                    tempList["$serialNumber-lfm"] = arrayListOf()
                }
                tempList["$serialNumber-lfm"]?.addAll(n.value)
            } else {
                tempList[n.key] = n.value
            }
        }
        // The result is a HashMap, so its iteration order is not the sorted order;
        // showApplianceListDialog resolves a picked position against this same map's entries.
        return tempList
    }

    /**
     * Reads distinct scene names and ids from the database and logs each of them; the list order
     * is the order the scene picker shows.
     */
    private fun getDistictSceneList(): ArrayList<SceneData> {
        val distSCDtList = db.getSceneDistinctNamesAndScIdList()
        Log.e("distScDt==", "distScDt = " + distSCDtList.size)
        if (distSCDtList.size > 0)
            for (data in distSCDtList) {
                Log.e("distScDt==", " scId = " + data.sceneId + "  name = " + data.name)
            }

        return distSCDtList
    }


    private lateinit var db: DatabaseManager
    @SuppressLint("InflateParams")
    private fun inflateAppliances() {
        // No group means nothing to show, and any earlier controls stay in place.
        if (selectedAppliances == null) return
        // Regex.matches needs the whole id to match, hence ".*" on both sides; e.g. "FA1" matches,
        // so even a lone fan uses the grid.
        val isGroup = selectedAppliances!!.size != 1
                || Regex(".*(LI|RL|DL|FA|PM).*").matches(selectedAppliances!![0].applianceId)
        if (isGroup) {
            // ruleAppliancesView is lateinit and is only added to this layout by this method, so a
            // child being present means the field is set and can be removed.
            if (view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).childCount > 0)
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).removeView(ruleAppliancesView)
            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_light_group, null)
            val gridSpanCount: Int
            // Six columns on screens flagged large, four otherwise.
            gridSpanCount = if (resources.getBoolean(R.bool.isLarge)) 6 else 4
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).layoutManager = GridLayoutManager(context!!, gridSpanCount).apply {
                spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Fans, red lights and dimmable lights take a full row, while other items
                        // take one cell; on a four-column layout that fits four plain lights in a
                        // row and puts each fan on its own row.
                        return when (selectedAppliances!![position].applianceId.substring(0, 2)) {
                            "FA", "RL" -> gridSpanCount
                            "DL" -> if (selectedAppliances!![position].dimmableStatus == 1) gridSpanCount else 1
                            else -> 1
                        }
                    }
                }
            }
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).adapter = LightFanAdapter()
            // The grid sits inside the form's scroll view, so its own nested scrolling is turned
            // off.
            ruleAppliancesView.findViewById<RecyclerView>(R.id.light_group).isNestedScrollingEnabled = false
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).addView(ruleAppliancesView)
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
        } else {
            val applianceId = selectedAppliances!![0].applianceId
            if (view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).childCount > 0)
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).removeView(ruleAppliancesView)
            // The inflated layout is assigned to ruleAppliancesView before each set*Status call,
            // because those methods find their widgets inside it.
            when (applianceId.substring(0, 2)) {
                "CM" -> {
                    ruleAppliancesView = layoutInflater.inflate(R.layout.scene_curtain_item_new, null)
                    // Each item layout carries a checkbox used for scenes; it is hidden here
                    // because the rule always targets this one appliance.
                    ruleAppliancesView.findViewById<CheckBox>(R.id.scene_curtain_checkbox).visibility = View.GONE
                    setCurtainStatus()
                }
                "WL", "WR" -> when (selectedAppliances!![0].applianceType) {
                        "AC" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_ac_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_ac_checkbox).visibility = View.GONE
                            setAcStatus()
                        }
                        "TV" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_tv_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_tv_checkbox).visibility = View.GONE
                            setTvStatus()
                        }
                        "DTH" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_dth_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dth_checkbox).visibility = View.GONE
                            setDthStatus()
                        }
                        "HOME THEATRE" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_home_theatre_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).visibility = View.GONE
                            setHomeTheaterStatus()
                        }
                        "DVD/BD PLAYER" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_dvd_player_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).visibility = View.GONE
                            setDvdStatus()
                        }
                        "PROJECTOR" -> {
                            ruleAppliancesView = layoutInflater.inflate(R.layout.scene_projector_item, null)
                            ruleAppliancesView.findViewById<CheckBox>(R.id.scene_projector_checkbox).visibility = View.GONE
                            setProjectorStatus()
                        }
                        else -> { ruleAppliancesView = View(context!!) }
                    }
                "ML", "RG" -> {
                    ruleAppliancesView = layoutInflater.inflate(R.layout.scene_moodlight_item, null)
                    ruleAppliancesView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).visibility = View.GONE
                    setMoodlightStatus()
                }
                else -> { ruleAppliancesView = View(context!!) }
            }
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).addView(ruleAppliancesView)
            view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
        }
    }



    private fun onCreateViewClick(view: View) {}

    /**
     * Click handlers bound in onViewCreated to the rule type, room, appliance and scene fields;
     * each one opens the matching picker.
     */
    private fun onRuleTypeClick(view: View) {
        showRuleTypeDialog()
    }

    private fun onRoomClick(view: View) {
        showRoomListDialog()
    }

    private fun onApplianceClick(view: View) {
        showApplianceListDialog()
    }

    private fun onSceneClick(view: View) {
        showSceneListDialog()
    }




    /**
     * Logs every stored location rule row, or a single line when there are none; saveRule calls it
     * after writing.
     */
    private fun printLocationRuleTable() {
        val allRules = db.getAllLocationRuleData()
        if (allRules.size > 0)
            for (i in allRules.indices)
                Log.e("rule==", "ruleId = = ${allRules[i].ruleId}  name = ${allRules[i].name}  deviceId = ${allRules[i].deviceId}" +
                        "  ruleFor = ${allRules[i].ruleFor}  whatToDo = ${allRules[i].whatToDo}  syncDevices = ${allRules[i].syncDevices}                 " +
                        "executionType = ${allRules[i].executionType}  appId = ${allRules[i].applianceId}  serialNumber = ${allRules[i].serialNumber}  " +
                        "appStatus = ${allRules[i].applianceStatus}  sceneId = ${allRules[i].sceneId}  enable = ${allRules[i].enabled}  flagStatus = ${allRules[i].flagStatus}")
        else Log.e("rule==", "No rule found...")
    }

    /**
     * Logs the rows that db.getAllLocationRuleData returns for the given id; nothing is logged
     * when that list is empty.
     */
    private fun printRule(deviceId: String) {
        val ruleList = db.getAllLocationRuleData(deviceId)
        if (ruleList.size > 0) {
            for (data in ruleList) {
                Log.e("rule==", "deviceId = ${data.deviceId} ruleId = ${data.ruleId} name = ${data.name}  ruleFor = ${data.ruleFor}" +
                                "  whatToDo = ${data.whatToDo}  syncDevices = ${data.syncDevices}  executionType = ${data.executionType}" +
                                "  ruleEnabled = ${data.enabled}  sceneId = ${data.sceneId}  serNum = ${data.serialNumber}" +
                                " appId = ${data.applianceId}  appStatus = ${data.applianceStatus}  flagStatus = ${data.flagStatus}")
            }
        }
    }
    /**
     * Validates and stores the rule, then closes the form. The edit branch and the create branch
     * both return early, leaving the form open, when validateRuleData or checkIfApplianceAdded
     * fails; both of those already show their own errors. After a write, or after an edit with no
     * change, the download status is updated and a delayed task reports RESULT_OK and pops the
     * back stack.
     */
    private fun saveRule() {
        // The keyboard is dismissed first so it does not stay over the alert or the screen
        // underneath.
        KeyboardUtil.dismissKeyboard(activity!!)
    if (callFrom == "editRule") {
        //edit
        if(validateRuleData()){
            if (checkIfApplianceAdded()) {
                // The ASK radio decides; when it is not checked, the rule is saved as "AUTO".
                val executionType = when {
                    view!!.findViewById<RadioButton>(R.id.ask_before_executing_radio).isChecked -> "ASK"
                    else -> "AUTO"

                }

                // Anything other than 1000, including -1, is saved as an appliance rule.
                val rule = when {
                    ruleType == 1000 -> "SCENE"
                    else -> "APPLIANCE"
                }

                // The same trim and sentence case that validateNameOfRule checked, so the stored
                // name matches the validated one.
                val name = view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim().toSentenceCase()
                ruleData.name = name
                ruleData.enabled = 1
                ruleData.executionType = executionType
                ruleData.syncDevices = "ONE"
                ruleData.whatToDo = rule
                // "IN" when the coming-in radio is checked, otherwise "OUT".
                ruleData.ruleFor =
                    when {view!!.findViewById<RadioButton>(R.id.coming_in_radio).isChecked -> "IN"
                        else -> "OUT"
                    }
                ruleData.flagStatus = "1"


                if (ruleType == 1000){
                    // The scene id lives in the field's tag, set by the scene picker,
                    // setExistingRule or onActivityResult; the cast needs that tag to be a String.
                    ruleData.sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                } else ruleData.sceneId = "NA"
                // A scene rule has no group, so a single entry with "NA" in every field is used
                // instead, giving upsertLocationRule a one-element list.
                if(selectedAppliances == null) {
                    selectedAppliances = ApplianceData().run {
                        serialNumber = "NA"
                        applianceStatus = "NA"
                        applianceId = "NA"
                        roomId = "NA"
                        arrayListOf(this)
                    }
                }
                // An unchanged rule is not written, but the steps after this block still run, so
                // the form closes the same way.
                if(!checkIfThereIsChange()) {
                    Log.e("rule==", "NO CHANGE..")
                }else {
                    // The "UPDATE_RULE" mode and ruleType go with the rule and its entries to the
                    // database call.
                    db.upsertLocationRule(ruleData, selectedAppliances!!, "UPDATE_RULE", ruleType)
                    printRule(ruleData.ruleId)
                }
            }else{
                return
            }
        }else{
            return
        }

    } else {
        // save rule data
        if(validateRuleData()){
            if (checkIfApplianceAdded()) {

                val name = view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim().toSentenceCase()
                ruleData.name = name

                // Current time in whole seconds: for example, 1234567 ms gives 1234 and the id
                // "1234".
                val ruleId = System.currentTimeMillis() / 1000
                ruleData.ruleId = ruleId.toString()
                // A new rule belongs to the device that the database reports as current.
                ruleData.deviceId = db.getCurrentDeviceId()
                ruleData.enabled = 1
                ruleData.ruleFor =
                    when {view!!.findViewById<RadioButton>(R.id.coming_in_radio).isChecked -> "IN"
                        else -> "OUT"
                    }

                ruleData.syncDevices = "ONE"
                ruleData.flagStatus = "1"

                // If neither execution radio is checked, executionType keeps the value it already
                // had.
                if (view!!.findViewById<RadioButton>(R.id.ask_before_executing_radio).isChecked) {
                    ruleData.executionType = "ASK"
                } else if (view!!.findViewById<RadioButton>(R.id.automatically_execute_radio).isChecked) {
                    ruleData.executionType = "AUTO"
                }
                // Scene rules store the picked scene id and "SCENE"; appliance rules store "NA"
                // and "APPLIANCE".
                if (ruleType == 1000) {
                    ruleData.sceneId = view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                    ruleData.whatToDo = "SCENE"

                } else {
                    ruleData.sceneId = "NA"
                    ruleData.whatToDo = "APPLIANCE"
                }

                if(selectedAppliances == null) {
                    selectedAppliances = ApplianceData().run {
                        serialNumber = "NA"
                        applianceStatus = "NA"
                        applianceId = "NA"
                        roomId = "NA"
                        arrayListOf(this)
                    }
                }
                // Inserted with "INSERT_RULE"; for a scene rule the list holds the single "NA"
                // entry set above.
                db.upsertLocationRule(ruleData, selectedAppliances!!, "INSERT_RULE", ruleType)

                printRule(ruleData.ruleId)
            }else{
                return
            }

        }else{
            return
        }
    }
        // Passes the "locationRuleData" table name to DownloadStatusStringUtil together with the
        // database.
        DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("locationRuleData"))
        printLocationRuleTable()
        // The alert times out after 400 ms, the same delay as the task posted below.
        AlertManager.showAlert(context, "","Saving rule...", timeout = 400)
        // Once the alert has shown, report the result to the caller and close this screen
        Handler().postDelayed({
            // The caller gets RESULT_OK with an empty Intent, so only the result code carries
            // information.
            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent()
            )
            fragmentManager?.popBackStack()

            // The snackbar is shown only when the host is a HomeActivity; a null activity skips
            // it.
            val homeActivity= (activity as HomeActivity?)
            if(homeActivity!=null){
                // The message uses the name field as typed, trimmed but not sentence-cased.
                val message = getString(R.string.rule_saved_successfully, view!!.findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim())
                homeActivity.showSnackBar(message)
            }
        }, 400)
    }
    @SuppressLint("SetTextI18n")
    private fun setAcStatus() {
        val applianceData = selectedAppliances!![0]
        ruleAppliancesView.findViewById<TextView>(R.id.scene_ac_name).text = applianceData.applianceName


        var applianceStatus = applianceData.applianceStatus

        // An unselected AC ('a') is shown as "02200": off, 22, auto fan, swing off. Only the local
        // copy changes here.
        if (applianceStatus[0] == 'a') {
            applianceStatus = "02200"
        }

        // A stored status of the wrong length is reset to "02200" on the appliance; the local copy
        // keeps the old value for the branch below.
        if (applianceStatus.length != 5) {
            Log.e("ruleData==", "in TYPE_AC appId =" + applianceData.applianceId + " appStatus = " + applianceData.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS 02200")
            applianceData.applianceStatus = "02200"
        }

        // A power character other than '0' or '1' matches no branch and leaves the layout
        // defaults.
        when (applianceStatus[0]) {
            '0' -> {
                // For an AC that is off, the controls show off, auto, swing off and 22 at half
                // opacity, and the stored status is normalised to "02200"; an earlier temperature,
                // fan or swing setting is not kept.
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
                selectedAppliances!!.get(0).applianceStatus = "02200"

            }
            '1' -> {

                // Uses the appliance's stored status when it has five characters, otherwise
                // "02200".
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

                // Characters 1 and 2 form the shown temperature, e.g. "12221" shows "22".
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + applianceStatus[1] + applianceStatus[2]

                // A fan character outside 0 to 3 leaves the fan icon and tag as inflated.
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

                // The controls are fully opaque while the AC is on.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 1f

            }
        }

        //power button

        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setOnClickListener { view ->
            if (view.tag == 0) {
                // This toggles the icon, the tag, the opacity and the power character of the
                // status string. A null tag counts as "on", so the first click turns
                // it off.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
                // Only the power character changes, e.g. "02200" becomes "12200"; the temperature,
                // fan and swing characters stay.
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
                selectedAppliances!![0].applianceStatus = "1" + selectedAppliances!![0].applianceStatus.substring(1)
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
                // Turning off keeps the other characters, e.g. "12221" becomes "02221", and dims
                // the controls.
                selectedAppliances!![0].applianceStatus = "0" + selectedAppliances!![0].applianceStatus.substring(1)
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.5f
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.5f
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.5f
            }
        }

        //swing button click
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_swing).setOnClickListener { swingButton ->
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {
                // The swing button only reacts while power is on, that is, while the power tag is
                // not 0.
                if (swingButton.tag == 0) {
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
                // Character 4 of the status follows the swing tag.
                selectedAppliances!![0].applianceStatus = selectedAppliances!![0].applianceStatus.substring(0, 4) +
                        ThemeUtils.swingStatus(applianceData.applianceId, ruleAppliancesView, context!!)
            }
        }

        //fan button click
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_fan).setOnClickListener { v -> //0 means auto,1 means low 2 means medium and 3 means high

        }


        //plus minus button
        ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).plusButton.setOnClickListener {
            // The status is rebuilt from the stored power and fan characters, the stored
            // temperature one degree up (also shown) and the swing character from
            // `ThemeUtils.swingStatus`. The stored status must hold at least four characters.
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {
                // The temperature is read from characters 1 and 2 of the stored status, not from
                // the label. Example: "12221" gives 22 + 1 = 23 and the status "1232" followed by
                // the swing character.
                val temperature = selectedAppliances!!.get(0).applianceStatus.substring(1, 3).toInt() + 1
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + temperature

                selectedAppliances!!.get(0).applianceStatus =
                        selectedAppliances!!.get(0).applianceStatus[0].toString() + // power status , on or off
                        temperature + //temperature, two digits
                        selectedAppliances!!.get(0).applianceStatus[3].toString() + //fan speed auto ,low medium or high
                        ThemeUtils.swingStatus(applianceData.applianceId, ruleAppliancesView, context!!)
            }
        }
        ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).minusButton.setOnClickListener {
            // Same rebuild as the plus button, one degree down. It is skipped while power is off.
            if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_ac_power).tag != 0) {
                // The same as the plus button one degree lower: "12221" gives 21 and the status
                // "1212" followed by the swing character.
                val temperature = selectedAppliances!!.get(0).applianceStatus.substring(1, 3).toInt() - 1
                ruleAppliancesView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "" + temperature

                selectedAppliances!!.get(0).applianceStatus =
                        selectedAppliances!!.get(0).applianceStatus[0].toString() + // power status , on or off
                        temperature + //temperature, two digits
                        selectedAppliances!!.get(0).applianceStatus[3].toString() + //fan speed auto ,low medium or high
                        ThemeUtils.swingStatus(applianceData.applianceId, ruleAppliancesView, context!!)
            }
        }

    }

    /**
     * Shows the first selected curtain's state (open/close and percentage) and wires up
     * the open, close, minus and plus buttons of the curtain rule view.
     */
    @SuppressLint("SetTextI18n")
    private fun setCurtainStatus() {
        // The first character is '1' for open or '2' for close, and the rest is the percentage
        // without a sign; e.g. "245" is close at 45%.
        var curtainCurrentStatus: String
        var ignoreLastCharacter: String

        val curtainName = ruleAppliancesView
            .findViewById<View>(R.id.scene_curtain_name_text) as TextView
        curtainName.text = selectedAppliances!![0].applianceName

        curtainCurrentStatus = selectedAppliances!![0].applianceStatus

        // An unselected curtain is shown as "110": open at 10%.
        if (curtainCurrentStatus == "a") {
            curtainCurrentStatus = "110"
        }

        // A first character other than '1' or '2' matches neither branch, so the layout defaults
        // stay and the stored status is not touched.
        if (curtainCurrentStatus[0] == '2') {

            // Holds everything after the first character, e.g. "245" gives "45" and the label
            // "45%".
            ignoreLastCharacter = curtainCurrentStatus.substring(1, curtainCurrentStatus.length)

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text =
                "$ignoreLastCharacter%"

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansBold
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )


            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            // The tags record the selected button, 1 on the chosen one and 0 on the other; the
            // minus and plus buttons read the open button's tag to pick the prefix they store.
            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 0.3f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 1f

            // Writes the status back, which turns an "a" into "110".
            selectedAppliances!![0].applianceStatus = curtainCurrentStatus

        } else if (curtainCurrentStatus[0] == '1') {
            ignoreLastCharacter = curtainCurrentStatus.substring(1, curtainCurrentStatus.length)
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text =
                "$ignoreLastCharacter%"

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansBold
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 1f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 0.3f

            selectedAppliances!![0].applianceStatus = curtainCurrentStatus
        }


        // Close button: marks close as selected in text, font, icon, tag and opacity, then stores
        // "2" followed by the shown percentage.
        ruleAppliancesView
            .findViewById<View>(R.id.curtain_close_button).setOnClickListener { view ->
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansBold
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 0.3f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 1f

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 1
            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 0


            val duration =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()
            // Drops the trailing '%', e.g. "45%" becomes "45" and the status "245".
            val rmDuration = duration.substring(0, duration.length - 1)


            selectedAppliances!![0].applianceStatus = "2$rmDuration"

        }



        // Open button: the mirror of the close button, storing "1" followed by the shown
        // percentage, e.g. "145".
        ruleAppliancesView
            .findViewById<View>(R.id.curtain_open_button).setOnClickListener { view ->
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansBold
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 1f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 0.3f

            val duration =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()
            val rmDuration = duration.substring(0, duration.length - 1)

            selectedAppliances!![0].applianceStatus = "1$rmDuration"

        }

        // Minus button, one percent down. Values 10 to 99 are shown without padding, values 1 to 9
        // step down to a zero-padded label such as "05%" to "04%", and at 0 a toast appears with
        // no change. At 100 no branch matches, so the label stays.
        ruleAppliancesView
            .findViewById<View>(R.id.duration_minus_button).setOnClickListener { view ->

            var currentValue =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()

            // Strips the '%' before parsing.
            currentValue = currentValue.substring(0, currentValue.length - 1)

            var decrementedValue = currentValue.toInt()

            if (decrementedValue < 100 && decrementedValue > 9) {
                decrementedValue--
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                    .text = "$decrementedValue%"

            } else if (decrementedValue in 1..9) {
                decrementedValue--
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                    .text = "0$decrementedValue%"
            } else if (decrementedValue == 0) {
                closeToast("minimum reached")
            }

            cur_duration = decrementedValue

            // The stored percentage is not padded: open at "05%" becomes "04%" on screen and
            // stores "14".
            selectedAppliances!![0].applianceStatus = (if (ruleAppliancesView.findViewById<View>(R.id.curtain_open_button).tag == 1) "1" else "2") + decrementedValue
        }
        // Plus button, one percent up while the value is below 99, padding results under 10; e.g.
        // "09%" becomes "10%". At 99 nothing changes, and the toast only appears at exactly 100.
        ruleAppliancesView
            .findViewById<View>(R.id.duration_plus_button).setOnClickListener { view ->

            var currentValue = (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()

            currentValue = currentValue.substring(0, currentValue.length - 1)

            var incrementedValue = currentValue.toInt()

            if (incrementedValue < 99) {
                incrementedValue++

                if (incrementedValue < 10) {
                    (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                        .text = "0$incrementedValue%"
                } else {
                    (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                        .text = "$incrementedValue%"
                }

            } else if (incrementedValue == 100) {
                closeToast("maximum reached")
            }
            cur_duration = incrementedValue

            // The prefix comes from the open button's tag; e.g. close at "09%" stores "210" after
            // the step.
            selectedAppliances!![0].applianceStatus = (if (ruleAppliancesView.findViewById<View>(R.id.curtain_open_button).tag == 1) "1" else "2") + incrementedValue
        }
    }
    /** The duration last set with the curtain's minus and plus buttons. */
    private var cur_duration = 0

    /** Tells the user that the curtain duration is at its limit. */
    private fun closeToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** A tap on the form's background does nothing. */
    private fun onRootClick(view: View) {
    }

    /** Cancelling the appliance list means no dialog is shown any more. */
    private fun onApplianceListDialogCancel(fragment: SetRuleFragment, dialogInterface: DialogInterface) {
        fragment.dialogType = -1
    }

    /**
     * Does what the open button listener does, reaching the widgets through the given fragment:
     * open is selected and selectedAppliances[0] becomes "1" followed by the shown digits, e.g.
     * "45%" gives "145".
     */
    private fun onCurtainOpenClick(fragment: SetRuleFragment, v: View){
        fragment.ruleAppliancesView.apply {
            findViewById<TextView>(R.id.scene_curtain_open_text)
                    .apply {
                        typeface = fragment.openSansBold
                        setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, fragment.context!!))
                    }
            findViewById<TextView>(R.id.scene_curtain_close_text)
                    .apply {
                        typeface = fragment.openSansNormal
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_deselect_color,
                                        fragment.context!!))
                    }
            findViewById<ImageView>(R.id.curtain_open_button).alpha = 1f
            findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            findViewById<ImageView>(R.id.curtain_open_button)
                    .apply {
                        setImageAttr(R.attr.curtainOpenPressed)
                        tag = 1
                    }
            findViewById<ImageView>(R.id.curtain_close_button)
                    .apply {
                        setImageAttr(R.attr.curtainCloseNormal)
                        tag = 0
                    }
        }
        // The trailing '%' is dropped from the label.
        val oldStatusBinary = fragment.ruleAppliancesView.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString().let {
            it.substring(0, it.length-1)
        }
        fragment.selectedAppliances!![0].applianceStatus = "1${oldStatusBinary}"
    }

    /**
     * Selects close in the same way, but the stored prefix is "0", e.g. "45%" gives "045".
     */
    private fun onCurtainCloseClick(fragment: SetRuleFragment, v : View){
        fragment.ruleAppliancesView.apply {
            findViewById<TextView>(R.id.scene_curtain_open_text)
                    .apply {
                        typeface = fragment.openSansNormal
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_deselect_color,
                                        fragment.requireContext()))
                    }
            findViewById<TextView>(R.id.scene_curtain_close_text)
                    .apply {
                        typeface = fragment.openSansBold
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_select_color,
                                        fragment.requireContext()))
                    }
            findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f
            findViewById<ImageView>(R.id.curtain_open_button)
                    .apply {
                        setImageAttr(R.attr.curtainOpenNormal)
                        tag = 0
                    }
            findViewById<ImageView>(R.id.curtain_close_button)
                    .apply {
                        setImageAttr(R.attr.curtainClosePressed)
                        tag = 1
                    }
        }
        val oldStatusBinary = ruleAppliancesView.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString().let {
            it.substring(0, it.length-1)
        }
        selectedAppliances!![0].applianceStatus = "0${oldStatusBinary}"
    }

    /**
     * Steps the percentage down by 10 only while it is above 10: "45%" becomes "35%" and, with
     * open selected, "135". At "10%" or below nothing changes.
     */
    private fun onCurtainDecrementClick(fragment: SetRuleFragment, v : View){
        fragment.ruleAppliancesView.apply {
            val oldPercentage = findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            val oldPercentageWithoutSymbol = oldPercentage.substring(0, oldPercentage.length - 1)
            var oldPercentageWithoutSymbolInt = Integer.parseInt(oldPercentageWithoutSymbol)
            if(oldPercentageWithoutSymbolInt>10) {
                oldPercentageWithoutSymbolInt -= 10
                findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$oldPercentageWithoutSymbolInt%"
                val curtainStatusBoolean = (findViewById<ImageView>(R.id.curtain_open_button).tag == 1)
                fragment.selectedAppliances!![0].applianceStatus = if(curtainStatusBoolean) "1${oldPercentageWithoutSymbolInt}" else "2${oldPercentageWithoutSymbolInt}"
            }
        }
    }

    /**
     * Steps the percentage up by 10 while it is at most 90: "90%" becomes "100%" and, with close
     * selected, "2100".
     */
    private fun onCurtainIncrementClick(fragment: SetRuleFragment, v: View){
        fragment.ruleAppliancesView.apply {
            val oldPercentage = findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            val oldPercentageWithoutSymbol = oldPercentage.substring(0, oldPercentage.length - 1)
            var oldPercentageWithoutSymbolInt = Integer.parseInt(oldPercentageWithoutSymbol)
            if(oldPercentageWithoutSymbolInt<=90) {
                oldPercentageWithoutSymbolInt += 10
                findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$oldPercentageWithoutSymbolInt%"
                val curtainStatusBoolean = (findViewById<ImageView>(R.id.curtain_open_button).tag == 1)
                fragment.selectedAppliances!![0].applianceStatus = if(curtainStatusBoolean) "1${oldPercentageWithoutSymbolInt}" else "2${oldPercentageWithoutSymbolInt}"
            }
        }
    }

    /**
     * Shows a DTH box's status, "0" for off or "1" followed by the channel text for on, and wires
     * the power button and the search bar.
     */
    private fun setDthStatus(){
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_name).text = selectedAppliances!![0].applianceName
        // An empty status is stored as "0" before it is read, so the first-character check below
        // has a character to read.
        if(selectedAppliances!![0].applianceStatus.isEmpty()) {
            Log.e("ruleData==", "in TYPE_DTH appId =" + selectedAppliances!![0].applianceId + " appStatus = "
                    + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS")
            selectedAppliances!![0].applianceStatus = "0"
        }
        var applianceStatusBinary = selectedAppliances!![0].applianceStatus
        // a status of "a" is treated as "0"
        if(applianceStatusBinary == "a")
            applianceStatusBinary = "0"
        // A first character other than '0' or '1' leaves the layout as inflated.
        when(applianceStatusBinary[0]) {
            '1' -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).apply{
                    setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, this@SetRuleFragment.context!!))
                    tag = 1
                }


                // The channel is the rest of the stored status, e.g. "1101" shows "101"; a bare
                // "1" shows "NO CHANNEL SELECTED".
                val channelNumber = selectedAppliances!![0].applianceStatus.let {
                    if (it.length > 1) it.substring(1, it.length) else "NO CHANNEL SELECTED"
                }

                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).apply{
                    text = channelNumber
                    alpha = 1f
                }

                ruleAppliancesView.apply{
                    findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
                    findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 1f
                    findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 1f
                }
            }

            '0' -> {
                ruleAppliancesView.apply {
                    findViewById<ImageView>(R.id.scene_dth_power).apply{
                        setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, this@SetRuleFragment.context!!))
                        tag = 0
                    }
                    findViewById<TextView>(R.id.scene_dth_channel_txt).apply {
                        text = "NO CHANNEL SELECTED"
                        // Showing the off state also stores "0", dropping any channel.
                        selectedAppliances!![0].applianceStatus = "0"
                        alpha = 0.3f
                    }
                    findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
                    findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 0.3f
                    findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 0.3f
                }
            }
        }

        ruleAppliancesView.apply {

            // The search bar listener is detached when the box is about to turn off and attached
            // when it is about to turn on; onDthPowerClicked then flips the state.
            findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener{
                val isDthTurnedOn = (it.tag == 1)
                if(isDthTurnedOn)
                    findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener(null)
                else
                    findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}

                onDthPowerClicked(it)
            }
            // Attached once at setup, whatever the power state.
            findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}
        }

    }

    /**
     * Flips the power tag and icon and stores "0" or "1". Turning on resets the channel label and
     * reattaches the search bar, so any channel in the earlier status is dropped.
     */
    private fun onDthPowerClicked(v: View) {
        ruleAppliancesView.apply {
            val isDthTurnedOn = (findViewById<ImageView>(R.id.scene_dth_power).tag == 1)
            val currentDthStatusBinary =
                    if(isDthTurnedOn){
                        findViewById<ImageView>(R.id.scene_dth_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext()))
                        findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                        "0"
                    } else {
                        findViewById<ImageView>(R.id.scene_dth_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext()))
                        findViewById<ImageView>(R.id.scene_dth_power).tag = 1
                        findViewById<TextView>(R.id.scene_dth_channel_txt).text = "NO CHANNEL SELECTED"
                        findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}
                        "1"
                    }
            selectedAppliances!![0].applianceStatus = currentDthStatusBinary
        }
    }

    private fun onDthSearchBarClicked(v:View) {
        val dialog = AlertDialog.Builder(requireContext()).setView(this.layoutInflater.inflate(R.layout.search_channel_dialog, null, false)).create()

    }

    /**
     * A second power toggle for the DTH controls: when off, it turns on, stores "1" and shows the
     * channel controls at full opacity; when on, it stores "0", shows "NO CHANNEL SELECTED" and
     * dims them.
     */
    private fun toggleDthPower(fragment: SetRuleFragment, view: View) {
        val selectedChannelAlpha: Float
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 1
            selectedAppliances!![0].applianceStatus = "1"

            selectedChannelAlpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 1f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                1f

        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
            selectedAppliances!![0].applianceStatus = "0"
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                "NO CHANNEL SELECTED"
            selectedChannelAlpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                0.3f

        }
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
            selectedChannelAlpha
    }

    /**
     * Opens SceneDthSearchDialog for the box's brand. A picked channel is shown as "channelNo -
     * name" and stored with a leading "1", e.g. channel 101 named "X" gives "1101 - X". While
     * power is off this only happens after the confirmation box, and only when the checkbox is
     * checked.
     */
    private fun onDthSelectClick(fragment: SetRuleFragment, view: View) {


        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
            if (ruleAppliancesView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {

                BoxDialog(
                    context!!,
                    getString(R.string.dth_off_do_you_want_to_conti),
                    getString(R.string.yes),
                    {
                        SceneDthSearchDialog(
                            context!!,
                            selectedAppliances!![0].brand,
                            { channelNo, name ->
                                val channelName = "$channelNo - $name"
                                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                    channelName
                                val dth_on_med_id = "1$channelNo - $name"
                                selectedAppliances!![0].applianceStatus = dth_on_med_id


                            }).show()
                        // The confirmation box is closed after the search dialog opens.
                        it.dismiss()
                    },
                    getString(R.string.no),
                    { it.dismiss() }
                ).show()


            }
        } else {
            SceneDthSearchDialog(context!!, selectedAppliances!![0].brand, { channelNo, name ->
                val channelName = "$channelNo - $name"
                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                    channelName
                val dth_on_med_id = "1$channelNo - $name"
                selectedAppliances!![0].applianceStatus = dth_on_med_id
            }).show()
        }


    }

    /**
     * Shows a DVD/BD player's power state and wires its power button and info icon. The remote
     * type that db.getRemoteType returns for the category, brand and codeset decides which of the
     * two is visible.
     */
    private fun setDvdStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dvd_name).text =
            selectedAppliances!![0].applianceName
        var initialstatus = selectedAppliances!![0].applianceStatus
        // An unselected player ('a') is shown as off.
        if (initialstatus == "a") {
            initialstatus = "0"
        }
        val dvdBrand = selectedAppliances!![0].brand
        var remotetype = db.getRemoteType("DVD/BD PLAYER", dvdBrand, selectedAppliances!![0].codeset)

        // Only "1" and "0" are handled; another status leaves the icon and tag as inflated.
        if (initialstatus == "1") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1

        } else if (initialstatus == "0") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
            // When shown as off, remote type "1" still stores "1"; any other type stores "0".
            if (remotetype == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                selectedAppliances!![0].applianceStatus = "0"
            }
        }

        // Remote type "2" shows the power button and hides the info icon; any other type hides the power button
        val info: Int
        if (remotetype == "2") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).visibility = View.VISIBLE
            info = R.id.dvd_info_icon
        } else {
            info = R.id.scene_dvd_power
        }
        // Hides whichever of the two views the remote type did not pick.
        ruleAppliancesView.findViewById<ImageView>(info).visibility = View.GONE
        ruleAppliancesView.findViewById<ImageView>(R.id.dvd_info_icon)
            .setOnClickListener { view ->
                showDvdInfo(this, view)
            }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
            .setOnClickListener { view ->
                toggleDvdPower(this, view)
            }
    }

    private fun showDvdInfo(fragment: SetRuleFragment, view: View) {


        val alertTitle = getString(R.string.info)
        val alertMessage = getString(R.string.dvdInfo)

        showOkAlertDialog(alertTitle, alertMessage)
    }

    /**
     * Power tag 0 turns the player on and stores "1"; any other tag turns it off and stores "0".
     */
    private fun toggleDvdPower(fragment: SetRuleFragment, view: View) {
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1
            selectedAppliances!![0].applianceStatus = "1"
        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0
            selectedAppliances!![0].applianceStatus = "0"
        }
    }


    /**
     * Refills the form from the rule named by the "ruleId" argument. A first row whose scene id is
     * not "NA" makes it a scene rule. Otherwise it is an appliance rule, and the appliances of
     * every room its rows touch are loaded so the stored group can be found in appliancesList. The
     * execution type radios are then shown and set from the stored value.
     */
    private fun setExistingRule() {
        val bundle = arguments!!
        ruleIdToEdit = bundle.getString("ruleId")!!
        ruleDataList = db.getLocationRuleDataFromRuleId(ruleIdToEdit)
        requireView().findViewById<TextInputEditText>(R.id.rule_name_field)
            .setText(ruleDataList[0].name)
        // The first row carries the rule-wide fields, and saveRule later edits this object in
        // place.
        ruleData = ruleDataList[0]
        if (ruleDataList[0].sceneId != "NA") {
            ruleType = 1000
            // setRuleUIVisibility clears the scene field and its tag, so the scene name and id are
            // filled in after it.
            setRuleUIVisibility(ruleTypeSelected)
            val afSceneId = ruleDataList[0].sceneId
            val sceneName = db.getSceneNameFromSceneId(afSceneId)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(sceneName)
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                .setTag(afSceneId)
        } else {
            ruleType = 2000
            // This call also clears the room field, which is filled in further down.
            setRuleUIVisibility(ruleTypeSelected)
            requireView().findViewById<Group>(R.id.select_appliance_group).visibility =
                View.VISIBLE
            val roomIdLst = arrayListOf<String>()
            if (ruleDataList.size > 0) {
                appliances = arrayListOf()
                // Each distinct room is loaded once; further rows in the same room add nothing.
                ruleDataList.forEach { ruleRow ->
                    val roomIdFromSerialNumAndAppId =
                        db.getRoomIdFromSerialNumAndAppId(ruleRow.serialNumber, ruleRow.applianceId)
                    if (!roomIdLst.contains(roomIdFromSerialNumAndAppId)) {
                        roomIdLst.add(roomIdFromSerialNumAndAppId)
                        // Deleted ("#%@delete") and unnamed ("NA") appliances are left out, as in
                        // the room picker.
                        appliances!!.addAll(
                            ArrayList(
                                db.getAppliancesInRoom(
                                    roomIdFromSerialNumAndAppId,
                                    isRuleClicked = true,
                                    ruleId = ruleIdToEdit
                                ).filter { it.applianceName != "#%@delete" && it.applianceName != "NA" })

                        )

                    }

                }
            }

            Log.e("roomIdLst==", "rule roomIdList = " + roomIdLst.size + "   " + roomIdLst)

            // Rows spread over several rooms show the device name for ruleData's serial number
            // under the module hint, and the rule type, room and appliance selectors are disabled
            // so the group cannot be changed.
            if (roomIdLst.size > 1) {
                val nodeNameFromNodeId =
                    db.getDeviceNameForSerialNumber(ruleData.serialNumber)

                requireView().findViewById<TextInputLayout>(R.id.select_room_layout).hint =
                    resources.getString(R.string.module_name_capital)
                requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                    .setText(nodeNameFromNodeId)
                requireView().findViewById<View>(R.id.rule_type_view).isEnabled = false
                requireView().findViewById<View>(R.id.select_room_view).isEnabled = false
                requireView().findViewById<View>(R.id.select_appliance_view).isEnabled =
                    false
            } else {
                // A single room is shown by its name, found from the first row's serial number and
                // appliance id.
                val roomFromSerialNo =
                    db.getRoomIdFromSerialNumAndAppId(ruleData.serialNumber, ruleData.applianceId)
                val roomNameFromRoomId = db.getRoomNameFromRoomId(roomFromSerialNo)
                requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                    .setText(roomNameFromRoomId)
            }
            appliancesList = generateApplianceList()
            // A single row whose id contains none of LI, FA, PM or DL was grouped under its own id
            // by generateApplianceList, so that id is the key.
            if (ruleDataList.size == 1 && !Regex(".*(LI|FA|PM|DL).*").matches(ruleDataList[0].applianceId)) {
                selectedAppliances = appliancesList[ruleDataList[0].applianceId]
            } else if (ruleDataList.size == 1 && ruleDataList[0].applianceId.contains("PM")) {
                if (appliancesList.containsKey(ruleDataList[0].serialNumber + "-pm")) {
                    selectedAppliances = appliancesList[ruleDataList[0].serialNumber + "-pm"]
                }
            } else {
                // Any other case, such as several rows or one light, fan or dimmer row, uses the
                // merged serial+"-lfm" group; if the key is missing, selectedAppliances keeps its
                // earlier value.
                if (appliancesList.containsKey(ruleDataList[0].serialNumber + "-lfm")) {
                    selectedAppliances = appliancesList[ruleDataList[0].serialNumber + "-lfm"]
                }
            }

            // Comma-separated names of the selected appliances
            if (selectedAppliances!!.isEmpty()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            // Builds "name1,name2,…": every name is prefixed with a comma and the leading one is
            // cut, e.g. "Lamp" and "Fan" give ",Lamp,Fan" and then "Lamp,Fan".
            var applianceNames = ""
            selectedAppliances!!.forEach { applianceData ->
                applianceNames = applianceNames + "," + applianceData.applianceName
            }
            if (applianceNames[0] == ',') {
                applianceNames = applianceNames.substring(1, applianceNames.length)
            }
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field)
                .setText(applianceNames)
            // The controls are built only after selectedAppliances is set, because
            // inflateAppliances reads it.
            inflateAppliances()
        }

        requireView().findViewById<RadioGroup>(R.id.execution_type_group).visibility =
            View.VISIBLE
        // Any stored value other than "ASK" checks the automatic radio.
        requireView().findViewById<RadioButton>(if (ruleData.executionType == "ASK") R.id.ask_before_executing_radio else R.id.automatically_execute_radio).isChecked =
            true
    }

    /**
     * Same scheme as the DVD player for a home theatre. "a" shows as off, "1" as on, and "0" as
     * off with the stored value chosen by the remote type. Only remote type "2" shows the power
     * button in place of the info icon.
     */
    private fun setHomeTheaterStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_hometh_name).text =
            selectedAppliances!![0].applianceName
        var selectedStatus = selectedAppliances!![0].applianceStatus
        if (selectedStatus == "a") {
            selectedStatus = "0"
        }
        val brand = selectedAppliances!![0].brand
        val protocol = db.getRemoteType(
            "HOME THEATRE",
            brand, selectedAppliances!![0].codeset
        )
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
            // Remote type "1" stores "1" even though the button shows off.
            if (protocol == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else selectedAppliances!![0].applianceStatus = "0"
        }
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
        // Tag 0 turns the home theatre on and stores "1"; any other tag turns it off and stores
        // "0".
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_hometh_power)
            .setOnClickListener {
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
    /**
     * Shows and edits a mood light status "P,RRR,GGG,BBB": P is 1 for on or 0 for off, then red,
     * green and blue as three-digit values, e.g. "1,255,128,000". The power button and the three
     * seek bars rewrite selectedAppliances[0] in that format.
     */
    private fun setMoodlightStatus() {

        var appStatus = selectedAppliances!![0].applianceStatus
        if (appStatus == "a")
            // An unselected light is shown as off and black.
            appStatus = "0,000,000,000"

        // Only '1' and '0' are handled; another first character leaves the layout as inflated and
        // the status as stored.
        if (appStatus[0] == '1') {
            //---1,255,255,255---Status Format- 1=power ON---1st Light`s ColorRGB(Red,Green,Blue)----
            //--- Appliance Power is ON---
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1

            //--- Get ColorRGB From Appliance Status---
            var colorArray = appStatus.split(",").toTypedArray()

            Log.e("colorArray==", "colorArray =$colorArray")
            //--- If Appliance status has some wrong Value then put Default Status 1,000,000,000 (Black)---
            if (colorArray.size != 4) {
                Log.e(
                    "rulData==",
                    "in TYPE_MOODLIGHT appId =" + selectedAppliances!![0].applianceId + " appStatus = " + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
                )
                colorArray = arrayOf("1", "000", "000", "000")
            }

            //--- Set Mood Lights Colors on Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = colorArray[1].toInt()
            // Like the red bar above, progress is set before the change listeners are attached
            // further down, so these values do not rewrite the status.
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = colorArray[2].toInt()
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = colorArray[3].toInt()

            //--- Keep Previous Saved Colors of Lights---
            val bulbColor = Color.argb(
                255,
                colorArray[1].toInt(),
                colorArray[2].toInt(),
                colorArray[3].toInt()
            )
            // The preview circle shows the stored colour at full alpha.
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(bulbColor))

            //--- Enable All Colors Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1f

            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1f

        }
        //--- if Prev Status of Mood Lights Power is OFF ---
        else if (appStatus[0]=='0') {

            //--- Appliance Power is OFF---
            //--- Set OFF Image---
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!))
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0

            //--- Set Default Color (Black) of Mood Light---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0

            val bulbColor = Color.argb(255, 0, 0, 0)

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(bulbColor))

            //--- Disable all Colors Seekbars---
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            // The off state is always stored as "0,000,000,000".
            selectedAppliances!![0].applianceStatus = "0,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f

            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f

        }

        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
            .setOnClickListener { it: View ->
                //--- Set Event on Mood Light Power Click Listener---
                //--- ON LIGHT (1)---
                //--- param 255 for Light 1-R, 2-G, 3-B---

                if (it.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                    Log.e(
                        "rullDat==",
                        "in scene moodlight on clk appId =" + selectedAppliances!![0].applianceId + " appStatus = 1,255,255,255 status = " + selectedAppliances!![0].applianceStatus
                    )
                    it.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext())
                    )

                    // These progress changes do not write a status: the seek bar listeners only
                    // act when the tag is 1, and the tag is only set to 1 further down.
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 255
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 255
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 255

                    val bulbColor = Color.argb(255, 255, 255, 255)
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable(bulbColor))

                    //--- Enable all Colors Seekbars---
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true

                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1f


                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1f


                    it.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                    // Turning on always starts from full white.
                    selectedAppliances!![0].applianceStatus = "1,255,255,255"

                }
                //--- OFF LIGHT (0)---
                //--- param 000 for Light 1-R, 2-G, 3-B---
                else {
                    Log.e(
                        "rullDat==",
                        "in scene moodlight on clk appId =" + selectedAppliances!![0].applianceId + " appStatus = 0,000,000,000 status = " + selectedAppliances!![0].applianceStatus
                    )

                    it.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                        ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext())
                    )

                    // The tag is still 1 here, so these progress changes can make the seek bar
                    // listeners store intermediate "1,…" values; the off status stored below
                    // replaces them.
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0

                    val bulbColor = Color.argb(255, 0, 0, 0)
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable(bulbColor))

                    //--- Disable all Colors Seekbars---
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
                    //---0,000,000,000 Mood Light Status Format is 0=switch OFF 3 values of Color-R-G-B---
                    selectedAppliances!![0].applianceStatus = "0,000,000,000"


                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
                    ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f

                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
                    ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f

                    it.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0

                }
            }


        // Each bar listener rebuilds the whole status from its own new value and the other two
        // bars' progress, and only while power is on.
        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                override fun onProgressChanged(
                    seek: SeekBar,
                    redCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Red Color(RED) is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        // For example, red 5 with green 128 and blue 255 stores "1,005,128,255",
                        // since %03d pads each value to three digits.
                        val greenCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
                        val blueCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                        //--- Get Light Color according RGB value---
                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"

                        Log.e(
                            "MOODLIGHT==",
                            "redCol =$redCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                override fun onProgressChanged(
                    seek: SeekBar,
                    greenCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Green Color(GREEN) is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        // The green bar does the same with its own value in the middle place.
                        val redCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                        val blueCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"
                        Log.e(
                            "MOODLIGHT==",
                            "greenCol =$greenCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


        ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seek: SeekBar) {

                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }

                override fun onProgressChanged(
                    seek: SeekBar,
                    blueCol: Int,
                    fromUDer: Boolean
                ) {

                    //--- If Blue Color(BLUE)is Changed and Power is ON(1)---
                    if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                        // The blue bar does the same with its own value in the last place.
                        val redCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                        val greenCol =
                            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress

                        val bulbColor = Color.argb(255, redCol, greenCol, blueCol)
                        ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(bulbColor))

                        //---1,255,255,255 Mood Light Status Format is 1=power 3 values of Color-R-G-B---
                        //--- String.format("%03d", param) for add 0`s In string For Appliance Status
                        selectedAppliances!![0].applianceStatus =
                                "1,${String.format("%03d", redCol)},${String.format("%03d", greenCol)},${String.format("%03d", blueCol)}"
                        Log.e(
                            "MOODLIGHT==",
                            "blueCol =$blueCol appStat = 1,$redCol,$greenCol,$blueCol"
                        )
                    }

                }
            })


    }


    // Toggles the moodlight power button and resets the colour controls
    private fun onMoodlightPowerClick() {
        // Unlike the power listener in setMoodlightStatus, turning on here starts from black and
        // stores "1,000,000,000"; turning off stores "0,000,000,000".
        if (ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setTag(1)

            // The power tag is already 1, so these progress changes can reach the seek bar
            // listeners attached in setMoodlightStatus; the status stored below replaces whatever
            // they write.
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setProgress(0)

            selectedAppliances!![0].applianceStatus = "1,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setEnabled(true)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setEnabled(true)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setEnabled(true)

            val color = Color.argb(255, 0, 0, 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(color))

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt)
                .setAlpha(1.0f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt)
                .setAlpha(1.0f)
        } else {

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_power)
                .setTag(0)

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setProgress(0)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setProgress(0)

            selectedAppliances!![0].applianceStatus = "0,000,000,000"

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setEnabled(false)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setEnabled(false)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setEnabled(false)

            val black = Color.argb(255, 0, 0, 0)
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(black))

            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_red_txt)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_green_txt)
                .setAlpha(0.3f)
            ruleAppliancesView.findViewById<TextView>(R.id.scene_moodlight_blue_txt)
                .setAlpha(0.3f)
        }
    }

    /**
     * Same scheme as the TV and the DVD player for a projector, with its own info text; only
     * remote type "2" shows the power button.
     */
    private fun setProjectorStatus() {
        val projectorName =
            ruleAppliancesView.findViewById<TextView>(R.id.scene_projector_name)
        projectorName.setText(selectedAppliances!![0].applianceName)
        val status = selectedAppliances!![0].applianceStatus
        val onOff = if (status == "a") {
            "0"
        } else {
            status
        }
        val brand = selectedAppliances!![0].brand
        val codeset = selectedAppliances!![0].codeset
        val remoteType = db.getRemoteType("PROJECTOR", brand, codeset)
        if (onOff == "1") {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(1)
        } else if (onOff == "0") {
            // projector power is off
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setTag(0)
            // When shown as off, remote type "1" stores "1" and other types store "0".
            if (remoteType == "1") {
                selectedAppliances!![0].applianceStatus = "1"
            } else {
                selectedAppliances!![0].applianceStatus = "0"
            }
        }
        if (remoteType == "2") {

            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setVisibility(View.VISIBLE)
            ruleAppliancesView.findViewById<ImageView>(R.id.projector_info_icon)
                .setVisibility(View.GONE)
        } else {
            ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                .setVisibility(View.GONE)
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.projector_info_icon)
            .setOnClickListener {
                val title = getString(R.string.info)
                val message = getString(R.string.pjInfo)
                showOkAlertDialog(title, message)
            }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
            .setOnClickListener { v ->
                if (v.tag == 0) {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonGreen,
                                context!!
                            )
                        )
                    // Turning on stores "1" for either remote type.
                    v.tag = 1
                    if (remoteType == "1") {
                        selectedAppliances!![0].applianceStatus = "1"
                    } else {
                        selectedAppliances!![0].applianceStatus = "1"
                    }
                } else {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setImageResource(
                            ThemeUtils.getResourceId(
                                R.attr.roundPowerButtonSelector,
                                context!!
                            )
                        )
                    v.tag = 0
                    // Turning off with remote type "1" stores "a", which checkIfApplianceAdded
                    // treats as no appliance selected; other types store "0".
                    if (remoteType == "1") {
                        selectedAppliances!![0].applianceStatus = "a"
                    } else {
                        selectedAppliances!![0].applianceStatus = "0"
                    }
                }
            }
    }
    /**
     * Hides every optional part of the form and clears the inline errors, then shows what the
     * given step needs. ruleTypeSelected shows the room group for ruleType 2000 and the scene
     * group otherwise, fills the type label and clears the next field; roomSelected adds the
     * appliance group; applianceSelected adds the note, the controls list and the execution
     * radios; sceneSelected shows the scene group and the radios. Any other value, such as
     * stepInitial, leaves everything hidden.
     */
    private fun setRuleUIVisibility(position: Int) {
        view!!.findViewById<Group>(R.id.select_room_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.GONE
        view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.GONE
        view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.GONE
        // The errors become INVISIBLE rather than GONE, so they keep their space in the layout.
        view!!.findViewById<TextView>(R.id.select_room_error).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.select_appliance_error).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.select_scene_error).visibility = View.INVISIBLE
        when (position) {
            ruleTypeSelected -> {
                when(ruleType){
                    // 2000 shows the room group; 1000 and -1 both fall through to the scene
                    // branch.
                    2000 -> {
                        view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                        view!!.findViewById<TextInputEditText>(R.id.rule_type_field).setText(getString(R.string.switch_on_off_an_appliance))
                        view!!.findViewById<TextView>(R.id.rule_type_error).text = ""
                        view!!.findViewById<TextInputEditText>(R.id.select_room_field).setText("")
                    }
                    else -> {
                        view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.VISIBLE
                        view!!.findViewById<TextInputEditText>(R.id.rule_type_field).setText(getString(R.string.play_a_scene))
                        view!!.findViewById<TextView>(R.id.rule_type_error).text = ""
                        // For a scene rule, and while no type is set, the scene field and its tag
                        // are cleared, so a scene must be picked again.
                        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).setText("")
                        view!!.findViewById<TextInputEditText>(R.id.select_scene_field).tag = ""
                    }
                }

            }
            // Each later step shows again the groups of the earlier ones, because everything was
            // hidden above.
            roomSelected -> {
                view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
                view!!.findViewById<TextInputEditText>(R.id.select_appliance_field).setText("")
            }
            applianceSelected -> {
                view!!.findViewById<Group>(R.id.select_room_group).visibility = View.VISIBLE
                view!!.findViewById<Group>(R.id.select_appliance_group).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.VISIBLE
                view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
            }
            sceneSelected -> {
                view!!.findViewById<Group>(R.id.select_scene_group).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.appliance_note).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.rule_appliances_list).visibility = View.GONE
                view!!.findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same scheme for a TV: "a" shows as off, "1" as on, and "0" as off with "1" stored when the
     * remote type is "1". Only remote type "2" shows the power button.
     */
    private fun setTvStatus() {
        ruleAppliancesView.findViewById<TextView>(R.id.scene_tv_name).text = selectedAppliances!![0].applianceName
        var applianceStatus = selectedAppliances!![0].applianceStatus
        if (applianceStatus == "a") //Set TV status to off until it is turned on
            applianceStatus = "0"
        val brand = selectedAppliances!![0].brand
        val tvRemoteType = db.getRemoteType(
            "TV",
            brand,
            selectedAppliances!![0].codeset
        )
        // Statuses other than "1" and "0" leave the icon and tag as inflated.
        when (applianceStatus) {
            "1" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonGreen,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1
            }
            "0" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.roundPowerButtonSelector,
                        context!!
                    )
                )
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0
                if (tvRemoteType == "1")
                    selectedAppliances!![0].applianceStatus = "1"
                else
                    selectedAppliances!![0].applianceStatus = "0"
            }
        }
        when (tvRemoteType) {
            "2" -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).visibility = View.VISIBLE
                ruleAppliancesView.findViewById<ImageView>(R.id.tv_info_icon).visibility = View.GONE
            }
            else -> ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).visibility = View.GONE
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.tv_info_icon).setOnClickListener {
            showOkAlertDialog(
                getString(R.string.info),
                getString(R.string.tvInfo)
            )
        }
        ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setOnClickListener {
            // Any tag other than 0, null included, counts as on, so the click turns the TV off.
            when (ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag) {
                0 -> {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonGreen,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1
                    selectedAppliances!![0].applianceStatus = "1"
                }
                else -> {
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonSelector,
                            context!!
                        )
                    )
                    ruleAppliancesView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0
                    selectedAppliances!![0].applianceStatus = "0"
                }
            }
        }

    }

    /**
     * Passed to HomeActivity in onResume. It returns true when the view holds no coming-in radio.
     * In edit mode, a form that passes silent validation returns false. Otherwise it returns the
     * negation of checkIfThereIsChange, which compares with the rows stored under ruleIdToEdit, an
     * id that stays empty while creating.
     */
    private fun shouldSwitchTab(): Boolean {
        val backButtonRequiredInfo = when (view!!.findViewById<RadioButton>(R.id.coming_in_radio)) {
            null -> true
            else -> {
                Log.d("SwitchTabLog", "Switchtab called in set rule fragment")
                if (callFrom == "editRule") {
                    // Validation runs with showErrors false, so nothing on screen changes while
                    // the activity asks.
                    if (validateRuleData(false)) {
                        false
                    } else
                        !checkIfThereIsChange()
                } else {
                    !checkIfThereIsChange()
                }
            }
        }
        return backButtonRequiredInfo
    }

    /**
     * Lists appliancesList in a full-screen dialog. A pick shows the group name, sets
     * selectedAppliances to the picked group, builds its controls and opens the appliance step of
     * the form; cancelling only resets dialogType.
     */
    private fun showApplianceListDialog() {
        dialog = Dialog(
            context!!,
            ThemeUtils.getThemeRes(context!!)
        )
        dialogType = dialogAppliance
        dialog!!.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.findViewById<CenterTitleToolbar>(R.id.name_list_toolbar).setTitle(R.string.select_appliance)
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = ApplianceNameListAdapter(appliancesList) { applianceSelectPosition, applianceName ->
            view!!.findViewById<TextInputEditText>(R.id.select_appliance_field).setText(applianceName)
            // The adapter reports a position, and elementAt walks appliancesList's entries in
            // iteration order to find it, so the adapter has to list the same map in the same
            // order.
            selectedAppliances =
                appliancesList.entries.elementAt(applianceSelectPosition).value
            dialogType = -1
            // The controls are built before setRuleUIVisibility, so the list shown by the
            // applianceSelected step already holds them.
            inflateAppliances()
            setRuleUIVisibility(applianceSelected)
            dialog!!.dismiss()
        }
        dialog!!.findViewById<RecyclerView>(R.id.name_list).layoutManager = LinearLayoutManager(context!!)
        dialog!!.setOnCancelListener { onApplianceListDialogCancel(this, it) }
        dialog!!.show()
    }

    /**
     * Holds a projector power toggle that reaches the controls through the fragment it is given.
     */
    companion object {
        /**
         * Tag 0 turns the projector on and stores "1"; any other tag turns it off and stores "0".
         */
        private fun onProjectorPowerClick(fragment: SetRuleFragment, view: View) {
            when(fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag){
                0 -> {
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonGreen,
                            fragment.context!!
                        )
                    )
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag = 1
                    fragment.selectedAppliances!![0].applianceStatus = "1"
                }
                else -> {
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.roundPowerButtonSelector,
                            fragment.context!!
                        )
                    )
                    fragment.ruleAppliancesView.findViewById<ImageView>(R.id.scene_projector_power).tag = 0
                    fragment.selectedAppliances!![0].applianceStatus = "0"
                }
            }
        }
    
}
    /**
     * Shows an alert whose OK button only dismisses it.
     */
    private fun showOkAlertDialog(title: String, message: String) {
        AlertManager.showAlert(context!!, title, message, R.string.ok,
                { dialogInterface, _ -> dialogInterface.dismiss() })
    }


    /**
     * Lists room names in a full-screen dialog. A room whose appliance list is empty after
     * dropping unnamed and deleted entries shows an invalid room message and the listener returns
     * false. Otherwise that room's appliances replace appliances, appliancesList is rebuilt and
     * the room field is filled, and the dialog closes before the appliance picker opens.
     */
    private fun showRoomListDialog() {
        val dialog =
                Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        // Also stored in the field, so the listener below can dismiss it through this.dialog.
        this.dialog = dialog
        dialogType = dialogRoom
        dialog.setContentView(R.layout.names_list_layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        val dialogListener : (position: Int, selected: Boolean) -> Boolean =
                { position , _ ->
                    val room = rooms[position]
                    val list = db.getAppliancesInRoom(room.roomId, true)
                            .filter { it.applianceName != "NA" && it.applianceName != "#%@delete" }
                            .toList()
                    if (list.isEmpty()) {
                        showInvalidRoomSelectionDialog(context, room.name)
                        false
                    } else {
                        // A new list each time, so appliances from an earlier room do not carry
                        // over.
                        appliances = ArrayList()
                        appliances?.addAll(list)
                        appliancesList = generateApplianceList()
                        roomData = rooms[position]
                        view!!.findViewById<TextInputEditText>(R.id.select_room_field)
                                .setText(roomData.name)
                        setRuleUIVisibility(roomSelected)
                        dialogType = -1
                        this.dialog!!.dismiss()
                        // The room step leads straight into the appliance step.
                        showApplianceListDialog()
                        true
                    }
                }


        with(dialog) {
            findViewById<RecyclerView>(R.id.name_list)
                    .adapter = StringListAdapter(roomNames, mutableSetOf(-1), dialogListener, true)

            setOnCancelListener { dialogType = -1 }

            findViewById<RecyclerView>(R.id.name_list).layoutManager =
                    LinearLayoutManager(context!!)
            this
        }
        dialog.show()

    }

    /**
     * Offers the two rule types. "Play a scene" sets ruleType 1000 and opens the scene picker, and
     * "switch on/off an appliance" sets 2000 and opens the room picker. In edit mode both also set
     * ruleData.sceneId to "NA" and mark every entry of selectedAppliances with the status "NA".
     */
    private fun showRuleTypeDialog() {
        val dialog =
                Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        this.dialog = dialog
        dialogType = dialogRuleType

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.rule_type_dialog)
        dialog.findViewById<CenterTitleToolbar>(R.id.toolbar2)
                .setTitle(R.string.what_to_do)

        with(dialog) {
            findViewById<View>(R.id.play_a_scene).setOnClickListener {
                ruleType = 1000
                dialogType = -1
				if (callFrom == "editRule") {
                    ruleData.sceneId = "NA"
                    val applianceList = selectedAppliances
                    if (applianceList!=null && applianceList.isNullOrEmpty().not()) {
                        var i = 0
                        while (i < applianceList.size) {
                            // "NA" does not start with 'a', so checkIfApplianceAdded still accepts
                            // these entries, while the appliance rule copy in checkIfThereIsChange
                            // leaves them out.
                            applianceList[i].applianceStatus = "NA"
                            i += 1
                        }
                    }
                }
                // Shows the step for the new type, which clears that branch's field before the
                // next picker fills it.
                setRuleUIVisibility(ruleTypeSelected)
                // Dismisses through the field, which holds this dialog.
                this@SetRuleFragment.dialog!!.dismiss()
                showSceneListDialog()
            }

            findViewById<View>(R.id.switch_on_off_appliance).setOnClickListener {
                ruleType = 2000
				if (callFrom == "editRule") {
                    ruleData.sceneId = "NA"
                    val applianceList = selectedAppliances
                    if (applianceList!=null && applianceList.isNullOrEmpty().not()) {
                        var i = 0
                        while (i < applianceList.size) {
                            applianceList[i].applianceStatus = "NA"
                            i++
                        }
                    }
                }
                setRuleUIVisibility(ruleTypeSelected)
                this@SetRuleFragment.dialog!!.dismiss()
                showRoomListDialog()
            }
            setOnCancelListener {
                dialogType = -1
            }
        }
        dialog.show()
    }

    /**
     * Lists scene names in a full-screen dialog. Picking one puts its name in the scene field and
     * its id in the field's tag, then shows the scene step. The add button closes the dialog and
     * opens SceneAddEditFragment, whose result comes back through onActivityResult.
     */
    private fun showSceneListDialog() {
        val dialog =
                Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        this.dialog = dialog
        dialogType = dialogScene
        dialog.setContentView(R.layout.scene_list_layout)
        dialog.findViewById<CenterTitleToolbar>(R.id.scene_name_list_toolbar)
                .setTitle(R.string.select_scene)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The filter call below is used for its side effect: ArrayList.add returns true, so each
        // name is appended in sceneNames order and the filtered result is dropped.
        val nameList = ArrayList<String>()
        // Collect the scene names shown in the list
        sceneNames.filter { nameList.add(it.name) }

        // A picked position indexes sceneNames directly, which works because nameList was built in
        // the same order.
        class ScenePickListener : (Int, Boolean) -> Boolean {
            override fun invoke(position: Int, b: Boolean): Boolean {

                view!!.findViewById<TextInputEditText>(R.id.select_scene_field).run {
                    setText(sceneNames[position].name)
                    // The id goes into the tag, which saveRule reads back as a String.
                    tag = sceneNames[position].sceneId
                }
                setRuleUIVisibility(sceneSelected)
                dialogType = -1
                this@SetRuleFragment.dialog!!.dismiss()
                return true
            }

        }


        with(dialog) {
            findViewById<RecyclerView>(R.id.scene_name_list)
                    .adapter = StringListAdapter(nameList, mutableSetOf(-1), ScenePickListener(), true)
            setOnCancelListener {
                dialogType = -1
            }

            // The new scene form is added over this one and put on the back stack, with this
            // fragment as its target under ruleAddSceneRequest.
            dialog.findViewById<View>(R.id.add_new_scene).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialogType = -1
                    this@SetRuleFragment.dialog!!.dismiss()
                    val sceneAddEditFragment = SceneAddEditFragment()
                    val args = Bundle()
                    args.putString("callFrom", "addScene")
                    args.putString("fromWhere", "SetRuleFragment")
                    sceneAddEditFragment.arguments = args
                    sceneAddEditFragment.setTargetFragment(this@SetRuleFragment, ruleAddSceneRequest)
                    // add leaves this fragment in place under the new one, so its fields are still
                    // set when the result arrives.
                    fragmentManager?.beginTransaction()?.add(R.id.frame_layout_main, sceneAddEditFragment)?.addToBackStack("")?.commit()

                }
            })

            this
        }.findViewById<RecyclerView>(R.id.scene_name_list).layoutManager =
                LinearLayoutManager(context!!)
        dialog.show()
    }

    /**
     * Checks the trimmed, sentence-cased name in three steps: at least three characters, accepted
     * by ValidationUtil.validateRuleName, and not already used by another rule. The first failing
     * check returns false, showing its message and scrolling to the field when showErrors is true.
     * Without ruleView the result is false. Example: "ab " becomes "Ab", which fails the length
     * check.
     */
    private fun validateNameOfRule(showErrors: Boolean = true): Boolean {
        ruleView?.let {
            var name = requireView().findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim()
            name = name.toSentenceCase()
            if (name.length < 3) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.name_mini_char)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                            requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())

                }
                return false
            }
            if (!ValidationUtil.validateRuleName(name)) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.invalid_rule_name)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                            requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())
                }
                return false
            }




            // The error is hidden before the name lookup, even when showErrors is false.
            requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
            // In edit mode the lookup is given this rule's id, so a rule that keeps its own name
            // is not counted as a clash.
            val doesLocationRuleNameExist = if (callFrom == "editRule") {
                (db.doesEditedLocationRuleNameExist(name, ruleData.ruleId))
            } else {
                db.doesLocationRuleNameExist(name)
            }

            if (doesLocationRuleNameExist) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.rule_name_exists)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    // Only an edited rule scrolls back to the name field
                    if (callFrom == "editRule") {
                        requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())
                    }
                }
                return false
            } else {
                requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
                return true
            }
        }
        return false

    }

    /**
     * Checks, in order, the name, then the rule type field when visible, then the scene field for
     * ruleType 1000 or the room and appliance fields for 2000, stopping at the first empty one.
     * Each failure shows its message and scrolls to the field when showErrors is true. With no
     * ruleView no check runs and the result is true.
     */
    private fun validateRuleData(showErrors: Boolean = true): Boolean {
        ruleView?.let {
            if (!validateNameOfRule(showErrors)) return false
            // A hidden field is not checked.
            if (requireView().findViewById<TextInputEditText>(R.id.rule_type_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.rule_type_field).text.isNullOrEmpty()) {
                    if (showErrors) {
                        requireView().findViewById<TextView>(R.id.rule_type_error).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.rule_type_error).text = getString(R.string.rule_type_error)
                        requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                requireView().findViewById<TextInputEditText>(R.id.rule_type_field).y.toInt())
                    }
                    return false
                }
            }
            // 1000: scene rule, 2000: appliance rule
            when (ruleType) {
                1000 -> {
                    if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_scene_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_scene_error).text = getString(R.string.schedule_scene_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_scene_field).y.toInt())
                            }
                            return false
                        }
                    }
                }
                2000 -> {
                    if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_room_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_room_error).text = getString(R.string.schedule_room_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_room_field).y.toInt())
                            }
                            return false
                        }
                    }
                    if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_appliance_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_appliance_error).text = getString(R.string.schedule_appliance_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).y.toInt())
                            }
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Called because onCreate enables the options menu; the menu holds the save item handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.rule_save_menu, menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result of the scene form started from the scene picker.
        if (requestCode == ruleAddSceneRequest && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK without data throws here. The scene id is kept as the field's tag as a
            // string, not as text.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(data!!.getStringExtra("sceneName"))
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = data.getStringExtra("sceneId")
            requireView().findViewById<TextView>(R.id.select_scene_error).visibility = View.GONE
            // Reloaded so the next scene picker also lists the new scene.
            sceneNames = getDistictSceneList()
            Log.e("ruleData==", "sceneNames =" + sceneNames.toString())


            requireView().findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps the inflated root in ruleView, which the validate methods test, and gives it a click
     * listener that does nothing.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        ruleView = inflater.inflate(R.layout.fragment_set_rule, container, false)
        ruleView!!.setOnClickListener(::onRootClick)
        return ruleView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's menu items would not be requested.
        setHasOptionsMenu(true)
    }

    /**
     * The save item runs saveRule and then asks InstantUpdateController to update the location
     * rule table; that request is made whether or not saveRule stored anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save_rule) {
            saveRule()
            InstantUpdateController(activity!!.applicationContext).updateDynamoDbLocationRuleTable()
            return true
        } else {
            return false
        }
    }

    /**
     * The switch-tab check is removed while paused, and the title goes back to the rules title.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
        (activity as HomeActivity?)?.setTitle(R.string.bottom_rules)
    }

    /**
     * Registers shouldSwitchTab with the hosting activity and sets the form's title; onPause
     * undoes both.
     */
    override fun onResume() {
        super.onResume()

        (activity as HomeActivity?)?.setSwitchTabListener(::shouldSwitchTab)
        (activity as HomeActivity?)?.setTitle(R.string.set_rule)

    }

    /**
     * Sets up the form in order: the bold note prefix, the database and the lists it feeds, the
     * fonts and arguments, the direction radios, then the stored rule in edit mode, and last the
     * name field behaviour and the four field click handlers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val getHeadingSpan = SpannableString(getString(R.string.note_rule_appliance))
        // The first three characters of the note are bold.
        getHeadingSpan.setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.appliance_note).text = getHeadingSpan

        // db is created here, before getDistictSceneList, setExistingRule and the pickers use it.
        db = DatabaseManager(context!!)
        rooms = db.getRoomTableData(0)
        roomNames = ArrayList(rooms.map { it.name })

        sceneNames = getDistictSceneList()
        openSansNormal = ResourcesCompat.getFont(context!!, R.font.opensans_regular)!!
        openSansBold = ResourcesCompat.getFont(context!!, R.font.opensans_bold)!!
        val bundle = arguments!!
        callFrom = bundle.getString("callFrom")!!
        val whatToDo = bundle.getString("whatToDo")!!
        // "size" gives the number of rules already present, which decides whether the other
        // direction stays selectable.
        val rulesInLocation = bundle.getInt("size")

        // New rule: when rules already exist, the direction opposite to whatToDo is checked and
        // the other radio is disabled; e.g. "IN" with size 1 checks going out and disables coming
        // in. With no rules, the radio matching whatToDo is checked and both stay enabled.
        if (callFrom == "createRule") {
            if (rulesInLocation != 0) {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isEnabled = false
                } else {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isEnabled = false
                }

            } else {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                }
            }
        } else {
            // Edit: with one rule, the matching radio is checked and both stay enabled; with more,
            // the matching one is checked and the other is disabled.
            if (rulesInLocation == 1) {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                }
            } else {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isEnabled = false
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isEnabled = false
                }
            }
        }

        // Starts with only the fields that are always shown.
        setRuleUIVisibility(stepInitial)

        if (callFrom == "editRule") {
            // Runs after db and the fonts are set, since it and the controls it builds use them.
            setExistingRule()
        }

        // makeSentenceCase is applied to the name field, and any edit hides the name error.
        requireView().findViewById<TextInputEditText>(R.id.rule_name_field).makeSentenceCase()
        requireView().findViewById<TextInputEditText>(R.id.rule_name_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
            }

        })

        // Bound by method reference; each handler opens its picker.
        requireView().findViewById<View>(R.id.rule_type_view).setOnClickListener(::onRuleTypeClick)
        requireView().findViewById<View>(R.id.select_room_view).setOnClickListener(::onRoomClick)
        requireView().findViewById<View>(R.id.select_appliance_view).setOnClickListener(::onApplianceClick)
        requireView().findViewById<View>(R.id.select_scene_view).setOnClickListener(::onSceneClick)
    }

    /**
     * Grid adapter over selectedAppliances, one row per entry in list order, with the view type
     * taken from the first two letters of the id. Every control writes the entry's applianceStatus
     * or isChecked directly, so a rule saved afterwards carries those values.
     */
    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {
        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Fills one row according to its view type and attaches its listeners; each listener keeps
         * the position i it was bound with.
         */
        override fun onBindViewHolder(holder: LightFanViewHolder, i: Int) {
            var mHolder = holder
            when (this.getItemViewType(i)) {
                // Plain light: "a" shows it unselected and dimmed, "1" shows it on, and any other
                // status shows it off. The image tag holds the state a tap switches to: 0 after
                // "1", 1 otherwise.
                17 -> {
                    //setting text to light name
                    holder.itemView.findViewById<TextView>(R.id.light_name).text =
                        selectedAppliances!![i].applianceName

                    // on state = 1, off state = 0
                    if (selectedAppliances!![i].applianceStatus == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3f
                    } else {
                        if (selectedAppliances!![i].applianceStatus == "1") {
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOnImage)
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                        }
                        holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1f
                    }

                    // The checkbox only changes isChecked and opacity; applianceStatus keeps its
                    // value.
                    holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<TextView>(R.id.light_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.light_image).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = false
                        }
                    }

                    // A tap goes through onLightRowClick and then marks the entry checked.
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setOnClickListener {
                        onLightRowClick(holder, i, it)
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                    }
                }
                // Fan: "a" shows it unselected with the bar disabled, "0" shows it off with the
                // bar enabled, and any other status shows it on with the bar at the converted
                // progress; status "8" is read as "4" before the conversion.
                18 -> {

                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text =
                        selectedAppliances!![i].applianceName
                    // The fan status value either 0 or 1 or 2 ,,,,,8 for fan

                    if (selectedAppliances!![i].applianceStatus == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    } else {
                        if (selectedAppliances!![i].applianceStatus == "0") {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = 0.toString()
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                            val statusFan = if (selectedAppliances!![i].applianceStatus == "8") {
                                "4"
                            } else {
                                selectedAppliances!![i].applianceStatus
                            }
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(1)
                            val progss = FanDimmValueConverter().getFanProgressFromStatus(statusFan)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = progss
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text =
                                progss.toString()
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                                true
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                        }

                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f

                    }


                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).
                        setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false

                        }
                    }

                    // Tapping the row while the box is unchecked and the bar is at 0 checks the
                    // box, shows the fan off and enables it; opacity then follows the box.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        if ((!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress)
                        ) {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).isEnabled = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true

                        }
                        if (holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f

                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false

                        }
                    }

                    // At progress 0 the image tag decides: 0 turns the fan on at progress 1 and
                    // stores "1", and 1 stores "0". At any other progress the fan is turned off
                    // and "0" is stored.
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress == 0) {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                                this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "1"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)

                            } else if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 1) {

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                                this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "0"
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                            }
                        } else {
                            /* state = disable */
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                            this@SetRuleFragment.selectedAppliances!![i].applianceStatus = "0"
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                        }
                    }

                    // FanSeekBarListener is given the holder, the fragment and the position.
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).
                        setOnSeekBarChangeListener(FanSeekBarListener(mHolder, this@SetRuleFragment, i))

                }

                // the status starts with 'a' (not selected) or '0' (off), else it holds
                // comma-separated values whose second one is the seekbar progress
                35 -> {
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text =
                        selectedAppliances!![i].applianceName
                    when (selectedAppliances!![i].applianceStatus[0]) {
                        'a' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (0).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f
                        }
                        '0' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (0).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f
                        }
                        else -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOnImage)

                            // A status that does not split into four parts is replaced by three
                            // "000" parts for display, which gives progress 0; e.g.
                            // "1,050,000,000" gives progress 50 and its percent from
                            // RedLightPercentCalculator.
                            val colorArray = selectedAppliances!![i].applianceStatus.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =$colorArray")
                            val colorArrayNew = if(colorArray.size != 4){
                                Log.e("ruleData==", "in TYPE_RL appId =" + selectedAppliances!![i].applianceId + " appStatus = " + selectedAppliances!![i].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000")
                                 arrayOf("000","000","000")
                            }else colorArray

                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

                            val progess = colorArrayNew[1].plus("")

                            val value = progess.toInt()
                            val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                            Log.e("ruleData==", "TYPE_RL appId =" + selectedAppliances!![i].applianceId + " appStatus = " +
                                    selectedAppliances!![i].applianceStatus + " prog =" + progess + " percent =" + percentvalue)

                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = progess.toInt()
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (percentvalue).toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f // % icon color
                        }
                    }

                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_precent_txt).setTextColor(
                                resources.getColor(R.color.colorPrimary)) // % text label
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f  // % icon color active
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f // % icon value
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                        }
                    }

                    // Row tap: as with the fan row, an unchecked box at progress 0 is checked and
                    // the light is shown off; opacity then follows the box.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).setOnClickListener {

                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        if ((!holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress)
                        ) {
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).isEnabled = true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                        }

                        if (holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1f  // % icon color active
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = false
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 0.3f // % icon not active
                        }
                    }

                    // At progress 0, a tag of 0 turns the light on at progress 1 and stores
                    // "1,1,1,1", and a tag of 1 stores "0,000,000,000"; any other progress also
                    // stores "0,000,000,000". The percent label is recomputed from the new status
                    // each time.
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress == 0) {

                            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0) {
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                                selectedAppliances!![i].applianceStatus = "1,1,1,1"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOnImage)
                                // set % value
                                val progess = selectedAppliances!![i].applianceStatus.split(",")[1]
                                val value = progess.toInt()
                                val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    (percentvalue).toString()

                            } else if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 1) {
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                                selectedAppliances!![i].applianceStatus = "0,000,000,000"
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                                // set % value
                                val progess = selectedAppliances!![i].applianceStatus[0].plus("")
                                // The first character of "0,000,000,000" is '0', so the percent
                                // shown is the one for progress 0.
                                val value = progess.toInt()
                                val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    (percentvalue).toString()
                            }
                        } else {
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                            selectedAppliances!![i].applianceStatus = "0,000,000,000"
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setImageAttr(R.attr.lightOffImage)
                            // set % value
                            val progess = selectedAppliances!![i].applianceStatus[0].plus("")
                            val value = progess.toInt()
                            val percentvalue = RedLightPercentCalculator().convertProgressToPercentRedLight(value)
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                (percentvalue).toString()
                        }
                    }

                    // RedLightSeekBarListener is given the holder, the fragment and the position.
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setOnSeekBarChangeListener(RedLightSeekBarListener(holder,this@SetRuleFragment,i))

                }

                // Dimmable light: "a" shows it unselected, "0" shows it off with the bar enabled,
                // and any other status shows it on with progress and percent converted by
                // FanDimmValueConverter.
                19 -> {
                    holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).text =
                        selectedAppliances!![i].applianceName
                    if (selectedAppliances!![i].applianceStatus == "a") {

                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = false
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 0.3f
                    } else if (selectedAppliances!![i].applianceStatus == "0") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = 0.toString()
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
                    } else {
                        val status = selectedAppliances!![i].applianceStatus
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOnImage)
                        val prog =
                            FanDimmValueConverter().getDimmProgFromStatus(status)

                        val dimmPercentVal = FanDimmValueConverter().getDimmPercentFromProg(prog)
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = prog
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text =
                            dimmPercentVal
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                        // % label and text
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).alpha = 1f
                    }
                    // CB click listener
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {

                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        } else {

                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        }
                    }

                    // Row tap: the same pattern as the fan and red light rows.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.dimm_constraint).setOnClickListener {
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                        if ((!holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked)
                            && (0 == holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress)
                        ) {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true
                        }
                        if (holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked) {
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = true
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).isChecked = false
                            // % label and text
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).alpha = 0.3f
                        }

                    }

                    // At progress 0, a tag of 0 turns the light on using the fixed status below
                    // and shows the progress and percent derived from it; a tag of 1 stores
                    // "0,000,000,000". Any other progress resets the bar and stores the same off
                    // status.
                    holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setOnClickListener {
                        // Even if the Checkbox is unchecked when moving this slider will get slider be moving
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                        holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).isEnabled = true

                        if (holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress == 0) {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 0) {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOnImage)
                                selectedAppliances!![i].applianceStatus = "22,000,000,000" // any +ve value

                                val dimmProgValue = FanDimmValueConverter().getDimmProgFromStatus(selectedAppliances!![i].applianceStatus)
                                val percent_value = FanDimmValueConverter().getDimmPercentFromProg(dimmProgValue)// calculate actual value and percent value

                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = dimmProgValue
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value

                            } else if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).tag == 1) {
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setImageAttr(R.attr.lightOffImage)
                                selectedAppliances!![i].applianceStatus = "0,000,000,000"

                                val percent_value =
                                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress.toString()
                                // The bar is already at 0 in this branch, so the label shows "0".
                                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value
                            }
                        } else {
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress = 0
                            selectedAppliances!![i].applianceStatus = "0,000,000,000"

                            val percent_value =
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).progress.toString()
                            // The bar was just set to 0, so the label shows "0".
                            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).text = percent_value
                        }
                    }

                    // DimmSeekBarListener is given the holder, the fragment and the position.
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setOnSeekBarChangeListener(DimmSeekBarListener(mHolder, this@SetRuleFragment,i))

                }

                // Power module: the image comes from GetPowerModuleImageResFromTypeAndStatus for
                // the module type with "0" or "1"; the tags follow the plain light rule, 0 after
                // "1" and 1 otherwise.
                20 -> {
                    holder.itemView.findViewById<TextView>(R.id.power_name).text =
                        selectedAppliances!![i].applianceName
                    if (selectedAppliances!![i].applianceStatus == "a") {
                        holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"0",context!!))

                        holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(0)
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3f
                    } else {

                        if (selectedAppliances!![i].applianceStatus == "1") {

                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"1",context!!))
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(0)
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(  GetPowerModuleImageResFromTypeAndStatus().getPowerImage(selectedAppliances!![i].powerModuleType,"0",context!!) )
                            holder.itemView.findViewById<ImageView>(R.id.power_image).setTag(1)
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                        }
                    }

                    holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 1f
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                        } else {
                            this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_UNCHECKED
                            holder.itemView.findViewById<TextView>(R.id.power_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.power_image).alpha = 0.3f
                            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = false
                        }
                    }

                    // A tap goes through onPowerRowClick and then marks the entry checked.
                    holder.itemView.findViewById<ImageView>(R.id.power_image).setOnClickListener {
                        onPowerRowClick(holder, i, it)
                        this@SetRuleFragment.selectedAppliances!![i].isChecked = SettingsConstants.TYPE_CHECKED

                    }

                }

            }

        }

        /**
         * Checkbox handler for a plain light: checking stores "0" and sets the tag so the next tap
         * turns the light on; unchecking shows it off, sets tag 0 and stores "a".
         */
        private fun onLightSwitchChanged(
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            if (isChecked) {
                selectedAppliances!![position].applianceStatus = "0"

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                holder.itemView.findViewById<TextView>(R.id.light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.light_image).setAlpha(1.0f)


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOffImage
                )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0

                selectedAppliances!![position].applianceStatus = "a"

                holder.itemView.findViewById<TextView>(R.id.light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.light_image).setAlpha(0.3f)

            }
        }

        /**
         * Toggles a plain light by its tag: 1 shows it on and stores "1", 0 shows it off and
         * stores "0", and each case flips the tag. An unchecked box is checked first with tag 0,
         * so the first tap on an unselected light stores "0" and the second stores "1".
         */
        private fun onLightRowClick(holder: LightFanViewHolder, position: Int, it: View?) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0

            }

            if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOnImage
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 0
                selectedAppliances!![position].applianceStatus = "1"

            } else {

                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.light_image),
                    R.attr.lightOffImage
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag = 1
                selectedAppliances!![position].applianceStatus = "0"

            }


        }

        /**
         * Toggles a red light: tag 0 turns it on at progress 1 and stores "1,000,000,000";
         * otherwise it turns off and stores "0,000,000,000". An unchecked box is checked first
         * with tag 1, so that first tap stores the off status.
         */
        private fun onRedLightRowClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

            }

            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image),
                    R.attr.lightOnImage
                )

                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                    RedLightPercentCalculator().convertProgressToPercentRedLight(1)
                        .toString()
                selectedAppliances!![position].applianceStatus = "1,000,000,000"


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image),
                    R.attr.lightOffImage
                )

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"

                selectedAppliances!![position].applianceStatus = "0,000,000,000"

            }
        }

        /**
         * Power module checkbox handler, the same as the light one: "0" when checked, "a" when
         * unchecked.
         */
        private fun onPowerSwitchChanged(
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            if (isChecked) {
                selectedAppliances!![position].applianceStatus = "0"

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                holder.itemView.findViewById<TextView>(R.id.power_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.power_image).setAlpha(1.0f)


            } else {
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].powerModuleType,
                        "0", context!!
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0

                selectedAppliances!![position].applianceStatus = "a"

                holder.itemView.findViewById<TextView>(R.id.power_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.power_image).setAlpha(0.3f)

            }
        }

        /**
         * Power module toggle: an unchecked box is first checked with tag 0. Then tag 1 shows the
         * module on and stores "1", and any other tag shows it off and stores "0". Example: a row
         * bound from "1" has tag 0, so a tap stores "0".
         */
        private fun onPowerRowClick(holder: LightFanViewHolder, position: Int, it: View?) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0

            }

            holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked = true

            val newStatus: String

            if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1) {
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].powerModuleType,
                        "1", context!!
                    )
                )

                newStatus = "1"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
            } else {
                holder.itemView.findViewById<ImageView>(R.id.power_image).setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        selectedAppliances!![position].powerModuleType,
                        "0", context!!
                    )
                )

                newStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
            }
            selectedAppliances!![position].applianceStatus = newStatus
        }

        /**
         * Fan checkbox handler: checking enables the bar and stores "0"; unchecking resets the bar
         * and label to 0, disables the bar and stores "a". Both cases set the image tag to 0
         * first.
         */
        private fun onSceneFanSwitchChanged(
            holder: LightFanViewHolder,
            position: Int,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0

            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    true
                selectedAppliances!![position].applianceStatus = "0"

                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(1.0f)

            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanOffImage
                )

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled =
                    false
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "a"

                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(0.3f)

            }
        }

        /**
         * Selects a fan as off: box checked, bar enabled, status "0", tag 0 and full opacity.
         */
        private fun onSceneFanRowClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {


            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
            selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0

            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).setAlpha(1.0f)

        }

        /**
         * Fan image toggle: tag 0 turns the fan on at progress 1 and stores "1"; otherwise it
         * turns off and stores "0". An unchecked box is checked first with tag 1, so that tap
         * stores "0".
         */
        private fun onSceneFanImageClick(
            holder: LightFanViewHolder,
            position: Int,
            it: View?
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1

            }

            if (holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag == 0) {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanColoured
                )

                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                selectedAppliances!![position].applianceStatus = "1"


            } else {
                setImageAttr(
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img),
                    R.attr.fanOffImage
                )

                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                selectedAppliances!![position].applianceStatus = "0"

            }
        }

            /**
             * Dimmable light checkbox handler, written as an extension that takes the fragment
             * explicitly: checking enables the bar and stores "0", and unchecking resets it to off
             * and stores "a". The percent icon gets the same opacity as the rest of the row.
             */
            private fun SetRuleFragment.LightFanAdapter.bindLightSwitchChanged(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            val alpha: Float
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
                fragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
                alpha = 1.0f
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img),R.attr.lightOffImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(0)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(false)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("0")
                fragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(0.3f)
                alpha = 0.3f
            }
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(alpha)
        }

        /**
         * Selects a dimmable light as off, storing "0" with tag 0 and everything at full opacity.
         */
        private fun SetRuleFragment.LightFanAdapter.bindLightRowClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setChecked(true)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
            fragment.selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(1.0f)
        }

        /**
         * Selects the row, then toggles by tag: 0 turns the light on at progress 1 with the label
         * "6" and stores "1"; otherwise it goes off at 0 and stores "0".
         */
        private fun SetRuleFragment.LightFanAdapter.bindLightToggleClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.scene_dimm_checkbox).setChecked(true)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setEnabled(true)
            fragment.selectedAppliances!![position].applianceStatus = "0"
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_brightness_txt).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_dimm_light_per_icon).setAlpha(1.0f)
            if (holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).getTag() == 0) {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img), R.attr.lightOnImage)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(1)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(1)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("6")
                fragment.selectedAppliances!![position].applianceStatus = "1"
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.scene_dimm_light_img), R.attr.lightOffImage)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_dimm_light_seekbar).setProgress(0)
                holder.itemView.findViewById<ImageView>(R.id.scene_dimm_light_img).setTag(0)
                holder.itemView.findViewById<TextView>(R.id.scene_dimm_per_txt).setText("0")
                fragment.selectedAppliances!![position].applianceStatus = "0"
            }
        }

        /**
         * Red light checkbox handler: sets tag 0, then checking enables the bar and stores
         * "0,000,000,000", and unchecking resets the row and stores "a".
         */
        private fun SetRuleFragment.LightFanAdapter.bindRedSwitchChanged(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
            val alpha: Float
            if (isChecked) {
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(true)
                fragment.selectedAppliances!![position].applianceStatus = "0,000,000,000"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(1.0f)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(1.0f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(1.0f)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(1.0f)
                alpha = 1.0f
            } else {
                setImageAttr(holder.itemView.findViewById(R.id.red_light_image),R.attr.lightOffImage)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setProgress(0)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(false)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setText("0")
                fragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(0.3f)
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(0.3f)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(0.3f)
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(0.3f)
                alpha = 0.3f
            }
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).setAlpha(alpha)
        }

        /**
         * Selects a red light as off, storing "0,000,000,000" with tag 0 and full opacity.
         */
        private fun SetRuleFragment.LightFanAdapter.bindRedRowClicked(
            holder: SetRuleFragment.LightFanAdapter.LightFanViewHolder,
            fragment: SetRuleFragment,
            position: Int,
            it: View?
        ) {
            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setChecked(true)

            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setEnabled(true)
            fragment.selectedAppliances!![position].applianceStatus ="0,000,000,000"
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setTag(0)
            holder.itemView.findViewById<TextView>(R.id.red_light_name).setAlpha(1.0f)
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).setAlpha(1.0f)
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).setAlpha(1.0f)
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).setAlpha(1.0f)
        }

        /**
         * No group means an empty grid.
         */
        override fun getItemCount(): Int
        {
            return if (this@SetRuleFragment.selectedAppliances == null)
            {
                0
            }
            else
            {
                this@SetRuleFragment.selectedAppliances!!.size
            }
        }

        /**
         * Maps the first two letters of the id to a view type; other prefixes fall back to the
         * default type, for which onCreateViewHolder and onBindViewHolder have no branch.
         * substring(0, 2) needs ids of at least two characters.
         */
        override fun getItemViewType(position: Int): Int
        {
            return when (this@SetRuleFragment.selectedAppliances!![position].applianceId.substring(0, 2))
            {
                "PM"->20
                "LI"->17
                "RL"->35
                "FA"->18
                // dimmable lights get their own view type, others use the plain light one
                "DL"->
                    if (selectedAppliances!![position].dimmableStatus == 1) 19 else 17
                else->super.getItemViewType(position)
            }
        }

            // view types: 17 light, 18 fan, 19 dimmable light, 20 power module, 35 red light
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                LightFanViewHolder {
            // Rows are inflated against the parent without being attached, so RecyclerView adds
            // them itself; any other type gets an empty View with nothing to bind.
            val view : View
            when (viewType) {
                17 -> view =
                    layoutInflater.inflate(R.layout.scene_light_item, parent, false)
                19 -> view =
                    layoutInflater.inflate(R.layout.scene_dimmable_light_item, parent, false)
                18 -> view =
                    layoutInflater.inflate(R.layout.scene_fan_item, parent, false)
                35 -> view =
                    layoutInflater.inflate(R.layout.scene_red_light_item, parent, false)
                20 -> view =
                    layoutInflater.inflate(R.layout.scene_power_item, parent, false)
                else -> view = View(context!!)

            }
            return LightFanViewHolder(view)
        }
}
}
