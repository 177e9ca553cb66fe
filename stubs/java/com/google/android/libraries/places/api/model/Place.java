package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places SDK's Place (see api/Places.java): a picked place with the fields the app
 * reads.
 */
public abstract class Place {

    public enum Field { ID, ADDRESS_COMPONENTS, NAME, ADDRESS, LAT_LNG }

    public abstract String getId();

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();
}
