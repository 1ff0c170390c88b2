/*
 * Tests IndexDetailActivity's computations and screen for a single index asset, CMBI10, built from
 * a test catalog. Before each test, the catalog's metric groups name ids that are registered with
 * a value style and an optional data source. The registry is refreshed, and the asset's series,
 * extras and BTC price are cleared, because the asset outlives a test. Most tests only create the
 * activity, so it loads nothing, then fill series with put and call the return, volatility, ratio
 * and block methods directly. One test serves every endpoint from a MockWebServer and checks the
 * rendered screen.
 */
package io.velvitra.mobileapp.indexes

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crypto.AssetCatalog
import app.crypto.DataSource
import app.crypto.Frequency
import app.crypto.MetricGroup
import app.crypto.MetricTableRow
import app.crypto.MetricType
import app.crypto.ValueStyle
import app.indexes.AssetRegistry
import app.indexes.MetricRegistry
import app.indexes.MetricRowsLoader
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.highlight.Highlight
import io.velvitra.mobileapp.R
import io.velvitra.mobileapp.serveApp
import io.velvitra.mobileapp.stopServing
import io.velvitra.mobileapp.idleUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class IndexDetailTest {
    /**
     * Frequency lengths in milliseconds, used as the time steps between test points.
     */
    private val hour = Frequency.HOUR.millis
    private val day = Frequency.DAY.millis
    private val server = MockWebServer()

    /**
     * The title is the id itself and the help text is "about <id>", so table titles read as metric
     * ids.
     */
    private fun metric(id: String, style: ValueStyle, needs: DataSource? = null) = MetricType(id, id, "about $id", style, needs)

    @Before
    fun catalog() {
        AssetCatalog.indexAssets = listOf(
            AssetCatalog.IndexAsset(
                "CMBI10", "CMBI 10", "cmbi10", listOf(
                    MetricGroup("Values", listOf("IdxValUSD", "IdxValBTC", "Ret24H", "RetQTD", "Vol3M", "AVGBPD1M")),
                    MetricGroup("Ratios", listOf("Sharp1Y")),
                    MetricGroup("Constituents", listOf("C1"))
                )
            )
        )
        // Rebuilds the registry from the catalog set above, so CMBI10 exists before it is read.
        AssetRegistry.refresh()
        // These series are emptied on every frequency, so each test starts from only the points it
        // puts in.
        AssetRegistry.assetMap.getValue("CMBI10").let { asset ->
            listOf("level", "riskFree", "BlkCnt", "RevUSD", "FeeTotUSD").forEach { id ->
                Frequency.values().forEach { asset.seriesFor(id, it).values.clear() }
            }
            asset.extras.clear()
            // Stays null until a ReferenceRate load sets it, which the screen test waits for.
            asset.btcClosingPrice = null
        }
        MetricRegistry.setMetrics(
            listOf(
                metric("IdxValUSD", ValueStyle.PRICE_INDEX),
                metric("IdxValBTC", ValueStyle.PRICE_BTC, DataSource.BTC_PRICE),
                metric("Ret24H", ValueStyle.SIGNED_PERCENT),
                metric("RetQTD", ValueStyle.SIGNED_PERCENT),
                metric("Vol3M", ValueStyle.PERCENT),
                metric("AVGBPD1M", ValueStyle.INTEGER, DataSource.BLOCK_CHAIN),
                metric("Sharp1Y", ValueStyle.DECIMAL, DataSource.RISK_FREE_RATES),
                metric("C1", ValueStyle.PERCENT, DataSource.CONSTITUENTS)
            )
        )
    }

    @After
    fun stop() = server.stopServing()

    private fun intent(symbol: String) =
        Intent(RuntimeEnvironment.getApplication(), IndexDetailActivity::class.java).putExtra("symbol", symbol)

    /** The activity built without resuming, so it loads nothing by itself. */
    private fun created() = Robolectric.buildActivity(IndexDetailActivity::class.java, intent("CMBI10")).create().get()

    /**
     * Points are (time in millis, value) pairs merged into the stored series for that id and
     * frequency.
     */
    private fun put(activity: IndexDetailActivity, id: String, frequency: Frequency, vararg points: Pair<Long, Double>) =
        activity.asset.seriesFor(id, frequency).putAll(mapOf(*points))

    // one per use: the server formats on several threads at once
    private val apiTime get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Wraps rows in the {"data": [...]} envelope that every endpoint here returns.
     */
    private fun data(rows: List<JSONObject>) = MockResponse().setBody(JSONObject().put("data", JSONArray(rows)).toString())

    /** [count] rows [step] apart, the last at [last], each with the fields [fields] gives for its index. */
    private fun rows(count: Int, step: Long, last: Long, fields: (Int) -> Map<String, String>) = (0 until count).map { i ->
        JSONObject(fields(i)).put("time", apiTime.format(last - (count - 1 - i) * step))
    }

    @Test
    fun showsRangeSummaryAndTableFromServedSeries() {
        // now is rounded down to the hour, so the hourly and daily rows fall on whole hours.
        val now = System.currentTimeMillis() / hour * hour
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val metrics = url.queryParameter("metrics") ?: ""
                return when {
                    // Levels by frequency: three 15 s rows (1000, 1010, 990), twenty-five hourly
                    // rows (100 to 124), and five daily rows (1600 to 2000) for any other
                    // frequency.
                    url.encodedPath.endsWith("index-levels") -> when (url.queryParameter("frequency")) {
                        "15s" -> data(rows(3, 15_000, now) { mapOf("level" to listOf("1000", "1010", "990")[it]) })
                        "1h" -> data(rows(25, hour, now) { mapOf("level" to "${100 + it}") })
                        else -> data(rows(5, day, now) { mapOf("level" to "${1600 + 100 * it}") })
                    }
                    // One constituents row, with weights listed out of order so that the sort by
                    // weight is exercised.
                    url.encodedPath.endsWith("index-constituents") -> data(listOf(JSONObject().put("time", apiTime.format(now)).put("constituents", JSONArray(
                        listOf(mapOf("asset" to "eth", "weight" to "0.3"), mapOf("asset" to "btc", "weight" to "0.6"), mapOf("asset" to "ada", "weight" to "0.1")).map { JSONObject(it) }
                    ))))
                    // A single BTC price of 50000 makes IdxValBTC 2000 / 50000 = 0.04.
                    metrics == "ReferenceRate" -> data(rows(1, day, now) { mapOf("ReferenceRate" to "50000") })
                    metrics == "RiskFreeRate" -> data(rows(3, day, now) { mapOf("RiskFreeRate" to "0.05") })
                    // Every metric named in the request gets 140 or 148 on alternate rows.
                    metrics.contains("BlkCnt") -> data(rows(30, day, now) { i -> metrics.split(",").associateWith { "${140 + i % 2 * 8}" } })
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.serveApp()

        // A lowercase symbol, which the activity still matches to CMBI10.
        val controller = Robolectric.buildActivity(IndexDetailActivity::class.java, intent("cmbi10")).setup()
        val activity = controller.get()
        val asset = activity.asset
        // Loaded means three constituents, a BTC price, risk-free rates, block counts and levels
        // on three frequencies are all stored.
        val loaded = {
            asset.extras.size == 3 && asset.btcClosingPrice != null && asset.seriesFor("riskFree", Frequency.DAY_NYC).values.isNotEmpty() &&
                asset.seriesFor("BlkCnt", Frequency.DAY).values.isNotEmpty() &&
                Frequency.values().count { asset.seriesFor("level", it).values.isNotEmpty() } == 3
        }
        idleUntil(loaded)
        // An extra 100 ms of looper time lets the views bind the last data loaded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertEquals(3, asset.seriesFor("riskFree", Frequency.DAY_NYC).values.size)

        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Range "1H": the 15 s series 1000, 1010, 990.
        assertEquals("CMBI 10", text(R.id.title_textView))
        assertEquals(listOf("Index Level", "15 Seconds Levels"), listOf(R.id.chart_description_textView, R.id.graph_textView).map { text(it) })
        // Open 1000, close 990, high 1010, low 990, and change 990 / 1000 − 1 = −1.00%.
        assertEquals(listOf("1,000.00", "990.00", "1,010.00", "990.00", "-1.00%"),
            listOf(R.id.open_textView, R.id.close_textView, R.id.high_textView, R.id.low_textView, R.id.percent_change_textView).map { text(it) })

        // The table rows as drawn, by metric id (rows are tagged "position:metricId").
        val table = activity.findViewById<RecyclerView>(R.id.index_metrics_recyclerView)
        // Keys are metricId@title, so constituent rows, which all share C1, are told apart by
        // their titles.
        val shown = (0 until table.childCount).map { table.getChildAt(it) }.filter { it.tag is String }.associate {
            (it.tag as String).substringAfter(":") + "@" + (it.findViewById<TextView>(R.id.title_textView).text) to
                it.findViewById<TextView>(R.id.content_textView).text.toString()
        }
        // The newest daily level, the last of 1600 to 2000.
        assertEquals("2,000.00", shown["IdxValUSD@IdxValUSD"])
        assertEquals("₿0.04000000", shown["IdxValBTC@IdxValBTC"])
        // Ret24H over the hourly rows: 124 / 100 − 1.
        assertEquals("+24.00%", shown["Ret24H@Ret24H"])
        // The alternating 140 and 148 average to 144.
        assertEquals("144", shown["AVGBPD1M@AVGBPD1M"])
        // Three months of daily points are not there: N/A.
        assertEquals("N/A", shown["Vol3M@Vol3M"])
        // Constituents by weight, largest first.
        assertEquals(listOf("C1@BTC" to "60.00%", "C1@ETH" to "30.00%", "C1@ADA" to "10.00%"), shown.toList().filter { it.first.startsWith("C1@") })

        // Range "1D": the hourly series 100 .. 124.
        activity.findViewById<View>(R.id.graph_control_1).performClick()
        assertEquals(1, IndexDetailActivity.selectedRange)
        // 124 / 100 − 1 = +24.00%.
        assertEquals(listOf("100.00", "124.00", "+24.00%"), listOf(R.id.open_textView, R.id.close_textView, R.id.percent_change_textView).map { text(it) })

        // A highlighted point stays through a load of another frequency: the range change reloads the 15 s series.
        var marked = 0
        // The marker counts its draws, which shows whether the highlight is still drawn.
        activity.chart.chart.setMarker(object : MarkerView(activity) { override fun draw(canvas: Canvas?, posX: Float, posY: Float) { marked++ } })
        activity.chart.chart.highlightValue(Highlight(0f, 100f, 0))
        val indicator = activity.findViewById<View>(R.id.detail_activity_indicator)
        // The range change started a reload, so the spinner is showing.
        assertEquals(View.VISIBLE, indicator.visibility)
        idleUntil { indicator.visibility == View.INVISIBLE }
        activity.chart.chart.draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        // Exactly one marker draw after the load means the highlight survived it.
        assertEquals(1, marked)

        activity.findViewById<View>(R.id.back_button_imageView).performClick()
        assertTrue(activity.isFinishing)
        controller.pause()
    }

    @Test
    fun unknownSymbolFinishes() {
        // An unknown symbol finishes the activity during create.
        assertTrue(Robolectric.buildActivity(IndexDetailActivity::class.java, intent("NOPE")).create().get().isFinishing)
    }

    @Test
    fun returnsByCountAndFromDate() {
        val activity = created()
        put(activity, "level", Frequency.HOUR, 0L to 100.0, hour to 80.0, 2 * hour to 120.0, 3 * hour to 150.0)
        assertEquals(0.875, activity.getReturn(Frequency.HOUR, 2)!!, 1e-12) // 150 / 80 - 1
        // Three steps back from 150 is 100: 150 / 100 − 1 = 0.5.
        assertEquals(0.5, activity.getReturn(Frequency.HOUR, 3)!!, 1e-12)
        // Four steps back runs past the first point, so there is no return.
        assertNull(activity.getReturn(Frequency.HOUR, 4))
        // From the last point at or before the date: 120 at 2 h.
        assertEquals(0.25, activity.getReturn(Frequency.HOUR, from = 2 * hour + hour / 2)!!, 1e-12)
        // No point lies at or before −1, so there is no return.
        assertNull(activity.getReturn(Frequency.HOUR, from = -1L))
        // No DAY_NYC points are stored yet.
        assertNull(activity.getReturn(Frequency.DAY_NYC, 1))

        // Quarter to date starts at midnight UTC on the first day of the quarter's first month.
        val quarterStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).run {
            // Now's year and month, with the month floored to a multiple of three, then set to day
            // 1 at midnight UTC.
            timeInMillis = System.currentTimeMillis()
            set(get(Calendar.YEAR), get(Calendar.MONTH) / 3 * 3, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
            timeInMillis
        }
        // The last point at or before the quarter start is 200, one day earlier, so 250 / 200 − 1
        // = +25%. The point one minute after the start, 100, would give +150%.
        put(activity, "level", Frequency.DAY_NYC, quarterStart - day to 200.0, quarterStart + 60_000 to 100.0, System.currentTimeMillis() to 250.0)
        // Running MetricRowsLoader directly builds the table rows without drawing the screen.
        val qtd = MetricRowsLoader(activity)().filterIsInstance<MetricTableRow>().first { it.metricId == "RetQTD" }
        assertEquals("+25.00%", qtd.formatted)
    }

    @Test
    fun volatilityAndSharpeSortinoRatios() {
        val activity = created()
        // Daily returns +3 % and -1 %: mean 1 %, sample variance 0.0008, downside 0.0001 / 2.
        put(activity, "level", Frequency.DAY_NYC, 0L to 100.0, day to 103.0, 2 * day to 101.97)
        // Two returns give sample variance 0.0008, annualised by 365 before the square root.
        assertEquals(sqrt(0.0008 * 365), activity.getVolatility(2)!!, 1e-9)
        // Three returns would need four points.
        assertNull(activity.getVolatility(3))
        // No risk-free rate in the window, no ratio.
        put(activity, "riskFree", Frequency.DAY_NYC, -day to 1.0)
        assertNull(activity.getRatio(2, false))
        // The two rates inside the window average 0.05.
        put(activity, "riskFree", Frequency.DAY_NYC, day to 0.04, 2 * day to 0.06)
        // Excess return 0.01 * 365 - 0.05 = 3.6.
        assertEquals(3.6 / sqrt(0.0008 * 365), activity.getRatio(2, false)!!, 1e-9)
        // The downside variance 0.0001 / 2 replaces the sample variance for the second ratio.
        assertEquals(3.6 / sqrt(0.0001 / 2 * 365), activity.getRatio(2, true)!!, 1e-9)
    }

    @Test
    fun blockAverageAndSubsidyOverDaysAndSinceDate() {
        val activity = created()
        put(activity, "BlkCnt", Frequency.DAY, 0L to 140.0, day to 150.0, 2 * day to 160.0, 3 * day to 170.0)
        // Mean of the last two days: (160 + 170) / 2.
        assertEquals(165.0, activity.getBlockAverage("BlkCnt", 2)!!, 1e-12)
        // Five days asks for more points than are stored.
        assertNull(activity.getBlockAverage("BlkCnt", 5))
        // From the start time on: (150 + 160 + 170) / 3.
        assertEquals(160.0, activity.getBlockAverage("BlkCnt", startTime = day)!!, 1e-12)
        // No points exist from four days on.
        assertNull(activity.getBlockAverage("BlkCnt", startTime = 4 * day))

        put(activity, "RevUSD", Frequency.DAY, 0L to 1000.0, day to 1200.0, 2 * day to 1400.0, 3 * day to 1600.0)
        // Without fees stored, there is no subsidy.
        assertNull(activity.getBlockSubsidy(2))
        put(activity, "FeeTotUSD", Frequency.DAY, 0L to 100.0, day to 100.0, 2 * day to 200.0, 3 * day to 300.0)
        // Revenue minus fees over the last two days: (1400 + 1600) / 2 − (200 + 300) / 2.
        assertEquals(1500.0 - 250.0, activity.getBlockSubsidy(2)!!, 1e-12)
        // From the start time on: (1200 + 1400 + 1600) / 3 − (100 + 200 + 300) / 3.
        assertEquals(1400.0 - 200.0, activity.getBlockSubsidy(startTime = day)!!, 1e-12)
    }
}
