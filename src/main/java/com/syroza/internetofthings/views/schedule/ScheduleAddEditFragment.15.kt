/*
 * Provides a form for creating or editing a schedule. It fills the form from scheduleData
 * according to callFrom, and validateScheduleData checks the name, type, target and weekday
 * switches. updateFlagsAndPopBack shows an alert and, after a short delay, notifies the target
 * fragment of the result. A picked scene comes back through onActivityResult with request code 0:
 * the scene name goes into the field's text and the scene id into the field's tag, and
 * onSaveInstanceState reads both back. Schedule operation results arrive through
 * onScheduleResultListenerCalled, which moves to the UI thread before acting. The HomeActivity
 * tab-switch listener is registered in onResume and cleared in onPause.
 */
package com.syroza.internetofthings.views.schedule

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

/**
 * Implements SetScheduleResultListener so ScheduleExecution can report operation and status
 * strings back to this fragment.
 */
class ScheduleAddEditFragment: Fragment(),ScheduleExecution.SetScheduleResultListener {

    /**
     * Assigned in onCreate. Any use before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var db: DatabaseManager
    /**
     * callFrom - Flag to capture the action from which SchedulerAddEditFragment has been opened.
     * */
    private var callFrom: String = "NA" // Values - NA : Not Applicable;
                                        // new : For creating new Schedule;
                                        // editSchedule: For Viewing/Editing existing Schedule

    private val SCHEDULE_ADD_SCENE_REQUEST = 0  // the request code used to get a scene back
    /**
     * The click handlers set this to 110 or 100, and setUI sets it to ScheduleData.SCENE or
     * ScheduleData.EXISTING. validateScheduleData compares it with the literals 110 and 100, and
     * onSaveInstanceState stores it under "scheduleType".
     */
    private var scheduleType: Int = -1   //  i.e. Scheduling type is not selected yet
    /**
     * Stored under "dialogType" in onSaveInstanceState. It is reset to -1 when the type dialog is
     * dismissed and when the scene type is picked.
     */
    private var dialogType = -1   // -1 means no dialog is being displayed


    /**
     * Set to true only in the "scene" and "existing" branches of setUI.
     */
    private var isSceneSelected = false
    /**
     * Assigned only in onActivityResult after a scene is picked, so reading it before the first
     * pick throws UninitializedPropertyAccessException.
     */
    private lateinit var sceneNames : ArrayList<SceneData>

    /**
     * Starts as an empty ScheduleData. setUI copies its scheduleName and sceneName into the form,
     * and updateFlagsAndPopBack prints it by scheduleId.
     */
    private var scheduleData: ScheduleData = ScheduleData()
    /**
     * Null until onCreateView runs. The validators treat null as "form not inflated" and skip
     * their view lookups.
     */
    private var scheduleView: View? = null
    /**
     * The schedule type dialog. Both type click handlers dismiss it with !!, so they throw if it
     * was never assigned.
     */
    private var dialog: Dialog? = null
    /**
     * Seconds since the epoch as a string, taken once per fragment instance; for example, 12345678
     * ms gives "12345". Two instances created within the same second get equal ids.
     */
    private lateinit var newScheduleId: String

    @TargetApi(23)
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        Log.e("schedule==","listener called")
        activity?.runOnUiThread {
            onScheduleResultAction(operation,status)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the save item never appears.
        setHasOptionsMenu(true)
        db = DatabaseManager(requireContext())
        newScheduleId = ((System.currentTimeMillis()/1000).toString())
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The reference is kept so the validators can tell whether the form exists.
        scheduleView = inflater.inflate(R.layout.fragment_schedule_add_edit, container, false)
        return scheduleView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.schedule_save_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item is consumed. Any other item returns false so other handlers can
        // process it.
        if(item.itemId == R.id.menu_save_schedule) {
            // Called from the UI thread, runOnUiThread runs the action at once; the action is
            // skipped if the fragment has no activity.
            activity?.runOnUiThread {
                onOptionsItemSelectedAction()
            }
            return true
        }
        return false
    }


    /**
     * The !! throws a NullPointerException for a null bundle. Otherwise each key and its value are
     * only logged.
     */
    private fun setSceneData(scene: Bundle?) {
        for (key in scene!!.keySet()) {
            Log.e("keys==" , key +", "+ scene[key])
        }
    }

    /**
     * Function to initialize all UI Fields on the basis of callFrom. (Refer below)
     *
     * @param[function] can be one of the following -
     *     - "NA"            i.e., schedule has not been initiated yet.          -- default value --
     *
     *     - "new"           All UI Fields will be blank.
     *
     *     - "editSchedule"   All UI Fields will have existing Schedule Values.
     *
     * */
    private fun setUI(function: String) {
        Log.e("setUI setUI",function)
        // The first block handles "new" and "editSchedule". For "new", the time, everyday and
        // weekday groups stay hidden until onActivityResult reveals them after a scene is picked.
        when (function){
            "new"  ->  {
                Log.e("setUI setUI","new")
                setScheduleTypeUI()


                requireView().findViewById<EditText>(R.id.schedule_name_field).setText(scheduleData.scheduleName)
                requireView().findViewById<Group>(R.id.select_time_group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.everyday_group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.week_days_group).visibility = View.GONE
            }
            
            "editSchedule" -> {
                Log.e("setUI setUI","editSchedule")


                requireView().findViewById<EditText>(R.id.schedule_name_field).setText(scheduleData.scheduleName)

            }

        }


        // This block runs independently of the first, so "new" and "editSchedule" pass through it
        // with no effect. Both of its branches hide the type picker and the appliance layout, and
        // show the everyday layout and the weekday pager.
        when (function) {

            "scene" -> {
                // The type is fixed here, so the type picker layout below is hidden.
                scheduleType = ScheduleData.SCENE
                isSceneSelected = true
                requireView().findViewById<LinearLayout>(R.id.schedule_type_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.cast_cmember_name_coil_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.everyday_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                    .setText(scheduleData.sceneName)
                requireView().findViewById<TextView>(R.id.everyday_title).visibility = View.VISIBLE
                requireView().findViewById<ViewPager2>(R.id.vpWeekDays).visibility = View.VISIBLE
            }

            "existing" -> {
                scheduleType = ScheduleData.EXISTING
                isSceneSelected = true
                requireView().findViewById<LinearLayout>(R.id.schedule_type_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.cast_cmember_name_coil_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.everyday_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.everyday_title).visibility = View.VISIBLE
                requireView().findViewById<ViewPager2>(R.id.vpWeekDays).visibility = View.VISIBLE

                requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                    .setText(scheduleData.sceneName)
            }
        }


    }


    /**
     * Function to handle a click on the scene schedule type.
     * */
    private fun onSceneTypeClicked(view: View) {
        // The type is set before setScheduleTypeUI so the UI reflects the new type. dialogType is
        // cleared before the dismiss so state saved afterwards records no open dialog.
        scheduleType = 110  // scene schedule
        setScheduleTypeUI()
        dialogType = -1
        // Throws if dialog is null. The type dialog is closed before the scene list dialog is
        // opened.
        dialog!!.dismiss()
        showSceneListDialog()
        Log.e("sche_a_scene",
            "everyday_group.visibility = " + requireView().findViewById<Group>(R.id.everyday_group).visibility)
        Log.e("sche_a_scene",
            "select_room_group.visibility = " + requireView().findViewById<Group>(R.id.select_room_group).visibility)
        Log.e("sche_a_scene",
            "select_appliance_group.visibility = " + requireView().findViewById<Group>(R.id.select_appliance_group).visibility)
        Log.e("sche_a_scene",
            "week_days_group.visibility = " + requireView().findViewById<Group>(R.id.week_days_group).visibility)
        Log.e("sche_a_scene",
            "select_time_group.visibility = " + requireView().findViewById<Group>(R.id.select_time_group).visibility)
    }

    /**
     * Unlike the scene path, this handler leaves dialogType unchanged; only onTypeDialogDismissed
     * resets it.
     */
    private fun onRoomTypeClicked(view: View) {
        scheduleType = 100  // room/appliance schedule
        setScheduleTypeUI()
        dialog!!.dismiss()
        showRoomListDialog()
    }
    /**
     * Clears dialogType so a later onSaveInstanceState records that no dialog is showing.
     */
    private fun onTypeDialogDismissed(it: DialogInterface) {
        dialogType = -1
    }
    @TargetApi(23)
    private fun updateFlagsAndPopBack(msg: Int) {
        printSchedule(scheduleData.scheduleId)
        val scheduleStatus = DownloadStatusStringUtil()
        scheduleStatus.updateDownloadStatus(db, arrayListOf("scheduleData"))
        val message = context!!.getString(msg)
        AlertManager.showAlert(
            context = context,
            title = "",
            message = message,
            dismissDelay = 400L
        )

        val fragment = this
        val handler = Handler()
        // The runnable runs 100 ms later. If the fragment has lost its fragmentManager by then,
        // the !! throws.
        handler.postDelayed({
            // Reports RESULT_OK with an empty Intent. The safe call skips this when no target
            // fragment is set.
            fragment.targetFragment?.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, Intent())

            fragment.fragmentManager!!.V0()
            // A null activity passes the cast and skips the snackbar. An activity that is not a
            // HomeActivity throws ClassCastException.
            val activity = fragment.activity as (HomeActivity)?
            if (activity != null) {
                activity.showSnackBar(getString(R.string.schedule_saved_successfully))
            }

        }, 100)

    }

    /**
     * Function to validate Name of schedule.
     * */
    private fun validateNameOfSchedule(alertsRequired: Boolean = true): Boolean {
        // Returns false when the view is not inflated. The checks run in order (length after trim,
        // pattern, then uniqueness), and the first failure returns. For example, "  ab " trims to
        // "ab", whose length 2 fails the first check. With alertsRequired false the result is
        // computed silently, but a passing pattern check still hides any earlier error text.
        if (scheduleView != null) {
            val scheduleName = requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).text.toString().trim()
            if(scheduleName.length < 3){
                if (alertsRequired) {
                    requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                        getString(R.string.name_mini_char)
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                        View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                        0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                }
                return false
            } else if(!ValidationUtil.validateScheduleName(scheduleName)){
                if (alertsRequired) {
                    requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                        getString(R.string.invalid_schedule_name)
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                        View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                        0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                }
                return false
            }else {
                // The error is hidden before the uniqueness lookup, so the lookup below may show
                // it again.
                requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                    View.INVISIBLE

                // When editing, the lookup excludes the schedule's own id, so keeping the existing
                // name passes. When creating, any matching name fails.
                if (callFrom == "editSchedule") {
                    if (db.doesEditedScheduleNameExist(scheduleName, scheduleData.scheduleId)) {
                        if (alertsRequired) {
                            requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                                getString(R.string.schedule_name_exists)
                            requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                                View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                                0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                        }
                        return false
                    }
                } else {
                    if (db.doesScheduleNameExist(scheduleName)) {
                        if (alertsRequired) {
                            requireView().findViewById<TextView>(R.id.schedule_name_error).text =
                                getString(R.string.schedule_name_exists)
                            requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                                View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                                0, requireView().findViewById<TextInputEditText>(R.id.schedule_name_field).y.toInt())
                        }
                        return false
                    }
                }
                requireView().findViewById<TextView>(R.id.schedule_name_error).visibility =
                    View.INVISIBLE
                return true
            }
        }
        return false
    }

    /**
     * Function to validate the schedule form, starting with the name of the schedule.
     * */
    private fun validateScheduleData(alertsRequired: Boolean = true): Boolean {
        // Without an inflated view there is nothing to validate
        if(scheduleView == null){
            return true
        }

        // The name is checked first. Each failing check returns immediately, so at most one error
        // is shown per call.
        if (!validateNameOfSchedule(alertsRequired)) {
            return false
        }
        // The type field is enforced only while it is visible. A hidden field is never checked,
        // even when empty.
        if (requireView().findViewById<TextInputEditText>(R.id.select_schedule_type_field).visibility == View.VISIBLE
            && (requireView().findViewById<TextInputEditText>(R.id.select_schedule_type_field).text.isNullOrEmpty())
        ) {
            if (alertsRequired) {
                requireView().findViewById<TextView>(R.id.schedule_type_error).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.schedule_type_error).text =
                    getString(R.string.schedule_type_error)
                requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                    0, requireView().findViewById<TextView>(R.id.schedule_type_error).y.toInt())
            }
            return false
        }
        if (scheduleType == 110) {  // scene schedule
            // A hidden scene field is skipped, so a scene schedule whose field is hidden passes
            // this step.
            if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).visibility == View.VISIBLE) {
                if(requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_scene_error).text =
                            getString(R.string.schedule_scene_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_scene_error).y.toInt()
                        )
                    }
                    return false
                }
            }
        } else if (scheduleType == 100) {  // room/appliance schedule
            // The room field is checked before the appliance field, so an empty room stops
            // validation before the appliance error can appear.
            if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_room_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_room_error).text =
                            getString(R.string.schedule_room_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_room_error).y.toInt()
                        )
                    }
                    return false
                }
            }
            if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.isNullOrEmpty()) {
                    if (alertsRequired) {
                        requireView().findViewById<TextView>(R.id.schedule_appliance_error).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.schedule_appliance_error).text =
                            getString(R.string.schedule_appliance_error)
                        requireView().findViewById<ScrollView>(R.id.schedule_add_edit_scrollview).smoothScrollTo(
                            0,
                            requireView().findViewById<TextView>(R.id.schedule_appliance_error).y.toInt()
                        )
                    }
                    return false
                }
            }
        }

        // The day check runs last, only after every field check has passed. Its alert needs
        // scheduleView and its context non-null.
        if (!isDaySelected()) {
            if (alertsRequired) {
                AlertManager.showAlert(
                    context = scheduleView!!.context!!,
                    title = "Day not selected",
                    message = "Please select day", position = R.string.ok,
                    clickListener = { dialog, _ -> dialog.dismiss() }
                )
            }

            return false
        }

        return true
    }

    /**
     * Checks the switches from Sunday to Saturday and returns true at the first one that is on. If
     * all seven are off, the result is false. scheduleView!! throws if the form is not inflated;
     * validateScheduleData returns before reaching this call in that case.
     */
    private fun isDaySelected(): Boolean {

        if (scheduleView!!.findViewById<SwitchCompat>(R.id.day_sun_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.mon_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.tue_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.wed_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.thu_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.fri_sw).isChecked) {
            return true
        }
        if (scheduleView!!.findViewById<SwitchCompat>(R.id.sat_sw).isChecked) {
            return true
        }

        return false
    }

    /**
     * Only request code 0 with RESULT_OK is handled here. Every result, handled or not, is still
     * passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCHEDULE_ADD_SCENE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (dialog != null) { // check null to avoid crash.
                dialog!!.dismiss()
            }
            // data must be non-null on RESULT_OK, because `!!` throws otherwise. The scene id is
            // kept in the field's tag, and onSaveInstanceState writes that tag out as a string.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(data!!.getStringExtra("sceneName"))
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = data.getStringExtra("sceneId")
            requireView().findViewById<TextView>(R.id.schedule_scene_error).visibility =
                View.GONE
            // These three groups are the ones setUI hides for "new". Picking a scene makes them
            // visible.
            requireView().findViewById<Group>(R.id.everyday_group).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.select_time_group).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.week_days_group).visibility =
                View.VISIBLE

            // The list is rebuilt after every scene pick.
            sceneNames = getDistinctSceneList()
            Log.e("scheduleData==","sceneNames =$sceneNames")


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * dialogType and scheduleType are always saved. The four text values are written only when the
     * view contains appliance_name_field; otherwise the method returns after the two ints.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("dialogType", dialogType)
        outState.putInt("scheduleType", scheduleType)
        if (view?.findViewById<TextInputEditText>(R.id.appliance_name_field) == null) {
            return
        }
        outState.putString(
            "appliance",
            requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.toString()
        )
        outState.putString(
            "room",
            requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.toString()
        )
        outState.putString(
            "scene",
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.toString()
        )

        outState.putString(
            "sceneId",
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag.toString()
        )
    }

    /**
     * The listener's result is the return value of shouldSwitchTab, which decides whether the tab
     * switch goes ahead.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.setSwitchTabListener {
            shouldSwitchTab()
        }
    }

    /**
     * Clearing the listener here keeps HomeActivity from calling into this fragment while it is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }
    /**
     * The return inside run is a non-local return from shouldSwitchTab. It gives false when
     * SceneManager.showFragmentDismissConfirmAlert returns true. Otherwise, and also when there is
     * no activity, it sets the ScheduleManager flag to false and returns true.
     */
    private fun shouldSwitchTab() : Boolean{
        activity?.run {
            if (SceneManager.showFragmentDismissConfirmAlert(this)) {
                return false
            }
        }
        ScheduleManager.showFragmentDismissConfirmAlert = false
        return true
    }
}
