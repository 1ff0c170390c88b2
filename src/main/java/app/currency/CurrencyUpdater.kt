/*
 * Builds metric queries for one asset at a time and runs them through a shared AssetApi client.
 * fetchData asks every registered asset for its latest reference rate and hands each number to a
 * handler; refreshAsset fills one asset's latest daily metrics. Both parse the response on the
 * network callback, then post to the UI thread and pass on the client's pending count. That count
 * lets a caller tell when its last request is done. Icons go through a separate client.
 */
package app.currency

import android.app.Activity
import android.graphics.Bitmap
import app.crypto.AssetApi
import app.crypto.AssetApi.AssetJsonParser.getJsonObjects
import app.crypto.AssetApi.AssetJsonParser.parseJsonBody
import app.crypto.CryptoAsset
import app.crypto.Frequency
import app.crypto.MetricTableRow
import java.util.Locale
import okhttp3.Response
import org.json.JSONObject

/**
 * Loads prices, metrics and icons for the currencies list and the currency detail screen. Every
 * callback runs on the activity's UI thread with (success, requests still pending).
 *
 * Requests: `v4/timeseries/asset-metrics?assets=..&metrics=..&frequency=..&page_size=1[&end_time=..]`,
 * rows `{"asset", "time", "<metric>"}` (values as strings, times as
 * "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'"); the row with the latest time is used.
 */
class CurrencyUpdater(val activity: Activity) {

    companion object {
        /**
         * The base already ends in a query string, so every parameter that url adds starts with &.
         */
        const val API_URL = "https://api.metrics.example/v4/timeseries/asset-metrics?api_key=YOUR_API_KEY"
        const val PRICE_METRIC = "ReferenceRate"
    }

    /**
     * Shared by fetchData and refreshAsset; the pending counts their callbacks report come from
     * this client.
     */
    val client = AssetApi()
    // Icons report no count, so they go apart: one finishing last would leave an update unfinished.
    private val iconClient = AssetApi()

    fun fetchIcon(filename: String, callback: (Boolean, Bitmap?) -> Unit) {
        iconClient.fetchRemoteIcon(filename) { success, bitmap ->
            activity.runOnUiThread(CallbackRunnable(callback, success, bitmap, 0))
        }
    }

    /** The data row with the latest time, or null when there is no response or its body is not JSON. */
    private fun latestRow(response: Response?): JSONObject? =
        response?.parseJsonBody()?.getJsonObjects("data")?.maxByOrNull { it.optString("time") }

    /**
     * For symbol "ABC", [ReferenceRate] and SECOND this appends
     * "&assets=abc&metrics=ReferenceRate&frequency=1s&page_size=1".
     */
    private fun url(asset: CryptoAsset, metrics: List<String>, frequency: Frequency): String =
        "$API_URL&assets=${asset.symbol.lowercase(Locale.US)}&metrics=${metrics.joinToString(",")}" +
                "&frequency=${frequency.apiValue}&page_size=1"

    /**
     * The latest reference rate of every registered asset, one request per asset, each value
     * handed to [handler]. [query] is appended to the request: "" asks for now, "&end_time=.." for
     * that time.
     */
    fun fetchData(query: String, callback: (Boolean, Int) -> Unit, handler: (CryptoAsset, Double) -> Unit) {
        val assets = AssetRegistry.assets
        if (assets.isEmpty()) {
            // nothing to request: the caller still hears back, so its loading state can end
            activity.runOnUiThread(CallbackNotifier(callback, true, client.pendingCount))
        }
        for (asset in assets) {
            // query goes after page_size, so an "&end_time=.." lands at the end of the URL.
            client.enqueueRequest(url(asset, listOf(PRICE_METRIC), Frequency.SECOND) + query) { success, response, pending ->
                val row = latestRow(response)
                // The value comes as a string; a missing or non-numeric one leaves the handler
                // uncalled, while the callback still runs.
                val value = row?.optString(PRICE_METRIC)?.toDoubleOrNull()
                activity.runOnUiThread {
                    if (value != null) {
                        handler(asset, value)
                    }
                    // Called once per request whatever the outcome, so the caller hears about
                    // every request.
                    callback(success && row != null, pending)
                }
            }
        }
    }

    /**
     * The latest daily values of the asset's metricIds() into asset.latestMetrics, and the time
     * of that row into asset.latestMetricsTime.
     */
    fun refreshAsset(asset: CryptoAsset, callback: (Boolean, Int) -> Unit) {
        // distinct keeps a metric from being requested twice.
        val metricIds = asset.metricIds().distinct()
        client.enqueueRequest(url(asset, metricIds, Frequency.DAY)) { success, response, pending ->
            val row = latestRow(response)
            activity.runOnUiThread {
                if (row != null) {
                    for (metricId in metricIds) {
                        // A missing or non-numeric metric is skipped, and its earlier entry in
                        // latestMetrics stays.
                        val value = row.optString(metricId).toDoubleOrNull() ?: continue
                        val title = MetricRegistry.metricsById[metricId]?.name ?: metricId
                        asset.latestMetrics[metricId] = MetricTableRow(metricId, title, value, null)
                    }
                    // The time is stored as the row gives it, and only when a row arrived.
                    asset.latestMetricsTime = row.optString("time")
                }
            }
            // Posted after the storing runnable, so the callback runs once the metrics are in
            // place.
            activity.runOnUiThread(CallbackNotifier(callback, success && row != null, pending))
        }
    }
}
