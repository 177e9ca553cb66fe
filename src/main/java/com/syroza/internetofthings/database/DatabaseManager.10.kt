package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.Profile

// Holds the queries that read profile, theme, appliance, device, room, rule and scene data from the database.
class DatabaseManager {

    /**
     * Must be assigned before any query runs; otherwise every method throws
     * UninitializedPropertyAccessException on its first line.
     */
    private lateinit var database: SQLiteDatabase

    // to get current profile data
    fun getCurrentProfileData(): Profile {

        // Only the first row is read, so the table is treated as holding a single profile. If it
        // is empty, a default Profile comes back with none of these fields set.
        val cursor = database.rawQuery("SELECT * FROM profile", null)
        val profile = Profile()

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            profile.email = cursor.getString(cursor.getColumnIndex("email"))
            profile.password = cursor.getString(cursor.getColumnIndex("password"))
            profile.mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"))
            profile.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
            profile.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
            profile.locationRadius = cursor.getString(cursor.getColumnIndex("locationRadius"))
            profile.homeLocation = cursor.getString(cursor.getColumnIndex("homeLocation"))
            profile.city = cursor.getString(cursor.getColumnIndex("city"))
            profile.state = cursor.getString(cursor.getColumnIndex("state"))
            profile.addressPartOne = cursor.getString(cursor.getColumnIndex("addressPartOne"))
            profile.addressPartTwo = cursor.getString(cursor.getColumnIndex("addressPartTwo"))
            profile.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
            profile.name = cursor.getString(cursor.getColumnIndex("name"))
            profile.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            profile.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"))
            profile.rollId = cursor.getInt(cursor.getColumnIndex("rollId"))
            profile.appForceLocal = cursor.getInt(cursor.getColumnIndex("appForceLocal"))
            // The "deviceId" column fills currentDeviceId; the names differ on purpose.
            profile.currentDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return profile
    }

    // to get theme selected
    fun getCurrentTheme(deviceId: String): String {

        val cursor = database.rawQuery("select selectedTheme from UIData where deviceId = ?", arrayOf(deviceId))
        var theme = ""
        // If no UIData row matches, an empty string is returned.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            theme = cursor.getString(cursor.getColumnIndex("selectedTheme"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return theme
    }

    // to get curtain duration
    fun getCurtainDuration(applianceId: String): String {

        val cursor: Cursor? = database.rawQuery("select duration from appliancesData where applianceId = ?", arrayOf(applianceId))
        // 200 is returned when no row matches or the read throws. The Int is turned into text, so
        // the default comes back as "200".
        var duration = 200
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                duration = cursor.getInt(cursor.getColumnIndex("duration"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return duration.toString() + ""
    }

    fun getCurtainDurationFromSerialNumAndChannel(srNum: String, channel: String): Int {

        // The channel argument is matched against the applianceType column. The trailing null is
        // the CancellationSignal, so the query cannot be cancelled.
        val cursor: Cursor? = database.rawQuery("select duration from " + "appliancesData where " + "serialNumber = ? " + "and applianceType = ?", arrayOf(srNum, channel), null)
        // Falls back to 200 the same way as getCurtainDuration, but returns an Int.
        var duration = 200
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                duration = cursor.getInt(cursor.getColumnIndex("duration"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return duration
    }

    // to get CY param data from serial number
    fun getCyParamFromSerialNumber(serialNumber: String): String {

        val cursor = database.rawQuery("select zdpCyParam from lastResponseTime where serialNumber = ?", arrayOf(serialNumber))
        // "NA" is returned when the serial number has no row.
        var currentCyParam = "NA"
        if (cursor != null && cursor.count > 0) {
            // Every matching row is visited, so with duplicates the last row's value wins rather
            // than the first.
            while (cursor.moveToNext()) {
                currentCyParam = cursor.getString(cursor.getColumnIndex("zdpCyParam"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
        }
        return currentCyParam
    }

    // to get data type for remote test data
    fun getDataTypeForTestData(testType: String, testBrand: String, testCodeset: String): String {

        val cursor = database.rawQuery("select remoteTestDataFrequency from remoteTestData " + " where remoteTestDataType = ? and remoteTestDataBrand = ? " + "and remoteTestDataCodeset = ?", arrayOf(testType, testBrand, testCodeset))

        // An empty string means no test data matched all three keys.
        var frequencyPart = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            frequencyPart = cursor.getString(cursor.getColumnIndex("remoteTestDataFrequency"))
        }
        // Unlike the other readers, close() is not wrapped in try, so an exception here reaches
        // the caller.
        cursor.close()
        return frequencyPart
    }

    // to get date for DTH program data download
    fun getDateForDthProgDataDownload(): String? {

        var date: String? = null
        // The row is fixed by the key 321. With several rows the last one wins, and null is
        // returned when none exists.
        val cursor = database.rawQuery("SELECT dthProgDataDownDate from tableDthDownloadStatus WHERE dthDownloadStatusPk = 321", null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                date = cursor.getString(cursor.getColumnIndex("dthProgDataDownDate"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

    // to get download flag for deviceId
    fun getDeviceIdDownloadFlag(deviceId: String): String {

        val cursor = database.rawQuery("SELECT downloadStatus from deviceIdStatus where deviceId = ?", arrayOf(deviceId))

        // An empty string means the deviceId has no status row.
        var flagStatus = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flagStatus
    }

    // to get deviceId Nick Name
    fun getDeviceIdNickName(deviceId: String): String {

        val cursor = database.rawQuery("SELECT deviceNickName from deviceIdStatus where deviceId = ?", arrayOf(deviceId))

        // "NA" means the deviceId has no status row.
        var nickName = "NA"
        if (cursor.count > 0) {
            cursor.moveToFirst()
            nickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return nickName
    }

    // to get device id status data
    fun getDeviceIdStatusData(): ArrayList<DeviceIdSatus> {
        // One DeviceIdSatus is built per row, and the downloadStatus column is copied into
        // flagStatus. An empty table gives an empty list.
        val cursor = database.rawQuery("SELECT * FROM deviceIdStatus", null)
        val deviceIdArr = ArrayList<DeviceIdSatus>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val deviceObj = DeviceIdSatus()
                deviceObj.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                deviceObj.token = cursor.getString(cursor.getColumnIndex("token"))
                deviceObj.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"))
                deviceObj.flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
                deviceObj.deviceNickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
                deviceIdArr.add(deviceObj)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceIdArr
    }

    // to get device id status data for deviceId
    fun getDeviceIdStatusDataForDeviceId(deviceId: String): DeviceIdSatus {

        // Only the first matching row is used. With no match, a default DeviceIdSatus with unset
        // fields is returned.
        val cursor = database.rawQuery("SELECT * from deviceIdStatus where deviceId = ?", arrayOf(deviceId))
        val deviceObj = DeviceIdSatus()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            deviceObj.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
            deviceObj.token = cursor.getString(cursor.getColumnIndex("token"))
            deviceObj.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"))
            deviceObj.flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
            deviceObj.deviceNickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceObj
    }

    // to get device name for mac id
    fun getDeviceNameForMacId(macId: String): String {
        val cursor: Cursor? = database.rawQuery("select deviceName from master where macId = ?", arrayOf(macId))
        var deviceName = ""

        // Any read error is logged and turns into an empty name; the cursor is closed either way.
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return deviceName
    }

    // to get device name for serial number
    fun getDeviceNameForSerialNumber(serialNumber: String): String {
        val cursor: Cursor? = database.rawQuery("select deviceName from master where serialNumber = ?", arrayOf(serialNumber))
        var deviceName = ""

        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return deviceName
    }

    // to get device number from serial number
    fun getDeviceNumber(serialNumber: String): String {
        // This reads the same devices column as getDevicesForSerialNumber, but as text. The last
        // matching row wins, and an empty string means no match.
        val cursor = database.rawQuery("select devices from master where serialNumber = ?", arrayOf(serialNumber))
        var deviceName = ""
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                deviceName = cursor.getString(cursor.getColumnIndex("devices"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceName
    }

    // to get devices from serial number
    fun getDevicesForSerialNumber(serialNumber: String): Int {
        val cursor: Cursor? = database.rawQuery("select devices from master where serialNumber = ?", arrayOf(serialNumber), null)
        // 0 is returned when the serial number has no row or the read fails.
        var devices = 0
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                devices = cursor.getInt(cursor.getColumnIndex("devices"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return devices
    }

    // to get distinct WR, WL and ML appliance ids by flag status
    fun getDistinctApplianceIdsForWRWL(flag: Int): ArrayList<String> {
        var cursor: Cursor? = null
        val query: String
        // Only flags 1 and 2 build a query. Any other value leaves cursor null, and an empty list
        // is returned.
        when (flag) {
            1 -> {
                // flagStatus is matched on its first character, and only applianceIds starting
                // with WR, WL or ML are kept.
                query = "SELECT DISTINCT applianceId FROM appliancesData where flagStatus " +
                        " LIKE '1%' AND" +
                        " (applianceId LIKE 'WR%'" +
                        "OR applianceId LIKE 'WL%' " +
                        "OR applianceId LIKE 'ML%')"
                cursor = database.rawQuery(query, null)
            }
            2 -> {
                query = "SELECT DISTINCT applianceId FROM appliancesData where flagStatus " +
                        " LIKE '2%' AND" +
                        " (applianceId LIKE 'WR%'" +
                        "OR applianceId LIKE 'WL%' " +
                        "OR applianceId LIKE 'ML%')"
                cursor = database.rawQuery(query, null)
            }
        }
        val applianceIds = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId: String = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceIds.add(applianceId)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceIds
    }

    // to get distinct guest ids
    @SuppressLint("Recycle")
    fun getDistinctGuestIds(flag: Int): ArrayList<String> {
        val query: String
        // Any flag other than 1 or 2 returns every guestId.
        when (flag) {
            1 -> query = "SELECT guestId FROM guestData WHERE " + " flagStatus LIKE '1%'"
            2 -> query = "SELECT guestId FROM guestData WHERE " + " flagStatus LIKE '2%'"
            else -> query = "SELECT guestId FROM guestData"
        }
        // The query has no DISTINCT, so repeated guestIds stay in the list.
        val cursor = database.rawQuery(query, null)
        val guestIds: ArrayList<String> = ArrayList()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                guestIds.add(cursor.getString(cursor.getColumnIndex("guestId")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return guestIds
    }

    // to get distinct room ids by flag status
    @SuppressLint("Recycle")
    fun getDistinctRoomIds(flag: Int): ArrayList<String> {
        val cursor: Cursor
        // The flags select by the first character of flagStatus: 1 keeps '1', 2 keeps '2', 3 keeps
        // neither, 4 keeps anything but '2', and any other value keeps all rows. For 3 and 4, rows
        // with a NULL flagStatus fail NOT LIKE and are left out.
        when (flag) {
            1 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus LIKE '1%'", null)
            2 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus LIKE '2%'", null)
            3 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '1%'", null)
            4 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus NOT LIKE '2%'", null)
            else -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData", null)
        }
        val roomIds: ArrayList<String> = ArrayList()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                roomIds.add(cursor.getString(cursor.getColumnIndex("roomId")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomIds
    }

    // to get distinct room ids from appliances table
    fun getDistinctRoomIdsFromApplianceTable(): ArrayList<String> {
        // Rows with a NULL roomId are also returned by DISTINCT and show up in the list.
        val cursor = database.rawQuery("SELECT DISTINCT roomId FROM appliancesData", null)
        val roomIds = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                roomIds.add(roomId)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomIds
    }

    // to get distinct rule names for deviceId
    fun getDistinctRuleNamesForDeviceId(deviceId: String): ArrayList<String> {

        val ruleNames = ArrayList<String>()
        // Rules whose flagStatus starts with '2' are excluded.
        val cursor: Cursor? = database.rawQuery("select distinct name from locationRuleData " + "WHERE flagStatus NOT LIKE '2%' AND deviceId = ?", arrayOf(deviceId), null)
        try {
            // If a read fails partway through, the names collected so far are still returned after
            // the error is logged.
            if (cursor != null && cursor.count > 0) {

                while (cursor.moveToNext()) {
                    val ruleName = cursor.getString(cursor.getColumnIndex("name"))
                    ruleNames.add(ruleName)
                }
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctRuleNamesForDeviceId " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return ruleNames
    }

    // to get distinct scene ids by favourite
    fun getDistinctScenIds(flag: Int): ArrayList<String> {

        val sceneIds = ArrayList<String>()
        // Scenes whose flagStatus starts or ends with '2' are excluded. The Int flag is written
        // into a quoted literal, so favourite is compared as text, e.g. favourite = '1'.
        val cursor: Cursor? = database.rawQuery("SELECT DISTINCT sceneId FROM sceneData " + "WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND favourite = '" + flag + "'", null, null)
        try {
            // As in getDistinctRuleNamesForDeviceId, an error mid-loop leaves a partial list,
            // which is returned.
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                    sceneIds.add(sceneId)
                }
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctScenIds() " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return sceneIds
    }

}
