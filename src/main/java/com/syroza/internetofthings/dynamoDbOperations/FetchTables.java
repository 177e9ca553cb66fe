/*
 * Downloads an account's cloud tables into the local database one table at a time, driven by an
 * eleven-character flag string whose positions mark the tables still pending. A pass starts in
 * triggerFetching, which reads the roll id and runs the verification fetch; its result seeds
 * flag_syncedVal from the device's stored download flag, and downloadNextTable then starts the
 * fetch for the first pending position. Each fetch does its work on the RxJava io scheduler,
 * handles the result on the Android main thread, clears its own position and calls
 * downloadNextTable again, so the fetches run one after another. When roll id is 2, several steps
 * delete local rows that are not tied to the guest's devices. Once every position is cleared the
 * stored flag is reconciled and written back, and the outcome reaches the caller through
 * FetchTableResultListener as a status string.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.GuestData;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.SceneData;
import com.syroza.internetofthings.models.ScheduleData;
import com.syroza.internetofthings.utility.DownloadStatusStringUtil;
import com.syroza.internetofthings.utility.GetCurrentTimeFromInternet;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;



/**
 * Position map for the flag strings as dispatched by downloadNextTable: 0 verification, 1 profile,
 * 2 master, 3 module data, 4 room, 5 scene, 6 schedule, 7 rules (cleared without a download), 8
 * guest, 9 lock access, 10 linked accounts.
 */
public final class FetchTables {

    /**
     * ANDROID_ID of this device, read once in the constructor; it is the key for the per-device
     * download flag in the local database.
     */
    private final String currentDeviceId;
    public ArrayList<String> guestSerialNumberList;
    /**
     * Comma-split device ids from the first local guest row, filled during verification or the
     * single-guest fetch; the roll id 2 pruning steps keep only rows whose ids appear here.
     */
    public List<String> guestDeviceList;
    private final DatabaseManager mDbManager;
    /**
     * Copied from the database in triggerFetching; the verification and pruning branches test this
     * copy, while downloadNextTable asks the database again for positions 8 and 10.
     */
    private int rollId;
    private final String LOG_TAG;
    private Context mContext;
    /**
     * May be null; every callback site checks for null first, so without a listener results are
     * only logged.
     */
    private FetchTableResultListener mFetchTableResultListener;
    /**
     * Snapshot of the stored device flag taken when verification succeeds; downloadNextTable
     * compares it with the stored value at the end to detect a change made during the pass.
     */
    private String flag_db_Start;
    // Each position marks a table that still has to be downloaded ('1') or is done ('0').
    private String flag_syncedVal;


    public final String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public final String getFlag_db_Start() {
        return flag_db_Start;
    }

    public final void setFlag_db_Start(String flag_db_Start) {
        this.flag_db_Start = flag_db_Start;
    }

    public final String getFlag_syncedVal() {
        return flag_syncedVal;
    }

    public final void setFlag_syncedVal(String flag_syncedVal) {
        this.flag_syncedVal = flag_syncedVal;
    }

    public final List<String> getGuestDeviceList() {
        return this.guestDeviceList;
    }

    public final void setGuestDeviceList(List<String> guestDeviceList) {
        this.guestDeviceList = guestDeviceList;
    }

    public final ArrayList<String> getGuestSerialNumberList() {
        return this.guestSerialNumberList;
    }

    public final void setGuestSerialNumberList(ArrayList<String> guestSerialNumberList) {
        this.guestSerialNumberList = guestSerialNumberList;
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    public final FetchTableResultListener getMFetchTableResultListener() {
        return this.mFetchTableResultListener;
    }

    public final void setMFetchTableResultListener(FetchTableResultListener listener) {
        this.mFetchTableResultListener = listener;
    }

    public final int getRollId() {
        return this.rollId;
    }

    public final void setRollId(int rollId) {
        this.rollId = rollId;
    }

    /**
     * Entry point for a full pass; the roll id must be refreshed before verification because the
     * verification result branches on it.
     */
    public final void triggerFetching(String fromWhere) {
        Log.d(this.LOG_TAG, "fetching triggered fromWhere ==" + fromWhere);
        this.rollId = this.mDbManager.getRollId();
        Log.d(this.LOG_TAG, "rollId == " + this.rollId);
        this.fetchVerification(this.mDbManager.getEmail());
    }

    /**
     * Needs the verification table's status string: "success" seeds the flags and continues the
     * chain, "notfound" asks the caller to upload everything with the stored flag attached, and
     * any other value or a thrown error reports an exception status.
     */
    public final void fetchVerification(String email) {
        Observable.fromCallable(() -> new FetchVerificationTable(this.mContext).fetchVerificationTable(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("success")) {
                        Log.d(this.LOG_TAG, "verification successfully downloaded");
                        String deviceIdDownloadFlag;
                        // Read before any branch so flag_db_Start always holds the value the pass
                        // started from; the all-zero and all-four checks below test this snapshot.
                        this.flag_db_Start = this.mDbManager.getDeviceIdDownloadFlag(this.mDbManager.getCurrentDeviceId());
                        // An all-'4' stored flag marks a forced logout: the global force-logout
                        // flag is set and positions 0 to 8 are queued, leaving 9 and 10 cleared.
                        if (!this.flag_db_Start.equals("44444444444")) {
                            deviceIdDownloadFlag = this.mDbManager.getDeviceIdDownloadFlag(this.mDbManager.getCurrentDeviceId());
                            this.flag_db_Start = deviceIdDownloadFlag;
                        } else {
                            HomeActivity.Companion.setForceLogout(true);
                            deviceIdDownloadFlag = "11111111100";
                        }
                        // The stored flag itself becomes the work queue, so a stored "00110000000"
                        // schedules only master and module data after verification.
                        this.flag_syncedVal = deviceIdDownloadFlag;
                        Log.d(this.LOG_TAG, "flag_db_Start == " + this.flag_db_Start);
                        // An all-zero stored flag means nothing is pending for this device, so the
                        // caller is told to stop instead of starting a chain.
                        if (!"00000000000".equals(this.flag_db_Start)) {
                            // Roll id 1 walks the queue as stored; with the forced-logout seed
                            // "11111111100" clearing position 0 gives "01111111100", so profile
                            // through guest are fetched in order.
                            if (this.rollId == 1) {
                                this.resetFlagSyncedVal(0);
                                this.downloadNextTable("verification accept");
                            } else if (this.rollId == 2) {
                                // For roll id 2 an all-'4' flag ends in a logout callback, without
                                // the table downloads that roll id 1 performs.
                                if (!"44444444444".equals(this.flag_db_Start)) {
                                    this.resetFlagSyncedVal(0);
                                    // A pending guest entry is fetched first, for the first guest
                                    // id the database returns, because the guest's device list
                                    // decides what the later pruning keeps; that fetch continues
                                    // the chain itself, hence the return.
                                    if (this.flag_syncedVal.charAt(8) == '1') {
                                        ArrayList<String> guestIdList = this.mDbManager.getDistinctGuestIds(0);
                                        GuestData oldGuestData = this.mDbManager.getGuestDataAsPerGuesId(guestIdList.get(0));
                                        this.fetchSingleGuestEntry(guestIdList.get(0).toString(), oldGuestData);
                                        return;
                                    }
                                    // Otherwise the device list comes from the local guest row;
                                    // split with limit -1 keeps trailing empty entries, so
                                    // "d1,d2," yields ["d1", "d2", ""].
                                    ArrayList<GuestData> guestData = this.mDbManager.getGuestData(0);
                                    if (guestData.size() > 0) {
                                        this.setGuestDeviceList(new ArrayList<>(Arrays.asList(
                                                guestData.get(0).getGuestDevices().split(",", -1))));
                                        Log.d(this.LOG_TAG, "in accept of verification, guestDeviceList =="
                                                + this.getGuestDeviceList());
                                    }
                                    this.downloadNextTable("verification accept 2");
                                } else if (this.mFetchTableResultListener != null) {
                                    this.mFetchTableResultListener.fetchTableResultListenerCalled("logout", null);
                                }
                            }
                        } else if (this.mFetchTableResultListener != null) {
                            this.mFetchTableResultListener.fetchTableResultListenerCalled("stop_service", null);
                        }
                    } else if (result.equals("notfound")) {
                        // Reads the stored flag again so the caller receives the current value
                        // with the upload request.
                        String deviceIdDownloadFlag = this.mDbManager.getDeviceIdDownloadFlag(this.mDbManager.getCurrentDeviceId());
                        if (this.mFetchTableResultListener != null) {
                            this.mFetchTableResultListener.fetchTableResultListenerCalled("uploadALL", deviceIdDownloadFlag);
                        }
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch verification", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch verification", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * The profile lookup key is country code and mobile number joined by a hyphen, for example
     * "91-9876543210"; the e-mail from the database goes along with it.
     */
    public final void fetchProfileTable() {
        String mobNum = mDbManager.getCountryCode() + "-" + mDbManager.getMobileNumber();

        // Only "done" counts as success; any other string and any thrown error give the same
        // exception status, and the chain stops without clearing position 1.
        Observable.fromCallable(() -> new FetchProfileTable(this.mContext).fetchProfileTable(mobNum, this.mDbManager.getEmail()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        Log.d("PTR==", "profile downloaded");
                        this.resetFlagSyncedVal(1);
                        this.downloadNextTable("profile accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch profile table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch profile table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Clears position 2 on "done" before any pruning, so an exception thrown while pruning leaves
     * the master position already cleared.
     */
    public final void fetchMasterTable() {
        Observable.fromCallable(() -> new FetchMasterTable(this.mContext).fetchMasterTable(this.mDbManager.getEmail()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(2);
                        // For rollId 2, drop local masters whose serial number is not behind a guest device
                        if (this.rollId == 2) {
                            // Collects each distinct master serial number behind the guest's
                            // devices; the deletion loop below runs only when the device list is
                            // non-empty, so an empty list keeps every master.
                            ArrayList<String> list = new ArrayList<>();
                            if (!this.getGuestDeviceList().isEmpty()) {
                                for (String deviceId : this.getGuestDeviceList()) {
                                    // Characters 2 to 4 of a device id are read as a module
                                    // number, so "xx012abc" gives 12; a shorter or non-numeric id
                                    // makes parseInt throw, and RxJava routes that to the error
                                    // handler, which reports a master-table exception.
                                    int moduleNumber = Integer.parseInt(deviceId.substring(2, 5));
                                    Log.d("nn", "dbhjas");
                                    String serialNumber = this.mDbManager.getSerialNumberFromDevices(moduleNumber);
                                    if (!list.contains(serialNumber)) {
                                        list.add(serialNumber);
                                    }
                                }
                                // Deletes every locally stored master whose serial number was not
                                // collected above.
                                for (String serialNumber : this.mDbManager.getAllSerialNumbers()) {
                                    if (!list.contains(serialNumber)) {
                                        this.mDbManager.deleteMasterData(serialNumber);
                                    }
                                }
                            }
                        }
                        this.downloadNextTable("master accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch master table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch master table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * On "done" clears position 3; for roll id 2 it then deletes appliances and scene controllers
     * whose ids are missing from the guest device list before moving on.
     */
    public final void fetchModuleDataTable() {
        Observable.fromCallable(() -> new FetchModuleData(this.mContext, this.mDbManager.getEmail()).fetchModuleData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(3);
                        if (this.rollId == 2) {
                            ArrayList<ApplianceData> allApplianceData = this.mDbManager.getAllApplianceData();
                            // Both pruning passes are skipped when the guest device list is null
                            // or empty, so a guest with no devices keeps all appliance and scene
                            // controller rows.
                            if (allApplianceData != null && !allApplianceData.isEmpty() && allApplianceData.size() > 0) {
                                List<String> guestDevices = this.getGuestDeviceList();
                                if (guestDevices != null && !guestDevices.isEmpty()) {
                                    for (ApplianceData data : allApplianceData) {
                                        String applianceId = data.getApplianceId();
                                        if (!this.getGuestDeviceList().contains(applianceId)) {
                                            this.mDbManager.deleteApplianceData(applianceId);
                                        }
                                    }
                                }
                            }
                            // Scene controllers are pruned by their own ids, the same way as
                            // appliances, against the guest device list.
                            ArrayList<String> distinctSceneControllerIds = this.mDbManager.getDistinctSceneControllerIds();
                            if (distinctSceneControllerIds != null && !distinctSceneControllerIds.isEmpty()) {
                                List<String> guestDevices = this.getGuestDeviceList();
                                if (guestDevices != null && !guestDevices.isEmpty()) {
                                    for (String sceneControllerId : distinctSceneControllerIds) {
                                        if (!this.getGuestDeviceList().contains(sceneControllerId)) {
                                            this.mDbManager.deleteSceneControllers(sceneControllerId);
                                        }
                                    }
                                }
                            }
                        }
                        this.downloadNextTable("module accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch module data table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch module data table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * The room step runs after module data, which matters for roll id 2: rooms are pruned against
     * appliances already reduced to the guest's devices.
     */
    public final void fetchRoomTable() {
        Observable.fromCallable(() -> new FetchRoomTable(this.mContext, this.mDbManager.getEmail()).fetchRoomTable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(4);
                        if (this.rollId == 2) {
                            // A room listed with 0 survives only if some remaining appliance
                            // refers to it; if either list is empty nothing is deleted.
                            ArrayList<String> roomIdsFromAppliances = this.mDbManager.getDistinctRoomIdsFromApplianceTable();
                            ArrayList<String> roomIds = this.mDbManager.getDistinctRoomIds(0);
                            if (roomIdsFromAppliances != null && !roomIdsFromAppliances.isEmpty()
                                    && roomIds != null && !roomIds.isEmpty()) {
                                for (String roomId : roomIds) {
                                    if (!roomIdsFromAppliances.contains(roomId)) {
                                        this.mDbManager.deleteRoomAsPerId(roomId);
                                    }
                                }
                            }
                        }
                        this.downloadNextTable("room accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch room table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch room table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * For roll id 2, scenes are deleted per scene id and appliance id pair, so one scene keeps the
     * entries for guest appliances and loses the rest.
     */
    public final void fetchSceneTable() {
        Observable.fromCallable(() -> new FetchSceneTable(this.mContext, this.mDbManager.getEmail()).fetchSceneTable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(5);
                        if (this.rollId == 2) {
                            ArrayList<SceneData> allSceneData = this.mDbManager.getAllSceneData();
                            if (allSceneData != null && !allSceneData.isEmpty() && allSceneData.size() > 0) {
                                List<String> guestDevices = this.getGuestDeviceList();
                                if (guestDevices != null && !guestDevices.isEmpty()) {
                                    for (SceneData data : allSceneData) {
                                        String applianceId = data.getApplianceId();
                                        String sceneId = data.getSceneId();
                                        if (!this.getGuestDeviceList().contains(applianceId)) {
                                            this.mDbManager.deleteSceneAsPerSceneIdAndAppId(sceneId, applianceId);
                                        }
                                    }
                                }
                            }
                        }
                        this.downloadNextTable("scene accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch scene table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch scene table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Same pattern as the scene step: on "done" clear position 6, and for roll id 2 delete each
     * schedule whose appliance id is not a guest device.
     */
    public final void fetchScheduleTable() {
        Observable.fromCallable(() -> new FetchScheduleTable(this.mContext, this.mDbManager.getEmail()).fetchScheduleTable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(6);
                        if (this.rollId == 2) {
                            ArrayList<ScheduleData> allScheduleData = this.mDbManager.getAllScheduleData();
                            List<String> guestDevices = this.getGuestDeviceList();
                            // Pruning needs both a non-empty guest device list and at least one
                            // stored schedule.
                            if (guestDevices != null && !guestDevices.isEmpty()
                                    && allScheduleData != null && !allScheduleData.isEmpty()) {
                                for (ScheduleData data : allScheduleData) {
                                    String applianceId = data.getApplianceId();
                                    String scheduleId = data.getScheduleId();
                                    if (!this.getGuestDeviceList().contains(applianceId)) {
                                        this.mDbManager.deleteSchedule(scheduleId, applianceId);
                                    }
                                }
                            }
                        }
                        this.downloadNextTable("schedule accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch schedule table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch schedule table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Called from downloadNextTable with the serial numbers of local lock modules; clears position
     * 9 on "done".
     */
    private final void fetchLockAccessData(ArrayList<String> lockSrNumList) {
        Observable.fromCallable(() -> new FetchLockAccessTable(this.mContext).fetchLockAccessData(lockSrNumList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("done".equals(result)) {
                        this.resetFlagSyncedVal(9);
                        this.downloadNextTable("lock access table accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch lock access table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch lock access table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Started only for roll id 1; for roll id 2 downloadNextTable clears position 10 without this
     * download.
     */
    public final void fetchLinkedAccountsTable() {
        Observable.fromCallable(() -> new FetchLinkedAccountTable(this.mContext).fetchLinkedAccountTable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(10);
                        this.downloadNextTable("linked account accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in linked account table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in linked account table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Started from downloadNextTable only when the database roll id is 1; roll id 2 handles
     * position 8 through fetchSingleGuestEntry during verification.
     */
    public final void fetchAllGuestTableData() {
        Observable.fromCallable(() -> new FetchGuestTable(this.mContext).fetchGuestTable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.resetFlagSyncedVal(8);
                        this.downloadNextTable("guest accept");
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in guest table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in guest table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Fetches one guest row, checks the guest's validity date and refreshes the guest device list;
     * oldGuestData is the row as stored before this download and is used to detect a changed
     * device list.
     */
    public final void fetchSingleGuestEntry(String guestId, GuestData oldGuestData) {
        Observable.fromCallable(() -> new FetchGuestSingleEntry(this.mContext).fetchGuestSingleEntry(guestId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("done".equals(result)) {
                        // Reads the row just written by the fetch; a null or empty validity skips
                        // the expiry check and the continuation below.
                        String validity = this.mDbManager.getGuestDataAsPerGuesId(guestId).getValidity();
                        if (validity != null && validity.length() != 0) {
                            String date = new GetCurrentTimeFromInternet().getDate();
                            try {
                                Date validityDate = GetCurrentTimeFromInternet.parseDate(validity);
                                // Access counts as expired only when the device clock is past the
                                // parsed validity date and the date string from the internet
                                // differs from the stored validity string, so an exact string
                                // match keeps the guest logged in.
                                boolean stillValid = true;
                                // Guest access has expired
                                if (new Date().after(validityDate) && !Objects.equals(date, validity)) {
                                    if (this.mFetchTableResultListener != null) {
                                        this.mFetchTableResultListener.fetchTableResultListenerCalled("logout", null);
                                    }
                                    stillValid = false;
                                }
                                if (stillValid) {
                                    ArrayList<GuestData> guestData = this.mDbManager.getGuestData(0);
                                    if (guestData.size() > 0) {
                                        this.setGuestDeviceList(new ArrayList<>(Arrays.asList(
                                                guestData.get(0).getGuestDevices().split(",", -1))));
                                        Log.d(this.LOG_TAG, "in fetch single guest entry, guestDeviceList =="
                                                + this.getGuestDeviceList());
                                    }
                                    // When the guest's devices changed, the queue is replaced with
                                    // "01111110100", which requests profile through schedule and
                                    // guest again; clearing position 8 next leaves "01111110000".
                                    if (!Objects.equals(oldGuestData.getGuestDevices(), guestData.get(0).getGuestDevices())) {
                                        this.flag_syncedVal = "01111110100";
                                        Log.d(this.LOG_TAG, "flag_SyncedVal reset because there is change in guest devices");
                                    }
                                    // Position 8 is cleared on both paths so downloadNextTable
                                    // does not come back to the guest entry.
                                    this.resetFlagSyncedVal(8);
                                    this.downloadNextTable("fetch guest single entry");
                                }
                            } catch (Exception e) {
                                // Failures in date parsing or in the steps above are only printed;
                                // no listener status is sent and no further table is requested.
                                e.printStackTrace();
                            }
                        }
                    } else if ("notFound".equals(result)) {
                        if (this.mFetchTableResultListener != null) {
                            this.mFetchTableResultListener.fetchTableResultListenerCalled("logout", null);
                        }
                    } else if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch single guest entry table", null);
                    }
                }, e -> {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("exception in fetch single guest entry table", null);
                    }
                    e.printStackTrace();
                });
    }

    /**
     * Clears no flag position and reports nothing to the listener; on "done" it only asks
     * downloadNextTable for the next pending table.
     */
    public final void fetchLocationRulesTable() {
        Observable.fromCallable(() -> new FetchLocationRulesTable(this.mContext, this.mDbManager.getEmail()).fetchLocationRules())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.equals("done")) {
                        this.downloadNextTable("location rule accept");
                    }
                }, e -> e.printStackTrace());
    }

    /**
     * Dispatches on the first '1' in flag_syncedVal, scanning positions 0 to 10 in order; each
     * started fetch calls back here when done. Expects an eleven-character flag, since charAt
     * throws on anything shorter, such as the empty string set in the constructor.
     */
    public final void downloadNextTable(String calledFrom) {
        Log.d(this.LOG_TAG, "in downloadNextTable called from" + calledFrom + " flag_syncedVal==" + this.flag_syncedVal);

        if (this.flag_syncedVal.charAt(0) == '1') {
            this.fetchVerification(this.mDbManager.getEmail());
        } else if (this.flag_syncedVal.charAt(1) == '1') {
            this.fetchProfileTable();
        } else if (this.flag_syncedVal.charAt(2) == '1') {
            this.fetchMasterTable();
        } else if (this.flag_syncedVal.charAt(3) == '1') {
            this.fetchModuleDataTable();
        } else if (this.flag_syncedVal.charAt(4) == '1') {
            this.fetchRoomTable();
        } else if (this.flag_syncedVal.charAt(5) == '1') {
            this.fetchSceneTable();
        } else if (this.flag_syncedVal.charAt(6) == '1') {
            this.fetchScheduleTable();
        } else if (this.flag_syncedVal.charAt(7) == '1') {
            Log.d(this.LOG_TAG, "RULES FLAG ISSUE");
            this.resetFlagSyncedVal(7);
            this.downloadNextTable("downloadNextTable");
        } else if (this.flag_syncedVal.charAt(8) == '1') {
            if (this.mDbManager.getRollId() == 1) {
                this.fetchAllGuestTableData();
            } else {
                this.mDbManager.getRollId();
            }
        } else if (this.flag_syncedVal.charAt(9) == '1') {
            // Queries the local serial numbers of modules of type "lockModule"; the lock access
            // fetch starts only when this list is non-empty.
            ArrayList<String> lockSerialNumbers = this.mDbManager.getSerialNumListFromModuleType("lockModule");
            if (lockSerialNumbers != null && !lockSerialNumbers.isEmpty() && lockSerialNumbers.size() > 0) {
                this.fetchLockAccessData(lockSerialNumbers);
            }
        } else if (this.flag_syncedVal.charAt(10) == '1') {
            if (this.mDbManager.getRollId() == 1) {
                this.fetchLinkedAccountsTable();
            } else {
                if (this.mDbManager.getRollId() != 2) {
                    return;
                }
                Log.d(this.LOG_TAG, "LINKED ACCOUNTS FLAG ISSUE");
                this.resetFlagSyncedVal(10);
                this.downloadNextTable("downloadNextTable from linked accounts");
            }
        } else if ("00000000000".equals(this.flag_syncedVal)) {
            String flagDb = this.mDbManager.getDeviceIdDownloadFlag(this.currentDeviceId);
            Log.d(this.LOG_TAG, "in downloadNextTable flag_db_Start==" + this.flag_db_Start + " flag_db==" + flagDb);
            if (!flagDb.equals("44444444444")) {
                // Equal to the start snapshot means no change arrived during the pass, so the
                // stored flag is reconciled, the status for all device ids is refreshed, and
                // "success" carries the new flag; otherwise the whole pass restarts from
                // verification.
                if (Objects.equals(this.flag_db_Start, flagDb)) {
                    String uploadFlag = this.updateCurrDevIdFlag();
                    Log.d(this.LOG_TAG, "uploadFlag ==" + uploadFlag);
                    new DownloadStatusStringUtil().updateDownloadStatForAllDevIdsAsPerCurrDevId(this.mDbManager);
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("success", uploadFlag);
                    }
                } else {
                    this.triggerFetching("flags not equal");
                }
            } else if (flagDb.equals("44444444444")) {
                // A stored all-'4' flag with roll id 1 and the force-logout flag still unset
                // starts a new pass and sets the flag, so the next time this point is reached it
                // falls through to the success report.
                if (!HomeActivity.Companion.getForceLogout() && this.rollId == 1) {
                    this.triggerFetching("force logout");
                    HomeActivity.Companion.setForceLogout(true);
                    return;
                }

                // Roll id 2 with an all-'4' stored flag ends the pass with a logout.
                if ("44444444444".equals(flagDb) && this.rollId == 2) {
                    if (this.mFetchTableResultListener != null) {
                        this.mFetchTableResultListener.fetchTableResultListenerCalled("logout", null);
                    }
                    return;
                }

                // For roll id 1 after a forced-logout pass the caller gets "success" with a fixed
                // flag of ten '1' characters, and the stored all-'4' value is left untouched.
                if (this.mFetchTableResultListener != null) {
                    this.mFetchTableResultListener.fetchTableResultListenerCalled("success", "1111111111");
                }
            }
        }
    }

    /**
     * Clears a single queue position in place; position must be below the flag length, or
     * setCharAt throws.
     */
    public final void resetFlagSyncedVal(int position) {
        StringBuilder builder = new StringBuilder(this.flag_syncedVal);
        builder.setCharAt(position, '0');
        this.flag_syncedVal = builder.toString();
    }

    /**
     * Builds the device flag to store after a full pass: each stored '1' is cleared only when the
     * matching local data shows nothing left pending, then the result is written to the database
     * and returned.
     */
    public final String updateCurrDevIdFlag() {
        String deviceIdDownloadFlag = this.mDbManager.getDeviceIdDownloadFlag(this.currentDeviceId);
        StringBuilder flagBuilder = new StringBuilder(deviceIdDownloadFlag);
        // Verification is always considered settled once the pass completes.
        if (deviceIdDownloadFlag.charAt(0) == '1') {
            flagBuilder.setCharAt(0, '0');
        }

        // Profile is cleared only when the local profile flag is all zeros, "0000000".
        if (deviceIdDownloadFlag.charAt(1) == '1' && this.mDbManager.getProfileFlag().equals("0000000")) {
            flagBuilder.setCharAt(1, '0');
        }

        // Master is cleared only if the list returned for 3 is non-empty and no master has a '1'
        // in any of the first four characters of its flag status; an empty or null list keeps
        // position 2 set.
        if (deviceIdDownloadFlag.charAt(2) == '1') {
            ArrayList<Master> masterData = this.mDbManager.getMasterData(3);
            if (masterData != null && !masterData.isEmpty()) {
                boolean pending = false;
                for (Master master : masterData) {
                    if (master.getFlagStatus().charAt(0) == '1' || master.getFlagStatus().charAt(1) == '1'
                            || master.getFlagStatus().charAt(2) == '1' || master.getFlagStatus().charAt(3) == '1') {
                        pending = true;
                        break;
                    }
                }

                if (!pending) {
                    flagBuilder.setCharAt(2, '0');
                }
            }
        }

        // Module data is cleared only when the appliance and scene controller serial number lists
        // for both 1 and 2 are empty.
        if (deviceIdDownloadFlag.charAt(3) == '1') {
            ArrayList<String> appliancesFirst = this.mDbManager.getSerialNumListFromAppliancesTable(1);
            ArrayList<String> appliancesSecond = this.mDbManager.getSerialNumListFromAppliancesTable(2);
            ArrayList<String> sceneControllersFirst = this.mDbManager.getSerialNumListFromSceneControllerTable(1);
            ArrayList<String> sceneControllersSecond = this.mDbManager.getSerialNumListFromSceneControllerTable(2);
            if (appliancesFirst.size() == 0 && appliancesSecond.size() == 0
                    && sceneControllersFirst.size() == 0 && sceneControllersSecond.size() == 0) {
                flagBuilder.setCharAt(3, '0');
            }
        }

        // Rooms, scenes, schedules and guests use the same test: the distinct id lists for 1 and 2
        // must both be empty before the position is cleared.
        if (deviceIdDownloadFlag.charAt(4) == '1') {
            ArrayList<String> roomIdsFirst = this.mDbManager.getDistinctRoomIds(1);
            ArrayList<String> roomIdsSecond = this.mDbManager.getDistinctRoomIds(2);
            if (roomIdsFirst.size() == 0 && roomIdsSecond.size() == 0) {
                flagBuilder.setCharAt(4, '0');
            }
        }

        if (deviceIdDownloadFlag.charAt(5) == '1') {
            ArrayList<String> sceneIdsFirst = this.mDbManager.getSceneDistinctIds(1);
            ArrayList<String> sceneIdsSecond = this.mDbManager.getSceneDistinctIds(2);
            if (sceneIdsFirst.size() == 0 && sceneIdsSecond.size() == 0) {
                flagBuilder.setCharAt(5, '0');
            }
        }

        if (deviceIdDownloadFlag.charAt(6) == '1') {
            ArrayList<String> scheduleIdsFirst = this.mDbManager.getScheduleDistinctIds(1);
            ArrayList<String> scheduleIdsSecond = this.mDbManager.getScheduleDistinctIds(2);
            if (scheduleIdsFirst.size() == 0 && scheduleIdsSecond.size() == 0) {
                flagBuilder.setCharAt(6, '0');
            }
        }

        // Position 7 is read but never changed, so a stored '1' there stays set; for example
        // "11111111111", with profile flag "0000000", empty master list and no pending rows,
        // becomes "00100001000".
        deviceIdDownloadFlag.charAt(7);

        if (deviceIdDownloadFlag.charAt(8) == '1') {
            ArrayList<String> guestIdsFirst = this.mDbManager.getDistinctGuestIds(1);
            ArrayList<String> guestIdsSecond = this.mDbManager.getDistinctGuestIds(2);
            if (guestIdsFirst.size() == 0 && guestIdsSecond.size() == 0) {
                flagBuilder.setCharAt(8, '0');
            }
        }

        // Lock access and linked accounts are cleared unconditionally.
        if (deviceIdDownloadFlag.charAt(9) == '1') {
            flagBuilder.setCharAt(9, '0');
        }

        if (deviceIdDownloadFlag.charAt(10) == '1') {
            flagBuilder.setCharAt(10, '0');
        }

        // The same string is stored for this device and returned, so the caller's "success" flag
        // matches the database.
        this.mDbManager.updateDownloadStatusForDeviceId(this.currentDeviceId, flagBuilder.toString());
        return flagBuilder.toString();
    }

    /**
     * Both flag strings start empty, so triggerFetching or fetchVerification must run before
     * downloadNextTable or resetFlagSyncedVal is called.
     */
    public FetchTables(Context mContext) {
        this.mContext = mContext;
        this.LOG_TAG = "SERVICE==";
        this.mDbManager = new DatabaseManager(this.mContext);
        // "android_id" is the value of Settings.Secure.ANDROID_ID.
        this.currentDeviceId = Settings.Secure.getString(this.mContext.getContentResolver(), "android_id");
        this.flag_db_Start = new String();
        this.flag_syncedVal = new String();
    }

    /**
     * status is the outcome string used throughout this class ("success", "logout",
     * "stop_service", "uploadALL" or an exception message); flag is non-null for "success" and
     * "uploadALL" and null for the rest.
     */
    public interface FetchTableResultListener {
        void fetchTableResultListenerCalled(String status, String flag);
    }
}
