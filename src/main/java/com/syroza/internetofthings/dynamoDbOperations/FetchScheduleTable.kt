/*
 * Pulls every schedule stored in DynamoDB under one email and merges it into the local database
 * held by DatabaseManager. fetchScheduleTable queries the remote table. For each remote schedule
 * it reads the local rows with the same schedule id and uses the flagStatus string of those rows
 * to decide, field by field, whether the local or the remote value wins, collecting the merged
 * rows in one list. Ids of schedules where a local value won are gathered, their first flag
 * character is set to '1' by updateFlagAtPosOne, and the list is upserted in one call. Last,
 * deleteSchedulesIfNotPresentInDynamoDb removes local schedules the query did not return.
 */
package com.syroza.internetofthings.dynamoDbOperations

import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper.ScheduleDetails
import com.syroza.internetofthings.models.ScheduleData

/**
 * mContext builds the DatabaseManager and supplies the credentials for the remote client, and
 * email is the hash key value every query is made with.
 */
class FetchScheduleTable(var mContext: Context, var email: String) {
    /**
     * Created once per instance and shared by the merge loop and both helpers, so every read and
     * delete goes through the same manager.
     */
    private var dbManager: DatabaseManager = DatabaseManager(mContext)

    private fun deleteSchedulesIfNotPresentInDynamoDb(scheduleList: PaginatedQueryList<ScheduleMapper>) {
        // Uses the same argument 3 that the merge loop passes to getScheduleData. The returned
        // list is worked down in place until only ids absent from the remote result remain.
        val localDistinctSchedulesList: ArrayList<String>? = dbManager.getScheduleDistinctIds(3)
        // When the remote result is empty the else branch deletes every local distinct id, so a
        // query that returns nothing for this email clears all local schedules.
        if (null != scheduleList && !scheduleList.isEmpty()) {
            if (null != localDistinctSchedulesList && !localDistinctSchedulesList.isEmpty()) {
                for (schedule in scheduleList) {
                    val sId: String? = schedule.scheduleId
                    // Each remote id found locally is removed, leaving ids that exist only
                    // locally; e.g. local [A, B, C] and remote [A, C] leave [B], which is then
                    // deleted.
                    if (localDistinctSchedulesList.size > 0 && localDistinctSchedulesList.contains(sId)) {
                        localDistinctSchedulesList.remove(sId)
                    }
                }
                if (!localDistinctSchedulesList.isEmpty() && localDistinctSchedulesList.size > 0) {
                    for (id in localDistinctSchedulesList) {
                        // The single-argument deleteSchedule takes a whole schedule id, unlike the
                        // two-argument form in the merge loop, which targets one appliance row.
                        dbManager.deleteSchedule(id)
                    }
                }
            }
        } else {
            if (null != localDistinctSchedulesList && !localDistinctSchedulesList.isEmpty() && localDistinctSchedulesList.size > 0) {
                for (id in localDistinctSchedulesList) {
                    dbManager.deleteSchedule(id)
                }
            }
        }
    }

    /**
     * Returns the applianceId of each local row in list order, keeping duplicates. The caller
     * strikes out ids matched remotely, so what remains are local appliances the remote schedule
     * no longer names.
     */
    private fun getListOfLocalAppIds(list: ArrayList<ScheduleData>): ArrayList<String> {
        val appIdList: ArrayList<String> = ArrayList()
        for (appData in list) {
            appIdList.add(appData.applianceId)
        }
        return appIdList
    }

    /**
     * Returns every row of listScheduleData, replacing those whose scheduleId is in
     * listOfSchedules with copies whose first flag character is '1'; other rows are passed through
     * as the same objects. If either list is null or empty the result is an empty list.
     */
    private fun updateFlagAtPosOne(
        listOfSchedules: ArrayList<String>?,
        listScheduleData: ArrayList<ScheduleData>?
    ): ArrayList<ScheduleData> {
        val newScheduleList: ArrayList<ScheduleData> = ArrayList()
        if (null != listOfSchedules && !listOfSchedules.isEmpty() && null != listScheduleData && !listScheduleData.isEmpty()) {
            for (localSchedule in listScheduleData) {
                if (listOfSchedules.contains(localSchedule.scheduleId)) {
                    // Only the ten fields listed here are carried over to the copy before its
                    // flagStatus is set.
                    val updatedSchedule = ScheduleData()
                    updatedSchedule.scheduleId = localSchedule.scheduleId
                    updatedSchedule.scheduleType = localSchedule.scheduleType
                    updatedSchedule.executionDay = localSchedule.executionDay
                    updatedSchedule.executionTime = localSchedule.executionTime
                    updatedSchedule.serialNumber = localSchedule.serialNumber
                    updatedSchedule.applianceStatus = localSchedule.applianceStatus
                    updatedSchedule.applianceId = localSchedule.applianceId
                    updatedSchedule.sceneId = localSchedule.sceneId
                    updatedSchedule.enabled = localSchedule.enabled
                    updatedSchedule.name = localSchedule.name

                    val oldFlagStatus: String = localSchedule.flagStatus
                    val flagStatusBuilder = StringBuilder(oldFlagStatus)
                    // E.g. "300100" becomes "100100". An empty flagStatus makes setCharAt throw,
                    // which reaches the catch in fetchScheduleTable.
                    flagStatusBuilder.setCharAt(0, '1')
                    val newFlagStatus: String = flagStatusBuilder.toString()
                    updatedSchedule.flagStatus = newFlagStatus

                    newScheduleList.add(updatedSchedule)
                } else {
                    newScheduleList.add(localSchedule)
                }
            }
        }
        return newScheduleList
    }

    /**
     * Performs the remote query and the local reads and writes on the calling thread. It returns
     * "done" on success and "exception" for any thrown exception, including null assertions and
     * short flag strings inside the loop.
     */
    fun fetchScheduleTable(): String {
        try {
            val manager: Manager = Manager.objectCreationMethod()
            // If getCredentials returns any other provider type, the cast throws and the general
            // catch below returns "exception".
            val dynamoDBMapper =
                manager.initDynamoClient(manager.getCredentials(mContext) as CognitoCachingCredentialsProvider)

            val scheduleDataKeyMapper = ScheduleMapper()
            // Only the hash key is set on this key object, so the query returns every item stored
            // under this email.
            scheduleDataKeyMapper.email = email

            val queryExpression = DynamoDBQueryExpression<ScheduleMapper>()
                .withHashKeyValues(scheduleDataKeyMapper)

            val scheduleDataListDyDb =
                dynamoDBMapper.query(ScheduleMapper::class.java, queryExpression)

            // With no remote items the merge and upsert are skipped, but the deletion step after
            // this block still runs and clears local schedules.
            if (scheduleDataListDyDb != null && scheduleDataListDyDb.size > 0) {

                val localList = ArrayList<ScheduleData>()
                // Collects, without duplicates, ids of schedules where a local value or local row
                // outlived the remote one; they get flag position 0 set to '1' before the upsert.
                val upSerList: ArrayList<String> = ArrayList()

                val len = scheduleDataListDyDb.size
                for (x in 0 until len) {
                    val schedules: ScheduleData
                    val scheduleMapper: ScheduleMapper = scheduleDataListDyDb[x]
                    // A null id throws here and aborts the whole sync. Nothing is upserted, but
                    // deleteSchedule calls made for earlier items stay done.
                    val schId: String = scheduleMapper.scheduleId!!

                    //get all rows of the schedules which contain the same schId
                    val listSchedulesFromDb =
                        dbManager.getScheduleData(3, schId)
                    // No local rows means the schedule is new here: one local row is created per
                    // remote appliance detail. If the remote item has no details, nothing is
                    // stored for it.
                    if (null == listSchedulesFromDb || listSchedulesFromDb.isEmpty() || listSchedulesFromDb.size <= 0
                    ) {
                        val details: List<ScheduleDetails>? =
                            scheduleMapper.scheduleDetails
                        if (null != details && details.size > 0) {
                            for (applianceDetails in details) {
                                val schedule = ScheduleData()
                                schedule.scheduleId = scheduleMapper.scheduleId!!
                                // Every remote field is asserted non-null, so one missing
                                // attribute on a new schedule fails the entire fetch.
                                schedule.name = scheduleMapper.name!!
                                schedule.serialNumber = scheduleMapper.serialNumber!!
                                schedule.executionDay = scheduleMapper.executionDay!!
                                schedule.executionTime = scheduleMapper.executionTime!!
                                schedule.enabled = scheduleMapper.enabled!!.toInt()
                                schedule.scheduleType = scheduleMapper.scheduleType!!
                                schedule.sceneId = scheduleMapper.sceneId!!
                                schedule.applianceId = applianceDetails.applianceid!!
                                schedule.applianceStatus = applianceDetails.applianceStatus!!
                                // Six zeros, matching the positions 0 through 5 that later passes
                                // read from this string.
                                schedule.flagStatus = "000000"
                                localList.add(schedule)
                            }
                        }
                    } else if (null != listSchedulesFromDb && !listSchedulesFromDb.isEmpty()
                        && listSchedulesFromDb.size > 0
                    ) {
                        // Only the first local row's flagStatus drives the schedule-level choices
                        // below. Per-appliance position 5 is read from each matched row
                        // separately.
                        schedules = listSchedulesFromDb[0]
                        if (!schedules.scheduleId.isNullOrEmpty()) {

                            //getting schedule details
                            val schID = schedules.scheduleId
                            val scheduleType = schedules.scheduleType
                            val serialNumber = schedules.serialNumber


                            val flagStatus: String = schedules.flagStatus
                            // split flag string into single characters
                            val flagStatusArr =
                                flagStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()

                            // A '2' in position 0 skips the schedule entirely: no merged row is
                            // added or upserted for it. Because its id is still in the remote
                            // result, the final deletion step leaves its local rows alone too.
                            if (flagStatusArr[0] == "2") {
                                continue
                            }

                            val scheduleName: String
                            // Position 1 set to '1' keeps the local name and marks the id.
                            // Otherwise the remote name is used unless it is null or empty.
                            if (flagStatusArr[1] == "1") {
                                scheduleName = schedules.name
                                if (!upSerList.contains(schID)) {
                                    upSerList.add(schID)
                                }
                            } else {
                                scheduleName =
                                    if(!scheduleMapper.name.isNullOrEmpty())
                                        scheduleMapper.name!!
                                    else
                                        schedules.name
                            }


                            val enbledStatus: Int
                            // A '3' or '4' in position 0 keeps the local enabled value and marks
                            // the id, so updateFlagAtPosOne later turns e.g. "300000" into
                            // "100000".
                            if (flagStatusArr[0] == "3" || flagStatusArr[0] == "4") {
                                enbledStatus = schedules.enabled
                                if (!upSerList.contains(schID)) {
                                    upSerList.add(schID)
                                }
                            } else {
                                // Here the remote enabled value is asserted non-null, so a missing
                                // attribute aborts the fetch.
                                enbledStatus =
                                    scheduleMapper.enabled!!.toInt()
                            }

                            val executionTime: String
                            // Position 3 governs executionTime the same way position 1 governs the
                            // name.
                            if (flagStatusArr[3] == "1") {
                                executionTime = schedules.executionTime
                                if (!upSerList.contains(schID)) {
                                    upSerList.add(schID)
                                }
                            } else {
                                executionTime =
                                    if(!scheduleMapper.executionTime.isNullOrEmpty())
                                        scheduleMapper.executionTime!!
                                    else
                                        schedules.executionTime
                            }

                            val executionDay: String
                            // Position 4 governs executionDay in the same
                            // local-wins-or-remote-fallback way.
                            if (flagStatusArr[4] == "1") {
                                executionDay = schedules.executionDay
                                if (!upSerList.contains(schID)) {
                                    upSerList.add(schID)
                                }
                            } else {
                                executionDay =
                                    if(!scheduleMapper.executionDay.isNullOrEmpty())
                                        scheduleMapper.executionDay!!
                                    else
                                        schedules.executionDay
                            }

                            // A SCENE schedule becomes a single row with "NA" for the appliance
                            // fields. Position 2 decides between the local and remote sceneId.
                            if (scheduleType == "SCENE") {
                                //add to list
                                val scheduleData = ScheduleData()
                                scheduleData.scheduleId = schID
                                scheduleData.scheduleType = scheduleType
                                scheduleData.executionDay = executionDay
                                scheduleData.executionTime = executionTime
                                scheduleData.applianceId = "NA"
                                scheduleData.applianceStatus = "NA"

                                scheduleData.serialNumber = serialNumber
                                scheduleData.enabled = enbledStatus
                                scheduleData.name = scheduleName

                                if (flagStatusArr[2] == "1") {
                                    scheduleData.sceneId = schedules.sceneId
                                    if (!upSerList.contains(schID)) {
                                        upSerList.add(schID)
                                    }
                                } else {
                                    scheduleData.sceneId =
                                        if(!scheduleMapper.sceneId.isNullOrEmpty())
                                            scheduleMapper.sceneId!!
                                        else
                                            schedules.sceneId
                                }

                                // The first local row's flag string is copied unchanged; it is
                                // rewritten only if the id ends up in upSerList.
                                scheduleData.flagStatus = flagStatus
                                localList.add(scheduleData)
                            } else if (scheduleType == "APPLIANCE") {
                                val appCompareList: List<ScheduleDetails>? =
                                    scheduleMapper.scheduleDetails
                                if (null != appCompareList && !appCompareList.isEmpty() && appCompareList.size > 0) {

                                    //Store id's of all the entries from local db to compare if id not present in dynamo
                                    val localAppIdList: ArrayList<String> =
                                        getListOfLocalAppIds(
                                            listSchedulesFromDb
                                        )
                                    for (appDetails in appCompareList) {
                                        // A remote detail without an id or status is skipped. Its
                                        // local counterpart, if any, stays in localAppIdList and
                                        // goes through the leftover pass instead.
                                        if (!appDetails.applianceid.isNullOrEmpty() &&
                                            !appDetails.applianceStatus.isNullOrEmpty()) {

                                            val appId: String
                                            var rowFound: Boolean
                                            appId = appDetails.applianceid!!

                                            rowFound = false
                                            if (!listSchedulesFromDb.isEmpty()) {
                                                var data = ScheduleData()
                                                var `val` = ScheduleData()
                                                // A linear search for the local row with the same
                                                // applianceId. `val` tracks the row last visited, so
                                                // at the break it is the same row as data.
                                                for (`in` in listSchedulesFromDb) {
                                                    `val` = `in`
                                                    if (`in`.applianceId == null) {
                                                        continue
                                                    } else {
                                                        if (appId == `in`.applianceId) {
                                                            rowFound = true
                                                            // remove drops one occurrence, so if two local rows
                                                            // share an applianceId, one copy still reaches the
                                                            // leftover pass.
                                                            if (localAppIdList.size > 0 && localAppIdList.contains(`in`.applianceId)) {
                                                                localAppIdList.remove(`in`.applianceId)
                                                            }
                                                            data = `in`
                                                            break
                                                        }
                                                    }
                                                }
                                                if (rowFound) {
                                                    val localFlagStatus: String =
                                                        data.flagStatus
                                                    val localStatusArr =
                                                        localFlagStatus.split("(?!^)".toRegex())
                                                            .dropLastWhile { it.isEmpty() }
                                                            .toTypedArray()

                                                    // Position 5 of the matched row decides its fate:
                                                    // '0' or '1' keeps it with merged values, '2'
                                                    // deletes it, and any other character neither adds
                                                    // nor deletes it.
                                                    if (localStatusArr[5] == "1" || localStatusArr[5] == "0") {
                                                        val schDataToAdd =
                                                            ScheduleData()
                                                        schDataToAdd.scheduleId = schID
                                                        schDataToAdd.name = scheduleName
                                                        schDataToAdd.scheduleType = scheduleType
                                                        schDataToAdd.executionDay = executionDay
                                                        schDataToAdd.executionTime =
                                                            executionTime
                                                        schDataToAdd.enabled = enbledStatus
                                                        schDataToAdd.serialNumber = serialNumber

                                                        // '1' keeps the local sceneId, applianceId and
                                                        // applianceStatus, and marks the id.
                                                        if (localStatusArr[5] == "1") {
                                                            schDataToAdd.sceneId = data.sceneId
                                                            schDataToAdd.applianceId =
                                                                data.applianceId
                                                            schDataToAdd.applianceStatus =
                                                                data.applianceStatus

                                                            if (!upSerList.contains(schID)) {
                                                                upSerList.add(schID)
                                                            }
                                                        } else if (localStatusArr[5] == "0") {
                                                            // '0' clears sceneId to "NA". Position 2 of this row
                                                            // then chooses local or remote appliance fields.
                                                            schDataToAdd.sceneId =
                                                                "NA"
                                                            if (localStatusArr[2] == "1") {
                                                                schDataToAdd.applianceId =
                                                                    data.applianceId
                                                                schDataToAdd.applianceStatus =
                                                                    data.applianceStatus

                                                                if (!upSerList.contains(schID)) {
                                                                    upSerList.add(schID)
                                                                }
                                                            } else {
                                                                schDataToAdd.applianceId =
                                                                    appDetails.applianceid!!
                                                                schDataToAdd.applianceStatus =
                                                                    appDetails.applianceStatus!!
                                                            }
                                                        }
                                                        // The matched row keeps its own flag string rather
                                                        // than the first row's.
                                                        schDataToAdd.flagStatus = data.flagStatus
                                                        localList.add(schDataToAdd)
                                                    } else if (localStatusArr[5] == "2") {
                                                        //to delete schedule
                                                        dbManager.deleteSchedule(schID, `val`.applianceId)
                                                        if (!upSerList.contains(schID)) {
                                                            upSerList.add(schID)
                                                        }
                                                    }
                                                } else {
                                                    //insert values from dynamo
                                                    val schDataToAdd: ScheduleData =
                                                        ScheduleData()
                                                    // No local row for this remote appliance: it is
                                                    // added with a fresh "000000" flag and sceneId "NA",
                                                    // and the id is not marked.
                                                    schDataToAdd.scheduleId = schID
                                                    schDataToAdd.name = scheduleName
                                                    schDataToAdd.scheduleType = scheduleType
                                                    schDataToAdd.executionDay = executionDay
                                                    schDataToAdd.executionTime = executionTime
                                                    schDataToAdd.enabled = enbledStatus
                                                    schDataToAdd.serialNumber = serialNumber
                                                    schDataToAdd.sceneId = "NA"
                                                    schDataToAdd.applianceId = appDetails.applianceid!!
                                                    schDataToAdd.applianceStatus = appDetails.applianceStatus!!
                                                    schDataToAdd.flagStatus =
                                                        "000000"
                                                    localList.add(schDataToAdd)
                                                }
                                            }
                                        }
                                    }
                                    // Local appliances the remote schedule did not match:
                                    // positions 5 '0' and '2' delete the row, and '1' keeps it
                                    // with merged schedule-level values and marks the id.
                                    if (!localAppIdList.isEmpty() && localAppIdList.size > 0) {

                                        for (id in localAppIdList) {
                                            val data: ScheduleData =
                                                dbManager.getScheduleDataFromScheduleIdAndAppId(
                                                    schID, id
                                                )
                                            // A returned row whose scheduleId is null is skipped
                                            // without being kept or deleted.
                                            if (data.scheduleId != null) {
                                                val localFlagStatus: String =
                                                    data.flagStatus
                                                val localStatusArr =
                                                    localFlagStatus.split("(?!^)".toRegex())
                                                        .dropLastWhile { it.isEmpty() }
                                                        .toTypedArray()
                                                if (localStatusArr[5] == "0") {
                                                    dbManager.deleteSchedule(schID, id)
                                                } else if (localStatusArr[5] == "1") {
                                                    val scheduleData = ScheduleData()
                                                    scheduleData.scheduleId = data.scheduleId
                                                    scheduleData.scheduleType = data.scheduleType
                                                    // Name, day, time and enabled take the merged
                                                    // values, while appliance, scene, serial number and
                                                    // flag come from the local row.
                                                    scheduleData.name = scheduleName
                                                    scheduleData.executionDay = executionDay
                                                    scheduleData.executionTime = executionTime
                                                    scheduleData.sceneId = data.sceneId
                                                    scheduleData.applianceId = data.applianceId
                                                    scheduleData.applianceStatus =
                                                        data.applianceStatus
                                                    scheduleData.serialNumber = data.serialNumber
                                                    scheduleData.enabled = enbledStatus
                                                    scheduleData.flagStatus = data.flagStatus
                                                    localList.add(scheduleData)
                                                    if (!upSerList.contains(schID)) {
                                                        upSerList.add(schID)
                                                    }
                                                } else if (localStatusArr[5] == "2") {
                                                    dbManager.deleteSchedule(schID, id)
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The remote schedule lists no appliances, so every local row
                                    // is kept with the merged schedule-level values and its own
                                    // appliance fields. sceneId is not set on these copies.
                                    if (!listSchedulesFromDb.isEmpty() && listSchedulesFromDb.size > 0) {
                                        for (i in listSchedulesFromDb) {
                                            val data = ScheduleData()
                                            data.scheduleId = schID
                                            data.name = scheduleName
                                            data.scheduleType = scheduleType
                                            data.executionDay = executionDay
                                            data.executionTime = executionTime
                                            data.applianceId = i.applianceId
                                            data.applianceStatus = i.applianceStatus
                                            data.serialNumber = i.serialNumber
                                            data.enabled = enbledStatus
                                            data.flagStatus = i.flagStatus

                                            //insert schedule id to upSerList to update flag at pos one
                                            if (!upSerList.contains(schID)) {
                                                upSerList.add(schID)
                                            }
                                            localList.add(data)
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // One upsert writes the whole merged list. When some ids are marked, the copies
                // with the updated flag are written instead of the originals.
                if (!upSerList.isEmpty() && upSerList.size > 0) {
                    var listFinal: ArrayList<ScheduleData> = updateFlagAtPosOne(upSerList, localList)
                    dbManager.quickUpsertScheduleData(listFinal)
                } else {
                    dbManager.quickUpsertScheduleData(localList)
                }
            }

            // Runs even when the query returned nothing, and only after the merge finished without
            // throwing.
            deleteSchedulesIfNotPresentInDynamoDb(scheduleDataListDyDb)

        }
        catch (e: DynamoDBMappingException) {
            // Any failure prints its stack trace and returns "exception". Writes and deletes done
            // before the failure are not undone.
            e.printStackTrace()
            return "exception"
        } catch (e: Exception) {
            e.printStackTrace()
            return "exception"
        }
        // Reached only when the query, merge, upsert and deletion all completed without an
        // exception.
        return "done"
    }
}
