package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.createApplianceOrder
import com.syroza.internetofthings.utility.toNoSpaceLower
import java.util.Locale

/**
 * Rows whose flagStatus starts with '2' are treated as marked for removal: the exists queries skip
 * them and deleteAppliances, deleteGuests and deleteRooms drop them later.
 */
class DatabaseManager {

    /**
     * Must be assigned before any method here runs; every method reads it, and an unassigned
     * lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    //delete all tables for logout
    fun clearTables(value: String) {
        // Each delete is a separate statement with no transaction, so a failure partway leaves the
        // earlier tables empty and the later ones untouched.
        database.execSQL("delete from master")
        database.execSQL("delete from profile")
        database.execSQL("delete from roomData")
        database.execSQL("delete from appliancesData")
        database.execSQL("delete from sceneController")
        database.execSQL("delete from locationRuleData")
        database.execSQL("delete from sceneData")
        database.execSQL("delete from deviceIdStatus")
        database.execSQL("delete from scheduleData")
        database.execSQL("delete from guestData")
        database.execSQL("delete from remoteData")
        database.execSQL("delete from remoteImages")
        database.execSQL("delete from table_brandData")
        database.execSQL("delete from moduleType")
        database.execSQL("delete from dthChannelData")
        database.execSQL("delete from dthMetaData")
        database.execSQL("delete from program")
        database.execSQL("delete from lockAccessData")
        database.execSQL("delete from lockData")
        database.execSQL("delete from lockSettings")
        database.execSQL("delete from tableRemoteFavouriteButton")
        database.execSQL("delete from UIData")
        database.execSQL("delete from lastResponseTime")
        database.execSQL("delete from tableDthDownloadStatus")
        database.execSQL("delete from dthRecentChannel")
        database.execSQL("delete from parentAccountsTable")
        database.execSQL("delete from roomImage")
        database.execSQL("delete from remoteTestData")
        database.execSQL("delete from tableApplianceWidget")

        // The match is exact and case-sensitive, so linked accounts survive every value other than
        // "ALL".
        if (value == "ALL")
            database.execSQL("delete from linkedAccountsData")
        Log.d("DatabaseManager", "logout == cleared all tables")
    }

    fun clearTestTables() {
        database.execSQL("delete from remoteTestData")
    }

    fun createOrUpdateDefaultRoom() {
        val roomData = getRoomData("0000000000")
        // An empty roomId means no stored row, so the default room is built with the fixed id and
        // defaults.
        if (roomData.roomId.isEmpty()) {
            roomData.apply {
                name = "Other"
                roomId = "0000000000"
                flagSatus = "10000000"
                imageFromGallery = 0
                imageDetail = "bedroom"
            }
        }
        // Runs for new and existing rows alike, so the default room is rewritten on every call.
        val applianceOrder = createApplianceOrder(this, roomData)
        roomData.apply {
            // With no appliances the flag starts with '2', which matches the '2%' pattern used
            // elsewhere in this class for rows to drop.
            flagSatus =
                if (applianceOrder == "") "20000000" else "10000010"
            Log.d("FlagStatus", "Updating other flag == $flagSatus")
            this.applianceOrder = applianceOrder
            Log.d(
                "ApplianceOrder",
                "updating applianceOrder for $roomId ${this.applianceOrder}"
            )
        }
        upsertRoomData(roomData)
    }

    /**
     * Marks the rows rather than removing them, so they stay until deleteAppliances runs.
     */
    fun deleteAllAppliances(serialNumber: String) {
        database.execSQL(
            "update appliancesData set flagStatus= '2000' where serialNumber = ?",
            arrayOf(serialNumber)
        )
    }

    fun deleteAllRemoteFavoriteButtons(serialNumber: String) {
        // The subquery skips appliances already flagged '2', so this must run before
        // deleteAllAppliances, or those appliances' favourites are left behind.
        val subQuery =
            "(select  applianceId from appliancesData where serialNumber = ? " +
                    "and flagStatus not like '2%')"
        database.delete(
            "tableRemoteFavouriteButton",
            "applianceId in $subQuery",
            arrayOf(serialNumber)
        )
        // Called even when no favourite rows were deleted.
        updateFlagForUiDataFromDevId(1)
    }

    fun deleteAllSceneControllers(serialNumber: String) {
        database.execSQL(
            "update sceneController set flagStatus = '20' where serialNumber = ?",
            arrayOf(serialNumber)
        )
    }

    fun deleteApplianceData(applianceId: String) {
        database.delete(
            "appliancesData",
            "applianceId = ?",
            arrayOf(applianceId)
        )
    }

    /**
     * Ids are collected and the cursor closed before any delete runs; nothing happens when no row
     * is flagged.
     */
    fun deleteAppliances() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT applianceId FROM appliancesData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("applianceId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            for (applianceId in array) {
                database.delete(
                    "appliancesData",
                    "applianceId = '$applianceId'",
                    null
                )
            }
        }
    }

    fun deleteFingerprint(serialNumber: String, name: String) {
        val whereClause =
            "serialNumber=? AND lockUserName=?"
        val whereArgs = arrayOf(serialNumber, name)

        // A user who still has a passcode keeps the row with only the fingerprint columns zeroed;
        // otherwise the whole row is removed.
        if (doesPasscodeExist(serialNumber, name)) {
            val contentValues = ContentValues()
            contentValues.put("lockFingerPrint1", 0)
            contentValues.put("lockFingerPrint2", 0)
            database.update("lockAccessData", contentValues, whereClause, whereArgs)
        } else {
            database.delete("lockAccessData", whereClause, whereArgs)
        }
    }

    fun deleteGuestAsPerGuestId(guestId: String) {
        database.delete(
            "guestData",
            "guestId = ?",
            arrayOf(guestId)
        )
    }

    fun deleteGuests() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT guestId FROM guestData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("guestId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.size > 0) {
            for (guestId in array) {
                database.delete(
                    "guestData",
                    "guestId = '$guestId'",
                    null
                )
            }
        }
    }


    fun deleteHalfDownloadedProgramData() {
        // Only rows with programFlag 0; deleteProgramWithDate removes only programFlag 1 rows, so
        // neither call alone clears every program row for a date.
        val res =
            database.delete("program", "programFlag = 0", null)
        Log.e(
            "dth==",
            "in deleteHalfDownloadedProgramwithDate() PROGRAM DATA FLAG = 0 res = $res"
        )
    }

    fun deleteLinkedAccount(linkedEmail: String) {
        database.delete(
            "linkedAccountsData",
            "linkedEmail = ?",
            arrayOf(linkedEmail)
        )
    }

    fun deleteLockData(serialNumber: String, deviceId: String) {
        database.delete(
            "lockData",
            "serialNumber = ? AND deviceId = ?",
            arrayOf(serialNumber, deviceId)
        )
    }

    fun deleteLockUser(lockSrNum: String, lockUserId: Int) {
        val rowsDeleted: Int =
            database.delete(
                "lockAccessData",
                "lockUserId=? AND serialNumber =?",
                arrayOf(lockUserId.toString(), lockSrNum)
            )
        Log.e(
            "slm==",
            "delete Lock user id = $lockUserId , serialNumber = $lockSrNum and rowDeleted =$rowsDeleted"
        )
    }

    fun deleteMasterData(serialNumber: String) {
        database.delete(
            "master",
            "serialNumber = ?",
            arrayOf(serialNumber)
        )
        Log.d("SERVICE==", "serialnumber deleted == $serialNumber")
    }

    fun deleteParentAccount(email: String) {
        database.delete(
            "parentAccountsTable", "email = ?",
            arrayOf(email)
        )
    }

    /**
     * The row stays with passcode columns zeroed, even if the user has no fingerprints left.
     */
    fun deletePasscode(serialNumber: String, userId: Int) {
        val whereClause =
            "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockPasscode", 0)
        contentValues.put("lockStatusPC", 0)
        val numRowsUpdated =
            database.update(
                "lockAccessData",
                contentValues,
                whereClause,
                arrayOf(serialNumber, userId.toString())
            )
        Log.d("slm==", "updated userId = $userId num of rows updated==$numRowsUpdated")
    }

    fun deleteProgramWithDate(date: String?) {
        val res =
            database.delete(
                "program",
                "programDate = ? AND programFlag = 1",
                arrayOf(date.toString())
            )
        Log.e(
            "dth==",
            "deleteProgramWithDate() DELETE PROGRAM DATA FOR DATE = $date  res = $res"
        )
    }

    fun deleteRemoteData(applianceType: String, brand: String, codeset: String) {
        database.execSQL(
            "delete from remoteData where type = ? and brand = ?  and codeset = ?",
            arrayOf(applianceType, brand, codeset)
        )
    }

    fun deleteRemoteFavouriteButton(applianceId: String) {
        database.delete(
            "tableRemoteFavouriteButton",
            "applianceId = ?",
            arrayOf(applianceId)
        )
        updateFlagForUiDataFromDevId(1)
        Log.e("favBtn", "in deleteRemoteFavouriteButton updateFlagForUiStatus = 1")
    }

    fun deleteRoomAsPerId(roomId: String) {
        database.delete(
            "roomData",
            "roomId = ?",
            arrayOf(roomId)
        )
    }


    fun deleteRoomImage(roomId: String) {
        database.execSQL("delete from roomImage where roomId = ?", arrayOf(roomId))
    }

    fun deleteRooms() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT roomId FROM roomData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("roomId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            for (roomId in array) {
                database.delete(
                    "roomData",
                    "roomId = '$roomId'",
                    null
                )
            }
        }
    }

    fun deleteRuleFromRuleId(ruleId: String) {
        database.execSQL("delete from locationRuleData where ruleId = ?", arrayOf(ruleId))
    }

    fun deleteSceneAsPerSceneIdAndAppId(sceneId: String, sceneApplianceId: String) {
        database.delete(
            "sceneData",
            "sceneId = ? AND applianceId = ?",
            arrayOf(sceneId, sceneApplianceId)
        )
    }

    fun deleteSceneControllers(applianceId: String) {
        database.delete(
            "sceneController",
            "applianceId = ?",
            arrayOf(applianceId)
        )
    }

    fun deleteSceneSingleRow() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT sceneId, applianceId FROM sceneData WHERE flagStatus LIKE '%2'",
            null
        )
        val array: ArrayList<SceneData> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val sceneData = SceneData().apply {
                        sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                        applianceId =
                            cursor.getString(cursor.getColumnIndex("applianceId"))
                    }
                    array.add(sceneData)
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            // Removes only the exact (sceneId, applianceId) pair, leaving the scene's other rows
            // in place.
            for (sceneData in array) {
                database.delete(
                    "sceneData",
                    "sceneId = '${sceneData.sceneId}' AND applianceId = '${sceneData.applianceId}'",
                    null
                )
            }
        }
    }

    fun deleteScenes(sceneId: String) {
        val res = database.delete(
            "sceneData",
            "sceneId = ?",
            arrayOf(sceneId)
        )
        Log.e("delete==", "delete sceneId = $sceneId  del = $res")
    }

    fun deleteSchedule(scheduleId: String) {
        database.delete(
            "scheduleData",
            "scheduleId = ?",
            arrayOf(scheduleId)
        )
    }

    fun deleteSchedule(scheduleId: String, applianceId: String) {
        database.delete(
            "scheduleData",
            "applianceId = ? and scheduleId = ?",
            arrayOf(applianceId, scheduleId)
        )
    }


    fun deleteWidgetAppData(widgetId: String) {
        database.execSQL("delete from tableApplianceWidget where widgetId = ?", arrayOf(widgetId))
    }

    //exists methods

    //to check appliance record existing
    fun doesApplianceNameExist(name: String, applianceId: String): Boolean {
        // The name is compared with '=', so the match is case-sensitive.
        var query = "SELECT applianceId from appliancesData  where " +
                "applianceName = ? and flagStatus not like '2%'"
        var args = arrayOf(name)
        // An empty applianceId means nothing is excluded, so every stored appliance with that name
        // counts.
        if (applianceId != "") {
            // NOT LIKE makes this case-insensitive for ASCII, and '%' or '_' in the id act as
            // wildcards.
            query += " and applianceId not like ?"
            args += applianceId
        }
        val cursor: Cursor = database.rawQuery(query, args)
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check name existing except own
    fun doesApplianceNameExistInRoom(
        name: String,
        applianceId: String,
        roomId: String,
        stripSpaces: Boolean
    ): Boolean {
        // No flagStatus filter, so appliances flagged '2' in the room still count.
        val query =
            "SELECT applianceName from appliancesData where applianceId != ? and roomId = ?"
        val cursor: Cursor = database.rawQuery(query, arrayOf(applianceId, roomId))
        var existsInRoom = false
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                var retrieved =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                // Only stored names are normalised here; name must already be in toNoSpaceLower
                // form, or no match is found.
                if (stripSpaces)
                    retrieved = retrieved.toNoSpaceLower()
                if (retrieved == name) {
                    existsInRoom = true
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return existsInRoom
    }

    //to check guest record existing
    fun doesEditedGuestNameExist(guestName: String, guestId: String): Boolean {
        // COLLATE NOCASE applies to the name comparison only and folds ASCII letters only.
        val cursor: Cursor = database.rawQuery(
            "select * from guestData where  name = ?  " +
                    "COLLATE NOCASE and guestId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(guestName, guestId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedLocationRuleNameExist(ruleName: String, ruleId: String): Boolean {
        // Only flagStatus exactly '2' is skipped; values like '20' still count, unlike the prefix
        // rule for guests and scenes.
        val cursor: Cursor = database.rawQuery(
            "select * from locationRuleData where  name = ? " +
                    " COLLATE NOCASE and ruleId != ? " +
                    "and  flagStatus != '2'", arrayOf(ruleName, ruleId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedSceneNameExist(scenename: String, sceneId: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from sceneData where  name = ?  " +
                    "COLLATE NOCASE and sceneId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(scenename, sceneId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedScheduleNameExist(schedulename: String, scheduleId: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from scheduleData where  name = ?  " +
                    "COLLATE NOCASE and scheduleId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(schedulename, scheduleId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEmailExist(email: String): Boolean {
        // LIKE ignores ASCII case, and '%' or '_' in the email act as wildcards.
        val cursor: Cursor = database.rawQuery(
            "select email from profile where email like ?",
            arrayOf(email)
        )
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return returnValue
    }

    @SuppressLint("DefaultLocale")
    fun doesFingerPrintExist(serialNumber: String, name: String): Boolean {
        // Uppercasing the name changes nothing for ASCII matching, since LIKE and NOCASE already
        // ignore ASCII case. Either fingerprint slot set to 1 is enough.
        val query =
            "select * from lockAccessData where serialNumber = ? and (lockFingerPrint1 = 1 OR lockFingerPrint2 = 1 ) and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesGuestEmailExist(guestEmail: String): Boolean {
        val query =
            "select * from profile where email =? COLLATE NOCASE"
        val cursor: Cursor = database.rawQuery(query, arrayOf(guestEmail))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check guest record existing
    fun doesGuestNameExist(guestName: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from guestData where name = ?  " +
                    "COLLATE NOCASE and  flagStatus NOT LIKE '2%'", arrayOf(guestName)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesLocationRuleNameExist(ruleName: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from locationRuleData where  name = ?  COLLATE NOCASE " +
                    "and flagStatus != '2'", arrayOf(ruleName)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //does lock access exist
    @SuppressLint("DefaultLocale")
    fun doesLockAccessExist(serialNumber: String, name: String): Boolean {
        // True for any row for this user on the lock, whatever the passcode or fingerprint columns
        // hold.
        val query =
            "select * from lockAccessData where serialNumber = ? and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesModuleNameExist(serialNumber: String, moduleName: String): Boolean {
        // Excludes the module being renamed; the name match is case-sensitive and has no
        // flagStatus filter.
        val cursor: Cursor = database.rawQuery(
            "select * from master where serialNumber !=? " +
                    " and deviceName = ?", arrayOf(serialNumber, moduleName)
        )

        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    @SuppressLint("DefaultLocale")
    fun doesPasscodeExist(serialNumber: String, name: String): Boolean {
        // The same name lookup deleteFingerprint uses to decide between clearing columns and
        // deleting the row.
        val query =
            "select * from lockAccessData where serialNumber = ? and lockPasscode = 1 and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check record existing
    fun doesRoomNameExist(roomname: String, roomId: String): Boolean {
        // Unlike the scene, guest and rule checks, the name match here is case-sensitive.
        val cursor: Cursor = database.rawQuery(
            "select * from roomData  where name = ? and roomId != ? and flagStatus NOT LIKE '2%'",
            arrayOf(roomname, roomId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }


    fun doesSameBrandAndCodesetExist(
        serialNumber: String,
        category: String,
        brand: String,
        codeset: String
    ): Boolean {
        // Only appliances whose id starts with "WL" (LIKE also accepts "wl"), and rows flagged '2'
        // still count.
        val query =
            "SELECT applianceId from appliancesData " +
                    "where serialNumber = ? and brand = ? " +
                    "and codeset = ? and applianceType = ? " +
                    "and applianceId like 'WL%'"
        val cursor: Cursor = database.rawQuery(query, arrayOf(serialNumber, brand, codeset, category))
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnValue
    }

    fun doesSameBrandExist(serialNumber: String, category: String, brand: String): Boolean {
        // Covers any appliance id but skips rows flagged '2', unlike doesSameBrandAndCodesetExist.
        val query = "SELECT applianceId from appliancesData where serialNumber = ? and brand = ? " +
                "and applianceType = ? and flagStatus not like '2%'"
        val cursor: Cursor = database.rawQuery(query, arrayOf(serialNumber, brand, category))
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnValue
    }


    //to check record existing
    fun doesSceneNameExist(scenename: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from sceneData where  name = ?  " +
                    "COLLATE NOCASE and  flagStatus NOT LIKE '2%'", arrayOf(scenename)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

}
