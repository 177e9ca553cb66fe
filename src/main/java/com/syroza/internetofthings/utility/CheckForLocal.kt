/*
 * Decides whether the phone is on the local network of a device. It does this by comparing the
 * current Wi-Fi SSID with the SSID stored for that device's MAC string.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import com.syroza.internetofthings.database.DatabaseManager

class CheckForLocal {
    fun checkForLocalCondition(macStr: String, context: Context, dbManager: DatabaseManager): Boolean {
        val status = NetworkConnectionDetector.getConnectivityStatus(context)
        var is_local = false
        // Any status other than Wi-Fi returns false without querying the database.
        if (status == NetworkConnectionDetector.TYPE_WIFI) {
            val ssid = getCurrentSsid(context)
            val local_SSID = dbManager.getUniqueSSID(macStr)

            // Exact, case-sensitive string equality. A differing stored SSID yields false.
            if (ssid == local_SSID) {
                is_local = true
            } else {
                is_local = false
            }
        }
        return is_local
    }
    
    /**
     * There is no connectivity check here. The raw SSID loses its surrounding quotes when both are
     * present.
     */
    fun getCurrentSsid(context: Context): String{
        return WifiUtil.getCurrentSSID(context)
    }
}
