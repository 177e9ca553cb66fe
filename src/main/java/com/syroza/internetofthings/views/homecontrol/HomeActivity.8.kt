package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.AsyncTask
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.setImageTint
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.views.customviews.getColorRes
import com.syroza.internetofthings.widget.RoomWidgetProvider
import kotlinx.android.synthetic.main.lock_bubble_item.view.*
import kotlinx.android.synthetic.main.switch_account_recycler_view_item.view.*
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer

class HomeActivity : AppCompatActivity(), CallbackForUI, LocationBroadcastReceiver.GpsOnOffListener, SceneResultListener,
    Login.SetLoginListener, Login.SetLoaderListener,
    Login.SetAlertListener, DataSyncServiceCompletedResultListener {

    private var connectionTimer: ConnectionTimer? = null
    private var isTimerRunning: Boolean = false
    private var timer: Timer? = null

    inner class SwitchAccountAdapter(
        var linkedAccounts: ArrayList<LinkedAccountsModel>,
        var db: DatabaseManager,
        var parentEmail: String,
        var parentPassword: String,
        var parentProfileName: String,
        val dialog: Dialog
    ) : RecyclerView.Adapter<SwitchAccountAdapter.SwitchAccountViewHolder>() {

        inner class SwitchAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return linkedAccounts.size
        }

        override fun onBindViewHolder(holder: SwitchAccountViewHolder, position: Int) {

            // A row counts as the parent account only when both email and password match. A linked
            // entry with the parent's email but another password is shown and handled as a child.
            if (linkedAccounts[position].linkedEmail == parentEmail && linkedAccounts[position].linkedPassword == parentPassword) {
                holder.itemView.parent_acc_img.visibility = View.VISIBLE
                holder.itemView.acc_nick_name_txt.text = parentProfileName
                holder.itemView.acc_email_id_txt.text = parentEmail
                holder.itemView.parent_acc_txt.visibility = View.VISIBLE
            } else {
                holder.itemView.parent_acc_img.visibility = View.INVISIBLE
                holder.itemView.parent_acc_txt.visibility = View.GONE
                holder.itemView.acc_nick_name_txt.text = linkedAccounts[position].linkedNickName
                holder.itemView.acc_email_id_txt.text = linkedAccounts[position].linkedEmail
            }

            holder.itemView.setOnClickListener {

                // The dialog is dismissed before the login call starts.
                dialog.dismiss()

                if (linkedAccounts[position].linkedEmail == parentEmail && linkedAccounts[position].linkedPassword == parentPassword) {
                    loginToParentAccount(parentEmail, parentPassword)
                } else {
                    loginToChildAccount(linkedAccounts[position].linkedEmail, linkedAccounts[position].linkedPassword)

                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchAccountViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.switch_account_recycler_view_item, parent, false)
            return SwitchAccountViewHolder(view)
        }
    }

    class LockListAdapter(
        var lockList: HashMap<String, String>,
        var onItemClicked: (Int, String) -> Unit
    ) : RecyclerView.Adapter<LockListAdapter.LockListViewHolder>() {

        /**
         * Index of the ticked row. It starts at 0, so the first entry in iteration order is
         * selected before any click.
         */
        var selected: Int = 0

        inner class LockListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return lockList.size
        }

        override fun onBindViewHolder(holder: LockListViewHolder, position: Int) {
            // Rows follow the HashMap's iteration order, which has no fixed ordering, and the
            // entry list is rebuilt on every bind. A position only points at the same lock while
            // the map is unchanged.
            val entry = lockList.entries.toList()[position]
            holder.itemView.lock_name.text = entry.value
            // The separator is hidden below the last item only
            holder.itemView.lock_bubble_item_bottom.visibility = if (position != lockList.size - 1) View.VISIBLE else View.GONE
            holder.itemView.lock_tick.visibility = if (position == selected) View.VISIBLE else View.GONE

            if (position == selected) {
                holder.itemView.lock_bubble_icon.setImageTint(holder.itemView.context.getColorRes(R.color.linkedAccountTickColor))
                holder.itemView.lock_bubble_item_root.setBackgroundResource(
                    when {
                        position == 0 -> R.drawable.lock_top_border_drawable_selected
                        position == lockList.size - 1 -> R.drawable.lock_bottom_item_border_drawable_selected
                        else -> R.drawable.lock_middle_border_drawable_selected
                    }
                )
            } else {
                holder.itemView.lock_bubble_icon.setImageTintAttr(R.attr.textColor)
                holder.itemView.lock_bubble_item_root.setBackgroundResource(
                    when {
                        position == 0 -> R.drawable.lock_top_border_drawable
                        position == lockList.size - 1 -> R.drawable.lock_bottom_item_border_drawable
                        else -> R.drawable.lock_middle_border_drawable
                    }
                )
            }

            // The lambda captures this bind's position. That stays correct because every selection
            // change calls notifyDataSetChanged and rebinds all rows.
            holder.itemView.setOnClickListener {
                // Clicking the row that is already selected does nothing, so the callback never
                // fires twice for the same lock.
                if (position != selected) {
                    selected = position
                    onItemClicked(position, entry.key)
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lock_bubble_item, parent, false)
            return LockListViewHolder(view)
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class CheckIsOnline : AsyncTask<Unit, Unit, Boolean>() {
        /**
         * This runs off the main thread. Any exception is treated as offline (false), so a failed
         * check never triggers a reconnect.
         */
        override fun doInBackground(vararg params: Unit): Boolean {
            return try {

                //checking the is online state
                checkOnlineState()

            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * This runs on the main thread. It reconnects only when online and no ConnectionTimer is
         * counting down. Any pending timer is cancelled and the room widget refreshed before the
         * reconnect.
         */
        override fun onPostExecute(result: Boolean) {
            if (result && !isTimerRunning) {
                Log.e("conn==", "result =$result now disconnectAndConnect() isTimerRunning =" + isTimerRunning)
                if (connectionTimer != null)
                    connectionTimer?.cancel()
                RoomWidgetProvider.sendRefreshBroadcast(this@HomeActivity)
                Log.e("conn==", "disconnectAndConnect()")
                disconnectAndConnect()
            }
        }
    }

    inner class TimerToCancelSceneDialog(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(l: Long) {
            Log.e("sceneReq", "in onTick() of TimerToCancelSceneDialog hide scene execution dialog")
        }

        override fun onFinish() {
            Log.e("sceneReq", "in onFinish() of TimerToCancelSceneDialog hide scene execution dialog")
            // Hides the scene-execution view on the UI thread and resets the status to "NA" once
            // the countdown ends.
            runOnUiThread {
                findViewById<View>(R.id.executing_scene_dialog).visibility = View.GONE
                setSceneExecutionStat("NA")
            }
        }
    }

    inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}

        /**
         * Clearing the flag here lets the next successful online check reconnect again.
         * CountDownTimer.cancel() does not call onFinish, so a cancelled timer leaves
         * isTimerRunning unchanged.
         */
        override fun onFinish() {
            Log.e("conn==", "ConnectionTimer onFinish()")
            isTimerRunning = false
        }
    }
}
