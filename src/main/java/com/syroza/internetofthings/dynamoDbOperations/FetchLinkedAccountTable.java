/*
 * Syncs the linked accounts of this device and the signed-in user from DynamoDB into the local
 * database. fetchLinkedAccountTable loads one item keyed by the device's ANDROID_ID and the stored
 * email. It upserts one LinkedAccountsModel per linked e-mail entry and then calls
 * deleteLinkedAccsIfNotPresentInDynamoDb with the same list, so local rows missing remotely are
 * removed. The method returns "done" whether or not the item exists, and "exception" on failure.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.provider.Settings;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LinkedAccountMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LinkedAccountsModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FetchLinkedAccountTable {

    private final DatabaseManager mDbManager;
    private final String currentDevId;
    private Context mContext;

    public FetchLinkedAccountTable(Context mContext) {
        this.mContext=mContext;
        // ANDROID_ID is read once here and reused as the hash key for every fetch made through
        // this instance.
        this.currentDevId= Settings.Secure.getString(this.mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mDbManager = new DatabaseManager(this.mContext);

    }

    /**
     * Deletes local linked accounts whose e-mail is not in the given list.
     */
    public final void deleteLinkedAccsIfNotPresentInDynamoDb(List<LinkedAccountMapper.LinkedEmailsData> list) {
        ArrayList<LinkedAccountsModel> allLinkedAccountsInfo = mDbManager.getAllLinkedAccountsInfo();
        // The shallow copy is what gets iterated while matches are removed from the original list,
        // so the list being walked is never modified.
        ArrayList<LinkedAccountsModel> deepCopy= new ArrayList<>();
        deepCopy.addAll(allLinkedAccountsInfo);
        // A null or empty remote list means nothing is linked, so every local linked account is
        // deleted.
        if (list==null || list.isEmpty()) {
            if (allLinkedAccountsInfo.size() > 0) {
                for (LinkedAccountsModel linkedAccountsModelObj : allLinkedAccountsInfo) {
                    mDbManager.deleteLinkedAccount(linkedAccountsModelObj.getLinkedEmail());
                }
            }
        } else {
            Iterator<?> it = list.iterator();
            while (it.hasNext()) {
                LinkedAccountMapper.LinkedEmailsData linkedEmailsDataObj =(LinkedAccountMapper.LinkedEmailsData)it.next();
                Iterator<?> it2 = deepCopy.iterator();
                while (it2.hasNext()) {
                    LinkedAccountsModel linkedAccountsModelObj =(LinkedAccountsModel)it2.next();
                    // Null-safe comparison: a null remote e-mail matches a local row whose e-mail
                    // is also null. Example: remote [a, b] and local [a, c] leave only c in
                    // allLinkedAccountsInfo.
                    if (linkedEmailsDataObj.getLinkedEmail() == null
                            ? linkedAccountsModelObj.getLinkedEmail() == null
                            : linkedEmailsDataObj.getLinkedEmail().equals(linkedAccountsModelObj.getLinkedEmail())) {
                        allLinkedAccountsInfo.remove(linkedAccountsModelObj);
                    }
                }
            }
            // Whatever survived the matching has no remote counterpart and is deleted by its
            // linked e-mail.
            if (allLinkedAccountsInfo.size() > 0) {
                for (LinkedAccountsModel linkedAccountsModelObj : allLinkedAccountsInfo) {
                    mDbManager.deleteLinkedAccount(linkedAccountsModelObj.getLinkedEmail());
                }
            }
        }
    }

    public final String fetchLinkedAccountTable() {
        try{
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            LinkedAccountMapper itemMapper = dynamoDBMapper.load(
                    LinkedAccountMapper.class, currentDevId, mDbManager.getEmail());
            if (itemMapper != null) {
                // The item's own email is stored as the owner on every linked row, alongside the
                // device id.
                String guestMailIdOrLabel = itemMapper.getEmail();
                List<LinkedAccountMapper.LinkedEmailsData> linkedEmailsData = itemMapper.getLinkedEmailsDataList();
                if (linkedEmailsData != null && !linkedEmailsData.isEmpty()) {
                    for (LinkedAccountMapper.LinkedEmailsData dataObj : linkedEmailsData) {
                        String linkedEmail;
                        String linkedNickName;
                        String linkedPassword;
                        LinkedAccountsModel dataModelObj = new LinkedAccountsModel();
                        dataModelObj.setEmail(guestMailIdOrLabel);
                        dataModelObj.setDeviceId(currentDevId);
                        linkedEmail = dataObj.getLinkedEmail();
                        dataModelObj.setLinkedEmail(linkedEmail);
                        linkedPassword = dataObj.getLinkedPassword();
                        dataModelObj.setLinkedPassword(linkedPassword);
                        linkedNickName = dataObj.getLinkedAccNickName();
                        dataModelObj.setLinkedNickName(linkedNickName);
                        mDbManager.upsertLinkAccountsData(dataModelObj);
                    }
                }
                // Runs even when the list is null or empty, so in that case all local linked
                // accounts are cleared.
                deleteLinkedAccsIfNotPresentInDynamoDb(linkedEmailsData);
                return "done";
            } else {
                // A missing item also returns "done" but skips the delete pass, leaving local
                // linked accounts untouched.
                return "done";
            }
        }catch(DynamoDBMappingException e){
            e.printStackTrace();
            return "exception";
        }catch(Exception e){
            e.printStackTrace();
            return "exception";
        }
    }

    public final String getCurrentDevId() {
        return currentDevId;
    }

    public final Context getMContext() {
        return mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

}
