/*
 * Shows the stored schedules in a RecyclerView and lets the user create, edit, delete, enable and
 * disable them. onViewCreated loads allScheduleList from DatabaseManager and wires up the adapter,
 * the add button and the empty-state views. The inner ScheduleAdapter binds each row and handles
 * its switch and card tap, and showEditDeleteDialog offers edit and delete. SCENE schedules are
 * changed at once in the database and pushed with InstantUpdateController. APPLIANCE schedules go
 * to the module through ScheduleExecution first, and the answer comes back in
 * onScheduleResultListenerCalled, which finds the row through positionOfAdapter.
 */
package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.TimeConverter
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.ToggleTabs
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ScheduleViewFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    /**
     * Created in onViewCreated, with this fragment registered as its result listener; because it
     * is lateinit, touching it before then throws.
     */
    private lateinit var mScheduleExecution: ScheduleExecution
    private var scheduleAdapter: ScheduleAdapter? = null
    /**
     * Backing list for ScheduleAdapter and for the empty-state checks; getScheduleData replaces it
     * with a fresh list from the database, and the adapter reads the field each time, so it sees
     * the replacement once notified.
     */
    private var allScheduleList: ArrayList<ScheduleData> = ArrayList()
    /**
     * Request code given to setTargetFragment; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private val scheduleAddEditRrquest = 1100
    /**
     * Read from the database when the view is created: 2 hides the add button and disables each
     * row's switch, 1 lets a card tap open the edit/delete popup, and any other value keeps the
     * button and switch but ignores card taps.
     */
    private var rollId: Int = 0
    /**
     * Adapter index of the row being acted on; set by the card tap and by the APPLIANCE switch
     * paths, then read by the delete confirmation and by onScheduleResultListenerCalled, so it
     * must be assigned before the device call starts.
     */
    private var positionOfAdapter: Int = 0
    /**
     * Shown before each APPLIANCE call to the module and dismissed when a SUCCESS or FAILED result
     * arrives; null until the first such call.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private var dbManager: DatabaseManager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all wiring waits for onViewCreated, where requireView is
        // available.
        return inflater.inflate(R.layout.fragment_schedule_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is not attached; this manager is kept for every later
        // database read and write.
        dbManager = DatabaseManager(context!!)
        rollId = dbManager!!.getRollId()

        scheduleAdapter = ScheduleAdapter()

        requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).layoutManager =
            LinearLayoutManager(context)

        // The listener is registered right after construction so that results from
        // learnSchedulesToModule reach onScheduleResultListenerCalled.
        mScheduleExecution = ScheduleExecution(context!!)
        mScheduleExecution.mScheduleResultListener = this

        // Loads the list before the adapter is attached, so the first layout already has data and
        // the empty-state views are already set.
        getScheduleData()
        requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter =
            scheduleAdapter
        // Re-checks the empty state whenever a row view is added or removed. For example, after
        // notifyItemRemoved takes away the last row, allScheduleList.size is 0, so the no-schedule
        // image and text appear.
        requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    // Same check as getScheduleData: an empty list shows the image and text, and
                    // any entry hides them.
                    if (allScheduleList.size == 0) {
                        requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                            View.GONE
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {
                    if (allScheduleList.size == 0) {
                        requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                            View.GONE
                    }
                }
            });

        // When getRollId returns 2 the add button is hidden, so the create path below cannot be
        // reached.
        if (rollId == 2) {
            requireView().findViewById<FloatingActionButton>(R.id.add_schedule_button).visibility =
                View.GONE
        }

        requireView().findViewById<FloatingActionButton>(R.id.add_schedule_button)
            .setOnClickListener {
                // Creating a schedule is offered only when isOtherAppliancesInRoom returns true;
                // otherwise an alert with no_appliances_schedule is shown and nothing opens.
                val checkForSlmAndS4m = CheckForSlmAndS4m(dbManager!!)
                val isOtherAppliancesInRoom = checkForSlmAndS4m.isOtherAppliancesInRoom()
                Log.e("test==", " SCHEDULE checkForSlmAndS4m = " + isOtherAppliancesInRoom)
                if (isOtherAppliancesInRoom) {
                    // callFrom set to createSchedule, with no scheduleId, is the bundle the
                    // add/edit screen receives for a new schedule.
                    var args = Bundle()
                    args.putString("callFrom", "createSchedule")
                    goToAddEditSchedule(args)
                } else {
                    AlertManager.showOkAlert(
                        context!!, R.string.error, R.string.no_appliances_schedule
                    )
                }
            }

        // The tab listener gets true for the schedule tab and false for the routine tab, and it
        // only shows a toast; the list is not changed.
        requireView().findViewById<ToggleTabs>(R.id.schedule_tab).setTabSelectedListener { it ->
            if (it) {
                showToast("Schedule Selected")
            } else {
                showToast("Routine Selected")
            }
        }
    }

    /**
     * Reloads allScheduleList from the database and sets the empty-state views from its size;
     * callers that already have an adapter must notify it afterwards, as onActivityResult does.
     */
    private fun getScheduleData() {
        allScheduleList = dbManager!!.getAllScheduleList()
        if (allScheduleList.size == 0) {
            requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.no_schedule_image).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.no_schedule_text).visibility =
                View.GONE
        }
    }

    /**
     * Adds ScheduleAddEditFragment on top of frame_layout_main with a back-stack entry, so Back
     * returns here. setTargetFragment with scheduleAddEditRrquest routes its result to this
     * fragment's onActivityResult. If fragmentManager is null, nothing happens.
     */
    private fun goToAddEditSchedule(bundle: Bundle) {
        val addEditScheduleFragment = ScheduleAddEditFragment()
        addEditScheduleFragment.arguments = bundle
        addEditScheduleFragment.setTargetFragment(this, scheduleAddEditRrquest)
        fragmentManager?.beginTransaction()?.add(R.id.frame_layout_main, addEditScheduleFragment)
            ?.addToBackStack("")?.commit()
    }

    /**
     * Shows a bottom popup with edit, delete and cancel for the tapped row. The caller must set
     * positionOfAdapter first, because the delete path removes allScheduleList[positionOfAdapter]
     * rather than looking up scheduleId.
     */
    @SuppressLint("InflateParams")
    private fun showEditDeleteDialog(
        scheduleId: String,
        scheduleName: String,
        serialNumber: String,
        enabled: Int,
        scheduleType: String
    ) {
        Log.e("schedule==", "scheduleId in showEditDeletedialog==" + scheduleId)
        Log.e("schedule==", "position in showEditDelteDialog ==" + positionOfAdapter)

        val view = layoutInflater.inflate(R.layout.schedule_edit_delete_dialog, null)
        // The popup spans the parent width and wraps its content height; the true argument makes
        // it focusable.
        val popup = PopupWindow(
            view,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            true
        )

        popup.isOutsideTouchable = false
        popup.animationStyle = R.style.SlideInBottom

        // dimBehind runs after showAtLocation returns, so the popup is already on screen when the
        // background is dimmed.
        popup.showAtLocation(requireView().findViewById<ConstraintLayout>(R.id.rootView), Gravity.BOTTOM, 0, 0)
            .run {
                //call dimBehind code to dull background
                popup.dimBehind()
            }

        // Disabled schedules (enabled 0) get only delete and cancel; the edit button and the view
        // below it are hidden.
        if (enabled == 0) {
            view.findViewById<Button>(R.id.schedule_edit_button).visibility =
                View.GONE
            view.findViewById<View>(R.id.edit_bottom_view).visibility = View.GONE
        }

        view.findViewById<Button>(R.id.schedule_edit_button)
            .setOnClickListener {
                // callFrom editSchedule plus scheduleId tells the add/edit screen which stored
                // schedule to load.
                var args = Bundle()
                args.putString("callFrom", "editSchedule")
                args.putString("scheduleId", scheduleId)
                goToAddEditSchedule(args)

                popup.dismiss()
            }

        view.findViewById<Button>(R.id.schedule_delete_button)
            .setOnClickListener {
                // Confirmation dialog: the first lambda runs for Yes, and DismissDialogAction is
                // the handler for No, which only closes the dialog.
                BoxDialog(context!!, getString(R.string.are_you_sure_you_want_to_delete_schedule,scheduleName), getString(R.string.yes),
                    { dialogInterface ->
                        if (enabled == 1) {
                            if (scheduleType == "SCENE") {
                                //Call dynamoDB for deletion
                                (activity as HomeActivity?)?.showSnackBar(
                                    getString(
                                        R.string.schedule_deleted_successfully
                                    )
                                )
                                // The scheduleId is read and flagged 200000 before removeAt,
                                // because the removal shifts later rows down and positionOfAdapter
                                // would then point at another schedule.
                                dbManager!!.updateFlagForSchedule(allScheduleList[positionOfAdapter].scheduleId!!,"200000")
                                updateVerificationAndDeviceIdStatus()
                                allScheduleList.removeAt(positionOfAdapter)
                                // notifyItemRemoved animates the row away and, through the
                                // hierarchy listener, shows the empty state if this was the last
                                // row.
                                requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemRemoved(positionOfAdapter)
                                val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                                // The DynamoDB delete uses the scheduleId passed in, which the
                                // list removal above does not affect.
                                instantUpdateController.deleteScheduleFromDynamoDb(scheduleId)

                            } else if (scheduleType == "APPLIANCE") {
                                // This list is sent to the module with DELETE; the list and
                                // database change only when onScheduleResultListenerCalled reports
                                // SUCCESS.
                                val schedulesToExecute =
                                    dbManager!!.getAllScheduleForSerialNumber(serialNumber, scheduleId)

                                // Without a connection an error alert is shown and the schedule
                                // stays as it is; with one, the loading dialog stays until the
                                // result callback dismisses it.
                                if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                                    mLoadingDialog = LoadingDialog(context!!,R.string.deleting_schedule)
                                    mLoadingDialog?.show()

                                    mScheduleExecution.learnSchedulesToModule(
                                        schedulesToExecute,
                                        serialNumber,
                                        "DELETE"
                                    )
                                } else {
                                    AlertManager.showOkAlert(
                                        context!!, R.string.error, R.string.no_network_connection
                                    )
                                }
                            }
                        } else {
                            (activity as HomeActivity?)?.showSnackBar(
                                getString(R.string.schedule_deleted_successfully)
                            )
                            // Same local delete as the enabled SCENE branch: the ID is read and
                            // flagged before removeAt, so the index still matches.
                            dbManager!!.updateFlagForSchedule(allScheduleList[positionOfAdapter].scheduleId!!,"200000")
                            updateVerificationAndDeviceIdStatus()
                            allScheduleList.removeAt(positionOfAdapter)
                            requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemRemoved(
                                positionOfAdapter
                            )
                            val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                            instantUpdateController.deleteScheduleFromDynamoDb(scheduleId)
                        }
                        // Closes the confirmation on every path, including APPLIANCE, whose result
                        // arrives later.
                        dialogInterface.dismiss()
                    },getString(R.string.no),DismissDialogAction).show()

                // The popup closes as soon as the confirmation opens, leaving only the
                // confirmation dialog on screen.
                popup.dismiss()
            }

        view.findViewById<Button>(R.id.schedule_cancel_button).setOnClickListener {
            popup.dismiss()
        }
    }

    /**
     * Called after each updateFlagForSchedule; it passes the database manager and the single key
     * scheduleData to DownloadStatusStringUtil.updateDownloadStatus.
     */
    private fun updateVerificationAndDeviceIdStatus() {
        val downloadStatusStringUtil = DownloadStatusStringUtil()
        downloadStatusStringUtil.updateDownloadStatus(
            dbManager!!, arrayListOf(
                "scheduleData"
            )
        )
    }

    /**
     * Only RESULT_OK with this fragment's request code reloads the list; any other result leaves
     * it untouched before passing on to the superclass.
     */
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == scheduleAddEditRrquest && resultCode == Activity.RESULT_OK) {
            getScheduleData()
            // getScheduleData replaced the list object, so the whole adapter is refreshed rather
            // than single items.
            scheduleAdapter!!.notifyDataSetChanged()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Inner class, so each row reads allScheduleList, rollId and positionOfAdapter straight from
     * the fragment; every bind looks up views by id and attaches the listeners again.
     */
    inner class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
            val view = layoutInflater.inflate(R.layout.schedule_item, parent, false)
            return ScheduleViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The row count follows allScheduleList, so the list must be changed before any notify
            // call.
            return allScheduleList.size;
        }

        /**
         * Every read uses holder.adapterPosition, and the click listeners read it again at tap
         * time instead of capturing the bound position.
         */
        override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.schedule_name).text =
                allScheduleList[holder.adapterPosition].name
            holder.itemView.findViewById<TextView>(R.id.schedule_time).text =
                TimeConverter().get12HrsTime(
                    allScheduleList[holder.adapterPosition].executionTime
                )
            // Enabled rows draw at full opacity; disabled rows use 0.38 for the name, the time,
            // the at sign and every day label.
            var alphaValue: Float
            if (allScheduleList[holder.adapterPosition].enabled == 1) {
                holder.itemView.findViewById<SwitchCompat>(R.id.schedule_enable_switch).isChecked =
                    true
                holder.itemView.findViewById<TextView>(R.id.sc_enable_disable_txt).text =
                    resources.getString(R.string.enabled)
                alphaValue = 1f
                holder.itemView.findViewById<TextView>(R.id.schedule_name).alpha = 1f
            } else {
                holder.itemView.findViewById<SwitchCompat>(R.id.schedule_enable_switch).isChecked =
                    false
                holder.itemView.findViewById<TextView>(R.id.sc_enable_disable_txt).text =
                    resources.getString(R.string.disabled)
                alphaValue = 0.38f
                holder.itemView.findViewById<TextView>(R.id.schedule_name).alpha = 0.38f
            }

            holder.itemView.findViewById<TextView>(R.id.sc_at_symbol).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.schedule_time).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_mon_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_tue_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_wed_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_thu_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_fri_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_sat_text).alpha = alphaValue
            holder.itemView.findViewById<TextView>(R.id.sche_sun_text).alpha = alphaValue

            // Seven-character mask: index 0 is Sunday through index 6 for Saturday, and '1' means
            // that day's label is shown; a shorter string throws on indexing. For example, 0100010
            // shows Mon and Fri only.
            val calRepeat: String = allScheduleList[holder.adapterPosition].executionDay
            // All seven days collapse into a single Everyday label placed in the Monday view, and
            // the other six day views are hidden.
            if (calRepeat == "1111111") {
                holder.itemView.findViewById<TextView>(R.id.sche_mon_text).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.sche_mon_text).text = "Everyday"
                holder.itemView.findViewById<TextView>(R.id.sche_tue_text).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.sche_wed_text).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.sche_thu_text).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.sche_fri_text).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.sche_sat_text).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.sche_sun_text).visibility =
                    View.GONE
            } else {
                // The Monday view may still hold Everyday from an earlier bind of this recycled
                // row, so its text is cleared and set back to the mon string when shown; every
                // day's visibility is set again for the same reason.
                holder.itemView.findViewById<TextView>(R.id.sche_mon_text).text = ""
                if (calRepeat[0] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_sun_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_sun_text).visibility =
                        View.GONE
                }
                if (calRepeat[1] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_mon_text).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.sche_mon_text).text =
                        getString(R.string.mon)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_mon_text).visibility =
                        View.GONE
                }
                if (calRepeat[2] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_tue_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_tue_text).visibility =
                        View.GONE
                }
                if (calRepeat[3] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_wed_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_wed_text).visibility =
                        View.GONE
                }
                if (calRepeat[4] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_thu_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_thu_text).visibility =
                        View.GONE
                }
                if (calRepeat[5] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_fri_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_fri_text).visibility =
                        View.GONE
                }
                if (calRepeat[6] == '1') {
                    holder.itemView.findViewById<TextView>(R.id.sche_sat_text).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.sche_sat_text).visibility =
                        View.GONE
                }
            }

            // For rollId 2 the switch is disabled, so enable state cannot be changed from the
            // list.
            if (rollId == 2) {
                holder.itemView.findViewById<SwitchCompat>(R.id.schedule_enable_switch).isEnabled =
                    false
            }

            holder.itemView.findViewById<SwitchCompat>(R.id.schedule_enable_switch)
                .setOnClickListener {
                    // isChecked is read after the click, so it is the state the user asked for:
                    // true enables and false disables.
                    val scheduleType = allScheduleList[holder.adapterPosition].scheduleType
                    val enable =
                        holder.itemView.findViewById<SwitchCompat>(R.id.schedule_enable_switch).isChecked
                    if (enable) {
                        // SCENE: the list, row, database, flag and DynamoDB are all updated at
                        // once, with no round trip to the module.
                        if (scheduleType == "SCENE") {
                            allScheduleList[holder.adapterPosition].enabled = 1
                            requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                                holder.adapterPosition
                            )
                            AlertManager.showAlert(
                                context,
                                "",
                                context!!.getString(R.string.schedule_enabled_successfully),
                                timeout = 1000L
                            )
                            dbManager!!.updateScheduleEnableStatus(
                                allScheduleList[holder.adapterPosition].scheduleId!!,
                                1
                            )
                            allScheduleList[holder.adapterPosition].enabled = 1

                            // The first character of flagStatus becomes 3 on enable (4 on disable)
                            // and the rest is kept, so 100000 becomes 300000. flagStatus must be
                            // non-null and non-empty, or !! or setCharAt throws.
                            val flagStatus = allScheduleList[holder.adapterPosition].flagStatus
                            val stringBuilder = StringBuilder(flagStatus!!)
                            stringBuilder.setCharAt(0,'3')
                            dbManager!!.updateFlagForSchedule(allScheduleList[holder.adapterPosition].scheduleId!!,stringBuilder.toString())
                            updateVerificationAndDeviceIdStatus()

                            val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                            instantUpdateController.updateScheduleInDynamoDb(allScheduleList[holder.adapterPosition].scheduleId)
                        } else if (scheduleType == "APPLIANCE") {
                            // Saved before the device call, because onScheduleResultListenerCalled
                            // uses it to find the row when the ENABLE result comes back.
                            positionOfAdapter = holder.adapterPosition
                            val scheduleDataAsPerScheduleId =
                                dbManager!!.getScheduleDataAsPerScheduleId(
                                    allScheduleList[holder.adapterPosition].scheduleId!!
                                )
                            val serialNumber = allScheduleList[holder.adapterPosition].serialNumber
                            // The module gets the list from getAllScheduleForSerialNumber, with
                            // this schedule's own rows from getScheduleDataAsPerScheduleId
                            // appended to it.
                            val schedulesToExecute = dbManager!!.getAllScheduleForSerialNumber(
                                serialNumber,
                                allScheduleList[holder.adapterPosition].scheduleId!!
                            )

                            schedulesToExecute.addAll(scheduleDataAsPerScheduleId)

                            // The row model stays disabled until SUCCESS; on FAILED the callback
                            // sets enabled back to 0 and rebinds the row, which turns the switch
                            // off again.
                            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                                mLoadingDialog = LoadingDialog(context!!,R.string.enabling_schedule)
                                mLoadingDialog?.show()

                                mScheduleExecution.learnSchedulesToModule(
                                    schedulesToExecute,
                                    serialNumber,
                                    "ENABLE"
                                )
                            } else {
                                AlertManager.showOkAlert(
                                    context!!, R.string.error, R.string.no_network_connection
                                )
                            }
                        }
                    } else {
                        // SCENE disable follows the enable path but with enabled 0 and flag
                        // character 4.
                        if (scheduleType == "SCENE") {
                            allScheduleList[holder.adapterPosition].enabled = 0
                            requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                                holder.adapterPosition
                            )
                            AlertManager.showAlert(
                                context,
                                "",
                                context!!.getString(R.string.schedule_disabled_successfully),
                                timeout = 1000L
                            )
                            dbManager!!.updateScheduleEnableStatus(
                                allScheduleList[holder.adapterPosition].scheduleId!!,
                                0
                            )
                            val flagStatus = allScheduleList[holder.adapterPosition].flagStatus
                            val stringBuilder = StringBuilder(flagStatus!!)
                            stringBuilder.setCharAt(0,'4')
                            dbManager!!.updateFlagForSchedule(allScheduleList[holder.adapterPosition].scheduleId!!,stringBuilder.toString())
                            updateVerificationAndDeviceIdStatus()

                            val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                            instantUpdateController.updateScheduleInDynamoDb(allScheduleList[holder.adapterPosition].scheduleId)
                        } else if (scheduleType == "APPLIANCE") {
                            positionOfAdapter = holder.adapterPosition
                            val serialNumber = allScheduleList[holder.adapterPosition].serialNumber
                            // For DISABLE, unlike ENABLE, this schedule's own rows are not
                            // appended to the list sent to the module.
                            val schedulesToExecute = dbManager!!.getAllScheduleForSerialNumber(
                                serialNumber,
                                allScheduleList[holder.adapterPosition].scheduleId!!
                            )

                            // With a connection, DISABLE is sent and the loading dialog waits for
                            // the callback; without one, an error alert is shown.
                            if (NetworkConnectionDetector.getConnectivityStatus(context!!) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                                mLoadingDialog = LoadingDialog(context!!,R.string.disabling_schedule)
                                mLoadingDialog?.show()

                                mScheduleExecution.learnSchedulesToModule(
                                    schedulesToExecute,
                                    serialNumber,
                                    "DISABLE"
                                )
                            } else {
                                AlertManager.showOkAlert(
                                    context!!, R.string.error, R.string.no_network_connection
                                )
                            }
                        }
                    }
                }

            // Card taps open the edit/delete popup only when rollId is 1, and the tapped index is
            // stored first for the delete path.
            holder.itemView.findViewById<ConstraintLayout>(R.id.schedule_item_card)
                .setOnClickListener {
                    if (rollId == 1) {
                        positionOfAdapter = holder.adapterPosition
                        showEditDeleteDialog(
                            allScheduleList[holder.adapterPosition].scheduleId!!,
                            allScheduleList[holder.adapterPosition].name,
                            allScheduleList[holder.adapterPosition].serialNumber,
                            allScheduleList[holder.adapterPosition].enabled,
                            allScheduleList[holder.adapterPosition].scheduleType
                        )
                    }
                }
        }

        /**
         * The holder keeps only itemView; onBindViewHolder looks up its children by id on each
         * bind.
         */
        inner class ScheduleViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * Receives module results for the operations sent through learnSchedulesToModule and replays
     * them on the UI thread; if the fragment has no activity, the result is dropped. Only SUCCESS
     * and FAILED are handled, so any other status leaves the loading dialog showing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        activity?.runOnUiThread(Runnable {
            Log.e("schedule==", " positionOfAdapter = " + positionOfAdapter)
            // DELETE success mirrors the local delete: flag 200000, download status and DynamoDB
            // delete, then removeAt and notifyItemRemoved. The scheduleId is read before the row
            // is removed.
            if (operation == "DELETE") {
                if (status == "SUCCESS") {
                    mLoadingDialog?.dismiss()
                    (activity as HomeActivity?)?.showSnackBar(
                        getString(R.string.schedule_deleted_successfully)
                    )
                    dbManager!!.updateFlagForSchedule(allScheduleList[positionOfAdapter].scheduleId!!,"200000")
                    updateVerificationAndDeviceIdStatus()

                    val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                    instantUpdateController.deleteScheduleFromDynamoDb(allScheduleList[positionOfAdapter].scheduleId)

                    allScheduleList.removeAt(positionOfAdapter)
                    requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemRemoved(
                        positionOfAdapter
                    )
                } else if (status == "FAILED") {
                    // On failure the list and database stay unchanged and only the error is
                    // reported.
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!, R.string.error, R.string.something_went_wrong
                    )
                }
            } else if (operation == "DISABLE") {
                if (status == "SUCCESS") {
                    mLoadingDialog?.dismiss()
                    // DISABLE success stores enabled 0 in the list and the database, sets the
                    // flag's first character to 4 and updates DynamoDB, as the SCENE path does at
                    // once.
                    allScheduleList[positionOfAdapter].enabled = 0
                    requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                        positionOfAdapter
                    )
                    (activity as HomeActivity?)?.showSnackBar(
                        getString(R.string.schedule_disabled_successfully)
                    )
                    dbManager!!.updateScheduleEnableStatus(
                        allScheduleList[positionOfAdapter].scheduleId!!,
                        0
                    )
                    val flagStatus = allScheduleList[positionOfAdapter].flagStatus
                    val stringBuilder = StringBuilder(flagStatus!!)
                    stringBuilder.setCharAt(0,'4')
                    dbManager!!.updateFlagForSchedule(allScheduleList[positionOfAdapter].scheduleId!!,stringBuilder.toString())
                    updateVerificationAndDeviceIdStatus()

                    val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                    instantUpdateController.updateScheduleInDynamoDb(allScheduleList[positionOfAdapter].scheduleId)
                } else if (status == "FAILED") {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!, R.string.error, R.string.something_went_wrong
                    )
                    // On failure the model is set back to enabled and the row is rebound, turning
                    // the switch the user flipped back on.
                    allScheduleList[positionOfAdapter].enabled = 1
                    requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                        positionOfAdapter
                    )
                }
            } else if (operation == "ENABLE") {
                // ENABLE success mirrors the SCENE enable path: enabled 1, flag first character 3,
                // download status and DynamoDB update.
                if (status == "SUCCESS") {
                    mLoadingDialog?.dismiss()
                    allScheduleList[positionOfAdapter].enabled = 1
                    requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                        positionOfAdapter
                    )
                    (activity as HomeActivity?)?.showSnackBar(
                        getString(R.string.schedule_enabled_successfully)
                    )
                    dbManager!!.updateScheduleEnableStatus(
                        allScheduleList[positionOfAdapter].scheduleId!!,
                        1
                    )
                    allScheduleList[positionOfAdapter].enabled = 1

                    val flagStatus = allScheduleList[positionOfAdapter].flagStatus
                    val stringBuilder = StringBuilder(flagStatus!!)
                    stringBuilder.setCharAt(0,'3')
                    dbManager!!.updateFlagForSchedule(allScheduleList[positionOfAdapter].scheduleId!!,stringBuilder.toString())
                    updateVerificationAndDeviceIdStatus()

                    val instantUpdateController = InstantUpdateController(activity!!.applicationContext)
                    instantUpdateController.updateScheduleInDynamoDb(allScheduleList[positionOfAdapter].scheduleId)
                } else if (status == "FAILED") {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!, R.string.error, R.string.something_went_wrong
                    )
                    // On failure the model is set back to disabled and the row is rebound, turning
                    // the switch back off.
                    allScheduleList[positionOfAdapter].enabled = 0
                    requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter?.notifyItemChanged(
                        positionOfAdapter
                    )
                }
            }
        });
    }
}
