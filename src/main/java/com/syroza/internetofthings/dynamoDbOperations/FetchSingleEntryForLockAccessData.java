/*
 * Reads one user's lock access entry from DynamoDB, using the hash key and user ID as keys, and
 * normalises it into a LockAccessDataModel. Every call creates a new model, fills it and returns
 * it, so values from an earlier call do not carry over. Fields that a call does not set
 * keep the model's defaults. Each integer flag goes through the
 * same ladder: null or 2 becomes 0, 3 becomes 1, 0 and 1 are copied, and any other value leaves
 * the field untouched. Failures are printed and thrown on to the caller.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.dynamodbMapper.LockAccessDataMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LockAccessDataModel;

public final class FetchSingleEntryForLockAccessData {
    private Context mContext;

    public FetchSingleEntryForLockAccessData(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Runs the DynamoDB load on the calling thread and returns only once the load completes; a
     * failed load throws.
     */
    public final LockAccessDataModel FetchSingleEntryForLockAccessData(String hashKey, int userID) {
        LockAccessDataModel model = new LockAccessDataModel();
        try {

            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentialsProvider = manager.getCredentials(mContext);
            LockAccessDataMapper dataMapper = new LockAccessDataMapper();
            // The cast assumes getCredentials gives a caching provider. Any other type throws
            // ClassCastException, which is thrown on to the caller.
            DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentialsProvider);
            LockAccessDataMapper user = dynamoDBMapper.load(LockAccessDataMapper.class, hashKey, userID);
            // When no item exists for this key, the new model is returned untouched, so it
            // holds only the constructor defaults.
            if (user == null)
                return model;

            // A missing serial number falls back to the hashKey used for the lookup, so a found
            // item always leaves a serial on the model.
            if (user.getSerialNumber() != null) {
                model.setSerialNumber(String.valueOf(user.getSerialNumber()));
            } else {
                model.setSerialNumber(hashKey);
            }

            // The user ID comes from the argument, not from the stored item.
            model.setUserId(userID);

            // Traced through the ladder: a stored 2 sets app to 0, a stored 3 sets it to 1, a
            // stored 0 or 1 is copied as is, and a missing value sets 0. A stored 5 skips every
            // setter, so app keeps its default value. The inner null tests can never be true after
            // the outer check. Passcode, both fingerprints, temp access and enabled repeat the
            // same ladder.
            if (user.getApp() != null) {
                Integer g = user.getApp();
                if (g == null || g != 2) {
                    g = user.getApp();
                    if (g == null || g != 3) {
                        g = user.getApp();
                        if (g == null || g != 0) {
                            g = user.getApp();

                            if (g == null || g != 1) {
                                //do nothing
                            } else {
                                model.setApp(user.getApp());
                            }
                        } else {
                            model.setApp(user.getApp());
                        }
                    } else {
                        model.setApp(1);
                    }
                } else {
                    model.setApp(0);
                }
            } else {
                model.setApp(0);
            }

            if (user.getPasscode() != null) {
                Integer g = user.getPasscode();
                if (g == null || g != 2) {
                    g = user.getPasscode();
                    if (g == null || g != 3) {
                        g = user.getPasscode();
                        if (g == null || g != 0) {
                            g = user.getPasscode();

                            if (g == null || g != 1) {
                                //do nothing
                            } else {

                                model.setPassCode(user.getPasscode());
                            }
                        } else {
                            model.setPassCode(user.getPasscode());
                        }
                    } else {
                        model.setPassCode(1);
                    }
                } else {
                    model.setPassCode(0);
                }
            } else {
                model.setPassCode(0);
            }

            if (user.getFingerprint1() != null) {
                Integer g = user.getFingerprint1();
                if (g == null || g != 2) {
                    g = user.getFingerprint1();
                    if (g == null || g != 3) {
                        g = user.getFingerprint1();
                        if (g == null || g != 0) {
                            g = user.getFingerprint1();
                            if (g == null || g != 1) {
                                //do nothing
                            } else {
                                model.setFingerPrint1(user.getFingerprint1());
                            }
                        } else {
                            model.setFingerPrint1(user.getFingerprint1());
                        }
                    } else {
                        model.setFingerPrint1(1);
                    }
                } else {
                    model.setFingerPrint1(0);
                }
            } else {
                model.setFingerPrint1(0);
            }

            if (user.getFingerprint2() != null) {
                Integer g = user.getFingerprint2();
                if (g == null || g != 2) {
                    g = user.getFingerprint2();
                    if (g == null || g != 3) {
                        g = user.getFingerprint2();
                        if (g == null || g != 0) {
                            g = user.getFingerprint2();
                            if (g == null || g != 1) {
                                //do nothing
                            } else {
                                model.setFingerPrint2(user.getFingerprint2());
                            }
                        } else {
                            model.setFingerPrint2(user.getFingerprint2());
                        }
                    } else {
                        model.setFingerPrint2(1);
                    }
                } else {
                    model.setFingerPrint2(0);
                }
            } else {
                model.setFingerPrint2(0);
            }

            if (user.getTempAccess() != null) {
                Integer g = user.getTempAccess();
                if (g == null || g != 2) {
                    g = user.getTempAccess();
                    if (g == null || g != 3) {
                        g = user.getTempAccess();
                        if (g == null || g != 0) {
                            g = user.getTempAccess();
                            if (g == null || g != 1) {
                                //do nothing
                            } else {
                                model.setTempAccess(user.getTempAccess());
                            }
                        } else {
                            model.setTempAccess(user.getTempAccess());
                        }
                    } else {
                        model.setTempAccess(1);
                    }
                } else {
                    model.setTempAccess(0);
                }
            } else {
                model.setTempAccess(0);
            }


            if (user.getTimeSlot() != null) {
                // Only a time slot of exactly 42 characters is kept. A stored value of 41 or 43
                // characters, or no value at all, is replaced by 42 '0' characters, and temp
                // access is forced to 0. This block must stay after the temp-access ladder because
                // it overrides whatever that ladder set.
                if (user.getTimeSlot().length() < 42 || user.getTimeSlot().length() > 42) {
                    model.setTimeSlot("000000000000000000000000000000000000000000");
                    model.setTempAccess(0);

                } else {
                    if (user.getTimeSlot() != null) {
                        model.setTimeSlot(user.getTimeSlot());
                    } else {
                        if (user.getTimeSlot() == null) {
                            model.setTimeSlot("000000000000000000000000000000000000000000");
                            model.setTempAccess(0);
                        }
                    }
                }
            } else {
                // With no stored time slot, only the zero-filled branch can run here.
                if (user.getTimeSlot() != null) {
                    model.setTimeSlot(user.getTimeSlot());
                } else {
                    if (user.getTimeSlot() == null) {
                        model.setTimeSlot("000000000000000000000000000000000000000000");
                        model.setTempAccess(0);
                    }
                }
            }

            // enabled follows the same ladder; for example, a stored 3 gives 1 and a stored 7
            // leaves the default value.
            if (user.getEnabled() != null) {
                Integer g = user.getEnabled();
                if (g == null || g != 2) {
                    g = user.getEnabled();
                    if (g == null || g != 3) {
                        g = user.getEnabled();
                        if (g == null || g != 0) {
                            g = user.getEnabled();
                            if (g == null || g != 1) {
                                //do nothing
                            } else {
                                model.setEnabled(user.getEnabled());
                            }
                        } else {
                            model.setEnabled(user.getEnabled());
                        }
                    } else {
                        model.setEnabled(1);
                    }
                } else {
                    model.setEnabled(0);
                }
            } else {
                model.setEnabled(0);
            }
            // The name is upper-cased with the default locale. When it is absent, setUserName is
            // not called, and the model keeps its default name.
            if (user.getName() != null) {
                String getname = String.valueOf(user.getName());
                String name = getname.toUpperCase();

                model.setUserName(name);
            }

        } catch (DynamoDBMappingException e) {
            // Errors are printed and thrown on, so the caller can tell a failure from a missing
            // entry.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return model;
    }

    /**
     * A new context affects only later fetches, since credentials are requested from it on each
     * call.
     */
    public final Context getMContext() {
        return mContext;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

}
