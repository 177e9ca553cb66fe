/*
 * Covers settings screens reached from HomeActivity's settings tab: room management, personal info
 * (both as owner and as guest), guest management and QR code sharing. Every test signs in through
 * SettingsTab and seeds the local DatabaseManager. It then opens a screen by its settings id and
 * drives the UI with clicks. The results are checked in the local store and, for rooms, profiles
 * and guests, in cloud rows loaded through a DynamoDBMapper. SettingsTab's idle, pass and waitFor
 * helpers let the background work and the dialogs finish between steps, and the view-search
 * helpers find rows and ticks inside lists. The SUFFIX value keeps the addresses, streets and
 * numbers that go to the shared cloud different from run to run.
 */
package com.syroza.internetofthings.settings;

import static com.syroza.internetofthings.settings.SettingsTab.idle;
import static com.syroza.internetofthings.settings.SettingsTab.open;
import static com.syroza.internetofthings.settings.SettingsTab.pass;
import static com.syroza.internetofthings.settings.SettingsTab.tapDialog;
import static com.syroza.internetofthings.settings.SettingsTab.top;
import static com.syroza.internetofthings.settings.SettingsTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.cloud.CloudTestSupport;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.RoomMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.models.GuestData;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.start.Hosts;
import com.syroza.internetofthings.utility.BitmapHolder;
import com.syroza.internetofthings.views.guest.AddNewGuestFragment;
import com.syroza.internetofthings.views.guest.GuestInfoFragment;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.qrcode.GenerateQrCode;
import com.syroza.internetofthings.views.configuration.SelectImageActivity;
import com.syroza.internetofthings.views.settings.PersonalInfoFragment;
import com.syroza.internetofthings.views.settings.PersonalInfoGuestFragment;
import com.syroza.internetofthings.views.settings.room_structure.AddApplianceFragment;
import com.syroza.internetofthings.views.settings.room_structure.AddEditRoomFragment;
import com.syroza.internetofthings.views.settings.room_structure.RoomListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Manage rooms, personal info (also as a guest) and guests, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class RoomsGuestsTest {
    /**
     * Milliseconds modulo 100000, so a number from 0 to 99999 as text with no padding. For
     * example, 1712345604207 gives "4207".
     */
    private static final String SUFFIX = Long.toString(System.currentTimeMillis() % 100000);

    /**
     * Walks the tree depth first, adding the root before its children, so index 0 is the first
     * matching view in layout order. A view whose id does not match still has its children
     * searched.
     */
    private static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Linear scan that returns the first room whose name matches exactly, or null when none does.
     * The tests use the null result to prove a deletion.
     */
    private static RoomData room(DatabaseManager db, String name) {
        for (RoomData room : db.getAllRooms()) {
            if (name.equals(room.getName())) {
                return room;
            }
        }
        return null;
    }

    private static void setText(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Add room from the room list: its name, the picture the picker answers with, and the first free appliance (the fan) ticked. */
    private static void addRoomWithTheFan(HomeActivity activity, RoomListFragment rooms, String name, Intent picture) throws Exception {
        rooms.requireView().findViewById(R.id.add_room_button).performClick();
        idle();
        View edit = ((AddEditRoomFragment) top(activity)).requireView();
        setText(edit, R.id.room_name_field, name);
        edit.findViewById(R.id.room_image_view).performClick();
        // Tapping the picture must start SelectImageActivity for a result. The recorded request is
        // reused below to deliver the answer.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 12x11 bitmap is put in BitmapHolder before the result is delivered, so a picture is
        // already there when the result arrives.
        BitmapHolder.getInstance().setBitmap(Bitmap.createBitmap(12, 11, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picture);
        edit.findViewById(R.id.add_appliance_view).performClick();
        idle();
        AddApplianceFragment appliances = (AddApplianceFragment) top(activity);
        RecyclerView groups = appliances.requireView().findViewById(R.id.appliance_group_list);
        // The appliance list fills in asynchronously, so the first tick is not tapped until the
        // adapter is set and at least one row is laid out.
        waitFor("the free appliances", () -> groups.getAdapter() != null && groups.getChildCount() > 0);
        // The first tick in tree order belongs to the first free appliance. The callers free the
        // fan beforehand so that it is that appliance.
        all(groups, R.id.app_tick).get(0).performClick();
        appliances.requireView().findViewById(R.id.save_button).performClick();
        // Only the appliance choice is saved here. Each caller still has to press the save menu
        // item to store the room itself.
        idle();
    }

    @Test
    public void aRoomIsAddedRenamedAndDeletedAndTheCloudFollows() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        // The fan is in no room yet, so it can be put in a new one.
        db.updateRoomIdForApplianceId(HomeAccount.FAN_ID, "0000000000");
        DynamoDBMapper cloud = CloudTestSupport.mapper(HomeAccount.context());
        HomeActivity activity = SettingsTab.start().get();
        RoomListFragment rooms = (RoomListFragment) open(activity, R.id.settings_manage_rooms);

        // The name field writes each word with a capital.
        addRoomWithTheFan(activity, rooms, "Study room",
                new Intent().putExtra("imageFromGallery", false).putExtra("imageDetail", "balcony"));
        // Saving comes from the activity's menu item, not from a button in the fragment.
        shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
        // Leaves time for the save to finish before the test checks that the screen went back to
        // the room list.
        pass(3500);
        assertTrue(top(activity) instanceof RoomListFragment);
        // "Study room" was typed and "Study Room" is looked up, so this depends on the field
        // capitalising each word. If it did not, room() would return null and the next line would
        // fail.
        RoomData added = room(db, "Study Room");
        assertEquals(added.getRoomId(), db.getRoomIdFromApplianceId(HomeAccount.FAN_ID));
        waitFor("the new room in the cloud", () -> {
            // Cloud room rows are keyed by the account email and the room id.
            RoomMapper row = cloud.load(RoomMapper.class, HomeAccount.EMAIL, added.getRoomId());
            return row != null && "Study Room".equals(row.getRoomName());
        });

        // Rename it from its row's edit icon.
        RecyclerView list = rooms.requireView().findViewById(R.id.room_list);
        idle();
        View editIcon = list.getChildAt(rowOf(list, "Study Room")).findViewById(R.id.room_edit_icon);
        // The row's edit control is there to see and tap.
        assertTrue(editIcon.getWidth() > 0);
        editIcon.performClick();
        idle();
        View edit = ((AddEditRoomFragment) top(activity)).requireView();
        setText(edit, R.id.room_name_field, "Reading Room");
        shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
        pass(3500);
        waitFor("the new name in the cloud", () ->
                "Reading Room".equals(cloud.load(RoomMapper.class, HomeAccount.EMAIL, added.getRoomId()).getRoomName()));

        // Delete it; its fan goes back to the appliances in no room.
        idle();
        list.getChildAt(rowOf(list, "Reading Room")).findViewById(R.id.room_delete_icon).performClick();
        // Deleting asks first, and the dialog's positive action confirms it.
        tapDialog(R.id.positive_action);
        assertNull(room(db, "Reading Room"));
        assertEquals("0000000000", db.getRoomIdFromApplianceId(HomeAccount.FAN_ID));
        waitFor("the room gone from the cloud", () -> cloud.load(RoomMapper.class, HomeAccount.EMAIL, added.getRoomId()) == null);
    }

    @Test
    public void aRoomIsSavedWhenItsGalleryPictureCannotBeUploaded() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        db.updateRoomIdForApplianceId(HomeAccount.FAN_ID, "0000000000");
        DynamoDBMapper cloud = CloudTestSupport.mapper(HomeAccount.context());
        HomeActivity activity = SettingsTab.start().get();
        RoomListFragment rooms = (RoomListFragment) open(activity, R.id.settings_manage_rooms);
        addRoomWithTheFan(activity, rooms, "Photo Room", new Intent().putExtra("imageFromGallery", true));
        // The picture store cannot be reached.
        String s3 = System.getProperty("iot.s3");
        // Port 1 on the loopback address is meant to refuse the connection, so the gallery picture
        // upload fails while the room itself is saved.
        System.setProperty("iot.s3", "http://127.0.0.1:1");
        try {
            shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
            // Saved all the same.
            waitFor("the room saved", () -> room(db, "Photo Room") != null);
        } finally {
            if (s3 == null) {
                System.clearProperty("iot.s3");
            } else {
                System.setProperty("iot.s3", s3);
            }
        }
        RoomData saved = room(db, "Photo Room");

        // The room goes again, here and in the cloud.
        waitFor("the new room in the cloud", () -> cloud.load(RoomMapper.class, HomeAccount.EMAIL, saved.getRoomId()) != null);
        RecyclerView list = rooms.requireView().findViewById(R.id.room_list);
        idle();
        list.getChildAt(rowOf(list, "Photo Room")).findViewById(R.id.room_delete_icon).performClick();
        tapDialog(R.id.positive_action);
        waitFor("the room gone from the cloud", () -> cloud.load(RoomMapper.class, HomeAccount.EMAIL, saved.getRoomId()) == null);
    }

    @Test
    public void theAppliancesToAddTakeSaveBeforeTheyHaveLoaded() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        db.updateRoomIdForApplianceId(HomeAccount.FAN_ID, "0000000000");
        HomeActivity activity = SettingsTab.start().get();
        RoomListFragment rooms = (RoomListFragment) open(activity, R.id.settings_manage_rooms);
        rooms.requireView().findViewById(R.id.add_room_button).performClick();
        idle();
        AddEditRoomFragment edit = (AddEditRoomFragment) top(activity);
        // The free appliances are still being read.
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask started from here on is put in the list and never run, so the free
        // appliances are still loading when Save is pressed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        edit.requireView().findViewById(R.id.add_appliance_view).performClick();
        idle();
        AddApplianceFragment appliances = (AddApplianceFragment) top(activity);
        appliances.requireView().findViewById(R.id.save_button).performClick();
        idle();
        // Saving an appliance list that never loaded still returns to the same edit screen
        // instance.
        assertSame(edit, top(activity));
    }

    /**
     * Looks only at the rows the RecyclerView currently has attached and returns the child index
     * of the first row whose name matches. It fails the test with the room name when no attached
     * row has it.
     */
    private static int rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.room_name_text)).getText())) return i;
        }
        throw new AssertionError(name + " is not in the room list");
    }

    @Test
    public void personalInfoSavesTheAddressHereAndInTheCloud() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        Profile profile = db.getCurrentProfileData();
        profile.setCountryCode("91");
        // Left-pads SUFFIX to five digits, so "4207" becomes "04207" and the number "9876504207"
        // is always ten digits.
        profile.setMobileNumber("98765" + String.format("%05d", Long.parseLong(SUFFIX)));
        // The flag string is stored as given and is not asserted on in this test.
        profile.setFlagStatus("0000000");
        db.upsertProfileData(profile);
        HomeActivity activity = SettingsTab.start().get();
        View screen = ((PersonalInfoFragment) open(activity, R.id.settings_personal_info)).requireView();
        // The user name field shows the signed-in account's email.
        assertEquals(HomeAccount.EMAIL, ((TextView) screen.findViewById(R.id.user_name_field)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.pincode_error).getVisibility());

        String street = "Settings street " + SUFFIX;
        setText(screen, R.id.address_line_1_field, street);
        setText(screen, R.id.address_line_2_field, "Near the park");
        setText(screen, R.id.pincode_field, "560001");
        setText(screen, R.id.city_field, "Bengaluru");
        setText(screen, R.id.state_field, "Karnataka");
        shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
        idle();
        assertEquals(street, db.getCurrentProfileData().getAddressPartOne());
        DynamoDBMapper cloud = CloudTestSupport.mapper(HomeAccount.context());
        waitFor("the address in the cloud", () -> {
            // Cloud profile rows are keyed by "country code-mobile number" and the account email.
            ProfileMapper row = cloud.load(ProfileMapper.class, "91-" + profile.getMobileNumber(), HomeAccount.EMAIL);
            return row != null && street.equals(row.getAddressPartOne());
        });

        // A pincode of the wrong form is refused with its own message and nothing is saved.
        setText(screen, R.id.address_line_1_field, "Other street");
        // "0123" is refused by the pincode check, while the six digits "560001" above were
        // accepted.
        setText(screen, R.id.pincode_field, "0123");
        shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pincode_error).getVisibility());
        assertEquals(activity.getString(R.string.enter_valid_pincode), ((TextView) screen.findViewById(R.id.pincode_error)).getText().toString());
        // The refused save left the first street in place, so "Other street" reached neither the
        // store nor the profile.
        assertEquals(street, db.getCurrentProfileData().getAddressPartOne());
    }

    @Test
    public void aNicknameAcceptedEarlierStaysWhenItsDialogIsOpenedAgainAndCancelled() throws Exception {
        SettingsTab.signIn();
        HomeActivity activity = SettingsTab.start().get();
        View screen = ((PersonalInfoFragment) open(activity, R.id.settings_personal_info)).requireView();
        screen.findViewById(R.id.edit_device_nick_name_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_nickname_field)).setText("Hall tablet");
        // The dialog's done action takes the typed nickname back to the screen.
        dialog.findViewById(R.id.action_done).performClick();

        screen.findViewById(R.id.edit_device_nick_name_btn).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Hall tablet", ((TextView) dialog.findViewById(R.id.device_nickname_field)).getText().toString());
        dialog.findViewById(R.id.action_cancel).performClick();
        // Cancelling the reopened dialog must keep the name accepted earlier instead of clearing
        // it.
        assertEquals("Hall tablet", ((TextView) screen.findViewById(R.id.device_nickname_field)).getText().toString());
    }

    @Test
    public void aGuestSeesTheGuestDetailsAndCanRenameOnlyThisDevice() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        Profile profile = db.getCurrentProfileData();
        // Role id 2 makes the personal-info entry open PersonalInfoGuestFragment, which the cast
        // below depends on.
        profile.setRollId(2);
        db.upsertProfileData(profile);
        // The guest row supplies the name and the validity date that the guest screen shows.
        db.upsertGuest(new GuestData("1700000000", "Guest Visitor", "gu1234or", "31-Dec-2030",
                HomeAccount.LIGHT_ID, "visitor@guest.test", "9876500000", "000"));
        HomeActivity activity = SettingsTab.start().get();
        View screen = ((PersonalInfoGuestFragment) open(activity, R.id.settings_personal_info)).requireView();
        assertEquals("Guest Visitor", ((TextView) screen.findViewById(R.id.user_name_field)).getText().toString());
        assertEquals("31-Dec-2030", ((TextView) screen.findViewById(R.id.validity_field)).getText().toString());

        screen.findViewById(R.id.edit_device_nick_name_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_nickname_field)).setText("ab");
        dialog.findViewById(R.id.action_done).performClick();
        // A two-letter nickname is refused, so the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.device_nickname_field)).setText("Hall tablet");
        dialog.findViewById(R.id.action_done).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save_scene);
        idle();
        // The nickname is stored for the device this test runs as, not for the guest account.
        assertEquals("Hall tablet", db.getDeviceIdNickName(db.getCurrentDeviceId()));
    }

    @Test
    public void aGuestIsAddedTheCredentialsAreMailedAndTheGuestIsDeleted() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        DynamoDBMapper cloud = CloudTestSupport.mapper(HomeAccount.context());
        HomeActivity activity = SettingsTab.start().get();
        GuestInfoFragment guests = (GuestInfoFragment) open(activity, R.id.settings_guests);
        guests.requireView().findViewById(R.id.add_guest_button).performClick();
        idle();
        View add = ((AddNewGuestFragment) top(activity)).requireView();
        // The validity starts at today's date, as the internet time gives it.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        assertEquals(today, ((TextView) add.findViewById(R.id.guest_valid_till_field)).getText().toString());
        // The valid-till picker offers no day before today.
        add.findViewById(R.id.valid_till_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Midnight today in the default time zone is the earliest day the picker allows.
        assertEquals(midnight.getTimeInMillis(), picker.getDatePicker().getMinDate());
        picker.dismiss();

        String guestEmail = "settings.guest" + SUFFIX + "@guest.test";
        setText(add, R.id.guest_name_field, "Guest Visitor");
        setText(add, R.id.guest_email_field, guestEmail);
        setText(add, R.id.guest_mobile_field, "9876500000");
        // Without a room the guest is refused with the code's message.
        add.findViewById(R.id.buttonView).performClick();
        idle();
        // Hosts.dialogText gives the text of the dialog on show, which here carries the no-room
        // message. Its positive button dismisses it before a room is chosen.
        assertTrue(Hosts.dialogText().contains(activity.getString(R.string.please_allocate_atleast_one_room)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        add.findViewById(R.id.add_room_view).performClick();
        android.app.Dialog roomsDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView roomNames = roomsDialog.findViewById(R.id.room_name_list);
        idle();
        // The first room in the list is chosen. The assertion on LIGHT_ID below depends on that
        // room containing the light.
        roomNames.getChildAt(0).performClick();
        roomsDialog.findViewById(R.id.done_action).performClick();
        idle();
        // Every appliance of the chosen room is ticked; the guest may use them all.
        add.findViewById(R.id.buttonView).performClick();
        idle();
        // Valid till today: the code asks before it saves.
        assertTrue(Hosts.dialogText().contains(activity.getString(R.string.guest_validity_not_change)));
        // The guest is valid only until today, so a confirmation is asked first and accepting it
        // lets the save go ahead.
        tapDialog(R.id.positive_action);

        waitFor("the credentials mail", () -> {
            try {
                // The waitFor check cannot throw checked exceptions, so a failed read of the
                // "smtp" records is rethrown as an AssertionError.
                return SettingsTab.records("smtp").contains(guestEmail);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor("the guest saved", () -> db.getAllGuestData().size() == 1);
        GuestData guest = db.getAllGuestData().get(0);
        assertTrue(guest.getGuestDevices().contains(HomeAccount.LIGHT_ID));
        // Cloud guest rows are keyed by the account email and the guest id.
        GuestMapper row = cloud.load(GuestMapper.class, HomeAccount.EMAIL, guest.getGuestId());
        assertEquals(guestEmail, row.getGuestEmailId());
        // The password the store holds for the guest must show in the credentials dialog.
        waitFor("the credentials shown", () -> Hosts.dialogText().contains(guest.getPassWord()));
        tapDialog(R.id.guest_credentials_ok_btn);
        pass(200);

        GuestInfoFragment back = (GuestInfoFragment) top(activity);
        RecyclerView list = back.requireView().findViewById(R.id.guest_info_list);
        idle();
        list.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each guest row opens a popup with its actions, and delete is one of them.
        popup.getContentView().findViewById(R.id.guest_delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete counts as finished only when the guest is gone from both the phone's store
        // and the cloud.
        waitFor("the guest deleted", () -> db.getAllGuestData().isEmpty()
                && cloud.load(GuestMapper.class, HomeAccount.EMAIL, guest.getGuestId()) == null);
    }

    /**
     * A guest deleted from Guests while the steps after the delete fail (the account's
     * Verification row cannot be read here): the guest, gone from the phone's store, is gone from
     * the open list too.
     */
    @Test
    public void aDeletedGuestLeavesTheListWithItsStoredRow() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        db.upsertGuest(new GuestData("1700000001", "Guest Leaving", "gu5678ng", "31-Dec-2030",
                HomeAccount.LIGHT_ID, "leaving@guest.test", "9876500001", "000"));
        HomeActivity activity = SettingsTab.start().get();
        RecyclerView list = ((GuestInfoFragment) open(activity, R.id.settings_guests)).requireView().findViewById(R.id.guest_info_list);
        idle();
        list.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.guest_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait. The checks that follow hold whether the steps after the
        // delete succeeded or not.
        waitFor("the end of the delete", () -> Hosts.dialogText().contains(activity.getString(R.string.unable_to_delete_guest))
                || Hosts.dialogText().contains(activity.getString(R.string.guest_deleted_successfully)));
        assertTrue(db.getAllGuestData().isEmpty());
        // The open list's adapter has dropped the row as well as the store.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * The own QR code and a guest's, shared: each goes out as a content URI of the app's file
     * provider, with read permission granted to the receiving app.
     */
    @Test
    public void sharedQrCodesGoOutAsContentTheReceiverCanRead() throws Exception {
        DatabaseManager db = SettingsTab.signIn();
        db.upsertGuest(new GuestData("1700000002", "Guest Sharing", "gu9012ng", "31-Dec-2030",
                HomeAccount.LIGHT_ID, "sharing@guest.test", "9876500002", "000"));
        // The storage permission is granted first so that sharing a QR code needs no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // A single mail activity is registered for image sends so the share has a target to
        // resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
        HomeActivity activity = SettingsTab.start().get();
        GenerateQrCode qr = (GenerateQrCode) open(activity, R.id.settings_my_qr);
        qr.requireView().findViewById(R.id.share_qr_code).performClick();
        List<Intent> shares = new ArrayList<>();
        // The activity started by the share is a chooser, and the actual send intent is taken from
        // its EXTRA_INTENT.
        shares.add(shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        // The QR screen is popped before Guests is opened from the settings tab again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        RecyclerView list = ((GuestInfoFragment) open(activity, R.id.settings_guests)).requireView().findViewById(R.id.guest_info_list);
        idle();
        list.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.guest_share_button).performClick();
        shares.add(shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        for (Intent share : shares) {
            assertEquals(Intent.ACTION_SEND, share.getAction());
            Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", image.getScheme());
            // The image must come from the app's file provider, whose authority is the package
            // name followed by ".provider".
            assertEquals(activity.getPackageName() + ".provider", image.getAuthority());
            // The read grant on the intent lets the receiving app open that content URI.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }
}
