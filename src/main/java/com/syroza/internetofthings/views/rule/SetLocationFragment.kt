/*
 * Lets the user pick a home location on a map and a geofence radius, then saves both into the
 * current profile. onViewCreated loads the profile, connects a location client and starts the
 * MapView, which calls onMapReady. Map taps, place search and the fetch-location icon all go
 * through addMarkerToPosition, which sets mLatLng, and then through setData, which writes
 * coordinates and address into mProfileData in memory only. The Set button either saves at once
 * or, for a new location, opens the radius step, where radius_next saves, refreshes geofences and
 * opens SetRuleFragment. isLocationSet locks the marker between those two steps.
 */
package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.geofence.AddGeofence
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.utility.AddressProvider
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.getThemeResId
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener

import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class SetLocationFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks {

    /**
     * Null until onMapReady; every map call goes through ?., so calls made before then draw
     * nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    /**
     * The chosen home point, written only by addMarkerToPosition. drawStoredRadius and the seek
     * bar centre new circles on it; it stays (0, 0) until a marker is placed.
     */
    private var mLatLng: LatLng = LatLng(0.0, 0.0)
    /**
     * Set to true by the Set button and back to false by radius_cancel; while true, map taps and
     * the fetch-location icon leave the marker alone.
     */
    private var isLocationSet = false
    /**
     * Edited in memory by setData and the button handlers; it reaches the database only through
     * upsertProfileData.
     */
    private var mProfileData : Profile? = null
    /**
     * Chooses between the radius step and an immediate save when Set is pressed.
     */
    private var isNewLocation = false
    private var db: DatabaseManager? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var logTag : String = "location=="
    private var mFusedClient: FusedLocationProviderClient? = null
    /**
     * The device position from AddressProvider, drawn as the "you are here" marker; while null
     * that marker is skipped.
     */
    private var mCurrentLocation : LatLng? = null
    /**
     * The radius circle currently on the map. It is reset to null whenever the map is cleared, so
     * drawCircle builds a new circle instead of resizing a removed one.
     */
    private var mCircle: Circle? = null
    // The address lookups of the current view, cleared in onDestroyView.
    private val disposables = CompositeDisposable()

    /**
     * Wires every control of the screen; the map itself is handled later, in onMapReady.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.M)
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // getCurrentProfileData may give null, and then neither save button does anything.
        db = DatabaseManager(context!!)
        mProfileData = db?.getCurrentProfileData()
        // A missing key reads as true when arguments exist; with no arguments at all this is
        // false.
        isNewLocation = arguments?.getBoolean("isNewLocation", true) ?: false

        Places.initialize(context!!, getString(R.string.google_map_api_key))

        mGoogleApiClient = GoogleApiClient.Builder(context!!)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
        // Connecting is asynchronous; onConnected runs later and may place the marker at the last
        // known location.
        mGoogleApiClient?.connect()

        // The MapView lifecycle is driven by hand: created with no saved state and resumed at
        // once. onDestroyView pauses and destroys it to match.
        requireView().findViewById<MapView>(R.id.mapView).onCreate(null)
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync(this)
        requireView().findViewById<ImageView>(R.id.car_image1).visibility= View.VISIBLE
        requireView().findViewById<ImageView>(R.id.car_image2).visibility= View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.car_image3).visibility= View.INVISIBLE
        // Progress 0, 1 and 2 each show one car image and set the circle size.
        requireView().findViewById<SeekBar>(R.id.radius_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                requireView().findViewById<ImageView>(R.id.car_image1).visibility= if (progress == 0) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.car_image2).visibility= if (progress == 1) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.car_image3).visibility= if (progress == 2) View.VISIBLE else View.INVISIBLE
                // The fraction is progress / 2; progress 1 gives 0.5, which drawCircle turns into
                // 1000 + 0.5 * 2000 = 2000 metres.
                drawCircle(mLatLng, progress.div(2f))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // With stored coordinates, the saved address is shown at once; otherwise the address area
        // stays hidden until a point is picked.
        if (hasLatLong()){
            requireView().findViewById<Group>(R.id.address_group).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.home_address).text = mProfileData?.homeLocation
        }
        else requireView().findViewById<Group>(R.id.address_group).visibility = View.GONE
        requireView().findViewById<Button>(R.id.set_button).setOnClickListener {
            isLocationSet = true
            // A new location goes on to the radius step, starting the circle at its smallest size
            // of 1000 metres.
            if (isNewLocation){
                TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.set_location_root))
                requireView().findViewById<View>(R.id.location_set_dialog).visibility = View.GONE
                requireView().findViewById<View>(R.id.set_radius_dialog).visibility = View.VISIBLE
                drawCircle(mLatLng, 0f)
            }
            else{

                // An existing location is saved at once and keeps its stored radius.
                if (mProfileData != null){
                    val profile = mProfileData!!
                    // The flags are read again from the database rather than taken from the
                    // profile object, so a newer stored value wins.
                    val flagsFromDb = db?.getProfileFlag()!!
                    profile.flagStatus = flagsFromDb

                    // An empty flag string becomes seven zeros so that index 2 exists. Index 2 is
                    // set here for a location change; radius_next uses index 3 for a radius
                    // change.
                    if (profile.flagStatus.length == 0) profile.flagStatus = "0000000"
                    profile.flagStatus = profile.flagStatus.put(2, '1')

                    Log.e(logTag, "HOME LOCATION CHANGE flagStatus = ${profile.flagStatus}")

                    // Saves, marks "profile" in the download status, registers the geofences again
                    // and pushes the profile, before it reports back and leaves.
                    db?.upsertProfileData(profile)
                    val downloadStatusString = DownloadStatusStringUtil()
                    downloadStatusString.updateDownloadStatus(db!!, arrayListOf("profile"))
                    AddGeofence(context!!).addGeoFence()

                    InstantUpdateController(activity!!.applicationContext)
                        .updateProfileData()

                    // The target fragment gets RESULT_OK with an empty Intent; the new values are
                    // in the database, not in the Intent.
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                    fragmentManager?.popBackStack()

                    (activity as HomeActivity?)?.showSnackBar(getString(R.string.location_saved_successfully))
                }
            }

        }


        // Ends the radius step. Nothing happens without a profile.
        requireView().findViewById<Button>(R.id.radius_next).setOnClickListener {

            if (mProfileData != null){
                val profile = mProfileData!!

                val existingRadius = profile.locationRadius

                // Progress 0, 1 and 2 become 1000, 2000 and 3000, the same sizes the seek bar
                // draws. The value is stored as a string.
                val radius = (requireView().findViewById<SeekBar>(R.id.radius_seekbar).progress + 1) * 1000
                profile.locationRadius = radius.toString()

                Log.e(logTag, "existingRadius = $existingRadius  newLocationRadius = ${profile.locationRadius}")

                val flagsFromDb = db?.getProfileFlag()!!
                profile.flagStatus = flagsFromDb
                if (profile.flagStatus.length == 0) profile.flagStatus = "0000000"

                // A new location sets index 2 even when the radius stays the same.
                if(isNewLocation)
                    profile.flagStatus = profile.flagStatus.put(2, '1')

                // Nothing is saved and the screen stays unless this is a new location or the
                // radius differs from the stored one.
                if (isNewLocation || existingRadius != profile.locationRadius){

                    // Index 3 is set only when the stored radius string actually changes, for
                    // example from "1000" to "2000".
                    if (existingRadius != profile.locationRadius)
                        profile.flagStatus = profile.flagStatus.put(3, '1')

                    Log.e(logTag, "HOME LOCATION RADIUS CHANGE flagStatus = ${profile.flagStatus}")

                    db?.upsertProfileData(profile)
                    val downloadStatusString = DownloadStatusStringUtil()
                    downloadStatusString.updateDownloadStatus(db!!, arrayListOf("profile"))
                    AddGeofence(context!!).addGeoFence()

                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                    // This screen is popped, then SetRuleFragment is added on top and gets the
                    // same target fragment.
                    fragmentManager?.popBackStack()

                    goToAddRule()

                    InstantUpdateController(activity!!.applicationContext)
                        .updateProfileData()

                }
            }
        }

        // Goes back from the radius step to the location step and unlocks the marker. The circle
        // stays on the map.
        requireView().findViewById<Button>(R.id.radius_cancel).setOnClickListener {
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.set_location_root))
            requireView().findViewById<View>(R.id.location_set_dialog).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.set_radius_dialog).visibility = View.GONE
            isLocationSet = false
        }
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            fragmentManager?.popBackStack()
        }
        // Moves the home marker to the address AddressProvider reports. Errors are ignored, and
        // the subscription is kept in disposables so onDestroyView can dispose it.
        requireView().findViewById<ImageView>(R.id.fetch_location_icon).setOnClickListener {
            val addressProvider = AddressProvider(context!!)
            addressProvider
                .getAddress()
                .observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                ?.subscribe(
                    Consumer<AddressProvider.AddressData>{
                        if (!isLocationSet){
                            // clear removes every marker and the circle, so the home marker, the
                            // "you are here" marker and the circle are all added again.
                            // drawStoredRadius must come after addMarkerToPosition because it
                            // reads the new mLatLng.
                            mCircle = null
                            mGoogleMap?.clear()
                            addMarkerToPosition(LatLng(it.latitude, it.longitude))
                            addMarkerToCurrentLocation()

                            drawStoredRadius()

                            setData(it.latitude, it.longitude, it.address)
                        }
                    }, Consumer<Throwable> {}
                )?.let { disposables.add(it) }
        }

        setUpPlacesAutoComplete()
    }

    /**
     * Configures the autocomplete child fragment declared in the layout. Its search text colour
     * comes from the theme's textColor attribute.
     */
    private fun setUpPlacesAutoComplete(){
        val places_search = childFragmentManager
            .findFragmentById(R.id.places_autocomplete) as AutocompleteSupportFragment

        // Specify the types of place data to return.
        places_search.setPlaceFields(
            listOf(
                Place.Field.ID,
                Place.Field.ADDRESS_COMPONENTS,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )
        //only country India
        places_search.setCountry("IN")
        places_search.view?.findViewById<EditText>(R.id.places_autocomplete_search_input)?.setTextColor(
            ThemeUtils.getData(R.attr.textColor, context!!))
        // Set up a PlaceSelectionListener to handle the response.
        places_search.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            @SuppressLint("CheckResult")
            override fun onPlaceSelected(place: Place) {
                Log.d("place==", "place address==${place.address} latlong==${place.latLng}")

                mCircle = null
                mGoogleMap?.clear()

                val geocoder = Geocoder(context!!)

                try {
                    // With a maximum of one result, an empty match list makes [0] throw; the catch
                    // below logs it.
                    val latlng = geocoder.getFromLocationName(place.address, 1)[0]
                    val lat = latlng.latitude
                    val long = latlng.longitude
                    addMarkerToPosition(LatLng(lat, long))
                    addMarkerToCurrentLocation()
                    drawStoredRadius()


                    val list = geocoder
                        .getFromLocation(latlng.latitude, latlng.longitude, 1)

                    val first = list[0]
                    val latitude = first.latitude
                    val longitude = first.longitude

                    setData(latitude, longitude, first)
                } catch (e: Exception) {
                    Log.d("exception", "e->${e.message}")
                }

                // The search box shows the place name even when the geocoding above failed.
                places_search.setText(place.name)
                Log.d("place==", "Place: ${place.name}, ${place.id}")
            }

            // Place lookup errors are ignored.
            override fun onError(status: Status) {

            }

        })
    }

    /**
     * radius is a fraction from 0 to 1, drawn as 1000 to 3000 metres. The first call creates the
     * circle at point. Later calls change only the radius and leave the centre as it was. When
     * there is no map yet, mCircle stays null and the next call tries again.
     */
    fun drawCircle(point: LatLng, radius: Float) {
        val circleOptions = mCircle
        if (circleOptions == null){
            val circleOptions = CircleOptions()

            // Specifying the center of the circle
            circleOptions.center(point)
            circleOptions.strokeColor(Color.BLACK)
            circleOptions.clickable(false)
            circleOptions.radius((1000 + radius * 2000).toDouble())
            circleOptions.fillColor(0x30ff0000)
            circleOptions.strokeWidth(0f)
            // Adding the circle to the GoogleMap
            mCircle = mGoogleMap?.addCircle(circleOptions)
        }else{
            circleOptions.radius = (1000 + radius * 2000).toDouble()
        }
    }

    /**
     * Draws the circle at mLatLng with the profile's stored radius ("1000" without a profile).
     * Turns the stored radius back into the fraction drawCircle takes. "2000" gives
     * 2000/2000 - 0.5 = 0.5, and "500" gives -0.25, which is clamped to 0.
     */
    private fun drawStoredRadius() {
        val radius = mProfileData?.locationRadius ?: "1000"
        // radius_next stores 1000, 2000 or 3000, and these map back here to 0, 0.5 and 1.0, the
        // same sizes the seek bar draws.
        val newProgress = radius.toInt().div(2000f) - 0.5f
        val circleRadius = if (newProgress < 0) 0f else newProgress
        drawCircle(mLatLng, circleRadius)
    }

    /**
     * Writes the coordinates as strings and a formatted address into mProfileData without saving
     * it, then shows that address. Any exception from reading or cleaning the address is logged,
     * and the profile may then be left partly updated.
     */
    @SuppressLint("SetTextI18n")
    private fun setData(
        lat: Double,
        long: Double,
        firstAddress: Address
    ) {
        try {

            val streetAddress = firstAddress.getAddressLine(0)
            val (building, street) = AddressProvider.cleanAddress(streetAddress, firstAddress)

            val dataForProfile = mProfileData
            if (dataForProfile != null) {
                dataForProfile.latitude = lat.toString()
                dataForProfile.longitude = long.toString()
                dataForProfile.homeLocation = getAddress(firstAddress, building to street)
            }


            requireView().findViewById<Group>(R.id.address_group).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.home_address).text = mProfileData?.homeLocation

        } catch (ex: Exception) {
            Log.d("GeocoderException", "Exception while fetching address ")
            ex.printStackTrace()
        }
    }

    /**
     * Compares text, not numbers: only a missing value or the exact string "0.0" counts as unset,
     * and a null profile counts as unset.
     */
    private fun hasLatLong() = (mProfileData?.latitude ?: "0.0") != "0.0" && (mProfileData?.longitude ?: "0.0") != "0.0"

    private fun getAddress(
        firstAddress: Address,
        it: Pair<String?, String>
    ): String {

        // For example "12", "Main Rd", "Pune", "Maharashtra" and "411001" give "12 Main Rd, Pune,
        // Maharashtra 411001". A missing part becomes empty text and its comma stays.
        return "${it.first} ${it.second}, ${firstAddress.locality ?: ""}, ${firstAddress.adminArea ?: ""} ${firstAddress.postalCode ?: ""}"

    }

    /**
     * Opens rule creation with request code 1100, keeps the current target fragment, and adds the
     * fragment on top instead of replacing this one.
     */
    private fun goToAddRule() {

        val bundle = Bundle()
        bundle.putString("callFrom", "createRule")
        bundle.putInt("size", 0)
        bundle.putString("whatToDo", "IN")

        val fragment = SetRuleFragment()
        fragment.arguments = bundle
        fragment.setTargetFragment(targetFragment, 1100)

        fragmentManager
            ?.beginTransaction()
            ?.add(R.id.frame_layout_main, fragment)
            ?.addToBackStack("")
            ?.commit()
    }

    /**
     * Shows the activity's centred toolbar title again; onResume hides it while this screen is in
     * front.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.centerTitleToolbar?.visibility = View.VISIBLE
    }


    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.centerTitleToolbar?.visibility = View.GONE
    }

    /**
     * Disposes the address subscriptions and disconnects the location client, then pauses and
     * destroys the MapView. These calls match those made in onViewCreated.
     */
    override fun onDestroyView() {
        disposables.clear()
        mGoogleApiClient?.disconnect()
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_location, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onMapReady(googleMap: GoogleMap) {
        // Turns off the built-in map controls after applying the theme style.
        MapsInitializer.initialize(context!!)
        mGoogleMap = googleMap
        setMapTheme()
        mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
        mGoogleMap?.uiSettings?.isCompassEnabled = false
        mGoogleMap?.uiSettings?.isZoomControlsEnabled = false
        if (mProfileData != null) {

            Log.d(
                "SetLocationFragment", "Location : (${mProfileData?.latitude?.toDoubleOrNull()},${mProfileData?.longitude?.toDoubleOrNull()})"
            )

            // Each coordinate falls back to a fixed default on its own when it is missing, is not
            // a number or is 0.0.
            val lat = mProfileData?.latitude?.toDoubleOrNull() ?: 18.515587
            val long = mProfileData?.longitude?.toDoubleOrNull() ?: 73.782087
            // Placed without the zoom-out animation because this only shows the stored location.
            addMarkerToPosition(LatLng(if(lat != 0.0) lat else 18.515587, if(long != 0.0) long else 73.782087), false)
            drawStoredRadius()
        }

        // The device position is fetched only here; the tap, search and fetch-icon paths later
        // read mCurrentLocation to draw it again.
        val addressProvider = AddressProvider(context!!)
        addressProvider
            .getAddress()
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(AndroidSchedulers.from(Looper.getMainLooper()))
            ?.subscribe(
                Consumer<AddressProvider.AddressData>{
                    mCurrentLocation = LatLng(it.latitude, it.longitude)
                    addMarkerToCurrentLocation()
                }, Consumer<Throwable> {}
            )?.let { disposables.add(it) }

        // Tapping moves the home marker unless Set has locked it, then reverse-geocodes the tapped
        // point. Geocoder errors and empty results are logged and leave the profile unchanged.
        mGoogleMap?.setOnMapClickListener {
            if (!isLocationSet){
                mCircle = null
                mGoogleMap?.clear()
                addMarkerToPosition(it)
                addMarkerToCurrentLocation()
                drawStoredRadius()
                try {
                    val address = Geocoder(context!!).getFromLocation(mLatLng.latitude, mLatLng.longitude, 1)[0]
                    setData(
                        mLatLng.latitude,
                        mLatLng.longitude,
                        address
                    )
                } catch (e: Exception) {
                    Log.d("exception", "e->${e.message}")
                }
            }
        }
    }

    /**
     * The icon comes from a theme attribute; when the attribute cannot be resolved, 0 selects the
     * fallback bitmap in bitmapDescriptorFromVector.
     */
    private fun addMarkerToCurrentLocation(){
        val latLng = mCurrentLocation ?: return
        mGoogleMap?.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(getString(R.string.you_are_here))
                .icon(
                    bitmapDescriptorFromVector(
                        getThemeResId(R.attr.currentLocationMarker) ?: 0
                    )
                )
        )?.showInfoWindow()
    }

    /**
     * The only writer of mLatLng. It adds a marker without removing older ones, so callers clear
     * the map first.
     */
    private fun addMarkerToPosition(latLng: LatLng, animate: Boolean = true) {

        mLatLng = latLng

        mGoogleMap?.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(getString(R.string.home_location))
                .icon(
                    bitmapDescriptorFromVector(
                        R.drawable.map_marker_light
                    )
                )
        )?.showInfoWindow()
        if (animate) {
            // Jumps to zoom 5 and then animates in to zoom 13 over 2000 ms; the other branch only
            // recentres and zooms with the default duration.
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f))
            mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(13f), 2000, null)

        } else {
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(13f))
        }
    }

    /**
     * The style resource comes from the theme's googleMapStyle attribute. A false result, or null
     * when there is no map, is logged, and a missing resource is caught.
     */
    private fun setMapTheme() {
        try {
            val styledParseSuccess = mGoogleMap?.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context!!, ThemeUtils.getResourceId(R.attr.googleMapStyle, context!!)
                )
            )

            if (styledParseSuccess != true) {
                Log.e("SetLocationFragment", "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("SetLocationFragment", "Can't find style. Error: ", e)
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap so that vector drawables
     * can be used as marker icons. Id 0 uses a fixed bitmap instead.
     */
    private fun bitmapDescriptorFromVector(vectorResId: Int): BitmapDescriptor {
        if (vectorResId == 0) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.my_location_icon_dark))
        }

        // retrieve the actual drawable
        val drawable: Drawable? = ContextCompat.getDrawable(context!!, vectorResId)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )

        // draw it onto the bitmap
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Does nothing without at least one location permission. Without stored coordinates it places
     * the marker at the last known location, or at fixed fallback coordinates when there is none.
     * This can run before onMapReady; the marker is then not drawn, but mLatLng is still set.
     */
    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {

        if (!hasFineLocationPermission() && !hasCoarseLocationPermission()) return

        mFusedClient = LocationServices.getFusedLocationProviderClient(context!!)

        if (!hasLatLong()){
            mFusedClient?.lastLocation?.addOnSuccessListener {

                if (it != null){
                    addMarkerToPosition(LatLng(it.latitude, it.longitude))
                    drawStoredRadius()
                }else{
                    addMarkerToPosition(LatLng(19.072830, 72.882610))
                    drawStoredRadius()
                }
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    private fun hasCoarseLocationPermission(): Boolean {
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context!!, "android.permission.ACCESS_COARSE_LOCATION") == 0
    }

    private fun hasFineLocationPermission(): Boolean {

        return ContextCompat.checkSelfPermission(context!!, "android.permission.ACCESS_FINE_LOCATION") == 0
    }

}
