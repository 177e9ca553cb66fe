/*
 * Hosts a line chart of per-day units. The day count and values arrive through the constructor,
 * which keeps them in the arguments, so a fragment the system rebuilds has them too.
 * Once the view exists, they are handed to ZdpLineGraphView, which draws into the layout's chart,
 * and the chart is then forced visible.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syroza.internetofthings.R;

import java.util.Objects;

import lecho.lib.hellocharts.view.LineChartView;

public final class ZdpLineGraphFragment extends Fragment {
    /**
     * This is the number of days on the axis; unitsArray holds a value for each day recorded.
     */
    private int numOdDays;
    private float[] unitsArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_zdp_line_graph_fragment, container, false);
        // Empty listener: the view swallows clicks.
        view.setOnClickListener(clicked -> { });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = this.getContext();
        Objects.requireNonNull(context);
        this.numOdDays = this.requireArguments().getInt("numOdDays");
        this.unitsArray = this.requireArguments().getFloatArray("unitsArray");
        LineChartView chartView = (LineChartView)this.getView().findViewById(R.id.zdp_line_chart_view);
        ZdpLineGraphView graphView = new ZdpLineGraphView(context, (LineChartView)chartView, this.unitsArray, this.numOdDays);
        // The chart is drawn immediately from the values given at construction, before its
        // visibility is adjusted.
        graphView.drawLineGraph();
        chartView = (LineChartView)this.getView().findViewById(R.id.zdp_line_chart_view);
        boolean visible;
        if (chartView.getVisibility() == View.VISIBLE) {
            visible = true;
        } else {
            visible = false;
        }

        // visible ^ true equals !visible, so setVisibility runs only when the chart is INVISIBLE
        // or GONE.
        if (visible ^ true) {
            ((LineChartView)this.getView().findViewById(R.id.zdp_line_chart_view)).setVisibility(View.VISIBLE);
        }

    }

    public ZdpLineGraphFragment() {
        super();
    }

    public ZdpLineGraphFragment(int numOdDays, float[] unitsArray) {
        super();
        Bundle arguments = new Bundle();
        arguments.putInt("numOdDays", numOdDays);
        // The array reference is kept as given, so changes the caller makes to it later appear in
        // the next draw.
        arguments.putFloatArray("unitsArray", unitsArray);
        this.setArguments(arguments);
    }

}
