package com.syroza.internetofthings.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ProgramModel
import com.syroza.internetofthings.models.SceneData
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.util.ArrayList

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
class DatabaseManager(val context: Context) {

    /**
     * This must be assigned before any method here runs, or every query throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Gets the appliances of a room. While a schedule or a rule is being edited, the status
     * is taken from it, with a default status for appliances it does not hold.
     */
    fun getAppliancesInRoom(roomId:String, isScheduleClicked: Boolean, scheduleId:String, isRuleClicked: Boolean, ruleId:String): ArrayList<ApplianceData> {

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
        if (MainActivity.fromSplash) {
            MainActivity.fromSplash = false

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


}
