/*
 * Robolectric tests of the home-screen price widget against a MockWebServer whose dispatcher
 * answers every request with two timestamped rows. Index-levels paths get a "level" field and all
 * other paths get "ReferenceRate". Widgets are created through Robolectric's shadow
 * AppWidgetManager, and tests poll the rendered widget until its price text shows the expected
 * value. A preference under "WidgetId_<id>", holding a "symbol|name|image" string, chooses what a
 * widget tracks. Setting the disconnect flag turns every later response into a dropped connection.
 */
package io.velvitra.mobileapp

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.PriceWatcherWidget
import app.analytics.PriceWatcherWidgetConfigureActivity
import app.analytics.WidgetUpdater
import app.crypto.UserSettings
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Volatile because the test thread writes it and the server's dispatcher thread reads it.
     */
    @Volatile private var disconnect = false

    /**
     * Builds one JSON row with a time and a single named value, both as strings.
     */
    private fun row(time: String, name: String, value: String) = """{"time":"$time","$name":"$value"}"""

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // DISCONNECT_AFTER_REQUEST reads the request and then closes the socket without
                // answering, so the app's request fails.
                if (disconnect) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                // The field name follows the path, so index requests get level and asset requests
                // get ReferenceRate.
                val name = if (request.path!!.contains("index-levels")) "level" else "ReferenceRate"
                // The earlier row holds 120 for both kinds; the later row, which is the latest
                // value, holds 250 for levels and 100 for prices.
                return MockResponse().setBody("""{"data":[${row("2024-05-01T10:00:00.000000000Z", name, "120")},""" +
                        "${row("2024-05-02T09:59:00.000000000Z", name, if (name == "level") "250" else "100")}]}")
            }
        }
        server.serveApp()
    }

    @After
    fun stop() {
        server.stopServing()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Polls for up to 10 s and returns the current view either way, so a timeout surfaces in the
     * caller's assertions. getViewFor is called again on each pass because an update can replace
     * the view.
     */
    private fun waitForPrice(widgetId: Int, price: String): View {
        val end = System.currentTimeMillis() + 10_000
        while (text(widgets.getViewFor(widgetId), R.id.widget_price_textView) != price && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return widgets.getViewFor(widgetId)
    }

    /** Places a widget and waits for its first update, the default btc's price. */
    private fun placeWidget(): Int {
        // Creating the widget triggers its first update, which with no stored configuration asks
        // for btc.
        val widgetId = widgets.createWidget(PriceWatcherWidget::class.java, R.layout.price_watcher_widget)
        waitForPrice(widgetId, "$100.00")
        // Removes that first request from the server's queue, so a later takeRequest sees only the
        // request the test itself causes.
        server.takeRequest(1, TimeUnit.SECONDS)
        return widgetId
    }

    @Test
    fun placedWidgetShowsDefaultBtcPriceChangeAndDate() {
        // Not placeWidget, because this test inspects the first request itself.
        val widgetId = widgets.createWidget(PriceWatcherWidget::class.java, R.layout.price_watcher_widget)
        val view = waitForPrice(widgetId, "$100.00")

        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertTrue(request.path!!.startsWith("/v4/timeseries/asset-metrics"))
        assertEquals("btc", request.requestUrl!!.queryParameter("assets"))
        assertEquals("Bitcoin", text(view, R.id.widget_name_textView))
        // (100 - 120) / 120, as the lists compute a change
        assertEquals("-16.67%", text(view, R.id.widget_percent_change_textView))
        // The date shown is the later row's time without its nanosecond fraction.
        assertEquals("2024-05-02T09:59:00Z", text(view, R.id.widget_price_date_textView))
        // A negative change is drawn in chartRed.
        assertEquals(ContextCompat.getColor(context, R.color.chartRed),
                view.findViewById<TextView>(R.id.widget_percent_change_textView).currentTextColor)
    }

    @Test
    fun storedIndexConfigurationReadsLevelsAndTapCarriesSymbol() {
        val widgetId = placeWidget()
        // commit writes the setting synchronously, so it is stored before the update below reads
        // it.
        UserSettings(context).preferences.edit().putString("WidgetId_$widgetId", "cmbi10|CMBI 10|cmbi10.png").commit()

        // what the lists call after a refresh: a broadcast to the manifest's receiver
        WidgetUpdater.updateAll(context)
        // 250 appears only in the index-levels answer, so reaching it proves that the stored index
        // configuration was used.
        val view = waitForPrice(widgetId, "$250.00")
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertTrue(request.path!!.startsWith("/v4/timeseries/index-levels"))
        assertEquals("cmbi10", request.requestUrl!!.queryParameter("indexes"))
        // Runs anything still queued on the main looper before the name is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("CMBI 10", text(view, R.id.widget_name_textView))

        // The click fires the widget's PendingIntent, and Robolectric records the started activity
        // on the application.
        view.findViewById<View>(R.id.widget_container).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("cmbi10", started.getStringExtra("Symbol"))
        // With FLAG_NO_CREATE this returns only a PendingIntent that already exists for this
        // action, so the immutability check is on the one the widget made.
        val tap = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java).setAction("ViewSymbolcmbi10"),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        assertTrue(shadowOf(tap).isImmutable)
    }

    @Test
    fun configurationScreenStoresTappedSymbolAndUpdatesWidget() {
        val widgetId = placeWidget()
        val activity = Robolectric.buildActivity(PriceWatcherWidgetConfigureActivity::class.java,
                Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        // The configure screen's content is a single ListView, found as the first child of the
        // content frame.
        val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Items are "Name (SYMBOL)" strings, and Ethereum is found by text, so catalog order does
        // not matter.
        val ethereum = (0 until list.count).first { list.getItemAtPosition(it) == "Ethereum (ETH)" }

        // performItemClick needs a row view, which getView builds from the adapter.
        list.performItemClick(list.adapter.getView(ethereum, null, list), ethereum, 0)
        idleUntil { text(widgets.getViewFor(widgetId), R.id.widget_name_textView) == "Ethereum" }
        // The update after the tap asks for eth, and the later row of the answer gives the $100.00
        // price.
        assertEquals("eth", server.takeRequest(1, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("assets"))
        assertEquals("$100.00", text(widgets.getViewFor(widgetId), R.id.widget_price_textView))
        // The configure screen must return RESULT_OK with the widget id before it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedRequestLeavesWidgetUnchanged() {
        val widgetId = placeWidget()
        UserSettings(context).preferences.edit().putString("WidgetId_$widgetId", "eth|Ethereum|eth.png").commit()
        // From here on, every response is a dropped connection.
        disconnect = true

        // onUpdate is called directly for this one widget rather than through a broadcast.
        PriceWatcherWidget().onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(widgetId))
        server.takeRequest(5, TimeUnit.SECONDS)!!
        // The sleep and the idle give the failed call time to post anything to the main thread
        // before the check.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Bitcoin is still shown from the first update, not the stored Ethereum, so a failed load
        // left the widget unchanged.
        assertEquals("Bitcoin", text(widgets.getViewFor(widgetId), R.id.widget_name_textView))
    }
}
