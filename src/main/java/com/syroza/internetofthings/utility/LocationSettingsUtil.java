/*
 * Asks the location settings service whether high-accuracy location is available and offers the
 * system dialog to enable it. It also registers receivers that report GPS provider or mode changes
 * to a listener. displayLocationSettingsRequest clears the shared static flag, starts the check,
 * and its completion callback decides from the failure status whether to start a resolution. Each
 * setUpBroadcastReceiverForLocation overload hands the listener to LocationBroadcastReceiver,
 * registers a new receiver on the host activity, and attaches a lifecycle observer that
 * unregisters it when the host is destroyed.
 */
package com.syroza.internetofthings.utility;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocationSettingsUtil {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Static flag shared by all callers. It is set just before a resolution dialog starts, cleared
     * at the start of each displayLocationSettingsRequest, and readable and writable through the
     * companion accessors.
     */
    private static boolean resolveRequestCalled = false;

    public static final class Companion {

        /**
         * Ties a receiver's registration to a fragment's lifecycle: on the fragment's ON_DESTROY
         * event it unregisters the receiver from the fragment's activity.
         */
        public static final class FragmentReceiverObserver implements LifecycleObserver {
            final LocationBroadcastReceiver receiver;
            final Fragment fragment;

            FragmentReceiverObserver(LocationBroadcastReceiver locationBroadcastReceiver, Fragment fragment) {
                this.receiver = locationBroadcastReceiver;
                this.fragment = fragment;
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public final void destroyObserver() {
                Log.d("LocationSettingsUtil", "UnRegistering Receiver");
                // If the fragment has no activity at this point, unregistering is skipped.
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.unregisterReceiver(this.receiver);
                }
            }
        }

        /**
         * Activity variant of the observer; the receiver is unregistered from the same activity
         * whose destruction triggers the event.
         */
        public static final class ActivityReceiverObserver implements LifecycleObserver {
            final LocationBroadcastReceiver receiver;
            final AppCompatActivity activity;

            ActivityReceiverObserver(LocationBroadcastReceiver locationBroadcastReceiver, AppCompatActivity activity) {
                this.receiver = locationBroadcastReceiver;
                this.activity = activity;
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public final void destroyObserver() {
                Log.d("LocationSettingsUtil", "UnRegistering Receiver");
                this.activity.unregisterReceiver(this.receiver);
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean getResolveRequestCalled() {
            return LocationSettingsUtil.resolveRequestCalled;
        }

        public final void setResolveRequestCalled(boolean called) {
            LocationSettingsUtil.resolveRequestCalled = called;
        }

        // Status 6 asks for a resolution dialog, 8502 means the settings cannot be changed here.
        private static final void handleLocationSettingsResult(Context context, Task<LocationSettingsResponse> task) {
            Intrinsics.checkNotNullParameter(context, "$context");
            Intrinsics.checkNotNullParameter(task, "res");
            try {
                // getResult returns normally when the current settings already satisfy the
                // request, so nothing happens in that case; only an ApiException reaches the
                // status switch.
                task.getResult(ApiException.class);
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case 6:
                        try {
                            Companion companion = LocationSettingsUtil.Companion;
                            // The flag is checked before it is set, so only the first status-6
                            // result after a reset launches the resolution.
                            if (!companion.getResolveRequestCalled()) {
                                // The cast below requires the context to be an Activity; the
                                // dialog's outcome returns to that activity's onActivityResult
                                // with request code 1000.
                                companion.setResolveRequestCalled(true);
                                ((ResolvableApiException) exception).startResolutionForResult((Activity) context, 1000);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Reached only when the resolution's pending intent cannot be sent;
                            // the flag stays set.
                            Log.i("tag==", "PendingIntent unable to execute request.");
                        }
                        break;
                    case 8502:
                        Log.i("tag==", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                    default:
                        break;
                }
            }
        }

        public final void displayLocationSettingsRequest(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            setResolveRequestCalled(false);
            // This client is connected here and disconnected in the completion callback; the
            // settings check itself goes through getSettingsClient, not this client.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            // Interval values are in milliseconds: updates every 10 s and no faster than every 5
            // s. Together with high-accuracy priority, these set which device settings the check
            // requires.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000L);
            locationRequest.setFastestInterval(5000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow makes the resolution dialog appear without a "never" option.
            builder.setAlwaysShow(true);
            LocationServices.getSettingsClient(context).checkLocationSettings(builder.build())
                    .addOnCompleteListener(task -> {
                        googleApiClient.disconnect();
                        handleLocationSettingsResult(context, task);
                    });
        }

        public final void setUpBroadcastReceiverForLocation(Fragment fragment, LocationBroadcastReceiver.GpsOnOffListener gpsOnOffListener) {
            Intrinsics.checkNotNullParameter(fragment, "<this>");
            Intrinsics.checkNotNullParameter(gpsOnOffListener, "gpsListener");
            // The listener goes to LocationBroadcastReceiver's companion rather than to the
            // receiver instance created below.
            LocationBroadcastReceiver.Companion.setGpsListener(gpsOnOffListener);
            IntentFilter intentFilter = new IntentFilter();
            // Listening for both provider changes and mode changes catches a location toggle
            // whichever of the two broadcasts the platform sends.
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
            LocationBroadcastReceiver locationBroadcastReceiver = new LocationBroadcastReceiver();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                // With no attached activity, nothing is registered here, but the observer is still
                // added below.
                activity.registerReceiver(locationBroadcastReceiver, intentFilter);
            }
            // Unregistering is tied to ON_DESTROY of the fragment's own lifecycle, not the
            // lifecycle of its view.
            fragment.getLifecycle().addObserver(new FragmentReceiverObserver(locationBroadcastReceiver, fragment));
        }

        public final void setUpBroadcastReceiverForLocation(AppCompatActivity receiverHost, LocationBroadcastReceiver.GpsOnOffListener gpsOnOffListener) {
            Intrinsics.checkNotNullParameter(receiverHost, "<this>");
            Intrinsics.checkNotNullParameter(gpsOnOffListener, "gpsListener");
            LocationBroadcastReceiver.Companion.setGpsListener(gpsOnOffListener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
            LocationBroadcastReceiver locationBroadcastReceiver = new LocationBroadcastReceiver();
            // In this overload, registration and the observer both use the same host activity.
            receiverHost.registerReceiver(locationBroadcastReceiver, intentFilter);
            receiverHost.getLifecycle().addObserver(new ActivityReceiverObserver(locationBroadcastReceiver, receiverHost));
        }
    }

    // Kotlin callers reach the Companion through these, as LocationSettingsUtil.displayLocationSettingsRequest(...).
    public static void displayLocationSettingsRequest(Context context) {
        Companion.displayLocationSettingsRequest(context);
    }

    public static void setUpBroadcastReceiverForLocation(Fragment fragment, LocationBroadcastReceiver.GpsOnOffListener gpsOnOffListener) {
        Companion.setUpBroadcastReceiverForLocation(fragment, gpsOnOffListener);
    }

    public static void setUpBroadcastReceiverForLocation(AppCompatActivity receiverHost, LocationBroadcastReceiver.GpsOnOffListener gpsOnOffListener) {
        Companion.setUpBroadcastReceiverForLocation(receiverHost, gpsOnOffListener);
    }
}
