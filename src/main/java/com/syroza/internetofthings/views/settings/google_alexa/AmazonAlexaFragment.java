/*
 * Shows the Amazon Alexa layout and, while the fragment is started, sets the host activity's title
 * to the Alexa string. On stop it puts back the title of the screen it was opened from, the
 * dashboard title when fromWhere is "dashboard" and the settings title otherwise. fromWhere starts
 * as "settings" and is replaced in onViewCreated by the "fromWhere" argument when arguments exist,
 * so onStop sees the value set up at creation.
 */
package com.syroza.internetofthings.views.settings.google_alexa;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;

import java.util.Objects;

/**
 * Show Amazon Alexa informations.
 */
public final class AmazonAlexaFragment extends Fragment {
    /**
     * Any value other than "dashboard", including null set through the setter, makes onStop
     * restore the settings title.
     */
    private String fromWhere = "settings";

    public final String getFromWhere() {
        return fromWhere;
    }

    public final void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_amazon_alexa, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.amazon_alexa);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calling equals on the literal lets a null fromWhere fall through to the settings branch
        // instead of throwing.
        if ("dashboard".equals(fromWhere)) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.setTitle(R.string.bottom_dashboard);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setTitle(R.string.bottom_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // A missing key yields "settings", so fragments opened without this argument behave as
            // if opened from settings.
            String fromWhere = arguments != null ? arguments.getString("fromWhere", "settings") : null;
            Objects.requireNonNull(fromWhere);
            this.fromWhere = fromWhere;
        }
    }
}
