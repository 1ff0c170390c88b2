/*
 * Adapts a request completion (success, response, pending) to a JSON callback. When success is
 * false it passes null in place of the response, so no body is parsed.
 */
package app.currency

import okhttp3.Response
import org.json.JSONObject

/**
 * Hands a downloaded JSON file to [callback] on the UI thread, parsed there (null when the request
 * failed or the body is not JSON), with the number of requests still pending.
 */
class JsonDownloadCallback(private val updater: CurrencyUpdater, private val callback: (JSONObject?, Int) -> Unit) : (Boolean, Response?, Int) -> Unit {
    override fun invoke(success: Boolean, response: Response?, pending: Int) {
        updater.activity.runOnUiThread(ResultCallbackRunnable(callback, if (success) response else null, pending, 0))
    }
}
