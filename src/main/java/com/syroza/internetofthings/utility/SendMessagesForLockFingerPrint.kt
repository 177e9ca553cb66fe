/*
 * Runs one fingerprint access change on a lock, such as adding, editing, deleting, enabling or
 * disabling, by writing UAT commands to the lock's shadow and reacting to the lock's replies.
 * sendMessages stores the request, asks for the shadow and starts an 8-second Timer2; the first
 * reply that arrives while mCheckUATInShadow is set decides whether the lock is busy, and if it is
 * not, mainFuncToSendMsg sends the first command. Each default...Msg builder sets mMessageToSend,
 * and refreshList uses that value plus the reply code to update the local database, the lock
 * access table, the result listener and the dialogs, sometimes sending a follow-up command after 2
 * seconds. Timer1 limits each wait, and mGreyValueForFP records the last step sent so that
 * showAlertToRetry can resend it.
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
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.lock.LockHomeFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements CallbackForUI so that refreshList receives topic and message pairs from the IoT
 * layer. The same listener key is registered in sendMessages and in the retry dialog, and it is
 * removed on every terminal outcome. One instance holds the state of one operation at a time,
 * because every step reads the fields set by sendMessages.
 */
class SendMessagesForLockFingerPrint(val mContext: Context) : CallbackForUI {

    /**
     * Created in sendMessages. Until then, setUpPdialog1 and dismissPdialog1 do nothing because
     * they use safe calls. The same dialog is shown again, with new text, for each later step.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Used together with mStartDate only to build mDate for Temporary and Time Bound fingerprints.
     */
    private var mEndDate: String? = null
    /**
     * Each show method keeps its own dialog field and returns early while that dialog is showing,
     * so a repeated call of the same kind is dropped instead of stacking. This field belongs to
     * the same-name question.
     */
    private var myAlertDialog: AlertDialog? = null
    /**
     * Used by showAlertForLock for error alerts.
     */
    private var myAlertDialog2: AlertDialog? = null
    /**
     * Used by showAlertForLockAndPopBack. Its OK button reports BACK to the listener.
     */
    private var myAlertDialog3: AlertDialog? = null
    /**
     * Used by showAlertToAskForTSSettings.
     */
    private var myAlertDialog4: AlertDialog? = null
    /**
     * Used by showAlertForLockSuccess.
     */
    private var myAlertDialog5: AlertDialog? = null
    /**
     * Records the last command step so that showAlertToRetry can resend it. The code sets "1" and
     * "2" for adding fingerprint 1 or 2, "3" for a time slot, "5" and "6" for deleting fingerprint
     * 1 or 2 during DELETE, "7" and "8" for editing fingerprint 1 or 2, "9" for enable and "10"
     * for disable. The reply handlers for DELETE also read "5" and "6" to know which fingerprint
     * was just removed.
     */
    private var mGreyValueForFP: String? = null
    /**
     * Stored uppercased in sendMessages. It is sent as the last field of every UAT string and is
     * used as the key for getLockUserId lookups.
     */
    private var mName: String? = null
    /**
     * The requested operation, for example ADD, DELETE, UPDATE_TS, ENABLE, DISABLE, or one of the
     * E_ variants such as E_EDIT_FP1, E_ADD_FP2, E_DELETE_FP1 or E_EDIT_FP1_FP2. Several branches
     * compare it exactly, so the case must match those literals.
     */
    private var mOperation: String? = null
    /**
     * The lock serial taken from the model. It is the target of every IoT message and must equal a
     * reply's topic for that reply to be handled.
     */
    private var mSerialNumberSent: String? = null
    /**
     * Either "1" or "2". It selects which fingerprint the ADD path fills in. The fingerprint-1
     * success path changes it to "2" once the user agrees to add a second fingerprint.
     */
    private var mFingerPrintNumber: String? = null
    /**
     * Compared against "Permanent", "Temporary" and "Time Bound" to choose which time-slot command
     * follows a fingerprint add or edit.
     */
    private var mType: String? = null
    private var mStartDate: String? = null
    /**
     * The date frame from getTemporaryDateString. defaultTemporaryMsg appends it after a zero
     * prefix.
     */
    private var mDate: String? = null
    /**
     * Set by the message builders to "ADDFP", "DELETE", "TIMEBND/TEMP" or "ENABLE_DISABLE".
     * refreshList branches on it to decide how a UAT reply code is read, so a reply is always read
     * in terms of the last command sent.
     */
    private var mMessageToSend: String? = null
    /**
     * The Settings.Secure ANDROID_ID, read in sendMessages. It goes in front of every UAT payload.
     */
    private var mCurrentDeviceId: String? = null
    /**
     * True from sendMessages until the first matching reply. While it is true, refreshList treats
     * any reply as the result of the busy check and not as a command reply.
     */
    private var mCheckUATInShadow: Boolean = false
    /**
     * Set when the lock reports that a user with this name already exists, or copied from the
     * caller. When it is true, adds of fingerprint 2 are sent as edits and the time-slot question
     * is asked.
     */
    private var mNameExists: Boolean = false
    private var mTimeBoundList: ArrayList<TimeBoundModel>? = null
    /**
     * The model passed to sendMessages. Reply handlers set fingerprint1, fingerprint2,
     * fingerPrintStatus and userId on it before saving it, so it must be non-null for the add and
     * time-slot paths.
     */
    private var mFingerPrintModel: FingerprintModel? = null
    private val mDbManager: DatabaseManager = DatabaseManager(mContext)
    /**
     * The 8-second busy-check timeout started by sendMessages. It is cancelled once the first
     * reply arrives.
     */
    private var timer2: CountDownTimer? = null
    /**
     * The timeout for the current command. Every path that sends a command cancels the previous
     * timer and starts a new Timer1, so only one is pending at a time.
     */
    private var timer1: CountDownTimer? = null
    /**
     * Set by the caller to learn about results. It is optional, so every call to it is a safe
     * call.
     */
    var mFingerprintResultListener: SetFingerprintResultListener? = null


    /**
     * Receives a result code, a second argument that is "NA" in every call here, and the
     * operation. The codes are "U" for success, lock codes such as "017", "205", "013" or "002",
     * or the local outcomes "LockBusy", "NoResponse", "Failed", "UnknownFailure" and "NA" with
     * "BACK".
     */
    interface SetFingerprintResultListener {
        fun onFingerprintResultListenerCalled(result: String, reservedForFuture: String, operation: String)
    }

    /**
     * Entry point for every IoT message delivered to this listener. All the work is posted to the
     * main looper because it touches dialogs, timers and Handlers that must run on the UI thread.
     */
    override fun refreshList(topic: String?, message: String?) {
        Log.d("slm==", "refresh list called in SendMessagesForLockFingerprint")
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // Messages for other topics, and null messages, are dropped. The Kotlin equals on a
            // nullable String is used, so a null topic only matches a null serial.
            if (topic.equals(mSerialNumberSent) && message != null) {
                // Replies are read as "<object>-<code>". For example, "UAT-008" gives replyObject "UAT"
                // and responseToCompare "008", and "UAT-U12" gives "U12". Parsing expects at least
                // one dash, and any text after a second dash is ignored.
                val replyParts = message.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val replyObject = replyParts[0]
                val responseToCompare = replyParts[1]
                Log.d("slm==", "ISM, obj==$replyObject responseToCompare==$responseToCompare")
                when {
                    // The first reply after sendMessages is the busy check. "UAT-008" means busy
                    // and aborts the operation. Any other reply, including a different reply
                    // object such as "ABC-1", cancels timer2 and goes on to mainFuncToSendMsg.
                    mCheckUATInShadow -> {
                        mCheckUATInShadow = false
                        // Clears the flag in LockHomeFragment that sendMessages set for the
                        // duration of the shadow check.
                        LockHomeFragment.setIfNoUATInLockShadow(false)
                        if (replyObject.equals("UAT", true)) {
                            timer2?.cancel()
                            if (responseToCompare.equals("008", true)) {
                                dismissPdialog1()
                                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                if (mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)) {
                                    // Only ENABLE and DISABLE report LockBusy to the listener. The
                                    // other operations only show the alert.
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("LockBusy", "NA", mOperation!!)
                                }
                                showAlertForLock(R.string.lock_is_busy)
                                // Returns from the posted block so that mainFuncToSendMsg is not
                                // reached on a busy lock.
                                return@post
                            }
                        } else {
                            timer2?.cancel()
                        }
                        mainFuncToSendMsg()

                    }
                    // After the busy check, only replies whose object is "UAT" are handled. Any
                    // other object falls out of the when statement with no effect and leaves the
                    // timer running.
                    replyObject.equals("UAT", true) -> when {
                        // Replies to a time-slot command. These come from defaultTimeBndMsg,
                        // defaultTemporaryMsg or defaultTempTmndToPermanentMsg.
                        mMessageToSend == "TIMEBND/TEMP" -> {
                            cancelTimer1()
                            when {
                                // The lock_is_offline outcome is terminal: the dialog closes, the
                                // alert shows and the listener is removed.
                                responseToCompare == "205" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                // Code 008 replaces the timer with a 15-second "secondTime"
                                // Timer1. If no further reply arrives, Timer1 offers a retry for
                                // ADD, UPDATE_TS and E_EDIT_FP1_FP2, instead of the "firstTime"
                                // give-up path.
                                responseToCompare == "008" -> {
                                    cancelTimer1()
                                    Log.d("slm==", "timer1 started in refresh")
                                    timer1 = Timer1(15000, 15000, "secondTime")
                                    timer1?.start()
                                }
                                // A reply of "U" followed by digits carries the lock's user id.
                                // For "U12", userId is "12" and toInt() gives 12. The text after
                                // the U must be a plain decimal integer.
                                responseToCompare[0] == 'U' -> {
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    dismissPdialog1()
                                    // Marks the model as committed with status 0 and the lock's
                                    // user id, then saves it. The save result is only logged.
                                    mFingerPrintModel!!.fingerPrintStatus = 0
                                    mFingerPrintModel!!.userId = userId.toInt()
                                    Log.d("slm==", "ISM, refreshList in timebnd saveFingerprintData==${mDbManager.saveFingerprintData(mFingerPrintModel!!)}")
                                    when {
                                        // ADD and E_EDIT_FP1_FP2 write the whole record to the
                                        // lock access table, while UPDATE_TS writes only the time
                                        // slot. For any other operation this branch only closes
                                        // the dialog.
                                        mOperation == "ADD" || mOperation == "E_EDIT_FP1_FP2" -> {
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ALL")
                                            showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                        mOperation == "UPDATE_TS" -> {
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_TS")
                                            showAlertForLockAndPopBack(R.string.fingerprint_time_slot_updated_successfully, null)
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                    }
                                }
                                responseToCompare == "002" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                responseToCompare == "024" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.enter_correct_pin)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                responseToCompare == "013" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                // Code 017 here leads to adding the user: fingerprint 1 is added
                                // again. mGreyValueForFP becomes "1" so that a retry resends the
                                // same add.
                                responseToCompare == "017" -> {
                                    setUpPdialog1(R.string.adding_user_as_user_does_not_exists)
                                    mGreyValueForFP = "1"
                                    // A Handler built with no arguments uses the calling thread's
                                    // looper, which is the main looper because this code runs
                                    // inside the main-thread post.
                                    val handler = Handler()
                                    Log.d("slm==", "handle started")
                                    handler.postDelayed({
                                        Log.d("slm==", "message sent after 2 sec")
                                        // The add is sent 2 seconds after this reply. The ADDFP
                                        // reply then arrives under mMessageToSend "ADDFP".
                                        defaultFingerPrintAddMsg("1")
                                    }, 2000)
                                    cancelTimer1()
                                    Log.d("slm==", "timer1 started in refresh")
                                    // The 15-second timer starts now, not when the delayed send
                                    // happens, so the lock has about 13 seconds to answer after
                                    // the add is sent.
                                    timer1 = Timer1(15000, 15000, "firstTime")
                                    timer1?.start()
                                }
                                else -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                            }
                        }
                        // Replies to a delete command built by defaultFPDeleteMsg.
                        mMessageToSend == "DELETE" -> {
                            cancelTimer1()
                            when {
                                responseToCompare == "205" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                // Unlike the time-slot branch, code 008 here restarts a 15-second
                                // "firstTime" timer. On expiry it gives up with
                                // lock_not_connected_to_internet and clears the UAT desired and
                                // reported parts, instead of offering a retry.
                                responseToCompare == "008" -> {
                                    cancelTimer1()
                                    timer1 = Timer1(15000, 15000, "firstTime")
                                    timer1?.start()
                                }
                                responseToCompare == "002" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                responseToCompare == "013" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                // Code 017 is treated as "already deleted", and what is cleared
                                // locally depends on the operation. For DELETE, it is handled only
                                // when the pending step is "5" or "6", that is, while a delete
                                // from DELETE is in progress.
                                responseToCompare == "017" -> {
                                    when {
                                        mOperation == "DELETE" -> {
                                            if (mGreyValueForFP == "5" || mGreyValueForFP == "6") {
                                                // The lock user id is looked up by serial and the
                                                // uppercased name, then both fingerprint flags are
                                                // cleared so the local record matches the lock.
                                                var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                                mDbManager.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                                mDbManager.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                                mDbManager.getFP2Val(mSerialNumberSent!!, lockUserId)
                                                // Resets the step marker so that a later retry does
                                                // not resend a delete.
                                                mGreyValueForFP = "0"
                                                dismissPdialog1()
                                                showAlertForLockSuccess(R.string.user_already_deleted)
                                                mFingerprintResultListener?.onFingerprintResultListenerCalled("017", "NA", "DELETE")
                                                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            }
                                        }
                                        // E_DELETE_FP1 clears only fingerprint 1 locally.
                                        // E_DELETE_FP2, below, clears only fingerprint 2.
                                        mOperation == "E_DELETE_FP1" -> {
                                            var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                            mDbManager.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                            dismissPdialog1()
                                            showAlertForLockSuccess(R.string.user_already_deleted)
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("017", "NA", "E_DELETE_FP1")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                        mOperation == "E_DELETE_FP2" -> {
                                            var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                            mDbManager.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                            dismissPdialog1()
                                            showAlertForLockSuccess(R.string.user_already_deleted)
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("017", "NA", "E_DELETE_FP2")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                    }
                                }
                                // A user-id reply confirms the delete. The user id from the reply
                                // is the one written to the lock access table, while the local
                                // update uses the id looked up by name.
                                responseToCompare[0] == 'U' -> {
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    when {
                                        mOperation == "DELETE" -> when {
                                            // Step "5" means fingerprint 1 was just deleted as
                                            // part of DELETE. The stored fingerprint-2 value
                                            // decides whether the user is finished (0) or
                                            // fingerprint 2 must be deleted too (1). Other values
                                            // leave the flow waiting on the current timer.
                                            mGreyValueForFP == "5" -> {
                                                var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                                mDbManager.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                                var fp2Val = mDbManager.getFP2Val(mSerialNumberSent!!, lockUserId)
                                                when (fp2Val) {
                                                    0 -> {
                                                        mGreyValueForFP = "0"
                                                        dismissPdialog1()
                                                        showAlertForLockSuccess(R.string.fingerprint_access_successfully_removed)
                                                        updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "DELETE")
                                                        mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "DELETE")
                                                        AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                                    }
                                                    // Chains the fingerprint 2 delete 2 seconds later.
                                                    // defaultFPDeleteMsg("2") sets mGreyValueForFP to
                                                    // "6", so the next user-id reply takes the "6"
                                                    // branch below and finishes.
                                                    1 -> {
                                                        val handler = Handler()
                                                        Log.d("slm==", "handle started")
                                                        handler.postDelayed({
                                                            Log.d("slm==", "message sent after 2 sec")
                                                            defaultFPDeleteMsg("2")
                                                        }, 2000)
                                                        cancelTimer1()
                                                        // This wait is 30 seconds, counted from now, before
                                                        // the delayed send goes out.
                                                        timer1 = Timer1(30000, 30000, "firstTime")
                                                        timer1?.start()
                                                    }
                                                }
                                            }
                                            // Step "6" means fingerprint 2 was deleted, either as
                                            // the only fingerprint or after fingerprint 1. In both
                                            // cases the whole fingerprint entry is deleted from
                                            // the lock access table.
                                            mGreyValueForFP == "6" -> {
                                                var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                                mDbManager.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                                mGreyValueForFP = "0"
                                                dismissPdialog1()
                                                showAlertForLockSuccess(R.string.fingerprint_access_successfully_removed)
                                                updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "DELETE")
                                                mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "DELETE")
                                                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            }
                                        }
                                        // The single-fingerprint deletes from the E_ operations
                                        // update only their own column, locally and in the lock
                                        // access table.
                                        mOperation == "E_DELETE_FP1" -> {
                                            var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                            mDbManager.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                            dismissPdialog1()
                                            showAlertForLockSuccess(R.string.fingerprint_access_successfully_removed)
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP1")
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_DELETE_FP1")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                        mOperation == "E_DELETE_FP2" -> {
                                            var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                            mDbManager.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                            dismissPdialog1()
                                            showAlertForLockSuccess(R.string.fingerprint_access_successfully_removed)
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP2")
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_DELETE_FP2")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                        }
                                    }
                                }
                                else -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                            }
                        }
                        // Replies to an ADDFP command, which is sent for both adds and edits.
                        mMessageToSend!!.equals("ADDFP", true) -> {
                            cancelTimer1()
                            when {
                                (responseToCompare == "205") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "008") -> {
                                    Log.d("slm==", "timer1 started in refresh")
                                    timer1 = Timer1(30000, 30000, "secondTime")
                                    timer1?.start()
                                }
                                (responseToCompare == "015") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.timeout)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "012") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.battery_low)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "013") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "002") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "014" || responseToCompare == "021") -> {
                                    dismissPdialog1()
                                    showAlertForLockIfSameNameExists("User $mName, exists for passcode. Do you want add fingerprint access for same user?")
                                }
                                (responseToCompare == "016") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.fingerprint_authentication_failed)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "101") -> setUpPdialog1(R.string.fingerprint1_captured)
                                (responseToCompare == "102") -> setUpPdialog1(R.string.fingerprint2_captured)
                                (responseToCompare == "105") -> setUpPdialog1(R.string.fingerprint3_captured)
                                (responseToCompare == "106") -> setUpPdialog1(R.string.fingerprint4_captured)
                                (responseToCompare == "015") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.timeout)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "019") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.fingerprint_already_exists)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "104") -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.fingerprint_mismatch)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                (responseToCompare == "015") -> {
                                    showAlertForLock(R.string.timeout)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")

                                }
                                (responseToCompare[0] == 'U') -> {
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    when {
                                        (mOperation == "ADD" || mOperation == "E_EDIT_FP1_FP2") -> {
                                            // After fingerprint 1 is stored, upsertFingerPrintData
                                            // records it. getFP2Val, looked up by the reply's user
                                            // id, decides whether to offer adding fingerprint 2
                                            // (value 0) or to go straight on to the time slot.
                                            if (mFingerPrintNumber == "1") {

                                                mFingerPrintModel!!.fingerprint1 = true
                                                mFingerPrintModel!!.fingerPrintStatus = 0
                                                mFingerPrintModel!!.userId = userId.toInt()
                                                mDbManager.upsertFingerPrintData(mFingerPrintModel!!, "1")
                                                var fp2Val = mDbManager.getFP2Val(mSerialNumberSent!!, userId.toInt())
                                                if (fp2Val == 0) {
                                                    dismissPdialog1()
                                                    showAlertToAskToAddFp2(R.string.fp1_added_success_do_you_want_to_add_fp2, userId)
                                                } else {
                                                    // Temporary and Time Bound users still need their
                                                    // time slot, sent 2 seconds later with step "3" and
                                                    // a 30-second timer. Any other type is treated as
                                                    // complete at this point.
                                                    when {
                                                        mType!!.equals("Temporary", true) -> {
                                                            mGreyValueForFP = "3"
                                                            setUpPdialog1(R.string.adding_time_slot)
                                                            val handler = Handler()
                                                            Log.d("slm==", "handle started")
                                                            handler.postDelayed({
                                                                Log.d("slm==", "message sent after 2 sec")
                                                                defaultTemporaryMsg()
                                                            }, 2000)
                                                            cancelTimer1()
                                                            timer1 = Timer1(30000, 30000, "firstTime")
                                                            timer1?.start()
                                                        }
                                                        mType!!.equals("Time Bound", true) -> {
                                                            mGreyValueForFP = "3"
                                                            setUpPdialog1(R.string.adding_time_slot)
                                                            val handler = Handler()
                                                            Log.d("slm==", "handle started")
                                                            handler.postDelayed({
                                                                Log.d("slm==", "message sent after 2 sec")
                                                                defaultTimeBndMsg()
                                                            }, 2000)
                                                            cancelTimer1()
                                                            timer1 = Timer1(30000, 30000, "firstTime")
                                                            timer1?.start()
                                                        }
                                                        else -> {
                                                            // Completes the add for types that need no time
                                                            // slot. The record is saved with both fingerprint
                                                            // flags set, and the whole entry is written to the
                                                            // lock access table.
                                                            dismissPdialog1()
                                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "NA")
                                                            mFingerPrintModel!!.fingerprint1 = true
                                                            mFingerPrintModel!!.fingerprint2 = true
                                                            mFingerPrintModel!!.fingerPrintStatus = 0
                                                            mFingerPrintModel!!.userId = userId.toInt()
                                                            Log.d("slm==", "ISM, refreshList saveFingerprintData==${mDbManager.saveFingerprintData(mFingerPrintModel!!)}")
                                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ALL")
                                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                                        }
                                                    }
                                                }

                                            } else if (mFingerPrintNumber == "2") {

                                                mFingerPrintModel!!.fingerprint2 = true
                                                mFingerPrintModel!!.fingerPrintStatus = 0
                                                mFingerPrintModel!!.userId = userId.toInt()
                                                mDbManager.upsertFingerPrintData(mFingerPrintModel!!, "2")
                                                when {
                                                    mNameExists -> {
                                                        dismissPdialog1()
                                                        showAlertToAskForTSSettings(userId)
                                                    }
                                                    mType!!.equals("Temporary", true) -> {
                                                        mGreyValueForFP = "3"
                                                        setUpPdialog1(R.string.adding_time_slot)
                                                        val handler = Handler()
                                                        Log.d("slm==", "handle started")
                                                        handler.postDelayed({
                                                            Log.d("slm==", "message sent after 2 sec")
                                                            defaultTemporaryMsg()
                                                        }, 2000)
                                                        cancelTimer1()
                                                        timer1 = Timer1(30000, 30000, "firstTime")
                                                        timer1?.start()
                                                    }
                                                    mType!!.equals("Time Bound", true) -> {
                                                        mGreyValueForFP = "3"
                                                        setUpPdialog1(R.string.adding_time_slot)
                                                        val handler = Handler()
                                                        Log.d("slm==", "handle started")
                                                        handler.postDelayed({
                                                            Log.d("slm==", "message sent after 2 sec")
                                                            defaultTimeBndMsg()
                                                        }, 2000)
                                                        cancelTimer1()
                                                        timer1 = Timer1(30000, 30000, "firstTime")
                                                        timer1?.start()
                                                    }
                                                    else -> {
                                                        dismissPdialog1()
                                                        showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                                                        mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "NA")
                                                        mFingerPrintModel!!.fingerprint1 = true
                                                        mFingerPrintModel!!.fingerprint2 = true
                                                        mFingerPrintModel!!.fingerPrintStatus = 0
                                                        mFingerPrintModel!!.userId = userId.toInt()
                                                        Log.d("slm==", "ISM, refreshList saveFingerprintData==${mDbManager.saveFingerprintData(mFingerPrintModel!!)}")
                                                        updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ALL")
                                                        AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                                    }

                                                }
                                            }
                                        }
                                        // The four E_ edit and add operations change one
                                        // fingerprint column locally, together with the user id
                                        // from the reply. They write the matching UPDATE_ONLY_FP1
                                        // or UPDATE_ONLY_FP2 entry to the lock access table and
                                        // report the operation to the listener.
                                        mOperation == "E_EDIT_FP1" -> {
                                            mDbManager.updateFP1ValAndUserID(mSerialNumberSent!!, true, userId.toInt())
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP1")
                                            dismissPdialog1()
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_EDIT_FP1")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            showAlertForLockSuccess(R.string.fingerprint_1_edited_success)
                                        }
                                        mOperation == "E_ADD_FP1" -> {
                                            mDbManager.updateFP1ValAndUserID(mSerialNumberSent!!, true, userId.toInt())
                                            dismissPdialog1()
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP1")
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_ADD_FP1")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            showAlertForLockSuccess(R.string.fingerprint1_added_successfully)
                                        }
                                        mOperation == "E_EDIT_FP2" -> {
                                            mDbManager.updateFP2ValAndUserID(mSerialNumberSent!!, true, userId.toInt())
                                            dismissPdialog1()
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP2")
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_EDIT_FP2")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            showAlertForLockSuccess(R.string.fingerprint2_edit_success)
                                        }
                                        mOperation == "E_ADD_FP2" -> {
                                            mDbManager.updateFP2ValAndUserID(mSerialNumberSent!!, true, userId.toInt())
                                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP2")
                                            dismissPdialog1()
                                            mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", "E_ADD_FP2")
                                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                            showAlertForLockSuccess(R.string.fingerprint2_added_successfully)
                                        }
                                    }
                                }
                                else -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                            }
                        }
                        // Replies to the enable or disable command. Every terminal outcome in this
                        // branch also reports to the listener, with the code and mOperation.
                        mMessageToSend == "ENABLE_DISABLE" -> {
                            timer1?.cancel()
                            when {
                                responseToCompare == "205" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.lock_is_offline)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("205", "NA", mOperation!!)
                                }
                                // Code 008 gives the lock another 15 seconds through a
                                // "secondTime" timer. For ENABLE and DISABLE, expiry of that timer
                                // offers a retry.
                                responseToCompare == "008" -> {
                                    timer1?.cancel()
                                    timer1 = Timer1(15000, 15000, "secondTime")
                                    timer1?.start()
                                }
                                responseToCompare == "013" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.register_your_handset)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("013", "NA", mOperation!!)
                                }
                                responseToCompare == "002" -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.denied)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("002", "NA", mOperation!!)
                                }
                                // On success, the local access flag is set to true for ENABLE or
                                // false for DISABLE, under the reply's user id. Then the
                                // ENABLE_DISABLE change is written to the lock access table with
                                // an empty operation.
                                responseToCompare.startsWith("U") -> {
                                    dismissPdialog1()
                                    val userId = responseToCompare.substring(1, responseToCompare.length)
                                    if (mOperation == "ENABLE") {
                                        showAlertForLockSuccess(R.string.fingerprint_access_enabled_successfully)
                                        mDbManager.setLockAccessEnabled(mSerialNumberSent!!, userId.toInt(), true)
                                    } else if (mOperation == "DISABLE") {
                                        showAlertForLockSuccess(R.string.fingerprint_access_disabled_successfully)
                                        mDbManager.setLockAccessEnabled(mSerialNumberSent!!, userId.toInt(), false)
                                    }
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("U", "NA", mOperation!!)
                                    updateLockAccessTable(mSerialNumberSent, userId.toInt(), "ENABLE_DISABLE", "")
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                // Code 017 here means the user is gone from the lock. Both
                                // fingerprint flags are cleared and the app user is removed
                                // locally, and the result is reported as "017" with operation
                                // DELETE, not as ENABLE or DISABLE.
                                responseToCompare.equals("017", true) -> {
                                    var lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                    mDbManager.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                    mDbManager.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                    dismissPdialog1()
                                    mDbManager.removeAppUser(mSerialNumberSent!!, lockUserId)
                                    showAlertForLock(R.string.user_already_deleted)
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("017", "NA", "DELETE")
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                }
                                else -> {
                                    dismissPdialog1()
                                    showAlertForLock(R.string.something_went_wrong_please_try_again)
                                    AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                                    mFingerprintResultListener?.onFingerprintResultListenerCalled("UnknownFailure", "NA", mOperation!!)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A one-shot timeout for the current command. Since the interval equals the duration, only
     * onFinish matters. value selects the outcome: "firstTime" gives up as unreachable, and
     * "secondTime", used after the lock answered 008, offers a retry or an error depending on
     * mOperation.
     */
    inner class Timer1(millisInFuture: Long, countDownInterval: Long, value: String) : CountDownTimer(millisInFuture, countDownInterval) {
        val value: String

        init {
            this.value = value
        }

        override fun onTick(millisUntilFinished: Long) {
            // this function is intentionally empty

        }

        /**
         * The "firstTime" path stops listening and clears both the desired and the reported UAT
         * parts of the lock's shadow. It notifies the listener only for ENABLE and DISABLE.
         */
        override fun onFinish() {
            if (value == "firstTime") {
                Log.e("slm==", "ISM, onfinish of timer1 first time")
                dismissPdialog1()
                showAlertForLock(R.string.lock_not_connected_to_internet)
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                ClearUATAndNLK(mContext).clearUATDesiredPart(mSerialNumberSent!!)
                ClearUATAndNLK(mContext).clearUATReportedPart(mSerialNumberSent!!)
                if (mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)) {
                    mFingerprintResultListener?.onFingerprintResultListenerCalled("NoResponse", "NA", mOperation!!)
                }
            } else if (value == "secondTime") {
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                // E_ single-fingerprint operations end with a plain error. The main operations get
                // showAlertToRetry, which registers the listener again and resends the step stored
                // in mGreyValueForFP.
                when {
                    mOperation == "E_DELETE_FP1" || mOperation == "E_DELETE_FP2" || mOperation == "E_EDIT_FP1" || mOperation == "E_EDIT_FP2" || mOperation == "E_ADD_FP1" || mOperation == "E_ADD_FP2" -> {
                        AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                        dismissPdialog1()
                        showAlertForLock(R.string.something_went_wrong)
                    }
                    mOperation == "ADD" || mOperation == "UPDATE_TS" || mOperation == "E_EDIT_FP1_FP2" || mOperation == "DELETE" || mOperation == "ENABLE" || mOperation == "DISABLE" -> {
                        dismissPdialog1()
                        showAlertToRetry()
                    }
                }
            }
        }
    }

    /**
     * The 8-second limit on the busy check started in sendMessages. It fires only if no matching
     * reply arrives first, because the reply handler cancels it.
     */
    inner class Timer2(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // this function is intentionally empty

        }

        /**
         * Ends the operation without sending any command. ENABLE and DISABLE report this to the
         * listener as LockBusy.
         */
        override fun onFinish() {
            dismissPdialog1()
            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
            showAlertForLock(R.string.smthing_went_wrong)
            if (mOperation.equals("ENABLE", true) || mOperation.equals("DISABLE", true)) {
                mFingerprintResultListener?.onFingerprintResultListenerCalled("LockBusy", "NA", mOperation!!)
            }
        }
    }

    private fun dismissPdialog1() {
        Log.d("slm==", "dismiss pDialog1")
        mLoadingDialog?.dismiss()
    }

    /**
     * Reuses the single loading dialog made in sendMessages. The message is changed before show,
     * so it also serves to reopen the dialog after it was dismissed.
     */
    private fun setUpPdialog1(text: Int) {
        mLoadingDialog?.setMessage(text)
        mLoadingDialog?.show()
    }

    /**
     * Starts an operation. It registers the listener, copies the model's fields, requests the lock
     * shadow, marks the next reply as the busy check, shows the loading dialog and starts the
     * 8-second timer2. timeBoundList must be non-null, because the !! throws otherwise. When
     * fingerPrintModel is null, the serial, name and type from an earlier call stay in place.
     */
    fun sendMessages(operation: String, nameExists: Boolean, fingerPrintNumber: String?, fingerPrintModel: FingerprintModel?, timeBoundList: ArrayList<TimeBoundModel>?) {
        AWSSubscriptionAndFeedback(mContext).addListenerForUI("sendMessagesForLockFingerprint", this)
        mFingerPrintModel = fingerPrintModel
        if (fingerPrintModel != null) {
            mType = mFingerPrintModel!!.fingerprintType
            mSerialNumberSent = mFingerPrintModel!!.fingerprintSerialNumber
            // Stored uppercased, so the name sent to the lock and used for getLockUserId lookups
            // is always uppercase.
            mName = mFingerPrintModel!!.fingerprintName?.toUpperCase()
            mStartDate = mFingerPrintModel!!.fingerprintStartDate
            mEndDate = mFingerPrintModel!!.fingerprintEndDate

            if(mType != null) {
                // This check is case-sensitive, unlike the later type checks. Only these two types
                // get a date frame, and both dates must then be non-null because of the !!.
                if (mType.equals("Temporary") || mType.equals("Time Bound")) {
                    mDate = mDbManager.getTemporaryDateString(mStartDate!!, mEndDate!!)
                }
            }
            // A null fingerprint number keeps the previous value.
            if (fingerPrintNumber != null) mFingerPrintNumber = fingerPrintNumber
            mNameExists = nameExists
        }
        mOperation = operation
        Log.d("slm==", "mOperation in sendMessagesForLockFP==$operation")
        mTimeBoundList = timeBoundList!!
        mCurrentDeviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The shadow reply reaches refreshList through a main-thread post. So when sendMessages
        // runs on the main thread, setting mCheckUATInShadow on the next line still happens before
        // that reply is handled.
        AWSSubscriptionAndFeedback(mContext).getShadow(mSerialNumberSent)
        mCheckUATInShadow = true
        LockHomeFragment.setIfNoUATInLockShadow(true)
        mLoadingDialog = LoadingDialog(mContext, R.string.checking_if_lock_busy)
        mLoadingDialog?.show()
        timer2?.cancel()
        Log.d("slm==", "timer2 started in LockHomeScreen")
        // The duration equals the interval, so the timer fires once, after 8 seconds.
        timer2 = Timer2(8000, 8000)
        timer2?.start()
    }

    /**
     * Sends the first command for mOperation once the lock is known not to be busy, and sets the
     * step marker needed for a retry. A 30-second "firstTime" timer is started at the end of every
     * call, whichever branch ran.
     */
    private fun mainFuncToSendMsg() {
        if (mOperation.equals("ADD", true)) {
            setUpPdialog1(R.string.adding_fingerprint)
            mGreyValueForFP = "1"
            defaultFingerPrintAddMsg(mFingerPrintNumber!!)
        } else if (mOperation.equals("DELETE", true)) {
            val lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
            val fp1Val = mDbManager.getFP1Val(mSerialNumberSent!!, lockUserId)
            val fp2Val = mDbManager.getFP2Val(mSerialNumberSent!!, lockUserId)
            // DELETE removes fingerprint 1 first when it is set. Its reply then chains fingerprint
            // 2 if needed. If neither value is 1, no command is sent and only the timer below
            // runs.
            when {
                fp1Val == 1 -> {
                    setUpPdialog1(R.string.deleting_fp1)
                    defaultFPDeleteMsg("1")
                }
                fp2Val == 1 -> {
                    setUpPdialog1(R.string.deleting_fp2)
                    defaultFPDeleteMsg("2")
                }
            }
        } else if (mOperation == "E_ADD_FP1") {
            setUpPdialog1(R.string.adding_fp1)
            val lockUserId = mDbManager.getLockUserId(mSerialNumberSent!!, mName!!)
            val fp2Val = mDbManager.getFP2Val(mSerialNumberSent!!, lockUserId)
            // When fingerprint 2 already exists, adding fingerprint 1 is sent as an edit command
            // instead of an add.
            if (fp2Val == 1) {
                defaultFingerPrintEditMsg(mFingerPrintNumber!!)
            } else {
                defaultFingerPrintAddMsg(mFingerPrintNumber!!)
            }
        } else if (mOperation == "E_ADD_FP2") {
            setUpPdialog1(R.string.adding_fp2)
            defaultFingerPrintAddMsg(mFingerPrintNumber!!)
        } else if (mOperation == "E_EDIT_FP1") {
            setUpPdialog1(R.string.editing_fp1)
            defaultFingerPrintEditMsg("1")
        } else if (mOperation == "E_EDIT_FP2") {
            setUpPdialog1(R.string.editing_fp2)
            defaultFingerPrintEditMsg("2")
        } else if (mOperation == "E_DELETE_FP1") {
            setUpPdialog1(R.string.deleting_fp1)
            defaultFPDeleteMsg("1")
        } else if (mOperation == "E_DELETE_FP2") {
            setUpPdialog1(R.string.deleting_fp2)
            defaultFPDeleteMsg("2")
        } else if (mOperation.equals("UPDATE_TS", true)) {
            setUpPdialog1(R.string.updating_time_slot)
            mGreyValueForFP = "3"
            when {
                mType!!.equals("Permanent", true) -> defaultTempTmndToPermanentMsg()
                mType!!.equals("Temporary", true) -> defaultTemporaryMsg()
                mType!!.equals("Time Bound", true) -> defaultTimeBndMsg()
            }
        } else if (mOperation.equals("E_EDIT_FP1_FP2", true)) {
            mGreyValueForFP = "7"
            setUpPdialog1(R.string.adding_fingerprint)
            defaultFingerPrintEditMsg("1")
        } else if (mOperation == "ENABLE") {
            setUpPdialog1(R.string.enabling_fingerprint_access_for_user)
            mGreyValueForFP = "9"
            // Enable sends option "0" and disable sends option "1" in the bracket part of the UAT
            // payload.
            defaultEnable_DisableMsg("0")
        } else if (mOperation == "DISABLE") {
            setUpPdialog1(R.string.disabling_fingerprint_access_for_user)
            mGreyValueForFP = "10"
            defaultEnable_DisableMsg("1")
        }
        cancelTimer1()
        Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
        timer1 = Timer1(30000, 30000, "firstTime")
        timer1?.start()
    }

    private fun cancelTimer1() {
        timer1?.cancel()
    }

    /**
     * Builds an add command. Fingerprint 1 uses relation "1" and slot "3", and fingerprint 2 uses
     * relation "3" and slot "4". For fingerprint 1 and name X, the UAT value is the device id
     * followed by <1,0,3,X>[]. Any other fpNo leaves both fields empty.
     */
    private fun defaultFingerPrintAddMsg(fpNo: String) {
        var slot = ""
        var lockUserRelation = ""
        if (fpNo == "1") {
            lockUserRelation = "1"
            slot = "3"
        } else if (fpNo == "2") {
            lockUserRelation = "3"
            slot = "4"
        }
        mMessageToSend = "ADDFP"
        val stringUAT = "$lockUserRelation,0,$slot,$mName"
        // The command is a shadow update that sets state.desired.UAT. Its value is the device id,
        // the comma list in angle brackets and a bracketed data part, which is empty for this
        // command.
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM ADDFP, msg==$msgToBeSend")
    }

    /**
     * Builds an edit command, which still sets mMessageToSend to "ADDFP" so the reply is read by
     * the add branch. Relation "3" is fixed, and only the slot changes with the fingerprint
     * number.
     */
    private fun defaultFingerPrintEditMsg(fpNo: String) {
        var slot = ""
        if (fpNo == "1") {
            slot = "3"
        } else if (fpNo == "2") {
            slot = "4"
        }
        mMessageToSend =  "ADDFP"
        val stringUAT = "3,0,$slot,$mName"
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM ADDFP(edit), msg==$msgToBeSend")
    }

    /**
     * Builds a delete command with relation "2". The step marker is set only during DELETE, where
     * "5" or "6" later tells the reply handler which fingerprint was removed. The E_DELETE
     * operations leave it unchanged.
     */
    private fun defaultFPDeleteMsg(fpNo: String) {
        if (mOperation == "DELETE") {
            if (fpNo == "1") {
                mGreyValueForFP = "5"
            } else if (fpNo == "2") {
                mGreyValueForFP = "6"
            }
        }
        var slot = ""
        when (fpNo) {
            "1" -> slot = "3"
            "2" -> slot = "4"
        }
        mMessageToSend = "DELETE"
        val stringUAT = "2,0,$slot,$mName"
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM DELETE(FP), msg==$msgToBeSend")
    }

    /**
     * Builds the Time Bound slot command with slot "5". The data part is getTimeBoundString of the
     * list followed by a fixed run of zeros. With a null or empty list, mMessageToSend is still
     * set but nothing is sent.
     */
    private fun defaultTimeBndMsg() {
        mMessageToSend = "TIMEBND/TEMP"
        val stringUAT = "3,0,5,${mName!!}"
        if (mTimeBoundList != null) {
            if (mTimeBoundList!!.size > 0) {
                val timeBndStringFrame = mDbManager.getTimeBoundString(mTimeBoundList!!) + "000000000000"
                val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[$timeBndStringFrame]\"}}}"
                SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
                Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg==$msgToBeSend")
                Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg length==${timeBndStringFrame.length}")
            }
        }
    }

    /**
     * Builds the Temporary slot command, using the same relation and slot as Time Bound. The data
     * part is a fixed zero prefix followed by mDate, which sendMessages computed from the start
     * and end dates.
     */
    private fun defaultTemporaryMsg() {
        mMessageToSend = "TIMEBND/TEMP"
        val stringUAT = "3,0,5,${mName!!}"
        val timeStringFrame = "000000000000000000000000000000$mDate"
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[$timeStringFrame]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp), msg==$msgToBeSend")
    }

    /**
     * Builds the command for a Permanent user, sent during UPDATE_TS and the time-slot retry. Its
     * data part is a fixed all-zero frame with no dates.
     */
    private fun defaultTempTmndToPermanentMsg() {
        mMessageToSend = "TIMEBND/TEMP"
        val stringUAT = "3,0,5,${mName!!}"
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[000000000000000000000000000000000000000000]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp to permanent), msg==$msgToBeSend")
    }

    /**
     * Builds the access toggle with slot "7". enableDisableOption, "0" or "1", is the only data in
     * the brackets.
     */
    private fun defaultEnable_DisableMsg(enableDisableOption: String) {
        mMessageToSend = "ENABLE_DISABLE"
        val stringUAT = "3,0,7,${mName!!}"
        val msgToBeSend = "{\"state\":{\"desired\":{\"UAT\":\"$mCurrentDeviceId<$stringUAT>[$enableDisableOption]\"}}}"
        SendMessageUsingIot().sendIotMessage(mContext, mSerialNumberSent!!, msgToBeSend)
        Log.d("slm==", "ISM enable_disable, msg==$msgToBeSend")
    }


    override fun connectionStatus(status: Int) {
        // override abstract function
    }

    override fun subscribeStatus() {
        // override abstract function
    }

    /**
     * Shows a success alert whose OK button reports ("NA", "NA", "BACK") to the listener and
     * removes the listener. temp, when given, is appended after the message with a space between
     * them.
     */
    fun showAlertForLockAndPopBack(msg: Int, temp: String?) {
        try {
            if (myAlertDialog3 != null) {
                if (myAlertDialog3!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            if (temp != null) {
                builder.setMessage(mContext.getString(msg) + " " + temp)
            } else {
                builder.setMessage(mContext.getString(msg))
            }
            builder.setTitle(R.string.success)
            builder.setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                mFingerprintResultListener?.onFingerprintResultListenerCalled("NA", "NA", "BACK")
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
            }
            builder.setCancelable(false)
            myAlertDialog3 = builder.create()
            myAlertDialog3!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A success alert with no side effects. Callers report to the listener and remove it
     * themselves.
     */
    fun showAlertForLockSuccess(msg: Int) {
        try {
            if (myAlertDialog5 != null) {
                if (myAlertDialog5!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(mContext.getString(msg))
            builder.setTitle(R.string.success)
            builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            builder.setCancelable(false)
            myAlertDialog5 = builder.create()
            myAlertDialog5!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An error alert with no side effects. Because of its guard, a second error shown while one is
     * open is dropped.
     */
    fun showAlertForLock(msg: Int) {
        try {
            if (myAlertDialog2 != null) {
                if (myAlertDialog2!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(mContext.getString(msg))
            builder.setTitle(R.string.error)
            builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            builder.setCancelable(false)
            myAlertDialog2 = builder.create()
            myAlertDialog2!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Answers codes 014 and 021. Yes sets mNameExists and re-sends the same fingerprint as an
     * edit, with step "7" or "8" and a 15-second "firstTime" timer. No ends the flow with a prompt
     * to change the name.
     */
    fun showAlertForLockIfSameNameExists(msg: String) {
        try {
            if (myAlertDialog != null) {
                if (myAlertDialog!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(msg)
            builder.setTitle(R.string.error)
            builder.setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                setUpPdialog1(R.string.editing_user)
                mNameExists = true
                if (mFingerPrintNumber == "1") {
                    mGreyValueForFP = "7"
                } else if (mFingerPrintNumber == "2") {
                    mGreyValueForFP = "8"
                }
                defaultFingerPrintEditMsg(mFingerPrintNumber!!)
                cancelTimer1()
                timer1 = Timer1(15000, 15000, "firstTime")
                timer1?.start()
            }
            builder.setNegativeButton(R.string.no) { dialog, _ ->
                showAlertForLock(R.string.please_change_name_and_proceed)
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                dialog.dismiss()
            }
            builder.setCancelable(false)
            myAlertDialog = builder.create()
            myAlertDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shown after fingerprint 1 is stored while fingerprint 2 is empty. It has no guard field and
     * keeps no reference to its dialog. OK moves on to fingerprint 2, as an edit when the name
     * existed and as an add otherwise. No skips fingerprint 2 and goes on to the time slot or to
     * completion.
     */
    fun showAlertToAskToAddFp2(msg: Int, userId: String) {
        try {
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(mContext.getString(msg))
            builder.setPositiveButton(R.string.ok) { dialog, _ ->
                setUpPdialog1(R.string.adding_fp2)
                mFingerPrintNumber = "2"
                if (mNameExists) {
                    mGreyValueForFP = "8"
                    defaultFingerPrintEditMsg("2")
                } else {
                    mGreyValueForFP = "2"
                    defaultFingerPrintAddMsg("2")
                }
                cancelTimer1()
                timer1 = Timer1(15000, 15000, "firstTime")
                timer1?.start()
                dialog.dismiss()
            }
            // When No is chosen for a user that already existed by name, the time-slot question is
            // asked. Otherwise Temporary and Time Bound users get their slot command, and
            // Permanent users are saved with only fingerprint 1 set and the flow ends.
            builder.setNegativeButton(R.string.no) { dialog, _ ->
                if (mNameExists) {
                    showAlertToAskForTSSettings(userId)
                } else {
                    when {
                        mType!!.equals("Temporary", true) -> {
                            mGreyValueForFP = "3"
                            setUpPdialog1(R.string.adding_time_slot)
                            defaultTemporaryMsg()
                            cancelTimer1()
                            timer1 = Timer1(15000, 15000, "firstTime")
                            timer1?.start()
                        }
                        mType!!.equals("Time Bound", true) -> {
                            mGreyValueForFP = "3"
                            setUpPdialog1(R.string.adding_time_slot)
                            defaultTimeBndMsg()
                            cancelTimer1()
                            timer1 = Timer1(15000, 15000, "firstTime")
                            timer1?.start()
                        }
                        mType!!.equals("Permanent", true) -> {
                            dismissPdialog1()
                            mFingerPrintModel!!.fingerprint1 = true
                            mFingerPrintModel!!.fingerprint2 = false
                            mFingerPrintModel!!.fingerPrintStatus = 0
                            mFingerPrintModel!!.userId = userId.toInt()
                            Log.d("slm==", "ISM, refreshList show alert to add fp2 no option==${mDbManager.saveFingerprintData(mFingerPrintModel!!)}")
                            updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ALL")
                            AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                            showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                        }
                    }
                }
                dialog.dismiss()
            }
            builder.setCancelable(false)
            builder.create()
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Yes sends the time-slot command that matches mType, with step "3" and a 15-second
     * "firstTime" timer. No leaves the slot unchanged, records UPDATE_ONLY_FP and ends the flow.
     */
    fun showAlertToAskForTSSettings(userId: String) {
        try {
            if (myAlertDialog4 != null) {
                if (myAlertDialog4!!.isShowing) {
                    return
                }
            }
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(mContext.getString(R.string.do_you_wish_to_update_timeslot))
            builder.setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                setUpPdialog1(R.string.updating_time_slot)
                mGreyValueForFP = "3"
                when {
                    mType!!.equals("Temporary", true) -> defaultTemporaryMsg()
                    mType!!.equals("Time Bound", true) -> defaultTimeBndMsg()
                    mType!!.equals("Permanent", true) -> defaultTempTmndToPermanentMsg()
                }
                cancelTimer1()
                timer1 = Timer1(15000, 15000, "firstTime")
                timer1?.start()
            }
            builder.setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
                updateLockAccessTable(mSerialNumberSent, userId.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP")
                showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
            }
            builder.setCancelable(false)
            myAlertDialog4 = builder.create()
            myAlertDialog4!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Offered when a "secondTime" timer expires for the main operations. OK registers the listener
     * again, because Timer1 removed it, then resends the step in mGreyValueForFP and starts a
     * 30-second "firstTime" timer. Cancel ends the flow, and only ENABLE and DISABLE report
     * Failed.
     */
    fun showAlertToRetry() {
        try {
            val builder = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))
            builder.setMessage(R.string.something_wong_do_you_wish_to_retry)
            builder.setTitle(R.string.retry)
            builder.setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                Log.d("slm==", "grey value fp in retry==$mGreyValueForFP")
                // this refers to the outer instance, since a Kotlin lambda does not bind its own
                // receiver. So the same listener object is registered again.
                AWSSubscriptionAndFeedback(mContext).addListenerForUI("sendMessagesForLockFingerprint", this)
                // A marker value not listed here, such as "0", or one that is null, sends nothing,
                // but the timer below still starts.
                when {
                    mGreyValueForFP == "1" -> {
                        setUpPdialog1(R.string.adding_fp1)
                        defaultFingerPrintAddMsg("1")
                    }
                    mGreyValueForFP == "2" -> {
                        setUpPdialog1(R.string.adding_fp2)
                        defaultFingerPrintAddMsg("2")
                    }
                    mGreyValueForFP == "3" -> {
                        setUpPdialog1(R.string.updating_time_slot)
                        when {
                            mType!!.equals("Permanent", true) -> defaultTempTmndToPermanentMsg()
                            mType!!.equals("Temporary", true) -> defaultTemporaryMsg()
                            mType!!.equals("Time Bound", true) -> defaultTimeBndMsg()
                        }
                    }
                    mGreyValueForFP == "5" -> {
                        setUpPdialog1(R.string.deleting_fp1)
                        defaultFPDeleteMsg("1")
                    }
                    mGreyValueForFP == "6" -> {
                        setUpPdialog1(R.string.deleting_fp2)
                        defaultFPDeleteMsg("2")
                    }
                    mGreyValueForFP == "7" -> {
                        setUpPdialog1(R.string.editing_fp1)
                        defaultFingerPrintEditMsg("1")
                    }
                    mGreyValueForFP == "8" -> {
                        setUpPdialog1(R.string.editing_fp2)
                        defaultFingerPrintEditMsg("2")
                    }
                    mGreyValueForFP == "9" -> {
                        setUpPdialog1(R.string.enabling_fingerprint_access_for_user)
                        mGreyValueForFP = "9"
                        defaultEnable_DisableMsg("0")
                    }
                    mGreyValueForFP == "10" -> {
                        setUpPdialog1(R.string.disabling_fingerprint_access_for_user)
                        mGreyValueForFP = "10"
                        defaultEnable_DisableMsg("1")
                    }
                }
                cancelTimer1()
                Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
                timer1 = Timer1(30000, 30000, "firstTime")
                timer1?.start()
            }
            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForLockFingerprint")
                if (mOperation != "DELETE") {
                    if ((mOperation.equals("ENABLE", true)) || (mOperation.equals("DISABLE", true))) {
                        mFingerprintResultListener?.onFingerprintResultListenerCalled("Failed", "NA", mOperation!!)
                    }
                }
                dialog.dismiss()
            }
            builder.setCancelable(false)
            builder.create()
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the change to the lock access table in the background. The work runs on the io
     * scheduler and its result is observed on the main thread. Success is ignored and errors are
     * only printed, so callers do not wait for it. serialNumber_sent must be non-null because of
     * the !!.
     */
    fun updateLockAccessTable(serialNumber_sent: String?, userId: Int, value: String, operation: String) {
        Log.d("slm==", "updateLockAccessTable called, value==$value operation==$operation")
        UpdateLockAccessTable(mContext).updateLockAccessTable(serialNumber_sent!!, userId, value, operation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { throwable ->
                    throwable.printStackTrace()
                })
    }


}
