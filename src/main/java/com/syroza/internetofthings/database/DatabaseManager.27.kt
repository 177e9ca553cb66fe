package com.syroza.internetofthings.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.models.UiDataModel
import com.syroza.internetofthings.models.WidgetApplianceDataModel
import com.syroza.internetofthings.utility.put

class DatabaseManager {
    /**
     * Every method here uses this handle, so it must be assigned before any of them runs; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase


    /**
     * Writes one sceneData row per appliance of every selected room, all under the same sceneId.
     * With action "UPDATE_SCENE" it also works out each row's six-character flagStatus by
     * comparing it with what the scene already holds.
     */
    fun upsertScene(selectedRooms: ArrayList<RoomData>, sceneTimestamp: String, sceneName: String,
                    sceneImage: String, flagStatus: String, favourite: Int, action: String) {
        Log.e("sceneData==", "in upsertScene() KEY_NAME =${sceneName} KEY_SCENE_ID =${sceneTimestamp} " +
                "KEY_IMAGE_DETAIL =${sceneImage} KEY_FLAG_STATUS =${flagStatus} KEY_FAVOURITE =$favourite")
        // An empty room list does nothing, and no transaction is started.
        if (selectedRooms.isNotEmpty() && selectedRooms.size > 0) {
            // All rows for the scene are committed together at setTransactionSuccessful below, so
            // the inserts and flag updates land as one unit.
            database.beginTransaction()
            // One ContentValues is reused for every row. The scene fields are put again for each
            // room, and each appliance overwrites applianceStatus, serialNumber and applianceId
            // before its insert.
            val values = ContentValues()
            for (p in selectedRooms.indices) {
                values.put("sceneId", sceneTimestamp)
                values.put("name", sceneName)
                values.put("imageDetail", sceneImage)
                values.put("flagStatus", flagStatus)
                values.put("favourite", favourite)
                // iterate the appliance types of this room and their appliance lists
                for (i in selectedRooms[p].applTypeArrayList.indices) {
                    val applianceDetailList =
                        (selectedRooms[p].applTypeArrayList[i] as ApplTypeRoomModel).applianceDetailList
                    for (a in applianceDetailList.indices) {
                        var flag: String
                        if (action == "UPDATE_SCENE") {
                            // A status whose first character is 'a' is never inserted below. If
                            // such an appliance already has a row in this scene, only that row's
                            // flag is changed, by a direct update. An empty applianceStatus throws
                            // here.
                            if (applianceDetailList[a].applianceStatus[0] == 'a') {
                                // look up the status stored for this appliance in the scene
                                val existingAppStat =
                                    getSceneApplianceStatus(sceneTimestamp, applianceDetailList[a].applianceId)
                                Log.e("sss==", " existingAppStat = $existingAppStat" +
                                        " appId = ${applianceDetailList[a].applianceId}")
                                if (existingAppStat.isNotEmpty()) {
                                    // appliance already stored for this scene: set flag position 5 to '2'
                                    flag =
                                        getSceneAppFlagStatusFromSceneIdAndAppId(sceneTimestamp,
                                            applianceDetailList[a].applianceId)
                                    // "000000" is the default when no flag is stored: six
                                    // positions, 0 to 5.
                                    if (flag.isEmpty()) flag = "000000"
                                    // Only position 5 changes. For example, a stored "011000"
                                    // becomes "011002".
                                    flag = put(flag, 5, '2')
                                    updateFlagForSceneAppliance(sceneTimestamp, flag,
                                        applianceDetailList[a].applianceId)
                                }
                            } else {
                                // compare the stored status with the new one
                                val appCurrStatus = getSceneApplianceStatus(sceneTimestamp,
                                    applianceDetailList[a].applianceId)
                                Log.e("sceneData==", "appId =${applianceDetailList[a].applianceId} " +
                                        "appCurrStatus =${appCurrStatus}")
                                // An empty stored status means this appliance has no row yet for
                                // this scene.
                                if (appCurrStatus.isEmpty()) {
                                    // appliance not yet stored for this scene: it is a new appliance
                                    val otherAppliancesFlagStatus =
                                        getSingleSceneEntryForSceneId(sceneTimestamp).flagStatus
                                    flag =
                                        getSceneAppFlagStatusFromSceneIdAndAppId(sceneTimestamp,
                                            applianceDetailList[a].applianceId)
                                    Log.e("scene==",
                                        "in UPDARE_SCENE if (appCurrStatus.isEmpty()) existFlagStat = $flag anotherAppFlag = $otherAppliancesFlagStatus")
                                    if (flag.isEmpty()) flag = "000000"
                                    // set flag positions 1 and 2 from the scene's and the other appliances' flags
                                    if (flagStatus[1] == '1' || otherAppliancesFlagStatus[1] == '1')
                                        flag = put(flag, 1, '1')
                                    if (flagStatus[2] == '1' || otherAppliancesFlagStatus[1] == '1')
                                        flag = put(flag, 2, '1')
                                    // now set flag position 5 for this newly added appliance
                                    flag = put(flag, 5, '1')

                                    // In UPDATE_SCENE every inserted (non-'a') appliance passes
                                    // through one of these three branches, and each rewrites
                                    // flagStatus. So a flag from the previous appliance never
                                    // carries into this row.
                                    values.put("flagStatus", flag)
                                    Log.e("sceneData==", "NEW APP ADDEDIN EXISTING SCENE so newAppAddFlag =${flag}")
                                } else if (appCurrStatus == applianceDetailList[a].applianceStatus) {
                                    // status unchanged: keep the stored flag, carrying over positions 1 and 2
                                    flag = getSceneAppFlagStatusFromSceneIdAndAppId(sceneTimestamp,
                                        applianceDetailList[a].applianceId)
                                    if (flag.isEmpty()) flag = "000000"
                                    // Positions 1 and 2 are only ever set to '1' here, never
                                    // cleared. A stored '1' survives even when flagStatus has '0'
                                    // there.
                                    if (flagStatus[1] == '1') flag = put(flag, 1, '1')
                                    if (flagStatus[2] == '1') flag = put(flag, 2, '1')
                                    values.put("flagStatus", flag)
                                    Log.e("scene==", "else appStatusDb = $appCurrStatus " +
                                            "newStatus = ${applianceDetailList[a].applianceStatus} " +
                                            " flagStatus = ${values.get("flagStatus")}")
                                } else {
                                    // status is changed for an appliance
                                    flag = getSceneAppFlagStatusFromSceneIdAndAppId(sceneTimestamp,
                                        applianceDetailList[a].applianceId)
                                    if (flag.isEmpty()) flag = "000000"
                                    // carry over flag positions 1 and 2 from the scene's flag
                                    if (flagStatus[1] == '1') flag = put(flag, 1, '1')
                                    if (flagStatus[2] == '1') flag = put(flag, 2, '1')
                                    // now set flag position 3
                                    flag = put(flag, 3, '1')
                                    values.put("flagStatus", flag)
                                    Log.e(
                                        "sceneData==", "currStatus = $appCurrStatus " +
                                                "changedStatus =${applianceDetailList[a].applianceStatus} " +
                                                "APP STATUS CHANGED so updateStatusFlag =${flag}")
                                }
                            }
                        }
                        // statuses starting with 'a' are not stored
                        if (applianceDetailList[a].applianceStatus[0] != 'a') {
                            // now insert the scene appliance and its details into the table
                            values.put("applianceStatus", applianceDetailList[a].applianceStatus)
                            values.put("serialNumber", applianceDetailList[a].serialNumber)
                            values.put("applianceId", applianceDetailList[a].applianceId)
                            try {
                                // CONFLICT_NONE lets a constraint failure throw, and the catch
                                // turns it into an update of the existing row keyed by sceneId and
                                // applianceId. Any other exception from the insert also ends up as
                                // that update.
                                database.insertWithOnConflict("sceneData", null, values,
                                    SQLiteDatabase.CONFLICT_NONE)
                            } catch (e: Exception) {
                                val args = "sceneId = ? and applianceId = ?"
                                database.update("sceneData", values, args,
                                    arrayOf(sceneTimestamp, applianceDetailList[a].applianceId.toString()))
                            }
                            Log.e("sceneData==", " KEY_ROOM_ID = ${applianceDetailList[a].roomId} " +
                                    "KEY_SERIAL_NUMBER = ${applianceDetailList[a].serialNumber} " +
                                    "KEY_APPLIANCE_ID = ${applianceDetailList[a].applianceId} " +
                                    "KEY_APPLIANCE_STATUS = ${applianceDetailList[a].applianceStatus}")
                        }
                    }
                }
            }

            // The transaction is marked successful only after every room has been written.
            // endTransaction then commits.
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Inserts a scene controller, or on failure updates the row matching its applianceId and
     * touchType. assignedSceneId is stored in the assignedSceneTimestamp column.
     */
    fun upsertSceneController(sceneController: SceneController) {
        val values = contentValuesOf(
                "serialNumber" to sceneController.serialNumber,
                "switchNumber" to sceneController.switchNumber,
                "assignedSceneTimestamp" to sceneController.assignedSceneId,
                "flagStatus" to sceneController.flagStatus,
                "applianceId" to sceneController.applianceId,
                "touchType" to sceneController.touchType
        )
        Log.d("DatabaseManager", "upsert == $sceneController")
        try {
            database.insertWithOnConflict("sceneController", null, values,
                SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            val applianceId = sceneController.applianceId
            val touchType = sceneController.touchType
            val args = "applianceId = ? AND touchType = ?"
            database.update("sceneController", values, args,
                arrayOf(applianceId.toString(), touchType.toString()))
        }
        Log.e("sceneControlller==",
            "in upsertSceneController switchNo = ${sceneController.switchNumber} flagStatus = ${sceneController.flagStatus}")
    }

    /**
     * Inserts one scene/appliance row, or on failure updates the row keyed by sceneId and
     * applianceId.
     */
    fun upsertSceneData(scene: SceneData) {
        val values = contentValuesOf(
                "sceneId" to scene.sceneId,
                "name" to scene.name,
                "imageDetail" to scene.image,
                "applianceStatus" to scene.applianceStatus,
                "serialNumber" to scene.serialNumber,
                "flagStatus" to scene.flagStatus,
                "applianceId" to scene.applianceId,
                "favourite" to scene.favourite
        )
        Log.e("delete==", "KEY_SCENE_ID = ${scene.sceneId}  KEY_NAME = ${scene.name} ")
        Log.d("DatabaseManager", "upsert == $scene")
        try {
            val res =
                database.insertWithOnConflict("sceneData", null, values,
                    SQLiteDatabase.CONFLICT_NONE)
            Log.e("sceneData==", "insertion res = $res")
        } catch (e: Exception) {
            val sceneId = scene.sceneId
            val applianceId = scene.applianceId
            val args = "sceneId = ? and applianceId = ?"
            database.update("sceneData", values, args,
                arrayOf(sceneId.toString(), applianceId.toString()))
        }
    }

    /**
     * Writes one scheduleData row per selected appliance. Each row commits on its own, since no
     * transaction is opened. An empty list writes nothing.
     */
    fun upsertSchedule(scheduleData: ScheduleData, selectedAppList: ArrayList<ApplianceData>, scheduleAction: String, mMode: Int) {
        Log.e("scheduleData==", "in upsertSchedule() KEY_NAME =${scheduleData.name} KEY_SCHEDULE_ID =${scheduleData.scheduleId} " +
                "KEY_EXECUTION_DAY =${scheduleData.executionDay} KEY_ENABLED =${scheduleData.enabled} " +
                "KEY_EXECUTION_TIME =${scheduleData.executionTime} KEY_FLAG_STATUS =${scheduleData.flagStatus}" +
                " KEY_SCENE_ID =${scheduleData.sceneId}")
        var flag: String

        for (j in selectedAppList.indices) {
            // A fresh ContentValues per appliance, so one appliance's flag never leaks into the
            // next row.
            val values = ContentValues()
            values.put("name", scheduleData.name)
            values.put("scheduleId", scheduleData.scheduleId)
            values.put("executionDay", scheduleData.executionDay)
            values.put("enabled", scheduleData.enabled)
            values.put("executionTime", scheduleData.executionTime)
            values.put("flagStatus", scheduleData.flagStatus)
            values.put("sceneId", scheduleData.sceneId)
            values.put("scheduleType", scheduleData.scheduleType)
            values.put("applianceId", selectedAppList[j].applianceId)
            values.put("applianceStatus", selectedAppList[j].applianceStatus)
            values.put("serialNumber", selectedAppList[j].serialNumber)
            // Flag bookkeeping runs only for "UPDATE_SCHEDULE" in mode 100. An unchanged status
            // keeps scheduleData.flagStatus exactly as it was put above.
            if (scheduleAction == "UPDATE_SCHEDULE" && mMode == 100) {
                if (selectedAppList[j].applianceStatus[0] == 'a') {
                    // look up the status stored for this appliance in the schedule
                    val existingAppStat =
                        getScheduleApplianceStatus(scheduleData.scheduleId,
                            selectedAppList[j].applianceId)
                    Log.e("sss==", " existingAppStat = $existingAppStat" +
                            " appId = ${selectedAppList[j].applianceId}")
                    if (existingAppStat.isNotEmpty()) {
                        // appliance already stored for this schedule: mark it with flag "000002"
                        flag = "000002"
                        updateFlagForScheduleAppliance(scheduleData.scheduleId, flag,
                            selectedAppList[j].applianceId)
                    }
                } else {
                    // compare the stored status with the new one
                    val appCurrStatus = getScheduleApplianceStatus(scheduleData.scheduleId,
                        selectedAppList[j].applianceId)
                    Log.e("scheduleData==", "appId =${selectedAppList[j].applianceId} " +
                            "currAppStatus =${appCurrStatus}")
                    if (appCurrStatus.isEmpty()) {
                        // appliance not yet stored for this schedule: set flag position 5
                        flag = put(scheduleData.flagStatus, 5, '1')
                        values.put("flagStatus", flag)
                        Log.e("scheduleData==", "NEW APP ADDEDIN EXISTING SCENE so newAppAddFlag =${flag}")
                    } else if (appCurrStatus != selectedAppList[j].applianceStatus) {
                        // status is changed for an appliance: set flag position 2
                        flag = put(scheduleData.flagStatus, 2, '1')
                        values.put("flagStatus", flag)
                        Log.e("scheduleData==",
                            "currStatus = $appCurrStatus changedStatus =${selectedAppList[j].applianceStatus}" +
                                    " APP STATUS CHANGED so updateStatusFlag =${flag}")
                    }
                }
            }
            // in mode 100 statuses starting with 'a' are not stored; mode 110 stores every appliance
            if ((mMode == 100
                        && selectedAppList[j].applianceStatus[0] != 'a')
                || mMode == 110) {
                // Add this appliance status to the table
                Log.e("scheduleData==",
                    "KEY_APPLIANCE_ID = ${selectedAppList[j].applianceId} " +
                            "KEY_APPLIANCE_STATUS =${selectedAppList[j].applianceStatus} " +
                            "KEY_SERIAL_NUMBER =${selectedAppList[j].serialNumber}")
                try {
                    // A failed insert falls back to updating the row keyed by scheduleId and
                    // applianceId.
                    database.insertWithOnConflict("scheduleData", null, values,
                        SQLiteDatabase.CONFLICT_NONE)
                } catch (e: Exception) {
                    database.update("scheduleData", values, "scheduleId = ? AND applianceId = ?",
                        arrayOf(scheduleData.scheduleId.toString(), selectedAppList[j].applianceId.toString()))
                }
            }
        }
    }

    /**
     * Inserts one schedule/appliance row, or on failure updates the row keyed by scheduleId and
     * applianceId.
     */
    fun upsertScheduleData(schedule: ScheduleData) {
        val values = contentValuesOf(
                "name" to schedule.name,
                "scheduleId" to schedule.scheduleId,
                "applianceId" to schedule.applianceId,
                "applianceStatus" to schedule.applianceStatus,
                "serialNumber" to schedule.serialNumber,
                "executionDay" to schedule.executionDay,
                "enabled" to schedule.enabled,
                "executionTime" to schedule.executionTime,
                "scheduleType" to schedule.scheduleType,
                "flagStatus" to schedule.flagStatus,
                "sceneId" to schedule.sceneId
        )
        Log.d("DatabaseManager", "upsert == $schedule")
        try {
            database.insertWithOnConflict("scheduleData", null, values,
                SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            val args = "scheduleId = ? and applianceId = ?"
            database.update("scheduleData", values, args,
                arrayOf(schedule.scheduleId.toString(), schedule.applianceId.toString()))
        }
    }


    /**
     * Inserts the UIData row for this deviceId, or on failure updates it. The positions and
     * showRoomFavourites go into the scenePosition, roomPosition and keyRoomFavourites columns.
     */
    fun upsertUiData(uiDataModel: UiDataModel) {
        val values = contentValuesOf(
                "deviceId" to uiDataModel.deviceId,
                "selectedTheme" to uiDataModel.selectedTheme,
                "roomLayoutType" to uiDataModel.roomLayoutType,
                "sceneLayoutType" to uiDataModel.sceneLayoutType,
                "scenePosition" to uiDataModel.scenePositions,
                "roomPosition" to uiDataModel.roomPositions,
                "roomShowQuickButton" to uiDataModel.roomShowQuickBtn,
                "roomShowToolbar" to uiDataModel.roomShowToolbar,
                "keyRoomFavourites" to uiDataModel.showRoomFavourites
        )
        Log.d("DatabaseManager", "in upsertUiData upsert == $uiDataModel")
        try {
            database.insertWithOnConflict("UIData", null, values,
                SQLiteDatabase.CONFLICT_NONE)
            // This is logged only when the insert did not throw.
            Log.d("DatabaseManager", "upsert , UI data inserted successfully")
        } catch (e: Exception) {
            val args = "deviceId = ?"
            database.update("UIData", values, args, arrayOf(uiDataModel.deviceId.toString()))
            Log.d("DatabaseManager", "upsert , UI data updated successfully")
        }
    }

    /**
     * Writes to the roomData table, keyed by roomId on the update fallback.
     */
    fun upsertWidgetApplianceData(roomData: RoomData) {
        val values = contentValuesOf(
                "roomId" to roomData.roomId,
                "name" to roomData.name,
                "imageDetail" to roomData.imageDetail,
                "imageFromGallery" to roomData.imageFromGallery,
                "backgroundColor" to roomData.backgroundColor,
                "flagStatus" to roomData.flagSatus,
                "applianceOrder" to roomData.applianceOrder,
                "favouriteScene" to roomData.favouriteScene
        )
        Log.d("DatabaseManager", "upsert == $roomData")
        try {
            database.insertWithOnConflict("roomData", null, values,
                SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            val roomId = roomData.roomId
            val args = "roomId = ?"
            database.update("roomData", values, args, arrayOf(roomId.toString()))
        }
    }

    /**
     * One tableApplianceWidget row per widgetId. A failed insert overwrites that widget's
     * appliance and status.
     */
    fun upsertWidgetApplianceData(data: WidgetApplianceDataModel) {
        val values = contentValuesOf(
            "widgetId" to data.widgetId,
            "applianceId" to data.applianceId,
            "applianceStatus" to data.applianceStatus)
        try {
            database.insertWithOnConflict("tableApplianceWidget", null, values, SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            val args = "widgetId = ?"
            database.update("tableApplianceWidget", values, args, arrayOf(data.widgetId.toString()))
        }
    }

    companion object
}
