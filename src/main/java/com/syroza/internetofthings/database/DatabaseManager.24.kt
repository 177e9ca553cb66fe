package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.utility.put

class DatabaseManager {

    /**
     * Every method uses this handle without checking it, so any call before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase


    /**
     * Starts from the stored flagStatus, overwrites the given positions, and writes the result
     * into downloadStatus, not flagStatus. Each index must be below the flag's length or setCharAt
     * throws. Because each map key is a distinct index, the order of the entries does not change
     * the result.
     */
    fun updateCurrentDeviceIdDownloadStatus(deviceId: String, indexFlagMap: HashMap<Int, Char>) {
        val contentValues = ContentValues()
        val deviceIdData = getDeviceIdStatusDataForDeviceId(deviceId)
        Log.e("devId==", "deviceIdData==${deviceIdData.deviceId} flag=${deviceIdData.flagStatus}")
        var downloadFlag = StringBuilder(deviceIdData.flagStatus.toString())
        indexFlagMap.forEach { (index, value) ->
            downloadFlag.setCharAt(index, value)
        }
        contentValues.put("downloadStatus", downloadFlag.toString())
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
        Log.e("devId==", "deviceIdoUpdate==$deviceId flag=$downloadFlag")
    }

    fun updateCyParamForSerialNumber(cyParamStr: String, serialNum: String) {
        val contentValues = contentValuesOf("zdpCyParam" to cyParamStr)
        val noOfUpdates = database.update(
            "lastResponseTime", contentValues,
            "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e("zdp==", "in updateCyParamForSerialNumber =$noOfUpdates  serialNum = $serialNum  cyParamStr = $cyParamStr")
    }

    fun updateDeviceNickNameForDeviceId(deviceId: String, nickName: String) {
        val contentValues = contentValuesOf("deviceNickName" to nickName)
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
    }

    fun updateDimmableStatus(applianceId: String, dimmableStatus: Int) {
        val cursor: Cursor = database.rawQuery(
            "select dimmableStatus,flagStatus from appliancesData where applianceId = ?", arrayOf(applianceId)
        )
        // If no appliance has this id, nothing is written, but the cursor is still closed below.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Writes only when the stored dimmable status differs, so repeating the same value
            // leaves flagStatus alone.
            if (cursor.getInt(cursor.getColumnIndex("dimmableStatus")) != dimmableStatus) {
                var flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                // Keeps the first two characters and sets the third to '1'. Anything after the
                // third character is dropped, for example "0000" becomes "001". The stored flag
                // needs at least two characters or substring throws.
                flag = flag.substring(0, 2) + "1"
                val contentValues = contentValuesOf("dimmableStatus" to dimmableStatus, "flagStatus" to flag)
                database.update("appliancesData", contentValues, "applianceId = ?", arrayOf(applianceId))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateDoorLightVal(doorLight: Int, lockSrNum: String) {
        val values = ContentValues()
        values.put("lockDoorLight", doorLight)
        // Update first, then insert when no row matched, so each serial number gets a lockSettings
        // row on its first write.
        val ct = database.update("lockSettings", values, "serialNumber = ?", arrayOf(lockSrNum))
        Log.d("slm==", " updateDoorLightVal = $doorLight num of rows updated==$ct")
        if (ct <= 0) {
            // The insert needs the key column, which the update did not set.
            values.put("serialNumber", lockSrNum)
            val a = database.insert("lockSettings", null, values)
            Log.d("slm==", "updated door light mode val, num of rows updated== $ct a = $a")
        }
    }

    fun updateDownloadStatusForDeviceId(deviceId: String, downloadStatus: String) {
        val contentValues = contentValuesOf("downloadStatus" to downloadStatus)
        Log.d("flag==", "deviceId = $deviceId flag = $downloadStatus")
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
    }

    /**
     * Also resets lockStatusFP to 0. Returns true only if a row matched both the serial number and
     * the user id.
     */
    fun updateFP1ValAndUserID(serialNumber: String, fingerprintValue: Boolean, userId: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockFingerPrint1", if (fingerprintValue) 1 else 0)
        contentValues.put("lockStatusFP", 0)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFP2ValAndUserID(serialNumber: String, fingerprintValue: Boolean, userId: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockFingerPrint2", if (fingerprintValue) 1 else 0)
        contentValues.put("lockStatusFP", 0)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprint1Value(serialNumber: String, userId: Int, value: Boolean): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues().apply {
            put("lockFingerPrint1", if (value) 1 else 0)
            put("lockStatusFP", 0)
        }
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprint2Value(serialNumber: String, userId: Int, value: Boolean): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues().apply {
            put("lockFingerPrint2", if (value) 1 else 0)
            put("lockStatusFP", 0)
        }
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprintStatus(serialNumber: String, userId: Int, status: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockStatusFP", status)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    /**
     * Rows whose flag is exactly "2" are left out; every other location rule gets the same flag.
     */
    fun updateFlagForAllLocationRule(flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "flagStatus != '2'", null
        )
    }

    fun updateFlagForAppliance(applianceId: String, index: Int, value: Char) {
        val flag = getApplianceFlagStatus(applianceId)
        val tempStringBuffer = StringBuilder(flag)
        tempStringBuffer.setCharAt(index, value)
        val contentValues = contentValuesOf("flagStatus" to tempStringBuffer.toString())
        database.update(
            "appliancesData", contentValues,
            "applianceId = ?", arrayOf(applianceId)
        )
    }

    /**
     * Rows whose flag starts with '2' are skipped. The index must be within each remaining flag's
     * length or setCharAt throws.
     */
    fun updateFlagForApplianceSerialNumber(serialNumber: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus  FROM appliancesData  WHERE serialNumber = ? AND flagStatus NOT LIKE '2%'",
            arrayOf(serialNumber)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                val tempStringBuffer = StringBuilder(flag)
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                tempStringBuffer.setCharAt(index, value)
                val contentValues = contentValuesOf(
                    "flagStatus" to tempStringBuffer.toString()
                )
                Log.d(
                    "FlagStatus",
                    "updating flag for $applianceId == $tempStringBuffer"
                )
                // The update matches on applianceId alone, so rows with the same appliance id
                // under another serial number are rewritten too.
                database.update(
                    "appliancesData", contentValues,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }
        cursor.close()
    }

    fun updateFlagForGuest(guestId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "guestData", contentValues,
            "guestId = ?", arrayOf(guestId)
        )
    }

    fun updateFlagForLocationRule(ruleId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ?", arrayOf(ruleId)
        )
    }

    fun updateFlagForLocationRuleAppliance(ruleId: String, flag: String, applianceId: String) {
        Log.e(
            "ruleData==",
            "updateFlagForLocationRuleAppliance ruleId =$ruleId applianceId =$applianceId flag =$flag"
        )
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ? AND applianceId = ?", arrayOf(ruleId, applianceId)
        )
    }

    fun updateFlagForLockDataForSerialNumber(serialNumber: String, deviceId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "lockData", contentValues,
            "serialNumber =  ? AND deviceId = ?",
            arrayOf(serialNumber, deviceId)
        )
    }

    fun updateFlagForMaster(serialNumber: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        val no = database.update(
            "master", contentValues,
            "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.d("flag==", "updateFlagForMaster num of rws updated==$no")
    }

    fun updateFlagForModuleDataForGroup(serialNumber: String, group: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)

        // "LI" also rewrites every "DL" appliance on the same serial number. LIKE treats '%' and
        // '_' inside group as wildcards and ignores ASCII case.
        if (group.startsWith("LI")) {
            val no = database.update(
                "appliancesData", contentValues,
                "serialNumber  = ? " + "AND (applianceId LIKE ? OR applianceId LIKE 'DL%')", arrayOf(serialNumber, "$group%")
            )
            Log.d("flag==", "updateFlagForModuleDataForGroup LI num==$no")
        } else if (group.startsWith("FA") || group.startsWith("PM") ||
            group.startsWith("CM") || group.startsWith("RL") ||
            group.startsWith("RG")
        ) {
            val no = database.update(
                "appliancesData", contentValues,
                "serialNumber  = ?" +
                        " AND applianceId LIKE ?", arrayOf(serialNumber, "$group%")
            )
            Log.d("flag==", "updateFlagForModuleDataForGroup FA/PM/CM/RL/RG num==$no")
        } else if (group.startsWith("SS")) {
            database.update(
                "sceneController", contentValues,
                "serialNumber =  ? AND applianceId LIKE ?", arrayOf(serialNumber, "$group%")
            )
        } else if (group.startsWith("WR") || group.startsWith("WL") || group.startsWith("ML")
        ) {

            database.update(
                "appliancesData", contentValues,
                "serialNumber =  ? AND applianceId = ?", arrayOf(serialNumber, group)
            )
        }
    }

    fun updateFlagForProfile(email: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "profile", contentValues,
            "email = ?", arrayOf(email)
        )
    }

    /**
     * The argument is matched against programDate, and programFlag is always set to 1. A null
     * argument matches no row, because "= NULL" is never true in SQL.
     */
    fun updateFlagForProgramWithDate(flag: String?) {
        database.execSQL("update program set programFlag = 1 where programDate = ?", arrayOf<Any?>(flag))
    }

    /**
     * Every switch except switchNumber gets put(flag, 0, '1') and is saved under the caller's
     * touchType. The loaded objects are also changed in memory.
     */
    fun updateFlagForRemainingSwitches(serialNumber: String, switchNumber: Int, touchType: Int) {
        val sceneControllerData = getSceneSwitchData(serialNumber)
        if (sceneControllerData.size > 0) {
            for (sceneController in sceneControllerData) {
                if (sceneController.switchNumber != switchNumber) {
                    sceneController.flagStatus = put(sceneController.flagStatus, 0, '1')
                    updateFlagForSceneController(
                        sceneController.switchNumber, sceneController.serialNumber,
                        sceneController.flagStatus, touchType
                    )
                }
            }
        }
    }

    fun updateFlagForRoom(roomId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "roomData", contentValues,
            "roomId = ?", arrayOf(roomId)
        )
    }

    fun updateFlagForScene(sceneId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        val rows = database.update(
            "sceneData", contentValues,
            "sceneId = ?", arrayOf(sceneId)
        )
        Log.e("verifyTab==", "in updateSceneFlag==$rows")
    }

    fun updateFlagForSceneAppliance(sceneId: String, flag: String, applianceId: String) {
        Log.e(
            "sceneData==",
            "updateFlagForSceneAppliance sceneId =$sceneId applianceId =$applianceId flag =$flag"
        )
        // Clearing applianceStatus goes together with the new flag for this scene appliance.
        val contentValues = contentValuesOf(
            "flagStatus" to flag,
            "applianceStatus" to ""
        )
        database.update(
            "sceneData", contentValues,
            "sceneId = ? AND applianceId = ?", arrayOf(sceneId, applianceId)
        )
    }

    @SuppressLint("Recycle")
    fun updateFlagForSceneAtIndex(sceneId: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus FROM sceneData" + " WHERE " + "sceneId"
                    + " = ? ", arrayOf(sceneId)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                var flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                // Writes only rows whose character differs, which avoids rewriting unchanged rows.
                // Each flag must be longer than index, or the lookup throws.
                if (flag[index] != value) {
                    val sb = StringBuilder(flag)
                    sb.setCharAt(index, value)
                    flag = sb.toString()
                    val contentValues = contentValuesOf(
                        "flagStatus" to flag
                    )

                    Log.d(
                        "FlagStatus",
                        "updating flag for sceneId $sceneId and applianceId $applianceId == $flag"
                    )
                    database.update(
                        "sceneData", contentValues,
                        "sceneId=? AND applianceId" + " = ?", arrayOf(sceneId, applianceId)
                    )
                }
            }
        }
        cursor.close()
    }

    fun updateFlagForSceneController(
        switchNumber: Int,
        serialNumber: String,
        flagStatus: String,
        touchType: Int
    ) {
        database.update(
            "sceneController", contentValuesOf(
                "flagStatus" to flagStatus
            ), "serialNumber = ? AND switchNumber = ? AND touchType = ?",
            arrayOf(serialNumber, switchNumber.toString(), touchType.toString())
        )
        Log.e("sceneControlller==", "in updateFlagForSceneController switchNo = $switchNumber flagStatus = $flagStatus")
    }

    /**
     * Rows whose flag starts with '2' are skipped. As in the appliance version, the update below
     * matches applianceId only, not serialNumber.
     */
    fun updateFlagForSceneControllerSerialNumber(serialNumber: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus  FROM sceneController  WHERE serialNumber = ? AND flagStatus NOT LIKE '2%'",
            arrayOf(serialNumber)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                val tempStringBuffer = StringBuilder(flag)
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                tempStringBuffer.setCharAt(index, value)
                val contentValues = contentValuesOf(
                    "flagStatus" to tempStringBuffer.toString()
                )
                Log.d(
                    "FlagStatus",
                    "updating flag for $applianceId == $tempStringBuffer"
                )
                database.update(
                    "sceneController", contentValues,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }
        cursor.close()
    }

    fun updateFlagForSchedule(scheduleId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "scheduleData", contentValues,
            "scheduleId = ?", arrayOf(scheduleId)
        )
        Log.e("scheduleData==", "in updateFlagForSchedule scheduleId = $scheduleId flag = $flag")
    }

    fun updateFlagForScheduleAppliance(scheduleId: String, flag: String, applianceId: String) {
        Log.e(
            "scheduleData==",
            "updateFlagForScheduleAppliance scheduleId =$scheduleId applianceId =$applianceId flag =$flag"
        )
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "scheduleData", contentValues,
            "scheduleId = ? AND applianceId = ?", arrayOf(scheduleId, applianceId)
        )
    }

    fun updateFlagForScheduleAtIndex(scheId: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus FROM scheduleData WHERE scheduleId = ?", arrayOf(scheId)
        )
        Log.e("schedule==", "in updateFlagForScheduleAtIndex1 cursorCount = ${cursor.count}")
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))

                // Only changed rows are written, through updateFlagForScheduleAppliance, so each
                // write is logged there as well.
                if (flag[index] != value) {
                    val flagStatus = put(flag, index, value)
                    updateFlagForScheduleAppliance(scheId, flagStatus, applianceId)
                }
            }
        }
        cursor.close()
    }

    /**
     * Touches only the UIData row of the current device id. updateFlagForUiStatus changes all rows
     * instead.
     */
    fun updateFlagForUiDataFromDevId(flagVal: Int) {
        val devId: String = getCurrentDeviceId()
        val contentValues = contentValuesOf("flagUiStatus" to flagVal)
        database.update(
            "UIData", contentValues,
            "deviceId = ?", arrayOf(devId)
        )
        Log.e("uiData==", " updateFlagForUiDataFromDevId = $flagVal")
    }

    fun updateFlagForUiStatus(flag: Int) {
        // No WHERE clause, so every UIData row gets the flag. The Int is inserted as a quoted
        // literal, so the statement cannot carry anything but digits and a sign.
        database.execSQL("update UIData set flagUiStatus = '$flag'")
    }

    fun updateIpForMacNew(macId: String, ipAddress: String) {
        val contentValues = contentValuesOf("ipAddress" to ipAddress)
        database.update(
            "master", contentValues,
            "macId = ?", arrayOf(macId)
        )
    }

    fun updateLocationRuleEnableStatus(ruleId: String, position: Int) {
        val contentValues = contentValuesOf("enabled" to position)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ?", arrayOf(ruleId)
        )
    }

    fun updateLockTwoWayAuthPin(serialNumber: String, deviceId: String, twoWayAuthPinVal: String) {
        val values = ContentValues()

        values.put("lockTwoWayAuthPin", twoWayAuthPinVal)

        val noOfUpdates = database.update(
            "lockData", values,
            "serialNumber = ? and deviceId=?",
            arrayOf(serialNumber, deviceId)
        )
        Log.e("slm==", "noOfUpdates==$noOfUpdates")
    }

    /**
     * Unlike the volume and door-light setters, this does not insert. Without an existing
     * lockSettings row the status is not stored.
     */
    fun updateLockTwoWayAuthStatus(serialNumber: String, status: Int) {
        val values = ContentValues()
        values.put("lockTwoWayAuthPinStatus", status)
        val noOfUpdates = database.update(
            "lockSettings", values,
            "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.e("slm==", "noOfUpdates==$noOfUpdates")
    }

    fun updateLockTwoWayAuthStatusChangedFlag(serialNumber: String, flag: String) {
        val values = ContentValues()
        values.put("flagStatus", flag)
        database.update(
            "lockSettings", values,
            "serialNumber = ?", arrayOf(serialNumber)
        )
    }

    fun updateLockVolumeVal(volume: Int, lockSrNum: String) {
        val values = ContentValues()
        values.put("lockControlVolume", volume)
        Log.d("slm==", " updateLockVolumeVal =$volume")
        // Same update-then-insert pattern as updateDoorLightVal, so the first volume change for a
        // lock creates its settings row.
        val noOfRows = database.update("lockSettings", values, "serialNumber = ?", arrayOf(lockSrNum))
        if (noOfRows <= 0) {
            values.put("serialNumber", lockSrNum)
            val a = database.insert("lockSettings", null, values)
            Log.d("slm==", "updated lock volume val, num of rows updated== $a")
        }
    }


}
