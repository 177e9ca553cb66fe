/*
 * Records a user action as a row in the DynamoDB appliance logs table. generateAndSendLogs fills
 * an ApplianceLogsMapper from its arguments and the local DatabaseManager.
 * updateApplianceLogsToDyDb then saves it in the background, and the caller neither waits for nor
 * sees the result.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log


import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.ApplianceLogsMapper
import com.syroza.internetofthings.dynamodbMapper.Manager

import java.text.SimpleDateFormat
import java.util.Date


class UpdateApplianceLogs(var context: Context) {

    val dbManager = DatabaseManager(context)

    /**
     * Saves with UPDATE_SKIP_NULL_ATTRIBUTES, so log fields left null are not written. Exceptions
     * are only printed and never passed to onError, so on failure the subscriber gets no callback
     * at all.
     */
    private fun updateApplianceLogs(mapper: ApplianceLogsMapper): Observable<String> = Observable.create { emitter ->
        try {
            val dynamoDB = Manager.objectCreationMethod()
            val mCredentials = dynamoDB.getCredentials(context)
            if (mCredentials != null) {
                dynamoDB.initDynamoClient(mCredentials as CognitoCachingCredentialsProvider).save(mapper, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
            }
            emitter.onNext("done")
        } catch (e: DynamoDBMappingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The Disposable returned by subscribe is dropped, hence the CheckResult suppression. The save
     * runs on the io scheduler and the success log on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun updateApplianceLogsToDyDb(mapper: ApplianceLogsMapper){
        updateApplianceLogs(mapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ v ->
                    if (v != null && v == "done") {
                        Log.d("APP_LOGS==", "Logs updated successfully")
                    }
                }) { it.printStackTrace() }
    }

    @SuppressLint("SimpleDateFormat")
    fun generateAndSendLogs(action:String? = null , actionTarget:String? = null, assignedRoom:String? = null){
        val page = ApplianceLogsMapper()
        page.email = dbManager.email//email

        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Uppercase
        // SSS is milliseconds padded to three digits, so 5 milliseconds prints as "005". The default time
        // zone applies.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
        var json_date = dateFormat.format(Date())
        page.eventDate = json_date

        if(action!=null)
            page.action = action

        val deviceName = dbManager.getDeviceIdNickName(dbManager.getCurrentDeviceId())

        page.actionBy = deviceName//device name

        if(assignedRoom!=null)
            page.assignedRoom = assignedRoom

        if(actionTarget!=null)
            page.actionTarget = actionTarget

        page.updatedBy = "ANDROID"

        // Returns before the save has run or finished.
        updateApplianceLogsToDyDb(page)
    }
}
