/*
 * Turns a remote-control command for an appliance into an ApplianceTcpIotMsgModel that carries
 * both a TCP payload and an IoT JSON message of the form state.desired.code. Each public
 * generateTcpIotMsgModelFor... method resolves the command to a raw code and its length through
 * DatabaseManager lookups that fall back to alternative function names. It then hands that pair to
 * a shared framer (generateRequest, or a helper class for DVD players), which prefixes an
 * encrypted module string, the optional wired channel and a length header. DTH commands take a
 * separate path that sends a text path instead of a raw code, and their TV power command borrows
 * the code of the single TV on the same module. When no code is found, the method returns an
 * unpopulated model, and the only state is the database manager given at construction.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel;
import com.syroza.internetofthings.models.ModuleType;

import kotlin.Pair;
import kotlin.Triple;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * This class is responsible for generating the IoT and TCP messages for different command request to different appliance.
 * */
public final class ControlScreenRemoteMessageClass {
    /**
     * Source of every code, length, frequency, remote type and module record; it is set once in
     * the constructor and shared by all the builders.
     */
    private final DatabaseManager dbManager;

    public ControlScreenRemoteMessageClass(DatabaseManager dbManager) {
        // Throws at once on a null manager, so later dbManager calls need no null check of their
        // own.
        Intrinsics.checkNotNullParameter(dbManager, "dbManager");
        this.dbManager = dbManager;
    }

    /**
     * Builds the message for a DTH command as a text path DTH/<short brand>/<codeset>/<command>!
     * rather than a raw code, framed by a fixed header chosen by brand. For one brand, matched
     * exactly and case-sensitively, the command gets a numeric suffix taken from lastSendFunction,
     * so consecutive presses of the same key produce different function strings.
     */
    private ApplianceTcpIotMsgModel generateDataForDth(ApplianceData appData, String command, String lastSendFunction) {
        // Suffix used when lastSendFunction is empty or does not contain this command, so the
        // first press is always sent with suffix 1.
        int num=1;
        // check whether lastSendFunction contains the command string, then take its trailing digit
        if(Intrinsics.areEqual(appData.getBrand(), "Airtel")){
            // This is a case-sensitive substring test; for example, lastSendFunction "OK3" with
            // command "OK" matches and continues the count.
            if(lastSendFunction.length()>0&&StringsKt.contains(lastSendFunction, command, false))
            {
                char lastSendFunctionValue=lastSendFunction.charAt(lastSendFunction.length()-1);
                // A last character that is not a digit leaves value at 1, so the new suffix
                // becomes 2.
                int value=1;
                if(Character.isDigit(lastSendFunctionValue)){
                    value=Integer.parseInt(String.valueOf(lastSendFunctionValue));
                }
                // After 4 the count starts again at 1: "OK3" gives "OK4", and "OK4" gives "OK1".
                if(value==4)
                    value=0;
                num=value+1; // increment value by one in command string
            }
            // Because command is reassigned here, the path, the function stored in the model and
            // the log all use the suffixed form.
            command=command+num; // append value in command String
            Log.e("remote==","last function ="+lastSendFunction+" new function ="+command);
        }
        // getEncryptedString picks its fixed tag by appliance type, so an appliance typed exactly
        // "DTH" gets a different prefix here than the raw-code builders produce.
        String encryptedString = this.getEncryptedString(appData);
        // The module's wired-channel count decides whether a channel number is embedded in both
        // messages.
        ModuleType moduleTypeModel = this.getModuleTypeModel(appData.getSerialNumber());
        // An empty channel keeps it out of both messages.
        String channelNumber = this.wiredChannelOf(moduleTypeModel, appData.getApplianceId());
        // The IoT header is a fixed prefix plus a brand-dependent six-digit code, and the same
        // sequence is rebuilt for the TCP header below, so a change to one must be mirrored in the
        // other.
        StringBuilder iotBuilder = new StringBuilder("!^f");
        StringBuilder pathBuilder = new StringBuilder();

        // The shortened brand is used only in the path; the header comparisons below use the full
        // brand ignoring case, unlike the exact match used for the suffix.
        String shortBrand = CutshortUtil.Companion.cutShortBrand(appData.getBrand());
        iotBuilder.append("01");
        // Two brands get their own codes; every other brand falls to the default code.
        if (StringsKt.equals(appData.getBrand(), "TataSky", true)) {

            iotBuilder.append("300400");
        } else if (StringsKt.equals(appData.getBrand(), "Airtel", true)) {

            iotBuilder.append("500300");
        } else {

            iotBuilder.append("900900");
        }

        // For example, short brand "AB", codeset "12" and command "OK2" give DTH/AB/12/OK2!.
        pathBuilder.append("DTH/");
        pathBuilder.append(shortBrand+"/");
        pathBuilder.append(appData.getCodeset()+"/");
        pathBuilder.append(command+"!");

        String iotMessage;

        // Without a channel, the code value starts directly with the bracketed header, as in
        // [!^f01...]<DTH/...!>1; with a channel, its digits come before the bracket.
        if (!(channelNumber.length() > 0)) {

            iotMessage = "{\"state\":{\"desired\":{\"code\":\"["+iotBuilder+"]<"+pathBuilder+">1\"}}}";


        } else {

            iotMessage = "{\"state\":{\"desired\":{\"code\":\""+channelNumber+"["+iotBuilder+"]<"+pathBuilder+">1\"}}}";
        }

        // The TCP header is the encrypted prefix, then the optional channel, then the same prefix
        // and brand code as the IoT header, but without brackets.
        StringBuilder tcpBuilder = new StringBuilder(encryptedString);

        if(channelNumber.length()>0){
            tcpBuilder.append(channelNumber);
        }
        tcpBuilder.append("!^f");
        tcpBuilder.append("01");
        if (StringsKt.equals(appData.getBrand(), "TataSky", true)) {

            tcpBuilder.append("300400");
        } else if (StringsKt.equals(appData.getBrand(), "Airtel", true)) {

            tcpBuilder.append("500300");
        } else {

            tcpBuilder.append("900900");
        }

        String tcpRawData;

        // The TCP body is the path after one space, without the >1 marker that ends the IoT form.
        tcpRawData =  " "+pathBuilder;

        // The model starts empty, and only the four fields set below are filled.
        ApplianceTcpIotMsgModel tcpIotMsgModel = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        tcpIotMsgModel.setTcpRawData(tcpRawData);
        // The whole TCP header string, not a numeric length, is stored in the length field of the
        // model.
        String tcpRawDataLength = tcpBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawDataLength, "thirdBuilder.toString()");
        tcpIotMsgModel.setTcpRawDataLength(tcpRawDataLength);
        tcpIotMsgModel.setIotMessage(iotMessage);
        // Stores the command after any suffix was added, which is the form the counter logic
        // parses back from lastSendFunction.
        tcpIotMsgModel.setFunction(command);
        Log.e("remote==", " iotMessage = " + tcpIotMsgModel.getIotMessage() + " \n tcpRawDataLength = " + tcpIotMsgModel.getTcpRawDataLength() + " \n tcpRawData = " + tcpIotMsgModel.getTcpRawData());
        return tcpIotMsgModel;
    }

    /**
     * Resolves a TV command to (rawData, rawDataLen). Some key names are first renamed, then
     * SOURCE-type and EXIT-type commands try alternative function names until a non-empty length
     * appears. Both strings stay empty if nothing matches.
     */
    private Pair<String, String> generateDataForTv(ApplianceData appData, String command) {
        String rawData = "";
        String rawDataLen = "";


        // INPUT becomes SOURCE and BACK becomes EXIT, so both go through the fallback chains
        // below. POWER becomes POWER ON only when the stored remote type is "2" and otherwise
        // stays POWER.
        switch (command) {
            case "INPUT":
                command = "SOURCE";
                break;
            case "BACK":
                command = "EXIT";
                break;
            case "POWER":
                String remoteType = this.dbManager.getRemoteType(appData.getApplianceType(), appData.getBrand(), appData.getCodeset());
                if (Intrinsics.areEqual(remoteType, "2")) {
                    command = "POWER ON";
                }
                break;
        }

        // This is a case-sensitive substring test, so any command containing SOURCE, including a
        // renamed INPUT, tries SOURCE, then INPUT, then TV/AV.
        if(StringsKt.contains(command, "SOURCE", false)) {

            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "SOURCE");
            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "SOURCE");

            // The fallback is decided by the length string alone, and rawData is replaced together
            // with it, so the pair always comes from the same function name.
            if (rawDataLen.length() == 0) {
                rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "INPUT");
                rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "INPUT");

                if (rawDataLen.length() == 0) {
                    rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "TV/AV");
                    rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "TV/AV");
                }
            }


        }else if(StringsKt.contains(command, "EXIT", false)) {
            // EXIT chain for EXIT or a renamed BACK: it tries EXIT first, then BACK.
            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
            if (rawDataLen.length() == 0) {
                rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "BACK");
                rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "BACK");
            }
        } else {
            // Every other command, including POWER and POWER ON, is looked up under its own name
            // with no fallback.
            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);
            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);
        }



        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * Finds the power code of the TV that shares this DTH appliance's module and returns (rawData,
     * rawDataLen, channel). It works only when the module has exactly one TV. With none or several
     * it logs and returns three empty strings, which the caller turns into an unpopulated model.
     */
    private Triple<String, String, String> generateDthTvRawData(ApplianceData appData) {

        String rawData = "";
        String rawDataLen = "";
        String channelNumber = "";

        ArrayList<ApplianceData> tvAppliance = this.dbManager.getAppliancesOfType(appData.getSerialNumber(), "TV");

        if (tvAppliance.isEmpty()) {
            Log.e("remote==", "Please add TV Remote to use this feature in " + appData.getSerialNumber() + " module");

        } else if (tvAppliance.size() <= 1) {

            // The list holds exactly one TV here, since the empty case was handled above; the
            // lookup uses that TV's own type, brand and codeset with function POWER.
            rawDataLen = this.dbManager.getRawDataLength(tvAppliance.get(0).getApplianceType(), tvAppliance.get(0).getBrand(), tvAppliance.get(0).getCodeset(), "POWER");
            rawData = this.dbManager.getRawData(tvAppliance.get(0).getApplianceType(), tvAppliance.get(0).getBrand(), tvAppliance.get(0).getCodeset(), "POWER");

            // The channel comes from the TV's module and id, not from the DTH appliance's, and is
            // "" when that module has no wired channels.
            ModuleType moduleTypeModel = this.dbManager.getModuleType(tvAppliance.get(0).getSerialNumber());
            channelNumber = this.wiredChannelOf(moduleTypeModel, tvAppliance.get(0).getApplianceId());
        } else {

            Log.e("remote==", "This feature is only available when you have only one TV Appliance associated with this " + appData.getSerialNumber() + " module");

        }
        return new Triple<String, String, String>(rawData, rawDataLen, channelNumber);
    }

    /**
     * Frames a TV power code for sending through a DTH appliance. Unlike generateRequest, it
     * always encrypts with the raw-code tag, and it closes both headers with the fixed "38" where
     * generateRequest appends the stored frequency. The IoT code ends with >1, like the other DTH
     * messages.
     */
    private ApplianceTcpIotMsgModel generateDthTvRequest(ApplianceData appData, String rawDataLen, String rawData, String channelNumber) {

        String raw_c = "rawc";
        AESEncryption aesEncryption = new AESEncryption();
        String encryptedStr2 = aesEncryption.encrypt(appData.getSerialNumber(), raw_c);
        Intrinsics.checkNotNullExpressionValue(encryptedStr2, "encryptedStr2");
        // Drops the last character of the encrypted text, as getEncryptedString does; an empty
        // result from encrypt would make substring(0, -1) throw.
        int endIndex = encryptedStr2.length() - 1;
        String encryptedString = encryptedStr2.substring(0, endIndex);
        Intrinsics.checkNotNullExpressionValue(encryptedString, "this as java.lang.String…ing(startIndex, endIndex)");
        StringBuilder encryptedBuilder = new StringBuilder(encryptedString);

        boolean hasChannel = channelNumber.length() > 0;

        if (hasChannel) {
            encryptedBuilder.append(channelNumber);
        }

        // Pads the length to three digits: "95" gives #%O095 and "123" gives #%O123. Any other
        // length adds no header, leaving only the prefix, the channel and 38.
        if (rawDataLen.length() == 2) {
            encryptedBuilder.append("#%O0");
            encryptedBuilder.append(rawDataLen);
        } else if (rawDataLen.length() == 3) {
            encryptedBuilder.append("#%O");
            encryptedBuilder.append(rawDataLen);
        }

        String tcpRawDataLength = encryptedBuilder.append("38").toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawDataLength, "encryptedBuilder.toString()");
        // The body is the raw code after one space, matching generateRequest.
        String tcpRawData = " "+rawData;
        StringBuilder iotHeaderBuilder = new StringBuilder("#%O");
        if (rawDataLen.length() == 2) {
            iotHeaderBuilder.append("0");
            iotHeaderBuilder.append(rawDataLen);
        } else if (rawDataLen.length() == 3) {
            iotHeaderBuilder.append(rawDataLen);
        }

        String iotRawDataLength = iotHeaderBuilder.append("38").toString();
        Intrinsics.checkNotNullExpressionValue(iotRawDataLength, "iotHeaderBuilder.toString()");
        // channelNumber is "" when there is no channel, so it is concatenated unconditionally; for
        // example, channel "3" and length "95" give the code 3[#%O09538]<raw>1.
        String iotMessage = "{"+"\"state\":"+"{"+"\"desired\":"+"{"+"\"code\":"+"\""+channelNumber+"["+iotRawDataLength+"]<"+rawData+">1"+"\"}}}";
        ApplianceTcpIotMsgModel tcpIotMsgModel = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        tcpIotMsgModel.setTcpRawData(tcpRawData);
        tcpIotMsgModel.setTcpRawDataLength(tcpRawDataLength);
        tcpIotMsgModel.setIotMessage(iotMessage);
        Log.e("remote==", " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + tcpIotMsgModel.getTcpRawDataLength() + " \n tcpRawData = " + tcpIotMsgModel.getTcpRawData());
        Log.e("remote==", " iotMessage = " + iotMessage + " \n tcpRawDataLength = " + tcpIotMsgModel.getTcpRawDataLength() + " \n tcpRawData = " + tcpIotMsgModel.getTcpRawData());
        return tcpIotMsgModel;
    }

    /**
     * Looks up a DVD command and returns (rawData, rawDataLen). BACK is first looked up under
     * EXIT; every other command is looked up under its own name.
     */
    private Pair<String, String> generateDvdPlayerData(ApplianceData appData, String command) {

        String function;
        String rawData;
        String rawDataLen;

        // "BACK" is looked up as "EXIT" first
        if (Intrinsics.areEqual(command, "BACK")) {
            function = "EXIT";
        } else {
            function = command;
        }

        rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), function);
        rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), function);

        // The test uses contains on the original command, so any command containing BACK falls
        // back to RETURN whenever its first lookup gave an empty length.
        if (StringsKt.contains(command, "BACK", false) && rawDataLen.length() == 0) {
            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");
            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");

            if (rawDataLen.length() == 0) {
                // This is the last alternative, used when RETURN also has no length; if it is
                // empty too, both strings come back empty.
                rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
                rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
            }
        }

        return new Pair<String, String>(rawData, rawDataLen);
    }


    /**
     * Builds the AC code for a fan-speed change. The temperature comes from the argument, while
     * fan and swing are read from status digits 3 and 4, which generateTcpIotMsgModelForAc writes
     * just before calling. Lookups go (temp, fan, swing), then (temp, fan, "null"), then ("null",
     * fan, "null").
     */
    private Pair<String, String> generateFanSpeedRawData(ApplianceData appData, String command) {


        String tempStr = "temp "+command;
        // The status layout is one on/off digit, two temperature digits, a fan digit and a swing
        // digit, so "12430" gives fan 3 and swing 0. A status shorter than five characters throws
        // StringIndexOutOfBoundsException.
        int fanSpeedVal = Integer.parseInt(String.valueOf(appData.getApplianceStatus().charAt(3)));
        int swingVal = Integer.parseInt(String.valueOf(appData.getApplianceStatus().charAt(4)));

        Log.e("acc==", "tempStr = " + tempStr + " fanSpeed = " + fanSpeedVal + "  swing = " + swingVal);
        // Fan 0 maps to FAN AUTO and any other digit to a label such as FAN 3; swing 0 maps to
        // SWING OFF and any non-zero digit to SWING ON.
        String fanStr = fanSpeedVal == 0 ? "FAN AUTO" : "FAN"+" "+fanSpeedVal;
        String swingStr = swingVal == 0 ? "SWING OFF" : "SWING ON";

        String rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanStr, swingStr);
        String rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanStr, swingStr);

        if (rawDataLen.length() == 0) {

            // The literal string "null", not a Java null, is passed for a setting left out of the
            // lookup.
            rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanStr, "null");
            rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanStr, "null");

            if (rawDataLen.length() == 0) {

                rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), "null", fanStr, "null");
                rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), "null", fanStr, "null");
            }

        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * Home-theatre lookup: the command itself first; if it contains BACK and gave no length,
     * RETURN is tried, then EXIT.
     */
    private Pair<String, String> generateHomeTheatreData(ApplianceData appData, String command) {

        String rawData;
        String rawDataLen;

        rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);
        rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);

        if (StringsKt.contains(command, "BACK", false) && rawDataLen.length() == 0) {


            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");
            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");
            if (rawDataLen.length() == 0) {

                rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
                rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");

            }
        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * Builds the AC on or off code. For on, it first tries a dedicated AC ON entry with
     * temperature and fan as "null"; without a length, it falls back to a full-state entry at the
     * given temperature with FAN 1 and SWING OFF. For off, it uses the general getRawData lookup
     * with the type fixed to AC.
     */
    private Pair<String, String> generateOnOffData(ApplianceData appData, String command, boolean isOn) {

        String rawDataLen;
        String rawData;

        // case of on and check raw data and raw data length by using only on/off
        if (isOn) {
            rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), "null", "null", "AC ON");
            rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), "null", "null", "AC ON");

            if (rawDataLen.length() == 0) {

                // command holds the temperature text here, because generateTcpIotMsgModelForAc
                // passes tempStr in this position; for example, "24" gives "temp 24".
                String tempStr = "temp "+command;
                rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, "FAN 1", "SWING OFF");
                rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), tempStr, "FAN 1", "SWING OFF");

            }

        } else {
            rawData = this.dbManager.getRawData("AC", appData.getBrand(), appData.getCodeset(), "AC OFF");
            rawDataLen = this.dbManager.getRawDataLength("AC", appData.getBrand(), appData.getCodeset(), "AC OFF");

        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * Returns (rawData, rawDataLen) for a projector command, with the same RETURN-then-EXIT
     * fallback for commands containing BACK as the home-theatre lookup.
     */
    private Pair<String, String> generateProjectorData(ApplianceData appData, String command) {

        String rawData;
        String rawDataLen;

        rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);
        rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), command);

        if (StringsKt.contains(command, "BACK", false) && rawDataLen.length() == 0) {


            rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");
            rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "RETURN");

            if (rawDataLen.length() == 0) {

                rawData = this.dbManager.getRawData(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");
                rawDataLen = this.dbManager.getRawDataLength(appData.getApplianceType(), appData.getBrand(), appData.getCodeset(), "EXIT");

            }
        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * Shared framer for raw-code appliances. For TCP it builds the encrypted prefix, the optional
     * channel, a length header and the frequency, with the code itself in tcpRawData. For IoT it
     * builds desired.code as channel[header+frequency]<code>0. AC appliances also report their
     * status string under ACParams<n>.
     */
    private ApplianceTcpIotMsgModel generateRequest(String rawData, String rawDataLength, ApplianceData appData) {

        ModuleType moduleType = this.getModuleTypeModel(appData.getSerialNumber());
        // The sentinel "null" means no channel. It is replaced only on modules with wired
        // channels, and getChannelNumber can itself return "null" for an id of unexpected length.
        String RF_100_DUAL_MODULE_CHANNEL_NO = "null";
        if (moduleType.getWiredChannels() > 0) {
            RF_100_DUAL_MODULE_CHANNEL_NO = this.getChannelNumber(appData.getApplianceId());
        }

        String frequency = this.getFrequency(appData);

        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        StringBuilder tcpRawDataLenBuilder = new StringBuilder(this.getEncryptedString(appData));

        // The length is padded to three digits: "95" gives #%O095 and "123" gives #%O123. For any
        // other length, neither the channel nor the #%O marker is written, only the length and the
        // frequency.
        if (rawDataLength.length() == 2) {
            if (!Intrinsics.areEqual(RF_100_DUAL_MODULE_CHANNEL_NO, "null")) {
                tcpRawDataLenBuilder.append(RF_100_DUAL_MODULE_CHANNEL_NO);
            }
            tcpRawDataLenBuilder.append("#%O0");
        } else if (rawDataLength.length() == 3) {
            if (!Intrinsics.areEqual(RF_100_DUAL_MODULE_CHANNEL_NO, "null")) {
                tcpRawDataLenBuilder.append(RF_100_DUAL_MODULE_CHANNEL_NO);
            }
            tcpRawDataLenBuilder.append("#%O");
        }

        // For example, prefix P, channel 3, length "95" and frequency F give P3#%O095F.
        String tcpRawDataLenNew = tcpRawDataLenBuilder.append(rawDataLength).append(frequency).toString();
        Intrinsics.checkNotNullExpressionValue(tcpRawDataLenNew, "tcpRawDataLenBuilder.toString()");

        // A single leading space separates the code from the header on the TCP side, as in the
        // other builders.
        tcpIotMsg.setTcpRawData(" "+rawData);
        tcpIotMsg.setTcpRawDataLength(tcpRawDataLenNew);
        StringBuilder iotRawDataLenBuilder = new StringBuilder("#%O");
        if (rawDataLength.length() == 2) {
            iotRawDataLenBuilder.append("0");
            iotRawDataLenBuilder.append(rawDataLength);
        } else if (rawDataLength.length() == 3) {
            iotRawDataLenBuilder.append(rawDataLength);
        }

        String iotRawDataLenNew = iotRawDataLenBuilder.append(frequency).toString();
        Intrinsics.checkNotNullExpressionValue(iotRawDataLenNew, "iotRawDataLenBuilder.toString()");

        String iotMessage;
        String acSettings;
        // Turns the sentinel into an empty string so it can sit directly in the IoT text.
        String iotChannel = Intrinsics.areEqual(RF_100_DUAL_MODULE_CHANNEL_NO, "null") ? "" : RF_100_DUAL_MODULE_CHANNEL_NO;

        if (Intrinsics.areEqual(appData.getApplianceType(), "AC")) {
            // Takes the last two characters of the appliance id and parses them as an int, so
            // leading zeros go: an id ending "07" gives ACParams7. An id shorter than two
            // characters throws.
            acSettings = appData.getApplianceId();
            int startIndex = acSettings.length() - 2;
            acSettings = acSettings.substring(startIndex);
            Intrinsics.checkNotNullExpressionValue(acSettings, "this as java.lang.String).substring(startIndex)");
            acSettings = "ACParams"+Integer.parseInt(acSettings);

            // Both AC forms put applianceStatus under reported next to the desired code; only the
            // wired form prefixes the channel.
            if (moduleType.getWiredChannels() > 0) {

                 iotMessage = "{"+"\"state\":"+"{"+"\"desired\":"+"{"+"\"code\":"+"\""+iotChannel+"["+iotRawDataLenNew+"]<"+rawData+">0"+"\""+"},"+"\"reported\":"+"{"+"\""+acSettings+"\":"+"\""+appData.getApplianceStatus()+"\""+"}}}";

            } else {

                 iotMessage = "{"+"\"state\":"+"{"+"\"desired\":"+"{"+"\"code\":"+"\""+"["+iotRawDataLenNew+"]<"+rawData+">0"+"\""+"},"+"\"reported\":"+"{"+"\""+acSettings+"\":"+"\""+appData.getApplianceStatus()+"\""+"}}}";

            }
        } else if (moduleType.getWiredChannels() > 0) {

            iotMessage = "{"+"\"state\":"+"{"+"\"desired\":"+"{"+"\"code\":"+"\""+iotChannel+"["+iotRawDataLenNew+"]<"+rawData+">0"+"\""+"}}}";

        } else {

            // Non-wired modules omit the channel; the raw-code framer always ends the code with
            // >0, where the DTH builders use >1.
            iotMessage = "{"+"\"state\":"+"{"+"\"desired\":"+"{"+"\"code\":"+"\""+"["+iotRawDataLenNew+"]<"+rawData+">0"+"\""+"}}}";
        }


        tcpIotMsg.setIotMessage(iotMessage);
        return tcpIotMsg;
    }

    private Pair<String, String> generateSwingOnOffData(ApplianceData appData, String command, String tempStr) {
        String rawDataLen;
        String rawData;

        String tempLabel = "temp "+tempStr;
        int fanSpeedVal = Integer.parseInt(String.valueOf(appData.getApplianceStatus().charAt(3)));
        String fanSpeed = fanSpeedVal == 0 ? "FAN AUTO" : "FAN"+" "+fanSpeedVal;

        Log.e("acc==", "tempStr = " + tempLabel + " fanSpeed = " + fanSpeedVal);
        rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempLabel, fanSpeed, command);
        rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), tempLabel, fanSpeed, command);

        if (rawDataLen.length() == 0) {

            rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), "null", "null", command);
            rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), "null", "null", command);
        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    private Pair<String, String> generateTemperatureData(ApplianceData appData, String command) {
        String tempStr = "temp "+command;
        int fanSpeedVal = Integer.parseInt(String.valueOf(appData.getApplianceStatus().charAt(3)));
        int swingNumber = Integer.parseInt(String.valueOf(appData.getApplianceStatus().charAt(4)));

        Log.e("acc==", "tempStr = " + tempStr + " fanSpeed = " + fanSpeedVal + "  swing = " + swingNumber);
        String fanSpeed = fanSpeedVal == 0 ? "FAN AUTO" : "FAN"+" "+fanSpeedVal;
        String swing = swingNumber == 0 ? "SWING OFF" : "SWING ON";


        String rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanSpeed, swing);
        String rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanSpeed, swing);


        if (rawDataLen.length() == 0) {
            rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, fanSpeed, "null");
            rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(),tempStr,fanSpeed,"null");


            if (rawDataLen.length() == 0) {
                rawData = this.dbManager.getRawDataForAc(appData.getBrand(), appData.getCodeset(), tempStr, "null", "null");
                rawDataLen = this.dbManager.getRawDataLengthForAc(appData.getBrand(), appData.getCodeset(),tempStr,"null","null");
            }

        }
        return new Pair<String, String>(rawData, rawDataLen);
    }

    /**
     * The prefix for TCP payloads is the module serial number run through AESEncryption with one
     * of two fixed tags: the DTH tag for appliances typed exactly "DTH", the raw-code tag for all
     * others. The last character of the encrypted text is then dropped.
     */
    private String getEncryptedString(ApplianceData appData) {

        String encryptedString;
        if (Intrinsics.areEqual(appData.getApplianceType(), "DTH")) {
            String fil_c = "filc";

            AESEncryption aesEncryption = new AESEncryption();
            String encryptedStr = aesEncryption.encrypt(appData.getSerialNumber(), fil_c);
            Intrinsics.checkNotNullExpressionValue(encryptedStr, "encryptedString");
            int endIndex = encryptedStr.length() - 1;
            encryptedString = encryptedStr.substring(0, endIndex);
            Intrinsics.checkNotNullExpressionValue(encryptedString, "this as java.lang.String…ing(startIndex, endIndex)");
        } else {

            String raw_c = "rawc";
            AESEncryption aesEncryption = new AESEncryption();
            String encryptedStr = aesEncryption.encrypt(appData.getSerialNumber(), raw_c);
            Intrinsics.checkNotNullExpressionValue(encryptedStr, "encryptedString");
            int endIndex = encryptedStr.length() - 1;
            encryptedString = encryptedStr.substring(0, endIndex);
            Intrinsics.checkNotNullExpressionValue(encryptedString, "this as java.lang.String…ing(startIndex, endIndex)");
        }
        return encryptedString;
    }

    /**
     * Module record for a serial number; the builders call getWiredChannels() on the result
     * directly.
     */
    private ModuleType getModuleTypeModel(String moduleId) {
        return this.dbManager.getModuleType(moduleId);
    }

    // Generates the TCP and IoT messages for controlling air conditioners based on the given command.
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForAc(String command, ApplianceData appData, String tempStr) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");
        Intrinsics.checkNotNullParameter(tempStr, "tempStr");

        // Rebuilds applianceStatus from the four AC fields before dispatching, because the fan,
        // swing and temperature helpers read its digits. With the format %d%02d%1d%1d, on 1, temp
        // 24, fan 3 and swing 0 give "12430". The positions hold only while on/off is one digit
        // and temperature at most two digits.
        Object[] statusArgs = new Object[]{appData.getAcOnOff(), appData.getAcTemp(), appData.getAcFan(), appData.getAcSwing()};
        String acStatus = String.format("%d%02d%1d%1d", Arrays.copyOf(statusArgs, statusArgs.length));
        Intrinsics.checkNotNullExpressionValue(acStatus, "format(format, *args)");
        // The status is written into appData itself, so the caller's object keeps it after this
        // call.
        appData.setApplianceStatus(acStatus);
        Log.e("ttt==", "acStatus = " + acStatus);

        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        String rawDataLen;
        String rawData;
        Pair<String, String> v;

        // Matching is exact and case-sensitive, including the mixed-case keys "temp" and "Fan".
        // Any other command leaves both strings empty, and the unpopulated model is returned.
        switch (command) {
            case "AC ON":
                // tempStr goes into the command position. The third argument is true in this case
                // and false in the AC OFF case, which selects the on or off lookup.
                v = this.generateOnOffData(appData, tempStr, Intrinsics.areEqual(command, "AC ON"));
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            case "AC OFF":
                v = this.generateOnOffData(appData, tempStr, Intrinsics.areEqual(command, "AC ON"));
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            case "SWING ON":
                v = this.generateSwingOnOffData(appData, command, tempStr);
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            case "SWING OFF":
                v = this.generateSwingOnOffData(appData, command, tempStr);
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            case "temp":
                v = this.generateTemperatureData(appData, tempStr);
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            case "Fan":
                v = this.generateFanSpeedRawData(appData, tempStr);
                rawData = v.getFirst();
                rawDataLen = v.getSecond();
                break;
            default:
                rawData = "";
                rawDataLen = "";
        }

        // Both code and length must be non-empty; only then are the function and acStatus set on
        // the framed model.
        if (!(rawData.length() <= 0) && !(rawDataLen.length() <= 0)) {

            tcpIotMsg = this.generateRequest(rawData, rawDataLen, appData);
            tcpIotMsg.setFunction(command);
            tcpIotMsg.setAcStatus(acStatus);
        }

        return tcpIotMsg;
    }


    // for DTH
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForDth(String command, ApplianceData appData, String lastSendFunction) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");
        Intrinsics.checkNotNullParameter(lastSendFunction, "lastSendFunction");

        ApplianceTcpIotMsgModel tcpIotMsg ;
        // Only the exact label "Power (TV)" takes the TV-through-DTH path. Any other command goes
        // to the text-path builder, which always returns a filled model.
        if (Intrinsics.areEqual(command, "Power (TV)")) {
            Triple<String, String, String> afcFour = this.generateDthTvRawData(appData);



            String rawData = afcFour.getFirst();
            String rawDataLen = afcFour.getSecond();
            String channelNumber = afcFour.getThird();


            // Either string being empty means no single TV code was found, so an unpopulated model
            // is returned.
            if (rawDataLen.length() > 0 && rawData.length() > 0) {
                tcpIotMsg = this.generateDthTvRequest(appData, rawDataLen, rawData, channelNumber);
            } else {
                tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null,null, null, null, null, 127, null);
            }
        } else {

            tcpIotMsg = this.generateDataForDth(appData, command, lastSendFunction);
        }

        return tcpIotMsg;
    }

    // For DVD players
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForDvdPlayer(String command, ApplianceData appData) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");

        String frequency = this.getFrequency(appData);
        // DVD messages are framed by RemoteFunctionsCommonClass.makeTcpIotMessage rather than
        // generateRequest, and no function name is set on the result.
        RemoteFunctionsCommonClass remoteFunctionsCommonClass = new RemoteFunctionsCommonClass(appData, this.dbManager, 0, null, 12, null);


        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        Pair<String, String> v = this.generateDvdPlayerData(appData, command);
        String rawData = v.getFirst();
        String rawDataLen = v.getSecond();



        // When either string is empty, the unpopulated model is returned and the helper is never
        // called.
        if (rawData.length() <= 0 || rawDataLen.length() <= 0) {
            return tcpIotMsg;
        }

        return remoteFunctionsCommonClass.makeTcpIotMessage(rawData, rawDataLen, appData.getApplianceId(), frequency, this.getModuleTypeModel(appData.getSerialNumber()));
    }

    // For home Theatre
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForHomeTheatre(String command, ApplianceData appData) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");


        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        Pair<String, String> v = this.generateHomeTheatreData(appData, command);
        String rawData = v.getFirst();
        String rawDataLen = v.getSecond();

        // As with the other raw-code types, the function is recorded only when both code and
        // length were found.
        if (rawData.length() > 0 && rawDataLen.length() > 0) {
            tcpIotMsg = this.generateRequest(rawData, rawDataLen, appData);
            tcpIotMsg.setFunction(command);
        }

        return tcpIotMsg;
    }

    // For Projector
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForProjector(String command, ApplianceData appData) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");

        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null, null, null, null, null, null, null, 127, null);
        Pair<String, String> v = this.generateProjectorData(appData, command);
        String rawData = v.getFirst();
        String rawDataLen = v.getSecond();
        if (rawData.length() > 0 && rawDataLen.length() > 0) {
            tcpIotMsg = this.generateRequest(rawData, rawDataLen, appData);
            tcpIotMsg.setFunction(command);
        }

        return tcpIotMsg;
    }

    // For TV appliance
    public final ApplianceTcpIotMsgModel generateTcpIotMsgModelForTv(String command, ApplianceData appData) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(appData, "appData");

        ApplianceTcpIotMsgModel tcpIotMsg = new ApplianceTcpIotMsgModel(null,null,null, null, null, null, null, 127, null);
        Pair<String, String> v = this.generateDataForTv(appData, command);
        String rawData = v.getFirst();
        String rawDataLen = v.getSecond();

        // Stores the caller's original command as the function, not the renamed SOURCE, EXIT or
        // POWER ON used for the lookup, because generateDataForTv reassigns only its own
        // parameter.
        if (rawData.length() > 0 && rawDataLen.length() > 0) {
            tcpIotMsg = this.generateRequest(rawData, rawDataLen, appData);
            tcpIotMsg.setFunction(command);
        }

        return tcpIotMsg;
    }

    /** The appliance's channel, or "" when its module has no wired channels or the id gives none. */
    private String wiredChannelOf(ModuleType moduleType, String appId) {
        // Ids that yield no channel come back from getChannelNumber as "null" and are folded to ""
        // here, so callers test only for an empty string.
        String channel = moduleType.getWiredChannels() > 0 ? this.getChannelNumber(appId) : "";
        return Intrinsics.areEqual(channel, "null") ? "" : channel;
    }

    /**
     * Reads the channel from characters 5 and 6 of the id: a 10-character id takes substring(5, 7)
     * and a 7-character id its last two characters, which are the same positions. Parsing drops
     * leading zeros, so "ABCDE03" gives "3". Any other length returns the string "null", and
     * non-digits at those positions make parseInt throw NumberFormatException.
     */
    public final String getChannelNumber(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        String channel;

        if (appId.length() == 10) {
            channel = appId.substring(5, 7);
            Intrinsics.checkNotNullExpressionValue(channel, "this as java.lang.String…ing(startIndex, endIndex)");
        } else {
            if (appId.length() != 7) {
                return "null";
            }

            channel = appId.substring(5, appId.length());
            Intrinsics.checkNotNullExpressionValue(channel, "this as java.lang.String…ing(startIndex, endIndex)");

        }
        return String.valueOf(Integer.parseInt(channel));
    }

    public final DatabaseManager getDbManager() {
        return this.dbManager;
    }

    /**
     * Frequency for the appliance's type, brand and codeset; generateRequest appends it right
     * after the length header, as in #%O095 followed by this value.
     */
    public final String getFrequency(ApplianceData appData) {
        Intrinsics.checkNotNullParameter(appData, "appData");
        return this.dbManager.getFrequency(appData.getApplianceType(), appData.getBrand(), appData.getCodeset());
    }


}
