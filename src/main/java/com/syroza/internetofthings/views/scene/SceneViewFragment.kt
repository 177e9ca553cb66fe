/*
 * Shows the user's scenes in a RecyclerView as a list, a 2-column grid or a 3-column grid, and
 * runs three modes (normal, edit and change-order) from the options menu. setSceneLayoutManager
 * reloads sceneDataList from ScenePositionUtil, picks the layout manager and drag helper for
 * layoutType, and installs a fresh SceneAdapter; the adapter reads isEdit and isChangeOrder to
 * decide which buttons each row shows. Adding and editing open SceneAddEditFragment for a result.
 * Deleting first clears the scene from its assigned scene controllers, gathering SUCCESS and
 * FAILED replies through onTeachScene, then runs deleteOperation once the reply count matches the
 * controller count or the user forces it. Dragging only swaps items in memory; the new order is
 * saved as a comma-separated id string when Done is pressed.
 */
package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.BoxImageDialog
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.SceneExecution
import com.syroza.internetofthings.utility.ScenePositionUtil
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.widget.SceneWidgetProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Collections

import androidx.core.view.ViewCompat

class SceneViewFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {
    /**
     * Assigned in onCreateView, so no database call may run before the view is created.
     */
    private lateinit var dbManager: DatabaseManager
    /**
     * Builds the scene list in its stored display order; every reload of sceneDataList goes
     * through it.
     */
    private lateinit var scenePositionUtil: ScenePositionUtil

    /**
     * Captured in onCreateOptionsMenu and null before then, so every menu update uses safe calls
     * and does nothing until the menu exists.
     */
    private var mMenu: Menu? = null
    /**
     * Passed to setTargetFragment when SceneAddEditFragment is opened, and matched in
     * onActivityResult to know the reply comes from that screen.
     */
    private val sceneAddEditRequest = 1000

    /**
     * Layout stored in the database when the keep-or-revert popup opened; the popup compares
     * against it and reverts to it.
     */
    private var layoutTypeDb = "NA"
    /**
     * Layout currently on screen: "LIST", "2GRID" or "3GRID". It selects the layout manager, the
     * item layout and the bind branch, so it must change only together with a call to
     * setSceneLayoutManager.
     */
    private var layoutType = "NA"

    /**
     * Edit mode shows edit and delete buttons per row; it is set from the menu and cleared by Done
     * or when the list becomes empty.
     */
    private var isEdit = false
    /**
     * Change-order mode shows drag handles; it also decides whether Done saves the new order.
     */
    private var isChangeOrder = false

    /**
     * Index into sceneDataList of the scene chosen for deletion or the popup. It is read again
     * after asynchronous controller replies, so it must still point at the same scene then.
     */
    private var clickPosition = 0

    /**
     * Replaced each time a non-empty list is laid out; the row touch listeners call startDrag on
     * it by hand because long-press dragging is turned off.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private var sceneAdapter: SceneAdapter? = null
    /**
     * Backing list for SceneAdapter. Reloads replace it as a whole, while drags swap its items in
     * place.
     */
    private var sceneDataList: ArrayList<SceneData> = ArrayList()
    /**
     * Read in onViewCreated. A value of 2 hides the add button and the edit menu item; a value of
     * 1 makes layout and order changes be pushed through InstantUpdateController.
     */
    private var rollId: Int = 0

    private val scContLogTag = "sceneCont=="

    /**
     * Counts user retries during one deletion. With 0 or 1 another network attempt is allowed;
     * past that, the local controller data is cleared without asking.
     */
    private var retryCount = 0

    /**
     * Serial numbers of controllers that answered SUCCESS in the current deletion round;
     * duplicates are never added.
     */
    private var successSceneContList: ArrayList<String> = ArrayList()
    /**
     * Serial numbers of controllers that answered FAILED; cleared before each retry and by
     * doSuccessWork("ALL").
     */
    private var failSceneContList: ArrayList<String> = ArrayList()
    /**
     * Controllers bound to the scene being deleted. After a round with failures it is narrowed to
     * the failed ones, so the next round only waits for those.
     */
    private var scContDataList: ArrayList<SceneController> = ArrayList()

    /**
     * Shown while controller replies are pending and dismissed in checkIfAllS4mRespond once every
     * reply is counted.
     */
    private var progressDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_scene_view, container, false)

        // Without this call Android never calls onCreateOptionsMenu for this fragment, and mMenu
        // would stay null.
        setHasOptionsMenu(true)

        // The fragment is attached during onCreateView, so the context is available here.
        dbManager = DatabaseManager(context!!)
        scenePositionUtil = ScenePositionUtil(dbManager)

        // "NA" means no stored choice, so a first launch shows the 3-column grid; a stored "LIST"
        // is used as it is.
        val sceneLayoutTypeFromDb = dbManager.getStringUiDataFor("sceneLayoutType")
        layoutType = if (sceneLayoutTypeFromDb == "NA") "3GRID" else sceneLayoutTypeFromDb

        // Consumes clicks on the fragment background
        rootView.setOnClickListener {

        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the list and the menu are set up, because both depend on it.
        rollId = dbManager.getRollId()
        // Runs here rather than in onCreateView because setSceneLayoutManager reaches the views
        // through view!!, which is only set after onCreateView returns.
        setSceneLayoutManager()

        // Any row view being added or removed while the list is empty forces the screen back to
        // normal mode: edit mode is left, the menu is refreshed and the add button shown. This
        // covers deleting the last scene.
        view.findViewById<RecyclerView>(R.id.scene_list)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (sceneDataList.isEmpty()) {
                        isEdit = false
                        setUpMenuVisibility()
                        view.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility =
                            View.VISIBLE
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {
                    if (sceneDataList.isEmpty()) {
                        isEdit = false
                        setUpMenuVisibility()
                        view.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility =
                            View.VISIBLE
                    }
                }

            })

        // Users whose rollId is 2 cannot add scenes.
        if (rollId == 2) {
            view.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility = View.GONE
        }
        // A scene can be created only when CheckForSlmAndS4m reports other appliances in the room;
        // otherwise an error alert is shown and nothing opens.
        view.findViewById<FloatingActionButton>(R.id.addSceneButton).setOnClickListener {
            val checkForSlmAndS4m = CheckForSlmAndS4m(dbManager)
            val isAppliancesExistInRoom = checkForSlmAndS4m.isOtherAppliancesInRoom()
            Log.e("test==", " SCENE checkForSlmAndS4m = $isAppliancesExistInRoom")
            if (isAppliancesExistInRoom) {
                // "callFrom" tells SceneAddEditFragment to start in add mode; edit mode sends
                // "editScene" with the scene's fields instead.
                val bundle = bundleOf("callFrom" to "addScene")
                goToSceneAddEditFragment(bundle)
            } else {
                AlertManager.showOkAlert(context!!, R.string.error, R.string.no_appliances_scene)
            }
        }
    }

    /**
     * The menu may be created after the list is loaded, so visibility is applied as soon as the
     * reference is stored.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.scene_edit_layout_menu, menu)

        mMenu = menu
        setUpMenuVisibility()
    }

    /**
     * Reloads sceneDataList from storage, shows the empty-state group or a layout manager plus
     * drag helper that match layoutType, then installs a new adapter. Any in-memory reordering
     * that has not been saved is lost by this reload.
     */
    @SuppressLint("WrongConstant")
    private fun setSceneLayoutManager() {
        sceneDataList = scenePositionUtil.getSceneDataList()
        Log.e("sceneData==", "sceneDataList =$sceneDataList")

        // With no scenes only the empty-state group is shown; the previous layout manager and drag
        // helper stay attached.
        if (sceneDataList.size == 0) {
            view!!.findViewById<Group>(R.id.no_scene_group).visibility = View.VISIBLE
            sceneAdapter?.notifyDataSetChanged()
        } else {
            Log.e("sc==", "isEdit = $isEdit")
            view!!.findViewById<Group>(R.id.no_scene_group).visibility = View.GONE
            val mainActivity = activity as HomeActivity?
            mainActivity?.isTab
            // This when has no else branch, so a value other than the three known ones leaves the
            // previous layout manager in place.
            when (layoutType) {
                "LIST" -> {
                    val recyclerViewHome = view!!.findViewById<RecyclerView>(R.id.scene_list)
                    recyclerViewHome.layoutManager = LinearLayoutManager(context)
                    setTouchHelperToTheRecyclerView(recyclerViewHome)
                }

                "2GRID" -> {
                    // Large screens get 4 columns and other screens get 2.
                    val numColumns2Tab = if (this.resources.getBoolean(R.bool.isLarge)) {
                        val configuration = this.resources.configuration
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            4
                        } else {
                            4
                        }
                    } else {
                        2
                    }

                    val recyclerViewHome = view!!.findViewById<RecyclerView>(R.id.scene_list)
                    recyclerViewHome.layoutManager = GridLayoutManager(context, numColumns2Tab)
                    setTouchHelperToTheRecyclerViewGrid(recyclerViewHome)
                }

                "3GRID" -> {
                    // Large screens get 6 columns and other screens get 3, twice the 2-column
                    // layout's numbers.
                    val numColumns3Tab = if (this.resources.getBoolean(R.bool.isLarge)) {
                        val configuration = this.resources.configuration
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            6
                        } else {
                            6
                        }
                    } else {
                        3
                    }

                    val recyclerViewHome = view!!.findViewById<RecyclerView>(R.id.scene_list)
                    recyclerViewHome.layoutManager = GridLayoutManager(context, numColumns3Tab)
                    setTouchHelperToTheRecyclerViewGrid(recyclerViewHome)
                }
            }

        }
        // A new adapter makes every row be created again through onCreateViewHolder, which chooses
        // the item layout from the current layoutType.
        sceneAdapter = SceneAdapter()
        view!!.findViewById<RecyclerView>(R.id.scene_list).adapter = sceneAdapter
    }

    /**
     * Shown right after the layout has been changed on screen. It lets the user store the new
     * layout or return to the stored one, and shows a picture of the stored layout.
     */
    private fun showKeepLayoutChangePopup() {
        var imageRes = 0
        // Reads the stored value again, with the same "NA" to "3GRID" default as onCreateView, so
        // the comparison below matches what the database holds.
        layoutTypeDb = dbManager.getStringUiDataFor("sceneLayoutType")
        layoutTypeDb = if (layoutTypeDb == "NA") "3GRID" else layoutTypeDb
        // The picture matches the layout the user would go back to, not the one now on screen.
        when (layoutTypeDb) {
            "LIST" -> {
                imageRes = getThemeResId(R.attr.lay_list)!!
            }

            "2GRID" -> {
                imageRes = getThemeResId(R.attr.lay_2x2)!!
            }

            "3GRID" -> {
                imageRes = getThemeResId(R.attr.lay_3x3)!!
            }
        }

        val boxImageDialog = BoxImageDialog(
            context!!,
            R.string.revert_prev_layout_setting,
            imageRes,
            this.getString(R.string.keep_layout_settings),
            this.getString(R.string.keep_changes),
            {
                // Keep writes the layout only when it differs from the stored one; only users
                // whose rollId is 1 also push "SCENE_LAYOUT" through InstantUpdateController.
                if (layoutTypeDb != layoutType) {
                    dbManager.updateUiDataFor("sceneLayoutType", layoutType, 0)
                    if (rollId == 1) {
                        val instantUpdateController =
                            InstantUpdateController(activity!!.applicationContext)
                        instantUpdateController.updateUIDataTable("SCENE_LAYOUT")
                    }
                }
                it.dismiss()
            },
            this.getString(R.string.revert),
            {
                // Revert puts the stored layout back and rebuilds the list with it.
                layoutType = layoutTypeDb
                setSceneLayoutManager()
                it.dismiss()
            },
            {
                // The last callback does the same revert, without calling dismiss itself.
                layoutType = layoutTypeDb
                setSceneLayoutManager()
            })

        boxImageDialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.scene_change_layout -> {
                // Each press moves to the next layout in a cycle: LIST to 2GRID, 2GRID to 3GRID,
                // 3GRID back to LIST. The change is shown at once and the popup then asks whether
                // to keep it.
                when (layoutType) {
                    "LIST" -> {
                        layoutType = "2GRID"
                    }
                    "2GRID" -> {
                        layoutType = "3GRID"
                    }
                    "3GRID" -> {
                        layoutType = "LIST"
                    }
                }
                setSceneLayoutManager()
                showKeepLayoutChangePopup()
                true
            }

            R.id.change_scene_order -> {
                // The mode flag must be set before setSceneLayoutManager so the rebound rows show
                // drag handles; the menu switches to Done 200 ms later through the posted call.
                isChangeOrder = true
                Handler().postDelayed({ setUpMenuVisibility() }, 200)
                setSceneLayoutManager()
                view!!.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility =
                    View.GONE
                true
            }

            R.id.scene_done -> {
                // The order has to be saved before setSceneLayoutManager below reloads the list,
                // because the reload replaces the swapped in-memory list.
                if (isChangeOrder) {
                    makeAndUpdateScenePositionTsString()
                }
                isEdit = false
                isChangeOrder = false

                // Home screen widgets are refreshed so they reflect any edits or new order.
                SceneWidgetProvider.sendRefreshBroadcast(context!!)

                setUpMenuVisibility()
                setSceneLayoutManager()
                if (rollId != 2) {
                    view!!.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility =
                        View.VISIBLE
                }
                // The position change is pushed only when the UI data flag is 1 and rollId is 1;
                // this runs whenever Done is pressed, whichever mode was active.
                if (dbManager.getUIDataFlag() == 1) {
                    if (rollId == 1) {
                        val instantUpdateController =
                            InstantUpdateController(activity!!.applicationContext)
                        instantUpdateController.updateUIDataTable("SCENE_POSITION")
                    }
                }
                true
            }

            R.id.scene_edit -> {
                // Set before the reload so rows bind with edit and delete buttons; the add button
                // is hidden while editing.
                isEdit = true
                Handler().postDelayed({ setUpMenuVisibility() }, 200)
                setSceneLayoutManager()
                view!!.findViewById<FloatingActionButton>(R.id.addSceneButton).visibility =
                    View.GONE
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Picks one of three menu states. With no scenes every item is hidden; in edit or change-order
     * mode only Done shows; in normal mode everything but Done shows. The rollId 2 check runs last
     * and always hides edit.
     */
    private fun setUpMenuVisibility() {
        val size = sceneDataList.size

        if (size == 0) {
            mMenu?.findItem(R.id.scene_edit)?.isVisible = false
            mMenu?.findItem(R.id.scene_change_layout)?.isVisible = false
            mMenu?.findItem(R.id.change_scene_order)?.isVisible = false
            mMenu?.findItem(R.id.scene_done)?.isVisible = false
        } else if (isEdit || isChangeOrder) {
            mMenu?.findItem(R.id.scene_edit)?.isVisible = false
            mMenu?.findItem(R.id.scene_change_layout)?.isVisible = false
            mMenu?.findItem(R.id.change_scene_order)?.isVisible = false
            mMenu?.findItem(R.id.scene_done)?.isVisible = true
        } else {
            mMenu?.findItem(R.id.scene_edit)?.isVisible = true
            mMenu?.findItem(R.id.scene_change_layout)?.isVisible = true
            mMenu?.findItem(R.id.change_scene_order)?.isVisible = true
            mMenu?.findItem(R.id.scene_done)?.isVisible = false
        }

        if (rollId == 2){
            mMenu?.findItem(R.id.scene_edit)?.isVisible = false
        }
    }

    /**
     * Reached through the target fragment when SceneAddEditFragment returns RESULT_OK; any other
     * result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == sceneAddEditRequest && resultCode == Activity.RESULT_OK) {
            setSceneLayoutManager()
            sceneAdapter!!.notifyDataSetChanged()
            // Edit, layout and order items show only when scenes exist and edit mode is off; the
            // Done item is left as it was.
            setEditChangeMenuVisibility(sceneDataList.isNotEmpty() && !isEdit)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The add/edit screen is added on top of this fragment and put on the back stack, so Back
     * returns here with this fragment's state kept. The target fragment link is how the result
     * reaches onActivityResult.
     */
    private fun goToSceneAddEditFragment(bundle: Bundle) {
        val sceneAddEditFragment = SceneAddEditFragment()
        bundle.putString("fromWhere", "SceneViewFragment")
        sceneAddEditFragment.arguments = bundle
        sceneAddEditFragment.setTargetFragment(this, sceneAddEditRequest)
        val fragmentManager = fragmentManager
        // When the fragment is detached, fragmentManager is null and nothing opens.
        fragmentManager?.let {
            val fragmentTransaction = it.beginTransaction()
            fragmentTransaction?.run {
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                add(R.id.frame_layout_main, sceneAddEditFragment)
                addToBackStack("")
                commit()
            }
        }
    }

    /**
     * Reads layoutType both when creating and when binding rows, so the two agree only while
     * layoutType stays fixed for the life of one adapter instance.
     */
    inner class SceneAdapter : RecyclerView.Adapter<SceneAdapter.SceneViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
            // Each layout has its own item XML with different view ids, which the bind branches
            // below depend on.
            val itemLayoutName = when (layoutType) {
                "LIST" -> R.layout.scene_list_item
                "2GRID" -> R.layout.scene_grid_item
                "3GRID" -> R.layout.scene_3grid_item
                else -> R.layout.scene_list_item
            }

            val view = layoutInflater.inflate(itemLayoutName, parent, false)
            return SceneViewHolder(view)
        }

        /**
         * One branch per layout. Each one binds the image and name, sets button visibility for the
         * current mode and wires click handlers to the position captured at bind time. The touch
         * listeners start drags only in change-order mode.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: SceneViewHolder, position: Int) {
            when (layoutType) {
                "LIST" -> {
                    // Long-press dragging is off in both touch helpers, so a finger going down on
                    // the handle in change-order mode starts the drag here. Returning false lets
                    // the touch go on to the view's other handlers.
                    holder.itemView.findViewById<ImageView>(R.id.scene_drag_icon)
                        .setOnTouchListener { _, event ->
                            if (isChangeOrder) {
                                if (MotionEvent.ACTION_DOWN == event?.actionMasked) {
                                    itemTouchHelper?.startDrag(holder)
                                }
                            }
                            return@setOnTouchListener false
                        }

                    // Stored image names become drawables through getSceneImageResourceFromName;
                    // unknown names show the morning picture.
                    holder.itemView.findViewById<RoundedImageView>(R.id.scene_list_img)
                        .setImageResource(getSceneImageResourceFromName(sceneDataList[position].image))
                    holder.itemView.findViewById<TextView>(R.id.scene_list_name).text =
                        sceneDataList[position].name

                    // Exactly one set of controls shows per mode: edit and delete in edit mode,
                    // the drag handle in change-order mode, and play in normal mode.
                    if (isEdit) {
                        holder.itemView.findViewById<Button>(R.id.scene_play_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.scene_drag_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.scene_delete_icon).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.scene_edit_icon).visibility =
                            View.VISIBLE
                    } else if (isChangeOrder) {
                        holder.itemView.findViewById<Button>(R.id.scene_play_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.scene_delete_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.scene_edit_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.scene_drag_icon).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<Button>(R.id.scene_play_icon).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.scene_delete_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.scene_edit_icon).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.scene_drag_icon).visibility =
                            View.GONE
                    }

                    holder.itemView.findViewById<Button>(R.id.scene_edit_icon).setOnClickListener {
                        VibrationUtil.createVibration(context!!)
                        editScene(position)
                    }

                    // Tapping the row body edits the scene only in edit mode; in other modes the
                    // tap does nothing.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_view_constrain)
                        .setOnClickListener {
                            if (isEdit) {
                                editScene(position)
                            }
                        }

                    holder.itemView.findViewById<Button>(R.id.scene_delete_icon)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            deleteScene(position)
                        }

                    holder.itemView.findViewById<Button>(R.id.scene_play_icon)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            executeScene(position)
                        }

                    // Long-pressing the row opens the bottom edit/delete popup, which checks
                    // rollId and the running scene itself.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_view_constrain)
                        .setOnLongClickListener {
                            showEditDeleteDialog(position)
                            true
                        }
                }

                "2GRID" -> {
                    // In grid layouts the play button also acts as the drag handle; in
                    // change-order mode a press starts the drag instead of leaving it to the click
                    // handler.
                    val playBtn = holder.itemView.findViewById<Button>(R.id.scene_play_btn)
                    playBtn.setOnTouchListener { _, event ->
                        if (isChangeOrder) {
                            if (MotionEvent.ACTION_DOWN == event?.actionMasked) {
                                itemTouchHelper?.startDrag(holder)
                            }
                        }
                        return@setOnTouchListener false
                    }

                    holder.itemView.findViewById<RoundedImageView>(R.id.scene_grid_img)
                        .setImageResource(getSceneImageResourceFromName(sceneDataList[position].image))
                    holder.itemView.findViewById<TextView>(R.id.scene_grid_name).text =
                        sceneDataList[position].name

                    // Grid rows have only two states. In change-order mode the play button stays
                    // visible, since it is the drag handle.
                    if (isEdit) {
                        // INVISIBLE rather than GONE keeps the button's space, so the tile layout
                        // does not shift in edit mode.
                        playBtn.visibility = View.INVISIBLE
                        holder.itemView.findViewById<Button>(R.id.delete_scene_btn).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.edit_scene_btn).visibility =
                            View.VISIBLE
                    } else {
                        playBtn.visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.delete_scene_btn).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.edit_scene_btn).visibility =
                            View.GONE
                    }

                    holder.itemView.findViewById<Button>(R.id.edit_scene_btn)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            editScene(position)
                        }

                    holder.itemView.findViewById<Button>(R.id.delete_scene_btn)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            deleteScene(position)
                        }

                    playBtn.setOnClickListener {
                        VibrationUtil.createVibration(context!!)
                        executeScene(position)
                    }

                    holder.itemView.findViewById<RoundedImageView>(R.id.scene_grid_img)
                        .setOnLongClickListener {
                            showEditDeleteDialog(position)
                            true
                        }
                }

                else -> {
                    // Covers "3GRID" and any other value of layoutType.
                    val playBtn = holder.itemView.findViewById<Button>(R.id.scene_3play_btn)
                    playBtn.setOnTouchListener { _, event ->
                        if (isChangeOrder) {
                            if (MotionEvent.ACTION_DOWN == event?.actionMasked) {
                                itemTouchHelper?.startDrag(holder)
                            }
                        }
                        return@setOnTouchListener false
                    }

                    holder.itemView.findViewById<RoundedImageView>(R.id.scene_3grid_img)
                        .setImageResource(getSceneImageResourceFromName(sceneDataList[position].image))
                    holder.itemView.findViewById<TextView>(R.id.scene_3grid_name).text =
                        sceneDataList[position].name

                    if (isEdit) {
                        playBtn.visibility = View.INVISIBLE
                        // In this layout the delete control is an ImageView, not a Button, so the
                        // lookup type differs from the other branches.
                        holder.itemView.findViewById<ImageView>(R.id.delete_3scene_btn).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.edit_3scene_btn).visibility =
                            View.VISIBLE
                    } else {
                        playBtn.visibility = View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.delete_3scene_btn).visibility =
                            View.GONE
                        holder.itemView.findViewById<Button>(R.id.edit_3scene_btn).visibility =
                            View.GONE
                    }

                    holder.itemView.findViewById<Button>(R.id.edit_3scene_btn)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            editScene(position)
                        }

                    holder.itemView.findViewById<ImageView>(R.id.delete_3scene_btn)
                        .setOnClickListener {
                            VibrationUtil.createVibration(context!!)
                            deleteScene(position)
                        }

                    playBtn.setOnClickListener {
                        VibrationUtil.createVibration(context!!)
                        executeScene(position)
                    }

                    // Long-press sits on the image, as in the 2-column grid, not on the whole row
                    // as in the list.
                    holder.itemView.findViewById<RoundedImageView>(R.id.scene_3grid_img)
                        .setOnLongClickListener {
                            showEditDeleteDialog(position)
                            true
                        }
                }
            }
        }

        /**
         * Reads the live list, so sceneDataList has to be replaced before any notify call.
         */
        override fun getItemCount(): Int {
            return sceneDataList.size
        }

        inner class SceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * The scene is remembered before asking for confirmation, because the dialog and later
     * callbacks read clickPosition. A scene that is currently executing cannot be deleted.
     */
    private fun deleteScene(position: Int) {
        clickPosition = position

        // sceneExecutionStat holds the id of the running scene, so an equal id means this exact
        // scene is running.
        if (HomeActivity.sceneExecutionStat == sceneDataList[position].sceneId) {
            Toast.makeText(context!!, R.string.scene_exe_is_in_progress, Toast.LENGTH_SHORT)
                .show()
        } else {
            showAreYouSureDialog()
        }
    }

    /**
     * Same running-scene guard as deleteScene before opening the edit screen.
     */
    private fun editScene(position: Int) {
        if (HomeActivity.sceneExecutionStat == sceneDataList[position].sceneId) {
            Toast.makeText(context!!, R.string.scene_exe_is_in_progress, Toast.LENGTH_SHORT)
                .show()
        } else {
            goToEditSceneFragment(position)
        }
    }

    /**
     * Returns true when no scene is running ("NA"), or when the running scene, taken from the tag
     * of HomeActivity's execution text view, is not this one. Otherwise it shows a toast and
     * returns false.
     */
    private fun canProceed(sceneId: String): Boolean {
        if (HomeActivity.sceneExecutionStat == "NA") {
            return true
        } else {
            Log.e(
                "ddd==",
                "scene id = ${HomeActivity.executionEceneTextView!!.tag} current = $sceneId"
            )
            return if (HomeActivity.executionEceneTextView!!.tag == sceneId) {
                Toast.makeText(context!!, R.string.scene_exe_is_in_progress, Toast.LENGTH_SHORT)
                    .show()
                false
            } else {
                true
            }
        }
    }

    /**
     * If the execution card is visible and belongs to this scene, the card is hidden and
     * sceneExecutionStat is reset to "NA", so an edited or deleted scene is no longer shown as
     * running.
     */
    private fun checkAndHideSceneExecutionDialog(sceneId: String) {
        if (HomeActivity.executingSceneCard!!.visibility == View.VISIBLE) {
            Log.e("ddd==", "home scId = ${HomeActivity.executionEceneTextView!!.tag} current scId = $sceneId")
            if (HomeActivity.executionEceneTextView!!.tag == sceneId) {
                HomeActivity.executingSceneCard!!.visibility = View.GONE
                HomeActivity.sceneExecutionStat = "NA"
            }
        }
    }

    /**
     * Users whose rollId is 2 get no popup. Otherwise a focusable, dimmed bottom popup offers
     * edit, delete or cancel, each acting on clickPosition.
     */
    @SuppressLint("InflateParams")
    private fun showEditDeleteDialog(position: Int) {
        if (rollId != 2) {
            clickPosition = position
            if (canProceed(sceneDataList[position].sceneId)) {
                val sceneEditLayout =
                    layoutInflater.inflate(R.layout.schedule_edit_delete_dialog, null)
                val window =
                    PopupWindow(sceneEditLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                // Touches outside the popup do not close it; only its three buttons do.
                window.isOutsideTouchable = false
                window.animationStyle = R.style.SlideInBottom
                window.showAtLocation(
                    view!!.findViewById<ConstraintLayout>(R.id.scene_view_root),
                    Gravity.BOTTOM,
                    0,
                    0
                )
                window.dimBehind()
                sceneEditLayout.findViewById<Button>(R.id.schedule_edit_button)
                    .setOnClickListener {
                        window.dismiss()
                        goToEditSceneFragment(clickPosition)
                    }
                sceneEditLayout.findViewById<Button>(R.id.schedule_delete_button)
                    .setOnClickListener {
                        window.dismiss()
                        showAreYouSureDialog()
                    }
                sceneEditLayout.findViewById<Button>(R.id.schedule_cancel_button)
                    .setOnClickListener {
                        window.dismiss()
                    }
            }
        }
    }

    /**
     * Clears any running-scene display for this scene, then opens the add/edit screen in edit mode
     * with its id, name and image under the keys it expects.
     */
    private fun goToEditSceneFragment(position: Int) {
        checkAndHideSceneExecutionDialog(sceneDataList[position].sceneId)
        val bundle = bundleOf(
            "callFrom" to "editScene",
            "sceneId" to sceneDataList[position].sceneId,
            "sceneName" to sceneDataList[position].name,
            "sceneImage" to sceneDataList[position].image
        )
        goToSceneAddEditFragment(bundle)
    }

    /**
     * Joins scene ids in current list order. For example, ids s1, s2, s3 give "s1,s2,s3" after the
     * trailing comma is removed, and an empty list gives "NA". The value is stored only when it
     * differs, and only locally; callers push it remotely.
     */
    private fun makeAndUpdateScenePositionTsString() {
        val scPosTsStringToUpdate: String

        val stringBuilder = StringBuilder()
        if (sceneDataList.size > 0) {
            for (sceneData in sceneDataList) {
                stringBuilder.append(sceneData.sceneId).append(",")
            }
        } else {
            stringBuilder.append("NA")
        }

        scPosTsStringToUpdate = stringBuilder.toString().removeSuffix(",")

        val existingPosString = dbManager.getStringUiDataFor("scenePosition")
        Log.e(
            "sceneData==",
            "existingPosString = $existingPosString  scPosTsStringToUpdate = $scPosTsStringToUpdate"
        )
        if (existingPosString != scPosTsStringToUpdate) {
            dbManager.updateUiDataFor("scenePosition", scPosTsStringToUpdate, 0)
        }
    }

    /**
     * Used for the list layout: only vertical drags are allowed and swipe directions are 0, so
     * rows cannot be swiped away.
     */
    private fun setTouchHelperToTheRecyclerView(mainRecyclerView: RecyclerView) {
        itemTouchHelper =
            ItemTouchHelper(object :
                ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    source: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // ItemTouchHelper calls onMove each time the dragged row passes a neighbour,
                    // so a row dragged from index 0 down two places gives swaps (0,1) then (1,2),
                    // leaving it at index 2.
                    val sourcePosition = source.adapterPosition
                    val targetPosition = target.adapterPosition
                    Collections.swap(sceneDataList, sourcePosition, targetPosition)
                    sceneAdapter!!.notifyItemMoved(sourcePosition, targetPosition)
                    return true
                }

                // Never called, because no swipe directions are enabled.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // The dragged row is raised to elevation 10 so it draws above its neighbours,
                    // and goes back to 0 once released with no vertical offset left.
                    if (!isCurrentlyActive && dY == 0f) {
                        ViewCompat.setTranslationZ(viewHolder.itemView, 0f)
                        ViewCompat.setElevation(viewHolder.itemView, 0f)
                    } else {
                        ViewCompat.setTranslationZ(viewHolder.itemView, 10f)
                        ViewCompat.setElevation(viewHolder.itemView, 10f)
                    }
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
            })

        itemTouchHelper!!.attachToRecyclerView(mainRecyclerView)
    }

    /**
     * Same as the list helper, except drags may go in all four directions to suit the grid.
     */
    private fun setTouchHelperToTheRecyclerViewGrid(mainRecyclerView: RecyclerView) {
        itemTouchHelper =
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            ) {
                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    source: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Swaps the two scenes in the backing list and tells the adapter the item
                    // moved, so screen and data change together.
                    val sourcePosition = source.adapterPosition
                    val targetPosition = target.adapterPosition
                    Collections.swap(sceneDataList, sourcePosition, targetPosition)
                    sceneAdapter!!.notifyItemMoved(sourcePosition, targetPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // Same raising of the dragged tile as in the list helper.
                    if (!isCurrentlyActive && dY == 0f) {
                        ViewCompat.setTranslationZ(viewHolder.itemView, 0f)
                        ViewCompat.setElevation(viewHolder.itemView, 0f)
                    } else {
                        ViewCompat.setTranslationZ(viewHolder.itemView, 10f)
                        ViewCompat.setElevation(viewHolder.itemView, 10f)
                    }
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
            })

        itemTouchHelper!!.attachToRecyclerView(mainRecyclerView)
    }

    /**
     * Maps the image name stored with a scene to its drawable; some names map to drawables with
     * different names, such as "party" to party_time, and any unknown name falls back to the
     * morning drawable.
     */
    private fun getSceneImageResourceFromName(sceneDbName: String): Int {
        var imageResId: Int

        Log.e("scImage==", "in getSceneImageResourceFromName sceneDbName = $sceneDbName")
        when (sceneDbName) {
            "morning" -> {
                imageResId = R.drawable.morning
            }

            "afternoon" -> {
                imageResId = R.drawable.afternoon
            }

            "evening" -> {
                imageResId = R.drawable.evening
            }

            "night" -> {
                imageResId = R.drawable.night
            }

            "television" -> {
                imageResId = R.drawable.television
            }

            "away" -> {
                imageResId = R.drawable.away
            }

            "party" -> {
                imageResId = R.drawable.party_time
            }

            "romantic" -> {
                imageResId = R.drawable.romantic
            }

            "dinner" -> {
                imageResId = R.drawable.dinner_time
            }

            "cool" -> {
                imageResId = R.drawable.cool_mode
            }

            "heat" -> {
                imageResId = R.drawable.heat_mode
            }

            "garden" -> {
                imageResId = R.drawable.garden_lights
            }

            else -> {
                imageResId = R.drawable.morning
            }
        }
        return imageResId
    }

    /**
     * The confirmation text names the scene at clickPosition. Yes hides that scene's running
     * display, resets the retry counter for a new deletion, loads the controllers assigned to the
     * scene and starts removal.
     */
    private fun showAreYouSureDialog() {
        BoxDialog(context!!,
            this.getString(
                R.string.are_you_sure_you_want_to_delete_scene,
                sceneDataList[clickPosition].name
            ),
            this.getString(R.string.yes),
            {
                checkAndHideSceneExecutionDialog(sceneDataList[clickPosition].sceneId)
                retryCount = 0
                scContDataList =
                    dbManager.getSceneControllerDataForSceneId(sceneDataList[clickPosition].sceneId)
                checkIfSceneIsAssignToS4m(sceneDataList[clickPosition], scContDataList)
                it.dismiss()

            },
            this.getString(R.string.no),
            { it.dismiss() }
        ).show()
    }

    /**
     * With no controllers the scene is deleted at once. Otherwise, while retryCount is 0 or 1, the
     * controllers are contacted, or a no-internet dialog offers Retry or Delete anyway. Offline at
     * 0: Retry makes it 1 and the dialog shows again; a second Retry makes it 2, which skips
     * straight to doSuccessWork("ALL").
     */
    private fun checkIfSceneIsAssignToS4m(
        sceneData: SceneData,
        controllers: ArrayList<SceneController>
    ) {
        if (controllers.size > 0) {
            Log.e(scContLogTag, "in checkIfSceneIsAssignToS4m retryCount = $retryCount")
            if (retryCount == 0 || retryCount == 1) {
                if (NetworkConnectionDetector.getConnectivityStatus(context!!) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    BoxDialog(context!!,
                        this.getString(R.string.sc_no_internet),
                        this.getString(R.string.retry),
                        {
                            it.dismiss()
                            retryCount++
                            failSceneContList.clear()
                            successSceneContList.clear()
                            checkIfSceneIsAssignToS4m(sceneData, controllers)
                        },
                        this.getString(R.string.delete),
                        {
                            it.dismiss()
                            doSuccessWork("ALL")
                        }).show()
                } else {
                    deleteSceneFromSceneController(controllers, sceneData.name)
                }
            } else {
                Log.e(
                    scContLogTag,
                    "retryCount = $retryCount SO NOW DIRECT DELETE CALL oSuccessWork(ALL)"
                )
                doSuccessWork("ALL")
            }
        } else {
            deleteOperation(sceneData.sceneId)
        }
    }

    /**
     * Shows a waiting dialog, then sends a remove message to each controller in the list. Replies
     * come back later through onTeachScene, because this fragment is set as each helper's
     * listener.
     */
    private fun deleteSceneFromSceneController(
        list: ArrayList<SceneController>,
        sceneName: String
    ) {
        progressDialog = LoadingDialog(context!!, messageS = this.getString(R.string.please_wait_while_del_fromm_sc, sceneName))
        progressDialog!!.show()

        val userEmail: String = dbManager.getEmail()

        for (controller in list) {
            val teachSceneToSceneControllerUtil: TeachSceneToSceneControllerUtil =
                if (controller.teachSceneUtil == null) {
                    TeachSceneToSceneControllerUtil(
                        activity!!,
                        context!!,
                        dbManager,
                        controller.serialNumber
                    )
                } else {
                    controller.teachSceneUtil!!
                }

            teachSceneToSceneControllerUtil.setTeachSceneListener(this)
            val newList: ArrayList<SceneController> = ArrayList()
            // The helper is stored on every entry in scContDataList with the same appliance id, so
            // later retries find and reuse it.
            for ((index, sceneController) in scContDataList.withIndex()) {
                if (sceneController.applianceId == controller.applianceId) {
                    scContDataList[index].teachSceneUtil =
                        teachSceneToSceneControllerUtil

                    newList.add(sceneController)
                }
            }

            // Serial numbers containing "zdp" get a message built with the touch type; others get
            // one built with the user's email. Both pass "NA" where a scene id would go.
            val iotMessage: String =
                if (controller.serialNumber.contains("zdp")) {
                    teachSceneToSceneControllerUtil.buildIotMessageForZdp(
                        controller.switchNumber,
                        "NA",
                        controller.touchType,
                        0
                    )
                } else {
                    teachSceneToSceneControllerUtil.buildIotMessage(
                        userEmail,
                        controller.switchNumber,
                        "NA"
                    )
                }
            // initialSetup runs before the message is sent, for the appliance this controller
            // belongs to.
            teachSceneToSceneControllerUtil.initialSetup(true, controller.applianceId)
            teachSceneToSceneControllerUtil.deleteSceneFromSceneController(
                iotMessage,
                "REMOVE_SCENE"
            )
        }
    }

    /**
     * Replies may arrive off the main thread, so all handling moves to the UI thread. Each serial
     * number is recorded at most once per list; SUCCESS also updates that controller's local data
     * before the completion check.
     */
    override fun onTeachScene(serialNum: String, feedback: String) {
        activity!!.runOnUiThread {
            Log.e(scContLogTag, "onTeachScene() CALLED serialNum = $serialNum feedback = $feedback")
            if (feedback == "FAILED") {
                if (!failSceneContList.contains(serialNum)) {
                    failSceneContList.add(serialNum)
                }
                checkIfAllS4mRespond()
            } else if (feedback == "SUCCESS") {
                if (!successSceneContList.contains(serialNum)) {
                    successSceneContList.add(serialNum)
                }
                doSuccessWork(serialNum)
            }
        }
    }

    /**
     * "ALL" marks every controller in scContDataList as cleared locally, counts each serial as a
     * success and drops all failures, so the completion check then sees every controller answered
     * without failure. For example, 2 controllers with distinct serials and 1 failure become
     * success 2 and fail 0. Any other value updates only entries with that serial number.
     */
    private fun doSuccessWork(which: String) {
        if (which == "ALL") {
            for (controller in scContDataList) {
                controller.assignedSceneId = "NA"
                controller.flagStatus = "11"
                if (!successSceneContList.contains(controller.serialNumber)) {
                    successSceneContList.add(controller.serialNumber)
                }
                Log.e(
                    scContLogTag,
                    "in doSuccessWork serNum = ${controller.serialNumber} assignedSceneId = ${controller.assignedSceneId}"
                )
                // The cleared assignment is saved, then updateFlagForRemainingSwitches runs for
                // the same serial number, switch and touch type.
                dbManager.upsertSceneController(controller)
                dbManager.updateFlagForRemainingSwitches(
                    controller.serialNumber,
                    controller.switchNumber,
                    controller.touchType
                )
                printSceneControllerData(controller.serialNumber)
            }
            failSceneContList.clear()
        } else {
            for (controller in scContDataList) {
                if (controller.serialNumber == which) {
                    controller.assignedSceneId = "NA"
                    controller.flagStatus = "11"
                    dbManager.upsertSceneController(controller)
                    dbManager.updateFlagForRemainingSwitches(
                        controller.serialNumber,
                        controller.switchNumber,
                        controller.touchType
                    )
                    printSceneControllerData(controller.serialNumber)
                }
            }
        }

        checkIfAllS4mRespond()
    }

    /**
     * Logs the stored rows for a serial number after an update; it changes nothing.
     */
    private fun printSceneControllerData(serialNumber: String) {
        val sceneControllerData: ArrayList<SceneController> =
            dbManager.getSceneControllerData(serialNumber)
        if (sceneControllerData.size > 0) {
            for (sceneController in sceneControllerData) {
                Log.e( "sceneControlller==",
                    "serialNumber = ${sceneController.serialNumber} appId = ${sceneController.applianceId} switchNumber = ${sceneController.switchNumber} assignedSceneId = ${sceneController.assignedSceneId} flagStatus = ${sceneController.flagStatus}"
                )
            }
        }
    }

    /**
     * Acts only when successes plus failures equal the number of controllers in scContDataList.
     * For example, 3 controllers with 2 successes and 1 failure give 3 == 3. With no failures the
     * scene is deleted. With failures on the first try the list is narrowed and Retry or Delete is
     * offered; on a later try the clearing is forced.
     */
    private fun checkIfAllS4mRespond() {
        if (successSceneContList.size + failSceneContList.size == scContDataList.size) {
            progressDialog?.dismiss()
            if (failSceneContList.size == 0) {
                // Appliance data is marked for the download status update before the scene itself
                // is deleted.
                DownloadStatusStringUtil().updateDownloadStatus(dbManager, arrayListOf("appliancesData"))

                deleteOperation(sceneDataList[clickPosition].sceneId)
            } else {
                Log.e(scContLogTag, "in checkIfAllS4mRespond() retryCount = $retryCount")
                if (retryCount == 0) {
                    // Keeps only the failed controllers, so a retry re-sends to them alone and the
                    // next completion check counts against that smaller list.
                    val list = ArrayList<SceneController>()
                    list.addAll(scContDataList.filter { element ->
                        failSceneContList.contains(element.serialNumber)
                    })

                    scContDataList.clear()
                    scContDataList.addAll(list)

                    // Builds the failed serial numbers into one comma-separated string for the
                    // message, with no comma before the first.
                    val stringBuilder = StringBuilder()
                    for ((index, sController) in list.withIndex()) {
                        if (index != 0) {
                            stringBuilder.append(",")
                        }
                        stringBuilder.append(sController.serialNumber)
                    }
                    BoxDialog(
                        context!!,
                        this.getString(
                            R.string.unable_to_delete_data_from_sc,
                            stringBuilder.toString()
                        ),
                        this.getString(R.string.retry),
                        {
                            it.dismiss()
                            // After this increment retryCount is at least 1, so a second failed
                            // round skips the dialog and forces the clearing in the else branch
                            // below.
                            retryCount++
                            failSceneContList.clear()
                            successSceneContList.clear()
                            checkIfSceneIsAssignToS4m(
                                sceneDataList[clickPosition],
                                scContDataList
                            )
                        },
                        this.getString(R.string.delete),
                        {
                            it.dismiss()
                            doSuccessWork("ALL")
                        }).show()
                } else {
                    Log.e(
                        scContLogTag,
                        "in checkIfAllS4mRespond() retryCount = $retryCount SO NOW DIRECT DELETE CALL oSuccessWork(ALL)"
                    )
                    doSuccessWork("ALL")
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun deleteOperation(sceneId: String) {
        // The name is read before the scene's flag is changed, so the snackbar can still show it.
        val sceneName: String? = dbManager.getSceneNameFromSceneId(sceneId)
        val mainActivity = activity as HomeActivity?
        mainActivity?.showSnackBar(this.getString(R.string.scene_saved_sucessfully, sceneName))

        // Writes the flag value "200000" for this scene, then removes rules and schedules that use
        // it.
        dbManager.updateFlagForScene(sceneId, "200000")

        val deletionUtil = DeletionUtil(dbManager)
        deletionUtil.deleteRuleAndScheduleWhenSceneDelete(sceneId)

        SceneWidgetProvider.sendRefreshBroadcast(context!!)
        DownloadStatusStringUtil().updateDownloadStatus(dbManager, arrayListOf("sceneData"))
        // The list reload has to run before the position string is rebuilt, so the saved order is
        // built from the reloaded list.
        setSceneLayoutManager()
        sceneAdapter!!.notifyDataSetChanged()

        makeAndUpdateScenePositionTsString()

        // The deletion is also sent as a batch operation through BatchOperationController for this
        // scene id.
        val batchOperationController =
            BatchOperationController(activity!!.applicationContext)
        batchOperationController.performBatchWhenSceneDeleted(sceneId)
    }

    /**
     * Does nothing in edit mode. It runs the scene only when no scene is running and the device is
     * online; otherwise it shows a toast or an error alert.
     */
    private fun executeScene(position: Int) {
        if (!isEdit) {
            if ((HomeActivity.sceneExecutionStat == "NA")) {
                if(NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    // Passes the scene id with type "SCENE", two null arguments and the scene's
                    // image name.
                    SceneExecution(context!!).executeScene(
                        sceneDataList[position].sceneId,
                        "SCENE",
                        null,
                        null,
                        sceneDataList[position].image
                    )
                }
                else{
                    AlertManager.showOkAlert(context!!, R.string.error, R.string.no_network_connection)
                }
            } else {
                Toast.makeText(context!!, R.string.scene_exe_is_in_progress, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Shows or hides the edit, layout and order items together; the Done item is left as it was.
     */
    private fun setEditChangeMenuVisibility(visibility: Boolean) {
        mMenu?.findItem(R.id.scene_edit)?.isVisible = visibility
        mMenu?.findItem(R.id.scene_change_layout)?.isVisible = visibility
        mMenu?.findItem(R.id.change_scene_order)?.isVisible = visibility
    }
}
