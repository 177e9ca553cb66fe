/*
 * Shows a room's appliance groups as ApplianceGroupAdapter rows, each with an inner list (toggle,
 * dimmer, tunable dimmer, fan or quick-button adapter) whose taps call back into this fragment. A
 * tap goes through sendOnOff or sendQuickButton, which check the edit flags and reachability and
 * hand the command to TCP or the IoT shadow; sendOnOff also marks the appliance in progress and
 * records the request. A TCP reply, a shadow report through refreshList or a returning ColorPicker
 * ends in reloadStatusFromDb, which rereads statuses from DatabaseManager, clears progress and
 * pending requests and rebinds; a failure goes through onNoResponse instead.
 * roomData.applTypeArrayList is shared by the group adapter, the drag helper and the ordering
 * methods, and onModeChange sets the edit flags the binders and senders read. onViewCreated must
 * run first to create dbManager and the adapter; report listeners are added in onResume.
 */
package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.RoomRequestModel
import com.syroza.internetofthings.tcp.MakeTcpMessage
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.ControlScreenRemoteMessageClass
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetAllButtonsListForAppliance
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.SceneExecution
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.AddSceneView
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.settings.ShortcutButtonSelectionFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

/**
 * One page of the room control screen: the appliance cards of one room (or, from a HomeFragment
 * tile, of one appliance type over all rooms). Lights, fans and power sockets toggle, dimmers and
 * fans follow their bars, RGB and moodlights open the ColorPicker, IR appliances open their
 * remotes, and a long press opens the appliance settings or the power statistics. Requests go to
 * the module over TCP when it is reachable on the LAN, else as an IoT shadow update; the card
 * shows the state that the module reports back.
 */
class ControlRoomInnerFragment1(private val viewPagerAdapter: ControlRoomFragment.RoomViewPagerAdapter) :
    Fragment(), ControlRoomFragment.FragmentEventListener, CallbackForUI {

    /**
     * Both the log tag and the prefix of this page's listener key, which onResume builds as
     * "data==" plus roomPosition, e.g. "data==2".
     */
    val dataLog = "data=="
    /**
     * Joins serialNumber and applianceId into the map keys, e.g. serial "S1" and id "LI01" give
     * "S1,LI01".
     */
    val delComma = ","

    /**
     * At most one of these three flags is true, since onModeChange sets all of them together;
     * sendOnOff and sendQuickButton do nothing while any is set.
     */
    var isDragEdit = false
    var isEditQuickBtn = false
    var isEditFavScene = false

    /**
     * The last request per card, keyed "serialNumber,applianceId". Edit modes redraw a card from
     * its entry here.
     */
    val allAppHashMap = HashMap<String, RoomRequestModel>()

    /**
     * Requests sent and not yet answered, under the same key.
     */
    private val requestHashMap = HashMap<String, RoomRequestModel>()

    lateinit var dbManager: DatabaseManager
    private var roomData = RoomData()
    /**
     * Read from the arguments; toggleQuickButtons pushes the UI setting to the cloud only when it
     * is 1.
     */
    private var rollId = 0
    /**
     * Index into HomeFragment.allRoomsArrList for a room page; it is also passed on to the screens
     * this page opens.
     */
    private var roomPosition = 0
    /**
     * "controlRoom" marks a room page; any other value skips stored ordering and favourite scenes
     * and opens settings through HomeFragment.
     */
    private var callFrom = ""
    private val checkForLocal = CheckForLocal()
    private val sendMessageUsingIot = SendMessageUsingIot()
    private var groupAdapter: ApplianceGroupAdapter? = null
    /**
     * The three request codes let onActivityResult tell which opened screen is returning.
     */
    private val colorPickerRequestCode = 777
    private val quickButtonRequestCode = 778
    /**
     * The function of the last quick key sent, handed to the DTH message builder on the next
     * press.
     */
    private var lastQuickFunction = ""
    private val favSceneRequestCode = 2222

    /**
     * In change-order mode a group is dragged by its handle; the move is stored on Done.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        // Dragging starts only from a group's handle, in bindDragIcon.
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // roomData.applTypeArrayList is the same list the group adapter holds, so swapping it
            // moves the data under the adapter; a long drag arrives as a series of neighbour
            // swaps, each reported by notifyItemMoved. The new order reaches the database only
            // through saveApplianceOrder.
            Collections.swap(roomData.applTypeArrayList, source.adapterPosition, target.adapterPosition)
            groupAdapter?.notifyItemMoved(source.adapterPosition, target.adapterPosition)
            return true
        }

        // No swipe directions are given to the callback, so swiping is off.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.lay_control_room_inner, container, false)
        // Consumes taps so they do not reach the screen behind this page.
        view.setOnClickListener { }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // reloadStatusFromDb returns early until this has run.
        dbManager = DatabaseManager(requireContext())
        val arguments = requireArguments()
        // getInt gives 0 for a missing rollId or roomPosition.
        rollId = arguments.getInt("rollId")
        roomPosition = arguments.getInt("roomPosition")
        callFrom = arguments.getString("callFrom") ?: ""
        // A room page reads its room from HomeFragment's list; a tile page gets its rooms passed in.
        roomData = if (callFrom == "controlRoom") {
            // Takes the object held in the home list itself, so status and order changes made here
            // are seen there too.
            HomeFragment.allRoomsArrList[roomPosition]
        } else {
            arguments.getSerializable("otherRoom") as RoomData
        }
        // Sorting runs before the adapter exists, so its notify does nothing here and the adapter
        // is then built over the already sorted list.
        if (callFrom == "controlRoom") sortGroupsByStoredOrder()
        // The adapter holds roomData.applTypeArrayList itself, not a copy, so later sorts and
        // swaps of that list appear on the next notify.
        groupAdapter = ApplianceGroupAdapter(roomData.applTypeArrayList)
        view.findViewById<RecyclerView>(R.id.control_room_appliance_list).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.control_room_appliance_list).adapter = groupAdapter
        itemTouchHelper.attachToRecyclerView(view.findViewById(R.id.control_room_appliance_list))
        showFavScenes()
    }

    override fun onResume() {
        super.onResume()
        // Both feedback classes report to this page under its own key, so each page of the pager
        // gets shadow reports through refreshList.
        AWSConnectionClassWithFeedback(requireContext()).addListenerForUI(dataLog + roomPosition, this)
        AWSSubscriptionAndFeedback(requireContext()).addListenerForUI(dataLog + roomPosition, this)
    }

    override fun onModeChange(isEdit: Boolean, type: String, menu: Menu, menuOperation: String) {
        // Showing or hiding quick buttons leaves the edit flags as they are and returns at once.
        if (type == "MENU_SHOW_HIDE_QUICK_BUTTON") return toggleQuickButtons(menu)
        // Done keeps the dragged order; leaving the mode any other way drops it.
        if (isDragEdit && type == "MENU_DONE") saveApplianceOrder() else if (isDragEdit && type != "MENU_CHANGE_ORDER") sortGroupsByStoredOrder()
        // Runs after the save or re-sort above, which must still see the old isDragEdit; e.g.
        // leaving change-order mode with MENU_DONE saves, any other type but MENU_CHANGE_ORDER
        // restores the stored order, and with isEdit false all three flags become false.
        isDragEdit = isEdit && type == "MENU_CHANGE_ORDER"
        isEditQuickBtn = isEdit && type == "MENU_EDIT_QUICK_ACCESS_BUTTON"
        isEditFavScene = isEdit && type == "MENU_EDIT_FAV_SCENE"
        menu.findItem(R.id.menu_room_done)?.isVisible = isEdit
        // Every group is rebound so drag handles and card behaviour follow the new flags.
        groupAdapter?.notifyDataSetChanged()
        // The favourite-scene strip gains or loses its add tile with isEditFavScene.
        showFavScenes()
    }

    override fun onResumeFragment() {
        // A page coming back into view rereads every appliance's status from the database.
        reloadStatusFromDb(null)
    }

    override fun connectionStatus(connectionCode: Int) {}

    /**
     * A shadow report of a module: its cards take the stored state.
     */
    override fun refreshList(path: String?, data: String?) {
        // The reload touches views, so it is posted to the UI thread; when the page is detached
        // activity is null and nothing runs. path is compared with each appliance's serialNumber,
        // so a null path reloads every card.
        activity?.runOnUiThread { reloadStatusFromDb(path) }
    }

    override fun subscribeStatus() {}

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The ColorPicker has stored the new colour; every card rereads its state.
        if (requestCode == colorPickerRequestCode && resultCode == Activity.RESULT_OK) {
            reloadStatusFromDb(null)
        }
        // A saved quick-button selection only redraws the cards.
        if (requestCode == quickButtonRequestCode && resultCode == Activity.RESULT_OK) groupAdapter?.notifyDataSetChanged()
        if (requestCode == favSceneRequestCode && resultCode == Activity.RESULT_OK) {
            // The scene form changed the room's favourites in the database; the room object takes
            // them before the strip is redrawn.
            roomData.favouriteScene = dbManager.getRoomFavouriteSceneFromRoomId(roomData.roomId)
            showFavScenes()
        }
    }

    /**
     * Outside force-local mode some network must be up; in force-local mode the module must be on
     * this LAN.
     */
    fun checkInternetConnection(serialNumber: String, type: String, applianceData: ApplianceData): Boolean {
        // Force-local mode decides on the LAN check alone and skips the general network check.
        if (dbManager.getModuleForceLocal(serialNumber) == 1) {
            if (!checkForLocal.checkForLocalCondition(dbManager.getMacIdForSerialNumber(serialNumber), requireContext(), dbManager)) {
                AlertManager.showOkAlert(requireContext(), "Error",
                    "No communication with module. Please connect to '${dbManager.getWifiName(serialNumber)}' WiFi network. Please check if module is powered on")
                return false
            }
            return true
        }
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            VibrationUtil.createVibration(requireContext())
            Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The shadow update for one light, fan or socket, e.g. {"state":{"desired":{"L1":1}}}.
     */
    fun getIotMessaage(applianceType: String, stat: String): String {
        // stat goes in without quotes, so "1" is written as the JSON number 1 and the value must
        // already be valid JSON.
        return "{\"state\":{\"desired\":{\"$applianceType\":$stat}}}"
    }

    /**
     * The shadow update for the RL (red light) group; the duration is zero-padded, e.g. "007".
     */
    fun get1cmIOTMessage(progress: Int): String {
        // Example: progress 7 gives {"state":{"desired":{"MDL":"007"}}}; values of 1000 or more
        // keep all their digits.
        return "{\"state\":{\"desired\":{\"MDL\":\"" + "%03d".format(progress) + "\"}}}"
    }

    fun updateRequestHashMapp(applianceData: ApplianceData, requestModel: RoomRequestModel) {
        // A second request for the same card replaces the first entry.
        requestHashMap[applianceData.serialNumber + delComma + applianceData.applianceId] = requestModel
    }

    /**
     * TCP when the module answers on this LAN (or is forced local), else the IoT shadow. With
     * neither, the card is redrawn and the user told.
     */
    @SuppressLint("CheckResult")
    fun sendMessage(applianceData: ApplianceData, requestModel: RoomRequestModel) {
        val serialNumber = applianceData.serialNumber
        val macId = dbManager.getMacIdForSerialNumber(serialNumber)
        val isLocal = checkForLocal.checkForLocalCondition(macId, requireContext(), dbManager)
        // TCP is chosen when the module is local and either statusIOTconnection is not 2 or the
        // module is forced local. Example: a local module with status 2 and force 0 still goes to
        // the IoT branch.
        if (isLocal && (AWSConnectionClassWithFeedback.statusIOTconnection != 2 || dbManager.getModuleForceLocal(serialNumber) == 1)) {
            Log.e(dataLog, "send via tcp " + requestModel.appMsgModel.tcpMsg)
            // The port comes from HostSettings "module.port", falling back to 50505.
            TCPHelper(dbManager.getIpAddressFromSerialNumber(serialNumber), HostSettings.get("module.port", "50505").toInt(), 8000)
                .makeTcpRequestToGetResponse(requestModel.appMsgModel.tcpMsg, serialNumber, dbManager, applianceData.applianceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A TCP answer rereads only this module's cards, which clears their progress
                    // and pending entries.
                    reloadStatusFromDb(serialNumber)
                }, { e ->
                    e.printStackTrace()
                    // A TCP error clears the spinner and shows the no-communication alert.
                    onNoResponse(applianceData)
                })
        } else if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            Log.e(dataLog, "send via iot " + requestModel.appMsgModel.iotMessage)
            // No callback is attached here; the card keeps its spinner until a shadow report
            // reaches refreshList and reloads it.
            sendMessageUsingIot.sendIotMessage(requireContext(), serialNumber, requestModel.appMsgModel.iotMessage)
        } else {
            // Neither path is open, so the request is dropped at once.
            onNoResponse(applianceData)
        }
    }

    private fun onNoResponse(applianceData: ApplianceData) {
        // Dropping the pending entry and the progress flag lets the card be tapped again; the
        // alert needs a context, which an error arriving after the page is detached no longer has.
        requestHashMap.remove(applianceData.serialNumber + delComma + applianceData.applianceId)
        applianceData.progress = false
        groupAdapter?.notifyDataSetChanged()
        context?.let {
            AlertManager.showOkAlert(it, "Error",
                "No communication with module. Please connect to '${dbManager.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on")
        }
    }

    fun startProgress(imageView: ImageView, spinKitView: SpinKitView) {
        // INVISIBLE keeps the icon's space, so the card keeps its size while the spinner shows.
        imageView.visibility = View.INVISIBLE
        spinKitView.visibility = View.VISIBLE
    }

    /**
     * Redraws the card of a request from the stored appliance state, dropping an unsent drag.
     */
    fun reloadCardFormPosition(requestModel: RoomRequestModel) {
        (requestModel.appAdapter as? RecyclerView.Adapter<*>)?.notifyItemChanged(requestModel.appPosition)
    }

    /**
     * Every card of the module (all cards when serialNumber is null) takes its stored state, and
     * its answered request is dropped.
     */
    private fun reloadStatusFromDb(serialNumber: String?) {
        if (!this::dbManager.isInitialized) return
        for (group in roomData.applTypeArrayList) {
            for (appliance in group.applianceDetailList) {
                // A null serialNumber matches every appliance.
                if (serialNumber == null || appliance.serialNumber == serialNumber) {
                    appliance.applianceStatus = dbManager.getApplianceStatusFromId(appliance.applianceId)
                    appliance.progress = false
                    // Clearing progress and the pending entry here is what ends a request on both
                    // the TCP and IoT paths.
                    requestHashMap.remove(appliance.serialNumber + delComma + appliance.applianceId)
                }
            }
        }
        groupAdapter?.notifyDataSetChanged()
    }

    private fun sendOnOff(applianceData: ApplianceData, sendValue: String, adapter: RecyclerView.Adapter<*>, position: Int, image: ImageView, spinKitView: SpinKitView) {
        // Guards in order: edit modes, reachability, then a request already in flight, so a second
        // tap while the spinner shows sends nothing.
        if (isDragEdit || isEditQuickBtn || isEditFavScene) return
        if (!checkInternetConnection(applianceData.serialNumber, applianceData.applianceType, applianceData)) return
        if (applianceData.progress) return
        val key = applianceData.serialNumber + delComma + applianceData.applianceId
        // Kept so edit modes can redraw the card from its last request; an id starting "LI" is
        // stored with type "LI".
        allAppHashMap[key] = RoomRequestModel(position, sendValue, applianceData.applianceStatus, applianceData.applianceId.take(2), 0, adapter)
        val iotMessage = getIotMessaage(applianceType = applianceData.applianceType, stat = sendValue)
        // The TCP form of the same command, built from serial, value and appliance id.
        val tcpMessage = MakeTcpMessage().getTcpMessage(applianceData.serialNumber, sendValue, dbManager, applianceData.applianceId)
        val requestModel = RoomRequestModel(position, sendValue, applianceData.applianceStatus, applianceData.applianceId.take(2), 0, adapter,
            appMsgModel = ApplianceTcpIotMsgModel(iotMessage, "", "", "", tcpMessage))
        updateRequestHashMapp(applianceData, requestModel)
        // The spinner and flag are set before sending, so a failure handled inside sendMessage
        // through onNoResponse can still clear them afterwards.
        startProgress(image, spinKitView)
        applianceData.progress = true
        sendMessage(applianceData, requestModel)
    }

    private fun openRemote(applianceData: ApplianceData, appTypePosition: Int) {
        // In quick-button edit mode a remote card opens the shortcut selection instead of its
        // remote.
        if (isEditQuickBtn) return openQuickButtonSelection(applianceData, appTypePosition)
        // Any type not listed, "AC" included, opens the AC remote.
        val fragment: Fragment = when (applianceData.applianceType) {
            "PROJECTOR" -> ProjectorRemoteFragment()
            "TV" -> TvRemoteFragment()
            "HOME THEATRE" -> HomeTheatreRemoteFragment()
            "DVD/BD PLAYER" -> DVDRemoteFragment()
            "DTH" -> DthCategoryFragment()
            else -> AcRemoteFragment()
        }
        val bundle = Bundle()
        bundle.putString("applianceId", applianceData.applianceId)
        bundle.putInt("position", roomPosition)
        bundle.putInt("appTypePosition", appTypePosition)
        bundle.putString("callFrom", callFrom)
        bundle.putSerializable("appData", applianceData)
        fragment.arguments = bundle
        openFragment(fragment)
    }

    private fun openColorPicker(applianceData: ApplianceData, appTypePosition: Int) {
        val fragment = ColorPicker()
        val bundle = Bundle()
        bundle.putString("serialNumber", applianceData.serialNumber)
        bundle.putString("applianceId", applianceData.applianceId)
        bundle.putInt("position", roomPosition)
        bundle.putInt("appTypePosition", appTypePosition)
        bundle.putString("appName", applianceData.applianceName)
        bundle.putString("callFrom", callFrom)
        fragment.arguments = bundle
        // Setting the target fragment sends the picker's result back with colorPickerRequestCode,
        // which rereads all states.
        fragment.setTargetFragment(this, colorPickerRequestCode)
        openFragment(fragment)
    }

    /**
     * ZDP modules (serials with "mrm") keep a daily energy log; other power modules report their
     * operating time.
     */
    private fun openPowerStatistics(applianceData: ApplianceData) {
        val bundle = Bundle()
        val fragment: Fragment
        if (applianceData.serialNumber.contains("mrm")) {
            fragment = ZdpPowerConsumption()
            // Only the ZDP screen gets the serial number.
            bundle.putString("serNum", applianceData.serialNumber)
        } else {
            fragment = PowerStatisticsFragment()
        }
        bundle.putString("callFrom", callFrom)
        bundle.putString("applianceId", applianceData.applianceId)
        fragment.arguments = bundle
        openFragment(fragment)
    }

    private fun openSettings(applianceData: ApplianceData) {
        // The first match wins, so the order of checks decides ids holding several codes; e.g. an
        // id containing "FA" is FAN whatever else it contains, and an id matching none is LIGHT.
        val settingType = when {
            applianceData.applianceId.contains("FA") -> "FAN"
            applianceData.applianceId.contains("DL") -> "DIMM"
            applianceData.applianceId.contains("RL") -> "RL"
            applianceData.applianceId.contains("ML") || applianceData.applianceId.contains("RG") -> "ML"
            applianceData.applianceId.contains("CM") -> "CURTAIN"
            applianceData.applianceId.contains("WR") || applianceData.applianceId.contains("WL") -> "IR"
            else -> "LIGHT"
        }
        if (callFrom == "controlRoom") {
            // When controlRoomFragment is null, nothing opens.
            ControlRoomFragment.controlRoomFragment?.openSettingFragment(settingType, applianceData)
        } else {
            // Opened from a HomeFragment tile (Lights, Fans, Remotes...), not from a room page.
            HomeFragment.homeFragment.openSettingFragment(settingType, applianceData, applianceData.applianceName)
        }
    }

    private fun openFragment(fragment: Fragment) {
        // The new screen goes into ControlRoomFragment's frame when that is the parent, otherwise
        // into HomeActivity's fragment_container when isTab is set, else frame_layout_main;
        // addToBackStack lets Back return to this page.
        val containerId = (parentFragment as? ControlRoomFragment)?.getFrameRes()
            ?: ((activity as HomeActivity?)?.let { if (it.isTab) R.id.fragment_container else R.id.frame_layout_main } ?: R.id.frame_layout_main)
        parentFragmentManager.beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * The room's groups in its stored order (a group missing from it, as getAllRoomsData adds LI,
     * comes first).
     */
    private fun sortGroupsByStoredOrder() {
        // A group missing from the stored order gets index -1 and sorts first; sortBy is stable,
        // so such groups keep their relative order. Example: stored "DL,FA" and groups FA, LI, DL
        // become LI, DL, FA; an empty stored string leaves the list as it was.
        val order = dbManager.getRoomApplianceOrderFromRoomId(roomData.roomId).split(",")
        roomData.applTypeArrayList.sortBy { order.indexOf(it.applIdentifire) }
        // groupAdapter is still null when this is called from onViewCreated, so only later calls
        // redraw.
        groupAdapter?.notifyDataSetChanged()
    }

    /**
     * The groups shown, in their dragged order, then the stored groups not shown (their
     * appliances hidden), sent to DynamoDB as a room edit is.
     */
    private fun saveApplianceOrder() {
        val shown = roomData.applTypeArrayList.map { it.applIdentifire }
        val hidden = dbManager.getRoomApplianceOrderFromRoomId(roomData.roomId).split(",").filter { it.isNotEmpty() && it !in shown }
        // Example: shown FA, DL and stored "DL,FA,PM" give hidden PM and the order "FA,DL,PM";
        // empty parts of the stored string are dropped.
        roomData.applianceOrder = (shown + hidden).joinToString(",")
        // The local row is written and the download status marked before the DynamoDB update
        // starts.
        dbManager.updateRoomApplianceOrder(roomData.roomId, roomData.applianceOrder)
        DownloadStatusStringUtil().updateDownloadStatus(dbManager, arrayListOf("roomData"))
        InstantUpdateController(requireContext().applicationContext).updateRoomDataInDynamoDb(roomData.roomId)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindDragIcon(holder: RecyclerView.ViewHolder) {
        val dragIcon = holder.itemView.findViewById<ImageView>(R.id.group_drag_icon)
        dragIcon.visibility = if (isDragEdit) View.VISIBLE else View.GONE
        // Returning false leaves the touch unconsumed; a drag starts on finger-down only in
        // change-order mode.
        dragIcon.setOnTouchListener { _, event ->
            if (isDragEdit && event.actionMasked == MotionEvent.ACTION_DOWN) itemTouchHelper.startDrag(holder)
            false
        }
    }

    /**
     * A room page lists the room's favourite scenes as the dashboard does; a tap runs one. In the
     * favourite-scene mode a tap offers edit or delete, and an add tile opens the scene form.
     */
    private fun showFavScenes() {
        // Returns while the view does not exist yet, or no longer exists.
        val favScenes = view?.findViewById<LinearLayout>(R.id.control_room_fav_scenes) ?: return
        // Cleared first, so each redraw rebuilds the strip rather than adding to it.
        favScenes.removeAllViews()
        if (callFrom != "controlRoom") return
        // second holds the scene objects to show; first, used on delete, holds their ids.
        for (scene in HomeFragment.homeFragment.getAddedFavSceneList(roomData).second) {
            addFavSceneView(favScenes, scene.name) {
                if (isEditFavScene) showFavSceneEditDelete(scene.name, scene.sceneId) else runFavScene(scene.sceneId)
            }
        }
        if (isEditFavScene) {
            // A null name leaves the AddSceneView as an add tile.
            addFavSceneView(favScenes, null) {
                openSceneForm(bundleOf("callFrom" to "addSceneForRoom", "roomId" to roomData.roomId, "roomFavScenes" to roomData.favouriteScene))
            }
        }
    }

    private fun addFavSceneView(favScenes: LinearLayout, sceneName: String?, onClick: () -> Unit) {
        val card = layoutInflater.inflate(R.layout.lay_control_room_fav_scene, favScenes, false)
        card.findViewById<AddSceneView>(R.id.control_room_fav_scene).run {
            sceneName?.let { setSceneName(it) }
            setOnClickListener { onClick() }
        }
        favScenes.addView(card)
    }

    private fun runFavScene(sceneId: String) {
        // Offline, the scene is not run; otherwise canProceed has the last say.
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
        } else if (HomeFragment.homeFragment.canProceed(sceneId)) {
            SceneExecution(requireContext()).executeScene(sceneId, "SCENE", null, null, "afternoon")
        }
    }

    /**
     * The dashboard's edit/delete popup for a favourite scene.
     */
    @SuppressLint("InflateParams")
    private fun showFavSceneEditDelete(sceneName: String, sceneId: String) {
        if (!HomeFragment.homeFragment.canProceed(sceneId)) return
        val dialogView = layoutInflater.inflate(R.layout.schedule_edit_delete_dialog, null)
        // Passing true makes the popup focusable, so it takes the input while it shows.
        val popupWindow = PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = false
        popupWindow.animationStyle = R.style.SlideInBottom
        popupWindow.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
        popupWindow.dimBehind()
        dialogView.findViewById<Button>(R.id.schedule_edit_button).setOnClickListener {
            popupWindow.dismiss()
            // Any running-scene dialog for this scene is hidden before the edit form opens.
            HomeFragment.homeFragment.checkAndHideSceneExecutionDialog(sceneId)
            openSceneForm(bundleOf("callFrom" to "editSceneForRoom", "sceneId" to sceneId, "sceneName" to sceneName,
                "sceneImage" to dbManager.getSceneImageFromSceneId(sceneId), "roomId" to roomData.roomId))
        }
        dialogView.findViewById<Button>(R.id.schedule_delete_button).setOnClickListener {
            popupWindow.dismiss()
            // On Yes the scene is flagged, its id dropped from the room's favourites and stored,
            // room and scene data are marked for download, any execution dialog is hidden, the
            // user is told, the cloud batch is started and the strip is redrawn.
            BoxDialog(requireContext(), getString(R.string.are_you_sure_you_want_to_delete_scene, sceneName), getString(R.string.yes), { dialog: DialogInterface ->
                dbManager.updateFlagForScene(sceneId, "200000")
                val favSceneIds = HomeFragment.homeFragment.getAddedFavSceneList(roomData).first.filter { it != sceneId }
                // Example: favourites A,B,C without B give "A,C"; removing the last one stores
                // "NA".
                roomData.favouriteScene = if (favSceneIds.isEmpty()) "NA" else favSceneIds.joinToString(",")
                dbManager.updateRoomFavouriteScene(roomData.favouriteScene, roomData.roomId)
                DownloadStatusStringUtil().updateDownloadStatus(dbManager, arrayListOf("roomData", "sceneData"))
                HomeFragment.homeFragment.checkAndHideSceneExecutionDialog(sceneId)
                (activity as HomeActivity?)?.showSnackBar(getString(R.string.scene_deleted_successfully, sceneName))
                BatchOperationController(requireContext().applicationContext).performBatchWhenSceneDeleted(sceneId)
                showFavScenes()
                dialog.dismiss()
            }, getString(R.string.no), { dialog: DialogInterface -> dialog.dismiss() }).show()
        }
        dialogView.findViewById<Button>(R.id.schedule_cancel_button).setOnClickListener { popupWindow.dismiss() }
    }

    private fun openSceneForm(bundle: Bundle) {
        // Marks this page as the caller; the result comes back with favSceneRequestCode, which
        // rereads the room's favourites.
        bundle.putString("fromWhere", "ControlRoomInnerFragment")
        val fragment = SceneAddEditFragment()
        fragment.arguments = bundle
        fragment.setTargetFragment(this, favSceneRequestCode)
        openFragment(fragment)
    }

    /**
     * One card per appliance group of the room. LI, PM, CM, ML, RG and IR groups list their
     * appliances as toggle cards, DL groups as dimmers (tunable when dimmableStatus is 2), FA
     * groups as fan-speed cards and an RL group as one brightness bar for the whole group.
     */
    inner class ApplianceGroupAdapter(private val groups: ArrayList<ApplTypeRoomModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val typeRl = 1
        private val typeGroup = 2

        inner class RlViewHolder(val rlViewHolder: View) : RecyclerView.ViewHolder(rlViewHolder)

        inner class GroupViewHolder(val groupView: View) : RecyclerView.ViewHolder(groupView)

        /**
         * Any identifier containing "RL" gets the single-bar layout.
         */
        override fun getItemViewType(position: Int): Int =
            if (groups[position].applIdentifire.contains("RL")) typeRl else typeGroup

        override fun getItemCount(): Int = groups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == typeRl) {
                RlViewHolder(inflater.inflate(R.layout.lay_adapter_control_room_rl, parent, false))
            } else {
                GroupViewHolder(inflater.inflate(R.layout.lay_adapter_control_room_group, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val group = groups[position]
            // Every row binds its drag handle, so the handle follows isDragEdit.
            bindDragIcon(holder)
            if (holder is RlViewHolder) {
                val appliances = group.applianceDetailList
                // The RL row reads only the first appliance's name, status and progress, so the
                // group must hold at least one appliance.
                val rlCurrStat = appliances[0].applianceStatus
                holder.rlViewHolder.findViewById<TextView>(R.id.rl_name).text = appliances[0].applianceName
                holder.rlViewHolder.findViewById<ImageView>(R.id.app_rl_img).visibility = if (appliances[0].progress) View.INVISIBLE else View.VISIBLE
                holder.rlViewHolder.findViewById<SpinKitView>(R.id.rl_progress).visibility = if (appliances[0].progress) View.VISIBLE else View.GONE
                val seekBar = holder.rlViewHolder.findViewById<AppCompatSeekBar>(R.id.rl_seekbar)
                // The old listener is removed before the stored level is set, so setting progress
                // does not reach the listener of the row's previous binding.
                seekBar.setOnSeekBarChangeListener(null)
                // A status that is not a number, such as "NA", shows as 0.
                seekBar.progress = rlCurrStat.toIntOrNull() ?: 0
                holder.rlViewHolder.findViewById<TextView>(R.id.rl_brightness_txt2).text =
                    "" + RedLightPercentCalculator().convertProgressToPercentRedLight(seekBar.progress)
                // The listener is attached only after the bar shows the stored level.
                seekBar.setOnSeekBarChangeListener(RlSeekBarListener(holder, this@ControlRoomInnerFragment1, appliances, rlCurrStat, position, this))
                holder.rlViewHolder.setOnLongClickListener { openSettings(appliances[0]); true }
                return
            }
            holder as GroupViewHolder
            // A group whose roomName equals that marker string shows an empty title.
            holder.groupView.findViewById<TextView>(R.id.group_name).text = group.roomName.takeIf { it != "@$54321$@" } ?: ""
            val list = holder.groupView.findViewById<RecyclerView>(R.id.group_appliance_list)
            // A new layout manager and adapter are made on each bind, so every rebind redraws the
            // inner list from the group's current data.
            list.layoutManager = LinearLayoutManager(holder.groupView.context)
            val identifier = group.applIdentifire
            list.adapter = when {
                identifier == "DL" -> {
                    // TunableDimmAdapter is used only when every dimmer in the group has
                    // dimmableStatus 2.
                    val tunable = ArrayList(group.applianceDetailList.filter { it.dimmableStatus == 2 })
                    val dimmable = ArrayList(group.applianceDetailList.filter { it.dimmableStatus != 2 })
                    if (tunable.isNotEmpty() && dimmable.isEmpty()) TunableDimmAdapter(tunable, position)
                    else DimmAdapter(dimmable, position)
                }
                // Every other identifier lands in ApplianceAdapter.
                identifier == "FA" -> FanAdapter(group.applianceDetailList, position)
                else -> ApplianceAdapter(group.applianceDetailList, position)
            }
        }
    }

    /**
     * Toggle cards: lights and sockets switch, RGB and moodlights open the ColorPicker, IR
     * appliances open their remote, curtains show their name. A long press opens the settings, or
     * for a socket the power statistics.
     */
    inner class ApplianceAdapter(private val applianceList: ArrayList<ApplianceData>, private val appTypePosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        inner class ApplianceViewHolder(val applianceView: View) : RecyclerView.ViewHolder(applianceView)

        override fun getItemCount(): Int = applianceList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder =
            ApplianceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_adapter_control_room_appliance, parent, false))

        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            val appliance = applianceList[position]
            val view = holder.applianceView
            // An AC's status is five digits, the first its power, as the AC remote reads it. An RGB or
            // moodlight status ("0,0,0", "204,0,51") is off when all its parts are 0, as ColorPicker reads it.
            val isOn = if (appliance.applianceType == "AC") appliance.applianceStatus.length == 5 && appliance.applianceStatus[0] == '1'
                else appliance.applianceStatus != "0" && appliance.applianceStatus != "NA" && appliance.applianceStatus.split(",").any { it.toIntOrNull() != 0 }
            view.findViewById<TextView>(R.id.app_name).text = appliance.applianceName
            view.findViewById<TextView>(R.id.app_status).text = getString(if (isOn) R.string.on else R.string.off)
            // isSelected gives the card its on look.
            view.isSelected = isOn
            view.findViewById<ImageView>(R.id.app_img).visibility = if (appliance.progress) View.INVISIBLE else View.VISIBLE
            view.findViewById<SpinKitView>(R.id.app_progress).visibility = if (appliance.progress) View.VISIBLE else View.GONE
            val id = appliance.applianceId
            view.setOnClickListener {
                // Checks run in this order; an id matching none, such as a curtain's, does nothing
                // on tap.
                when {
                    id.contains("WR") || id.contains("WL") -> openRemote(appliance, appTypePosition)
                    id.contains("RG") || id.contains("ML") -> openColorPicker(appliance, appTypePosition)
                    // The send uses holder.adapterPosition, the card's position when clicked
                    // rather than when bound.
                    id.contains("LI") || id.contains("PM") ->
                        sendOnOff(appliance, if (isOn) "0" else "1", this, holder.adapterPosition,
                            view.findViewById(R.id.app_img), view.findViewById(R.id.app_progress))
                }
            }
            view.setOnLongClickListener {
                // A socket (PM) opens its power statistics; every other card opens its settings.
                if (id.contains("PM")) openPowerStatistics(appliance) else openSettings(appliance)
                true
            }
            bindQuickButtons(view, appliance)
        }
    }

    /**
     * Edit quick-access buttons: a remote's card opens the shortcut button selection for its
     * appliance, which hands the saved buttons back through onActivityResult.
     */
    private fun openQuickButtonSelection(applianceData: ApplianceData, appTypePosition: Int) {
        val fragment = ShortcutButtonSelectionFragment()
        fragment.arguments = bundleOf("appId" to applianceData.applianceId, "moduleName" to getString(R.string.room_control),
            "callFrom" to "ControlRoomInnerFragment", "from" to "ControlRoomInnerFragment", "position" to roomPosition, "appTypePosition" to appTypePosition)
        fragment.setTargetFragment(this, quickButtonRequestCode)
        openFragment(fragment)
    }

    /**
     * Hide/Show quick buttons: the choice is kept in UIData (and sent to the cloud as the other UI
     * settings are), the menu entry offers the other choice and every room page is redrawn.
     */
    private fun toggleQuickButtons(menu: Menu) {
        // Example: a stored 1 becomes 0; 0 or any other value becomes 1.
        val show = if (dbManager.getIntUiDataFor("roomShowQuickButton") == 1) 0 else 1
        dbManager.updateUiDataFor("roomShowQuickButton", "", show)
        if (rollId == 1) InstantUpdateController(requireActivity().applicationContext).updateUIDataTable("ROOM_SHOW_QUICK_BUTTON")
        menu.findItem(R.id.menu_room_show_hide_quick_btn)?.setTitle(if (show == 1) R.string.menu_room_hide_quick_btn else R.string.menu_room_show_quick_btn)
        // Every page in the pager is cast to this class and redrawn, so all rooms follow the new
        // setting at once.
        viewPagerAdapter.fragmentsList.forEach { (it as ControlRoomInnerFragment1).groupAdapter?.notifyDataSetChanged() }
    }

    /**
     * A remote's card shows its quick-access buttons (its remote favourite buttons, "NA" for none)
     * unless they are hidden; "AC temp" takes two of the four columns.
     */
    private fun bindQuickButtons(view: View, appliance: ApplianceData) {
        // Example: "NA" gives an empty list and the strip stays hidden; "POWER,AC temp" gives two
        // keys.
        val buttons = appliance.favButtons.split(",").filter { it != "NA" }
        val list = view.findViewById<RecyclerView>(R.id.app_quick_btn_list)
        // Shown only when the card has keys and the stored setting is 1.
        list.visibility = if (buttons.isNotEmpty() && dbManager.getIntUiDataFor("roomShowQuickButton") == 1) View.VISIBLE else View.GONE
        list.layoutManager = GridLayoutManager(view.context, 4).apply { spanSizeLookup = FavButtonSpanSizeLookup(buttons) }
        list.adapter = QuickButtonAdapter(appliance, buttons)
    }

    /** An AC's stored state, or off at 22 degrees when it has none, as the AC remote reads it. */
    private fun acStatusOf(ac: ApplianceData): String = if (ac.applianceStatus.length == 5) ac.applianceStatus else "02200"

    /**
     * Sends a quick-access button's key as its remote screen builds it: over TCP on the module's
     * Wi-Fi, else as an IoT shadow update. An AC's reply stores the state the key set.
     */
    @SuppressLint("CheckResult")
    private fun sendQuickButton(appliance: ApplianceData, button: String, step: Int = 0) {
        // The same guards as sendOnOff, without the in-flight check, and no spinner is shown.
        if (isDragEdit || isEditQuickBtn || isEditFavScene) return
        if (!checkInternetConnection(appliance.serialNumber, appliance.applianceType, appliance)) return
        val function = GetAllButtonsListForAppliance(requireContext()).getFunctionFromButton(button, appliance.applianceType)
        val messages = ControlScreenRemoteMessageClass(dbManager)
        val msgModel = when (appliance.applianceType) {
            "TV" -> messages.generateTcpIotMsgModelForTv(function, appliance)
            "DTH" -> messages.generateTcpIotMsgModelForDth(function, appliance, lastQuickFunction)
            "DVD/BD PLAYER" -> messages.generateTcpIotMsgModelForDvdPlayer(function, appliance)
            "HOME THEATRE" -> messages.generateTcpIotMsgModelForHomeTheatre(function, appliance)
            "PROJECTOR" -> messages.generateTcpIotMsgModelForProjector(function, appliance)
            else -> acQuickButtonMessage(messages, appliance.copy(), function, step)
        }
        // An empty IoT message means the builder has no key for this function.
        if (msgModel.iotMessage.isEmpty()) {
            Toast.makeText(context, getString(R.string.function_not_available), Toast.LENGTH_SHORT).show()
            return
        }
        // Stored only after a key was built.
        lastQuickFunction = msgModel.function
        val serialNumber = appliance.serialNumber
        // Unlike sendMessage, a local module is reached over TCP here whatever statusIOTconnection
        // is.
        if (checkForLocal.checkForLocalCondition(dbManager.getMacIdForSerialNumber(serialNumber), requireContext(), dbManager)) {
            TcpHelperForAppliance(dbManager.getIpAddressFromSerialNumber(serialNumber), HostSettings.get("module.port", "50505").toInt(), 8000)
                .makeTCPRequestForAppliances(msgModel.tcpRawDataLength, msgModel.tcpRawData, appliance.applianceId, serialNumber, dbManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The AC state the key set is written before the reload, so the card shows it
                    // at once; non-AC keys carry no acStatus.
                    if (msgModel.acStatus.isNotEmpty()) dbManager.updateApplianceStatusFromAppId(appliance.applianceId, msgModel.acStatus)
                    reloadStatusFromDb(serialNumber)
                }, { e ->
                    e.printStackTrace()
                    onNoResponse(appliance)
                })
        } else if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            // The IoT path stores nothing locally here.
            sendMessageUsingIot.sendIotMessage(requireContext(), serialNumber, msgModel.iotMessage)
        } else {
            onNoResponse(appliance)
        }
    }

    /**
     * An AC key from its stored state, as the AC remote steps it: power on or off, the next fan
     * speed (auto, 1, 2, 3), swing turned over, or the temperature moved by step.
     */
    private fun acQuickButtonMessage(messages: ControlScreenRemoteMessageClass, ac: ApplianceData, function: String, step: Int): ApplianceTcpIotMsgModel {
        val status = acStatusOf(ac)
        // Trace for status "12431": power 1, temperature 24 plus step, fan 3, swing 1; "Fan" makes
        // the fan (3+1)%4 = 0, "SWING" makes swing 1-1 = 0, and "POWER OFF" makes power 0.
        ac.acOnOff = when (function) { "POWER ON" -> 1; "POWER OFF" -> 0; else -> status[0].digitToInt() }
        ac.acTemp = status.substring(1, 3).toInt() + step
        ac.acFan = (status[3].digitToInt() + if (function == "Fan") 1 else 0) % 4
        ac.acSwing = if (function == "SWING") 1 - status[4].digitToInt() else status[4].digitToInt()
        // Any function other than power, swing and fan, "AC temp" included, goes out as "temp"
        // with the stepped temperature.
        val command = when (function) {
            "POWER ON" -> "AC ON"
            "POWER OFF" -> "AC OFF"
            "SWING" -> if (ac.acSwing == 1) "SWING ON" else "SWING OFF"
            "Fan" -> "Fan"
            else -> "temp"
        }
        return messages.generateTcpIotMsgModelForAc(command, ac, ac.acTemp.toString())
    }

    /**
     * A card's quick-access buttons as the remote screens draw them; "AC temp" is a minus/plus
     * pair around the AC's temperature.
     */
    inner class QuickButtonAdapter(private val appliance: ApplianceData, private val buttons: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = buttons.size

        /**
         * Type 1 is the AC temperature pair; every other key is an inflated button.
         */
        override fun getItemViewType(position: Int): Int = if (buttons[position] == "AC temp") 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(if (viewType == 1) PlusMinusButton(parent.context).apply { centerText.setTextColor(ContextCompat.getColor(context, R.color.black)) }
                else LayoutInflater.from(parent.context).inflate(R.layout.lay_adapter_control_room_quick_btn, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val button = buttons[position]
            val view = holder.itemView
            if (view is PlusMinusButton) {
                // Shows the two temperature digits, e.g. "24" for "12431".
                view.setText(acStatusOf(appliance).substring(1, 3))
                view.minusButton.setOnClickListener { sendQuickButton(appliance, button, -1) }
                view.plusButton.setOnClickListener { sendQuickButton(appliance, button, 1) }
                return
            }
            view.findViewById<ImageView>(R.id.quick_btn_img).setImageAttr(GetAllButtonsListForAppliance(view.context).getBtnSelectorFromName(button))
            // Custom and input keys ("CUSTOM1$Name", "INPUT$HDMI1") show their name under the button.
            view.findViewById<TextView>(R.id.quick_btn_txt).text = button.substringAfter("$", "")
            view.setOnClickListener { sendQuickButton(appliance, button) }
        }
    }

    inner class DimmAdapter(val dimmList: ArrayList<ApplianceData>, private val dimmType: Int) :
        RecyclerView.Adapter<DimmAdapter.DimmViewHolder>() {

        inner class DimmViewHolder(val dimmView: View) : RecyclerView.ViewHolder(dimmView)

        /**
         * Returns the group's position in the room list, as ApplianceGroupAdapter passes it in.
         */
        fun getDimmType(): Int = dimmType

        override fun getItemCount(): Int = dimmList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DimmViewHolder =
            DimmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_adapter_control_room_dimm, parent, false))

        override fun onBindViewHolder(holder: DimmViewHolder, position: Int) {
            bindDimmCard(holder.dimmView, dimmList[position], this, position)
            // The listener is set after bindDimmCard has removed the old one and set the stored
            // level.
            holder.dimmView.findViewById<AppCompatSeekBar>(R.id.dimm_seekbar)
                .setOnSeekBarChangeListener(DimmSeekBarListener(holder, this@ControlRoomInnerFragment1, this, position, dimmList[position].applianceStatus))
        }
    }

    inner class TunableDimmAdapter(private val dimmList: ArrayList<ApplianceData>, private val appTypePosition: Int) :
        RecyclerView.Adapter<TunableDimmAdapter.TunableDimmViewHolder>() {

        inner class TunableDimmViewHolder(val dimmView: View) : RecyclerView.ViewHolder(dimmView)

        fun getDimmList(): ArrayList<ApplianceData> = dimmList

        override fun getItemCount(): Int = dimmList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TunableDimmViewHolder =
            TunableDimmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_adapter_control_room_dimm, parent, false))

        override fun onBindViewHolder(holder: TunableDimmViewHolder, position: Int) {
            bindDimmCard(holder.dimmView, dimmList[position], this, position)
            holder.dimmView.findViewById<AppCompatSeekBar>(R.id.dimm_seekbar)
                .setOnSeekBarChangeListener(TunableDimmSeekBarListener(holder, this@ControlRoomInnerFragment1, this, position, dimmList[position].applianceStatus))
        }
    }

    /**
     * The bar shows the stored level; a tap on the lamp switches the light fully on or off.
     */
    private fun bindDimmCard(view: View, appliance: ApplianceData, adapter: RecyclerView.Adapter<*>, position: Int) {
        val converter = FanDimmValueConverter()
        // "0" and "NA" are off; any other status is on.
        val isOn = appliance.applianceStatus != "0" && appliance.applianceStatus != "NA"
        view.findViewById<TextView>(R.id.app_dimm_name).text = appliance.applianceName
        view.findViewById<ImageView>(R.id.app_dimm_img).visibility = if (appliance.progress) View.INVISIBLE else View.VISIBLE
        view.findViewById<SpinKitView>(R.id.dimm_progress).visibility = if (appliance.progress) View.VISIBLE else View.GONE
        view.isSelected = isOn
        val seekBar = view.findViewById<AppCompatSeekBar>(R.id.dimm_seekbar)
        // Removing the listener first keeps the stored level from reaching the previous card's
        // listener; the caller attaches the new one afterwards.
        seekBar.setOnSeekBarChangeListener(null)
        // An off light shows 0 whatever its stored level.
        seekBar.progress = if (isOn) converter.getDimmProgFromStatus(appliance.applianceStatus) else 0
        view.findViewById<TextView>(R.id.app_dimm_prog_txt2).text = converter.getDimmPercentFromProg(seekBar.progress)
        view.findViewById<ImageView>(R.id.app_dimm_img).setOnClickListener {
            // On, the lamp sends the converted value of 0; off, the value of the bar's maximum.
            // isOn and position are the values at bind time.
            sendOnOff(appliance, converter.getDimmSendValFromProg(if (isOn) 0 else seekBar.max, "iot"), adapter, position,
                view.findViewById(R.id.app_dimm_img), view.findViewById(R.id.dimm_progress))
        }
        view.setOnLongClickListener { openSettings(appliance); true }
    }

    inner class FanAdapter(val fanList: ArrayList<ApplianceData>, private val appTypePosition: Int) :
        RecyclerView.Adapter<FanAdapter.FanViewHolder>() {

        inner class FanViewHolder(val fanItemView: View) : RecyclerView.ViewHolder(fanItemView)

        /**
         * Returns the group's position, as passed in by ApplianceGroupAdapter.
         */
        fun getRoomId(): Int = appTypePosition

        override fun getItemCount(): Int = fanList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder =
            FanViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_adapter_control_room_fan, parent, false))

        override fun onBindViewHolder(holder: FanViewHolder, position: Int) {
            val fan = fanList[position]
            val view = holder.fanItemView
            val converter = FanDimmValueConverter()
            // The same on rule as bindDimmCard.
            val isOn = fan.applianceStatus != "0" && fan.applianceStatus != "NA"
            view.findViewById<TextView>(R.id.app_fan_name).text = fan.applianceName
            view.findViewById<ImageView>(R.id.app_fan_img).visibility = if (fan.progress) View.INVISIBLE else View.VISIBLE
            view.findViewById<SpinKitView>(R.id.fan_progress).visibility = if (fan.progress) View.VISIBLE else View.GONE
            view.isSelected = isOn
            val seekBar = view.findViewById<AppCompatSeekBar>(R.id.fan_seekbar)
            seekBar.setOnSeekBarChangeListener(null)
            // An off fan shows 0.
            seekBar.progress = if (isOn) converter.getFanProgressFromStatus(fan.applianceStatus) else 0
            view.findViewById<TextView>(R.id.app_fan_prog_txt2).text = "" + seekBar.progress
            seekBar.setOnSeekBarChangeListener(FanSeekBarListener(holder, this@ControlRoomInnerFragment1, this, position, fan.applianceStatus))
            view.findViewById<ImageView>(R.id.app_fan_img).setOnClickListener {
                // When off, the icon sends the value of the bar's maximum, so the fan starts at
                // full speed; when on, it sends "0".
                sendOnOff(fan, if (isOn) "0" else converter.getFanSendValFromProg(seekBar.max), this, holder.adapterPosition,
                    view.findViewById(R.id.app_fan_img), view.findViewById(R.id.fan_progress))
            }
            // A long press opens the fan's settings.
            view.setOnLongClickListener { openSettings(fan); true }
        }
    }
}
