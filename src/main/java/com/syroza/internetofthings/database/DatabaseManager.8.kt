package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ModuleType

/**
 * Runs queries against the appliancesData table. Every method dereferences database with !!, so it
 * must be assigned before any call or a NullPointerException is thrown.
 */
class DatabaseManager {


    private var database: SQLiteDatabase? = null

    companion object {
        private val TABLE_APPLIANCES = "appliancesData"
    }


    /**
     * Returns how many rows match all three values exactly. The count is read before the cursor is
     * closed, so a failed close still returns it.
     */
    fun getAppliancesCountWith(applianceType: String, brand: String, codeset: String): Int {
        val query = "select applianceId from " + TABLE_APPLIANCES + "  where applianceType = ?  and brand = ? and codeset = ?"
        val cursor = database!!.rawQuery(query, arrayOf(applianceType, brand, codeset))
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
                "LIGHT" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'WR%'OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
                "RGB" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND (applianceId LIKE 'RG%' OR applianceId LIKE 'RL%')", arrayOf(serialNumber))
                "LOCK" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '1%' AND applianceId LIKE 'LK%'", arrayOf(serialNumber))
                else -> cursor = null
            }
        } else if (flag == 2) {
            // RGB and LOCK have no query under flag 2, so they fall to the else branch and give an
            // empty list.
            when (group) {
                "LIGHT" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus LIKE '2%' AND (applianceId LIKE 'WR%'OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
                else -> cursor = null
            }
        } else {
            // The "%" group is only handled here. It applies no applianceId filter.
            when (group) {
                "%" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%'", arrayOf(serialNumber))
                "LIGHT" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND (applianceId LIKE 'LI%' OR applianceId LIKE 'DL%')", arrayOf(serialNumber))
                "FAN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'FA%'", arrayOf(serialNumber))
                "POWER_MODULE" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
                "CURTAIN" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'CM%'", arrayOf(serialNumber))
                "APPLIANCES" -> cursor = database!!.rawQuery("select * from $TABLE_APPLIANCES WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND (applianceId LIKE 'WR%' OR applianceId LIKE 'WL%' OR applianceId LIKE 'ML%')", arrayOf(serialNumber))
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
    fun getAppliancesDataFromRoomTimestamp(roomTimestamp: String, group: String, isSceneEdit: Boolean, sceneId: String, isDisplayOnlyRS485: Boolean): ArrayList<ApplianceData> {
        val cursor: Cursor
        // "LI" also returns DL rows, but only those with dimmableStatus '0'. Rows named
        // "#%@delete" are already dropped in SQL here. "DL" returns only dimmable rows.
        if (group == "LI") {
            cursor = database!!.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND (applianceId LIKE ? OR applianceId LIKE 'DL%') AND dimmableStatus ='0' AND flagStatus NOT LIKE '2%' AND applianceName NOT LIKE '#%@delete'", arrayOf(roomTimestamp, group + "%"))
        } else if (group == "DL") {
            cursor = database!!.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND applianceId LIKE 'DL%' AND dimmableStatus ='1' AND flagStatus NOT LIKE '2%'", arrayOf(roomTimestamp))
        } else {
            // group is used as an applianceId prefix through group + "%". Any % or _ inside group
            // also acts as a LIKE wildcard.
            cursor = database!!.rawQuery("select * from " + TABLE_APPLIANCES + "  WHERE roomId = ? AND applianceId LIKE ? AND flagStatus NOT LIKE '2%'", arrayOf(roomTimestamp, group + "%"))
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
        val cursor = database!!.rawQuery("SELECT applianceId FROM " + TABLE_APPLIANCES + " where roomId = ? and flagStatus not like '2%'", arrayOf(roomId))
        val applianceDataArrayList = ArrayList<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                applianceDataArrayList.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applianceDataArrayList
    }

}
