/*
 * Syncs one account's verification record from DynamoDB into the local database and reports the
 * outcome as a string. fetchVerificationTable loads the item keyed by email through the
 * Manager-built client and refreshes the stored password for a rollId 1 user. It then rebuilds
 * each listed device's row (token, nickname, download flag) and upserts it through
 * DatabaseManager. The entry for this phone's ANDROID_ID takes the local token and nickname and a
 * merged flag, and a default row is added when none exists. Callers get "success", "notfound",
 * "exception", or an empty string when no credentials are available.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper
import com.syroza.internetofthings.models.DeviceIdSatus

class FetchVerificationTable(var mContext : Context) {

    private val mDbManager = DatabaseManager(mContext)
    /**
     * Read once at construction; the method reads the same setting again into a local value of the
     * same name and uses that one.
     */
    val currentDeviceId: String? = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Every exception is caught and turned into "exception" rather than thrown to the caller,
     * including a null device id or type hitting the !! below.
     */
    @SuppressLint("HardwareIds")
    fun fetchVerificationTable(email: String) : String
    {
        var returnString = ""
        //fetch from the online table
        try {
            val objectManager = Manager.objectCreationMethod()
            val credentials  = objectManager.getCredentials(mContext)
            if (credentials != null) {
                //connection to dynamodb
                val dynamoClient = objectManager.initDynamoClient(credentials as CognitoCachingCredentialsProvider).load(VerificationMapper::class.java,email)
                val currentDeviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
                // load returns null when no item has this email as its key, which becomes
                // "notfound".
                if(dynamoClient != null)
                {
                    //the returned dynamodb item is not null
                    val recivedDeviceIdStatusList = dynamoClient.devicesIdStatus
                    var verifyPassword = dynamoClient.password
                    //primary updation
                    if (verifyPassword != null && verifyPassword.isNotEmpty() && mDbManager.rollId==1) {
                        if(verifyPassword != mDbManager.password)
                        {
                            when {
                                mDbManager.rollId == 1 -> mDbManager.updatePassword(verifyPassword)
                                mDbManager.rollId == 2 -> {
                                    verifyPassword = mDbManager.getGuestData(0)[0].passWord
                                    mDbManager.updatePassword(verifyPassword)
                                }
                            }
                        }
                    }
                    //secondary updation of all devices there status and token
                    if (recivedDeviceIdStatusList != null) {
                        // Each server entry is copied into a fresh DeviceIdSatus and upserted, so
                        // local rows follow the server list; rows for devices no longer listed are
                        // not removed here.
                        for (serverDeviceIdStatus in recivedDeviceIdStatusList) {
                            val currentDeviceData = DeviceIdSatus()
                            currentDeviceData.deviceId = serverDeviceIdStatus.deviceId!!
                            currentDeviceData.deviceType = serverDeviceIdStatus.deviceType!!
                            //if statement for updating the sns device token
                            if (!currentDeviceData.deviceId.isNullOrEmpty() && currentDeviceData.deviceId.contains(currentDeviceId)) {
                                val savedToken = mDbManager.getSnsToken()
                                if (savedToken == null) {
                                    currentDeviceData.token = "no token"
                                } else {
                                    currentDeviceData.token = savedToken
                                }
                            } else {
                                // Other devices keep the server token, with a null or empty one
                                // stored as "no token".
                                val onlineToken = serverDeviceIdStatus.token
                                if (onlineToken == null || onlineToken.isEmpty()) {
                                    currentDeviceData.token = "no token"
                                } else {
                                    currentDeviceData.token = serverDeviceIdStatus.token!!
                                }
                            }
                            // Other devices take status and nickname straight from the server;
                            // this device keeps its local nickname and gets a flag built from the
                            // local and server values.
                            if (serverDeviceIdStatus.deviceId != currentDeviceId) {
                                currentDeviceData.flagStatus = serverDeviceIdStatus.downloadStatus
                                currentDeviceData.deviceNickName = serverDeviceIdStatus.deviceNickname
                            } else {
                                currentDeviceData.deviceNickName = mDbManager.getDeviceIdNickName(currentDeviceId)
                                val currentDevIdFlag = mDbManager.getDeviceIdDownloadFlag(currentDeviceId)
                                when {
                                    // With no server flag, the local flag is used as it is.
                                    !serverDeviceIdStatus.downloadStatus.isNullOrEmpty() -> {
                                        //if one of them is not initialized if one of them is already 1
                                        if (serverDeviceIdStatus.downloadStatus == "44444444444" || currentDevIdFlag == "44444444444")
                                        {
                                            // Either side holding the fixed value 44444444444
                                            // makes it the result, before any per-position merge.
                                            currentDeviceData.flagStatus = "44444444444"
                                        }else{
                                            //merge the local and online download flags
                                            val localIndexes = currentDevIdFlag.split("(?!^)".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                                            // The lookahead (?!^) splits before every character
                                            // except the first, so "0101" becomes [0,1,0,1].
                                            val onlineIndexes = serverDeviceIdStatus.downloadStatus!!.split("(?!^)".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                                            // Flags are merged only when their lengths match;
                                            // otherwise flagStatus is not assigned for this entry.
                                            if (localIndexes.size == onlineIndexes.size) {
                                                val buffer = StringBuilder()
                                                for (i in onlineIndexes.indices) {
                                                    // This is a position-wise OR: local "0101" and
                                                    // server "0011" give "0111", so a 1 on either side
                                                    // is kept.
                                                    if (onlineIndexes[i] == "1" || localIndexes[i] == "1") {
                                                        buffer.append("1")
                                                    } else {
                                                        buffer.append("0")
                                                    }
                                                }
                                                currentDeviceData.flagStatus = buffer.toString()
                                            }
                                        }
                                    }
                                    else -> currentDeviceData.flagStatus = currentDevIdFlag
                                }
                                Log.d("SERVICE==", "in fetchVerification currentDeviceId ==$currentDeviceId" + "currentDevIdFlag == " + currentDeviceData.flagStatus)
                            }

                            mDbManager.upsertDeviceIdStatus(currentDeviceData)
                        }
                    }
                    //add the current device id status if it is not present

                    if(mDbManager.getDeviceIdStatusDataForDeviceId(currentDeviceId).deviceId==null)
                    {
                        // Runs when the local lookup for this device returns a row with a null
                        // deviceId, meaning the server list did not include this phone; it gets an
                        // ANDROID row with nickname NA and an all-zero eleven-character flag.
                        val currentDeviceData = DeviceIdSatus()
                        currentDeviceData.deviceId = currentDeviceId
                        currentDeviceData.deviceType = "ANDROID"
                        currentDeviceData.deviceNickName = "NA"
                        val localToken = mDbManager.getSnsToken()
                        if (localToken != null && localToken.isNotEmpty()) {
                            currentDeviceData.token = localToken
                        } else {
                            currentDeviceData.token = "no token"
                        }
                        currentDeviceData.flagStatus = "00000000000"
                        mDbManager.upsertDeviceIdStatus(currentDeviceData)
                    }

                    // Reached only after all device rows are written, so a failure partway leaves
                    // the earlier upserts in place and returns "exception" instead.
                    returnString = "success"
                    //flagReturn value is success,notfound or exception
                }else{
                    //here if the data found is null
                    returnString = "notfound"
                }
            }

        } catch (e: DynamoDBMappingException) {
            e.printStackTrace()
            returnString = "exception"
        } catch (e: Exception) {
            e.printStackTrace()
            returnString = "exception"
            Log.d("verify == ","Exception in fetch verification")
        }
        return returnString
    }

}
