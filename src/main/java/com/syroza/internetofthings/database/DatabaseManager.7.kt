package com.syroza.internetofthings.database

import android.database.sqlite.SQLiteDatabase
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.getApplianceGroupNameFromApplianceId
import com.syroza.internetofthings.utility.toNoSpaceLower
import java.util.ArrayList
import java.util.HashMap

class DatabaseManager {

    /**
     * Must be assigned before any method here runs. Otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    fun getAppIdListFromSceneId(sceneId:String):java.util.ArrayList<String>{
        // Scene rows whose flagStatus starts or ends with '2' are skipped. Duplicate scene rows
        // give duplicate ids in the result.
        val query = "SELECT applianceId from sceneData WHERE  flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND sceneId  = ?"
        val cursor = database.rawQuery(query, arrayOf(sceneId))
        val listSceneAppIds = java.util.ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val app_id = cursor.getString(cursor.getColumnIndex("applianceId"))
                listSceneAppIds.add(app_id)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        return listSceneAppIds
    }

    fun getAppliance(applianceId: String): ApplianceData{

        // applianceId goes through LIKE, so '%' or '_' in it act as wildcards. The join drops
        // appliances that have no master row with the same serialNumber.
        val cursor = database.rawQuery("SELECT * from appliancesData,master WHERE applianceId like ?  AND appliancesData.flagStatus not like '2%' AND appliancesData.serialNumber = master.serialNumber", arrayOf(applianceId))
        val applianceData = ApplianceData()
        // Only the first matching row is read. With no match, the default ApplianceData is
        // returned rather than null.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // serialNumber exists in both joined tables. Either column gives the same value
            // because of the join condition.
            applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
            applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
            applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
            applianceData.powerModuleType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
            applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
            applianceData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
            applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
            applianceData.duration = cursor.getString(cursor.getColumnIndex("duration"))
            applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
            applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            applianceData.wsmWiredChannelBuyStatus = cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))
            applianceData.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return applianceData
    }

    /**
     * Counts every row for the serial, whatever its flagStatus or name.
     */
    fun getApplianceCountForSerialNumber(serialNumber: String): Int {
        var count = 0
        val cursor = database.rawQuery("select applianceId from appliancesData where serialNumber = ?", arrayOf(serialNumber))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                count++
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
        }

        return count
    }

    fun getApplianceCountInRoom(roomId: String): Int {
        var count = 0
        // count() always yields one row, so the result is 0 when nothing matches. Names equal to
        // '#%@delete' or 'NA' are left out, compared literally because '!=' is not LIKE.
        val cursor = database.rawQuery("select count(applianceId) as count  from appliancesData where roomId = ? and flagStatus not like '2%' and applianceName != '#%@delete' and applianceName != 'NA'", arrayOf(roomId))

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            count = cursor.getInt(cursor.getColumnIndex("count"))
        }

        try {
            cursor?.close()
        } catch (e: Exception) {
        }

        return count
    }

    /**
     * Returns 0 when the appliance has no row.
     */
    fun getApplianceDimmableStatus(applianceId: String): Int{
        var appStatus = 0
        val cursor = database.rawQuery("SELECT dimmableStatus from appliancesData where applianceId = ?", arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            appStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return appStatus
    }

    /**
     * Returns "0" when the appliance has no row.
     */
    fun getApplianceDuration(applianceId: String): String {
        var appStatus = "0"
        val cursor = database.rawQuery("SELECT duration from appliancesData where applianceId = ?", arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            appStatus = cursor.getString(cursor.getColumnIndex("duration"))
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return appStatus
    }

    /**
     * Returns an empty string when the appliance has no row.
     */
    fun getApplianceFlagStatus(applianceId: String): String{
        var flagStatus = ""
        val cursor = database.rawQuery("SELECT flagStatus from appliancesData where applianceId = ?", arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
        }
        cursor.close()
        return flagStatus
    }

    fun getApplianceGroupsForRoomId(applianceRoomId: String, applianceSerialNumber: String, excluding: List<String>, withNaFilter: Boolean): HashMap<String, ArrayList<ApplianceData>> {
        var sqlString: StringBuilder = StringBuilder()
        // Placeholder order is fixed: roomId, then the serial-number pattern, then one placeholder
        // per excluded id. Arguments must be appended in that same order.
        val selectionArgs = arrayListOf(applianceRoomId, applianceSerialNumber)
        // The two statements differ only in the applianceName != 'NA' condition.
        if (withNaFilter) {
            sqlString.append("select * from  appliancesData, master where appliancesData.flagStatus not like '2%' and appliancesData.applianceId NOT LIKE 'LK%' and appliancesData.serialNumber = master.serialNumber and roomId = ? and applianceName != '#%@delete' and applianceName != 'NA' and appliancesData.serialNumber like ?")
        } else {
            sqlString.append("select * from  appliancesData, master where appliancesData.flagStatus not like '2%' and appliancesData.applianceId NOT LIKE 'LK%' and appliancesData.serialNumber = master.serialNumber and roomId = ? and applianceName != '#%@delete' and appliancesData.serialNumber like ?")
        }

        // An empty list adds no conditions. Each id excludes exactly one applianceId by equality,
        // not by pattern.
        excluding.forEach { exclude ->
            sqlString.append(" and applianceId != ?")
            selectionArgs.add(exclude)
        }

        val cursor = database.rawQuery(sqlString.toString(), selectionArgs.toTypedArray())
        // HashMap keeps no order, so callers get groups in arbitrary order. Within a group,
        // appliances stay in cursor order.
        val listHashMapAppGroup = hashMapOf<String, ArrayList<ApplianceData>>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceData = ApplianceData()
                applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.powerModuleType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
                applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                applianceData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.duration = cursor.getString(cursor.getColumnIndex("duration"))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.wsmWiredChannelBuyStatus = cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))
                applianceData.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))

                // The group key starts from the name derived from the appliance id. The WL/ML step
                // below may extend it, so appliances that share a base name can still land in
                // different groups.
                var applianceGroupIndex = getApplianceGroupNameFromApplianceId(applianceData.applianceId)

                // WL/ML appliances get one group per device when all serial numbers are queried
                val regEx =".*(WL|ML).*"
                val pattern = Regex(regEx)
                val hasMatch: Boolean = pattern.matches(applianceData.applianceId)
                // Only the "%" argument counts as querying all serial numbers. Any other pattern
                // that matches several serials still groups WL/ML appliances by base name alone.
                // For example, base name G with deviceName D becomes key "G-D".
                if(hasMatch && applianceSerialNumber == "%") {
                    applianceGroupIndex += "-" + applianceData.deviceName
                }

                if (listHashMapAppGroup.containsKey(applianceGroupIndex)) {
                    listHashMapAppGroup[applianceGroupIndex]?.add(applianceData)
                } else {
                    listHashMapAppGroup[applianceGroupIndex] = arrayListOf(applianceData)
                }
            }
        }
        try {
            cursor?.close()
        } catch (ee: Exception) {
            ee.printStackTrace()
        }

        return listHashMapAppGroup
    }

    /**
     * Returns an empty list when nothing matches. No flagStatus filter is applied.
     */
    fun getApplianceIdFromSerialNumberAndType(serialNumber: String, applianceType: String): ArrayList<String> {
        val cursor = database.rawQuery("select applianceId from appliancesData where serialNumber = ? and applianceType = ?", arrayOf(serialNumber, applianceType))
        val listAppId = java.util.ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                listAppId.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
        }

        return listAppId
    }

    fun getApplianceIdNameHashMapFromRoomId(roomId: String, except: String, noSpaceLower: Boolean): HashMap<String, String>{
        // roomId is matched with LIKE, but except is compared exactly. A repeated applianceId
        // overwrites the earlier entry, so the last row wins.
        val cursor = database.rawQuery("select applianceId,applianceName from appliancesData where roomId like ? and applianceName != '#%@delete'  and flagStatus not like '2%' and applianceId != ?", arrayOf(roomId, except))
        val listAppHashMap = hashMapOf<String, String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val appId: String = cursor.getString(cursor.getColumnIndex("applianceId"))
                val appName: String = cursor.getString(cursor.getColumnIndex("applianceName"))
                // With noSpaceLower set, only the map values are passed through toNoSpaceLower.
                // The keys stay as stored.
                if(noSpaceLower) {
                    listAppHashMap[appId] = appName.toNoSpaceLower()
                }else {
                    listAppHashMap[appId] = appName
                }
            }
            cursor.close()
        }
        return listAppHashMap
    }

    /**
     * Returns an empty string when the appliance has no row.
     */
    fun getApplianceName(applianceId: String): String {
        var applianceName = ""
        val cursor = database.rawQuery("SELECT applianceName from appliancesData where applianceId = ?", arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
        }
        cursor.close()
        return applianceName
    }

    fun getApplianceNamesInRoom(roomId: String, excludingApplianceId: String, noSpaceLower: Boolean): ArrayList<String>{
        // Here the excluded id is matched with NOT LIKE, so wildcards in it can exclude several
        // appliances. Also, '#%@delete' is a pattern in this query: any name starting with '#' and
        // ending with '@delete' is dropped. There is no flagStatus filter.
        val cursor = database.rawQuery("SELECT applianceName from appliancesData where applianceId NOT LIKE ?  and roomId = ? and applianceName NOT LIKE '#%@delete'", arrayOf(excludingApplianceId, roomId))
        val listAppName = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex("applianceName"))
                if (noSpaceLower) {
                    listAppName.add(name.toNoSpaceLower())
                } else {
                    listAppName.add(name)
                }
            }
        }
        try {
            cursor?.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return listAppName
    }

    /**
     * Returns names of all appliances in the room except the given ids. Deleted-name rows are not
     * filtered, only flagStatus '2%' rows.
     */
    fun getApplianceNamesInRoomWithExcluding(roomId: String, excluding: Array<out String>, noSpaceLower: Boolean): ArrayList<String>{
        var sqlString = StringBuilder()
        val selectionArgs = arrayListOf(roomId)
        // Each excluded id gets its own placeholder, appended after roomId in the same order as
        // the SQL.
        sqlString.append("select applianceName from appliancesData" + " where roomId = ?" + " and flagStatus not like '2%'")

        for (exclude in excluding) {
            sqlString.append(" and applianceId != ?")
            selectionArgs.add(exclude)
        }
        val cursor = database.rawQuery(sqlString.toString(), selectionArgs.toTypedArray())
        val listAppName = java.util.ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex("applianceName"))
                if (noSpaceLower) {
                    listAppName.add(name.toNoSpaceLower())
                } else {
                    listAppName.add(name)
                }
            }
        }

        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return listAppName
    }

    /**
     * If several rows share the id, the last row's status is returned. With no row, the result is
     * an empty string.
     */
    fun getApplianceStatusFromAppId(applianceId: String): String {
        val cursor = database.rawQuery("select applianceStatus  from appliancesData where applianceId = ?", arrayOf(applianceId))
        var appStatus = ""
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                appStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
        }

        return appStatus
    }

    /**
     * Same lookup as getApplianceStatusFromAppId: the last row wins, and an empty string is
     * returned when there is no row.
     */
    fun getApplianceStatusFromId(applianceId: String): String {
        val cursor = database.rawQuery("select applianceStatus from appliancesData where applianceId = ?", arrayOf(applianceId))
        var appStatus = ""
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                appStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
        }

        return appStatus
    }

    /**
     * The last matching row wins. An empty string is returned when there is no row.
     */
    fun getApplianceType(applianceId: String): String {
        val cursor = database.rawQuery("SELECT applianceType from appliancesData WHERE  applianceId = ?", arrayOf(applianceId))
        var appType = ""
        if (cursor != null && cursor.count > 0) {

            while (cursor.moveToNext()) {
                appType = cursor.getString(cursor.getColumnIndex("applianceType"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        return appType
    }

    fun getAppliances(serialNumber: String, applianceId: String): ArrayList<ApplianceData>{
        // applianceId is used as a prefix: "AB" matches "AB", "AB1" and so on. serialNumber is
        // passed to LIKE unchanged, so "%" matches every serial.
        val cursor = database.rawQuery("SELECT * from appliancesData WHERE applianceId like ?  and serialNumber like ?  and flagStatus not like '2%'", arrayOf("$applianceId%", serialNumber))
        val listAppData = java.util.ArrayList<ApplianceData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()){
                // There is no join with master here, so deviceName stays at the ApplianceData
                // default.
                var applianceData = ApplianceData()
                applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.powerModuleType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
                applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                applianceData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.duration = cursor.getString(cursor.getColumnIndex("duration"))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.wsmWiredChannelBuyStatus = cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))
                listAppData.add(applianceData)
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return listAppData
    }

}
