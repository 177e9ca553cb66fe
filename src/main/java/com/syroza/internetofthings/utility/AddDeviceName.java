/*
 * Asks the user to name this phone when its stored device-id record has no usable nickname. The
 * check looks up the record by the Android ID; when the record has a device ID but its nickname is
 * null or "NA", a dialog opens that cannot be cancelled from outside and is prefilled with the
 * Bluetooth adapter name. Done saves the trimmed name, marks "deviceIdStatus" in the download
 * status and starts a verification fetch for the stored email. Cancel closes the dialog and, when
 * the adapter name is readable, saves the prefilled name through the same three steps.
 */
package com.syroza.internetofthings.utility;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchUpdateVerificationTable;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.google.android.material.textfield.TextInputEditText;

import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class AddDeviceName {
    private final Context mContext;
    private final com.syroza.internetofthings.database.DatabaseManager dbManager;

    public AddDeviceName(Context mContext) {
        this.mContext = mContext;
        dbManager = new DatabaseManager(this.mContext);
    }

    public final void checkIfDeviceNickNamePresentInDb() {
        String currentDeviceId = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
        DeviceIdSatus deviceIdSatus = dbManager.getDeviceIdStatusDataForDeviceId(currentDeviceId);

        // The lookup result is dereferenced directly, so it must not be null. A record whose
        // device ID is null skips the dialog.
        if(!(deviceIdSatus.getDeviceId() == null) && (deviceIdSatus.getDeviceNickName() == null || deviceIdSatus.getDeviceNickName().equals("NA"))){
            //ask user for device name.
            showDialogToAddDeviceNickName();
        }
    }

    public final Context getMContext() {
        return mContext;
    }

    public final void showDialogToAddDeviceNickName() {
        final Dialog dialog = new Dialog((mContext));
        dialog.setContentView(R.layout.add_device_nickname_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        Window window1 = dialog.getWindow();
        if (window1 != null) {
            window1.setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextInputEditText deviceNickName = dialog.findViewById(R.id.device_nickname_field);
        TextView errorText = dialog.findViewById(R.id.device_name_error_txt);
        TextFieldExtensionsKt.setUpClearErrorOnType( deviceNickName, errorText);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String deviceName;
        // From Android 12 (S), reading the adapter name needs the runtime BLUETOOTH_CONNECT
        // permission (0 is PERMISSION_GRANTED); earlier versions need no check. Without an adapter
        // or the permission, the field starts empty. deviceName is final so both click lambdas can
        // capture it.
        if (bluetoothAdapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(mContext, "android.permission.BLUETOOTH_CONNECT") == 0)) {
            deviceName = bluetoothAdapter.getName();
        } else {
            deviceName = "";
        }
        ((TextInputEditText)dialog.findViewById(R.id.device_nickname_field)).setText( deviceName);
        ((TextInputEditText)dialog.findViewById(R.id.device_nickname_field)).setSelection(String.valueOf(((TextInputEditText)dialog.findViewById(R.id.device_nickname_field)).getText()).length());
        ((TextInputEditText)dialog.findViewById(R.id.device_nickname_field)).requestFocus();

        ((Button)dialog.findViewById(R.id.action_done)).setOnClickListener(view -> {
            String nickName = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText)dialog.findViewById(R.id.device_nickname_field)).getText())).toString();
            // Length is checked after trimming, so "  ab " becomes "ab" (2 characters), shows the
            // error, and leaves the dialog open.
            if (nickName.length() == 0 || nickName.length() < 3) {
                ((TextView)dialog.findViewById(R.id.device_name_error_txt)).setText(this.mContext.getString(R.string.enter_atleast_3_characters));
                ((TextView)dialog.findViewById(R.id.device_name_error_txt)).setVisibility(View.VISIBLE);
                return;
            }

            // The key is the dbManager's current device ID, not the Android ID read in
            // checkIfDeviceNickNamePresentInDb.
            this.dbManager.updateDeviceNickNameForDeviceId(this.dbManager.getCurrentDeviceId(), nickName);
            (new DownloadStatusStringUtil()).updateDownloadStatus(this.dbManager,
                    CollectionsKt.arrayListOf(new String[]{"deviceIdStatus"}));
            (new FetchUpdateVerificationTable(this.mContext)).fetchVerification(this.dbManager.getEmail());
            dialog.dismiss();
        });
        ((Button)dialog.findViewById(R.id.action_cancel)).setOnClickListener(view -> {
            dialog.dismiss();

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // This check has no SDK-version branch, unlike the prefill, and without an adapter or
            // the permission nothing is saved on cancel.
            if (adapter == null || ContextCompat.checkSelfPermission(this.mContext, "android.permission.BLUETOOTH_CONNECT") != 0) {
                 return;
            }
            adapter.getName();

            // keeps the adapter name shown when the dialog was opened
            this.dbManager.updateDeviceNickNameForDeviceId(this.dbManager.getCurrentDeviceId(), deviceName);
            (new DownloadStatusStringUtil()).updateDownloadStatus(this.dbManager,
                    CollectionsKt.arrayListOf(new String[]{"deviceIdStatus"}));
            (new FetchUpdateVerificationTable(this.mContext)).fetchVerification(this.dbManager.getEmail());
        });
        dialog.show();
    }
}
