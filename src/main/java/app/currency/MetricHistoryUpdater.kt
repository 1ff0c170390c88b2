package app.currency

import android.util.Log
import app.crypto.AssetApi
import app.crypto.CryptoAsset
import app.crypto.Frequency
import app.network.ApiResponse
import app.util.durationMillis
import app.util.logTag

/**
 * Callback for one metric's history request; the parsed series and outcome go to
 * TimeSeriesUpdateRunnable.
 */
class MetricHistoryUpdater(private val host: CurrencyUpdater, private val metricName: String, private val frequency: Frequency, private val asset: CryptoAsset, private val onResult: (Boolean, Int) -> Unit) : Function3<Boolean, ApiResponse?, Int, Unit> {
    override fun invoke(succeeded: Boolean, response: ApiResponse?, errorStringResource: Int) {
        // A failed request or missing response gives an empty series, so the UI step still runs
        // and can report errorStringResource.
        val values = if (succeeded && response != null) {
            val json = AssetApi.parser.parseJsonBody(response)
            val data = if (json != null) AssetApi.parser.getJsonObjects(json, "data") else listOf()
            Log.d(logTag(host), "updateMetricHistory: $metricName: ${data.size} rows, duration = ${response.durationMillis}ms")
            AssetApi.parser.parseMetricSeries(data, metricName, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'")
        } else mapOf<Long, Number>()
        // Results are applied on the UI thread through runOnUiThread.
        host.activity.runOnUiThread(TimeSeriesUpdateRunnable(host, metricName, frequency, values, asset, onResult, succeeded, errorStringResource))
    }
}
