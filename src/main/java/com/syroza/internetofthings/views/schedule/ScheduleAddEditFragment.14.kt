package com.syroza.internetofthings.views.schedule

import android.app.Dialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.StringListAdapter
import com.google.android.material.textfield.TextInputEditText

/**
 * Screen for adding or editing a schedule. Each picker opens as a full-screen dialog held in
 * dialog, with dialogType recording which one is showing.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    private var roomData = RoomData()
    private var appliances: ArrayList<ApplianceData>? = null
    private lateinit var db: DatabaseManager
    private var dialog: Dialog? = null
    /**
     * -1 means no picker is open. Every selection, dismiss path and cancel listener sets it back
     * to -1.
     */
    private var dialogType = -1
    private val SELECT_SCENE_DIALOG = 0
    private val SELECT_APPLIANCE_DIALOG = 0
    private val SELECT_ROOM_DIALOG = 0
    private var SELECT_SCHEDULE_TYPE_DIALOG = 0
    private val SCHEDULE_ADD_SCENE_REQUEST = 0
    private lateinit var rooms: ArrayList<RoomData>
    private lateinit var roomNames: ArrayList<String>
    private lateinit var sceneNames: ArrayList<SceneData>
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    private fun showApplianceListDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_APPLIANCE_DIALOG

        // Full-screen window with a transparent background, so the inflated layout supplies the
        // visible background.
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.findViewById<CenterTitleToolbar>(R.id.name_list_toolbar).setTitle(R.string.select_appliance)
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = ApplianceNameListAdapter(appliancesList) { position: Int, name: String ->
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).setText(name)
            requireView().findViewById<TextView>(R.id.schedule_appliance_error).visibility = View.GONE
            // position is resolved through appliancesList's entry order, so it must match the
            // order in which ApplianceNameListAdapter lists the same map.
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
        AlertManager.showAlert(requireContext(), title, message, R.string.ok, { })
    }


    private fun showRoomListDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_ROOM_DIALOG
        dialog!!.setContentView(R.layout.names_list_layout)
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.findViewById<RecyclerView>(R.id.name_list).adapter = StringListAdapter(roomNames, setOf(-1), { position, _ ->

            val mRoomId = rooms[position].roomId
            // Only real appliances count; placeholder and deleted entries are skipped
            val allAppliancesOfRoom = db.getAppliancesInRoom(mRoomId, true)
                .filter { it.applianceName != "NA" && it.applianceName != "#%@delete" }

            // A room with no real appliances is refused: this branch neither dismisses the dialog
            // nor changes roomData or appliances.
            if (allAppliancesOfRoom.isEmpty()) {

                showInvalidRoomSelectionDialog(context, rooms[position].name)
                return@StringListAdapter false
            } else {
                appliances = ArrayList()
                appliances?.addAll(allAppliancesOfRoom)
            }
            roomData = rooms[position]

            requireView().findViewById<TextInputEditText>(R.id.select_room_field).setText(roomData.name)
            requireView().findViewById<TextView>(R.id.schedule_room_error).visibility = View.GONE
            // Picking a room rebuilds the appliance choices and clears the appliance field, its
            // list and the time and weekday groups, so nothing chosen for the previous room
            // carries over.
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
            // Reset before dismissing, because showApplianceListDialog immediately sets dialogType
            // again for the next picker.
            dialogType = -1
            dialog!!.dismiss()
            // Room selection leads straight into the appliance picker.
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
        dialog!!.findViewById<RecyclerView>(R.id.scene_name_list).adapter = StringListAdapter(temps, setOf(-1), { position, _ ->

            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(sceneNames[position].name)
            // The field shows the scene name, and its tag carries the sceneId for later use.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneNames[position].sceneId

            requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility = View.GONE

            // Time and weekday controls appear only once a scene has been chosen.
            requireView().findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
            dialogType = -1
            dialog!!.dismiss()
            return@StringListAdapter true
        }, true)
        dialog!!.setOnCancelListener { dialogType = -1 }
        // Closes the picker and opens the scene editor on top of this fragment. add keeps this
        // fragment underneath, and the back-stack entry lets Back return here.
        dialog!!.findViewById<View>(R.id.add_new_scene).setOnClickListener {
            dialogType = -1
            dialog!!.dismiss()
            val targetFragment = SceneAddEditFragment()
            targetFragment.arguments = bundleOf("callFrom" to "addScene", "fromWhere" to "ScheduleAddEditFragment")
            // Registers this fragment as the target under SCHEDULE_ADD_SCENE_REQUEST, so the scene
            // editor can report back to it.
            targetFragment.setTargetFragment(this@ScheduleAddEditFragment, SCHEDULE_ADD_SCENE_REQUEST)
            fragmentManager?.beginTransaction()
                    ?.add(R.id.frame_layout_main, targetFragment)
                    ?.addToBackStack("")
                    ?.commit()
        }
        dialog!!.findViewById<RecyclerView>(R.id.scene_name_list).layoutManager = LinearLayoutManager(requireContext())
        dialog!!.show()
    }

    private fun showScheduleTypeDialog() {
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialogType = SELECT_SCHEDULE_TYPE_DIALOG
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.setContentView(R.layout.activity_select_schedule_type)


        // Both schedule-type choices and cancelling are handed to outside handlers, which receive
        // this fragment and the clicked view or dialog.
        dialog!!.findViewById<View>(R.id.schedule_a_scene)
                .setOnClickListener {
                    onScheduleSceneClick(this, it)
                }

        dialog!!.findViewById<View>(R.id.schedule_an_appliance)
                .setOnClickListener {
                    onScheduleApplianceClick(this, it)
                }

        dialog!!.setOnCancelListener {
            onScheduleTypeCancel(this, it)
        }

        dialog!!.show()

    }
}
