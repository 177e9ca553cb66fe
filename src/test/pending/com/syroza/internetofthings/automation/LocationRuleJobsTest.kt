package com.syroza.internetofthings.automation

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.rule.LocationRuleFragment
import com.syroza.internetofthings.views.rule.SetRuleFragment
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
 * Job 27: with the home location set, the user opens Location rules from the settings tab and
 * saves a "coming in" rule that plays a scene without asking.
 */
@RunWith(RobolectricTestRunner::class)
class LocationRuleJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: DatabaseManager

    @Before
    fun setUp() {
        db = AutomationFixture.seed(context)
        db.upsertProfileData(db.getCurrentProfileData().apply { homeLocation = "Flat 4 Park Road, Pune" })
        AutomationFixture.LIGHTS.forEach {
            db.upsertSceneData(SceneData(sceneId = "1700000100", name = "Evening", image = "Evening", applianceStatus = "1",
                serialNumber = it.serialNumber, applianceId = it.applianceId, flagStatus = "1"))
        }
    }

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    @Test
    fun aComingInRuleThatPlaysASceneIsSaved() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.selectFragment(R.id.id_bottom_settings)
        idle()
        home.findViewById<View>(R.id.settings_location_rules).performClick()
        idle()
        val rules = home.supportFragmentManager.fragments.filterIsInstance<LocationRuleFragment>().single()
        rules.requireView().findViewById<View>(R.id.add_rule_button).performClick()
        idle()
        val setRule = home.supportFragmentManager.fragments.filterIsInstance<SetRuleFragment>().single()
        val screen = setRule.requireView()

        screen.findViewById<EditText>(R.id.rule_name_field).setText("Welcome home")
        screen.findViewById<View>(R.id.coming_in_radio).performClick()
        screen.findViewById<View>(R.id.rule_type_view).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.play_a_scene).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.scene_name_list).rows()[0].performClick()
        idle()
        screen.findViewById<View>(R.id.automatically_execute_radio).performClick()

        shadowOf(home).clickMenuItem(R.id.menu_save_rule)
        AutomationFixture.waitFor(3000) { db.getAllLocationRuleData().isNotEmpty() }

        val rule = db.getAllLocationRuleData().single()
        assertEquals("Welcome home", rule.name)
        assertEquals("IN", rule.ruleFor)
        assertEquals("SCENE", rule.whatToDo)
        assertEquals("AUTO", rule.executionType)
        assertEquals("1700000100", rule.sceneId)
        assertTrue(db.getLocationRuleDataFor("IN") != null)
    }
}
