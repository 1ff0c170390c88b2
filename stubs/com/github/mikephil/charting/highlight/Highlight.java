// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): the highlighted point, by its values and the index of its series.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final float x;
    public final float y;
    public final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
