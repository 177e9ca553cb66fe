package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/** Stand-in for the Places SDK's listener (see api/Places.java). */
public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
