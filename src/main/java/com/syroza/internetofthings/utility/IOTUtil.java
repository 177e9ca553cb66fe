package com.syroza.internetofthings.utility;

import org.jetbrains.annotations.NotNull;

public final class IOTUtil {
    @NotNull
    public final String getIotKeyFromApplianceId(@NotNull String applianceId) {
        String temp = applianceId.charAt(0) + "";
        if (temp.equals("D")) {
            temp = "L";
        }

        String substring = applianceId.substring(applianceId.length() - 2);
        return temp + Integer.parseInt(substring);
    }
}
