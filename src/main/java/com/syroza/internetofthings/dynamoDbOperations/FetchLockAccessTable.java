/*
 * Refreshes the local lock access table from DynamoDB for a list of lock serial numbers. For each
 * serial number, fetchLockAccessData queries every item with that hash key. It converts each item
 * into a LockAccessDataModel with normalized flags, an upper-cased name and a checked time slot,
 * and collects the models in one list. Local user ids for that serial number that no longer appear
 * remotely are deleted at once, while all collected models are upserted together only after the
 * last serial number. The method returns "done" on completion or for an empty list, and
 * "exception" on any thrown error.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LockAccessDataMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LockAccessDataModel;

import java.util.ArrayList;
import java.util.Iterator;

public final class FetchLockAccessTable {

    private final DatabaseManager mDbManager;
    private Context mContext;

    public FetchLockAccessTable(Context mContext) {
        this.mContext= mContext;
        // The DatabaseManager is fixed at construction and used for both the per-lock deletes and
        // the final batch upsert.
        mDbManager = new DatabaseManager(this.mContext);
    }

    public final String fetchLockAccessData(ArrayList<String> lockSrNumList) {

        try{
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            // The cast requires a CognitoCachingCredentialsProvider; any other provider type ends
            // in the "exception" result.
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            // Collects models across all serial numbers so that a single batch upsert can follow
            // the loop.
            ArrayList<LockAccessDataModel> mLockAccessLis = new ArrayList<>();
            // An empty list skips both querying and upserting and still returns "done"; a null
            // list throws and returns "exception".
            if (!lockSrNumList.isEmpty() && lockSrNumList.size() > 0) {
                for (String serialNumber : lockSrNumList) {
                    LockAccessDataMapper lockAccessDataMapperObj = new LockAccessDataMapper();
                    lockAccessDataMapperObj.setSerialNumber(serialNumber);
                    // Only the hash key is set on the template object, so the query returns all
                    // items for the serial number, loaded page by page by PaginatedQueryList as it
                    // is iterated.
                    DynamoDBQueryExpression<LockAccessDataMapper> expression = new DynamoDBQueryExpression<>();
                    expression.withHashKeyValues(lockAccessDataMapperObj);
                    PaginatedQueryList<LockAccessDataMapper> result = dynamoDBMapper.query(LockAccessDataMapper.class, expression);
                    // A non-empty result takes the sync path; the else branch below handles a
                    // result with no items.
                    if ((result != null && !result.isEmpty()) && result.size() > 0) {
                        // Local user ids for this lock, held as strings; each user seen remotely
                        // is removed from this list, so only stale ids remain after the loop.
                        ArrayList<String> lockUserIDList2 = mDbManager.getAllLockUserIdsForSrNum(serialNumber);
                        for (LockAccessDataMapper lockAccessDataMapper : result) {
                            if ((lockUserIDList2 != null && !lockUserIDList2.isEmpty()) && (lockUserIDList2.size()>0
                                            && lockAccessDataMapper.getLockUserId() != null &&
                                            lockUserIDList2.contains(
                                                            String.valueOf(lockAccessDataMapper.getLockUserId())))) {
                                // The Integer id is converted with String.valueOf to match the
                                // local string ids; for example, remote user 7 removes "7" from
                                // ["3","7"], leaving "3" to be deleted.
                                lockUserIDList2.remove(String.valueOf(lockAccessDataMapper.getLockUserId()));
                            }
                            LockAccessDataModel lockAccess = new LockAccessDataModel();
                            lockAccess.setSerialNumber(serialNumber);
                            // A null remote user id leaves the model's user id unset.
                            if (lockAccessDataMapper.getLockUserId() != null) {
                                Integer lockUserId = lockAccessDataMapper.getLockUserId();
                                lockAccess.setUserId(lockUserId);
                            }
                            // For each flag: 2 becomes 0, 3 becomes 1, 0 and 1 are kept, other values leave the default
                            if (lockAccessDataMapper.getApp() != null) {
                                Integer app = lockAccessDataMapper.getApp();
                                if (app != null && app == 2) {
                                    lockAccess.setApp(0);
                                } else if (app != null && app == 3) {
                                    lockAccess.setApp(1);
                                } else if ((app != null && app == 1) || (app != null && app == 0)) {
                                    lockAccess.setApp(lockAccessDataMapper.getApp());
                                }
                            } else {
                                // A missing app flag is stored as 0, the same as a remote 2.
                                lockAccess.setApp(0);
                            }
                            // The enabled, fingerprint, passcode and temporary-access flags follow
                            // the same mapping as app, including 0 for a missing value; for
                            // example, a remote enabled of 3 is stored as 1.
                            if (lockAccessDataMapper.getEnabled() != null) {
                                Integer enabled = lockAccessDataMapper.getEnabled();
                                if (enabled != null && enabled == 2) {
                                    lockAccess.setEnabled(0);
                                } else if (enabled != null && enabled == 3) {
                                    lockAccess.setEnabled(1);
                                } else if ((enabled != null && enabled == 1) || (enabled != null && enabled == 0)) {
                                    lockAccess.setEnabled(lockAccessDataMapper.getEnabled());
                                }
                            } else {
                                lockAccess.setEnabled(0);
                            }
                            if (lockAccessDataMapper.getFingerprint1() != null) {
                                Integer fingerprint1 = lockAccessDataMapper.getFingerprint1();
                                if (fingerprint1 != null && fingerprint1 == 2) {
                                    lockAccess.setFingerPrint1(0);
                                } else if (fingerprint1 != null && fingerprint1 == 3) {
                                    lockAccess.setFingerPrint1(1);
                                } else if ((fingerprint1 != null && fingerprint1 == 1) || (fingerprint1 != null && fingerprint1 == 0)) {
                                    lockAccess.setFingerPrint1(lockAccessDataMapper.getFingerprint1());
                                }
                            } else {
                                lockAccess.setFingerPrint1(0);
                            }
                            if (lockAccessDataMapper.getFingerprint2() != null) {
                                Integer fingerprint2 = lockAccessDataMapper.getFingerprint2();
                                if (fingerprint2 != null && fingerprint2 == 2) {
                                    lockAccess.setFingerPrint2(0);
                                } else if (fingerprint2 != null && fingerprint2 == 3) {
                                    lockAccess.setFingerPrint2(1);
                                } else if ((fingerprint2 != null && fingerprint2 == 1) || (fingerprint2 != null && fingerprint2 == 0)) {
                                    lockAccess.setFingerPrint2(lockAccessDataMapper.getFingerprint2());
                                }
                            } else {
                                lockAccess.setFingerPrint2(0);
                            }
                            if (lockAccessDataMapper.getName() != null) {
                                // Names are stored upper-cased, so a remote "guest" is saved as
                                // "GUEST".
                                String upperCase = String.valueOf(lockAccessDataMapper.getName()).toUpperCase();
                                lockAccess.setUserName(upperCase);
                            }
                            if (lockAccessDataMapper.getPasscode() != null) {
                                Integer passcode = lockAccessDataMapper.getPasscode();
                                if (passcode != null && passcode == 2) {
                                    lockAccess.setPassCode(0);
                                } else if (passcode != null && passcode == 3) {
                                    lockAccess.setPassCode(1);
                                } else if ((passcode != null && passcode == 1) || (passcode != null && passcode == 0)) {
                                    lockAccess.setPassCode(lockAccessDataMapper.getPasscode());
                                }
                            } else {
                                lockAccess.setPassCode(0);
                            }
                            if (lockAccessDataMapper.getTempAccess() != null) {
                                Integer tempAccess = lockAccessDataMapper.getTempAccess();
                                if (tempAccess != null && tempAccess == 2) {
                                    lockAccess.setTempAccess(0);
                                } else if (tempAccess != null && tempAccess == 3) {
                                    lockAccess.setTempAccess(1);
                                } else if ((tempAccess != null && tempAccess == 1) || (tempAccess != null && tempAccess == 0)) {
                                    lockAccess.setTempAccess(lockAccessDataMapper.getTempAccess());
                                }
                            } else {
                                lockAccess.setTempAccess(0);
                            }
                            // A time slot must be exactly 42 characters; otherwise it is reset and temporary access is off
                            timeSlotCheck:
                            {
                                // This check runs after the tempAccess mapping so that an invalid
                                // or missing slot can force tempAccess back to 0, overriding a
                                // remote 3 or 1; reordering would lose that override. The break
                                // leaves the block before the copy step below.
                                if (lockAccessDataMapper.getTimeSlot() != null) {
                                    String timeSlot = lockAccessDataMapper.getTimeSlot();
                                    // Example: a 40-character slot is replaced by 42 zeros with
                                    // tempAccess 0; a 43-character slot takes the branch below
                                    // with the same result.
                                    if (timeSlot.length()<42) {
                                        lockAccess.setTimeSlot("000000000000000000000000000000000000000000");
                                        lockAccess.setTempAccess(0);
                                        break timeSlotCheck;
                                    }else {
                                        String timeSlot2 = lockAccessDataMapper.getTimeSlot();
                                        if(timeSlot2.length()>42){
                                            lockAccess.setTimeSlot("000000000000000000000000000000000000000000");
                                            lockAccess.setTempAccess(0);
                                            break timeSlotCheck;
                                        }
                                    }
                                }
                                // Reached only with a slot of exactly 42 characters or with no
                                // slot; a missing slot is treated like an invalid one.
                                if (lockAccessDataMapper.getTimeSlot() != null) {
                                    String timeSlot = lockAccessDataMapper.getTimeSlot();
                                    lockAccess.setTimeSlot(timeSlot);
                                }else if (lockAccessDataMapper.getTimeSlot() == null) {
                                    lockAccess.setTimeSlot("000000000000000000000000000000000000000000");
                                    lockAccess.setTempAccess(0);
                                }
                            }
                            // Each remote item adds one model, even when its user id was not
                            // already stored locally.
                            mLockAccessLis.add(lockAccess);
                        }
                        // Users left in the list are no longer in DynamoDB
                        if (lockUserIDList2 != null && !lockUserIDList2.isEmpty() && lockUserIDList2.size() > 0) {
                            // Each stale id is parsed back to an int for deleteLockUser; a
                            // non-numeric stored id throws and ends the whole fetch with
                            // "exception".
                            Iterator<?> it =lockUserIDList2.iterator();
                            while (it.hasNext()){
                                String lockUserId =(String)it.next();
                                // Deletions take effect per lock as they happen, so a later
                                // failure leaves them applied while the batch upsert at the end
                                // never runs.
                                mDbManager.deleteLockUser(serialNumber,Integer.parseInt(lockUserId));
                            }
                        }
                    } else if (result.size() == 0) {
                        // When the lock has no remote items, all its local users are deleted.
                        ArrayList<String> lockUserIDList3 = mDbManager.getAllLockUserIdsForSrNum(serialNumber);
                        if (lockUserIDList3 != null && !lockUserIDList3.isEmpty() && lockUserIDList3.size() > 0) {
                            Iterator<?> it =lockUserIDList3.iterator();
                            while (it.hasNext()){
                                String lockUserId=(String)it.next();
                                mDbManager.deleteLockUser(serialNumber,Integer.parseInt(lockUserId));
                            }
                        }
                    }
                }
                // One upsert covers every collected model across all serial numbers; it runs only
                // when the input list was non-empty.
                mDbManager.quickUpsertLockAccessData(mLockAccessLis);
            }
            return "done";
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

    /**
     * Exposes the same DatabaseManager that the fetch writes through.
     */
    public final DatabaseManager getMDbManager() {
        return mDbManager;
    }

    public final void setMContext(Context mContext) {
        // Replaces only the stored context; the DatabaseManager keeps the context it was built
        // with.
        this.mContext = mContext;
    }


}
