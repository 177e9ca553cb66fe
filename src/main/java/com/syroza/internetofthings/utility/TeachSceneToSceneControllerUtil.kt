/*
 * Teaches a scene to the scene controller named by s4mSerialNum through IoT shadow messages, and
 * reports SUCCESS or FAILED through OnTeachSceneListener. generateAllHashMap turns scene rows into
 * request strings for each serial. generateMessageList turns those into device messages, and
 * sendMessage wraps them as numbered SAVR slots in finalMsgList before the first message goes out.
 * Replies arrive in refreshList, which steps through a state machine driven by action and the
 * doesMsgSent, doesFirstMsgSent and doesSecondMsgSent flags; each step sends the next message and
 * restarts the 10-second response timer. On serials containing "zdp", a CONF message is sent
 * first, and the ZBDEV0 reply is used in checkAndChangeZBDEV to build one more ZBDEV message that
 * goes out last.
 */
package com.syroza.internetofthings.utility

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.SceneData
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements CallbackForUI so that replies registered through initialSetup reach refreshList. Each
 * instance is tied to one s4mSerialNum. Because every field is overwritten by the next
 * generateAllHashMap, deleteSceneFromSceneController or setAcToSceneController call, an instance
 * holds the state of one teach operation at a time. setTeachSceneListener must be called before
 * any outcome is reported, since onTeachSceneListener is lateinit and reading it unset throws.
 */
class TeachSceneToSceneControllerUtil(
    val activity: Activity ,
    val context: Context ,
    val mDbManager: DatabaseManager ,
    val s4mSerialNum: String
) : CallbackForUI {
    private val failed = "FAILED"
    private val success = "SUCCESS"
    private val exeTag = "$s4mSerialNum  sceneCont=="
    private var timerForResponse: ResponseCountDownTimer? = null
    private var timerForParams: ParamsCountDownTimer? = null
    /**
     * Gate for refreshList's reply handling outside the ZBDEV0 path. It stays false until
     * sendSceneMessages or sendDeleteMessage runs, so replies that arrive before the first message
     * has been sent are ignored.
     */
    private var doesMsgSent = false
    /**
     * True while the reply to the first message of a sequence is awaited. That first message is
     * firstMsg, or the count message in a non-zdp delete. The flag is cleared once that reply has
     * been acted on.
     */
    private var doesFirstMsgSent = false
    /**
     * True while the reply to the second step is awaited. For SET_SCENE the second step is the
     * count message, which is followed by the slot messages; for REMOVE_SCENE and SET_AC it is
     * firstMsg or zdpNumOfCmdMsg.
     */
    private var doesSecondMsgSent = false
    /**
     * Selects the branch in refreshList. Only "SET_SCENE", "REMOVE_SCENE" and "SET_AC" have
     * branches; with any other value, replies change nothing.
     */
    private var action = "NA"
    private var firstMsg = "NA"
    private var switchNo = 0
    /**
     * Appended after switchNo in zdp scene names, so switch 3 with tchType 2 gives Scene32. In
     * checkAndChangeZBDEV, a value of 1 edits the middle group of 12 ZBDEV values and any other
     * value edits the last group. It changes only in the two buildIotMessageForZdp methods.
     */
    private var tchType = 1
    private lateinit var sceneDataList: ArrayList<SceneData>
    private lateinit var distinctSerialNumList: ArrayList<String>
    private val sendMessageUsingIot = SendMessageUsingIot()
    /**
     * Maps each device serial to its request strings, shaped applianceId:status or
     * applianceId:value:tag for AC. It is cleared at the start of every generateAllHashMap call.
     */
    private val allRequestHashMap = ConcurrentHashMap<String , ArrayList<String>>()
    private val buildMessagesForSceneController = GenerateMessagesForSceneAndSchedule(context)
    private lateinit var onTeachSceneListener: OnTeachSceneListener
    /**
     * True from the CONF send until a ZBDEV0 reply is accepted. A ZBDEV0 reply is treated as the
     * parameter response only while this is true.
     */
    private var doesZdpParamsSent = false
    /**
     * Holds NA, then PING_STAT1 after the first CONF send, then PING_STAT2 after the one retry.
     * ParamsCountDownTimer retries only from PING_STAT1, so CONF is sent at most twice per
     * sequence.
     */
    private var zbParamsVia = "NA"
    /**
     * ZBDEV shadow message built by checkAndChangeZBDEV and sent as the last step of a zdp
     * sequence. It is set back to NA once sent, so it goes out only once.
     */
    private var zbdevMsg = "NA"
    /**
     * Count message with a count of zero, sent as the second step of a zdp REMOVE_SCENE or SET_AC.
     */
    private var zdpNumOfCmdMsg = ""
    /**
     * Queue of SAVR slot messages. The head is the slot that was sent and is awaiting SAVR-OK, and
     * it is removed only when that acknowledgement arrives. The list's size is also the count that
     * getNumOfCommandMsg announces.
     */
    private val finalMsgList = ArrayList<String>()

    /**
     * One-shot deadline: the interval equals the duration, so onTick does no work. It is armed
     * after each send; if nothing restarts or cancels it within 10 seconds, the operation is
     * reported as FAILED.
     */
    inner class ResponseCountDownTimer(millisInFuture: Long , countDownInterval: Long) :
        CountDownTimer(millisInFuture , countDownInterval) {

        // Callback fired on regular interval
        override fun onTick(millisUntilFinished: Long) {
        }

        // Callback fired when the time is up
        override fun onFinish() {
            // Clears every flag before reporting, so a reply that arrives after the timeout is
            // ignored. doesMsgSent and doesZdpParamsSent are both false at that point.
            setVariables()
            onTeachSceneListener.onTeachScene(s4mSerialNum , failed)
            doFinalWork()
            Log.e(exeTag , "$failed TIMER FINISH")
        }
    }

    /**
     * Cancelling first keeps only one deadline live, so each send gets a fresh, full 10-second
     * window.
     */
    private fun checkAndStartCountDownTimer() {
        timerForResponse?.cancel()
        timerForResponse = ResponseCountDownTimer(10000 , 10000)
        timerForResponse?.start()
    }


    /**
     * Two-second wait for the ZBDEV0 reply to the CONF message.
     */
    inner class ParamsCountDownTimer(millisInFuture: Long , countDownInterval: Long) :
        CountDownTimer(millisInFuture , countDownInterval) {

        // Callback fired on regular interval
        override fun onTick(millisUntilFinished: Long) {
        }

        // Callback fired when the time is up
        override fun onFinish() {
            Log.e("zdp==" , "onFinish() CountDownTimerForParams() ")
            // Retries only from PING_STAT1. After the retry the state is PING_STAT2, so a second
            // expiry does nothing and the response timer decides the outcome.
            if (zbParamsVia == "PING_STAT1") {
                // Kept true so that a late ZBDEV0 reply is still accepted as the parameter
                // response.
                doesZdpParamsSent = true
                zbParamsVia = "PING_STAT2"
                Log.e("zdp==" , "response not receive from CONF Now send CONF message again..")
                sendMessageUsingIot.sendIotMessage(
                    context ,
                    s4mSerialNum ,
                    "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}"
                )
                checkAndStartTimerForParams()
            }

        }
    }

    private fun checkAndStartTimerForParams() {
        timerForParams?.cancel()
        timerForParams = ParamsCountDownTimer(2000 , 2000)
        timerForParams?.start()
    }


    /**
     * Registers this object as a UI listener through AWSSubscriptionAndFeedback. With isSwitch,
     * appId is appended to the topic name; for example, appId "7" gives
     * "SceneControllerSettings7".
     */
    fun initialSetup(isSwitch: Boolean , appId: String) {
        val topic = if (isSwitch) {
            "SceneControllerSettings$appId"
        } else {
            "SceneControllerSettings"
        }

        AWSSubscriptionAndFeedback(context).addListenerForUI(topic , this)
    }

    override fun subscribeStatus() {

    }

    override fun connectionStatus(connectionState: Int) {
    }

    /**
     * Cancels both timers, so neither a FAILED report nor a CONF retry fires afterwards. The flags
     * are left as they are.
     */
    fun teachSceneContOnDestroy() {
        timerForResponse?.cancel()
        timerForParams?.cancel()
    }

    /**
     * Entry point for device replies; only replies for s4mSerialNum are handled. A ZBDEV0 reply
     * that arrives while doesZdpParamsSent is true rebuilds zbdevMsg and then sends firstMsg. Any
     * other reply is handled only after a first message has gone out, on the UI thread, and is
     * interpreted according to action.
     */
    override fun refreshList(serialNumber: String? , response: String?) {
        Log.e(
            "sceneCont==" ,
            " TeachSceneToSceneControllerUtil refreshList() called for serialNumber = $serialNumber response = $response"
        )
        if (serialNumber == s4mSerialNum) {
            // For this serial, a null response throws here; replies for other serials never reach
            // this point.
            response!!
            if (response.isNotBlank()) {
                // A ZBDEV0 reply counts as the parameter reply only while doesZdpParamsSent is
                // true. Otherwise it drops to the else branch, where SET_SCENE and REMOVE_SCENE
                // ignore it because it is neither CODE-OK nor SAVR-OK.
                if (s4mSerialNum.contains("zdp") && response.contains("ZBDEV0") && doesZdpParamsSent) {
                    Log.e("zdp==" , "refreshList of zdp response = $response")

                    val result = response

                    val builder = StringBuilder()
                    if (result.contains("ZBDEV0")) {
                        // The ZBSEQ string comes from the database and is prepended to the reply;
                        // checkAndChangeZBDEV then splits the joined string on ';'. If the lookup
                        // returns NA, nothing is sent and the response timer later reports FAILED.
                        val zbseqStr = mDbManager.getZbseqFromSerialNumber(s4mSerialNum)
                        Log.e("zdp==" , "Database zbseq = $zbseqStr")
                        if (zbseqStr != "NA") {
                            val completeZbseqStr = zbseqStr + result
                            // The flag and the retry timer are cleared before firstMsg is sent, so
                            // a second ZBDEV0 reply or a CONF retry cannot repeat this step.
                            doesZdpParamsSent = false
                            zbParamsVia = "NA"
                            timerForParams?.cancel()
                            checkAndChangeZBDEV(completeZbseqStr)
                            // Arms the first-reply flags. The response timer is not restarted
                            // here, so the deadline set when CONF was sent still applies.
                            sendSceneMessages(firstMsg)
                        } else {
                            builder.append(" ZBSEQ NOT FOUND IN DB for ").append(s4mSerialNum)
                            Log.e("zdp==" , builder.toString())
                        }
                    } else {
                        builder.append(" ZBDEV0 NOT FOUND IN response = ").append(result)
                        Log.e("zdp==" , builder.toString())
                    }
                } else {
                    if (doesMsgSent && serialNumber == s4mSerialNum) {
                        // return@runOnUiThread leaves only this lambda. Flags are left unchanged,
                        // so the same step keeps waiting for a later reply.
                        activity.runOnUiThread {
                            when (action) {
                                "SET_SCENE" -> {
                                    // Set only by the first-reply cases of CODE-OK and SAVR-OK
                                    // below, which fall through to the shared send after the inner
                                    // when; every other case returns before that send.
                                    var msgToSend = "NA"
                                    when (response) {
                                        "CODE-OK" -> {
                                            // CODE-OK is treated only as the reply to firstMsg and
                                            // is ignored at any other time.
                                            if (!doesFirstMsgSent) {
                                                return@runOnUiThread
                                            }
                                            // The count message announces finalMsgList.size slots;
                                            // for example, three slots on switch 2 of a non-zdp
                                            // serial give [Scene2/0]<3>.
                                            msgToSend = getNumOfCommandMsg()
                                            Log.e(
                                                "zdp==" ,
                                                "in CODE-OK refreshList response = $response SEND num of cmd msg = $msgToSend"
                                            )
                                        }
                                        "SAVR-OK" -> {
                                            // On zdp serials the reply to firstMsg is SAVR-OK
                                            // rather than CODE-OK, so SAVR-OK also triggers the
                                            // count message here.
                                            if (doesFirstMsgSent && s4mSerialNum.contains("zdp")) {
                                                msgToSend = getNumOfCommandMsg()
                                                Log.e(
                                                    "zdp==" ,
                                                    "in Constants.SAVR_OK refreshList response = $response SEND num of cmd msg = $msgToSend"
                                                )
                                            } else {
                                                // Reply to the count message: slot 1 is sent but not
                                                // removed, so the next SAVR-OK removes it as
                                                // acknowledged.
                                                if (doesSecondMsgSent) {
                                                    Log.e(
                                                        "zdp==" ,
                                                        "in refreshList response = $response SEND APPLIANCE MESSAGES " + " finalMsgList size = " + finalMsgList.size
                                                    )
                                                    Log.e(
                                                        exeTag ,
                                                        "in refreshList response = $response SEND APPLIANCE MESSAGES"
                                                    )
                                                    Log.e(exeTag , "iotMsg = ${finalMsgList[0]}")
                                                    doesSecondMsgSent = false
                                                    sendMessageUsingIot.sendIotMessage(
                                                        context ,
                                                        s4mSerialNum ,
                                                        finalMsgList[0]
                                                    )
                                                    checkAndStartCountDownTimer()
                                                } else {
                                                    // Reply to a slot message. With two slots, the
                                                    // SAVR-OK after the count message sends slot 1; the
                                                    // next SAVR-OK removes slot 1 and sends slot 2; the
                                                    // one after that removes slot 2 and calls resetAll.
                                                    Log.e(
                                                        exeTag ,
                                                        "Before Remove size = ${finalMsgList.size}"
                                                    )
                                                    if (finalMsgList.size > 0) {
                                                        // The acknowledged head is dropped before the next
                                                        // slot is chosen, so the head always stays the
                                                        // message still awaiting acknowledgement.
                                                        finalMsgList.removeAt(0)
                                                        // zbdev message send here
                                                        if (s4mSerialNum.contains("zdp") && zbdevMsg != "NA" && finalMsgList.size == 0) {
                                                            // For zdp, once the last slot is acknowledged, the
                                                            // ZBDEV message is queued as an extra slot and sent
                                                            // just below. Success is reported by the resetAll
                                                            // posted one second later, not by that message's
                                                            // acknowledgement.
                                                            finalMsgList.add(zbdevMsg)
                                                            zbdevMsg = "NA"
                                                            Log.e("zdp==" , "NOW SEND ZBDEV message")
                                                            Handler().postDelayed({
                                                                resetAll()
                                                            } , 1000)
                                                        }
                                                        if (finalMsgList.size > 0) {
                                                            Log.e(
                                                                exeTag ,
                                                                "After Remove size = ${finalMsgList.size}"
                                                            )
                                                            Log.e(
                                                                exeTag ,
                                                                "iotMsg = ${finalMsgList[0]}"
                                                            )
                                                            sendMessageUsingIot.sendIotMessage(
                                                                context ,
                                                                s4mSerialNum ,
                                                                finalMsgList[0]
                                                            )
                                                            checkAndStartCountDownTimer()
                                                        } else {
                                                            // All slots have been acknowledged, so SUCCESS is
                                                            // reported.
                                                            resetAll()
                                                        }
                                                    } else {
                                                        // An empty queue at this point is also reported as
                                                        // SUCCESS.
                                                        resetAll()
                                                    }
                                                }
                                                return@runOnUiThread
                                            }
                                        }
                                        else -> {
                                            // Any reply other than CODE-OK or SAVR-OK leaves the
                                            // state unchanged.
                                            return@runOnUiThread
                                        }
                                    }

                                    Log.e(
                                        exeTag ,
                                        "in refreshList response = $response SEND num of cmd msg = $msgToSend"
                                    )
                                    // Moves to the second step, so the next SAVR-OK is treated as
                                    // the reply to the count message and sends slot 1.
                                    doesFirstMsgSent = false
                                    doesSecondMsgSent = true
                                    sendMessageUsingIot.sendIotMessage(
                                        context ,
                                        s4mSerialNum ,
                                        msgToSend
                                    )
                                    checkAndStartCountDownTimer()
                                }
                                "REMOVE_SCENE" -> {
                                    // The order differs by device. A non-zdp serial sent the count
                                    // message first and now sends firstMsg. A zdp serial sent
                                    // firstMsg after the ZBDEV0 reply, now sends zdpNumOfCmdMsg,
                                    // and sends the ZBDEV message after that.
                                    var msgToSend = firstMsg
                                    when (response) {
                                        "SAVR-OK" -> {
                                            if (doesFirstMsgSent) {
                                                doesFirstMsgSent = false
                                                doesSecondMsgSent = true
                                                if (s4mSerialNum.contains("zdp")) {
                                                    msgToSend = zdpNumOfCmdMsg
                                                    Log.e(
                                                        "zdp==" ,
                                                        "in s4mSerialNum.contains(zdp) refreshList response = $response SEND MESSAGES = $msgToSend"
                                                    )
                                                }
                                                Log.e(
                                                    exeTag ,
                                                    "in refreshList response = $response SEND MESSAGES = $msgToSend"
                                                )
                                                sendMessageUsingIot.sendIotMessage(
                                                    context ,
                                                    s4mSerialNum ,
                                                    msgToSend
                                                )
                                                checkAndStartCountDownTimer()
                                            } else if (doesSecondMsgSent && s4mSerialNum.contains(
                                                    "zdp"
                                                )
                                            ) {
                                                // Third step of a zdp delete: the SAVR-OK for
                                                // zdpNumOfCmdMsg sends the ZBDEV message and reports
                                                // success one second later. If zbdevMsg is still NA,
                                                // nothing is sent and the response timer ends the
                                                // operation.
                                                Log.e(
                                                    "zdp==" ,
                                                    " in refreshList response = $response SEND $msgToSend"
                                                )
                                                if (zbdevMsg != "NA") {
                                                    sendMessageUsingIot.sendIotMessage(
                                                        context ,
                                                        s4mSerialNum ,
                                                        zbdevMsg
                                                    )
                                                    zbdevMsg = "NA"
                                                    Log.e("zdp==" , "NOW SEND ZBDEV message")
                                                    Handler().postDelayed({
                                                        resetAll()
                                                    } , 1000)
                                                }
                                            }
                                        }
                                        "CODE-OK" -> {
                                            // On non-zdp serials, CODE-OK after firstMsg went out
                                            // as the second step ends the delete with SUCCESS.
                                            if (doesSecondMsgSent) {
                                                Log.e(
                                                    exeTag ,
                                                    "in refreshList response = $response SEND $msgToSend"
                                                )
                                                resetAll()
                                            }
                                        }
                                        else -> return@runOnUiThread
                                    }
                                }
                                "SET_AC" -> {
                                    // Unlike the other branches, the reply text is not checked
                                    // here. Any non-blank reply for this serial advances the step
                                    // while doesMsgSent is true: first zdpNumOfCmdMsg is sent,
                                    // then the ZBDEV message.
                                    var msgToSend = firstMsg
                                    if (doesFirstMsgSent) {
                                        doesFirstMsgSent = false
                                        doesSecondMsgSent = true
                                        msgToSend = zdpNumOfCmdMsg
                                        Log.e(
                                            "zdp==" ,
                                            "in s4mSerialNum.contains(zdp) refreshList response = $response SEND MESSAGES = $msgToSend"
                                        )
                                        Log.e(
                                            exeTag ,
                                            "in refreshList response = $response SEND MESSAGES = $msgToSend"
                                        )
                                        sendMessageUsingIot.sendIotMessage(
                                            context ,
                                            s4mSerialNum ,
                                            msgToSend
                                        )
                                        checkAndStartCountDownTimer()
                                    } else if (doesSecondMsgSent) {
                                        Log.e(
                                            "zdp==" ,
                                            " in refreshList response = $response SEND $msgToSend"
                                        )
                                        // If zbdevMsg is NA, nothing is sent and no success is
                                        // reported, so the response timer armed after the previous
                                        // step ends the operation as FAILED.
                                        if (zbdevMsg != "NA") {
                                            sendMessageUsingIot.sendIotMessage(
                                                context ,
                                                s4mSerialNum ,
                                                zbdevMsg
                                            )
                                            zbdevMsg = "NA"
                                            Log.e("zdp==" , "NOW SEND ZBDEV message")
                                            Handler().postDelayed({
                                                resetAll()
                                            } , 1000)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Terminal success state: clears the three step flags, stops both timers and reports SUCCESS.
     * doesZdpParamsSent and zbParamsVia are left as they are.
     */
    private fun resetAll() {
        doesFirstMsgSent = false
        doesSecondMsgSent = false
        doesMsgSent = false
        Log.e(exeTag , success)
        timerForResponse?.cancel()
        timerForParams?.cancel()
        onTeachSceneListener.onTeachScene(s4mSerialNum , success)
        doFinalWork()
    }

    /**
     * Runs after the timeout's FAILED report and after resetAll's SUCCESS report. It does not run
     * after sendMessage's FAILED report for an empty message list.
     */
    fun doFinalWork() {

    }

    /**
     * Starts a scene teach. It stores switchNo, firstMsg and action, loads scene rows and groups
     * them by serial into allRequestHashMap. generateMessageList then turns these into messages
     * and ends in sendMessage. When there are no rows or no serials, nothing is sent and nothing
     * is reported.
     */
    fun generateAllHashMap(
        sceneId: String? ,
        switchNo: Int ,
        iotMsg: String ,
        acn: String ,
        sceneDtLst: ArrayList<SceneData>
    ) {
        this.switchNo = switchNo
        firstMsg = iotMsg
        action = acn
        allRequestHashMap.clear()
        this.sceneDataList = ArrayList()
        // Rows come from the database when sceneId is not "NA". A null sceneId is also unequal to
        // "NA", so it reaches the !! and throws.
        this.sceneDataList = if (sceneId != "NA") {
            mDbManager.getSceneDataForExecution(sceneId!!)
        } else {
            sceneDtLst
        }

        distinctSerialNumList = ArrayList()
        if (sceneId != "NA") {
            this.distinctSerialNumList = mDbManager.getDistinctSerialNumberAsPerSceneId(sceneId)
        } else {
            // For a list supplied by the caller, distinct serials are collected in first-seen
            // order.
            if (this.sceneDataList.size > 0) {
                for (sceneData in this.sceneDataList) {
                    if (!distinctSerialNumList.contains(sceneData.serialNumber)) {
                        distinctSerialNumList.add(sceneData.serialNumber)
                    }
                }
            }
        }


        if (this.sceneDataList.isNotEmpty()) {
            if (this.sceneDataList.size > 0) {
                if (distinctSerialNumList.isNotEmpty()) {
                    if (distinctSerialNumList.size > 0) {
                        for (serialNum in distinctSerialNumList) {
                            val requestList = ArrayList<String>()
                            val applianceIdList = ArrayList<String>()
                            // Rows are scanned once for each serial, so each serial's requests
                            // keep the order of the rows.
                            for (sceneData in this.sceneDataList) {
                                if (serialNum == sceneData.serialNumber) {
                                    val applianceId = sceneData.applianceId
                                    var status = sceneData.applianceStatus
                                    applianceIdList.add(applianceId)
                                    // WR and WL ids are looked up in the database. An AC appliance
                                    // has its packed status split according to its remote type;
                                    // other WR/WL appliances and every other id become
                                    // applianceId:status.
                                    if (applianceId.contains("WR") || applianceId.contains("WL")) {
                                        when {
                                            applianceId.contains("WR") || applianceId.contains("WL") -> {
                                                val appliance = mDbManager.getAppliance(applianceId)
                                                if (appliance.applianceType == "AC") {
                                                    // The remote type decides how the AC status is split
                                                    // into tagged requests. For id X with status 12401:
                                                    // type 2 gives X:1:T2C1, X:240:T2C2 and X:1:T2C3.
                                                    // Type 3 gives X:1:T3C1, X:24:T3C2, X:0:T3C3 and
                                                    // X:1:T3C4. Type 4 gives X:1:T4C1 and X:2401:T4C2.
                                                    // Type 1 keeps X:12401:T1C1. Any other type skips
                                                    // the appliance.
                                                    when (mDbManager.getRemoteType(appliance.applianceType , appliance.brand , appliance.codeset)) {
                                                        "1" -> status = "$applianceId:$status:T1C1"
                                                        "2" -> {
                                                            // A leading '1' needs at least five status
                                                            // characters. A leading '0' adds only the C1
                                                            // request. Any other leading character skips the
                                                            // appliance through continue.
                                                            if (status[0] == '1') {
                                                                requestList.add(
                                                                    "$applianceId:${status[0]}:T2C1"
                                                                )
                                                                requestList.add(
                                                                    "$applianceId:${status[1]}${status[2]}${status[3]}:T2C2"
                                                                )
                                                                status =
                                                                    "$applianceId:${status[4]}:T2C3"
                                                            } else if (status[0] == '0') {
                                                                status = "$applianceId:${status[0]}:T2C1"
                                                            } else continue
                                                        }
                                                        "3" -> {
                                                            if (status[0] == '1') {
                                                                requestList.add(
                                                                    "$applianceId:${status[0]}:T3C1"
                                                                )
                                                                requestList.add(
                                                                    "$applianceId:${status[1]}${status[2]}:T3C2"
                                                                )
                                                                requestList.add(
                                                                    "$applianceId:${status[3]}:T3C3"
                                                                )
                                                                status =
                                                                    "$applianceId:${status[4]}:T3C4"
                                                            } else if (status[0] == '0') {
                                                                status = "$applianceId:${status[0]}:T3C1"
                                                            } else continue
                                                        }
                                                        "4" -> {
                                                            if (status[0] == '1') {
                                                                requestList.add(
                                                                    "$applianceId:${status[0]}:T4C1"
                                                                )
                                                                status =
                                                                    "$applianceId:${status[1]}${status[2]}${status[3]}${status[4]}:T4C2"
                                                            } else if (status[0] == '0') {
                                                                status = "$applianceId:${status[0]}:T4C1"
                                                            } else continue
                                                        }
                                                        else -> continue
                                                    }
                                                } else {
                                                    status = "$applianceId:$status"
                                                }
                                                // Adds the last, or only, request for this appliance
                                                // after any requests already added above.
                                                requestList.add(status)
                                            }
                                        }
                                    } else {
                                        requestList.add(
                                            "$applianceId:$status"
                                        )
                                    }
                                }
                            }
                            // A serial whose rows were all skipped still gets an entry with an
                            // empty list, which generateMessageList passes over.
                            allRequestHashMap[serialNum] = requestList
                        }

                        if (allRequestHashMap.size > 0) generateMessageList(allRequestHashMap)
                    }
                }
            }
        }

    }

    /**
     * Turns each serial's requests into device message strings. For each serial exactly one branch
     * applies: the combined LI/FA/DL/PM group, which yields one message; curtains, which yield one
     * message per CM request; or the per-appliance branch, which yields one message per ML, RL, RG
     * or known WR/WL appliance.
     */
    private fun generateMessageList(allRequestHashMap: ConcurrentHashMap<String , ArrayList<String>>) {
        val messageList = ArrayList<String>()
        for (entry in allRequestHashMap) {
            val sNo = entry.key
            val valueList = entry.value
            if (valueList.isNotEmpty() && valueList.size > 0) {
                // Matches against the whole request string, not only the id. On zdp serials, CM
                // also counts as part of this group, so zdp curtains travel inside the combined
                // message and the curtain branch is reached only for other serials.
                val isIRAvailable = valueList.any {
                    if (sNo.contains("zdp")) it.contains("LI") || it.contains("FA") || it.contains(
                        "DL"
                    ) || it.contains("PM") || it.contains("CM")
                    else it.contains("LI") || it.contains("FA") || it.contains("DL") || it.contains(
                        "PM"
                    )
                }
                val isCurtainAvailable = if (!isIRAvailable) {
                    valueList.any { it.contains("CM") }
                } else {
                    false
                }

                when {
                    isIRAvailable -> {
                        if (valueList.isNotEmpty() && valueList.size > 0) {
                            val irMsgList = ArrayList<String>()
                            for (value in valueList) {
                                // Only requests whose id contains LI, FA, DL or PM go into the
                                // combined message, plus CM on zdp serials. Other requests for the
                                // same serial produce no message in this branch.
                                val appId = value.split(":")[0]
                                if (sNo.contains("zdp")) {
                                    val isZdpInRequestedSwitchAppFilter = appId.contains("LI") || appId.contains(
                                        "FA"
                                    ) || appId.contains("DL") || appId.contains("PM") || appId.contains(
                                        "CM"
                                    )
                                    if (isZdpInRequestedSwitchAppFilter) irMsgList.add(value)
                                } else {
                                    val isNotInRequestedSwitchAppFilter = appId.contains("LI") || appId.contains(
                                        "FA"
                                    ) || appId.contains("DL") || appId.contains("PM")
                                    if (isNotInRequestedSwitchAppFilter) irMsgList.add(value)
                                }
                            }

                            messageList.add(
                                buildMessagesForSceneController.generateFALIPMTcpMsg(
                                    sNo ,
                                    irMsgList ,
                                    "SCENE_CONTROLLER"
                                )
                            )
                        }
                    }
                    isCurtainAvailable -> {
                        if (valueList.isNotEmpty() && valueList.size > 0) {
                            for (value in valueList) {
                                // Curtain requests have the form id:status, so parts[1] is the
                                // status.
                                val parts = value.split(":")
                                val appId = parts[0]
                                val status = parts[1]
                                if (appId.contains("CM")) {
                                    val msg = buildMessagesForSceneController.generateCurtainLocalMessageForSceneCont(
                                        sNo ,
                                        appId ,
                                        status
                                    )
                                    messageList.add(msg)
                                }
                            }
                        }
                    }
                    else -> {
                        for (value in valueList) {
                            val parts = value.split(":")
                            val appId = parts[0]
                            val status = parts[1]
                            var msg = "NA"
                            when {
                                // ML, RL and RG requests are passed on with their status only.
                                appId.contains("ML") || appId.contains("RL") || appId.contains("RG") -> {
                                    msg = buildMessagesForSceneController.generateMessageForMDLGroup(
                                        sNo ,
                                        status ,
                                        "TCP" ,
                                        "SCENE_CONTROLLER"
                                    )
                                }

                                appId.contains("WR") || appId.contains("WL") -> {

                                    val appType = mDbManager.getApplianceType(appId)
                                    when {
                                        appType.contains("AC") -> {
                                            // AC requests carry their tag as a third part; for
                                            // example, X:240:T2C2 becomes 240:T2C2.
                                            val statusWithTag = status + ":" + parts[2]
                                            msg = buildMessagesForSceneController.generateMsgForAC(
                                                sNo ,
                                                appId ,
                                                statusWithTag ,
                                                "TCP" ,
                                                "SCENE_CONTROLLER"
                                            )
                                        }
                                        appType == "TV" || appType == "HOME THEATRE" || appType.contains(
                                            "DVD/BD PLAYER"
                                        ) || appType == "PROJECTOR" -> {
                                            msg =
                                                buildMessagesForSceneController.generateMsgForTV_HT_PJ_DVD(
                                                    sNo ,
                                                    appId ,
                                                    status ,
                                                    "TCP" ,
                                                    "SCENE_CONTROLLER"
                                                )
                                        }

                                        appType == "DTH" -> {
                                            msg = buildMessagesForSceneController.generateMsgForDTH(
                                                sNo ,
                                                appId ,
                                                status ,
                                                "TCP" ,
                                                "SCENE_CONTROLLER"
                                            )
                                        }

                                        else -> continue
                                    }
                                }

                                else -> continue

                            }

                            // Reached only when a branch has assigned msg; unmatched appliances
                            // hit continue and add nothing.
                            messageList.add(msg)

                        }
                    }
                }
            }
        }


        // Called even when messageList is empty, in which case sendMessage reports FAILED.
        sendMessage(messageList)
    }

    /**
     * Wraps each message as a numbered SAVR slot and starts the send sequence after one second.
     * Slot numbers start at 1 because slot 0 is the count message from getNumOfCommandMsg.
     */
    private fun sendMessage(messageList: ArrayList<String> = ArrayList()) {
        if (finalMsgList.size > 0) finalMsgList.clear()
        if (messageList.size > 0) {
            for ((index , tcpMsg) in messageList.withIndex()) {
                // For switch 2 on a non-zdp serial, the second message becomes
                // {"state":{"desired":{"SAVR":"[Scene2/2]<msg>"}}}. A zdp serial with tchType 1
                // uses Scene21 instead.
                val sceneMsg = "{\"state\":{\"desired\":{\"SAVR\":\"[" +
                        if (s4mSerialNum.contains("zdp")) {
                            "Scene$switchNo$tchType"
                        } else {
                            "Scene$switchNo"
                        } + /* Slot number */ "/${index + 1}" + "]<" + /* String containing list of devices status*/  tcpMsg + ">\"}}}"
                Log.e("savr==" , "sceneContMsg =$sceneMsg")
                finalMsgList.add(sceneMsg)
            }

            // Clears the flags before the delayed send, so replies arriving during the one-second
            // gap are ignored.
            setVariables()

            // Handler() posts to the calling thread's Looper. A zdp serial sends CONF here and
            // sends firstMsg only after the ZBDEV0 reply; other serials send firstMsg directly.
            Handler().postDelayed({
                if (s4mSerialNum.contains("zdp")) {
                    sendPingStatMessage()
                } else {
                    Log.e(exeTag , "MESSAGE BUILD finalMsgList = ${finalMsgList.size} SEND FIRST MSG AFTER 1sec DELAY")
                    sendSceneMessages(firstMsg)
                }

                // This deadline also covers the CONF/ZBDEV0 exchange, because the ZBDEV0 path does
                // not restart the timer.
                checkAndStartCountDownTimer()

            } , 1000)


        } else {
            // With no messages, FAILED is reported at once, without starting timers or calling
            // doFinalWork.
            onTeachSceneListener.onTeachScene(s4mSerialNum , failed)
            Log.e(exeTag , "$failed messageList size = ${messageList.size}")
        }
    }

    /**
     * Starts the zdp parameter exchange. refreshList handles the ZBDEV0 reply, and the two-second
     * timer retries CONF once.
     */
    private fun sendPingStatMessage() {
        doesZdpParamsSent = true
        zbParamsVia = "PING_STAT1"
        // This local shadows the firstMsg field, which keeps the caller's message for the send
        // that follows.
        val firstMsg = "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}"
        Log.e("zdp==" , "FIRST SEND CONF MESSAGE $firstMsg")
        sendMessageUsingIot.sendIotMessage(context , s4mSerialNum , firstMsg)
        checkAndStartTimerForParams()
    }



    /**
     * Arms doesMsgSent and doesFirstMsgSent so the next matching reply is treated as the reply to
     * this message. It starts no timer itself.
     */
    private fun sendSceneMessages(msg: String) {
        Log.e("zdp==" , "NOW SEND FIRST MSG = $msg")
        doesMsgSent = true
        doesFirstMsgSent = true
        sendMessageUsingIot.sendIotMessage(context , s4mSerialNum , msg)
    }

    /**
     * Has the same effect on flags as sendSceneMessages. It is used for the non-zdp delete, where
     * the count message is the first message sent.
     */
    private fun sendDeleteMessage(msg: String) {
        Log.e(exeTag , "NOW SEND DELETE MSG = $msg")
        doesMsgSent = true
        doesFirstMsgSent = true
        sendMessageUsingIot.sendIotMessage(context , s4mSerialNum , msg)
    }

    /**
     * Scales a curtain percentage to a value based on the stored duration; the status needs a
     * numeric tail after its first character. Example: status 250 with duration 205 gives 50;
     * 205/10 is 20 by integer division; 0.5 times 20 is 10; a leading '2' then adds 125, giving
     * 135. Status 150 with the same duration gives 10.
     */
    private fun getCurtainStatus(applianceId: String , curtainStatus: String): String {
        val parsingStatus = curtainStatus.substring(1).toInt()
        val resultInt: Int
        val curtainDurationFromDB = mDbManager.getCurtainDuration(applianceId)
        // The duration is divided by 10 as an Int, so the remainder is dropped before the
        // multiplication.
        val res = (parsingStatus.toDouble() / 100.0f).times((curtainDurationFromDB.toInt() / 10))
        resultInt = res.toInt()
        Log.e(
            "curtain==" ,
            "getCurtainValue() curtainStatus = $curtainStatus res = $res  " +
                    "resultInt = $resultInt " +
                    "curtainDurationFromDB = ${curtainDurationFromDB.toInt()} " +
                    "curtDuration = ${(curtainDurationFromDB.toInt()) / 10}"
        )
        val finalCurtainStatus: Int = if (curtainStatus[0] == '2') {
            resultInt + 125
        } else {
            resultInt
        }
        Log.e("curtain==" , "getCurtainValue() finalCurtainStatus = $finalCurtainStatus")
        return finalCurtainStatus.toString()
    }

    /**
     * Receives the serial together with SUCCESS or FAILED.
     */
    interface OnTeachSceneListener {
        fun onTeachScene(s4mSerialNum: String , result: String)
    }

    /**
     * Clears all four flags without reporting anything. It is used before a new send sequence
     * starts and when the response times out.
     */
    private fun setVariables() {
        doesMsgSent = false
        doesFirstMsgSent = false
        doesSecondMsgSent = false
        doesZdpParamsSent = false
    }

    fun setTeachSceneListener(onTeachSceneListener: OnTeachSceneListener) {
        this.onTeachSceneListener = onTeachSceneListener
    }

    /**
     * Builds the non-zdp first message as a code field "switchNo,email,sceneTs"; for example,
     * switch 2 and timestamp T give "2,<email>,T". It also stores switchNo for later scene names.
     */
    fun buildIotMessage(email: String , switchNo: Int , sceneTs: String): String {
        this.switchNo = switchNo
        val tempCode = "$switchNo,$email,$sceneTs"
        return "{\"state\":{\"desired\":{\"code\":\"$tempCode\"}}}"
    }

    /**
     * Starts a delete. A non-zdp serial sends the count message first, with finalMsgList.size as
     * the count, then firstMsg after SAVR-OK. A zdp serial sends CONF, then firstMsg, then a
     * zero-count message, then the ZBDEV message with the delete fill.
     */
    fun deleteSceneFromSceneController(msgToSend: String , acn: String) {
        action = acn
        firstMsg = msgToSend
        setVariables()
        Handler().postDelayed({
            if (s4mSerialNum.contains("zdp")) {
                zdpNumOfCmdMsg = getNumOfCommandMsgForDeleteZdp()
                sendPingStatMessage()
            } else {
                val sMessage = getNumOfCommandMsg()
                Log.e(exeTag , "IN DELETE SCENE FROM SCENE CONTROLLER SEND FIRST MSG AFTER 1sec DELAY")
                sendDeleteMessage(sMessage)
            }

            checkAndStartCountDownTimer()

        } , 1000)
    }


    /**
     * Builds zbdevMsg from the joined ZBSEQ and reply string. The list after ':' in the first ';'
     * segment locates S<switchNo>, and its index n picks the segment containing ZBDEVn. Example:
     * with switchNo 2 and list S1,S2,..., the target is ZBDEV1. If S<switchNo> is absent, zbdevMsg
     * keeps its previous value.
     */
    private fun checkAndChangeZBDEV(zbseqStr: String) {
        Log.e("zdp==" , "checkAndChangeZBDEV() zbdevRespStr = $zbseqStr")

        if (s4mSerialNum.contains("zdp")) {
            val respArr = zbseqStr.split(";")
            val resultZbseq = respArr[0]
            val listZbseq = resultZbseq.split(":")[1].split(",")
            val index = listZbseq.indexOf("S$switchNo")
            if (listZbseq.contains("S$switchNo")) {
                val compare = "ZBDEV$index"
                for (itn in respArr.indices) {
                    if (respArr[itn].contains(compare)) {
                        Log.e(exeTag , "TeachSceneToSceneControllerUtil checkAndChangeZBDEV() $compare is found in ZBSEQ ${respArr[itn]}")
                        val lastResponseZbdev = respArr[itn].split(":")
                        Log.e("zb==" , lastResponseZbdev[0] + " =" + lastResponseZbdev[1])

                        // Splits the values into three groups: lockList is the last 12,
                        // lastResponseZbdevFinalList is the 12 before them, and zbSeqList is the
                        // rest. For 30 values: values 1–6, 7–18 and 19–30. With fewer than 24
                        // values, the front groups shrink.
                        var lastResponseZbdevFinalList = lastResponseZbdev[1].split(",").toTypedArray()
                        var lockList = lastResponseZbdevFinalList.takeLast(12).toTypedArray()
                        var zbSeqList = lastResponseZbdevFinalList.dropLast(12).toTypedArray()
                        lastResponseZbdevFinalList = zbSeqList.takeLast(12).toTypedArray()
                        zbSeqList = zbSeqList.dropLast(12).toTypedArray()

                        // SET_SCENE writes scene values only when this serial is among the scene's
                        // serials. Otherwise, the group chosen by tchType is filled with twelve
                        // "88" values. REMOVE_SCENE and SET_AC always apply that fill.
                        if (action == "SET_SCENE") {
                            if (distinctSerialNumList.contains(s4mSerialNum)) {
                                for (sData in sceneDataList) {
                                    if (sData.serialNumber.contains("zdp")) {
                                        val appType = mDbManager.getApplianceType(sData.applianceId)
                                        if (!appType.isBlank() && appType.isNotEmpty()) {
                                            // The appliance type's position in the ZBSEQ list is
                                            // used directly as its slot in the 12-value group.
                                            // Types not found in the list are skipped.
                                            if (listZbseq.contains(appType)) {
                                                val lockIndex = listZbseq.indexOf(appType)
                                                Log.e(
                                                    "zb==" ,
                                                    " appId = ${sData.applianceId} appType= $appType appIndexInZbseq = $lockIndex  appStatus = ${sData.applianceStatus}"
                                                )
                                                // A tchType other than 1 writes to the last group,
                                                // and 1 writes to the middle group. LI, DL and PM
                                                // copy the status unchanged, FA converts it through
                                                // FanDimmValueConverter, and CM converts it through
                                                // getCurtainStatus.
                                                if (tchType != 1) {
                                                    if (sData.applianceId.contains("LI") || sData.applianceId.contains(
                                                            "DL"
                                                        )
                                                    ) {
                                                        lockList[lockIndex] =
                                                            sData.applianceStatus
                                                    } else if (sData.applianceId.contains("FA")) {
                                                        lockList[lockIndex] =
                                                            FanDimmValueConverter().getFanProgressFromStatus(sData.applianceStatus.toString())
                                                                .toString()
                                                    } else if (sData.applianceId.contains("PM")) {
                                                        lockList[lockIndex] = sData.applianceStatus
                                                    } else if (sData.applianceId.contains("CM")) {
                                                        lockList[lockIndex] =
                                                            getCurtainStatus(
                                                                sData.applianceId ,
                                                                sData.applianceStatus
                                                            )
                                                    }

                                                } else {
                                                    if (sData.applianceId.contains("LI") || sData.applianceId.contains(
                                                            "DL"
                                                        )
                                                    ) {
                                                        lastResponseZbdevFinalList[lockIndex] =
                                                            sData.applianceStatus
                                                    } else if (sData.applianceId.contains("FA")) {
                                                        lastResponseZbdevFinalList[lockIndex] =
                                                            FanDimmValueConverter().getFanProgressFromStatus(sData.applianceStatus.toString())
                                                                .toString()
                                                    } else if (sData.applianceId.contains("PM")) {
                                                        lastResponseZbdevFinalList[lockIndex] = sData.applianceStatus
                                                    } else if (sData.applianceId.contains("CM")) {
                                                        lastResponseZbdevFinalList[lockIndex] =
                                                            getCurtainStatus(
                                                                sData.applianceId ,
                                                                sData.applianceStatus
                                                            )
                                                    }
                                                }
                                            } else {
                                                Log.e(
                                                    "zdp==" ,
                                                    "checkAndChangeZBDEV() appType = $appType is not found in respArr[i] = ${respArr[itn]}"
                                                )
                                            }
                                        } else {
                                            Log.e(
                                                "zdp==" ,
                                                "checkAndChangeZBDEV() appType is BLANK OR EMPTY appType  = $appType"
                                            )
                                        }
                                    }
                                }
                            } else if (tchType != 1) {
                                lockList = Collections.nCopies(12 , "88").toTypedArray()
                            } else {
                                lastResponseZbdevFinalList = Collections.nCopies(12 , "88").toTypedArray()
                            }
                        } else if (action == "REMOVE_SCENE" || action == "SET_AC") {
                            if (tchType != 1) {
                                lockList = Collections.nCopies(12 , "88").toTypedArray()
                            } else {
                                lastResponseZbdevFinalList = Collections.nCopies(12 , "88").toTypedArray()
                            }
                        }

                        // Reassembled in the original order (front, middle, last), so only the
                        // edited group differs from the reply.
                        val finalCompleteList: ArrayList<String> = ArrayList()
                        finalCompleteList.addAll(zbSeqList)
                        finalCompleteList.addAll(lastResponseZbdevFinalList)
                        finalCompleteList.addAll(lockList)

                        Log.e("zb==" , "final $compare = $finalCompleteList")
                        // The key is the ZBDEVn found above; for example,
                        // {"state":{"desired":{"ZBDEV1":"v1,...,v30"}}}.
                        zbdevMsg = "{\"state\":{\"desired\":{\"" + compare + "\":\"" +
                                finalCompleteList.joinToString(",") +
                                "\"}}}"
                        Log.e("zdp==" , "Final zbdev msg = $zbdevMsg")
                        // Only the first segment containing ZBDEVn is used.
                        break
                    }
                }

            } else {
                Log.e("Exception" , "TeachSceneToSceneControllerUtil checkAndChangeZBDEV() S$switchNo is not found in ZBSEQ")
            }


        }

    }


    /**
     * Builds the slot-0 message that announces how many slot messages follow. For example, a zdp
     * serial on switch 3 with tchType 2 and four slots gives [Scene32/0]<4>.
     */
    private fun getNumOfCommandMsg(): String {
        return "{\"state\":{\"desired\":{\"SAVR\":\"[" +
                if (s4mSerialNum.contains("zdp")) {
                    "Scene$switchNo$tchType"
                } else {
                    "Scene$switchNo"
                } +
                "/0" + "]<" + finalMsgList.size + ">\"}}}"
    }

    /**
     * Always includes tchType and always uses a count of 0; for example, switch 3 with tchType 1
     * gives [Scene31/0]<0>. It is the second step of a zdp delete and of SET_AC.
     */
    private fun getNumOfCommandMsgForDeleteZdp(): String {
        val sceneNo = "Scene$switchNo$tchType/0"
        return "{\"state\":{\"desired\":{\"SAVR\":\"[$sceneNo]<0>\"}}}"
    }

    /* Method for generating iot message which contains code for sending scene to scene controller */

    fun buildIotMessageForZdp(
        switchNo: Int ,
        sceneTs: String ,
        tchType: Int ,
        extra: Int = 0
    ): String {
        // Stores tchType and switchNo, which sendMessage, getNumOfCommandMsg and
        // checkAndChangeZBDEV read later. Example: switch 2, tchType 1, timestamp T and extra 0
        // give [Scene21]<T,0>.
        this.tchType = tchType
        this.switchNo = switchNo
        val tempCode = "Scene$switchNo$tchType"
        val zdpIotMsg = "{\"state\":{\"desired\":{\"SAVR\":\"[$tempCode]<$sceneTs,$extra>\"}}}"
        Log.e("zdp==" , "firstZdpMsg:$zdpIotMsg")
        return zdpIotMsg
    }

    fun buildIotMessageForZdpAc(
        switchNo: Int ,
        appString: String ,
        tchType: Int ,
        extra: Int
    ): String {
        // Same as buildIotMessageForZdp, except appString takes the timestamp's place; for
        // example, [Scene21]<appString,0>.
        this.tchType = tchType
        this.switchNo = switchNo
        val tempCode = "Scene$switchNo$tchType"
        val zdpIotMsg = "{\"state\":{\"desired\":{\"SAVR\":\"[$tempCode]<$appString," + extra + ">\"}}}"
        Log.e("zdp==" , "firstZdpMsg:$zdpIotMsg")
        return zdpIotMsg
    }

    /**
     * Runs the zdp sequence whatever the serial is: CONF, then firstMsg after ZBDEV0, then the
     * zero-count message, then the ZBDEV message with the SET_AC fill.
     */
    fun setAcToSceneController(msgToSend: String , acn: String) {
        action = acn
        firstMsg = msgToSend
        setVariables()
        Handler().postDelayed({
            zdpNumOfCmdMsg = getNumOfCommandMsgForDeleteZdp()
            sendPingStatMessage()
            checkAndStartCountDownTimer()
        } , 1000)


    }

}
