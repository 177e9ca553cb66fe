/*
 * Links or unlinks another account to the current parent account. It checks the other account's
 * credentials in remote DynamoDB tables, then writes every changed record in one batch.
 * fetchVerificationTableForChild starts the chain: it resets the shared save and delete buffers,
 * looks up the verification record, edits the child's profile, then rebuilds the linked-accounts
 * record. Each of these steps appends to mObjectsToSave or mObjectsToDelete before
 * performBatchWriteOperation sends them together. When the verification lookup misses, the chain
 * falls back to the guest table or, for a link, posts a data-migration request guarded by a
 * countdown timer. Outcomes reach the caller as strings through SetLinkAccountResultListener, and
 * the local linked-accounts table changes only after a successful write.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;


import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.syroza.internetofthings.data_migration_api.APIService;
import com.syroza.internetofthings.data_migration_api.API_DTO;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.LinkedAccountMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.LinkedAccountsModel;
import com.syroza.internetofthings.utility.GetCurrentTimeFromInternet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.syroza.internetofthings.utility.HostSettings;

/**
 * Holds per-chain state in fields, so one instance serves one link or unlink at a time: a second
 * fetchVerificationTableForChild call replaces the buffers and parent email that a running chain
 * still appends to.
 */
public final class LinkAccountOperation {

    private final Context mContext;
    private final String LOG_TAG = "LINK_ACCOUNT==";
    private final DatabaseManager mDbManager;
    /**
     * May be null; every callback site checks for null, so results are dropped when no listener is
     * set.
     */
    private SetLinkAccountResultListener mLinkedAccountResultListener;
    /**
     * Started by postDataMigrationJson and cancelled only when the migration API answers with a
     * body.
     */
    private CountDownTimer mWaitingForApiResponseTimer;
    /**
     * Set at the start of each chain; becomes the Email of the linked-account record and is added
     * to or removed from the child profile's parent list.
     */
    private String mParentEmail;
    /**
     * Records to put in the batch, in the order appended: the verification record, the child
     * profile, then the linked-account record; the guest-table path appends only the
     * linked-account record.
     */
    private ArrayList<Object> mObjectsToSave;
    /**
     * Receives the linked-account record only when an unlink leaves its list empty.
     */
    private ArrayList<Object> mObjectsToDelete;
    private VerificationMapper verificationData;

    public LinkAccountOperation(Context c) {
        mContext = c;
        mDbManager = new DatabaseManager(c);
        mObjectsToSave = new ArrayList<>();
        mObjectsToDelete = new ArrayList<>();

    }

    /**
     * Rebuilds the parent's whole linked-accounts record from the local table plus this change,
     * queues it, writes the batch, and mirrors the change locally only when the write reports
     * success.
     */
    private void generateLinkedAccountsMapperList(String linkedEmail, String linkedPassword, String linkedNickName, String operation) {

        // Starts from every linked account stored locally, so the remote record is rebuilt in full
        // rather than patched.
        ArrayList<LinkedAccountsModel> linkedAccountsList = mDbManager.getAllLinkedAccountsInfo();
        LinkedAccountsModel model = new LinkedAccountsModel();

        // For a link the new model is appended here and kept, so the same object can be upserted
        // locally after the write.
        if (operation.equals("link")) {

            model.setDeviceId(mDbManager.getCurrentDeviceId());
            model.setEmail(mParentEmail);
            model.setLinkedEmail(linkedEmail);
            model.setLinkedPassword(linkedPassword);
            model.setLinkedNickName(linkedNickName);

            linkedAccountsList.add(model);

        } else if (operation.equals("unlink")) {

            // Iterates over a copy so removing from linkedAccountsList does not disturb the loop;
            // only the first entry with a matching linked email is removed.
            ArrayList<LinkedAccountsModel> tempArrayList = new ArrayList<>();

            tempArrayList.addAll(linkedAccountsList);

            if (!tempArrayList.isEmpty()) {

                for (LinkedAccountsModel item : tempArrayList) {

                    if (Objects.equals(item.getLinkedEmail(), linkedEmail)) {

                        linkedAccountsList.remove(item);
                        break;
                    }
                }
            }
        }

        // The record carries the device id, the parent email and an ANDROID updater marker, plus
        // the complete list built below.
        LinkedAccountMapper linkedAccRequest = new LinkedAccountMapper();

        linkedAccRequest.setDeviceId(mDbManager.getCurrentDeviceId());
        linkedAccRequest.setEmail(mParentEmail);
        linkedAccRequest.setUpdatedBy("ANDROID");

        ArrayList<LinkedAccountMapper.LinkedEmailsData> tempLinkedEmailsDataList = new ArrayList<>();
        if (!(linkedAccountsList == null || linkedAccountsList.isEmpty())) {

            for (LinkedAccountsModel linkedAcc : linkedAccountsList) {

                LinkedAccountMapper.LinkedEmailsData linkedEmailsData = new LinkedAccountMapper.LinkedEmailsData();

                linkedEmailsData.setLinkedEmail(linkedAcc.getLinkedEmail());
                linkedEmailsData.setLinkedPassword(linkedAcc.getLinkedPassword());
                linkedEmailsData.setLinkedAccNickName(linkedAcc.getLinkedNickName());

                tempLinkedEmailsDataList.add(linkedEmailsData);
            }
        }
        linkedAccRequest.setLinkedEmailsDataList(tempLinkedEmailsDataList);

        // Example: unlinking the only linked account leaves zero entries, so the record goes to
        // the delete list; unlinking one of two leaves one entry, and the record is saved with it.
        if (operation.equals("link")) {
            mObjectsToSave.add(linkedAccRequest);
        } else if (operation.equals("unlink")) {
            if (tempLinkedEmailsDataList.size() == 0) {
                mObjectsToDelete.add(linkedAccRequest);
            } else if (tempLinkedEmailsDataList.size() > 0) {
                mObjectsToSave.add(linkedAccRequest);
            }
        }
        Log.d(LOG_TAG, "mObjectsToSave.size == " + mObjectsToSave.size() + " mObjectsToDelete.size == " + mObjectsToDelete.size());

        // subscribeOn moves the batch write onto the io scheduler; observeOn runs the local
        // database update and the listener on the main thread.
        sendDataToDynamoDb()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    // A "failed" result still reaches the listener but leaves the local table
                    // unchanged.
                    if (s.equals("success") && operation.equals("link")) {
                        mDbManager.upsertLinkAccountsData(model);
                    } else if (s.equals("success") && operation.equals("unlink")) {
                        mDbManager.deleteLinkedAccount(linkedEmail);
                    }
                    if (mLinkedAccountResultListener != null) {
                        mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, s);
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    if (mLinkedAccountResultListener != null) {
                        mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, "exception in sendDataToDynamoDb");
                    }
                });

    }

    /**
     * Wraps the batch write so it runs on whatever scheduler subscribes, emitting one result
     * string per write.
     */
    private Observable<String> sendDataToDynamoDb() {

        return Observable.create(e -> {
            try {

                // Exceptions from the write become a "failed" value instead of onError, so the
                // subscriber's success branch handles them like any other failure.
                performBatchWriteOperation(e);

            } catch (DynamoDBMappingException e1) {
                Log.d(LOG_TAG, "DynamoDBMappingException in BatchOperations..");
                e.onNext("failed");
                e1.printStackTrace();
            } catch (Exception exception) {
                Log.d(LOG_TAG, "Exception.. in Batch Operation");
                e.onNext("failed");
                exception.printStackTrace();
            }
        });

    }

    /**
     * Blocking lookup of the guest table by email as hash key, returning "success" on an exact
     * email and password match, "notfound" on a null result, or "exception" on errors or malformed
     * entries.
     */
    public final String fetchGuestTable(String email, String password) {

        String res = "exception";

        try {

            Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);

            String str = new String();

            DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

            GuestMapper guestKey = new GuestMapper();
            guestKey.setEmail(email);

            DynamoDBQueryExpression<GuestMapper> queryExpression = new DynamoDBQueryExpression<GuestMapper>()
                    .withHashKeyValues(guestKey);

            PaginatedList<GuestMapper> list = mapper.query(GuestMapper.class, queryExpression);

            if (list != null) {
                // stays empty when no entry matches
                res = str;
                // A match stops the loop with "success". The first entry missing its email or
                // password stops it with "exception", even if a later entry would have matched.
                for (GuestMapper e : list) {
                    if (e.getEmail() != null && e.getGuestPassword() != null) {

                        if (e.getEmail().equals(email) && e.getGuestPassword().equals(password)) {
                            res = "success";
                            break;
                        }

                    } else {
                        res = "exception";
                        break;
                    }
                }

            } else {
                res = "notfound";
            }

        } catch (DynamoDBMappingException e1) {
            e1.printStackTrace();
            res = "exception";
        } catch (Exception e) {
            e.printStackTrace();
            res = "exception";
        }

        return res;

    }

    /**
     * Blocking guest lookup for switching accounts that also checks the entry's validity date,
     * returning "success", "validityExpired", "notfound" or "exception".
     */
    public final String fetchGuestTableToSwitchAccount(String email, String enteredPwd) {

        String res = "exception";

        try {

            Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);

            // With null credentials nothing is queried and the result stays "exception".
            if (credentials != null) {

                res = new String();

                DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

                GuestMapper guestKey = new GuestMapper();
                guestKey.setEmail(email);

                DynamoDBQueryExpression<GuestMapper> queryExpression = new DynamoDBQueryExpression<GuestMapper>()
                        .withHashKeyValues(guestKey);

                PaginatedList<GuestMapper> list = mapper.query(GuestMapper.class, queryExpression);

                if (list != null && list.size() > 0) {

                    for (GuestMapper e : list) {

                        // Entries missing email or password are skipped. A non-matching entry sets
                        // "notfound" and the loop goes on, so a later match overwrites it.
                        if (!(e.getEmail() == null || e.getGuestPassword() == null)) {

                            if (email.equals(e.getEmail())
                                    && enteredPwd.equals(e.getGuestPassword())) {

                                // Fetched only for a matching entry, to be compared as text with
                                // the stored validTill.
                                String currentTimeStamp;
                                GetCurrentTimeFromInternet getCurrentTimeFromInternet = new GetCurrentTimeFromInternet();
                                currentTimeStamp = getCurrentTimeFromInternet.getDate();

                                String tt = e.getValidTill();
                                Objects.requireNonNull(tt);

                                if (!(tt == null || tt.length() == 0)) {

                                    try {
                                        Date dd = GetCurrentTimeFromInternet.parseDate(e.getValidTill());
                                        // The entry has expired when the device clock is past the
                                        // parsed validTill and the internet timestamp string
                                        // differs from validTill. Example: validTill parses to a
                                        // moment already passed and the strings differ, so the
                                        // result is "validityExpired"; if the strings are equal it
                                        // is "success".
                                        if ((new Date()).after(dd) && !Objects.equals(currentTimeStamp, e.getValidTill())) {
                                            res = "validityExpired";
                                        } else {
                                            res = "success";
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        res = "exception";
                                    }
                                }
                                // Stops at the first matching entry, whatever its validity result
                                // was.
                                break;
                            } else {
                                res = "notfound";
                            }
                        }
                    }

                } else {
                    res = "notfound";
                }

            }

        } catch (DynamoDBMappingException e1) {
            e1.printStackTrace();
            res = "exception";
        } catch (Exception e) {
            e.printStackTrace();
            res = "exception";
        }

        return res;

    }

    /**
     * Fallback path: runs fetchGuestTable on the io scheduler and, on a match, goes straight to
     * rebuilding the linked-accounts record without touching any child profile.
     */
    public final void fetchGuestTableForChild(String linkedEmail,
                                              String linkedPassword,
                                              String linkedAcctNickName,
                                              String operation) {

        Observable.fromCallable(() -> fetchGuestTable(
                linkedEmail,
                linkedPassword)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    Log.d(LOG_TAG, "guest table fetched sucessfully");

                    // Uses contains rather than equals; every other result string is passed to the
                    // listener unchanged.
                    if (s.contains("success")) {
                        Log.d(LOG_TAG, "emailid and password found in guest table");
                        generateLinkedAccountsMapperList(linkedEmail, linkedPassword, linkedAcctNickName, operation);

                    } else {
                        if (mLinkedAccountResultListener != null)
                            mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, s.toString());
                    }

                }, (throwable) -> {
                    throwable.printStackTrace();
                    if (mLinkedAccountResultListener != null) {
                        mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, "exception in fetchVerificationTableForChild");
                    }
                });

    }

    /**
     * Blocking load of the child's profile by mobile number as hash key and linked email as range
     * key. It edits the profile's parent-account list for the operation and queues the profile for
     * the batch, returning "success", "notFound" or "exception".
     */
    public final String fetchProfileOfChildAccount(String childMobileNumber,
                                                   String linkedEmail,
                                                   String linkedNickName,
                                                   String operation) {

        String res = "exception";
        try {
            Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);
            res = new String();
            if (credentials != null) {
                DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

                // DynamoDBMapper.load with two keys returns null when no item exists, which leads
                // to "notFound".
                ProfileMapper information = mapper.load(ProfileMapper.class,
                        childMobileNumber
                        , linkedEmail);

                if (information != null) {

                    List<ProfileMapper.ParentAccounts> parentAccountData = information.getParentAccountList();
                    ArrayList<ProfileMapper.ParentAccounts> tempParentAccountData = new ArrayList<>();

                    // Existing parents are copied, then this device is appended; there is no
                    // duplicate check, so linking twice adds a second entry for the same parent.
                    if (operation.equals("link")) {

                        if (!(parentAccountData == null || parentAccountData.isEmpty())) {
                            for (ProfileMapper.ParentAccounts parentAcc : parentAccountData) {
                                tempParentAccountData.add(parentAcc);
                            }
                        }

                        ProfileMapper.ParentAccounts parentAccount = new ProfileMapper.ParentAccounts();

                        parentAccount.setDeviceId(mDbManager.getCurrentDeviceId());
                        parentAccount.setEmail(mParentEmail);
                        // The Bluetooth adapter name becomes the device nickname; on a device
                        // without an adapter or name the nickname stays unset.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null && adapter.getName() != null) {
                            parentAccount.setDeviceNickName(adapter.getName());
                        }

                        tempParentAccountData.add(parentAccount);

                    } else if (operation.equals("unlink")) {

                        // Keeps only entries whose email differs from mParentEmail, so every entry
                        // for this parent is dropped, whichever device added it.
                        if (!(parentAccountData == null || parentAccountData.isEmpty())) {
                            for (ProfileMapper.ParentAccounts parentAcc : parentAccountData) {
                                if (!Objects.equals(parentAcc.getEmail(), mParentEmail)) {
                                    tempParentAccountData.add(parentAcc);
                                }
                            }
                        }
                    }

                    // The profile is only queued here; nothing is written until the batch at the
                    // end of the chain.
                    information.setParentAccountList(tempParentAccountData);
                    mObjectsToSave.add(information);

                    res = "success";
                } else {
                    res = "notFound";
                }
            }
        } catch (DynamoDBMappingException e1) {
            e1.printStackTrace();
            res = "exception";
        } catch (Exception e) {
            e.printStackTrace();
            res = "exception";
        }

        return res;
    }

    /**
     * Second step of the chain: runs fetchProfileOfChildAccount on the io scheduler and continues
     * to the linked-accounts record only on "success".
     */
    public final void fetchProfileTableForChild(String linkedEmail, String linkedPassword,
                                                String mobileNumber,
                                                String linkedNickName,
                                                String operation) {

        Observable.fromCallable(() -> fetchProfileOfChildAccount(
                mobileNumber,
                linkedEmail,
                linkedNickName,
                operation)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {

                    if (s.equals("success")) {

                        Log.d(LOG_TAG, "profile fetched successfully");

                        generateLinkedAccountsMapperList(linkedEmail, linkedPassword, linkedNickName, operation);

                    } else {
                        if (mLinkedAccountResultListener != null) {
                            mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, "notFound");
                        }
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    if (mLinkedAccountResultListener != null) {
                        mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, "exception in fetchProfileTableForChild");
                    }
                });

    }

    /**
     * Blocking load of the verification record by email. On a password match it queues the record
     * through generateVerificationMapperList and returns "success:" followed by the mobile number;
     * otherwise it returns "passwordNotMatched", "notfound" or "exception".
     */
    public final String fetchVerification(String email, String userPassword) {

        String res = "exception";

        try {

            Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);


            DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

            VerificationMapper information = mapper.load(VerificationMapper.class, email);

            if (information != null) {

                // A null stored password, or a matching password with a null mobile number, leaves
                // the result at "exception" and queues nothing.
                if (information.getPassword() != null) {
                    if (information.getPassword().equals(userPassword)) {
                        if (information.getMobileNumber() != null) {
                            // Example: a stored mobile number 5551234 gives "success:5551234",
                            // which the caller splits on the colon.
                            res = "success:" + information.getMobileNumber();
                            generateVerificationMapperList(information);
                        }
                    } else {
                        res = "passwordNotMatched";
                    }
                }

            } else {
                res = "notfound";
            }

        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            res = "exception";
        } catch (Exception e) {
            e.printStackTrace();
            res = "exception";
        }

        return res;

    }

    /**
     * Entry point of the link and unlink chain: verification record, then child profile (or guest
     * table), then the linked-accounts record and the batch write.
     */
    public final void fetchVerificationTableForChild(String linkedEmail, String linkedPassword,
                                                     String linkedNickName,
                                                     String operation,
                                                     String parentEmail) {

        // Resetting the buffers here keeps records queued by an earlier chain out of this batch.
        this.mParentEmail = parentEmail;
        mObjectsToSave = new ArrayList<>();
        mObjectsToDelete = new ArrayList<>();

        Observable.fromCallable(() -> fetchVerification(
                linkedEmail,
                linkedPassword)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {

                    if (s.contains("success")) {

                        List<String> mobileNumber;
                        // The split limit of -1 keeps trailing empty pieces; "success:5551234"
                        // gives ["success", "5551234"], so index 1 is the mobile number.
                        mobileNumber = Arrays.asList(s.split(":", -1));

                        Log.d(LOG_TAG, "verfication fetched sucessfully");
                        Log.d(LOG_TAG, "mobile number == " + mobileNumber.get(1));

                        fetchProfileTableForChild(linkedEmail, linkedPassword, mobileNumber.get(1), linkedNickName, operation);

                    } else {
                        // A missing verification record on link triggers the migration request. A
                        // missing record on unlink, or a password mismatch, falls back to the
                        // guest table. Anything else, such as "exception", goes straight to the
                        // listener.
                        if (s.equals("notfound") && operation.equals("link")) {

                            postDataMigrationJson(linkedEmail, "verify");

                        } else if (s.equals("notfound") || s.equals("passwordNotMatched")) {

                            Log.d(LOG_TAG, "checking in guest table");
                            fetchGuestTableForChild(linkedEmail, linkedPassword, linkedNickName, operation);

                        } else {
                            if (mLinkedAccountResultListener != null) {
                                mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, s.toString());
                            }
                        }
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    if (mLinkedAccountResultListener != null) {
                        mLinkedAccountResultListener.onLinkAccountResultListenerCalled(operation, "exception in fetchVerificationTableForChild");
                    }
                });

    }

    /**
     * Blocking password check against the verification record that queues nothing; it returns
     * "success", "passwordNotMatched", "notfound", or "exception" when the stored password is null
     * or a call throws.
     */
    public final String fetchVerificationToSwitchAccount(String email, String enteredPwd) {

        String res = "exception";

        try {
            Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);


            DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

            VerificationMapper information = mapper.load(VerificationMapper.class, email);

            if (information != null) {
                if (information.getPassword() != null) {

                    res = information.getPassword().equals(enteredPwd) ? "success"
                            : "passwordNotMatched";
                }

            } else {
                res = "notfound";
            }

        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            res = "exception";
        } catch (Exception e) {
            e.printStackTrace();
            res = "exception";
        }

        return res;

    }

    public final Context getMContext() {
        return mContext;
    }

    public final SetLinkAccountResultListener getMLinkedAccountResultListener() {
        return mLinkedAccountResultListener;
    }

    public final void setMLinkedAccountResultListener(SetLinkAccountResultListener mLinkedAccountResultListener) {
        this.mLinkedAccountResultListener = mLinkedAccountResultListener;
    }

    /**
     * Rewrites the record's device list before queuing the record for the batch; the record is
     * queued whether or not its list changed.
     */
    public final void generateVerificationMapperList(VerificationMapper m) {

        List<VerificationMapper.DevicesIdStatus> tempList = new ArrayList<>();

        List<VerificationMapper.DevicesIdStatus> deviceStatusList = m.getDevicesIdStatus();

        if (!(deviceStatusList == null || deviceStatusList.isEmpty())) {

            for (VerificationMapper.DevicesIdStatus device : deviceStatusList) {

                // Devices with a missing or empty id or download status are left out, so they drop
                // out of the list when it is replaced below.
                if (!(device.getDeviceId() == null || device.getDeviceId().length() == 0)) {

                    if (!(device.getDownloadStatus() == null || device.getDownloadStatus().length() == 0)) {

                        // A device whose status is exactly this literal is also left out.
                        if (!(device.getDownloadStatus().equals("44444444444"))) {

                            // Sets the character at index 1 to '1', for example "0000" becomes
                            // "0100". A one-character status throws
                            // StringIndexOutOfBoundsException, which fetchVerification's catch
                            // turns into "exception".
                            StringBuilder sb = new StringBuilder(device.getDownloadStatus());
                            sb.setCharAt(1, '1');

                            // Copies five fields onto a new object rather than editing the loaded
                            // one.
                            VerificationMapper.DevicesIdStatus deviceObj = new VerificationMapper.DevicesIdStatus();

                            deviceObj.setDeviceId(device.getDeviceId());
                            deviceObj.setDownloadStatus(sb.toString());
                            deviceObj.setDeviceType(device.getDeviceType());
                            deviceObj.setToken(device.getToken());
                            deviceObj.setDeviceNickname(device.getDeviceNickname());

                            tempList.add(deviceObj);
                        }
                    }
                }
            }

            // The list is replaced only when the original had entries; a null or empty list stays
            // as loaded.
            m.setDevicesIdStatus(tempList);
        }
        mObjectsToSave.add(m);

    }

    /**
     * Writes the queued saves and deletes with one batchWrite, repeats it once if any batch
     * failed, and emits a single "success" or "failed" to the emitter.
     */
    public final void performBatchWriteOperation(Emitter<String> e) {

        Manager dynamoDynamoClientManager = Manager.Companion.objectCreationMethod();
        CognitoCredentialsProvider credentials = dynamoDynamoClientManager.getCredentials(mContext);

        if (credentials != null) {

            DynamoDBMapper mapper = dynamoDynamoClientManager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);

            List<DynamoDBMapper.FailedBatch> failedList = mapper.batchWrite(mObjectsToSave, mObjectsToDelete);

            if (failedList.size() > 0) {
                Log.d(LOG_TAG, "BATCH WRITE FAILED 1st TIME" + " size==" + failedList.size());

                // The retry resends both full lists, not only the items in the failed batches.
                List<DynamoDBMapper.FailedBatch> failedList1 = mapper.batchWrite(mObjectsToSave, mObjectsToDelete);

                if (failedList1.size() > 0) {
                    Log.d(LOG_TAG, "BATCH WRITE FAILED 2nd TIME" + " size==" + failedList1.size());
                    e.onNext("failed");
                } else if (failedList1.size() == 0) {
                    Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN SECOND ATTEMPT");
                    e.onNext("success");
                }
            } else if (failedList.size() == 0) {
                Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN FIRST ATTEMPT");
                e.onNext("success");
            }

        } else {
            // Null credentials emit "failed" without any write.
            e.onNext("failed");
        }

    }

    /**
     * Receives the operation ("link" or "unlink") and a result string; migration outcomes arrive
     * with an empty operation.
     */
    public interface SetLinkAccountResultListener {
        void onLinkAccountResultListenerCalled(String operation, String result);
    }

    /**
     * Posts the email and method to the migration API asynchronously and maps the response body to
     * a listener result. A 15 second timer reports "something_went_wrong" if no body arrives in
     * time.
     */
    public final void postDataMigrationJson(String email, String method) {

        // Runs 15000 ms in total with 1000 ms ticks; only the finish matters.
        mWaitingForApiResponseTimer = new WaitingForApiResponseTimer(15000, 1000);
        mWaitingForApiResponseTimer.start();

        API_DTO api_dto = new API_DTO();

        api_dto.setEmail(email);
        api_dto.setMethod(method);

        new Retrofit.Builder().baseUrl(HostSettings.get("migration", " https://data-migration.example"))

                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class)
                .postJson(api_dto)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        // A transport failure leaves the timer running, so the listener hears of
                        // it only when the timer finishes.
                        t.printStackTrace();
                        Log.d("api", "failed");
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Log.d("API", "" + response.code());

                        // Only a response with a body cancels the timer; a null body leaves it
                        // running until it reports.
                        if (response.body() != null) {
                            if (mWaitingForApiResponseTimer != null)
                                mWaitingForApiResponseTimer.cancel();

                            Log.d("API", "response = " + response.body());

                            // The body is compared as text: "200" maps to the migration alert,
                            // "201" and "202" to something_went_wrong, "203" to data_unavailable.
                            // Any other body cancels the timer without calling the listener.
                            if (String.valueOf(response.body()).equals("200")) {
                                if (mLinkedAccountResultListener != null)
                                    mLinkedAccountResultListener.onLinkAccountResultListenerCalled("", "show_db_migration_alert");

                            } else if (String.valueOf(response.body()).equals("201")) {
                                if (mLinkedAccountResultListener != null)
                                    mLinkedAccountResultListener.onLinkAccountResultListenerCalled("", "something_went_wrong");

                            } else if (String.valueOf(response.body()).equals("202")) {
                                if (mLinkedAccountResultListener != null)
                                    mLinkedAccountResultListener.onLinkAccountResultListenerCalled("", "something_went_wrong");

                            } else if (String.valueOf(response.body()).equals("203")) {
                                if (mLinkedAccountResultListener != null)
                                    mLinkedAccountResultListener.onLinkAccountResultListenerCalled("", "data_unavailable");
                            }


                        }

                    }
                });

    }

    /**
     * Inner class, so onFinish reads the outer instance's current listener when it fires.
     */
    public final class WaitingForApiResponseTimer extends CountDownTimer {

        public WaitingForApiResponseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {

            Log.d("API", "in onFinish of WaitingForApiResponseTimer");

            if (mLinkedAccountResultListener != null)
                mLinkedAccountResultListener.onLinkAccountResultListenerCalled("", "something_went_wrong");
        }
    }

}
