package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.models.UiDataModel

/**
 * Reads schedules, master serial numbers, UI settings, module counts and profile flags. Each
 * method opens its own cursor, closes it before returning, and builds new result objects on every
 * call.
 */
class DatabaseManager() {

    /**
     * Every method reads this, so calling any of them before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ourDatabase: SQLiteDatabase

    @SuppressLint("Recycle")
    fun getAllScheduleForApplianceId(applianceId: String, scheduleId: String): ArrayList<ScheduleData> {

        // Rows whose flagStatus begins or ends with the character 2 are left out. A NULL
        // flagStatus makes NOT LIKE yield NULL, so those rows are never returned either.
        var query = "SELECT * FROM scheduleData WHERE flagStatus " +
                " NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                "AND applianceId = ?"
        val args = arrayListOf(applianceId)

        // "NA" means exclude nothing. Any other value, including "na" since equals is
        // case-sensitive, is treated as a scheduleId to leave out.
        if (!scheduleId.equals("NA")) {
            // The clause and its argument are added together so the placeholders and the bound
            // values stay in the same order.
            query += " AND scheduleId != ?"
            args.add(scheduleId)
        }

        val cursor = ourDatabase.rawQuery(query, args.toTypedArray())

        val scheduleList = ArrayList<ScheduleData>()

        // An empty result gives an empty list, never null.
        if(cursor.count>0){
            while (cursor.moveToNext()){
                val data = ScheduleData()
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))

                scheduleList.add(data)
            }
        }


        cursor.close()
        return scheduleList
    }

    @SuppressLint("Recycle")
    fun getAllScheduleForScene(sceneId: String, scheduleId: String): ArrayList<ScheduleData> {
        var query = "SELECT * FROM scheduleData WHERE flagStatus " +
                " NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                "AND sceneId = ?"
        val args = arrayListOf(sceneId)

        if (!scheduleId.equals("NA")) {
            query += " AND scheduleId != ?"
            args.add(scheduleId)
        }

        val cursor = ourDatabase.rawQuery(query, args.toTypedArray())

        val scheduleList = ArrayList<ScheduleData>()

        if(cursor.count>0){
            while (cursor.moveToNext()) {
                val data = ScheduleData()
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))


                scheduleList.add(data)
            }
        }

        cursor.close()
        return scheduleList
    }

    /**
     * Unlike the two methods above, scheduleId is always bound here, so "NA" only excludes a
     * schedule whose id is literally "NA". Only rows with enabled = '1' are returned.
     */
    fun getAllScheduleForSerialNumber(serialNumber: String, scheduleId: String): ArrayList<ScheduleData>{
        val query = "SELECT * FROM scheduleData WHERE flagStatus " +
                " NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                "AND serialNumber = ?" +
                " AND enabled = '1' and scheduleId != ?"

        val cursor = ourDatabase.rawQuery(query, arrayOf(serialNumber, scheduleId))

        val scheduleList = ArrayList<ScheduleData>()

        if(cursor.count>0){
            while (cursor.moveToNext()) {
                val data = ScheduleData()
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))


                scheduleList.add(data)
            }
        }

        cursor.close()
        return scheduleList
    }

    /**
     * Gives at most one row per name from getDistinctScheduleNames, in that list's order. A name
     * whose rows are all excluded by the flagStatus filter adds nothing.
     */
    fun getAllScheduleList(): ArrayList<ScheduleData> {
        val scheduleList = ArrayList<ScheduleData>()
        val distinctScheNamesList = getDistinctScheduleNames()

        Log.e("sche==","distinctScheNamesList ="+distinctScheNamesList)

        if(distinctScheNamesList.size>0){
            // This runs one query per name, so the cost grows with the number of distinct names.
            for(indx in 0..( distinctScheNamesList.size - 1)){
                val scheduleName = distinctScheNamesList[indx]

                // There is no ORDER BY, so SQLite does not define which matching row LIMIT 1 picks
                // when a name has several.
                val query = "SELECT * from scheduleData WHERE name = ?" +
                        " AND flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' Limit 1"

                val cursor = ourDatabase.rawQuery(query, arrayOf(scheduleName))

                if(cursor.count>0){

                    if(cursor.moveToFirst()){
                        val data = ScheduleData()
                        data.name = cursor.getString(cursor.getColumnIndex("name"))
                        data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                        data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                        data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                        data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                        data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                        data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                        data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                        data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                        data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                        data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))

                        Log.e("sche==","name ="+data.name+" applianceId ="+data.applianceId)


                        scheduleList.add(data)
                    }
                }
                cursor.close()
            }
        }

        return scheduleList
    }

    fun getAllSchedulesForSerialNumber(serialNumber: String): ArrayList<ScheduleData>{
        val query = "SELECT * FROM scheduleData WHERE flagStatus " +
                " NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                "AND serialNumber = ? AND enabled = '1'"

        val cursor = ourDatabase.rawQuery(query, arrayOf(serialNumber))

        val scheduleList = ArrayList<ScheduleData>()

        if(cursor.count>0){
            while (cursor.moveToNext()) {
                val data = ScheduleData()
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                data.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                data.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))


                scheduleList.add(data)
            }
        }

        cursor.close()
        return scheduleList
    }

    //get all serialNumbers
    fun getAllSerialNumbers(): ArrayList<String> {
        val query = "SELECT serialNumber FROM master"

        val cursor =ourDatabase.rawQuery(query,null)

        val serialNumberList = ArrayList<String>()

        if(cursor.count>0){
            while (cursor.moveToNext()){
                val serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                serialNumberList.add(serialNumber)
            }
        }

        cursor.close()
        return serialNumberList
    }

    //get serialNumbers and macIds of all masters
    fun getAllSerialNumbersAndMacIdData(): ArrayList<Master> {
        // Only serialNumber and macId are filled in. Other Master fields keep their defaults.
        val query = "SELECT serialNumber,macId FROM master"

        val cursor =ourDatabase.rawQuery(query,null)

        val masterSrNumbersList = ArrayList<Master>()

        if(cursor.count>0){
            while (cursor.moveToNext()){
                val master = Master()
                master.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                master.macId = cursor.getString(cursor.getColumnIndex("macId"))
                masterSrNumbersList.add(master)
            }
        }

        cursor.close()
        return masterSrNumbersList
    }


    //get all serialNumbers, whose serial number is not this one
    fun getAllSerialNumbersExcluding(excludingSrNum: String): ArrayList<String> {
        // The excluded value is used as a LIKE pattern, so % and _ inside it act as wildcards and
        // ASCII letters match case-insensitively. Rows with a NULL serialNumber are also left out.
        val query = "SELECT serialNumber FROM master WHERE serialNumber NOT LIKE ?"

        val cursor =ourDatabase.rawQuery(query, arrayOf(excludingSrNum))

        val serialNumberList = ArrayList<String>()

        if(cursor.count>0){
            while (cursor.moveToNext()){
                serialNumberList.add(cursor.getString(cursor.getColumnIndex("serialNumber")))
            }
        }

        // Closing is wrapped so that a failure here still returns the list already collected.
        try {
            cursor.close()
        }catch (e: Exception){
        }
        return serialNumberList
    }

    fun getAllUIData(): UiDataModel{
        val query = "SELECT * from UIData"

        val cursor = ourDatabase.rawQuery(query,null)

        val uiDataModel = UiDataModel()

        // If UIData holds several rows, the last row read overwrites the earlier values. An empty
        // table returns a UiDataModel with its default values.
        if(cursor.count>0){
            while (cursor.moveToNext()){
                uiDataModel.deviceId =cursor.getString(cursor.getColumnIndex("deviceId"))
                uiDataModel.scenePositions = cursor.getString(cursor.getColumnIndex("scenePosition"))
                uiDataModel.roomPositions = cursor.getString(cursor.getColumnIndex("roomPosition"))
                uiDataModel.selectedTheme = cursor.getString(cursor.getColumnIndex("selectedTheme"))
                uiDataModel.sceneLayoutType = cursor.getString(cursor.getColumnIndex("sceneLayoutType"))
                uiDataModel.roomLayoutType = cursor.getString(cursor.getColumnIndex("roomLayoutType"))
                uiDataModel.roomShowQuickBtn = cursor.getInt(cursor.getColumnIndex("roomShowQuickButton"))
                uiDataModel.roomShowToolbar = cursor.getInt(cursor.getColumnIndex("roomShowToolbar"))
                uiDataModel.showRoomFavourites = cursor.getInt(cursor.getColumnIndex("keyRoomFavourites"))
            }
        }

        try {
            cursor.close()
        }catch (e: Exception){
            e.printStackTrace()
        }


        return uiDataModel
    }

    //get all different wifi stored in database
    fun getAllWifi() : ArrayList<String>{
        // DISTINCT merges masters that share a wifiName into a single entry.
        val query = "select distinct wifiName from master"
        val cursor = ourDatabase.rawQuery(query,null)

        val wifiList = ArrayList<String>()

        if(cursor.count>0){
            while (cursor.moveToNext()){
                wifiList.add(cursor.getString(cursor.getColumnIndex("wifiName")))
            }
        }

        try {
            cursor.close()
        } catch (e : Exception){
            e.printStackTrace()
        }

        return wifiList
    }

    /**
     * appType names both the selected column and the column read back, so the same string must be
     * used for both. The result is 0 when no row matches the serial number, and the last row's
     * value when several rows match.
     */
    fun getAppCountFromSerialNumber(serialNumber: String, appType: String): Int{
        // appType is a column name and cannot be bound as an argument
        val query = "select "+ appType +" from moduleType WHERE serialNumber = ?"

        val cursor = ourDatabase.rawQuery(query, arrayOf(serialNumber))

        var appCount = 0
        if(cursor.count>0){
            while (cursor.moveToNext()){
                appCount = cursor.getInt(cursor.getColumnIndex(appType))
            }
        }

        try {
            cursor.close()
        } catch (e: Exception){
            e.printStackTrace()
        }

        return appCount
    }

    fun getAppForceExecutionValues() : Profile{
        val query = "select appForceLocal, appForceIot from profile"

        val cursor = ourDatabase.rawQuery(query,null)
        val profile = Profile()

        // Every row overwrites the previous values, so only the last row's flags are kept. An
        // empty profile table returns a Profile with its default values.
        while (cursor.moveToNext()){
            profile.appForceLocal = cursor.getInt(cursor.getColumnIndex("appForceLocal"))
            profile.appForceIot = cursor.getInt(cursor.getColumnIndex("appForceIot"))
        }

        try {
            cursor.close()
        } catch (e: Exception){
            e.printStackTrace()
        }

        return profile
    }

}
