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

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends View {

    /** A part of the chart that is not drawn; only whether it is on is stored. */
    public static class Component {
        public boolean enabled = true;
    }

    /** Left-axis labels: their typeface, text colour and formatter, and the axis line colour. */
    public static class Axis {
        public Typeface typeface = Typeface.DEFAULT;
        public int textColor = 0xFF000000;
        public ValueFormatter valueFormatter = new ValueFormatter();
        public int axisLineColor = 0xFF888888;
    }

    /**
     * The zoom and pan of the content: matrix matrixTouch over content rect contentRect, scale
     * limits along x and y, matrixBuffer a scratch array for matrix values.
     */
    public static class ViewPort {
        public final Matrix matrixTouch = new Matrix();
        public final RectF contentRect = new RectF();
        public float minScaleX = 1f;
        public float maxScaleX = Float.MAX_VALUE;
        public float minScaleY = 1f;
        public float maxScaleY = Float.MAX_VALUE;
        public final float[] matrixBuffer = new float[9];
        private float scaleX = 1f;
        private float scaleY = 1f;

        /** Whether the content is not zoomed in along x. */
        public boolean isFullyZoomedOutX() {
            return scaleX <= minScaleX;
        }

        /** Whether the content is not zoomed in along y. */
        public boolean isFullyZoomedOutY() {
            return scaleY <= minScaleY;
        }

        /** Keeps the matrix's scale within the limits and its content covering the rect. */
        public void limitTransAndScale(Matrix matrix, RectF content) {
            matrix.getValues(matrixBuffer);
            scaleX = Math.min(Math.max(minScaleX, matrixBuffer[Matrix.MSCALE_X]), maxScaleX);
            scaleY = Math.min(Math.max(minScaleY, matrixBuffer[Matrix.MSCALE_Y]), maxScaleY);
            matrixBuffer[Matrix.MSCALE_X] = scaleX;
            matrixBuffer[Matrix.MSCALE_Y] = scaleY;
            matrixBuffer[Matrix.MTRANS_X] = Math.min(Math.max(matrixBuffer[Matrix.MTRANS_X], -content.width() * (scaleX - 1f)), 0f);
            matrixBuffer[Matrix.MTRANS_Y] = Math.min(Math.max(matrixBuffer[Matrix.MTRANS_Y], -content.height() * (scaleY - 1f)), 0f);
            matrix.setValues(matrixBuffer);
        }

        /** Takes the matrix as the new zoom and pan, within the limits; redraws the view if asked. */
        public Matrix refresh(Matrix matrix, View view, boolean invalidate) {
            matrixTouch.set(matrix);
            limitTransAndScale(matrixTouch, contentRect);
            if (invalidate) {
                view.invalidate();
            }
            matrix.set(matrixTouch);
            return matrix;
        }
    }

    private final ViewPort viewPortHandler = new ViewPort();
    /** Scratch matrix for zoom and pan changes. */
    public final Matrix zoomMatrixBuffer = new Matrix();

    private final Component xAxis = new Component();
    private final Axis axisLeft = new Axis();
    private final Component axisRight = new Component();
    private final Component legend = new Component();
    private final Component description = new Component();

    private LineData data;
    private MarkerView marker;
    private boolean drawMarkers = true;
    private Highlight highlight;
    private Entry highlightEntry;

    private float xMin, xMax, yMin, yMax;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] point = new float[2];
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(Utils.convertDpToPixel(10f));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightValue(nearest(e.getX()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoomMatrixBuffer.set(viewPortHandler.matrixTouch);
                zoomMatrixBuffer.postTranslate(-dx, -dy);
                viewPortHandler.refresh(zoomMatrixBuffer, LineChart.this, true);
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomMatrixBuffer.set(viewPortHandler.matrixTouch);
                zoomMatrixBuffer.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX() - viewPortHandler.contentRect.left, detector.getFocusY() - viewPortHandler.contentRect.top);
                viewPortHandler.refresh(zoomMatrixBuffer, LineChart.this, true);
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
        return viewPortHandler;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlightValue(null);
        calculateOffsets();
    }

    /** Highlights the point the highlight names, or clears the highlight when given null. */
    public void highlightValue(Highlight h) {
        highlight = null;
        highlightEntry = null;
        if (h != null && data != null && h.dataSetIndex >= 0 && h.dataSetIndex < data.sets.size()) {
            for (Entry entry : data.sets.get(h.dataSetIndex).values) {
                if (entry.getX() == h.x && entry.getY() == h.y) {
                    highlight = h;
                    highlightEntry = entry;
                    if (marker != null) {
                        marker.refreshContent(entry, h);
                    }
                    break;
                }
            }
        }
        invalidate();
    }

    /** Recomputes the value bounds of the data and the content area that leaves room for the left labels. */
    public void calculateOffsets() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.sets) {
                for (Entry entry : set.values) {
                    xMin = Math.min(xMin, entry.getX());
                    xMax = Math.max(xMax, entry.getX());
                    yMin = Math.min(yMin, entry.getY());
                    yMax = Math.max(yMax, entry.getY());
                }
            }
        }
        float pad = Utils.convertDpToPixel(4f);
        float left = pad;
        if (yMin <= yMax) {
            left += labelWidth() + pad;
        }
        viewPortHandler.contentRect.set(left, pad, Math.max(left, getWidth() - pad), Math.max(pad, getHeight() - pad));
        viewPortHandler.limitTransAndScale(viewPortHandler.matrixTouch, viewPortHandler.contentRect);
    }

    private float labelWidth() {
        textPaint.setTypeface(axisLeft.typeface);
        return Math.max(textPaint.measureText(axisLeft.valueFormatter.getFormattedValue(yMin)), textPaint.measureText(axisLeft.valueFormatter.getFormattedValue(yMax)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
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
        RectF content = viewPortHandler.contentRect;
        point[0] = xMax > xMin ? (vx - xMin) / (xMax - xMin) * content.width() : content.width() / 2f;
        point[1] = yMax > yMin ? (yMax - vy) / (yMax - yMin) * content.height() : content.height() / 2f;
        viewPortHandler.matrixTouch.mapPoints(point);
        point[0] += content.left;
        point[1] += content.top;
        return point;
    }

    /** The y value at a pixel row of the content, undoing the viewport's zoom and pan. */
    private float valueAt(float py) {
        Matrix inverse = new Matrix();
        viewPortHandler.matrixTouch.invert(inverse);
        float[] p = {0f, py - viewPortHandler.contentRect.top};
        inverse.mapPoints(p);
        return viewPortHandler.contentRect.height() > 0f ? yMax - p[1] / viewPortHandler.contentRect.height() * (yMax - yMin) : yMax;
    }

    /** The highlightable point nearest to a pixel column, or null. */
    private Highlight nearest(float px) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        if (data != null) {
            for (int i = 0; i < data.sets.size(); i++) {
                LineDataSet set = data.sets.get(i);
                if (!set.highlightEnabled) {
                    continue;
                }
                for (Entry entry : set.values) {
                    float distance = Math.abs(toPixels(entry.getX(), entry.getY())[0] - px);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new Highlight(entry.getX(), entry.getY(), i);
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
        RectF content = viewPortHandler.contentRect;
        drawAxis(canvas, content);

        canvas.save();
        canvas.clipRect(content);
        linePaint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.sets) {
            linePaint.setStrokeWidth(set.lineWidth);
            linePaint.setColor(set.colors.get(0));
            path.reset();
            for (int i = 0; i < set.values.size(); i++) {
                float[] p = toPixels(set.values.get(i).getX(), set.values.get(i).getY());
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
            float[] p = toPixels(highlightEntry.getX(), highlightEntry.getY());
            marker.draw(canvas, p[0], p[1]);
        }
    }

    private void drawAxis(Canvas canvas, RectF content) {
        float pad = Utils.convertDpToPixel(4f);
        linePaint.setColor(axisLeft.axisLineColor);
        linePaint.setStrokeWidth(1f);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        textPaint.setTypeface(axisLeft.typeface);
        textPaint.setColor(axisLeft.textColor);
        for (int i = 0; i <= 4; i++) {
            float py = content.top + content.height() * i / 4f;
            String label = axisLeft.valueFormatter.getFormattedValue(valueAt(py));
            canvas.drawText(label, content.left - pad - textPaint.measureText(label), py + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
