package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.homecontrol.ZdpPowerConsumption;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A long press on a power appliance of the zdp power module stand-in (zmrm10003616,
 * 127.0.0.16, its first channel on since it started) opens its energy screen: this month from the
 * module's ZBECD answer, earlier months from the log it writes into the S3 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyLogTest {
    private static final String SERIAL = "zmrm10003616";
    private static final String GEYSER_ID = "PM00301";

    private HomeActivity activity;

    @Before
    public void openTheRoom() throws Exception {
        DatabaseManager db = HomeAccount.signIn();
        db.upsertMasterData(HomeAccount.master(SERIAL, "5C:CF:7F:10:36:16", "127.0.0.16", "Geyser socket",
                "LI00DL00FA00PM02WR00WL00ML00CM00SS00RG00LK00RL00", 3));
        db.upsertApplianceData(HomeAccount.appliance(SERIAL, GEYSER_ID, "G1", "Geyser", 0));
        db.upsertRoomData(HomeAccount.room("LI,DL,FA,WR,PM"));
        // The module's set-up left its channels in the account's Module_Data row.
        ModuleDataMapper module = new ModuleDataMapper();
        module.setEmail(HomeAccount.EMAIL);
        module.setApplianceId("PM003");
        module.setSerialNumber(SERIAL);
        ModuleDataMapper.PowerModuleData geyser = new ModuleDataMapper.PowerModuleData();
        geyser.setApplianceId(GEYSER_ID);
        geyser.setType("G1");
        geyser.setName("Geyser");
        module.setPowerModuleData(Collections.singletonList(geyser));
        CloudTestSupport.mapper(HomeAccount.context()).save(module);
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.openRoom(activity);
        CloudTestSupport.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        RoomControlTest.card(activity, 4).performLongClick();
    }

    /** The energy screen, once it is open. */
    private View screen() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZdpPowerConsumption && f.getView() != null) return f.getView();
        }
        return null;
    }

    private TabLayout tabs() {
        return screen() == null ? null : screen().findViewById(R.id.zdp_months_tab);
    }

    private static String month(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -back);
        return new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    private void awaitTabs(int count) throws InterruptedException {
        HomeDashboardTest.await(count + " month tabs", () -> tabs() != null && tabs().getTabCount() == count);
    }

    @Test
    public void thisMonthsTabShowsTheDaysTheModuleReports() throws Exception {
        awaitTabs(1);
        assertEquals(month(0), tabs().getTabAt(0).getText().toString());
        ViewPager pager = screen().findViewById(R.id.zdp_graph_view_pager);
        HomeDashboardTest.await("the graph", () -> pager.findViewById(R.id.zdp_line_chart_view) != null);
        List<PointValue> days = ((LineChartView) pager.findViewById(R.id.zdp_line_chart_view)).getLineChartData().getLines().get(0).getValues();
        // A value for each day so far; the channel is on today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.size());
        assertTrue(days.get(days.size() - 1).getY() > 0);
    }

    @Test
    public void everyDayOfTheMonthHasItsLabel() throws Exception {
        awaitTabs(1);
        ViewPager pager = screen().findViewById(R.id.zdp_graph_view_pager);
        HomeDashboardTest.await("the graph", () -> pager.findViewById(R.id.zdp_line_chart_view) != null);
        int labels = ((LineChartView) pager.findViewById(R.id.zdp_line_chart_view)).getLineChartData().getAxisXBottom().getValues().size();
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), labels);
    }

    @Test
    public void fetchShowsTheEarlierMonthsOfTheModulesLog() throws Exception {
        awaitTabs(1);
        screen().findViewById(R.id.fetch_prev_consm_button).performClick();
        awaitTabs(12);
        assertEquals(month(11), tabs().getTabAt(0).getText().toString());
        assertEquals(month(0), tabs().getTabAt(11).getText().toString());
        // A tap on an earlier month's tab, where it shows, brings that month's graph: every day of it.
        View tab = tabs().getTabAt(1).view;
        int[] at = new int[2];
        tab.getLocationOnScreen(at);
        assertTrue(tab.getHeight() > 0 && at[1] + tab.getHeight() / 2 < activity.getWindow().getDecorView().getHeight());
        RoomControlTest.tap(activity, tab, 0.5f);
        ViewPager pager = screen().findViewById(R.id.zdp_graph_view_pager);
        HomeDashboardTest.await("the earlier month's page", () -> pager.getCurrentItem() == 1);
        LineChartView chart = ((ZdpPowerConsumption.GraphViewPagerAdapter) pager.getAdapter()).getItem(1).requireView().findViewById(R.id.zdp_line_chart_view);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -10);
        assertEquals(earlier.getActualMaximum(Calendar.DAY_OF_MONTH), chart.getLineChartData().getLines().get(0).getValues().size());
    }

    @Test
    public void fetchWithoutALogSaysItFailed() throws Exception {
        awaitTabs(1);
        HttpURLConnection delete = (HttpURLConnection) new URL(HostSettings.get("s3", null) + "/energyconsumption/" + SERIAL + ".log").openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(204, delete.getResponseCode());
        screen().findViewById(R.id.fetch_prev_consm_button).performClick();
        HomeDashboardTest.await("the failure", () -> Hosts.dialogText().contains(activity.getString(R.string.failed_to_fetch_consumption_try_again)));
        assertEquals(1, tabs().getTabCount());
    }
}
