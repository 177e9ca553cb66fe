/*
 * Deletes an appliance's links across scenes, scene-controller switches, rules, schedules, guests
 * and rooms by rewriting each record's flag string in the database and saving it back. One
 * DeletionUtil collects the names of the tables it changes in downloadFlagList across calls.
 * deleteDataForAppliance and whenRoomDelete (by default) pass that set to
 * DownloadStatusStringUtil, which marks those tables in the current device's download status.
 * moveApplianceToOtherRoomWhenApplianceDelete adds "roomData" but does not push it, so it reaches
 * the status only through a later push on the same instance. The "Other" room is loaded once at
 * construction and reused by every later call.
 */
package com.syroza.internetofthings.utility

import android.util.Log

import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.widget.SceneWidgetProvider

class DeletionUtil(val db: DatabaseManager){

    private val delLog = "deletionUtil=="
    /**
     * Loaded once per instance, so every room update in this instance works on this same object.
     */
    val otherRoom = db.getRoomData("0000000000") // Other Room
    /**
     * A set, so a table changed by several steps is listed only once; it is never cleared, so each
     * push sends everything gathered so far on this instance.
     */
    private val downloadFlagList : HashSet<String> = HashSet()

    init {
        // when user add appliance room id = 0000000000 then setup other room
        if (otherRoom.applianceOrder.isNotEmpty() && otherRoom.applianceOrder[otherRoom.applianceOrder.lastIndex] != ',')
            otherRoom.applianceOrder += ","
        // A name of "NA" is read as a room with no stored record, so default fields are filled in;
        // it is not saved here, only later by moveApplianceToOtherRoomWhenApplianceDelete.
        if (otherRoom.name == "NA") {
            otherRoom.name = "Other"
            otherRoom.roomId = "0000000000"
            otherRoom.imageDetail = "bedroom"
            otherRoom.imageFromGallery = 0
            otherRoom.flagSatus = "00000000"
        }
    }

    /**
     * Remove appliance from scenes
     * @param applianceId
     */
    private fun deleteAppliancesFromScene(applianceId: String) {
        val sceneDataList = db.getScenesData(applianceId)

        for (data in sceneDataList) {
            //update scene  flag status
            val flagStatus = data.flagStatus.substring(1,data.flagStatus.length-1)
            val newFlagStats = "1" + flagStatus +"2"
            data.flagStatus = newFlagStats
            Log.d(delLog, "updating scene flag ${data.sceneId} == ${data.flagStatus}")
            db.upsertSceneData(data)
            db.updateFlagForSceneAtIndex(data.sceneId, 0, '1')
            downloadFlagList.add("sceneData")
        }
        // These database-wide passes run after every scene is saved, so they see the updated
        // flags; they also run when no scene held the appliance.
        db.setFlagForScenesWithNoAppliance()
        db.setFlagForRuleWithDeletedSceneId()
        db.setFlagForScheduleWithDeletedSceneId()

        // Scene positions are rebuilt and the widget is refreshed after the flags change, so both
        // reflect the updated scenes.
        ScenePositionUtil(db).getScenePosition()

        SceneWidgetProvider.sendRefreshBroadcast(db.context)
    }

    private fun printSchedule(sceneId: String){
        val scheduleList = db.getScheduleData(3,sceneId)
        if (scheduleList.size > 0) {
            for (temp in scheduleList) {
                Log.e("schedule==", "scheduleId = ${temp.scheduleId} name = ${temp.name}  scheType = ${temp.scheduleType}  executionDay = ${temp.executionDay}  executionTime = ${temp.executionTime}  scheEnabled = ${temp.enabled}  sceneId = ${temp.sceneId}  serNum = ${temp.serialNumber} appId = ${temp.applianceId}  appStatus = ${temp.applianceStatus}  flagStatus = ${temp.flagStatus}")
            }
        }
    }

    /**
     * If deleting appliance is scene controller appliance then set delete flag to assigned switch and update data as default
     * @param appliance appliance data of which you want to check appliance is assigned with any switch or not.
     */
    private fun setDeleteFlagForSceneController(appliance: ApplianceData) {
        val scCntrData: ArrayList<SceneController> = db.allAssingedSceneController
        Log.e(delLog, "setDeleteFlagForSceneController() sceneContList = ${scCntrData.size}")
        if (scCntrData.isNotEmpty()) {
            for (temp in scCntrData) {
                if (temp.assignedSceneId != "NA") {
                    // An assignment to an appliance has the form "AC-<applianceId>...", so part 0
                    // picks the kind and part 1 the appliance id.
                    val castAppObjArr = temp.assignedSceneId.split("-")
                    if (castAppObjArr[0] == "AC" && castAppObjArr[1] == appliance.applianceId) {
                        Log.e(delLog, "setDeleteFlagForSceneController()  ${appliance.applianceId}  is assinged to scene controller so set delete flags")
                        //then set deleteflag to it in database and set default status to assigned scene controller switch
                        temp.assignedSceneId = "NA"
                        temp.flagStatus = "11"
                        db.upsertSceneController(temp)
                        db.updateFlagForRemainingSwitches(temp.serialNumber, temp.switchNumber, temp.touchType)
                    }
                }
            }
        }
    }

    /**
     * Remove appliance id from guest
     * @param applianceId deleting appliance id
     */
    fun deleteApplianceFromGuest(applianceId: String, isScreenAppliance: Boolean = false) {

        // Ids with WR or WL are skipped unless isScreenAppliance is true, so
        // deleteDataForAppliance leaves remote appliances in guest lists.
        if(!isScreenAppliance && applianceId.matches(Regex(".*(WR|WL).*"))) return

        val gList = db.getGuestData(-2)

        for(g in gList){

            if(g.guestDevices.contains(applianceId)){

                // Removes the id from the comma list and merges the doubled comma, e.g. removing
                // "A2" from "A1,A2,A3" gives "A1,,A3" and then "A1,A3".
                g.guestDevices = g.guestDevices.replace(applianceId,"").replace(",,",",")
                if(g.guestDevices.isNotEmpty()) {

                    // Removing the first or last id leaves a stray comma at an end, e.g. "A1,A2,"
                    // becomes "A1,A2".
                    if(g.guestDevices.last() == ',')
                        g.guestDevices = g.guestDevices.substring(0,g.guestDevices.length-1)

                    if(g.guestDevices[0] == ',')
                        g.guestDevices = g.guestDevices.substring(1)
                }

                //set flag
                val status = StringBuilder()
                // The first flag character becomes '2' when the guest has no devices left and '1'
                // otherwise; the rest of the flag is kept.
                status.append(if (g.guestDevices == "") "2" else "1")
                status.append(g.flagStatus.substring(1))
                g.flagStatus = status.toString()

                Log.d(delLog, "updating guestDevices == ${g.guestDevices}")
                Log.d(delLog, "updating guest flag == ${g.flagStatus}")

                db.upsertGuestData(g)
                downloadFlagList.add("guestData")
            }
        }
    }

    /**
     * Remove appliances from schedule
     * @param appId deleting appliance id
     */
    fun deleteAppliancesFromSchedule(appId: String) {

        val scheduleList = db.getAllScheduleForApplianceId(appId)
        for (k in scheduleList.indices) {

            //update schedule flag status
            val flagStatus = scheduleList[k].flagStatus.substring(1,scheduleList[k].flagStatus.length-1)
            val newFlagStats = "1" + flagStatus + "2"
            scheduleList[k].flagStatus = newFlagStats
            Log.d(delLog, "updating schedule flag == ${scheduleList[k].flagStatus}")

            db.upsertScheduleData(scheduleList[k])
            db.updateFlagForScheduleAtIndex(scheduleList[k].scheduleId, 0, '1')

            printSchedule(scheduleList[k].scheduleId)
            downloadFlagList.add("scheduleData")
        }

        // Runs once after the loop, so every schedule is saved before the pass.
        db.setFlagForScheduleWithNoAppliance()
    }

    /**
     * in this function all appliance related data is deleted
     * @param applianceData appliance data
     */
    fun deleteDataForAppliance(applianceData: ApplianceData) {

        // Always recorded, so the push at the end marks appliance data even if no other table
        // changed.
        downloadFlagList.add("appliancesData")

        val applianceId = applianceData.applianceId

        // for remote data
        if (applianceId.matches(Regex(".*(WR|WL).*"))) {

            db.deleteRemoteFavouriteButton(applianceData.applianceId)
            // for scene controller
            setDeleteFlagForSceneController(applianceData)

            // for remote data
            val countOfWall = db.getCountOfApplianceFor(applianceData.applianceType, applianceData.brand, applianceData.codeset)
            if (countOfWall == 0) {
                db.clearRemoteData(applianceData.applianceType, applianceData.brand, applianceData.codeset)
            }
        }
        // Delete appliance from scenes
        deleteAppliancesFromScene(applianceData.applianceId)

        // Delete scene id with appliance from rule
        db.setDeleteFlagForRuleWithApplianceId(applianceData.applianceId)

        // Delete appliance from schedule
        deleteAppliancesFromSchedule(applianceData.applianceId)

        //Delete appliance from guest
        deleteApplianceFromGuest(applianceData.applianceId)

        // Runs last, so every table recorded by the steps above is included in one status update.
        DownloadStatusStringUtil().updateDownloadStatus(db, ArrayList(downloadFlagList))
    }

    /**
     * remove rule and scene from DB
     * @param sceneTimestamp timestamp of deleting scene id
     */
    fun deleteRuleAndScheduleWhenSceneDelete(sceneTimestamp: String) {

        // Removes the scene from the saved scene order before its rules and schedules are flagged.
        ScenePositionUtil(db).removeTimestampFromScenePositionString(sceneTimestamp)

        val updatedTableArr = ArrayList<String>()

        // A table is listed only when at least one row was flagged; an empty list still updates
        // the status, because updateDownloadStatus adds "deviceIdStatus".
        if(db.setDeleteFlagForRuleWithSceneId(sceneTimestamp) > 0)
            updatedTableArr.add("locationRuleData")

        if(db.setDeleteFlagForScheduleWithSceneId(sceneTimestamp) > 0)
            updatedTableArr.add("scheduleData")

        if (updatedTableArr.size > 0) {
            updatedTableArr.add("deviceIdStatus")
        }
        DownloadStatusStringUtil().updateDownloadStatus(db, updatedTableArr)
    }

    /**
     * in this function when appliance is delete at time move this appliance to 'other' room
     */
    fun moveApplianceToOtherRoomWhenApplianceDelete(applianceId: String, roomId: String) {

        // Ids containing WL are skipped entirely, so no room or "Other" room change is made for
        // them.
        if (!applianceId.contains("WL")) {
            //remove deleted appliancedId from applianceOrder of particular room and update scene in db
            val roomData = db.getRoomData(roomId)

            // A count of one means the appliance being deleted is the room's last, so the whole
            // room is marked with '2' and emptied instead of reordered.
            if (db.getAppliancesInRoom(roomData.roomId).size == 1){
                val newRoomFlag = StringBuilder(roomData.flagSatus)
                newRoomFlag.setCharAt(0,'2')
                roomData.applianceOrder = ""
                roomData.flagSatus = newRoomFlag.toString()
                Log.d(delLog, "updating room flag $roomId == ${roomData.flagSatus}")
                db.upsertRoomData(roomData)

                Log.d(delLog, "Last appliance in room So delete Room updating room flag ${roomData.roomId} == ${roomData.flagSatus}")

                // Passes false so the room change is not pushed here; downloadFlagList still holds
                // "roomData" for a later push.
                whenRoomDelete(roomId,false)

            }else{
                when {
                    // Rooms with no usable id and the "Other" room are skipped here; the "Other"
                    // room is updated below in every case.
                    roomData.roomId == "NA" || roomData.roomId.isEmpty() || roomData.roomId.isBlank() || roomData.roomId == "0000000000" -> {

                    }

                    else -> {
                        roomData.applianceOrder = createApplianceOrderWhenDeleteApp(db, roomData, applianceId)
                        Log.e(delLog, " in DeletionUtil else part1 roomId = ${roomData.roomId}  applianceOrder = ${roomData.applianceOrder}")
                        val newRoomFlag: StringBuilder = StringBuilder(roomData.flagSatus)
                        // Characters 0, 5 and 6 of the room flag are set to '1', e.g. "00000000"
                        // becomes "10000110"; the flag needs at least seven characters.
                        newRoomFlag.setCharAt(0, '1')
                        newRoomFlag.setCharAt(5, '1')
                        newRoomFlag.setCharAt(6, '1')
                        roomData.flagSatus = newRoomFlag.toString()

                        Log.d(delLog, "updating room flag ${roomData.roomId} == ${roomData.flagSatus}")
                        db.upsertRoomData(roomData)
                    }
                }
            }

            // for "Other" Room
            this.otherRoom.applianceOrder = createApplianceOrderWhenDeleteApp(db, otherRoom, applianceId)
            Log.e(delLog, " in DeletionUtil else part2 roomId = ${this.otherRoom.roomId}  applianceOrder = ${this.otherRoom.applianceOrder}")

            val newRoomFlag: StringBuilder = StringBuilder(this.otherRoom.flagSatus)
            newRoomFlag.setCharAt(0, '1')
            newRoomFlag.setCharAt(5, '1')
            newRoomFlag.setCharAt(6, '1')
            otherRoom.flagSatus = newRoomFlag.toString()

            Log.d(delLog, "updating room flag ${this.otherRoom.roomId} == ${this.otherRoom.flagSatus}")
            db.upsertRoomData(this.otherRoom)
            // Only recorded, not pushed; this method never calls DownloadStatusStringUtil.
            downloadFlagList.add("roomData")
        }
    }

    /**
     * remove the room position and set delete flag for the favourite scenes of that room
     * @param roomId deleting roomId from database
     */
    fun whenRoomDelete(roomId: String, isUpdateDld : Boolean = true) {

        RoomPositionUtil(db).removeTimestampFromRoomPositionString(roomId)
        downloadFlagList.add("roomData")

        // "NA" means the room has no favourite scenes; otherwise it is a single scene id or a
        // comma list of ids.
        val roomFavouriteId = db.getRoomFavouriteSceneFromRoomId(roomId)

        if (roomFavouriteId != "NA"){
            val sceneIds = ArrayList<String>()

            if (!roomFavouriteId.contains(","))
                sceneIds.add(roomFavouriteId)
            else
                sceneIds.addAll(roomFavouriteId.split(","))

            if (sceneIds.size > 0) {
                downloadFlagList.add("sceneData")
                for (sceneId in sceneIds) {
                    // Each favourite scene gets the whole flag "200000", not a single changed
                    // character.
                    db.updateFlagForScene(sceneId, "200000")
                }
            }
        }

        // Pushes everything gathered in downloadFlagList, including tables recorded by earlier
        // calls on this instance.
        if(isUpdateDld)
            DownloadStatusStringUtil().updateDownloadStatus(db,ArrayList(downloadFlagList))
    }
}
