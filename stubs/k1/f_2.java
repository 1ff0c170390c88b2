// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): unit helpers.
package k1;

import android.content.res.Resources;

public final class f_2 {
    private f_2() {
    }

    /** Density-independent pixels to pixels. */
    public static float c(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
