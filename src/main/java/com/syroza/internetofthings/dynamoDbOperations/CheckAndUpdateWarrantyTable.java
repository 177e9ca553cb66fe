/*
 * Reconciles the device serial numbers stored locally with a remote warranty table in DynamoDB.
 * fetchDataFromWarrantyTable runs on an IO thread and loads each local serial's warranty item. For
 * each item it copies the activation date into the local database, trims the master flag and
 * records the serial if the remote email equals the locally stored email. On completion, back on
 * the main thread, checkToSendDataToWarrantyTable saves every other serial with the local email
 * and activation date, then trims the master flag of each serial whose save succeeded. The serial
 * lists live in fields, so the second step depends on the first having filled them.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import kotlin.text.StringsKt;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.WarrantyMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;




public final class CheckAndUpdateWarrantyTable {

   private final DatabaseManager dbManager;
    private Context mContext ;
    public CheckAndUpdateWarrantyTable(Context mContext) {
        this.mContext = mContext;

        dbManager = new DatabaseManager(this.mContext);

    }

    public final void fetchDataFromWarrantyTable(){
        // The body runs on an IO thread because of subscribeOn. getAllSerialNumbers sits outside
        // the try, so if it throws, the Observable errors, the empty error handler swallows it and
        // the upload step never runs.
        Observable.create(e -> {
            //fetch all serial numbers from database
            serialNumberListDb = dbManager.getAllSerialNumbers();
            try {
                Manager objectManager = Manager.Companion.objectCreationMethod();
                WarrantyMapper warrantyMapper = new WarrantyMapper();
                CognitoCredentialsProvider credentialsProvider = objectManager.getCredentials(mContext);
                DynamoDBMapper mapper = objectManager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
                for (String serialNumberDb : serialNumberListDb) {
                    try {
                        // Each serial is loaded inside its own try, so a failure on one item only
                        // skips that item. This includes a null serial or activation date rejected
                        // by requireNonNull.
                        warrantyMapper = mapper.load(WarrantyMapper.class, serialNumberDb);
                        if (warrantyMapper != null) {
                            String imei = warrantyMapper.getSerialNumber();
                            String activationDate = warrantyMapper.getActivationDate();
                            // An email counts only if it is non-null, non-empty and does not
                            // contain the text "null" (case-sensitive). Only a case-sensitive
                            // match with the local email keeps the serial out of the upload list.
                            if(warrantyMapper.getEmail() != null && !StringsKt.contains(warrantyMapper.getEmail(), "null", false) && warrantyMapper.getEmail().length() != 0){
                                String localEmail = dbManager.getEmail();
                                if(StringsKt.equals(warrantyMapper.getEmail(), localEmail, false)){
                                    srNumListNotToBeUpdated.add(Objects.requireNonNull(imei));
                                }
                            }
                            // The activation date is copied locally whether or not the emails
                            // match.
                            dbManager.updateActivationDate(Objects.requireNonNull(imei), Objects.requireNonNull(activationDate));
                            String masterFlag = dbManager.getMasterFlag(imei);
                            // Keeps the first four characters and replaces the rest with a single
                            // "0", so "110111" becomes "11010". A flag shorter than four
                            // characters makes replaceRange throw, and the per-item catch absorbs
                            // it.
                            masterFlag = StringsKt.replaceRange(masterFlag, 4, masterFlag.length(), "0").toString();
                            dbManager.updateFlagForMaster(imei, masterFlag);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (DynamoDBMappingException ddbme) {
                ddbme.printStackTrace();
            } catch (Exception anyException) {
                anyException.printStackTrace();
            }

            // Every exception inside is caught, so "Done" and completion are emitted even when all
            // loads fail, and the upload step still runs.
            e.onNext("Done");
            e.onComplete();

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> checkToSendDataToWarrantyTable()).subscribe(s -> {
        }, e -> {
        });

    }

    private ArrayList<String> serialNumberListDb;
    private final ArrayList<String> srNumListNotToBeUpdated = new ArrayList<String>();
    private final ArrayList<String> remainingSerialNumberList = new ArrayList<String>();
    private final String LOG_TAG = "WARRANTY==";
    private void checkToSendDataToWarrantyTable(){
        //send serial numbers that are not yet registered with this user's email to the warranty table
        String email = dbManager.getEmail();
        // Builds the upload list from serials absent from srNumListNotToBeUpdated. For example,
        // local serials A, B and C with only B matched gives A and C.
        for(int i = 0; i < serialNumberListDb.size();i++) {
            if(!srNumListNotToBeUpdated.contains(serialNumberListDb.get(i)))
                remainingSerialNumberList.add(serialNumberListDb.get(i));
        }
        Log.d(LOG_TAG, "remainingSerialNumberList =" + remainingSerialNumberList);
        if(remainingSerialNumberList.size() > 0){
          List<Observable<String>> arrayList = new ArrayList<Observable<String>>();
          for(String serialNumber:remainingSerialNumberList){
            // Each save gets its own IO subscription, and its result is delivered on the main
            // thread.
            arrayList.add(sendDataToWarrantyTable(serialNumber, email)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
          }
          // merge interleaves the per-serial streams. A failed save completes without onNext, so
          // only serials whose save succeeded are emitted and have their master flag trimmed.
          Observable.merge(arrayList)
                  .doOnComplete(() -> {
                })
                .subscribe(s -> {
                    if(s != null) {
                        String masterFlag = dbManager.getMasterFlag(s);
                        masterFlag = StringsKt.replaceRange(masterFlag, 4, masterFlag.length(), "0").toString();
                        dbManager.updateFlagForMaster(s, masterFlag);
                    }
                },
                        e->{
                            e.printStackTrace();
                        });

        }
    }
    private Observable<String> sendDataToWarrantyTable(String serialNumber, String email){
        return Observable.create(e -> {
            try {
                Manager objectManager = Manager.Companion.objectCreationMethod();
                CognitoCredentialsProvider credentialsProvider = objectManager.getCredentials(mContext);
                WarrantyMapper warrantyMapper = new WarrantyMapper();
                warrantyMapper.setSerialNumber(serialNumber);
                // The activation date comes from the local database, which the fetch step has just
                // updated for serials found remotely.
                warrantyMapper.setActivationDate(dbManager.getActivationDate(serialNumber));
                warrantyMapper.setEmail(email);
                DynamoDBMapper mapper = objectManager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
                // Save the item
                mapper.save(warrantyMapper,
                        new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));

                e.onNext(serialNumber);

            } catch (DynamoDBMappingException ddbme) {
                ddbme.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Completes in every case, so a failed save ends only its own stream without erroring
            // the merged stream.
            e.onComplete();
        });
    }

    public final Context getMContext() {
        return mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

}
