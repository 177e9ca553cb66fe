package com.syroza.internetofthings.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.views.configuration.AssignModuleToRoomActivity;
import com.syroza.internetofthings.views.configuration.SelectAppliancesActivity;
import org.robolectric.shadows.ShadowActivity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.BitmapHolder;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.syroza.internetofthings.views.configuration.ConfigurationActivity;
import com.syroza.internetofthings.views.configuration.ConfigurationPartThree;
import com.syroza.internetofthings.views.configuration.ConfigurationPartTwo;
import com.syroza.internetofthings.views.configuration.IpInputField;
import com.syroza.internetofthings.views.configuration.LockAdminPinDialog;
import com.syroza.internetofthings.views.configuration.StepIndicatorView;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Add a module over its Wi-Fi hotspot. The module is the device stand-in
 * (stubs/devices.conf) at the address the "hotspot" setting names; what it got is read from its
 * record in the stand-ins' run folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotspotConfigurationTest {
    /**
     * The module's MAC and serial: the serial names the record file and both are database lookup
     * keys.
     */
    private static final String MAC = "5C:CF:7F:10:36:00";
    private static final String SERIAL = "zlfm10003600";
    private Context context;
    /**
     * Set when JUnit builds the instance for a test method, so received() skips earlier tests'
     * messages and the profile email differs on each run.
     */
    private final long start = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // A fixed ANDROID_ID gives code that reads the device id a known non-null value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "setup-phone");
        new EmailUtil().emailFormat(); // loads native-lib, as MainActivity does at start
        // The email includes start so each run stores its own profile; the other arguments are
        // fixed values in the order this constructor takes them.
        new DatabaseManager(context).upsertProfileData(new Profile("setup-" + start + "@home.example", "Secret12", "9000000000", "0.0",
                "0.0", "0", "NA", "", "", "", "", "", "", 0, 0, "User", 0, "+91", "NA"));
        // Every test starts on the module's network; the one test that needs another network calls
        // joinWifi again later.
        joinWifi("Zemote_LFM_3600");
    }

    /** The messages the device stand-in recorded since this test began (run/records beside run/iot). */
    private List<String> received() throws Exception {
        // The run folder is the grandparent of the trust store file. If the
        // javax.net.ssl.trustStore property is not set, new File(null) throws NullPointerException
        // before any file is read.
        File run = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile().getParentFile();
        List<String> messages = new ArrayList<>();
        // Each line must be one JSON object with time as an ISO-8601 instant, plus from and
        // message. Matching entries are kept in file order and duplicates stay; a missing file
        // throws, which fails the test.
        for (String line : Files.readAllLines(new File(run, "records/device-" + SERIAL + ".jsonl").toPath(), StandardCharsets.UTF_8)) {
            JSONObject entry = new JSONObject(line);
            if (Instant.parse(entry.getString("time")).toEpochMilli() >= start && "127.0.0.1".equals(entry.optString("from"))) {
                messages.add(entry.getString("message"));
            }
        }
        return messages;
    }

    /**
     * Sets both the WifiManager connection info and the active network's Wi-Fi transport, so the
     * phone looks joined to that SSID through either of these platform APIs.
     */
    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Polls up to 200 times with a 50 ms real sleep and a main-looper idle each round, about 10 s
     * in all. Unlike the Bluetooth test it does not move the looper clock, so only tasks already
     * due get to run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The nav host's primary navigation fragment is the step on screen; a missing host makes this
     * throw instead of returning null.
     */
    private static Fragment current(ConfigurationActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.configuration_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * One tap on Next from the first step leads to ConfigurationPartTwo; by then the module has
     * been asked for its MAC, serial and mcad, as the first test checks.
     */
    private ConfigurationActivity startAndReachWifiDetails() throws InterruptedException {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity activity = controller.get();
        activity.findViewById(R.id.next_button).performClick();
        waitFor(() -> current(activity) instanceof ConfigurationPartTwo);
        return activity;
    }

    private static void fill(ConfigurationActivity activity, String name, String wifi, String password) {
        ((EditText) activity.findViewById(R.id.module_name_field)).setText(name);
        ((EditText) activity.findViewById(R.id.select_wifi_field)).setText(wifi);
        ((EditText) activity.findViewById(R.id.wifi_password_field)).setText(password);
    }

    @Test
    public void theModuleGetsTheWifiCredentialsAndIsSavedForItsRoom() throws Exception {
        ConfigurationActivity activity = startAndReachWifiDetails();
        // containsAll ignores order, and it also ignores any other messages recorded in the same
        // period.
        assertTrue(received().containsAll(Arrays.asList("requestmacid", "requestserialnumber", "mcad")));

        fill(activity, "Living Room", "Home", "secret12");
        activity.findViewById(R.id.next_button).performClick();
        // Next with a non-empty password sends the credentials and moves on to
        // ConfigurationPartThree.
        waitFor(() -> current(activity) instanceof ConfigurationPartThree);

        List<String> sent = received(); // the stand-in is shared: other runs' messages may come between
        // endsWith allows a prefix before the length-coded fields: 11 for "Living Room", 04 for
        // "Home" and 08 for "secret12".
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> m.endsWith("11Living Room04Home08secret12")));
        DatabaseManager db = new DatabaseManager(context);
        waitFor(() -> db.doesSerialNumberExist(SERIAL));
        assertEquals("Home", db.getUniqueSSID(MAC));
        // Four appliances for this module are saved under this room id by the time the module row
        // exists.
        assertEquals(4, db.getAppliancesIdFromRoomId("0000000000").size());

        // "assign to room" on the steps dialog opens room assignment for this module
        ActivityController<AssignModuleToRoomActivity> assign = Robolectric.buildActivity(AssignModuleToRoomActivity.class,
                new Intent().putExtra("serialNumber", SERIAL).putExtra("addNewDevice", true)).setup();
        // a new room, with a photo from the gallery
        assign.get().findViewById(R.id.add_custom_room).performClick();
        // The latest dialog is the new-room dialog. Its image button starts an activity for result
        // whose reply only carries the imageFromGallery flag, so the bitmap is put in BitmapHolder
        // before the reply is delivered.
        Dialog newRoom = ShadowDialog.getLatestDialog();
        newRoom.findViewById(R.id.add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(assign.get()).getNextStartedActivityForResult();
        BitmapHolder.getInstance().setBitmap(Bitmap.createBitmap(12, 11, Bitmap.Config.ARGB_8888));
        shadowOf(assign.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imageFromGallery", true));
        ((EditText) newRoom.findViewById(R.id.room_name_field)).setText("Study");
        // Saving the room starts appliance selection for result; the test builds that screen
        // itself from the started intent.
        newRoom.findViewById(R.id.save_button).performClick();
        ShadowActivity.IntentForResult toAppliances = shadowOf(assign.get()).getNextStartedActivityForResult();
        ActivityController<SelectAppliancesActivity> select =
                Robolectric.buildActivity(SelectAppliancesActivity.class, toAppliances.intent).setup();
        RecyclerView groups = select.get().findViewById(R.id.appliance_group_list);
        waitFor(() -> groups.getAdapter() != null);
        groups.measure(0, 0);
        // A 3000-pixel-tall layout gives each group row a view holder, so the loop can tick every
        // group's checkbox.
        groups.layout(0, 0, 1000, 3000);
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            groups.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.group_checkbox).performClick();
        }
        select.get().findViewById(R.id.save_button).performClick();
        // After the confirmation dialog the save runs asynchronously, so the test polls for a room
        // named "Study" holding 4 appliances. The one-slot array lets the lambda hand the room
        // out, since captured locals must be effectively final.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomData[] study = new RoomData[1];
        waitFor(() -> {
            for (RoomData room : db.getAllRooms()) {
                if (room.getName().equals("Study")) {
                    study[0] = room;
                    return db.getAppliancesIdFromRoomId(room.getRoomId()).size() == 4;
                }
            }
            return false;
        });
        // the room card loads its photo from the room's link
        HttpURLConnection photo = (HttpURLConnection) new URL(study[0].getImageDetail()).openConnection();
        // Makes a real HTTP request to the room's image link; a 200 shows that the link the room
        // card uses answers.
        assertEquals(200, photo.getResponseCode());
    }

    @Test
    public void aLockModuleTakesAnAdminPinOfSixToTwelveDigitsTypedTwice() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        String[] sent = new String[1];
        // The Kotlin callback must return Unit.INSTANCE; it records the PIN it is given in
        // sent[0].
        LockAdminPinDialog dialog = new LockAdminPinDialog(activity, pin -> { sent[0] = pin; return Unit.INSTANCE; });
        dialog.show();
        TextView pinError = dialog.findViewById(R.id.admin_pin_error);
        TextView confirmError = dialog.findViewById(R.id.confirm_admin_pin_error);
        ((EditText) dialog.findViewById(R.id.admin_pin_field)).setText("1234");
        // "1234" has four digits, under the six-digit minimum, so only the PIN error shows.
        dialog.findViewById(R.id.next_button).performClick();
        assertTrue(pinError.isShown() && pinError.getText().length() > 0);
        ((EditText) dialog.findViewById(R.id.admin_pin_field)).setText("123456");
        ((EditText) dialog.findViewById(R.id.confirm_admin_pin_field)).setText("123465");
        // "123456" is long enough, but the confirmation "123465" differs, so the confirm error
        // shows.
        dialog.findViewById(R.id.next_button).performClick();
        assertTrue(confirmError.isShown() && confirmError.getText().length() > 0);
        ((EditText) dialog.findViewById(R.id.confirm_admin_pin_field)).setText("123456");
        // With matching PINs the callback gets "123456" and the dialog closes.
        dialog.findViewById(R.id.next_button).performClick();
        assertEquals("123456", sent[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWrongStaticAddressTurnsTheFieldsLineToTheWarningColour() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        IpInputField field = new IpInputField(activity);
        field.setError();
        // setError must paint the bottom line with a ColorDrawable in the theme's colorWarning;
        // any other drawable type makes the cast throw.
        assertEquals(ThemeUtils.getData(R.attr.colorWarning, activity),
                ((ColorDrawable) field.findViewById(R.id.bottomline).getBackground()).getColor());
    }

    @Test
    public void aMissingWifiPasswordGetsTheUnsecuredNetworkWarningFirst() throws Exception {
        ConfigurationActivity activity = startAndReachWifiDetails();
        // Counting before and after shows that nothing reached the module while the warning was
        // up.
        int before = received().size();
        fill(activity, "Living Room", "Home", "");
        activity.findViewById(R.id.next_button).performClick();
        // With an empty password the unsecured-network warning shows first, and the credentials
        // are not sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.unsecured_wifi_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, received().size());
    }

    @Test
    public void aPhoneStillOnAnotherNetworkIsToldToJoinTheHomeWifi() throws Exception {
        ConfigurationActivity activity = startAndReachWifiDetails();
        fill(activity, "Living Room", "Home", "wrongpass");
        activity.findViewById(R.id.next_button).performClick();
        waitFor(() -> current(activity) instanceof ConfigurationPartThree);
        // Once the credentials have gone, moving the phone to "Neighbour" and pressing Next gives
        // a message naming the Wi-Fi the user typed, "Home".
        joinWifi("Neighbour");
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.please_follow_the_steps_and_connect_to_xxx_wifi, "Home"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStepIndicatorKeepsItsStepWhenTheScreenIsRecreated() throws Exception {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        controller.get().findViewById(R.id.next_button).performClick();
        waitFor(() -> current(controller.get()) instanceof ConfigurationPartTwo);
        // After one second of looper time the indicator stands at step 1; recreate() builds a new
        // activity, so controller.get() is read again and must still show step 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the indicator's step animation
        assertEquals(1, ((StepIndicatorView) controller.get().findViewById(R.id.progress_indicator)).getCurrentStep());
        controller.recreate(); // e.g. after a configuration change
        assertEquals(1, ((StepIndicatorView) controller.get().findViewById(R.id.progress_indicator)).getCurrentStep());
    }

    @Test
    public void aModuleWithSeveralApplianceGroupsOffersSelectAllOnceTheyHaveLoaded() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        // Two appliances with different type codes, LI and FA, give the screen two groups to list.
        db.upsertMasterData(new Master(4, "Lounge", SERIAL, MAC));
        db.upsertApplianceData(new ApplianceData(SERIAL, "LI36001", "LI", "NA", "Light 1"));
        db.upsertApplianceData(new ApplianceData(SERIAL, "FA36001", "FA", "NA", "Fan 1"));
        List<Runnable> loads = new ArrayList<>(); // the appliance load finishes after the first frame, as on a phone
        // AsyncTask work is queued in loads instead of running, so setup finishes without an
        // adapter, as on a phone. The menu is built on the first 100 ms, and the adapter and
        // select-all item are checked only after the loads run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SelectAppliancesActivity activity = Robolectric.buildActivity(SelectAppliancesActivity.class,
                new Intent().putExtra("otherRoom", new RoomData()).putExtra("serialNumber", SERIAL)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar builds its menu on a frame
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(((RecyclerView) activity.findViewById(R.id.appliance_group_list)).getAdapter());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.select_all));
    }

    @Test
    public void oneOfTwoAppliancesOfTheSameNameCanBeTickedAndSavedToTheRoom() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        db.upsertMasterData(new Master(4, "Lounge", SERIAL, MAC));
        db.upsertApplianceData(new ApplianceData(SERIAL, "LI36001", "LI", "NA", "Light 1"));
        // Both lights share the name "Light 1" and differ only by id; ticking the second row of
        // the first group must still lead to the save confirmation for "Study".
        db.upsertApplianceData(new ApplianceData(SERIAL, "LI36002", "LI", "NA", "Light 1"));
        RoomData study = new RoomData();
        study.setName("Study");
        SelectAppliancesActivity activity = Robolectric.buildActivity(SelectAppliancesActivity.class,
                new Intent().putExtra("otherRoom", study).putExtra("serialNumber", SERIAL)).setup().get();
        RecyclerView groups = activity.findViewById(R.id.appliance_group_list);
        waitFor(() -> groups.getAdapter() != null);
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 3000);
        RecyclerView lights = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appliance_list_recyclerview);
        lights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.app_tick).performClick();
        activity.findViewById(R.id.save_button).performClick();
        assertNotNull("saving was blocked", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(context.getString(R.string.assign_appliances_to_room, "Study"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anAccountSyncThatEndsWhileTheScreenIsAwayClosesItsLoadingDialogOnReturn() {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class,
                new Intent().putExtra("addNewDevice", true)).setup();
        Dialog loading = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog) loading = d;
        }
        assertTrue(loading.isShowing());
        controller.pause().stop();
        // as DataSyncingService reports the end of the sync this screen started
        ConfigurationActivity.Companion.getMDataSyncServiceCompletedListenerConfigAct().onDataSyncServiceCompleted(false);
        // When the screen comes back, the loading dialog must be closed even though the sync ended
        // while the screen was stopped; the idle lets posted work run first.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }
}
