/*
 * Forwards a request completion to the UI thread. The success flag is dropped, and the response is
 * handed on as it came, together with the pending count.
 */
package app.indexes

import okhttp3.Response
import org.json.JSONObject

/**
 * Hands a response to [callback] on the UI thread, where CallbackResultTask parses its body; a
 * failed request reaches the callback as null.
 */
class JsonResultCallback(val loader: MarketDataLoader, val callback: (JSONObject?, Int) -> Unit) : (Boolean, Response?, Int) -> Unit {
    override fun invoke(success: Boolean, response: Response?, pending: Int) {
        loader.activity.runOnUiThread(CallbackResultTask(callback, response, pending))
    }
}
