package com.syroza.internetofthings.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.models.LockDataModel

class DatabaseManager {

    /**
     * Must be assigned before any query method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    fun getLocationRuleApplianceDetails(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        var cursor: Cursor? = null
        // Only applianceId and applianceStatus are read; every other field keeps its
        // LocationRuleData default.
        cursor = database.rawQuery("SELECT applianceId , applianceStatus FROM locationRuleData WHERE ruleId = ?", arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val locationRuleData = LocationRuleData()
                // getColumnIndex returns -1 for a column missing from the result, and reading
                // index -1 throws.
                locationRuleData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                locationRuleData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }

        // Closing is wrapped so a failure on close still returns the list built above.
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return locationRuleDataArrayList
    }


    fun getLocationRuleData(serialNumber: String): ArrayList<LocationRuleData> {
        val cur: Cursor
        // LIKE treats '%' and '_' in serialNumber as wildcards and ignores ASCII case. "!= '2'"
        // also drops rows whose flagStatus is NULL.
        val query = "SELECT * from locationRuleData WHERE serialNumber like ? and flagStatus != '2'"
        cur = database.rawQuery(query, arrayOf(serialNumber))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = mapRowToLocationRuleData(cur)
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }


    fun getLocationRuleDataAsPerRuleId(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        val cur: Cursor
        // Has no flagStatus filter, so rows marked '2' are included, unlike
        // getLocationRuleDataFromRuleId.
        val query = "SELECT * from locationRuleData WHERE  ruleId = ?"
        cur = database.rawQuery(query, arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = LocationRuleData()
                locationRuleData.ruleId = cur.getString(cur.getColumnIndex("ruleId"))
                locationRuleData.deviceId = cur.getString(cur.getColumnIndex("deviceId"))
                locationRuleData.name = cur.getString(cur.getColumnIndex("name"))
                locationRuleData.ruleFor = cur.getString(cur.getColumnIndex("ruleFor"))
                locationRuleData.whatToDo = cur.getString(cur.getColumnIndex("whatToDo"))
                locationRuleData.syncDevices = cur.getString(cur.getColumnIndex("syncDevices"))
                locationRuleData.executionType = cur.getString(cur.getColumnIndex("ExecutionType"))
                locationRuleData.applianceId = cur.getString(cur.getColumnIndex("applianceId"))
                locationRuleData.serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                locationRuleData.applianceStatus = cur.getString(cur.getColumnIndex("applianceStatus"))
                locationRuleData.sceneId =  cur.getString(cur.getColumnIndex("sceneId"))
                locationRuleData.enabled = cur.getInt(cur.getColumnIndex("enabled"))
                locationRuleData.flagStatus = cur.getString(cur.getColumnIndex("flagStatus"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }

    fun getLocationRuleDataFor(ruleFor: String): LocationRuleData? {
        //SELECT DATA FROM DATABASE
        var cur: Cursor? = null
        var locationRuleData: LocationRuleData? = null
        // Excludes every flagStatus that starts with '2', not just '2' itself, and keeps enabled
        // rules only. Only the first matching row is mapped; with no match this returns null.
        cur = database.rawQuery("SELECT * FROM locationRuleData WHERE deviceId = ? AND ruleFor = ? AND enabled = 1 AND flagStatus not like '2%'", arrayOf(getCurrentDeviceId(), ruleFor))
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur != null && cur.count > 0) {
            cur.moveToFirst()
            locationRuleData = mapRowToLocationRuleData(cur)
        }
        // Close failures and a null cursor are ignored here, so the caller still gets the result.
        try {
            cur!!.close()
        } catch (e: Exception) {
        }

        return locationRuleData
    }

    fun getLocationRuleDataForDeviceId(deviceId: String): ArrayList<LocationRuleData> {
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        val ruleNameArray = getDistinctRuleNamesForDeviceId(deviceId)

        // With no rule names, no query runs and the list is empty.
        if (ruleNameArray.size > 0) {
            var cursor: Cursor? = null
            for (ruleName in ruleNameArray) {
                // Matches by rule name only, not by deviceId, so a rule with the same name on
                // another device can be returned. "Limit 1" gives at most one row per distinct
                // name.
                val selection = "SELECT * from locationRuleData WHERE name = ? AND flagStatus != '2' Limit 1"
                // Each name opens a new cursor, so the previous one is closed first; the last one
                // is closed after the loop.
                cursor?.close()
                cursor = database.rawQuery(selection, arrayOf(ruleName))
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        locationRuleDataArrayList.add(mapRowToLocationRuleData(cursor))
                    }

                }
            }
            cursor?.close()
        }

        return locationRuleDataArrayList
    }

    fun getLocationRuleDataFromRuleId(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        val query = "SELECT * from locationRuleData WHERE  ruleId = ? AND flagStatus != '2'"
        val cur = database.rawQuery(query, arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = LocationRuleData()
                locationRuleData.ruleId = cur.getString(cur.getColumnIndex("ruleId"))
                locationRuleData.deviceId = cur.getString(cur.getColumnIndex("deviceId"))
                locationRuleData.name = cur.getString(cur.getColumnIndex("name"))
                locationRuleData.ruleFor = cur.getString(cur.getColumnIndex("ruleFor"))
                locationRuleData.whatToDo = cur.getString(cur.getColumnIndex("whatToDo"))
                locationRuleData.syncDevices = cur.getString(cur.getColumnIndex("syncDevices"))
                locationRuleData.executionType = cur.getString(cur.getColumnIndex("ExecutionType"))
                locationRuleData.applianceId = cur.getString(cur.getColumnIndex("applianceId"))
                locationRuleData.serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                locationRuleData.applianceStatus = cur.getString(cur.getColumnIndex("applianceStatus"))
                // Apart from the flagStatus filter, this mapping matches
                // getLocationRuleDataAsPerRuleId; keep the two in step when columns change.
                locationRuleData.sceneId =  cur.getString(cur.getColumnIndex("sceneId"))
                locationRuleData.enabled = cur.getInt(cur.getColumnIndex("enabled"))
                locationRuleData.flagStatus = cur.getString(cur.getColumnIndex("flagStatus"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }


    // flag 1: flag status '1', flag 2: flag status '2', flag 3: flag status '1' or '0'
    fun getLocationRuleDistinctIds(deviceId: String, flag: Int): ArrayList<String> {
        var cursor: Cursor? = null

        // Flag 3 gives '1' or '0', 1 gives '1', 2 gives '2'. Any other value leaves the cursor
        // null and returns an empty list.
        when (flag) {
            3 -> {
                // Without wildcards LIKE compares whole values, so for these digits it acts like
                // "=".
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData WHERE deviceId = ? AND (flagStatus LIKE '1' OR flagStatus LIKE '0') ", arrayOf(deviceId))
            }
            1 -> {
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData  WHERE deviceId = ? AND  flagStatus = '1'", arrayOf(deviceId))
            }
            2 -> {
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData WHERE deviceId = ? AND flagStatus = '2'", arrayOf(deviceId))
            }
        }
        var array: ArrayList<String> = ArrayList()

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                array.add(cursor.getString(cursor.getColumnIndex("ruleId")))
            }
        }
        if (cursor != null) {
            try {
                cursor!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return array
    }


    fun getLockAccessData(serialNumber: String, userId: Int): LockAccessDataModel {
        //SELECT DATA FROM DATABASE
        val query = "select * from lockAccessData where serialNumber = ? and lockUserId = ?"
        // userId is bound as text, as rawQuery takes String arguments only.
        val cursor = database.rawQuery(query, arrayOf(serialNumber, userId.toString()))
        var lockAccessData = LockAccessDataModel()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0 && cursor.moveToNext()) {
            lockAccessData.app = cursor.getInt(cursor.getColumnIndex("lockApp"))
            lockAccessData.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
            lockAccessData.fingerPrint1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1"))
            lockAccessData.fingerPrint2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2"))
            lockAccessData.userName=cursor.getString(cursor.getColumnIndex("lockUserName"))
            lockAccessData.passCode = cursor.getInt(cursor.getColumnIndex("lockPasscode"))
            lockAccessData.tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
            lockAccessData.timeSlot= cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
        }




        if (cursor != null) {
            try {
                cursor!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return lockAccessData
    }

    fun getLockAccessDataAsPerSerialNum(serialNumber: String): ArrayList<LockAccessDataModel>{
        // Unlike getLockAccessData, this fills serialNumber and userId but not userName, enabled
        // or app.
        var userList = ArrayList<LockAccessDataModel>()

        //SELECT DATA FROM DATABASE
        val query = "select * from lockAccessData where serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val lockAccessData =LockAccessDataModel()
                lockAccessData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                lockAccessData.passCode = cursor.getInt(cursor.getColumnIndex("lockPasscode"))
                lockAccessData.fingerPrint1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1"))
                lockAccessData.fingerPrint2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2"))
                lockAccessData.userId = cursor.getInt(cursor.getColumnIndex("lockUserId"))
                lockAccessData.tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
                lockAccessData.timeSlot= cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
                userList.add(lockAccessData)
            }
        }

        if (cursor != null) {
            try {
                cursor!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return userList
    }

    fun getLockAppUsersName(serialNumber: String): ArrayList<LockAccessDataModel>
    {
        var lockAccessUserName = ArrayList<LockAccessDataModel>()
        var lockAccessDataModel :LockAccessDataModel
        //SELECT DATA FROM DATABASE
        val query = "SELECT  lockUserName,enabled FROM lockAccessData WHERE serialNumber=? AND lockApp != 0"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                lockAccessDataModel = LockAccessDataModel()
                lockAccessDataModel.userName= cursor.getString(cursor.getColumnIndex("lockUserName"))
                lockAccessDataModel.enabled=cursor.getInt(cursor.getColumnIndex("enabled"))
                lockAccessUserName.add(lockAccessDataModel)
            }
        }
        if (cursor != null) {
            try {
                cursor!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return lockAccessUserName
    }

    fun getLockApplianceIdFromSerialNumber(serialNumber: String): String? {
        //SELECT DATA FROM DATABASE

        val query = "select applianceId from appliancesData where serialNumber =?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        var applianceId = ""

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor.count > 0) {
            // If several appliances share the serial number, the last row wins. With no row this
            // returns "", never null.
            while (cursor.moveToNext()) {

                applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))

            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
        }

        return applianceId
    }


    fun getLockData(serialNumber: String, flag: String): ArrayList<LockDataModel> {
        //SELECT DATA FROM DATABASE
        var cursor: Cursor? = null
        // Flag "1" matches flagStatus '1' or '0', unlike getLocationRuleDistinctIds, where 1 means
        // '1' only. Any other flag leaves the cursor null, so the close below throws a
        // NullPointerException, which the catch swallows, and the result is an empty list.
        when (flag) {
            "1" -> cursor = database.rawQuery("SELECT * FROM lockData WHERE (flagStatus = '1' OR flagStatus = '0') AND  serialNumber = ?", arrayOf(serialNumber))
            "2" -> cursor = database.rawQuery("SELECT * FROM lockData WHERE flagStatus = '2' AND  serialNumber = ?", arrayOf(serialNumber))
            "0" ->cursor = database.rawQuery("SELECT * FROM lockData WHERE flagStatus = '0' AND  serialNumber = ?", arrayOf(serialNumber))
        }
        var dataList = ArrayList<LockDataModel>()
        var model: LockDataModel
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor!!.count > 0) {
            while (cursor!!.moveToNext()) {
                model = LockDataModel()
                // serialNumber is copied from the argument, not read from the row.
                model.serialNumber =  serialNumber
                model.deviceId = cursor!!.getString(cursor!!.getColumnIndex("deviceId"))
                model.userId= cursor!!.getInt(cursor!!.getColumnIndex("lockUserId"))
                model.userName= cursor!!.getString(cursor!!.getColumnIndex("lockUserName"))
                model.twoWayAuthPin= cursor!!.getString(cursor!!.getColumnIndex("lockTwoWayAuthPin"))

                dataList.add(model)
            }
        }


        try {
            cursor!!.close()

        } catch (e: Exception) {
        }

        return dataList
    }

    fun getLockDataAsPerDeviceId(serialNumber: String,devideId: String): LockDataModel {
        //SELECT DATA FROM DATABASE
        val cursor: Cursor
        cursor = database.rawQuery("SELECT * FROM lockData WHERE (flagStatus = '1' OR flagStatus = '0') AND  serialNumber = ? AND deviceId = ?", arrayOf(serialNumber, devideId))
        var model = LockDataModel()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor!!.count > 0) {
            while (cursor!!.moveToNext()) {
                model.serialNumber =  serialNumber
                model.deviceId = cursor!!.getString(cursor!!.getColumnIndex("deviceId"))
                model.userId= cursor!!.getInt(cursor!!.getColumnIndex("lockUserId"))
                model.userName= cursor!!.getString(cursor!!.getColumnIndex("lockUserName"))
                model.twoWayAuthPin= cursor!!.getString(cursor!!.getColumnIndex("lockTwoWayAuthPin"))
                model.flagStatus=cursor!!.getString(cursor!!.getColumnIndex("flagStatus"))
            }
        }


        try {
            cursor!!.close()

        } catch (e: Exception) {
        }

        return model
    }

    fun getLockFPStatus(serialNum: String, userId: Int): Int {
        //SELECT DATA FROM DATABASE
        val query = "select lockStatusFP from lockAccessData where serialNumber = ? and lockUserId = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNum, userId.toString()))
        var fingerPrintStatus = 0
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            // The last matching row wins; 0 is returned when no row matches.
            while (cursor.moveToNext()) {
                fingerPrintStatus = cursor.getInt(cursor.getColumnIndex("lockStatusFP"))
            }
        }


        if (cursor != null) {
            try {
                cursor!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return fingerPrintStatus
    }


}
