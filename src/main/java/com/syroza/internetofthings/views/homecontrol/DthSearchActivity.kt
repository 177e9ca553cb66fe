/*
 * Shows a search screen over program guide entries for one DTH appliance, and when the user picks
 * a program whose mIsCurrent is "yes" it sends that channel's number to the module over IoT or
 * local TCP. Each edit in the search field starts a FilterResults background query, sometimes
 * after a short CountDownTimerForResult delay, and its result replaces filteredPrograms, which
 * DthSearchResultAdapter draws. Tapping play or Watch now appends a request to messageList, and
 * sendMessage picks a route through checkForMethod and the stored response method. ResponseTimer,
 * DesiredCheckTimer, DelayTimer and ForceLocalTimer then retry, switch route or give up. Replies
 * come back through refreshList for IoT and through the TCP subscription for local sends, and each
 * either clears the queue or sends only its newest entry. The flags msgSentViaIot, msgSentViaTcp,
 * doesMessageSent and the two second-attempt flags are shared state that every timer and reply
 * handler reads and resets.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RemoteFunctionsCommonClass
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.VibrationUtil
import com.syroza.internetofthings.utility.dismissKeyboard
import com.syroza.internetofthings.utility.printStr
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.showKeyboard
import com.syroza.internetofthings.utility.dth_download.DthDownloadProgressManager
import com.syroza.internetofthings.views.customviews.currentLocale
import com.syroza.internetofthings.views.customviews.epg.util.EPGUtil
import com.facebook.shimmer.ShimmerFrameLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class DthSearchActivity : AppCompatActivity(), CallbackForUI {

    /**
     * Set to true by subscribeStatus while an IoT send is in flight. DesiredCheckTimer falls back
     * to TCP only when this is still false 3 s after the publish.
     */
    private var doesDesiredReceive = false
    private lateinit var dthFunctionsCommonClass: RemoteFunctionsCommonClass
    private lateinit var db: DatabaseManager
    private lateinit var progressDthSearch: ProgressBar
    private var onScreen = false
    /**
     * The background search currently running. A new one replaces it on each qualifying edit, and
     * the old one is cancelled first, so a cancelled AsyncTask never reaches onPostExecute and
     * only the latest query can fill the list.
     */
    private var mFilterResults: FilterResults? = null
    /**
     * The delay timer for queries of two or more characters. It is cancelled on every edit, so
     * only the last edit in a quick burst starts a search.
     */
    private var mCountDownTimerForResult: CountDownTimerForResult? = null
    private var maxNumberLen = 0
    private var moduleTypeModel: ModuleType = ModuleType()
    private lateinit var applianceData: ApplianceData
    private var timerForDelay: DelayTimer? = null
    private var mSearchResultAdapter: DthSearchResultAdapter? = null
    private val sendMessageUsingIot = SendMessageUsingIot()
    private val checkForLocal = CheckForLocal()
    private lateinit var macId: String
    /**
     * The list the adapter reads directly. It is replaced wholesale rather than mutated, so every
     * replacement is followed by notifyDataSetChanged to keep getItemCount in step.
     */
    private var filteredPrograms = ArrayList<ProgramModel>()
    private var tempFilteredPrograms = ArrayList<ProgramModel>()
    /**
     * Queue of channel requests. Only the newest entry is ever sent, through
     * getMessageModelFromList. A size above one when a reply arrives means the user tapped another
     * channel while waiting.
     */
    private val messageList: ArrayList<ApplianceTcpIotMsgModel> = ArrayList()
    private var frequency = ""
    private var msgSentViaTcp = false
    private var msgSentViaIot = false
    /**
     * Counts IoT publishes since the last reset, code-ok messages included. Together with
     * lastResponseVersion it predicts the reported version once every publish has been applied.
     */
    private var iotRequestCount = 0
    /**
     * Maps a channel name to its number for this brand. A name missing from the map yields null,
     * and then no request is queued.
     */
    private lateinit var channelNameNumber:HashMap<String,String>
    private lateinit var  awsConnectionClassWithFeedback: AWSSubscriptionAndFeedback
    private var responseTimer: ResponseTimer? = null
    private var countDownToCheckDesired: DesiredCheckTimer? = null
    private  var forceLocalTimer: ForceLocalTimer? = null
    private var currentDate = ""
    /**
     * Holds "iot" or "tcp" as last chosen by checkForMethod. When no route is found it keeps its
     * previous value.
     */
    private var method = "iot"
    private var doesMessageSent = false
    private var applianceId = ""
    /**
     * True while a DelayTimer chain runs, so sendMessage does not start a second chain or show the
     * alert during it.
     */
    private var isConnecting = false
    /**
     * The first send with no route starts the delay chain. A later one, while this is still true,
     * shows the error alert instead. It is cleared when a TCP or IoT reply arrives.
     */
    private var showConnectingAlert = false
    /**
     * The reported version read from the database at the first IoT publish of a batch, used by
     * refreshList as the base of its expected version.
     */
    private var lastResponseVersion = 0
    /**
     * While true, refreshRecyclerView drops search results instead of drawing them.
     */
    private var isOnStop = false
    /**
     * When the stored flag is exactly 1, every send goes over TCP under ForceLocalTimer and IoT is
     * never tried.
     */
    private var moduleForceLocal = false
    private var doesForceLocalMsgSend2ndTime = false
    private var doesMsgSentSecondTime = false
    /**
     * Reads the appliance from the "applianceData" intent extra and loads from the database
     * everything later methods need: the channel map, macId, module type, maximum channel number
     * length and force-local flag. This happens before the search listener is attached, because
     * the adapter and the send path read these fields.
     */
    @SuppressLint("SimpleDateFormat", "DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        setContentView(R.layout.activity_dth_search)
        isOnStop = false
        awsConnectionClassWithFeedback= AWSSubscriptionAndFeedback(this)
        onScreen = true
        db = DatabaseManager(this)
        progressDthSearch = this.findViewById(R.id.dth_search_progress)

        applianceData = intent.getSerializableExtra("applianceData") as ApplianceData

        channelNameNumber = db.getDthChannelNameNumberHashMap(applianceData.brand)
        macId = db.getMacIdForSerialNumber(applianceData.serialNumber)
        frequency = db.getFrequency(
            applianceData.applianceType, applianceData.brand,
            applianceData.codeset
        )
        moduleTypeModel = db.getModuleType(applianceData.serialNumber)
        maxNumberLen = db.getMaxChannelNumberLengthFromBrand(applianceData.brand)
        dthFunctionsCommonClass = RemoteFunctionsCommonClass(
            applianceData, db,
            maxNumberLen, moduleTypeModel
        )
        moduleForceLocal = db.getModuleForceLocal(applianceData.serialNumber) == 1
        Log.e("remote==","in onCreate() moduleForceLocal = $moduleForceLocal")
        // When the module is reachable locally at start, an awss request goes out over TCP. Its
        // reply updates the stored last response method, which sendMessage later compares with
        // method.
        if (checkForLocal.checkForLocalCondition(macId, this, db)) {
                sendAwssMessage()
        }
        currentDate = SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().time)
        val searchEditText =
            findViewById<EditText>(R.id.search_field)
        val clearBtn =
            findViewById<ImageView>(R.id.search_clear_field)
        searchEditText.setUpWithClearField(clearBtn)
        mSearchResultAdapter = DthSearchResultAdapter()
        findViewById<RecyclerView>(R.id.dth_search_results_recyclerview).adapter =
            mSearchResultAdapter
        findViewById<RecyclerView>(R.id.dth_search_results_recyclerview).layoutManager =
            LinearLayoutManager(this)
        // Touching the results hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        findViewById<RecyclerView>(R.id.dth_search_results_recyclerview).setOnTouchListener { _, _ ->
            findViewById<EditText>(R.id.search_field).dismissKeyboard()
            false
        }
        findViewById<EditText>(R.id.search_field).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Routes each edit by the length of the trimmed, lowercased query. An empty query
            // searches at once, two or more characters wait for a 10 ms timer, and a single
            // character only clears the list. For example, typing "n" then "ne" clears on "n" and
            // searches for "ne" after the timer fires.
            override fun afterTextChanged(s: Editable?) {
                val searchString =
                    findViewById<EditText>(R.id.search_field).text.toString().trim().toLowerCase()
                Log.e("qq==", "onTextChanged called.. searchString = $searchString")
                if (findViewById<TextView>(R.id.no_search_results_text).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.no_search_results_text).visibility = View.GONE
                }
                // Any pending timer and any running search are stopped first, and the list is
                // emptied, so a result for older text cannot show after this edit.
                mCountDownTimerForResult?.cancel()
                if (mFilterResults != null) {
                    mFilterResults!!.cancel(true)
                    filteredPrograms = ArrayList()
                    mSearchResultAdapter!!.notifyDataSetChanged()
                }

                // An empty query is passed straight to FilterResults with no delay. What it
                // returns for "" is decided by the database query.
                if (searchString.isEmpty()) {
                    findViewById<ProgressBar>(R.id.dth_search_progress_bar).visibility = View.VISIBLE
                    mFilterResults?.cancel(true)
                    if (mFilterResults != null) {
                        filteredPrograms = ArrayList()
                        mSearchResultAdapter!!.notifyDataSetChanged()
                    }
                    mFilterResults = FilterResults()
                    mFilterResults?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSearchString())

                } else if (searchString.length > 1) {
                    // The timer's duration equals its interval, so only onFinish matters. That
                    // callback reads the field again when it fires, not the text seen here.
                    mCountDownTimerForResult = CountDownTimerForResult(10, 10)
                    mCountDownTimerForResult?.start()
                    findViewById<ProgressBar>(R.id.dth_search_progress_bar).visibility = View.VISIBLE
                    Log.e("qq=","CountDownTimerForResult START...")
                } else {
                    // A single character searches nothing. The fresh FilterResults is never
                    // started and only replaces the reference, and the progress bar is hidden.
                    mCountDownTimerForResult?.cancel()
                    Log.e("qq==", " searchString =$searchString")
                    mFilterResults = FilterResults()
                    mSearchResultAdapter!!.notifyDataSetChanged()
                    findViewById<ProgressBar>(R.id.dth_search_progress_bar).visibility = View.GONE
                }
                if (searchString.isEmpty()) {
                    findViewById<TextView>(R.id.no_search_results_text).visibility =
                            View.GONE
                }
            }

        })
        // Clearing the text fires afterTextChanged with an empty query, because the watcher is
        // already attached. So the screen opens with the empty-query search running.
        searchEditText.setText("")
        searchEditText.requestFocus()
        searchEditText.showKeyboard()

        val backArrow =
            findViewById<ImageView>(R.id.back_arrow)
        backArrow.setOnClickListener {
            finish()
        }
    }

    /**
     * Stops the send timers and the search so their callbacks do not act after the screen is gone.
     * onScreen false also stops reply handlers from sending queued requests.
     */
    override fun onDestroy() {
        super.onDestroy()
        onScreen = false
        cancelTimers()
        mFilterResults?.cancel(true)
        mCountDownTimerForResult?.cancel()
    }

    /**
     * Covers only the four send-related timers. The search delay timer is cancelled separately.
     */
    private fun cancelTimers(){
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }
    inner class ResponseTimer(milliSeconds: Long, interval: Long) :
        CountDownTimer(milliSeconds, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Fires when no reply came within 10 s for IoT or 7 s for TCP. With requests queued, no
         * second attempt yet and a route available, it retries once. Otherwise
         * CalculateResponseDifference decides between the error alert and quietly hiding progress.
         * An empty queue only resets state.
         */
        override fun onFinish() {
            Log.e("remote==", " messagesList = ${messageList.size} doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (messageList.size > 0) {
                // checkForMethod also rewrites method, and the next check reads that new value. If
                // the first send used IoT and the route is now tcp, code ok is published before
                // switching to TCP.
                if (!doesMsgSentSecondTime && checkForMethod()) {
                    Log.e("remote==","msgSentViaIot =$msgSentViaIot method =$method")
                    if (msgSentViaIot && method == "tcp") {
                        sendCodeOkWhenIotToLocal()
                        doesMsgSentSecondTime = true
                        Log.e(
                            "remote==",
                            "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent."
                        )
                        // The msgSentViaTcp guard keeps this path from starting a second TCP send
                        // when one is already marked in flight.
                        if (checkForLocal.checkForLocalCondition(macId, applicationContext, db) && !msgSentViaTcp){
                            msgSentViaTcp = true
                            msgSentViaIot = false
                            Log.e("remote==","sendMessageViaTcp 3")
                            sendMessageViaTcp()
                        }else{
                            clearAllVariables()
                            progressCancel(false)
                            AlertManager.showOkAlert(
                                applicationContext, "Error",
                                "No communication with module. Please turn on mobile data or connect to \"${db.getWifiName(applianceData.serialNumber)}\""
                            )
                        }
                    } else {
                        // The flag is set before resending, so the next expiry of the restarted
                        // ResponseTimer takes the alert branch instead of retrying again.
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e("remote==","send message second time.")
                    }
                } else {
                    // After a second attempt, or with no route, CalculateResponseDifference
                    // chooses between a red progress bar with an alert and a silent reset with
                    // hidden progress.
                    val calculateTimeDifference = CalculateResponseDifference()
                    val showAlert =
                        calculateTimeDifference.doesShowAlert(applianceData.serialNumber, db)
                    if (showAlert) {
                        clearAllVariables()
                        progressCancel(false)
                        AlertManager.showOkAlert(
                            applicationContext, "Error",
                            "No communication with module"
                        )
                    } else {
                        clearAllVariables()
                        progressDthSearch.visibility = View.INVISIBLE
                    }
                }
            } else {
                clearAllVariables()
                progressDthSearch.visibility = View.INVISIBLE
            }
        }
    }

    // stage 1 shows "connecting", stage 2 "slow internet", stage 3 gives up
    inner class DelayTimer(milliSeconds: Long, interval: Long, var stage: Int) :
        CountDownTimer(milliSeconds, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Acts only if requests are still queued. It prefers IoT when statusIOTconnection is 2,
         * then local TCP, and otherwise passes control to the stage handler. The stages chain 3000
         * ms, then 3000 ms, then 1000 ms, so the user is told the module is unreachable about 7 s
         * after the first check. An empty queue ends the chain without any toast.
         */
        override fun onFinish() {
            if (messageList.size > 0) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                } else if (checkForLocal.checkForLocalCondition(
                        macId,
                        applicationContext,
                        db
                    )
                ) {
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                } else {
                    when (stage) {
                        1 -> runOnUiThread { showConnectingToast(this@DthSearchActivity) }
                        2 -> runOnUiThread { showSlowInternetToast(this@DthSearchActivity) }
                        3 -> runOnUiThread { showNotConnectedToast(this@DthSearchActivity) }
                    }
                }
            }
        }

        /**
         * Replaces timerForDelay with the next stage's timer, so cancelTimers always stops
         * whichever stage is running.
         */
        private fun showConnectingToast(activity: DthSearchActivity) {
            Toast.makeText(
                activity.applicationContext,
                resources.getString(R.string.connecting_to_server),
                Toast.LENGTH_SHORT
            ).show()
            timerForDelay = DelayTimer(3000, 3000, 2)
            timerForDelay!!.start()
        }

        private fun showSlowInternetToast(activity: DthSearchActivity) {
            Toast.makeText(
                activity.applicationContext,
                resources.getString(R.string.slow_internet_detected),
                Toast.LENGTH_SHORT
            ).show()
            timerForDelay = DelayTimer(1000, 1000, 3)
            timerForDelay!!.start()
        }

        /**
         * The final stage drops all queued requests, resets the IoT counter and turns the progress
         * bar red. The user must tap again to retry.
         */
        private fun showNotConnectedToast(activity: DthSearchActivity) {
            activity.isConnecting = false
            activity.messageList.clear()
            activity.iotRequestCount = 0
            activity.progressCancel(false)
            Toast.makeText(
                activity.applicationContext,
                resources.getString(R.string.not_able_to_connect),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    inner class DesiredCheckTimer(milliSeconds: Long, interval: Long) :
        CountDownTimer(milliSeconds, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Runs 3 s after an IoT send from sendMessage. If no desired-state receipt was flagged and
         * the module is reachable locally, it publishes code ok and resends the newest request
         * over TCP. It starts no timer of its own, so the ResponseTimer started by the IoT send
         * still governs the outcome.
         */
        override fun onFinish() {
            if (!doesDesiredReceive){
                if (checkForLocal.checkForLocalCondition(macId,applicationContext,db)) {
                    Log.e("remote==","desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                    sendCodeOkWhenIotToLocal()
                    msgSentViaIot = false
                    msgSentViaTcp = true
                    val localModel = getMessageModelFromList()
                    sendTCPRequest(localModel.tcpRawDataLength, localModel.tcpRawData)
                }
            }
        }
    }
    /**
     * Duration and interval are equal, so the timer fires once, 7 s after start.
     */
    inner class ForceLocalTimer(milliSeconds: Long, interval: Long) :
        CountDownTimer(milliSeconds, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Used only when the module is forced local, with a 7 s timeout. If requests are still
         * queued and no retry was made yet, the newest is sent once more over TCP, only it stays
         * queued and the timer restarted. The next expiry then finds the flag set and lets
         * CalculateResponseDifference decide on the alert.
         */
        override fun onFinish() {
            val showAlert  = if (messageList.size == 0 || doesForceLocalMsgSend2ndTime){
                val calculateTimeDifference = CalculateResponseDifference()
                calculateTimeDifference.doesShowAlert(applianceData.serialNumber, db)
            }else{
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId,applicationContext,db)){
                    Log.e("remote=="," Send Local message second time")
                    val localModel = getMessageModelFromList()
                    sendTCPRequest(localModel.tcpRawDataLength, localModel.tcpRawData)
                    // Drops every queued request except the newest. For example, three queued
                    // requests leave only the third, and a single request is left as is because
                    // the sublist is empty.
                    messageList.subList(0, messageList.size - 1).clear()
                    iotRequestCount = 0
                    // Restarting gives the resent request its own 7 s window. On that expiry
                    // doesForceLocalMsgSend2ndTime is already true, so no third send happens.
                    checkAndStartForceLocalTimer()
                    return
                }else{
                    val calculateTimeDifference = CalculateResponseDifference()
                    calculateTimeDifference.doesShowAlert(applianceData.serialNumber, db)
                }
            }
            // Both outcomes reset the same state. They differ only in the alert and in a red
            // progress bar versus a hidden one.
            if(showAlert){
                messageList.clear()
                iotRequestCount = 0
                msgSentViaTcp = false
                msgSentViaIot = false
                doesForceLocalMsgSend2ndTime = false
                progressCancel(false)
                AlertManager.showOkAlert(
                    applicationContext, "Error",
                    "No communication with module"
                )
                return
            }
            messageList.clear()
            iotRequestCount = 0
            msgSentViaTcp = false
            msgSentViaIot = false
            doesForceLocalMsgSend2ndTime = false
            hideProgress()
        }
    }

    private fun checkAndStartForceLocalTimer() {
        // Cancelling first keeps only one force-local window running, so a resend restarts the 7 s
        // instead of adding a second timer.
        forceLocalTimer?.cancel()
        val localTimerDuration = 7000L
        forceLocalTimer = ForceLocalTimer(localTimerDuration, localTimerDuration)
        forceLocalTimer?.start()
    }

    private fun checkAndStartResponseTimer(method: String) {
        // IoT waits 10000 ms and TCP waits 7000 ms. Any earlier response timer is cancelled, so
        // each send restarts the window.
        responseTimer?.cancel()
        val responseTimerDuration = if (method == "iot") 10000L else 7000L
        responseTimer = ResponseTimer(responseTimerDuration, responseTimerDuration)
        responseTimer?.start()
    }

    /**
     * Returns the newest queued request without removing it. With an empty queue it returns a
     * newly built ApplianceTcpIotMsgModel.
     */
    private fun getMessageModelFromList(): ApplianceTcpIotMsgModel {
        var model = ApplianceTcpIotMsgModel()
        if (messageList.size > 0) {
            model = messageList[messageList.size - 1]
        }
        return model
    }
    inner class CountDownTimerForResult(milliSeconds : Long, interval : Long):CountDownTimer(milliSeconds,interval){
        override fun onTick(millisUntilFinished: Long) {}

        /**
         * Cancels any running search and empties the list, then starts a fresh FilterResults on
         * the thread pool with the field's text as it is now.
         */
        override fun onFinish() {
            Log.e("qq=","onFinish of CountDownTimerForResult")
            if (mFilterResults != null) {
                mFilterResults?.cancel(true)
                filteredPrograms = ArrayList()
                mSearchResultAdapter!!.notifyDataSetChanged()
            }
            mFilterResults = FilterResults()
            mFilterResults?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getSearchString())

        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class FilterResults : AsyncTask<String, Void, ArrayList<ProgramModel>>() {
        override fun doInBackground(vararg params: String): ArrayList<ProgramModel> {
            val programs = db.getSortedProgramData(params[0], applianceData.brand)
            if (programs.size == 0) {
                programs.addAll(db.getDummyProgramData(params[0]))
            }
            return programs
        }

        override fun onPostExecute(result: ArrayList<ProgramModel>) {
            tempFilteredPrograms = result
            Log.e("qq==", "in onPostExecute() FilterResults tempFilteredPrograms = ${tempFilteredPrograms.size}")
            refreshRecyclerView(tempFilteredPrograms)
        }
    }

    /**
     * While the activity is stopped the result is dropped, not deferred, so nothing redraws it on
     * resume. An empty result shows the no-results text in place of a blank list.
     */
    fun refreshRecyclerView(filteredList: ArrayList<ProgramModel>) {
        if (!isOnStop) {
            runOnUiThread {
                if (findViewById<ProgressBar>(R.id.dth_search_progress_bar).visibility == View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.dth_search_progress_bar).visibility = View.GONE
                }
                findViewById<RecyclerView>(R.id.dth_search_results_recyclerview).visibility = View.VISIBLE
                filteredPrograms = filteredList
                mSearchResultAdapter!!.notifyDataSetChanged()
                if (filteredPrograms.size == 0) {
                    findViewById<TextView>(R.id.no_search_results_text).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.no_search_results_text).visibility = View.GONE
                }
                Log.e("qq==", "refreshRecyclerView... filteredPrograms = ${filteredPrograms.size}")
            }
        }
    }

    /**
     * Applies the same trim and lowercase as afterTextChanged, so the background query matches the
     * text the watcher tested.
     */
    @SuppressLint("DefaultLocale")
    private fun getSearchString() = findViewById<EditText>(R.id.search_field).text.toString().trim().toLowerCase()
    /**
     * Binds rows straight from the activity's filteredPrograms. Its item count changes only when
     * the activity calls notifyDataSetChanged after replacing the list.
     */
    inner class DthSearchResultAdapter :
            RecyclerView.Adapter<DthSearchResultAdapter.DthSearchResultViewHolder>() {

        inner class DthSearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): DthSearchResultViewHolder {
                return DthSearchResultViewHolder(LayoutInflater.from(this@DthSearchActivity)
                        .inflate(R.layout.search_result_item_layout, parent, false))
        }

        override fun getItemCount() = filteredPrograms.size

        @SuppressLint("SetTextI18n", "SimpleDateFormat")
        override fun onBindViewHolder(
                holder: DthSearchResultViewHolder,
                position: Int
        ) {
            // A channel name with no entry in the brand's map gives null. The row then shows no
            // number, and the map is logged for inspection.
            val channelNumber = channelNameNumber[filteredPrograms[position].mChannelName]
            if (channelNumber == null){
                Log.d("DthSearchActivity","Channel Number : ${channelNumber} channelName : ${filteredPrograms[position].mChannelName}")
                Log.d("DthSearchActivity","ChannelNameNumberHashMap : ${channelNameNumber.printStr()}")
            }
            (holder.itemView.findViewById<TextView>(R.id.search_item_channel_number)).text = channelNumber
            (holder.itemView.findViewById<TextView>(R.id.search_item_program_name)).text =
                    filteredPrograms[position].mProgramName
            // Times are formatted as "hh:mm a" and upper-cased with the current locale, for
            // example "07:05 PM - 08:00 PM".
            val inputFormatter: DateFormat = SimpleDateFormat("hh:mm a")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = filteredPrograms[position].mStartMili
            val startTime = inputFormatter.format(calendar.time)
            calendar.timeInMillis = filteredPrograms[position].mEndMili
            val endTime = inputFormatter.format(calendar.time)
            (holder.itemView.findViewById<TextView>(R.id.search_item_time)).text =
                    "${startTime.toUpperCase(currentLocale(resources))} - ${endTime.toUpperCase(currentLocale(resources))}"
            val today = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("dd MMM")
            if (calendar[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH] &&
                    calendar[Calendar.MONTH] == today[Calendar.MONTH] &&
                    calendar[Calendar.YEAR] == today[Calendar.YEAR]) {
                (holder.itemView.findViewById<TextView>(R.id.search_item_day)).setText(R.string.today)
            } else {
                (holder.itemView.findViewById<TextView>(R.id.search_item_day))
                        .text = simpleDateFormat.format(calendar.time)
            }
            holder.itemView.findViewById<ImageView>(R.id.search_item_play_icon).visibility =
                    if (filteredPrograms[position].mIsCurrent == "yes") View.VISIBLE else View.GONE
            Glide.with(holder.itemView
                    .findViewById<ImageView>(R.id.search_item_program_image))
                    .load(filteredPrograms[position].epgThumbnailImageURL)
                    .placeholder(ThemeUtils.getResourceId(R.attr.channelImagePlaceHolder, applicationContext))
                    .error(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail, applicationContext))
                    .into(holder.itemView.findViewById<ImageView>(R.id.search_item_program_image))

            // The channel logo URL is built by EPGUtil from the channel name alone.
            Glide.with(this@DthSearchActivity)
                    .load(EPGUtil.INSTANCE.generateImageUrl(filteredPrograms[position].mChannelName))
                    .into(holder.itemView.findViewById<ImageView>(R.id.search_item_channel_image))

            // Play checks the route first, records the channel in the brand's recents, then queues
            // a send only when the name maps to a channel number.
            holder.itemView.findViewById<ImageView>(R.id.search_item_play_icon).setOnClickListener {
                if (checkInternetConnection()) {
                    db.addChannelToRecentsStringForBrand(
                            applianceData.brand,
                            filteredPrograms[position].mChannelName
                    )
                    val channelNumber = channelNameNumber[filteredPrograms[position].mChannelName]
                    channelNumber?.let { generateRequestAndSendMessage(it) }
                }
            }
            // Rows named "Fetching program info" open nothing. Every other row opens the synopsis
            // dialog.
            holder.itemView.setOnClickListener {
                if (filteredPrograms[position].mProgramName != "Fetching program info") {
                    showSynopsisDialog(filteredPrograms[position])
                }
            }
        }
    }
    /**
     * In force-local mode it returns true only when the module is reachable locally, and otherwise
     * shows the Wi-Fi alert. In other modes it checks only that the phone has some network, which
     * vibrates and shows a toast when absent. The actual route is chosen later in sendMessage.
     */
    private fun checkInternetConnection():Boolean{
        return if (moduleForceLocal){
            val showAlert = if (checkForLocal.checkForLocalCondition(macId, this, db)) {
                false
            } else {
                AlertManager.showOkAlert(
                        this, "Error",
                        "No communication with module. Please connect to '${db.getWifiName(applianceData.serialNumber)}'" +
                                " WiFi network. Please check if module is powered on"
                )
                true
            }
            !showAlert
        }else{
            val networkStatus:Int = NetworkConnectionDetector.getConnectivityStatus(this)
            if (networkStatus == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(this)
                Toast.makeText(
                    this,
                    "Please check internet connection or wifi..",
                    Toast.LENGTH_SHORT
                ).show()
                false
            } else {
                true
            }
        }
    }

    /**
     * Appends before sending, so sendMessage and every later retry use this newest request. When a
     * TCP send is already marked in flight, nothing new is sent and the entry waits for the reply
     * handler.
     */
    private fun generateRequestAndSendMessage(channelNumber: String) {
        val localIotMessage = dthFunctionsCommonClass.getTcpIotMessageForDthChannelNumber(channelNumber)
        messageList.add(localIotMessage)
        sendMessage()
    }

    /**
     * Builds a full-screen dialog on a transparent background for one program. The title carries
     * the current download percentage when mStartMili is 0, for example "Name (40%)". A shimmer
     * covers the image until Glide reports success or failure. Watch now sends the channel exactly
     * as the play icon does.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun showSynopsisDialog(program: ProgramModel) {
        val synopsisDialog = Dialog (
                this)
        synopsisDialog.setContentView(R.layout.dth_synopsis_dialog_layout)
        synopsisDialog.setCancelable(false)
        synopsisDialog.setCanceledOnTouchOutside(true)
        synopsisDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        synopsisDialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        )
        (synopsisDialog.findViewById<TextView>(R.id.description_label)).typeface =
                ResourcesCompat.getFont(this, R.font.opensans_semibold)
        val inputFormatter: DateFormat = SimpleDateFormat("hh:mm a")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = program.mStartMili
        val startTime = inputFormatter.format(calendar.time)
        calendar.timeInMillis = program.mEndMili
        val endTime = inputFormatter.format(calendar.time)
        (synopsisDialog.findViewById<TextView>(R.id.timing_text))
                .text = "${startTime.toUpperCase(currentLocale(resources))} - " +
                "${endTime.toUpperCase(currentLocale(resources))}"
        synopsisDialog.findViewById<TextView>(R.id.genre).text = program.genre
        synopsisDialog.findViewById<TextView>(R.id.synopsis_text).text = program.mSynopsis

        (synopsisDialog.findViewById<TextView>(R.id.show_title)).text =
            if (program.mStartMili == 0L) "${program.mProgramName} (${DthDownloadProgressManager.getCurrentProgress()}%)" else {
                program.mProgramName
            }
        (synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image)).startShimmer()
        (synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image)).visibility =
                View.VISIBLE
        Glide.with(synopsisDialog.findViewById<ImageView>(R.id.program_image))
                .load(program.url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility =
                                View.GONE
                        // Returning false in both callbacks lets Glide still apply the error
                        // drawable or the loaded image. The listener only stops the shimmer.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).stopShimmer()
                        synopsisDialog.findViewById<ShimmerFrameLayout>(R.id.shimmer_synopsis_image).visibility =
                                View.GONE
                        return false
                    }
                })
                .placeholder(ThemeUtils.getResourceId(R.attr.channelImagePlaceHolder, this))
                .error(ThemeUtils.getResourceId(R.attr.epgProgramImageNotAvail, this))
                .into(synopsisDialog.findViewById<ImageView>(R.id.program_image))
        // Only a program whose mIsCurrent is "yes" keeps Watch now and its divider. Other programs
        // offer only cancel.
        if (program.mIsCurrent != "yes") {
            synopsisDialog.findViewById<Button>(R.id.watch_now_button).visibility =
                    View.GONE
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
                    if (checkInternetConnection()) {
                    db.addChannelToRecentsStringForBrand(
                            applianceData.brand,
                            program.mChannelName
                    )
                    val channelNumber = channelNameNumber[program.mChannelName]
                        channelNumber?.let { generateRequestAndSendMessage(it) }
                    }
                }
        synopsisDialog.show()
    }

    /**
     * Resets the queue and the IoT send flags after a ResponseTimer outcome. doesMessageSent,
     * lastResponseVersion and doesForceLocalMsgSend2ndTime are left as they are.
     */
    private fun clearAllVariables() {
        messageList.clear()
        iotRequestCount = 0
        msgSentViaTcp = false
        msgSentViaIot = false
        doesMsgSentSecondTime = false
    }

    /**
     * Sends only when both the length string and the raw data are non-empty. The host is looked up
     * by macId, and the port is "module.port" from HostSettings, default "50505", parsed with
     * toInt. The work runs on the io scheduler and the result on the main thread. An error is only
     * printed, and the running timer then decides the outcome.
     */
    @SuppressLint("CheckResult")
    private fun sendTCPRequest(message: String, rawData: String) {
        if (message.isNotEmpty() && rawData.isNotEmpty()) {
            val host = db.getIpAddress(macId)
            val port = HostSettings.get("module.port", "50505").toInt()
            val timeOut = 8000

            val localTcpClient = TcpHelperForAppliance(host, port, timeOut)
            val confirmedMessage = localTcpClient.makeTCPRequestForAppliances(
                message, rawData, applianceId,
                applianceData.serialNumber, db
            )
            confirmedMessage.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                runOnUiThread {
                                    showConnectingAlert = false
                                    // The queue still holds the request just sent, so a size above
                                    // one means another tap came in meanwhile. Only that newest
                                    // one is sent next.
                                    if (messageList.size > 1 && doesMessageSent && onScreen) {
                                        checkAndSendLastRequest("tcp")
                                    } else {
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
                            },
                            {
                                it.printStackTrace()
                            }
                    )
        }
    }

    /**
     * Handles the IoT listener's callback. It acts only when a send is pending, the id equals this
     * appliance's serialNumber and the message is "CODE-OK". The expected version is
     * lastResponseVersion plus iotRequestCount. For example, a base of 12 after three publishes
     * expects 15. A reported 15 or more means everything was applied, so the queue is cleared. A
     * reported 14 resends the newest request.
     */
    override fun refreshList(macId: String, msg: String) {
        if (doesMessageSent) {
            if (macId == applianceData.serialNumber) {
                if (msg == "CODE-OK") {
                    Log.e("remote==", "response Receive via IOT messagesList = ${messageList.size}")
                    doesMessageSent = false
                    showConnectingAlert = false
                    if (messageList.size > 1 && onScreen) {
                        runOnUiThread {
                            val reportedVersion = db.getResponseVersionFromSerialNumber(macId)
                            Log.e(
                                "remote==","in refreshList() iotRequestCount = $iotRequestCount " +
                                    " lastResponseVersion = $lastResponseVersion reportedVersion = $reportedVersion  mesageList = ${messageList.size}"
                            )
                            val sendRequestVersionCount = lastResponseVersion + iotRequestCount
                            Log.e(
                                    "remote==","sendReqVerCount =$sendRequestVersionCount reportedVer =$reportedVersion"
                            )
                            if (sendRequestVersionCount <= reportedVersion) {
                                Log.e("remote==","No NEED TO SEND LAST REQUEST")
                                cancelTimers()
                                messageList.clear()
                                iotRequestCount = 0
                                lastResponseVersion = 0
                                doesMsgSentSecondTime = false
                                progressCancel(true)
                            } else {
                                Log.e("remote==","SEND LAST REQUEST")
                                checkAndSendLastRequest("iot")
                            }
                        }
                    } else {
                        cancelTimers()
                        messageList.clear()
                        iotRequestCount = 0
                        lastResponseVersion = 0
                        doesMsgSentSecondTime = false
                        progressCancel(true)
                    }
                }
            }
        }
    }

    /**
     * Used for the ResponseTimer retry. It recomputes method and resends the newest request over
     * it, and the stored response method only changes which line is logged. When checkForMethod
     * finds no route, method keeps its previous value, so the resend goes the old way.
     */
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val dbMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
        when {
            method == "iot" && dbMethod == "iot" -> {
                Log.e("remote==","Resend Message via IOT method == executionType")
                sendMessageViaIot()
            }
            method == "tcp" && dbMethod == "tcp" -> {
                Log.e("remote==","Resend Message via TCP method == executionType")
                sendMessageViaTcp()
            }
            method == "iot" -> {
                Log.e("remote==","Resend Message via IOT")
                sendMessageViaIot()
            }
            method == "tcp" -> {
                Log.e("remote==","Resend Message via TCP")
                sendMessageViaTcp()
            }
            else -> {
                val calculateTimeDifference = CalculateResponseDifference()
                val showAlert =
                        calculateTimeDifference.doesShowAlert(applianceData.serialNumber, db)
                if (showAlert) {
                    messageList.clear()
                    iotRequestCount = 0
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    progressCancel(false)
                    AlertManager.showOkAlert(
                            this, "Error",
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
     * Sends the newest request over the given route and starts the matching timer, ForceLocalTimer
     * in force-local mode. It then empties the queue and zeroes iotRequestCount, so the next reply
     * finds at most one entry and simply finishes.
     */
    private fun checkAndSendLastRequest(method: String) {
        val messageModel = getMessageModelFromList()
        if (method == "iot") {
            doesMessageSent = true
            sendIotRequest(messageModel.iotMessage)
            checkAndStartResponseTimer("iot")
        } else if (method == "tcp") {
            doesMessageSent = true
            sendTCPRequest(messageModel.tcpRawDataLength, messageModel.tcpRawData)
            if (moduleForceLocal){
                checkAndStartForceLocalTimer()
            }else{
                checkAndStartResponseTimer("tcp")
            }
        } else {
            doesMessageSent = false
        }
        messageList.clear()
        iotRequestCount = 0
    }

    private fun hideProgress() {
        runOnUiThread {
            progressDthSearch.visibility = View.INVISIBLE
        }
    }

    /**
     * Tints the progress bar green on success or red on failure. 300 ms later it hides the bar and
     * restores the theme tint.
     */
    private fun progressCancel(success: Boolean) {
        runOnUiThread {
            progressDthSearch.indeterminateTintList =
                ColorStateList.valueOf(if (success) Color.GREEN else Color.RED)
            Handler().postDelayed({
                progressDthSearch.visibility = View.INVISIBLE
                progressDthSearch.indeterminateTintList = ColorStateList.valueOf(
                    ThemeUtils.getData( R.attr.tintColor,this)
                )
            }, 300)
        }
    }

    /**
     * Marks a send pending, publishes the newest request and restarts the 10 s response window.
     */
    private fun sendMessageViaIot() {
        doesMessageSent = true
        val lastIotMessageModel = getMessageModelFromList()
        sendIotRequest(lastIotMessageModel.iotMessage)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Marks a send pending, sends the newest request over TCP and restarts the 7 s response
     * window.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        val lastTcpMessageModel = getMessageModelFromList()
        sendTCPRequest(lastTcpMessageModel.tcpRawDataLength, lastTcpMessageModel.tcpRawData)
        checkAndStartResponseTimer("tcp")
    }

    private fun startProgress() {
        progressDthSearch.visibility = View.VISIBLE
    }
    override fun connectionStatus(status: Int) {
    }

    /**
     * A receipt counts only while the current send went via IoT, which is what DesiredCheckTimer
     * checks.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot){
            doesDesiredReceive = true
        }
    }
    /**
     * Registers under the key "DthSearchActivity", so refreshList and subscribeStatus are called
     * for this screen.
     */
    override fun onResume() {
        super.onResume()
        isOnStop = false
        awsConnectionClassWithFeedback.addListenerForUI("DthSearchActivity",this)
    }

    /**
     * Encrypts with AESEncryption from the serialNumber and "awss". The final character of the
     * result is dropped before the text goes over TCP.
     */
    private fun sendAwssMessage() {
        val en = AESEncryption()
        val finalCommand = en.encrypt(applianceData.serialNumber, "awss")

        val awssMessage =
            finalCommand.substring(0, finalCommand.length - 1)
        tcpConnectionForAwss(awssMessage)
    }

    /**
     * Stops the send timers. Queued requests stay in messageList, and refreshRecyclerView ignores
     * results until onResume.
     */
    override fun onStop() {
        super.onStop()
        isOnStop = true
        cancelTimers()
    }

    /**
     * Goes through sendIotRequest, so it also raises iotRequestCount and enters the version
     * arithmetic in refreshList.
     */
    private fun sendCodeOkWhenIotToLocal(){
        val message = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}"
        sendIotRequest(message)
    }

    /**
     * The first publish after a reset snapshots the reported version, and every publish adds one
     * to the count that refreshList adds to it.
     */
    private fun sendIotRequest(message:String){
        if(iotRequestCount == 0){
            lastResponseVersion = db.getResponseVersionFromSerialNumber(applianceData.serialNumber)
        }
        iotRequestCount++
        Log.e("remote==","tv remote iot msg== $message")
        sendMessageUsingIot.sendIotMessage(this, applianceData.serialNumber, message)
    }

    /**
     * Starts stage 1 of the delay chain. isConnecting stays true until a route is found or the
     * last stage ends.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        Toast.makeText(this@DthSearchActivity, "Checking network..", Toast.LENGTH_LONG)
                .show()
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay?.start()
    }

    /**
     * In force-local mode a batch is sent over TCP once, and later taps only queue while
     * msgSentViaTcp holds. In other modes IoT sends also start DesiredCheckTimer, and TCP sends
     * are skipped while one is marked in flight. With no route, the first attempt starts the delay
     * chain and a later one shows the Wi-Fi alert.
     */
    private fun sendMessage() {
        startProgress()
        if (moduleForceLocal){
            if(!msgSentViaTcp){
                Log.e("remote=="," Send Local message first time")
                val localModel = getMessageModelFromList()
                msgSentViaTcp = true
                doesMessageSent = true
                sendTCPRequest(localModel.tcpRawDataLength, localModel.tcpRawData)
                checkAndStartForceLocalTimer()
            }
        }else{
            val canSendData = checkForMethod()
            if (canSendData) {
                val dbMethod = db.getResponseMethodFromSerialNumber(applianceData.serialNumber)
                if (method == "iot" && dbMethod == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp" && dbMethod == "tcp") {
                    if (!msgSentViaTcp) {
                        // statusIOTconnection is read again here. When it is 2, an awss request
                        // goes first and the thread sleeps 100 ms before the channel send.
                        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                            sendAwssMessage()
                            try {
                                Thread.sleep(100)
                                Log.e("remote==","100ms delay starts")
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("remote==","sendMessageViaTcp 1")
                        sendMessageViaTcp()
                    }
                } else if (method == "iot") {
                    msgSentViaIot = true
                    msgSentViaTcp = false
                    doesDesiredReceive = false
                    sendMessageViaIot()
                    checkAndStartTimerToCheckDesired()
                } else if (method == "tcp") {
                    if (!msgSentViaTcp) {
                        msgSentViaTcp = true
                        msgSentViaIot = false
                        Log.e("remote==","sendMessageViaTcp 2")
                        sendMessageViaTcp()
                    }
                }
            } else {
                if (!isConnecting) {
                    if (!showConnectingAlert) {
                        showConnectingAlert = true
                        checkAndStartTimerForDelay()
                    } else {
                        AlertManager.showOkAlert(
                            this, "Error",
                            "No communication with module. Please connect to '${db.getWifiName(
                                applianceData.serialNumber)}' WiFi network. Please check if module is powered on"
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks for a desired-state receipt 3000 ms after the IoT publish, replacing any earlier
     * check.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        val duration = 3000L
        countDownToCheckDesired = DesiredCheckTimer(duration, duration)
        countDownToCheckDesired?.start()
    }

    /**
     * Prefers "iot" when statusIOTconnection is 2, then "tcp" when the module is reachable
     * locally. Otherwise it returns false and leaves method unchanged.
     */
    private fun checkForMethod(): Boolean {
        method = if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            "iot"
        } else {
            if (checkForLocal.checkForLocalCondition(macId, this, db)) {
                "tcp"
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Sends the awss request over TCP and records the reply as the module's last response method
     * with the current time. "connected" stores "iot", "disconnected" stores "tcp", case ignored,
     * and any other reply changes nothing. sendMessage later compares method with this stored
     * value.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e("remote==","Send encrypted awss message via TCP awssMessage =$awssMessage")
        val host = db.getIpAddress(macId)
        val port = HostSettings.get("module.port", "50505").toInt()
        val timeOut = 8000
        val client = TCPHelper(host, port, timeOut)
        val confirmedMessage = client.makeTCPRequest(awssMessage)
        confirmedMessage.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            Log.e("remote=="," awss response =$response")
                            if (response != null) {
                                Log.e("remote==","response =$response  awss response receive So update lastResponseMehod")
                                when {
                                    response.equals("connected", ignoreCase = true) -> {
                                        val model =
                                                db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                                        model.mLastResponseMethod = "iot"
                                        model.mLastResponseMili = System.currentTimeMillis().toString()
                                        db.upsertModuleResponseTime(model)
                                    }
                                    response.equals("disconnected", ignoreCase = true) -> {
                                        val model =
                                                db.getResponseDataFromSerialNumber(applianceData.serialNumber)
                                        model.mLastResponseMethod = "tcp"
                                        model.mLastResponseMili = System.currentTimeMillis().toString()
                                        db.upsertModuleResponseTime(model)
                                    }
                                    else -> {
                                    }
                                }
                            }
                        },
                        { it.printStackTrace() }
                )
    }
}
