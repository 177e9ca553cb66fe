/*
 * Unlinks a parent account from the account stored in the local DatabaseManager, editing three
 * DynamoDB tables and then the local database. Four steps run in a fixed chain: linked accounts,
 * profile, verification, then a batch write. Each lookup runs on an IO thread, and its result
 * string comes back on the main thread. A "success" result starts the next step, and any other
 * result ends the chain and is passed to the listener. The steps share two lists of pending
 * records, which are written in one batch at the end; only if that batch succeeds is the parent
 * removed locally.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LinkedAccountMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.DeviceIdSatus;

import java.util.ArrayList;
import java.util.List;




/**
 * Start the chain with fetchLinkedAccountTableOfParent; the other public steps expect the earlier
 * steps to have already added their records to the pending lists.
 */
public final class ParentAccountOperation {

      private final String LOG_TAG;
     private Context mContext;
     private DatabaseManager mDbManager;
     /**
      * Records to put in the final batch write; each successful step adds to it, and nothing here
      * clears it between runs.
      */
     private ArrayList<Object> mObjectsToSave;
     /**
      * Records to delete in the batch write; only the linked-account step adds to it, when no
      * links remain.
      */
     private ArrayList<Object> mObjectsToDelete;
     /**
      * Receives exactly one terminal flag per chain, "success", "notFound" or "exception", and is
      * skipped when null.
      */
     private SetParentAccountResultListener mParentAccountResultListener;

    /**
     * Creates the DatabaseManager once here, so every step reads the same local email, phone and
     * device data.
     */
    public ParentAccountOperation(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
        this.mObjectsToSave=new ArrayList<>();
        this.mObjectsToDelete=new ArrayList<>();
        this.LOG_TAG = "LINK_ACCOUNT==";
    }

    /**
     * The emitter gets "failed" instead of an error on any exception, so subscribers only branch
     * on the emitted string.
     */
    private Observable<String> sendDataToDynamoDb() {
        Observable<String> observable = Observable.create(e -> {
            try {
                performBatchWriteOperation(e);
            } catch (DynamoDBMappingException de) {
                Log.d(LOG_TAG, "DynamoDBMappingException in BatchOperations..");
                e.onNext("failed");
                de.printStackTrace();
            } catch (
                    Exception ex) {
                Log.d(LOG_TAG, "Exception.. in Batch Operation");
                e.onNext("failed");
                ex.printStackTrace();
            }
        });
        return observable;

    }

    /**
     * Runs blocking network calls and must be called off the main thread. Returns "success",
     * "notFound" or "exception" and queues the parent's rewritten link record.
     */
    public final String fetchLinkedAccountTable(String parentEmail, String parentDeviceId, String parentDeviceNickName) {
        String performFlag = new String();
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // Loads by device id and email, so a parent email registered from another device id
            // gives "notFound".
            LinkedAccountMapper mapper = dynamoDBMapper.load(LinkedAccountMapper.class, parentDeviceId, parentEmail);
            if (mapper != null) {
                // Builds a new record instead of editing the loaded one, so only the key, updater
                // and filtered link list are written.
                LinkedAccountMapper newMapper = new LinkedAccountMapper();
                newMapper.setDeviceId(parentDeviceId);
                newMapper.setEmail(parentEmail);
                newMapper.setUpdatedBy("ANDROID");
                List<LinkedAccountMapper.LinkedEmailsData> list = mapper.getLinkedEmailsDataList();
                ArrayList<LinkedAccountMapper.LinkedEmailsData> filteredList = new ArrayList<>();
                if (!(list == null || list.isEmpty())) {
                    for (LinkedAccountMapper.LinkedEmailsData data : list) {
                        // Intrinsics.areEqual is null-safe, so entries with a null email are kept
                        // unless the local email is also null.
                        if (!Intrinsics.areEqual(data.getLinkedEmail(), mDbManager.getEmail())) {
                            filteredList.add(data);
                        }
                    }

                }
                newMapper.setLinkedEmailsDataList(filteredList);
                // For example, with links [a, b] and local email b, one entry remains and the
                // record is saved; with only [b], the list is empty and the record is deleted.
                if (filteredList.size() > 0) {
                    mObjectsToSave.add(newMapper);
                } else {
                    mObjectsToDelete.add(newMapper);

                }
                performFlag = "success";


            } else {
                // A missing record leaves both pending lists unchanged, and the chain stops.
                performFlag = "notFound";
            }

        } catch (DynamoDBMappingException exception) {
            exception.printStackTrace();
            performFlag = "exception";

        } catch (Exception e) {
            e.printStackTrace();
            performFlag = "exception";

        }

        return performFlag;
    }

    /**
     * Entry point of the unlink chain. It returns at once, and the outcome arrives later through
     * the listener.
     */
    public final void fetchLinkedAccountTableOfParent(String parentEmail, String parentDeviceId, String parentDeviceNickName) {
        Observable.fromCallable(()-> fetchLinkedAccountTable(parentEmail,parentDeviceId,parentDeviceNickName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
            // Only "success" moves on to the profile step; "notFound" and "exception" are passed
            // to the listener unchanged.
            if(s.equals("success")){
                Log.d(LOG_TAG,"Linked account table of parent fetched successfully");
                fetchProfileTableOfChild(parentEmail,parentDeviceId,parentDeviceNickName);
            }else{
                if(mParentAccountResultListener!=null){
                    mParentAccountResultListener.onParentAccountResultListenerCalled(s);

                }
            }
        },e->{
            // Reached only for errors outside fetchLinkedAccountTable, because that method catches
            // its own exceptions.
            e.printStackTrace();
            if(mParentAccountResultListener!=null){
                mParentAccountResultListener.onParentAccountResultListenerCalled("exception");
            }

        }
        );
    }

    //fetch profile table of child

    public final String fetchProfileTable(String parentEmail,String parentDeviceId,String parentDeviceNickName) {
        // Unlike the linked-account step, this loads the local user's own profile rather than a
        // record owned by the parent.
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // The profile key is country code and mobile number joined by a hyphen, for example
            // country code 91 and number 12345 give "91-12345".
            String pair=mDbManager.getCountryCode()+"-"+mDbManager.getMobileNumber();
            ProfileMapper mapper = dynamoDBMapper.load(ProfileMapper.class, pair, mDbManager.getEmail());
            if (mapper != null) {
                List<ProfileMapper.ParentAccounts> list = mapper.getParentAccountList();
                ArrayList<ProfileMapper.ParentAccounts> filteredList = new ArrayList<>();
                if (!(list == null || list.isEmpty())) {
                    for (ProfileMapper.ParentAccounts accounts :list) {
                        // Removes every entry whose email matches the parent, so duplicate entries
                        // for that parent are all dropped.
                        if (!Intrinsics.areEqual(accounts.getEmail(), parentEmail)) {
                            filteredList.add(accounts);
                        }
                    }

                }
                // The loaded record itself is edited and queued, so every other attribute is
                // written back as it was loaded.
                mapper.setParentAccountList(filteredList);
                mObjectsToSave.add(mapper);
                return "success";
            } else {
                return "notFound";
            }

        } catch (DynamoDBMappingException exception) {
            exception.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    /**
     * Any result other than "success", including "exception", is reported to the listener as
     * "notFound".
     */
    public final void fetchProfileTableOfChild(String parentEmail,String parentDeviceId,String parentDeviceNickName){
        Observable.fromCallable(()-> fetchProfileTable(parentEmail,parentDeviceId,parentDeviceNickName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
            if(s.equals("success")){
                Log.d(LOG_TAG,"Profile table of child fetched successfully");
                fetchVerficationOfParentAccount(parentEmail,parentDeviceId,parentDeviceNickName);
            }else{
                if(mParentAccountResultListener!=null){
                    // This flattening means the listener cannot tell a missing profile from a
                    // failed load at this step.
                    mParentAccountResultListener.onParentAccountResultListenerCalled("notFound");

                }
            }
        },e->{
            e.printStackTrace();
            if(mParentAccountResultListener!=null){
                mParentAccountResultListener.onParentAccountResultListenerCalled("exception");
            }

        }
        );
    }

    /**
     * On success it moves on to the final step, which adds the local verification record and
     * starts the batch write.
     */
    public final void fetchVerficationOfParentAccount(String parentEmail,String parentDeviceId,String parentDeviceNickName){
        Observable.fromCallable(()-> fetchVerificationOfParent(parentEmail,parentDeviceId,parentDeviceNickName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
            if(s.equals("success")){
                Log.d(LOG_TAG,"Verification table of parent account fetched successfully");
                updateProfileTableFlagOfChild(parentEmail);
            }else{
                if(mParentAccountResultListener!=null){
                    // As in the profile step, "exception" from the load is also reported as
                    // "notFound".
                    mParentAccountResultListener.onParentAccountResultListenerCalled("notFound");

                }
            }
        },e->{
            e.printStackTrace();
            if(mParentAccountResultListener!=null){
                mParentAccountResultListener.onParentAccountResultListenerCalled("exception");
            }

        }
        );
    }

    /**
     * Loads the parent's verification record, keyed by email alone, and rewrites its device list
     * before queuing it.
     */
    public final String fetchVerificationOfParent(String parentEmail,String parentDeviceId,String parentDeviceNickName) {
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            VerificationMapper mapper = dynamoDBMapper.load(VerificationMapper.class, parentEmail);
            if (mapper != null) {
               ArrayList<VerificationMapper.DevicesIdStatus> filteredList = new ArrayList<>();
                List<VerificationMapper.DevicesIdStatus> list = mapper.getDevicesIdStatus();
                if (!(list == null || list.isEmpty())) {
                    for (VerificationMapper.DevicesIdStatus satus : list) {
                        // Entries with no device id or no download status are left out of the
                        // rewritten list, so the save drops them.
                        if(satus.getDeviceId()==null||satus.getDeviceId().isEmpty()){
                            continue;
                        }
                        if(satus.getDownloadStatus()==null||satus.getDownloadStatus().isEmpty()){
                            continue;
                        }

                        // Entries whose status equals this exact value are also dropped and never
                        // get the flag change below.
                        if(satus.getDownloadStatus().equals("44444444444")){
                            continue;
                        }

                        String statusFlag=satus.getDownloadStatus();
                        StringBuilder builder=new StringBuilder(statusFlag);
                        // Sets the eleventh character, for example "00000000000" becomes
                        // "00000000001". A status shorter than eleven characters throws here, and
                        // the generic catch returns "exception".
                        builder.setCharAt(10,'1');
                        // The copy keeps id, status, type, token and nickname; any other field of
                        // the original entry is not carried over.
                        VerificationMapper.DevicesIdStatus newSatus=new VerificationMapper.DevicesIdStatus();
                        newSatus.setDeviceId(satus.getDeviceId());
                        newSatus.setDownloadStatus(builder.toString());
                        newSatus.setDeviceType(satus.getDeviceType());
                        newSatus.setToken(satus.getToken());
                        newSatus.setDeviceNickname(satus.getDeviceNickname());
                        filteredList.add(newSatus);

                    }
                    // Runs only when the loaded list had entries. A null or empty list leaves the
                    // record's device list as loaded, and it is still queued.
                    mapper.setDevicesIdStatus(filteredList);

                }
                mObjectsToSave.add(mapper);
                return "success";
            } else {
                return "notFound";
            }

        } catch (DynamoDBMappingException exception) {
            exception.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Must be set before starting the chain to observe the result, because every report is skipped
     * while this is null.
     */
    public void setMParentAccountResultListener( SetParentAccountResultListener mParentAccountResultListener) {
        this.mParentAccountResultListener = mParentAccountResultListener;
    }

    public SetParentAccountResultListener getMParentAccountResultListener() {
        return mParentAccountResultListener;
    }

    /**
     * Callback for the chain's single final outcome, delivered on the main thread.
     */
    public interface SetParentAccountResultListener{
        void onParentAccountResultListenerCalled(String resultFlag);
    }

    /**
     * Writes both pending lists in one batchWrite and emits exactly one "success" or "failed". A
     * null credentials provider skips the write and emits "failed".
     */
    public final void performBatchWriteOperation(Emitter<String> e) {
        Manager manager = Manager.Companion.objectCreationMethod();
        CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
        if (credentialsProvider != null) {
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // The mapper returns the batches it could not process; an empty list means every put
            // and delete went through.
            List<DynamoDBMapper.FailedBatch> mFailedBatches = dynamoDBMapper.batchWrite(mObjectsToSave,mObjectsToDelete);
            int size = mFailedBatches.size();
            if (size > 0) {
                Log.d(LOG_TAG, "BATCH WRITE FAILED 1st TIME size==" + size);
                // The retry sends the full lists again, not only the failed batches, and there is
                // no third try.
                List<DynamoDBMapper.FailedBatch> mFailedBatches2 = dynamoDBMapper.batchWrite(mObjectsToSave,mObjectsToDelete);
                int size2 = mFailedBatches2.size();
                if (size2 > 0) {
                    Log.d(LOG_TAG, "BATCH WRITE FAILED 2nd TIME size==" + size2);
                    e.onNext("failed");
                } else if (size2 == 0) {
                    Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN SECOND ATTEMPT");
                    e.onNext("success");
                }
            } else if (size == 0) {
                Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN FIRST ATTEMPT");
                e.onNext("success");
            }
        } else {
            // No credentials were available, so nothing was written and the pending lists stay as
            // they were.
            e.onNext("failed");
        }
    }

    /**
     * Final step. It queues the local user's verification record with the flags of other devices
     * changed, then starts the batch write and reports its outcome.
     */
    public final void updateProfileTableFlagOfChild(String parentEmail){
        ArrayList<VerificationMapper.DevicesIdStatus> devicesIdStatuses=new ArrayList<>();
       // With no local device data, no verification record is queued, and the batch write still
       // runs with the records from the earlier steps.
       ArrayList<DeviceIdSatus> deviceIdSatuses=mDbManager.getDeviceIdStatusData();
       if(!(deviceIdSatuses==null||deviceIdSatuses.isEmpty())){
           for (DeviceIdSatus satus:deviceIdSatuses) {
               // Devices with a null id, a null status or the same excluded status value as the
               // parent step are left out of the written list.
               if(satus.getDeviceId()!=null&&satus.getFlagStatus()!=null&&!satus.getFlagStatus().equals("44444444444")){
                   VerificationMapper.DevicesIdStatus newStatus=new VerificationMapper.DevicesIdStatus();
                   String flagStatus;
                   // The current device keeps its status unchanged; every other device gets its
                   // second character set, for example "00000000000" becomes "01000000000".
                   if(!Intrinsics.areEqual(satus.getDeviceId(),mDbManager.getCurrentDeviceId())){
                       String oldFlagStatus=satus.getFlagStatus();
                       StringBuilder builder=new StringBuilder(oldFlagStatus);
                       // Like the parent step, this throws on a status shorter than two
                       // characters, but here it is not caught before the batch write.
                       builder.setCharAt(1,'1');
                      flagStatus=builder.toString();

                   }else{
                       flagStatus=satus.getFlagStatus();
                   }
                   newStatus.setDownloadStatus(flagStatus);
                   newStatus.setDeviceId(satus.getDeviceId());
                   newStatus.setDeviceType(satus.getDeviceType());
                   newStatus.setToken(satus.getToken());
                   newStatus.setDeviceNickname(satus.getDeviceNickName());
                   devicesIdStatuses.add(newStatus);

               }
           }
           // A fresh record is built from local data, so the stored copy is replaced with only
           // these fields and this device list.
           VerificationMapper newMapper=new VerificationMapper();
           newMapper.setEmail(mDbManager.getEmail());
           newMapper.setPassword(mDbManager.getPassword());
           newMapper.setMobileNumber(mDbManager.getCountryCode()+"-"+mDbManager.getMobileNumber());
           newMapper.setDevicesIdStatus(devicesIdStatuses);
           newMapper.setUpdatedBy("ANDROID");
           mObjectsToSave.add(newMapper);

       }
       Log.d(LOG_TAG,"Profile flag reset successfully and batch write operation started");
       // The emitter runs on an IO thread and results come back on the main thread, where the
       // listener and local delete can run.
       sendDataToDynamoDb().observeOn(AndroidSchedulers.mainThread())
               .subscribeOn(Schedulers.io())
               .subscribe(s->{
                   if(s.equals("success")){
                       Log.d(LOG_TAG,"Batch write operation in ParentAccountOperation successfull");
                       //remove the parent account from the local database
                       mDbManager.deleteParentAccount(parentEmail);
                       if(mParentAccountResultListener!=null){
                           mParentAccountResultListener.onParentAccountResultListenerCalled("success");
                       }
                   }else{
                       if(mParentAccountResultListener!=null){
                           // A "failed" batch is reported as "exception", the same flag used for
                           // errors thrown by the stream.
                           mParentAccountResultListener.onParentAccountResultListenerCalled("exception");
                       }
                   }
               },e->{
                   // Reached only for errors outside performBatchWriteOperation, because
                   // sendDataToDynamoDb turns its exceptions into "failed".
                   e.printStackTrace();
                   Log.d(LOG_TAG,"exception occured in batch write operation in ParentAccountOperation");
                   if(mParentAccountResultListener!=null){
                       mParentAccountResultListener.onParentAccountResultListenerCalled("exception");
                   }
               });

    }
}
