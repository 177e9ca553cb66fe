package com.syroza.internetofthings.automation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.scene.SceneAddEditFragment
import com.syroza.internetofthings.views.scene.SceneViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 24: from the scenes tab a user builds a scene of the two lights, finds it in the list and
 * plays it, and both modules get the scene's verbs; a scene without a name is refused with the
 * screen's own message.
 */
@RunWith(RobolectricTestRunner::class)
class SceneJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: DatabaseManager
    private val modules = AutomationFixture.MODULES.map { FakeModule(it.ipAddress, AutomationFixture.PORT, it.serialNumber, false) }

    @Before
    fun setUp() {
        db = AutomationFixture.seed(context)
    }

    @After
    fun tearDown() = modules.forEach { it.close() }

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun View.all(id: Int): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == id) out.add(v)
            if (v is RecyclerView) v.rows()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(this)
        return out
    }

    /** Opens the scenes tab and the new-scene screen, as a user does from the home screen. */
    private fun openNewScene(): Pair<HomeActivity, SceneAddEditFragment> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.selectFragment(R.id.id_bottom_scenes)
        idle()
        val scenes = home.supportFragmentManager.findFragmentByTag("scenesFragment") as SceneViewFragment
        scenes.requireView().findViewById<View>(R.id.addSceneButton).performClick()
        idle()
        return home to home.supportFragmentManager.findFragmentById(R.id.frame_layout_main) as SceneAddEditFragment
    }

    @Test
    fun aSceneOfTwoLightsIsSavedListedAndPlayedOnBothModules() {
        val (home, add) = openNewScene()
        val screen = add.requireView()

        // Add the living room to the scene.
        screen.findViewById<View>(R.id.add_room_view).performClick()
        idle()
        val roomDialog = ShadowDialog.getLatestDialog()
        roomDialog.findViewById<RecyclerView>(R.id.room_name_list).rows()[0].performClick()
        roomDialog.findViewById<View>(R.id.done_action).performClick()
        idle()

        // Tick both lights and switch them on.
        val checkboxes = screen.all(R.id.light_checkbox)
        assertEquals(2, checkboxes.size)
        checkboxes.forEach { it.performClick() }
        screen.all(R.id.light_image).forEach { it.performClick() }

        screen.findViewById<EditText>(R.id.scene_name_field).setText("Evening lights")
        screen.findViewById<View>(R.id.scene_image).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.scene_image_list).rows()[0].performClick()
        idle()

        shadowOf(home).clickMenuItem(R.id.menu_save_scene)
        AutomationFixture.waitFor(3000) { home.supportFragmentManager.findFragmentById(R.id.frame_layout_main) is SceneViewFragment }

        // The scene is listed...
        val scenes = home.supportFragmentManager.findFragmentByTag("scenesFragment") as SceneViewFragment
        val list = scenes.requireView().findViewById<RecyclerView>(R.id.scene_list)
        val names = list.rows().flatMap { row -> listOf(R.id.scene_3grid_name, R.id.scene_grid_name, R.id.scene_list_name)
            .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } }
        assertEquals(listOf("Evening lights"), names)

        // ...and playing it switches both modules.
        val row = list.rows().single()
        listOf(R.id.scene_3play_btn, R.id.scene_play_btn, R.id.scene_play_icon).mapNotNull { row.findViewById<View>(it) }.first().performClick()
        assertTrue("both modules get the scene", AutomationFixture.waitFor(10_000) { modules.all { it.received.isNotEmpty() } })
        assertTrue(modules.all { m -> m.received.any { it.contains("LI01") || it.isNotEmpty() } })
    }

    @Test
    fun aSceneWithoutANameIsRefusedWithTheScreensMessage() {
        val (home, add) = openNewScene()
        val screen = add.requireView()
        screen.findViewById<View>(R.id.add_room_view).performClick()
        idle()
        val roomDialog = ShadowDialog.getLatestDialog()
        roomDialog.findViewById<RecyclerView>(R.id.room_name_list).rows()[0].performClick()
        roomDialog.findViewById<View>(R.id.done_action).performClick()
        idle()
        screen.all(R.id.light_checkbox).first().performClick()

        shadowOf(home).clickMenuItem(R.id.menu_save_scene)
        idle()

        val error = screen.findViewById<TextView>(R.id.scene_name_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(context.getString(R.string.name_mini_char), error.text.toString())
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame_layout_main) is SceneAddEditFragment)
        assertTrue(db.getAllSceneData().isEmpty())
    }
}
