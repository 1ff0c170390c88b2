/*
 * Builds index-level, asset-metric and constituent queries and runs them through one shared
 * AssetApi client. Each update method parses the response on the network callback into maps of
 * time to value. It then posts to the UI thread either an update task that stores the data and
 * calls back, or a CallbackBooleanTask reporting failure. Either way the callback hears about
 * every request, with the client's pending count. Series updates resume from the newest stored
 * point, and icons use a separate client without counts.
 */
package app.indexes

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import app.crypto.AssetApi
import app.crypto.AssetApi.AssetJsonParser.getJsonObjects
import app.crypto.AssetApi.AssetJsonParser.parseJsonBody
import app.crypto.CryptoAsset
import app.crypto.Frequency
import okhttp3.Response
import org.json.JSONObject
import util.formatDate
import util.logTag

/**
 * Loads index data for the indexes list and the index detail screen. Every callback runs on the
 * activity's UI thread with (success, requests still pending).
 *
 * Requests (rows newest last, times as [DATE_FORMAT_FULL]):
 * - `v4/timeseries/index-levels?indexes=..&frequency=..&page_size=..[&start_time=..]&end_time=..`,
 *   rows `{"index", "time", "level"}`
 * - `v4/timeseries/asset-metrics?assets=..&metrics=..&frequency=..&page_size=..[&start_time=..]&end_time=..`,
 *   rows `{"asset", "time", "<metric>"}`: the BTC closing price ([BTC_PRICE_METRIC] of btc), the
 *   block data (MetricNames.names of btc) and the risk-free rate ([RISK_FREE_METRIC] of usd, an
 *   annual rate as a fraction, 0.05 = 5 %)
 * - `v4/timeseries/index-constituents?indexes=..&page_size=1&end_time=..`, rows
 *   `{"index", "time", "constituents": [{"asset", "weight"}]}`
 */
class MarketDataLoader(val activity: Activity) {

    companion object {
        /**
         * Ends in a slash; the url builders append the endpoint name, then api_key as the first
         * parameter.
         */
        const val API_URL = "https://api.metrics.example/v4/timeseries/"
        const val API_KEY = "YOUR_API_KEY"
        /**
         * Passed to parseMetricSeries to read the row times.
         */
        const val DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'"
        const val LEVEL_METRIC = "level"
        const val BTC_PRICE_METRIC = "ReferenceRate"
        const val RISK_FREE_METRIC = "RiskFreeRate"
        /** Days of block data loaded, enough for the year-to-date averages. */
        const val BLOCK_DATA_DAYS = 366
    }

    /**
     * Every data request goes through this client, so its pendingCount covers all of them.
     */
    val httpClient = AssetApi()
    // Icons report no count, so they go apart: one finishing last would leave an update unfinished.
    private val iconClient = AssetApi()

    /**
     * The callback runs on the UI thread with the bitmap, which can be null.
     */
    fun loadBitmap(filename: String, callback: (Boolean, Bitmap?) -> Unit) {
        iconClient.fetchRemoteIcon(filename) { success, bitmap ->
            activity.runOnUiThread { callback(success, bitmap) }
        }
    }

    /**
     * For symbol "ABC", MINUTE, page size 60, no start and end E this gives
     * "index-levels?api_key=..&indexes=abc&frequency=1m&page_size=60&end_time=" followed by E
     * formatted.
     */
    fun indexLevelsUrl(symbol: String, frequency: Frequency, pageSize: Int, startTime: Long?, endTime: Long): String =
        API_URL + "index-levels?api_key=$API_KEY&indexes=${symbol.lowercase()}&frequency=${frequency.apiValue}" +
                "&page_size=$pageSize" + timeRange(startTime, endTime)

    fun assetMetricsUrl(asset: String, metrics: List<String>, frequency: Frequency, pageSize: Int, startTime: Long?, endTime: Long): String =
        API_URL + "asset-metrics?api_key=$API_KEY&assets=${asset.lowercase()}&metrics=${metrics.joinToString(",")}" +
                "&frequency=${frequency.apiValue}&page_size=$pageSize" + timeRange(startTime, endTime)

    fun indexConstituentsUrl(symbol: String, endTime: Long): String =
        API_URL + "index-constituents?api_key=$API_KEY&indexes=${symbol.lowercase()}&page_size=1" + timeRange(null, endTime)

    /**
     * With no start, only end_time is sent; both times go through formatDate.
     */
    private fun timeRange(startTime: Long?, endTime: Long): String =
        (startTime?.let { "&start_time=" + formatDate(it) } ?: "") + "&end_time=" + formatDate(endTime)

    /**
     * The rows under "data" of a response, or null when there is no response or its body is not
     * JSON.
     */
    private fun dataRows(response: Response?): List<JSONObject>? =
        response?.parseJsonBody()?.getJsonObjects("data")

    /** One metric's values by time; a failed parse counts as no data. */
    private fun series(rows: List<JSONObject>?, metricId: String): Map<Long, Double>? =
        rows?.let {
            // Any parse error counts as no data: it is logged and null is returned, which the
            // callers report as a failure.
            try {
                AssetApi.parseMetricSeries(it, metricId, DATE_FORMAT_FULL)
            } catch (e: Exception) {
                Log.e(logTag, "Unable to parse $metricId: $e")
                null
            }
        }

    /**
     * The level of every registered index at [time] (an ISO time, "2024-01-31T12:30:00Z"): one
     * request per index, each level handed to [setter].
     */
    fun updatePrices(time: String, callback: (Boolean, Int) -> Unit, setter: (CryptoAsset, Double) -> Unit) {
        // A copy of the map's values, taken once before the loop.
        val assets = AssetRegistry.assetMap.values.toList()
        if (assets.isEmpty()) {
            // nothing to request: the caller still hears back, so its loading state can end
            activity.runOnUiThread(CallbackBooleanTask(callback, true, httpClient.pendingCount))
        }
        for (asset in assets) {
            val symbol = asset.symbol
            // time is pasted in as given rather than formatted, and one 15-second point is asked
            // for.
            val url = API_URL + "index-levels?api_key=$API_KEY&indexes=${symbol.lowercase()}" +
                    "&frequency=${Frequency.FIFTEEN_SECOND.apiValue}&page_size=1&end_time=$time"
            httpClient.enqueueRequest(url) { success, response, pending ->
                val rows = dataRows(response)
                // The point with the largest time; an empty series gives null and the setter is
                // skipped.
                val level = series(rows, LEVEL_METRIC)?.maxByOrNull { it.key }?.value
                activity.runOnUiThread {
                    if (level != null) {
                        setter(asset, level)
                    }
                    // Called even without a level, so each request reaches the caller; success
                    // also needs a parsed body.
                    callback(success && rows != null, pending)
                }
            }
        }
    }

    /**
     * The index's [frequency] level series, from its newest stored point (else [limit] points back)
     * to now, stored under [metricId] and pruned to [limit] points (TimeSeriesUpdateTask).
     */
    fun updateTimeSeries(asset: CryptoAsset, metricId: String, frequency: Frequency, limit: Int, callback: (Boolean, Int) -> Unit) {
        val now = System.currentTimeMillis()
        // With no stored point, MINUTE and limit 60 start at now minus 3,600,000 ms, one hour
        // back; otherwise the request resumes at the newest stored time.
        val start = asset.seriesFor(metricId, frequency).latestKey() ?: (now - frequency.millis * limit)
        // page_size is limit, so one page asks for up to limit points.
        httpClient.enqueueRequest(indexLevelsUrl(asset.symbol, frequency, limit, start, now)) { success, response, pending ->
            val updates = series(dataRows(response), LEVEL_METRIC)
            // A missing, non-JSON or unparsable response leaves the stored series untouched and
            // reports failure.
            activity.runOnUiThread(
                if (updates != null) {
                    TimeSeriesUpdateTask(this, metricId, frequency, updates,
                        asset, limit, callback, success, pending)
                } else {
                    CallbackBooleanTask(callback, false, pending)
                }
            )
        }
    }

    /** The latest daily BTC closing price into asset.btcClosingPrice (AssetUpdateTask kind 0). */
    fun updateBTCClosingPrice(asset: CryptoAsset, callback: (Boolean, Int) -> Unit) {
        // One New York close point, ending now.
        val url = assetMetricsUrl("btc", listOf(BTC_PRICE_METRIC), Frequency.DAY_NYC, 1, null, System.currentTimeMillis())
        httpClient.enqueueRequest(url) { success, response, pending ->
            val closingPrice = series(dataRows(response), BTC_PRICE_METRIC)?.maxByOrNull { it.key }?.value
            activity.runOnUiThread(
                if (closingPrice != null) {
                    AssetUpdateTask(this, closingPrice, asset, callback, success, pending, 0)
                } else {
                    CallbackBooleanTask(callback, false, pending)
                }
            )
        }
    }

    /** The latest constituent weights by asset into asset.extras (AssetUpdateTask kind 1). */
    fun updateIndexConstituents(asset: CryptoAsset, callback: (Boolean, Int) -> Unit) {
        val url = indexConstituentsUrl(asset.symbol, System.currentTimeMillis())
        httpClient.enqueueRequest(url) { success, response, pending ->
            val weights = try {
                // lastOrNull picks the newest row; no rows give null and a failure.
                dataRows(response)?.lastOrNull()?.getJSONArray("constituents")?.let { constituents ->
                    (0 until constituents.length()).associate {
                        val row = constituents.getJSONObject(it)
                        // A constituent {"asset": "abc", "weight": "0.25"} becomes "abc" to 0.25;
                        // a repeated asset keeps its last weight.
                        row.getString("asset") to row.getString("weight").toDouble()
                    }
                }
            } catch (e: Exception) {
                // A row lacking constituents, asset or weight, or with a non-numeric weight, fails
                // the whole map rather than dropping one entry.
                Log.e(logTag, "Unable to parse constituents: $e")
                null
            }
            activity.runOnUiThread(
                if (weights != null) {
                    AssetUpdateTask(this, weights, asset, callback, success, pending, 1)
                } else {
                    CallbackBooleanTask(callback, false, pending)
                }
            )
        }
    }

    /** The daily block data (MetricNames.names, of btc) into the asset's DAY series (BlockDataUpdateTask). */
    fun updateBlockData(asset: CryptoAsset, callback: (Boolean, Int) -> Unit) {
        val now = System.currentTimeMillis()
        val metrics = MetricNames.names
        // 366 days of 86,400,000 ms reach 31,622,400,000 ms back, with page_size 366 for one point
        // a day.
        val url = assetMetricsUrl("btc", metrics, Frequency.DAY, BLOCK_DATA_DAYS, now - Frequency.DAY.millis * BLOCK_DATA_DAYS, now)
        httpClient.enqueueRequest(url) { success, response, pending ->
            val rows = dataRows(response)
            // A metric that fails to parse becomes an empty map, so only a missing or non-JSON
            // response fails the whole update.
            val updates = rows?.let { metrics.associateWith { metric -> series(rows, metric) ?: emptyMap() } }
            activity.runOnUiThread(
                if (updates != null) {
                    BlockDataUpdateTask(metrics, updates, this, asset, callback, success, pending)
                } else {
                    CallbackBooleanTask(callback, false, pending)
                }
            )
        }
    }

    /** The last [limit] days of the risk-free rate into the asset's "riskFree" DAY_NYC series (RiskFreeUpdateTask). */
    fun updateRiskFreeHistory(asset: CryptoAsset, limit: Int, callback: (Boolean, Int) -> Unit) {
        val now = System.currentTimeMillis()
        val frequency = Frequency.DAY_NYC
        // Resumes at the newest stored "riskFree" point; with none and a limit of 30, it starts 30
        // days of 86,400,000 ms back.
        val start = asset.seriesFor("riskFree", frequency).latestKey() ?: (now - frequency.millis * limit)
        val url = assetMetricsUrl("usd", listOf(RISK_FREE_METRIC), frequency, limit, start, now)
        httpClient.enqueueRequest(url) { success, response, pending ->
            val updates = series(dataRows(response), RISK_FREE_METRIC)
            activity.runOnUiThread(
                if (updates != null) {
                    RiskFreeUpdateTask(this, updates, asset, limit, callback, success, pending)
                } else {
                    CallbackBooleanTask(callback, false, pending)
                }
            )
        }
    }
}
