/*
 * Shows a static fan remote screen by inflating fragment_fan_remote, without arguments, state or
 * listeners; the view is not attached to the container here, the host attaches it.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FanRemoteFragment extends Fragment {
    public FanRemoteFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fan_remote, container, false);
    }
}
