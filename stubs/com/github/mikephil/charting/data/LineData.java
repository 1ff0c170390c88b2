// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): the series a LineChart shows.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    public final List<LineDataSet> sets;

    public LineData(LineDataSet... sets) {
        this.sets = Arrays.asList(sets);
    }
}
