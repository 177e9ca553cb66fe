package com.syroza.internetofthings.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData

/**
 * Query helpers over the sceneData, sceneController and scheduleData tables. Every value is passed
 * as a bound argument, and each method closes its cursor before returning.
 */
class DatabaseManager {
    private lateinit var database : SQLiteDatabase

    /**
     * Returns "" when no row has this sceneId. When several do, the last row read is returned.
     */
    fun getSceneImageFromSceneId(sceneId : String) : String{
        val cursor = database.rawQuery("select imageDetail from sceneData where sceneId = ?", arrayOf(sceneId))
        var detail = ""
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                detail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            }
        }
        // A failure in close is logged and swallowed, so the value already read is still returned.
        try {
            cursor.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return detail
    }

    fun getSceneNameAndImageFromSceneId(sceneId: String) : SceneData {
        val cursor = database.rawQuery("select name,imageDetail from sceneData where sceneId = ?", arrayOf(sceneId))
        // sceneId is assigned only inside the loop, so with no matching row every field keeps the
        // SceneData defaults. When several rows match, the last one wins.
        val data = SceneData()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                data.sceneId = sceneId
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
            }
        }
        try {
            cursor.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Returns "" when no row has this sceneId. When several do, the last row read is returned.
     */
    fun getSceneNameFromSceneId(sceneId : String) : String{
        val cursor = database.rawQuery("select name from sceneData where sceneId = ?", arrayOf(sceneId))
        var name = ""
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                name = cursor.getString(cursor.getColumnIndex("name"))
            }
        }
        try {
            cursor.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return name
    }
    /**
     * Returns one SceneController per row for this serial number, ordered by applianceId. The list
     * is empty when none match.
     */
    fun getSceneSwitchData(serialNumber: String): ArrayList<SceneController> {
        val cursor =
            database.rawQuery("select * FROM sceneController WHERE serialNumber = ? ORDER BY applianceId", arrayOf(serialNumber))
        val response = ArrayList<SceneController>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = SceneController()
                data.assignedSceneId = cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.switchNumber = cursor.getInt(cursor.getColumnIndex("switchNumber"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.touchType = cursor.getInt(cursor.getColumnIndex("touchType"))
                response.add(data)
            }
        }
        try {
            cursor?.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return response
    }
    fun getScenesData(applianceId: String) : ArrayList<SceneData> {
        // applianceId is matched with LIKE, so '%' and '_' inside it act as wildcards and ASCII
        // letters match without regard to case. Only rows whose flagStatus starts with 2 are left
        // out. A flagStatus ending in 2 is still returned, unlike in getScenesDataAsPerAppId.
        val cursor = database.rawQuery("SELECT * from sceneData WHERE applianceId like ? and flagStatus not like '2%'", arrayOf(applianceId))
        val data = ArrayList<SceneData>()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                val obj = SceneData()
                obj.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                obj.name = cursor.getString(cursor.getColumnIndex("name"))
                obj.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                obj.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                obj.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                obj.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                obj.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                obj.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
                data.add(obj)
            }
        }
        cursor.close()
        return data
    }
    fun getScenesDataAsPerAppId(applianceId: String) : ArrayList<SceneData> {
        // Uses the same LIKE match on applianceId as getScenesData, but also drops a row when its
        // flagStatus ends with 2, not only when it starts with 2.
        val cursor = database.rawQuery(
            "SELECT * from sceneData WHERE applianceId like ? AND flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2'", arrayOf(applianceId))
        val data = ArrayList<SceneData>()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                val obj = SceneData()
                obj.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                obj.name = cursor.getString(cursor.getColumnIndex("name"))
                obj.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                obj.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                obj.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                obj.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                obj.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                obj.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
                data.add(obj)
            }
        }
        cursor.close()
        return data
    }
    /**
     * Uses the same filter as getScheduleApplianceStatus. Returns "" when no live row matches, and
     * the last row read when several do.
     */
    fun getScheduleAppStatusFromScheduleIdAndAppId(scheduleId : String, appId: String) : String {
        val cursor = database.rawQuery(
            "SELECT applianceStatus FROM scheduleData WHERE scheduleId = ?" +
                    " AND applianceId = ? AND flagStatus NOT LIKE '%2' AND flagStatus NOT LIKE '2%'", arrayOf(scheduleId, appId))
        var applianceStatus = ""
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            }
        }
        try {
            cursor.close()
        } catch (e : Exception){}
        return applianceStatus
    }
    /**
     * Only rows whose flagStatus neither starts nor ends with 2 are listed.
     */
    fun getScheduleApplianceIdList(scheduleId: String): ArrayList<String> {
        val cursor = database.rawQuery("SELECT applianceId FROM scheduleData WHERE scheduleId = ? AND flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' ", arrayOf(scheduleId))
        val data = ArrayList<String>()
       if(cursor.count > 0){
           while (cursor.moveToNext()){
               data.add(cursor.getString(cursor.getColumnIndex("applianceId")))
           }
       }
        cursor.close()
        return data
    }
    fun getScheduleApplianceIdsForDeletion(scheduleId: String): ArrayList<String>{
        // This is the exact complement of the flagStatus filter in getScheduleApplianceIdList, so
        // only rows whose flagStatus starts or ends with 2 come back. The parentheses are needed
        // because AND binds tighter than OR. Without them the scheduleId test would apply only to
        // the second pattern.
        val cursor = database.rawQuery("SELECT applianceId from scheduleData WHERE  (flagStatus  " +
                "LIKE '2%' OR flagStatus  LIKE '%2') AND scheduleId  = ?", arrayOf(scheduleId))
        val response = ArrayList<String>()
        if(cursor != null && cursor.count > 0){
            while (cursor.moveToNext()){
                response.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor?.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return response
    }
    /**
     * Skips rows whose flagStatus starts or ends with 2. Returns "" when none remain, and the last
     * row read when several do.
     */
    fun getScheduleApplianceStatus(scheduleId: String, applianceId:String) : String {
        val cursor = database.rawQuery("select applianceStatus from scheduleData where scheduleId = ? AND applianceId = ? AND flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2'", arrayOf(scheduleId, applianceId))
        var applianceStatus = ""
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            }
        }
        try {
            cursor.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return applianceStatus
    }
    fun getScheduleData(scheduleEvent: Int, scheduleId: String): ArrayList<ScheduleData> {
        // Any event other than 1 to 4 yields no cursor and an empty list
        val cursor : Cursor? = when(scheduleEvent){
            // Event 1 takes a flagStatus starting with 1 and not ending with 2. Event 2 takes any
            // starting with 2, event 3 takes every row of the schedule, and event 4 takes any
            // ending with 2. A flagStatus that both starts and ends with 2 appears under both
            // events 2 and 4.
            1->{
                database.rawQuery("SELECT * from scheduleData WHERE  flagStatus LIKE '1%' AND flagStatus NOT LIKE '%2' AND scheduleId = ?",
                        arrayOf(scheduleId))
            }
            2->{
                database.rawQuery("SELECT * from scheduleData WHERE  flagStatus LIKE '2%' AND scheduleId = ?",
                        arrayOf(scheduleId))
            }
            3->{
                database.rawQuery("SELECT * FROM scheduleData WHERE scheduleId = ?",
                        arrayOf(scheduleId))
            }
            4 ->{
                database.rawQuery("SELECT * from scheduleData WHERE  flagStatus  LIKE '%2' AND scheduleId = ?",
                        arrayOf(scheduleId))
            }
            else -> {
                null
            }
        }
        val data = ArrayList<ScheduleData>()
        if(cursor != null && cursor.count > 0){
            while (cursor.moveToNext()){
                val obj = ScheduleData()
                obj.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                obj.name = cursor.getString(cursor.getColumnIndex("name"))
                obj.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                obj.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                obj.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                obj.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                obj.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                obj.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                obj.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                obj.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                obj.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))
                data.add(obj)
            }
        }
        try {
            cursor?.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return data
    }
    /**
     * Applies the same flagStatus filter as getScheduleApplianceIdList, returning every remaining
     * row of the schedule.
     */
    fun getScheduleDataAsPerScheduleId(scheduleId:String) : ArrayList<ScheduleData> {
        val cursor = database.rawQuery("SELECT * from scheduleData WHERE flagStatus  NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND scheduleId = ?",
                arrayOf(scheduleId))
        val data =ArrayList<ScheduleData>()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                val obj = ScheduleData()
                obj.name = cursor.getString(cursor.getColumnIndex("name"))
                obj.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                obj.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                obj.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                obj.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                obj.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                obj.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                obj.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                obj.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                obj.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                obj.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))
                data.add(obj)
            }
        }
        cursor.close()
        return data
    }
    fun getScheduleDataFromScheduleIdAndAppId(scheduleId: String,appId: String) : ScheduleData{
        // There is no flagStatus filter here, so rows whose flagStatus starts or ends with 2 are
        // returned too, unlike getScheduleApplianceStatus.
        val cursor = database.rawQuery(
            "SELECT * FROM scheduleData WHERE scheduleId = ?" +
                    " AND applianceId = ?", arrayOf(scheduleId, appId))
        // When several rows match, each one overwrites the fields, so the last row read wins. With
        // no match the object keeps the ScheduleData defaults.
        val data = ScheduleData()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            }
        }
        try {
            cursor.close()
        } catch (e : Exception) {}
        return data
    }
}
