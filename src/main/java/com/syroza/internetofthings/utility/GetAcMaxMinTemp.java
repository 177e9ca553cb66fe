/*
 * Finds the temperature range of an air conditioner code set from the database's list of entries.
 * Each entry is split on whitespace and its second token parsed as degrees, widening max and min
 * from starting values 0 and 100. A "null" entry resets the range to 18 and 30, which later
 * entries can still widen. Returns (max, min), so an empty list gives (0, 100).
 */
package com.syroza.internetofthings.utility;

import com.syroza.internetofthings.database.DatabaseManager;

import kotlin.Pair;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class GetAcMaxMinTemp {
    @NotNull
    public final Pair<Integer, Integer> getMaxMinTempPair(@NotNull DatabaseManager dbManager, @NotNull String brand,
                                                          @NotNull String codeSet) {

        int maxTemp = 0;
        int minTemp = 100;
        Iterable<String> temperatureList = dbManager.getAcTemperatureList(brand, codeSet);

        for (String item : temperatureList) {
            int temperature;
            if (item.equalsIgnoreCase("null")) {
                minTemp = 18;
                maxTemp = 30;
            } else {
                List<String> parts = new Regex("\\s+").split(item, 0);
                // An entry with fewer than two tokens, or a non-numeric second token, throws.
                temperature = Integer.parseInt(parts.get(1));
                if (temperature < minTemp) {
                    minTemp = temperature;
                }

                if (temperature > maxTemp) {
                    maxTemp = temperature;
                }

            }
        }

        return new Pair<>(maxTemp, minTemp);
    }
}
