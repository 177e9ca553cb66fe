package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData

/**
 * Read-only queries over the sceneData, sceneController and scheduleData tables. Caller values are
 * always bound through ? parameters, and on the normal path each method closes its cursor before
 * returning.
 */
class DatabaseManager {

    /**
     * Must be assigned before any method runs; reading a lateinit property that was never set
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Method used to get scene appliance data
     * @param flag Int
     * @param sceneId String
     * @return  sceneData List of ArrayList
     */
    fun getSceneApplianceData(flag: Int, sceneId: String): ArrayList<SceneData> {
        var cursor: Cursor? = null
        // Only flags 0, 1 and 2 run a query; any other value leaves cursor null and the method
        // returns an empty list. LIKE '%2' matches a flagStatus ending in 2, while '1%' and '2%'
        // match one starting with 1 or 2. For example, "12" is returned for flag 0 only, "21" for
        // flag 2 only, and "22" for both 0 and 2.
        when (flag) {
            0 -> {
                cursor = database.rawQuery(
                    "SELECT * from sceneData"
                            + " WHERE  flagStatus  LIKE '%2' AND "
                            + "sceneId  = ?", arrayOf(sceneId)
                )
            }
            // Rows starting with 1 but ending in 2 are left to flag 0, so "12" never appears here.
            1 -> {
                cursor = database.rawQuery(
                    "SELECT * from sceneData"
                            + " WHERE  flagStatus LIKE '1%' AND "
                            + "flagStatus NOT LIKE '%2' AND "
                            + "sceneId  = ?", arrayOf(sceneId)
                )
            }
            2 -> {
                cursor = database.rawQuery(
                    "SELECT * from sceneData"
                            + " WHERE  flagStatus LIKE '2%' AND "
                            + "sceneId  = ?", arrayOf(sceneId)
                )
            }
        }
        val sceneData: ArrayList<SceneData> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // Only applianceStatus, applianceId and serialNumber are set on each item;
                // sceneId, name and the other fields stay at their defaults.
                val data = SceneData()
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.add(data)
            }
        }
        // A failure while closing is only printed; the list built so far is still returned.
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sceneData
    }

    /**
     * Method used to get scene appliance id of deleted scene
     * @param sceneId String
     * @return applianceIds List of ArrayList
     */
    fun getSceneApplianceIdsForDeletion(sceneId: String): ArrayList<String> {

        // Selects rows whose flagStatus starts or ends with 2. This is the union of what flags 0
        // and 2 of getSceneApplianceData return for the same scene.
        val selectString =
            "SELECT applianceId from sceneData" +
                    " WHERE  (flagStatus  LIKE '2%' OR flagStatus  LIKE '%2') AND sceneId  = ?"

        val cursor = database.rawQuery(selectString, arrayOf(sceneId))
        val applianceId: ArrayList<String> = arrayListOf()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceId.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }

        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceId
    }

    /**
     * Method used to get scene appliance status
     * @param sceneId String
     * @param applianceId String
     * @return applianceStatus String
     */
    fun getSceneApplianceStatus(sceneId: String, applianceId: String): String {
        val selectSceneStatus =
            "select applianceStatus from sceneData where sceneId = ? AND applianceId = ?"

        val sceneCursor = database.rawQuery(selectSceneStatus, arrayOf(sceneId, applianceId))
        var applianceStatus = ""

        // When several rows match, the loop keeps the status of the last one read; with no match
        // the result stays "".
        if (sceneCursor.count > 0) {
            while (sceneCursor.moveToNext())
                applianceStatus = sceneCursor.getString(sceneCursor.getColumnIndex("applianceStatus"))
        }
        try {
            sceneCursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceStatus
    }

    /**
     * Method used to get scene controller appliance count for device
     * @param serialNumber String
     * @return count int
     */
    fun getSceneControllerApplianceCountForSerialNumber(serialNumber: String): Int {
        val selectString =
            "select DISTINCT applianceId from sceneController where serialNumber = ?"

        val cursor = database.rawQuery(selectString, arrayOf(serialNumber))
        var count = 0
        // Counting rows one by one gives the number of distinct applianceId values for the serial
        // number; the result is 0 when none match.
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                count++
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            // There is nothing to do if cursor faces some problem
        }
        return count
    }

    /**
     * Method used to get scene controller data
     * @param serialNumber String
     * @return sceneController List of SceneController model
     */
    fun getSceneControllerData(serialNumber: String): ArrayList<SceneController> {
        val cursor = database.rawQuery(
            "select * FROM sceneController"
                    + " WHERE serialNumber = ?", arrayOf(serialNumber)
        )
        val sceneController: ArrayList<SceneController> = arrayListOf()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = SceneController()

                // The model's assignedSceneId is filled from the assignedSceneTimestamp column.
                // This is the same column that getSceneControllerDataForSceneId matches a scene id
                // against.
                data.assignedSceneId = cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.switchNumber = cursor.getInt(cursor.getColumnIndex("switchNumber"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.touchType = cursor.getInt(cursor.getColumnIndex("touchType"))
                sceneController.add(data)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sceneController
    }

    /**
     * Method used to get scene controller data for the assigned scene Id
     * @param sceneId String
     * @return sceneController List of ArrayList
     */
    fun getSceneControllerDataForSceneId(sceneId: String): ArrayList<SceneController> {
        // The scene id is compared with assignedSceneTimestamp, the column that
        // getSceneControllerData reads into assignedSceneId.
        val cursor = database.rawQuery(
            "SELECT * FROM sceneController"
                    + " WHERE assignedSceneTimestamp = ?", arrayOf(sceneId)
        )

        val sceneControllerAppliance: ArrayList<SceneController> = arrayListOf()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = SceneController()

                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.switchNumber = cursor.getInt(cursor.getColumnIndex("switchNumber"))
                data.assignedSceneId = cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.touchType = cursor.getInt(cursor.getColumnIndex("touchType"))

                sceneControllerAppliance.add(data)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sceneControllerAppliance
    }

    /**
     * Method used to get scene data as per scene Id
     * @param sceneId String
     * @return sceneData List of SceneData model
     */
    fun getSceneDataAsPerSceneId(sceneId: String): ArrayList<SceneData> {
        // Excludes any flagStatus that starts or ends with 2; for example, "11" is kept while "12"
        // and "21" are dropped.
        val cursor = database.rawQuery(
            "SELECT * from sceneData"
                    + " WHERE  flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND sceneId  = ?",
            arrayOf(sceneId)
        )
        val sceneData: ArrayList<SceneData> = arrayListOf()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = SceneData()
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))

                sceneData.add(data)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sceneData
    }

    /**
     * Method used to get scene data as per scene Id and Appliance id
     * @param sceneId String
     * @param appId String
     * @return sceneData Model
     */
    fun getSceneDataAsPerSceneIdAndAppId(sceneId: String, appId: String): SceneData {
        val cursor = database.rawQuery(
            "SELECT * from sceneData"
                    + " WHERE  sceneId  = ? AND applianceId = ?", arrayOf(sceneId, appId)
        )
        // With no match, a fresh SceneData with unset fields is returned, never null. With several
        // matches, the last row's values overwrite the earlier ones.
        val data = SceneData()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Method used to get scene data for execution
     * @param sceneId String
     * @return sceneData List of SceneData model
     */
    fun getSceneDataForExecution(sceneId: String): ArrayList<SceneData> {
        // This keeps the same flagStatus exclusion as getSceneDataAsPerSceneId and also drops rows
        // whose applianceStatus starts with 'a'. SQLite LIKE ignores ASCII case by default, so a
        // leading 'A' is dropped as well.
        val cursor = database.rawQuery(
            "SELECT * from sceneData"
                    + " WHERE  flagStatus NOT LIKE '2%' AND "
                    + "flagStatus NOT LIKE '%2' AND sceneId  = ?"
                    + " AND applianceStatus NOT LIKE 'a%'", arrayOf(sceneId)
        )
        val sceneData: ArrayList<SceneData> = arrayListOf()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = SceneData()
                data.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                data.name = cursor.getString(cursor.getColumnIndex("name"))
                data.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                data.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                data.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))

                sceneData.add(data)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sceneData
    }

    /**
     * Method used to scene data as per scene Id
     * @param sceneId String
     * @return sceneData SceneData model
     */
    fun getSceneDataForSceneId(sceneId: String): SceneData {
        // LIMIT 1 means only the first matching row fills the appliance fields. Without ORDER BY,
        // which row comes first is not fixed.
        val cursor = database.rawQuery(
            "SELECT * FROM sceneData"
                    + " WHERE  sceneId = ? LIMIT 1", arrayOf(sceneId)
        )
        val sceneData = SceneData()

        if (cursor.count > 0 && cursor.moveToNext()) {
            sceneData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
            sceneData.name = cursor.getString(cursor.getColumnIndex("name"))
            sceneData.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
            sceneData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            sceneData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
            sceneData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            sceneData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
            sceneData.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
        }
        cursor.close()
        return sceneData
    }

    /**
     * Method used to get distinct scene Ids.
     *
     * @param flag Int
     * @return sceneId List of String
     */
    fun getSceneDistinctIds(flag: Int): ArrayList<String> {
        var cursor: Cursor? = null
        // Flags other than 1, 2 and 3 leave cursor null and give an empty list. The three filters
        // never overlap, but they do not cover every row: "12" starts with 1 and ends in 2, so no
        // flag returns it.
        when (flag) {
            1 -> {
                cursor = database.rawQuery(
                    "SELECT DISTINCT sceneId FROM sceneData " +
                            "WHERE  flagStatus LIKE '1%' AND " +
                            "flagStatus NOT LIKE '%2'", null
                )
            }
            2 -> {
                cursor = database.rawQuery(
                    "SELECT DISTINCT sceneId FROM sceneData " +
                            "WHERE flagStatus LIKE '2%'", null
                )
            }
            3 -> {
                cursor = database.rawQuery(
                    "SELECT DISTINCT sceneId FROM sceneData " +
                            "WHERE flagStatus NOT LIKE '1%' AND " +
                            "flagStatus NOT LIKE '2%'", null
                )
            }
        }
        val sceneId: ArrayList<String> = arrayListOf()

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                sceneId.add(cursor.getString(cursor.getColumnIndex("sceneId")))
            }
        }
        cursor?.close()
        return sceneId
    }

    /**
     * Method used to get distinct scene Name.
     * @param flag Int
     * @return sceneName see List of String
     */
    @SuppressLint("Recycle")
    fun getSceneDistinctNames(flag: Int): ArrayList<String> {
        // Any flag other than 1 or 2 (0, 3, negatives) falls to the else branch. That branch drops
        // rows starting with 2 and keeps only favourite = '0'. Names are deduplicated across
        // scenes, so two scenes sharing a name give one entry.
        val cursor: Cursor? = when (flag) {
            1 -> database.rawQuery(
                "SELECT DISTINCT name FROM sceneData " +
                        "WHERE  flagStatus LIKE '1%' AND " +
                        "flagStatus NOT LIKE '%2'", null
            )
            2 -> database.rawQuery(
                "SELECT DISTINCT name FROM sceneData " +
                        "WHERE flagStatus LIKE '2%'", null
            )
            else -> database.rawQuery(
                "SELECT DISTINCT name FROM sceneData " +
                        "WHERE flagStatus NOT LIKE '2%' AND " +
                        "favourite = '0'", null
            )
        }

        val sceneName: ArrayList<String> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                sceneName.add(cursor.getString(cursor.getColumnIndex("name")))
            }
        }
        cursor?.close()
        return sceneName
    }

    /**
     * Method used to get distinct scene Name and scene Id list.
     * @return sceneData List of SceneData Model
     */
    @SuppressLint("Recycle")
    fun getSceneDistinctNamesAndScIdList(): ArrayList<SceneData> {

        // GROUP BY sceneId yields one row per scene. If the rows of a scene differ in name, SQLite
        // takes the name from an arbitrary row of that group, so DISTINCT does not decide which
        // name comes back.
        val cursor = database.rawQuery(
            "SELECT DISTINCT name," +
                    "sceneId FROM sceneData" +
                    " WHERE flagStatus NOT LIKE '2%' AND" +
                    " favourite = '0'" +
                    " GROUP BY sceneId", null
        )

        val sceneData: ArrayList<SceneData> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                val sceneName = cursor.getString(cursor.getColumnIndex("name"))
                val scData = SceneData(sceneId, sceneName)
                sceneData.add(scData)
            }
        }
        cursor?.close()
        return sceneData
    }

    /**
     * Method used to get scene Id
     * @param sceneName String
     * @return sceneId String
     */
    fun getSceneIdFromName(sceneName: String): String {
        // No flagStatus filter is applied, so rows that other queries exclude still match. When
        // several rows share the name, the last one read wins; "" is returned when none match.
        val selectSceneQuery = "select sceneId from sceneData where name = ?"
        val sceneIdCursor = database.rawQuery(selectSceneQuery, arrayOf(sceneName))
        var sceneId = ""

        if (sceneIdCursor.count > 0) {
            while (sceneIdCursor.moveToNext())
                sceneId = sceneIdCursor.getString(sceneIdCursor.getColumnIndex("sceneId"))
        }
        try {
            sceneIdCursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sceneId
    }

    /**
     * Method used to get scene Id from a scheduled Id
     * @param scheduleId String
     * @return sceneId String
     */
    fun getSceneIdFromScheduleId(scheduleId: String): String {

        val selectString =
            "SELECT sceneId from scheduleData" +
                    " WHERE flagStatus  NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                    "AND scheduleId = ?"

        val cursor = database.rawQuery(selectString, arrayOf(scheduleId))
        // This value is returned unchanged when no schedule row matches, or when every match has a
        // flagStatus starting or ending with 2. It is the only way to tell that no scene was
        // found.
        var sceneId = "00000"

        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
            }
        }
        cursor.close()
        return sceneId
    }

    /**
     * Method used to get scene image
     * @param sceneName String
     * @return imageDetails String
     */
    fun getSceneImageFromName(sceneName: String): String {
        // Like getSceneIdFromName, there is no flagStatus filter, the last matching row wins, and
        // "" is returned when nothing matches.
        val selectSceneQuery = "select imageDetail from sceneData where name = ?"
        val imageCursor = database.rawQuery(selectSceneQuery, arrayOf(sceneName))
        var imageDetail = ""

        if (imageCursor.count > 0) {
            while (imageCursor.moveToNext())
                imageDetail = imageCursor.getString(imageCursor.getColumnIndex("imageDetail"))
        }
        try {
            imageCursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageDetail
    }

}
