// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): the series a LineChart shows.
package d1;

import java.util.Arrays;
import java.util.List;

public class g_2 {
    public final List<h_2> sets;

    public g_2(h_2... sets) {
        this.sets = Arrays.asList(sets);
    }
}
