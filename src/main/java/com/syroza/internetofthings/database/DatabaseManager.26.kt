package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.provider.Settings
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.ParentAccountsModel
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.models.RoomData

import java.util.ArrayList
import java.util.Locale

class DatabaseManager(private val context: Context) {
    /**
     * Every method reads this; using it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

        /**
         * Writes one locationRuleData row per selected appliance, combining the rule fields with
         * that appliance's id, status and serial number.
         */
        fun upsertLocationRule (
        ruleData: LocationRuleData,
        selectedAppList: ArrayList<ApplianceData>, ruleAction: String, wifiName: Int
    ) {

        Log.e("ruleData==", "in upsertLocationRule() KEY_NAME =${ruleData.name} KEY_RULE_ID =${ruleData.ruleId} KEY_ENABLED =${ruleData.enabled} KEY_RULE_FOR=${ruleData.ruleFor} " +
                "KEY_FLAG_STATUS =${ruleData.flagStatus} KEY_SCENE_ID =${ruleData.sceneId} KEY_DEVICE_ID=${ruleData.deviceId} KEY_WHAT_TO_DO =${ruleData.whatToDo}")
        for (x in selectedAppList.indices){
            val contentValues = ContentValues()
            contentValues.put("name", ruleData.name)
            contentValues.put("ruleId", ruleData.ruleId)
            contentValues.put("deviceId", ruleData.deviceId)
            contentValues.put("enabled", ruleData.enabled)
            contentValues.put("syncDevices", ruleData.syncDevices)
            contentValues.put("flagStatus", ruleData.flagStatus)
            contentValues.put("sceneId", ruleData.sceneId)
            contentValues.put("ruleFor", ruleData.ruleFor)
            contentValues.put("whatToDo", ruleData.whatToDo)
            contentValues.put("ExecutionType", ruleData.executionType)
            contentValues.put("applianceId", selectedAppList[x].applianceId)
            contentValues.put("applianceStatus", selectedAppList[x].applianceStatus)
            contentValues.put("serialNumber", selectedAppList[x].serialNumber)
            // an updated rule replaces its old rows, removed once before the first appliance is written
            if (ruleAction == "UPDATE_RULE") {
                // The delete is tied to index 0, not to the first row actually written, so it runs
                // even when the first appliance is filtered out below. An UPDATE_RULE call with no
                // row passing the filter leaves the rule with no rows, and an empty list deletes
                // nothing.
                if (x == 0) {
                    deleteRuleFromRuleId(ruleData.ruleId)
                }
            }
            // Rows are written only when wifiName is 1000, or when it is 2000 and the status does
            // not start with 'a'; any other value writes nothing. The status is indexed only in
            // the 2000 case, where an empty status throws StringIndexOutOfBoundsException.
            if ((wifiName == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                || wifiName == 1000) {
                Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                try {
                    // insertWithOnConflict with CONFLICT_NONE throws on a constraint violation
                    // instead of returning -1, and only that throw leads to the update of the row
                    // matching ruleId and applianceId.
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                } catch (e: Exception) {
                    database.update(
                        "locationRuleData",
                        contentValues,
                        "ruleId = ? AND applianceId = ?",
                        arrayOf(ruleData.ruleId.toString(), selectedAppList[x].applianceId.toString())
                    )
                }
                // Runs once for every row written, so the flag is set repeatedly in one call; it
                // is skipped when no appliance passes the filter.
                updateFlagForAllLocationRule("1")
            }
        }
    }
    /**
     * Same row layout as upsertLocationRule, but an update flags the old rows instead of deleting
     * them, and new rules use a bare insert.
     */
    fun upsertLocationRule1 (
        ruleData: LocationRuleData,
        selectedAppList: ArrayList<ApplianceData>, ruleAction: String, wifiName: Int
    ) {

        Log.e("ruleData==", "in upsertLocationRule() KEY_NAME =${ruleData.name} KEY_RULE_ID =${ruleData.ruleId} KEY_ENABLED =${ruleData.enabled} KEY_RULE_FOR=${ruleData.ruleFor} " +
                "KEY_FLAG_STATUS =${ruleData.flagStatus} KEY_SCENE_ID =${ruleData.sceneId} KEY_DEVICE_ID=${ruleData.deviceId} KEY_WHAT_TO_DO =${ruleData.whatToDo}")
        for (x in selectedAppList.indices){
            val contentValues = ContentValues()
            contentValues.put("name", ruleData.name)
            contentValues.put("ruleId", ruleData.ruleId)
            contentValues.put("deviceId", ruleData.deviceId)
            contentValues.put("enabled", ruleData.enabled)
            contentValues.put("syncDevices", ruleData.syncDevices)
            contentValues.put("flagStatus", ruleData.flagStatus)
            contentValues.put("sceneId", ruleData.sceneId)
            contentValues.put("ruleFor", ruleData.ruleFor)
            contentValues.put("whatToDo", ruleData.whatToDo)
            contentValues.put("ExecutionType", ruleData.executionType)
            contentValues.put("applianceId", selectedAppList[x].applianceId)
            contentValues.put("applianceStatus", selectedAppList[x].applianceStatus)
            contentValues.put("serialNumber", selectedAppList[x].serialNumber)

            // Unlike upsertLocationRule, an update keeps the existing rows and marks them with
            // flag "2" before the first appliance is handled.
            if (ruleAction == "UPDATE_RULE") {
                if (x == 0) {
                    updateFlagForLocationRule(ruleData.ruleId, "2")
                }
                if ((wifiName == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                    || wifiName == 1000) {
                Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                try {
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                } catch (e: Exception) {
                    database.update(
                        "locationRuleData",
                        contentValues,
                        "ruleId = ? AND applianceId = ?",
                        arrayOf(ruleData.ruleId.toString(), selectedAppList[x].applianceId.toString())
                    )
                }
                }
            }
            else {
                if ((wifiName == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                    || wifiName == 1000) {
                    Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                    // This path has no fallback to update, so an insert that throws here reaches
                    // the caller.
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                }
            }
        }
    }

    /**
     * Writes a single rule row, taking the appliance fields from the rule itself.
     */
    fun upsertLocationRuleData(rule: LocationRuleData) {
        val content = contentValuesOf(
            "ruleId" to rule.ruleId,
            "deviceId" to rule.deviceId,
            "name" to rule.name,
            "ruleFor" to rule.ruleFor,
            "whatToDo" to rule.whatToDo,
            "syncDevices" to rule.syncDevices,
            "ExecutionType" to rule.executionType,
            "applianceId" to rule.applianceId,
            "serialNumber" to rule.serialNumber,
            "applianceStatus" to rule.applianceStatus,
            "sceneId" to rule.sceneId,
            "enabled" to rule.enabled,
            "flagStatus" to rule.flagStatus
        )
        Log.d("DatabaseManager", "upsert == $rule")
        try {
            database.insertWithOnConflict(
                "locationRuleData",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // The fallback matches on ruleId alone, so every row of the rule receives this row's
            // applianceId, serialNumber and status.
            database.update(
                "locationRuleData",
                content,
                "ruleId = ?",
                arrayOf(rule.ruleId.toString())
            )
        }
    }

    fun upsertLockData(lockData: LockDataModel) {
        val content = contentValuesOf(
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
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // A lock row is identified by serialNumber together with deviceId, so the same lock
            // may have one row per device.
            database.update(
                "lockData",
                content,
                "serialNumber = ? and deviceId = ?",
                arrayOf(lockData.serialNumber.toString(), lockData.deviceId.toString())
            )
        }
    }

    fun upsertMasterData(master: Master) {
        val content = contentValuesOf(
            "devices" to master.devices,
            "deviceName" to master.deviceName,
            "serialNumber" to master.serialNumber,
            "macId"  to master.macId,
            "ipAddress" to master.ipAddress,
            "wifiName" to master.wifiName,
            "wifiPassword" to master.wifiPassword,
            "moduleType" to master.moduleType,
            "activationStatus" to master.activationStatus,
            "flagStatus" to master.flagStatus,
            "activationDate" to master.activationDate,
            "moduleForceLocal" to master.moduleForceLocal
        )
        Log.d("DatabaseManager", "upsert == $master")
        Log.e("lanScan==", "before in upsertMasterData WIFI_NAME =${ master.wifiName}")
        try {
            database.insertWithOnConflict(
                "master",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        }
        catch (e: Exception) {
            // Master rows are keyed by serialNumber; on conflict every column, including the wifi
            // credentials, is overwritten.
            database.update(
                "master",
                content,
                "serialNumber = ?",
                arrayOf(master.serialNumber.toString())
            )
        }
        Log.e("lanScan==", "after in upsertMasterData WIFI_NAME =${ master.wifiName}")
    }

    fun upsertModuleResponseTime(responseTimeModel : ResponseTimeModel) {
        val cv = contentValuesOf(
            "serialNumber" to responseTimeModel.mSerialNumber,
            "responseTime" to responseTimeModel.mLastResponseMili,
            "responseMethod" to responseTimeModel.mLastResponseMethod,
            "version" to responseTimeModel.mVersion
        )
        try {
            database.insertWithOnConflict(
                "lastResponseTime", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Keeps one response-time row per serialNumber, replaced on each call.
            database.update(
                "lastResponseTime", cv,
                "serialNumber = ?" , arrayOf(responseTimeModel.mSerialNumber.toString())
            )
        }
    }

    fun upsertModuleTypeData(moduleType: ModuleType) {
        val content = contentValuesOf(
            "serialNumber" to moduleType.serialNumber,
            "lights" to moduleType.lights,
            "dimmableLights" to moduleType.dimmableLights,
            "fans" to moduleType.fans,
            "powerModules" to moduleType.powerModules,
            "wiredChannels" to moduleType.wiredChannels,
            "wirelessChannels" to moduleType.wirelessChannels,
            "moodlight" to moduleType.moodlight,
            "curtains" to moduleType.curtains,
            "sceneControllerSwitches" to moduleType.sceneControllerSwitches,
            "rgbs" to moduleType.rgbs,
            "lockModule" to moduleType.lockModule
        )
        Log.d("DatabaseManager", "upsert == $moduleType  moduleType.serialNumber = ${moduleType.serialNumber}")
        try {
            database.insertWithOnConflict(
                "moduleType",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // One moduleType row per serialNumber; on conflict all channel counts are replaced
            // together.
            database.update(
                "moduleType",
                content,
                "serialNumber = ?",
                arrayOf(moduleType.serialNumber.toString())
            )
        }
    }

    fun upsertParentsAccountsData(model: ParentAccountsModel) {
        Log.d("LINK_ACCOUNT==", "upsertLinkAccountsData called in dbManager")
        val content = contentValuesOf(
            "email" to model.email,
            "deviceId" to model.deviceId,
            "deviceNickName" to model.deviceNickname
        )

        try {
            database.insertWithOnConflict("parentAccountsTable", null, content, SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            // Linked accounts are matched by email only, so a conflicting insert overwrites
            // deviceId and nickname for that email.
            database.update(
                "parentAccountsTable", content,
                "email = ?",
                arrayOf(model.email.toString())
            )
        }
    }

    @SuppressLint("DefaultLocale")
    fun upsertPasscodeData(passcodeModel: PasscodeModel) {
        // Looks up an existing passcode entry for this lock serial and user id to choose between
        // updating it and inserting a new one.
        val cursor = database.rawQuery("select * from lockAccessData where serialNumber = ? and lockUserId = ?", arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString()))
        // An existing entry has only its passcode fields changed; lockUserName, lockTimeSlot,
        // lockTempAccess and enabled keep their stored values.
        if (cursor != null && cursor.count > 0)
        {
            val contentValues = ContentValues()
            contentValues.put("lockPasscode",1)
            contentValues.put("lockPin", passcodeModel.pin)
            contentValues.put("lockStatusPC", passcodeModel.passcodeStatus)
            contentValues.put("lockUserId", passcodeModel.userId)
            database.update("lockAccessData",contentValues,"serialNumber=? and lockUserId =?",arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString()))
        }
        else
        {
            // New entries start with lockTempAccess 0, enabled 0 and the fixed slot string, and
            // the name is uppercased only here, never on update. The default locale changes the
            // casing: under a Turkish locale, "i" becomes "İ".
            val content = contentValuesOf(
                "lockTempAccess" to 0,
                "lockTimeSlot" to "000000000000000000000000000000000000000000",
                "lockPasscode" to 1,
                "enabled" to 0,
                "lockPin" to passcodeModel.pin,
                "lockStatusPC" to passcodeModel.passcodeStatus,
                "lockUserId" to passcodeModel.userId,
                "lockUserName" to passcodeModel.passcodeName?.uppercase(Locale.getDefault()),
                "serialNumber" to passcodeModel.passcodeSerialNumber
            )
            // Plain insert() returns -1 on failure instead of throwing, so this path never falls
            // back to an update.
            database.insert("lockAccessData", null, content)
        }
        // Closed after both branches so the cursor opened by the lookup is always released; an
        // error while closing is only printed.
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("HardwareIds")
    fun upsertProfileData(profile: Profile) {
        // ANDROID_ID is stored for every profile row, so the row records the device that last
        // wrote it, replacing any earlier value on update. From Android 8 the value differs per
        // app signing key and user.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID);

        val content = contentValuesOf(
            "email" to profile.email,
            "password" to profile.password,
            "mobileNumber" to profile.mobileNumber,
            "latitude" to profile.latitude,
            "longitude" to profile.longitude,
            "locationRadius" to profile.locationRadius,
            "homeLocation" to profile.homeLocation,
            "city" to profile.city,
            "state" to profile.state,
            "addressPartOne" to profile.addressPartOne,
            "addressPartTwo" to profile.addressPartTwo,
            "pincode" to profile.pincode,
            "name" to profile.name,
            "flagStatus" to profile.flagStatus,
            "rollId" to profile.rollId,
            "appForceLocal" to profile.appForceLocal,
            "countryCode" to profile.countryCode,
            "deviceId" to deviceId
        )
        Log.d("DatabaseManager", "upsert == $profile")
        try {
            database.insertWithOnConflict(
                "profile", null, content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Profiles are matched by email on the fallback update.
            database.update("profile", content, "email = ?", arrayOf(profile.email.toString()))
        }
    }

    fun upsertRecentChannels(brand : String, recents: String) {
        val contentValues = contentValuesOf("dthBrandName" to brand,
            "dthRecentChannel" to recents)
        try {
            database.insertWithOnConflict(
                "dthRecentChannel", null, contentValues,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Keeps one recent-channel list per brand, replaced whole on each call.
            database.update(
                "dthRecentChannel", contentValues,
                "dthBrandName = ?",
                arrayOf(brand)
            )
        }
    }

    fun upsertRemoteFavouriteButton(applianceId: String, remoteFavButton: String) {
            val contentValues = contentValuesOf("applianceId" to applianceId,
                "favouriteButtons" to remoteFavButton)
        Log.d("favBtn","upsertRemoteFavouriteButton applianceId =${applianceId}  remoteFavButton = ${remoteFavButton}")
            try {
                database.insertWithOnConflict("tableRemoteFavouriteButton", null, contentValues,
                    SQLiteDatabase.CONFLICT_NONE)
            }
            catch (e: Exception)
            {
                // One favourites row per appliance; the stored string is replaced, not merged.
                database.update("tableRemoteFavouriteButton", contentValues,
                    "applianceId = ?", arrayOf(applianceId))
            }
            // Runs after either the insert or the update, so every favourite change sets the UI
            // flag to 1.
            updateFlagForUiDataFromDevId(1)
            Log.e("favBtn","in upsertRemoteFavouriteButton updateFlagForUiStatus = 1")
    }

    fun upsertRoomData(roomData: RoomData) {
        // This fixed room id always gets the "bedroom" image, overriding the caller's value, and
        // the change is made on the passed roomData object itself.
        if (roomData.roomId == "0000000000")
        {
            roomData.imageDetail = "bedroom"
        }
        val content = contentValuesOf(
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
                "roomData", null, content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Rooms are matched by roomId on the fallback update.
            database.update("roomData", content, "roomId = ?", arrayOf(roomData.roomId.toString()))
        }
    }

    fun upsertRoomImage(roomId: String, imageDetail: ByteArray) {
        val content = contentValuesOf(
            "roomId" to roomId,
            "imageDetail" to imageDetail)
        try {
            database.insertWithOnConflict(
                "roomImage", null, content,
                SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            // The image is stored as a blob, one per roomId, replaced on conflict.
            database.update("roomImage", content, "roomId = ?", arrayOf(roomId))
        }
    }

}
