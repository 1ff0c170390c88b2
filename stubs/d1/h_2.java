// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): a line series, its points and how LineChart draws it.
package d1;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    public final List<f_2> values;
    /** Line colours; the line is drawn in the first. */
    public List<Integer> a = new ArrayList<>();
    /** Whether a tap may highlight a point of this series. */
    public boolean e = true;
    /** Whether each point's value is written beside it (stored only; never drawn). */
    public boolean j = true;
    /** Whether each point gets a circle (stored only; never drawn). */
    public boolean H = true;
    /** Line width in pixels. */
    public float z = k1.f_2.c(1f);

    public h_2(List<f_2> values) {
        this.values = values;
        a.add(0xFF8CEAFF);
    }
}
