// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): turns an axis or point value into its label; subclasses give their own format.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
