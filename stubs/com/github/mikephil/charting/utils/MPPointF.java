// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): an x/y pair in pixels, e.g. a marker's offset from its point.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
