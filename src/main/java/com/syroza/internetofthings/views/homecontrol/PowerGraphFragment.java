/*
 * Shows one month's weekly unit totals as a bar graph. The "position" argument picks the month,
 * which is read from the PowerStatisticsViewModel1 taken from the target fragment's provider. Both
 * the arguments and a target fragment must be set before the view is created. After the graph has
 * data, animateBars can animate it.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.Month;
import com.syroza.internetofthings.models.Week;
import com.syroza.internetofthings.views.customviews.ContextExtKt;
import com.syroza.internetofthings.views.customviews.SimpleBarGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class PowerGraphFragment extends Fragment {
    public PowerGraphFragment() {
    }

    /**
     * Call only while the view exists: getView() is dereferenced before the null check, and that
     * check only covers a layout without bar_graph.
     */
    public final void animateBars() {
        if ((SimpleBarGraph) this.getView().findViewById(R.id.bar_graph) != null ) {
            ((SimpleBarGraph) this.getView().findViewById(R.id.bar_graph)).animateBars(600L);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_power_graph, container, false);
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = this.getArguments();
        Integer position;
        if (arguments != null) {
            // getInt returns 0 when the key is absent, so the null check below catches missing
            // arguments but not a missing key.
            position = arguments.getInt("position");
        } else {
            position = null;
        }

        Objects.requireNonNull(position);
        int pos = ((Number) position).intValue();
        ArrayList data = new ArrayList();
        Fragment targetFragment = this.getParentFragment();
        Objects.requireNonNull(targetFragment);
        // The provider comes from the hosting fragment, not this one, and pos must be a valid index
        // into getMonths().
        ViewModel viewModel = ContextExtKt.getViewModelProvider(targetFragment).get(PowerStatisticsViewModel1.class);
        Iterator weeks = ((Month)((PowerStatisticsViewModel1)viewModel).getMonths().get(pos)).getWeekData().iterator();

        while(weeks.hasNext()) {
            Week week = (Week)weeks.next();
            // Adds one bar per week in the month's week order, valued by units and labelled with
            // the week number, e.g. "Week 2".
            data.add(new SimpleBarGraph.BarData(week.getUnits(), "Week " + week.getWeekNo()));
        }

        ((SimpleBarGraph)this.getView().findViewById(R.id.bar_graph)).setData(data);
    }
}
