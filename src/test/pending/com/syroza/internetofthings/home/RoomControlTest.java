package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.views.homecontrol.ControlRoomFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 17 and 18: the room page's cards send the module's "stat" message over TCP and show the
 * state the module reports; a long press opens the appliance settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomControlTest {

    private FakeModule module;
    private HomeActivity activity;
    private DatabaseManager db;

    @Before
    public void openTheRoom() throws Exception {
        System.loadLibrary("native-lib");
        // The module answers every request with: fan unchanged, light 1 on, light 2 unchanged.
        module = new FakeModule("%ok.cha1a\n");
        db = HomeAccount.signIn();
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.idle();
        RecyclerView rooms = HomeDashboardTest.laidOut(activity.findViewById(R.id.room_recycler_view), 1920);
        rooms.getChildAt(0).findViewById(R.id.room_card).performClick();
        HomeDashboardTest.idle();
    }

    @After
    public void stopModule() throws Exception {
        module.close();
    }

    static View roomPage(HomeActivity activity) {
        ControlRoomFragment room = (ControlRoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
        ViewPager pager = room.requireView().findViewById(R.id.control_home_view_pager);
        Fragment inner = ((ControlRoomFragment.RoomViewPagerAdapter) pager.getAdapter()).getFragmentsList().get(0);
        return inner.requireView();
    }

    /** The first card of the group at the given place (LI, DL, FA, WR in the room's order). */
    static View card(HomeActivity activity, int group) {
        RecyclerView groups = HomeDashboardTest.laidOut(roomPage(activity).findViewById(R.id.control_room_appliance_list), 3000);
        RecyclerView list = groups.getChildAt(group).findViewById(R.id.group_appliance_list);
        return list.getChildAt(0);
    }

    /** The slots of the first "stat" message the module got. */
    private String statSlots() throws InterruptedException {
        String prefix = new AESEncryption().encrypt(HomeAccount.SERIAL, "stat");
        prefix = prefix.substring(0, prefix.length() - 1) + "#%";
        for (int i = 0; i < 100; i++) {
            for (String message : module.received) {
                if (message.startsWith(prefix)) return message.substring(prefix.length());
            }
            Thread.sleep(50);
            HomeDashboardTest.idle();
        }
        throw new AssertionError("no stat message reached the module; got " + module.received);
    }

    @Test
    public void lightToggleSendsStatAndShowsTheReportedState() throws Exception {
        card(activity, 0).performClick();
        // One slot per channel: fan untouched (a), light 1 on (1), light 2 untouched (a).
        assertEquals("a1a", statSlots());
        for (int i = 0; i < 40 && !"1".equals(db.getApplianceStatusFromId(HomeAccount.LIGHT_ID)); i++) {
            Thread.sleep(50);
            HomeDashboardTest.idle();
        }
        assertEquals("1", db.getApplianceStatusFromId(HomeAccount.LIGHT_ID));
        assertEquals(activity.getString(R.string.on), ((TextView) card(activity, 0).findViewById(R.id.app_status)).getText().toString());
    }

    @Test
    public void dimmerReleaseSendsItsLevelInItsOwnSlot() throws Exception {
        AppCompatSeekBar bar = card(activity, 1).findViewById(R.id.dimm_seekbar);
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        String slots = statSlots();
        // The dimmer is light 2: the fan and light 1 slots stay "a".
        assertTrue(slots, slots.startsWith("aa") && slots.length() > 2);
    }

    @Test
    public void longPressOpensTheApplianceSettings() {
        card(activity, 0).performLongClick();
        HomeDashboardTest.idle();
        boolean opened = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            opened |= f instanceof LightFanSettingsFragment;
        }
        assertTrue(opened);
    }
}
