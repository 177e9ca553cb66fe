package com.syroza.internetofthings.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData

/**
 * Read-only lookups over the app's SQLite tables. Each method opens its own cursor and closes it
 * before returning.
 */
class DatabaseManager {

    /**
     * Must be assigned before any method runs, otherwise Kotlin throws
     * UninitializedPropertyAccessException on first use.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Gets the distinct schedule ids for a particular flag status filter.
     * @param statusId flag status filter (1 to 4); any other value gives an empty list.
     * @return ArrayList of String containing the scheduleId list
     */
    fun getScheduleDistinctIds(statusId: Int): ArrayList<String> {
        var selectQuery: String? = null
        var cursor: Cursor? = null
        // Any statusId outside 1 to 4 leaves selectQuery null. No query runs and an empty list is
        // returned.
        when (statusId) {
            1 -> selectQuery = "SELECT DISTINCT scheduleId FROM scheduleData WHERE  flagStatus LIKE '1%'"
            2 -> selectQuery = "SELECT DISTINCT scheduleId FROM scheduleData WHERE flagStatus LIKE '2%'"
            // A NULL flagStatus makes NOT LIKE yield NULL, so such rows are left out of status 3
            // as well as 1 and 2.
            3 -> selectQuery = "SELECT DISTINCT scheduleId FROM scheduleData WHERE flagStatus NOT LIKE '1%' AND flagStatus NOT LIKE '2%'"
            // Status 4 is a subset of status 1: a flagStatus starting with 1 and not ending with
            // 2. For example, "11" matches but "12" does not.
            4 -> selectQuery = "SELECT DISTINCT scheduleId FROM scheduleData WHERE  flagStatus LIKE '1%' AND flagStatus NOT LIKE '%2'"
        }

        if (selectQuery != null) {
            cursor = database.rawQuery(selectQuery, null)
        }
        val scheduleId = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {

                scheduleId.add(cursor.getString(cursor.getColumnIndex("scheduleId")))
            }
        }
        // A failure while closing is only logged, so the rows already collected are still
        // returned.
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return scheduleId
    }


    /**
     * Gets the schedule ids assigned to the input scene.
     * @param sceneId of the selected scene.
     * @return ArrayList of String containing the scheduleId list
     */
    fun getScheduleIdListForSceneId(sceneId: String): ArrayList<String> {
        // Rows whose flagStatus starts with 2 are left out. The list may hold duplicates, since
        // there is no DISTINCT.
        val selectQuery = "SELECT scheduleId from scheduleData WHERE sceneId = ?" + " AND flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(selectQuery, arrayOf(sceneId))
        val listOfScheduleIds = ArrayList<String>()
        if (cursor.count > 0) {
            // Iterate through all rows and add to Array List

            while (cursor.moveToNext()) {
                listOfScheduleIds.add(cursor.getString(cursor.getColumnIndex("scheduleId")))
            }
        }
        cursor.close()

        return listOfScheduleIds

    }

    /**
     * Gets the serial Number List from Appliances Table depending on the flag Filter.
     * @param flagStatus Filter for the database (1 or 2); any other value gives an empty list.
     * @return ArrayList of String type containing the list of the serial number of appliances
     */
    fun getSerialNumListFromAppliancesTable(flagStatus: Int): ArrayList<String> {
        var cursor: Cursor? = null

        // Any other flagStatus leaves the cursor null and returns an empty list.
        when (flagStatus) {
            // The third null argument selects the rawQuery overload that takes a
            // CancellationSignal.
            1 -> cursor = database.rawQuery("select distinct serialNumber from appliancesData where flagStatus  LIKE '1%'", null, null)
            2 -> cursor = database.rawQuery("select distinct serialNumber from appliancesData where flagStatus  LIKE '2%'", null, null)
        }

        val serialNumListFromTable = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {
                val serialNumberFromData: String = cursor.getString(cursor.getColumnIndex("serialNumber"))
                serialNumListFromTable.add(serialNumberFromData)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return serialNumListFromTable
    }

    /**
     * Gets the serial numbers that have at least one module of the given type in the moduleType table
     * @param moduleType column name of the module type
     * @return ArrayList<String> of serialNumber's belonging to the given type of module
     */
    fun getSerialNumListFromModuleType(moduleType: String): ArrayList<String> {

        var cursor: Cursor? = null
        val serialNumListFromTable: ArrayList<String>
        // A column name cannot be passed as a ? argument, so moduleType is placed in the SQL text.
        // It must name an existing column of moduleType, otherwise rawQuery throws.
        val selectQueryModule = "select " + moduleType + " , serialNumber from moduleType"

        cursor = database.rawQuery(selectQueryModule, null)

        serialNumListFromTable = ArrayList()
        if (cursor != null && cursor!!.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor!!.moveToNext()) {
                val serialNumFromData = cursor!!.getString(cursor!!.getColumnIndex("serialNumber"))
                val numberOfModule = cursor!!.getInt(cursor!!.getColumnIndex(moduleType))

                // Rows whose count for this module type is zero or negative are skipped.
                if (numberOfModule > 0) {

                    serialNumListFromTable.add(serialNumFromData)
                }

            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return serialNumListFromTable
    }

    /**
     * Gets the serial Number List from SceneController Table depending on the flag Filter.
     * @param flagStatus Filter for the database (1 or 2); any other value gives an empty list.
     * @return ArrayList of String type containing the list of the serial number of switches
     */
    fun getSerialNumListFromSceneControllerTable(flagStatus: Int): ArrayList<String> {
        var cursor: Cursor? = null

        // Any other flagStatus leaves the cursor null and returns an empty list.
        when (flagStatus) {
            1 -> cursor = database.rawQuery("select distinct serialNumber from sceneController where flagStatus  LIKE '1%'", null, null)
            2 -> cursor = database.rawQuery("select distinct serialNumber from sceneController where flagStatus  LIKE '2%'", null, null)
        }

        val serialNumberListFromSceneControllerTable = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {
                val serialNumberFromData: String = cursor.getString(cursor.getColumnIndex("serialNumber"))
                serialNumberListFromSceneControllerTable.add(serialNumberFromData)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return serialNumberListFromSceneControllerTable
    }

    /**
     * Gets the Serial Number from Appliances Table depending on the Appliance Id provided
     * @param appId of the appliance.
     * @return String of the serial number
     */
    fun getSerialNumberFoAppId(appId: String): String {
        var serialNumber = ""
        val cursor = database.rawQuery("select serialNumber from appliancesData where applianceId = ?", arrayOf(appId))
        if (cursor.count > 0) {
            // The loop overwrites on each row, so the last match wins. The result is an empty
            // string when none matches.
            while (cursor.moveToNext()) {
                serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return serialNumber
    }

    /**
     * Gets the Serial Number from master Table depending on the macId provided
     * @param macId MAC id to look up.
     * @return String of the serial number
     */
    fun getSerialNumberForMacId(macId: String): String {

        var serialNumber = ""
        val cursor = database.rawQuery("select serialNumber from master where macId = ?", arrayOf(macId))
        if (cursor.count > 0) {
            // The last matching row wins. The result is an empty string when the macId is not
            // found.
            while (cursor.moveToNext()) {
                serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return serialNumber
    }

    /**
     * Gets the Serial number from master Table for the given devices value
     * @param selectedFooter devices value to look up
     * @return the serial number, or an empty string if none is found or the read fails
     */

    fun getSerialNumberFromDevices(selectedFooter: Int): String {
        // The int is written into a quoted literal, so 3 gives devices = '3'.
        val query = "select serialNumber from master where devices = '" + selectedFooter + "'"
        // use closes the cursor on the early return from inside the block too.
        database.rawQuery(query, null, null).use {
            if (it != null) {
                try {
                    if (it!!.count > 0) {
                        // With several matching rows, only the first serial number is returned.
                        it!!.moveToFirst()
                        return it!!.getString(it!!.getColumnIndex("serialNumber"))
                    }
                } catch (lastException: Exception) {
                    // Read errors fall through to the empty result
                }

            }
        }
        return ""
    }

    /**
     * Gets the serial numbers from master Table whose flag status ends with 1
     * @return ArrayList of String containing the serial numbers
     */
    fun getSerialNumbersToUpdateWarranty(): ArrayList<String> {
        // Matches a flagStatus ending in 1, such as "21" or "1".
        val selectQuery = "SELECT serialNumber FROM master WHERE flagStatus LIKE '%1'"
        val cursor = database.rawQuery(selectQuery, null)
        val listOfSerialNumber = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {

                val serialNumber: String = cursor.getString(cursor.getColumnIndex("serialNumber"))
                listOfSerialNumber.add(serialNumber)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return listOfSerialNumber
    }


    /**
     * Loads one appliance row into an ApplianceData whose fields stay at their defaults when
     * nothing matches.
     */
    fun getSingleAppliance(applianceId: String): ApplianceData {
        // LIKE treats % and _ in applianceId as wildcards and ignores ASCII letter case. Only the
        // first matching row is used. With no match, a default ApplianceData is returned.
        val selectQuery = "SELECT * from appliancesData WHERE applianceId like ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(applianceId))
        val applianceData = ApplianceData()
        if (cursor.count > 0) {
            cursor.moveToFirst()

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
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceData
    }

    /**
     * Gets the Scene data list having appliances belonging to the sceneId depending on the sceneId provided
     * @param sceneId of the current Scene.
     * @return List of sceneData data associated with a particular sceneId
     */
    fun getSingleSceneDataAsPerSceneId(sceneId: String): ArrayList<SceneData> {
        val selectQuery = "SELECT * FROM sceneData where sceneId = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(sceneId))
        // Empty when the scene has no rows.
        var sceneDataList: ArrayList<SceneData> = arrayListOf()
        if (cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {
                val sceneData = SceneData()
                sceneData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                sceneData.name = cursor.getString(cursor.getColumnIndex("name"))
                sceneData.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                sceneData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                sceneData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneData.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
                sceneDataList.add(sceneData)
            }
        }
        cursor.close()
        return sceneDataList
    }

    /**
     * Gets the Scene data belonging to the sceneId depending on the sceneId provided
     * @param sceneId of the current Scene.
     * @return It returns scene data associated with a particular sceneId
     */
    fun getSingleSceneEntryForSceneId(sceneId: String): SceneData {
        // LIMIT 1 makes the loop below run at most once. Rows whose flagStatus starts or ends with
        // 2 are never returned.
        val selectQuery = "SELECT * FROM sceneData WHERE (sceneId = ?" + " AND flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2') LIMIT 1"
        val cursor = database.rawQuery(selectQuery, arrayOf(sceneId))

        // Returned with its default fields when no row matches.
        val sceneData: SceneData = SceneData()

        if (cursor.count > 0) {
            // The query returns at most one row
            while (cursor.moveToNext()) {
                sceneData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                sceneData.name = cursor.getString(cursor.getColumnIndex("name"))
                sceneData.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                sceneData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                sceneData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneData.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))

            }
        }

        cursor.close()

        return sceneData
    }

    /**
     * Gets the sceneSwitch details for a particular specified applianceId and touchType
     * @param applianceId   The applianceId of the particular switch for which details are requested
     * @param touchType     The touchType of the particular switch for which details are requested
     * @return It returns all the details of a particular switch(depending on the applianceId and touchType)
     */
    fun getSingleSceneSwitchData(applianceId: String, touchType: Int): SceneController {
        // applianceId is bound as an argument, while touchType is written into the SQL as a quoted
        // literal.
        val cursor = database.rawQuery("select * FROM " + "sceneController" + " WHERE " +
                "applianceId" + " = ?" + " AND " + "touchType" + " = '" + touchType + "'", arrayOf(applianceId))
        // Returned with its default fields when no row matches.
        val sceneSwitchData = SceneController()
        if (cursor != null && cursor.count > 0) {
            // The last matching row wins
            while (cursor.moveToNext()) {
                sceneSwitchData.assignedSceneId = cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                sceneSwitchData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneSwitchData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneSwitchData.switchNumber = cursor.getInt(cursor.getColumnIndex("switchNumber"))
                sceneSwitchData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneSwitchData.touchType = cursor.getInt(cursor.getColumnIndex("touchType"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sceneSwitchData
    }


    /**
     * Gets the snsToken from snsToken table
     * @return returns the snsToken whatever present in the DB
     */
    fun getSnsToken(): String {
        var snsToken: String = ""
        val cursor = database.rawQuery("SELECT token from " + "snsToken", null)
        if (cursor != null) {
            // The last row read wins. The result is an empty string when the table is empty.
            while (cursor.moveToNext()) {
                snsToken = cursor.getString(cursor.getColumnIndex("token"))

            }
        }
        cursor?.close()
        return snsToken

    }

    /**
     * Returns program data matching @searchString for the given brand
     * @param searchString is the string which is to be searched for
     * @param brand DTH brand to filter on
     * @return sortedProgramModel of programs not yet ended, sorted by start time
     */
    fun getSortedProgramData(searchString: String, brand: String): ArrayList<ProgramModel> {
        // Read once, so the SQL end-time filter and the mIsCurrent test use the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        // The search text is bound three times, once per OR branch, and brand last. The argument
        // array must keep that order. The OR group is bracketed so that the brand, join and
        // end-time conditions apply to every match. For example, "spo" matches a channel named
        // "Sports" in any letter case.
        val selectQuery = "select * from program,dthChannelData  where (channelName like ('%' || ? || '%')"+" COLLATE NOCASE "+" or dthChannelNumber like ('%' || ? || '%')"+" COLLATE NOCASE "+" or programName like ('%' || ? || '%')"+" COLLATE NOCASE) " + " and dthBrand = ? and program.channelName=dthChannelData.dthChannelName and endTimeMili > $currentTimeMillis " + " ORDER BY startTimeMili"
        val cursor = database.rawQuery(selectQuery, arrayOf(searchString, searchString, searchString, brand))
        val sortedProgramModel = ArrayList<ProgramModel>()
        Log.d("DatabaseManager", "DthDataSearch : $searchString CursorSize : " + cursor.count)
        while (cursor.moveToNext()) {
            val mDthEpgModel = ProgramModel()
            mDthEpgModel.mProgramDate = cursor.getString(cursor.getColumnIndex("programDate"))
            mDthEpgModel.mCategory = cursor.getInt(cursor.getColumnIndex("category"))
            mDthEpgModel.mChannelName = cursor.getString(cursor.getColumnIndex("channelName"))
            mDthEpgModel.mProgramName = cursor.getString(cursor.getColumnIndex("programName"))
            mDthEpgModel.mStartTime = cursor.getString(cursor.getColumnIndex("startTime"))
            mDthEpgModel.mEndTime = cursor.getString(cursor.getColumnIndex("endTime"))
            mDthEpgModel.mSynopsis = cursor.getString(cursor.getColumnIndex("synopsis"))
            mDthEpgModel.mActualStartTime = cursor.getString(cursor.getColumnIndex("startTime"))
            mDthEpgModel.mActualEndTime = cursor.getString(cursor.getColumnIndex("endTime"))
            mDthEpgModel.mStartMili = cursor.getLong(cursor.getColumnIndex("startTimeMili"))
            mDthEpgModel.mEndMili = cursor.getLong(cursor.getColumnIndex("endTimeMili"))
            // The query already drops programs with endTimeMili <= now, so this reduces to
            // startTimeMili <= now. For example, start 1000, end 2000 and now 1500 give "yes";
            // start 1600 gives "no".
            mDthEpgModel.mIsCurrent = if (currentTimeMillis <= mDthEpgModel.mEndMili && mDthEpgModel.mStartMili <= currentTimeMillis) "yes" else "no"
            mDthEpgModel.url = cursor.getString(cursor.getColumnIndex("url"))
            mDthEpgModel.epgThumbnailImageURL = cursor.getString(cursor.getColumnIndex("thumbnailUrl"))
            mDthEpgModel.genre = cursor.getString(cursor.getColumnIndex("genre"))
            sortedProgramModel.add(mDthEpgModel)
        }
        cursor.close()
        return sortedProgramModel
    }

}
