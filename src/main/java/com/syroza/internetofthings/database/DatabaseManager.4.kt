package com.syroza.internetofthings.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.DeviceIdSatus
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.ParentAccountsModel
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.RemoteData
import com.syroza.internetofthings.models.RemoteFavouriteButtonModel

/**
 * Reads rows from the SQLite tables into model objects. Each method opens its own cursor, copies
 * every row into a new list or object, and closes the cursor before returning, so callers never
 * hold a live cursor.
 */
class DatabaseManager {
    /**
     * Must be assigned before any query method runs. Until then, every call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    fun getAllLocationRuleData(): ArrayList<LocationRuleData> {
        val cursor: Cursor = database.rawQuery("SELECT * from locationRuleData", null)
        val locationRule: ArrayList<LocationRuleData> = arrayListOf<LocationRuleData>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                locationRule.add(mapRowToLocationRuleData(cursor))
            }
        }
        cursor.close()
        return locationRule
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

}
