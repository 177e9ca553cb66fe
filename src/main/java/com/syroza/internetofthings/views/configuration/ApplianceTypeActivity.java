/*
 * Lets the user pick an appliance type from a fixed list and returns the choice to the caller. Six
 * Appliance entries each pair a theme attribute for the icon with a display name. The RecyclerView
 * adapter binds each entry to a row. Tapping a row sets RESULT_OK with the name as an extra and
 * finishes, so the caller must start this screen for a result to receive it.
 */
package com.syroza.internetofthings.views.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ImageViewExtKt;
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar;

import java.util.ArrayList;
import java.util.Arrays;

public final class ApplianceTypeActivity extends AppCompatActivity {
    /**
     * Icons are theme attribute ids (R.attr), not drawables, so rows pass them to
     * ImageViewExtKt.setImageAttr instead of setting an image resource directly.
     */
    private final ArrayList<Appliance> applianceList = new ArrayList<>(Arrays.asList(
        new Appliance(R.attr.geyserOnImage, "GEYSER"),
        new Appliance(R.attr.acMainsOnImage, "AC MAINS"),
        new Appliance(R.attr.waterMotorOnImage, "WATER MOTOR"),
        new Appliance(R.attr.halogenOnImage, "HALOGEN LIGHT"),
        new Appliance(R.attr.fridgeOnImage, "REFRIGERATOR"),
        new Appliance(R.attr.displayLightOnImage, "DISPLAY LIGHT")
    ));

    public final ArrayList<Appliance> getApplianceList() {
        return applianceList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_type);
        setSupportActionBar((CenterTitleToolbar) findViewById(R.id.toolbar));
        RecyclerView applianceRecyclerview = (RecyclerView) findViewById(R.id.appliance_recyclerview);
        applianceRecyclerview.setAdapter(new ApplianceTypeAdapter());
        // The linear layout manager lays rows out in a vertical list; a RecyclerView without a
        // layout manager shows no items.
        applianceRecyclerview.setLayoutManager(new LinearLayoutManager(this));
    }

    public final class ApplianceTypeAdapter extends RecyclerView.Adapter<ApplianceTypeAdapter.ApplianceTypeViewHolder> {
        @Override
        public int getItemCount() {
            // Item count follows applianceList, so adding an entry there is enough to show another
            // row.
            return applianceList.size();
        }

        public final class ApplianceTypeViewHolder extends RecyclerView.ViewHolder {
            private final View v;

            public ApplianceTypeViewHolder(View v) {
                super(v);
                this.v = v;
            }

            /**
             * Runs on every bind, so a recycled holder gets its text, icon and click listener
             * reset for the entry it now shows.
             */
            public final void setData(Appliance appliance) {
                ((TextView) v.findViewById(R.id.appliance_name)).setText(appliance.getName());
                ImageViewExtKt.setImageAttr((ImageView) v.findViewById(R.id.icon), appliance.getIcon());

                v.setOnClickListener(view -> {
                    // The extra key is the appliance_type string resource, so the caller must read
                    // the result with that same resource string.
                    setResult(Activity.RESULT_OK,
                        new Intent().putExtra(getString(R.string.appliance_type), appliance.getName()));
                    finish();
                });
            }
        }

        @Override
        public void onBindViewHolder(ApplianceTypeViewHolder holder, int position) {
            holder.setData(applianceList.get(position));
        }

        @Override
        public ApplianceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.appliance_type_item, parent, false);
            return new ApplianceTypeViewHolder(item);
        }

    }

    /**
     * Holds the icon's theme attribute id together with the name, which is both displayed and
     * returned as the result.
     */
    public static final class Appliance {
        private final int icon;
        private final String name;

        public Appliance(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }

        public final int getIcon() {
            return icon;
        }

        public final String getName() {
            return name;
        }
    }
}
