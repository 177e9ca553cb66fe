/*
 * Drives app-user and doorbell changes on a lock through its device shadow. A caller sets
 * mAppUsersResultListener and calls sendMessages, which registers this object as a UI callback,
 * requests the shadow and starts an 8 second Timer2. The first reply for the same serial number
 * either stops the request because the lock reports UAT code 008, or leads mainFuncToSendMsg to
 * publish a UAT desired-state message, start a 15 second Timer1 and record the pending kind in
 * mMessageToSend. Later replies are read against that pending kind: they update the local
 * database, show a success or error dialog, may push a row to the lock access table and then
 * remove the callback. If no reply arrives, the timers end the flow with an error dialog.
 */
package com.syroza.internetofthings.utility

import android.app.AlertDialog
import android.content.Context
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
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.RandomNumberDialog
import com.syroza.internetofthings.views.lock.LockHomeFragment

import java.security.SecureRandom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One instance tracks a single request: each sendMessages call overwrites the operation, user name
 * and serial number that refreshList and both timers later read.
 */
class SendMessagesForLockAppUsers(
        var mContext: Context) : CallbackForUI {
    /**
     * Local store used to find a user id by serial number and user name, and to remove, insert or
     * flag lock access rows once the lock answers.
     */
    private val mDBManager: DatabaseManager = DatabaseManager(mContext)
    /**
     * Optional; every call site checks it for null, so without it a flow still completes, with
     * dialogs only.
     */
    var mAppUsersResultListener: SetAppUsersResultListener? = null

    /**
     * Filled from Settings.Secure.ANDROID_ID in sendMessages and used as the prefix of the UAT
     * value in delete and enable/disable messages; the doorbell message builds its own prefix
     * instead.
     */
    private var mCurrentDeviceId: String? = null
    /**
     * "DELETE_APP_USER", "ENABLE", "DISABLE" and "ADD_DOORBELL" each select a message in
     * mainFuncToSendMsg; any other value publishes nothing and starts no Timer1.
     */
    private var mOperation: String? = null
    private var mUserName: String? = null
    /**
     * refreshList drops every reply whose serial number differs from this one; it is also the
     * target of the IoT message and of the shadow clears in Timer1.
     */
    private var mSerialNumberSent: String? = null

    /**
     * True only between sendMessages and the first matching reply, which it routes to the busy
     * check instead of the result handling.
     */
    private var mCheckUATInShadow = false
    /**
     * Created once per sendMessages call and reused by setUpPdialog1, so the same dialog covers
     * both the busy check and the wait for the lock's answer.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Shows the six digit number sent with an add-doorbell request; every ADD_DOORBELL outcome
     * except 008 and the secondTime Timer1 expiry dismiss it.
     */
    private var mRandomNumberDialog: RandomNumberDialog? = null

    /**
     * Kind of request already published: "DELETE", "ENABLE_DISABLE" or "ADD_DOORBELL". refreshList
     * uses it to read UAT replies after the busy check, and while it is null those replies are
     * ignored.
     */
    private var mMessageToSend: String? = null

    /**
     * Last error dialog, kept so a second error is not stacked while the first is still on screen.
     */
    private var myAlertDialog2: AlertDialog? = null
    /**
     * Success dialogs are tracked apart from error dialogs, so each kind is checked only against
     * its own kind and one of each can be visible at once.
     */
    private var myAlertDialog5: AlertDialog? = null

    /**
     * Reply timer for a published message; it is cancelled or replaced before each new start, so
     * only one countdown is live.
     */
    private var timer1: CountDownTimer? = null
    /**
     * Busy-check timer started by sendMessages and cancelled by the first matching reply.
     */
    private var timer2: CountDownTimer? = null


    /**
     * Result callback for the caller; every call in this class passes "NA" as serialNoFromAWS.
     * Status is a reply code such as "205" or "017", "U" on success, or one of "LockBusy",
     * "NoResponse" and "UnknownFailure".
     */
    interface SetAppUsersResultListener {
        /**
         * operation is usually mOperation, but a delete success reports "DELETE_APP_USER", a
         * doorbell success "ADD_DOORBELL", and a 017 reply to enable or disable reports "DELETE".
         */
        fun onAppUserResultListenerCalled(status: String, serialNoFromAWS: String, operation: String)
    }

    /**
     * Publishes the delete request and arms the firstTime Timer1. With device id "abc" and user
     * "Bob", the UAT value is "abc<2,0,6,Bob>[]", with the brackets left empty. mUserName and
     * mSerialNumberSent must already be set by sendMessages, or the !! operators throw.
     */
    private fun defaultAppUserDeleteMsg() {
        mMessageToSend = "DELETE"
        val defaultMsg = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + 2 + "," + 0 + "," + 6 + "," + mUserName!! + ">[" + "" + "]" + "\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, defaultMsg)
        Log.d("slm==", "ISM DELETE(APP USER), msg==" + defaultMsg)
        // Cancelling first stops a leftover countdown from running its own onFinish after the new
        // one starts.
        timer1?.cancel()
        timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "firstTime")
        timer1!!.start()
    }

    /**
     * Same layout as the delete message, with the bracketed value taken from the argument.
     * mainFuncToSendMsg passes "0" for ENABLE and "1" for DISABLE, so enabling Bob from device
     * "abc" publishes "abc<3,0,7,Bob>[0]".
     */
    private fun defaultEnable_DisableMsg(value: String) {
        mMessageToSend = "ENABLE_DISABLE"
        val defaultMsg = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + 3 + "," + 0 + "," + 7 + "," + mUserName!! + ">[" + value + "]" + "\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, defaultMsg)
        Log.d("slm==", "ISM enable_disable, msg==" + defaultMsg)
        timer1?.cancel()
        timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "firstTime")
        timer1!!.start()
    }

    /**
     * Entry point; it must run before anything else, because the reply handler and both timers
     * read the fields set here. The parameter mUserName shadows the field of the same name, hence
     * the this. prefixes.
     */
    fun sendMessages(operation: String, mUserName: String?,serialNumber:String) {
        // Registers under the key "sendMessagesForLockAppUsers"; every exit path removes the
        // callback with this same key, so the strings must stay identical.
        AWSSubscriptionAndFeedback(mContext!!).addListenerForUI("sendMessagesForLockAppUsers", this)
        this.mOperation = operation
        this.mSerialNumberSent = serialNumber
        this.mUserName = mUserName
        this.mCurrentDeviceId = Settings.Secure.getString(mContext!!.contentResolver, Settings.Secure.ANDROID_ID)

        // Marks the next matching reply as the answer to the shadow read below and tells
        // LockHomeFragment that a check is running; that reply or Timer2 resets both.
        mCheckUATInShadow = true
        LockHomeFragment.setIfNoUATInLockShadow(true)
        AWSSubscriptionAndFeedback(mContext!!).getShadow(mSerialNumberSent)
        mLoadingDialog = LoadingDialog(mContext!!, R.string.checking_if_lock_busy)
        mLoadingDialog!!.show()


        // Gives the shadow read 8 seconds; if Timer2 finishes first the flow ends with an error
        // and, for ENABLE or DISABLE, a "LockBusy" status.
        timer2?.cancel()
        Log.d("slm==", "timer2 started in LockHomeScreen")
        timer2 = Timer2(8000, 8000)
        timer2!!.start()


    }

    /**
     * Replies are posted to the main looper because every branch touches dialogs. The message is
     * split on "-", so "UAT-008" gives replyObject "UAT" and code "008". The message must contain a "-",
     * or responses[1] throws. Replies whose serial number differs from the one last sent are
     * ignored.
     */
    override fun refreshList(serialNo: String?, message: String?) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            Log.d("doorbell==", "response == " + message)
            val myRunnable = Runnable {
                if (mSerialNumberSent == serialNo) {

                    // dropLastWhile removes trailing empty pieces, so "UAT-008-" still yields two
                    // elements, while "UAT-" yields one and fails at responses[1].
                    val responses = message!!.split("-".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val replyObject = responses[0]
                    val responseToCompare = responses[1]
                    Log.d("doorbell==", "ISM, obj==" + replyObject + " responseToCompare==" + responseToCompare)

                    // First phase: any matching reply ends the busy check, whatever its object.
                    // Only a UAT reply of 008 stops the request; anything else, including a
                    // non-UAT object, goes on to publish the message.
                    if (mCheckUATInShadow) {
                        mCheckUATInShadow = false
                        LockHomeFragment.setIfNoUATInLockShadow(false)


                        if (replyObject.equals("UAT", ignoreCase = true)) {
                            timer2?.cancel()
                            if (responseToCompare.equals("008", ignoreCase = true)) {
                                dismissPdialog1()
                                AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                // Only ENABLE and DISABLE callers are told of a busy lock; delete
                                // and doorbell requests end with the dialog alone.
                                showAlertForLock(R.string.lock_is_busy)

                                if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("LockBusy", "NA", mOperation!!)
                                    }
                                }
                            } else {
                                mainFuncToSendMsg()
                            }
                        } else {
                            timer2?.cancel()
                            mainFuncToSendMsg()
                        }


                    } else {
                        // Second phase: only UAT replies are handled, and only when mMessageToSend
                        // names a published kind; other objects leave Timer1 running.
                        if (replyObject.equals("UAT", ignoreCase = true)) {

                            if (mMessageToSend =="DELETE") { //app User Delete
                                // Cancelled on every UAT reply; each outcome below either ends the
                                // flow or starts a fresh countdown.
                                timer1?.cancel()
                                if (responseToCompare =="205") {//lock is offline
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_not_connected_to_internet)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                } else if (responseToCompare =="008") {
                                    // Here 008 is not a failure: it restarts the 15 second
                                    // firstTime countdown, so each 008 reply extends the wait by
                                    // one full period.
                                    timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "firstTime")
                                    timer1!!.start()
                                } else if (responseToCompare =="013") {
                                    //not registered
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                } else if (responseToCompare =="002") {

                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                }  else if (responseToCompare =="017") {
                                    //user already deleted
                                    dismissPdialog1()

                                    // 017 counts as a success: the app user is still removed
                                    // locally and reported as "017", but no server table update is
                                    // sent, unlike the U reply.
                                    showAlertForLockSuccess(mContext.getString(R.string.user_already_deleted))
                                    //code to update local database when operation successfull
                                    val userIdCorrespondingToUsername = mDBManager.getLockUserId(mSerialNumberSent!!, mUserName!!)

                                    mDBManager.removeAppUser(mSerialNumberSent!!, userIdCorrespondingToUsername)
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("017", "NA", "DELETE_APP_USER")
                                    }
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")

                                }  else if (responseToCompare[0] == 'U') {

                                    // A reply starting with U carries the lock's user id, so "U12"
                                    // gives "12". The local row is found by user name through
                                    // getLockUserId, and the parsed id is used only for the server
                                    // update; characters after U that are not digits make parseInt
                                    // throw.
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    dismissPdialog1()
                                    showAlertForLockSuccess(mContext.getString(R.string.app_access_removed_for_user_successfully, mUserName))
                                    //code to update local database when operation successfull
                                    val userIdCorrespondingToUsername = mDBManager.getLockUserId(mSerialNumberSent!!, mUserName!!)

                                    mDBManager.removeAppUser(mSerialNumberSent!!, userIdCorrespondingToUsername)
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("U", "NA", "DELETE_APP_USER")
                                    }
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")

                                    //update server table
                                    updateLockAccessTable(mSerialNumberSent, Integer.parseInt(userId), "APP_USER","")
                                } else {
                                    // In the delete flow, failures and unknown codes are shown
                                    // without notifying the listener.
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                }

                            } else if (mMessageToSend =="ENABLE_DISABLE") {

                                timer1?.cancel()

                                // Unlike the delete flow, every ENABLE_DISABLE outcome except 008
                                // notifies the listener, with the reply code as the status.
                                if (responseToCompare =="205") {//lock is offline
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("205", "NA", mOperation!!)
                                    }

                                } else if (responseToCompare =="008") {
                                    timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "firstTime")
                                    timer1!!.start()
                                } else if (responseToCompare =="013") {
                                    //not registered
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("013", "NA", mOperation!!)
                                    }
                                } else if (responseToCompare =="002") {

                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("002", "NA", mOperation!!)
                                    }
                                } else if (responseToCompare.contains("U")) {

                                    // Tested with contains("U"), yet the id is still taken from
                                    // the second character on, so "U7" gives 7.
                                    dismissPdialog1()
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    val integerUserId = Integer.parseInt(userId)

                                    // The local enabled flag is set for the parsed id, true for
                                    // ENABLE and false for DISABLE; the success text changes only
                                    // for the exact user name "DOORBELL".
                                    if (mOperation ==("ENABLE")) {
                                        //successfully enabled
                                        val successMessage: String
                                        if (mUserName ==("DOORBELL")) {
                                            successMessage=mContext.getString(R.string.doorbell_enabled_successfully)
                                        } else
                                        {
                                            successMessage=mContext.getString(R.string.user_activated_successfully, mUserName)
                                        }

                                        showAlertForLockSuccess(successMessage)
                                        mDBManager.setLockAccessEnabled(mSerialNumberSent!!, integerUserId, true)
                                    } else if (mOperation==("DISABLE")) {
                                        //successfully disabled
                                        val successMessage: String
                                        if (mUserName ==("DOORBELL")) {
                                            successMessage=mContext.getString(R.string.doorbell_disabled_successfully)
                                            showAlertForLockSuccess(successMessage)
                                        } else {
                                            successMessage=mContext.getString(R.string.user_deactivated_successfully, mUserName)
                                            showAlertForLockSuccess(successMessage)

                                        }

                                        mDBManager.setLockAccessEnabled(mSerialNumberSent!!, integerUserId, false)
                                    }
                                    if(mAppUsersResultListener!=null){
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("U","NA",mOperation!!)
                                    }

                                    // The server update uses "ENABLE_DISABLE" as its value in both
                                    // directions.
                                    updateLockAccessTable(mSerialNumberSent, integerUserId, "ENABLE_DISABLE", "")
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                } else if (responseToCompare.equals("017", ignoreCase = true)) {

                                    // For this reply, the passcode, both fingerprint flags and the
                                    // app user row are cleared locally, using the id found by user
                                    // name, and the listener gets the operation "DELETE".
                                    dismissPdialog1()
                                    val userIdCorrespondingToUsername = mDBManager.getLockUserId(mSerialNumberSent!!, mUserName!!)
                                    mDBManager.deletePasscode(mSerialNumberSent!!, userIdCorrespondingToUsername);
                                    mDBManager.updateFingerprint1Value(mSerialNumberSent!!, userIdCorrespondingToUsername, false)
                                    mDBManager.updateFingerprint2Value(mSerialNumberSent!!, userIdCorrespondingToUsername, false)

                                    //user already deleted
                                    showAlertForLock(R.string.user_already_deleted)

                                    mDBManager.removeAppUser(mSerialNumberSent!!, userIdCorrespondingToUsername)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                    if (mAppUsersResultListener!=null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("017", "NA", "DELETE")
                                    }
                                } else {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("UnknownFailure", "NA", mOperation!!)
                                    }
                                }//Unknown Failure

                            } else if (mMessageToSend ==("ADD_DOORBELL")) {
                                // Doorbell replies use the secondTime countdown, and a 008
                                // restarts it the same way.
                                timer1?.cancel()
                                if (responseToCompare =="205") {
                                    //lock is offline
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                } else if (responseToCompare =="008") {
                                    timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "secondTime")
                                    timer1!!.start()
                                } else if (responseToCompare[0] == 'U') {
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    val userIdd = Integer.parseInt(userId)

                                    //update database
                                    val card = LockAccessDataModel()

                                    card.userId = userIdd
                                    card.serialNumber = mSerialNumberSent!!
                                    card.userName = "DOORBELL"
                                    card.fingerPrint1 = 0
                                    card.fingerPrint2 = 0
                                    card.passCode = 0
                                    card.enabled = 0
                                    card.tempAccess = 0
                                    card.timeSlot = "000000000000000000000000000000000000000000"
                                    card.app = 1
                                    mDBManager.insertUpdateLockAccessDataWhenDeviceRegistered(card)

                                    updateLockAccessTable(mSerialNumberSent!!, userIdd, "DOORBELL","")

                                    dismissPdialog1()
                                    showAlertForLockSuccess(mContext.getString(R.string.door_bell_added))
                                    if (mAppUsersResultListener != null) {
                                        mAppUsersResultListener!!.onAppUserResultListenerCalled("U", "NA", "ADD_DOORBELL")
                                    }
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")


                                } else if (responseToCompare =="002") {
                                    // Codes 002, 015 and 024, and unknown codes, all close the
                                    // number popup and show an error; in the doorbell flow the
                                    // listener is called only on success.
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")

                                } else if (responseToCompare =="015") {
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    dismissPdialog1()
                                    showAlertForLock(R.string.timeout)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")

                                } else if (responseToCompare =="024") {
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    dismissPdialog1()
                                    showAlertForLock(R.string.pin_should_be_6_digits)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                } else {//Unknown Failure
                                    if (mRandomNumberDialog != null) {
                                        mRandomNumberDialog!!.dismiss()
                                    }
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                                }

                            }


                        }

                    }
                }
            }

            // The runnable is built and run inline inside the posted block, so it runs on the main
            // thread in the same posted task.
            myRunnable.run()
        }
    }

    /**
     * Connection and subscription events are not acted on; only refreshList and the two timers
     * drive the flow.
     */
    override fun connectionStatus(status: Int) {


    }

    override fun subscribeStatus() {


    }

    /**
     * Sets the loading text and publishes the message for mOperation; ENABLE and DISABLE use
     * doorbell wording only when the user name is exactly "DOORBELL". An unmatched operation does
     * nothing, so no Timer1 starts.
     */
    private fun mainFuncToSendMsg() {
        when (mOperation) {
            "DELETE_APP_USER" -> {
                setUpPdialog1(R.string.removing_app_access_for_user)
                defaultAppUserDeleteMsg()
            }
            "ENABLE" -> {
                if (mUserName==("DOORBELL")) {
                    setUpPdialog1(R.string.enabling_doorbell)
                } else
                {
                    setUpPdialog1(R.string.activating_app_access_for_user)
                }
                defaultEnable_DisableMsg("0")
            }
            "DISABLE" -> {
                if (mUserName==("DOORBELL")) {
                    setUpPdialog1(R.string.disabling_doorbell)
                } else
                {
                    setUpPdialog1(R.string.deactivating_app_access_for_user)
                }
                defaultEnable_DisableMsg("1")
            }
            else -> if (mOperation.equals("ADD_DOORBELL")) {
                setUpPdialog1(R.string.adding_door_bell)
                sendDoorbellAddMsg()
            }
        }
    }


    private fun mainFunction() {

    }

    /**
     * nextInt(900000) + 100000 always lies in 100000..999999, the six digit number shown to the
     * user and sent in brackets. nextInt(9000000) + 1000000 lies in 1000000..9999999 and, prefixed
     * with "V", replaces the device id. For example, 482913 and 5550123 give
     * "V5550123<1,0,6,DOORBELL>[482913]".
     */
    private fun sendDoorbellAddMsg() {
        mMessageToSend = "ADD_DOORBELL"
        val r = SecureRandom()
        val random = r.nextInt(900000) + 100000
        val random2 = r.nextInt(9000000) + 1000000
        Log.e("door==", " 7 digit random2 =$random2")
        val serialNumberTocCompare = "V$random2"
        val addDoorMsg = "{\"state\":{\"desired\":{\"UAT\":\"" + serialNumberTocCompare + "<" + 1 + "," + 0 + "," + 6 + "," + "DOORBELL" + ">[" + random + "]" + "\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, addDoorMsg)
        // The popup opens after publishing and stays until a doorbell reply or the secondTime
        // countdown closes it.
        showRandomNumberPopUp(random.toString())
        timer1?.cancel()
        timer1 = Timer1(15 * 1000, (15 * 1000).toLong(), "secondTime")
        timer1!!.start()

    }


    //show error alert
    fun showAlertForLock(message: Int) {
        // Takes a string resource id. While an earlier error dialog from this instance is still
        // showing, the new message is dropped, not queued. Any exception while building or showing
        // is printed and swallowed, so callers go on with their cleanup.
        try {
            if (myAlertDialog2 != null) {
                if (myAlertDialog2!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext!!, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(mContext!!.getString(message))
            builder.setTitle(R.string.error)
            builder.setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
            // Not cancelable, so only the OK button closes it.
            builder.setCancelable(false)
            myAlertDialog2 = builder.create()
            myAlertDialog2!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    //show alert when success
    fun showAlertForLockSuccess(message: String) {
        // Takes finished text rather than a resource id, so callers can format user names into it;
        // the duplicate check looks only at myAlertDialog5.
        Log.d("slm==", "showAlertForSuccess")
        try {
            if (myAlertDialog5 != null) {
                if (myAlertDialog5!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext!!, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(message)
            builder.setTitle(R.string.success)
            builder.setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
            builder.setCancelable(false)
            myAlertDialog5 = builder.create()
            myAlertDialog5!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Null-safe, so before sendMessages creates the dialog this does nothing.
     */
    private fun dismissPdialog1() {
        Log.d("slm==", "dismiss pDialog1")
        mLoadingDialog?.dismiss()
    }

    /**
     * Reuses the dialog from sendMessages, swapping the busy-check text for the operation's text;
     * show is called again in case an earlier step dismissed it.
     */
    private fun setUpPdialog1(message: Int) {
        Log.d("slm==", "setUpPdialog1 called")
        mLoadingDialog?.setMessage(message)
        mLoadingDialog?.show()
    }

    /**
     * A new dialog is made for each add request, replacing the reference to any earlier one.
     */
    private fun showRandomNumberPopUp(randomNumber: String) {
        mRandomNumberDialog = RandomNumberDialog(mContext!!)
        mRandomNumberDialog!!.showRandomNumber(randomNumber)
    }

    /**
     * Runs the table update on an IO thread and delivers on the main thread. The result is
     * discarded and errors are only printed, so local database changes made before the call stand
     * even if it fails. serialNumber must be non-null.
     */
    fun updateLockAccessTable(serialNumber: String?, userId: Int, value: String, operation: String) {
        Log.d("slm==", "updateLockAccessTable called, value==" + value + " operation==" + operation)

        val updateLockAccessTable = UpdateLockAccessTable(mContext!!)
        updateLockAccessTable.updateLockAccessTable(serialNumber!!, userId, value, operation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result -> }, { e -> e.printStackTrace() })

    }

    /**
     * The interval equals the duration, so the countdown simply waits 15 seconds before onFinish;
     * value chooses the cleanup.
     */
    inner class Timer1(millisInFuture: Long, countDownInterval: Long, val value: String) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // "firstTime" is used by delete and enable/disable: besides the offline alert, it has
            // ClearUATAndNLK clear both the desired and reported UAT parts of the shadow for the
            // serial number.
            if (value ==("firstTime")) {
                Log.e("slm==", "ISM, onfinish of timer1 first time")


                dismissPdialog1()
                showAlertForLock(R.string.lock_is_offline)
                //remove this listener
                AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                //clear UAT and NLK from desired section of AWS shadow
                ClearUATAndNLK(mContext).clearUATDesiredPart(mSerialNumberSent!!)
                //clear UAT and NLK from reported section of AWS shadow
                ClearUATAndNLK(mContext!!).clearUATReportedPart(mSerialNumberSent!!)

                     // Only ENABLE and DISABLE callers receive "NoResponse".
                     if (mOperation.equals("ENABLE", ignoreCase = true) ||
                             mOperation.equals("DISABLE", ignoreCase = true)) {
                     if (mAppUsersResultListener!= null) {
                          mAppUsersResultListener!!.onAppUserResultListenerCalled("NoResponse", "NA", mOperation!!)
                       }
                     }


            } else if (value ==("secondTime")) {
                // "secondTime" is used by add doorbell; it closes the number popup and shows a
                // generic error without clearing the shadow.
                if (mRandomNumberDialog != null) {
                    mRandomNumberDialog!!.dismiss()
                }
                Log.d("slm==", "ISM, in onfinish timer second time")

                AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
                dismissPdialog1()
                showAlertForLock(R.string.something_went_wrong)
            }
        }
    }

    /**
     * Busy-check timeout, started by sendMessages with 8000 ms and cancelled by the first matching
     * reply.
     */
    inner class Timer2(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * If the shadow never answers, this resets the LockHomeFragment flag and removes the
         * callback. ENABLE and DISABLE callers then receive "LockBusy", the same status a real
         * busy reply gives.
         */
        override fun onFinish() {
            dismissPdialog1()
            LockHomeFragment.setIfNoUATInLockShadow(false)
            //remove this listener
            AWSSubscriptionAndFeedback(mContext!!).removeListenersForUI("sendMessagesForLockAppUsers")
            showAlertForLock(R.string.smthing_went_wrong)

                 if (mOperation.equals("ENABLE", ignoreCase = true) ||
                         mOperation.equals("DISABLE", ignoreCase = true)) {
                         if (mAppUsersResultListener!=null) {
                              mAppUsersResultListener!!.onAppUserResultListenerCalled("LockBusy", "NA", mOperation!!)
                         }
                         }

        }
    }

}
