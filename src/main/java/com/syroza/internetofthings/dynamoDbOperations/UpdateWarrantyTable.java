/*
 * Records a lock's warranty activation in DynamoDB through an RxJava Observable. saveWarrantyData
 * reads the activation date for the serial number from the local database and fills a
 * WarrantyMapper with it and the email. It then saves with null attributes skipped. A successful
 * save emits the serial number and a caught failure emits the string exception; both paths then
 * complete.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.WarrantyMapper;


public final class UpdateWarrantyTable {
    private final Context mContext;
    private final DatabaseManager mDbManager;

    public UpdateWarrantyTable(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    /**
     * Subscribers must check for the value exception to detect failure, because the caught
     * exceptions never reach onError.
     */
    public final Observable<String> updateWarrantyData(String email, String serialNumber) {
        Observable<String> observable = Observable.create(e -> saveWarrantyData(this, serialNumber, email, e));
        return observable;
    }

    private static void saveWarrantyData(UpdateWarrantyTable table, String serialNumber, String email, ObservableEmitter e) {
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credProvider = manager.getCredentials(table.getMContext());
            WarrantyMapper warrantyMapper = new WarrantyMapper();
            warrantyMapper.setSerialNumber(serialNumber);
            // The activation date comes from the local row for this serial number, not from the
            // current time.
            warrantyMapper.setActivationDate(table.mDbManager.getActivationDate(serialNumber));
            warrantyMapper.setEmail(email);
            warrantyMapper.setConfiguredBy("acmehome");
            // Because null attributes are skipped, a null activation date from the local database
            // leaves the stored date as it is.
            manager.initDynamoClient((CognitoCachingCredentialsProvider) credProvider).save(warrantyMapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
            e.onNext(serialNumber);
        } catch (DynamoDBMappingException e2) {
            e2.printStackTrace();
            // Both catch branches emit the same sentinel, so a mapping error cannot be told apart
            // from other failures.
            e.onNext("exception");
        } catch (Exception e3) {
            e3.printStackTrace();
            e.onNext("exception");
        }
        e.onComplete();
    }
}
