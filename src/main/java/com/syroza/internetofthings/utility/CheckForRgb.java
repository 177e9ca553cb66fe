/*
 * Returns a copy of the appliance list without the entries whose appliance ID contains "RG",
 * logging each one removed; the list passed in is not modified.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.models.ApplianceData;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class CheckForRgb {
    public final ArrayList<ApplianceData> removeRgb(ArrayList<ApplianceData> appDataList) {
        ArrayList<ApplianceData> finalList = new ArrayList<>();
        finalList.addAll(appDataList);
        for (int i = 0, size = appDataList.size(); i < size; i++) {
            if (StringsKt.contains(appDataList.get(i).getApplianceId(), "RG", false)) {
                // Removing from the copy while reading the original keeps the loop's indices
                // valid; remove() matches by equals and drops only the first equal entry.
                finalList.remove(appDataList.get(i));
                Log.e("finalList==", "REMOVE appId = " + appDataList.get(i).getApplianceId());
            }
        }
        return finalList;
    }

}
