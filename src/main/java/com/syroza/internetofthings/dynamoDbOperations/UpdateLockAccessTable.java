/*
 * Pushes one lock user's access flags from the local database to a DynamoDB item through an RxJava
 * Observable. updateLockAccessTable wraps saveLockAccessData, which reads the stored row for the
 * serial number and user id, sets only the mapper fields that the operation and subtype select,
 * and saves with null attributes skipped. Across the branches a local flag of 1 is generally sent
 * as 3 and a flag of 0 as 2, while other values leave the field unset. Failures are logged and
 * swallowed, so the stream completes either way.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.LockAccessDataMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LockAccessDataModel;


public final class UpdateLockAccessTable {
    private Context mContext;
    /**
     * Local database that supplies the current flag values. It is created once per instance from
     * the constructor's context.
     */
    private final DatabaseManager mDbManager;

    public UpdateLockAccessTable(Context mContext) {
        this.mContext = mContext;
        mDbManager = new DatabaseManager(this.mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    /**
     * Replacing the context affects only later credential lookups; the database manager keeps the
     * context it was built with.
     */
    public final void setMContext(Context context) {
        this.mContext = context;
    }

    /**
     * Nothing runs until subscription, and each subscription repeats the lookup and the save. On
     * success it emits the serial number and then completes; on a caught failure it only
     * completes.
     */
    public final Observable<String> updateLockAccessTable(String hashKeySerNum, int userId, String passOrFingerOrDeviceRgstr, String subType) {
        Observable<String> observable = Observable.create(e -> saveLockAccessData(this, hashKeySerNum, passOrFingerOrDeviceRgstr, userId, subType, e));
        return observable;
    }

    private static void saveLockAccessData(UpdateLockAccessTable table, String hashKeySerNum, String passOrFingerOrDeviceRgstr, int rangeKeyUserId, String subType, ObservableEmitter e) {
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credProvider = manager.getCredentials(table.getMContext());
            // The local row drives every flag below. If it is missing, no key or flag is set on
            // the mapper, yet the save below is still attempted.
            LockAccessDataModel lockUserDtModel = table.mDbManager.getLockAccessData(hashKeySerNum, rangeKeyUserId);
            LockAccessDataMapper mapper = new LockAccessDataMapper();
            if (lockUserDtModel != null) {
                mapper.setSerialNumber(hashKeySerNum);
                mapper.setLockUserId(rangeKeyUserId);
                // The stored name is sent upper-cased, so front door becomes FRONT DOOR. A null
                // name is not set on the mapper.
                if (lockUserDtModel.getUserName() != null) {
                    String upperCase = lockUserDtModel.getUserName().toUpperCase();
                    mapper.setName(upperCase);
                }
                // Every update that has a local row is marked as made by the app, even when no
                // flag branch below matches.
                mapper.setModifiedBy("APP");
                // An unrecognised operation, or a null subtype for FINGERPRINT and PASSCODE, still
                // saves the key, name and modifier. A null operation throws inside this switch and
                // is caught below.
                switch (passOrFingerOrDeviceRgstr) {
                    case "REGISTER_DEVICE":
                        // Only an app flag of 1 is changed, to 3. Any other value leaves the app
                        // attribute out of the update.
                        if (lockUserDtModel.getApp() == 1) {
                            mapper.setApp(3);
                        }
                        break;
                    case "FINGERPRINT":
                        if (subType != null) {
                            switch (subType) {
                                // The two fingerprint slots are mapped independently. For example,
                                // FP1 = 1 and FP2 = 0 send 3 and 2, while a slot holding any other
                                // value is not sent.
                                case "UPDATE_ONLY_FP":
                                    if (lockUserDtModel.getFingerPrint1() == 1) {
                                        mapper.setFingerprint1(3);
                                    } else if (lockUserDtModel.getFingerPrint1() == 0) {
                                        mapper.setFingerprint1(2);
                                    }
                                    if (lockUserDtModel.getFingerPrint2() == 1) {
                                        mapper.setFingerprint2(3);
                                    } else if (lockUserDtModel.getFingerPrint2() == 0) {
                                        mapper.setFingerprint2(2);
                                    }
                                    break;
                                // Only the temporary-access flag and the time slot are sent. A
                                // null local time slot is not written, so the stored one is kept.
                                case "UPDATE_ONLY_TS":
                                    if (lockUserDtModel.getTempAccess() == 1) {
                                        mapper.setTempAccess(3);
                                    }
                                    if (lockUserDtModel.getTimeSlot() != null) {
                                        mapper.setTimeSlot(lockUserDtModel.getTimeSlot());
                                    }
                                    break;
                                // Unlike UPDATE_ONLY_FP, a fingerprint flag of 0 is not turned
                                // into 2 here; only 1 becomes 3.
                                case "UPDATE_ALL":
                                    if (lockUserDtModel.getFingerPrint1() == 1) {
                                        mapper.setFingerprint1(3);
                                    }
                                    if (lockUserDtModel.getFingerPrint2() == 1) {
                                        mapper.setFingerprint2(3);
                                    }
                                    if (lockUserDtModel.getTempAccess() == 1) {
                                        mapper.setTempAccess(3);
                                    }
                                    if (lockUserDtModel.getTimeSlot() != null) {
                                        mapper.setTimeSlot(lockUserDtModel.getTimeSlot());
                                    }
                                    break;
                                // Uses the same mapping as UPDATE_ONLY_FP (1 to 3, 0 to 2),
                                // limited to the first slot.
                                case "UPDATE_ONLY_FP1":
                                    if (lockUserDtModel.getFingerPrint1() == 1) {
                                        mapper.setFingerprint1(3);
                                    } else if (lockUserDtModel.getFingerPrint1() == 0) {
                                        mapper.setFingerprint1(2);
                                    }
                                    break;
                                // Uses the same mapping as UPDATE_ONLY_FP, limited to the second
                                // slot.
                                case "UPDATE_ONLY_FP2":
                                    if (lockUserDtModel.getFingerPrint2() == 1) {
                                        mapper.setFingerprint2(3);
                                    } else if (lockUserDtModel.getFingerPrint2() == 0) {
                                        mapper.setFingerprint2(2);
                                    }
                                    break;
                                // Removal only maps slots whose local flag is 0, sending 2. Slots
                                // still at 1 are not sent.
                                case "DELETE":
                                    if (lockUserDtModel.getFingerPrint1() == 0) {
                                        mapper.setFingerprint1(2);
                                    }
                                    if (lockUserDtModel.getFingerPrint2() == 0) {
                                        mapper.setFingerprint2(2);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    // Only a local app flag of 0 is sent, as 2.
                    case "APP_USER":
                        if (lockUserDtModel.getApp() == 0) {
                            mapper.setApp(2);
                        }
                        break;
                    // Sets app to 3 and enabled to 2 whatever the local row holds; here the row
                    // only provides the name.
                    case "DOORBELL":
                        mapper.setApp(3);
                        mapper.setEnabled(2);
                        break;
                    case "PASSCODE":
                        if (subType != null) {
                            switch (subType) {
                                // Sends passcode, temporary access, time slot and enabled state
                                // together. Enabled follows the 0 to 2 and 1 to 3 mapping, but
                                // passcode only maps 1 to 3.
                                case "UPDATE_ALL":
                                    if (lockUserDtModel.getPassCode() == 1) {
                                        mapper.setPasscode(3);
                                    }
                                    if (lockUserDtModel.getTempAccess() == 1) {
                                        mapper.setTempAccess(3);
                                    }
                                    if (lockUserDtModel.getTimeSlot() != null) {
                                        mapper.setTimeSlot(lockUserDtModel.getTimeSlot());
                                    }
                                    if (lockUserDtModel.getEnabled() == 0) {
                                        mapper.setEnabled(2);
                                    } else if (lockUserDtModel.getEnabled() == 1) {
                                        mapper.setEnabled(3);
                                    }
                                    break;
                                case "UPDATE_ONLY_PC":
                                    if (lockUserDtModel.getPassCode() == 1) {
                                        mapper.setPasscode(3);
                                    }
                                    break;
                                // Passcode removal only maps a local value of 0, sending 2.
                                case "DELETE":
                                    if (lockUserDtModel.getPassCode() == 0) {
                                        mapper.setPasscode(2);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    // Only the enabled state is sent: 0 becomes 2 and 1 becomes 3. Any other value
                    // sends nothing beyond the key, name and modifier.
                    case "ENABLE_DISABLE":
                        int appEnabledFlag = lockUserDtModel.getEnabled();
                        if (appEnabledFlag == 0) {
                            mapper.setEnabled(2);
                        } else if (appEnabledFlag == 1) {
                            mapper.setEnabled(3);
                        }
                        break;
                    default:
                        break;
                }
            }
            // When no credentials are available the save is skipped, but the serial number is
            // still emitted.
            if (credProvider != null) {
                // UPDATE_SKIP_NULL_ATTRIBUTES writes only the non-null fields set above, so
                // attributes this operation did not touch keep their stored values. The cast
                // requires the provider to be the caching subclass.
                manager.initDynamoClient((CognitoCachingCredentialsProvider) credProvider).save(mapper, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
            }
            e.onNext(hashKeySerNum);
        } catch (DynamoDBMappingException e2) {
            Log.d("slm==", "DynamoDBMappingException when updateLockAccessData serialNum =" + hashKeySerNum + " rangeKeyUserId =" + rangeKeyUserId);
            e2.printStackTrace();
        } catch (Exception e3) {
            Log.d("slm==", "Exception when updateLockAccessData serialNum =" + hashKeySerNum + " rangeKeyUserId =" + rangeKeyUserId);
            e3.printStackTrace();
        }
        // Runs after success and after either caught exception, so those paths end with
        // onComplete.
        e.onComplete();
    }
}
