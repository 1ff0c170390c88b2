/*
 * Records the chosen interval index in a shared static, clears the chart highlight, then redraws
 * the chart and the metrics for that interval.
 */
package app.currency

import io.velvitra.mobileapp.currencies.CurrencyDetailActivity

class ChartIntervalCallback(private val activity: CurrencyDetailActivity) : Function1<Int, Unit> {
    override fun invoke(intervalIndex: Int) {
        CurrencyDetailActivity.selectedIntervalIndex = intervalIndex
        activity.chart.clearHighlight()
        activity.refreshChart()
        activity.refreshMetrics()
    }
}
