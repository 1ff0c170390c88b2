package app.crypto

import android.graphics.Bitmap
import app.crypto.TimeSeriesCache.PriceRow

data class CryptoAsset(val symbol: String, var name: String, val iconFilename: String,
                  var assetType: String, var metricGroups: List<MetricGroup>) {
    var priceUsd: Double? = null
    var previousPriceUsd: Double? = null
    var icon: Bitmap? = null
    /**
     * Null when the filename is not in the registry.
     */
    val iconResId: Int? = CoinIconRegistry.coinIcons[iconFilename]
    var btcClosingPrice: Double? = null
    var latestMetrics: LinkedHashMap<String, MetricTableRow> = LinkedHashMap()
    var latestMetricsTime: String = ""
    fun metricIds(): List<String> {
        // Ids follow metricGroups order, and duplicates are kept.
        return metricGroups.map { metricGroup -> metricGroup.metricIds }.flatten()
    }

    // Series keyed by metric and frequency.
    private val seriesByKey = LinkedHashMap<String, TimeSeriesCache>()
    val extras: LinkedHashMap<Any, Any> = LinkedHashMap()

    /**
     * For example, metric "PriceUSD" at DAY gives "PriceUSD_DAY".
     */
    fun seriesKey(metricId: String, frequency: Frequency): String = metricId + "_" + frequency.name

    /**
     * Stores an empty cache on first access, so asking adds an entry. recentSeries does not add
     * one.
     */
    fun seriesFor(metricId: String, frequency: Frequency): TimeSeriesCache =
        seriesByKey.getOrPut(seriesKey(metricId, frequency)) { TimeSeriesCache() }

    // The most recent [count] points of a series, as a copy.
    fun recentSeries(metricId: String, frequency: Frequency, count: Int): List<PriceRow> {
        val rows = seriesByKey[seriesKey(metricId, frequency)]?.sortedRows() ?: return emptyList()
        if (rows.isEmpty()) return emptyList()
        // With 10 rows and count 3, start is 7. A count above the size returns every row, and a
        // count of zero or less returns none.
        val start = rows.size - minOf(count, rows.size)
        return rows.slice(start until rows.size)
    }

    // Latest value for a metric; the two market-cap metrics are derived from price × supply
    // when both are known, otherwise latestMetrics is used.
    fun latestValue(metricId: String): Double? {
        if (metricId == "CapMrktFFUSD" || metricId == "CapMrktCurUSD") {
            val supply = if (metricId == "CapMrktFFUSD") latestMetrics["SplyFF"]?.value else latestMetrics["SplyCur"]?.value
            val price = priceUsd
            // If supply or price is missing, this falls back to the stored value.
            if (supply != null && price != null) return price * supply
        }
        return latestMetrics[metricId]?.value
    }
}
