// Stand-in for the chart library (com.github.mikephil.charting; not served by the package
// registries): a plain View that draws its series as polylines inside a content area, with
// left-axis labels, pinch zoom and drag through its viewport matrix, and a marker at the point a
// tap highlights. The x axis, right axis, legend and description only store whether they are on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class LineChart extends View {

    /** A part of the chart that is not drawn; only whether it is on ({@code a}) is stored. */
    public static class Component {
        public boolean a = true;
    }

    /** Left-axis labels: typeface d, text colour f, formatter g, axis line colour h. */
    public static class Axis {
        public Typeface d = Typeface.DEFAULT;
        public int f = 0xFF000000;
        public e1.c_2 g = new e1.c_2();
        public int h = 0xFF888888;
    }

    /**
     * The zoom and pan of the content: matrix a over content rect b, scale limits e/f (x) and
     * g/h (y), n a scratch array for matrix values.
     */
    public static class ViewPort {
        public final Matrix a = new Matrix();
        public final RectF b = new RectF();
        public float e = 1f;
        public float f = Float.MAX_VALUE;
        public float g = 1f;
        public float h = Float.MAX_VALUE;
        public final float[] n = new float[9];
        private float scaleX = 1f;
        private float scaleY = 1f;

        /** Whether the content is not zoomed in along x. */
        public boolean b() {
            return scaleX <= e;
        }

        /** Whether the content is not zoomed in along y. */
        public boolean c() {
            return scaleY <= g;
        }

        /** Keeps the matrix's scale within the limits and its content covering the rect. */
        public void j(Matrix matrix, RectF content) {
            matrix.getValues(n);
            scaleX = Math.min(Math.max(e, n[Matrix.MSCALE_X]), f);
            scaleY = Math.min(Math.max(g, n[Matrix.MSCALE_Y]), h);
            n[Matrix.MSCALE_X] = scaleX;
            n[Matrix.MSCALE_Y] = scaleY;
            n[Matrix.MTRANS_X] = Math.min(Math.max(n[Matrix.MTRANS_X], -content.width() * (scaleX - 1f)), 0f);
            n[Matrix.MTRANS_Y] = Math.min(Math.max(n[Matrix.MTRANS_Y], -content.height() * (scaleY - 1f)), 0f);
            matrix.setValues(n);
        }

        /** Takes the matrix as the new zoom and pan, within the limits; redraws the view if asked. */
        public Matrix m(Matrix matrix, View view, boolean invalidate) {
            a.set(matrix);
            j(a, b);
            if (invalidate) {
                view.invalidate();
            }
            matrix.set(a);
            return matrix;
        }
    }

    public final ViewPort x = new ViewPort();
    /** Scratch matrix for zoom and pan changes. */
    public final Matrix p0 = new Matrix();

    private final Component xAxis = new Component();
    private final Axis axisLeft = new Axis();
    private final Component axisRight = new Component();
    private final Component legend = new Component();
    private final Component description = new Component();

    private d1.g_2 data;
    private c1.h_2 marker;
    private boolean drawMarkers = true;
    private f1.b_2 highlight;
    private d1.f_2 highlightEntry;

    private float xMin, xMax, yMin, yMax;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] point = new float[2];
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(k1.f_2.c(10f));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                f(nearest(e.getX()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                p0.set(x.a);
                p0.postTranslate(-dx, -dy);
                x.m(p0, LineChart.this, true);
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                p0.set(x.a);
                p0.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX() - x.b.left, detector.getFocusY() - x.b.top);
                x.m(p0, LineChart.this, true);
                return true;
            }
        });
    }

    public Component getXAxis() {
        return xAxis;
    }

    public Axis getAxisLeft() {
        return axisLeft;
    }

    public Component getAxisRight() {
        return axisRight;
    }

    public Component getLegend() {
        return legend;
    }

    public Component getDescription() {
        return description;
    }

    public ViewPort getViewPortHandler() {
        return x;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setMarker(c1.h_2 marker) {
        this.marker = marker;
    }

    public void setData(d1.g_2 data) {
        this.data = data;
        f(null);
        b();
    }

    /** Highlights the point the highlight names, or clears the highlight when given null. */
    public void f(f1.b_2 h) {
        highlight = null;
        highlightEntry = null;
        if (h != null && data != null && h.dataSetIndex >= 0 && h.dataSetIndex < data.sets.size()) {
            for (d1.f_2 entry : data.sets.get(h.dataSetIndex).values) {
                if (entry.k() == h.x && entry.j() == h.y) {
                    highlight = h;
                    highlightEntry = entry;
                    if (marker != null) {
                        marker.b(entry, h);
                    }
                    break;
                }
            }
        }
        invalidate();
    }

    /** Recomputes the value bounds of the data and the content area that leaves room for the left labels. */
    public void b() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (d1.h_2 set : data.sets) {
                for (d1.f_2 entry : set.values) {
                    xMin = Math.min(xMin, entry.k());
                    xMax = Math.max(xMax, entry.k());
                    yMin = Math.min(yMin, entry.j());
                    yMax = Math.max(yMax, entry.j());
                }
            }
        }
        float pad = k1.f_2.c(4f);
        float left = pad;
        if (yMin <= yMax) {
            left += labelWidth() + pad;
        }
        x.b.set(left, pad, Math.max(left, getWidth() - pad), Math.max(pad, getHeight() - pad));
        x.j(x.a, x.b);
    }

    private float labelWidth() {
        textPaint.setTypeface(axisLeft.d);
        return Math.max(textPaint.measureText(axisLeft.g.a(yMin)), textPaint.measureText(axisLeft.g.a(yMax)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        b();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaling.onTouchEvent(event);
        if (!scaling.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** Pixel position of a value pair after the viewport's zoom and pan. */
    private float[] toPixels(float vx, float vy) {
        RectF content = x.b;
        point[0] = xMax > xMin ? (vx - xMin) / (xMax - xMin) * content.width() : content.width() / 2f;
        point[1] = yMax > yMin ? (yMax - vy) / (yMax - yMin) * content.height() : content.height() / 2f;
        x.a.mapPoints(point);
        point[0] += content.left;
        point[1] += content.top;
        return point;
    }

    /** The y value at a pixel row of the content, undoing the viewport's zoom and pan. */
    private float valueAt(float py) {
        Matrix inverse = new Matrix();
        x.a.invert(inverse);
        float[] p = {0f, py - x.b.top};
        inverse.mapPoints(p);
        return x.b.height() > 0f ? yMax - p[1] / x.b.height() * (yMax - yMin) : yMax;
    }

    /** The highlightable point nearest to a pixel column, or null. */
    private f1.b_2 nearest(float px) {
        f1.b_2 best = null;
        float bestDistance = Float.MAX_VALUE;
        if (data != null) {
            for (int i = 0; i < data.sets.size(); i++) {
                d1.h_2 set = data.sets.get(i);
                if (!set.e) {
                    continue;
                }
                for (d1.f_2 entry : set.values) {
                    float distance = Math.abs(toPixels(entry.k(), entry.j())[0] - px);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new f1.b_2(entry.k(), entry.j(), i);
                    }
                }
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || yMin > yMax) {
            return;
        }
        RectF content = x.b;
        drawAxis(canvas, content);

        canvas.save();
        canvas.clipRect(content);
        linePaint.setStyle(Paint.Style.STROKE);
        for (d1.h_2 set : data.sets) {
            linePaint.setStrokeWidth(set.z);
            linePaint.setColor(set.a.get(0));
            path.reset();
            for (int i = 0; i < set.values.size(); i++) {
                float[] p = toPixels(set.values.get(i).k(), set.values.get(i).j());
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();

        if (drawMarkers && marker != null && highlightEntry != null) {
            float[] p = toPixels(highlightEntry.k(), highlightEntry.j());
            marker.a(canvas, p[0], p[1]);
        }
    }

    private void drawAxis(Canvas canvas, RectF content) {
        float pad = k1.f_2.c(4f);
        linePaint.setColor(axisLeft.h);
        linePaint.setStrokeWidth(1f);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        textPaint.setTypeface(axisLeft.d);
        textPaint.setColor(axisLeft.f);
        for (int i = 0; i <= 4; i++) {
            float py = content.top + content.height() * i / 4f;
            String label = axisLeft.g.a(valueAt(py));
            canvas.drawText(label, content.left - pad - textPaint.measureText(label), py + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
