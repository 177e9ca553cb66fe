/*
 * Decides, for each broadcast this receiver gets, whether to register geofences again, and does so
 * through AddGeofence. onReceive stores the context and opens a DatabaseManager into the two
 * fields before calling shouldStartGeofencing, which reads both, so that order must stay. The
 * decision needs stored location values in the current profile and one of five triggers. These are
 * boot completed, package replaced, Play services data cleared, providers changed with location
 * services available, or location mode changed with the mode available.
 */
package com.syroza.internetofthings.geofence;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.LocationBroadcastReceiver;

import kotlin.jvm.internal.Intrinsics;

public final class GeofenceRemovedBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set anew on every onReceive and null until the first broadcast, which is why
     * shouldStartGeofencing asserts it is non-null.
     */
    private DatabaseManager db;
    private Context mContext;

    // Geofencing restarts only when the stored profile holds a location and one of the handled broadcasts arrived
    private final boolean shouldStartGeofencing(Intent intent) {
        DatabaseManager database = this.db;
        Intrinsics.checkNotNull(database);
        Profile profile = database.getCurrentProfileData();
        // Reads the first, fourth, fifth and sixth components of the profile. Each is tested below
        // only as text.
        String homeLatitude = profile.component1();
        String homeLongitude = profile.component4();
        String originalHomeLatitude = profile.component5();
        String originalHomeLongitude = profile.component6();
        String action = intent.getAction();
        boolean isReboot = Intrinsics.areEqual(action, "android.intent.action.BOOT_COMPLETED");
        boolean isSameLocationChanged = false;
        if (Intrinsics.areEqual(action, "android.location.PROVIDERS_CHANGED")) {
            Intrinsics.checkNotNull(this.mContext);
            isSameLocationChanged = LocationBroadcastReceiver.Companion.isLocationServicesAvailable(this.mContext);
        }
        boolean isLocationActivated = false;
        if (Intrinsics.areEqual(action, "android.location.MODE_CHANGED")) {
            Intrinsics.checkNotNull(this.mContext);
            isLocationActivated = AddGeofence.Companion.isLocationModeAvailable(this.mContext);
        }
        boolean myPackageReplaced = Intrinsics.areEqual(action, "android.intent.action.MY_PACKAGE_REPLACED");
        boolean hasHomeLatitude = homeLatitude.length() != 0;
        // Both "0.0" and an empty string count as no value here. homeLatitude gets only the empty
        // check, and originalHomeLongitude is compared only against "0".
        boolean hasHomeLongitude = !Intrinsics.areEqual(homeLongitude, "0.0") && homeLongitude.length() != 0;
        boolean hasOriginalHomeLatitude = !Intrinsics.areEqual(originalHomeLatitude, "0.0") && originalHomeLatitude.length() != 0;

        boolean isPlayServicesDataCleared = false;
        // Only a data-cleared broadcast whose Uri is exactly "package:com.google.android.gms"
        // counts. A Uri naming another package, or a missing Uri, gives false.
        if(TextUtils.equals("android.intent.action.PACKAGE_DATA_CLEARED", action)) {
            Uri data = intent.getData();
            if(data != null) {
                isPlayServicesDataCleared = Intrinsics.areEqual(data.toString(), "package:com.google.android.gms");
            } else {
                isPlayServicesDataCleared = false;
            }
        }

        // Example: components "51.5", "-0.1", "51.5", "-0.1" pass. If the sixth component is "0"
        // or the fourth is "0.0", the result is false whatever the broadcast was.
        boolean changeableValues = hasHomeLatitude && !Intrinsics.areEqual(originalHomeLongitude, "0")
                && hasHomeLongitude && hasOriginalHomeLatitude;

        return changeableValues && (isReboot || isLocationActivated || isSameLocationChanged || isPlayServicesDataCleared || myPackageReplaced);
    }

    @Override
    @SuppressLint({"UnsafeProtectedBroadcastReceiver"})
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.mContext = context;
        this.db = new DatabaseManager(context);
        if (shouldStartGeofencing(intent)) {
            // Hands the actual registration to AddGeofence with the broadcast's context. A new
            // DatabaseManager and a new AddGeofence are created for each broadcast.
            new AddGeofence(context).addGeoFence();
        }

    }
}
