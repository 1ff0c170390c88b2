/*
 * Receives a finished metric history request and parses its JSON data array into a time-to-value
 * series for one metric. It then posts that series, together with the request status and the
 * pending count, to the UI thread for the host to apply.
 */
package app.currency

import android.util.Log
import app.crypto.AssetApi
import app.crypto.CryptoAsset
import app.crypto.Frequency
import okhttp3.Response
import util.durationMillis
import util.logTag

class MetricHistoryUpdater(private val host: CurrencyUpdater, private val metricName: String, private val frequency: Frequency, private val asset: CryptoAsset, private val onResult: (Boolean, Int) -> Unit) : Function3<Boolean, Response?, Int, Unit> {
    override fun invoke(succeeded: Boolean, response: Response?, pending: Int) {
        // A failed request or missing response gives an empty series, so the UI step still runs
        // and can report pending.
        val values = if (succeeded && response != null) {
            val json = with(AssetApi) { response.parseJsonBody() }
            val data = if (json != null) with(AssetApi) { json.getJsonObjects("data") } else listOf()
            Log.d(host.logTag(), "updateMetricHistory: $metricName: ${data.size} rows, duration = ${response.durationMillis}ms")
            // Timestamps are parsed with nine fractional-second digits and a literal Z suffix.
            AssetApi.parseMetricSeries(data, metricName, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'")
        } else mapOf<Long, Number>()
        // runOnUiThread makes the update run on the main thread, whichever thread delivered the
        // response.
        host.activity.runOnUiThread(TimeSeriesUpdateRunnable(host, metricName, frequency, values, asset, onResult, succeeded, pending))
    }
}
