/*
 * Shows an empty screen by inflating the fragment_empty layout as the fragment's view.
 */
package com.syroza.internetofthings.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing the container still lets the layout root use that parent's
        // layout parameters.
        return inflater.inflate(
                R.layout.fragment_empty,
                container,
                false
        );
    }
}
