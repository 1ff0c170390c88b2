// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): turns an axis or point value into its label; subclasses give their own format.
package e1;

import java.text.DecimalFormat;

public class c_2 {
    public String a(float value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
