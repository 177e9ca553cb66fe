/*
 * Builds the text commands sent to modules over TCP. Each command begins with the serial number
 * encrypted by AESEncryption under a keyword ("stat" or "colr"), with its final character removed.
 * For switch modules the payload has one slot per appliance, ordered fans, lights, then power
 * modules, with counts taken from the ModuleType in the database. The addressed appliance is
 * chosen by its two-letter prefix and the two-digit index at the end of its 7-character id; its
 * slot holds the value and every other slot holds "a". The curtain and "colr" variants append
 * fixed fields instead. The relative-schedule variant returns the slots with no prefix at all.
 */
package com.syroza.internetofthings.tcp;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.utility.FanDimmValueConverter;

import java.util.Arrays;

import kotlin.text.StringsKt;

public final class MakeTcpMessage {
    /**
     * This is the same prefix as getEncryptionCode but without the trailing "#%", because
     * getTcpMessageForCurtain appends "07#%" itself.
     */
    private final String getEncryptionCodeForCurtain(String serialNumber){
        String encryptedString = new AESEncryption().encrypt(serialNumber, "stat");
        return encryptedString.substring(0, encryptedString.length() - 1);
    }

    /**
     * The duration is zero-padded to at least three digits, so 5 gives prefix + "#%C005,000,000.".
     * A duration over 999, such as 1234, is printed in full.
     */
    public final String get1cmTcpMessage(String serialNumber, int duration) {
        String encryptedString = new AESEncryption().encrypt(serialNumber, "colr");
        String msgToAd =  encryptedString.substring(0, encryptedString.length() - 1);
        Object[] formatArgs = new Object[]{duration};
        String sendDuration = String.format("%03d", Arrays.copyOf(formatArgs, formatArgs.length));

        String tcpMessage = msgToAd + "#%C" + sendDuration + ",000,000.";
        Log.e("1cm==", "1cm tcp msg:" + tcpMessage);
        return tcpMessage;
    }

    /**
     * getTcpMessage starts from this prefix, so any id it cannot place still yields the prefix
     * followed by "#%".
     */
    public final String getEncryptionCode(String serialNumber){
        String encryptedString = new AESEncryption().encrypt(serialNumber, "stat");
        String encryptionPrefix = encryptedString.substring(0, encryptedString.length() - 1);

        StringBuilder encryptedBuilder = new StringBuilder(encryptionPrefix);
        encryptedBuilder.append("#%");

        return encryptedBuilder.toString();
    }
    /**
     * Only 7-character appliance ids get slots. Any other length returns just the prefix and "#%".
     */
    public final String getTcpMessage(String serialNumber, String sendValue, DatabaseManager dbManager, String applianceId) {
        String encryptionCode = getEncryptionCode(serialNumber);
        StringBuilder msgBuilder = new StringBuilder(encryptionCode);

        int applianceIdLength = applianceId.length();

        if (applianceIdLength == 7) {
            ModuleType moduleType = dbManager.getModuleType(serialNumber);

            // the last two characters hold the appliance index
            String indexText = applianceId.substring(applianceIdLength-2);
            // Slot numbering starts at 1, so an index of "00" matches no slot and every slot gets
            // "a". Non-digit characters make parseInt throw.
            int appIndex = Integer.parseInt(indexText);

            Log.e("getcpMessage==", "fanCount =" + moduleType.getFans() + " lightCount = " + moduleType.getLights() + " powerCount = " + moduleType.getPowerModules() + " appIndex =" + appIndex);

            // one slot per appliance: the addressed slot gets the value, every other slot gets "a"
            if (moduleType.getFans() > 0) {
                // Worked example: a module with 2 fans, 3 lights and 1 power module, an id
                // starting "LI" and ending "02", and value "1". The fans give "aa", the lights
                // give "a1a" and the power module gives "a", so the result is prefix + "#%aaa1aa".
                if (StringsKt.startsWith(applianceId, "FA", false)) {
                    int fanIndex = 1;
                    for (int fanCount = moduleType.getFans(); fanIndex <= fanCount; ++fanIndex) {
                        if (fanIndex == appIndex)
                            msgBuilder.append(sendValue);
                        else
                            msgBuilder.append("a");
                    }
                }
                else {
                    int fanIndex = 1;

                    for (int fanCount = moduleType.getFans(); fanIndex <= fanCount; ++fanIndex)
                        msgBuilder.append("a");
                }
            }

            int count = moduleType.getLights();
            int index = 1;
            if (count > 0) {
                if (!StringsKt.startsWith(applianceId, "LI", false) && !StringsKt.startsWith(applianceId, "DL", false)) {
                    count = moduleType.getLights();
                    if (1 <= count) {
                        for(index = 1; index <= count; ++index)
                            msgBuilder.append("a");
                    }
                }
                else {
                    // Dimmable lights ("DL") need sendValue to be an integer string. It is
                    // converted by getDimmSendValFromProg for "tcp" before it is placed in its
                    // slot.
                    if (StringsKt.startsWith(applianceId, "DL", false)) {
                        FanDimmValueConverter fanDimmValueConverter = new FanDimmValueConverter();
                        int dimmValue = Integer.parseInt(sendValue);
                        sendValue = fanDimmValueConverter.getDimmSendValFromProg(dimmValue, "tcp");
                    }
                    count = moduleType.getLights();
                    if (1 <= count) {
                        // The loop runs index from 1 to count and breaks when index reaches count.
                        // It matches the for loop used for fans.
                        while(true) {
                            if (index == appIndex)
                                msgBuilder.append(sendValue);
                            else
                                msgBuilder.append("a");

                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
            }

            // Power modules fill the last slots. The value is placed only when the id starts with
            // "PM", so a converted dimmer value is never written here.
            count = moduleType.getPowerModules();
            index = 1;
            if (count > 0) {
                if (StringsKt.startsWith(applianceId, "PM", false)) {
                    count = moduleType.getPowerModules();
                    if (1 <= count) {
                        while(true) {
                            if (index == appIndex)
                                msgBuilder.append(sendValue);
                            else
                                msgBuilder.append("a");

                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
                else {
                    count = moduleType.getPowerModules();
                    if (1 <= count) {
                        while(true) {
                            msgBuilder.append("a");
                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
            }

            Log.e("chk==",  "serialNumber = " + serialNumber + " valToSend = " + sendValue + " appIndex = " + appIndex + " tcp message =" + msgBuilder);
        }
        // A value longer than one character widens its slot, so the string length is the total
        // slot count only for single-character values.
        return msgBuilder.toString();
    }

    /**
     * The index is parsed before the length and prefix check. Every id passed in must therefore
     * end in two digits, even one that is not a curtain.
     */
    public final String getTcpMessageForCurtain(String serialNumber, String sendValue, String duration, String applianceId) {
        String encryptionCode = getEncryptionCodeForCurtain(serialNumber);
        StringBuilder msgBuilder = new StringBuilder(encryptionCode);

        int sId = Integer.parseInt(applianceId.substring(applianceId.length() - 2));
        int applianceIdLength = applianceId.length();

        int expectedLength = 7;
        // Ids that are not 7 characters long or do not start with "CM" return only the encryption
        // prefix.
        if (applianceIdLength == expectedLength && StringsKt.startsWith(applianceId, "CM", false)) {
            msgBuilder.append("07");
            msgBuilder.append("#%");
            // The index is appended as an int, so a suffix "05" becomes "5". With value "1" and
            // duration "20" the message is prefix + "07#%5120".
            msgBuilder.append(sId);
            msgBuilder.append(sendValue);
            msgBuilder.append(duration);
        }

        Log.e("ccm==", "tcp msg =" + msgBuilder);

        return msgBuilder.toString();
    }
    /**
     * This uses the same slot layout as getTcpMessage but starts from an empty builder, with no
     * encryption prefix and no "#%". A non-7-character id gives "", and the example module above
     * gives "aaa1aa".
     */
    public final String getTcpMessageForRelativeSchedule(String serialNumber, String sendValue, DatabaseManager dbManager, String applianceId) {
        StringBuilder msgBuilder = new StringBuilder();

        int applianceIdLength = applianceId.length();

        if (applianceIdLength == 7) {
            ModuleType moduleType = dbManager.getModuleType(serialNumber);

            // the last two characters hold the appliance index
            String indexText = applianceId.substring(applianceIdLength-2);
            int appIndex = Integer.parseInt(indexText);

            Log.e("getcpMessage==", "fanCount =" + moduleType.getFans() + " lightCount = " + moduleType.getLights() + " powerCount = " + moduleType.getPowerModules() + " appIndex =" + appIndex);

            // one slot per appliance: the addressed slot gets the value, every other slot gets "a"
            if (moduleType.getFans() > 0) {
                if (StringsKt.startsWith(applianceId, "FA", false)) {
                    int fanIndex = 1;
                    for (int fanCount = moduleType.getFans(); fanIndex <= fanCount; ++fanIndex) {
                        if (fanIndex == appIndex)
                            msgBuilder.append(sendValue);
                        else
                            msgBuilder.append("a");
                    }
                }
                else {
                    int fanIndex = 1;

                    for (int fanCount = moduleType.getFans(); fanIndex <= fanCount; ++fanIndex)
                        msgBuilder.append("a");
                }
            }

            int count = moduleType.getLights();
            int index = 1;
            if (count > 0) {
                if (!StringsKt.startsWith(applianceId, "LI", false) && !StringsKt.startsWith(applianceId, "DL", false)) {
                    count = moduleType.getLights();
                    if (1 <= count) {
                        for(index = 1; index <= count; ++index)
                            msgBuilder.append("a");
                    }
                }
                else {
                    if (StringsKt.startsWith(applianceId, "DL", false)) {
                        FanDimmValueConverter fanDimmValueConverter = new FanDimmValueConverter();
                        int dimmValue = Integer.parseInt(sendValue);
                        sendValue = fanDimmValueConverter.getDimmSendValFromProg(dimmValue, "tcp");
                    }
                    count = moduleType.getLights();
                    if (1 <= count) {
                        while(true) {
                            if (index == appIndex)
                                msgBuilder.append(sendValue);
                            else
                                msgBuilder.append("a");

                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
            }

            // As in getTcpMessage, the value is placed here only for "PM" ids.
            count = moduleType.getPowerModules();
            index = 1;
            if (count > 0) {
                if (StringsKt.startsWith(applianceId, "PM", false)) {
                    count = moduleType.getPowerModules();
                    if (1 <= count) {
                        while(true) {
                            if (index == appIndex)
                                msgBuilder.append(sendValue);
                            else
                                msgBuilder.append("a");

                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
                else {
                    count = moduleType.getPowerModules();
                    if (1 <= count) {
                        while(true) {
                            msgBuilder.append("a");
                            if (index == count)
                                break;

                            ++index;
                        }
                    }
                }
            }

            Log.e("chk==",  "serialNumber = " + serialNumber + " valToSend = " + sendValue + " appIndex = " + appIndex + " tcp message =" + msgBuilder);
        }
        return msgBuilder.toString();
    }
}
