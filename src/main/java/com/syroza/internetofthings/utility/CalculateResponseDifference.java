/*
 * Decides whether to alert about a module's responsiveness. It returns true at once for the stored
 * value "00000"; otherwise it parses epoch milliseconds and alerts after at least one whole
 * minute. A gap of 90,000 ms gives 1 minute and true, while 59,999 ms gives 0 and false. A
 * non-numeric value throws.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;

import java.util.concurrent.TimeUnit;

public final class CalculateResponseDifference {
    public CalculateResponseDifference() {
    }

    public final boolean doesShowAlert(String serialNumber, DatabaseManager dbManager) {
        String lastResponseMillisec = dbManager.getResponseTimeFromSerialNumber(serialNumber);
        if ("00000".equals(lastResponseMillisec)) {
            return true;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            Long lastResponse = Long.valueOf(lastResponseMillisec);
            long time = TimeUnit.MILLISECONDS.toMinutes(currentTimeMillis - lastResponse);
            Log.e("diff==", " srNum =" + serialNumber + " diffMinute =" + time);
            return time >= 1L;
        }
    }
}
