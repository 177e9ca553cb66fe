package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.tcp.MakeTcpMessage;
import com.syroza.internetofthings.tcp.TCPHelper;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.RoomMapper;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.automation.AutomationFixture;
import com.syroza.internetofthings.automation.FakeModule;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.models.Month;
import com.syroza.internetofthings.utility.FanDimmValueConverter;
import com.syroza.internetofthings.settings.SettingsTab;
import com.syroza.internetofthings.views.customviews.AddSceneView;
import com.syroza.internetofthings.views.customviews.ContextExtKt;
import com.syroza.internetofthings.views.homecontrol.PowerStatisticsFragment;
import com.syroza.internetofthings.views.homecontrol.PowerStatisticsViewModel1;
import com.syroza.internetofthings.views.homecontrol.ControlRoomFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.scene.SceneAddEditFragment;
import com.syroza.internetofthings.views.settings.ShortcutButtonSelectionFragment;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The room page's cards (an AC's on/off read as its remote reads it) send the module's "stat" message to the hosts' device
 * stand-in (127.0.0.1:50505), over TCP or, away from home, over its IoT shadow, and show the state
 * it reports; a long press opens the appliance settings. A long press on a power module's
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
        // local control.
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
        // The light module stand-in keeps its state between test classes (another class's all on
        // may have left the light on): it starts off, as the toggle tests expect, and its shadow
        // keeps no desired state from them, whose delta would turn the light back on.
        new TCPHelper("127.0.0.1", Integer.parseInt(HostSettings.get("module.port", "50505")), 3000)
                .makeTCPRequest(new MakeTcpMessage().getTcpMessage(HomeAccount.SERIAL, "0", db, HomeAccount.LIGHT_ID)).blockingFirst();
        Hosts.postShadow(HomeAccount.SERIAL, "{\"state\":{\"desired\":null}}");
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

    // A remote card's quick-access buttons, their edit mode and Hide/Show.

    /** The TV's quick-access buttons are the given ones; Home is started again and the room opened. */
    private void reopenWithTvButtons(String buttons) throws InterruptedException {
        db.upsertRemoteFavouriteButton(HomeAccount.TV_ID, buttons);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.openRoom(activity);
    }

    private static RecyclerView quickButtons(View card) {
        return card.findViewById(R.id.app_quick_btn_list);
    }

    private String quickButtonsEntry() {
        return activity.getCenterTitleToolbar().getMenu().findItem(R.id.menu_room_show_hide_quick_btn).getTitle().toString();
    }

    @Test
    public void remoteCardsQuickButtonSendsItsKeyToTheIrModule() throws Exception {
        try (FakeModule module = new FakeModule(HomeAccount.IR_IP, 50505, HomeAccount.IR_SERIAL, "AA:BB:CC:DD:EE:02", false)) {
            HomeAccount.insertTvPowerCode(db);
            reopenWithTvButtons("Power");
            quickButtons(card(activity, 3, 0)).getChildAt(0).performClick();
            HomeDashboardTest.await("the TV's power code", () -> module.received.stream().anyMatch(m -> m.contains("38000,1,1,96,24")));
        }
    }

    /** Edit quick buttons, then the AC's card: the screen to choose its buttons. */
    private ShortcutButtonSelectionFragment chooseAcButtons() throws Exception {
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(R.id.menu_room_edit_quick_access_btn, 0);
        card(activity, 3, 1).performClick();
        ShortcutButtonSelectionFragment[] choice = new ShortcutButtonSelectionFragment[1];
        HomeDashboardTest.await("the AC's button choice", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShortcutButtonSelectionFragment && f.getView() != null) choice[0] = (ShortcutButtonSelectionFragment) f;
            }
            return choice[0] != null;
        });
        return choice[0];
    }

    @Test
    public void editQuickButtonsChoosesTheTappedRemotesButtonsAndItsCardShowsThem() throws Exception {
        ShortcutButtonSelectionFragment choice = chooseAcButtons();
        // The AC offers AC speed, Power off, Power on, Swing and AC temp.
        HomeDashboardTest.laidOut(choice.requireView().findViewById(R.id.shortcut_recyclerview), 3000).getChildAt(2).performClick();
        choice.requireView().findViewById(R.id.saveShortcutButton).performClick();
        HomeDashboardTest.idle();
        assertEquals("Power on", db.getRemoteFavouriteButtonFromAppId("WR00203"));
        RecyclerView acButtons = quickButtons(card(activity, 3, 1));
        assertEquals(View.VISIBLE, acButtons.getVisibility());
        assertEquals(1, acButtons.getAdapter().getItemCount());
        assertEquals(View.GONE, quickButtons(card(activity, 3, 0)).getVisibility());
    }

    @Test
    public void aChosenButtonDraggedToTheFrontIsTheOneItsCrossRemoves() throws Exception {
        // None of the AC's buttons chosen yet (the phone's database outlives a test).
        db.deleteRemoteFavouriteButton("WR00203");
        ShortcutButtonSelectionFragment choice = chooseAcButtons();
        // Power off, then Power on.
        RecyclerView grid = HomeDashboardTest.laidOut(choice.requireView().findViewById(R.id.shortcut_recyclerview), 3000);
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        // Power on dragged by its picture in front of Power off.
        RecyclerView chosen = chipsSideBySide(choice.requireView().findViewById(R.id.selected_btn_recycler_view));
        View second = chosen.getChildAt(1), picture = second.findViewById(R.id.selected_btn_view);
        float x = second.getLeft() + picture.getLeft() + 1, y = picture.getTop() + 1, to = x - second.getLeft() - 1;
        long t = SystemClock.uptimeMillis();
        chosen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chosen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        chosen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, y, 0));
        chosen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chipsSideBySide(chosen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shortcut_selected_btn_cross).performClick();
        choice.requireView().findViewById(R.id.saveShortcutButton).performClick();
        HomeDashboardTest.idle();
        assertEquals("Power off", db.getRemoteFavouriteButtonFromAppId("WR00203"));
    }

    /** The strip of chosen buttons laid out with each chip as wide as its content. */
    private static RecyclerView chipsSideBySide(RecyclerView chosen) {
        HomeDashboardTest.idle();
        chosen.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chosen.layout(0, 0, 3000, 400);
        return chosen;
    }

    @Test
    public void hideQuickButtonsHidesThemFlipsTheEntryAndLastsARestart() throws Exception {
        reopenWithTvButtons("Power,Mute");
        assertEquals(View.VISIBLE, quickButtons(card(activity, 3, 0)).getVisibility());
        assertEquals(activity.getString(R.string.menu_room_hide_quick_btn), quickButtonsEntry());
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(R.id.menu_room_show_hide_quick_btn, 0);
        HomeDashboardTest.idle();
        assertEquals(activity.getString(R.string.menu_room_show_quick_btn), quickButtonsEntry());
        assertEquals(View.GONE, quickButtons(card(activity, 3, 0)).getVisibility());
        // Not an edit mode: a menu made again (as when a screen with its own menu opens) offers no Done.
        activity.invalidateOptionsMenu();
        HomeDashboardTest.idle();
        assertFalse(activity.getCenterTitleToolbar().getMenu().findItem(R.id.menu_room_done).isVisible());
        reopenWithTvButtons("Power,Mute");
        assertEquals(activity.getString(R.string.menu_room_show_quick_btn), quickButtonsEntry());
        assertEquals(View.GONE, quickButtons(card(activity, 3, 0)).getVisibility());
    }

    // The room page's Change order and Edit favourite scenes.

    private void chooseMenu(int itemId) {
        activity.getCenterTitleToolbar().getMenu().performIdentifierAction(itemId, 0);
        HomeDashboardTest.idle();
    }

    /** What sign-in and sync leave and room edits read: this phone's row of the device table, the room's eight flags. */
    private void asSynced() {
        DeviceIdSatus phone = new DeviceIdSatus();
        phone.setDeviceId(db.getCurrentDeviceId());
        phone.setDeviceNickName("Phone");
        phone.setFlagStatus("00000000000");
        db.upsertDeviceIdStatus(phone);
        db.updateFlagForRoom(HomeAccount.ROOM_ID, "00000000");
    }

    @Test
    public void changeOrderDragsAGroupAndDoneStoresTheOrderOnThePhoneAndInTheCloud() throws Exception {
        asSynced();
        // The room's row in the cloud in the old order.
        Manager manager = Manager.Companion.objectCreationMethod();
        DynamoDBMapper cloud = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(HomeAccount.context()));
        RoomMapper row = new RoomMapper();
        row.setEmail(HomeAccount.EMAIL);
        row.setRoomId(HomeAccount.ROOM_ID);
        row.setApplianceOrder("LI,DL,FA,WR,PM");
        cloud.save(row);

        chooseMenu(R.id.menu_room_change_order);
        // The lights group dragged by its handle below the dimmer group.
        RecyclerView groups = HomeDashboardTest.laidOut(roomPage(activity).findViewById(R.id.control_room_appliance_list), 5000);
        View handle = groups.getChildAt(0).findViewById(R.id.group_drag_icon);
        float x = handle.getLeft() + 1, y = handle.getTop() + 1, to = y + groups.getChildAt(1).getHeight() + 1;
        long t = SystemClock.uptimeMillis();
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, to, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        chooseMenu(R.id.menu_room_done);

        assertEquals("DL,LI,FA,WR,PM", db.getRoomApplianceOrderFromRoomId(HomeAccount.ROOM_ID));
        CloudTestSupport.waitFor("the order in DynamoDB", 20000, () ->
                "DL,LI,FA,WR,PM".equals(cloud.load(RoomMapper.class, HomeAccount.EMAIL, HomeAccount.ROOM_ID).getApplianceOrder()));
        activity.getOnBackPressedDispatcher().onBackPressed();
        HomeDashboardTest.openRoom(activity);
        assertEquals("Lamp", ((TextView) card(activity, 0).findViewById(R.id.app_dimm_name)).getText().toString());
    }

    @Test
    public void favouriteSceneRunsFromTheRoomPageAndItsEditModeAddsAndDeletesFavourites() throws Exception {
        AutomationFixture.sceneStep(db, "1000000100", "Evening", HomeAccount.SERIAL, HomeAccount.LIGHT_ID);
        asSynced();
        db.updateRoomFavouriteScene("1000000100", HomeAccount.ROOM_ID);
        // The order as the app writes it, each remote by its id (the scene form reads the groups).
        db.updateRoomApplianceOrder(HomeAccount.ROOM_ID, "LI,DL,FA,WR00201,WR00203,PM");
        activity.getOnBackPressedDispatcher().onBackPressed();
        HomeDashboardTest.openRoom(activity);

        ViewGroup favourites = roomPage(activity).findViewById(R.id.control_room_fav_scenes);
        AddSceneView favourite = favourites.getChildAt(0).findViewById(R.id.control_room_fav_scene);
        assertEquals("Evening", favourite.getSceneName());
        favourite.performClick();
        assertEquals("Executing:Evening", ((TextView) activity.findViewById(R.id.execution_scene_dialog_txt1)).getText().toString());
        CloudTestSupport.waitFor("the scene's run", 20000, () -> HomeActivity.Companion.getSceneExecutionStat().equals("NA"));

        chooseMenu(R.id.menu_room_edit_fav_scene);
        favourites.getChildAt(1).findViewById(R.id.control_room_fav_scene).performClick();
        HomeDashboardTest.idle();
        Fragment form = HomeDashboardTest.current(activity);
        assertTrue(form instanceof SceneAddEditFragment);
        assertEquals("addSceneForRoom", form.requireArguments().getString("callFrom"));
        assertEquals(HomeAccount.ROOM_ID, form.requireArguments().getString("roomId"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        HomeDashboardTest.idle();

        favourites.getChildAt(0).findViewById(R.id.control_room_fav_scene).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.schedule_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        assertEquals("NA", db.getRoomFavouriteSceneFromRoomId(HomeAccount.ROOM_ID));
        assertEquals(1, favourites.getChildCount());
    }

    /**
     * A moodlight as set-up leaves it ("0,0,0") reads Off; in its picker, On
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
        tap(activity, activity.findViewById(R.id.onButtonImage), 0.5f);
        // The next colour goes out once the module has taken the grey of power-on.
        awaitModule(since, "#%C125,125,125.");
        int c = BitmapFactory.decodeResource(activity.getResources(), R.drawable.new_color_wheel_large).getPixel(0, 0);
        String colour = String.format("%03d,%03d,%03d", Color.red(c), Color.green(c), Color.blue(c));
        // The ring's left part, between the small wheel in the middle and the large wheel's edge.
        tap(activity, activity.findViewById(R.id.largeRealativeLayout), 0.1f);
        awaitModule(since, "#%C" + colour + ".");
        HomeDashboardTest.await("the module's report", () -> recorded("shadow", since, "device-" + HomeAccount.SERIAL, "\"MDL\":\"" + colour + "\""));
        activity.getOnBackPressedDispatcher().onBackPressed();
        HomeDashboardTest.await("the card showing On", () -> activity.getString(R.string.on).equals(((TextView) card(activity, 5).findViewById(R.id.app_status)).getText().toString()));
    }

    /** A finger down and up at the given fraction across the view's middle, on the window as drawn (Robolectric draws no frames itself). */
    static void tap(HomeActivity activity, View view, float across) {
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

    /** Whether a stand-in recorded a line holding all the parts since the given time. */
    private static boolean recorded(String name, String since, String... parts) {
        try {
            for (String l : SettingsTab.records(name).split("\n")) {
                if (!l.isEmpty() && new JSONObject(l).optString("time").compareTo(since) >= 0 && Arrays.stream(parts).allMatch(l::contains)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
