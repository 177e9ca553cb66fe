/*
 * Writes a user's new password and device list to the verification item in DynamoDB, keyed by
 * email, through an RxJava Observable. updateVerificationtableForPasswordChange defers the work to
 * saveVerificationForPasswordChange. That method copies each supplied device entry into the
 * mapper's nested device type and saves with null attributes skipped. Errors go to tryOnError
 * rather than being swallowed.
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


public final class UpdateVerificationForPasswordChange {
    private final DatabaseManager dbManager;
    private Context mContext;

    public UpdateVerificationForPasswordChange(Context mContext) {
        this.mContext = mContext;
        dbManager = new DatabaseManager(this.mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMContext(Context context) {
        this.mContext = context;
    }

    /**
     * Runs only on subscription. It emits done after the save step and reports failures through
     * the error channel rather than as a value.
     */
    public final Observable<String> updateVerificationtableForPasswordChange(String password, ArrayList<DeviceIdSatus> modelList, String email) {
        Observable<String> observable = Observable.create(e -> saveVerificationForPasswordChange(this, email, password, modelList, e));
        return observable;
    }

    private static void saveVerificationForPasswordChange(UpdateVerificationForPasswordChange change, String email, String password, ArrayList<DeviceIdSatus> modelList, ObservableEmitter e) {
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credProvider = manager.getCredentials(change.getMContext());
            VerificationMapper verificationMapper = new VerificationMapper();
            verificationMapper.setEmail(email);
            verificationMapper.setPassword(password);
            verificationMapper.setUpdatedBy("ANDROID");
            ArrayList<VerificationMapper.DevicesIdStatus> devicesIdStatusList = new ArrayList<>();
            // An empty list leaves the device list unset on the mapper. A null list throws here,
            // and the error is reported through tryOnError.
            if (!modelList.isEmpty() && modelList.size() > 0) {
                int size = modelList.size();
                int i = 0;
                // Copies entries in input order, one DevicesIdStatus per entry. The local flag
                // status becomes the download status unchanged.
                while (i < size) {
                    VerificationMapper.DevicesIdStatus devicesIdStatus = new VerificationMapper.DevicesIdStatus();
                    DeviceIdSatus deviceIdSatus = modelList.get(i);
                    devicesIdStatus.setDeviceId(deviceIdSatus.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus.getDeviceType());
                    devicesIdStatus.setToken(deviceIdSatus.getToken());
                    devicesIdStatus.setDownloadStatus(deviceIdSatus.getFlagStatus());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus.getDeviceNickName());
                    devicesIdStatusList.add(devicesIdStatus);
                    i++;
                }
                verificationMapper.setDevicesIdStatus(devicesIdStatusList);
            }
            // With no credentials nothing is saved, yet done is still emitted.
            if (credProvider != null) {
                manager.initDynamoClient((CognitoCachingCredentialsProvider) credProvider).save(verificationMapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
            }
            e.onNext("done");
        } catch (DynamoDBMappingException e2) {
            e2.printStackTrace();
            // If the subscriber has already disposed, tryOnError drops the error instead of
            // forwarding it to the global handler.
            e.tryOnError(e2);
        } catch (Exception e3) {
            Log.e("verifyTab==", "Exception in updateVerificationtableForPasswordChange");
            e3.printStackTrace();
            e.tryOnError(e3);
        }
    }
}
