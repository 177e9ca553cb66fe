package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.LockSettingsModel
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class DatabaseManager {
    private lateinit var database: SQLiteDatabase

    fun quickUpsertSceneData(sceneDataList: ArrayList<SceneData>) {
        if (!sceneDataList.isEmpty() && sceneDataList.size > 0) {
            database.beginTransaction()
            val size = sceneDataList.size
            for (i in 0 until size) {
                val data = sceneDataList[i]
                val values = contentValuesOf(
                    "sceneId" to data.sceneId, "name" to data.name,
                    "imageDetail" to data.image, "applianceStatus" to data.applianceStatus,
                    "serialNumber" to data.serialNumber, "flagStatus" to data.flagStatus,
                    "applianceId" to data.applianceId, "favourite" to data.favourite
                )
                Log.d("DatabaseManager", "quickUpsert == $data")
                try {
                    // insertWithOnConflict with CONFLICT_NONE throws on a constraint violation
                    // instead of returning -1. The catch below depends on that.
                    database.insertWithOnConflict("sceneData", null, values, SQLiteDatabase.CONFLICT_NONE)
                } catch (e: Exception) {
                    // Row already exists: update it instead
                    database.update(
                        "sceneData", values, "sceneId = ? and applianceId = ?",
                        arrayOf(data.sceneId.toString(), data.applianceId.toString())
                    )
                }
            }
            // Only reached when every row was inserted or updated. An empty list never opens a
            // transaction.
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    fun quickUpsertScheduleData(scheduleDataList: ArrayList<ScheduleData>) {
        if (!scheduleDataList.isEmpty() && scheduleDataList.size > 0) {
            database.beginTransaction()
            val size = scheduleDataList.size
            for (i in 0 until size) {
                val data = scheduleDataList[i]
                // applianceId and applianceStatus are listed twice with the same values, so the
                // later puts just overwrite them.
                val values = contentValuesOf(
                    "name" to data.name, "scheduleId" to data.scheduleId,
                    "applianceId" to data.applianceId,
                    "applianceStatus" to data.applianceStatus,
                    "serialNumber" to data.serialNumber, "executionDay" to data.executionDay,
                    "enabled" to data.enabled, "executionTime" to data.executionTime,
                    "flagStatus" to data.flagStatus, "sceneId" to data.sceneId,
                    "applianceId" to data.applianceId,
                    "applianceStatus" to data.applianceStatus,
                    "scheduleType" to data.scheduleType
                )
                Log.d("DatabaseManager", "quickUpsert == $data")
                try {
                    database.insertWithOnConflict("scheduleData", null, values, SQLiteDatabase.CONFLICT_NONE)
                } catch (e: Exception) {
                    // Row already exists: update it instead
                    database.update(
                        "scheduleData", values, "scheduleId = ? AND applianceId = ?",
                        arrayOf(data.scheduleId.toString(), data.applianceId.toString())
                    )
                }
            }
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    fun removeAppUser(serialNumber: String, userId: Int) {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val values = ContentValues()
        // The user row is kept; only its app-access column is cleared.
        values.put("lockApp", 0)
        Log.d(
            "slm==",
            "delAppUser   num of rows==" + database.update(
                "lockAccessData", values, whereClause, arrayOf(serialNumber, userId.toString())
            )
        )
    }

    /**
     * Swaps the two halves of a four-character time string (HHmm -> mmHH).
     * Strings of any other length are returned unchanged.
     */
    fun reverseHHmmTommHH(time: String): String {
        var reversed = time
        if (time.length == 4) {
            // For example, "0930" becomes "3009".
            reversed = time.substring(2) + time.substring(0, 2)
        }
        return reversed
    }

    @SuppressLint("DefaultLocale")
    fun saveFingerprintData(fingerprintModel: FingerprintModel): Boolean {
        val values = ContentValues()
        // Anything other than permanent access is stored as temporary access
        val tempAccess = if (!fingerprintModel.fingerprintType.equals("Permanent")) 1 else 0
        // Time-bound data is followed by a 12-zero tail, and temporary dates follow a 30-zero
        // prefix. Every other type is all zeros.
        var timeSlot = if (fingerprintModel.fingerprintType.equals("Time Bound"))
            getTimeBoundString(fingerprintModel.timeBoundModel) + "000000000000"
        else
            "000000000000000000000000000000000000000000"
        // A Temporary entry must carry both dates; a null throws here.
        if (fingerprintModel.fingerprintType.equals("Temporary")) {
            val fingerprintStartDate = fingerprintModel.fingerprintStartDate!!
            val fingerprintEndDate = fingerprintModel.fingerprintEndDate!!
            timeSlot = "000000000000000000000000000000" + getTemporaryDateString(fingerprintStartDate, fingerprintEndDate)
        }
        values.put("lockTempAccess", tempAccess)
        values.put("lockTimeSlot", timeSlot)
        values.put("lockFingerPrint1", if (fingerprintModel.isFingerprint1) 1 else 0)
        values.put("lockFingerPrint2", if (fingerprintModel.isFingerprint2) 1 else 0)
        values.put("lockStatusFP", fingerprintModel.fingerPrintStatus)
        values.put("lockUserId", fingerprintModel.userId)
        values.put("enabled", 0)
        val fingerprintSerialNumber = fingerprintModel.fingerprintSerialNumber!!
        val fingerprintName = fingerprintModel.fingerprintName!!
        // An existing row is matched on the upper-cased name, the same form the insert path
        // stores.
        if (doesLockAccessExist(fingerprintSerialNumber, fingerprintName)) {
            val userName = fingerprintModel.fingerprintName!!.uppercase(Locale.getDefault())
            return database.update(
                "lockAccessData", values, "serialNumber=? and lockUserName =?",
                arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), userName)
            ) > 0
        }
        // Names are stored upper-cased with the device locale, so every lookup by name has to
        // upper-case the same way.
        val userName = fingerprintModel.fingerprintName!!.uppercase(Locale.getDefault())
        values.put("lockUserName", userName)
        values.put("serialNumber", fingerprintModel.fingerprintSerialNumber)
        return database.insert("lockAccessData", null, values) > 0L
    }

    fun saveLightSettingsData(serialNumber: String, lockSettingsModel: LockSettingsModel) {
        val values = ContentValues()
        values.put("lockLightStartTime", lockSettingsModel.lockLightStartTime)
        values.put("lockLightEndTime", lockSettingsModel.lockLightEndTime)
        values.put("lockLightDuration", lockSettingsModel.lockLightDuration)
        values.put("lockLightStatus", lockSettingsModel.lockLightStatus)
        val update = database.update("lockSettings", values, "serialNumber =?", arrayOf(serialNumber))
        Log.d("slm==", "updated Light Settings data, num of rows updated== $update")
        // serialNumber is added only for the insert, because the update already filters on it. A
        // settings row is created only when none matched.
        if (update <= 0) {
            values.put("serialNumber", serialNumber)
            Log.d(
                "slm==",
                "inserted Light Settings data, num of rows updated== " + database.insert("lockSettings", null, values)
            )
        }
    }

    @SuppressLint("DefaultLocale")
    fun savePasscodeData(passcodeModel: PasscodeModel): Boolean {
        val values = ContentValues()
        // Anything other than permanent access is stored as temporary access
        val tempAccess = if (passcodeModel.passcodeType == "Permanent") 0 else 1
        // Uses the same slot layout as fingerprints: time-bound data plus a 12-zero tail, or a
        // 30-zero prefix plus temporary dates.
        var timeSlot = if (passcodeModel.passcodeType == "Time Bound")
            getTimeBoundString(passcodeModel.timeBoundModel) + "000000000000"
        else
            "000000000000000000000000000000000000000000"
        if (passcodeModel.passcodeType == "Temporary") {
            val passcodeStartDate = passcodeModel.passcodeStartDate!!
            val passcodeEndDate = passcodeModel.passcodeEndDate!!
            timeSlot = "000000000000000000000000000000" + getTemporaryDateString(passcodeStartDate, passcodeEndDate)
        }
        values.put("lockTempAccess", tempAccess)
        values.put("lockTimeSlot", timeSlot)
        values.put("lockPasscode", 1)
        values.put("enabled", 0)
        // Saving a passcode always clears lockPin and leaves the entry disabled (enabled = 0 here
        // means enabled per setLockAccessEnabled).
        values.put("lockPin", 0)
        values.put("lockStatusPC", passcodeModel.passcodeStatus)
        values.put("lockUserId", passcodeModel.userId)
        val passcodeSerialNumber = passcodeModel.passcodeSerialNumber!!
        val userName = passcodeModel.passcodeName?.uppercase(Locale.getDefault())
        // Existence is checked by name, but the update below matches on serialNumber and
        // lockUserId.
        if (doesLockAccessExist(passcodeSerialNumber, userName!!)) {
            return database.update(
                "lockAccessData", values, "serialNumber=? and lockUserId =?",
                arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString())
            ) > 0
        }
        val newUserName = passcodeModel.passcodeName?.uppercase(Locale.getDefault())
        values.put("lockUserName", newUserName)
        values.put("serialNumber", passcodeModel.passcodeSerialNumber)
        return database.insert("lockAccessData", null, values) > 0L
    }

    fun setAllLockFlagTo2(serialNumber: String) {
        // Marks every lockData row of this serial number, whatever its previous flag.
        database.execSQL("update lockData set flagStatus = '2' where serialNumber = ?", arrayOf(serialNumber))
    }

    fun setCurrentTheme(deviceId: String, theme: String) {
        val values = contentValuesOf("selectedTheme" to theme)
        database.update("UIData", values, "deviceId = ?", arrayOf(deviceId))
        updateFlagForUiDataFromDevId(1)
    }

    fun setDeleteFlagForRuleWithApplianceId(appId: String) {
        Log.d(
            "FlagStatus",
            "rules deleted for appliance delete = " +
                    database.delete("locationRuleData", "applianceId  = ?", arrayOf(appId))
        )
        // Runs whether or not anything was deleted. Every other rule not already '2' is marked
        // '1'.
        database.execSQL(
            "update locationRuleData set flagStatus = '1' where applianceId != ? and flagStatus != '2'",
            arrayOf(appId)
        )
    }

    fun setDeleteFlagForRuleWithRoomId(roomId: String): Int {
        val delete = database.delete(
            "locationRuleData",
            "applianceId in (select applianceId from appliancesData where roomId = ?)", arrayOf(roomId)
        )
        Log.d("FlagStatus", "rules deleted for room delete = $delete")
        // Rules outside the room are re-marked '1'; rows already flagged '2' are left alone.
        database.execSQL(
            "update locationRuleData set flagStatus = '1' where applianceId not in (select applianceId from appliancesData where roomId = ?) and flagStatus != '2'",
            arrayOf(roomId)
        )
        return delete
    }

    fun setDeleteFlagForRuleWithSceneId(sceneId: String): Int {
        val delete = database.delete("locationRuleData", "sceneId  = ?", arrayOf(sceneId))
        Log.d("deletionUtil==", "delete rule for scene delete no = $delete")
        // Other rules are re-marked only when a rule was deleted. The return value is the update
        // count, not the delete count.
        if (delete > 0) {
            val update = database.update(
                "locationRuleData", contentValuesOf("flagStatus" to "1"),
                "sceneId != ? AND flagStatus != '2'", arrayOf(sceneId)
            )
            Log.d("deletionUtil==", "rules deleted for scene delete = $delete rowUpdate = $update")
            return update
        }
        return 0
    }

    fun setDeleteFlagForScheduleWithRoomId(roomId: String): Int {
        val whereClause = "applianceId in (SELECT applianceId FROM appliancesData WHERE roomId = ?)"
        // Schedules are not deleted; '200000' marks every schedule of an appliance in the room.
        return database.update("scheduleData", contentValuesOf("flagStatus" to "200000"), whereClause, arrayOf(roomId))
    }

    fun setDeleteFlagForScheduleWithSceneId(sceneId: String): Int {
        val update = database.update(
            "scheduleData", contentValuesOf("flagStatus" to "200000"), "sceneId  = ?",
            arrayOf(sceneId)
        )
        Log.d("deletionUtil==", "delete schedule for scene delete rowUpdate = $update")
        return update
    }

    fun setFlagForRuleWithDeletedSceneId(): Int {
        // Deletes rules whose scene row has a flagStatus starting with '2'. A rule with no
        // matching scene row gives NULL from the subquery, so the LIKE fails and the rule is kept.
        val delete = database.delete(
            "locationRuleData",
            "(select sceneData.flagStatus from sceneData  where locationRuleData.sceneId = sceneData.sceneId) like '2%'",
            null
        )
        // Re-marks every surviving rule that is not '2', whether or not any row was deleted.
        database.execSQL("update locationRuleData set flagStatus = '1' WHERE flagStatus != '2'")
        Log.d("FlagStatus", "rules deleted for scene delete = $delete")
        return delete
    }

    fun setFlagForScenesWithNoAppliance(): ArrayList<String> {
        // A scene qualifies only when none of its rows has a flagStatus outside the '%2' pattern.
        // Rows '100002' and '2' qualify; one row of '100001' keeps the whole scene out.
        val cursor: Cursor = database.rawQuery(
            "SELECT DISTINCT sceneId FROM sceneData WHERE sceneId NOT IN " +
                    "(SELECT sceneId FROM sceneData WHERE flagStatus NOT LIKE '%2')", null
        )
        val list = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                Log.d("FlagStatus", "updating scene flag $sceneId == 200000")
                // The scene and its schedules are both flagged '200000', so the returned ids match
                // every row changed here.
                database.execSQL("update sceneData  set flagStatus = '200000' where sceneId = ?", arrayOf(sceneId))
                database.execSQL("update scheduleData set flagStatus = '200000' where sceneId = ?", arrayOf(sceneId))
                list.add(sceneId)
            }
        }
        cursor.close()
        return list
    }

    fun setFlagForScheduleWithDeletedSceneId() {
        // The correlated subquery yields NULL when a schedule's scene has no row, so such
        // schedules are left unflagged. Only schedules whose scene flag starts with '2' get
        // '200000'.
        database.execSQL("update scheduleData set flagStatus = '200000' where (select sceneData.flagStatus from sceneData  where scheduleData.sceneId = sceneData.sceneId) like '2%'")
    }

    fun setFlagForScheduleWithNoAppliance() {
        val cursor: Cursor = database.rawQuery(
            "SELECT DISTINCT scheduleId FROM scheduleData WHERE scheduleId NOT IN " +
                    "(SELECT scheduleId FROM scheduleData WHERE flagStatus NOT LIKE '%2')", null
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                Log.d("FlagStatus", "updating scene flag $scheduleId == 200000")
                database.execSQL("update scheduleData  set flagStatus = '200000' where scheduleId = ?", arrayOf(scheduleId))
            }
        }
        cursor.close()
    }

    fun setIsGeofenceAdded(isGeofenceAdded: Int) {
        // A null where clause updates every profile row.
        database.update("profile", contentValuesOf("isGeofenceAdded" to isGeofenceAdded), null, null)
    }

    fun setLockAccessEnabled(serialNumber: String, userId: Int, isEnabled: Boolean) {
        val values = ContentValues()
        // The column stores 0 for enabled and 1 for disabled
        values.put("enabled", if (!isEnabled) 1 else 0)
        database.update(
            "lockAccessData", values, "serialNumber=? and lockUserId =?",
            arrayOf(serialNumber, userId.toString())
        )
    }

    @SuppressLint("DefaultLocale")
    fun setPasscodeValue(serialNumber: String, name: String, hasPasscode: Boolean): Boolean {
        val userName = name.uppercase(Locale.getDefault())
        val whereClause = "serialNumber=? AND lockUserName=?"
        val values = ContentValues()
        values.put("lockPasscode", if (hasPasscode) 1 else 0)
        return database.update("lockAccessData", values, whereClause, arrayOf(serialNumber, userName)) > 0
    }

    fun setSnsToken(token: String) {
        Log.e("token==", "current token updated")
        // A plain insert; nothing here removes an earlier token row.
        database.insert("snsToken", null, contentValuesOf("token" to token))
    }

    fun updateActivationDate(serialNumber: String, activationDate: String) {
        val values = contentValuesOf("activationDate" to activationDate)
        Log.d(
            "flag==",
            "updateActivationDate num of rws updated==" +
                    database.update("master", values, "serialNumber =?", arrayOf(serialNumber)) + "serialNumber==" +
                    serialNumber + " activationDate==" + activationDate
        )
    }

    fun updateAllDeviceIdDownLoadStatus(indexFlagMap: HashMap<Int, Char>) {
        val allDeviceIdAndDownStatList: ArrayList<DeviceIdSatus> = getAllDeviceIdAndDownStatList()
        val values = ContentValues()
        val size = allDeviceIdAndDownStatList.size
        for (i in 0 until size) {
            var builder = StringBuilder("" + allDeviceIdAndDownStatList[i].flagStatus)
            // Concatenating null gives the text "null", so a null flag is replaced by the all-zero
            // default before any character is set.
            if (allDeviceIdAndDownStatList[i].flagStatus == null) {
                builder = StringBuilder("00000000000")
            }
            // Every index must be less than the flag length or setCharAt throws. The same map is
            // applied to every device.
            for ((index, flag) in indexFlagMap) {
                builder.setCharAt(index, flag)
            }
            // The one ContentValues is reused across devices; this put replaces the previous
            // device's value.
            values.put("downloadStatus", builder.toString())
            Log.e(
                "allDevId==",
                " KEY_DOWNLOAD_STATUS =" + allDeviceIdAndDownStatList[i].deviceId + "flag==" + builder
            )
            database.update(
                "deviceIdStatus", values, "deviceId = ?",
                arrayOf(allDeviceIdAndDownStatList[i].deviceId.toString())
            )
        }
    }

    fun updateAppForceLocalValue(colName: String, value: Int) {
        // colName must be an existing profile column. All profile rows are updated.
        database.update("profile", contentValuesOf(colName to value), null, null)
    }

    fun updateAppStatusFromSerNumAndApplianceId(serialNumber: String, applianceId: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status),
            "serialNumber = ? AND applianceId = ?", arrayOf(serialNumber, applianceId)
        )
    }

    fun updateApplianceDuration(applianceId: String, duration: String) {
        val values = contentValuesOf("duration" to duration)
        database.update("appliancesData", values, "applianceId = ?", arrayOf(applianceId))
    }

    fun updateApplianceName(applianceId: String, name: String) {
        Log.d("DatabaseManager", "Updating name... $applianceId -> $name")
        database.update("appliancesData", contentValuesOf("applianceName" to name), "applianceId = ?", arrayOf(applianceId))
    }

    fun updateApplianceStatusFromAppId(applianceId: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status), "applianceId = ?",
            arrayOf(applianceId)
        )
        Log.e("ac==", "in updateApplianceStatusFromAppId appId = $applianceId  status = $status")
    }

    fun updateApplianceStatusFromSerialNumber(serialNumber: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status), "serialNumber = ?",
            arrayOf(serialNumber)
        )
        Log.e("stat==", "in updateApplianceStatusFromSerialNumber() serNum = $serialNumber status = $status")
    }

    fun updateAuParamForSerialNumber(auParamStr: String, serialNum: String) {
        val values = contentValuesOf("zdpAuParam" to auParamStr)
        Log.e(
            "zdp==",
            "in updateAuParamForSerialNumber =" +
                    database.update("lastResponseTime", values, "serialNumber = ?", arrayOf(serialNum))
        )
    }

    fun updateChnageOrNewEntryFlag(index: Int, flag: Char) {
        // The index must fall inside the stored profile flag or setCharAt throws. Only the row for
        // the current email is rewritten.
        val builder = StringBuilder(getProfileFlag())
        builder.setCharAt(index, flag)
        val email = getEmail()
        val values = contentValuesOf("flagStatus" to builder.toString())
        database.update("profile", values, "email =?", arrayOf(email))
    }
}
