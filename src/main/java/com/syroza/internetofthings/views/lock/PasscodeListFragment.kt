/*
 * Shows the passcodes stored for one lock, chosen by the "serialNumber" argument, and lets the
 * user add, edit, delete, enable, disable and share them. The list is read from DatabaseManager
 * into passcodeList, which the inner PasscodeAdapter reads directly. Row taps and switch toggles
 * first store the row in positionOfAdapter and mSharePosition. They then open a popup or send a
 * command through SendMessagesForLockPasscode. Replies arrive in onPasscodeResultListenerCalled,
 * which changes passcodeList at the stored position on the main thread and notifies the adapter.
 * Add and edit open AddEditPasscodeFragment with this fragment as target, and an OK result reloads
 * the list from the database.
 */
package com.syroza.internetofthings.views.lock

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.SendMessagesForLockPasscode
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.TimeSlotDateTimeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale

/**
 * Acts as the result listener for lock passcode commands, so every reply for DELETE, ENABLE,
 * DISABLE and SHARE_PASSCODE comes back into this fragment.
 */
class PasscodeListFragment : Fragment(), SendMessagesForLockPasscode.SetPasscodeResultListener {
    // Passcode Variables
    private val REQUEST_ADD_EDIT_PASSCODE = 1110
    private lateinit var mSerialNumber: String
    private lateinit var databaseManager: DatabaseManager
    private lateinit var mSendMessagesForLockPasscode: SendMessagesForLockPasscode
    /**
     * Backing data for the adapter; it is replaced on refresh and changed in place when replies
     * arrive.
     */
    private lateinit var passcodeList: ArrayList<PasscodeModel>
    /**
     * Row that the last tap or toggle came from; the asynchronous reply handler later edits this
     * index, so it must still match the row the command was sent for.
     */
    private var positionOfAdapter: Int = 0
    /**
     * Row whose passcode is shared; -1 means no row has been picked yet, and openShareSettings
     * does nothing in that case.
     */
    private var mSharePosition: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty click listener makes the root view clickable, so taps on it are consumed rather
        // than passed to views beneath.
        view.setOnClickListener {

        }

        // Initialise member variables
        databaseManager = DatabaseManager(context!!)
        // The listener must be set before any command is sent, or replies would not reach this
        // fragment.
        mSendMessagesForLockPasscode = SendMessagesForLockPasscode(context!!)
        mSendMessagesForLockPasscode.mPasscodeResultListener = this
        // The argument is required; a missing "serialNumber" throws here.
        mSerialNumber = arguments?.getString("serialNumber")!!
        passcodeList = databaseManager.getPasscodeList(mSerialNumber)

        // Setup Adapter
        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview).adapter =
            PasscodeAdapter()

        //setup layout manager
        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview).layoutManager =
            LinearLayoutManager(context!!)

        // Change no passcode view visibility based on the number of passcodes
        requireView().findViewById<Group>(R.id.no_passcode_group).visibility =
            if (passcodeList.isEmpty()) View.VISIBLE else View.GONE

        // Observe changes in view group to handle visibility of no passcode view
        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                // Runs when the RecyclerView attaches a row view, so the empty-state group hides
                // once rows appear.
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (passcodeList.isNotEmpty()) {
                        requireView().findViewById<Group>(R.id.no_passcode_group).visibility =
                            View.GONE
                    }
                }

                // Runs when a row view is detached, for example after notifyItemRemoved, and shows
                // the empty-state group once the list has no entries left.
                override fun onChildViewRemoved(parent: View?, child: View?) {
                    if (passcodeList.isEmpty()) {
                        requireView().findViewById<Group>(R.id.no_passcode_group).visibility =
                            View.VISIBLE
                    }
                }
            })

        // Add passcode button FAB on click
        requireView().findViewById<FloatingActionButton>(R.id.add_passcode_button).setOnClickListener {
            // The add path passes only the serial number; the edit path below also passes
            // lockUserId.
            goToAddEditPasscodeFragment(
                bundleOf(
                    "serialNumber" to mSerialNumber
                )
            )
        }

    }

    // region - Functional Methods

    private fun getPasscodeTimeboundString(model: PasscodeModel): String {
        // Stays empty for any type other than "Time Bound".
        var timeboundString = ""
        if (model.passcodeType == "Time Bound") {
            // Slots are joined in order, e.g. two slots A-B and C-D give "A - B", then the
            // R.string.and text, then "C - D".
            for (i in model.timeBoundModel.indices) {
                if (i > 0) timeboundString =
                    "$timeboundString${getString(R.string.and)}"

                timeboundString =
                    "$timeboundString${model.timeBoundModel[i].startTimeInHHmma} - ${model.timeBoundModel[i].endTimeInHHmma}"
            }
        }
        return timeboundString
    }

    /**
     * Builds the share text from the name, device name and type, then appends validity by type;
     * "Permanent" and any other type get no suffix.
     */
    private fun getPasscodeShareMessageString(
        model: PasscodeModel,
        shareDeviceName: String, timeboundString: String
    ): String {
        var shareMessage = getString(
            R.string.passcode_share_message_part_one,
            model.passcodeName, shareDeviceName, model.passcodeType
        )
        // "Temporary" shows the start and end dates, and "Time Bound" uses the joined slot string
        // built by getPasscodeTimeboundString.
        when (model.passcodeType) {
            "Temporary" -> {
                shareMessage += getString(
                    R.string.passcode_share_message_valid_until,
                    model.passcodeStartDate, model.passcodeEndDate
                )
            }
            "Time Bound" -> {
                shareMessage += getString(
                    R.string.passcode_share_message_valid_between,
                    timeboundString
                )
            }
        }
        return shareMessage
    }

    private fun refreshPasscodeList() {
        // The adapter reads passcodeList on every call, so replacing the field and calling
        // notifyDataSetChanged is enough to redraw all rows.
        passcodeList = databaseManager.getPasscodeList(mSerialNumber)
        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
            .adapter?.notifyDataSetChanged()
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun openShareSettings(shareDeviceName: String) {
        // Guards against a share reply that arrives before any row has been tapped or toggled.
        if (mSharePosition == -1)
            return

        val model = passcodeList[mSharePosition]
        val timeboundString = getPasscodeTimeboundString(model)
        val shareMessage = getPasscodeShareMessageString(
            model,
            shareDeviceName, timeboundString
        )
        // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that receives the
        // message.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        this.startActivity(Intent.createChooser(intent, "Share Passcode"))
    }

    // endregion

    // region - Override Methods

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_passcode_list, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the add/edit request reloads the list; cancelled results leave it
        // unchanged.
        if (requestCode == REQUEST_ADD_EDIT_PASSCODE && resultCode == Activity.RESULT_OK) {
            refreshPasscodeList()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Passcode Result Listener
    override fun onPasscodeResultListenerCalled(messageValue: String, userId: String, operation: String) {
        // Replies may come from another thread, so list and adapter changes are posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            if (operation.equals("DELETE", true)) {
                // The reply values "017" and "U" both remove the row at positionOfAdapter; any
                // other DELETE reply leaves the list unchanged.
                if (messageValue.equals("017", true)) {
                    // The bound check skips the removal when the stored position is past the end,
                    // e.g. size 3 with position 3.
                    if (passcodeList.size - 1 >= positionOfAdapter) {
                        passcodeList.removeAt(positionOfAdapter)
                        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                            .adapter?.notifyItemRemoved(positionOfAdapter)
                    }
                } else if (messageValue.equals("U", true)) {
                    if (passcodeList.size - 1 >= positionOfAdapter) {
                        passcodeList.removeAt(positionOfAdapter)
                        requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                            .adapter?.notifyItemRemoved(positionOfAdapter)
                    }
                }
            } else if (operation == "ENABLE") {
                // A "U" reply keeps the switch on; any other reply marks the passcode disabled, so
                // the row rebinds with the switch back off.
                if (messageValue.equals("U", true)) {
                    val passcodeModel = passcodeList[positionOfAdapter]
                    passcodeModel.isPasscodeEnabled = true
                    passcodeList[positionOfAdapter] = passcodeModel
                    requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                        .adapter?.notifyItemChanged(positionOfAdapter)
                } else {
                    val passcodeModel = passcodeList[positionOfAdapter]
                    passcodeModel.isPasscodeEnabled = false
                    passcodeList[positionOfAdapter] = passcodeModel
                    requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                        .adapter?.notifyItemChanged(positionOfAdapter)
                }
            } else if (operation == "DISABLE") {
                // Mirror of ENABLE: "U" keeps it disabled, any other reply turns it back on.
                if (messageValue.equals("U", true)) {
                    val passcodeModel = passcodeList[positionOfAdapter]
                    passcodeModel.isPasscodeEnabled = false
                    passcodeList[positionOfAdapter] = passcodeModel
                    requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                        .adapter?.notifyItemChanged(positionOfAdapter)
                } else {
                    val passcodeModel = passcodeList[positionOfAdapter]
                    passcodeModel.isPasscodeEnabled = true
                    passcodeList[positionOfAdapter] = passcodeModel
                    requireView().findViewById<RecyclerView>(R.id.passcode_list_recyclerview)
                        .adapter?.notifyItemChanged(positionOfAdapter)
                }
            } else if (operation == "SHARE_PASSCODE") {
                // For this operation the reply value is used as the device name inside the share
                // message.
                openShareSettings(messageValue)
            }

        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (activity as HomeActivity).centerTitleToolbar?.menu!!.apply {
            findItem(R.id.two_column_grid)?.isVisible = false
            findItem(R.id.three_column_grid)?.isVisible = false
            findItem(R.id.list)?.isVisible = false
        }
        // Also hides the shared link-account arrow; both calls assume the host is HomeActivity and
        // that the arrow exists.
        HomeActivity.linkAccountArrow!!.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, and onStop sets it back to "Home".
        activity?.setTitle(R.string.passcode)
    }

    override fun onStop() {
        super.onStop()
        activity?.setTitle("Home")
    }

    // endregion

    // region - Navigation Methods

    private fun hideHomeScreenMenu() {
    }

    private fun goToAddEditPasscodeFragment(args: Bundle) {
        val fragment = AddEditPasscodeFragment()
        fragment.arguments = args
        // Registers this fragment as target with the request code that onActivityResult checks.
        fragment.setTargetFragment(this, REQUEST_ADD_EDIT_PASSCODE)

        val fragMgr = fragmentManager!!
        val ft = fragMgr.beginTransaction()
        ft.apply {
            // add keeps this fragment under the new one, and the back-stack entry lets Back return
            // to this list.
            add(R.id.frame_layout_main, fragment)
            addToBackStack("")
            commit()
        }
    }

    // endregion

    @SuppressLint("InflateParams")
    fun showPasscodeEditDeleteDialog(passcodeModel: PasscodeModel) {
        // Inflated with no parent because the PopupWindow supplies its own container.
        val dialogView =
            layoutInflater.inflate(R.layout.access_edit_delete_dialog, null)
        val popupWindow =
            PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.apply {
            isOutsideTouchable = false
            animationStyle = R.style.SlideInBottom
            showAtLocation(
                requireView().findViewById<ConstraintLayout>(
                    R.id.passcode_list_root
                ), Gravity.BOTTOM, 0, 0
            )
            dimBehind()
        }

        // For a disabled passcode, edit, share and their dividers are hidden, so only delete and
        // cancel remain.
        dialogView.findViewById<Button>(R.id.edit_button).visibility =
            if (passcodeModel.isPasscodeEnabled) View.VISIBLE else View.GONE

        dialogView.findViewById<View>(R.id.edit_bottom).visibility =
            if (passcodeModel.isPasscodeEnabled) View.VISIBLE else View.GONE

        dialogView.findViewById<Button>(R.id.share_button).visibility =
            if (passcodeModel.isPasscodeEnabled) View.VISIBLE else View.GONE

        dialogView.findViewById<View>(R.id.delete_bottom).visibility =
            if (passcodeModel.isPasscodeEnabled) View.VISIBLE else View.GONE

        dialogView.findViewById<Button>(R.id.delete_button).visibility =
            View.VISIBLE

        //region Edit passcode
        dialogView.findViewById<Button>(R.id.edit_button).setOnClickListener {
            //  New view for editing passcode
            goToAddEditPasscodeFragment(
                bundleOf(
                    "serialNumber" to passcodeModel.passcodeSerialNumber,
                    "lockUserId" to passcodeModel.userId
                )
            )
            // Dismissed after the transaction is committed, so the popup does not stay over the
            // edit screen.
            popupWindow.dismiss()
        }
        //endregion

        //region Delete Passcode
        dialogView.findViewById<Button>(R.id.delete_button).setOnClickListener {
            popupWindow.dismiss()
            // Deletion needs confirmation; the row is only removed when the DELETE reply arrives
            // in onPasscodeResultListenerCalled.
            AlertManager.showAlert(
                context,
                "",
                getString(R.string.do_you_want_to_delete_passcode, passcodeModel.passcodeName),
                R.string.delete,
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    mSendMessagesForLockPasscode.sendMessages(
                        "DELETE",
                        false,
                        null,
                        passcodeModel,
                        passcodeModel.timeBoundModel
                    )
                },
                R.string.cancel,
                { dialogInterface, _ -> dialogInterface.dismiss() }
            )
        }
        //endregion

        //region Cancel Button
        dialogView.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            popupWindow.dismiss()
        }
        //endregion

        //region Share Passcode
        dialogView.findViewById<Button>(R.id.share_button).setOnClickListener {
            popupWindow.dismiss()

            // The name sent comes from the row at positionOfAdapter, uppercased with the default
            // locale; the share text is built when the reply arrives.
            mSendMessagesForLockPasscode.sendMessages(
                "SHARE_PASSCODE", false,
                passcodeList[positionOfAdapter].passcodeName?.uppercase(Locale.getDefault()),
                passcodeModel, null
            )
        }
        //endregion

    }

    /**
     * Reads the first two time slots, so the model must hold at least two; the adapter opens it
     * only when there are more than one.
     */
    fun showTimeslotDialog(passcodeModel: PasscodeModel) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.timeslots_dialog_layout)
        // Unlike the popup, this dialog closes on an outside tap or Back.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // A transparent window background lets the layout's own shape show, and the width fills
        // the screen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.apply {
            findViewById<TextView>(R.id.passcode_name_text).text =
                passcodeModel.passcodeName

            findViewById<TimeSlotDateTimeView>(R.id.timeslot_1).setData(
                passcodeModel.timeBoundModel[0]
            )

            findViewById<TimeSlotDateTimeView>(R.id.timeslot_2).setData(
                passcodeModel.timeBoundModel[1]
            )
        }
        dialog.show()
    }

    /**
     * Inner class, so it reads the fragment's passcodeList and layoutInflater and can update
     * positionOfAdapter directly.
     */
    inner class PasscodeAdapter : RecyclerView.Adapter<PasscodeAdapter.PasscodeViewHolder>() {
        inner class PasscodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PasscodeViewHolder {
            val layout = layoutInflater.inflate(R.layout.lock_access_item, parent, false)
            return PasscodeViewHolder(layout)
        }

        @SuppressLint("SimpleDateFormat")
        override fun onBindViewHolder(holder: PasscodeViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.access_name_text).text =
                passcodeList[position].passcodeName
            holder.itemView.setOnClickListener {
                // The adapter position is stored for later callbacks, and the dialog gets the
                // model at that current position.
                positionOfAdapter = holder.adapterPosition
                mSharePosition = holder.adapterPosition
                // The dialog is opened with the model at the stored position.
                showPasscodeEditDeleteDialog(passcodeList[positionOfAdapter])
            }
            // The listener is replaced before isChecked is changed below, so a recycled holder
            // never fires the previous row's listener.
            holder.itemView.findViewById<SwitchCompat>(R.id.access_switch)
                .setOnCheckedChangeListener { _, isChecked ->
                    // A true tag marks a programmatic change, which must not send a message
                    if (holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag as Boolean) {
                        // The tag is cleared at once so the next toggle by the user sends a
                        // message.
                        holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = false
                        return@setOnCheckedChangeListener
                    }

                    // The command follows the new switch state; the stored position lets the reply
                    // handler keep or undo it.
                    val function = if (isChecked) "ENABLE" else "DISABLE"
                    positionOfAdapter = holder.adapterPosition
                    mSharePosition = holder.adapterPosition
                    mSendMessagesForLockPasscode.sendMessages(
                        function,
                        false,
                        null,
                        passcodeList[positionOfAdapter],
                        passcodeList[positionOfAdapter].timeBoundModel
                    )
                }
            // Reset on every bind so a tag left from a previous row does not swallow the next
            // toggle.
            holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = false


            // isChecked is only set when it differs from the model, because setting the same value
            // fires no listener and would leave the tag set to true.
            if (holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).isChecked != passcodeList[position].isPasscodeEnabled) {
                holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = true
                holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).isChecked =
                    passcodeList[position].isPasscodeEnabled
            }


            // The duration line depends on the type: "Permanent" shows the always text,
            // "Temporary" shows the date range, and "Time Bound" shows one slot inline or a link
            // to the slots dialog.
            when (passcodeList[position].passcodeType) {
                "Permanent" -> {
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text)
                        .setText(R.string.always)
                }
                "Temporary" -> {
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).text =
                        resources.getString(
                            R.string.start_date_to_end_date,
                            passcodeList[position].passcodeStartDate,
                            passcodeList[position].passcodeEndDate
                        )
                }
                "Time Bound" -> {
                    // With one slot, its toString is shown inline and the "view more" link is
                    // hidden.
                    if (passcodeList[position].timeBoundModel.size <= 1) {
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).text =
                            "${passcodeList[position].timeBoundModel[0]}"
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility =
                            View.VISIBLE
                    } else {
                        // With two or more slots, the inline text is hidden and the link opens
                        // showTimeslotDialog for the current adapter position.
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots)
                            .setOnClickListener {
                                showTimeslotDialog(passcodeList[holder.adapterPosition])
                            }
                    }
                }
            }

        }

        /**
         * Counts the live list, so it always matches whatever passcodeList holds when it is
         * called.
         */
        override fun getItemCount() = passcodeList.size
    }
}
