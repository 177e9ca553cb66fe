package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ChannelData
import com.syroza.internetofthings.models.DthProgramDownloadStatus
import com.syroza.internetofthings.models.MetaModel
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.utility.print

/**
 * Reads rows from the local SQLite tables into lists and models. `database` is lateinit, so
 * calling any method before it is assigned throws UninitializedPropertyAccessException. Most
 * methods copy the column values out and then close their cursor.
 */
class DatabaseManager {

    private lateinit var database: SQLiteDatabase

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
        val sceneName = ArrayList<String>()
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
                        sceneName.add(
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
        return sceneName
    }

    fun getDistinctScheduleNames(): ArrayList<String> {
        var cursor: Cursor? = null
        val scheduleName = ArrayList<String>()
        // Only flags starting with '2' are excluded here. The scene queries also exclude flags
        // ending with '2'.
        val query = "select distinct name from scheduleData WHERE flagStatus NOT LIKE '2%'"
        cursor = database.rawQuery(query, null, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        scheduleName.add(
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
        return scheduleName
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
        dthDataCur = database!!.rawQuery(query, arrayOf(brand))
        val list = ArrayList<Pair<String, String>>()
        if (dthDataCur.count > 0) {
            while (dthDataCur.moveToNext()) {
                val channelName = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelNumber")
                )
                val channelNo = dthDataCur.getString(
                    dthDataCur.getColumnIndex("dthChannelName")
                )
                // The pair's first value is read from dthChannelNumber and its second from
                // dthChannelName.
                val pair: Pair<String, String> = Pair(channelName, channelNo)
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
        val metaDataArray = database!!.rawQuery(query, null)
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
        val channelList = ArrayList(list.filter { it.isNotEmpty() })
        return channelList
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

}
