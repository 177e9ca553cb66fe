/*
 * Drives the lock screens of HomeActivity under Robolectric. Before each test, signIn seeds the
 * phone's database with one lock master, its lock module type and one lock appliance, then builds
 * the activity. Each test then goes through the lock's home tile to app users, fingerprints,
 * passcodes, logs or light settings. The helpers openLockTile and editPasscode lead to a screen,
 * and LockAccount.waitFor polls until the app's network work shows in a dialog, in the phone's
 * store or in the lock's IoT shadow read through Hosts. Names and ids come from System.nanoTime so
 * runs do not collide, and tests that write to the cloud or change the DynamoDB address undo it in
 * finally blocks.
 */
package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static com.syroza.internetofthings.settings.SettingsTab.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LockAccessDataMapper;
import com.syroza.internetofthings.models.LockAccessDataModel;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.lock.AppUsersFragment;
import com.syroza.internetofthings.views.lock.FingerprintListFragment;
import com.syroza.internetofthings.views.lock.LockHomeFragment;
import com.syroza.internetofthings.views.lock.LockLightSettingsFragment;
import com.syroza.internetofthings.views.lock.LogsFragment;
import com.syroza.internetofthings.views.lock.PasscodeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The smart lock of a signed-in account, from the home screen's lock tile. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /** The smart lock stand-in of stubs/devices.conf. */
    static final String LOCK = "zslm10003612";
    /**
     * The phone's store as set up by signIn; tests read it to see what the app saved and delete
     * their own rows from it.
     */
    private DatabaseManager db;
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        // LockAccount's account setup comes first; the lock's master, its module type and its
        // appliance are upserted on top of it.
        db = LockAccount.withStandInModule();
        Master lock = LockAccount.master(LOCK, "5C:CF:7F:10:36:12", "Front door",
                "LI00DL00FA00PM00WR00WL00ML00CM00SS00RG00LK01RL00", 37);
        lock.setIpAddress("127.0.0.12");
        db.upsertMasterData(lock);
        ModuleType type = new ModuleType();
        type.setSerialNumber(LOCK);
        // The module type row shares the master's serial and flags it as a lock module.
        type.setLockModule(1);
        db.upsertModuleTypeData(type);
        db.upsertApplianceData(LockAccount.appliance(LOCK, "LK36001", "LK", "Front door"));
        // The activity is built only after every upsert, so its first load of home tiles already
        // holds the lock.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Clicks the home tile at adapter position 4 and returns the fragment left on top; the cast
     * fails if that tile does not open the lock home.
     */
    private LockHomeFragment openLockTile() {
        RecyclerView tiles = activity.findViewById(R.id.appliances_recycler_view);
        // A RecyclerView only binds holders for children it has laid out, so it is measured and
        // laid out by hand at 20000 by 600 pixels; without this,
        // findViewHolderForAdapterPosition(4) returns null and the click throws.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 20000, 600);
        tiles.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.home_appliance_root).performClick();
        return (LockHomeFragment) top(activity);
    }

    @Test
    public void lockTileOpensTheLockHomeAndEachOfItsScreens() {
        LockHomeFragment home = openLockTile();
        // tiles[i] must open screens[i]; the two arrays are read in step by index, so they must
        // keep the same order and length.
        int[] tiles = {R.id.lock_app_users, R.id.lock_fingerprints, R.id.lock_passcodes, R.id.lock_logs, R.id.lock_light_settings};
        Class<?>[] screens = {AppUsersFragment.class, FingerprintListFragment.class, PasscodeListFragment.class,
                LogsFragment.class, LockLightSettingsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            home.requireView().findViewById(tiles[i]).performClick();
            Fragment screen = top(activity);
            assertEquals(screens[i], screen.getClass());
            // Every screen must get the lock's serial as its serialNumber argument.
            assertEquals(LOCK, screen.requireArguments().getString("serialNumber"));
            if (screen instanceof LockLightSettingsFragment) { // the duration's plus key reads as one
                assertNotEquals(0, ((TextView) screen.requireView().findViewById(R.id.light_plus_button)).length());
            }
            // Popping back and idling returns to the lock home, so the next pass clicks a tile on
            // a live view.
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }
    /** The user empties the light's duration and taps plus and minus: the screen stays, unchanged. */
    @Test
    public void lightSettingsPlusAndMinusLeaveAnEmptiedDurationAlone() {
        // With the field emptied there is no number for plus or minus to change; the test passes
        // only if neither click throws and the text stays empty.
        openLockTile().requireView().findViewById(R.id.lock_light_settings).performClick();
        View light = top(activity).requireView();
        EditText duration = light.findViewById(R.id.light_duration_field);
        duration.setText("");
        light.findViewById(R.id.light_plus_button).performClick();
        light.findViewById(R.id.light_minus_button).performClick();
        assertEquals("", duration.getText().toString());
    }

    @Test
    public void logsScreenShowsTheLockLogFromTheS3Bucket() throws Exception {
        Calendar now = Calendar.getInstance();
        // today is the suffix .DD.MM.YY; Calendar counts months from 0, hence the +1, and % 100
        // keeps the year's last two digits, so the two log lines carry today's date.
        String today = String.format(Locale.US, ".%02d.%02d.%02d", now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        File log = File.createTempFile("lock", ".log");
        // Two lines, so the logs list must reach exactly two rows.
        Files.write(log.toPath(), ("0,05.08" + today + ",1,0\nGUEST,30.09" + today + ",1,0\n").getBytes(StandardCharsets.UTF_8));
        Manager manager = Manager.Companion.objectCreationMethod();
        // The S3 client uses the Cognito credentials the app gets from Manager and the s3 host
        // from HostSettings, so the upload lands where the app's fetch reads.
        AmazonS3Client s3 = new AmazonS3Client((CognitoCachingCredentialsProvider) manager.getCredentials(activity),
                Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3.setEndpoint(HostSettings.get("s3", null));
        s3.putObject("examplesmartlocklogs", LOCK + ".log", log);

        openLockTile().requireView().findViewById(R.id.lock_logs).performClick();
        Fragment logs = top(activity);
        logs.requireView().findViewById(R.id.fetch_logs_button).performClick();
        RecyclerView list = logs.requireView().findViewById(R.id.logs_recyclerview);
        // Passes once the adapter holds two items, failing after 15 seconds.
        LockAccount.waitFor("the two entries of the log", 15000, () -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * A new permanent fingerprint user, once answering No to fingerprint 2 and once adding it
     * too: each ends, after the success alert, back on the list that shows the user.
     */
    @Test
    public void addingAFingerprintUserEndsBackOnTheListShowingIt() throws Exception {
        // A suffix of up to six digits from the clock keeps this run's names apart from users
        // added in earlier runs.
        String run = String.valueOf(System.nanoTime() % 1000000);
        // Nothing is sent to the lock until statusIOTconnection reaches 2.
        LockAccount.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        openLockTile().requireView().findViewById(R.id.lock_fingerprints).performClick();
        Fragment list = top(activity);
        // The first pass answers No and the second Yes; the button also picks the name prefix,
        // Ravi or Asha, so each pass adds a distinct user.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            String name = (button == DialogInterface.BUTTON_NEGATIVE ? "Ravi" : "Asha") + run;
            list.requireView().findViewById(R.id.add_finger_print_button).performClick();
            Fragment add = top(activity);
            ((EditText) add.requireView().findViewById(R.id.fingerprint_name_field)).setText(name);
            add.requireView().findViewById(R.id.fingerprint_type).performClick();
            // Picks the permanent option in the type dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.permanent).performClick();
            LockAccount.tapMenu(activity, R.id.menu_save_scene);

            // The question on fingerprint 2 comes back from the lock, hence the wait of up to 20
            // seconds.
            LockAccount.waitFor("the question on fingerprint 2", 20000, () ->
                    Hosts.dialogText().contains(activity.getString(R.string.fp1_added_success_do_you_want_to_add_fp2)));
            // The question must carry no '%', which a format argument left unfilled would show.
            assertFalse(Hosts.dialogText().contains("%"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            LockAccount.waitFor("the success alert", 20000, () ->
                    Hosts.dialogText().contains(activity.getString(R.string.fingerprint_added_successfully)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the success alert is closed, the same list fragment instance must be back on
            // top.
            assertEquals(list, top(activity));
            // rowWithText fails unless the list shows the name, upper-cased as the list displays
            // it.
            LockAccount.rowWithText(list.requireView().findViewById(R.id.fingerprint_list_recyclerview),
                    R.id.access_name_text, name.toUpperCase(Locale.US));
        }
    }

    /**
     * The lock stand-in answers on its shadow's UAT: the busy check reads it, then the add gets the
     * user id the lock assigns. The lock keeps its users, so each run adds a new name and passcode.
     */
    @Test
    public void addingAPermanentPasscodeSendsItToTheLockAndKeepsTheUserIdItAnswers() throws Exception {
        String run = String.valueOf(System.nanoTime() % 1000000);
        String name = "Guest" + run;
        // The pin is (run × 7 + 1) mod 1000000, zero-padded to six digits: run 123456 gives
        // 864193, and run 142857 gives 1000000 mod 1000000 = 0, shown as 000000. The largest run,
        // 999999, gives 6999994 before the mod, well inside int.
        String pin = String.format(Locale.US, "%06d", (Integer.parseInt(run) * 7 + 1) % 1000000);
        LockAccount.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        LockHomeFragment home = openLockTile();
        home.requireView().findViewById(R.id.lock_passcodes).performClick();
        top(activity).requireView().findViewById(R.id.add_passcode_button).performClick();
        Fragment add = top(activity);
        ((EditText) add.requireView().findViewById(R.id.passcode_name_field)).setText(name);
        add.requireView().findViewById(R.id.passcode_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permanent).performClick();
        // Both passcode fields sit inside passcode_view and get the same pin.
        View code = add.requireView().findViewById(R.id.passcode_view);
        ((EditText) code.findViewById(R.id.passcode_field)).setText(pin);
        ((EditText) code.findViewById(R.id.re_passcode_field)).setText(pin);
        LockAccount.tapMenu(activity, R.id.menu_save_scene);

        // The upper-cased name appearing in the phone's store marks that the lock has answered.
        LockAccount.waitFor("the lock's answer", 20000, () -> db.doesPasscodeExist(LOCK, name.toUpperCase(Locale.US)));
        // The shadow's reported UAT must equal U followed by the user id of the first passcode in
        // the phone's list, which holds only while that row is the one just added.
        String answer = Hosts.shadow(LOCK).getJSONObject("reported").getString("UAT");
        assertEquals("U" + db.getPasscodeList(LOCK).get(0).getUserId(), answer);
    }

    /**
     * With App users open, Add bell push, Yes: the doorbell the lock adds shows in the list and
     * Add bell push is no longer offered; then its row, Delete: it leaves the open list. The lock
     * keeps its users, so the test leaves it without a doorbell, as it found it.
     */
    @Test
    public void appUsersListShowsAnAddedDoorbellAndDropsARemovedUser() throws Exception {
        LockAccount.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
        openLockTile().requireView().findViewById(R.id.lock_app_users).performClick();
        RecyclerView list = top(activity).requireView().findViewById(R.id.app_users_recycler_view);
        // Add bell push is a toolbar item; tapDialog confirms the question it asks.
        LockAccount.tapMenu(activity, R.id.add_bell_push_item);
        tapDialog(R.id.positive_action);
        LockAccount.waitFor("the doorbell added", 20000, () ->
                Hosts.dialogText().contains(activity.getString(R.string.door_bell_added)));
        // The DOORBELL row is found while the success alert is still open and is kept for the
        // delete below.
        View bell = LockAccount.rowWithText(list, R.id.app_user_name_text, "DOORBELL");
        // While a doorbell exists, the menu hides Add bell push.
        assertFalse(activity.getCenterTitleToolbar().getMenu().findItem(R.id.add_bell_push_item).isVisible());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Tapping the row asks to remove that user, and positive_action confirms.
        bell.performClick();
        tapDialog(R.id.positive_action);
        LockAccount.waitFor("the doorbell removed", 20000, () -> Hosts.dialogText().contains(
                activity.getString(R.string.app_access_removed_for_user_successfully, "DOORBELL")));
        // rowWithText throws AssertionError when no row matches, so this asserts the row has left
        // the open list.
        assertThrows(AssertionError.class, () -> LockAccount.rowWithText(list, R.id.app_user_name_text, "DOORBELL"));
        assertTrue(activity.getCenterTitleToolbar().getMenu().findItem(R.id.add_bell_push_item).isVisible());
    }

    /**
     * A permanent passcode of this user id and name in the phone's store (kept from test to test:
     * the caller deletes it), then Passcodes, its row, Edit.
     */
    private Fragment editPasscode(int userId, String name) {
        // Builds the local row that the Passcodes list shows; the caller must delete it by userId
        // afterwards.
        LockAccessDataModel row = new LockAccessDataModel();
        row.setSerialNumber(LOCK);
        row.setUserId(userId);
        row.setUserName(name);
        row.setPassCode(1);
        row.setTimeSlot(NO_SLOTS);
        // List.of gives an immutable list, so it is wrapped in an ArrayList before being handed to
        // quickUpsertLockAccessData.
        db.quickUpsertLockAccessData(new ArrayList<>(List.of(row)));
        openLockTile().requireView().findViewById(R.id.lock_passcodes).performClick();
        LockAccount.rowWithText(top(activity).requireView().findViewById(R.id.passcode_list_recyclerview),
                R.id.access_name_text, name).performClick();
        // Clicking the row opens a popup window, reached as the application's latest popup; its
        // edit button opens the form that is returned from top.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edit_button).performClick();
        return top(activity);
    }

    /**
     * A time slot string of 42 characters; the slot string expected in the deleting test has the
     * same length, 15 + 15 + 12.
     */
    private static final String NO_SLOTS = "000000000000000000000000000000000000000000";

    /** The cloud's entry names the passcode user otherwise: once synced, the form shows that name. */
    @Test
    public void editingAPasscodeShowsTheEntrySyncedFromTheCloud() throws Exception {
        // From 500 to 899 for a non-negative nanoTime, so separate runs seldom reuse an id.
        int userId = 500 + (int) (System.nanoTime() % 400);
        LockAccessDataMapper entry = new LockAccessDataMapper();
        entry.setSerialNumber(LOCK);
        entry.setLockUserId(userId);
        entry.setName("RENAMED");
        entry.setPasscode(1);
        // The cloud entry has the same serial and user id as the local row but the name RENAMED,
        // which the form must show once the sync replaces OLD NAME.
        entry.setEnabled(0);
        entry.setTimeSlot(NO_SLOTS);
        CloudTestSupport.mapper(activity).save(entry);
        try {
            Fragment edit = editPasscode(userId, "OLD NAME");
            String synced = activity.getString(R.string.data_synced_successs);
            // The looper's clock stands still here, so the five second timeout cannot end the sync.
            for (long end = System.currentTimeMillis() + 20000; !Hosts.dialogText().contains(synced)
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertTrue(Hosts.dialogText().contains(synced));
            assertEquals("RENAMED", ((EditText) edit.requireView().findViewById(R.id.passcode_name_field)).getText().toString());
        } finally {
            // The cloud entry and the local row are both removed even when an assertion fails, so
            // neither is left for later runs.
            CloudTestSupport.mapper(activity).delete(entry);
            db.deleteLockUser(LOCK, userId);
        }
    }

    /**
     * DynamoDB answers the load of a passcode opened for editing with an error: the sync fails, the
     * passcode stays. (The Cognito stand-in answers a DynamoDB call with 400; a closed port is
     * retried for a minute.)
     */
    @Test
    public void aPasscodeWhoseSyncFailsIsKept() throws Exception {
        int userId = 500 + (int) (System.nanoTime() % 400);
        // The returned previous address is restored in finally.
        String dynamodb = pointDynamoDbAt(HostSettings.get("cognito", null));
        try {
            editPasscode(userId, "KEPT");
            // Either message ends the wait, unable_to_sync_data or user_already_deleted.
            LockAccount.waitFor("the end of the sync", 20000, () ->
                    Hosts.dialogText().contains(activity.getString(R.string.unable_to_sync_data))
                            || Hosts.dialogText().contains(activity.getString(R.string.user_already_deleted)));
        } finally {
            // Restoring inside finally gives later tests the original address even if the wait
            // fails.
            pointDynamoDbAt(dynamodb);
        }
        // Checked once the address is back: the row named KEPT must still be in the phone's store.
        assertTrue(db.doesPasscodeExist(LOCK, "KEPT"));
        db.deleteLockUser(LOCK, userId);
    }

    /**
     * A Time Bound passcode with two slots (as the cloud's entry gives it; the lock holds its user,
     * added from another handset), edited: the second slot deleted, nothing else changed, saved.
     * The lock is sent the one slot left, and the update is reported.
     */
    @Test
    public void deletingOneOfTwoTimeSlotsSendsTheSlotLeftToTheLock() throws Exception {
        int userId = 500 + (int) (System.nanoTime() % 400);
        String name = "SLOTS" + userId;
        String weekdays = "1111100" + "0009" + "0012"; // Mon-Fri 09:00-12:00, minutes first
        LockAccessDataMapper entry = new LockAccessDataMapper();
        entry.setSerialNumber(LOCK);
        entry.setLockUserId(userId);
        entry.setName(name);
        entry.setPasscode(1);
        entry.setEnabled(0);
        entry.setTempAccess(1);
        // The time slot is the weekday slot, then a second slot of 0000011, 0010 and 0011, then 12
        // zeros: 15 + 15 + 12 = 42 characters, the length of NO_SLOTS.
        entry.setTimeSlot(weekdays + "0000011" + "0010" + "0011" + "000000000000");
        CloudTestSupport.mapper(activity).save(entry);
        // A six-digit pin from the clock, zero-padded like the one above.
        String pin = String.format(Locale.US, "%06d", (int) (System.nanoTime() % 1000000));
        // Posts a desired UAT carrying the name and pin to the lock's shadow, so the lock side
        // already holds the user when the edit starts.
        Hosts.postShadow(LOCK, "{\"state\":{\"desired\":{\"UAT\":\"device-9<1,0,2," + name + ">[" + pin + "]\"}}}");
        try {
            LockAccount.waitFor("the IoT connection", 30000, () -> AWSConnectionClassWithFeedback.statusIOTconnection == 2);
            Fragment edit = editPasscode(userId, name);
            String synced = activity.getString(R.string.data_synced_successs);
            for (long end = System.currentTimeMillis() + 20000; !Hosts.dialogText().contains(synced)
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LinearLayout slots = edit.requireView().findViewById(R.id.timeslot_list);
            // The form must show both slots of the cloud entry before one is removed.
            assertEquals(2, slots.getChildCount());
            slots.getChildAt(1).findViewById(R.id.timeslot_delete_button).performClick();
            LockAccount.tapMenu(activity, R.id.menu_save_scene);

            // The update report names the user, so its dialog text is matched by name.
            LockAccount.waitFor("the slot update reported", 30000, () -> Hosts.dialogText().contains(name));
            // The expected tail keeps the first slot as it was, turns the deleted slot's 15
            // characters into zeros and keeps the last 12 zeros, 42 characters inside the
            // brackets.
            assertTrue(Hosts.shadow(LOCK).getJSONObject("desired").getString("UAT")
                    .endsWith("<3,0,5," + name + ">[" + weekdays + "000000000000000" + "000000000000]"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            CloudTestSupport.mapper(activity).delete(entry);
            db.deleteLockUser(LOCK, userId);
            // Rows are also matched by passcode name, because deleteLockUser above only removes
            // the id this test chose.
            for (var passcode : db.getPasscodeList(LOCK)) { // the row the lock's user id renumbered
                if (name.equals(passcode.getPasscodeName())) {
                    db.deleteLockUser(LOCK, passcode.getUserId());
                }
            }
        }
    }

    /**
     * The passcode edit screen goes while its sync is still pending (DynamoDB's port closed: the
     * load is retried for a minute): five seconds on, its timeout does not fire on the gone screen.
     */
    @Test
    public void aPasscodeEditClosedBeforeItsSyncEndsLeavesNoTimeoutBehind() throws Exception {
        int userId = 500 + (int) (System.nanoTime() % 400);
        // Keeps the previous address for the finally block.
        String dynamodb = pointDynamoDbAt("http://127.0.0.1:9");
        try {
            editPasscode(userId, "CLOSED");
            // Leaves the edit screen while its load is still pending.
            activity.getSupportFragmentManager().popBackStackImmediate();
            // Advances the main looper's clock by six seconds, past the five-second timeout, and
            // runs whatever was queued for that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The list must still be on top, so no timeout from the closed form changed the
            // screen.
            assertTrue(top(activity) instanceof PasscodeListFragment);
        } finally {
            pointDynamoDbAt(dynamodb);
            db.deleteLockUser(LOCK, userId);
        }
    }

    /**
     * Points the app's DynamoDB setting at the address (none: the setting unset) and has its client
     * made again through it; gives the address it pointed at before.
     */
    private static String pointDynamoDbAt(String address) {
        // before is null when the property was never set; passing that back clears the property,
        // so a pair of calls restores either state.
        String before = System.getProperty("iot.dynamodb");
        if (address == null) {
            System.clearProperty("iot.dynamodb");
        } else {
            System.setProperty("iot.dynamodb", address);
        }
        Manager.Companion.setDynamoDBMapper(null);
        return before;
    }
}
