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

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

public final class ZdpLineGraphView {
    private final LineChartView lineChartView;
    private final float[] unitsData;
    private final int numOdDays;
    /**
     * The fixed labels run from "1" to "31". The label loop reads index numOdDays - 1 at most and
     * stops at the last label, so days past 31 get no label.
     */
    private final String[] axisData;
    private final Context context;

    public final void drawLineGraph() {
        List pointValues = (List)(new ArrayList());
        List axisValues = (List)(new ArrayList());
        // This loop runs to numOdDays, like the points loop. For numOdDays = 30 it makes labels
        // "1".."30" at positions 1..30, matching the 30 points plotted at x = 1..30.
        // Inserting at day - 1, which equals the current size, appends in order.
        for (int day = 1; day <= this.numOdDays && day <= this.axisData.length; day++) {
            axisValues.add(day - 1, (new AxisValue(day)).setLabel(this.axisData[day - 1]));
        }

        for (int day = 1; day <= this.numOdDays && day <= this.unitsData.length; day++) {
            // Each point's x is the 1-based day and its y is unitsData[day - 1]; a month still
            // running has fewer values than days, and only the days it has are plotted.
            pointValues.add(new PointValue(day, this.unitsData[day - 1]));
        }

        List lines = (List)(new ArrayList());
        // Styles the line with theme colours.
        Line line = new Line(pointValues);
        line.setColor(ThemeUtils.Companion.getData(R.attr.pointLineColor, this.context));
        line.setStrokeWidth(3);
        line.setHasPoints(true);
        line.setPointColor(ThemeUtils.Companion.getData(R.attr.pointColor, this.context));
        line.setPointRadius(2);
        lines.add(0, line);
        LineChartData lineChartData = new LineChartData();
        lineChartData.setLines(lines);
        Axis axisX = new Axis();
        axisX.setName("Days");
        axisX.setValues(axisValues);
        axisX.setHasLines(true);
        axisX.setTextColor(ThemeUtils.Companion.getData(R.attr.axisValueColor, this.context));
        axisX.setTextSize(11);
        axisX.setLineColor(ThemeUtils.Companion.getData(R.attr.boxLineColor, this.context));
        axisX.setHasSeparationLine(true);
        lineChartData.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        axisY.setName("Units");
        axisY.setHasLines(true);
        axisY.setTextColor(ThemeUtils.Companion.getData(R.attr.axisValueColor, this.context));
        axisY.setTextSize(11);
        axisY.setLineColor(ThemeUtils.Companion.getData(R.attr.boxLineColor, this.context));
        axisY.setHasSeparationLine(true);
        lineChartData.setAxisYLeft(axisY);
        this.lineChartView.setLineChartData(lineChartData);
        // The same viewport object is set as both the maximum and the current viewport, so the
        // chart opens showing its whole adjusted range.
        Viewport viewport = new Viewport(this.lineChartView.getMaximumViewport());
        viewport.top = Math.max(1.7F, viewport.top);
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
