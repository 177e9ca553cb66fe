package com.syroza.internetofthings.utility

import android.content.Context
import android.net.wifi.WifiManager

class WifiUtil {
    companion object {
        fun getCurrentSSID(context: Context): String {
            // The application context is used so the service lookup does not hold on to an
            // activity.
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wm.connectionInfo

            // Strip the surrounding quotes from the SSID
            val ssid = if (wifiInfo.ssid.isEmpty()) {
                ""
            } else {
                // Drops the surrounding quotes when both are present. "\"home\"" becomes
                // home.
                wifiInfo.ssid.removeSurrounding("\"")
            }

            return ssid
        }
    }
}
