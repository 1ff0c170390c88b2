// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): an x/y pair in pixels, e.g. a marker's offset from its point.
package k1;

public class c_2 {
    public final float x;
    public final float y;

    public c_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
