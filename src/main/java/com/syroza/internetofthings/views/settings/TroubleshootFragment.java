/*
 * Shows the IoT connection state as text in the iot_status view. The state comes from the static
 * statusIOTconnection field of AWSConnectionClassWithFeedback. It is read once when the view is
 * created and again on each tap of the refresh button, so the text changes only at those two
 * points.
 */
package com.syroza.internetofthings.views.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;
import com.syroza.internetofthings.database.DatabaseManager;

import kotlin.jvm.internal.Intrinsics;

public final class TroubleshootFragment extends Fragment {
    private DatabaseManager dbManager;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.iot_status, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Needs a context, which exists by the time onViewCreated runs; the manager is rebuilt
        // each time the view is recreated.
        this.dbManager = new DatabaseManager(context);
        // Must run after inflation because getIotStatus finds iot_status through getView().
        getIotStatus();
        ((Button) getView().findViewById(R.id.refresh)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                TroubleshootFragment.onRefreshClicked(TroubleshootFragment.this, v);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                TroubleshootFragment.ignoreClick(v);
            }
        });
    }

    private static void onRefreshClicked(TroubleshootFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Reads the static field again, so a tap shows whatever state the connection class holds
        // at that moment.
        this$0.getIotStatus();
    }

    // Empty handler: the root view consumes clicks.
    private static void ignoreClick(View view) {
    }

    /**
     * Codes 0, 2, 11 and 12 each map to a label; any other value returns early and leaves the text
     * already shown, so the view keeps its previous label or the text from the layout.
     */
    public final void getIotStatus() {
        int statusIOTconnection = AWSConnectionClassWithFeedback.statusIOTconnection;
        TextView statusView;
        String statusText;
        if (statusIOTconnection == 0) {
            statusView = (TextView) getView().findViewById(R.id.iot_status);
            statusText = "Not connected";
        } else if (statusIOTconnection == 2) {
            statusView = (TextView) getView().findViewById(R.id.iot_status);
            statusText = "Connected";
        } else if (statusIOTconnection == 11) {
            statusView = (TextView) getView().findViewById(R.id.iot_status);
            statusText = "Connecting";
        } else if (statusIOTconnection == 12) {
            statusView = (TextView) getView().findViewById(R.id.iot_status);
            statusText = "Reconnecting";
        } else {
            return;
        }
        statusView.setText(statusText);
    }
}
