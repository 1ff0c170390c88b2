/*
 * Robolectric tests of CurrencyDetailActivity, opened by tapping Bitcoin in MainActivity's list
 * against a MockWebServer that answers only asset-metrics paths. The dispatcher derives every
 * value from the request's frequency, page size and metrics, and records each URL so tests can
 * count loads. Static state outlives a test: AssetRegistry.assetMap is cleared before each one,
 * and the activity's companion fields selectedIntervalIndex and selectedMetric are read directly.
 * Every test must call openBitcoin first; teardown destroys the detail controller only if one was
 * built.
 */
package io.velvitra.mobileapp.currencies

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crypto.Frequency
import app.crypto.MetricTableRow
import app.crypto.UserSettings
import app.currency.AssetRegistry
import app.currency.ChartControls
import app.currency.MetricRegistry
import app.currency.MetricTableAdapter
import io.velvitra.mobileapp.MainActivity
import io.velvitra.mobileapp.R
import io.velvitra.mobileapp.serveApp
import io.velvitra.mobileapp.stopServing
import io.velvitra.mobileapp.idleUntil
import io.velvitra.mobileapp.layOut
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The currency detail screen, opened by tapping Bitcoin (bundled catalog) in the currencies list.
 * The server answers asset-metrics with up to five rows on the frequency's grid, ending at a fixed
 * time, valued base x (1.00, 1.04, 0.98, 1.10, 1.07); the base depends on metric and frequency.
 */
@RunWith(RobolectricTestRunner::class)
class CurrencyDetailTest {
    private val server = MockWebServer()
    /**
     * Guarded by synchronized because the dispatcher adds to it on server threads while the tests
     * read it.
     */
    private val requests = mutableListOf<okhttp3.HttpUrl>()
    /**
     * Holds the API value of a frequency whose responses are delayed by 300 ms, which keeps a load
     * in flight long enough to observe it.
     */
    @Volatile private var slowFrequency: String? = null
    private lateinit var controller: ActivityController<CurrencyDetailActivity>
    private val end = 1_700_006_400_000L // 2023-11-15T00:00:00Z
    /**
     * Multipliers for the rows, oldest first; when fewer than five rows are sent, only the last
     * ones are used.
     */
    private val factors = listOf(1.0, 1.04, 0.98, 1.10, 1.07)
    /**
     * Price bases are keyed by the API frequency, so each range's chart can be told apart:
     * per-second rows close at 100 × 1.07 = 107.
     */
    private val priceBase = mapOf("1s" to 100.0, "1m" to 200.0, "1h" to 300.0, "1d" to 400.0)
    // one per use: the server formats on several threads at once
    private val timeFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000000000Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Builds the answer to one asset-metrics request, with rows that end at end and step back by
     * the frequency's length.
     */
    private fun rows(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        synchronized(requests) { requests.add(url) }
        val frequency = url.queryParameter("frequency")!!
        // Maps the API frequency back to a Frequency to get its step; an unknown value throws
        // inside the dispatcher.
        val step = Frequency.values().first { it.apiValue == frequency }.millis
        // At most five rows are sent, whatever page_size asks for.
        val n = minOf(url.queryParameter("page_size")!!.toInt(), 5)
        val data = JSONArray()
        for (i in 0 until n) {
            // Row i sits at end − (n − 1 − i) steps, so the last row is always at end; for
            // example, five hourly rows run from end − 4 h to end.
            val row = JSONObject().put("asset", url.queryParameter("assets")).put("time", timeFormat.format(end - (n - 1 - i) * step))
            for (metric in url.queryParameter("metrics")!!.split(",")) {
                val base = when (metric) {
                    "ReferenceRate" -> priceBase.getValue(frequency)
                    "SplyCur" -> 1000.0
                    else -> 10.0
                }
                // factors[5 − n + i] puts 1.07 on the last row: with n = 2 the rows get 1.10 and
                // 1.07. Values are sent as strings.
                row.put(metric, (base * factors[5 - n + i]).toString())
            }
            data.put(row)
        }
        val response = MockResponse().setBody(JSONObject().put("data", data).toString())
        // setHeadersDelay holds back the response headers, so the client waits before it can read
        // the answer.
        return if (frequency == slowFrequency) response.setHeadersDelay(300, TimeUnit.MILLISECONDS) else response
    }

    @Before
    fun setUp() {
        // the registry outlives a test; Bitcoin's metrics must come from this server
        AssetRegistry.assetMap.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl!!.encodedPath.endsWith("/asset-metrics")) rows(request) else MockResponse().setResponseCode(404)
        }
        server.serveApp()
    }

    @After
    fun tearDown() {
        // isInitialized covers tests that failed before openBitcoin built the controller.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stopServing()
    }

    /**
     * A getter, so each use reads the controller of the current test.
     */
    private val activity get() = controller.get()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * VISIBLE while a load runs and INVISIBLE once it ends.
     */
    private fun indicator() = activity.findViewById<View>(R.id.detail_activity_indicator).visibility

    /** Starts MainActivity, waits for Bitcoin's metrics and a tappable row (it shows its change), taps it and starts the detail screen with that intent. */
    private fun openBitcoin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = main.get().findViewById<RecyclerView>(R.id.item_recyclerView)
        // Finds the child row whose view is tagged with the BTC asset object, laying the list out
        // 4000 px high so the row is bound wherever it sits. Returns null until BTC is in the
        // registry.
        fun row() = AssetRegistry.assetMap["BTC"]?.let { btc -> layOut(list, 4000); (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewWithTag<View>(btc) } }
        idleUntil { AssetRegistry.assetMap["BTC"]?.latestMetrics?.get("SplyCur") != null && row()?.hasOnClickListeners() == true }
        row()!!.performClick()
        // The tap's intent is taken before MainActivity is destroyed, then used to build the
        // detail screen.
        val intent = shadowOf(main.get()).nextStartedActivity
        // MainActivity is torn down first, so only one activity runs at a time.
        main.pause().stop().destroy()
        controller = Robolectric.buildActivity(CurrencyDetailActivity::class.java, intent).setup()
        // the spinner can go while a last load is still being read, so its four series are awaited too
        idleUntil { text(R.id.price_textView).isNotEmpty() && indicator() == View.INVISIBLE &&
            Frequency.values().count { activity.asset.seriesFor("ReferenceRate", it).values.isNotEmpty() } == 4 }
    }

    /** The metric table's bound row for [metricId]. */
    private fun row(metricId: String): MetricTableAdapter.RowViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.metrics_recyclerView)
        layOut(list, 4000)
        // The adapter mixes other rows with MetricTableRow entries, so the position is found by
        // metricId. It is bound only because the layout above ran.
        val position = activity.recyclerViewAdapter.rows.indexOfFirst { it is MetricTableRow && it.metricId == metricId }
        return list.findViewHolderForAdapterPosition(position) as MetricTableAdapter.RowViewHolder
    }

    private fun assertChart(name: String, open: String, close: String, low: String, high: String, change: String) {
        assertEquals(name, text(R.id.chart_description_textView))
        assertEquals(listOf(open, close, low, high, change), listOf(R.id.open_textView, R.id.close_textView, R.id.low_textView, R.id.high_textView, R.id.percent_change_textView).map { text(it) })
    }

    /**
     * Each of the six range buttons carries its ChartControl as its view tag.
     */
    private fun controls() = (0 until 6).map { activity.chartControls.controlViews[it].tag as ChartControls.ChartControl }

    @Test
    fun tappedRowOpensDetailWithServedHistory() {
        openBitcoin()
        assertEquals("Bitcoin", text(R.id.title_textView))
        assertEquals("POW ASSET TYPE", text(R.id.asset_type_textView))
        // 1H: the per-second rows 100, 104, 98, 110, 107
        assertChart("Reference Rate (USD)", "$100.00", "$107.00", "$98.00", "$110.00", "+7.00%")
        assertEquals("$107.00", text(R.id.price_textView))
        assertEquals("Second Rates", text(R.id.graph_textView))
        assertEquals("Current Supply", row("SplyCur").rowTitleView.text.toString())
        // 1000 × 1.07 = 1070, formatted with a grouping comma.
        assertEquals("1,070", row("SplyCur").contentView.text.toString())
        activity.findViewById<View>(R.id.back_button_imageView).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rangeButtonsPickFrequencyAndCountAndMetricChangeClamps() {
        openBitcoin()
        // Each button maps to a frequency and a point count; for example, 1D is 1440 minute points
        // and 1W is 168 hourly points.
        assertEquals(
            listOf("1H" to Frequency.SECOND to 3600, "1D" to Frequency.MINUTE to 1440, "1W" to Frequency.HOUR to 168,
                "3M" to Frequency.DAY to 90, "1Y" to Frequency.DAY to 365, "All" to Frequency.DAY to 7300),
            controls().map { it.name to it.frequency to it.count })
        // Button 2 is 1W, which is hourly with base 300: open 300, close 321, low 294 and high
        // 330.
        activity.findViewById<View>(R.id.graph_control_2).performClick()
        // selectedIntervalIndex lives in the companion, so the choice outlives this activity.
        assertEquals(2, CurrencyDetailActivity.selectedIntervalIndex)
        assertChart("Reference Rate (USD)", "$300.00", "$321.00", "$294.00", "$330.00", "+7.00%")
        assertEquals("Hour Rates", text(R.id.graph_textView))
        activity.findViewById<View>(R.id.graph_control_4).performClick()
        // Button 4 is 1Y, which is daily with base 400: 400 × 1.07 = 428.
        assertEquals("$428.00", text(R.id.close_textView))
        // an index past the end of the metric's set is clamped to the last one
        val supply = MetricRegistry.metricsById.getValue("SplyCur")
        // SplyCur has its own six ranges, and index 9 is clamped to the last one, index 5.
        activity.chartControls.configure(supply, 9)
        assertEquals(5, activity.chartControls.selectedIndex)
        assertEquals(ChartControls.ChartControl("All", Frequency.DAY, 7300), activity.chartControls.selectedControl)
    }

    @Test
    fun tappingMetricRowChartsItWithDailyRanges() {
        openBitcoin()
        activity.findViewById<View>(R.id.graph_control_2).performClick()
        // Tapping a metric row charts that metric. Index 2 is kept, and in SplyCur's ranges it
        // names 6M, with 180 daily points.
        row("SplyCur").rowView.performClick()
        assertEquals("SplyCur", CurrencyDetailActivity.selectedMetric.metricId)
        assertEquals(listOf("1W", "1M", "6M", "1Y", "2Y", "All"), (0 until 6).map { activity.chartControls.controlViews[it].text.toString() })
        assertEquals(ChartControls.ChartControl("6M", Frequency.DAY, 180), activity.chartControls.selectedControl)
        // SplyCur's daily series loads after the tap, so the close text is awaited.
        idleUntil { text(R.id.close_textView).isNotEmpty() }
        // SplyCur's base is 1000: open 1000, close 1070, low 980 and high 1100, shown without a
        // currency sign.
        assertChart("Current Supply", "1,000", "1,070", "980", "1,100", "+7.00%")
        val position = activity.recyclerViewAdapter.rows.indexOfFirst { it is MetricTableRow && it.metricId == "SplyCur" }
        // The table marks the charted row as its selected row.
        assertEquals(position, activity.recyclerViewAdapter.selectedIndex)
        // the price row goes back to the price metric and its full ranges
        row("PriceUSD").rowView.performClick()
        // Index 2 again names the hourly 1W range, so the chart shows the same values as before.
        assertEquals(MetricRegistry.priceUsd, CurrencyDetailActivity.selectedMetric)
        assertEquals("1H", controls()[0].name)
        assertChart("Reference Rate (USD)", "$300.00", "$321.00", "$294.00", "$330.00", "+7.00%")
    }

    @Test
    fun infoExpandsOneRowAtATime() {
        openBitcoin()
        // One help text shows at a time: opening another row closes the first, and tapping the
        // open row again closes it, leaving expandedIndex at −1.
        row("PriceUSD").infoIcon.performClick()
        assertEquals(View.VISIBLE, row("PriceUSD").helpView.visibility)
        assertEquals("Closing price in US dollars", row("PriceUSD").helpView.text.toString())
        row("SplyCur").infoIcon.performClick()
        assertEquals(View.GONE, row("PriceUSD").helpView.visibility)
        assertEquals(View.VISIBLE, row("SplyCur").helpView.visibility)
        row("SplyCur").infoIcon.performClick()
        assertEquals(View.GONE, row("SplyCur").helpView.visibility)
        assertEquals(-1, activity.recyclerViewAdapter.expandedIndex)
    }

    @Test
    fun favouriteStarTogglesAndPersists() {
        openBitcoin()
        val star = activity.findViewById<ImageView>(R.id.favorite_imageView)
        star.performClick()
        // Each tap flips BTC's membership in the stored favourites and switches the star's tint.
        assertTrue(UserSettings(activity).currencyFavorites.contains("BTC"))
        assertEquals(activity.getColor(R.color.favoriteSelected), star.imageTintList!!.defaultColor)
        star.performClick()
        assertFalse(UserSettings(activity).currencyFavorites.contains("BTC"))
        assertEquals(activity.getColor(R.color.favoriteUnselected), star.imageTintList!!.defaultColor)
    }

    @Test
    fun historyLoadsAreIncrementalWithOneInFlightPerMetricAndFrequency() {
        openBitcoin()
        // Hourly price requests recorded so far; opening the screen made one of them.
        fun hourly() = synchronized(requests) { requests.filter { it.queryParameter("frequency") == "1h" && it.queryParameter("metrics") == "ReferenceRate" } }
        assertEquals(1, hourly().size)
        // Delaying hourly answers keeps the next load in flight while the second call is made.
        slowFrequency = "1h"
        activity.loadMetricHistory(MetricRegistry.priceUsd, Frequency.HOUR)
        // This second call overlaps the first, and the count below shows it sends no request of
        // its own.
        activity.loadMetricHistory(MetricRegistry.priceUsd, Frequency.HOUR)
        assertEquals(View.VISIBLE, indicator())
        idleUntil { hourly().size == 2 && indicator() == View.INVISIBLE }
        // The sleep gives any extra queued request time to arrive before the count is checked
        // again.
        Thread.sleep(200)
        assertEquals(2, hourly().size)
        // the second load starts at the newest stored point
        assertEquals("2023-11-15T00:00:00Z", hourly()[1].queryParameter("start_time"))
    }
}
