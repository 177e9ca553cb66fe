package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.SceneExecution
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.showBubblePopup
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.CustomSlidePaneLayout
import com.syroza.internetofthings.views.login.LoginActivity
import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList

class HomeActivity : AppCompatActivity(), CallbackForUI, LocationBroadcastReceiver.GpsOnOffListener, SceneResultListener,
        Login.SetLoginListener, Login.SetLoaderListener, Login.SetAlertListener, DataSyncServiceCompletedResultListener {

    private var centerTitleToolbar: CenterTitleToolbar? = null
    private var mToolbarArrowClickListener: ((isChecked:Boolean)->Unit)? = null
    private var lockPopup: PopupWindow? = null
    private lateinit var db: DatabaseManager
    private var needToForceLogout = false
    private var isTab = false
    private var linkedAccountPopup: PopupWindow? = null
    private var linkedAccountBubble:View? = null
    private var lockBubble:View? = null
    private var sceneExecutionModel: SceneExecutionModel? = null

    companion object {
        private var sceneExecutionStat = "NA"
    }

    // Closes the sliding pane on touch when it is open and consumes the event.
    private fun closeSlidingPaneOnTouch(activity: HomeActivity, view: View, event: MotionEvent): Boolean {
        val slidingPane = activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!
        if (slidingPane.isOpen) {
            // Returning true consumes the touch so it does not reach the view underneath. False
            // lets it through when the pane is already closed.
            activity.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)!!.closePane()
            return true
        }
        return false
    }

    @SuppressLint("InflateParams")
    private fun setUpToolbarBubble(){
        linkedAccountBubble =
                layoutInflater.inflate(R.layout.linked_account_bubble_layout, null)
        linkedAccountPopup = PopupWindow(linkedAccountBubble)

        lockBubble =
                layoutInflater.inflate(R.layout.lock_list_bubble_layout, null)
        lockPopup = PopupWindow(lockBubble)
        // The tag must hold a Boolean before the check listener runs, because the listener casts
        // it with "as Boolean" and a null tag would throw.
        findViewById<CheckBox>(R.id.arrow).tag = false
        initializeLinkedAccountPopup()
        initializeLockPopup()

        // A tap on the title is routed through the arrow checkbox, so both taps go through the
        // same check listener.
        centerTitleToolbar?.setOnClickListener {
            findViewById<CheckBox>(R.id.arrow).performClick()
        }

        // Dismissing either popup, including a touch outside, reverts the arrow so its checked
        // state follows the popup.
        linkedAccountPopup?.setOnDismissListener {
            revertArrow()
        }
        lockPopup?.setOnDismissListener {
            revertArrow()
        }

        findViewById<CheckBox>(R.id.arrow).setOnCheckedChangeListener { _, isChecked ->
            if (centerTitleToolbar?.title != getString(R.string.bottom_home)) {
                if (!isTab) {
                    mToolbarArrowClickListener?.invoke(isChecked)
                    return@setOnCheckedChangeListener
                }
                if (centerTitleToolbar?.title != resources.getString(R.string.room_control)) {
                    return@setOnCheckedChangeListener
                }
            }
            // A true tag swallows exactly one check change and resets itself, so the arrow can be
            // flipped without opening a bubble.
            if (findViewById<CheckBox>(R.id.arrow).tag as Boolean) {
                findViewById<CheckBox>(R.id.arrow).tag = false
            }else if(isChecked){
                // This receives the toolbar's x and y in window coordinates and anchors the bubble
                // there.
                val location = IntArray(2)
                var bubble: View? = null
                var popup:PopupWindow? = null
                if(centerTitleToolbar != null ){
                    centerTitleToolbar!!.getLocationInWindow(location)
                    // The database is queried on every check, so the choice of bubble reflects the
                    // current appliances.
                    if(shouldShowLock().first){
                        bubble = lockBubble
                        popup = lockPopup?: return@setOnCheckedChangeListener
                    }else{
                        Log.d("link==","called")
                        // The linked account popup is initialised again before each show, while
                        // the lock popup is initialised only once in setUpToolbarBubble.
                        initializeLinkedAccountPopup()
                        bubble = linkedAccountBubble
                        popup = linkedAccountPopup?: return@setOnCheckedChangeListener
                    }
                    popup.showBubblePopup(
                            bubble ,
                            location,
                            centerTitleToolbar
                    )
                }

            }else if(!isChecked){
                // Unchecking dismisses only the linked account popup.
                linkedAccountPopup?.let {
                    if(it.isShowing){
                        it.dismiss()
                    }
                }
            }
        }
    }

    // The lock bubble is used only when every non-deleted appliance is a lock.
    private fun shouldShowLock(): Pair<Boolean,ArrayList<ApplianceData>> {
        val locks = db.getAppliances("%", "LK")
        val allAppliancesCount = db.getNonDeletedAppliancesCount("%")
        Log.e("lock==","locks = ${locks.size}  allAppliancesCount = $allAppliancesCount")
        // Both counts must match and must not both be zero. For example, 3 locks of 3 appliances
        // gives true, 2 of 5 gives false, and 0 of 0 gives false. The lock list is returned as
        // well so callers don't have to query again.
        return Pair((locks.size!=0 || allAppliancesCount!=0)&&(locks.size == allAppliancesCount),locks)
    }

    private fun hardUpdateClick(activity: HomeActivity,dialog: Dialog,view: View){
        val appPackageName = activity.packageName
        // The market: URI throws ActivityNotFoundException when no app handles it, so the web
        // store URL is used instead. A failure there is not caught.
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    )
            )
        } catch (appException: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )
        }
        dialog.dismiss()
    }
    private fun softUpdateLaterClick(dialog:Dialog,activity: HomeActivity,view: View){
        dialog.dismiss()
        // The nickname check runs only when the home fragment is in front.
        if(HomeFragment.isHomeFragmentForeground()) {
            AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
        }
    }

    private fun softUpdateClick(activity: HomeActivity,dialog: Dialog,view: View){
        val appPackageName = activity.packageName
        // getPackageName() from Context or Activity object
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    )
            )
        } catch (appException: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )
        }


        dialog.dismiss()
    }

    private fun showAlertToForceLogout(message: Int) {
        val builder = AlertDialog.Builder(
                this@HomeActivity,
                ThemeUtils.getResourceId(R.attr.alertDialogStyle, this)
        )
        builder.setMessage(getString(message))
        builder.setTitle(R.string.error)
        // OK is the only way out because the dialog is not cancelable. CLEAR_TASK with NEW_TASK
        // empties the back stack, so Back cannot return here after logout.
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            needToForceLogout = false
            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.create()
        builder.show()
    }

    private fun showCntrlScreenAlert(fromWhere: String, message: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.no_communication_with_module_cntrl_screen_alert)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // Any other fromWhere keeps the image set in the layout.
        if (fromWhere == "IOT")
            dialog.findViewById<ImageView>(R.id.no_communication_img).setImageResource(R.drawable.could_not_connect_to_module_iot)
        else if (fromWhere == "LOCAL")
            dialog.findViewById<ImageView>(R.id.no_communication_img).setImageResource(R.drawable.could_not_connect_to_module_local)

        dialog.findViewById<TextView>(R.id.no_communication_txt2).text = message
        dialog.findViewById<Button>(R.id.no_communication_close_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun locationSettingsClick(builder: AlertDialog.Builder,dialog: DialogInterface,which:Int){
        dialog.dismiss()
        builder.context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
    private fun locationRecheckClick(activity: HomeActivity,dialog: DialogInterface,which:Int){
        dialog.dismiss()
        // The alert reappears until location services are on.
        if (!LocationBroadcastReceiver.isLocationServciesAvailable(activity))
            activity.showLocationEnableAlert()
    }

    private fun showLocationPermissionAlert() {
        // The package URI opens this app's own details screen, where permissions can be granted.
        AlertDialog.Builder(this, ThemeUtils.getResourceId(R.attr.alertDialogStyle, this))
                .setIcon(R.drawable.app_icon)
                .setTitle(R.string.zemote)
                .setMessage(R.string.location_permissions_explaination)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    startActivity(
                            Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", packageName, null)
                            )
                    )
                    dialog.dismiss()
                }.show()
    }



    private fun showSceneWarnningsDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.scene_not_executed_dialog_layout)
        // Close and retry are the only exits. With a null model, retry does nothing and the dialog
        // stays open.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<Button>(R.id.scene_not_executed_close_btn).setOnClickListener {
            findViewById<View>(R.id.executing_scene_dialog).visibility = View.GONE
            // "NA" is the idle state. The companion object shares it across all instances of this
            // activity.
            sceneExecutionStat = "NA"
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.scene_not_executed_retry_btn).setOnClickListener {
            if (sceneExecutionModel != null) {
                dialog.dismiss()

                // A "SCENE" retry runs by scene id and image, and any other fromWhere runs the
                // stored appliance list and whatToDo.
                if (sceneExecutionModel?.fromWhere.equals("SCENE")) {
                    SceneExecution(this).executeScene(
                            sceneExecutionModel?.sceneIdToExecute,
                            sceneExecutionModel?.fromWhere,
                            null,
                            null,
                            sceneExecutionModel?.image
                    )
                } else {
                    SceneExecution(this).executeScene(
                            null,
                            sceneExecutionModel?.fromWhere,
                            sceneExecutionModel?.applianceDataList,
                            sceneExecutionModel?.whatToDo,
                            null
                    )
                }
            }
        }

        // Each key of mReqHashMap is taken as the serial number of a device that failed and is
        // shown by its device name.
        val reqhasmap = sceneExecutionModel?.mReqHashMap

        val finalList = ArrayList<String>()
        if (reqhasmap != null && reqhasmap.entries.size > 0) {
            for (entry in reqhasmap.entries) {
                val serNum = entry.key
                Log.e("final", " Failed serNum = $serNum")
                finalList.add(db.getDeviceNameForSerialNumber(serNum))
            }
        }

        if (finalList.isNotEmpty() && finalList.size > 0) {
            // Names are joined with commas and no spaces, so "Hall" and "Kitchen" become
            // "Hall,Kitchen". The text is then "unable_to_connect_to" plus a space and that list.
            // With no failures, the layout's text stays.
            val builder = StringBuilder()
            for (index in finalList.indices) {
                builder.append(finalList[index])
                if (index != finalList.size - 1)
                    builder.append(",")
            }
            val string2 = resources.getString(R.string.unable_to_connect_to) + " " + builder
            dialog.findViewById<TextView>(R.id.module_names_txt).text =
                    string2
        }

        dialog.show()
    }

    private fun showSnackBarAction(message: String,
                                   activity: HomeActivity,
                                   from: String?,
                                   snackBarType: String?) {
        Log.d("snack==", "message = $message")
        val snackBar: Snackbar = Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.snack_bar), message, Snackbar.LENGTH_LONG)
        val view = snackBar.view
        val textView = view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.success_vector,
                0,
                0,
                0
        )
        textView.compoundDrawablePadding =
                activity.resources.getDimensionPixelOffset(R.dimen.snack_bar)
        textView.setTextColor(Color.WHITE)
        textView.textSize = activity.resources.getDimension(R.dimen.snack_bar_txt_size)
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.quantum_black_100))
        snackBar.setActionTextColor(Color.WHITE)

        // "NA" means no action button. Only "ControlHome_IOT" and "ControlHome_Local" add MORE,
        // and any other value also shows a plain snackbar.
        if (from != "NA") {
            val onClickListener: View.OnClickListener
            if (from == "ControlHome_IOT") {
                onClickListener = View.OnClickListener {
                    Log.d("snack==", "in more")
                    // snackBarType!! throws if the type is null for the IOT case.
                    activity.showCntrlScreenAlert(
                            "IOT",
                            snackBarType!!
                    )
                }
                snackBar.setAction("MORE", onClickListener)
            } else if (from == "ControlHome_Local") {
                onClickListener = View.OnClickListener { v ->
                    showSnackBarMoreLocal(activity, snackBarType, v)
                }
                snackBar.setAction("MORE", onClickListener)
            }
        }
        snackBar.show()
    }

}
