/*
 * Builds the detail table rows for the activity's asset, and also serves as the icon load callback
 * that stores the bitmap and redraws the details on success.
 */
package app.currency

import android.graphics.Bitmap
import app.crypto.MetricTableFooter
import app.crypto.MetricTableHeader
import app.crypto.MetricTableItem
import app.crypto.MetricTableRow
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity

class AssetRowsProvider(private val activity: CurrencyDetailActivity) : (Boolean, Bitmap?) -> Unit {
    fun rows(): List<MetricTableItem> {
        val rows = mutableListOf<MetricTableItem>()
        val asset = activity.asset
        for (metricGroup in asset.metricGroups) {
            // Groups whose title contains ASSET TYPE get no header row, but their metric rows are
            // still added.
            if (!metricGroup.title.contains("ASSET TYPE")) rows.add(MetricTableHeader(metricGroup.title))
            for (metricId in metricGroup.metricIds) {
                val row = asset.latestMetrics[metricId]
                // A metric with no latest value still gets a placeholder row with null value
                // fields if the registry knows its id; unknown ids are dropped.
                if (row != null) rows.add(row) else {
                    val metric = MetricRegistry.metricsById[metricId]
                    if (metric != null) rows.add(MetricTableRow(metricId, metric.name, null, null))
                }
            }
        }
        // Only times of at least ten characters yield a footer, built from their first ten
        // characters plus Z; shorter ones give no footer.
        val notes = if (asset.latestMetricsTime.length > 9) asset.latestMetricsTime.slice(0..9) else ""
        if (notes.isNotEmpty()) rows.add(MetricTableFooter("As of ${notes}Z"))
        return rows
    }
    override fun invoke(succeeded: Boolean, bitmap: Bitmap?) {
        if (succeeded) {
            activity.asset.icon = bitmap
            activity.showAssetDetails()
        }
    }
}
