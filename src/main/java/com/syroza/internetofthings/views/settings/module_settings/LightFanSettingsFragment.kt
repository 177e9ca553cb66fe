/*
 * Shows the light, fan and related appliances of one module as a list and lets the user rename,
 * mark dimmable, delete or restore them while in edit mode. Edits go into three maps keyed by
 * appliance id: applianceNames, dimmableStatusMap and errorList. These maps survive recreation and
 * are written to the database only when the Done menu item passes validation. A dimmable change
 * first needs a device round trip. Modules whose serial contains "zdp" get a CONF request, a
 * ZBPARAM reply through refreshList and then a per-appliance parameter message; other modules get
 * a single DM string acknowledged through refreshList. Deleting first re-sends the remaining
 * schedules through ScheduleExecution and finishes only when the "DELETE" SUCCESS callback
 * arrives.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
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
import kotlinx.android.synthetic.main.appliance_name_dialog_layout.*
import kotlinx.android.synthetic.main.enabling_dimmable_warning_dialog.*
import kotlinx.android.synthetic.main.fragment_light_fan_settings.view.*
import kotlinx.android.synthetic.main.lay_triac_dimming_dialog.*
import kotlinx.android.synthetic.main.light_fan_settings_item.view.*
import kotlinx.android.synthetic.main.verification_dialog_layout.*

class LightFanSettingsFragment : Fragment(), CallbackForUI,
    ScheduleExecution.SetScheduleResultListener {
    // Set by the menu and saved in the instance state. Each holder reads it on bind to choose
    // between onEditMode and onDisplayMode.
    private var isEditMode = false
    // Read from the "Serial Number" argument. Most methods dereference it with !!, so the fragment
    // must always be opened with this argument.
    var mSerialNumber: String? = null
    // Set by the name watcher and by unchecking dimmable. performSaveOperations writes to the
    // database only when it is true, and while it is true shouldSwitchTab blocks tab changes.
    var hasDataChanged = false
    // Adapter order comes from this list, so an adapterPosition is used directly as an index into
    // it.
    private var lightFanList = ArrayList<ApplianceData>()
    private var type = ""
    private var callFrom = ""
    // Makes only the first editable row take focus when edit mode starts. onOptionsItemSelected
    // resets it each time the Edit item is pressed.
    var hasFocused = false
    private var mMenu: Menu? = null
    // Edited names keyed by applianceId. The value "#%@delete" marks a deleted appliance, and that
    // row then offers restoring instead of deleting.
    var applianceNames = HashMap<String, String>()
    // Dimmable flag per applianceId. setDimmableStatus treats only 1 as dimmable; any other value,
    // or a missing entry, shows as non-dimmable.
    var dimmableStatusMap = HashMap<String, Int>()
    // Holds one of NO_ERROR, ERROR_INVALID_NAME or ERROR_EXIST_IN_ROOM per applianceId. It is
    // filled by validateDuplicatesAndError and drawn by showError.
    var errorList = HashMap<String, Int>()
    // When true, the Done path sends a device message first and saves later, instead of calling
    // performSaveOperations directly.
    var isDimmableChanged = false
    lateinit var databaseManager: DatabaseManager
    // Read when the 15-second loading dialog of sendDimmableMessage ends. If no reply set it in
    // the meantime, a failure alert is shown.
    private var dimmableResponded = false
    // Counted from applianceNames in onViewCreated and decremented on delete. The delete button
    // refuses to remove the last remaining appliance when this is 1.
    var numberOfNonDeleted = 0
    // Holds the 15-second timer of the zdp exchange. Starting it again replaces this reference.
    private var timerToSendMessage: ParamsTimer? = null
    private var mLoading: LoadingDialog? = null
    // Gates refreshList: device replies are handled only while this is true. Each send path sets
    // it before sending, and it is cleared once a reply is consumed.
    private var serialNumberSent = false
    // True while a ZBPARAM reply to the zdp CONF request is awaited. ParamsTimer treats it still
    // being true at timeout as a failure.
    private var isPingStatSend = false
    private var isZdpDimmResponded = false

    // Tracks the zdp exchange step. It is "PING_STAT1" after the first CONF, "PING_STAT2" after
    // the one retry and "RECEIVED" once usable parameters arrived. ParamsTimer checks it to decide
    // whether to retry.
    private var zbParamsVia = "NA"
    // Triac level per applianceId, chosen in the triac dialog. findLightPositionAndSendDimmMessage
    // writes it into field 6 of that appliance's ZBPARAM value, and the map is cleared after the
    // zdp save.
    private var triacMap = HashMap<String, Int>()
    // Last selected menu item. It is lateinit, and the zdp save resets its title, so that path
    // relies on onOptionsItemSelected having run first, which is where the path starts.
    private lateinit var menuItem : MenuItem
    private lateinit var mScheduleExecution: ScheduleExecution
    // Loading dialog of the schedule re-send before a delete, kept apart from mLoading, which
    // belongs to the dimmable exchange.
    private var mLoadingDialog: LoadingDialog? = null
    // Appliance waiting to be deleted. It is set just before checkAndDeleteSchedule and read again
    // by the schedule result callback, which uses !!.
    var lightFanData: ApplianceData? = null

    // Reads the arguments and loads the appliance list before inflating, so the adapter attached
    // in onViewCreated already has its item count.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        databaseManager = DatabaseManager(requireContext())
        mSerialNumber = arguments?.getString("Serial Number")
        callFrom = arguments?.getString("callFrom") ?: ""
        type = arguments?.getString("type") ?: ""
        initializeLightFanList()
        return inflater.inflate(R.layout.fragment_light_fan_settings, container, false)
    }

    // Loads appliances by type code in the fixed order LI, DL, RL, RG, FA, and that order becomes
    // the row order. When opened from "CombinedModule" only the group matching type is loaded:
    // "LI" gives LI, DL and RL, "RG" gives only RG and "FA" gives only FA. Any other caller gets
    // all five.
    private fun initializeLightFanList() {
        lightFanList = ArrayList()
        if (callFrom != "CombinedModule" || type == "LI") {
            lightFanList.addAll(databaseManager.getAppliances(mSerialNumber!!, "LI"))
        }
        if (callFrom != "CombinedModule" || type == "LI") {
            lightFanList.addAll(databaseManager.getAppliances(mSerialNumber!!, "DL"))
        }
        if (callFrom != "CombinedModule" || type == "LI") {
            lightFanList.addAll(databaseManager.getAppliances(mSerialNumber!!, "RL"))
        }
        if (callFrom != "CombinedModule" || type == "RG") {
            lightFanList.addAll(databaseManager.getAppliances(mSerialNumber!!, "RG"))
        }
        if (callFrom != "CombinedModule" || type == "FA") {
            lightFanList.addAll(databaseManager.getAppliances(mSerialNumber!!, "FA"))
        }
        Log.e("testPos==", "lightFanList size= ${lightFanList.size}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mScheduleExecution = ScheduleExecution(requireContext())
        mScheduleExecution.mScheduleResultListener = this
        requireView().light_fan_list.adapter = LightFanListAdapter()
        requireView().light_fan_list.layoutManager = LinearLayoutManager(requireContext())
        // Restored maps replace the database values so unsaved edits survive recreation, while
        // lightFanList itself is reloaded from the database. The keys must match the ones used in
        // onSaveInstanceState, or the !! throws.
        if (savedInstanceState != null) {
            applianceNames = savedInstanceState.getBundle("applianceName")!!.toHashMap()
            dimmableStatusMap = savedInstanceState.getBundle("dimmableStatus")!!.toHashMap()
            errorList = savedInstanceState.getBundle("errorList")!!.toHashMap()
            isEditMode = savedInstanceState.getBoolean(EDIT_MODE)
            hasDataChanged = savedInstanceState.getBoolean("hasDataChanged")
            isDimmableChanged = savedInstanceState.getBoolean("isDimmableChanged")

        } else {
            // On a fresh start the maps are seeded from the database values and every row starts
            // with no error.
            for (lightFan in lightFanList) {
                applianceNames[lightFan.applianceId] = lightFan.applianceName
                dimmableStatusMap[lightFan.applianceId] = lightFan.dimmableStatus
                errorList[lightFan.applianceId] = NO_ERROR
            }
        }
        // Counted from applianceNames rather than from lightFanList, so restored unsaved deletions
        // are counted too. For example, four entries with one "#%@delete" give 3.
        numberOfNonDeleted = 0
        for ((_, v) in applianceNames) {
            if (v != "#%@delete") {
                numberOfNonDeleted++
            }
        }
    }

    // Each map is stored as a nested Bundle built from its key/value pairs. onViewCreated reads
    // them back with toHashMap under the same keys.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EDIT_MODE, isEditMode)
        outState.putBoolean("isDimmableChanged", isDimmableChanged)
        outState.putBoolean("hasDataChanged", hasDataChanged)
        outState.putBundle("applianceName", bundleOf(*applianceNames.toPairList().toTypedArray()))
        outState.putBundle(
            "dimmableStatus",
            bundleOf(*dimmableStatusMap.toPairList().toTypedArray())
        )
        outState.putBundle("errorList", bundleOf(*errorList.toPairList().toTypedArray()))
    }

    // When restored in edit mode, the Done title and the rows' edit state are applied again here,
    // because the menu is rebuilt after recreation.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.control_room_edit_menu, menu)
        mMenu = menu
        if (isEditMode) {
            menu.findItem(R.id.room_edit_menu)?.setTitle(R.string.done_menu)
            (requireView().light_fan_list.adapter as LightFanListAdapter).onEditMode()
        }
    }

    // The current title decides the action: the Edit title enters edit mode, and any other title
    // is taken as Done and runs validation.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        menuItem = item
        if (item.title == getString(R.string.edit_menu)) {
            item.setTitle(R.string.done_menu)
            isEditMode = true
            hasFocused = false
            (requireView().light_fan_list.adapter as LightFanListAdapter).onEditMode()
        } else {
            // Validation compares the names after toNoSpaceLower. On any error the title stays
            // Done, rows are redrawn so showError picks up errorList, and nothing is saved.
            val (dupValue, errorValue) = validateDuplicatesAndError(getFilteredNames())
            if (dupValue || errorValue) {
                (requireView().light_fan_list.adapter as LightFanListAdapter).notifyDataSetChanged()
                showToast(R.string.please_resolve_errors)
            } else {
                item.setTitle(R.string.edit_menu)
                // A dimmable change is saved only after the device answers, in refreshList or in
                // the zdp handler. If checkInternetConnection fails it shows its alert and nothing
                // is sent.
                if (isDimmableChanged) {
                    if (checkInternetConnection()) {
                        // Serials containing "zdp" go through the CONF/ZBPARAM exchange; all
                        // others send the DM digit string.
                        if (mSerialNumber!!.contains("zdp")) {
                            sendDimmableMessageForZdp()
                        } else {
                            sendDimmableMessage()
                        }
                    }
                } else {
                    performSaveOperations()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Hides the activity's force_local_item while this screen is started; onStop shows it again.
    override fun onStart() {
        super.onStart()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible =
            false
    }

    override fun onStop() {
        super.onStop()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible =
            true
    }

    // Registers for device replies under the key "LightFanModuleSettings". onPause removes that
    // same key, so refreshList runs only while the fragment is resumed. The tab-switch listener
    // asks shouldSwitchTab.
    override fun onResume() {
        super.onResume()
        activity?.title = databaseManager.getDeviceNameForSerialNumber(mSerialNumber!!)
        AWSSubscriptionAndFeedback(requireContext()).addListenerForUI(
            "LightFanModuleSettings",
            this@LightFanSettingsFragment
        )
        (activity as HomeActivity?)?.let { activity ->
            activity.setSwitchTabListener {
                shouldSwitchTab()
            }
        }
    }

    // Returns false while unsaved name or dimmable edits exist, which blocks leaving the tab.
    private fun shouldSwitchTab(): Boolean {
        if (requireView().light_fan_list == null) return true
        Log.d("SwitchTabLog", "Switchtab called in light fan settings")
        return !(hasDataChanged || isDimmableChanged)
    }

    override fun onPause() {
        super.onPause()
        AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("LightFanModuleSettings")
        (activity as HomeActivity?)?.let { activity ->
            activity.setSwitchTabListener(null)
        }
    }

    // Database writes happen only when hasDataChanged is true: names, dimmable flags, the
    // appliancesData download status, the module flag and a batch upload, followed by a snackbar.
    // Leaving edit mode, hiding the keyboard and clearing both change flags happen in every case,
    // so a Done without edits just returns to display mode.
    private fun performSaveOperations() {
        if (hasDataChanged) {
            updateApplianceNamesToDb()
            updateDimmableStatusToDb()
            val downloadStatusStringUtil = DownloadStatusStringUtil()
            downloadStatusStringUtil.updateDownloadStatus(
                databaseManager,
                arrayListOf("appliancesData")
            )
            databaseManager.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')
            val batchOperationController = BatchOperationController(requireActivity().applicationContext)
            batchOperationController.performBatchToAddAppliance()

            (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_saved_successfully))
        }
            isEditMode = false
            KeyboardUtil.dismissKeyboard(requireActivity())

            // Row state is switched to display mode 100 ms later on the main looper rather than
            // immediately.
            Handler(Looper.getMainLooper()).postDelayed({
                (requireView().light_fan_list.adapter as LightFanListAdapter).onDisplayMode()
            }, 100)

        hasDataChanged = false
        isDimmableChanged = false
    }

    // Shows a full-screen dialog that cannot be cancelled. It reports true for OK and false for
    // Cancel, calling the listener before dismissing.
    private fun showDimmableWarningAlert(
        applianceName: String,
        finishListener: (Boolean) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.enabling_dimmable_warning_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.dimmable_message_text.setText(
            getString(R.string.enabling_dimmable_light_warning_text, applianceName)
        )

        dialog.dimmable_ok_button.setOnClickListener {
            finishListener(true)
            dialog.dismiss()
        }

        dialog.dimmable_cancel_button.setOnClickListener {
            finishListener(false)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun scrollToBottom(rv : RecyclerView) {
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val lastPosition = rv.adapter!!.itemCount - 1
        layoutManager.scrollToPositionWithOffset(lastPosition, 0)
        rv.post {
            val itemView = layoutManager.findViewByPosition(lastPosition)
            if (itemView != null) {
                val offset = rv.measuredHeight - itemView.measuredHeight
                layoutManager.scrollToPositionWithOffset(lastPosition, offset)
            }
        }
    }

    // The loading dialog closes itself after 15000 ms and then shows a failure alert unless
    // refreshList has set dimmableResponded. The flags are reset after the dialog is created, so a
    // reply that arrives later still counts.
    private fun sendDimmableMessage() {
        mLoading = LoadingDialog(requireContext(), R.string.please_wait).showFor(15000) {
                if (!dimmableResponded) {
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_update_settings_please_try_again)
                }
        }
        dimmableResponded = false
        serialNumberSent = true
        val dimmableStatusBuilder = StringBuilder()

        Log.e("dimm==","dimmableStatusMap = $dimmableStatusMap")
        for (lightFan in lightFanList) {
            Log.e("dimm==","appId=${lightFan.applianceId}")
        }

        // Builds one digit per appliance in list order. For example, rows LI, DL, FA with statuses
        // 0, 1, 0 give "010".
        for (lightFan in lightFanList) {
            dimmableStatusBuilder.append(dimmableStatusMap[lightFan.applianceId].toString())
        }

        // Modules that match checkForL2m get one extra trailing "0" digit.
        if (checkForL2m()) dimmableStatusBuilder.append("0")

        // Asks for a ping plus the new DM string. Any accepted reply for this serial is then taken
        // by refreshList as the acknowledgement.
        val message =
            "{\"state\":{\"desired\":{\"PING\":\"ping\",\"DM\":\"$dimmableStatusBuilder\"},\"reported\":{\"DM\":\"OK\"}}}"
        Log.e("dimm==","message = $message")
        SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, message)
    }

    // No auto-closing loading dialog is used here; ParamsTimer handles the timeout instead. The
    // CONF request is expected to be answered with a message containing ZBPARAM0, which
    // refreshList turns into the per-appliance message.
    private fun sendDimmableMessageForZdp() {
        mLoading = LoadingDialog(requireContext(), R.string.please_wait)
        mLoading!!.show()
        dimmableResponded = false
        serialNumberSent = true
        isPingStatSend = true
        isZdpDimmResponded = false
        zbParamsVia = "PING_STAT1"

        val confMsg = "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}"
        Log.e("zdp==","FIRST SEND CONF MESSAGE $confMsg")
        SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, confMsg)
        checkAndStartTimerForParams()
    }

    // Compares the trimmed input with the stored databaseManager password. A mismatch shows the
    // error and keeps the dialog open, and only Cancel reports false.
    private fun showAuthenticationDialog(finishListener: (Boolean) -> Unit) {
        val verificationDialog = Dialog(requireContext())
        verificationDialog.setContentView(R.layout.verification_dialog_layout)
        verificationDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        verificationDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        verificationDialog.setCancelable(false)
        verificationDialog.setCanceledOnTouchOutside(false)

        val pass = databaseManager.password
        verificationDialog.password_field.setUpClearErrorOnType(verificationDialog.password_error)
        verificationDialog.password_field.setUpWithShowHideText(verificationDialog.show_hide_text)

        verificationDialog.submit_button.setOnClickListener {
            if (pass == verificationDialog.password_field.text.toString().trim()) {
                finishListener(true)
                verificationDialog.dismiss()
            } else {
                verificationDialog.password_error.visibility = View.VISIBLE
            }
        }

        verificationDialog.cancel_button.setOnClickListener {
            finishListener(false)
            verificationDialog.dismiss()
        }

        verificationDialog.show()
    }

    // onConfirm runs only on Yes; No just closes the dialog.
    private fun showDeleteConfirmationDialog(applianceName: String, onConfirm: () -> Unit) {
        BoxDialog(
            requireContext(),
            getString(R.string.appliance_delete_confirmation, applianceName),
            getString(R.string.yes),
            { onConfirm() },
            getString(R.string.no),
            { }
        ).show()
    }

    // The name is accepted only if it passes validateApplianceName. It must also not equal any
    // value in applianceNames exactly, and its toNoSpaceLower form must not appear among the room
    // names returned for the row at position. On success nameListener runs before dismissal;
    // Cancel closes the dialog with no callback.
    @SuppressLint("WrongConstant")
    private fun showApplianceNameDialog(position: Int, nameListener: (String) -> Unit) {
        val applianceNameDialog = Dialog(requireContext())
        applianceNameDialog.setContentView(R.layout.appliance_name_dialog_layout)
        applianceNameDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        applianceNameDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        applianceNameDialog.setCancelable(false)
        applianceNameDialog.setCanceledOnTouchOutside(false)

        applianceNameDialog.appliance_name_field.setUpClearErrorOnType(
            applianceNameDialog.appliance_name_error
        )

        applianceNameDialog.an_submit_button.setOnClickListener {
            val name = applianceNameDialog.appliance_name_field.text.toString().trim()
            if (!ValidationUtil.validateApplianceName(name)) {
                applianceNameDialog.appliance_name_error.setText(R.string.enter_valid_appliance_name)
            } else if (applianceNames.containsValue(name)
                || databaseManager.getApplianceNamesInRoom(
                    lightFanList[position].roomId,
                    lightFanList[position].applianceId,
                    true
                ).contains(name.toNoSpaceLower())
            ) {
                applianceNameDialog.appliance_name_error.setText(R.string.this_name_already_exist)
            } else {
                nameListener(name)
                applianceNameDialog.dismiss()
                return@setOnClickListener
            }
            // Reached only from the two error branches, since the success branch returns early.
            applianceNameDialog.appliance_name_error.visibility = View.VISIBLE
        }

        applianceNameDialog.an_cancel_button.setOnClickListener {
            applianceNameDialog.dismiss()
        }

        applianceNameDialog.show()
    }

    // Splits "key:value" segments on ";". For example "ZBSEQ:A,B;ZBPARAM0:0,3" gives ZBSEQ to
    // "A,B" and ZBPARAM0 to "0,3". Each segment must contain ":", or indexing pair[1] throws, and
    // a repeated key keeps its last value.
    fun convertStringToMap(zbMap: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val pairs = zbMap.split(";")
        if (pairs.isNotEmpty()) {
            for (i in pairs.indices) {
                val pair = pairs[i].split(":")
                map[pair[0]] = pair[1]
            }
        }
        return map
    }

    // Restores a deleted slot under the given name. It sets position 1 of flagStatus to '1',
    // upserts the record, marks the module and download status for upload and runs the add batch.
    // It then updates applianceNames so the rebinding row shows the new name.
    fun addAppliance(applianceId: ApplianceData, name: String) {
        applianceId.applianceName = name
        applianceId.flagStatus = applianceId.flagStatus.put(1, '1')
        Log.d("FlagStatus", "updating lightfan flag ${applianceId.flagStatus} == ${applianceId.flagStatus}")

        databaseManager.upsertApplianceData(applianceId)
        databaseManager.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')

        val downloadStatusStringUtil = DownloadStatusStringUtil()
        downloadStatusStringUtil.updateDownloadStatus(
            databaseManager,
            arrayListOf("appliancesData")
        )

        val batchOperationController = BatchOperationController(requireActivity().applicationContext)
        batchOperationController.performBatchToAddAppliance()

        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_added_successfully))
        applianceNames[applianceId.applianceId] = name
        requireView().light_fan_list.adapter?.notifyDataSetChanged()
    }

    // Re-sends the module's schedules without this appliance before deleting it
    fun checkAndDeleteSchedule(lightFan: ApplianceData) {
        // With no schedules the appliance is deleted at once. With schedules but no network only
        // an error is shown. Otherwise the schedules of all other appliances are sent with
        // "DELETE", and the delete itself waits for onScheduleResultListenerCalled.
        val allSchedules = databaseManager.getAllSchedulesForSerialNumber(mSerialNumber!!)
        val remainingSchedules = ArrayList<ScheduleData>()
        if (!allSchedules.isNullOrEmpty() && allSchedules.size > 0) {
            if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                for (schedule in allSchedules) {
                    if (lightFan.applianceId != schedule.applianceId) {
                        remainingSchedules.add(schedule)
                    }
                }
                mLoadingDialog = LoadingDialog(requireContext(), R.string.deleting_schedule)
                mLoadingDialog!!.show()
                mScheduleExecution.learnSchedulesToModule(remainingSchedules, mSerialNumber, "DELETE")
            } else {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.no_network_connection)
            }
        } else {
            deleteAppliance(lightFan)
        }
    }

    // The appliance is first handed to DeletionUtil to move it to another room, then its record is
    // marked deleted and upserted. Its related data is removed, the change is queued for upload,
    // and the local maps and rows are updated.
    private fun deleteAppliance(
        applianceId: ApplianceData
    ) {
        val deletionUtil = DeletionUtil(databaseManager)
        deletionUtil.moveApplianceToOtherRoomWhenApplianceDelete(
            applianceId.applianceId,
            applianceId.roomId
        )

        // The record is kept rather than removed. Its name becomes the "#%@delete" marker, which
        // the list and the restore path recognise.
        applianceId.applianceName = "#%@delete"
        applianceId.dimmableStatus = 0
        applianceId.roomId = "0000000000"
        // Keeps the first flag character and sets the next two to '1'. For example "100" becomes
        // "111".
        applianceId.flagStatus = "${applianceId.flagStatus[0]}11"

        Log.d("FlagStatus", "updating lightfan flag ${applianceId.flagStatus} == ${applianceId.flagStatus}")

        databaseManager.upsertApplianceData(applianceId)
        databaseManager.updateFlagForApplianceSerialNumber(mSerialNumber ?: "", 0, '1')

        // Keeps the last-appliance guard in setDeleteButtonListener in step with the deletions
        // made in this session.
        numberOfNonDeleted--

        deletionUtil.deleteDataForAppliance(applianceId)

        val downloadStatusStringUtil = DownloadStatusStringUtil()
        downloadStatusStringUtil.updateDownloadStatus(
            databaseManager,
            arrayListOf("appliancesData")
        )

        BatchOperationController(requireActivity()).performBatchOperationWhenApplianceDeleted()

        (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_deleted_successfully))
        // Updating the maps lets the redraw show the placeholder name and the plus icon, and marks
        // this entry so later validation skips it.
        applianceNames[applianceId.applianceId] = "#%@delete"
        dimmableStatusMap[applianceId.applianceId] = 0

        requireView().light_fan_list.adapter?.notifyDataSetChanged()

        // The Alexa endpoint update is sent only when the IoT connection status equals 2. The
        // endpoint is built as serial number, underscore, appliance type.
        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            val alexaEndpoint =
                "{\"email\": \"${databaseManager.email}\",\"endpoint\": \"${applianceId.serialNumber}_${applianceId.applianceType}\"}"
            Log.d("alexaEndpoint==", alexaEndpoint)

            val proactiveAlexaEndpointManagement = ProactiveAlexaEndpointManagement()
            proactiveAlexaEndpointManagement.updateWhenAppDelete(requireContext(), alexaEndpoint)
        }
    }

    // Returns a copy of applianceNames with each value passed through toNoSpaceLower, for
    // comparison only; the stored names are left untouched.
    private fun getFilteredNames(): HashMap<String, String> {
        val filteredNames = HashMap<String, String>()
        for ((filteredKey, filteredValue) in applianceNames) {
            filteredNames[filteredKey] = filteredValue.toNoSpaceLower()
        }
        return filteredNames
    }

    // For each non-deleted entry the error is reset, then the entry is checked against two
    // sources: the room's names from the database for this appliance, and other edited entries in
    // the same room. For example, two lights in one room both named "lamp" both get
    // ERROR_EXIST_IN_ROOM. The invalid-name check runs afterwards on the raw name from the field,
    // so it overrides the duplicate code. Returns (duplicate, error).
    private fun validateDuplicatesAndError(applianceNames: HashMap<String, String>): Pair<Boolean, Boolean> {
        var error = false
        var duplicate = false
        for ((key, name) in applianceNames) {
            if (name != "#%@delete") {
                val roomId = databaseManager.getRoomIdFromApplianceId(key)
                val nameMap = databaseManager.getApplianceIdNameHashMapFromRoomId(roomId, key, true)
                errorList[key] = NO_ERROR
                val isRepeatedInEdit = applianceNames.any { (otherKey, otherName) -> otherKey != key && otherName == name && databaseManager.getRoomIdFromApplianceId(otherKey) == roomId }
                if (nameMap.containsValue(name) || isRepeatedInEdit) {
                    errorList[key] = ERROR_EXIST_IN_ROOM
                    duplicate = true
                }
                val applianceName = this.applianceNames[key]!!
                if (!ValidationUtil.validateApplianceName(applianceName) && name != "#%@delete") {
                    errorList[key] = ERROR_INVALID_NAME
                    error = true
                }
            }
        }
        return Pair(duplicate, error)
    }

    // OK only stores the seekbar value in triacMap for the next zdp save. The check button sends
    // the value at once as a test: field 0 becomes "1" and field 6 becomes the seekbar value. For
    // example "0,5,5,5,5,5,40" with progress 25 gives "1,5,5,5,5,5,25". serialNumberSent is
    // cleared, so refreshList ignores the reply.
    @SuppressLint("WrongConstant")
    fun showTriacDimmingDialog(applianceId: String, zbParamKey: String, zbMap : HashMap<String, String>) {

        val triacDimmingDialog = Dialog(requireContext())
        triacDimmingDialog.setContentView(R.layout.lay_triac_dimming_dialog)
        triacDimmingDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        triacDimmingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        triacDimmingDialog.setCancelable(false)
        triacDimmingDialog.setCanceledOnTouchOutside(false)

        triacDimmingDialog.triac_ok_button.setOnClickListener {
            triacMap[applianceId]  = triacDimmingDialog.triac_seekbar.progress
            triacDimmingDialog.dismiss()
        }

        triacDimmingDialog.btn_chk_mini_value.setOnClickListener {
            val triacValue = triacDimmingDialog.triac_seekbar.progress.toString()
            if(zbMap.containsKey(zbParamKey)){
                var zbVal = zbMap.getValue(zbParamKey)
                val zbParamArray = zbVal.split(",").toTypedArray()
                if (zbParamArray.isNotEmpty()) {
                    Log.e("triac==", "index size = ${zbParamArray.size}   zbParamArray = ${zbParamArray}")
                    // Values with fewer than seven fields are only logged and nothing is sent.
                    if (zbParamArray.size >= 7) {

                        zbParamArray[0] = "1"
                        zbParamArray[6] = triacValue // triac value
                        val applianceType = databaseManager.getApplianceType(applianceId)
                        zbVal = zbParamArray.joinToString(",")
                        val finalMsg =
                            "{\"state\":{\"desired\":{\"PING\":\"ping\"," +
                                    "\"${zbParamKey}\":\"${zbVal}\"," +
                                    "\"${applianceType}\":1" +
                                    "}}}"

                        Log.e("triac==", " final msg To send $finalMsg")
                        if (checkInternetConnection()) {
                            serialNumberSent = false
                            SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, finalMsg)
                        }
                    }else{
                        Log.e("triac==","Exception in triac 7th index is not exist in zbParamKey = $zbParamKey   arraySize = ${zbParamArray.size}  zbParamArray = ${zbParamArray}")
                    }
                }
            }
        }

        triacDimmingDialog.triac_cancel_button.setOnClickListener {
            triacDimmingDialog.dismiss()
        }

        triacDimmingDialog.show()
    }

    //Util function
    fun checkInternetConnection(): Boolean {
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            AlertManager.showOkAlert(requireContext(),R.string.error, R.string.internet_alert_dialog_message)
            return false
        }
        return true
    }

    // True only for serials containing "l2m" whose module type has exactly two lights, both
    // dimmable, and a count of zero for every other appliance kind listed.
    private fun checkForL2m(): Boolean {
        if (mSerialNumber!!.contains("l2m")) {
            val module = databaseManager.getModuleType(mSerialNumber!!)
            if (module.lights == 2 &&
                module.dimmableLights == 2 &&
                module.fans == 0 &&
                module.powerModules == 0 &&
                module.wiredChannels == 0 &&
                module.wirelessChannels == 0 &&
                module.moodlight == 0 &&
                module.curtains == 0 &&
                module.sceneControllerSwitches == 0 &&
                module.rgbs == 0 &&
                module.lockModule == 0 &&
                module.rls == 0
            ) {
                return true
            }
        }
        return false
    }

    // The interval equals the duration, so the timer fires onFinish once, 15 seconds after start.
    private fun checkAndStartTimerForParams() {
        timerToSendMessage = ParamsTimer(15000, 15000)
        timerToSendMessage!!.start()
    }

    // Input is the stored ZBSEQ text followed by the device reply. Only appliances whose edited
    // dimmable value differs from the database are included. Each is looked up by its type's index
    // in ZBSEQ, so type B in "A,B" maps to ZBPARAM1. A type missing from ZBSEQ gives index -1, so
    // "ZBPARAM-1" is absent and that appliance is only logged.
    private fun findLightPositionAndSendDimmMessage(zbMap: String) {
        Log.e("zdp==","res = $zbMap")
        if (zbMap.contains("ZBPARAM")) {
            timerToSendMessage!!.cancel()
            val zbParamMap = convertStringToMap(zbMap)
            Log.e("zdp==","dimmableStatusMap = $dimmableStatusMap")
            for (lightFan in lightFanList) {
                Log.e("zdp==","appId=${lightFan.applianceId}")
            }
            val applianceTypeArray = zbParamMap["ZBSEQ"]!!.split(",")

            var isFirstKey = true
            val finalMsg =
                StringBuilder("{\"state\":{\"desired\":{\"PING\":\"ping\",")

            for ((appId, dimmableStatus) in dimmableStatusMap) {
                if (databaseManager.getApplianceDimmableStatus(appId) != dimmableStatus) {
                    val applianceType = databaseManager.getApplianceType(appId)
                    val appZbseqPosition = applianceTypeArray.indexOf(applianceType)
                    var zbKey = "ZBPARAM$appZbseqPosition"
                    if (zbParamMap.containsKey(zbKey)) {
                        var zbVal = zbParamMap.getValue(zbKey)
                        // Replaces the first character with the new status, so "0,3,7" with status
                        // 1 becomes "1,3,7". This works only while the first field is one
                        // character long.
                        zbVal = zbVal.substring(1, zbVal.length)
                        zbVal = dimmableStatus.toString() +"$zbVal"
                        Log.e("zdp==","lightKey = $applianceType appZbseqPosition = $appZbseqPosition  dimmableStatus =" + dimmableStatus + " zbVal = " + zbVal)

                        // A triac level chosen in the dialog overrides field 6, but only when the
                        // value has at least seven fields.
                        if(triacMap.size >0){
                            if(triacMap.containsKey(appId)){
                                val zbParamArray = zbVal.split(",").toTypedArray()
                                if (zbParamArray.isNotEmpty()) {
                                    Log.e("zdp==", "Triac value set for $appId  = ${triacMap[appId]}")
                                    if (zbParamArray.size >= 7) {
                                        zbParamArray[6] = triacMap[appId].toString() // triac value
                                        zbVal = zbParamArray.joinToString(",")
                                    }
                                }
                            }
                        }

                        // A comma is added before every entry except the first, giving
                        // "PING":"ping","ZBPARAM0":"…","ZBPARAM1":"…".
                        if (!isFirstKey) finalMsg.append(",")
                        finalMsg.append("\"$zbKey\"").append(":").append("\"$zbVal\"")
                        isFirstKey = false
                    } else {
                        Log.e("zdp==","zbKey = $zbKey not containt in zdpMap = $zbParamMap")
                    }
                }
            }
            finalMsg.append("}}}")
            Log.e("zdp==","finalMsg = $finalMsg")
            Log.e("zdp==","Now send zdp dimmable message..")
            // Sent on the UI thread. The save does not wait for a device reply: one second later,
            // and only if the fragment is still added, the timer is cancelled and the menu is
            // reset. The data is then saved, triacMap is cleared and the loading dialog is closed.
            requireActivity().runOnUiThread {
                serialNumberSent = true
                SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, finalMsg.toString())
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!isAdded) return@postDelayed
                    serialNumberSent = false
                    dimmableResponded = true
                    Log.e("zdp==","zdp PERFORM SAVE OPERATION..")
                    isZdpDimmResponded = true
                    timerToSendMessage?.cancel()
                    menuItem.setTitle(R.string.edit_menu)
                    performSaveOperations()
                    triacMap.clear()
                    if (mLoading?.isShowing == true) {
                        mLoading?.dismiss()
                    }
                }, 1000)
            }
        }
    }

    // No action is taken on subscription or connection status changes; only refreshList is used.
    override fun subscribeStatus() {}

    override fun connectionStatus(status: Int) {}

    // A reply is used only if it is for this serial, is not blank and arrives while
    // serialNumberSent is true. For zdp, only a reply containing "ZBPARAM0" while isPingStatSend
    // is true counts, and it is combined with the stored ZBSEQ. If that stored value is "NA"
    // nothing more happens here and ParamsTimer decides. For other modules any such reply counts
    // as the DM acknowledgement and triggers the save on the UI thread.
    override fun refreshList(deviceId: String?, responseMessage: String?) {
        if (deviceId == mSerialNumber
            && responseMessage!! != ""
            && responseMessage.isNotEmpty()
            && responseMessage.isNotBlank()
            && serialNumberSent
        ) {
            Log.e("zdp==","refreshList() of LightFanSettingsFragment() response = $responseMessage")
            if (deviceId!!.contains("zdp")) {
                if (isPingStatSend && responseMessage.contains("ZBPARAM0") && responseMessage != "NA") {
                    isPingStatSend = false
                    serialNumberSent = false
                    val zbseqFromSerialNumber = databaseManager.getZbseqFromSerialNumber(mSerialNumber!!)
                    Log.e("zdp==","Database zbseq = $zbseqFromSerialNumber")
                    if(zbseqFromSerialNumber != "NA"){
                        val zbMap = zbseqFromSerialNumber + responseMessage
                        zbParamsVia = "RECEIVED"
                        timerToSendMessage?.cancel()
                        findLightPositionAndSendDimmMessage(zbMap)
                    }
                }
            } else {
                serialNumberSent = false
                dimmableResponded = true
                activity?.runOnUiThread {
                    performSaveOperations()
                    if (mLoading?.isShowing == true) {
                        mLoading?.dismiss()
                    }
                }
            }
        }
    }

    // Writes only names that differ from the database and sets flag position 1 for each of them.
    // Entries marked "#%@delete" already match after deleteAppliance, so they are skipped.
    private fun updateApplianceNamesToDb() {
        for ((k, v) in applianceNames) {
            if (databaseManager.getApplianceName(k) != v) {
                databaseManager.updateApplianceName(k, v)
                databaseManager.updateFlagForAppliance(k, 1, '1')
            }
        }
    }

    // Same pattern for the dimmable flag, marking flag position 2 for each changed appliance.
    private fun updateDimmableStatusToDb() {
        for ((applianceId, dimmableStatus) in dimmableStatusMap) {
            if (databaseManager.getApplianceDimmableStatus(applianceId) != dimmableStatus) {
                databaseManager.updateDimmableStatus(applianceId, dimmableStatus)
                databaseManager.updateFlagForAppliance(applianceId, 2, '1')
            }
        }
    }

    // Acts only when opened from "ControlRoomInnerFragment". "Resume" hides the four room menu
    // items and the done item; any other action shows the four items again. Both branches read the
    // same toolbar menu and return early if it is null.
    private fun setupMenuVisibility(action: String) {
        if (callFrom == "ControlRoomInnerFragment") {
            val item = if (action == "Resume") {
                (requireActivity() as HomeActivity).centerTitleToolbar?.menu ?: return
            } else {
                (requireActivity() as HomeActivity).centerTitleToolbar?.menu ?: return
            }
            item.findItem(R.id.menu_room_change_order)?.isVisible =
                action != "Resume"
            item.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible =
                action != "Resume"
            item.findItem(R.id.menu_room_edit_fav_scene)?.isVisible =
                action != "Resume"
            item.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible =
                action != "Resume"
            if (action == "Resume") {
                item.findItem(R.id.menu_room_done)?.isVisible = false
            }
        }
    }

    // Cancels a pending zdp timer, restores the room menu items and sets the activity title
    // according to the caller.
    override fun onDestroy() {
        super.onDestroy()
        timerToSendMessage?.cancel()
        setupMenuVisibility("Destroy")
        when (callFrom) {
            "HomeFragment" -> activity?.title = arguments?.getString("ApplianceName") ?: ""
            "CombinedModule" -> activity?.title =
                databaseManager.getDeviceNameForSerialNumber(mSerialNumber!!)
            "ControlRoomInnerFragment" -> activity?.title =
                resources.getString(R.string.room_control)
            else -> activity?.title = getString(R.string.module_setting)
        }
    }

    // Hides force_local_item and the room menu items each time the menu is prepared.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (activity as HomeActivity?)?.centerTitleToolbar?.menu
            ?.findItem(R.id.force_local_item)?.isVisible = false
        setupMenuVisibility("Resume")
    }

    // Handles only the "DELETE" operation: SUCCESS deletes the stored lightFanData and FAILED
    // shows an alert. Any other status leaves the loading dialog open. Nothing runs if the
    // activity is already gone.
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        activity?.runOnUiThread {
            if (operation == "DELETE") {
                if (status == "SUCCESS") {
                    mLoadingDialog?.dismiss()
                    deleteAppliance(lightFanData!!)
                } else if (status == "FAILED") {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        requireContext(), R.string.error,
                        R.string.unable_to_delete_appliance
                    )
                }
            }
        }
    }

    // onTick does nothing. In onFinish, if no ZBPARAM0 reply came (isPingStatSend still true), the
    // exchange fails with an alert. If a reply came but could not be used because the stored ZBSEQ
    // was "NA", zbParamsVia is still "PING_STAT1", so CONF is sent once more, the step becomes
    // "PING_STAT2" and the timer restarts.
    inner class ParamsTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // Guards against the timer firing after the fragment was detached, because
            // requireActivity and requireContext would throw.
            if(context == null) return

            if (isPingStatSend) {
                Log.e("zdp==","TimerToSendMessage onFinish() FAILED response not receive for ping stat message")
                requireActivity().runOnUiThread {
                    isPingStatSend = false
                    mLoading!!.cancel()
                    AlertManager.showOkAlert(
                        requireContext(),
                        R.string.error,
                        R.string.failed_to_update_settings_please_try_again
                    )
                }
            } else if (zbParamsVia == "PING_STAT1") {
                zbParamsVia = "PING_STAT2"
                Log.e("zdp==","TimerToSendMessage onFinish() response not receive from conf now send CONF message again")
                dimmableResponded = false
                serialNumberSent = true
                isPingStatSend = true
                SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}")
                checkAndStartTimerForParams()
            }
        }
    }

    // Keeps every holder it creates, so edit and display mode can be switched on all of them
    // without a rebind. Holders are never removed from this list.
    inner class LightFanListAdapter : RecyclerView.Adapter<LightFanListAdapter.LightFanViewHolder>() {

        private val holders = ArrayList<LightFanViewHolder>()

        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // The previous watcher is removed before a new one is added, so a recycled holder does
            // not keep writing into the applianceNames entry of its old appliance.
            private var nameWatcher: TextWatcher? = null

            fun setNameValidationListener(lightFan: ApplianceData) {
                nameWatcher?.let { itemView.light_fan_name_text.removeTextChangedListener(it) }
                nameWatcher = itemView.light_fan_name_text.addTextChangedListener { text ->
                    // Text set from code is marked with a tag and not treated as a user edit
                    if (itemView.light_fan_name_text.tag == true) {
                        itemView.light_fan_name_text.tag = false
                    } else {
                        applianceNames[lightFan.applianceId] = text.toString().trim()
                        hasDataChanged = true
                    }
                }
            }

            fun setDimmableCheckboxListener(lightFan: ApplianceData) {
                itemView.light_dimmable_checkbox.setOnClickListener {
                    // Enabling needs both the warning and the password. Declining either one
                    // unchecks the box again; on a zdp triac dimmer the password also opens the
                    // triac dialog (DimmableToggleHandler). Disabling takes effect immediately.
                    if (itemView.light_dimmable_checkbox.isChecked) {

                            showDimmableWarningAlert(lightFan.applianceName) {
                                if (it) {
                                    showAuthenticationDialog(DimmableToggleHandler(this@LightFanSettingsFragment, lightFan, this@LightFanViewHolder))
                                }else{
                                    itemView.light_dimmable_checkbox.isChecked = false
                                }
                            }

                    } else {
                        // Unchecking sets both change flags, so the next Done sends the dimmable
                        // message before saving.
                        isDimmableChanged = true
                        dimmableStatusMap[lightFan.applianceId] = 0
                        itemView.light_dimmable_text.setText(R.string.non_dimmable)
                        hasDataChanged = true
                    }
                }
            }

            // A missing errorList entry matches no branch and leaves the error view as it was.
            // ERROR_EXIST_IN_ROOM shows the name as currently typed, together with the room name
            // looked up from the database.
            fun showError(lightFanData: ApplianceData) {
                when (errorList[lightFanData.applianceId]) {
                    NO_ERROR -> {
                        itemView.light_fan_error.visibility = View.INVISIBLE
                    }
                    ERROR_INVALID_NAME -> {
                        itemView.light_fan_error.setText(R.string.invalid_name)
                        itemView.light_fan_error.visibility = View.VISIBLE
                    }
                    ERROR_EXIST_IN_ROOM -> {
                        val txtAppName= itemView.light_fan_name_text.text.toString().trim()
                        val roomName = databaseManager.getRoomNameFromRoomId(lightFanData.roomId)
                        itemView.light_fan_error.text = getString(
                            R.string.appliance_already_exist_in_room,
                            txtAppName,
                            roomName
                        )
                        itemView.light_fan_error.visibility = View.VISIBLE
                    }
                }
            }

            // Placeholder styling for deleted rows is applied first, and the edit or display mode
            // is applied last so that its visibility rules win.
            fun updateLightFanUi(lightFan: ApplianceData) {
                setLightFanName(lightFan.applianceId)
                itemView.light_fan_delete_button.setImageTintAttr(R.attr.textColor)
                if (lightFan.applianceName == "#%@delete") setDeletedApplianceUI(lightFan.applianceId)
                else {
                    itemView.light_fan_delete_button.setImageTintAttr(R.attr.textColor)
                    itemView.light_fan_delete_button.setImageAttr(R.attr.sceneDeleteIcon)
                }
                setDimmableCheckboxVisibility(lightFan.applianceId)
                setDimmableStatus(lightFan.applianceId)
                setDeleteButtonVisibility(lightFan.applianceId)
                setApplianceIcon(lightFan.applianceId)
                if (isEditMode) onEditMode() else onDisplayMode()
            }

            // The parameter is an appliance id used to look up the name. The tag is set before
            // setText so the name watcher ignores this programmatic change.
            private fun setLightFanName(name: String) {
                itemView.light_fan_name_text.tag = true
                itemView.light_fan_name_text.setText(applianceNames[name])
                itemView.light_fan_name_text.isFocusable = false
                itemView.light_fan_name_text.isFocusableInTouchMode = false
            }

            // Picks the icon by substring of the id: "FA" is checked first, then "RG", and
            // everything else gets the light icon.
            private fun setApplianceIcon(name: String) {
                when {
                    name.contains("FA") -> itemView.light_fan_image.setImageAttr(R.attr.fanColoured)
                    name.contains("RG") -> itemView.light_fan_image.setImageAttr(R.attr.redLightIcon)
                    else -> itemView.light_fan_image.setImageAttr(R.attr.lightOnImage)
                }
            }

            // Only ids containing "DL" show the dimmable controls here, although onDisplayMode
            // hides the checkbox again later.
            private fun setDimmableCheckboxVisibility(id: String) {
                Log.e("chk==","in setDimmableCheckboxVisibility() applianceId = $id")
                if (id.contains("DL")) {
                    itemView.light_dimmable_text.visibility = View.VISIBLE
                    itemView.light_dimmable_checkbox.visibility = View.VISIBLE
                } else {
                    itemView.light_dimmable_text.visibility = View.GONE
                    itemView.light_dimmable_checkbox.visibility = View.GONE
                }
            }

            private fun setDimmableStatus(id: String) {
                val dimmable = dimmableStatusMap[id]
                if (dimmable != 1) {
                    itemView.light_dimmable_text.setText(R.string.non_dimmable)
                    itemView.light_dimmable_checkbox.isChecked = false
                } else {
                    itemView.light_dimmable_text.setText(R.string.dimmable)
                    itemView.light_dimmable_checkbox.isChecked = true
                }
            }

            // Ids containing RL or RG never get a delete button.
            private fun setDeleteButtonVisibility(id: String) {
                if (id.matches(Regex(".*(RL|RG).*"))) {
                    itemView.light_fan_delete_button.visibility = View.GONE
                } else {
                    itemView.light_fan_delete_button.visibility = View.VISIBLE
                }
            }

            // On a deleted row the button restores the slot: password first, then the name dialog.
            // On a live row it refuses if this is the last non-deleted appliance; otherwise it
            // asks for confirmation, then the password, and then stores lightFanData and starts
            // the schedule check.
            fun setDeleteButtonListener(lightFan: ApplianceData) {
                itemView.light_fan_delete_button.setOnClickListener {
                    if (lightFan.applianceName == "#%@delete") {
                        showAuthenticationDialog {
                            if (it) showApplianceNameDialog(adapterPosition,
                                ApplianceNameSaver(this@LightFanSettingsFragment, lightFan))
                        }
                    } else {
                        if (numberOfNonDeleted == 1) {
                            AlertManager.showOkAlert(requireContext(),0, R.string.cannot_delete_all_appliances)
                        } else {
                            showDeleteConfirmationDialog(lightFan.applianceName)
                            {
                                showAuthenticationDialog { authenticated ->
                                    if (authenticated) {
                                        lightFanData = lightFan
                                        checkAndDeleteSchedule(lightFan)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Deleted rows get a numbered placeholder from their position: ids containing LI or DL
            // use the light string, all others the fan string. Row index 2 is passed as 3.
            private fun setDeletedApplianceUI(applianceId: String) {
                if (applianceId.matches(Regex(".*(LI|DL).*"))) {
                    itemView.light_fan_name_text.tag = true
                    itemView.light_fan_name_text.setText(
                        getString(R.string.light_1, adapterPosition + 1))
                } else {
                    itemView.light_fan_name_text.tag = true
                    itemView.light_fan_name_text.setText(
                        getString(R.string.fan_1, adapterPosition + 1))
                }
                itemView.light_fan_delete_button.setImageResource(R.drawable.plus_icon)
                itemView.light_fan_delete_button.setImageTintAttr(R.attr.tintColor)
            }

            // Holders not bound to a position (-1) are skipped. Live rows become editable, and
            // only the first of them takes focus with the cursor at the end. Deleted rows are
            // dimmed to 0.7 and their checkbox is disabled. The delete button is hidden in edit
            // mode, the checkbox shows only for DL, and RG and RL rows hide both.
            fun onEditMode() {
                Log.d("testPos", "adapterPosition == $adapterPosition")
                if (adapterPosition != -1)
                {
                    itemView.light_dimmable_checkbox.isEnabled = true
                    Log.e("testPos==", "in onEditMode() adapterPosition = $adapterPosition  lightFanList = ${lightFanList.size}")
                    if (lightFanList[adapterPosition].applianceName != "#%@delete") {
                        itemView.light_fan_name_text.isFocusable = true
                        itemView.light_fan_name_text.isFocusableInTouchMode = true
                        if (!hasFocused && activity != null) {
                            itemView.light_fan_name_text.requestFocus()
                            itemView.light_fan_name_text.setSelection(itemView.light_fan_name_text.length())
                            hasFocused = true
                        }
                    } else {
                        itemView.alpha = 0.7f
                        itemView.light_dimmable_checkbox.isEnabled = false
                    }
                    itemView.light_fan_delete_button.visibility = View.GONE
                    if (lightFanList[adapterPosition].applianceId.contains("DL")) {
                        itemView.light_dimmable_checkbox.visibility = View.VISIBLE
                    } else {
                        itemView.light_dimmable_checkbox.visibility = View.GONE
                    }
                    if (lightFanList[adapterPosition].applianceId.contains("RG") || lightFanList[adapterPosition].applianceId.contains("RL")) {
                        itemView.light_dimmable_checkbox.visibility = View.GONE
                        itemView.light_fan_delete_button.visibility = View.GONE
                    }
                }
            }

            // Undoes the edit styling: full opacity, name not focusable, delete button visible and
            // checkbox hidden. RG and RL rows hide the delete button again.
            fun onDisplayMode() {
                if (adapterPosition != -1) {
                    itemView.alpha = 1f
                    itemView.light_dimmable_checkbox.isEnabled = true
                    itemView.light_fan_name_text.isFocusable = false
                    itemView.light_fan_name_text.isFocusableInTouchMode = false
                    itemView.light_fan_delete_button.visibility = View.VISIBLE
                    itemView.light_dimmable_checkbox.visibility = View.GONE
                    if (lightFanList[adapterPosition].applianceId.contains("RG") || lightFanList[adapterPosition].applianceId.contains(
                            "RL"
                        )
                    ) {
                        itemView.light_dimmable_checkbox.visibility = View.GONE
                        itemView.light_fan_delete_button.visibility = View.GONE
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return lightFanList.size
        }

        /**
         * Each new holder is recorded so the adapter-wide mode switches can reach it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightFanViewHolder {
            val v = layoutInflater.inflate(R.layout.light_fan_settings_item, parent, false)
            val holder = LightFanViewHolder(v)
            holders.add(holder)
            Log.e("testPos==", "in onCreateViewHolder holders = ${holders.size}")
            return holder
        }

        /**
         * Looks the item up by holder.adapterPosition. The listeners are attached again on every
         * bind so they capture this row's appliance, and the error is drawn after the UI update.
         */
        override fun onBindViewHolder(holder: LightFanViewHolder, position: Int) {
            holder.itemView.findViewById<SingleWatcherEditText>(R.id.light_fan_name_text).makeSentenceCase()
            val lightFan = lightFanList[holder.adapterPosition]
            holder.setNameValidationListener(lightFan)
            holder.setDeleteButtonListener(lightFan)
            holder.setDimmableCheckboxListener(lightFan)
            holder.updateLightFanUi(lightFan)
            holder.showError(lightFan)
        }

        fun onEditMode() {
            Log.e("testPos==", "in onEditMode() holders = ${holders.size}")
            for (holder in holders) holder.onEditMode()
        }

        fun onDisplayMode() {
            for (holder in holders) holder.onDisplayMode()
        }
    }

    // The error codes are stored in errorList and saved with the instance state. EDIT_MODE is the
    // key under which the edit flag is saved.
    companion object {
        const val ERROR_LIST = "errorList"
        private const val EDIT_MODE = "EDIT_MODE"
        const val NO_ERROR = 0
        const val ERROR_INVALID_NAME = 1
        const val ERROR_EXIST_IN_ROOM = 2
    }
}
