/*
 * Handles a range pick: stores it globally, clears the chart highlight, updates the summary, then
 * refreshes the data if it is stale.
 */
package app.indexes

import io.velvitra.mobileapp.indexes.IndexDetailActivity

class DetailChartRangeHandler(val activity: IndexDetailActivity) : (Int) -> Unit {
    override fun invoke(range: Int) {
        IndexDetailActivity.selectedRange = range
        activity.chart.clearHighlight()
        activity.updateRangeSummary()
        activity.refreshIfStale()
    }
}
