/*
 * Provides the screen for adding a new passcode to a lock, or editing an existing one, for the
 * lock whose serial number arrives in the fragment arguments. A lockUserId of 0 opens an empty
 * form. Any other id loads the stored passcode into mPasscodeModel, which is the baseline, and
 * into mPasscodeClone, which is the working copy that all form edits change; it then starts a
 * remote fetch of that entry, and a five-second Timer1 limits how long that fetch may take. On
 * Save, validateData checks the form, and saveData compares the form with the baseline to choose
 * an operation code before passing the clone to SendMessagesForLockPasscode. When that helper
 * reports "BACK" through the listener, the fragment returns RESULT_OK to its target fragment and
 * pops the back stack.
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
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchSingleEntryForLockAccessData
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.SendMessagesForLockPasscode
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.DateIntervalView
import com.syroza.internetofthings.views.lock.customviews.PasscodeView
import com.syroza.internetofthings.views.lock.customviews.TimeboundView
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Calendar


import net.cachapa.expandablelayout.ExpandableLayout

class AddEditPasscodeFragment : Fragment(), SendMessagesForLockPasscode.SetPasscodeResultListener {
    /**
     * Serial number of the lock, taken from the "serialNumber" argument; later code dereferences
     * it with !!, so it must be set before Save or validation runs.
     */
    private var mSerialNumber: String? =null
    /**
     * Stays null in add mode and holds the stored passcode name in edit mode; most methods branch
     * on this field to tell adding from editing.
     */
    private var mPassName: String? =null
    /**
     * Sync timeout timer created in onViewCreated and cancelled in onDestroy.
     */
    private var timer1: CountDownTimer?=null
    private lateinit var mSendMessagesForLockPasscode: SendMessagesForLockPasscode
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Trimmed name captured when Save is tapped; it is used for the existing-user check and for
     * the prompt text.
     */
    private var nameOfPasscode = ""
    /**
     * Set to true only when the user agrees to add a passcode to an existing user, which makes
     * saveData take the PIN_TS_EDIT path in add mode.
     */
    private var updateData = false
    /**
     * Set to true by each timer tick and to false in onFinish; a fetch result is applied only
     * while this is true, so a response that arrives after the timeout is dropped.
     */
    private var isTimerRunning = false
    /**
     * Marks that a fetch result was handled in time; Timer1.onFinish shows the sync error only
     * when this is still false.
     */
    private var hasDataSynced = false
    /**
     * Read from the "lockUserId" argument; a value of 0 selects add mode in onViewCreated.
     */
    private var mPasscodeUserId: Int? = 0
    private lateinit var db: DatabaseManager
    private var doesFingerPrintExist: Boolean = false

    /**
     * Rebuilds every timeslot row from mPasscodeClone.timeBoundModel, so the rows always mirror
     * the clone's list in the same order, which hasDataChanged and validateData rely on.
     */
    private fun createTimeboundList(){
        // Clears the existing rows first, so calling this again after an add or a delete never
        // leaves duplicate rows.
        requireView().findViewById<LinearLayout>(R.id.timeslot_list).removeAllViews()
        for((parentIndex,timeboundModel) in mPasscodeClone.timeBoundModel.withIndex()) {
            val timeboundView = TimeboundView(requireContext())
            timeboundView.setTimeboundModel(timeboundModel)
            // The delete button shows only when there is more than one slot, so a Time Bound
            // passcode always keeps at least one row.
            timeboundView.findViewById<ImageView>(R.id.timeslot_delete_button).visibility = if (mPasscodeClone.timeBoundModel.size>1) View.VISIBLE else View.GONE
            timeboundView.findViewById<ImageView>(R.id.timeslot_delete_button).setOnClickListener {

                // Removes the slot from the clone only and then redraws; the baseline keeps its
                // count, so hasDataChanged sees the row count differ.
                mPasscodeClone.timeBoundModel.remove(timeboundModel)
                createTimeboundList()
            }
            // Rows after the first get a top margin; for example, the second row is spaced by the
            // twenty dimension from the first.
            if(parentIndex>0) {
                val layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.twenty)
                }
                // Building LinearLayout params from the margin params keeps both the size and the
                // top margin.
                timeboundView.layoutParams = LinearLayout.LayoutParams(layoutParams)
            }
            requireView().findViewById<LinearLayout>(R.id.timeslot_list).addView(timeboundView)

        }
        // At most two timeslots per passcode
        requireView().findViewById<Group>(R.id.add_new_timeslot_group).visibility = if(mPasscodeClone.timeBoundModel.size==2) View.GONE else View.VISIBLE
    }


    /**
     * Creates and shows a new LoadingDialog on each call; dismissLoader closes only the most
     * recent one.
     */
    fun setUPLoader(){
        mLoadingDialog = LoadingDialog(requireContext(),R.string.syncing_data)
        mLoadingDialog?.show()
    }

    /**
     * Runs the single-entry fetch on an io thread and handles the result on the main thread. The
     * result is applied only if Timer1 is still running. Errors are only printed, so in that case
     * the loader stays up until Timer1.onFinish dismisses it and shows the sync error.
     */
    private fun fetchSingleEntryFromDynamoDb(
        mDeviceSerialNumber: String,
        mUserId: Int,
        passName: String
    ) {
        setUPLoader()
        Observable.fromCallable {
            FetchSingleEntryForLockAccessData(requireContext()).FetchSingleEntryForLockAccessData(mDeviceSerialNumber,mUserId)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    requireActivity().runOnUiThread {
                        if (isTimerRunning) {
                            // Set before the loader is dismissed, so the later onFinish skips its
                            // error alert.
                            hasDataSynced = true
                            dismissLoader()
                            if (response != null) {
                                Log.e("ss==", "not null")
                                // A fetched entry whose passCode is 0 is treated as already
                                // deleted, and its local passcode row is removed instead of
                                // updated.
                                if (response.passCode == 0) {
                                    AlertManager.showOkAlert(
                                        requireContext(),
                                        R.string.error,
                                        R.string.user_already_deleted
                                    )
                                    db.deletePasscode(mDeviceSerialNumber, mUserId)
                                } else {
                                    // The upsert takes a list, so the single fetched row is
                                    // wrapped in one.
                                    val arrayListOfPasscodes = arrayListOf<LockAccessDataModel>()
                                    arrayListOfPasscodes.add(response)
                                    db.quickUpsertLockAccessData(arrayListOfPasscodes)
                                    // The form and its baseline are reloaded from the synced row.
                                    mPasscodeModel = db.getPasscodeModel(mDeviceSerialNumber, mUserId)!!
                                    // The clone gets the fresh data as the working copy, while
                                    // mPasscodeModel becomes the new baseline for hasDataChanged;
                                    // userId is then set on the clone.
                                    mPasscodeClone = mPasscodeModel.copy()
                                    mPasscodeClone.userId = mUserId
                                    mPassName = mPasscodeModel.passcodeName
                                    // Redraws the form from the newly loaded model.
                                    setUpUI()
                                    AlertManager.showOkAlert(
                                        requireContext(),
                                        R.string.success,
                                        R.string.data_synced_successs
                                    )

                                }
                            } else {
                                AlertManager.showOkAlert(
                                    requireContext(),
                                    R.string.error,
                                    R.string.user_already_deleted
                                )
                                db.deleteLockUser(mDeviceSerialNumber, mUserId)
                                Log.e("ss==", "null")
                            }
                        }
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Inner class, so its callbacks can read and write the fragment's sync flags and call the
     * fragment's methods.
     */
    inner class Timer1(millisInFuture:Long, countDownInterval:Long):CountDownTimer(millisInFuture, countDownInterval){
        /**
         * Ends the wait: clearing isTimerRunning makes later fetch results be ignored, and if
         * nothing was synced, the form is still drawn from the locally loaded model after the
         * error.
         */
        override fun onFinish() {
            isTimerRunning = false
            dismissLoader()
            if(!hasDataSynced) {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_sync_data)

                setUpUI()
            }
        }

        /**
         * With Timer1(5000,1000), this runs about once a second during the five-second window.
         */
        override fun onTick(millisUntilFinished: Long) {
            isTimerRunning = true
        }


    }

    /**
     * Operation code passed to sendMessages; it starts as "ADD" and saveData replaces it only in
     * the edit and add-to-existing-user cases.
     */
    private var mOperation = "ADD"
    @SuppressLint("SimpleDateFormat")
    private fun getHHMMFormat(timeInMillis:Long):String{
        val format = SimpleDateFormat("HHmm")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return format.format(calendar.time)
    }
    /**
     * Compares the current form with the baseline mPasscodeModel and returns true at the first
     * difference. The name is compared exactly as typed, so a change in letter case alone counts
     * as a change.
     */
    private fun hasDataChanged():Boolean{

        if(requireView().findViewById<TextInputEditText>(R.id.passcode_name_field)?.text.toString()!=mPasscodeModel.passcodeName){
            return true
        }
        if(requireView().findViewById<TextInputEditText>(R.id.passcode_type_field)?.text.toString()!=mPasscodeModel.passcodeType){
            return true
        }

        // Dates are compared only when the type field shows "Temporary", and timeslots only when
        // it shows "Time Bound".
        if(requireView().findViewById<TextInputEditText>(R.id.passcode_type_field)?.text.toString() == "Temporary" ) {
            if (requireView().findViewById<DateIntervalView>(R.id.date_interval).startDate !=
                mPasscodeModel.passcodeStartDate
            ) {
                return true
            }
            if (requireView().findViewById<DateIntervalView>(R.id.date_interval).endDate !=
                mPasscodeModel.passcodeEndDate
            ) {
                return true
            }
        }
        if(requireView().findViewById<TextInputEditText>(R.id.passcode_type_field)?.text.toString() == "Time Bound") {
            requireView().findViewById<LinearLayout>(R.id.timeslot_list).let {
                val children = it.children
                // A slot added or deleted is a change. The rows are matched to the saved slots by
                // position, so reordering the slots also counts as a change.
                if (it.childCount != mPasscodeModel.timeBoundModel.size) {
                    return true
                }
                // Times are compared through getHHMMFormat, so differences below a minute do not
                // count; days are compared as the raw days string.
                for(i in 0 until it.childCount) {
                    val timeBoundView = children.elementAt(i) as TimeboundView
                    if(getHHMMFormat(timeBoundView.startTimeInMilliseconds)!=mPasscodeModel.timeBoundModel[i].startTime){
                        return true
                    }
                    if(getHHMMFormat(timeBoundView.endTimeInMilliseconds)!=mPasscodeModel.timeBoundModel[i].endTime){
                        return true
                    }
                    if (timeBoundView.daysString != mPasscodeModel.timeBoundModel[i].days) {
                        return true
                    }
                }
            }

        }
        return false
    }

    /**
     * mPasscodeModel is the baseline as loaded or synced, and mPasscodeClone is the copy that type
     * changes, slot edits and saveData write into.
     */
    private var mPasscodeModel = PasscodeModel()
    private var mPasscodeClone = PasscodeModel()
    /**
     * Fills in the clone and sends it. In edit mode, the result of hasDataChanged and the
     * change-passcode checkbox choose the path: neither set returns RESULT_OK and closes without
     * sending; only the checkbox gives ONLY_PIN_EDIT; only a change gives ONLY_TS_EDIT and keeps
     * the old pin; both give PIN_TS_EDIT. In add mode, mOperation stays "ADD" unless updateData is
     * set.
     */
    private fun saveData(){
        var isDataSame = false
        if(mPassName!=null){
            val hasDataChanged = hasDataChanged()
            // Nothing to send, so the screen closes as if the save had succeeded.
            if(!hasDataChanged && !requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked){

                targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
                )
                fragmentManager?.popBackStack()
                return
            }
            else if(!hasDataChanged && requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked){
                mOperation = "ONLY_PIN_EDIT"
                // The new pin comes from the passcode field inside change_passcode_view, with
                // surrounding whitespace trimmed.
                mPasscodeClone.pin = requireView().findViewById<PasscodeView>(R.id.change_passcode_view).findViewById<TextInputEditText>(R.id.passcode_field).text.toString().trim()
            }else if(hasDataChanged && !requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked){
                mOperation = "ONLY_TS_EDIT"
            } else if(hasDataChanged && requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked){
                mOperation = "PIN_TS_EDIT"
                mPasscodeClone.pin = requireView().findViewById<PasscodeView>(R.id.change_passcode_view).findViewById<TextInputEditText>(R.id.passcode_field).text.toString().trim()

            }
            isDataSame = false
        }
        else if(mPassName==null && updateData){
            mOperation = "PIN_TS_EDIT"
            mPasscodeClone.pin = requireView().findViewById<PasscodeView>(R.id.passcode_view).findViewById<TextInputEditText>(R.id.passcode_field).text.toString().trim()
            // isDataSame is true only on this add-to-existing-user path and is passed on to
            // sendMessages.
            isDataSame = true
        }

        // The stored name is trimmed and upper-cased; for example, " front door " is saved as
        // "FRONT DOOR".
        val name = requireView().findViewById<TextInputEditText>(R.id.passcode_name_field).text.toString().trim().toUpperCase()
        mPasscodeClone.passcodeName = name


        mPasscodeClone.passcodeSerialNumber = mSerialNumber




        if(mPassName==null) {

            // In add mode, the pin always comes from the main passcode_view.
            mPasscodeClone.pin =  requireView().findViewById<PasscodeView>(R.id.passcode_view).findViewById<TextInputEditText>(R.id.passcode_field).text.toString().trim()

        }
        // Temporary passcodes take their dates from the date picker, and Permanent and Time Bound
        // passcodes store "NA"; any other type leaves the clone's dates unchanged.
        when(mPasscodeClone.passcodeType){

            "Temporary" ->{
                mPasscodeClone.passcodeStartDate = requireView().findViewById<DateIntervalView>(R.id.date_interval).startDate
                mPasscodeClone.passcodeEndDate = requireView().findViewById<DateIntervalView>(R.id.date_interval).endDate

            }

            "Permanent","Time Bound"->{
                mPasscodeClone.passcodeStartDate = "NA"
                mPasscodeClone.passcodeEndDate = "NA"
            }
        }
        // The reply comes back through onPasscodeResultListenerCalled, which closes the screen on
        // "BACK".
        mSendMessagesForLockPasscode.sendMessages(mOperation, isDataSame,mPasscodeClone.passcodeName,mPasscodeClone,mPasscodeClone.timeBoundModel)
    }



    /**
     * Writes the clone's type into the type field and shows only the inputs for that type: the
     * date interval for Temporary, the slot list and the add-slot group for Time Bound, and
     * neither for Permanent. It then hides earlier error texts and shows either the full passcode
     * entry (add mode) or the change-passcode group (edit mode).
     */
    private fun setUpPasscodeTypeUI(){
        requireView().findViewById<TextInputEditText>(R.id.passcode_type_field).setText(mPasscodeClone.passcodeType)
        when(mPasscodeClone.passcodeType){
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

        // INVISIBLE keeps the error lines' space reserved, so the layout does not jump when an
        // error appears.
        requireView().findViewById<TextView>(R.id.passcode_type_error).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.passcode_name_error).visibility = View.INVISIBLE
        requireView().findViewById<PasscodeView>(R.id.passcode_view).hidePasscodeErrors()

        if(mPassName==null) {
            requireView().findViewById<PasscodeView>(R.id.passcode_view).visibility =
                View.VISIBLE
            requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).collapse()
            requireView().findViewById<Group>(R.id.change_passcode_edit_group).visibility = View.GONE

        }else{
            requireView().findViewById<PasscodeView>(R.id.passcode_view).visibility =
                View.GONE
            requireView().findViewById<Group>(R.id.change_passcode_edit_group).visibility = View.VISIBLE
            // Matches the expandable field to the checkbox's current state without animation.
            if(requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked){
                requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).expand()
            }else{
                requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).collapse()
            }
            requireView().findViewById<PasscodeView>(R.id.change_passcode_view).hidePasscodeErrors()
        }
    }


    /**
     * Fills the form from the baseline mPasscodeModel and attaches the listeners; it runs on add,
     * after a successful sync and after a timeout. Each call sets the listeners again, which
     * replaces the earlier ones.
     */
    @SuppressLint("SimpleDateFormat")
    fun setUpUI(){
        requireView().findViewById<TextInputEditText>(R.id.passcode_name_field).setText(mPassName)

        if(mPasscodeModel.passcodeType == "Time Bound"){
            createTimeboundList()
        }

        val sdf = SimpleDateFormat("dd-MMM-yyyy")
        val sdfForIntevalView =  SimpleDateFormat("dd-MM-yyyy")

        if(mPasscodeModel.passcodeType == "Temporary") {
            // For Temporary passcodes, both stored dates must be non-null because of the !!
            // dereferences.
            requireView().findViewById<DateIntervalView>(R.id.date_interval).startDate =
                mPasscodeModel!!.passcodeStartDate!!
            requireView().findViewById<DateIntervalView>(R.id.date_interval).endDate =
                mPasscodeModel!!.passcodeEndDate!!
        }

        // Checking the box opens the change-passcode field with animation, and unchecking it
        // closes the field.
        requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).setOnCheckedChangeListener { _, checked ->
            if(checked) {
                requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).expand(true)
            }else{
                requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).collapse(true)
            }
        }

        // Scrolls by the expanded layout's height times the current fraction while it opens; for
        // example, a 400-pixel layout at fraction 0.5 scrolls 200 pixels, so the new field moves
        // into view.
        requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).setOnExpansionUpdateListener { expansionFraction, state ->
                requireView().findViewById<ScrollView>(R.id.add_edit_passcode_scrollview).smoothScrollBy(0,(requireView().findViewById<ExpandableLayout>(R.id.expandable_passcode_view).height * expansionFraction).toInt())

           }

        requireView().findViewById<View>(R.id.add_new_time_slot).setOnClickListener {
            Log.d("PasscodeAddEdit", "Passcode timeslot added")
            // Appends an empty slot to the clone; createTimeboundList then hides this button at
            // two slots.
            mPasscodeClone.timeBoundModel.add(TimeBoundModel())
            createTimeboundList()
        }
                requireView().findViewById<TextInputEditText>(R.id.passcode_type_field).setText(mPasscodeModel.passcodeType)

            // setUpPasscodeTypeUI rewrites the type field from the clone and sets which inputs are
            // visible.
            setUpPasscodeTypeUI()
        requireView().findViewById<View>(R.id.passcode_type).setOnClickListener {
            showAccessTypeDialog()
        }
    }
    /**
     * Shows a full-screen picker for the passcode type. Choosing Permanent or Temporary empties
     * the clone's slots. Each choice of Time Bound appends one empty slot to whatever the clone
     * already holds.
     */
    private fun showAccessTypeDialog(){
        val dialog = Dialog(requireContext(),ThemeUtils.getThemeRes(requireContext()))
        dialog.setContentView(R.layout.access_type_dialog)

        // A transparent background with full-size layout lets the dialog's own layout fill the
        // screen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

       dialog.findViewById<View>(R.id.permanent).setOnClickListener{
           mPasscodeClone.passcodeType = "Permanent"
           mPasscodeClone.timeBoundModel.clear()
           setUpPasscodeTypeUI()
           dialog.dismiss()
       }
        dialog.findViewById<View>(R.id.temporary).setOnClickListener {
            mPasscodeClone.passcodeType = "Temporary"
            mPasscodeClone.timeBoundModel.clear()
            setUpPasscodeTypeUI()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.timebound).setOnClickListener {
            mPasscodeClone.passcodeType = "Time Bound"
            mPasscodeClone.timeBoundModel.add(TimeBoundModel())
            setUpPasscodeTypeUI()
            // Called after setUpPasscodeTypeUI, so the two-slot limit in createTimeboundList
            // decides the final visibility of the add-slot group.
            createTimeboundList()
            dialog.dismiss()
        }


        dialog.show()
    }
    /**
     * Checks the form in a fixed order and stops at the first failure, showing its message; name
     * failures also scroll the form back to the top. The name is trimmed of characters up to and
     * including space, and it must have at least 3 characters, must not already belong to another
     * passcode on this lock, and must not be "DOORBELL" in any letter case.
     */
    private fun validateData():Boolean{
        val enteredName = requireView().findViewById<TextInputEditText>(R.id.passcode_name_field).text.toString()

        val name = enteredName.trim { it <= ' ' }
        if(name.length<3){
            requireView().findViewById<TextView>(R.id.passcode_name_error).text = getString(R.string.name_should_be_atleast_3_characters)
            requireView().findViewById<TextView>(R.id.passcode_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_passcode_scrollview).scrollTo(0,0)
            return false
        }
        else if(db.doesPasscodeExist(mSerialNumber!!,name) && name!=mPassName){
            requireView().findViewById<TextView>(R.id.passcode_name_error).text = getString(R.string.name_already_exists)
            requireView().findViewById<TextView>(R.id.passcode_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_passcode_scrollview).scrollTo(0,0)
            return false
        }
        else if(name.equals("DOORBELL",true)){
            requireView().findViewById<TextView>(R.id.passcode_name_error).text = getString(R.string.passcode_name_cannot_be_doorbell,name)
            requireView().findViewById<TextView>(R.id.passcode_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.add_edit_passcode_scrollview).scrollTo(0,0)
            return false
        }
        else{
            requireView().findViewById<TextView>(R.id.passcode_name_error).visibility = View.INVISIBLE
            if(requireView().findViewById<TextInputEditText>(R.id.passcode_type_field)?.text.toString() == "Temporary") {
                val startDate = requireView().findViewById<DateIntervalView>(R.id.date_interval).startDateInMilliseconds
                val endDate = requireView().findViewById<DateIntervalView>(R.id.date_interval).endDateInMilliseconds

                // Integer division by 86,400,000 milliseconds turns each date into a day count
                // from the epoch in UTC, so the end date must fall on a later day; a start and end
                // on the same day give equal counts and are rejected.
                if(startDate/86400000 >= endDate/86400000){
                    AlertManager.showOkAlert(requireContext(),
                        "Error",
                        "End date should be after Start date"
                    )
                    return false
                }
            }
            if(requireView().findViewById<TextInputEditText>(R.id.passcode_type_field)?.text.toString() == "Time Bound") {
                requireView().findViewById<LinearLayout>(R.id.timeslot_list).let {

                    var isAnyDayNotSelected = false
                    var isConflictPresent  = false
                    for(timeBoundView in it.children)
                    {
                        timeBoundView as TimeboundView
                        // A slot that starts after it ends stops validation immediately; equal
                        // start and end times pass this check.
                        if(timeBoundView.startTimeInMilliseconds>timeBoundView.endTimeInMilliseconds){
                            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.start_time_should_be_before_end_time)
                            return false
                        }
                        // The all-zero days string counts as no day selected, which is reported
                        // only after every row has been checked for conflicts.
                        if(timeBoundView.daysString.equals("0000000"))
                        {
                            isAnyDayNotSelected = true
                        }
                        // Every row is checked against every other row, so each pair is tested in
                        // both directions; any conflict only sets a flag.
                        for(otherChild in requireView().findViewById<LinearLayout>(R.id.timeslot_list).children) {
                            if(otherChild!=timeBoundView) {
                                otherChild as TimeboundView
                                if(timeBoundView.isConflict(otherChild.startTimeInMilliseconds,otherChild.endTimeInMilliseconds,otherChild.daysString)){
                                    isConflictPresent = true
                                }
                            }
                        }
                    }
                    // A conflict is reported before missing days when both occur.
                    if (isConflictPresent){
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.conflicting_timebounds)
                        return false
                    }
                    if(isAnyDayNotSelected){
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.select_days)
                        return false
                    }

                }

            }
            // Add mode always validates the full passcode, while edit mode validates a new
            // passcode only if the change box is checked.
            if(mPassName==null) {
                return requireView().findViewById<PasscodeView>(R.id.passcode_view)
                    .validatePasscode()
            }
            else if(requireView().findViewById<CheckBox>(R.id.change_passcode_checkbox).isChecked) {
                    return requireView().findViewById<PasscodeView>(
                    R.id.change_passcode_view
                )
                    .validatePasscode()
                }
            else
                return true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.scene_save_menu,menu)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so that onCreateOptionsMenu adds the save item for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_add_edit_passcode, container, false)
    }

    /**
     * A non-cancelable prompt: Yes sets updateData and saves, which makes saveData send
     * PIN_TS_EDIT with isDataSame set to true; No saves nothing.
     */
    fun showAlertForUserExits(msg: String){
        AlertDialog.Builder(
            requireContext(),
            ThemeUtils.getResourceId(R.attr.alertDialogStyle,requireContext())
        )
            .setCancelable(false).setMessage(msg).setPositiveButton(
                R.string.yes
            ) { dialog, _ ->
                updateData = true
                saveData()

                dialog.dismiss()
            }.setNegativeButton(
                R.string.no
            ) { dialog, _ ->
                updateData = false
                dialog.dismiss()
            }.show()
    }
    fun dismissLoader(){
        mLoadingDialog?.dismiss()

    }
    override fun onDestroy() {
        super.onDestroy()
        // The five second timeout of the sync ends with the screen, so it never fires on a
        // detached fragment.
        timer1?.cancel()
    }
    /**
     * Only the save item is handled, and the call always falls through to the superclass result.
     * Validation runs first, then a limit of 100 lock users for this serial number; for example,
     * 99 existing rows still allow a save, while 100 shows the limit alert.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_save_scene){
            val lockAccessData = db.getLockAccessDataAsPerSerialNum(mSerialNumber!!)
            val totalUsers = if(lockAccessData.isNotEmpty()) lockAccessData.size else 0
            if (validateData()) {
                if(totalUsers<100) {
                    // Resets the flags on each save attempt, so an earlier Yes on the
                    // existing-user prompt does not carry over.
                    updateData = false
                    doesFingerPrintExist = false
                    nameOfPasscode =
                        requireView().findViewById<TextInputEditText>(R.id.passcode_name_field).text.toString().trim()
                    if(mPassName==null){
                  // In add mode, a name already used by a lock access user leads to the prompt
                  // instead of a plain add.
                  if(db.doesLockAccessExist(mSerialNumber!!,nameOfPasscode)){
                                        showAlertForUserExits(
                                            "User " + nameOfPasscode.toUpperCase() + " already exists." +
                                                    "Do you want to add passcode to this user"
                                        )
                                    }else{
                                        saveData()
                                    }

                    }else{
                        saveData()
                    }
                }else{
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.you_can_add_maximum_100_users_only)
                }
            }
        }
            return super.onOptionsItemSelected(item)
      }
    /**
     * The sender and its listener, the arguments and the database are all set up before setUpUI or
     * the fetch runs, because both use them. Any lockUserId other than 0 is taken as edit mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSendMessagesForLockPasscode = SendMessagesForLockPasscode(requireContext())
        mSendMessagesForLockPasscode.mPasscodeResultListener = this
        mSerialNumber = arguments?.getString("serialNumber")!!
        mPasscodeUserId = arguments?.getInt("lockUserId")
        mPasscodeModel.passcodeSerialNumber = mSerialNumber
        db = DatabaseManager(requireContext())
        if(mPasscodeUserId==0){
            setUpUI()
        }else {

           // The !! requires a stored passcode row for this serial number and user id.
           mPasscodeModel =  db.getPasscodeModel(mSerialNumber!!,mPasscodeUserId!!)!!
            mPasscodeClone = mPasscodeModel.copy()
            mPasscodeClone.userId = mPasscodeUserId!!
            mPassName = mPasscodeModel.passcodeName
            fetchSingleEntryFromDynamoDb(mSerialNumber!!,mPasscodeUserId!!,mPassName!!)
            // Any earlier timer is cancelled before a new five-second timer with one-second ticks
            // starts, so only one timeout is ever active.
            timer1?.cancel()
            Log.d("slm==","timer1 started in refresh")
            timer1 = Timer1(5000,1000)
            timer1?.start()

        }
    }
    override fun onResume() {
        super.onResume()
        // The title set here is switched to "Passcode" in onStop.
        activity?.title = "Add New Passcode"

}

    /**
     * Hides the host toolbar's layout-switch items and its link arrow while this screen is shown;
     * this requires the host to be a HomeActivity and linkAccountArrow to be non-null.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
       (activity as HomeActivity).centerTitleToolbar?.menu?.let {
               it.findItem(R.id.two_column_grid)?.isVisible = false
               it.findItem(R.id.three_column_grid)?.isVisible = false
               it.findItem(R.id.list)?.isVisible = false
               HomeActivity.linkAccountArrow!!.visibility = View.GONE
           }
    }
    override fun onStop() {
        super.onStop()
        activity?.title = "Passcode"

    }

    /**
     * Switches to the UI thread before touching fragments; only the "BACK" operation is acted on,
     * and any other value is ignored here.
     */
    override fun onPasscodeResultListenerCalled(
        messageValue: String,
        userId: String,
        operation: String
    ) {
        requireActivity().runOnUiThread {
            if(operation == "BACK"){
                // Tells the target fragment that the operation succeeded, then returns to it.
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
                )
                fragmentManager?.popBackStack()

            }
        }
    }


    override fun onPause() {
        super.onPause()
    }
}
