package com.syroza.internetofthings.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.syroza.internetofthings.models.PasscodeModel
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.TimeBoundModel

// Queries that read appliance IDs, lock and passcode data, the stored password and profile records from the database.
// getTimeBoundForPasscode, getTypeOfPasscode and parseTemporaryDate are declared with the class's other members.
class DatabaseManager {

    /**
     * Every query dereferences this with !!, so calling any method before it is assigned throws
     * NullPointerException. Each method also looks up columns by name, and getColumnIndex returns
     * -1 for a missing column, which makes the following get call throw.
     */
    private var database: SQLiteDatabase? = null

    @SuppressLint("Recycle")
    fun getMoodlightApplianceId(serialNumber: String, applianceId: String): ArrayList<String> {
        // applianceId is matched as a prefix. serialNumber is passed to LIKE without wildcards, so
        // it matches only the whole value, but any % or _ inside it still acts as a wildcard. LIKE
        // in SQLite ignores ASCII case, so both comparisons are case-insensitive.
        val cursorPm = database!!.rawQuery(
                "SELECT * from appliancesData WHERE applianceId like ? " +
                        " and serialNumber like ? " +
                        " and flagStatus not like '2%'", arrayOf("$applianceId%", serialNumber))
        val arrayList = arrayListOf<String>()
        if (cursorPm.count > 0) {
            while (cursorPm.moveToNext()) {
                arrayList.add(cursorPm.getString(cursorPm.getColumnIndex("applianceId")))
            }
        }
        // A failure while closing is swallowed so the list already built is still returned.
        try {
            cursorPm.close()
        } catch (e: Exception) {

        }
        return arrayList
    }

    fun getNameFromLockData(deviceId: String, serialNumber: String): String? {
        // When several rows match, the last one read wins. The result stays null when none match.
        val cursor = database!!.rawQuery("select lockUserName from lockData where deviceId=? and serialNumber=?", arrayOf(deviceId, serialNumber))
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
        val cursor = database!!.rawQuery("SELECT applianceId FROM appliancesData where roomId = ? and flagStatus not like '2%' and applianceName != '#%@delete'", arrayOf(roomId))
        val arrayList = arrayListOf<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arrayList
    }

    @SuppressLint("Recycle")
    fun getNonDeletedAppliancesCount(applianceId: String): Int {
        // The id is wrapped in % on both sides, so this is a substring match: "PM1" also counts
        // "PM10" and "XPM1". count() always returns exactly one row, so moveToFirst and getInt(0)
        // need no empty check.
        val cursor = database!!.rawQuery("SELECT count(applianceId) from appliancesData WHERE " +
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
        val cursor = database!!.rawQuery("select * from appliancesData where roomId = ? or flagStatus like '2%'", arrayOf(roomId))
        val arrayList = arrayListOf<String>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("applianceId")))
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {

        }
        return arrayList
    }

    @SuppressLint("Recycle")
    fun getPassageModeVal(serialNumber: String?): Int {
        var passageModeVal = 0
        // A null serialNumber becomes the text "null" through toString(), so the query then looks
        // for that literal serial. The result is 0 when no row matches, and the last row wins when
        // several do.
        val cursor = database!!.rawQuery("select lockPassageMode from lockSettings where serialNumber=?", arrayOf(serialNumber.toString()))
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

        val cursorTemp = database!!.rawQuery(query, arrayOf(serialNumber))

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

        val cursorTemp = database!!.rawQuery(query, arrayOf(serialNumber, userId.toString()))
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
        val cursor = database!!.rawQuery("select password from profile", null)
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
        val cursor = database!!.rawQuery("SELECT wifiPassword FROM master WHERE wifiName = ?", arrayOf(wifiName))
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
        val cursor = database!!.rawQuery("SELECT * FROM appliancesData WHERE serialNumber LIKE ? AND flagStatus NOT LIKE '2%' AND applianceId LIKE 'PM%'", arrayOf(serialNumber))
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
        val cursor = database!!.rawQuery("SELECT * FROM profile WHERE flagStatus LIKE '1%'", null)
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
        val cursor = database!!.rawQuery("select flagStatus from profile", null)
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
        val cursor = database!!.rawQuery("SELECT * FROM profile WHERE flagStatus NOT LIKE '2%'", null)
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

}
