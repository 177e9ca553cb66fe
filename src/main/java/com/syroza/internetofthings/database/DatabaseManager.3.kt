package com.syroza.internetofthings.database

import android.database.sqlite.SQLiteDatabase
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.SceneController

// Checks for existing schedule names and serial numbers, and reads module, remote test data,
// appliance and scene controller records from the local database.
class DatabaseManager {

    /**
     * Must be assigned before any query method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Only the row count is used. Rows whose flagStatus starts with "2" are ignored, so such a
     * name is reported as free.
     */
    fun doesScheduleNameExist(schedulename: String): Boolean {

        // COLLATE NOCASE makes the name comparison case-insensitive, so "Morning" and "morning"
        // count as the same schedule.
        val existQuery = "select * from scheduleData where  name = ?  COLLATE NOCASE and flagStatus NOT LIKE '2%'"

        val cursor = database.rawQuery(existQuery, arrayOf(schedulename))
        val exists = cursor.count > 0
        cursor.close()
        return exists
    }

    /**
     * Unlike the schedule check, this one does not filter on flagStatus, so every master row with
     * this serial counts.
     */
    fun doesSerialNumberExist(serialNumber: String): Boolean {
        val existQuery = "select * from master where serialNumber = ?"
        val cursor = database.rawQuery(existQuery, arrayOf(serialNumber))
        val exists = cursor.count > 0
        cursor.close()
        return exists

    }

    /**
     * Returns the active modules ordered by devices, plus a map from serial number to that
     * module's position in the list.
     */
    fun geAllModuleDetailsList(): Pair<ArrayList<Master>, HashMap<String, Int>> {
        // activationStatus is compared as the text 'true'. Rows whose flagStatus starts with "2"
        // are left out.
        var moduleSelectQuery =
            "SELECT * from master WHERE flagStatus NOT LIKE '2%' AND activationStatus = 'true' ORDER BY devices ASC"
        var masterData: Master? = null

        val mModuleList = ArrayList<Master>()
        val deviceToIndexMap: HashMap<String, Int> = HashMap<String, Int>()

        // Starts at -1 and is incremented before each put, so the first module maps to index 0 and
        // each map value matches the list position.
        var count = -1
        val cursor = database.rawQuery(moduleSelectQuery, null)
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    masterData = Master()
                    masterData.devices = cursor.getInt(cursor.getColumnIndex("devices"))


                    masterData.deviceName =
                        cursor.getString(cursor.getColumnIndex("deviceName"))
                    masterData.serialNumber =
                        cursor.getString(cursor.getColumnIndex("serialNumber"))
                    masterData.macId = cursor.getString(cursor.getColumnIndex("macId"))
                    masterData.ipAddress = cursor.getString(cursor.getColumnIndex("ipAddress"))
                    masterData.wifiName = cursor.getString(cursor.getColumnIndex("wifiName"))
                    masterData.moduleType =
                        cursor.getString(cursor.getColumnIndex("moduleType"))
                    masterData.activationStatus =
                        cursor.getString(cursor.getColumnIndex("activationStatus"))
                    masterData.activationDate =
                        cursor.getString(cursor.getColumnIndex("activationDate"))


                    // The password is never read from the table; every returned module carries the
                    // fixed value "00".
                    masterData.wifiPassword = "00"
                    // String concatenation turns the result into text. A null result becomes the
                    // string "null" rather than an empty value.
                    masterData.version =  "" +getResponseVersionFromSerialNumber(masterData.serialNumber)

                    mModuleList.add(masterData)
                    count++
                    deviceToIndexMap.put(masterData.serialNumber, count)
                }


            }

        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(mModuleList,deviceToIndexMap)
    }

    /**
     * Returns an empty string when no row matches; if several match, only the first row's value is
     * used.
     */
    fun getAcOFFRawDataForTestData(testBrand: String, testCodeset: String, testFunction: String): String {

        val getRawDataQuery =
            "select remoteTestDataRawData from remoteTestData  where remoteTestDataType = 'AC' and remoteTestDataBrand = ? and remoteTestDataCodeset = ? and remoteTestDataFunction = ?"
        val cursor = database.rawQuery(getRawDataQuery, arrayOf(testBrand, testCodeset, testFunction))

        var rawData = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            rawData = cursor.getString(cursor.getColumnIndex("remoteTestDataRawData"))
        }
        cursor.close()
        return rawData

    }

    fun getAcOFFRawDataLengthForTestData(testBrand: String, testCodeset: String, testFunction: String): String {
        val getRawDataLengthQuery =
            "select remoteTestDataRawDataLength from remoteTestData  where remoteTestDataType = 'AC' and remoteTestDataBrand = ? and remoteTestDataCodeset = ? and remoteTestDataFunction = ?"
        val cursor = database.rawQuery(getRawDataLengthQuery, arrayOf(testBrand, testCodeset, testFunction))
        var rawDataLength = ""

        if (cursor.count > 0) {
            cursor.moveToFirst()
            rawDataLength = cursor.getString(cursor.getColumnIndex("remoteTestDataRawDataLength"))
        }
        cursor.close()
        return rawDataLength

    }

    /**
     * Takes temp before fan, but the query binds fan before temp. The argument array follows the
     * query's placeholder order.
     */
    fun getAcRawDataForTestData(testBrand: String,testCodeset : String,testTemp : String,testFan: String,testFunction : String) : String{
        val getRawDataQuery =
            "select remoteTestDataRawData from remoteTestData  where remoteTestDataType = 'AC' and remoteTestDataBrand = ? and remoteTestDataCodeset = ? and remoteTestDataFanStatus = ?  and remoteTestDataTempStatus = ? and remoteTestDataFunction = ?"
        // Order is brand, codeset, fan, temp, function, matching the placeholders. Swapping
        // testFan and testTemp would bind them to the wrong columns.
        val cursor = database.rawQuery(getRawDataQuery, arrayOf(testBrand, testCodeset, testFan, testTemp, testFunction))

        var rawData = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            rawData = cursor.getString(cursor.getColumnIndex("remoteTestDataRawData"))
        }
        cursor.close()
        return rawData
    }

    /**
     * Binds its arguments in the same fan-then-temp order as getAcRawDataForTestData.
     */
    fun getAcRawDataLengthForTestData(testBrand: String,testCodeset : String,testTemp : String,testFan : String,testFunction : String) : String{
        val getRawDataLengthQuery =
            "select remoteTestDataRawDataLength from remoteTestData  where remoteTestDataType = 'AC' and remoteTestDataBrand = ? and remoteTestDataCodeset = ? and remoteTestDataFanStatus = ?  and remoteTestDataTempStatus = ? and remoteTestDataFunction = ?"
        val cursor = database.rawQuery(getRawDataLengthQuery, arrayOf(testBrand, testCodeset, testFan, testTemp, testFunction))
        var rawDataLength = ""

        if (cursor.count > 0) {
            cursor.moveToFirst()
            rawDataLength = cursor.getString(cursor.getColumnIndex("remoteTestDataRawDataLength"))
        }
        cursor.close()
        return rawDataLength
    }

    /**
     * No DISTINCT, so repeated tempStatus values appear once per matching row.
     */
    fun getAcTemperatureList(brand: String, codeset: String): ArrayList<String> {
        val getTemperatureListQuery = "select tempStatus from remoteData  where type = 'AC' and brand = ? and codeset = ?"
        val cursor = database.rawQuery(getTemperatureListQuery, arrayOf(brand, codeset))
        val tempList = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                tempList.add(cursor.getString(cursor.getColumnIndex("tempStatus")))
            }
        }
        cursor.close()
        return tempList
    }

    /**
     * If several rows share the serial, the loop keeps the last one read. Returns an empty string
     * when none match.
     */
    fun getActivationDate(serialNum: String): String {
        val query = "SELECT  activationDate FROM master WHERE  serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNum))
        var activationDate = String()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                activationDate = cursor.getString(cursor.getColumnIndex("activationDate"))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return activationDate
    }

    /**
     * Counts rows one by one instead of using COUNT(*). This count does not filter on flagStatus.
     */
    fun getAddedApplianceCountInRoom(roomId: String): Int {
        var count = 0
        val getNameQuery =
            "select applianceName from appliancesData where roomId = ? and applianceName != '#%@delete' and applianceName != 'NA'"
        val cursor = database.rawQuery(getNameQuery, arrayOf(roomId))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                count++
            }
        }
        cursor.close()
        return count
    }

    /**
     * applianceId is a prefix match; serialNumber goes through LIKE unchanged, so it matches
     * case-insensitively for ASCII letters, and any '%' or '_' in either argument acts as a
     * wildcard.
     */
    fun getAddedAppliances(
        serialNumber: String,
        applianceId: String
    ): ArrayList<ApplianceData> {
        val applianceSelectQuery =
            "SELECT * from appliancesData WHERE applianceId like ?  and serialNumber like ?  and flagStatus not like '2%' and applianceName != '#%@delete' and applianceName != 'NA'"

        val applianceData = ArrayList<ApplianceData>()
        // The trailing '%' turns applianceId into a prefix, e.g. "3" also matches "30" and "31".
        val cursor = database.rawQuery(applianceSelectQuery, arrayOf("$applianceId%", serialNumber))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = ApplianceData()

                data.serialNumber =
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId =
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceType =
                    cursor.getString(cursor.getColumnIndex("applianceType"))
                data.powerModuleType =
                    cursor.getString(cursor.getColumnIndex("powerModuleType"))
                data.applianceName =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                data.applianceStatus =
                    cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.roomId =
                    cursor.getString(cursor.getColumnIndex("roomId"))
                data.brand =
                    cursor.getString(cursor.getColumnIndex("brand"))
                data.codeset =
                    cursor.getString(cursor.getColumnIndex("codeset"))
                data.duration =
                    cursor.getString(cursor.getColumnIndex("duration"))
                data.dimmableStatus =
                    cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                data.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.wsmWiredChannelBuyStatus =
                    cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))

                applianceData.add(data)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceData
    }

    fun getAddedAppliancesIdFromRoomId(roomId: String): ArrayList<String> {
        val applianceSelectQuery =
            "SELECT applianceId FROM appliancesData where roomId = ? and flagStatus not like '2%' AND applianceName != '#%@delete' AND  applianceName != 'NA'"

        val applianceData = ArrayList<String>()
        val cursor = database.rawQuery(applianceSelectQuery, arrayOf(roomId))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceData.add(
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                )
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceData
    }

    fun getAllAcData(): ArrayList<ApplianceData> {
        val applianceSelectQuery =
            "SELECT * FROM appliancesData where applianceType = 'AC' and flagStatus NOT LIKE '2%'"

        val applianceData = ArrayList<ApplianceData>()
        val cursor = database.rawQuery(applianceSelectQuery, null)
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = ApplianceData()

                data.serialNumber =
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId =
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceType =
                    cursor.getString(cursor.getColumnIndex("applianceType"))
                data.powerModuleType =
                    cursor.getString(cursor.getColumnIndex("powerModuleType"))
                data.applianceName =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                data.applianceStatus =
                    cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.roomId =
                    cursor.getString(cursor.getColumnIndex("roomId"))
                data.brand =
                    cursor.getString(cursor.getColumnIndex("brand"))
                data.codeset =
                    cursor.getString(cursor.getColumnIndex("codeset"))
                data.duration =
                    cursor.getString(cursor.getColumnIndex("duration"))
                data.dimmableStatus =
                    cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                data.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.roomId =
                    cursor.getString(cursor.getColumnIndex("roomId"))

                applianceData.add(data)

            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceData
    }

    fun getAllApplianceData(): ArrayList<ApplianceData> {
        var applianceSelectQuery = "SELECT * from appliancesData"

        val applianceData = ArrayList<ApplianceData>()
        val cursor = database.rawQuery(applianceSelectQuery, null)
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = ApplianceData()
                data.serialNumber =
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.applianceId =
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                data.applianceType =
                    cursor.getString(cursor.getColumnIndex("applianceType"))
                data.powerModuleType =
                    cursor.getString(cursor.getColumnIndex("powerModuleType"))
                data.applianceName =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                data.applianceStatus =
                    cursor.getString(cursor.getColumnIndex("applianceStatus"))
                data.roomId =
                    cursor.getString(cursor.getColumnIndex("roomId"))
                data.brand =
                    cursor.getString(cursor.getColumnIndex("brand"))
                data.codeset =
                    cursor.getString(cursor.getColumnIndex("codeset"))
                data.duration =
                    cursor.getString(cursor.getColumnIndex("duration"))
                data.dimmableStatus =
                    cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                data.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.add(data)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceData
    }

    /**
     * Returns the raw assignedSceneTimestamp strings of one controller serial that contain
     * applianceId anywhere.
     */
    fun getAllAssingedAcString(
        mSerialNumber: String,
        applianceId: String
    ): ArrayList<String> {
        val query =
            "select * from sceneController where  serialNumber=? and assignedSceneTimestamp != 'NA' and assignedSceneTimestamp like  ? and flagStatus NOT LIKE '2%'"
        // applianceId is wrapped in '%' on both sides, so a shorter id also matches any longer
        // value that contains it.
        val cursor = database.rawQuery(query, arrayOf(mSerialNumber, "%$applianceId%"))
        val list = ArrayList<String>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    /**
     * Lists every assigned scene-controller entry across all serials, skipping 'NA' timestamps and
     * rows whose flagStatus starts with "2".
     */
    fun getAllAssingedSceneController(): ArrayList<SceneController> {
        val query =
            "select * from sceneController where assignedSceneTimestamp != 'NA' and flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(query, null)
        val sList = ArrayList<SceneController>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val sceneController = SceneController()
                sceneController.serialNumber =
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneController.switchNumber =
                    cursor.getInt(cursor.getColumnIndex("switchNumber"))
                // assignedSceneId is filled from the assignedSceneTimestamp column.
                sceneController.assignedSceneId =
                    cursor.getString(cursor.getColumnIndex("assignedSceneTimestamp"))
                sceneController.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneController.applianceId =
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneController.touchType =
                    cursor.getInt(cursor
                        .getColumnIndex("touchType"))
                sList.add(sceneController)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sList
    }

}
