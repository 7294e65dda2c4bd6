// Stand-in for MPAndroidChart 2.1's Legend: where and how a chart lists its labels and colours.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_RIGHT, LEFT_OF_CHART
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;
    /**
     * The form starts as null, so getForm gives null until setForm is called; the library's Legend
     * starts with SQUARE.
     */
    private LegendForm form;
    private float formSize = 8f;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /**
     * These setters store sizes, spacing and offsets as given; the library converts them from dp
     * to pixels.
     */
    public void setFormSize(float size) {
        formSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getFormSize() {
        return formSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getXOffset() {
        return xOffset;
    }
}
