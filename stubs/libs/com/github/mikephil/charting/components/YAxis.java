// Stand-in for MPAndroidChart 2.1's YAxis: colours, visibility and label formatter of a y axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    private boolean drawGridLines = true;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private boolean enabled = true;
    private YAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This gives null until a formatter is set; the library's YAxis falls back to a default
     * decimal formatter.
     */
    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
