/*
 * Runs as a started Android service that, every ten seconds while the device has a network
 * connection, downloads warranty records and per-brand remote-control data for appliances in the
 * local database, then clears the matching flag characters in that database. onStartCommand
 * creates the DatabaseManager and a Timer. Each timer tick calls checkAndDownloadData, which can
 * launch a warranty job and up to six appliance-category jobs. Each job is an RxJava chain that
 * does its network work on the io scheduler and its database writes on the main thread. Seven
 * static volatile booleans mark which jobs are running, so a tick skips any job whose flag is
 * still set. The service stops itself on the first tick that ends with all seven flags false.
 */
package com.syroza.internetofthings.service;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamoDbOperations.FetchRemoteDataForAllBrands;
import com.syroza.internetofthings.dynamoDbOperations.FetchWarrantyTable;
import com.syroza.internetofthings.dynamoDbOperations.UpdateWarrantyTable;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;



/**
 * Provides no binder; all work is driven by the Timer started in onStartCommand. The job flags are
 * static, so they are shared by every instance of the service within one process.
 */
public final class RemoteDataAndWarrantyService extends Service {

    /**
     * Single instance of the empty Companion holder; Companion has no members, so nothing is read
     * through it.
     */
    public static final Companion Companion = new Companion();
    /**
     * One flag per job: set to true just before the job is launched, and set back to false by that
     * job's result or error handler. The flags are written on the main thread and read on the
     * Timer thread, and volatile makes each write visible to the next tick.
     */
    private static volatile boolean fetchAcData;
    private static volatile boolean fetchDthData;
    private static volatile boolean fetchDvdData;
    private static volatile boolean fetchHtData;
    private static volatile boolean fetchPjData;
    private static volatile boolean fetchTvData;
    /**
     * Covers both the warranty-table fetch and the follow-up update, because updateWarrantyTable
     * sets it again and only its handlers clear it; while it is true no new warranty fetch starts.
     */
    private static volatile boolean fetchUpdateWarrantyData;

    /**
     * Created in onStartCommand, so it is null until the service has been started; the timer that
     * calls checkAndDownloadData is only scheduled after it is set.
     */
    private com.syroza.internetofthings.database.DatabaseManager mDbManager;

    /**
     * Created by startTimer and cancelled by stopService or in onDestroy.
     */
    private Timer mTimer;
    private final String LOG_TAG = "RMT_SRVC==";

    /**
     * Has only a private constructor and no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public RemoteDataAndWarrantyService() {
    }

    /**
     * Runs on the Timer thread once per tick. It first starts the warranty job if serial numbers
     * are waiting for a warranty update. Then, for each of the six appliance categories, it loads
     * that category's appliances, reduces them to distinct brands and starts the category's fetch.
     * A category is skipped when its list is empty or its previous fetch still holds its flag.
     * stopService runs last; each fetch method sets its flag before returning, so a tick that
     * launched anything never stops the service.
     */
    private final void checkAndDownloadData() {
        Log.d(this.LOG_TAG, "in checkAndDownloadData");
        com.syroza.internetofthings.database.DatabaseManager dbManager = this.mDbManager;
        // Serial numbers waiting for a warranty update; a null or empty list means the warranty
        // job is not started on this tick.
        ArrayList<String> serialNumbersToUpdateWarranty = dbManager.getSerialNumbersToUpdateWarranty();
        String str = this.LOG_TAG;
        StringBuilder sb = new StringBuilder();
        sb.append(" serialNumListToUpdateWarranty = ");
        sb.append(serialNumbersToUpdateWarranty);
        sb.append(" fetchUpdateWarrantyData = ");
        sb.append(fetchUpdateWarrantyData);
        Log.d(str,sb.toString());

        // Skipped while a previous fetch or update still holds fetchUpdateWarrantyData, even if
        // serial numbers are waiting.
        if (serialNumbersToUpdateWarranty != null && serialNumbersToUpdateWarranty.size() > 0 && !fetchUpdateWarrantyData) {
            fetchWarrantyTable();
        }
        // The category strings are passed to the database query exactly as written; each returned
        // list drives one category branch below, and the same list is later used to mark that
        // category's appliances.
        ArrayList<ApplianceData> acAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("AC");
        ArrayList<ApplianceData> tvAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("TV");
        ArrayList<ApplianceData> dthAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("DTH");
        ArrayList<ApplianceData> htAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("HOME THEATRE");
        ArrayList<ApplianceData> pjAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("PROJECTOR");
        ArrayList<ApplianceData> dvdAppList = this.mDbManager.getWRWLAppDataToDownloadRemoteData("DVD/BD PLAYER");
        // Brand lists start empty and are filled only inside the matching category branch, so a
        // skipped category sends no brands anywhere.
        ArrayList<String> acBrandList = new ArrayList<>();
        ArrayList<String> tvBrandList = new ArrayList<>();
        ArrayList<String> dthBrandList = new ArrayList<>();
        ArrayList<String> htBrandList = new ArrayList<>();
        ArrayList<String> pjBrandList = new ArrayList<>();
        ArrayList<String> dvdBrandList = new ArrayList<>();

        StringBuilder sb2 = new StringBuilder();
        sb2.append("acAppList.size = ");
        sb2.append(acAppList.size());
        sb2.append(" tvAppList==.size = ");
        sb2.append(tvAppList.size());
        sb2.append(" dthAppList.size = ");
        sb2.append(dthAppList.size());
        sb2.append("htBrandList.size = ");
        sb2.append(htBrandList.size());
        sb2.append(" pjBrandList.size = ");
        sb2.append(pjBrandList.size());
        sb2.append(" dvdBrandList.size = ");
        sb2.append(dvdBrandList.size());
        Log.d(this.LOG_TAG, sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("fetchAcData = ");
        sb3.append(fetchAcData);
        sb3.append(" fetchTvData = ");
        sb3.append(fetchTvData);
        sb3.append(" fetchDthData = ");
        sb3.append(fetchDthData);
        sb3.append(" fetchHtData = ");
        sb3.append(fetchHtData);
        sb3.append(" fetchPjData = ");
        sb3.append(fetchPjData);
        sb3.append(" fetchDvdData = ");
        sb3.append(fetchDvdData);
        Log.d(this.LOG_TAG, sb3.toString());
        // Example: AC appliances with brands A, B, A give acBrandList [A, B]. The download works
        // per brand, while the full appliance list is passed along so that each appliance's flag
        // can be updated afterwards.
        if (acAppList.size() > 0 && !fetchAcData) {
            Iterator<ApplianceData> it = acAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                // Keeps the first occurrence of each brand in list order; a null brand is also
                // kept once, since ArrayList.contains accepts null.
                if (!acBrandList.contains(applianceData.getBrand())) {
                    acBrandList.add(applianceData.getBrand());
                }
            }
            Log.d(this.LOG_TAG, "acBrandList ==" + acBrandList);
            fetchACData(acAppList, acBrandList);
        }
        // Same distinct-brand step as the AC branch, feeding fetchTVData.
        if (tvAppList.size() > 0 && !fetchTvData) {
            Iterator<ApplianceData> it = tvAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                if (!tvBrandList.contains(applianceData.getBrand())) {
                    tvBrandList.add(applianceData.getBrand());
                }
            }
            fetchTVData(tvAppList, tvBrandList);
            Log.d(this.LOG_TAG, "tvBrandList = " + tvBrandList);
        }
        // DTH appliances are later matched by brand alone, through checkIfDTHChannelDataPresent,
        // rather than by type, brand and codeset.
        if (dthAppList.size() > 0 && !fetchDthData) {
            Iterator<ApplianceData> it = dthAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                if (!dthBrandList.contains(applianceData.getBrand())) {
                    dthBrandList.add(applianceData.getBrand());
                }
            }
            Log.d(this.LOG_TAG, "dthBrandList = " + dthBrandList);
            fetchDTHData(dthAppList, dthBrandList);
        }
        // Unlike the first three categories, the last three lists are also checked for null before
        // use.
        if (htAppList != null && htAppList.size() > 0 && !fetchHtData) {
            Iterator<ApplianceData> it = htAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                if (!htBrandList.contains(applianceData.getBrand())) {
                    htBrandList.add(applianceData.getBrand());
                }
            }
            Log.d(this.LOG_TAG, "htBrandList = " + htBrandList);
            fetchHomeTheatreData(htAppList, htBrandList);
        }
        if (pjAppList != null && pjAppList.size() > 0 && !fetchPjData) {
            Iterator<ApplianceData> it = pjAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                if (!pjBrandList.contains(applianceData.getBrand())) {
                    pjBrandList.add(applianceData.getBrand());
                }
            }
            Log.d(this.LOG_TAG, "pjBrandList = " + pjBrandList);
            fetchProjectorData(pjAppList, pjBrandList);
        }
        if (dvdAppList != null && dvdAppList.size() > 0 && !fetchDvdData) {
            Iterator<ApplianceData> it = dvdAppList.iterator();
            while (it.hasNext()) {
                ApplianceData applianceData = it.next();
                if (!dvdBrandList.contains(applianceData.getBrand())) {
                    dvdBrandList.add(applianceData.getBrand());
                }
            }
            Log.d(this.LOG_TAG, "dvdBrandList = " + dvdBrandList);
            fetchDVDData(dvdAppList, dvdBrandList);
        }
        // Runs whether or not anything was launched; it stops the service only if every job flag
        // is false at this point.
        stopService();
    }

    /**
     * Marks the warranty job as running, then on the io scheduler fetches the serial numbers that
     * are not to be updated. On the main thread it compares them with all serial numbers in the
     * database and hands the remainder to updateWarrantyTable. The flag stays set when that
     * hand-off happens and is cleared on every other outcome, including errors.
     */
    private final void fetchWarrantyTable() {
        Log.d(this.LOG_TAG, "fetching of warranty table started");
        // Set synchronously before subscribing, so the calling checkAndDownloadData already sees
        // it as true when it reaches stopService.
        fetchUpdateWarrantyData = true;
        // FetchWarrantyTable is built inside the callable, so both its construction and the remote
        // read run on the io thread.
        Observable.fromCallable(() -> {
                    FetchWarrantyTable fetchWarrantyTable = new FetchWarrantyTable(RemoteDataAndWarrantyService.this);
                    return fetchWarrantyTable.fetchWarrantytable();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(serialNumNotToBeUpdated -> {
                    com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                    // Read on the main thread when the result arrives, not taken from the tick
                    // that started the fetch.
                    ArrayList<String> allSerialNumbers = dbManager.getAllSerialNumbers();
                    boolean isNullOrEmpty = serialNumNotToBeUpdated == null || serialNumNotToBeUpdated.isEmpty();
                    // Example: database serials [A, B, C] and result [B]. With roll id 1 the loop
                    // keeps [A, C] and updates those two; with any other roll id nothing is
                    // updated and the flag is cleared below.
                    if (!isNullOrEmpty && serialNumNotToBeUpdated.size() > 0) {
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching of warranty table completed..1, serialNumNotToBeUpdated == " + serialNumNotToBeUpdated);
                        com.syroza.internetofthings.database.DatabaseManager dbManager2 = RemoteDataAndWarrantyService.this.mDbManager;
                        if (dbManager2.getRollId() == 1) {
                            // only the serial numbers not reported by the warranty table get updated
                            ArrayList arrayList = new ArrayList();
                            int size = allSerialNumbers.size();
                            for (int i = 0; i < size; i++) {
                                if (!serialNumNotToBeUpdated.contains(allSerialNumbers.get(i))) {
                                    arrayList.add(allSerialNumbers.get(i));
                                }
                            }
                            // If the result covers every serial number, for example [A, B, C]
                            // against a database holding [A, B, C], this list is empty and control
                            // falls through to clear the flag.
                            if (arrayList.size() > 0) {
                                RemoteDataAndWarrantyService.this.updateWarrantyTable(arrayList);
                                return;
                            }
                        }
                        // Reached when the roll id is not 1 or nothing is left to update. Clearing
                        // the flag lets a later tick start a new fetch and lets stopService stop
                        // the service.
                        RemoteDataAndWarrantyService.fetchUpdateWarrantyData = false;
                        return;
                    }
                    // An empty result means no serial number is excluded, so every serial number
                    // in the database is sent for update, whatever the roll id.
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching of warranty table completed..2");
                    RemoteDataAndWarrantyService.this.updateWarrantyTable(allSerialNumbers);
        }, e -> {
                    // Any failure of the callable ends here, including a null result, which RxJava
                    // 2 refuses to emit. Releasing the warranty flag lets a later tick start the
                    // job again.
                    e.printStackTrace();
                    RemoteDataAndWarrantyService.fetchUpdateWarrantyData = false;
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetch warranty table");
        });
    }

    /**
     * Called only at the end of checkAndDownloadData, so stopping happens on a timer tick, never
     * directly when a job finishes.
     */
    private final void stopService() {
        // All seven flags must be false; a single running job keeps the timer and the service
        // alive.
        if (!fetchUpdateWarrantyData && !fetchAcData && !fetchTvData && !fetchDthData && !fetchHtData && !fetchPjData && !fetchDvdData) {
            Timer timer = this.mTimer;
            if (timer != null && timer != null) {
                // When this runs on the Timer thread itself, cancel lets the current run finish
                // and prevents any later runs.
                timer.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the timer cancel and the HomeActivity
            // reset; Timer.cancel has no effect after the first call.
            stopSelf();
            HomeActivity.Companion.setRemoteDataSyncingServiceOn(false);
            Log.d(this.LOG_TAG, "service stopped");
        }
    }

    /**
     * Sends one warranty update per serial number, starts them all at once and merges their
     * results. For each serial number the remote side returns, it clears one master-flag
     * character. The list argument also tracks progress: each confirmed serial number is removed
     * from it. The flag is cleared when the list becomes empty, on any item that is null or the
     * text exception, or on an error.
     */
    private final void updateWarrantyTable(ArrayList<String> serialNumberListToUpdate) {
        Log.d(this.LOG_TAG, "warranty table started to update , serialNumberListToUpdate ==" + serialNumberListToUpdate);
        // Already true when called from fetchWarrantyTable; setting it here keeps it true until
        // one of the handlers below clears it.
        fetchUpdateWarrantyData = true;
        if (serialNumberListToUpdate != null) {
            com.syroza.internetofthings.database.DatabaseManager dbManager = this.mDbManager;
            // The same email is sent with every serial number in the batch.
            String currentEmailId = dbManager.getEmail();
            if (serialNumberListToUpdate.size() > 0) {
                // One Observable per serial number, each with its own UpdateWarrantyTable,
                // subscribed on io and observed on the main thread, so the database writes below
                // all run on the main thread.
                ArrayList<Observable<String>> arrayList = new ArrayList<>();
                Iterator<String> it = serialNumberListToUpdate.iterator();
                while (it.hasNext()) {
                    String serialNumber = it.next();
                    UpdateWarrantyTable updateWarrantyTable = new UpdateWarrantyTable(this);
                    arrayList.add(updateWarrantyTable.updateWarrantyData(currentEmailId, serialNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
                }
                // merge subscribes to all sources together, so the updates run concurrently and
                // results arrive in completion order, not list order.
                Observable.merge(arrayList).subscribe(serialnumber -> {
                            // One failed serial number clears the flag for the whole batch. Items
                            // that arrive later are still processed and still write their flags,
                            // while the failed serial number stays in the list.
                            if (serialnumber == null || "exception".equals(serialnumber)) {
                                RemoteDataAndWarrantyService.fetchUpdateWarrantyData = false;
                                Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in update warranty table");
                                return;
                            }
                            Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, " in updateWarranty table accept, serialNumber = " + serialnumber);
                            com.syroza.internetofthings.database.DatabaseManager dbManager2 = RemoteDataAndWarrantyService.this.mDbManager;
                            // Example: a stored master flag of 11111 becomes 11110, since index 4
                            // is the fifth character. The stored flag needs at least five
                            // characters; otherwise setCharAt throws and the error handler runs
                            // instead.
                            StringBuilder sb = new StringBuilder(dbManager2.getMasterFlag(serialnumber));
                            sb.setCharAt(4, '0');
                            com.syroza.internetofthings.database.DatabaseManager dbManager3 = RemoteDataAndWarrantyService.this.mDbManager;
                            String sb2 = sb.toString();
                            dbManager3.updateFlagForMaster(serialnumber, sb2);
                            // Removal changes the caller's list. A returned serial number that the
                            // list does not hold is simply ignored.
                            if (serialNumberListToUpdate.contains(serialnumber)) {
                                serialNumberListToUpdate.remove(serialnumber);
                            }
                            // Example: for the list [A, C], the flag is cleared only after both A
                            // and C have come back.
                            if (serialNumberListToUpdate.size() == 0) {
                                RemoteDataAndWarrantyService.fetchUpdateWarrantyData = false;
                                Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "warranty table updated successfully");
                            }
                }, e -> {
                        // Without delayError, an error ends the merged stream and disposes the
                        // updates still pending, so their serial numbers keep their master flags.
                        e.printStackTrace();
                        RemoteDataAndWarrantyService.fetchUpdateWarrantyData = false;
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in update warranty table");
                });
            }
        }
    }

    /**
     * Marks the AC job as running and downloads remote data for the given brands on the io thread.
     * On the main thread, if the result text is done, it clears character 2 of the flag status of
     * each AC appliance whose type, brand and codeset now have remote data stored. Any other
     * result, or an error, only clears the job flag and leaves the appliance flags untouched.
     */
    public final void fetchACData(final ArrayList<ApplianceData> acAppList, final ArrayList<String> acBrandList) {
        Log.d(this.LOG_TAG, "fetching ac table started");
        fetchAcData = true;
        Observable.fromCallable(() -> {
                    FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                    return fetchRemoteDataForAllBrands.fetchACRemoteData(acBrandList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {

                // toString is applied to whatever the download returns, and only the exact text
                // done counts as success.
                String result = obj.toString();

                    if (result.equals("done")) {
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching ac table completed");
                        // The job flag is cleared before the marking loop; this handler and the
                        // loop both run on the main thread.
                        RemoteDataAndWarrantyService.fetchAcData = false;
                        if (!acAppList.isEmpty()) {
                            Iterator<ApplianceData> it = acAppList.iterator();
                            while (it.hasNext()) {
                                ApplianceData applianceData = it.next();
                                com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                // Only appliances whose remote data is now stored are marked; the
                                // others keep their flag unchanged.
                                if (dbManager.checkIfDataPresentInRemoteData(applianceData.getApplianceType(), applianceData.getBrand(), applianceData.getCodeset())) {
                                    StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                    // Example: a flag status of 1111 becomes 1101. The flag must
                                    // be at least three characters long.
                                    sb.setCharAt(2, '0');
                                    String serialNumber = applianceData.getSerialNumber();
                                    String applianceId = applianceData.getApplianceId();
                                    // The new flag is written back keyed by the appliance's serial
                                    // number and appliance id.
                                    RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                }
                            }
                            return;
                        }
                        return;
                    }
                    // A result other than done is handled like an error: only the job flag is
                    // released.
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching ac table");
                    RemoteDataAndWarrantyService.fetchAcData = false;

        }, e -> {

                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching ac table");
                    e.printStackTrace();
                    RemoteDataAndWarrantyService.fetchAcData = false;

        });
    }

    /**
     * Same flow as fetchACData, but the download is the DTH channel list for the brands. An
     * appliance is marked when channel data for its brand is present, whatever its codeset.
     */
    public final void fetchDTHData(final ArrayList<ApplianceData> dthAppList, final ArrayList<String> dthBrandList) {
        Log.d(this.LOG_TAG, "fetching dth table started");
        fetchDthData = true;
        Observable.fromCallable(() -> {
                    FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                    return fetchRemoteDataForAllBrands.fetchDTHChannelListData(dthBrandList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {
                String result = obj.toString();

                    if (result.equals("done")) {
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching dth table completed");
                        RemoteDataAndWarrantyService.fetchDthData = false;
                        if (!dthAppList.isEmpty()) {
                            Iterator<ApplianceData> it = dthAppList.iterator();
                            while (it.hasNext()) {
                                ApplianceData applianceData = it.next();
                                com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                if (dbManager.checkIfDTHChannelDataPresent(applianceData.getBrand())) {
                                    StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                    sb.setCharAt(2, '0');
                                    String serialNumber = applianceData.getSerialNumber();
                                    String applianceId = applianceData.getApplianceId();
                                    RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                }
                            }
                            return;
                        }
                        return;
                    }
                    // Any result other than done releases the flag without touching the
                    // appliances.
                    RemoteDataAndWarrantyService.fetchDthData = false;
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching dth table");

        }, e -> {

                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching dth table");
                    e.printStackTrace();
                    RemoteDataAndWarrantyService.fetchDthData = false;

        });
    }

    /**
     * Same flow as fetchACData, applied to the DVD/BD player list and fetchDVDRemoteData, with the
     * same type, brand and codeset check.
     */
    public final void fetchDVDData(final ArrayList<ApplianceData> dvdAppList, final ArrayList<String> dvdBrandList) {
        Log.d(this.LOG_TAG, "fetching dvd table started");
        fetchDvdData = true;
        Observable.fromCallable(() -> {
                    FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                    return fetchRemoteDataForAllBrands.fetchDVDRemoteData(dvdBrandList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {
                String result = obj.toString();

                    if (result.equals("done")) {
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching dvd table completed");
                        RemoteDataAndWarrantyService.fetchDvdData = false;
                        if (!dvdAppList.isEmpty()) {
                            Iterator<ApplianceData> it = dvdAppList.iterator();
                            while (it.hasNext()) {
                                ApplianceData applianceData = it.next();
                                com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                if (dbManager.checkIfDataPresentInRemoteData(applianceData.getApplianceType(), applianceData.getBrand(), applianceData.getCodeset())) {
                                    StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                    sb.setCharAt(2, '0');
                                    String serialNumber = applianceData.getSerialNumber();
                                    String applianceId = applianceData.getApplianceId();
                                    RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                }
                            }
                            return;
                        }
                        return;
                    }
                RemoteDataAndWarrantyService.fetchDvdData = false;
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching dvd table");

        }, e -> {

                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching dvd table");
                    e.printStackTrace();
                    RemoteDataAndWarrantyService.fetchDvdData = false;

        });
    }

    /**
     * Same flow as fetchACData, applied to the home theatre list and fetchHomeTheatreRemoteData.
     */
    public final void fetchHomeTheatreData(final ArrayList<ApplianceData> htAppList, final ArrayList<String> htBrandList) {
        Log.d(this.LOG_TAG, "fetching home theatre table started");
        fetchHtData = true;
        Observable.fromCallable(() -> {
                    FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                    return fetchRemoteDataForAllBrands.fetchHomeTheatreRemoteData(htBrandList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {

                String result = obj.toString();

                    if (result.equals("done")) {
                        Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching home theatre table completed");
                        RemoteDataAndWarrantyService.fetchHtData = false;
                        if (!htAppList.isEmpty()) {
                            Iterator<ApplianceData> it = htAppList.iterator();
                            while (it.hasNext()) {
                                ApplianceData applianceData = it.next();
                                com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                if (dbManager.checkIfDataPresentInRemoteData(applianceData.getApplianceType(), applianceData.getBrand(), applianceData.getCodeset())) {
                                    StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                    sb.setCharAt(2, '0');
                                    String serialNumber = applianceData.getSerialNumber();
                                    String applianceId = applianceData.getApplianceId();
                                    RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                }
                            }
                            return;
                        }
                        return;
                    }
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching home theatre table");
                RemoteDataAndWarrantyService.fetchHtData = false;

        }, e -> {

                    RemoteDataAndWarrantyService.fetchHtData = false;
                    Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching home theatre table");
                    e.printStackTrace();

        });
    }

    /**
     * Same flow as fetchACData, applied to the projector list and fetchProjectorRemoteData.
     */
    public final void fetchProjectorData(final ArrayList<ApplianceData> pjAppList, final ArrayList<String> pjBrandList) {
        Log.d(this.LOG_TAG, "fetching projector table started");
        fetchPjData = true;

                Observable.fromCallable(() -> {
                        FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                        return fetchRemoteDataForAllBrands.fetchProjectorRemoteData(pjBrandList);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {
                        String result = obj.toString();

                            if (result.equals("done")) {
                                Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching projector table completed");
                                RemoteDataAndWarrantyService.fetchPjData = false;
                                if (!pjAppList.isEmpty()) {
                                    Iterator<ApplianceData> it = pjAppList.iterator();
                                    while (it.hasNext()) {
                                        ApplianceData applianceData = it.next();
                                        com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                        if (dbManager.checkIfDataPresentInRemoteData(applianceData.getApplianceType(), applianceData.getBrand(), applianceData.getCodeset())) {
                                            StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                            sb.setCharAt(2, '0');
                                            String serialNumber = applianceData.getSerialNumber();
                                            String applianceId = applianceData.getApplianceId();
                                            RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                        }
                                    }
                                    return;
                                }
                                return;
                            }
                        RemoteDataAndWarrantyService.fetchPjData = false;
                            Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching projector table");


                }, e -> {

                            e.printStackTrace();
                            RemoteDataAndWarrantyService.fetchPjData = false;
                            Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching projector table");


                });


    }

    /**
     * Same flow as fetchACData, applied to the TV list and fetchTVRemoteData.
     */
    public final void fetchTVData(final ArrayList<ApplianceData> tvAppList, final ArrayList<String> tvBrandList) {
        Log.d(this.LOG_TAG, " fetching tv table started");
        fetchTvData = true;

                Observable.fromCallable(() -> {
                        FetchRemoteDataForAllBrands fetchRemoteDataForAllBrands = new FetchRemoteDataForAllBrands(RemoteDataAndWarrantyService.this);
                        return fetchRemoteDataForAllBrands.fetchTVRemoteData(tvBrandList);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {

                            String result = obj.toString();

                            if (result.equals("done")) {
                                Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "fetching tv table completed");
                                RemoteDataAndWarrantyService.fetchTvData = false;
                                if (!tvAppList.isEmpty()) {
                                    Iterator<ApplianceData> it = tvAppList.iterator();
                                    while (it.hasNext()) {
                                        ApplianceData applianceData = it.next();
                                        com.syroza.internetofthings.database.DatabaseManager dbManager = RemoteDataAndWarrantyService.this.mDbManager;
                                        if (dbManager.checkIfDataPresentInRemoteData(applianceData.getApplianceType(), applianceData.getBrand(), applianceData.getCodeset())) {
                                            StringBuilder sb = new StringBuilder(applianceData.getFlagStatus());
                                            sb.setCharAt(2, '0');
                                            String serialNumber = applianceData.getSerialNumber();
                                            String applianceId = applianceData.getApplianceId();
                                            RemoteDataAndWarrantyService.this.mDbManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, sb.toString());
                                        }
                                    }
                                    return;
                                }
                                return;
                            }
                            Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching tv table");
                        RemoteDataAndWarrantyService.fetchTvData = false;


                }, e -> {

                            Log.d(RemoteDataAndWarrantyService.this.LOG_TAG, "exception in fetching tv table");
                            e.printStackTrace();
                            RemoteDataAndWarrantyService.fetchTvData = false;


                });


    }

    /**
     * Returns null, so clients cannot bind; the service runs only through start requests and
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Also runs after the stopSelf in stopService, so the timer cancel and the HomeActivity reset
     * here can happen a second time. The static job flags are not reset here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HomeActivity.Companion.setRemoteDataSyncingServiceOn(false);
        stopSelf();
        Timer mTimer = this.mTimer;
        if (mTimer != null && mTimer != null) {
            mTimer.cancel();
        }
        Log.d(this.LOG_TAG, "on destroy of RemoteDataAndWarrantyServiceCalled");
    }

    /**
     * Called for every start request; each call creates a new DatabaseManager and starts a new
     * Timer. START_STICKY asks the system to recreate the service after killing it. The intent is
     * never read, so a null intent on restart changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on before the timer starts; stopService and onDestroy set it off again.
        HomeActivity.Companion.setRemoteDataSyncingServiceOn(true);
        this.mDbManager = new DatabaseManager(this);
        startTimer();
        return START_STICKY;
    }

    /**
     * Schedules the tick on the Timer's own background thread, so the database queries in
     * checkAndDownloadData run off the main thread.
     */
    public final void startTimer() {
        Log.d(this.LOG_TAG, "timer of RemoteDataAndWarrantyService started");
        this.mTimer = new Timer();
        TimerTask timertask;
        timertask = new TimerTask() {
            @Override
            public void run() {
                    // A tick without a network connection does nothing and skips stopService, so
                    // the service keeps running and checks again on the next tick.
                    if (NetworkConnectionDetector.Companion.getConnectivityStatus(RemoteDataAndWarrantyService.this) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                        checkAndDownloadData();
                    }

            }
        };
        // schedule with a period uses fixed-delay timing on one Timer thread, so ticks never
        // overlap and a slow tick pushes back the next one.
        Timer timer = this.mTimer;
        if (timer != null) {
            // check every 10 seconds, starting now
            timer.schedule(timertask, new Date(), 10000L);
        }

    }
}
