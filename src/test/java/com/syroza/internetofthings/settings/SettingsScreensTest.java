/*
 * Drives the settings screens of HomeActivity under Robolectric through the SettingsTab helpers.
 * Each test signs in to a fresh local store, starts HomeActivity on its settings tab and opens a
 * screen by tapping its row. Some tests first seed data in DatabaseManager or through the cloud
 * DynamoDBMapper, and then poll with waitFor, because screens load that data off the main looper.
 * Results are read back from views, from the intents Robolectric records as started, from shown
 * dialogs, and from the local and cloud stores the screens write to.
 */
package com.syroza.internetofthings.settings;

import static com.syroza.internetofthings.settings.SettingsTab.idle;
import static com.syroza.internetofthings.settings.SettingsTab.open;
import static com.syroza.internetofthings.settings.SettingsTab.tapDialog;
import static com.syroza.internetofthings.settings.SettingsTab.top;
import static com.syroza.internetofthings.settings.SettingsTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.UpdateApplianceLogs;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.utility.BoxImageDialog;
import com.syroza.internetofthings.utility.LanguageUtils;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.syroza.internetofthings.views.forgot_password.PasswordResetActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.qrcode.GenerateQrCode;
import com.syroza.internetofthings.views.settings.HelpFragment;
import com.syroza.internetofthings.views.settings.LanguageFragment;
import com.syroza.internetofthings.views.settings.ProfilesFragment;
import com.syroza.internetofthings.views.settings.RegisteredDevicesFragment;
import com.syroza.internetofthings.views.settings.ThemeFragment;
import com.syroza.internetofthings.views.settings.TroubleshootFragment;
import com.syroza.internetofthings.views.settings.appliance_logs.DisplayAppLogsFragment;
import com.syroza.internetofthings.views.settings.appliance_logs.DisplayApplianceLogsFragment;
import com.syroza.internetofthings.views.settings.appliance_logs.SelectSlotForAppLogsFragment;
import com.syroza.internetofthings.views.settings.appliance_logs.SelectSlotForApplianceLogsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Own login QR code, UI profiles, theme and language, troubleshoot, registered devices and
 * appliance and app logs, each from its row of the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The last five digits of the millisecond clock, e.g. 1700000012345 % 100000 = 12345. Appended
     * to names written into shared cloud tables so that one run is unlikely to find a record left
     * by an earlier run.
     */
    private static final String SUFFIX = Long.toString(System.currentTimeMillis() % 100000);

    /**
     * Used below only with contains, so it checks whether a text appears anywhere in what
     * Hosts.texts collects for the view.
     */
    private static String texts(View view) {
        return Hosts.texts(view);
    }

    /**
     * Copies the bitmap row by row into ARGB ints (the stride is the width) and wraps them as a
     * ZXing luminance source. It binarizes that with HybridBinarizer and reads one QR code.
     * QRCodeReader throws when it finds no code, which fails the calling test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The image on the screen must decode to a JSON login with the account's email and the
     * password the test expects. Tapping share must start a chooser around an ACTION_SEND whose
     * stream ends in .jpg.
     */
    @Test
    public void myQrCodeCarriesThisLoginAndIsSavedToTheGallery() throws Exception {
        SettingsTab.signIn();
        // Granted before the activity starts. The next test shows that without this permission no
        // chooser is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = SettingsTab.start().get();
        GenerateQrCode qr = (GenerateQrCode) open(activity, R.id.settings_my_qr);
        ImageView image = qr.requireView().findViewById(R.id.my_qrcode_image);
        JSONObject login = new JSONObject(decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertEquals(HomeAccount.EMAIL, login.getString("email"));
        assertEquals("secret1", login.getString("password"));
        qr.requireView().findViewById(R.id.share_qr_code).performClick();
        // The started activity is the chooser, and the send intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));
    }

    @Test
    public void shareWithoutTheStoragePermissionOpensNoChooser() throws Exception {
        SettingsTab.signIn();
        HomeActivity activity = SettingsTab.start().get();
        GenerateQrCode qr = (GenerateQrCode) open(activity, R.id.settings_my_qr); // no code is drawn
        qr.requireView().findViewById(R.id.share_qr_code).performClick();
        // Drains every intent recorded as started, stopping at null. The test therefore also
        // passes when nothing was started at all.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
        }
    }

    /**
     * A UI profile saved in the cloud for another device of the same account is listed under that
     * device's nickname. Copying it applies its layout and theme here and saves them under this
     * device's cloud key.
     */
    @Test
    public void anotherDevicesUiProfileIsListedAndCopiedOntoThisDevice() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        String otherDevice = "settings-tablet-" + SUFFIX;
        DeviceIdSatus other = new DeviceIdSatus();
        other.setDeviceId(otherDevice);
        other.setDeviceNickName("Kitchen tablet " + SUFFIX);
        // The row is found by this nickname, which the test writes only to the local
        // deviceIdStatus table.
        db.upsertDeviceIdStatus(other);
        UIDataMapper profile = new UIDataMapper();
        profile.setEmail(HomeAccount.EMAIL);
        profile.setDeviceId(otherDevice);
        profile.setSelectedTheme("FlatDarkTheme");
        profile.setRoomPosition(HomeAccount.ROOM_ID);
        profile.setScenePosition("");
        profile.setRoomLayout("3GRID");
        profile.setSceneLayout("LIST");
        profile.setRoomShowQuickBtn(1);
        profile.setRoomShowToolbar(0);
        DynamoDBMapper cloud = CloudTestSupport.mapper(HomeAccount.context());
        // Keyed by email and device id, the same pair the load below uses to read this device's
        // copy.
        cloud.save(profile);

        HomeActivity activity = SettingsTab.start().get();
        ProfilesFragment profiles = (ProfilesFragment) open(activity, R.id.settings_profiles);
        RecyclerView list = profiles.requireView().findViewById(R.id.profiles_recycler_view);
        // A one-element array lets the lambda hand the found row out, because captured locals must
        // be effectively final.
        View[] row = new View[1];
        // The account may have more devices than the screen shows at once: scroll through them.
        waitFor("the other device's profile", () -> {
            // The adapter is checked on every pass because the list may still be without one until
            // the load arrives. Each position is scrolled to first, since a holder exists only for
            // a laid-out position.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && texts(holder.itemView).contains("Kitchen tablet " + SUFFIX)) {
                    row[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        // The row also shows the room named by the profile's room position.
        assertTrue(texts(row[0]).contains(HomeAccount.ROOM_NAME));
        row[0].findViewById(R.id.copy_txt).performClick();
        // The copy is done once the local UI data reports 3GRID as the room layout.
        waitFor("the copy", () -> "3GRID".equals(db.getStringUiDataFor("roomLayoutType")));
        assertEquals("FlatDarkTheme", db.getCurrentTheme(db.getCurrentDeviceId()));
        UIDataMapper mine = cloud.load(UIDataMapper.class, HomeAccount.EMAIL, db.getCurrentDeviceId());
        assertEquals("3GRID", mine.getRoomLayout());
        // Another theme came with the profile, so the home screen starts again.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Removes the seeded profile so it is not listed for the account on later runs.
        cloud.delete(profile);
    }

    /**
     * The primary colour is resolved before and after the change, so the assertion compares real
     * theme attributes rather than a stored name.
     */
    @Test
    public void aNewThemeRestartsTheHomeScreenInItsColours() throws Exception {
        SettingsTab.signIn();
        HomeActivity activity = SettingsTab.start().get();
        TypedValue before = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, before, true);
        ThemeFragment theme = (ThemeFragment) open(activity, R.id.settings_theme);
        View apply = theme.requireView().findViewById(R.id.apply_button);
        // Apply stays disabled until a row other than the current theme is picked.
        assertTrue(!apply.isEnabled());
        RecyclerView list = theme.requireView().findViewById(R.id.theme_list_recyclerview);
        // After the second row is applied, ThemeUtils must report DarkTheme and the activity must
        // be finishing.
        list.getChildAt(1).performClick();
        assertTrue(apply.isEnabled());
        apply.performClick();
        assertEquals(R.style.DarkTheme, ThemeUtils.getThemeRes(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started intents. The restarted home screen is therefore built
        // here from the recorded one.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        TypedValue after = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.colorPrimary, after, true);
        assertNotEquals(before.data, after.data);
    }

    /**
     * The second language row is applied as "hi". The recreated screen then offers to keep it, and
     * its negative action restores "en".
     */
    @Test
    public void aNewLanguageRecreatesTheHomeScreenAndCanBeReverted() throws Exception {
        SettingsTab.signIn();
        HomeActivity activity = SettingsTab.start().get();
        LanguageFragment language = (LanguageFragment) open(activity, R.id.settings_language);
        RecyclerView list = language.requireView().findViewById(R.id.language_list_recyclerview);
        list.getChildAt(1).performClick();
        language.requireView().findViewById(R.id.apply_button).performClick();
        idle();
        assertEquals("hi", LanguageUtils.Companion.getLanguage(RuntimeEnvironment.getApplication()));
        // Android recreates the activity with the intent the screen set (setIntent); Robolectric's
        // recreate keeps the launch intent, so the recreated home screen is started with it here.
        HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class, activity.getIntent()).setup().get();
        // The last showing BoxImageDialog is kept. If none is showing, it stays null and the
        // lookup below throws.
        BoxImageDialog keepOrRevert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BoxImageDialog && dialog.isShowing()) {
                keepOrRevert = (BoxImageDialog) dialog;
            }
        }
        assertTrue(Hosts.texts(keepOrRevert.getWindow().getDecorView()).contains(recreated.getString(R.string.keep_language_settings)));
        keepOrRevert.findViewById(R.id.negative_action).performClick();
        assertEquals("en", LanguageUtils.Companion.getLanguage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void troubleshootRegisteredDevicesAndChangePasswordOpen() throws Exception {
        SettingsTab.signIn();
        HomeActivity activity = SettingsTab.start().get();
        TroubleshootFragment troubleshoot = (TroubleshootFragment) open(activity, R.id.settings_troubleshoot);
        TextView status = troubleshoot.requireView().findViewById(R.id.iot_status);
        // Refresh shows the state of HomeActivity's connection to the IoT stand-in once it is up.
        waitFor("the IoT connection", () -> {
            troubleshoot.requireView().findViewById(R.id.refresh).performClick();
            return "Connected".equals(status.getText().toString());
        });

        // Pops the open screen so the settings rows are on screen again for the next tap.
        activity.getSupportFragmentManager().popBackStackImmediate();
        RegisteredDevicesFragment devices = (RegisteredDevicesFragment) open(activity, R.id.settings_registered_devices);
        assertTrue(texts(devices.requireView()).contains(activity.getString(R.string.registered_devices)));

        activity.getSupportFragmentManager().popBackStackImmediate();
        HelpFragment help = (HelpFragment) open(activity, R.id.settings_help);
        // A tap on Help's empty right edge, over a row of the list beneath, opens nothing beneath it.
        View row = activity.findViewById(R.id.settings_manage_rooms);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Two pixels inside the row's right edge, halfway down, in window coordinates. With at[0]
        // = 0 and a width of 1080, x is 1078.
        float x = at[0] + row.getWidth() - 2, y = at[1] + row.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        // Dispatched to the decor view, not to the row itself, so the touch is hit-tested through
        // the whole window as a real one would be.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Help still on top means the tap did not reach the manage-rooms row beneath it.
        assertEquals(help, top(activity));

        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.settings_change_password).performClick();
        assertEquals(PasswordResetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Appliance logs written as a remote does are shown for a one-hour slot. The app-log screen,
     * applied on its force-local item, is expected to list the same target.
     */
    @Test
    public void theLogsTheRemotesWroteAreShownForTheChosenSlot() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        String target = "Settings TV " + SUFFIX;
        // What a remote screen writes when the TV is turned on.
        new UpdateApplianceLogs(HomeAccount.context()).generateAndSendLogs("turned on", target, HomeAccount.ROOM_NAME);
        // The user looks at the logs later than the remote wrote them (an entry stamped in the
        // very second of the fetch sorts after its end).
        Thread.sleep(1500);
        HomeActivity activity = SettingsTab.start().get();

        DisplayApplianceLogsFragment logs = (DisplayApplianceLogsFragment) open(activity, R.id.settings_appliance_logs);
        // Slot selection is reached through the log screen's menu, so the slot fragment is on top
        // after the looper runs.
        shadowOf(activity).clickMenuItem(R.id.select_slot);
        idle();
        SelectSlotForApplianceLogsFragment slot = (SelectSlotForApplianceLogsFragment) top(activity);
        ((RadioButton) slot.requireView().findViewById(R.id.sort_by_selected_option)).setChecked(true);
        // The "Record of last" choices read as the durations they put in the field.
        slot.requireView().findViewById(R.id.select_record).performClick();
        // Each choice's text ends in a newline, so the order of the durations is checked as well
        // as their wording.
        assertEquals("1 hour\n3 hours\n9 hours\n12 hours\n1 day\n3 days\n5 days\n1 week\n2 weeks\n", Hosts.dialogText());
        tapDialog(R.id.one_hr_txt);
        shadowOf(activity).clickMenuItem(R.id.apply);
        idle();
        // Applying the slot returns to the log screen that was opened first, and that screen must
        // show the chosen duration.
        assertTrue(top(activity) instanceof DisplayApplianceLogsFragment);
        RecyclerView days = logs.requireView().findViewById(R.id.main_recycler_view);
        waitFor("the appliance log", () -> texts(days).contains(target));
        assertTrue(texts(logs.requireView()).contains("1 hour"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        // The app-log row opens the slot picker first. Its force-local menu item then puts
        // DisplayAppLogsFragment on top.
        SelectSlotForAppLogsFragment appSlot = (SelectSlotForAppLogsFragment) open(activity, R.id.settings_app_logs);
        ((RadioButton) appSlot.requireView().findViewById(R.id.sort_by_selected_option)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.force_local_apply_item);
        idle();
        DisplayAppLogsFragment appLogs = (DisplayAppLogsFragment) top(activity);
        waitFor("the app log", () -> texts(appLogs.requireView()).contains(target));
    }

    /**
     * Leaving the app while profiles load and coming back before they arrive must not leave a
     * LoadingDialog showing.
     */
    @Test
    public void profilesArrivingAfterTheUserLeftAndCameBackLeaveNoLoadingDialogOpen() throws Exception {
        SettingsTab.signIn();
        ActivityController<HomeActivity> controller = SettingsTab.start();
        HomeActivity activity = controller.get();
        // Clicked and committed without open(), which would idle the looper and could let the load
        // finish before the activity pauses.
        activity.findViewById(R.id.settings_profiles).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The user leaves the app while the profiles load and comes back before they arrive.
        controller.pause().stop().restart().resume();
        // Passes once no showing LoadingDialog remains. waitFor fails after 20 seconds otherwise.
        waitFor("every loading dialog to close", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }
}
