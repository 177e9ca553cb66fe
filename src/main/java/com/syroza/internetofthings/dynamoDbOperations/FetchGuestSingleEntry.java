/*
 * Pulls one guest record from DynamoDB for the signed-in user and copies it into the local
 * database. fetchGuestSingleEntry gets Cognito credentials and a DynamoDBMapper from Manager. It
 * loads the item keyed by the locally stored email and the given guest id, copies the item's
 * non-null fields into a GuestData and upserts it through DatabaseManager. The result is a status
 * string: "done", "notFound" when no item exists, or "exception" on any thrown error.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.GuestData;

public final class FetchGuestSingleEntry {

    private Context mContext;
    private final DatabaseManager dbManager;

    public FetchGuestSingleEntry(Context mContext) {
        this.mContext=mContext;
        // The DatabaseManager is built once per instance from the constructor's context; replacing
        // the context later through setMContext does not rebuild it.
        dbManager = new DatabaseManager(this.mContext);
    }


    public final String fetchGuestSingleEntry(String guestId) {
        try{
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            String currentUserEmail=dbManager.getEmail();
            // The cast requires getCredentials to return a caching provider; any other type throws
            // ClassCastException, which the generic catch turns into "exception".
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // The hash key is the current user's email and the range key is the guest id, so the
            // lookup is scoped to the account stored locally.
            GuestMapper guestMapper = dynamoDBMapper.load(GuestMapper.class, currentUserEmail, guestId);
            if (guestMapper != null) {
                GuestData dataModelObj = new GuestData();
                // Each setter below is called only when the item carries that attribute, so absent
                // attributes are never passed on as null.
                if(guestMapper.getName()!=null){
                    String name = guestMapper.getName();
                    dataModelObj.setName(name);
                }
                if(guestMapper.getGuestEmailId()!=null){
                    String guestEmailId = guestMapper.getGuestEmailId();
                    dataModelObj.setGuestEmailId(guestEmailId);
                }
                if(guestMapper.getGuestMobileNumber()!=null) {
                    String guestMobileNumber = guestMapper.getGuestMobileNumber();
                    dataModelObj.setGuestMobileNumber(guestMobileNumber);
                }
                if(guestMapper.getGuestPassword()!=null){
                    String guestPassword = guestMapper.getGuestPassword();
                    dataModelObj.setPassWord(guestPassword);
                }
                if(guestMapper.getValidTill()!=null){
                    String validTill = guestMapper.getValidTill();
                    dataModelObj.setValidity(validTill);
                }
                if(guestMapper.getDevices()!=null){
                    String devices = guestMapper.getDevices();
                    dataModelObj.setGuestDevices(devices);
                }
                dataModelObj.setGuestId(guestId);
                // Every fetched guest is stored with flag status "000", whatever the remote item
                // holds.
                dataModelObj.setFlagStatus("000");
                dbManager.upsertGuest(dataModelObj);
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

    public final Context getMContext() {
        return mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }


}
