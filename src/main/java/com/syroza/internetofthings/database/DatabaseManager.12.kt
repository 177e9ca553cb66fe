package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.FingerprintModel
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.TimeBoundModel

/**
 * Read-only lookups over the app's SQLite tables. Each method returns a fixed default ("", "NA",
 * 0, 1, null or an empty object) instead of failing when no row matches.
 */
class DatabaseManager {
    /**
     * Must be assigned before any method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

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
    fun getGuestData(i: Int): ArrayList<GuestData> {
        val selectQuery: String
        when (i) {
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
        var selectQuery :  Cursor?  = null
        selectQuery = database.rawQuery("select $KEY_APPLIANCE_ID from appliancesData where serialNumber = ? and applianceType = ?" +
                " and $KEY_FLAG_STATUS not like '2%'", arrayOf(srNum, appType), null)


        var value = ""

        if (selectQuery == null) {
            return value
        }

        try {
            if (selectQuery.count > 0) {
                selectQuery.moveToFirst()
                value = selectQuery.getString(selectQuery.getColumnIndex(KEY_APPLIANCE_ID))
            }
        } catch (e: Exception) {
            Log.d("==DatabaseManager", "Exception : " + e.localizedMessage)
        } finally {
            selectQuery.close()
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
        val slectQuery = "select " + KEY_LATITUDE +
                " from profile"
        val mCursor = database.rawQuery(slectQuery, null)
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
}
