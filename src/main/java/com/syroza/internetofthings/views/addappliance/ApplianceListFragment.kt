/*
 * Lists the wired, wireless and moodlight appliances stored locally for one module. It lets the
 * user rename them in place, delete them or re-add them, and passes each change on through
 * DatabaseManager, DownloadStatusStringUtil and BatchOperationController. The module serial number
 * and the context the screen was opened from come from an AddApplianceFragment two levels up.
 * onViewCreated loads the three groups and seeds tempApplianceNameList, which the row adapters
 * write into while editing and which the toolbar Done action reads to save. Deleting an assigned
 * appliance first asks for the account password and may have to rewrite the module's schedules
 * through ScheduleExecution; its asynchronous result finishes the deletion.
 */
package com.syroza.internetofthings.views.addappliance

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ChooserUtil
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ProactiveAlexaEndpointManagement
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements SetScheduleResultListener so that ScheduleExecution can report back once the schedule
 * list sent during an appliance deletion has been applied on the module.
 */
class ApplianceListFragment : Fragment(),
    ScheduleExecution.SetScheduleResultListener {
    /**
     * Local database behind every read and write on this screen. It is created in onCreate, so
     * nothing that touches it may run before then.
     */
    internal lateinit var db: DatabaseManager
    /**
     * Serial number of the module whose appliances are shown. It is copied from the grandparent
     * fragment in onCreate and again in onCreateView.
     */
    private var serialNumber: String = ""
    /**
     * Compared against "ControlRoomInnerFragment" to decide whether the room screen's toolbar
     * items are hidden, and against "CombinedModule" to limit which groups are loaded.
     */
    private var fromWhere:String=""
    /**
     * Only matters when fromWhere is "CombinedModule": "WR" loads the wired group and "WL" loads
     * the wireless group.
     */
    private var type=""
    /**
     * True between the Edit and Done taps. Adapters read it on every bind to enable name fields,
     * dim icons and ignore taps.
     */
    private var isEdit: Boolean = false
    private var doesShowMenu: Boolean = false
    /**
     * Set once the first editable row has taken focus. Nothing in this file clears it, so only the
     * first such row after creation gets focus and cursor placement.
     */
    private var isKeyboardShown = false
    /**
     * Created in onViewCreated, with this fragment as its result listener.
     */
    private lateinit var mScheduleExecution: ScheduleExecution
    /**
     * Shown while the module applies a schedule deletion. The result callback dismisses it.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * The appliance chosen for deletion. It must be assigned before deleteChannel or
     * deleteAppliance runs; both do nothing while it is null.
     */
    private var mData: ApplianceData? = null
    /**
     * Working copy of names keyed by applianceId for all three groups. Text watchers overwrite
     * entries as the user types, Done compares them with the names on the ApplianceData objects,
     * and deletion sets an entry to "NA".
     */
    internal var tempApplianceNameList = HashMap<String, String>()
    /**
     * Assigned in onCreateOptionsMenu. onPrepareOptionsMenu reads it, so the menu must have been
     * created first.
     */
    private lateinit var editMenuItem: MenuItem

    /**
     * True while the add-channel or inactive-channel dialog is up, and cleared by those dialogs'
     * buttons. It is public so that other code can check it.
     */
    var wsmChannelDialogShowing = false

    /**
     * These lists stay empty when their group is not loaded. The adapters hold these same
     * instances, so changes made in place to ApplianceData show up after notifyDataSetChanged.
     */
    private var wiredAppliances = ArrayList<ApplianceData>()
    private var wirelessAppliances = ArrayList<ApplianceData>()
    private var moodlights = ArrayList<ApplianceData>()

    /**
     * Copies the module context from the grandparent fragment. This requires the screen to sit
     * under a child of AddApplianceFragment; otherwise the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("aa==","aaaaaaaaaaa")
        db = DatabaseManager(context!!)
        serialNumber = (parentFragment?.parentFragment as AddApplianceFragment).serialNumber
        fromWhere = (parentFragment?.parentFragment as AddApplianceFragment).fromWhere
        type=(parentFragment?.parentFragment as AddApplianceFragment).type
    }

    /**
     * Inflates the edit menu and keeps its item. The item starts hidden or shown per doesShowMenu,
     * which is normally still false until onViewCreated has scanned the lists and invalidated the
     * menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.control_room_edit_menu, menu)
        editMenuItem = menu.findItem(R.id.room_edit_menu)
        editMenuItem.isVisible = doesShowMenu
    }

    /**
     * Runs again after the invalidateOptionsMenu call at the end of onViewCreated, so the freshly
     * computed doesShowMenu is applied. It also hides the room screen's items that share this
     * toolbar.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        Log.e("editMenu==", "in onPrepareOptionsMenu() doesShowMenu = $doesShowMenu")

        editMenuItem.isVisible = doesShowMenu

        setOtherScreensMenuVisibility(menu, false)
    }

    /**
     * setHasOptionsMenu makes the menu callbacks reach this fragment. The empty click listener
     * makes the root clickable, so taps on blank space are consumed here instead of reaching views
     * behind it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_appliance_list, container, false)
        setHasOptionsMenu(true)
        serialNumber = (parentFragment?.parentFragment as AddApplianceFragment).serialNumber
        view.setOnClickListener { }
        return view
    }

    /**
     * Decides the action from the item's current title. Edit enters edit mode and rebinds the
     * lists so the name fields become enabled. Done validates, saves changed names and leaves edit
     * mode. Only non-empty lists are refreshed, because onViewCreated attaches adapters to
     * non-empty lists only and the `!!` would throw otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.title == getString(R.string.edit_menu)) {
            item.setTitle(R.string.done_menu)
            isEdit = true
            if (wiredAppliances.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).adapter!!.notifyDataSetChanged()
            }

            if (wirelessAppliances.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter!!.notifyDataSetChanged()
            }

            if (moodlights.size > 0){
                requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).adapter!!.notifyDataSetChanged()
            }
        } else {
            // Collects the ids whose name really changed. An empty result skips the sync step
            // below.
            val changedIds = ArrayList<String>()

            // For each appliance that has an entry in tempApplianceNameList differing from its
            // current name, copies the new name onto the object, writes it to the database and
            // sets flag positions 1 and 0 to '1'. Example: object "Light" and temp entry "Lamp"
            // for WL01 gives the object "Lamp" and adds WL01.
            val updateNames: (ArrayList<ApplianceData>) -> Unit = { applianceGroup ->
                run {
                    for (data in applianceGroup) {
                        if (tempApplianceNameList.containsKey(data.applianceId)) {
                            if (tempApplianceNameList[data.applianceId] != data.applianceName) {
                                data.applianceName = tempApplianceNameList[data.applianceId]!!
                                changedIds.add(data.applianceId)
                                db.updateApplianceName(data.applianceId, data.applianceName)
                                db.updateFlagForAppliance(data.applianceId, 1, '1')
                                db.updateFlagForAppliance(data.applianceId, 0, '1')
                            }
                        }
                    }
                }
            }

            // If any name fails validation, nothing is saved, isEdit stays true and the title
            // stays Done, so the user can correct the name.
            if (validateData()) {
                updateNames(wirelessAppliances)
                updateNames(wiredAppliances)
                updateNames(moodlights)
                if (changedIds.size > 0) {
                    // The download status, the batch upload and the success snackbar run only when
                    // at least one name changed.
                    DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("appliancesData"))
                    BatchOperationController(activity!!).performBatchToAddAppliance()
                    (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_saved_successfully))
                }
                // Clearing isEdit before the refresh lets the rebinding disable the fields and
                // restore full alpha.
                isEdit = false
                if (wiredAppliances.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).adapter?.notifyDataSetChanged()
                }
                if (wirelessAppliances.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter?.notifyDataSetChanged()
                }
                if (moodlights.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).adapter?.notifyDataSetChanged()
                }
                item.setTitle(R.string.edit_menu)

                if (activity != null) {
                    // The keyboard is dismissed only while an activity is attached, because
                    // KeyboardUtil is given a non-null activity.
                    KeyboardUtil.dismissKeyboard(activity!!)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reapplies the Edit item on HomeActivity's toolbar each time the screen becomes visible. When
     * opened from ControlRoomInnerFragment it also hides that screen's items; onStop reverses
     * both.
     */
    override fun onStart() {
        super.onStart()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = doesShowMenu

        if (fromWhere == "ControlRoomInnerFragment") {
            (activity as HomeActivity).centerTitleToolbar?.menu?.let {
                setOtherScreensMenuVisibility(it, false)
            }
        }
    }

    /**
     * Hides the Edit item and, when opened from ControlRoomInnerFragment, restores the room
     * screen's items so that screen gets its toolbar back.
     */
    override fun onStop() {
        super.onStop()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = false

        if (fromWhere == "ControlRoomInnerFragment") {
            (activity as HomeActivity).centerTitleToolbar?.menu?.let {
                setOtherScreensMenuVisibility(it, true)
            }
        }
    }

    /**
     * findItem returns null for items the menu lacks, and the safe calls skip those. The
     * force-local item is left alone when opened as a combined module.
     */
    private fun setOtherScreensMenuVisibility(menu: Menu, visibility: Boolean) {
        menu.findItem(R.id.menu_room_change_order)?.isVisible = visibility
        menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = visibility
        menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = visibility
        menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = visibility
        menu.findItem(R.id.menu_room_done)?.isVisible = visibility
        if (fromWhere != "CombinedModule") {
            Log.e("forceLocal==", " visible = $visibility")
            menu.findItem(R.id.force_local_item)?.isVisible = visibility
        }
    }

    /**
     * Loads the groups, derives the menu state and attaches adapters. The order matters:
     * tempApplianceNameList must be seeded before any row binds, because bound rows read their
     * names from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener { }

        // Created and wired to this listener before any row can start a deletion that needs a
        // schedule rewrite.
        mScheduleExecution = ScheduleExecution(context!!)
        mScheduleExecution.mScheduleResultListener = this

        // Outside a combined module, both wired and wireless groups load. Inside one, only the
        // group matching type loads; for example, type "WR" fills wiredAppliances and leaves
        // wirelessAppliances empty. Moodlights always load.
        if (fromWhere != "CombinedModule" || type == "WR") {
            wiredAppliances = db.getAppliances(serialNumber, "WR")
        }

        if (fromWhere != "CombinedModule" || type == "WL") {
            wirelessAppliances = db.getAppliances(serialNumber, "WL")
        }

        moodlights=db.getAppliances(serialNumber,"ML")

        // Seeds tempApplianceNameList with every current name, including "NA" and the marker, and
        // sets doesShowMenu when any real name exists. Example: wired names ["NA", "Fan"] show the
        // menu; ["NA", "#%@delete"] do not.
        for (data in wiredAppliances) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
            tempApplianceNameList[data.applianceId] = data.applianceName
        }

        for (data in wirelessAppliances) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
            tempApplianceNameList[data.applianceId] = data.applianceName
        }


        for (data in moodlights) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
            tempApplianceNameList[data.applianceId] = data.applianceName
        }



        // Section titles appear only when both wired and wireless groups have entries, so a lone
        // group shows without a heading. Each list gets an adapter, nested scrolling turned off,
        // no over-scroll effect and a vertical layout.
        if (wiredAppliances.size != 0) {
            if (wirelessAppliances.size != 0) {
                requireView().findViewById<TextView>(R.id.wired_channel_title).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).adapter =
                ApplianceListAdapter(wiredAppliances)
            requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).overScrollMode =
                View.OVER_SCROLL_NEVER
            requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        if (wirelessAppliances.size != 0) {
            if (wiredAppliances.size != 0) {
                requireView().findViewById<TextView>(R.id.wireless_channel_title).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter =
                ApplianceListAdapter(wirelessAppliances)
            requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).overScrollMode =
                View.OVER_SCROLL_NEVER
            requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }



        // Moodlights use their own adapter and never get a section title.
        if (moodlights.size != 0) {
            requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).adapter =
                   MoodlightListAdapter(moodlights)
            requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).overScrollMode =
                View.OVER_SCROLL_NEVER
            requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // update menu items
        activity!!.invalidateOptionsMenu()
    }

    /**
     * Checks every entry in tempApplianceNameList except "NA" and the marker with
     * ValidationUtil.validateApplianceName. A single failure makes the whole result false, and an
     * empty map gives true.
     */
    private fun validateData(): Boolean {
        var isValid = true

        for (item in tempApplianceNameList) {
            if (item.value != "NA" && item.value != "#%@delete") {
                if (!ValidationUtil.validateApplianceName(item.value)) {
                    isValid = false
                }
            }
        }

        return isValid
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled by back or by tapping outside, so only
     * the OK button dismisses it. Tapping the phone text opens the dialer and clears the showing
     * flag but leaves the dialog open.
     */
    fun showInactiveChannelDialog() {
        wsmChannelDialogShowing = true

        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.inactive_channel_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        dialog.findViewById<Button>(R.id.inactive_ok_button).setOnClickListener {
            wsmChannelDialogShowing = false
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.phone_number_text).setOnClickListener {
            wsmChannelDialogShowing = false

            ChooserUtil.openDialer(context!!, "18005550100")
        }

        dialog.show()
    }

    /**
     * Reads the stored password once, when the dialog is built, and compares it with the trimmed
     * input on submit. For example, stored "abc" and typed " abc " pass. A match runs
     * submitListener and then dismisses; a mismatch shows the error text. Cancel dismisses without
     * running the listener.
     */
    internal fun showAuthenticationDialog(submitListener: () -> Unit) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.verification_dialog_layout)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val password = db.password

        dialog.findViewById<TextInputEditText>(R.id.password_field).setUpClearErrorOnType(
            dialog.findViewById(R.id.password_error)
        )

        dialog.findViewById<TextInputEditText>(R.id.password_field).setUpWithShowHideText(
            dialog.findViewById(R.id.show_hide_text)
        )

        dialog.findViewById<Button>(R.id.submit_button).setOnClickListener {
            if (password == dialog.findViewById<TextInputEditText>(R.id.password_field)
                    .getText().toString().trim()
            ) {
                submitListener()
                dialog.dismiss()
            } else {
                dialog.findViewById<TextView>(R.id.password_error).visibility = View.VISIBLE
            }
        }

        dialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * If the module has schedules, a network connection is required: the module is sent the
     * schedule list minus this appliance's entries with "DELETE", and the actual deletion waits
     * for onScheduleResultListenerCalled. Example: schedules for WL01, WL02 and WL01, with WL01
     * being deleted, sends only the WL02 schedule. Offline, an alert shows and nothing is deleted.
     * With no schedules, the appliance is deleted at once and the Edit item is hidden if no named
     * appliance remains.
     */
    private fun checkAndDeleteSchedule(applianceId: String) {
        val allSchedules =
            db.getAllSchedulesForSerialNumber(serialNumber)
        val filteredList = ArrayList<ScheduleData>()

        if (allSchedules != null && allSchedules.isNotEmpty() && allSchedules.size > 0) {
            if (NetworkConnectionDetector.getConnectivityStatus(context!!) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                AlertManager.showOkAlert(
                    context!!,
                    R.string.error,
                    R.string.no_network_connection
                )
            } else {
                for (dat in allSchedules) {
                    if (applianceId != dat.applianceId) {
                        filteredList.add(dat)
                    }
                }

                mLoadingDialog = LoadingDialog(context!!, R.string.deleting_schedule)
                mLoadingDialog!!.show()

                mScheduleExecution.learnSchedulesToModule(
                    filteredList,
                    serialNumber,
                    "DELETE"
                )
            }
        } else {
            deleteAppliance()

            if (!shouldShowMenu()) {
                (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible =
                    false
            }
        }
    }

    /**
     * Turns mData back into an unassigned slot. Name, brand, type and codeset become "NA", and the
     * first two flag characters become '1', so "001" becomes "111". The record is saved, the
     * module flag is marked, related data is removed through DeletionUtil, the right list is
     * refreshed, and the download status and batch deletion run.
     */
    fun deleteAppliance() {
        if (mData != null) {
            // The original type, codeset and brand are captured before they are overwritten with
            // "NA", because the endpoint id reported below is built from them. A null becomes an
            // empty string.
            var applianceType = mData!!.applianceType
            var codeset = mData!!.codeset
            var brand = mData!!.brand
            if(applianceType==null) applianceType = ""
            if(codeset==null) codeset = ""
            if(brand==null) brand = ""

            mData!!.applianceName = "NA"
            tempApplianceNameList[mData!!.applianceId] = "NA"
            mData!!.brand = "NA"
            mData!!.applianceType = "NA"
            mData!!.codeset = "NA"
            mData!!.flagStatus = "11" + mData!!.flagStatus.substring(2)
            db.upsertApplianceData(mData!!)
            db.updateFlagForApplianceSerialNumber(serialNumber, 0, '1')
            DeletionUtil(db).deleteDataForAppliance(mData!!)

            // The first two characters of applianceId pick the list to refresh: "ML" is the
            // moodlight list, "WR" the wired list, and anything else the wireless list. The id
            // must be at least two characters long.
            val keyword = mData!!.applianceId.substring(0,2)
            if(keyword == "ML"){
                requireView().findViewById<RecyclerView>(R.id.moodlight_recyclerview).adapter?.notifyDataSetChanged()
            }else if(keyword == "WR"){
                requireView().findViewById<RecyclerView>(R.id.wired_recyclerview).adapter?.notifyDataSetChanged()
            }else{
                requireView().findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter?.notifyDataSetChanged()
            }

            // Report the deleted appliance's endpoint to Alexa
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                // The endpoint is serialNumber, type, brand and codeset joined by underscores. For
                // example, serial S1, type TV, brand B and codeset 12 give "S1_TV_B_12", which is
                // wrapped with the stored email in a small JSON string. It is only sent while the
                // connection status equals 2.
                val myEmail = db.email
                val alexaEndpointData = "{\"email\": \"" + myEmail  + "\",\"endpoint\": \"" + mData!!.serialNumber + "_" + applianceType + "_"+ brand + "_" + codeset + "\"}"
                Log.d("alexaEndpoint==", alexaEndpointData)
                val endpointManagement = ProactiveAlexaEndpointManagement()
                endpointManagement.updateWhenAppDelete(context!!, alexaEndpointData)
            }

            DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("appliancesData"))
            BatchOperationController(activity!!.applicationContext).performBatchOperationWhenApplianceDeleted()
            (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_deleted_successfully))
        }
    }

    /**
     * Switches to the UI thread through runOnUiThread, and does nothing if the fragment has no
     * activity. Only "DELETE" results are handled: "SUCCESS" completes the deferred deletion and
     * updates the Edit item, "FAILED" shows an alert, and any other status is ignored.
     */
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        activity?.runOnUiThread {
            if (operation == "DELETE") {
                if (status == "SUCCESS") {
                    //Schedule deleted successfully from the module
                    mLoadingDialog?.dismiss()
                    deleteAppliance()
                    if (!shouldShowMenu()) {
                        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible =
                            false
                    }
                } else if (status == "FAILED") {
                    //Error in deleting schedule from the module
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!,
                        R.string.error,
                        R.string.unable_to_delete_appliance
                    )
                }
            }
        }
    }

    /**
     * Recomputes doesShowMenu from all three groups as a side effect and returns it. The result is
     * false when every item is "NA" or the marker, including when all lists are empty.
     */
    private fun shouldShowMenu(): Boolean {
        doesShowMenu = false
        for (data in wirelessAppliances) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
        }
        for (data in wiredAppliances) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
        }
        for (data in moodlights) {
            if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                this.doesShowMenu = true
            }
        }

        return doesShowMenu
    }

    /**
     * Marks a wired channel as not added; it is called only after the password check on an
     * unassigned wired row. The appliance id and its old room id go to DeletionUtil before roomId
     * is overwritten. The name becomes the marker and the middle flag character becomes '1', so
     * "000" becomes "010". After saving, guest and related data are removed and the
     * channel-deletion batch runs.
     */
    private fun deleteChannel() {
        if (mData != null) {
            val deletionUtil = DeletionUtil(db)
            val roomId = mData!!.roomId

            deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(mData!!.applianceId, roomId)

            mData!!.applianceName = "#%@delete"
            mData!!.roomId = "0000000000"
            mData!!.flagStatus = mData!!.flagStatus[0] + "1" + mData!!.flagStatus[2]

            Log.d(
                "FlagStatus",
                "updating flag for channel delete " + mData!!.applianceId + " == " + mData!!.flagStatus
            )

            db.upsertApplianceData(mData!!)
            db.updateFlagForApplianceSerialNumber(serialNumber, 0, '1')

            deletionUtil.deleteApplianceFromGuest(mData!!.applianceId, true)
            deletionUtil.deleteDataForAppliance(mData!!)

            DownloadStatusStringUtil().updateDownloadStatus(db, arrayListOf("appliancesData"))
            BatchOperationController(activity!!.applicationContext).performBatchWhenChannelDeleted()

            (activity as HomeActivity?)?.showSnackBar(getString(R.string.channel_deleted_successfully))
        }
    }

    /**
     * Returns false and shows the database-access error when there is no connectivity; otherwise
     * returns true without alerting.
     */
    private fun checkInternetConnection(): Boolean {
        if (NetworkConnectionDetector.getConnectivityStatus(context!!) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            showUnableToAccessDatabaseError()
            return false
        }

        return true
    }

    private fun showUnableToAccessDatabaseError() {
        AlertManager.showOkAlert(context!!, R.string.error, R.string.unable_to_accessdb)
    }

    /**
     * Loads the module record from DynamoDB through DynamoDBMapper.load, using the stored email as
     * hash key and applianceId as range key. It emits true only when wsmWiredChannelBuyStatus
     * equals "true". Missing credentials, a missing record or any exception give false. The work
     * runs on whatever scheduler the subscriber picks, and the caller picks io.
     */
    fun getWiredChannelEnabled(applianceId: String): Observable<Boolean> {
        return Observable.create { emitter ->
            run {
                try {
                    val myEmail = db.email

                    val manager = Manager.objectCreationMethod()
                    val credentials = manager.getCredentials(context!!)

                    if (credentials != null) {
                        val dynamoDBMapper =
                            manager.initDynamoClient(credentials as CognitoCachingCredentialsProvider)
                        var item = dynamoDBMapper.load(ModuleDataMapper::class.java, myEmail, applianceId)

                        if (item != null) {
                            emitter.onNext(item.wsmWiredChannelBuyStatus == "true")
                            emitter.onComplete()
                        } else {
                            emitter.onNext(false)
                            emitter.onComplete()
                            return@create
                        }

                    } else {
                        emitter.onNext(false)
                        emitter.onComplete()
                        return@create
                    }
                } catch (e: DynamoDBMappingException) {
                    e.printStackTrace()
                    emitter.onNext(false)
                    emitter.onComplete()
                }catch (e: Exception){
                    e.printStackTrace()
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            }

            emitter.onNext(false)
            emitter.onComplete()
        }
    }

    /**
     * Shared by the wired and wireless lists. As an inner class it reads the fragment's isEdit,
     * tempApplianceNameList, db and dialogs directly.
     */
    inner class ApplianceListAdapter(private val appliances: ArrayList<ApplianceData>) : RecyclerView.Adapter<ApplianceListAdapter.ApplianceListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceListViewHolder {

            val view = layoutInflater.inflate(R.layout.appliance_list_item, parent, false)
            return ApplianceListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return appliances.size
        }

        /**
         * Yes changes the marker back to "NA", so the row becomes an unassigned channel again,
         * then saves it and rebinds. No only clears the showing flag.
         */
        private fun showDoYouWantToAddDialog(data: ApplianceData) {
            wsmChannelDialogShowing = true

            BoxDialog(
                context!!,
                getString(R.string.do_you_want_to_add_this_channel),
                getString(R.string.yes),
                {
                    wsmChannelDialogShowing = false
                    data.applianceName = "NA"
                    db.upsertApplianceData(data)
                    notifyDataSetChanged()
                },
                getString(R.string.no),
                {
                    wsmChannelDialogShowing = false
                }
            ).show()
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceListViewHolder, position: Int) {
            // The row's data comes from adapterPosition, while the "Appliance n" and "Channel n"
            // labels below use position.
            val data = appliances[holder.adapterPosition]

            // Recycled holders still carry the watcher from their previous row. Removing it first
            // stops the setText calls below, and later typing, from writing into another
            // appliance's entry.
            holder.nameWatcher?.let { holder.itemView.findViewById<EditText>(R.id.name).removeTextChangedListener(it) }
            holder.nameWatcher = null

            holder.itemView.findViewById<ImageView>(R.id.icon)
                .setImageAttr(R.attr.unassignedApplianceIcon)
            holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                .setImageAttr(R.attr.arrowRight)

            Log.e("chk==", " appId = ${data.applianceId} name = ${data.applianceName}")

            // A row has three looks. For "NA", a wireless item shows "Appliance n" with no arrow,
            // and a wired item shows "Channel n" with a delete icon; position 0 gives "Channel 1".
            // A wired item with the marker shows "Channel n" with a plus icon. Any other item
            // shows its type icon, its edited name and "brand (Codeset:x)".
            if (data.applianceName == "NA") {
                if (data.applianceId.startsWith("WL")) {
                    holder.itemView.findViewById<EditText>(R.id.name)
                        .setText("Appliance " + (position + 1))
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).visibility =
                        View.GONE
                } else {
                    holder.itemView.findViewById<EditText>(R.id.name)
                        .setText("Channel " + (position + 1))
                    holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageTintAttr(R.attr.textColor)
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageAttr(R.attr.sceneDeleteIcon)
                }
                holder.itemView.findViewById<TextView>(R.id.assigned_status)
                    .setText(R.string.unassigned)
            } else {
                if (data.applianceId.startsWith("WR") && data.applianceName == "#%@delete") {
                    holder.itemView.findViewById<EditText>(R.id.name)
                        .setText("Channel " + (position + 1))
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageResource(R.drawable.plus_icon)
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageTintAttr(R.attr.tintColor)
                    holder.itemView.findViewById<TextView>(R.id.assigned_status)
                        .setText(R.string.channel_not_added)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageTintAttr(R.attr.textColor)
                    holder.itemView.findViewById<ImageView>(R.id.arrow_right)
                        .setImageAttr(R.attr.sceneDeleteIcon)
                    holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).visibility =
                        View.VISIBLE
                    val appType = data.applianceType
                    Log.e("chk==", "appType = $appType  iconMap = ${Constants.iconMap}")
                    if (Constants.iconMap.containsKey(data.applianceType)) {
                        holder.itemView.findViewById<ImageView>(R.id.icon)!!
                            .setImageAttr(Constants.iconMap[data.applianceType]!!)
                    }
                    holder.itemView.findViewById<EditText>(R.id.name)
                        .setText(tempApplianceNameList[data.applianceId])
                    holder.itemView.findViewById<TextView>(R.id.assigned_status)
                        .setText("${data.brand} (Codeset:${data.codeset})")
                }
            }

            // In edit mode the arrow and a visible shortcut button are dimmed to half alpha,
            // matching the click handlers that ignore taps while isEdit is true.
            if (isEdit) {
                holder.itemView.findViewById<ImageView>(R.id.arrow_right).alpha = 0.5f
                if (holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).visibility == View.VISIBLE) {
                    holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).alpha = 0.5f
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.arrow_right).alpha = 1f
                if (holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).visibility == View.VISIBLE) {
                    holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn).alpha = 1f
                }
            }

            // Only named rows become editable. The watcher copies the text into
            // tempApplianceNameList on every change and is kept on the holder so that the next
            // bind can remove it.
            if (isEdit) {
                if (data.applianceName != "NA" && data.applianceName != "#%@delete") {
                    holder.itemView.findViewById<EditText>(R.id.name).isEnabled = true

                    if (!isKeyboardShown) {
                        holder.itemView.findViewById<EditText>(R.id.name).requestFocus()
                        holder.itemView.findViewById<EditText>(R.id.name).setSelection(
                            holder.itemView.findViewById<EditText>(R.id.name).text.length
                        )
                        isKeyboardShown = true
                    }
                    val nameWatcher =
                        object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            }

                            override fun afterTextChanged(s: Editable?) {
                                tempApplianceNameList[data.applianceId] =
                                    holder.itemView.findViewById<EditText>(R.id.name).text.toString()
                            }
                        }
                    holder.itemView.findViewById<EditText>(R.id.name).addTextChangedListener(nameWatcher)
                    holder.nameWatcher = nameWatcher
                }
            }

            if (!isEdit) {
                holder.itemView.findViewById<EditText>(R.id.name).isEnabled = false
            }

            // Outside edit mode, opens shortcut selection with this screen's tag, the appliance id
            // and the module's device name.
            holder.itemView.findViewById<ImageView>(R.id.addShortcutBtn)
                .setOnClickListener {
                    if (!isEdit) {
                        findNavController().navigate(
                            R.id.shortcutButtonSelectionFragment,
                            bundleOf(
                                "callFrom" to "ApplianceListFragment",
                                "appId" to data.applianceId,
                                "moduleName" to db.getDeviceNameForSerialNumber(serialNumber)
                            )
                        )
                    }
                }

            // A row tap outside edit mode opens the category/brand picker for an unassigned item,
            // alerts for a channel not yet added, and does nothing for a named item.
            holder.itemView.setOnClickListener {
                if (!isEdit) {
                    if (data.applianceName == "NA") {
                        findNavController().navigate(
                            R.id.action_applianceListFragment_to_categoryBrandFragment,
                            bundleOf("applianceId" to data.applianceId)
                        )
                    } else if (data.applianceName == "#%@delete") {
                        AlertManager.showOkAlert(
                            context!!,
                            R.string.error,
                            R.string.please_add_channel_first
                        )
                    }
                }
            }

            // Arrow taps outside edit mode do one of three things: re-add a marked channel, delete
            // an unassigned wired channel, or delete a named appliance after the password check.
            holder.itemView.findViewById<ImageView>(R.id.arrow_right).setOnClickListener {
                if (!isEdit) {
                    if (data.applianceName == "#%@delete") {
                        // When a wireless group is shown, the wired channel's purchase status is
                        // checked online before re-adding. Otherwise the user is asked directly.
                        if (wirelessAppliances.isNotEmpty()) {
                            if (checkInternetConnection()) {
                                var isFinished = false
                                val dialog = LoadingDialog(context!!, R.string.verifying)

                                // If the loading dialog's callback runs before the lookup returns,
                                // it sets isFinished and shows the error, and the later result is
                                // then ignored.
                                dialog.showFor(10000, 200) {
                                    isFinished = true
                                    showUnableToAccessDatabaseError()
                                }

                                // The lookup runs on an io thread and delivers on the main thread.
                                // A true result is stored on the row's data but is only saved if
                                // the user confirms with Yes.
                                getWiredChannelEnabled(data.applianceId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe { status ->
                                        run {
                                            if (!isFinished) {
                                                dialog.dismiss()
                                                if (status) {
                                                    data.wsmWiredChannelBuyStatus = "true"

                                                    showDoYouWantToAddDialog(data)
                                                } else {
                                                    showInactiveChannelDialog()
                                                }
                                            }
                                        }
                                    }
                            }
                        } else {
                            showDoYouWantToAddDialog(data)
                        }
                    } else if (data.applianceName == "NA") {
                        // Unassigned wireless rows have no arrow, and their taps do nothing here.
                        // Only wired ones can be removed, after the password check.
                        if (data.applianceId.startsWith("WR")) {
                            showAuthenticationDialog {
                                mData = data
                                deleteChannel()
                                notifyDataSetChanged()
                            }
                        }
                    } else {
                        // A named appliance goes through the password check and then the schedule
                        // check, which ends in deleteAppliance.
                        showAuthenticationDialog {
                            mData = data
                            checkAndDeleteSchedule(data.applianceId)
                        }
                    }
                }
            }
        }

        /**
         * Holds the row's current name watcher so that the next bind can detach it.
         */
        inner class ApplianceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameWatcher: TextWatcher? = null
        }
    }

    /**
     * Moodlight rows only show and edit the name; they have no delete, add or navigation actions.
     */
    inner class MoodlightListAdapter(private val appliances: ArrayList<ApplianceData>) : RecyclerView.Adapter<MoodlightListAdapter.MoodlightListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodlightListViewHolder {
            val view = layoutInflater.inflate(R.layout.moodlight_item, parent, false)
            return MoodlightListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return appliances.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MoodlightListViewHolder, position: Int) {
            val data = appliances[position]

            // Detaches the previous row's watcher before setText, so the old watcher does not
            // write this row's text under another id.
            holder.nameWatcher?.let { holder.itemView.findViewById<EditText>(R.id.moodlight_name).removeTextChangedListener(it) }
            holder.nameWatcher = null

            // The text comes from tempApplianceNameList, so unsaved edits survive rebinding.
            holder.itemView.findViewById<EditText>(R.id.moodlight_name)
                .setText(tempApplianceNameList[data.applianceId])


            if (isEdit) {
                holder.itemView.findViewById<EditText>(R.id.moodlight_name).isEnabled = true

                if (!isKeyboardShown) {
                    holder.itemView.findViewById<EditText>(R.id.moodlight_name).requestFocus()
                    holder.itemView.findViewById<EditText>(R.id.moodlight_name).setSelection(
                        holder.itemView.findViewById<EditText>(R.id.moodlight_name).text.length
                    )
                    isKeyboardShown = true
                }
                // The androidx addTextChangedListener extension returns the TextWatcher it
                // registers, and that watcher is kept on the holder for removal.
                holder.nameWatcher = holder.itemView.findViewById<EditText>(R.id.moodlight_name).addTextChangedListener(
                    afterTextChanged = {
                        tempApplianceNameList[data.applianceId] =
                            holder.itemView.findViewById<EditText>(R.id.moodlight_name).text.toString()
                    }
                )
            } else {
                holder.itemView.findViewById<EditText>(R.id.moodlight_name).isEnabled = false
            }

        }

        /**
         * Holds the row's current name watcher so that the next bind can detach it.
         */
        inner class MoodlightListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameWatcher: TextWatcher? = null
        }
    }
}
