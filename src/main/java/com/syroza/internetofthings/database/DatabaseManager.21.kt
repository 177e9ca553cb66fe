package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import androidx.core.content.contentValuesOf
import com.syroza.internetofthings.dynamodbMapper.ProgramMapper
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.BrandModel
import com.syroza.internetofthings.models.ChannelData
import com.syroza.internetofthings.models.LockDataModel
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.models.RemoteData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.TimeBoundModel
import com.syroza.internetofthings.models.WidgetApplianceDataModel
import com.syroza.internetofthings.utility.RoomPositionUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class DatabaseManager  {

    /**
     * Must be assigned before any method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase


/**
 * Rooms whose flagStatus starts with '2' are always left out. The result is ordered by
 * RoomPositionUtil.RoomComparator, not by table order.
 */
fun getSortedRoomsData(excluding: ArrayList<String>): ArrayList<RoomData> {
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
        var string: String
        val days = timeBoundModel[0].days
        var value = days + reverseHHmmTommHH(timeBoundModel[0].startTime!!) + reverseHHmmTommHH(timeBoundModel[0].endTime!!)
        if (TextUtils.isEmpty(value)) {
            // An empty first slot replaces the whole result with 30 zeros, the width of two empty
            // 15-character slots, and the second slot is not read.
            value = "000000000000000000000000000000"
        } else {
            // A missing or empty second slot is padded with zeros
            try {
                var value2 = timeBoundModel[1].days
                value2 += reverseHHmmTommHH(timeBoundModel[1].startTime!!) + reverseHHmmTommHH(timeBoundModel[1].endTime!!)
                string = if (TextUtils.isEmpty(value2)) "000000000000000" else value2
            } catch (e: IndexOutOfBoundsException) {
                string = "000000000000000"
            }
            value = value + string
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

            val a = database.update("lockData", values, "deviceId = ? and serialNumber = ?", arrayOf(model.deviceId.toString(), model.serialNumber.toString()))
            log = "updare in table lock data, num of rows ==$a"
        } else {
            val values = ContentValues()
            values.put("deviceId", model.deviceId)
            values.put("serialNumber", model.serialNumber)
            values.put("lockUserName", model.userName)
            values.put("lockTwoWayAuthPin", model.twoWayAuthPin)
            values.put("lockUserId", model.userId)
            values.put("flagStatus", model.flagStatus)
            val i = database.insert("lockData", null, values)
            // For an insert this figure is the new row id, or -1 on failure, not a row count.
            log = "insert in table lock data, num of rows ==$i"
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
    fun insertProgramData1(hashMap: HashMap<String, ArrayList<ProgramModel>>, channelsList: List<ProgramMapper.Channels>) {
        Log.e("ppp==", "program data insertion Start...")
        var keyValue: ArrayList<ProgramModel>?
        database.beginTransaction()
        for (channels in channelsList) {
            keyValue = hashMap.get(channels.channelName)
            if (keyValue != null && keyValue.size > 0) {
                for (i in 0 until (keyValue.size)) {
                    val values = ContentValues()
                    values.put("programDate", keyValue[i].mProgramDate)
                    values.put("category", keyValue[i].mCategory)
                    values.put("channelName", keyValue[i].mChannelName)
                    values.put("programName", keyValue[i].mProgramName)
                    values.put("startTime", keyValue[i].mStartTime)
                    values.put("endTime", keyValue[i].mEndTime)
                    values.put("synopsis", keyValue[i].mSynopsis)
                    values.put("startTimeMili", keyValue[i].mStartMili)
                    values.put("endTimeMili", keyValue[i].mEndMili)
                    values.put("url", keyValue[i].url)
                    values.put("thumbnailUrl", keyValue[i].epgThumbnailImageURL)
                    values.put("genre", keyValue[i].genre)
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
        val a = database.insert("remoteData", null, contentValues)
        Log.d("DatabaseManager", "Inserting Remote Data : $model" + "  a==$a")
    }

}
