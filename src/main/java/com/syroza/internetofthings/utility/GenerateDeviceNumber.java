/*
 * Left-pads a device number with zeros to three characters: "7" becomes "007" and "42" becomes
 * "042". An empty string, or one of three or more characters, comes back unchanged.
 */
package com.syroza.internetofthings.utility;

import org.jetbrains.annotations.NotNull;

public final class GenerateDeviceNumber {
    @NotNull
    public final String generateDeviceNumber(@NotNull String devNum) {
        String addition;
        switch(devNum.length()) {
            case 1:
                addition = "00";
                break;
            case 2:
                addition = "0";
                break;
            case 3:
                addition = "";
                break;
            default:
                addition = new String();
        }

        return addition + devNum;
    }
}
