/*
 * Downloads the location rules stored for a given email and this device and writes them to the
 * local database in one batch. fetchLocationRules loads one LocationRulesMapper keyed by the email
 * passed to the constructor and the device's ANDROID_ID. It flattens each rule and its detail
 * entries into LocationRuleData rows and hands the whole list to quickUpsertLocationRulesData. It
 * returns "notFound" only when no credentials provider is available, "done" when the item is
 * missing or has no rules, and "exception" on any thrown error.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.provider.Settings;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LocationRulesMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LocationRuleData;

import java.util.ArrayList;
import java.util.List;

public final class FetchLocationRulesTable {

    private Context mContext;
    private String email;
    private DatabaseManager dbManager;

    public FetchLocationRulesTable(Context mContext, String email) {
        this.mContext=mContext;
        this.email=email;
        dbManager = new DatabaseManager(this.mContext);
    }

    public final String fetchLocationRules() {
        try{
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            // A null provider is checked here and reported as "notFound" before any DynamoDB call
            // is made.
            if (credentialsProvider != null) {
                // The device id is read on every call rather than cached at construction.
                String currentDevId=Settings.Secure.getString(this.mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
                LocationRulesMapper locationRulesMapperObj = dynamoDBMapper.load(
                        LocationRulesMapper.class, email, currentDevId);
                if (locationRulesMapperObj != null) {
                    List<LocationRulesMapper.RuleData> ruleDataList = locationRulesMapperObj.getRuleData();
                    if (ruleDataList != null && ruleDataList.size() > 0) {
                        ArrayList<LocationRuleData> rulesDataList = new ArrayList<>();
                        // One row is produced per rule and detail pair, with the rule-level fields
                        // repeated on each. A rule with three details yields three rows sharing
                        // one ruleId, and a rule with no details yields none.
                        for(LocationRulesMapper.RuleData dataObj : ruleDataList){
                            List<LocationRulesMapper.RuleDetails> ruleDetails = dataObj.getRuleDetails();
                            if(ruleDetails!=null && ruleDetails.size()>0) {
                                for(LocationRulesMapper.RuleDetails detailsObj : ruleDetails){
                                    LocationRuleData locationRulesObj = new LocationRuleData();
                                    // The stored device id comes from the loaded item, not from
                                    // the ANDROID_ID used as the lookup key.
                                    String deviceId2 = locationRulesMapperObj.getDeviceId();
                                    locationRulesObj.setDeviceId(deviceId2);
                                    String enabled = dataObj.getEnabled();
                                    // Integer.parseInt throws on a null or non-numeric enabled
                                    // value. That aborts the loop before the upsert, so nothing
                                    // from this fetch is written and the result is "exception".
                                    locationRulesObj.setEnabled(Integer.parseInt(enabled));
                                    String executionType = dataObj.getExecutionType();
                                    locationRulesObj.setExecutionType(executionType);
                                    String ruleFor = dataObj.getRuleFor();
                                    locationRulesObj.setRuleFor(ruleFor);
                                    String name = dataObj.getName();
                                    locationRulesObj.setName(name);
                                    String sceneId = dataObj.getSceneId();
                                    locationRulesObj.setSceneId(sceneId);
                                    String serialNumber = dataObj.getSerialNumber();
                                    locationRulesObj.setSerialNumber(serialNumber);
                                    String syncDevices = dataObj.getSyncDevices();
                                    locationRulesObj.setSyncDevices(syncDevices);
                                    String whatToDo = dataObj.getWhatToDo();
                                    locationRulesObj.setWhatToDo(whatToDo);
                                    String ruleId = dataObj.getRuleId();
                                    locationRulesObj.setRuleId(ruleId);
                                    String applianceId = detailsObj.getApplianceId();
                                    locationRulesObj.setApplianceId(applianceId);
                                    String applianceStatus = detailsObj.getApplianceStatus();
                                    locationRulesObj.setApplianceStatus(applianceStatus);
                                    // Every downloaded row is stored with flag status "0".
                                    locationRulesObj.setFlagStatus("0");
                                    rulesDataList.add(locationRulesObj);
                                }
                            }
                        }
                        // The batch is written only when the item holds at least one rule, so an
                        // empty rule list leaves existing local rows as they are.
                        dbManager.quickUpsertLocationRulesData(rulesDataList);
                    }
                }
                return "done";
            } else {
                return "notFound";
            }
        }catch(DynamoDBMappingException e){
            e.printStackTrace();
            return "exception";
        }catch(Exception e){
            e.printStackTrace();
            return "exception";
        }
    }

    public final DatabaseManager getDbManager() {
        return dbManager;
    }

    public final String getEmail() {
        return email;
    }

    public final Context getMContext() {
        return mContext;
    }

    /**
     * Replaces the DatabaseManager created in the constructor; later fetches write through the new
     * one.
     */
    public final void setDbManager(DatabaseManager databaseManager) {
        this.dbManager = databaseManager;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

}
