/*
 * Syncs one lock appliance's per-device lock entries from the DynamoDB appliance table into the
 * local database, then prunes local entries whose user has lost app access. The record is loaded
 * by the stored email plus the appliance id mapped from the serial number. Remote entries are
 * merged by local flag status: new or flag "0" rows are written with flag "0", and flag "1" rows
 * are kept. The two-way auth status is copied next, and then every flag "0" row is checked against
 * the access data. The method returns "change" when any kept or deleted row was seen, "done"
 * otherwise, and "exception" on any failure.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.models.LockAccessDataModel;
import com.syroza.internetofthings.models.LockDataModel;

import java.util.ArrayList;
import java.util.List;

public final class FetchLockDataFromApplianceTable {
    private final DatabaseManager mDbManager;
    private final Context mContext;
    /**
     * Holds the value the method returns; it starts as "done" and the method only ever sets it to
     * "change".
     */
    private String result ="done";

    public FetchLockDataFromApplianceTable(Context mContext){
        this.mContext = mContext;
        // One DatabaseManager built from the context serves every local read, upsert and delete
        // below.
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final String fetchLockDataFromApplianceTable(String mSerialNumber){
        String email = mDbManager.getEmail();
        String mId = mDbManager.getLockApplianceIdFromSerialNumber(mSerialNumber);
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(mContext));
            // Email is the hash key and the appliance id the range key; when no item matches, load
            // yields null and the whole sync is skipped, returning the current result.
            ModuleDataMapper moduleDataMapper = dynamoDBMapper.load(ModuleDataMapper.class,email,mId);

            if(moduleDataMapper != null) {
                List<ModuleDataMapper.LockData> lockDataList = moduleDataMapper.getLockData();
                if(!(lockDataList == null || lockDataList.isEmpty()) && lockDataList.size() > 0) {
                    ArrayList<LockDataModel> dataList = new ArrayList<>();
                    for(ModuleDataMapper.LockData data:lockDataList) {
                        // Remote entries without a device id are ignored, so they never reach the
                        // local table.
                        if (data.getDeviceId() != null) {
                            LockDataModel lockDataModel = mDbManager.getLockDataAsPerDeviceId(mSerialNumber,data.getDeviceId());
                            // A local row with a null or empty device id means the device has no
                            // local entry yet, so the remote entry is inserted as a new row with
                            // flag "0".
                            if(lockDataModel.getDeviceId() == null || lockDataModel.getDeviceId().length() == 0) {
                                LockDataModel datamodel = new LockDataModel();
                                datamodel.setSerialNumber(mSerialNumber);
                                datamodel.setDeviceId(data.getDeviceId());
                                datamodel.setTwoWayAuthPin(data.getPin());
                                datamodel.setUserId(data.getUserId());;
                                datamodel.setUserName(data.getUserName());
                                datamodel.setFlagStatus("0");
                                dataList.add(datamodel);
                            }else {
                                // A local row flagged "1" is not overwritten from the remote
                                // entry; it only marks the result as "change".
                                if ("1".equals(lockDataModel.getFlagStatus())) {
                                    result = "change";
                                } else if("0".equals(lockDataModel.getFlagStatus())) {
                                    LockDataModel datamodel = new LockDataModel();
                                    datamodel.setSerialNumber(mSerialNumber);
                                    datamodel.setDeviceId(data.getDeviceId());
                                    datamodel.setTwoWayAuthPin(data.getPin());
                                    datamodel.setUserId(data.getUserId());
                                    datamodel.setUserName(data.getUserName());
                                    datamodel.setFlagStatus("0");
                                    dataList.add(datamodel);
                                }
                            }
                        }
                    }
                    // Called even when every entry was skipped, in which case the list is empty.
                    mDbManager.quickUpsertLockData(dataList);
                }

                if(moduleDataMapper.getTwoWayAuthStatus() != null){
                    // The remote two-way auth status is copied only when the local flag for it is
                    // not 1.
                    if(mDbManager.getTwoWayAuthValFlagStatus(mSerialNumber) != 1){
                        mDbManager.updateLockTwoWayAuthStatus(mSerialNumber,moduleDataMapper.getTwoWayAuthStatus());
                    }
                }

                // Runs after the upsert, so rows inserted a moment ago are part of this prune
                // pass. Example: remote device D1 is new, gets inserted with flag "0", and is
                // deleted here if its user's app access is 0.
                ArrayList<LockDataModel> listModels = mDbManager.getLockData(mSerialNumber,"0");
                if(!(listModels == null || listModels.isEmpty()) && listModels.size() > 0){
                    for(LockDataModel model:listModels){
                        // Rows without a device id, or with user id 0, are never pruned.
                        if(model.getDeviceId() != null && model.getDeviceId().length() != 0 && model.getUserId() != 0){
                            LockAccessDataModel accessDataModel = mDbManager.getLockAccessData(mSerialNumber,model.getUserId());

                            if (model.getUserId() != 0) {
                                // An app access value of 0 deletes the row by serial number and
                                // device id, and the result becomes "change".
                                if (accessDataModel.getApp() == 0) {
                                    result = "change";
                                    mDbManager.deleteLockData(mSerialNumber, model.getDeviceId());
                                }
                            } else {
                                result = "change";
                                mDbManager.deleteLockData(mSerialNumber, model.getDeviceId());
                            }
                        }
                    }
                }
            }
            return result;
        } catch (DynamoDBMappingException ex) {
            ex.printStackTrace();
            return "exception";
        }catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    public final Context getMContext() {
        return mContext;
    }
}
