/*
 * Builds the text commands the app sends to devices for scenes, scene controllers and schedules.
 * It covers curtain positions, fan, light and power-module port maps, mood-light colours, AC
 * infrared codes, DTH key sequences and power codes for other remote-controlled appliances. The
 * generators read appliance data through one shared DatabaseManager, and most messages begin with
 * a serial-number string from AESEncryption. Where a generator takes fromWhere ("SCENE",
 * "SCHEDULE" or "SCENE_CONTROLLER") and whichMsg ("IOT" or "TCP"), those two values pick the final
 * layout. Scene-controller messages always take the form MAC id, ";", body, "@". The helpers
 * getTemp, getFan, getSwing and getChannelNumber turn status characters and appliance ids into
 * database lookup keys and channel prefixes.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.util.Log

import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.tcp.MakeTcpMessage

/**
 * The context is used only to build the DatabaseManager and the GetIotKey objects. Every method
 * keeps its work in locals, so one instance can build any number of messages in any order, and no
 * call depends on an earlier one.
 */
class BuildMessagesForSceneController(var mContext: Context) {

    /**
     * Created once per instance and shared by every lookup below: curtain duration, MAC id, module
     * port counts, appliance rows, raw IR data and length, carrier frequency and the DTH channel
     * list.
     */
    private val mDbManager: DatabaseManager = DatabaseManager(mContext)


    /**
     * Builds one curtain message for a whole list of curtains. Each entry must be "applianceId:"
     * followed by one status character and then a percentage, for example "id:1050". The result is
     * the trimmed encrypted prefix, a two-digit body length, then "#%" and one block per curtain.
     * An empty list returns the empty string, not the text "null" that other generators here use.
     */
    fun generateCurtainLocalMessage(serialNumber: String, appInfoList: ArrayList<String>): String {
        var localSceneControllerMsg: String = ""
        // An empty list skips the whole build and leaves the result as the empty string.
        if (appInfoList.isNotEmpty() && appInfoList.size > 0) {
            // This encrypted prefix comes from the serial number with the type "stat". Like every
            // AESEncryption result in this class, it is used without its final character.
            var msgStartPart = AESEncryption().encrypt(serialNumber, "stat")
            var mgID = msgStartPart.substring(0, msgStartPart.length - 1)
            var msgStartPart2 = StringBuilder(mgID)
            var mgSecondPart = "#%"
            for (i in 0 until appInfoList.size) {
                // Each entry must contain a colon. An entry without one makes status[1] throw
                // IndexOutOfBoundsException.
                var status = appInfoList[i].split(":")
                var appID = status[0]
                var appStatus = status[1]
                // The first status character is copied through unchanged. The rest must parse as
                // an integer percentage: "1050" gives statusVal "1" and curtainStatus "050", which
                // parses to 50. A status of one character leaves an empty string, and parseInt
                // then throws.
                var statusVal = appStatus.substring(0, 1)
                var curtainStatus = appStatus.substring(1, appStatus.length)
                // A new GetIotKey is made for each entry. Only the second character of the key it
                // generates goes into the message.
                var iotGenKeyObj = GetIotKey(mContext)
                var IOTKeyApp = iotGenKeyObj.generateIotKeyFromApplianceId(appID)
                // The "(?!^)" lookahead matches between every pair of characters, so "ABC" becomes
                // A, B, C. Kotlin's split also yields a trailing empty string, and dropLastWhile
                // removes it. The key must be at least two characters long, or splitIot[1] throws.
                var splitIot = IOTKeyApp.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                // Each block is the key character, the status character and the duration. With
                // durations under 1000, every block is exactly five characters long.
                var mgContPart = splitIot[1] + statusVal + generateCurtainDuration(
                    appID,
                    Integer.parseInt(curtainStatus)
                )
                // Blocks are appended in list order, so the device sees curtains in the order the
                // caller listed them.
                mgSecondPart += mgContPart
            }

            // The length counts "#%" plus all the blocks. For example, two curtains give 2 + 5 + 5
            // = 12, and one curtain gives 7.
            var strLength = mgSecondPart.length

            var localMgLen = ""
            // A single-digit length is padded with a leading zero, so 7 becomes "07". Lengths of
            // 100 or more come out as three digits.
            if (strLength < 10) {
                localMgLen = "0$strLength"
            } else {
                localMgLen = strLength.toString()
            }
            // The length sits between the prefix and the body, so it must be computed after every
            // block has been appended.
            localSceneControllerMsg = msgStartPart2.append(localMgLen).append(mgSecondPart).toString()
        }
        return localSceneControllerMsg

    }

    /**
     * Turns a percentage into the three-digit duration field. It reads the appliance's stored
     * duration as a string, parses it, multiplies it by status/100 and truncates toward zero. For
     * example, duration "30" and status 50 give 15, returned as "015". Status 33 with duration 10
     * gives 3.3, truncated to 3, returned as "003". A stored value that is not an integer makes
     * parseInt throw NumberFormatException.
     */
    fun generateCurtainDuration(applianceId: String, status: Int): String {
        var curtainDurationStatus: Int
        var duration = Integer.parseInt(mDbManager.getCurtainDuration(applianceId))
        // Dividing a Double by a Float gives a Double, so the fraction is kept until toInt drops
        // it. Results of 1000 or more, possible when the stored duration is large or status
        // exceeds 100, grow past three digits.
        var curtainPercentageDuration =
            (status.toDouble() / 100f * duration).toInt()
        curtainDurationStatus = curtainPercentageDuration
        // %03d pads to at least three digits but never cuts a longer number.
        return String.format("%03d", curtainDurationStatus)
    }

    /**
     * Builds the scene-controller message for one curtain. appStatus uses the same layout as in
     * generateCurtainLocalMessage. The port field is the last two characters of appId as an
     * integer minus one, so an id ending "03" gives "2". For example, appStatus "1050" with a
     * stored duration of 30 gives the body "#%21015". Its length is 7, written "07", and the whole
     * message is the MAC id, ";", prefix, "07", that body and "@".
     */
    fun generateCurtainLocalMessageForSceneCont(
        serialNumber: String,
        appId: String,
        appStatus: String
    ): String {
        // The same "stat" prefix as in generateCurtainLocalMessage, with its last character
        // dropped here as well.
        var msgStartPart = AESEncryption().encrypt(serialNumber, "stat")
        msgStartPart = msgStartPart.substring(0, msgStartPart.length - 1)
        var statusVal = appStatus.substring(0, 1)
        var curtainStatus = appStatus.substring(1, appStatus.length)
        var msgSecondPart = ""
        msgSecondPart = "#%"
        // The port is taken from the id, not from GetIotKey as in the list version. Ports above 10
        // give two digits, which lengthens the body by one character. That extra character is
        // still counted, because the length is measured after assembly.
        var msgContPart =
            (Integer.parseInt(appId.substring(appId.length - 2)) - 1).toString() + statusVal +
                    generateCurtainDuration(appId, Integer.parseInt(curtainStatus))

        msgSecondPart = "$msgSecondPart$msgContPart"
        // The length covers only "#%" and the block. The MAC id, the prefix and the closing "@"
        // are added afterwards and are not counted.
        var strLength = msgSecondPart.length

        var localMgLen = if (strLength < 10) {
            "0$strLength"
        } else {
            strLength.toString()
        }
        // The order of the parts is fixed: MAC id, ";", encrypted prefix, two-digit length, body,
        // "@". The MAC id comes from the serial-number lookup in DatabaseManager.
        msgSecondPart =
            mDbManager.getMacIdForSerialNumber(serialNumber) + ";" + msgStartPart + localMgLen + msgSecondPart + "@"
        // Logged at error level under the tag "savr==", as the other scene-controller builders in
        // this class do.
        Log.e("savr==", "srianlNum = $serialNumber  msg2 =$msgSecondPart")
        return msgSecondPart

    }

    /**
     * Builds a fan, light and power-module port map for one device. It starts three strings of
     * "a", one character per port, sized from getModuleType, then overwrites the character at each
     * requested port. Entries must be "applianceId:value", and the port index is the id's last two
     * digits minus one. It returns the text "null" when the list is empty or fromWhere is none of
     * the three handled values.
     */
    fun generateFALIPMTcpMsg(
        serialNumber: String,
        reqAppStatusList: ArrayList<String>,
        fromWhere: String
    ): String {
        // The text "null", not a Kotlin null, is what callers get when nothing is built.
        var tcpMessage = "null"
        var brightness: Int = 0
        var alphabet: Char
        if (reqAppStatusList.size > 0) {
            var fan: StringBuilder
            var light: StringBuilder
            var pm: StringBuilder
            // This lookup gives the port counts of the module for the serial number. A requested
            // port at or beyond that count makes setCharAt throw StringIndexOutOfBoundsException.
            var portNumberList = mDbManager.getModuleType(serialNumber)
            // Unrequested ports stay "a". For example, two fans, three lights and one module start
            // as "aa", "aaa" and "a".
            fan = StringBuilder("a".repeat(portNumberList.fans))
            light = StringBuilder("a".repeat(portNumberList.lights))
            pm = StringBuilder("a".repeat(portNumberList.powerModules))
            for (i in 0 until reqAppStatusList.size) {

                var allStatus = reqAppStatusList[i].split(":")
                var appStatus = allStatus[1]
                var appID = allStatus[0]
                var appPort = appID.substring(appID.length - 2)
                // An id ending "01" maps to index 0. Non-numeric last characters make parseInt
                // throw NumberFormatException.
                var intPort = Integer.parseInt(appPort) - 1
                // Light and dimmer values are parsed as an integer brightness. The first character
                // that FanDimmValueConverter returns for "tcp" is stored at the port. A
                // non-numeric value throws NumberFormatException. The three prefix checks are
                // separate ifs, so an id matching none of them leaves all maps unchanged.
                if (appID.startsWith("LI") || appID.startsWith("DL")) {
                    brightness = Integer.parseInt(appStatus)
                    val randomIndirectIndex = FanDimmValueConverter().getDimmSendValFromProg(
                        brightness, "tcp"
                    )
                    alphabet = randomIndirectIndex[0]
                    light.setCharAt(intPort, alphabet)
                }
                // Fan and power-module values keep only their first character, so a fan entry with
                // value "3" on port 02 turns "aa" into "a3". An empty value makes appStatus[0]
                // throw.
                if (appID.startsWith("FA")) {
                    fan.setCharAt(intPort, appStatus[0])

                }
                if (appID.startsWith("PM")) {
                    pm.setCharAt(intPort, appStatus[0])
                }
            }
            // All three cases write the maps in the order fan, light, module. SCENE puts the
            // encryption code from MakeTcpMessage in front. SCENE_CONTROLLER also puts the MAC id
            // and ";" before that code and "@" at the end. SCHEDULE sends the bare maps.
            when (fromWhere) {
                "SCENE" -> {
                    var encryptionCode =
                        MakeTcpMessage().getEncryptionCode(serialNumber).toString()
                    tcpMessage = encryptionCode + fan + light + pm
                    Log.e("sceneReq", "tcpMessage:" + tcpMessage)
                }
                "SCENE_CONTROLLER" -> {
                    var encryptionCode =
                        mDbManager.getMacIdForSerialNumber(serialNumber) + ";" + MakeTcpMessage().getEncryptionCode(
                            serialNumber
                        ).toString()
                    tcpMessage = encryptionCode + fan + light + pm + "@"
                    Log.e("savr==", "srNum = " + serialNumber + " msg2 = " + tcpMessage)
                }
                "SCHEDULE" -> {
                    tcpMessage = fan.toString() + light + pm
                }
            }
        }
        return tcpMessage
    }

    /**
     * Builds a mood-light colour message. status is "0", or "1,r,g,b" with each component padded
     * to three digits. SCENE and SCENE_CONTROLLER build a TCP form, the trimmed "colr" prefix plus
     * "#%C" and the colours ending in ".", and an IoT form "rrr,ggg,bbb". SCHEDULE builds "#%C
     * rrr,ggg,bbb@" and "[#%C]<rrr,ggg,bbb>". For example, "1,5,120,255" gives the IoT form
     * "005,120,255".
     */
    fun generateMessageForMDLGroup(
        serialNumber: String, status: String,
        whichMsg: String, fromWhere: String
    ): String {
        // The prefix is only placed in the SCENE and SCENE_CONTROLLER TCP forms. Schedule forms
        // leave it out.
        var fTagCode = AESEncryption().encrypt(serialNumber, "colr")
        var trimmedFTagCode = fTagCode.substring(0, fTagCode.length - 1)

        var msgToSend = ""
        var moodLightMsgTcp = ""
        var moodLightMsgIOT = ""

        if (status.isNotEmpty()) {
            // data[0] picks the branch. The "1" branch needs at least four comma-separated parts,
            // and a non-numeric component makes toInt throw NumberFormatException. Any other first
            // value builds neither form, so both stay empty strings.
            var data = status.split(",")
            var statusNumber = data[0]

            if (statusNumber == "0") {

                when (fromWhere) {
                    "SCENE", "SCENE_CONTROLLER" -> {
                        // The zero case sends 000 for all three channels in the same padded layout
                        // as a colour.
                        moodLightMsgTcp = "$trimmedFTagCode#%C" +
                                "000" + "," +
                                "000" + "," +
                                "000" + "."
                        Log.d("sceneExe", "MDL TCP MSG==$moodLightMsgTcp")

                        moodLightMsgIOT = "000,000,000"
                        Log.d("sceneExe", "MDL IOT Msg==$moodLightMsgIOT")
                        msgToSend = moodLightMsgIOT

                    }
                    "SCHEDULE" -> {
                        // In the schedule forms, a space separates "#%C" from the colours, and the
                        // TCP form closes with "@" instead of ".".
                        moodLightMsgTcp = "#%C" + " " +
                                "000" + "," +
                                "000" + "," +
                                "000" + "@"
                        Log.e("schedule", "moodLightMsgTcp==$moodLightMsgTcp")

                        // This schedule IoT zero form uses unpadded "0,0,0", unlike the padded
                        // "000" used in every other zero and colour form.
                        msgToSend = "[#%C]<" + "0,0,0" + '>'
                        Log.e("schedule", "msgToSend==$msgToSend")

                    }
                }
            } else if (statusNumber == "1") {

                var red = data[1]
                var green = data[2]
                var blue = data[3]

                // "5" becomes "005", and values above 999 keep all their digits, so the fields are
                // only fixed-width for 0 to 999.
                var redVal = String.format("%03d", red.toInt())
                var greenVal = String.format("%03d", green.toInt())
                var blueVal = String.format("%03d", blue.toInt())

                when (fromWhere) {

                    "SCENE", "SCENE_CONTROLLER" -> {
                        moodLightMsgTcp = trimmedFTagCode + "#%C" + redVal + "," + greenVal + "," + blueVal + "."
                        Log.d("sceneExe", "MDL TCP MSG==$moodLightMsgTcp")

                        moodLightMsgIOT = "$redVal,$greenVal,$blueVal"
                        Log.d("sceneExe", "MDL IOT Msg==$moodLightMsgIOT")
                        msgToSend = moodLightMsgIOT
                    }

                    "SCHEDULE" -> {
                        moodLightMsgTcp = "#%C $redVal,$greenVal,$blueVal@"
                        Log.e("schedule", "moodLightMsgTcp==$moodLightMsgTcp")

                        msgToSend = "[#%C]<$redVal,$greenVal,$blueVal>"
                        Log.e("schedule", "msgToSend==$msgToSend")
                    }
                }
            }

            // SCENE_CONTROLLER ignores whichMsg and always wraps the TCP form, so the result ends
            // in ".@". With an unrecognised first status value it still returns the MAC id, ";"
            // and "@" around an empty body.
            if (fromWhere == "SCENE_CONTROLLER") {
                var sceneControllerMsg =
                    mDbManager.getMacIdForSerialNumber(serialNumber) + ";" + moodLightMsgTcp + "@"
                Log.e("savr==", "srNum = " + serialNumber + "  msg2 = " + sceneControllerMsg)
                return sceneControllerMsg

            } else {
                // For every other fromWhere, whichMsg picks the form, and any value besides "IOT"
                // or "TCP" falls through to the text "null". An unknown fromWhere leaves both
                // forms empty, so "IOT" or "TCP" then returns "".
                when (whichMsg) {
                    "IOT" -> {
                        return msgToSend
                    }
                    "TCP" -> {
                        return moodLightMsgTcp
                    }
                }
            }
        }
        return "null"
    }

    /**
     * Builds an AC infrared message. It looks up the brand and codeset for applianceId, then the
     * carrier frequency, then raw code data chosen from status "digits:layout". The layout name,
     * such as T1C1 or T3C3, decides which digits mean power, temperature, fan and swing. Settings
     * a layout lacks are passed to the lookups as the text "null". It returns the text "null" for
     * an empty status or an unmatched fromWhere or whichMsg.
     */
    fun generateMsgForAC(
        serialNumber: String, applianceId: String, status: String,
        whichMsg: String, fromWhere: String
    ): String {
        // The appliance row is read before the status check, so an empty status still costs these
        // lookups. appObj.serialNumber is used later for the scene-controller MAC id.
        val appObj = mDbManager.getAppliance(applianceId)
        val brand = appObj.brand
        val codeset = appObj.codeset
        val frequency = mDbManager.getFrequency("AC", brand, codeset)

        // These lateinit locals are read only inside the branch that assigns them. Reading one on
        // another path would throw UninitializedPropertyAccessException.
        lateinit var msgToSend: String
        var scheduleRawCode = ""
        var scheduleRawCodeLength = ""

        lateinit var acValue: String
        lateinit var applName: String
        lateinit var temp: String
        lateinit var fan: String
        lateinit var swing: String
        var channelNumber: String

        // && binds tighter than ||, so any "WR" id gets a channel. A "WL" id gets one only when
        // checkIfanyWRPresentForWL is true for the serial number. Every other id gets the text
        // "null", which later means no channel prefix.
        channelNumber =
            if (applianceId.startsWith("WR") || applianceId.startsWith("WL") && mDbManager.checkIfanyWRPresentForWL(
                    serialNumber
                )
            ) {
                getChannelNumber(applianceId)

            } else {
                "null"

            }

        if (status.isNotEmpty()) {
            // status must contain ":", or msg[1] throws. The part before the colon is split into
            // single characters in the same way as the curtain key.
            var msg = status.split(":")
            var acStatus = msg[0]
            applName = msg[1]

            val acStatusList = acStatus.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            when (applName) {

                "T1C1" -> {  // power off, or power on with temperature, fan and swing
                    // Status "0" uses the fixed key "AC OFF". A first digit other than "0" or "1"
                    // leaves both raw-data strings empty.
                    if (acStatusList[0] == "0") {
                        acValue = "AC OFF"
                        scheduleRawCodeLength =
                            mDbManager.getRawDataLength("AC", brand, codeset, acValue)
                        scheduleRawCode = mDbManager.getRawData("AC", brand, codeset, acValue)
                    } else if (acStatusList[0].equals("1")) {
                        // Temperature takes two digits and fan and swing one each. For example,
                        // "12431" gives power 1, "temp 24", "FAN 3" and "SWING ON". A status
                        // shorter than five characters throws ArrayIndexOutOfBoundsException.
                        acValue = acStatusList[1].toString() + acStatusList[2].toString()
                        temp = getTemp(acValue)
                        acValue = acStatusList[3].toString()
                        fan = getFan(acValue)
                        acValue = acStatusList[4].toString()
                        swing = getSwing(acValue)
                        // The length and the code come from two separate lookups with the same
                        // arguments. They must match for the length field to describe the code
                        // that follows it.
                        scheduleRawCodeLength = mDbManager.getRawDataLengthForAc(
                            brand,
                            codeset, temp, fan, swing
                        )
                        scheduleRawCode = mDbManager.getRawDataForAc(brand, codeset, temp, fan, swing)
                    }
                }
                "T2C1", "T3C1", "T4C1" -> {   // plain power on / power off
                    if (acStatusList[0].equals("0")) {
                        acValue = "AC OFF"
                        scheduleRawCodeLength =
                            mDbManager.getRawDataLength("AC", brand, codeset, acValue)
                        scheduleRawCode = mDbManager.getRawData("AC", brand, codeset, acValue)
                    } else if (acStatusList[0].equals("1")) {
                        // These layouts carry no settings, so "AC ON" and "AC OFF" are looked up
                        // by name, like other fixed keys.
                        acValue = "AC ON"
                        scheduleRawCodeLength =
                            mDbManager.getRawDataLength("AC", brand, codeset, acValue)
                        scheduleRawCode = mDbManager.getRawData("AC", brand, codeset, acValue)
                    }
                }
                "T2C2" -> {  // temperature from the first two digits, fan from the third
                    // For example, "243" gives "temp 24" and "FAN 3". Swing is passed as the text
                    // "null".
                    acValue = acStatusList[0] + acStatusList[1]
                    temp = getTemp(acValue)
                    acValue = acStatusList[2].toString()
                    fan = getFan(acValue)
                    scheduleRawCodeLength =
                        mDbManager.getRawDataLengthForAc(brand, codeset, temp, fan, "null")
                    scheduleRawCode = mDbManager.getRawDataForAc(brand, codeset, temp, fan, "null")
                }
                "T2C3", "T3C4" -> {  // swing only
                    // Only the first character is read. Anything other than "0" or "1" gives an
                    // empty swing key, which is passed to the lookup unchanged.
                    swing = getSwing(acStatusList[0].toString())
                    scheduleRawCodeLength =
                        mDbManager.getRawDataLengthForAc(brand, codeset, "null", "null", swing)
                    scheduleRawCode = mDbManager.getRawDataForAc(
                        brand,
                        codeset, "null", "null", swing
                    )
                }
                "T3C2" -> { // temperature only
                    acValue = acStatusList[0] + acStatusList[1]
                    temp = getTemp(acValue)
                    scheduleRawCodeLength =
                        mDbManager.getRawDataLengthForAc(brand, codeset, temp, "null", "null")
                    scheduleRawCode =
                        mDbManager.getRawDataForAc(brand, codeset, temp, "null", "null")

                }
                "T3C3" -> {  // fan only
                    acValue = acStatusList[0].toString()
                    fan = getFan(acValue)
                    scheduleRawCodeLength =
                        mDbManager.getRawDataLengthForAc(brand, codeset, "null", fan, "null")
                    scheduleRawCode =
                        mDbManager.getRawDataForAc(brand, codeset, "null", fan, "null")

                }
                "T4C2" -> {
                    // In this layout fan comes first and swing second, and temperature is passed
                    // as the text "null".
                    acValue = acStatusList[0].toString()
                    fan = getFan(acValue)
                    swing = getSwing(acStatusList[1].toString())
                    scheduleRawCodeLength =
                        mDbManager.getRawDataLengthForAc(brand, codeset, "null", fan, swing)
                    scheduleRawCode =
                        mDbManager.getRawDataForAc(brand, codeset, "null", fan, swing)

                }
            }

            // The "rawc" prefix starts the TCP header. generateMsgForTV_HT_PJ_DVD uses the same
            // type.
            var encryptionType = "rawc"
            var embeddedEncryptedPart = AESEncryption().encrypt(serialNumber, encryptionType)
            embeddedEncryptedPart = embeddedEncryptedPart.substring(0, embeddedEncryptedPart.length - 1)

            var tcpMsg: StringBuilder = StringBuilder(embeddedEncryptedPart)
            // A two-character length gets a zero after "#%O", so "85" becomes "#%O085". A
            // three-character length goes in as it is. Any other length, including the empty
            // string when no branch matched, adds neither the channel nor the marker, and the
            // frequency then follows the prefix directly.
            when {
                scheduleRawCodeLength.length == 2 -> {
                    if (channelNumber != "null") {
                        tcpMsg.append(channelNumber)
                    }
                    tcpMsg.append("#%O0")
                    tcpMsg.append(scheduleRawCodeLength)
                }
                scheduleRawCodeLength.length == 3 -> {
                    if (channelNumber != "null") {
                        tcpMsg.append(channelNumber)
                    }
                    tcpMsg.append("#%O")
                    tcpMsg.append(scheduleRawCodeLength)
                }
            }
            // tempSt is the TCP header: prefix, optional channel, "#%O", three-digit length,
            // frequency.
            val tempSt = tcpMsg.append(frequency).toString()
            // The leading space is part of every TCP and scene-controller form that places the raw
            // code after a separator.
            val rawDataMsg = " $scheduleRawCode"

            // The IoT header repeats the same length field without the prefix or the channel. The
            // channel, when present, goes in front of the brackets instead.
            var rawCode = StringBuilder("#%O")
            when {
                scheduleRawCodeLength.length == 2 -> {
                    rawCode.append("0")
                    rawCode.append(scheduleRawCodeLength)
                }
                scheduleRawCodeLength.length == 3 -> {
                    rawCode.append(scheduleRawCodeLength)
                }
            }
            val iotCode = "$rawCode$frequency"

            // Output layouts: SCENE "TCP" is the header, "@", then the spaced raw code. SCENE
            // "IOT" is [channel][header]<raw>0. SCHEDULE "TCP" is the header, a space, the spaced
            // raw code and "@", so two spaces separate them. SCHEDULE "IOT" matches SCENE without
            // the trailing "0". SCENE_CONTROLLER ignores whichMsg.
            when (fromWhere) {

                "SCENE" -> {

                    when (whichMsg) {
                        "TCP" -> {
                            return (tempSt + "@"
                                    + rawDataMsg)
                        }
                        "IOT" -> {
                            return if (channelNumber != "null") {
                                channelNumber + ('[') + iotCode + "]" +
                                        "<" + (scheduleRawCode) + ">" + "0"
                            } else {
                                "[" + iotCode + "]" + "<" +
                                        (scheduleRawCode) + ">" + "0"
                            }
                        }


                    }
                }

                "SCHEDULE" -> {
                    when (whichMsg) {
                        "TCP" -> {
                            return (tempSt + " " + rawDataMsg + "@")
                        }
                        "IOT" -> {
                            msgToSend = if (channelNumber != "null") {
                                channelNumber + ('[') + iotCode + "]" +
                                        "<" + (scheduleRawCode) + '>'
                            } else {
                                "[" + iotCode + "]" + "<" +
                                        (scheduleRawCode) + '>'
                            }
                            return msgToSend
                        }

                    }
                }
                "SCENE_CONTROLLER" -> {
                    // The MAC id is looked up from the appliance row's serial number, not from the
                    // serialNumber parameter. Fields are separated by ";" and the message ends
                    // with "@".
                    var sceneControllerMsg =
                        mDbManager.getMacIdForSerialNumber(appObj.serialNumber) + ";" +
                                tempSt + ";" + rawDataMsg + "@"
                    Log.e(
                        "savr==", "appId = " + appObj.applianceId + " appName = "
                                + appObj.applianceName + " msg2 =" + sceneControllerMsg
                    )
                    return sceneControllerMsg
                }
            }
        }
        return "null"
    }

    /**
     * Maps "0" and "1" to the swing keys used in raw-data lookups. Any other input returns "",
     * which callers pass on unchanged.
     */
    fun getSwing(swing: String): String {
        var swingTrimmedMsg: String = ""
        when {
            swing.equals("0") -> {
                swingTrimmedMsg = "SWING OFF"
            }
            swing.equals("1") -> {
                swingTrimmedMsg = "SWING ON"
            }
        }
        return swingTrimmedMsg
    }

    /**
     * "0" gives the automatic fan key and "1" to "3" give numbered speeds. Anything else returns
     * "".
     */
    fun getFan(fan: String): String {
        var fanTrimmedMsg: String = ""
        when {
            fan == "0" -> {
                fanTrimmedMsg = "FAN AUTO"
            }
            fan.equals("1") -> {
                fanTrimmedMsg = "FAN 1"
            }
            fan.equals("2") -> {
                fanTrimmedMsg = "FAN 2"
            }
            fan.equals("3") -> {
                fanTrimmedMsg = "FAN 3"
            }
        }
        return fanTrimmedMsg
    }

    /**
     * The two temperature digits follow a fixed word, so "24" gives "temp 24". No range is checked
     * here.
     */
    fun getTemp(temp: String): String {
        return "temp $temp"
    }


    /**
     * Builds a DTH set-top-box key-sequence message in three parallel strings. startCode is the
     * IoT header and starts with "!^f". dthOrderRun is the TCP header: the trimmed "filc" prefix,
     * an optional channel, "!^f", then codes. dthOrder is a run of "DTH/brand/codeset/KEY!"
     * tokens. Status "0" and a lone "1" select fixed sequences. "1" followed by a channel number
     * and " - " selects a sequence that keys in that channel. Brand checks on the short brand name
     * choose the opening keys.
     */
    fun generateMsgForDTH(
        serialNumber: String, applianceId: String, status: String,
        whichMsg: String, fromWhere: String
    ): String {

        var dthChannel = ""
        var numbrOfChannelDTH = 0
        var startCode: StringBuilder
        var dthOrder: StringBuilder
        var dthOrderRun: StringBuilder

        if (status.isNotEmpty()) {

            // The brand and codeset read here go into every key token, and the brand also selects
            // the channel list used for padding.
            val appObj = mDbManager.getAppliance(applianceId)
            val brand = appObj.brand
            val codeset = appObj.codeset

            // The short brand name is used both inside every token and in the prefix checks below.
            var formattedBrandName = CutshortUtil.cutShortBrand(brand)
            var rawPart = ""
            var tcpMsg = ""
            var msgToSend = ""

            // The channel rule is the same as in generateMsgForAC: any "WR" id, or a "WL" id when
            // checkIfanyWRPresentForWL holds.
            var channelNumber =
                if (applianceId.startsWith("WR") || applianceId.startsWith("WL")
                    && mDbManager.checkIfanyWRPresentForWL(serialNumber)
                ) {
                    getChannelNumber(applianceId)
                } else {
                    "null"
                }

            var encryptionType = "filc"
            var embeddedEncryptedPart = AESEncryption().encrypt(serialNumber, encryptionType)
            embeddedEncryptedPart = embeddedEncryptedPart.substring(0, embeddedEncryptedPart.length - 1)

            val tcpModeToSend = "!^f"
            // IoT order, raw key sequence and TCP header
            startCode = StringBuilder(tcpModeToSend)
            dthOrder = StringBuilder()
            dthOrderRun = StringBuilder(embeddedEncryptedPart)

            // The channel goes before "!^f" in the TCP header. In the IoT form it goes in front of
            // the brackets instead.
            if (channelNumber != "null") {
                dthOrderRun.append(channelNumber)
            }
            dthOrderRun.append(tcpModeToSend)

            // Only s[0] is read. It picks among the fixed sequences and the channel sequence.
            val s = status.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // The brand checked first gets two opening keys, the brand checked second gets two
            // different keys, and any other brand gets a single POWER key. The codes appended to
            // startCode are then appended to dthOrderRun in a second brand check, so both headers
            // carry them.
            if (s[0] == "0") {

                if (formattedBrandName.startsWith("TATA")) {
                    startCode.append("02")
                    startCode.append("300400")
                    dthOrder.append("DTH/")
                    dthOrder.append("$formattedBrandName/")
                    dthOrder.append("$codeset/")
                    dthOrder.append("TV!")
                    dthOrder.append("DTH/")
                    dthOrder.append("$formattedBrandName/")
                    dthOrder.append("$codeset/")
                    dthOrder.append("POWER!")
                } else if (formattedBrandName.startsWith("AIRT")) {
                    startCode.append("02")
                    startCode.append("500300")
                    dthOrder.append("DTH/")
                    dthOrder.append("$formattedBrandName/")
                    dthOrder.append("$codeset/")
                    dthOrder.append("EXIT!")
                    dthOrder.append("DTH/")
                    dthOrder.append("$formattedBrandName/")
                    dthOrder.append("$codeset/")
                    dthOrder.append("POWER1!")
                } else {
                    startCode.append("01")
                    startCode.append("500300")
                    dthOrder.append("DTH/")
                    dthOrder.append("$formattedBrandName/")
                    dthOrder.append("$codeset/")
                    dthOrder.append("POWER!")
                }

                if (formattedBrandName.startsWith("TATA")) {
                    dthOrderRun.append("02")
                    dthOrderRun.append("300400")
                } else if (formattedBrandName.startsWith("AIRT")) {
                    dthOrderRun.append("02")
                    dthOrderRun.append("500300")
                } else {
                    dthOrderRun.append("01")
                    dthOrderRun.append("500300")
                }
                // rawPart starts with a space, so it can follow the header directly in every
                // output layout.
                tcpMsg = dthOrderRun.toString()
                rawPart = " $dthOrder"
                // The IoT form is [channel][header]<tokens>0, the same bracket layout the AC and
                // power-code builders use.
                msgToSend = if (channelNumber != "null") {
                    channelNumber + "[" + startCode + "]<" + dthOrder + ">0"
                } else {
                    "[" + startCode + "]<" + dthOrder + ">0"
                }

            } else if (s[0] == "1") {

                if ((status.length) == 1) {  // means for Power ON

                    startCode.append("01")
                    if (formattedBrandName.startsWith("TATA")) {
                        startCode.append("01")
                        startCode.append("300400")
                        dthOrder.append("DTH/")
                        dthOrder.append("$formattedBrandName/")
                        dthOrder.append("$codeset/")
                        dthOrder.append("TV!")
                    } else if (formattedBrandName.startsWith("AIRT")) {
                        startCode.append("02")
                        startCode.append("500300")
                        dthOrder.append("DTH/")
                        dthOrder.append("$formattedBrandName/")
                        dthOrder.append("$codeset/")
                        dthOrder.append("EXIT!")
                        dthOrder.append("DTH/")
                        dthOrder.append("$formattedBrandName/")
                        dthOrder.append("$codeset/")
                        dthOrder.append("POWER1!")
                    } else {
                        startCode.append("01")
                        startCode.append("500300")
                        dthOrder.append("DTH/")
                        dthOrder.append("$formattedBrandName/")
                        dthOrder.append("$codeset/")
                        dthOrder.append("POWER!")
                    }

                    if (formattedBrandName.startsWith("TATA")) {
                        dthOrderRun.append("01")
                        dthOrderRun.append("300400")
                    } else if (formattedBrandName.startsWith("AIRT")) {
                        dthOrderRun.append("02")
                        dthOrderRun.append("500300")
                    } else {
                        dthOrderRun.append("01")
                        dthOrderRun.append("500300")
                    }
                    tcpMsg = dthOrderRun.toString()
                    rawPart = " $dthOrder"
                    msgToSend = if (channelNumber != "null") {
                        channelNumber + "[" + startCode + "]<" + dthOrder + ">0"
                    } else {
                        "[" + startCode + "]<" + dthOrder + ">0"
                    }

                } else {

                    // means DTH Prog
                    var numbr = status.split(" - ")
                    // For example, status "1123 - Name" splits on " - " to "1123", and
                    // substring(1) drops the leading "1" to leave "123". Without " - ", the whole
                    // remainder becomes the channel.
                    dthChannel = numbr[0]
                    dthChannel = dthChannel.substring(1, dthChannel.length)

                    // Every entry must parse as an integer, or toInt throws NumberFormatException.
                    // Only the largest value is kept.
                    val numberlist = mDbManager.getDthChannelNumberList(brand)

                    for (i in 0 until numberlist.size) {     // --> this logic gives the highest number channel
                        if (numberlist[i].toInt() > numbrOfChannelDTH) {
                            numbrOfChannelDTH = numberlist[i].toInt()
                        }
                    }
                    numbrOfChannelDTH =
                        numbrOfChannelDTH.toString().length //---> gives no of digits of the channel number
                    // The channel is split into single digits in the same way as the curtain key
                    // and the AC status.
                    var channelDigits = dthChannel.split("(?!^)".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()

                    // leading "0" keys pad the channel number up to the highest channel's digit count
                    when (dthChannel.length) {
                        // Each case pairs the channel's length with the digit count of the highest
                        // channel. Each pair appends opening keys, then enough "0" keys to reach
                        // that count, then the channel digits. For example, channel "7" with a
                        // highest channel of three digits sends two zero keys before "7".
                        1 -> {
                            when (numbrOfChannelDTH) {
                                2 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("03")
                                        dthOrderRun.append("03")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName.startsWith("AIRT")) {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("03")
                                        dthOrderRun.append("03")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    // One pad zero makes a one-digit channel two digits long.
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    // Other brands send each digit as it is. A short brand name
                                    // exactly equal to the second-checked prefix pairs equal
                                    // neighbours, so "112" sends "1!", "1Z!", "2!" and "111" sends
                                    // "1!", "1Z!", "1!". After a pair, the index moves forward by
                                    // two.
                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            // a repeated digit is sent with the "Z" key the second time
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                                // A one-digit channel padded to three digits needs two zero keys.
                                3 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName.startsWith("AIRT")) {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    // With the exact second brand, the second pad zero is sent as
                                    // "0Z!". This follows the repeated-digit rule used in the
                                    // digit loop.
                                    dthOrder.append("DTH/")
                                    if (formattedBrandName == "AIRT") {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0Z!")
                                    } else {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0!")
                                    }

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                                // Three pad zeros bring a one-digit channel to four digits. With
                                // the exact second brand they are sent as "0!", "0Z!", "0!".
                                4 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName.startsWith("AIRT")) {
                                        startCode.append("06")
                                        dthOrderRun.append("06")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    dthOrder.append("DTH/")
                                    if (formattedBrandName == "AIRT") {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0Z!")
                                    } else {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0!")
                                    }

                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                            }
                        }
                        // Two-digit channels get no pad for a two-digit highest channel, one zero
                        // for three digits and two zeros for four. In this case the second-brand
                        // opening check uses exact equality instead of startsWith.
                        2 -> {
                            when (numbrOfChannelDTH) {
                                2 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("03")
                                        dthOrderRun.append("03")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName == "AIRT") {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("03")
                                        dthOrderRun.append("03")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }

                                    // No padding at this length, so the loop sends the two channel
                                    // digits straight after the opening keys.
                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                                // One pad zero brings a two-digit channel to three digits.
                                3 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName.startsWith("AIRT")) {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                                4 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName == "AIRT") {
                                        startCode.append("06")
                                        dthOrderRun.append("06")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    // The second pad zero becomes "0Z!" for the exact second
                                    // brand, the same as in the one-digit case.
                                    dthOrder.append("DTH/")
                                    if (formattedBrandName == "AIRT") {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0Z!")
                                    } else {
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("0!")
                                    }

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                            }
                        }
                        // Three-digit channels get no pad for a three-digit highest channel and
                        // one zero for four.
                        3 -> {
                            when (numbrOfChannelDTH) {
                                3 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName == "AIRT") {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("04")
                                        dthOrderRun.append("04")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                                // The single pad zero is plain "0!" for every brand, because it
                                // has no repeated zero before it to pair with.
                                4 -> {
                                    if (formattedBrandName.startsWith("TATA")) {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("TV!")
                                    } else if (formattedBrandName == "AIRT") {
                                        startCode.append("06")
                                        dthOrderRun.append("06")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("EXIT!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER1!")
                                    } else {
                                        startCode.append("05")
                                        dthOrderRun.append("05")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append("POWER!")
                                    }
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("0!")

                                    var digitIndex = 0
                                    while (digitIndex < channelDigits.size) {
                                        if (formattedBrandName != "AIRT") {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                            digitIndex++
                                        } else {
                                            dthOrder.append("DTH/")
                                            dthOrder.append("$formattedBrandName/")
                                            dthOrder.append("$codeset/")
                                            dthOrder.append(channelDigits[digitIndex] + "!")
                                        }
                                        digitIndex++
                                    }
                                }
                            }
                        }
                        // Four-digit channels are handled only when the highest channel also has
                        // four digits, so no pad keys are added.
                        4 -> {
                            if (numbrOfChannelDTH == 4) {
                                if (formattedBrandName.startsWith("TATA")) {
                                    startCode.append("05")
                                    dthOrderRun.append("05")
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("TV!")
                                } else if (formattedBrandName == "AIRT") {
                                    startCode.append("06")
                                    dthOrderRun.append("06")
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("EXIT!")
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("POWER1!")
                                } else {
                                    startCode.append("05")
                                    dthOrderRun.append("05")
                                    dthOrder.append("DTH/")
                                    dthOrder.append("$formattedBrandName/")
                                    dthOrder.append("$codeset/")
                                    dthOrder.append("POWER!")
                                }

                                var digitIndex = 0
                                while (digitIndex < channelDigits.size) {
                                    if (formattedBrandName != "AIRT") {
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append(channelDigits[digitIndex] + "!")
                                    } else if (digitIndex + 1 < channelDigits.size && channelDigits[digitIndex] == channelDigits[digitIndex + 1]) {
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append(channelDigits[digitIndex] + "!")
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append(channelDigits[digitIndex + 1] + "Z!")
                                        digitIndex++
                                    } else {
                                        dthOrder.append("DTH/")
                                        dthOrder.append("$formattedBrandName/")
                                        dthOrder.append("$codeset/")
                                        dthOrder.append(channelDigits[digitIndex] + "!")
                                    }
                                    digitIndex++
                                }
                            }
                        }
                    }

                    // Only channels of one to four digits reach this step. Both headers get the
                    // closing code, and all three outputs are set. Longer channels leave tcpMsg,
                    // rawPart and msgToSend as empty strings.
                    if (dthChannel.length in 1..4) {
                        startCode.append("999999")
                        tcpMsg = dthOrderRun.append("999999").toString()
                        rawPart = " $dthOrder"
                        msgToSend = if (channelNumber != "null") {
                            channelNumber + "[" + startCode + "]<" + dthOrder + ">0"
                        } else {
                            "[" + startCode + "]<" + dthOrder + ">0"
                        }
                    }
                }
            }

            // Output layouts: SCHEDULE "IOT" returns the bracketed form, and SCHEDULE "TCP"
            // returns the header, the spaced tokens and "%@". SCENE "TCP" puts "@" between the
            // header and the tokens. SCENE_CONTROLLER ignores whichMsg. Unmatched whichMsg values
            // fall through to the text "null".
            when (fromWhere) {
                "SCHEDULE" -> {
                    if (whichMsg == "IOT") {
                        return msgToSend
                    }
                    if (whichMsg == "TCP") {
                        return tcpMsg + rawPart + "%@"
                    }
                }
                "SCENE" -> {
                    if (whichMsg == "IOT") {
                        return msgToSend
                    }
                    if (whichMsg == "TCP") {
                        return tcpMsg + "@" + rawPart
                    }
                }
                "SCENE_CONTROLLER" -> {
                    // As in generateMsgForAC, the MAC id comes from the appliance row's serial
                    // number, and fields are joined by ";".
                    var sceneControllerMsg =
                        mDbManager.getMacIdForSerialNumber(appObj.serialNumber) + ";" +
                                tcpMsg + ";" + rawPart + "@"
                    Log.e(
                        "savr==", "appId = " + appObj.applianceId + " appName = " +
                                appObj.applianceName + " msg2 =" + sceneControllerMsg
                    )
                    return sceneControllerMsg
                }
            }
        }
        return "null"

    }


    /**
     * Builds a power-code message for an appliance whose type, brand and codeset are read from the
     * database. Status "0" looks up "POWER OFF" and "1" looks up "POWER". The type, brand and
     * codeset select the frequency and the raw data. The header, length and output layouts match
     * generateMsgForAC exactly, and it returns the text "null" for an empty status or unmatched
     * choices.
     */
    fun generateMsgForTV_HT_PJ_DVD(
        serialNumber: String, applianceId: String, status: String,
        whichMsg: String, fromWhere: String
    ): String {

        var powerStatus = ""
        var scheduleRawCodeLength = ""
        var scheduleRawCode = ""

        val appObj = mDbManager.getAppliance(applianceId)
        val brand = appObj.brand
        val codeset = appObj.codeset
        val appType = appObj.applianceType
        // Unlike the AC builder, the frequency lookup uses the stored appliance type instead of a
        // fixed type.
        val frequency = mDbManager.getFrequency(appType, brand, codeset)

        lateinit var tempSt: String

        var channelNumber = ""


        // The channel rule is the same as in the AC and DTH builders, written here as separate
        // branches.
        channelNumber = if (applianceId.startsWith("WR")) {
            getChannelNumber(applianceId)
        } else if (applianceId.startsWith("WL") && mDbManager.checkIfanyWRPresentForWL(serialNumber)) {
            getChannelNumber(applianceId)
        } else {
            "null"
        }



        if (status.isNotEmpty()) {

            // Any status other than "0" or "1" leaves powerStatus as "", and that empty key is
            // passed to both lookups.
            if (status.equals("0")) {
                powerStatus = "POWER OFF"
            } else if (status.equals("1")) {
                powerStatus = "POWER"
            }


            scheduleRawCodeLength = mDbManager.getRawDataLength(appType, brand, codeset, powerStatus)
            scheduleRawCode = mDbManager.getRawData(appType, brand, codeset, powerStatus)


            var encryptionType = "rawc"
            var embeddedEncryptedPart = AESEncryption().encrypt(serialNumber, encryptionType)
            embeddedEncryptedPart = embeddedEncryptedPart.substring(0, embeddedEncryptedPart.length - 1)

            var tcpMsg: StringBuilder = StringBuilder(embeddedEncryptedPart)

            // A two-character length is padded to three after "#%O". A three-character length is
            // used as it is. Any other length leaves both the channel and the marker out of the
            // TCP header.
            when {
                scheduleRawCodeLength.length == 2 -> {
                    if (channelNumber != "null") {
                        tcpMsg.append(channelNumber)
                    }
                    tcpMsg.append("#%O0")
                    tcpMsg.append(scheduleRawCodeLength)
                }
                scheduleRawCodeLength.length == 3 -> {
                    if (channelNumber != "null") {
                        tcpMsg.append(channelNumber)
                    }
                    tcpMsg.append("#%O")
                    tcpMsg.append(scheduleRawCodeLength)
                }
            }
            tcpMsg.append(frequency)
            tempSt = tcpMsg.toString()
            val rawDataMsg = " $scheduleRawCode"

            // The IoT header carries the same three-digit length and the frequency, without the
            // encrypted prefix.
            var rawCode: StringBuilder = StringBuilder("#%O")
            if (scheduleRawCodeLength.length == 2) {
                rawCode.append("0")
                rawCode.append(scheduleRawCodeLength)
            } else if (scheduleRawCodeLength.length == 3) {
                rawCode.append(scheduleRawCodeLength)
            }


            rawCode = rawCode.append(frequency)
            val iotCode = "$rawCode"

            // SCENE forms end the IoT string with "0", and SCHEDULE forms do not. The TCP forms
            // place "@" between the header and the code for scenes and at the end for schedules.
            when (fromWhere) {
                "SCENE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            val msgToSend = if (channelNumber != "null") {
                                channelNumber + ('[') + iotCode + "]" +
                                        "<" + (scheduleRawCode) + '>' + "0"
                            } else {
                                "[" + iotCode + "]" + "<" +
                                        (scheduleRawCode) + '>' + "0"
                            }
                            return msgToSend
                        }
                        "TCP" -> {

                            return tempSt + "@" + rawDataMsg

                        }
                    }

                }
                "SCHEDULE" -> {
                    when (whichMsg) {
                        "IOT" -> {
                            val msgToSend = if (channelNumber != "null") {
                                channelNumber + ('[') + iotCode + "]" +
                                        "<" + (scheduleRawCode) + '>'
                            } else {
                                "[" + iotCode + "]" + "<" +
                                        (scheduleRawCode) + '>'
                            }
                            return msgToSend
                        }
                        "TCP" -> {
                            return "$tempSt $rawDataMsg@"
                        }
                    }
                }
                "SCENE_CONTROLLER" -> {
                    // The MAC id comes from the appliance row's serial number, and the result ends
                    // in "@", as in the other scene-controller forms.
                    val sceneControllerMsg =
                        mDbManager.getMacIdForSerialNumber(appObj.serialNumber) + ";" +
                                tempSt + ";" + rawDataMsg + "@"
                    Log.e(
                        "savr==", "appId = " + appObj.applianceId + " appName = "
                                + appObj.applianceName + " msg2 =" + sceneControllerMsg
                    )
                    return sceneControllerMsg
                }
            }
        }
        return "null"
    }

    /**
     * Seven-character ids give their last two characters. Ten-character ids drop their last three
     * characters first, so "WR12345" and "WR12345678" both give "45". Any other length is logged
     * and returns the text "null", which callers treat as no channel prefix.
     */
    fun getChannelNumber(appId: String): String {
        // A local copy is needed because Kotlin parameters are read-only, and the ten-character
        // case trims the id.
        var appId = appId
        var channelNumber = ""
        if (appId.length == 7 || appId.length == 10) {
            if (appId.length == 10) {
                appId = appId.substring(0, appId.length - 3)
            }
            channelNumber = appId.substring(appId.length - 2)
            return channelNumber
        } else {
            Log.e("EXCEPTION==", "in RemoteFunctionsCommonClass wrong appId =" + appId);
            return "null"
        }

    }

    /**
     * Scans every character and counts the '-' characters, so "a-b-c" gives 2 and the empty string
     * gives 0. The count is logged before it is returned.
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


}
