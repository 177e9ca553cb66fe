/*
 * Edits the curtain appliances of one module, identified by the "Serial Number" argument: renaming
 * them, changing their durations, adding a curtain into a freed slot and deleting one. Appliances
 * of type "CM" are loaded from DatabaseManager into curtainList, and edits are kept in maps keyed
 * by appliance id (applianceNames, durations, errorList). CurtainListAdapter reads and writes
 * those maps, and the maps survive recreation through the saved state. Tapping Done validates the
 * names, then saves the changed values to the database and triggers a batch sync. For serials
 * containing "zdp", a CONF message is first published over IoT, refreshList waits for a ZBDEV0
 * reply under ParamsTimer, and checkAndChangeZBDEV publishes the rewritten parameters before
 * success() saves. Deleting a curtain first rewrites the module's schedules through
 * ScheduleExecution, whose result callback then turns the row into a "#%@delete" slot.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ProactiveAlexaEndpointManagement
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.utility.toHashMap
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.utility.toPairList
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.SingleWatcherEditText
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

/**
 * Acts as the schedule result listener for ScheduleExecution, and as the CallbackForUI registered
 * with AWSSubscriptionAndFeedback while resumed, so module messages reach refreshList.
 */
class CurtainSettingsFragment : Fragment(),ScheduleExecution.SetScheduleResultListener,CallbackForUI {

    /**
     * Created in onCreateView; every later lifecycle method and dialog uses it.
     */
    lateinit var database: DatabaseManager

    /**
     * Built in onViewCreated with this fragment as its result listener; used only for rewriting
     * schedules before a delete.
     */
    private lateinit var mScheduleExecution:ScheduleExecution
    /**
     * Shown while schedules are rewritten for a deletion, and dismissed by the DELETE result,
     * whether SUCCESS or FAILED.
     */
    private var mLoadingDialog: LoadingDialog?=null
    private var mMenu: Menu?=null
    /**
     * Decides whether freshly bound rows get edit or display controls; it is saved and restored
     * with the instance state.
     */
    private var isEditMode:Boolean = false

    private var mSerialNumber: String? = null
    /**
     * Assigned only in sendConfMessage, so success() and showUpdateFailedAlert() rely on that call
     * having happened first.
     */
    private lateinit var mLoading:LoadingDialog
    /**
     * The single running timeout for the zdp parameter exchange; it is replaced on each restart
     * and cancelled in success() and onDestroy.
     */
    private var timerForParams: ParamsTimer?=null
    /**
     * True from the moment CONF is published until a usable ZBDEV0 reply, a failure or success;
     * refreshList ignores ZBDEV0 messages while it is false.
     */
    private var doesMessageSend:Boolean=false

    var numberOfNonDeleted = 0

    /**
     * Ensures that only the first editable row bound in an edit session takes focus and opens the
     * keyboard; it is reset when Edit is tapped.
     */
    var hasFocused:Boolean=false

    /**
     * Rows of the adapter; addCurtain and deleteCurtain mutate these ApplianceData objects in
     * place, so later binds see the new name.
     */
    var curtainList:ArrayList<ApplianceData> = ArrayList()
    var curtainData: ApplianceData?=null

    var applianceNames:HashMap<String,String> = hashMapOf()

    /**
     * Appliance id to duration in tenths of the stored value; for example, a stored "150" shows as
     * 15. The plus and minus buttons keep it within 1..99.
     */
    private var durations:HashMap<String,Int> = hashMapOf()

    /**
     * Appliance id to one of the error codes below; it is written by validateDuplicatesAndError
     * and displayed by setError.
     */
    var errorList:HashMap<String,Int> = hashMapOf()

    /**
     * Set by the duration buttons and cleared after Done; while true, shouldSwitchTab refuses to
     * leave the tab.
     */
    var hasDataChanged:Boolean=false

    private val editMode = "EDIT_MODE"

    /**
     * The caller named in the arguments; it picks the title restored in onDestroy and whether
     * setupMenuVisibility touches the room menu.
     */
    private var callFrom=""

    /**
     * Step of the zdp exchange: "NA" when idle, "PING_STAT1" after CONF is sent, "PING_STAT2"
     * after the first timeout sends PING, and "PARAMS_SEND" while a reply is handled.
     */
    private var zbParamsVia = "NA"

    /**
     * Error codes stored per appliance in errorList; ERROR_LIST also serves as the saved-state
     * bundle key.
     */
    companion object{
        const val ERROR_LIST="errorList"
        const val NO_ERROR=0
        const val ERROR_INVALID_NAME=1
        const val ERROR_EXIST_IN_ROOM=2
    }

    /**
     * The schedule result may arrive off the main thread, so handling is posted to the UI thread;
     * it is dropped when the fragment has no activity.
     */
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        activity?.runOnUiThread {
            onScheduleResultListenerCalledInUi(operation, status)
        }
    }

    /**
     * Runs after the view exists, so requireView is available; a fragment recreated in edit mode
     * gets the Done title and rows switched without animation.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.control_room_edit_menu, menu)
        mMenu = menu
        if(isEditMode){
            menu.findItem(R.id.room_edit_menu)?.setTitle(R.string.done_menu)
            (requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter as CurtainListAdapter).onEditMode(false)
        }
    }

    /**
     * Reads the arguments and loads the curtains before the view exists, so that onViewCreated can
     * fill the maps from curtainList.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)

        val context = context!!
        database = DatabaseManager(context)
        margin = resources.getDimensionPixelSize(R.dimen.marginLength)

        mSerialNumber=arguments?.getString("Serial Number")
        callFrom=arguments?.getString("callFrom")?:""

        // The "!!" throws if the "Serial Number" argument is absent.
        curtainList = database.getAppliances(mSerialNumber!!, "CM")


        return inflater.inflate(R.layout.fragment_curtain_settings, container, false)
    }

    /**
     * Restores the activity title according to callFrom before leaving, since onResume replaced it
     * with the device name.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancelled so that onFinish cannot publish PING or show an alert after the fragment is
        // gone.
        timerForParams?.cancel()
        when(callFrom){
            "CombinedModule" -> activity?.title = database.getDeviceNameForSerialNumber(mSerialNumber!!)
            "HomeFragment" ->    activity?.title = arguments?.getString("ApplianceName")?:""
            "ControlRoomInnerFragment" -> activity?.title = resources.getString(R.string.room_control)
            else -> activity?.title=getString(R.string.module_setting)
        }
        // "Destroy" is not "Resume", so the room menu items hidden while this screen was shown are
        // made visible again.
        setupMenuVisibility("Destroy")
    }

    /**
     * One menu item toggles between Edit and Done; its current title decides which action runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.title == getString(R.string.edit_menu)) {
            item.setTitle(R.string.done_menu)
            isEditMode = true
            // Lets the first editable row grab focus again in this new edit session.
            hasFocused=false
            (requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter as CurtainListAdapter).onEditMode()
        } else {
            // Names are compared in the form toNoSpaceLower produces, the same form the name
            // dialog uses against the room's names.
            val tempMap:HashMap<String,String> = hashMapOf()
            applianceNames.forEach {
                tempMap[it.key] = it.value.toNoSpaceLower()
            }
            // This call also rewrites errorList, which the rebind below displays if validation
            // fails.
            val (isDuplicate,isInvalidName) = validateDuplicatesAndError(tempMap)
            if (!isDuplicate && !isInvalidName) {
                item.setTitle(R.string.edit_menu)
                isEditMode = false
                if(hasDataChanged){
                    // Serials containing "zdp" must update the module first; their database save
                    // happens later, in success().
                    if(mSerialNumber!!.contains("zdp")) {
                        sendConfMessage()
                    }
                    else{
                        doDatabaseOperation()
                    }
                }
                KeyboardUtil.dismissKeyboard(activity!!)
                // Rows switch to display mode a short moment after the keyboard is dismissed; the
                // nullable cast tolerates a missing adapter.
                Handler().postDelayed({
                    (requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter as CurtainListAdapter?)?.onDisplayMode()
                },100)
                // Cleared here even for zdp serials, whose save is still pending on the IoT reply.
                hasDataChanged = false
                Log.d("CurtainSettingsFragment","hasDataChanged set to $hasDataChanged in OptionsItemSelected")

            } else {
                // Rebinds all rows so that setError shows the codes just written to errorList.
                requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter?.notifyDataSetChanged()
                showToast(R.string.please_resolve_errors)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only DELETE results are handled: SUCCESS turns curtainData into a freed slot, and FAILED
     * alerts. Any other status leaves the loading dialog showing.
     */
    private fun onScheduleResultListenerCalledInUi(
        operation: String,
        status: String
    ) {
        if(operation == "DELETE"){
            if(status == "SUCCESS"){
                mLoadingDialog?.dismiss()
                // curtainData was set by the delete button just before checkAndDeleteSchedule
                // started this request.
                deleteCurtain(curtainData!!)
            }else if(status == "FAILED"){
                mLoadingDialog?.dismiss()
                AlertManager.showOkAlert(context!!, R.string.error, R.string.unable_to_delete_appliance)
            }
        }
    }

    /**
     * Undoes what onResume set up: shows the force-local item, removes the UI listener under the
     * same key and clears the tab-switch guard.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible=true
        AWSSubscriptionAndFeedback(context!!).removeListenersForUI("CurtainSettingsFragment")
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }

    /**
     * Hides the force-local item again whenever the menu is prepared, and hides the room menu when
     * opened from a room.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible=false
        setupMenuVisibility("Resume")
    }

    /**
     * Registers under the key "CurtainSettingsFragment", which onPause removes; from then on,
     * messages for this serial reach refreshList.
     */
    override fun onResume() {
        super.onResume()
        activity?.title = database.getDeviceNameForSerialNumber(mSerialNumber!!)
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible=false
        AWSSubscriptionAndFeedback(context!!).addListenerForUI("CurtainSettingsFragment",this)
        (activity as HomeActivity?)?.setSwitchTabListener { shouldSwitchTab() }
    }

    /**
     * The three maps are flattened into nested bundles through toPairList, and onViewCreated reads
     * them back with toHashMap.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(editMode,isEditMode)
        outState.putBundle("applianceName",bundleOf(*applianceNames.toPairList().toTypedArray()))
        outState.putBundle(ERROR_LIST, bundleOf(*errorList.toPairList().toTypedArray()))
        outState.putBundle("duration",bundleOf(*durations.toPairList().toTypedArray()))
    }

    /**
     * Restored maps take precedence over database values, so unsaved edits survive recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!
        mScheduleExecution = ScheduleExecution(context)
        mScheduleExecution.mScheduleResultListener = this

        // A new adapter is created for each view, so its holder list starts empty.
        requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter = CurtainListAdapter()
        requireView().findViewById<RecyclerView>(R.id.curtain_list).layoutManager = LinearLayoutManager(context)

        if(savedInstanceState!=null){
            applianceNames = savedInstanceState.getBundle("applianceName")!!.toHashMap()
            errorList=savedInstanceState.getBundle(ERROR_LIST)!!.toHashMap()
            durations = savedInstanceState.getBundle("duration")!!.toHashMap()
            isEditMode = savedInstanceState.getBoolean(editMode)
        }else{
            curtainList.forEach {
                applianceNames[it.applianceId] = it.applianceName
                // Stored durations are scaled down by 10; for example, "200" becomes 20. toInt
                // throws on a non-numeric value.
                durations[it.applianceId] = it.duration.toInt()/10
                errorList[it.applianceId] = NO_ERROR
            }
        }
        // For example, names {a: "Left", b: "#%@delete"} give 1, which blocks deleting a.
        numberOfNonDeleted = 0
        applianceNames.forEach {
            if(it.value!="#%@delete"){
                numberOfNonDeleted++
            }
        }
    }

    private var margin:Int=0
    /**
     * Binds curtainList rows while taking names, durations and errors from the fragment's maps, so
     * edits persist across recycling.
     */
    inner class CurtainListAdapter: RecyclerView.Adapter<CurtainListAdapter.CurtainViewHolder>(){
        override fun getItemCount(): Int {
            return curtainList.size
        }

        /**
         * Listeners are reattached on each bind because holders are recycled. setError runs after
         * initializeCurtainUi so that ERROR_EXIST_IN_ROOM reads the name just set.
         */
        override fun onBindViewHolder(holder: CurtainViewHolder, position: Int) {
            val data = curtainList[holder.adapterPosition]

            holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).tag=false
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).makeSentenceCase()
            holder.setPlusButtonListener()
            holder.setMinusButtonListener()
            holder.setCurtainNameValidationListener()
            holder.setDeleteButtonListener()
            holder.initializeCurtainUi()
            holder.setError(data)

            if (isEditMode) {
                holder.onEditMode(false)
            } else {
                holder.onDisplayMode(false)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurtainViewHolder {
            // Every holder ever created is kept, so onEditMode and onDisplayMode reach all of
            // them; onEditMode skips rows not currently bound, which get the mode when bound.
            return CurtainViewHolder(layoutInflater.inflate(R.layout.curtain_settings_item,parent,false)).also {
                holders.add(it)
            }
        }

        fun onDisplayMode(){
            holders.forEach {
                it.onDisplayMode()
            }
        }

        fun onEditMode(withAnimation:Boolean = true){
            holders.forEach {
                if (it.layoutPosition != RecyclerView.NO_POSITION) it.onEditMode(withAnimation )
            }
        }

        private val holders = ArrayList<CurtainViewHolder>()

        inner class CurtainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Fills the row from the maps rather than from ApplianceData, so unsaved edits show
            // again after rebinding. Fields are read-only until edit mode.
            fun initializeCurtainUi() {

                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).tag=true
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).setText(applianceNames[curtainList[adapterPosition].applianceId])
                itemView.findViewById<TextView>(R.id.curtain_duration_text).text =  durations[curtainList[adapterPosition].applianceId].toString()
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusable = false
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusableInTouchMode = false
                itemView.findViewById<ImageView>(R.id.curtain_delete_button).setImageTintAttr(R.attr.textColor)
                // A freed slot shows a numbered placeholder from its position; for example, the
                // third row gets 3. The delete icon is replaced by a tinted plus, which offers
                // adding a curtain there.
                if(curtainList[adapterPosition].applianceName=="#%@delete"){
                    itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).tag=true
                    itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).setText(getString(R.string.curtain_1, adapterPosition+1))
                    itemView.findViewById<ImageView>(R.id.curtain_delete_button).setImageResource(R.drawable.plus_icon)
                    itemView.findViewById<ImageView>(R.id.curtain_delete_button).setImageTintAttr(R.attr.tintColor)
                }

            }

            // Reads the shown value, lowers it by one down to a floor of 1 and marks a change; for
            // example, 5 becomes 4, and at 1 nothing changes and hasDataChanged is left alone.
            fun setMinusButtonListener() {
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).setOnClickListener {
                    val duration = itemView.findViewById<TextView>(R.id.curtain_duration_text).text.toString().toInt()
                    var updatedDuration = duration
                    if (duration>1) {
                        hasDataChanged=true
                        Log.d("CurtainSettingsFragment","hasDataChanged set to $hasDataChanged in curtain duration minus")
                        updatedDuration -= 1

                    }
                    updateDuration(updatedDuration)
                }
            }

            // Raises the shown value by one up to 99; for example, 98 becomes 99, and a press at
            // 99 changes nothing.
            fun setPlusButtonListener() {
                itemView.findViewById<ImageView>(R.id.curtain_plus_button).setOnClickListener {
                    val duration = itemView.findViewById<TextView>(R.id.curtain_duration_text).text.toString().toInt()
                    var updatedDuration=duration
                    if (duration<99) {
                        hasDataChanged=true
                        Log.d("CurtainSettingsFragment","hasDataChanged set to $hasDataChanged in curtain duration plus")
                        updatedDuration += 1
                    }
                    updateDuration(updatedDuration)
                }
            }

            // Writes to the map of the appliance currently at this holder's position, then mirrors
            // the value on screen.
            private fun updateDuration(duration: Int) {
                durations[curtainList[adapterPosition].applianceId]=duration
                itemView.findViewById<TextView>(R.id.curtain_duration_text).text = duration.toString()
            }

            // The watcher receives the appliance, the holder and the fragment, giving it access to
            // the row's views and to the fragment's maps.
            fun setCurtainNameValidationListener() {
                val data = curtainList[adapterPosition]
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).setTextChangeListener(
                    CurtainNameValidationWatcher(
                        data,
                        this,
                        this@CurtainSettingsFragment
                    )
                )
            }

            // For a freed slot, the button adds a curtain after a password and then a name dialog.
            // Otherwise it deletes after a confirmation and a password, then rewrites schedules.
            fun setDeleteButtonListener() {
                itemView.findViewById<ImageView>(R.id.curtain_delete_button).setOnClickListener {
                    if(curtainList[adapterPosition].applianceName=="#%@delete"){
                        showAuthenticationDialog {
                            showCurtainNameDialog(adapterPosition,
                                CurtainNameSubmitAction(this@CurtainSettingsFragment, this))
                        }
                    }else{
                        // At least one curtain must stay; the alert passes 0 as its title.
                        if(numberOfNonDeleted==1){
                            AlertManager.showOkAlert(context!!,0,R.string.cannot_delete_all_appliances)
                            return@setOnClickListener
                        }
                        showCurtainDeleteConfirmationDialog(curtainList[adapterPosition].applianceName){
                            showAuthenticationDialog {
                                // Stored so that the asynchronous schedule result knows which
                                // appliance to free.
                                curtainData = curtainList[adapterPosition]
                                checkAndDeleteSchedule(curtainList[adapterPosition])
                            }
                        }
                    }
                }
            }

            // Shows the message for this appliance's code; codes outside the three known ones
            // leave the error view as it was.
            fun setError(data: ApplianceData) {
                when (errorList[data.applianceId]) {
                    ERROR_INVALID_NAME -> {
                        itemView.findViewById<TextView>(R.id.curtain_error_text).setText(R.string.invalid_name)
                        itemView.findViewById<TextView>(R.id.curtain_error_text).visibility = View.VISIBLE
                    }
                    ERROR_EXIST_IN_ROOM -> {
                        val enteredName = itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).text.toString().trim()
                        // The room is taken from the appliance's own roomId, as used by the
                        // duplicate check.
                        val roomName = database.getRoomNameFromRoomId(data.roomId)
                        itemView.findViewById<TextView>(R.id.curtain_error_text).text =
                            getString(R.string.appliance_already_exist_in_room,enteredName,roomName)
                        itemView.findViewById<TextView>(R.id.curtain_error_text).visibility = View.VISIBLE
                    }
                    NO_ERROR -> {
                        // INVISIBLE keeps the row height steady when errors appear and disappear.
                        itemView.findViewById<TextView>(R.id.curtain_error_text).visibility = View.INVISIBLE
                    }
                    else -> {

                    }
                }

            }

            // Re-enables the buttons and restores the alpha that edit mode dims on freed slots,
            // hides minus and shows the delete button. Plus is only made transparent, not gone.
            fun onDisplayMode(withAnimation:Boolean = true){
                itemView.findViewById<ImageView>(R.id.curtain_plus_button).isEnabled = true
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).isEnabled = true
                itemView.alpha =1f
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusable = false
                itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusableInTouchMode = false
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).visibility=View.GONE
                itemView.findViewById<ImageView>(R.id.curtain_delete_button).alpha = 1f
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).alpha = 0f
                itemView.findViewById<ImageView>(R.id.curtain_plus_button).alpha = 0f
            }
            // Uses layoutPosition, which the adapter checks against NO_POSITION before calling.
            // Named rows become editable, and only the first one takes focus and the keyboard.
            // Freed slots are dimmed to 0.7 with both buttons disabled.
            fun onEditMode(withAnimation:Boolean = true) {
                if(curtainList[layoutPosition].applianceName != "#%@delete") {
                    itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusable = true
                    itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).isFocusableInTouchMode = true
                    if(!hasFocused && activity!=null){
                        itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).apply {
                            requestFocus()
                            setSelection(length())
                            KeyboardUtil.showKeyboard(this)
                        }
                        hasFocused=true
                    }
                }
                else
                {
                    itemView.findViewById<ImageView>(R.id.curtain_plus_button).isEnabled = false
                    itemView.findViewById<ImageView>(R.id.curtain_minus_button).isEnabled = false
                    itemView.alpha =0.7f
                }
                // In both cases, the delete button becomes transparent while plus and minus become
                // fully visible.
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).visibility=View.VISIBLE
                itemView.findViewById<ImageView>(R.id.curtain_delete_button).alpha = 0f
                itemView.findViewById<ImageView>(R.id.curtain_minus_button).alpha = 1f
                itemView.findViewById<ImageView>(R.id.curtain_plus_button).alpha = 1f
            }
        }
    }

    /**
     * Nothing to do on subscription; only refreshList messages matter here.
     */
    override fun subscribeStatus() {

    }

    override fun connectionStatus(i: Int) {

    }


    //CHECK IF INTERNET CONNECTED OR NOT
    private fun checkInternetConnection():Boolean
    {
        val isConnected = NetworkConnectionDetector.getConnectivityStatus(context!!)
        return if (isConnected != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            true
        }
        else{
            AlertManager.showOkAlert(context!!, R.string.error,R.string.internet_alert_dialog_message)
            false
        }
    }

    /**
     * Runs one second after the new parameters are published: it ends the wait, closes the loading
     * dialog and saves the edits locally.
     */
    private fun success(){
        doesMessageSend=false
        timerForParams?.cancel()
        mLoading.cancel()
        doDatabaseOperation()
    }

    /**
     * Acts only on messages for this module's serial that contain "ZBDEV0" while a CONF reply is
     * awaited. The stored zbseq is prepended to form the input that checkAndChangeZBDEV parses.
     */
    override fun refreshList(topic:String?, msg:String?) {
        if(topic==mSerialNumber) {
            // The "!!" throws on a null message for this topic; blank messages are ignored.
            if (msg!! != "" && msg.isNotEmpty() && !msg.isBlank())
            {
                if (msg.contains("ZBDEV0") && doesMessageSend) {
                    zbParamsVia = "PARAMS_SEND"
                    val zbseq = database.getZbseqFromSerialNumber(mSerialNumber!!)
                    Log.e("zdp==", "Database zbseq = $zbseq")

                    // If zbseq is "NA", doesMessageSend stays true, so a later message can still
                    // be used while the timer runs.
                    if(zbseq != "NA") {
                        doesMessageSend=false
                        // The combined text must parse as "KEY:value" pairs separated by ";",
                        // including a ZBSEQ entry, or checkAndChangeZBDEV throws.
                        val zbseqAndZbParams = zbseq + msg
                        zbParamsVia = "NA"
                        checkAndChangeZBDEV(zbseqAndZbParams)
                    }else{
                        Log.e("zdp==", " ZBSEQ NOT FOUND IN DB for $mSerialNumber")
                    }

                }
            }

        }
    }

    //SHOW UPDATE FAILED TO UPDATE
    private fun showUpdateFailedAlert(){
        doesMessageSend=false
        mLoading.dismiss()
        AlertManager.showOkAlert(context!!,R.string.error,R.string.failed_to_update_curt_settings_please_try_again)
    }

    //TIMER TO CHECK TIMEOUT FOR RESPONSE
    inner class ParamsTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if(zbParamsVia == "PING_STAT1"){
                zbParamsVia = "PING_STAT2"
                Log.e("zdp==", "response not receive from shadow Now send PING_STAT message")
                // Moves to the second stage; the next expiry reaches the else branch and shows the
                // failure alert.
                SendMessageUsingIot().sendIotMessage(context!!,mSerialNumber!!,"{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}")
                checkAndStartTimerForParams()
            }else{
                Log.e("zdp==", "Failed to get params TIMER FINISH")
                activity!!.runOnUiThread {
                    showUpdateFailedAlert()
                }
            }
        }
    }
    /**
     * Returns (duplicate found, invalid name found). For example, two curtains in one room both
     * edited to "left" both get ERROR_EXIST_IN_ROOM. Freed slots end with NO_ERROR.
     */
    private fun validateDuplicatesAndError(map:HashMap<String,String>) : Pair<Boolean,Boolean>{
        var isDuplicate=false
        var isInvalidName=false
        map.forEach {
            // Each entry starts clean, so errors fixed since the last Done disappear.
            errorList[it.key] = NO_ERROR
            if(it.value != "#%@delete")
            {
                //SAME ROOM
                val roomId = database.getRoomIdFromApplianceId(it.key)
                // Names the database holds for the same room, looked up with this appliance's id
                // and the flag true.
                val otherNamesMap = database.getApplianceIdNameHashMapFromRoomId(roomId,it.key,true)
                // Also catches two edited names colliding within the same room before either is
                // saved; each pair costs a room lookup.
                val isRepeatedInEdit = map.any { other -> other.key != it.key && other.value == it.value && database.getRoomIdFromApplianceId(other.key) == roomId }
                if(otherNamesMap.containsValue(it.value) || isRepeatedInEdit)
                {
                    isDuplicate = true
                    errorList[it.key] = ERROR_EXIST_IN_ROOM
                }
                //SAME ROOM

                //NAME VALIDATION
                val name = map[it.key]!!
                val isValid = ValidationUtil.validateApplianceName(name)
                if(!isValid && it.value != "#%@delete")
                {
                    isInvalidName=true
                    // An invalid name overrides the duplicate code for display, but both flags can
                    // be true.
                    errorList[it.key] = ERROR_INVALID_NAME
                }
                //NAME VALIDATION
            }
        }
        return Pair(isDuplicate,isInvalidName)
    }

    /**
     * Saves the edits, marks "appliancesData" in the download status and sets flag position 0 for
     * the serial, then starts the batch upload and confirms with a snackbar.
     */
    private fun doDatabaseOperation() {

        //FOR CHANGE NAME
        updateApplianceNamesToDb()
        //FOR CHANGE NAME

        //FOR CHANGE DURATION
        updateApplianceDurationsToDb()
        //FOR CHANGE DURATION

        DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("appliancesData"))
        database.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')
        BatchOperationController(activity!!.applicationContext).performBatchToAddAppliance()
        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_saved_successfully))

    }

    /**
     * Only changed names are written; each one also sets flag position 1 of that appliance.
     */
    private fun updateApplianceNamesToDb() {
        applianceNames.forEach {
            val applianceName = database.getApplianceName(it.key)
            val newApplianceName = it.value
            if (applianceName != newApplianceName) {
                database.updateApplianceName(it.key, newApplianceName)
                database.updateFlagForAppliance(it.key, 1, '1')
            }
        }
    }

    /**
     * Durations are compared at the scale of tenths and written back times 10; for example, 15
     * becomes "150" and sets flag position 2. A stored "155" compared with 15 is left as is.
     */
    private fun updateApplianceDurationsToDb() {
        durations.forEach {
            val dbDuration= database.getApplianceDuration(it.key).toInt()/10
            val newDuration = it.value
            if (dbDuration != newDuration) {
                database.updateApplianceDuration(it.key, (newDuration*10).toString())
                database.updateFlagForAppliance(it.key, 2, '1')
            }
        }
    }

    /**
     * Only acts when opened from the room screen: "Resume" hides five room items, and any other
     * value shows four of them again, leaving menu_room_done unchanged.
     */
    private fun setupMenuVisibility(visibilityForMenu: String) {
        if (callFrom == "ControlRoomInnerFragment") {
            val isVisible = visibilityForMenu == "Resume"
            val menu = (activity as HomeActivity).centerTitleToolbar?.menu
            if(menu!=null){
                if (isVisible) {
                    menu.findItem(R.id.menu_room_change_order)?.isVisible = false
                    menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
                    menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
                    menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
                    menu.findItem(R.id.menu_room_done)?.isVisible = false
                }else {
                    menu.findItem(R.id.menu_room_change_order)?.isVisible = true
                    menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
                    menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
                    menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
                }
            }
        }
    }

    /**
     * With no schedules, the curtain is freed at once. Otherwise, schedules of all other
     * appliances are sent to the module with "DELETE", and the result arrives through
     * onScheduleResultListenerCalled.
     */
    fun checkAndDeleteSchedule(data: ApplianceData) {
        val listOfSchedules = database.getAllSchedulesForSerialNumber(mSerialNumber!!)
        val remainSchedule = ArrayList<ScheduleData>()
        if(listOfSchedules==null || listOfSchedules.isEmpty()){
            deleteCurtain(data)
        }else{
            val isConnected = NetworkConnectionDetector.getConnectivityStatus(context!!)
            // Any status other than 0 is treated as connected here.
            if (isConnected != 0) {
                listOfSchedules.forEach {
                    if(data.applianceId!=it.applianceId){
                        remainSchedule.add(it)
                    }
                }
                mLoadingDialog=LoadingDialog(context!!,R.string.deleting_schedule)
                mLoadingDialog!!.show()
                mScheduleExecution.learnSchedulesToModule(remainSchedule,mSerialNumber,"DELETE")
            } else {
                AlertManager.showOkAlert(context!!, R.string.error, R.string.no_network_connection)
            }
        }
    }

    /**
     * Reuses a freed slot: it sets the name and flag position 1, upserts, then updates the map and
     * the row's views directly instead of rebinding. The row shares its ApplianceData with
     * curtainList.
     */
    fun addCurtain(data: ApplianceData, name: String, holder: CurtainListAdapter.CurtainViewHolder) {
        data.applianceName = name
        data.flagStatus = data.flagStatus.put(1, '1')
        Log.d("FlagStatus", "updating curtain flag ${data.flagStatus} == ${data.flagStatus}")
        database.upsertApplianceData(data)
        database.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')
        DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("appliancesData"))
        applianceNames[data.applianceId] = name
        holder.itemView.findViewById<SingleWatcherEditText>(R.id.curtain_name_text).setText(name)
        holder.itemView.findViewById<ImageView>(R.id.curtain_delete_button).setImageTintAttr(R.attr.textColor)
        holder.itemView.findViewById<ImageView>(R.id.curtain_delete_button).setImageAttr(R.attr.sceneDeleteIcon)
        holder.itemView.alpha = 1f
        holder.itemView.findViewById<ImageView>(R.id.curtain_plus_button).isEnabled = true
        holder.itemView.findViewById<ImageView>(R.id.curtain_minus_button).isEnabled = true
        BatchOperationController(activity!!.applicationContext).performBatchToAddAppliance()
        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_added_successfully))
    }

    /**
     * Moves the appliance's room links elsewhere, then turns the record into a freed slot:
     * sentinel name, duration "200" (20 in the UI scale), placeholder room, and a flag status of
     * the first character plus "11", so "1010" becomes "111".
     */
    private fun deleteCurtain(data: ApplianceData) {
        val deletionUtil = DeletionUtil(database)
        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(data.applianceId,data.roomId)
        data.apply {
            applianceName = "#%@delete"
            duration = "200"
            flagStatus = data.flagStatus[0]+"11"
            roomId = "0000000000"
        }
        Log.d("FlagStatus", "updating curtain flag ${data.flagStatus} == ${data.flagStatus}")
        database.upsertApplianceData(data)
        database.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')
        numberOfNonDeleted-=1
        deletionUtil.deleteDataForAppliance(data)
        // Keeps the maps consistent with the freed record, so validation skips it and a save
        // writes nothing new.
        durations[data.applianceId] = 20
        applianceNames[data.applianceId] = "#%@delete"
        requireView().findViewById<RecyclerView>(R.id.curtain_list).adapter?.notifyDataSetChanged()

        // The endpoint removal notice, built from the account email and "serial_type", is sent
        // only when the IoT connection status equals 2.
        if(AWSConnectionClassWithFeedback.statusIOTconnection==2){
            val jsonString = "{" +
                    "\"email\": \"${database.getEmail()}\"," +
                    "\"endpoint\": \"${data.serialNumber}_${data.applianceType}\"" +
                    "}"
            Log.d("alexaEndpoint==",jsonString)
            val proactiveAlexaEndpointManagement = ProactiveAlexaEndpointManagement()
            proactiveAlexaEndpointManagement.updateWhenAppDelete(context!!, jsonString)

        }

        DownloadStatusStringUtil().updateDownloadStatus(database, arrayListOf("appliancesData"))
        BatchOperationController(activity!!.applicationContext).performBatchOperationWhenApplianceDeleted()
        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_deleted_successfully))
    }

    /**
     * The confirmation runs the given action through DismissDialogWithCallback on Yes; No only
     * dismisses.
     */
    private fun showCurtainDeleteConfirmationDialog(applianceName: String, function: () -> Unit) {
        BoxDialog(context!!, getString(R.string.appliance_delete_confirmation,applianceName) , getString(R.string.yes), DismissDialogWithCallback(function), getString(R.string.no), DismissDialogAction).show()
    }

    /**
     * Parses "KEY:value;KEY:value". ZBSEQ is a comma list of appliance types, and a type's index i
     * selects ZBPARAMi and ZBDEVi, whose first and last fields get the new duration. For example,
     * "ZBSEQ:T1,T2;ZBPARAM1:10,3;ZBDEV1:a,10" with the T2 curtain at 12 gives
     * {"state":{"desired":{"ZBPARAM1":"12,3","ZBDEV1":"a,12"}}}.
     */
    private fun checkAndChangeZBDEV(zbdevRespStr: String) {
        Log.e("zdp==", "checkAndChangeZBDEV() zbdevRespStr = $zbdevRespStr")
        var finalMessage="NA"
        if(mSerialNumber!!.contains("zdp")) {
            val durationChangeMap = hashMapOf<String,Int>()
            durations.forEach {
                // Uses the same tenths comparison as updateApplianceDurationsToDb, so the values
                // sent match those saved afterwards.
                val dbDuration= database.getApplianceDuration(it.key).toInt()/10
                if (dbDuration != it.value) {
                    durationChangeMap[it.key] = it.value
                }
            }

            Log.e("zdp==", "durationChangeMap = $durationChangeMap")

            val pairs = zbdevRespStr.split(";")
            val resultMap = hashMapOf<String,String>()
            if(pairs.isNotEmpty()){
                for (i in pairs.indices){
                    val pairList = pairs[i].split(":")
                    // A pair without ":" makes this index throw.
                    resultMap[pairList[0]] = pairList[1]
                }
            }

            val zbseq = resultMap["ZBSEQ"]!!.split(",")

            var json="{\"state\":{\"desired\":{"
            durationChangeMap.forEach {
                // A type missing from ZBSEQ gives index -1, so the key is not found and only a log
                // line results.
                val sequenceIndex = zbseq.indexOf(database.getApplianceType(it.key))
                val zbParam = "ZBPARAM$sequenceIndex"
                val zbDev = "ZBDEV$sequenceIndex"
                if(resultMap.containsKey(zbParam)){
                    val zbParamArray = resultMap[zbParam]!!.split(",").toTypedArray()
                    val zbDevArray = resultMap[zbDev]!!.split(",").toTypedArray()
                    zbParamArray[0] = it.value.toString()
                    zbDevArray[zbDevArray.lastIndex] = it.value.toString()

                    val updatedZbParam = zbParamArray.joinToString(separator = ",")
                    val updatedZbDevs = zbDevArray.joinToString(separator = ",")

                    // A comma is added before every entry except the first.
                    if(!json.endsWith("{")){
                        json +=","
                    }
                    json+="\"$zbParam\":\"$updatedZbParam\",\"$zbDev\":\"$updatedZbDevs\""
                }else{
                   Log.e("zdp==", "Exception!! CurtainSettigsFragment checkAndChangeZBDEV() $zbParam is not found in $resultMap")
                }
            }
            json+="}}}"

            finalMessage = json

            Log.e("zdp==", "Final Message = $finalMessage")

        }

        // The message is published on the UI thread, and the local save runs one second later
        // through success() if the screen is still added. "NA" means the serial has no "zdp", so
        // nothing is sent.
        if(finalMessage!="NA"){
            activity!!.runOnUiThread {
                SendMessageUsingIot().sendIotMessage(context!!,mSerialNumber!!,finalMessage)
                Handler().postDelayed({
                    if (isAdded) success()
                },1000)
            }
        }else{
            Log.e("zdp==", "WRONG ZBPARAM message = $finalMessage")
        }
    }

    /**
     * Compares the trimmed input with the stored password. The dialog can only be closed by Cancel
     * or a correct password, and the callback runs before the dismiss.
     */
    private fun showAuthenticationDialog(callbackAfterDismiss: () -> Unit) {
        val appliancePasswordDialog = Dialog(context!!)
        appliancePasswordDialog.apply {
            setContentView(R.layout.verification_dialog_layout)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        val password = database.getPassword()

        appliancePasswordDialog.findViewById<TextInputEditText>(R.id.password_field).setUpClearErrorOnType(appliancePasswordDialog.findViewById(R.id.password_error))
        appliancePasswordDialog.findViewById<TextInputEditText>(R.id.password_field).setUpWithShowHideText(appliancePasswordDialog.findViewById(R.id.show_hide_text))
        appliancePasswordDialog.findViewById<Button>(R.id.submit_button).setOnClickListener {
            val enteredPassword = appliancePasswordDialog.findViewById<TextInputEditText>(R.id.password_field).text.toString().trim()
            if (password == enteredPassword) {
                callbackAfterDismiss()
                appliancePasswordDialog.dismiss()
            } else {
                appliancePasswordDialog.findViewById<TextView>(R.id.password_error).visibility =
                    View.VISIBLE
            }
        }

        appliancePasswordDialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            appliancePasswordDialog.dismiss()
        }
        appliancePasswordDialog.show()
    }

    /**
     * Accepts a valid name that equals no edited name exactly and whose toNoSpaceLower form is
     * absent from the room's stored names for that row's appliance.
     */
    private fun showCurtainNameDialog(index:Int, onNameSubmit: (String) -> Unit) {

        val applianceNameDialog = Dialog(context!!)
        applianceNameDialog.apply {
            setContentView(R.layout.appliance_name_dialog_layout)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        applianceNameDialog.findViewById<TextInputEditText>(R.id.appliance_name_field).setUpClearErrorOnType(
            applianceNameDialog.findViewById(R.id.appliance_name_error)
        )
        applianceNameDialog.findViewById<Button>(R.id.an_submit_button).setOnClickListener {
            val applianceName = applianceNameDialog.findViewById<TextInputEditText>(R.id.appliance_name_field).text.toString().trim()
            if (!ValidationUtil.validateApplianceName(applianceName)) {
                applianceNameDialog.findViewById<TextView>(R.id.appliance_name_error).setText(R.string.enter_valid_appliance_name)
                applianceNameDialog.findViewById<TextView>(R.id.appliance_name_error).visibility = View.VISIBLE
            } else if (applianceNames.containsValue(applianceName)
                || database.getApplianceNamesInRoom(curtainList[index].roomId,curtainList[index].applianceId,true).contains(applianceName.toNoSpaceLower())
            ) {
                applianceNameDialog.findViewById<TextView>(R.id.appliance_name_error).setText(R.string.this_name_already_exist)
                applianceNameDialog.findViewById<TextView>(R.id.appliance_name_error).visibility = View.VISIBLE
            } else {
                onNameSubmit(applianceName)
                applianceNameDialog.dismiss()
            }
        }
        applianceNameDialog.findViewById<Button>(R.id.an_cancel_button).setOnClickListener {
            applianceNameDialog.dismiss()
        }
        applianceNameDialog.show()
    }

    /**
     * Starts the zdp exchange: it shows the loading dialog, arms refreshList with doesMessageSend,
     * publishes CONF and starts the first 15-second stage.
     */
    private fun sendConfMessage() {
        if(checkInternetConnection()){
            mLoading=LoadingDialog(context!!,R.string.please_wait)
            mLoading.show()
            doesMessageSend=true
            zbParamsVia = "PING_STAT1"
            SendMessageUsingIot().sendIotMessage(context!!,mSerialNumber!!,"{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}")
            checkAndStartTimerForParams()
        }
    }

    private fun checkAndStartTimerForParams() {
        // Cancelling first means only one timeout can be pending.
        timerForParams?.cancel()
        timerForParams=ParamsTimer(15*1000, 15*1000)
        timerForParams?.start()
    }

    /**
     * Switching tabs is allowed when the list view is absent or nothing has changed since the last
     * Done.
     */
    private fun shouldSwitchTab(): Boolean {
        if (requireView().findViewById<RecyclerView>(R.id.curtain_list) == null) {
            return true
        }
        Log.d("SwitchTabLog","Switchtab called in curtain settings")
        return !hasDataChanged
    }


}
