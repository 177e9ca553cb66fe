/*
 * Builds a device key from an appliance ID's first letter, with D swapped for L, and its last two
 * characters as a number: "D07" gives "L7".
 */
package com.syroza.internetofthings.utility;

import org.jetbrains.annotations.NotNull;

public final class IOTUtil {
    @NotNull
    public final String getIotKeyFromApplianceId(@NotNull String applianceId) {
        String keyLetter = applianceId.charAt(0) + "";
        if (keyLetter.equals("D")) {
            keyLetter = "L";
        }

        String slotDigits = applianceId.substring(applianceId.length() - 2);
        return keyLetter + Integer.parseInt(slotDigits);
    }
}
