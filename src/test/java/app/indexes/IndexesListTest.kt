/*
 * Drives the indexes tab of MainActivity under Robolectric against a MockWebServer. The server
 * serves the bundled indexes catalog with minAppVersion overridden, and serves index levels as
 * either the current value or the value from a day earlier, depending on end_time. setUp only
 * builds the controller, so each test can set minAppVersion or levelsStatus before calling
 * setup(). openIndexes then switches tabs and waits for levels and bound rows. waitFor alternates
 * advancing the main looper with real sleeps, because responses arrive on the server's thread.
 * catalogRequests counts catalog downloads, so a refresh can be told apart from the first load.
 */
package app.indexes

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.velvitra.mobileapp.MainActivity
import io.velvitra.mobileapp.R
import io.velvitra.mobileapp.serveApp
import io.velvitra.mobileapp.stopServing
import io.velvitra.mobileapp.showsText
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import util.readRawJson

@RunWith(RobolectricTestRunner::class)
class IndexesListTest {

    private val server = MockWebServer()
    /**
     * Atomic because the dispatcher increments it on the server thread while the test reads it on
     * its own thread.
     */
    private val catalogRequests = AtomicInteger(0)
    /**
     * Low enough that every test except the outdated one reaches the list.
     */
    private var minAppVersion = "2.0.0"
    /**
     * Any value other than 200 makes every index-levels request fail with that status.
     */
    private var levelsStatus = 200
    private lateinit var controller: ActivityController<MainActivity>

    /** Index levels now and one day earlier: CMBI10 +10 %, CMBIBTC -5 %, CMBIETH +2 %. */
    private val levels = mapOf("cmbi10" to (1100.0 to 1000.0), "cmbibtc" to (1900.0 to 2000.0), "cmbieth" to (510.0 to 500.0))

    @Before
    fun setUp() {
        // the registry outlives a test; each test starts from the catalog
        AssetRegistry.assetMap.clear()
        // The catalog is read once per test. Each response is a fresh copy with the current
        // minAppVersion put in.
        val catalog = RuntimeEnvironment.getApplication().readRawJson(R.raw.indexes)!!.toString()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                return when (url.encodedPath) {
                    "/v1/json/indexes.json" -> {
                        catalogRequests.incrementAndGet()
                        MockResponse().setBody(JSONObject(catalog).put("minAppVersion", minAppVersion).toString())
                    }
                    "/v4/timeseries/index-levels" -> {
                        if (levelsStatus != 200) return MockResponse().setResponseCode(levelsStatus).setBody("unavailable")
                        val index = url.queryParameter("indexes")!!
                        // end_time is parsed as UTC to whole seconds, the format the app sends.
                        val end = iso("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(url.queryParameter("end_time")!!)!!.time
                        val (now, dayAgo) = levels.getValue(index)
                        // An end more than 12 hours in the past gets the day-earlier level, and
                        // any later end gets the current one. For example, cmbi10 returns 1000 for
                        // a request a day back and 1100 for one ending now.
                        val level = if (end < System.currentTimeMillis() - 12 * 3600_000L) dayAgo else now
                        val row = JSONObject().put("index", index).put("level", level.toString())
                            .put("time", iso("yyyy-MM-dd'T'HH:mm:ss'.000000000Z'").format(end))
                        MockResponse().setBody("{\"data\":[$row]}")
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.serveApp()
        // Building without setup() leaves the lifecycle to each test, so flags set in a test apply
        // from the first request.
        controller = Robolectric.buildActivity(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        // pausing cancels the fragment's refresh timer
        controller.pause().stop().destroy()
        server.stopServing()
    }

    /**
     * A new formatter on each call, fixed to UTC and a US locale, so parsing and formatting don't
     * depend on the machine's zone or locale.
     */
    private fun iso(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Up to 200 rounds, each advancing the looper 20 ms and then sleeping 20 ms of real time. That
     * is about 4 s of wall time before it fails with "condition not reached".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun view(id: Int): View = controller.get().findViewById(id)
    /**
     * adapter.assets is the list after filtering and sorting, in display order.
     */
    private val adapter get() = (view(R.id.item_recyclerView) as RecyclerView).adapter as AssetListAdapter
    private fun symbols() = adapter.assets.map { it.symbol }

    /** Opens the indexes tab and waits until every index has both levels. */
    private fun openIndexes() {
        controller.setup()
        view(R.id.main_indexes_button).performClick()
        // The first wait covers data in the registry. The second covers the three rows being drawn
        // with no blank field, since rows may bind before their levels arrive.
        waitFor { AssetRegistry.assetMap.size == 3 && AssetRegistry.assetMap.values.all { it.priceUsd != null && it.previousPriceUsd != null } }
        waitFor { (view(R.id.item_recyclerView) as RecyclerView).childCount == 3 && (0..2).all { "" !in rowTexts(it) } }
    }

    private fun rowTexts(position: Int): List<String> {
        val row = (view(R.id.item_recyclerView) as RecyclerView).getChildAt(position)
        return listOf(R.id.currency_name, R.id.ticker_textView, R.id.currency_price, R.id.percent_change_textView)
            .map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun showsIndexesFromTheBundledCatalogWithLevelsAndChanges() {
        openIndexes()
        // Worked through: 1100 vs 1000 is +10.00%, 1900 vs 2000 is -5.00%, and 510 vs 500 is
        // +2.00%. Levels carry no currency sign.
        assertEquals(listOf("CMBI 10 Index", "CMBI10", "1,100.00", "+10.00%"), rowTexts(0))
        assertEquals(listOf("CMBI Bitcoin Index", "CMBIBTC", "1,900.00", "-5.00%"), rowTexts(1))
        assertEquals(listOf("CMBI Ethereum Index", "CMBIETH", "510.00", "+2.00%"), rowTexts(2))
        // At least one, since the catalog may be requested more than once while the tab opens.
        assertTrue(catalogRequests.get() >= 1)
    }

    @Test
    fun headersSortBySymbolAndChangeAndFlipDirection() {
        openIndexes()
        val symbolHeader = view(R.id.symbol_header_textView) as TextView
        val changeHeader = view(R.id.price_change_header_textView) as TextView
        // symbol ascending by default, arrow on the symbol header only
        assertEquals(listOf("CMBI10", "CMBIBTC", "CMBIETH"), symbols())
        assertNotNull(symbolHeader.compoundDrawables[2])
        assertNull(changeHeader.compoundDrawables[2])

        view(R.id.symbol_header_layout).performClick()
        // A second click on the already active symbol header flips the order to descending.
        assertEquals(listOf("CMBIETH", "CMBIBTC", "CMBI10"), symbols())

        changeHeader.performClick()
        // The first click on the change header sorts by change, largest first: +10, +2, -5. The
        // arrow moves to this header.
        assertEquals(listOf("CMBI10", "CMBIETH", "CMBIBTC"), symbols())
        assertNull(symbolHeader.compoundDrawables[2])
        val down = changeHeader.compoundDrawables[2]
        changeHeader.performClick()
        assertEquals(listOf("CMBIBTC", "CMBIETH", "CMBI10"), symbols())
        // Flipping the direction swaps in a different arrow drawable.
        assertTrue(down !== changeHeader.compoundDrawables[2])
    }

    @Test
    fun searchFiltersByNameOrSymbolAndCloseHidesIt() {
        openIndexes()
        val searchView = controller.get().findViewById<SearchView>(R.id.search_view)
        // The search view starts hidden, and opening it hides the logo in its place.
        assertEquals(View.INVISIBLE, searchView.visibility)
        view(R.id.search_icon_imageView).performClick()
        assertEquals(View.VISIBLE, searchView.visibility)
        assertEquals(View.INVISIBLE, view(R.id.logo_linearLayout).visibility)

        // "ethereum" matches only a name, and "btc" matches the symbol CMBIBTC regardless of case.
        searchView.setQuery("ethereum", false)
        assertEquals(listOf("CMBIETH"), symbols())
        searchView.setQuery("btc", false)
        assertEquals(listOf("CMBIBTC"), symbols())
        searchView.setQuery("", false)
        assertEquals(3, symbols().size)

        // the close button with an empty query reaches SearchCloseListener
        searchView.findViewById<View>(searchView.resources.getIdentifier("search_close_btn", "id", "android")).performClick()
        assertEquals(View.INVISIBLE, searchView.visibility)
        assertEquals(View.VISIBLE, view(R.id.logo_linearLayout).visibility)
    }

    @Test
    fun pullToRefreshDownloadsTheCatalogAndEndsTheSpinner() {
        openIndexes()
        val swipe = view(R.id.main_swipeRefreshLayout) as SwipeRefreshLayout
        val before = catalogRequests.get()
        // onRefresh is called directly below, so the spinner is set by hand as a pull would set
        // it.
        swipe.isRefreshing = true
        // SwipeRefreshLayout offers no getter for its listener, so the private field is read by
        // reflection to fire the same callback a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // the download, then the levels it starts, end the spinner and the loading indicator
        waitFor { catalogRequests.get() > before && !swipe.isRefreshing && view(R.id.main_activity_indicator).visibility == View.INVISIBLE }
    }

    @Test
    fun levelsFailureShowsTheNetworkSnackbar() {
        // Every level request now fails with a 500 and the body "unavailable".
        levelsStatus = 500
        controller.setup()
        view(R.id.main_indexes_button).performClick()
        val message = controller.get().getString(R.string.index_network_error)
        waitFor { showsText(controller.get().window.decorView, message) }
    }

    @Test
    fun outdatedAppDialogCannotBeDismissedAndOkFinishes() {
        minAppVersion = "99.0.0"
        controller.setup()
        view(R.id.main_indexes_button).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(controller.get().getString(R.string.upgrade_required), shadowOf(dialog).message.toString())
        // The dialog can't be cancelled, so OK is the only way out. The loading indicator is
        // hidden while the dialog shows.
        assertTrue(!shadowOf(dialog).isCancelable)
        assertEquals(View.INVISIBLE, view(R.id.main_activity_indicator).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button click posts its work, so the main looper must run before the activity reports
        // that it is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
    }
}
