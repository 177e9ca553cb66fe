/*
 * Runs one passcode, fingerprint or app-user change on a lock through its device shadow and reacts
 * to the lock's replies. sendMessage copies the request into fields, registers this object as a UI
 * listener of AWSSubscriptionAndFeedback, asks for the shadow and starts the 8 s Timer2. The first
 * UAT reply reaching refreshList either passes control to mainFuncToSendMsg or ends with a busy
 * alert. mainFuncToSendMsg has one of the message builders write a UAT desired-state JSON, record
 * its family in mMessageToSend and publish it, then starts Timer1 as the reply timeout.
 * refreshList then handles each reply by family and code: it updates the local database and the
 * remote lock access table, chains follow-up messages, or shows dialogs, while the grey-value
 * fields record the last step so the retry dialog can resend it.
 */
package com.syroza.internetofthings.utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.ClearUATAndNLK
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.UpdateLockAccessTable
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.lock.CallBackForLockAlerts
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Here all the business logic relating to the messages to send to the locks is written.
 */
class SendMessagesForFPandPCLock(private val mContext: Context) : CallbackForUI
{

    // PIN from the passcode model, placed between the square brackets of the add and PIN-edit
    // messages. Each log of such a message replaces "[pin]" with "[****]", and sendIotRequest
    // skips that replacement when no PIN is set.
    private var mPin: String? = null
    // Kind of request as set by sendMessage: "PASSCODE", "FINGERPRINT" or "APP_USER", compared
    // exactly in mainFuncToSendMsg. A value outside these three sends no message, but Timer1 is
    // still started.
    private var mPassCodeOrFingerPrint: String? = null
    // Access type from the model. It is compared ignoring case with "Permanent", "Temporary" and
    // "Time Bound" to choose the time-slot message, so a value matching none of them sends no slot
    // message.
    private var mType: String? = null
    // Serial number of the target lock. sendIotRequest publishes to it, database lookups are keyed
    // by it, and refreshList drops replies carrying any other serial. For APP_USER requests it is
    // taken from the mFingerPrintNumber argument of sendMessage.
    private var mSerialNumberSent: String? = null
    // User name written after the third comma of every message, e.g. D<1,0,2,JOHN>. Names taken
    // from the models are upper-cased with the default locale, while the APP_USER name is used
    // exactly as passed. The name is also the key, together with the serial, for getLockUserId.
    private var mName: String? = null
    // Start and end dates are read only in sendMessage, where they are turned into mDate, so a
    // change to a model after that call does not reach the messages.
    private var mStartDate: String? = null
    private var mEndDate: String? = null
    private var mDbOperation: String? = null
    // Date text from getTemporaryDateString. The Temporary slot message appends it after 30 zero
    // characters inside the brackets.
    private var mDate:String?=null
    // Family of the last message built: ADDUSER, DELETE, ADDFP, ENABLE_DISABLE or TIMEBND/TEMP.
    // Each builder sets it just before publishing, and refreshList chooses its reply table by it.
    // A follow-up message posted with a 2 s delay changes it only when its runnable runs.
    private var mMessageToSend: String? = null
    // Slots for Time Bound access, turned into the bracket payload by getTimeBoundString.
    // sendMessage replaces this list with its argument, which may be null, and defaultTimeBndMsg
    // then sends nothing.
    private var mTimeBoundList: ArrayList<TimeBoundModel>? = ArrayList()
    // Requested operation, such as ADD, DELETE, ENABLE, DISABLE, RETRY or one of the E_
    // fingerprint operations. The RETRY branches of mainFuncToSendMsg and some reply branches
    // overwrite it with the step actually sent, so the reply handlers see that step and not RETRY.
    private var mOperation: String = ""
    // Fingerprint slot of the request, "1" or "2". The fingerprint builders leave the slot fields
    // empty for any other value.
    private var mFingerPrintNumber: String = ""
    // Each dialog field belongs to one alert method, which returns early while its own dialog is
    // still showing: myAlertDialog for the same-name question, 2 for errors, 3 for success with
    // pop-back, 4 for the time-slot question and 5 for plain success.
    private var myAlertDialog: AlertDialog? = null
    private var myAlertDialog2: AlertDialog? = null
    private var myAlertDialog3:AlertDialog? = null
    private var myAlertDialog4:AlertDialog? = null
    private var myAlertDialog5:AlertDialog? = null
    // Local store for passcodes, fingerprints, lock user ids and statuses. The reply handlers read
    // and write it from inside the main-looper post in refreshList.
    private val databaseManager: DatabaseManager = DatabaseManager(mContext)
    // timer1 is the timeout for replies to sent messages, and timer2 is the timeout for the shadow
    // check started by sendMessage. Each restart in this class cancels the old timer first, so at
    // most one of each runs.
    private var timer1: CountDownTimer? = null
    private var timer2: CountDownTimer? = null
    // ANDROID_ID of this handset, read in sendMessage. Every builder places it before the "<" of
    // the UAT string.
    private var mCurrentDeviceId:String?=null
    // Created in sendMessage. Until then setUpPdialog1 and dismissPdialog1 go through the null
    // reference and do nothing.
    private var mLoadingDialog: LoadingDialog? = null
    // Grey values record, as digit strings, the last passcode or fingerprint step.
    // showAlertToRetry resends the step they name, and its Cancel button stores them as the status
    // after a DELETE. The RETRY branches of mainFuncToSendMsg read such statuses back with the
    // same numbering, e.g. passcode 5 means DELETE in both places.
    private var mGreyValueForPasscode: String = ""
    private var mGreyValueForFP: String = ""
    // Models of the current request. sendMessage replaces both with its arguments, and the reply
    // handlers fill in userId and status before saving them.
    private var mPasscodeModel: PasscodeModel? = PasscodeModel()
    private var mFingerPrintModel: FingerprintModel? = FingerprintModel()
    // True from sendMessage until the first UAT reply, so that refreshList reads that reply as the
    // answer to the shadow check and not as a reply to a sent message.
    private var mCheckUATInShadow=false


    // Sends the PIN edit: fields 3,0,2 and the new PIN in brackets. For device id D, name JOHN and
    // PIN 1234 the desired UAT value is D<3,0,2,JOHN>[1234]; the permanent add differs only in its
    // first field, which is 1.
    private fun PCMsgToEditPin() {
        mMessageToSend = "ADDUSER"
        val passWordPart = "3,0,2," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + this.mPin + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM, ADDUSER(edit) msg==" + dynamoPart.replace("[" + this.mPin + "]", "[****]"))
    }

    // Removes an app user: fields 2,0,6 with empty brackets, e.g. D<2,0,6,JOHN>[]. Because
    // mMessageToSend becomes DELETE, the reply goes through the DELETE table of refreshList.
    private fun defaultAppUserDeleteMsg() {
        mMessageToSend = "DELETE"
        val passWordPart = "2,0,6," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM DELETE(APP USER), msg==" + dynamoPart)
    }

    // Enable and disable share this message with fields 3,0,7. The brackets hold the value passed
    // in: the ENABLE paths pass "0" and the DISABLE paths pass "1", e.g. D<3,0,7,JOHN>[1] to
    // disable.
    private fun defaultEnable_DisableMsg(value: String) {
        mMessageToSend = "ENABLE_DISABLE"
        val passWordPart = "3,0,7," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + value + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM enable_disable, msg==" + dynamoPart)
    }

    // Deletes one fingerprint slot. Slot "1" puts 3 in the third field and slot "2" puts 4, giving
    // D<2,0,3,JOHN>[] or D<2,0,4,JOHN>[].
    private fun defaultFPDeleteMsg(fpNumber: String) {
        // Only a DELETE operation updates the grey value, to 5 for slot 1 and 6 for slot 2; the
        // E_DELETE operations keep their own. The DELETE reply handler reads 5 or 6 to learn which
        // slot was just removed.
        if (mOperation == "DELETE") {
            if (fpNumber == "1") {
                mGreyValueForFP = "5"
            } else if (fpNumber == "2") {
                mGreyValueForFP = "6"

            }
        }
        // msgString stays empty for a slot other than 1 or 2, which leaves the third field blank,
        // as in 2,0,,JOHN.
        var msgString = ""
        if (fpNumber == "1") {
            msgString = "3"
        } else if (fpNumber == "2") {
            msgString = "4"
        }
        mMessageToSend = "DELETE"
        val passWordPart = "2,0," + msgString + "," + this.mName
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM DELETE(FP), msg==" + dynamoPart)
    }

    // Adds a fingerprint. Slot "1" gives the fields 1,0,3 and slot "2" gives 3,0,4. For any other
    // slot both fields stay empty, as in ,0,,JOHN.
    private fun defaultFingerPrintAddMsg(fpNumber: String) {

        var secondPart = ""
        var firstPart = ""
        if (fpNumber == "1") {
            firstPart = "1"
            secondPart = "3"
        } else if (fpNumber == "2") {
            secondPart = "4"
            firstPart = "3"
        }
        mMessageToSend = "ADDFP"
        val passWordPart = firstPart + ",0," + secondPart + "," + this.mName
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM ADDFP, msg==" + dynamoPart)
    }

    // Edits a fingerprint. The first field is always 3 and the third is 3 or 4 depending on the
    // slot, so for slot "2" the text is the same as the add message, D<3,0,4,JOHN>[].
    private fun defaultFingerPrintEditMsg(fpNumber: String) {

        var secondPart = ""
        if (fpNumber == "1") {
            secondPart = "3"
        } else if (fpNumber == "2") {
            secondPart = "4"
        }
        mMessageToSend = "ADDFP"
        val passWordPart = "3,0," + secondPart + "," + this.mName
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM ADDFP(edit), msg==" + dynamoPart)
    }

    // Deletes the whole passcode user: fields 2,0,2 with empty brackets.
    private fun defaultPCDeleteMsg() {
        mMessageToSend = "DELETE"
        val passWordPart = "2,0,2," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM DELETE(PC), msg==" + dynamoPart)
    }

    // Adds a permanent passcode: fields 1,0,2 and the PIN in brackets, e.g. D<1,0,2,JOHN>[1234].
    // ADD always starts with this message, whatever the type; the slot message follows only after
    // a U reply.
    private fun defaultPermanentMsg() {
        mMessageToSend = "ADDUSER"
        val passWordPart = "1,0,2," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + (passWordPart + ">" + "["
                + this.mPin + "]\"" + "}}}")
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM, ADDUSER msg==" + dynamoPart.replace("[" + this.mPin + "]", "[****]"))
    }

    // Permanent slot message: fields 3,0,5 and a bracket of 42 zero characters, made of three runs
    // of 12 and one run of 6. It belongs to the TIMEBND/TEMP family, so its reply uses that table.
    private fun defaultTempTmndToPermanentMsg() {
        mMessageToSend = "TIMEBND/TEMP"
        val passWordPart = "3,0,5," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + passWordPart + ">" + "[" +
                "000000000000" + "000000000000" + "000000000000" + "000000" + "]\"" + "}}}"
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp to permanent), msg==" + dynamoPart)
    }

    // Temporary slot message: the same fields as the permanent one, but the brackets hold 30 zero
    // characters followed by mDate from sendMessage.
    private fun defaultTemporaryMsg()
    {
        mMessageToSend = "TIMEBND/TEMP"
        val passWordPart = "3,0,5," + this.mName!!
        val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + passWordPart + ">" + "[" +
                "000000000000" + "000000000000" + "000000" +mDate+ "]\"" + "}}}"
        sendIotRequest(dynamoPart)
        Log.d("slm==", "ISM TIMEBND/TEMP(temp), msg==" + dynamoPart)
    }



    // Time Bound slot message: the brackets hold getTimeBoundString of mTimeBoundList followed by
    // 12 zero characters. With a null or empty list nothing is published, although mMessageToSend
    // has already become TIMEBND/TEMP.
    private fun defaultTimeBndMsg() {
        mMessageToSend = "TIMEBND/TEMP"
        val passWordPart = "3,0,5," + this.mName!!
        if(mTimeBoundList!=null) {
            if (mTimeBoundList!!.size > 0) {
                val timeBoundPart = this.databaseManager?.getTimeBoundString(mTimeBoundList!!) + "000000000000"
                // With a slot string S the value is D<3,0,5,JOHN>[S000000000000].
                val dynamoPart = "{\"state\":{\"desired\":{\"UAT\":\"" + mCurrentDeviceId + "<" + passWordPart + ">" + "[" + timeBoundPart + "]\"" + "}}}"
                sendIotRequest(dynamoPart)
                Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg==" + dynamoPart)
                // The logged length counts the slot string plus the 12 trailing zeros.
                Log.d("slm==", "ISM TIMEBND/TEMP(TB), msg length==" + timeBoundPart.length)
            }
        }
    }

    /**
     * Method to set up progress Dialog1.
     */
    private fun setUpPdialog1(mMessage: Int)
    {

        // Both calls go through the nullable reference, so they do nothing until sendMessage has
        // created the dialog.
        mLoadingDialog?.setMessage(mMessage)
        mLoadingDialog?.show()

    }


    // uid must be a decimal Int, the user id from a "U" reply. The passcode is stored with status
    // 0 before the lock access table gets UPDATE_ALL.
    private fun insertPassCodeDetailsInDb(uid: String) {
        val userId = uid.toInt()
        this.mPasscodeModel!!.passcodeStatus = 0
        this.mPasscodeModel!!.userId = uid.toInt()
        val isSaved = this.databaseManager?.savePasscodeData(this.mPasscodeModel!!)
        Log.d("slm==", "isSaved==" + isSaved!!)
        // Runs after the local save. updateLockAccessTable subscribes on the IO scheduler and
        // returns at once, so this method finishes before the remote write does.
        updateLockAccessTable(this.mSerialNumberSent, userId, "PASSCODE", "UPDATE_ALL")

    }



    /**
     * Main function used to send all the FP and PC messages to the locks.
     */
    private fun mainFuncToSendMsg()
    {

        // Reached only from refreshList, once the shadow check has not reported the lock busy. The
        // !! in this log requires sendMessage to have set mPassCodeOrFingerPrint.
        Log.d("slm==", "ISM , in mainFuncToSendMsg , mPassCodeOrFingerPrint==" + mPassCodeOrFingerPrint!!)
        Log.d("slm==", "ISM , in mainFuncToSendMsg , mOperation==" + mOperation)

        // Each branch shows a progress text, records the grey value the retry dialog would resend,
        // and calls one builder. The builder sets mMessageToSend, which decides how refreshList
        // reads the reply.
        if(mPassCodeOrFingerPrint=="PASSCODE")
        {
            if (mOperation == "ADD")
            {

                setUpPdialog1(R.string.adding_passcode_access_for_user)
                // Grey 1 marks the add step. The ADDUSER reply handler later sends the Temporary
                // or Time Bound slot 2 s after a U reply.
                mGreyValueForPasscode = "1"
                defaultPermanentMsg()

            } else if (mOperation == "ONLY_PIN_EDIT")
            {
                // A PIN-only edit sends just the PIN. Its U reply ends the request with a success
                // message that names the user.
                setUpPdialog1(R.string.updating_pin)
                mGreyValueForPasscode = "2"
                PCMsgToEditPin()

            } else if(mOperation=="ONLY_TS_EDIT")
            {
                setUpPdialog1(R.string.updating_time_slot)
                mGreyValueForPasscode = "3"
                // ONLY_TS_EDIT sends only the slot message matching mType, so its reply arrives
                // through the TIMEBND/TEMP table. A U reply there saves the passcode and writes
                // UPDATE_ALL.
                if(mType!!.equals("Permanent", ignoreCase = true)) {
                    defaultTempTmndToPermanentMsg()
                }
                else if(mType!!.equals("Temporary",ignoreCase = true))
                {
                    defaultTemporaryMsg()
                }
                else if(mType!!.equals("Time Bound", ignoreCase = true))
                {
                    defaultTimeBndMsg()
                }

            }
            else if(mOperation=="PIN_TS_EDIT")
            {
                // PIN_TS_EDIT sends the PIN edit first. After its U reply the ADDUSER handler
                // switches the grey value to 3 and sends the slot message 2 s later.
                mGreyValueForPasscode = "4"
                setUpPdialog1(R.string.updating_pin)
                PCMsgToEditPin()
            }
            else if(mOperation=="DELETE")
            {
                // Grey 5 is also the status that Cancel on the retry dialog stores for this
                // DELETE, and RETRY reads 5 back as DELETE.
                setUpPdialog1(R.string.removing_passcode_access_for_user)
                mGreyValueForPasscode = "5"
                defaultPCDeleteMsg()
            }
            else if(mOperation=="ENABLE")
            {
                // ENABLE and DISABLE differ only in the value passed to the shared builder. Grey 6
                // and 7 let a retry pick the same value again.
                setUpPdialog1(R.string.enabling_user)
                mGreyValueForPasscode = "6"
                defaultEnable_DisableMsg("0")
            }
            else if(mOperation=="DISABLE")
            {
                setUpPdialog1(R.string.disabling_user)
                mGreyValueForPasscode = "7"
                defaultEnable_DisableMsg("1")
            }
            else if(mOperation=="RETRY")
            {
                // RETRY rebuilds the step from the stored passcode status of this lock user.
                // Statuses 1 to 5 map to ADD, ONLY_PIN_EDIT, ONLY_TS_EDIT, PIN_TS_EDIT and DELETE,
                // matching the grey values, and mOperation is rewritten to that step. Any other
                // status sends nothing.
                val lockUserId=databaseManager?.getLockUserId(mSerialNumberSent!!,mName!!)!!
                val pcStatus=databaseManager?.getLockPCStatus(mSerialNumberSent!!,lockUserId)!!
                when (pcStatus)
                {
                    // Status 1 chooses the message by mType, so a Temporary or Time Bound user is
                    // sent the slot message directly and not the permanent add.
                    1 -> {
                        mOperation = "ADD"
                        mGreyValueForPasscode = "1"
                        if(mType!!.equals("Permanent", ignoreCase = true)) {
                            defaultPermanentMsg()
                        }
                        else if(mType!!.equals("Temporary",ignoreCase = true))
                        {
                            defaultTemporaryMsg()
                        }
                        else if(mType!!.equals("Time Bound", ignoreCase = true))
                        {
                            defaultTimeBndMsg()
                        }
                    }

                    // Statuses 2 and 4 both resend the PIN edit. With 4, mOperation becomes
                    // PIN_TS_EDIT, so the U reply goes on to the slot message.
                    2 -> {
                        mGreyValueForPasscode = "2"
                        mOperation="ONLY_PIN_EDIT"
                        PCMsgToEditPin()
                    }

                    3 -> {
                        mGreyValueForPasscode = "3"
                        mOperation="ONLY_TS_EDIT"
                        if(mType!!.equals("Permanent", ignoreCase = true)) {
                            defaultTempTmndToPermanentMsg()
                        }
                        else if(mType!!.equals("Temporary",ignoreCase = true))
                        {
                            defaultTemporaryMsg()
                        }
                        else if(mType!!.equals("Time Bound", ignoreCase = true))
                        {
                            defaultTimeBndMsg()
                        }
                    }

                    4 -> {
                        mOperation="PIN_TS_EDIT"
                        mGreyValueForPasscode = "4"
                        PCMsgToEditPin()
                    }

                    5 -> {
                        setUpPdialog1(R.string.removing_passcode_access_for_user)
                        mOperation="DELETE"
                        mGreyValueForPasscode = "5"
                        defaultPCDeleteMsg()
                    }
                }
            }
            Log.d("slm==", "ISM , in mainFuncToSendMsg , mGreyValueForPasscode==" + mGreyValueForPasscode)
        }
        else if(mPassCodeOrFingerPrint=="FINGERPRINT")
        {
            if(mOperation.equals("ADD", ignoreCase = true))
            {
                // Fingerprint ADD starts with mFingerPrintNumber and grey 1. After a U reply for
                // slot 1, slot 2 is offered if it is still empty.
                setUpPdialog1(R.string.adding_fingerprint)
                mGreyValueForFP = "1"
                defaultFingerPrintAddMsg(mFingerPrintNumber)

            }
            else if(mOperation.equals("DELETE",ignoreCase = true))
            {
                // DELETE removes slot 1 first when its stored value is 1, and otherwise slot 2;
                // defaultFPDeleteMsg sets grey 5 or 6. If the reply for slot 1 finds slot 2 still
                // stored, the slot 2 delete is sent 2 s later.
                val lockUserId=databaseManager?.getLockUserId(mSerialNumberSent!!,mName!!)!!
                val fp1=databaseManager?.getFP1Val(mSerialNumberSent!!,lockUserId)!!
                val fp2=databaseManager?.getFP2Val(mSerialNumberSent!!,lockUserId)!!

                if(fp1==1){
                    setUpPdialog1(R.string.deleting_fp1)
                    defaultFPDeleteMsg("1")
                }
                else if(fp2==1){
                    setUpPdialog1(R.string.deleting_fp2)
                    defaultFPDeleteMsg("2")
                }
            }
            else if(mOperation=="E_DELETE_FP1")
            {
                // E_DELETE_FP1 and E_DELETE_FP2 target a single slot without touching the grey
                // value, since defaultFPDeleteMsg changes it only for DELETE.
                setUpPdialog1(R.string.deleting_fp1)
                defaultFPDeleteMsg("1")
            }
            else if(mOperation=="E_DELETE_FP2")
            {
                setUpPdialog1(R.string.deleting_fp2)
                defaultFPDeleteMsg("2")
            }
            else if(mOperation=="E_ADD_FP1")
            {
                // E_ADD_FP1 sends the edit form when slot 2 is already stored and the add form
                // otherwise, both with mFingerPrintNumber.
                setUpPdialog1(R.string.adding_fp1)
                val lockUserId=databaseManager?.getLockUserId(mSerialNumberSent!!,mName!!)!!
                val fp2Status=databaseManager?.getFP2Val(mSerialNumberSent!!,lockUserId)!!
                if(fp2Status==1)
                {
                    defaultFingerPrintEditMsg(mFingerPrintNumber)
                }
                else
                {
                    defaultFingerPrintAddMsg(mFingerPrintNumber)
                }
            }
            else if(mOperation=="E_ADD_FP2")
            {
                setUpPdialog1(R.string.adding_fp2)
                defaultFingerPrintAddMsg(mFingerPrintNumber)
            }
            else if(mOperation=="E_EDIT_FP1")
            {
                setUpPdialog1(R.string.editing_fp1)
                defaultFingerPrintEditMsg("1")
            }
            else if(mOperation=="E_EDIT_FP2")
            {
                setUpPdialog1(R.string.editing_fp2)
                defaultFingerPrintEditMsg("2")
            }
            else if(mOperation.equals("UPDATE_TS",ignoreCase = true))
            {
                // UPDATE_TS sends only the slot message for mType, with grey 3. Its U reply writes
                // UPDATE_ONLY_TS to the access table.
                setUpPdialog1(R.string.updating_time_slot)
                mGreyValueForFP="3"
                if(mType!!.equals("Permanent", ignoreCase = true)) {
                    defaultTempTmndToPermanentMsg()
                }
                else if(mType!!.equals("Temporary",ignoreCase = true))
                {
                    defaultTemporaryMsg()
                }
                else if(mType!!.equals("Time Bound", ignoreCase = true))
                {
                    defaultTimeBndMsg()
                }
            }
            else  if(mOperation.equals("E_EDIT_FP1_FP2", ignoreCase = true))
            {
                // E_EDIT_FP1_FP2 starts with the slot 1 edit, and grey 7 makes a retry resend that
                // edit. Its U reply in the ADDFP table goes through the same slot path as ADD.
                mGreyValueForFP="7"
                setUpPdialog1(R.string.adding_fingerprint)
                defaultFingerPrintEditMsg("1")
            }
            else if(mOperation=="ENABLE")
            {
                // Fingerprint users mark enable and disable with grey 9 and 10, where passcodes
                // use 6 and 7; for fingerprints, 5 and 6 are the slot deletes.
                setUpPdialog1(R.string.enabling_user)
                mGreyValueForFP="9"
                defaultEnable_DisableMsg("0")
            }
            else if(mOperation=="DISABLE")
            {
                setUpPdialog1(R.string.disabling_user)
                mGreyValueForFP="10"
                defaultEnable_DisableMsg("1")
            }
            else if(mOperation.equals("RETRY",ignoreCase = true))
            {
                // RETRY reads the stored fingerprint status. 1 resends the slot 1 add, 3 the slot
                // message for mType, and 5 or 6 the delete of slot 1 or 2 with mOperation set to
                // DELETE, which also sets grey to 5 or 6 again. Other statuses send nothing.
                val lockUserId=databaseManager?.getLockUserId(mSerialNumberSent!!,mName!!)!!
                val fpStatus=databaseManager?.getLockFPStatus(mSerialNumberSent!!,lockUserId)!!

                when (fpStatus)
                {
                    1 -> {
                        mGreyValueForFP="1"
                        defaultFingerPrintAddMsg("1")
                    }

                    3 -> {
                        if(mType!!.equals("Permanent", ignoreCase = true)) {
                            defaultTempTmndToPermanentMsg()
                        }
                        else if(mType!!.equals("Temporary",ignoreCase = true))
                        {
                            defaultTemporaryMsg()
                        }
                        else if(mType!!.equals("Time Bound", ignoreCase = true))
                        {
                            defaultTimeBndMsg()
                        }
                    }

                    5 -> {
                        setUpPdialog1(R.string.deleting_fingerprint)
                        mOperation="DELETE"
                        defaultFPDeleteMsg("1")
                    }

                    6 -> {
                        setUpPdialog1(R.string.deleting_fingerprint)
                        mOperation="DELETE"
                        defaultFPDeleteMsg("2")
                    }
                }
            }
        }
        else if(mPassCodeOrFingerPrint=="APP_USER")
        {
            // APP_USER requests keep no grey value. When the second Timer1 wait ends for them, an
            // error is shown and the retry dialog is not offered.
            if(mOperation=="DELETE_APP_USER")
            {
                // DELETE_APP_USER sends without showing a progress text.
                defaultAppUserDeleteMsg()
            }
            else if(mOperation=="ENABLE")
            {
                // The name DOORBELL, compared exactly, changes only the progress text here and the
                // success text in the reply handler.
                if(mName=="DOORBELL")
                    setUpPdialog1(R.string.enabling_doorbell)
                else
                    setUpPdialog1(R.string.enabling_user)

                defaultEnable_DisableMsg("0")
            }
            else if(mOperation=="DISABLE")
            {
                if(mName=="DOORBELL")
                    setUpPdialog1(R.string.disabling_doorbell)
                else
                    setUpPdialog1(R.string.disabling_user)
                defaultEnable_DisableMsg("1")
            }
        }



        // Whichever branch ran, Timer1 restarts for 30 s as the reply timeout. The reply handlers
        // cancel or replace it.
        if(timer1!=null){
            timer1?.cancel()
        }
        Log.d("slm==","progressCountDownTimer1 started in LockHomeScreen")
        timer1= Timer1(30000,30000,"firstTime")
        timer1?.start()
    }



    /**
     * Called before resending passcode messages; currently there is nothing to reset.
     */
    private fun resetPasscodeBooleans()
    {
    }

    /**
     * Called before resending fingerprint messages; currently there is nothing to reset.
     */
    private fun resetFPBooleans()
    {
    }

    /**
     * AWS Iot code for sending the messages has been written in this method.
     *
     */
    fun sendIotRequest(msg: String) {
        // Logs the message with the bracketed PIN masked when a PIN is set, then publishes it
        // through SendMessageUsingIot to the lock in mSerialNumberSent. That field must be set
        // before the first send.
        Log.d("slm==", "msg in lock configuration==" + (if (mPin.isNullOrEmpty()) msg else msg.replace("[" + mPin + "]", "[****]")))
        val mSendMessageUsingIot = SendMessageUsingIot()
        mSendMessageUsingIot.sendIotMessage(mContext, mSerialNumberSent!!, msg)
    }

    // Entry point for one request. A fingerprint model, when given, overrides the type, serial
    // number, name and dates taken from the passcode model. Every later step reads the fields set
    // here, so a second call while one request is running overwrites the state of the first.
    fun sendMessage(passOrFinger: String, mPasscodeModel: PasscodeModel?, mFingerPrintModel: FingerprintModel?,
                    mTimeBoundList: ArrayList<TimeBoundModel>?, mOperation: String?, mFingerPrintNumber: String?,
                    mNameExists: Boolean, mName: String?) {
        // Registers this object under the key "sendMessagesForFPandPCLock". Branches that end the
        // exchange remove that key, and branches that wait for a further reply keep it.
        val awsFeedback = AWSSubscriptionAndFeedback(mContext)
        awsFeedback.addListenerForUI("sendMessagesForFPandPCLock", this)
        this.mPasscodeModel = mPasscodeModel
        if (this.mPasscodeModel != null) {
            // Type, serial number, name, PIN and dates are copied from the passcode model. The
            // start and end dates pass through !!, so both must be non-null.
            mType = this.mPasscodeModel!!.passcodeType
            mSerialNumberSent = this.mPasscodeModel!!.passcodeSerialNumber
            this.mName = this.mPasscodeModel!!.passcodeName?.uppercase(Locale.getDefault())
            mPin = this.mPasscodeModel!!.pin
            this.mStartDate = this.mPasscodeModel!!.passcodeStartDate
            this.mEndDate = this.mPasscodeModel!!.passcodeEndDate
            Log.d("slm==", "before in send msges, date==")
            mDate = databaseManager.getTemporaryDateString(this.mStartDate!!, this.mEndDate!!)
            Log.d("slm==", "after in send msges, date==" + mDate)
        }
        this.mFingerPrintModel = mFingerPrintModel
        if (this.mFingerPrintModel != null) {
            mType = this.mFingerPrintModel?.fingerprintType
            mSerialNumberSent = this.mFingerPrintModel!!.fingerprintSerialNumber
            this.mName = this.mFingerPrintModel?.fingerprintName?.uppercase(Locale.getDefault())
            this.mStartDate = this.mFingerPrintModel?.fingerprintStartDate
            this.mEndDate = this.mFingerPrintModel?.fingerprintEndDate
            mDate = databaseManager.getTemporaryDateString(this.mStartDate!!, this.mEndDate!!)
            // A slot number is required whenever a fingerprint model is passed, because of the !!
            // here.
            this.mFingerPrintNumber = mFingerPrintNumber!!
        }
        mPassCodeOrFingerPrint = passOrFinger
        this.mTimeBoundList = mTimeBoundList
        this.mOperation = mOperation!!
        // Stored in the companion object, so the flag is shared by every instance and by the
        // dialogs that later read it.
        SendMessagesForFPandPCLock.mNameExists = mNameExists
        Log.d("slm==", "ISM, passOrFinger==" + passOrFinger + "type==" + mType + " serialNum==" + mSerialNumberSent
                + " name==" + this.mName + " mStartDate==" + this.mStartDate + "mEndDate = " + this.mEndDate
                + " mOperation== " + this.mOperation + " mFingerPrintNumber== " + this.mFingerPrintNumber
                + "nameExists==" + mNameExists)
        mCurrentDeviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        // For APP_USER the lock serial comes from the mFingerPrintNumber argument and the name
        // from mName as passed, overriding anything a model set.
        if (mPassCodeOrFingerPrint == "APP_USER") {
            mSerialNumberSent = mFingerPrintNumber
            this.mName = mName
        }
        // Set before the shadow request goes out, so the first UAT reply is read as the busy
        // check.
        mCheckUATInShadow = true
        AWSSubscriptionAndFeedback(mContext).getShadow(mSerialNumberSent)
        // A new LoadingDialog is made on every call, replacing the reference to any earlier one.
        mLoadingDialog = LoadingDialog(mContext, 0)
        setUpPdialog1(R.string.checking_if_lock_busy)
        if (timer2 != null) {
            timer2?.cancel()
        }
        Log.d("slm==", "timer2 started in LockHomeScreen")
        // Timer2 gives the shadow check 8 s. refreshList cancels it on the first UAT reply;
        // otherwise its onFinish shows an error and removes the listener.
        timer2 = Timer2(8000, 8000)
        timer2?.start()
    }

    // Reply timeout. The duration and the tick interval are passed as equal values and onTick is
    // empty, so only onFinish acts. "firstTime" is used when no usable answer came; "secondTime"
    // is started after an 008 reply and leads to the retry dialog or to an error.
    inner class Timer1(millisInFuture: Long, countDownInterval: Long, internal var value: String)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // First timeout: the progress dialog closes, the not-connected alert shows and the
            // listener is removed.
            if (value == "firstTime") {
                Log.e("slm==", "ISM, onfinish of timer1 first time")
                dismissPdialog1()
                showAlertForLock(R.string.lock_not_connected_to_internet)
                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")

                val clearUATAndNLK = ClearUATAndNLK(mContext)
                // Clears the desired and the reported UAT parts of this lock's shadow through two
                // ClearUATAndNLK instances; mSerialNumberSent must be set.
                clearUATAndNLK.clearUATDesiredPart(mSerialNumberSent!!)
                val clear = ClearUATAndNLK(mContext)
                clear.clearUATReportedPart(mSerialNumberSent!!)
                // Only ENABLE and DISABLE callers also get NoResponse through the lock-alert
                // listeners.
                if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                    informListenersForLockAlerts("NoResponse", "NA", mOperation)
                }

            } else if (value == "secondTime") {
                // Second timeout: the listener is removed first, and showAlertToRetry adds it back
                // when OK is pressed.
                Log.d("slm==", "ISM, in onfinish timer second time")
                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                if (mPassCodeOrFingerPrint == "PASSCODE") {
                    if (mOperation.equals("ADD", ignoreCase = true) || mOperation.equals("ONLY_PIN_EDIT", ignoreCase = true) || mOperation.equals("ONLY_TS_EDIT", ignoreCase = true) || mOperation.equals("PIN_TS_EDIT", ignoreCase = true) || mOperation.equals("DELETE", ignoreCase = true) || mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                        dismissPdialog1()
                        showAlertToRetry()
                    }
                } else if (mPassCodeOrFingerPrint == "FINGERPRINT") {
                    // Fingerprint E_ operations get an error after the second wait and are not
                    // offered a retry.
                    if (mOperation == "E_DELETE_FP1" || mOperation == "E_DELETE_FP2" || mOperation == "E_EDIT_FP1" || mOperation == "E_EDIT_FP2" || mOperation == "E_ADD_FP1" || mOperation == "E_ADD_FP2") {
                        val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                        dismissPdialog1()
                        showAlertForLock(R.string.something_went_wrong)
                        return
                    }

                    // ADD, UPDATE_TS, E_EDIT_FP1_FP2, DELETE, ENABLE and DISABLE get the retry
                    // dialog, which resends the step by grey value.
                    if (mOperation == "ADD" || mOperation == "UPDATE_TS" || mOperation == "E_EDIT_FP1_FP2" || mOperation == "DELETE") {
                        dismissPdialog1()
                        showAlertToRetry()
                    } else if (mOperation == "ENABLE" || mOperation == "DISABLE")
                    {
                        dismissPdialog1()
                        showAlertToRetry()
                    }
                } else if (mPassCodeOrFingerPrint == "APP_USER")
                {
                    val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                    awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                    dismissPdialog1()
                    showAlertForLock(R.string.something_went_wrong)
                }
            }
        }
    }

    // Shadow-check timeout, started by sendMessage for 8 s. If no UAT reply has cancelled it, it
    // ends the exchange with an error and tells ENABLE or DISABLE listeners LockBusy.
    inner class Timer2(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            dismissPdialog1()
            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
            showAlertForLock(R.string.smthing_went_wrong)
            if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true))
                informListenersForLockAlerts("LockBusy","NA",mOperation)

        }
    }

    /**
     * Method to dismiss progress Dialog1.
     */
    private fun dismissPdialog1() {
        Log.d("slm==", "dismiss pDialog1")
        if (mLoadingDialog != null)
            mLoadingDialog?.dismiss()
    }


    // Error alert with an OK button. While the previous error dialog is still showing the new
    // message is dropped and not stacked. Exceptions from building or showing the dialog are
    // printed and not passed on.
    fun showAlertForLock(message: Int) {
        try {
            val builder1: AlertDialog.Builder?
            if (myAlertDialog2 != null) {

                if ((myAlertDialog2)?.isShowing!!) {
                    return
                } else {
                    builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

                }
            } else {
                builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

            }

            builder1!!.setMessage(mContext.getString(message))
            builder1.setTitle(R.string.error)
            builder1.setPositiveButton(R.string.ok)
            { dialogInterface, _ ->
                dialogInterface.dismiss()
            }

            builder1.setCancelable(false)
            myAlertDialog2 = builder1.create()
            (myAlertDialog2)?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Success alert whose text can end with the user name. Pressing OK tells all lock-alert
    // listeners BACK and removes the UI listener, so the exchange ends when the user confirms.
    fun showAlertForLockAndPopBack(message: Int, user : String?) {
        try {
            val builder1: AlertDialog.Builder?
            if (myAlertDialog3 != null) {

                if ((myAlertDialog3)?.isShowing!!) {
                    return
                } else {
                    builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

                }
            } else {
                builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

            }
            if(user!=null)
                // A given user name is added after a space, e.g. the success text followed by "
                // JOHN".
                builder1!!.setMessage(mContext.getString(message)+" "+user)
            else
                builder1!!.setMessage(mContext.getString(message))

            builder1.setTitle(R.string.success)
            builder1.setPositiveButton(R.string.ok)
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                informListenersForLockAlerts("NA", "NA", "BACK")
                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
            }

            builder1.setCancelable(false)
            myAlertDialog3 = builder1.create()
            (myAlertDialog3)?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Asked after a 014 or 021 reply. Yes resends the request as an edit for the existing user and
    // sets the shared mNameExists, so the later replies take the existing-user paths. No shows a
    // rename hint and ends the exchange. It is built without the themed style the other alerts
    // use.
    fun showAlertForLockIfSameNameExists(msg: String) {
        try {
            val builder1: AlertDialog.Builder?
            if (myAlertDialog != null) {

                if ((myAlertDialog)?.isShowing!!) {
                    return
                } else {
                    builder1 = AlertDialog.Builder(mContext)

                }
            } else {
                builder1 = AlertDialog.Builder(mContext)

            }

            builder1!!.setMessage(msg)
            builder1.setTitle(R.string.error)
            builder1.setPositiveButton(R.string.yes)
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The progress dialog comes back with the editing text before the edit is
                // published.
                setUpPdialog1(R.string.editing_user)

                if(mPassCodeOrFingerPrint!!.equals("PASSCODE", ignoreCase = true))
                {
                    // Passcode: grey 4 and the PIN edit. With mNameExists true, its U reply asks
                    // about time slots instead of sending one.
                    mGreyValueForPasscode="4"
                    mNameExists=true
                    resetPasscodeBooleans()
                    PCMsgToEditPin()
                }
                else if (mPassCodeOrFingerPrint=="FINGERPRINT")
                {
                    mNameExists=true
                    // Fingerprint: grey 7 for slot 1 and 8 for slot 2, matching the retry branches
                    // that resend the edit for that slot.
                    var secondPart = ""
                    if (mFingerPrintNumber == "1") {
                        secondPart = "7"
                        mGreyValueForFP = secondPart
                    } else if (mFingerPrintNumber == "2") {
                        secondPart = "8"
                        mGreyValueForFP = secondPart
                    }

                    resetFPBooleans()
                    defaultFingerPrintEditMsg(mFingerPrintNumber)
                }
            }

            builder1.setNegativeButton(R.string.no)
            { dialogInterface, _ ->
                showAlertForLock(R.string.please_change_name_and_proceed)
                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                dialogInterface.dismiss()
            }

            builder1.setCancelable(false)
            myAlertDialog = builder1.create()
            (myAlertDialog)?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Plain success alert. OK only dismisses it, so callers remove the UI listener themselves
    // where the exchange ends.
    fun showAlertForLockSuccess(message: Int) {
        try {
            val builder1: AlertDialog.Builder?
            if (myAlertDialog5!= null) {

                if ((myAlertDialog5)?.isShowing!!) {
                    return
                } else {
                    builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

                }
            } else {
                builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

            }
            builder1!!.setMessage(mContext.getString(message))
            builder1.setTitle(R.string.success)
            builder1.setPositiveButton(R.string.ok)
            { dialogInterface, _ ->
                dialogInterface.dismiss()

            }

            builder1.setCancelable(false)
            myAlertDialog5 = builder1.create()
            (myAlertDialog5)?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Asked after a U reply for a user that already existed. Yes sends the slot message for mType
    // and restarts Timer1 for 15 s. No writes only the passcode or fingerprint part to the access
    // table and ends with success. uid must parse as a decimal Int for No.
    fun showAlertToAskForTSSettings(uid: String) {
        try {
            val builder1: AlertDialog.Builder?
            if (myAlertDialog4 != null) {

                if ((myAlertDialog4)?.isShowing!!) {
                    return
                } else {
                    builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

                }
            } else {
                builder1 = AlertDialog.Builder(mContext, ThemeUtils.getResourceId(R.attr.alertDialogStyle, mContext))

            }
            builder1!!.setMessage(mContext.getString(R.string.do_you_wish_to_update_timeslot))
            builder1.setPositiveButton(R.string.yes)
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                setUpPdialog1(R.string.updating_time_slot)
                if (mPassCodeOrFingerPrint!!.equals("PASSCODE", ignoreCase = true)) {

                    resetPasscodeBooleans()
                    // Passcode Yes chooses the slot message by mType with grey 3, so a retry
                    // resends the same slot message.
                    if (mType!!.equals("Temporary", ignoreCase = true)) {
                        mGreyValueForPasscode = "3"
                        defaultTemporaryMsg()
                    } else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                        mGreyValueForPasscode = "3"
                        defaultTimeBndMsg()
                    } else if (mType!!.equals("Permanent", ignoreCase = true)) {
                        mGreyValueForPasscode = "3"
                        defaultTempTmndToPermanentMsg()
                    }

                    if (timer1 != null)
                        timer1?.cancel()
                    timer1 = Timer1(15000, 15000, "firstTime")
                    timer1?.start()


                } else if (mPassCodeOrFingerPrint == "FINGERPRINT") {
                    resetPasscodeBooleans()

                    // Fingerprints do the same with grey 3 and the setting-time-slots text.
                    if (mType!!.equals("Temporary", ignoreCase = true)) {
                        mGreyValueForFP = "3"
                        setUpPdialog1(R.string.setting_time_slots)

                        defaultTemporaryMsg()
                    } else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                        mGreyValueForFP = "3"
                        setUpPdialog1(R.string.setting_time_slots)

                        defaultTimeBndMsg()
                    } else if (mType!!.equals("Permanent", ignoreCase = true)) {
                        mGreyValueForFP = "3"

                        setUpPdialog1(R.string.setting_time_slots)
                        defaultTempTmndToPermanentMsg()
                    }
                }

                if (timer1 != null)
                    timer1?.cancel()
                timer1 = Timer1(15000, 15000, "firstTime")
                timer1?.start()
            }
            builder1.setNegativeButton(R.string.no) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                if (mPassCodeOrFingerPrint == "PASSCODE") {
                    // Only the passcode part is written, as UPDATE_ONLY_PC; the fingerprint path
                    // writes UPDATE_ONLY_FP.
                    updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "PASSCODE", "UPDATE_ONLY_PC")
                    showAlertForLockAndPopBack(R.string.passcode__access_added_successfully, null)
                    val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                    awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                } else if (mPassCodeOrFingerPrint == "FINGERPRINT") {
                    updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP")
                    showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                    val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                    awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                }
            }

            builder1.setCancelable(false)
            myAlertDialog4 = builder1.create()
            (myAlertDialog4)?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Asked after slot 1 was added while slot 2 is still empty. It keeps no dialog field, so each
    // call shows a new dialog.
    fun showAlertToAskToAddFp2(message: Int, uid: String) {
        try {
            val builder1: AlertDialog.Builder?
            builder1 = AlertDialog.Builder(mContext,ThemeUtils.getResourceId(R.attr.alertDialogStyle,mContext))


            builder1.setMessage(mContext.getString(message))
            builder1.setPositiveButton(R.string.ok)
            { dialogInterface, _ ->
                setUpPdialog1(R.string.adding_fp2)
                resetFPBooleans()
                // Slot 2 becomes current, so the ADDFP reply takes its slot 2 path. An existing
                // user gets the edit form with grey 8 and a new user gets the add form with grey
                // 2.
                mFingerPrintNumber="2"
                if (mNameExists) {
                    mGreyValueForFP = "8"
                    defaultFingerPrintEditMsg("2")
                } else {
                    mGreyValueForFP = "2"
                    defaultFingerPrintAddMsg("2")
                }
                if (timer1 != null)
                    timer1?.cancel()
                timer1 = Timer1(15000, 15000, "firstTime")
                timer1?.start()
                dialogInterface.dismiss()
            }
            builder1.setNegativeButton(R.string.no)
            { dialogInterface, _ ->
                if (mNameExists) {
                    // Declining slot 2 for an existing user still leads to the time-slot question.
                    showAlertToAskForTSSettings(uid)

                } else {
                    resetFPBooleans()
                    // A new user without slot 2: Temporary and Time Bound go on to the slot
                    // message with a 15 s timeout, while Permanent ends here.
                    if (mType!!.equals("Temporary", ignoreCase = true)) {
                        mGreyValueForFP = "3"
                        setUpPdialog1(R.string.adding_time_slot)
                        defaultTemporaryMsg()
                        if (timer1 != null) {
                            timer1?.cancel()
                        }
                        timer1 = Timer1(15000, 15000, "firstTime")
                        timer1?.start()

                    } else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                        mGreyValueForFP = "3"
                        setUpPdialog1(R.string.adding_time_slot)
                        defaultTimeBndMsg()
                        if (timer1 != null) {
                            timer1?.cancel()
                        }
                        timer1 = Timer1(15000, 15000, "firstTime")
                        timer1?.start()

                    } else if (mType!!.equals("Permanent", ignoreCase = true)) {
                        // Permanent ends by saving the model with only slot 1 set and status 0
                        // under the uid from the reply.
                        dismissPdialog1()
                        mFingerPrintModel!!.fingerprint1 = true
                        mFingerPrintModel!!.fingerprint2 = false
                        mFingerPrintModel!!.fingerPrintStatus = 0
                        mFingerPrintModel!!.userId = uid.toInt()
                        val isSaved = databaseManager?.saveFingerprintData(mFingerPrintModel!!)
                        Log.d("slm==", "ISM, refreshList show alert to add fp2 no option==" + isSaved!!)
                        // Written after the local save, as UPDATE_ALL for the user with slot 1
                        // only.
                        updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ALL")
                        val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                        showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                    }
                }
                dialogInterface.dismiss()
            }
            builder1.setCancelable(false)
            builder1.create()
            builder1.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Offered after the second Timer1 wait. OK adds back the listener that Timer1 removed and
    // resends the step named by the grey value. Cancel ends the exchange, stores the grey value as
    // the status after a DELETE, and tells ENABLE or DISABLE listeners Failed.
    fun showAlertToRetry() {
        try {

            var builder1 = AlertDialog.Builder(mContext,ThemeUtils.getResourceId(R.attr.alertDialogStyle,mContext))
            builder1.setMessage(R.string.something_wong_do_you_wish_to_retry)
            builder1.setTitle(R.string.retry)
            builder1.setPositiveButton(R.string.ok)
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                Log.d("slm==", "grey value passcode in retry==$mGreyValueForPasscode")
                Log.d("slm==", "grey value fp in retry==$mGreyValueForFP")

                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.addListenerForUI("sendMessagesForFPandPCLock", this@SendMessagesForFPandPCLock)
                if (mPassCodeOrFingerPrint == "PASSCODE") {
                    resetPasscodeBooleans()
                    // Passcode grey values 1 to 7 map to the same steps as in mainFuncToSendMsg.
                    // For 1 and 3 the message is chosen by mType, e.g. grey 1 with Temporary
                    // resends the Temporary slot message.
                    if (mGreyValueForPasscode == "1") {
                        setUpPdialog1(R.string.adding_passcode_access_for_user)
                        mGreyValueForPasscode = "1"
                        if (mType!!.equals("Permanent", ignoreCase = true))
                            defaultPermanentMsg()
                        else if (mType!!.equals("Temporary", ignoreCase = true))
                            defaultTemporaryMsg()
                        else if (mType!!.equals("Time Bound", ignoreCase = true))
                            defaultTimeBndMsg()
                    } else if (mGreyValueForPasscode == "2") {
                        setUpPdialog1(R.string.editing_pin)
                        mGreyValueForPasscode = "2"
                        PCMsgToEditPin()
                    } else if (mGreyValueForPasscode == "3") {
                        mGreyValueForPasscode = "3"
                        setUpPdialog1(R.string.updating_time_slot)
                        if (mType!!.equals("Permanent", ignoreCase = true))
                            defaultTempTmndToPermanentMsg()
                        else if (mType!!.equals("Temporary", ignoreCase = true))
                            defaultTemporaryMsg()
                        else if (mType!!.equals("Time Bound", ignoreCase = true))
                            defaultTimeBndMsg()
                    } else if (mGreyValueForPasscode == "4") {
                        setUpPdialog1(R.string.updating_pin)
                        mGreyValueForPasscode = "4"
                        PCMsgToEditPin()
                    } else if (mGreyValueForPasscode == "5") {
                        mGreyValueForPasscode = "5"
                        setUpPdialog1(R.string.removing_passcode_access_for_user)

                        defaultPCDeleteMsg()
                    } else if (mGreyValueForPasscode.equals("6", ignoreCase = true)) {
                        setUpPdialog1(R.string.enabling_user)
                        mGreyValueForPasscode = "6"
                        defaultEnable_DisableMsg("0")
                    } else if (mGreyValueForPasscode.equals("7", ignoreCase = true)) {
                        setUpPdialog1(R.string.disabling_user)
                        mGreyValueForPasscode = "7"
                        defaultEnable_DisableMsg("1")
                    }

                    if (timer1 != null)
                        timer1?.cancel()
                    Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
                    // Passcode resends wait 15 s for a reply, and fingerprint resends wait 30 s.
                    timer1 = Timer1(15000, 15000, "firstTime")
                    timer1?.start()
                } else if (mPassCodeOrFingerPrint!!.equals("FINGERPRINT", ignoreCase = true)) {
                    resetFPBooleans()
                    // Fingerprint grey values: 1 and 2 add a slot, 3 resends the slot message, 5
                    // and 6 delete a slot, 7 and 8 edit a slot, 9 and 10 enable or disable. Grey
                    // 0, set after a finished delete, resends nothing.
                    if (mGreyValueForFP == "1") {

                        setUpPdialog1(R.string.adding_fp1)
                        defaultFingerPrintAddMsg("1")

                    } else if (mGreyValueForFP == "2") {
                        setUpPdialog1(R.string.adding_fp2)
                        defaultFingerPrintAddMsg("2")
                    } else if (mGreyValueForFP == "3") {
                        setUpPdialog1(R.string.updating_time_slot)
                        if (mType!!.equals("Permanent", ignoreCase = true)) {
                            if (mNameExists)
                                defaultTempTmndToPermanentMsg()
                            else
                                defaultTempTmndToPermanentMsg()
                        } else if (mType!!.equals("Temporary", ignoreCase = true)) {
                            defaultTemporaryMsg()
                        } else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                            defaultTimeBndMsg()
                        }
                    } else if (mGreyValueForFP == "5") {
                        setUpPdialog1(R.string.deleting_fp1)
                        defaultFPDeleteMsg("1")
                    } else if (mGreyValueForFP == "6") {
                        setUpPdialog1(R.string.adding_fp2)
                        defaultFPDeleteMsg("2")
                    } else if (mGreyValueForFP == "7") {
                        setUpPdialog1(R.string.editing_fp1)
                        defaultFingerPrintEditMsg("1")
                    } else if (mGreyValueForFP == "8") {
                        setUpPdialog1(R.string.editing_fp2)
                        defaultFingerPrintEditMsg("2")
                    } else if(mGreyValueForFP=="9") {
                        setUpPdialog1(R.string.enabling_user)
                        mGreyValueForFP="9"
                        defaultEnable_DisableMsg("0")
                    }

                    else if(mGreyValueForFP=="10") {
                        setUpPdialog1(R.string.disabling_user)
                        mGreyValueForFP="10"
                        defaultEnable_DisableMsg("1")
                    }

                    if (timer1 != null)
                        timer1?.cancel()
                    Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
                    timer1 = Timer1(30000, 30000, "firstTime")
                    timer1?.start()
                }

            }
            builder1.setNegativeButton(R.string.cancel)
            { dialogInterface, _ ->
                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                // Only a DELETE stores the grey value as the status: 5 for a passcode, 5 or 6 for
                // a fingerprint slot. A later RETRY reads that status back and sends the same
                // delete.
                if (mPassCodeOrFingerPrint == "PASSCODE") {
                    if (mOperation == "DELETE") {
                        val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                        this.databaseManager?.updatePasscodeStatus(mSerialNumberSent!!, lockUserId!!, mGreyValueForPasscode.toInt())
                    } else if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                        informListenersForLockAlerts("Failed", "NA", mOperation)
                    }
                } else if (mPassCodeOrFingerPrint == "FINGERPRINT") {
                    if (mOperation == "DELETE") {
                        val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                        this.databaseManager?.updateFingerprintStatus(mSerialNumberSent!!, lockUserId!!, mGreyValueForFP.toInt())
                    } else if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                        informListenersForLockAlerts("Failed", "NA", mOperation)
                    }
                }
                dialogInterface.dismiss()
            }

            builder1.setCancelable(false)
            builder1.create()
            builder1.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Writes the change to the remote lock access table. The work is subscribed on the IO
    // scheduler and observed on the main thread; success is ignored and errors are only printed.
    // serialNum must be non-null.
    fun updateLockAccessTable(serialNum: String?, userId: Int, value: String, operation: String) {
        Log.d("slm==", "updateLockAccessTable called, value==$value operation==$operation")
        val accessTableUpdater = UpdateLockAccessTable(mContext)
        accessTableUpdater.updateLockAccessTable(serialNum!!, userId, value, operation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                }, {
                    it.printStackTrace()
                })


    }

    // Listeners live in the companion map, which every instance shares. An empty key or a null
    // callback is ignored, and adding the same key again replaces the earlier callback.
    fun addListenerForLockAlerts(key:String,callBackForLockAlerts: CallBackForLockAlerts?) {
        if((!TextUtils.isEmpty(key))&&(callBackForLockAlerts!=null))
        {
            callBackForLockAlertsHashMap[key] = callBackForLockAlerts
        }
    }

    fun removeListenersForLockAlerts(key: String) {
        if((!TextUtils.isEmpty(key)))
        {
            callBackForLockAlertsHashMap.remove(key)
        }
    }


    // Calls every registered listener with the same arguments, in HashMap order. The codes passed
    // are reply codes such as U, 017, 205, 013 and 002, or local ones such as NoResponse,
    // LockBusy, Failed, UnknownFailure and BACK.
    fun informListenersForLockAlerts(messageValue: String, userId: String, operation: String) {
        for ((_, value1) in callBackForLockAlertsHashMap) {
            value1.displayLockAlerts(messageValue, userId, operation)
        }
    }

    companion object
    {

        // Shared by every instance. It is set by sendMessage and by Yes on the same-name dialog,
        // and read by the ADDUSER and ADDFP reply handlers and by the add-slot-2 dialog.
        private var mNameExists=false
        private val callBackForLockAlertsHashMap = HashMap<String, CallBackForLockAlerts>()

    }

    override fun connectionStatus(status: Int) {
        TODO("not implemented")
    }

    override fun subscribeStatus() {
        TODO("not implemented")
    }


    // Reply entry from AWSSubscriptionAndFeedback, with the lock serial and a text of the form
    // UAT-code. The response must be non-null because of the !! in the logs.
    override fun refreshList(serialNumber: String?, response: String?)
    {
        Log.d("slm==","ISM, refreshList called")
        Log.d("slm==","ISM, refreshList response=="+response!!)
        Log.d("slm==","ISM, refreshList msgToSend=="+mMessageToSend!!)
        Log.d("slm==","ISM, refreshList serial num=="+serialNumber)

        // The handling runs on the main looper, so dialogs and timers are touched there, and each
        // Handler() created inside binds to that looper.
        Handler(Looper.getMainLooper()).post{
            // Replies from another lock are dropped.
            if(mSerialNumberSent==serialNumber)
            {
                // Drop trailing empty parts, as a plain split would
                val responseToCompare = response.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The reply needs at least two dash-separated parts. "UAT-U12" splits into UAT and
                // U12, and "UAT-008-" into UAT and 008 once the trailing empty part is dropped.
                Log.d("slm==", "ISM, obj==" + (responseToCompare[0])+ " responseToCompare=="+(responseToCompare[1]))

                // Only replies whose first part is UAT, ignoring case, are handled; all others are
                // dropped.
                if ((responseToCompare[0]).equals("UAT",ignoreCase = true))
                {

                    if (mCheckUATInShadow)
                    {
                        // The first UAT reply after sendMessage answers the shadow check: the flag
                        // is cleared and Timer2 cancelled, so this happens once per request. A
                        // code of 008 ends with the lock-is-busy alert, and any other code lets
                        // mainFuncToSendMsg send the message.
                        mCheckUATInShadow = false
                        if (timer2 != null)
                            timer2?.cancel()

                        if (responseToCompare[1] != "008") {
                            mainFuncToSendMsg()
                            return@post
                        }
                        else
                        {
                            dismissPdialog1()
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            if (mOperation.equals("ENABLE", ignoreCase = true) || mOperation.equals("DISABLE", ignoreCase = true)) {
                                informListenersForLockAlerts("LockBusy", "NA", mOperation)
                            }
                            showAlertForLock(R.string.lock_is_busy)
                            return@post
                        }

                    }
                    // ADDUSER replies. 008 extends the wait, a U reply saves the passcode and
                    // moves on to the slot or to success, and the remaining codes each show an
                    // alert and end the exchange.
                    if (mMessageToSend == "ADDUSER")
                    {
                        if (timer1 != null) {
                            timer1!!.cancel()

                        }
                        var awsFeedback: AWSSubscriptionAndFeedback? = null
                        if (responseToCompare[1] == "205")
                        {
                            // 205 ends the exchange at once with the not-connected alert.
                            dismissPdialog1()
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            showAlertForLock(R.string.lock_not_connected_to_internet)
                            return@post
                        }
                        else if (responseToCompare[1] == "008")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()

                            }
                            Log.d("slm==", "timer1 started in refresh")
                            // 008 restarts Timer1 as secondTime for 15 s and returns, keeping the
                            // listener for the reply that follows.
                            timer1 = Timer1(15000, 15000, "secondTime")
                            timer1!!.start()
                            return@post

                        }
                        else if (responseToCompare[1].startsWith("U"))
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            // A reply starting with "U" carries the lock's user id after the
                            // letter, e.g. "U12" gives uid "12" and userId 12. toInt throws
                            // unless the rest is a decimal Int.
                            val uid = responseToCompare[1].substring(1)
                            val userId = uid.toInt()
                            // Saved with status 0 and this user id before any follow-up step is
                            // sent.
                            mPasscodeModel!!.passcodeStatus = 0
                            mPasscodeModel!!.userId = userId
                            this.databaseManager?.upsertPasscodeData(mPasscodeModel!!)

                            // An existing user, after Yes on the same-name dialog, is asked
                            // whether to update the time slot instead of having it sent
                            // automatically.
                            if (mNameExists) {
                                dismissPdialog1()
                                showAlertToAskForTSSettings(uid)
                                return@post
                            } else {
                                if (mOperation == "ADD" || mOperation == "ONLY_TS_EDIT" || mOperation == "PIN_TS_EDIT") {

                                    // After a PIN edit the next step is the slot message, so grey
                                    // 4 becomes 3 and a retry then resends the slot and not the
                                    // PIN.
                                    if (mOperation == "PIN_TS_EDIT" || mGreyValueForPasscode == "4") {

                                        mGreyValueForPasscode = "3"
                                    }

                                    // Temporary and Time Bound send their slot message 2 s later
                                    // through a Handler on the main looper, and Timer1 restarts
                                    // for 30 s. The reply then goes through the TIMEBND/TEMP
                                    // table.
                                    if (mType!!.equals("Temporary", ignoreCase = true) || mType!!.equals("Time Bound", ignoreCase = true))
                                    {
                                        // The progress text says adding for ADD and updating for
                                        // the edits.
                                        setUpPdialog1(if (mOperation == "ADD") R.string.adding_time_slot else R.string.updating_time_slot)
                                        resetPasscodeBooleans()
                                        if (mType!!.equals("Temporary", ignoreCase = true)) {
                                            mGreyValueForPasscode = "3"
                                            val handler = Handler()
                                            Log.d("slm==", "handle started")
                                            val r = Runnable {
                                                Log.d("slm==", "message sent after 2 sec")
                                                defaultTemporaryMsg()
                                            }
                                            handler.postDelayed(r, 2000)
                                        } else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                                            mGreyValueForPasscode = "3"

                                            val handler = Handler()
                                            Log.d("slm==", "handle started")
                                            val r = Runnable {
                                                Log.d("slm==", "message sent after 2 sec")
                                                defaultTimeBndMsg()
                                            }
                                            handler.postDelayed(r, 2000)

                                        }
                                        if (timer1 != null) {
                                            timer1!!.cancel()
                                        }
                                        timer1 = Timer1(30000, 30000, "firstTime")
                                        timer1?.start()
                                        return@post
                                    }
                                    else if (mType!!.equals("Permanent", ignoreCase = true))
                                    {

                                        // A Permanent ADD ends here: insertPassCodeDetailsInDb
                                        // saves the passcode again and writes UPDATE_ALL, followed
                                        // by success with pop-back.
                                        if (mOperation == "ADD")
                                        {
                                            dismissPdialog1()
                                            insertPassCodeDetailsInDb(uid)
                                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                            showAlertForLockAndPopBack(R.string.passcode__access_added_successfully, null)

                                        }
                                        else if (mOperation == "ONLY_TS_EDIT" || mOperation == "PIN_TS_EDIT") {
                                            // A Permanent slot edit sends the 42-zero permanent
                                            // slot message 2 s later with grey 3.
                                            setUpPdialog1(R.string.updating_time_slot)
                                            resetPasscodeBooleans()
                                            mGreyValueForPasscode = "3"
                                            val handler = Handler()
                                            Log.d("slm==", "handle started")
                                            val r = Runnable {
                                                Log.d("slm==", "message sent after 2 sec")
                                                defaultTempTmndToPermanentMsg()
                                            }
                                            handler.postDelayed(r, 2000)

                                        }
                                        if (timer1 != null) {
                                            timer1!!.cancel()
                                        }
                                        Log.d("slm==", "progressCountDownTimer1 started in LockHomeScreen")
                                        timer1 = Timer1(30000, 30000, "firstTime")
                                        timer1?.start()
                                        return@post
                                    }
                                } else if (mOperation == "ONLY_PIN_EDIT")
                                {
                                    // A PIN-only edit is complete once the U reply arrives, and
                                    // the user name is added to the success text.
                                    if (timer1 != null)
                                    {
                                        timer1!!.cancel()
                                    }
                                    dismissPdialog1()
                                    showAlertForLockAndPopBack(R.string.passcode_settings_updated_successfully_for_user, mName!!)
                                    awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                }
                            }

                        }

                        else if (responseToCompare[1] == "018")
                        {
                            // Codes 018, 002, 024 and 013 each map to a fixed alert and end the
                            // exchange.
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            showAlertForLock(R.string.passcode_already_assigned)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)

                        }
                        else if (responseToCompare[1] == "002")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()

                            }
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "024")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            showAlertForLock(R.string.enter_correct_pin)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "013")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "014" || responseToCompare[1] == "021")
                        {
                            // 014 and 021 both lead to the same-name question. The listener stays
                            // registered so that the edit sent on Yes gets its reply.
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            showAlertForLockIfSameNameExists("User  " + this.mName + ",already exists do you want to add Passcode for the same user?")
                            return@post
                        } else {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            // Any other code shows a generic error and ends the exchange.
                            showAlertForLock(R.string.something_went_wrong)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        // Branches that set awsFeedback end the exchange by removing the UI listener
                        // here. Branches that return early keep it registered for a further reply.
                        awsFeedback?.removeListenersForUI("sendMessagesForFPandPCLock")
                    }
                    else if (mMessageToSend == "TIMEBND/TEMP")
                    {
                        // TIMEBND/TEMP replies, for the slot messages of all three types.
                        if (timer1 != null)
                            timer1!!.cancel()
                        var awsFeedback: AWSSubscriptionAndFeedback? = null
                        if (responseToCompare[1] == "205")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_not_connected_to_internet)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "008")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            Log.d("slm==", "timer1 started in refresh")
                            // 008 waits 15 s more as secondTime, after which the retry dialog can
                            // resend the slot step.
                            timer1 = Timer1(15000, 15000, "secondTime")
                            timer1!!.start()
                            return@post
                        }
                        else if (responseToCompare[1][0] == ('U'))
                        {
                            val uid = responseToCompare[1].substring(1)
                            dismissPdialog1()
                            // For passcodes a U reply completes the request: status 0, UPDATE_ALL
                            // and success with the user name.
                            if (mPassCodeOrFingerPrint==("PASSCODE"))
                            {
                                insertPassCodeDetailsInDb(uid)
                                showAlertForLockAndPopBack(R.string.passcode_settings_updated_successfully_for_user, mName!!)
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                            else if (mPassCodeOrFingerPrint==("FINGERPRINT"))
                            {
                                // For fingerprints the model is saved with status 0 under the uid.
                                // ADD and E_EDIT_FP1_FP2 write UPDATE_ALL, and UPDATE_TS writes
                                // only UPDATE_ONLY_TS.
                                this.mFingerPrintModel!!.fingerPrintStatus = 0
                                this.mFingerPrintModel!!.userId = uid.toInt()
                                val isSaved = this.databaseManager!!.saveFingerprintData(this.mFingerPrintModel!!)
                                Log.d("slm==", "ISM, refreshList in timebnd saveFingerprintData==" + isSaved)
                                if (mOperation == "ADD" || mOperation == "E_EDIT_FP1_FP2")
                                {
                                    updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ALL")
                                    showAlertForLockAndPopBack(R.string.fingerprint1_added_successfully, null)
                                    awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                }
                                else if (mOperation == "UPDATE_TS")
                                {
                                    updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ONLY_TS")
                                    showAlertForLockAndPopBack(R.string.timeslot_updated_successfully, null)
                                    awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                }
                            }
                        }
                        else if (responseToCompare[1] == "002")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "024")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.enter_correct_pin)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "013")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "017")
                        {
                            // For 017 the user is added again: passcodes resend the permanent add
                            // with grey 1, and fingerprints resend the slot 1 add with grey 1.
                            // Each goes out 2 s later with a 15 s firstTime timer, and the
                            // listener stays.
                            setUpPdialog1(R.string.adding_user_as_user_does_not_exists)

                            if (mPassCodeOrFingerPrint == ("PASSCODE"))
                            {
                                resetPasscodeBooleans()
                                mGreyValueForPasscode = "1"
                                val handler = Handler()
                                Log.d("slm==", "handle started")
                                val r = Runnable {
                                    Log.d("slm==", "message sent after 2 sec")
                                    defaultPermanentMsg()
                                }
                                handler.postDelayed(r, 2000)

                            }
                            else if (mPassCodeOrFingerPrint == ("FINGERPRINT"))
                            {
                                resetFPBooleans()

                                mGreyValueForFP = "1"
                                val handler = Handler()
                                Log.d("slm==", "handle started")
                                val r = Runnable {
                                    Log.d("slm==", "message sent after 2 sec")
                                    defaultFingerPrintAddMsg("1")
                                }
                                handler.postDelayed(r, 2000)


                            }
                            if (timer1 != null)
                            {
                                timer1!!.cancel()
                            }
                            Log.d("slm==", "timer1 started in refresh")
                            timer1 = Timer1(15000, 15000, "firstTime")
                            timer1?.start()
                            return@post
                        }
                        else
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        awsFeedback?.removeListenersForUI("sendMessagesForFPandPCLock")
                    }
                    else if (mMessageToSend == "DELETE")
                    {
                        // DELETE replies. As in ENABLE_DISABLE, 008 restarts Timer1 as firstTime,
                        // so a second wait ends with the not-connected alert and not with the
                        // retry dialog.
                        if (timer1 != null)
                            timer1!!.cancel()
                        var awsFeedback: AWSSubscriptionAndFeedback? = null
                        if (responseToCompare[1] == "205")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_not_connected_to_internet)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "008")
                        {

                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            timer1 = Timer1(15000, 15000, "firstTime")
                            timer1?.start()
                            return@post
                        }
                        else if (responseToCompare[1] == "002")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "013")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "017")
                        {
                            // 017 is handled as already removed on the lock. The local rows are
                            // cleared as the operation requires, and listeners get 017 with the
                            // operation name.
                            if (timer1 != null)
                                timer1!!.cancel()

                            if (mOperation == "DELETE")
                            {
                                if (mPassCodeOrFingerPrint == ("PASSCODE"))
                                {
                                    dismissPdialog1()
                                    val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                    this.databaseManager?.deletePasscode(mSerialNumberSent!!, lockUserId!!)
                                    showAlertForLockSuccess(R.string.user_already_deleted)
                                    informListenersForLockAlerts("017", "NA", "DELETE")
                                    awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                }
                                else if (mPassCodeOrFingerPrint == ("FINGERPRINT"))
                                {
                                    // Only a whole-user DELETE, marked by grey 5 or 6, clears both
                                    // slots at once and resets the grey value to 0.
                                    if (mGreyValueForFP == "5" || mGreyValueForFP == "6")
                                    {
                                        val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                        this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId!!, false)
                                        this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                        this.databaseManager?.getFP2Val(mSerialNumberSent!!, lockUserId)
                                        mGreyValueForFP = "0"
                                        dismissPdialog1()
                                        showAlertForLockSuccess(R.string.user_already_deleted)
                                        informListenersForLockAlerts("017", "NA", "DELETE")
                                        awsFeedback = AWSSubscriptionAndFeedback(mContext)

                                    }
                                }
                            }
                            else if (mOperation == "E_DELETE_FP1")
                            {
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId!!, false)
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.user_already_deleted)
                                informListenersForLockAlerts("017", "NA", "E_DELETE_FP1")
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                            else if (mOperation == "E_DELETE_FP2")
                            {
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId!!, false)
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.user_already_deleted)
                                informListenersForLockAlerts("017", "NA", "E_DELETE_FP2")
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                            else if (mOperation == "DELETE_APP_USER")
                            {
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.app_user_deleted_successfully)
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.removeAppUser(mSerialNumberSent!!, lockUserId!!)
                                informListenersForLockAlerts("017", "NA", "DELETE_APP_USER")
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                        }
                        else if (responseToCompare[1][0] == ('U'))
                        {
                            if (timer1 != null)
                                timer1!!.cancel()

                            // The uid after U is used only for the access-table call; the local
                            // rows are found by serial and name.
                            val uid = responseToCompare[1].substring(1)
                            if (mOperation == "DELETE")
                            {
                                if (mPassCodeOrFingerPrint == ("PASSCODE"))
                                {
                                    // A passcode DELETE removes the local row, tells listeners U
                                    // with DELETE, and writes DELETE to the access table with the
                                    // uid from the reply.
                                    dismissPdialog1()
                                    val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                    this.databaseManager?.deletePasscode(mSerialNumberSent!!, lockUserId!!)
                                    informListenersForLockAlerts("U", "NA", "DELETE")
                                    updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "PASSCODE", "DELETE")
                                    showAlertForLockSuccess(R.string.user_deleted_success)
                                }
                                else if (mPassCodeOrFingerPrint == ("FINGERPRINT"))
                                {
                                    // Grey 5 means slot 1 was just removed. If slot 2 is still
                                    // stored, its delete goes out 2 s later and sets grey 6,
                                    // because mOperation is DELETE. Example with both slots
                                    // stored: U7 clears slot 1 and sends the slot 2 delete, then
                                    // the next U7 clears slot 2 and reports success.
                                    if (mGreyValueForFP == "5")
                                    {
                                        val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                        this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId!!, false)
                                        val fp2Status = this.databaseManager?.getFP2Val(mSerialNumberSent!!, lockUserId)!!
                                        when (fp2Status) {
                                            1 -> {
                                                val handler = Handler()
                                                Log.d("slm==", "handle started")
                                                val r = Runnable {
                                                    Log.d("slm==", "message sent after 2 sec")
                                                    defaultFPDeleteMsg("2")
                                                }
                                                handler.postDelayed(r, 2000)
                                                return@post

                                            }

                                            0 -> {
                                                mGreyValueForFP = "0"
                                                dismissPdialog1()
                                                showAlertForLockSuccess(R.string.user_deleted_success)
                                                updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "DELETE")
                                                informListenersForLockAlerts("U", "NA", "DELETE")
                                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                            }
                                        }

                                    }
                                    else if (mGreyValueForFP == "6")
                                    {
                                        val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                        this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId!!, false)
                                        mGreyValueForFP = "0"
                                        dismissPdialog1()
                                        showAlertForLockSuccess(R.string.user_deleted_success)
                                        updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "DELETE")
                                        informListenersForLockAlerts("U", "NA", "DELETE")
                                        awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                    }
                                }
                            }
                            else if (mOperation == "E_DELETE_FP1")
                            {
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId!!, false)
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.fingerprint_deleted_successfully)
                                // A single-slot delete updates only that slot's entry in the
                                // access table.
                                updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP1")
                                informListenersForLockAlerts("U", "NA", "E_DELETE_FP1")
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                            else if (mOperation == "E_DELETE_FP2")
                            {
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId!!, false)
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.fingerprint_deleted_successfully)
                                updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "FINGERPRINT", "UPDATE_ONLY_FP2")
                                informListenersForLockAlerts("U", "NA", "E_DELETE_FP2")
                                awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            }
                            else if (mOperation == "DELETE_APP_USER")
                            {
                                dismissPdialog1()
                                showAlertForLockSuccess(R.string.app_user_deleted_successfully)
                                informListenersForLockAlerts("U", "NA", "DELETE_APP_USER")
                                // This branch removes the UI listener itself, so awsFeedback stays null
                                // and the removal after the chain does nothing extra.
                                AWSSubscriptionAndFeedback(mContext).removeListenersForUI("sendMessagesForFPandPCLock")
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.removeAppUser(mSerialNumberSent!!, lockUserId!!)
                                // The app user is removed locally and then in the access table,
                                // with an empty operation.
                                updateLockAccessTable(this.mSerialNumberSent, uid.toInt(), "APP_USER", "")

                            }

                        }
                        else {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        awsFeedback?.removeListenersForUI("sendMessagesForFPandPCLock")
                    }
                    else if (mMessageToSend!!.equals("ADDFP", ignoreCase = true))
                    {
                        // ADDFP replies. Timer1 is not cancelled for all codes up front: each
                        // branch cancels it itself, and 101 leaves it running.
                        var awsFeedback: AWSSubscriptionAndFeedback? = null
                        if (responseToCompare[1] == "205")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_not_connected_to_internet)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "008")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            Log.d("slm==", "timer1 started in refresh")
                            // 008 waits 30 s more as secondTime.
                            timer1 = Timer1(30000, 30000, "secondTime")
                            timer1!!.start()
                            return@post
                        }
                        else if (responseToCompare[1] == "015")
                        {
                            // Codes 015, 012, 013, 016, 019 and 104 each show their own alert and
                            // end the exchange; 002 shows denied.
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.timeout)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "012")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.battery_low)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "013")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "002")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            showAlertForLock(R.string.denied)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "014" || responseToCompare[1] == "021")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLockIfSameNameExists("User " + this.mName + ",aready exists do you want to add FingerPrint for the same user?")
                            return@post
                        }
                        else if (responseToCompare[1] == "016")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.process_failed)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "101")
                        {
                            // 101 only changes the progress text and keeps waiting for the next
                            // reply with the same timer and listener.
                            setUpPdialog1(R.string.fingerprint1_captured)
                            return@post
                        }
                        else if (responseToCompare[1] == "015")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.timeout)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "019")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.fingerprint_already_exists)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "104")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            dismissPdialog1()
                            showAlertForLock(R.string.fingerprint_mismatch)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1] == "015")
                        {
                            if (timer1 != null)
                                timer1!!.cancel()
                            showAlertForLock(R.string.timeout)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        else if (responseToCompare[1][0] == ('U')) {
                            if (timer1 != null)
                                timer1!!.cancel()
                            // uid is the text after U and userId its Int value; the conversion
                            // throws for text that is not a decimal Int.
                            val uid = responseToCompare[1].substring(1)
                            val userId = uid.toInt()
                            // ADD and E_EDIT_FP1_FP2 continue by mFingerPrintNumber. The other E_
                            // operations set one slot, write its access-table entry and end with
                            // success.
                            if (mOperation == "ADD" || mOperation == "E_EDIT_FP1_FP2")
                            {
                                if (mFingerPrintNumber.equals("1", ignoreCase = false))
                                {
                                    // Slot 1 is upserted before slot 2 is read for the same user
                                    // id, so the check sees the stored value of slot 2.
                                    this.mFingerPrintModel!!.fingerprint1 = true
                                    this.mFingerPrintModel!!.fingerPrintStatus = 0
                                    this.mFingerPrintModel!!.userId = userId
                                    this.databaseManager?.upsertFingerPrintData(this.mFingerPrintModel!!, "1")
                                    val fp2Value = this.databaseManager?.getFP2Val(this.mSerialNumberSent!!, userId)!!
                                    // If slot 2 is empty, the user is asked whether to add it. If
                                    // it is stored, Temporary and Time Bound go on to the slot
                                    // message, and the other types end with both slots saved.
                                    if (fp2Value == 0)
                                    {
                                        dismissPdialog1()
                                        if (timer1 != null)
                                            timer1!!.cancel()
                                        showAlertToAskToAddFp2(R.string.fp1_added_success_do_you_want_to_add_fp2, uid)
                                        return@post
                                    }
                                    else
                                    {
                                        resetFPBooleans()
                                        if (timer1 != null)
                                            timer1!!.cancel()
                                        if (mType!!.equals("Temporary", ignoreCase = true)) {
                                            mGreyValueForFP = "3"
                                            setUpPdialog1(R.string.adding_time_slot)

                                            val handler = Handler()
                                            Log.d("slm==", "handle started")
                                            val r = Runnable {
                                                Log.d("slm==", "message sent after 2 sec")
                                                defaultTemporaryMsg()
                                            }
                                            handler.postDelayed(r, 2000)


                                            if (timer1 != null) {
                                                timer1!!.cancel()
                                            }
                                            timer1 = Timer1(30000, 30000, "firstTime")
                                            timer1?.start()
                                            return@post
                                        }
                                        else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                                            mGreyValueForFP = "3"
                                            setUpPdialog1(R.string.adding_time_slot)

                                            val handler = Handler()
                                            Log.d("slm==", "handle started")
                                            val r = Runnable {
                                                Log.d("slm==", "message sent after 2 sec")
                                                defaultTimeBndMsg()
                                            }
                                            handler.postDelayed(r, 2000)

                                            if (timer1 != null) {
                                                timer1!!.cancel()
                                            }
                                            timer1 = Timer1(30000, 30000, "firstTime")
                                            timer1?.start()
                                            return@post
                                        }
                                        else
                                        {
                                            // Both slots stored and no slot message needed: the
                                            // model is saved, UPDATE_ALL is written, listeners get
                                            // U and the exchange ends without a success alert.
                                            if (timer1 != null)
                                                timer1!!.cancel()
                                            dismissPdialog1()
                                            informListenersForLockAlerts("U", "NA", "NA")
                                            this.mFingerPrintModel!!.fingerprint1 = true
                                            this.mFingerPrintModel!!.fingerprint2 = true
                                            this.mFingerPrintModel!!.fingerPrintStatus = 0
                                            this.mFingerPrintModel!!.userId = uid.toInt()
                                            val saved = this.databaseManager?.saveFingerprintData(this.mFingerPrintModel!!)
                                            Log.d("slm==", "ISM, refreshList saveFingerprintData==" + saved!!)
                                            updateLockAccessTable(this.mSerialNumberSent,userId,"FINGERPRINT","UPDATE_ALL")
                                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                            return@post
                                        }
                                    }
                                }
                                else if (mFingerPrintNumber == "2")
                                {
                                    // Slot 2 is upserted. An existing user is asked about time
                                    // slots; otherwise Temporary and Time Bound send the slot
                                    // message 2 s later, and other types end with success.
                                    this.mFingerPrintModel!!.fingerprint2 = true
                                    this.mFingerPrintModel!!.fingerPrintStatus = 0
                                    this.mFingerPrintModel!!.userId = userId
                                    this.databaseManager?.upsertFingerPrintData(this.mFingerPrintModel!!, "2")
                                    if (mNameExists)
                                    {
                                        dismissPdialog1()
                                        if (timer1 != null) {
                                            timer1!!.cancel()
                                        }
                                        showAlertToAskForTSSettings(uid)
                                        return@post
                                    }

                                    if (timer1 != null) {
                                        timer1!!.cancel()
                                    }
                                    resetFPBooleans()
                                    if (mType!!.equals("Temporary", ignoreCase = true)) {
                                        mGreyValueForFP = "3"
                                        setUpPdialog1(R.string.adding_time_slot)

                                        val handler = Handler()
                                        Log.d("slm==", "handle started")
                                        val r = Runnable {
                                            Log.d("slm==", "message sent after 2 sec")
                                            defaultTemporaryMsg()
                                        }
                                        handler.postDelayed(r, 2000)

                                        if (timer1 != null) {
                                            timer1!!.cancel()
                                        }
                                        timer1 = Timer1(30000, 30000, "firstTime")
                                        timer1?.start()
                                        return@post
                                    }
                                    else if (mType!!.equals("Time Bound", ignoreCase = true)) {
                                        mGreyValueForFP = "3"
                                        setUpPdialog1(R.string.adding_time_slot)

                                        val handler = Handler()
                                        Log.d("slm==", "handle started")
                                        val r = Runnable {
                                            Log.d("slm==", "message sent after 2 sec")
                                            defaultTimeBndMsg()
                                        }
                                        handler.postDelayed(r, 2000)


                                        if (timer1 != null) {
                                            timer1!!.cancel()
                                        }
                                        timer1 = Timer1(30000, 30000, "firstTime")
                                        timer1?.start()
                                        return@post
                                    }
                                    // Other types end with success and pop-back, then both slots
                                    // are saved with status 0 and UPDATE_ALL is written.
                                    dismissPdialog1()
                                    showAlertForLockAndPopBack(R.string.fingerprint_added_successfully, null)
                                    informListenersForLockAlerts("U", "NA", "NA")
                                    this.mFingerPrintModel!!.fingerprint1 = true
                                    this.mFingerPrintModel!!.fingerprint2 = true
                                    this.mFingerPrintModel!!.fingerPrintStatus = 0
                                    this.mFingerPrintModel!!.userId = uid.toInt()
                                    val isSaved = this.databaseManager?.saveFingerprintData(this.mFingerPrintModel!!)
                                    Log.d("slm==", "ISM, refreshList saveFingerprintData==" + isSaved!!)
                                    updateLockAccessTable(this.mSerialNumberSent,userId,"FINGERPRINT","UPDATE_ALL")
                                    val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                    awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                }
                            }
                            else if (mOperation == "E_EDIT_FP1") {
                                if (timer1 != null) {
                                    timer1!!.cancel()
                                }
                                // Single-slot edits and adds set that slot and the user id in one
                                // call and write only that slot's access-table entry.
                                this.databaseManager?.updateFP1ValAndUserID(this.mSerialNumberSent!!, true, userId)
                                updateLockAccessTable(this.mSerialNumberSent, userId, "FINGERPRINT", "UPDATE_ONLY_FP1")
                                dismissPdialog1()
                                informListenersForLockAlerts("U", "NA", "E_EDIT_FP1")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                showAlertForLockSuccess(R.string.fingerprint_1_edited_success)
                            }
                            else if (mOperation == "E_EDIT_FP2")
                            {
                                if (timer1 != null) {
                                    timer1!!.cancel()
                                }
                                this.databaseManager?.updateFP2ValAndUserID(this.mSerialNumberSent!!, true, userId)
                                dismissPdialog1()
                                updateLockAccessTable(this.mSerialNumberSent, userId, "FINGERPRINT", "UPDATE_ONLY_FP2")
                                informListenersForLockAlerts("U", "NA", "E_EDIT_FP2")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                showAlertForLockSuccess(R.string.fingerprint2_edit_success)

                            }
                            else if (mOperation == "E_ADD_FP1")
                            {
                                if (timer1 != null) {
                                    timer1!!.cancel()
                                }
                                this.databaseManager?.updateFP1ValAndUserID(this.mSerialNumberSent!!, true, userId)
                                dismissPdialog1()
                                updateLockAccessTable(this.mSerialNumberSent, userId, "FINGERPRINT", "UPDATE_ONLY_FP1")
                                informListenersForLockAlerts("U", "NA", "E_ADD_FP1")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                showAlertForLockSuccess(R.string.fingerprint1_added_successfully)
                            }
                            else if (mOperation == "E_ADD_FP2")
                            {
                                if (timer1 != null) {
                                    timer1!!.cancel()
                                }

                                this.databaseManager?.updateFP2ValAndUserID(this.mSerialNumberSent!!, true, userId)
                                updateLockAccessTable(this.mSerialNumberSent, userId, "FINGERPRINT", "UPDATE_ONLY_FP2")
                                dismissPdialog1()
                                informListenersForLockAlerts("U", "NA", "E_ADD_FP2")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                                showAlertForLockSuccess(R.string.fingerprint2_added_successfully)
                            }
                        }
                        else {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong)
                            awsFeedback = AWSSubscriptionAndFeedback(mContext)
                        }
                        awsFeedback?.removeListenersForUI("sendMessagesForFPandPCLock")
                    }
                    else if (mMessageToSend == "ENABLE_DISABLE")
                    {
                        // ENABLE_DISABLE replies. Most ending branches also pass the code and
                        // mOperation to the lock-alert listeners.
                        if (timer1 != null) {
                            timer1!!.cancel()
                        }
                        // 205 tells listeners 205 and ends the exchange.
                        if (responseToCompare[1] == "205")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.lock_not_connected_to_internet)
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            informListenersForLockAlerts("205", "NA", mOperation)
                            return@post
                        }
                        else if (responseToCompare[1] == "008")
                        {
                            if (timer1 != null) {
                                timer1!!.cancel()
                            }
                            // 008 restarts Timer1 as firstTime for 15 s.
                            timer1 = Timer1(15000, 15000, "firstTime")
                            timer1?.start()
                            return@post
                        }
                        else if (responseToCompare[1] == "013")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.register_your_handset)
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            informListenersForLockAlerts("013", "NA", mOperation)
                        }
                        else if (responseToCompare[1] == "002")
                        {
                            dismissPdialog1()
                            showAlertForLock(R.string.denied)
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            informListenersForLockAlerts("002", "NA", mOperation)
                        }
                        else if (responseToCompare[1].startsWith("U"))
                        {
                            dismissPdialog1()
                            val uid = responseToCompare[1].substring(1)
                            val userId = uid.toInt()
                            // The success text depends on the operation and on the DOORBELL name,
                            // and the local enabled flag is set to match.
                            if (mOperation == "ENABLE")
                            {
                                if (mName == "DOORBELL")
                                    showAlertForLockSuccess(R.string.doorbell_enabled_successfully)
                                else
                                    showAlertForLockSuccess(R.string.user_enabled_success)

                                this.databaseManager?.setLockAccessEnabled(this.mSerialNumberSent!!, userId, true)
                            }
                            else if (mOperation == "DISABLE")
                            {
                                if (mName == "DOORBELL")
                                    showAlertForLockSuccess(R.string.doorbell_disabled_successfully)
                                else
                                    showAlertForLockSuccess(R.string.user_disabled_success)
                                this.databaseManager?.setLockAccessEnabled(this.mSerialNumberSent!!, userId, false)
                            }

                            informListenersForLockAlerts("U", "NA", mOperation)
                            // The access table gets ENABLE_DISABLE with an empty operation.
                            updateLockAccessTable(this.mSerialNumberSent, userId, "ENABLE_DISABLE", "")
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                        }
                        else if (responseToCompare[1].equals("017", ignoreCase = true))
                        {
                            // 017 clears the user locally according to the kind of request and
                            // reports it to listeners as DELETE. The APP_USER path clears the
                            // passcode, both slots and the app user.
                            if (mPassCodeOrFingerPrint == ("PASSCODE"))
                            {
                                dismissPdialog1()
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.deletePasscode(mSerialNumberSent!!, lockUserId!!)
                                this.databaseManager?.removeAppUser(mSerialNumberSent!!, lockUserId)
                                showAlertForLock(R.string.user_already_deleted)
                                informListenersForLockAlerts("017", "NA", "DELETE")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            }
                            else if (mPassCodeOrFingerPrint == ("FINGERPRINT"))
                            {
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId!!, false)
                                this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                dismissPdialog1()
                                this.databaseManager?.removeAppUser(mSerialNumberSent!!, lockUserId)
                                showAlertForLock(R.string.user_already_deleted)
                                informListenersForLockAlerts("017", "NA", "DELETE")
                                val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                                awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            }
                            else if (mPassCodeOrFingerPrint == ("APP_USER"))
                            {
                                dismissPdialog1()
                                val lockUserId = this.databaseManager.getLockUserId(mSerialNumberSent!!, mName!!)
                                this.databaseManager?.deletePasscode(mSerialNumberSent!!, lockUserId!!)
                                this.databaseManager?.updateFingerprint1Value(mSerialNumberSent!!, lockUserId, false)
                                this.databaseManager?.updateFingerprint2Value(mSerialNumberSent!!, lockUserId, false)
                                showAlertForLock(R.string.user_already_deleted)
                                this.databaseManager?.removeAppUser(mSerialNumberSent!!, lockUserId)
                                informListenersForLockAlerts("017", "NA", "DELETE")
                            }
                        }
                        else
                        {
                            // Any other code is reported as UnknownFailure and ends the exchange.
                            dismissPdialog1()
                            showAlertForLock(R.string.something_went_wrong)
                            val awsFeedback = AWSSubscriptionAndFeedback(mContext)
                            awsFeedback.removeListenersForUI("sendMessagesForFPandPCLock")
                            informListenersForLockAlerts("UnknownFailure", "NA", mOperation)
                        }
                    }
                }
            }
        }
    }
}
