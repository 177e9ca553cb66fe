/*
 * Converts an array of per-day unit values into LineChartView data: one point per day, numbered
 * x-axis labels, and axes titled "Days" and "Units". Colours and text sizes come from the current
 * theme attributes. drawLineGraph builds everything in one pass and replaces the chart's data and
 * viewport each time it runs.
 */
package com.syroza.internetofthings.views.homecontrol;

import android.content.Context;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;

import ic.b_2;
import ic.c_2;
import ic.e_2;
import ic.f_2;
import ic.g_2;
import ic.j_2;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

public final class ZdpLineGraphView {
    private final LineChartView lineChartView;
    private final float[] unitsData;
    private final int numOdDays;
    /**
     * The fixed labels run from "1" to "31". The label loop reads index numOdDays - 2 at most, so
     * numOdDays can be at most 32.
     */
    private final String[] axisData;
    private final Context context;

    public final void drawLineGraph() {
        List pointValues = (List)(new ArrayList());
        List axisValues = (List)(new ArrayList());
        // This loop stops at numOdDays - 1, one short of the points loop. For numOdDays = 30 it
        // makes labels "1".."29" at positions 1..29, while 30 points are plotted at x = 1..30.
        // Inserting at day - 1, which equals the current size, appends in order.
        for (int day = 1; day < this.numOdDays; day++) {
            axisValues.add(day - 1, (new c_2(day)).c(this.axisData[day - 1]));
        }

        for (int day = 1; day <= this.numOdDays; day++) {
            // Each point's x is the 1-based day and its y is unitsData[day - 1], so unitsData
            // needs at least numOdDays entries.
            pointValues.add(new g_2(day, this.unitsData[day - 1]));
        }

        List lines = (List)(new ArrayList());
        // Styles the line with theme colours.
        e_2 line = new e_2(pointValues);
        line.s(ThemeUtils.Companion.getData(R.attr.pointLineColor, this.context));
        line.v(3);
        line.t(true);
        line.u(ThemeUtils.Companion.getData(R.attr.pointColor, this.context));
        line.w(2);
        lines.add(0, line);
        f_2 lineChartData = new f_2();
        lineChartData.r(lines);
        b_2 axisX = new b_2();
        axisX.q("Days");
        axisX.t(axisValues);
        axisX.n(true);
        axisX.r(ThemeUtils.Companion.getData(R.attr.axisValueColor, this.context));
        axisX.s(11);
        axisX.p(ThemeUtils.Companion.getData(R.attr.boxLineColor, this.context));
        axisX.o(true);
        lineChartData.m(axisX);
        b_2 axisY = new b_2();
        axisY.q("Units");
        axisY.n(true);
        axisY.r(ThemeUtils.Companion.getData(R.attr.axisValueColor, this.context));
        axisY.s(11);
        axisY.p(ThemeUtils.Companion.getData(R.attr.boxLineColor, this.context));
        axisY.o(true);
        lineChartData.n(axisY);
        this.lineChartView.setLineChartData(lineChartData);
        // The same viewport object is set as both the maximum and the current viewport, so the
        // chart opens showing its whole adjusted range.
        j_2 viewport = new j_2(this.lineChartView.getMaximumViewport());
        viewport.f = 1.7F;
        this.lineChartView.setMaximumViewport(viewport);
        this.lineChartView.setCurrentViewport(viewport);
    }

    public ZdpLineGraphView(Context context, LineChartView lineChartView, float[] unitsData, int numOdDays) {
        super();
        this.context = context;
        this.lineChartView = lineChartView;
        this.unitsData = unitsData;
        this.numOdDays = numOdDays;
        this.axisData = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    }
}
