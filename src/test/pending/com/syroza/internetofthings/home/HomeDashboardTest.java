package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.homecontrol.ControlRoomFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.ThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16 (home dashboard: room list, layouts, all on) and job 28 (dashboard tab).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    private HomeActivity activity;

    @Before
    public void start() throws Exception {
        HomeAccount.signIn();
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    private RecyclerView roomList() {
        return laidOut(activity.findViewById(R.id.room_recycler_view), 1920);
    }

    @Test
    public void homeTabListsTheRoomAndOpensItsControls() {
        View row = roomList().getChildAt(0);
        assertEquals(HomeAccount.ROOM_NAME, ((TextView) row.findViewById(R.id.control_home_room_name_txt)).getText().toString());
        row.findViewById(R.id.room_card).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof ControlRoomFragment);
    }

    @Test
    public void roomAllOnRunsTheRoomAsAScene() {
        roomList().getChildAt(0).findViewById(R.id.control_home_room_on_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.executing_scene_dialog).getVisibility());
        assertEquals("Executing:ALL ON", ((TextView) activity.findViewById(R.id.execution_scene_dialog_txt1)).getText().toString());
    }

    @Test
    public void gridMenuSwitchesTheRoomLayout() {
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(R.id.two_column_grid, 0);
        idle();
        RecyclerView.LayoutManager manager = roomList().getLayoutManager();
        assertTrue(manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() == 2);
    }

    @Test
    public void dashboardTabOffersItsCardsAndOpensThemes() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_bottom_rules);
        idle();
        RecyclerView cards = laidOut(activity.findViewById(R.id.dashboard_recycler_view), 4000);
        assertEquals(5, cards.getAdapter().getItemCount());
        cards.getChildAt(2).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main) instanceof ThemeFragment);
    }
}
