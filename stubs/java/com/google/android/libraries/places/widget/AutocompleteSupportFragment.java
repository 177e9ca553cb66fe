package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's search box fragment (see api/Places.java): a plain text field with
 * the SDK's view id. It suggests nothing; a place reaches the listener only through
 * {@link #selectPlace}, as the SDK would hand over a place the user picked.
 */
public class AutocompleteSupportFragment extends Fragment {
    private final List<Place.Field> placeFields = new ArrayList<>();
    private String country;
    private CharSequence text;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        input.setId(com.syroza.internetofthings.R.id.places_autocomplete_search_input);
        input.setSingleLine(true);
        if (text != null) {
            input.setText(text);
        }
        return input;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
        return this;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        this.country = country;
        return this;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        this.text = text;
        View view = getView();
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        }
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Hands a picked place to the listener, as the SDK does when the user chooses a suggestion. */
    public void selectPlace(Place place) {
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
