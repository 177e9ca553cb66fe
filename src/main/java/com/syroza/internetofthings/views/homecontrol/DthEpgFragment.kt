/*
 * Shows a DTH program guide for one appliance in an EPG view and lets a tap on a channel, or on
 * the program now airing, change the set-top box channel through the module. Guide data is
 * downloaded per day by DthDataDownloadUtil. The fragment reads day flags from DatabaseManager,
 * keeps displayImageState at LOADING, DISPLAY or NA, and swaps placeholder or real EPGData into
 * the view as progress callbacks and a polling timer report. Channel commands are queued in
 * messageList and only the newest one is sent, over IoT or TCP, depending on connection state, the
 * stored response method and the force-local setting. CountDownTimer inner classes drive retries,
 * the IoT-to-TCP fallback and failure alerts, and every path that ends an exchange resets the
 * shared send flags, queue and counters.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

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
import com.syroza.internetofthings.utility.showBubblePopup
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.currentLocale
import com.syroza.internetofthings.views.customviews.epg.EPG
import com.syroza.internetofthings.views.customviews.epg.model.EPGChannel
import com.syroza.internetofthings.views.customviews.epg.model.EPGDataImpl
import com.syroza.internetofthings.views.customviews.epg.model.EPGEvent
import com.syroza.internetofthings.views.customviews.epg.util.EPGClickListener
import com.syroza.internetofthings.views.customviews.epg.util.EPGData
import com.syroza.internetofthings.views.customviews.epg.util.EpgDataUtil
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Implements DthDownloadProgressListener for download progress, CallbackForUI for module replies
 * from AWSSubscriptionAndFeedback, and OnDateChangeListener for dates picked in
 * DthCategoryFragment; the registrations are made in onCreate and onResume.
 */
class DthEpgFragment : Fragment(), DthDownloadProgressManager.DthDownloadProgressListener, CallbackForUI,
    DthCategoryFragment.OnDateChangeListener {

    /**
     * True while a command awaits its reply. refreshList ignores CODE-OK messages while it is
     * false, and the TCP reply handler resends the newest command only while it is still set.
     */
    private var doesMessageSent = false
    /**
     * Transport flags for the current tap. msgSentViaTcp also keeps sendMessage from starting
     * another first-time TCP send while one is pending, and msgSentViaIot makes subscribeStatus
     * record a desired-state callback.
     */
    private var msgSentViaTcp = false
    private var msgSentViaIot = false
    /**
     * Limits each tap to one retry from ResponseTimer; it is cleared by clearAllVariables and by a
     * reply that ends the exchange.
     */
    private var doesMsgSentSecondTime = false
    /**
     * Three-stage DelayTimer, started when neither IoT nor the local module is reachable.
     */
    private var timerForDelay: DelayTimer? = null
    /**
     * The first unreachable tap starts the delay timer and sets this flag; a later tap while it is
     * still set shows the no-communication alert instead. Both reply handlers clear it.
     */
    private var showConnectingAlert = false
    /**
     * True while a DelayTimer stage is running, so sendMessage only queues new taps until the
     * stages resolve.
     */
    private var isConnecting = false
    private lateinit var progressDthEpg: ProgressBar
    /**
     * Set by subscribeStatus after an IoT send; CountDownToCheckDesiredTimer falls back to TCP
     * when it is still false 3 s later.
     */
    private var doesDesiredReceive = false
    private var countDownToCheckDesired: CountDownToCheckDesiredTimer? = null
    private lateinit var database: DatabaseManager
    private lateinit var applianceData: ApplianceData
    private var responseTimer: ResponseTimer? = null
    private var forceLocalTimer: ForceLocalTimer? = null
    /**
     * Mac id of the module that owns the appliance's serial number; it is used for the local
     * reachability check and for the module IP lookup before every TCP send.
     */
    private lateinit var macId: String
    private var moduleTypeModel = ModuleType()
    private lateinit var dthFunctionsCommonClass: RemoteFunctionsCommonClass
    private var frequency = ""
    private var category = ""
    private var applianceId = ""
    /**
     * Maximum channel-number length for the brand, passed to RemoteFunctionsCommonClass when it
     * builds channel commands.
     */
    private var maxNumberLen = 0
    private val sendMessageUsingIot: SendMessageUsingIot = SendMessageUsingIot()
    private val checkForLocal: CheckForLocal = CheckForLocal()
    /**
     * Transport picked by checkForMethod, either "iot" or "tcp". It keeps its previous value
     * whenever checkForMethod returns false.
     */
    private var method = "iot"
    private val logTag = "dth==epg"
    /**
     * True from onCreateView until onDestroy; the IoT reply handler skips the log upload and the
     * resend check when it is false.
     */
    private var onScreen = false
    /**
     * Queue of channel commands built from taps. Only the last entry is ever sent. Rapid taps just
     * add entries until a reply or a timer decides whether the newest one still has to go out, and
     * then the queue is cleared.
     */
    private val messageList: ArrayList<ApplianceTcpIotMsgModel> = ArrayList()
    private lateinit var awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback
    private var categoryDialog: PopupWindow? = null
    /**
     * Baseline for a batch of IoT sends: lastResponseVersion is the module's response version read
     * before the batch's first IoT request, and iotRequestCount counts the requests sent since.
     * refreshList compares their sum with the version the module reports.
     */
    private var lastResponseVersion = 0
    private var iotRequestCount = 0
    /**
     * Brand map from the EPG event's channel key to the channel number that watch now sends.
     */
    private var channNumNameHashMap: HashMap<String, String>? = null
    private var hhMMyyyyFormat: SimpleDateFormat? = null
    /**
     * Toolbar menu captured in onStart, so the refresh item can be hidden while the guide is shown
     * and made visible again in onDestroy.
     */
    private lateinit var menuRefresh: Menu
    /**
     * When true, every command goes over TCP only and is checked by ForceLocalTimer instead of
     * ResponseTimer.
     */
    private var moduleForceLocal = false
    /**
     * Set after ForceLocalTimer's single TCP retry; it is reset by a TCP reply or by the final
     * failure handling.
     */
    private var doesForceLocalMsgSend2ndTime = false
    /**
     * Polls the day download flags every 3 s while guide data is being fetched.
     */
    private var checkDownloadingCompleteTimer: CheckDownloadingCompleteTimer? = null
    /**
     * Selects what inflateEpgData shows: "LOADING" shows the loading placeholder, "DISPLAY" shows
     * real rows from the database, and any other value, such as "NA", shows the unavailable
     * placeholder.
     */
    private var displayImageState = "LOADING"
    /**
     * Cached placeholder guides. inflateEpgData builds them on first use, and they are rebuilt
     * when the category or date changes so the placeholder rows match.
     */
    private var loadingEpgData: EPGData? = null
    private var unavailableEpgData: EPGData? = null
    private var categoryBubble: View? = null
    /**
     * Makes the early display in onProgress happen once, at the first report above 50%.
     */
    private var isDataLoaded = false
    /**
     * Selected guide day as dd-MM-yyyy. It stays null until checkAndInitializeDate or a picker
     * sets it, and it changes live while the date picker scrolls.
     */
    private var date: String? = null


    /**
     * Connection status changes are ignored here; the transport is decided for each send by
     * checkForMethod.
     */
    override fun connectionStatus(status: Int) {}

    /**
     * The AWS feedback object and the static date listener are set before any view exists, so
     * dates picked in DthCategoryFragment reach this instance; onDestroy clears the listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        awsConnectionClassWithFeedback = AWSSubscriptionAndFeedback(requireContext())
        DthCategoryFragment.dateChangeListener = this
    }

    @SuppressLint("SimpleDateFormat")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hhMMyyyyFormat = SimpleDateFormat("hh-MM-yyyy")
        val view = inflater.inflate(R.layout.fragment_dth_epg, container, false)
        progressDthEpg = view.findViewById(R.id.dth_epg_progress)

        onScreen = true
        database = DatabaseManager(requireContext())

        // Both arguments are required; a missing applianceId or dthCategory throws on the !! here.
        arguments?.apply {
            applianceId = getString("applianceId")!!
            category = getString("dthCategory")!!
        }

        // The appliance record, module mac id, module type and brand channel data are loaded once
        // here and feed the command builder created below.
        applianceData = database.getAppliance(applianceId)
        macId = database.getMacIdForSerialNumber(applianceData.serialNumber)
        moduleTypeModel = database.getModuleType(applianceData.serialNumber)
        frequency = database.getFrequency(
            applianceData.applianceType,
            applianceData.brand,
            applianceData.codeset
        )
        maxNumberLen = database.getMaxChannelNumberLengthFromBrand(applianceData.brand)
        channNumNameHashMap = database.getDthChannelNameNumberHashMap(applianceData.brand)
        dthFunctionsCommonClass =
            RemoteFunctionsCommonClass(applianceData, database, maxNumberLen, moduleTypeModel)

        // Force-local is stored as an integer flag, and only the value 1 enables it.
        moduleForceLocal = database.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==", "in onCreateView() moduleForceLocal = $moduleForceLocal")
        // When the module is reachable locally, an awss message goes out over TCP at start, and
        // its answer updates the stored last response method for the module.
        if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
            sendAwssMessage()
        }

        // An empty click listener makes the root view clickable, so touches do not fall through to
        // views beneath this fragment.
        view.setOnClickListener {}
        return view
    }

    /**
     * Stops the command timers and also the download poll timer, which cancelTimers does not
     * cover. It then shows the refresh item again and detaches the static date listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()

        if (menuRefresh.findItem(R.id.menu_refresh) != null)
            menuRefresh.findItem(R.id.menu_refresh).isVisible = true

        checkDownloadingCompleteTimer?.cancel()
        DthCategoryFragment.dateChangeListener = null
    }

    /**
     * Builds a full-screen dialog for one program with its start and end time, genre, synopsis,
     * title and image, and shows a shimmer until Glide delivers the image. Watch now is offered
     * only for the program currently on air, and it tunes the box to that program's channel.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun showSynopsisDialog(event: EPGEvent) {
        context?.let {
            val synopsisDialog = Dialog(it)
            synopsisDialog.setContentView(R.layout.dth_synopsis_dialog_layout)
            synopsisDialog.setCancelable(false)
            synopsisDialog.setCanceledOnTouchOutside(true)
            synopsisDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            synopsisDialog.window?.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            synopsisDialog.findViewById<TextView>(R.id.description_label).typeface =
                ResourcesCompat.getFont(requireContext(), R.font.opensans_semibold)

            // Start and end millis are shown as 12-hour times and then uppercased, so 21:30 to
            // 22:00 reads "09:30 PM - 10:00 PM".
            val dateFormatter = SimpleDateFormat("hh:mm a")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = event.start
            val start = dateFormatter.format(calendar.time)

            calendar.timeInMillis = event.end
            val end = dateFormatter.format(calendar.time)
            synopsisDialog.findViewById<TextView>(R.id.timing_text).text =
                "${start.uppercase(currentLocale())} - ${end.uppercase(currentLocale())}"

            synopsisDialog.findViewById<TextView>(R.id.genre).text =
                event.genre
            synopsisDialog.findViewById<TextView>(R.id.synopsis_text).text =
                event.synopsis
            synopsisDialog.findViewById<TextView>(R.id.show_title).text =
                event.title
            synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).startShimmer()
            synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility =
                View.VISIBLE
            // Both listener methods return false, so Glide still sets the loaded drawable or the
            // error drawable on the ImageView itself.
            Glide.with(synopsisDialog.findViewById<ImageView>(R.id.program_image))
                .load(event.url)
                .listener(object : RequestListener<Drawable?> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility =
                            View.GONE
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                })
                .placeholder(ThemeUtils.getResourceId(R.attr.channelImagePlaceHolder, requireContext()))
                .error(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail, requireContext()))
                .into(synopsisDialog.findViewById<ImageView>(R.id.program_image))

            // For a past or future program, watch now and its divider are hidden together.
            if (!event.isCurrent()) {
                synopsisDialog.findViewById<Button>(R.id.watch_now_button).visibility = View.GONE
                synopsisDialog.findViewById<View>(R.id.border_middle).visibility = View.GONE
            }

            synopsisDialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
                synopsisDialog.dismiss()
            }
            synopsisDialog.findViewById<ImageView>(R.id.cross_image).setOnClickListener {
                synopsisDialog.dismiss()
            }
            synopsisDialog.findViewById<Button>(R.id.watch_now_button)
                .setOnClickListener {
                    synopsisDialog.dismiss()
                    // Nothing is sent unless checkInternetConnection passes; when it fails, it has
                    // already shown its own alert or toast.
                    if (checkInternetConnection()) {
                        database.addChannelToRecentsStringForBrand(
                            applianceData.brand,
                            event.channel
                        )
                        // The event's channel key must be present in the brand map; an empty
                        // number found there is sent as "0".
                        var selectedChannel = channNumNameHashMap!![event.channel]!!
                        if (selectedChannel.isEmpty())
                            selectedChannel = "0"

                        Log.e("remote==", "ChannelNumber =$selectedChannel")
                        generateRequestAndSendMessage(selectedChannel)
                    }
                }
            synopsisDialog.show()
        }
    }

    /**
     * Starts the guide with buttonType 0, which allows a metadata download, then wires the EPG
     * click callbacks and the remote button.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {}
        initEpg(0)
        requireView().findViewById<EPG>(R.id.epg).setEPGClickListener(object : EPGClickListener {
            override fun onEventClicked(
                channelPosition: Int,
                eventPosition: Int,
                event: EPGEvent
            ) {
                // Placeholder rows carry the loading or unavailable title, so tapping them opens
                // no synopsis.
                if (event.title != resources.getString(R.string.epg_info_unavailable)
                    && event.title != resources.getString(R.string.epg_loading)
                )
                    showSynopsisDialog(event)

            }

            // A channel header tap sends that channel's number and records the channel's name as a
            // recent channel for the brand.
            override fun onChannelClicked(position: Int, epgChannel: EPGChannel) {
                if (checkInternetConnection()) {
                    Log.e(
                        "remote==",
                        "ChannelNumber =" + epgChannel.channelNumber + " ChannelName = " +
                                requireView().findViewById<EPG>(R.id.epg)
                                    .findViewById<TextView>(R.id.channel_name)
                    )

                    generateRequestAndSendMessage(epgChannel.channelNumber)
                    database.addChannelToRecentsStringForBrand(applianceData.brand, epgChannel.name)

                }
            }

            // Decides whether the day picker may open. A single-day metadata range, or any day
            // flag at 2, only shows a toast. A day-one or day-two flag of 999, or both at 0, opens
            // the picker with today and the later metadata dates. Any other mix shows the internet
            // alert. Branches that open a dialog yield null, so no toast follows.
            override fun onDayClicked() {
                val statusModel = database.getDthProgramDownloadStatus()
                Log.e(
                    logTag,
                    "in DthEpgFragment onDayClicked() dayOneFlag=${statusModel.dayOneFlag} dayTwoFlag = " +
                            "${statusModel.dayTwoFlag} dayThreeFlag = ${statusModel.dayThreeFlag}"
                )
                val metaData = database.getDthMetaData()

                val toast = if (metaData != null && metaData.start_date == metaData.end_date) {
                    Toast.makeText(requireContext(), "Only one day data available..", LENGTH_SHORT)
                } else {
                    if (statusModel.dayOneFlag == 2 ||
                        statusModel.dayTwoFlag == 2 ||
                        statusModel.dayThreeFlag == 2
                    ) {
                        Toast.makeText(requireContext(), R.string.wait_while_downloading, LENGTH_SHORT)
                    } else if (statusModel.dayOneFlag == 999 || statusModel.dayTwoFlag == 999) {
                        val todayDate = getCurrentDate()
                        val availableDates =
                            DateUtil.getDateArray(metaData!!.start_date, metaData.end_date)
                        // The current date is passed as the value that Cancel restores.
                        showDatePickerDialog(checkForOldDate(availableDates, todayDate), date!!)
                        null
                    } else if (statusModel.dayOneFlag == 0 &&
                        statusModel.dayTwoFlag == 0
                    ) {
                        val todayDate = getCurrentDate()
                        val availableDates =
                            DateUtil.getDateArray(metaData!!.start_date, metaData.end_date)
                        showDatePickerDialog(checkForOldDate(availableDates, todayDate), date!!)
                        null
                    } else {
                        AlertManager.showOkAlert(
                            requireContext(),
                            R.string.internet_error_title,
                            R.string.internet_alert_dialog_message
                        )
                        null
                    }
                }

                toast?.show()
            }

            override fun onResetButtonClicked() {
                requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
            }
        })

        // Opens DthRemoteFragment for the same appliance over the main frame and adds it to the
        // back stack, so Back returns to the guide.
        requireView().findViewById<FloatingActionButton>(R.id.remote_button).setOnClickListener {
            val fragmentManager: FragmentManager? = fragmentManager
            if (fragmentManager != null) {
                val fragmentTransaction: FragmentTransaction? =
                    fragmentManager.beginTransaction()
                if (fragmentTransaction != null) {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_top,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    fragmentTransaction.add(
                        R.id.frame_layout_main,
                        DthRemoteFragment().apply {
                            arguments = bundleOf(
                                "applianceId" to applianceId
                            )
                        }
                    )
                    fragmentTransaction.addToBackStack("")
                    fragmentTransaction.commit()
                }
            }
        }
    }

    /**
     * Chooses IoT when the shared IoT status is 2, or TCP when the module is reachable locally.
     * When neither holds, the return inside the else branch leaves the function before the
     * assignment, so method keeps its old value and false is returned.
     */
    private fun checkForMethod(): Boolean {
        method =
            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) "iot"
            else {
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), database))
                    "tcp"
                else
                    return false
            }

        return true
    }

    /**
     * Handles a CODE-OK reply for this appliance's serial number while a command is pending. The
     * log for the newest tap is uploaded first. With several queued taps, the module's reported
     * response version then decides whether the newest command still needs sending.
     */
    override fun refreshList(moduleType: String, message: String) {
        if (doesMessageSent) {
            if (moduleType == applianceData.serialNumber && message == "CODE-OK") {
                Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")
                doesMessageSent = false
                showConnectingAlert = false
                if (messageList.size > 0 && onScreen)
                    uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)

                if (messageList.size > 1 && onScreen) {
                    activity?.runOnUiThread {
                        val reportedVersion = database.getResponseVersionFromSerialNumber(moduleType)
                        Log.e(
                            "remote==",
                            "in refreshList() iotRequestCount = $iotRequestCount  lastResponseVersion = " +
                                    "$lastResponseVersion reportedVersion = $reportedVersion" +
                                    "  mesageList = ${messageList.size}"
                        )
                        // Resend only the latest request when the module has not yet reported all sent ones
                        val sendReqVerCount = lastResponseVersion + iotRequestCount
                        Log.e("remote==", "sendReqVerCount =$sendReqVerCount reportedVer =$reportedVersion")
                        // Example: lastResponseVersion 5 and iotRequestCount 3 give 8. A reported
                        // version of 8 or more means all three requests were handled, so state is
                        // reset and the spinner flashes green; a reported version of 7 resends the
                        // newest command over IoT.
                        if (sendReqVerCount <= reportedVersion) {
                            Log.e("remote==", "No NEED TO SEND LAST REQUEST")
                            cancelTimers()
                            doesMsgSentSecondTime = false
                            messageList.clear()
                            iotRequestCount = 0
                            lastResponseVersion = 0
                            progressCancel(true)
                        } else {
                            Log.e("remote==", "SEND LAST REQUEST")
                            checkAndSendLastRequest("iot")
                        }
                    }
                } else {
                    // A single queued tap, or a fragment no longer on screen, ends the exchange
                    // here: the timers stop, the counters reset and the spinner flashes green.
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
     * Matters only after an IoT send. It records that the desired state was acknowledged, so the 3
     * s check does not switch to TCP.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot)
            doesDesiredReceive = true
    }

    /**
     * Sends only the newest queued command over the given transport and restarts the matching
     * timer; in force-local mode, a TCP send is guarded by ForceLocalTimer instead. The queue and
     * the IoT counter are then emptied, so the next reply is judged against a fresh batch.
     */
    private fun checkAndSendLastRequest(method: String) {
        val tcpIotMsgModel = getMessageModelFromList()
        when (method) {
            "iot" -> {
                doesMessageSent = true
                sendIotRequest(tcpIotMsgModel.iotMessage)
                checkAndStartResponseTimer(method)
            }

            "tcp" -> {
                doesMessageSent = true
                sendTCPRequest(tcpIotMsgModel.tcpRawDataLength, tcpIotMsgModel.tcpRawData)
                if (moduleForceLocal) {
                    checkAndStartForceLocalTimer()
                } else {
                    checkAndStartResponseTimer(method)
                }
            }

            else -> doesMessageSent = false
        }

        messageList.clear()
        iotRequestCount = 0
    }

    /**
     * Builds the command for a channel number, keeps the number as buttonAction for the appliance
     * log text, and queues the command before sending.
     */
    private fun generateRequestAndSendMessage(channelNumber: String) {
        val tcpIotMsgModel =
            dthFunctionsCommonClass.getTcpIotMessageForDthChannelNumber(channelNumber)
        tcpIotMsgModel.buttonAction = channelNumber
        messageList.add(tcpIotMsgModel)
        sendMessage()
    }


    /**
     * Fetches DTH metadata on the IO scheduler and, unless the result is "notExist", starts a
     * download for the remaining dates in its range. buttonType 0 downloads all but the last two
     * dates, and buttonType 1 downloads only the last date and starts the completion poll. Any
     * other buttonType, or a range of two dates or fewer, downloads every remaining date.
     */
    @SuppressLint("CheckResult")
    private fun downloadDthMetaData(buttonType: Int) {
        // Returns at once when the fragment is detached, because requireContext is used inside.
        if (context == null) return
        Observable.fromCallable { FetchDthMetaData(requireContext()).fetchMetaDataFromDydb() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ meta ->
                Log.e("meta==", " meta response =$meta")
                if (meta != "notExist") {
                    val metaData = database.getDthMetaData()!!
                    val availableDates =
                        DateUtil.getDateArray(metaData.start_date, metaData.end_date)
                    val todayDate = getCurrentDate()

                    // Past dates other than today are dropped first; see checkForOldDate.
                    val mDateArr = checkForOldDate(availableDates, todayDate)

                    if (mDateArr.contains(todayDate)) {
                        // Example: metadata dates D, D+1, D+2 and D+3 with today D give four
                        // entries. buttonType 0 then downloads D and D+1, while buttonType 1
                        // downloads D+3 only.
                        val finalDateArr =
                            if (mDateArr.size > 2) {
                                when (buttonType) {
                                    0 -> {
                                        val arrWithoutLastTwo = mDateArr.take(mDateArr.size - 2)
                                        val calendar: Calendar = Calendar.getInstance()
                                        val hhMMyyyyDate = getDateFormat().format(calendar.time)
                                        if (!arrWithoutLastTwo.contains(hhMMyyyyDate))
                                            database.clearAllDthProgramData()

                                        arrWithoutLastTwo.toTypedArray()
                                    }
                                    1 -> arrayOf(mDateArr.last())

                                    else -> mDateArr
                                }
                            } else
                                mDateArr

                        // The third argument is true only for the single last-date download
                        // requested from the day picker.
                        when (buttonType) {
                            1 -> {
                                DthDataDownloadUtil.startDataDownloadFor(
                                    requireContext(),
                                    finalDateArr, true
                                )
                                checkAndStartDownloadingCompleteTimer()
                            }
                            else -> DthDataDownloadUtil.startDataDownloadFor(
                                requireContext(),
                                finalDateArr,
                                false
                            )
                        }
                    } else {
                        // When today is missing from the metadata, nothing is downloaded and the
                        // progress group is hidden.
                        Log.e(logTag, "CURRENT DATE DATE IS NOT PRESENT IN META DATA")
                        setProgressUIVisibility(View.GONE)
                        Toast.makeText(
                            requireContext(),
                            "CURRENT DATE DATE IS NOT PRESENT IN META DATA", LENGTH_LONG
                        ).show()
                    }

                    Log.e(logTag, "MetaData : $metaData")
                }
            }, {
                Log.e(logTag, "Exception in Downloading DthMetaData...")
                it.printStackTrace()
            })
    }

    /**
     * Check made before any command. In force-local mode the module must be reachable locally, and
     * the alert names the module's WiFi network; in other modes any network connection is enough.
     * It returns false after showing its message.
     */
    private fun checkInternetConnection(): Boolean {
        if (moduleForceLocal) {
            if (!checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                AlertManager.showOkAlert(
                    requireContext(),
                    "Error",
                    "No communication with module. Please connect to '${database.getWifiName(applianceData.serialNumber)}' WiFi network. Please check if module is powered on"
                )
                return false
            }
        } else if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            VibrationUtil.createVibration(requireContext())
            Toast.makeText(
                context,
                "Please check internet connection or wifi..",
                LENGTH_SHORT
            ).show()
            return false
        }

        return true
    }

    /**
     * Retry path used by ResponseTimer. checkForMethod refreshes method, and the stored response
     * method for the serial number is read; the command then goes over IoT or TCP according to
     * method.
     */
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val executionType = database.getResponseMethodFromSerialNumber(applianceData.serialNumber)

        when {
            method == "iot" && executionType == "iot" -> {
                Log.e("remote==", "Resend Message via IOT method == executionType")
                sendMessageViaIot()
            }
            method == "tcp" && executionType == "tcp" -> {
                Log.e("remote==", "Resend Message via TCP method == executionType")
                sendMessageViaTcp()
            }
            method == "iot" -> {
                Log.e("remote==", "Resend Message via IOT")
                sendMessageViaIot()

            }
            method == "tcp" -> {
                Log.e("remote==", "Resend Message via TCP")
                sendMessageViaTcp()
            }
            else -> {
                if (CalculateResponseDifference().doesShowAlert(
                        applianceData.serialNumber,
                        database
                    )
                ) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    progressCancel(false)
                    AlertManager.showOkAlert(
                        requireContext(),
                        "Error",
                        "No communication with module"
                    )
                } else {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    hideProgress()
                }
            }
        }
    }

    /**
     * Hides the spinner without the green or red flash of progressCancel.
     */
    private fun hideProgress() {
        activity?.runOnUiThread {
            progressDthEpg.visibility = View.INVISIBLE
        }
    }

    /**
     * Resets the per-tap send state. doesMessageSent, showConnectingAlert and the force-local
     * retry flag are not touched here.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    /**
     * Shows the download progress group while any day flag is 2 and hides it otherwise.
     */
    private fun checkAndShowDownloadingProgress() {
        val statusModel = database.getDthProgramDownloadStatus()
        Log.e(
            "progress==",
            "in DthEpgFragment() dayOneFlag = ${statusModel.dayOneFlag} dayTwoFlag = " +
                    "${statusModel.dayTwoFlag} dayThreeFlag = ${statusModel.dayThreeFlag}"
        )

        if (statusModel.dayOneFlag == 2 ||
            statusModel.dayTwoFlag == 2 ||
            statusModel.dayThreeFlag == 2
        ) {
            setProgressUIVisibility(View.VISIBLE)
        } else {
            setProgressUIVisibility(View.GONE)
        }
    }

    /**
     * When the group is shown, the bar and the percent text start from
     * DthDownloadProgressManager's current value; onProgress updates them afterwards.
     */
    @SuppressLint("SetTextI18n")
    private fun setProgressUIVisibility(visibility: Int) {
        requireView().findViewById<Group>(R.id.epg_downloading_progress).visibility = visibility
        if (visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.epg_fetch_progress_value).text =
                "(${DthDownloadProgressManager.getCurrentProgress()}%)"
            requireView().findViewById<ProgressBar>(R.id.epg_fetch_progress_bar).progress =
                DthDownloadProgressManager.getCurrentProgress()
        }
    }

    /**
     * A single 3 s check after an IoT send; starting it again cancels any check still pending.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = CountDownToCheckDesiredTimer(3000, 3000)
        countDownToCheckDesired?.start()
    }

    /**
     * Sends a raw command over TCP to the module's stored IP on the configured port, 50505 by
     * default. It sends only when both the length and the data are non-empty, so the empty model
     * returned for an empty queue sends nothing. Any status emitted counts as a reply: the newest
     * tap is logged, and then either the newest queued command is resent or all send state is
     * reset with a green flash.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(tcpDataLen: String, tcpData: String) {
        if (tcpDataLen.isNotEmpty() && tcpData.isNotEmpty()) {
            val tcpHelperForAppliance =
                TcpHelperForAppliance(database.getIpAddress(macId), HostSettings.get("module.port", "50505").toInt(), 8000)

            tcpHelperForAppliance.makeTCPRequestForAppliances(
                tcpDataLen, tcpData,
                applianceId, applianceData.serialNumber,
                database
            )
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ status ->
                    activity?.runOnUiThread {
                        if (messageList.size > 0)
                            uploadApplianceLogs(messageList[messageList.size - 1].buttonAction)

                        showConnectingAlert = false
                        when {
                            // Several taps arrived while waiting, so only the newest one is sent
                            // again.
                            messageList.size > 1 && doesMessageSent && onScreen -> {
                                checkAndSendLastRequest("tcp")
                            }
                            else -> {
                                cancelTimers()
                                doesMsgSentSecondTime = false
                                doesForceLocalMsgSend2ndTime = false
                                messageList.clear()
                                iotRequestCount = 0
                                doesMessageSent = false
                                msgSentViaTcp = false

                                progressCancel(true)
                            }
                        }
                    }
                }, {
                    // Errors are only printed here; no send state is reset on this path.
                    it.printStackTrace()
                })
        }
    }

    /**
     * Sends the encrypted awss message to the module over TCP and stores the answer, with the
     * current time, as the module's last response method. "connected" stores iot and
     * "disconnected" stores tcp, both matched case-insensitively; other answers and errors change
     * nothing.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val tcpHelper = TCPHelper(database.getIpAddress(macId), HostSettings.get("module.port", "50505").toInt(), 8000)
        tcpHelper.makeTCPRequest(awssMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ awssResponse ->
                Log.e("remote==", " awss response =$awssResponse")
                if (awssResponse != null) {
                    Log.e(
                        "remote==",
                        "response =$awssResponse  awss response receive So update lastResponseMehod"
                    )
                    when {
                        awssResponse.equals("connected", true) -> {
                            val responseModel =
                                database.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseModel.mLastResponseMethod = "iot"
                            responseModel.mLastResponseMili = System.currentTimeMillis().toString()
                            database.upsertModuleResponseTime(responseModel)
                        }
                        awssResponse.equals("disconnected", true) -> {
                            val responseModel =
                                database.getResponseDataFromSerialNumber(applianceData.serialNumber)
                            responseModel.mLastResponseMethod = "tcp"
                            responseModel.mLastResponseMili = System.currentTimeMillis().toString()
                            database.upsertModuleResponseTime(responseModel)
                        }
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Cancels the command timers only; the download poll timer is cancelled separately.
     */
    private fun cancelTimers() {
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    /**
     * The module's response version is read only before the first IoT request of a batch, so
     * refreshList can later tell how many of the requests were acknowledged.
     */
    private fun sendIotRequest(messageToSend: String) {
        if (iotRequestCount == 0)
            lastResponseVersion =
                database.getResponseVersionFromSerialNumber(applianceData.serialNumber)

        iotRequestCount++
        Log.e("remote==", "tv remote iot msg== $messageToSend")
        sendMessageUsingIot.sendIotMessage(
            requireContext(),
            applianceData.serialNumber,
            messageToSend
        )
    }

    /**
     * Waits 10 s for an IoT reply and 7 s for a TCP reply before ResponseTimer retries or fails.
     */
    private fun checkAndStartResponseTimer(method: String) {
        responseTimer?.cancel()
        val duration = when (method) {
            "iot" -> 10000L
            else -> 7000L
        }

        responseTimer = ResponseTimer(duration, duration)
        responseTimer?.start()
    }

    private fun checkAndStartForceLocalTimer() {
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer?.start()
    }

    /**
     * This timer restarts itself while day one is still downloading, which turns it into a 3 s
     * poll.
     */
    private fun checkAndStartDownloadingCompleteTimer() {
        checkDownloadingCompleteTimer?.cancel()
        checkDownloadingCompleteTimer =
            CheckDownloadingCompleteTimer(3000, 3000)
        checkDownloadingCompleteTimer?.start()
    }

    /**
     * Three seconds after starting, reads the day flags and decides what to show. Day one at 0
     * shows real rows, 2 keeps polling, and 999 shows the unavailable guide with a toast. The
     * outer test sends LOADING with flags 0, 0 and 999 straight to the unavailable guide.
     */
    inner class CheckDownloadingCompleteTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            val statusModel = database.getDthProgramDownloadStatus()
            Log.e(
                logTag,
                "onFinish() of timer To Check Downloading Complete dayOneFlag=" +
                        "${statusModel.dayOneFlag} dayTwoFlag = ${statusModel.dayTwoFlag} dayThreeFlag = " +
                        "${statusModel.dayThreeFlag}"
            )
            requireActivity().runOnUiThread {

                // Example: state LOADING with flags 0, 0 and 999 skips the when and shows the
                // unavailable guide, while state DISPLAY with day one at 0 stops polling and loads
                // real rows.
                if (displayImageState != "LOADING" ||
                    statusModel.dayOneFlag != 0 ||
                    statusModel.dayTwoFlag != 0 ||
                    statusModel.dayThreeFlag != 999
                ) {
                    when {
                        statusModel.dayOneFlag == 0 -> {
                            checkDownloadingCompleteTimer?.cancel()
                            displayImageState = "DISPLAY"
                            inflateEpgData()
                            return@runOnUiThread
                        }
                        statusModel.dayOneFlag == 2 -> {
                            if (displayImageState != "LOADING" && displayImageState != "DISPLAY")
                                displayImageState = "LOADING"

                            checkAndStartDownloadingCompleteTimer()
                            return@runOnUiThread
                        }

                        statusModel.dayOneFlag == 999 -> {
                            if (checkDownloadingCompleteTimer != null)
                                checkDownloadingCompleteTimer!!.cancel()

                            Toast.makeText(
                                requireContext(),
                                "Unable to access Database. Please check internet connection", LENGTH_SHORT
                            ).show()
                            setProgressUIVisibility(View.GONE)
                            displayImageState = "NA"
                            inflateEpgData()

                            return@runOnUiThread
                        }
                        else -> run { }
                    }
                } else {
                    if (checkDownloadingCompleteTimer != null)
                        checkDownloadingCompleteTimer!!.cancel()

                    Toast.makeText(
                        requireContext(),
                        "Unable to access Database. Please check internet connection", LENGTH_SHORT
                    ).show()
                    setProgressUIVisibility(View.GONE)
                    displayImageState = "NA"
                    inflateEpgData()

                    return@runOnUiThread
                }
            }
        }
    }

    /**
     * Waits while neither transport is available and checks again when it expires. If IoT or local
     * reachability is back, the newest command is sent at once. Otherwise stage 1 (3 s) leads to
     * stage 2 (3 s), and stage 3 (1 s) gives up, so a tap waits about 7 s before failing. Nothing
     * happens if the queue has been emptied meanwhile.
     */
    inner class DelayTimer(millisInFuture: Long, countDownInterval: Long, var delayStage: Int) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if (messageList.size > 0) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else {
                    if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                        isConnecting = false
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        sendMessageViaTcp()
                    } else {
                        requireActivity().runOnUiThread {
                            when (delayStage) {
                                1 -> {
                                    Toast.makeText(
                                        requireContext(),
                                        resources.getString(R.string.connecting_to_server), Toast.LENGTH_SHORT
                                    ).show()
                                    timerForDelay = DelayTimer(3000, 3000, 2).apply { start() }
                                }
                                2 -> {
                                    Toast.makeText(
                                        requireContext(),
                                        resources.getString(R.string.slow_internet_detected),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    timerForDelay = DelayTimer(1000, 1000, 3).apply { start() }
                                }
                                3 -> {
                                    isConnecting = false
                                    clearAllVariables()
                                    progressDthEpg.visibility = View.INVISIBLE
                                    Toast.makeText(
                                        requireContext(),
                                        resources.getString(R.string.not_able_to_connect), Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Seven-second check after a force-local TCP command; a reply cancels it through cancelTimers.
     */
    inner class ForceLocalTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // Force-local mode allows one TCP retry per tap, and the retry restarts this timer.
            // Because the retry sets the flag, the next expiry goes straight to the failure
            // handling below.
            if (messageList.size != 0 && !doesForceLocalMsgSend2ndTime) {
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                    Log.e("remote==", " Send Local message second time")
                    val tcpIotMsgModel = getMessageModelFromList()
                    sendTCPRequest(tcpIotMsgModel.tcpRawDataLength, tcpIotMsgModel.tcpRawData)
                    // Every entry except the resent newest one is dropped, so a later reply logs
                    // and handles just that command.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    checkAndStartForceLocalTimer()
                    return
                }
            }

            // CalculateResponseDifference chooses between the no-communication alert with a red
            // flash and a quiet hide of the spinner.
            val showAlert = CalculateResponseDifference().doesShowAlert(
                applianceData.serialNumber,
                database
            )
            messageList.clear()
            iotRequestCount = 0
            msgSentViaTcp = false
            msgSentViaIot = false
            doesForceLocalMsgSend2ndTime = false
            if (showAlert) {
                progressCancel(false)
                AlertManager.showOkAlert(
                    requireContext(),
                    "Error",
                    "No communication with module"
                )
            } else {
                hideProgress()
            }
        }
    }

    /**
     * Fires when no reply came within the transport's wait. If commands are queued and no retry
     * has been made yet, it sends once more. When the first try went by IoT and only the local
     * module is reachable now, code ok is published over IoT and the command goes by TCP;
     * otherwise checkExecutionTypeAndSendMessage resends it. When no transport is available, or
     * the retry was already used, state is cleared and CalculateResponseDifference chooses between
     * the alert and a quiet hide.
     */
    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Log.e(
                "remote==",
                " messagesList = " + messageList.size + " doesMsgSentSecondTime = " + doesMsgSentSecondTime
            )
            if (messageList.size > 0) {
                // Each tap gets one retry. doesMsgSentSecondTime prevents a second retry and is
                // cleared by clearAllVariables or a successful reply.
                if (!doesMsgSentSecondTime) {
                    if (checkForMethod()) {
                        Log.e(
                            "remote==",
                            "msgSentViaIot =$msgSentViaIot method =$method"
                        )
                        if (msgSentViaIot && method == "tcp") {
                            sendCodeOkWhenIotToLocal()
                            doesMsgSentSecondTime = true
                            Log.e(
                                "remote==",
                                "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent."
                            )
                            // The TCP fallback runs only if TCP was not already used for this tap;
                            // otherwise the alert suggests mobile data or the module's WiFi
                            // network.
                            if (checkForLocal.checkForLocalCondition(
                                    macId,
                                    requireContext(),
                                    database
                                ) && !msgSentViaTcp
                            ) {
                                msgSentViaTcp = true
                                msgSentViaIot = false
                                Log.e("remote==", "sendMessageViaTcp 3")
                                sendMessageViaTcp()
                            } else {
                                clearAllVariables()
                                progressCancel(false)
                                AlertManager.showOkAlert(
                                    requireContext(),
                                    "Error",
                                    "No communication with module. Please turn on mobile data or connect to \"" +
                                            database.getWifiName(applianceData.serialNumber) + "\""
                                )
                            }
                        } else {
                            doesMsgSentSecondTime = true
                            checkExecutionTypeAndSendMessage()
                            Log.e("remote==", "send message second time.")
                        }
                    } else {
                        if (CalculateResponseDifference().doesShowAlert(
                                applianceData.serialNumber,
                                database
                            )
                        ) {
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(
                                requireContext(),
                                "Error",
                                "No communication with module"
                            )
                        } else {
                            clearAllVariables()
                            progressDthEpg.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    if (CalculateResponseDifference().doesShowAlert(
                            applianceData.serialNumber,
                            database
                        )
                    ) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(
                            requireContext(),
                            "Error",
                            "No communication with module"
                        )
                    } else {
                        clearAllVariables()
                        progressDthEpg.visibility = View.INVISIBLE
                    }
                }
            } else {
                clearAllVariables()
                progressDthEpg.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sends an appliance log entry "set channel <number>" together with the appliance and room
     * names; it is called on each reply for the newest tap.
     */
    fun uploadApplianceLogs(buttonAction: String) {
        Log.d("APP_LOGS==", "Logs updated from DTH EPG Remote")
        val text = "set channel $buttonAction"
        val updateApplianceLogs = UpdateApplianceLogs(
            requireContext()
        )
        updateApplianceLogs.generateAndSendLogs(
            text,
            database.getApplianceName(applianceId),
            database.getRoomNameFromRoomId(database.getRoomIdFromApplianceId(applianceId))
        )
    }

    /**
     * Shows the spinner; progressCancel or hideProgress hides it again.
     */
    private fun startProgress() {
        progressDthEpg.visibility = View.VISIBLE
    }

    /**
     * Encrypts "awss" with the serial number and drops the last character of the result before the
     * TCP send.
     */
    private fun sendAwssMessage() {
        val aesEncryption = AESEncryption()
        val awssMessageEncrypted =
            aesEncryption.encrypt(applianceData.serialNumber, "awss")
        val msgToSendToAwsModule = awssMessageEncrypted.substring(0, awssMessageEncrypted.length - 1)
        tcpConnectionForAwss(msgToSendToAwsModule)
    }

    /**
     * Publishes a desired state of code ok over IoT. It goes through sendIotRequest, so it also
     * advances iotRequestCount.
     */
    private fun sendCodeOkWhenIotToLocal() {
        sendIotRequest("{\"state\":{\"desired\":{\"code\":\"ok\"}}}")
    }

    /**
     * Entry point for each tap. In force-local mode, TCP is used once per tap until a reply or a
     * failure resets msgSentViaTcp. Otherwise, when a transport is available, TCP is used whenever
     * method is tcp and no TCP send is pending, and IoT is used whenever method is iot, followed
     * by the 3 s desired check. With no transport, the first tap starts the delay stages and a
     * later tap shows the alert.
     */
    private fun sendMessage() {
        startProgress()
        if (moduleForceLocal) {
            // Further taps while a TCP send is pending are only queued; the reply handler sends
            // the newest one.
            if (!msgSentViaTcp) {
                Log.e("remote==", " Send Local message first time")
                val tcpIotMsgModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(tcpIotMsgModel.tcpRawDataLength, tcpIotMsgModel.tcpRawData)
                checkAndStartForceLocalTimer()
            }
        } else {
            if (checkForMethod()) {
                val executionType =
                    database.getResponseMethodFromSerialNumber(applianceData.serialNumber)

                when {
                    method != "iot" || executionType != "iot" ->
                        if (method == "tcp" && executionType == "tcp" && !msgSentViaTcp) {
                            // When the IoT status is 2, the awss message goes out first and this
                            // thread pauses 100 ms before the TCP command.
                            if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                                sendAwssMessage() //Sent before the local command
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
                        } else when (method) {
                            "tcp" -> {
                                if (!msgSentViaTcp) {
                                    msgSentViaTcp = true
                                    msgSentViaIot = false
                                    Log.e("remote==", "sendMessageViaTcp 2")
                                    sendMessageViaTcp()
                                }
                            }
                            "iot" -> {
                                msgSentViaIot = true
                                msgSentViaTcp = false
                                doesDesiredReceive = false
                                sendMessageViaIot()
                                checkAndStartTimerToCheckDesired()
                            }
                        }
                    else -> {
                        msgSentViaIot = true
                        msgSentViaTcp = false
                        doesDesiredReceive = false
                        sendMessageViaIot()
                        checkAndStartTimerToCheckDesired()
                    }
                }
            } else {
                // While the delay stages run, new taps are only queued.
                if (!isConnecting) {
                    if (!showConnectingAlert) {
                        showConnectingAlert = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(
                            requireContext(),
                            "Error",
                            "No communication with module. Please connect to '" + database.getWifiName(
                                applianceData.serialNumber
                            ) + "' WiFi network. Please check if module is powered on"
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts stage 1 of DelayTimer after showing a toast.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(
            requireContext(),
            "Checking network..", Toast.LENGTH_LONG
        ).show()
        timerForDelay = DelayTimer(3000, 3000, 1).apply { start() }
    }

    /**
     * Three seconds after an IoT send, if no desired-state callback arrived and the module is
     * reachable locally, code ok is published over IoT and the newest command goes over TCP. The
     * IoT ResponseTimer started by sendMessageViaIot keeps running.
     */
    inner class CountDownToCheckDesiredTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            if (!doesDesiredReceive) {
                if (checkForLocal.checkForLocalCondition(macId, requireContext(), database)) {
                    Log.e(
                        "remote==",
                        "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP"
                    )
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true

                    val tcpIotMsgModel = getMessageModelFromList()
                    sendTCPRequest(tcpIotMsgModel.tcpRawDataLength, tcpIotMsgModel.tcpRawData)
                }
            }
        }
    }

    /**
     * Sends the newest queued command over TCP and starts the 7 s reply timer.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val tcpIotMsgModel = getMessageModelFromList()
        sendTCPRequest(tcpIotMsgModel.tcpRawDataLength, tcpIotMsgModel.tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    /**
     * Sends the newest queued command over IoT and starts the 10 s reply timer.
     */
    private fun sendMessageViaIot() {
        doesMessageSent = true
        val sendMessageModel = getMessageModelFromList()
        sendIotRequest(sendMessageModel.iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Returns the newest queued command, or an empty model when the queue is empty.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var tcpIotMsgModel = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) tcpIotMsgModel = messageList[messageList.size - 1]

        return tcpIotMsgModel
    }

    /**
     * Tints the spinner green for success or red for failure, then after 300 ms hides it and
     * restores the theme tint.
     */
    private fun progressCancel(isSuccess: Boolean) {
        activity?.let {
            it.runOnUiThread {
                progressDthEpg.indeterminateTintList = if (isSuccess)
                    ColorStateList.valueOf(Color.GREEN)
                else
                    ColorStateList.valueOf(Color.RED)

                // Handler() binds to the main looper here because this runs inside runOnUiThread.
                Handler().postDelayed({
                    progressDthEpg.visibility = View.INVISIBLE

                    progressDthEpg.indeterminateTintList =
                        ColorStateList.valueOf(ThemeUtils.getData(R.attr.tintColor, requireContext()))
                }, 300)
            }
        }
    }

    /**
     * Turns on the toolbar arrow, which toggles the category popup, shows the category as the
     * title, and registers for module replies and download progress under the "DthEpgFragment"
     * key.
     */
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.centerTitleToolbar?.setArrowVisibility(true)
        (activity as HomeActivity?)?.setToolbarArrowClickListener { selected ->
            if (selected)
                showCategoryDialog()
            else
                categoryDialog?.dismiss()
        }

        activity?.setTitle(category)

        awsConnectionClassWithFeedback.addListenerForUI("DthEpgFragment", this)
        DthDownloadProgressManager.addProgressListener("DthEpgFragment", this)
    }

    /**
     * Restores the appliance name as the title and removes the toolbar arrow and its listener.
     */
    override fun onPause() {
        super.onPause()
        activity?.setTitle(applianceData.applianceName)
        (activity as HomeActivity?)?.centerTitleToolbar?.setArrowVisibility(false)
        (activity as HomeActivity?)?.setToolbarArrowClickListener(null)
    }

    /**
     * Shows a popup under the toolbar with the brand's channel categories as chips, with the
     * current category checked. Apply switches the category and rebuilds the guide for the current
     * display state. Cancel closes the popup, and any dismissal reverts the toolbar arrow.
     */
    @SuppressLint("InflateParams")
    private fun showCategoryDialog() {
        categoryBubble = layoutInflater.inflate(R.layout.category_bubble_layout, null)

        categoryDialog = PopupWindow(categoryBubble)

        val categoriesList = database.getDthChannelCategoryList(applianceData.brand)

        categoryBubble!!.findViewById<RecyclerView>(R.id.category_list_rv).apply {
            adapter = CategoryListAdapter(
                categoriesList,
                categoriesList.indexOf(category)
            )
            // FlexboxLayoutManager lets the chips wrap across lines.
            layoutManager = FlexboxLayoutManager(this@DthEpgFragment.context)
        }

        (activity as HomeActivity?)?.let {
            val toolbar = it.centerTitleToolbar ?: return@let

            // The toolbar's position in the window anchors the bubble.
            val anchorLocation = IntArray(2)
            toolbar.getLocationInWindow(anchorLocation)
            categoryDialog?.showBubblePopup(categoryBubble, anchorLocation, toolbar)
        }

        categoryBubble!!.findViewById<Button>(R.id.apply_filter_button).setOnClickListener {

            val selectedCategory =
                categoriesList[(categoryBubble!!.findViewById<RecyclerView>(R.id.category_list_rv).adapter as CategoryListAdapter).getSelected()]
            // In DISPLAY, the loading placeholder for the new category appears at once and the
            // real rows load in the background. In NA, the unavailable placeholder is rebuilt for
            // the new category. In LOADING, with the progress bar visible, the loading placeholder
            // is rebuilt.
            if (category != selectedCategory) {
                category = selectedCategory
                activity?.setTitle(category)
                if (displayImageState == "DISPLAY") {
                    checkAndInitializeDate()
                    loadingEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_loading),
                            date!!
                        )
                    )
                    requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
                    requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
                    inflateEpgData()
                }

                if (displayImageState == "NA") {
                    unavailableEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_info_unavailable),
                            date!!
                        )
                    )
                    inflateEpgData()
                } else {
                    if (requireView().findViewById<ProgressBar>(R.id.epg_fetch_progress_bar).visibility == View.VISIBLE) {
                        if (displayImageState == "LOADING") {
                            checkAndInitializeDate()
                            loadingEpgData = EPGDataImpl(
                                EpgDataUtil.INSTANCE.getMockData(
                                    requireContext(),
                                    category,
                                    applianceData.brand,
                                    resources.getString(R.string.epg_loading),
                                    date!!
                                )
                            )
                            requireView().findViewById<EPG>(R.id.epg)
                                .setEPGData(loadingEpgData!!)
                            requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
                        }
                    }
                }
            }
            categoryDialog?.dismiss()
        }
        categoryBubble!!.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            categoryDialog?.dismiss()
        }
        categoryDialog?.setOnDismissListener {
            (activity as HomeActivity?)?.revertArrow()
        }
    }

    /**
     * Hides the toolbar refresh item while the guide is visible; the host must be HomeActivity
     * with a toolbar menu.
     */
    override fun onStart() {
        super.onStart()
        menuRefresh = ((activity as HomeActivity).centerTitleToolbar?.menu)!!
        menuRefresh.findItem(R.id.menu_refresh).isVisible = false

    }

    /**
     * The timers stop when the fragment is no longer visible, so a pending command gets no retry
     * or alert after that.
     */
    override fun onStop() {
        super.onStop()
        cancelTimers()
    }

    /**
     * Sets displayImageState from the stored day flags. When the download date is missing or is
     * not today, all three flags are reset to 999, both in storage and in the local model. Day one
     * at 0 shows the loading placeholder, and real rows follow in inflateEpgData. A flag of 2
     * shows data if today is already stored and starts polling. A flag of 999 either marks NA when
     * offline or starts polling and, for a buttonType other than 1, a metadata download.
     */
    private fun checkIfDthProgramDataAvailableForDate(buttonType: Int) {
        val statusModel = database.getDthProgramDownloadStatus()
        if (
            statusModel.programDownloadDate == null ||
            getCurrentDate() != statusModel.programDownloadDate
        ) {
            setDataDownLoadFlags()
            statusModel.dayOneFlag = 999
            statusModel.dayTwoFlag = 999
            statusModel.dayThreeFlag = 999
        }

        when (statusModel.dayOneFlag) {
            0 -> {
                displayImageState = "DISPLAY"
                checkAndInitializeDate()
                loadingEpgData = EPGDataImpl(
                    EpgDataUtil.INSTANCE.getMockData(
                        requireContext(),
                        category,
                        applianceData.brand,
                        resources.getString(R.string.epg_loading),
                        date!!
                    )
                )
                requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
                requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
            }
            2 -> {
                // Example: day one is still downloading but today's rows are already stored, which
                // gives DISPLAY; otherwise the state is LOADING until the poll or a progress
                // report switches it.
                displayImageState = if (database.isDataAvailableForDate(getCurrentDate()))
                    "DISPLAY"
                else
                    "LOADING"

                if (displayImageState == "DISPLAY") {
                    checkAndInitializeDate()
                    loadingEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_loading),
                            date!!
                        )
                    )
                    requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
                    requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
                }
                checkAndStartDownloadingCompleteTimer()
            }

            999 -> {
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    displayImageState = "NA"
                    Toast.makeText(
                        context,
                        "Please check internet connection or wifi..",
                        LENGTH_SHORT
                    )
                        .show()
                } else {
                    displayImageState = if (database.isDataAvailableForDate(getCurrentDate()))
                        "DISPLAY"
                    else
                        "LOADING"
                    checkAndStartDownloadingCompleteTimer()
                    setProgressUIVisibility(View.VISIBLE)
                    // A date change (buttonType 1) relies on downloads already started and only
                    // polls.
                    if (buttonType != 1)
                        downloadDthMetaData(0)
                }
            }
        }
    }

    /**
     * Leaves a non-empty date untouched. Otherwise it uses the first metadata date that is today
     * or later, or today when none remain. Metadata must already be stored.
     */
    private fun checkAndInitializeDate() {
        if (date != null && date!!.isNotEmpty()) return

        val metaData = database.getDthMetaData()!!
        val availableDates = checkForOldDate(
            DateUtil.getDateArray(metaData.start_date, metaData.end_date),
            getCurrentDate()
        )
        date = if (availableDates.isNotEmpty()) availableDates[0] else getCurrentDate()
    }

    /**
     * Today formatted as dd-MM-yyyy, the form checkForOldDate and the stored download date
     * comparison both use.
     */
    private fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        return getDateFormat().format(calendar.time)!!
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateFormat() =
        SimpleDateFormat("dd-MM-yyyy")

    /**
     * A date picked in DthCategoryFragment reloads the guide with buttonType 1, which skips the
     * metadata download.
     */
    override fun onDateChange(newDate: String) {
        date = newDate
        initEpg(1)
    }


    /**
     * The progress UI, the display state and the guide data are set in this order because
     * inflateEpgData reads the state that the check sets.
     */
    private fun initEpg(type: Int) {
        checkAndShowDownloadingProgress()

        checkIfDthProgramDataAvailableForDate(type)
        inflateEpgData()
    }


    /**
     * Pushes data for displayImageState into the EPG view. DISPLAY starts an asynchronous database
     * load and returns at once; LOADING and every other state use cached placeholder guides built
     * on first use.
     */
    private fun inflateEpgData() {
        Log.e("fff==", "in inflateEpgData() displayImageState = $displayImageState")
        val mEpgData = when (displayImageState) {
            "LOADING" -> {
                if (loadingEpgData == null) {
                    checkAndInitializeDate()
                    loadingEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_loading),
                            date!!
                        )
                    )
                }
                loadingEpgData
            }
            "DISPLAY" -> {
                Log.e(logTag, "test date = $date")
                loadData()
                return
            }

            else -> {
                if (unavailableEpgData == null) {
                    if (date == null)
                        date = getCurrentDate()

                    unavailableEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_info_unavailable),
                            date!!
                        )
                    )
                }

                unavailableEpgData
            }
        }

        // mEpgData is non-null because both placeholder branches fill their cache before returning
        // it.
        requireView().findViewById<EPG>(R.id.epg).setEPGData(mEpgData!!)

        requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
    }


    /**
     * Single-choice chip list: tapping a chip stores its position and rebinds all items, so only
     * the tapped chip stays checked. selected starts at the current category's index, which
     * indexOf gives as -1 when the category is absent.
     */
    inner class CategoryListAdapter(
        private val categoryList: ArrayList<String>,
        private var selected: Int
    ) :
        RecyclerView.Adapter<CategoryListAdapter.CategoryChipViewHolder>() {

        override fun getItemCount(): Int {
            return categoryList.size
        }

        fun getSelected() = selected

        fun setSelected(selected: Int) {
            this.selected = selected
        }

        override fun onBindViewHolder(holder: CategoryChipViewHolder, position: Int) {
            holder.itemView.findViewById<CheckBox>(R.id.category_text).text = categoryList[position]

            holder.itemView.findViewById<CheckBox>(R.id.category_text).setOnClickListener {
                selected = position
                notifyDataSetChanged()
            }

            holder.itemView.findViewById<CheckBox>(R.id.category_text).isChecked = selected == position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryChipViewHolder {
            val mView = layoutInflater.inflate(R.layout.category_chip_item, parent, false)
            return CategoryChipViewHolder(mView)
        }

        inner class CategoryChipViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * Shows the given dates as weekday, day and month labels in a non-wrapping NumberPicker
     * positioned at the current date. Scrolling writes date directly; Cancel restores currentDate,
     * and OK loads the picked day when it differs.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun showDatePickerDialog(dateArr: Array<String>, currentDate: String) {
        if (context == null) return

        val oldFormat = SimpleDateFormat("dd-MM-yyyy")
        val formatter = SimpleDateFormat("EEE, d MMM")

        val newFormatList = ArrayList<String>(dateArr.size)
        dateArr.forEach {
            // Each dd-MM-yyyy string is parsed and reformatted for display, while dateArr keeps
            // the original strings for lookups.
            newFormatList.add(formatter.format(oldFormat.parse(it)))
        }

        val dateSelectDialog = Dialog(requireContext())
        dateSelectDialog.setCancelable(false)
        dateSelectDialog.setCanceledOnTouchOutside(false)
        dateSelectDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dateSelectDialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        dateSelectDialog.setContentView(R.layout.dth_date_picker_dialog)

        dateSelectDialog.findViewById<NumberPicker>(R.id.date_picker).displayedValues =
            newFormatList.toTypedArray()
        dateSelectDialog.findViewById<NumberPicker>(R.id.date_picker).maxValue = dateArr.size - 1
        dateSelectDialog.findViewById<NumberPicker>(R.id.date_picker).wrapSelectorWheel = false
        dateSelectDialog.findViewById<NumberPicker>(R.id.date_picker).value = dateArr.indexOf(date)

        dateSelectDialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            // Cancel puts back the date that was current when the picker opened, undoing any
            // changes made by scrolling.
            date = currentDate
            dateSelectDialog.dismiss()
        }

        // A missing date defaults to the first offered day, so OK has a value to compare.
        if (date == null || date!!.isEmpty())
            date = dateArr[0]

        dateSelectDialog.findViewById<Button>(R.id.ok_button).setOnClickListener {
            // OK with an unchanged date only closes the dialog.
            if (currentDate != date)
                getDateIndexFromDatesArray(date!!, dateArr)

            dateSelectDialog.dismiss()
        }

        dateSelectDialog.findViewById<NumberPicker>(R.id.date_picker)
            .setOnValueChangedListener { _, _, newVal ->
                date = dateArr[newVal]
                Log.e("dth==", "Date Selected : $date")
            }
        dateSelectDialog.show()
    }

    /**
     * Parsed dates fall at midnight, so today also counts as before now and is kept only by the
     * todayDate check. Example: D-1, D and D+1 with today D give D and D+1.
     */
    private fun checkForOldDate(dateArr: Array<String>, todayDate: String): Array<String> {
        val mDateArr = ArrayList<String>()
        mDateArr.addAll(dateArr)
        dateArr.forEach {
            if (getDateFormat().parse(it).before(Date())) {
                if (todayDate != it)
                    mDateArr.remove(it)
            }
        }

        Log.e(
            logTag,
            "DthEpgFragment() checkForOldDate() dateArr = ${dateArr.print()}" +
                    "  finalDateArr = $mDateArr"
        )
        return mDateArr.toTypedArray()
    }

    /**
     * Loads the picked day. When more than two dates are offered, the last metadata date has its
     * own download. With a day-three flag of 0 it is read from the database; otherwise it is
     * downloaded with buttonType 1 under a loading placeholder, or marked NA when offline. Any
     * other date is read from the database straight away.
     */
    private fun getDateIndexFromDatesArray(date: String, dateArr: Array<String>) {
        val metaData = database.getDthMetaData()
        val statusModel = database.getDthProgramDownloadStatus()

        if (date == metaData?.end_date && dateArr.size > 2) {
            if (statusModel.dayThreeFlag == 0) {
                // date is already set when this runs, so this call leaves it unchanged.
                checkAndInitializeDate()
                loadingEpgData = EPGDataImpl(
                    EpgDataUtil.INSTANCE.getMockData(
                        requireContext(),
                        category,
                        applianceData.brand,
                        resources.getString(R.string.epg_loading),
                        date
                    )
                )
                requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
                requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
                loadData()
            } else {
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    displayImageState = "NA"
                    Toast.makeText(
                        context,
                        "Please check internet connection or wifi..",
                        LENGTH_SHORT
                    )
                        .show()
                    return
                } else {
                    displayImageState = "LOADING"
                    // Progress restarts at 0 for this single-day download.
                    DthDownloadProgressManager.setCurrentProgress(0)
                    setProgressUIVisibility(View.VISIBLE)
                    downloadDthMetaData(1)
                    loadingEpgData = EPGDataImpl(
                        EpgDataUtil.INSTANCE.getMockData(
                            requireContext(),
                            category,
                            applianceData.brand,
                            resources.getString(R.string.epg_loading),
                            date
                        )
                    )
                    requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
                    requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
                    return
                }
            }
        } else {
            checkAndInitializeDate()
            loadingEpgData = EPGDataImpl(
                EpgDataUtil.INSTANCE.getMockData(
                    requireContext(),
                    category,
                    applianceData.brand,
                    resources.getString(R.string.epg_loading),
                    date
                )
            )
            requireView().findViewById<EPG>(R.id.epg).setEPGData(loadingEpgData!!)
            requireView().findViewById<EPG>(R.id.epg).recalculateAndRedraw(true)
            loadData()
        }
    }

    /**
     * Reads the programs for the category and date on the IO scheduler and sets them on the EPG
     * view. Callers do not keep the returned Disposable.
     */
    @SuppressLint("CheckResult")
    private fun loadData(): Disposable {
        return Observable.fromCallable {
            checkAndInitializeDate()
            EpgDataUtil.INSTANCE.getEpgDataFromDb(
                requireContext(), category,
                applianceData.brand, date!!
            )
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError {
                Log.e("dth==", "in DthEpgFragment Error in inflateEpgWithData()..")
            }
            .subscribe({ it ->
                val epg = view?.findViewById<EPG>(R.id.epg)
                // If the view is gone by the time the IO result arrives, the result is dropped.
                if (epg != null) {
                    Log.d("EpgData", it.toString())
                    epg.setEPGData(EPGDataImpl(it))
                    epg.recalculateAndRedraw(true)
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Writes 999 for all three days, the same value checkIfDthProgramDataAvailableForDate then
     * sets on its model copy.
     */
    private fun setDataDownLoadFlags() {
        database.upsertDthDownloadStatusDayFlag("dthProgramDayOne", 999)
        database.upsertDthDownloadStatusDayFlag("dthProgramDayTwo", 999)
        database.upsertDthDownloadStatusDayFlag("dthProgramDayThree", 999)
    }

    /**
     * Download progress callback, posted to the UI thread. The first report above 50% shows real
     * rows early if day one is done and day three is not downloading. A report of 100% hides the
     * progress group, shows a toast and displays real rows if the state is still LOADING or day
     * three is complete.
     */
    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Int) {
        if (context == null) return
        activity?.runOnUiThread {
            if (requireView().findViewById<ProgressBar>(R.id.epg_fetch_progress_bar) == null) return@runOnUiThread

            requireView().findViewById<ProgressBar>(R.id.epg_fetch_progress_bar).progress =
                progress
            requireView().findViewById<TextView>(R.id.epg_fetch_progress_value).text =
                "($progress%)"

            if (!isDataLoaded && progress > 50) {
                isDataLoaded = true
                val statusModel = database.getDthProgramDownloadStatus()
                // Show the first day's programs as soon as they are available
                if (statusModel.dayOneFlag == 0 && statusModel.dayThreeFlag != 2) {
                    checkDownloadingCompleteTimer?.cancel()
                    displayImageState = "DISPLAY"
                    inflateEpgData()
                }
            } else if (progress == 100) {
                setProgressUIVisibility(View.GONE)
                showToast(R.string.downloaded_successfully)
                checkDownloadingCompleteTimer?.cancel()
                val statusModel = database.getDthProgramDownloadStatus()
                if (displayImageState == "LOADING" || statusModel.dayThreeFlag == 0) {
                    displayImageState = "DISPLAY"
                    inflateEpgData()

                }
            }
        }
    }
}
