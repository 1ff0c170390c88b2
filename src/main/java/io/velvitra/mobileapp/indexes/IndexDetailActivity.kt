/*
 * Shows one index: a header with its name and icon, a chart whose range can be chosen with open,
 * close, high, low and change, and a table of metrics. onCreate resolves the asset from the
 * "symbol" extra and wires up the chart controls and the table. A timer started in onResume and
 * cancelled in onPause calls refreshIfStale every 15 s on the UI thread; it starts loads through
 * MarketDataLoader and redraws the summary and the table as each one finishes. The return,
 * volatility, ratio and block methods compute figures from the asset's stored series and give null
 * when there are too few points.
 */
package io.velvitra.mobileapp.indexes

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CryptoAsset
import app.crypto.DataSource
import app.crypto.Frequency
import app.crypto.MetricChart
import app.crypto.PercentChangeFormatter
import app.crypto.ValueStyle
import app.currency.RowClickListener
import app.databinding.BackToolbarBinding
import app.databinding.ChartDetailBinding
import app.indexes.AssetRegistry
import app.indexes.ChartControls
import app.indexes.DetailChartRangeHandler
import app.indexes.MarketDataLoader
import app.indexes.MetricRegistry
import app.indexes.MetricRowsLoader
import app.indexes.MetricTableAdapter
import io.velvitra.mobileapp.R
import util.formatValue
import util.loadIcon
import util.logTag
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.pow
import kotlin.math.sqrt

class IndexDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * Held in the companion object so the chosen range outlives recreation of this activity;
         * it goes back to the first range on a fresh launch.
         */
        var selectedRange = 0

        /** Daily points in a year, for annualising daily figures. */
        const val DAYS_PER_YEAR = 365
    }

    lateinit var asset: CryptoAsset
    lateinit var chart: MetricChart

    /** The index level series, charted and read by the table's value and return rows. */
    val seriesMetric = MarketDataLoader.LEVEL_METRIC

    private lateinit var bindingHeader: BackToolbarBinding
    private lateinit var bindingChart: ChartDetailBinding
    private lateinit var chartControls: ChartControls
    private lateinit var recyclerViewAdapter: MetricTableAdapter
    private lateinit var loader: MarketDataLoader
    /**
     * Turns an open and close pair into the change text, colour and arrow that updateRangeSummary
     * shows.
     */
    private val changeStyler = PercentChangeFormatter(this)

    /**
     * A new Timer replaces this one in each onResume and is cancelled in onPause; a cancelled
     * Timer cannot be scheduled again.
     */
    private var refreshTimer: Timer? = null

    /** When each data set was last requested; a failed load drops its entry so the next tick retries. */
    private val lastLoadMillis = HashMap<String, Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_detail)
        bindingHeader = BackToolbarBinding.bind(findViewById(R.id.index_detail_header))
        bindingChart = ChartDetailBinding.bind(findViewById(R.id.index_detail_chart))
        bindingHeader.backButtonImage.setOnClickListener(RowClickListener(this, 1))

        if (savedInstanceState == null) {
            selectedRange = 0
        }

        // Registry keys are upper case. An unknown symbol ends the activity before any chart or
        // table setup runs.
        val selectedAsset = intent.getStringExtra("symbol")?.let { AssetRegistry.assetMap[it.uppercase(Locale.US)] }
        if (selectedAsset == null) {
            Log.e(logTag, "Unknown index: ${intent.getStringExtra("symbol")}")
            finish()
            return
        }
        asset = selectedAsset
        loader = MarketDataLoader(this)

        chart = MetricChart(this, bindingChart.lineChart)
        // These are the six range buttons, read through their frequency and count by
        // updateRangeSummary and refreshIfStale. error() throws IllegalStateException if either
        // background drawable cannot be loaded.
        chartControls = ChartControls(
            listOf(
                bindingChart.graphControl0,
                bindingChart.graphControl1,
                bindingChart.graphControl2,
                bindingChart.graphControl3,
                bindingChart.graphControl4,
                bindingChart.graphControl5
            ),
            ContextCompat.getDrawable(this, R.drawable.segmented_button_selected)
                ?: error("Unable to load segmented control background!"),
            ContextCompat.getDrawable(this, R.drawable.segmented_button_unselected)
                ?: error("Unable to load segmented control background!"),
            DetailChartRangeHandler(this)
        )
        // Restores the selected button before updateRangeSummary reads getSelectedControl.
        chartControls.configure(selectedRange)

        recyclerViewAdapter = MetricTableAdapter(this, MetricRegistry.metricsById, MetricRowsLoader(this))
        val table = findViewById<RecyclerView>(R.id.index_metrics_recyclerView)
        table.layoutManager = LinearLayoutManager(this)
        table.adapter = recyclerViewAdapter
        table.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Draws from whatever data the asset already holds; fresh data arrives with the first
        // timer tick in onResume.
        setupHeader()
        updateRangeSummary()
        recyclerViewAdapter.refresh()
    }

    override fun onResume() {
        super.onResume()

        // Fetches the icon only when there is neither a bundled resource nor an already loaded
        // bitmap.
        if (asset.iconResId == null && asset.icon == null) {
            loader.loadBitmap(asset.iconFilename, MetricRowsLoader(this)::invoke)
        }

        // The first run is immediate and loads everything; later runs reload only what is stale.
        refreshTimer = Timer().apply {
            // The timer ticks at a fixed rate of every 15 000 ms, with no initial delay, on the
            // Timer's own thread. runOnUiThread moves the work to the main thread, so
            // lastLoadMillis, a plain HashMap, and the views are touched from one thread only.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    this@IndexDetailActivity.runOnUiThread { refreshIfStale() }
                }
            }, 0, 15000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops further ticks while the screen is hidden; a tick already posted to the UI thread
        // can still run.
        refreshTimer?.cancel()
    }

    fun setupHeader() {
        bindingChart.titleText.text = asset.name
        bindingChart.iconImage.loadIcon(asset, R.mipmap.generic_index)
    }

    /**
     * Shows open, close, high, low and change of the selected range's level series and charts it.
     * The series holds one point more than the range's count, so the change spans the whole range.
     */
    fun updateRangeSummary() {
        val control = chartControls.getSelectedControl()
        val metric = MetricRegistry.metricsById[seriesMetric]
        // A metric missing from the registry is formatted as an index level and is neither named
        // nor charted.
        val style = metric?.formatStyle ?: ValueStyle.PRICE_INDEX
        // Asking for count + 1 points means a 7-point daily range yields 8 points, so the change
        // runs from the close 7 days back to the latest.
        val series = asset.recentSeries(seriesMetric, control.frequency, control.count + 1)

        // An empty series leaves open and close null, so those texts are cleared and formatChange
        // receives nulls.
        val open = series.firstOrNull()?.value
        val close = series.lastOrNull()?.value
        val change = changeStyler.formatChange(open, close)
        bindingChart.openText.text = open?.let { formatValue(it, style) }
        bindingChart.closeText.text = close?.let { formatValue(it, style) }
        bindingChart.highText.text = series.maxOfOrNull { it.value }?.let { formatValue(it, style) }
        bindingChart.lowText.text = series.minOfOrNull { it.value }?.let { formatValue(it, style) }
        bindingChart.priceText.text = close?.let { formatValue(it, style) }
        bindingChart.percentChangeText.text = change.percentChange
        bindingChart.percentChangeText.setTextColor(change.color)
        bindingChart.trendArrowImage.setImageDrawable(change.arrow)
        bindingChart.chartDescription.text = metric?.name
        bindingChart.graphText.text = getString(R.string.chart_x_axis_label, control.frequency.label, getString(R.string.chart_levels))

        if (metric != null) {
            chart.plotSeries(metric, series, control.frequency)
        }
    }

    /**
     * Reloads each data set older than its period, and on every tick one whose period is the
     * timer's 15 s: the level series at every frequency the ranges use (as many points as the
     * longest range at it), and the inputs the asset's metrics need.
     */
    fun refreshIfStale() {
        // Ranges that share a frequency share one load sized for the longest of them. Daily ranges
        // of 7 and 30 points give a single load of 31 points, keyed by seriesMetric followed by
        // the frequency's name.
        for ((frequency, controls) in chartControls.chartControls.groupBy { it.frequency }) {
            val limit = controls.maxOf { it.count } + 1
            loadIfStale(seriesMetric + frequency.name, frequency.millis) {
                loader.updateTimeSeries(asset, seriesMetric, frequency, limit, it)
            }
        }

        // The set keeps one entry per data source, however many of the asset's metrics need it;
        // metrics absent from the registry or needing no input add nothing.
        val needs = asset.metricIds().mapNotNull { MetricRegistry.metricsById[it]?.needsAnalyticInput }.toSet()
        for (need in needs) {
            when (need) {
                DataSource.BTC_PRICE -> loadIfStale(need.name, Frequency.DAY.millis) {
                    loader.updateBTCClosingPrice(asset, it)
                }
                DataSource.CONSTITUENTS -> loadIfStale(need.name, Frequency.DAY.millis) {
                    loader.updateIndexConstituents(asset, it)
                }
                DataSource.BLOCK_CHAIN -> loadIfStale(need.name, Frequency.DAY.millis) {
                    loader.updateBlockData(asset, it)
                }
                // Enough rates for the longest ratio window, five years.
                DataSource.RISK_FREE_RATES -> loadIfStale(need.name, Frequency.DAY_NYC.millis) {
                    loader.updateRiskFreeHistory(asset, 5 * DAYS_PER_YEAR + 1, it)
                }
            }
        }
    }

    private fun loadIfStale(key: String, periodMillis: Long, load: ((Boolean, Int) -> Unit) -> Unit) {
        val now = System.currentTimeMillis()
        // A key never loaded reads as 0, so it always counts as stale. Periods of 15 s or less
        // skip the age check altogether. With a longer period P, a load last requested less than P
        // ago is skipped.
        if (periodMillis > Frequency.FIFTEEN_SECOND.millis && now - (lastLoadMillis[key] ?: 0L) < periodMillis) {
            return
        }
        // The time is stamped when the request starts rather than when it finishes, so later ticks
        // do not request the same load again while it is in flight.
        lastLoadMillis[key] = now
        bindingHeader.progressIndicator.visibility = View.VISIBLE

        // The callback receives whether this load succeeded and how many loads are still pending.
        load { success, pending ->
            Log.i(logTag, "refreshIfStale: $key: $success ($pending pending)")
            // The header and chart are redrawn only when the finished load is for the range on
            // screen and the chart is not zoomed: other loads keep a tapped marker, none resets a zoom.
            if (!success) {
                lastLoadMillis.remove(key)
            } else if (key == seriesMetric + chartControls.getSelectedControl().frequency.name && chart.chart.viewPortHandler.isFullyZoomedOutX && chart.chart.viewPortHandler.isFullyZoomedOutY) {
                updateRangeSummary()
            }
            recyclerViewAdapter.refresh()
            // The indicator stays visible until a callback reports that nothing is pending.
            if (pending == 0) {
                bindingHeader.progressIndicator.visibility = View.INVISIBLE
            }
        }
    }

    /** Change of the level from [count] points before the latest to the latest. */
    fun getReturn(frequency: Frequency, count: Int): Double? {
        // With 10 sorted points and count 3, rows[9] is compared with rows[6]; levels 100 and 110
        // give 110 / 100 − 1 = 0.10. With count points or fewer there is no start point, so the
        // result is null.
        val rows = asset.seriesFor(seriesMetric, frequency).sortedRows()
        if (rows.size <= count) {
            return null
        }
        return rows.last().value / rows[rows.size - 1 - count].value - 1
    }

    /** Change of the level from the last point at or before [from] to the latest. */
    fun getReturn(frequency: Frequency, from: Long): Double? {
        val rows = asset.seriesFor(seriesMetric, frequency).sortedRows()
        // A [from] earlier than the first point has no start point, so the result is null.
        val start = rows.lastOrNull { it.timestamp <= from } ?: return null
        return rows.last().value / start.value - 1
    }

    /** The daily returns of the level over the last [days] days, from its last days + 1 points. */
    private fun dailyReturns(days: Int): List<Double>? {
        val rows = asset.seriesFor(seriesMetric, Frequency.DAY_NYC).sortedRows()
        // This needs days + 1 points: days = 2 with closes 100, 110 and 99 gives returns of 0.10
        // and −0.10.
        if (rows.size <= days) {
            return null
        }
        return rows.takeLast(days + 1).zipWithNext { previous, current -> current.value / previous.value - 1 }
    }

    /** Annualised (sample) standard deviation of the daily returns over the last [days] days. */
    fun getVolatility(days: Int): Double? {
        val returns = dailyReturns(days) ?: return null
        val mean = returns.average()
        // The sample variance divides by n − 1 and is scaled by 365 before the root. Returns of
        // 0.10 and −0.10 have mean 0 and variance 0.02, and 0.02 × 365 = 7.3 gives about 2.70.
        return sqrt(returns.sumOf { (it - mean).pow(2) } / (returns.size - 1) * DAYS_PER_YEAR)
    }

    /**
     * Annualised mean daily return less the mean risk-free rate (an annual rate) over the last
     * [days] days, divided by the volatility (Sharpe) or, when [sortino], by the annualised
     * downside deviation of the daily returns below zero (Sortino).
     */
    fun getRatio(days: Int, sortino: Boolean): Double? {
        val returns = dailyReturns(days) ?: return null
        val rows = asset.seriesFor(seriesMetric, Frequency.DAY_NYC).sortedRows()
        // This is the date of the first of the days + 1 points behind the returns. A successful
        // dailyReturns guarantees rows.size > days, so the index is in range.
        val windowStart = rows[rows.size - 1 - days].timestamp
        // Only risk-free rates dated within the return window count; if there are none, the result
        // is null.
        val riskFree = asset.seriesFor("riskFree", Frequency.DAY_NYC).sortedRows()
            .filter { it.timestamp >= windowStart }
            .map { it.value }
        if (riskFree.isEmpty()) {
            return null
        }
        // The mean daily return is scaled to a year and the average annual rate is subtracted: a
        // mean of 0.001 and a rate of 0.05 give 0.365 − 0.05 = 0.315.
        val excessReturn = returns.average() * DAYS_PER_YEAR - riskFree.average()
        val deviation = if (sortino) {
            // Positive returns count as zero, and the sum is divided by all n rather than n − 1.
            // Returns of 0.10 and −0.10 give √(0.01 / 2 × 365) ≈ 1.35.
            sqrt(returns.sumOf { minOf(it, 0.0).pow(2) } / returns.size * DAYS_PER_YEAR)
        } else {
            getVolatility(days) ?: return null
        }
        return excessReturn / deviation
    }

    /** Mean daily value of a block-data series over its last [days] points. */
    fun getBlockAverage(metric: String, days: Int): Double? {
        val rows = asset.seriesFor(metric, Frequency.DAY).sortedRows()
        // An average needs no earlier point, so exactly days points are enough; fewer gives null.
        if (rows.size < days) {
            return null
        }
        return rows.takeLast(days).map { it.value }.average()
    }

    /** Mean daily value of a block-data series from [startTime] on. */
    fun getBlockAverage(metric: String, startTime: Long): Double? {
        val values = asset.seriesFor(metric, Frequency.DAY).sortedRows()
            .filter { it.timestamp >= startTime }
            .map { it.value }
        return if (values.isEmpty()) null else values.average()
    }

    /** Mean daily miner revenue less fees over the last [days] days. */
    fun getBlockSubsidy(days: Int): Double? {
        // If either series has fewer than days points, the subsidy is null.
        val revenue = getBlockAverage("RevUSD", days) ?: return null
        val fees = getBlockAverage("FeeTotUSD", days) ?: return null
        return revenue - fees
    }

    /** Mean daily miner revenue less fees from [startTime] on. */
    fun getBlockSubsidy(startTime: Long): Double? {
        // The named argument selects the Long overload of getBlockAverage.
        val revenue = getBlockAverage("RevUSD", startTime = startTime) ?: return null
        val fees = getBlockAverage("FeeTotUSD", startTime = startTime) ?: return null
        return revenue - fees
    }
}
