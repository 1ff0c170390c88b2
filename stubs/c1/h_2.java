// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): the view LineChart draws at a highlighted point, inflated from
// res/layout/chart_marker.xml; subclasses fill it in b and place it with getOffset.
package c1;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import io.velvitra.mobileapp.R;

public class h_2 extends RelativeLayout {
    public h_2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chart_marker, this);
    }

    /** Where the marker's top-left corner goes, relative to the point. */
    public k1.c_2 getOffset() {
        return new k1.c_2(0f, 0f);
    }

    /** Lays the marker out for the highlighted point; subclasses set its texts first. */
    public void b(d1.f_2 e, f1.b_2 highlight) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker for the point at (posX, posY). */
    public void a(Canvas canvas, float posX, float posY) {
        if (canvas == null) {
            return;
        }
        k1.c_2 offset = getOffset();
        int count = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(count);
    }
}
