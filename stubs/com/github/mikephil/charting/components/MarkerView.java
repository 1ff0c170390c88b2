// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): the view LineChart draws at a highlighted point, inflated from
// res/layout/chart_marker.xml; subclasses fill it in refreshContent and place it with getOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import io.velvitra.mobileapp.R;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chart_marker, this);
    }

    /** Where the marker's top-left corner goes, relative to the point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Lays the marker out for the highlighted point; subclasses set its texts first. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker for the point at (posX, posY). */
    public void draw(Canvas canvas, float posX, float posY) {
        if (canvas == null) {
            return;
        }
        MPPointF offset = getOffset();
        int count = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(count);
    }
}
