/*
 * Rebuilds the whole location-rule set for the current device and writes it to DynamoDB as one
 * LocationRulesMapper item keyed by the stored email and device id. For each rule id it reads the
 * rule's rows from DatabaseManager, turns the first row into a RuleData, and attaches that rule's
 * appliance rows as RuleDetails. When the device has no rule ids, the server item is deleted
 * instead of saved, so an empty local set removes it.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LocationRulesMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LocationRuleData;

import java.util.ArrayList;
import java.util.Iterator;


//to update location rules on server
public final class InstantUpdateLocationRules {
    private DatabaseManager mDbManager;
    private Context mContext;

    public InstantUpdateLocationRules(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }


    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }


    public final Observable<String> instantUpdateLocationRules() {
        Observable<String> mObservableCreation = Observable.create(e -> {
            try {
                Manager manager = Manager.Companion.objectCreationMethod();
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                // Key and audit fields are set before the branch, so the delete branch sends the
                // same email and device id as the save.
                LocationRulesMapper mapper = new LocationRulesMapper();

                mapper.setEmail(mDbManager.getEmail());
                mapper.setDeviceId(mDbManager.getCurrentDeviceId());
                mapper.setUpdatedBy("ANDROID");
                // getCurrentDeviceId is read a second time here, so both reads must return the
                // same device for the saved rules to match the item key.
                ArrayList<String> locationRulesIds = mDbManager.getLocationRuleDistinctIds(mDbManager.getCurrentDeviceId(), 3);
                // The condition reduces to a non-null, non-empty list, and the size check repeats
                // that test. A null or empty list takes the delete branch.
                if (!(locationRulesIds != null && !locationRulesIds.isEmpty() ? false : true) == true && locationRulesIds.size() > 0) {
                    ArrayList<LocationRulesMapper.RuleData> ruleDatas = new ArrayList<>();
                    Iterator<String> idIterator = locationRulesIds.iterator();

                    while (idIterator.hasNext()) {
                        String ruleId = idIterator.next();
                        ArrayList<LocationRuleData> rulesIdData = mDbManager.getLocationRuleDataAsPerRuleId(ruleId);
                        // A rule id with no rows is skipped and adds nothing to ruleDatas.
                        if (rulesIdData.size() > 0) {
                            Iterator<LocationRuleData> ruleDataIterator = rulesIdData.iterator();
                            // the rule's settings are taken from its first row
                            if (ruleDataIterator.hasNext()) {
                                LocationRuleData idData = ruleDataIterator.next();
                                LocationRulesMapper.RuleData ruleData = new LocationRulesMapper.RuleData();

                                // Whatever getEnabled returns is converted to its string form,
                                // e.g. true becomes "true".
                                ruleData.setEnabled(String.valueOf(idData.getEnabled()));
                                ruleData.setExecutionType(idData.getExecutionType());
                                ruleData.setSceneId(idData.getSceneId());
                                ruleData.setName(idData.getName());
                                ruleData.setSerialNumber(idData.getSerialNumber());
                                ruleData.setSyncDevices(idData.getSyncDevices());
                                ruleData.setRuleId(idData.getRuleId());
                                ruleData.setWhatToDo(idData.getWhatToDo());
                                ruleData.setRuleFor(idData.getRuleFor());


                                ArrayList<LocationRulesMapper.RuleDetails> ruleDetailsList = new ArrayList<>();
                                // Appliance rows are looked up by the first row's rule id rather
                                // than by the loop variable.
                                ArrayList<LocationRuleData> ruleDetails = mDbManager.getLocationRuleApplianceDetails(idData.getRuleId());
                                // With no appliance rows, setRuleDetails is never called, so the
                                // rule is sent without its details list.
                                if (ruleDetails.size() > 0) {


                                    Iterator<LocationRuleData> appliancesData = ruleDetails.iterator();
                                    while (appliancesData.hasNext()) {

                                        LocationRuleData data = appliancesData.next();
                                        LocationRulesMapper.RuleDetails ruleDetail = new LocationRulesMapper.RuleDetails();
                                        ruleDetail.setApplianceId(data.getApplianceId());
                                        ruleDetail.setApplianceStatus(data.getApplianceStatus());
                                        ruleDetailsList.add(ruleDetail);
                                    }
                                    ruleData.setRuleDetails(ruleDetailsList);


                                }
                                // Each rule id with at least one row contributes exactly one
                                // RuleData, in the iterator's order.
                                ruleDatas.add(ruleData);
                            }

                        }
                    }

                    // The list is sent whole, so rules that are missing locally drop out of the
                    // stored ruleData.
                    mapper.setRuleData(ruleDatas);
                    if (credentials != null) {
                        // UPDATE_SKIP_NULL_ATTRIBUTES keeps stored attributes whose mapper fields
                        // are null.
                        manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).save(mapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    }
                } else {
                    if (credentials != null) {
                        // With no rule ids and non-null credentials, the item for this email and
                        // device id is removed.
                        manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).delete(mapper);
                    }

                }
                // Emitted after either branch, and also when credentials were null and nothing was
                // sent.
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
