/*
 * Shows a guest user's details read from the local DatabaseManager and lets them rename the
 * current device through a dialog. The guest fields are filled once in onViewCreated, and the
 * nickname field on the screen is disabled, so it can only change through the edit button's
 * dialog. The dialog's Done copies a trimmed name of at least three characters into the screen
 * field, and Cancel writes back the text the dialog was opened with. Nothing is stored until the
 * save menu item runs saveData. saveData writes the nickname only if it differs from the stored
 * one, then starts a verification fetch for the account email.
 */
package com.syroza.internetofthings.views.settings;

import kotlin.text.StringsKt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchUpdateVerificationTable;
import com.syroza.internetofthings.models.GuestData;
import com.syroza.internetofthings.utility.DownloadStatusStringUtil;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class PersonalInfoGuestFragment extends Fragment {
    /**
     * Created in onViewCreated; the save path and the change check both read and write through it.
     */
    private DatabaseManager mDbManager;

    /**
     * Trims the screen field's text and compares it with the stored nickname of the current
     * device. When they differ, it also marks the "deviceIdStatus" entry through
     * DownloadStatusStringUtil before returning true, so calling it has a side effect, not just a
     * check.
     */
    private final boolean checkIfChangesDoneInDeviceNickname() {
        int deviceNicknameField = R.id.device_nickname_field;
        boolean ischanged = false;
        String deviceNickNameFromUi = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText)this.getView().findViewById(deviceNicknameField)).getText())).toString();
        DatabaseManager dbManager = this.mDbManager;
        Intrinsics.checkNotNull(dbManager);
        DatabaseManager dbManagerForId = this.mDbManager;
        Intrinsics.checkNotNull(dbManagerForId);
        // A stored nickname of null never equals the UI string, so a device with no nickname
        // counts as changed even when the field is empty.
        if (!deviceNickNameFromUi.equals(dbManager.getDeviceIdNickName(dbManagerForId.getCurrentDeviceId()))) {
            DownloadStatusStringUtil statusUtil = new DownloadStatusStringUtil();
            dbManager = this.mDbManager;
            Intrinsics.checkNotNull(dbManager);
            // The status update happens here, ahead of the database write in saveData.
            statusUtil.updateDownloadStatus(dbManager, CollectionsKt.arrayListOf(new String[]{"deviceIdStatus"}));
            ischanged = true;
        }

        return ischanged;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scene_save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info_guest, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reuses the scene save menu; only its save item triggers a save, and any other item is
        // reported as not handled.
        if (item.getItemId() == R.id.menu_save_scene) {
            saveData();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        HomeActivity activity = (HomeActivity)this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.personal_details);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        HomeActivity activity = (HomeActivity)this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.bottom_settings);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the fragment so onCreateOptionsMenu is called and the save item appears.
        this.setHasOptionsMenu(true);
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        this.mDbManager = new DatabaseManager(context);
        DatabaseManager dbManager = this.mDbManager;
        Intrinsics.checkNotNull(dbManager);
        // Reads the first guest record; this expects at least one guest row, and an empty list
        // throws here.
        GuestData guestData = dbManager.getAllGuestData().get(0);
        int viewId = R.id.user_name_field;
        ((TextInputEditText)this.getView().findViewById(viewId)).setText(guestData.getName());
        viewId = R.id.email_field;
        TextInputEditText emailField = (TextInputEditText)this.getView().findViewById(viewId);
        dbManager = this.mDbManager;
        // The account email (not the guest email) fills this field, read from the database
        // manager.
        emailField.setText(dbManager != null ? dbManager.getEmail() : null);
        viewId = R.id.mobile_number_field;
        ((TextInputEditText)this.getView().findViewById(viewId)).setText(guestData.getGuestMobileNumber());
        viewId = R.id.guest_email_field;
        ((TextInputEditText)this.getView().findViewById(viewId)).setText(guestData.getGuestEmailId());
        viewId = R.id.validity_field;
        ((TextInputEditText)this.getView().findViewById(viewId)).setText(guestData.getValidity());
        viewId = R.id.device_nickname_field;
        ((TextInputEditText)this.getView().findViewById(viewId)).setEnabled(false);
        TextInputEditText nicknameField = (TextInputEditText)this.getView().findViewById(viewId);
        TextView errorText = (TextView)this.getView().findViewById(R.id.device_nick_name_error_txt);
        // Clears the nickname error text once the user types in the field.
        TextFieldExtensionsKt.setUpClearErrorOnType(nicknameField, errorText);
        dbManager = this.mDbManager;
        Intrinsics.checkNotNull(dbManager);
        DatabaseManager dbManagerForId = this.mDbManager;
        Intrinsics.checkNotNull(dbManagerForId);
        // The edit listener opens the dialog with the screen field's current text, so a value set
        // by an earlier Done is kept.
        final String deviceNickName = dbManager.getDeviceIdNickName(dbManagerForId.getCurrentDeviceId());
        boolean isEmpty = deviceNickName == null || deviceNickName.length() == 0;

        // With no stored nickname the field keeps its layout default.
        if (!isEmpty) {
            ((TextInputEditText)this.getView().findViewById(viewId)).setText(deviceNickName);
        }

        ((ImageView)this.getView().findViewById(R.id.edit_device_nick_name_btn)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Passes the field's text as it is now (possibly a name chosen but not yet saved)
                // so the dialog starts from it and Cancel can restore it.
                PersonalInfoGuestFragment.this.showDialogToAddDeviceNickName(String.valueOf(((TextInputEditText)PersonalInfoGuestFragment.this.getView().findViewById(R.id.device_nickname_field)).getText()));
            }
        });
    }

    /**
     * Runs only through the save menu item; when the nickname is unchanged nothing is written and
     * no verification fetch starts.
     */
    public final void saveData() {
        if (this.checkIfChangesDoneInDeviceNickname()) {
            DatabaseManager dbManager = this.mDbManager;
            Intrinsics.checkNotNull(dbManager);
            DatabaseManager dbManagerForId = this.mDbManager;
            Intrinsics.checkNotNull(dbManagerForId);
            String nickNameFromUI = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText)this.getView().findViewById(R.id.device_nickname_field)).getText())).toString();
            // The trimmed screen text is written for the current device id, matching the value the
            // change check compared.
            dbManager.updateDeviceNickNameForDeviceId(dbManagerForId.getCurrentDeviceId(), nickNameFromUI);
            FragmentActivity activity = this.getActivity();
            Intrinsics.checkNotNull(activity);
            FetchUpdateVerificationTable verificationTable = new FetchUpdateVerificationTable(activity);
            DatabaseManager emailDbManager = this.mDbManager;
            Intrinsics.checkNotNull(emailDbManager);
            // Verification is fetched for the account email after the local update, using the host
            // activity as context.
            verificationTable.fetchVerification(emailDbManager.getEmail());
        }
    }

    /**
     * Builds a full-width dialog on a transparent background for editing the nickname. deviceName
     * is the screen text at open time and is what Cancel writes back.
     */
    public final void showDialogToAddDeviceNickName(String deviceName) {
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.add_device_nickname_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Neither Back nor an outside tap closes the dialog, so it closes only through Done or
        // Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final int deviceNicknameField = R.id.device_nickname_field;
        // The dialog layout reuses the device_nickname_field id, so dialog.findViewById reaches
        // the dialog's input while getView().findViewById reaches the screen's field.
        TextInputEditText nicknameField = (TextInputEditText)dialog.findViewById(deviceNicknameField);
        TextView errorText = (TextView)dialog.findViewById(R.id.device_name_error_txt);
        TextFieldExtensionsKt.setUpClearErrorOnType(nicknameField, errorText);
        ((TextInputEditText)dialog.findViewById(deviceNicknameField)).setText(deviceName);
        ((Button)dialog.findViewById(R.id.action_done)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                String deviceNickName = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText)dialog.findViewById(deviceNicknameField)).getText())).toString();
                boolean isEmpty = deviceNickName == null || deviceNickName.length() == 0;

                // The trimmed text must have at least 3 characters: "  ab " trims to "ab" (length
                // 2) and shows the error, while " abc " trims to "abc" and is accepted.
                if (!isEmpty && deviceNickName.length() >= 3) {
                    ((TextInputEditText)PersonalInfoGuestFragment.this.getView().findViewById(deviceNicknameField)).setText(deviceNickName);
                    dialog.dismiss();
                } else {
                    TextView errorView = (TextView)dialog.findViewById(R.id.device_name_error_txt);
                    Context context = PersonalInfoGuestFragment.this.getContext();
                    Intrinsics.checkNotNull(context);
                    errorView.setText(context.getString(R.string.enter_atleast_3_characters));
                    ((TextView)dialog.findViewById(R.id.device_name_error_txt)).setVisibility(View.VISIBLE);
                }

            }
        });
        ((Button)dialog.findViewById(R.id.action_cancel)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ((TextInputEditText)PersonalInfoGuestFragment.this.getView().findViewById(R.id.device_nickname_field)).setText(deviceName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
