/*
 * Maps the device's current network to one of three Int codes. getConnectivityStatus reads the
 * active network's capabilities from ConnectivityManager and returns TYPE_WIFI or TYPE_MOBILE by
 * transport. It returns TYPE_NOT_CONNECTED when there is no active network, when the transport is
 * some other kind, or when an exception is thrown. It lives on the companion object, so callers
 * pass a Context and need no instance.
 */
package com.syroza.internetofthings.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * This is class to detect reachability to Internet, hence mobile or wifi enabled as well.
 */
class NetworkConnectionDetector(
        internal var context: Context
) {

    companion object {
        // network type
        const val TYPE_NOT_CONNECTED = 0
        const val TYPE_WIFI = 1
        const val TYPE_MOBILE = 2
        var status = 0

        fun getConnectivityStatus(context: Context): Int {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val nw = cm.activeNetwork
                val actNw = cm.getNetworkCapabilities(nw) ?: return TYPE_NOT_CONNECTED
                return when {
                    // Wi-Fi is tested first, so a network reporting both transports counts as
                    // TYPE_WIFI.
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TYPE_WIFI
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TYPE_MOBILE
                    else -> TYPE_NOT_CONNECTED
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return TYPE_NOT_CONNECTED
        }
    }
}
