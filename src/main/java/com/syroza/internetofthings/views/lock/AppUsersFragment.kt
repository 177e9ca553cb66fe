/*
 * Shows the app users stored for one lock, whose serial number comes from the fragment arguments,
 * and lets the user enable, disable or delete them or add a doorbell entry. Each action goes out
 * through SendMessagesForLockAppUsers.sendMessages, and the reply comes back through
 * onAppUserResultListenerCalled, which edits appUsersList at positionOfAdapter and refreshes the
 * RecyclerView. positionOfAdapter is shared state: a row sets it before sending, and the reply is
 * applied to whatever row was recorded last. The doorbell menu item shows only while no user name
 * contains "DOORBELL". onViewCreated must run before any row or dialog callback, because it sets
 * the lateinit fields they use.
 */
package com.syroza.internetofthings.views.lock

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.utility.SendMessagesForLockAppUsers
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity

import java.util.ArrayList

/**
 * onViewCreated registers the fragment as the result listener, so replies to every request sent
 * here arrive in onAppUserResultListenerCalled.
 */
class AppUsersFragment : Fragment(), SendMessagesForLockAppUsers.SetAppUsersResultListener {
    private lateinit var db: DatabaseManager
    private lateinit var mSendMessagesForLockAppUsers: SendMessagesForLockAppUsers
    private var mMenu: Menu? = null
    private var addDoorbellMenu: MenuItem? = null
    /**
     * The adapter reads this field on each call, so assigning a fresh list from the database is
     * picked up by the next notify call.
     */
    private var appUsersList: ArrayList<LockAccessDataModel> = ArrayList()
    private var mAppUserAdapter: AppUsersAdapter? = null
    private var mSerialNumber: String? = null
    /**
     * Index of the row whose switch or click sent the last request; the reply handler changes or
     * removes this index.
     */
    private var positionOfAdapter = 0
    private var displayDoorbell = false

    /**
     * onPrepareOptionsMenu recomputes displayDoorbell from appUsersList, so the item's visibility
     * after this call comes from the list, not from the false set here; mMenu must already be set
     * by onCreateOptionsMenu.
     */
    private fun hideDoorBellIcon() {
        displayDoorbell = false
        onPrepareOptionsMenu(mMenu!!)
    }

    override fun onAppUserResultListenerCalled(valueToDisplayMessage: String, userId: String, operation: String) {
        // The reply may arrive off the main thread, and list and view changes must happen on the
        // UI thread.
        activity?.runOnUiThread {
            when {
                // The row is removed first, then the list is reloaded from the database, the whole
                // adapter refreshed and the doorbell flag recomputed; the add-doorbell item is
                // then forced visible whatever the recomputation gave.
                operation == "DELETE_APP_USER" && (valueToDisplayMessage == "U" || valueToDisplayMessage == "017") -> {
                    appUsersList.removeAt(positionOfAdapter)
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemRemoved(positionOfAdapter)
                    appUsersList = db.getLockAppUsersName(mSerialNumber!!)
                    mAppUserAdapter?.notifyDataSetChanged()
                    onPrepareOptionsMenu(mMenu!!)
                    addDoorbellMenu?.isVisible = true
                }


                // A row shows its switch checked when enabled is 0, so reply "U" to ENABLE leaves
                // it checked, and any other reply sets 1 and unchecks it on rebind.
                operation == "ENABLE" && valueToDisplayMessage == "U" -> {
                    val model = appUsersList[positionOfAdapter]
                    model.enabled = 0
                    appUsersList[positionOfAdapter] = model
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemChanged(positionOfAdapter)
                }
                operation == "ENABLE" && !valueToDisplayMessage.equals("U") -> {
                    val model = appUsersList[positionOfAdapter]
                    model.enabled = 1
                    appUsersList[positionOfAdapter] = model
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemChanged(positionOfAdapter)
                }
                // DISABLE mirrors ENABLE: reply "U" stores 1 (unchecked), any other reply stores 0
                // (checked).
                operation == "DISABLE" && valueToDisplayMessage == "U" -> {
                    val model = appUsersList[positionOfAdapter]
                    model.enabled = 1
                    appUsersList[positionOfAdapter] = model
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemChanged(positionOfAdapter)
                }
                operation == "DISABLE" && !valueToDisplayMessage.equals("U") -> {
                    val model = appUsersList[positionOfAdapter]
                    model.enabled = 0
                    appUsersList[positionOfAdapter] = model
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemChanged(positionOfAdapter)
                }
                // Unlike DELETE_APP_USER, this removes the row locally without reloading from the
                // database.
                operation == "DELETE" && valueToDisplayMessage == "017" -> {
                    appUsersList.removeAt(positionOfAdapter)
                    view!!.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter?.notifyItemRemoved(positionOfAdapter)
                }
                // The list is reloaded so the new doorbell user appears, then the add-doorbell
                // item is hidden.
                operation == "ADD_DOORBELL" && valueToDisplayMessage == "U" -> {
                    appUsersList = db.getLockAppUsersName(mSerialNumber!!)
                    mAppUserAdapter?.notifyDataSetChanged()
                    hideDoorBellIcon()
                    addDoorbellMenu?.isVisible = false
                }
            }
        }
    }

    private fun showConfigureDoorbellDialog() {
        // Choosing yes sends ADD_DOORBELL with no user name; the reply is handled in the
        // ADD_DOORBELL case above.
        BoxDialog(context!!, getString(R.string.do_you_want_configure_doorbell),
                getString(R.string.yes), { dialog ->
            dialog.dismiss()
            mSendMessagesForLockAppUsers.sendMessages("ADD_DOORBELL", null, mSerialNumber!!)
        }, getString(R.string.no), { dialog -> dialog.dismiss() }).show()
    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.app_users_menu, menu)
        // Kept so hideDoorBellIcon and the reply handler can call onPrepareOptionsMenu later.
        mMenu = menu
        addDoorbellMenu = menu.findItem(R.id.add_bell_push_item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is never called and mMenu stays null.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_app_users, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_bell_push_item) {
            showConfigureDoorbellDialog()
        }
        // The super result is returned, so the item is not reported as consumed here.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The cast throws ClassCastException if the host activity is not a HomeActivity; the grid
        // and list items and the link arrow are hidden while this screen shows.
        var toolbarMenu = (activity as HomeActivity).centerTitleToolbar?.menu
        if (toolbarMenu != null) {
            toolbarMenu.findItem(R.id.two_column_grid)?.isVisible = false
            toolbarMenu.findItem(R.id.three_column_grid)?.isVisible = false
            toolbarMenu.findItem(R.id.list)?.isVisible = false
            HomeActivity.linkAccountArrow!!.visibility = View.GONE
        }

        // The loop ends false as soon as a name contains "DOORBELL" and true otherwise; for names
        // ["A", "DOORBELL 1"] index 0 sets true and index 1 sets false and breaks; an empty list
        // gives true.
        if (appUsersList.size > 0) {
            for (i in appUsersList.indices) {
                if (appUsersList[i].userName.contains("DOORBELL")) {
                    displayDoorbell = false
                    break
                } else {
                    displayDoorbell = true
                }
            }
        } else {
            displayDoorbell = true
        }
        addDoorbellMenu?.isVisible = displayDoorbell
    }

    override fun onResume() {
        super.onResume()
        activity?.title = "App Users"
    }

    override fun onStop() {
        super.onStop()
        activity?.title = "Home"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit fields must be set before any row, menu or dialog callback uses them.
        db = DatabaseManager(context!!)
        mSendMessagesForLockAppUsers = SendMessagesForLockAppUsers(context!!)
        mSendMessagesForLockAppUsers.mAppUsersResultListener = this
        // A missing "serialNumber" argument makes the next line throw on the non-null assertion.
        mSerialNumber = arguments?.getString("serialNumber")
        appUsersList = db.getLockAppUsersName(mSerialNumber!!)
        mAppUserAdapter = AppUsersAdapter()
        view.findViewById<Group>(R.id.no_app_users_group).visibility = if (appUsersList.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<RecyclerView>(R.id.app_users_recycler_view).adapter = mAppUserAdapter
        view.findViewById<RecyclerView>(R.id.app_users_recycler_view).layoutManager = LinearLayoutManager(activity)
        // Adding or removing row views rechecks the list, so the empty-state group follows
        // deletions and reloads.
        view.findViewById<RecyclerView>(R.id.app_users_recycler_view).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                this@AppUsersFragment.view!!.findViewById<Group>(R.id.no_app_users_group).visibility = if (appUsersList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                this@AppUsersFragment.view!!.findViewById<Group>(R.id.no_app_users_group).visibility = if (appUsersList.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * The caller sets positionOfAdapter first, so the DELETE_APP_USER reply removes the right row.
     */
    fun showAlertToDeleteUser(nameClicked: String) {
        BoxDialog(context!!, context!!.getString(R.string.do_you_want_to_remove_app_access_for) +
                " " + nameClicked + " ?", getString(R.string.delete), { dialog ->
            dialog.dismiss()
            mSendMessagesForLockAppUsers.sendMessages("DELETE_APP_USER", nameClicked, mSerialNumber!!)
        }, getString(R.string.cancel), { dialog -> dialog.dismiss() }).show()
    }

    inner class AppUsersAdapter : RecyclerView.Adapter<AppUsersAdapter.AppUsersViewHolder>() {

        override fun onBindViewHolder(holder: AppUsersViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.app_user_name_text).text = appUsersList[position].userName
            // Name stored for this device's ANDROID_ID on this lock; the matching row gets no
            // switch and cannot be deleted.
            val nameOfDevice = db.getNameFromLockData(Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID), mSerialNumber!!)
            val nameClicked = appUsersList[position].userName
            // The listener is set before the switch state is synced below, so the programmatic
            // change at the end of binding also reaches it.
            holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).setOnCheckedChangeListener { buttonView, isChecked ->
                // A true tag marks a change made in code, which is not sent to the lock
                if (holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).tag as Boolean) {
                    holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).tag = false
                } else {
                    // The position is captured at bind time and stored for the reply handler.
                    positionOfAdapter = position
                    var operation: String
                    if (isChecked) {
                        Log.d("slm==", "AppUsersFragment called enabled")
                        operation = "ENABLE"
                    } else {
                        Log.d("slm==", "AppUsersFragment called disabled")
                        operation = "DISABLE"
                    }
                    mSendMessagesForLockAppUsers.sendMessages(operation, nameClicked, mSerialNumber!!)
                }
            }
            // Reset so a user toggle is sent even if an earlier sync left the tag true.
            holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).tag = false
            if (nameOfDevice.equals(nameClicked)) {
                holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).visibility = View.GONE
            } else {
                holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).visibility = View.VISIBLE
                // isChecked is set only when it differs, because setting the same value fires no
                // listener and a true tag would then swallow the next user toggle; for example
                // enabled 1 on a checked switch sets the tag, unchecks, and the listener clears
                // the tag without sending.
                if (holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).isChecked != (appUsersList[position].enabled == 0)) {
                    holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).tag = true
                    holder.itemView.findViewById<SwitchCompat>(R.id.app_user_switch).isChecked = (appUsersList[position].enabled == 0)
                }
            }

            // Tapping this device's own row shows a toast; any other row records its position and
            // asks to confirm deletion.
            holder.itemView.setOnClickListener {
                val nameOfDevice = db.getNameFromLockData(Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID), mSerialNumber!!)
                val nameClicked = appUsersList[position].userName
                if (nameOfDevice == nameClicked) {
                    Toast.makeText(activity, getString(R.string.cannot_enable_disable_user), Toast.LENGTH_SHORT).show()
                } else {
                    positionOfAdapter = position
                    showAlertToDeleteUser(nameClicked)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppUsersViewHolder {
            // Uses the fragment's layoutInflater; every row uses the same layout, whatever the
            // viewType.
            val itemView = layoutInflater.inflate(R.layout.app_user_item_layout, parent, false)
            return AppUsersViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            // Counts the current list, so after a reassignment the count matches the list that the
            // notify calls refresh.
            return appUsersList.size
        }

        inner class AppUsersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
