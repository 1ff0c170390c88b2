/*
 * Checks the model and parsing helpers under Robolectric, which supplies the application context
 * for resources and the bundled raw catalogs. The checks cover percent-change formatting, how the
 * time-series cache merges and prunes rows, how the latest market cap is derived from price and
 * supply, the parsing of catalogs and metric series, and the skipping of incomplete catalog
 * entries. Each test builds its own objects, so no state carries from one test to the next.
 */
package app.crypto

import android.content.Context
import io.velvitra.mobileapp.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.isAppOutdated
import util.readRawJson

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a bare asset whose name equals its symbol, with no metric groups, so only the series
     * and metric maps filled in by a test affect the result.
     */
    private fun asset(symbol: String) = CryptoAsset(symbol, symbol, "$symbol.png", "PoW", emptyList())

    @Test
    fun percentChangeSignArrowAndColour() {
        val formatter = PercentChangeFormatter(context)
        // The change from 100 to 110 is (110 - 100) / 100 = 0.10, shown with an explicit sign and
        // two decimals. A rise gets the formatter's up arrow and positive colour.
        val up = formatter.formatChange(100.0, 110.0)
        assertEquals("+10.00%", up.percentChange)
        assertSame(formatter.upArrow, up.arrow)
        assertEquals(formatter.positiveColor, up.color)
        // The absolute old value keeps the sign of the change.
        assertEquals("+50.00%", formatter.formatChange(-50.0, -25.0).percentChange)
        // With no old value the formatter returns null text and a null arrow instead of throwing.
        val none = formatter.formatChange(null, 1.0)
        assertNull(none.percentChange)
        assertNull(none.arrow)
    }

    @Test
    fun timeSeriesCacheKeepsNewestRows() {
        val cache = TimeSeriesCache()
        // The rows go in out of order. The second putAll overwrites timestamp 4 rather than adding
        // a duplicate, and prune(3) then keeps the three newest timestamps, 3, 4 and 5.
        cache.putAll(mapOf(5L to 5.0, 1L to 1.0, 3L to 3.0, 4L to 4.0, 2L to 2.0))
        cache.putAll(mapOf(4L to 40.0))
        cache.prune(3)
        assertEquals(listOf(3L, 4L, 5L), cache.sortedRows().map { it.timestamp })
        // Index 1 of the sorted rows is timestamp 4, which holds the overwritten value.
        assertEquals(40.0, cache.sortedRows()[1].value, 0.0)
        assertEquals(5L, cache.latestKey())

        val btc = asset("BTC")
        // Only the daily PriceUSD series is filled. recentSeries(…, 2) returns its two newest
        // rows, and the hourly series for the same metric stays empty.
        btc.seriesFor("PriceUSD", Frequency.DAY).putAll(cache.values)
        assertEquals(listOf(4L, 5L), btc.recentSeries("PriceUSD", Frequency.DAY, 2).map { it.timestamp })
        assertTrue(btc.recentSeries("PriceUSD", Frequency.HOUR, 2).isEmpty())
    }

    @Test
    fun latestValueDerivesMarketCapFromPriceAndSupply() {
        val btc = asset("BTC")
        btc.latestMetrics["SplyCur"] = MetricTableRow("SplyCur", "Supply", 10.0, null)
        btc.latestMetrics["CapMrktCurUSD"] = MetricTableRow("CapMrktCurUSD", "Cap", 7.0, null)
        btc.latestMetrics["CapRealUSD"] = MetricTableRow("CapRealUSD", "Real", 3.0, null)
        // Without a price the stored value stands.
        assertEquals(7.0, btc.latestValue("CapMrktCurUSD")!!, 0.0)
        btc.priceUsd = 2.5
        // With a price set, the market cap is price times SplyCur: 2.5 × 10 = 25. The stored 7.0
        // is ignored.
        assertEquals(25.0, btc.latestValue("CapMrktCurUSD")!!, 0.0)
        // No free-float supply: falls back to the stored value (none here).
        assertNull(btc.latestValue("CapMrktFFUSD"))
        // The realized cap is not derived from the price, so the stored 3.0 is returned unchanged.
        assertEquals(3.0, btc.latestValue("CapRealUSD")!!, 0.0)
    }

    @Test
    fun bundledCatalogsParseCompletely() {
        // Each raw catalog is paired with a flag that picks the index parser or the currency
        // parser.
        for ((res, index) in listOf(R.raw.currencies to false, R.raw.indexes to true)) {
            val json = context.readRawJson(res)!!
            // A bundled catalog must not demand a newer app version, or the app would refuse its
            // own fallback data.
            assertFalse(isAppOutdated(json.getString("minAppVersion")))
            val groups = if (index) AssetApi.parseIndexAssets(json).map { it.iconFilename to it.metricGroups }
            else AssetApi.parseAssets(json).map { it.iconFilename to it.metricGroups }
            val metricIds = AssetApi.parseMetricTypes(json).map { it.metricId }.toSet()
            assertTrue(groups.size >= 3)
            for ((icon, metricGroups) in groups) {
                // The icon name doubles as the assertion message, so a failure names the missing
                // icon.
                assertTrue(icon, CoinIconRegistry.coinIcons.containsKey(icon))
                // Every metric id used in a group, except "C1", must be declared in that catalog's
                // metricTypes.
                metricGroups.flatMap { it.metricIds }.filter { it != "C1" }.forEach { assertTrue(it, it in metricIds) }
            }
        }
        val currencies = AssetApi.parseMetricTypes(context.readRawJson(R.raw.currencies)).map { it.metricId }
        // Every metric that UserSettings offers a market-cap label for must exist in the
        // currencies catalog.
        assertTrue(currencies.containsAll(UserSettings(context).marketCapLabels.keys))
    }

    @Test
    fun metricSeriesParsingRepeatsLastValueInUtc() {
        val rows = listOf(
            JSONObject("""{"time":"2024-01-01T00:00:00.000000000Z","PriceUSD":"x"}"""),
            JSONObject("""{"time":"2024-01-02T00:00:00.000000000Z","PriceUSD":"1.5"}"""),
            JSONObject("""{"time":"2024-01-03T00:00:00.000000000Z","PriceUSD":"x"}"""),
            JSONObject("""{"time":"2024-01-04T00:00:00.000000000Z","PriceUSD":"2"}"""),
            JSONObject("""{"time":"2024-01-05T00:00:00.000000000Z"}"""),
            JSONObject("""{"PriceUSD":"3"}"""),
            JSONObject("""{"time":"2024-01-06","PriceUSD":"4"}"""),
        )
        // The pattern has nine fractional-second digits, matching the served time strings. A time
        // without them fails to parse.
        val series = AssetApi.parseMetricSeries(rows, "PriceUSD", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'")
        val day = 86_400_000L
        val jan2 = 1704153600000L
        // Traced through: the first "x" has no earlier value and is dropped. 1.5 is taken, the
        // next "x" repeats 1.5, then 2 is taken. The row lacking the metric repeats 2.0. The row
        // lacking a time and the row whose time doesn't match the pattern are skipped. jan2 is the
        // second row's time at UTC midnight in epoch milliseconds, so keys are parsed in UTC.
        assertEquals(mapOf(jan2 to 1.5, jan2 + day to 1.5, jan2 + 2 * day to 2.0, jan2 + 3 * day to 2.0), series)
    }

    @Test
    fun catalogEntryLackingAFieldIsSkipped() {
        val json = JSONObject("""{"assets":[{"symbol":"BTC","icon":"btc.png","type":"PoW","metricGroups":[]},
            {"symbol":"ETH","name":"Ethereum","icon":"eth.png","type":"PoS","metricGroups":[]}],
            "metricTypes":[{"metric":"X","name":"X"},{"metric":"Y","name":"Y","description":"y","format":"DECIMAL"}]}""")
        // BTC lacks "name", so both asset parsers skip it. Metric X lacks description and format,
        // so it is skipped too.
        assertEquals(listOf("ETH"), AssetApi.parseAssets(json).map { it.symbol })
        assertEquals(listOf("ETH"), AssetApi.parseIndexAssets(json).map { it.symbol })
        assertEquals(listOf("Y"), AssetApi.parseMetricTypes(json).map { it.metricId })
    }
}
