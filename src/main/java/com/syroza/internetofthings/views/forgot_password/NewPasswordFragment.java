/*
 * Lets the user set a new password for the account whose email arrives in the navigation
 * arguments, and validates both text fields before any network work starts. A valid save runs a
 * chain: fetchVerification loads the verification table by email on an IO thread,
 * updateFlagForAllDeviceIds builds a device list from the local database, and
 * updateVerificationTable sends the new password with that list. A Timer started at save time
 * shows a generic error after ten seconds unless passwordUpdated has been set, and each failure
 * branch dismisses the loading dialog and cancels that timer. On success the password is written
 * to the local database and to the LoginPref preferences, and the hosting activity finishes.
 */
package com.syroza.internetofthings.views.forgot_password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchVerificationTable;
import com.syroza.internetofthings.dynamoDbOperations.UpdateVerificationForPasswordChange;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.utility.AlertManager;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.utility.ValidationUtil;
import com.syroza.internetofthings.views.customviews.ButtonView;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.text.StringsKt;

public final class NewPasswordFragment extends Fragment {

    private boolean isPasswordEntered, isConfirmPasswordEntered;

    /**
     * Created in onViewCreated, so it is null until the view exists; the device-status read and
     * the password write both go through it.
     */
    private DatabaseManager dbManager;

    /**
     * Filled from the navigation arguments in onViewCreated; mEmail keys both the verification
     * fetch and the update, while mMobile and mIsEmail are only stored here.
     */
    private String mEmail = "", mMobile = "";
    private boolean mIsEmail;

    /**
     * A new dialog is shown on each valid save and is dismissed by whichever request callback ends
     * that save.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Reset to false before each request and set true only after the update reports done; the
     * Timer reads it to decide whether the timeout alert is needed.
     */
    private boolean passwordUpdated;

    private CountDownTimer timer;



    /**
     * Timeout watchdog whose onTick is empty, so only onFinish has an effect.
     */
    public final class Timer extends CountDownTimer{

        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The timer can outlive the fragment's attachment, so the alert is skipped when there
            // is no activity.
            if (getActivity()!=null){
                getActivity().runOnUiThread(()->{
                    // If the update already succeeded, passwordUpdated is true and no alert
                    // appears; success and failure callbacks also cancel the timer, so normally
                    // onFinish never runs.
                    if (!passwordUpdated){
                        AlertManager.Companion.showOkAlert(NewPasswordFragment.this.getContext(),R.string.error,R.string.something_went_wrong);
                    }
                });
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_password, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbManager=new DatabaseManager(getContext());

        ((TextInputEditText)getView().findViewById(R.id.new_password_field)).setOnFocusChangeListener((v,hasFocus)->{
            // Focus lifts and shrinks the hint icon, and it only returns to rest when focus leaves
            // an empty field, so a typed password keeps the icon raised.
            if(hasFocus) hoverUp();
            else if(((TextInputEditText)getView().findViewById(R.id.new_password_field)).length()==0) settleDown();
        });

        NewPasswordFragmentArgs args = NewPasswordFragmentArgs.Companion.fromBundle(getArguments());
        mEmail = args.getEmail();
        mMobile = args.getMobile();
        mIsEmail = args.isEmail();
        Log.d("frgtPass==","mEmail=="+mEmail);
        ((TextView) getView().findViewById(R.id.reset_password_title)).setText(
                getString(R.string.reset_password_for_email_account,mEmail)
        );

        TextFieldExtensionsKt.setUpWithShowHideText((TextInputEditText) getView().findViewById(R.id.new_password_field),
                (CheckBox)getView().findViewById(R.id.show_hide_text),
                (TextInputEditText) getView().findViewById(R.id.confirm_password_field));

        TextFieldExtensionsKt.setUpClearErrorOnType((TextInputEditText) getView().findViewById(R.id.new_password_field),
                (TextView)getView().findViewById(R.id.new_password_error));
        TextFieldExtensionsKt.setUpClearErrorOnType((TextInputEditText) getView().findViewById(R.id.confirm_password_field),
                (TextView)getView().findViewById(R.id.confirm_password_error));

        // The hint popup starts hidden; tapping the icon swaps it for the popup, and any touch on
        // the screen swaps them back.
        getView().findViewById(R.id.password_hint_popup).setVisibility(View.GONE);
        ((ImageView)getView().findViewById(R.id.password_hint)).setOnClickListener((v -> {
            getView().findViewById(R.id.password_hint_popup).setVisibility(View.VISIBLE);
            ((ImageView)getView().findViewById(R.id.password_hint)).setVisibility(View.GONE);
        }));
        getView().findViewById(R.id.screen).setOnTouchListener((v,e)->{
            getView().findViewById(R.id.password_hint_popup).setVisibility(View.GONE);
            ((ImageView)getView().findViewById(R.id.password_hint)).setVisibility(View.VISIBLE);
            // Returning false leaves the touch unconsumed, so the views underneath still receive
            // it.
            return false;
        });

        ((ButtonView)getView().findViewById(R.id.save_button)).setOnClickListener(v -> {
            // Only the new password is trimmed; the confirmation is compared untrimmed, so " abc1"
            // typed in both fields becomes "abc1" against " abc1" and fails the match.
            String pass = StringsKt.trim(String.valueOf(((TextInputEditText)getView().findViewById(R.id.new_password_field)).getText())).toString();
            String confirmPass = String.valueOf(((TextInputEditText)getView().findViewById(R.id.confirm_password_field)).getText());
            // Checks stop at the first failing field, so the confirm error only shows once the
            // password itself passes validation.
            if (!ValidationUtil.Companion.validatePassword(pass)){
                ((TextView)getView().findViewById(R.id.new_password_error)).setVisibility(View.VISIBLE);
            }else if (!pass.equals(confirmPass)){
                ((TextView)getView().findViewById(R.id.confirm_password_error)).setVisibility(View.VISIBLE);
            }else{
                mLoadingDialog = new LoadingDialog(NewPasswordFragment.this.getContext(), R.string.updating_password);
                mLoadingDialog.show();
                // Cleared before the request so a success from an earlier save cannot suppress
                // this save's timeout alert.
                passwordUpdated = false;
                fetchVerification(pass);
                // Callbacks are delivered on the main thread, which is busy in this click handler,
                // so the timer is always assigned before any callback tries to cancel it.
                timer = new Timer(10000,10000);
                timer.start();
            }
        });

    }


    @SuppressLint("CheckResult")
    private void fetchVerification(String password) {

        // Only the exact string "success" continues to the device update; any other result, like
        // an error, ends with the database-access alert.
        Observable.fromCallable(() -> new FetchVerificationTable(getContext()).fetchVerificationTable(mEmail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((result) -> {

            if (result.equals("success")) {

                updateFlagForAllDeviceIds(password);

            } else {
                // Delivery is already on the main thread, so runOnUiThread runs the action at
                // once; the activity check skips cleanup and alert when the fragment is detached.
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        if (mLoadingDialog != null) mLoadingDialog.dismiss();
                        if (timer != null) timer.cancel();
                        AlertManager.Companion.showOkAlert(getContext(), R.string.error, R.string.unable_to_accessdb);
                    });


            }
        }, error -> {

            // Same cleanup as a non-success result, so the dialog and timer never stay active
            // after a failed fetch.
            Log.e("verifyTab==", "FETCH FAILED");
            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                if (mLoadingDialog != null) mLoadingDialog.dismiss();
                if (timer != null) timer.cancel();
                AlertManager.Companion.showOkAlert(getContext(), R.string.error, R.string.unable_to_accessdb);
            });

            error.printStackTrace();

        });

    }


    private void hoverUp() {
        // Shifts the hint icon left by a ninth of the field's width and up by half its height
        // while scaling to 0.8; a 900 by 120 px field gives shifts of -100 and -60 px over 200 ms.
        getView().findViewById(R.id.password_hint).animate()
                .translationX(-((TextInputEditText) getView().findViewById(R.id.new_password_field)).getWidth()/9f)
                .translationY(-((TextInputEditText) getView().findViewById(R.id.new_password_field)).getHeight()/2f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(200)
                .start();
    }

    private void settleDown() {
        // Restores the translation and scale that hoverUp changed.
        getView().findViewById(R.id.password_hint).animate()
                .translationX(0)
                .translationY(0)
                .scaleX(1)
                .scaleY(1)
                .setDuration(200)
                .start();
    }

    @SuppressLint("HardwareIds")
    private void updateFlagForAllDeviceIds(String password){

        // A null or empty result skips the loop below, and an empty list is still sent to the
        // update.
        ArrayList<DeviceIdSatus> allDeviceStatusData = dbManager.getDeviceIdStatusData();

        // Compared against each stored device id to tell this device apart from the account's
        // other devices.
        String myDeviceID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        ArrayList<DeviceIdSatus> deviceStatusListToUpdate = new ArrayList<>();

        boolean isNotEmpty = allDeviceStatusData==null || allDeviceStatusData.isEmpty()?false:true;

        if (isNotEmpty && allDeviceStatusData.size() > 0) {
            for (DeviceIdSatus deviceStatus : allDeviceStatusData) {
                DeviceIdSatus statusToUpdate = null;
                // every other device of the account is flagged; this device keeps its flag
                if (!Objects.equals(deviceStatus.getDeviceId(), myDeviceID)) {
                    // A new object is built instead of editing the stored row, copying the id and
                    // token, setting the type to ANDROID and applying the fixed flag value.
                    statusToUpdate = new DeviceIdSatus();
                    statusToUpdate.setDeviceId(deviceStatus.getDeviceId());
                    statusToUpdate.setDeviceType("ANDROID");
                    statusToUpdate.setToken(deviceStatus.getToken());
                    statusToUpdate.setFlagStatus("44444444444");
                } else {
                    statusToUpdate = new DeviceIdSatus();
                    statusToUpdate.setDeviceId(deviceStatus.getDeviceId());
                    statusToUpdate.setDeviceType("ANDROID");
                    statusToUpdate.setToken(deviceStatus.getToken());
                    // The current device's row is rebuilt the same way but keeps its existing
                    // flag.
                    statusToUpdate.setFlagStatus(deviceStatus.getFlagStatus());
                }

                statusToUpdate.setDeviceNickName(deviceStatus.getDeviceNickName());

                deviceStatusListToUpdate.add(statusToUpdate);
            }

        }
        // Runs on the main thread, from fetchVerification's result callback.
        updateVerificationTable(password,deviceStatusListToUpdate);
    }

    @SuppressLint("CheckResult")
    public final void updateVerificationTable(String updatedPassword,ArrayList<DeviceIdSatus> deviceIdWithStatus) {


        UpdateVerificationForPasswordChange updateTable = new UpdateVerificationForPasswordChange(NewPasswordFragment.this.getContext());

        // The returned Observable is subscribed on Schedulers.io with results delivered on the
        // main thread, so the database and preference writes below run on the main thread.
        updateTable.updateVerificationtableForPasswordChange(
                updatedPassword, deviceIdWithStatus, mEmail)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe((result) -> {
                    // The dialog and timer are cleared for any result before it is checked, so a
                    // result other than done still stops the timeout.
                    if(NewPasswordFragment.this.getActivity()!=null) NewPasswordFragment.this.getActivity().runOnUiThread(() -> {
                        if (mLoadingDialog != null) mLoadingDialog.dismiss();
                        if (timer!=null && timer!=null) timer.cancel();

                    });

                    // Only the string "done" counts as success; null or any other value shows the
                    // generic error.
                    if (result != null && result.equals("done")) {

                        // Local state changes only after the remote update reports done, so a
                        // remote failure leaves the stored password as it was.
                        dbManager.updatePassword(updatedPassword);

                        // Storing data into SharedPreferences
                        SharedPreferences.Editor pref = NewPasswordFragment.this.getActivity().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit();
                        pref.putString("password", updatedPassword);
                        // commit writes synchronously, so the new password is stored before the
                        // activity is finished below.
                        pref.commit();

                        if (!deviceIdWithStatus.isEmpty() && deviceIdWithStatus.size() > 0)
                            for (DeviceIdSatus deviceStatus : deviceIdWithStatus) {

                                // Each rebuilt row, flagged or not, is written back so the local
                                // rows match what was sent to the verification table.
                                dbManager.upsertDeviceIdStatus(deviceStatus);

                            }
                        // Marks this save as complete for the Timer, whose onFinish alert is
                        // skipped when this is true.
                        passwordUpdated = true;
                        if(getActivity()!=null) getActivity().runOnUiThread(()->{
                            // The success alert is shown with a dismiss time of 500, and the
                            // Handler posts finish on the main looper 1000 ms later, again only if
                            // the fragment is still attached.
                            AlertManager.Companion.showSelfDismissAlertFor(getActivity(), R.string.success, R.string.password_updated_successfully, 500);
                            new Handler().postDelayed(()->{
                                if(getActivity()!=null)getActivity().finish();
                            },1000);
                        });

                    } else if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> AlertManager.Companion.showOkAlert(getContext(), R.string.error, R.string.something_went_wrong));
                    }
                }, error -> {
                    // Same cleanup as a non-done result, but with the database-access alert; no
                    // local password or device data is touched.
                    error.printStackTrace();
                    if(NewPasswordFragment.this.getActivity()!=null) NewPasswordFragment.this.getActivity().runOnUiThread(() -> {
                        if(mLoadingDialog !=null)mLoadingDialog.dismiss();
                        if (timer != null) timer.cancel();
                        AlertManager.Companion.showOkAlert(getContext(), R.string.error, R.string.unable_to_accessdb);
                    });
                    Log.e("verifyTab==", "UPDATE FAILED");

                });

    }

}
