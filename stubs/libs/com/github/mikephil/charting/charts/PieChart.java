// Stand-in for MPAndroidChart 2.1's PieChart: a View that draws its slices as arcs in the data
// set's colours (a ring when the hole is on), the slice values, and a legend on the left.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");
    private final RectF oval = new RectF();
    private boolean usePercentValues;
    private String description = "";
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float dragDecelerationFrictionCoef;
    private boolean drawHoleEnabled = true;
    private boolean holeColorTransparent;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize;
    private boolean drawCenterText;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /**
     * Only stored: this stub has no touch handling, so nothing uses it, whereas MPAndroidChart
     * uses it to slow down a spin after the user flings the chart.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Only stored; the stub cannot be rotated by touch, unlike MPAndroidChart, which lets the user
     * spin the pie while rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * onDraw ignores this flag and never draws x labels inside the slices. MPAndroidChart draws
     * them unless this is turned off.
     */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    /**
     * The listener is kept but never called, because the stub has no touch handling.
     * MPAndroidChart calls onValueSelected when a slice is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Stored and redrawn, but onDraw never reads highlighted, so no slice looks highlighted.
     * MPAndroidChart draws highlighted slices pushed out from the centre.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        List<Integer> colors = data.getDataSet().getColors();
        List<String> xVals = data.getXVals();
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * dp;
        float top = getPaddingTop() + offsetTop * dp;
        float right = getWidth() - getPaddingRight() - offsetRight * dp;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * dp;
        float radius = Math.min(right - left, bottom - top) / 2;
        if (radius <= 0 || colors.isEmpty()) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float total = 0;
        for (Entry e : entries) {
            total += Math.max(0f, e.getVal());
        }

        float inner = drawHoleEnabled ? radius * holeRadius / 100 : 0;
        float ring = (radius + inner) / 2;
        oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - inner);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = Math.max(0f, entries.get(i).getVal()) / total * 360f;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, false, paint);
            angle += sweep;
        }
        if (drawHoleEnabled) {
            float circle = radius * transparentCircleRadius / 100;
            if (circle > inner) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                paint.setStrokeWidth(circle - inner);
                canvas.drawCircle(cx, cy, (circle + inner) / 2, paint);
            }
            if (!holeColorTransparent) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, inner, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.getValueTextSize() * dp);
        paint.setColor(data.getValueTextColor());
        angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float value = Math.max(0f, entries.get(i).getVal());
            float sweep = value / total * 360f;
            if (sweep >= 10f) {
                double mid = Math.toRadians(angle + sweep / 2);
                float shown = usePercentValues ? value / total * 100f : value;
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(shown) : valueFormat.format(shown);
                canvas.drawText(text, cx + ring * (float) Math.cos(mid),
                        cy + ring * (float) Math.sin(mid) + paint.getTextSize() / 3, paint);
            }
            angle += sweep;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legend.getTextSize() * dp);
        float form = legend.getFormSize() * dp;
        float line = Math.max(form, paint.getTextSize()) + legend.getYEntrySpace() * dp;
        float x = getPaddingLeft() + legend.getXOffset() * dp;
        float textX = x + form + 4 * dp;
        float y = cy - line * entries.size() / 2 + line / 2;
        for (int i = 0; i < entries.size(); i++, y += line) {
            paint.setColor(colors.get(i % colors.size()));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y, form / 2, paint);
            } else {
                canvas.drawRect(x, y - form / 2, x + form, y + form / 2, paint);
            }
            int xIndex = entries.get(i).getXIndex();
            if (xIndex >= 0 && xIndex < xVals.size()) {
                paint.setColor(legend.getTextColor());
                CharSequence label = TextUtils.ellipsize(xVals.get(xIndex), paint,
                        Math.max(0f, cx - radius - textX - 4 * dp), TextUtils.TruncateAt.END);
                canvas.drawText(label.toString(), textX, y + paint.getTextSize() / 3, paint);
            }
        }
    }
}
