/*
 * Lets the user assign a scene to each button of one scene controller, or clear it; controllers
 * whose serial number contains "zdp" can also take an AC action, per touch type. onViewCreated
 * loads the controller's rows into sceneControllers, and the adapter renders one row per entry. A
 * row click stores switchNumber and touchType, then opens a chain of dialogs (type, scene list, AC
 * list, AC action), or a dialog for creating a scene when none is free. A choice builds an IoT
 * message through TeachSceneToSceneControllerUtil, which reports back through onTeachScene. On
 * success the database and the in-memory rows are updated and a batch sync starts; selectedSceneId
 * "NA" marks the pending operation as a removal.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.StringListAdapter

import kotlinx.android.synthetic.main.activity_select_schedule_type.*
import kotlinx.android.synthetic.main.fragment_scene_controller_settings.view.*
import kotlinx.android.synthetic.main.no_scene_dialog_layout.*
import kotlinx.android.synthetic.main.scene_controller_item.view.*
import kotlinx.android.synthetic.main.scene_selection_dialog_layout.*

class SceneControllerSettingsFragment : Fragment(),
    TeachSceneToSceneControllerUtil.OnTeachSceneListener {
    // Built in onViewCreated for the current serial number; it builds and sends every set, remove
    // and AC message, and calls back into onTeachScene with the outcome.
    private lateinit var teachSceneToSceneControllerUtil: TeachSceneToSceneControllerUtil
    private lateinit var databaseManager: DatabaseManager
    private lateinit var checkForSlmAndS4m: CheckForSlmAndS4m
    private lateinit var email: String
    private var mLoadingDialog: LoadingDialog? = null
    // Request code given to SceneAddEditFragment through setTargetFragment; onActivityResult acts
    // only on results carrying this code.
    private val sceneControllerRequestCode: Int = 6754
    // Switch number of the row last clicked, taken from the last two characters of its appliance
    // id; sending code and updateSceneControllerInDb both read it, so it must be set before a
    // dialog sends.
    private var switchNumber = -1
    // Touch type of the row last clicked (1 short, 2 long on "zdp" controllers); defaults to 1 and
    // is matched together with switchNumber when the database row is updated.
    private var touchType = 1
    private var mSerialNumber = ""
    private var callFrom = ""
    private val logTag = "sceneController=="
    // Scene id being sent: a scene id, "AC:<applianceId>:<actionNo>" for an AC action, or "NA" for
    // a removal; onTeachScene and doSuccessWork choose their messages and database value from it.
    private var selectedSceneId = "NA"
    // In-memory copy of this controller's rows, backing the adapter; updateSceneControllerInDb
    // edits it in place so rows can be redrawn without reloading.
    private var sceneControllers: ArrayList<SceneController> = ArrayList()
    private var allOtherSerNumList = ArrayList<String>() // this list will have all other devices serial number except current serial number
    // AC picked in the AC list dialog; it is reset to null when the AC option is chosen and must
    // be set before showAcActionDialog composes the id.
    private var selectedAcData : ApplianceData? = null
    // "TYPE_SCENE" or "TYPE_AC" after a choice in the type dialog; onTeachScene reads it only to
    // word the failure message.
    private var selectedType = "NA"
    private var selectedAcAction = "NA"

    companion object {
        /**
         * Value passed as "callFrom" to SceneAddEditFragment, so that fragment knows it was opened
         * to create a scene for this controller.
         */
        const val SCENE_CONTROLLER = "com.syroza.internetofthings.SCENE_CONTROLLER"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //To work on options menu
        setHasOptionsMenu(true)
        // Requesting the options menu lets onPrepareOptionsMenu run and hide the toolbar's
        // force-local item while this screen is shown.
        return inflater.inflate(R.layout.fragment_scene_controller_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "Serial Number" argument is required: the non-null assertion throws if the caller
        // did not supply it.
        mSerialNumber = arguments?.getString("Serial Number")!!
        callFrom = arguments?.getString("callFrom") ?: ""
        databaseManager = DatabaseManager(requireContext())
        checkForSlmAndS4m = CheckForSlmAndS4m(databaseManager)
        email = databaseManager.email
        // Every other device's serial number is read once here and logged.
        allOtherSerNumList = databaseManager.getAllSerialNumbersExcluding(mSerialNumber)
        Log.e(
            "otherSerNum==",
            "currentSrNUm = $mSerialNumber  allOtherSerNumList = ${allOtherSerNumList.print()}"
        )
        teachSceneToSceneControllerUtil = TeachSceneToSceneControllerUtil(
            requireActivity(),
            requireContext(),
            databaseManager,
            mSerialNumber
        )
        // Registers this fragment so the util's FAILED/SUCCESS feedback arrives in onTeachScene.
        teachSceneToSceneControllerUtil.setTeachSceneListener(this)
        // Loaded once; later changes are written both to the database and to this list, not
        // re-read.
        sceneControllers = databaseManager.getAllSceneController(mSerialNumber)
        view.scene_controller_recyclerview.apply {
            adapter = SceneControllerAdapter()
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun getFrameRes():Int {
        // Tablet layouts host child fragments in schedule_frame_layout, phones in
        // frame_layout_main; a null or non-HomeActivity host also falls back to frame_layout_main.
        val activity = activity as HomeActivity?
            return if (activity?.isTab == true) {
                R.id.schedule_frame_layout
            } else R.id.frame_layout_main
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Receives the result of SceneAddEditFragment opened from showNoSceneDialog, carrying the
        // id of the newly created scene and the switch position that was sent to it.
        if (requestCode == sceneControllerRequestCode && resultCode == Activity.RESULT_OK) {
            selectedSceneId = "${data!!.getStringExtra("sceneId")}"
            // The extra is wrapped in a string template before toInt, so the result must carry a
            // numeric "switchPosition".
            val sWitchNo = "${data.getStringExtra("switchPosition")}".toInt()
            // Without a connection an alert is shown and nothing is sent; the loading dialog is
            // only created after this check passes.
            if (checkInternetConnection()) {
                mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait)
                mLoadingDialog!!.show()
                val iotMessage = if (mSerialNumber.contains("zdp")) {
                    // touchType here is whatever the last row click stored, or the default 1; the
                    // final argument 0 is the same value the scene-assign path passes.
                    teachSceneToSceneControllerUtil.buildIotMessageForZdp(sWitchNo, selectedSceneId, touchType,0)
                }
                else
                databaseManager.email.run {
                    teachSceneToSceneControllerUtil.buildIotMessage(this, sWitchNo, selectedSceneId)
                }
                Log.e("sceneCont==", " click switch no = ${sWitchNo-1}")
                // initialSetup is called before every send in this fragment, for set, remove and
                // AC messages alike.
                teachSceneToSceneControllerUtil.initialSetup(false, "")
                // Sends the set-scene message; the outcome comes back later through onTeachScene,
                // which then writes the database.
                teachSceneToSceneControllerUtil.generateAllHashMap(selectedSceneId, sWitchNo, iotMessage, "SET_SCENE", ArrayList())
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the util release what it holds before the title is restored.
        teachSceneToSceneControllerUtil.teachSceneContOnDestroy()
        // Restores the host title according to where this screen was opened from; an unknown or
        // empty callFrom falls back to the module settings title.
        when (callFrom) {
            "ControlRoomInnerFragment" -> {
                activity?.title = resources.getString(R.string.room_control)
            }
            "CombinedModule" -> {
                activity?.title = databaseManager.getDeviceNameForSerialNumber(mSerialNumber)
            }
            else -> {
                activity?.title = getString(R.string.module_setting)
            }
        }
    }

    // The force-local item lives on the activity's own toolbar, so it is looked up there rather
    // than in the menu passed in.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val activity = activity as HomeActivity?
        val toolbarMenu: Menu? = activity?.centerTitleToolbar?.menu
        val menuItem = toolbarMenu?.findItem(R.id.force_local_item)
        menuItem?.isVisible = false
    }

    override fun onStart() {
        super.onStart()
        val activity = activity as HomeActivity?
        activity?.setTitle(R.string.scene_controller)
    }

    inner class SceneControllerAdapter : RecyclerView.Adapter<SceneControllerAdapter.SceneControllerViewHolder>() {

        inner class SceneControllerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = SceneControllerViewHolder(
            layoutInflater.inflate(
                R.layout.scene_controller_item,
                parent,
                false
            )
        )

        override fun getItemCount() = sceneControllers.size

        /**
         * assignedSceneId takes one of three forms: "NA", a plain scene id, or
         * "AC:<applianceId>:<actionNo>". For example, "AC:ab12:3" splits to ["AC","ab12","3"], so
         * the row reads "<AC name> On (<room name>)". An empty sceneName, including an AC whose
         * record has "NA" type or brand, renders the row as unassigned.
         */
        override fun onBindViewHolder(holder: SceneControllerViewHolder, position: Int) {
            var sceneName = ""
            val assingedSceneId = sceneControllers[position].assignedSceneId
            val convertToArray = assingedSceneId.split(":").toTypedArray()
            // contains on the split array matches an element equal to "AC", not a substring, so
            // only ids whose first part is exactly "AC" take the AC branch.
            if (convertToArray.contains("AC")) {
                val applianceId = convertToArray[1]
                val appData = databaseManager.getAppliance(applianceId)
                if (appData.run { this.applianceType == "NA" || this.brand == "NA" }) {
                    Log.e("Exception", "onBindViewHolder() appId = $applianceId not found in DB so set default UI")
                }
                else {
                    val roomName = databaseManager.getRoomNameFromRoomId(appData.roomId)
                    //ac name + on/off + (RoomName)
                    sceneName = "${appData.applianceName} ${getAcFunction(convertToArray[2].toInt())} ($roomName)"
                }

            }
            else {
                sceneName = databaseManager.getSceneNameFromSceneId(assingedSceneId)
            }

            if (sceneName.isNotEmpty()) {
                holder.itemView.scene_name_text.text = sceneName
                if (convertToArray.contains("AC"))
                    holder.itemView.scene_switch_icon.setImageResource(ThemeUtils.getResourceId(R.attr.acIcon, requireContext()))
                else {
                    // the scene's image name is mapped to its drawable resource
                    val imageName = databaseManager.getSceneImageFromSceneId(assingedSceneId)
                    holder.itemView.scene_switch_icon.setImageResource(
                        Constants.sceneImageMap[imageName]!!.run {
                            this
                        })
                }
                // An assigned row turns the plus button into a delete icon; the same button's
                // click handler below then offers unassignment instead of assignment.
                holder.itemView.scene_plus_button.setImageTintAttr(R.attr.textColor)
                holder.itemView.scene_plus_button.setImageAttr(R.attr.sceneDeleteIcon)
            } else {
                holder.itemView.scene_name_text.setText(R.string.unassigned)
                holder.itemView.scene_switch_icon.setImageAttr(R.attr.unassignedApplianceIcon)
                holder.itemView.scene_plus_button.setImageTintAttr(R.attr.tintColor)
                holder.itemView.scene_plus_button.setImageResource(R.drawable.plus_icon)
            }
            holder.itemView.scene_switch_name.typeface =
                ResourcesCompat.getFont(requireContext(), R.font.opensans_semibold)

            // On a "zdp" controller the scene number comes from the appliance id rather than the
            // row position, because each switch appears once per touch type.
            if (mSerialNumber.contains("zdp")) {
                // in this zd pad switch name is like - Scene 1 - Short Press or Scene 2- Long Press
                val sceneTouchSensor = "${resources.getString(R.string.scene)} ${getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)}- "
                when (sceneControllers[position].touchType) {
                    1 -> {  // touchType 1 is short touch
                        holder.itemView.scene_switch_name.text = "$sceneTouchSensor${resources.getString(R.string.short_press)}"
                    }
                    2 -> { // touchType 2 is long touch
                        holder.itemView.scene_switch_name.text = "$sceneTouchSensor${resources.getString(R.string.long_press)}"
                    }
                }
            } else {
                // Other controllers are labelled by row position, so their rows must be in the
                // order top-left, bottom-left, bottom-right, top-right; positions past 3 get no
                // label set here.
                when (position) {
                    0 -> {
                        holder.itemView.scene_switch_name.setText(R.string.top_left)
                    }
                    1 -> {
                        holder.itemView.scene_switch_name.setText(R.string.bottom_left)
                    }
                    2 -> {
                        holder.itemView.scene_switch_name.setText(R.string.bottom_right)
                    }
                    3 -> {
                        holder.itemView.scene_switch_name.setText(R.string.top_right)
                    }
                }
            }

            // Reset before the check because holders are recycled; without it an unassigned row
            // could keep the edit icon from an earlier bind.
            holder.itemView.scene_edit_icon.visibility = View.GONE
            if (sceneControllers[position].assignedSceneId != "NA") {
                holder.itemView.scene_edit_icon.visibility = View.VISIBLE


                // Editing an assigned row offers the same choices as assigning an empty one; the
                // new choice replaces the current id on success.
                holder.itemView.scene_edit_icon.setOnClickListener {
                    //getSceneDataList() will give those scenes that are not yet assigned to scence controller its compulsory
                    // to get those kind of scenes
                    val sceneNameToDisplay = holder.itemView.scene_switch_name.text.toString()
                    val sceneDataList = getSceneDataList()
                    if (sceneDataList.isEmpty()) {
                        if (!mSerialNumber.contains("zdp"))
                            // With no free scene, a non-"zdp" controller goes straight to scene
                            // creation, while a "zdp" controller still opens the type dialog so an
                            // AC can be chosen.
                            showNoSceneDialog(getSwitchNumberFromApplianceId(sceneControllers[position].applianceId))
                        else {
                            showTypeDialog(
                                sceneNameToDisplay,
                                sceneDataList,
                                getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)
                            )
                        }

                    } else {
                        // Stored before any dialog opens, because the dialog callbacks and
                        // updateSceneControllerInDb read these fields, not the row.
                        switchNumber = getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)
                        touchType = sceneControllers[position].touchType
                        val sceneButtonName = holder.itemView.scene_switch_name.text.toString()
                        if (mSerialNumber.contains("zdp")) {
                            showTypeDialog(
                                sceneButtonName,
                                sceneDataList,
                                switchNumber
                            )
                        } else
                            showAssignSceneDialog(sceneButtonName, sceneDataList, null)
                    }
                }
            }

            holder.itemView.scene_plus_button.setOnClickListener {

                // Uses the row's current entry at click time, so after a successful update the
                // same button switches between assigning and unassigning.
                if (sceneControllers[position].assignedSceneId == "NA") {
                    //getSceneDataList() will give those scenes that are not yet assigned to scence controller its compulsory
                    // to get those kind of scenes
                    val sceneDataList = getSceneDataList()
                    if (sceneDataList.isEmpty()) {
                        if (mSerialNumber.contains("zdp"))
                        //if there is no scene available then also show lsit of options
                            showTypeDialog(
                                holder.itemView.scene_switch_name.text.toString(),
                                sceneDataList,
                                getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)
                            )
                        else {
                            showNoSceneDialog(getSwitchNumberFromApplianceId(sceneControllers[position].applianceId))
                        }

                    } else {
                        switchNumber =
                            getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)
                        touchType = sceneControllers[position].touchType
                        if(mSerialNumber.contains("zdp")) {
                            showTypeDialog(
                                holder.itemView.scene_switch_name.text.toString(),
                                sceneDataList,
                                switchNumber
                            )
                        }
                        else {
                            //for non zdp mean for scene controller old we will show only scene list not ACs
                            showAssignSceneDialog(
                                holder.itemView.scene_switch_name.text.toString(),
                                sceneDataList,
                                null
                            )
                        }

                    }
                } else {
                    // in this case assigned scene Id is other then NA thats means some scene  and its set to this paticular switch
                    // so if users wanna remove that scene from this paticular switch then that will be done
                    switchNumber =
                        getSwitchNumberFromApplianceId(sceneControllers[position].applianceId)
                    // Set before the confirmation so the removal message and the database update
                    // target this row's switch and touch type.
                    touchType = sceneControllers[position].touchType
                    // sceneName is the text computed when this row was bound, used only in the
                    // confirmation question.
                    showUnAssignSceneDialog(sceneName, holder.itemView.scene_switch_name.text.toString())
                }
            }
        }

    }

    // Takes the last two characters of the id as the switch number, e.g. an id ending in "03"
    // gives 3. The id needs at least two characters, and both must be digits or toInt throws.
    private fun getSwitchNumberFromApplianceId(applianceId: String) =
        applianceId.substring(applianceId.length - 2).toInt()

    private fun showCenterToast(messageId: Int){
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER,0,0)
        }.show()
    }

    // Keeps only scenes not yet on any switch of this controller. With assigned ids ["S1","NA"]
    // and all scenes [S1, S2], "NA" is filtered out and the result is [S2]. The assigned list is
    // rebuilt from sceneControllers on every call, so it reflects updates made since the screen
    // opened.
    private fun getSceneDataList(): ArrayList<SceneData> {
        val allAssignedSceneList = sceneControllers.map { it.assignedSceneId }.run {
            ArrayList(this)
        }.run {
            //remove all NA sceneId
           filter { it != "NA" }
        }
        val allSceneDataList = databaseManager.getSceneDistinctNamesAndScIdList()
        val sceneDataList = ArrayList<SceneData>().apply {
            allSceneDataList.forEach {
                if (!allAssignedSceneList.contains(it.sceneId))
                    add(it)
            }
        }
        return sceneDataList
    }

    // Reuses the schedule-type layout, retitled so its two options read "Scene" and "AC". The
    // dialog stays open under the list dialogs; the list dialogs dismiss it once a choice is made,
    // or when nothing can be chosen.
    private fun showTypeDialog(switchName: String, sceneDataList: ArrayList<SceneData>, scNo : Int) {
        val typeDialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        typeDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        typeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        typeDialog.setContentView(R.layout.activity_select_schedule_type)
        typeDialog.toolbar2.title = resources.getString(R.string.select_type)
        typeDialog.schedule_a_scene_txt.text = resources.getString(R.string.scene)
        typeDialog.schedule_an_app_txt.text = resources.getString(R.string.ac)

        typeDialog.schedule_a_scene.setOnClickListener {
            selectedType = "TYPE_SCENE"
            // An empty scene list leads to scene creation for switch scNo instead of an empty
            // picker.
            if (sceneDataList.isEmpty()) {
                typeDialog.dismiss()
                showNoSceneDialog(scNo)
            } else {
                showAssignSceneDialog(switchName, sceneDataList, typeDialog)
            }
        }
        typeDialog.schedule_an_appliance.setOnClickListener {
            selectedType = "TYPE_AC"
            // Cleared so an AC picked in an earlier pass cannot leak into this one before the user
            // taps an AC.
            selectedAcData = null
            val allAcData = databaseManager.getAllAcData()
            if (allAcData.isEmpty()) {
                typeDialog.dismiss()
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.currently_there_is_no_ac_avaliable_please_add_ac_to_continue)
            }
            else {
                showAcListDialog(switchName, allAcData, typeDialog)
            }

        }
        typeDialog.show()
    }

    // Shows one label per AC in the form "name (room)", built in acDataList order, so a tapped
    // position indexes acDataList directly. Tapping an AC computes which of its four actions are
    // still free on this controller. If none are free an error is shown; otherwise the action
    // dialog opens on top, and this dialog and mainDialog stay open until an action is picked.
    private fun showAcListDialog(switchName: String, acDataList: ArrayList<ApplianceData>, mainDialog: Dialog) {
        val acDialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        acDialog.setContentView(R.layout.scene_selection_dialog_layout)
        acDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        acDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        acDialog.setCancelable(true)
        acDialog.setCanceledOnTouchOutside(true)
        var itemPosition = -1
        acDialog.centerTitleToolbar6.setTitle(resources.getString(R.string.add_ac))
        acDialog.scene_selection_title.text = getString(R.string.select_the_ac_to_add_on_switch_name_button, switchName)

        val acNames = ArrayList<String>()
        val updatedACDataList = ArrayList<ApplianceData>()
        acDataList.forEach {
            val roomName = databaseManager.getRoomNameFromRoomId(it.roomId)
            if (acNames.add("${it.applianceName} ($roomName)"))
                updatedACDataList.add(it)
        }
        Log.e("ac==", "showAcListDialog() allAcData = ${acDataList.size} acNames = $acNames")
        //We are using same xml layout of scene here that is used to display list of scenes
        acDialog.scene_selection_recyclerview.apply {
            adapter = StringListAdapter(acNames, mutableSetOf(itemPosition), { scenePos, isClicked ->
                itemPosition = scenePos

                Log.e("ac==", "showAcListDialog() selected ac = ${acNames[itemPosition]}")
                selectedAcData = acDataList[itemPosition]
                selectedAcAction = "NA"
                // Fetches the "AC:<id>:<no>" strings already stored for this AC on this
                // controller, so actions already bound to another switch are not offered again.
                val allAssingedAcStrList  = databaseManager.getAllAssingedAcString(mSerialNumber, selectedAcData!!.applianceId)
                Log.e("ac==", "showAcActionDialog() assignedAcStrList =  $allAssingedAcStrList")
                val remainingAcActions = getRemainingAcFunctions(allAssingedAcStrList)
                Log.e("ac==", "showAcActionDialog() acActions =  $remainingAcActions")
                if(remainingAcActions.isEmpty()) { //means all ac actions are set
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.all_functions_of_ac_are_already_set)
                }
                else {
                    showAcActionDialog(switchName, mainDialog, acDialog, remainingAcActions)
                }
                true
            }, true)
            layoutManager = LinearLayoutManager(requireContext())
        }
        acDialog.show()
    }

    // Picking an action dismisses the type, AC list and action dialogs, then sends the AC message.
    // It relies on selectedAcData from the list dialog and on switchNumber and touchType from the
    // row click. The composed id, e.g. "AC:<applianceId>:4" for "Off", is stored in
    // selectedSceneId, so a SUCCESS reply writes it to the row like a scene id.
    fun showAcActionDialog(switchName: String, mainDialog: Dialog, acListDialog: Dialog, remainingAcActions : ArrayList<String>) {
        val acActionDialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        acActionDialog.setContentView(R.layout.scene_selection_dialog_layout)
        acActionDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        acActionDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        acActionDialog.setCancelable(true)
        acActionDialog.setCanceledOnTouchOutside(true)
        var itemPosition = -1
        acActionDialog.centerTitleToolbar6.setTitle(resources.getString(R.string.add_ac_function))
        acActionDialog.scene_selection_title.text = getString(R.string.select_the_ac_action_to_add_on_switch_name_button, switchName)

        //We are using same xml layout of scene here that is used to display list of scenes
        acActionDialog.scene_selection_recyclerview.apply {
            adapter = StringListAdapter(remainingAcActions, mutableSetOf(itemPosition), { scenePos, isClicked ->
                itemPosition = scenePos

                mainDialog.dismiss()
                acListDialog.dismiss()
                acActionDialog.dismiss()
                // selectedSceneId = "AC:FREEZER_ID_1234:1" so to generate this type of id ac action no is necessary here
                val acActionNo = getAcFunctionNumber(remainingAcActions[itemPosition])
                Log.e("ac==", "showAcListDialog() selected ac action = ${remainingAcActions[itemPosition]}")

                selectedAcAction = remainingAcActions[itemPosition]
                if (checkInternetConnection()) {
                    mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait)
                    mLoadingDialog!!.show()
                    selectedSceneId = "AC:${selectedAcData!!.applianceId}:$acActionNo"
                    Log.e("ac==", " click switch no = ${switchNumber - 1}  selectedSceneId = $selectedSceneId")
                    val serialNumber = "${selectedAcData!!.serialNumber}"
                    val brand = "${selectedAcData!!.brand}"
                    // The %2s format left-pads the codeset's text to at least two characters with
                    // spaces, e.g. "7" becomes " 7".
                    val codeset = "${String.format("%2s", selectedAcData!!.codeset)}"
                    //appString = <serialNumber>_AC_<brand>_<codeset>_1
                    val appString = "${serialNumber}_AC_${brand}_${codeset}_1"
                    //for acIot is to set ac or to perform ac action such as on of we have to send iot msg in diff formate as compared with scene set
                    val iotMessage = teachSceneToSceneControllerUtil.buildIotMessageForZdpAc(switchNumber, appString, touchType, acActionNo)
                    Log.e("ac==", " click switch no = ${switchNumber - 1}  appString = $appString  iotMsg = $iotMessage")
                    teachSceneToSceneControllerUtil.initialSetup(false, "")
                    // AC assignments go through setAcToSceneController with "SET_AC" rather than
                    // generateAllHashMap; the reply still arrives in onTeachScene.
                    teachSceneToSceneControllerUtil.setAcToSceneController(iotMessage, "SET_AC")
                }
                true
            }, true)
            layoutManager = LinearLayoutManager(requireContext())
        }
        acActionDialog.show()
    }

    //This function will return full remaining o r non set ac functions for a particular ac
    fun getRemainingAcFunctions(allAssingedAcStrList: ArrayList<String>): ArrayList<String> {
        // Starts from all four actions and removes each one already taken; the third part of each
        // string is the action number. For ["AC:ab12:3"], 3 maps to "On", leaving
        // ["Temp+","Temp-","Off"]. Every string needs at least three numeric-ended parts, or split
        // and toInt throw.
        val allAcFunctions = arrayListOf("Temp+", "Temp-", "On", "Off")
        if(allAssingedAcStrList.size > 0) {
            allAssingedAcStrList.forEach {
                val acNo = it.split(":")[2].toInt()
                val acAction = getAcFunction(acNo)
                if(allAcFunctions.contains(acAction))
                    allAcFunctions.remove(acAction)
            }
        }

        return allAcFunctions
    }

    // Lists scene names in sceneDataList order; a tap dismisses this dialog and mainDialog, when
    // given, and sends a set-scene message for the switch and touch type stored by the row click.
    // mainDialog is null when the scene list opens directly from a row of a non-"zdp" controller.
    private fun showAssignSceneDialog(switchName: String,  sceneDataList: ArrayList<SceneData>, mainDialog: Dialog?) {
        val sceneSelDialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        sceneSelDialog.setContentView(R.layout.scene_selection_dialog_layout)
        sceneSelDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        sceneSelDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        sceneSelDialog.setCancelable(true)
        sceneSelDialog.setCanceledOnTouchOutside(true)
        var itemPosition = -1
        sceneSelDialog.scene_selection_title.text = getString(R.string.select_the_scene_to_add_on_switch_name_button, switchName)

        val sceneNames = ArrayList<String>()
        val updatedSceneDataList = ArrayList<SceneData>()
        sceneDataList.forEach {
            if (sceneNames.add(it.name))
                updatedSceneDataList.add(it)
        }

        sceneSelDialog.scene_selection_recyclerview.apply {
            adapter = StringListAdapter(sceneNames, mutableSetOf(itemPosition), { scenePos, isClicked ->
                itemPosition = scenePos

                sceneSelDialog.dismiss()
                // The tapped position indexes sceneDataList, which lines up with the names because
                // every item is added in order.
                selectedSceneId = sceneDataList[itemPosition].sceneId
                mainDialog?.dismiss()
                if (checkInternetConnection()) {
                    mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait)
                    mLoadingDialog!!.show()
                    // "zdp" controllers use their own message format, which carries the touch
                    // type; other controllers build the message from the user's email.
                    val iotMessage = if (mSerialNumber.contains("zdp")) {
                        teachSceneToSceneControllerUtil.buildIotMessageForZdp(switchNumber, selectedSceneId, touchType,0)
                    }
                    else
                        email.run {
                            teachSceneToSceneControllerUtil.buildIotMessage(this, switchNumber, selectedSceneId)
                        }
                    Log.e("sceneCont==", " click switch no = ${switchNumber - 1}")
                    teachSceneToSceneControllerUtil.initialSetup(false, "")
                    teachSceneToSceneControllerUtil.generateAllHashMap(selectedSceneId, switchNumber, iotMessage, "SET_SCENE", ArrayList())
                }
                true
            }, true)
            layoutManager = LinearLayoutManager(requireContext())
        }
        sceneSelDialog.show()
    }

    // Maps action numbers 1 to 4 to their labels; any other number gives "", so an unknown action
    // matches no label in getRemainingAcFunctions.
    private fun getAcFunction(actionNumber: Int) :String {
        return when (actionNumber) {
            1 -> "Temp+"
            2 -> "Temp-"
            3 -> "On"
            4 -> "Off"
            else -> ""
        }
    }

    // Inverse of getAcFunction; an unknown label gives 0.
    private fun getAcFunctionNumber(label: String) :Int {
        return when (label) {
            "Temp+" -> 1
            "Temp-" -> 2
            "On" -> 3
            "Off" -> 4
            else -> 0
        }
    }

    // Not cancelable by back or outside touch, so the user must choose either creating a scene or
    // Cancel. Creating one opens SceneAddEditFragment with this fragment as target, which returns
    // the new scene to onActivityResult for switch sNo. The editor opens only if checkForSlmAndS4m
    // reports other appliances in the room; otherwise an error explains that scenes need
    // appliances.
    private fun showNoSceneDialog(sNo : Int) {
        val noSceneDialog = Dialog(requireContext())
        noSceneDialog.setContentView(R.layout.no_scene_dialog_layout)
        noSceneDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        noSceneDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        noSceneDialog.setCancelable(false)
        noSceneDialog.setCanceledOnTouchOutside(false)
        noSceneDialog.add_scene_button.setOnClickListener {
            noSceneDialog.dismiss()
            val isOtherAppliancesInRoom:Boolean = checkForSlmAndS4m.isOtherAppliancesInRoom()
            Log.e("test==", " SceneControllerSettingsFragment checkForSlmAndS4m = $isOtherAppliancesInRoom")
            if(isOtherAppliancesInRoom) {
                val addEditFragment = SceneAddEditFragment()
                addEditFragment.setTargetFragment(this, sceneControllerRequestCode)
                val bundle = Bundle()
                bundle.apply {
                    putString("callFrom",
                        SCENE_CONTROLLER
                    )
                    putString("fromWhere",
                        "SceneControllerSettingsFragment"
                    )
                    putString("switchPosition", sNo.toString())
                }
                addEditFragment.arguments = bundle
                fragmentManager?.beginTransaction()
                    ?.apply {
                        setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,android.R.anim.slide_in_left,android.R.anim.slide_out_right)
                        // The editor is added above this fragment, not replacing it, and put on
                        // the back stack so this fragment stays alive to receive the result.
                        add(getFrameRes(), addEditFragment)
                        addToBackStack("")
                        commit()
                    }
            }
            else {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.no_appliances_scene)
            }
        }
        noSceneDialog.cancel_button.setOnClickListener {
            noSceneDialog.dismiss()
        }
        noSceneDialog.show()
    }

    // Returns false after showing an alert when there is no connection; every sending path calls
    // this first and sends nothing on false.
    fun checkInternetConnection(): Boolean {
        return if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) ==
            NetworkConnectionDetector.TYPE_NOT_CONNECTED
        ) {
            AlertManager.showOkAlert(
                requireContext(),
                R.string.error,
                R.string.internet_alert_dialog_message
            )
            false
        } else
            true
    }

    // Asks for confirmation, then sends a removal for the switch and touch type stored by the row
    // click. Setting selectedSceneId to "NA" first makes the success path write "NA" to the row
    // and show the removed message. The dialog is dismissed whether or not the connection check
    // passes.
    private fun showUnAssignSceneDialog(sceneName:String, switchName: String) {
        val dialog = BoxDialog(requireContext(),
        getString(R.string.scene_unassign_confirmation, sceneName, switchName),  getString(R.string.yes),{
            if (checkInternetConnection()) {
                mLoadingDialog = LoadingDialog(requireContext(), R.string.please_wait)
                mLoadingDialog!!.show()
                selectedSceneId = "NA"
                val iotMessage = if (mSerialNumber.contains("zdp")) {
                    teachSceneToSceneControllerUtil.buildIotMessageForZdp(switchNumber, selectedSceneId, touchType,0)
                }
                else
                    email.run {
                        teachSceneToSceneControllerUtil.buildIotMessage(this, switchNumber, selectedSceneId)
                    }
                teachSceneToSceneControllerUtil.initialSetup(false, "")
                teachSceneToSceneControllerUtil.deleteSceneFromSceneController(iotMessage, "REMOVE_SCENE")
            }
            it.dismiss()
        },getString(R.string.no)) { it.dismiss() }

        dialog.show()

    }

    // Feedback can arrive off the main thread, so handling runs on the UI thread. Only "FAILED"
    // and "SUCCESS" are handled; any other value leaves the loading dialog showing. On failure the
    // message depends on whether a set or a removal was pending and whether an AC was involved.
    override fun onTeachScene(serialNum: String, feedback: String) {
        requireActivity().runOnUiThread {
            when(feedback) {
                "FAILED" -> {
                    if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
                        mLoadingDialog!!.dismiss()
                    }
                    val stringId = if (selectedSceneId != "NA") {
                        if(mSerialNumber.contains("zdp") && selectedType.equals("TYPE_AC"))
                            R.string.unable_to_set_ac
                        else R.string.unable_to_set_scene
                    } else {
                        if(mSerialNumber.contains("zdp") && selectedType.equals("TYPE_AC"))
                            R.string.unable_to_remove_ac
                        else R.string.unable_to_remove_scene
                    }
                    AlertManager.showOkAlert(requireContext(), R.string.error, stringId)
                }
                "SUCCESS" -> {
                    doSuccessWork()
                }
            }
        }

    }

    // The database and list are updated before the toast and before the loading dialog closes; a
    // pending "NA" id means the switch is recorded as cleared.
    private fun doSuccessWork() {
        val stringId = if (selectedSceneId != "NA") {
            updateSceneControllerInDb(selectedSceneId)
            R.string.scene_set_successfully
        } else {
            updateSceneControllerInDb("NA")
            R.string.scene_removed_successfully
        }
        showCenterToast(stringId)
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss() //hiding already displaying loading dialog
        }
    }

    // Walks every stored row of this controller. The row matching both switchNumber and touchType
    // gets the new id and flag "11", is upserted, and the same index of sceneControllers is
    // updated and redrawn. Every other row gets '1' put at index 0 of its flag, which is also
    // written into sceneControllers at its switch number minus one. This needs sceneControllers in
    // the same order as getSceneSwitchData, with switch numbers starting at 1.
    private fun updateSceneControllerInDb(sceneId: String) {
        val scDataList = databaseManager.getSceneSwitchData(mSerialNumber)
        if (scDataList.size > 0) {
            for (i in 0..scDataList.size - 1) {
                val scDt = scDataList[i]
                val scDtSwNo = this@SceneControllerSettingsFragment.getSwitchNumberFromApplianceId(scDt.applianceId)
                Log.e(logTag, " switchNumber = " + switchNumber + "   touchType = " + touchType + " scDtSwNo = " + scDtSwNo + "  scDt.touchType = " + scDt.touchType)
                if (switchNumber == scDtSwNo && scDt.touchType == touchType) {
                    Log.e(logTag, "SWITCH NUMBER MATCH Now change 2nd index flag")
                    scDt.assignedSceneId = sceneId
                    scDt.flagStatus = "11" //Means 1st index 1 for sync 2nd index 1 for current scene set
                    databaseManager.upsertSceneController(scDt)
                    Log.e(logTag, "i = $i switchNumber = $switchNumber   touchType = $touchType  scDt.switchNo = ${scDt.switchNumber}   scDt.touchType = ${scDt.touchType}  assignedSceneId = ${scDt.assignedSceneId} flagStatus = ${scDt.flagStatus}")
                    sceneControllers[i].assignedSceneId = sceneId
                    sceneControllers[i].flagStatus = scDt.flagStatus
                    Log.e("ccc==", " notifyItemPosition = $i")
                    Log.e(logTag, "updateSceneControllerInDb()  notifyItemPos = $i")

                    // Only the changed row is redrawn; the other rows change only in their flag,
                    // which the row view does not show.
                    requireView().scene_controller_recyclerview.adapter?.notifyItemChanged(i)

                } else {
                    //Only update 1st index flag and keep the 2nd index flag as same because only scene set is changed
                    //scene controller with set another switchNo so switch set status flag(2nd index flag) will remain as old and only 1st index flag that resister sync or not
                    //it will be 1 and in db it wil be 0 means that scene controller is not in sync so need to sync
                    scDt.flagStatus = scDt.flagStatus.put(
                        0,
                        '1'
                    )
                    sceneControllers[scDtSwNo - 1].flagStatus = scDt.flagStatus // scDtSwNo - 1 because indexing start from 0
                    databaseManager.updateFlagForSceneController(
                        scDt.switchNumber,
                        scDt.serialNumber,
                        scDt.flagStatus,
                        scDt.touchType
                    )

                }
            }
        }
        val downloadStatusStringUtil =
            DownloadStatusStringUtil() //To update status of devices which data is changed
        // Marks appliance data as changed so other devices' download status reflects the new
        // assignment.
        downloadStatusStringUtil.updateDownloadStatus(
            databaseManager,
            arrayListOf("appliancesData")
        )
        // Starts the batch sync of scene controller data after the local rows are written.
        BatchOperationController(requireActivity().applicationContext).performBatchForSceneController()
        (activity as HomeActivity?)?.showSnackBar(getString(R.string.scene_switch_updated_successfully))
        printSceneControllerData()
    }

    // Logs every stored row of this controller after an update.
    private fun printSceneControllerData() {
        val scDataList = databaseManager.getSceneControllerData(mSerialNumber)
        if (scDataList.size > 0) {
            for (scDt in scDataList) {
                Log.e(
                    logTag,
                    "serialNumber = " + scDt.serialNumber + " appId = " + scDt.applianceId + " switchNumber = " + scDt.switchNumber + " assignedSceneId = " + scDt.assignedSceneId + " flagStatus = " + scDt.flagStatus
                )
            }
        }
    }
}
