package com.syroza.internetofthings.home

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.ConcurrentHashMap

/**
 * Job 13 (connection banner) and job 14 (scene execution status card) in HomeActivity.
 */
@RunWith(RobolectricTestRunner::class)
class HomeStatusTest {

    private lateinit var activity: HomeActivity

    @Before
    fun start() {
        HomeAccount.signIn()
        HomeAccount.onHomeWifi()
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bannerFollowsTheIotConnection() {
        AWSConnectionClassWithFeedback.statusIOTconnection = 11
        activity.connectionStatus(11)
        idle()
        val banner = activity.findViewById<TextView>(R.id.connectivity_text)
        assertEquals(activity.getString(R.string.connecting), banner.text.toString())
        assertTrue(activity.findViewById<ExpandableLayout>(R.id.connectivity_notification).isExpanded)

        AWSConnectionClassWithFeedback.statusIOTconnection = 2
        activity.connectionStatus(2)
        idle()
        assertEquals(activity.getString(R.string.connected), banner.text.toString())
        // The "connected" banner folds away a second later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertFalse(activity.findViewById<ExpandableLayout>(R.id.connectivity_notification).isExpanded)
    }

    private fun roomAllOn(): SceneExecutionModel {
        val light = ApplianceData(serialNumber = HomeAccount.SERIAL, applianceId = HomeAccount.LIGHT_ID, roomId = HomeAccount.ROOM_ID)
        return SceneExecutionModel(fromWhere = "ROOM", whatToDo = "ALL_ON", applianceDataList = arrayListOf(light))
    }

    @Test
    fun sceneCardShowsProgressThenSuccess() {
        val model = roomAllOn()
        HomeActivity.mSceneResultListener!!.onSceneResultListenerCalled("START", "", model)
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.executing_scene_dialog).visibility)
        assertEquals("Executing:ALL ON", activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text.toString())
        // Room and scene screens compare this marker with their ids to show the run in progress.
        assertEquals(HomeAccount.ROOM_ID, HomeActivity.sceneExecutionStat)

        HomeActivity.mSceneResultListener!!.onSceneResultListenerCalled("SUCCESS", "", model)
        idle()
        assertEquals("ALL ON executed successfully", activity.findViewById<TextView>(R.id.execution_scene_dialog_txt1).text.toString())
        assertEquals("NA", HomeActivity.sceneExecutionStat)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.executing_scene_dialog).visibility)
    }

    @Test
    fun failedRunListsTheModulesThatDidNotAnswer() {
        val model = roomAllOn()
        HomeActivity.mSceneResultListener!!.onSceneResultListenerCalled("START", "", model)
        model.mReqHashMap = ConcurrentHashMap(mapOf(HomeAccount.SERIAL to arrayListOf("${HomeAccount.LIGHT_ID}:1")))
        HomeActivity.mSceneResultListener!!.onSceneResultListenerCalled("FAILED", "", model)
        idle()
        val warnings = activity.findViewById<TextView>(R.id.executing_scene_dialog_txt2)
        assertEquals(View.VISIBLE, warnings.visibility)
        warnings.performClick()
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.module_names_txt).text.toString().endsWith("Hall switches"))
    }
}
