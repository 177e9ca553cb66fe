/*
 * Runs an Android background service that, once the internet is reachable, fetches remote tables,
 * uploads changed local rows in batches, updates a verification record and then stops itself.
 * onStartCommand sets up FetchTables and DatabaseManager and either starts fetching or starts a
 * one-second retry timer. FetchTables reports back through fetchTableResultListenerCalled, which
 * picks the next step from its result string. Uploads flow from calculateTablesThatNeedToBeUpdated
 * to updateDynamoDb to updateVerificationTable, and a failure at these stages falls back to
 * startTimer, which retries the whole sync from the fetch. The syncingStarted flag, shared by the
 * timer, the handler callbacks and the fetch listener, keeps a second fetch from starting until
 * the listener clears it.
 */
package com.syroza.internetofthings.service;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;


import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.BatchOperations;
import com.syroza.internetofthings.dynamoDbOperations.FetchTables;
import com.syroza.internetofthings.dynamoDbOperations.UpdateVerificationTable;
import com.syroza.internetofthings.utility.CheckInternetConnection;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartOne;
import com.syroza.internetofthings.views.configuration.ConfigurationActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;



public final class DataSyncingService
extends Service
implements FetchTables.FetchTableResultListener {
    private DatabaseManager mDbManager;
    private FetchTables mFetchTables;
    private String currentDeviceId;
    private boolean isTimerRunning;
    private Timer mTimer;
    /**
     * Bound to the main looper, so the delayed internet checks posted from onStartCommand and from
     * the timer thread run on the main thread; onDestroy clears any that are still pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String TAG = "SERVICE==";
    /**
     * Set when a fetch is triggered and cleared only in fetchTableResultListenerCalled; while it
     * is true startSyncing returns at once, so overlapping timer ticks cannot trigger the fetch
     * twice.
     */
    private boolean syncingStarted;

    /**
     * calledFrom only labels the log line: "1" from the start path, "2" from the timer path.
     * mFetchTables is assigned in onStartCommand, so calling this before that throws.
     */
    private final void startSyncing(String calledFrom) {
        if (this.syncingStarted) return;
        this.syncingStarted = true;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("syncing started , calledFrom ==");
        stringBuilder.append(calledFrom);
        stringBuilder.append("syncingStarted == ");
        stringBuilder.append(this.syncingStarted);
        Log.d(this.TAG, stringBuilder.toString());
        FetchTables fetchTables = this.mFetchTables;
        if (fetchTables == null) {
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it is never reached; the same pattern guards every mDbManager read below.
            Intrinsics.throwUninitializedPropertyAccessException("mFetchTables");
            fetchTables = null;
        }
        fetchTables.triggerFetching("DataSync Service");
    }

    /**
     * Builds the lists of remote tables to batch-save and batch-delete. Positions 1 to 8 of
     * flagValue select Profile, Master, ModuleData, Room, Scene, Schedule, LocationRules and
     * Guest. A selected table joins a list only when matching local rows exist. flagValue needs at
     * least nine characters or charAt throws.
     */
    public final void calculateTablesThatNeedToBeUpdated(String flagValue, boolean addVerification) {
        Intrinsics.checkNotNullParameter(flagValue, "flagValue");
        DatabaseManager dbManager;
        // Example: flagValue "01001000000" selects Profile and Room; with a profile to upload and
        // one room row flagged 2 and none flagged 1, save is [Profile] and delete is [Room], plus
        // UIData if its flag is 1.
        ArrayList<String> mTablesToBatchSave = new ArrayList<>();
        ArrayList<String> mTablesToBatchDelete = new ArrayList<>();
        Log.d(this.TAG, " in calculateTablesThatNeedToBeUpdated called");
        // Verification is put first in the save list only on the "uploadALL" path.
        if (addVerification) {
            mTablesToBatchSave.add("Verification");
        }
        // Each position of flagValue marks one table; local rows with flag 1 are saved, flag 2 deleted.
        if (flagValue.charAt(1) == '1') {
            mTablesToBatchSave.add("Profile");
        }
        if (flagValue.charAt(2) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            // Master is only ever saved, never deleted, and only when at least one Master row has
            // flag 1.
            if (dbManager.getMasterData(1).size() > 0) {
                mTablesToBatchSave.add("Master");
            }
        }
        if (flagValue.charAt(3) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> applianceSerialsToSave = dbManager.getSerialNumListFromAppliancesTable(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> applianceSerialsToDelete = dbManager.getSerialNumListFromAppliancesTable(2);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> sceneControllerSerialsToSave = dbManager.getSerialNumListFromSceneControllerTable(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> sceneControllerSerialsToDelete = dbManager.getSerialNumListFromSceneControllerTable(2);
            // ModuleData merges appliance and scene controller rows: a flagged-1 serial in either
            // table adds it to the save list and a flagged-2 serial adds it to the delete list, so
            // it can appear in both.
            if (applianceSerialsToSave.size() > 0 || sceneControllerSerialsToSave.size() > 0) {
                mTablesToBatchSave.add("ModuleData");
            }
            if (applianceSerialsToDelete.size() > 0 || sceneControllerSerialsToDelete.size() > 0) {
                mTablesToBatchDelete.add("ModuleData");
            }
        }
        if (flagValue.charAt(4) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<?> roomIdsToSave = dbManager.getDistinctRoomIds(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<?> roomIdsToDelete = dbManager.getDistinctRoomIds(2);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("roomIdsFlag1== ");
            stringBuilder.append(roomIdsToSave.size());
            stringBuilder.append(" roomIdsFlag2 == ");
            stringBuilder.append(roomIdsToDelete.size());
            Log.d(this.TAG, stringBuilder.toString());
            if (roomIdsToSave.size() > 0) {
                mTablesToBatchSave.add("Room");
            }
            if (roomIdsToDelete.size() > 0) {
                mTablesToBatchDelete.add("Room");
            }
        }
        if (flagValue.charAt(5) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> sceneIdsToSave = dbManager.getSceneDistinctIds(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> sceneIdsToDelete = dbManager.getSceneDistinctIds(2);
            if (sceneIdsToSave.size() > 0) {
                mTablesToBatchSave.add("Scene");
            }
            if (sceneIdsToDelete.size() > 0) {
                mTablesToBatchDelete.add("Scene");
            }
        }
        if (flagValue.charAt(6) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> scheduleIdsToSave = dbManager.getScheduleDistinctIds(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> scheduleIdsToDelete = dbManager.getScheduleDistinctIds(2);
            if (scheduleIdsToSave.size() > 0) {
                mTablesToBatchSave.add("Schedule");
            }
            if (scheduleIdsToDelete.size() > 0) {
                mTablesToBatchDelete.add("Schedule");
            }
        }
        if (flagValue.charAt(7) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            DatabaseManager deviceIdManager = this.mDbManager;
            if (deviceIdManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                deviceIdManager = null;
            }
            // Location rules are queried with 3 for the current device id rather than with 1 or 2;
            // a non-empty result leads to a second query that decides the save, while an empty
            // first result puts LocationRules in the delete list.
            ArrayList<?> locationRuleDistinctIds = dbManager.getLocationRuleDistinctIds(deviceIdManager.getCurrentDeviceId(), 3);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("allRuleData.size in Data Syncing Service == ");
            stringBuilder.append(locationRuleDistinctIds.size());
            Log.d(this.TAG, stringBuilder.toString());
            if (locationRuleDistinctIds.size() > 0) {
                dbManager = this.mDbManager;
                if (dbManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                    dbManager = null;
                }
                deviceIdManager = this.mDbManager;
                if (deviceIdManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                    deviceIdManager = null;
                }
                ArrayList<?> locationRuleIds = dbManager.getLocationRuleDistinctIds(deviceIdManager.getCurrentDeviceId(), 3);
                if (locationRuleIds.size() > 0) {
                    mTablesToBatchSave.add("LocationRules");
                }
            } else {
                mTablesToBatchDelete.add("LocationRules");
            }
        }
        if (flagValue.charAt(8) == '1') {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> guestIdsToSave = dbManager.getDistinctGuestIds(1);
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            ArrayList<String> guestIdsToDelete = dbManager.getDistinctGuestIds(2);
            if (guestIdsToSave.size() > 0) {
                mTablesToBatchSave.add("Guest");
            }
            if (guestIdsToDelete.size() > 0) {
                mTablesToBatchDelete.add("Guest");
            }
        }
        dbManager = this.mDbManager;
        if (dbManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
            dbManager = null;
        }
        // UIData is checked whatever flagValue holds, which is how the all-zero flag from the
        // stop_service path can still upload UI data.
        if (dbManager.getUIDataFlag() == 1) {
            mTablesToBatchSave.add("UIData");
        }
        // Hands the database a map from position 6 to '0' for the current device's download status
        // before any upload starts.
        HashMap<Integer, Character> downloadStatus = new HashMap<>();
        downloadStatus.put(6, '0');
        dbManager = this.mDbManager;
        if (dbManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
            dbManager = null;
        }
        DatabaseManager deviceIdManager = this.mDbManager;
        if (deviceIdManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
            deviceIdManager = null;
        }
        dbManager.updateCurrentDeviceIdDownloadStatus(deviceIdManager.getCurrentDeviceId(), downloadStatus);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" mTablesToBatchSave== ");
        stringBuilder.append(mTablesToBatchSave);
        stringBuilder.append(" mTablesToBatchDelete == ");
        stringBuilder.append(mTablesToBatchDelete);
        Log.d(this.TAG, stringBuilder.toString());
        // With both lists empty the batch upload is skipped and the verification table is updated
        // directly.
        if (mTablesToBatchSave.size() <= 0) {
            if (mTablesToBatchDelete.size() <= 0) {
                Log.d(this.TAG, "nothing to upload so update verification table");
                this.updateVerificationTable();
                return;
            }
        }
        this.updateDynamoDb(mTablesToBatchSave, mTablesToBatchDelete);
    }

    @Override
    public void fetchTableResultListenerCalled(String result, String uploadFlag) {
        Intrinsics.checkNotNullParameter(result, "result");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("in fetchTableResultListenerCalled result ==");
        stringBuilder.append(result);
        Log.d(this.TAG, stringBuilder.toString());
        this.syncingStarted = false;
        DatabaseManager dbManager;
        if (StringsKt.contains(result, "exception", false)) {
            this.startTimer();
        } else if (result.equals("success")) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("in fetchTableResultListenerCalled uploadFlag ==");
            stringBuilder.append(uploadFlag);
            Log.d(this.TAG, stringBuilder.toString());
            // With rollId 1 and a flag string, changed tables are uploaded without Verification;
            // with rollId 2 only the verification table is updated. With rollId 1 and a null flag
            // neither step runs.
            if (uploadFlag != null) {
                dbManager = this.mDbManager;
                if (dbManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                    dbManager = null;
                }
                if (dbManager.getRollId() == 1) {
                    this.calculateTablesThatNeedToBeUpdated(uploadFlag, false);
                    return;
                }
            }
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            if (dbManager.getRollId() == 2) {
                this.updateVerificationTable();
            }
        } else if (Intrinsics.areEqual(result, "uploadALL")) {
            if (uploadFlag != null) {
                this.calculateTablesThatNeedToBeUpdated(uploadFlag, true);
            }
        } else if (result.equals("stop_service")) {
            dbManager = this.mDbManager;
            if (dbManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                dbManager = null;
            }
            if (dbManager.getUIDataFlag() == 1) {
                // Eleven zeros select no flagged table, so only UIData enters the save list and
                // the upload then goes on to the verification update.
                this.calculateTablesThatNeedToBeUpdated("00000000000", false);
            } else {
                this.stopSerivce(false);
            }
        } else if (Intrinsics.areEqual(result, "logout")) {
            this.stopSerivce(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer ends its ticks, and removing the handler callbacks keeps a pending
        // internet check from calling startSyncing after destruction.
        super.onDestroy();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onDestroy of DataSyncing Service is called");
        Log.d(this.TAG, stringBuilder.toString());
        HomeActivity.Companion.setDataSyncingInProgress(false);
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        this.mHandler.removeCallbacksAndMessages(null);
        this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HomeActivity.Companion.setDataSyncingInProgress(true);
        this.mFetchTables = new FetchTables(this);
        this.mFetchTables.setMFetchTableResultListener(this);
        this.mDbManager = new DatabaseManager(this);
        this.currentDeviceId = Settings.Secure.getString(this.getContentResolver(), "android_id");
        if (NetworkConnectionDetector.Companion.getConnectivityStatus(this) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            new CheckInternetConnection();
            // Give the internet check a moment before reading its result.
            this.mHandler.postDelayed(() -> {
                CheckInternetConnection.Companion companion = CheckInternetConnection.Companion;
                Log.d(this.TAG, "isInternetAvailable in service onStartCommand == " + companion.isInternetAvailable());
                if (companion.isInternetAvailable()) {
                    this.startSyncing("1");
                } else {
                    this.startTimer();
                }
            }, 300L);
        } else {
            this.startTimer();
        }
        return 1;
    }

    /**
     * Cancels any previous timer before replacing it, so only one polling loop runs. The task is
     * scheduled from the current time with a 1000 ms period, so the first tick runs immediately
     * and the next ones each second. Each tick starts a new internet check and reads its result
     * 500 ms later on the main thread.
     */
    public final void startTimer() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("timer started");
        Log.d(this.TAG, stringBuilder.toString());
        final Handler mainHandler = this.mHandler;
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        this.mTimer = new Timer();
        // Polls every second until the internet is reachable, then cancels itself and starts syncing.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                DataSyncingService.this.isTimerRunning = true;
                new CheckInternetConnection();
                mainHandler.postDelayed(() -> {
                    // mTimer is set to null only in onDestroy, so this check ends polling after
                    // destruction; after cancel the field keeps its value, and a check still
                    // queued from an earlier tick is held back by syncingStarted in startSyncing.
                    if (DataSyncingService.this.mTimer == null) return;
                    if (CheckInternetConnection.Companion.isInternetAvailable()) {
                        DataSyncingService.this.mTimer.cancel();
                        DataSyncingService.this.startSyncing("2");
                    }
                }, 500L);
            }
        };
        Timer timer = this.mTimer;
        if (timer != null) {
            timer.schedule(task, new Date(), 1000L);
        }
    }

    /**
     * Clears the in-progress flag and calls stopSelf before notifying. It then calls each non-null
     * completion listener held by the home, configuration and Bluetooth configuration activities,
     * passing isLogout through.
     */
    public final void stopSerivce(boolean isLogout) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("stop service called");
        Log.d(this.TAG, stringBuilder.toString());
        HomeActivity.Companion companion = HomeActivity.Companion;
        companion.setDataSyncingInProgress(false);
        this.stopSelf();
        DataSyncServiceCompletedResultListener listener = companion.getMDataSyncServiceCompletedListenerHomeAct();
        if (listener != null) {
            listener.onDataSyncServiceCompleted(isLogout);
        }
        if ((listener = ConfigurationActivity.Companion.getMDataSyncServiceCompletedListenerConfigAct()) != null) {
            listener.onDataSyncServiceCompleted(isLogout);
        }
        if ((listener = BluetoothConfigurationActivityPartOne.Companion.getMDataSyncServiceCompletedListenerBluetoothConfigAct()) != null) {
            listener.onDataSyncServiceCompleted(isLogout);
        }
    }

    /**
     * Batch generation runs on an io thread and its result is handled on the main thread.
     * "SUCCESS" moves on to the verification update, while "FAILED" or an error restarts the
     * timer, which fetches and recomputes the lists again; any other result string is ignored.
     */
    public final void updateDynamoDb(ArrayList<String> mTablesToBatchSave, ArrayList<String> mTablesToBatchDelete) {
        Intrinsics.checkNotNullParameter(mTablesToBatchSave, "mTablesToBatchSave");
        Intrinsics.checkNotNullParameter(mTablesToBatchDelete, "mTablesToBatchDelete");
        BatchOperations batchOperations = new BatchOperations(this, mTablesToBatchSave, mTablesToBatchDelete);
        batchOperations.generateAndSendBatches().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result -> {
            Log.d(this.TAG, "batch operation result s == " + result);
            if (Intrinsics.areEqual(result, "SUCCESS")) {
                this.updateVerificationTable();
            } else if (Intrinsics.areEqual(result, "FAILED")) {
                this.startTimer();
            }
        }, error -> {
            error.printStackTrace();
            this.startTimer();
        });
    }

    /**
     * Sends the stored email to UpdateVerificationTable. On "done" it resets the current device's
     * download status to eleven zeros and stops the service, as a logout when HomeActivity's
     * forceLogout is set. Any other result, null or an error restarts the timer.
     */
    public final void updateVerificationTable() {
        UpdateVerificationTable verificationTable = new UpdateVerificationTable(this);
        DatabaseManager dbManager = this.mDbManager;
        if (dbManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
            dbManager = null;
        }
        String email = dbManager.getEmail();
        verificationTable.updateVerificationTable(email).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result -> {
            if (result != null && result.equals("done")) {
                DatabaseManager statusManager = this.mDbManager;
                if (statusManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                    statusManager = null;
                }
                DatabaseManager deviceIdManager = this.mDbManager;
                if (deviceIdManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
                    deviceIdManager = null;
                }
                statusManager.updateDownloadStatusForDeviceId(deviceIdManager.getCurrentDeviceId(), "00000000000");
                Log.d(this.TAG, "verification updated successfully");
                if (HomeActivity.Companion.getForceLogout()) {
                    this.stopSerivce(true);
                } else {
                    this.stopSerivce(false);
                }
            } else {
                this.startTimer();
            }
        }, error -> {
            error.printStackTrace();
            this.startTimer();
        });
    }
}
