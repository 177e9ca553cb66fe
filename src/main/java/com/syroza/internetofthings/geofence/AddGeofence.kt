/*
 * Registers one circular geofence around the current profile's saved location, so that entering or
 * leaving it starts GeofenceIntentService. addGeoFence checks that location is on and that the
 * profile has usable coordinates, then creates the geofencing client and connects the shared
 * GoogleApiClient. startGeofencing builds the request and, once the client is connected, removes
 * whatever was registered with the same PendingIntent before adding the new fence. If the client
 * is not connected yet, notConnected is set and onConnected repeats startGeofencing after the
 * reconnect. The database flag written by setIsGeofenceAdded stays 0 from the start of each
 * attempt until an add succeeds.
 */
package com.syroza.internetofthings.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.LogFileWriter
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

class AddGeofence(internal var context: Context) : GoogleApiClient.ConnectionCallbacks {


    private val databaseManager: DatabaseManager = DatabaseManager(context)
    /**
     * Built anew on each startGeofencing call and read later by callAddGeofence, which runs
     * asynchronously after the removal completes.
     */
    private var geofencingRequest: GeofencingRequest? = null
    private var mGeofencingClient: GeofencingClient? = null
    /**
     * Created once per instance and then reused, because removal and addition must use the same
     * PendingIntent: removeGeofences(pendingIntent) clears the fences registered with it.
     */
    private var pendingIntent: PendingIntent? = null
    private var notConnected: Boolean = false

    private val mLogWriter: LogFileWriter = LogFileWriter(context)

    /**
     * Rebuilt from the database on every read, so it uses the profile as it is when
     * startGeofencing runs. The !! throws if there is no current profile, and the stored strings
     * must parse as numbers. The request id is the one GeofenceIntentService checks for.
     */
    private val geofence: Geofence
        get() {
            val profileData = databaseManager.getCurrentProfileData()!!

            return Geofence.Builder()
                    .setRequestId("ZEMOTE_GEOFENCE")
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(profileData.latitude.toDouble(), profileData.longitude.toDouble(), profileData.locationRadius.toFloat())
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT).setLoiteringDelay(180000)
                    .build()

        }

    fun addGeoFence() {
        val modeAvailability = isLocationModeAvailable(context)
        val locationServicesAvailability = isLocationServicesAvailable(context)
        // isLocationServicesAvailable returns false, so this returns exactly when the system
        // location mode is off.
        if (!modeAvailability && !locationServicesAvailability) {
            return
        } else {
            val profileData = databaseManager.getCurrentProfileData()!!
            // These are exact string comparisons. A radius of "0" or a latitude of "0.0" stops
            // here, but "0.00" goes on to registration.
            if (profileData.locationRadius == "0" || (profileData.latitude.isEmpty() || profileData.longitude.isEmpty() || profileData.longitude == "0.0" || profileData.latitude == "0.0")) {
                return
            }

            mGeofencingClient = LocationServices.getGeofencingClient(context)
            // Must run before startGeofencing, which dereferences mGoogleApiClient with !!.
            initGoogleApiClient()
            startGeofencing()
        }
    }

    private fun startGeofencing() {
        log("Start geofencing monitoring call")
        pendingIntent = generateGeofencingPendingIntent()
        // Cleared first, so the stored flag reads 0 while the remove-then-add sequence is in
        // flight and stays 0 if it fails.
        databaseManager.setIsGeofenceAdded(0)
        geofencingRequest = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                .addGeofence(geofence)
                .build()

        // connect() returns before the connection exists, so a newly built client usually takes
        // the else branch here and onConnected finishes the work.
        if (mGoogleApiClient!!.isConnected) {
            try {
                // The add runs only from removeGeofence's callbacks: after a removal succeeds or
                // fails, but not after one is cancelled.
                removeGeofence { this.callAddGeofence() }
            } catch (ex: SecurityException) {
                log("Exception in AddGeofenceFromBackground")
                ex.printStackTrace()
            }

        } else {
            log("Google API client not connected")
            notConnected = true
            mGoogleApiClient!!.reconnect()
        }
    }

    private fun generateGeofencingPendingIntent(): PendingIntent? {
        if (pendingIntent != null)
            return pendingIntent
        val geoFenceIntent = Intent(context, GeofenceIntentService::class.java)
        // On O and later the alert starts a foreground service, which is why
        // GeofenceIntentService.onStartCommand posts a notification. FLAG_MUTABLE lets location
        // services add the event extras to the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, geoFenceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            pendingIntent = PendingIntent.getService(context, 0, geoFenceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        }

        return pendingIntent
    }

    @SuppressLint("MissingPermission")
    private fun callAddGeofence() {
        log("Adding new Geofence in AddGeofenceFromBackground")
        // Without fine location permission, nothing is added and nothing is logged, so the flag
        // remains 0.
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGeofencingClient!!.addGeofences(geofencingRequest!!, pendingIntent!!)?.addOnSuccessListener {
                log("Successfully Geofencing added in AddGeofenceFromBackground")
                databaseManager.setIsGeofenceAdded(1)
            }
                    ?.addOnFailureListener {
                        log("Failed to add geofence in AddGeofenceFromBackground")
                    }
        }
    }

    override fun onConnected(bundle: Bundle?) {
        log("google api client connected")
        if (notConnected) {
            startGeofencing()
        }
    }

    override fun onConnectionSuspended(i: Int) {
        log("google api client suspended")
    }

    fun initGoogleApiClient() {

        // The client lives in the companion, so every instance shares one client. Each instance
        // registers its own callbacks on it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(context).addConnectionCallbacks(this).addApi(LocationServices.API).build()

        }
        // Runs even when another instance built the shared client, so that this instance's
        // onConnected is called.
        mGoogleApiClient!!.registerConnectionCallbacks(this)
        if (mGoogleApiClient != null) mGoogleApiClient!!.connect()
    }

    private fun log(message: String, ex: Exception? = null) {
        Log.d(TAG, message)
        mLogWriter.d(TAG, message, ex)
    }

    private fun removeGeofence(finish: () -> Unit) {
        log("Removing Old Geofence in AddGeofenceFromBackground")
        mGeofencingClient!!.removeGeofences(pendingIntent!!)?.addOnSuccessListener {
            log("Geofence Removed Successfully in AddGeofenceFromBackground")
            finish()
        }
                ?.addOnCanceledListener { log("Failed to remove geofence in AddGeofenceFromBackground") }
                ?.addOnFailureListener {
                    log("Failed to remove geofence in AddGeofenceFromBackground", it)
                    finish()
                }
    }

    companion object {

        private const val TAG = "AddGeofence"
        private var mGoogleApiClient: GoogleApiClient? = null


        /**
         * Returns 0 when the resolver is null or the setting is missing. Since 0 is
         * LOCATION_MODE_OFF, both cases count as location off.
         */
        fun getLocationMode(context: Context): Int {
            try {
                if (context.contentResolver != null) {
                    return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return 0
        }


        fun isLocationModeAvailable(context: Context): Boolean {
            val locationMode = getLocationMode(context)
            return locationMode != Settings.Secure.LOCATION_MODE_OFF

        }

    }

    fun isLocationServicesAvailable(context: Context): Boolean {
        return false
    }
}
