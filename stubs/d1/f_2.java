// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): one point of a series, an x value and a y value.
package d1;

public class f_2 {
    private final float x;
    private final float y;

    public f_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The y value. */
    public float j() {
        return y;
    }

    /** The x value. */
    public float k() {
        return x;
    }
}
