package com.syroza.internetofthings.views.rule

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.StringListAdapter
import com.google.android.material.textfield.TextInputEditText

class SetRuleFragment : Fragment() {

	private var ruleAddSceneRequest = 7000
    private val ruleTypeSelected = 0
    private val roomSelected = 0
    private val sceneSelected = 0

    private var appliances: ArrayList<ApplianceData>? = null
    private lateinit var db: DatabaseManager
    private lateinit var rooms: ArrayList<RoomData>
    private lateinit var roomNames: ArrayList<String>
    private lateinit var sceneNames: ArrayList<SceneData>
    var selectedAppliances: ArrayList<ApplianceData>? = null
    private var roomData = RoomData()
    private var callFrom = "NA"

    /**
     * -1 means no picker dialog is open. Otherwise it holds dialogScene, dialogRoom or
     * dialogRuleType. Every pick and cancel path puts it back to -1.
     */
    private var dialogType = -1
    private var dialogScene = 3000
    private var dialogRoom = 4000
    /**
     * Holds the most recently shown dialog. Listeners dismiss through this field, so each show
     * method must assign it before showing.
     */
    private var dialog: Dialog? = null

    private var dialogRuleType = 6000
    private var ruleType = -1


    private var ruleData = LocationRuleData()
    private var appliancesList = HashMap<String, ArrayList<ApplianceData>>()

    private fun showOkAlertDialog(title: String, message: String) {
        // Throws if the fragment is no longer attached to a context.
        AlertManager.showAlert(context!!, title, message, R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
    }


    private fun showRoomListDialog() {
        val dialog =
                Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        this.dialog = dialog
        dialogType = dialogRoom
        dialog.setContentView(R.layout.names_list_layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        // Returns false when the room has no usable appliances, so the room dialog stays open.
        // Otherwise it returns true after moving on to the appliance dialog. Names equal to either
        // marker string are excluded.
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
                        // A fresh list, so appliances from a previously picked room do not remain.
                        appliances = ArrayList()
                        appliances?.addAll(list)
                        appliancesList = generateApplianceList()
                        roomData = rooms[position]
                        view!!.findViewById<TextInputEditText>(R.id.select_room_field)
                                .setText(roomData.name)
                        setRuleUIVisibility(roomSelected)
                        // Dismiss through the field while it still refers to this room dialog,
                        // before the next dialog is opened.
                        dialogType = -1
                        this.dialog!!.dismiss()
                        showApplianceListDialog()
                        true
                    }
                }


        with(dialog) {
            findViewById<RecyclerView>(R.id.name_list)
                    .adapter = StringListAdapter(roomNames, setOf(-1), dialogListener, true)

            setOnCancelListener { dialogType = -1 }

            findViewById<RecyclerView>(R.id.name_list).layoutManager =
                    LinearLayoutManager(context!!)
            this
        }
        dialog.show()

    }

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
                // 1000 marks the scene branch; the appliance branch below uses 2000.
                ruleType = 1000
                dialogType = -1
				// When editing, switching the rule type clears the old scene id and resets every
				// selected appliance status to "NA", so values from the previous type do not carry
				// over.
				if (callFrom == "editRule") {
                    ruleData.sceneId = "NA"
                    val applianceList = selectedAppliances
                    if (applianceList!=null && applianceList.isNullOrEmpty().not()) {
                        var i = 0
                        while (i < applianceList.size) {
                            applianceList[i].applianceStatus = "NA"
                            i += 1
                        }
                    }
                }
                setRuleUIVisibility(ruleTypeSelected)
                this@SetRuleFragment.dialog!!.dismiss()
                showSceneListDialog()
            }

            // dialogType is not reset here because showRoomListDialog sets it to dialogRoom
            // straight away.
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

        val nameList = ArrayList<String>()
        // Collect the scene names shown in the list
        sceneNames.filter { nameList.add(it.name) }

        class ScenePickListener : (position: Int, selected: Boolean) -> Boolean {
            override fun invoke(position: Int, b: Boolean): Boolean {

                view!!.findViewById<TextInputEditText>(R.id.select_scene_field).run {
                    setText(sceneNames[position].name)
                    // The scene id is kept in the field's tag, while the visible text is only the
                    // name.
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
                    .adapter = StringListAdapter(nameList, setOf(-1), ScenePickListener(), true)
            setOnCancelListener {
                dialogType = -1
            }

            dialog.findViewById<View>(R.id.add_new_scene).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialogType = -1
                    this@SetRuleFragment.dialog!!.dismiss()
                    val sceneAddEditFragment = SceneAddEditFragment()
                    val args = Bundle()
                    args.putString("callFrom", "addScene")
                    args.putString("fromWhere", "SetRuleFragment")
                    sceneAddEditFragment.arguments = args
                    // The request code lets this fragment match the result coming back from the
                    // scene screen.
                    sceneAddEditFragment.setTargetFragment(this@SetRuleFragment, ruleAddSceneRequest)
                    // add rather than replace keeps this fragment underneath, so back returns
                    // here. If fragmentManager is null nothing opens, though the dialog is already
                    // dismissed.
                    fragmentManager?.beginTransaction()?.add(R.id.frame_layout_main, sceneAddEditFragment)?.addToBackStack("")?.commit()

                }
            })

            // with returns the dialog, so the layout manager is set on its scene list.
            this
        }.findViewById<RecyclerView>(R.id.scene_name_list).layoutManager =
                LinearLayoutManager(context!!)
        dialog.show()
    }

}
