/*
 * Sends lock settings for one serial number to its DynamoDB module record, choosing what to send
 * by mWhatToUpdate. For "LOCK_DATA" it copies the lock's user rows into a LockData list, and for
 * "TWO_WAY_PIN_STATUS" it sends only the two-way auth status. Both build a ModuleDataMapper keyed
 * by the stored email and the lock's appliance id. Both save it with UPDATE_SKIP_NULL_ATTRIBUTES
 * so unset fields keep their stored values.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.models.LockDataModel;

import java.util.ArrayList;


public final class InstantUpdateLockData {
    private final DatabaseManager mDbManager;
    /**
     * Final with no setter, unlike the sibling classes, so the constructor's context is used for
     * every credentials lookup.
     */
    private final Context mContext;

    public InstantUpdateLockData(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    //"LOCK_DATA","TWO_WAY_PIN_STATUS"
    public final Observable<String> instantUpdateLockData(final String mSerialNumber, final String mWhatToUpdate) {
        // Runs per subscription, and credentials are fetched before the branch even when no branch
        // matches.
        Observable<String> mObservableCreation = Observable.create(e -> {
            try {
                Manager manager = Manager.Companion.objectCreationMethod();
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                // Calling equals on the constant tolerates a null mWhatToUpdate here. The next
                // check calls equals on mWhatToUpdate itself, so a null value throws
                // NullPointerException, which reaches onError.
                if ("LOCK_DATA".equals(mWhatToUpdate)) {
                    ArrayList<LockDataModel> lockData = mDbManager.getLockData(mSerialNumber, "1");
                    ArrayList<ModuleDataMapper.LockData> lockDataList = new ArrayList<>();
                    ModuleDataMapper mapper = new ModuleDataMapper();
                    mapper.setEmail(mDbManager.getEmail());
                    mapper.setApplianceId(mDbManager.getLockApplianceIdFromSerialNumber(mSerialNumber));
                    mapper.setUpdatedBy("ANDROID");
                    // A null or empty result still saves an empty list, which is not null and so
                    // replaces the stored lock data.
                    if (lockData != null && !lockData.isEmpty()) {
                        for (LockDataModel model : lockData) {
                            ModuleDataMapper.LockData data = new ModuleDataMapper.LockData();
                            data.setDeviceId(model.getDeviceId());
                            data.setUserId(model.getUserId());
                            data.setPin(model.getTwoWayAuthPin());
                            data.setUserName(model.getUserName());
                            lockDataList.add(data);
                        }
                    }
                    mapper.setLockData(lockDataList);
                    if (credentials != null) {
                        manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).save(mapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    }
                } else if (mWhatToUpdate.equals("TWO_WAY_PIN_STATUS")) {
                    ModuleDataMapper mapper = new ModuleDataMapper();
                    mapper.setEmail(mDbManager.getEmail());
                    mapper.setApplianceId(mDbManager.getLockApplianceIdFromSerialNumber(mSerialNumber));
                    mapper.setUpdatedBy("ANDROID");
                    // Only the key fields, updatedBy and this status are set, so the save touches
                    // no lock data.
                    mapper.setTwoWayAuthStatus(mDbManager.getTwoWayAuthVal(mSerialNumber));
                    if (credentials != null) {
                        manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).save(mapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    }
                }
                // Any other mWhatToUpdate value sends nothing but still emits "done".
                e.onNext("done");
            } catch (DynamoDBMappingException mappingException) {
                mappingException.printStackTrace();
                e.onError(mappingException);
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(exception);
            }
        });


        return mObservableCreation;
    }
}
