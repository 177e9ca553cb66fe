/*
 * Lets the user pick appliances from the room "0000000000" to add to the room given in the
 * arguments, and rename them on the way. AppliancesLoadTask reads the groups off the main thread
 * and seeds the shared maps tickStatus, errorList and applianceNameList, keyed by group type and
 * appliance id. The adapters read and write these maps so that ticks, names and errors survive
 * view recycling. ApplianceGroupAdapter shows one row per group, each nesting an ApplianceAdapter
 * with one row per appliance; groups whose type contains "-" show a single tick instead. Ticks and
 * edits gather pending names in addedNames and ids in addedApplianceIds, which the save button
 * validates, writes to the database and returns to the target fragment.
 */
package com.syroza.internetofthings.views.settings.room_structure

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.addToApplianceGroupList
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.SingleWatcherEditText
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.facebook.shimmer.ShimmerFrameLayout

class AddApplianceFragment : Fragment(){

    /**
     * Created in onCreate before AppliancesLoadTask starts, because the task's background work
     * reads it.
     */
    private lateinit var database: DatabaseManager
    /**
     * Kept so that the load task and the tick listeners can later change the title and visibility
     * of select_all; it stays null until onCreateOptionsMenu runs.
     */
    private var mMenu: Menu? = null
    /**
     * Assigned only in doInBackground, so the adapters, which read it in getItemCount and
     * onBindViewHolder, may be created only after loading; bindApplianceList is the single place
     * that creates them. Group rows are matched to positions through entries.toList(), so the map
     * must not change while it is bound.
     */
    private lateinit var applianceGroupList: HashMap<String, ArrayList<ApplianceData>>
    /**
     * One map holds both group keys and appliance ids. Every key starts as false after loading,
     * and binds read it with !!, so a key has to be seeded before its row is bound.
     */
    internal val tickStatus = HashMap<String, Boolean>()
    /**
     * The text last typed for each appliance id, written on every edit even when invalid, so a
     * rebound row shows the user's text and the "already exists" message can quote it.
     */
    internal val applianceNameList = HashMap<String, String>()
    /**
     * Holds one of NO_ERROR, ERROR_INVALID_NAME or ERROR_NAME_EXISTS per appliance id; validated()
     * fails on anything but NO_ERROR for a pending name.
     */
    internal val errorList = HashMap<String, Int>()
    /**
     * Filled from the "applianceId" argument. These ids are left out of roomApplianceNames and
     * passed to addToApplianceGroupList, and rows for them are never hidden by the check in
     * ApplianceAdapter.onBindViewHolder.
     */
    private var deletedArray: Array<String> = arrayOf()
    private var room: RoomData = RoomData()
    private var roomId: String = ""
    private var other: RoomData = RoomData()
    /**
     * Ids that are currently ticked. They are returned under "applianceId" in the result intent
     * when saving.
     */
    private val addedApplianceIds = ArrayList<String>()
    /**
     * Set when loading finishes. Whichever comes last, the view or the load, binds the list:
     * onViewCreated checks this flag, while onPostExecute binds only if a view already exists.
     */
    private var loaded = false

    /**
     * Names already used in the target room, excluding the appliances in deletedArray. Typed names
     * are checked against them after toNoSpaceLower on both sides.
     */
    internal var roomApplianceNames = ArrayList<String>()
    /**
     * Pending appliance id to new name. "NA" is stored for unnamed channels and is skipped by the
     * duplicate checks. Unticking a channel group replaces this with a new filtered map rather
     * than editing it in place.
     */
    internal var addedNames = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts here rather than in onCreateView, so it may finish before or after the
        // view exists; the loaded flag covers both orders.
        setHasOptionsMenu(true)
        database = DatabaseManager(requireContext())
        AppliancesLoadTask().execute()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_appliance, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_save_scene is hidden while this fragment is shown. onStop makes it visible again
        // and onStart hides it once more, so the fragment under it gets the item back.
        inflater.inflate(R.menu.select_all_menu, menu)
        mMenu = menu
        menu.findItem(R.id.menu_save_scene)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item's title is used as the toggle state. Select all switches it to deselect, and
        // the reverse. Before loading binds the list the adapter is null and the safe cast skips
        // the call.
        if(item.title==getString(R.string.select_all)) {
            item.title = getString(R.string.deselect)
            (requireView().findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter?)?.selectAll(true)
        }
        else {
            item.title = getString(R.string.select_all)
            (requireView().findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter?)?.selectAll(false)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The shimmer runs until bindApplianceList stops it and hides its layout.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).startShimmer()
    }

    override fun onStop() {
        super.onStop()
        // Restores the item that onCreateOptionsMenu and onStart hide, for as long as this
        // fragment is not started.
        mMenu?.findItem(R.id.menu_save_scene)?.isVisible = true
    }

    override fun onStart() {
        super.onStart()
        mMenu?.findItem(R.id.menu_save_scene)?.isVisible = false
    }

    @SuppressLint("StaticFieldLeak")
    inner class AppliancesLoadTask : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            deletedArray = arguments?.getStringArray("applianceId")!!
            roomId = arguments?.getString("roomId")!!
            room = database.getRoomData(roomId)
            other = database.getRoomData("0000000000")

            // The last argument is passed as true, and ids in deletedArray are excluded. Their
            // names therefore do not count as taken when checking typed names.
            roomApplianceNames = database.getApplianceNamesInRoomWithExcluding(room.roomId, deletedArray, true)

            // Ids listed under APPLIANCES_ADDED_IN_ROOM are excluded from the groups read for room
            // "0000000000" below, so they are not offered again.
            val exceptIdList = arguments?.getStringArray(APPLIANCES_ADDED_IN_ROOM)!!.asList()
            Log.d("SelectAppliances", "Room Appliance Names : $roomApplianceNames")
            applianceGroupList = database.getApplianceGroupsForRoomId("0000000000", null, exceptIdList, true)
            Log.d("SelectAppliances", "applianceGroupList : $applianceGroupList")
            // This runs before the seeding loop, so any groups it puts into applianceGroupList
            // also get tickStatus, errorList and applianceNameList entries.
            addToApplianceGroupList(requireContext(), applianceGroupList,deletedArray)

            // Every group key and every appliance id starts unticked with NO_ERROR and its stored
            // name. Later binds rely on these entries through !!.
            for((type, applianceList) in applianceGroupList){
                tickStatus[type]=false
                for (app in applianceList){
                    tickStatus[app.applianceId]=false
                    errorList[app.applianceId] = NO_ERROR
                    applianceNameList[app.applianceId] = app.applianceName
                }
            }
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            loaded = true
            // view is null if onCreateView has not run yet; onViewCreated then binds because
            // loaded is already true.
            view?.let { bindApplianceList(it) }
            // With one group or none, select all would do no more than that group's own checkbox,
            // so it is hidden. It stays visible if the menu has not been created yet.
            if(applianceGroupList.size<=1){
                mMenu?.findItem(R.id.select_all)?.isVisible = false
            }
        }

    }

    private fun bindApplianceList(view: View) {
        // A new adapter is created on each call, so its holders list starts empty and fills again
        // as rows are inflated.
        view.findViewById<RecyclerView>(R.id.appliance_group_list).adapter = ApplianceGroupAdapter()
        view.findViewById<RecyclerView>(R.id.appliance_group_list).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).stopShimmer()
        view.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (loaded) bindApplianceList(view)

        requireView().findViewById<ButtonView>(R.id.save_button).setOnClickListener {
                // If validation fails, nothing is saved and the screen stays open. With no pending
                // names the screen is popped without sending a result.
                if(validated()) {
                        if (addedNames.isNotEmpty()) {
                            val sendUpdateList = ArrayList<String>()
                            for ((appId, newName) in addedNames) {
                                // Only names that differ from the stored one are written. The
                                // serial numbers of those appliances are gathered without
                                // duplicates, so two renamed channels on one device add a single
                                // serial and each device is flagged once.
                                if (database.getApplianceName(appId) != newName) {
                                    val serialNumber = database.getSerialNumberFoAppId(appId)
                                    if (!sendUpdateList.contains(serialNumber)) {
                                        sendUpdateList.add(serialNumber)
                                    }
                                    database.updateApplianceName(appId, newName)
                                    database.updateFlagForAppliance(appId, 1, '1')
                                }
                            }
                            // updateDownloadStatus runs only when at least one name was written.
                            // The result intent below is sent whenever addedNames is non-empty,
                            // even if nothing changed.
                            if (sendUpdateList.size > 0) {
                                for (serial in sendUpdateList){
                                    database.updateFlagForApplianceSerialNumber(serial,0, '1')
                                }
                                DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("appliancesData"))
                            }
                            val returnIntent = Intent()
                            returnIntent.putStringArrayListExtra("applianceId", addedApplianceIds)
                            // Delivered straight to the target fragment with its own request code,
                            // before the back stack is popped.
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, returnIntent)
                        }
                    fragmentManager?.popBackStack()

                }
        }

    }


    /**
     * holders collects every holder this adapter has inflated. selectAll and selected walk that
     * list, so they reach rows that have been created, not every group.
     */
    inner class ApplianceGroupAdapter: RecyclerView.Adapter<ApplianceGroupAdapter.ApplianceGroupViewHolder>(){
        private val holders = ArrayList<ApplianceGroupViewHolder>()

        override fun getItemCount(): Int {
            return applianceGroupList.size
        }

        override fun onBindViewHolder(holder: ApplianceGroupViewHolder, position: Int) {
            // Positions map to entries.toList()[position]. The list is rebuilt on each access, and
            // it matches as long as the map is not changed after loading.
            var type = applianceGroupList.entries.toList()[position].key
            val applianceAdapter = ApplianceAdapter(applianceGroupList.entries.toList()[position].value)
            // The child adapter reports whether all its rows are ticked. The tag is set to whether
            // the assignment will flip the group checkbox, so the group listener skips selectAll.
            // For example, unticking one child of a fully ticked group gives false; the tag
            // becomes true, the checkbox flips to false, and the listener resets the tag without
            // unticking the other children.
            applianceAdapter.tickListener = {
                //Appliance Checkbox changed
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag = holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked != it
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked = it
                tickStatus[applianceGroupList.entries.toList()[position].key] = it
            }

            // Restoring the group checkbox from tickStatus uses the same tag guard, so binding
            // does not cascade into the children.
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag = holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked != tickStatus[applianceGroupList.entries.toList()[position].key]
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked = tickStatus[applianceGroupList.entries.toList()[position].key]!!
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter = applianceAdapter
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).layoutManager = LinearLayoutManager(requireContext())
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).isNestedScrollingEnabled = false

            // A type containing "-" is shown as a single tickable row. Its nested list and group
            // checkbox are hidden, and this listener updates addedNames and addedApplianceIds for
            // the whole group at once. It replaces the tick listener set in the view holder's
            // init.
            if(type.contains("-")){
                //Group Item for wireless channels
                holder.itemView.findViewById<CheckBox>(R.id.tick).setOnCheckedChangeListener { buttonView, isChecked ->
                    if(holder.itemView.findViewById<CheckBox>(R.id.tick).tag as Boolean) {
                        holder.itemView.findViewById<CheckBox>(R.id.tick).tag = false
                        return@setOnCheckedChangeListener
                    }

                    tickStatus[applianceGroupList.entries.toList()[position].key] = isChecked
                    if(isChecked){
                        // Ticking stores the stored name of every appliance in the group as
                        // pending, and adds their ids.
                        val temp = applianceGroupList[applianceGroupList.entries.toList()[position].key]!!.map { it.applianceId to it.applianceName }
                        addedNames.putAll(temp)
                        addedApplianceIds.addAll(applianceGroupList[applianceGroupList.entries.toList()[position].key]!!.map { it.applianceId })
                    }
                    else{

                        val temp = applianceGroupList[applianceGroupList.entries.toList()[position].key]!!.map { it.applianceId }
                        addedNames = HashMap(addedNames.filterKeys { !temp.contains(it) })
                        addedApplianceIds.removeAll(applianceGroupList[applianceGroupList.entries.toList()[position].key]!!.map { it.applianceId })
                    }
                }
                // The text before the first "-" becomes the label and icon key, and the text after
                // it is shown as the device name. For example, "A-B" shows type "A" with device
                // name "B".
                type = type.split("-")[0]
                holder.itemView.findViewById<LinearLayout>(R.id.device_name_group).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.group_device_name).text = applianceGroupList.entries.toList()[position].key.split("-")[1]
                holder.itemView.findViewById<CheckBox>(R.id.tick).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).visibility = View.GONE
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).visibility = View.GONE

                // The tag is cleared first, then set to whether restoring the tick from tickStatus
                // will change it, so a restore that flips the tick does not rerun the listener
                // above.
                holder.itemView.findViewById<CheckBox>(R.id.tick).tag = false
                holder.itemView.findViewById<CheckBox>(R.id.tick).tag = holder.itemView.findViewById<CheckBox>(R.id.tick).isChecked != tickStatus[applianceGroupList.entries.toList()[position].key]!!
                holder.itemView.findViewById<CheckBox>(R.id.tick).isChecked = tickStatus[applianceGroupList.entries.toList()[position].key]!!


            }
            else{
                holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).visibility = View.VISIBLE
                holder.itemView.findViewById<CheckBox>(R.id.tick).visibility = View.GONE
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.device_name_group).visibility = View.GONE
            }
            holder.itemView.findViewById<TextView>(R.id.type).text = type

            // The label after splitting must be a key of Constants.applianceGroupImageHashMap, or
            // the !! throws during binding.
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageAttr(Constants.applianceGroupImageHashMap[type]!!)

            // Cleared before the new listener is attached, so the first user tap on the group
            // checkbox reaches the children.
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag = false

            // A user change selects or deselects every enabled child row. A change made by code
            // with the tag set to true is skipped once, and the tag is then cleared in either
            // case.
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                if(!(holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag as Boolean)) {
                    (holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selectAll(
                        isChecked
                    )
                }
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag = false
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceGroupViewHolder {
            val holder = ApplianceGroupViewHolder(layoutInflater.inflate(R.layout.add_appliance_group_item, parent, false))
            // Holders are never removed, so the list grows only with inflated rows and is not tied
            // to positions.
            holders.add(holder)
            return holder
        }

        /**
         * For a normal group whose checkbox already equals the target, setting it would not fire
         * its listener, so the children are selected directly. For example, if the user ticked
         * every child by hand, the group box is already true, so select all calls the child
         * selectAll. Otherwise setting group_checkbox and tick cascades through their listeners.
         */
        fun selectAll(checked: Boolean){
            for (holder in holders){
                if(holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked==checked && holder.itemView.findViewById<CheckBox>(R.id.tick).visibility == View.GONE) {
                    (holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selectAll(
                        checked
                    )
                }
                else{
                    holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked = checked
                    holder.itemView.findViewById<CheckBox>(R.id.tick).isChecked = checked

                }
            }
        }

        /**
         * Returns true if any created row is a ticked channel row or has an enabled ticked child.
         * Channel rows are recognised here by the label "Wireless channels", not by the "-" test
         * used in binding.
         */
        fun selected(): Boolean {
            var selectedAny = false
            for (holder in holders) {
                val selected = if(holder.itemView.findViewById<TextView>(R.id.type).text=="Wireless channels" && holder.itemView.findViewById<CheckBox>(R.id.tick).isChecked){
                    true
                } else{
                    (holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selected()
                }
                // The loop never breaks, so this simply ORs the results of all holders.
                if (selectedAny || selected) {
                    selectedAny = true
                }
            }
            return selectedAny
        }

        inner class ApplianceGroupViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            init {
                // Tapping the header of a channel row toggles its tick. Headers of other rows do
                // nothing.
                itemView.findViewById<View>(R.id.header).setOnClickListener{
                    if(itemView.findViewById<TextView>(R.id.type).text.toString()=="Wireless channels"){
                        itemView.findViewById<CheckBox>(R.id.tick).performClick()
                    }
                }
                // Default tick behaviour that drives the nested list. onBindViewHolder replaces it
                // for channel rows, while other rows keep it with the tick hidden.
                itemView.findViewById<CheckBox>(R.id.tick).setOnCheckedChangeListener { buttonView, isChecked ->
                    (itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selectAll(isChecked)
                }

            }
        }
    }

    /**
     * One list of appliances in a group. tickListener is set by ApplianceGroupAdapter and is told
     * after each tick change whether every created row is ticked.
     */
    inner class ApplianceAdapter(val applianceList: List<ApplianceData>): RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>(){
        private val holders = ArrayList<ApplianceViewHolder>()
        var tickListener: ((Boolean)->Unit)? = null

        /**
         * Returns true only if every created holder is ticked, and true when none exist yet.
         * Disabled rows are counted as well.
         */
        private fun allSelected():Boolean{
            var selectedAny = true
            for(holder in holders){
                if(selectedAny && holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked){
                    selectedAny = true
                }
                else
                {
                    selectedAny = false
                    break
                }
            }
            return selectedAny
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }


        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            Log.d("__ApplianceAdapter", "onBindViewHolder")
            // The name comes from applianceNameList, so text typed before recycling comes back on
            // rebind.
            var name = applianceNameList[applianceList[position].applianceId]

            holder.itemView.findViewById<ConstraintLayout>(R.id.appliance_root).setOnClickListener {
                // A tap anywhere on the row clicks the checkbox, which runs the tick listener
                // below.
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).performClick()
            }

            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setUpWithClearField(holder.itemView.findViewById(R.id.clear_field))

            // The clear button is shown only while the name field has focus.
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).onFocusChangeListener = View.OnFocusChangeListener{_, focused ->
                holder.itemView.findViewById<ImageView>(R.id.clear_field).visibility = if(focused){View.VISIBLE}else{View.GONE}
            }

            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setTextChangeListener(object : AfterTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    // Text set by code (see the marked lines below) sets the tag to true, so this
                    // skips that one change and clears the tag.
                    if(holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).tag as Boolean){
                        holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).tag = false
                        return
                    }
                    // Every edit records the trimmed, sentence-cased text. An invalid name sets
                    // ERROR_INVALID_NAME and leaves addedNames unchanged.
                    val name = holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).text.toString().trim().toSentenceCase()
                    applianceNameList[applianceList[position].applianceId] = name

                    Log.d("SelectAppliances", "added names = $addedNames")

                    if(!ValidationUtil.validateApplianceName(name)){
                        //Invalid Name
                        holder.itemView.findViewById<TextView>(R.id.name_error).setText(R.string.invalid_name)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                        errorList[applianceList[position].applianceId] = ERROR_INVALID_NAME
                        return
                    }

                    // The row's own pending entry is left out, so a row never clashes with its own
                    // earlier name.
                    val addedNamesList = (addedNames - applianceList[position].applianceId).map { it.value.toNoSpaceLower() }

                    // A name that matches a room name or another row's pending name, both after
                    // toNoSpaceLower, sets ERROR_NAME_EXISTS and is not stored.
                    if(roomApplianceNames.contains(name.toNoSpaceLower()) || addedNamesList.contains(name.toNoSpaceLower())){
                        //Room ke appliance k name contain kernta ha new name
                        holder.itemView.findViewById<TextView>(R.id.name_error).text =
                            getString(R.string.name_already_exists_please_rename,  name)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                        errorList[applianceList[position].applianceId] = ERROR_NAME_EXISTS
                        return
                    }
                    else{
                        errorList[applianceList[position].applianceId] = NO_ERROR
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.INVISIBLE
                    }

                    // Only a valid, unique name reaches here. It is written to the ApplianceData
                    // and stored as pending. The field can take input only while its row is
                    // ticked, because focusability follows the tick.
                    applianceList[position].applianceName = name
                    addedNames[applianceList[position].applianceId] = name
                }

            })

            holder.itemView.findViewById<CheckBox>(R.id.app_tick).tag = false
            // The tag guard skips side effects when binding restores the tick. tickStatus is
            // updated first for every change, including rows with the marker name, which skip the
            // rest.
            holder.itemView.findViewById<CheckBox>(R.id.app_tick).setOnCheckedChangeListener { buttonView, isChecked ->
                if(holder.itemView.findViewById<CheckBox>(R.id.app_tick).tag as Boolean) {
                    holder.itemView.findViewById<CheckBox>(R.id.app_tick).tag = false
                    return@setOnCheckedChangeListener
                }
                tickStatus[applianceList[position].applianceId] = isChecked
                if(applianceList[position].applianceName=="#%@delete"){
                    //Do nothing
                }
                else {

                    // The name field becomes focusable only while its row is ticked.
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusable = isChecked
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusableInTouchMode = isChecked
                    val enteredName =
                        holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).text.toString().trim()
                            .toSentenceCase()

                    var selectItem: MenuItem?
                    if (isChecked) {
                        // Any tick turns the select all title into deselect.
                        selectItem = mMenu?.findItem(R.id.select_all)
                        selectItem?.title = getString(R.string.deselect)

                        val addedNamesList = (addedNames - applianceList[position].applianceId)
                            .map { it.value.toNoSpaceLower() }

                        // On ticking, the current text is checked against the other pending names
                        // and the room names, unless it is "NA". A clash sets ERROR_NAME_EXISTS,
                        // but the name is still stored below, so validated() will reject it on
                        // save.
                        if (enteredName != "NA" && (addedNamesList.contains(
                                enteredName.toNoSpaceLower()
                            ) || roomApplianceNames.contains(enteredName.toNoSpaceLower()))
                        ) {
                            //Room ke appliance k name contain kernta ha new name
                            holder.itemView.findViewById<TextView>(R.id.name_error).text =
                                getString(R.string.name_already_exists_please_rename,  enteredName)
                            errorList[applianceList[position].applianceId] = ERROR_NAME_EXISTS
                            holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                        }
                        // For a channel with no stored name the field shows "Channel n", yet "NA"
                        // is kept as pending, so the name checks and duplicate checks skip it.
                        if (applianceList[position].applianceName == "NA") {
                            addedNames[applianceList[position].applianceId] = "NA"
                        } else {
                            addedNames[applianceList[position].applianceId] = enteredName
                        }
                        addedApplianceIds.add(applianceList[position].applianceId)
                    } else {
                        // The title returns to select all only when no enabled row in any created
                        // group remains ticked.
                        if (!(requireView().findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter).selected()) {
                            selectItem = mMenu?.findItem(R.id.select_all)
                            selectItem?.title = getString(R.string.select_all)
                        }

                        // Unticking drops the pending name and id and clears any error shown for
                        // the row.
                        addedNames.remove(applianceList[position].applianceId)
                        addedApplianceIds.remove(applianceList[position].applianceId)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.INVISIBLE
                        errorList[applianceList[position].applianceId] = NO_ERROR

                    }
                }
                // Runs after every user tick change, so the group checkbox follows whether all
                // rows are ticked.
                tickListener?.invoke(allSelected())
            }

            //*****After SetChange Listeners to prevent setting focus and name if checked*****
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).tag = true
            // The text watcher sees the tag set just before this and ignores the change, so
            // binding does not validate or store the name.
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setText(name)
            holder.itemView.findViewById<TextView>(R.id.module_name_text).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.module_name_text).text = "(${applianceList[position].deviceName})"

            // For an unnamed channel the label is built from the characters at index 5 and 6 of
            // the id. For example, an id whose 6th and 7th characters are "03" shows "Channel 3".
            // The id must have digits there, or parsing throws.
            if(name == "NA"){
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).tag = true
                name = String.format(
                    "%s %d",
                    "Channel",
                    applianceList[position].applianceId.substring(5, 7).toInt()
                )
                // The tag was set to true again just before this, so the watcher ignores this
                // second setText too. The field is then disabled, and the link opens the add
                // appliance screen for this appliance.
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setText(name)
                holder.itemView.findViewById<TextView>(R.id.add_appliance_text).visibility = View.VISIBLE
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isEnabled = false

                holder.itemView.findViewById<TextView>(R.id.add_appliance_text).setOnClickListener {
                    goToAddApplianceScreen(applianceList[position])
                }
            }
            else{
                holder.itemView.findViewById<TextView>(R.id.add_appliance_text).visibility = View.GONE
            }

            // Rows for appliances already in a room other than "0000000000", and not in
            // deletedArray, are disabled and hidden. Disabled rows are skipped by selectAll and
            // selected.
            if(applianceList[position].roomId!="0000000000" && !deletedArray.contains(applianceList[position].applianceId)){
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).tag = !holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked = true
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).isEnabled = false

                holder.itemView.isEnabled = false
                holder.itemView.alpha = 0.7F
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isEnabled = false
                holder.itemView.visibility = View.GONE
            }

            // Restores the tick from tickStatus. The tag is true only when this will flip the
            // checkbox, so the listener's side effects are skipped.
            holder.itemView.findViewById<CheckBox>(R.id.app_tick).tag = holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked != tickStatus[applianceList[position].applianceId]

            holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked = tickStatus[applianceList[position].applianceId]!!
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusable = tickStatus[applianceList[position].applianceId]!!
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusableInTouchMode = tickStatus[applianceList[position].applianceId]!!

            // The error text view is recycled, so it is redrawn from errorList on every bind.
            holder.setError(applianceList[position])

        }

        /**
         * Opens the add appliance screen with this fragment as target and request code 0.
         * onActivityResult reloads the list when it returns RESULT_OK.
         */
        private fun goToAddApplianceScreen(data: ApplianceData) {
            val fragment = com.syroza.internetofthings.views.addappliance.AddApplianceFragment()
            fragment.setTargetFragment(this@AddApplianceFragment, 0)

            fragment.arguments = bundleOf("callFrom" to "AddApplianceFragment",
                "Serial Number" to data.serialNumber,
                "applianceId" to data.applianceId)

            fragmentManager?.beginTransaction()
                ?.replace(getFrameRes(), fragment)
                ?.addToBackStack("")
                ?.commit()
        }

        inner class ApplianceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            fun setError(applianceData: ApplianceData){
                // ERROR_NAME_EXISTS quotes the text last typed for the id. NO_ERROR or a missing
                // entry hides the message with INVISIBLE, which keeps its space in the layout.
                when (errorList[applianceData.applianceId]) {
                    ERROR_INVALID_NAME -> {
                        itemView.findViewById<TextView>(R.id.name_error).setText(R.string.invalid_name)
                        itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                    }
                    ERROR_NAME_EXISTS -> {
                        itemView.findViewById<TextView>(R.id.name_error).text =
                            getString(R.string.name_already_exists_please_rename,  applianceNameList[applianceData.applianceId])
                        itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.name_error).visibility = View.INVISIBLE
                    }
                }


            }
        }

        /**
         * Only enabled rows change. Each change that flips a checkbox runs the row's tick listener
         * with all its side effects, including updates to addedNames and addedApplianceIds.
         */
        fun selectAll(checked: Boolean){
            for (holder in holders){
                if(holder.itemView.isEnabled) {
                    holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked = checked
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusable = checked
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusableInTouchMode = checked
                }
            }
        }

        /**
         * True if any enabled created row is ticked. Hidden disabled rows never count.
         */
        fun selected(): Boolean {
            var selectedAny = false
            for (holder in holders) {
                Log.d("ApplianceHolder", "isEnabled : ${holder.itemView.isEnabled}")
                val selected = if (holder.itemView.isEnabled) {
                    holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked
                } else {
                    false
                }
                if (selectedAny || selected) {
                    selectedAny = true
                }
            }
            return selectedAny
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val holder = ApplianceViewHolder(layoutInflater.inflate(R.layout.appliance_item, parent, false))
            holders.add(holder)
            return holder
        }
    }
    private fun validated(): Boolean{
        var valid = true
        // Each pending name, unless it is "NA", must be valid and not already used in the room.
        // Every pair is compared in both directions, which is quadratic in addedNames. A pending
        // name other than "NA" whose row shows an error in errorList also fails.
        for (appData1 in addedNames){
            // For example, two pending entries that both hold "Lamp" fail, since each finds the
            // other in the inner loop.
            if(appData1.value!="NA") {
                if ((errorList[appData1.key] ?: NO_ERROR) != NO_ERROR || roomApplianceNames.contains(appData1.value.toNoSpaceLower()) || !ValidationUtil.validateApplianceName(
                        appData1.value
                    )
                ) {
                    valid = false
                }
            }
            for (appData2 in addedNames - appData1.key){
                if(appData1.value!="NA" && appData2.value!="NA") {
                    if (appData1.value.toNoSpaceLower() == appData2.value.toNoSpaceLower()) {
                        valid = false
                    }
                }
            }
        }
        return valid
    }

    private fun getFrameRes(): Int{
        // The host activity must be a HomeActivity or null. A null host or isTab not true gives
        // frame_layout_main.
        return if((activity as HomeActivity?)?.isTab == true){
            R.id.frame_main
        } else{
            R.id.frame_layout_main
        }
    }

    /**
     * The error codes are the values stored in errorList. APPLIANCES_ADDED_IN_ROOM is the argument
     * key for ids that must not be offered again.
     */
    companion object {
        const val NO_ERROR = 0
        const val ERROR_INVALID_NAME = 1
        const val ERROR_NAME_EXISTS = 2
        const val APPLIANCES_ADDED_IN_ROOM = "ApplianceAddedInRoom"

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Result from add appliance fragment
        if(requestCode==0 && resultCode == Activity.RESULT_OK){
            // Request code 0 matches setTargetFragment in goToAddApplianceScreen. The reload
            // resets ticks, so addedNames and addedApplianceIds are cleared as well, and the list
            // is bound again only when the reload has finished.
            loaded = false
            addedNames.clear()
            addedApplianceIds.clear()
            AppliancesLoadTask().execute()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
