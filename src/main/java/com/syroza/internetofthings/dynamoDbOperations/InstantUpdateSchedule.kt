/*
 * Pushes one locally stored schedule to the DynamoDB schedule table, sending only the attributes
 * that local flag strings mark as changed. instantUpdateSchedule reads the schedule rows and a
 * second set of rows for the same id from DatabaseManager, fills a ScheduleMapper and saves it
 * with UPDATE_SKIP_NULL_ATTRIBUTES, so attributes left null keep their stored values. The work
 * runs only when the returned Observable is subscribed, on whatever scheduler the caller picks. It
 * then emits "done" or an error and never calls onComplete.
 */
package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Observable
import android.content.Context

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper.ScheduleDetails
import com.syroza.internetofthings.models.ScheduleData

import java.util.ArrayList


class InstantUpdateSchedule(var mContext: Context) {
    private val mDbManager = DatabaseManager(mContext)


    /**
     * Each row returned for the id is one appliance entry of the schedule, and schedule-level
     * fields come from the first row. "done" is emitted even when nothing is saved, which happens
     * when no rows exist or no credentials are available.
     */
    fun instantUpdateSchedule(scheduleIdToUpdate: String): Observable<String> {
        return Observable.create { emitter ->
            try {
                val manager = Manager.objectCreationMethod()
                val mCredentials = manager.getCredentials(mContext)

                val data: ArrayList<ScheduleData>? = mDbManager.getScheduleDataAsPerScheduleId(scheduleIdToUpdate)
                // Only the flagStatus of these rows is read, to decide whether the scene and
                // appliance details must be resent.
                val arSceneDetailsData = mDbManager.getScheduleData(3, scheduleIdToUpdate)

                if (!data.isNullOrEmpty()) {
                    val page = ScheduleMapper()
                    page.email = mDbManager.email//email
                    page.scheduleId = scheduleIdToUpdate
                    page.setUpdatedby("ANDROID")
                    val sch = data[0]

                    // Split the flag string into single characters
                    val flagInString = sch.flagStatus
                    // Splitting on the empty lookahead cuts between every character, so "01011"
                    // becomes [0,1,0,1,1], and dropLastWhile removes any trailing empty strings.
                    // Later lookups read up to index 4, so a string shorter than five characters
                    // throws and reaches onError through the catch.
                    val myFlagArray = flagInString.split(Regex("(?!^)")).dropLastWhile { it.isEmpty() }.toTypedArray()

                    var hasSceneChanges = false

                    // A first flag of "1" sends the whole record, including the rebuilt appliance
                    // list.
                    if (myFlagArray[0] == "1") {
                        page.name = sch.name
                        page.setEnabled(sch.enabled.toString())
                        page.executionDay = sch.executionDay
                        page.executionTime = sch.executionTime
                        page.serialNumber = sch.serialNumber
                        page.sceneId = sch.sceneId
                        page.scheduleType = sch.scheduleType
                        //add list
                        val scheduleDetailsArray = ArrayList<ScheduleDetails>()
                        for (sceneDetails in data) {
                            val scheduleDetails = ScheduleDetails()
                            scheduleDetails.applianceid = sceneDetails.applianceId
                            scheduleDetails.applianceStatus = sceneDetails.applianceStatus
                            scheduleDetailsArray.add(scheduleDetails)
                        }
                        page.scheduleDetails = scheduleDetailsArray
                    } else {

                        // Otherwise each position gates one attribute: first flag "3" or "4" for
                        // enabled, index 1 for name, index 3 for time and index 4 for day. For
                        // "01011" this sends name, time and day and leaves the others null.
                        if (myFlagArray[0] == "3" || myFlagArray[0] == "4") {
                            page.setEnabled(sch.enabled.toString())
                        }
                        if (myFlagArray[1] == "1") {
                            page.name = sch.name
                        }
                        if (myFlagArray[3] == "1") {
                            page.executionTime = sch.executionTime
                        }
                        if (myFlagArray[4] == "1") {
                            page.executionDay = sch.executionDay
                        }
                        //check in sceneDetails array
                        for (arSD in arSceneDetailsData) {

                            val abc = arSD.flagStatus
                            if (abc == null || abc.isEmpty()) {
                                continue
                            } else {
                                val finalScFlag = abc.split(Regex("(?!^)")).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (finalScFlag[2] == "1" || finalScFlag[5] == "1" || finalScFlag[5] == "2") {
                                    hasSceneChanges = true
                                    break
                                }
                            }
                        }
                        // Scene id, type and the full appliance list are sent as one set, built
                        // the same way as in the full update.
                        if (hasSceneChanges) {
                            //update sceneId and Schedule Type
                            page.sceneId = sch.sceneId
                            page.scheduleType = sch.scheduleType
                            //add list
                            val scheduleDetailsArray = ArrayList<ScheduleDetails>()
                            for (sceneDetails in data) {
                                val scheduleDetails = ScheduleDetails()
                                scheduleDetails.applianceid = sceneDetails.applianceId
                                scheduleDetails.applianceStatus = sceneDetails.applianceStatus
                                scheduleDetailsArray.add(scheduleDetails)
                            }
                            page.scheduleDetails = scheduleDetailsArray

                        }
                    }
                    // The credentials are cast to CognitoCachingCredentialsProvider, so a provider
                    // of another type throws ClassCastException into the catch below.
                    if (mCredentials != null) {
                        manager.initDynamoClient(mCredentials as CognitoCachingCredentialsProvider).save(page, DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES))
                    }
                }
                emitter.onNext("done")

            } catch (e: DynamoDBMappingException) {
                e.printStackTrace()
                emitter.onError(e)
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }
    }

}
