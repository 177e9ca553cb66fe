package com.syroza.internetofthings.home

import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.SideNavigation
import com.syroza.internetofthings.views.dashboard.DashboardFragment
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.homecontrol.HomeFragment
import com.syroza.internetofthings.views.scene.SceneViewFragment
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment
import com.syroza.internetofthings.views.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 11 and 12: the bottom navigation (phone) and the side navigation (tablet) open the five tab
 * screens in HomeActivity's main frame.
 */
@RunWith(RobolectricTestRunner::class)
class HomeNavigationTest {

    @Before
    fun signIn() {
        HomeAccount.signIn()
    }

    private fun current(activity: HomeActivity): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.frame_layout_main)
    }

    @Test
    fun bottomTabsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(current(activity) is HomeFragment)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val expected = linkedMapOf(
            R.id.id_bottom_rules to DashboardFragment::class.java,
            R.id.id_bottom_scenes to SceneViewFragment::class.java,
            R.id.id_bottom_schedule to ScheduleViewFragment::class.java,
            R.id.id_bottom_settings to SettingsFragment::class.java,
            R.id.id_bottom_home to HomeFragment::class.java
        )
        for ((item, screen) in expected) {
            navigation.selectedItemId = item
            assertEquals(screen, current(activity)!!.javaClass)
        }
    }

    @Test
    fun aScreenWithUnsavedChangesNeedsASecondPress() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        activity.setSwitchTabListener { false }
        navigation.selectedItemId = R.id.id_bottom_scenes
        assertTrue(current(activity) is HomeFragment)
        navigation.selectedItemId = R.id.id_bottom_scenes
        assertTrue(current(activity) is SceneViewFragment)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun tabletSideNavigationOpensTheSameScreens() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(activity.isTab)
        val side = activity.findViewById<SideNavigation>(R.id.side_navigation)
        assertEquals(5, side.childCount)
        side.getChildAt(0).performClick()
        assertTrue(current(activity) is DashboardFragment)
        side.getChildAt(3).performClick()
        assertTrue(current(activity) is ScheduleViewFragment)
    }
}
