/*
 * Chooses the drawable for a power module tile from its type and its on/off status. Each type name
 * selects a pair of theme attributes, one for off and one for on.
 * ThemeUtils.Companion.getResourceId then resolves the chosen attribute against the given context,
 * so the result follows that context's theme.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;

import com.syroza.internetofthings.R;

import org.jetbrains.annotations.NotNull;

public final class GetPowerModuleImageResFromTypeAndStatus {
    public final int getPowerImage(@NotNull String powerModuleType, @NotNull String powerModuleStatus,
                                   @NotNull Context context) {

        int status;
        // Type names must match exactly, including case and the single space, and a null type
        // throws NullPointerException from the string switch.
        switch(powerModuleType) {
            case "DISPLAY LIGHT":
                // Only status "0" counts as off; any other string, such as "1" or an empty string,
                // picks the on image.
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.displayLightOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.displayLightOnImage, context);
                }
                break;
            case "REFRIGERATOR":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.fridgeOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.fridgeOnImage, context);
                }
                break;
            case "AC MAINS":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.acMainsOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.acMainsOnImage, context);
                }

                break;
            case "WATER MOTOR":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.waterMotorOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.waterMotorOnImage, context);
                }

                break;
            case "GARDEN LIGHT":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.gardenOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.gardenOnImage, context);
                }

                break;
            case "HALOGEN LIGHT":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.halogenOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.halogenOnImage, context);
                }
                break;
            case "GEYSER":
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.geyserOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.geyserOnImage, context);
                }
                break;
            // Unrecognised types, including lowercase forms of the names above, share the geyser
            // images.
            default:
                if (powerModuleStatus.equals("0")) {
                    status = ThemeUtils.Companion.getResourceId(R.attr.geyserOffImage, context);
                } else {
                    status = ThemeUtils.Companion.getResourceId(R.attr.geyserOnImage, context);
                }
                break;
        }

        return status;
    }
}
