/*
 * Shows the stored rooms in a RecyclerView as a list or a 2- or 3-column grid, and lets the user
 * add, edit, delete and drag-reorder them. Rooms come from DatabaseManager and are ordered by a
 * comma-separated id string from RoomPositionUtil into the mutable rooms list, which RoomAdapter
 * binds and the ItemTouchHelper callbacks reorder in place. The mode state (layoutType,
 * isChangeOrder) is shared: setRoomLayoutManager rebuilds the layout manager, touch helper and
 * adapter from it, and every bind reads it, so the flags must be set before that call. Order is
 * saved by the done menu item, layout by the keep button of a popup, and room edits go through
 * AddEditRoomFragment, whose result returns through onActivityResult.
 */
package com.syroza.internetofthings.views.settings.room_structure

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.Constants.roomImageMap
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.customviews.getThemeColor
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.homecontrol.HomeFragment.Companion.allRoomsArrList
import com.syroza.internetofthings.widget.RoomWidgetProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Collections

class RoomListFragment : Fragment() {

    /**
     * The ordered rooms on screen; getSortedRooms replaces the whole list, while dragging and
     * deleting change it in place, and the adapter always reads this property, so either kind of
     * change shows up after a notify.
     */
    var rooms = arrayListOf<RoomData>()
    /**
     * Built in onViewCreated; anything that reads it earlier throws because it is lateinit.
     */
    lateinit var db: DatabaseManager
    lateinit var roomPositionUtil: RoomPositionUtil

    /**
     * Stays null until onCreateOptionsMenu runs, so visibility changes made before then are
     * skipped by the safe calls.
     */
    private var mMenu: Menu? = null
    /**
     * Reorder mode: rows show drag handles instead of edit and delete buttons, and the menu shows
     * only the done item.
     */
    private var isChangeOrder = false
    private var isEditMode = false
    /**
     * True when the fragment was opened with arguments; it picks the title restored on pause and
     * whether done or destroy reports back to the target fragment.
     */
    private var callFromHomeFragment = false

    /**
     * The MENU_ACTION argument: "change_order" opens straight into reorder mode and "manage_room"
     * makes onDestroy report back; it stays empty when no arguments are given.
     */
    private var menuAction = ""

    /**
     * Read from the database; when it equals 2, leaving reorder mode does not bring the add button
     * back.
     */
    private var rollId = 0
    private var currentDeviceId: String? = null

    /**
     * Null until setRoomLayoutManager runs with at least one room; onActivityResult checks for
     * null to decide whether the adapter must be built first.
     */
    private var roomAdapter: RoomAdapter? = null
    /**
     * The saved layout, with "NA" normalized to "LIST"; the popup reverts to this value.
     */
    private var layoutTypeDb = "NA"
    /**
     * The layout on screen, which can differ from layoutTypeDb until the user keeps the change;
     * each value is one of "LIST", "2GRID" or "3GRID".
     */
    private var layoutType = "NA"
    /**
     * Replaced on every non-empty setRoomLayoutManager call, after the previous helper is
     * detached.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Request code given to AddEditRoomFragment and checked in onActivityResult to recognize its
     * result.
     */
    private val requestAddEditRoom = 3000

    /**
     ***********************************************************
     ********************* MAIN CODE ***************************
     ***********************************************************
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the options menu callbacks below would not be invoked for this
        // fragment.
        setHasOptionsMenu(true)

        val v = inflater.inflate(R.layout.fragment_room_list, container, false)
        v.setOnClickListener{}  //consumes clicks on the root view
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The database must exist before the position helper and every read that follows it.
        db = DatabaseManager(requireContext())
        roomPositionUtil = RoomPositionUtil(db)
        rollId = db.rollId
        currentDeviceId = db.currentDeviceId
        layoutTypeDb = db.getStringUiDataFor("roomLayoutType")
        // A stored value of "NA" means nothing is saved yet, so the list layout is the default.
        layoutTypeDb = if (layoutTypeDb == "NA") "LIST" else layoutTypeDb
        layoutType = layoutTypeDb

        // Rooms must be loaded before setRoomLayoutManager, which checks whether the list is empty
        // to decide between the empty state and the adapter.
        rooms = getSortedRooms()

        setRoomLayoutManager()

        // Called with the default "NA" id, so AddEditRoomFragment gets no arguments and opens for
        // a new room.
        requireView().findViewById<FloatingActionButton>(R.id.add_room_button).setOnClickListener {
            goToAddEditRoomFragment()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.manage_room_edit_menu,menu)
        mMenu = menu

        // Any arguments bundle must carry MENU_ACTION, because the !! throws when it is absent.
        if (arguments != null) {
            menuAction = requireArguments().getString("MENU_ACTION")!!
            callFromHomeFragment = true
            if (menuAction == "change_order") {
                isChangeOrder = true
            }
        }
        // Runs after inflation and after the mode flags are set, so the item visibility matches
        // the starting mode.
        setUpMenuVisibility()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.manage_room_change_layout -> {

                // Cycles the layouts: LIST becomes 2GRID, 2GRID becomes 3GRID, 3GRID becomes LIST,
                // and any other value stays as it is.
                when (layoutType) {
                    "LIST" -> { layoutType = "2GRID"    }
                    "2GRID" -> {    layoutType = "3GRID"  }
                    "3GRID" -> {    layoutType = "LIST"  }
                }
                setRoomLayoutManager()
                // The change is only shown on screen at this point; the popup either saves it or
                // restores the saved layout.
                showKeepLayoutChangePopup()

                return true
            }

            R.id.manage_room_change_room_order -> {

                isChangeOrder = true

                // Menu visibility is refreshed 200 ms later through a Handler on the current
                // thread's looper.
                Handler().postDelayed({
                    setUpMenuVisibility()
                }, 200)

                // Rebinds every row so each one swaps its edit and delete buttons for the drag
                // handle.
                roomAdapter!!.notifyDataSetChanged()

                requireView().findViewById<FloatingActionButton>(R.id.add_room_button)
                    .visibility = View.GONE

                return true
            }

            R.id.manage_room_done -> {

                // The order is saved only when leaving reorder mode; done pressed in any other
                // mode writes no position string.
                if (isChangeOrder) {
                    makeAndUpdateRoomPositionString()
                }

                // When opened directly for reordering, this sends RESULT_OK to the target fragment
                // and pops this fragment. Otherwise it stays on screen and goes back to normal
                // mode.
                if (callFromHomeFragment && menuAction == "change_order") {
                    val returnIntent = Intent()
                    returnIntent.putExtra("MENU_ACTION", requireArguments().getString("MENU_ACTION"))

                    targetFragment?.onActivityResult(targetRequestCode, RESULT_OK, Intent())
                    fragmentManager?.popBackStack()
                } else {
                    isChangeOrder = false
                    isEditMode = false

                    setUpMenuVisibility()

                    // Rebuilding the adapter rebinds the rows with their edit and delete buttons
                    // again.
                    setRoomLayoutManager()
                    if (rollId != 2)    {
                        requireView().findViewById<FloatingActionButton>(R.id.add_room_button)
                            .visibility = View.VISIBLE
                    }
                }

                // With uiDataFlag equal to 1, every done tap pushes the ROOM_POSITION update and
                // refreshes the room widget, whether or not the order changed.
                if (db.uiDataFlag == 1) {
                    InstantUpdateController(requireActivity().applicationContext).updateUIDataTable("ROOM_POSITION")
                    RoomWidgetProvider.sendRefreshBroadcast(requireActivity())
                }
            }
        }
        // The done item falls through to super; the layout and order items return true themselves.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(R.string.manage_rooms))

        // With no rooms, the host toolbar's room edit item is hidden; the cast throws if the host
        // is an activity that is not a HomeActivity.
        if (rooms.isEmpty()) {
            (activity as HomeActivity?)?.let {
                    it.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            // Restores the title of the screen this fragment was opened from: home when arguments
            // were passed, settings otherwise.
            it.setTitle(getString(if (callFromHomeFragment) R.string.bottom_home else R.string.bottom_settings))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When opened with "manage_room", leaving this screen reports RESULT_OK to the target
        // fragment and pops the back stack.
        if (callFromHomeFragment && menuAction == "manage_room") {
            val returnIntent = Intent()
            returnIntent.putExtra("MENU_ACTION", requireArguments().getString("MENU_ACTION"))

            (targetFragment)?.onActivityResult(targetRequestCode, RESULT_OK, Intent())
            fragmentManager?.popBackStack()
        }
    }

    /**
     ************************************************************
     ********************* ADAPTER CLASS ************************
     ************************************************************
     */

    inner class RoomAdapter : RecyclerView.Adapter<RoomAdapter.RoomViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
            // The item layout is chosen when the holder is created; because setRoomLayoutManager
            // builds a new adapter on every layout change, holders of different layouts never mix.
            val layoutInflaterResId = when(layoutType) {
                "2GRID" -> R.layout.room_2grid_item
                "3GRID" -> R.layout.room_3grid_item
                else    -> R.layout.room_settings_item
            }
            val v = layoutInflater.inflate(layoutInflaterResId, parent, false)
            return RoomViewHolder(v)
        }

        /**
         * The three branches do the same work on different view ids: name, image, which buttons
         * show in the current mode, click handlers, and the drag handle. Only the list layout also
         * colors its card.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
            val itemView = holder.itemView

            // Reads the room by the holder's current adapter position, while the card color below
            // uses the bound position argument.
            val roomData = rooms[holder.adapterPosition]

            if (layoutType == "LIST")   {
                itemView.findViewById<TextView>(R.id.room_name_text).text = roomData.name

                //Image
                if (roomData.imageFromGallery == 1)  {   //custom image
                    // A gallery image is loaded by Glide from imageDetail, with a loading
                    // placeholder and a themed image if loading fails. A built-in image uses
                    // imageDetail as a key into roomImageMap and falls back to master_bedroom1
                    // when the key is missing.
                    Glide.with(itemView.findViewById<RoundedImageView>(R.id.room_image))
                        .load(roomData.imageDetail)
                        .placeholder(R.drawable.loading_gif)
                        .error(ThemeUtils.getResourceId(R.attr.imageNotFound, itemView.context))
                        .into(itemView.findViewById(R.id.room_image))
                } else {
                    if (roomImageMap.containsKey(roomData.imageDetail)) {
                        itemView.findViewById<RoundedImageView>(R.id.room_image).setImageResource(
                            roomImageMap[roomData.imageDetail]!!
                        )
                    } else  {
                        itemView.findViewById<RoundedImageView>(R.id.room_image).setImageResource(R.drawable.master_bedroom1)
                    }
                }

                // The card colors repeat every three rows: position 4 gives 4 % 3 = 1, so it gets
                // roomBackground2.
                val cardBackgroundColor = when (position %3 ) {
                    0 ->    getThemeColor(R.attr.roomBackground1)
                    1 ->    getThemeColor(R.attr.roomBackground2)
                    2 ->    getThemeColor(R.attr.roomBackground3)
                    else -> getThemeColor(R.attr.roomBackground1)
                }

                // In reorder mode only the drag handle shows. Outside it, the room with id
                // 0000000000 gets no edit or delete button, and every other room gets both.
                if (isChangeOrder) {
                    holder.itemView.findViewById<ImageView>(R.id.room_edit_icon).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.room_delete_icon).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.room_drag_icon).visibility = View.VISIBLE
                } else {
                    if (roomData.roomId == "0000000000") {
                        holder.itemView.findViewById<ImageView>(R.id.room_edit_icon).visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.room_delete_icon).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.room_edit_icon).visibility = View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.room_delete_icon).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<ImageView>(R.id.room_drag_icon).visibility = View.GONE
                }

                // If the theme color resolves to null, 0 is used as the card color.
                itemView.findViewById<CardView>(R.id.room_card).setCardBackgroundColor(cardBackgroundColor ?: 0)
                itemView.findViewById<ImageView>(R.id.room_edit_icon).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    goToAddEditRoomFragment(roomData.roomId)
                }
                itemView.findViewById<ImageView>(R.id.room_delete_icon).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    // The position is read when the click happens, not at bind time, so it is
                    // still correct after earlier moves or removals.
                    deleteRoom(roomData, holder.adapterPosition)
                }

                // Since long-press drag is turned off in both callbacks, pressing this handle in
                // reorder mode is the only way a drag starts. Returning false lets the touch keep
                // going.
                holder.itemView.findViewById<ImageView>(R.id.room_drag_icon)
                    .setOnTouchListener { _, motionEvent ->
                        Log.e("LAYOUT_TYPE_LIST==", "isChangeOrder = $isChangeOrder")
                        if (isChangeOrder) {
                            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                itemTouchHelper.startDrag(holder)
                            }
                        }
                        false
                    }

                // Tapping a row only reacts for room 0000000000: the card shakes sideways through
                // keyframes that shrink from 25 px back to 0 over 1000 ms, and a toast appears. A
                // tap on any other row does nothing.
                itemView.setOnClickListener {
                    if (roomData.roomId == "0000000000")    {
                        ObjectAnimator.ofFloat(holder.itemView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                            .setDuration(1000)
                            .start()
                        Toast.makeText(itemView.context, "This room cannot be edited", Toast.LENGTH_SHORT).show()
                    }
                }

            } else if (layoutType == "2GRID") {
                // The 2-column grid uses Buttons for edit and delete and sets no card color.
                itemView.findViewById<TextView>(R.id.sett_room_2grid_name).text = roomData.name

                //Image
                if (roomData.imageFromGallery == 1)  {   //custom image
                    Glide.with(itemView.findViewById<RoundedImageView>(R.id.sett_room_2grid_img))
                        .load(roomData.imageDetail)
                        .placeholder(R.drawable.loading_gif)
                        .error(ThemeUtils.getResourceId(R.attr.imageNotFound, itemView.context))
                        .into(holder.itemView.findViewById(R.id.sett_room_2grid_img))
                } else {
                    if (roomImageMap.containsKey(roomData.imageDetail)) {
                        itemView.findViewById<RoundedImageView>(R.id.sett_room_2grid_img).setImageResource(
                            roomImageMap[roomData.imageDetail]!!
                        )
                    } else  {
                        itemView.findViewById<RoundedImageView>(R.id.sett_room_2grid_img).setImageResource(R.drawable.master_bedroom1)
                    }
                }

                if (isChangeOrder) {
                    holder.itemView.findViewById<Button>(R.id.sett_edit_2room_btn).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.sett_delete_2room_btn).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.sett_room_2drag_btn).visibility = View.VISIBLE
                } else {
                    if (roomData.roomId == "0000000000") {
                        holder.itemView.findViewById<Button>(R.id.sett_edit_2room_btn).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.sett_delete_2room_btn).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<Button>(R.id.sett_edit_2room_btn).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.sett_delete_2room_btn).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<ImageView>(R.id.sett_room_2drag_btn).visibility = View.GONE
                }

                itemView.findViewById<Button>(R.id.sett_edit_2room_btn).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    goToAddEditRoomFragment(roomData.roomId)
                }
                itemView.findViewById<Button>(R.id.sett_delete_2room_btn).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    deleteRoom(roomData, holder.adapterPosition)
                }

                holder.itemView.findViewById<ImageView>(R.id.sett_room_2drag_btn)
                    .setOnTouchListener { _, motionEvent ->
                        if (isChangeOrder) {
                            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                itemTouchHelper.startDrag(holder)
                            }
                        }
                        false
                    }

                itemView.setOnClickListener {
                    if (roomData.roomId == "0000000000")    {
                        ObjectAnimator.ofFloat(holder.itemView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                            .setDuration(1000)
                            .start()
                        Toast.makeText(itemView.context, "This room cannot be edited", Toast.LENGTH_SHORT).show()
                    }
                }

            } else {
                // Handles "3GRID" and any other layoutType that is not LIST or 2GRID.
                itemView.findViewById<TextView>(R.id.sett_room_3grid_name).text = roomData.name

                //Image
                if (roomData.imageFromGallery == 1)  {   //custom image
                    Glide.with(itemView.findViewById<RoundedImageView>(R.id.sett_room_3grid_img))
                        .load(roomData.imageDetail)
                        .placeholder(R.drawable.loading_gif)
                        .error(ThemeUtils.getResourceId(R.attr.imageNotFound, itemView.context))
                        .into(holder.itemView.findViewById(R.id.sett_room_3grid_img))
                } else {
                    if (roomImageMap.containsKey(roomData.imageDetail)) {
                        itemView.findViewById<RoundedImageView>(R.id.sett_room_3grid_img).setImageResource(
                            roomImageMap[roomData.imageDetail]!!
                        )
                    } else  {
                        itemView.findViewById<RoundedImageView>(R.id.sett_room_3grid_img).setImageResource(R.drawable.master_bedroom1)
                    }
                }

                if (isChangeOrder) {
                    holder.itemView.findViewById<Button>(R.id.sett_edit_3room_btn).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.sett_delete_3room_btn).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.sett_room_3drag_btn).visibility = View.VISIBLE
                } else {
                    if (roomData.roomId == "0000000000") {
                        holder.itemView.findViewById<Button>(R.id.sett_edit_3room_btn).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.sett_delete_3room_btn).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<Button>(R.id.sett_edit_3room_btn).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.sett_delete_3room_btn).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<ImageView>(R.id.sett_room_3drag_btn).visibility = View.GONE
                }

                itemView.findViewById<Button>(R.id.sett_edit_3room_btn).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    goToAddEditRoomFragment(roomData.roomId)
                }
                itemView.findViewById<Button>(R.id.sett_delete_3room_btn).setOnClickListener {
                    VibrationUtil.createVibration(itemView.context)
                    deleteRoom(roomData, holder.adapterPosition)
                }

                holder.itemView.findViewById<ImageView>(R.id.sett_room_3drag_btn)
                    .setOnTouchListener { _, motionEvent ->
                        if (isChangeOrder) {
                            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                itemTouchHelper.startDrag(holder)
                            }
                        }
                        false
                    }

                itemView.setOnClickListener {
                    if (roomData.roomId == "0000000000")    {
                        ObjectAnimator.ofFloat(holder.itemView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                            .setDuration(1000)
                            .start()
                        Toast.makeText(itemView.context, "This room cannot be edited", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Reads the rooms property each time it is called, so a replaced list is counted after
            // the next notify.
            return rooms.size
        }

        /**
         * Declared inner so the binding code can reach the fragment's rooms, flags and helpers;
         * the holder stores nothing of its own.
         */
        inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     ********************************************************************
     ********************* GET AND SORT ROOM ITEMS **********************
     ********************************************************************
     */

    private fun getSortedRooms(): ArrayList<RoomData> {
        // The order comes only from the position string. Rooms whose id is missing from it are
        // left out, ids with no matching room add nothing, and several rooms with the same id are
        // all added. Example: position "b,a" with rooms [a, b, c] gives [b, a].
        val unsortedRooms = db.getSortedRoomsData()

        val roomPositionStr = roomPositionUtil.getRoomPosition()

        Log.e("roomPos==", "in getSortedRooms() posString = $roomPositionStr")

        val roomPositionArrList = roomPositionStr.split(",")

        val roomListArrList = arrayListOf<RoomData>()

        for (id in roomPositionArrList) {

            // every room matching this id is added in position order
            unsortedRooms.filterIndexed { _, roomData ->
                if (id == roomData.roomId) {
                    roomListArrList.add(roomData)
                    true
                } else {
                    false
                }
            }
        }
        return roomListArrList
    }

    /**
     ************************************************************
     ******************** OTHERS FUNCTIONS **********************
     ************************************************************
     */

    private fun getFrameRes(): Int {
        // HomeActivity reporting isTab selects the home frame; otherwise, or with no such host,
        // the main frame is used.
        return if ((activity as HomeActivity?)?.isTab == true) {
            R.id.frame_home_layout_fragment
        } else {
            R.id.frame_layout_main
        }
    }

    private fun goToAddEditRoomFragment(roomId: String = "NA") {

        val addEditRoomFragment = AddEditRoomFragment()

        // Only a real id is passed; without one, AddEditRoomFragment gets no arguments, which is
        // the add case.
        if (roomId != "NA") {
            addEditRoomFragment.arguments = bundleOf("roomId" to roomId)
        }
        // The target lets AddEditRoomFragment call this fragment's onActivityResult with
        // requestAddEditRoom.
        addEditRoomFragment.setTargetFragment(this, requestAddEditRoom)

        fragmentManager?.beginTransaction()
            ?.apply {

                // The first pair animates entering and exiting, and the android pair plays when
                // the back stack is popped.
                setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )
                // The editor is added on top rather than replacing this fragment, so this fragment
                // keeps its view and state underneath.
                add(getFrameRes(), addEditRoomFragment)

                // The back-stack entry lets the back button remove the editor and show this list
                // again.
                addToBackStack("")
                commit()
            }

    }

    private fun setTouchHelperToTheRecyclerViewGrid(recyclerView: RecyclerView) {
        // Grid cells can be dragged in all four directions. Swipe flags are 0, so rows cannot be
        // swiped away.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        ) {

            override fun onMove(recyclerView: RecyclerView, viewHolderFrom: RecyclerView.ViewHolder, viewHolderTo: RecyclerView.ViewHolder): Boolean {
                val fromPos = viewHolderFrom.adapterPosition
                val toPos = viewHolderTo.adapterPosition

                // onMove fires each time the dragged room reaches another slot, and the room is
                // moved there, shifting the rooms between. The list is reordered in memory only,
                // and it is saved when the done item calls makeAndUpdateRoomPositionString.
                rooms.add(toPos, rooms.removeAt(fromPos))

                roomAdapter!!.notifyItemMoved(fromPos, toPos)
                return true
            }

            // Never called, because no swipe directions are enabled.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Turned off so that a drag only starts from the handle's touch listener in reorder
            // mode.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {

                // A row that is being dragged, or is still settling vertically (dY not 0), is
                // raised by 10 so it draws above its neighbours. Once it is at rest it goes back
                // to 0.
                if (isCurrentlyActive || dY != 0f) {
                    ViewCompat.setElevation(viewHolder.itemView, 10f)
                    ViewCompat.setTranslationZ(viewHolder.itemView, 10f)
                }
                else{
                    ViewCompat.setElevation(viewHolder.itemView, 0f)
                    ViewCompat.setTranslationZ(viewHolder.itemView, 0f)
                }

                // The superclass applies the dX and dY translation that moves the view.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun setTouchHelperToTheRecyclerView(recyclerView: RecyclerView) {
        // List rows move only vertically, and swiping is disabled with 0.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

            override fun onMove(recyclerView: RecyclerView, viewHolderFrom: RecyclerView.ViewHolder, viewHolderTo: RecyclerView.ViewHolder): Boolean {
                val fromPos = viewHolderFrom.adapterPosition
                val toPos = viewHolderTo.adapterPosition

                // This swaps the two entries instead of moving one. For neighbouring positions the
                // result is the same: [a, b, c, d] dragged from 2 to 3 becomes [a, b, d, c]. Like
                // the grid, this only reorders memory until done saves it.
                Collections.swap(rooms, fromPos, toPos)

                roomAdapter!!.notifyItemMoved(fromPos, toPos)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // The drag handle's listener is the only way a drag starts.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {

                // The same lift as the grid callback: raised by 10 while active or settling, and
                // flat once at rest.
                if (isCurrentlyActive || dY != 0f) {
                    ViewCompat.setElevation(viewHolder.itemView, 10f)
                    ViewCompat.setTranslationZ(viewHolder.itemView, 10f)
                }
                else{
                    ViewCompat.setElevation(viewHolder.itemView, 0f)
                    ViewCompat.setTranslationZ(viewHolder.itemView, 0f)
                }

                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

            }



        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun setUpMenuVisibility() {

        var msgForLog = "in setUpMenuVisibility() "

        // With no rooms, none of the three actions apply, so all are hidden.
        if (rooms.size == 0) {
            mMenu?.findItem(R.id.manage_room_change_layout)?.isVisible = false
            mMenu?.findItem(R.id.manage_room_change_room_order)?.isVisible = false
            mMenu?.findItem(R.id.manage_room_done)?.isVisible = false

            msgForLog += "111"
        } else {

            // When opened with arguments, the host toolbar's two-column grid item is hidden.
            if (callFromHomeFragment) {
                (activity as HomeActivity?)?.let {
                    it.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
                }

                (activity as HomeActivity?)?.let {
                    it.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
                }

                (activity as HomeActivity?)?.let {
                    it.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
                }
            }

            // Normal mode offers change layout and change order; reorder mode offers only done.
            if (!isChangeOrder) {
                mMenu?.findItem(R.id.manage_room_change_layout)?.isVisible = true
                mMenu?.findItem(R.id.manage_room_change_room_order)?.isVisible = true
                mMenu?.findItem(R.id.manage_room_done)?.isVisible = false

                msgForLog += "222"
            } else {
                mMenu?.findItem(R.id.manage_room_change_layout)?.isVisible = false
                mMenu?.findItem(R.id.manage_room_change_room_order)?.isVisible = false
                mMenu?.findItem(R.id.manage_room_done)?.isVisible = true

                msgForLog += "333"
            }
        }

        Log.e("menu==", msgForLog)
    }

    /**
     * After the user confirms, the deletion runs in this order: flag and save the room, move its
     * appliances to room 0000000000, make sure that default room exists, and remove the room from
     * the list. Then it runs DeletionUtil, updates the view, rewrites the position string, updates
     * the download status, runs the batch delete, and refreshes the widget. "No" only closes the
     * dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun deleteRoom(roomData: RoomData, position: Int) {

        BoxDialog(requireContext(),
            getString(R.string.are_you_sure_you_want_to_delete_room, roomData.name),
            getString(R.string.yes),
            { dialog ->

                roomData.flagSatus = roomData.flagSatus.put(0, '2')

                Log.d("FlagStatus", "Updating room flag == " + roomData.flagSatus)

                // The room's row is saved with its changed flag instead of being deleted here.
                db.upsertRoomData(roomData)   //change flag status

                //Move the room's appliances to the default room

                val applianceIdArrList = db.getAppliancesIdFromRoomId(roomData.roomId)
                // Each appliance of the deleted room is given id 0000000000, which is why
                // createOrUpdateDefaultRoom is called next.
                for (eachAppliance in applianceIdArrList) {
                    db.updateRoomIdForApplianceId(eachAppliance, "0000000000")
                }

                db.createOrUpdateDefaultRoom()

                // Removes the first entry equal to this room; this must happen before
                // makeAndUpdateRoomPositionString so the id is dropped from the new string.
                rooms.remove(roomData)

                DeletionUtil(db).whenRoomDelete(roomData.roomId)

                val roomAdapter = requireView().findViewById<RecyclerView>(R.id.room_list).adapter
                // Uses the position captured when the delete button was tapped.
                roomAdapter?.notifyItemRemoved(position)

                roomPositionUtil.removeTimestampFromRoomPositionString(roomData.roomId)
                // The saved string is rebuilt from the remaining rooms, so the deleted id is no
                // longer in it.
                makeAndUpdateRoomPositionString()

                DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("roomData"))

                BatchOperationController(requireActivity().applicationContext).performBatchOperationForRoomDelete()

                // When the last room is gone, setRoomLayoutManager shows the empty-state group and
                // hides the menu actions.
                if (rooms.size == 0) {
                    setRoomLayoutManager()
                }

                RoomWidgetProvider.sendRefreshBroadcast(requireActivity())

                (activity as HomeActivity?)?.showSnackBar(getString(R.string.room_deleted_successfully, roomData.name))

                dialog.dismiss()
            },
            getString(R.string.no),
            { dialog ->
                dialog.dismiss()
            }).show()
    }

    /**
     * Builds the position string from the rooms in display order, adds 0000000000 at the end if
     * the database reports that room, and keeps only the first copy of each id. Rooms [b, a] with
     * that room present give "b,a,0000000000". If 0000000000 is already in the list, it keeps its
     * earlier place.
     */
    fun makeAndUpdateRoomPositionString() {
        val allRoomDataList = arrayListOf<RoomData>()

        allRoomDataList.addAll(rooms)

        if (db.isOtherRoomPresent())  {
            allRoomDataList.add(RoomData("0000000000"))
        }

        // Empty only when there are no rooms and no 0000000000 room; then nothing is written.
        if (allRoomDataList.size > 0) {

            val newRoomPosArrList = arrayListOf<String>()

            for (room in allRoomDataList) {
                if (!newRoomPosArrList.contains(room.roomId)) {
                    newRoomPosArrList.add(room.roomId)
                }
            }

            val newRoomPosStr = newRoomPosArrList.joinToString(",")

            val existingRoomPosStr = db.getStringUiDataFor("roomPosition")

            Log.e("roomPos==", "existingPosStr = $existingRoomPosStr ")
            // Writes only when the order changed, and then empties HomeFragment's shared room
            // list.
            if (existingRoomPosStr != newRoomPosStr) {
                db.updateUiDataFor("roomPosition", newRoomPosStr, 0)

                //Clear HomeFragment's allRooms ArrayList
                allRoomsArrList.clear()
            }
        }
    }

    private fun showKeepLayoutChangePopup() {

        // Reads the saved layout again so that revert goes back to what is actually stored, with
        // "NA" again meaning "LIST".
        layoutTypeDb = db.getStringUiDataFor("roomLayoutType")
        layoutTypeDb = if (layoutTypeDb == "NA") "LIST" else layoutTypeDb

        // The dialog shows the icon of the saved layout; an unknown value gives icon 0, and a
        // theme attribute that fails to resolve throws because of the !!.
        val layoutIconId = when (layoutTypeDb) {
            "LIST" ->   getThemeResId(R.attr.lay_list)!!
            "2GRID" ->  getThemeResId(R.attr.lay_2x2)!!
            "3GRID" ->  getThemeResId(R.attr.lay_3x3)!!
            else ->    0
        }

        // Keep saves layoutType only if it differs, but pushes the ROOM_LAYOUT update either way.
        // Revert and the last callback both put the saved layout back on screen; only revert also
        // dismisses the dialog.
        BoxImageDialog(requireContext(), R.string.revert_prev_layout_setting, layoutIconId,
            getString(R.string.keep_layout_settings),
            getString(R.string.keep_changes),
            { dialog ->

                if (layoutTypeDb != layoutType) {
                    db.updateUiDataFor("roomLayoutType", layoutType, 0)
                }

                InstantUpdateController(requireActivity().applicationContext).updateUIDataTable(
                    "ROOM_LAYOUT"
                )

                dialog.dismiss()
            },
            getString(R.string.revert),
            { dialog ->
                layoutType = layoutTypeDb
                setRoomLayoutManager()
                dialog.dismiss()
            },
            {
                layoutType = layoutTypeDb
                setRoomLayoutManager()
            }).show()
    }

    /**
     * Rebuilds the room list's display from layoutType and rooms, and must run after either
     * changes. With no rooms it only shows the empty state and keeps whatever adapter already
     * exists.
     */
    fun setRoomLayoutManager() {

        if (rooms.isEmpty()) {
            requireView().findViewById<Group>(R.id.no_rooms_group).visibility = View.VISIBLE

            mMenu?.findItem(R.id.manage_room_change_layout)?.isVisible = false
            mMenu?.findItem(R.id.manage_room_change_room_order)?.isVisible = false
            mMenu?.findItem(R.id.manage_room_done)?.isVisible = false

        } else {

            requireView().findViewById<Group>(R.id.no_rooms_group).visibility = View.GONE

            // The previous helper is detached so that only the new one handles touches; the
            // isInitialized check covers the first call.
            if (::itemTouchHelper.isInitialized) itemTouchHelper.attachToRecyclerView(null)

            // A layoutType that matches no branch keeps the old layout manager and touch helper,
            // but still gets a new adapter.
            when (layoutType) {
                "LIST" -> {

                    val layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.room_list).layoutManager =
                        layoutManager

                    setTouchHelperToTheRecyclerView(requireView().findViewById(R.id.room_list))

                }
                "2GRID" -> {
                    val layoutManager = GridLayoutManager(context, 2)
                    requireView().findViewById<RecyclerView>(R.id.room_list).layoutManager =
                        layoutManager

                    setTouchHelperToTheRecyclerViewGrid(requireView().findViewById(R.id.room_list))

                }
                "3GRID" -> {
                    val layoutManager = GridLayoutManager(context, 3)
                    requireView().findViewById<RecyclerView>(R.id.room_list).layoutManager =
                        layoutManager

                    setTouchHelperToTheRecyclerViewGrid(requireView().findViewById(R.id.room_list))

                }
            }

            // A fresh adapter makes the RecyclerView create new holders, so rows are inflated with
            // the current layout.
            roomAdapter = RoomAdapter()
            requireView().findViewById<RecyclerView>(R.id.room_list).adapter = roomAdapter

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results from AddEditRoomFragment are handled; any other request goes straight to
        // super.
        if (resultCode == RESULT_OK && requestCode == requestAddEditRoom) {

            // Room data and order are read again from the database, since the editor may have
            // added, renamed or changed a room.
            rooms = getSortedRooms()

            Log.e(" room==", "in onActivityResult of RoomListFragment rooms = ${rooms.size}")

            // If the screen started empty, no adapter was ever built, so this builds one. If rooms
            // is still empty, it only shows the empty state.
            if (roomAdapter == null) {
                setRoomLayoutManager()
            }

            // Guards the !!, because no adapter exists while the list is empty.
            if (rooms.size > 0) {
                roomAdapter!!.notifyDataSetChanged()
            }

            if (rooms.isNotEmpty()) {
                requireView().findViewById<Group>(R.id.no_rooms_group).visibility = View.GONE
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
