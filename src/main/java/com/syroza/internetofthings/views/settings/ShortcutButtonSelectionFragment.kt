/*
 * Lets the user choose shortcut buttons for one appliance: a grid lists every button the appliance
 * offers, and the chosen ones appear in a horizontal strip where they can be dragged into a new
 * order or removed with a cross. onCreateView loads the appliance, its remote functions and the
 * saved comma-separated picks from DatabaseManager, fills allButtonHashMap and btnNameList, then
 * builds both adapters. Both adapters share selectedBtnNameList as the ordered selection, and
 * allButtonHashMap, whose btnTag marks a button as picked (1) or not (0) and whose btnPosition
 * records its grid row so the strip can redraw that grid cell. The save button joins the picks
 * with commas, upserts or deletes the stored value, patches the in-memory room list, reports back
 * to the target fragment and pops the back stack.
 */
package com.syroza.internetofthings.views.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ShortCutButtonModel
import com.syroza.internetofthings.utility.GetAllButtonsListForAppliance
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.homecontrol.HomeFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Collections
import net.cachapa.expandablelayout.ExpandableLayout

class ShortcutButtonSelectionFragment : Fragment() {
    private lateinit var shortcutViewLine : View
    private lateinit var selectedBtnText : TextView
    /**
     * Current selection limit: 4, or 3 once an AC appliance has "AC temp" picked. It is recomputed
     * in setTextToSelectedBtnTextView and read by the grid click limit check and the toast text.
     */
    private var totalButtons : Int = 4
    /**
     * View type ids for the selected strip; only the name "AC temp" gets the temperature layout.
     */
    private val layoutTypeTemp = 1
    private val layoutTypeOther = 2
    /**
     * Keyed by button name; each model holds the icon resource, the name to save, the selection
     * tag and the grid position, and is shared by both adapters.
     */
    private  val allButtonHashMap =  HashMap<String, ShortCutButtonModel>()
    /**
     * Grid order of button names; positions in this list are what btnPosition stores.
     */
    private val btnNameList = ArrayList<String>()
    /**
     * Ordered picks shown in the strip; this order, as left by drags, is what gets saved.
     */
    private val selectedBtnNameList = ArrayList<String>()
    private lateinit var shortcutRecyclerView : RecyclerView
    private lateinit var shortcutAdapter : ShortcutButtonAdapter
    private lateinit var dbManager : DatabaseManager
    private var applianceId =""
    private var appData = ApplianceData()
    private lateinit var selectedBtnRecyclerView : RecyclerView
    private lateinit var selectedButtonAdapter : SelectedButtonAdapter
    private lateinit var selectedExpandableLayout: ExpandableLayout
    private lateinit var saveShortcutButton: FloatingActionButton
    private var callFrom = "new" // "edit" when saved shortcut buttons exist, otherwise "new"
    /**
     * Raw saved string for this appliance; "NA" is treated as nothing saved. Save compares against
     * it to skip writing an unchanged value.
     */
    private lateinit var remoteFavButtonsDb : String
    private lateinit var getAllButtonsListForAppliance : GetAllButtonsListForAppliance
    /**
     * Replaced on each setTouchHelperToTheRecyclerView call; the strip's touch listeners call
     * startDrag on whichever instance is stored.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        /*Common code*/
        setHasOptionsMenu(true)
        if(context != null) {
            // The theme is set before inflating, so the layout below resolves its attributes
            // against the remote theme.
            context!!.setTheme(ThemeUtils(context!!).get(R.attr.remoteTheme))
        }

        var view: View = inflater.inflate(R.layout.setting_shortcut_button_layout, container, false);
        saveShortcutButton = view.findViewById(R.id.saveShortcutButton)
        // Hidden until there is something to save; checkForAddedButtons or performAddOperation
        // shows it.
        saveShortcutButton.visibility = View.GONE
        //Db init
        dbManager = DatabaseManager(context!!)
        getAllButtonsListForAppliance = GetAllButtonsListForAppliance(context!!)
        //init

        applianceId = arguments!!.getString("appId")!!
        // The fragment needs the arguments appId, moduleName and from, plus position and
        // appTypePosition when opened from ControlRoomInnerFragment; the !! reads throw if they
        // are missing.
        appData = dbManager.getAppliance(applianceId)
        var remoteCode = dbManager.getRemoteType(appData.applianceType, appData.brand, appData.codeset)
        // first is true when the remote has any INPUT$ function; second lists the custom and input
        // function names that join the grid.
        var multipleInputFunctionsWithCustomFunctions: Pair<Boolean, ArrayList<String>> =   getExtraButtonList()
        var isMultipleInputFunctions : Boolean = multipleInputFunctionsWithCustomFunctions.first
        var functions: ArrayList<String> = multipleInputFunctionsWithCustomFunctions.second
        Log.e("cst==","isMultipleInputFunctions = $isMultipleInputFunctions functions -> ${print(functions)}")
        remoteFavButtonsDb = dbManager.getRemoteFavouriteButtonFromAppId(applianceId)
        // The saved string is split on commas and passed in with the remote details; first is the
        // name-to-model map and second the grid order.
        var getAllButtonListHashMap = getAllButtonsListForAppliance.getButtonListHashMap(appData.applianceType,remoteCode,isMultipleInputFunctions,functions,remoteFavButtonsDb.split(",").toMutableList())
        var allButtonMap = getAllButtonListHashMap.first
        val buttonList = getAllButtonListHashMap.second
        allButtonHashMap.putAll(allButtonMap)
        btnNameList.addAll(buttonList)
        //View Init
        shortcutViewLine = view.findViewById(R.id.shortcut_view_line)
        selectedBtnText = view.findViewById(R.id.selected_btn_text)
        shortcutRecyclerView = view.findViewById(R.id.shortcut_recyclerview)
        selectedExpandableLayout = view.findViewById(R.id.selected_expandable_layout)


        //Common init
        shortcutRecyclerView.setHasFixedSize(true)


        // 5 grid columns on large screens, 3 otherwise.
        val columnCount = if(resources.getBoolean(R.bool.isLarge)) 5 else 3
        val layoutManager = GridLayoutManager(context!!, columnCount)
        shortcutRecyclerView.layoutManager = layoutManager
        shortcutAdapter = ShortcutButtonAdapter()
        shortcutRecyclerView.adapter = shortcutAdapter
        // Must run after the header views, expandable layout and save button are found, because it
        // shows them and may switch callFrom to "edit".
        checkForAddedButtons()

        selectedBtnRecyclerView = view.findViewById(R.id.selected_btn_recycler_view)
        // Creates itemTouchHelper, which the strip's touch listeners need to start drags.
        setTouchHelperToTheRecyclerView(selectedBtnRecyclerView)
        val layoutManagerSelectedBtn = LinearLayoutManager(context!!,LinearLayoutManager.HORIZONTAL,false)
        layoutManagerSelectedBtn.isSmoothScrollbarEnabled= true
        selectedBtnRecyclerView.layoutManager = layoutManagerSelectedBtn
        setTouchHelperToTheRecyclerView(selectedBtnRecyclerView)
        selectedButtonAdapter = SelectedButtonAdapter()
        selectedBtnRecyclerView.adapter = selectedButtonAdapter

        saveShortcutButton.setOnClickListener {
            // An empty selection is stored as "NA"; picks A then B give "A,B".
            var finalBtnString = if(selectedBtnNameList.size > 0 ) TextUtils.join(",",selectedBtnNameList.toMutableList()) else "NA"
            
            // In edit mode an empty selection deletes the stored value, an identical string writes
            // nothing and anything else is upserted. In new mode it always upserts.
            if(callFrom =="edit") {
                  if (finalBtnString == "NA")   dbOperation("DELETE") else  {
                      if (!checkIfThereIsChange(finalBtnString)) {
                          Log.e("shortcut=="," NO CHANGE NO NEED TO UPDATE..")
                      }else {
                          dbOperation("UPSERT",finalBtnString )
                      }
                  }

            }
            else {
                dbOperation("UPSERT",finalBtnString )

            }
            // Runs on every path, so leaving after an unchanged save still closes the screen.
            fragmentManager!!.popBackStack()

        }
        view.setOnClickListener {
            // not allow click events to pass to fragments below this one
        }
        return view
    }

    /**
     * Only for TV, DVD/BD PLAYER, HOME THEATRE and PROJECTOR with stored functions does this
     * return anything. Custom functions come first, then every function containing INPUT$, and the
     * flag is true only if an input exists. Example: ["CUSTOM2$Movie", "INPUT$HDMI1", "POWER"]
     * gives (true, ["CUSTOM2$Movie", "INPUT$HDMI1"]). Any other type, or no functions, gives
     * (false, empty).
     */
    private fun getExtraButtonList(): Pair<Boolean,ArrayList<String>> {
        var isMultipleInputFunctions =false
        var list = ArrayList<String>()
        when (appData.applianceType) {
            "TV", "DVD/BD PLAYER", "HOME THEATRE", "PROJECTOR" -> {

                val functions: List<String> = dbManager.getRemoteFunctions(appData.applianceType, appData.brand, appData.codeset)
                if (functions.isNotEmpty()) {

                        //get set of custom Button
                    var customFunctions = ArrayList<String>()
                    var  inputFunctions = ArrayList<String>()
                    // The whole name must match: CUSTOM, one digit 1 to 4, a literal $, then
                    // anything, so "CUSTOM5$x" is not treated as custom.
                    val customButtonReg ="CUSTOM[1234]\\$.*".toRegex()
                        for (remoteFunc in functions) {
                            if (remoteFunc.matches(customButtonReg))
                                customFunctions.add(remoteFunc)
                        }
                    list.addAll(customFunctions)
                    //custom button is added
                    //put multiple input buttons
                    for (remoteFunc in functions) {
                        // contains, not a prefix match, so INPUT$ may sit anywhere in the name.
                        if (remoteFunc.contains("INPUT\$"))
                            inputFunctions.add(remoteFunc)
                    }
                    list.addAll(inputFunctions)
                //Input buttons added
                    isMultipleInputFunctions = if(inputFunctions.isNotEmpty()) true else false

                    Log.e("cst==","customFunctions -> ${print(customFunctions)}  inputFunctions = ${print(inputFunctions)}")

                    return Pair(isMultipleInputFunctions,list)
                }
            }
        }
         return Pair(isMultipleInputFunctions,list)
    }

    /**
     * Loads the saved picks in their saved order. When any exist it switches to edit mode and
     * shows the header, strip and save button, so the user can later save an empty list to delete
     * them.
     */
    private fun checkForAddedButtons() {
        if (remoteFavButtonsDb != "NA") {
            selectedBtnNameList.clear()
            selectedBtnNameList.addAll(remoteFavButtonsDb.split(",").toMutableList())

        }

        if (selectedBtnNameList.size > 0) {
            callFrom = "edit"
            shortcutViewLine.visibility = View.VISIBLE
            selectedBtnText.visibility = View.VISIBLE
            saveShortcutButton.visibility = View.VISIBLE
            setTextToSelectedBtnTextView()
            selectedExpandableLayout.expand(true)
        }

    }

    /**
     * Refreshes the header and limit. When the last pick is gone it collapses the strip and hides
     * the header; the save button stays visible in edit mode so that clearing every pick can still
     * be saved as a delete.
     */
    private fun checkForSelectedBtnSize() {
        setTextToSelectedBtnTextView()
        if (selectedBtnNameList.size == 0) {
            selectedExpandableLayout.collapse()
            shortcutViewLine.visibility = View.INVISIBLE
            selectedBtnText.visibility = View.GONE
            if(callFrom =="new") saveShortcutButton.visibility = View.GONE
        }


    }



    /**
     * Restores the title to the module name and shows the done menu item for the screen beneath,
     * undoing what onResume and onPrepareOptionsMenu changed.
     */
    override fun onPause() {
        super.onPause()
        activity?.setTitle(arguments!!.getString("moduleName"))
        setupMenuVisibility("Pause")
    }

    /**
     * A plain string comparison, so reordering counts as a change: "A,B" against a saved "B,A"
     * returns true.
     */
    private fun checkIfThereIsChange(finalBtnString: String) : Boolean {
       return if(remoteFavButtonsDb != finalBtnString) true else false
    }

    /**
     * Grid over btnNameList; taps toggle btnTag and add or remove the name in selectedBtnNameList.
     */
    inner class ShortcutButtonAdapter() : RecyclerView.Adapter<ShortcutButtonAdapter.ShortcutViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
            val view =  layoutInflater.inflate(R.layout.shortcut_item_layout, parent, false)
            return ShortcutViewHolder(view)
        }

        override fun getItemCount(): Int {
            return btnNameList.size
        }

        override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
            // An empty name binds nothing and sets no click listener.
            if(btnNameList[position] == "") return
            // Every non-empty grid name must have a model in the map, or the !! throws.
            var shortCutButtonModel = allButtonHashMap[btnNameList[position]]!!
            holder.itemView.findViewById<ImageView>(R.id.shortcut_btn_view).setImageAttr(shortCutButtonModel.btnResourceId)
            //For INPUT fun
            if (shortCutButtonModel.buttonNameToSave.contains("INPUT\$")) {
                //show INPUT Btn
                holder.itemView.findViewById<TextView>(R.id.custom_btn_txt).visibility = View.VISIBLE
                // The label is the text after the first $: "INPUT$HDMI1" shows "HDMI1".
                holder.itemView.findViewById<TextView>(R.id.custom_btn_txt).text = shortCutButtonModel.buttonNameToSave.split("$")[1]
            }
            //For CUSTOM fun
            else {
                val customButtonReg ="CUSTOM[1234]\\$.*".toRegex()
                if(!shortCutButtonModel.buttonNameToSave.matches(customButtonReg)) {
                    holder.itemView.findViewById<TextView>(R.id.custom_btn_txt).visibility = View.GONE
                }
                else{
                    holder.itemView.findViewById<TextView>(R.id.custom_btn_txt).visibility =View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.custom_btn_txt).text = shortCutButtonModel.buttonNameToSave.split("$")[1]
                }
            }
            // Remembers this cell's row so performRemoveOperationForSelectedBtn can call
            // notifyItemChanged on it when the pick is removed from the strip.
            allButtonHashMap[btnNameList[position]]!!.btnPosition = position

            // The tag decides the look on every bind, so a cell reset to 0 from the strip redraws
            // unselected.
            when (allButtonHashMap[btnNameList[position]]!!.btnTag) {
                0 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.shortcut_item_constraint_layout).setBackgroundResource(R.drawable.shortcut_card_background_dark)
                    holder.itemView.findViewById<ImageView>(R.id.selected_btn_tick).visibility =View.INVISIBLE
                }
                1 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.shortcut_item_constraint_layout).setBackgroundResource(R.drawable.shortcut_buttons_selection_border_light)
                    holder.itemView.findViewById<ImageView>(R.id.selected_btn_tick).visibility = View.VISIBLE
                }
            }

            // The listener captures the bound position and toggles selection: tag 0 tries to
            // select, tag 1 deselects.
            holder.itemView.setOnClickListener {
                if (allButtonHashMap[btnNameList[position]]!!.btnTag == 0) {
                    var isLimitReached =  false
                    // For AC, "AC temp" can only be picked while fewer than 3 picks exist;
                    // otherwise toast 2 shows and nothing changes. Other buttons are checked
                    // against totalButtons, which drops to 3 once "AC temp" is picked. Example:
                    // "AC temp" plus two others makes 3 of 3, so a further tap shows toast 1.
                    if(appData.applianceType =="AC") {
                        if(btnNameList[position]=="AC temp") {
                            if (selectedBtnNameList.size >= 3) {
                                isLimitReached = true
                                showToast(2)
                                return@setOnClickListener
                            }
                        }
                        else
                            if(selectedBtnNameList.size >= totalButtons) isLimitReached = true
                    }
                    else
                        if(selectedBtnNameList.size >= totalButtons) isLimitReached = true

                    if(isLimitReached) {
                        showToast(1)
                    }
                    else {
                        // The tag and the visuals are changed in place rather than by rebinding,
                        // then the name is appended to the strip.
                        allButtonHashMap[btnNameList[position]]!!.btnTag = 1
                        holder.itemView.findViewById<ConstraintLayout>(R.id.shortcut_item_constraint_layout).setBackgroundResource(R.drawable.shortcut_buttons_selection_border_light)
                        holder.itemView.findViewById<ImageView>(R.id.selected_btn_tick).visibility = View.VISIBLE
                        performAddOperation(btnNameList[position])
                    }
                }
                else {
                    // Deselecting clears the tag and look here; performRemoveOperation then drops
                    // the name from the strip.
                    allButtonHashMap[btnNameList[position]]!!.btnTag = 0
                    holder.itemView.findViewById<ConstraintLayout>(R.id.shortcut_item_constraint_layout).setBackgroundResource(R.drawable.shortcut_card_background_dark)
                    holder.itemView.findViewById<ImageView>(R.id.selected_btn_tick).visibility = View.INVISIBLE
                    performRemoveOperation(btnNameList[position])
                }

            }

        }

        inner class ShortcutViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        }


    }

    /**
     * Horizontal strip over selectedBtnNameList; items can be dragged to reorder and removed with
     * a cross, and removal resets the matching grid cell.
     */
    inner class SelectedButtonAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == layoutTypeTemp) {
                val view = layoutInflater.inflate(R.layout.selected_shortcut_temp_button_layout,parent,false)
                TempTypeViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.selected_shortcut_button_layout,parent,false)
                OtherTypeViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return selectedBtnNameList.size
        }

        /**
         * The view type depends only on the name, so "AC temp" always inflates the temperature
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            return getLayoutTypeFromBtnName(selectedBtnNameList[position])
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val fragment = this@ShortcutButtonSelectionFragment
            if (getLayoutTypeFromBtnName(selectedBtnNameList[position]) == layoutTypeTemp) {
                val shortCutButtonModel = allButtonHashMap[selectedBtnNameList[position]]
                holder as TempTypeViewHolder
                holder.getView().findViewById<ImageView>(R.id.selected_btn_view_temp).setImageAttr(shortCutButtonModel!!.btnResourceId)

                // Long-press drag is disabled, so a drag starts as soon as the image is touched.
                // Returning false leaves the touch unconsumed.
                holder.getView().findViewById<ImageView>(R.id.selected_btn_view_temp).setOnTouchListener(View.OnTouchListener { _, motionEvent ->
                    if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                        fragment.itemTouchHelper.startDrag(holder)
                    }

                    return@OnTouchListener false
                })

                //set Cross click listener
                holder.getView().findViewById<ImageView>(R.id.shortcut_selected_temp_btn_cross).setOnClickListener {
                    // The grid cell is cleared first, while the name is still in the list. Then it
                    // is removed and the view states are rechecked. The position is read when the
                    // cross is tapped, so it still matches the list after drags.
                    val currentPosition = holder.adapterPosition
                    // NO_POSITION, seen while the holder is being removed or rebound, makes the
                    // tap do nothing.
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val removedItemText = fragment.selectedBtnNameList[currentPosition]
                    fragment.performRemoveOperationForSelectedBtn(removedItemText)
                    fragment.selectedBtnNameList.removeAt(currentPosition)
                    checkForSelectedBtnSize()
                    notifyDataSetChanged()
                }

            }
            else {
                // Same label rule as the grid: an input or custom name shows the text after the
                // first $, and any other name hides the label.
                val shortCutButtonModel = allButtonHashMap[selectedBtnNameList[position]]
                holder as OtherTypeViewHolder
                holder.getView().findViewById<RoundedImageView>(R.id.selected_btn_view).setImageAttr(shortCutButtonModel!!.btnResourceId)

                //for Input functions
                if (shortCutButtonModel.buttonNameToSave.contains("INPUT\$")) {
                    //show INPUT Btn
                    holder.itemView.findViewById<TextView>(R.id.selected_custom_btn_txt).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.selected_custom_btn_txt).text = shortCutButtonModel.buttonNameToSave.split("$")[1]
                }
                //For CUSTOM fun
                else {
                    val customButtonReg ="CUSTOM[1234]\\$.*".toRegex()
                    if(!shortCutButtonModel.buttonNameToSave.matches(customButtonReg)) {
                        holder.itemView.findViewById<TextView>(R.id.selected_custom_btn_txt).visibility = View.GONE
                    }
                    else{
                        holder.itemView.findViewById<TextView>(R.id.selected_custom_btn_txt).visibility =View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.selected_custom_btn_txt).text = shortCutButtonModel.buttonNameToSave.split("$")[1]
                    }
                }
                holder.getView().findViewById<RoundedImageView>(R.id.selected_btn_view).setOnTouchListener(View.OnTouchListener {
                    _, motionEvent ->
                    if(motionEvent.actionMasked == MotionEvent.ACTION_DOWN)
                        fragment.itemTouchHelper.startDrag(holder)

                    return@OnTouchListener false
                })

                // Same order as the temperature cross: the grid cell is reset while the name is
                // still in the list, then the name is removed at the position read at tap time.
                holder.getView().findViewById<ImageView>(R.id.shortcut_selected_btn_cross).setOnClickListener {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val removedItemText = fragment.selectedBtnNameList[currentPosition]
                    fragment.performRemoveOperationForSelectedBtn(removedItemText)
                    fragment.selectedBtnNameList.removeAt(currentPosition)
                    checkForSelectedBtnSize()
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Both holder classes only expose their root view; they exist so onCreateViewHolder and
         * onBindViewHolder can tell the two layouts apart.
         */
        inner class OtherTypeViewHolder(private val view : View) : RecyclerView.ViewHolder(view) {
            fun getView() : View {
                return view
            }
        }
        inner class TempTypeViewHolder(private val view : View) : RecyclerView.ViewHolder(view) {
            fun getView() : View {
                return view
            }
        }
    }

    /**
     * Exact match only; any other name, including other AC buttons, uses the standard layout.
     */
    private fun getLayoutTypeFromBtnName(btnName : String) : Int {
        return when (btnName) {
            "AC temp" -> {
                layoutTypeTemp
            }
            else -> {
                layoutTypeOther
            }
        }
    }

    /**
     * Appends the name, shows the header, save button and strip, and inserts the new item at the
     * end. From the third pick on, the strip scrolls to the last item; the third pick scrolls to
     * index 2.
     */
    private fun performAddOperation(btnName : String) {

        selectedBtnNameList.add(btnName)
        shortcutViewLine.visibility = View.VISIBLE
        selectedBtnText.visibility = View.VISIBLE
        saveShortcutButton.visibility = View.VISIBLE
        setTextToSelectedBtnTextView()
        if(!selectedExpandableLayout.isExpanded())
            selectedExpandableLayout.expand(true)
        selectedButtonAdapter.notifyItemInserted(selectedBtnNameList.size-1)
        if(selectedBtnNameList.size > 2)
            selectedBtnRecyclerView.smoothScrollToPosition(selectedBtnNameList.size-1)
    }
    /*
    This method will remove from selected list
    */
    private fun performRemoveOperation(btnName: String) {
        // Removes the first entry equal to the name. The caller has already reset btnTag, and the
        // whole strip is refreshed because the index is not tracked.
        selectedBtnNameList.remove((btnName))
        checkForSelectedBtnSize()
        selectedButtonAdapter.notifyDataSetChanged()
    }

    /*
    This method will remove from shortcut_button_list
     */
    private fun performRemoveOperationForSelectedBtn(btnName: String) {
        // Resets the grid tag and redraws the cell at its stored grid row. The caller removes the
        // name from the list afterwards and calls checkForSelectedBtnSize again once it is gone.
        allButtonHashMap[btnName]!!.btnTag = 0
        shortcutAdapter.notifyItemChanged(allButtonHashMap[btnName]!!.btnPosition)
        checkForSelectedBtnSize()
    }

    /**
     * The limit is 3 only for an AC appliance whose picks include "AC temp", otherwise 4. The
     * header shows count and limit: AC with ["AC temp", X] shows 2 of 3.
     */
    private fun setTextToSelectedBtnTextView() {
        if(selectedBtnNameList.size > 0) {
            if (appData.applianceType == "AC" && selectedBtnNameList.contains("AC temp"))
                totalButtons = 3
             else
                totalButtons = 4
        }
        else totalButtons = 4

        selectedBtnText.text =  resources.getString(R.string.selected_btn_text,selectedBtnNameList.size,totalButtons)
    }

    private fun setTouchHelperToTheRecyclerView(view : RecyclerView) {
         // Drag directions are left and right to suit the horizontal strip; swipe directions are
         // 0, so items are never swiped away.
         itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            // Turned off so drags start only from the startDrag calls in the strip's touch
            // listeners.
            override fun isLongPressDragEnabled(): Boolean {
                return false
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
                // The dragged view is raised to elevation 10 while the user holds it or it has
                // vertical offset, and is dropped back to 0 once released with no vertical offset.
                if (!isCurrentlyActive && dY == 0F) {
                    ViewCompat.setTranslationZ(viewHolder.itemView, 0F)
                    ViewCompat.setElevation(viewHolder.itemView, 0F)
                } else {
                    ViewCompat.setTranslationZ(viewHolder.itemView, 10F)
                    ViewCompat.setElevation(viewHolder.itemView, 10F)
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                // The list is swapped along with the view move, so the saved order follows what
                // the user sees after dragging.
                val fromPosition: Int = viewHolder.adapterPosition
                val toPosition: Int = target.adapterPosition


                //Swapping the elements
                Collections.swap(selectedBtnNameList, fromPosition, toPosition)

                //Notifying the adapter that data has changed
                selectedButtonAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            // Never reached, because no swipe directions are enabled.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

        })
        itemTouchHelper.attachToRecyclerView(view)

    }
    /**
     * DELETE keeps the default "NA", so the in-memory room data is also cleared to "NA". When
     * rollId is 1, the REMOTE_FAV_BUTTONS table is also pushed through InstantUpdateController. A
     * snackbar confirms the save on every path.
     */
    private fun dbOperation(currentOperation: String, finalBtnString: String = "NA") {
        when(currentOperation) {
            "DELETE" -> {
                 dbManager.deleteRemoteFavouriteButton(applianceId)
                 updateAllRoomsHashMap(finalBtnString)
            }
            "UPSERT" -> {
                dbManager.upsertRemoteFavouriteButton(applianceId,finalBtnString)
                updateAllRoomsHashMap(finalBtnString)
            }
        }
        if(dbManager.rollId == 1) {
            InstantUpdateController(activity!!.applicationContext).updateUIDataTable("REMOTE_FAV_BUTTONS")
        }

        (activity as HomeActivity?)?.showSnackBar(getString(R.string.shortcut_buttons_saved_successfully))

    }

    /**
     * Acts only when the screen was opened from ControlRoomInnerFragment. It sets favButtons on
     * the matching appliance in the static room list at the passed indices, where first throws if
     * no appliance matches. It then calls the target fragment's onActivityResult directly with the
     * key "serialNumber,applianceId", for example "SN1,42".
     */
    private fun updateAllRoomsHashMap(favBtn: String) {
        val from = arguments!!.getString("from")!!
        if(from == "ControlRoomInnerFragment") {
            val pos = arguments!!.getInt("position")
            val appliTypePosition = arguments!!.getInt("appTypePosition")
            HomeFragment.allRoomsArrList[pos].applTypeArrayList[appliTypePosition].applianceDetailList.first { it.applianceId == applianceId }.favButtons = favBtn
            val appliance = dbManager.getSingleAppliance(applianceId)
            val resultIntent = Intent()
            Log.e("stct==","in ShortcutButtonSelectionFragment onActivityResult innerRoom key =${appliance.serialNumber},$applianceId favBtn =$favBtn")
            resultIntent.putExtra("stctAllMapKey","${appliance.serialNumber},$applianceId")
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultIntent)

        }
    }

    /**
     * Both branches hide the same four items; they differ only in menu_room_done, which is hidden
     * on "Resume" and shown on any other value. The activity must be a HomeActivity or the cast
     * throws.
     */
    private fun setupMenuVisibility(from: String) {
        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val menu =  toolbar?.menu
        if (from.equals("Resume")) {
            menu?.findItem(R.id.menu_room_change_order)?.isVisible = false
            menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            menu?.findItem(R.id.menu_room_done)?.isVisible = false

        } else {
            menu?.findItem(R.id.menu_room_change_order)?.isVisible = false
            menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            menu?.findItem(R.id.menu_room_done)?.isVisible = true
        }

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The force-local item may be absent from this menu, so it is hidden only when found.
        val forceLocalItem = menu.findItem(R.id.force_local_item)
        if (forceLocalItem != null) {
            forceLocalItem.isVisible = false
        }
        setupMenuVisibility("Resume")

    }

    override fun onResume() {
        super.onResume()
        // Shows the appliance name while this screen is visible; onPause puts the module name
        // back.
        activity?.title = appData.applianceName
    }
    /**
     * Type 1 names the current limit, for example "You have already selected 4"; any other type
     * gives the temperature message.
     */
    private fun showToast(type: Int) {
        var message = if(type ==1) "You have already selected $totalButtons" else "Please deselect a button you have selected to put in Temperature button"
        Toast.makeText(context!!,message,Toast.LENGTH_SHORT).show()

    }
}
