// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): a line series, its points and how LineChart draws it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public final List<Entry> values;
    /** Line colours; the line is drawn in the first. */
    public List<Integer> colors = new ArrayList<>();
    /** Whether a tap may highlight a point of this series. */
    public boolean highlightEnabled = true;
    /** Whether each point's value is written beside it (stored only; never drawn). */
    public boolean drawValues = true;
    /** Whether each point gets a circle (stored only; never drawn). */
    public boolean drawCircles = true;
    /** Line width in pixels. */
    public float lineWidth = Utils.convertDpToPixel(1f);

    public LineDataSet(List<Entry> values) {
        this.values = values;
        colors.add(0xFF8CEAFF);
    }
}
