/*
 * Drives the currencies list of MainActivity under Robolectric against a MockWebServer whose
 * dispatcher chooses each response from the request path. The fields minAppVersion and failPrices
 * are read while a request is answered, so a test must set them before it builds the activity.
 * launch() then idles until the registry holds all three assets with both prices and a market cap.
 * The row helpers lay the RecyclerView out and read the bound view holders, so assertions see
 * exactly what the list shows. Because the registry outlives a test, setUp clears it, and tearDown
 * takes the activity down before the server stops.
 */
package app.currency

import android.app.AlertDialog
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.velvitra.mobileapp.MainActivity
import io.velvitra.mobileapp.R
import io.velvitra.mobileapp.serveApp
import io.velvitra.mobileapp.stopServing
import io.velvitra.mobileapp.idleUntil
import io.velvitra.mobileapp.layOut
import io.velvitra.mobileapp.showsText
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The currencies list in MainActivity, against a MockWebServer that serves a catalog of three
 * assets and their v4 asset-metrics rows: the current reference rate, the one a day back
 * (requests with end_time) and the daily market cap.
 */
@RunWith(RobolectricTestRunner::class)
class CurrencyListTest {
    private val server = MockWebServer()
    /**
     * The catalog is built anew for each request from this value, so raising it before setup makes
     * the app see itself as outdated.
     */
    private var minAppVersion = "1.0.0"
    /**
     * When true, every asset-metrics request has its connection dropped before any response.
     */
    private var failPrices = false
    private lateinit var controller: ActivityController<MainActivity>

    // symbol to (current price, price a day back, market cap)
    private val data = mapOf(
        "btc" to Triple(50000.0, 40000.0, 4e11),
        "eth" to Triple(2500.0, 3000.0, 5e11),
        "ltc" to Triple(100.0, 100.0, 1e10),
    )
    /**
     * Names are keyed by the lower-case symbols that the catalog serves.
     */
    private val names = mapOf("btc" to "Bitcoin", "eth" to "Ethereum", "ltc" to "Litecoin")

    /**
     * Each asset gets one MARKET group holding CapRealUSD. CapRealUSD is declared with the
     * PRICE_USD format, so the list can show the cap as dollars.
     */
    private fun catalog() = JSONObject()
        .put("version", "test-$minAppVersion").put("minAppVersion", minAppVersion)
        .put("assets", JSONArray(data.keys.map { symbol ->
            JSONObject().put("symbol", symbol).put("name", names[symbol]).put("icon", "$symbol.png").put("type", "coin")
                .put("metricGroups", JSONArray().put(JSONObject().put("section", "MARKET").put("metrics", JSONArray().put("CapRealUSD"))))
        }))
        .put("metricTypes", JSONArray().put(JSONObject().put("metric", "CapRealUSD").put("name", "Realized Cap")
            .put("description", "Realized cap").put("format", "PRICE_USD")))

    /**
     * Answers one asset-metrics request with a single row for the asset named in the "assets"
     * parameter.
     */
    private fun rows(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // getValue throws for a symbol not in data, so an unexpected asset makes that request fail
        // instead of returning made-up numbers.
        val (now, dayBack, cap) = data.getValue(url.queryParameter("assets")!!)
        val row = JSONObject().put("asset", url.queryParameter("assets")).put("time", "2026-12-15T00:00:00.000000000Z")
        for (metric in url.queryParameter("metrics")!!.split(",")) {
            // ReferenceRate returns the price from a day back only when the request has end_time,
            // and the current price otherwise. Requested metrics other than these two are left out
            // of the row.
            val value = when (metric) {
                "ReferenceRate" -> if (url.queryParameter("end_time") != null) dayBack else now
                "CapRealUSD" -> cap
                else -> continue
            }
            // Values are sent as strings, as the app parses them from text.
            row.put(metric, value.toString())
        }
        return MockResponse().setBody(JSONObject().put("data", JSONArray().put(row)).toString())
    }

    @Before
    fun setUp() {
        // the registry outlives a test; prices must come from this server
        AssetRegistry.assetMap.clear()
        // The order of the cases matters: the failPrices case must come before the normal
        // asset-metrics case, or failures would never be served.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                return when {
                    path.endsWith("/currencies.json") -> MockResponse().setBody(catalog().toString())
                    path.endsWith("/asset-metrics") && failPrices -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    path.endsWith("/asset-metrics") -> rows(request)
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.serveApp()
    }

    @After
    fun tearDown() {
        // A test that fails before assigning the controller would otherwise throw here and hide
        // the real error.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stopServing()
    }

    /**
     * first() throws if no CurrencyListFragment is attached.
     */
    private val fragment get() = controller.get().supportFragmentManager.fragments.filterIsInstance<CurrencyListFragment>().first()

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById<T>(id)!!

    /** Starts MainActivity and waits until every asset of the served catalog has its prices and market cap. */
    private fun launch() {
        // setup() runs the activity through create, start and resume, which starts the catalog and
        // price downloads.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil {
            // The catalog serves lower-case symbols, but the registry holds them in upper case.
            // Waiting for the loading indicator to hide also makes sure the list has been rebuilt
            // after the last response.
            AssetRegistry.assets.map { it.symbol } == listOf("BTC", "ETH", "LTC") &&
                AssetRegistry.assets.all { it.priceUsd != null && it.previousPriceUsd != null && it.latestValue("CapRealUSD") != null } &&
                view<View>(R.id.main_activity_indicator).visibility != View.VISIBLE
        }
    }

    /** The bound rows, laid out as the list shows them. */
    private fun rows(): List<CryptoListAdapter.RowViewHolder> {
        val list = view<RecyclerView>(R.id.item_recyclerView)
        // Without a layout pass, findViewHolderForAdapterPosition returns null and the cast below
        // fails.
        layOut(list)
        return (0 until fragment.recyclerViewAdapter.itemCount).map { list.findViewHolderForAdapterPosition(it) as CryptoListAdapter.RowViewHolder }
    }

    private fun symbols() = rows().map { it.tickerTextView.text.toString() }

    @Test
    fun listShowsRowsWithPricesChangesAndMarketCap() {
        launch()
        val rows = rows().associateBy { it.tickerTextView.text.toString() }
        // By market cap: ETH 5e11, BTC 4e11, LTC 1e10.
        assertEquals(listOf("ETH", "BTC", "LTC"), symbols()) // market cap, largest first
        val btc = rows.getValue("BTC")
        assertEquals("Bitcoin", btc.currencyName.text.toString())
        // The row number follows the sorted order, so BTC, second by cap, shows 2.
        assertEquals("2", btc.rowNumber.text.toString())
        assertEquals("$50,000.00", btc.currencyPrice.text.toString())
        assertEquals("$400,000,000,000.00", btc.marketCapTextView.text.toString())
        // Worked through: BTC (50000 - 40000) / 40000 = +25.00%, ETH (2500 - 3000) / 3000 =
        // -16.67%, LTC unchanged = +0.00%.
        assertEquals("+25.00%", btc.percentChangeTextView.text.toString())
        assertEquals("-16.67%", rows.getValue("ETH").percentChangeTextView.text.toString())
        assertEquals("+0.00%", rows.getValue("LTC").percentChangeTextView.text.toString())
        // a fall is drawn in another colour and with the other arrow than a rise
        assertTrue(btc.percentChangeTextView.currentTextColor != rows.getValue("ETH").percentChangeTextView.currentTextColor)
        assertTrue(btc.trendArrowImageView.drawable !== rows.getValue("ETH").trendArrowImageView.drawable)
    }

    @Test
    fun headersSortAndTheCurrentOneFlipsDirection() {
        launch()
        val symbolHeader = view<TextView>(R.id.symbol_header_textView)
        val changeHeader = view<TextView>(R.id.price_change_header_textView)
        // The first click on the symbol header sorts symbols ascending, and a second click on the
        // same header flips the order.
        view<View>(R.id.symbol_header_layout).performClick()
        assertEquals(listOf("BTC", "ETH", "LTC"), symbols())
        // Index 2 of compoundDrawables is the end drawable, the sort arrow, which only the active
        // header carries.
        assertTrue(symbolHeader.compoundDrawables[2] != null && changeHeader.compoundDrawables[2] == null)
        view<View>(R.id.symbol_header_layout).performClick()
        assertEquals(listOf("LTC", "ETH", "BTC"), symbols())
        changeHeader.performClick()
        // The first click on the change header puts the largest change first: BTC +25, LTC 0, ETH
        // -16.67. The second click reverses this.
        assertEquals(listOf("BTC", "LTC", "ETH"), symbols())
        assertTrue(symbolHeader.compoundDrawables[2] == null && changeHeader.compoundDrawables[2] != null)
        changeHeader.performClick()
        assertEquals(listOf("ETH", "LTC", "BTC"), symbols())
        // The chosen sort field is persisted in the user settings.
        assertEquals(3, fragment.userSettings.currencySortField)
        view<View>(R.id.market_cap_header_textView).performClick()
        // The market-cap header brings back the order by cap, largest first.
        assertEquals(listOf("ETH", "BTC", "LTC"), symbols())
    }

    @Test
    fun searchFiltersByNameAndSymbolAndCloseHidesIt() {
        launch()
        val searchView = view<SearchView>(R.id.search_view)
        view<View>(R.id.search_icon_imageView).performClick()
        assertEquals(View.VISIBLE, searchView.visibility)
        // "ether" matches the name Ethereum, while "LTC" matches a symbol. An empty query restores
        // all rows.
        searchView.setQuery("ether", false)
        assertEquals(listOf("ETH"), symbols())
        searchView.setQuery("LTC", false)
        assertEquals(listOf("LTC"), symbols())
        searchView.setQuery("", false)
        assertEquals(3, symbols().size)
        // The close button is a framework view, so its id is looked up by name in the system
        // resources.
        searchView.findViewById<View>(Resources.getSystem().getIdentifier("search_close_btn", "id", "android"))!!.performClick()
        assertEquals(View.INVISIBLE, searchView.visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.logo_linearLayout).visibility)
    }

    @Test
    fun swipeAddsFavouriteAndStarHeaderShowsOnlyFavourites() {
        launch()
        val star = view<View>(R.id.favorite_header_imageView)
        val emptyText = view<TextView>(R.id.no_data_dialog_textView)
        // No favourites exist yet, so the favourites-only view is empty and shows the
        // no-favourites text.
        star.performClick()
        assertEquals(0, rows().size)
        assertEquals(View.VISIBLE, emptyText.visibility)
        assertEquals(fragment.getString(R.string.no_favorites_selected), emptyText.text.toString())
        star.performClick()
        val eth = rows().first { it.tickerTextView.text.toString() == "ETH" }
        assertEquals(View.GONE, eth.favoriteImageView.visibility)
        // Calling onSwiped directly stands in for the gesture. A START swipe toggles the row's
        // asset in the favourites.
        FavoriteSwipeCallback(fragment).onSwiped(eth, ItemTouchHelper.START)
        assertEquals(setOf("ETH"), fragment.userSettings.currencyFavorites)
        assertEquals(View.VISIBLE, rows().first { it.tickerTextView.text.toString() == "ETH" }.favoriteImageView.visibility)
        star.performClick()
        assertEquals(listOf("ETH"), symbols())
        assertEquals(View.GONE, emptyText.visibility)
        // swiping the favourite again removes it
        FavoriteSwipeCallback(fragment).onSwiped(rows()[0], ItemTouchHelper.START)
        assertEquals(0, rows().size)
        assertEquals(View.VISIBLE, emptyText.visibility)
    }

    @Test
    fun btcPriceSourceShowsPricesInBitcoin() {
        launch()
        // commit() writes the setting synchronously, and pause/resume makes the fragment pick up
        // the new price source.
        fragment.userSettings.preferences.edit().putString("priceSource", "BTC").commit()
        controller.pause().resume()
        val rows = rows().associateBy { it.tickerTextView.text.toString() }
        // 2500 / 50000 = 0.05, shown with eight decimals after the bitcoin sign. BTC itself shows
        // 1.
        assertEquals("₿0.05000000", rows.getValue("ETH").currencyPrice.text.toString())
        assertEquals("₿1.00000000", rows.getValue("BTC").currencyPrice.text.toString())
        // a search that hides BTC keeps the other prices in bitcoin
        view<View>(R.id.search_icon_imageView).performClick()
        view<SearchView>(R.id.search_view).setQuery("ether", false)
        // With BTC filtered out, ETH is still divided by the BTC price, so the conversion does not
        // depend on BTC being in the visible list.
        assertEquals("₿0.05000000", rows().single().currencyPrice.text.toString())
    }

    @Test
    fun failedPriceRequestsShowTheNetworkErrorSnackbar() {
        // This is set before the activity exists, so the very first price requests already fail.
        failPrices = true
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val message = controller.get().getString(R.string.currency_network_error)
        // The snackbar text is searched for across the whole window rather than in the fragment's
        // view.
        idleUntil { showsText(controller.get().window.decorView, message) }
    }

    @Test
    fun outdatedAppGetsADialogThatFinishesTheActivity() {
        // A version above the app's makes isAppOutdated true, which should bring up the upgrade
        // dialog.
        minAppVersion = "99.0.0"
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(fragment.getString(R.string.upgrade_required), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The click only posts its work, so the main looper must run before finishing can be seen.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
    }
}
