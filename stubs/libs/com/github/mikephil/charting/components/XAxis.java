// Stand-in for MPAndroidChart 2.1's XAxis: colours and placement of the bar chart's x labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean drawGridLines = true;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    /**
     * The position defaults to BOTTOM here; the library's XAxis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
