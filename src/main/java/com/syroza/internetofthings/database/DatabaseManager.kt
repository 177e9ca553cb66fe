package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.database.DatabaseHelper.*
import com.syroza.internetofthings.dynamodbMapper.ProgramMapper
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.BrandModel
import com.syroza.internetofthings.models.ChannelData
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.DthProgramDownloadStatus
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.LockAccessDataModel
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.LockSettingsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.MetaModel
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.ParentAccountsModel
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.models.RemoteData
import com.syroza.internetofthings.models.RemoteFavouriteButtonModel
import com.syroza.internetofthings.models.RemoteImageModel
import com.syroza.internetofthings.models.RemoteTestDataModel
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.models.RoomApplianceGroup
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.models.ShortCutButtonModelDyDb
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.models.UiDataModel
import com.syroza.internetofthings.models.WidgetApplianceDataModel
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.createApplianceOrder
import com.syroza.internetofthings.utility.getApplianceGroupNameFromApplianceId
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.toNoSpaceLower
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@SuppressLint("Range")
class DatabaseManager(val context: Context) {
    /**
     * The writable database is opened once, when the manager is built, and every method here
     * shares it.
     */
    private var database: SQLiteDatabase = DatabaseHelper.getInstance(context, "mobisuite.db").writableDatabase

    // Kotlin callers also read these getters as properties.
    @get:JvmName("emailProperty") val email: String get() = getEmail()
    @get:JvmName("passwordProperty") val password: String get() = getPassword()
    @get:JvmName("rollIdProperty") val rollId: Int get() = getRollId()
    @get:JvmName("countryCodeProperty") val countryCode: String get() = getCountryCode()
    @get:JvmName("currentDeviceIdProperty") val currentDeviceId: String get() = getCurrentDeviceId()
    @get:JvmName("currentProfileDataProperty") val currentProfileData: Profile get() = getCurrentProfileData()
    @get:JvmName("appForceExecutionValuesProperty") val appForceExecutionValues: Profile get() = getAppForceExecutionValues()
    @get:JvmName("dthMetaDataProperty") val dthMetaData: MetaModel? get() = getDthMetaData()
    @get:JvmName("uiDataFlagProperty") val uiDataFlag: Int get() = getUIDataFlag()
    @get:JvmName("uIDataFlagProperty") val uIDataFlag: Int get() = getUIDataFlag()
    @get:JvmName("roomCountProperty") val roomCount: Int get() = getRoomCount()
    @get:JvmName("allRoomsProperty") val allRooms: ArrayList<RoomData> get() = getAllRooms()
    @get:JvmName("allMacIdProperty") val allMacId: ArrayList<String> get() = getAllMacId()
    @get:JvmName("allLocationRuleDataProperty") val allLocationRuleData: ArrayList<LocationRuleData> get() = getAllLocationRuleData()
    @get:JvmName("allAssingedSceneControllerProperty") val allAssingedSceneController: ArrayList<SceneController> get() = getAllAssingedSceneController()
    @get:JvmName("deviceIdStatusDataProperty") val deviceIdStatusData: ArrayList<DeviceIdSatus> get() = getDeviceIdStatusData()

    //--- Use this function to replace empty or NA values to 0 for lock status ---
    private fun filterLockStatus(lockStatus: String?): String {
        // Both null and "NA" are stored as "0".
        return if (lockStatus.isNullOrEmpty() || lockStatus == "NA") "0" else lockStatus
    }

    //--- Use this function to replace empty or NA values with the current time plus the given hours for lock/unlocktime ---
    private fun filterLockTime(lockUnlockTime: String?, delayTime: Int): String {
        if (!lockUnlockTime.isNullOrEmpty() && lockUnlockTime != "NA") {
            return lockUnlockTime
        } else {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.HOUR_OF_DAY, delayTime)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // Calendar wraps past midnight, so at 22:30 with delayTime 3 this returns "0130". The
            // result is always four digits, HHmm.
            return String.format("%02d%02d", hour, minute)
        }
    }


    // to get the channel data of the matching name from the Db
    private fun getChannelDataFromChannelName(channelName: String): ChannelData? {
        var channelData: ChannelData? = null
        val query = "select * from dthChannelData where dthChannelName = ?"
        val cursor = database.rawQuery(query, arrayOf(channelName))
        if (cursor.count > 0) {
            // Only the first matching row is used. Returns null when the name is not found.
            cursor.moveToFirst()
            channelData = ChannelData()
            channelData.dthCategory = cursor.getString(cursor.getColumnIndex("dthCategory"))
            channelData.dthChannelName = cursor.getString(cursor.getColumnIndex("dthChannelName"))
            channelData.dthChannelNumber = cursor.getString(cursor.getColumnIndex("dthChannelNumber"))
            channelData.dthDisplay = cursor.getString(cursor.getColumnIndex("dthDisplay"))
            channelData.subCategory = cursor.getString(cursor.getColumnIndex("subCategory"))
            channelData.dthBrand = cursor.getString(cursor.getColumnIndex("dthBrand"))
            channelData.dthFavouriteStatus = cursor.getString(cursor.getColumnIndex("dthFavouriteStatus"))
        }
        cursor.close()
        return channelData
    }

    // compare RoomApplianceGroup objects according to the Room ID from a position array
    private fun compareRoomApplianceGroups(roomPositionArray: ArrayList<String?>, rag1: RoomApplianceGroup?, rag2: RoomApplianceGroup?): Int {
        val index1 = roomPositionArray.indexOf(rag1?.roomId)
        val index2 = roomPositionArray.indexOf(rag2?.roomId)
        // indexOf gives -1 for a room not in the array, so those groups sort ahead of every listed
        // room.
        return index1.compareTo(index2)
    }

    // using a passcode string to make a arraylist of timebound models that represent the passcodes bounds
    private fun getTimeBoundForPasscode(passcode: String): ArrayList<TimeBoundModel> {
        val timeBounds = ArrayList<TimeBoundModel>()

        // empty timebounds
        if (passcode == "000000000000000000000000000000") {
            // An all-zero passcode yields one default TimeBoundModel, never an empty list.
            timeBounds.add(TimeBoundModel())
            return timeBounds
        }

        // else parse timebounds
        val timeBoundsString = arrayOf(passcode.substring(0, 15), passcode.substring(15, 30))

        for (timeBoundString in timeBoundsString) {
            // Bounds that are all zeros come back null and are skipped, so the list can hold zero,
            // one or two entries.
            parseTimeboundString(timeBoundString)?.let {
                timeBounds.add(it)
            }
        }

        return timeBounds
    }

    private fun getTypeOfPasscode(passcode: String): String {
        val startTime = passcode.substring(0, 15)
        val endTime = passcode.substring(15, 30)
        val startDate = passcode.substring(30)

        // if startDate is not dead, it is a temporary passcode
        if (startDate != "000000000000") {
            return "Temporary"
        }

        // checking if both time bounds are dead
        return if (startTime == "000000000000000" && endTime == "000000000000000") {
            "Permanent"
        } else {
            "Time Bound"
        }
    }

    // make and return a location rule data from DB cursor
    private fun mapRowToLocationRuleData(cursor: Cursor?): LocationRuleData {
        val locationRuleData = LocationRuleData()
        // A null cursor yields an empty LocationRuleData. Otherwise the cursor must already be
        // positioned on a row.
        if (cursor != null) {
            val ruleId = cursor.getString(cursor.getColumnIndex("ruleId"))
            locationRuleData.ruleId = ruleId
            val deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
            locationRuleData.deviceId = deviceId
            val ruleName = cursor.getString(cursor.getColumnIndex("name"))
            locationRuleData.name = ruleName
            val ruleFor = cursor.getString(cursor.getColumnIndex("ruleFor"))
            locationRuleData.ruleFor = ruleFor
            val whatToDo = cursor.getString(cursor.getColumnIndex("whatToDo"))
            locationRuleData.whatToDo = whatToDo
            val syncDevices = cursor.getString(cursor.getColumnIndex("syncDevices"))
            locationRuleData.syncDevices = syncDevices
            val executionType = cursor.getString(cursor.getColumnIndex("ExecutionType"))
            locationRuleData.executionType = executionType
            val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
            locationRuleData.applianceId = applianceId
            val applianceSerialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
            locationRuleData.serialNumber = applianceSerialNumber
            val applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
            locationRuleData.applianceStatus = applianceStatus
            val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
            locationRuleData.sceneId = sceneId
            // The enabled column is read as an int, unlike the other columns, which are read as
            // strings.
            val enabledStatus = cursor.getInt(cursor.getColumnIndex("enabled"))
            locationRuleData.enabled = enabledStatus
            val rowFlagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            locationRuleData.flagStatus = rowFlagStatus
        }
        return locationRuleData
    }

    // parsing a ddMMyy temporary date to a human readable format
    @SuppressLint("SimpleDateFormat")
    private fun parseTemporaryDate(ddMMyyDate: String): String {
        val oldDateFormat: DateFormat = SimpleDateFormat("dd-MM-yy")
        val newDateFormat: DateFormat = SimpleDateFormat("dd-MMM-yyyy")

        var oldDate: Date? = null
        try {
            // The first six chars are read as ddMMyy. SimpleDateFormat places the two-digit year
            // within 80 years before and 20 years after now, and the month name follows the
            // default locale.
            oldDate = oldDateFormat.parse(ddMMyyDate.substring(0, 2) + "-" + ddMMyyDate.substring(2, 4) + "-" + ddMMyyDate.substring(4, 6))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // If parsing fails, oldDate stays null and this call throws NullPointerException.
        return newDateFormat.format(oldDate!!)
    }

    // parsing one timebound string
    private fun parseTimeboundString(timeboundString: String): TimeBoundModel? {
        if (timeboundString == "000000000000000") {
            return null
        }
        // A time bound is 7 chars of date, then 4 chars of start time, then 4 chars of end time.
        val startDate = timeboundString.substring(0, 7)
        val startTime = reverseHHmmTommHH(timeboundString.substring(7, 11))
        val endTime = reverseHHmmTommHH(timeboundString.substring(11, 15))
        return TimeBoundModel(startTime, endTime, startDate)
    }

    fun addChannelToRecentsStringForBrand(brand: String, channelName: String) {
        var recentChannelsString = getRecentChannelsString(brand)
        // convert string to arraylist
        val recentChannels = ArrayList(recentChannelsString.split(","))
        // remove previous occurrences of the channel, if any
        recentChannels.remove(channelName)
        // add element to start of array
        if (recentChannels.size == 0) {
            recentChannels.add(channelName)
        } else {
            // For example, stored "A,B" with channel "B" becomes [B, A], which is saved as "B,A".
            recentChannels.add(0, channelName)
        }
        // update string from recentChannels
        recentChannelsString = recentChannels.reduce { acc, s -> "$acc,$s" }
        upsertRecentChannels(brand, recentChannelsString)
    }

    fun changeApplianceRoomId(applianceId: String, roomId: String) {
        database.execSQL("update appliancesData set roomId = ? where applianceId = ?", arrayOf<Any>(roomId, applianceId))
    }

    // function to get the name of a scene from its id
    fun checkAndGetSceneNameFromSceneId(sceneId: String): String {
        var sceneNameFromDB = "NA"
        // Rows whose flagStatus starts with 2 are excluded. If several rows match, the last one
        // read wins, and "NA" is returned when none match.
        val selectQuery = "select name from sceneData where sceneId = ? AND flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(selectQuery, arrayOf(sceneId))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                sceneNameFromDB = cursor.getString(cursor.getColumnIndex("name"))
            }
        }
        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return sceneNameFromDB
    }


    // function to check if there is any data inside the dthchanneldata table of db for the given brand
    fun checkIfDTHChannelDataPresent(brand: String): Boolean {
        val selectQuery = "SELECT * FROM dthChannelData WHERE dthBrand = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(brand))
        val recordExists = cursor.count > 0
        cursor.close()
        return recordExists
    }

    //--- check if remote data is present for the type, brand and codeset ---
    fun checkIfDataPresentInRemoteData(type: String, brand: String, codeset: String): Boolean {
        val selectQuery = "SELECT rawDataLength FROM remoteData WHERE type = ? AND brand = ? AND codeset = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(type, brand, codeset))
        val returnValue = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //--- check if remote test data is present for the type, brand and codeset ---
    fun checkIfDataPresentInRemoteTestData(type: String, brand: String, codeset: String): Boolean {
        val selectQuery = "SELECT remoteTestDataRawDataLength FROM remoteTestData WHERE remoteTestDataType = ? AND remoteTestDataBrand = ? AND remoteTestDataCodeset = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(type, brand, codeset))
        val returnValue = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun checkIfHDPresentInDthChannelTable(brand: String): Boolean {
        val query = "select dthChannelName from dthChannelData where dthDisplay = 'HD' and dthBrand = ?"
        val c = database.rawQuery(query, arrayOf(brand))
        var isExists = false
        if (c.count > 0) {
            while (c.moveToNext()) {
                isExists = true
            }
        }
        c.close()
        return isExists
    }

    // check if the module with the given serial number has any wireless channels
    fun checkIfanyWLPresentForWR(serialNum: String): Boolean {
        val query = "select wirelessChannels  from moduleType  where serialNumber = ?"
        var isExists = false
        val c = database.rawQuery(query, arrayOf(serialNum))
        if (c != null && c.count > 0) {
            while (c.moveToNext()) {
                // One row with a positive count is enough to make the result true.
                val channelCount = c.getInt(c.getColumnIndex("wirelessChannels"))
                if (channelCount > 0) {
                    isExists = true
                }
            }
        }
        try {
            c?.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return isExists
    }

    // check if the module with the given serial number has any wired channels
    fun checkIfanyWRPresentForWL(serialNum: String): Boolean {
        val query = "select wiredChannels  from moduleType  where serialNumber = ?"
        var isExists = false
        val c = database.rawQuery(query, arrayOf(serialNum))
        if (c != null && c.count > 0) {
            while (c.moveToNext()) {
                val channelCount = c.getInt(c.getColumnIndex("wiredChannels"))
                if (channelCount > 0) {
                    isExists = true
                }
            }
        }
        try {
            c?.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return isExists
    }

    fun checkMaxScheduleForSerialNumber(serialNumber: String): Boolean {
        // Rows whose flagStatus starts or ends with 2 are excluded, and duplicate scheduleIds
        // count once.
        val selectQuery = "SELECT DISTINCT scheduleId FROM scheduleData WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND serialNumber = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        val scheduleIds = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                scheduleIds.add(scheduleId)
            }
        }
        cursor.close()
        // Returns true while fewer than 10 schedules exist, so true means another one can be
        // added.
        return if (scheduleIds.size < 10) {
            true
        } else {
            false
        }
    }

    fun clearAllBrandDataTable() {
        database.execSQL("DELETE FROM table_brandData")
    }

    //clear the program and dth download status tables
    fun clearAllDthProgramData() {
        Log.e("dth==", "in clearAllDthProgramData() clear tables  TABLE_PROGRAM and TABLE_DTH_DOWNLOAD_STATUS")
        database.execSQL("delete from program")
        database.execSQL("delete from tableDthDownloadStatus")
    }

    fun clearAllRemoteImagesTable() {
        database.execSQL("DELETE FROM remoteImages")
    }

    fun clearLockAccessData(serialNumber: String) {
        database.execSQL("delete from lockAccessData where serialNumber = ?", arrayOf<Any>(serialNumber))
    }

    //--- clear remote data for the type, brand and codeset ---
    fun clearRemoteData(type: String, brand: String, codeset: String) {
        database.execSQL("delete from remoteData where  type = ? and  brand = ? and codeset = ?", arrayOf<Any>(type, brand, codeset))
    }

/**
 * Rows whose flagStatus starts with '2' are treated as marked for removal: the exists queries skip
 * them and deleteAppliances, deleteGuests and deleteRooms drop them later.
 */
    //delete all tables for logout
    fun clearTables(value: String) {
        // Each delete is a separate statement with no transaction, so a failure partway leaves the
        // earlier tables empty and the later ones untouched.
        database.execSQL("delete from master")
        database.execSQL("delete from profile")
        database.execSQL("delete from roomData")
        database.execSQL("delete from appliancesData")
        database.execSQL("delete from sceneController")
        database.execSQL("delete from locationRuleData")
        database.execSQL("delete from sceneData")
        database.execSQL("delete from deviceIdStatus")
        database.execSQL("delete from scheduleData")
        database.execSQL("delete from guestData")
        database.execSQL("delete from remoteData")
        database.execSQL("delete from remoteImages")
        database.execSQL("delete from table_brandData")
        database.execSQL("delete from moduleType")
        database.execSQL("delete from dthChannelData")
        database.execSQL("delete from dthMetaData")
        database.execSQL("delete from program")
        database.execSQL("delete from lockAccessData")
        database.execSQL("delete from lockData")
        database.execSQL("delete from lockSettings")
        database.execSQL("delete from tableRemoteFavouriteButton")
        database.execSQL("delete from UIData")
        database.execSQL("delete from lastResponseTime")
        database.execSQL("delete from tableDthDownloadStatus")
        database.execSQL("delete from dthRecentChannel")
        database.execSQL("delete from parentAccountsTable")
        database.execSQL("delete from roomImage")
        database.execSQL("delete from remoteTestData")
        database.execSQL("delete from tableApplianceWidget")

        // The match is exact and case-sensitive, so linked accounts survive every value other than
        // "ALL".
        if (value == "ALL")
            database.execSQL("delete from linkedAccountsData")
        Log.d("DatabaseManager", "logout == cleared all tables")
    }

    fun clearTestTables() {
        database.execSQL("delete from remoteTestData")
    }

    fun createOrUpdateDefaultRoom() {
        val roomData = getRoomData("0000000000")
        // An empty roomId means no stored row, so the default room is built with the fixed id and
        // defaults.
        if (roomData.roomId.isEmpty()) {
            roomData.apply {
                name = "Other"
                roomId = "0000000000"
                flagSatus = "10000000"
                imageFromGallery = 0
                imageDetail = "bedroom"
            }
        }
        // Runs for new and existing rows alike, so the default room is rewritten on every call.
        val applianceOrder = createApplianceOrder(this, roomData)
        roomData.apply {
            // With no appliances the flag starts with '2', which matches the '2%' pattern used
            // elsewhere in this class for rows to drop.
            flagSatus =
                if (applianceOrder == "") "20000000" else "10000010"
            Log.d("FlagStatus", "Updating other flag == $flagSatus")
            this.applianceOrder = applianceOrder
            Log.d(
                "ApplianceOrder",
                "updating applianceOrder for $roomId ${this.applianceOrder}"
            )
        }
        upsertRoomData(roomData)
    }

    /**
     * Marks the rows rather than removing them, so they stay until deleteAppliances runs.
     */
    fun deleteAllAppliances(serialNumber: String) {
        database.execSQL(
            "update appliancesData set flagStatus= '2000' where serialNumber = ?",
            arrayOf(serialNumber)
        )
    }

    fun deleteAllRemoteFavoriteButtons(serialNumber: String) {
        // The subquery skips appliances already flagged '2', so this must run before
        // deleteAllAppliances, or those appliances' favourites are left behind.
        val subQuery =
            "(select  applianceId from appliancesData where serialNumber = ? " +
                    "and flagStatus not like '2%')"
        database.delete(
            "tableRemoteFavouriteButton",
            "applianceId in $subQuery",
            arrayOf(serialNumber)
        )
        // Called even when no favourite rows were deleted.
        updateFlagForUiDataFromDevId(1)
    }

    fun deleteAllSceneControllers(serialNumber: String) {
        database.execSQL(
            "update sceneController set flagStatus = '20' where serialNumber = ?",
            arrayOf(serialNumber)
        )
    }

    fun deleteApplianceData(applianceId: String) {
        database.delete(
            "appliancesData",
            "applianceId = ?",
            arrayOf(applianceId)
        )
    }

    /**
     * Ids are collected and the cursor closed before any delete runs; nothing happens when no row
     * is flagged.
     */
    fun deleteAppliances() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT applianceId FROM appliancesData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("applianceId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            for (applianceId in array) {
                database.delete(
                    "appliancesData",
                    "applianceId = '$applianceId'",
                    null
                )
            }
        }
    }

    fun deleteFingerprint(serialNumber: String, name: String) {
        val whereClause =
            "serialNumber=? AND lockUserName=?"
        val whereArgs = arrayOf(serialNumber, name)

        // A user who still has a passcode keeps the row with only the fingerprint columns zeroed;
        // otherwise the whole row is removed.
        if (doesPasscodeExist(serialNumber, name)) {
            val contentValues = ContentValues()
            contentValues.put("lockFingerPrint1", 0)
            contentValues.put("lockFingerPrint2", 0)
            database.update("lockAccessData", contentValues, whereClause, whereArgs)
        } else {
            database.delete("lockAccessData", whereClause, whereArgs)
        }
    }

    fun deleteGuestAsPerGuestId(guestId: String) {
        database.delete(
            "guestData",
            "guestId = ?",
            arrayOf(guestId)
        )
    }

    fun deleteGuests() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT guestId FROM guestData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("guestId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.size > 0) {
            for (guestId in array) {
                database.delete(
                    "guestData",
                    "guestId = '$guestId'",
                    null
                )
            }
        }
    }


    fun deleteHalfDownloadedProgramData() {
        // Only rows with programFlag 0; deleteProgramWithDate removes only programFlag 1 rows, so
        // neither call alone clears every program row for a date.
        val res =
            database.delete("program", "programFlag = 0", null)
        Log.e(
            "dth==",
            "in deleteHalfDownloadedProgramwithDate() PROGRAM DATA FLAG = 0 res = $res"
        )
    }

    fun deleteLinkedAccount(linkedEmail: String) {
        database.delete(
            "linkedAccountsData",
            "linkedEmail = ?",
            arrayOf(linkedEmail)
        )
    }

    fun deleteLockData(serialNumber: String, deviceId: String) {
        database.delete(
            "lockData",
            "serialNumber = ? AND deviceId = ?",
            arrayOf(serialNumber, deviceId)
        )
    }

    fun deleteLockUser(lockSrNum: String, lockUserId: Int) {
        val rowsDeleted: Int =
            database.delete(
                "lockAccessData",
                "lockUserId=? AND serialNumber =?",
                arrayOf(lockUserId.toString(), lockSrNum)
            )
        Log.e(
            "slm==",
            "delete Lock user id = $lockUserId , serialNumber = $lockSrNum and rowDeleted =$rowsDeleted"
        )
    }

    fun deleteMasterData(serialNumber: String) {
        database.delete(
            "master",
            "serialNumber = ?",
            arrayOf(serialNumber)
        )
        Log.d("SERVICE==", "serialnumber deleted == $serialNumber")
    }

    fun deleteParentAccount(email: String) {
        database.delete(
            "parentAccountsTable", "email = ?",
            arrayOf(email)
        )
    }

    /**
     * The row stays with passcode columns zeroed, even if the user has no fingerprints left.
     */
    fun deletePasscode(serialNumber: String, userId: Int) {
        val whereClause =
            "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockPasscode", 0)
        contentValues.put("lockStatusPC", 0)
        val numRowsUpdated =
            database.update(
                "lockAccessData",
                contentValues,
                whereClause,
                arrayOf(serialNumber, userId.toString())
            )
        Log.d("slm==", "updated userId = $userId num of rows updated==$numRowsUpdated")
    }

    fun deleteProgramWithDate(date: String?) {
        val res =
            database.delete(
                "program",
                "programDate = ? AND programFlag = 1",
                arrayOf(date.toString())
            )
        Log.e(
            "dth==",
            "deleteProgramWithDate() DELETE PROGRAM DATA FOR DATE = $date  res = $res"
        )
    }

    fun deleteRemoteData(applianceType: String, brand: String, codeset: String) {
        database.execSQL(
            "delete from remoteData where type = ? and brand = ?  and codeset = ?",
            arrayOf(applianceType, brand, codeset)
        )
    }

    fun deleteRemoteFavouriteButton(applianceId: String) {
        database.delete(
            "tableRemoteFavouriteButton",
            "applianceId = ?",
            arrayOf(applianceId)
        )
        updateFlagForUiDataFromDevId(1)
        Log.e("favBtn", "in deleteRemoteFavouriteButton updateFlagForUiStatus = 1")
    }

    fun deleteRoomAsPerId(roomId: String) {
        database.delete(
            "roomData",
            "roomId = ?",
            arrayOf(roomId)
        )
    }


    fun deleteRoomImage(roomId: String) {
        database.execSQL("delete from roomImage where roomId = ?", arrayOf(roomId))
    }

    fun deleteRooms() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT roomId FROM roomData WHERE flagStatus LIKE '2%'",
            null
        )
        val array: ArrayList<String> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("roomId")))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            for (roomId in array) {
                database.delete(
                    "roomData",
                    "roomId = '$roomId'",
                    null
                )
            }
        }
    }

    fun deleteRuleFromRuleId(ruleId: String) {
        database.execSQL("delete from locationRuleData where ruleId = ?", arrayOf(ruleId))
    }

    fun deleteSceneAsPerSceneIdAndAppId(sceneId: String, sceneApplianceId: String) {
        database.delete(
            "sceneData",
            "sceneId = ? AND applianceId = ?",
            arrayOf(sceneId, sceneApplianceId)
        )
    }

    fun deleteSceneControllers(applianceId: String) {
        database.delete(
            "sceneController",
            "applianceId = ?",
            arrayOf(applianceId)
        )
    }

    fun deleteSceneSingleRow() {
        val cursor: Cursor? = database.rawQuery(
            "SELECT sceneId, applianceId FROM sceneData WHERE flagStatus LIKE '%2'",
            null
        )
        val array: ArrayList<SceneData> = ArrayList()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val sceneData = SceneData().apply {
                        sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                        applianceId =
                            cursor.getString(cursor.getColumnIndex("applianceId"))
                    }
                    array.add(sceneData)
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (array.isNotEmpty() && array.size > 0) {
            // Removes only the exact (sceneId, applianceId) pair, leaving the scene's other rows
            // in place.
            for (sceneData in array) {
                database.delete(
                    "sceneData",
                    "sceneId = '${sceneData.sceneId}' AND applianceId = '${sceneData.applianceId}'",
                    null
                )
            }
        }
    }

    fun deleteScenes(sceneId: String) {
        val res = database.delete(
            "sceneData",
            "sceneId = ?",
            arrayOf(sceneId)
        )
        Log.e("delete==", "delete sceneId = $sceneId  del = $res")
    }

    fun deleteSchedule(scheduleId: String) {
        database.delete(
            "scheduleData",
            "scheduleId = ?",
            arrayOf(scheduleId)
        )
    }

    fun deleteSchedule(scheduleId: String, applianceId: String) {
        database.delete(
            "scheduleData",
            "applianceId = ? and scheduleId = ?",
            arrayOf(applianceId, scheduleId)
        )
    }


    fun deleteWidgetAppData(widgetId: String) {
        database.execSQL("delete from tableApplianceWidget where widgetId = ?", arrayOf(widgetId))
    }

    //exists methods

    //to check appliance record existing
    fun doesApplianceNameExist(name: String, applianceId: String = ""): Boolean {
        // The name is compared with '=', so the match is case-sensitive.
        var query = "SELECT applianceId from appliancesData  where " +
                "applianceName = ? and flagStatus not like '2%'"
        var args = arrayOf(name)
        // An empty applianceId means nothing is excluded, so every stored appliance with that name
        // counts.
        if (applianceId != "") {
            // NOT LIKE makes this case-insensitive for ASCII, and '%' or '_' in the id act as
            // wildcards.
            query += " and applianceId not like ?"
            args += applianceId
        }
        val cursor: Cursor = database.rawQuery(query, args)
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check name existing except own
    fun doesApplianceNameExistInRoom(
        name: String,
        applianceId: String,
        roomId: String,
        stripSpaces: Boolean
    ): Boolean {
        // No flagStatus filter, so appliances flagged '2' in the room still count.
        val query =
            "SELECT applianceName from appliancesData where applianceId != ? and roomId = ?"
        val cursor: Cursor = database.rawQuery(query, arrayOf(applianceId, roomId))
        var existsInRoom = false
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                var retrieved =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                // Only stored names are normalised here; name must already be in toNoSpaceLower
                // form, or no match is found.
                if (stripSpaces)
                    retrieved = retrieved.toNoSpaceLower()
                if (retrieved == name) {
                    existsInRoom = true
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return existsInRoom
    }

    //to check guest record existing
    fun doesEditedGuestNameExist(guestName: String, guestId: String): Boolean {
        // COLLATE NOCASE applies to the name comparison only and folds ASCII letters only.
        val cursor: Cursor = database.rawQuery(
            "select * from guestData where  name = ?  " +
                    "COLLATE NOCASE and guestId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(guestName, guestId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedLocationRuleNameExist(ruleName: String, ruleId: String): Boolean {
        // Only flagStatus exactly '2' is skipped; values like '20' still count, unlike the prefix
        // rule for guests and scenes.
        val cursor: Cursor = database.rawQuery(
            "select * from locationRuleData where  name = ? " +
                    " COLLATE NOCASE and ruleId != ? " +
                    "and  flagStatus != '2'", arrayOf(ruleName, ruleId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedSceneNameExist(scenename: String, sceneId: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from sceneData where  name = ?  " +
                    "COLLATE NOCASE and sceneId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(scenename, sceneId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEditedScheduleNameExist(schedulename: String, scheduleId: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from scheduleData where  name = ?  " +
                    "COLLATE NOCASE and scheduleId != ? " +
                    "and  flagStatus NOT LIKE '2%'", arrayOf(schedulename, scheduleId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesEmailExist(email: String): Boolean {
        // LIKE ignores ASCII case, and '%' or '_' in the email act as wildcards.
        val cursor: Cursor = database.rawQuery(
            "select email from profile where email like ?",
            arrayOf(email)
        )
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (_: Exception) {
        }
        return returnValue
    }

    @SuppressLint("DefaultLocale")
    fun doesFingerPrintExist(serialNumber: String, name: String): Boolean {
        // Uppercasing the name changes nothing for ASCII matching, since LIKE and NOCASE already
        // ignore ASCII case. Either fingerprint slot set to 1 is enough.
        val query =
            "select * from lockAccessData where serialNumber = ? and (lockFingerPrint1 = 1 OR lockFingerPrint2 = 1 ) and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesGuestEmailExist(guestEmail: String): Boolean {
        val query =
            "select * from profile where email =? COLLATE NOCASE"
        val cursor: Cursor = database.rawQuery(query, arrayOf(guestEmail))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check guest record existing
    fun doesGuestNameExist(guestName: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from guestData where name = ?  " +
                    "COLLATE NOCASE and  flagStatus NOT LIKE '2%'", arrayOf(guestName)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesLocationRuleNameExist(ruleName: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from locationRuleData where  name = ?  COLLATE NOCASE " +
                    "and flagStatus != '2'", arrayOf(ruleName)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //does lock access exist
    @SuppressLint("DefaultLocale")
    fun doesLockAccessExist(serialNumber: String, name: String): Boolean {
        // True for any row for this user on the lock, whatever the passcode or fingerprint columns
        // hold.
        val query =
            "select * from lockAccessData where serialNumber = ? and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    fun doesModuleNameExist(serialNumber: String, moduleName: String): Boolean {
        // Excludes the module being renamed; the name match is case-sensitive and has no
        // flagStatus filter.
        val cursor: Cursor = database.rawQuery(
            "select * from master where serialNumber !=? " +
                    " and deviceName = ?", arrayOf(serialNumber, moduleName)
        )

        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    @SuppressLint("DefaultLocale")
    fun doesPasscodeExist(serialNumber: String, name: String): Boolean {
        // The same name lookup deleteFingerprint uses to decide between clearing columns and
        // deleting the row.
        val query =
            "select * from lockAccessData where serialNumber = ? and lockPasscode = 1 and lockUserName like ? COLLATE NOCASE"
        val cursor: Cursor =
            database.rawQuery(query, arrayOf(serialNumber, name.uppercase(Locale.getDefault())))
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

    //to check record existing
    fun doesRoomNameExist(roomname: String, roomId: String = ""): Boolean {
        // Unlike the scene, guest and rule checks, the name match here is case-sensitive.
        val cursor: Cursor = database.rawQuery(
            "select * from roomData  where name = ? and roomId != ? and flagStatus NOT LIKE '2%'",
            arrayOf(roomname, roomId)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }


    fun doesSameBrandAndCodesetExist(
        serialNumber: String,
        category: String,
        brand: String,
        codeset: String
    ): Boolean {
        // Only appliances whose id starts with "WL" (LIKE also accepts "wl"), and rows flagged '2'
        // still count.
        val query =
            "SELECT applianceId from appliancesData " +
                    "where serialNumber = ? and brand = ? " +
                    "and codeset = ? and applianceType = ? " +
                    "and applianceId like 'WL%'"
        val cursor: Cursor = database.rawQuery(query, arrayOf(serialNumber, brand, codeset, category))
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnValue
    }

    fun doesSameBrandExist(serialNumber: String, category: String, brand: String): Boolean {
        // Covers any appliance id but skips rows flagged '2', unlike doesSameBrandAndCodesetExist.
        val query = "SELECT applianceId from appliancesData where serialNumber = ? and brand = ? " +
                "and applianceType = ? and flagStatus not like '2%'"
        val cursor: Cursor = database.rawQuery(query, arrayOf(serialNumber, brand, category))
        val returnValue: Boolean = cursor.count > 0
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnValue
    }


    //to check record existing
    fun doesSceneNameExist(scenename: String): Boolean {
        val cursor: Cursor = database.rawQuery(
            "select * from sceneData where  name = ?  " +
                    "COLLATE NOCASE and  flagStatus NOT LIKE '2%'", arrayOf(scenename)
        )
        val returnValue: Boolean = cursor.count > 0
        cursor.close()
        return returnValue
    }

// Checks for existing schedule names and serial numbers, and reads module, remote test data,
// appliance and scene controller records from the local database.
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
    fun getAllModuleDetailsList(): Pair<ArrayList<Master>, HashMap<String, Int>> {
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

        val applianceIds = ArrayList<String>()
        val cursor = database.rawQuery(applianceSelectQuery, arrayOf(roomId))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceIds.add(
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                )
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceIds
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

/**
 * Reads rows from the SQLite tables into model objects. Each method opens its own cursor, copies
 * every row into a new list or object, and closes the cursor before returning, so callers never
 * hold a live cursor.
 */
    fun getAllLocationRuleData(): ArrayList<LocationRuleData> {
        val cursor: Cursor = database.rawQuery("SELECT * from locationRuleData", null)
        val locationRules: ArrayList<LocationRuleData> = arrayListOf<LocationRuleData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                locationRules.add(mapRowToLocationRuleData(cursor))
            }
        }
        cursor.close()
        return locationRules
    }

    /**
     * gets all the location rule details which are having [ruleId]
     */
    fun getAllLocationRuleData(ruleId: String): ArrayList<LocationRuleData> {
        // The rule id is bound as a LIKE pattern, not compared with '='. A '%' or '_' inside
        // ruleId acts as a wildcard, and SQLite's LIKE ignores ASCII case, so "R1" also matches
        // "r1".
        val cursor =
            database.rawQuery(
                "SELECT * from locationRuleData WHERE ruleId like ?",
                arrayOf(ruleId)
            )
        val locationRuleArrayList: ArrayList<LocationRuleData> = arrayListOf<LocationRuleData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                locationRuleArrayList.add(mapRowToLocationRuleData(cursor))
            }
        }
        // Any exception from close is swallowed, so the collected list is still returned.
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        return locationRuleArrayList
    }

    /**
     * returns the list of lock user ids in the form of Strings.
     * takes a lock serial number as a String parameter
     */
    fun getAllLockUserIdsForSrNum(lockSerialNum: String): ArrayList<String> {
        val sql =
            "SELECT  lockUserId FROM lockAccessData WHERE serialNumber=?"
        val cursor: Cursor = database.rawQuery(sql, arrayOf(lockSerialNum))
        val lockUserIds: ArrayList<String> = arrayListOf<String>()
        // No count check here; moveToNext returns false at once on an empty result, giving an
        // empty list.
        while (cursor.moveToNext()) {
            // The id is read as an integer and turned into decimal text, so a stored 7 comes back
            // as "7".
            lockUserIds.add(cursor.getInt(cursor.getColumnIndex("lockUserId")).toString())
        }

        try {
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return lockUserIds
    }

    /**
     * returns macId's for a given [ssId]
     */
    fun getAllMacIdForSsId(ssId: String): ArrayList<String> {
        // Rows whose flagStatus starts with '2' are left out here, in the appliance and guest
        // queries too. Only the first character counts, so "2" and "21" are both excluded.
        val cursor: Cursor? = database.rawQuery(
            "SELECT serialNumber, macId FROM master " +
                    "WHERE flagStatus NOT LIKE '2%' " +
                    "AND wifiName = ?", arrayOf(ssId)
        )
        val macAddressArrayList: ArrayList<String> = arrayListOf()
        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val sType = cursor.getString(cursor.getColumnIndex("serialNumber"))
                // The check is case-sensitive and can match anywhere in the serial number.
                // "ab-slm-01" is skipped, but "SLM01" is kept.
                if (!sType.contains("slm") && !sType.contains("s4m")) {
                    macAddressArrayList.add(cursor.getString(cursor.getColumnIndex("macId")))
                }
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return macAddressArrayList
    }

    /**
     * returns all the non deleted appliances
     */
    fun   getAllNonDeletedAppliances(): ArrayList<ApplianceData> {
        // The name checks use '!=', not LIKE, so '#%@delete' matches only that literal text, with
        // no wildcard. A NULL applianceName also drops the row, because a comparison with NULL is
        // never true.
        val cursor: Cursor = database.rawQuery(
            "SELECT * from appliancesData " +
                    " WHERE applianceName != 'NA' and applianceName != '#%@delete' and " +
                    "flagStatus not like '2%'", null
        )
        val applianceArrayList: ArrayList<ApplianceData> = arrayListOf<ApplianceData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceData = ApplianceData()
                applianceData.serialNumber =
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId =
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType =
                    cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.powerModuleType =
                    cursor.getString(cursor.getColumnIndex("powerModuleType"))
                applianceData.applianceName =
                    cursor.getString(cursor.getColumnIndex("applianceName"))
                applianceData.applianceStatus =
                    cursor.getString(cursor.getColumnIndex("applianceStatus"))
                applianceData.roomId =
                    cursor.getString(cursor.getColumnIndex("roomId"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset =
                    cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.duration =
                    cursor.getString(cursor.getColumnIndex("duration"))
                applianceData.dimmableStatus =
                    cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.wsmWiredChannelBuyStatus =
                    cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))
                applianceArrayList.add(applianceData)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceArrayList
    }

    /**
     * returns all the guest data
     */
    fun getAllGuestData(): ArrayList<GuestData> {
        val cursor: Cursor = database.rawQuery(
            "SELECT * from guestData" +
                    " WHERE flagStatus NOT LIKE '2%'", null
        )
        val guestDataArrayList: ArrayList<GuestData> = arrayListOf()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val guestData = GuestData()
                guestData.guestId =
                    cursor.getString(cursor.getColumnIndex("guestId"))
                guestData.name = cursor.getString(cursor.getColumnIndex("name"))
                // The column is "password" but the field is passWord, and "guestValidity" maps to
                // validity. Renaming either side breaks the mapping.
                guestData.passWord =
                    cursor.getString(cursor.getColumnIndex("password"))
                guestData.validity =
                    cursor.getString(cursor.getColumnIndex("guestValidity"))
                guestData.guestDevices =
                    cursor.getString(cursor.getColumnIndex("guestDevices"))
                guestData.guestEmailId =
                    cursor.getString(cursor.getColumnIndex("guestEmailId"))
                guestData.guestMobileNumber =
                    cursor.getString(cursor.getColumnIndex("guestMobileNumber"))
                guestData.flagStatus =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                guestDataArrayList.add(guestData)
            }
        }
        cursor.close()
        return guestDataArrayList
    }

    /**
     * returns all profile data
     */
    fun getAllProfileData(): Profile {

        // With no matching row, the default Profile() is returned unchanged, not null.
        var profile = Profile()
        var profileCursor: Cursor? = null
        // Only rows whose flagStatus starts with '1' are read. This is the opposite of the other
        // queries, which exclude a '2' prefix.
        profileCursor = database.rawQuery(
            "SELECT * FROM profile" +
                    " WHERE flagStatus LIKE '1%'", null
        )
        if (null != profileCursor && profileCursor.count > 0) {
            // All rows write into the same Profile, so if several rows match, the last row's
            // values win.
            while (profileCursor.moveToNext()) {
                profile.email =
                    profileCursor.getString(profileCursor.getColumnIndex("email"))
                profile.password =
                    profileCursor.getString(profileCursor.getColumnIndex("password"))
                profile.mobileNumber =
                    profileCursor.getString(profileCursor.getColumnIndex("mobileNumber"))
                profile.latitude =
                    profileCursor.getString(profileCursor.getColumnIndex("latitude"))
                profile.longitude =
                    profileCursor.getString(profileCursor.getColumnIndex("longitude"))
                profile.locationRadius =
                    profileCursor.getString(profileCursor.getColumnIndex("locationRadius"))
                profile.homeLocation =
                    profileCursor.getString(profileCursor.getColumnIndex("homeLocation"))
                profile.city =
                    profileCursor.getString(profileCursor.getColumnIndex("city"))
                profile.state =
                    profileCursor.getString(profileCursor.getColumnIndex("state"))
                profile.addressPartOne =
                    profileCursor.getString(profileCursor.getColumnIndex("addressPartOne"))
                profile.addressPartTwo =
                    profileCursor.getString(profileCursor.getColumnIndex("addressPartTwo"))
                profile.pincode =
                    profileCursor.getString(profileCursor.getColumnIndex("pincode"))
                profile.name =
                    profileCursor.getString(profileCursor.getColumnIndex("name"))
                profile.flagStatus =
                    profileCursor.getString(profileCursor.getColumnIndex("flagStatus"))
                profile.countryCode =
                    profileCursor.getString(profileCursor.getColumnIndex("countryCode"))
                // rollId and appForceLocal are read as integers; every other profile field is a
                // string.
                profile.rollId =
                    profileCursor.getInt(profileCursor.getColumnIndex("rollId"))
                profile.appForceLocal =
                    profileCursor.getInt(profileCursor.getColumnIndex("appForceLocal"))
            }
        }
        try {
            profileCursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return profile
    }

    /**
     * returns the all the remote data
     */
    fun getAllRemoteData(): ArrayList<RemoteData> {
        var remoteFunctions: RemoteData?
        val remoteDatas: ArrayList<RemoteData> = arrayListOf<RemoteData>()
        var cursor: Cursor? = null
        // Reads every row with no flagStatus filter.
        cursor = database.rawQuery("SELECT * FROM remoteData", null)
        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                remoteFunctions = RemoteData()
                remoteFunctions.type =
                    cursor.getString(cursor.getColumnIndex("type"))
                remoteFunctions.brand =
                    cursor.getString(cursor.getColumnIndex("brand"))
                remoteFunctions.codeset =
                    cursor.getString(cursor.getColumnIndex("codeset"))
                remoteFunctions.rawData =
                    cursor.getString(cursor.getColumnIndex("rawData"))
                remoteFunctions.rawDataLength =
                    cursor.getString(cursor.getColumnIndex("rawDataLength"))
                remoteFunctions.function =
                    cursor.getString(cursor.getColumnIndex("function"))
                remoteFunctions.fanStatus =
                    cursor.getString(cursor.getColumnIndex("fanStatus"))
                remoteFunctions.tempStatus =
                    cursor.getString(cursor.getColumnIndex("tempStatus"))
                remoteFunctions.frequency =
                    cursor.getString(cursor.getColumnIndex("frequency"))
                remoteFunctions.remotetype =
                    cursor.getString(cursor.getColumnIndex("remotetype"))
                remoteDatas.add(remoteFunctions)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return remoteDatas
    }

    /**
     * returns all accounts linked to the user
     */
    fun getAllLinkedAccountsInfo(): ArrayList<LinkedAccountsModel> {
        var commonDataModel: LinkedAccountsModel?
        val commonDataArraylist: ArrayList<LinkedAccountsModel> = arrayListOf()
        var cursor: Cursor? = null
        // Reads every row with no flagStatus filter. The linked password is copied into the model
        // as stored.
        cursor = database.rawQuery("SELECT * FROM linkedAccountsData", null)
        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                commonDataModel = LinkedAccountsModel()
                commonDataModel.deviceId =
                    cursor.getString(cursor.getColumnIndex("deviceId"))
                commonDataModel.email =
                    cursor.getString(cursor.getColumnIndex("email"))
                commonDataModel.linkedEmail =
                    cursor.getString(cursor.getColumnIndex("linkedEmail"))
                commonDataModel.linkedPassword =
                    cursor.getString(cursor.getColumnIndex("linkedPassword"))
                commonDataModel.linkedNickName =
                    cursor.getString(cursor.getColumnIndex("linkedNickName"))
                commonDataArraylist.add(commonDataModel)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
        }
        return commonDataArraylist
    }

    /**
     * returns all devices data
     */
    fun getAllDevices(): ArrayList<Int> {
        var rollIdArrayList: ArrayList<Int> = arrayListOf()

        // The third argument is the CancellationSignal; passing null means the query cannot be
        // cancelled. DISTINCT returns each devices value once, e.g. rows 3, 3, 5 give [3, 5].
        val cursor: Cursor? = database.rawQuery("select distinct devices from master", null, null)
        try {
            if (cursor != null) {

                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        val devices: Int = cursor.getInt(cursor.getColumnIndex("devices"))
                        rollIdArrayList.add(devices)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception while reading is logged, not thrown. The caller gets whatever values
            // were collected before the failure, possibly an empty list.
            Log.d("==DatabaseManager", "Exception : ${e.localizedMessage}")
        } finally {
            // Runs on both success and failure, so the cursor is closed even when reading throws.
            cursor?.close()
        }

        return rollIdArrayList
    }

    /**
     * return all parent accounts info
     */
    fun getAllParentAccountsInfo(): ArrayList<ParentAccountsModel> {
        var commonDataModel: ParentAccountsModel?
        val commonDataArraylist: ArrayList<ParentAccountsModel> = arrayListOf()
        var cursor: Cursor? = null
        cursor = database.rawQuery("SELECT * FROM parentAccountsTable", null)
        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                commonDataModel = ParentAccountsModel()
                commonDataModel.email =
                    cursor.getString(cursor.getColumnIndex("email"))
                // The column is spelled "deviceNickName" while the field is deviceNickname. The
                // column name must match the table exactly.
                commonDataModel.deviceNickname =
                    cursor.getString(cursor.getColumnIndex("deviceNickName"))
                commonDataModel.deviceId =
                    cursor.getString(cursor.getColumnIndex("deviceId"))
                commonDataArraylist.add(commonDataModel)
            }
        }

        try {
            cursor?.close()
        } catch (e: Exception) {
        }
        return commonDataArraylist
    }

    /**
     * get all remote favourite button
     */
    fun getAllRemoteFavouriteButton(): ArrayList<RemoteFavouriteButtonModel> {
        var commonDataModel: RemoteFavouriteButtonModel?

        val commonDataArraylist: ArrayList<RemoteFavouriteButtonModel> = arrayListOf()
        var cursor: Cursor? = null
        cursor =
            database.rawQuery("SELECT * FROM tableRemoteFavouriteButton", null)

        if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                commonDataModel = RemoteFavouriteButtonModel()

                commonDataModel.applianceId = cursor.getString(
                    cursor.getColumnIndex(
                        "applianceId"
                    )
                )
                // The "favouriteButtons" column is stored in favButtons as one raw string, with no
                // parsing.
                commonDataModel.favButtons = cursor.getString(
                    cursor.getColumnIndex(
                        "favouriteButtons"
                    )
                )
                commonDataArraylist.add(commonDataModel)

            }
        }

        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return commonDataArraylist
    }

    /**
     * get all device id and their status data
     */
    fun getAllDeviceIdAndDownStatList(): ArrayList<DeviceIdSatus> {
        val cursor: Cursor? =
            database.rawQuery(
                "SELECT deviceId,downloadStatus FROM deviceIdStatus", null
            )
        val deviceData: ArrayList<DeviceIdSatus> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val deviceIdData = DeviceIdSatus()
                deviceIdData.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                // downloadStatus is stored in the model's flagStatus field. Readers of
                // DeviceIdSatus see the download status under that name.
                deviceIdData.flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
                deviceData.add(deviceIdData)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceData
    }

    /**
     * get all macId
     */
    fun getAllMacId(): ArrayList<String> {
        // Unlike getAllMacIdForSsId, this applies no flagStatus or serial-number filter. DISTINCT
        // collapses repeated MAC ids across devices.
        val cursor: Cursor? =
            database.rawQuery("SELECT DISTINCT macId FROM master", null)

        val macIdArrayList: ArrayList<String> = arrayListOf()
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    macIdArrayList.add(cursor.getString(cursor.getColumnIndex("macId")))
                }
            }
            // Close is not wrapped in try here, so an exception from close reaches the caller.
            cursor.close()
        }
        return macIdArrayList
    }

    /**
     * returns all the codesets
     */
    fun getAllCodeSetsFromRemoteTestTable(): ArrayList<String> {
        // DISTINCT returns each codeset once, however many test rows share it.
        val cursor: Cursor? = database.rawQuery(
            "SELECT DISTINCT remoteTestDataCodeset" +
                    " FROM remoteTestData", null
        )
        var codeSetArrayList: ArrayList<String> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                codeSetArrayList.add(cursor.getString(cursor.getColumnIndex("remoteTestDataCodeset")))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return codeSetArrayList
    }

    /**
     * returns all the mac id's which are force local
     */
    fun getAllForceLocalMacList(): ArrayList<String> {
        // No DISTINCT here, so a MAC id appearing in several force-local rows is returned once per
        // row.
        val cursor =
            database.rawQuery(
                "SELECT macId from master" +
                " WHERE moduleForceLocal = '1'", null
            )
        val macIdArrayList: ArrayList<String> = arrayListOf()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                macIdArrayList.add(cursor.getString(cursor.getColumnIndex("macId")))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return macIdArrayList
    }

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
    fun getAllRoomsData(notFromHome: Boolean = false, sceneId: String = "NA", isRoomWithScene: Boolean = false): ArrayList<RoomData> {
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

/*
 * Reads schedules, master serial numbers, UI settings, module counts and profile flags. Each
 * method opens its own cursor, closes it before returning, and builds new result objects on every
 * call.
 */

    @SuppressLint("Recycle")
    fun getAllScheduleForApplianceId(applianceId: String, scheduleId: String = "NA"): ArrayList<ScheduleData> {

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

        val cursor = database.rawQuery(query, args.toTypedArray())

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
    fun getAllScheduleForScene(sceneId: String, scheduleId: String = "NA"): ArrayList<ScheduleData> {
        var query = "SELECT * FROM scheduleData WHERE flagStatus " +
                " NOT LIKE '2%' AND flagStatus NOT LIKE '%2' " +
                "AND sceneId = ?"
        val args = arrayListOf(sceneId)

        if (!scheduleId.equals("NA")) {
            query += " AND scheduleId != ?"
            args.add(scheduleId)
        }

        val cursor = database.rawQuery(query, args.toTypedArray())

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

        val cursor = database.rawQuery(query, arrayOf(serialNumber, scheduleId))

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

                val cursor = database.rawQuery(query, arrayOf(scheduleName))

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

        val cursor = database.rawQuery(query, arrayOf(serialNumber))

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

        val cursor =database.rawQuery(query,null)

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

        val cursor =database.rawQuery(query,null)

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

        val cursor =database.rawQuery(query, arrayOf(excludingSrNum))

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

        val cursor = database.rawQuery(query,null)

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
        val cursor = database.rawQuery(query,null)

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

        val cursor = database.rawQuery(query, arrayOf(serialNumber))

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

        val cursor = database.rawQuery(query,null)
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

    fun getApplianceGroupsForRoomId(applianceRoomId: String, applianceSerialNumber: String? = "%", excluding: List<String> = emptyList(), withNaFilter: Boolean = false): HashMap<String, ArrayList<ApplianceData>> {
        var sqlString: StringBuilder = StringBuilder()
        // Placeholder order is fixed: roomId, then the serial-number pattern, then one placeholder
        // per excluded id. Arguments must be appended in that same order.
        val selectionArgs = arrayListOf(applianceRoomId, applianceSerialNumber ?: "%")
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

    /**
     * Returns how many rows match all three values exactly. The count is read before the cursor is
     * closed, so a failed close still returns it.
     */
    fun getAppliancesCountWith(applianceType: String, brand: String, codeset: String): Int {
        val query = "select applianceId from " + TABLE_APPLIANCES + "  where applianceType = ?  and brand = ? and codeset = ?"
        val cursor = database.rawQuery(query, arrayOf(applianceType, brand, codeset))
        val size = cursor.count
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    fun getAppliancesData(serialNumber: String, group: String, flag: Int): ArrayList<ApplianceData> {

        val cursor: Cursor?
        val applianceDataArrayList: ArrayList<ApplianceData>
        // Flag 1 keeps rows whose flagStatus starts with '1', and flag 2 keeps those starting with
        // '2'. Any other flag keeps every row whose flagStatus does not start with '2'.
        // serialNumber is matched with LIKE, so a caller can pass "%" to match all serials.
        if (flag == 1) {
            when (group) {
                "LIGHT" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'WR%'OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
                "RGB" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'RG%' OR applianceId LIKE 'RL%')", arrayOf(serialNumber))
                "LOCK" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'LK%'", arrayOf(serialNumber))
                else -> cursor = null
            }
        } else if (flag == 2) {
            // RGB and LOCK have no query under flag 2, so they fall to the else branch and give an
            // empty list.
            when (group) {
                "LIGHT" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND (applianceId LIKE 'WR%'OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
                else -> cursor = null
            }
        } else {
            // The "%" group is only handled here. It applies no applianceId filter.
            when (group) {
                "%" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%'", arrayOf(serialNumber))
                "LIGHT" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND (applianceId LIKE 'WR%' OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
                else -> cursor = null
            }
        }

        applianceDataArrayList = ArrayList()
        // A null cursor from an unknown group gives an empty list, not an error.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceData = ApplianceData()
                applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                applianceData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.duration = cursor.getString(cursor.getColumnIndex("duration"))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.powerModuleType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
                applianceData.wsmWiredChannelBuyStatus = cursor.getString(cursor.getColumnIndex("wsmWiredChannelBuyStatus"))
                applianceDataArrayList.add(applianceData)
            }
        }

        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceDataArrayList
    }

    /**
     * The cursor is closed at the end of the method.
     */
    @SuppressLint("Recycle")
    fun getAppliancesDataFromRoomTimestamp(roomTimestamp: String, group: String, isSceneEdit: Boolean = false, sceneId: String = "NA", isDisplayOnlyRS485: Boolean = false): ArrayList<ApplianceData> {
        val cursor: Cursor
        // "LI" also returns DL rows, but only those with dimmableStatus '0'. Rows named
        // "#%@delete" are already dropped in SQL here. "DL" returns only dimmable rows.
        if (group == "LI") {
            cursor = database.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND (applianceId LIKE ? OR applianceId LIKE 'DL%') AND dimmableStatus ='0' AND flagStatus NOT LIKE '2%' AND applianceName NOT LIKE '#%@delete'", arrayOf(roomTimestamp, group + "%"))
        } else if (group == "DL") {
            cursor = database.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND applianceId LIKE 'DL%' AND dimmableStatus ='1' AND flagStatus NOT LIKE '2%'", arrayOf(roomTimestamp))
        } else {
            // group is used as an applianceId prefix through group + "%". Any % or _ inside group
            // also acts as a LIKE wildcard.
            cursor = database.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND applianceId LIKE ? AND flagStatus NOT LIKE '2%'", arrayOf(roomTimestamp, group + "%"))
        }

        val applianceDataArrayList = ArrayList<ApplianceData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceData = ApplianceData()
                applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.applianceName = cursor.getString(cursor.getColumnIndex("applianceName"))
                // While editing a scene, status comes from the scene entry instead of the table.
                // An empty scene status, or sceneId "NA", falls back to "a2200" for AC and "a" for
                // every other type.
                if (isSceneEdit && sceneId != "NA") {
                    var sceneAppStatus = getSceneAppStatusFromSceneIdAndAppId(sceneId, applianceData.applianceId)
                    if (sceneAppStatus == "") {
                        sceneAppStatus = if (applianceData.applianceType == "AC")
                            "a2200"
                        else
                            "a"
                    }
                    applianceData.applianceStatus = sceneAppStatus
                    Log.e("editSceneData==", " appId =" + applianceData.applianceId + " sceneAppStat =" + sceneAppStatus)
                } else if (isSceneEdit && sceneId == "NA") {
                    val sceneAppStatus = if (applianceData.applianceType == "AC")
                        "a2200"
                    else
                        "a"
                    applianceData.applianceStatus = sceneAppStatus
                } else {
                    applianceData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                }
                applianceData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.duration = cursor.getString(cursor.getColumnIndex("duration"))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                applianceData.powerModuleType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
                // Runs one more lookup for each row returned.
                applianceData.favButtons = getRemoteFavouriteButtonFromAppId(applianceData.applianceId)


                // Lights, fans, power modules, curtains, ML and RGB appliances only need the delete check
                if (!applianceData.applianceId.startsWith("LI") && !applianceData.applianceId.startsWith("DL") && !applianceData.applianceId.startsWith("FA") &&
                        !applianceData.applianceId.startsWith("PM") && !applianceData.applianceId.startsWith("CM") && !applianceData.applianceId.startsWith("ML") &&
                        !applianceData.applianceId.startsWith("RG") && !applianceData.applianceId.startsWith("RL")) {

                    // With isDisplayOnlyRS485 set, only WR and WL rows can be added. Every other
                    // prefix that reaches this point is dropped.
                    if (isDisplayOnlyRS485) {
                        // Only WR and WL appliances are listed here
                        if (applianceData.applianceId.startsWith("WR")) {
                            // A WR row is kept even when it carries the delete marker name, as
                            // long as ModuleType().hasOnly("WR") is true.
                            if (ModuleType().hasOnly("WR") ||
                                    applianceData.applianceName != "#%@delete") {
                                applianceDataArrayList.add(applianceData)
                            }

                        } else if (applianceData.applianceId.startsWith("WL")) {
                            // The channel one past wiredChannels is treated specially. For
                            // example, 4 wired channels gives 5, formatted by %02d as "05".
                            val maxWSMChannels = getModuleType(applianceData.serialNumber).wiredChannels + 1

                            // This compares only the last two characters of applianceId against
                            // that channel number.
                            val lastAppId = applianceData.applianceId.substring(applianceData.applianceId.length - 2)
                            if (String.format("%02d", maxWSMChannels) == lastAppId) {

                                // Ids containing "-" check against the first app id for the
                                // serial. Ids without "-" check "01" instead.
                                if (applianceData.applianceId.contains("-")) {

                                    val firstAppId = getFirstAppIdForWsmWLChannel(applianceData.serialNumber)
                                    val channelBuyStatus = isApplianceAddedForWsmWlChannel(applianceData.serialNumber)

                                    if (firstAppId == applianceData.applianceId) {
                                        // the first channel is kept while nothing was added for it yet
                                        if (!channelBuyStatus ||
                                                applianceData.applianceName != "#%@delete" &&
                                                applianceData.applianceType != "NA" &&
                                                applianceData.brand != "NA")
                                            applianceDataArrayList.add(applianceData)
                                    } else {
                                        if (applianceData.applianceName != "#%@delete" &&
                                                applianceData.applianceType != "NA" &&
                                                applianceData.brand != "NA")
                                            applianceDataArrayList.add(applianceData)
                                    }
                                } else {

                                    // Same precedence as above. Channel "01" is kept outright when
                                    // no appliance has been added for the serial number. Otherwise
                                    // the usual three checks apply.
                                    if (lastAppId == "01" && !isApplianceAddedForSerialNumber(applianceData.serialNumber) ||
                                            applianceData.applianceName != "#%@delete" &&
                                            applianceData.applianceType != "NA" &&
                                            applianceData.brand != "NA")
                                        applianceDataArrayList.add(applianceData)
                                }

                            } else if (applianceData.applianceName != "#%@delete" &&
                                    applianceData.applianceType != "NA" &&
                                    applianceData.brand != "NA")
                                applianceDataArrayList.add(applianceData)
                        }
                    } else {
                        // Outside RS485 mode, any other prefix is kept only with a name other than
                        // the marker and a type and brand other than "NA".
                        if (applianceData.applianceName != "#%@delete" &&
                                applianceData.applianceType != "NA" &&
                                applianceData.brand != "NA")
                            applianceDataArrayList.add(applianceData)
                    }
                } else {
                    if (applianceData.applianceName != "#%@delete") {
                        applianceDataArrayList.add(applianceData)
                    }

                }

            }
        }

        // A failed close is only printed. The collected list is still returned.
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceDataArrayList
    }


    /**
     * Returns the ids of the room's appliances, skipping those whose flagStatus starts with '2'.
     * An unknown room gives an empty list.
     */
    fun getAppliancesIdFromRoomId(roomId: String): ArrayList<String> {
        val cursor = database.rawQuery("SELECT applianceId FROM " + TABLE_APPLIANCES + " where roomId = ? and flagStatus not like '2%'", arrayOf(roomId))
        val applianceIds = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceIds.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceIds
    }

    /**
     * Gets the appliances of a room. While a schedule or a rule is being edited, the status
     * is taken from it, with a default status for appliances it does not hold.
     */
    fun getAppliancesInRoom(roomId:String, isScheduleClicked: Boolean = false, scheduleId:String = "NA", isRuleClicked: Boolean = false, ruleId:String = "NA"): ArrayList<ApplianceData> {

        // Rows whose flagStatus starts with '2' are left out. The other appliance reads here that
        // do not use this filter include such rows.
        val query = "select * from appliancesData" +
                " where roomId = ? and flagStatus not like '2%'"

        val cursor = database.rawQuery(query, arrayOf(roomId))
        val applianceDataList = ArrayList<ApplianceData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceData = ApplianceData()
                applianceData.serialNumber = (cursor.getString(cursor.getColumnIndex("serialNumber")))
                applianceData.applianceId = (cursor.getString(cursor.getColumnIndex("applianceId")))
                applianceData.applianceType=(cursor.getString(cursor.getColumnIndex("applianceType")))
                applianceData.powerModuleType=(cursor.getString(cursor.getColumnIndex("powerModuleType")))
                applianceData.applianceName=(cursor.getString(cursor.getColumnIndex("applianceName")))


                // A schedule id of "NA" skips the lookup. Otherwise the appliance's status comes
                // from the schedule being edited, not from the stored row. Schedule editing is
                // checked before rule editing, so if both flags are true the rule is ignored.
                if (isScheduleClicked && !scheduleId.equals("NA")){
                    var scheduleAppStat = getScheduleAppStatusFromScheduleIdAndAppId(scheduleId, applianceData.applianceId)
                    var appStat = true
                    // An empty status means the schedule holds nothing for this appliance, so the
                    // defaults below are used: "02200" for type "AC" and "a" for every other type.
                    if (scheduleAppStat.isEmpty()) {
                        appStat = false
                    }
                    if (!appStat) {
                        if (applianceData.applianceType == "AC") {

                            scheduleAppStat = ("02200" )
                        } else {

                            scheduleAppStat = ("a" )
                        }


                    }
                    applianceData.applianceStatus = scheduleAppStat
                    Log.e("editScheduleData==", " appId =" + applianceData.applianceId + " scheduleAppStat =" + scheduleAppStat)

                }else if (isScheduleClicked && scheduleId.equals("NA")) {
                    if (applianceData.applianceType == "AC") {
                        applianceData.applianceStatus = ("02200")
                    } else {
                        applianceData.applianceStatus = ("a")
                    }

                } else if (isRuleClicked && !ruleId.equals("NA")) {
                    var ruleAppStat = getRuleApplianceStatus(ruleId, applianceData.applianceId)
                    var appStat = true
                    // An empty status from the rule means the rule does not cover this appliance,
                    // so the same per-type defaults as for schedules apply.
                    if (ruleAppStat.isEmpty()) {
                        appStat = false
                    }
                    if (!appStat) {
                        if (applianceData.applianceType == "AC") {
                            ruleAppStat = ("02200")

                        } else {
                            ruleAppStat = ("a")
                            }


                    }
                    applianceData.applianceStatus = ruleAppStat
                    Log.e("ruleData==", " appId =" + applianceData.applianceId + " ruleAppStat =" + ruleAppStat)

                } else {
                    // The stored applianceStatus is read only when neither a schedule nor a rule
                    // is being edited.
                    applianceData.applianceStatus = (cursor.getString(cursor.getColumnIndex("applianceStatus")))

                }

                applianceData.roomId = (cursor.getString(cursor.getColumnIndex("roomId")))
                applianceData.brand = (cursor.getString(cursor.getColumnIndex("brand")))
                applianceData.codeset=(cursor.getString(cursor.getColumnIndex("codeset")))
                applianceData.duration = (cursor.getString(cursor.getColumnIndex("duration")))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = (cursor.getString(cursor.getColumnIndex("flagStatus")))
                applianceDataList.add(applianceData)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceDataList
    }

    fun getAppliancesOfType(serialNumber:String, type:String) : ArrayList<ApplianceData> {

        // serialNumber is matched with LIKE, so '%' or '_' in the argument act as wildcards.
        // SQLite's LIKE also ignores ASCII case by default.
        var query = "SELECT * from appliancesData WHERE serialNumber" +
                " like ? "+" and" + " " + "applianceType = ?"+
                " and flagStatus not like '2%'"


        var cursor = database.rawQuery(query, arrayOf(serialNumber, type))
        var applianceDataList = ArrayList<ApplianceData>()

        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                var applianceData = ApplianceData()
                applianceData.serialNumber = (cursor.getString(cursor.getColumnIndex("serialNumber")))
                applianceData.applianceId = (cursor.getString(cursor.getColumnIndex("applianceId")))
                applianceData.applianceType = (cursor.getString(cursor.getColumnIndex("applianceType")))
                applianceData.powerModuleType = (cursor.getString(cursor.getColumnIndex("powerModuleType")))
                applianceData.applianceName = (cursor.getString(cursor.getColumnIndex("applianceName")))
                applianceData.applianceStatus = (cursor.getString(cursor.getColumnIndex("applianceStatus")))
                applianceData.roomId = (cursor.getString(cursor.getColumnIndex("roomId")))
                applianceData.brand = (cursor.getString(cursor.getColumnIndex("brand")))
                applianceData.codeset = (cursor.getString(cursor.getColumnIndex("codeset")))
                applianceData.duration = (cursor.getString(cursor.getColumnIndex("duration")))
                applianceData.dimmableStatus = cursor.getInt(cursor.getColumnIndex("dimmableStatus"))
                applianceData.flagStatus = (cursor.getString(cursor.getColumnIndex("flagStatus")))
                applianceDataList.add(applianceData)
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return applianceDataList
    }

    fun getAssignedToRoomNames(serialNumber:String) : ArrayList<String> {

        // There is no flagStatus filter, so rooms are listed even if their only appliances have a
        // flagStatus starting with '2'. DISTINCT lists each room name once even when several
        // appliances share a room.
        val query = "select distinct roomData.name from appliancesData,roomData where serialNumber = ? and appliancesData.roomId = roomData.roomId"
        val cursor: Cursor?
        cursor = database.rawQuery(query, arrayOf(serialNumber))
        val brandList = ArrayList<String>()

        if(cursor != null) {
            if(cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val mBrandName = cursor.getString(cursor.getColumnIndex("name"))
                    brandList.add(mBrandName)
                }
            }
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
        }


        return brandList
    }

    fun getAuParamFromSerialNumber(serialNumber:String) : String {
        val query = "select zdpAuParam from lastResponseTime where serialNumber=?"
        val cursor: Cursor?
        cursor = database.rawQuery(query, arrayOf(serialNumber))
        // "NA" is returned when the serial number has no row. If several rows match, the last one
        // read wins.
        var auParam = "NA"
        if(cursor != null) {
            if(cursor.count > 0) {
                while (cursor.moveToNext()) {
                    auParam = cursor.getString(cursor.getColumnIndex("zdpAuParam"))
                }
            }
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
        }

        return auParam
    }

    fun getBrandDataFromAppliance(applianceName:String) : ArrayList<String> {
        var query = "SELECT * from table_brandData where appliance = ?"
        var cursor = database.rawQuery(query, arrayOf(applianceName))
        var brandDataList = ArrayList<String>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                brandDataList.add(cursor.getString(cursor.getColumnIndex("brandName")))
            }
        }
        if (cursor != null)
        cursor.close()
        return brandDataList
    }


    fun getChannelGuideDataFromCategory(channelName:String, date:String ): ArrayList<ProgramModel> {
        // Both arguments go through LIKE, so callers may pass wildcard patterns. Only rows with
        // programFlag = 1 are returned.
        val query = "SELECT * FROM program where channelName like ? and programDate like ? and programFlag = 1"
        var cursor = database.rawQuery(query, arrayOf(channelName, date))
        var mProgramModelList = ArrayList<ProgramModel>()
        while (cursor.moveToNext()) {
            var mProgramModel = ProgramModel()
            mProgramModel.mProgramDate = (cursor.getString(cursor.getColumnIndex("programDate")))
            mProgramModel.mCategory = (cursor.getInt(cursor.getColumnIndex("category")))
            mProgramModel.mChannelName = (cursor.getString(cursor.getColumnIndex("channelName")))
            mProgramModel.mProgramName = (cursor.getString(cursor.getColumnIndex("programName")))
            mProgramModel.mStartTime = (cursor.getString(cursor.getColumnIndex("startTime")))
            mProgramModel.mEndTime = (cursor.getString(cursor.getColumnIndex("endTime")))
            mProgramModel.mSynopsis = (cursor.getString(cursor.getColumnIndex("synopsis")))
            // The actual start and end times are filled from the same columns as the start and end
            // times, so the two pairs start out equal.
            mProgramModel.mActualStartTime = (cursor.getString(cursor.getColumnIndex("startTime")))
            mProgramModel.mActualEndTime = (cursor.getString(cursor.getColumnIndex("endTime")))
            mProgramModel.mStartMili = (cursor.getLong(cursor.getColumnIndex("startTimeMili")))
            mProgramModel.mEndMili =(cursor.getLong(cursor.getColumnIndex("endTimeMili")))
            mProgramModel.url = (cursor.getString(cursor.getColumnIndex("url")))
            mProgramModel.epgThumbnailImageURL = (cursor.getString(cursor.getColumnIndex("thumbnailUrl")))
            mProgramModel.genre = (cursor.getString(cursor.getColumnIndex("genre")))
            mProgramModelList.add(mProgramModel)
        }
        cursor.close()
        return mProgramModelList
    }




    /** Method to get the distinct codesets stored for an appliance type and brand
     * @param type
     * @param brand
     */

    fun getCodeSetsForBrand(type:String, brand:String) : ArrayList<String> {
        // This reads every codeset in the table for the type and brand, including rows with a
        // flagStatus starting with '2'.
        val query = "SELECT DISTINCT codeset FROM appliancesData WHERE applianceType  = ?  AND  brand = ?"

        val cursor: Cursor?

        cursor = database.rawQuery(query, arrayOf(type, brand))
        val codesetList = ArrayList<String>()

        if(cursor != null) {
            if(cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                    codesetList.add(codeset)
                }
            }
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return codesetList
    }




    fun getCommonDataForScene(checkListType: Int, sceneId:String) : SceneData {

        var cursor: Cursor? = null
        // Only 1 and 2 are handled. Any other value leaves the cursor null, and an empty SceneData
        // is returned.
        if(checkListType == 1) {

            // Type 1 takes scenes whose flagStatus starts with '1' and does not end with '2'. Type
            // 2 takes those starting with '2'.
            var query = "SELECT * from sceneData WHERE  flagStatus LIKE '1%' AND flagStatus NOT LIKE '%2' AND sceneId  = ?"

            cursor = database.rawQuery(query, arrayOf(sceneId))
        } else if(checkListType == 2) {

            var query = "SELECT * from sceneData WHERE  flagStatus LIKE '2%' AND sceneId  = ?"

            cursor = database.rawQuery(query, arrayOf(sceneId))
        }

        var sceneData = SceneData()

        if(cursor != null) {
            if(cursor.count > 0) {
                // only the first matching row is read
                if (cursor.moveToNext()) {
                    sceneData = SceneData()
                    sceneData.sceneId = (cursor.getString(cursor.getColumnIndex("sceneId")))
                    sceneData.name = (cursor.getString(cursor.getColumnIndex("name")))
                    sceneData.image = (cursor.getString(cursor.getColumnIndex("imageDetail")))
                    sceneData.flagStatus = (cursor.getString(cursor.getColumnIndex("flagStatus")))
                    sceneData.favourite = (cursor.getInt(cursor.getColumnIndex("favourite")))
                }
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return sceneData
    }


    fun getControlVolume(serialNumber:String?): Int {
        val query = "select lockControlVolume from lockSettings where serialNumber=?"
        // A null serialNumber becomes the text "null" through toString(), so it matches only a row
        // stored with that literal value. Without a match the result is 0, and with several
        // matches the last row wins.
        val cursor = database.rawQuery(query, arrayOf(serialNumber.toString()))
        var controlVolume=0
        if(cursor!=null && cursor.count>0){
            while (cursor.moveToNext()){
                controlVolume = cursor.getInt(cursor.getColumnIndex("lockControlVolume"))
            }
        }
        cursor?.close()
        return controlVolume

    }




    fun getCountOfApplianceFor(applianceType:String?,brand:String?,mCodeset:String?): Int {

        val query = "select count(applianceId) from appliancesData where applianceType = ? and brand = ? and codeset = ?"
        val cursor: Cursor?
        var count = 0

        // Null arguments become the text "null" here as well and match no ordinary value.
        cursor = database.rawQuery(query, arrayOf(applianceType.toString(), brand.toString(), mCodeset.toString()))

        if (cursor != null) {
            // count() always yields exactly one row, so moveToFirst succeeds and column 0 holds
            // the count, which is 0 when nothing matches.
            cursor.moveToFirst()

            count = cursor.getInt(0)
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
        }

        return count
    }


    fun getCountryCode():String {
        val query = "select countryCode from profile"
        val cursor: Cursor?
        var mCountryCode : String = ""

        // The profile table is read without a condition. If it has several rows the last one wins,
        // and with none the result is an empty string.
        cursor = database.rawQuery(query, null)
        if(cursor != null) {
            if(cursor.count > 0) {
                while (cursor.moveToNext()) {
                    mCountryCode = cursor.getString(cursor.getColumnIndex("countryCode"))
                }
            }
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mCountryCode
    }


    fun getCurrentDeviceId():String {
        val query = "select deviceId from profile"
        val cursor: Cursor?
        var mDeviceId : String = ""

        // As with the country code, the last profile row wins and an empty string means no row.
        cursor = database.rawQuery(query, null)
        if(cursor != null) {
            if(cursor.count > 0) {
                while (cursor.moveToNext()) {
                    mDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                }
            }
        }

        // This block runs at most once for each time fromSplash is set, because the flag is
        // cleared before the file is written. It runs whether or not a device id was found.
        if (MainActivity.getFromSplash()) {
            MainActivity.setFromSplash(false)

            val storageDir = context.filesDir
            try {
                // FileWriter without the append flag truncates, so "color1" in filesDir is
                // replaced on each run rather than added to.
                val gpxFile = File(storageDir, "color1")
                val writer: Writer = FileWriter(gpxFile)
                writer.append("color:0xe6e6fa")
                writer.flush()
                writer.close()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mDeviceId
    }

// Holds the queries that read profile, theme, appliance, device, room, rule and scene data from the database.
    // to get current profile data
    fun getCurrentProfileData(): Profile {

        // Only the first row is read, so the table is treated as holding a single profile. If it
        // is empty, a default Profile comes back with none of these fields set.
        val cursor = database.rawQuery("SELECT * FROM profile", null)
        val profile = Profile()

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            profile.email = cursor.getString(cursor.getColumnIndex("email"))
            profile.password = cursor.getString(cursor.getColumnIndex("password"))
            profile.mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"))
            profile.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
            profile.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
            profile.locationRadius = cursor.getString(cursor.getColumnIndex("locationRadius"))
            profile.homeLocation = cursor.getString(cursor.getColumnIndex("homeLocation"))
            profile.city = cursor.getString(cursor.getColumnIndex("city"))
            profile.state = cursor.getString(cursor.getColumnIndex("state"))
            profile.addressPartOne = cursor.getString(cursor.getColumnIndex("addressPartOne"))
            profile.addressPartTwo = cursor.getString(cursor.getColumnIndex("addressPartTwo"))
            profile.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
            profile.name = cursor.getString(cursor.getColumnIndex("name"))
            profile.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            profile.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"))
            profile.rollId = cursor.getInt(cursor.getColumnIndex("rollId"))
            profile.appForceLocal = cursor.getInt(cursor.getColumnIndex("appForceLocal"))
            // The "deviceId" column fills currentDeviceId; the names differ on purpose.
            profile.currentDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return profile
    }

    // to get theme selected
    fun getCurrentTheme(deviceId: String): String {

        val cursor = database.rawQuery("select selectedTheme from UIData where deviceId = ?", arrayOf(deviceId))
        var theme = ""
        // If no UIData row matches, an empty string is returned.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            theme = cursor.getString(cursor.getColumnIndex("selectedTheme"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return theme
    }

    // to get curtain duration
    fun getCurtainDuration(applianceId: String): String {

        val cursor: Cursor? = database.rawQuery("select duration from appliancesData where applianceId = ?", arrayOf(applianceId))
        // 200 is returned when no row matches or the read throws. The Int is turned into text, so
        // the default comes back as "200".
        var duration = 200
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                duration = cursor.getInt(cursor.getColumnIndex("duration"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return duration.toString() + ""
    }

    fun getCurtainDurationFromSerialNumAndChannel(srNum: String, channel: String): Int {

        // The channel argument is matched against the applianceType column. The trailing null is
        // the CancellationSignal, so the query cannot be cancelled.
        val cursor: Cursor? = database.rawQuery("select duration from " + "appliancesData where " + "serialNumber = ? " + "and applianceType = ?", arrayOf(srNum, channel), null)
        // Falls back to 200 the same way as getCurtainDuration, but returns an Int.
        var duration = 200
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                duration = cursor.getInt(cursor.getColumnIndex("duration"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return duration
    }

    // to get CY param data from serial number
    fun getCyParamFromSerialNumber(serialNumber: String): String {

        val cursor = database.rawQuery("select zdpCyParam from lastResponseTime where serialNumber = ?", arrayOf(serialNumber))
        // "NA" is returned when the serial number has no row.
        var currentCyParam = "NA"
        if (cursor != null && cursor.count > 0) {
            // Every matching row is visited, so with duplicates the last row's value wins rather
            // than the first.
            while (cursor.moveToNext()) {
                currentCyParam = cursor.getString(cursor.getColumnIndex("zdpCyParam"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
        }
        return currentCyParam
    }

    // to get data type for remote test data
    fun getDataTypeForTestData(testType: String, testBrand: String, testCodeset: String): String {

        val cursor = database.rawQuery("select remoteTestDataFrequency from remoteTestData " + " where remoteTestDataType = ? and remoteTestDataBrand = ? " + "and remoteTestDataCodeset = ?", arrayOf(testType, testBrand, testCodeset))

        // An empty string means no test data matched all three keys.
        var frequencyPart = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            frequencyPart = cursor.getString(cursor.getColumnIndex("remoteTestDataFrequency"))
        }
        // Unlike the other readers, close() is not wrapped in try, so an exception here reaches
        // the caller.
        cursor.close()
        return frequencyPart
    }

    // to get date for DTH program data download
    fun getDateForDthProgDataDownload(): String? {

        var date: String? = null
        // The row is fixed by the key 321. With several rows the last one wins, and null is
        // returned when none exists.
        val cursor = database.rawQuery("SELECT dthProgDataDownDate from tableDthDownloadStatus WHERE dthDownloadStatusPk = 321", null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                date = cursor.getString(cursor.getColumnIndex("dthProgDataDownDate"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

    // to get download flag for deviceId
    fun getDeviceIdDownloadFlag(deviceId: String): String {

        val cursor = database.rawQuery("SELECT downloadStatus from deviceIdStatus where deviceId = ?", arrayOf(deviceId))

        // An empty string means the deviceId has no status row.
        var flagStatus = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flagStatus
    }

    // to get deviceId Nick Name
    fun getDeviceIdNickName(deviceId: String): String {

        val cursor = database.rawQuery("SELECT deviceNickName from deviceIdStatus where deviceId = ?", arrayOf(deviceId))

        // "NA" means the deviceId has no status row.
        var nickName = "NA"
        if (cursor.count > 0) {
            cursor.moveToFirst()
            nickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return nickName
    }

    // to get device id status data
    fun getDeviceIdStatusData(): ArrayList<DeviceIdSatus> {
        // One DeviceIdSatus is built per row, and the downloadStatus column is copied into
        // flagStatus. An empty table gives an empty list.
        val cursor = database.rawQuery("SELECT * FROM deviceIdStatus", null)
        val deviceIdArr = ArrayList<DeviceIdSatus>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val deviceObj = DeviceIdSatus()
                deviceObj.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                deviceObj.token = cursor.getString(cursor.getColumnIndex("token"))
                deviceObj.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"))
                deviceObj.flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
                deviceObj.deviceNickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
                deviceIdArr.add(deviceObj)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceIdArr
    }

    // to get device id status data for deviceId
    fun getDeviceIdStatusDataForDeviceId(deviceId: String): DeviceIdSatus {

        // Only the first matching row is used. With no match, a default DeviceIdSatus with unset
        // fields is returned.
        val cursor = database.rawQuery("SELECT * from deviceIdStatus where deviceId = ?", arrayOf(deviceId))
        val deviceObj = DeviceIdSatus()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            deviceObj.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
            deviceObj.token = cursor.getString(cursor.getColumnIndex("token"))
            deviceObj.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"))
            deviceObj.flagStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"))
            deviceObj.deviceNickName = cursor.getString(cursor.getColumnIndex("deviceNickName"))
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceObj
    }

    // to get device name for mac id
    fun getDeviceNameForMacId(macId: String): String {
        val cursor: Cursor? = database.rawQuery("select deviceName from master where macId = ?", arrayOf(macId))
        var deviceName = ""

        // Any read error is logged and turns into an empty name; the cursor is closed either way.
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return deviceName
    }

    // to get device name for serial number
    fun getDeviceNameForSerialNumber(serialNumber: String): String {
        val cursor: Cursor? = database.rawQuery("select deviceName from master where serialNumber = ?", arrayOf(serialNumber))
        var deviceName = ""

        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return deviceName
    }

    // to get device number from serial number
    fun getDeviceNumber(serialNumber: String): String {
        // This reads the same devices column as getDevicesForSerialNumber, but as text. The last
        // matching row wins, and an empty string means no match.
        val cursor = database.rawQuery("select devices from master where serialNumber = ?", arrayOf(serialNumber))
        var deviceName = ""
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                deviceName = cursor.getString(cursor.getColumnIndex("devices"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceName
    }

    // to get devices from serial number
    fun getDevicesForSerialNumber(serialNumber: String): Int {
        val cursor: Cursor? = database.rawQuery("select devices from master where serialNumber = ?", arrayOf(serialNumber), null)
        // 0 is returned when the serial number has no row or the read fails.
        var devices = 0
        try {
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                devices = cursor.getInt(cursor.getColumnIndex("devices"))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return devices
    }

    // to get distinct WR, WL and ML appliance ids by flag status
    fun getDistinctApplianceIdsForWRWL(flag: Int): ArrayList<String> {
        var cursor: Cursor? = null
        val query: String
        // Only flags 1 and 2 build a query. Any other value leaves cursor null, and an empty list
        // is returned.
        when (flag) {
            1 -> {
                // flagStatus is matched on its first character, and only applianceIds starting
                // with WR, WL or ML are kept.
                query = "SELECT DISTINCT applianceId FROM appliancesData where flagStatus " +
                        " LIKE '1%' AND" +
                        " (applianceId LIKE 'WR%'" +
                        "OR applianceId LIKE 'WL%' " +
                        "OR applianceId LIKE 'ML%')"
                cursor = database.rawQuery(query, null)
            }
            2 -> {
                query = "SELECT DISTINCT applianceId FROM appliancesData where flagStatus " +
                        " LIKE '2%' AND" +
                        " (applianceId LIKE 'WR%'" +
                        "OR applianceId LIKE 'WL%' " +
                        "OR applianceId LIKE 'ML%')"
                cursor = database.rawQuery(query, null)
            }
        }
        val applianceIds = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId: String = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceIds.add(applianceId)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceIds
    }

    // to get distinct guest ids
    @SuppressLint("Recycle")
    fun getDistinctGuestIds(flag: Int): ArrayList<String> {
        val query: String
        // Any flag other than 1 or 2 returns every guestId.
        when (flag) {
            1 -> query = "SELECT guestId FROM guestData WHERE " + " flagStatus LIKE '1%'"
            2 -> query = "SELECT guestId FROM guestData WHERE " + " flagStatus LIKE '2%'"
            else -> query = "SELECT guestId FROM guestData"
        }
        // The query has no DISTINCT, so repeated guestIds stay in the list.
        val cursor = database.rawQuery(query, null)
        val guestIds: ArrayList<String> = ArrayList()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                guestIds.add(cursor.getString(cursor.getColumnIndex("guestId")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return guestIds
    }

    // to get distinct room ids by flag status
    @SuppressLint("Recycle")
    fun getDistinctRoomIds(flag: Int): ArrayList<String> {
        val cursor: Cursor
        // The flags select by the first character of flagStatus: 1 keeps '1', 2 keeps '2', 3 keeps
        // neither, 4 keeps anything but '2', and any other value keeps all rows. For 3 and 4, rows
        // with a NULL flagStatus fail NOT LIKE and are left out.
        when (flag) {
            1 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus LIKE '1%'", null)
            2 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus LIKE '2%'", null)
            3 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '1%'", null)
            4 -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData WHERE " +
                    "flagStatus NOT LIKE '2%'", null)
            else -> cursor = database.rawQuery("SELECT DISTINCT roomId FROM roomData", null)
        }
        val roomIds: ArrayList<String> = ArrayList()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                roomIds.add(cursor.getString(cursor.getColumnIndex("roomId")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomIds
    }

    // to get distinct room ids from appliances table
    fun getDistinctRoomIdsFromApplianceTable(): ArrayList<String> {
        // Rows with a NULL roomId are also returned by DISTINCT and show up in the list.
        val cursor = database.rawQuery("SELECT DISTINCT roomId FROM appliancesData", null)
        val roomIds = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val roomId = cursor.getString(cursor.getColumnIndex("roomId"))
                roomIds.add(roomId)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomIds
    }

    // to get distinct rule names for deviceId
    fun getDistinctRuleNamesForDeviceId(deviceId: String): ArrayList<String> {

        val ruleNames = ArrayList<String>()
        // Rules whose flagStatus starts with '2' are excluded.
        val cursor: Cursor? = database.rawQuery("select distinct name from locationRuleData " + "WHERE flagStatus NOT LIKE '2%' AND deviceId = ?", arrayOf(deviceId), null)
        try {
            // If a read fails partway through, the names collected so far are still returned after
            // the error is logged.
            if (cursor != null && cursor.count > 0) {

                while (cursor.moveToNext()) {
                    val ruleName = cursor.getString(cursor.getColumnIndex("name"))
                    ruleNames.add(ruleName)
                }
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctRuleNamesForDeviceId " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return ruleNames
    }

    // to get distinct scene ids by favourite
    fun getDistinctScenIds(flag: Int): ArrayList<String> {

        val sceneIds = ArrayList<String>()
        // Scenes whose flagStatus starts or ends with '2' are excluded. The Int flag is written
        // into a quoted literal, so favourite is compared as text, e.g. favourite = '1'.
        val cursor: Cursor? = database.rawQuery("SELECT DISTINCT sceneId FROM sceneData " + "WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND favourite = '" + flag + "'", null, null)
        try {
            // As in getDistinctRuleNamesForDeviceId, an error mid-loop leaves a partial list,
            // which is returned.
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                    sceneIds.add(sceneId)
                }
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctScenIds() " + e.localizedMessage)
        } finally {
            cursor?.close()
        }
        return sceneIds
    }

    fun getDistinctSceneControllerIds(): ArrayList<String> {
        val query = "SELECT  applianceId FROM sceneController"
        val cursor = database.rawQuery(query, null)
        val list = ArrayList<String>()
        // A result with no rows gives an empty list, not null. applianceId is not DISTINCT here,
        // so a repeated id appears once per row.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                list.add(
                    cursor.getString(cursor.getColumnIndex("applianceId"))
                )
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    fun getDistinctSceneIdsForWidget(favStatus: Int): ArrayList<String> {
        var cursor: Cursor? = null
        val sceneIds = ArrayList<String>()
        // The flagStatus filters drop every row whose flag starts or ends with '2'. favStatus is
        // joined into the SQL inside quotes, so it is compared as text: 1 becomes '1'.
        val query =
            "SELECT DISTINCT sceneId FROM sceneData WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND favourite = '" +
                    favStatus + "'"
        cursor = database.rawQuery(query, null, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        sceneIds.add(
                            cursor.getString(cursor.getColumnIndex("sceneId"))
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctSceneData() " + ex.localizedMessage)
        } finally {
            cursor?.close()
        }
        return sceneIds
    }

    fun getDistinctSceneNames(favStatus: Int): ArrayList<String> {
        var cursor: Cursor? = null
        val sceneNames = ArrayList<String>()
        // Uses the same filters as getDistinctSceneIdsForWidget, but returns distinct names. Two
        // scenes with the same name therefore give one entry.
        val query =
            "SELECT DISTINCT name FROM sceneData WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND favourite = '" +
                    favStatus + "'"
        cursor = database.rawQuery(query, null, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        sceneNames.add(
                            cursor.getString(cursor.getColumnIndex("name"))
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctSceneNames() " + ex.localizedMessage)
        } finally {
            cursor?.close()
        }
        return sceneNames
    }

    fun getDistinctScheduleNames(): ArrayList<String> {
        var cursor: Cursor? = null
        val scheduleNames = ArrayList<String>()
        // Only flags starting with '2' are excluded here. The scene queries also exclude flags
        // ending with '2'.
        val query = "select distinct name from scheduleData WHERE flagStatus NOT LIKE '2%'"
        cursor = database.rawQuery(query, null, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        scheduleNames.add(
                            cursor.getString(cursor.getColumnIndex("name"))
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d("==DatabaseManager", "Exception : in getDistinctSceneData() " + ex.localizedMessage)
        } finally {
            cursor?.close()
        }
        return scheduleNames
    }

    fun getDistinctSerialNumberAsPerRuleId(ruleId: String): ArrayList<String> {
        // ruleId is bound through '?'. Rows whose applianceStatus starts with 'a' are left out, as
        // are flags starting with '2'.
        var query = "SELECT DISTINCT serialNumber from locationRuleData WHERE  flagStatus NOT LIKE '2%'  AND ruleId  = ?" +
                " AND applianceStatus NOT LIKE 'a%'"
        var cursor = database.rawQuery(query, arrayOf(ruleId))
        val serialNumList = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                serialNumList.add(
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                )
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return serialNumList
    }

    fun getDistinctSerialNumberAsPerSceneId(sceneId: String): ArrayList<String> {
        // This combines the scene flag filters (no leading or trailing '2') with the
        // applianceStatus filter. sceneId is bound through '?'.
        var query = "SELECT DISTINCT serialNumber from sceneData WHERE  flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2'" +
                " AND sceneId  = ?" +
                " AND applianceStatus NOT LIKE 'a%'"
        var cursor = database.rawQuery(query, arrayOf(sceneId))
        val serialNumList = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                serialNumList.add(
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                )
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return serialNumList
    }

    fun getDistinctSerialNumbersForSceneController(): ArrayList<String> {
        var query = "SELECT DISTINCT serialNumber FROM sceneController"
        var cursor = database.rawQuery(query, null)
        val serialNumList = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                serialNumList.add(
                    cursor.getString(cursor.getColumnIndex("serialNumber"))
                )
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return serialNumList
    }

    fun getDistinctSerialNumbersFromRoomId(roomId: String): ArrayList<String> {
        var query = "SELECT DISTINCT serialNumber FROM appliancesData WHERE flagStatus NOT LIKE '2%' AND roomId = ?"
        val appliancesDArray = database.rawQuery(query, arrayOf(roomId))
        val srNumList = ArrayList<String>()
        if (appliancesDArray != null && appliancesDArray.count > 0) {
            while (appliancesDArray.moveToNext()) {
                srNumList.add(
                    appliancesDArray.getString(
                        appliancesDArray.getColumnIndex("serialNumber")
                    )
                )
            }
        }
        if (appliancesDArray != null) {
            try {
                appliancesDArray.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // For roomId "0000000000", the scene controller serial numbers are appended after the
        // room's appliances. A serial already in the list is skipped, so the result stays
        // duplicate-free. Example: room gives [A, B] and controllers give [B, C], so the result is
        // [A, B, C].
        if (roomId == "0000000000") {
            val ssArray = getDistinctSerialNumbersForSceneController()
            if (ssArray.size > 0) {
                for (ss in ssArray) {
                    if (!srNumList.contains(ss)) {
                        srNumList.add(ss)
                    }
                }
            }
        }
        Log.e("check==", "in getDistinctSerialNumbersFromRoomId() size = " + srNumList.size + "  srNumList = " + srNumList)
        return srNumList
    }

    fun getDoorLightVal(lockSrNum: String): Int {
        val query = "select lockDoorLight from lockSettings where serialNumber=?"
        val doorLightArray = database.rawQuery(query, arrayOf(lockSrNum))
        var doorLightVal = 0
        if (doorLightArray != null && doorLightArray.count > 0) {
            // If several lock rows share the serial number, the last row's value is kept. With no
            // row, 0 is returned.
            while (doorLightArray.moveToNext()) {
                doorLightVal = doorLightArray.getInt(
                    doorLightArray.getColumnIndex("lockDoorLight")
                )
            }
        }
        if (doorLightArray != null) {
            try {
                doorLightArray.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return doorLightVal
    }

    fun getDownloadedDthProgramDateList(): ArrayList<String> {
        // Returns each date with programFlag = 1 once, however many programs it holds.
        val query = "SELECT DISTINCT programDate FROM program WHERE programFlag = 1"
        val downloadListCur = database.rawQuery(query, null)
        val downloadedDateList = ArrayList<String>()
        if (downloadListCur != null && downloadListCur.count > 0) {
            while (downloadListCur.moveToNext()) {
                downloadedDateList.add(
                    downloadListCur.getString(
                        downloadListCur.getColumnIndex("programDate")
                    )
                )
            }
        }
        if (downloadListCur != null) {
            try {
                downloadListCur.close()
            } catch (e: Exception) {
            }
        }
        return downloadedDateList
    }

    fun getDthChannelCategoryList(brand: String): ArrayList<String> {
        val query = "select distinct dthCategory  from dthChannelData where dthBrand  = ?"
        var cursor = database.rawQuery(query, arrayOf(brand))
        val list = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                list.add(
                    cursor.getString(
                        cursor.getColumnIndex("dthCategory")
                    )
                )
            }
        }
        Log.d("DthCategory", "Categories before== " + print(list))
        // "HD" always ends up at index 0 when present. An existing entry is moved to the front. If
        // the category list lacks it but the brand has HD channels, it is inserted at the front.
        // Example: [NEWS, HD, KIDS] becomes [HD, NEWS, KIDS].
        if (list.contains("HD")) {
            val index = list.indexOf("HD")
            if (index != 0) {
                list.removeAt(index)
                list.add(0, "HD")
            }
        } else {
            if (checkIfHDPresentInDthChannelTable(brand)) {
                list.add(0, "HD")
            }
        }
        Log.d("DthCategory", "Categoryes after == " + print(list))
        // The reordering works only on the list, so closing the cursor after it is fine.
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
        return list
    }

    fun getDthChannelDataAsPerCategoryAndBrand(
        brand: String,
        category: String
    ): ArrayList<ChannelData> {
        // LIKE with no wildcard still matches the whole value. In SQLite it ignores ASCII case, so
        // "abc" matches "ABC". Any '%' or '_' in brand or category acts as a wildcard.
        val query: String =
            "select * from dthChannelData where dthBrand like ?  and dthCategory like ?"
        val dthDataCur = database.rawQuery(query, arrayOf(brand, category))
        val list = ArrayList<ChannelData>()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                val data = ChannelData()
                data.dthCategory = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthCategory")
                )
                data.subCategory = dthDataCur.getString(
                    dthDataCur.getColumnIndex("subCategory")
                )
                data.dthBrand = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthBrand")
                )
                data.dthDisplay = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthDisplay")
                )
                data.dthChannelName = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelName")
                )
                data.dthChannelNumber = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelNumber")
                )
                data.dthFavouriteStatus = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthFavouriteStatus")
                )
                list.add(data)
            }
            dthDataCur.close()
        }
        // Channels are sorted by the numeric value of the channel number, so "20" comes before
        // "105". Numbers that don't parse map to null, and sortedBy puts nulls first. Example:
        // ["105", "x", "20"] becomes ["x", "20", "105"].
        return ArrayList(list.sortedBy { it.dthChannelNumber.toIntOrNull() })
    }

    fun getDthChannelDataAsPerDisplayAndBrand(
        brand: String,
        display: String
    ): ArrayList<ChannelData> {
        // Matches brand and display exactly and excludes the REGIONAL, SHOPPING and RELIGIOUS
        // categories. Sorting is the same numeric order as in the category variant.
        val query: String =
            "select * from dthChannelData where dthBrand = ?  and dthDisplay = ? and dthCategory != 'REGIONAL' and dthCategory != 'SHOPPING' and dthCategory != 'RELIGIOUS'"
        val dthDataCur = database.rawQuery(query, arrayOf(brand, display))
        val list = ArrayList<ChannelData>()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                val data = ChannelData()
                data.dthCategory = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthCategory")
                )
                data.subCategory = dthDataCur.getString(
                    dthDataCur.getColumnIndex("subCategory")
                )
                data.dthBrand = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthBrand")
                )
                data.dthDisplay = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthDisplay")
                )
                data.dthChannelName = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelName")
                )
                data.dthChannelNumber = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelNumber")
                )
                data.dthFavouriteStatus = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthFavouriteStatus")
                )
                list.add(data)
            }
            dthDataCur.close()
        }
        return ArrayList(list.sortedBy { it.dthChannelNumber.toIntOrNull() })
    }

    fun getDthChannelList(brand: String): ArrayList<Pair<String, String>> {
        val dthDataCur: Cursor
        val query: String =
            "select dthChannelName,dthChannelNumber from dthChannelData where dthBrand = ?"
        dthDataCur = database.rawQuery(query, arrayOf(brand))
        val list = ArrayList<Pair<String, String>>()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                val channelNo = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelNumber")
                )
                val channelName = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelName")
                )
                // The pair's first value is read from dthChannelNumber and its second from
                // dthChannelName.
                val pair: Pair<String, String> = Pair(channelNo, channelName)
                list.add(pair)
            }
        }
        try {
            dthDataCur.close()
        } catch (e: Exception) {
        }
        return list
    }

    fun getDthChannelNameNumberHashMap(brand: String): HashMap<String, String> {
        val query = "select dthChannelNumber,dthChannelName from dthChannelData where dthBrand like ? "
        val dthDataCur = database.rawQuery(query, arrayOf(brand))
        val map = HashMap<String, String>()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                val channelName = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelName")
                )
                val channelNo = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelNumber")
                )
                // The map is keyed by channel name. If two rows share a name, the number from the
                // later row wins.
                map[channelName] = channelNo
            }
            dthDataCur.close()
        }
        return map
    }

    fun getDthChannelNumberList(brand: String): ArrayList<String> {
        val query = "SELECT DISTINCT  dthChannelNumber FROM dthChannelData WHERE dthBrand = ?"
        val cursor = database.rawQuery(query, arrayOf(brand))
        val channelNoList = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                channelNoList.add(
                    cursor.getString(cursor.getColumnIndex("dthChannelNumber"))
                )
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return channelNoList
    }

    @SuppressLint("Recycle")
    fun getDthChannels(category: String, brand: String): ArrayList<String> {
        var query = ""
        val isChannelPresent = checkIfHDPresentInDthChannelTable(brand)
        // Both queries take exactly two parameters, matching arrayOf(brand, category). On the HD
        // path the second argument, "HD", is compared with dthDisplay, and the three excluded
        // categories are dropped. On every other path it is compared with dthCategory. When the
        // brand has no HD channels, "HD" is looked up as a category.
        if (category == "HD" && isChannelPresent) {
            query = "select dthChannelName from dthChannelData where dthBrand = ?  and dthDisplay = ? and dthCategory != 'REGIONAL' and dthCategory != 'SHOPPING' and dthCategory != 'RELIGIOUS'"
        } else {
            query = "select dthChannelName from dthChannelData where dthBrand = ? and dthCategory = ?"
        }
        val cursor = database.rawQuery(query, arrayOf(brand, category))
        val channelList = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                channelList.add(cursor.getString(cursor.getColumnIndex("dthChannelName")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        return channelList
    }

    @SuppressLint("Recycle")
    fun getDthMetaData(): MetaModel? {
        val query = "select * from dthMetaData"
        val metaDataArray = database.rawQuery(query, null)
        var metaModel: MetaModel? = null
        if (metaDataArray != null && metaDataArray.count > 0) {
            // Only the last row is kept, because each pass replaces metaModel. If the table is
            // empty, null is returned.
            while (metaDataArray.moveToNext()) {
                metaModel = MetaModel()
                val startDateTemp = metaDataArray.getString(
                    metaDataArray.getColumnIndex("startDate")
                )
                metaModel.start_date = startDateTemp

                val endDateTemp = metaDataArray.getString(
                    metaDataArray.getColumnIndex("endDate")
                )
                metaModel.end_date = endDateTemp

                val startTimeTemp = metaDataArray.getString(
                    metaDataArray.getColumnIndex("startTimeMeta")
                )
                metaModel.start_time = startTimeTemp

                val endTimeTemp = metaDataArray.getString(
                    metaDataArray.getColumnIndex("endTimeMeta")
                )
                metaModel.end_time = endTimeTemp

                val guideCategoriesTemp = metaDataArray.getString(
                    metaDataArray.getColumnIndex("guideCategories")
                )
                metaModel.guide_categories = guideCategoriesTemp
            }
        }
        if (metaDataArray != null) {
            try {
                metaDataArray.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return metaModel
    }

    fun getDthProgramDownloadStatus(): DthProgramDownloadStatus {
        val query = "SELECT * FROM tableDthDownloadStatus"
        val cursor = database.rawQuery(query, null)
        val model = DthProgramDownloadStatus()
        if (cursor.count > 0) {
            // As with the metadata, the last row wins. With no rows, the default-constructed model
            // is returned unchanged.
            while (cursor.moveToNext()) {
                model.programDownloadDate = cursor.getString(cursor.getColumnIndex("dthProgDataDownDate"))
                model.dayOneFlag = cursor.getInt(cursor.getColumnIndex("dthProgramDayOne"))
                model.dayTwoFlag = cursor.getInt(cursor.getColumnIndex("dthProgramDayTwo"))
                model.dayThreeFlag = cursor.getInt(cursor.getColumnIndex("dthProgramDayThree"))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        return model
    }

    fun getDthRecentChannelsList(brand: String): ArrayList<ChannelData> {
        val channel = getRecentChannelsString(brand)
        // Recent channels are read as a single comma-separated string. Any name for which
        // getChannelDataFromChannelName returns null is dropped, so the result can be shorter than
        // the stored list.
        val list = channel.split(",")
        val channelList = ArrayList<ChannelData>()
        for (channelName in list) {
            val data = getChannelDataFromChannelName(channelName)
            if (data != null) {
                channelList.add(data)
            }
        }
        return channelList
    }

    fun getDthRecentChannelsNameList(brand: String): ArrayList<String> {
        val channel = getRecentChannelsString(brand)
        val list = channel.split(",")
        // Empty entries from leading, trailing or doubled commas are removed. Example: ",a,,b"
        // gives [a, b], and "" gives [].
        return ArrayList(list.filter { it.isNotEmpty() })
    }

    fun getDummyProgramData(searchString: String): ArrayList<ProgramModel> {
        // Wrapping the term in '%' makes this a substring search on either the channel name or the
        // channel number, ignoring case through COLLATE NOCASE. A '%' or '_' typed in searchString
        // also acts as a wildcard.
        val pattern = "%$searchString%"
        val dthDataCur: Cursor =
            database.rawQuery("select * from dthChannelData  where dthChannelName like ? COLLATE NOCASE  or dthChannelNumber like ? COLLATE NOCASE", arrayOf(pattern, pattern))
        val data: ArrayList<ProgramModel> = ArrayList()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                // Each matching channel becomes a placeholder ProgramModel. Only the channel name
                // comes from the table, and every other field is set to "NA", a fixed message or
                // 0.
                val channel = ProgramModel()
                channel.mChannelName = dthDataCur.getString(dthDataCur.getColumnIndex("dthChannelName"))
                channel.mProgramDate = "NA"
                channel.mCategory = 0
                channel.mProgramName = "Fetching program info"
                channel.mStartTime = "NA"
                channel.mEndTime = "NA"
                channel.mSynopsis = "Info Unavailable"
                channel.mActualStartTime = "NA"
                channel.mActualEndTime = "NA"
                channel.mIsCurrent = "NA"
                channel.mStartMili = 0
                channel.mEndMili = 0
                channel.guide_categories = "NA"
                channel.url = "NA"
                channel.epgThumbnailImageURL = "NA"
                channel.genre = "NA"
                data.add(channel)
            }
        }
        dthDataCur.close()
        return data
    }

/**
 * Read-only lookups over the app's SQLite tables. Each method returns a fixed default ("", "NA",
 * 0, 1, null or an empty object) instead of failing when no row matches.
 */
    /**
     * get email
     */
    fun getEmail(): String {
        // If the profile table holds several rows, the email of the last one read is returned; ""
        // when the table is empty.
        val selectQuery = "select " + KEY_EMAIL + " from profile"
        val mCursor = database.rawQuery(selectQuery, null)
        var email = ""

        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                email = mCursor.getString(mCursor.getColumnIndex(KEY_EMAIL))
            }
        }
        if (mCursor != null) {
            try {
                mCursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return email
    }

    /**
     * get lock fingerprint value 1
     */
    fun getFP1Val(serialNumber: String, userId: Int): Int {
        // Several rows for the same serial and user leave the last one's value. The result is 0
        // both when no row matches and when the stored value is 0.
        val selectQuery = "select lockFingerPrint1 from lockAccessData" +
                " where serialNumber = ? and lockUserId = '" + userId + "'"
        val mCursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        var value = 0

        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                value = mCursor.getInt(mCursor.getColumnIndex("lockFingerPrint1"))
            }
        }
        if (mCursor != null) {
            try {
                mCursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return value
    }

    /**
     * get lock fingerprint value 2
     *
     * @return value
     */
    fun getFP2Val(serialNumber: String, userId: Int): Int {
        // Same rules as getFP1Val: the last row wins, and 0 is returned for no match.
        val selectQuery = "select lockFingerPrint2 from lockAccessData" +
                " where serialNumber = ? and lockUserId = '" + userId + "'"
        val mCursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        var value = 0

        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                value = mCursor.getInt(mCursor.getColumnIndex("lockFingerPrint2"))
            }
        }
        if (mCursor != null) {
            try {
                mCursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return value
    }

    /**
     * getFingerprintList()
     *
     * @return  FingerprintModel arraylist
     */
    fun getFingerprintList(serialNumber: String): ArrayList<FingerprintModel> {
        val selectQuery = "SELECT * from lockAccessData where serialNumber=?" +
                " AND (lockFingerPrint1 != 0 OR lockFingerPrint2 != 0 )"
        val list = ArrayList<FingerprintModel>()

        val cursor = database.rawQuery(selectQuery, arrayOf(serialNumber))

        // looping through all rows and adding to list
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {

                val userName = cursor.getString(cursor.getColumnIndex("lockUserName"))
                val userId = cursor.getInt(cursor.getColumnIndex("lockUserId"))
                val tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
                val timeSlot = cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
                // Only an exact 1 counts as enrolled. The query admits any non-zero value, so a
                // row holding 2 is listed but reports false.
                val isFp1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1")) == 1
                val isFp2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2")) == 1

                val passcodeType: String
                val startDate: String
                val endDate: String
                passcodeType = if (tempAccess == 1) {
                    getTypeOfPasscode(timeSlot)
                } else {
                    "Permanent"
                }
                // Every listed row gets the parsed time-bound list, whatever its type.
                // getFingerprintModel instead fills a single default TimeBoundModel for types
                // other than "Time Bound".
                val listTimeBoundModel = getTimeBoundForPasscode(timeSlot)
                if (passcodeType == "Temporary") {
                    // Temporary entries need lockTimeSlot to be at least 42 characters, or
                    // substring throws. Characters 30 to 35 hold the start date and 36 to 41 the
                    // end date, six characters each.
                    startDate = parseTemporaryDate(timeSlot.substring(30, 36))
                    endDate = parseTemporaryDate(timeSlot.substring(36, 42))
                } else {
                    startDate = "NA"
                    endDate = "NA"
                }
                // The stored flag is read inverted here: a stored 1 gives enabled = false, and any
                // other value, including 0 or NULL, gives true.
                val enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 1
                val action = cursor.getInt(cursor.getColumnIndex("lockStatusFP")) == 1
                val fingerprint = FingerprintModel(userName, passcodeType, startDate, endDate,
                        serialNumber, listTimeBoundModel, action, enabled, isFp1, isFp2, userId)
                list.add(fingerprint)

            }
        }
        cursor?.close()
        return list
    }

    /**
     * getfingerprint model
     *
     * @return FingerprintModel
     */
    fun getFingerprintModel(serialNumber: String, userId: Int): FingerprintModel? {
        // Returns null when the user has no row with a non-zero fingerprint slot.
        val selectQuery = ("SELECT * from lockAccessData where serialNumber=? AND lockUserId ='" + userId
                + "' AND (lockFingerPrint1 != 0 OR lockFingerPrint2 != 0 )")
        val cursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        var fingerprintModel: FingerprintModel? = null
        if (cursor != null && cursor.count > 0) {
            // Only the first matching row is used; other rows for the same user are ignored.
            cursor.moveToFirst()
            val tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
            val timeSlot = cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
            val isFp1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1")) == 1
            val isFp2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2")) == 1
            var listTimeBoundModel = ArrayList<TimeBoundModel>()
            val userName = cursor.getString(cursor.getColumnIndex("lockUserName"))
            val passcodeType: String
            val startDate: String
            val endDate: String
            passcodeType = if (tempAccess == 1) {
                getTypeOfPasscode(timeSlot)
            } else {
                "Permanent"
            }
            if (passcodeType == "Time Bound") {
                listTimeBoundModel = getTimeBoundForPasscode(timeSlot)
            } else {
                listTimeBoundModel.add(TimeBoundModel())
            }
            if (passcodeType == "Temporary") {
                // Same layout as in getFingerprintList: a Temporary slot shorter than 42
                // characters throws here.
                startDate = parseTemporaryDate(timeSlot.substring(30, 36))
                endDate = parseTemporaryDate(timeSlot.substring(36, 42))
            } else {
                startDate = "NA"
                endDate = "NA"
            }
            // Inverted like in getFingerprintList: a stored 1 yields false.
            val enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 1
            val action = cursor.getInt(cursor.getColumnIndex("lockStatusFP")) == 1
            fingerprintModel = FingerprintModel(userName, passcodeType, startDate, endDate, serialNumber, listTimeBoundModel,
                    action, enabled, isFp1, isFp2)
        }
        cursor?.close()
        return fingerprintModel
    }

    // Get first WL appliance id for serial number
    fun getFirstAppIdForWsmWLChannel(serialNumber: String): String {
        // LIKE in SQLite ignores ASCII case by default, so ids starting with "wl" match too.
        // Ordering is on text, so "WL10" sorts before "WL2".
        val selectQuery = "SELECT $KEY_APPLIANCE_ID FROM appliancesData WHERE serialNumber = ? AND $KEY_APPLIANCE_ID LIKE 'WL%' ORDER BY $KEY_APPLIANCE_ID LIMIT 1"
        val mCursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        // "NA" is returned when the serial number has no WL appliance.
        var value = "NA"

        if (mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                value = mCursor.getString(mCursor.getColumnIndex(KEY_APPLIANCE_ID))
            }
        }
        try {
            mCursor.close()
        } catch (e: Exception) {
        }

        return value
    }

    /**
     * get frequency
     */
    fun getFrequency(type: String, brand: String, codeset: String): String {
        // Only the first matching row is read; "" when the type, brand and codeset have no entry.
        val selectQuery = ("select " + KEY_FREQUENCY + " from remoteData  where type"
                + " = ? and brand = ? and codeset = ?")
        val cursor = database.rawQuery(selectQuery, arrayOf(type, brand, codeset))
        var frequency = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            frequency = cursor.getString(cursor.getColumnIndex(KEY_FREQUENCY))
        }
        cursor.close()
        return frequency
    }

    /**
     * get frequency for test data
     */
    fun getFrequencyForTestData(testType: String, testBrand: String, testCodeset: String): String {
        // Only the first matching row is read; "" when nothing matches.
        val selectQuery = ("select remoteTestDataFrequency from remoteTestData"
                + "  where remoteTestDataType = ? and remoteTestDataBrand"
                + " = ? and remoteTestDataCodeset = ?")
        val cursor = database.rawQuery(selectQuery, arrayOf(testType, testBrand, testCodeset))
        var frequency = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()
            frequency = cursor.getString(cursor.getColumnIndex("remoteTestDataFrequency"))
        }
        cursor.close()
        return frequency
    }

    /**
     * get guest data
     */
    @SuppressLint("Recycle")
    fun getGuestData(flagFilter: Int): ArrayList<GuestData> {
        val selectQuery: String
        when (flagFilter) {
            // 1 selects flag statuses starting with "1" and 2 those starting with "2". -2 selects
            // every row whose flag does not start with "2"; rows with a NULL flag are left out.
            // Any other value returns every row.
            1 -> selectQuery = "SELECT * from guestData WHERE  $KEY_FLAG_STATUS LIKE '1%'"
            2 -> selectQuery = "SELECT * from guestData WHERE  $KEY_FLAG_STATUS LIKE '2%'"
            -2 -> selectQuery = "SELECT * from guestData WHERE  $KEY_FLAG_STATUS NOT LIKE '2%'"
            else -> selectQuery = "SELECT * from guestData"
        }
        val cursor = database.rawQuery(selectQuery, null)

        val list = ArrayList<GuestData>()
        // looping through all rows and adding to list
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val guestData = GuestData()
                val GuestId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_ID))
                guestData.guestId = GuestId

                val Name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                guestData.name = Name

                val PassWord = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD))
                guestData.passWord = PassWord

                val Validity = cursor.getString(cursor.getColumnIndex(KEY_GUEST_VALIDITY))
                guestData.validity = Validity

                val GuestDevices = cursor.getString(cursor.getColumnIndex(KEY_GUEST_DEVICES))
                guestData.guestDevices = GuestDevices

                val GuestEmailId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_EMAIL_ID))
                guestData.guestEmailId = GuestEmailId
                val GuestMobileNumber = cursor.getString(cursor.getColumnIndex(KEY_GUEST_MOBILE_NUMBER))
                guestData.guestMobileNumber = GuestMobileNumber

                val FlagStatus = cursor.getString(cursor.getColumnIndex(KEY_FLAG_STATUS))
                guestData.flagStatus = FlagStatus

                list.add(guestData)
            }
        }
        cursor.close()
        return list
    }

    /**
     * get guest data as per guest id
     */
    fun getGuestDataAsPerGuesId(guestId: String): GuestData {
        val selectQuery = "SELECT * from guestData WHERE $KEY_GUEST_ID = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(guestId))
        // Never returns null. When no row matches, the result is an empty GuestData. With
        // duplicate guest ids, the last row's fields are kept.
        val guestData = GuestData()
        // looping through all rows, the last one wins
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val GuestId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_ID))
                guestData.guestId = GuestId

                val Name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                guestData.name = Name

                val PassWord = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD))
                guestData.passWord = PassWord

                val Validity = cursor.getString(cursor.getColumnIndex(KEY_GUEST_VALIDITY))
                guestData.validity = Validity

                val GuestDevices = cursor.getString(cursor.getColumnIndex(KEY_GUEST_DEVICES))
                guestData.guestDevices = GuestDevices

                val GuestEmailId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_EMAIL_ID))
                guestData.guestEmailId = GuestEmailId
                val GuestMobileNumber = cursor.getString(cursor.getColumnIndex(KEY_GUEST_MOBILE_NUMBER))
                guestData.guestMobileNumber = GuestMobileNumber

                val FlagStatus = cursor.getString(cursor.getColumnIndex(KEY_FLAG_STATUS))
                guestData.flagStatus = FlagStatus
            }
        }
        cursor.close()
        return guestData
    }

    /**
     * get guest data as per guest id, skipping flag status 2
     */
    fun getGuestDataAsPerGuesIdAndFlag(guestId: String): GuestData {
        // Rows whose flag starts with "2" or is NULL are skipped. With no match, an empty
        // GuestData is returned, not null.
        val selectQuery = ("SELECT * from guestData WHERE " + KEY_GUEST_ID + " = ?"
                + " AND " + KEY_FLAG_STATUS + "  NOT LIKE '2%'")
        val cursor = database.rawQuery(selectQuery, arrayOf(guestId))
        val guestData = GuestData()
        // looping through all rows, the last one wins
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val GuestId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_ID))
                guestData.guestId = GuestId

                val Name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                guestData.name = Name

                val PassWord = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD))
                guestData.passWord = PassWord

                val Validity = cursor.getString(cursor.getColumnIndex(KEY_GUEST_VALIDITY))
                guestData.validity = Validity

                val GuestDevices = cursor.getString(cursor.getColumnIndex(KEY_GUEST_DEVICES))
                guestData.guestDevices = GuestDevices

                val GuestEmailId = cursor.getString(cursor.getColumnIndex(KEY_GUEST_EMAIL_ID))
                guestData.guestEmailId = GuestEmailId
                val GuestMobileNumber = cursor.getString(cursor.getColumnIndex(KEY_GUEST_MOBILE_NUMBER))
                guestData.guestMobileNumber = GuestMobileNumber

                val FlagStatus = cursor.getString(cursor.getColumnIndex(KEY_FLAG_STATUS))
                guestData.flagStatus = FlagStatus
            }
        }
        cursor.close()
        return guestData
    }

    /**
     * get appliance identifier from serial number and appliance type
     *
     * @return applianceId
     */
    fun getIdentifireFromSrNumAndType(srNum: String, appType: String): String {
        var cursor :  Cursor?  = null
        cursor = database.rawQuery("select $KEY_APPLIANCE_ID from appliancesData where serialNumber = ? and applianceType = ?" +
                " and $KEY_FLAG_STATUS not like '2%'", arrayOf(srNum, appType), null)


        var value = ""

        if (cursor == null) {
            return value
        }

        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                value = cursor.getString(cursor.getColumnIndex(KEY_APPLIANCE_ID))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            cursor.close()
        }
        return value
    }

    /**
     * getIntUiDataFor()
     *
     * @return int value
     */
    fun getIntUiDataFor(columnName: String): Int {
        val device_id = getCurrentDeviceId()

        // columnName goes straight into the SQL text, so it must be a real UIData column name;
        // otherwise rawQuery throws.
        val cursor = database.rawQuery("SELECT $columnName FROM UIData WHERE deviceId" +
                " ='$device_id'", null)
        // 1 is returned when the current device has no UIData row. With several rows, the last one
        // wins.
        var intVal = 1
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                intVal = cursor.getInt(cursor.getColumnIndex(columnName))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }

        return intVal
    }


    /**
     * get ip address
     *
     * @return ip address
     */
    fun getIpAddress(macId: String): String {
        val query = "select " + KEY_IP_ADDRESS + " from master" +
                " where macId = ?"
        val cursor = database.rawQuery(query, arrayOf(macId))
        var ipAddress = ""
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                ipAddress = cursor.getString(cursor.getColumnIndex(KEY_IP_ADDRESS))
            }
        }

        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return if (ipAddress.isEmpty() || ipAddress.isBlank() || ipAddress.contains("null") || ipAddress == "NA") "192.168.1.1" else ipAddress
    }

    //	This method return IP address from SerialNo
    fun getIpAddressFromSerialNumber(serialNumber: String): String {
        val query = "select " + KEY_IP_ADDRESS + " from master" +
                " where serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        var ipAddress: String? = null
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                ipAddress = cursor.getString(cursor.getColumnIndex(KEY_IP_ADDRESS))
            }
        }

        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The fallback here covers only a missing row or a value containing "null". An empty or
        // "NA" value is returned unchanged, unlike in getIpAddress.
        return if (ipAddress == null || ipAddress.contains("null")) "192.168.1.1" else ipAddress
    }

    /**
     * get ip address
     *
     * @return ip address
     */
    fun getIpAddressFromWifiName(wifiName: String): String {
        val query = "select " + KEY_IP_ADDRESS + " from master" +
                " where wifiName = ?"
        val cursor = database.rawQuery(query, arrayOf(wifiName))
        var ipAddress = ""
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                ipAddress = cursor.getString(cursor.getColumnIndex(KEY_IP_ADDRESS))
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // There is no fallback address here: "" means no row matched.
        return ipAddress
    }

    /**
     * get latitutde
     */
    fun getLatitude(): String {
        // As with getEmail, the last profile row wins and "" means no profile row.
        val selectQuery = "select " + KEY_LATITUDE +
                " from profile"
        val mCursor = database.rawQuery(selectQuery, null)
        var lat: String
        lat = ""
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                lat = mCursor.getString(mCursor.getColumnIndex(KEY_LATITUDE))
            }
        }
        if (mCursor != null) {
            try {
                mCursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return lat
    }

    /**
     * get linked email data
     *
     * @return true/false
     */
    fun getLinkedEmaildata(linkedEmail: String): Boolean {
        val selectQuery = "SELECT * FROM linkedAccountsData WHERE linkedEmail = ?"
        var mCursor: Cursor? = null
        mCursor = database.rawQuery(selectQuery, arrayOf(linkedEmail))

        var isExist = false
        // True when at least one linked account has this email, whatever the count.
        if (mCursor != null && mCursor.count > 0) {
            isExist = true
        }
        if (mCursor != null) {
            try {
                mCursor.close()
            } catch (e: Exception) {
            }
        }
        return isExist
    }

    fun getLocationRuleApplianceDetails(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        var cursor: Cursor? = null
        // Only applianceId and applianceStatus are read; every other field keeps its
        // LocationRuleData default.
        cursor = database.rawQuery("SELECT applianceId , applianceStatus FROM locationRuleData WHERE ruleId = ?", arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val locationRuleData = LocationRuleData()
                // getColumnIndex returns -1 for a column missing from the result, and reading
                // index -1 throws.
                locationRuleData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                locationRuleData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }

        // Closing is wrapped so a failure on close still returns the list built above.
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return locationRuleDataArrayList
    }


    fun getLocationRuleData(serialNumber: String): ArrayList<LocationRuleData> {
        val cur: Cursor
        // LIKE treats '%' and '_' in serialNumber as wildcards and ignores ASCII case. "!= '2'"
        // also drops rows whose flagStatus is NULL.
        val query = "SELECT * from locationRuleData WHERE serialNumber like ? and flagStatus != '2'"
        cur = database.rawQuery(query, arrayOf(serialNumber))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = mapRowToLocationRuleData(cur)
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }


    fun getLocationRuleDataAsPerRuleId(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        val cur: Cursor
        // Has no flagStatus filter, so rows marked '2' are included, unlike
        // getLocationRuleDataFromRuleId.
        val query = "SELECT * from locationRuleData WHERE  ruleId = ?"
        cur = database.rawQuery(query, arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = LocationRuleData()
                locationRuleData.ruleId = cur.getString(cur.getColumnIndex("ruleId"))
                locationRuleData.deviceId = cur.getString(cur.getColumnIndex("deviceId"))
                locationRuleData.name = cur.getString(cur.getColumnIndex("name"))
                locationRuleData.ruleFor = cur.getString(cur.getColumnIndex("ruleFor"))
                locationRuleData.whatToDo = cur.getString(cur.getColumnIndex("whatToDo"))
                locationRuleData.syncDevices = cur.getString(cur.getColumnIndex("syncDevices"))
                locationRuleData.executionType = cur.getString(cur.getColumnIndex("ExecutionType"))
                locationRuleData.applianceId = cur.getString(cur.getColumnIndex("applianceId"))
                locationRuleData.serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                locationRuleData.applianceStatus = cur.getString(cur.getColumnIndex("applianceStatus"))
                locationRuleData.sceneId =  cur.getString(cur.getColumnIndex("sceneId"))
                locationRuleData.enabled = cur.getInt(cur.getColumnIndex("enabled"))
                locationRuleData.flagStatus = cur.getString(cur.getColumnIndex("flagStatus"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }

    fun getLocationRuleDataFor(ruleFor: String): LocationRuleData? {
        //SELECT DATA FROM DATABASE
        var cur: Cursor? = null
        var locationRuleData: LocationRuleData? = null
        // Excludes every flagStatus that starts with '2', not just '2' itself, and keeps enabled
        // rules only. Only the first matching row is mapped; with no match this returns null.
        cur = database.rawQuery("SELECT * FROM locationRuleData WHERE deviceId = ? AND ruleFor = ? AND enabled = 1 AND flagStatus not like '2%'", arrayOf(getCurrentDeviceId(), ruleFor))
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur != null && cur.count > 0) {
            cur.moveToFirst()
            locationRuleData = mapRowToLocationRuleData(cur)
        }
        // Close failures and a null cursor are ignored here, so the caller still gets the result.
        try {
            cur!!.close()
        } catch (e: Exception) {
        }

        return locationRuleData
    }

    fun getLocationRuleDataForDeviceId(deviceId: String): ArrayList<LocationRuleData> {
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        val ruleNameArray = getDistinctRuleNamesForDeviceId(deviceId)

        // With no rule names, no query runs and the list is empty.
        if (ruleNameArray.size > 0) {
            var cursor: Cursor? = null
            for (ruleName in ruleNameArray) {
                // Matches by rule name only, not by deviceId, so a rule with the same name on
                // another device can be returned. "Limit 1" gives at most one row per distinct
                // name.
                val selection = "SELECT * from locationRuleData WHERE name = ? AND flagStatus != '2' Limit 1"
                // Each name opens a new cursor, so the previous one is closed first; the last one
                // is closed after the loop.
                cursor?.close()
                cursor = database.rawQuery(selection, arrayOf(ruleName))
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        locationRuleDataArrayList.add(mapRowToLocationRuleData(cursor))
                    }

                }
            }
            cursor?.close()
        }

        return locationRuleDataArrayList
    }

    fun getLocationRuleDataFromRuleId(ruleId: String): ArrayList<LocationRuleData> {
        //SELECT DATA FROM DATABASE
        val query = "SELECT * from locationRuleData WHERE  ruleId = ? AND flagStatus != '2'"
        val cur = database.rawQuery(query, arrayOf(ruleId))
        val locationRuleDataArrayList = ArrayList<LocationRuleData>()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cur.count > 0) {
            while (cur.moveToNext()) {
                val locationRuleData = LocationRuleData()
                locationRuleData.ruleId = cur.getString(cur.getColumnIndex("ruleId"))
                locationRuleData.deviceId = cur.getString(cur.getColumnIndex("deviceId"))
                locationRuleData.name = cur.getString(cur.getColumnIndex("name"))
                locationRuleData.ruleFor = cur.getString(cur.getColumnIndex("ruleFor"))
                locationRuleData.whatToDo = cur.getString(cur.getColumnIndex("whatToDo"))
                locationRuleData.syncDevices = cur.getString(cur.getColumnIndex("syncDevices"))
                locationRuleData.executionType = cur.getString(cur.getColumnIndex("ExecutionType"))
                locationRuleData.applianceId = cur.getString(cur.getColumnIndex("applianceId"))
                locationRuleData.serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                locationRuleData.applianceStatus = cur.getString(cur.getColumnIndex("applianceStatus"))
                // Apart from the flagStatus filter, this mapping matches
                // getLocationRuleDataAsPerRuleId; keep the two in step when columns change.
                locationRuleData.sceneId =  cur.getString(cur.getColumnIndex("sceneId"))
                locationRuleData.enabled = cur.getInt(cur.getColumnIndex("enabled"))
                locationRuleData.flagStatus = cur.getString(cur.getColumnIndex("flagStatus"))
                locationRuleDataArrayList.add(locationRuleData)
            }
        }
        cur.close()
        return locationRuleDataArrayList
    }


    // flag 1: flag status '1', flag 2: flag status '2', flag 3: flag status '1' or '0'
    fun getLocationRuleDistinctIds(deviceId: String, flag: Int): ArrayList<String> {
        var cursor: Cursor? = null

        // Flag 3 gives '1' or '0', 1 gives '1', 2 gives '2'. Any other value leaves the cursor
        // null and returns an empty list.
        when (flag) {
            3 -> {
                // Without wildcards LIKE compares whole values, so for these digits it acts like
                // "=".
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData WHERE deviceId = ? AND (flagStatus LIKE '1' OR flagStatus LIKE '0') ", arrayOf(deviceId))
            }
            1 -> {
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData  WHERE deviceId = ? AND  flagStatus = '1'", arrayOf(deviceId))
            }
            2 -> {
                cursor = database.rawQuery("SELECT DISTINCT ruleId FROM locationRuleData WHERE deviceId = ? AND flagStatus = '2'", arrayOf(deviceId))
            }
        }
        var array: ArrayList<String> = ArrayList()

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                array.add(cursor.getString(cursor.getColumnIndex("ruleId")))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return array
    }


    fun getLockAccessData(serialNumber: String, userId: Int): LockAccessDataModel {
        //SELECT DATA FROM DATABASE
        val query = "select * from lockAccessData where serialNumber = ? and lockUserId = ?"
        // userId is bound as text, as rawQuery takes String arguments only.
        val cursor = database.rawQuery(query, arrayOf(serialNumber, userId.toString()))
        var lockAccessData = LockAccessDataModel()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0 && cursor.moveToNext()) {
            lockAccessData.app = cursor.getInt(cursor.getColumnIndex("lockApp"))
            lockAccessData.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
            lockAccessData.fingerPrint1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1"))
            lockAccessData.fingerPrint2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2"))
            lockAccessData.userName=cursor.getString(cursor.getColumnIndex("lockUserName"))
            lockAccessData.passCode = cursor.getInt(cursor.getColumnIndex("lockPasscode"))
            lockAccessData.tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
            lockAccessData.timeSlot= cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
        }




        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return lockAccessData
    }

    fun getLockAccessDataAsPerSerialNum(serialNumber: String): ArrayList<LockAccessDataModel>{
        // Unlike getLockAccessData, this fills serialNumber and userId but not userName, enabled
        // or app.
        var userList = ArrayList<LockAccessDataModel>()

        //SELECT DATA FROM DATABASE
        val query = "select * from lockAccessData where serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val lockAccessData =LockAccessDataModel()
                lockAccessData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                lockAccessData.passCode = cursor.getInt(cursor.getColumnIndex("lockPasscode"))
                lockAccessData.fingerPrint1 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint1"))
                lockAccessData.fingerPrint2 = cursor.getInt(cursor.getColumnIndex("lockFingerPrint2"))
                lockAccessData.userId = cursor.getInt(cursor.getColumnIndex("lockUserId"))
                lockAccessData.tempAccess = cursor.getInt(cursor.getColumnIndex("lockTempAccess"))
                lockAccessData.timeSlot= cursor.getString(cursor.getColumnIndex("lockTimeSlot"))
                userList.add(lockAccessData)
            }
        }

        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return userList
    }

    fun getLockAppUsersName(serialNumber: String): ArrayList<LockAccessDataModel>
    {
        var lockAppUsers = ArrayList<LockAccessDataModel>()
        var lockAccessDataModel :LockAccessDataModel
        //SELECT DATA FROM DATABASE
        val query = "SELECT  lockUserName,enabled FROM lockAccessData WHERE serialNumber=? AND lockApp != 0"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                lockAccessDataModel = LockAccessDataModel()
                lockAccessDataModel.userName= cursor.getString(cursor.getColumnIndex("lockUserName"))
                lockAccessDataModel.enabled=cursor.getInt(cursor.getColumnIndex("enabled"))
                lockAppUsers.add(lockAccessDataModel)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return lockAppUsers
    }

    fun getLockApplianceIdFromSerialNumber(serialNumber: String): String? {
        //SELECT DATA FROM DATABASE

        val query = "select applianceId from appliancesData where serialNumber =?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        var applianceId = ""

        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor.count > 0) {
            // If several appliances share the serial number, the last row wins. With no row this
            // returns "", never null.
            while (cursor.moveToNext()) {

                applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))

            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
        }

        return applianceId
    }


    fun getLockData(serialNumber: String, flag: String): ArrayList<LockDataModel> {
        //SELECT DATA FROM DATABASE
        var cursor: Cursor? = null
        // Flag "1" matches flagStatus '1' or '0', unlike getLocationRuleDistinctIds, where 1 means
        // '1' only. Any other flag leaves the cursor null, so the close below throws a
        // NullPointerException, which the catch swallows, and the result is an empty list.
        when (flag) {
            "1" -> cursor = database.rawQuery("SELECT * FROM lockData WHERE (flagStatus = '1' OR flagStatus = '0') AND  serialNumber = ?", arrayOf(serialNumber))
            "2" -> cursor = database.rawQuery("SELECT * FROM lockData WHERE flagStatus = '2' AND  serialNumber = ?", arrayOf(serialNumber))
            "0" ->cursor = database.rawQuery("SELECT * FROM lockData WHERE flagStatus = '0' AND  serialNumber = ?", arrayOf(serialNumber))
        }
        var dataList = ArrayList<LockDataModel>()
        var model: LockDataModel
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                model = LockDataModel()
                // serialNumber is copied from the argument, not read from the row.
                model.serialNumber =  serialNumber
                model.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                model.userId= cursor.getInt(cursor.getColumnIndex("lockUserId"))
                model.userName= cursor.getString(cursor.getColumnIndex("lockUserName"))
                model.twoWayAuthPin= cursor.getString(cursor.getColumnIndex("lockTwoWayAuthPin"))

                dataList.add(model)
            }
        }


        try {
            cursor!!.close()

        } catch (e: Exception) {
        }

        return dataList
    }

    fun getLockDataAsPerDeviceId(serialNumber: String,deviceId: String): LockDataModel {
        //SELECT DATA FROM DATABASE
        val cursor: Cursor
        cursor = database.rawQuery("SELECT * FROM lockData WHERE (flagStatus = '1' OR flagStatus = '0') AND  serialNumber = ? AND deviceId = ?", arrayOf(serialNumber, deviceId))
        var model = LockDataModel()
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                model.serialNumber =  serialNumber
                model.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                model.userId= cursor.getInt(cursor.getColumnIndex("lockUserId"))
                model.userName= cursor.getString(cursor.getColumnIndex("lockUserName"))
                model.twoWayAuthPin= cursor.getString(cursor.getColumnIndex("lockTwoWayAuthPin"))
                model.flagStatus=cursor.getString(cursor.getColumnIndex("flagStatus"))
            }
        }


        try {
            cursor.close()

        } catch (e: Exception) {
        }

        return model
    }

    fun getLockFPStatus(serialNum: String, userId: Int): Int {
        //SELECT DATA FROM DATABASE
        val query = "select lockStatusFP from lockAccessData where serialNumber = ? and lockUserId = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNum, userId.toString()))
        var fingerPrintStatus = 0
        // APPEND DATA FROM DATABASE TO LOCAL MODEL
        if (cursor != null && cursor.count > 0) {
            // The last matching row wins; 0 is returned when no row matches.
            while (cursor.moveToNext()) {
                fingerPrintStatus = cursor.getInt(cursor.getColumnIndex("lockStatusFP"))
            }
        }


        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return fingerPrintStatus
    }

// Queries that read lock, master, profile and module data from the database and turn the rows into models.

    /**
     * Lists serial numbers of modules whose lockModule count is above zero, in cursor order.
     * Returns an empty list when no row qualifies.
     */
    fun getLockSerialNumbers(): java.util.ArrayList<String> {
        var selectQuery = "select lockModule , serialNumber from moduleType"
        val cur = database.rawQuery(selectQuery, null)
        val list = java.util.ArrayList<String>()
        if (cur != null && cur.count > 0) {
            while (cur.moveToNext()) {
                val serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                val lockModuleCount = cur.getInt(cur.getColumnIndex("lockModule"))
                // Zero marks a module with no lock, so such rows are left out.
                if (lockModuleCount > 0) {
                    list.add(serialNumber)
                }
            }
        }
        // A failure while closing is only printed, and the list built so far is still returned.
        if (cur != null) {
            try {
                cur.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return list
    }

    /**
     * Maps lock serial numbers to device names. Only modules with a lock and a deviceName other
     * than "NA" are included.
     */
    fun getLockList(): HashMap<String, String> {
        val LockQuery =
            "SELECT master.serialNumber,master.deviceName" +
                    " FROM moduleType,master" +
                    " WHERE lockModule >'0'" +
                    "  AND master.deviceName != \"NA\" " +
                    "AND master.serialNumber = moduleType.serialNumber"
        val cursor = database.rawQuery(LockQuery, null)
        val lockList: HashMap<String, String> = HashMap()
        // If the join yields the same serial number twice, the later row's name replaces the
        // earlier one in the map.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val srNum = cursor.getString(cursor.getColumnIndex("serialNumber"))
                val deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
                // A NULL serialNumber or deviceName in a matching row throws here.
                lockList[srNum!!] = deviceName!!
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return lockList
    }

    /**
     * Always returns a model. When no row matches, only the fields set after the if block are
     * filled in.
     */
    fun getLockSettingsData(lockSerialNumber: String): LockSettingsModel {
        val selectQuery = "SELECT * from lockSettings where serialNumber = ?"

        val cur = database.rawQuery(selectQuery, arrayOf(lockSerialNumber))
        val lockSettingsDataModel = LockSettingsModel()

        // Only the first matching row is read. Any further rows for the same serial number are
        // ignored.
        if (cur.count > 0) {
            cur.moveToFirst()
            lockSettingsDataModel.serialNumber =
                cur.getString(cur.getColumnIndex("serialNumber"))
            lockSettingsDataModel.lockLightStartTime =
                filterLockTime(
                    cur.getString(cur.getColumnIndex("lockLightStartTime")),
                    0
                )
            lockSettingsDataModel.lockLightEndTime =
                filterLockTime(
                    cur.getString(cur.getColumnIndex("lockLightEndTime")),
                    5
                )
            lockSettingsDataModel.lockLightDuration =
                cur.getString(cur.getColumnIndex("lockLightDuration"))
            lockSettingsDataModel.lockLightStatus =
                filterLockStatus(
                    cur.getString(cur.getColumnIndex("lockLightStatus"))
                )
            lockSettingsDataModel.passageMode = cur.getInt(cur.getColumnIndex("lockPassageMode"))
            lockSettingsDataModel.controlVolume = cur.getInt(cur.getColumnIndex("lockControlVolume"))
            lockSettingsDataModel.twoWayAuthenticationPinStatus =
                cur.getInt(cur.getColumnIndex("lockTwoWayAuthPinStatus"))
            lockSettingsDataModel.vaccationMode = cur.getInt(cur.getColumnIndex("lockVaccationMode"))
            lockSettingsDataModel.doorLight = cur.getInt(cur.getColumnIndex("lockDoorLight"))
            lockSettingsDataModel.flagStatus = cur.getString(cur.getColumnIndex("flagStatus"))
        }

        // This runs whether or not a row was found. The serial number becomes the requested one,
        // and the three light fields go through the same filters again. The result is the same for
        // a found row and a missing one.
        lockSettingsDataModel.serialNumber = lockSerialNumber
        lockSettingsDataModel.lockLightStartTime =
            filterLockTime(lockSettingsDataModel.lockLightStartTime, 0)
        lockSettingsDataModel.lockLightEndTime =
            filterLockTime(lockSettingsDataModel.lockLightEndTime, 5)
        lockSettingsDataModel.lockLightStatus =
            filterLockStatus(lockSettingsDataModel.lockLightStatus)

        cur.close()

        return lockSettingsDataModel
    }

    /**
     * Returns 0 when no row matches. When several rows match, the last one read wins.
     */
    fun getLockUserId(lockSrNum: String, name: String): Int {
        var getLockUserId = 0

        val LockQuery =
            "select lockUserId from lockAccessData " +
                    "where serialNumber = ? " +
                    "and lockUserName = ?"
        val cursor = database.rawQuery(LockQuery, arrayOf(lockSrNum, name))

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val srNum = cursor.getInt(cursor.getColumnIndex("lockUserId"))
                getLockUserId = srNum
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return getLockUserId
    }

    /**
     * Returns an empty string when serialNumber and deviceId match no row. Otherwise it returns
     * the PIN from the last matching row.
     */
    fun getLockTwoWayAuthPin(serialNumber: String, deviceId: String): String {
        var twoWayAuthPin = ""
        val query =
            "select lockTwoWayAuthPin from lockData where serialNumber=? and deviceId=?"
        val cur = database.rawQuery(
            query,
            arrayOf(serialNumber, deviceId)
        )
        if (cur != null && cur.count > 0) {
            while (cur.moveToNext()) {
                twoWayAuthPin = cur.getString(cur.getColumnIndex("lockTwoWayAuthPin"))
            }
        }
        if (cur != null) {
            try {
                cur.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return twoWayAuthPin
    }

    /**
     * Returns 0 when no row matches. The user id is bound as its decimal text, for example 7
     * becomes "7".
     */
    fun getLockPCStatus(serialNum: String, lockUserId: Int): Int {
        var lockStatusPC = 0

        val LockQuery =
            "select lockStatusPC from lockAccessData where serialNumber = ? and lockUserId = ?"
        val cursor = database.rawQuery(LockQuery, arrayOf(serialNum, lockUserId.toString()))

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val pcStatus = cursor.getInt(cursor.getColumnIndex("lockStatusPC"))
                lockStatusPC = pcStatus
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return lockStatusPC
    }

    /**
     * Returns the character length of the largest dthChannelNumber for the brand, not the number
     * itself. For example, a maximum of "120" gives 3.
     */
    fun getMaxChannelNumberLengthFromBrand(brand: String): Int {
        val query =
            "SELECT MAX(dthChannelNumber) FROM dthChannelData WHERE dthBrand = ?"
        val cursor = database.rawQuery(query, arrayOf(brand))
        // MAX always yields exactly one row, so moveToFirst succeeds even for an unknown brand.
        // The single column is NULL in that case.
        cursor.moveToFirst()

        var maxChannelNum: String? = cursor.getString(0)

        if (maxChannelNum != null) {
            Log.e(
                "dth==",
                " brand = $brand maxChannNum =$maxChannelNum  maxChannNumLength = ${maxChannelNum.length}"
            )
        } else {
            // A brand with no channels ends up with length 0.
            maxChannelNum = ""
        }

        cursor.close()
        return maxChannelNum.length
    }

    /**
     * Returns 0 when the serial number is not in master. When there are duplicates, the last row's
     * value wins.
     */
    fun getModuleForceLocal(serialNumber: String): Int {
        val query =
            "select moduleForceLocal from master " +
                    " where serialNumber = ?"
        var moduleForceLocalType = 0
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        while (cursor.moveToNext()) {
            moduleForceLocalType = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
        }
        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {

        }
        return moduleForceLocalType
    }

    /**
     * Always returns a ModuleType. A missing row and an empty stored value both end up parsed from
     * the default string below.
     */
    fun getModuleType(serialNumber: String): ModuleType {
        var moduleType = ""
        val query =
            "select moduleType" +
                    "  from master " +
                    " where serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            moduleType = cursor.getString(cursor.getColumnIndex("moduleType"))
        }

        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {

        }

        // Default module layout when no module type is stored
        if (moduleType == "")
            moduleType = "LI00DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00"

        return ModuleType.from(moduleType)
    }

    @SuppressLint("Recycle")
    fun getMasterData(isAppLevel: Int): java.util.ArrayList<Master> {
        // 1 selects rows whose flagStatus starts with "1", and 2 selects those starting with "2".
        // 3 selects every row. Any other value drops rows starting with "2". Only that last case
        // is sorted by devices.
        val selectQuery = when (isAppLevel) {
            1 -> "SELECT * from master WHERE flagStatus LIKE '1%'"

            2 -> "SELECT * from master WHERE flagStatus LIKE '2%'"

            3 -> "SELECT * FROM master"

            else -> "SELECT * from master WHERE flagStatus NOT LIKE '2%' ORDER BY devices ASC"
        }
        val cursor = database.rawQuery(selectQuery, null)
        val masters = java.util.ArrayList<Master>()
        var id: Int
        var name: String
        var srNum: String
        var macId: String
        var ipAdd: String
        var wifiName: String
        var wifiPassword: String
        var moduleType: String
        var activationStatus: String
        var flag: String
        var activationDate: String
        var moduleForceLocal: Int
        // Each row becomes a new Master, so the list keeps one entry per row and holds no shared
        // objects.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data =
                    Master()
                id = cursor.getInt(cursor.getColumnIndex("devices"))
                data.devices = id
                name = cursor.getString(cursor.getColumnIndex("deviceName"))
                data.deviceName = name
                srNum = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.serialNumber = srNum
                macId = cursor.getString(cursor.getColumnIndex("macId"))
                data.macId = macId
                ipAdd = cursor.getString(cursor.getColumnIndex("ipAddress"))
                data.ipAddress = ipAdd
                wifiName = cursor.getString(cursor.getColumnIndex("wifiName"))
                data.wifiName = wifiName
                wifiPassword = cursor.getString(cursor.getColumnIndex("wifiPassword"))
                data.wifiPassword = wifiPassword
                moduleType = cursor.getString(cursor.getColumnIndex("moduleType"))
                data.moduleType = moduleType
                activationStatus = cursor.getString(cursor.getColumnIndex("activationStatus"))
                data.activationStatus = activationStatus
                flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.flagStatus = flag
                activationDate = cursor.getString(cursor.getColumnIndex("activationDate"))
                data.activationDate = activationDate
                moduleForceLocal = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
                data.moduleForceLocal = moduleForceLocal
                masters.add(data)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return masters
    }

    /**
     * Same mapping as getMasterData with the default filter. It also drops serial numbers starting
     * with "ceslm" or "ces4m". SQLite LIKE ignores ASCII case, so upper-case forms of these
     * prefixes are dropped too.
     */
    @SuppressLint("Recycle")
    fun getMasterDataForForceLocal(): java.util.ArrayList<Master> {
        val selectQuery =
            "SELECT * from master WHERE flagStatus NOT LIKE '2%' AND serialNumber NOT LIKE 'ceslm%' AND serialNumber NOT LIKE 'ces4m%' ORDER BY devices ASC"

        val cursor = database.rawQuery(selectQuery, null)
        val masters =
            java.util.ArrayList<Master>()
        var id: Int
        var name: String
        var srNum: String
        var macId: String
        var ipAdd: String
        var wifiName: String
        var wifiPassword: String
        var moduleType: String
        var activationStatus: String
        var flag: String
        var activationDate: String
        var moduleForceLocal: Int
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data =
                    Master()
                id = cursor.getInt(cursor.getColumnIndex("devices"))
                data.devices = id
                name = cursor.getString(cursor.getColumnIndex("deviceName"))
                data.deviceName = name
                srNum = cursor.getString(cursor.getColumnIndex("serialNumber"))
                data.serialNumber = srNum
                macId = cursor.getString(cursor.getColumnIndex("macId"))
                data.macId = macId
                ipAdd = cursor.getString(cursor.getColumnIndex("ipAddress"))
                data.ipAddress = ipAdd
                wifiName = cursor.getString(cursor.getColumnIndex("wifiName"))
                data.wifiName = wifiName
                wifiPassword = cursor.getString(cursor.getColumnIndex("wifiPassword"))
                data.wifiPassword = wifiPassword
                moduleType = cursor.getString(cursor.getColumnIndex("moduleType"))
                data.moduleType = moduleType
                activationStatus = cursor.getString(cursor.getColumnIndex("activationStatus"))
                data.activationStatus = activationStatus
                flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                data.flagStatus = flag
                activationDate =
                    cursor.getString(cursor.getColumnIndex("activationDate"))
                data.activationDate = activationDate
                moduleForceLocal = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
                data.moduleForceLocal = moduleForceLocal
                masters.add(data)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return masters
    }

    /**
     * Returns null when no row matches. With duplicates, only the first row is mapped.
     */
    fun getMasterDataForSerialNumber(serialNumber: String): Master? {
        var masterObj: Master? = null
        val selectQuery = "SELECT * from master WHERE serialNumber = ?"
        val cursor = database.rawQuery(selectQuery, arrayOf(serialNumber))
        var id: Int
        var name: String
        var srNo: String
        var macId: String
        var ipAdd: String
        var wifiName: String
        var wifiPassword: String
        var moduleType: String
        var activationStatus: String
        var flag: String
        var activationDate: String
        var moduleForceLocal: Int
        if (cursor.count > 0) {
            cursor.moveToFirst()
            masterObj = Master()
            id = cursor.getInt(cursor.getColumnIndex("devices"))
            masterObj.devices = id
            name = cursor.getString(cursor.getColumnIndex("deviceName"))
            masterObj.deviceName = name
            srNo = cursor.getString(cursor.getColumnIndex("serialNumber"))
            masterObj.serialNumber = srNo
            macId = cursor.getString(cursor.getColumnIndex("macId"))
            masterObj.macId = macId
            ipAdd = cursor.getString(cursor.getColumnIndex("ipAddress"))
            masterObj.ipAddress = ipAdd
            wifiName = cursor.getString(cursor.getColumnIndex("wifiName"))
            masterObj.wifiName = wifiName
            wifiPassword = cursor.getString(cursor.getColumnIndex("wifiPassword"))
            masterObj.wifiPassword = wifiPassword
            moduleType = cursor.getString(cursor.getColumnIndex("moduleType"))
            masterObj.moduleType = moduleType
            activationStatus = cursor.getString(cursor.getColumnIndex("activationStatus"))
            masterObj.activationStatus = activationStatus
            flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
            masterObj.flagStatus = flag
            activationDate = cursor.getString(cursor.getColumnIndex("activationDate"))
            masterObj.activationDate = activationDate
            moduleForceLocal = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
            masterObj.moduleForceLocal = moduleForceLocal
            // This early return closes the cursor itself, because the close below is reached only
            // when nothing matched.
            cursor.close()
            return masterObj
        }

        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        return masterObj
    }

    /**
     * Returns appliance ids for the serial number, leaving out rows whose flagStatus starts with
     * "2".
     */
    fun getMdlTypeApplianceFromSerialNum(serNum: String): java.util.ArrayList<String> {
        val applianceIds = java.util.ArrayList<String>()
        val selectQuery = "SELECT applianceId " +
                "FROM appliancesData " +
                "WHERE serialNumber = ? " +
                "AND flagStatus NOT LIKE '2%'"
        val cursor = database.rawQuery(selectQuery, arrayOf(serNum))
        while (cursor.moveToNext()) {
            val id = cursor.getString(cursor.getColumnIndex("applianceId"))
            // Keep only ML, RL and RG appliances
            val mdlId = Regex(".*(ML|RL|RG).*")
            if (mdlId.matches(id)) {
                applianceIds.add(id)
            }
        }
        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {
        }
        return applianceIds
    }

    /**
     * Always returns a ModuleType. With no matching row, it is a fresh instance whose serialNumber
     * is not set from the argument.
     */
    fun getModuleTypeDataForSerialNum(serialNumber: String): ModuleType {
        val query = "SELECT * FROM moduleType WHERE serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        var mdl: ModuleType
        var light: Int
        var dim: Int
        var fan: Int
        var un: Int
        var pMdl: Int
        var lk: Int
        var msc: Int
        var swts: Int
        var rgbs: Int
        var rls: Int
        var wrdch: Int
        var wlch: Int
        val moduleType = ModuleType()
        if (cursor.count > 0) {
            // Every row writes into the same instance, so with several matches the last row's
            // values remain.
            while (cursor.moveToNext()) {
                mdl = moduleType
                mdl.serialNumber = serialNumber
                light = cursor.getInt(cursor.getColumnIndex("lights"))
                mdl.lights = light
                dim = cursor.getInt(cursor.getColumnIndex("dimmableLights"))
                mdl.dimmableLights = dim
                fan = cursor.getInt(cursor.getColumnIndex("fans"))
                mdl.fans = fan
                un = cursor.getInt(cursor.getColumnIndex("curtains"))
                mdl.curtains = un
                pMdl = cursor.getInt(cursor.getColumnIndex("powerModules"))
                mdl.powerModules = pMdl
                lk = cursor.getInt(cursor.getColumnIndex("lockModule"))
                mdl.lockModule = lk
                msc = cursor.getInt(cursor.getColumnIndex("moodlight"))
                mdl.moodlight = msc
                rgbs = cursor.getInt(cursor.getColumnIndex("rgbs"))
                mdl.rgbs = rgbs
                rls = cursor.getInt(cursor.getColumnIndex("rls"))
                mdl.rls = rls
                swts = cursor.getInt(cursor.getColumnIndex("sceneControllerSwitches"))
                mdl.sceneControllerSwitches = swts
                wrdch = cursor.getInt(cursor.getColumnIndex("wiredChannels"))
                mdl.wiredChannels = wrdch
                wlch = cursor.getInt(cursor.getColumnIndex("wirelessChannels"))
                mdl.wirelessChannels = wlch
            }
        }
        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return moduleType
    }

    /**
     * Returns an empty string when the serial number has no master row. Otherwise it returns the
     * last row's flagStatus.
     */
    fun getMasterFlag(serialNumber: String): String {
        val query =
            "select flagStatus from master WHERE serialNumber" + " = " + "?"
        var flag = ""
        val cursor: Cursor? = database.rawQuery(query, arrayOf(serialNumber))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return flag
    }

    /**
     * Returns an empty string when no row matches. Otherwise it returns the macId of the last
     * matching row.
     */
    fun getMacIdForSerialNumber(serialNumber: String): String {
        var macId = ""
        val query =
            "select " + "macId" + " from " + "master" + " where " + "serialNumber" + " = ?"
        val cursor = database.rawQuery(query, arrayOf(serialNumber))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                macId = cursor.getString(cursor.getColumnIndex("macId"))
            }
        }

        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return macId
    }

    /**
     * The profile table is read without a filter. With several rows, the last one read wins, and
     * an empty table gives an empty string.
     */
    fun getMobileNumber(): String {
        val columnNum =
            "select mobileNumber from profile"
        val cursor =
            database.rawQuery(columnNum, null)
        var mobNum = ""
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                mobNum = cursor.getString(cursor.getColumnIndex("mobileNumber"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return mobNum
    }

// Queries that read appliance IDs, lock and passcode data, the stored password and profile records from the database.
// getTimeBoundForPasscode, getTypeOfPasscode and parseTemporaryDate are declared with the class's other members.
    @SuppressLint("Recycle")
    fun getMoodlightApplianceId(serialNumber: String, applianceId: String): ArrayList<String> {
        // applianceId is matched as a prefix. serialNumber is passed to LIKE without wildcards, so
        // it matches only the whole value, but any % or _ inside it still acts as a wildcard. LIKE
        // in SQLite ignores ASCII case, so both comparisons are case-insensitive.
        val cursorPm = database.rawQuery(
                "SELECT * from appliancesData WHERE applianceId like ? " +
                        " and serialNumber like ? " +
                        " and flagStatus not like '2%'", arrayOf("$applianceId%", serialNumber))
        val applianceIds = arrayListOf<String>()
        if (cursorPm.count > 0) {
            while (cursorPm.moveToNext()) {
                applianceIds.add(cursorPm.getString(cursorPm.getColumnIndex("applianceId")))
            }
        }
        // A failure while closing is swallowed so the list already built is still returned.
        try {
            cursorPm.close()
        } catch (e: Exception) {

        }
        return applianceIds
    }

    fun getNameFromLockData(deviceId: String, serialNumber: String): String? {
        // When several rows match, the last one read wins. The result stays null when none match.
        val cursor = database.rawQuery("select lockUserName from lockData where deviceId=? and serialNumber=?", arrayOf(deviceId, serialNumber))
        var userName: String? = null
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                userName = cursor.getString(cursor.getColumnIndex("lockUserName"))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userName
    }


    @SuppressLint("Recycle")
    fun getNonDeletedApplianceIdFromRoomId(roomId: String): ArrayList<String> {
        // applianceName is compared with != rather than LIKE, so the % in the literal is an
        // ordinary character. Rows with a NULL applianceName are also dropped, because NULL != x
        // is not true in SQL.
        val cursor = database.rawQuery("SELECT applianceId FROM appliancesData where roomId = ? and flagStatus not like '2%' and applianceName != '#%@delete'", arrayOf(roomId))
        val applianceIds = arrayListOf<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceIds.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceIds
    }

    @SuppressLint("Recycle")
    fun getNonDeletedAppliancesCount(applianceId: String): Int {
        // The id is wrapped in % on both sides, so this is a substring match: "PM1" also counts
        // "PM10" and "XPM1". count() always returns exactly one row, so moveToFirst and getInt(0)
        // need no empty check.
        val cursor = database.rawQuery("SELECT count(applianceId) from appliancesData WHERE " +
                " applianceId like ? " +
                " and flagStatus not like '2%'", arrayOf("%$applianceId%"))
        var count = 0
        if (cursor != null) {
            // moveToFirst must run before getInt, because a fresh cursor sits before the first
            // row.
            cursor.moveToFirst()
            count = cursor.getInt(0)
        }
        try {
            cursor.close()
        } catch (e: Exception) {

        }
        return count
    }

    @SuppressLint("Recycle")
    fun getOtherRoomAppliances(roomId: String): ArrayList<String> {
        // OR means this returns the room's appliances plus every appliance whose flagStatus starts
        // with 2, from any room.
        val cursor = database.rawQuery("select * from appliancesData where roomId = ? or flagStatus like '2%'", arrayOf(roomId))
        val applianceIds = arrayListOf<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceIds.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {

        }
        return applianceIds
    }

    @SuppressLint("Recycle")
    fun getPassageModeVal(serialNumber: String?): Int {
        var passageModeVal = 0
        // A null serialNumber becomes the text "null" through toString(), so the query then looks
        // for that literal serial. The result is 0 when no row matches, and the last row wins when
        // several do.
        val cursor = database.rawQuery("select lockPassageMode from lockSettings where serialNumber=?", arrayOf(serialNumber.toString()))
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    passageModeVal = cursor.getInt(cursor.getColumnIndex("lockPassageMode"))
                }
            }
            // Unlike the other queries, this close is not wrapped in a try, so an exception while
            // closing reaches the caller.
            cursor.close()
        }
        return passageModeVal
    }

	    fun getPasscodeList(serialNumber: String): ArrayList<PasscodeModel> {
        val query =
                "SELECT * from lockAccessData " +
                        "where serialNumber=? AND lockPasscode != 0"

        val passcodeList = arrayListOf<PasscodeModel>()

        val cursorTemp = database.rawQuery(query, arrayOf(serialNumber))

        if (cursorTemp != null && cursorTemp.count > 0) {
            while (cursorTemp.moveToNext()) {

                val userName = cursorTemp.getString(cursorTemp.getColumnIndex("lockUserName"))
                val tempAccess = cursorTemp.getInt(cursorTemp.getColumnIndex("lockTempAccess"))
                val timeStamp = cursorTemp.getString(cursorTemp.getColumnIndex("lockTimeSlot"))
                val pinNumber = cursorTemp.getString(cursorTemp.getColumnIndex("lockPin"))
                val userId = cursorTemp.getInt(cursorTemp.getColumnIndex("lockUserId"))
                val passcodeType = if (tempAccess == 1) getTypeOfPasscode(timeStamp) else "Permanent"
                // Here the access days are parsed for every passcode type, while getPasscodeModel
                // parses them only for "Time Bound" and otherwise leaves the list empty.
                val accessDaysArray: ArrayList<TimeBoundModel> = getTimeBoundForPasscode(timeStamp)
                var startDate = "NA"
                var endDate = "NA"

                if (passcodeType == "Temporary") {
                    // lockTimeSlot must be at least 42 characters long for a Temporary passcode,
                    // or substring throws StringIndexOutOfBoundsException. The start date is read
                    // from characters 30 to 35 and the end date from 36 to 41, six characters
                    // each.
                    startDate = parseTemporaryDate(timeStamp.substring(30, 36))
                    endDate = parseTemporaryDate(timeStamp.substring(36, 42))
                }
                // enabledStatus is true when the enabled column holds anything other than 1.
                val enabledStatus = cursorTemp.getInt(cursorTemp.getColumnIndex("enabled")) != 1
                val statusPc = cursorTemp.getInt(cursorTemp.getColumnIndex("lockStatusPC")) == 1

                //Also collect status of passcode
                val passcodeModel = PasscodeModel(userName, passcodeType, startDate, endDate, serialNumber, accessDaysArray, statusPc, enabledStatus, pinNumber, userId)
                passcodeList.add(passcodeModel)

            }
        }

        cursorTemp?.close()
        return passcodeList

    }

    fun getPasscodeModel(serialNumber: String, userId: Int): PasscodeModel? {

        val query =
                "SELECT * from lockAccessData where serialNumber=? AND lockUserId =?"

        val cursorTemp = database.rawQuery(query, arrayOf(serialNumber, userId.toString()))
        var passcodeModal: PasscodeModel? = null

        if (cursorTemp != null && cursorTemp.count > 0) {
            // Only the first matching row is used. The result is null when there is none.
            cursorTemp.moveToFirst()
            val tempAccess = cursorTemp.getInt(cursorTemp.getColumnIndex("lockTempAccess"))
            val timeStamp = cursorTemp.getString(cursorTemp.getColumnIndex("lockTimeSlot"))
            val pinNumber = cursorTemp.getString(cursorTemp.getColumnIndex("lockPin"))
            val userName = cursorTemp.getString(cursorTemp.getColumnIndex("lockUserName"))

            var accessDaysArray = arrayListOf<TimeBoundModel>()
            val passcodeType = if (tempAccess == 1) getTypeOfPasscode(timeStamp) else "Permanent"
            if (passcodeType == "Time Bound") accessDaysArray = getTimeBoundForPasscode(timeStamp)

            var startDate = "NA"
            var endDate = "NA"

            if (passcodeType == "Temporary") {
                startDate = parseTemporaryDate(timeStamp.substring(30, 36))
                endDate = parseTemporaryDate(timeStamp.substring(36, 42))
            }
            val enabledStatus = cursorTemp.getInt(cursorTemp.getColumnIndex("enabled")) != 1
            val statusPc = cursorTemp.getInt(cursorTemp.getColumnIndex("lockStatusPC")) == 1

            passcodeModal = PasscodeModel(userName, passcodeType, startDate, endDate, serialNumber, accessDaysArray, statusPc, enabledStatus, pinNumber, userId)
        }

        cursorTemp?.close()
        return passcodeModal

    }

    fun getPassword(): String {
        var pwd = ""
        // The profile table is read without a filter, so the password of the last row returned
        // wins. The result is "" when the table is empty.
        val cursor = database.rawQuery("select password from profile", null)
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    pwd = cursor.getString(cursor.getColumnIndex("password"))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pwd
    }

    fun getPasswordFromWifiName(wifiName: String): String {
        var password = ""
        val cursor = database.rawQuery("SELECT wifiPassword FROM master WHERE wifiName = ?", arrayOf(wifiName))
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    password = cursor.getString(cursor.getColumnIndex("wifiPassword"))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("fill==", "in getPasswordFromWifiName() wifiName =" + wifiName)
        return password
    }

    fun getPowerIdListForSerialNumber(serialNumber: String): ArrayList<String> {
        val actualList = arrayListOf<String>()
        // serialNumber goes to LIKE unchanged, so the match ignores ASCII case. Only applianceIds
        // starting with PM are returned.
        val cursor = database.rawQuery("SELECT * FROM appliancesData WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                actualList.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return actualList
    }

    fun getProfileData(): ArrayList<Profile> {
        val profileList = arrayListOf<Profile>()
        // Only profiles whose flagStatus starts with 1 are returned. getProfiles instead returns
        // every flag except those starting with 2.
        val cursor = database.rawQuery("SELECT * FROM profile WHERE flagStatus LIKE '1%'", null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val profile = Profile()
                profile.email = cursor.getString(cursor.getColumnIndex("email"))
                profile.password = cursor.getString(cursor.getColumnIndex("password"))
                profile.mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"))
                profile.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                profile.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                profile.locationRadius = cursor.getString(cursor.getColumnIndex("locationRadius"))
                profile.homeLocation = cursor.getString(cursor.getColumnIndex("homeLocation"))
                profile.city = cursor.getString(cursor.getColumnIndex("city"))
                profile.state = cursor.getString(cursor.getColumnIndex("state"))
                profile.addressPartOne = cursor.getString(cursor.getColumnIndex("addressPartOne"))
                profile.addressPartTwo = cursor.getString(cursor.getColumnIndex("addressPartTwo"))
                profile.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
                profile.name = cursor.getString(cursor.getColumnIndex("name"))
                profile.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                profile.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"))
                profile.rollId = cursor.getInt(cursor.getColumnIndex("rollId"))
                profile.appForceLocal = cursor.getInt(cursor.getColumnIndex("appForceLocal"))
                profile.currentDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                profileList.add(profile)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return profileList
    }

    @SuppressLint("Recycle")
    fun getProfileFlag(): String {
        var profileFlag = ""
        // Like getPassword, this keeps the flag of the last profile row and returns "" when there
        // are none.
        val cursor = database.rawQuery("select flagStatus from profile", null)
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    profileFlag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                }
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return profileFlag
    }

	    fun getProfiles(): ArrayList<Profile> {
        val profileList = arrayListOf<Profile>()
        // NOT LIKE on a NULL flagStatus is not true, so profiles with no flag are excluded too.
        val cursor = database.rawQuery("SELECT * FROM profile WHERE flagStatus NOT LIKE '2%'", null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val profile = Profile()
                profile.email = cursor.getString(cursor.getColumnIndex("email"))
                profile.password = cursor.getString(cursor.getColumnIndex("password"))
                profile.mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"))
                profile.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                profile.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                profile.locationRadius = cursor.getString(cursor.getColumnIndex("locationRadius"))
                profile.homeLocation = cursor.getString(cursor.getColumnIndex("homeLocation"))
                profile.city = cursor.getString(cursor.getColumnIndex("city"))
                profile.state = cursor.getString(cursor.getColumnIndex("state"))
                profile.addressPartOne = cursor.getString(cursor.getColumnIndex("addressPartOne"))
                profile.addressPartTwo = cursor.getString(cursor.getColumnIndex("addressPartTwo"))
                profile.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
                profile.name = cursor.getString(cursor.getColumnIndex("name"))
                profile.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                profile.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"))
                profile.rollId = cursor.getInt(cursor.getColumnIndex("rollId"))
                profile.appForceLocal = cursor.getInt(cursor.getColumnIndex("appForceLocal"))
                profile.currentDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                profileList.add(profile)
            }
        }
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return profileList
    }

    /**
     * Lint's Recycle warning is suppressed because the cursor is closed by hand at the end of the
     * method, not through a use block.
     */
    @SuppressLint("Recycle")
    fun getProgramData(channelName: String, timeMili: Long): ProgramModel {

        val mProgramModel: ProgramModel
        var cursor: Cursor? = null
        // A timeMili of -1 asks for the channel's earliest program that has a playable url. Any
        // other value asks for the program on air at that instant.
        if (timeMili != -1L) {
            // Both bounds are inclusive, so an instant equal to one program's end and the next
            // one's start can match both rows. Only the first row is read. timeMili is a Long and
            // is inlined as a number; only channelName is bound.
            cursor = database.rawQuery(
                "SELECT * FROM program " +
                        " WHERE channelName = ? " +
                        "AND startTimeMili <= " + timeMili + " " +
                        "AND $timeMili <= endTimeMili", arrayOf(channelName)
            )
        } else {
            // Rows whose url is empty or 'NA' are skipped. The rest are ordered by start so that
            // limit 1 gives the earliest.
            cursor = database.rawQuery(
                "SELECT * FROM program " +
                        " WHERE channelName = ? " +
                        "AND url != '' " +
                        " AND url != 'NA'  order by startTimeMili limit 1", arrayOf(channelName)
            )
        }

        // When no row matches, the caller gets a ProgramModel with no fields set, never null.
        mProgramModel = ProgramModel()


        if (cursor.count > 0) {
            cursor.moveToFirst()
            mProgramModel.mProgramDate = cursor.getString(cursor.getColumnIndex("programDate"))
            mProgramModel.mCategory = cursor.getInt(cursor.getColumnIndex("category"))
            mProgramModel.mChannelName = cursor.getString(cursor.getColumnIndex("channelName"))
            mProgramModel.mProgramName = cursor.getString(cursor.getColumnIndex("programName"))
            mProgramModel.mStartTime = cursor.getString(cursor.getColumnIndex("startTime"))
            mProgramModel.mEndTime = cursor.getString(cursor.getColumnIndex("endTime"))
            mProgramModel.mSynopsis = cursor.getString(cursor.getColumnIndex("synopsis"))
            // The actual start and end are filled from the same startTime and endTime columns as
            // mStartTime and mEndTime.
            mProgramModel.mActualStartTime = cursor.getString(cursor.getColumnIndex("startTime"))
            mProgramModel.mActualEndTime = cursor.getString(cursor.getColumnIndex("endTime"))
            mProgramModel.mStartMili = cursor.getLong(cursor.getColumnIndex("startTimeMili"))
            mProgramModel.mEndMili = cursor.getLong(cursor.getColumnIndex("endTimeMili"))
            mProgramModel.url = (cursor.getString(cursor.getColumnIndex("url")))
            mProgramModel.epgThumbnailImageURL =
                (cursor.getString(cursor.getColumnIndex("thumbnailUrl")))
            mProgramModel.genre = (cursor.getString(cursor.getColumnIndex("genre")))

        }

        try {
            cursor.close()
        } catch (e: Exception) {

        }

        return mProgramModel
    }

    fun getRawData(type: String, brand: String, codeset: String, function: String): String {
        val cursor =
            database.rawQuery("select rawData from remoteData  where type = ? and brand = ? and codeset = ? and function = ?",
                arrayOf(type, brand, codeset, function))
        var RawData = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawData = cursor.getString(cursor.getColumnIndex("rawData"))

        }
        cursor.close()
        return RawData
    }

    /**
     * The argument array passes fan before temp to match the order of the placeholders, fanStatus
     * then tempStatus. The parameter list has temp first. Keep the two in step if either changes.
     */
    fun getRawDataForAc(
        brand: String,
        codeset: String,
        temp: String,
        fan: String,
        function: String
    ): String {
        val cursor =
            database.rawQuery(
                "select rawData from remoteData  where type = 'AC' " +
                        "and brand = ? and codeset = ? and fanStatus = ?  " +
                        "and tempStatus = ? and function = ?", arrayOf(brand, codeset, fan, temp, function)
            )
        // Returns an empty string when nothing matches; only the first matching row is read.
        var RawData = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawData = cursor.getString(cursor.getColumnIndex("rawData"))

        }
        cursor.close()
        return RawData
    }

    fun getRawDataForTestData(
        testType: String,
        testBrand: String,
        testCodeset: String,
        testFunction: String
    ): String {
        val cursor =
            database.rawQuery(
                "select remoteTestDataRawData " +
                        "from remoteTestData  where " +
                        "remoteTestDataType = ? " +
                        "and remoteTestDataBrand = ? " +
                        "and remoteTestDataCodeset = ? " +
                        "and remoteTestDataFunction = ?", arrayOf(testType, testBrand, testCodeset, testFunction)
            )
        var RawData = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawData =
                cursor.getString(cursor.getColumnIndex("remoteTestDataRawData"))

        }
        cursor.close()
        return RawData
    }

    fun getRawDataLength(type: String, brand: String, codeset: String, function: String): String {
        val cursor =
            database.rawQuery("select rawDataLength from remoteData  where type = ? and brand = ? and codeset = ? and function = ?",
                arrayOf(type, brand, codeset, function))
        var RawDataLength = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawDataLength = cursor.getString(cursor.getColumnIndex("rawDataLength"))

        }
        cursor.close()
        return RawDataLength
    }

    /**
     * Same argument order as getRawDataForAc: fan binds to fanStatus and temp to tempStatus.
     */
    fun getRawDataLengthForAc(
        brand: String,
        codeset: String,
        temp: String,
        fan: String,
        function: String
    ): String {
        val cursor =
            database.rawQuery(
                "select rawDataLength from remoteData  where type = 'AC' " +
                        "and brand = ? and codeset = ? and fanStatus = ?  " +
                        "and tempStatus = ? and function = ?", arrayOf(brand, codeset, fan, temp, function)
            )
        var RawDataLength = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawDataLength = cursor.getString(cursor.getColumnIndex("rawDataLength"))

        }
        cursor.close()
        return RawDataLength
    }

    fun getRawDataLengthForTestData(
        testType: String,
        testBrand: String,
        testCodeset: String,
        testFunction: String
    ): String {
        val cursor =
            database.rawQuery(
                "select remoteTestDataRawDataLength " +
                        "from remoteTestData  where " +
                        "remoteTestDataType = ? " +
                        "and remoteTestDataBrand = ? " +
                        "and remoteTestDataCodeset = ? " +
                        "and remoteTestDataFunction = ?", arrayOf(testType, testBrand, testCodeset, testFunction)
            )
        var RawDataLength = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RawDataLength =
                cursor.getString(cursor.getColumnIndex("remoteTestDataRawDataLength"))

        }
        cursor.close()
        return RawDataLength
    }

    fun getRecentChannelsString(brand: String): String {
        var recentString = ""
        val mCursor = database.rawQuery(
            "select dthRecentChannel " +
                    "from dthRecentChannel " +
                    "where dthBrandName =?", arrayOf(brand)
        )
        if (mCursor.count > 0) {
            mCursor.moveToFirst()
            recentString =
                mCursor.getString(mCursor.getColumnIndex("dthRecentChannel"))
        }
        mCursor.close()
        return recentString
    }

    fun getRemainingScheduleForSerialNumber(
        serialNumber: String,
        scheduleId: String
    ): java.util.ArrayList<ScheduleData> {
        // Keeps enabled schedules for this serial whose flagStatus neither starts nor ends with
        // '2'. For example '1' and '101' are kept, while '21' and '12' are dropped. The schedule
        // passed in is excluded.
        val cursorSchedule = database.rawQuery(
            "SELECT * FROM scheduleData " +
                    "WHERE flagStatus " +
                    " NOT LIKE '2%' AND flagStatus NOT LIKE '%2'" +
                    " AND enabled = '1'" +
                    " AND serialNumber =? " +
                    "AND scheduleId !=?", arrayOf(serialNumber, scheduleId)
        )

        val scheduleDataList = java.util.ArrayList<ScheduleData>()
        if (cursorSchedule.count > 0) {
            // moveToNext from the initial position visits every row, so no moveToFirst is needed.
            while (cursorSchedule.moveToNext()) {
                val scheduleData = ScheduleData()
                scheduleData.name =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("name")))
                scheduleData.scheduleId =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("scheduleId")))
                scheduleData.serialNumber =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("serialNumber")))
                scheduleData.executionDay =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("executionDay")))
                scheduleData.enabled =
                    (cursorSchedule.getInt(cursorSchedule.getColumnIndex("enabled")))
                scheduleData.executionTime =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("executionTime")))
                scheduleData.flagStatus =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("flagStatus")))
                scheduleData.sceneId =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("sceneId")))
                scheduleData.applianceId =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("applianceId")))
                scheduleData.applianceStatus =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("applianceStatus")))
                scheduleData.scheduleType =
                    (cursorSchedule.getString(cursorSchedule.getColumnIndex("scheduleType")))

                scheduleDataList.add(scheduleData)

            }
        }
        cursorSchedule.close()
        return scheduleDataList

    }

    fun getRemoteFavouriteButtonFromAppId(appId: String): String {

        // applianceId is matched with LIKE, so a '%' or '_' in appId acts as a wildcard, and
        // SQLite's LIKE ignores ASCII case.
        val cursor = database.rawQuery(
            "SELECT favouriteButtons " +
                    "from tableRemoteFavouriteButton " +
                    "WHERE applianceId like ?", arrayOf(appId)
        )

        var favouriteButtonsString = "NA"
        if (cursor.count > 0) {
            // If several rows match, the last one read wins.
            while (cursor.moveToNext()) {
                favouriteButtonsString = cursor.getString(
                    cursor.getColumnIndex(
                        "favouriteButtons"
                    )
                )
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty stored value is reported as "NA", the same as no row at all.
        if (favouriteButtonsString != "")
            return favouriteButtonsString
        return "NA"

    }

    /**
     * Returns one entry per matching row, so a function stored twice appears twice. An empty list
     * means no match.
     */
    fun getRemoteFunctions(type: String, brand: String, codeset: String): ArrayList<String> {

        val cursor =
            database.rawQuery("select function from remoteData  where type = ? and brand = ? and codeset = ?",
                arrayOf(type, brand, codeset))

        val functionList = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val function = cursor.getString(cursor.getColumnIndex("function"))
                functionList.add(function)
            }
        }
        cursor.close()
        return functionList
    }

    fun getRemoteImageNameList(type: String, brand: String): ArrayList<String> {
        val cursor =
            database.rawQuery("SELECT remoteImgName FROM remoteImages " +
                    "WHERE remoteImgType= ? " +
                    "AND remoteImgBrand= ?", arrayOf(type, brand))

        val imageList = ArrayList<String>()
        // moveToNext returns false on an empty cursor, so the loop alone covers the no-row case.
        while (cursor.moveToNext()) {
            val remoteImageName =
                cursor.getString(cursor.getColumnIndex("remoteImgName"))
            imageList.add(remoteImageName)
        }
        cursor.close()
        return imageList
    }

    fun getRemoteType(type: String, brand: String, codeset: String): String {
        val cursor =
            database.rawQuery("select remotetype from remoteData  where type = ? and brand = ? and codeset = ?",
                arrayOf(type, brand, codeset))
        // "1" is returned when the type, brand and codeset have no row; otherwise it is the first
        // row's value.
        var RemoteType = "1"
        if (cursor.count > 0) {
            cursor.moveToFirst()

            RemoteType = cursor.getString(cursor.getColumnIndex("remotetype"))
        }
        cursor.close()
        return RemoteType
    }

    fun getResponseDataFromSerialNumber(
        serialNumber: String
    ): ResponseTimeModel {
        val mCursor: Cursor? =
            database.rawQuery(
                "select responseMethod,responseTime from lastResponseTime where serialNumber=?",
                arrayOf(serialNumber)
            )
        // Defaults "iot" and "00000" are returned when the serial number has no row. With several
        // rows, the last one read overwrites both fields together.
        val lastResponseTimeModel = ResponseTimeModel()
        lastResponseTimeModel.mLastResponseMethod = "iot"
        lastResponseTimeModel.mLastResponseMili = "00000"
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                lastResponseTimeModel.mLastResponseMethod = mCursor.getString(mCursor.getColumnIndex("responseMethod"))
                lastResponseTimeModel.mLastResponseMili = mCursor.getString(mCursor.getColumnIndex("responseTime"))
            }
        }
        try {
            mCursor?.close()
        } catch (e: Exception) {
        }

        return lastResponseTimeModel
    }

    fun getResponseMethodFromSerialNumber(
        serialNumber: String
    ): String {
        val mCursor: Cursor? =
            database.rawQuery(
                "select responseMethod from lastResponseTime where serialNumber=?", arrayOf(serialNumber)
            )
        // Falls back to "iot" when the serial number has no row; with several rows, the last one
        // read wins.
        var lastResponseMethod = "iot"
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                lastResponseMethod =
                    mCursor.getString(mCursor.getColumnIndex("responseMethod"))
            }

        }
        try {
            mCursor?.close()
        } catch (e: Exception) {
        }
        return lastResponseMethod
    }

    fun getResponseTimeFromSerialNumber(
        serialNumber: String
    ): String {

        val mCursor: Cursor? =
            database.rawQuery(
                "select responseTime from lastResponseTime where serialNumber=?", arrayOf(serialNumber)
            )
        // Falls back to "00000" when the serial number has no row; with several rows, the last one
        // read wins.
        var lastResponseTime = "00000"
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                lastResponseTime =
                    mCursor.getString(mCursor.getColumnIndex("responseTime"))
            }
        }

        try {
            mCursor?.close()
        } catch (e: Exception) {
        }
        return lastResponseTime
    }

    fun getResponseVersionFromSerialNumber(
        serialNumber: String
    ): Int {
        val mCursor: Cursor? =
            database.rawQuery(
                "select version from lastResponseTime where serialNumber=?",
                arrayOf(serialNumber)
            )
        // Falls back to 0 when the serial number has no row; with several rows, the last one read
        // wins.
        var lastResponseVersion = 0
        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                lastResponseVersion =
                    mCursor.getInt(mCursor.getColumnIndex("version"))

            }
        }
        try {
            mCursor?.close()
        } catch (e: Exception) {
        }
        return lastResponseVersion
    }

    fun getRollId(): Int {
        // Stays 0 when the profile table is empty; with several rows, the last row's rollId is
        // returned.
        var rollId = 0

        val cursor = database.rawQuery("select rollId from profile", null)
        while (cursor.moveToNext()) {
            rollId = cursor.getInt(cursor.getColumnIndex("rollId"))
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rollId
    }

    /**
     * Builds one ApplTypeRoomModel per group in roomAppOrder, in the listed order, and drops
     * groups that have no appliances.
     */
    fun getRoomApplianceDataFromAppOrder(
        roomAppOrder: String,
        roomid: String,
        roomName: String,
        showHiddenAppl: Boolean,
        sceneId: String,
        returnDefaultAppliances: Boolean
    ): ArrayList<ApplTypeRoomModel> {
        // Groups are split on commas with no trimming. An empty roomAppOrder gives a single empty
        // group, and "a,,b" gives an empty middle group. Each group is queried as written.
        val applianceGroupArray: List<String> = roomAppOrder.split(",")
        val applTypeRoomModelList: ArrayList<ApplTypeRoomModel> = ArrayList()
        Log.e("dbData==", "roomAppOrder =$roomAppOrder")
        for (i in applianceGroupArray.indices) {
            val applianceTypeData = ApplTypeRoomModel()
            val roomApplianceDataList =
                getAppliancesDataFromRoomTimestamp(
                    roomid,
                    applianceGroupArray[i],
                    showHiddenAppl,
                    sceneId,
                    returnDefaultAppliances
                )
            Log.e(
                "dbData==",
                "roomApplianceDataList =" + roomApplianceDataList.size + " for group=" + applianceGroupArray[i]
            )

            applianceTypeData.roomName = roomName
            applianceTypeData.applIdentifire = applianceGroupArray[i]
            applianceTypeData.applianceDetailList = roomApplianceDataList
            // Empty groups are left out, so the result can be shorter than the group list and can
            // be empty.
            if (roomApplianceDataList.size > 0) {
                applTypeRoomModelList.add(applianceTypeData)
            }
        }
        return applTypeRoomModelList
    }

/**
 * Lint's Range check is suppressed because every getColumnIndex call names a column that its query
 * selects, so the index is never -1 here.
 */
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

/**
 * Read-only queries over the sceneData, sceneController and scheduleData tables. Caller values are
 * always bound through ? parameters, and on the normal path each method closes its cursor before
 * returning.
 */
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

/**
 * Query helpers over the sceneData, sceneController and scheduleData tables. Every value is passed
 * as a bound argument, and each method closes its cursor before returning.
 */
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
                val sceneData = SceneData()
                sceneData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                sceneData.name = cursor.getString(cursor.getColumnIndex("name"))
                sceneData.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                sceneData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                sceneData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneData.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
                data.add(sceneData)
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
                val sceneData = SceneData()
                sceneData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                sceneData.name = cursor.getString(cursor.getColumnIndex("name"))
                sceneData.image = cursor.getString(cursor.getColumnIndex("imageDetail"))
                sceneData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                sceneData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                sceneData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                sceneData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                sceneData.favourite = cursor.getInt(cursor.getColumnIndex("favourite"))
                data.add(sceneData)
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
                val scheduleData = ScheduleData()
                scheduleData.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                scheduleData.name = cursor.getString(cursor.getColumnIndex("name"))
                scheduleData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                scheduleData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                scheduleData.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                scheduleData.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                scheduleData.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                scheduleData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                scheduleData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                scheduleData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                scheduleData.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))
                data.add(scheduleData)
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
                val scheduleData = ScheduleData()
                scheduleData.name = cursor.getString(cursor.getColumnIndex("name"))
                scheduleData.scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                scheduleData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                scheduleData.executionDay = cursor.getString(cursor.getColumnIndex("executionDay"))
                scheduleData.enabled = cursor.getInt(cursor.getColumnIndex("enabled"))
                scheduleData.executionTime = cursor.getString(cursor.getColumnIndex("executionTime"))
                scheduleData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                scheduleData.sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                scheduleData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                scheduleData.applianceStatus = cursor.getString(cursor.getColumnIndex("applianceStatus"))
                scheduleData.scheduleType = cursor.getString(cursor.getColumnIndex("scheduleType"))
                data.add(scheduleData)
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

/**
 * Read-only lookups over the app's SQLite tables. Each method opens its own cursor and closes it
 * before returning.
 */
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
        val scheduleIds = ArrayList<String>()
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {

                scheduleIds.add(cursor.getString(cursor.getColumnIndex("scheduleId")))
            }
        }
        // A failure while closing is only logged, so the rows already collected are still
        // returned.
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return scheduleIds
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
        if (cursor != null && cursor.count > 0) {
            // Iterate through all rows and add to Array List
            while (cursor.moveToNext()) {
                val serialNumFromData = cursor.getString(cursor.getColumnIndex("serialNumber"))
                val numberOfModule = cursor.getInt(cursor.getColumnIndex(moduleType))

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

/**
 * Rooms whose flagStatus starts with '2' are always left out. The result is ordered by
 * RoomPositionUtil.RoomComparator, not by table order.
 */
fun getSortedRoomsData(excluding: ArrayList<String> = ArrayList()): ArrayList<RoomData> {
    val query: String
    if (excluding.size > 0) {
        val builder = StringBuilder("SELECT * from roomData WHERE flagStatus NOT LIKE '2%'")
        // One bound placeholder per excluded room id
        repeat(excluding.size) {
            builder.append(" AND roomId != ?")
        }
        query = builder.toString()
    } else {
        query = "SELECT * FROM roomData WHERE flagStatus NOT LIKE '2%'"
    }
    // With no exclusions the array is empty, which matches the query's lack of placeholders. Bind
    // arguments must equal the "?" count.
    val cursor = database.rawQuery(query, excluding.toTypedArray())
    var roomData: RoomData
    val roomsList = ArrayList<RoomData>()

    if (cursor != null && cursor.count > 0) {
        while (cursor.moveToNext()) {
            roomData = RoomData()
            roomData.roomId = cursor.getString(cursor.getColumnIndex("roomId"))
            roomData.name = cursor.getString(cursor.getColumnIndex("name"))
            roomData.imageDetail = cursor.getString(cursor.getColumnIndex("imageDetail"))
            roomData.imageFromGallery = cursor.getInt(cursor.getColumnIndex("imageFromGallery"))
            roomData.backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"))
            roomData.flagSatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
            roomData.applianceOrder = cursor.getString(cursor.getColumnIndex("applianceOrder"))
            roomData.favouriteScene = cursor.getString(cursor.getColumnIndex("favouriteScene"))
            roomsList.add(roomData)
        }
    }
    val list = roomsList.sortedWith(RoomPositionUtil.RoomComparator(this@DatabaseManager))
    // The sorted copy is written back so the same list instance is returned.
    roomsList.clear()
    roomsList.addAll(list)
    if (cursor != null) {
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return roomsList
}

    /**
     * columnName is placed into the SQL text, not bound, so it must name an existing UIData
     * column. Returns "NA" when UIData has no rows, and the last row's value when it has several.
     */
    fun getStringUiDataFor(columnName: String):String{
        var result = "NA"
        val cursor = database.rawQuery("SELECT " + columnName
            + " FROM UIData",null)
        while (cursor.moveToNext()){
            result = cursor.getString(cursor.getColumnIndex(columnName))
        }
        try {
            cursor.close()
        }catch (e :Exception){
            e.printStackTrace()
        }
        return result
    }

    /**
     * Converts two "dd-MMM-yyyy" strings to "ddMMyy" and joins them, giving 12 characters when
     * both parse.
     */
    @SuppressLint("SimpleDateFormat")
    fun getTemporaryDateString(passcodeStartDate: String, passcodeEndDate: String): String {
        val simpleDateFormatIN = SimpleDateFormat("dd-MMM-yyyy")
        val simpleDateFormatOUT = SimpleDateFormat("ddMMyy")
        var startDate = ""
        var endDate = ""
        try {
            // If the start date fails to parse, the end date is never attempted, so both parts
            // stay empty. If only the end date fails, the start part is kept. Month names are
            // parsed in the default locale.
            startDate = simpleDateFormatOUT.format(simpleDateFormatIN.parse(passcodeStartDate)!!)
            endDate = simpleDateFormatOUT.format(simpleDateFormatIN.parse(passcodeEndDate)!!)
        } catch (e: Exception) {
            Log.d("slm==", "EXCEPTION")
            Log.d(
                "Exception",
                e.javaClass.toString() + " : " + e.localizedMessage
            )
        }
        // A date that could not be converted contributes an empty part
        return startDate + endDate
    }

    /**
     * The first element is required: an empty list throws IndexOutOfBoundsException, and a null
     * start or end time in either slot throws NullPointerException. Elements after index 1 are
     * never read.
     */
    fun getTimeBoundString(timeBoundModel: ArrayList<TimeBoundModel>): String {
        var secondSlot: String
        val days = timeBoundModel[0].days
        var value = days + reverseHHmmTommHH(timeBoundModel[0].startTime!!) + reverseHHmmTommHH(timeBoundModel[0].endTime!!)
        if (TextUtils.isEmpty(value)) {
            // An empty first slot replaces the whole result with 30 zeros, the width of two empty
            // 15-character slots, and the second slot is not read.
            value = "000000000000000000000000000000"
        } else {
            // A missing or empty second slot is padded with zeros
            try {
                var secondSlotValue = timeBoundModel[1].days
                secondSlotValue += reverseHHmmTommHH(timeBoundModel[1].startTime!!) + reverseHHmmTommHH(timeBoundModel[1].endTime!!)
                secondSlot = if (TextUtils.isEmpty(secondSlotValue)) "000000000000000" else secondSlotValue
            } catch (e: IndexOutOfBoundsException) {
                secondSlot = "000000000000000"
            }
            value = value + secondSlot
        }
        return value
    }

    /**
     * Returns "NA" when no row matches the serial number, and the last matching row's value
     * otherwise.
     */
    fun getTriacDimmingFromSerialNumber(serialNumber: String): String {
        val sqlQuery = "select triacDimming from lastResponseTime" + " where serialNumber=?"
        val cursor = database.rawQuery(sqlQuery, arrayOf(serialNumber))
        var triacDimming = "NA"
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                triacDimming = cursor.getString(cursor.getColumnIndex(
                    "triacDimming"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
        return triacDimming
    }

    /**
     * A null serialNumber is bound as the text "null". Returns 0 when no row matches, and the last
     * row's value when several do.
     */
    fun getTwoWayAuthVal(serialNumber: String?): Int {
        val sqlQuery = "select lockTwoWayAuthPinStatus from lockSettings" +
            " where serialNumber=?"
        val cursor = database.rawQuery(sqlQuery, arrayOf(serialNumber.toString()))
        var value = 0
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                value = cursor.getInt(cursor.getColumnIndex(
                    "lockTwoWayAuthPinStatus"))
            }
        }
        cursor?.close()

        return value
    }

    /**
     * A null serialNumber is bound as the text "null". Returns 0 when no row matches, and the last
     * matching row otherwise.
     */
    fun getTwoWayAuthValFlagStatus(serialNumber: String?): Int {
        val sqlQuery = "select flagStatus from lockSettings" +
            " where serialNumber=?"
        val cursor = database.rawQuery(sqlQuery, arrayOf(serialNumber.toString()))
        var twoWayAuthValFlag = 0
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                twoWayAuthValFlag = cursor.getInt(cursor.getColumnIndex(
                    "flagStatus"))
            }
        }
        cursor?.close()
        return twoWayAuthValFlag
    }

    /**
     * Returns 0 when UIData has no rows, and the value from the last row otherwise.
     */
    fun getUIDataFlag():Int{
        var value = 0
        val cursor = database.rawQuery("select flagUiStatus from UIData", null)
        while (cursor.moveToNext()){
            value = cursor.getInt(cursor.getColumnIndex("flagUiStatus"))
        }
        try {
            cursor.close()
        }catch (e :Exception){
            e.printStackTrace()
        }
        return value
    }

    /**
     * Returns an empty string when no row has this macId.
     */
    fun getUniqueSSID(macID: String): String {
        var ssid = String()
        val selectQ = "select wifiName from master where macId = ?"
        val cursor = database.rawQuery(selectQ, arrayOf(macID))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                ssid = cursor.getString(cursor.getColumnIndex("wifiName"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ssid
    }
    @SuppressLint("Recycle")
    fun getVacationModeVal(lockSrNum: String): Int {
        val sqlQuery = "select lockVaccationMode from lockSettings where serialNumber = ?"
        var vacationModeVal = 0
        val cursor = database.rawQuery(sqlQuery, arrayOf(lockSrNum))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                vacationModeVal = cursor.getInt(cursor.getColumnIndex("lockVaccationMode"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return vacationModeVal
    }

    fun getWRWLAppDataToDownloadRemoteData(type: String): ArrayList<ApplianceData> {
        val appDataList = ArrayList<ApplianceData>()
        var applianceData: ApplianceData
        // LIKE here matches ASCII case-insensitively in SQLite, so lowercase "wr"/"wl" prefixes
        // also match. flagStatus must end in '1'.
        val query = "select * from appliancesData WHERE (applianceId LIKE 'WR%' OR applianceId LIKE 'WL%') AND flagStatus LIKE '%1' AND applianceType = ?"
        val cursor = database.rawQuery(query, arrayOf(type))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceData = ApplianceData()
                applianceData.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"))
                applianceData.applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                applianceData.applianceType = cursor.getString(cursor.getColumnIndex("applianceType"))
                applianceData.brand = cursor.getString(cursor.getColumnIndex("brand"))
                applianceData.codeset = cursor.getString(cursor.getColumnIndex("codeset"))
                applianceData.flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))

                appDataList.add(applianceData)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return appDataList
    }

    fun getWRWLTypeSerialNumbers(): ArrayList<String> {
        val serialNumbers = ArrayList<String>()
        // The channel counts are compared as text. A NULL column makes its own test false, so a
        // row with one NULL and the other '0' is excluded.
        val sqlQuery = "SELECT serialNumber FROM moduleType" +
            " WHERE wiredChannels != '0'" +
            " OR wirelessChannels !='0'"
        val cursor = database.rawQuery(sqlQuery, null)
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                serialNumbers.add(cursor.getString(cursor.getColumnIndex("serialNumber")))
            }
        }
        cursor.close()
        return serialNumbers
    }

    /**
     * Rows with flagStatus '2' are skipped. Limit 1 means at most one row is read, and an empty
     * string is returned when none match.
     */
    fun getWhatToDoFormRuleId(ruleId: String): String {
        var whatToDo = String()
        val cursor = database.rawQuery("select whatToDo from locationRuleData where ruleId = ?" +
            " AND flagStatus != '2'" + " Limit 1", arrayOf(ruleId))
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                whatToDo = cursor.getString(cursor.getColumnIndex("whatToDo"))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return whatToDo
    }

    /**
     * Only the first matching row is used. With no match, a default model is returned with
     * widgetId left unset.
     */
    @SuppressLint("Recycle")
    fun getWidgetDataFromWidgetId(appWidgetId: String): WidgetApplianceDataModel {

        val cursor = database.rawQuery(
            "select * FROM tableApplianceWidget WHERE widgetId = ?",
            arrayOf(appWidgetId)
        )
        val dataModel = WidgetApplianceDataModel()
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            dataModel.applianceId =
                cursor.getString(
                    cursor.getColumnIndex(
                        "applianceId"
                    )
                )
            dataModel.applianceStatus =
                cursor.getString(
                    cursor.getColumnIndex(
                        "applianceStatus"
                    )
                )
            dataModel.widgetId = appWidgetId
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }

        return dataModel
    }

    /**
     * Returns an empty string when no row has this serial number, and the last matching row's
     * value otherwise.
     */
    fun getWifiName(serialNumber: String): String {
        var wifiName = String()
        val cursor = database.rawQuery(
            "select wifiName from master where serialNumber = ?"
                , arrayOf(serialNumber)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                wifiName = cursor.getString(cursor.getColumnIndex("wifiName"))
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return wifiName
    }

    /**
     * Returns the text "false" when no appliance matches. Only the first row is read.
     */
    fun getWsmWiredChannelBuyStatus(applianceId: String): String {
        var wsmWiredBuyStatus = false.toString()
        val cursor = database.rawQuery(
            "select wsmWiredChannelBuyStatus from appliancesData where applianceId = ?",
            arrayOf(applianceId)
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            wsmWiredBuyStatus = cursor.getString(
                cursor.getColumnIndex("wsmWiredChannelBuyStatus")
            )
        }
        cursor.close()
        return wsmWiredBuyStatus
    }

    /**
     * Returns "NA" when no row matches, and the last matching row's value otherwise.
     */
    fun getZbseqFromSerialNumber(serialNumber: String): String {
        val sqlQuery = "select zbseqValue" +
            " from lastResponseTime" + " where serialNumber=?"
        var zbseq = "NA"
        val cursor = database.rawQuery(sqlQuery, arrayOf(serialNumber))
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                zbseq = cursor.getString(cursor.getColumnIndex("zbseqValue"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
        return zbseq
    }

    /**
     * Returns "NA" when no row matches, and the last matching row's value otherwise.
     */
    fun getZdpThemeFromSerialNumber(serialNumber: String): String {
        val sqlQuery = "select zdpTheme from lastResponseTime" +
            " where serialNumber=?"
        val cursor = database.rawQuery(sqlQuery, arrayOf(serialNumber))
        var triacDimming = "NA"
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                triacDimming = cursor.getString(cursor.getColumnIndex("zdpTheme"))
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
        return triacDimming
    }

    /**
     * No existence check is made, so each call adds a new row.
     */
    fun insertBrandData(brandModel: BrandModel) {
        val contentValues = contentValuesOf(
            "appliance" to brandModel.applianceName,
            "brandName" to brandModel.brandName
        )
        database.insert("table_brandData", null, contentValues)
    }

    /**
     * No existence check is made, so each call adds a new row.
     */
    fun insertChannelData(model: ChannelData) {
        val contentValues = contentValuesOf(

            "dthCategory" to model.dthCategory,
            "dthChannelName" to model.dthChannelName,
            "dthChannelNumber" to model.dthChannelNumber,
            "dthDisplay" to model.dthDisplay,
            "subCategory" to model.subCategory,
            "dthBrand" to model.dthBrand,
            "dthFavouriteStatus" to model.dthFavouriteStatus
        )
        database.insert("dthChannelData", null, contentValues)
    }

    /**
     * Updates the row matching both deviceId and serialNumber if one exists, or inserts a new row
     * otherwise. Both branches write the same six columns.
     */
    fun insertLockData(model: LockDataModel) {
        val query = "select * from lockData where deviceId = ? and serialNumber = ?"
        val cursor = database.rawQuery(query, arrayOf(model.deviceId.toString(), model.serialNumber.toString()))
        val log: String
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put("deviceId", model.deviceId)
            values.put("serialNumber", model.serialNumber)
            values.put("lockUserName", model.userName)
            values.put("lockTwoWayAuthPin", model.twoWayAuthPin)
            values.put("lockUserId", model.userId)
            values.put("flagStatus", model.flagStatus)

            val updatedRows = database.update("lockData", values, "deviceId = ? and serialNumber = ?", arrayOf(model.deviceId.toString(), model.serialNumber.toString()))
            log = "updare in table lock data, num of rows ==$updatedRows"
        } else {
            val values = ContentValues()
            values.put("deviceId", model.deviceId)
            values.put("serialNumber", model.serialNumber)
            values.put("lockUserName", model.userName)
            values.put("lockTwoWayAuthPin", model.twoWayAuthPin)
            values.put("lockUserId", model.userId)
            values.put("flagStatus", model.flagStatus)
            val rowId = database.insert("lockData", null, values)
            // For an insert this figure is the new row id, or -1 on failure, not a row count.
            log = "insert in table lock data, num of rows ==$rowId"
        }
        Log.d("inupLock==", log)
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * All rows go in one transaction, so they are committed once and not once per row. Channels
     * are visited in channelsList order. A channel with no list, or an empty one, in the map is
     * skipped, and map entries whose name is not in channelsList are never inserted.
     */
    fun insertProgramData(programsByChannel: HashMap<String, ArrayList<ProgramModel>>, channelsList: List<ProgramMapper.Channels>) {
        Log.e("ppp==", "program data insertion Start...")
        var channelPrograms: ArrayList<ProgramModel>?
        database.beginTransaction()
        for (channels in channelsList) {
            channelPrograms = programsByChannel.get(channels.channelName)
            if (channelPrograms != null && channelPrograms.size > 0) {
                for (i in 0 until (channelPrograms.size)) {
                    val values = ContentValues()
                    values.put("programDate", channelPrograms[i].mProgramDate)
                    values.put("category", channelPrograms[i].mCategory)
                    values.put("channelName", channelPrograms[i].mChannelName)
                    values.put("programName", channelPrograms[i].mProgramName)
                    values.put("startTime", channelPrograms[i].mStartTime)
                    values.put("endTime", channelPrograms[i].mEndTime)
                    values.put("synopsis", channelPrograms[i].mSynopsis)
                    values.put("startTimeMili", channelPrograms[i].mStartMili)
                    values.put("endTimeMili", channelPrograms[i].mEndMili)
                    values.put("url", channelPrograms[i].url)
                    values.put("thumbnailUrl", channelPrograms[i].epgThumbnailImageURL)
                    values.put("genre", channelPrograms[i].genre)
                    database.insert("program", null, values)
                }
            }
        }
        // Without this call, endTransaction rolls back every insert made since beginTransaction.
        database.setTransactionSuccessful()
        database.endTransaction()
        Log.e("ppp==", "program data insertion completed...")
    }

    /**
     * Each call adds a new row. The logged value is the new row id, or -1 if the insert failed.
     */
    fun insertRemoteData(model: RemoteData) {
        val contentValues = contentValuesOf(
            "type" to model.type,
            "brand" to model.brand,
            "codeset" to model.codeset,
            "function" to model.function,
            "rawDataLength" to model.rawDataLength,
            "rawData" to model.rawData,
            "fanStatus" to model.fanStatus,
            "tempStatus" to model.tempStatus,
            "frequency" to model.frequency,
            "remotetype" to model.remotetype)
        val rowId = database.insert("remoteData", null, contentValues)
        Log.d("DatabaseManager", "Inserting Remote Data : $model" + "  rowId==$rowId")
    }

    fun insertRemoteImageData(remoteImageModel: RemoteImageModel) {
        val cValues = contentValuesOf(
            "remoteImgType" to remoteImageModel.imageType,
            "remoteImgBrand" to remoteImageModel.imageBrand,
            "remoteImgCodeset" to remoteImageModel.imageCodeset,
            "remoteImgName" to remoteImageModel.imageName
        )
        // The row id returned by insert is discarded, so a failed insert goes unnoticed by the
        // caller.
        database.insert("remoteImages", null, cValues)
    }

    fun insertRemoteTestData(remoteTestDataModel: RemoteTestDataModel) {
        Log.e(
            "testData==",
            " type =" + remoteTestDataModel.testDataAppType + " brand =" + remoteTestDataModel.testDataBrand + " codeSet =" + remoteTestDataModel.testDataCodeSet + " function =" + remoteTestDataModel.testDataFunction + " fanStatus =" + remoteTestDataModel.testDataFanStatus + " rawDataLength=" + remoteTestDataModel.testDataRawDataLength + " rawData =" + remoteTestDataModel.testDataRawData + " frequency =" + remoteTestDataModel.testDataFrequency + " tempStatus =" + remoteTestDataModel.testDataTempStatus + " dataType =" + remoteTestDataModel.testDataType
        )
        // The returned row id is discarded here as well.
        database.insert("remoteTestData", null, contentValuesOf(
            "remoteTestDataType" to remoteTestDataModel.testDataAppType,
            "remoteTestDataBrand" to remoteTestDataModel.testDataBrand,
            "remoteTestDataCodeset" to remoteTestDataModel.testDataCodeSet,
            "remoteTestDataFunction" to remoteTestDataModel.testDataFunction,
            "remoteTestDataFanStatus" to remoteTestDataModel.testDataFanStatus,
            "remoteTestDataRawDataLength" to remoteTestDataModel.testDataRawDataLength,
            "remoteTestDataRawData" to remoteTestDataModel.testDataRawData,
            "remoteTestDataFrequency" to remoteTestDataModel.testDataFrequency,
            "remoteTestDataTempStatus" to remoteTestDataModel.testDataTempStatus,
            "remoteTestDataDataType" to remoteTestDataModel.testDataType
        ))
        Log.d("DatabaseManager", "Test Data Inserting : $remoteTestDataModel")
    }

    fun insertUpdateDthMetaData(dthMetaModel: MetaModel, metaDate: String) {
        var rs: Cursor? = null

        /*
         *
         * Checking Whether MetaData Is Already Inserted Or Not
         * If Yes Then Update The Record
         * Else Insert It In Database
         *
         */rs = database.rawQuery(
            "select * from dthMetaData where metaDate=?",
            arrayOf(metaDate)
        )
        // At least one row with this metaDate means update, otherwise insert, so each metaDate is
        // meant to be written once.
        if (rs != null && rs.count > 0) {

            /*
             *
             * Updating Data
             *
             */


            val values = ContentValues()

            values.put("startDate", dthMetaModel.start_date)
            values.put("endDate", dthMetaModel.end_date)
            values.put("startTimeMeta", dthMetaModel.start_time)
            values.put("endTimeMeta", dthMetaModel.end_time)
            values.put("guideCategories", dthMetaModel.guide_categories)

            // metaDate is only the match key, so an update leaves it unchanged and rewrites the
            // five schedule columns.
            database.update("dthMetaData", values, "metaDate=?", arrayOf(metaDate))
            Log.e("dprog==", "DthMetaModel updation successful")
        } else {

            /*
             *
             * Inserting Data
             *
             */


            val values = ContentValues()

            values.put("metaDate", metaDate)
            values.put("startDate", dthMetaModel.start_date)
            values.put("endDate", dthMetaModel.end_date)
            values.put("startTimeMeta", dthMetaModel.start_time)
            values.put("endTimeMeta", dthMetaModel.end_time)
            values.put("guideCategories", dthMetaModel.guide_categories)

            database.insert("dthMetaData", null, values)
            Log.e("dprog==", "DthMetaModel insertion successful")

        }


        //Kill The Cursor
        try {
            // The cursor is closed after either branch, because both paths fall through to here.
            if (rs!=null)
                rs.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @SuppressLint("Recycle", "DefaultLocale")
    fun insertUpdateLockAccessDataWhenDeviceRegistered(model: LockAccessDataModel) {
        val cursor = database.rawQuery(
            "SELECT * FROM lockAccessData WHERE serialNumber =? AND lockUserId =?",
            arrayOf(model.serialNumber.toString(), model.userId.toString())
        )
        // For an existing serialNumber and lockUserId pair, only lockApp and lockUserName are
        // rewritten. Passcode, fingerprints, time slot, temp access and enabled keep their stored
        // values.
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put("lockApp", model.app)
            // The result depends on the device locale. For example, "i" uppercases differently
            // under a Turkish locale, so the same name can be stored differently on different
            // devices.
            values.put("lockUserName", model.userName.uppercase(Locale.getDefault()))
            val numRow = database.update(
                "lockAccessData",
                values,
                "serialNumber=? AND lockUserId=?",
                arrayOf(model.serialNumber.toString(), model.userId.toString())
            )
            Log.d(
                "slm==",
                "LockData updation successful numRow =  $numRow serialNumber = ${model.serialNumber}"
            )
        } else {
            val values = ContentValues()
            // A new row takes every field from the model, not just the two that the update branch
            // writes.
            values.put("serialNumber", model.serialNumber)
            values.put("lockUserId", model.userId)
            values.put("lockApp", model.app)
            values.put("enabled", model.enabled)
            values.put("lockUserName", model.userName.uppercase(Locale.getDefault()))
            values.put("lockPasscode", model.passCode)
            values.put("lockTempAccess", model.tempAccess)
            values.put("lockTimeSlot", model.timeSlot)
            values.put("lockFingerPrint1", model.fingerPrint1)
            values.put("lockFingerPrint2", model.fingerPrint2)
            val numRow = database.insert("lockAccessData", null, values)

            Log.d(
                "inupLock==",
                "LockAccessData insertion successful long numRow= $numRow serialNumber = ${model.serialNumber}"
            )

        }
    }

    fun isApplianceAddedForSerialNumber(serialNumber: String): Boolean {
        // With no wildcard in serialNumber, LIKE acts as an equality test that ignores ASCII case.
        // Names equal to NA, in any case, and ids starting with ML do not count.
        val cursor = database.rawQuery("SELECT applianceId from appliancesData WHERE serialNumber like ?  and applianceName not like 'NA' and applianceId not like 'ML%'", arrayOf(serialNumber))
        if (cursor.count > 0) {
            return true
        }
        try {
            cursor.close()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    fun isApplianceAddedForWsmWlChannel(serialNumber: String): Boolean {
        // Only ids starting with WL count here, which is the reverse of the ML filter in
        // isApplianceAddedForSerialNumber.
        val cursor = database.rawQuery("SELECT applianceId from appliancesData WHERE serialNumber like ?  and applianceName not like 'NA' and applianceId like 'WL%'", arrayOf(serialNumber))
        if (cursor.count > 0) {
            return true
        }
        try {
            cursor.close()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    fun isDataAvailableForDate(dateToCheck: String): Boolean {
        // Only rows with programFlag 1 count. A % or _ inside dateToCheck widens the match.
        val cursor = database.rawQuery("SELECT DISTINCT channelName FROM program WHERE programDate LIKE ? AND programFlag = 1", arrayOf(dateToCheck))
        val isPresent = cursor.count > 0
        cursor.close()
        return isPresent
    }

    fun isDthAvailable(): Boolean {
        // Rows whose flagStatus begins with 2 are skipped, as are appliances named NA.
        val cursor = database.rawQuery("SELECT applianceId FROM appliancesData WHERE applianceType = 'DTH' AND flagStatus NOT LIKE '2%' AND applianceName NOT LIKE 'NA'", null)
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return isPresent
    }

    fun isOtherRoomPresent(): Boolean {
        // Only the fixed roomId '0000000000' is checked, and rows whose flagStatus begins with 2
        // are skipped.
        val cursor = database.rawQuery("SELECT * FROM roomData WHERE flagStatus NOT LIKE '2%' AND roomId = '0000000000'", null)
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        } catch (ex: Exception) {
        }
        return isPresent
    }

    fun isSerialNumberPresent(srNum: String): Boolean {
        // The = comparison is exact and case sensitive, unlike the LIKE checks above.
        val cursor = database.rawQuery("SELECT * FROM master WHERE serialNumber = ?", arrayOf(srNum))
        val isPresent = cursor.count > 0
        try {
            cursor.close()
        } catch (ex: Exception) {
        }
        return isPresent
    }

    fun quickInsertFavButtonsData(favButtonsList: ArrayList<ShortCutButtonModelDyDb>) {
        if (favButtonsList.isNotEmpty()) {
            if (favButtonsList.size > 0) {
                database.beginTransaction()
                for (favBtnModel in favButtonsList) {
                    val cValues = contentValuesOf(
                        "applianceId" to favBtnModel.appId,
                        "favouriteButtons" to favBtnModel.favBtnString
                    )
                    Log.d("DatabaseManager", "quickupsert == appId ==" + favBtnModel.appId + " fav buttons ==" + favBtnModel.favBtnString)
                    // Plain insert returns -1 on a conflict instead of throwing, so an existing
                    // applianceId keeps its stored buttons and the loop continues.
                    database.insert(
                        "tableRemoteFavouriteButton",
                        null,
                        cValues
                    )
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertApplianceData(applianceDataList: ArrayList<ApplianceData>) {
        // An empty list does nothing and opens no transaction. The size check below repeats this
        // one.
        if (applianceDataList.isNotEmpty()) {
            if (applianceDataList.size > 0) {
                // All rows commit together at endTransaction, because setTransactionSuccessful is
                // called only after the loop.
                database.beginTransaction()
                for (applianceData in applianceDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to applianceData.serialNumber,
                        "applianceId" to applianceData.applianceId,
                        "applianceType" to applianceData.applianceType,
                        "powerModuleType" to applianceData.powerModuleType,
                        "applianceName" to applianceData.applianceName,
                        "applianceStatus" to applianceData.applianceStatus,
                        "roomId" to applianceData.roomId,
                        "brand" to applianceData.brand,
                        "codeset" to applianceData.codeset,
                        "duration" to applianceData.duration,
                        "dimmableStatus" to applianceData.dimmableStatus,
                        "flagStatus" to applianceData.flagStatus,
                        "wsmWiredChannelBuyStatus" to applianceData.wsmWiredChannelBuyStatus
                    )
                    Log.d("DatabaseManager", "quickupsert == $applianceData")
                    try {
                        // insertWithOnConflict with CONFLICT_NONE throws SQLiteConstraintException
                        // when a constraint fails, where plain insert() would return -1. That
                        // exception is what sends an existing row to the update below. Under
                        // SQLite's default ABORT resolution only this statement is undone, so the
                        // open transaction carries on.
                        database.insertWithOnConflict(
                            "appliancesData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertAppliance: Exception) {
                        // The fallback update matches by applianceId and rewrites every column
                        // with the incoming values. If the insert failed on some other constraint,
                        // no row may match and the item is dropped without error.
                        database.update(
                            "appliancesData",
                            cValues,
                            "applianceId = ?",
                            arrayOf(applianceData.applianceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertGuestData(guestDataList: ArrayList<GuestData>) {
        if (guestDataList.isNotEmpty()) {
            if (guestDataList.size > 0) {
                database.beginTransaction()
                for (guestData in guestDataList) {
                    val cValues = contentValuesOf(
                        "guestId" to guestData.guestId,
                        "name" to guestData.name,
                        "password" to guestData.passWord,
                        "guestDevices" to guestData.guestDevices,
                        "guestValidity" to guestData.validity,
                        "guestEmailId" to guestData.guestEmailId,
                        "guestMobileNumber" to guestData.guestMobileNumber,
                        "flagStatus" to guestData.flagStatus
                    )
                    try {
                        database.insertWithOnConflict(
                            "guestData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertGuest: Exception) {
                        // Guest rows are matched by guestId alone.
                        database.update(
                            "guestData",
                            cValues,
                            "guestId = ?",
                            arrayOf(guestData.guestId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLocationRulesData(locationRuleDataList: ArrayList<LocationRuleData>) {
        if (locationRuleDataList.isNotEmpty()) {
            if (locationRuleDataList.size > 0) {
                database.beginTransaction()
                for (locationRuleData in locationRuleDataList) {
                    val cValues = contentValuesOf(
                        "ruleId" to locationRuleData.ruleId,
                        "deviceId" to locationRuleData.deviceId,
                        "name" to locationRuleData.name,
                        "ruleFor" to locationRuleData.ruleFor,
                        "whatToDo" to locationRuleData.whatToDo,
                        "syncDevices" to locationRuleData.syncDevices,
                        "ExecutionType" to locationRuleData.executionType,
                        "applianceId" to locationRuleData.applianceId,
                        "serialNumber" to locationRuleData.serialNumber,
                        "applianceStatus" to locationRuleData.applianceStatus,
                        "sceneId" to locationRuleData.sceneId,
                        "enabled" to locationRuleData.enabled,
                        "flagStatus" to locationRuleData.flagStatus
                    )
                    Log.d("DatabaseManager", "quickUpsert == $locationRuleData")
                    try {
                        database.insertWithOnConflict(
                            "locationRuleData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertRuleData: java.lang.Exception) {
                        // Rule rows are matched by ruleId plus applianceId, so one rule can hold a
                        // row per appliance.
                        database.update(
                            "locationRuleData",
                            cValues,
                            "ruleId = ? and applianceId = ?",
                            arrayOf(locationRuleData.ruleId.toString(), locationRuleData.applianceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLockAccessData(lockAccessDataList: ArrayList<LockAccessDataModel>) {
        if (lockAccessDataList.isNotEmpty()) {
            if (lockAccessDataList.size > 0) {
                database.beginTransaction()
                for (lockAccessData in lockAccessDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to lockAccessData.serialNumber,
                        "lockUserId" to lockAccessData.userId,
                        "lockUserName" to lockAccessData.userName,
                        "lockFingerPrint1" to lockAccessData.fingerPrint1,
                        "lockFingerPrint2" to lockAccessData.fingerPrint2,
                        "lockPasscode" to lockAccessData.passCode,
                        "enabled" to lockAccessData.enabled,
                        "lockTempAccess" to lockAccessData.tempAccess,
                        "lockApp" to lockAccessData.app,
                        "lockTimeSlot" to lockAccessData.timeSlot
                    )
                    Log.d("DatabaseManager", "quickUpsert == $lockAccessData")
                    try {
                        database.insertWithOnConflict(
                            "lockAccessData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertLockAccessData: java.lang.Exception) {
                        // Access rows are matched by serialNumber plus lockUserId, the same key
                        // used by insertUpdateLockAccessDataWhenDeviceRegistered.
                        database.update(
                            "lockAccessData",
                            cValues,
                            "serialNumber = ? and lockUserId = ?",
                            arrayOf(lockAccessData.serialNumber.toString(), lockAccessData.userId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertLockData(lockDataList: ArrayList<LockDataModel>) {
        if (lockDataList.isNotEmpty()) {
            if (lockDataList.size > 0) {
                database.beginTransaction()
                for (lockData in lockDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to lockData.serialNumber,
                        "lockUserId" to lockData.userId,
                        "lockUserName" to lockData.userName,
                        "deviceId" to lockData.deviceId,
                        "lockTwoWayAuthPin" to lockData.twoWayAuthPin,
                        "flagStatus" to lockData.flagStatus
                    )
                    Log.d("DatabaseManager", "quickUpsert == $lockData")
                    try {
                        database.insertWithOnConflict(
                            "lockData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertLockData: java.lang.Exception) {
                        // Lock rows are matched by serialNumber plus deviceId, not by lockUserId.
                        // One device's row on a lock is overwritten, including its user fields.
                        database.update(
                            "lockData",
                            cValues,
                            "serialNumber = ? and deviceId = ?",
                            arrayOf(lockData.serialNumber.toString(), lockData.deviceId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertMasterData(masterDataList: ArrayList<Master>) {
        if (masterDataList.isNotEmpty()) {
            if (masterDataList.size > 0) {
                database.beginTransaction()
                for (master in masterDataList) {
                    val cValues = contentValuesOf(
                        "devices" to master.devices,
                        "deviceName" to master.deviceName,
                        "serialNumber" to master.serialNumber,
                        "macId" to master.macId,
                        "ipAddress" to master.ipAddress,
                        "wifiName" to master.wifiName,
                        "wifiPassword" to master.wifiPassword,
                        "moduleType" to master.moduleType,
                        "activationStatus" to master.activationStatus,
                        "flagStatus" to master.flagStatus,
                        "activationDate" to master.activationDate,
                        "moduleForceLocal" to master.moduleForceLocal
                    )
                    Log.d("DatabaseManager", "quickUpsert == $master")
                    try {
                        database.insertWithOnConflict(
                            "master",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertMasterData: Exception) {
                        // Master rows are matched by serialNumber alone.
                        database.update(
                            "master",
                            cValues,
                            "serialNumber = ?",
                            arrayOf(master.serialNumber.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertRoomData(roomDataList: ArrayList<RoomData>) {
        if (roomDataList.isNotEmpty()) {
            if (roomDataList.size > 0) {
                database.beginTransaction()
                for (roomData in roomDataList) {
                    val cValues = contentValuesOf(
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
                        database.insertWithOnConflict(
                            "roomData",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertRooms: java.lang.Exception) {
                        // Room rows are matched by roomId alone.
                        database.update(
                            "roomData",
                            cValues,
                            "roomId = ?", arrayOf(roomData.roomId.toString())
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertSceneController(sceneContDataList: ArrayList<SceneController>) {
        if (sceneContDataList.isNotEmpty()) {
            if (sceneContDataList.size > 0) {
                database.beginTransaction()
                for (sceneController in sceneContDataList) {
                    val cValues = contentValuesOf(
                        "serialNumber" to sceneController.serialNumber,
                        "switchNumber" to sceneController.switchNumber,
                        "assignedSceneTimestamp" to sceneController.assignedSceneId,
                        "flagStatus" to sceneController.flagStatus,
                        "applianceId" to sceneController.applianceId,
                        "touchType" to sceneController.touchType
                    )
                    Log.d("DatabaseManager", "quickupsert == $sceneController")

                    try {
                        database.insertWithOnConflict(
                            "sceneController",
                            null,
                            cValues,
                            SQLiteDatabase.CONFLICT_NONE
                        )
                    } catch (exInsertScene: java.lang.Exception) {
                        // Scene controller rows are matched by applianceId plus touchType, so an
                        // existing pair can take a new serialNumber or switchNumber here. sinsRes
                        // is the number of rows updated, and 0 means nothing matched.
                        val sinsRes = database.update(
                            "sceneController",
                            cValues,
                            "applianceId = ? AND touchType = ?",
                            arrayOf(sceneController.applianceId.toString(), sceneController.touchType.toString())
                        )
                        Log.e(
                            "quick==",
                            "quickUpsertSceneController() sinsRes = $sinsRes erNum=${sceneController.serialNumber} swNum = ${sceneController.switchNumber} appId = ${sceneController.applianceId} touchType = ${sceneController.touchType}"
                        )
                    }
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    fun quickUpsertSceneData(sceneDataList: ArrayList<SceneData>) {
        if (!sceneDataList.isEmpty() && sceneDataList.size > 0) {
            database.beginTransaction()
            val size = sceneDataList.size
            for (i in 0 until size) {
                val data = sceneDataList[i]
                val values = contentValuesOf(
                    "sceneId" to data.sceneId, "name" to data.name,
                    "imageDetail" to data.image, "applianceStatus" to data.applianceStatus,
                    "serialNumber" to data.serialNumber, "flagStatus" to data.flagStatus,
                    "applianceId" to data.applianceId, "favourite" to data.favourite
                )
                Log.d("DatabaseManager", "quickUpsert == $data")
                try {
                    // insertWithOnConflict with CONFLICT_NONE throws on a constraint violation
                    // instead of returning -1. The catch below depends on that.
                    database.insertWithOnConflict("sceneData", null, values, SQLiteDatabase.CONFLICT_NONE)
                } catch (e: Exception) {
                    // Row already exists: update it instead
                    database.update(
                        "sceneData", values, "sceneId = ? and applianceId = ?",
                        arrayOf(data.sceneId.toString(), data.applianceId.toString())
                    )
                }
            }
            // Only reached when every row was inserted or updated. An empty list never opens a
            // transaction.
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    fun quickUpsertScheduleData(scheduleDataList: ArrayList<ScheduleData>) {
        if (!scheduleDataList.isEmpty() && scheduleDataList.size > 0) {
            database.beginTransaction()
            val size = scheduleDataList.size
            for (i in 0 until size) {
                val data = scheduleDataList[i]
                // applianceId and applianceStatus are listed twice with the same values, so the
                // later puts just overwrite them.
                val values = contentValuesOf(
                    "name" to data.name, "scheduleId" to data.scheduleId,
                    "applianceId" to data.applianceId,
                    "applianceStatus" to data.applianceStatus,
                    "serialNumber" to data.serialNumber, "executionDay" to data.executionDay,
                    "enabled" to data.enabled, "executionTime" to data.executionTime,
                    "flagStatus" to data.flagStatus, "sceneId" to data.sceneId,
                    "applianceId" to data.applianceId,
                    "applianceStatus" to data.applianceStatus,
                    "scheduleType" to data.scheduleType
                )
                Log.d("DatabaseManager", "quickUpsert == $data")
                try {
                    database.insertWithOnConflict("scheduleData", null, values, SQLiteDatabase.CONFLICT_NONE)
                } catch (e: Exception) {
                    // Row already exists: update it instead
                    database.update(
                        "scheduleData", values, "scheduleId = ? AND applianceId = ?",
                        arrayOf(data.scheduleId.toString(), data.applianceId.toString())
                    )
                }
            }
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    fun removeAppUser(serialNumber: String, userId: Int) {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val values = ContentValues()
        // The user row is kept; only its app-access column is cleared.
        values.put("lockApp", 0)
        Log.d(
            "slm==",
            "delAppUser   num of rows==" + database.update(
                "lockAccessData", values, whereClause, arrayOf(serialNumber, userId.toString())
            )
        )
    }

    /**
     * Swaps the two halves of a four-character time string (HHmm -> mmHH).
     * Strings of any other length are returned unchanged.
     */
    fun reverseHHmmTommHH(time: String): String {
        var reversed = time
        if (time.length == 4) {
            // For example, "0930" becomes "3009".
            reversed = time.substring(2) + time.substring(0, 2)
        }
        return reversed
    }

    @SuppressLint("DefaultLocale")
    fun saveFingerprintData(fingerprintModel: FingerprintModel): Boolean {
        val values = ContentValues()
        // Anything other than permanent access is stored as temporary access
        val tempAccess = if (!fingerprintModel.fingerprintType.equals("Permanent")) 1 else 0
        // Time-bound data is followed by a 12-zero tail, and temporary dates follow a 30-zero
        // prefix. Every other type is all zeros.
        var timeSlot = if (fingerprintModel.fingerprintType.equals("Time Bound"))
            getTimeBoundString(fingerprintModel.timeBoundModel) + "000000000000"
        else
            "000000000000000000000000000000000000000000"
        // A Temporary entry must carry both dates; a null throws here.
        if (fingerprintModel.fingerprintType.equals("Temporary")) {
            val fingerprintStartDate = fingerprintModel.fingerprintStartDate!!
            val fingerprintEndDate = fingerprintModel.fingerprintEndDate!!
            timeSlot = "000000000000000000000000000000" + getTemporaryDateString(fingerprintStartDate, fingerprintEndDate)
        }
        values.put("lockTempAccess", tempAccess)
        values.put("lockTimeSlot", timeSlot)
        values.put("lockFingerPrint1", if (fingerprintModel.isFingerprint1) 1 else 0)
        values.put("lockFingerPrint2", if (fingerprintModel.isFingerprint2) 1 else 0)
        values.put("lockStatusFP", fingerprintModel.fingerPrintStatus)
        values.put("lockUserId", fingerprintModel.userId)
        values.put("enabled", 0)
        val fingerprintSerialNumber = fingerprintModel.fingerprintSerialNumber!!
        val fingerprintName = fingerprintModel.fingerprintName!!
        // An existing row is matched on the upper-cased name, the same form the insert path
        // stores.
        if (doesLockAccessExist(fingerprintSerialNumber, fingerprintName)) {
            val userName = fingerprintModel.fingerprintName!!.uppercase(Locale.getDefault())
            return database.update(
                "lockAccessData", values, "serialNumber=? and lockUserName =?",
                arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), userName)
            ) > 0
        }
        // Names are stored upper-cased with the device locale, so every lookup by name has to
        // upper-case the same way.
        val userName = fingerprintModel.fingerprintName!!.uppercase(Locale.getDefault())
        values.put("lockUserName", userName)
        values.put("serialNumber", fingerprintModel.fingerprintSerialNumber)
        return database.insert("lockAccessData", null, values) > 0L
    }

    fun saveLightSettingsData(serialNumber: String, lockSettingsModel: LockSettingsModel) {
        val values = ContentValues()
        values.put("lockLightStartTime", lockSettingsModel.lockLightStartTime)
        values.put("lockLightEndTime", lockSettingsModel.lockLightEndTime)
        values.put("lockLightDuration", lockSettingsModel.lockLightDuration)
        values.put("lockLightStatus", lockSettingsModel.lockLightStatus)
        val update = database.update("lockSettings", values, "serialNumber =?", arrayOf(serialNumber))
        Log.d("slm==", "updated Light Settings data, num of rows updated== $update")
        // serialNumber is added only for the insert, because the update already filters on it. A
        // settings row is created only when none matched.
        if (update <= 0) {
            values.put("serialNumber", serialNumber)
            Log.d(
                "slm==",
                "inserted Light Settings data, num of rows updated== " + database.insert("lockSettings", null, values)
            )
        }
    }

    @SuppressLint("DefaultLocale")
    fun savePasscodeData(passcodeModel: PasscodeModel): Boolean {
        val values = ContentValues()
        // Anything other than permanent access is stored as temporary access
        val tempAccess = if (passcodeModel.passcodeType == "Permanent") 0 else 1
        // Uses the same slot layout as fingerprints: time-bound data plus a 12-zero tail, or a
        // 30-zero prefix plus temporary dates.
        var timeSlot = if (passcodeModel.passcodeType == "Time Bound")
            getTimeBoundString(passcodeModel.timeBoundModel) + "000000000000"
        else
            "000000000000000000000000000000000000000000"
        if (passcodeModel.passcodeType == "Temporary") {
            val passcodeStartDate = passcodeModel.passcodeStartDate!!
            val passcodeEndDate = passcodeModel.passcodeEndDate!!
            timeSlot = "000000000000000000000000000000" + getTemporaryDateString(passcodeStartDate, passcodeEndDate)
        }
        values.put("lockTempAccess", tempAccess)
        values.put("lockTimeSlot", timeSlot)
        values.put("lockPasscode", 1)
        values.put("enabled", 0)
        // Saving a passcode always clears lockPin and leaves the entry disabled (enabled = 0 here
        // means enabled per setLockAccessEnabled).
        values.put("lockPin", 0)
        values.put("lockStatusPC", passcodeModel.passcodeStatus)
        values.put("lockUserId", passcodeModel.userId)
        val passcodeSerialNumber = passcodeModel.passcodeSerialNumber!!
        val userName = passcodeModel.passcodeName?.uppercase(Locale.getDefault())
        // Existence is checked by name, but the update below matches on serialNumber and
        // lockUserId.
        if (doesLockAccessExist(passcodeSerialNumber, userName!!)) {
            return database.update(
                "lockAccessData", values, "serialNumber=? and lockUserId =?",
                arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString())
            ) > 0
        }
        val newUserName = passcodeModel.passcodeName?.uppercase(Locale.getDefault())
        values.put("lockUserName", newUserName)
        values.put("serialNumber", passcodeModel.passcodeSerialNumber)
        return database.insert("lockAccessData", null, values) > 0L
    }

    fun setAllLockFlagTo2(serialNumber: String) {
        // Marks every lockData row of this serial number, whatever its previous flag.
        database.execSQL("update lockData set flagStatus = '2' where serialNumber = ?", arrayOf(serialNumber))
    }

    fun setCurrentTheme(deviceId: String, theme: String) {
        val values = contentValuesOf("selectedTheme" to theme)
        database.update("UIData", values, "deviceId = ?", arrayOf(deviceId))
        updateFlagForUiDataFromDevId(1)
    }

    fun setDeleteFlagForRuleWithApplianceId(appId: String) {
        Log.d(
            "FlagStatus",
            "rules deleted for appliance delete = " +
                    database.delete("locationRuleData", "applianceId  = ?", arrayOf(appId))
        )
        // Runs whether or not anything was deleted. Every other rule not already '2' is marked
        // '1'.
        database.execSQL(
            "update locationRuleData set flagStatus = '1' where applianceId != ? and flagStatus != '2'",
            arrayOf(appId)
        )
    }

    fun setDeleteFlagForRuleWithRoomId(roomId: String): Int {
        val delete = database.delete(
            "locationRuleData",
            "applianceId in (select applianceId from appliancesData where roomId = ?)", arrayOf(roomId)
        )
        Log.d("FlagStatus", "rules deleted for room delete = $delete")
        // Rules outside the room are re-marked '1'; rows already flagged '2' are left alone.
        database.execSQL(
            "update locationRuleData set flagStatus = '1' where applianceId not in (select applianceId from appliancesData where roomId = ?) and flagStatus != '2'",
            arrayOf(roomId)
        )
        return delete
    }

    fun setDeleteFlagForRuleWithSceneId(sceneId: String): Int {
        val delete = database.delete("locationRuleData", "sceneId  = ?", arrayOf(sceneId))
        Log.d("deletionUtil==", "delete rule for scene delete no = $delete")
        // Other rules are re-marked only when a rule was deleted. The return value is the update
        // count, not the delete count.
        if (delete > 0) {
            val update = database.update(
                "locationRuleData", contentValuesOf("flagStatus" to "1"),
                "sceneId != ? AND flagStatus != '2'", arrayOf(sceneId)
            )
            Log.d("deletionUtil==", "rules deleted for scene delete = $delete rowUpdate = $update")
            return update
        }
        return 0
    }

    fun setDeleteFlagForScheduleWithRoomId(roomId: String): Int {
        val whereClause = "applianceId in (SELECT applianceId FROM appliancesData WHERE roomId = ?)"
        // Schedules are not deleted; '200000' marks every schedule of an appliance in the room.
        return database.update("scheduleData", contentValuesOf("flagStatus" to "200000"), whereClause, arrayOf(roomId))
    }

    fun setDeleteFlagForScheduleWithSceneId(sceneId: String): Int {
        val update = database.update(
            "scheduleData", contentValuesOf("flagStatus" to "200000"), "sceneId  = ?",
            arrayOf(sceneId)
        )
        Log.d("deletionUtil==", "delete schedule for scene delete rowUpdate = $update")
        return update
    }

    fun setFlagForRuleWithDeletedSceneId(): Int {
        // Deletes rules whose scene row has a flagStatus starting with '2'. A rule with no
        // matching scene row gives NULL from the subquery, so the LIKE fails and the rule is kept.
        val delete = database.delete(
            "locationRuleData",
            "(select sceneData.flagStatus from sceneData  where locationRuleData.sceneId = sceneData.sceneId) like '2%'",
            null
        )
        // Re-marks every surviving rule that is not '2', whether or not any row was deleted.
        database.execSQL("update locationRuleData set flagStatus = '1' WHERE flagStatus != '2'")
        Log.d("FlagStatus", "rules deleted for scene delete = $delete")
        return delete
    }

    fun setFlagForScenesWithNoAppliance(): ArrayList<String> {
        // A scene qualifies only when none of its rows has a flagStatus outside the '%2' pattern.
        // Rows '100002' and '2' qualify; one row of '100001' keeps the whole scene out.
        val cursor: Cursor = database.rawQuery(
            "SELECT DISTINCT sceneId FROM sceneData WHERE sceneId NOT IN " +
                    "(SELECT sceneId FROM sceneData WHERE flagStatus NOT LIKE '%2')", null
        )
        val list = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val sceneId = cursor.getString(cursor.getColumnIndex("sceneId"))
                Log.d("FlagStatus", "updating scene flag $sceneId == 200000")
                // The scene and its schedules are both flagged '200000', so the returned ids match
                // every row changed here.
                database.execSQL("update sceneData  set flagStatus = '200000' where sceneId = ?", arrayOf(sceneId))
                database.execSQL("update scheduleData set flagStatus = '200000' where sceneId = ?", arrayOf(sceneId))
                list.add(sceneId)
            }
        }
        cursor.close()
        return list
    }

    fun setFlagForScheduleWithDeletedSceneId() {
        // The correlated subquery yields NULL when a schedule's scene has no row, so such
        // schedules are left unflagged. Only schedules whose scene flag starts with '2' get
        // '200000'.
        database.execSQL("update scheduleData set flagStatus = '200000' where (select sceneData.flagStatus from sceneData  where scheduleData.sceneId = sceneData.sceneId) like '2%'")
    }

    fun setFlagForScheduleWithNoAppliance() {
        val cursor: Cursor = database.rawQuery(
            "SELECT DISTINCT scheduleId FROM scheduleData WHERE scheduleId NOT IN " +
                    "(SELECT scheduleId FROM scheduleData WHERE flagStatus NOT LIKE '%2')", null
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val scheduleId = cursor.getString(cursor.getColumnIndex("scheduleId"))
                Log.d("FlagStatus", "updating scene flag $scheduleId == 200000")
                database.execSQL("update scheduleData  set flagStatus = '200000' where scheduleId = ?", arrayOf(scheduleId))
            }
        }
        cursor.close()
    }

    fun setIsGeofenceAdded(isGeofenceAdded: Int) {
        // A null where clause updates every profile row.
        database.update("profile", contentValuesOf("isGeofenceAdded" to isGeofenceAdded), null, null)
    }

    fun setLockAccessEnabled(serialNumber: String, userId: Int, isEnabled: Boolean) {
        val values = ContentValues()
        // The column stores 0 for enabled and 1 for disabled
        values.put("enabled", if (!isEnabled) 1 else 0)
        database.update(
            "lockAccessData", values, "serialNumber=? and lockUserId =?",
            arrayOf(serialNumber, userId.toString())
        )
    }

    @SuppressLint("DefaultLocale")
    fun setPasscodeValue(serialNumber: String, name: String, hasPasscode: Boolean): Boolean {
        val userName = name.uppercase(Locale.getDefault())
        val whereClause = "serialNumber=? AND lockUserName=?"
        val values = ContentValues()
        values.put("lockPasscode", if (hasPasscode) 1 else 0)
        return database.update("lockAccessData", values, whereClause, arrayOf(serialNumber, userName)) > 0
    }

    fun setSnsToken(token: String) {
        Log.e("token==", "current token updated")
        // A plain insert; nothing here removes an earlier token row.
        database.insert("snsToken", null, contentValuesOf("token" to token))
    }

    fun updateActivationDate(serialNumber: String, activationDate: String) {
        val values = contentValuesOf("activationDate" to activationDate)
        Log.d(
            "flag==",
            "updateActivationDate num of rws updated==" +
                    database.update("master", values, "serialNumber =?", arrayOf(serialNumber)) + "serialNumber==" +
                    serialNumber + " activationDate==" + activationDate
        )
    }

    fun updateAllDeviceIdDownLoadStatus(indexFlagMap: HashMap<Int, Char>) {
        val allDeviceIdAndDownStatList: ArrayList<DeviceIdSatus> = getAllDeviceIdAndDownStatList()
        val values = ContentValues()
        val size = allDeviceIdAndDownStatList.size
        for (i in 0 until size) {
            var builder = StringBuilder("" + allDeviceIdAndDownStatList[i].flagStatus)
            // Concatenating null gives the text "null", so a null flag is replaced by the all-zero
            // default before any character is set.
            if (allDeviceIdAndDownStatList[i].flagStatus == null) {
                builder = StringBuilder("00000000000")
            }
            // Every index must be less than the flag length or setCharAt throws. The same map is
            // applied to every device.
            for ((index, flag) in indexFlagMap) {
                builder.setCharAt(index, flag)
            }
            // The one ContentValues is reused across devices; this put replaces the previous
            // device's value.
            values.put("downloadStatus", builder.toString())
            Log.e(
                "allDevId==",
                " KEY_DOWNLOAD_STATUS =" + allDeviceIdAndDownStatList[i].deviceId + "flag==" + builder
            )
            database.update(
                "deviceIdStatus", values, "deviceId = ?",
                arrayOf(allDeviceIdAndDownStatList[i].deviceId.toString())
            )
        }
    }

    fun updateAppForceLocalValue(colName: String, value: Int) {
        // colName must be an existing profile column. All profile rows are updated.
        database.update("profile", contentValuesOf(colName to value), null, null)
    }

    fun updateAppStatusFromSerNumAndApplianceId(serialNumber: String, applianceId: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status),
            "serialNumber = ? AND applianceId = ?", arrayOf(serialNumber, applianceId)
        )
    }

    fun updateApplianceDuration(applianceId: String, duration: String) {
        val values = contentValuesOf("duration" to duration)
        database.update("appliancesData", values, "applianceId = ?", arrayOf(applianceId))
    }

    fun updateApplianceName(applianceId: String, name: String) {
        Log.d("DatabaseManager", "Updating name... $applianceId -> $name")
        database.update("appliancesData", contentValuesOf("applianceName" to name), "applianceId = ?", arrayOf(applianceId))
    }

    fun updateApplianceStatusFromAppId(applianceId: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status), "applianceId = ?",
            arrayOf(applianceId)
        )
        Log.e("ac==", "in updateApplianceStatusFromAppId appId = $applianceId  status = $status")
    }

    fun updateApplianceStatusFromSerialNumber(serialNumber: String, status: String) {
        database.update(
            "appliancesData", contentValuesOf("applianceStatus" to status), "serialNumber = ?",
            arrayOf(serialNumber)
        )
        Log.e("stat==", "in updateApplianceStatusFromSerialNumber() serNum = $serialNumber status = $status")
    }

    fun updateAuParamForSerialNumber(auParamStr: String, serialNum: String) {
        val values = contentValuesOf("zdpAuParam" to auParamStr)
        Log.e(
            "zdp==",
            "in updateAuParamForSerialNumber =" +
                    database.update("lastResponseTime", values, "serialNumber = ?", arrayOf(serialNum))
        )
    }

    fun updateChnageOrNewEntryFlag(index: Int, flag: Char) {
        // The index must fall inside the stored profile flag or setCharAt throws. Only the row for
        // the current email is rewritten.
        val builder = StringBuilder(getProfileFlag())
        builder.setCharAt(index, flag)
        val email = getEmail()
        val values = contentValuesOf("flagStatus" to builder.toString())
        database.update("profile", values, "email =?", arrayOf(email))
    }

    /**
     * Starts from the stored flagStatus, overwrites the given positions, and writes the result
     * into downloadStatus, not flagStatus. Each index must be below the flag's length or setCharAt
     * throws. Because each map key is a distinct index, the order of the entries does not change
     * the result.
     */
    fun updateCurrentDeviceIdDownloadStatus(deviceId: String, indexFlagMap: HashMap<Int, Char>) {
        val contentValues = ContentValues()
        val deviceIdData = getDeviceIdStatusDataForDeviceId(deviceId)
        Log.e("devId==", "deviceIdData==${deviceIdData.deviceId} flag=${deviceIdData.flagStatus}")
        var downloadFlag = StringBuilder(deviceIdData.flagStatus.toString())
        indexFlagMap.forEach { (index, value) ->
            downloadFlag.setCharAt(index, value)
        }
        contentValues.put("downloadStatus", downloadFlag.toString())
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
        Log.e("devId==", "deviceIdoUpdate==$deviceId flag=$downloadFlag")
    }

    fun updateCyParamForSerialNumber(cyParamStr: String, serialNum: String) {
        val contentValues = contentValuesOf("zdpCyParam" to cyParamStr)
        val noOfUpdates = database.update(
            "lastResponseTime", contentValues,
            "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e("zdp==", "in updateCyParamForSerialNumber =$noOfUpdates  serialNum = $serialNum  cyParamStr = $cyParamStr")
    }

    fun updateDeviceNickNameForDeviceId(deviceId: String, nickName: String) {
        val contentValues = contentValuesOf("deviceNickName" to nickName)
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
    }

    fun updateDimmableStatus(applianceId: String, dimmableStatus: Int) {
        val cursor: Cursor = database.rawQuery(
            "select dimmableStatus,flagStatus from appliancesData where applianceId = ?", arrayOf(applianceId)
        )
        // If no appliance has this id, nothing is written, but the cursor is still closed below.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Writes only when the stored dimmable status differs, so repeating the same value
            // leaves flagStatus alone.
            if (cursor.getInt(cursor.getColumnIndex("dimmableStatus")) != dimmableStatus) {
                var flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                // Sets the third character to '1' and keeps the rest, for example "0000" becomes
                // "0010". The stored flag needs at least three characters or put throws.
                flag = flag.put(2, '1')
                val contentValues = contentValuesOf("dimmableStatus" to dimmableStatus, "flagStatus" to flag)
                database.update("appliancesData", contentValues, "applianceId = ?", arrayOf(applianceId))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateDoorLightVal(doorLight: Int, lockSrNum: String) {
        val values = ContentValues()
        values.put("lockDoorLight", doorLight)
        // Update first, then insert when no row matched, so each serial number gets a lockSettings
        // row on its first write.
        val updatedRows = database.update("lockSettings", values, "serialNumber = ?", arrayOf(lockSrNum))
        Log.d("slm==", " updateDoorLightVal = $doorLight num of rows updated==$updatedRows")
        if (updatedRows <= 0) {
            // The insert needs the key column, which the update did not set.
            values.put("serialNumber", lockSrNum)
            val rowId = database.insert("lockSettings", null, values)
            Log.d("slm==", "updated door light mode val, num of rows updated== $updatedRows rowId = $rowId")
        }
    }

    fun updateDownloadStatusForDeviceId(deviceId: String, downloadStatus: String) {
        val contentValues = contentValuesOf("downloadStatus" to downloadStatus)
        Log.d("flag==", "deviceId = $deviceId flag = $downloadStatus")
        database.update(
            "deviceIdStatus", contentValues,
            "deviceId = ?", arrayOf(deviceId)
        )
    }

    /**
     * Also resets lockStatusFP to 0. Returns true only if a row matched both the serial number and
     * the user id.
     */
    fun updateFP1ValAndUserID(serialNumber: String, fingerprintValue: Boolean, userId: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockFingerPrint1", if (fingerprintValue) 1 else 0)
        contentValues.put("lockStatusFP", 0)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFP2ValAndUserID(serialNumber: String, fingerprintValue: Boolean, userId: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockFingerPrint2", if (fingerprintValue) 1 else 0)
        contentValues.put("lockStatusFP", 0)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprint1Value(serialNumber: String, userId: Int, value: Boolean): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues().apply {
            put("lockFingerPrint1", if (value) 1 else 0)
            put("lockStatusFP", 0)
        }
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprint2Value(serialNumber: String, userId: Int, value: Boolean): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues().apply {
            put("lockFingerPrint2", if (value) 1 else 0)
            put("lockStatusFP", 0)
        }
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    fun updateFingerprintStatus(serialNumber: String, userId: Int, status: Int): Boolean {
        val whereClause = "serialNumber=? AND lockUserId=?"
        val contentValues = ContentValues()
        contentValues.put("lockStatusFP", status)
        return database.update("lockAccessData", contentValues, whereClause, arrayOf(serialNumber, userId.toString())) > 0
    }

    /**
     * Rows whose flag is exactly "2" are left out; every other location rule gets the same flag.
     */
    fun updateFlagForAllLocationRule(flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "flagStatus != '2'", null
        )
    }

    fun updateFlagForAppliance(applianceId: String, index: Int, value: Char) {
        val flag = getApplianceFlagStatus(applianceId)
        val tempStringBuffer = StringBuilder(flag)
        tempStringBuffer.setCharAt(index, value)
        val contentValues = contentValuesOf("flagStatus" to tempStringBuffer.toString())
        database.update(
            "appliancesData", contentValues,
            "applianceId = ?", arrayOf(applianceId)
        )
    }

    /**
     * Rows whose flag starts with '2' are skipped. The index must be within each remaining flag's
     * length or setCharAt throws.
     */
    fun updateFlagForApplianceSerialNumber(serialNumber: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus  FROM appliancesData  WHERE serialNumber = ? AND flagStatus NOT LIKE '2%'",
            arrayOf(serialNumber)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                val tempStringBuffer = StringBuilder(flag)
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                tempStringBuffer.setCharAt(index, value)
                val contentValues = contentValuesOf(
                    "flagStatus" to tempStringBuffer.toString()
                )
                Log.d(
                    "FlagStatus",
                    "updating flag for $applianceId == $tempStringBuffer"
                )
                // The update matches on applianceId alone, so rows with the same appliance id
                // under another serial number are rewritten too.
                database.update(
                    "appliancesData", contentValues,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }
        cursor.close()
    }

    fun updateFlagForGuest(guestId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "guestData", contentValues,
            "guestId = ?", arrayOf(guestId)
        )
    }

    fun updateFlagForLocationRule(ruleId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ?", arrayOf(ruleId)
        )
    }

    fun updateFlagForLocationRuleAppliance(ruleId: String, flag: String, applianceId: String) {
        Log.e(
            "ruleData==",
            "updateFlagForLocationRuleAppliance ruleId =$ruleId applianceId =$applianceId flag =$flag"
        )
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ? AND applianceId = ?", arrayOf(ruleId, applianceId)
        )
    }

    fun updateFlagForLockDataForSerialNumber(serialNumber: String, deviceId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "lockData", contentValues,
            "serialNumber =  ? AND deviceId = ?",
            arrayOf(serialNumber, deviceId)
        )
    }

    fun updateFlagForMaster(serialNumber: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        val no = database.update(
            "master", contentValues,
            "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.d("flag==", "updateFlagForMaster num of rws updated==$no")
    }

    fun updateFlagForModuleDataForGroup(serialNumber: String, group: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)

        // "LI" also rewrites every "DL" appliance on the same serial number. LIKE treats '%' and
        // '_' inside group as wildcards and ignores ASCII case.
        if (group.startsWith("LI")) {
            val no = database.update(
                "appliancesData", contentValues,
                "serialNumber  = ? " + "AND (applianceId LIKE ? OR applianceId LIKE 'DL%')", arrayOf(serialNumber, "$group%")
            )
            Log.d("flag==", "updateFlagForModuleDataForGroup LI num==$no")
        } else if (group.startsWith("FA") || group.startsWith("PM") ||
            group.startsWith("CM") || group.startsWith("RL") ||
            group.startsWith("RG")
        ) {
            val no = database.update(
                "appliancesData", contentValues,
                "serialNumber  = ?" +
                        " AND applianceId LIKE ?", arrayOf(serialNumber, "$group%")
            )
            Log.d("flag==", "updateFlagForModuleDataForGroup FA/PM/CM/RL/RG num==$no")
        } else if (group.startsWith("SS")) {
            database.update(
                "sceneController", contentValues,
                "serialNumber =  ? AND applianceId LIKE ?", arrayOf(serialNumber, "$group%")
            )
        } else if (group.startsWith("WR") || group.startsWith("WL") || group.startsWith("ML")
        ) {

            database.update(
                "appliancesData", contentValues,
                "serialNumber =  ? AND applianceId = ?", arrayOf(serialNumber, group)
            )
        }
    }

    fun updateFlagForProfile(email: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "profile", contentValues,
            "email = ?", arrayOf(email)
        )
    }

    /**
     * The argument is matched against programDate, and programFlag is always set to 1. A null
     * argument matches no row, because "= NULL" is never true in SQL.
     */
    fun updateFlagForProgramWithDate(flag: String?) {
        database.execSQL("update program set programFlag = 1 where programDate = ?", arrayOf<Any?>(flag))
    }

    /**
     * Every switch except switchNumber gets put(flag, 0, '1') and is saved under the caller's
     * touchType. The loaded objects are also changed in memory.
     */
    fun updateFlagForRemainingSwitches(serialNumber: String, switchNumber: Int, touchType: Int) {
        val sceneControllerData = getSceneSwitchData(serialNumber)
        if (sceneControllerData.size > 0) {
            for (sceneController in sceneControllerData) {
                if (sceneController.switchNumber != switchNumber) {
                    sceneController.flagStatus = put(sceneController.flagStatus, 0, '1')
                    updateFlagForSceneController(
                        sceneController.switchNumber, sceneController.serialNumber,
                        sceneController.flagStatus, touchType
                    )
                }
            }
        }
    }

    fun updateFlagForRoom(roomId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "roomData", contentValues,
            "roomId = ?", arrayOf(roomId)
        )
    }

    fun updateFlagForScene(sceneId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        val rows = database.update(
            "sceneData", contentValues,
            "sceneId = ?", arrayOf(sceneId)
        )
        Log.e("verifyTab==", "in updateSceneFlag==$rows")
    }

    fun updateFlagForSceneAppliance(sceneId: String, flag: String, applianceId: String) {
        Log.e(
            "sceneData==",
            "updateFlagForSceneAppliance sceneId =$sceneId applianceId =$applianceId flag =$flag"
        )
        // Clearing applianceStatus goes together with the new flag for this scene appliance.
        val contentValues = contentValuesOf(
            "flagStatus" to flag,
            "applianceStatus" to ""
        )
        database.update(
            "sceneData", contentValues,
            "sceneId = ? AND applianceId = ?", arrayOf(sceneId, applianceId)
        )
    }

    @SuppressLint("Recycle")
    fun updateFlagForSceneAtIndex(sceneId: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus FROM sceneData" + " WHERE " + "sceneId"
                    + " = ? ", arrayOf(sceneId)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                var flag = cursor.getString(cursor.getColumnIndex("flagStatus"))
                // Writes only rows whose character differs, which avoids rewriting unchanged rows.
                // Each flag must be longer than index, or the lookup throws.
                if (flag[index] != value) {
                    val sb = StringBuilder(flag)
                    sb.setCharAt(index, value)
                    flag = sb.toString()
                    val contentValues = contentValuesOf(
                        "flagStatus" to flag
                    )

                    Log.d(
                        "FlagStatus",
                        "updating flag for sceneId $sceneId and applianceId $applianceId == $flag"
                    )
                    database.update(
                        "sceneData", contentValues,
                        "sceneId=? AND applianceId" + " = ?", arrayOf(sceneId, applianceId)
                    )
                }
            }
        }
        cursor.close()
    }

    fun updateFlagForSceneController(
        switchNumber: Int,
        serialNumber: String,
        flagStatus: String,
        touchType: Int
    ) {
        database.update(
            "sceneController", contentValuesOf(
                "flagStatus" to flagStatus
            ), "serialNumber = ? AND switchNumber = ? AND touchType = ?",
            arrayOf(serialNumber, switchNumber.toString(), touchType.toString())
        )
        Log.e("sceneControlller==", "in updateFlagForSceneController switchNo = $switchNumber flagStatus = $flagStatus")
    }

    /**
     * Rows whose flag starts with '2' are skipped. As in the appliance version, the update below
     * matches applianceId only, not serialNumber.
     */
    fun updateFlagForSceneControllerSerialNumber(serialNumber: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus  FROM sceneController  WHERE serialNumber = ? AND flagStatus NOT LIKE '2%'",
            arrayOf(serialNumber)
        )
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))
                val tempStringBuffer = StringBuilder(flag)
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                tempStringBuffer.setCharAt(index, value)
                val contentValues = contentValuesOf(
                    "flagStatus" to tempStringBuffer.toString()
                )
                Log.d(
                    "FlagStatus",
                    "updating flag for $applianceId == $tempStringBuffer"
                )
                database.update(
                    "sceneController", contentValues,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }
        cursor.close()
    }

    fun updateFlagForSchedule(scheduleId: String, flag: String) {
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "scheduleData", contentValues,
            "scheduleId = ?", arrayOf(scheduleId)
        )
        Log.e("scheduleData==", "in updateFlagForSchedule scheduleId = $scheduleId flag = $flag")
    }

    fun updateFlagForScheduleAppliance(scheduleId: String, flag: String, applianceId: String) {
        Log.e(
            "scheduleData==",
            "updateFlagForScheduleAppliance scheduleId =$scheduleId applianceId =$applianceId flag =$flag"
        )
        val contentValues = contentValuesOf("flagStatus" to flag)
        database.update(
            "scheduleData", contentValues,
            "scheduleId = ? AND applianceId = ?", arrayOf(scheduleId, applianceId)
        )
    }

    fun updateFlagForScheduleAtIndex(scheId: String, index: Int, value: Char) {
        val cursor = database.rawQuery(
            "SELECT applianceId,flagStatus FROM scheduleData WHERE scheduleId = ?", arrayOf(scheId)
        )
        Log.e("schedule==", "in updateFlagForScheduleAtIndex1 cursorCount = ${cursor.count}")
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val applianceId = cursor.getString(cursor.getColumnIndex("applianceId"))
                val flag =
                    cursor.getString(cursor.getColumnIndex("flagStatus"))

                // Only changed rows are written, through updateFlagForScheduleAppliance, so each
                // write is logged there as well.
                if (flag[index] != value) {
                    val flagStatus = put(flag, index, value)
                    updateFlagForScheduleAppliance(scheId, flagStatus, applianceId)
                }
            }
        }
        cursor.close()
    }

    /**
     * Touches only the UIData row of the current device id. updateFlagForUiStatus changes all rows
     * instead.
     */
    fun updateFlagForUiDataFromDevId(flagVal: Int) {
        val devId: String = getCurrentDeviceId()
        val contentValues = contentValuesOf("flagUiStatus" to flagVal)
        database.update(
            "UIData", contentValues,
            "deviceId = ?", arrayOf(devId)
        )
        Log.e("uiData==", " updateFlagForUiDataFromDevId = $flagVal")
    }

    fun updateFlagForUiStatus(flag: Int) {
        // No WHERE clause, so every UIData row gets the flag. The Int is inserted as a quoted
        // literal, so the statement cannot carry anything but digits and a sign.
        database.execSQL("update UIData set flagUiStatus = '$flag'")
    }

    fun updateIpForMacNew(macId: String, ipAddress: String) {
        val contentValues = contentValuesOf("ipAddress" to ipAddress)
        database.update(
            "master", contentValues,
            "macId = ?", arrayOf(macId)
        )
    }

    fun updateLocationRuleEnableStatus(ruleId: String, position: Int) {
        val contentValues = contentValuesOf("enabled" to position)
        database.update(
            "locationRuleData", contentValues,
            "ruleId = ?", arrayOf(ruleId)
        )
    }

    fun updateLockTwoWayAuthPin(serialNumber: String, deviceId: String, twoWayAuthPinVal: String) {
        val values = ContentValues()

        values.put("lockTwoWayAuthPin", twoWayAuthPinVal)

        val noOfUpdates = database.update(
            "lockData", values,
            "serialNumber = ? and deviceId=?",
            arrayOf(serialNumber, deviceId)
        )
        Log.e("slm==", "noOfUpdates==$noOfUpdates")
    }

    /**
     * Unlike the volume and door-light setters, this does not insert. Without an existing
     * lockSettings row the status is not stored.
     */
    fun updateLockTwoWayAuthStatus(serialNumber: String, status: Int) {
        val values = ContentValues()
        values.put("lockTwoWayAuthPinStatus", status)
        val noOfUpdates = database.update(
            "lockSettings", values,
            "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.e("slm==", "noOfUpdates==$noOfUpdates")
    }

    fun updateLockTwoWayAuthStatusChangedFlag(serialNumber: String, flag: String) {
        val values = ContentValues()
        values.put("flagStatus", flag)
        database.update(
            "lockSettings", values,
            "serialNumber = ?", arrayOf(serialNumber)
        )
    }

    fun updateLockVolumeVal(volume: Int, lockSrNum: String) {
        val values = ContentValues()
        values.put("lockControlVolume", volume)
        Log.d("slm==", " updateLockVolumeVal =$volume")
        // Same update-then-insert pattern as updateDoorLightVal, so the first volume change for a
        // lock creates its settings row.
        val noOfRows = database.update("lockSettings", values, "serialNumber = ?", arrayOf(lockSrNum))
        if (noOfRows <= 0) {
            values.put("serialNumber", lockSrNum)
            val rowId = database.insert("lockSettings", null, values)
            Log.d("slm==", "updated lock volume val, num of rows updated== $rowId")
        }
    }

    fun updatePassageModeVal(passageMode: Int, lockSrNum: String) {
        val cv = ContentValues()
        cv.put("lockPassageMode", passageMode)
        val updatedRows = database.update(
            "lockSettings", cv,
            "serialNumber = ?", arrayOf(lockSrNum)
        )
        if (updatedRows <= 0) {
            cv.put("serialNumber", lockSrNum)
            val rid = database.insert(
                "lockSettings", null,
                cv
            )
            Log.d("slm==", "updated passage mode val, num of rows inserted== $rid")

        }
        Log.d("slm==", " updatePassageModeVal =$passageMode" + "num of rows updated==$updatedRows")
    }

    fun updatePowerModuleType(applianceId: String, powerModuleType: String) {
        val selectQuery = "select powerModuleType,flagStatus from appliancesData where applianceId = ?"
        val cursor: Cursor = database.rawQuery(selectQuery, arrayOf(applianceId))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val pType = cursor.getString(cursor.getColumnIndex("powerModuleType"))
            if (pType != powerModuleType) {
                // update the flag
                var flagStatus = cursor.getString(cursor.getColumnIndex("flagStatus"))
                flagStatus = flagStatus.put(2, '1')
                val values = contentValuesOf(
                    "powerModuleType" to powerModuleType,
                    "flagStatus" to flagStatus
                )
                database.update(
                    "appliancesData", values,
                    "applianceId = ?", arrayOf(applianceId)
                )
            }
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateProfileFlag(flag: String) {
        val sql =
            "update profile set flagStatus = ?"
        database.execSQL(sql, arrayOf(flag))
    }

    fun updateRoomApplianceOrder(roomId: String, applOrder: String) {
        val roomFlag = getRoomFlagStatusFromRoomId(roomId)
        val sb = StringBuilder(roomFlag)
        sb.setCharAt(5, '1')

        val values =
            contentValuesOf("applianceOrder" to applOrder, "flagStatus" to sb.toString())
        Log.e("appOrder==", "updateRoomApplianceOrder = $applOrder")
        database.update("roomData", values, "roomId = ?", arrayOf(roomId))


    }

    fun updateRoomFavouriteScene(favScenes: String, roomId: String) {
        val roomFlag = getRoomFlagStatusFromRoomId(roomId)
        val updatedRoomToBeFlag = roomFlag.put(0, '1')

        val updatedRoomToBeAndToGBFlag = updatedRoomToBeFlag.put(7, '1')

        val values = contentValuesOf(
            "favouriteScene" to favScenes,
            "flagStatus" to updatedRoomToBeAndToGBFlag
        )

        database.update("roomData", values, "roomId = ?", arrayOf(roomId))
        Log.e(
            "favv==",
            "roomId =$roomId favScenes =$favScenes roomFlag = $updatedRoomToBeAndToGBFlag"
        )
    }

    fun updateRoomIdForApplianceId(applianceId: String, roomId: String) {
        val values = contentValuesOf("roomId" to roomId)
        val updatedRows = database.update(
            "appliancesData",
            values, "applianceId = ?", arrayOf(applianceId)
        )
        Log.d(
            "flag==",
            "updateRoomIdForApplianceId num of rws updated==" + updatedRows + " applianceId = " + applianceId + " roomId = " + roomId
        )

    }

    fun updateTriacDimmingForSerialNumber(triacDimmingValue: String, serialNum: String) {
        val values = contentValuesOf("triacDimming" to triacDimmingValue)
        val numOfColsUpdated =
            database.update(
                "lastResponseTime", values,
                "serialNumber = ?", arrayOf(serialNum)
            )
        Log.e(
            "zdp==",
            "in updateTriacDimmingForSerialNumber res =" + numOfColsUpdated + "  zbStateString = " + triacDimmingValue + "  serialNum = " + serialNum
        )

    }

    fun updateTwoWayAuthPinFlag(twoWayAuthPinFlag: String, lockSrNum: String, deviceId: String) {
        val cv = ContentValues()
        cv.put("flagStatus", twoWayAuthPinFlag)
        Log.d("slm==", " updateTwoWayAuthPinFlag =$twoWayAuthPinFlag")
        database.update(
            "lockData", cv,
            "serialNumber = ? and deviceId = ?", arrayOf(lockSrNum, deviceId)
        )
    }


    fun updatePasscodeStatus(serialNumber: String, lockUserId: Int, statusPasscode: Int): Boolean {

        val cv = ContentValues()
        val where = "serialNumber=? AND lockUserId=?"

        cv.put("lockStatusPC", statusPasscode)
        val num = database.update("lockAccessData", cv, where, arrayOf(serialNumber, lockUserId.toString()))

        return num > 0
    }

    fun updatePassword(password: String) {
        val values = contentValuesOf("password" to password)
        database.update("profile", values, "email = ?", arrayOf(email.toString()))
    }

    fun updateModuleForceLocalValue(serialNumber: String, flagValue: Int) {
        val values = contentValuesOf("moduleForceLocal" to flagValue)
        val updatedRows = database.update(
            "master",
            values, "serialNumber = ?", arrayOf(serialNumber)
        )
        Log.d("ForceLocal==", "updateFlagForMaster num of rws updated==$updatedRows")

    }

    fun updateRollId(rollId: Int) {
        val sql =
            "UPDATE profile set rollId = '" + rollId + "'"
        val result = database.execSQL(sql)
        Log.d("flag==", "updateRollId num of rws updated==$result")
    }


    fun updateScheduleEnableStatus(scheduleId: String, enabledStatus: Int) {
        val values = contentValuesOf("enabled" to enabledStatus)
        database.update(
            "scheduleData", values, "scheduleId = ?", arrayOf(scheduleId)
        )
    }


    fun updateUiDataFor(
        columnName: String,
        stringValueToUpdate: String,
        valueToUpdateInt: Int
    ): Int {
        val devId = currentDeviceId
        Log.e("getRoomData==", "in updateUiDataFor currentDevId = $devId")
        var opResVal = 0
        // These columns hold integer values, all others hold strings
        if (("roomShowToolbar" == columnName) ||
            "flagUiStatus" == columnName ||
            "roomShowQuickButton" == columnName ||
            "keyRoomFavourites" == columnName
        ) {
            val values = contentValuesOf(
                columnName to valueToUpdateInt,
                "flagUiStatus" to 1
            )
            opResVal = database.update(
                "UIData",
                values, "deviceId = ?", arrayOf(devId.toString())
            )
            Log.e(
                "uiData==",
                "in updateUiDataFor opResVal = " + opResVal + " columnName = " + columnName +
                        " intValueToUpdate = " + valueToUpdateInt + " KEY_FLAG_UI_STATUS = 1"
            )
        } else {
            val values = contentValuesOf(
                columnName to stringValueToUpdate,
                "flagUiStatus" to 1
            )
            opResVal = database.update(
                "UIData",
                values,
                "deviceId = ?", arrayOf(devId.toString())
            )
            Log.e(
                "uiData==",
                "in updateUiDataFor opResVal = " + opResVal + " columnName = " + columnName +
                        " stringValueToUpdate = " + stringValueToUpdate + " KEY_FLAG_UI_STATUS = 1"
            )
        }
        return opResVal
    }


    fun updateVacationModeVal(vacationMode: Int, lockSrNum: String) {
        val cv = ContentValues()
        cv.put("lockVaccationMode", vacationMode)
        Log.d("slm==", " updateVacationModeVal =$vacationMode")
        val num = database.update(
            "lockSettings", cv,
            "serialNumber = ?", arrayOf(lockSrNum)
        )
        if (num <= 0) {
            cv.put("serialNumber", lockSrNum)
            val rid = database.insert(
                "lockSettings", null,
                cv
            )
            Log.d("slm==", "updated passage mode val, num of rows updated== $rid")

        }
    }

    fun updateWifiNameAndPasswordForMac(macId: String, wifiName: String, wifiPassword: String) {
        val cv = ContentValues()
        cv.put("wifiName", wifiName)
        cv.put("wifiPassword", wifiPassword)
        database.update(
            "master", cv,
            "macId = ?", arrayOf(macId)
        )
        Log.e(
            "swifi==",
            "updateWifiForMac macId =" + macId + "wifiName =" + wifiName
        )
    }


    fun updateZbseqForSerialNumber(zbseqValue: String, serialNum: String) {
        val values = contentValuesOf("zbseqValue" to zbseqValue)
        val numOfColsUpdated = database.update(
            "lastResponseTime",
            values, "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e(
            "zdp==",
            "in updateZbseqForSerialNumber =$numOfColsUpdated"
        )

    }

    fun updateZdpThemeForSerialNumber(zdpThemeStr: String, serialNum: String) {
        val values = contentValuesOf("zdpTheme" to zdpThemeStr)
        val numOfColsUpdated = database.update(
            "lastResponseTime",
            values, "serialNumber = ?", arrayOf(serialNum)
        )
        Log.e(
            "zdp==",
            "in updateZdpThemeForSerialNumber =$numOfColsUpdated  zdpThemeStr = $zdpThemeStr  serialNum = $serialNum"
        )

    }

    fun upsertApplianceData(appliance: ApplianceData) {


        val values = contentValuesOf(
            "serialNumber" to appliance.serialNumber,
            "applianceId" to appliance.applianceId,
            "applianceType" to appliance.applianceType,
            "powerModuleType" to appliance.powerModuleType,
            "applianceName" to appliance.applianceName,
            "applianceStatus" to appliance.applianceStatus,
            "roomId" to appliance.roomId,
            "brand" to appliance.brand,
            "codeset" to appliance.codeset,
            "duration" to appliance.duration,
            "dimmableStatus" to appliance.dimmableStatus,
            "flagStatus" to appliance.flagStatus,
            "wsmWiredChannelBuyStatus" to appliance.wsmWiredChannelBuyStatus
        )
        Log.d("DatabaseManager", "upsert == $appliance")

        try {
            database.insertWithOnConflict(
                "appliancesData", null, values, SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "appliancesData", values,
                "applianceId = ?", arrayOf(appliance.applianceId.toString())
            )
        }


    }

    fun upsertDeviceIdStatus(deviceIdStatus: DeviceIdSatus) {
        val cv = contentValuesOf(
            "deviceId" to deviceIdStatus.deviceId, "token" to deviceIdStatus.token,
            "deviceType" to deviceIdStatus.deviceType,
            "downloadStatus" to deviceIdStatus.flagStatus,
            "deviceNickName" to deviceIdStatus.deviceNickName
        )

        Log.d(
            "DatabaseManager", "upsert == ${deviceIdStatus.flagStatus}" +
                    "  KEY_DEVICE_ID = ${deviceIdStatus.deviceId}"
        )

        try {
            database.insertWithOnConflict(
                "deviceIdStatus",
                null,
                cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "deviceIdStatus", cv,
                "deviceId = ?", arrayOf(deviceIdStatus.deviceId.toString())
            )
        }


    }

    fun upsertDthDownloadStatusDayFlag(columnName: String, flagValue: Int) {

        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put(columnName, flagValue)

            database.update(
                "tableDthDownloadStatus",
                values, null, null
            )
            Log.e(
                "dth==",
                "UPDATE in upsertDthDownloadStatusDayFlag() columnName = $columnName flagValue = $flagValue"
            )
        } else {
            val values = ContentValues()
            values.put("dthDownloadStatusPk", 321)
            values.put(columnName, flagValue)

            database.insert(
                "tableDthDownloadStatus",
                null, values
            )
            Log.e(
                "dth==",
                "INSERT in upsertDthDownloadStatusDayFlag() columnName = $columnName flagValue = $flagValue"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }

    fun upsertDthDownloadStatusForAllDay(flagValue: Int) {

        var insertResult: Long = 0
        var updateResult = 0
        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()
            values.put("dthProgramDayOne", flagValue)
            values.put("dthProgramDayTwo", flagValue)
            values.put("dthProgramDayThree", flagValue)

            updateResult = database.update(
                "tableDthDownloadStatus",
                values,
                "dthDownloadStatusPk = 321", null
            )
            Log.e(
                "dth==",
                "UPDATE in upsertDthDownloadStatusForAllDay() flagValue = $flagValue updateResult = $updateResult"
            )
        } else {
            val values = ContentValues()
            values.put("dthDownloadStatusPk", 321)
            values.put("dthProgramDayOne", flagValue)
            values.put("dthProgramDayTwo", flagValue)
            values.put("dthProgramDayThree", flagValue)

            insertResult = database.insert(
                "tableDthDownloadStatus",
                null, values
            )
            Log.e(
                "dth==",
                "INSERT in upsertDthDownloadStatusForAllDay() flagValue = $flagValue  insertResult = $insertResult"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }


    fun upsertDthProgDataDownloadDate(date: String) {

        var resVal: Long = 0
        val selectQuery = "SELECT dthDownloadStatusPk FROM tableDthDownloadStatus"

        val cursor: Cursor = database.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            val values = ContentValues()

            values.put("dthProgDataDownDate", date)

            resVal = database.update(
                "tableDthDownloadStatus",
                values, "dthDownloadStatusPk = 321", null
            ).toLong()
            Log.e(
                "dth==",
                "UPDATE in upsertDthProgDataDownDate() date = $date resVal = $resVal"
            )
        } else {
            val values = ContentValues()
            values.put("dthProgDataDownDate", date)
            values.put("dthDownloadStatusPk", 321)

            resVal = database.insert("tableDthDownloadStatus", null, values)
            Log.e(
                "dth==",
                "INSERT in upsertDthProgDataDownDate() date = $date resVal = $resVal"
            )
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun upsertFingerPrintData(fingerprintModel: FingerprintModel, fpVal: String) {


        val selectQuery = "select * from lockAccessData where serialNumber = ? and lockUserId = ?"

        val cursor = database.rawQuery(
            selectQuery,
            arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), fingerprintModel.userId.toString())
        )
        var numOfColsUpdated = 0
        var insertedRows: Long = 0
        val logMessage: String
        if (cursor != null && cursor.count > 0) {
            // update the details
            val values = ContentValues()
            values.put("lockStatusFP", fingerprintModel.fingerPrintStatus)

            if (fpVal == "1") {
                values.put(
                    "lockFingerPrint1",
                    if (fingerprintModel.isFingerprint1) 1 else 0
                )
            } else if (fpVal == "2") {
                values.put(
                    "lockFingerPrint2",
                    if (fingerprintModel.isFingerprint2) 1 else 0
                )
            }

            numOfColsUpdated = database.update(
                "lockAccessData", values,
                "serialNumber=? and lockUserId = ?",
                arrayOf(fingerprintModel.fingerprintSerialNumber.toString(), fingerprintModel.userId.toString())
            )
            logMessage = "num of columns updated upsertFingerPrintData==$numOfColsUpdated"
        } else {
            // insert a new record
            val values = ContentValues()
            values.put("lockTempAccess", 0)
            values.put(
                "lockTimeSlot",
                "000000000000000000000000000000000000000000"
            )
            values.put("enabled", 0)
            values.put("lockUserId", fingerprintModel.userId)
            values.put("lockUserName", fingerprintModel.fingerprintName?.toUpperCase())
            values.put("serialNumber", fingerprintModel.fingerprintSerialNumber)


            if (fpVal == "1") {
                values.put(
                    "lockFingerPrint1",
                    if (fingerprintModel.isFingerprint1) 1 else 0
                )
            } else if (fpVal == "2") {
                values.put(
                    "lockFingerPrint2",
                    if (fingerprintModel.isFingerprint2) 1 else 0
                )
            }

            insertedRows =
                database.insert("lockAccessData", null, values)
            logMessage = "num of columns inserted upsertFingerPrintData==$insertedRows"

        }
        Log.d("slm==", logMessage)

        if (cursor != null) {
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun upsertGuest(guestData: GuestData) {
        val cv = contentValuesOf(
            "guestId" to guestData.guestId,
            "name" to guestData.name,
            "password" to guestData.passWord,
            "guestDevices" to guestData.guestDevices,
            "guestValidity" to guestData.validity,
            "guestEmailId" to guestData.guestEmailId,
            "guestMobileNumber" to guestData.guestMobileNumber,
            "flagStatus" to guestData.flagStatus
        )

        try {
            database.insertWithOnConflict(
                "guestData", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "guestData",
                cv, "guestId = ?", arrayOf(guestData.guestId.toString())
            )
        }
    }

    fun upsertGuestData(guestData: GuestData) {
        val cv = contentValuesOf(
            "guestId" to guestData.guestId,
            "guestDevices" to guestData.guestDevices,
            "guestValidity" to guestData.validity,
            "guestEmailId" to guestData.guestEmailId,
            "guestMobileNumber" to guestData.guestMobileNumber,
            "flagStatus" to guestData.flagStatus
        )

        try {
            database.insertWithOnConflict(
                "guestData", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            database.update(
                "guestData", cv, "guestId = ?", arrayOf(guestData.guestId.toString())
            )
        }
    }

    fun upsertLinkAccountsData(model: LinkedAccountsModel) {
        Log.d("LINK_ACCOUNT==", "upsertLinkAccountsData called in dbManager")

        val cv = contentValuesOf(
            "email" to model.email,
            "deviceId" to model.deviceId,
            "linkedEmail" to model.linkedEmail,
            "linkedPassword" to model.linkedPassword,
            "linkedNickName" to model.linkedNickName
        )

        try {
            val rowId = database.insertWithOnConflict(
                "linkedAccountsData",
                null,
                cv,
                SQLiteDatabase.CONFLICT_NONE
            )
            Log.d("LINK_ACCOUNT==", "insert rowId = $rowId")

        } catch (e: Exception) {
            val rowId = database.update(
                "linkedAccountsData", cv,
                "linkedEmail = ?", arrayOf(model.linkedEmail.toString())
            )
            Log.d("LINK_ACCOUNT==", "update b = $rowId")

        }
    }

        /**
         * Writes one locationRuleData row per selected appliance, combining the rule fields with
         * that appliance's id, status and serial number.
         */
        fun upsertLocationRule (
        ruleData: LocationRuleData,
        selectedAppList: ArrayList<ApplianceData>, ruleAction: String, ruleType: Int
    ) {

        Log.e("ruleData==", "in upsertLocationRule() KEY_NAME =${ruleData.name} KEY_RULE_ID =${ruleData.ruleId} KEY_ENABLED =${ruleData.enabled} KEY_RULE_FOR=${ruleData.ruleFor} " +
                "KEY_FLAG_STATUS =${ruleData.flagStatus} KEY_SCENE_ID =${ruleData.sceneId} KEY_DEVICE_ID=${ruleData.deviceId} KEY_WHAT_TO_DO =${ruleData.whatToDo}")
        for (x in selectedAppList.indices){
            val contentValues = ContentValues()
            contentValues.put("name", ruleData.name)
            contentValues.put("ruleId", ruleData.ruleId)
            contentValues.put("deviceId", ruleData.deviceId)
            contentValues.put("enabled", ruleData.enabled)
            contentValues.put("syncDevices", ruleData.syncDevices)
            contentValues.put("flagStatus", ruleData.flagStatus)
            contentValues.put("sceneId", ruleData.sceneId)
            contentValues.put("ruleFor", ruleData.ruleFor)
            contentValues.put("whatToDo", ruleData.whatToDo)
            contentValues.put("ExecutionType", ruleData.executionType)
            contentValues.put("applianceId", selectedAppList[x].applianceId)
            contentValues.put("applianceStatus", selectedAppList[x].applianceStatus)
            contentValues.put("serialNumber", selectedAppList[x].serialNumber)
            // an updated rule replaces its old rows, removed once before the first appliance is written
            if (ruleAction == "UPDATE_RULE") {
                // The delete is tied to index 0, not to the first row actually written, so it runs
                // even when the first appliance is filtered out below. An UPDATE_RULE call with no
                // row passing the filter leaves the rule with no rows, and an empty list deletes
                // nothing.
                if (x == 0) {
                    deleteRuleFromRuleId(ruleData.ruleId)
                }
            }
            // Rows are written only when ruleType is 1000, or when it is 2000 and the status does
            // not start with 'a'; any other value writes nothing. The status is indexed only in
            // the 2000 case, where an empty status throws StringIndexOutOfBoundsException.
            if ((ruleType == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                || ruleType == 1000) {
                Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                try {
                    // insertWithOnConflict with CONFLICT_NONE throws on a constraint violation
                    // instead of returning -1, and only that throw leads to the update of the row
                    // matching ruleId and applianceId.
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                } catch (e: Exception) {
                    database.update(
                        "locationRuleData",
                        contentValues,
                        "ruleId = ? AND applianceId = ?",
                        arrayOf(ruleData.ruleId.toString(), selectedAppList[x].applianceId.toString())
                    )
                }
                // Runs once for every row written, so the flag is set repeatedly in one call; it
                // is skipped when no appliance passes the filter.
                updateFlagForAllLocationRule("1")
            }
        }
    }
    /**
     * Same row layout as upsertLocationRule, but an update flags the old rows instead of deleting
     * them, and new rules use a bare insert.
     */
    fun upsertLocationRule1 (
        ruleData: LocationRuleData,
        selectedAppList: ArrayList<ApplianceData>, ruleAction: String, ruleType: Int
    ) {

        Log.e("ruleData==", "in upsertLocationRule() KEY_NAME =${ruleData.name} KEY_RULE_ID =${ruleData.ruleId} KEY_ENABLED =${ruleData.enabled} KEY_RULE_FOR=${ruleData.ruleFor} " +
                "KEY_FLAG_STATUS =${ruleData.flagStatus} KEY_SCENE_ID =${ruleData.sceneId} KEY_DEVICE_ID=${ruleData.deviceId} KEY_WHAT_TO_DO =${ruleData.whatToDo}")
        for (x in selectedAppList.indices){
            val contentValues = ContentValues()
            contentValues.put("name", ruleData.name)
            contentValues.put("ruleId", ruleData.ruleId)
            contentValues.put("deviceId", ruleData.deviceId)
            contentValues.put("enabled", ruleData.enabled)
            contentValues.put("syncDevices", ruleData.syncDevices)
            contentValues.put("flagStatus", ruleData.flagStatus)
            contentValues.put("sceneId", ruleData.sceneId)
            contentValues.put("ruleFor", ruleData.ruleFor)
            contentValues.put("whatToDo", ruleData.whatToDo)
            contentValues.put("ExecutionType", ruleData.executionType)
            contentValues.put("applianceId", selectedAppList[x].applianceId)
            contentValues.put("applianceStatus", selectedAppList[x].applianceStatus)
            contentValues.put("serialNumber", selectedAppList[x].serialNumber)

            // Unlike upsertLocationRule, an update keeps the existing rows and marks them with
            // flag "2" before the first appliance is handled.
            if (ruleAction == "UPDATE_RULE") {
                if (x == 0) {
                    updateFlagForLocationRule(ruleData.ruleId, "2")
                }
                if ((ruleType == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                    || ruleType == 1000) {
                Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                try {
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                } catch (e: Exception) {
                    database.update(
                        "locationRuleData",
                        contentValues,
                        "ruleId = ? AND applianceId = ?",
                        arrayOf(ruleData.ruleId.toString(), selectedAppList[x].applianceId.toString())
                    )
                }
                }
            }
            else {
                if ((ruleType == 2000 && (selectedAppList[x].applianceStatus)[0] != 'a')
                    || ruleType == 1000) {
                    Log.e("ruleData==", "KEY_APPLIANCE_ID = ${selectedAppList[x].applianceId} KEY_APPLIANCE_STATUS =${selectedAppList[x].applianceStatus} KEY_SERIAL_NUMBER =${selectedAppList[x].serialNumber}")
                    // This path has no fallback to update, so an insert that throws here reaches
                    // the caller.
                    database.insertWithOnConflict(
                        "locationRuleData",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_NONE
                    )
                }
            }
        }
    }

    /**
     * Writes a single rule row, taking the appliance fields from the rule itself.
     */
    fun upsertLocationRuleData(rule: LocationRuleData) {
        val content = contentValuesOf(
            "ruleId" to rule.ruleId,
            "deviceId" to rule.deviceId,
            "name" to rule.name,
            "ruleFor" to rule.ruleFor,
            "whatToDo" to rule.whatToDo,
            "syncDevices" to rule.syncDevices,
            "ExecutionType" to rule.executionType,
            "applianceId" to rule.applianceId,
            "serialNumber" to rule.serialNumber,
            "applianceStatus" to rule.applianceStatus,
            "sceneId" to rule.sceneId,
            "enabled" to rule.enabled,
            "flagStatus" to rule.flagStatus
        )
        Log.d("DatabaseManager", "upsert == $rule")
        try {
            database.insertWithOnConflict(
                "locationRuleData",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // The fallback matches on ruleId alone, so every row of the rule receives this row's
            // applianceId, serialNumber and status.
            database.update(
                "locationRuleData",
                content,
                "ruleId = ?",
                arrayOf(rule.ruleId.toString())
            )
        }
    }

    fun upsertLockData(lockData: LockDataModel) {
        val content = contentValuesOf(
            "serialNumber" to lockData.serialNumber,
            "lockUserId" to lockData.userId,
            "lockUserName" to lockData.userName,
            "deviceId" to lockData.deviceId,
            "lockTwoWayAuthPin" to lockData.twoWayAuthPin,
            "flagStatus" to lockData.flagStatus
        )
        Log.d("DatabaseManager", "quickUpsert == $lockData")
        try {
            database.insertWithOnConflict(
                "lockData",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // A lock row is identified by serialNumber together with deviceId, so the same lock
            // may have one row per device.
            database.update(
                "lockData",
                content,
                "serialNumber = ? and deviceId = ?",
                arrayOf(lockData.serialNumber.toString(), lockData.deviceId.toString())
            )
        }
    }

    fun upsertMasterData(master: Master) {
        val content = contentValuesOf(
            "devices" to master.devices,
            "deviceName" to master.deviceName,
            "serialNumber" to master.serialNumber,
            "macId"  to master.macId,
            "ipAddress" to master.ipAddress,
            "wifiName" to master.wifiName,
            "wifiPassword" to master.wifiPassword,
            "moduleType" to master.moduleType,
            "activationStatus" to master.activationStatus,
            "flagStatus" to master.flagStatus,
            "activationDate" to master.activationDate,
            "moduleForceLocal" to master.moduleForceLocal
        )
        Log.d("DatabaseManager", "upsert == $master")
        Log.e("lanScan==", "before in upsertMasterData WIFI_NAME =${ master.wifiName}")
        try {
            database.insertWithOnConflict(
                "master",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        }
        catch (e: Exception) {
            // Master rows are keyed by serialNumber; on conflict every column, including the wifi
            // credentials, is overwritten.
            database.update(
                "master",
                content,
                "serialNumber = ?",
                arrayOf(master.serialNumber.toString())
            )
        }
        Log.e("lanScan==", "after in upsertMasterData WIFI_NAME =${ master.wifiName}")
    }

    fun upsertModuleResponseTime(responseTimeModel : ResponseTimeModel) {
        val cv = contentValuesOf(
            "serialNumber" to responseTimeModel.mSerialNumber,
            "responseTime" to responseTimeModel.mLastResponseMili,
            "responseMethod" to responseTimeModel.mLastResponseMethod,
            "version" to responseTimeModel.mVersion
        )
        try {
            database.insertWithOnConflict(
                "lastResponseTime", null, cv,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Keeps one response-time row per serialNumber, replaced on each call.
            database.update(
                "lastResponseTime", cv,
                "serialNumber = ?" , arrayOf(responseTimeModel.mSerialNumber.toString())
            )
        }
    }

    fun upsertModuleTypeData(moduleType: ModuleType) {
        val content = contentValuesOf(
            "serialNumber" to moduleType.serialNumber,
            "lights" to moduleType.lights,
            "dimmableLights" to moduleType.dimmableLights,
            "fans" to moduleType.fans,
            "powerModules" to moduleType.powerModules,
            "wiredChannels" to moduleType.wiredChannels,
            "wirelessChannels" to moduleType.wirelessChannels,
            "moodlight" to moduleType.moodlight,
            "curtains" to moduleType.curtains,
            "sceneControllerSwitches" to moduleType.sceneControllerSwitches,
            "rgbs" to moduleType.rgbs,
            "lockModule" to moduleType.lockModule
        )
        Log.d("DatabaseManager", "upsert == $moduleType  moduleType.serialNumber = ${moduleType.serialNumber}")
        try {
            database.insertWithOnConflict(
                "moduleType",
                null,
                content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // One moduleType row per serialNumber; on conflict all channel counts are replaced
            // together.
            database.update(
                "moduleType",
                content,
                "serialNumber = ?",
                arrayOf(moduleType.serialNumber.toString())
            )
        }
    }

    fun upsertParentsAccountsData(model: ParentAccountsModel) {
        Log.d("LINK_ACCOUNT==", "upsertLinkAccountsData called in dbManager")
        val content = contentValuesOf(
            "email" to model.email,
            "deviceId" to model.deviceId,
            "deviceNickName" to model.deviceNickname
        )

        try {
            database.insertWithOnConflict("parentAccountsTable", null, content, SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            // Linked accounts are matched by email only, so a conflicting insert overwrites
            // deviceId and nickname for that email.
            database.update(
                "parentAccountsTable", content,
                "email = ?",
                arrayOf(model.email.toString())
            )
        }
    }

    @SuppressLint("DefaultLocale")
    fun upsertPasscodeData(passcodeModel: PasscodeModel) {
        // Looks up an existing passcode entry for this lock serial and user id to choose between
        // updating it and inserting a new one.
        val cursor = database.rawQuery("select * from lockAccessData where serialNumber = ? and lockUserId = ?", arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString()))
        // An existing entry has only its passcode fields changed; lockUserName, lockTimeSlot,
        // lockTempAccess and enabled keep their stored values.
        if (cursor != null && cursor.count > 0)
        {
            val contentValues = ContentValues()
            contentValues.put("lockPasscode",1)
            contentValues.put("lockPin", passcodeModel.pin)
            contentValues.put("lockStatusPC", passcodeModel.passcodeStatus)
            contentValues.put("lockUserId", passcodeModel.userId)
            database.update("lockAccessData",contentValues,"serialNumber=? and lockUserId =?",arrayOf(passcodeModel.passcodeSerialNumber.toString(), passcodeModel.userId.toString()))
        }
        else
        {
            // New entries start with lockTempAccess 0, enabled 0 and the fixed slot string, and
            // the name is uppercased only here, never on update. The default locale changes the
            // casing: under a Turkish locale, "i" becomes "İ".
            val content = contentValuesOf(
                "lockTempAccess" to 0,
                "lockTimeSlot" to "000000000000000000000000000000000000000000",
                "lockPasscode" to 1,
                "enabled" to 0,
                "lockPin" to passcodeModel.pin,
                "lockStatusPC" to passcodeModel.passcodeStatus,
                "lockUserId" to passcodeModel.userId,
                "lockUserName" to passcodeModel.passcodeName?.uppercase(Locale.getDefault()),
                "serialNumber" to passcodeModel.passcodeSerialNumber
            )
            // Plain insert() returns -1 on failure instead of throwing, so this path never falls
            // back to an update.
            database.insert("lockAccessData", null, content)
        }
        // Closed after both branches so the cursor opened by the lookup is always released; an
        // error while closing is only printed.
        try {
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("HardwareIds")
    fun upsertProfileData(profile: Profile) {
        // ANDROID_ID is stored for every profile row, so the row records the device that last
        // wrote it, replacing any earlier value on update. From Android 8 the value differs per
        // app signing key and user.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID);

        val content = contentValuesOf(
            "email" to profile.email,
            "password" to profile.password,
            "mobileNumber" to profile.mobileNumber,
            "latitude" to profile.latitude,
            "longitude" to profile.longitude,
            "locationRadius" to profile.locationRadius,
            "homeLocation" to profile.homeLocation,
            "city" to profile.city,
            "state" to profile.state,
            "addressPartOne" to profile.addressPartOne,
            "addressPartTwo" to profile.addressPartTwo,
            "pincode" to profile.pincode,
            "name" to profile.name,
            "flagStatus" to profile.flagStatus,
            "rollId" to profile.rollId,
            "appForceLocal" to profile.appForceLocal,
            "countryCode" to profile.countryCode,
            "deviceId" to deviceId
        )
        Log.d("DatabaseManager", "upsert == $profile")
        try {
            database.insertWithOnConflict(
                "profile", null, content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Profiles are matched by email on the fallback update.
            database.update("profile", content, "email = ?", arrayOf(profile.email.toString()))
        }
    }

    fun upsertRecentChannels(brand : String, recents: String) {
        val contentValues = contentValuesOf("dthBrandName" to brand,
            "dthRecentChannel" to recents)
        try {
            database.insertWithOnConflict(
                "dthRecentChannel", null, contentValues,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Keeps one recent-channel list per brand, replaced whole on each call.
            database.update(
                "dthRecentChannel", contentValues,
                "dthBrandName = ?",
                arrayOf(brand)
            )
        }
    }

    fun upsertRemoteFavouriteButton(applianceId: String, remoteFavButton: String) {
            val contentValues = contentValuesOf("applianceId" to applianceId,
                "favouriteButtons" to remoteFavButton)
        Log.d("favBtn","upsertRemoteFavouriteButton applianceId =${applianceId}  remoteFavButton = ${remoteFavButton}")
            try {
                database.insertWithOnConflict("tableRemoteFavouriteButton", null, contentValues,
                    SQLiteDatabase.CONFLICT_NONE)
            }
            catch (e: Exception)
            {
                // One favourites row per appliance; the stored string is replaced, not merged.
                database.update("tableRemoteFavouriteButton", contentValues,
                    "applianceId = ?", arrayOf(applianceId))
            }
            // Runs after either the insert or the update, so every favourite change sets the UI
            // flag to 1.
            updateFlagForUiDataFromDevId(1)
            Log.e("favBtn","in upsertRemoteFavouriteButton updateFlagForUiStatus = 1")
    }

    fun upsertRoomData(roomData: RoomData) {
        // This fixed room id always gets the "bedroom" image, overriding the caller's value, and
        // the change is made on the passed roomData object itself.
        if (roomData.roomId == "0000000000")
        {
            roomData.imageDetail = "bedroom"
        }
        val content = contentValuesOf(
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
            database.insertWithOnConflict(
                "roomData", null, content,
                SQLiteDatabase.CONFLICT_NONE
            )
        } catch (e: Exception) {
            // Rooms are matched by roomId on the fallback update.
            database.update("roomData", content, "roomId = ?", arrayOf(roomData.roomId.toString()))
        }
    }

    fun upsertRoomImage(roomId: String, imageDetail: ByteArray) {
        val content = contentValuesOf(
            "roomId" to roomId,
            "imageDetail" to imageDetail)
        try {
            database.insertWithOnConflict(
                "roomImage", null, content,
                SQLiteDatabase.CONFLICT_NONE)
        } catch (e: Exception) {
            // The image is stored as a blob, one per roomId, replaced on conflict.
            database.update("roomImage", content, "roomId = ?", arrayOf(roomId))
        }
    }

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
                                    // set flag positions 1 and 2 from the scene's and the other appliances' flags;
                                    // with no other live row the other flag is the two-character "NA"
                                    if (flagStatus[1] == '1' || otherAppliancesFlagStatus[1] == '1')
                                        flag = put(flag, 1, '1')
                                    if (flagStatus[2] == '1' || otherAppliancesFlagStatus.getOrNull(2) == '1')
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

    companion object {
        private val TABLE_APPLIANCES = "appliancesData"
        private const val TAG = "==DatabaseManager"
    }
}
