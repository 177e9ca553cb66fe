/*
 * Shows a list of names with a tick on each position found in a selection set that the caller
 * passes in and this adapter edits in place. A tap changes the set first, then asks
 * selectedChangeListener with the position and the new state; a false answer rolls the change
 * back. In single-selection mode the set is cleared before adding and the whole list is redrawn,
 * so at most one tick shows. Otherwise each tap toggles only the tapped row.
 */
package com.syroza.internetofthings.views.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {


    /**
     * Keeps the caller's list and set themselves, not copies, so the caller sees selection
     * changes; the set must be mutable or taps will throw.
     */
    public StringListAdapter(ArrayList<String> names, Set<Integer> selectedPositions, Function2<?super Integer,? super Boolean,Boolean> selectedChangeListener,boolean singleSelection) {
        this.names = names;
        this.selectedPositions = selectedPositions;
        this.selectedChangeListener = selectedChangeListener;
        this.singleSelection = singleSelection;
    }

    /** Multi selection, as when the last argument is left out. */
    public StringListAdapter(ArrayList<String> names, Set<Integer> selectedPositions, Function2<?super Integer,? super Boolean,Boolean> selectedChangeListener) {
        this(names, selectedPositions, selectedChangeListener, false);
    }

    private final ArrayList<String> names ;
    /**
     * Row indexes into names; onBindViewHolder reads it to decide which ticks show.
     */
    private Set<Integer> selectedPositions ;

    public final ArrayList<String> getNames() {
        return names;
    }

    public final Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public final void setSelectedPositions(Set<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public final Function2<Integer,Boolean,Boolean> getSelectedChangeListener() {
        return (Function2<Integer,Boolean,Boolean>) selectedChangeListener;
    }

    public final void setSelectedChangeListener(Function2<?super Integer,? super Boolean,Boolean> selectedChangeListener) {
        this.selectedChangeListener = selectedChangeListener;
    }

    private  Function2<? super Integer,? super Boolean,Boolean> selectedChangeListener ;

    private final boolean singleSelection ;

    public final boolean getSingleSelection(){
        return singleSelection ;
    }



    @Override

    public int getItemCount() {
        return names.size();
    }

    @Override

    public void onBindViewHolder(StringViewHolder holder, int position) {
        ((TextView)holder.itemView.findViewById(R.id.room_name)).setText(names.get(position));
        if (selectedPositions.contains(Integer.valueOf(position))) {
            ((ImageView)holder.itemView.findViewById(R.id.tick)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)holder.itemView.findViewById(R.id.tick)).setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener( (view)-> {

            // Example: with the set at {2}, a tap on row 4 gives {4} and a redraw. If the listener
            // then returns false, the set becomes empty, so no row stays ticked.
            if(this.singleSelection){
                this.getSelectedPositions().clear() ;
                this.getSelectedPositions().add(position) ;
                this.notifyDataSetChanged();
                // the listener may reject the change, which undoes the selection
                if(!this.getSelectedChangeListener().invoke(position,true).booleanValue()){
                    this.getSelectedPositions().clear();
                    this.notifyDataSetChanged();
                }
            } else {
                // The tick's visibility, not the set, decides which way this tap toggles.
                if (((ImageView)holder.itemView.findViewById(R.id.tick)).getVisibility() == View.VISIBLE) {
                    ((ImageView)holder.itemView.findViewById(R.id.tick)).setVisibility(View.GONE);
                    // Set.remove takes an Object, so the int position is boxed and removed by
                    // value.
                    this.getSelectedPositions().remove(position);
                } else {
                    ((ImageView)holder.itemView.findViewById(R.id.tick)).setVisibility(View.VISIBLE);
                    this.getSelectedPositions().add(position);
                }
                // The listener gets true when the row has just become ticked. On false the row
                // ends unticked and out of the set, whichever way it was toggled; no full redraw
                // happens in this mode.
                if(!this.getSelectedChangeListener().invoke(position,((ImageView)holder.itemView.findViewById(R.id.tick)).getVisibility()==View.VISIBLE).booleanValue()){
                    ((ImageView)holder.itemView.findViewById(R.id.tick)).setVisibility(View.GONE);
                    this.getSelectedPositions().remove(position);
                }
            }
        }) ;

    }

    @Override

    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_name_item, parent, false);
        return new StringViewHolder(view);
    }

    public final class StringViewHolder extends RecyclerView.ViewHolder {

        public StringViewHolder(View itemView) {
            super(itemView);
        }
    }
}
