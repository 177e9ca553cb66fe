/*
 * Decides whether the phone is on a module's own network: Wi-Fi must be the active connection
 * type, and the current SSID must then pass ValidationUtil's module check.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;

public final class ConnectivityUtilKt {

    public final static boolean checkConnectedToZemote(Context context){

        boolean isWifiOn = checkWifiConnectivity(context);
        if (!isWifiOn) {
            return false;
        }

        // The SSID is only read after Wi-Fi has been confirmed, so any other connection type
        // returns false without it.
        String ssid = WifiUtil.Companion.getCurrentSSID(context);
        boolean isZemoteNetwork = ValidationUtil.Companion.validateModuleWifi(ssid);
        if (!isZemoteNetwork) {
            return false;
        }

        return true;
    }

    public final static boolean checkWifiConnectivity(Context context){
        return NetworkConnectionDetector.Companion.getConnectivityStatus(context)
                    == NetworkConnectionDetector.TYPE_WIFI;
    }
}
