package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.MetaModel
import com.syroza.internetofthings.models.RemoteImageModel
import com.syroza.internetofthings.models.RemoteTestDataModel
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.ShortCutButtonModelDyDb
import java.util.ArrayList
import java.util.Locale

class DatabaseManager {

    /**
     * Every method reads this field, so it must be assigned before any call. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    fun insertRemoteImageData(remoteImageModel: RemoteImageModel) {
        val cValues = contentValuesOf(
            "remoteImgType" to remoteImageModel.imageType,
            "remoteImgBrand" to remoteImageModel.imageBrand,
            "remoteImgCodeset" to remoteImageModel.imageCodeset,
            "remoteImgName" to remoteImageModel.imageName
        )
        // The row id returned by insert is discarded, so a failed insert goes unnoticed by the
        // caller.
        database.insert("remoteImages", null, cValues)
    }

    fun insertRemoteTestData(remoteTestDataModel: RemoteTestDataModel) {
        Log.e(
            "testData==",
            " type =" + remoteTestDataModel.testDataAppType + " brand =" + remoteTestDataModel.testDataBrand + " codeSet =" + remoteTestDataModel.testDataCodeSet + " function =" + remoteTestDataModel.testDataFunction + " fanStatus =" + remoteTestDataModel.testDataFanStatus + " rawDataLength=" + remoteTestDataModel.testDataRawDataLength + " rawData =" + remoteTestDataModel.testDataRawData + " frequency =" + remoteTestDataModel.testDataFrequency + " tempStatus =" + remoteTestDataModel.testDataTempStatus + " dataType =" + remoteTestDataModel.testDataType
        )
        // The returned row id is discarded here as well.
        database.insert("remoteTestData", null, contentValuesOf(
            "remoteTestDataType" to remoteTestDataModel.testDataAppType,
            "remoteTestDataBrand" to remoteTestDataModel.testDataBrand,
            "remoteTestDataCodeset" to remoteTestDataModel.testDataCodeSet,
            "remoteTestDataFunction" to remoteTestDataModel.testDataFunction,
            "remoteTestDataFanStatus" to remoteTestDataModel.testDataFanStatus,
            "remoteTestDataRawDataLength" to remoteTestDataModel.testDataRawDataLength,
            "remoteTestDataRawData" to remoteTestDataModel.testDataRawData,
            "remoteTestDataFrequency" to remoteTestDataModel.testDataFrequency,
            "remoteTestDataTempStatus" to remoteTestDataModel.testDataTempStatus,
            "remoteTestDataDataType" to remoteTestDataModel.testDataType
        ))
        Log.d("DatabaseManager", "Test Data Inserting : $remoteTestDataModel")
    }

    fun insertUpdateDthMetaData(dthMetaModel: MetaModel, metaDate: String) {
        val dthModel = dthMetaModel
        var rs: Cursor? = null

        /*
         *
         * Checking Whether MetaData Is Already Inserted Or Not
         * If Yes Then Update The Record
         * Else Insert It In Database
         *
         */rs = database.rawQuery(
            "select * from dthMetaData where metaDate=?",
            arrayOf(metaDate)
        )
        // At least one row with this metaDate means update, otherwise insert, so each metaDate is
        // meant to be written once.
        if (rs != null && rs.count > 0) {

            /*
             *
             * Updating Data
             *
             */


            val values = ContentValues()

            values.put("startDate", dthModel.start_date)
            values.put("endDate", dthModel.end_date)
            values.put("startTimeMeta", dthModel.start_time)
            values.put("endTimeMeta", dthModel.end_time)
            values.put("guideCategories", dthModel.guide_categories)

            // metaDate is only the match key, so an update leaves it unchanged and rewrites the
            // five schedule columns.
            database.update("dthMetaData", values, "metaDate=?", arrayOf(metaDate))
            Log.e("dprog==", "DthMetaModel updation successful")
        } else {

            /*
             *
             * Inserting Data
             *
             */


            val values = ContentValues()

            values.put("metaDate", metaDate)
            values.put("startDate", dthModel.start_date)
            values.put("endDate", dthModel.end_date)
            values.put("startTimeMeta", dthModel.start_time)
            values.put("endTimeMeta", dthModel.end_time)
            values.put("guideCategories", dthModel.guide_categories)

            database.insert("dthMetaData", null, values)
            Log.e("dprog==", "DthMetaModel insertion successful")

        }


        //Kill The Cursor
        try {
            // The cursor is closed after either branch, because both paths fall through to here.
            if (rs!=null)
                rs.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @SuppressLint("Recycle", "DefaultLocale")
    fun insertUpdateLockAccessDataWhenDeviceRegistered(model: LockAccessDataModel) {
        val cursor = database.rawQuery(
            "SELECT * FROM lockAccessData WHERE serialNumber =? AND lockUserId =?",
            arrayOf(model.serialNumber.toString(), model.userId.toString())
        )
        // For an existing serialNumber and lockUserId pair, only lockApp and lockUserName are
        // rewritten. Passcode, fingerprints, time slot, temp access and enabled keep their stored
        // values.
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put("lockApp", model.app)
            // The result depends on the device locale. For example, "i" uppercases differently
            // under a Turkish locale, so the same name can be stored differently on different
            // devices.
            values.put("lockUserName", model.userName.uppercase(Locale.getDefault()))
            val numRow = database.update(
                "lockAccessData",
                values,
                "serialNumber=? AND lockUserId=?",
                arrayOf(model.serialNumber.toString(), model.userId.toString())
            )
            Log.d(
                "slm==",
                "LockData updation successful numRow =  $numRow serialNumber = ${model.serialNumber}"
            )
        } else {
            val values = ContentValues()
            // A new row takes every field from the model, not just the two that the update branch
            // writes.
            values.put("serialNumber", model.serialNumber)
            values.put("lockUserId", model.userId)
            values.put("lockApp", model.app)
            values.put("enabled", model.enabled)
            values.put("lockUserName", model.userName.uppercase(Locale.getDefault()))
            values.put("lockPasscode", model.passCode)
            values.put("lockTempAccess", model.tempAccess)
            values.put("lockTimeSlot", model.timeSlot)
            values.put("lockFingerPrint1", model.fingerPrint1)
            values.put("lockFingerPrint2", model.fingerPrint2)
            val numRow = database.insert("lockAccessData", null, values)

            Log.d(
                "inupLock==",
                "LockAccessData insertion successful long numRow= $numRow serialNumber = ${model.serialNumber}"
            )

        }
    }

    fun isApplianceAddedForSerialNumber(serialNumber: String): Boolean {
        // With no wildcard in serialNumber, LIKE acts as an equality test that ignores ASCII case.
        // Names equal to NA, in any case, and ids starting with ML do not count.
        val cursor = database.rawQuery("SELECT applianceId from appliancesData WHERE serialNumber like ?  and applianceName not like 'NA' and applianceId not like 'ML%'", arrayOf(serialNumber))
        if (cursor.count > 0) {
            return true
        }
        try {
            cursor.close()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    fun isApplianceAddedForWsmWlChannel(serialNumber: String): Boolean {
        // Only ids starting with WL count here, which is the reverse of the ML filter in
        // isApplianceAddedForSerialNumber.
        val cursor = database.rawQuery("SELECT applianceId from appliancesData WHERE serialNumber like ?  and applianceName not like 'NA' and applianceId like 'WL%'", arrayOf(serialNumber))
        if (cursor.count > 0) {
            return true
        }
        try {
            cursor.close()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    fun isDataAvailableForDate(dateToCheck: String): Boolean {
        // Only rows with programFlag 1 count. A % or _ inside dateToCheck widens the match.
        val cursor = database.rawQuery("SELECT DISTINCT channelName FROM program WHERE programDate LIKE ? AND programFlag = 1", arrayOf(dateToCheck))
        val isPresent = cursor.count > 0
        cursor.close()
        return isPresent
    }

    fun isDthAvailable(): Boolean {
        // Rows whose flagStatus begins with 2 are skipped, as are appliances named NA.
        val cursor = database.rawQuery("SELECT applianceId FROM appliancesData WHERE applianceType = 'DTH' AND flagStatus NOT LIKE '2%' AND applianceName NOT LIKE 'NA'", null)
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return isPresent
    }

    fun isOtherRoomPresent(): Boolean {
        // Only the fixed roomId '0000000000' is checked, and rows whose flagStatus begins with 2
        // are skipped.
        val cursor = database.rawQuery("SELECT * FROM roomData WHERE flagStatus NOT LIKE '2%' AND roomId = '0000000000'", null)
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        } catch (ex: Exception) {
        }
        return isPresent
    }

    fun isSerialNumberPresent(srNum: String): Boolean {
        // The = comparison is exact and case sensitive, unlike the LIKE checks above.
        val cursor = database.rawQuery("SELECT * FROM master WHERE serialNumber = ?", arrayOf(srNum))
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        } catch (ex: Exception) {
        }
        return isPresent
    }

    fun quickInsertFavButtonsData(favButtonsList: ArrayList<ShortCutButtonModelDyDb>) {
        if (favButtonsList.isNotEmpty()) {
            if (favButtonsList.size > 0) {
                database.beginTransaction()
                for (favBtnModel in favButtonsList) {
                    val cValues = contentValuesOf(
                        "applianceId" to favBtnModel.appId,
                        "favouriteButtons" to favBtnModel.favBtnString
                    )
                    Log.d("DatabaseManager", "quickupsert == appId ==" + favBtnModel.appId + " fav buttons ==" + favBtnModel.favBtnString)
                    // Plain insert returns -1 on a conflict instead of throwing, so an existing
                    // applianceId keeps its stored buttons and the loop continues.
                    database.insert(
                        "tableRemoteFavouriteButton",
                        null,
                        cValues
                    )
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertApplianceData(applianceDataList: ArrayList<ApplianceData>) {
        // An empty list does nothing and opens no transaction. The size check below repeats this
        // one.
        if (applianceDataList.isNotEmpty()) {
            if (applianceDataList.size > 0) {
                // All rows commit together at endTransaction, because setTransactionSuccessful is
                // called only after the loop.
                database.beginTransaction()
                for (applianceData in applianceDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to applianceData.serialNumber,
                        "applianceId" to applianceData.applianceId,
                        "applianceType" to applianceData.applianceType,
                        "powerModuleType" to applianceData.powerModuleType,
                        "applianceName" to applianceData.applianceName,
                        "applianceStatus" to applianceData.applianceStatus,
                        "roomId" to applianceData.roomId,
                        "brand" to applianceData.brand,
                        "codeset" to applianceData.codeset,
                        "duration" to applianceData.duration,
                        "dimmableStatus" to applianceData.dimmableStatus,
                        "flagStatus" to applianceData.flagStatus,
                        "wsmWiredChannelBuyStatus" to applianceData.wsmWiredChannelBuyStatus
                    )
                    Log.d("DatabaseManager", "quickupsert == $applianceData")
                    try {
                        // insertWithOnConflict with CONFLICT_NONE throws SQLiteConstraintException
                        // when a constraint fails, where plain insert() would return -1. That
                        // exception is what sends an existing row to the update below. Under
                        // SQLite's default ABORT resolution only this statement is undone, so the
                        // open transaction carries on.
                        database.insertWithOnConflict(
                            "appliancesData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertAppliance: Exception) {
                        // The fallback update matches by applianceId and rewrites every column
                        // with the incoming values. If the insert failed on some other constraint,
                        // no row may match and the item is dropped without error.
                        database.update(
                            "appliancesData",
                            cValues,
                            "applianceId = ?",
                            arrayOf(applianceData.applianceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertGuestData(guestDataList: ArrayList<GuestData>) {
        if (guestDataList.isNotEmpty()) {
            if (guestDataList.size > 0) {
                database.beginTransaction()
                for (guestData in guestDataList) {
                    val cValues = contentValuesOf(
                        "guestId" to guestData.guestId,
                        "name" to guestData.name,
                        "password" to guestData.passWord,
                        "guestDevices" to guestData.guestDevices,
                        "guestValidity" to guestData.validity,
                        "guestEmailId" to guestData.guestEmailId,
                        "guestMobileNumber" to guestData.guestMobileNumber,
                        "flagStatus" to guestData.flagStatus
                    )
                    try {
                        database.insertWithOnConflict(
                            "guestData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertGuest: Exception) {
                        // Guest rows are matched by guestId alone.
                        database.update(
                            "guestData",
                            cValues,
                            "guestId = ?",
                            arrayOf(guestData.guestId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLocationRulesData(locationRuleDataList: ArrayList<LocationRuleData>) {
        if (locationRuleDataList.isNotEmpty()) {
            if (locationRuleDataList.size > 0) {
                database.beginTransaction()
                for (locationRuleData in locationRuleDataList) {
                    val cValues = contentValuesOf(
                        "ruleId" to locationRuleData.ruleId,
                        "deviceId" to locationRuleData.deviceId,
                        "name" to locationRuleData.name,
                        "ruleFor" to locationRuleData.ruleFor,
                        "whatToDo" to locationRuleData.whatToDo,
                        "syncDevices" to locationRuleData.syncDevices,
                        "ExecutionType" to locationRuleData.executionType,
                        "applianceId" to locationRuleData.applianceId,
                        "serialNumber" to locationRuleData.serialNumber,
                        "applianceStatus" to locationRuleData.applianceStatus,
                        "sceneId" to locationRuleData.sceneId,
                        "enabled" to locationRuleData.enabled,
                        "flagStatus" to locationRuleData.flagStatus
                    )
                    Log.d("DatabaseManager", "quickUpsert == $locationRuleData")
                    try {
                        database.insertWithOnConflict(
                            "locationRuleData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertRuleData: java.lang.Exception) {
                        // Rule rows are matched by ruleId plus applianceId, so one rule can hold a
                        // row per appliance.
                        database.update(
                            "locationRuleData",
                            cValues,
                            "ruleId = ? and applianceId = ?",
                            arrayOf(locationRuleData.ruleId.toString(), locationRuleData.applianceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLockAccessData(lockAccessDataList: ArrayList<LockAccessDataModel>) {
        if (lockAccessDataList.isNotEmpty()) {
            if (lockAccessDataList.size > 0) {
                database.beginTransaction()
                for (lockAccessData in lockAccessDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to lockAccessData.serialNumber,
                        "lockUserId" to lockAccessData.userId,
                        "lockUserName" to lockAccessData.userName,
                        "lockFingerPrint1" to lockAccessData.fingerPrint1,
                        "lockFingerPrint2" to lockAccessData.fingerPrint2,
                        "lockPasscode" to lockAccessData.passCode,
                        "enabled" to lockAccessData.enabled,
                        "lockTempAccess" to lockAccessData.tempAccess,
                        "lockApp" to lockAccessData.app,
                        "lockTimeSlot" to lockAccessData.timeSlot
                    )
                    Log.d("DatabaseManager", "quickUpsert == $lockAccessData")
                    try {
                        database.insertWithOnConflict(
                            "lockAccessData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertLockAccessData: java.lang.Exception) {
                        // Access rows are matched by serialNumber plus lockUserId, the same key
                        // used by insertUpdateLockAccessDataWhenDeviceRegistered.
                        database.update(
                            "lockAccessData",
                            cValues,
                            "serialNumber = ? and lockUserId = ?",
                            arrayOf(lockAccessData.serialNumber.toString(), lockAccessData.userId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLockData(lockDataList: ArrayList<LockDataModel>) {
        if (lockDataList.isNotEmpty()) {
            if (lockDataList.size > 0) {
                database.beginTransaction()
                for (lockData in lockDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to lockData.serialNumber,
                        "lockUserId" to lockData.userId,
                        "lockUserName" to lockData.userName,
                        "deviceId" to lockData.deviceId,
                        "lockTwoWayAuthPin" to lockData.twoWayAuthPin,
                        "flagStatus" to lockData.flagStatus
                    )
                    Log.d("DatabaseManager", "quickUpsert == $lockData")
                    try {
                        database.insertWithOnConflict(
                            "lockData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertLockData: java.lang.Exception) {
                        // Lock rows are matched by serialNumber plus deviceId, not by lockUserId.
                        // One device's row on a lock is overwritten, including its user fields.
                        database.update(
                            "lockData",
                            cValues,
                            "serialNumber = ? and deviceId = ?",
                            arrayOf(lockData.serialNumber.toString(), lockData.deviceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertMasterData(masterDataList: ArrayList<Master>) {
        if (masterDataList.isNotEmpty()) {
            if (masterDataList.size > 0) {
                database.beginTransaction()
                for (master in masterDataList) {
                    val cValues = contentValuesOf(
                        "devices" to master.devices,
                        "deviceName" to master.deviceName,
                        "serialNumber" to master.serialNumber,
                        "macId" to master.macId,
                        "ipAddress" to master.ipAddress,
                        "wifiName" to master.wifiName,
                        "wifiPassword" to master.wifiPassword,
                        "moduleType" to master.moduleType,
                        "activationStatus" to master.activationStatus,
                        "flagStatus" to master.flagStatus,
                        "activationDate" to master.activationDate,
                        "moduleForceLocal" to master.moduleForceLocal
                    )
                    Log.d("DatabaseManager", "quickUpsert == $master")
                    try {
                        database.insertWithOnConflict(
                            "master",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertMasterData: Exception) {
                        // Master rows are matched by serialNumber alone.
                        database.update(
                            "master",
                            cValues,
                            "serialNumber = ?",
                            arrayOf(master.serialNumber.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertRoomData(roomDataList: ArrayList<RoomData>) {
        if (roomDataList.isNotEmpty()) {
            if (roomDataList.size > 0) {
                database.beginTransaction()
                for (roomData in roomDataList) {
                    val cValues = contentValuesOf(
                        "roomId" to roomData.roomId,
                        "name" to roomData.name,
                        "imageDetail" to roomData.imageDetail,
                        "imageFromGallery" to roomData.imageFromGallery,
                        "backgroundColor" to roomData.backgroundColor,
                        "flagStatus" to roomData.flagSatus,
                        "applianceOrder" to roomData.applianceOrder,
                        "favouriteScene" to roomData.favouriteScene
                    )
                    Log.d("DatabaseManager", "upsert == $roomData")
                    try {
                        database.insertWithOnConflict(
                            "roomData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertRooms: java.lang.Exception) {
                        // Room rows are matched by roomId alone.
                        database.update(
                            "roomData",
                            cValues,
                            "roomId = ?", arrayOf(roomData.roomId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertSceneController(sceneContDataList: ArrayList<SceneController>) {
        if (sceneContDataList.isNotEmpty()) {
            if (sceneContDataList.size > 0) {
                database.beginTransaction()
                for (sceneController in sceneContDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to sceneController.serialNumber,
                        "switchNumber" to sceneController.switchNumber,
                        "assignedSceneTimestamp" to sceneController.assignedSceneId,
                        "flagStatus" to sceneController.flagStatus,
                        "applianceId" to sceneController.applianceId,
                        "touchType" to sceneController.touchType
                    )
                    Log.d("DatabaseManager", "quickupsert == $sceneController")

                    try {
                        database.insertWithOnConflict(
                            "sceneController",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertScene: java.lang.Exception) {
                        // Scene controller rows are matched by applianceId plus touchType, so an
                        // existing pair can take a new serialNumber or switchNumber here. sinsRes
                        // is the number of rows updated, and 0 means nothing matched.
                        val sinsRes = database.update(
                            "sceneController",
                            cValues,
                            "applianceId = ? AND touchType = ?",
                            arrayOf(sceneController.applianceId.toString(), sceneController.touchType.toString())
                        )
                        Log.e(
                            "quick==",
                            "quickUpsertSceneController() sinsRes = $sinsRes erNum=${sceneController.serialNumber} swNum = ${sceneController.switchNumber} appId = ${sceneController.applianceId} touchType = ${sceneController.touchType}"
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }
}
