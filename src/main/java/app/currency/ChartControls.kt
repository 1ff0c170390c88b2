/*
 * Drives a row of interval buttons for a chart. configure picks the long interval set for the USD
 * price metric and the short set for any other metric, then labels and tags the first views with
 * those intervals, hides the rest and marks one as selected. Clicks go through
 * ChartControlClickListener, and the chosen interval is read back from the selected view's tag.
 */
package app.currency

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.TextView
import app.crypto.ChartControlClickListener
import app.crypto.Frequency
import app.crypto.MetricType
import util.logTag

class ChartControls(val controlViews: List<TextView>, private val selectedBackground: Drawable, private val unselectedBackground: Drawable, val onIntervalSelected: Function1<Int, Unit>) {
    private val fullIntervals = listOf(
            ChartControl("1H", Frequency.SECOND, 3600),
            ChartControl("1D", Frequency.MINUTE, 1440),
            ChartControl("1W", Frequency.HOUR, 168),
            ChartControl("3M", Frequency.DAY, 90),
            ChartControl("1Y", Frequency.DAY, 365),
            ChartControl("All", Frequency.DAY, 7300)
    )
    private val shortIntervals = listOf(
            ChartControl("1W", Frequency.DAY, 7),
            ChartControl("1M", Frequency.DAY, 30),
            ChartControl("6M", Frequency.DAY, 180),
            ChartControl("1Y", Frequency.DAY, 365),
            ChartControl("2Y", Frequency.DAY, 730),
            ChartControl("All", Frequency.DAY, 7300)
    )
    var activeIntervals = listOf<ChartControl>()
    var selectedIndex = 0

    /**
     * Runs after the interval lists and state fields above are initialised; if it were placed
     * before them, configure would see them unset.
     */
    init {
        Log.d(this.logTag(), "Initializing chart controls")
        configure(MetricRegistry.priceUsd, selectedIndex)
    }

    fun configure(metric: MetricType, selectedIndex: Int) {
        Log.i(this.logTag(), "Configuring chart controls: ${metric.name}, $selectedIndex")
        activeIntervals = if (metric == MetricRegistry.priceUsd) fullIntervals else shortIntervals
        for (i in activeIntervals.indices) {
            // controlViews needs at least as many views as the active set has intervals (six in
            // both sets), or this indexing throws.
            val control = controlViews[i]
            control.visibility = View.VISIBLE
            control.text = activeIntervals[i].name
            control.tag = activeIntervals[i]
            control.setOnClickListener(ChartControlClickListener(this, i, ChartControlClickListener.CURRENCY_CHART))
        }
        for (i in activeIntervals.size until controlViews.size) {
            Log.d(this.logTag(), "Disabling control index: $i")
            controlViews[i].visibility = View.GONE
        }
        // Indexes past the end are clamped to the last interval, e.g. 8 with six intervals becomes
        // 5, so an index kept from the other set still selects a button.
        this.selectedIndex = if (selectedIndex >= activeIntervals.size) activeIntervals.lastIndex else selectedIndex
        updateBackgrounds()
    }

    fun updateBackgrounds() {
        for (i in activeIntervals.indices) {
            controlViews[i].background = if (i == selectedIndex) selectedBackground else unselectedBackground
        }
    }

    /**
     * Valid only after configure has tagged the views; the tag, not activeIntervals, is what this
     * reads.
     */
    val selectedControl: ChartControl
        get() = controlViews[selectedIndex].tag as ChartControl
    data class ChartControl(val name: String, val frequency: Frequency, val count: Int)
}
