// Stand-in for MPAndroidChart 2.1's BarChart: a View that draws its bars scaled to the largest
// value, with value and x labels, the left axis labels and a legend of the data sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");
    private int gridBackgroundColor = Color.TRANSPARENT;
    private String description = "";
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * This stub's onDraw never draws the right axis, whereas MPAndroidChart draws a right axis
     * unless it is disabled.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Stored but never drawn in this stub, whereas MPAndroidChart draws the description text on
     * the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only redraws at once, ignoring both durations, unlike MPAndroidChart, which animates the
     * bars in along both axes over the given milliseconds.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    private String yLabel(float value) {
        return axisLeft.getValueFormatter() != null
                ? axisLeft.getValueFormatter().getFormattedValue(value, axisLeft)
                : valueFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        float dp = getResources().getDisplayMetrics().density;
        float labelSize = 10 * dp;
        float legendSize = legend.getTextSize() * dp;

        float max = 0;
        float valueSize = 0;
        int slots = xVals.size();
        for (BarDataSet set : sets) {
            valueSize = Math.max(valueSize, set.getValueTextSize() * dp);
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        float left = getPaddingLeft() + 4 * dp;
        float right = getWidth() - getPaddingRight() - 4 * dp;
        float top = getPaddingTop() + valueSize + 4 * dp;
        float bottom = getHeight() - getPaddingBottom() - labelSize - legendSize - 12 * dp;
        if (slots == 0 || sets.isEmpty() || bottom <= top) {
            return;
        }
        paint.setStrokeWidth(dp);

        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.LEFT);
        if (axisLeft.isEnabled()) {
            String maxLabel = yLabel(max);
            String zeroLabel = yLabel(0);
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(maxLabel, left, top + labelSize / 2, paint);
            canvas.drawText(zeroLabel, left, bottom, paint);
            left += Math.max(paint.measureText(maxLabel), paint.measureText(zeroLabel)) + 4 * dp;
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);

        float slot = (right - left) / slots;
        float barWidth = slot * 0.8f / sets.size();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            paint.setTextSize(set.getValueTextSize() * dp);
            for (BarEntry e : set.getYVals()) {
                float x = left + e.getXIndex() * slot + slot * 0.1f + s * barWidth;
                float y = max > 0 ? bottom - Math.max(0f, e.getVal()) / max * (bottom - top) : bottom;
                paint.setColor(set.getColor());
                canvas.drawRect(x, y, x + barWidth, bottom, paint);
                String value = valueFormat.format(e.getVal());
                if (paint.measureText(value) <= slot) {
                    paint.setColor(data.getValueTextColor());
                    canvas.drawText(value, x + barWidth / 2, y - 2 * dp, paint);
                }
            }
        }

        paint.setTextSize(labelSize);
        paint.setColor(xAxis.getTextColor());
        float widest = 0;
        for (String x : xVals) {
            widest = Math.max(widest, paint.measureText(x));
        }
        int step = Math.max(1, (int) Math.ceil((widest + 4 * dp) / slot));
        for (int i = 0; i < xVals.size(); i += step) {
            canvas.drawText(xVals.get(i), left + (i + 0.5f) * slot, bottom + labelSize + 2 * dp, paint);
        }

        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float form = legend.getFormSize() * dp;
        float width = 0;
        for (BarDataSet set : sets) {
            if (!TextUtils.isEmpty(set.getLabel())) {
                width += form + 4 * dp + paint.measureText(set.getLabel()) + 8 * dp;
            }
        }
        float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT ? right - width : left;
        float y = getHeight() - getPaddingBottom() - 4 * dp;
        for (BarDataSet set : sets) {
            if (TextUtils.isEmpty(set.getLabel())) {
                continue;
            }
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y - legendSize / 3, form / 2, paint);
            } else {
                canvas.drawRect(x, y - legendSize / 3 - form / 2, x + form, y - legendSize / 3 + form / 2, paint);
            }
            x += form + 4 * dp;
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, y, paint);
            x += paint.measureText(set.getLabel()) + 8 * dp;
        }
    }
}
