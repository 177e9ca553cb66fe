package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ChannelData
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomApplianceGroup
import com.syroza.internetofthings.models.TimeBoundModel
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DatabaseManager(private val context: Context) {
    /**
     * The writable database is opened once, when the manager is built, and every method here
     * shares it.
     */
    private var database: SQLiteDatabase = DatabaseHelper.getInstance(context, "mobisuite.db").writableDatabase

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
        val arrayList = ArrayList<TimeBoundModel>()

        // empty timebounds
        if (passcode == "000000000000000000000000000000") {
            // An all-zero passcode yields one default TimeBoundModel, never an empty list.
            arrayList.add(TimeBoundModel())
            return arrayList
        }

        // else parse timebounds
        val timeBoundsString = arrayOf(passcode.substring(0, 15), passcode.substring(15, 30))

        for (timeBoundString in timeBoundsString) {
            // Bounds that are all zeros come back null and are skipped, so the list can hold zero,
            // one or two entries.
            parseTimeboundString(timeBoundString)?.let {
                arrayList.add(it)
            }
        }

        return arrayList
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
    private fun parseTemporaryDate(s: String): String {
        val oldDateFormat: DateFormat = SimpleDateFormat("dd-MM-yy")
        val newDateFormat: DateFormat = SimpleDateFormat("dd-MMM-yyyy")

        var oldDate: Date? = null
        try {
            // The first six chars are read as ddMMyy. SimpleDateFormat places the two-digit year
            // within 80 years before and 20 years after now, and the month name follows the
            // default locale.
            oldDate = oldDateFormat.parse(s.substring(0, 2) + "-" + s.substring(2, 4) + "-" + s.substring(4, 6))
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

    fun checkIfHDPresentInDthChannelTable(brnd: String): Boolean {
        val query = "select dthChannelName from dthChannelData where dthDisplay = 'HD' and dthBrand = ?"
        val c = database.rawQuery(query, arrayOf(brnd))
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
                val nLen = c.getInt(c.getColumnIndex("wirelessChannels"))
                if (nLen > 0) {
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
                val nLen = c.getInt(c.getColumnIndex("wiredChannels"))
                if (nLen > 0) {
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
        val selectQuery2 = "SELECT DISTINCT scheduleId FROM scheduleData WHERE flagStatus NOT LIKE '2%' AND flagStatus NOT LIKE '%2' AND serialNumber = ?"
        val cursor2 = database.rawQuery(selectQuery2, arrayOf(serialNumber))
        val namesFromDB2 = ArrayList<String>()
        if (cursor2.count > 0) {
            while (cursor2.moveToNext()) {
                val s = cursor2.getString(cursor2.getColumnIndex("scheduleId"))
                namesFromDB2.add(s)
            }
        }
        cursor2.close()
        // Returns true while fewer than 10 schedules exist, so true means another one can be
        // added.
        return if (namesFromDB2.size < 10) {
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

    companion object {
        private const val TAG = "==DatabaseManager"
    }
}
