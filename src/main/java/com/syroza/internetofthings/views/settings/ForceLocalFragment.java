/*
 * Lets the user switch the modules on the current Wi-Fi network between local and IoT connection,
 * and lists each module with its current mode. The apply menu item checks for Wi-Fi and calls
 * setMode. setMode collects the MAC ids for the current SSID, starts the TCP requests in
 * sendMessage and starts a 10 second SetModeTimer. Each answering module, identified by the MAC id
 * in its response, is saved to the database, removed from macIdList and has its row refreshed. Any
 * MAC ids left when the timer ends or a request fails are named in an error alert by timerFinish.
 * onStop then derives the app-wide force-local value from the database.
 */
package com.syroza.internetofthings.views.settings;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.tcp.TCPHelper;
import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.utility.AlertManager;
import com.syroza.internetofthings.utility.CheckForLocal;
import com.syroza.internetofthings.utility.DownloadStatusStringUtil;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.utility.StringExtensionsKt;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;


public final class ForceLocalFragment extends Fragment {

    /**
     * The adapter reads the fragment's moduleList directly, so a change to that list needs a
     * notify call to keep the rows in step.
     */
    public final class ForceLocalModulesAdapter
            extends RecyclerView.Adapter<ForceLocalFragment.ForceLocalModulesAdapter.ForceLocalModuleViewHolder> {

        public int getItemCount() {
            return ForceLocalFragment.this.moduleList.size();
        }

        public void onBindViewHolder(ForceLocalModuleViewHolder forceLocalModuleViewHolder, int position) {
            Master module = ForceLocalFragment.this.moduleList.get(position);
            // Fills the serial-number-to-row map that sendMessage uses to find the row to refresh,
            // so an entry exists only once that row has been bound.
            ForceLocalFragment.this.srNumPosHashMap.put(module.getSerialNumber(), Integer.valueOf(position));
            ((TextView) forceLocalModuleViewHolder.itemView.findViewById(R.id.module_name))
                    .setText(module.getDeviceName());
            Log.e(ForceLocalFragment.this.logTag,
                    "in onBindViewHolder srNum = " + module.getSerialNumber() + "  moduleForceLocal = " + module.getModuleForceLocal());
            // A module value of 1 shows as local, and any other value, including 0, shows as IoT.
            String connectionMode = module.getModuleForceLocal() == 1 ?
                    ForceLocalFragment.this.getString(R.string.connection_local) :
                    ForceLocalFragment.this.getString(R.string.connection_iot);
            ((TextView) forceLocalModuleViewHolder.itemView.findViewById(R.id.connection_mode_text)).setText(connectionMode);
            // Only the first element of the returned pair, an image resource id, is used here.
            int moduleImageId = ModuleSettingsFragment.Companion.getModuleImageAndFragment(module).getFirst().intValue();
            ((ImageView) forceLocalModuleViewHolder.itemView.findViewById(R.id.module_image)).setImageResource(moduleImageId);
        }

        public ForceLocalModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ForceLocalFragment.this.getLayoutInflater().inflate(R.layout.module_force_local_item, parent, false);
            return new ForceLocalModuleViewHolder(itemView);
        }

        public final class ForceLocalModuleViewHolder extends RecyclerView.ViewHolder {
            public ForceLocalModuleViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private final String logTag = "ForceLocal==";
    /**
     * The adapter is created once in the constructor and attached in onViewCreated, so the same
     * adapter is reused when the view is recreated.
     */
    private final ForceLocalModulesAdapter forceLocalModulesAdapter;
    /**
     * Assigned in onViewCreated, so every method that reads it must run after that.
     */
    private DatabaseManager dbManager;
    private final CheckForLocal checkForLocal = new CheckForLocal();
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the running countdown so that a new request, a full set of answers, a failed request
     * or onStop can cancel it.
     */
    private SetModeTimer timerToSetMode;
    private Menu mMenu;
    private ArrayList<Master> moduleList = new ArrayList();
    /**
     * Holds the MAC ids still awaiting an answer. setMode fills it, each response shrinks it, and
     * timerFinish reads it to name the modules that did not answer.
     */
    private ArrayList<String> macIdList = new ArrayList();
    private HashMap<String, Integer> srNumPosHashMap = new HashMap();

    public ForceLocalFragment() {
        forceLocalModulesAdapter = new ForceLocalModulesAdapter();
    }

    private final void checkAndUpdateAppForceLocalValue() {
        int value = 0;
        // The value is 1 when the database's force-local MAC list has at least one entry, and 0
        // when it is empty.
        if (this.dbManager.getAllForceLocalMacList().size() > 0) {
            value = 1;
        }

        this.dbManager.updateAppForceLocalValue("appForceLocal", value);
        Log.e(this.logTag, "updateAppForceLocalValue value = " + value);

        // Character 6 of the profile flag is set to '1' and saved for the account's email before
        // InstantUpdateController.updateProfileData runs.
        String newFlagValue = StringExtensionsKt.put(this.dbManager.getProfileFlag(), 6, '1');
        this.dbManager.updateFlagForProfile(this.dbManager.getEmail(), newFlagValue);

        new InstantUpdateController(requireActivity()).updateProfileData();

        new DownloadStatusStringUtil().updateDownloadStatus(this.dbManager, new ArrayList<>(Arrays.asList("profile")));
        Log.e(this.logTag, "Set TABLE_DEVICEID_STATUS flag..");
    }

    private final boolean checkNetworkConnection() {
        // Only a Wi-Fi connection passes. Any other status shows a short toast in the centre of
        // the screen and returns false.
        if (NetworkConnectionDetector.Companion.getConnectivityStatus(this.requireContext()) == NetworkConnectionDetector.TYPE_WIFI) {
            return true;
        } else {
            Toast generalToast =
                    Toast.makeText(this.getContext(), R.string.no_wifi_conn, Toast.LENGTH_SHORT);
            generalToast.setGravity(Gravity.CENTER, 0, 0);
            generalToast.show();
        }
        return false;
    }

    @SuppressLint({"CheckResult"})
    private final void sendMessage(final int mode) {
        // The dialog stays up until every MAC id has answered or timerFinish runs.
        this.mLoadingDialog.show();
        ArrayList<Observable<String>> threadList = new ArrayList();
        AESEncryption aESEncryption = new AESEncryption();
        for (String macId : this.macIdList) {
            // Each module's serial number is encrypted. The last character of the result is then
            // replaced by the mode digit, so for mode 1 a string ending in X becomes the same
            // string ending in 1.
            String encryptedStr = aESEncryption.encrypt(this.dbManager.getSerialNumberForMacId(macId), "mode");
            // The last character of the encrypted string is replaced by the requested mode
            String encryptedStr2 = encryptedStr.substring(0, encryptedStr.length() - 1);
            final String request = encryptedStr2 + mode;
            Log.d("FORCE_LOCAL==", "request  msg = " + request);
            String ipAddressForSerialNumber = this.dbManager.getIpAddress(macId);
            Log.e(this.logTag, "request = " + request + " ip = " + ipAddressForSerialNumber + " = " + ipAddressForSerialNumber);
            // Each request runs on the io scheduler and delivers to the main thread, so the
            // response handler below can touch the database, the list and the adapter directly.
            threadList.add(new TCPHelper(ipAddressForSerialNumber, 50505, 8000).makeTCPRequestForForceLocal(request, macId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        }

        // merge emits responses from all modules as they arrive. If one request fails, the merged
        // stream ends and the error handler runs, so later answers are not handled.
        Observable.merge(threadList).subscribe(
                response -> {
                    if (response != null) {
                        Log.d("FORCE_LOCAL==", "resp = " + response);
                        // The response is taken as the answering module's MAC id. It maps back to
                        // the module's serial number and is removed from macIdList below.
                        String serialNumber = this.dbManager.getSerialNumberForMacId(response);
                        String masterFlag = this.dbManager.getMasterFlag(serialNumber);
                        // A flag of any length other than five is reset to 00000 before character
                        // 3 is set to '1'.
                        if (masterFlag.length() != 5) {
                            masterFlag = "00000";
                        }
                        String updatedFlag = StringExtensionsKt.put(masterFlag, 3, '1');
                        this.dbManager.updateFlagForMaster(serialNumber, updatedFlag);
                        this.dbManager.updateModuleForceLocalValue(serialNumber, mode);
                        new InstantUpdateController(this.requireActivity()).updateForceLocalValInDynamoDbMasterTable(serialNumber);

                        Log.e(this.logTag, "updateModuleForceLocalValue = " + mode + " updateFlagForMaster = " + updatedFlag);

                        new DownloadStatusStringUtil().updateDownloadStatus(this.dbManager, new ArrayList<>(Arrays.asList("master")));
                        Log.e(this.logTag, "Set TABLE_DEVICEID_STATUS flag..");

                        // The stored Integer is unboxed to get the row to refresh, so the serial
                        // number must have been recorded by onBindViewHolder.
                        int moduleIndex = this.srNumPosHashMap.get(serialNumber);
                        this.moduleList.get(moduleIndex).setModuleForceLocal(mode);
                        this.forceLocalModulesAdapter.notifyItemChanged(moduleIndex);

                        // When the last pending MAC id is removed, both the dialog and the timeout
                        // end, so timerFinish never runs and no alert is shown.
                        if (this.macIdList.size() > 0) {
                            this.macIdList.remove(response);
                        }
                        if (this.macIdList.size() == 0) {
                            this.mLoadingDialog.dismiss();
                            this.timerToSetMode.cancel();
                        }
                    }
                },
                e -> {
                    Log.e(this.logTag, "exception in tcp");
                    e.printStackTrace();
                    // The timer is cancelled before timerFinish runs, so the countdown cannot
                    // later show the alert a second time.
                    if (this.timerToSetMode != null) {
                        this.timerToSetMode.cancel();
                    }
                    this.timerFinish();
                });
    }

    private final void setMode(int mode) {
        this.macIdList = new ArrayList();

        String ssId = this.checkForLocal.getCurrentSsid(this.requireContext());
        ArrayList<String> allMacIdList = this.dbManager.getAllMacIdForSsId(ssId);
        this.macIdList = allMacIdList;
        // When the current SSID has no MAC ids, nothing is sent and the user is asked to connect
        // to the home Wi-Fi.
        if (allMacIdList.size() > 0) {
            if (this.timerToSetMode != null) {
                // An earlier countdown is cancelled so that its onFinish cannot report on this new
                // request.
                this.timerToSetMode.cancel();
            }

            this.sendMessage(mode);
            // Total time and interval are both 10000 ms, so onFinish runs once after ten seconds
            // unless it is cancelled first.
            this.timerToSetMode = new SetModeTimer(10000L, 10000L);
            this.timerToSetMode.start();
        } else {
            AlertManager.Companion.showOkAlert(this.requireContext(), R.string.error, R.string.connect_to_home_wifi);
        }
    }

    private final void setUpMenuVisibility(boolean visible) {
        // mMenu is assigned in onPrepareOptionsMenu, so this depends on that method having run.
        MenuItem item = this.mMenu.findItem(R.id.force_local_item);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private final void timerFinish() {
        this.mLoadingDialog.dismiss();
        // An empty list means every module answered, so only the dialog is dismissed.
        if (this.macIdList.size() > 0) {
            Log.d("FORCE_LOCAL==", "macIdList in timerFinish==" + macIdList);
            StringBuilder errorMsgBuilder = new StringBuilder();
            int i = 0;
            int size = macIdList.size();

            // List the modules that did not answer
            while (i < size) {
                int index = i;
                i++;
                String moduleName = this.dbManager.getDeviceNameForMacId(macIdList.get(index));
                errorMsgBuilder.append(moduleName);
                if (index != macIdList.size() - 1) {
                    errorMsgBuilder.append(", ");
                }
            }
            errorMsgBuilder.append(" " + this.getResources().getString(R.string.not_resp_try_again));
            AlertManager.Companion.showOkAlert(this.requireContext(), this.getResources().getString(R.string.error), errorMsgBuilder.toString());
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_force_local, container, false);
        this.setHasOptionsMenu(true);
        // Swallow clicks so they don't reach the views underneath
        rootView.setOnClickListener(view -> {
        });
        return rootView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.force_local_apply_item) {
            // Mode 0 is IoT, mode 1 is local
            if (((RadioButton) getView().findViewById(R.id.set_iot_radio)).isChecked()) {
                if (checkNetworkConnection()) {
                    this.setMode(0);
                }
            } else if (this.checkNetworkConnection()) {
                this.setMode(1);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        // Hides force_local_item while this fragment is shown, and onStop makes it visible again.
        this.setUpMenuVisibility(false);
    }

    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.force_local));
        }
    }

    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.module_setting);
        }
        this.setUpMenuVisibility(true);
        // Cancelling here stops the countdown from calling timerFinish after the fragment has
        // stopped.
        if (this.timerToSetMode != null) {
            this.timerToSetMode.cancel();
        }
        // Runs on every stop, so the app-wide value and the profile flag are recomputed even when
        // no mode was changed.
        this.checkAndUpdateAppForceLocalValue();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.dbManager = new DatabaseManager(this.requireContext());
        this.mLoadingDialog = new LoadingDialog(this.requireContext(), R.string.sending_data);
        // The list is loaded before the adapter is attached below, so the first layout uses it
        // without a notify call.
        this.moduleList = this.dbManager.getMasterDataForForceLocal();

        int radioId = R.id.set_iot_radio;

        // The IoT radio is checked by default, and an app force-local value of 1 checks the local
        // radio instead.
        if (this.dbManager.getAppForceExecutionValues().getAppForceLocal() == 1) {
            radioId = R.id.set_local_radio;
        }

        ((RadioButton) this.getView().findViewById(radioId)).setChecked(true);
        ((RecyclerView) this.getView().findViewById(R.id.module_list_rv)).setAdapter(this.forceLocalModulesAdapter);
        ((RecyclerView) this.getView().findViewById(R.id.module_list_rv)).setLayoutManager(new LinearLayoutManager(this.getContext()));
    }

    public final class SetModeTimer extends CountDownTimer {
        public SetModeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Dismisses the loading dialog and reports any modules still pending when the
            // countdown ends.
            ForceLocalFragment.this.timerFinish();
        }

        public void onTick(long millisUntilFinished) {
        }
    }
}
