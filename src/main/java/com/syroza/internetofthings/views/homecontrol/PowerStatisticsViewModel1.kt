/*
 * Fetches weekly energy readings for one module, chosen by serial number, and turns them into at
 * most five Month records for a listener. setUpData starts the exchange. sendMessage picks a
 * channel: TCP to the module's IP when the module is forced local or the local check passes,
 * otherwise an IoT desired-state message. The reply arrives either in the sendTCPRequest
 * subscriber or through refreshList, and both parse comma-separated unit values with getMonthData.
 * Four CountDownTimers share the boolean flags below to retry once, fall back from IoT to TCP, or
 * give up with an alert. setPowerStatisticsListener should be called before setUpData, because
 * every UI call goes through a nullable weak reference and is skipped when none is set.
 */
package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.Application
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.Month
import com.syroza.internetofthings.models.Week
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.VibrationUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Calendar
import org.json.JSONObject

/**
 * Implements CallbackForUI so the IoT subscription layer can call refreshList and subscribeStatus.
 * sendMessage registers it under the key "PowerStatisticsFragment", and onCleared removes that
 * same key.
 */
class PowerStatisticsViewModel1(@SuppressLint("StaticFieldLeak") val app: Application) : AndroidViewModel(app), CallbackForUI {

    /**
     * Operating time in hours from the last IoT reply. It is -1 when unknown, and the TCP path
     * always stores -1 because its reply carries no operating time.
     */
    var operatingHours: Float = -1f
    /**
     * Latest result of getMonthData; calculateBill rewrites its totals in place.
     */
    var months: ArrayList<Month> = ArrayList()

    /**
     * Callbacks the view implements. They are held only through a WeakReference, so once the view
     * is collected every call is skipped.
     */
    interface PowerStatisticsListener {
        // operatingTime defaults to the same -1 "unknown" marker used by operatingHours.
        fun setData(months: List<Month>, operatingTime: Float = -1F)
        fun cancelLoader()
        fun showAlertAndPopBackStack(title: Int, messagePart1: String? = null, messagePart2: Int = 0)
        fun showAlert(title: Int, messagePart1: String? = null, messagePart2: Int = 0)
        fun showToast(message: Int)
        fun showSelfDismissAlertFor(message: Int, duration: Long)
        fun showLoader(message: Int)
        fun showLoader(message: Int, duration: Long, cancel: (() -> Unit)?)
    }

    val db = DatabaseManager(app)
    /**
     * Price per unit used by getMonthData and calculateBill. With the default of 1, totalBill
     * equals energyUsed.
     */
    var cost: Int = 1
    /**
     * Stays null until setUpData finds the module. Timers dereference it with !!, which holds
     * because no request is sent before it is set.
     */
    private var masterData: Master ?=null
    private var powerStatisticsListener: WeakReference<PowerStatisticsListener> ?= null
    private var mSerialNumber: String = ""
    private var macId: String = ""
    /**
     * Desired-state message with Bill set to "1"; sendMessageViaIot sends it.
     */
    private val iotBillMsg = "{\"state\":{\"desired\":{\"Bill\":\"1\"}}}"
    private val sendMessageUsingIot: SendMessageUsingIot = SendMessageUsingIot()
    private var moduleForceLocal: Boolean = false
    /**
     * True while a DelayTimer chain runs, so sendMessage does not start a second chain.
     */
    private var isConnecting: Boolean = false
    /**
     * True from a send until the first reply is handled. refreshList ignores replies while it is
     * false.
     */
    private var doesMessageSent: Boolean = false
    /**
     * Set by subscribeStatus after an IoT send. CheckDesiredTimer falls back to TCP while it is
     * still false.
     */
    private var doesDesiredReceive: Boolean = false
    /**
     * Last channel chosen by checkForMethod. It keeps its previous value when checkForMethod
     * returns false.
     */
    private var method = "iot"
    private var responseTimer: ResponseTimer?=null
    private var timerForDelay: DelayTimer?=null
    private var forceLocalTimer: ForceLocalTimer? = null
    private var countDownToCheckDesired: CheckDesiredTimer? = null
    /**
     * Marks that the DelayTimer chain has already run once. A later sendMessage with no channel
     * then shows an error instead of starting another chain.
     */
    private var showConnecting: Boolean = false
    /**
     * These two record which channel the pending request went out on. ResponseTimer uses
     * msgSentViaIot to detect a switch from IoT to TCP.
     */
    private var msgSentViaTcp: Boolean = false
    private var msgSentViaIot: Boolean = false
    /**
     * These two limit ForceLocalTimer and ResponseTimer to one resend each.
     */
    private var doesForceLocalMsgSend2ndTime: Boolean = false
    private var doesMsgSentSecondTime: Boolean = false
    private val checkForLocal = CheckForLocal()
    /**
     * Indexed by Calendar.MONTH, 0 for January to 11 for December.
     */
    private val monthsOfYear = arrayListOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    private val tag = "PowerStatistics=="


    /**
     * Sends the encrypted serial number to the module's stored IP on an IO thread and handles the
     * reply on the main thread. It returns at once without masterData. Any non-null reply is
     * accepted, whichever channel is pending: it stops all timers, clears doesMessageSent so a
     * late IoT reply is ignored, and publishes months without operating time. Errors are only
     * logged, and the ResponseTimer or ForceLocalTimer that is still running then decides what
     * happens.
     */
    @SuppressLint("CheckResult")
    fun sendTCPRequest(){
        if (masterData == null) return
        val mSerialNumberEncrypted = AESEncryption().encrypt(mSerialNumber, "^^ce")
        val ipAddress = masterData!!.ipAddress
        TCPHelper(ipAddress, HostSettings.get("module.port", "50505").toInt(), 8000).makeTCPRequest(mSerialNumberEncrypted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                            if (it != null) {
                                doesMessageSent=false
                                msgSentViaTcp = false
                                cancelTimers()
                                Log.e(tag,"TCP Request for Local")
                                Log.e("units==", " force local accept in tcp response =" +it)
                                powerStatisticsListener?.get()?.cancelLoader()

                                val response=it.substring(1) // drop the leading character
                                // Example: the reply "x1.5,2,@" becomes "1.5,2," here. The split
                                // below then drops the trailing empty field, giving [1.5, 2].
                                val units = response.replace("@","")
                                val unitsListString = units.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                val unitList = FloatArray(unitsListString.size)
                                for (i in unitsListString.indices) {
                                    // A field that is not a number makes toFloat throw
                                    // NumberFormatException.
                                    unitList[i] = unitsListString[i].toFloat()
                                }


                                months = getMonthData(unitList)
                                // The TCP reply has no operating-time part, so the value is reset
                                // to the "unknown" marker.
                                operatingHours = -1f
                                powerStatisticsListener?.get()?.setData(months)

                                Log.e("units==", "  force local response after removing start @ symbol =" +it)
                            }
                        },
                        {
                            Log.e("units==", " Exception...in tcp")
                            it.printStackTrace()
                        })
    }

    /**
     * Restarts the 7-second forced-local watchdog. The tick interval equals the duration, so only
     * onFinish does any work; the other timers are built the same way.
     */
    private fun checkAndStartForceLocalTimer(){
        forceLocalTimer?.cancel()
        forceLocalTimer = ForceLocalTimer(7000, 7000)
        forceLocalTimer?.start()
    }

    /**
     * Stops every watchdog. It runs once a reply is handled and when the ViewModel is cleared, so
     * no retry or alert fires afterwards.
     */
    private fun cancelTimers(){
        responseTimer?.cancel()
        forceLocalTimer?.cancel()
        countDownToCheckDesired?.cancel()
        timerForDelay?.cancel()
    }

    private fun checkAndStartResponseTimer(method: String){
        responseTimer?.cancel()
        // IoT gets 10 seconds before a retry; TCP gets 7 seconds.
        val timeInterval: Long = if (method == "iot") 10000 else 7000
        responseTimer = ResponseTimer(timeInterval, timeInterval)
        responseTimer?.start()
    }

    /**
     * Resend path used by ResponseTimer. It refreshes method first. Each branch then sends on
     * method alone; executionType only changes which log line is written.
     */
    private fun checkExecutionTypeAndSendMessage() {
        checkForMethod()
        val executionType = db.getResponseMethodFromSerialNumber(mSerialNumber)

        if (method == "iot" && executionType == "iot") {
            Log.e(tag,"Resend Message via IOT method == executionType")
            sendMessageViaIot()
        } else if (method == "tcp" && executionType == "tcp") {
            Log.e(tag,"Resend Message via TCP method == executionType")
            sendMessageViaTcp()
        } else if (method == "iot") {
            Log.e(tag,"Resend Message via IOT")
            sendMessageViaIot()
        } else if (method == "tcp") {
            Log.e(tag,"Resend Message via TCP")
            sendMessageViaTcp()
        } else {
            msgSentViaTcp = false
            msgSentViaIot = false
            powerStatisticsListener?.get()?.cancelLoader()
            powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error, app.getString(R.string.no_communication_with_module_module_please_try_again, masterData!!.deviceName))
        }
    }

    /**
     * Sends a desired code "ok" over IoT. CheckDesiredTimer and ResponseTimer call it when an IoT
     * request is dropped in favour of TCP.
     */
    private fun sendCodeOkWhenIotToLocal() {
        sendMessageUsingIot.sendIotMessage(app, mSerialNumber, "{\"state\":{\"desired\":{\"code\":\"ok\"}}}")
    }

    override fun connectionStatus(status: Int) {

    }

    /**
     * Receives IoT replies from the subscription layer. A reply counts only if a request is
     * pending and its serial number matches. The JSON must carry unitsResponse (comma-separated
     * units, '@' stripped) and presentResponse (operating time). Any exception while parsing is
     * logged and the reply is dropped.
     */
    override fun refreshList(serialNumber: String, response: String) {
        Log.e(tag,"RefreshList Called")
        if (doesMessageSent && serialNumber==mSerialNumber) {
            // Cleared before parsing, so a duplicate delivery of the same reply is ignored.
            doesMessageSent=false
            showConnecting=false
            try {
                cancelTimers()
                val jsonObject = JSONObject(response)
                var units = jsonObject.getString("unitsResponse")
                units = units.replace("@", "")
                Log.e(tag,"units in refreshList = " +units)
                val presentResponse = jsonObject.getString("presentResponse")
                val unitsListString = units.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val unitList = FloatArray(unitsListString.size)

                var maxValue = 0f
                for (i in unitsListString.indices) {
                    unitList[i] = unitsListString[i].toFloat()
                    if (unitList[i]>maxValue)
                        maxValue = unitList[i]
                }

                months = getMonthData(unitList)
                operatingHours = getOperatingHours(presentResponse)

                powerStatisticsListener?.get()?.setData(months, operatingHours)

                months.forEach {
                    Log.e(tag, it.toString())
                }
                powerStatisticsListener?.get()?.cancelLoader()
            } catch (e: Exception) {
                Log.e(tag,"Exception in refreshList of PowerStatisticsViewModel1")
                e.printStackTrace()
            }
        }
    }

    /**
     * Entry point from the view. It loads the module's forced-local setting, master record and MAC
     * id, then sends a request only if checkInternetConnection passes. An unknown serial number
     * returns silently, with no request and no alert.
     */
    fun setUpData(serialNumber: String){
        mSerialNumber = serialNumber
        // Only a stored value of 1 means forced local.
        moduleForceLocal =  db.getModuleForceLocal(mSerialNumber) == 1
        Log.e(tag,"in PowerStatisticsViewModel1 onCreate() moduleForceLocal = "+moduleForceLocal)
        val masterData = db.getMasterDataForSerialNumber(mSerialNumber)
        if (masterData == null) {
            return
        }
        this.masterData = masterData
        macId = db.getMacIdForSerialNumber(mSerialNumber)
        if (this.masterData == null) return
        if (checkInternetConnection()){
            sendMessage()
        }
    }

    /**
     * Encrypts the serial number with a different key from the one sendTCPRequest uses, drops the
     * last character, and sends it over TCP. Its reply only updates the module's stored last
     * response method.
     */
    private fun sendAwssMessage(){
        val mSerialNumberEncrypted = AESEncryption().encrypt(mSerialNumber, "awss")
        val awssMessage = mSerialNumberEncrypted.substring(0,mSerialNumberEncrypted.length -1)
        tcpConnectionForAwss(awssMessage)
    }

    /**
     * Chooses the channel: IoT when the IoT connection status is 2, otherwise TCP when the local
     * check passes. When neither holds it returns false and leaves method unchanged.
     */
    private fun checkForMethod(): Boolean {
        when {
            AWSConnectionClassWithFeedback.statusIOTconnection == 2 -> method = "iot"
            checkForLocal.checkForLocalCondition(macId, app, db) -> method = "tcp"
            else -> return false
        }
        return true
    }

    /**
     * Sends the first request. Registering as UI listener comes first so an IoT reply can reach
     * refreshList. Forced-local modules always use TCP together with ForceLocalTimer. Other
     * modules use the channel from checkForMethod, trying first the branch where it matches the
     * stored response method. With no channel available, the first call starts the DelayTimer
     * chain; a later call after that chain ends shows an error.
     */
    private fun sendMessage() {
        AWSSubscriptionAndFeedback(app).addListenerForUI("PowerStatisticsFragment",this)

        powerStatisticsListener?.get()?.showLoader(R.string.please_wait)

        if (moduleForceLocal) {
            Log.e(tag," Send Local message first time")
            msgSentViaTcp = true
            doesMessageSent = true
            sendTCPRequest()
            checkAndStartForceLocalTimer()
        } else if (checkForMethod()) {
            val responseMethod = db.getResponseMethodFromSerialNumber(mSerialNumber)
            // IoT sends also start the 3-second CheckDesiredTimer alongside the 10-second
            // ResponseTimer.
            if (method == "iot" && responseMethod == "iot") {
                msgSentViaIot = true
                msgSentViaTcp = false
                doesDesiredReceive = false
                sendMessageViaIot()
                checkAndStartTimerToCheckDesired()
            } else if (method == "tcp" && responseMethod == "tcp" && !msgSentViaTcp) {
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                    sendAwssMessage()
                    try {
                        // Blocks the calling thread for 100 ms after the other TCP message is
                        // queued and before the bill request starts.
                        Thread.sleep(100)
                        Log.e(tag,"100ms delay starts")
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                msgSentViaTcp = true
                msgSentViaIot = false
                Log.e(tag,"sendMessageViaTcp 1")
                sendMessageViaTcp()
            } else if (method == "iot"){
                msgSentViaIot = true
                msgSentViaTcp = false
                doesDesiredReceive = false
                sendMessageViaIot()
                checkAndStartTimerToCheckDesired()
            } else if (method == "tcp" && !msgSentViaTcp) {
                msgSentViaTcp = true
                msgSentViaIot = false
                Log.e(tag,"sendMessageViaTcp 2")
                sendMessageViaTcp()
            }
        } else {
            if (!isConnecting){
                if (!showConnecting){
                    showConnecting = true
                    checkAndStartTimerForDelay()
                } else {
                    powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error_1001, null, R.string.unable_to_connect_to_server_please_turn_off_mobile_data)
                }
            }
        }
    }

    /**
     * Gives the IoT subscription 3 seconds to report through subscribeStatus before falling back
     * to TCP.
     */
    private fun checkAndStartTimerToCheckDesired() {
        countDownToCheckDesired?.cancel()
        countDownToCheckDesired = CheckDesiredTimer(3000, 3000)
        countDownToCheckDesired?.start()
    }

    /**
     * Starts stage 1 of the DelayTimer chain. isConnecting stays true until a stage sends a
     * request or gives up.
     */
    private fun checkAndStartTimerForDelay() {
        isConnecting = true
        timerForDelay?.cancel()
        powerStatisticsListener?.get()?.showToast(R.string.checking_network)
        // The stages run for 3 s, 3 s and 1 s, so up to 7 seconds pass before giving up.
        timerForDelay = DelayTimer(3000, 3000, 1)
        timerForDelay?.start()
    }

    /**
     * Each channel send marks a request as pending and arms the ResponseTimer with that channel's
     * timeout.
     */
    private fun sendMessageViaTcp() {
        doesMessageSent = true
        sendTCPRequest()
        checkAndStartResponseTimer("tcp")
    }

    private fun sendMessageViaIot() {
        doesMessageSent = true
        sendMessageUsingIot.sendIotMessage(app, mSerialNumber, iotBillMsg)
        checkAndStartResponseTimer("iot")
    }

    /**
     * Called from the subscription layer. It only counts when the pending request went out over
     * IoT.
     */
    override fun subscribeStatus() {
        if (msgSentViaIot) {
            doesDesiredReceive = true
        }
    }

    /**
     * Returns whether a request may be sent, and shows an alert through showAlertAndPopBackStack
     * when it may not. Forced-local modules need the local check to pass; other modules need any
     * network connection. masterData is non-null here because setUpData calls this only after
     * loading it.
     */
    private fun checkInternetConnection() : Boolean{
        if (moduleForceLocal){
            if (!checkForLocal.checkForLocalCondition(macId,app,db)) {
                powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error_1014, app.getString(R.string.no_communication_with_module_please_connect_to, masterData!!.wifiName))
                return false
            } else
                return true
        } else {
            if (NetworkConnectionDetector.getConnectivityStatus(app) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                VibrationUtil.createVibration(app)
                powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error_1001, null, R.string.unable_to_connect_to_server_please_turn_off_mobile_data)
                return false
            } else {
                return true
            }
        }
    }

    /**
     * Stops the timers and removes the listener that sendMessage registered, using the same key.
     */
    public override fun onCleared() {
        super.onCleared()
        cancelTimers()
        AWSSubscriptionAndFeedback(app).removeListenersForUI("PowerStatisticsFragment")
    }

    /**
     * Recomputes each month's bill from energyUsed after cost changes, replacing the totals
     * getMonthData made with the earlier cost. Example: 12.5 units at cost 8 gives 100.
     */
    fun calculateBill(){
        months.forEach {
            it.totalBill = it.energyUsed * cost
        }
    }

    /**
     * Resets the channel flags and the ResponseTimer retry limit before an error is shown, so a
     * later sendMessage can retry again.
     */
    private fun clearAllVariables(){
        msgSentViaIot=false
        msgSentViaTcp=false
        doesMsgSentSecondTime=false
    }

    fun setPowerStatisticsListener(powerStatisticsListener: PowerStatisticsListener){
        this.powerStatisticsListener = WeakReference(powerStatisticsListener)
    }

    /**
     * Converts the presentResponse duration to hours. Fields after the fourth are also treated as
     * days, and a field that is not a number throws.
     */
    private fun getOperatingHours(operatingHours : String): Float {
        var opTime = 0f
        val opHours = operatingHours.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // each field is converted to hours: seconds, minutes, hours, then days
        for (k in opHours.indices) {
            var value = opHours[k].toFloat()
            when (k) {
                0 -> value /= 3600
                1 -> value /= 60
                2 -> {}
                else -> value *= 24
            }
            // Example: "3600,30,2,1" gives 1 + 0.5 + 2 + 24 = 27.5 hours.
            opTime += value
        }
        return opTime
    }


    /**
     * Builds the weeks around today, assigns units to them and groups them into months. A week
     * ends wherever Calendar.WEEK_OF_MONTH or MONTH changes, so a week split by a month end
     * becomes two Week entries. units[0] goes to the week containing today, units[1] to the week
     * before, and so on back three months. units needs an entry for each of those weeks up to 15;
     * older weeks get 0.
     */
    private fun getMonthData(units: FloatArray): ArrayList<Month>{

        Log.e(tag,"getMonths Called")
        Log.e(tag, "" + units.toString())

        val tempCal = Calendar.getInstance()
        tempCal.firstDayOfWeek = Calendar.MONDAY

        var firstDate = Calendar.getInstance()
        var lastDate = Calendar.getInstance()
        // The backward scan stops once it passes this date, three months before today.
        lastDate.add(Calendar.MONTH, -3)

        val weeks = ArrayList<Week>()
        val currentWeekNo = tempCal.get(Calendar.WEEK_OF_MONTH)

        var week = Week(tempCal.get(Calendar.WEEK_OF_MONTH),0,tempCal.get(Calendar.MONTH),tempCal.get(Calendar.YEAR))
        val tempWeek = week
        Log.e(tag, "Month : "+week.month)

        tempWeek.units = 0F

        val numberOfWeeks =  tempCal.get(Calendar.WEEK_OF_MONTH)

        // Forward weeks are collected only when today's week is not the last week of the month.
        if (numberOfWeeks < tempCal.getActualMaximum(Calendar.WEEK_OF_MONTH)){

            // Walks 31 days ahead. Each boundary closes the running week, which is kept unless its
            // week number equals today's. The week still open when the loop ends is not added, and
            // forward weeks keep 0 units.
            for (i in 1..31) {
                tempCal.add(Calendar.DAY_OF_MONTH, 1)

                if (tempCal.get(Calendar.MONTH) == week.month && tempCal.get(Calendar.WEEK_OF_MONTH) == week.weekNo) {
                    ++week.daysCount
                } else {

                    if (week.weekNo != currentWeekNo)
                        weeks.add(week)
                    week = Week(tempCal.get(Calendar.WEEK_OF_MONTH),1,tempCal.get(Calendar.MONTH),tempCal.get(Calendar.YEAR))
                    week.units = 0F
                }
            }
        }

        // Stored so the forward weeks can be put back in order after the reverse below.
        val forwardCount = weeks.size
        var unitsIndex = 0

        week = Week(firstDate.get(Calendar.WEEK_OF_MONTH), 0, firstDate.get(Calendar.MONTH), firstDate.get(Calendar.YEAR))

        // Walks back one day at a time, with the first pass staying on today, until the date falls
        // before lastDate. 200 steps cover more than three months. The week open at the stop is
        // not added.
        for (i in 0 until 200) {
            if (firstDate.before(lastDate))
                break

            if (i==0)
                firstDate.add(Calendar.DAY_OF_MONTH, i)
            else
                firstDate.add(Calendar.DAY_OF_MONTH, -1)

            if (firstDate.get(Calendar.MONTH) == week.month && firstDate.get(Calendar.WEEK_OF_MONTH) == week.weekNo ) {
                ++week.daysCount
            } else {
                if (firstDate.get(Calendar.MONTH) == week.month && firstDate.get(Calendar.WEEK_OF_MONTH) == week.weekNo) {
                    ++week.daysCount
                } else {
                    // Past weeks are closed newest first, so the week holding today takes
                    // units[0].
                    if (unitsIndex < 15) {
                        week.units =
                                        if (week.daysCount == 7) units[unitsIndex]
                                        else units[unitsIndex]
                        unitsIndex++
                    } else week.units = 0F
                    weeks.add(week)
                    week = Week(firstDate.get(Calendar.WEEK_OF_MONTH), 1, firstDate.get(Calendar.MONTH), firstDate.get(Calendar.YEAR))
                }
            }
        }
        // Past weeks were collected newest first; after reversing, weeks[0] is the oldest and fixes the
        // first month. An empty list makes weeks[0] throw.
        weeks.reverse()
        // Example: forward [F1,F2] and past [P0,P1,P2] give [F1,F2,P0,P1,P2]. The full reverse
        // gives [P2,P1,P0,F2,F1], and this line restores [P2,P1,P0,F1,F2].
        weeks.subList(weeks.size - forwardCount, weeks.size).reverse()

        var pMonth = weeks[0].month

        val months = ArrayList<Month>()
        var month = Month()
        month.monthName = monthsOfYear[pMonth]
        month.monthYear = weeks[0].year
        var count = 0
        // A new Month starts when the month number rises or wraps from December to January. After
        // four such starts the loop stops, so at most five months are built.
        for (i in weeks.indices) {
            if (count >= 4) {
                break
            }
            val cMonth = weeks[i].month
            if (cMonth > pMonth || (cMonth == 0 && pMonth == 11)) {
                pMonth = weeks[i].month
                months.add(month)
                count++
                month = Month()
                month.monthName = monthsOfYear[weeks[i].month]
                month.monthYear = weeks[i].year
            }
            month.weekData.add(weeks[i])
        }
        months.add(month)

        // Adds each week's units to energyUsed and units times the current cost to totalBill.
        months.forEach {
            it.weekData.forEach { week->
                it.totalBill += (week.units * cost)
                it.energyUsed += week.units
            }
        }

        val current = Calendar.getInstance()
        val currentMonth = current.get(Calendar.MONTH)
        val currentYear = current.get(Calendar.YEAR)

        val filteredMonths = ArrayList<Month>()

        // Drops months whose first week lies after the current month, such as the next month
        // reached by the forward scan.
        months.forEach {
            val month1 = it.weekData[0]
            if (!(month1.year > currentYear || (month1.year == currentYear && month1.month > currentMonth))){
                filteredMonths.add(it)
            }
        }

        if (filteredMonths.size > 0){
            // When the oldest kept month has only one week, placeholder weeks numbered 1 to weekNo
            // - 1 go before it. Example: a lone week 4 gets weeks 1, 2 and 3 in front.
            if (filteredMonths[0].weekData.size == 1){
                val week1 = filteredMonths[0].weekData[0]

                val weeksList = ArrayList<Week>()

                for (i in 1 until week1.weekNo) {
                    weeksList.add(Week(i,0,week1.month,week1.year))
                }
                weeksList.add(week1)
                filteredMonths[0].weekData.clear()
                filteredMonths[0].weekData.addAll(weeksList)
            }
        }

        return filteredMonths
    }

    /**
     * Rechecks the channels after each delay. It sends over IoT if that connection status is 2,
     * else over TCP if the local check passes, else moves to the next stage. Stages 1 and 2 only
     * show a toast and start the next stage. Stage 3 clears isConnecting, hides the loader and
     * shows a toast; showConnecting stays true, so the next sendMessage with no channel shows an
     * error.
     */
    inner class DelayTimer(millis: Long, seconds: Long, var stage: Int) : CountDownTimer(millis, seconds) {
        override fun onFinish() {
            when {
                AWSConnectionClassWithFeedback.statusIOTconnection == 2 -> {
                    isConnecting = false
                    msgSentViaTcp = false
                    msgSentViaIot = true
                    sendMessageViaIot()
                }
                checkForLocal.checkForLocalCondition(macId, app, db) -> {
                    isConnecting = false
                    msgSentViaTcp = true
                    msgSentViaIot = false
                    sendMessageViaTcp()
                }
                else -> {
                    when (stage) {
                        1 -> {
                            powerStatisticsListener?.get()?.showToast(R.string.connecting_to_server)
                            timerForDelay = DelayTimer(3000, 3000, 2)
                            timerForDelay?.start()
                        }
                        2 -> {
                            powerStatisticsListener?.get()?.showToast(R.string.slow_internet_detected)
                            timerForDelay = DelayTimer(1000, 1000, 3)
                            timerForDelay?.start()
                        }
                        3 -> {
                            isConnecting = false
                            powerStatisticsListener?.get()?.cancelLoader()
                            powerStatisticsListener?.get()?.showToast(R.string.not_able_to_connect)
                        }
                    }
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * Fires 3 seconds after an IoT send. If subscribeStatus has not reported and the module is
     * reachable locally, it sends code "ok" over IoT and repeats the request over TCP. The
     * ResponseTimer started with the IoT send keeps running, and doesMessageSent stays true.
     */
    inner class CheckDesiredTimer(millis: Long, seconds: Long) : CountDownTimer(millis, seconds) {
        override fun onFinish() {
            if (!doesDesiredReceive && checkForLocal.checkForLocalCondition(macId, app, db)) {
                Log.e(tag, "desired not receive so sendCodeOkWhenIotToLocal() and send msg via TCP")
                sendCodeOkWhenIotToLocal()
                msgSentViaIot = false
                msgSentViaTcp = true
                sendTCPRequest()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * Fires when no reply has arrived in time. On the first expiry it resends once. After an IoT
     * send where only TCP is now available, it sends code "ok" and resends over TCP if the module
     * is local and no TCP request is marked pending. Otherwise it resends on the current channel
     * through checkExecutionTypeAndSendMessage. With no channel, or on a second expiry, it clears
     * the flags and shows an error.
     */
    inner class ResponseTimer(millis: Long, seconds: Long) : CountDownTimer(millis, seconds) {
        override fun onFinish() {
            Log.e(tag, " doesMsgSentSecondTime = $doesMsgSentSecondTime")
            if (!doesMsgSentSecondTime) {
                if (checkForMethod()) {
                    Log.e(tag, "msgSentViaIot =$msgSentViaIot method =$method")
                    if (msgSentViaIot && method == "tcp") {
                        sendCodeOkWhenIotToLocal()
                        doesMsgSentSecondTime = true
                        Log.e(tag, "send code:ok when shift from IOT to Local and then send message via TCP second time messag sent.")
                        if (checkForLocal.checkForLocalCondition(macId, app, db) && !msgSentViaTcp) {
                            msgSentViaTcp = true
                            msgSentViaIot = false
                            Log.e(tag, "sendMessageViaTcp 3")
                            sendMessageViaTcp()
                        } else {
                            clearAllVariables()
                            powerStatisticsListener?.get()?.cancelLoader()
                            powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error_1014, app.getString(R.string.no_communication_with_module_please_connect_to, masterData!!.wifiName))
                        }
                    } else {
                        doesMsgSentSecondTime = true
                        checkExecutionTypeAndSendMessage()
                        Log.e(tag, "send message second time.")
                    }
                } else {
                    clearAllVariables()
                    powerStatisticsListener?.get()?.cancelLoader()
                    powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error, app.getString(R.string.no_communication_with_module_module_please_try_again, masterData!!.deviceName))
                }
            } else {
                clearAllVariables()
                powerStatisticsListener?.get()?.cancelLoader()
                powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error, app.getString(R.string.no_communication_with_module_module_please_try_again, masterData!!.deviceName))
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Watchdog for forced-local requests. The first expiry resends over TCP and rearms itself if
     * the local check passes. A second expiry, or a failed check, resets the flags, including the
     * retry marker so a later attempt gets its retry again, and shows an error.
     */
    inner class ForceLocalTimer(millis: Long, seconds: Long) : CountDownTimer(millis, seconds) {
        override fun onFinish() {
            if (!doesForceLocalMsgSend2ndTime) {
                doesForceLocalMsgSend2ndTime = true
                if (checkForLocal.checkForLocalCondition(macId, app, db)) {
                    Log.e(tag," Send Local message second time")
                    sendTCPRequest()
                    checkAndStartForceLocalTimer()
                } else {
                    msgSentViaTcp = false
                    msgSentViaIot = false
                    doesForceLocalMsgSend2ndTime=false
                    powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error, app.getString(R.string.no_communication_with_module_module_please_try_again, masterData!!.deviceName))
                }
            } else {
                msgSentViaTcp = false
                msgSentViaIot = false
                doesForceLocalMsgSend2ndTime=false
                powerStatisticsListener?.get()?.showAlertAndPopBackStack(R.string.error, app.getString(R.string.no_communication_with_module_module_please_try_again, masterData!!.deviceName))
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Sends the message on an IO thread to the IP stored for macId. Only the replies "connected"
     * and "disconnected", in any case, are used: they record "iot" or "tcp" as the module's last
     * response method with the current time. Other replies change nothing, and errors are only
     * printed.
     */
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {
        Log.e(tag, "Send encrypted awss message via TCP awssMessage =$awssMessage")
        TCPHelper(db.getIpAddress(macId), HostSettings.get("module.port", "50505").toInt(), 8000).makeTCPRequest(awssMessage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    Log.e(tag, " awss response =$response")
                    if (response != null) {
                        Log.e(tag, "response =$response  awss response receive So update lastResponseMehod")
                        if (response.equals("connected", ignoreCase = true) || response.equals("disconnected", ignoreCase = true)) {
                            val responseTimeModel = db.getResponseDataFromSerialNumber(mSerialNumber)
                            responseTimeModel.mLastResponseMethod = if (response.equals("connected", ignoreCase = true)) "iot" else "tcp"
                            responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                            db.upsertModuleResponseTime(responseTimeModel)
                        }
                    }
                }) { throwable -> throwable.printStackTrace() }
    }

}
