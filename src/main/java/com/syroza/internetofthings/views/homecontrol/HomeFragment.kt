/*
 * Shows the home screen: on phones a horizontal strip of appliance categories, and a room list
 * drawn as a list, a two-column grid or a three-column grid, with the chosen layout stored in the
 * database under "roomLayoutType". Room data is read off the main thread by RoomsDataTask into the
 * companion's shared allRoomsArrList, along with index-aligned on-counts and per-room
 * serial-number lists that RoomAdapter binds from. refreshList, reached through the CallbackForUI
 * listener registered in onCreate, recounts only the rooms holding an updated serial number. Taps
 * open room, appliance, lock, camera, scene and room-settings screens through fragment
 * transactions, and target-fragment request codes bring results back to onActivityResult.
 * onCreateView must run before the other members, because it sets mDbManager, roomRecycler and the
 * adapter.
 */
package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForRgb
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.SceneExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.addappliance.AddApplianceFragment
import com.syroza.internetofthings.views.camera.CameraListPreviewActivity
import com.syroza.internetofthings.views.customviews.AddSceneView
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.lock.LockHomeFragment
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.StringListAdapter
import com.syroza.internetofthings.views.settings.module_settings.CurtainSettingsFragment
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment
import com.syroza.internetofthings.views.settings.room_structure.AddEditRoomFragment
import com.syroza.internetofthings.views.settings.room_structure.RoomListFragment
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref

/**
 * Home Fragment contains three types of Layout :-
 * 1. LIST
 * 2. 2GRID
 * 3. 3GRID
 */
class HomeFragment : Fragment(), CallbackForUI {


    /**
     * Placeholder shown while rooms load; only the LIST branch of RoomAdapter.onBindViewHolder
     * stops and hides it.
     */
    private lateinit var shimmerFrameLayout: ShimmerFrameLayout
    /**
     * Copied from HomeActivity in onCreateView. When true, the appliance strip is not built, the
     * selected room row is highlighted, and the first room opens automatically once loading
     * finishes.
     */
    private var isTab: Boolean = false
    /**
     * Replaced with a new instance on every setCurrentLayout call, so view holders are inflated
     * again for the current layoutType.
     */
    private var roomAdapter: RoomAdapter? = null
    /**
     * Index into allRoomsArrList of the room whose favourite scenes are being added, edited or
     * deleted. getBundleForAddScene and the long-click handlers set it, and onActivityResult and
     * deleteFavScene read it back later, so it must not change while a scene screen or dialog is
     * open.
     */
    private var roomPosition = 0
    /**
     * Read from the database in onCreateView. Only the value 1 allows adding or editing scenes and
     * shows the room edit and manage options; any other value gets the guest-mode toast or hidden
     * buttons.
     */
    var rollId: Int = 0
    /**
     * Captured in onCreateOptionsMenu. The change-layout button in the room popup drives layout
     * changes through this menu, so that button depends on the options menu having been created
     * first.
     */
    private lateinit var mMenu: Menu
    /**
     * Kept so that onOptionsItemSelected can ignore further layout taps while the keep-or-revert
     * prompt is showing.
     */
    private var keepLayoutChangesDialog: BoxImageDialog? = null
    lateinit var mDbManager: DatabaseManager
    private lateinit var roomRecycler: RecyclerView
    /**
     * Labels for the appliance strip. ApplianceAdapter and goToInnerRoom compare against these
     * same strings, so each label must match exactly in all three places.
     */
    private var appliancesList = ArrayList<String>()
    /**
     * Passed to setTargetFragment. onActivityResult handles this code, roomEditRequestCode,
     * roomChnageOrderRequestCode and manageRoomRequestCode.
     */
    private var roomSceneRequestCode = 2222
    private var roomEditRequestCode = 444
    private var roomChnageOrderRequestCode = 333
    private var manageRoomRequestCode = 555
    private val appSettingRequestCode = 555
    private var roomId = ""
    private var currentDeviceId = ""
    /**
     * Holds one of "LIST", "2GRID" or "3GRID". The menu code and setCurrentLayout treat any other
     * value as LIST, but onBindViewHolder only fills rows for these three exact strings.
     */
    var layoutType = "LIST"
    private var roomPositionUtil: RoomPositionUtil? = null

    /**
     * On-appliance count per room, kept at the same index as allRoomsArrList. Binding reads it
     * with getOrElse, so a row bound before the counts exist shows 0.
     */
    private var roomOnCountList = ArrayList<Int>()

    /**
     * Last result of goToInnerRoom's per-appliance query. A label with no matching branch leaves
     * the previous value in place.
     */
    private var roomsDataList = RoomData()

    /**
     * Keyed by room id, delimiter and list index. For example, room id "R7" at position 2 gives
     * the key "R7-2". refreshRoomOnCountForSerialNumber splits the key back into the id and the
     * position.
     */
    private var roomSrNumListMap = HashMap<String, ArrayList<String>>()
    /**
     * Its text size is set each time a RoomAdapter is constructed.
     */
    private val textPaint = Paint()
    private val delimiter = "-"

    /**
     * Besides building the arguments, records the room position and id as side effects.
     * onActivityResult uses that position to find the room when the new scene comes back.
     */
    private fun getBundleForAddScene(favScenes: String, roomPos: Int): Bundle {
        roomPosition = roomPos
        roomId = allRoomsArrList[roomPosition].roomId
        Log.e("sceneData==", "in controlRoomInner roomId =" + roomId)
        return bundleOf(
            "callFrom" to "addSceneForRoom",
            "roomId" to roomId,
            "roomFavScenes" to favScenes
        )
    }

    /**
     * Shows only the icon for the next layout in the cycle LIST → 2GRID → 3GRID → LIST. It reaches
     * the toolbar menu through HomeActivity, and each step is skipped when the activity, the
     * toolbar or its menu is null.
     */
    private fun setCurrentTypeMenu() {
        when (layoutType) {
            "2GRID" -> {
                // change 2x2 icon to 3x3 icon on menu
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.three_column_grid)?.isVisible = true
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.list)?.isVisible = false
            }
            "3GRID" -> {
                // change 3x3 icon to list icon on menu
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.three_column_grid)?.isVisible = false
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.list)?.isVisible = true
            }
            else -> {
                // change list icon to 2x2 icon on menu
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.two_column_grid)?.isVisible = true
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.three_column_grid)?.isVisible = false
                (activity as HomeActivity?)?.centerTitleToolbar
                    ?.menu?.findItem(R.id.list)?.isVisible = false
            }
        }
    }

    /**
     * Stores this instance in the companion homeFragment and registers it under the key
     * "HomeFragment" for UI callbacks. onDestroy removes it under the same key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeFragment = this
        AWSSubscriptionAndFeedback(context!!).addListenerForUI("HomeFragment", this)
        Log.d("HomeFragment", "onCreate Called")
    }

    /**
     * Order matters here. The database manager is created first because role, layout and room
     * queries all use it. setCurrentLayout runs before RoomsDataTask starts, so an adapter already
     * exists when the task notifies it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.lay_home_fragment, container, false)
        Log.d("HomeFragment", "onCreateView Called rollId == $rollId")
        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, context!!))
        mDbManager = DatabaseManager(context!!)
        roomPositionUtil = RoomPositionUtil(mDbManager)
        // Role id sets which scene and room actions are open for the rest of this view's life.
        rollId = mDbManager.getRollId()

        // Falls back to false when the activity is null.
        isTab = (activity as HomeActivity?)?.isTab?:false

        shimmerFrameLayout = view.findViewById(R.id.shimmer_frame_layout)

        // Room Appliance Adapter
        if (!isTab) {
            // Insertion order here is the display order of the strip.
            appliancesList = ArrayList(7)
            appliancesList.add(resources.getString(R.string.home_light))
            appliancesList.add(resources.getString(R.string.home_fan))
            appliancesList.add(resources.getString(R.string.home_remotes))
            appliancesList.add(resources.getString(R.string.home_curtains))
            appliancesList.add(resources.getString(R.string.home_lock))
            appliancesList.add(resources.getString(R.string.home_power))
            appliancesList.add(resources.getString(R.string.home_moodlight))
            // Literal, not a string resource; ApplianceAdapter matches this exact text to show the
            // camera icon and to open the camera screen.
            appliancesList.add("Camera")
            val applianceAdapter = ApplianceAdapter(appliancesList)
            val layoutManager = LinearLayoutManager(context!!)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            val recyclerView = view.findViewById<RecyclerView>(R.id.appliances_recycler_view)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = applianceAdapter
        }

        roomRecycler = view.findViewById(R.id.room_recycler_view)

        currentDeviceId = mDbManager.getCurrentDeviceId()
        // "NA" marks that no layout has been saved yet; that case falls back to LIST.
        val layoutFromDb = mDbManager.getStringUiDataFor("roomLayoutType")
        layoutType = if (layoutFromDb == "NA") "LIST" else layoutFromDb
        setCurrentLayout()

        // Cleared first so the new adapter starts empty. The background task then replaces the
        // list with fresh database rows.
        allRoomsArrList.clear()
        // Runs on the thread pool so the database reads stay off the main thread. onPostExecute
        // then notifies roomAdapter.
        RoomsDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        // consume clicks on the fragment's root view
        view.setOnClickListener { }

        return view
    }

    /**
     * Builds a new adapter as well as a new layout manager, because onCreateViewHolder picks the
     * item layout from layoutType. Holders inflated for the old layout do not have the views the
     * new branch looks up.
     */
    private fun setCurrentLayout() {
        setCurrentTypeMenu()
        val gridLayoutManager = when (layoutType) {
            "2GRID" -> GridLayoutManager(context!!, 2)
            "3GRID" -> GridLayoutManager(context!!, 3)
            else -> LinearLayoutManager(context!!)
        }
        // This to prevent the fade animation when we rebind the view
        (roomRecycler.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        roomAdapter = RoomAdapter()
        // Scheduled before the new manager and adapter are attached, so the next layout pass
        // animates the rows in.
        roomRecycler.scheduleLayoutAnimation()
        roomRecycler.layoutManager = gridLayoutManager
        roomRecycler.adapter = roomAdapter
    }

    /**
     * Results come from fragments started with setTargetFragment, and only RESULT_OK is handled.
     * For a new scene, the id is added to the room's comma-separated favourite string unless it is
     * already there. For example, "NA" plus S9 gives "S9"; "S1" plus S3 gives "S1,S3"; "S1,S2"
     * plus S2 stays unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == roomSceneRequestCode) {
                // Assumes the scene screen always returns an intent on RESULT_OK; a null intent
                // throws here.
                val sName = data!!.getStringExtra("sceneName")
                val sId = data.getStringExtra("sceneId")
                Toast.makeText(context!!, "$sName  Created..", Toast.LENGTH_SHORT).show()

                // Relies on roomPosition having been set by getBundleForAddScene, or by a
                // long-click handler, before the scene screen opened.
                val favSceneIdStr = allRoomsArrList[roomPosition].favouriteScene
                val updatedFavSceneStr = if (favSceneIdStr == "NA") {
                    sId!!
                } else {
                    val favSceneIdList = ArrayList<String>()
                    // A single id has no comma, so it is added whole instead of being split.
                    if (!favSceneIdStr.contains(","))
                        favSceneIdList.add(favSceneIdStr)
                    else
                        favSceneIdList.addAll(favSceneIdStr.split(","))
                    if (!favSceneIdList.contains(sId)) {
                        "$favSceneIdStr,$sId"
                    } else {
                        favSceneIdStr
                    }
                }
                // Only the in-memory room is updated here. The row is then rebound so the new
                // favourite appears.
                if (allRoomsArrList[roomPosition].favouriteScene != updatedFavSceneStr)
                    allRoomsArrList[roomPosition].favouriteScene = updatedFavSceneStr

                roomAdapter!!.notifyItemChanged(roomPosition)
                Log.e(
                    "favv==",
                    "in onActivityResult of HomeFragment roomFavScenes = ${allRoomsArrList[roomPosition].favouriteScene}"
                )

            } else if (requestCode == roomChnageOrderRequestCode || requestCode == roomEditRequestCode|| requestCode == manageRoomRequestCode) {
                // After a room edit, a reorder or room management, the menu is refreshed and every
                // room is reloaded, since names, order or membership may have changed.
                setCurrentTypeMenu()
                allRoomsArrList.clear()
                RoomsDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                // Fires right away, while the task is still loading, so the list briefly shows the
                // cleared state. The task notifies again when it finishes.
                roomAdapter!!.notifyDataSetChanged()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on the RoomsDataTask background thread. It replaces the shared room list, rebuilds
     * roomOnCountList in the same order, and records each room's distinct serial numbers under the
     * "id-index" key that refreshRoomOnCountForSerialNumber parses.
     */
    private fun getAllRoomsData() {
        allRoomsArrList = mDbManager.getAllRoomsData(false, "", true)
        roomOnCountList.clear()
        if (allRoomsArrList.size > 0) {

            for (index in 0 until allRoomsArrList.size) {
                val serialNumList: ArrayList<String>
                val roomID = allRoomsArrList[index].roomId
                val roomOnCount = mDbManager.getRoomOnCountFromRoomId(roomID)
                serialNumList = mDbManager.getDistinctSerialNumbersFromRoomId(roomID)
                roomOnCountList.add(roomOnCount)
                // For example, room "R7" at index 2 is stored under "R7-2" with that room's serial
                // numbers.
                roomSrNumListMap["$roomID$delimiter$index"] = serialNumList
            }
        }
    }

    // Adapter for room items in LIST, 2GRID and 3GRID layouts
    inner class RoomAdapter : RecyclerView.Adapter<RoomAdapter.RoomViewHolder>() {

        /**
         * Position of the highlighted row. It is only used on tablets in LIST layout to show the
         * stroke and bar views.
         */
        var selectedRoom = 0


        /**
         * Keeps no view references. Every bind looks views up by id, and the ?. lookups let one
         * bind path serve item layouts that lack some of those views.
         */
        inner class RoomViewHolder(item: View) : RecyclerView.ViewHolder(item)

        /**
         * Reads the shared companion list directly, so any change to allRoomsArrList needs a
         * notify call to reach the screen.
         */
        override fun getItemCount(): Int {
            return allRoomsArrList.size
        }


        init {
            // Sets the fragment-wide textPaint size in pixels from the room-name dimension.
            textPaint.textSize = resources.getDimensionPixelSize(R.dimen.room_name_size) * 1f
        }

        /**
         * Layout is :-
         * 1. LIST
         * 2. 2GRID
         * 3. 3GRID
         * @param parent
         * @param viewType
         * @return RoomViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
            // Ignores viewType. The layout is fixed by layoutType when the holder is created,
            // which is why setCurrentLayout swaps in a new adapter.
            return when (layoutType) {
                "2GRID" -> RoomViewHolder(
                    layoutInflater.inflate(
                        R.layout.room_settings_2grid_item,
                        parent,
                        false
                    )
                )
                "3GRID" -> RoomViewHolder(
                    layoutInflater.inflate(
                        R.layout.room_settings_3grid_item,
                        parent,
                        false
                    )
                )
                else -> RoomViewHolder(
                    layoutInflater.inflate(
                        R.layout.lay_adapter_control_home_room,
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * Loads the room image, either from the gallery data or from the preset room image name
         * @param roomData
         * @param imageView
         */
        fun setRoomImage(roomData: RoomData, imageView: ImageView) {
            // Gallery rooms with an image path load through Glide, with a loading placeholder and
            // a themed error image. Gallery rooms without a path use the bitmap stored in the
            // database, and leave the view as it was if none is stored. Other rooms map the stored
            // preset name to a bundled drawable.
            if (roomData.imageFromGallery == 1) {
                if (roomData.imageDetail != "NA") {
                    Glide.with(imageView)
                        .load(roomData.imageDetail)
                        .placeholder(R.drawable.loading_gif)
                        .error(ThemeUtils.getResourceId(R.attr.imageNotFound, context!!))
                        .into(imageView)
                } else {
                    val roomImage: Bitmap? = mDbManager.getRoomImage(roomData.roomId)
                    if (roomImage != null) {
                        imageView.setImageBitmap(roomImage)
                    }
                }
            } else {
                // Maps the stored preset name to a drawable; for example, "passage" shows
                // entry_way. Any unlisted name shows master_bedroom1.
                imageView.setImageResource(
                    when (mDbManager.getRoomImageFromRoomId(roomData.roomId)) {
                        "bathroom" -> R.drawable.bathroom
                        "garage" -> R.drawable.garage
                        "garden" -> R.drawable.garden
                        "passage" -> R.drawable.entry_way
                        "kitchen" -> R.drawable.kitchen
                        "drawing_room" -> R.drawable.drawing_room
                        "study_room" -> R.drawable.study_room
                        "balcony" -> R.drawable.balcony
                        "bedroom" -> R.drawable.master_bedroom1
                        "dining_room" -> R.drawable.dinning_room1
                        "bedroom_1" -> R.drawable.bedroom1
                        "bedroom_2" -> R.drawable.bedroom2
                        "bedroom_3" -> R.drawable.bedroom3
                        "bedroom_4" -> R.drawable.bedroom4
                        "living_room" -> R.drawable.living_room1
                        else -> R.drawable.master_bedroom1
                    }
                )
            }
        }

        /**
         * Binds the room item according to the current layout type
         * @param holder
         * @param position
         */
        @SuppressLint("CheckResult")
        override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {

            // Each layout branch fills its own item layout and sets click and long-click listeners
            // on every bind, so the listeners always carry the current position.
            when (layoutType) {
                "LIST" -> {
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    // On tablets the selected row shows its stroke and bar, and all other rows
                    // hide them.
                    if (isTab) {
                        holder.itemView.findViewById<ImageView>(R.id.stroke).visibility =
                            if (selectedRoom == position) View.VISIBLE else View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.bar).visibility =
                            if (selectedRoom == position) View.VISIBLE else View.GONE
                    }

                    holder.itemView.findViewById<TextView>(R.id.control_home_room_name_txt)
                        .text =
                        allRoomsArrList[position].name
                    // Backgrounds rotate by position modulo 3; for example, position 4 uses
                    // roomBackground2.
                    val numOfRoomColors = 3
                    val color =
                        arrayOf(R.attr.roomBackground1, R.attr.roomBackground2, R.attr.roomBackground3)

                    holder.itemView.findViewById<CardView>(R.id.room_card).setCardBackgroundColor(
                        ThemeUtils.getData(color[position % numOfRoomColors], context!!)
                    )

                    // Only item layouts containing fav_scene_1 show favourite scenes.
                    if (holder.itemView.findViewById<CardView>(R.id.fav_scene_1) != null) {
                        // The second element of the pair holds the favourites that still resolve
                        // to a scene name, with duplicates removed.
                        val favSceneList = getAddedFavSceneList(allRoomsArrList[position]).second
                        // Only counts 0, 1 and 2 have branches.
                        when (favSceneList.size) {
                            0 -> {
                                holder.itemView.findViewById<CardView>(R.id.fav_scene_1)?.visibility =
                                    View.GONE
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                                    ?.setInitial()

                            }
                            1 -> {
                                holder.itemView.findViewById<CardView>(R.id.fav_scene_1)?.visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                                    ?.setSceneName(favSceneList[0].name)
                                // The tag holds the scene id. The click and long-click handlers
                                // read it back with a String cast.
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                                    ?.tag = favSceneList[0].sceneId
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                                    ?.setInitial()
                            }
                            2 -> {
                                holder.itemView.findViewById<CardView>(R.id.fav_scene_1)?.visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<CardView>(R.id.fav_scene_2)?.visibility =
                                    View.VISIBLE
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                                    ?.setSceneName(favSceneList[0].name)
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                                    ?.tag = favSceneList[0].sceneId
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                                    ?.setSceneName(favSceneList[1].name)
                                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                                    ?.tag = favSceneList[1].sceneId
                            }
                        }
                    }

                    val imageView = holder.itemView.findViewById<RoundedImageView>(R.id.room_image)
                    setRoomImage(allRoomsArrList[position], imageView)


                    // When any appliance in the room is on, the count badge is shown and the ON
                    // button gets bold text and highlight colours while OFF gets the plain style;
                    // the else branch swaps the two styles and hides the badge.
                    if (roomOnCountList.getOrElse(position) { 0 } > 0) {
                        // Converts the count to text for the badge.
                        val applianceForRoomOn = "" + roomOnCountList[position]

                        holder.itemView.findViewById<Button>(R.id.on_count_badge)?.text =
                            applianceForRoomOn

                        holder.itemView.findViewById<Button>(R.id.on_count_badge)?.visibility =
                            View.VISIBLE

                        holder.itemView.findViewById<CardView>(R.id.on_count_badge_card)?.visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_on_btn)
                            ?.let {

                                // The typeface is loaded from assets on every bind, for both the
                                // on and off states.
                                it.typeface =
                                    Typeface.createFromAsset(activity?.assets, "opensans_bold.ttf")


                            }
                        holder.itemView.findViewById<CardView>(R.id.control_home_room_on_btn_card)
                            ?.setCardBackgroundColor(
                                Color.parseColor("#B5CFAF")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_on_btn)
                            ?.setTextColor(
                                Color.parseColor("#517A47")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_off_btn)
                            ?.let {
                                it.typeface =
                                    Typeface.createFromAsset(activity?.assets, "opensans_semibold.ttf")
                            }
                        holder.itemView.findViewById<CardView>(R.id.control_home_room_off_btn_card)
                            ?.setCardBackgroundColor(
                                Color.parseColor("#FFFFFF")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_off_btn)
                            ?.setTextColor(
                                Color.parseColor("#9A9A9A")
                            )
                    } else {

                        holder.itemView.findViewById<Button>(R.id.on_count_badge)?.visibility =
                            View.GONE
                        holder.itemView.findViewById<CardView>(R.id.on_count_badge_card)?.visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_on_btn)
                            ?.let {
                                it.typeface =
                                    Typeface.createFromAsset(activity?.assets, "opensans_semibold.ttf")
                            }
                        holder.itemView.findViewById<CardView>(R.id.control_home_room_on_btn_card)
                            ?.setCardBackgroundColor(
                                Color.parseColor("#FFFFFF")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_on_btn)
                            ?.setTextColor(
                                Color.parseColor("#9A9A9A")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_off_btn)
                            ?.typeface =
                            Typeface.createFromAsset(activity?.assets, "opensans_bold.ttf")
                        holder.itemView.findViewById<CardView>(R.id.control_home_room_off_btn_card)
                            ?.setCardBackgroundColor(
                                Color.parseColor("#B5CFAF")
                            )
                        holder.itemView.findViewById<TextView>(R.id.control_home_room_off_btn)
                            ?.setTextColor(
                                Color.parseColor("#517A47")
                            )
                    }



                    // Room-wide ON and OFF commands go through canProceed and a connectivity check
                    // before executing.
                    holder.itemView.findViewById<TextView>(R.id.control_home_room_on_btn)?.setOnClickListener {
                        onRoomOnClick(position)
                    }
                    holder.itemView.findViewById<TextView>(R.id.control_home_room_off_btn)?.setOnClickListener {
                        onRoomOffClick(position)
                    }


                    // A tap on an empty slot starts adding a scene; a tap on a filled slot runs
                    // that scene. A long press on a filled slot opens edit and delete options.
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                        ?.setOnClickListener {
                            onAddScene1Click(holder, position)
                        }
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                        ?.setOnClickListener {
                            onAddScene2Click(holder, position)
                        }
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                        ?.setOnLongClickListener {
                            onAddScene1LongClick(holder, position)
                        }
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                        ?.setOnLongClickListener {
                            onAddScene2LongClick(holder, position)
                        }




                    // A tap opens the room. A long press opens the room options popup and returns
                    // true so the tap does not fire too.
                    holder.itemView.findViewById<CardView>(R.id.room_card)
                        .setOnClickListener { goToRoomFromAdapter(this, position) }
                    holder.itemView.findViewById<CardView>(R.id.room_card)
                        .setOnLongClickListener {

                            showRoomMenuOptionsDialog(allRoomsArrList[position].roomId)
                            true
                        }
                }


                "2GRID" -> {
                    // The grid item layout has edit, delete and drag controls and a mask; all of
                    // them are hidden here so the item shows only image, name and on-count badge.
                    val imageView = holder.itemView.findViewById<RoundedImageView>(R.id.room_2grid_img)
                    setRoomImage(allRoomsArrList[position], imageView)
                    holder.itemView.findViewById<ImageView>(R.id.edit_2room_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.delete_2room_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.room_2drag_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<View>(R.id.transparent_mask_2grid).visibility =
                        View.GONE


                    holder.itemView.findViewById<TextView>(R.id.room_2grid_name).text =
                        allRoomsArrList[position].name

                    // Same on-count rule as the list: the badge card shows only for a count above
                    // zero.
                    if (roomOnCountList.getOrElse(position) { 0 } > 0) {
                        val applianceForRoomOn = "" + roomOnCountList[position]

                        val on_count_badge2 = holder.itemView.findViewById<TextView?>(R.id.on_count_badge_2_grid)
                        on_count_badge2?.text = applianceForRoomOn
                        val on_badge_2_card = holder.itemView.findViewById<CardView?>(R.id.on_badge_2_card)
                        on_badge_2_card?.visibility = View.VISIBLE
                    }else{
                        holder.itemView.findViewById<CardView?>(R.id.on_badge_2_card)?.visibility = View.GONE
                    }

                    // In the grid layouts the whole item takes the tap and the long press, not an
                    // inner card.
                    holder.itemView.setOnClickListener {
                        goToRoomFromAdapter(this, position)
                    }
                    holder.itemView.setOnLongClickListener {
                        showRoomMenuOptionsDialog(allRoomsArrList[position].roomId)
                        true
                    }

                }
                "3GRID" -> {
                    val imageView = holder.itemView.findViewById<RoundedImageView>(R.id.room_3grid_img)
                    setRoomImage(allRoomsArrList[position], imageView)
                    holder.itemView.findViewById<ImageView>(R.id.edit_3room_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.delete_3room_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.room_3drag_btn).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.room_3grid_name).text =
                        allRoomsArrList[position].name
                    holder.itemView.findViewById<View>(R.id.transparent_mask_3grid).visibility =
                        View.GONE

                    // Same badge rule as the other layouts, using the 3-column view ids.
                    if (roomOnCountList.getOrElse(position) { 0 } > 0) {
                        val applianceForRoomOn = "" + roomOnCountList[position]

                        holder.itemView.findViewById<TextView?>(R.id.on_count_badge_3_grid)
                            ?.text = applianceForRoomOn

                        holder.itemView.findViewById<CardView?>(R.id.on_badge_3_card)?.visibility =
                            View.VISIBLE
                    }else{
                        holder.itemView.findViewById<CardView?>(R.id.on_badge_3_card)?.visibility =
                            View.GONE
                    }

                    holder.itemView.setOnClickListener { goToRoomFromAdapter(this, position) }
                    holder.itemView.setOnLongClickListener {
                        showRoomMenuOptionsDialog(allRoomsArrList[position].roomId)
                        true
                    }

                }
            }
        }
    }

    /**
     * Loads all room data in the background, then refreshes the list on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class RoomsDataTask : AsyncTask<Unit, Unit, Unit>() {
        /**
         * Any exception is only printed. The list and counts keep whatever was loaded before the
         * failure, and binding reads counts with getOrElse.
         */
        override fun doInBackground(vararg params: Unit?) {
            try {
                Log.e("getRoomData==", "in doInBackground() BEFORE getAllRoomsData()")
                Log.e("roomPosition==", "GetRoomsDataFromDb doInBackground()")
                getAllRoomsData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Log.e(
                "getRoomData==", "in onPostExecute() isResumed = $isResumed"
                        + " AFTER getAllRoomsData() allRoomsArrList =${allRoomsArrList.size}"
            )
            // onPostExecute already runs on the main thread. The block only runs while the
            // fragment still has an activity, so a detached fragment skips the refresh.
            activity?.runOnUiThread {
                Log.e("getRoomData==", "in onPostExecute() notifyDataSetChanged called..")
                roomAdapter?.notifyDataSetChanged()
                roomRecycler.scheduleLayoutAnimation()
                // Tablets open the first room in the side pane as soon as rooms exist.
                if (isTab) {
                    if (allRoomsArrList.isNotEmpty())
                        goToRoom(0)
                }
                Log.e("roomPosition==", "GetRoomsDataFromDb onPostExecute()")
            }
        }
    }

    /**
     * Binds the fixed category labels of the phone home strip, and routes taps to lock, camera or
     * per-appliance room screens.
     */
    inner class ApplianceAdapter(private val appList: ArrayList<String>) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.lay_adapter_control_home_appliance, parent, false)
            return ApplianceViewHolder(v)
        }

        /**
         * Method to navigate Appliance Click
         * @param holder
         * @param position
         */
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            holder.item.findViewById<TextView>(R.id.control_home_app_txt).text =
                appList[position]
            // Picks each icon by comparing the label to the same string resources used to fill
            // appList; "Camera" uses a fixed drawable.
            when (appList[position]) {
                resources.getString(R.string.home_light) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.lightOnImage
                )
                resources.getString(R.string.home_fan) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.fanColoured
                )
                resources.getString(R.string.home_remotes) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.irRemotesIcon
                )
                resources.getString(R.string.home_curtains) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.curtainIcon
                )
                resources.getString(R.string.home_lock) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.lockIcon
                )
                resources.getString(R.string.home_power) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.powerModuleIcon
                )
                resources.getString(R.string.home_moodlight) -> holder.item.findViewById<ImageView>(
                    R.id.control_home_app_img
                ).setImageAttr(
                    R.attr.moodlightIcon
                )
                "Camera" -> holder.item.findViewById<ImageView>(R.id.control_home_app_img)
                    .setImageResource(R.drawable.cctv)
            }

            holder.item.findViewById<ConstraintLayout>(R.id.home_appliance_root)
                .setOnClickListener {

                    // Lock routing depends on how many locks the database returns. With exactly
                    // one, its shadow is requested and LockHomeFragment opens for it. With
                    // several, a picker is shown. With none, the module-not-added screen opens.
                    if (appList[position] == resources.getString(R.string.home_lock)) {
                        val hLk = mDbManager.getLockList()
                        if (hLk.size == 1) {
                            val listOfLocks = ArrayList<String>()
                            // Map keys are serial numbers, as passed under "serialNumber";
                            // showLockPopup lists the map values.
                            listOfLocks.add(hLk.entries.elementAt(0).key)
                            val awsHelper = AWSSubscriptionAndFeedback(activity!!)
                            // Requests the lock's shadow before navigating to the lock screen.
                            awsHelper.getShadow(hLk.entries.elementAt(0).key)
                            val home = LockHomeFragment().apply {
                                arguments = bundleOf(
                                    "serialNumber" to hLk.entries.elementAt(0).key,
                                    "callFrom" to "HomeFragment"
                                )
                            }
                            // Replaces into R.id.frame_layout_main directly rather than the frame
                            // chosen by getFrameRes.
                            fragmentManager!!.run {
                                beginTransaction()
                                    .replace(R.id.frame_layout_main, home)
                                    .addToBackStack("lockHomeFragment")
                                    .commit()
                            }
                        } else if (hLk.size > 1) {
                            showLockPopup(hLk)
                        }else{
                            goToModuleNotAddedFragment(resources.getString(R.string.home_lock))
                        }

                    } else if (appList[position] == "Camera") {
                        startActivity(Intent(context!!, CameraListPreviewActivity::class.java))
                    } else {
                        // All other labels show the rooms that contain that appliance type.
                        goToInnerRoom(appList[position])
                    }

                }

        }

        override fun getItemCount(): Int {
            return appList.size
        }

        inner class ApplianceViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }


    /**
     * When Appliance Is Clicked From Adapter
     * @param appliance
     */
    fun goToInnerRoom(appliance: String) {
        // Maps the tapped label to an appliance type code for the room query; for example, the
        // light label queries "LI". The remotes label is passed through unchanged.
        roomsDataList = when(appliance){
            resources.getString(R.string.home_light) -> mDbManager.getAllRoomsDataForAppliance("LI")
            resources.getString(R.string.home_fan) -> mDbManager.getAllRoomsDataForAppliance("FA")
            resources.getString(R.string.home_curtains) -> mDbManager.getAllRoomsDataForAppliance("CM")
            resources.getString(R.string.home_power) -> mDbManager.getAllRoomsDataForAppliance("PM")
            resources.getString(R.string.home_remotes) -> mDbManager.getAllRoomsDataForAppliance(appliance)
            resources.getString(R.string.home_moodlight) -> mDbManager.getAllRoomsDataForAppliance("ML")
            else -> roomsDataList
        }
        // Opens the room pager only when at least one room has that appliance type; otherwise
        // shows the module-not-added screen for the label.
        if (roomsDataList.applTypeArrayList.size > 0) {
            // The pager adapter is built on this fragment's fragmentManager, which must not be
            // null.
            val controlHomeFragment = ControlRoomInnerFragment1(
                ControlRoomFragment.RoomViewPagerAdapter(
                    fragmentManager!!
                )
            )
            val args = Bundle()
            args.putInt("rollId", rollId)
            // The whole RoomData result is passed as a Serializable under "otherRoom".
            args.putSerializable("otherRoom", roomsDataList)

            args.putString("callFrom", appliance)
            controlHomeFragment.arguments = args


            controlHomeFragment.enterTransition = Slide(Gravity.TOP)
            controlHomeFragment.exitTransition = Slide(Gravity.BOTTOM)

            // Replaces the content frame and adds a back-stack entry, so Back returns to the home
            // screen.
            fragmentManager!!.beginTransaction()
                .replace(getFrameRes(), controlHomeFragment)
                .addToBackStack("backStack").commit()


        } else {
            goToModuleNotAddedFragment(appliance)
        }
    }

    /**
     * Slide In Module Not added Found Fragment
     * @param remoteType @{@link String}
     */
    private fun goToModuleNotAddedFragment(remoteType: String) {
        // Slides in from the top, slides out to the bottom, and receives the label or type under
        // "remoteType".
        val moduleNotAddedFragment = ModuleNotAddedFragment()
        moduleNotAddedFragment.enterTransition = Slide(Gravity.TOP)
        moduleNotAddedFragment.exitTransition = Slide(Gravity.BOTTOM)
        val args = Bundle()
        args.putString("remoteType", remoteType)
        moduleNotAddedFragment.arguments = args
        fragmentManager!!.beginTransaction()
            .replace(getFrameRes(), moduleNotAddedFragment)
            .addToBackStack("backStack").commit()
    }

    /**
     * "IR" opens AddApplianceFragment and "CURTAIN" opens CurtainSettingsFragment. Every other
     * value, including unknown ones, opens LightFanSettingsFragment. It is added on top of this
     * fragment rather than replacing it.
     */
    fun openSettingFragment(fragmentStr: String, apDt: ApplianceData, applianceName: String) {
        val fragment = when (fragmentStr) {
            "IR" -> AddApplianceFragment()

            "ML" -> LightFanSettingsFragment()
            "RL" -> LightFanSettingsFragment()

            "FAN" -> LightFanSettingsFragment()
            "DIMM" ->  LightFanSettingsFragment()
            "LIGHT" -> LightFanSettingsFragment()
            "CURTAIN" -> CurtainSettingsFragment()
            else -> LightFanSettingsFragment()
        }
        fragment.setTargetFragment(this, appSettingRequestCode)
        // The appliance is identified by its serial number under the key "Serial Number", spaces
        // included.
        val bundle = bundleOf("callFrom" to "HomeFragment", "Serial Number" to apDt.serialNumber, "ApplianceName" to applianceName)
        fragment.arguments = bundle
        fragmentManager?.run {
            beginTransaction()
                .add(getFrameRes(), fragment)
                .addToBackStack(fragmentStr)
                ?.commit()
        }
    }

    /**
     * On tablets the side pane is replaced without a back-stack entry, so selecting rooms adds no
     * back-stack entries. On phones each room opens with a back-stack entry.
     */
    private fun goToRoom(roomPos: Int) {
        val controlRoomFragment = ControlRoomFragment()
        val args = Bundle()
        args.putInt("rollId", rollId)
        args.putInt("roomPosition", roomPos)
        args.putString("callFrom", "controlHome")
        // Passes the RoomData from the shared list, together with its position.
        args.putSerializable("otherRoom", allRoomsArrList[roomPos])
        controlRoomFragment.arguments = args

        getFrameRes().let {
            if (it == R.id.frame_layout_main_tab) {
                fragmentManager?.beginTransaction()
                    ?.replace(getFrameRes(), controlRoomFragment)
                    ?.commit()
            } else {
                fragmentManager?.beginTransaction()
                    ?.addToBackStack("backStack")
                    ?.replace(getFrameRes(), controlRoomFragment)
                    ?.commit()
            }
        }
    }


    /**
     * Walks every map entry whose serial-number list contains the updated serial. For each one it
     * reads a fresh on-count from the database and refreshes the status of matching appliances in
     * the in-memory room. It rebinds that row only when the count changed, posting the notify to
     * the UI thread.
     */
    private fun refreshRoomOnCountForSerialNumber(serialNumber: String) {
        for ((roomIDIndex, srNumListFromRoomID) in roomSrNumListMap) {
            if (srNumListFromRoomID.contains(serialNumber)) {
                val roomIDAndIndexArray = roomIDIndex.split(delimiter)
                val roomID = roomIDAndIndexArray[0]
                // The index part of the key must still be a valid position in roomOnCountList and
                // allRoomsArrList.
                val roomPos = roomIDAndIndexArray[1].toInt()
                val newRoomOnCount = mDbManager.getRoomOnCountFromRoomId(roomID)
                val oldRoomOnCount = roomOnCountList[roomPos]
                val thisRoom = allRoomsArrList[roomPos]
                val applTypes = thisRoom.applTypeArrayList.size

                for (applType in 0 until applTypes) {
                    val applSize =
                        (thisRoom.applTypeArrayList[applType] as ApplTypeRoomModel).applianceDetailList.size
                    for (appUniqueNo in 0 until applSize) {
                        val hApplObj =
                            (thisRoom.applTypeArrayList[applType] as ApplTypeRoomModel).applianceDetailList[appUniqueNo] as ApplianceData

                        if (hApplObj.serialNumber == serialNumber) {

                            // Refers to the same object as hApplObj, because thisRoom is
                            // allRoomsArrList[roomPos]. The status change lands in the shared
                            // list.
                            val applObj =
                                (allRoomsArrList[roomPos].applTypeArrayList[applType] as ApplTypeRoomModel).applianceDetailList[appUniqueNo] as ApplianceData
                            applObj.applianceStatus = mDbManager.getApplianceStatusFromAppId(
                                hApplObj.applianceId
                            )

                        }

                    }

                }

                // Status-only changes that leave the count the same do not rebind the row.
                if (oldRoomOnCount != newRoomOnCount) {
                    Log.e(
                        "count==",
                        " roomPos =$roomPos oldOnCount =$oldRoomOnCount newRoomOnCount =$newRoomOnCount"
                    )
                    roomOnCountList[roomPos] = newRoomOnCount
                    activity!!.runOnUiThread {
                        roomAdapter!!.notifyItemChanged(roomPos)
                    }


                }
            }
        }

    }

    /**
     * Applies the same next-layout icon rules as setCurrentTypeMenu, but to the freshly inflated
     * menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.grid_layout_cycle_menu, menu)
        mMenu = menu
        when (layoutType) {
            "2GRID" -> {
                menu.findItem(R.id.two_column_grid)?.isVisible = false
                menu.findItem(R.id.three_column_grid)?.isVisible = true
                menu.findItem(R.id.list)?.isVisible = false
            }
            "3GRID" -> {
                menu.findItem(R.id.two_column_grid)?.isVisible = false
                menu.findItem(R.id.three_column_grid)?.isVisible = false
                menu.findItem(R.id.list)?.isVisible = true
            }
            else -> {
                menu.findItem(R.id.two_column_grid)?.isVisible = true
                menu.findItem(R.id.three_column_grid)?.isVisible = false
                menu.findItem(R.id.list)?.isVisible = false
            }
        }
    }

    /**
     * Each item switches to the layout it names and opens the keep-or-revert prompt. A tap while
     * that prompt is showing returns false and changes nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.two_column_grid -> {
                val isShowingDialog =
                    keepLayoutChangesDialog != null && keepLayoutChangesDialog!!.isShowing
                if (isShowingDialog) {
                    return false
                }

                layoutType = "2GRID"
                changeRoomLayout()
                true
            }
            R.id.three_column_grid -> {
                val isShowingDialog =
                    keepLayoutChangesDialog != null && keepLayoutChangesDialog!!.isShowing
                if (isShowingDialog) {
                    return false
                }
                layoutType = "3GRID"
                changeRoomLayout()
                true
            }
            R.id.list -> {
                val isShowingDialog =
                    keepLayoutChangesDialog != null && keepLayoutChangesDialog!!.isShowing
                if (isShowingDialog) {
                    return false
                }
                layoutType = "LIST"
                changeRoomLayout()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Swaps in the new layout and adapter, then after 100 ms notifies again and re-runs the layout
     * animation so the rows animate in. The new layout is not saved here; the prompt that follows
     * decides whether to keep it.
     */
    private fun changeRoomLayout() {
        setCurrentLayout()
        Handler().postDelayed({
            roomAdapter?.notifyDataSetChanged()
            roomRecycler.scheduleLayoutAnimation()
        }, 100)

        showKeepLayoutChangePopup()
    }

    private fun showKeepLayoutChangePopup() {
        // A shared mutable holder, so the confirm handler and both revert blocks see the same
        // previous layout value.
        val oldLayoutType = Ref.ObjectRef<String>()
        // Read from the database, because layoutType already holds the new value at this point.
        oldLayoutType.element = mDbManager.getStringUiDataFor("roomLayoutType")

        oldLayoutType.element = if (oldLayoutType.element == "NA") "LIST" else oldLayoutType.element

        // The prompt's image shows the previous layout; an unknown stored value gives 0.
        val layoutImage = when (oldLayoutType.element) {
            "2GRID" -> getThemeResId(R.attr.lay_2x2)!!
            "3GRID" -> getThemeResId(R.attr.lay_3x3)!!
            "LIST" -> getThemeResId(R.attr.lay_list)!!
            else -> 0
        }

        // The revert button restores the previous layout and dismisses the dialog. The trailing
        // block also restores the previous layout, and HomeFragmentLayoutConfirm receives the old
        // value and this fragment.
        keepLayoutChangesDialog = BoxImageDialog(
            context!!,
            R.string.revert_prev_layout_setting,
            layoutImage,
            getString(R.string.keep_layout_settings),
            getString(R.string.keep_changes),
            HomeFragmentLayoutConfirm(oldLayoutType, this),
            getString(R.string.revert),
            { dialog: Dialog ->
                this.layoutType = oldLayoutType.element
                setCurrentLayout()
                dialog.dismiss()
            }
        ) {
            this.layoutType = oldLayoutType.element
            setCurrentLayout()
        }
        keepLayoutChangesDialog!!.show()

    }




    /**
     * Called for a device status update; only the serial number is used to recount the affected
     * rooms.
     */
    override fun refreshList(serialNumber: String, response: String) {

        refreshRoomOnCountForSerialNumber(serialNumber)


    }

    /**
     * Shared across instances. homeFragment is set in onCreate, so reading it before any instance
     * exists throws.
     */
    companion object {
        /**
         * Set true in onResume and reset to false only in onDestroy.
         */
        var isHomeFragmentForeground = false
        lateinit var homeFragment: HomeFragment
        var allRoomsArrList = ArrayList<RoomData>()
    }

    override fun subscribeStatus() {

    }

    override fun connectionStatus(connStatus: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        isHomeFragmentForeground = false
        // Removes the listener added in onCreate under the same key.
        AWSSubscriptionAndFeedback(activity).removeListenersForUI("HomeFragment")
        Log.d("VERSION_INFO==", "onDestroy() of HomeFragment called")
    }

    override fun onStop() {
        super.onStop()

        Log.d("VERSION_INFO==", "onStop() of HomeFragment called")
    }

    override fun onResume() {
        super.onResume()
        isHomeFragmentForeground = true
        Log.d("VERSION_INFO==", "onResume() of HomeFragment called")

        // Asks for an options menu, which leads to onCreateOptionsMenu; that is where mMenu gets
        // assigned.
        setHasOptionsMenu(true)

        activity?.title = getString(R.string.bottom_home)


    }

    /**
     * Empty slot text means no scene is assigned. Role 1 then opens scene creation for the room,
     * and other roles see the guest toast. With a scene assigned, the scene id from the tag runs
     * only when connected and no other scene is executing.
     */
    private fun onAddScene1Click(holder: RoomAdapter.RoomViewHolder, i: Int) {
        val sceneNameText = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
            ?.findViewById<TextView>(R.id.scene_name_text)?.text
        if (sceneNameText == "") {
            if (rollId == 1) {
                openAddEditSceneFragment(getBundleForAddScene(allRoomsArrList[i].favouriteScene, i))
            } else {
                showGuestModeToast()
            }
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                val sceneId =
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)?.tag as String
                if (canProceed(sceneId)) {
                    SceneExecution(context!!).executeScene(sceneId, "SCENE", null, null, "afternoon")
                }
            } else {
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same flow as the first slot, but compares the label text as a String.
     */
    private fun onAddScene2Click(holder: RoomAdapter.RoomViewHolder, i: Int) {
        val sceneNameText = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
            ?.findViewById<TextView>(R.id.scene_name_text)?.text
        if (sceneNameText.toString() == "") {
            if (rollId == 1) {
                openAddEditSceneFragment(getBundleForAddScene(allRoomsArrList[i].favouriteScene, i))
            } else {
                showGuestModeToast()
            }
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                val sceneId =
                    holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)?.tag as String
                if (canProceed(sceneId)) {
                    SceneExecution(context!!).executeScene(sceneId, "SCENE", null, null, "afternoon")
                }
            } else {
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Acts only when the slot holds a scene and the role is 1. It stores the room position for the
     * later delete. Always returns true so the long press never also fires the tap.
     */
    private fun onAddScene1LongClick(holder: RoomAdapter.RoomViewHolder, i: Int): Boolean {
        val sceneNameView = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
            ?.findViewById<TextView>(R.id.scene_name_text)
        if (sceneNameView!!.text.toString() != "" && rollId == 1) {
            roomPosition = i
            val sceneName = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)
                ?.findViewById<TextView>(R.id.scene_name_text)?.text.toString()

            showEditDeleteDialog(
                sceneName,
                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView1)?.tag as String,
                allRoomsArrList[i].roomId
            )
        }
        return true
    }

    private fun onAddScene2LongClick(holder: RoomAdapter.RoomViewHolder, i: Int): Boolean {
        val sceneNameView = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
            ?.findViewById<TextView>(R.id.scene_name_text)
        // Same condition as the first slot's long press, for the second slot.
        if (sceneNameView!!.text != "" && rollId == 1) {
            roomPosition = i
            val sceneName = holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)
                ?.findViewById<TextView>(R.id.scene_name_text)?.text.toString()

            showEditDeleteDialog(
                sceneName,
                holder.itemView.findViewById<AddSceneView>(R.id.addSceneView2)?.tag as String,
                allRoomsArrList[i].roomId
            )
        }
        return true
    }

    /**
     * Sends an all-on command for every appliance in the room after removeRgb filters them. It is
     * blocked while another scene runs or with no connection, and shows a toast when nothing
     * remains to command.
     */
    private fun onRoomOnClick(position: Int) {
        if (canProceed(allRoomsArrList[position].roomId)) {
            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                val appliances = mDbManager.getAppliancesInRoom(allRoomsArrList[position].roomId, false, "", false, "")
                val applianceList = CheckForRgb().removeRgb(appliances)
                Log.e(
                    "appSize==",
                    "appDataList = " + applianceList.size + " roomName = " + allRoomsArrList[position].name
                )
                if (applianceList.size > 0) {
                    SceneExecution(context!!).executeScene(null, "ROOM", applianceList, "ALL_ON", "night")
                    return
                }
                Toast.makeText(context!!, "No appliances to execute this command", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Mirror of onRoomOnClick, sending an all-off command instead.
     */
    private fun onRoomOffClick(position: Int) {
        if (canProceed(allRoomsArrList[position].roomId)) {
            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                val appliances = mDbManager.getAppliancesInRoom(allRoomsArrList[position].roomId, false, "", false, "")
                val applianceList = CheckForRgb().removeRgb(appliances)
                if (applianceList.size > 0) {
                    SceneExecution(context!!).executeScene(null, "ROOM", applianceList, "ALL_OFF", "morning")
                    return
                }
                Toast.makeText(context!!, "No appliances to execute this command", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On tablets it also moves the highlight to the tapped row before opening the room.
     */
    private fun goToRoomFromAdapter(roomAdapter: RoomAdapter, position: Int) {
        if (isTab) {
            roomAdapter.selectedRoom = position
            roomAdapter.notifyDataSetChanged()
        }
        goToRoom(position)
    }


    /**
     * Scene and room commands are allowed only while HomeActivity.sceneExecutionStat is "NA". Any
     * other value shows the in-progress toast and returns false. scId is only logged.
     */
    fun canProceed(scId: String): Boolean {
        Log.e("ddd==", "HomeActivity.sceneExecutionStat = ${HomeActivity.sceneExecutionStat}")
        return if (HomeActivity.sceneExecutionStat != "NA") {
            Log.e(
                "ddd==", "home id = ${HomeActivity.executionEceneTextView!!.tag}" +
                        " current = $scId"
            )
            Toast.makeText(context!!, R.string.scene_exe_is_in_progress, Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }

    /**
     * Hides the executing-scene card and resets the status to "NA", but only when the card is
     * visible and its tag equals this scene id. This runs before editing a scene and after
     * deleting one.
     */
    fun checkAndHideSceneExecutionDialog(sceneId: String) {
        HomeActivity.executingSceneCard!!.run {
            if (visibility == View.VISIBLE) {
                Log.e(
                    "ddd==", "home scId = ${HomeActivity.executionEceneTextView!!.tag}" +
                            " current scId = $sceneId"
                )
                if (HomeActivity.executionEceneTextView!!.tag == sceneId) {
                    HomeActivity.executingSceneCard!!.run {
                        visibility = View.GONE
                        HomeActivity.sceneExecutionStat = "NA"
                    }
                }
            }
        }

    }

    private fun showGuestModeToast() {
        Toast.makeText(context!!, "This feature is disabled in guest mode.", Toast.LENGTH_SHORT).show()
    }

    /**
     * The edit/delete popup closes as soon as the confirmation dialog opens. Confirming flags the
     * scene, removes it from the favourites of the room at roomPosition, updates download status
     * for room and scene data, clears the executing card if it matches, shows a snackbar and
     * starts the batch operation for the deleted scene.
     */
    @TargetApi(23)
    private fun showDeleteScenePopUp(sceneName: String, popupWindow: PopupWindow, sceneTimestamp: String) {
        BoxDialog(
            context!!,
            getString(R.string.are_you_sure_you_want_to_delete_scene, sceneName),
            getString(R.string.yes),
            { dialogInterface: DialogInterface ->
                mDbManager.updateFlagForScene(sceneTimestamp, "200000")
                deleteFavScene(sceneTimestamp, allRoomsArrList[roomPosition])
                DownloadStatusStringUtil().updateDownloadStatus(
                    mDbManager,
                    arrayListOf("roomData", "sceneData")
                )
                checkAndHideSceneExecutionDialog(sceneTimestamp)
                (activity as HomeActivity?)?.showSnackBar(
                    getString(
                        R.string.scene_deleted_successfully,
                        mDbManager.getSceneNameFromSceneId(sceneTimestamp)
                    )
                )
                BatchOperationController(activity!!.applicationContext)
                    .performBatchWhenSceneDeleted(sceneTimestamp)
                dialogInterface.dismiss()
            },
            getString(R.string.no),
            { dialogInterface: DialogInterface -> dialogInterface.dismiss() }
        ).show()
        popupWindow.dismiss()
    }

    /**
     * Opens only when no scene is executing. The bottom popup offers edit, which reopens the scene
     * editor with the scene's id, name, image and room; delete, which asks for confirmation; and
     * cancel.
     */
    @SuppressLint("InflateParams")
    private fun showEditDeleteDialog(sceneName: String, sceneId: String, roomId: String) {
        if (canProceed(sceneId)) {
            val dialogView =
                layoutInflater.inflate(R.layout.schedule_edit_delete_dialog, null)
            val popupWindow = PopupWindow(
                dialogView,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                true
            )
            popupWindow.isOutsideTouchable = false
            popupWindow.animationStyle = R.style.SlideInBottom
            popupWindow.showAtLocation(
                view!!.findViewById<ConstraintLayout>(R.id.home_root_view),
                Gravity.BOTTOM, 0, 0
            )

            popupWindow.dimBehind()

            dialogView.findViewById<Button>(R.id.schedule_edit_button).setOnClickListener {
                popupWindow.dismiss()
                checkAndHideSceneExecutionDialog(sceneId)
                val model = Bundle().apply {
                    putString("callFrom", "editSceneForRoom")
                    putString("sceneId", sceneId)
                    putString("sceneName", sceneName)
                    putString("sceneImage", mDbManager.getSceneImageFromSceneId(sceneId))
                    putString("roomId", roomId)
                }
                openAddEditSceneFragment(model)
            }


            dialogView.findViewById<Button>(R.id.schedule_delete_button).setOnClickListener {
                showDeleteScenePopUp(sceneName, popupWindow, sceneId)
            }
            dialogView.findViewById<Button>(R.id.schedule_cancel_button).setOnClickListener {
                popupWindow.dismiss()
            }
        }
    }

    /**
     * Tags the request with "fromWhere" and targets roomSceneRequestCode, so results from both
     * adding and editing land in the scene branch of onActivityResult. The editor is added on top
     * of this fragment.
     */
    private fun openAddEditSceneFragment(bundle: Bundle) {
        bundle.putString("fromWhere", "HomeFragment")
        val fragment = SceneAddEditFragment()
        fragment.arguments = bundle
        fragment.setTargetFragment(this, roomSceneRequestCode)
        fragmentManager?.run {
            beginTransaction()
                ?.add(getFrameRes(), fragment)
                ?.addToBackStack("")?.commit()
        }
    }

    /**
     * Rewrites the room's favourites without the given id, in the database and in memory, then
     * rebinds the row. For example, "S1,S2,S3" minus S2 becomes "S1,S3", and removing the only id
     * stores "NA". Ids that no longer resolve to a scene name are dropped from the rewritten
     * string as well.
     */
    private fun deleteFavScene(scId: String, roomData: RoomData) {
        val favSceneList = getAddedFavSceneList(roomData).first

        if (favSceneList.contains(scId))
            favSceneList.remove(scId)

        val favScStrToUpdate =
            if (favSceneList.size == 0) "NA" else favSceneList.joinToString(",") { it.toString() }
        // Writes to the room at roomPosition, not to roomData's own id, so both must point to the
        // same room.
        mDbManager.updateRoomFavouriteScene(favScStrToUpdate, allRoomsArrList[roomPosition].roomId)
        allRoomsArrList[roomPosition].favouriteScene = favScStrToUpdate
        Log.e("favv==", "in updateDeleteFavScene scTs = $scId favScStrToUpdate = $favScStrToUpdate")
        roomAdapter!!.notifyItemChanged(roomPosition)
    }

    /**
     * Returns the ids and the SceneData of favourites that resolve to a scene name, skipping
     * unknown ids and duplicates. For example, "S1,S1,S4" where S4 has no name gives (["S1"],
     * [S1]); "NA" gives two empty lists.
     */
    fun getAddedFavSceneList(roomData: RoomData): Pair<ArrayList<String>, ArrayList<SceneData>> {
        val favSceneList = arrayListOf<SceneData>()
        val favSceneTsList = arrayListOf<String>()
        val favSceneStr = roomData.favouriteScene
        if (favSceneStr != "NA") {
            val favSceneArray = arrayListOf<String>()
            if (!favSceneStr.contains(",")) {
                favSceneArray.add(favSceneStr)
            } else {
                favSceneArray.addAll(favSceneStr.split(","))
            }
            for (scId in favSceneArray) {
                val sName = mDbManager.checkAndGetSceneNameFromSceneId(scId)
                if (sName != "NA" && !favSceneTsList.contains(scId)) {
                    favSceneList.add(
                        SceneData(
                            sceneId = scId,
                            name = sName
                        )
                    )
                    favSceneTsList.add(scId)
                }
            }

        }
        Log.e("favSceneList==", "favSceneTsList = $favSceneTsList")
        return Pair(favSceneTsList, favSceneList)
    }

    /**
     * Bottom popup of room actions. Roles other than 1 lose edit and manage, but can still change
     * order and layout.
     */
    @SuppressLint("InflateParams")
    private fun showRoomMenuOptionsDialog(roomId: String) {
        val dialogView =
            layoutInflater.inflate(R.layout.lay_room_long_press_actions, null)
        val popupWindow = PopupWindow(
            dialogView,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow.isOutsideTouchable = false
        popupWindow.animationStyle = R.style.SlideInBottom
        popupWindow.showAtLocation(
            view!!.findViewById<ConstraintLayout>(R.id.home_root_view),
            Gravity.BOTTOM, 0, 0
        )

        popupWindow.dimBehind()
        if (rollId != 1) {
            dialogView.findViewById<Button>(R.id.edit_room_button).visibility = View.GONE
            dialogView.findViewById<Button>(R.id.manage_room_button).visibility = View.GONE
            dialogView.findViewById<View>(R.id.room_options_view1).visibility = View.GONE
            dialogView.findViewById<View>(R.id.room_options_view2).visibility = View.GONE
        }
        dialogView.findViewById<Button>(R.id.edit_room_button).setOnClickListener {

            val fragment = AddEditRoomFragment()
            fragment.arguments = bundleOf("MENU_ACTION" to "edit_room", "roomId" to roomId)

            // Editing returns through roomEditRequestCode, which triggers a full room reload in
            // onActivityResult.
            fragment.setTargetFragment(this, roomEditRequestCode)
            fragmentManager?.run {
                beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )?.add(getFrameRes(), fragment)?.addToBackStack("")?.commit()
            }
            popupWindow.dismiss()

        }
        dialogView.findViewById<Button>(R.id.manage_room_button).setOnClickListener {

            val fragment = RoomListFragment()
            fragment.arguments = bundleOf("MENU_ACTION" to "manage_room")
            fragment.setTargetFragment(this, manageRoomRequestCode)

            fragmentManager?.run {
                beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )?.add(getFrameRes(), fragment)?.addToBackStack("")?.commit()
            }
            popupWindow.dismiss()

        }
        dialogView.findViewById<Button>(R.id.change_order_button).setOnClickListener {

            val fragment = RoomListFragment()
            fragment.arguments = bundleOf("MENU_ACTION" to "change_order")
            fragment.setTargetFragment(this, roomChnageOrderRequestCode)

            fragmentManager?.run {
                beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )?.add(getFrameRes(), fragment)?.addToBackStack("")?.commit()
            }
            popupWindow.dismiss()

        }
        // Triggers the menu item for the next layout, so it passes through onOptionsItemSelected
        // and its open-prompt check. mMenu must already be set.
        dialogView.findViewById<Button>(R.id.change_layout_button).setOnClickListener {
            when (layoutType) {
                "2GRID" -> {
                    mMenu.performIdentifierAction(R.id.three_column_grid, 0)
                }
                "3GRID" -> {
                    mMenu.performIdentifierAction(R.id.list, 0)
                }
                else -> {
                    mMenu.performIdentifierAction(R.id.two_column_grid, 0)
                }

            }
            popupWindow.dismiss()
        }
        dialogView.findViewById<Button>(R.id.room_menu_cancel_button).setOnClickListener {
            popupWindow.dismiss()
        }
    }

    /**
     * Picks the tablet or phone content frame; it falls back to the phone frame when the activity
     * is null.
     */
    fun getFrameRes(): Int {
        return if ((activity as HomeActivity?)?.isTab == true) {
            R.id.frame_layout_main_tab
        } else {
            R.id.frame_layout_main
        }
    }

    /**
     * Shows the lock names in a full-screen dialog with a transparent background. Selection is
     * handed to HomeFragmentLockSelector together with the dialog and the map.
     */
    private fun showLockPopup(hLk: HashMap<String, String>) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.lock_list_dialog)
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.findViewById<RecyclerView>(R.id.lock_list_recyclerview).adapter = StringListAdapter(
            hLk.values.toCollection(arrayListOf()),
            LinkedHashSet<Int>(),
            HomeFragmentLockSelector(dialog,hLk,this),
            true
        )

        dialog.findViewById<RecyclerView>(R.id.lock_list_recyclerview).layoutManager =
            LinearLayoutManager(context!!)

        dialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()


    }

}
