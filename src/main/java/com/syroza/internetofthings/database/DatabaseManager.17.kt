package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomApplianceGroup
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.getApplianceGroupNameFromApplianceId

/**
 * Lint's Range check is suppressed because every getColumnIndex call names a column that its query
 * selects, so the index is never -1 here.
 */
@SuppressLint("Range")
class DatabaseManager {

    /**
     * Every method reads this, so it must be assigned before the first call or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    fun getRoomApplianceGroups(): ArrayList<RoomApplianceGroup> {
        // Rows with a flagStatus starting with '2' are left out. The applianceName test is an
        // exact comparison, not a LIKE pattern. Sorting by name keeps each room's rows together,
        // which the grouping loop below depends on.
        val query = "select  roomData.roomId, name, applianceName, applianceId, appliancesData.serialNumber, deviceName, appliancesData.roomId " +
                "from  roomData, appliancesData, master  where roomData.flagStatus not like '2%' and appliancesData.flagStatus not like '2%' and " +
                "roomData.roomId = appliancesData.roomId and appliancesData.serialNumber = master.serialNumber and applianceName != '#%@delete' order by name"
        Log.d("getRoomApplianceGroups", "query == $query")
        val cursor = database.rawQuery(query, null)
        val roomApplianceGroupsHolder = ArrayList<RoomApplianceGroup>()
        var roomName = ""
        var roomId = ""
        var applianceGroup = HashMap<String, ArrayList<ApplianceData>>()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    // If the initial room name is blank, set it to the name from database
                    val newRoomName = cursor.getString(cursor.getColumnIndex("name"))
                    val newRoomId = cursor.getString(cursor.getColumnIndex("roomId"))
                    // An empty roomName means no group is open yet, so the first row starts the
                    // first group.
                    if(roomName.isEmpty()) {
                        roomName = newRoomName
                        roomId = newRoomId
                    }
                    // If the room name from database is different (meaning this a new room) then create a new object to store that rooms data
                    if(newRoomName != roomName) {
                        roomApplianceGroupsHolder.add(RoomApplianceGroup(roomName, roomId, applianceGroup))
                        applianceGroup = HashMap()
                        roomName = newRoomName
                        roomId = newRoomId
                    }

                    // Build the appliance from the current row
                    val applianceData = ApplianceData()
                    applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                    applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                    applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                    applianceData.progress = true
                    applianceData.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
                    applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))

                    val applianceGroupName = getApplianceGroupNameFromApplianceId(applianceData.applianceId)

                    // Skip appliances named "NA" or without a group name
                    if (applianceData.applianceName != "NA" && !applianceGroupName.isBlank()) {
                        if (applianceGroup.containsKey(applianceGroupName)) {
                            applianceGroup[applianceGroupName]?.add(applianceData)
                        } else {
                            applianceGroup[applianceGroupName] = arrayListOf(applianceData)
                        }
                    }
                }

                // This adds the last open group, which the loop never closes. It is skipped only
                // when no row was read.
                if(roomName != "") {
                    roomApplianceGroupsHolder.add(RoomApplianceGroup(roomName, roomId, applianceGroup))
                }
            }
        }
        cursor?.close()
        val roomPositionUtil = RoomPositionUtil(this)
        val roomPosition = roomPositionUtil.getRoomPosition()
        val roomPositionArray = roomPositionUtil.getRoomPositionArrayFromString(roomPosition)
        // Rooms missing from the saved position list get index -1 and sort first. sortWith is
        // stable, so rooms with equal indexes keep their name order from the query.
        roomApplianceGroupsHolder.sortWith { roomApplianceGroup1, roomApplianceGroup2 ->
            val index1 = roomPositionArray.indexOf(roomApplianceGroup1.roomId)
            val index2 = roomPositionArray.indexOf(roomApplianceGroup2.roomId)
            index1.compareTo(index2)
        }
        return roomApplianceGroupsHolder
    }

    fun getRoomApplianceOrderFromRoomId(roomId: String): String{
        val query = "SELECT applianceOrder FROM roomData WHERE roomId = ?"
        val cursor = database.rawQuery(query, arrayOf(roomId))
        var applianceOrder = ""
        // If several rows match, the last one wins. With no match the result is an empty string.
        if(cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            }
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return applianceOrder
    }

    fun getRoomCount(): Int {
        val cursor = database.rawQuery("SELECT count(roomId) from roomData WHERE flagStatus NOT LIKE '2%'", null)
        var count = 0
        cursor?.let {
            // A count query always returns exactly one row, so moveToFirst never lands on an empty
            // cursor.
            it.moveToFirst()
            count = it.getInt(0)
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return count
    }

    fun getRoomData(roomId: String): RoomData {
        val cursor = database.rawQuery("select * from roomData where  roomId = ? and  flagStatus not like '2%'", arrayOf(roomId))
        val roomData = RoomData()
        // With no matching row, or one flagged with a '2' prefix, a default RoomData is returned.
        if(cursor.count > 0) {
            cursor.moveToFirst()
            roomData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.name = cursor.getString(cursor.getColumnIndex("name"))
            roomData.imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            roomData.imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
            roomData.backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
            roomData.flagSatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            roomData.applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomData.favouriteScene = cursor.getString(cursor.getColumnIndex("favouriteScene"))
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomData
    }

    fun getRoomFavouriteSceneFromRoomId(roomId: String): String {
        val cursor = database.rawQuery("select favouriteScene " +
                "from roomData where roomId =?", arrayOf(roomId))
        // "NA" is returned when the room has no row.
        var favouriteScene = "NA"
        if(cursor.count > 0) {
            if(cursor.moveToNext()) {
                favouriteScene = cursor.getString(cursor.getColumnIndex("favouriteScene"))
            }
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return favouriteScene
    }

    fun getRoomFlagStatusFromRoomId(roomId: String): String {
        var flagStatus = ""
        val cursor = database.rawQuery(
            "select flagStatus from roomData where roomId =?",
            arrayOf(roomId)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
            }
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return flagStatus
    }

    fun getRoomIdFromApplianceId(applianceId: String): String{
        val cursor = database.rawQuery(
            "select roomId from appliancesData where applianceId = ?",
            arrayOf(applianceId)
        )
        val value: String
        // Only the first matching row is used.
        if(cursor!= null && cursor.count > 0) {
            cursor.moveToFirst()
            value = cursor.getString(cursor.getColumnIndex("roomId"))
        } else {
            value = "0000000000"  // fallback when no row matches
        }
        try {
            cursor?.close()
        }catch (e:Exception){
        }
        return value
    }

    fun getRoomIdFromSerialNumAndAppId(serialNumber: String, applianceId: String): String {
        val cursor = database.rawQuery(
            "SELECT roomId " +
                    "FROM appliancesData " +
                    "WHERE serialNumber = ? " +
                    "AND applianceId =?", arrayOf(serialNumber, applianceId))
        var value = ""
        if(cursor != null && cursor.count > 0) {
            while(cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("roomId"))
            }
        }
        try {
            cursor?.close()
        } catch(e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    // Query room image details and create Bitmap image
    fun getRoomImage(roomId: String): Bitmap? {
        var bitmap: Bitmap? = null
        val cursor = database.rawQuery("select imageDetail " +
                "from roomImage where roomId = ?", arrayOf(roomId))

        // Images come from the roomImage blob table, not from roomData.imageDetail.
        // decodeByteArray returns null when the bytes cannot be decoded.
        if(cursor.count > 0) {
            cursor.moveToFirst()
            val byteArray = cursor.getBlob(cursor.getColumnIndex("imageDetail"))
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }
        cursor.close()
        return bitmap
    }

    fun getRoomImageFromRoomId(roomId: String): String {
        var imageDetail = ""
        val cursor = database.rawQuery("SELECT imageDetail " +
                "FROM roomData " +
                "WHERE roomId =?", arrayOf(roomId))
        if(cursor.count > 0) {
            while (cursor.moveToNext()) {
                imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            }
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return imageDetail
    }

    fun getRoomNameFromRoomId(roomId: String): String {
        val query = "SELECT name FROM roomData WHERE roomId = ?"
        val cursor = database.rawQuery(query, arrayOf(roomId))
        var roomName = ""
        if(cursor != null && cursor.count > 0) {
            while(cursor.moveToNext()) {
                roomName = cursor.getString(cursor.getColumnIndex("name"))
            }
        }
        try {
            cursor?.close()
        } catch(e: Exception) {
            e.printStackTrace()
        }
        return roomName
    }

    fun getRoomOnCountFromRoomId(roomId: String): Int {
        // In LIKE, '%' is a wildcard. So this drops every name that starts with '#' and ends with
        // '@delete', which covers more than the exact marker checked below.
        val query = "SELECT * from appliancesData WHERE roomId =? " +
                "AND applianceName NOT LIKE '#%@delete'"
        val cursor = database.rawQuery(query, arrayOf(roomId))
        var onCount = 0

        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                val applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                val appId = cursor.getString(cursor.getColumnIndex("applianceId"))
                // This check catches the exact marker and "NA". It also keeps the rule when the
                // SQL filter is edited.
                if(applianceName == "#%@delete" || applianceName == "NA") {
                    continue
                }

                // Skip RG and ML appliances
                if(appId.startsWith("RG") || appId.startsWith(
                        "ML"
                    )) {
                    continue
                }

                // Retrieve and parse appliance status
                var applianceStatusStr = cursor.getString(
                    cursor.getColumnIndex("applianceStatus")
                )
                // An empty or "NA" status counts as off.
                if (applianceStatusStr == "" || applianceStatusStr == "NA") {
                    applianceStatusStr = "0"
                }

                // RL statuses are comma-separated, and only the first field decides on or off. For
                // example, "1,40" becomes "1", which counts as on.
                if(appId.startsWith("RL")) {
                    val appStatusId = applianceStatusStr.split(",")[0]
                    applianceStatusStr = appStatusId
                }
                else if((appId.startsWith("WR") || appId.startsWith("WL"))
                    && cursor.getString(cursor.getColumnIndex("applianceType")) == "AC") {
                    // For WR/WL appliances of type AC, only the first character counts. For
                    // example, "0..." becomes "0", which counts as off.
                    applianceStatusStr = "${applianceStatusStr[0]}"
                }

                // Convert appliance status to integer and increment onCount if it is > 0
                if (applianceStatusStr.toInt() > 0) {
                    onCount++
                }
            }
        }
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return onCount
    }

    // tableType 1: flagStatus LIKE '1%', 2: flagStatus LIKE '2%', otherwise flagStatus NOT LIKE '2%'
    @SuppressLint("Recycle")
    fun getRoomTableData(tableType: Int): ArrayList<RoomData> {
        // With 1, rows whose flagStatus starts with '1' are returned. With 2, rows starting with
        // '2' are returned. Any other value returns every row not starting with '2'.
        val cursor = when(tableType) {
            1 -> database.rawQuery("SELECT * from roomData WHERE  flagStatus LIKE '1%'", null)
            2 -> database.rawQuery("SELECT * from roomData WHERE  flagStatus LIKE '2%'", null)
            else -> database.rawQuery("SELECT * from roomData WHERE flagStatus NOT LIKE '2%'", null)
        }
        val roomDataTableData = ArrayList<RoomData>()

        if(cursor != null && cursor.count > 0) {
            while(cursor.moveToNext()) {
                val roomData = RoomData()
                roomData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                roomData.name = cursor.getString(cursor.getColumnIndex("name"))
                roomData.imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
                roomData.imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
                roomData.backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
                roomData.flagSatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                roomData.applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
                roomData.favouriteScene = cursor.getString(cursor.getColumnIndex("favouriteScene"))
                roomDataTableData.add(roomData)
            }
        }
        try {
            cursor?.close()
        } catch(e: Exception) {
            e.printStackTrace()
        }
        // The sorted copy is written back into the same list, so callers get the ArrayList type
        // with the room-position order.
        val sortedList: List<RoomData> = roomDataTableData.sortedWith(RoomPositionUtil.RoomComparator(this))
        roomDataTableData.clear()
        roomDataTableData.addAll(sortedList)
        return roomDataTableData
    }

    fun getRuleApplianceStatus(ruleId: String, applianceId: String): String {
        // Only a flagStatus exactly equal to '2' is excluded here, unlike the prefix match used
        // for rooms.
        val cursor = database.rawQuery("select applianceStatus from " +
                "locationRuleData " +
                "where ruleId = ? " +
                "AND applianceId =? " +
                "AND flagStatus != '2'", arrayOf(ruleId, applianceId))
        var value = ""
        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                // The last matching row wins, and the result is an empty string when none match.
                value = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            }
        }
        try {
            cursor.close()
        } catch(e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    fun getRuleIdListForSceneId(sceneId: String) : ArrayList<String> {
        // Rows are returned in the order SQLite yields them, because there is no ORDER BY.
        val cursor = database.rawQuery("SELECT ruleId " +
                "from locationRuleData " +
                "WHERE sceneId =? " +
                "AND flagStatus != '2'", arrayOf(sceneId))

        val list = ArrayList<String>()
        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("ruleId")))
            }
        }
        cursor.close()
        return list
    }

    fun getRuleListForSceneId(sceneId: String): ArrayList<LocationRuleData> {
        val cursor = database.rawQuery("SELECT * from locationRuleData " +
                "WHERE sceneId =? " +
                "AND flagStatus != '2'", arrayOf(sceneId))
        val list = ArrayList<LocationRuleData>()

        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                val locationRuleData = mapRowToLocationRuleData(cursor)
                list.add(locationRuleData)
            }
        }
        cursor.close()
        return list
    }

    fun getSceneAppFlagStatusFromSceneIdAndAppId(sceneId: String, appId: String): String {
        // There is no flagStatus filter here, so rows carrying any flag, including '2', are still
        // read.
        val cursor = database.rawQuery(
            "SELECT flagStatus " +
                    "FROM sceneData " +
                    "WHERE sceneId =? " +
                    "AND applianceId = ?", arrayOf(sceneId, appId))

        var flagStatus = ""
        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                flagStatus = cursor.getString(cursor.getColumnIndex(
                    "flagStatus"
                ))
            }
        }
        try {
            cursor?.close()
        } catch(_: Exception) {
        }
        return flagStatus
    }

    fun getSceneAppStatusFromSceneIdAndAppId(sceneId: String, appId: String): String {
        // Rows whose flagStatus begins or ends with '2' are both excluded.
        val cursor = database.rawQuery(
            "SELECT applianceStatus " +
                    "FROM sceneData " +
                    "WHERE sceneId =? " +
                    "AND applianceId = ? " +
                    "AND flagStatus NOT LIKE '%2' " +
                    "AND flagStatus NOT LIKE '2%'", arrayOf(sceneId, appId))

        var applianceStatus = ""
        if(cursor.count > 0) {
            while(cursor.moveToNext()) {
                applianceStatus = cursor.getString(cursor.getColumnIndex(
                    "applianceStatus"))
            }
        }
        try {
            cursor?.close()
        } catch(_: Exception) {
        }
        return applianceStatus
    }


}
