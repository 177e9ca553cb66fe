/*
 * Shows the registered devices screen by inflating its layout, with no state or behaviour of its
 * own.
 */
package com.syroza.internetofthings.views.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;

public final class RegisteredDevicesFragment extends Fragment {
    /**
     * Inflated without attaching to container; the fragment manager adds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registered_devices, container, false);
    }
}
