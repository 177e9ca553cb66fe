/*
 * Pushes one appliance's locally stored details to its DynamoDB module record. On subscription it
 * filters the id by substring and loads the appliance row through DatabaseManager. It copies the
 * row's identifiers and a nested SurData block into a ModuleDataMapper, then saves it with
 * UPDATE_SKIP_NULL_ATTRIBUTES so fields left null keep their stored values.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import kotlin.text.StringsKt;
import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.models.ApplianceData;



public final class InstantUpdateApplianceData {
    private final DatabaseManager mDbManager;
    private Context mContext;

    public InstantUpdateApplianceData(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }


    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Ids not matched by StringsKt.contains against "WR", "WL" or "ML", and ids with no local appliance row,
     * send nothing but still emit "done". An exception is printed, skips "done" and is passed to onError.
     */
    public final Observable<String> instantUpdateIRAppliance(final String applianceId) {
        Observable<String> mObservableCreation = Observable.create(e -> {
            try {
                Manager manager = Manager.Companion.objectCreationMethod();
                // Credentials are fetched before the id check, so even ids that send nothing go
                // through this lookup.
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                // The false argument makes matching case-sensitive: "AB-WR-1" passes, "ab-wr-1"
                // does not, and the substring may sit anywhere in the id.
                if (StringsKt.contains(applianceId, "WR", false) || StringsKt.contains(applianceId, "WL", false)
                        || StringsKt.contains(applianceId, "ML", false)) {
                    ApplianceData appliance = mDbManager.getSingleAppliance(applianceId);
                    if (appliance != null) {
                        ModuleDataMapper mapper = new ModuleDataMapper();
                        mapper.setEmail(mDbManager.getEmail());
                        mapper.setApplianceId(appliance.getApplianceId());
                        mapper.setUpdatedBy("ANDROID");
                        mapper.setSerialNumber(appliance.getSerialNumber());
                        // SurData nests brand, type, codeset and name under one attribute of the
                        // record.
                        ModuleDataMapper.SurData surData = new ModuleDataMapper.SurData();

                        surData.setBrand(appliance.getBrand());
                        surData.setType(appliance.getApplianceType());
                        surData.setCodeset(appliance.getCodeset());
                        surData.setName(appliance.getApplianceName());


                        mapper.setSurData(surData);

                        // The buy status is set only for WR appliances that have some WL on the
                        // same serial number. In every other case it stays null, and the save
                        // leaves the stored value alone.
                        if (StringsKt.contains(appliance.getApplianceId(), "WR", false) && mDbManager.checkIfanyWLPresentForWR(appliance.getSerialNumber()))
                            mapper.setWsmWiredChannelBuyStatus(appliance.getWsmWiredChannelBuyStatus());
                        // Saving with UPDATE_SKIP_NULL_ATTRIBUTES writes only non-null attributes
                        // rather than replacing the whole item.
                        if (credentials != null)
                            manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).save(mapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                    }
                }

                // Reached whether or not anything was saved; no onComplete follows.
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
