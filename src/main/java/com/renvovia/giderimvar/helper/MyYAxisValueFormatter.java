package com.renvovia.giderimvar.helper;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Y-axis labels of the summary bar charts as whole Turkish lira amounts.
 */
public class MyYAxisValueFormatter implements YAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return FinanceUtil.formatCurrency(value, 0);
    }
}
