/*
 * Drives HomeActivity under Robolectric through the home tab, the scene status card and the
 * dashboard tab. Each test builds a visible activity after account and Wi-Fi setup, then lays out
 * recycler views by hand so their rows exist. It polls the main looper until the rooms, which are
 * read in the background, are bound. Tests tap rows, tiles and menu items, then check which
 * fragment holds the main frame or which popup or dialog shows. The static helpers (idle, await,
 * laidOut, firstRoom, current, openRoom, tile) are also called from RemoteControlTest.
 */
package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.homecontrol.ControlRoomFragment;
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;
import com.syroza.internetofthings.views.settings.ThemeFragment;
import com.syroza.internetofthings.views.settings.room_structure.AddEditRoomFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The home dashboard (room list and its long-press menu, layouts, all on, the appliance-type tiles), the scene status card (from a room's
 * all on) and the dashboard tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    /**
     * Rebuilt before each test by start, so no test sees another's screens.
     */
    private HomeActivity activity;

    @Before
    public void start() throws Exception {
        // Account and network setup must come before the activity is built, because its creation
        // reads that state.
        HomeAccount.signIn();
        HomeAccount.onHomeWifi();
        // setup() runs create, start and resume; visible() attaches the window so views can be
        // clicked and report themselves shown.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        idle();
    }

    /**
     * Runs every main-looper task due now without moving the clock, so tasks posted with a delay
     * stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idle plus a 50 ms real sleep, about 10 s in all; the sleep gives
        // background threads real time while the looper is paused.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * A RecyclerView creates and binds its rows only during layout, so measuring at exactly 1080
     * px wide and the given height makes getChildAt return rows; the height bounds how many rows
     * get bound.
     */
    static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    private static RecyclerView roomList(HomeActivity activity) {
        // 1920 px is enough for at least the first row.
        return laidOut(activity.findViewById(R.id.room_recycler_view), 1920);
    }

    /** The first room's row, once the rooms (read in the background) are bound. */
    static View firstRoom(HomeActivity activity, int nameId) throws InterruptedException {
        // The list is laid out again on every round because the adapter's data arrives later; a
        // row counts only once its name text is non-empty, meaning it is bound to a room.
        await("the room list", () -> {
            View row = roomList(activity).getChildAt(0);
            return row != null && ((TextView) row.findViewById(nameId)).getText().length() > 0;
        });
        // Looked up again after the wait, since the lambda cannot hand its row out.
        return roomList(activity).getChildAt(0);
    }

    static Fragment current(HomeActivity activity) {
        // Returns null when nothing is in the main frame, so instanceof checks on it just fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
    }

    /** Taps the first room's card in the list layout and waits for the room page. */
    static void openRoom(HomeActivity activity) throws InterruptedException {
        firstRoom(activity, R.id.control_home_room_name_txt).findViewById(R.id.room_card).performClick();
        await("the room page", () -> current(activity) instanceof ControlRoomFragment);
    }

    @Test
    public void homeTabListsTheRoomAndOpensItsControls() throws Exception {
        View row = firstRoom(activity, R.id.control_home_room_name_txt);
        assertEquals(HomeAccount.ROOM_NAME, ((TextView) row.findViewById(R.id.control_home_room_name_txt)).getText().toString());
        // The click commits a fragment transaction that runs on the looper, so idle() must come
        // before the check.
        row.findViewById(R.id.room_card).performClick();
        idle();
        assertTrue(current(activity) instanceof ControlRoomFragment);
    }

    @Test
    public void roomLongPressOffersTheRoomMenuWhoseEditOpensTheRoom() throws Exception {
        firstRoom(activity, R.id.control_home_room_name_txt).findViewById(R.id.room_card).performLongClick();
        // The long press shows a PopupWindow, and Robolectric records the latest one.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.edit_room_button).performClick();
        idle();
        // Searches every fragment, not only the one in the main frame.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddEditRoomFragment));
    }

    /** The appliance-type tile at the given place, all the tiles laid out side by side. */
    static View tile(HomeActivity activity, int position) {
        RecyclerView tiles = activity.findViewById(R.id.appliances_recycler_view);
        // A 20000 px width lets every tile lay out side by side; findViewHolderForAdapterPosition
        // returns null for a position that was not laid out, which would throw here.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 20000, 600);
        return tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.home_appliance_root);
    }

    @Test
    public void lightsTileListsTheLightsAndALongPressOpensTheirSettings() throws Exception {
        // Position 0 is expected to be the lights tile.
        tile(activity, 0).performClick();
        await("the lights page", () -> current(activity) instanceof ControlRoomInnerFragment1);
        // 5000 px tall so the group rows and their nested light lists are bound in the same layout
        // pass.
        RecyclerView groups = laidOut(current(activity).requireView().findViewById(R.id.control_room_appliance_list), 5000);
        RecyclerView lights = groups.getChildAt(0).findViewById(R.id.group_appliance_list);
        lights.getChildAt(0).performLongClick();
        idle();
        // On failure the message names the fragment that was shown instead.
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof LightFanSettingsFragment);
    }

    @Test
    public void roomAllOnShowsTheRunOnTheStatusCard() throws Exception {
        firstRoom(activity, R.id.control_home_room_name_txt).findViewById(R.id.control_home_room_on_btn).performClick();
        TextView status = activity.findViewById(R.id.execution_scene_dialog_txt1);
        // Checked without idling: the card shows synchronously on the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.executing_scene_dialog).getVisibility());
        assertEquals("Executing:ALL ON", status.getText().toString());
        // The light/fan module answers; the IR module (no stand-in at its address) does not, so
        // the run ends, once its timers run out, with a warning that names that module.
        for (int i = 0; i < 300 && status.getText().toString().startsWith("Executing"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The failure message carries the actual status text.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("ALL ON executed with"));
        // The second line of the card opens a dialog listing the modules the warning is about.
        activity.findViewById(R.id.executing_scene_dialog_txt2).performClick();
        idle();
        TextView modules = ShadowDialog.getLatestDialog().findViewById(R.id.module_names_txt);
        assertTrue(modules.getText().toString(), modules.getText().toString().contains("Hall remote"));
        assertFalse(modules.getText().toString(), modules.getText().toString().contains("Hall switches"));
    }

    @Test
    public void gridMenuSwitchesTheRoomLayout() throws Exception {
        firstRoom(activity, R.id.control_home_room_name_txt);
        // Dispatches the menu item as if the user had picked it.
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(R.id.two_column_grid, 0);
        // The layout switch runs from a delayed task, so the clock is moved 200 ms rather than
        // only idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView.LayoutManager manager = roomList(activity).getLayoutManager();
        assertTrue(manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() == 2);
        // Grid rows use their own layout, so the wait keys on the grid's name view.
        View tile = firstRoom(activity, R.id.room_2grid_name);
        assertEquals(HomeAccount.ROOM_NAME, ((TextView) tile.findViewById(R.id.room_2grid_name)).getText().toString());
        tile.performClick();
        idle();
        assertTrue(current(activity) instanceof ControlRoomFragment);
    }

    @Test
    public void dashboardTabOffersItsCardsAndOpensThemes() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_bottom_rules);
        idle();
        RecyclerView cards = laidOut(activity.findViewById(R.id.dashboard_recycler_view), 4000);
        // The dashboard offers exactly five cards; the third (index 2) is expected to open themes.
        assertEquals(5, cards.getAdapter().getItemCount());
        cards.getChildAt(2).performClick();
        idle();
        assertTrue(current(activity) instanceof ThemeFragment);
    }
}
