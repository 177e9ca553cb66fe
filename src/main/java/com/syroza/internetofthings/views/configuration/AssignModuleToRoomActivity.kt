/*
 * Lets the user pick the room that the module named by the "serialNumber" extra belongs to. The
 * screen shows two single-choice lists: built-in suggestions the user does not already have, and
 * the user's own rooms. Picking in one list clears the other, and the add-custom-room button
 * clears the suggestion list. A custom room can be built in a dialog, which validates its name
 * live and needs an image picked through SelectImageActivity. The chosen RoomData goes to
 * SelectAppliancesActivity; an OK result from it closes this screen, and leaving by Back needs two
 * presses within two seconds.
 */
package com.syroza.internetofthings.views.configuration

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.BitmapHolder
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.AppDialog
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.google.android.material.textfield.TextInputEditText

class AssignModuleToRoomActivity : AppCompatActivity() {

    /**
     * Read from the launching intent (empty when absent) and forwarded unchanged to
     * SelectAppliancesActivity.
     */
    private var serialNumber = ""
    /**
     * Becomes true only when the image picker returns OK and BitmapHolder holds a bitmap. It is
     * cleared by Cancel in the dialog and by any non-OK activity result. Saving a custom room is
     * blocked while it is false.
     */
    private var isImageSelected = false

    private lateinit var mRoomsSuggestions: ArrayList<RoomData>

    private lateinit var database: DatabaseManager


    private var addRoomDialog: AppDialog? = null
    private var addRoomView: View? = null
    /**
     * Armed by the first Back press and cleared by a delayed callback 2000 ms later.
     */
    private var backPressedOnce = false


    /**
     * Set from the picker's "imageFromGallery" extra; decides both the image text and the trailing
     * flag of a saved custom room.
     */
    private var imageFromGallery = false
    /**
     * Updated only for non-gallery picks, so after a gallery pick it keeps whatever an earlier
     * pick left there.
     */
    private var imageDetail = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.activity_assign_module_to_room)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbar))

        database = DatabaseManager(this)
        mRoomsSuggestions = ArrayList()
        serialNumber = intent.getStringExtra("serialNumber") ?: ""
        // The built-in suggestions. Each one's third argument fills the slot that a custom room
        // gets from imageDetail, and the trailing 0 matches the non-gallery value used for custom
        // rooms.
        val list = listOf(
            RoomData(
                "",
                getString(R.string.balcony),
                "balcony",
                0
            ),
            RoomData(
                "",
                getString(R.string.bathroom),
                "bathroom",
                0
            ),
            RoomData(
                "",
                getString(R.string.bedroom1),
                "bedroom_1",
                0
            ),
            RoomData(
                "",
                getString(R.string.bedroom2),
                "bedroom_2",
                0
            ),
            RoomData(
                "",
                getString(R.string.bedroom3),
                "bedroom_3",
                0
            ),
            RoomData(
                "",
                getString(R.string.bedroom4),
                "bedroom_4",
                0
            ),
            RoomData(
                "",
                getString(R.string.dinning_room),
                "dining_room",
                0
            ),
            RoomData(
                "",
                getString(R.string.drawing_room),
                "drawing_room",
                0
            ),
            RoomData(
                "",
                getString(R.string.entry_way),
                "passage",
                0
            ),
            RoomData(
                "",
                getString(R.string.garage),
                "garage",
                0
            ),
            RoomData(
                "",
                getString(R.string.garden),
                "garden",
                0
            ),
            RoomData(
                "",
                getString(R.string.kitchen),
                "kitchen",
                0
            ),
            RoomData(
                "",
                getString(R.string.living_room),
                "living_room",
                0
            ),
            RoomData(
                "",
                getString(R.string.master_bedroom),
                "bedroom",
                0
            ),
            RoomData(
                "",
                getString(R.string.study_room),
                "study_room",
                0
            )
        )
        mRoomsSuggestions.addAll(list)
        // The database's current rooms; this same list object is later given to the second
        // adapter.
        val userRooms: ArrayList<RoomData> = database.allRooms
        val userRoomsStrings: List<String> = userRooms.map { it.name }
        val deviceName = database.getDeviceNameForSerialNumber(serialNumber)
        findViewById<TextView>(R.id.assign_module_to_room_text).text =
            getString(R.string.assign_srm_module_to_the_following_room, deviceName)
        // Drops any suggestion whose display name exactly matches (case-sensitive) an existing
        // room name. For example, an existing room named the same as the localized kitchen string
        // removes the kitchen suggestion. This runs before "Other" is removed below, so "Other"
        // still takes part in the match.
        mRoomsSuggestions = ArrayList(mRoomsSuggestions.filterNot {
            userRoomsStrings.contains(
                it.name
            )
        })
        // Removes rooms named exactly "Other" from the user's list only. Because the adapter holds
        // this same list, its positions stay aligned with the lookup in the Next handler.
        userRooms.removeAll { room -> room.name == "Other" }

        // Each adapter's click callback resets the opposite list, so a choice in one list clears
        // the other.
        findViewById<RecyclerView>(R.id.room_list_recyclerview).adapter = RoomListAdapter(mRoomsSuggestions) {
            clearOtherSelection(R.id.my_rooms_recyclerview)
        }
        findViewById<RecyclerView>(R.id.room_list_recyclerview).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.room_list_recyclerview).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.my_rooms_recyclerview).adapter = RoomListAdapter(userRooms) {
            clearOtherSelection(R.id.room_list_recyclerview)
        }
        findViewById<RecyclerView>(R.id.my_rooms_recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_rooms_recyclerview).isNestedScrollingEnabled = false
        // With no user rooms left after filtering, the "my rooms" heading is hidden.
        if (userRooms.size == 0)
            findViewById<TextView>(R.id.my_rooms_title).visibility = View.GONE

        findViewById<View>(R.id.add_custom_room).setOnClickListener {
            clearOtherSelection(R.id.room_list_recyclerview)
            showAddNewRoomDialog()
        }
        findViewById<ButtonView>(R.id.next_button).setOnClickListener {

            // A position of -1 means nothing is selected in that list.
            val suggestionPosition = (findViewById<RecyclerView>(R.id.room_list_recyclerview).adapter as RoomListAdapter).selectedPosition
            val userRoomPosition = (findViewById<RecyclerView>(R.id.my_rooms_recyclerview).adapter as RoomListAdapter).selectedPosition

            val selectedRoom: RoomData
            // The suggestion list is checked first, so it wins if both lists somehow report a
            // selection.
            if (suggestionPosition >= 0) {
                selectedRoom = mRoomsSuggestions[suggestionPosition]

            } else if (userRoomPosition >= 0) {
                selectedRoom = userRooms[userRoomPosition]
            } else {
                Toast.makeText(this, "Please Select Room...", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            gotoSelectAppliances(selectedRoom)
        }
    }

    /**
     * Uses request code 1100. An OK result for it makes onActivityResult finish this activity. The
     * addNewDevice flag is passed through from this screen's own intent, defaulting to false.
     */
    private fun gotoSelectAppliances(selectedRoom: RoomData) {
        startActivityForResult(
            Intent(
                this,
                SelectAppliancesActivity::class.java
            ).putExtra("otherRoom", selectedRoom)
                .putExtra("serialNumber", serialNumber)
                .putExtra(
                    "addNewDevice",
                    intent.getBooleanExtra("addNewDevice", false)
                )
            , 1100
        )
    }

    /**
     * Sets the given list to no selection and rebinds every row, so its tick mark disappears.
     */
    private fun clearOtherSelection(id: Int) {
        val adapter =
            this.findViewById<RecyclerView>(id).adapter as RoomListAdapter
        adapter.selectedPosition = -1
        adapter.notifyDataSetChanged()

    }

    /**
     * Each call inflates a fresh view and dialog and replaces the fields. The image state
     * (isImageSelected, imageFromGallery, imageDetail) lives in the activity and is not reset
     * here.
     */
    @SuppressLint("InflateParams")
    private fun showAddNewRoomDialog() {

        addRoomView = layoutInflater.inflate(R.layout.add_new_room_dialog, null)
        addRoomDialog = AppDialog(this, addRoomView!!)
        addRoomView?.findViewById<ImageView>(R.id.add_image)?.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    SelectImageActivity::class.java
                ), REQUEST_ROOM_IMAGE
            )
        }

        // Validation runs after every edit, so name errors show while the user is typing.
        addRoomView?.findViewById<TextInputEditText>(R.id.room_name_field)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateCustomRoomName()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        addRoomView?.findViewById<Button>(R.id.save_button)?.setOnClickListener {
            // When the name and image both pass, a gallery image is stored as "NA" with flag 1;
            // otherwise imageDetail is stored with flag 0. The dialog is dismissed after the next
            // activity has been started.
            if (validateCustomRoomData()) {
                val roomName = addRoomView!!.findViewById<TextInputEditText>(R.id.room_name_field).text.toString().trim()
                val imageDetails = if (imageFromGallery) "NA" else imageDetail
                val data = RoomData(
                    "",
                    roomName,
                    imageDetails,
                    if (imageFromGallery) 1 else 0
                )
                gotoSelectAppliances(data)
                addRoomDialog?.dismiss()

            }
        }
        addRoomView?.findViewById<Button>(R.id.cancel_button)?.setOnClickListener {
            addRoomDialog?.dismiss()
            isImageSelected = false
        }
        addRoomDialog?.show()
    }

    /**
     * Checks the name first and then the image, showing the image error when none is picked.
     * Returns false when no dialog view exists.
     */
    private fun validateCustomRoomData(): Boolean {
        if (addRoomView != null) {
            if (!validateCustomRoomName())
                return false
            if (!isImageSelected) {
                addRoomView?.findViewById<TextView>(R.id.room_image_error)?.visibility = View.VISIBLE
                return false
            }
            addRoomView?.findViewById<TextView>(R.id.room_image_error)?.visibility = View.GONE
            return true
        }
        return false
    }


    /**
     * Fails when ValidationUtil rejects the trimmed name, or when the name is "other" in any case
     * (e.g. "OTHER" shows invalid_room_name). Only after that passes does it check for an existing
     * room name in the database. Errors are hidden with INVISIBLE, so their layout space stays
     * reserved.
     */
    private fun validateCustomRoomName(): Boolean {
        if (addRoomView != null) {
            val roomName = addRoomView?.findViewById<TextInputEditText>(R.id.room_name_field)?.text.toString().trim()

            if (!ValidationUtil.validateRoomName(roomName) ||
                roomName.equals("other", true)
            ) {
                addRoomView?.findViewById<TextView>(R.id.room_name_error)?.text = getString(R.string.invalid_room_name)
                addRoomView?.findViewById<TextView>(R.id.room_name_error)?.visibility = View.VISIBLE
                return false
            }
            addRoomView?.findViewById<TextView>(R.id.room_name_error)?.visibility = View.INVISIBLE

            if (database.doesRoomNameExist(roomName)) {
                addRoomView?.findViewById<TextView>(R.id.room_name_error)?.text = getString(R.string.room_name_exists)
                addRoomView?.findViewById<TextView>(R.id.room_name_error)?.visibility = View.VISIBLE
                return false
            }
            addRoomView?.findViewById<TextView>(R.id.room_name_error)?.visibility = View.INVISIBLE
            return true
        }
        return false
    }


    /**
     * Any non-OK result, whether from the image picker or from SelectAppliancesActivity, clears
     * isImageSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == android.app.Activity.RESULT_OK) {

            when (requestCode) {
                REQUEST_ROOM_IMAGE -> {
                    // The picked bitmap is handed over through the shared BitmapHolder rather than
                    // through the result intent.
                    val bitMap = BitmapHolder.getInstance().bitmap
                    imageFromGallery = data?.getBooleanExtra("imageFromGallery", false)!!
                    if (!imageFromGallery)
                        imageDetail = data?.getStringExtra("imageDetail") ?: ""
                    // The image counts as selected only when a bitmap is actually present, even
                    // though the gallery flag and detail above have already been updated.
                    if (bitMap != null) {
                        addRoomView?.findViewById<ImageView>(R.id.add_image)?.setImageBitmap(bitMap)
                        addRoomView?.findViewById<TextView>(R.id.room_image_error)?.visibility = View.GONE
                        isImageSelected = true
                    }
                }
                // SelectAppliancesActivity returned OK, so this step of the flow is done and the
                // screen closes.
                1100 -> {
                    finish()
                }
            }

        } else {
            isImageSelected = false
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The first press only arms the flag and shows a toast. A second press within 2000 ms performs
     * the normal back action.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }

        backPressedOnce = true
        Toast.makeText(this, "Press again to Exit.", Toast.LENGTH_SHORT).show()

        // The Handler is created on the main thread, so the reset runs there and never races the
        // flag check.
        Handler().postDelayed({ backPressedOnce = false }, 2000)
    }


    /**
     * Single-choice list of room names. selectedPosition starts at -1 (none), and the Next handler
     * and clearOtherSelection read and reset it from outside.
     */
    inner class RoomListAdapter(
        private val roomList: ArrayList<RoomData>,
        val itemClickListener: (position: Int) -> Unit
    ) :
        RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder>() {
        var selectedPosition: Int = -1

        override fun onBindViewHolder(holder: RoomListViewHolder, position: Int) {
            // Only the row at selectedPosition shows the tick.
            holder.v.findViewById<ImageView>(R.id.tick).visibility =
                if (selectedPosition == position)
                    View.VISIBLE
                else
                    View.GONE
            holder.v.findViewById<TextView>(R.id.room_name).text =
                roomList[position].name

            // The click uses the position captured at bind time. notifyDataSetChanged rebinds all
            // rows so the tick moves, and then the callback clears the other list.
            holder.v.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
                itemClickListener(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomListViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.room_name_item, parent, false)
            return RoomListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return roomList.size
        }

        inner class RoomListViewHolder(val v: View) : RecyclerView.ViewHolder(v)

    }

    companion object {

        /**
         * Kept distinct from 1100 so onActivityResult can tell image results from
         * appliance-selection results.
         */
        private const val REQUEST_ROOM_IMAGE = 1000
    }
}
