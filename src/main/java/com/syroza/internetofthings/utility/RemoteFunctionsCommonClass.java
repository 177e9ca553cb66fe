/*
 * Builds the command payloads that send a remote-control key or key sequence for one appliance,
 * packing each into an ApplianceTcpIotMsgModel as a JSON IoT message plus a TCP header and body
 * (or a single TCP message). The ApplianceData held by the instance supplies the serial number,
 * brand, codeset and appliance id; the DatabaseManager lookups return the stored raw data and its
 * length for a function. When the module reports wired channels, a two-character channel taken
 * from the appliance id by getChannelNumber prefixes the header and the JSON code. The fields are
 * final and nothing is mutated after construction, so one instance can build any number of
 * messages in any order.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel;
import com.syroza.internetofthings.models.ModuleType;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Each public builder returns a fresh ApplianceTcpIotMsgModel. The DTH builders fill iotMessage,
 * tcpRawDataLength and tcpRawData, while makeTcpIotMessage fills tcpMsg instead of the latter two
 * on one of its paths.
 */
public final class RemoteFunctionsCommonClass {

    /**
     * Source of serial number, brand, codeset, appliance type and appliance id for every message
     * and every database lookup.
     */
    private final ApplianceData applianceData;
    private final DatabaseManager db;
    /**
     * Number of key presses a DTH channel number is padded up to with leading zero keys. Only the
     * values 2, 3 and 4 lead to any output in getTcpIotMessageForDthChannelNumber.
     */
    private final int maxChannNumLen;
    /**
     * Its getWiredChannels count decides whether the channel prefix is used. The three builders
     * that take their own ModuleType argument read that argument rather than this field.
     */
    private final ModuleType moduleTypeModel;

    /**
     * The Intrinsics.e calls run first on each reference argument, before anything is stored.
     */
    public RemoteFunctionsCommonClass(ApplianceData applianceData, DatabaseManager db, int maxChannNumLen, ModuleType moduleTypeModel) {
        Intrinsics.checkNotNullParameter(applianceData, "applianceData");
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(moduleTypeModel, "moduleTypeModel");
        this.applianceData = applianceData;
        this.db = db;
        this.maxChannNumLen = maxChannNumLen;
        this.moduleTypeModel = moduleTypeModel;
    }


    public RemoteFunctionsCommonClass(ApplianceData applianceData, DatabaseManager db) {
        this(applianceData, db, 0, new ModuleType());
    }

    /**
     * Entry point for callers that omit trailing arguments. Bit 4 of defaultsMask replaces
     * maxChannNumLen with 0, and bit 8 replaces the module type with a ModuleType built from
     * zeros. With maxChannNumLen 0, getTcpIotMessageForDthChannelNumber matches no padding branch.
     */
    public /* synthetic */ RemoteFunctionsCommonClass(ApplianceData applianceData, DatabaseManager databaseManager, int maxChannNumLen, ModuleType moduleType, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(applianceData, databaseManager, (defaultsMask & 4) != 0 ? 0 : maxChannNumLen, (defaultsMask & 8) != 0 ? new ModuleType() : moduleType);
    }

    /**
     * Produces the key prefix for the non-"mrm" path of makeTcpIotMessage. It runs
     * AESEncryption.encrypt on the serial number with the "rawc" literal and keeps everything
     * except the final character.
     */
    private final String getEncryptedString() {
        AESEncryption aesEncryption = new AESEncryption();
        String encryptedString = aesEncryption.encrypt(this.applianceData.getSerialNumber(), "rawc");
        Intrinsics.checkNotNullExpressionValue(encryptedString, "encryptedString");
        // Dropping the last character needs at least one character; an empty encrypt result makes
        // substring(0, -1) throw StringIndexOutOfBoundsException.
        String substring = encryptedString.substring(0, encryptedString.length() - 1);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
        return substring;
    }

    /**
     * Same steps as getEncryptedString but with the "filc" literal. Every DTH builder starts its
     * TCP header with this value.
     */
    private final String getEncryptionStringForDth() {
        AESEncryption aesEncryption = new AESEncryption();
        String encryptedStr = aesEncryption.encrypt(this.applianceData.getSerialNumber(), "filc");
        Intrinsics.checkNotNullExpressionValue(encryptedStr, "encryptedStr");
        String substring = encryptedStr.substring(0, encryptedStr.length() - 1);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
        return substring;
    }

    /**
     * Builds a two-key DTH power-off sequence: the TV key, then the POWER key. It is reached only
     * through makeTcpIotMessageForDth when the function is "DTH_OFF", and it reads the
     * moduleTypeModel argument rather than the field.
     */
    private final ApplianceTcpIotMsgModel makeTcpIotMessageForDthOff(ModuleType moduleTypeModel) {
        String iotMessage;
        ApplianceTcpIotMsgModel applianceTcpIoTData = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        String encryptionString = getEncryptionStringForDth();
        // The literal string "null" is the no-channel sentinel across this class. It is used here
        // when the module has no wired channels, and getChannelNumber also returns it for an id of
        // the wrong length.
        String channelNumber = moduleTypeModel.getWiredChannels() > 0 ? getChannelNumber(this.applianceData.getApplianceId()) : "null";
        String headerMarker = "!^f";
        String keyCount = "02";
        String keyPrefix = "DTH/";
        // firstBuilder becomes the bracketed header inside the JSON code. "!^f" followed by "02"
        // gives a count that matches the two key entries appended to secondBuilder below.
        StringBuilder firstBuilder = new StringBuilder(headerMarker);
        StringBuilder secondBuilder = new StringBuilder();
        String shortBrandName = CutshortUtil.Companion.cutShortBrand(this.applianceData.getBrand());
        firstBuilder.append(keyCount);
        String brand = this.applianceData.getBrand();
        // The check is against the full brand name "TataSky", not the short name used elsewhere.
        // That brand gets "300400" and every other brand gets "500300".
        if (Intrinsics.areEqual(brand, "TataSky")) {
            firstBuilder.append("300400");
        } else {
            firstBuilder.append("500300");
        }
        // Each key entry has the form DTH/<short brand>/<codeset>/<key>! and entries are simply
        // concatenated. The result is "DTH/s/c/TV!DTH/s/c/POWER!" for short brand s and codeset c.
        secondBuilder.append(keyPrefix);
        secondBuilder.append(shortBrandName + "/");
        secondBuilder.append(this.applianceData.getCodeset() + "/");
        secondBuilder.append("TV!");
        secondBuilder.append(keyPrefix);
        secondBuilder.append(shortBrandName + "/");
        secondBuilder.append(this.applianceData.getCodeset() + "/");
        secondBuilder.append("POWER!");
        // The channel prefix goes in front of the "[" only when wired channels exist and the
        // sentinel was not returned. Otherwise the code starts directly with the bracketed header.
        // Both forms end the body with ">1" inside the closing quotes and braces.
        if (moduleTypeModel.getWiredChannels() <= 0 || Intrinsics.areEqual(channelNumber, "null")) {
            iotMessage = "{\"state\":{\"desired\":{\"code\":\"[" + firstBuilder + "]<" + secondBuilder + ">1\"}}}";
        } else {
            StringBuilder iotMessageBuilder = new StringBuilder();
            iotMessageBuilder.append("{\"state\":{\"desired\":{\"code\":\"");
            iotMessageBuilder.append(channelNumber);
            iotMessageBuilder.append('[');
            iotMessage = iotMessageBuilder.append(firstBuilder).append("]<").append(secondBuilder).append(">1\"}}}").toString();
        }
        applianceTcpIoTData.setIotMessage(iotMessage);
        // The TCP header starts with the DTH encryption prefix, then the channel when the same two
        // conditions as the JSON hold, then "!^f02".
        StringBuilder tcpRawDataLenBuilder = new StringBuilder(encryptionString);
        if (moduleTypeModel.getWiredChannels() > 0 && !Intrinsics.areEqual(channelNumber, "null")) {
            tcpRawDataLenBuilder.append(channelNumber);
        }
        tcpRawDataLenBuilder.append("!^f");
        tcpRawDataLenBuilder.append("02");
        // Here the full brand name must be "Airtel". Any other brand, TataSky included, gets no
        // suffix after "02" in this header.
        if (Intrinsics.areEqual(this.applianceData.getBrand(), "Airtel")) {
            tcpRawDataLenBuilder.append("500300");
        }
        // A single space is put before the key sequence. The same leading-space convention appears
        // in makeTcpIotMessage for the raw data.
        StringBuilder sb = new StringBuilder();
        sb.append(' ');
        sb.append((Object) secondBuilder);
        applianceTcpIoTData.setTcpRawData(sb.toString());
        String tcpRawData = tcpRawDataLenBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawData, "thirdBuilder.toString()");
        applianceTcpIoTData.setTcpRawDataLength(tcpRawData);
        return applianceTcpIoTData;
    }

    public final ApplianceData getApplianceData() {
        return this.applianceData;
    }

    /**
     * Derives the two-character channel from an appliance id. For a 7-character id it takes the
     * last two characters, so "ABCDE12" gives "12". For a 10-character id it first drops the last
     * three, so "ABCDE12XYZ" becomes "ABCDE12" and also gives "12".
     */
    public final String getChannelNumber(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        // Any other length, including empty, is logged at error level and answered with the "null"
        // sentinel string rather than an exception. Callers compare against that literal.
        if (appId.length() != 7 && appId.length() != 10) {
            Log.e("EXCEPTION==", "in RemoteFunctionsCommonClass wrong appId =" + appId);
            return "null";
        }
        StringBuilder applianceIdBuilder = new StringBuilder(appId);
        if (appId.length() == 10) {
            // Deleting the last three characters of a 10-character id leaves 7, so the step below
            // always reads characters 5 and 6 of the id.
            applianceIdBuilder.delete(applianceIdBuilder.length() - 3, applianceIdBuilder.length());
        }
        String channelNumber = applianceIdBuilder.substring(applianceIdBuilder.length() - 2);
        Intrinsics.checkNotNullExpressionValue(channelNumber, "this as java.lang.String).substring(startIndex)");
        return channelNumber;
    }

    public final DatabaseManager getDb() {
        return this.db;
    }

    /**
     * Maps fan speed 1, 2 and 3 to low, medium and high icon attributes. 0 and every other value,
     * including negatives, fall through to the auto icon.
     */
    public final int getFanSpeedIcon(int speed) {
        return speed != 0 ? speed != 1 ? speed != 2 ? speed != 3 ? R.attr.acFanAutoIcon : R.attr.acFanHighIcon : R.attr.acFanMediumIcon : R.attr.acFanLowIcon : R.attr.acFanAutoIcon;
    }

    /**
     * Text counterpart of getFanSpeedIcon with the same mapping: 1 gives LOW, 2 gives MEDIUM, 3
     * gives HIGH, and 0 or anything else gives AUTO.
     */
    public final String getFanSpeedText(int speed) {
        return speed != 0 ? speed != 1 ? speed != 2 ? speed != 3 ? "AUTO" : "HIGH" : "MEDIUM" : "LOW" : "AUTO";
    }

    public final ModuleType getModuleTypeModel() {
        return this.moduleTypeModel;
    }

    /**
     * Looks up stored raw data by appliance type, brand and codeset from the held ApplianceData
     * plus the requested function name. Whatever the DatabaseManager returns is passed straight
     * back.
     */
    public final String getRawData(String function) {
        Intrinsics.checkNotNullParameter(function, "function");
        return this.db.getRawData(this.applianceData.getApplianceType(), this.applianceData.getBrand(), this.applianceData.getCodeset(), function);
    }

    /**
     * The database call takes its arguments in a different order than this method (brand, codeset,
     * temp, fan, function). Keep that order if either signature changes.
     */
    public final String getRawDataAc(String temp, String function, String fan) {
        Intrinsics.checkNotNullParameter(temp, "temp");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(fan, "fan");
        return this.db.getRawDataForAc(this.applianceData.getBrand(), this.applianceData.getCodeset(), temp, fan, function);
    }

    /**
     * Companion to getRawData with the same four lookup keys. Its result is the rawDataLen
     * expected by makeTcpIotMessage.
     */
    public final String getRawDataLength(String function) {
        Intrinsics.checkNotNullParameter(function, "function");
        return this.db.getRawDataLength(this.applianceData.getApplianceType(), this.applianceData.getBrand(), this.applianceData.getCodeset(), function);
    }

    /**
     * Same argument reordering as getRawDataAc, applied to the length lookup.
     */
    public final String getRawDataLengthAc(String temp, String function, String fan) {
        Intrinsics.checkNotNullParameter(temp, "temp");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(fan, "fan");
        return this.db.getRawDataLengthForAc(this.applianceData.getBrand(), this.applianceData.getCodeset(), temp, fan, function);
    }

    /**
     * Builds the key sequence that tunes a DTH box to dthChannelNumber. The outer switch picks the
     * branch by the length of the channel number, the inner if by maxChannNumLen, and the brand
     * switches add brand-specific prefix and suffix keys. The three builders are filled together
     * in every matched branch and only assembled after the switch.
     */
    public final ApplianceTcpIotMsgModel getTcpIotMessageForDthChannelNumber(String dthChannelNumber) {
        Intrinsics.checkNotNullParameter(dthChannelNumber, "dthChannelNumber");
        ApplianceTcpIotMsgModel applianceTcpIoTData = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        String encryptionString = getEncryptionStringForDth();
        // Unlike makeTcpIotMessageForDth, this reads the field moduleTypeModel and the held
        // appliance id, so the instance must have been built with the right ModuleType.
        String channelNumber = this.moduleTypeModel.getWiredChannels() > 0 ? getChannelNumber(this.applianceData.getApplianceId()) : "null";
        String shortBrandName = CutshortUtil.Companion.cutShortBrand(this.applianceData.getBrand());
        // firstBuilder gets a two-digit key count and a brand suffix for the JSON header.
        // secondBuilder gets the key entries. thirdBuilder gets the TCP header, starting from the
        // encryption prefix.
        StringBuilder firstBuilder = new StringBuilder("!^f");
        StringBuilder secondBuilder = new StringBuilder();
        StringBuilder thirdBuilder = new StringBuilder(encryptionString);
        int length = dthChannelNumber.length();
        // Channel numbers shorter than maxChannNumLen are padded with leading "0" keys
        switch (length) {
            // Single-digit channel. Zero keys are added so the total number of digit keys equals
            // maxChannNumLen.
            case 1:
                // One pad key is needed. The counts are TATA 04 (TV, two digits, ENTER), DISH 03
                // (two digits, ENTER), AIRT 03 (EXIT, two digits) and any other brand 02 (two
                // digits only).
                if (this.maxChannNumLen == 2) {
                    // The brand switch matches the exact short names returned by CutshortUtil. A
                    // brand not listed here takes the default path, with no extra prefix or suffix
                    // key.
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("04");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("03");
                            break;
                        case "AIRT":
                            firstBuilder.append("03");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("02");
                            break;
                    }
                    // Appended after the brand prefix key, so TATA reads TV then 0 then the digit,
                    // and AIRT reads EXIT then 0 then the digit.
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    // Emits one key entry per digit. For AIRT, two equal neighbouring digits
                    // become a plain entry followed by a Z-marked entry.
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        // Trace for AIRT with "112": at i=0 the next character is also '1', so
                        // "1!" and "1Z!" are written and i moves to 1; the loop increment makes it
                        // 2, the last index, which writes "2!". For "121", no neighbours match and
                        // three plain entries result.
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                // "DTH/" is written before the equality test, so both inner
                                // branches only add the brand, codeset and key after it.
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    // A repeated digit is sent with a "Z" marker and both digits are consumed
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    // Skipping to nextIndex, combined with the loop increment,
                                    // consumes both digits of the pair. A run of three equal
                                    // digits such as "111" therefore gives "1!", "1Z!", "1!".
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    // Only DISH and TATA end with an ENTER key; AIRT and other brands end on the
                    // last digit. The counts chosen above already include this ENTER.
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    // The channel goes into the TCP header whenever wired channels exist. The
                    // sentinel check that makeTcpIotMessageForDth performs is not repeated here.
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    // The TCP header repeats the same count as firstBuilder. TATA then adds
                    // "300400", AIRT and other brands add "500300", and DISH adds nothing after
                    // the count.
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("04");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("03");
                            break;
                        case "AIRT":
                            thirdBuilder.append("03");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("02");
                            thirdBuilder.append("500300");
                            break;
                    }
                } else if (this.maxChannNumLen == 3) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("04");
                            break;
                        case "AIRT":
                            firstBuilder.append("04");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("03");
                            break;
                    }
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    // For AIRT the second pad is "0Z!", following the same repeated-digit
                    // convention as the loop, since it follows another zero. Other brands get a
                    // second plain "0!".
                    boolean useBlankChannel = Intrinsics.areEqual(shortBrandName, "AIRT");
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append(useBlankChannel ? "0Z!" : "0!");
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("05");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("04");
                            break;
                        case "AIRT":
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("03");
                            thirdBuilder.append("500300");
                            break;
                    }
                } else if (this.maxChannNumLen == 4) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("06");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("05");
                            break;
                        case "AIRT":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("04");
                            break;
                    }
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    boolean useBlankChannel = Intrinsics.areEqual(shortBrandName, "AIRT");
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append(useBlankChannel ? "0Z!" : "0!");
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("06");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("05");
                            break;
                        case "AIRT":
                            thirdBuilder.append("05");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                    }
                }
                break;
            // Two-digit channel. Padding depends on how far maxChannNumLen exceeds 2.
            case 2:
                // With no padding, the counts match the single-digit case at the same
                // maxChannNumLen. Example: DISH with "45" gives "03" for the keys 4, 5 and ENTER.
                if (this.maxChannNumLen == 2) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("04");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("03");
                            break;
                        case "AIRT":
                            firstBuilder.append("03");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("02");
                            break;
                    }
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("04");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("03");
                            break;
                        case "AIRT":
                            thirdBuilder.append("03");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("02");
                            thirdBuilder.append("500300");
                            break;
                    }
                } else if (this.maxChannNumLen == 3) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("04");
                            break;
                        case "AIRT":
                            firstBuilder.append("04");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("03");
                            break;
                    }
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("05");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("04");
                            break;
                        case "AIRT":
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("03");
                            thirdBuilder.append("500300");
                            break;
                    }
                } else if (this.maxChannNumLen == 4) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("06");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("05");
                            break;
                        case "AIRT":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("04");
                            break;
                    }
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    boolean useBlankChannel = Intrinsics.areEqual(shortBrandName, "AIRT");
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append(useBlankChannel ? "0Z!" : "0!");
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("06");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("05");
                            break;
                        case "AIRT":
                            thirdBuilder.append("05");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                    }
                }
                break;
            // Three-digit channel. A maxChannNumLen of 2 matches neither branch here, so the
            // builders stay in their initial state.
            case 3:
                if (this.maxChannNumLen == 3) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("04");
                            break;
                        case "AIRT":
                            firstBuilder.append("04");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("03");
                            break;
                    }
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("05");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("04");
                            break;
                        case "AIRT":
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("03");
                            thirdBuilder.append("500300");
                            break;
                    }
                } else if (this.maxChannNumLen == 4) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("06");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("05");
                            break;
                        case "AIRT":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("04");
                            break;
                    }
                    secondBuilder.append("DTH/");
                    secondBuilder.append(shortBrandName + "/");
                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                    secondBuilder.append("0!");
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("06");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("05");
                            break;
                        case "AIRT":
                            thirdBuilder.append("05");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                    }
                }
                break;
            // Four-digit channel. It is handled only when maxChannNumLen is 4, so no padding is
            // needed.
            case 4:
                if (this.maxChannNumLen == 4) {
                    switch (shortBrandName) {
                        case "TATA":
                            firstBuilder.append("06");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("TV!");
                            break;
                        case "DISH":
                            firstBuilder.append("05");
                            break;
                        case "AIRT":
                            firstBuilder.append("05");
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append("EXIT!");
                            break;
                        default:
                            firstBuilder.append("04");
                            break;
                    }
                    for (int i = 0; i < dthChannelNumber.length(); i++) {
                        if (Intrinsics.areEqual(shortBrandName, "AIRT")) {
                            int nextIndex = i + 1;
                            if (nextIndex < dthChannelNumber.length()) {
                                char currentChar = dthChannelNumber.charAt(i);
                                char nextChar = dthChannelNumber.charAt(nextIndex);
                                secondBuilder.append("DTH/");
                                if (currentChar == nextChar) {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                    secondBuilder.append("DTH/");
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(nextIndex) + "Z!");
                                    i = nextIndex;
                                } else {
                                    secondBuilder.append(shortBrandName + "/");
                                    secondBuilder.append(this.applianceData.getCodeset() + "/");
                                    secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                                }
                            } else {
                                secondBuilder.append("DTH/");
                                secondBuilder.append(shortBrandName + "/");
                                secondBuilder.append(this.applianceData.getCodeset() + "/");
                                secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                            }
                        } else {
                            secondBuilder.append("DTH/");
                            secondBuilder.append(shortBrandName + "/");
                            secondBuilder.append(this.applianceData.getCodeset() + "/");
                            secondBuilder.append(dthChannelNumber.charAt(i) + "!");
                        }
                    }
                    if (Intrinsics.areEqual(shortBrandName, "DISH")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    } else if (Intrinsics.areEqual(shortBrandName, "TATA")) {
                        secondBuilder.append("DTH/");
                        secondBuilder.append(shortBrandName + "/");
                        secondBuilder.append(this.applianceData.getCodeset() + "/");
                        secondBuilder.append("ENTER!");
                    }
                    if (this.moduleTypeModel.getWiredChannels() > 0) {
                        thirdBuilder.append(channelNumber);
                    }
                    thirdBuilder.append("!^f");
                    switch (shortBrandName) {
                        case "TATA":
                            thirdBuilder.append("06");
                            thirdBuilder.append("300400");
                            break;
                        case "DISH":
                            thirdBuilder.append("05");
                            break;
                        case "AIRT":
                            thirdBuilder.append("05");
                            thirdBuilder.append("500300");
                            break;
                        default:
                            thirdBuilder.append("04");
                            thirdBuilder.append("500300");
                            break;
                    }
                }
                break;
            // Empty strings and channel numbers longer than four characters produce no keys. The
            // assembly step below is also skipped for them, so the returned model stays as
            // constructed.
            default:
                break;
        }
        // This runs for lengths 1 to 4 even when no maxChannNumLen branch matched. Example: "123"
        // with maxChannNumLen 2 yields header "!^f500300" with no count, an empty key sequence,
        // and a TCP header holding only the encryption prefix.
        if (length >= 1 && length <= 4) {
            // In effect only the short name "TATA" gets "300400"; every other brand, AIRT
            // included, gets "500300".
            if (!Intrinsics.areEqual(shortBrandName, "AIRT") && Intrinsics.areEqual(shortBrandName, "TATA")) {
                firstBuilder.append("300400");
            } else {
                firstBuilder.append("500300");
            }
            String iotMessage;
            // Worked example with wired channels 0, maxChannNumLen 2, an unlisted brand s, codeset
            // c and channel "5": the header is "!^f02500300", the body is "DTH/s/c/0!DTH/s/c/5!",
            // and the code value is that header in brackets followed by the body in angle brackets
            // and "1".
            if (this.moduleTypeModel.getWiredChannels() > 0) {
                iotMessage = "{\"state\":{\"desired\":{\"code\":\"" + channelNumber + "[" + firstBuilder + "]<" + secondBuilder + ">1\"}}}";
            } else {
                iotMessage = "{\"state\":{\"desired\":{\"code\":\"[" + firstBuilder + "]<" + secondBuilder + ">1\"}}}";
            }
            applianceTcpIoTData.setIotMessage(iotMessage);
            // thirdBuilder becomes the TCP header with a leading space, and the key sequence
            // itself is the TCP raw data.
            applianceTcpIoTData.setTcpRawDataLength(" " + thirdBuilder);
            String tcpRawData = secondBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(tcpRawData, "secondBuilder.toString()");
            applianceTcpIoTData.setTcpRawData(tcpRawData);
        }
        // Logged at error level on every call, whatever the channel length, so the log shows the
        // null fields when nothing was built.
        Log.e("remote==", " iotMessage = " + applianceTcpIoTData.getIotMessage() + " \n tcpRawDataLength =" + applianceTcpIoTData.getTcpRawDataLength() + "  tcpRawData =" + applianceTcpIoTData.getTcpRawData());
        return applianceTcpIoTData;
    }

    /**
     * Wraps raw data from the database into a message for one function. Serial numbers that
     * contain "mrm" get one compressed TCP message. All others get a
     * separate TCP header and raw body. The JSON IoT message is built the same way for both.
     */
    public final ApplianceTcpIotMsgModel makeTcpIotMessage(String rawData, String rawDataLen, String applianecId, String frequency, ModuleType moduleTypeModel) {
        String iotMessage;
        Intrinsics.checkNotNullParameter(rawData, "rawData");
        Intrinsics.checkNotNullParameter(rawDataLen, "rawDataLen");
        Intrinsics.checkNotNullParameter(applianecId, "applianecId");
        Intrinsics.checkNotNullParameter(frequency, "frequency");
        Intrinsics.checkNotNullParameter(moduleTypeModel, "moduleTypeModel");
        ApplianceTcpIotMsgModel applianceTcpIoTData = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        // The channel comes from the applianecId argument, not from the held ApplianceData, so
        // callers may target a different appliance id.
        String channelNumber = moduleTypeModel.getWiredChannels() > 0 ? getChannelNumber(applianecId) : "null";
        if (StringsKt.contains(this.applianceData.getSerialNumber(), "mrm", false)) {
            // Only the TCP message carries the CompressRawData output. The JSON message further
            // down still embeds the uncompressed rawData.
            String compressedData = new CompressRawData().compress(rawData);
            AESEncryption aesEncryption = new AESEncryption();
            // This path uses the "cmps" literal with the same drop-last-character rule as the
            // other prefixes, so it too needs a non-empty encrypt result.
            String encryptedString = aesEncryption.encrypt(this.applianceData.getSerialNumber(), "cmps");
            Intrinsics.checkNotNullExpressionValue(encryptedString, "encryptedString");
            String substring = encryptedString.substring(0, encryptedString.length() - 1);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            StringBuilder tcpRawDataLenBuilder = new StringBuilder(substring);
            // Here the channel is added whenever the sentinel is absent. When wired channels are
            // 0, channelNumber is already the sentinel, so the result matches the explicit count
            // check used elsewhere.
            if (!Intrinsics.areEqual(channelNumber, "null")) {
                tcpRawDataLenBuilder.append(channelNumber);
            }
            tcpRawDataLenBuilder.append("#%X");
            String paddedRawDataLen = rawDataLen;
            // A two-character length is zero-padded to three digits: "85" becomes "085".
            // Integer.valueOf throws NumberFormatException if it is not numeric. Lengths of any
            // other size pass through unchanged.
            if (rawDataLen.length() == 2) {
                String format = String.format("%03d", Arrays.copyOf(new Object[]{Integer.valueOf(rawDataLen)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                paddedRawDataLen = format;
            }
            tcpRawDataLenBuilder.append(paddedRawDataLen);
            tcpRawDataLenBuilder.append(frequency);
            // "01" and "1" are fixed literals between the frequency and the separating space that
            // precedes the compressed data.
            tcpRawDataLenBuilder.append("01");
            tcpRawDataLenBuilder.append("1");
            tcpRawDataLenBuilder.append(" ");
            tcpRawDataLenBuilder.append(compressedData);
            Log.e("remote==", "finalNewTcpMsg = " + tcpRawDataLenBuilder);
            String tcpMsg = tcpRawDataLenBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(tcpMsg, "finalNewTcpMsg.toString()");
            // Only tcpMsg is set on this path, so tcpRawData and tcpRawDataLength keep their
            // constructed values.
            applianceTcpIoTData.setTcpMsg(tcpMsg);
        } else {
            StringBuilder tcpRawDataLenBuilder = new StringBuilder(getEncryptedString());
            // The two accepted lengths both end up as three length digits after the marker. "85"
            // gives the marker "#%O0" followed by "85", and "120" gives "#%O" followed by "120".
            if (rawDataLen.length() == 2) {
                if (!Intrinsics.areEqual(channelNumber, "null")) {
                    tcpRawDataLenBuilder.append(channelNumber);
                }
                tcpRawDataLenBuilder.append("#%O0");
            } else if (rawDataLen.length() == 3) {
                if (!Intrinsics.areEqual(channelNumber, "null")) {
                    tcpRawDataLenBuilder.append(channelNumber);
                }
                tcpRawDataLenBuilder.append("#%O");
            }
            tcpRawDataLenBuilder.append(rawDataLen);
            tcpRawDataLenBuilder.append(frequency);
            String tcpRawDataLength = tcpRawDataLenBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(tcpRawDataLength, "tcpRawDataLenBuilder.toString()");
            // The body gets a leading space, while the header stays unspaced.
            applianceTcpIoTData.setTcpRawData(" " + rawData);
            applianceTcpIoTData.setTcpRawDataLength(tcpRawDataLength);
        }
        // The JSON header mirrors the TCP length rule without any prefix. With rawDataLen "85" and
        // frequency f, it becomes "#%O085" followed by f; with any other length, only "#%O" and f
        // remain.
        StringBuilder iotRawDataLenBuilder = new StringBuilder("#%O");
        if (rawDataLen.length() == 2) {
            iotRawDataLenBuilder.append("0");
            iotRawDataLenBuilder.append(rawDataLen);
        } else if (rawDataLen.length() == 3) {
            iotRawDataLenBuilder.append(rawDataLen);
        }
        iotRawDataLenBuilder.append(frequency);
        String iotRawDataLength = iotRawDataLenBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(iotRawDataLength, "iotRawDataLenBuilder.toString()");
        // The channel prefix depends only on the wired-channel count of the argument, then the
        // bracketed header and the raw data in angle brackets follow.
        if (moduleTypeModel.getWiredChannels() > 0) {
            iotMessage = "{\"state\":{\"desired\":{\"code\":\"" + channelNumber + "[" + iotRawDataLength + "]<" + rawData + ">1\"}}}";
        } else {
            iotMessage = "{\"state\":{\"desired\":{\"code\":\"[" + iotRawDataLength + "]<" + rawData + ">1\"}}}";
        }
        applianceTcpIoTData.setIotMessage(iotMessage);
        return applianceTcpIoTData;
    }

    /**
     * Builds a single DTH key press named by function. The brand and codeset come from the
     * arguments rather than the held ApplianceData, while the encryption prefix still uses the
     * held serial number.
     */
    public final ApplianceTcpIotMsgModel makeTcpIotMessageForDth(String applianceId, String brand, String codeset, String function, ModuleType moduleTypeModel) {
        Intrinsics.checkNotNullParameter(applianceId, "applianceId");
        Intrinsics.checkNotNullParameter(brand, "brand");
        Intrinsics.checkNotNullParameter(codeset, "codeset");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(moduleTypeModel, "moduleTypeModel");
        // "DTH_OFF" is diverted before anything else is built. That path ignores the applianceId,
        // brand, codeset and function arguments and uses the held ApplianceData.
        if (Intrinsics.areEqual(function, "DTH_OFF")) {
            return makeTcpIotMessageForDthOff(moduleTypeModel);
        }
        String encryptionString = getEncryptionStringForDth();
        String channelNumber = moduleTypeModel.getWiredChannels() > 0 ? getChannelNumber(applianceId) : "null";
        String headerMarker = "!^f";
        String keyCount = "01";
        String keyPrefix = "DTH/";
        StringBuilder rawDataLenBuilder = new StringBuilder(headerMarker);
        StringBuilder msgBuilder = new StringBuilder();
        StringBuilder tcpRawDataLenBuilder = new StringBuilder(encryptionString);
        ApplianceTcpIotMsgModel applianceTcpIoTData = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        // The count is "01" because exactly one key entry, the function itself, follows. The JSON
        // header gets "300400" only when the full brand name is "TataSky".
        rawDataLenBuilder.append(keyCount);
        if (Intrinsics.areEqual(brand, "TataSky")) {
            rawDataLenBuilder.append("300400");
        } else {
            rawDataLenBuilder.append("500300");
        }
        msgBuilder.append(keyPrefix);
        // The key entry uses the short brand name, so the body has the form DTH/<short
        // brand>/<codeset>/<function>!.
        msgBuilder.append(CutshortUtil.Companion.cutShortBrand(brand) + "/");
        msgBuilder.append(codeset + "/");
        msgBuilder.append(function + "!");
        // The channel is added only when wired channels exist and getChannelNumber did not return
        // the sentinel. The JSON branch below uses the same pair of conditions.
        if (moduleTypeModel.getWiredChannels() > 0 && !Intrinsics.areEqual(channelNumber, "null")) {
            tcpRawDataLenBuilder.append(channelNumber);
        }
        tcpRawDataLenBuilder.append("!^f");
        tcpRawDataLenBuilder.append(keyCount);
        // The TCP header always ends with "500300", whatever the brand.
        tcpRawDataLenBuilder.append("500300");
        String tcpRawData = msgBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawData, "secondMsgBuilder.toString()");
        applianceTcpIoTData.setTcpRawData(tcpRawData);
        String tcpRawDataLength = tcpRawDataLenBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawDataLength, "thirdMsgBuilder.toString()");
        applianceTcpIoTData.setTcpRawDataLength(tcpRawDataLength);
        // Example without a channel: brand "TataSky" and function F give the code
        // "[!^f01300400]<DTH/s/c/F!>1", with s the short brand and c the codeset.
        if (moduleTypeModel.getWiredChannels() <= 0 || Intrinsics.areEqual(channelNumber, "null")) {
            applianceTcpIoTData.setIotMessage("{\"state\":{\"desired\":{\"code\":\"[" + rawDataLenBuilder + "]<" + msgBuilder + ">1\"}}}");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"state\":{\"desired\":{\"code\":\"");
            sb.append(channelNumber);
            sb.append('[');
            applianceTcpIoTData.setIotMessage(sb.append(rawDataLenBuilder).append("]<").append(msgBuilder).append(">1\"}}}").toString());
        }
        // Logged at error level on every call with the JSON header and key entry.
        Log.e("power==", " rawDataLength = " + rawDataLenBuilder + " rawData = " + msgBuilder);
        return applianceTcpIoTData;
    }
}
