/*
 * Checks that tab selection swaps the fragment in HomeActivity's main frame, through the bottom
 * bar on a phone-sized screen and the side bar under a tablet configuration. Each test signs in,
 * builds the activity, changes the tab and reads the main frame through current(). Because
 * current() drains the main looper first, the fragment transaction a tab change queues has run
 * before any assertion. One test also installs a switch listener that refuses the change, and
 * shows that a first press is held back while a second press goes through.
 */
package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.customviews.SideNavigation;
import com.syroza.internetofthings.views.dashboard.DashboardFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.homecontrol.HomeFragment;
import com.syroza.internetofthings.views.scene.SceneViewFragment;
import com.syroza.internetofthings.views.schedule.ScheduleViewFragment;
import com.syroza.internetofthings.views.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bottom navigation (phone) and the side navigation (tablet) open the five tab
 * screens in HomeActivity's main frame; both starts open the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    /**
     * Runs before each test, ahead of the activity being built inside it.
     */
    @Before
    public void signIn() {
        HomeAccount.signIn();
    }

    private static Fragment current(HomeActivity activity) {
        // Draining the looper here is what lets each assertion follow setSelectedItemId directly.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
    }

    @Test
    public void bottomTabsOpenTheirScreens() {
        // Built without visible(); selection and fragment swaps work without an attached window.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A fresh start lands on the home tab.
        assertTrue(current(activity) instanceof HomeFragment);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.id_bottom_rules);
        assertTrue(current(activity) instanceof DashboardFragment);
        navigation.setSelectedItemId(R.id.id_bottom_scenes);
        assertTrue(current(activity) instanceof SceneViewFragment);
        navigation.setSelectedItemId(R.id.id_bottom_schedule);
        assertTrue(current(activity) instanceof ScheduleViewFragment);
        navigation.setSelectedItemId(R.id.id_bottom_settings);
        assertTrue(current(activity) instanceof SettingsFragment);
        // Returning to home shows the home fragment is opened again after leaving it.
        navigation.setSelectedItemId(R.id.id_bottom_home);
        assertTrue(current(activity) instanceof HomeFragment);
    }

    @Test
    public void screenWithUnsavedChangesNeedsASecondPress() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The listener always returns false, yet the second press still switches: the activity
        // honours the refusal only once per attempt.
        activity.setSwitchTabListener(() -> false);
        navigation.setSelectedItemId(R.id.id_bottom_scenes);
        // The first press leaves the frame on home.
        assertTrue(current(activity) instanceof HomeFragment);
        navigation.setSelectedItemId(R.id.id_bottom_scenes);
        assertTrue(current(activity) instanceof SceneViewFragment);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletSideNavigationOpensTheSameScreens() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(activity.isTab());
        assertTrue(current(activity) instanceof HomeFragment);
        SideNavigation side = activity.findViewById(R.id.side_navigation);
        // Five children, one per tab; index 0 is the dashboard and index 3 the schedule.
        assertEquals(5, side.getChildCount());
        side.getChildAt(0).performClick();
        assertTrue(current(activity) instanceof DashboardFragment);
        side.getChildAt(3).performClick();
        assertTrue(current(activity) instanceof ScheduleViewFragment);
        // Selection moves to the tapped child and leaves the previous one.
        assertTrue(side.getChildAt(3).isSelected());
        assertFalse(side.getChildAt(0).isSelected());
    }
}
