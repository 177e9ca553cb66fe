/*
 * Derives short device keys from appliance IDs whose last two characters are a slot number. Both
 * methods parse those two characters as an integer, so a shorter ID or one ending in non-digits
 * throws.
 */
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
        String keyLetter = applianceId.charAt(0) + "";
        if (!applianceId.startsWith("ML") && !applianceId.startsWith("RG") && !applianceId.startsWith("RL")) {
            // Curtain IDs count slots from zero: "CM03" gives "C2".
            if (applianceId.startsWith("CM")) {
                String slotDigits = applianceId.substring(applianceId.length() - 2);
                int slot = Integer.parseInt(slotDigits);
                return "C" + (slot - 1);
            } else {
                // Other IDs keep the slot unchanged and swap a leading D for L and P for G: "D07"
                // gives "L7", "P12" gives "G12".
                if (keyLetter.equals("D")) {
                    keyLetter = "L";
                }

                if (keyLetter.equals("P")) {
                    keyLetter = "G";
                }

                String slotDigits = applianceId.substring(applianceId.length() - 2);
                return keyLetter + Integer.parseInt(slotDigits);
            }
        } else {
            // "ML", "RG" and "RL" IDs give "MDL" plus the zero-based slot, with no suffix for slot
            // 0: "ML01" gives "MDL" and "ML05" gives "MDL4".
            String slotDigits = applianceId.substring(applianceId.length() - 2);
            int slot = Integer.parseInt(slotDigits);
            slot = slot - 1;
            return slot == 0 ? "MDL" : "MDL" + slot;
        }
    }

    @NotNull
    public final String generateCurtainDurationKey(@NotNull String applianceId) {
        String durationKey;
        if (applianceId.startsWith("CM")) {
            String slotDigits = applianceId.substring(applianceId.length() - 2);
            int slot = Integer.parseInt(slotDigits);
            slot = slot - 1;
            // "CM03" gives "D2", the same slot number as its "C2" key; other IDs get the literal
            // string "null".
            durationKey = "D" + slot;
        } else {
            durationKey = "null";
        }

        return durationKey;
    }
}
