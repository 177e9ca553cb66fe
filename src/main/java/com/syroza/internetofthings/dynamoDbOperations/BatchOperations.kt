package com.syroza.internetofthings.dynamoDbOperations

import io.reactivex.Emitter
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import android.content.Context
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamodbMapper.GuestMapper
import com.syroza.internetofthings.dynamodbMapper.LocationRulesMapper
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.MasterMapper
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper
import com.syroza.internetofthings.dynamodbMapper.RoomMapper
import com.syroza.internetofthings.dynamodbMapper.SceneMapper
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData

/**
 * Collects DynamoDB mappers for the tables named in the two lists and sends them. On success it
 * brings the local database in line: deleted rows are removed and the flags of saved rows are
 * reset.
 */
class BatchOperations(var mContext: Context, var mTablesToBatchSave: java.util.ArrayList<String>, var mTablesToBatchDelete: java.util.ArrayList<String>) {

    /**
     * The local database helper is created once from mContext and shared by deleteData and
     * resetFlag.
     */
    private var mDatabaseManager: DatabaseManager = DatabaseManager(mContext)

    //List to save the Mappers of Master Table to batch save
    private var mMasterMapperSaveList = java.util.ArrayList<MasterMapper>()

    //List to save the Mappers of Profile Table to batch save
    private var mProfileMapperSaveList = java.util.ArrayList<ProfileMapper>()

    //List to save the Mappers of Verification to batch save
    private var mVerificationMapperList = java.util.ArrayList<VerificationMapper>()

    //List to save the Mappers of Module Table to batch save
    private var mModuleDataMapperSaveList = java.util.ArrayList<ModuleDataMapper>()

    //List to save the Mappers of Room Table to batch save
    private var mRoomMapperSaveList = java.util.ArrayList<RoomMapper>()

    //List to save the Mappers of Scene Table to batch save
    private var mSceneMapperSaveList = java.util.ArrayList<SceneMapper>()

    //List to save the Mappers of Schedule Table to batch save
    private var mScheduleMapperSaveList = java.util.ArrayList<ScheduleMapper>()

    //List to save the Mappers of LocationRules Table to batch save
    private var mLocationRuleMapperSaveList = java.util.ArrayList<LocationRulesMapper>()

    //List to save the Mappers of Guest Table to batch save
    private var mGuestMapperSaveList = java.util.ArrayList<GuestMapper>()

    //List to save the Mappers of UI Table to batch save
    private var mUIDataMapperSaveList = java.util.ArrayList<UIDataMapper>()

    //List to save the Mappers of Master Table to batch delete
    private var mMasterMapperDeleteList = java.util.ArrayList<MasterMapper>()

    //List to save the Mappers of Profile Table to batch delete
    private var mProfileMapperDeleteList = java.util.ArrayList<ProfileMapper>()

    //List to save the Mappers of Module Table to batch delete
    private var mModuleDataMapperDeleteList = java.util.ArrayList<ModuleDataMapper>()

    //List to save the Mappers of Room Table to batch delete
    private var mRoomMapperDeleteList = java.util.ArrayList<RoomMapper>()

    //List to save the Mappers of Scene Table to batch delete
    private var mSceneMapperDeleteList = java.util.ArrayList<SceneMapper>()

    //List to save the Mappers of Schedule Table to batch delete
    private var mScheduleMapperDeleteList = java.util.ArrayList<ScheduleMapper>()

    //List to save the Mappers of Guest Table to batch delete
    private var mGuestMapperDeleteList = java.util.ArrayList<GuestMapper>()

    //List to save the Mappers of LocationRules Table to batch delete
    private var mLocationRuleMapperDeleteList = java.util.ArrayList<LocationRulesMapper>()

    //List to save all Mappers to be batch saved
    private var mObjectsToSaveList = java.util.ArrayList<Any>()

    //List to save all Mappers to be batch deleted
    private var mObjectsToDeleteList = java.util.ArrayList<Any>()


    private val LOG_TAG = "BATCH=="

    /**
     * Builds one save list and one delete list from the named tables, then picks a path. If both
     * lists are non-empty and hold under 25 items, one batchWrite is used. If both are non-empty
     * and hold 25 or more, the saves go first and the deletes follow. Only deletes use
     * batchDelete, and only saves use batchSave.
     */
    fun generateAndSendBatches(): Observable<String> {
        return Observable.create { e: ObservableEmitter<String> ->
            try {

                Log.d(LOG_TAG, "generateAndSendBatches called")
                Log.d(LOG_TAG, "tables to save size ==" + mTablesToBatchSave.size + " tables = " + mTablesToBatchSave)
                Log.d(LOG_TAG, "tables to delete size ==" + mTablesToBatchDelete.size + " tables = " + mTablesToBatchDelete)

                //if mTablesToBatchSave is not empty
                if (mTablesToBatchSave.isNotEmpty()) {

                    // Table names are matched exactly, including case. A name with no branch adds
                    // nothing to the save list.
                    for (table in mTablesToBatchSave) {
                        when (table) {

                            //if Master table is to be batched to save then generate mapper list for all entires
                            "Master" -> {
                                //Generates batches for Master table to send to save
                                mMasterMapperSaveList = GenerateBatches(mContext!!).generateMapperForMasterBatchSave(1)
                                if (mMasterMapperSaveList.isNotEmpty()) {
                                    if (mMasterMapperSaveList.isNotEmpty() && mMasterMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mMasterMapperSaveList)
                                    }
                                }
                            }


                            //if Profile table is to be batched to save then generate mapper list for all entires
                            "Profile" -> {
                                //Generates batches for Profile table to send to save
                                mProfileMapperSaveList = GenerateBatches(mContext!!).generateMapperForProfileBatchSave()
                                if (mProfileMapperSaveList.isNotEmpty()) {
                                    if (mProfileMapperSaveList.isNotEmpty() && mProfileMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mProfileMapperSaveList)
                                    }
                                }
                            }

                            //if Verification table is to be batched to save then generate mapper list for all entires
                            "Verification" -> {
                                //Generates batches for Verification table to send to save
                                mVerificationMapperList = GenerateBatches(mContext!!).generateMapperForVerification()
                                if (mVerificationMapperList.isNotEmpty()) {
                                    if (mVerificationMapperList.isNotEmpty() && mVerificationMapperList.size > 0) {
                                        mObjectsToSaveList.addAll(mVerificationMapperList)
                                    }
                                }
                            }


                            //if Module table is to be batched to save then generate mapper list for all entires
                            "ModuleData" -> {
                                //Generates batches for Module table to send to save
                                mModuleDataMapperSaveList = GenerateBatches(mContext!!).generateMapperForModuleDataBatchSave(1)
                                if (mModuleDataMapperSaveList.isNotEmpty()) {
                                    if (mModuleDataMapperSaveList.isNotEmpty() && mModuleDataMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mModuleDataMapperSaveList)
                                    }
                                }
                            }

                            //if Room table is to be batched to save then generate mapper list for all entires
                            "Room" -> {
                                //Generates batches for Room table to send to save
                                mRoomMapperSaveList = GenerateBatches(mContext!!).generateMapperForRoomBatchSave(1)
                                if (mRoomMapperSaveList.isNotEmpty()) {
                                    if (mRoomMapperSaveList.isNotEmpty() && mRoomMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mRoomMapperSaveList)
                                    }
                                }
                            }

                            //if Scene table is to be batched to save then generate mapper list for all entires
                            "Scene" -> {
                                //Generates batches for Scene table to send to save
                                mSceneMapperSaveList = GenerateBatches(mContext!!).generateMapperForSceneBatchSave(1)
                                Log.d(LOG_TAG, "mSceneMapperSaveList size == " + mSceneMapperSaveList.size)
                                if (mSceneMapperSaveList.isNotEmpty()) {
                                    if (mSceneMapperSaveList.isNotEmpty() && mSceneMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mSceneMapperSaveList)
                                    }
                                }
                            }

                            //if Schedule table is to be batched to save then generate mapper list for all entires
                            "Schedule" -> {
                                //Generates batches for Schedule table to send to save
                                mScheduleMapperSaveList = GenerateBatches(mContext!!).generateMapperForScheduleBatchSave(1)
                                if (mScheduleMapperSaveList.isNotEmpty()) {
                                    if (mScheduleMapperSaveList.isNotEmpty() && mScheduleMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mScheduleMapperSaveList)
                                    }
                                }
                            }

                            //if LocationRules table is to be batched to save then generate mapper list for all entires
                            "LocationRules" -> {
                                //Generates batches for LocationRules table to send to save
                                mLocationRuleMapperSaveList = GenerateBatches(mContext!!).generateMapperForLocationRulesBatchSave(1)
                                if (mLocationRuleMapperSaveList.isNotEmpty()) {
                                    if (mLocationRuleMapperSaveList.isNotEmpty() && mLocationRuleMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mLocationRuleMapperSaveList)
                                    }
                                }
                            }

                            //if Guest table is to be batched to save then generate mapper list for all entires
                            "Guest" -> {
                                //Generates batches for Guest table to send to save
                                mGuestMapperSaveList = GenerateBatches(mContext!!).generateMapperForGuestBatchSave(1)
                                if (mGuestMapperSaveList.isNotEmpty()) {
                                    if (mGuestMapperSaveList.isNotEmpty() && mGuestMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mGuestMapperSaveList)
                                    }
                                }
                            }
                            //if UI table is to be batched to save then generate mapper list for all entires
                            "UIData" -> {
                                //Generates batches for UIData table to send to save
                                mUIDataMapperSaveList = GenerateBatches(mContext!!).generateBatchesForUIDataBatchSave()
                                if (mUIDataMapperSaveList.isNotEmpty()) {
                                    if (mUIDataMapperSaveList.isNotEmpty() && mUIDataMapperSaveList.size > 0) {
                                        mObjectsToSaveList.addAll(mUIDataMapperSaveList)
                                    }
                                }
                            }

                        }
                    }
                }

                //if mTablesToBatchDelete is not empty
                if (mTablesToBatchDelete.isNotEmpty()) {
                    // Only ModuleData, Room, Scene, Schedule, LocationRules and Guest produce
                    // delete mappers. Verification, UIData and unknown names add nothing, just
                    // like Master and Profile.
                    for (table in mTablesToBatchDelete) {
                        when (table) {
                            //Master and Profile tables are never batched to delete
                            "Master", "Profile" -> {
                                continue
                            }
                            //if Module table is to be batched to delete then generate mapper list for all entires
                            "ModuleData" -> {
                                //Generates mapper for Module table to send to delete
                                mModuleDataMapperDeleteList = GenerateBatches(mContext!!).generateMapperForModuleDataBatchDelete()
                                if (mModuleDataMapperDeleteList.isNotEmpty()) {
                                    if (mModuleDataMapperDeleteList.isNotEmpty() && mModuleDataMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mModuleDataMapperDeleteList)
                                    }
                                }
                            }

                            //if Room table is to be batched to delete then generate mapper list for all entires
                            "Room" -> {
                                //Generates mapper for Room table to send to delete
                                mRoomMapperDeleteList = GenerateBatches(mContext!!).generateMapperForRoomBatchDelete()
                                if (mRoomMapperDeleteList.isNotEmpty()) {
                                    if (mRoomMapperDeleteList.isNotEmpty() && mRoomMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mRoomMapperDeleteList)
                                    }
                                }
                            }

                            //if Scene table is to be batched to delete then generate mapper list for all entires
                            "Scene" -> {
                                //Generates mapper for Scene table to send to delete
                                mSceneMapperDeleteList = GenerateBatches(mContext!!).generateMapperForSceneBatchDelete()
                                if (mSceneMapperDeleteList.isNotEmpty()) {
                                    if (mSceneMapperDeleteList.isNotEmpty() && mSceneMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mSceneMapperDeleteList)
                                    }
                                }
                            }

                            //if Schedule table is to be batched to delete then generate mapper list for all entires
                            "Schedule" -> {
                                //Generates mapper for Schedule table to send to delete
                                mScheduleMapperDeleteList = GenerateBatches(mContext!!).generateMapperforScheduleBatchDelete()
                                if (mScheduleMapperDeleteList.isNotEmpty()) {
                                    if (mScheduleMapperDeleteList.isNotEmpty() && mScheduleMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mScheduleMapperDeleteList)
                                    }
                                }
                            }

                            //if LocationRules table is to be batched to delete then generate mapper list for all entires
                            "LocationRules" -> {
                                //Generates mapper for LocationRules table to send to delete
                                mLocationRuleMapperDeleteList = GenerateBatches(mContext!!).generateMapperForLocationRulesBatchSave(2)
                                if (mLocationRuleMapperDeleteList.isNotEmpty()) {
                                    if (mLocationRuleMapperDeleteList.isNotEmpty() && mLocationRuleMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mLocationRuleMapperDeleteList)
                                    }
                                }
                            }

                            //if Guest table is to be batched to delete then generate mapper list for all entires
                            "Guest" -> {
                                //Generates mapper for Guest table to send to delete
                                mGuestMapperDeleteList = GenerateBatches(mContext!!).generateMapperForGuestBatchDelete()
                                if (mGuestMapperDeleteList.isNotEmpty()) {
                                    if (mGuestMapperDeleteList.isNotEmpty() && mGuestMapperDeleteList.size > 0) {
                                        mObjectsToDeleteList.addAll(mGuestMapperDeleteList)
                                    }
                                }
                            }
                        }
                    }
                }
                Log.d(LOG_TAG, "mObjectsToSaveList.size == " + mObjectsToSaveList.size + " mObjectsToDeleteList.size == " + mObjectsToDeleteList.size)
                //if both mObjectsToSaveList and mObjectsToDeleteList has valid data to send
                if (mObjectsToSaveList.isNotEmpty() && mObjectsToDeleteList.isNotEmpty()) {
                    //if total mappers to be operated in both batchWrite or batchDelete are less than 25
                    if ((mObjectsToSaveList.size + mObjectsToDeleteList.size) < 25) {
                        //then call sendBatchWriteRequest
                        sendBatchWriteRequest(e)
                        return@create
                    } else {
                        //else save first; the pending delete is sent after a successful save
                        sendBatchSaveRequest(e)
                        return@create
                    }
                } else if (mObjectsToSaveList.isEmpty()) {
                    if (mObjectsToDeleteList.isNotEmpty()) {
                        sendBatchDeleteRequest(e)
                        return@create
                    }
                } else {
                    // Reached when only saves are pending.
                    sendBatchSaveRequest(e)
                    return@create
                }

            } catch (exception: DynamoDBMappingException) {
                Log.d(LOG_TAG, "DynamoDBMappingException in BatchOperations..")
                e.onNext("FAILED")
                exception.printStackTrace()
            } catch (exception: Exception) {
                Log.d(LOG_TAG, "Exception.. in Batch Operation")
                e.onNext("FAILED")
                exception.printStackTrace()
            }

        }
    }

    /**
     * Deletes everything in mObjectsToDeleteList remotely, with one retry. batchDelete returns the
     * batches that failed, so an empty result means every item was accepted. On success the
     * matching local rows are removed through deleteData before SUCCESS is passed on. With an
     * empty list nothing is sent and e is not called.
     */
    private fun sendBatchDeleteRequest(e: Emitter<String>) {
        if (mObjectsToDeleteList.isNotEmpty()) {
            val batchDeleteMethod = Manager.objectCreationMethod()
            // The credentials are cast to CognitoCachingCredentialsProvider, and any other type
            // throws ClassCastException here. When this runs from generateAndSendBatches, such
            // exceptions reach its catch blocks and FAILED is passed on.
            val mapper = batchDeleteMethod!!.initDynamoClient(batchDeleteMethod.getCredentials(mContext) as CognitoCachingCredentialsProvider?)
            val failedDeleteRequest = mapper!!.batchDelete(mObjectsToDeleteList)
            if (failedDeleteRequest.size > 0) {
                Log.d(LOG_TAG, "BATCH DELETE FAILED 1st TIME size==" + failedDeleteRequest.size)
                // The retry resends the whole delete list, not only the failed batches. After two
                // failed attempts FAILED is passed to e and no local rows are removed.
                val failedDeleteRequest2 = mapper.batchDelete(mObjectsToDeleteList)
                if (failedDeleteRequest2.size > 0) {
                    Log.d(LOG_TAG, "BATCH DELETE FAILED 2nd TIME size==" + failedDeleteRequest2.size)
                    e.onNext("FAILED")
                } else if (failedDeleteRequest2.size == 0) {
                    Log.d(LOG_TAG, "BATCH DELETE SUCCESSFUL IN SECOND ATTEMPT")
                    deleteData()
                    e.onNext("SUCCESS")
                }
            } else if (failedDeleteRequest.size == 0) {
                Log.d(LOG_TAG, "BATCH DELETE SUCCESSFUL IN FIRST ATTEMPT")
                deleteData()
                e.onNext("SUCCESS")
            }
        }
    }

    fun deleteData() {
        if (mObjectsToDeleteList.isNotEmpty()) {
            if (mModuleDataMapperDeleteList.isNotEmpty()) {
                mDatabaseManager.deleteAppliances()
            }
            if (mRoomMapperDeleteList.isNotEmpty()) {
                mDatabaseManager.deleteRooms()
            }
            if (mSceneMapperDeleteList.isNotEmpty()) {
                // Every scene id returned by getSceneDistinctIds(2) is deleted.
                // deleteSceneSingleRow then runs even when that result is null or empty.
                val distinctIds = mDatabaseManager.getSceneDistinctIds(2)
                if (!distinctIds.isNullOrEmpty()) {
                    for (sceneDataFromDb in distinctIds) {
                        mDatabaseManager.deleteScenes(sceneDataFromDb)
                    }
                }
                mDatabaseManager.deleteSceneSingleRow()
            }
            if (mScheduleMapperDeleteList.isNotEmpty()) {
                for (deleteScheduleMapper in mScheduleMapperDeleteList) {
                    // Every schedule delete mapper needs a scheduleId, and a null one throws here.
                    mDatabaseManager.deleteSchedule(deleteScheduleMapper.scheduleId!!)
                }
            }
            if (mGuestMapperDeleteList.isNotEmpty()) {
                mDatabaseManager.deleteGuests()
            }
        }
    }

    /**
     * Resets the local change flags of the rows that were just saved, table by table, with a fixed
     * all-zero string per table. The value argument does not change what gets reset.
     */
    fun resetFlag(value: String) {
        if (mObjectsToSaveList.isNotEmpty()) {
            if (mMasterMapperSaveList.isNotEmpty()) {
                for (masterMapper in mMasterMapperSaveList) {
                    val serialNumber = masterMapper.serialNumber!!
                    //get existing flag for Master SerialNumber and update it
                    val masterFlag = mDatabaseManager.getMasterFlag(serialNumber)
                    // Splitting on "(?!^)" breaks the flag into single characters, because every
                    // position except the start matches. The flag needs at least five characters
                    // or index 4 throws. The first four characters become zero, the fifth is kept
                    // and any later ones are dropped: "11101" gives "00001", and "110110" also
                    // gives "00001".
                    val splittedFlag = masterFlag.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val initFlag = "0000".plus(splittedFlag[4])
                    mDatabaseManager.updateFlagForMaster(serialNumber, initFlag)
                }
            }
            if (mProfileMapperSaveList.isNotEmpty()) {
                // Only the first Profile mapper's email is used, and its flag becomes seven zeros.
                val mail = mProfileMapperSaveList[0].email
                mDatabaseManager.updateFlagForProfile(mail!!, "0000000")
            }
            if (mModuleDataMapperSaveList.isNotEmpty()) {
                for (moduleMapper in mModuleDataMapperSaveList) {
                    val serialNumber = moduleMapper.serialNumber
                    val applianceId = moduleMapper.applianceId!!
                    // The appliance id prefix picks the reset. These six prefixes and WR, WL and
                    // ML reset to "000", and SS resets to "00". LK also resets "000" after its
                    // lock data is handled. Ids with any other prefix keep their flag.
                    if (applianceId.startsWith("LI") ||
                        applianceId.startsWith("FA") ||
                        applianceId.startsWith("CM") ||
                        applianceId.startsWith("PM") ||
                        applianceId.startsWith("RL") ||
                        applianceId.startsWith("RG"))
                    {
                        mDatabaseManager.updateFlagForModuleDataForGroup(serialNumber!!, applianceId, "000")

                    } else if (applianceId.startsWith("SS")) {
                        mDatabaseManager.updateFlagForModuleDataForGroup(serialNumber!!, applianceId, "00")

                    } else if (applianceId.startsWith("WR") ||
                        applianceId.startsWith("WL") ||
                        applianceId.startsWith("ML")) {
                        mDatabaseManager.updateFlagForModuleDataForGroup(serialNumber!!, applianceId, "000")
                        if (applianceId.startsWith("WR") ||
                            applianceId.startsWith("WL")) {
                            val surData = moduleMapper.surData
                            // Remote data for this type, brand and codeset is removed only when at
                            // most one appliance in the local database still uses it. For WR and
                            // WL appliances, surData and its three fields must be non-null or the
                            // !! throws.
                            if (mDatabaseManager.getAppliancesCountWith(surData!!.type!!, surData.brand!!, surData.codeset!!) <= 1) {
                                mDatabaseManager.deleteRemoteData(surData.type!!, surData.brand!!, surData.codeset!!)
                            }
                        }
                    } else if (applianceId.startsWith("LK")) {
                        var tempLockDataDb: MutableList<LockDataModel>?
                        val lockDataList = moduleMapper.lockData
                        //delete previous lock data entries of this serial number
                        tempLockDataDb = mDatabaseManager.getLockData(serialNumber!!, "2")
                        if (tempLockDataDb != null && tempLockDataDb.isNotEmpty()) {
                            for (lockDataModel in tempLockDataDb) {
                                mDatabaseManager.deleteLockData(serialNumber, lockDataModel.deviceId)

                            }
                        }

                        //reset the flag of each lock data entry of this serial number
                        if (lockDataList != null && lockDataList.isNotEmpty())
                            for (lockDataModel in lockDataList) {
                                // Every saved lock entry needs a deviceId, and a null one throws.
                                mDatabaseManager.updateFlagForLockDataForSerialNumber(serialNumber, lockDataModel.deviceId!!, "0")//change FLAG for lock

                            }

                        mDatabaseManager.updateFlagForModuleDataForGroup(serialNumber, applianceId, "000")
                        //reset the two-way auth status changed flag
                        mDatabaseManager.updateLockTwoWayAuthStatusChangedFlag(serialNumber, "0")
                    }
                }
            }
            if (mRoomMapperSaveList.isNotEmpty()) {
                for (roomMapper in mRoomMapperSaveList) {
                    val roomId = roomMapper.roomId
                    mDatabaseManager.updateFlagForRoom(roomId!!, "0000000000")
                }
            }
            if (mSceneMapperSaveList.isNotEmpty()) {
                var sceneApplianceDataFromDb: MutableList<SceneData>?
                for (sceneMapper in mSceneMapperSaveList) {
                    val sceneId = sceneMapper.sceneId
                    // Before the scene flag is reset, the local appliance rows that
                    // getSceneApplianceData(0, …) returns for this scene are deleted one by one.
                    sceneApplianceDataFromDb = mDatabaseManager.getSceneApplianceData(0, sceneId!!)
                    if (!sceneApplianceDataFromDb.isNullOrEmpty()) {
                        for (sceneData in sceneApplianceDataFromDb) {
                            mDatabaseManager.deleteSceneAsPerSceneIdAndAppId(sceneMapper.sceneId!!, sceneData.applianceId)
                        }
                    }
                    // sceneId is smart-cast to non-null here because of the !! above.
                    mDatabaseManager.updateFlagForScene(sceneId, "000000")//FLAG CHANGE
                }
            }
            if (mScheduleMapperSaveList.isNotEmpty()) {
                var scheduleDataFromDB: MutableList<ScheduleData>?
                for (scheduleMapper in mScheduleMapperSaveList) {
                    val scheduleId = scheduleMapper.scheduleId
                    // Same pattern as scenes: rows from getScheduleData(4, …) for this schedule
                    // are deleted before its flag is reset.
                    scheduleDataFromDB = mDatabaseManager.getScheduleData(4, scheduleId!!)
                    if (!scheduleDataFromDB.isNullOrEmpty()) {
                        for (scheduleData in scheduleDataFromDB) {
                            mDatabaseManager.deleteSchedule(scheduleId, scheduleData.applianceId)
                        }
                    }
                    mDatabaseManager.updateFlagForSchedule(scheduleId, "000000")//FLAG CHANGE
                }
            }
            if (mLocationRuleMapperSaveList.isNotEmpty()) {
                for (locationRulesMapper in mLocationRuleMapperSaveList) {
                    val ruleData = locationRulesMapper.ruleData
                    // A LocationRules mapper with null or empty ruleData resets nothing. Each
                    // rule's ruleId must be non-null.
                    if (!ruleData.isNullOrEmpty()) {
                        for (rule in ruleData) {
                            val ruleId = rule.ruleId
                            mDatabaseManager.updateFlagForLocationRule(ruleId!!, "0")//FLAG CHANGE
                        }
                    }
                }
            }
            if (mGuestMapperSaveList.isNotEmpty()) {
                for (guestMapper in mGuestMapperSaveList) {
                    mDatabaseManager.updateFlagForGuest(guestMapper.guestId!!, "000")
                }
            }
            if (mUIDataMapperSaveList.isNotEmpty()) {
                mDatabaseManager!!.updateFlagForUiStatus(0)
            }

        }
    }

    /**
     * Saves mObjectsToSaveList remotely, with one retry. After a successful save it resets local
     * flags, then either sends the pending deletes or passes SUCCESS to e. With an empty list
     * nothing is sent and e is not called.
     */
    fun sendBatchSaveRequest(e: Emitter<String>) {
        if (mObjectsToSaveList.isNotEmpty()) {
            val batchSaveMethod = Manager.objectCreationMethod()
            val mapper = batchSaveMethod!!.initDynamoClient(batchSaveMethod.getCredentials(mContext) as CognitoCachingCredentialsProvider?)
            val failedWriteRequest = mapper!!.batchSave(mObjectsToSaveList)
            if (failedWriteRequest.size > 0) {
                Log.d(LOG_TAG, "BATCH SAVE FAILED 1st TIME size==" + failedWriteRequest.size)

                //retry the failed batch save once
                val failedSaveRequest2 = mapper.batchSave(mObjectsToSaveList)
                if (failedSaveRequest2.size > 0) {
                    Log.d(LOG_TAG, "BATCH SAVE FAILED 2nd TIME size==" + failedSaveRequest2.size)
                    e.onNext("FAILED")
                } else if (failedSaveRequest2.size == 0) {
                    resetFlag("BATCH_SAVE")

                    Log.d(LOG_TAG, "BATCH SAVE SUCCESSFUL IN SECOND ATTEMPT")

                    //call the pending batch delete operation
                    if (mObjectsToDeleteList.isNotEmpty()) {
                        sendBatchDeleteRequest(e)
                    } else {
                        e.onNext("SUCCESS")
                    }
                }
            } else if (failedWriteRequest.size == 0) {
                Log.d(LOG_TAG, "BATCH SAVE SUCCESSFUL IN FIRST ATTEMPT")

                // Flags are reset before the pending delete runs. If that delete later fails, the
                // saved rows keep their reset flags even though FAILED is reported.
                resetFlag("BATCH_SAVE")
                //call the pending batch delete operation
                if (mObjectsToDeleteList.isNotEmpty()) {
                    sendBatchDeleteRequest(e)
                } else {
                    e.onNext("SUCCESS")
                }
            }
        }
    }

    /**
     * Sends saves and deletes together in one batchWrite call, with one retry.
     * generateAndSendBatches calls it only when both lists are non-empty and together hold fewer
     * than 25 items. On success, local deletes run first and then the flags of saved rows are
     * reset.
     */
    fun sendBatchWriteRequest(e: Emitter<String>) {
        val batchWriteMethod = Manager.objectCreationMethod()
        val mapper = batchWriteMethod!!.initDynamoClient(batchWriteMethod.getCredentials(mContext) as CognitoCachingCredentialsProvider?)
        val failedWriteRequest = mapper!!.batchWrite(mObjectsToSaveList, mObjectsToDeleteList)
        if (failedWriteRequest.size > 0) {
            Log.d(LOG_TAG, "BATCH WRITE FAILED 1st TIME size==" + failedWriteRequest.size)

            // The retry resends both lists in full.
            val failedSaveRequest2 = mapper.batchWrite(mObjectsToSaveList, mObjectsToDeleteList)
            if (failedSaveRequest2.size > 0) {
                Log.d(LOG_TAG, "BATCH WRITE FAILED 2nd TIME size==" + failedSaveRequest2.size)
                e.onNext("FAILED")

            } else if (failedSaveRequest2.size == 0) {
                deleteData()
                Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN SECOND ATTEMPT")
                resetFlag("BATCH_WRITE")

                e.onNext("SUCCESS")
            }
        } else if (failedWriteRequest.size == 0) {
            deleteData()
            resetFlag("BATCH_WRITE")

            Log.d(LOG_TAG, "BATCH WRITE SUCCESSFUL IN FIRST ATTEMPT")
            e.onNext("SUCCESS")
        }
    }
}
