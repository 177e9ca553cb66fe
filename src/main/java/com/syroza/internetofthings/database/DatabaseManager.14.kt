package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.LockSettingsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType

// Queries that read lock, master, profile and module data from the database and turn the rows into models.
class DatabaseManager {

    /**
     * Must be assigned before any query runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: SQLiteDatabase

    /**
     * Lists serial numbers of modules whose lockModule count is above zero, in cursor order.
     * Returns an empty list when no row qualifies.
     */
    fun getLockSerialNumbers(): java.util.ArrayList<String> {
        var lockSrnm = "select lockModule , serialNumber from moduleType"
        val cur = db.rawQuery(lockSrnm, null)
        val list = java.util.ArrayList<String>()
        if (cur != null && cur.count > 0) {
            while (cur.moveToNext()) {
                val serialNumber = cur.getString(cur.getColumnIndex("serialNumber"))
                val moduleType = cur.getInt(cur.getColumnIndex("lockModule"))
                // Zero marks a module with no lock, so such rows are left out.
                if (moduleType > 0) {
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
        var lockNames = ""
        val LockQuery =
            "SELECT master.serialNumber,master.deviceName" +
                    " FROM moduleType,master" +
                    " WHERE lockModule >'0'" +
                    "  AND master.deviceName != \"NA\" " +
                    "AND master.serialNumber = moduleType.serialNumber"
        val cursor = db.rawQuery(LockQuery, null)
        val lockList: HashMap<String, String> = HashMap()
        // If the join yields the same serial number twice, the later row's name replaces the
        // earlier one in the map.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                lockNames = cursor.getString(cursor.getColumnIndex("serialNumber"))
                val srNum = lockNames
                lockNames = cursor.getString(cursor.getColumnIndex("deviceName"))
                val deviceNames = lockNames
                // A NULL serialNumber or deviceName in a matching row throws here.
                lockList[srNum!!] = deviceNames!!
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
        val strselectQuery = "SELECT * from lockSettings where serialNumber = ?"

        val cur = db.rawQuery(strselectQuery, arrayOf(lockSerialNumber))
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
        val cursor = db.rawQuery(LockQuery, arrayOf(lockSrNum, name))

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
        val cur = db.rawQuery(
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
        val cursor = db.rawQuery(LockQuery, arrayOf(serialNum, lockUserId.toString()))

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
        val cursor = db.rawQuery(query, arrayOf(brand))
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
        val cursor = db.rawQuery(query, arrayOf(serialNumber))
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
        val cursor = db.rawQuery(query, arrayOf(serialNumber))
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
        val LockQuery = selectQuery
        val cursor = db.rawQuery(LockQuery, null)
        val appliances = java.util.ArrayList<Master>()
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
        var mf: Int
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
                mf = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
                data.moduleForceLocal = mf
                appliances.add(data)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return appliances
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

        val LockQuery = selectQuery
        val cursor = db.rawQuery(LockQuery, null)
        val appliances =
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
        var mf: Int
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
                mf = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
                data.moduleForceLocal = mf
                appliances.add(data)
            }
        }
        if (cursor != null) {
            try {
                cursor.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return appliances
    }

    /**
     * Returns null when no row matches. With duplicates, only the first row is mapped.
     */
    fun getMasterDataForSerialNumber(serialNumber: String): Master? {
        var masterObj: Master? = null
        val selectQuery = "SELECT * from master WHERE serialNumber = ?"
        val LockQuery = selectQuery
        val cursor = db.rawQuery(LockQuery, arrayOf(serialNumber))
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
        var mf: Int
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
            mf = cursor.getInt(cursor.getColumnIndex("moduleForceLocal"))
            masterObj.moduleForceLocal = mf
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
        val arrId = java.util.ArrayList<String>()
        val selectQuery = "SELECT applianceId " +
                "FROM appliancesData " +
                "WHERE serialNumber = ? " +
                "AND flagStatus NOT LIKE '2%'"
        val cursor = db.rawQuery(selectQuery, arrayOf(serNum))
        while (cursor.moveToNext()) {
            val id = cursor.getString(cursor.getColumnIndex("applianceId"))
            // Keep only ML, RL and RG appliances
            val mdlId = Regex(".*(ML|RL|RG).*")
            if (mdlId.matches(id)) {
                arrId.add(id)
            }
        }
        try {
            cursor.close()
        } catch (ex: java.lang.Exception) {
        }
        return arrId
    }

    /**
     * Always returns a ModuleType. With no matching row, it is a fresh instance whose serialNumber
     * is not set from the argument.
     */
    fun getModuleTypeDataForSerialNum(serialNumber: String): ModuleType {
        val query = "SELECT * FROM moduleType WHERE serialNumber = ?"
        val cursor = db.rawQuery(query, arrayOf(serialNumber))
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
        val cursor: Cursor? = db.rawQuery(query, arrayOf(serialNumber))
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
        val cursor = db.rawQuery(query, arrayOf(serialNumber))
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
            db.rawQuery(columnNum, null)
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

}
