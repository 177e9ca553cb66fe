/*
 * Tells a single registered listener when location services are switched on or off. onReceive
 * accepts only provider-change and mode-change broadcasts and reports whether GPS or network
 * location is enabled. The listener lives in the companion object, so every receiver instance
 * shares it, and each call to setGpsListener replaces the previous one. Because it is held through
 * a WeakReference, it can be collected, and after that broadcasts are ignored.
 */
package com.syroza.internetofthings.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import java.lang.ref.WeakReference

class LocationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null intent or context, is ignored.
        if(intent!= null && (intent.action == PROVIDER_CHANGED || intent.action == MODE_CHANGED) && context != null) {
            Log.d(TAG, "Provider Changed")
            locationListener?.get()?.onGpsStateChange(isLocationServicesAvailable(context))
        }
    }
    companion object {
        private val TAG = "LocationBroadReceiver"
        const val PROVIDER_CHANGED = "android.location.PROVIDERS_CHANGED"
        const val MODE_CHANGED = "android.location.MODE_CHANGED"
        private var locationListener: WeakReference<GpsOnOffListener>? = null
        fun isLocationServicesAvailable(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Returns true if either provider is enabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        fun setGpsListener(listener: GpsOnOffListener) {
            locationListener = WeakReference(listener)
        }
    }

    interface GpsOnOffListener {
        fun onGpsStateChange(isEnabled: Boolean)
    }
}
