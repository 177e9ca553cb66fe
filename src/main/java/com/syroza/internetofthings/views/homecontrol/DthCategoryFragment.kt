/*
 * Shows the channel categories of one DTH appliance as rows of channels with program thumbnails,
 * and turns a channel tap into a command sent to the module. onViewCreated loads the appliance,
 * categories and lookup maps from DatabaseManager, checks whether today's guide is stored and, if
 * not, starts the metadata fetch and download, whose progress returns through onProgress. Taps
 * queue an ApplianceTcpIotMsgModel in messageList, and sendMessage sends the newest one over IoT
 * or TCP. refreshList, the TCP subscriber and the CountDownTimer inner classes share the send
 * flags to accept a reply, resend once, fall back to TCP or end the burst with an alert.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchDthMetaData
import com.syroza.internetofthings.dynamoDbOperations.UpdateApplianceLogs
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.tcp.TcpHelperForAppliance
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CalculateResponseDifference
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.DateUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RemoteFunctionsCommonClass
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.dth_download.DthDataDownloadUtil
import com.syroza.internetofthings.utility.dth_download.DthDownloadProgressManager
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.currentLocale
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Implements CallbackForUI so the AWS feedback object can deliver refreshList and subscribeStatus,
 * and DthDownloadProgressListener so guide download progress arrives in onProgress. Both
 * registrations happen in onResume under the key "DthCategoryFragment".
 */
class DthCategoryFragment : Fragment(), CallbackForUI, DthDownloadProgressManager.DthDownloadProgressListener {

    /**
     * Told the new dd-MM-yyyy date string when the TextClock watcher in onViewCreated sees the day
     * change.
     */
    interface OnDateChangeListener {
        fun onDateChange(selectedDate: String)
    }

    /**
     * Maps a channel name to the key string handed to the DTH message builder; a channel absent
     * from the map is sent with an empty key.
     */
    private var channelNameNumberHashMap = HashMap<String, String>()
    private lateinit var applianceData: ApplianceData
    private lateinit var macId: String
    /**
     * Loaded per brand in onViewCreated and passed on to RemoteFunctionsCommonClass.
     */
    private var maxNumberLen: Int = 0
    private var moduleTypeModel = ModuleType()
    private lateinit var dthCategoryAdapter: DthCategoryAdapter
    private lateinit var dthFunctionsCommonClass: RemoteFunctionsCommonClass
    private val sendMessageUsingIot = SendMessageUsingIot()
    /**
     * Number of IoT sends in the current burst. sendIotRequest snapshots lastResponseVersion on
     * the first send (count 0), and refreshList adds the two to get the version the module should
     * report once every send has landed.
     */
    private var iotRequestCount: Int = 0
    /**
     * True while a DelayTimer ladder is running; sendMessage neither restarts the ladder nor shows
     * the no-communication alert while it is set.
     */
    private var isConnecting: Boolean = false
    private var timerForDelay: DelayTimer? = null
    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    private var countDownToCheckDesired: CountDownToCheckDesiredTimer? = null
    private lateinit var progressDthCat: ProgressBar
    /**
     * Together with msgSentViaTcp, records which path the current command last took. ResponseTimer
     * reads it with method to spot a switch from IoT to local, and sendMessage skips a TCP send
     * while msgSentViaTcp is already set.
     */
    private var msgSentViaIot: Boolean = false
    private var msgSentViaTcp: Boolean = false
    private val checkForLocal = CheckForLocal()
    /**
     * The first sendMessage with no path sets this and starts DelayTimer; the next one while it is
     * still set shows the no-communication alert instead. A TCP reply and an accepted IoT reply
     * clear it.
     */
    private var showConnectingAlert: Boolean = false
    /**
     * True from onViewCreated until onDestroy; refreshList only logs and resends follow-up
     * commands while it is set.
     */
    private var onScreen: Boolean = false
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback
    /**
     * Commands queued during one burst. Only the last entry is ever sent, so several quick taps
     * collapse into the newest channel; the older entries only decide whether a follow-up send is
     * needed.
     */
    private val messageList = ArrayList<ApplianceTcpIotMsgModel>()
    private var moduleForceLocal: Boolean = false
    /**
     * Module response version read from the database when a burst's first IoT request goes out;
     * zero when no burst is active.
     */
    private var lastResponseVersion: Int = 0
    /**
     * Set by subscribeStatus after an IoT send; CountDownToCheckDesiredTimer falls back to TCP
     * when it is still false 3 seconds later.
     */
    private var doesDesiredReceive: Boolean = false
    /**
     * True from a send until its reply is handled; refreshList ignores every callback while it is
     * false.
     */
    private var doesMessageSent: Boolean = false
    private lateinit var database: DatabaseManager
    private var readCategoryTimer: ReadCategoryTimer? = null
    /**
     * Category names read from the database. Index 0 is the recent-channels label inserted after
     * each load, and the adapter recognises that row by comparing against the same string
     * resource.
     */
    private var categories = arrayListOf<String>()
    /**
     * The dd-MM-yyyy day this screen is showing; the TextClock watcher compares it with the
     * current day on every clock text change.
     */
    private var date = ""
    private val logTag = "dth=="
    /**
     * Marks that ForceLocalTimer has already resent once in this burst, so its next expiry ends
     * the burst.
     */
    private var doesForceLocalMsgSend2ndTime: Boolean = false
    /**
     * Marks that ResponseTimer has already resent once in this burst; see the comment in
     * ResponseTimer.onFinish.
     */
    private var doesMsgSentSecondTime: Boolean = false

    private var frequency = ""

    private var applianceId = ""
    /**
     * Set by checkForMethod to "iot" or "tcp". It keeps its previous value when checkForMethod
     * finds no path, so a later resend reuses the last chosen path.
     */
    private var method = "iot"
    /**
     * Read by the channel adapter on every bind. "DISPLAY" queries program data and loads
     * thumbnails, "START_SHIMMER" and "STOP_SHIMMER" only start or stop the shimmer, and any other
     * value, such as the "NA" set after a failed download, shows the not-available image.
     */
    private var displayImageState = "START_SHIMMER"
    /**
     * Taken from the "callFrom" argument, defaulting to ""; onDestroy uses it to pick the title of
     * the screen underneath.
     */
    private var callFrom = ""
    /**
     * Filled on every channel bind with the program shown for that channel, or an empty
     * ProgramModel when thumbnails are not being displayed. The long-press handler reads it to
     * decide whether a synopsis can be shown.
     */
    private val channelAndProgramHashMap = HashMap<String, ProgramModel>()
    private var checkDownloadingCompleteTimer: CheckDownloadingCompleteTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onResume registers this fragment as a UI
        // listener.
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
    }

    companion object{
        /**
         * Kept in the companion object, so it is shared by every instance and receives date
         * changes from whichever one sees the day change.
         */
        var dateChangeListener : OnDateChangeListener?=null
    }

    /**
     * Adds the search menu and hides the room-editing items on the host toolbar. The cast requires
     * the fragment to be hosted by HomeActivity.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        menu.findItem(R.id.room_edit_menu)?.isVisible = false
        var menuList = (activity as HomeActivity).centerTitleToolbar?.menu
        if (menuList != null) {
            menuList.findItem(R.id.menu_room_change_order)?.isVisible = false
            menuList.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menuList.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menuList.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            menuList.findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    /**
     * Search and refresh are refused with a toast while the category loader is visible, that is
     * while ReadCategoryTimer is still waiting for categories.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.search) {
            if(requireView().findViewById<ProgressBar>(R.id.category_loader).visibility == View.GONE){
                val intent = Intent(activity, DthSearchActivity::class.java)
                intent.putExtra("applianceData", applianceData)
                startActivity(intent)
                return true
            } else {
                Toast.makeText(requireContext(), "Please wait..", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        else if (item.itemId == R.id.dth_refresh){
            if(requireView().findViewById<ProgressBar>(R.id.category_loader).visibility == View.GONE){
                refreshData()
                return true
            } else {
                Toast.makeText(requireContext(), "Please wait..", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return false
    }

    /**
     * Offers a guide re-download only when no day flag equals 2 and a network is available. If any
     * flag equals 2, an alert is shown instead, with the no-internet or the in-progress text
     * depending on connectivity. With no flag at 2 and no network, nothing happens.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshData() {
        val downStat = database.getDthProgramDownloadStatus()
        Log.e(logTag, " dthOneDay =" + downStat.dayOneFlag + " dthTwoDay=" + downStat.dayTwoFlag + " dthThreeDay =" + downStat.dayThreeFlag)
        val connectivityStatus = NetworkConnectionDetector.getConnectivityStatus(requireContext())
        if (downStat.dayOneFlag != 2 && downStat.dayTwoFlag != 2 && downStat.dayThreeFlag != 2) {
            if (connectivityStatus != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                BoxDialog(
                    requireContext(),
                    getString(R.string.refresh_program_guide_message),
                    getString(R.string.yes),
                    { dialog: Dialog ->
                        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                            Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                        } else {
                            // The shared progress and the bar are reset to 0 before the new
                            // download starts, so figures from an earlier run are not shown when
                            // the group becomes visible.
                            DthDownloadProgressManager.setCurrentProgress(0)
                            requireView().findViewById<ProgressBar>(R.id.fetch_progress_bar).progress = 0
                            requireView().findViewById<TextView>(R.id.fetch_progress_value).text = "(0%)"
                            setProgressUIVisibility(View.VISIBLE)
                            downloadDthMetaData()
                        }
                        dialog.dismiss()
                    },
                    getString(R.string.no),
                    { dialog: Dialog ->
                        dialog.dismiss()
                    }
                ).show()
            }
        } else {
            if (connectivityStatus == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                AlertManager.showOkAlert(requireContext(), R.string.internet_error_title, R.string.internet_alert_dialog_message)
            } else {
                AlertManager.showOkAlert(requireContext(), R.string.dth_refresh_guide_title, R.string.downloading_in_progress)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Restores the title onPause, and onResume sets the appliance name again when this
        // fragment returns.
        activity?.setTitle("Room Control")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Turns on the options menu so onCreateOptionsMenu and onOptionsItemSelected are called
        // for this fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_dth_category, container, false)
        progressDthCat = view.findViewById(R.id.dth_cat_progress)
        // A click listener makes the root view clickable, so touches on empty space are consumed
        // here and do not reach views of the fragment underneath, which stays in place because
        // screens are opened with add.
        view.setOnClickListener {

        }
        return view
    }

    /**
     * Stops all timers, including the download-complete poll, then sets the activity title for the
     * screen being returned to, chosen by callFrom. Unknown or empty callFrom values fall back to
     * the module-setting title.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()
        readCategoryTimer?.cancel()
        checkDownloadingCompleteTimer?.cancel()
        var titleOfNextFrag = ""
        if (activity != null) {
            when (callFrom) {
                "HomeFragment" -> {
                    titleOfNextFrag = getString(R.string.home_remotes)
                }
                "CombinedModule" -> {
                    titleOfNextFrag = database.getDeviceNameForSerialNumber(applianceData.serialNumber)
                }
                "ControlRoomInnerFragment" -> {
                    titleOfNextFrag = resources.getString(R.string.room_control)
                }
                else -> {
                    titleOfNextFrag = getString(R.string.module_setting)
                }
            }
            activity!!.setTitle(titleOfNextFrag)
        }
    }

    /**
     * Shows the room-editing items again that onStart and onCreateOptionsMenu hid; menu_room_done
     * stays hidden.
     */
    override fun onStop() {
        super.onStop()
        Log.e("DthCategoryFragment", "Edit Menu is Visible")
        var menuList = (activity as HomeActivity).centerTitleToolbar?.menu
        if(menuList!=null){
            menuList.findItem(R.id.menu_room_change_order)?.isVisible = true
            menuList.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
            menuList.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
            menuList.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
            menuList.findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    /**
     * Fetches guide metadata on an io thread, then on the main thread builds the day list from the
     * stored start and end dates. Past days other than today are removed; if today remains, the
     * list is cut to two days and DthDataDownloadUtil starts the download, else the progress group
     * is hidden with a toast. A "notExist" response does nothing further, and an error hides the
     * progress only while the view exists.
     */
    @SuppressLint("CheckResult")
    private fun downloadDthMetaData() {
        // Returns when detached, because requireContext below would throw without a context.
        if(context == null) {
            return
        }
        // Same dd-MM-yyyy pattern as getDateFormat, so localDate is directly comparable with the
        // strings in dateArray.
        val df = SimpleDateFormat("dd-MM-yyyy")
        Observable.fromCallable { FetchDthMetaData(requireContext()).fetchMetaDataFromDydb() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ metaResponse ->
                Log.e("meta==", " meta response =" + metaResponse)
                if (metaResponse!="notExist") {
                    // The metadata is read back from the database after the fetch; metaResponse
                    // itself is only compared with "notExist".
                    val metaModel = database.getDthMetaData()!!
                    val startDate = metaModel.start_date
                    val formatDate = metaModel.end_date
                    var dateArray = DateUtil.getDateArray(startDate, formatDate)
                    var currentDate = getCurrentDate()
                    // Example: days D-1, D, D+1 and D+2 become D, D+1 and D+2, because D-1 is in
                    // the past and is not today.
                    dateArray = checkForOldDate(dateArray, currentDate)
                    if (dateArray.contains(currentDate)) {
                        // Example: D, D+1 and D+2 become D and D+1, so at most two days are
                        // downloaded from here.
                        if (dateArray.size > 2) {
                            dateArray =
                                dateArray.take(2).toTypedArray()
                        }
                        val localDate = df.format(Calendar.getInstance().time)
                        // The trim above keeps today, the first date. This catches the case where
                        // the list no longer holds today's date, and then all stored program data is
                        // cleared before the download starts.
                        if (!dateArray.contains(localDate)) {
                            database.clearAllDthProgramData()
                        }
                        DthDataDownloadUtil.startDataDownloadFor(
                            requireContext(),
                            dateArray,
                            false
                        )
                    } else {
                        Log.e(logTag, "CURRENT DATE DATE IS NOT PRESENT IN META DATA")
                        setProgressUIVisibility(View.GONE)
                        Toast.makeText(
                            requireContext(),
                            "CURRENT DATE DATE IS NOT PRESENT IN META DATA",
                            Toast.LENGTH_LONG
                        ).show()
                    }


                    Log.e(logTag, "MetaData : " + metaModel)
                }
            }, {
                // Errors are logged, and the progress group is hidden only while the view still
                // exists, because setProgressUIVisibility calls requireView.
                Log.e(logTag, "Exception in Downloading DthMetaData...")
                it.printStackTrace()
                if (view != null) {
                    setProgressUIVisibility(View.GONE)
                    Toast.makeText(requireContext(), "Unable to access Database. Please check internet connection", Toast.LENGTH_SHORT).show()
                }
            })

    }

    /**
     * Each date parses to midnight of that day, so every earlier day and today itself test as
     * before now; the comparison with currentDate is what keeps today. Future days are kept. Items
     * are removed from a copy, so the loop over dateArray is not disturbed.
     */
    private fun checkForOldDate(dateArray: Array<String>, currentDate: String): Array<String> {
        val sdf = getDateFormat()
        val finalDateArray = arrayListOf<String>()
        finalDateArray.addAll(dateArray)
        for (date in dateArray) {
            val convertedDate = sdf.parse(date)
            if (convertedDate.before(Date())) {
                if (currentDate != date) {
                    finalDateArray.remove(date)
                }
            }
        }
        Log.e(logTag, "DthCategoryFragment() checkForOldDate() dateArr = "+dateArray.print()+"  finalDateArr = "+finalDateArray)
        return finalDateArray.toTypedArray()
    }

    /**
     * Updates the bar and the percentage text on the main thread and shows the progress group if
     * it is hidden. The first update above 50 sets isDataLoaded, and when day one's flag is 0 and
     * day three's is not 2 it stops the completion poll and switches thumbnails to DISPLAY. The
     * 100 case is in the else branch, so it is handled only once isDataLoaded is already true.
     */
    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Int) {
        if(context == null) {
            return
        }
        activity?.runOnUiThread{
            // UPDATE UI
            val progressBar = requireView().findViewById<ProgressBar?>(R.id.fetch_progress_bar) ?: return@runOnUiThread
            if(requireView().findViewById<Group>(R.id.downloading_progress).visibility== View.GONE){
                setProgressUIVisibility(View.VISIBLE)
            }
            progressBar.progress = progress
            requireView().findViewById<TextView>(R.id.fetch_progress_value).text =
                "($progress%)"
            if(!isDataLoaded && progress>50){
                isDataLoaded = true
                val downStat = database.getDthProgramDownloadStatus()
                val dayOneFlag = downStat.dayOneFlag
                if (dayOneFlag == 0 && downStat.dayThreeFlag != 2) {
                    checkDownloadingCompleteTimer?.cancel()
                    displayImageState = "DISPLAY"
                    dthCategoryAdapter.notifyDataSetChanged()
                }
            } else if (progress == 100) {
                setProgressUIVisibility(View.GONE)
                showToast(R.string.downloaded_successfully)
                if(displayImageState == "LOADING") {
                    displayImageState = "DISPLAY"
                    dthCategoryAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * applianceData is set in onViewCreated, which runs before onResume. Registering on every
     * resume keeps replies and progress flowing to this fragment when it comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        activity?.setTitle(applianceData.applianceName)
        awsConnectionClassWithFeedback.addListenerForUI("DthCategoryFragment",this)
        DthDownloadProgressManager.addProgressListener("DthCategoryFragment", this)
    }

    /**
     * Hides the room-editing items each time the fragment starts, undoing onStop, which shows
     * them.
     */
    override fun onStart() {
        super.onStart()
        var menuList = (activity as HomeActivity).centerTitleToolbar?.menu
        if(menuList!=null){
            menuList.findItem(R.id.menu_room_change_order)?.isVisible = false
            menuList.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menuList.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menuList.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            menuList.findItem(R.id.menu_room_done)?.isVisible = false
        }
    }

    /**
     * Order matters: database and applianceData must exist before any lookup, categories must be
     * loaded before the recent-channels label is put at index 0, and the adapter must be attached
     * before any timer or the date watcher calls notifyDataSetChanged. The "applianceId" argument
     * is required; "callFrom" is optional.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {

        }

        onScreen = true
        database = DatabaseManager(requireContext())
        if (getArguments() != null) {
            applianceId = getArguments()!!.getString("applianceId")!!
            applianceData = database.getAppliance(applianceId)
            callFrom = getArguments()?.getString("callFrom") ?: ""
        }

        macId = database.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = database.getModuleType(applianceData.serialNumber)
        frequency = database.getFrequency(applianceData.applianceType,applianceData.brand,applianceData.codeset)
        maxNumberLen = database.getMaxChannelNumberLengthFromBrand(applianceData.brand)

        // With no categories stored yet, the list and remote button are hidden, the loader is
        // shown and ReadCategoryTimer polls the database. Otherwise only the download progress
        // group is set from the day flags.
        getCategoriesFromDb()
        if (categories.size == 0) {
            Log.e(logTag, "cat downloading is in progress ..")
            requireView().findViewById<RecyclerView>(R.id.category_list).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.remote_button).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.category_loader).visibility = View.VISIBLE
            cancelAndStartReadCatTimer()
        }
        else {
            checkAndShowDownloadingProgress()
        }
        channelNameNumberHashMap = database.getDthChannelNameNumberHashMap(applianceData.brand)
        moduleForceLocal = database.getModuleForceLocal(applianceData.serialNumber) == 1
        // Builds the helper that turns a channel key into TCP and IoT payloads; it needs
        // maxNumberLen and moduleTypeModel loaded above.
        dthFunctionsCommonClass = RemoteFunctionsCommonClass(applianceData, database, maxNumberLen, moduleTypeModel)
        Log.e("remote==", "in onCreateView() moduleForceLocal = $moduleForceLocal")

        // Inserted after the empty check, so when no categories were stored this list holds only
        // the label until ReadCategoryTimer replaces it.
        categories.add(0, getString(R.string.recent_channels))
        checkIfDthProgramDataAvailableForDate()
        dthCategoryAdapter = DthCategoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.category_list).adapter = dthCategoryAdapter
        (requireView().findViewById<RecyclerView>(R.id.category_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.category_list).layoutManager = LinearLayoutManager(requireContext())
        // The remote screen is added on top with a back-stack entry, so this fragment and its
        // state stay underneath.
        requireView().findViewById<FloatingActionButton>(R.id.remote_button).setOnClickListener {
            val fragment = DthRemoteFragment()
            fragment.arguments = bundleOf("applianceId" to applianceId)
            fragmentManager!!.beginTransaction().add(getFrameRes(), fragment).addToBackStack("").commit()
        }

        // When the module is reachable locally at startup, an encrypted awss message is sent over
        // TCP, and its reply updates the stored last response method.
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
            sendAwssMessage()
        }

        date = getCurrentDate()
        // The TextClock text changes as the clock ticks, so this watcher works as a day-change
        // check. On a new day the previous day's programs are deleted, the guide check runs for
        // the new day, all rows are rebound and dateChangeListener is told.
        view.findViewById<TextClock>(R.id.txt_temp_clk).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val currDte = getCurrentDate()
                Log.e(logTag, "in onTextChanged() of text Change  date = $date  currDte = $currDte")
                if (date != currDte) {
                    Log.e(logTag, "DATE CHANGED RELOAD... newDate = $currDte DELETE DATA FOR DATE = $date")
                    database.deleteProgramWithDate(date)
                    date = currDte
                    checkIfDthProgramDataAvailableForDate()
                    dthCategoryAdapter.notifyDataSetChanged()
                    dateChangeListener?.onDateChange(date)
                }
            }
        })
    }

    /**
     * Shows the download progress group when any of the three day flags equals 2 and hides it
     * otherwise.
     */
    private fun checkAndShowDownloadingProgress() {
        val downStat= database.getDthProgramDownloadStatus()
        Log.e("progress==", "in DthCategoryFragment() dayOneFlag = " + downStat.dayOneFlag + " dayTwoFlag = " + downStat.dayTwoFlag + " dayThreeFlag = " + downStat.dayThreeFlag)
        when {
            downStat.dayOneFlag == 2 || downStat.dayTwoFlag == 2 || downStat.dayThreeFlag == 2 -> {
                setProgressUIVisibility(View.VISIBLE)
            } else -> {
            setProgressUIVisibility(View.GONE)
        }
        }
    }

    /**
     * When showing the group, the text and bar are first synced to DthDownloadProgressManager's
     * current value, so the group never appears with old numbers. Nothing happens if the group is
     * not in the view.
     */
    @SuppressLint("SetTextI18n")
    private fun setProgressUIVisibility(visibility: Int) {
        val progressView = requireView().findViewById<Group>(R.id.downloading_progress)
        if(progressView!=null){
            progressView.visibility = visibility
            if(visibility==View.VISIBLE){
                requireView().findViewById<TextView>(R.id.fetch_progress_value).text = "("+DthDownloadProgressManager.getCurrentProgress()+"%)"
                requireView().findViewById<ProgressBar>(R.id.fetch_progress_bar).progress =  DthDownloadProgressManager.getCurrentProgress()
            }
        }
    }

    /**
     * The timer fires once after 4 seconds, because the interval equals the duration. The download
     * group is hidden while categories are loading.
     */
    private fun cancelAndStartReadCatTimer() {
        readCategoryTimer?.cancel()

        readCategoryTimer = ReadCategoryTimer(4000, 4000)
        readCategoryTimer?.start()
        requireView().findViewById<Group>(R.id.downloading_progress).visibility = View.GONE
    }

    /**
     * Acts only while a send is pending and only on "CODE-OK" for this appliance's serial. It logs
     * the newest action and, if more than one command was queued, compares lastResponseVersion +
     * iotRequestCount with the module's stored reported version. Example: version 10 at the first
     * send plus 2 sends gives 12, so a reported 12 or more ends the burst with a green flash,
     * while 11 resends the newest command over IoT.
     */
    override fun refreshList(serialNumber: String?, response: String?) {
        if(doesMessageSent){
            if(serialNumber==applianceData.serialNumber && response == "CODE-OK"){
                Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")
                doesMessageSent = false
                showConnectingAlert = false
                if(messageList.size >0 && onScreen){
                    val messageModel = messageList[messageList.size - 1]
                    uploadApplianceLogs(messageModel.buttonAction)
                }
                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread {
                        var lastReportedVersion = database.getResponseVersionFromSerialNumber(serialNumber)
                        Log.e("remote==", "in refreshList() iotRequestCount = $iotRequestCount  lastResponseVersion = $lastResponseVersion reportedVersion = $lastReportedVersion  mesageList = ${messageList.size}")
                        var sendReqVer = lastResponseVersion + iotRequestCount
                        Log.e("remote==", "sendReqVerCount =$sendReqVer reportedVer =$lastReportedVersion")
                        if (sendReqVer <= lastReportedVersion) {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            doesMsgSentSecondTime = false
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            progressCancel(true)
                        }
                        else {
                            Log.e("remote==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                }
                else {
                    // A single queued command, or an empty queue after checkAndSendLastRequest,
                    // means this reply answers the last send, so the burst is closed.
                    cancelTimers()
                    doesMsgSentSecondTime = false
                    messageList.clear()
                    iotRequestCount = 0
                    lastResponseVersion = 0
                    progressCancel(true)
                }
            }
        }
    }

    /**
     * Stops the response, force-local, desired-check, delay and category-read timers; the
     * download-complete poll is left running.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
        readCategoryTimer?.cancel()
    }

    /**
     * Goes through sendIotRequest, so it also counts toward iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        val sIotMessage = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(sIotMessage)
    }

    override fun connectionStatus(status: Int) {

    }

    /**
     * Counts as the desired acknowledgement only while the current command went over IoT.
     */
    override fun subscribeStatus() {
        if(msgSentViaIot){
            doesDesiredReceive = true
        }
    }


    /**
     * Encrypts the literal "awss" keyed with the serial number and drops the last character of the
     * result before sending it over TCP.
     */
    private fun sendAwssMessage() {
        val aesEncryption = AESEncryption()
        val awssMessage = aesEncryption.encrypt(applianceData.serialNumber, "awss")
        val awssMsg = awssMessage.substring(0, awssMessage.length - 1)
        tcpConnectionForAwss(awssMsg)
    }

    /**
     * The port comes from HostSettings "module.port", defaulting to 50505. A "connected" reply, in
     * any case, stores "iot" as the last response method with the current time, and "disconnected"
     * stores "tcp". Other replies and errors change nothing.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        var ipAddress = database.getIpAddress(macId)
        val tcpHelper = TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTCPRequest(awssMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Log.e("remote==", " awss response =" + response)
                if (response != null) {
                    Log.e("remote==", "response =" + response + "  awss response receive So update lastResponseMehod")
                    if (response.equals("connected", true)) {
                        var responseDataModel = database.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        responseDataModel.mLastResponseMethod = "iot"
                        responseDataModel.mLastResponseMili = System.currentTimeMillis().toString()
                        database.upsertModuleResponseTime(responseDataModel)

                    } else if (response.equals("disconnected", true)) {
                        var responseDataModel = database.getResponseDataFromSerialNumber(applianceData.serialNumber)
                        responseDataModel.mLastResponseMethod = "tcp"
                        responseDataModel.mLastResponseMili = System.currentTimeMillis().toString()
                        database.upsertModuleResponseTime(responseDataModel)
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Sends only the newest queued command over the given path, then empties the queue and resets
     * iotRequestCount. The reply therefore finds an empty queue and ends the burst. In force-local
     * mode a TCP send arms ForceLocalTimer instead of ResponseTimer, and an unknown type only
     * clears doesMessageSent.
     */
    private fun checkAndSendLastRequest(executionType : String) {
        val messageModel = getMessageModelFromList()
        when (executionType) {
            "iot" -> {
                doesMessageSent = true
                sendIotRequest(messageModel.iotMessage)
                checkAndStartResponseTimer(executionType)
            }
            "tcp" -> {
                doesMessageSent = true
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                if(moduleForceLocal){
                    checkAndStartForceLocalTimer()
                }else{
                    checkAndStartResponseTimer(executionType)
                }
            }
            else -> {
                doesMessageSent = false
            }
        }
        messageList.clear()
        iotRequestCount= 0
    }

    /**
     * 10 seconds for IoT and 7 for anything else. Because the interval equals the duration,
     * onFinish runs once, and a new call replaces the running timer.
     */
    private fun checkAndStartResponseTimer(executionType: String) {
        responseTimer?.cancel()
        responseTimer = ResponseTimer(if(executionType == "iot") 10000 else 7000,if(executionType == "iot") 10000 else 7000)
        responseTimer?.start()
    }

    /**
     * One-shot 7 second timer; restarting cancels the running one first, so only one is ever live.
     */
    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000,7000)
        forceLocalTimer?.start()
    }

    /**
     * Fires once after 3 seconds; CheckDownloadingCompleteTimer restarts it while day one's flag
     * stays at 2, which turns it into a poll.
     */
    private fun checkAndStartDownloadingCompleteTimer() {
        checkDownloadingCompleteTimer?.cancel()
        checkDownloadingCompleteTimer = CheckDownloadingCompleteTimer(3000,3000)
        checkDownloadingCompleteTimer?.start()
    }

    /**
     * Gives an IoT send 3 seconds to be acknowledged through subscribeStatus before the TCP
     * fallback is tried.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = CountDownToCheckDesiredTimer(3000,3000)
        countDownToCheckDesired?.start()
    }

    /**
     * Starts stage 1 of the DelayTimer ladder and marks isConnecting so that further taps do not
     * start a second ladder.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(requireContext(), "Checking network..", Toast.LENGTH_LONG).show()
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay?.start()
    }

    /**
     * Returns the newest queued command, or a blank model when the queue is empty; a blank model's
     * empty TCP fields make sendTCPRequest do nothing.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var messageModel = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) {
            messageModel = messageList[messageList.size - 1]
        }
        return messageModel
    }

    /**
     * If the stored download date is missing or is not today, all three day flags are reset to 999
     * in the database and in the local copy. Then by day one's flag: 2 picks DISPLAY or shimmer by
     * whether today's data exists; 999 does the same and then, with a network, shows progress and
     * fetches metadata, or without one toasts and returns; 0 goes straight to DISPLAY. Only 2 and
     * a networked 999 start the completion poll; other values change nothing.
     */
    private fun checkIfDthProgramDataAvailableForDate() {
        val downStat= database.getDthProgramDownloadStatus()
        if(downStat.programDownloadDate==null || getCurrentDate()!=downStat.programDownloadDate) {
            setDataDownLoadFlags()
            downStat.dayOneFlag = 999
            downStat.dayTwoFlag = 999
            downStat.dayThreeFlag = 999
        }

        when (downStat.dayOneFlag) {
            2 -> {
                displayImageState = if(database.isDataAvailableForDate(getCurrentDate())) {
                    "DISPLAY"
                } else {
                    "START_SHIMMER"
                }
            }
            999 -> {
                displayImageState = if(database.isDataAvailableForDate(getCurrentDate())) {
                    "DISPLAY"
                } else {
                    "START_SHIMMER"
                }
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                    return
                }
                setProgressUIVisibility(View.VISIBLE)
                downloadDthMetaData()
            }
            0 -> {
                displayImageState = "DISPLAY"
                return
            }
            else -> {
                return
            }
        }
        checkAndStartDownloadingCompleteTimer()
    }

    /**
     * Today as dd-MM-yyyy in the device's default time zone, the format the download status and
     * program tables are compared with here.
     */
    private fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        return getDateFormat().format(calendar.time).toString()
    }

    private fun setDataDownLoadFlags() {
        database.upsertDthDownloadStatusDayFlag("dthProgramDayOne", 999)
        database.upsertDthDownloadStatusDayFlag("dthProgramDayTwo", 999)
        database.upsertDthDownloadStatusDayFlag("dthProgramDayThree", 999)
    }

    /**
     * Shows the spinner, then in force-local mode sends the newest command over TCP once per burst
     * and arms the 7 second force-local timer; later taps only queue. Otherwise checkForMethod
     * picks the path: IoT always sends and arms both the desired check and the response timer, and
     * TCP sends only when no TCP send is pending. With no path, the first failure starts
     * DelayTimer and the next shows an alert, both skipped while isConnecting.
     */
    private fun sendMessage() {
        startProgress()
        if (moduleForceLocal) {
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                val messageModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                checkAndStartForceLocalTimer()
            }
        }
        else {
            val doesModuleResponse = checkForMethod()
            if (doesModuleResponse) {
                val lastResponseMethod = database.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                when (method) {
                    "iot" -> {
                        msgSentViaIot = true
                        msgSentViaTcp = false
                        doesDesiredReceive = false
                        sendMessageViaIot()
                        checkAndStartTimerToCheckDesired()
                    }
                    "tcp" -> {
                        if (!msgSentViaTcp) {
                            if (lastResponseMethod == "tcp") {
                                // let the module know the app is switching to local before sending via TCP
                                if(AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                                    sendAwssMessage()
                                    try {
                                        Thread.sleep(100)
                                        Log.e("remote==", "100ms delay starts")
                                    } catch (e: InterruptedException) {
                                        e.printStackTrace()
                                    }
                                }
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 1")
                                sendMessageViaTcp()
                            }
                            else {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 2")
                                sendMessageViaTcp()
                            }
                        }
                    }
                }
            }
            else {
                if (!isConnecting) {
                    if (!showConnectingAlert) {
                        showConnectingAlert = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please connect to '" + database.getWifiName(applianceData.serialNumber) + "' WiFi network. Please check if module is powered on")
                    }
                }
            }
        }
    }

    /**
     * Resend used by ResponseTimer. It refreshes method and resends the newest command over that
     * path; whatever the stored last response method is, the path in method is the one used, and
     * when checkForMethod finds nothing the previously chosen path is reused.
     */
    private fun checkExecutionTypeAndSendMessage(){
        checkForMethod()
        val lastResponseMethod = database.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        if (method == "iot" && lastResponseMethod == "iot") {
            Log.e("remote==", "Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && lastResponseMethod == "tcp") {
            Log.e("remote==", "Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else {
            when (method) {
                "iot" -> {
                    Log.e("remote==", "Resend Message via IOT")
                    sendMessageViaIot()
                }
                "tcp" -> {
                    Log.e("remote==", "Resend Message via TCP")
                    sendMessageViaTcp()
                }
                else -> {
                    val calculateLastResponse = CalculateResponseDifference()
                    val shouldShowDialog = calculateLastResponse.doesShowAlert(applianceData.serialNumber, database)
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    if (shouldShowDialog) {
                        progressCancel(false)
                        AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                    } else {
                        hideProgress()
                    }

                }
            }
        }
    }

    /**
     * An IoT connection status of 2 wins over local reachability. When neither holds it returns
     * false and leaves method unchanged.
     */
    private fun checkForMethod(): Boolean {
        return if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            method = "iot"
            true
        } else if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
            method = "tcp"
            true
        } else {
            false
        }
    }

    /**
     * Ends a burst's queue and path state; doesMessageSent and doesForceLocalMsgSend2ndTime are
     * not reset here.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    private fun hideProgress() {
        activity?.runOnUiThread {
            progressDthCat.visibility = View.INVISIBLE
        }
    }

    /**
     * Tints the spinner green or red, then after 300 ms hides it and restores the theme tint. The
     * Handler is created inside runOnUiThread, so it posts to the main thread.
     */
    private fun progressCancel(isSuccess: Boolean) {
        activity?.runOnUiThread {
            progressDthCat.indeterminateTintList = ColorStateList.valueOf(if (isSuccess) Color.GREEN else Color.RED)
            Handler().postDelayed({
                progressDthCat.visibility = View.INVISIBLE
                progressDthCat.indeterminateTintList = ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))

            },300)
        }

    }

    private fun startProgress() {
        progressDthCat.visibility = View.VISIBLE
    }

    private fun sendMessageViaIot() {
        doesMessageSent = true
        sendIotRequest(getMessageModelFromList().iotMessage)
        checkAndStartResponseTimer("iot")
    }

    private fun sendMessageViaTcp() {
        doesMessageSent= true
        val messageModel = getMessageModelFromList()
        sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * The version snapshot is taken only on a burst's first send, so refreshList can add the
     * number of sends to it.
     */
    private fun sendIotRequest(iotMessage: String) {
        if(iotRequestCount == 0) {
            lastResponseVersion = database.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount+=1
        Log.e("remote==", "tv remote iot msg== $iotMessage")
        sendMessageUsingIot.sendIotMessage(requireContext(), applianceData.serialNumber, iotMessage)
    }

    /**
     * Does nothing when either raw field is empty. On success it clears showConnectingAlert, logs
     * the newest action and, if more than one command was queued while a send is pending and the
     * screen is live, sends the newest again over TCP; otherwise it ends the burst, resetting the
     * queue, flags and timers, and flashes green. Errors are only printed, so the running timers
     * decide the outcome.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(tcpRawDataLength: String, tcpRawData: String) {
        if (tcpRawDataLength.isNotEmpty() && tcpRawData.isNotEmpty()) {
            val ipAddress = database.getIpAddress(macId)
            val tcpForAppliance = TcpHelperForAppliance(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000)
            tcpForAppliance.makeTCPRequestForAppliances(tcpRawDataLength, tcpRawData,  applianceId, applianceData.serialNumber, database)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    activity?.runOnUiThread {
                        showConnectingAlert = false
                        if(messageList.size >0){
                            val messageModel = messageList[messageList.size - 1]
                            uploadApplianceLogs(messageModel.buttonAction)
                        }
                        if (messageList.size > 1 && doesMessageSent && onScreen) {
                            checkAndSendLastRequest("tcp")
                        }
                        else {
                            cancelTimers()
                            messageList.clear()
                            iotRequestCount = 0
                            doesMessageSent= false
                            msgSentViaTcp = false
                            doesMsgSentSecondTime = false
                            doesForceLocalMsgSend2ndTime = false
                            progressCancel(true)
                        }
                    }
                }, {
                    it.printStackTrace()
                })
        }

    }

    /**
     * A new formatter is built on each call, so no instance is shared between callers or threads.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd-MM-yyyy")
    }

    /**
     * One row per entry of categories; every bind queries the database, so notifyDataSetChanged is
     * how new recents or program data reach the screen.
     */
    inner class DthCategoryAdapter : RecyclerView.Adapter<DthCategoryAdapter.DthCategoryViewHolder>() {

        override fun getItemCount(): Int {
            return categories.size
        }

        /**
         * The recent-channels row reads the brand's recents and other rows read that category's
         * channels. A row with no channels hides its content and returns before the title and list
         * are set. See-all is hidden for empty rows and for recents.
         */
        override fun onBindViewHolder(holder: DthCategoryViewHolder, position: Int) {
            val channelList = if (categories[position] == getString(R.string.recent_channels)) {
                database.getDthRecentChannelsNameList(applianceData.brand)
            } else {
                val category = categories[position]
                database.getDthChannels(category, applianceData.brand)
            }

            holder.itemView.findViewById<TextView>(R.id.see_all).visibility =
                if (channelList.isEmpty() || categories[position] == getString(R.string.recent_channels)) View.GONE else View.VISIBLE
            holder.itemView.findViewById<Group>(R.id.category_items).visibility =
                if (channelList.isEmpty()) View.GONE else View.VISIBLE

            if (channelList.isEmpty()) return
            holder.itemView.findViewById<TextView>(R.id.category).text = categories[position]
            // A new channel adapter is built on every bind, so the inner list always reflects the
            // current database contents and displayImageState.
            holder.itemView.findViewById<RecyclerView>(R.id.channel_list).adapter = DthChannelAdapter(channelList)
            // Opens the EPG for this category on top and registers a callback that rebinds every
            // row when a DthEpgFragment is destroyed. The callback unregisters itself on its first
            // run, so each click adds one that fires once.
            holder.itemView.findViewById<TextView>(R.id.see_all).setOnClickListener {
                val fragment = DthEpgFragment()
                fragment.arguments = bundleOf("dthCategory" to categories[position], "applianceId" to applianceId)
                fragmentManager?.beginTransaction()?.add(getFrameRes(), fragment)?.addToBackStack("")?.commit()
                fragmentManager?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                        super.onFragmentDestroyed(fm, f)
                        if (f is DthEpgFragment) {
                            fm.unregisterFragmentLifecycleCallbacks(this)
                            dthCategoryAdapter.notifyDataSetChanged()
                        }
                    }
                }, false)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DthCategoryViewHolder {
            val view = layoutInflater.inflate(R.layout.dth_category_item, parent, false)
            return DthCategoryViewHolder(view)
        }

        inner class DthCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Lists the channel names of one category; taps send a channel change and long presses open
     * the synopsis.
     */
    inner class DthChannelAdapter(private val channelList: ArrayList<String>) : RecyclerView.Adapter<DthChannelAdapter.DthChannelViewHolder>() {
        override fun getItemCount(): Int {
            return channelList.size
        }

        /**
         * Resets this channel's map entry to an empty program first, so stale details never
         * survive a rebind. In DISPLAY state it reads the program at the current time, falling
         * back to a lookup with -1L when the name is empty or "NA", then loads the thumbnail
         * behind a shimmer that stops when Glide succeeds or fails. Both listener methods return
         * false, so Glide still sets the image or the error drawable itself.
         */
        override fun onBindViewHolder(holder: DthChannelViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.category_channel_name).text = channelList[position]
            channelAndProgramHashMap[channelList[position]] = ProgramModel()
            if(displayImageState == "DISPLAY"){
                var programDetail = database.getProgramData(channelList[position], System.currentTimeMillis())
                if(programDetail.mProgramName == "" || programDetail.mProgramName == "NA"){
                    programDetail = database.getProgramData(channelList[position], -1L)
                }
                channelAndProgramHashMap[channelList[position]] = programDetail
                if(!holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted()) {
                    holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).startShimmer()
                }
                holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).visibility = View.VISIBLE
                Log.e("DthCategoryFragment", "ChannelName : " + channelList[position] + " program: " + programDetail.mProgramName + " url : " + programDetail.url + " ")

                Glide.with(this@DthCategoryFragment)
                    .load(programDetail.epgThumbnailImageURL)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            if (holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted()) {
                                holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).stopShimmer()
                            }
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            if (holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted()) {
                                holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).stopShimmer()
                            }
                            return false
                        }
                    })
                    .override((94 * resources.displayMetrics.density).toInt(), (70 * resources.displayMetrics.density).toInt())
                    .placeholder(ThemeUtils.getResourceId(R.attr.channelImagePlaceHolder,requireContext()))
                    .error(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail,requireContext()))
                    .into(holder.itemView.findViewById<ImageView>(R.id.category_channel_image))
            }else if(displayImageState=="START_SHIMMER"){
                if(!holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted()) {
                    holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).startShimmer()
                }
            }else if(displayImageState=="STOP_SHIMMER"){
                if(holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).isShimmerStarted()) {
                    holder.itemView.findViewById<ShimmerFrameLayout>(R.id.image_shimmer).stopShimmer()
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.category_channel_image).setImageResource(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail,requireContext()))
            }

            // Sends the channel key, adds the channel to the brand's recents and rebinds row 0,
            // the recent-channels row, only when checkInternetConnection allows it.
            holder.itemView.setOnClickListener {
                if (checkInternetConnection()) {
                    generateRequestAndSendMessage(channelNameNumberHashMap[channelList[position]] ?: "")
                    database.addChannelToRecentsStringForBrand(applianceData.brand,channelList[position])
                    dthCategoryAdapter.notifyItemChanged(0)
                }
            }
            // The map always holds an entry for a bound channel, because bind writes one first.
            // The synopsis opens only when a program name is known, and the press is consumed
            // either way.
            holder.itemView.setOnLongClickListener {
                val ProgramModel = channelAndProgramHashMap[channelList[position]]!!
                if(ProgramModel.mProgramName.length >0){
                    showSynopsisDialog(channelList[position], ProgramModel)
                }
                return@setOnLongClickListener true
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DthChannelViewHolder {
            val view = layoutInflater.inflate(R.layout.dth_category_channel_item, parent, false)
            return DthChannelViewHolder(view)
        }

        inner class DthChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * The key string becomes buttonAction, so the log uploaded after the reply reads "set channel
     * <key>".
     */
    private fun generateRequestAndSendMessage(keyString: String) {
        val messageModel = dthFunctionsCommonClass.getTcpIotMessageForDthChannelNumber(keyString)
        messageModel.buttonAction = keyString
        messageList.add(messageModel)
        sendMessage()
    }

    /**
     * Replaces categories with a new list from the database, so the recent-channels label has to
     * be inserted again after every call.
     */
    private fun getCategoriesFromDb() {
        categories = database.getDthChannelCategoryList(applianceData.brand)
        Log.e(logTag, "categories.size = ${categories.size}  categories = $categories")
    }

    /**
     * In force-local mode only local reachability counts, and failure shows the no-communication
     * alert. Otherwise any network will do, and without one the phone vibrates and shows a toast.
     * Returns whether the tap may send.
     */
    private fun checkInternetConnection(): Boolean {
        var returnFalse = true
        if (moduleForceLocal) {
            if (!checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please connect to '" + database.getWifiName(applianceData.serialNumber) + "' WiFi network. Please check if module is powered on")
                returnFalse = false
            }
            return returnFalse
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(requireContext())
                Toast.makeText(context, "Please check internet connection or wifi..", Toast.LENGTH_SHORT).show()
                returnFalse = false
            }
            return returnFalse
        }
    }

    /**
     * Tablet layouts use a different container, so every added screen goes into the frame that the
     * host activity actually has.
     */
    private fun getFrameRes(): Int {
        return if ((activity as HomeActivity?)?.isTab == true) R.id.frame_layout_main_tab else R.id.frame_layout_main
    }



    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * With an empty queue the burst ends quietly. On the first expiry with a path: if the
         * command went over IoT and the path is now TCP, code ok goes over IoT and the command is
         * resent over TCP when the module is local and no TCP send is pending, else an alert is
         * shown. Other paths resend through checkExecutionTypeAndSendMessage. With no path, or on
         * a second expiry, CalculateResponseDifference chooses between a red flash with alert and
         * quietly hiding the spinner.
         */
        @SuppressLint("SetTextI18n")
        override fun onFinish() {
            Log.e("remote==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if(messageList.size>0) {
                // Each burst gets one resend after the response timer expires, and
                // doesMsgSentSecondTime blocks a third. clearAllVariables and a successful reply clear it.
                if (!doesMsgSentSecondTime) { //send message second time
                    if (checkForMethod()) {
                        Log.e("remote==", "msgSentViaIot =$msgSentViaIot method =$method")
                        if (msgSentViaIot && method=="tcp") { //module shift from iot to tcp method
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true
                            Log.e("remote==", "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                            if(checkForLocal.checkForLocalCondition(macId, requireContext(), database)){
                                if(!msgSentViaTcp) {
                                    msgSentViaTcp = true
                                    msgSentViaIot = false
                                    Log.e("remote==", "sendMessageViaTcp 3")
                                    sendMessageViaTcp()
                                    return
                                }
                            }
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(), "Error", "No communication with module. Please turn on mobile data or connect to \"" + database.getWifiName(applianceData.serialNumber) + "\"")
                            return
                        }
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("remote==", "send message second time.")
                        return
                    }
                    else {
                        val calculateLastResponse = CalculateResponseDifference()
                        val shouldShowDialog = calculateLastResponse.doesShowAlert(applianceData.serialNumber, database)
                        if(shouldShowDialog) {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                        } else {
                            clearAllVariables()
                            progressDthCat.visibility = View.INVISIBLE
                        }
                        return
                    }
                }
                val calculateLastResponse = CalculateResponseDifference()
                val shouldShowDialog = calculateLastResponse.doesShowAlert(applianceData.serialNumber, database)
                if(shouldShowDialog) {
                    clearAllVariables()
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                } else {
                    clearAllVariables()
                    progressDthCat.visibility = View.INVISIBLE
                }
            } else {
                clearAllVariables()
                progressDthCat.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Retry ladder for a send that found no path: stage 1 waits 3 seconds, stage 2 another 3, and
     * stage 3 one more. At each expiry a queued command goes over IoT when the status is 2, or
     * over TCP when the module is local; otherwise the next stage starts with a toast, and stage 3
     * gives up with a red flash. An empty queue stops the ladder.
     */
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long, var stage: Int) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (messageList.size > 0) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                }
                else if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                }
                else {
                    when(stage){
                        1 -> {
                            requireActivity().runOnUiThread {
                                showConnectingToast(this@DthCategoryFragment)
                            }
                        }
                        2 -> {
                            requireActivity().runOnUiThread {
                                showSlowInternetToast(this@DthCategoryFragment)
                            }
                        }
                        3 -> {
                            requireActivity().runOnUiThread {
                                showNotConnectedToast(this@DthCategoryFragment)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Last stage: clears the connecting state and the burst, flashes red and tells the user
         * the app could not connect.
         */
        private fun showNotConnectedToast(fragment: DthCategoryFragment) {
            fragment.isConnecting = false
            fragment.clearAllVariables()
            fragment.progressCancel(false)
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT).show()
        }

        private fun showSlowInternetToast(fragment: DthCategoryFragment) {
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.slow_internet_detected), Toast.LENGTH_SHORT).show()
            // The new stage is stored in timerForDelay, so cancelTimers can still stop whichever
            // stage is running.
            fragment.timerForDelay = DelayTimer(1000,1000,3)
            fragment.timerForDelay?.start()
        }

        private fun showConnectingToast(fragment: DthCategoryFragment) {
            Toast.makeText(fragment.requireContext(), fragment.resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show()
            fragment.timerForDelay = DelayTimer(3000,3000,2)
            fragment.timerForDelay?.start()
        }
    }

    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * On the first expiry with commands queued, the newest is resent over TCP if the module is
         * local, the queue is trimmed to that one entry and the timer is armed again. Example:
         * with three queued, subList(0, 2).clear() leaves the newest, so a TCP reply then sees a
         * single entry and ends the burst. If the module is not local, the burst ends as below.
         */
        override fun onFinish() {
            val messageListSize = messageList.size
            // The second expiry ends the burst. An empty queue also ends it.
            if (messageListSize == 0 || doesForceLocalMsgSend2ndTime) {
                val calculateLastResponse = CalculateResponseDifference()
                val shouldShowDialog = calculateLastResponse.doesShowAlert(applianceData.serialNumber, database)
                if (shouldShowDialog) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")

                } else {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    hideProgress()
                }
                return
            }
            doesForceLocalMsgSend2ndTime = true
            if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                Log.e("remote==", " Send Local message second time")
                val messageModel = getMessageModelFromList()
                sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
                messageList.subList(0, messageList.size - 1).clear()
                iotRequestCount = 0
                checkAndStartForceLocalTimer()
            } else {
                val calculateLastResponse = CalculateResponseDifference()
                val shouldShowDialog = calculateLastResponse.doesShowAlert(applianceData.serialNumber, database)
                if (shouldShowDialog) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    progressCancel(false)
                    AlertManager.showOkAlert(requireContext(), "Error", "No communication with module")
                } else {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime = false
                    hideProgress()
                }
            }
        }
    }

    /**
     * Three seconds after an IoT send, if subscribeStatus has not fired and the module is
     * reachable locally, code ok goes out over IoT and the newest command over TCP. The IoT
     * response timer keeps running meanwhile.
     */
    inner class CountDownToCheckDesiredTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if(!doesDesiredReceive){
                if(checkForLocal.checkForLocalCondition(macId, requireContext(), database)){
                    Log.e("remote==", "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val messageModel = getMessageModelFromList()
                    sendTCPRequest(messageModel.tcpRawDataLength,messageModel.tcpRawData)
                }
            }
        }
    }

    /**
     * Waits until two reads in a row return the same non-zero count. Example: the list first holds
     * only the label (size 1); a read of 12 categories differs, so the timer restarts; the next
     * read of 12 matches, so the list is shown and the label is inserted at index 0.
     */
    inner class ReadCategoryTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            val oldCatSize = categories.size
            getCategoriesFromDb()
            val newCatSize = categories.size
            if(categories.size>0 && oldCatSize==newCatSize) {
                requireView().findViewById<ProgressBar>(R.id.category_loader).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.category_list).visibility = View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.remote_button).visibility = View.VISIBLE
                categories.add(0, getString(R.string.recent_channels))
                dthCategoryAdapter.notifyDataSetChanged()
            } else {
                cancelAndStartReadCatTimer()
            }
        }
    }

    /**
     * By day one's flag: 0 stops polling and switches thumbnails to DISPLAY. 2 moves any state
     * other than shimmer or DISPLAY back to shimmer and polls again in 3 seconds. 999 stops, hides
     * the progress, sets "NA" and shows a toast when the category loader is hidden. Any other
     * value simply ends the poll.
     */
    inner class CheckDownloadingCompleteTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            val downStat= database.getDthProgramDownloadStatus()
            Log.e(logTag, "onFinish() of timer To Check Downloading Complete dayOneFlag="+downStat.dayOneFlag)
            requireActivity().runOnUiThread {
                when (downStat.dayOneFlag) {
                    0 -> {
                        checkDownloadingCompleteTimer?.cancel()
                        displayImageState="DISPLAY"
                        dthCategoryAdapter.notifyDataSetChanged()
                    }
                    2 -> {
                        if (displayImageState != "START_SHIMMER" && displayImageState != "DISPLAY") {
                            displayImageState = "START_SHIMMER"
                            dthCategoryAdapter.notifyDataSetChanged()
                        }
                        checkAndStartDownloadingCompleteTimer()
                    }
                    999 -> {
                        checkDownloadingCompleteTimer?.cancel()
                        if(requireView().findViewById<ProgressBar>(R.id.category_loader).visibility == View.GONE) {
                            Toast.makeText(requireContext(), "Unable to access Database. Please check internet connection", Toast.LENGTH_SHORT).show()
                        }
                        setProgressUIVisibility(View.GONE)
                        displayImageState = "NA"
                        dthCategoryAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Builds the action text "set channel <key>" and sends it with the appliance name and its room
     * name, looked up through the appliance's room id.
     */
    fun uploadApplianceLogs(buttonAction : String){
        Log.d("APP_LOGS==","Logs updated from DTH Category Remote")
        val userAction = "set channel $buttonAction"
        val logs = UpdateApplianceLogs(requireContext())
        val applianceName = database.getApplianceName(applianceId)
        val roomName = database.getRoomNameFromRoomId(database.getRoomIdFromApplianceId(applianceId))
        logs.generateAndSendLogs(userAction,applianceName,roomName)
    }

    /**
     * Set once per fragment instance by the first progress update above 50, so the switch to
     * thumbnails in onProgress happens at most once.
     */
    private var isDataLoaded = false
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun showSynopsisDialog(channelName: String, programModel: ProgramModel) {
        if(context == null) {
            return
        }
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dth_synopsis_dialog_layout)
        dialog.setCancelable(false)
        // On the platform Dialog, setCanceledOnTouchOutside(true) also turns cancelable back on,
        // so the back key closes the dialog as well as a touch outside.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val descriptionLabel = dialog.findViewById<TextView>(R.id.description_label)
        descriptionLabel.typeface = ResourcesCompat.getFont(requireContext(),R.font.opensans_semibold)
        // Uses the device's default time zone for both times; mStartMili and mEndMili are epoch
        // milliseconds passed to Calendar.
        val sd: DateFormat = SimpleDateFormat("hh:mm a")
        var calendar = Calendar.getInstance()
        calendar.setTimeInMillis(programModel.mStartMili)
        val startTime = sd.format(calendar.time)
        calendar = Calendar.getInstance()
        calendar.setTimeInMillis(programModel.mEndMili)
        val endTime = sd.format(calendar.time)
        dialog.findViewById<TextView>(R.id.timing_text).text = "${startTime.toUpperCase(
            currentLocale()
        )} - ${endTime.toUpperCase(currentLocale())}"
        dialog.findViewById<TextView>(R.id.genre).text = programModel.genre
        dialog.findViewById<TextView>(R.id.synopsis_text).text = programModel.mSynopsis
        dialog.findViewById<TextView>(R.id.show_title).text = programModel.mProgramName
        dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).startShimmer()
        dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility = View.VISIBLE
        Glide.with(dialog.findViewById<ImageView>(R.id.program_image))
            .load(programModel.url).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    if (dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).isShimmerStarted()) {
                        dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
                    }
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    if (dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).isShimmerStarted()) {
                        dialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
                    }
                    return false
                }
            })
            .placeholder(ThemeUtils.getResourceId(R.attr.channelImagePlaceHolder,requireContext()))
            .error(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail,requireContext()))
            .into(dialog.findViewById<ImageView>(R.id.program_image))
        dialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.cross_image).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.watch_now_button).setOnClickListener {
            dialog.dismiss()
            if(checkInternetConnection()) {
                database.addChannelToRecentsStringForBrand(applianceData.brand,channelName)
                dthCategoryAdapter.notifyItemChanged(0)
                generateRequestAndSendMessage(channelNameNumberHashMap[channelName] ?: "")
            }
        }
        dialog.show()
    }
}
