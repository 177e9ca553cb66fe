/*
 * Drives the module settings screens of HomeActivity under Robolectric against the local module
 * host and DynamoDB. signIn seeds the account through LockAccount and builds the activity. Each
 * test opens a settings entry with openSetting, picks a module row with rowWithText and acts on
 * the screen that opens. Results are read from the phone's DatabaseManager, from DynamoDB through
 * mapper(), or from dialog text through Hosts, with waitFor polling where the answer comes over
 * the network. tapAt taps by screen position through the decor view, and
 * deleteRestoreThenDeleteTheOther, tapDelete and enterPassword script the delete, restore and
 * password dialogs.
 */
package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.MODULE;
import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.rowWithText;
import static com.syroza.internetofthings.lock.LockAccount.tapMenu;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.utility.GenerateDeviceNumber;
import com.syroza.internetofthings.views.configuration.SelectWifiActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.ChooseWifiNetworkFragment;
import com.syroza.internetofthings.views.settings.ForceLocalFragment;
import com.syroza.internetofthings.views.settings.SwitchWifiFragmentNew;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Module settings from the settings tab of a signed-in account, against the module stand-in on
 * 127.0.0.1:50505 and the DynamoDB stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleSettingsTest {
    private DatabaseManager db;
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        db = LockAccount.withStandInModule();
        // The activity is built after the account is seeded, so its settings lists already hold
        // MODULE.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void renamedChannelIsSavedOnThePhoneAndInTheCloud() throws Exception {
        // Opens Module settings and then the row whose serial is MODULE; the channel screen this
        // opens must be a LightFanSettingsFragment.
        ModuleSettingsFragment modules = (ModuleSettingsFragment) LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, MODULE).performClick();
        LightFanSettingsFragment channels = (LightFanSettingsFragment) top(activity);

        // The first tap of room_edit_menu turns on editing, and the second tap further down saves.
        tapMenu(activity, R.id.room_edit_menu);
        // The clock's last five digits make the name differ between runs, so the DynamoDB check
        // cannot pass on a row left by an earlier run.
        String name = "Porch " + (System.currentTimeMillis() % 100000);
        // The row is found by its current name, Light 2, and its name field is edited in place.
        View row = rowWithText(channels.requireView().findViewById(R.id.light_fan_list), R.id.light_fan_name_text, "Light 2");
        ((EditText) row.findViewById(R.id.light_fan_name_text)).setText(name);
        tapMenu(activity, R.id.room_edit_menu);

        // Right after the save, the phone's store must hold the new name under LI36002.
        assertEquals(name, db.getApplianceName("LI36002"));
        DynamoDBMapper mapper = mapper();
        // The cloud row is keyed by the account email and LI followed by
        // generateDeviceNumber("36").
        String key = "LI" + new GenerateDeviceNumber().generateDeviceNumber("36");
        // Polls for up to 20 seconds until the loaded row's lfmData has a channel with the new
        // name; a null load means the row has not been written yet.
        LockAccount.waitFor("the module's row in DynamoDB", 20000, () -> {
            ModuleDataMapper saved = mapper.load(ModuleDataMapper.class, HomeAccount.EMAIL, key);
            return saved != null && saved.getLfmData().stream().anyMatch(c -> name.equals(c.getName()));
        });
    }

    @Test
    public void aModuleRowTappedTwiceQuicklyOpensItsSettings() throws Exception {
        ModuleSettingsFragment modules = (ModuleSettingsFragment) LockAccount.openSetting(activity, R.id.settings_module_settings);
        View row = rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, MODULE);
        // Two clicks with no idling between them; the second must not keep the first from opening
        // the channel screen.
        row.performClick();
        row.performClick();
        assertTrue(top(activity) instanceof LightFanSettingsFragment);
    }

    @Test
    public void forceLocalSwitchesTheModuleOnThisWifiToLocalOverTcp() throws Exception {
        LockAccount.openSetting(activity, R.id.settings_module_settings);
        tapMenu(activity, R.id.force_local_item);
        // Force local first asks for a password in a dialog, and its ok button opens the
        // force-local screen.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_field)).setText("ADMIN_PASSWORD");
        password.findViewById(R.id.ok_button).performClick();
        ForceLocalFragment forceLocal = (ForceLocalFragment) top(activity);
        // Local is picked by a tap at its place on the screen (the module list lies below it).
        RadioButton local = forceLocal.requireView().findViewById(R.id.set_local_radio);
        tapAt(local);
        // The radio must be checked after the tap, which shows the touch reached Local.
        assertTrue(local.isChecked());
        tapMenu(activity, R.id.force_local_apply_item);

        // Waits up to 15 seconds for the phone's force-local list to show MODULE with
        // moduleForceLocal set to 1.
        LockAccount.waitFor("the module stand-in to take local mode", 15000, () ->
                db.getMasterDataForForceLocal().stream().anyMatch(m -> MODULE.equals(m.getSerialNumber()) && m.getModuleForceLocal() == 1));
        // MODULE's row on the same screen must then read the connection_local text.
        View row = rowWithText(forceLocal.requireView().findViewById(R.id.module_list_rv), R.id.module_name, LockAccount.MODULE_NAME);
        assertEquals(activity.getString(R.string.connection_local), ((TextView) row.findViewById(R.id.connection_mode_text)).getText().toString());
    }

    @Test
    public void aTapOnAnExistingCurtainsDeleteControlAsksToDeleteIt() throws Exception {
        String serial = "zcrm10003620";
        // A separate curtain module with two curtains, each with duration 200, so its curtain list
        // has two rows.
        db.upsertMasterData(LockAccount.master(serial, "5C:CF:7F:10:36:20", "Curtains",
                "LI00DL00FA00PM00WR00WL00ML00CM02SS00RG00LK00RL00", 38));
        for (int i = 1; i <= 2; i++) {
            ApplianceData curtain = LockAccount.appliance(serial, "CM3800" + i, "CM", "Curtain " + i);
            curtain.setDuration("200");
            db.upsertApplianceData(curtain);
        }
        Fragment modules = LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, serial).performClick();
        RecyclerView curtains = top(activity).requireView().findViewById(R.id.curtain_list);
        // The first row's delete button is tapped by position, and the dialog must name Curtain 1.
        tapAt(curtains.getChildAt(0).findViewById(R.id.curtain_delete_button));
        assertTrue(Hosts.dialogText().contains(activity.getString(R.string.appliance_delete_confirmation, "Curtain 1")));
    }

    /** A tap at the view's place on the screen, through the window's decor view. */
    private void tapAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a 100 by 40 view at (20, 300) is tapped at
        // (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        // A DOWN at time 0 and an UP at 50 ms on the same point make a tap that the decor view
        // routes to whatever view lies under it.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the UP posts to the main looper.
        idle();
    }

    @Test
    public void moduleInfoShowsTheModuleThatAnswersThePingAsOnlineAndTheOthersOffline() throws Exception {
        // The app is on the IoT broker (HomeActivity connects at start); the pings go over IoT and
        // then over TCP to the modules on this Wi-Fi.
        AWSConnectionClassWithFeedback.statusIOTconnection = 2;
        // A module on this Wi-Fi that answers neither way.
        db.upsertMasterData(LockAccount.master("lfm0001", "AA:BB:CC:DD:EE:01", "Porch switches",
                "LI01DL01FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00", 1));
        // Opening Module info starts the pings to each module.
        Fragment info = LockAccount.openSetting(activity, R.id.settings_module_info);
        RecyclerView list = info.requireView().findViewById(R.id.module_info_recycler_view);
        // MODULE's row shows HomeAccount.SSID in connected_to once its TCP ping reply arrives; the
        // wait fails after 15 seconds.
        LockAccount.waitFor("the stand-in's TCP ping reply", 15000, () ->
                HomeAccount.SSID.contentEquals(((TextView) rowWithText(list, R.id.serial_num_text, MODULE).findViewById(R.id.connected_to)).getText()));
        // lfm0001 answers neither ping and must read NA.
        assertEquals("NA", ((TextView) rowWithText(list, R.id.serial_num_text, "lfm0001").findViewById(R.id.connected_to)).getText().toString());
    }

    /** Settings → Switch module Wi-Fi; a tap on the module's row opens its network screen once the module answers. */
    private Fragment openNetworkScreen() throws Exception {
        // The Bluetooth scan and connect permissions and fine location are granted before the
        // screen opens.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment modules = LockAccount.openSetting(activity, R.id.settings_switch_wifi);
        rowWithText(modules.requireView().findViewById(R.id.switch_wifi_module_list), R.id.module_serial_number, MODULE).performClick();
        // The network screen opens only after the module answers its ping, so the row click is
        // followed by a wait.
        LockAccount.waitFor("the module's ping reply", 15000, () -> top(activity) instanceof ChooseWifiNetworkFragment);
        return top(activity);
    }

    @Test
    public void switchWifiSendsTheNewNetworkToTheModuleAndKeepsIt() throws Exception {
        Fragment choose = openNetworkScreen();

        choose.requireView().findViewById(R.id.select_wifi_view).performClick();
        // The tap starts SelectWifiActivity for a result, and the shadow hands back the intent it
        // started.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectWifiActivity.class.getName(), pick.getComponent().getClassName());
        // The result carries the name, channel and MAC id under the app's string-resource keys;
        // receiveResult delivers it as RESULT_OK.
        Intent picked = new Intent().putExtra(activity.getString(R.string.wifi_name), "Upstairs")
                .putExtra(activity.getString(R.string.wifi_channel), "06")
                .putExtra(activity.getString(R.string.wifi_mac_id_in_decimal), "1234567");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        ((EditText) choose.requireView().findViewById(R.id.wifi_password_field)).setText("upstairs-pass");
        choose.requireView().findViewById(R.id.connect).performClick();

        // The module's reply leads the app to store Upstairs as MODULE's Wi-Fi name.
        LockAccount.waitFor("the module's swit reply", 15000, () -> "Upstairs".equals(db.getWifiName(MODULE)));
    }

    @Test
    public void leavingTheNetworkScreenWhileTheSwitchIsUnderwayLeavesNothingToFireLater() throws Exception {
        Fragment choose = openNetworkScreen();
        ((EditText) choose.requireView().findViewById(R.id.select_wifi_field)).setText("Upstairs");
        ((EditText) choose.requireView().findViewById(R.id.wifi_password_field)).setText("upstairs-pass");
        choose.requireView().findViewById(R.id.connect).performClick();
        // The screen is popped right after Connect, before any reply can arrive.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Past the screen's 10-second wait for the module's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The switch-Wi-Fi list must still be on top once the wait has run out.
        assertTrue(top(activity) instanceof SwitchWifiFragmentNew);
    }

    private static DynamoDBMapper mapper() {
        Manager manager = Manager.Companion.objectCreationMethod();
        // Builds a DynamoDB mapper from Manager with its Cognito credentials, on the HomeAccount
        // context.
        return manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(HomeAccount.context()));
    }

    @Test
    public void aRestoredLightCountsAgainSoTheOtherLightCanBeDeleted() throws Exception {
        db.upsertMasterData(LockAccount.master("lfm0002", "AA:BB:CC:DD:EE:03", "Desk switches",
                "LI02DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00RL00", 37));
        // Both lights of lfm0002 go into the Den room.
        db.upsertApplianceData(inDen(LockAccount.appliance("lfm0002", "LI37001", "LI", "Desk light")));
        db.upsertApplianceData(inDen(LockAccount.appliance("lfm0002", "LI37002", "LI", "Shelf light")));
        deleteRestoreThenDeleteTheOther("lfm0002", R.id.light_fan_list, R.id.light_fan_delete_button, "Desk light", "Shelf light");
        // The restored first light keeps its name, while the second's stored name is now the
        // literal #%@delete.
        assertEquals("Desk light", db.getApplianceName("LI37001"));
        assertEquals("#%@delete", db.getApplianceName("LI37002"));
    }

    @Test
    public void aRestoredCurtainCountsAgainSoTheOtherCurtainCanBeDeleted() throws Exception {
        db.upsertMasterData(LockAccount.master("ccm0001", "AA:BB:CC:DD:EE:04", "Window curtains",
                "LI00DL00FA00PM00WR00WL00ML00CM02SS00RG00LK00RL00", 38));
        // Two curtains with duration 200 in the Den room.
        for (String[] c : new String[][] {{"CM38001", "Left curtain"}, {"CM38002", "Right curtain"}}) {
            ApplianceData curtain = inDen(LockAccount.appliance("ccm0001", c[0], "CM", c[1]));
            curtain.setDuration("200");
            db.upsertApplianceData(curtain);
        }
        deleteRestoreThenDeleteTheOther("ccm0001", R.id.curtain_list, R.id.curtain_delete_button, "Left curtain", "Right curtain");
        assertEquals("Left curtain", db.getApplianceName("CM38001"));
        assertEquals("#%@delete", db.getApplianceName("CM38002"));
    }

    @Test
    public void twoCurtainsOfOneRoomRenamedAlikeInOneEditAreNotSaved() throws Exception {
        db.upsertMasterData(LockAccount.master("ccm0002", "AA:BB:CC:DD:EE:05", "Bay curtains",
                "LI00DL00FA00PM00WR00WL00ML00CM02SS00RG00LK00RL00", 39));
        for (String[] c : new String[][] {{"CM39001", "Left Blind"}, {"CM39002", "Right Blind"}}) {
            ApplianceData curtain = inDen(LockAccount.appliance("ccm0002", c[0], "CM", c[1]));
            curtain.setDuration("200");
            db.upsertApplianceData(curtain);
        }
        Fragment modules = LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, "ccm0002").performClick();
        RecyclerView list = top(activity).requireView().findViewById(R.id.curtain_list);
        tapMenu(activity, R.id.room_edit_menu);
        // Both curtains of one room get the name Bay Blind in a single edit, and after the save
        // neither stored name may change.
        for (String name : new String[] {"Left Blind", "Right Blind"}) {
            ((EditText) rowWithText(list, R.id.curtain_name_text, name).findViewById(R.id.curtain_name_text)).setText("Bay Blind");
        }
        tapMenu(activity, R.id.room_edit_menu);
        assertEquals("Left Blind", db.getApplianceName("CM39001"));
        assertEquals("Right Blind", db.getApplianceName("CM39002"));
    }

    /** The appliance in a room of its own, whose flags have the length the app gives a room. */
    private ApplianceData inDen(ApplianceData appliance) {
        RoomData den = new RoomData();
        // Every call writes the room under the same id, 1000000002.
        den.setRoomId("1000000002");
        den.setName("Den");
        den.setApplianceOrder("LI,CM");
        // A flag status of eight characters.
        den.setFlagSatus("10000000");
        db.upsertRoomData(den);
        // The appliance is tied to the room by its id; the caller still upserts the appliance.
        appliance.setRoomId(den.getRoomId());
        return appliance;
    }

    /** On a module of two channels: delete the first, add it back under its name, delete the second. */
    private void deleteRestoreThenDeleteTheOther(String serial, int listId, int deleteId, String first, String second) {
        ModuleSettingsFragment modules = (ModuleSettingsFragment) LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, serial).performClick();
        RecyclerView list = top(activity).requireView().findViewById(listId);
        tapMenu(activity, R.id.room_edit_menu);
        // The first delete on row 0 asks for confirmation, then for the password.
        tapDelete(list, 0, deleteId);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        enterPassword();
        // Row 0 is tapped again once deleted; this asks for the password and then for a name,
        // which gets the first channel's old name.
        tapDelete(list, 0, deleteId);
        enterPassword();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.appliance_name_field)).setText(first);
        name.findViewById(R.id.an_submit_button).performClick();
        // The second channel is deleted last, and its confirmation must name it.
        tapDelete(list, 1, deleteId);
        String says = Hosts.dialogText();
        // The dialog text is passed as the message, so a failure shows what was said.
        assertTrue(says, says.contains(activity.getString(R.string.appliance_delete_confirmation, second)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        enterPassword();
    }

    /**
     * Idles first so the adapter reflects the last change, then lays the list out at 1080 by 4000
     * so that getChildAt, which counts only laid-out children, has a row at the position.
     */
    private static void tapDelete(RecyclerView list, int position, int deleteId) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(position).findViewById(deleteId).performClick();
        // Idling lets the dialog opened by the click show before the caller reads the latest
        // dialog.
        idle();
    }

    private static void enterPassword() {
        // The latest dialog must be the password one; the password is typed and submitted, then
        // the looper is idled.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_field)).setText("secret1");
        password.findViewById(R.id.submit_button).performClick();
        idle();
    }
}
