package com.syroza.internetofthings.utility

import android.content.Context

class LocationUtil {

    companion object {

        // True when the GPS or the network location provider is on.
        fun isLocationOn(context: Context): Boolean =
            LocationBroadcastReceiver.isLocationServicesAvailable(context)
    }
}
