/*
 * Builds lists of table names that need saving to or deleting from a DynamoDB store after local
 * edits, then sends them as batches. Each public perform method reads ids flagged 1 or 2 from the
 * local DatabaseManager: flag 1 ids put a table on the save list and flag 2 ids put it on the
 * delete list. The method then posts a runner through a Handler with a 300 ms delay. The runner
 * does nothing while HomeActivity reports syncing in progress; otherwise it either calls
 * updateDynamoDb or, with no connection, starts DataSyncingService. After a batch, a SUCCESS
 * result refreshes the verification table and a FAILED result or an error starts the service.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;


import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.utility.CheckInternetConnection;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no batch state between calls: each perform method builds fresh lists and hands them to its
 * delayed runner, so calls do not share lists.
 */
public final class BatchOperationController {
    /**
     * Tag for this class's own log lines; several methods also log under fixed tags of their own.
     */
    private final String LOG_TAG;
    private Context mContext;
    /**
     * Created once in the constructor from the first context, so a later setMContext call does not
     * change the context this manager uses.
     */
    private final DatabaseManager mDbManager;

    public BatchOperationController(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(this.mContext);
        this.LOG_TAG = "BATCH_OP==";
    }

    // Sends the batches; on success the verification table is refreshed, otherwise the syncing service takes over.
    private final void updateDynamoDb(ArrayList<String> tablesToSave, ArrayList<String> tablesToDelete) {
        Log.d("room==", "in performBatchToUpdateOnlyRoomData mTableListToBatchSave 3 ==" + tablesToSave);
        // Batch generation runs on an io thread and both callbacks run on the Android main thread,
        // so they may touch the UI.
        new BatchOperations(this.mContext, tablesToSave, tablesToDelete).generateAndSendBatches().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(result -> onBatchResult(this, result), error -> onBatchError(this, error));
    }

    /**
     * Static so the stream callbacks can reach the controller's fields explicitly; any result
     * other than SUCCESS or FAILED does nothing.
     */
    private static final void onBatchResult(BatchOperationController batchOperationController, String result) {
        if (result.equals("SUCCESS")) {
            // The verification fetch uses the email that is stored locally at the moment the
            // result arrives.
            new FetchUpdateVerificationTable(batchOperationController.mContext).fetchVerification(batchOperationController.mDbManager.getEmail());
        } else if (result.equals("FAILED")) {
            batchOperationController.startService();
        }
    }

    /**
     * A stream error is treated like a FAILED result: the trace is printed and the syncing service
     * is started.
     */
    private static final void onBatchError(BatchOperationController batchOperationController, Throwable error) {
        error.printStackTrace();
        batchOperationController.startService();
    }

    /**
     * Returns the context currently used for intents and verification fetches, which may differ
     * from the one DatabaseManager was built with.
     */
    public final Context getMContext() {
        return this.mContext;
    }

    private final void startService() {
        Log.d(this.LOG_TAG, "service started in batch operation controller");
        Log.d("SERVICE==", "Service triggered from BatchOperationController");
        // Uses the current context, so after setMContext the service is started from the new
        // context.
        Intent intent = new Intent(this.mContext, DataSyncingService.class);
        this.mContext.startService(intent);
    }

    /**
     * Queues only ModuleData, and only when the appliances table has flag 1 serial numbers; with
     * none, no runner is posted.
     */
    public final void performBatchToAddAppliance() {
        ArrayList mTablesToSave = new ArrayList();
        ArrayList mTablesToDelete = new ArrayList();
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(1);
        if (serialNumListFromAppliancesTable.size() > 0) {
            mTablesToSave.add("ModuleData");
        }
        if (mTablesToSave.size() > 0) {
            new CheckInternetConnection();
            // new Handler() binds to the calling thread's Looper, so the perform methods must be
            // called on a thread that has one, such as the main thread. The 300 ms delay means the
            // sync and connectivity checks happen when the runner fires, not when this method is
            // called.
            new Handler().postDelayed(() -> runBatchToAddAppliance(this, mTablesToSave, mTablesToDelete), 300L);
        }
    }

    /**
     * Runs after the delay. If data syncing is in progress, the batch is dropped with no retry and
     * no service start.
     */
    private static final void runBatchToAddAppliance(BatchOperationController batchOperationController, ArrayList mTablesToSave, ArrayList mTablesToDelete) {
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(mTablesToSave, mTablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Example: two flag 1 appliance serials, one flag 2 room id and a UI data flag of 1 give save
     * = [ModuleData, UIData] and delete = [Room].
     */
    public final void performBatchWhenChannelDeleted() {
        ArrayList mTablesToSave = new ArrayList();
        ArrayList mTablesToDelete = new ArrayList();
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(1);
        if (serialNumListFromAppliancesTable.size() > 0) {
            mTablesToSave.add("ModuleData");
        }
        // A table can appear on both lists when it has flag 1 and flag 2 ids at the same time.
        ArrayList<String> roomIdsToSave = this.mDbManager.getDistinctRoomIds(1);
        ArrayList<String> roomIdsToDelete = this.mDbManager.getDistinctRoomIds(2);
        if (roomIdsToSave.size() > 0) {
            mTablesToSave.add("Room");
        }
        if (roomIdsToDelete.size() > 0) {
            mTablesToDelete.add("Room");
        }
        ArrayList<String> guestIdsToSave = this.mDbManager.getDistinctGuestIds(1);
        ArrayList<String> guestIdsToDelete = this.mDbManager.getDistinctGuestIds(2);
        if (guestIdsToSave.size() > 0) {
            mTablesToSave.add("Guest");
        }
        if (guestIdsToDelete.size() > 0) {
            mTablesToDelete.add("Guest");
        }
        // UIData is only ever saved; it never goes on a delete list.
        if (this.mDbManager.getUIDataFlag() == 1) {
            mTablesToSave.add("UIData");
        }
        // The runner is posted only when at least one list is non-empty.
        if (mTablesToSave.size() > 0 || mTablesToDelete.size() > 0) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchWhenChannelDeleted(this, mTablesToSave, mTablesToDelete), 300L);
        }
    }

    /**
     * Same gating as the other runners: the sync flag first, then connectivity.
     */
    private static final void runBatchWhenChannelDeleted(BatchOperationController batchOperationController, ArrayList mTablesToSave, ArrayList mTablesToDelete) {
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(mTablesToSave, mTablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Scene always goes on the delete list, so the isEmpty check at the end always passes and a
     * runner is always posted; the sceneId argument is not read.
     */
    public final void performBatchWhenSceneDeleted(String sceneId) {
        ArrayList tablesToDelete = new ArrayList();
        ArrayList tablesToSave = new ArrayList();
        tablesToDelete.add("Scene");
        ArrayList<String> serialNumListFromSceneControllerTable = this.mDbManager.getSerialNumListFromSceneControllerTable(1);
        if (serialNumListFromSceneControllerTable.size() > 0) {
            tablesToSave.add("ModuleData");
        }
        ArrayList<String> scheduleDistinctIds = this.mDbManager.getScheduleDistinctIds(2);
        // When flag 2 schedule ids exist, a one-entry map of position 6 to '1' is passed to
        // updateAllDeviceIdDownLoadStatus before Schedule is queued for deletion.
        if (scheduleDistinctIds != null) {
            if ((!scheduleDistinctIds.isEmpty()) && scheduleDistinctIds.size() > 0) {
                HashMap<Integer, Character> statusCharsByPosition = new HashMap<>();
                statusCharsByPosition.put(6, '1');
                this.mDbManager.updateAllDeviceIdDownLoadStatus(statusCharsByPosition);
                tablesToDelete.add("Schedule");
            }
        }
        // Location rules are only handled when the download flag at index 7 is set
        if (this.mDbManager.getDeviceIdDownloadFlag(this.mDbManager.getCurrentDeviceId()).charAt(7) == '1') {
            // In both branches the map of position 7 to '1' is written first. With rules present,
            // LocationRules is saved only if the current device has flag 1 rule ids; with no rules
            // at all, it is deleted.
            if (this.mDbManager.getAllLocationRuleData().size() > 0) {
                HashMap<Integer, Character> statusCharsByPosition = new HashMap<>();
                statusCharsByPosition.put(7, '1');
                this.mDbManager.updateAllDeviceIdDownLoadStatus(statusCharsByPosition);
                if (this.mDbManager.getLocationRuleDistinctIds(this.mDbManager.getCurrentDeviceId(), 1).size() > 0) {
                    tablesToSave.add("LocationRules");
                }
            } else {
                HashMap<Integer, Character> statusCharsByPosition = new HashMap<>();
                statusCharsByPosition.put(7, '1');
                this.mDbManager.updateAllDeviceIdDownLoadStatus(statusCharsByPosition);
                tablesToDelete.add("LocationRules");
            }
        }
        // Rooms are only saved here; flag 2 room ids are not checked on this path.
        if (this.mDbManager.getDistinctRoomIds(1).size() > 0) {
            tablesToSave.add("Room");
        }
        if (this.mDbManager.getUIDataFlag() == 1) {
            tablesToSave.add("UIData");
        }
        if (!tablesToDelete.isEmpty()) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchWhenSceneDeleted(this, tablesToSave, tablesToDelete), 300L);
        }
    }

    /**
     * Logs connectivity once, then checks it again for the decision, so the two reads can differ.
     */
    private static final void runBatchWhenSceneDeleted(BatchOperationController batchOperationController, ArrayList tablesToSave, ArrayList tablesToDelete) {
        Log.d(batchOperationController.LOG_TAG, "isInternetAvailable ==" + CheckInternetConnection.Companion.isInternetAvailable());
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(tablesToSave, tablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Scene always goes on the save list, so the size check always passes; the sceenId argument is
     * not read.
     */
    public final void performBatchWhenSceneAdded(String sceenId) {
        ArrayList tablesToDelete = new ArrayList();
        ArrayList tablesToSave = new ArrayList();
        tablesToSave.add("Scene");
        if (this.mDbManager.getUIDataFlag() == 1) {
            tablesToSave.add("UIData");
        }
        if (this.mDbManager.getDistinctRoomIds(1).size() > 0) {
            tablesToSave.add("Room");
        }
        if (tablesToSave.size() > 0 || tablesToDelete.size() > 0) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchWhenSceneAdded(this, tablesToSave, tablesToDelete), 300L);
        }
    }

    /**
     * Same gating as the other runners: the sync flag first, then connectivity.
     */
    private static final void runBatchWhenSceneAdded(BatchOperationController batchOperationController, ArrayList tablesToSave, ArrayList tablesToDelete) {
        Log.d(batchOperationController.LOG_TAG, "isInternetAvailable ==" + CheckInternetConnection.Companion.isInternetAvailable());
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(tablesToSave, tablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * The widest rebuild: it checks modules, scenes, schedules, rooms, location rules, guests and
     * UI data.
     */
    public final void performBatchOperationWhenApplianceDeleted() {
        ArrayList mTablesToSave = new ArrayList();
        ArrayList mTablesToDelete = new ArrayList();
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(1);
        ArrayList<String> serialNumListFromSceneControllerTable = this.mDbManager.getSerialNumListFromSceneControllerTable(1);
        // ModuleData is queued if either the appliances or the scene controller table has flag 1
        // serials; it is added once even when both do.
        if (serialNumListFromAppliancesTable.size() > 0 || serialNumListFromSceneControllerTable.size() > 0) {
            mTablesToSave.add("ModuleData");
        }
        ArrayList<String> sceneIdsToSave = this.mDbManager.getSceneDistinctIds(1);
        ArrayList<String> sceneIdsToDelete = this.mDbManager.getSceneDistinctIds(2);
        if (sceneIdsToSave.size() > 0) {
            mTablesToSave.add("Scene");
        }
        if (sceneIdsToDelete.size() > 0) {
            mTablesToDelete.add("Scene");
        }
        ArrayList<String> scheduleIdsToSave = this.mDbManager.getScheduleDistinctIds(1);
        ArrayList<String> scheduleIdsToDelete = this.mDbManager.getScheduleDistinctIds(2);
        if (scheduleIdsToSave.size() > 0) {
            mTablesToSave.add("Schedule");
        }
        if (scheduleIdsToDelete.size() > 0) {
            mTablesToDelete.add("Schedule");
        }
        ArrayList<String> roomIdsToSave = this.mDbManager.getDistinctRoomIds(1);
        ArrayList<String> roomIdsToDelete = this.mDbManager.getDistinctRoomIds(2);
        Log.d("BATCH==", "roomIdsFlag1== " + roomIdsToSave.size() + " roomIdsFlag2 == " + roomIdsToDelete.size());
        if (roomIdsToSave.size() > 0) {
            mTablesToSave.add("Room");
        }
        if (roomIdsToDelete.size() > 0) {
            mTablesToDelete.add("Room");
        }
        // Location rules are only handled when the download flag at index 7 is set
        if (this.mDbManager.getDeviceIdDownloadFlag(this.mDbManager.getCurrentDeviceId()).charAt(7) == '1') {
            // Unlike the scene delete path, no download status positions are written here;
            // LocationRules is only queued for saving or deleting.
            if (this.mDbManager.getAllLocationRuleData().size() > 0) {
                if (this.mDbManager.getLocationRuleDistinctIds(this.mDbManager.getCurrentDeviceId(), 1).size() > 0) {
                    mTablesToSave.add("LocationRules");
                }
            } else {
                mTablesToDelete.add("LocationRules");
            }
        }
        ArrayList<String> guestIdsToSave = this.mDbManager.getDistinctGuestIds(1);
        ArrayList<String> guestIdsToDelete = this.mDbManager.getDistinctGuestIds(2);
        if (guestIdsToSave.size() > 0) {
            mTablesToSave.add("Guest");
        }
        if (guestIdsToDelete.size() > 0) {
            mTablesToDelete.add("Guest");
        }
        if (this.mDbManager.getUIDataFlag() == 1) {
            mTablesToSave.add("UIData");
        }
        // Example: with only one flag 2 schedule id and nothing else, save = [] and delete =
        // [Schedule], so the runner is still posted.
        if (mTablesToSave.size() > 0 || mTablesToDelete.size() > 0) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchWhenApplianceDeleted(this, mTablesToSave, mTablesToDelete), 300L);
        }
    }

    /**
     * Same gating as the other runners: the sync flag first, then connectivity.
     */
    private static final void runBatchWhenApplianceDeleted(BatchOperationController batchOperationController, ArrayList mTablesToSave, ArrayList mTablesToDelete) {
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(mTablesToSave, mTablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Covers scenes, rooms and UI data only; no modules, schedules, guests or location rules are
     * checked.
     */
    public final void performBatchOperationForRoomDelete() {
        Log.d("BATCH==", "in performBatchOperationForRoomDelete");
        ArrayList mTablesToSave = new ArrayList();
        ArrayList mTablesToDelete = new ArrayList();
        ArrayList<String> sceneIdsToSave = this.mDbManager.getSceneDistinctIds(1);
        ArrayList<String> sceneIdsToDelete = this.mDbManager.getSceneDistinctIds(2);
        if (sceneIdsToSave.size() > 0) {
            mTablesToSave.add("Scene");
        }
        if (sceneIdsToDelete.size() > 0) {
            mTablesToDelete.add("Scene");
        }
        ArrayList<String> roomIdsToSave = this.mDbManager.getDistinctRoomIds(1);
        ArrayList<String> roomIdsToDelete = this.mDbManager.getDistinctRoomIds(2);
        if (roomIdsToSave.size() > 0) {
            mTablesToSave.add("Room");
        }
        if (roomIdsToDelete.size() > 0) {
            mTablesToDelete.add("Room");
        }
        if (this.mDbManager.getUIDataFlag() == 1) {
            mTablesToSave.add("UIData");
        }
        if (mTablesToSave.size() > 0 || mTablesToDelete.size() > 0) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchForRoomDelete(this, mTablesToSave, mTablesToDelete), 300L);
        }
    }

    /**
     * Reads the sync flag and connectivity once for the log line and again for the decision, so
     * the logged values may differ from the ones used.
     */
    private static final void runBatchForRoomDelete(BatchOperationController batchOperationController, ArrayList mTablesToSave, ArrayList mTablesToDelete) {
        StringBuilder sb = new StringBuilder();
        sb.append("in performBatchOperationForRoomDelete isDataSyncingInProgress = ");
        sb.append(HomeActivity.Companion.isDataSyncingInProgress());
        sb.append(" isInternetAvailable ==");
        CheckInternetConnection.Companion companion = CheckInternetConnection.Companion;
        sb.append(companion.isInternetAvailable());
        Log.d("BATCH==", sb.toString());
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(mTablesToSave, mTablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Queues only ModuleData, and only when the scene controller table has flag 1 serial numbers;
     * the delete list is always empty.
     */
    public final void performBatchForSceneController() {
        ArrayList mTablesToSave = new ArrayList();
        ArrayList mTablesToDelete = new ArrayList();
        ArrayList<String> serialNumListFromSceneControllerTable = this.mDbManager.getSerialNumListFromSceneControllerTable(1);
        if (serialNumListFromSceneControllerTable.size() > 0) {
            mTablesToSave.add("ModuleData");
        }
        if (mTablesToSave.size() > 0) {
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchForSceneController(this, mTablesToSave, mTablesToDelete), 300L);
        }
    }

    /**
     * Same gating as the other runners: the sync flag first, then connectivity.
     */
    private static final void runBatchForSceneController(BatchOperationController batchOperationController, ArrayList mTablesToSave, ArrayList mTablesToDelete) {
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                batchOperationController.updateDynamoDb(mTablesToSave, mTablesToDelete);
            } else {
                batchOperationController.startService();
            }
        }
    }

    /**
     * Rebuilds room changes plus UI data and appliance module data, in that order of checks.
     */
    public final void performBatchToUpdateOnlyRoomData() {
        ArrayList mTableListToBatchSave = new ArrayList();
        ArrayList mTableListToBatchDelete = new ArrayList();
        ArrayList<String> roomIdsToSave = this.mDbManager.getDistinctRoomIds(1);
        Log.d("room==", "in BatchOperationController in performBatchToUpdateOnlyRoomData roomIdsFlag1 == " + roomIdsToSave);
        ArrayList<String> roomIdsToDelete = this.mDbManager.getDistinctRoomIds(2);
        if (roomIdsToSave.size() > 0) {
            mTableListToBatchSave.add("Room");
        }
        if (roomIdsToDelete.size() > 0) {
            mTableListToBatchDelete.add("Room");
        }
        // Only the value 1 queues UIData; any other value leaves it out.
        int uIDataFlag = this.mDbManager.getUIDataFlag();
        Log.d("room==", "in BatchOperationController in performBatchToUpdateOnlyRoomData uiDataFlag == " + uIDataFlag);
        if (uIDataFlag == 1) {
            mTableListToBatchSave.add("UIData");
        }
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(1);
        if (serialNumListFromAppliancesTable.size() > 0) {
            mTableListToBatchSave.add("ModuleData");
        }
        if (mTableListToBatchSave.size() > 0 || mTableListToBatchDelete.size() > 0) {
            Log.d("room==", "in performBatchToUpdateOnlyRoomData mTableListToBatchSave 1 ==" + mTableListToBatchSave);
            new CheckInternetConnection();
            new Handler().postDelayed(() -> runBatchToUpdateOnlyRoomData(mTableListToBatchSave, this, mTableListToBatchDelete), 300L);
        }
    }

    /**
     * The controller is the second parameter here, unlike the other runners, where it comes first.
     */
    private static final void runBatchToUpdateOnlyRoomData(ArrayList mTableListToBatchSave, BatchOperationController batchOperationController, ArrayList mTableListToBatchDelete) {
        if (!HomeActivity.Companion.isDataSyncingInProgress()) {
            if (CheckInternetConnection.Companion.isInternetAvailable()) {
                Log.d("room==", "in performBatchToUpdateOnlyRoomData mTableListToBatchSave 2 ==" + mTableListToBatchSave);
                batchOperationController.updateDynamoDb(mTableListToBatchSave, mTableListToBatchDelete);
                // The early return replaces the else branch, so the service starts only when
                // syncing is idle and there is no connection.
                return;
            }
            batchOperationController.startService();
        }
    }

    /**
     * Affects later service starts and verification fetches, but not mDbManager, which keeps the
     * constructor's context.
     */
    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }
}
