/*
 * Sends one module's set of schedules either over a local TCP session or through AWS IoT shadow
 * updates, and reports SUCCESS or FAILED to a listener. learnSchedulesToModule flattens the
 * ScheduleData list into a map keyed by schedule and appliance, then sendMessages picks a path: a
 * TCP ping guarded by a 10-second local timer, an IoT PING guarded by a 10-second IoT timer, or up
 * to three 5-second waits for the IoT connection. On the local path each reply read from the
 * shared socket selects the next message: the day/time list, the requested schedule's command, or
 * the end on quit. On the IoT path refreshList reacts to each acknowledgement by sending ST and
 * then SD/SC updates until the pending copy is empty. If one path's timer expires before
 * completion, the other path is tried once when allowed; otherwise the listener gets FAILED.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.tcp.TCPHelper
import io.reactivex.Observable
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Registered as a UI callback with AWSSubscriptionAndFeedback under the name "scheduleExecution"
 * while an exchange runs; every place that reports SUCCESS or FAILED also removes that
 * registration.
 */
class ScheduleExecution(var mContext: Context) : CallbackForUI {
	/**
	 * Left empty: the IoT exchange is driven only by refreshList.
	 */
	override fun subscribeStatus() {
	}

	override fun connectionStatus(status: Int) {
	}

	/**
	 * Last list handed to learnSchedulesToModule; read only while building mAllRequestHashMap.
	 */
	private var mScheduleList = ArrayList<ScheduleData>()
	private val mDbManager = DatabaseManager(mContext)
	/**
	 * Three parts joined by ':' as set by findModuleType, e.g. "FALIPM:CM:X"; the first two parts
	 * choose the frame layout for FALIPM and curtain entries on both paths.
	 */
	private var moduleType: String = ""
	/**
	 * Every schedule to send, keyed "scheduleId-applianceId" with an optional ":channel" suffix
	 * for AC remotes, valued "day:time:status" plus an extra part for AC channels. Its key
	 * iteration order defines schedule numbers: the Nth key answers waitingforscheduleno=N and
	 * carries SC N over IoT, and the day/time lists are written in the same order, so the map must
	 * not change during a send.
	 */
	private var mAllRequestHashMap: ConcurrentHashMap<String,String> = ConcurrentHashMap<String, String>()
	/**
	 * Entries not yet sent over IoT; sendSDSCForIot removes each key as it sends it, and
	 * refreshList treats an empty map as the end of the IoT exchange.
	 */
	private var mAllReqHashMapCopyIot: ConcurrentHashMap<String,String> = ConcurrentHashMap<String, String>()
	private var mAllReqHashMapCopyLocal: ConcurrentHashMap<String,String> = ConcurrentHashMap<String, String>()
	/**
	 * Set once all schedules are confirmed; both timers check it so that a late expiry after
	 * success reports nothing.
	 */
	private var allSchedulesSent: Boolean = false
	/**
	 * Each timer covers its whole path for 10 seconds from the ping; neither is restarted per
	 * message, so the full exchange must finish inside that window.
	 */
	private var mLocaltimer: CountDownTimer? = null
	private var mIOTtimer: CountDownTimer? = null
	private var isLocalTimerRunning: Boolean = false
	private var isIOTTimerRunning: Boolean = false
	private var mSerialNumberToSend: String = ""
	/**
	 * Set when the app or the module forces local mode; a local timeout then reports FAILED
	 * instead of falling back to IoT.
	 */
	private var modeForceLocal: Boolean = false
	/**
	 * True only when the local path was chosen first; it allows one fallback to IoT after a local
	 * timeout and is cleared when that fallback starts.
	 */
	private var executeViaIOT: Boolean = false
	/**
	 * True when IoT was chosen first, either directly or after waiting; it lets IOTtimer fall back
	 * to local once.
	 */
	private var executeViaLocal: Boolean = false
	private var mOperation: String = ""
	/**
	 * True only for DELETE or DISABLE with an empty list; refreshList then sends just an ST update
	 * with count "00".
	 */
	private var isLastSchedule: Boolean = false
	/**
	 * Set in sendMessages; refreshList ignores all IoT feedback until it is set.
	 */
	private var isSerialNumSentFlag = false

	/**
	 * Three 5-second stages of waiting for the IoT connection, each started by the previous
	 * stage's onFinish.
	 */
	private var mWaitingForIoTConnectionTimer1: CountDownTimer? = null
	private var mWaitingForIoTConnectionTimer2: CountDownTimer? = null
	private var mWaitingForIoTConnectionTimer3: CountDownTimer? = null

	/**
	 * True from sendMessages until the first matching IoT feedback, which is then taken as the
	 * PING reply whatever its text.
	 */
	private var sendPingMsgViaIOT: Boolean = false
	/**
	 * Whether the ST update (count plus day/time list) has already gone out in this exchange;
	 * SD/SC updates for entries other than FALIPM and curtains wait for it.
	 */
	private var sendSTMsg: Boolean = false

	/**
	 * Receives the operation name with SUCCESS or FAILED; TCP replies are handled on an Rx io
	 * thread, so this callback may run off the main thread, and if it is null the outcome is
	 * dropped.
	 */
	var mScheduleResultListener: SetScheduleResultListener? = null
	/**
	 * Both are looked up from the database for the serial number in learnSchedulesToModule; macId
	 * is also the exact reply expected to a TCP ping.
	 */
	private var ipAddress: String = ""
	private var macId: String = ""

	/**
	 * Method to check and reset iot timer
	 */
	private fun checkAndResetIOTTimer() {
		// Cancelling first keeps a single IoT timer alive, so an older instance cannot fire
		// onFinish later; the 50 ms tick only marks the timer as running.
		mIOTtimer?.cancel()
		mIOTtimer = IOTtimer(10000, 50)
		mIOTtimer?.start()

	}

	/**
	 * Method to check and reset local timer
	 */
	private fun checkAndResetLocalTimer() {
		// Same replace-rather-than-add pattern as the IoT timer, so only the newest local timer
		// can end the attempt.
		mLocaltimer?.cancel()
		mLocaltimer = LocalTimer(10000, 50)
		mLocaltimer?.start()

	}

	/**
	 * Builds moduleType from the module's appliance counts. Example: lights 2, fans 0, power 0,
	 * curtains 1 and every other count 0 give "FALIPM:CM:X"; all counts zero give "X:X:X".
	 */
	private fun findModuleType() {
		val mModuleData = mDbManager.getModuleTypeDataForSerialNum(mSerialNumberToSend)
		val category =
				if (mModuleData.lights <=0 && mModuleData.fans <=0 && mModuleData.powerModules <=0)
					"X"
				else
					"FALIPM"
		val curtains = if (mModuleData.curtains>0) "CM" else "X"
		val others =
				if (mModuleData.wirelessChannels > 0 || mModuleData.wiredChannels > 0 || mModuleData.rgbs > 0 || mModuleData.rls > 0 || mModuleData.moodlight > 0)
					"IRMDL"
				else
					"X"
		moduleType = category+":"+curtains +":"+ others
	}

	/**
	 * Method to close client socket
	 */
	private fun closeConnection() {
		// Clearing the shared socket makes the next makeTCPRequestForSchedule open a fresh
		// connection.
		try {
			clientSocket?.close()
			clientSocket = null
			Log.d("schedule","socket close")
		} catch (e1: Exception) {
			e1.printStackTrace()
		}

	}

	/**
	 * Method below does the communication between client and server. The Tcp connection
	 * is established to this effect.
	 * @param tcpMsg
	 * @return
	 */
	private fun makeTCPRequestForSchedule(tcpMsg: String): Observable<String> {
		/**
		 * Observable is used to handle multiple events
		 */
		return Observable.create { e ->
			try {
				/**
				 * Creating a new socket if there is no socket at this moment of time
				 */
				if (clientSocket == null) {
					// The socket is opened only when none exists and is then reused by every later
					// message until closeConnection, so the whole exchange runs over one
					// connection.
					clientSocket = Socket(ipAddress, Constants.SERVER_PORT)
					try {
						// Reads below block for at most 10 seconds; a timeout throws and reaches
						// the subscriber as onError.
						clientSocket?.soTimeout = 10000
					} catch (e1: Exception) {
					}

					while (!clientSocket!!.isConnected) {

					}
				}

				/**
				 * Generating OutputStream to send message to server
				 * Below data bytes are sent over to the server.
				 */
				val outToServer = DataOutputStream(clientSocket?.outputStream)
				// writeBytes sends only the low byte of each character, so only characters below
				// 256 pass through unchanged.
				outToServer.writeBytes(tcpMsg)

				var finalMessage = ""
				/**
				 * InputStream is connected to the server for response.
				 * The responses are got based on the below mentioned condition
				 */
				val bufferInput = BufferedReader(InputStreamReader(
								clientSocket?.inputStream))

				val firstByte: Int
				// A valid reply starts with '%'; that character is consumed and the rest of the
				// line is emitted without it. Example: "%waitingforscheduleno=2" is emitted as
				// "waitingforscheduleno=2".
				firstByte = bufferInput.read() // read first byte
				if (('%').toInt() == firstByte) {
					finalMessage += bufferInput.readLine()
					e.onNext(finalMessage)
				} else {
					// Any other first character, including -1 at the end of the stream, becomes an
					// error for the subscriber.
					throw Exception("Message not in correct form")
				}

			} catch (ex: Exception) {
				ex.printStackTrace()
				if (!e.isDisposed) {
					e.onError(ex.fillInStackTrace())
				}
			}
			e.onComplete()
		}
	}

	/**
	 * Answers the module's request for schedule N (1-based) with that schedule's command over TCP.
	 * The key list follows mAllRequestHashMap's current iteration order, the same order
	 * sendDayTime used, so N=1 means the first key. Appliance ids of an unknown kind or wireless
	 * type send nothing in reply.
	 */
	private fun sendApplianceCode(value: Int) {
		val allRequestHashMapKeySet = mAllRequestHashMap.keys
		val keyList = ArrayList(allRequestHashMapKeySet)

		// value-1 converts the 1-based request to an index; a request of 0 or above the entry
		// count throws IndexOutOfBoundsException.
		val keyForSendingMessageViaLocal: String = keyList[value - 1]
		val scheduleData = mAllRequestHashMap[keyForSendingMessageViaLocal]

		val mApplianceCodeForInsertion: List<String>? = keyForSendingMessageViaLocal.split("-")
		val applianceIdWithPosition  = mApplianceCodeForInsertion!![1]

		// Drops the ":channel" suffix of AC keys, e.g. "WR05:2" becomes "WR05".
		val applianceID = if (applianceIdWithPosition.contains(":")) applianceIdWithPosition.split(":")[0] else applianceIdWithPosition

		val applianceTypeAndStatus: List<String>? = scheduleData!!.split(":")
		// The value is "day:time:status", so index 2 is the status; AC values also carry a TnCm
		// part at index 3.
		val applianceStatus:String = applianceTypeAndStatus!![2]
		val mTcpMsg: String
		var generatedTcpMsgForInsertion: String

		val mModuleType = moduleType.split(":")
		val moduleTypeInChar = mModuleType[0]
		val curtainsInChar = mModuleType[1]

		// Example: status "abc" on a module with curtains gives "#%abcXa@"; without curtains it
		// gives "#%abc@".
		if (applianceID == "FALIPM"){
			var tcpMsgStrBuilder = StringBuilder("#%$applianceStatus")
			if (curtainsInChar == "CM")
				tcpMsgStrBuilder.append("Xa")
			tcpMsgStrBuilder.append("@")
			generatedTcpMsgForInsertion = tcpMsgStrBuilder.toString()
		}else if (applianceID.contains("CM")){

			var tcpMsgStrBuilder = StringBuilder()
			// When the module also has light, fan or power outputs, the curtain frame starts with
			// "#%", then one 'a' per fan, per light and per power output, then 'X'; 1 fan, 2
			// lights and 0 power give "#%aaaX".
			if (moduleTypeInChar == "FALIPM"){
				var mCountOfModules = mDbManager.getModuleType(mSerialNumberToSend)
				var lamp =  StringBuilder("a".repeat(mCountOfModules.lights))
				var fan = StringBuilder("a".repeat(mCountOfModules.fans))
				var power = StringBuilder("a".repeat(mCountOfModules.powerModules))
				var othersTrue = "X"

				tcpMsgStrBuilder.append("#%"+fan+lamp+power+othersTrue)
			}
			// The motor number is the second character of the key from
			// generateIotKeyFromApplianceId; the status's first character is the curtain letter
			// and the remaining characters become a duration via generateCurtainDuration, so a
			// tail that is not an integer throws NumberFormatException.
			val motorNum : Char = GetIotKey(mContext).generateIotKeyFromApplianceId(applianceID)[1]
			val curtainLetter = applianceStatus[0]
			val effectiveSecond = GenerateMessagesForSceneAndSchedule(mContext).generateCurtainDuration(applianceID,Integer.parseInt(applianceStatus.substring(1,applianceStatus.length)))
			var datatobeSent = "" + motorNum + curtainLetter + effectiveSecond
			tcpMsgStrBuilder.append(datatobeSent+"a@")
			generatedTcpMsgForInsertion = tcpMsgStrBuilder.toString()
		}else if (applianceID.contains("ML") || applianceID.contains("RG") ||  applianceID.contains("RL")){
			generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMessageForMDLGroup(mSerialNumberToSend, applianceStatus, "TCP","SCHEDULE")
		}else if (applianceID.contains("WR") || applianceID.contains("WL")) {
			var applianceTypeData = mDbManager.getAppliance(applianceID)
			var mApplianceType = applianceTypeData.applianceType
			var serialNumber: String = applianceTypeData.serialNumber
			when(mApplianceType) {
				"AC" -> {
					// AC rebuilds "status:TnCm" from indexes 2 and 3 and sends at once, as DTH
					// does; the TV group uses the shared send at the end of the method.
					generatedTcpMsgForInsertion =  GenerateMessagesForSceneAndSchedule(mContext).generateMsgForAC(serialNumber, applianceID, applianceTypeAndStatus[2] + ":" + applianceTypeAndStatus[3], "TCP", "SCHEDULE")
					mTcpMsg = generatedTcpMsgForInsertion
					tcpConnection(mTcpMsg)
					return
				}
				"TV", "DVD/BD PLAYER", "HOME THEATRE", "PROJECTOR" -> {
					generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMsgForTV_HT_PJ_DVD(serialNumber, applianceID, applianceTypeAndStatus[2], "TCP", "SCHEDULE")
				}
				"DTH" -> {
					generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMsgForDTH(serialNumber, applianceID, applianceTypeAndStatus[2], "TCP", "SCHEDULE")
					Log.d("schedule==","status = "+generatedTcpMsgForInsertion)
					mTcpMsg = generatedTcpMsgForInsertion
					tcpConnection(mTcpMsg)
					return
				}
				else -> {
					// Other wireless appliance types send nothing in reply to this request.
					return
				}
			}
		}
		else{
			return
		}

		mTcpMsg = generatedTcpMsgForInsertion
		tcpConnection(mTcpMsg)

	}

	/**
	 * First message after a successful ping: the serial encrypted with "sche" minus its last
	 * character, then the two-digit schedule count, then the current time as ssmmHHddMMyyyy in the
	 * device's default time zone. Example: 5 schedules at 14:07:09 append "05" and then "090714"
	 * followed by day, month and year; a count of 100 or more gives three digits.
	 */
	private fun sendCurrentDayTimeUsingTCP(){
		val numberOfSchedule = mAllRequestHashMap.entries.size
		val num = if (numberOfSchedule < 10) "0"+numberOfSchedule else numberOfSchedule.toString()
		val encryptedMsg = AESEncryption().encrypt(mSerialNumberToSend,"sche")
		val moduleNumberForTcp = encryptedMsg.substring(0,encryptedMsg.length-1)
		val mCurrentTime = Calendar.getInstance()
		val format = SimpleDateFormat("ssmmHHddMMyyyy")
		val currentDay = format.format(mCurrentTime.time)
		val tcpMsgStrBuilder = StringBuilder(moduleNumberForTcp)
		tcpMsgStrBuilder.append(num)
		tcpMsgStrBuilder.append(currentDay)
		val tcpMsg = tcpMsgStrBuilder.toString()
		Log.e("schedule==","current time and no of schedule="+tcpMsgStrBuilder)
		tcpConnection(tcpMsg)
	}


	/**
	 * Sends the day and converted time of every entry in mAllRequestHashMap's iteration order.
	 * Example: two entries give d1T1d2T2, where each T is getTimeAsPerKolkataTimeZone applied to
	 * the stored time; the IoT form puts the count "02" in front inside an ST shadow update, while
	 * the TCP form has no count and ends with "@".
	 */
	private fun sendDayTime(msgRecevedFrom: String){
		val numberOfSchedule = mAllRequestHashMap.entries.size
		val num = if (numberOfSchedule < 10) "0"+numberOfSchedule else numberOfSchedule.toString()
		var mStringBuilderForSecurity = StringBuilder(num)
		var mStringBuilderForDayTimeAndKeyForTcp = StringBuilder()
		for (scheduleHashMap in mAllRequestHashMap.entries){
			// Only parts 0 and 1 of "day:time:status" are used here.
			val mStrDayAndTime = scheduleHashMap.value.split(":")
			val scheduleDay = mStrDayAndTime[0]

			mStringBuilderForSecurity.append(scheduleDay)
			mStringBuilderForDayTimeAndKeyForTcp.append(scheduleDay)

			val scheduleTime = mStrDayAndTime[1]
			val convertedUSTime = GetTimeAsPerKolkataTimeZone(mContext).getTimeAsPerKolkataTimeZone(scheduleTime)
			mStringBuilderForSecurity.append(convertedUSTime)
			mStringBuilderForDayTimeAndKeyForTcp.append(convertedUSTime)
		}
		if (msgRecevedFrom == "IOT"){
			var iotMsg = "{\"state\":{\"desired\":{\"ST\":\""+mStringBuilderForSecurity+"\"}}}"
			SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
			Log.e("schedule==","ST=="+iotMsg)

		}else if (msgRecevedFrom == "TCP"){
			mStringBuilderForDayTimeAndKeyForTcp.append("@")
			Log.e("schedule==","sendDayTime tcp message ="+mStringBuilderForDayTimeAndKeyForTcp)
			var tcpMsg =  mStringBuilderForDayTimeAndKeyForTcp.toString()
			tcpConnection(tcpMsg)
		}
	}

	/**
	 * Same text as the IoT branch of sendDayTime, returned instead of sent so it can be combined
	 * with an SD part in one shadow update; for an empty map it is just "00".
	 */
	private fun sendDayTimeForIOT(): String{
		val numberOfSchedule = mAllRequestHashMap.entries.size
		val num = if (numberOfSchedule < 10) "0"+numberOfSchedule else numberOfSchedule.toString()
		var mStringBuilderForSecurity = StringBuilder(num)
		for (scheduleHashMap in mAllRequestHashMap.entries){
			val mStrDayAndTime = scheduleHashMap.value.split(":")
			val scheduleDay = mStrDayAndTime[0]
			mStringBuilderForSecurity.append(scheduleDay)
			val scheduleTime = mStrDayAndTime[1]
			val convertedUSTime = GetTimeAsPerKolkataTimeZone(mContext).getTimeAsPerKolkataTimeZone(scheduleTime)
			mStringBuilderForSecurity.append(convertedUSTime)
		}
		return mStringBuilderForSecurity.toString()
	}


	/**
	 * Chooses how to start the exchange and sends its first ping. Checks run in order: app or
	 * module force-local, then app force-IoT, then the IoT connection status, then Wi-Fi plus the
	 * local reachability check. If IoT is not ready and local is not possible, it waits for IoT in
	 * up to three 5-second stages.
	 */
	private fun sendMessages() {
		// Registering first lets refreshList receive the IoT feedback for a PING sent on any of
		// the paths below.
		AWSSubscriptionAndFeedback(mContext).addListenerForUI("scheduleExecution",this)
		sendSTMsg = false
		sendPingMsgViaIOT = true
		isSerialNumSentFlag = true
		// moduleType must be known before any FALIPM or curtain frame is built on either path.
		findModuleType()
		val mAppForceExecutionValues = mDbManager.getAppForceExecutionValues()
		val forceLocalAsPerDB = mAppForceExecutionValues.appForceLocal
		val forceLocalMode =  mDbManager.getModuleForceLocal(mSerialNumberToSend)
		val forceModuleIotAsPerDB = mAppForceExecutionValues.appForceIot

		// In force-local mode, a missing Wi-Fi link or a failed local check returns without
		// sending anything and without calling the listener.
		if (forceLocalAsPerDB == 1 || forceLocalMode == 1){
			Log.e("schedule","message send by LOCAL as force local is turned on")
			modeForceLocal = true
			executeViaIOT = false
			///call for local
			if(NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI){
				if (!CheckForLocal().checkForLocalCondition(mDbManager.getMacIdForSerialNumber(mSerialNumberToSend),mContext,mDbManager))
					return
			}else{
				return
			}
		}else{
			if (forceModuleIotAsPerDB == 1){
				executeViaLocal = false
				Log.e("schedule","message send by IOT as force iot is turned on")
				return
			}else{
				// The status value 2 gates every IoT send in this class; executeViaLocal allows
				// one local retry if the IoT timer later expires.
				if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
					Log.e("schedule","message send by IOT")
					executeViaLocal = true
					SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
					checkAndResetIOTTimer()
					return
				}else{
					// no local connection available: wait for the IoT connection
					if(NetworkConnectionDetector.getConnectivityStatus(mContext) != NetworkConnectionDetector.TYPE_WIFI ||
									!CheckForLocal().checkForLocalCondition(mDbManager.getMacIdForSerialNumber(mSerialNumberToSend),mContext,mDbManager)){

						// The wait chain starts only when local is not possible right now;
						// otherwise control falls through to the local path below.
						Log.e("schedule","in on finish WaitingForIoTConnectionTimer1 started")
						mWaitingForIoTConnectionTimer1?.cancel()
						mWaitingForIoTConnectionTimer1 = WaitingForIoTConnectionTimer1(5000, 100)
						mWaitingForIoTConnectionTimer1?.start()
						return
					}
				}
			}
		}

		// local condition satisfied: send via TCP
		Log.e("schedule","message send by LOCAL")
		// executeViaIOT marks local as the first choice, so a local timeout may fall back to IoT
		// once unless force-local is set.
		executeViaIOT = true
		sendPingUsingTCP()
		checkAndResetLocalTimer()

	}


	/**
	 * First 5-second stage, polled every 100 ms: as soon as the IoT status turns 2, the stage
	 * cancels itself and sends the PING. When it ends, it either sends the PING or starts stage 2,
	 * so all three stages together wait about 15 seconds.
	 */
	inner class WaitingForIoTConnectionTimer1(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
		override fun onFinish() {
			Log.e("schedule","in on finish WaitingForIoTConnectionTimer1")
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer1,message sent by IOT")
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}else{
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer2 started")
				mWaitingForIoTConnectionTimer2?.cancel()
				mWaitingForIoTConnectionTimer2 = WaitingForIoTConnectionTimer2(5000, 100)
				mWaitingForIoTConnectionTimer2?.start()
			}
		}

		override fun onTick(millisUntilFinished: Long) {
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on tick WaitingForIoTConnectionTimer1, IOT connected,msg sent by IOT")
				// Cancelling here stops onFinish from sending a second PING.
				mWaitingForIoTConnectionTimer1?.cancel()
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}
		}

	}
	/**
	 * Second stage, the same as the first except that its expiry starts stage 3.
	 */
	inner class WaitingForIoTConnectionTimer2(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
		override fun onFinish() {
			Log.e("schedule","in on finish WaitingForIoTConnectionTimer2")
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer2,message sent by IOT")
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}else{
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer3 started")
				mWaitingForIoTConnectionTimer3?.cancel()
				mWaitingForIoTConnectionTimer3 = WaitingForIoTConnectionTimer3(5000, 100)
				mWaitingForIoTConnectionTimer3?.start()
			}
		}

		override fun onTick(millisUntilFinished: Long) {
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on tick WaitingForIoTConnectionTimer2,message sent by IOT")
				mWaitingForIoTConnectionTimer2?.cancel()
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}
		}

	}
	/**
	 * Last stage: if it expires while the IoT status is not 2, the listener gets FAILED and the
	 * callback registration is removed.
	 */
	inner class WaitingForIoTConnectionTimer3(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
		override fun onFinish() {
			Log.e("schedule","in on finish WaitingForIoTConnectionTimer3")
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer3,message sent by IOT")
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}else{
				Log.e("schedule","SCHEDULE NOT EXECUTED")
				mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "FAILED")
				AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
			}
		}

		override fun onTick(millisUntilFinished: Long) {
			if (AWSConnectionClassWithFeedback.statusIOTconnection==2){
				Log.e("schedule","in on finish WaitingForIoTConnectionTimer3,message sent by IOT")
				mWaitingForIoTConnectionTimer3?.cancel()
				executeViaLocal = true
				SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
				checkAndResetIOTTimer()
			}
		}

	}

	/**
	 * Inner class to handle cobtrolling of delay for
	 * local.
	 */
	inner class LocalTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
		override fun onTick(millisUntilFinished: Long) {
			isLocalTimerRunning = true

		}

		override fun onFinish() {
			isLocalTimerRunning = false
			if (!allSchedulesSent) {
				closeConnection()
				if (executeViaIOT && !modeForceLocal){
					executeViaIOT = false
					SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberToSend, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
					checkAndResetIOTTimer()
				}else if (!executeViaIOT  && !modeForceLocal){
					mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "FAILED")
					AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
					Log.e("schedule","SCHEDULE NOT EXECUTED on finish of LocalTimer")
				}else if (modeForceLocal){
					mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "FAILED")
					AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
					Log.e("schedule","SCHEDULE NOT EXECUTED on finish of LocalTimer")
				}
			}
		}
	}

	/**
	 * Inner class to handle cobtrolling of delay for
	 * internet.
	 */

	inner class IOTtimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
		override fun onTick(millisUntilFinished: Long) {
			isIOTTimerRunning = true
		}

		override fun onFinish() {
			Log.e("schedule==","onFinish of IOTTimer")
			isIOTTimerRunning = false
			if (!allSchedulesSent) {
				if (NetworkConnectionDetector.getConnectivityStatus(mContext) == NetworkConnectionDetector.TYPE_WIFI && CheckForLocal().checkForLocalCondition(macId,mContext,mDbManager) && executeViaLocal) {
					executeViaIOT = false
					sendPingUsingTCP()
					checkAndResetLocalTimer()
				} else{
					mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "FAILED")
					AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
					Log.e("schedule","SCHEDULE NOT EXECUTED on finish of IOTTimer")
				}

			}
		}
	}

	/**
	 * Puts the requests back into the map group by group:
	 * FALIPM first, then CM, then MDL/RG/RL and then WR/WL.
	 * Keys have the form "scheduleId-applianceId".
	 */

	private fun sortData(){
		val tempHashMap = ConcurrentHashMap<String, String>()
		tempHashMap.putAll(mAllRequestHashMap)
		///FALIPM
		for (dataMap in tempHashMap.entries){
			val key = dataMap.key
			val value = dataMap.value
			val mAppliCode = key.split("-")
			val applianceID = mAppliCode[1]
			if (applianceID == "FALIPM")
				mAllRequestHashMap.put(key, value)
		}
		//CM
		for (dataMap in tempHashMap.entries) {
			val key = dataMap.key
			val value = dataMap.value
			val mAppliCode = key.split("-")
			val applianceID = mAppliCode[1]
			if (applianceID.contains("CM"))
				mAllRequestHashMap.put(key, value)
		}
		//MDL,RG,RL
		for (dataMap in tempHashMap.entries){
			val key = dataMap.key
			val value = dataMap.value
			val mAppliCode = key.split("-")
			val applianceID = mAppliCode[1]
			if (applianceID.contains("MDL") || applianceID.contains("RG") || applianceID.contains("RL"))
				mAllRequestHashMap.put(key, value)
		}
		//WR/WL
		for (dataMap in tempHashMap.entries) {
			val key = dataMap.key
			val value = dataMap.value
			val mAppliCode = key.split("-")
			val applianceID = mAppliCode[1]
			if (applianceID.contains("WR") || applianceID.contains("WL"))
				mAllRequestHashMap.put(key, value)
		}


	}

	/**
	 * Sends one message over the shared socket and picks the next step from the reply: the time
	 * request gets the day/time list, waitingforscheduleno=N gets schedule N, and quit ends with
	 * SUCCESS. Replies matching none of these, and errors such as a read timeout, are only logged,
	 * which leaves the outcome to the local timer.
	 */
	@SuppressLint("CheckResult")
	private fun tcpConnection(tcpMsg: String) {

		Log.e("schedule","tcpMsg=="+tcpMsg)

		// Results are observed on Schedulers.io(), so these handlers and the listener they call
		// run off the main thread.
		makeTCPRequestForSchedule(tcpMsg)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(Schedulers.io())
				.subscribe({ response ->

					Log.e("schedule==","schedule response=="+response.toString())

					if (response == "waitingforscheduletime"){
						sendDayTime("TCP")
					}else if(response.contains("waitingforscheduleno")){
						// Example: "waitingforscheduleno= 3" splits on '=' into " 3", the
						// whitespace is removed and schedule 3 is sent; text that is still not a
						// number throws NumberFormatException.
						val indexData = "[\\=]".toRegex().split(response, 0)
						val list = indexData.dropLastWhile { it.isEmpty() }.toTypedArray()
						var returnOnReceivedIndex = "\\s".toRegex().replace(list[1],"")
						sendApplianceCode(Integer.parseInt(returnOnReceivedIndex))
					}else if(response.contains("quit")){
						//closing the client socket
						closeConnection()
						//setting all schedules sent as true
						allSchedulesSent = true
						mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "SUCCESS")
						AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
					}
				}, {
					it.printStackTrace()
				})
	}
	/**
	 * Checks that the module at ipAddress answers before the schedule exchange: the serial
	 * encrypted with "ping" minus its last character goes out through TCPHelper, and the exchange
	 * continues only if the reply equals macId exactly.
	 */
	fun sendPingUsingTCP(){
		val mSendPing = AESEncryption().encrypt(mSerialNumberToSend,"ping")
		var mSendPing2 = mSendPing.substring(0,mSendPing.length-1)
		tcpConnectionForPing(mSendPing2)
	}

	@SuppressLint("CheckResult")
	private fun tcpConnectionForPing(pingMessage:String) {

		Log.e("schedule","in tcpConnectionForPing pingMessage=="+pingMessage)

		TCPHelper(ipAddress,Constants.SERVER_PORT,Constants.SOCKET_TIMEOUT).makeTCPRequest(pingMessage)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(Schedulers.io())
				.subscribe({ response ->
					var reply =  response.toString()
					Log.e("schedule","ping response for local"+reply)
					// Any other reply is ignored, so the local timer started with the ping decides
					// what happens next.
					if (reply == macId){
						sendCurrentDayTimeUsingTCP()
					}
				}, {
					it.printStackTrace()
				})
	}

	/**
	 * Sends the next IoT step for the pending copy. The first call sends ST (count and day/time
	 * list), combined with an SD frame of all FALIPM and curtain entries when any are pending.
	 * Once ST has gone out, each later call sends one light-group or wireless entry as SD with its
	 * schedule number in SC. An empty copy reports SUCCESS.
	 */
	private fun sendSDSCForIot(){

		if (mAllReqHashMapCopyIot.entries.size > 0){
			val mModuleType = moduleType.split(":")
			val moduleTypeInChar = mModuleType[0]
			val curtainsInChar = mModuleType[1]
			val tempHashMapStoringSendData = ConcurrentHashMap<String, String>()
			tempHashMapStoringSendData.putAll(mAllReqHashMapCopyIot)
			var gotTheFalipmOrCM = false

			// Chooses the layout for this call from whether any pending entry is FALIPM or a
			// curtain.
			for (map in tempHashMapStoringSendData.entries){
				val key = map.key
				val mApplianceCodeForInsertion: List<String>? = key.split("-")
				var applianceIdWithPosition  = mApplianceCodeForInsertion!![1]
				val applianceID = if (applianceIdWithPosition.contains(":")) applianceIdWithPosition.split(":")[0] else applianceIdWithPosition
				if (applianceID == "FALIPM" || applianceID.contains("CM")){
					gotTheFalipmOrCM = true
					break
				}
			}

			var tcpMsgStrBuilder = StringBuilder()

			for (scheduleHashMap in tempHashMapStoringSendData.entries){
				val scheduleKey = scheduleHashMap.key
				val scheduleDayAndTime = scheduleHashMap.value
				val mApplianceCodeForInsertion: List<String>? = scheduleKey.split("-")
				var applianceIdWithPosition  = mApplianceCodeForInsertion!![1]
				val applianceID = if (applianceIdWithPosition.contains(":")) applianceIdWithPosition.split(":")[0] else applianceIdWithPosition

				val applianceTypeAndStatus: List<String>? = scheduleDayAndTime.split(":")

				if (gotTheFalipmOrCM){
					///here need to remove the appliance code when send

					if (mAllReqHashMapCopyIot.containsKey(scheduleKey))
						mAllReqHashMapCopyIot.remove(scheduleKey)

					// Frames are appended to one builder and closed with a single "@" when ST is
					// sent below; e.g. FALIPM status "abc" on a module with curtains starts the
					// frame with "#%abcXa".
					if (applianceID == "FALIPM"){
						tcpMsgStrBuilder.append("#%"+applianceTypeAndStatus!![2])
						if (curtainsInChar == "CM")
							tcpMsgStrBuilder.append("Xa")
					}else if (applianceID.contains("CM")){
						if (moduleTypeInChar == "FALIPM"){
							var mCountOfModules = mDbManager.getModuleType(mSerialNumberToSend)
							var lamp =  StringBuilder("a".repeat(mCountOfModules.lights))
							var fan = StringBuilder("a".repeat(mCountOfModules.fans))
							var power = StringBuilder("a".repeat(mCountOfModules.powerModules))
							var othersTrue = "X"

							tcpMsgStrBuilder.append("#%"+fan+lamp+power+othersTrue)
							val motorNum : Char = GetIotKey(mContext).generateIotKeyFromApplianceId(applianceID)[1]
							val curtainLetter = applianceTypeAndStatus!![2][0]
							val effectiveSecond = GenerateMessagesForSceneAndSchedule(mContext).generateCurtainDuration(applianceID,Integer.parseInt(applianceTypeAndStatus!![2].substring(1,applianceTypeAndStatus!![2].length)))
							var datatobeSent = "" + motorNum + curtainLetter + effectiveSecond
							tcpMsgStrBuilder.append(datatobeSent+"a")
						}else {
							val motorNum : Char = GetIotKey(mContext).generateIotKeyFromApplianceId(applianceID)[1]
							val curtainLetter = applianceTypeAndStatus!![2][0]
							val effectiveSecond = GenerateMessagesForSceneAndSchedule(mContext).generateCurtainDuration(applianceID,Integer.parseInt(applianceTypeAndStatus!![2].substring(1,applianceTypeAndStatus!![2].length)))
							var datatobeSent = "" + motorNum + curtainLetter + effectiveSecond
							tcpMsgStrBuilder.append("#%"+datatobeSent+"a")
						}
					}

				}else {
					//here also need to remove the appliance code when send
					if (applianceID.contains("ML") || applianceID.contains("RG") ||  applianceID.contains("RL")){
						// Runs only after ST has gone out; then only this one entry is sent and
						// the loop stops, so each SC_OK-SD_OK acknowledgement in refreshList sends
						// the next entry.
						if (sendSTMsg){
							if (mAllReqHashMapCopyIot.containsKey(scheduleKey))
								mAllReqHashMapCopyIot.remove(scheduleKey)
							val serialNumber: String = mSerialNumberToSend
							val groupType: String = applianceTypeAndStatus!![2]

							var generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMessageForMDLGroup(serialNumber, groupType, "IOT", "SCHEDULE")
							// SC is the entry's 1-based position in mAllRequestHashMap's key
							// order, padded to two digits below 10: the key at index 2 gives "03".
							var scheduleNumber = ArrayList(mAllRequestHashMap.keys).indexOf(scheduleKey)+1
							var scheduleIOTMsg = if (scheduleNumber < 10) "0"+scheduleNumber else scheduleNumber.toString()

							var iotMsg = "{\"state\":{\"desired\":{\"SC\":\""+scheduleIOTMsg+"\",\"SD\":\""+generatedTcpMsgForInsertion+"\"}}}"
							val sdSend = SendMessageUsingIot()
							sdSend.sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
							break
						}
					}else if (applianceID.contains("WR") || applianceID.contains("WL")) {
						if (sendSTMsg){
							if (mAllReqHashMapCopyIot.containsKey(scheduleKey))
								mAllReqHashMapCopyIot.remove(scheduleKey)
							var applianceTypeData = mDbManager.getAppliance(applianceID)
							var mApplianceType = applianceTypeData.applianceType
							var serialNumber: String = applianceTypeData.serialNumber
							var generatedTcpMsgForInsertion = ""
							when(mApplianceType) {
								"AC" -> {
									generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMsgForAC(serialNumber, applianceID, applianceTypeAndStatus!![2] + ":" + applianceTypeAndStatus!![3], "IOT", "SCHEDULE")
								}
								"TV", "DVD/BD PLAYER", "HOME THEATRE", "PROJECTOR" -> {
									generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMsgForTV_HT_PJ_DVD(serialNumber, applianceID, applianceTypeAndStatus!![2], "IOT", "SCHEDULE")
								}
								"DTH" -> {
									generatedTcpMsgForInsertion = GenerateMessagesForSceneAndSchedule(mContext).generateMsgForDTH(serialNumber, applianceID, applianceTypeAndStatus!![2], "IOT", "SCHEDULE")
								}
								else -> {

								}
							}
							// A generator result equal to the text "null" skips this entry, which
							// is already removed from the copy, and tries the next one in the same
							// call.
							if (generatedTcpMsgForInsertion=="null")
								continue
							var scheduleNumber = ArrayList(mAllRequestHashMap.keys).indexOf(scheduleKey)+1
							var scheduleIOTMsg = if (scheduleNumber < 10) "0"+scheduleNumber else scheduleNumber.toString()
							var iotMsg = "{\"state\":{\"desired\":{\"SC\":\""+scheduleIOTMsg+"\",\"SD\":\""+generatedTcpMsgForInsertion+"\"}}}"
							val sdSend = SendMessageUsingIot()
							sdSend.sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
							break
						}
					}

				}

			}

			// ST goes out only once per exchange; when FALIPM or curtain entries are pending,
			// their combined frame rides in the same update as SD.
			if (gotTheFalipmOrCM && !sendSTMsg){
				sendSTMsg = true
				val tcpMsg =  tcpMsgStrBuilder.append("@").toString()
				var iotMsg = "{\"state\":{\"desired\":{\"ST\":\""+sendDayTimeForIOT()+"\",\"SD\":\""+tcpMsg+"\"}}}"
				Log.e("schedule==","grp and ST iotmsg ==" + iotMsg)
				val sdSend = SendMessageUsingIot()
				sdSend.sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
			}
			else if (!sendSTMsg){
				sendSTMsg = true
				var iotMsg = "{\"state\":{\"desired\":{\"ST\":\""+sendDayTimeForIOT()+"\"}}}"
				val sdSend = SendMessageUsingIot()
				sdSend.sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
				Log.e("schedule==","ST=="+iotMsg)
			}
		}else{
			// An empty copy means every entry has been sent, so the exchange ends with SUCCESS.
			allSchedulesSent = true
			mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "SUCCESS")
			AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")

		}

	}

	/**
	 * Entry point: resets per-exchange state, flattens the list into mAllRequestHashMap and starts
	 * sending. All three arguments must be non-null, since each is unwrapped with !!. A non-empty
	 * list that yields no map entries, or an empty list for any operation other than DELETE or
	 * DISABLE, returns without sending or calling the listener.
	 */
	fun learnSchedulesToModule(mScheduleList: ArrayList<ScheduleData>?, mSerialNumberToSend: String?, mOperation: String?) {
		this.mScheduleList = mScheduleList!!
		this.mSerialNumberToSend = mSerialNumberToSend!!
		this.mOperation = mOperation!!
		ipAddress = mDbManager.getIpAddress(mDbManager.getMacIdForSerialNumber(this.mSerialNumberToSend))
		macId = mDbManager.getMacIdForSerialNumber(this.mSerialNumberToSend)
		mAllRequestHashMap.clear()
		mAllReqHashMapCopyIot.clear()
		mAllReqHashMapCopyLocal.clear()
		allSchedulesSent = false
		modeForceLocal = false
		executeViaIOT = false
		executeViaLocal = false
		isLastSchedule = false
		if (this.mScheduleList.isNotEmpty() && this.mScheduleList.size > 0) {
			Log.e("schedule==","mScheduleList== " + this.mScheduleList.size)

			///getting unique keys
			val uniqueKeys: MutableList<String> = mutableListOf<String>()
			// Schedule ids are collected in first-seen order, so the entries of one schedule are
			// grouped even if the list interleaves them.
			for (dataMap in this.mScheduleList){
				val uniqueKey = dataMap.scheduleId
				if (!uniqueKeys.contains(uniqueKey))
					uniqueKeys.add(uniqueKey)
			}
			if (uniqueKeys.size > 0){
				val mFanForScheduleList: ArrayList<ScheduleData> = ArrayList()
				val mFanPercentage: ArrayList<String> = ArrayList()
				for (uniqueKey in uniqueKeys){
					mFanPercentage.clear()
					mFanForScheduleList.clear()
					///filtering using unique key->give schedule id to get individual data of that schedule
					mFanForScheduleList.addAll(this.mScheduleList.filter{ uniqueKey == it.scheduleId })
					for (item in 0..mFanForScheduleList.size-1){
						val id: String = mFanForScheduleList[item].applianceId
						val status: String = mFanForScheduleList[item].applianceStatus
						val executionTime: String = mFanForScheduleList[item].executionTime
						val executionDay: String = mFanForScheduleList[item].executionDay

						var key = ""
						var value = ""
						/**
						 * Separating them into respective categories.
						 */
						if (id.contains("LI") || id.contains("DL") || id.contains("FA") || id.contains("PM")){
							mFanPercentage.add(id+":"+status)
							if (item == mFanForScheduleList.size-1){
								val mTcpMsg = GenerateMessagesForSceneAndSchedule(mContext).generateFALIPMTcpMsg(this.mSerialNumberToSend, mFanPercentage,"SCHEDULE")
								key = uniqueKey +"-"+ "FALIPM"
								value = executionDay+":"+executionTime+":"+mTcpMsg
							}else{
								continue
							}
						}else if (id.contains("CM")) {
							key = uniqueKey+"-"+id
							value = executionDay+":"+executionTime+":"+status
						}else if (id.contains("RG") || id.contains("RL") || id.contains("ML")) {
							key = uniqueKey+"-"+id
							value = executionDay+":"+executionTime+":"+status
						}else if (id.contains("WR") || id.contains("WL")) {
							val codeOfApp =id
							val mWirelessModuleType = mDbManager.getAppliance(codeOfApp)
							// AC remotes are split into one entry per channel, keyed ":1" to ":n",
							// with the tag TnCm as the fourth value part; remote type "1" carries
							// the whole status, types 2 to 4 need at least 5 status characters or
							// get() throws, and any other remote type skips the appliance. Example
							// for type "2" and status "abcde": ":1" gets "a:T2C1", ":2" gets
							// "bcd:T2C2" and ":3" gets "e:T2C3", each after "day:time:".
							if (mWirelessModuleType.applianceType.contains("AC")) {
								var code = "3"
								var scheduleIOTSend = ""
								when(mDbManager.getRemoteType(mWirelessModuleType.applianceType,mWirelessModuleType.brand, mWirelessModuleType.codeset)) {
									"1" -> {
										code = id+":1"
										scheduleIOTSend = executionDay+":"+executionTime+":"+status+":"+"T"+"1"+"C"+"1"
										key = uniqueKey +"-"+ code
										value = scheduleIOTSend
									}
									"2" -> {
										var channel1AndTime = executionDay+":"+executionTime+":"+status.get(0).toString()+":"+"T2C1"
										var key1 = uniqueKey+"-"+id+":1"
										mAllRequestHashMap.put(key1, channel1AndTime)
										var channel2AndTime = executionDay+":"+executionTime+":"+status.get(1).toString()+status.get(2).toString()+status.get(3).toString()+":"+"T2C2"
										var key2 = uniqueKey+"-"+id+":2"
										mAllRequestHashMap.put(key2, channel2AndTime)
										code = id+":3"
										scheduleIOTSend = executionDay+":"+executionTime+":"+status.get(4).toString()+":"+"T2C3"
										key = uniqueKey+"-"+code
										value = scheduleIOTSend
									}
									"3" -> {
										var channel1AndTime = executionDay+":"+executionTime+":"+status.get(0).toString()+":"+"T3C1"
										var key1 = uniqueKey+"-"+id+":1"
										mAllRequestHashMap.put(key1, channel1AndTime)
										var channel2AndTime = executionDay+":"+executionTime+":"+status.get(1).toString()+status.get(2).toString()+":"+"T3C2"
										var key2 = uniqueKey+"-"+id+":2"
										mAllRequestHashMap.put(key2, channel2AndTime)
										var channel3AndTime = executionDay+":"+executionTime+":"+status.get(3).toString()+":"+"T3C3"
										var key3 = uniqueKey+"-"+id+":3"
										mAllRequestHashMap.put(key3, channel3AndTime)

										code = id+":4"
										scheduleIOTSend = executionDay+":"+executionTime+":"+status.get(4).toString()+":"+"T3C4"
										key = uniqueKey+"-"+code
										value = scheduleIOTSend
									}

									"4" -> {
										var channel1AndTime = executionDay+":"+executionTime+":"+status.get(0).toString()+":"+"T4C1"
										var key1 = uniqueKey+"-"+id+":1"
										mAllRequestHashMap.put(key1, channel1AndTime)
										var channel2AndTime = executionDay+":"+executionTime+":"+status.get(1).toString()+status.get(2).toString()+status.get(3).toString()+status.get(4).toString()+":"+"T4C2"
										code = id+":2"
										scheduleIOTSend = channel2AndTime
										key = uniqueKey+"-"+code
										value = scheduleIOTSend
									}
									else -> continue
								}
							}else{
								key = uniqueKey+"-"+id
								value = executionDay+":"+executionTime+":"+status
							}
						}else{
							continue
						}
						// A later item with the same key overwrites the earlier value.
						mAllRequestHashMap.put(key,value)
					}
				}
			}

			if (mAllRequestHashMap.isNotEmpty() && mAllRequestHashMap.entries.size>0){
				// Sorting and copying happen before any sending, so the IoT copy starts with every
				// entry in place.
				sortData()
				mAllReqHashMapCopyIot.putAll(mAllRequestHashMap)
				mAllReqHashMapCopyLocal.putAll(mAllRequestHashMap)
				Log.e("schedule==","mAllRequestHashMap=="+mAllRequestHashMap)
			}else{
				return
			}

		}else if (this.mOperation == "DELETE" || this.mOperation == "DISABLE"){
			// With no schedules left, the IoT path sends only an ST update with count "00", as
			// handled in refreshList.
			isLastSchedule = true
			Log.e("schedule==","mAllRequestHashMap.entries.size =="+mAllRequestHashMap.entries.size)
		}else{
			return
		}

		sendMessages()

	}


	/**
	 * Handles IoT feedback for mSerialNumberToSend once sendMessages has run. The first message
	 * after the PING, whatever its text, starts the IoT exchange. Later messages count only if
	 * they start with ST_OK or SC_OK-SD_OK, and each one either sends the next step or reports
	 * SUCCESS when nothing is pending.
	 */
	override fun refreshList(serialNumber: String, msg: String) {
		Log.e("schedule==","refreshList called in schedule response=="+msg)
		if (isSerialNumSentFlag && (mSerialNumberToSend == serialNumber)){
			if (sendPingMsgViaIOT){
				sendPingMsgViaIOT = false
				if (mOperation == "DELETE" || mOperation == "DISABLE"){
					// For DELETE or DISABLE with an empty list, the exchange is just ST with count
					// "00"; its ST_OK then finds the copy empty and reports SUCCESS.
					if (isLastSchedule){
						/**
						 * Sending the Day Time For Only in case of DELETE and DISABLE.
						 */
						var iotMsg = "{\"state\":{\"desired\":{\"ST\":\""+sendDayTimeForIOT()+"\"}}}"
						val sendIotMessage = SendMessageUsingIot()
						sendIotMessage.sendIotMessage(mContext, mSerialNumberToSend, iotMsg)
						Log.e("schedule==","ST=="+iotMsg)
						return
					}
				}
				sendSDSCForIot()
			}else if (msg.startsWith("ST_OK") || msg.startsWith("ST_OK-SD_OK") || msg.startsWith("SC_OK-SD_OK")){
				if (mAllReqHashMapCopyIot.entries.size >  0){
					sendSDSCForIot()
				}else{
					allSchedulesSent = true
					mScheduleResultListener?.onScheduleResultListenerCalled(mOperation, "SUCCESS")
					AWSSubscriptionAndFeedback(mContext).removeListenersForUI("scheduleExecution")
				}
			}
		}
	}

	/**
	 * Implemented by the caller and set on mScheduleResultListener before learnSchedulesToModule
	 * to receive each outcome.
	 */
	interface SetScheduleResultListener{
		fun onScheduleResultListenerCalled(operation:String,status:String)
	}



	companion object {
		/**
		 * Shared by every instance of the class; makeTCPRequestForSchedule opens it on demand and
		 * closeConnection closes and clears it.
		 */
		var clientSocket: Socket? = null
	}

}
