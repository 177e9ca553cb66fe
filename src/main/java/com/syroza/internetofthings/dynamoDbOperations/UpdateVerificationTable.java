/*
 * Rebuilds the verification item for the locally stored email from the local device table and
 * saves it to DynamoDB through an RxJava Observable. saveVerificationData reads the email, the
 * device list and the current device id from DatabaseManager, derives a download status for each
 * device, and saves with null attributes skipped. It emits done after the save step and sends
 * errors to onError.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.DeviceIdSatus;

import java.util.ArrayList;
import java.util.Objects;


public final class UpdateVerificationTable {
    private final Context mContext;
    private final DatabaseManager mDbManager;

    public UpdateVerificationTable(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final DatabaseManager getMDbManager() {
        return this.mDbManager;
    }

    /**
     * Nothing runs until subscription, and each subscription re-reads the local tables.
     */
    public final Observable<String> updateVerificationTable(String email) {
        Observable<String> observable = Observable.create(e -> saveVerificationData(this, e));
        return observable;
    }

    private static void saveVerificationData(UpdateVerificationTable updateVerificationTable, ObservableEmitter e) {
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credProvider = manager.getCredentials(updateVerificationTable.mContext);
            VerificationMapper verificationMapper = new VerificationMapper();
            verificationMapper.setEmail(updateVerificationTable.mDbManager.getEmail());
            verificationMapper.setUpdatedBy("ANDROID");
            ArrayList<VerificationMapper.DevicesIdStatus> devicesIdStatusList = new ArrayList<>();
            ArrayList<DeviceIdSatus> deviceStatusListFromDb = updateVerificationTable.mDbManager.getDeviceIdStatusData();
            // A null or empty local list leaves the device list unset on the mapper, so only the
            // email and updatedBy are sent.
            if (deviceStatusListFromDb != null && !deviceStatusListFromDb.isEmpty() && deviceStatusListFromDb.size() > 0) {
                int limit = deviceStatusListFromDb.size();
                int i = 0;
                while (i < limit) {
                    VerificationMapper.DevicesIdStatus devicesIdStatus = new VerificationMapper.DevicesIdStatus();
                    DeviceIdSatus deviceIdSatus = deviceStatusListFromDb.get(i);
                    // The current device id is fetched again for every entry. The entry for this
                    // device gets the fixed zero status whatever its stored flags are.
                    if (Objects.equals(deviceIdSatus.getDeviceId(), updateVerificationTable.mDbManager.getCurrentDeviceId())) {
                        devicesIdStatus.setDownloadStatus("00000000000");
                    } else if (Objects.equals(deviceIdSatus.getFlagStatus(), "44444444444")) {
                        if (Objects.equals(deviceIdSatus.getFlagStatus(), "44444444444")) {
                            devicesIdStatus.setDownloadStatus("44444444444");
                        }
                    } else {
                        String flagStatus = deviceIdSatus.getFlagStatus();
                        // A null status throws NullPointerException here; it is caught below and
                        // sent to onError.
                        Objects.requireNonNull(flagStatus);
                        // Other devices get the eighth status flag reset
                        StringBuilder flagStr = new StringBuilder(flagStatus);
                        // Index 7 is the eighth character, so 12345678901 becomes 12345670901. A
                        // status shorter than eight characters throws
                        // StringIndexOutOfBoundsException, which also ends in onError.
                        flagStr.setCharAt(7, '0');
                        devicesIdStatus.setDownloadStatus(flagStr.toString());
                    }
                    Log.d("SERVICE==", " in update verification deviceId == " + deviceIdSatus.getDeviceId() + " flagStatus == " + deviceIdSatus.getFlagStatus());
                    // The identifying fields are copied unchanged in every branch; only the
                    // download status differs.
                    devicesIdStatus.setDeviceId(deviceIdSatus.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus.getDeviceType());
                    devicesIdStatus.setToken(deviceIdSatus.getToken());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus.getDeviceNickName());
                    devicesIdStatusList.add(devicesIdStatus);
                    i++;
                }
                verificationMapper.setDevicesIdStatus(devicesIdStatusList);
            }
            // Skipped when no credentials are available, but done is still emitted.
            if (credProvider != null) {
                manager.initDynamoClient((CognitoCachingCredentialsProvider) credProvider).save(verificationMapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
            }
            e.onNext("done");
        } catch (DynamoDBMappingException e2) {
            e2.printStackTrace();
            // Unlike tryOnError, onError on an already disposed emitter passes the error to
            // RxJavaPlugins.onError.
            e.onError(e2);
        } catch (Exception e3) {
            Log.e("verifyTab==", "Exception in update verification");
            e3.printStackTrace();
            e.onError(e3);
        }
    }
}
