/*
 * Shows one row per map entry in a RecyclerView, with the row text being that entry's appliance
 * names joined by commas, and passes taps to a two-argument function supplied by the caller. Row
 * positions follow the iteration order of the HashMap's entry set, which onBindViewHolder copies
 * into a list on every bind. A position therefore keeps pointing at the same entry only while the
 * map is not changed. The tap callback receives the position captured at bind time and the text
 * shown in that row.
 */
package com.syroza.internetofthings.views.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.ApplianceData;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class ApplianceNameListAdapter extends RecyclerView.Adapter<ApplianceNameListAdapter.ApplianceNameViewHolder> {

    /**
     * Keys are never displayed. Each value list supplies the names for one row and must hold at
     * least one element, because binding reads its element 0.
     */
    private final HashMap<String, ArrayList<ApplianceData>> appliances;
    private Function2<? super Integer, ? super String, Unit> selectedChangeListener;

    public ApplianceNameListAdapter(HashMap<String, ArrayList<ApplianceData>> appliances,
                                    Function2<? super Integer, ? super String, Unit> selectedChangeListener) {
        this.appliances = appliances;
        this.selectedChangeListener = selectedChangeListener;
    }

    public final HashMap<String, ArrayList<ApplianceData>> getAppliances() {
        return this.appliances;
    }

    public int getItemCount() {
        return this.appliances.size();
    }

    public final Function2<Integer, String, Unit> getSelectedChangeListener() {
        // This is an unchecked cast from the wildcard type stored in the field, and the returned
        // function is the same object.
        return (Function2<Integer, String, Unit>) this.selectedChangeListener;
    }

    public void onBindViewHolder(final ApplianceNameViewHolder holder, final int position) {
        TextView roomNameText = holder.itemView.findViewById(R.id.room_name);
        // The entry set is copied into a list so that it can be indexed, which costs one pass over
        // the map for each bind.
        Map.Entry<String, ArrayList<ApplianceData>> entry = new ArrayList<>(this.appliances.entrySet()).get(position);
        ArrayList<ApplianceData> applianceList = entry.getValue();
        String applianceName = applianceList.get(0).getApplianceName();
        // Join the appliance names of this entry with commas
        Iterator<ApplianceData> iterator = applianceList.iterator();
        if (!iterator.hasNext()) {
            throw new UnsupportedOperationException("Empty collection can't be reduced.");
        }
        // A non-empty first name is already in applianceName, so the iterator steps past that
        // element. For example, the names Fan, Light and Lamp give "Fan,Light,Lamp".
        if (!"".equals(applianceName)) {
            iterator.next();
        }
        while (iterator.hasNext()) {
            applianceName = applianceName + "," + iterator.next().getApplianceName();
        }
        roomNameText.setText(applianceName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener field is read at tap time, so a listener set later through
                // setSelectedChangeListener also receives taps on rows that are already bound.
                ApplianceNameListAdapter.this.selectedChangeListener.invoke(position,
                        ((TextView) holder.itemView.findViewById(R.id.room_name)).getText().toString());
            }
        });
    }

    public ApplianceNameViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_name_item, parent, false);
        return new ApplianceNameViewHolder(view);
    }

    public final void setSelectedChangeListener(Function2<? super Integer, ? super String, Unit> selectedChangeListener) {
        this.selectedChangeListener = selectedChangeListener;
    }

    public final class ApplianceNameViewHolder extends RecyclerView.ViewHolder {
        public ApplianceNameViewHolder(View itemView) {
            super(itemView);
        }
    }
}
