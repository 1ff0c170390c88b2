/*
 * Fetches data over HTTP through one shared OkHttp client and turns JSON replies into asset and
 * metric models. enqueueRequest is the single way out: it counts the call as pending, enqueues it
 * and hands its callback a delivered flag, the Response and the number of calls still pending.
 * fetchRemoteIcon builds on it to decode icon bitmaps. The companion object holds stateless
 * parsers: parseJsonBody turns a Response into a JSONObject, and the list parsers take that object
 * and return an empty list for null. parseMetricSeries turns rows into a time-to-value map.
 */
package app.crypto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.crypto.AssetCatalog.Asset
import app.crypto.AssetCatalog.IndexAsset
import java.io.IOException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import util.getStringOrNull
import util.logTag
import util.parseJsonObject
import util.strictFormat
import util.toJsonObjects
import util.toStrings

class AssetApi {

    private val httpClient: OkHttpClient
    /**
     * Incremented before each call and decremented in its callback. The count passed to a callback
     * is what remains after that call, so 0 means every enqueued request has finished. Callbacks run
     * one at a time, so whatever they post to the main thread arrives in the order of these counts.
     */
    private val pendingRequests = AtomicInteger(0)
    val pendingCount: Int
        get() = pendingRequests.get()

    init {
        httpClient = OkHttpClient.Builder()
                .run {
                    // A client built here with these timeouts is shared by every request, so the
                    // timeouts and the optional interceptor apply to all calls from this instance.
                    connectTimeout(3, TimeUnit.SECONDS)
                    writeTimeout(5, TimeUnit.SECONDS)
                    readTimeout(5, TimeUnit.SECONDS)
                    // -Dapi.base=http://host:port sends every request's scheme, host and port there
                    System.getProperty("api.base")?.toHttpUrlOrNull()?.let { base ->
                        addInterceptor { chain ->
                            val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                            chain.proceed(chain.request().newBuilder().url(url).build())
                        }
                    }
                    build()
                }
        // Caps in-flight calls across all hosts at 32; further calls wait in the dispatcher queue.
        // The per-host limit is left at the dispatcher's default.
        httpClient.dispatcher.maxRequests = 32
    }

    /**
     * The callback runs on an OkHttp worker thread, not the main thread. Its Boolean says whether
     * a response arrived, the Response is null only on failure, and the Int is the pending count
     * after this call.
     */
    fun enqueueRequest(url: String, callback: (Boolean, Response?, Int) -> Unit) {
        // Incremented before enqueue so pendingCount already includes this call while it is in
        // flight.
        pendingRequests.incrementAndGet()
        Log.d(logTag, "enqueue: url: $url")
        val request = Request.Builder().url(url).build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // pendingCount here is read before the decrement, so the log shows the count
                // including this failed call.
                Log.e(logTag, "enqueue ($pendingCount): onFailure: $e")
                synchronized(pendingRequests) { callback(false, null, pendingRequests.decrementAndGet()) }
            }
            override fun onResponse(call: Call, response: Response) {
                val httpSuccess = response.code in 200..299
                Log.d(logTag, "enqueue ($pendingCount): onResponse: $httpSuccess")
                // any delivered response counts as success; the HTTP status is only logged
                synchronized(pendingRequests) { callback(true, response, pendingRequests.decrementAndGet()) }
            }
        })
    }

    fun fetchRemoteIcon(filename: String, callback: (Boolean, Bitmap?) -> Unit) {
        val requestUrl = "https://production-mobile-backend.example/v1/icons/$filename"
        // The remaining-count argument is ignored here; only delivery and the body matter for
        // icons.
        enqueueRequest(requestUrl) { success, response, _ ->
            val bitmap =  if (success && response != null) {
                // decodeByteArray returns null for bytes that are not a decodable image. An error
                // page body then yields a null bitmap, so a non-2xx reply reaches the callback as
                // failure.
                response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            } else { null }
            Log.d(logTag, "getRemoteIconBitmap($filename): $success")
            // Success is judged by whether a bitmap came out, not by the request result.
            callback(bitmap != null, bitmap)
        }
    }

    companion object AssetJsonParser {
        /**
         * A missing key logs the whole object and yields an empty list, so callers iterate nothing
         * instead of throwing.
         */
        fun JSONObject.getJsonObjects(token: String): List<JSONObject> {
            return when {
                has(token) -> getJSONArray(token).toJsonObjects
                else -> { Log.e(logTag, "Not Found: $token: $this"); emptyList() }
            }
        }
        fun Response.parseJsonBody(): JSONObject? {
            return try {
                // A null body is replaced by a small error object, so a bodiless response parses
                // to a JSONObject without the expected keys rather than to null. Only a parse
                // failure returns null.
                val responseBody = body?.string()
                        ?: "{\"error\":\"Response body is NULL\"}"
                responseBody.parseJsonObject()
            } catch (t: Throwable) {
                Log.e(logTag, "${t.message}: $body")
                null
            }
        }
        /**
         * Rows are skipped until a value is first seen. A value that is not a numeric string
         * repeats the last one kept. For example, "1.5", "x", "2" gives 1.5, 1.5, 2. A row whose
         * time is missing, not a string or not in the format is dropped, and a repeated time keeps
         * the later value. A SimpleDateFormat is created per row because instances are not
         * thread-safe.
         */
        fun parseMetricSeries(rows: List<JSONObject>, metricId: String, datePattern: String): Map<Long, Double> {
            val map = mutableMapOf<Long, Double>()
            // Updated only when a row is kept. A row with value "3" but no time is dropped and
            // leaves the carried value unchanged.
            var lastKnownValue: Double? = null
            rows.forEach { row ->
                val time = (row.opt("time") as? String)?.let { SimpleDateFormat(datePattern, Locale.US).apply { strictFormat() }.parse(it, ParsePosition(0))?.time }
                // a missing or unparseable value repeats the last known one
                val value = try { (row.opt(metricId) as? String)?.toDouble() } catch (e: NumberFormatException) { null } ?: lastKnownValue
                if (time != null && value != null) {
                    // mutableMapOf keeps insertion order, so a repeated time keeps its first
                    // position while taking the later value.
                    map[time] = value
                    lastKnownValue = value
                }
            }
            return map
        }
        /**
         * Each entry is kept only if symbol, name, icon and type are all non-null. An entry
         * missing any of them is dropped silently, and the others still load.
         */
        fun parseAssets(jsonBody: JSONObject?): List<Asset> {
            return mutableListOf<Asset>().also { list ->
                if (jsonBody != null) jsonBody.getJsonObjects("assets").forEach { jsonObject ->
                    val symbol = jsonObject.getStringOrNull("symbol")
                    val asset = symbol?.let {
                        val name = jsonObject.getStringOrNull("name")
                        name?.let {
                            val icon = jsonObject.getStringOrNull("icon")
                            icon?.let {
                                val type = jsonObject.getStringOrNull("type")
                                type?.let {
                                    // Unlike the four string fields, metricGroups and each group's
                                    // section and metrics are read with throwing getters. A
                                    // missing one throws out of the whole call instead of skipping
                                    // the entry.
                                    val metricGroupJson = jsonObject.getJSONArray("metricGroups")
                                    val entryJson = metricGroupJson.toJsonObjects
                                    val metricGroups = mutableListOf<MetricGroup>()
                                    entryJson.forEach {
                                        val section = it.getString("section")
                                        val metrics = it.getJSONArray("metrics").toStrings
                                        metricGroups.add(MetricGroup(section, metrics))
                                    }
                                    Asset(symbol, name, icon, type, metricGroups)
                                }
                            }
                        }
                    }
                    if (asset != null) {
                        list.add(asset)
                    }
                }
            }
        }
        /**
         * Same rules as parseAssets but without a type field, so an entry needs only symbol, name
         * and icon.
         */
        fun parseIndexAssets(jsonBody: JSONObject?): List<IndexAsset> {
            return mutableListOf<IndexAsset>().also { list ->
                if (jsonBody != null) jsonBody.getJsonObjects("assets").forEach { jsonObject ->
                    val symbol = jsonObject.getStringOrNull("symbol")
                    val indexAsset = symbol?.let {
                        val name = jsonObject.getStringOrNull("name")
                        name?.let {
                            val icon = jsonObject.getStringOrNull("icon")
                            icon?.let {
                                val metricGroupJson = jsonObject.getJSONArray("metricGroups")
                                val entryJson = metricGroupJson.toJsonObjects
                                val metricGroups = mutableListOf<MetricGroup>()
                                entryJson.forEach {
                                    val section = it.getString("section")
                                    val metrics = it.getJSONArray("metrics").toStrings
                                    metricGroups.add(MetricGroup(section, metrics))
                                }
                                IndexAsset(symbol, name, icon, metricGroups)
                            }
                        }
                    }
                    if (indexAsset != null) {
                        list.add(indexAsset)
                    }
                }
            }
        }
        /**
         * Fields are read with opt and a String cast, so a value of any other JSON type counts as
         * missing and drops the entry.
         */
        fun parseMetricTypes(jsonBody: JSONObject?): List<MetricType> {
            return mutableListOf<MetricType>().also { list ->
                if (jsonBody != null) jsonBody.getJsonObjects("metricTypes").forEach { jsonObject ->
                    val metricId = jsonObject.opt("metric") as? String
                    val metricType = metricId?.let {
                        val name = jsonObject.opt("name") as? String
                        name?.let {
                            val description = jsonObject.opt("description") as? String
                            description?.let {
                                val valueStyleJson = jsonObject.opt("format") as? String
                                valueStyleJson?.let {
                                    val valueStyle = try {
                                        // enumValueOf needs the exact constant name. For example
                                        // "percent" fails when the constant is PERCENT, the
                                        // failure is logged and the entry is dropped.
                                        enumValueOf<ValueStyle>(valueStyleJson)
                                    } catch (e: Exception) {
                                        Log.e("Enum.valueOf", "Unknown enum conversion for ${ValueStyle::class.java}: $valueStyleJson")
                                        null
                                    }
                                    valueStyle?.let {
                                        // "needs" is optional. When it is absent, not a string or
                                        // not a DataSource name, dataSource is null but the metric
                                        // type is still kept; only the unknown-name case is
                                        // logged.
                                        val dataSource = jsonObject.takeIf { it.has("needs") }?.let { jsonObject["needs"] as? String }?.let {
                                            try {
                                                enumValueOf<DataSource>(it)
                                            } catch (e: Exception) {
                                                Log.e("Enum.valueOf", "Unknown enum conversion for ${DataSource::class.java}: $it")
                                                null
                                            }
                                        }
                                        MetricType(metricId, name, description, valueStyle, dataSource)
                                    }
                                }
                            }
                        }
                    }
                    if (metricType != null) {
                        list.add(metricType)
                    }
                }
            }
        }
    }
}
