/*
 * Lets the user create or edit one fingerprint user of a lock, identified by the serial number and
 * user id passed as arguments. onViewCreated loads the stored model as a baseline while the form
 * edits a copy; for an existing user it first refreshes that row from a remote fetch, and a
 * five-second countdown decides whether the result is applied. The save menu item validates the
 * form, checks the 100-user cap and duplicate names, then saveData writes the form into the copy
 * and hands it to SendMessagesForLockFingerPrint with an operation code. Results come back through
 * onFingerprintResultListenerCalled, which updates the enrolment labels or closes the screen.
 */
package com.syroza.internetofthings.views.lock

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.Observable

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchSingleEntryForLockAccessData
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.SendMessagesForLockFingerPrint
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.DateIntervalView
import com.syroza.internetofthings.views.lock.customviews.TimeboundView
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Calendar


/**
 * Acts as its own result listener for SendMessagesForLockFingerPrint; the listener is registered
 * in onViewCreated, so no message may be sent before the view exists.
 */
class AddEditFingerprintFragment : Fragment() ,SendMessagesForLockFingerPrint.SetFingerprintResultListener{

    private var mFingerprintModel = FingerprintModel()         // Actual fingerprint model
    private var mFingerprintClone = FingerprintModel()          // Clone of fingerprint model

    /**
     * Read from the "serialNumber" argument; it scopes every database lookup here, including the
     * duplicate-name checks.
     */
    private var mSerialNumber = ""
    /**
     * Zero means a new user; non-zero shows the enrolled-fingerprint group and starts the remote
     * refresh in onViewCreated.
     */
    private var mFingerPrintUserId = 0
    /**
     * Null for a new user. Its nullness picks the operation code in saveData and lets validateData
     * accept the user's own unchanged name.
     */
    private var mFingerprintName: String? = null
    private lateinit var database: DatabaseManager

    /**
     * True only after the user confirms overwriting an existing user of the same name; it turns
     * "ADD" into "E_EDIT_FP1_FP2" and is passed on to sendMessages. Each save attempt resets it to
     * false first.
     */
    private  var updateData : Boolean = false
    private lateinit var mSendMessagesForLockFingerPrint: SendMessagesForLockFingerPrint
    private var mOperation= "ADD"
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Started in onViewCreated for an existing user; the remote result is applied only while it is
     * ticking.
     */
    private var timer1: CountDownTimer? = null
    /**
     * Set on each tick and cleared on finish, so it stays false until the first tick is delivered
     * and after the countdown ends.
     */
    private var isTimerRunning=false
    /**
     * Set when a remote result arrives in time; Timer1.onFinish reads it to decide whether to
     * report a sync failure.
     */
    private var hasDataSynced =false


    /**
     * Clears and rebuilds every slot row from mFingerprintClone.timeBoundModel, so it must run
     * again after any add or remove on that list for the screen and the delete icons to match.
     */
    private fun createTimeboundList() {
        requireView().findViewById<LinearLayout>(R.id.timeslot_list).removeAllViews()
        for ((index, timeboundModel) in mFingerprintClone.timeBoundModel.withIndex()) {
            val timeboundView = TimeboundView(requireContext())
            timeboundView.timeboundModel = timeboundModel
            // The delete icon shows only while more than one slot exists, so this list cannot be
            // emptied through its own rows.
            timeboundView.findViewById<ImageView>(R.id.timeslot_delete_button).visibility =
                if (mFingerprintClone.timeBoundModel.size > 1) View.VISIBLE else View.GONE
            // Removes this exact model object, then rebuilds so the remaining rows re-evaluate
            // their delete icons and the add-slot group.
            timeboundView.findViewById<ImageView>(R.id.timeslot_delete_button).setOnClickListener {
                mFingerprintClone.timeBoundModel.remove(timeboundModel)
                createTimeboundList()
            }
            // Rows after the first get a top margin from the "twenty" dimension; the first row
            // sits flush.
            if (index>0) {
                val layoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.twenty)
                timeboundView.layoutParams = LinearLayout.LayoutParams(layoutParams)
            }
            requireView().findViewById<LinearLayout>(R.id.timeslot_list).addView(timeboundView)
        }
        // Adding is offered until two slots exist: with one slot the group shows, with two it
        // hides.
        requireView().findViewById<Group>(R.id.add_new_timeslot_group).visibility = if (mFingerprintClone.timeBoundModel.size == 2) View.GONE else View.VISIBLE
    }


    /**
     * Formats milliseconds as 24-hour time, four digits with no separator, in the device time
     * zone; 14:05 becomes "1405", the same form as the stored startTime and endTime it is compared
     * with.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getHHMMFormat(timeInMillis: Long): String {
        return SimpleDateFormat("HHmm").format(Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
        }.time)
    }

    /**
     * Compares the on-screen form with the stored baseline mFingerprintModel, not the clone,
     * returning at the first difference. Dates are checked only for Temporary and slots only for
     * Time Bound; a type switch is caught by the type check before either.
     */
    private fun hasDataChanged(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_name_field).text.toString() != mFingerprintModel.fingerprintName) {
            return true
        }
        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).text.toString() != mFingerprintModel.fingerprintType) {
            return true
        }
        // Other types store "NA" for both dates, so picker values only matter for Temporary.
        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).text.toString() == "Temporary") {
            if (requireView().findViewById<DateIntervalView>(R.id.date_interval).startDate != mFingerprintModel.fingerprintStartDate) {
                return true
            }
            if (requireView().findViewById<DateIntervalView>(R.id.date_interval).endDate != mFingerprintModel.fingerprintEndDate) {
                return true
            }
        }
        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).text.toString() == "Time Bound") {
            val timeslotList = requireView().findViewById<LinearLayout>(R.id.timeslot_list)
            // A slot added or deleted is a change. Slots are compared by position against the
            // stored list, so reordering counts as a change.
            if (timeslotList.childCount != mFingerprintModel.timeBoundModel.size) {
                return true
            }
            // The size check above keeps index i within the stored list; each row is compared by
            // start time, end time and days.
            for (i in 0 until timeslotList.childCount) {
                val tsView = timeslotList.getChildAt(i) as TimeboundView
                if (getHHMMFormat(tsView.startTimeInMilliseconds) != mFingerprintModel.timeBoundModel[i].startTime) {
                    return true
                } else if (getHHMMFormat(tsView.endTimeInMilliseconds) != mFingerprintModel.timeBoundModel[i].endTime) {
                    return true
                } else if (tsView.daysString != mFingerprintModel.timeBoundModel[i].days) {
                    return true
                }
            }
        }

        // Reached only when every form field matches; the result then depends on enrolment flags,
        // which only lock results change on the clone.
        return mFingerprintClone.isFingerprint1 != mFingerprintModel.isFingerprint1 || mFingerprintClone.isFingerprint2 != mFingerprintModel.isFingerprint2
    }

    private fun saveData() {
        // With nothing changed the screen closes reporting success, and nothing is sent to the
        // lock.
        if (!hasDataChanged()) {
            // no save required
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            fragmentManager?.popBackStack()
            return
        }
        // Validation runs again here because showAlertForUserExits also reaches saveData, not only
        // the save menu item.
        if (validateData()) {

            mFingerprintClone.fingerprintSerialNumber=mSerialNumber
            // The name is stored trimmed and upper-cased, while validateData checks the trimmed
            // name as typed.
            mFingerprintClone.fingerprintName = requireView().findViewById<TextInputEditText>(R.id.fingerprint_name_field).text.toString().trim().toUpperCase()

           // A null stored name means a new user: "ADD", or "E_EDIT_FP1_FP2" after the overwrite
           // confirmation. Editing an existing user always sends "UPDATE_TS".
           if (mFingerprintName == null) {
                // if create fingerprint user
                mFingerprintClone.fingerprintSerialNumber= mSerialNumber
               mOperation=if (updateData) "E_EDIT_FP1_FP2" else "ADD"
                } else {
               // if change fingerprint name and some details
               mOperation="UPDATE_TS"
           }
            // Only Temporary takes real dates from the picker; Permanent and Time Bound store
            // "NA". Any other type string leaves the dates as they were.
            when (mFingerprintClone.fingerprintType) {
                "Temporary" -> {
                    mFingerprintClone.fingerprintStartDate =
                        requireView().findViewById<DateIntervalView>(R.id.date_interval).startDate
                    mFingerprintClone.fingerprintEndDate =
                        requireView().findViewById<DateIntervalView>(R.id.date_interval).endDate
                }
                "Permanent" -> {
                    mFingerprintClone.fingerprintStartDate = "NA"
                    mFingerprintClone.fingerprintEndDate = "NA"
                }
                "Time Bound" -> {
                    mFingerprintClone.fingerprintStartDate = "NA"
                    mFingerprintClone.fingerprintEndDate = "NA"
                }
            }

            var receivedArrayList = ArrayList<TimeBoundModel>()
            receivedArrayList = mFingerprintClone.timeBoundModel

            // Sent with fingerprint slot "1"; the outcome arrives asynchronously in
            // onFingerprintResultListenerCalled, where operation "BACK" closes the screen.
            mSendMessagesForLockFingerPrint.sendMessages(mOperation,updateData,"1",mFingerprintClone,receivedArrayList)

        }
    }

    /**
     * Shows the controls for the clone's type: the date range for Temporary, the slot list and
     * add-slot group for Time Bound, neither for Permanent. It also sets both enrolment labels
     * from the clone's flags and hides both error labels.
     */
    private fun setUpFingerprintTypeUI() {
        requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).setText(mFingerprintClone.fingerprintType)
        when (mFingerprintClone.fingerprintType) {
            "Permanent" -> {
                requireView().findViewById<DateIntervalView>(R.id.date_interval).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.timeslot_list).visibility = View.GONE
                requireView().findViewById<Group>(R.id.add_new_timeslot_group).visibility = View.GONE
            }
            "Temporary" -> {
                requireView().findViewById<DateIntervalView>(R.id.date_interval).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.timeslot_list).visibility = View.GONE
                requireView().findViewById<Group>(R.id.add_new_timeslot_group).visibility = View.GONE
            }
            "Time Bound" -> {
                requireView().findViewById<DateIntervalView>(R.id.date_interval).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.timeslot_list).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.add_new_timeslot_group).visibility = View.VISIBLE
            }
        }
        if (mFingerprintClone.isFingerprint1) {
            requireView().findViewById<TextView>(R.id.fingerprint_1_text).setText(R.string.fingerprint1)
        } else {
            requireView().findViewById<TextView>(R.id.fingerprint_1_text).setText(R.string.add_fingerprint1)
        }
        if (mFingerprintClone.isFingerprint2) {
            requireView().findViewById<TextView>(R.id.fingerprint_2_text).setText(R.string.fingerprint2)
        } else {
            requireView().findViewById<TextView>(R.id.fingerprint_2_text).setText(R.string.add_fingerprint2)
        }
        requireView().findViewById<TextView>(R.id.fingerprint_type_error).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.INVISIBLE
    }

    /**
     * Fills the form and wires its click handlers. It runs once for a new user and, for an
     * existing one, after the remote refresh or its timeout; each call replaces the earlier
     * listeners.
     */
    private fun setUpUI() {
        // Shows only when a non-zero user id was passed as an argument.
        requireView().findViewById<Group>(R.id.added_fingerprint_group).visibility = if (mFingerPrintUserId != 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextInputEditText>(R.id.fingerprint_name_field).setText(mFingerprintName)
        // The decision uses the stored type, but the rows are built from the clone's slots.
        if (mFingerprintModel.fingerprintType == "Time Bound") {
            createTimeboundList()
        }

        requireView().findViewById<View>(R.id.add_new_time_slot).setOnClickListener {

            mFingerprintClone.timeBoundModel.add(TimeBoundModel())
            createTimeboundList()
        }
        requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).setText(mFingerprintModel.fingerprintType)
        setUpFingerprintTypeUI()
        requireView().findViewById<View>(R.id.fingerprint_type).setOnClickListener {
            showAccessTypeDialog()
        }

        // An enrolled fingerprint opens edit/delete, with delete hidden when the other fingerprint
        // is not enrolled, so deleting is offered only while both are enrolled.
        requireView().findViewById<TextView>(R.id.fingerprint_1_text).setOnClickListener {
            if (mFingerprintClone.isFingerprint1) {
                showFingerprintEditDeleteDialog(true, !mFingerprintClone.isFingerprint2)
            } else {
                //ADD IN LOCK
                var receivedArrayList = ArrayList<TimeBoundModel>()
                receivedArrayList = mFingerprintClone.timeBoundModel
                // An unenrolled fingerprint sends the enrolment request at once; the label and
                // flag change only when the "E_ADD_FP1" result comes back.
                mSendMessagesForLockFingerPrint.sendMessages("E_ADD_FP1",false,"1",mFingerprintClone,receivedArrayList)
            }
        }
        requireView().findViewById<TextView>(R.id.fingerprint_2_text).setOnClickListener {
            if (mFingerprintClone.isFingerprint2) {
                showFingerprintEditDeleteDialog(false, !mFingerprintClone.isFingerprint1)
            } else {
                //ADD IN LOCK
                var receivedArrayList = ArrayList<TimeBoundModel>()
                receivedArrayList = mFingerprintClone.timeBoundModel
                mSendMessagesForLockFingerPrint.sendMessages("E_ADD_FP2",false,"2",mFingerprintClone,receivedArrayList)
            }
        }
    }

    /**
     * Full-screen dialog with three type choices. Each choice updates only the clone and the
     * visible controls; nothing is sent until the save action.
     */
    private fun showAccessTypeDialog() {
        val dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        dialog.setContentView(R.layout.access_type_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.findViewById<View>(R.id.permanent).setOnClickListener {
            mFingerprintClone.fingerprintType = "Permanent"
            // Permanent and Temporary clear the slots so none are sent with those types.
            mFingerprintClone.timeBoundModel.clear()
            setUpFingerprintTypeUI()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.temporary).setOnClickListener {
            mFingerprintClone.fingerprintType = "Temporary"
            mFingerprintClone.timeBoundModel.clear()
            setUpFingerprintTypeUI()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.timebound).setOnClickListener {
            mFingerprintClone.fingerprintType = "Time Bound"

            // Existing slots are kept; an empty list is seeded with one new slot, so Time Bound
            // always starts with at least one row.
            if (mFingerprintClone.timeBoundModel.isEmpty()) {
                mFingerprintClone.timeBoundModel.add(TimeBoundModel())
            }
            setUpFingerprintTypeUI()
            createTimeboundList()
            dialog.dismiss()
        }
        dialog.show()
    }


        /**
         * Bottom popup for an enrolled fingerprint. isFingerprint1 picks the target of each
         * action, both the slot "1" or "2" and the FP1 or FP2 code, and hideDelete removes the
         * delete button. Delete asks for confirmation in a BoxDialog before sending.
         */
        private fun showFingerprintEditDeleteDialog(isFingerprint1: Boolean, hideDelete: Boolean) {
        val custom = layoutInflater.inflate(R.layout.access_edit_delete_dialog, null)
        val popupWindow = PopupWindow(custom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = false
        popupWindow.animationStyle = R.style.SlideInBottom
        popupWindow.showAtLocation(requireView().findViewById<ScrollView>(R.id.add_edit_fingerprint_scrollview), Gravity.BOTTOM, 0, 0)
        popupWindow.dimBehind()
        custom.findViewById<Button>(R.id.edit_button).setOnClickListener {
            var receivedArrayList = ArrayList<TimeBoundModel>()
            receivedArrayList = mFingerprintClone.timeBoundModel
            mSendMessagesForLockFingerPrint.sendMessages(if (isFingerprint1) "E_EDIT_FP1" else "E_EDIT_FP2",false,if (isFingerprint1) "1" else "2",mFingerprintClone,receivedArrayList)
            popupWindow.dismiss() }
        if (hideDelete) {
            custom.findViewById<Button>(R.id.delete_button).visibility = View.GONE
        }
        custom.findViewById<Button>(R.id.delete_button).setOnClickListener {
            popupWindow.dismiss()
            // The popup closes before the confirmation opens; "No" only closes the box, and "Yes"
            // sends the delete and closes it.
            BoxDialog(requireContext(), getString(R.string.inner_fingerprint_delete_message, if (isFingerprint1) "Fingerprint 1" else "Fingerprint 2"), getString(R.string.yes), { var listAdjustedList= ArrayList<TimeBoundModel>()
                listAdjustedList = mFingerprintClone.timeBoundModel
                mSendMessagesForLockFingerPrint.sendMessages(if (isFingerprint1) "E_DELETE_FP1" else "E_DELETE_FP2",false,if (isFingerprint1) "1" else "2",mFingerprintClone,listAdjustedList)
                it.dismiss() }, getString(R.string.no), {
                it.dismiss()
            }).show()

        }
        custom.findViewById<Button>(R.id.cancel_button).setOnClickListener { popupWindow.dismiss() }

    }


    /**
     * Checks in order and stops at the first failure: name length, name not used by another user
     * of this lock, name not "DOORBELL", then the date or slot rules of the chosen type. Name
     * errors show inline and scroll to the top; date and slot errors show an alert.
     */
    private fun validateData(): Boolean {
        // Every leading or trailing character at or below a space is dropped, so "  ab " becomes
        // "ab", length 2, and fails the three-character minimum.
        val name = requireView().findViewById<TextInputEditText>(R.id.fingerprint_name_field).text.toString().trim { it <= ' ' }
        if (name.length < 3) {
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).setText(R.string.name_should_be_atleast_3_characters)
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_fingerprint_scrollview).scrollTo(0, 0)
            return false
        }
        requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.INVISIBLE
        // The user's own stored name is excluded, so keeping the current name is not reported as a
        // duplicate.
        if (database.doesFingerPrintExist(mSerialNumber, name) && name != mFingerprintName) {
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).setText(R.string.name_already_exists)
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_fingerprint_scrollview).scrollTo(0, 0)
            return false
        }
        requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.INVISIBLE

        // Compared ignoring case, so "doorbell" and "DoorBell" are rejected too.
        if (name.equals("DOORBELL",ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).text = getString(R.string.fingerprint_name_cannot_be_doorbell,name)
            requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_fingerprint_scrollview).scrollTo(0, 0)
            return false
        }
        requireView().findViewById<TextView>(R.id.fingerprint_name_error).visibility = View.INVISIBLE

        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).text.toString() == "Temporary") {
            // Both dates are cut to whole days since the epoch by integer division, so the end
            // must fall on a later day: start 86,400,000 and end 172,799,999 both give day 1, and
            // 1 >= 1 fails.
            if (requireView().findViewById<DateIntervalView>(R.id.date_interval).startDateInMilliseconds / (1000 * 60 * 60 * 24) >= requireView().findViewById<DateIntervalView>(R.id.date_interval).endDateInMilliseconds / (1000 * 60 * 60 * 24)) {
                AlertManager.showOkAlert(requireContext(), "Error", "End date should be after Start date")
                return false
            }
        }

        if (requireView().findViewById<TextInputEditText>(R.id.fingerprint_type_field).text.toString() == "Time Bound") {
            // Missing days and overlaps are gathered over all rows and reported after the loop,
            // overlap first; a start later than its end returns at once.
            var noDaysSelected = false
            var overlap = false
            for (timeslotView in requireView().findViewById<LinearLayout>(R.id.timeslot_list).children) {
                timeslotView as TimeboundView
                // Equal start and end times pass; only a start strictly later than the end fails.
                if (timeslotView.startTimeInMilliseconds > timeslotView.endTimeInMilliseconds) {
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.start_time_should_be_before_end_time)
                    return false
                }
                // A days string of seven zeros counts as no day selected.
                if (timeslotView.daysString == "0000000") {
                    noDaysSelected = true
                }
                // Every ordered pair of distinct rows is tested, so each pair is checked from both
                // sides; the reference check keeps a row from conflicting with itself.
                for (otherTimeslotView in requireView().findViewById<LinearLayout>(R.id.timeslot_list).children) {
                    if (otherTimeslotView == timeslotView) {
                        continue
                    }
                    otherTimeslotView as TimeboundView
                    if (timeslotView.isConflict(
                            otherTimeslotView.startTimeInMilliseconds,
                            otherTimeslotView.endTimeInMilliseconds,
                            otherTimeslotView.daysString
                        )
                    ) {
                        overlap = true
                    }
                }
            }
            if (overlap) {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.conflicting_timebounds)
                return false
            }
            if (noDaysSelected) {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.select_days)
                return false
            }
        }
        return true
    }

    /**
     * The save item from this menu is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_add_edit_fingerprint, container, false)
    }

    /**
     * Wrapped in runOnUiThread because it touches views; with no activity attached the result is
     * dropped. "BACK", in any case, reports success to the target fragment and closes; add and
     * delete codes update the label and the clone's flag, which hasDataChanged later compares with
     * the baseline. Edit codes and any other value change nothing.
     */
    override fun onFingerprintResultListenerCalled(messageValue: String, userId: String, operation: String) {
        activity?.runOnUiThread {
            if (operation.equals("BACK", ignoreCase = true)) {
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                fragmentManager?.popBackStack()
            }
            else if (operation == "E_EDIT_FP1" ) {
                // nothing to update on screen
            }
            else if (operation == "E_ADD_FP1") {
                requireView().findViewById<TextView>(R.id.fingerprint_1_text).text=requireContext().getString(R.string.fingerprint1)
                mFingerprintClone.isFingerprint1=true
            }
            else if (operation == "E_DELETE_FP1") {
                requireView().findViewById<TextView>(R.id.fingerprint_1_text).text=requireContext().getString(R.string.add_fingerprint)
                mFingerprintClone.isFingerprint1=false
            }
            else if (operation == "E_EDIT_FP2") {
                // nothing to update on screen
            }
            else if (operation == "E_ADD_FP2") {
                requireView().findViewById<TextView>(R.id.fingerprint_2_text).text=requireContext().getString(R.string.fingerprint2)
                mFingerprintClone.isFingerprint2=true
            }
            else if (operation == "E_DELETE_FP2") {
                requireView().findViewById<TextView>(R.id.fingerprint_2_text).text=requireContext().getString(R.string.add_fingerprint)
                mFingerprintClone.isFingerprint2=false
            }


        }
    }



    /**
     * Handles the save item: counts the lock's stored users, validates, enforces the user cap, and
     * for a new user whose name already exists as a lock access asks whether to update instead of
     * saving directly.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_save_scene) {
            var totalLockUsersCount=0

            val lockAccesses=database.getLockAccessDataAsPerSerialNum(mSerialNumber)

            // A null or empty result counts as zero users.
            if (lockAccesses!=null&&lockAccesses.size>0) {
                totalLockUsersCount=lockAccesses.size
            }
            if (validateData()) {
               // The count includes the user being edited, so with 100 stored users an edit is
               // refused as well as an add.
               if (totalLockUsersCount<100) {
                   // Cleared so an earlier "yes" to overwrite does not carry into this attempt.
                   updateData = false
                   val name = requireView().findViewById<TextInputEditText>(R.id.fingerprint_name_field).text.toString().trim()
                   if (mFingerprintName == null) {
                       // On a match saveData runs only from the confirmation dialog, with
                       // updateData set.
                       if ( database.doesLockAccessExist(mSerialNumber, name) ) {
                           var nameUpper =name.toUpperCase()
                           var msg = "User $nameUpper already exists , Do you want to update?"
                            showAlertForUserExits(msg)
                       }
                       else{
                           saveData()
                       }
                   }
                   else{
                       saveData()
                   }
               }
                else{

                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.you_can_add_maximum_100_users_only)
               }
            }
        }
        // Returns the superclass result even after handling save.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The five second timeout of the sync ends with the screen, so it never fires on a
        // detached fragment.
        timer1?.cancel()
    }

    /**
     * Hides the grid and list items and the link-account arrow on the host toolbar. The cast and
     * the !! require the host to be HomeActivity with linkAccountArrow set; otherwise this throws.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (activity as HomeActivity).centerTitleToolbar?.menu?.run {
            findItem(R.id.two_column_grid)?.isVisible = false
            findItem(R.id.three_column_grid)?.isVisible = false
            findItem(R.id.list)?.isVisible = false
            HomeActivity.linkAccountArrow!!.visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, also when editing; onStop switches it back to "Fingerprint".
        activity?.setTitle("Add New Fingerprint")
    }

    override fun onStop() {
        super.onStop()
        activity?.setTitle("Fingerprint")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The serial number argument is required; a missing one throws at the !!.
        mSerialNumber = arguments?.getString("serialNumber")!!
        // Missing arguments throw here; a missing "lockUserId" key reads as 0 and selects the
        // new-user path.
        mFingerPrintUserId = arguments?.getInt("lockUserId")!!
        database = DatabaseManager(requireContext())
        mSendMessagesForLockFingerPrint = SendMessagesForLockFingerPrint(requireContext())
        mSendMessagesForLockFingerPrint.mFingerprintResultListener = this

        mFingerprintModel.fingerprintSerialNumber = mSerialNumber

        if (mFingerPrintUserId != 0) {
            // The stored row must exist. The clone is what the form edits, and the original stays
            // as the baseline for hasDataChanged. setUpUI is not called here: the fetch or the
            // timer fills the form.
            mFingerprintModel = database.getFingerprintModel(mSerialNumber, mFingerPrintUserId)!!

            mFingerprintClone = mFingerprintModel.copy()
            mFingerprintClone.userId =mFingerPrintUserId
            mFingerprintName = mFingerprintModel.fingerprintName
         fetchSingleEntryFromDynamoDb(mSerialNumber, mFingerPrintUserId, mFingerprintName!!)
            // The fetch and the countdown start together; a result counts only if it arrives while
            // the countdown is ticking.
            timer1?.cancel()
            Log.d("slm==","timer1 started in refresh")
            // Five seconds in all, with one-second ticks that keep isTimerRunning true.
            timer1 = Timer1(5000, 1000)
            timer1?.start()


        }
        else{
                setUpUI()
        }
    }

    /**
     * Inner so it can reach the fragment's flags and views. onFinish always dismisses the loader;
     * when no result arrived in time it shows a sync error and builds the form from the local row
     * loaded in onViewCreated.
     */
    inner class Timer1(millisInFuture: Long,countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval){
        override fun onFinish() {
            isTimerRunning=false
            dismissLoader()
            if (!hasDataSynced) {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_sync_data)
                setUpUI()//setting displayed data to old values
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            isTimerRunning=true
        }
    }
    /**
     * Creates a new dialog on each call and replaces the stored reference.
     */
    fun setUPLoader(){
        mLoadingDialog = LoadingDialog(requireContext(), R.string.syncing_data)
        mLoadingDialog!!.show()
    }
    fun dismissLoader(){
        mLoadingDialog?.dismiss()
    }
    /**
     * Fetches one lock-access row on an IO thread and handles it on the main thread. Any result
     * arriving while isTimerRunning is false is ignored, leaving the screen to the timeout path.
     * Errors are only printed, so the timer then reports the failure.
     */
    fun fetchSingleEntryFromDynamoDb(serialNumber: String, userId: Int, name: String) {
        setUPLoader()

        Observable.fromCallable { FetchSingleEntryForLockAccessData(requireContext()).FetchSingleEntryForLockAccessData(serialNumber,userId) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Marking hasDataSynced here keeps Timer1.onFinish from showing the sync error or
                // rebuilding the form.
                if(isTimerRunning) {
                    hasDataSynced=true
                    dismissLoader()
                    if (it != null) {
                        Log.e("ss==", "not null")
                        // Both fingerprint values at 0 mean the user is already deleted: both
                        // local flags for that user id are cleared, and the form is not rebuilt.
                        if (it.fingerPrint1 == 0 && it.fingerPrint2 == 0) {
                                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.user_already_deleted)
                            database.updateFP1ValAndUserID(it.serialNumber, false, it.userId)
                            database.updateFP2ValAndUserID(it.serialNumber, false, it.userId)
                        }
                        
                        else {
                            val dataId= arrayListOf(it)
                            // The upsert takes a list, so the single row is wrapped.
                            database.quickUpsertLockAccessData(dataId)
                            // The form and its baseline are reloaded from the synced row.
                            mFingerprintModel = database.getFingerprintModel(serialNumber, userId)!!
                            mFingerprintClone = mFingerprintModel.copy()
                            mFingerprintClone.userId = userId
                            mFingerprintName = mFingerprintModel.fingerprintName
                            setUpUI()
                            AlertManager.showOkAlert(requireContext(), R.string.success, R.string.data_synced_successs)
                        }
                    } else {
                        // With no row returned the local user is deleted after the alert.
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.user_already_deleted)
                        database.deleteLockUser(serialNumber,userId)
                        Log.e("ss==", "null")
                    }
                }
                 },{
                it.printStackTrace()
            })
    }
      /**
       * Non-cancelable confirmation. "Yes" sets updateData, so saveData, still seeing a null
       * stored name, sends "E_EDIT_FP1_FP2" instead of "ADD"; "No" leaves updateData false and
       * sends nothing.
       */
      fun showAlertForUserExits(msg: String){
        AlertDialog.Builder(requireContext(), ThemeUtils.getResourceId(R.attr.alertDialogStyle, requireContext())).setCancelable(false)
            .setMessage( msg)
            .setPositiveButton(R.string.yes) { d, _ ->
                updateData = true
                saveData()
                d.dismiss()
            }
            .setNegativeButton( R.string.no) { d, _ ->
                updateData = false
                d.dismiss()
            }
            .show()
    }

}
