package com.syroza.internetofthings.automation

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.schedule.ScheduleAddEditFragment
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment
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
 * Job 26: from the schedule tab a user schedules the hall light; the schedule reaches the hall
 * module in its "sche" dialogue and is saved once the module has taken it.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: DatabaseManager
    private val hall = AutomationFixture.MODULES[0]
    private val module = FakeModule(hall.ipAddress, AutomationFixture.PORT, hall.serialNumber, true)

    @Before
    fun setUp() {
        db = AutomationFixture.seed(context)
    }

    @After
    fun tearDown() = module.close()

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun pickFirst(list: Int) {
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(list).rows()[0].performClick()
        idle()
    }

    @Test
    fun anApplianceScheduleReachesTheModuleAndIsSaved() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.selectFragment(R.id.id_bottom_schedule)
        idle()
        val schedules = home.supportFragmentManager.findFragmentByTag("scheduleFragment") as ScheduleViewFragment
        schedules.requireView().findViewById<View>(R.id.add_schedule_button).performClick()
        idle()
        val add = home.supportFragmentManager.findFragmentById(R.id.frame_layout_main) as ScheduleAddEditFragment
        val screen = add.requireView()

        screen.findViewById<EditText>(R.id.schedule_name_field).setText("Morning light")
        screen.findViewById<View>(R.id.select_schedule_type_view).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.schedule_an_appliance).performClick()
        idle()
        pickFirst(R.id.name_list) // the room
        screen.findViewById<View>(R.id.select_appliance_view).performClick()
        idle()
        pickFirst(R.id.name_list) // the hall light
        val lights = screen.findViewById<RecyclerView>(R.id.light_group).rows()
        lights[0].findViewById<View>(R.id.light_image).performClick()
        screen.findViewById<View>(R.id.every_day_checkbox).performClick()

        shadowOf(home).clickMenuItem(R.id.menu_save_schedule)
        assertTrue("the schedule is saved", AutomationFixture.waitFor(15_000) { db.getAllScheduleList().isNotEmpty() })
        assertTrue("the hall module took the schedule", module.received.size >= 3)
        assertEquals("Morning light", db.getAllScheduleList().single().name)
    }
}
