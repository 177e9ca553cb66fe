package com.syroza.internetofthings.dynamoDbOperations

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import bb.a_2

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.ApplianceLogsMapper
import com.syroza.internetofthings.dynamodbMapper.Manager

import java.text.SimpleDateFormat
import java.util.Date

import ma.c_2

class UpdateApplianceLogs(var context: Context) {

    val dbManager = DatabaseManager(context)

    /**
     * Exceptions are printed and swallowed, so no "done" value is produced on failure and the
     * success log below never appears.
     */
    private fun updateApplianceLogs(mapper: ApplianceLogsMapper): c_2<String> = c_2.c { emitter ->
        try {
            val dynamoDB = Manager.objectCreationMethod()
            val mCredentials = dynamoDB.getCredentials(context)
            if (mCredentials != null) {
                dynamoDB.initDynamoClient(mCredentials as CognitoCachingCredentialsProvider).S(mapper, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
            }
            emitter.b("done")
        } catch (e: DynamoDBMappingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    private fun updateApplianceLogsToDyDb(mapper: ApplianceLogsMapper){
        updateApplianceLogs(mapper)
                .p(oa.a_2.b())
                .y(a_2.a())
                .v({ v ->
                    if (v != null && v == "done") {
                        Log.d("APP_LOGS==", "Logs updated successfully")
                    }
                }) { it.printStackTrace() }
    }

    @SuppressLint("SimpleDateFormat")
    fun generateAndSendLogs(action:String? = null , actionTarget:String? = null, assignedRoom:String? = null){
        val page = ApplianceLogsMapper()
        page.email = dbManager.email//email

        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Lowercase
        // sss is seconds padded to three digits, so 5 seconds prints as "05:005". The default time
        // zone applies.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss")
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

        updateApplianceLogsToDyDb(page)
    }
}
