/*
 * Lets the user tick appliances that sit in room 0000000000 for one serial number, grouped by
 * type, optionally rename them, and assign them to the room passed in the intent. onCreate reads
 * the room and starts ApplianceLoadTask, which loads the room's existing names and the appliance
 * groups in the background and then attaches an ApplianceGroupAdapter whose rows each nest an
 * ApplianceAdapter. The Save button checks names, requires a selection and asks for confirmation.
 * The group adapter's save then writes each ticked appliance through databaseOperation, the room
 * image may be uploaded to S3, and saveRoomData writes both rooms. It then goes home or offers to
 * assign the rest to another room. Name checks share roomApplianceNames and addedNames across all
 * rows, and every adapter query only sees view holders that have been created so far.
 */
package com.syroza.internetofthings.views.configuration

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.SaveImageToS3Bucket
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.BitmapHolder
import com.syroza.internetofthings.utility.BitmapUtil
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.AppDialog
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.SingleWatcherEditText
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Keeps the target room in room and room 0000000000 in other; both are written back together in
 * saveRoomData.
 */
class SelectAppliancesActivity : AppCompatActivity() {

    /**
     * Set in onCreate; every database call in this class runs after that point.
     */
    private lateinit var database: DatabaseManager
    private var mLoadingDialog: LoadingDialog? = null

    private var mMenu: Menu? = null

    /**
     * Maps a group label to its appliances; it stays empty until ApplianceLoadTask replaces it, so
     * the menu is not shown before loading.
     */
    private var applianceGroupList = HashMap<String, ArrayList<ApplianceData>>()
    private var roomAppliances = ArrayList<ApplianceData>()
    private var room = RoomData()
    private var other = RoomData()
    /**
     * Names already used by appliances in the target room; a ticked row whose name is in this list
     * fails validation.
     */
    var roomApplianceNames = ArrayList<String>()
    /**
     * Maps applianceId to the name of each ticked row, so that two rows being added cannot take
     * the same name; unticking a row removes its entry.
     */
    var addedNames = HashMap<String, String>()
    /**
     * Taken from the intent, with "" if absent; it filters both the loaded groups and the WL
     * appliances written for the Wireless channels group.
     */
    private var serialNumber = ""

    private var applianceNames = HashMap<String, String>()
    /**
     * Filled by each group's tickListener with whether every created row of that group is ticked.
     */
    var tickStatus = HashMap<String, Boolean>()

    /**
     * Adds the data in the database. Confirmation dialog is displayed when
     * user taps on Save button.
     */
    @SuppressLint("CheckResult")
    private fun addToRoomConfirmation() {
        // The title is empty; only the Yes handler does any work, and No just closes the dialog.
        AlertManager.showAlert(this, "", getString(R.string.assign_appliances_to_room, room.name), R.string.yes, { dialog, _ ->
            dialog.dismiss()
            mLoadingDialog = LoadingDialog(this)
            mLoadingDialog?.setMessage(getString(R.string.assigning_to_room, room.name))
            mLoadingDialog?.show()
            // The adapter saves before saveRoomData so that the appliances are already in the
            // database when createApplianceOrder reads the room's appliances back.
            val adapter = findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter
            // Update the appliance data and flag status
            adapter.save()

            // Uploads only for a room other than 0000000000 whose image came from the gallery
            // (imageFromGallery 1) and whose imageDetail is still "NA"; BitmapHolder must then
            // hold a bitmap, or the !! throws.
            if (room.roomId != "0000000000" && room.imageFromGallery == 1 && room.imageDetail == "NA") {
                // The current time in milliseconds names the file, so a value like 1234 yields
                // ".../userroomimages/1234.jpg".
                val imageName = System.currentTimeMillis().toString()
                // The base is the "s3" host setting followed by /userroomimages/ when that setting
                // exists; otherwise the fixed fallback URL is used.
                room.imageDetail = (HostSettings.get("s3", null)?.let { "$it/userroomimages/" } ?: "https://room-images.example/") + imageName + ".jpg"
                // Keeps a local copy of the image bytes under the room id; the success handler
                // deletes it once the upload finishes.
                database.upsertRoomImage(room.roomId, BitmapUtil.toByteArray(BitmapHolder.getInstance().bitmap!!))
                // The upload runs on the io scheduler and its callbacks run on the main thread,
                // because they touch dialogs and views.
                SaveImageToS3Bucket(this).save(imageName, BitmapHolder.getInstance().bitmap!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            database.deleteRoomImage(room.roomId)
                            saveRoomData()
                            mLoadingDialog?.dismiss()
                        }, {
                            // On failure the room is still saved with the new imageDetail URL, but
                            // character 2 of its flag string becomes '2' first; the flag must be
                            // at least three characters long, and the local image copy is kept.
                            val flagBuilder = StringBuilder(room.flagSatus)
                            flagBuilder.setCharAt(2, '2')
                            room.flagSatus = flagBuilder.toString()
                            saveRoomData()
                            Log.d("Exception", "exception While saving room image to s3bucket : " + it.localizedMessage)
                            mLoadingDialog?.dismiss()
                        })
            } else {
                // Without an upload, the room is saved and the dialog dismissed right away on the
                // main thread.
                saveRoomData()
                mLoadingDialog?.dismiss()
            }
        }, R.string.no, { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Builds a comma-separated order from the ids of the appliances the database holds in the
     * room. LI, FA, PM, CM and DL are each added once, in order of first appearance, while ids
     * matching WL, WR, ML, RG or RL are added whole each time. The contains checks search the
     * whole string built so far, including those whole ids. For example, ids a-LI1, b-LI2 and
     * c-WL3 give "LI,c-WL3", and an empty room gives "".
     */
    private fun createApplianceOrder(roomData: RoomData): String {
        val list = database.getAppliancesInRoom(roomData.roomId).map { it.applianceId }
        Log.e("room==", "in SelectAppliancesActivity() createApplianceOrder() appliancesIn '${roomData.name}' is list = $list")
        var applianceOrder = ""
        list.forEach {
            if (it.contains("LI") && !applianceOrder.contains("LI"))
                applianceOrder += "LI,"
            if (it.contains("FA") && !applianceOrder.contains("FA"))
                applianceOrder += "FA,"
            if (it.contains("PM") && !applianceOrder.contains("PM"))
                applianceOrder += "PM,"
            if (it.contains("CM") && !applianceOrder.contains("CM"))
                applianceOrder += "CM,"
            if (it.contains("DL") && !applianceOrder.contains("DL"))
                applianceOrder += "DL,"
            if (it.matches(Regex(".*(WL|WR|ML|RG|RL).*")))
                applianceOrder += it + ","
        }
        // Drops the single trailing comma left by the loop.
        if (applianceOrder.isNotEmpty() && applianceOrder[applianceOrder.length - 1] == ',')
            applianceOrder = applianceOrder.substring(0, applianceOrder.length - 1)
        return applianceOrder
    }

    /**
     * Writes one appliance and then updates the flags for that appliance and for its serial
     * number. It marks appliancesData in the download status string so the change is picked up.
     */
    private fun databaseOperation(it: ApplianceData) {
        database.upsertApplianceData(it)
        database.updateFlagForAppliance(it.applianceId, 1, '1')
        database.updateFlagForApplianceSerialNumber(it.serialNumber, 0, '1')
        DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("appliancesData"))
    }

    /**
     * Switch to respective activity.
     */
    private fun goToHomeActivity() {
        // Only when not started with addNewDevice does it mark room data, run the batch room-data
        // update, set checkVersionInfo and restart HomeActivity in a cleared task; in every case
        // it returns RESULT_OK and finishes.
        if (!intent.getBooleanExtra("addNewDevice", false)) {
            DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("roomData"))
            BatchOperationController(applicationContext).performBatchToUpdateOnlyRoomData()
            LoginActivity.checkVersionInfo = true
            startActivity(Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Saves the room data and the "Other" room data in the database.
     */
    private fun saveRoomData() {
        // Called after the adapter save, so the order reflects the appliances that were just
        // moved.
        room.applianceOrder = createApplianceOrder(room)
        // The other room's flag depends on whether anything is still left in 0000000000 after the
        // save: nothing left gives "20000000", otherwise "10000110".
        val flagstatus = if (database.getAppliancesInRoom("0000000000").size == 0) "20000000" else "10000110"
        other.flagSatus = flagstatus
        other.applianceOrder = createApplianceOrder(other)
        database.upsertRoomData(other)
        val temp = room.flagSatus
        // Forces the first flag character to '1' and keeps the rest, so "20000110" becomes
        // "10000110"; flagSatus must not be empty.
        room.flagSatus = "1" + temp.substring(1)

        database.upsertRoomData(room)
        // Positions are recomputed after the room upsert so that a new room is included.
        RoomPositionUtil(database).getRoomPosition()

        // If every created row is ticked, it heads home; otherwise it offers to place the
        // remaining appliances in another room.
        if ((findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter).allSelected()) {
            showSavingRoomAlertDialog()
        } else {
            wantToAddToAnotherRoomDialog()
        }
    }

    private fun showSavingRoomAlertDialog() {
        // goToHomeActivity runs from the callback given to showFor, not right away.
        LoadingDialog(this, R.string.saving_room).showFor(3000, 3000) { goToHomeActivity() }
    }

    /**
     * Displays the dialog to assign remaining appliances to another room.
     */
    @SuppressLint("InflateParams")
    private fun wantToAddToAnotherRoomDialog() {
        // Inflated without a parent because AppDialog hosts the view.
        val remainingDeviceLayout = layoutInflater.inflate(R.layout.add_remaining_appliances_dialog, null)
        val appDialog = AppDialog(this, remainingDeviceLayout)

        // Yes passes the same serial number and addNewDevice flag to AssignModuleToRoomActivity
        // and finishes with RESULT_OK, skipping goToHomeActivity.
        remainingDeviceLayout.findViewById<Button>(R.id.yes_action).setOnClickListener {
            startActivity(Intent(this, AssignModuleToRoomActivity::class.java).apply {
                putExtra("serialNumber", serialNumber)
                putExtra("addNewDevice", intent.getBooleanExtra("addNewDevice", false))
            })
            setResult(Activity.RESULT_OK)
            finish()
            appDialog.dismiss()
        }
        // No takes the same path as a full selection: the saving dialog, then home.
        remainingDeviceLayout.findViewById<Button>(R.id.no_action).setOnClickListener {
            appDialog.dismiss()
            showSavingRoomAlertDialog()
        }
        appDialog.show()
    }

    @SuppressLint("CheckResult")
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView for the inflated views to use it.
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.activity_select_appliances)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbar))

        database = DatabaseManager(this)
        // The target room comes from the "otherRoom" extra; if that extra is missing, the cast
        // throws.
        room = intent.getSerializableExtra("otherRoom") as RoomData
        serialNumber = intent.getStringExtra("serialNumber") ?: ""
        other = database.getRoomData("0000000000")

        // An empty roomId marks a new room, which gets its id from the epoch seconds (for example
        // 1234 becomes "1234") plus default colour, flag and order.
        if (room.roomId.isEmpty()) {
            room.roomId = (System.currentTimeMillis() / 1000).toString()
            room.backgroundColor = "NA"
            room.flagSatus = "10000110"
            room.applianceOrder = ""
        }

        // The lists are filled off the main thread, and the RecyclerView adapter is only attached
        // in onPostExecute.
        ApplianceLoadTask().execute()

        findViewById<TextView>(R.id.room_name).text = room.name
        findViewById<ButtonView>(R.id.save_button).setOnClickListener {
            val adapter = findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter
            // The order is validate, then require at least one selection, then confirm; a failed
            // validation shows nothing new, since the errors are already visible on the rows.
            if (adapter.validated()) {
                if (adapter.selected()) {
                    Log.d("RoomData==", room.toString())
                    addToRoomConfirmation()
                } else {
                    showToast(R.string.select_appliance)
                }
            }
        }
    }

    override
    fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The select-all menu appears only with more than one group; invalidateOptionsMenu after
        // loading runs this again with the real data.
        if (applianceGroupList.size > 1) {
            menuInflater.inflate(R.menu.select_all_menu, menu)
            mMenu = menu
            return true
        }
        return false
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The current title decides the direction, and each tap flips the title and ticks or
        // unticks every created group.
        if (item.title == getString(R.string.select_all)) {
            item.title = getString(R.string.deselect)
            (findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter).selectAll(true)
        } else {
            item.title = getString(R.string.select_all)
            (findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter).selectAll(false)
        }
        return true
    }

    /**
     * Loads the appliances of the room and the appliance groups to display.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ApplianceLoadTask : AsyncTask<Unit, Unit, Unit>() {

        override
        fun doInBackground(vararg params: Unit?) {

            // Runs on a background thread and replaces activity fields that onPostExecute and the
            // adapters later read on the main thread.
            roomAppliances = database.getAppliancesInRoom(room.roomId)
            Log.d("SelectAppliances", "in SetUpApplianceList getAppliancesInRoom  roomId = " + room.roomId + " roomAppliances.size = " + roomAppliances.size)
            roomApplianceNames = ArrayList(roomAppliances.map { it.applianceName })
            roomAppliances.forEach {
                applianceNames[it.applianceId] = it.applianceName
            }
            Log.d("SelectAppliances", "Room Appliance Names : " + roomApplianceNames.toString())

            // Groups are always read from room 0000000000 and limited to the current serial
            // number.
            applianceGroupList = database.getApplianceGroupsForRoomId("0000000000", serialNumber)
            Log.d("SelectAppliances", "applianceGroupList : " + applianceGroupList.size)

        }

        public override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            // The adapter is created only now, so its rows bind from the loaded map; the menu is
            // then rebuilt.
            findViewById<RecyclerView>(R.id.appliance_group_list).adapter = ApplianceGroupAdapter()
            findViewById<RecyclerView>(R.id.appliance_group_list).layoutManager = LinearLayoutManager(this@SelectAppliancesActivity)
            invalidateOptionsMenu()
        }
    }

    /**
     * Shows one row per group, each holding a nested ApplianceAdapter. holders keeps every holder
     * it has created, and save, selectAll, selected and validated walk only those holders.
     */
    inner class ApplianceGroupAdapter : RecyclerView.Adapter<ApplianceGroupAdapter.ApplianceGroupViewHolder>() {

        private val holders = ArrayList<ApplianceGroupViewHolder>()

        fun allSelected(): Boolean {
            holders.forEach {
                // The Wireless channels group is judged by its own tick box, because its nested
                // list is hidden.
                val ticked: Boolean = if (it.itemView.findViewById<TextView>(R.id.type).text == "Wireless channels") {
                    it.itemView.findViewById<CheckBox>(R.id.tick).isChecked
                } else {
                    val adapter = it.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter
                    adapter.allSelected()
                }
                if (!ticked) {
                    return false
                }
            }
            return true
        }

        override
        fun getItemCount(): Int {
            return applianceGroupList.size
        }

        override
        fun onBindViewHolder(holder: ApplianceGroupViewHolder, position: Int) {
            // The position indexes the map's entry list, which keeps the same order while
            // applianceGroupList is not replaced.
            val pair = applianceGroupList.toList()[position]
            val adapter = ApplianceAdapter(pair.second)

            // Keeps the group box in step with its rows. The tag is true only when the box really
            // changes, so the listener at 346 skips selectAll. For example, unticking one row of a
            // fully ticked group sets the tag true and the box false; the listener then leaves the
            // other rows alone and resets the tag.
            adapter.tickListener = {
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).apply {
                    tag = this.isChecked != it
                    this.isChecked = it
                }
                tickStatus[pair.first] = it
            }
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter = adapter
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).layoutManager = LinearLayoutManager(this@SelectAppliancesActivity)
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).isNestedScrollingEnabled = false

            holder.itemView.findViewById<TextView>(R.id.type).text = pair.first
            // Every group label must have an entry in applianceGroupImageHashMap, or the !!
            // throws.
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageAttr(Constants.applianceGroupImageHashMap[pair.first]!!)

            // For Wireless channels, the single tick replaces the list, and the group box is
            // hidden just below.
            if (pair.first == "Wireless channels") {
                holder.itemView.findViewById<CheckBox>(R.id.tick).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).visibility = View.GONE
            }

            // The tag starts false so that the user's first change to the box reaches the rows.
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).tag = false
            holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).setOnCheckedChangeListener { _, isChecked ->
                val checkBox = holder.itemView.findViewById<CheckBox>(R.id.group_checkbox)
                // The tag is set when the change comes from the appliance ticks, not from the user
                if (!(checkBox.tag as Boolean))
                    (holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selectAll(isChecked)
                checkBox.tag = false
            }
            if (holder.itemView.findViewById<TextView>(R.id.type).text == "Wireless channels") {
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).visibility = View.GONE
            }

            // If every appliance in the group already belongs to another room, the group shows as
            // ticked and disabled; all is also true for an empty group.
            if (pair.second.all { it.roomId != "0000000000" }) {
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked = true
                holder.itemView.alpha = 0.7f
                holder.itemView.isEnabled = false
                holder.itemView.findViewById<CheckBox>(R.id.group_checkbox).isEnabled = false
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ApplianceGroupViewHolder {
            // Each created holder is recorded so the group-wide queries can reach it later.
            val holder = ApplianceGroupViewHolder(layoutInflater.inflate(R.layout.appliance_group_item, viewGroup, false))
            holders.add(holder)
            return holder
        }

        inner class ApplianceGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // Tapping the header toggles the tick, but only for the Wireless channels group.
                itemView.findViewById<View>(R.id.header).setOnClickListener {
                    if (itemView.findViewById<TextView>(R.id.type).text.toString() == "Wireless channels")
                        itemView.findViewById<CheckBox>(R.id.tick).performClick()
                }
                // Ticking Wireless channels also sets the rows of its hidden nested list.
                itemView.findViewById<CheckBox>(R.id.tick).setOnCheckedChangeListener { _, isChecked ->
                    (itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selectAll(isChecked)
                }
            }
        }

        /**
         * Each nested adapter first saves its ticked rows; a ticked Wireless channels group then
         * moves every WL appliance of serialNumber, read fresh from the database, into the room.
         */
        fun save() {
            holders.forEach { holder ->
                // Update the database for modified appliances
                (holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).save()
                if (holder.itemView.findViewById<TextView>(R.id.type).text == "Wireless channels" && holder.itemView.findViewById<CheckBox>(R.id.tick).isChecked)
                    database.getAppliances(serialNumber, "WL").forEach {
                        it.roomId = room.roomId
                        databaseOperation(it)
                    }
            }
        }

        /**
         * Setting the group box goes through its listener (tag false) to the rows, and the tick
         * covers Wireless channels.
         */
        fun selectAll(boolean: Boolean) {
            holders.forEach {
                it.itemView.findViewById<CheckBox>(R.id.group_checkbox).isChecked = boolean
                it.itemView.findViewById<CheckBox>(R.id.tick).isChecked = boolean
            }
        }

        /**
         * True if any created group has Wireless channels ticked or has an enabled, ticked row;
         * rows already assigned elsewhere do not count.
         */
        fun selected(): Boolean {
            var anySelected = false
            holders.forEach {
                val ticked = (it.itemView.findViewById<TextView>(R.id.type).text == "Wireless channels" && it.itemView.findViewById<CheckBox>(R.id.tick).isChecked) ||
                        (it.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter).selected()
                if (ticked)
                    anySelected = true
            }
            return anySelected
        }

        /**
         * Only the nested row checks count; the first failing group stops the loop.
         */
        fun validated(): Boolean {
            holders.forEach {
                val adapter = it.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter as ApplianceAdapter
                if (!adapter.validated())
                    return false
            }
            return true
        }
    }

    /**
     * Shows one group's appliances; renames are written straight into the ApplianceData objects of
     * applianceList.
     */
    inner class ApplianceAdapter(val applianceList: List<ApplianceData>) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        private val holders = ArrayList<ApplianceViewHolder>()
        /**
         * Called after every tick change with whether all created rows are ticked.
         */
        var tickListener: ((Boolean) -> Unit)? = null

        fun allSelected(): Boolean {
            // Includes the disabled rows of already-assigned appliances, which bind ticked.
            return holders.all { it.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked }
        }

        override
        fun getItemCount(): Int {
            return applianceList.size
        }

        override
        fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            Log.d("__ApplianceAdapter", "onBindViewHolder")

            // A tap anywhere on the row toggles its tick.
            holder.itemView.findViewById<ConstraintLayout>(R.id.appliance_root).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).performClick()
            }

            with(holder.itemView.findViewById<SingleWatcherEditText>(R.id.name)) { setUpWithClearField(holder.itemView.findViewById(R.id.clear_field)) }
            // The clear button is shown only while the name field has focus.
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setOnFocusChangeListener { _, focus -> holder.itemView.findViewById<ImageView>(R.id.clear_field).visibility = if (focus) View.VISIBLE else View.GONE }
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setTextChangeListener(object : AfterTextWatcher() {
                override
                fun afterTextChanged(editable: Editable?) {
                    val name = holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).text.toString().trim()
                    Log.d("SelectAppliances", "added names = $addedNames")

                    // Checks the name after each edit: a bad format comes first, then a clash with
                    // the room's names or with another ticked row's name.
                    if (!ValidationUtil.validateApplianceName(name)) {
                        holder.itemView.findViewById<TextView>(R.id.name_error).setText(R.string.invalid_name)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                    } else if (roomApplianceNames.contains(name) || addedNames.filter { it.key != applianceList[position].applianceId }.containsValue(name)) {
                        // addedNames leaves out this row's own id, so with {A: "Lamp"}, row B
                        // typing "Lamp" fails but row A keeping "Lamp" passes.
                        holder.itemView.findViewById<TextView>(R.id.name_error).text = getString(R.string.name_already_exists_please_rename, name)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.INVISIBLE
                        // Updates the ApplianceData that ApplianceViewHolder.save later writes to
                        // the database. An unticked row's name is recorded only once it is
                        // ticked, so the names that bind sets on unticked rows clash with none.
                        applianceList[position].applianceName = name
                        if (holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked)
                            addedNames[applianceList[position].applianceId] = name
                    }
                }
            })

            // Rows named "#%@delete" or "NA" skip the name handling but still report to
            // tickListener.
            holder.itemView.findViewById<CheckBox>(R.id.app_tick).setOnCheckedChangeListener { _, isChecked ->
                if (applianceList[position].applianceName != "#%@delete" && applianceList[position].applianceName != "NA") {
                    // The name field is editable only while its row is ticked.
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusable = isChecked
                    holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusableInTouchMode = isChecked
                    val name = holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).text.toString().trim()
                    if (isChecked) {
                        // Any tick turns the menu into Deselect.
                        mMenu?.findItem(R.id.select_all)?.title = getString(R.string.deselect)
                        // A clashing name is still recorded, but the visible error makes validated
                        // fail, so Save is blocked until it is renamed.
                        if (addedNames.filterNot { it.key == applianceList[position].applianceId }.containsValue(name) || roomApplianceNames.contains(name)) {
                            holder.itemView.findViewById<TextView>(R.id.name_error).text = getString(R.string.name_already_exists_please_rename, name)
                            holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.VISIBLE
                        }
                        addedNames[applianceList[position].applianceId] = name
                    } else {
                        // The menu goes back to Select all only when no created row or Wireless
                        // tick is selected in any group.
                        val adapter = this@SelectAppliancesActivity.findViewById<RecyclerView>(R.id.appliance_group_list).adapter as ApplianceGroupAdapter
                        if (!adapter.selected())
                            mMenu?.findItem(R.id.select_all)?.title = getString(R.string.select_all)
                        addedNames.remove(applianceList[position].applianceId)
                        holder.itemView.findViewById<TextView>(R.id.name_error).visibility = View.INVISIBLE
                    }
                }
                // Lets the group box follow whether every created row is now ticked.
                tickListener?.invoke(allSelected())
            }

            val name = applianceList[position].applianceName
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setText(name)
            // Those two stored names are shown as "Channel" plus the 1-based position, so position
            // 0 becomes "Channel 1", and editing is turned off.
            if (name == "#%@delete" || name == "NA") {
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).setText(String.format("%s %d", "Channel", (position + 1)))
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isEnabled = false
            }

            // Appliances already in another room are ticked, disabled and hidden; if this changes
            // the tick, the listener above runs and records their names in addedNames.
            if (applianceList[position].roomId != "0000000000") {
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked = true
                holder.itemView.findViewById<CheckBox>(R.id.app_tick).isEnabled = false
                holder.itemView.isEnabled = false
                holder.itemView.alpha = 0.7f
                holder.itemView.findViewById<SingleWatcherEditText>(R.id.name).isEnabled = false
                holder.itemView.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ApplianceViewHolder {
            val holder = ApplianceViewHolder(layoutInflater.inflate(R.layout.appliance_item, viewGroup, false))
            // Recorded so that save, selectAll, selected and validated can reach this row.
            holders.add(holder)
            return holder
        }

        /**
         * Saves each created row and logs the returned id, or "" when nothing was written.
         */
        fun save() {
            holders.forEach {
                Log.d("SelectAppliance", "Saving Data --> " + it.save())
            }
        }

        /**
         * Only enabled rows change, so the rows of already-assigned appliances stay as bound.
         */
        fun selectAll(boolean: Boolean) {
            holders.forEach {
                if (it.itemView.isEnabled) {
                    it.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked = boolean
                    it.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusable = boolean
                    it.itemView.findViewById<SingleWatcherEditText>(R.id.name).isFocusableInTouchMode = boolean
                }
            }
        }

        fun selected(): Boolean {
            return holders.fold(false) { acc, holder ->
                Log.d("ApplianceHolder", "isEnabled : " + holder.itemView.isEnabled)
                // Counts a row only if it is enabled and ticked, so any such row makes the result
                // true.
                acc || (holder.itemView.isEnabled && holder.itemView.findViewById<CheckBox>(R.id.app_tick).isChecked)
            }
        }

        /**
         * Stops at the first created row that fails.
         */
        fun validated(): Boolean {
            holders.forEach {
                if (!it.validated()) {
                    return false
                }
            }
            return true
        }

        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Updates the database when user modifies data in the list.
             */
            fun save(): String {
                // Moves the row's appliance only if it is ticked and still in 0000000000, giving
                // it the target room id; it returns the id, or "" if unchanged.
                val it = applianceList[adapterPosition]
                if (itemView.findViewById<CheckBox>(R.id.app_tick).isChecked && it.roomId == "0000000000") {
                    it.roomId = room.roomId
                    databaseOperation(it)
                    return it.applianceId
                }
                return ""
            }

            fun validated(): Boolean {
                val name = itemView.findViewById<SingleWatcherEditText>(R.id.name).text.toString().trim()
                // Unticked rows always pass; a ticked row passes only if its name is new to the
                // room and no error is shown.
                return !itemView.findViewById<CheckBox>(R.id.app_tick).isChecked || (!roomApplianceNames.contains(name) && itemView.findViewById<TextView>(R.id.name_error).visibility != View.VISIBLE)
            }
        }
    }
}
