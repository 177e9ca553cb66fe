/*
 * Shows the fingerprints stored for one lock, reading them from DatabaseManager by the
 * "serialNumber" argument into fingerprintList, which the inner adapter reads on every bind.
 * Tapping a row opens a bottom popup to edit or delete it, and the row's switch sends ENABLE or
 * DISABLE through SendMessagesForLockFingerPrint. Replies come back through
 * onFingerprintResultListenerCalled, which updates the row at positionOfAdapter, so that field
 * must be set before every send. Adding or editing happens in AddEditFingerprintFragment, and its
 * RESULT_OK reply reloads the whole list from the database. onViewCreated must run first, because
 * it fills every lateinit field.
 */
package com.syroza.internetofthings.views.lock

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.SendMessagesForLockFingerPrint
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.TimeSlotDateTimeView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Implements the result listener so it can register itself on its own
 * SendMessagesForLockFingerPrint instance in onViewCreated.
 */
class FingerprintListFragment : Fragment(), SendMessagesForLockFingerPrint.SetFingerprintResultListener {

    /**
     * Backing list for the adapter. refreshFingerprintList can swap the reference because the
     * adapter reads this field on each call and keeps no copy of its own.
     */
    private lateinit var fingerprintList: ArrayList<FingerprintModel>
    private lateinit var mSendMessagesForLockFingerPrint : SendMessagesForLockFingerPrint
    private lateinit var mSerialNumber : String
    private lateinit var db: DatabaseManager
    /**
     * Index of the row last tapped or toggled. The result callback carries no position, so it
     * applies each reply to whatever index was stored here last.
     */
    private var positionOfAdapter : Int = 0
    /**
     * Request code that routes AddEditFingerprintFragment's reply back to onActivityResult through
     * the target-fragment link.
     */
    private val REQUEST_ADD_EDIT_FINGERPRINT = 1110

    /**
     * The add button passes only "serialNumber", while the edit action also passes "lockUserId".
     */
    private fun goToAddEditFingerprintFragment(bundle: Bundle) {
        val addEditFingerprintFragment = AddEditFingerprintFragment()
        addEditFingerprintFragment.arguments = bundle
        // The target fragment and request code let the child report RESULT_OK, which
        // onActivityResult turns into a list reload.
        addEditFingerprintFragment.setTargetFragment(this, REQUEST_ADD_EDIT_FINGERPRINT)
        // Using add rather than replace keeps this fragment and its list alive under the child,
        // and the back-stack entry returns here on back press. If fragmentManager is null, the
        // safe calls make the whole step a no-op.
        fragmentManager?.beginTransaction()?.add(R.id.frame_layout_main, addEditFingerprintFragment)
            ?.addToBackStack("")?.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Only a successful add or edit triggers a reload; cancelled results and other request
            // codes go straight to super.
            requestCode == REQUEST_ADD_EDIT_FINGERPRINT && resultCode == Activity.RESULT_OK -> {
                refreshFingerprintList()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Needed so onPrepareOptionsMenu is called to hide the toolbar items.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_fingerprint_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onFingerprintResultListenerCalled(
        valueToDisplayMessage: String,
        userId: String,
        operation: String
    ) {

        // Posting to the UI thread keeps the list and adapter updates on the main thread, whatever
        // thread the reply arrives on.
        activity?.runOnUiThread {
            Log.d("slm==", "positionOfAdapter in onFingerprintResultListenerCalled= $positionOfAdapter")

            when {
                // "DELETE" is matched ignoring case, while "ENABLE" and "DISABLE" below use exact
                // comparison.
                operation.equals("DELETE", true) -> {
                    when {
                        // Either of these two codes removes the row, and any other reply leaves
                        // the list unchanged. notifyItemRemoved then drops the child view, which
                        // lets the hierarchy listener show the empty state when the last item
                        // goes.
                        valueToDisplayMessage.equals("017", true) || valueToDisplayMessage.equals("U", true) -> {
                            fingerprintList.removeAt(positionOfAdapter)
                            requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyItemRemoved(
                                positionOfAdapter
                            )

                        }
                    }
                }
                operation == "ENABLE" -> {
                    when {
                        // "U" keeps the requested enabled state. Any other reply stores false, and
                        // the notifyItemChanged rebind flips the switch back to match the model.
                        valueToDisplayMessage.equals("U", true) -> {
                            val model = fingerprintList[positionOfAdapter]
                            model.isFingerprintEnabled = true
                            fingerprintList[positionOfAdapter] = model
                            requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyItemChanged(
                                positionOfAdapter
                            )
                        }
                        else -> {
                            val model = fingerprintList[positionOfAdapter]
                            model.isFingerprintEnabled = false
                            fingerprintList[positionOfAdapter] = model
                            requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyItemChanged(
                                positionOfAdapter
                            )
                        }
                    }
                }
                operation == "DISABLE" -> {

                    Log.d("slm==", "in lockFpListFrag in disply alerts, operation = $operation")

                    when {
                        // Mirrors the ENABLE case: "U" confirms the disabled state, and any other
                        // reply restores true so the rebound switch returns to on.
                        valueToDisplayMessage.equals("U", true) ->
                        {
                            val model = fingerprintList[positionOfAdapter]
                            model.isFingerprintEnabled = false
                            fingerprintList[positionOfAdapter] = model
                            requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyItemChanged(
                                positionOfAdapter
                            )
                        }
                        else ->{
                            val model = fingerprintList[positionOfAdapter]
                            model.isFingerprintEnabled = true
                            fingerprintList[positionOfAdapter] = model
                            requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyItemChanged(
                                positionOfAdapter
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The cast requires the host to be HomeActivity, and the !! requires its toolbar menu to
        // exist; either failing throws.
        val toolbarMenu = (activity as HomeActivity).centerTitleToolbar?.menu!!
        toolbarMenu.findItem(R.id.two_column_grid)?.isVisible = false
        toolbarMenu.findItem(R.id.three_column_grid)?.isVisible = false
        toolbarMenu.findItem(R.id.list)?.isVisible = false
        // The layout-choice items and the link arrow are hidden while this list is shown.
        HomeActivity.linkAccountArrow!!.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.finger_print)
    }
    /**
     * Resets the title set in onResume once the fragment is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        activity?.title = "Home"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
            // swallow click events
        }
        db = DatabaseManager(requireContext())
        mSendMessagesForLockFingerPrint = SendMessagesForLockFingerPrint(requireContext())
        mSendMessagesForLockFingerPrint.mFingerprintResultListener = this
        // A missing "serialNumber" argument throws here, before anything else is set up.
        mSerialNumber = arguments?.getString("serialNumber")!!
        fingerprintList = db.getFingerprintList(mSerialNumber)
        requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter =
            FingerprintAdapter()
        requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).layoutManager =
            LinearLayoutManager(requireContext())
        // Sets the initial empty-state visibility; later changes come from the hierarchy listener
        // below.
        requireView().findViewById<Group>(R.id.no_fingerprint_group).visibility =
            if (fingerprintList.isEmpty()) View.VISIBLE else View.GONE

        // Watching child views rather than the data keeps the empty state in step with removals
        // and reloads without a call from each update path. Example: deleting the only fingerprint
        // empties the list, the last child view is removed, and the no-fingerprint group appears.
        requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewRemoved(parent: View?, child: View?) {
                    if (fingerprintList.isEmpty()) {
                        requireView().findViewById<Group>(R.id.no_fingerprint_group).visibility =
                            View.VISIBLE
                    }
                }

                // Fires when a reload binds the first row into an empty list, hiding the empty
                // state again.
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (fingerprintList.isNotEmpty()) {
                        requireView().findViewById<Group>(R.id.no_fingerprint_group).visibility =
                            View.GONE
                    }
                }

            })

        requireView().findViewById<FloatingActionButton>(R.id.add_finger_print_button).setOnClickListener {
            goToAddEditFingerprintFragment(
                bundleOf("serialNumber" to mSerialNumber)
            )
        }


    }

    /**
     * Replaces the list wholesale and rebinds every row. The switch tag logic in onBindViewHolder
     * keeps these rebinds from sending commands.
     */
    fun refreshFingerprintList(){
        fingerprintList = db.getFingerprintList(mSerialNumber)
        requireView().findViewById<RecyclerView>(R.id.fingerprint_list_recyclerview).adapter?.notifyDataSetChanged()
    }

    /**
     * The row click that opens this popup has already set positionOfAdapter, which is the index a
     * DELETE reply will remove.
     */
    fun showFingerprintEditDeleteDialog(fingerprintModel: FingerprintModel){
        val dialogView = layoutInflater.inflate(R.layout.access_edit_delete_dialog, null)
        // The final true makes the popup focusable, so it takes touches and the back press while
        // open.
        val popup = PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = false
        popup.animationStyle = R.style.SlideInBottom
        popup.showAtLocation(requireView().findViewById<ConstraintLayout>(R.id.fingerprint_list_root), Gravity.BOTTOM,0,0)
        popup.dimBehind()

        // Edit, share and their dividers appear only for enabled fingerprints, while delete is
        // offered in both states.
        dialogView.findViewById<Button>(R.id.edit_button).visibility = if (fingerprintModel.isFingerprintEnabled) View.VISIBLE else View.GONE
        dialogView.findViewById<View>(R.id.edit_bottom).visibility = if (fingerprintModel.isFingerprintEnabled) View.VISIBLE else View.GONE
        dialogView.findViewById<Button>(R.id.share_button).visibility = if (fingerprintModel.isFingerprintEnabled) View.VISIBLE else View.GONE
        dialogView.findViewById<View>(R.id.delete_bottom).visibility = if (fingerprintModel.isFingerprintEnabled) View.VISIBLE else View.GONE
        dialogView.findViewById<Button>(R.id.delete_button).visibility = View.VISIBLE

        dialogView.findViewById<Button>(R.id.edit_button).setOnClickListener {
            goToAddEditFingerprintFragment(
                bundleOf("serialNumber" to fingerprintModel.fingerprintSerialNumber,
                "lockUserId" to fingerprintModel.userId)
            )
            popup.dismiss()
        }

        // The popup closes first, then a confirmation alert asks before sending DELETE. The row
        // disappears only when the reply reaches onFingerprintResultListenerCalled.
        dialogView.findViewById<Button>(R.id.delete_button).setOnClickListener {
            popup.dismiss()
            AlertManager.showAlert(
                context,
                "",
                getString(
                    R.string.do_you_want_to_delete_fingerprint,
                    fingerprintModel.fingerprintName
                ),
                R.string.delete,
                { dialogInterface, _ ->

                    mSendMessagesForLockFingerPrint.sendMessages(
                        "DELETE",
                        false,
                        null,
                        fingerprintModel,
                        fingerprintModel.getTimeBoundModel()
                    )
                    dialogInterface.dismiss()
                },
                R.string.cancel,
                { dialogInterface, _ -> dialogInterface.dismiss() }
            )
        }

        dialogView.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            popup.dismiss()
        }

    }

    /**
     * Reads the first two time slots. It is reached only from the view-more link, which
     * onBindViewHolder shows only when there is more than one slot, so index 1 exists.
     */
    fun showTimeslotDialog (fingerprintModel: FingerprintModel){
        val mDialog = Dialog(requireContext())
        mDialog.setContentView(R.layout.timeslots_dialog_layout)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setCancelable(true)
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        mDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        mDialog.findViewById<CardView>(R.id.close_button).setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.findViewById<TextView>(R.id.passcode_name_text).text = fingerprintModel.fingerprintName
        mDialog.findViewById<TimeSlotDateTimeView>(R.id.timeslot_1).setData(fingerprintModel.getTimeBoundModel()[0])
        mDialog.findViewById<TimeSlotDateTimeView>(R.id.timeslot_2).setData(fingerprintModel.getTimeBoundModel()[1])

        mDialog.show()
    }

    /**
     * An inner class, so its rows can read fingerprintList and write the fragment's
     * positionOfAdapter directly.
     */
    inner class FingerprintAdapter: RecyclerView.Adapter<FingerprintAdapter.FingerprintViewHolder>() {
        inner class FingerprintViewHolder(itemView: View)
            : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): FingerprintViewHolder {
            return FingerprintViewHolder(
                layoutInflater.inflate(R.layout.lock_access_item,
                parent,
                false))
        }

        override fun getItemCount(): Int {
            return fingerprintList.size
        }

        @SuppressLint("SimpleDateFormat")
        override fun onBindViewHolder(holder: FingerprintViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.access_name_text).text = fingerprintList[position].fingerprintName

            // Reads holder.adapterPosition at click time rather than the bound position, so rows
            // shifted by a removal still point at their current item. Example: after row 1 is
            // removed, the old row 2 sits at index 1 and the click uses 1.
            holder.itemView.setOnClickListener {

                positionOfAdapter = holder.adapterPosition
                Log.d("slm==", "positionOfAdapter in onBindViewHolder==${holder.adapterPosition}")
                showFingerprintEditDeleteDialog(fingerprintList[holder.adapterPosition])
            }

            // A tag of true marks a change made by the bind code below. The listener clears it and
            // returns, so only user toggles send ENABLE or DISABLE.
            holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).setOnCheckedChangeListener{
                    _, checked ->
                if (holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag as Boolean) {
                    holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = false
                    return@setOnCheckedChangeListener
                }
                val switchOperation = if (checked) "ENABLE" else "DISABLE"
                positionOfAdapter = holder.adapterPosition
                mSendMessagesForLockFingerPrint.sendMessages(
                    switchOperation,
                    false,
                    null,
                    fingerprintList[positionOfAdapter],
                    fingerprintList[positionOfAdapter].getTimeBoundModel()
                )
            }
            // Cleared on each bind so a recycled view does not carry a flag from an earlier row.
            // It also makes the tag a Boolean before the cast in the listener can run.
            holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = false
            // The flag is set only when the state will really change. Setting isChecked to its
            // current value fires no listener, so the flag would stay set and swallow the next
            // user toggle.
            if (holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).isChecked != fingerprintList[position].isFingerprintEnabled)
            {
                holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).tag = true
                holder.itemView.findViewById<SwitchCompat>(R.id.access_switch).isChecked =
                    fingerprintList[position].isFingerprintEnabled
            }

            // fingerprintType chooses between the timeslot link, a start-to-end date range and the
            // fixed text for permanent access.
            when (fingerprintList[position].fingerprintType) {
                "Time Bound" -> {
                    // With more than one slot only a link is shown, and it opens
                    // showTimeslotDialog; with a single slot the slot is written inline. Example:
                    // two slots show the link and hide the duration text.
                    if (fingerprintList[position].getTimeBoundModel().size > 1) {
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).setOnClickListener {
                            showTimeslotDialog(fingerprintList[holder.adapterPosition])
                        }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).text =
                            fingerprintList[position].getTimeBoundModel()[0].toString()
                        holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility = View.VISIBLE

                    }
                }
                "Temporary" -> {
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).text = resources.getString(
                        R.string.start_date_to_end_date,
                        fingerprintList[position].fingerprintStartDate,
                        fingerprintList[position].fingerprintEndDate
                    )

                }
                "Permanent" -> {
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.view_more_timeslots).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.access_duration_text).setText(R.string.always)
                }
            }
        }
    }
}
