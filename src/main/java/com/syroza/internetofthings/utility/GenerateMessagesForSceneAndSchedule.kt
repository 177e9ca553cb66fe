/*
 * Turns stored appliance settings into the command strings sent for schedules, scenes and the
 * scene controller: raw-data commands for AC and TV-type appliances, colour commands for MDL
 * groups, key sequences for DTH boxes, fan/light/power module state strings and curtain moves.
 * Each generator reads what it needs through the single DatabaseManager held by the instance, such
 * as the appliance record, frequency, raw data, channel list, module counts, mac id and curtain
 * duration. It builds a TCP form and an IOT form side by side, then picks one by fromWhere
 * ("SCHEDULE", "SCENE", "SCENE_CONTROLLER") and whichMsg ("IOT", "TCP"). TCP forms begin with a
 * code derived from the serial number, and scene-controller forms begin with "<mac id>;". Nothing
 * is cached between calls, so the public methods can be called in any order.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.tcp.MakeTcpMessage

/**
 * The context is kept for the object's lifetime. It seeds the database manager once, and the
 * curtain paths pass it again to GetIotKey and to a second instance of this class.
 */
class GenerateMessagesForSceneAndSchedule(var mContext: Context) {

    /**
     * One DatabaseManager per instance serves every lookup below. No method here opens, closes or
     * replaces it, so all generators on one instance share it.
     */
    private val mDbManager: DatabaseManager = mContext.let { DatabaseManager(it) }

    /**
     * Wraps the temperature digits into the key name the raw-data lookups match on, so "24" gives
     * "temp 24". The input is not checked, so "2" or "ab" pass through unchanged into the query.
     */
    fun getTemp(temp: String): String {
        return "temp $temp"
    }

    /**
     * Maps a swing digit to its lookup key: "0" gives "SWING OFF" and "1" gives "SWING ON". Any
     * other value gives an empty string, which is still passed on to the database query as is.
     */
    fun getSwing(swing: String): String {
        return if (swing == "0") {
            "SWING OFF"
        } else if (swing == "1") {
            "SWING ON"
        } else ""
    }

    /**
     * Maps a fan digit to its lookup key: "0" is "FAN AUTO", and "1" to "3" are "FAN 1" to "FAN
     * 3". Any other value, including "4", yields an empty string.
     */
    fun getFan(fan: String): String {
        return if (fan == "0") {
            "FAN AUTO"
        } else if (fan == "1") {
            "FAN 1"
        } else if (fan == "2") {
            "FAN 2"
        } else if (fan == "3") {
            "FAN 3"
        } else ""
    }

    // channel number taken from the appliance id, "null" for unknown id lengths
    fun getChannelNumber(appId: String): String {
        // Only ids of exactly 10 or 7 characters carry a channel. For length 10 the characters at
        // index 5 and 6 are taken, so "ABCDE07XYZ" gives "07".
        val channel: String
        if (appId.length == 10) {
            channel = appId.substring(5, 7)
        } else if (appId.length == 7) {
            // For a 7-character id the channel is the last two characters, so "ABCDE12" gives
            // "12".
            channel = appId.substring(5, appId.length)
        } else {
            return "null"
        }
        // Parsing and re-printing drops a leading zero, so "07" becomes "7". A non-numeric pair
        // throws NumberFormatException here instead of returning "null".
        return channel.toInt().toString()
    }

    /**
     * Builds an IR message for an AC. status is "<state digits>:<purpose>", and a status without
     * ':' throws on statusParts[1]. The literal "null" is returned when status is empty or when fromWhere
     * or whichMsg match none of the cases below.
     */
    fun generateMsgForAC(serialNumber: String, applianceId: String, status: String, whichMsg: String, fromWhere: String): String {
        var msgFinal = "null"
        // Brand and codeset of the stored record key every frequency and raw-data lookup below.
        // The record's own serial number is used later for the SCENE_CONTROLLER mac id.
        val applianceData: ApplianceData = mDbManager.getAppliance(applianceId)
        val brand = applianceData.brand
        val codeset = applianceData.codeset
        // The frequency string is appended unchanged after the length field in both the TCP and
        // the IOT header.
        val freq = mDbManager.getFrequency("AC", brand, codeset)
        var rawDataAC = ""
        var rawDataLengthAC = ""
        // Stays the literal "null" unless a channel applies, and every later check compares
        // against that literal. When it holds a number, that number goes before "#%O" in the TCP
        // header and before "[" in the IOT form.
        var channelNumber = "null"

        //check if any wall Replace present or not
        if (applianceId.contains("WR") || (applianceId.contains("WL") && mDbManager.checkIfanyWRPresentForWL(serialNumber))) {
            channelNumber = getChannelNumber(applianceId)
        }

        if (status.isNotEmpty()) {
            // statusParts[0] is the digit string and statusParts[1] is the tag that decides what
            // each digit means. Anything after a second ':' is ignored.
            val statusParts = status.split(":")
            val acStatus = statusParts[0]
            val acRemoteTag = statusParts[1]
            // The "(?!^)" split breaks the digits into one-character strings, so "12421" becomes
            // ["1","2","4","2","1"]. The empty trailing element the split can leave is dropped.
            val statArray = acStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // For this tag the first digit is power. When it is "1", the next four digits are
            // temperature (two digits), fan and swing, so "12421:T1C1" looks up "temp 24", "FAN 2"
            // and "SWING ON". A status shorter than five digits throws on the character indexing.
            // A first digit other than "0" or "1" leaves both raw values empty.
            if (acRemoteTag == "T1C1") {
                if (statArray[0] == "0") {
                    rawDataLengthAC = mDbManager.getRawDataLength("AC", brand, codeset, "AC OFF")
                    rawDataAC = mDbManager.getRawData("AC", brand, codeset, "AC OFF")
                } else if (statArray[0] == "1") {
                    val temp = getTemp("" + acStatus[1] + acStatus[2])
                    val fan = getFan(acStatus[3].toString())
                    val swing = getSwing(acStatus[4].toString())
                    rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, temp, fan, swing)
                    rawDataAC = mDbManager.getRawDataForAc(brand, codeset, temp, fan, swing)
                }
            } else if (acRemoteTag == "T2C1" || acRemoteTag == "T3C1" || acRemoteTag == "T4C1") {
                if (statArray[0] == "0") {
                    rawDataLengthAC = mDbManager.getRawDataLength("AC", brand, codeset, "AC OFF")
                    rawDataAC = mDbManager.getRawData("AC", brand, codeset, "AC OFF")
                } else if (statArray[0] == "1") {
                    rawDataLengthAC = mDbManager.getRawDataLength("AC", brand, codeset, "AC ON")
                    rawDataAC = mDbManager.getRawData("AC", brand, codeset, "AC ON")
                }
            } else if (acRemoteTag == "T2C2") {
                val temp = getTemp(statArray[0] + statArray[1])
                val fan = getFan(statArray[2])
                rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, temp, fan, "null")
                rawDataAC = mDbManager.getRawDataForAc(brand, codeset, temp, fan, "null")
            } else if (acRemoteTag == "T2C3" || acRemoteTag == "T3C4") {
                val swing = getSwing(statArray[0])
                rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, "null", "null", swing)
                rawDataAC = mDbManager.getRawDataForAc(brand, codeset, "null", "null", swing)
            } else if (acRemoteTag == "T3C2") {
                val temp = getTemp(statArray[0] + statArray[1])
                rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, temp, "null", "null")
                rawDataAC = mDbManager.getRawDataForAc(brand, codeset, temp, "null", "null")
            } else if (acRemoteTag == "T3C3") {
                val fan = getFan(statArray[0])
                rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, "null", fan, "null")
                rawDataAC = mDbManager.getRawDataForAc(brand, codeset, "null", fan, "null")
            } else if (acRemoteTag == "T4C2") {
                val temp = getTemp(statArray[0] + statArray[1])
                val fan = getFan(statArray[2])
                val swing = getSwing(statArray[3])
                rawDataLengthAC = mDbManager.getRawDataLengthForAc(brand, codeset, temp, fan, swing)
                rawDataAC = mDbManager.getRawDataForAc(brand, codeset, temp, fan, swing)
            }

            // Reached for any tag, including one that matched no branch above. In that case
            // rawDataAC and its length stay empty and the message is still built around them. The
            // encrypt result has its last character cut off before it becomes the TCP prefix.
            val encryptedCodeAC = AESEncryption().encrypt(serialNumber, "rawc")
            val eCodeAC = encryptedCodeAC.substring(0, encryptedCodeAC.length - 1)
            val messageAC = StringBuilder(eCodeAC)
            // The length field is always three digits: a two-digit length is zero-padded, so "45"
            // becomes "#%O045", while "123" gives "#%O123". A length of any other size adds
            // neither the channel nor the field, and the frequency then follows the prefix
            // directly.
            if (rawDataLengthAC.length == 2) {
                if (channelNumber != "null") messageAC.append(channelNumber)
                messageAC.append("#%O0").append(rawDataLengthAC)
            } else if (rawDataLengthAC.length == 3) {
                if (channelNumber != "null") messageAC.append(channelNumber)
                messageAC.append("#%O").append(rawDataLengthAC)
            }
            messageAC.append(freq)
            // messageACTCPh keeps its leading space. The SCHEDULE and SCENE TCP forms differ only
            // in where "@" and the extra space sit around it.
            val messageACTCPh = " $rawDataAC"
            val messageACTCP = messageACTCPh + "@"
            // The IOT header repeats the length field and frequency without the encrypted prefix
            // or the channel, for example "#%O045" followed by the frequency.
            val messageACIOT = StringBuilder("#%O")
            if (rawDataLengthAC.length == 2) {
                messageACIOT.append("0").append(rawDataLengthAC)
            } else if (rawDataLengthAC.length == 3) {
                messageACIOT.append(rawDataLengthAC)
            }
            messageACIOT.append(freq)

            // Example with channel 7, length "45", frequency F and raw data R. SCHEDULE/IOT gives
            // "7[#%O045F]<R>", and SCHEDULE/TCP gives the prefix, "7#%O045F", two spaces, then
            // "R@". SCENE/IOT adds a trailing "0", and SCENE/TCP gives the TCP header followed by
            // "@ R". Any other fromWhere or whichMsg leaves "null".
            when (fromWhere) {
                "SCHEDULE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            msgFinal = if(channelNumber != "null") "$channelNumber[${messageACIOT}]<${rawDataAC}>"
                                       else "[${messageACIOT}]<${rawDataAC}>"
                        }
                        "TCP" -> msgFinal = messageAC.toString() + " " + messageACTCP
                    }
                }
                "SCENE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            msgFinal = if(channelNumber != "null") "$channelNumber[${messageACIOT}]<${rawDataAC}>0"
                                       else "[${messageACIOT}]<${rawDataAC}>0"
                        }
                        "TCP" -> msgFinal = messageAC.toString() + "@" + messageACTCPh
                    }
                }
                "SCENE_CONTROLLER" -> {
                    // This branch ignores whichMsg and joins the mac id, the TCP header and " R@"
                    // with ';'. The mac id is looked up by the serial number on the appliance
                    // record, not by the serialNumber argument used for the prefix.
                    val macId = mDbManager.getMacIdForSerialNumber(applianceData.serialNumber)
                    msgFinal = macId + ";" + messageAC.toString() + ";" + messageACTCPh + "@"
                    Log.e("savr==","appId = "+applianceData.applianceId+" appName = "+applianceData.applianceName+" msg2 ="+msgFinal)
                }
            }
        }

        return msgFinal
    }

    /**
     * Same layout as generateMsgForAC, but a single raw-data row is chosen by power alone. The
     * appliance type stored on the record selects the table for both frequency and raw data, so
     * one method serves every type whose record it receives.
     */
    fun generateMsgForTV_HT_PJ_DVD(serialNumber: String, applianceId: String, status: String, whichMsg: String, fromWhere: String): String {
        var msgFinal = "null"
        val appliance = mDbManager.getAppliance(applianceId)
        val brand = appliance.brand
        val codeset = appliance.codeset
        val applianceType = appliance.applianceType
        // Unlike the AC path, the frequency is looked up by the stored appliance type instead of a
        // fixed "AC".
        val freq = mDbManager.getFrequency(applianceType, brand, codeset)
        var channelNumber = "null"
        var powerStatus = ""

        //check if any wall Replace present or not
        if (applianceId.contains("WR")) {
            channelNumber = getChannelNumber(applianceId)
        } else if (applianceId.contains("WL") && mDbManager.checkIfanyWRPresentForWL(serialNumber)) {
            channelNumber = getChannelNumber(applianceId)
        }

        if (status.isNotEmpty()) {
            // Only "0" and "1" map to a key: "1" selects the "POWER" row and "0" the "POWER OFF"
            // row. Any other non-empty status queries with an empty key name.
            powerStatus = if (status == "0") {
                "POWER OFF"
            } else if (status == "1") {
                "POWER"
            } else ""

            val rawDataLengthTV = mDbManager.getRawDataLength(applianceType, brand, codeset, powerStatus)
            val rawDataTV = mDbManager.getRawData(applianceType, brand, codeset, powerStatus)

            val encryptedCodeTV = AESEncryption().encrypt(serialNumber, "rawc")
            val eCodeTV = encryptedCodeTV.substring(0, encryptedCodeTV.length - 1)
            val messageTV = StringBuilder(eCodeTV)
            // Same three-digit length field as the AC path, so "45" becomes "#%O045" and "123"
            // stays "#%O123". Other lengths skip both the channel and the field.
            if (rawDataLengthTV.length == 2) {
                if (channelNumber != "null") messageTV.append(channelNumber)
                messageTV.append("#%O0").append(rawDataLengthTV)
            } else if (rawDataLengthTV.length == 3) {
                if (channelNumber != "null") messageTV.append(channelNumber)
                messageTV.append("#%O").append(rawDataLengthTV)
            }
            messageTV.append(freq)
            val messageTVTCPh = " $rawDataTV"
            val messageTVTCP = messageTVTCPh + "@"
            val messageTVIOT = StringBuilder("#%O")
            if (rawDataLengthTV.length == 2) {
                messageTVIOT.append("0").append(rawDataLengthTV)
            } else if (rawDataLengthTV.length == 3) {
                messageTVIOT.append(rawDataLengthTV)
            }
            messageTVIOT.append(freq)

            // The output formats match the AC path exactly, including the trailing "0" on
            // SCENE/IOT. SCENE_CONTROLLER ignores whichMsg and uses the mac id of the serial
            // number stored on the record.
            when (fromWhere) {
                "SCHEDULE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            msgFinal = if(channelNumber != "null") "$channelNumber[${messageTVIOT}]<${rawDataTV}>"
                                       else "[${messageTVIOT}]<${rawDataTV}>"
                        }
                        "TCP" -> msgFinal = messageTV.toString() + " " + messageTVTCP
                    }
                }
                "SCENE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            msgFinal = if(channelNumber != "null") "$channelNumber[${messageTVIOT}]<${rawDataTV}>0"
                                       else "[${messageTVIOT}]<${rawDataTV}>0"
                        }
                        "TCP" -> msgFinal = messageTV.toString() + "@" + messageTVTCPh
                    }
                }
                "SCENE_CONTROLLER" -> {
                    val macId = mDbManager.getMacIdForSerialNumber(appliance.serialNumber)
                    msgFinal = macId + ";" + messageTV.toString() + ";" + messageTVTCPh + "@"
                    Log.e("savr==","appId = "+appliance.applianceId+" appName = "+appliance.applianceName+" msg2 ="+msgFinal)
                }
            }
        }

        return msgFinal
    }

    /**
     * Builds a colour message from a status of the form "state,r,g,b". No appliance record is
     * read: the serial number feeds the prefix and, for SCENE_CONTROLLER, the mac id lookup.
     */
    fun generateMessageForMDLGroup(serialNumber: String, status: String, whichMsg: String, fromWhere: String): String {
        var msgFinal = "null"
        var staIOT = ""
        var staTCP = ""
        // The prefix is computed before the empty check, so it is built even when status is empty
        // and "null" is returned. Only the scene forms use it.
        val encryptedCodeMDL = AESEncryption().encrypt(serialNumber, "colr")
        val eCodeMDL = encryptedCodeMDL.substring(0, encryptedCodeMDL.length - 1)

        if (status.isNotEmpty()) {
            // tokens[0] is the state. The colour tokens are read only when the state is "1".
            val tokens = status.split(",")
            val state = tokens[0]
            // For state "0" every channel is zero. SCHEDULE puts a space after "#%C" and ends TCP
            // with "@", while the scene forms have no space and end TCP with ".".
            if (state == "0") {
                when (fromWhere) {
                    "SCHEDULE" -> {
                        staTCP = "#%C" + " " + "000," + "000," + "000" + "@"
                        Log.e("schedule", "moodLightMsgTcp==$staTCP")
                        staIOT = "[#%C]<" + "0,0,0" + ">"
                        Log.e("schedule", "msgToSend==$staIOT")
                    }
                    "SCENE", "SCENE_CONTROLLER" -> {
                        staTCP = "$eCodeMDL#%C" + "000," + "000," + "000."
                        Log.d("sceneExe", "MDL TCP MSG==$staTCP")
                        staIOT = "000,000,000"
                        Log.d("sceneExe", "MDL IOT Msg==$staIOT")
                    }
                }

            } else if (state == "1") {
                val rr = tokens[1]
                val gg = tokens[2]
                val bb = tokens[3]
                // Each component is zero-padded to three digits, so "1,255,7,30" gives "255",
                // "007" and "030". A missing token throws IndexOutOfBoundsException and a
                // non-number throws NumberFormatException. Values above 999 keep all their digits.
                val red = String.format("%03d", rr.toInt())
                val green = String.format("%03d", gg.toInt())
                val blue = String.format("%03d", bb.toInt())
                when (fromWhere) {
                    "SCHEDULE" -> {
                        // SCHEDULE form: for example, TCP "#%C 255,007,030@" and IOT
                        // "[#%C]<255,007,030>".
                        staTCP = "#%C " + red + "," + green + "," + blue + "@"
                        Log.e("schedule", "moodLightMsgTcp==$staTCP")
                        staIOT = "<$red,$green,$blue>"
                        staIOT = "[#%C]" + staIOT
                        Log.e("schedule", "msgToSend==$staIOT")
                    }
                    "SCENE", "SCENE_CONTROLLER" -> {
                        // Scene form: the prefix, "#%C", the three values and a closing ".", so
                        // "<prefix>#%C255,007,030.". The IOT form is the bare "255,007,030".
                        staTCP = "$eCodeMDL#%C"
                        staTCP = staTCP + red + "," + green + "," + blue + "."
                        Log.d("sceneExe", "MDL TCP MSG==$staTCP")
                        staIOT = "$red,$green,$blue"
                        Log.d("sceneExe", "MDL IOT Msg==$staIOT")
                    }
                }
            }

            // SCENE_CONTROLLER ignores whichMsg and sends the mac id, ';', the scene TCP text and
            // "@", so that message ends in ".@". For SCHEDULE and SCENE, whichMsg picks one of the
            // two forms, and an unknown whichMsg leaves "null".
            when (fromWhere) {
                "SCENE_CONTROLLER" -> {
                    val macId = mDbManager.getMacIdForSerialNumber(serialNumber)
                    msgFinal = macId + ";" + staTCP + "@"
                    Log.e("savr==","srNum = "+serialNumber+" msg2 = "+msgFinal)
                }
                else -> {
                    when (whichMsg) {
                        "IOT" -> msgFinal = staIOT
                        "TCP" -> msgFinal = staTCP
                    }
                }
            }
        }

        return msgFinal
    }

    /**
     * Builds a key sequence for a DTH box from a status that is either one power digit or
     * "<digit><channel digits> - <rest>". Two headers are built in step: sb for TCP and
     * generatedMsgIOT for IOT. stringBuilderdth collects one "DTH/<brand>/<codeset>/<key>!" entry
     * per key press. In every branch that writes a two-digit count, the count equals the number of
     * entries that branch adds.
     */
    fun generateMsgForDTH(serialNumber: String, applianceId: String, status: String, whichMsg: String, fromWhere: String): String {
        var msgFinal = "null"
        if (status.isNotEmpty()) {
            val appliance = mDbManager.getAppliance(applianceId)
            val brand = appliance.brand
            val codeset = appliance.codeset
            // The value from CutshortUtil.cutShortBrand is used both for the brand tests below and
            // as the brand segment of every entry.
            val cutBrand = CutshortUtil.cutShortBrand(brand)
            var iot = ""
            var tcpMsg = ""
            var iotMsg = ""
            // Cleared only when the channel has fewer than 1 or more than 4 digits. It then blocks
            // the terminator and leaves tcpMsg, iot and iotMsg empty.
            var msgComplete = true
            var channelNumber = "null"

            //check if any wall Replace present or not
            if (applianceId.contains("WR")) {
                channelNumber = getChannelNumber(applianceId)
            } else if (applianceId.contains("WL") && mDbManager.checkIfanyWRPresentForWL(serialNumber)) {
                channelNumber = getChannelNumber(applianceId)
            }

            // The TCP header starts with the encrypt result minus its last character, then the
            // channel when one applies, then "!^f". The IOT header starts with "!^f" alone.
            val encryptedCodeWR = AESEncryption().encrypt(serialNumber, "filc")
            val eCodeWR = encryptedCodeWR.substring(0, encryptedCodeWR.length - 1)
            val generatedMsgIOT = StringBuilder("!^f") // first 3 character
            val stringBuilderdth = StringBuilder()
            val sb = StringBuilder(eCodeWR)
            if (channelNumber != "null") {
                sb.append(channelNumber)
            }
            sb.append("!^f")
            // Always 0, and appended as the last character of the IOT message after the closing
            // '>'.
            val totalKeymapCountForChName = 0
            // numArr[0] is the first character of status. In the longer form it is the digit in
            // front of the channel, and it decides which power entries are added below.
            val numArr = status.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // A lone "0": both headers get "02" or "01" followed by a six-digit tail, "300400" or
            // "500300" depending on the brand, and no "999999" terminator. The count matches the
            // entries, for example two entries, TV and POWER, for the first brand.
            if (numArr[0] == "0" && status.length == 1) {  //case for device off
                if (cutBrand.contains("TATA")) {
                    sb.append("02")
                    sb.append("300400")
                    generatedMsgIOT.append("02")
                    generatedMsgIOT.append("300400")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                } else if (cutBrand.contains("AIRT")) {
                    sb.append("02")
                    sb.append("500300")
                    generatedMsgIOT.append("02")
                    generatedMsgIOT.append("500300")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                } else {
                    sb.append("01")
                    sb.append("500300")
                    generatedMsgIOT.append("01")
                    generatedMsgIOT.append("500300")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                }
            } else if (status.length == 1) {
                if (cutBrand.contains("TATA")) {
                    sb.append("01")
                    sb.append("300400")
                    generatedMsgIOT.append("01")
                    generatedMsgIOT.append("300400")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                } else if (cutBrand.contains("AIRT")) {
                    sb.append("02")
                    sb.append("500300")
                    generatedMsgIOT.append("02")
                    generatedMsgIOT.append("500300")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                } else {
                    sb.append("01")
                    sb.append("500300")
                    generatedMsgIOT.append("01")
                    generatedMsgIOT.append("500300")
                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                }
            } else {
                // Only the part before " - " matters, and its first character (the power digit) is
                // dropped, so "1123 - X" yields channel "123".
                val statusParts = status.split(" - ")
                val channelPart = statusParts[0]
                val dthChannel = channelPart.substring(1, channelPart.length)
                //getting total number of BtnKey for tv brand from there channel name
                val chnlNumberList = mDbManager.getDthChannelNumberList(brand)
                // The largest channel number stored for the brand decides how many digits every
                // channel is keyed with, and each entry must parse as Int. An empty list leaves largestChannel
                // at 0, whose length is 1, and that matches no branch below.
                var largestChannel = 0
                for (i in chnlNumberList.indices) {
                    val listedChannel = chnlNumberList[i].toInt()
                    if (listedChannel > largestChannel) {
                        largestChannel = listedChannel
                    }
                }

                // Digit count of the largest listed channel, so 1099 gives 4. The channel being
                // sent is left-padded with "0" key entries up to this width.
                val largestChNameLength = largestChannel.toString().length
                // Splits the channel into single-digit strings, so "123" becomes ["1","2","3"],
                // one key entry each.
                val intpArr = dthChannel.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Each channel length from 4 down to 1 has one branch per possible width. A width
                // smaller than the channel length matches no inner branch and adds neither a count
                // nor entries.
                if (dthChannel.length == 4) {
                    // Equal widths need no padding. For example, the first brand writes "05", one
                    // TV entry and four digit entries.
                    if (largestChNameLength == 4) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("05")
                            sb.append("05")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand == "AIRT") {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("06")
                                sb.append("06")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            // Remaining brands: a leading "0" sends only the digits, giving "04"
                            // for four digits. Any other leading digit adds a POWER entry and
                            // raises the count to "05".
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }

                        // Emits one entry per digit. For the brand compared with == here, two
                        // equal adjacent digits become "d!" then "dZ!", and the index skips the
                        // second, so "1123" gives 1!, 1Z!, 2!, 3! and "111" gives 1!, 1Z!, 1!. The
                        // count is unchanged because each digit still yields exactly one entry.
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    }
                } else if (dthChannel.length == 3) {
                    if (largestChNameLength == 3) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("04")
                            sb.append("04")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand == "AIRT") {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                            } else {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        // Same digit loop as the four-digit branch, applied to three digits.
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    } else if (largestChNameLength == 4) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("05")
                            sb.append("05")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand == "AIRT") {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("06")
                                sb.append("06")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/") // additional 0 as keymap from 3 digit to 4 digit
                        stringBuilderdth.append("0!") // additional 0 as keymap from 3 digit to 4 digit
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    }
                } else if (dthChannel.length == 2) {
                    if (largestChNameLength == 2) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("03")
                            sb.append("03")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand == "AIRT") {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("02")
                                sb.append("02")
                            } else {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }

                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    } else if (largestChNameLength == 3) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("04")
                            sb.append("04")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand.contains("AIRT")) {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                            } else {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                        stringBuilderdth.append("0!") // additional 0 as keymap from 2 digit to 3 digit
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    } else if (largestChNameLength == 4) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("05")
                            sb.append("05")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand == "AIRT") {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("06")
                                sb.append("06")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/") // additional 0 as keymap from 2 digit to 4 digit
                        stringBuilderdth.append("0!") // additional 0 as keymap from 2 digit to 4 digit

                        if (cutBrand != "AIRT") {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0!")
                        } else {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0Z!")
                        }
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    }
                } else if (dthChannel.length == 1) {
                    // A one-digit channel is padded at every width from 2 to 4, with one, two or
                    // three zero entries before its digit.
                    if (largestChNameLength == 2) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("03")
                            sb.append("03")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand.contains("AIRT")) {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("02")
                                sb.append("02")
                            } else {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }

                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                        stringBuilderdth.append("0!") // additional 0 as keymap from 1 digit to 2 digit
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    } else if (largestChNameLength == 3) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("04")
                            sb.append("04")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand.contains("AIRT")) {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("03")
                                sb.append("03")
                            } else {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                        stringBuilderdth.append("0!") // additional 0 as keymap from 1 digit to 3 digit
                        // The second padding zero follows the repeated-digit rule: "0Z!" for the
                        // brand compared with ==, and "0!" for every other brand.
                        if (cutBrand != "AIRT") {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0!")
                        } else {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0Z!")
                        }
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    } else if (largestChNameLength == 4) {
                        if (cutBrand.contains("TATA")) {
                            generatedMsgIOT.append("05")
                            sb.append("05")
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("TV!")
                        } else if (cutBrand.contains("AIRT")) {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                            } else {
                                generatedMsgIOT.append("06")
                                sb.append("06")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("EXIT!")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER1!")
                            }
                        } else {
                            if (numArr[0] == "0") {
                                generatedMsgIOT.append("04")
                                sb.append("04")
                            } else {
                                generatedMsgIOT.append("05")
                                sb.append("05")
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/").append("POWER!")
                            }
                        }
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                        stringBuilderdth.append("0!") // additional 0 as keymap from 1 digit to 4 digit
                        if (cutBrand != "AIRT") {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0!")
                        } else {
                            stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                            stringBuilderdth.append("0Z!")
                        }
                        // Width 4 pads with three zeros, so for the brand compared with == the
                        // pattern is 0!, 0Z!, 0!, and for other brands it is three "0!" entries.
                        stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                        stringBuilderdth.append("0!")
                        var i = 0
                        while (i < intpArr.size) {
                            if (cutBrand != "AIRT") {
                                stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                stringBuilderdth.append(intpArr[i] + "!")
                            } else {
                                if (i + 1 < intpArr.size) {
                                    if (intpArr[i] == intpArr[i + 1]) {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i + 1] + "Z!")
                                        i++
                                    } else {
                                        stringBuilderdth.append("DTH/")
                                        stringBuilderdth.append("$cutBrand/").append("$codeset/")
                                        stringBuilderdth.append(intpArr[i] + "!")
                                    }
                                } else {
                                    stringBuilderdth.append("DTH/").append("$cutBrand/").append("$codeset/")
                                    stringBuilderdth.append(intpArr[i] + "!")
                                }
                            }
                            i++
                        }
                    }
                } else {
                    // other channel number lengths give no message parts
                    msgComplete = false
                }

                // The "999999" tail closes both headers only in the channel path. The single-digit
                // power path above ends in its own six-digit tail instead.
                if (msgComplete) {
                    generatedMsgIOT.append("999999")     // last 6 character need for iot
                    sb.append("999999")         // last 6 character need for terminating
                }
            }

            if (msgComplete) {
                tcpMsg = sb.toString()
                // iot starts with a space and holds the same entries as the IOT body. The TCP
                // forms carry it after the header.
                iot = " $stringBuilderdth"
                // IOT form, for example channel 7 with three entries:
                // "7[!^f03<digits>999999]<entries>0", where the final "0" is
                // totalKeymapCountForChName.
                val iotBuilder = StringBuilder()
                if (channelNumber != "null") {
                    iotBuilder.append(channelNumber)
                }
                iotBuilder.append('[')
                iotBuilder.append(generatedMsgIOT)
                iotBuilder.append(']').append('<')
                iotBuilder.append(stringBuilderdth).append('>')
                iotBuilder.append(totalKeymapCountForChName)
                iotMsg = iotBuilder.toString()
            }

            // SCHEDULE/TCP ends in "%@", SCENE/TCP puts "@" between the header and the entries,
            // and SCENE_CONTROLLER ignores whichMsg. When msgComplete is false, the empty parts
            // give "%@", "@" or an empty IOT string instead of "null".
            when (fromWhere) {
                "SCHEDULE" -> {
                    when (whichMsg) {
                        "IOT" -> msgFinal = iotMsg
                        "TCP" -> msgFinal = tcpMsg + iot + "%@"
                    }
                }
                "SCENE" -> {
                    when (whichMsg) {
                        "IOT" -> msgFinal = iotMsg
                        "TCP" -> msgFinal = tcpMsg + "@" + iot
                    }
                }
                "SCENE_CONTROLLER" -> {
                    val macId = mDbManager.getMacIdForSerialNumber(appliance.serialNumber)
                    msgFinal = macId + ";" + tcpMsg + ";" + iot + "@"
                    Log.e("savr==","appId = "+appliance.applianceId+" appName = "+appliance.applianceName+" msg2 ="+msgFinal)
                }
            }
        }
        return msgFinal
    }

    /**
     * Builds one state string for the fan, light and power modules of a serial number from entries
     * of the form "<applianceId>:<status>". Each module kind gets a string of 'a' characters whose
     * length is its count from getModuleType, and each entry overwrites the character at its own
     * index. Slots no entry sets keep 'a'. An empty list returns "null".
     */
    fun generateFALIPMTcpMsg(serialNumber: String, reqAppStatusList: ArrayList<String>, fromWhere: String): String {
        Log.e("curt==", "generateFALIPMTcpMsg()  serialNumber = $serialNumber  fromWhere = $fromWhere  reqAppStatusList = $reqAppStatusList")
        var tcpMessage = "null"
        if (reqAppStatusList.size > 0) {
            val moduleCountModel: ModuleType = mDbManager.getModuleType(serialNumber)
            Log.e("curt==", "generateFALIPMTcpMsg()  serialNumber = $serialNumber moduleCountModel = $moduleCountModel")
            //make single string containing no. of lights,fan& power modules for tcp messages
            val lightTcpString = StringBuilder("a".repeat(moduleCountModel.lights))
            val fanTcpString = StringBuilder("a".repeat(moduleCountModel.fans))
            val powerTcpString = StringBuilder("a".repeat(moduleCountModel.powerModules))
            val curtainTcpString = StringBuilder()

            Log.e("curt==", "generateFALIPMTcpMsg()  lightTcpString = $lightTcpString")
            Log.e("curt==", "generateFALIPMTcpMsg()  fanTcpString = $fanTcpString")
            Log.e("curt==", "generateFALIPMTcpMsg()  powerTcpString = $powerTcpString")
            Log.e("curt==", "generateFALIPMTcpMsg()  curtainTcpString = $curtainTcpString")

            for (i in reqAppStatusList.indices) { // for each appliance id insert at right place
                val appStatus = reqAppStatusList[i]
                val appStaArr = appStatus.split(":")

                val status = appStaArr[1] // status
                val applianceId = appStaArr[0] // appName
                // The last two characters of the id give a one-based slot, so an id ending in "03"
                // writes index 2. An index at or above that module's count makes setCharAt throw
                // StringIndexOutOfBoundsException.
                val appIndexIos = applianceId.substring(applianceId.length - 2).toInt() - 1 // app index

                // check if selected appliance is light or fan for tcp string
                if (applianceId.contains("LI") || applianceId.contains("DL")) {
                    // Light status is a dimmer progress number parsed with toInt. Only the first
                    // character of the converter's "tcp" result is stored in the light slot.
                    val dimmProgress = status.toInt()
                    val statArr =  FanDimmValueConverter().getDimmSendValFromProg(dimmProgress, "tcp")
                    lightTcpString.setCharAt(appIndexIos, statArr[0])
                }
                // Fan and power slots take the first character of status as it is. An empty status
                // throws here.
                if (applianceId.contains("FA")) {
                    fanTcpString.setCharAt(appIndexIos, status[0])
                }
                if (applianceId.contains("PM")) {
                    powerTcpString.setCharAt(appIndexIos, status[0])
                }
                //This part is for curtain
                if (fromWhere == "SCENE_CONTROLLER" && applianceId.contains("CM") && serialNumber.contains("zdp")) {
                    val iotArr = GetIotKey(mContext).generateIotKeyFromApplianceId(applianceId) // getting iot key for the appliance
                    val schedule = GenerateMessagesForSceneAndSchedule(mContext)
                    val realDurtn = schedule.generateCurtainDuration(applianceId, status.substring(1, status.length).toInt())
                    curtainTcpString.append("" + iotArr[1] + status[0] + realDurtn)
                }
            }

            // Slots are concatenated fan, light, power in every branch. SCHEDULE sends them bare,
            // SCENE prefixes the code from MakeTcpMessage, and any other fromWhere leaves "null".
            when (fromWhere) {
                "SCHEDULE" -> tcpMessage = fanTcpString.toString() + lightTcpString + powerTcpString
                "SCENE" -> {
                    val eCode = MakeTcpMessage().getEncryptionCode(serialNumber)
                    tcpMessage = eCode + fanTcpString + lightTcpString + powerTcpString
                    Log.e("sceneReq", "tcpMessage:$tcpMessage")
                }
                "SCENE_CONTROLLER" -> {
                    val sb = StringBuilder()
                    // The curtain section, 'X' + curtain parts + 'a', is added only when the
                    // module record counts at least one curtain. Otherwise any gathered curtain
                    // parts are not sent.
                    if (serialNumber.contains("zdp") && moduleCountModel.curtains > 0) {
                        val macId = mDbManager.getMacIdForSerialNumber(serialNumber)
                        sb.append(macId)
                                .append(';')
                                .append(MakeTcpMessage().getEncryptionCode(serialNumber))
                                .append(fanTcpString)
                                .append(lightTcpString)
                                .append(powerTcpString)
                                .append('X')
                                .append(curtainTcpString)
                                .append('a')
                                .append('@')
                        tcpMessage = sb.toString()
                    } else {
                        val macId = mDbManager.getMacIdForSerialNumber(serialNumber)
                        sb.append(macId)
                                .append(';')
                                .append(MakeTcpMessage().getEncryptionCode(serialNumber))
                                .append(fanTcpString)
                                .append(lightTcpString)
                                .append(powerTcpString)
                                .append('@')
                        tcpMessage = sb.toString()
                    }

                    Log.e("savr==","srNum = "+serialNumber+" msg2 = "+tcpMessage)
                    Log.e("curt==", "generateFALIPMTcpMsg()  message = $tcpMessage")
                }
            }
        }
        return tcpMessage
    }

    //Converts a curtain percentage into a three digit duration
    fun generateCurtainDuration(applianceId: String, percentage: Int): String {

        // The stored full duration is a string parsed with toInt. The result is that duration
        // scaled by the percentage and truncated, so 40 percent of "25" gives 10.0 and then "010",
        // and 33 percent of "10" gives 3.3, written "003".
        val realDurtn = mDbManager.getCurtainDuration(applianceId)
        val finalDurtn = (percentage.toDouble() / 100.0f * realDurtn.toInt()).toInt()
        // %03d only sets a minimum width, so a duration of 1000 or more keeps all its digits and
        // the field grows past three characters.
        return String.format("%03d", finalDurtn)
    }

    //This is for curtain when we need to execute curtain from schedule this function convert the time duration and then return msg
    fun generateCurtainLocalMessage(serialNumber: String, appInfoList: ArrayList<String>): String {

        // An empty list returns an empty string, unlike the builders here that start from "null".
        var msgToSend = ""

        if (appInfoList.isNotEmpty() && appInfoList.size > 0) {

            // The prefix is the encrypt result for this serial number with its last character cut
            // off, built the same way as the other prefixes in this class.
            val encryptedCode = AESEncryption().encrypt(serialNumber, "stat")
            val eCode = encryptedCode.substring(0, encryptedCode.length - 1)

            val sb = StringBuilder(eCode)

            val msg2 = StringBuilder()

            // The body starts with "#%" and each curtain appends three parts. The "#%" counts
            // toward the length field.
            msg2.append("#%")

            //seperate the appName:status from ArrayList<String>
            for (i in appInfoList.indices) {
                val appStatus = appInfoList[i]
                val nameAndStatus = appStatus.split(":")

                val appName = nameAndStatus[0]    // appName
                val status = nameAndStatus[1]     // status

                // status is "<direction digit><percentage>", so "150" gives direction "1" and 50
                // percent. An empty status throws on substring.
                val statusNumber = status.substring(0,1) // this status is for up and down
                val percentage = status.substring(1, status.length) //from 1 index untill last character

                //getting predefined iotKey
                val iotKey = GetIotKey(mContext).generateIotKeyFromApplianceId(appName)

                //This is Tcp expression
                val msgForTcp = iotKey.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                msg2.append(msgForTcp[1] + statusNumber + generateCurtainDuration(appName, percentage.toInt()))
            }

            val message = msg2.toString()
            val messageLength = message.length

            //final msg to send
            val len = if (messageLength < 10) "0$messageLength" else "" + messageLength
            // Final layout is prefix, length, body, with no "@" terminator and no mac id.
            msgToSend = "" + sb + len + message

        }

        return msgToSend
    }

    /**
     * Counts '-' characters in msg, so "1-2-3" gives 2, and logs the count under the "sceneExe"
     * tag.
     */
    fun countDashes(msg: String): Int {
        var count = 0
        for (i in 0 until msg.length) {
            if (msg[i] == '-') {
                count++
            }
        }
        Log.d("sceneExe", "count==$count")
        return count
    }

    /**
     * Single-curtain form for the scene controller. It builds prefix, length and body in the same
     * order as generateCurtainLocalMessage, but wraps them as "<mac id>;...@".
     */
    fun generateCurtainLocalMessageForSceneCont(serialNumber: String, appId: String, appStatus: String): String {
        val encryptedCode = AESEncryption().encrypt(serialNumber, "stat")
        val eCode = encryptedCode.substring(0, encryptedCode.length - 1)

        val statusNumber = appStatus.substring(0, 1) // this status is for up and down
        val percentage = appStatus.substring(1, appStatus.length) // from 1 index untill last character

        // appliance index from the last two digits of the appliance id
        val appIndex = appId.substring(appId.length - 2)
        // The slot is written as a decimal index without padding: an id ending in "03" gives "2"
        // and one ending in "12" gives "11", which makes the body one character longer. This form
        // uses the index instead of a key character from GetIotKey.
        val appName = (appIndex.toInt() - 1).toString()
        // For example, an id ending "03", status "150" and a stored duration of "20" give the body
        // "#%2" + "1" + "010" = "#%21010".
        val msgForTcp = "#%" + appName + statusNumber + generateCurtainDuration(appId, percentage.toInt())

        //final msg to send
        val len = msgForTcp.length
        // Same two-digit minimum as the list version: the 7-character example body gives "07", so
        // the result is "<mac id>;<prefix>07#%21010@".
        val finalLen = if (len < 10) "0$len" else "" + len
        val msg2 = mDbManager.getMacIdForSerialNumber(serialNumber) + ";" + eCode + finalLen + msgForTcp + "@"
        Log.e("savr==", "srianlNum = $serialNumber msg2 =$msg2")

        return msg2
    }


}
