/*
 * Handles two kinds of click on the detail screen: source 0 closes the activity, and any other
 * source is a metrics row click that switches the charted metric and moves the table highlight.
 */
package app.currency

import android.util.Log
import android.view.View
import util.logTag
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity

class DetailClickListener(private val activity: CurrencyDetailActivity, private val source: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (source) {
            0 -> {
                activity.finish()
            }
            else -> {
                Log.i(activity.logTag(), "Metrics row clicked: ${view.tag}")
                // Row tags have the form "<position>:<metricId>"
                val (itemIndexString, metricId) = (view.tag as String).split(":")
                var metric = MetricRegistry.metricsById[metricId]
                if (metric != null) {
                    // Mapping to the registry's price instance makes configure offer the long
                    // interval set, which it picks by comparing against that instance.
                    if (metric.metricId == "PriceUSD") metric = MetricRegistry.priceUsd
                    CurrencyDetailActivity.selectedMetric = metric
                    activity.chartControls.configure(metric, CurrencyDetailActivity.selectedIntervalIndex)
                    activity.refreshChart()
                    val adapter = activity.recyclerViewAdapter
                    val newIndex = itemIndexString.toInt()
                    // Both the new and the old positions are redrawn so the highlight moves; a
                    // metric id the registry does not know leaves everything as it was.
                    val previousIndex = adapter.selectedIndex
                    adapter.selectedIndex = newIndex
                    adapter.notifyItemChanged(newIndex)
                    adapter.notifyItemChanged(previousIndex)
                    activity.chart.clearHighlight()
                    activity.refreshMetrics()
                }
            }
        }
    }
}
