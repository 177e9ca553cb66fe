package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.automation.AutomationFixture;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.models.Month;
import com.syroza.internetofthings.utility.FanDimmValueConverter;
import com.syroza.internetofthings.views.customviews.ContextExtKt;
import com.syroza.internetofthings.views.homecontrol.PowerStatisticsFragment;
import com.syroza.internetofthings.views.homecontrol.PowerStatisticsViewModel1;
import com.syroza.internetofthings.views.homecontrol.ControlRoomFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 17 and 18: the room page's cards (an AC's on/off read as its remote reads it) send the module's "stat" message to the hosts' device
 * stand-in (127.0.0.1:50505), over TCP or, away from home, over its IoT shadow, and show the state
 * it reports; a long press opens the appliance settings. Job 21: a long press on a power module's
 * card opens its statistics, which show the usage the power module stand-in (127.0.0.11) answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomControlTest {

    private static final String POWER_SERIAL = "zpmm10003611";
    private static final String POWER_ID = "PM00301";

    private HomeActivity activity;
    private DatabaseManager db;

    @Before
    public void openTheRoom() throws Exception {
        db = HomeAccount.signIn();
        // The power module stand-in of stubs/devices.conf, in the same room; the user set it to
        // local control (job 33).
        Master power = HomeAccount.master(POWER_SERIAL, "5C:CF:7F:10:36:11", "127.0.0.11", "Heater socket",
                "LI00DL00FA00PM01WR00WL00ML00CM00SS00RG00LK00RL00", 1);
        power.setModuleForceLocal(1);
        db.upsertMasterData(power);
        db.upsertApplianceData(HomeAccount.appliance(POWER_SERIAL, POWER_ID, "PM", "Heater", 0));
        db.upsertRoomData(HomeAccount.room("LI,DL,FA,WR,PM"));
        // An AC on the IR module, switched off at 22 degrees (power, temperature, fan, swing).
        ApplianceData ac = HomeAccount.appliance(HomeAccount.IR_SERIAL, "WR00203", "AC", "Air conditioner", 0);
        ac.setApplianceStatus("02200");
        db.upsertApplianceData(ac);
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.openRoom(activity);
    }

    static View roomPage(HomeActivity activity) {
        ControlRoomFragment room = (ControlRoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
        ViewPager pager = room.requireView().findViewById(R.id.control_home_view_pager);
        Fragment inner = ((ControlRoomFragment.RoomViewPagerAdapter) pager.getAdapter()).getFragmentsList().get(0);
        return inner.requireView();
    }

    /** The first card of the group at the given place (LI, DL, FA, WR in the room's order). */
    static View card(HomeActivity activity, int group) {
        return card(activity, group, 0);
    }

    static View card(HomeActivity activity, int group, int index) {
        RecyclerView groups = HomeDashboardTest.laidOut(roomPage(activity).findViewById(R.id.control_room_appliance_list), 5000);
        RecyclerView list = groups.getChildAt(group).findViewById(R.id.group_appliance_list);
        return list.getChildAt(index);
    }

    /** Waits until the module's reply has set the appliance's stored state to the value. */
    private String awaitStatus(String applianceId, String value) throws InterruptedException {
        for (int i = 0; i < 100 && !value.equals(db.getApplianceStatusFromId(applianceId)); i++) {
            Thread.sleep(50);
            HomeDashboardTest.idle();
        }
        return db.getApplianceStatusFromId(applianceId);
    }

    /** Waits until the first light's card shows On: it is redrawn on the main thread after the reply is stored. */
    private void awaitFirstCardOn() throws InterruptedException {
        HomeDashboardTest.await("the card showing On", () -> activity.getString(R.string.on).equals(((TextView) card(activity, 0).findViewById(R.id.app_status)).getText().toString()));
    }

    @Test
    public void lightToggleReachesTheModuleAndShowsTheReportedState() throws Exception {
        card(activity, 0).performClick();
        assertEquals("1", awaitStatus(HomeAccount.LIGHT_ID, "1"));
        awaitFirstCardOn();
    }

    @Test
    public void awayFromHomeTheToggleGoesOverTheShadowAndShowsTheReportedState() throws Exception {
        // The phone on another network: the module is not on the LAN, so the app uses its shadow.
        WifiManager wm = (WifiManager) HomeAccount.context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setSSID("CafeWifi");
        shadowOf(wm).setConnectionInfo(info);
        CloudTestSupport.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        String since = Instant.now().toString();
        card(activity, 0).performClick();
        assertEquals("1", awaitStatus(HomeAccount.LIGHT_ID, "1"));
        assertTrue(AutomationFixture.desiredStatesSent(HomeAccount.SERIAL, since).toString().contains("\"L1\""));
        awaitFirstCardOn();
    }

    @Test
    public void dimmerReleaseSetsTheLevelTheModuleReports() throws Exception {
        AppCompatSeekBar bar = card(activity, 1).findViewById(R.id.dimm_seekbar);
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        String level = new FanDimmValueConverter().getDimmSendValFromProg(5, "iot");
        assertEquals(level, awaitStatus(HomeAccount.DIMMER_ID, level));
    }

    @Test
    public void powerCardOpensStatisticsThatShowTheModulesUsage() throws Exception {
        card(activity, 4).performLongClick();
        Fragment[] statistics = new Fragment[1];
        HomeDashboardTest.await("the power statistics", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof PowerStatisticsFragment && f.getView() != null) statistics[0] = f;
            }
            return statistics[0] != null;
        });
        PowerStatisticsViewModel1 model = ContextExtKt.getViewModelProvider(statistics[0]).get(PowerStatisticsViewModel1.class);
        // The module's channel has been on since it started, so this week's usage is above zero.
        HomeDashboardTest.await("the module's usage", () -> {
            float used = 0;
            for (Month month : model.getMonths()) used += month.getEnergyUsed();
            return used > 0;
        });
    }

    @Test
    public void acCardReadsItsPowerFromItsStatusAsItsRemoteDoes() {
        View ac = card(activity, 3, 1);
        assertEquals("Air conditioner", ((TextView) ac.findViewById(R.id.app_name)).getText().toString());
        assertEquals(activity.getString(R.string.off), ((TextView) ac.findViewById(R.id.app_status)).getText().toString());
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

    /**
     * Job 17's colour part: a moodlight as set-up leaves it ("0,0,0") reads Off; in its picker, On
     * and then a touch on the large wheel's ring (at its place on a phone's screen) send the colour
     * under the knob to the module, which reports it on its shadow as MDL, and the card reads On.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void moodlightWheelSendsTheColourTouchedAndTheCardReadsItsState() throws Exception {
        ApplianceData mood = HomeAccount.appliance(HomeAccount.SERIAL, "ML00101", "MOODLIGHT", "MOODLIGHT", 0);
        mood.setApplianceStatus("0,0,0");
        db.upsertApplianceData(mood);
        db.upsertRoomData(HomeAccount.room("LI,DL,FA,WR,PM,ML"));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.openRoom(activity);
        assertEquals(activity.getString(R.string.off), ((TextView) card(activity, 5).findViewById(R.id.app_status)).getText().toString());
        String since = Instant.now().toString();
        card(activity, 5).performClick();
        // The picker pings the module as it opens, and sends over the LAN once the module answers.
        awaitModule(since, "\"reply\":\"5C:CF:7F:10:36:00\"");
        tap(activity.findViewById(R.id.onButtonImage), 0.5f);
        // The next colour goes out once the module has taken the grey of power-on.
        awaitModule(since, "#%C125,125,125.");
        int c = BitmapFactory.decodeResource(activity.getResources(), R.drawable.new_color_wheel_large).getPixel(0, 0);
        String colour = String.format("%03d,%03d,%03d", Color.red(c), Color.green(c), Color.blue(c));
        // The ring's left part, between the small wheel in the middle and the large wheel's edge.
        tap(activity.findViewById(R.id.largeRealativeLayout), 0.1f);
        awaitModule(since, "#%C" + colour + ".");
        HomeDashboardTest.await("the module's report", () -> recorded("shadow", since, "device-" + HomeAccount.SERIAL, "\"MDL\":\"C" + colour + ".\""));
        activity.getOnBackPressedDispatcher().onBackPressed();
        HomeDashboardTest.await("the card showing On", () -> activity.getString(R.string.on).equals(((TextView) card(activity, 5).findViewById(R.id.app_status)).getText().toString()));
    }

    /** A finger down and up at the given fraction across the view's middle, on the window as drawn (Robolectric draws no frames itself). */
    private void tap(View view, float across) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() * across, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        HomeDashboardTest.idle();
    }

    /** Waits until the light/fan module recorded a request with the part and answered it, and the app has its answer. */
    private void awaitModule(String since, String part) throws InterruptedException {
        HomeDashboardTest.await(part, () -> recorded("device-" + HomeAccount.SERIAL, since, part));
        Thread.sleep(300);
        HomeDashboardTest.idle();
    }

    /** Whether a stand-in recorded a line holding all the parts since the given time (its run folder as AutomationFixture finds it). */
    private static boolean recorded(String name, String since, String... parts) {
        String run = System.getenv("IOT_STUBS_RUN");
        try {
            for (String l : Files.readAllLines(Paths.get(run != null ? run : System.getProperty("user.dir") + "/../stubs/run", "records", name + ".jsonl"))) {
                if (new JSONObject(l).optString("time").compareTo(since) >= 0 && Arrays.stream(parts).allMatch(l::contains)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
