package com.syroza.internetofthings.views.scene

import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText
import java.util.ArrayList
import java.util.HashSet

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    private lateinit var db: DatabaseManager

    private var dialog: Dialog? = null
    // dialogType -1 implies dialog not visible ,0 for image , 1 for room and 2 for appliance
    private var dialogType = -1

    private var isRoomsChanged = false
    private var isImageChanged = false
    private var isSceneEdit = false

    private lateinit var sceneData: SceneData
    private lateinit var sceneImages: Array<SceneImage>
    private lateinit var roomsList: ArrayList<RoomData>

    private lateinit var selectedRooms: ArrayList<RoomData>
    private lateinit var roomNames: ArrayList<String>
    private lateinit var selectedRoomPositions: MutableSet<Int>
    private lateinit var sceneDeletedRoomIds: MutableSet<String>

    class SceneImage(val name: String, val res: Int)

    companion object

    /**
     * Resets a moodlight row to checked with power off: all three channels are at 0, the sliders
     * are disabled and dimmed, and the swatch is black.
     */
    private fun setMoodLightDefaultStatus(holder: ApplianceAdapter.ApplianceViewHolder) {
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_checkbox) as CheckBox).isChecked = true
        val powerButton = holder.itemView.findViewById<View>(R.id.scene_moodlight_power) as ImageView
        powerButton.setImageAttr(R.attr.roundPowerButtonSelector)
        powerButton.tag = 0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).isEnabled=false
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).isEnabled=false
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).isEnabled=false
        val setColor = Color.argb(255, 0, 0, 0)
        val imageView = holder.itemView.findViewById<View>(R.id.scene_moodlight_img) as ImageView
        imageView.setImageDrawable(CircleColourDrawable(setColor))
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_txt) as TextView).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_txt) as TextView).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_txt) as TextView).alpha=0.5f

    }

    /**
     * Shows or hides the toolbar's scene list actions together.
     */
    private fun setSceneViewMenuVisibility(isVisible: Boolean) {

        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val menu = toolbar?.menu
        menu?.findItem(R.id.scene_edit)?.isVisible = isVisible
        menu?.findItem(R.id.scene_done)?.isVisible = isVisible
        menu?.findItem(R.id.scene_change_layout)?.isVisible = isVisible
        menu?.findItem(R.id.change_scene_order)?.isVisible = isVisible

    }


    /**
     * True means the tab may switch. A new scene with valid data, or an edited scene whose rooms,
     * image or name changed, keeps the user here. If the name field is absent, the switch is
     * allowed.
     */
    private fun shouldSwitchTab() : Boolean {
        val nameView = view!!.findViewById<View>(R.id.scene_name_field) as TextInputEditText?
        if(nameView == null) return true
        Log.d("SwitchTabLog","SwitchTab called in scene add edit")
        if(!isSceneEdit && validateSceneData(false)) return false
        return !(isSceneEdit && (isRoomsChanged || isImageChanged || sceneData.name != nameView.text.toString()))
    }

    private fun showOkApplianceDialog(title: String, message: String) {
        AlertManager.showAlert(context!!, title, message, R.string.ok, { dialogInterface, _ -> dialogInterface.dismiss() })
    }

    private fun showRoomListDialog() {
        dialog = Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        dialogType = 1
        dialog!!.setContentView(R.layout.activity_select_rooms)
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Selections are made on a copy, so cancelling the dialog leaves the scene's rooms as they
        // were; only Done merges the difference back.
        val selectedRoomPositionsTemp = HashSet(this.selectedRoomPositions)

        // The callback's result decides whether a tap is applied. Adding a room with no added
        // appliances shows a dialog and is refused; deselecting is always accepted.
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).adapter = StringListAdapter(roomNames, selectedRoomPositionsTemp)
        { position, shouldAdd ->
            if(shouldAdd && db.getAddedApplianceCountInRoom(roomsList[position].roomId) == 0) {
                showInvalidRoomSelectionDialog(context, roomsList[position].name)
                false
            } else {
                true
            }
        }

        dialog!!.findViewById<TextView>(R.id.done_action).setOnClickListener {

            // Both differences are taken before selectedRoomPositions changes. For example, old
            // {0, 2} and chosen {2, 3} give addSet {3} and deleteSet {0}.
            val addSet = selectedRoomPositionsTemp.subtract(this.selectedRoomPositions)
            val deleteSet = this.selectedRoomPositions.subtract(selectedRoomPositionsTemp)

            if (addSet.isNotEmpty() || deleteSet.isNotEmpty()) {
                isRoomsChanged = true
            }

            for (roomPos in addSet) {
                // A room that is picked again is taken out of sceneDeletedRoomIds, so it is no
                // longer treated as removed from the scene.
                sceneDeletedRoomIds.remove(roomsList[roomPos].roomId)
                this.selectedRoomPositions.add(roomPos)
                selectedRooms.add(roomsList[roomPos])
                this.selectedRoomPositions.add(roomPos)
                sceneDeletedRoomIds.remove(roomsList[roomPos].roomId)
            }

            for (roomPos in deleteSet) {
                // The ids of rooms dropped from the scene are kept in sceneDeletedRoomIds.
                sceneDeletedRoomIds.add(roomsList[roomPos].roomId)
                selectedRooms.remove(roomsList[roomPos])
                this.selectedRoomPositions.remove(roomPos)
                sceneDeletedRoomIds.add(roomsList[roomPos].roomId)
            }

            // The note is shown only while at least one room is selected.
            view!!.findViewById<TextView>(R.id.scene_note_text).visibility =
                    if (selectedRooms.size > 0) View.VISIBLE else View.GONE
            view!!.findViewById<RecyclerView>(R.id.room_list).adapter?.notifyDataSetChanged()

            // dialogType goes back to -1 together with the dismissal, 100 ms after Done.
            Handler().postDelayed({
                                          dialogType = -1
                                          dialog!!.dismiss()
                                      },
                                      100)
        }

        dialog!!.setOnCancelListener {
            dialogType = -1
        }
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).layoutManager = LinearLayoutManager(context!!)
        dialog!!.show()
    }

    private fun showSceneImageDialog() {
        dialog = Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        dialogType = 0
        dialog!!.setContentView(R.layout.activity_select_scene_image)
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.findViewById<RecyclerView>(R.id.scene_image_list).adapter = SceneImageAdapter(sceneImages) {
            // The tag holds the resource id of the chosen image beside the drawable that is shown.
            view!!.findViewById<RoundedImageView>(R.id.scene_image).tag = sceneImages[it].res
            view!!.findViewById<RoundedImageView>(R.id.scene_image).setImageResource(sceneImages[it].res)
            isImageChanged = true
            dialogType = -1
            dialog!!.dismiss()
        }

        dialog!!.setOnCancelListener {
            dialogType = -1
        }
        val sceneImageCardWidth =
                resources.getDimensionPixelSize(R.dimen.roomImageCardWidth) + 2 * (resources.displayMetrics.density * 13).toInt()
        // The column count is the screen width divided by the card width, with at least 2 columns.
        // For example, 1080 px / 378 px gives 2.
        val gridSize = (resources.displayMetrics.widthPixels / sceneImageCardWidth).takeIf { it >= 2 } ?: 2
        dialog!!.findViewById<RecyclerView>(R.id.scene_image_list).layoutManager = GridLayoutManager(context!!, gridSize)
        dialog!!.show()
    }


    private fun sortedRoomDataList(list: ArrayList<RoomData>): ArrayList<RoomData> {
        val roomDataList = ArrayList<RoomData>()
        var roomPositionString = db.getStringUiDataFor("roomPosition")

        val roomPositionUtil = RoomPositionUtil(db)
        val defaultRoomPosition =
            if (roomPositionString == "NA") roomPositionUtil.roomPosition else roomPositionString
        val roomIdPositionList = roomPositionUtil.getRoomPositionArrayFromString(defaultRoomPosition)
        // The result follows the stored id order, not the order of list. Rooms whose id is missing
        // from that order are left out, and ids with no matching room add nothing.
        roomIdPositionList.forEach { id ->
            val list: List<RoomData> = list.filterIndexed { _, roomDataparam ->
                if (id == roomDataparam.roomId) {
                    roomDataList.add(roomDataparam)
                    true
                } else {
                    false
                }
            }
            ArrayList(list)
        }
        return roomDataList
    }




}
