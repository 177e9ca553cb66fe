package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.RoomPositionUtil

class DatabaseManager {

    /**
     * Every query reads this; calling one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    @SuppressLint("Recycle")
    fun getAllRoomDataForRoomId(roomId :String): RoomData {
        // No match returns a RoomData with its default fields; with several matches only the first
        // row is read.
        val dbQuery = "select * from roomData where  roomId = ?"
        var roomData =  RoomData()
        val cursor = database.rawQuery(dbQuery, arrayOf(roomId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.roomId= roomId

            val name = cursor.getString(cursor.getColumnIndex("name"))
            roomData.name= name

            val imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            roomData.imageDetail=imageDetail

            val imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
            roomData.imageFromGallery=imageFromGallery

            val backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
            roomData.backgroundColor=backgroundColor

            val flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            roomData.flagSatus=flagStatus

            val applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomData.applianceOrder=applianceOrder
            val favouriteSceneId = cursor.getString(cursor.getColumnIndex("favouriteScene"))
            roomData.favouriteScene = favouriteSceneId
        }
        // A failure in close() is printed and swallowed so the built result is still returned.
        try {
            cursor.close()
        }catch (exception:Exception){
            exception.printStackTrace()
        }
        return roomData
    }

    fun getAllRoomTimestampList() : ArrayList<String>{
        // Returns roomId values in query order, unsorted; rows whose flagStatus starts with "2"
        // are skipped.
        val dbQuery = "SELECT roomId FROM roomData where flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(dbQuery, null)
        val roomIdList = ArrayList<String>()
        // An empty cursor already ends the loop at once; the count check only skips it.
        if(cursor.count > 0) {
            while (cursor.moveToNext()) {
                val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                roomIdList.add(roomId)
            }
        }
        cursor.close()
        return roomIdList
    }

    @SuppressLint("Recycle")
    fun getAllRooms(): ArrayList<RoomData> {
        // Rows whose flagStatus starts with "2" are left out, as in the other room queries.
        val cursor = database.rawQuery("SELECT * from roomData WHERE flagStatus NOT LIKE '2%'", null)
        val roomInfoArrayList= ArrayList<RoomData>()

        while (cursor.moveToNext()) {
            val roomData=RoomData()

            val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.roomId = roomId

            val schName = cursor.getString(cursor.getColumnIndex("name"))
            roomData.name = schName

            val applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomData.applianceOrder = applianceOrder

            val imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            roomData.imageDetail = imageDetail

            val imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
            roomData.imageFromGallery = imageFromGallery

            val backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
            roomData.backgroundColor = backgroundColor

            val flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            roomData.flagSatus = flagStatus

            val favouriteSceneId = cursor.getString(cursor.getColumnIndex("favouriteScene"))
            roomData.favouriteScene = favouriteSceneId
            roomInfoArrayList.add(roomData)
        }

        try {
            cursor.close()
        }catch (exception:Exception){
            exception.printStackTrace()
        }

        val toSort: List<RoomData> = roomInfoArrayList
        // The same ArrayList is cleared and refilled, so callers get it in RoomComparator order
        // rather than query order.
        val sortedList = toSort.sortedWith(RoomPositionUtil.RoomComparator(this))
        roomInfoArrayList.clear()
        roomInfoArrayList.addAll(sortedList)

        return roomInfoArrayList
    }

    /* get the rooms that have appliance data and whose appliance order contains one of the listed appliance groups */
    fun getAllRoomsData(notFromHome: Boolean, sceneId: String, isRoomWithScene: Boolean): ArrayList<RoomData> {
        val cursor = database.rawQuery("SELECT * from roomData WHERE flagStatus NOT LIKE '2%'", null)
        val roomInfoArrayList= ArrayList<RoomData>()

        while (cursor.moveToNext()) {
            var isRoomContainsOtherApp = false
            val roomData=RoomData()

            val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.roomId = roomId

            val schName = cursor.getString(cursor.getColumnIndex("name"))
            roomData.name = schName

            val applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomData.applianceOrder = applianceOrder

            val imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            roomData.imageDetail = imageDetail

            val imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
            roomData.imageFromGallery = imageFromGallery

            val backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
            roomData.backgroundColor = backgroundColor

            val flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            roomData.flagSatus = flagStatus

            val favouriteSceneId = cursor.getString(cursor.getColumnIndex("favouriteScene"))
            roomData.favouriteScene = favouriteSceneId


            // A room whose order lacks "LI" is still queried for lights, e.g. "FA,ML" becomes
            // "LI,FA,ML". The test is a substring match, so an entry such as "RLI" also counts as
            // present.
            var roomAppOrder = applianceOrder
            if (!roomAppOrder.contains("LI")) {
                roomAppOrder = "LI,$roomAppOrder"
            }

            roomData.applTypeArrayList = getRoomApplianceDataFromAppOrder(roomAppOrder, roomData.roomId, roomData.name, notFromHome, sceneId, isRoomWithScene)
            if (roomData.applTypeArrayList.size > 0) {
                val applianceGroupArr = roomAppOrder.split(",")
                if (applianceGroupArr.isNotEmpty()){
                    for (applianceId in applianceGroupArr) {
                        // roomAppOrder always holds "LI" by this point, and a comma cannot split
                        // "LI", so some entry always matches; in effect a room is kept exactly
                        // when its appliance list is non-empty.
                        if (applianceId.contains("LI") || applianceId.contains("FA") || applianceId.contains("PM") || applianceId.contains("CM")
                            || applianceId.contains("DL") || applianceId.contains("ML")
                            || applianceId.contains("RL") || applianceId.contains("RG")
                            || applianceId.contains("WR") || applianceId.contains("WL") ) {
                            isRoomContainsOtherApp = true
                        }
                    }
                }
            }
            Log.e("room==", "roomName =" + roomData.name + " isRoomContainsOtherApp =" + isRoomContainsOtherApp + " applTypeArrayList =" + roomData.applTypeArrayList.size)
            if (isRoomContainsOtherApp) {
                roomInfoArrayList.add(roomData)
                Log.e("roomPos==", "Brfore roomName =" + roomData.name)
            }
        }
        try {
            cursor.close()
        }catch (exception:Exception){
            exception.printStackTrace()
        }
        val toSort: List<RoomData> = roomInfoArrayList
        val sortedList = toSort.sortedWith(RoomPositionUtil.RoomComparator(this))
        roomInfoArrayList.clear()
        roomInfoArrayList.addAll(sortedList)
        return roomInfoArrayList
    }


    /* get all rooms details, with all room data details for a particular appliance type */
    fun getAllRoomsDataForAppliance(appliance: String): RoomData {
        val allApplicanceTypeIdRoomDataList = RoomData()
        // This cursor stays open while getAppliancesDataFromRoomTimestamp runs for every room; it
        // is closed only after the loop.
        var cursor = database.rawQuery("SELECT * from roomData WHERE flagStatus NOT LIKE '2%'", null)
        val applTypeRoomModelList = ArrayList<ApplTypeRoomModel>()

        val roomList = ArrayList<RoomData>()
        while (cursor.moveToNext()) {
            val roomData = RoomData()
            roomData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.name = cursor.getString(cursor.getColumnIndex("name"))
            roomData.applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomList.add(roomData)
        }
        val toSort: List<RoomData> = roomList
        // Rooms are sorted before grouping, so the models in the result follow room order.
        val sortedList = toSort.sortedWith(RoomPositionUtil.RoomComparator(this))
        roomList.clear()
        roomList.addAll(sortedList)
        for (roomData in roomList) {
            // One RoomData is reused for every room. roomId and name are overwritten on each pass,
            // so the returned object carries the last sorted room's id and name, while
            // applTypeArrayList gathers models from all rooms.
            allApplicanceTypeIdRoomDataList.roomId = roomData.roomId
            allApplicanceTypeIdRoomDataList.name = roomData.name
            var roomAppOrder = roomData.applianceOrder
            if (!roomAppOrder.contains("LI")) {
                roomAppOrder = "LI,$roomAppOrder"
            }

            val roomApplianceIdList = roomAppOrder.split(",")
            val filterApplianceIdList = ArrayList<String>()

            Log.e("dbData==", "roomAppOrder =" + roomAppOrder + " roomName =" + allApplicanceTypeIdRoomDataList.name)
            // A two-character argument names one group; any other length selects every group of
            // the room outside the fixed list below. LI, DL, FA, PM and CM are excluded by exact
            // match, but ML, RG and RL by substring, e.g. "LI,FA,XY,RL2" leaves only "XY".
            if (appliance.length == 2) {
                when (appliance) {
                    "LI" -> {
                        if (roomApplianceIdList.contains("LI")) filterApplianceIdList.add("LI")
                        if (roomApplianceIdList.contains("DL")) filterApplianceIdList.add("DL")
                        // RL entries are matched by substring and kept whole, so "RL1" and "RL2"
                        // each become their own group, placed after LI and DL.
                        if (roomAppOrder.contains("RL")) {
                            for (i in roomApplianceIdList.indices) {
                                if (roomApplianceIdList[i].contains("RL")) filterApplianceIdList.add(
                                    roomApplianceIdList[i]
                                )
                            }
                        }
                    }

                    "ML" -> {
                        // ML and RG are added without checking the room's order; groups that
                        // return no data are dropped by the size check below.
                        filterApplianceIdList.add("ML")
                        filterApplianceIdList.add("RG")
                    }

                    else -> {
                        // The argument is used as given, even if the room never lists it.
                        filterApplianceIdList.add(appliance)
                    }
                }
            } else {
                if (roomApplianceIdList.isNotEmpty()){
                    for (applianceTypeId in roomApplianceIdList) {
                        if (
                            applianceTypeId != "LI"
                            && applianceTypeId != "DL"
                            && applianceTypeId != "FA"
                            && applianceTypeId != "PM"
                            && applianceTypeId != "CM"
                            && !applianceTypeId.contains("ML")
                            && !applianceTypeId.contains("RG")
                            && !applianceTypeId.contains("RL")
                        ) {
                            filterApplianceIdList.add(applianceTypeId)
                        }
                    }
                }
            }
            if (filterApplianceIdList.size > 0) {
                var isAllRoomIncluded = false
                for (j in filterApplianceIdList.indices) {
                    val applianceTypeRoomModel = ApplTypeRoomModel()
                    var roomApplianceDataList = getAppliancesDataFromRoomTimestamp(allApplicanceTypeIdRoomDataList.roomId, filterApplianceIdList[j])
                    Log.e("dbData==", "roomApplianceDataList =" + roomApplianceDataList.size + " for group=" + filterApplianceIdList[j])
                    // Within one room, the room name is set on each group until a group with data
                    // has been added; groups after that keep their default roomName, so only the
                    // room's first group with data carries the name. A room named "@$54321$@"
                    // never counts as included, so all its groups get the name.
                    if ((j == 0) || !isAllRoomIncluded) applianceTypeRoomModel.roomName = roomData.name
                    applianceTypeRoomModel.applIdentifire = filterApplianceIdList[j]
                    applianceTypeRoomModel.applianceDetailList = roomApplianceDataList
                    if (roomApplianceDataList.size > 0) {
                        applTypeRoomModelList.add(applianceTypeRoomModel)
                        if ((!isAllRoomIncluded) && !applianceTypeRoomModel.roomName.equals("@$54321$@")) isAllRoomIncluded = true
                    }
                }
            }
        }
        allApplicanceTypeIdRoomDataList.applTypeArrayList = applTypeRoomModelList
        try {
            cursor.close()
        }catch (exception:Exception){
            exception.printStackTrace()
        }
        return allApplicanceTypeIdRoomDataList
    }


    @SuppressLint("Recycle")
    fun getAllSceneController(serialNo : String) : ArrayList<SceneController>{
        // serialNo is bound as a parameter; rows come back ordered by applianceId.
        val dbQuery = "select * from sceneController where serialNumber=? and flagStatus NOT LIKE '2%'" +
                " ORDER BY applianceId"
        val cursor = database.rawQuery(dbQuery, arrayOf(serialNo))
        val sceneControllerList = ArrayList<SceneController>()
        if(cursor != null){
            while (cursor.moveToNext()){
                val sceneController = SceneController()
                sceneController.serialNumber =cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneController.switchNumber =cursor.getInt(cursor.getColumnIndex("switchNumber"))
                // assignedSceneId is filled from the assignedSceneTimestamp column.
                sceneController.assignedSceneId =cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                sceneController.flagStatus =cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneController.applianceId =cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneController.touchType =cursor.getInt(cursor.getColumnIndex("touchType"))

                sceneControllerList.add(sceneController)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            }catch (exception:Exception){
                exception.printStackTrace()
            }
        }
        return sceneControllerList
    }

    fun getAllSceneData() : ArrayList<SceneData> {
        val selectQuery = "SELECT * FROM sceneData where flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(selectQuery, null)
        val sceneDataList = ArrayList<SceneData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val sceneData = SceneData()
                sceneData.sceneId=cursor.getString(cursor.getColumnIndex("sceneId"))
                sceneData.name=cursor.getString(cursor.getColumnIndex("name"))
                sceneData.image=cursor.getString(cursor.getColumnIndex("imageDetail"))
                sceneData.applianceStatus=cursor.getString(cursor.getColumnIndex("applianceStatus"))
                sceneData.serialNumber=cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.flagStatus=cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneData.applianceId=cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneData.favourite=cursor.getInt(cursor.getColumnIndex("favourite"))
                sceneDataList.add(sceneData)
            }

        }
        cursor.close()
        return sceneDataList
    }

    fun getAllSceneTimestampList(favouriteScene : Int) : ArrayList<String>{
        // favouriteScene is written into the SQL as a quoted literal, e.g. 1 gives favourite =
        // '1'. DISTINCT returns each sceneId once even if it appears in several rows.
        val dbQuery = "SELECT DISTINCT sceneId FROM sceneData" +
                " where flagStatus NOT LIKE '2%' AND favourite = '" +
                favouriteScene + "'"
        val cursor = database.rawQuery(dbQuery, null)
        // This list holds sceneId values.
        val roomIdList = ArrayList<String>()
        if(cursor.count > 0) {
            while (cursor.moveToNext()) {
                val roomId = cursor.getString(cursor.getColumnIndex("sceneId"))
                roomIdList.add(roomId)
            }
        }
        cursor.close()
        return roomIdList
    }

    fun getAllScheduleData() : ArrayList<ScheduleData> {
        // Unlike the other reads, no flagStatus filter applies, so rows whose flagStatus starts
        // with "2" are included.
        val selectQuery = "SELECT * FROM scheduleData"
        val cursor = database.rawQuery(selectQuery, null)
        val scheduleDataList = ArrayList<ScheduleData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val scheduleData = ScheduleData()
                scheduleData.name=cursor.getString(cursor.getColumnIndex("name"))
                scheduleData.scheduleId=cursor.getString(cursor.getColumnIndex("scheduleId"))
                scheduleData.serialNumber=cursor.getString(cursor.getColumnIndex("serialNumber"))
                scheduleData.executionDay=cursor.getString(cursor.getColumnIndex("executionDay"))
                scheduleData.enabled=cursor.getInt(cursor.getColumnIndex("enabled"))
                scheduleData.executionTime=cursor.getString(cursor.getColumnIndex("executionTime"))
                scheduleData.flagStatus=cursor.getString(cursor.getColumnIndex("flagStatus"))
                scheduleData.sceneId=cursor.getString(cursor.getColumnIndex("sceneId"))
                scheduleData.applianceId=cursor.getString(cursor.getColumnIndex("applianceId"))
                scheduleData.applianceStatus=cursor.getString(cursor.getColumnIndex("applianceStatus"))
                scheduleData.scheduleType=cursor.getString(cursor.getColumnIndex("scheduleType"))
                scheduleDataList.add(scheduleData)
            }

        }
        cursor.close()
        return scheduleDataList
    }

}
