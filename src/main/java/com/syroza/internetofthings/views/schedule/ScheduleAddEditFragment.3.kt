package com.syroza.internetofthings.views.schedule

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText

class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    private var scheduleData: ScheduleData = ScheduleData()
    private var scheduleType = -1
    private lateinit var db: DatabaseManager
    private var newScheduleId: String? = null

    private lateinit var mScheduleExecution: ScheduleExecution
    private var mLoadingDialog: LoadingDialog? = null
    private var callFrom = "NA"
    internal var selectedAppliances: java.util.ArrayList<ApplianceData>? = null
    /**
     * check if at least one day selected
     */
    private fun isDaySelected(): Boolean {
        // Checking the every-day box alone is enough to pass this check.
        return (requireView().findViewById<CheckBox>(R.id.every_day_checkbox).isChecked
                || requireView().findViewById<CheckBox>(R.id.mon_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.tue_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.wed_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.thu_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.fri_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.sat_text).isChecked
                || requireView().findViewById<CheckBox>(R.id.sun_text).isChecked)
    }

    /**
     * make schedule data list for learning functionality
     */
    private fun makeScheduleDtataList(
        mScheData: ScheduleData,
        applianceList: java.util.ArrayList<ApplianceData>
    ): java.util.ArrayList<ScheduleData> {
        val scheduleList: java.util.ArrayList<ScheduleData> = java.util.ArrayList<ScheduleData>()
        for (i in applianceList.indices) {
            val scheduleData1 = ScheduleData()
            scheduleData1.name = mScheData.name
            scheduleData1.scheduleId = mScheData.scheduleId
            scheduleData1.executionDay = mScheData.executionDay
            scheduleData1.executionTime = mScheData.executionTime
            scheduleData1.enabled = mScheData.enabled
            scheduleData1.sceneId = mScheData.sceneId
            scheduleData1.flagStatus = mScheData.flagStatus
            scheduleData1.scheduleType = mScheData.scheduleType
            scheduleData1.applianceId = applianceList[i].applianceId
            scheduleData1.applianceStatus = applianceList[i].applianceStatus
            scheduleData1.serialNumber = applianceList[i].serialNumber
            val appStatus = applianceList[i].applianceStatus
            // The regex splits between characters, so parts holds one-character strings and
            // parts[0] is the status's first character. Appliances whose status starts with "a"
            // get no row here. The status must be non-empty: an empty string leaves parts empty,
            // and parts[0] throws.
            val parts =
                appStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts[0] != "a") {
                scheduleList.add(scheduleData1)
            }
        }

        // Only the first appliance's serial number is queried, so applianceList must be non-empty.
        // The database rows for that serial number and this schedule id are appended after the new
        // rows, and the whole list is passed on for learning.
        scheduleList.addAll(
            db.getAllScheduleForSerialNumber(
                applianceList[0].serialNumber,
                mScheData.scheduleId
            )
        )
        return scheduleList
    }

    /**
     * log the stored schedule rows for debugging
     */
    private fun printSchedule(scheduleId: String) {
        val schedule = db.getScheduleData(3, scheduleId)
        if (schedule.size != 0) {
            for (i in schedule.indices) {
                Log.e("schedule==", "scheduleId = "
                        + schedule[i].scheduleId + " name = "
                        + schedule[i].name + "  scheType = "
                        + schedule[i].scheduleType + "  executionDay = "
                        + schedule[i].executionDay + "  executionTime = "
                        + schedule[i].executionTime + "  scheEnabled = "
                        + schedule[i].enabled + "  sceneId = "
                        + schedule[i].sceneId + "  serNum = "
                        + schedule[i].serialNumber + " appId = "
                        + schedule[i].applianceId + "  appStatus = "
                        + schedule[i].applianceStatus + "  flagStatus = "
                        + schedule[i].flagStatus
                )
            }
        }
    }
    /**
     * show the saving alert, notify the target fragment and pop back to the previous fragment
     */
    private fun popBackStack() {
        val message: String
        message = "Saving schedule";

        AlertManager.showAlert(
            context,
            "",
            message,
            0,
            null,
            0,
            null,
            400,
            false
        )
        // The target fragment is notified before the pop, so it gets RESULT_OK while this fragment
        // is still on the back stack. If there is no target fragment, the screen only pops back.
        Handler().postDelayed({

            val fragment: Fragment? = targetFragment
            if (fragment != null) {
                fragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }

            fragmentManager!!.popBackStack()
        }, 100)

    }

    /**
     * to save new schedule & update existing schedule
     */
    private fun saveSchedule() {
        KeyboardUtil.dismissKeyboard(activity!!)
        if (callFrom == "editSchedule") {
            if (!validateScheduleData()) {
                return
            }

            if (!checkIfApplianceAdded()) {
                return
            }

            if (!checkScheduleConflict()) {
                return
            }

            var isNameChange = false
            var isTimeChange = false
            var isDayChange = false
            var isSceneIdChange = false
            // Each position in flagStatus marks one kind of edit: 1 for name, 2 for scene, 3 for
            // time and 4 for day. The string must be at least five characters long or setCharAt
            // throws. For example, "100000" with a name and time change becomes "110100".
            val flagStatus = StringBuilder(scheduleData.flagStatus)

            // Each comparison must run before the assignments that follow. After they run,
            // scheduleData already holds the new values, and every change would read as false.
            if (scheduleData.name != requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()) {
                isNameChange = true
                flagStatus.setCharAt(1, '1')
            }
            if (scheduleData.executionTime != executionTime) {
                isTimeChange = true
                flagStatus.setCharAt(3, '1')
            }
            if (scheduleData.executionDay != executionDay) {
                isDayChange = true
                flagStatus.setCharAt(4, '1')
            }
            scheduleData.name = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            scheduleData.executionDay = executionDay
            scheduleData.executionTime = executionTime
            scheduleData.enabled = 1
            // Schedule type 110 takes its scene id from the field's tag. The tag must be a String
            // here, or the cast throws.
            if (scheduleType == 110) {
                scheduleData.sceneId =
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
            } else {
                scheduleData.sceneId = "NA"
            }
            // The stored scene id is read from the database because scheduleData.sceneId was
            // overwritten just above.
            if (scheduleType == 110
                && scheduleData.sceneId != db.getSceneIdFromScheduleId(scheduleData.scheduleId)
            ) {
                isSceneIdChange = true
                flagStatus.setCharAt(2, '1')
            }

            scheduleData.flagStatus = flagStatus.toString()

            // A single "NA" placeholder keeps selectedAppliances non-null and non-empty. The later
            // !! and [0] accesses depend on this.
            if (selectedAppliances == null) {
                val appliance1 = ApplianceData()
                appliance1.applianceId = "NA"
                appliance1.applianceStatus = "NA"
                appliance1.serialNumber = "NA"
                selectedAppliances = arrayListOf(appliance1)
            }
            val isThereIsChange: Boolean = checkIfThereIsChangeNew()
            // Nothing is written when no field flag is set and checkIfThereIsChangeNew reports
            // nothing.
            if (!isNameChange && !isTimeChange && !isDayChange && !isThereIsChange && !isSceneIdChange) {
                Log.e("scheduleData==", "in upsertSchedule() NO CHANGE..")
                popBackStack()
                return
            } else if (scheduleType == 110) {

                // For type 110, a change reported only by isThereIsChange is not saved; the screen
                // just pops back.
                if (isNameChange || isTimeChange || isDayChange || isSceneIdChange) {

                    db.upsertSchedule(
                        scheduleData,
                        selectedAppliances!!,
                        "UPDATE_SCHEDULE",
                        scheduleType
                    )

                    updateFlagsAndPopBack(R.string.updating_schedule)
                    InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                        scheduleData.scheduleId
                    )
                    return

                } else {
                    Log.e("scheduleData==", "in upsertSchedule() NO CHANGE..")
                    popBackStack()
                    return
                }
            } else { // appliance schedule
                Log.e(
                    "sc==",
                    "isNameChange = " + isNameChange
                            + "  isTimeChange = " + isTimeChange
                            + "  isDayChange = " + isDayChange
                            + "  isThereIsChange = " + isThereIsChange
                )
                // A name-only change is written locally and sent to DynamoDB without going through
                // learnSchedulesToModule. Any time, day or isThereIsChange difference takes the
                // module path, which needs a network connection.
                if (isNameChange && !isTimeChange && !isDayChange && !isThereIsChange) {
                    // SCENARIO: ONLY NAME CHANGE.
                    Log.e("sc==", "ONLY NAME CHANGE..")
                    db.upsertSchedule(
                        scheduleData,
                        selectedAppliances!!,
                        "UPDATE_SCHEDULE",
                        scheduleType
                    )
                    updateFlagsAndPopBack(R.string.schedule_updated_successfully)
                    InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                        scheduleData.scheduleId
                    )
                    return
                } else {
                    //SCENARIO: OTHER CHANGE
                    Log.e("sc==", " OTHER CHANGE FOUND")
                    // When there is no connection, this branch falls through to the no-network
                    // alert at the end of the method. Nothing is saved in that case.
                    if (NetworkConnectionDetector.getConnectivityStatus(context!!) != 0) {
                        mLoadingDialog = LoadingDialog(context!!, R.string.updating_schedule)
                        mLoadingDialog?.show()
                        val scheduleList: java.util.ArrayList<ScheduleData> =
                            makeScheduleDtataList(scheduleData, selectedAppliances!!)
                        mScheduleExecution.learnSchedulesToModule(
                            scheduleList,
                            selectedAppliances!![0].serialNumber,
                            "UPDATE"
                        )
                        // The local write is deferred until handleScheduleResult receives
                        // "UPDATE". scheduleData and selectedAppliances must stay unchanged until
                        // then, because that handler saves them as they are.
                        return
                    }
                }

            }
        } else {
            if (!validateScheduleData()) {
                return
            }
            if (!checkIfApplianceAdded()) {
                return
            }
            if (!checkScheduleConflict()) {
                return
            }
            scheduleData.name = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            // The id comes from newScheduleId, which may still be null at this point.
            scheduleData.scheduleId = newScheduleId
            scheduleData.applianceId = "NA"
            scheduleData.serialNumber = "NA"
            scheduleData.applianceStatus = "NA"
            scheduleData.executionDay = executionDay
            scheduleData.enabled = 1
            if (scheduleType == 110) {
                scheduleData.sceneId =
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag as String
                scheduleData.scheduleType = "SCENE"
            } else {
                scheduleData.sceneId = "NA"
                scheduleData.scheduleType = "APPLIANCE"
            }
            scheduleData.executionTime = executionTime
            // New schedules start with "100000". This string gives the edit path the length it
            // needs for setCharAt at positions 1 to 4.
            scheduleData.flagStatus = "100000"
            Log.e(
                "sche==",
                " executionTime =" + scheduleData.executionTime + " executionDay =" + scheduleData.executionDay
            )
            if (selectedAppliances == null) {
                val appliance1 = ApplianceData()
                appliance1.applianceId = "NA"
                appliance1.applianceStatus = "NA"
                appliance1.serialNumber = "NA"
                selectedAppliances = arrayListOf(appliance1)
            }
            if (scheduleType == 110) { // For scene no need to learn on modules
                db.upsertSchedule(
                    scheduleData,
                    selectedAppliances!!,
                    "INSERT_SCHEDULE",
                    scheduleType
                )
                updateFlagsAndPopBack(R.string.saving_schedule)
                InstantUpdateController(activity!!.applicationContext).updateScheduleInDynamoDb(
                    scheduleData.scheduleId
                )
                return

            } else {
                // As with editing, going offline here falls through to the no-network alert below.
                // The schedule is not stored.
                if (NetworkConnectionDetector.getConnectivityStatus(context!!) != 0) {
                    mLoadingDialog = LoadingDialog(context!!, R.string.saving_schedule)
                    mLoadingDialog?.show()
                    val scheduleList: java.util.ArrayList<ScheduleData> =
                        makeScheduleDtataList(scheduleData, selectedAppliances!!)
                    mScheduleExecution.learnSchedulesToModule(
                        scheduleList,
                        selectedAppliances!![0].serialNumber,
                        "ADD"
                    )
                    // The insert into the database happens only after handleScheduleResult
                    // receives "ADD" with "SUCCESS".
                    return
                }

            }

        }

        // This alert is reached only when an appliance schedule takes the module path while there
        // is no network connection. Every other branch returns earlier.
        AlertManager.showOkAlert(
            context!!,
            R.string.error,
            R.string.no_network_connection
        )
    }

    companion object {
        /**
         * call from options menu
         */

        private fun saveFromOptionsItem(mScheduleAddEditFragment: ScheduleAddEditFragment) {
            mScheduleAddEditFragment.saveSchedule()

        }

        /**
         * handle schedule addition/updation result from modules
         */
        private fun handleScheduleResult(
            operation: String,
            mScheduleAddEditFragment: ScheduleAddEditFragment,
            handleResult: String
        ) {
            // The loading dialog is dismissed for every result. On "FAILED" nothing is stored and
            // the screen stays open for another try. A result other than "SUCCESS" or "FAILED"
            // only closes the dialog.
            if (operation == "ADD") {
                mScheduleAddEditFragment.mLoadingDialog?.dismiss()
                if (handleResult == "SUCCESS") {
                    // This saves the scheduleData and selectedAppliances that were prepared in
                    // saveSchedule before learning started. selectedAppliances is never null at
                    // this point, because saveSchedule filled it before learning.
                    mScheduleAddEditFragment.db.upsertSchedule(
                        mScheduleAddEditFragment.scheduleData,
                        mScheduleAddEditFragment.selectedAppliances!!,
                        "INSERT_SCHEDULE", mScheduleAddEditFragment.scheduleType
                    )
                    mScheduleAddEditFragment.updateFlagsAndPopBack(R.string.schedule_saved_successfully)
                    InstantUpdateController(mScheduleAddEditFragment.activity!!.applicationContext).updateScheduleInDynamoDb(
                        mScheduleAddEditFragment.scheduleData.scheduleId
                    )
                } else if (handleResult == "FAILED") {
                    AlertManager.showOkAlert(
                        mScheduleAddEditFragment.context!!,
                        R.string.error,
                        R.string.failed_to_save_schedule
                    )
                }
            } else if (operation == "UPDATE") {
                mScheduleAddEditFragment.mLoadingDialog?.dismiss()
                if (handleResult == "SUCCESS") {
                    mScheduleAddEditFragment.db.upsertSchedule(
                        mScheduleAddEditFragment.scheduleData,
                        mScheduleAddEditFragment.selectedAppliances!!,
                        "UPDATE_SCHEDULE", mScheduleAddEditFragment.scheduleType
                    )
                    mScheduleAddEditFragment.updateFlagsAndPopBack(R.string.schedule_updated_successfully)
                    InstantUpdateController(mScheduleAddEditFragment.activity!!.applicationContext).updateScheduleInDynamoDb(
                        mScheduleAddEditFragment.scheduleData.scheduleId
                    )
                } else if (handleResult == "FAILED") {
                    AlertManager.showOkAlert(
                        mScheduleAddEditFragment.context!!,
                        R.string.error,
                        R.string.failed_to_update_schedule
                    )
                }
            }
        }

        private fun openScheduleTypeDialog(
            fragment: ScheduleAddEditFragment,
            view: View
        ) {
            fragment.showScheduleTypeDialog()
        }

        private fun openRoomListDialog(fragment: ScheduleAddEditFragment, view: View) {
            fragment.showRoomListDialog()
        }

        private fun openApplianceListDialog(
            fragment: ScheduleAddEditFragment,
            view: View
        ) {
            fragment.showApplianceListDialog()
        }

        private fun openSceneListDialog(fragment: ScheduleAddEditFragment, view: View) {
            fragment.showSceneListDialog()
        }
    }
}
