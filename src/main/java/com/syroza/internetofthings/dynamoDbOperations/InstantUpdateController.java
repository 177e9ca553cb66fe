/*
 * Pushes single local changes to DynamoDb as soon as they are made: the profile, a room, hub
 * master data, a schedule, a scene, an appliance, UI data and location rules. Each public method
 * waits 300 ms on a Handler, then does nothing while a full data sync is running, starts
 * DataSyncingService when offline, and otherwise runs an Rx upload on the io scheduler with its
 * result delivered on the main thread. On success it clears the matching dirty flag or rows
 * through the shared DatabaseManager, and several methods then fetch the update verification table
 * for the stored email. On error it starts the syncing service.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.service.DataSyncingService;
import com.syroza.internetofthings.utility.CheckInternetConnection;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

/**
 * Holds no per-call state, so a caller can fire several updates from one instance; each call
 * builds its own uploader object and subscription.
 */
public final class InstantUpdateController {

    /**
     * Log tag shared by most messages here; some branches log under their own literal tags.
     */
    private final String LOG_TAG = "INST_UP==";

    /**
     * Passed to every uploader and to the Intent that starts the syncing service.
     */
    private final Context mContext;

    /**
     * One manager, created once per controller and used by every success callback on the main
     * thread to clear flags or delete rows.
     */
    private final DatabaseManager mDbManager;

    /**
     * Builds the DatabaseManager from the same context, so the controller is ready to use once
     * constructed.
     */
    public InstantUpdateController(Context mContext) {
        this.mContext = mContext;
        mDbManager = new DatabaseManager(mContext);
    }

    /**
     * Uploads the profile row and, only on an exact "done" result, marks the profile as synced for
     * the stored email.
     */
    public final void updateProfileData() {
        // Constructed and discarded; the delayed task below reads availability through
        // CheckInternetConnection.Companion.isInternetAvailable().
        new CheckInternetConnection();
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread; the task runs 300 ms later.
        new Handler().postDelayed(() -> {
            // While a full sync is running the update is dropped with no fallback, and the local
            // flag keeps its current value.
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    new UpdateProfileTable(mContext).updateProfileTable()
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                // Only the exact string "done" counts as success; any other
                                // emitted value clears nothing, fetches nothing and starts no
                                // service.
                                if (s != null && s.length() != 0 && "done".equals(s)) {
                                    Log.d("updateController", "in accept of updateProfileData");
                                    // Writes the seven-character all-zero profile flag for the row
                                    // keyed by the stored email.
                                    mDbManager.updateFlagForProfile(mDbManager.getEmail(), "0000000");
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                Log.d("updateController", "in exception of updateProfileData");
                                // An upload error falls back to the background syncing service.
                                startService();
                            });
                } else {
                    // With no connection the change is handed to the syncing service instead of
                    // being uploaded here.
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  roomId to update data accordingly in DynamoDb
     */
    public final void updateRoomDataInDynamoDb(String roomId) {
        // Same gate as the profile update: a 300 ms delay, then skipped during a full sync and
        // handed to the service when offline.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    Log.d(LOG_TAG, "instant update called from updateRoomDataInDynamoDb");
                    (new InstantUpdateRoomData(this.mContext)).instantUpdateRoomData(roomId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    Log.d(LOG_TAG, "instant update successful for updateRoomDataInDynamoDb");
                                    // On "done" the room's flag becomes the ten-character all-zero
                                    // string before verification is fetched.
                                    mDbManager.updateFlagForRoom(roomId, "0000000000");
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * Uploads the hub's master data and, on success, resets the flag character at index 1 of its master flag.
     *
     * @param  serialNumber hub id whose master data is updated in DynamoDb
     */
    public final void updateIpAddressInDynamoDbMasterTable(String serialNumber) {
        // Same delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantUpdateMasterData(this.mContext)).instantUpdateMasterData(serialNumber)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    // The stored master flag must be at least two characters long
                                    // for the substrings below.
                                    String flag = mDbManager.getMasterFlag(serialNumber);
                                    // Replaces only index 1: "1111" becomes "1" + "0" + "11" =
                                    // "1011".
                                    String newFlag = flag.substring(0, 1) + "0" + flag.substring(2);
                                    mDbManager.updateFlagForMaster(serialNumber, newFlag);
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * Uploads the hub's master data and, on "done", zeroes index 3 of its master flag; unlike the
     * other master updates it does not fetch the verification table.
     */
    public final void updateForceLocalValInDynamoDbMasterTable(String serialNumber) {
        // Same 300 ms delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantUpdateMasterData(this.mContext)).instantUpdateMasterData(serialNumber)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    String flag = mDbManager.getMasterFlag(serialNumber);
                                    StringBuilder build = new StringBuilder(flag);
                                    // setCharAt needs the flag to have at least four characters;
                                    // "1111" becomes "1110".
                                    build.setCharAt(3, '0');
                                    String newFlag = build.toString();
                                    mDbManager.updateFlagForMaster(serialNumber, newFlag);
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                Log.e("verifyTab==", "SCENE UPDATE FAILED");
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * Uploads the hub's master data and, on success, resets the flag character at index 2 of its master flag.
     *
     * @param  serialNumber hub id whose master data is updated in DynamoDb
     */
    public final void updateDynamoDbMasterTable(String serialNumber) {
        // Same delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantUpdateMasterData(this.mContext)).instantUpdateMasterData(serialNumber)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    String flag = mDbManager.getMasterFlag(serialNumber);
                                    // Replaces only index 2: "1111" becomes "11" + "0" + "1" =
                                    // "1101".
                                    String newFlag = flag.substring(0, 2) + "0" + flag.substring(3);
                                    mDbManager.updateFlagForMaster(serialNumber, newFlag);
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                Log.e("verifyTab==", "SCENE UPDATE FAILED");
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  scheduleId to update data accordingly in DynamoDb
     */
    public final void updateScheduleInDynamoDb(String scheduleId) {
        // Same delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    Log.d(LOG_TAG, "instant update called for schedule");
                    (new InstantUpdateSchedule(this.mContext)).instantUpdateSchedule(scheduleId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    Log.d(LOG_TAG, "instant update successful for schedule");
                                    // After a successful upload, appliance entries queued for
                                    // removal from this schedule are now deleted locally, one row
                                    // per appliance id.
                                    ArrayList<String> applianceArrayList = mDbManager.getScheduleApplianceIdsForDeletion(scheduleId);
                                    // A null or empty list skips the deletion loop, and the flag
                                    // is still reset below.
                                    if (applianceArrayList != null && !applianceArrayList.isEmpty()) {
                                        if (applianceArrayList.size() > 0) {
                                            for (String i : applianceArrayList) {
                                                mDbManager.deleteSchedule(scheduleId, i);
                                            }
                                        }
                                    }

                                    // The six-character schedule flag is reset only after the
                                    // queued deletions, so those rows are gone before the schedule
                                    // counts as synced.
                                    mDbManager.updateFlagForSchedule(scheduleId, "000000");
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  sceneId to update data accordingly in DynamoDb
     */
    public final void updateDynamoDbSceneTable(String sceneId) {
        // Same delay and gating as the other updates, with both gate values logged first.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            // Logs the sync and connectivity states that decide which branch runs.
            Log.d(LOG_TAG, "value of isDataSyncingInProgress ==" + HomeActivity.Companion.isDataSyncingInProgress());
            Log.d(LOG_TAG, "isInternetAvailable ==" + CheckInternetConnection.Companion.isInternetAvailable());
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    Log.d(LOG_TAG, "instant update called for scene");
                    (new InstantUpdateScene(this.mContext)).instantUpdateScene(sceneId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    Log.d(LOG_TAG, "instant update successful for scene");
                                    // Appliance entries queued for removal from this scene are
                                    // deleted locally only after the scene upload reports "done".
                                    ArrayList<String> applianceArrayList = mDbManager.getSceneApplianceIdsForDeletion(sceneId);
                                    if (applianceArrayList != null && !applianceArrayList.isEmpty()) {
                                        if (applianceArrayList.size() > 0) {
                                            for (String i : applianceArrayList) {
                                                // Removes the single row that matches this scene and
                                                // appliance id.
                                                mDbManager.deleteSceneAsPerSceneIdAndAppId(sceneId, i);
                                            }
                                        }
                                    }

                                    // Reset after the deletions; uses the same six-character shape
                                    // as the schedule flag.
                                    mDbManager.updateFlagForScene(sceneId, "000000");
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                Log.e("verifyTab==", "SCENE UPDATE FAILED");
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  applianceId to update data accordingly in DynamoDb
     */
    public final void updateDynamoDbModuleeTable(String serialNumber, String applianceId) {
        // Same delay, sync check and offline fallback as the other updates; only applianceId is
        // sent to the uploader, and serialNumber is used just to locate the local row.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantUpdateApplianceData(this.mContext)).instantUpdateIRAppliance(applianceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((s) -> {
                        // Runs for any emitted value, with no "done" check, and resets the
                        // three-character module flag for this hub and appliance pair.
                        mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, "000");
                        fetchUpdateVerificationTable();
                    }, (e) -> {
                        // An upload error leaves the module flag unchanged and falls back to the
                        // syncing service.
                        e.printStackTrace();
                        startService();
                    });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  scheduleId to delete accordingly from DynamoDb
     */
    public final void deleteScheduleFromDynamoDb(String scheduleId) {
        // Same delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    Log.d(LOG_TAG, "instant update called for schedule delete");
                    (new InstantDeleteSchedule(this.mContext)).instantDeleteSchedule(scheduleId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    Log.d(LOG_TAG, "instant update successful for schedule delete");
                                    // The local schedule is removed only after the remote delete
                                    // reports "done"; otherwise it stays in the local database.
                                    mDbManager.deleteSchedule(scheduleId);
                                    fetchUpdateVerificationTable();
                                }

                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  sceneId to update data accordingly in DynamoDb
     */
    public final void deleteSceneFromDynamoDb(String sceneId) {
        // Same delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantDeleteScene(this.mContext)).instantDeleteScene(sceneId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                Log.d(LOG_TAG, "scene deleted via instant update operation sceneId ==" + sceneId);
                                // Local scene rows are removed for any emitted value, with no
                                // "done" check.
                                mDbManager.deleteScenes(sceneId);
                                fetchUpdateVerificationTable();
                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * @param  whatToUpdate UI data to update accordingly in DynamoDb
     */
    public final void updateUIDataTable(String whatToUpdate) {
        // whatToUpdate is passed through to the uploader unchanged; this method does no checks on
        // it.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    Log.d(LOG_TAG, "UI data instant update called");
                    (new InstantUpdateUIData(this.mContext)).instantUpdateUIData(whatToUpdate)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                Log.d(LOG_TAG, "UI data updated successfully");
                                // Any emitted value clears the UI status flag to 0; no
                                // verification fetch follows.
                                mDbManager.updateFlagForUiStatus(0);
                            }, (e) -> {
                                e.printStackTrace();
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * Uploads location rules and, on "done", clears the matching download status position and
     * location rule flags for the current device; no verification fetch follows.
     */
    public final void updateDynamoDbLocationRuleTable() {
        // Same 300 ms delay, sync check and offline fallback as the other updates.
        new CheckInternetConnection();
        new Handler().postDelayed(() -> {
            if (!HomeActivity.Companion.isDataSyncingInProgress()) {
                if (CheckInternetConnection.Companion.isInternetAvailable()) {
                    (new InstantUpdateLocationRules(this.mContext)).instantUpdateLocationRules()
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((s) -> {
                                if ("done".equals(s)) {
                                    // Maps status position 7 to '0', so only that character of the
                                    // current device's download status is changed.
                                    HashMap<Integer, Character> statusMap = new HashMap<>();
                                    statusMap.put(7, '0');
                                    mDbManager.updateCurrentDeviceIdDownloadStatus(mDbManager.getCurrentDeviceId(), statusMap);
                                    Log.d("updateController==", " in accept of updateDynamoDbLocationRuleTable");
                                    // Gets the distinct location rule ids for the current device,
                                    // passing 1 as the second argument; each id returned gets flag
                                    // "0".
                                    ArrayList<String> offArrayList = mDbManager.getLocationRuleDistinctIds(mDbManager.getCurrentDeviceId(), 1);
                                    // A null or empty list leaves the rule flags as they are; the
                                    // status position has already been cleared above.
                                    if (offArrayList != null && !offArrayList.isEmpty()) {
                                        if (offArrayList.size() > 0) {
                                            for (String i : offArrayList) {
                                                mDbManager.updateFlagForLocationRule(i, "0");
                                            }
                                        }
                                    }

                                }

                            }, (e) -> {
                                e.printStackTrace();
                                Log.d("updateController==", " in exception of updateDynamoDbLocationRuleTable");
                                // An upload error leaves both the status position and the rule
                                // flags unchanged, and falls back to the service.
                                startService();
                            });
                } else {
                    startService();
                }
            }

        }, 300L);
    }

    /**
     * Starts the background data syncing service.
     */
    private final void startService() {
        Log.d(LOG_TAG, "service started from instant update controller");
        Log.d("SERVICE==", "Service triggered from InstantUpdateController");
        // Explicit Intent for DataSyncingService, built from the controller's context.
        Intent intent = new Intent(this.mContext, DataSyncingService.class);
        // Called on an upload error and when offline.
        this.mContext.startService(intent);
    }

    /**
     * Fetches the update verification table for the stored user email.
     */
    private final void fetchUpdateVerificationTable() {
        (new FetchUpdateVerificationTable(this.mContext)).fetchVerification(this.mDbManager.getEmail());
    }

    /**
     * Returns the context given to the constructor.
     */
    public final Context getMContext() {
        return this.mContext;
    }
}
