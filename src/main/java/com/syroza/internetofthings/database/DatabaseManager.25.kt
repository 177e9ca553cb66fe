package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.utility.put

class DatabaseManager {

    private lateinit var database: SQLiteDatabase

    fun updatePassageModeVal(passageMode: Int, lockSrNum: String) {
        val cv = ContentValues()
        cv.put("lockPassageMode", passageMode)
        val updatedRows = database.update(
            "lockSettings", cv,
            "serialNumber = ?", arrayOf(lockSrNum)
        )
        if (updatedRows <= 0) {
            cv.put("serialNumber", lockSrNum)
            val rid = database.insert(
                "lockSettings", null,
                cv
            )
            Log.d("slm==", "updated passage mode val, num of rows inserted== $rid")

        }
        Log.d("slm==", " updatePassageModeVal =$passageMode" + "num of rows updated==$updatedRows")
    }

    fun updatePowerModuleType(applianceId: String, powerModuleType: String) {
        val selectQuery = "select powerModuleType,flagStatus from appliancesData where applianceId = ?"
        val cursor: Cursor = database.rawQuery(selectQuery, arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val pType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
            if (pType != powerModuleType) {
                // update the flag
                var flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                flagStatus = flagStatus.put(2, '1')
                val values = contentValuesOf(
                    "powerModuleType" to powerModuleType,
                    "flagStatus" to flagStatus
                )
                database.update(
                    "appliancesData", values,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateProfileFlag(flag: String) {
        val sql =
            "update profile set flagStatus = ?"
        database.execSQL(sql, arrayOf(flag))
    }

    fun updateRoomApplianceOrder(roomId: String, applOrder: String) {
        val roomFlag = getRoomFlagStatusFromRoomId(roomId)
        val sb = StringBuilder(roomFlag)
        sb.setCharAt(5, '1')

        val values =
            contentValuesOf("applianceOrder" to applOrder, "flagStatus" to sb.toString())
        Log.e("appOrder==", "updateRoomApplianceOrder = $applOrder")
        database.update("roomData", values, "roomId = ?", arrayOf(roomId))


    }

    fun updateRoomFavouriteScene(favScenes: String, roomId: String) {
        val roomFlag = getRoomFlagStatusFromRoomId(roomId)
        val updatedRoomToBeFlag = roomFlag.put(0, '1')

        val updatedRoomToBeAndToGBFlag = updatedRoomToBeFlag.put(7, '1')

        val values = contentValuesOf(
            "favouriteScene" to favScenes,
            "flagStatus" to updatedRoomToBeAndToGBFlag
        )

        database.update("roomData", values, "roomId = ?", arrayOf(roomId))
        Log.e(
            "favv==",
            "roomId =$roomId favScenes =$favScenes roomFlag = $updatedRoomToBeAndToGBFlag"
        )
    }

    fun updateRoomIdForApplianceId(applianceId: String, roomId: String) {
        val values = contentValuesOf("roomId" to roomId)
        val updatedRows = database.update(
            "appliancesData",
            values, "applianceId = ?", arrayOf(applianceId)
        )
        Log.d(
            "flag==",
            "updateRoomIdForApplianceId num of rws updated==" + updatedRows + " applianceId = " + applianceId + " roomId = " + roomId
        )

    }

    fun updateTriacDimmingForSerialNumber(triacDimmigValue: String, serialNum: String) {
        val values = contentValuesOf("triacDimming" to triacDimmigValue)
        val numOfColsUpdated =
            database.update(
                "lastResponseTime", values,
                "serialNumber = ?", arrayOf(serialNum)
            )
        Log.e(
            "zdp==",
            "in updateTriacDimmingForSerialNumber res =" + numOfColsUpdated + "  zbStateString = " + triacDimmigValue + "  serialNum = " + serialNum
        )

    }

    fun updateTwoWayAuthPinFlag(twoWayAuthPinFlag: String, lockSrNum: String, deviceId: String) {
        val twoWayAuthPinFlag1 = twoWayAuthPinFlag
        val cv = ContentValues()
        cv.put("flagStatus", twoWayAuthPinFlag1)
        Log.d("slm==", " updateTwoWayAuthPinFlag =$twoWayAuthPinFlag")
        database.update(
            "lockData", cv,
            "serialNumber = ? and deviceId = ?", arrayOf(lockSrNum, deviceId)
        )
    }


    fun updatePasscodeStatus(serialNumber: String, lockUserId: Int, statusPasscode: Int): Boolean {

        val cv = ContentValues()
        val where = "serialNumber=? AND lockUserId=?"

        cv.put("lockStatusPC", statusPasscode)
        val num = database.update("lockAccessData", cv, where, arrayOf(serialNumber, lockUserId.toString()))

        return num > 0
    }

    fun updatePassword(password: String) {
        val values = contentValuesOf("password" to password)
        database.update("profile", values, "email = ?", arrayOf(email.toString()))
    }

    fun updateModuleForceLocalValue(serialNumber: String, flagValue: Int) {
        val values = contentValuesOf("moduleForceLocal" to flagValue)
        val updatedRows = database.update(
            "master",
            values, "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.d("ForceLocal==", "updateFlagForMaster num of rws updated==$updatedRows")

    }

    fun updateRollId(rollId: Int) {
        val sql =
            "UPDATE profile set rollId = '" + rollId + "'"
        val result = database.execSQL(sql)
        Log.d("flag==", "updateRollId num of rws updated==$result")
    }


    fun updateScheduleEnableStatus(scheduleId: String, enabledStatus: Int) {
        val values = contentValuesOf("enabled" to enabledStatus)
        database.update(
            "scheduleData", values, "scheduleId = ?", arrayOf(scheduleId)
        )
    }


    fun updateUiDataFor(
        columnName: String,
        stringValueToUpdate: String,
        valueToUpdateInt: Int
    ): Int {
        val devId = currentDeviceId
        Log.e("getRoomData==", "in updateUiDataFor currentDevId = $devId")
        var opResVal = 0
        // These columns hold integer values, all others hold strings
        if (("roomShowToolbar" == columnName) ||
            "flagUiStatus" == columnName ||
            "roomShowQuickButton" == columnName ||
            "keyRoomFavourites" == columnName
        ) {
            val values = contentValuesOf(
                columnName to valueToUpdateInt,
                "flagUiStatus" to 1
            )
            opResVal = database.update(
                "UIData",
                values, "deviceId = ?", arrayOf(devId.toString())
            )
            Log.e(
                "uiData==",
                "in updateUiDataFor opResVal = " + opResVal + " columnName = " + columnName +
                        " intValueToUpdate = " + valueToUpdateInt + " KEY_FLAG_UI_STATUS = 1"
            )
        } else {
            val values = contentValuesOf(
                columnName to stringValueToUpdate,
                "flagUiStatus" to 1
            )
            opResVal = database.update(
                "UIData",
                values,
                "deviceId = ?", arrayOf(devId.toString())
            )
            Log.e(
                "uiData==",
                "in updateUiDataFor opResVal = " + opResVal + " columnName = " + columnName +
                        " stringValueToUpdate = " + stringValueToUpdate + " KEY_FLAG_UI_STATUS = 1"
            )
        }
        return opResVal
    }


    fun updateVacationModeVal(vacationMode: Int, lockSrNum: String) {
        val cv = ContentValues()
        cv.put("lockVaccationMode", vacationMode)
        Log.d("slm==", " updateVacationModeVal =$vacationMode")
        val num = database.update(
            "lockSettings", cv,
            "serialNumber = ?", arrayOf(lockSrNum)
        )
        if (num <= 0) {
            cv.put("serialNumber", lockSrNum)
            val rid = database.insert(
                "lockSettings", null,
                cv
            )
            Log.d("slm==", "updated passage mode val, num of rows updated== $rid")

        }
    }

    fun updateWifiNameAndPasswordForMac(macId: String, wifiName: String, wifiPassword: String) {
        val cv = ContentValues()
        cv.put("wifiName", wifiName)
        cv.put("wifiPassword", wifiPassword)
        database.update(
            "master", cv,
            "macId = ?", arrayOf(macId)
        )
        Log.e(
            "swifi==",
            "updateWifiForMac macId =" + macId + "wifiName =" + wifiName
        )
    }


    fun updateZbseqForSerialNumber(zbseqValue: String, serialNum: String) {
        val values = contentValuesOf("zbseqValue" to zbseqValue)
        val numOfColsUpdated = database.update(
            "lastResponseTime",
            values, "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e(
            "zdp==",
            "in updateZbseqForSerialNumber =$numOfColsUpdated"
        )

    }

    fun updateZdpThemeForSerialNumber(zdpThemeStr: String, serialNum: String) {
        val values = contentValuesOf("zdpTheme" to zdpThemeStr)
        val numOfColsUpdated = database.update(
            "lastResponseTime",
            values, "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e(
            "zdp==",
            "in updateZdpThemeForSerialNumber =$numOfColsUpdated  zdpThemeStr = $zdpThemeStr  serialNum = $serialNum"
        )

    }

    fun upsertApplianceData(appliance: ApplianceData) {


        val values = contentValuesOf(
            "serialNumber" to appliance.serialNumber,
            "applianceId" to appliance.applianceId,
            "applianceType" to appliance.applianceType,
            "powerModuleType" to appliance.powerModuleType,
            "applianceName" to appliance.applianceName,
            "applianceStatus" to appliance.applianceStatus,
            "roomId" to appliance.roomId,
            "brand" to appliance.brand,
            "codeset" to appliance.codeset,
            "duration" to appliance.duration,
            "dimmableStatus" to appliance.dimmableStatus,
            "flagStatus" to appliance.flagStatus,
            "wsmWiredChannelBuyStatus" to appliance.wsmWiredChannelBuyStatus
        )
        Log.d("DatabaseManager", "upsert == $appliance")

        try {
            database.insertWithOnConflict(
                "appliancesData", null, values, SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "appliancesData", values,
                "applianceId = ?", arrayOf(appliance.applianceId.toString())
            )
        }


    }

    fun upsertDeviceIdStatus(deviceIdStatus: DeviceIdSatus) {
        val cv = contentValuesOf(
            "deviceId" to deviceIdStatus.deviceId, "token" to deviceIdStatus.token,
            "deviceType" to deviceIdStatus.deviceType,
            "downloadStatus" to deviceIdStatus.flagStatus,
            "deviceNickName" to deviceIdStatus.deviceNickName
        )

        Log.d(
            "DatabaseManager", "upsert == ${deviceIdStatus.flagStatus}" +
                    "  KEY_DEVICE_ID = ${deviceIdStatus.deviceId}"
        )

        try {
            database.insertWithOnConflict(
                "deviceIdStatus",
                null,
                cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "deviceIdStatus", cv,
                "deviceId = ?", arrayOf(deviceIdStatus.deviceId.toString())
            )
        }


    }

    fun upsertDthDownloadStatusDayFlag(columnName: String, flagValue: Int) {

        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put(columnName, flagValue)

            database.update(
                "tableDthDownloadStatus",
                values, null, null
            )
            Log.e(
                "dth==",
                "UPDATE in upsertDthDownloadStatusDayFlag() columnName = $columnName flagValue = $flagValue"
            )
        } else {
            val values = ContentValues()
            values.put("dthDownloadStatusPk", 321)
            values.put(columnName, flagValue)

            database.insert(
                "tableDthDownloadStatus",
                null, values
            )
            Log.e(
                "dth==",
                "INSERT in upsertDthDownloadStatusDayFlag() columnName = $columnName flagValue = $flagValue"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }

    fun upsertDthDownloadStatusForAllDay(flagValue: Int) {

        var insertResult: Long = 0
        var updateResult = 0
        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put("dthProgramDayOne", flagValue)
            values.put("dthProgramDayTwo", flagValue)
            values.put("dthProgramDayThree", flagValue)

            updateResult = database.update(
                "tableDthDownloadStatus",
                values,
                "dthDownloadStatusPk = 321", null
            )
            Log.e(
                "dth==",
                "UPDATE in upsertDthDownloadStatusForAllDay() flagValue = $flagValue updateResult = $updateResult"
            )
        } else {
            val values = ContentValues()
            values.put("dthDownloadStatusPk", 321)
            values.put("dthProgramDayOne", flagValue)
            values.put("dthProgramDayTwo", flagValue)
            values.put("dthProgramDayThree", flagValue)

            insertResult = database.insert(
                "tableDthDownloadStatus",
                null, values
            )
            Log.e(
                "dth==",
                "INSERT in upsertDthDownloadStatusForAllDay() flagValue = $flagValue  insertResult = $insertResult"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }


    fun upsertDthProgDataDownloadDate(date: String) {

        var resVal2: Long = 0
        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()

            values.put("dthProgDataDownDate", date)

            resVal2 = database.update(
                "tableDthDownloadStatus",
                values, "dthDownloadStatusPk = 321", null
            ).toLong()
            Log.e(
                "dth==",
                "UPDATE in upsertDthProgDataDownDate() date = $date resVal = $resVal2"
            )
        } else {
            val values = ContentValues()
            values.put("dthProgDataDownDate", date)
            values.put("dthDownloadStatusPk", 321)

            resVal2 = database.insert("tableDthDownloadStatus", null, values)
            Log.e(
                "dth==",
                "INSERT in upsertDthProgDataDownDate() date = $date resVal = $resVal2"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun upsertFingerPrintData(fingerprintModel: FingerprintModel, fpVal: String) {


        val sql3 = "select * from lockAccessData where serialNumber = ? and lockUserId = ?"

        val cursor3 = database.rawQuery(
            sql3,
            arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), fingerprintModel.userId.toString())
        )
        var numOfColsUpdated = 0
        var insertedRows: Long = 0
        val logMessage: String
        if (cursor3 != null && cursor3.count > 0) {
            // update the details
            val cv2 = ContentValues()
            cv2.put("lockStatusFP", fingerprintModel.fingerPrintStatus)

            if (fpVal == "1") {
                cv2.put(
                    "lockFingerPrint1",
                    if (fingerprintModel.isFingerprint1) 1 else 0
                )
            } else if (fpVal == "2") {
                cv2.put(
                    "lockFingerPrint2",
                    if (fingerprintModel.isFingerprint2) 1 else 0
                )
            }

            numOfColsUpdated = database.update(
                "lockAccessData", cv2,
                "serialNumber=? and lockUserId = ?",
                arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), fingerprintModel.userId.toString())
            )
            logMessage = "num of columns updated upsertFingerPrintData==$numOfColsUpdated"
        } else {
            // insert a new record
            val cv2 = ContentValues()
            cv2.put("lockTempAccess", 0)
            cv2.put(
                "lockTimeSlot",
                "000000000000000000000000000000000000000000"
            )
            cv2.put("enabled", 0)
            cv2.put("lockUserId", fingerprintModel.userId)
            cv2.put("lockUserName", fingerprintModel.fingerprintName?.toUpperCase())
            cv2.put("serialNumber", fingerprintModel.fingerprintSerialNumber)


            if (fpVal == "1") {
                cv2.put(
                    "lockFingerPrint1",
                    if (fingerprintModel.isFingerprint1) 1 else 0
                )
            } else if (fpVal == "2") {
                cv2.put(
                    "lockFingerPrint2",
                    if (fingerprintModel.isFingerprint2) 1 else 0
                )
            }

            insertedRows =
                database.insert("lockAccessData", null, cv2)
            logMessage = "num of columns inserted upsertFingerPrintData==$insertedRows"

        }
        Log.d("slm==", logMessage)

        if (cursor3 != null) {
            try {
                cursor3.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun upsertGuest(guestData: GuestData) {
        val cv = contentValuesOf(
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
                "guestData", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "guestData",
                cv, "guestId = ?", arrayOf(guestData.guestId.toString())
            )
        }
    }

    fun upsertGuestData(guestData: GuestData) {
        val cv = contentValuesOf(
            "guestId" to guestData.guestId,
            "guestDevices" to guestData.guestDevices,
            "guestValidity" to guestData.validity,
            "guestEmailId" to guestData.guestEmailId,
            "guestMobileNumber" to guestData.guestMobileNumber,
            "flagStatus" to guestData.flagStatus
        )

        try {
            database.insertWithOnConflict(
                "guestData", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "guestData", cv, "guestId = ?", arrayOf(guestData.guestId.toString())
            )
        }
    }

    fun upsertLinkAccountsData(model: LinkedAccountsModel) {
        Log.d("LINK_ACCOUNT==", "upsertLinkAccountsData called in dbManager")

        val cv = contentValuesOf(
            "email" to model.email,
            "deviceId" to model.deviceId,
            "linkedEmail" to model.linkedEmail,
            "linkedPassword" to model.linkedPassword,
            "linkedNickName" to model.linkedNickName
        )

        try {
            val rowId = database.insertWithOnConflict(
                "linkedAccountsData",
                null,
                cv,
                SQLiteDatabase.CONFLICT_NONE
            )
            Log.d("LINK_ACCOUNT==", "insert a = $rowId")

        } catch (e: Exception) {
            val rowId = database.update(
                "linkedAccountsData", cv,
                "linkedEmail = ?", arrayOf(model.linkedEmail.toString())
            )
            Log.d("LINK_ACCOUNT==", "update b = $rowId")

        }
    }


}
