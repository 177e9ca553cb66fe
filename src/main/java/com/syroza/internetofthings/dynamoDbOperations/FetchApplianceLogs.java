/*
 * Reads the signed-in user's appliance event log from DynamoDB for a date range and turns each
 * item into an ApplianceLogsModel. fetchApplianceLogs runs synchronously on the caller's thread
 * and builds a mapper from Manager's credentials. It queries with the locally stored email as hash
 * key and with eventDate between the two given strings as range condition. It then copies each
 * result's non-null attributes into a model. Models are appended to a list field created in the
 * constructor, and that same list is returned.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.ApplianceLogsMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.ApplianceLogsModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class FetchApplianceLogs {

    private final DatabaseManager dbManager;
    private Context mContext ;
    public FetchApplianceLogs(Context mContext) {
        this.mContext = mContext;
        dbManager = new DatabaseManager(this.mContext);
        applianceLogsList = new ArrayList<ApplianceLogsModel>();

    }
    private ArrayList<ApplianceLogsModel> applianceLogsList;

    public final ArrayList<ApplianceLogsModel> fetchApplianceLogs(String startDate, String endDate){
        Log.d("APP_LOGS==" , "in fetchApplicationLogs startDate = "+startDate+" enddate = "+endDate);
        try {
            Manager objectManager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = objectManager.getCredentials(mContext);
            DynamoDBMapper mapper = objectManager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // BETWEEN on string values is inclusive and lexicographic. It matches time order only
            // when both bounds use the same zero-padded "yyyy-MM-dd HH:mm:ss" layout that event
            // dates are parsed with below.
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.BETWEEN.toString()).withAttributeValueList(
                            new AttributeValue().withS(startDate),
                            new AttributeValue().withS(endDate)
                    );

            ApplianceLogsMapper applianceLogsMapper = new ApplianceLogsMapper();
            // Only the hash key field is set on this object, and withHashKeyValues uses it to
            // select the partition.
            applianceLogsMapper.setEmail(dbManager.getEmail());
            PaginatedList<ApplianceLogsMapper> queryResult = mapper.query(ApplianceLogsMapper.class, new DynamoDBQueryExpression<ApplianceLogsMapper>()
                    .withHashKeyValues(applianceLogsMapper).withRangeKeyCondition("eventDate" , rangeKeyCondition));
            if(queryResult != null) {
                // Calling size() on a PaginatedList loads every remaining page before returning
                // the count.
                Log.d("APP_LOGS==", " data found size == " + queryResult.size());
                for (ApplianceLogsMapper i : queryResult) {
                    ApplianceLogsModel model = new ApplianceLogsModel();
                    if (i.getEventDate() != null){
                        // Both formats share one pattern, so parsing and then formatting only
                        // normalizes the text. A date that does not parse throws out of the loop,
                        // and the outer catch returns whatever models were collected before it.
                        DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat outPutDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date eventDate = inputDateFormat.parse(i.getEventDate());
                        String modelDate = outPutDateFormat.format(eventDate);
                        model.setEventDate(modelDate);
                    }

                    // Null attributes are skipped, so the model keeps its default for that field.
                    if (i.getAction() != null)
                        model.setAction(i.getAction());
                    if(i.getActionBy() != null)
                        model.setActionBy(i.getActionBy());
                    if(i.getActionTarget() != null)
                        model.setActionTarget(i.getActionTarget());
                    if(i.getAssignedRoom() != null)
                        model.setAssignedRoom(i.getAssignedRoom());
                    if(i.getApplianceId() != null)
                        model.setApplianceId(i.getApplianceId());

                    applianceLogsList.add(model);

                }
            }
            else{
                Log.d("APP_LOGS==", "no data found");
            }


        } catch (DynamoDBMappingException ddbme) {
            ddbme.printStackTrace();
        } catch (Exception anyException) {
            anyException.printStackTrace();
        }
        // After a caught failure the list is returned as it stands. It is never cleared, so a
        // second call on the same instance returns the earlier results plus the new ones.
        return applianceLogsList;
    }

    public final Context getMContext() {
        return mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }
}
