/*
 * Configures a charting-library LineChart to plot one metric's time series as a single line. The
 * constructor hides the x axis, right axis, legend and description, styles the left axis and caps
 * zoom. plotSeries then rebuilds the data set for each new series, picks an axis number pattern
 * from the value spread, installs a fresh marker tied to that series' start time, and resets zoom
 * and pan. X values are offsets from the first row's timestamp, and the marker adds that start
 * time back before formatting a date. clearHighlight removes any selected point and its marker.
 */
package app.crypto

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.crypto.TimeSeriesCache.PriceRow
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import io.velvitra.mobileapp.R
import util.formatDate
import util.formatValue

class MetricChart(val context: Context, val chart: LineChart) {
    private val lineColor = ContextCompat.getColor(context, R.color.colorChartLine)
    private val lineWidth: Float

    /**
     * Left-axis label formatter that hands each value to formatValue with the style and decimal
     * pattern chosen in plotSeries.
     */
    class StyleFormatter(val style: ValueStyle, val pattern: String?): ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return formatValue(value.toDouble(), style, pattern)
        }
    }

    /**
     * Popup for a highlighted point; startTime must equal the first timestamp used in plotSeries,
     * or the titles show wrong times.
     */
    class MetricMarkerView(context: Context, val style: ValueStyle, val frequency: Frequency, val startTime: Long): MarkerView(context) {
        private val container: LinearLayout = this.findViewById(R.id.chart_marker_linearLayout)
        private val titleView: TextView = this.findViewById(R.id.marker_title)
        private val detailView: TextView = this.findViewById(R.id.marker_detail)

        // Keeps the marker from running past the right edge of the canvas
        override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
            var posXNew = posX
            val containerWidth = canvas?.width?.toFloat()
            // Shifts left only when the right half of the marker would overflow. For example, with
            // a canvas 400 wide, a container 100 wide and posX 380, 380 + 50 > 400, so posXNew =
            // 350.
            if (containerWidth != null && containerWidth < posX + container.width.toFloat()/2) {
                posXNew = containerWidth - container.width.toFloat()/2
            }
            super.draw(canvas, posXNew, posY)
        }

        override fun refreshContent(e: Entry, highlight: Highlight) {
            var pattern: String? = null
            // Daily series show only the date; other frequencies pass null and get formatDate's
            // default pattern.
            if(frequency == Frequency.DAY) {
                pattern = "yyyy-MM-dd"
            }
            // Entry x is an offset from startTime, so adding it back restores the absolute
            // timestamp.
            titleView.text = formatDate(e.x.toLong() + startTime, pattern)
            detailView.text = formatValue(e.y.toDouble(), style, null)
            super.refreshContent(e, highlight)
        }

        /**
         * Centres the marker horizontally over the point and lifts it by its full height so it
         * sits above the point.
         */
        override fun getOffset(): MPPointF {
            return MPPointF(-(width / 2).toFloat(), -height.toFloat())
        }
    }

    init {
        // Read once here and clamped to 0..10 each time plotSeries builds a data set.
        lineWidth = this.context.resources.getDimension(R.dimen.chart_line_width)

        this.chart.xAxis.enabled = false
        this.chart.axisRight.enabled = false
        this.chart.legend.enabled = false
        this.chart.description.enabled = false
        this.chart.axisLeft.typeface = ResourcesCompat.getFont(context, R.font.lato)
        this.chart.axisLeft.textColor = ContextCompat.getColor(context, R.color.textColor)
        this.chart.axisLeft.axisLineColor = ContextCompat.getColor(context, R.color.purple)
        this.chart.setDrawMarkers(true)

        val maxZoom = context.resources.getDimension(R.dimen.chart_max_zoom)

        // A configured max zoom of 0 means unlimited. limitTransAndScale re-applies the new cap to
        // the current touch matrix after each axis is set.
        this.chart.viewPortHandler.maxScaleY = if (maxZoom == 0f) Float.MAX_VALUE else maxZoom
        this.chart.viewPortHandler.limitTransAndScale(chart.viewPortHandler.matrixTouch, chart.viewPortHandler.contentRect)
        this.chart.viewPortHandler.maxScaleX = if (maxZoom == 0f) Float.MAX_VALUE else maxZoom
        this.chart.viewPortHandler.limitTransAndScale(chart.viewPortHandler.matrixTouch, chart.viewPortHandler.contentRect)
    }

    fun clearHighlight() {
        this.chart.highlightValue(null)
    }

    fun plotSeries(metric: MetricType, timeSeries: List<PriceRow>, frequency: Frequency) {
        // An empty series gives startTime 0 and an empty data set.
        val startTime = timeSeries.firstOrNull()?.timestamp ?: 0L

        val values = ArrayList<Entry>(timeSeries.size)
        for(timeSeriesValue in timeSeries) {
            // Offsets keep x values small, because raw epoch timestamps converted to Float would
            // lose precision.
            values.add(Entry((timeSeriesValue.timestamp - startTime).toFloat(), timeSeriesValue.value.toFloat()))
        }

        // setup dataset
        val dataSet = LineDataSet(values)

        // The colour list is replaced by a single entry, so the line is always drawn in lineColor.
        if (dataSet.colors == null) {
            dataSet.colors = ArrayList()
        }
        dataSet.colors.clear()
        dataSet.colors.add(this.lineColor)

        dataSet.drawCircles = false
        dataSet.drawValues = false
        // line width is kept within 0..10
        var width = this.lineWidth
        // For example, 12 becomes 10 and -1 becomes 0, and the result is then converted from dp to
        // pixels.
        if (width < 0f) {
            width = 0f
        }
        dataSet.lineWidth = Utils.convertDpToPixel(if (width > 10f) 10f else width)
        dataSet.highlightEnabled = true

        this.chart.setData(LineData(dataSet))

        // formatter: more decimals for narrower value ranges
        val style = metric.formatStyle
        var pattern = "#,##0.##"
        // INTEGER style keeps the default pattern. For example, min 0.12 and max 0.45 give a range
        // of 0.33, below 0.5, so the pattern is "#,##0.000".
        if (timeSeries.isNotEmpty() && style != ValueStyle.INTEGER) {
            val min = timeSeries.minByOrNull { it.value }?.value
            val max = timeSeries.maxByOrNull { it.value }?.value
            if (min != null && max != null) {
                val range = max - min
                pattern = if (range == 0.0) {
                    "#,##0.00"
                } else if (range < 0.01) {
                    "#,##0.00000"
                } else if (range < 0.5) {
                    "#,##0.000"
                } else if (range < 10.0) {
                    "#,##0.00"
                } else {
                    "#,##0.##"
                }
            }
        }
        this.chart.axisLeft.valueFormatter = StyleFormatter(style, pattern)

        // A new marker on each call keeps the frequency and startTime in step with the series just
        // plotted.
        this.chart.setMarker(MetricMarkerView(this.context, metric.formatStyle, frequency, startTime))
        this.chart.invalidate()

        // reset zoom and translation
        val matrix: Matrix = this.chart.zoomMatrixBuffer
        val vph = this.chart.viewPortHandler
        // A minimum scale of 1 stops zooming out beyond the full view.
        vph.minScaleX = 1f
        vph.minScaleY = 1f
        matrix.set(vph.matrixTouch)
        val vals = vph.matrixBuffer
        for (i in 0..8) {
            vals[i] = 0f
        }
        matrix.getValues(vals)
        vals[Matrix.MTRANS_X] = 0f

        vals[Matrix.MTRANS_Y] = 0f

        vals[Matrix.MSCALE_X] = 1f
        vals[Matrix.MSCALE_Y] = 1f

        matrix.setValues(vals)
        this.chart.viewPortHandler.refresh(matrix, chart, false)
        // Recomputes the content area after the matrix change; postInvalidate then schedules a
        // redraw.
        this.chart.calculateOffsets()
        this.chart.postInvalidate()
    }
}
