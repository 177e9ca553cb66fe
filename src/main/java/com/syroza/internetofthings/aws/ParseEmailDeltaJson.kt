/*
 * Merges a device-shadow delta into the download flag stored locally for this device, then may
 * start the background syncing service. parseJson walks every key of the delta. It acts only on
 * the key equal to this device's Android ID, either storing the incoming flag as is or combining
 * it with the stored flag position by position. After the loop it reads the stored flag back. If
 * no login/sign-up or data syncing is flagged as running, the flag is not all zeros and an owner
 * email is stored, it starts DataSyncingService.
 */
package com.syroza.internetofthings.aws

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.service.DataSyncingService
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Parse the delta json object on Email device shadow change
 */
class ParseEmailDeltaJson(var mContext: Context) {
    private val LOG_TAG = "___AwsConnection"
    /**
     * The database helper is built from the same context and used for every read and write of the
     * per-device flag.
     */
    private val mDbManager = DatabaseManager(mContext)
    /**
     * @return - device-id of current device
     */
    val currentDeviceId: String = Settings.Secure.getString(
            mContext.contentResolver,
            Settings.Secure.ANDROID_ID
    )

    /**
     * @param jsonObj - input json object from aws
     */
    fun parseJson(jsonObj: JSONObject) {

        // A JSONException on one key is caught inside the loop, so the remaining keys are still
        // processed.
        for (key in jsonObj.keys()) {
            Log.d(LOG_TAG, "delta key == $key")
            try {
                // Non-string values are turned into their text form, so a numeric flag compares
                // the same way as a string flag.
                val value = jsonObj.get(key).toString()
                Log.d(LOG_TAG, "delta value == $value")
                // Keys for other devices are only logged and leave the database unchanged.
                if (key.equals(currentDeviceId)) {
                    val currentDownloadStatus = mDbManager.getDeviceIdDownloadFlag(key)
                    // Nothing is written when the stored flag is missing or empty, or when the
                    // incoming value is empty.
                    if (currentDownloadStatus == null || currentDownloadStatus.isEmpty() || value.isEmpty()) {
                    } else {

                        if (value == "44444444444" || currentDownloadStatus == "44444444444") { //in any of the case, if data changed has "4"s
                            if (value == "44444444444") {
                                mDbManager.updateDownloadStatusForDeviceId(
                                        key,
                                        value.toString()
                                )
                            } else if (currentDownloadStatus == "4444444444") {
                            }
                        } else {
                            // split both flags into single characters
                            val currentDownload = Regex("(?!^)").split(currentDownloadStatus, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // Splitting on the empty lookahead yields one element per character,
                            // so "0101" becomes [0,1,0,1].
                            val newDownload = Regex("(?!^)").split(value, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                            // If the two flags differ in length, this key is skipped and the
                            // stored flag stays unchanged.
                            if (currentDownload.size != newDownload.size) continue
                            // a position is "1" if it is "1" in either flag
                            val modifiedDownloadFlag = StringBuilder()
                            // With current "0101" and new "0011", this builds "0111".
                            for (index: Int in newDownload.indices) {
                                if (newDownload[index] == "1" || currentDownload[index] == "1") modifiedDownloadFlag.append(
                                        "1"
                                ) else modifiedDownloadFlag.append("0")
                            }
                            mDbManager.updateDownloadStatusForDeviceId(
                                    key,
                                    modifiedDownloadFlag.toString()
                            )
                        }
                    }
                }
            } catch (e: JSONException) {
                Log.d(LOG_TAG, "exception in ParseEmailDeltaJson")
            }
        }

        Log.d(
            "SERVICE==",
            "HomeActivity.shadowVal in ParseEmailDeltaJson ==" + mDbManager.getDeviceIdDownloadFlag(currentDeviceId)
        )
        // start syncing only when no login/sign-up or data syncing is running and a download is pending
        if(!LoginActivity.isLogin_SignUp_Process_On && !HomeActivity.isDataSyncingInProgress){
            // Syncing is started only when the stored flag differs from eleven zeros.
            if (!mDbManager.getDeviceIdDownloadFlag(currentDeviceId).equals("00000000000")) {
                val ownerId = mDbManager.email
                if (ownerId != null && !ownerId.isEmpty()) {
                    //Trigger service
                    Log.d("SERVICE==", "Service triggered from ParseEmailDeltaJson")
                    val serviceIntent = Intent(mContext, DataSyncingService::class.java)
                    mContext.startService(serviceIntent)
                }
            }
        }
    }

}
