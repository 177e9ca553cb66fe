/*
 * Builds the part of the scene add/edit screen that lists the appliance types of one selected
 * room, letting the user include each appliance in the scene and choose whether it is on or off.
 * Fields on the fragment hold the shared editing state, and the inner ApplianceAdapter reads and
 * writes that state directly. Each tap in a row writes a new applianceStatus string into the
 * matching ApplianceData inside selectedRooms, so the scene data changes with no separate save
 * step. For the home theater and projector, "1" means included and on, "0" means included and off,
 * and "a" means left out. selectedRooms must be assigned before any ApplianceAdapter is counted or
 * bound.
 */
package com.syroza.internetofthings.views.scene

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.row_scene_appliance.view.*

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    //applianceTypeList

    var applianceTypeArrayList = ArrayList<ApplianceType>()
    // Being lateinit, reading this before it is assigned throws
    // UninitializedPropertyAccessException; the same holds for every lateinit field below.
    lateinit var dialog: Dialog
    lateinit var sceneAddAppliancesViewModel: SceneAddAppliancesViewModel

    //lightAreaCommon
    lateinit var floorPlanRoomData: FloorPlanRoomData
    var isFromAreaLightRoomAssign = false
    // Three separate behaviors are kept, one for each bottom sheet, so each sheet's state can be
    // changed on its own.
    lateinit var garageCloseBehavior: BottomSheetBehavior<View>
    lateinit var lightAndCurtainBehavior: BottomSheetBehavior<View>
    lateinit var sceneNameBehavior: BottomSheetBehavior<View>
    var isFromApplianceType = false
    // Starts empty and is a different list from the per-room applianceDetailList lists that the
    // adapter edits.
    var applianceDataArrayList = ArrayList<ApplianceData>()


    //createSceneApiCommon

    lateinit var selectedRooms: ArrayList<RoomData>

    // Nullable, so code that reads it must handle the case where no room has been set.
    var selectedRoom : RoomData? = null

    var selectedRoomIndex: Int? = null

    var applianceDetailCommon = ApplianceDetail()
    var isFloorPlanClicked: Boolean = false

    var isIconChanged = false


    var icon = ""
    lateinit var allApplianceList: ArrayList<Equipment>
    lateinit var allGroupList: ArrayList<GroupData>
    lateinit var allSceneList: ArrayList<SceneData>
    lateinit var roomAdapter: RoomAdapter

    private var sceneNameLogic: Boolean = false

    private var defaultHeightBoolean = false


    // Declared inner so its rows can reach selectedRooms, getString and showOkApplianceDialog on
    // the fragment. roomPosition is fixed when the adapter is built, so one adapter always shows
    // the types of that one room.
    inner class ApplianceAdapter(private val roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        /**
         * Keeps no fields of its own; every child view is reached through the synthetic properties
         * on itemView.
         */
        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Picks a branch from the row's applType string. Each branch shows its own section and
         * hides the other two, so a holder reused from another type shows only the right one. An
         * applType other than "1", "2" or "3" matches no branch, and the row's views are left as
         * they are.
         */
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            when (selectedRooms[roomPosition].applTypeArrayList[position].applType) {
                "1" -> {
                    holder.itemView.applianceTitle.text = "Red Light"

                    var rlData = ApplianceData()
                    var idArrayRl = ArrayList<Int>()
                    holder.itemView.redlightItem.visibility = View.VISIBLE
                    holder.itemView.homeTheatreItem.visibility = View.GONE
                    holder.itemView.projectorItem.visibility = View.GONE
                    idArrayRl.add(rlData.applianceIndex)

                    // Uses only the first ApplianceData of the type. A null list throws
                    // NullPointerException here, and an empty list throws
                    // IndexOutOfBoundsException.
                    rlData = selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0]

                    // A recycled holder shows this row's stored status: ticked when it starts with
                    // "0" or "1", and the light on when it starts with "1".
                    holder.itemView.red_light_checkbox.isChecked = rlData.applianceStatus.startsWith("0") || rlData.applianceStatus.startsWith("1")
                    holder.itemView.red_light_image.setImageAttr(if (rlData.applianceStatus.startsWith("1")) R.attr.lightOnImage else R.attr.lightOffImage)
                    // The tag records on (1) or off (0) so that the click handler below can flip
                    // the state without reading the image.
                    holder.itemView.red_light_image.tag = if (rlData.applianceStatus.startsWith("1")) 1 else 0

                    // Tracing one tap: when the row is unticked, the tap ticks it and sets the tag
                    // to 1, so the check below falls into the off branch and writes the status
                    // that starts with "0". The row is then included but off. A tap with the tag
                    // at 0 turns the light on, and a tap with the tag at 1 turns it off.
                    holder.itemView.redlightItem.setOnClickListener {
                        if (!holder.itemView.red_light_checkbox.isChecked) {
                            holder.itemView.red_light_checkbox.isChecked = true
                            holder.itemView.red_light_image.tag = 1
                        }
                        if (holder.itemView.red_light_image.tag == 0) {
                            holder.itemView.red_light_image.setImageAttr(R.attr.lightOnImage)
                            holder.itemView.red_light_image.tag = 1
                            // Progress 1 is the lowest on setting, and the percent text is taken
                            // from RedLightPercentCalculator for that same progress, so the two
                            // always match.
                            holder.itemView.red_light_seekbar.progress = 1
                            holder.itemView.red_light_percent_text.text =
                                "" + RedLightPercentCalculator().convertProgressToPercentRedLight(
                                    1
                                )
                            val rlStatus = "1,000,000,000"
                            // rlData refers to the element held in selectedRooms, so this
                            // assignment changes the scene data itself.
                            rlData.applianceStatus = rlStatus
                        } else {
                            holder.itemView.red_light_image.setImageAttr(R.attr.lightOffImage)
                            holder.itemView.red_light_seekbar.progress = 0
                            holder.itemView.red_light_image.tag = 0
                            holder.itemView.red_light_percent_text.text = "0"
                            val rlStatus = "0,000,000,000"
                            rlData.applianceStatus = rlStatus
                        }
                    }

                }
                "2" ->
                {
                    holder.itemView.homeTheatreItem.visibility = View.VISIBLE
                    holder.itemView.redlightItem.visibility = View.GONE
                    holder.itemView.projectorItem.visibility = View.GONE

                    holder.itemView.applianceTitle.text = "Home Theater"
                    // A recycled holder shows this row's stored status ("1" on, "0" ticked and off,
                    // else unticked); the old listener is removed first so it writes nothing.
                    val htStatus = selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus
                    // Setting isChecked calls any attached listener. If the old listener were
                    // still attached and remoteType were "1", binding a stored "0" would rewrite
                    // it as "1".
                    holder.itemView.scene_hometh_checkbox.setOnCheckedChangeListener(null)
                    holder.itemView.scene_hometh_checkbox.isChecked = htStatus == "1" || htStatus == "0"
                    holder.itemView.scene_hometh_power.setImageAttr(if (htStatus == "1") R.attr.roundPowerButtonGreen else R.attr.roundPowerButtonSelector)
                    holder.itemView.scene_hometh_power.tag = if (htStatus == "1") 1 else 0
                    // Full opacity marks an included appliance; 0.3 dims one that is left out.
                    val htAlpha = if (htStatus == "1" || htStatus == "0") 1.0f else 0.3f
                    holder.itemView.scene_hometh_name.alpha = htAlpha
                    holder.itemView.home_theatre_image.alpha = htAlpha
                    holder.itemView.ht_info_icon.alpha = htAlpha
                    holder.itemView.scene_hometh_power.alpha = htAlpha
                    // Ticking sets the status from remoteType: "1" when remoteType is "1",
                    // otherwise "0". Unticking writes "a", puts the power button back to its off
                    // image with tag 0, and dims the row.
                    holder.itemView.scene_hometh_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            if (selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].remoteType == "1") {
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "1"
                            } else {
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                            }
                            holder.itemView.scene_hometh_name.alpha = 1.0f
                            holder.itemView.home_theatre_image.alpha = 1.0f
                            holder.itemView.ht_info_icon.alpha = 1.0f
                            holder.itemView.scene_hometh_power.alpha = 1.0f
                        } else {
                            holder.itemView.scene_hometh_power.setImageAttr(R.attr.roundPowerButtonSelector)
                            holder.itemView.scene_hometh_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "a"
                            holder.itemView.scene_hometh_name.alpha = 0.3f
                            holder.itemView.home_theatre_image.alpha = 0.3f
                            holder.itemView.ht_info_icon.alpha = 0.3f
                            holder.itemView.scene_hometh_power.alpha = 0.3f
                        }

                    }



                    // Tracing a tap on an unticked row: ticking first runs the checked listener,
                    // then the tag is forced to 0 and the status to "0". The next check finds the
                    // box ticked and the tag at 0, so it switches the appliance on with status
                    // "1". On an included row, the tap only toggles between "1" and "0".
                    holder.itemView.scene_hometh_power.setOnClickListener {


                        if (!holder.itemView.scene_hometh_checkbox.isChecked) {
                            holder.itemView.scene_hometh_checkbox.isChecked = true
                            holder.itemView.scene_hometh_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                        // Past the block above the box is ticked, so the tag alone chooses between
                        // on and off.
                        if(holder.itemView.scene_hometh_checkbox.isChecked)
                        {
                            if (holder.itemView.scene_hometh_power.tag == 0) {
                                holder.itemView.scene_hometh_power.setImageAttr(R.attr.roundPowerButtonGreen)
                                holder.itemView.scene_hometh_power.tag = 1
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "1"
                            } else {
                                holder.itemView.scene_hometh_power.setImageAttr(R.attr.roundPowerButtonSelector)
                                holder.itemView.scene_hometh_power.tag = 0
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                            }
                        }
                    }
                    // Tapping the name or image only adds the appliance to the scene, switched
                    // off. Once the box is ticked, these taps change nothing.
                    holder.itemView.scene_hometh_name.setOnClickListener {


                        if (!holder.itemView.scene_hometh_checkbox.isChecked) {
                            holder.itemView.scene_hometh_checkbox.isChecked = true
                            holder.itemView.scene_hometh_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                    }
                    holder.itemView.home_theatre_image.setOnClickListener {

                        if (!holder.itemView.scene_hometh_checkbox.isChecked) {
                            holder.itemView.scene_hometh_checkbox.isChecked = true
                            holder.itemView.scene_hometh_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                    }
                    // The info dialog opens only while the appliance is included; taps on a dimmed
                    // row are ignored.
                    holder.itemView.ht_info_icon.setOnClickListener {
                        if (holder.itemView.scene_hometh_checkbox.isChecked) {
                            showOkApplianceDialog(getString(R.string.info), getString(R.string.htInfo))
                        }
                    }
                }
                "3" ->
                {
                    // Follows the same rules and status values as the home theater branch, applied
                    // to the projector's own views and info text.
                    holder.itemView.projectorItem.visibility = View.VISIBLE
                    holder.itemView.redlightItem.visibility = View.GONE
                    holder.itemView.homeTheatreItem.visibility = View.GONE
                    holder.itemView.applianceTitle.text = "Projector"
                    // The stored status sets a recycled holder as for the home theater.
                    val projectorStatus = selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus
                    holder.itemView.scene_projector_checkbox.setOnCheckedChangeListener(null)
                    holder.itemView.scene_projector_checkbox.isChecked = projectorStatus == "1" || projectorStatus == "0"
                    holder.itemView.scene_projector_power.setImageAttr(if (projectorStatus == "1") R.attr.roundPowerButtonGreen else R.attr.roundPowerButtonSelector)
                    holder.itemView.scene_projector_power.tag = if (projectorStatus == "1") 1 else 0
                    val projectorAlpha = if (projectorStatus == "1" || projectorStatus == "0") 1.0f else 0.3f
                    holder.itemView.scene_projector_name.alpha = projectorAlpha
                    holder.itemView.scene_projector_power.alpha = projectorAlpha
                    holder.itemView.projector_image.alpha = projectorAlpha
                    holder.itemView.projector_info_icon.alpha = projectorAlpha
                    // Ticking writes "1" or "0" according to remoteType, and unticking writes "a"
                    // and resets the power button to off.
                    holder.itemView.scene_projector_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {

                            if (selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].remoteType == "1") {
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "1"
                            } else {
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                            }
                            holder.itemView.scene_projector_name.alpha = 1.0f

                            holder.itemView.scene_projector_power.alpha = 1.0f
                            holder.itemView.projector_image.alpha = 1.0f
                            holder.itemView.projector_info_icon.alpha = 1.0f
                        } else {
                            holder.itemView.scene_projector_power.setImageAttr(R.attr.roundPowerButtonSelector)
                            holder.itemView.scene_projector_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "a"
                            holder.itemView.scene_projector_name.alpha = 0.3f
                            holder.itemView.projector_image.alpha = 0.3f
                            holder.itemView.projector_info_icon.alpha = 0.3f
                            holder.itemView.scene_projector_power.alpha = 0.3f


                        }

                    }
                    // A tap on an unticked projector row ends with it included and on with status
                    // "1", as traced for the home theater; on an included row, the tap toggles
                    // between "1" and "0".
                    holder.itemView.scene_projector_power.setOnClickListener {

                        if (!holder.itemView.scene_projector_checkbox.isChecked) {
                            holder.itemView.scene_projector_checkbox.isChecked = true
                            holder.itemView.scene_projector_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                        if (holder.itemView.scene_projector_checkbox.isChecked) {
                            if (holder.itemView.scene_projector_power.tag == 0) {
                                holder.itemView.scene_projector_power.setImageAttr(R.attr.roundPowerButtonGreen)
                                holder.itemView.scene_projector_power.tag = 1
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "1"

                            } else {
                                holder.itemView.scene_projector_power.setImageAttr(R.attr.roundPowerButtonSelector)
                                holder.itemView.scene_projector_power.tag = 0
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                            }
                        }
                    }
                    // Like the home theater name and image, this adds the projector switched off,
                    // and does nothing once it is ticked.
                    holder.itemView.scene_projector_name.setOnClickListener {
                        if (!holder.itemView.scene_projector_checkbox.isChecked) {
                            holder.itemView.scene_projector_checkbox.isChecked = true
                            holder.itemView.scene_projector_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                    }

                    holder.itemView.projector_image.setOnClickListener {

                        if (!holder.itemView.scene_projector_checkbox.isChecked) {
                            holder.itemView.scene_projector_checkbox.isChecked = true
                            holder.itemView.scene_projector_power.tag = 0
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList!![0].applianceStatus = "0"
                        }
                    }
                    // Shows the projector text only while the projector is included.
                    holder.itemView.projector_info_icon.setOnClickListener {
                        if (holder.itemView.scene_projector_checkbox.isChecked) {
                            showOkApplianceDialog(getString(R.string.info), getString(R.string.pjInfo))

                        }
                    }
                }

            }


        }



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            // With no parent passed, the layout_ attributes on the row XML's root are not applied,
            // and the RecyclerView gives the row its default layout params.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_scene_appliance, null)
            return ApplianceViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Read from selectedRooms on every call, so a change to the room's type list shows up
            // once the adapter is notified of it.
            return selectedRooms[roomPosition].applTypeArrayList.size
        }

    }

}
