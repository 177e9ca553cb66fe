/*
 * Gets one fresh device location from the fused location client, reverse-geocodes it with Geocoder
 * and emits it as AddressData on an Observable. The location listener is then removed whether
 * geocoding worked or not. The companion helpers work on their own: cleanAddress strips the postal
 * code, country, admin area and locality from an address line, and splitAddress divides the
 * remaining comma-separated parts into two display lines.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import java.util.Locale

class AddressProvider(val context: Context) {

    companion object {
        private const val FASTEST_INTERVAL = 2000L
        private const val UPDATE_INTERVAL = 10000L

        /**
         * Copies characters into line one until half of the list's parts (rounded down) have
         * passed, counting commas; the comma that ends the last first-half part stays on line one.
         * For parts [12 Main St, Apt 4, North] the split length is 1, giving "12 Main St," and "
         * Apt 4, North". With a single part the split length is 0, so everything goes to line two.
         */
        private fun splitAddress(joinedAddress: String, list: ArrayList<String>): Pair<String, String> {
            val splitLength = list.size / 2
            var counter = 0
            val addressLine1 = StringBuilder()
            val addressLine2 = StringBuilder()

            joinedAddress.forEach {
                val firstAddress = counter < splitLength

                if (firstAddress && it == ',') {
                    counter++
                }

                if (firstAddress) addressLine1.append(it) else addressLine2.append(it)
            }

            return addressLine1.toString() to addressLine2.toString()
        }

        fun cleanAddress(addressLine: String?, address: Address): Pair<String, String> {
            val list = addressLine?.replace(address.postalCode ?: "", "")
                ?.split(",")
                ?.map { it.trim() }
                ?.filter {
                    // Parts equal to this address's own country, admin area or locality are
                    // dropped, and the rest are rejoined with ", " before splitting.
                    !(it == address.countryName || it == address.adminArea || it == address.locality)
                } as ArrayList<String>?

            return try {
                splitAddress(list!!.reduce { acc, s -> return@reduce "$acc, $s" }, list)
            } catch (e: Exception) {
                (addressLine ?: "") to ""
            }
        }
    }

    data class AddressData(val latitude: Double, val longitude: Double, val address: Address)

    /**
     * Asks for high-accuracy updates every 10 seconds and at most every 2, but only the first
     * result is used because the callback removes itself.
     */
    private fun createLocationRequest(): LocationRequest {
        return LocationRequest()
            .also {
                it.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                it.setInterval(UPDATE_INTERVAL)
                it.setFastestInterval(FASTEST_INTERVAL)
            }
    }

    /**
     * The caller must already hold location permission, since the lint check is suppressed here.
     */
    @SuppressLint("MissingPermission")
    fun getAddress(): Observable<AddressData> {
        return Observable.create<AddressData> { emitter ->
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

            fusedLocationClient.requestLocationUpdates(
                createLocationRequest(),
                object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)

                        val location = locationResult?.lastLocation
                        val longitude = location?.longitude
                        val latitude = location?.latitude

                        try {
                            val geocoded = Geocoder(context, Locale.getDefault())

                            if (latitude != null && longitude != null) {
                                //fresh location
                                val thisAddress = geocoded.getFromLocation(latitude, longitude, 1)

                                // An empty geocoder result throws here. It is logged below and
                                // passed on as an error.
                                emitter.onNext(AddressData(latitude, longitude, thisAddress[0]))
                            } else {
                                emitter.onError(Exception("Location not found..."))
                            }

                            emitter.onComplete() //close the observer
                        } catch (e: Exception) {
                            Log.d("AddressProvider", "Error : ${e.localizedMessage}")
                            // Skips the error once the subscriber has disposed, since RxJava would
                            // otherwise route it to the global error handler.
                            if (!emitter.isDisposed) emitter.onError(e)
                        } finally {
                            // Runs on both success and failure, so each subscription handles a
                            // single location result.
                            fusedLocationClient.removeLocationUpdates(this) //remove listener
                        }

                    }
                },
                Looper.getMainLooper()
            )
        }
    }
}
