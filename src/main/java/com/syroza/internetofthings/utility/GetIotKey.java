package com.syroza.internetofthings.utility;

import android.content.Context;

import com.syroza.internetofthings.database.DatabaseManager;

import org.jetbrains.annotations.NotNull;

public final class GetIotKey {
    @NotNull
    private Context mContext;
    @NotNull
    private final DatabaseManager mDbManager;

    public GetIotKey(@NotNull Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(this.mContext);
    }

    @NotNull
    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMContext(@NotNull Context mContext) {
        this.mContext = mContext;
    }

    @NotNull
    public final String generateIotKeyFromApplianceId(@NotNull String applianceId) {
        String temp = applianceId.charAt(0) + "";
        if (!applianceId.startsWith("ML") && !applianceId.startsWith("RG") && !applianceId.startsWith("RL")) {
            if (applianceId.startsWith("CM")) {
                String substring = applianceId.substring(applianceId.length() - 2);
                int temp1 = Integer.parseInt(substring);
                return "C" + (temp1 - 1);
            } else {
                if (temp.equals("D")) {
                    temp = "L";
                }

                if (temp.equals("P")) {
                    temp = "G";
                }

                String substring = applianceId.substring(applianceId.length() - 2);
                return temp + Integer.parseInt(substring);
            }
        } else {
            String substring = applianceId.substring(applianceId.length() - 2);
            int temp1 = Integer.parseInt(substring);
            temp1 = temp1 - 1;
            return temp1 == 0 ? "MDL" : "MDL" + temp1;
        }
    }

    @NotNull
    public final String generateCurtainDurationKey(@NotNull String applianceId) {
        String durationKey;
        if (applianceId.startsWith("CM")) {
            String substring = applianceId.substring(applianceId.length() - 2);
            int temp = Integer.parseInt(substring);
            temp = temp - 1;
            durationKey = "D" + temp;
        } else {
            durationKey = "null";
        }

        return durationKey;
    }
}
