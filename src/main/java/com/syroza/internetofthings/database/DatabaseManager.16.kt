package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.models.ScheduleData

class DatabaseManager {

    private var database: SQLiteDatabase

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
        tesType: String,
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
                        "and remoteTestDataFunction = ?", arrayOf(tesType, testBrand, testCodeset, testFunction)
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
        tesType: String,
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
                        "and remoteTestDataFunction = ?", arrayOf(tesType, testBrand, testCodeset, testFunction)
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


}
