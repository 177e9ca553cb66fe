package com.syroza.internetofthings.views.homecontrol

import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LanScanner
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.EmptyFragment
import com.syroza.internetofthings.views.customviews.CustomSlidePaneLayout
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.customviews.SideNavigation
import com.syroza.internetofthings.views.dashboard.DashboardFragment
import com.syroza.internetofthings.views.lock.LockHomeFragment
import com.syroza.internetofthings.views.scene.SceneViewFragment
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment
import com.syroza.internetofthings.views.settings.SettingsFragment

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Hosts the main tabs and the scene-execution overlay. On tablets it also drives the side
 * navigation and the full-screen frame.
 */
class HomeActivity : f.c_2(),
    CallbackForUI,
    LocationBroadcastReceiver.GpsOnOffListener,
    SceneResultListener,
    Login.SetLoginListener,
    Login.SetLoaderListener,
    Login.SetAlertListener,
    DataSyncServiceCompletedResultListener {

    private var isTab: Boolean = false
    private var mTimer: Timer? = null
    private var sceneExecutionModel: SceneExecutionModel? = null
    private var timerToCancelSceneDialog: CountDownTimer? = null
    private lateinit var databaseManager: DatabaseManager
    /**
     * Starts on the home tab. The tablet side navigation reads this value to pick which item to
     * highlight.
     */
    private var currentFragment: Int = R.id.id_bottom_home

    // Updates the scene execution dialog for the given execution status
    private fun showSceneExecutionStatus(activity: HomeActivity,  // this is HomeActivity reference
                                     sceneExecutionModel1: SceneExecutionModel,
                                     sceneExecutionStatus: String) {
        // Kept on the activity so the latest model stays available after this status update.
        activity.sceneExecutionModel = sceneExecutionModel1
        var nameOfScene: String? = null
        // Only "SCENE" and "ROOM" with ALL_ON or ALL_OFF give a name. Any other input leaves
        // nameOfScene null.
        if (sceneExecutionModel1.fromWhere == "SCENE") {
            sceneExecutionModel1.sceneIdToExecute?.let { activity.databaseManager.getSceneNameFromSceneId(it) }?.let {
                nameOfScene = it
            }
        } else if (sceneExecutionModel1.fromWhere == "ROOM") {
            if (sceneExecutionModel1.whatToDo?.isNotEmpty() == true) {
                if (sceneExecutionModel1.whatToDo == "ALL_ON") {
                    nameOfScene = "ALL ON"
                } else if (sceneExecutionModel1.whatToDo == "ALL_OFF") {
                    nameOfScene = "ALL OFF"
                }
            }
        }
        // Falls back to "morning" when the image is null, empty or "NA".
        val imageName = if (sceneExecutionModel1.image?.isNotEmpty() == true && sceneExecutionModel1.image != "NA") {
            sceneExecutionModel1.image!!
        } else {
            "morning"
        }
        activity.findViewById<RoundedImageView>(R.id.scene_image).setImageResource(activity.getSceneImageResourceFromName(imageName))
        when (sceneExecutionStatus) {
            "START" -> {
                // Cancels a hide timer left from a previous run, so it cannot close the overlay
                // for this new execution.
                activity.timerToCancelSceneDialog?.cancel()
                // Without a scene id, applianceDataList must be non-null and hold at least one
                // entry, because the first entry's roomId is used.
                if (sceneExecutionModel1.sceneIdToExecute == null) {
                    if (sceneExecutionModel1.fromWhere == "ROOM") {
                        if (sceneExecutionModel1.whatToDo?.isNotEmpty() == true) {
                            // sceneExecutionStat only takes the room id for a "ROOM" request with
                            // a non-empty whatToDo. Otherwise it keeps its previous value, though
                            // the tag is still set.
                            sceneExecutionStat = sceneExecutionModel1.applianceDataList!![0].roomId
                        }
                    }
                    activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = sceneExecutionModel1.applianceDataList!![0].roomId
                } else {
                    sceneExecutionStat = sceneExecutionModel1.sceneIdToExecute!!
                    activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = sceneExecutionModel1.sceneIdToExecute!!
                }
                activity.findViewById<View>(R.id.executing_scene_dialog).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.GONE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "Executing:$nameOfScene"
            }
            "IN-PROGRESS" -> {

            }
            "SUCCESS" -> {
                // Finishing clears the shared marker back to "NA", the same value the hide timer
                // and the companion default use.
                sceneExecutionStat = "NA"
                // SUCCESS resets the tag to "000". FAILED leaves the id set on START in place.
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).tag = "000"
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "$nameOfScene executed successfully"
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                activity.timerToCancelSceneDialog?.cancel()
                Log.e("sceneReq", "in SUCCESS so start TimerToCancelSceneDialog")
                // The success overlay hides after about 800 ms.
                activity.timerToCancelSceneDialog = activity.TimerToCancelSceneDialog(800, 1000)
                activity.timerToCancelSceneDialog?.start()
            }
            "FAILED" -> {
                sceneExecutionStat = "NA"
                activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text = "$nameOfScene executed with"
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).text = "Warnings"
                activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2).setTextColor(ThemeUtils.getData(R.attr.colorWarning, activity))
                activity.findViewById<ImageView>(R.id.scene_execution_success_tick).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                activity.timerToCancelSceneDialog?.cancel()
                Log.e("sceneReq", "in FAILED so start TimerToCancelSceneDialog")
                // The warning overlay stays up about 2500 ms, against 800 ms for success.
                activity.timerToCancelSceneDialog = activity.TimerToCancelSceneDialog(2500, 1000)
                activity.timerToCancelSceneDialog?.start()
            }
        }
    }

    /**
     * Inner class so the callbacks can reach the activity's views and the shared scene marker.
     */
    inner class TimerToCancelSceneDialog(millisUntilFinished: Long, interval: Long) : CountDownTimer(millisUntilFinished, interval) {
        override fun onFinish() {
            Log.e("sceneReq", "in onFinish() of TimerToCancelSceneDialog hide scene execution dialog")
            // Posts the view change to the main thread whatever thread the timer was started from.
            runOnUiThread {
                findViewById<View>(R.id.executing_scene_dialog).visibility = View.GONE
                sceneExecutionStat = "NA"
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            Log.e("sceneReq", "in onTick() of TimerToCancelSceneDialog hide scene execution dialog")
        }
    }

    private fun openFragment(fragmentx: Fragment, which: String?) {
        // The tag passed here lets each tab fragment be found later by name.
        supportFragmentManager.l()
            .q(R.id.frame_layout_main, fragmentx, which).i()
        // On tablets the full-screen frame is replaced with an empty fragment whenever a tab
        // opens.
        if (isTab) {
            supportFragmentManager.l()
                .p(R.id.full_screen_frame_layout_main, EmptyFragment()).i()
        }
    }

    private fun openLockHomeFragment(serialNumber: String) {
        // Requests the lock's shadow for this serial number before its fragment is shown.
        val awsSubscribeAndFeedback = AWSSubscriptionAndFeedback(this@HomeActivity)
        awsSubscribeAndFeedback.getShadow(serialNumber)
        val fragment_in: Fragment = LockHomeFragment()
        fragment_in.arguments = bundleOf("serialNumber" to serialNumber, "callFrom" to "HomeActivity")
        supportFragmentManager.l().p(R.id.frame_layout_main, fragment_in).i()
    }

    private fun runLanScanner() {
        // Cancels any earlier timer so repeated calls never leave two schedules counting.
        mTimer?.cancel()
        mTimer = Timer()
        val timerTask = object : TimerTask() {
            // Runs on the Timer's background thread, not the UI thread.
            override fun run() {
                // The counter never rises above 21.
                if (mCountForLanScanner < 21) {
                    mCountForLanScanner += 1
                }
                Log.d("lanScan==", "in home activity mCountForLanScanner==$mCountForLanScanner")
                // Ticks come every 3000 ms and the first one fires at once. Starting from 0, the
                // 20th tick (57 s in) resets the count, so later checks come every 60 s.
                if (mCountForLanScanner == 20) {
                    mCountForLanScanner = 0
                    if (canLanScannerRun()) {
                        Log.d("lanScan==", "in home activity run lanscanner")
                        LanScanner(this@HomeActivity, null, databaseManager).runLanScanner()
                    } else {
                        Log.d("lanScan==", "in home activity cannot run lan scanner")
                    }
                }
            }
        }
        // A start time of "now" makes the first tick run immediately.
        mTimer?.schedule(timerTask, Date(), 3000L)
    }

    fun selectFragment(which: Int) {
        // Recorded before the id is checked, so an unknown id is stored even though no fragment
        // opens.
        currentFragment = which
        val fragment: Fragment
        val fragmentTag: String
        when (which) {
            // The rules item opens the dashboard.
            R.id.id_bottom_rules -> {
                setTitle(R.string.bottom_dashboard)
                fragment = DashboardFragment()
                fragmentTag = "dashboardFragment"
            }
            R.id.id_bottom_scenes -> {
                setTitle(R.string.bottom_scenes)
                fragment = SceneViewFragment()
                fragmentTag = "scenesFragment"
            }
            R.id.id_bottom_home -> {
                setTitle(R.string.bottom_home)
                // When the first value is true, the list must hold at least one entry, since its
                // first serial number is used.
                val pairS = shouldShowLock()
                if (pairS.first) {
                    openLockHomeFragment(serialNumber = pairS.second[0].serialNumber)
                    // Returns early, so the lock screen gets no tag and the tablet full-screen
                    // frame is not cleared.
                    return
                } else {
                    fragment = HomeFragment()
                    fragmentTag = "homeFragment"
                }
            }
            R.id.id_bottom_schedule -> {
                setTitle(R.string.bottom_schedule)
                fragment = ScheduleViewFragment()
                fragmentTag = "scheduleFragment"
            }
            R.id.id_bottom_settings -> {
                setTitle(R.string.bottom_settings)
                fragment = SettingsFragment()
                fragmentTag = "settingsFragment"
            }
            else -> {
                return
            }
        }
        openFragment(fragmentx = fragment, which = fragmentTag)
    }

    private fun setDthProgramDownloadingFlag() {
        // All three day keys get the same value, 999.
        databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayOne", 999)
        databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayTwo", 999)
        databaseManager.upsertDthDownloadStatusDayFlag("dthProgramDayThree", 999)
    }

    private fun setUIAsPerConnectionStatus() {
        this@HomeActivity.runOnUiThread {
            val statusInternetConnection = NetworkConnectionDetector.getConnectivityStatus(this@HomeActivity)
            val statusIotConnection = AWSConnectionClassWithFeedback.statusIOTconnection
            // Internet status 0, or IoT status 0, 11 or 12, shows "connecting". Only IoT status 2
            // shows "connected". Any other value leaves the banner as it is.
            if (statusInternetConnection == 0 || statusIotConnection == 0 || statusIotConnection == 11 || statusIotConnection == 12) {
                findViewById<TextView>(R.id.connectivity_text).text = resources.getString(R.string.connecting)
                findViewById<TextView>(R.id.connectivity_text).setBackgroundColor(ThemeUtils.getData(R.attr.wifiStrengthVeryWeakTextColor, this@HomeActivity))
                Unit.toString()
                findViewById<ExpandableLayout>(R.id.connectivity_notification).f(true)
            } else if (statusIotConnection == 2) {
                findViewById<TextView>(R.id.connectivity_text).text = resources.getString(R.string.connected)
                findViewById<TextView>(R.id.connectivity_text).setBackgroundColor(ThemeUtils.getData(R.attr.wifiStrengthExcellentTextColor, this@HomeActivity))
                // Runs inside runOnUiThread, so the Handler is tied to the main looper. The layout
                // call fires 1 s after the "connected" text and colour are set.
                Handler().postDelayed({
                    findViewById<ExpandableLayout>(R.id.connectivity_notification).d(true)
                }, 1000)
            }
        }
    }

    private fun setUpSideNavigationForTablet() {

        val slidingPane: SlidingPaneLayout = this.findViewById<CustomSlidePaneLayout>(R.id.sliding_pane)

        slidingPane.setPanelSlideListener(object : SlidingPaneLayout.SimplePanelSlideListener() {
            // slideOffset runs from 0 (closed) to 1 (open), so the labels fade in as the pane
            // opens.
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                super.onPanelSlide(panel, slideOffset)
                val sideNavigation = findViewById<SideNavigation>(R.id.side_navigation)
                sideNavigation.setLabelAlpha(slideOffset)
            }
        })

        val sideNavigation = findViewById<SideNavigation>(R.id.side_navigation)
        sideNavigation.setOnItemSelectedListener { position ->
            val transition = TransitionInflater.from(this@HomeActivity).inflateTransition(R.transition.home_tab_transition)

            // The second argument, isAlone, is ignored. Only the fragment id is used.
            val invoke: (Int, Boolean) -> Unit = { fragmentId, _ ->
                TransitionManager.beginDelayedTransition(findViewById<ViewGroup>(R.id.frame_layout_main), transition)
                selectFragment(fragmentId)
            }
            val whichOne: Int
            val isAlone: Boolean
            // Positions 0 to 4 follow the order rules, scenes, home, schedule, settings. Any other
            // position is ignored.
            when (position) {
                0 -> {
                    whichOne = R.id.id_bottom_rules
                    isAlone = false
                }
                1 -> {
                    whichOne = R.id.id_bottom_scenes
                    isAlone = false
                }
                2 -> {
                    whichOne = R.id.id_bottom_home
                    isAlone = true
                }
                3 -> {
                    whichOne = R.id.id_bottom_schedule
                    isAlone = false
                }
                4 -> {
                    whichOne = R.id.id_bottom_settings
                    isAlone = true
                }
                else -> {
                    return@setOnItemSelectedListener
                }
            }
            invoke(whichOne, isAlone)
        }
        // Highlights the item matching the stored tab, so rebuilding the navigation keeps the
        // current selection.
        if (currentFragment == R.id.id_bottom_rules)
            sideNavigation.setSelection(0)
        if (currentFragment == R.id.id_bottom_scenes)
            sideNavigation.setSelection(1)
        if (currentFragment == R.id.id_bottom_home)
            sideNavigation.setSelection(2)
        if (currentFragment == R.id.id_bottom_schedule)
            sideNavigation.setSelection(3)
        if (currentFragment == R.id.id_bottom_settings)
            sideNavigation.setSelection(4)

        // Returning true consumes every touch on this view, so touches never reach the views
        // underneath.
        findViewById<View>(R.id.out_of_side_nav).setOnTouchListener { v, event ->
            return@setOnTouchListener true
        }
    }

    companion object {
        /**
         * Shared across instances. It holds the executing scene or room id, and "NA" means nothing
         * is running.
         */
        var sceneExecutionStat = "NA"
    }

}
