/*
 * Runs passcode operations on a lock (add, PIN edit, time-slot edit, delete, enable, disable and
 * fetching a PIN to share) by writing UAT commands into the lock's shadow over IoT and reacting to
 * the replies. sendMessages stores the request, asks for the shadow and starts an 8-second Timer2.
 * The first matching reply in refreshList is the busy check; then mainFuncToSendMsg sends the
 * first command and Timer1 is armed. Later replies are dispatched on mMessageToSend and may chain
 * a second command, write to the local database and the lock access table, and show dialogs.
 * Timer1 turns silence into an alert or a retry prompt, and outcomes reach the caller through
 * SetPasscodeResultListener.
 */
package com.syroza.internetofthings.utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.ClearUATAndNLK
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.UpdateLockAccessTable
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.lock.LockHomeFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds one operation at a time in its fields, so a new sendMessages call overwrites the previous
 * request. It registers itself under the key sendMessagesForLockPasscode to receive shadow replies
 * through CallbackForUI, and it removes that key whenever a flow ends.
 */
class SendMessagesForLockPasscode(var mContext: Context) : CallbackForUI {

    /**
     * Reports outcomes to the caller. statusCode is one of the following: a reply code such as
     * 205, 013, 002 or 017; a word such as LockBusy, NoResponse, Failed, UnknownFailure or U; NA;
     * or the fetched PIN for SHARE_PASSCODE. Every call in this class passes NA as
     * bluetoothErrorCode. operation is usually mOperation, but 017 replies report DELETE, and
     * confirming a success dialog reports BACK.
     */
    interface SetPasscodeResultListener {
        fun onPasscodeResultListenerCalled(statusCode : String, bluetoothErrorCode : String, operation : String);
    }

    /**
     * Optional; every notification goes through ?. so nothing is reported while it is unset.
     */
    var mPasscodeResultListener : SetPasscodeResultListener? = null;
    private var mCurrentDeviceId : String? = null;
    /**
     * Kind of the last command written: ADDUSER, TIMEBND/TEMP, ENABLE_DISABLE, DELETE or
     * SHARE_PASSCODE. refreshList reads a UAT reply according to this value, not mOperation, and
     * each builder sets it before sending.
     */
    private var mMessageToSend : String? = null;
    /**
     * True from sendMessages until the first reply for this lock arrives; refreshList reads that
     * reply as the shadow check, not as an answer to a command.
     */
    private var mCheckUATInShadow : Boolean = false;
    /**
     * Lock serial taken from the passcode model; every command targets it, and refreshList drops
     * replies for any other serial.
     */
    private var mSerialNumberSent : String? = null;
    private var mType : String? = null;
    /**
     * Passcode name upper-cased in sendMessages; it is the user field of every command except
     * SHARE_PASSCODE and the key for local user-id lookups.
     */
    private var mName : String? = null;
    private var mPin : String? = null;
    private var mStartDate : String? = null;
    private var mEndDate : String? = null;
    /**
     * Date text built from the start and end dates by the database manager; sendMessages sets it
     * only for Temporary and Time Bound types, and defaultTemporaryMsg appends it to the zero
     * prefix.
     */
    private var mDate : String? = null;
    /**
     * Operation as passed to sendMessages; it picks the first command in mainFuncToSendMsg and
     * decides what follows a successful reply.
     */
    private var mOperation : String? = null;
    private var mPasscodeName : String? = null;
    /**
     * Set to 1 through 7 as listed above showAlertToRetry; SHARE_PASSCODE leaves it unchanged, and
     * a retry resends whatever step it holds.
     */
    private var mGreyValueForPasscode : String? = null;    //value used to decide, which message should be send at which time
    private var mPasscodeModel: PasscodeModel? = null
    /**
     * Replaced only when sendMessages receives a non-null list, so a null argument keeps the
     * previous list.
     */
    private var mTimeBoundList: ArrayList<TimeBoundModel>? = null;
    /**
     * True when the lock already has a user with this name and the user chose to reuse it; a later
     * U reply to ADDUSER then asks about the time slot instead of continuing the normal chain.
     */
    private var mNameExists : Boolean = false;

    /**
     * Created in each sendMessages call; setUpPdialog1 only changes its text and shows it.
     */
    private var mLoadingDialog: LoadingDialog? = null

    private var timer1: CountDownTimer? = null;  //timer for message response
    private var timer2: CountDownTimer? = null;  //timer for shadow response

    /**
     * One field per alert kind; each show method returns early while its own dialog is still
     * showing, so repeated replies do not stack copies of the same alert.
     */
    private var myAlertDialog : AlertDialog? = null;
    private var myAlertDialog2 : AlertDialog? = null;
    private var myAlertDialog3: AlertDialog? = null;
    private var myAlertDialog4: AlertDialog? = null;
    private var myAlertDialog5: AlertDialog? = null;

    /**
     * Built from mContext when the object is created and used for all local reads and writes.
     */
    private val mDbManager = DatabaseManager(mContext)

    /**
     * Connection and subscription events are ignored; only refreshList moves a flow forward.
     */
    override fun connectionStatus(value: Int) {
    }

    override fun subscribeStatus() {
    }

    /**
     * Sends an ADDUSER-kind command like defaultPermanentMsg, but with 3 as the first field. It
     * serves PIN edits and the reuse of an existing user name. For device id abc and name USER1,
     * the UAT value is abc<3,0,2,USER1>[pin].
     */
    private fun PCMsgToEditPin(){
        mMessageToSend = "ADDUSER"
        val msg = "3,0,2," + mName!!
        // All builders share this envelope: a desired UAT string made of the device id, the
        // command in angle brackets and the payload in square brackets.
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + mPin + "]" + "\"}}}"
        // A new SendMessageUsingIot is created for each send; none is kept between messages.
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        // the pin is left out of the log
        Log.d("slm==", "ISM, ADDUSER(edit) msg==" + msg);
    }

    /**
     * First command of ADD; mName!! throws if sendMessages got no model with a name.
     */
    private fun defaultPermanentMsg() {
        mMessageToSend = "ADDUSER";
        val msg = "1,0,2," + mName!!
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + mPin + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        // the pin is left out of the log
        Log.d("slm==", "ISM, ADDUSER msg==" + msg);
    }

    private fun defaultTempTmndToPermanentMsg() {   //all-zero TEMP msg makes the access permanent
        mMessageToSend = "TIMEBND/TEMP";
        // Same 3,0,5 command as the temporary and time-bound builders; only the payload differs.
        val msg = "3,0,5," + mName!!
        val finalMsg = "000000000000000000000000000000000000000000"
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + finalMsg + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp to permanent), msg==" + messageToSend);
    }

    /**
     * Payload is the fixed zero prefix followed by mDate, so mType must have been Temporary or
     * Time Bound when sendMessages ran.
     */
    private fun defaultTemporaryMsg() {
        mMessageToSend = "TIMEBND/TEMP";
        val msg = "3,0,5," + mName!!
        val finalMsg = "000000000000000000000000000000" + mDate
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + finalMsg + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp), msg==" + messageToSend);
    }

    /**
     * Builds the payload from mTimeBoundList through getTimeBoundString, plus a fixed zero suffix.
     * With a null or empty list nothing is sent, yet mMessageToSend is already TIMEBND/TEMP, so
     * the running Timer1 decides the outcome.
     */
    private fun defaultTimeBndMsg() {
        mMessageToSend = "TIMEBND/TEMP";
        val msg = "3,0,5," + mName!!
        if (mTimeBoundList != null && mTimeBoundList!!.isNotEmpty()) {
            val timeBoundString = mDbManager.getTimeBoundString(mTimeBoundList!!)
            val finalTimeBoundAPIString = timeBoundString + "000000000000";
            val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                    "<" + msg + ">[" + finalTimeBoundAPIString + "]" + "\"}}}"
            val sendMsg =
                SendMessageUsingIot();
            sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
            Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg==" + messageToSend);
            Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg length==" + finalTimeBoundAPIString.length);
        }
    }

    /**
     * value is the whole payload: mainFuncToSendMsg and the retry pass 0 for ENABLE and 1 for
     * DISABLE.
     */
    private fun defaultEnable_DisableMsg(value : String){
        mMessageToSend = "ENABLE_DISABLE";
        val msg = "3,0,7," + mName!!
        val finalEnableDisableString = value
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + finalEnableDisableString + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        Log.d("slm==", "ISM enable_disable, msg==" + messageToSend);
    }

    /**
     * Payload is empty, so the value ends in []; for device id abc and name USER1 it is
     * abc<2,0,2,USER1>[].
     */
    private fun defaultPCDeleteMsg() {
        mMessageToSend = "DELETE";
        val msg = "2,0,2," + mName!!
        val finalTimeBoundAPIString = "";
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg +
                ">[" + finalTimeBoundAPIString + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        Log.d("slm==", "ISM DELETE(PC), msg==" + messageToSend);
    }

    /**
     * Sends the first command of mOperation once the shadow check has passed. Each branch shows
     * the loading text, records the retry step and calls one builder. ONLY_TS_EDIT chooses the
     * builder from mType, and an mType outside the three known values sends nothing. An unknown
     * mOperation also sends nothing, but refreshList still arms Timer1 after this call.
     */
    private fun mainFuncToSendMsg() {
        Log.d("slm==", "ISM , in mainFuncToSendMsg , mOperation==" + mOperation);
        when(mOperation){
            "ADD" ->{
                setUpPdialog1(R.string.adding_passcode_access_for_user);
                mGreyValueForPasscode = "1";
                defaultPermanentMsg();  //for ADD user
            }
            "ONLY_PIN_EDIT" ->{
                setUpPdialog1(R.string.updating_pin);
                mGreyValueForPasscode = "2";
                PCMsgToEditPin()  // for PC_EDIT_PIN
            }
            "ONLY_TS_EDIT" ->{
                setUpPdialog1(R.string.updating_time_slot);
                mGreyValueForPasscode = "3";
                when {   // for PC_EDIT_TS
                    mType!!.equals("Permanent", true) -> {
                        defaultTempTmndToPermanentMsg();
                    }
                    mType!!.equals("Temporary", true) -> {
                        defaultTemporaryMsg();
                    }
                    mType!!.equals("Time Bound", true) -> {
                        defaultTimeBndMsg();
                    }
                }
            }
            "PIN_TS_EDIT" ->{
                // PIN_TS_EDIT starts with the PIN edit; the time slot goes out only after a U
                // reply, when refreshList switches the step to 3.
                mGreyValueForPasscode = "4";
                setUpPdialog1(R.string.updating_passcode_access_for_user);
                PCMsgToEditPin();
            }
            "DELETE" ->{
                setUpPdialog1(R.string.removing_passcode_access_for_user);
                mGreyValueForPasscode = "5";
                defaultPCDeleteMsg();  //for DELETE user
            }
            "ENABLE" ->{
                setUpPdialog1(R.string.enabling_passcode_access_for_user);
                mGreyValueForPasscode = "6";
                defaultEnable_DisableMsg("0") //for ENABLE user
            }
            "DISABLE" ->{
                setUpPdialog1(R.string.disabling_passcode_access_for_user);
                mGreyValueForPasscode = "7";
                defaultEnable_DisableMsg("1") //for DISABLE user
            }
            "SHARE_PASSCODE"->{
                // SHARE_PASSCODE sets no retry step and arms its own Timer1 inside msgToGetPin.
                setUpPdialog1(R.string.fetching_passcode_details);
                msgToGetPin()
            }
        }
        Log.d("slm==", "ISM , in mainFuncToSendMsg , mGreyValueForPasscode==" + mGreyValueForPasscode);
    }

    /**
     * Names the user from mPasscodeName rather than mName and sends an empty payload; on success
     * the reply code is the PIN itself. It starts a 15-second firstTime Timer1 here, which is why
     * refreshList skips its own timer for this operation.
     */
    private fun msgToGetPin(){
        mMessageToSend = "SHARE_PASSCODE";
        // Upper-cased to match the form mName has in the other commands.
        val userName = mPasscodeName?.toUpperCase()
        val msg = "4,0,2," + userName
        val finalGetPinString = ""
        val messageToSend = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId +
                "<" + msg + ">[" + finalGetPinString + "]" + "\"}}}"
        val sendMsg =
            SendMessageUsingIot();
        sendMsg.sendIotMessage(mContext, mSerialNumberSent!!, messageToSend)
        cancelTimer1()
        timer1 = Timer1(15000L, 15000L, "firstTime")
        timer1!!.start();
    }

    /**
     * Reuses the dialog made in sendMessages; before that call mLoadingDialog is null and this
     * does nothing.
     */
    private fun setUpPdialog1(message: Int) {
        mLoadingDialog?.setMessage(message);
        mLoadingDialog?.show()
    }

    /**
     * Starts the remote table update and returns at once; callers do not wait for it. Success is
     * ignored and errors are only printed, so the local flow continues whether or not the table
     * changed. serialNumber!! throws if no serial is known.
     */
    fun updateLockAccessTable(serialNumber:String?, pcId : Int,
                              value:String,
                              operation : String){
        Log.d("slm==", "updateLockAccessTable called, value==" + value + " operation==" + operation);
        val updateLockTable = UpdateLockAccessTable(mContext)
        // subscribeOn(io) runs the update off the main thread, and observeOn(main) delivers the
        // empty success handler and the error handler there.
        updateLockTable.updateLockAccessTable(serialNumber!!, pcId, value, operation).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, {
                it.printStackTrace()
            })
    }

    /**
     * Receives shadow replies from AWSSubscriptionAndFeedback and handles them on the main thread,
     * where the dialogs, timers and Handler() calls below are created. After the shadow check,
     * only the object UAT is acted on. Terminal branches dismiss the loading dialog, show an alert
     * and unregister, while busy replies only rearm Timer1.
     */
    override fun refreshList(serialNumberShadow: String?, responseToCompare: String?) {
        Log.d("slm==", "refresh list in sendMessagesForLockPasscode called");
        Handler(Looper.getMainLooper()).post {
            // Replies for other locks are dropped, so a shared listener does not mix flows.
            if (mSerialNumberSent == serialNumberShadow) {
                // The reply is split on "-" and trailing empty pieces are dropped. For example,
                // "UAT-U12" gives "UAT" and "U12". A reply without a second piece, such as "UAT"
                // or "UAT-", throws at replyParts[1], and a null reply throws at the !!.
                val replyParts = responseToCompare!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val replyObject = replyParts[0]
                val replyCode = replyParts[1]
                Log.d("slm==", "ISM, obj==" + replyObject + " responseToCompare==" + replyCode)
                // First reply after sendMessages, which answers getShadow rather than a command.
                // The flag is cleared first, so later replies go to the command branches below.
                if (mCheckUATInShadow) {
                    mCheckUATInShadow = false;
                    // Clears the LockHomeFragment flag that sendMessages set to true.
                    LockHomeFragment.setIfNoUATInLockShadow(false);
                    // A UAT entry of 008 already in the shadow ends the flow with the busy alert
                    // before any command is sent.
                    if (replyObject.equals("UAT", true)) {
                        timer2?.cancel()
                        if (replyCode.equals("008", true)) {
                            dismissPdialog1()
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            // Only ENABLE and DISABLE report LockBusy to the caller; other
                            // operations get the alert alone.
                            if(mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)){
                                mPasscodeResultListener?.onPasscodeResultListenerCalled("LockBusy", "NA", mOperation!!);
                            }
                            showAlertForLock(R.string.lock_is_busy)
                            return@post
                        }
                    } else {
                        // Without a UAT entry the check passes as well, so both paths reach
                        // mainFuncToSendMsg.
                        timer2?.cancel()
                    }
                    // A UAT entry with any code other than 008 also passes. The 15-second
                    // firstTime Timer1 guards the reply to the first command; SHARE_PASSCODE is
                    // skipped because msgToGetPin already started one.
                    mainFuncToSendMsg();
                    if (mOperation != "SHARE_PASSCODE") {
                        cancelTimer1()
                        timer1 = Timer1(15000L, 15000L, "firstTime")
                        timer1!!.start()
                    }
                } else if (replyObject.equals("UAT", true)) {
                    // ADDUSER replies answer ADD, both PIN edits, the reuse of an existing name,
                    // and the re-add that follows a 017 reply to a time-slot command.
                    if (mMessageToSend == "ADDUSER") {
                        cancelTimer1()
                        // 205 ends the flow with the lock-offline alert.
                        if (replyCode == "205") {
                            dismissPdialog1()
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            showAlertForLock(R.string.lock_is_offline)
                        } else if (replyCode == "008") //BUSY or Lock Busy
                        {
                            // Busy keeps waiting: a secondTime Timer1 of 15 seconds replaces the
                            // current one, so if nothing else arrives the user gets the retry
                            // prompt instead of the not-connected alert.
                            cancelTimer1()
                            Log.d("slm==", "timer1 started in refresh")
                            timer1 = Timer1(15000L, 15000L, "secondTime")
                            timer1!!.start()
                        } else if (replyCode.startsWith("U")) {
                            cancelTimer1()
                            val uid = replyCode.substring(1, replyCode.length) //user id that follows the leading U
                            // toInt needs decimal digits after the U; for U12 the id is 12, while
                            // text such as UAB throws NumberFormatException.
                            val uidInt = uid.toInt()
                            // The model gets status 0 and the lock user id and is upserted before
                            // any branch below, so the local row holds the id even if a later step
                            // fails.
                            mPasscodeModel!!.passcodeStatus = 0
                            mPasscodeModel!!.userId = uidInt
                            mDbManager.upsertPasscodeData(mPasscodeModel!!);
                            // When the user agreed to reuse an existing name, the flow stops here
                            // to ask whether the time slot should be updated too.
                            if (mNameExists) {
                                dismissPdialog1()
                                showAlertToAskForTSSettings(uid);
                            } else if (mOperation == "ADD" || mOperation == "ONLY_TS_EDIT" ||
                                mOperation == "PIN_TS_EDIT"   /*for Add user and Edit user*/) {
                                // After the PIN part of PIN_TS_EDIT succeeds, the retry step moves
                                // to 3, so a retry resends only the time slot.
                                if (mOperation == "PIN_TS_EDIT" || mGreyValueForPasscode == "4") {
                                    mGreyValueForPasscode = "3" /*for EDIT user*/;
                                }
                                // Temporary and Time Bound need a second TIMEBND/TEMP command,
                                // both for ADD and for edits.
                                if (mType!!.equals("Temporary", true)
                                    || mType!!.equals("Time Bound", true)) {
                                    if(mOperation == "ADD"){
                                        setUpPdialog1(R.string.adding_time_slot)
                                    } else {
                                        setUpPdialog1(R.string.updating_time_slot)
                                    }

                                    if (mType!!.equals("Temporary", true)) {      //for Temporary
                                        mGreyValueForPasscode = "3";
                                        // Handler() binds to the current looper, which is the main
                                        // one because refreshList posted this block there. The
                                        // send runs 2 seconds later; until then mMessageToSend is
                                        // still ADDUSER, so a reply arriving in that window goes
                                        // to the ADDUSER branch.
                                        val handler = Handler();
                                        Log.d("slm==", "handle started")
                                        handler.postDelayed({
                                            Log.d("slm==", "message sent after 2 sec")
                                            defaultTemporaryMsg();
                                        }, 2000);
                                    } else if (mType!!.equals("Time Bound", true)) {     // for TB
                                        mGreyValueForPasscode = "3";
                                        val handler = Handler();
                                        Log.d("slm==", "handle started")
                                        handler.postDelayed({
                                            Log.d("slm==", "message sent after 2 sec")
                                            defaultTimeBndMsg();
                                        }, 2000);
                                    }
                                    // Timer1 is 30 seconds here to cover the 2-second delay plus
                                    // the reply; it starts now, not when the delayed send runs.
                                    cancelTimer1()
                                    timer1 = Timer1(
                                        30000L,
                                        30000L, "firstTime"
                                    )
                                    timer1!!.start()
                                } else if (mType!!.equals("Permanent", true)) {
                                    // A permanent ADD needs no time slot, so this reply is final:
                                    // the row is saved, the lock access table gets UPDATE_ALL, and
                                    // confirming the success dialog reports BACK.
                                    if (mOperation == "ADD") {
                                        cancelTimer1()
                                        dismissPdialog1()
                                        insertPassCodeDetailsInDb(uid);
                                        AWSSubscriptionAndFeedback(mContext)
                                            .removeListenersForUI("sendMessagesForLockPasscode")
                                        showAlertForLockAndPopBack(R.string.passcode__access_added_successfully,
                                            null);
                                    } else if (mOperation == "ONLY_TS_EDIT" ||
                                        mOperation == "PIN_TS_EDIT") {
                                        // Editing to Permanent sends defaultTempTmndToPermanentMsg
                                        // with the same 2-second delay and 30-second Timer1 as the
                                        // other types.
                                        setUpPdialog1(R.string.updating_time_slot);
                                        mGreyValueForPasscode = "3";  //make it 3
                                        val handler = Handler();
                                        Log.d("slm==", "handle started")
                                        handler.postDelayed({
                                            Log.d("slm==", "message sent after 2 sec")
                                            defaultTempTmndToPermanentMsg();
                                        }, 2000);
                                        cancelTimer1();
                                        Log.d(
                                            "slm==",
                                            "progressCountDownTimer1 started in LockHomeScreen"
                                        )
                                        timer1 = Timer1(
                                            30000L,
                                            30000L, "firstTime"
                                        )
                                        timer1!!.start()
                                    }
                                }
                            } else if (mOperation == "ONLY_PIN_EDIT") {     //for changing the pin
                                // A PIN-only edit is complete after the ADDUSER reply, with the
                                // row already upserted above; no time-slot command follows.
                                cancelTimer1()
                                dismissPdialog1()
                                showAlertForLockAndPopBack(R.string.access_pin_updated_successfully,
                                    null);
                                AWSSubscriptionAndFeedback(mContext)
                                    .removeListenersForUI("sendMessagesForLockPasscode")
                            }
                        } else if (replyCode == "018") {
                            // 018 ends the flow with the passcode-already-assigned alert.
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLock(R.string.passcode_already_assigned)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "002") /* DENIED*/{
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "024") /* Wrong Pin*/{
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLock(R.string.enter_correct_pin)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "013") /* handset not registered */{
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "014" || replyCode == "021") {
                            // 014 and 021 lead to a yes/no prompt about reusing the existing user
                            // name. The UI listener stays registered here, so the reply to a
                            // follow-up PIN edit still reaches refreshList.
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLockIfSameNameExists("User  " + mName
                                    + ", exists for fingerprint.Do you want to add passcode access for same user?")
                        } else {
                            // Any other code ends the flow with the generic error.
                            cancelTimer1()
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong_please_try_again)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        }
                    } else if (mMessageToSend == "TIMEBND/TEMP") {
                        // TIMEBND/TEMP replies close the ADD, time-slot and PIN-with-time-slot
                        // flows.
                        cancelTimer1()
                        if (replyCode == "205") {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_is_offline)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "008") //BUSY or Lock Busy
                        {
                            cancelTimer1()
                            Log.d("slm==", "timer1 started in refresh")
                            timer1 = Timer1(15000L, 15000L, "secondTime")
                            timer1!!.start()
                        } else if (replyCode[0] == 'U') {
                            // A U reply is final. The model is saved with the returned id, and the
                            // lock access table gets UPDATE_ALL. The success text is then shown
                            // with the upper-cased name appended.
                            val uid = replyCode.substring(1, replyCode.length)
                            dismissPdialog1()
                            insertPassCodeDetailsInDb(uid);
                            showAlertForLockAndPopBack(R.string.passcode_settings_updated_successfully_for_user,
                                mName!!);
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "002") /* DENIED*/{
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "024") /* Wrong Pin*/{
                            dismissPdialog1()
                            showAlertForLock(R.string.enter_correct_pin)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "013") /* handset not registered */{
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "017") /* USER DOES NOT EXISTS*/{
                            // The lock has no such user, so the flow falls back to adding it. Step
                            // 1 is recorded and ADDUSER goes out after 2 seconds. Its U reply
                            // returns to the ADDUSER branch, which sends the time slot again for
                            // ADD and the time-slot edits.
                            setUpPdialog1(R.string.adding_user_as_user_does_not_exists)
                            mGreyValueForPasscode = "1";
                            val handler = Handler();
                            Log.d("slm==", "handle started")
                            handler.postDelayed({
                                Log.d("slm==", "message sent after 2 sec")
                                defaultPermanentMsg();
                            }, 2000);
                            // This 15-second Timer1 starts before the delayed send, so only about
                            // 13 seconds remain for the reply to ADDUSER.
                            cancelTimer1()
                            Log.d("slm==", "timer1 started in refresh")
                            timer1 = Timer1(15000L, 15000L, "firstTime")
                            timer1!!.start()
                        } else {
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong_please_try_again)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode");
                        }
                    } else if (mMessageToSend == "ENABLE_DISABLE") {
                        // ENABLE_DISABLE replies also report each result to the listener, except
                        // busy, which only waits again.
                        cancelTimer1()
                        if (replyCode == "205") {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_is_offline)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            // 205 is passed through to the caller as statusCode.
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("205", "NA", mOperation!!);
                        } else if (replyCode == "008") //BUSY or Lock Busy
                        {
                            // Busy here rearms a firstTime Timer1, so if no further reply comes
                            // the flow ends with the not-connected alert rather than the retry
                            // prompt.
                            cancelTimer1()
                            timer1 = Timer1(15000L, 15000L, "firstTime")
                            timer1!!.start()
                        } else if (replyCode.equals("013")) {
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("013", "NA", mOperation!!);
                        } else if (replyCode.equals("002")) {        //denied
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("002", "NA", mOperation!!);
                        } else if (replyCode.startsWith("U")) {
                            dismissPdialog1()
                            val uid: String? =
                                replyCode.substring(1, replyCode.length)//user id that follows the leading U
                            val uidInt = uid?.toInt();
                            // Shows the success alert and sets the local enabled flag, true for
                            // ENABLE and false for DISABLE, keyed by serial and the returned user
                            // id. The caller then gets U, and the lock access table gets
                            // ENABLE_DISABLE.
                            if (mOperation == "ENABLE") {
                                showAlertForLockSuccess(R.string.passcode_access_enabled_successfully)
                                mDbManager.setLockAccessEnabled(mSerialNumberSent!!, uidInt!!, true)
                            } else if (mOperation == "DISABLE") {
                                showAlertForLockSuccess(R.string.passcode_access_disabled_successfully)
                                mDbManager.setLockAccessEnabled(mSerialNumberSent!!, uidInt!!, false)
                            }
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("U", "NA", mOperation!!);
                            updateLockAccessTable(mSerialNumberSent, uidInt!!, "ENABLE_DISABLE",
                                "");
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode.equals("017", true)) {
                            // user does not exist on the lock
                            dismissPdialog1();
                            // The local passcode and app-user rows for this name are removed, and
                            // the caller is told DELETE instead of the requested operation.
                            val userId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                            mDbManager.deletePasscode(mSerialNumberSent!!, userId)
                            mDbManager.removeAppUser(mSerialNumberSent!!, userId)
                            showAlertForLock(R.string.user_already_deleted)
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("017", "NA", "DELETE");
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else {
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong_please_try_again)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("UnknownFailure", "NA", mOperation!!);
                        }
                    } else if (mMessageToSend == "DELETE") {
                        // DELETE replies remove the local passcode row on success and when the
                        // lock reports 017.
                        cancelTimer1()
                        if (replyCode == "205") {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_is_offline)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "008") //BUSY or Lock Busy
                        {
                            // As for ENABLE_DISABLE, busy rearms a 15-second firstTime Timer1.
                            cancelTimer1()
                            timer1 = Timer1(15000L, 15000L, "firstTime")
                            timer1!!.start()
                        } else if (replyCode.equals("002")) {        //denied
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode.equals("013")) {
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode.equals("017", true)) {
                            dismissPdialog1()
                            // Only the passcode row is deleted here; unlike the ENABLE_DISABLE 017
                            // branch, the app user row is kept.
                            val userId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                            mDbManager.deletePasscode(mSerialNumberSent!!, userId)
                            showAlertForLockSuccess(R.string.user_already_deleted)
                            mPasscodeResultListener?.onPasscodeResultListenerCalled("017", "NA", "DELETE");
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode[0] == 'U') {
                            val uid =
                                replyCode.substring(1, replyCode.length)
                            dismissPdialog1();
                            // The local id comes from a lookup by name, while the lock access
                            // table update below uses the id parsed from the reply.
                            val mPCId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                            mDbManager.deletePasscode(mSerialNumberSent!!, mPCId);

                            mPasscodeResultListener?.onPasscodeResultListenerCalled("U", "NA", "DELETE");
                            updateLockAccessTable(mSerialNumberSent, uid.toInt(), "PASSCODE",
                                "DELETE");
                            showAlertForLockSuccess(R.string.user_deleted_success)  //show success dialog
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else {
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong_please_try_again)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        }
                    } else if(mMessageToSend == "SHARE_PASSCODE"){
                        // SHARE_PASSCODE replies carry the PIN itself on success.
                        cancelTimer1()
                        if(replyCode == "205"){
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_is_offline)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if (replyCode == "008"){   //busy
                            cancelTimer1()
                            // Busy waits up to 120 seconds as secondTime. SHARE_PASSCODE is not in
                            // the retry list of Timer1, so expiry shows the process-failed alert.
                            timer1 = Timer1(120000L, 120000L, "secondTime")
                            timer1!!.start()
                        } else if(replyCode.length >= 6 && replyCode.length <= 12){
                            cancelTimer1()
                            dismissPdialog1();
                            mPasscodeResultListener?.onPasscodeResultListenerCalled(replyCode, "NA", "SHARE_PASSCODE");
                            //This message means success.

                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockPasscode");
                        } else if(replyCode == "002"){   //denied
                            cancelTimer1()
                            dismissPdialog1();
                            showAlertForLock(R.string.denied)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if(replyCode == "015"){   //timeout
                            cancelTimer1()
                            dismissPdialog1();
                            showAlertForLock(R.string.timeout)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if(replyCode == "017"){   //user does not exists
                            cancelTimer1()
                            dismissPdialog1();
                            showAlertForLock(R.string.user_does_not_exists)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        } else if(replyCode == "013"){   //handset not registered
                            cancelTimer1()
                            // Dismisses the loading dialog directly, with the same effect as
                            // dismissPdialog1 but without its log line.
                            mLoadingDialog?.dismiss()
                            showAlertForLock(R.string.register_your_handset)
                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockPasscode")
                        } else {
                            cancelTimer1()
                            dismissPdialog1();
                            showAlertForLock(R.string.something_went_wrong_please_try_again)
                            AWSSubscriptionAndFeedback(mContext)
                                .removeListenersForUI("sendMessagesForLockPasscode")
                        }
                    }
                }
            }
        }

    }

    /**
     * Does nothing when no Timer1 exists. Every Timer1 start in this class follows a call here, so
     * at most one Timer1 runs.
     */
    private fun cancelTimer1() {
        if (timer1 != null)
            timer1!!.cancel()
    }

    /**
     * Reply timeout. It is inner so onFinish can reach the outer fields, dialogs and listener.
     * millis equals the interval and onTick is empty, so it acts as one delay ending in onFinish.
     * value picks the outcome: firstTime means no answer came, and secondTime means the lock said
     * busy and then went quiet.
     */
    inner class Timer1(millis: Long, countDownInterval: Long, val value: String) :
        CountDownTimer(millis, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // No reply at all. After the alert and unregistering, the UAT desired and reported
            // parts of this lock's shadow are cleared through ClearUATAndNLK, and only ENABLE and
            // DISABLE report NoResponse.
            if (value == "firstTime") {
                Log.e("slm==", "ISM, onfinish of timer1 first time")
                dismissPdialog1()
                showAlertForLock(R.string.lock_not_connected_to_internet)
                AWSSubscriptionAndFeedback(mContext)
                    .removeListenersForUI("sendMessagesForLockPasscode")
                val clearUATDesiredPart = ClearUATAndNLK(mContext)
                clearUATDesiredPart.clearUATDesiredPart(mSerialNumberSent!!)
                val clearUATReportedPart = ClearUATAndNLK(mContext);
                clearUATReportedPart.clearUATReportedPart(mSerialNumberSent!!);
                if(mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)){
                    mPasscodeResultListener?.onPasscodeResultListenerCalled("NoResponse", "NA", mOperation!!);
                }
            } else if (value == "secondTime") {
                // The UI listener is removed here and added back only if the user picks OK in the
                // retry prompt.
                Log.d("slm==", "ISM, in onfinish timer second time")
                AWSSubscriptionAndFeedback(mContext)
                    .removeListenersForUI("sendMessagesForLockPasscode")
                // Every operation that sets a retry step gets the prompt; SHARE_PASSCODE and
                // anything else get the process-failed alert.
                if(mOperation.equals("ADD", true) || mOperation.equals("ONLY_PIN_EDIT", true)
                    || mOperation.equals("ONLY_TS_EDIT", true) || mOperation.equals("PIN_TS_EDIT", true)
                    || mOperation.equals("DELETE", true) || mOperation.equals("ENABLE", true)
                    || mOperation.equals("DISABLE", true)){
                    dismissPdialog1()
                    showAlertToRetry();
                } else {
                    dismissPdialog1();
                    showAlertForLock(R.string.process_failed);
                }
            }
        }
    }

    /**
     * OK re-registers for replies and resends the step in mGreyValueForPasscode, then arms a
     * 15-second firstTime Timer1; it does not repeat the shadow check. Cancel unregisters and
     * reports Failed only for ENABLE and DISABLE.
     */
    fun showAlertToRetry() {    //grey values: 1 ADD, 2 PIN EDIT, 3 TIME EDIT, 4 PIN and TIME EDIT, 5 DELETE, 6 ENABLE, 7 DISABLE
        try {
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                setMessage(R.string.something_wong_do_you_wish_to_retry)
                setTitle(R.string.retry);
                setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    dialog.dismiss();
                    Log.d("slm==", "grey value passcode in retry==" + mGreyValueForPasscode);
                    // Adds back the listener that Timer1 removed, so the reply to the resent
                    // command reaches refreshList.
                    AWSSubscriptionAndFeedback(mContext).addListenerForUI("sendMessagesForLockPasscode",
                        this@SendMessagesForLockPasscode);
                    when(mGreyValueForPasscode){
                        "1" ->{
                            // Step 1 picks the message by mType, so a Temporary or Time Bound ADD
                            // resends only its TIMEBND/TEMP command, not ADDUSER.
                            setUpPdialog1(R.string.adding_passcode_access_for_user)
                            mGreyValueForPasscode = "1";
                            if (mType!!.equals("Permanent", true)) {
                                defaultPermanentMsg();
                            } else if (mType!!.equals("Temporary", true)) {
                                defaultTemporaryMsg();
                            } else if (mType!!.equals("Time Bound", true)) {
                                defaultTimeBndMsg();
                            }
                        }

                        "2"->{
                            setUpPdialog1(R.string.editing_pin);
                            mGreyValueForPasscode = "2";
                            PCMsgToEditPin();
                        }
                        "3" ->{
                            mGreyValueForPasscode = "3";
                            setUpPdialog1(R.string.updating_time_slot);
                            when {   // for PC_EDIT_TS
                                mType!!.equals("Permanent", true) -> {
                                    defaultTempTmndToPermanentMsg();
                                }
                                mType!!.equals("Temporary", true) -> {
                                    defaultTemporaryMsg();
                                }
                                mType!!.equals("Time Bound", true) -> {
                                    defaultTimeBndMsg();
                                }
                            }
                        }
                        "4" ->{
                            // Step 4 resends the PIN edit; its U reply then moves on to the time
                            // slot as in the first attempt.
                            setUpPdialog1(R.string.updating_passcode_access_for_user)
                            mGreyValueForPasscode = "4";
                            PCMsgToEditPin();
                        }
                        "5" ->{
                            mGreyValueForPasscode = "5"
                            setUpPdialog1(R.string.removing_passcode_access_for_user)
                            defaultPCDeleteMsg()
                        }
                        "6" ->{
                            setUpPdialog1(R.string.enabling_passcode_access_for_user)
                            mGreyValueForPasscode = "6";
                            defaultEnable_DisableMsg("0")
                        }
                        "7" ->{
                            setUpPdialog1(R.string.disabling_passcode_access_for_user)
                            mGreyValueForPasscode = "7";
                            defaultEnable_DisableMsg("1")
                        }
                    }
                    // The timer is started even when the step matched no branch and nothing was
                    // sent.
                    cancelTimer1()
                    Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
                    timer1 = Timer1(15000L, 15000L, "firstTime")
                    timer1!!.start()
                }
                setNegativeButton(R.string.cancel){dialogInterface: DialogInterface, i: Int ->
                    AWSSubscriptionAndFeedback(mContext)
                        .removeListenersForUI("sendMessagesForLockPasscode")
                    if(mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)){
                        mPasscodeResultListener?.onPasscodeResultListenerCalled("Failed", "NA", mOperation!!);
                    }
                    dialogInterface.dismiss();
                }
                // Not cancelable, so the user must choose OK or Cancel.
                setCancelable(false)
                create();
                show()
            }
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }


    /**
     * Error alert with a single OK. It returns early while a previous error alert is still
     * showing, so a second error in quick succession is not shown. Exceptions from building or
     * showing the dialog are printed and swallowed.
     */
    fun showAlertForLock(message: Int){
        try {
            if (myAlertDialog2 != null && myAlertDialog2!!.isShowing) {
                return
            }
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                setMessage(mContext.getString(message))
                setTitle(R.string.error)
                setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    dialog.dismiss()
                }
                setCancelable(false)
                myAlertDialog2 = create();
                myAlertDialog2!!.show()
            }
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Same pattern as showAlertForLock, but with the success title and its own dialog field, so a
     * success alert and an error alert can be on screen together.
     */
    fun showAlertForLockSuccess(message: Int){
        try {
            if (myAlertDialog5 != null && myAlertDialog5!!.isShowing) {
                return
            }
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                setMessage(mContext.getString(message))
                setTitle(R.string.success);
                setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    dialog.dismiss()
                }
                setCancelable(false)
                myAlertDialog5 = create();
                myAlertDialog5!!.show()
            }
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Success alert whose OK reports BACK to the caller and unregisters. When args is given, it is
     * appended after a space, for example the updated-successfully text followed by a space and
     * USER1.
     */
    fun showAlertForLockAndPopBack(message: Int, args: String?){
        try {
            if (myAlertDialog3 != null && myAlertDialog3!!.isShowing) {
                return
            }
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                if(args != null){
                    setMessage(mContext.getString(message) + " " + args);
                } else {
                    setMessage(mContext.getString(message))
                }
                setTitle(R.string.success);
                setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    dialog.dismiss()
                    mPasscodeResultListener?.onPasscodeResultListenerCalled("NA", "NA", "BACK");
                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockPasscode");
                }
                setCancelable(false)
                myAlertDialog3 = create();
                myAlertDialog3!!.show()
            }
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Asks whether to reuse an existing user name. Yes sets mNameExists and step 4, then sends the
     * PIN edit for that user through the listener that stayed registered. No shows the change-name
     * alert and unregisters.
     */
    fun showAlertForLockIfSameNameExists(msg: String) {
        try {
            if (myAlertDialog != null && myAlertDialog!!.isShowing) {
                return
            }
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                setMessage(
                    msg
                )
                setTitle(R.string.error);
                setPositiveButton(
                    R.string.yes
                ) { dialog, which ->
                    dialog.dismiss()
                    setUpPdialog1(R.string.editing_user)
                    mGreyValueForPasscode = "4";
                    mNameExists = true;
                    PCMsgToEditPin();    // to edit the user which exists on lock
                }
                setNegativeButton(R.string.no) { dialogInterface, i ->
                    showAlertForLock(R.string.please_change_name_and_proceed);
                    AWSSubscriptionAndFeedback(mContext)
                        .removeListenersForUI("sendMessagesForLockPasscode");
                    dialogInterface.dismiss();
                }
                setCancelable(false)
                myAlertDialog = create();
                myAlertDialog!!.show()
            }
        } catch(e: Exception){
            e.printStackTrace();
        }
    }

    /**
     * Shown after a reused name gets its U reply. Yes sends the time-slot command for mType as
     * step 3, with a 15-second firstTime Timer1. No records UPDATE_ONLY_PC in the lock access
     * table for uid and ends with the added-successfully dialog.
     */
    fun showAlertToAskForTSSettings(uid : String) {
        try {
            if (myAlertDialog4 != null && myAlertDialog4!!.isShowing) {
                return
            }
            val mBuilderNew = AlertDialog.Builder(
                mContext,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext)
            )
            with(mBuilderNew) {
                setMessage(
                    mContext.getString(R.string.do_you_wish_to_update_timeslot)
                )
                setPositiveButton(
                    R.string.yes
                ) { dialog, which ->
                    dialog.dismiss();
                    setUpPdialog1(R.string.updating_time_slot);
                    if (mType!!.equals("Temporary", true)) {
                        mGreyValueForPasscode = "3";
                        defaultTemporaryMsg();
                    } else if (mType!!.equals("Time Bound", true)) {
                        mGreyValueForPasscode = "3";
                        defaultTimeBndMsg();
                    } else if (mType!!.equals("Permanent", true)) {
                        mGreyValueForPasscode = "3";
                        defaultTempTmndToPermanentMsg()
                    }
                    cancelTimer1()
                    timer1 = Timer1(15000L, 15000L, "firstTime")
                    timer1!!.start()
                }
                setNegativeButton(
                    R.string.no
                ) { dialog, which ->
                    dialog.dismiss()
                    // uid comes from the U reply in refreshList; toInt throws if it is not decimal
                    // digits.
                    updateLockAccessTable(mSerialNumberSent, uid.toInt(), "PASSCODE", "UPDATE_ONLY_PC");
                    showAlertForLockAndPopBack(R.string.passcode__access_added_successfully, null);
                    AWSSubscriptionAndFeedback(mContext)
                        .removeListenersForUI("sendMessagesForLockPasscode")
                }
                setCancelable(false)
                myAlertDialog4 = create();
                myAlertDialog4!!.show()
            }
        } catch(e: Exception){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every operation. It registers for replies, copies the model into fields and
     * reads ANDROID_ID as the device id used in every UAT value. It then requests the lock shadow
     * and shows the loading dialog with an 8-second Timer2. Nothing is sent to the lock here; the
     * first command waits for the shadow reply in refreshList.
     */
    fun sendMessages(
        operation: String,
        mNameExists : Boolean,
        mPasscodeName: String?,
        mPasscodeModel: PasscodeModel?,
        mTimeBoundList: ArrayList<TimeBoundModel>?,
    ) {
        // Registering first lets refreshList receive the shadow reply requested below.
        AWSSubscriptionAndFeedback(mContext).addListenerForUI("sendMessagesForLockPasscode",
            this)
        this.mPasscodeModel = mPasscodeModel
        // With a null model, the serial, name, pin, type and dates from the previous call stay in
        // place.
        if (mPasscodeModel != null) {
            mType = mPasscodeModel.passcodeType;
            mSerialNumberSent = mPasscodeModel.passcodeSerialNumber;
            // Upper-cased once here; all commands and name lookups use this form.
            mName = mPasscodeModel.passcodeName?.toUpperCase();
            mPin = mPasscodeModel.pin;
            mStartDate = mPasscodeModel.passcodeStartDate;
            mEndDate = mPasscodeModel.passcodeEndDate;
            Log.d("slm==", "before in send msges, date==");
            // These types need both dates; startDate!! and endDate!! throw if either is missing.
            if (mType != null && (mType.equals("Temporary") ||
                        (mType.equals("Time Bound")))) {
                mDate = mDbManager.getTemporaryDateString(mStartDate!!, mEndDate!!);
                Log.d("slm==", "after in send msges, date==" + mDate);
            }
        }
        mOperation = operation;
        this.mNameExists = mNameExists;
        Log.d("slm==", "mOperation in sendMesgesForLockPasscode " + mOperation)
        Log.d("slm==", "serial num in sendMesgesForLockPasscode " + mSerialNumberSent)
        mCurrentDeviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The reply to this request is the one refreshList reads as the busy check.
        AWSSubscriptionAndFeedback(mContext).getShadow(mSerialNumberSent);
        // The next reply for this serial is read as the shadow check in refreshList.
        mCheckUATInShadow = true;
        LockHomeFragment.setIfNoUATInLockShadow(true);
        if(mTimeBoundList != null){
            this.mTimeBoundList = mTimeBoundList;
        }
        this.mPasscodeName = mPasscodeName;
        /**** Show loading dialog here for 8 secs ****/
        mLoadingDialog = LoadingDialog(mContext, R.string.checking_if_lock_busy)
        mLoadingDialog!!.show()
        // Cancelling first means a repeated call leaves only one shadow timer running.
        timer2?.cancel()
        Log.d("slm==", "timer2 started in LockHomeScreen")    //timer for getShadow
        // 8 * 1000 gives 8000 ms. refreshList cancels this timer when the shadow reply arrives;
        // otherwise onFinish ends the flow.
        timer2 = Timer2((8 * 1000).toLong(), (8 * 1000).toLong())
        timer2!!.start()
    }

    /**
     * Shadow-check timeout, a one-shot CountDownTimer like Timer1. It fires when no shadow reply
     * came within 8 seconds: the loading dialog closes, the listener is removed and a generic
     * error is shown, with nothing sent to the lock and no listener callback.
     */
    inner class Timer2(millis: Long, countDownInterval: Long) : CountDownTimer(millis, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            dismissPdialog1()
            AWSSubscriptionAndFeedback(mContext)
                .removeListenersForUI("sendMessagesForLockPasscode")
            showAlertForLock(R.string.smthing_went_wrong)
        }
    }

    /**
     * Called only after a final U reply. It stores the model with status 0 and the lock user id
     * through savePasscodeData, then records UPDATE_ALL in the lock access table. uid must be
     * decimal digits or toInt throws NumberFormatException.
     */
    private fun insertPassCodeDetailsInDb(uid: String) {

        val uidInt = uid.toInt();
        mPasscodeModel!!.passcodeStatus = 0
        mPasscodeModel!!.userId = uidInt
        val isSaved = mDbManager.savePasscodeData(mPasscodeModel!!);
        Log.d("slm==", "isSaved==" + isSaved);
        updateLockAccessTable(
            mSerialNumberSent,
            uidInt, "PASSCODE", "UPDATE_ALL"
        )   //update lock access table here

    }

    /**
     * Only dismisses; later setUpPdialog1 calls reuse the same LoadingDialog.
     */
    private fun dismissPdialog1() {
        Log.d("slm==", "dismiss pDialog1")
        mLoadingDialog?.dismiss()
    }
}
