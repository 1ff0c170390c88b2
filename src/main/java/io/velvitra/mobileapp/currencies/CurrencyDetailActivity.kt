/*
 * Shows one asset's detail screen: a line chart of a chosen metric over a chosen interval, figures
 * above the chart, and a table of metric rows. onCreate resolves the asset from the "symbol"
 * intent extra, builds the chart and the six segmented interval controls, and requests price
 * history at four frequencies. onResume then starts a 15-second timer whose ticks run
 * refreshMetrics on the UI thread. Each history request is keyed by metric and frequency in
 * pendingHistoryLoads so that repeat requests are skipped, and its callback redraws only when it
 * matches the current selection.
 */
package io.velvitra.mobileapp.currencies

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.databinding.MetricsTableBinding
import app.crypto.PercentChangeFormatter
import app.crypto.CryptoAsset
import app.crypto.Frequency
import app.crypto.MetricType
import app.crypto.MetricChart
import app.crypto.TimeSeriesCache
import app.crypto.UserSettings
import app.databinding.BackToolbarBinding
import app.crypto.ActionClickListener
import app.databinding.ChartDetailBinding
import app.currency.AssetRegistry
import app.currency.AssetRowsProvider
import app.currency.ChartControls
import app.currency.ChartIntervalCallback
import app.currency.CurrencyUpdater
import app.currency.DetailClickListener
import app.currency.MetricHistoryUpdater
import app.currency.MetricRegistry
import app.currency.MetricTableAdapter
import io.velvitra.mobileapp.R
import util.logTag
import util.formatDate
import util.formatValue
import util.isWideLayout
import util.loadIcon
import util.setUtc
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class CurrencyDetailActivity : AppCompatActivity() {
    /**
     * Shared by every instance of the activity; onCreate resets both fields only when there is no
     * saved state, so a recreated screen keeps the user's metric and interval.
     */
    companion object {
        var selectedMetric: MetricType = MetricRegistry.priceUsd
        /**
         * Index of the selected segmented control; 0 selects the first of the six.
         */
        var selectedIntervalIndex = 0
    }

    /**
     * Assigned only when the symbol extra matches an entry in AssetRegistry.assetMap.
     */
    lateinit var asset: CryptoAsset
    private lateinit var bindingHeader: BackToolbarBinding
    private lateinit var bindingChart: ChartDetailBinding
    private lateinit var bindingTable: MetricsTableBinding
    lateinit var chart: MetricChart
    lateinit var chartControls: ChartControls

    lateinit var userSettings: UserSettings
    /**
     * Its client's pendingCount drives the progress indicator, and history requests are queued on
     * that client.
     */
    private var metricsLoader = CurrencyUpdater(this)
    /**
     * Rows currently plotted; refreshChart replaces the list and updateHeader reads its first and
     * last values.
     */
    private var timeSeries = emptyList<TimeSeriesCache.PriceRow>()
    private val changeStyler = PercentChangeFormatter(this)

    private var refreshTimer: Timer? = null
    /**
     * Starts at creation time, so the hourly full asset refresh first runs an hour after the
     * screen opens.
     */
    private var lastRefreshMillis = System.currentTimeMillis()
    /**
     * Maps metricId followed by the frequency's apiValue to true while a request for that pair is
     * in flight; the callback sets it back to false.
     */
    private var pendingHistoryLoads = LinkedHashMap<String, Boolean>()

    lateinit var recyclerViewAdapter: MetricTableAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this.isWideLayout()) {
            val binding = MetricsTableBinding.inflate(layoutInflater)
            bindingHeader = binding.detailHeader as BackToolbarBinding
            bindingChart = binding.detailChartBox as ChartDetailBinding
            bindingTable = binding.detailMetricsTable as MetricsTableBinding
            setContentView(binding.root)
        } else {
            val binding = MetricsTableBinding.inflate(layoutInflater)
            bindingHeader = binding.detailHeader as BackToolbarBinding
            bindingChart = binding.detailChartBox as ChartDetailBinding
            bindingTable = binding.detailMetricsTable as MetricsTableBinding
            setContentView(binding.root)
        }

        bindingHeader.backButtonImage.setOnClickListener {
            finish()
        }

        userSettings = UserSettings(this)

        // After recreation the companion values are left as they were.
        if (savedInstanceState == null) {
            Log.i(logTag(), "No Saved Instance: Setting controls to default")
            selectedMetric = MetricRegistry.priceUsd
            selectedIntervalIndex = 0
        }

        val assetSymbol = intent.getStringExtra("symbol")
        val selectedAsset = assetSymbol?.let { AssetRegistry.assetMap[it] }
        if (selectedAsset == null) {
            Log.e(logTag(), "Failure during asset setup")
            finish()
        } else {
            asset = selectedAsset

            chart = MetricChart(this, bindingChart.lineChart)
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
                ChartIntervalCallback(this)
            )

            Log.i(logTag(), "setupChartControls: ${selectedMetric.name}, ${selectedIntervalIndex}")
            chartControls.configure(
                selectedMetric,
                selectedIntervalIndex
            )

            // Loads price history at each of the four frequencies whatever metric is selected;
            // this must follow the creation of chartControls, because loadMetricHistory reads its
            // active intervals.
            loadMetricHistory(MetricRegistry.priceUsd, Frequency.SECOND)
            loadMetricHistory(MetricRegistry.priceUsd, Frequency.MINUTE)
            loadMetricHistory(MetricRegistry.priceUsd, Frequency.HOUR)
            loadMetricHistory(MetricRegistry.priceUsd, Frequency.DAY)

            showAssetDetails()

            // Setup data table
            (bindingTable.detailHeader as TextView).text = "${asset.assetType.uppercase(Locale.US)} ASSET TYPE"
            // The adapter receives the selected metric's id and a reference to the rows function,
            // so later refreshes can rebuild the rows from the same provider.
            recyclerViewAdapter = MetricTableAdapter(
                this,
                MetricRegistry.metricsById,
                selectedMetric.metricId,
                AssetRowsProvider(this)::rows,
                DetailClickListener(this, 1)
            )
            (bindingTable.detailMetricsTable as RecyclerView).layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
            (bindingTable.detailMetricsTable as RecyclerView).adapter = recyclerViewAdapter
            (bindingTable.detailMetricsTable as RecyclerView).addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            )

            // disable row flash animation
            (bindingTable.detailMetricsTable as RecyclerView).itemAnimator?.apply {
                // With every duration at zero, rows change at once when the adapter is notified.
                changeDuration = 0L
                moveDuration = 0L
                addDuration = 0L
                removeDuration = 0L
            }

            // refreshChart calls updateHeader again once timeSeries is filled, so this first call
            // only sets the metric name and clears the figures.
            updateHeader()
            refreshChart()
            updateFavoriteIcon()

            (bindingTable.detailChartBox as ImageView).setOnClickListener(
                ActionClickListener(this, ActionClickListener.CURRENCY_FAV)
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // The icon is fetched only when the asset has neither a resource id nor an icon already
        // loaded.
        if (asset.iconResId == null && asset.icon == null) {
            metricsLoader.fetchIcon(asset.iconFilename, AssetRowsProvider(this))
        }

        Log.i(logTag(), "onResume: starting refreshTimer")
        // A delay of 0 makes the first refresh run as soon as the screen resumes, then every 15000
        // ms; a TimerTask runs on the timer's own thread, so the work is handed to the UI thread.
        refreshTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    this@CurrencyDetailActivity.runOnUiThread(MetricsRefreshRunnable(this@CurrencyDetailActivity))
                }
            }, 0, 15000)
        }
    }

    override fun onPause() {
        Log.i(logTag(), "onPause: cancelling refreshTimer")
        super.onPause()
        // A new Timer is created on each resume, because a cancelled Timer cannot schedule again.
        refreshTimer?.cancel()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshMetrics() {
        // Each tick fetches only rows newer than the latest stored one for the selected metric and
        // frequency.
        loadMetricHistory(selectedMetric, chartControls.selectedControl.frequency)

        // The full asset refresh runs at most once an hour; lastRefreshMillis advances only on
        // success, so a failed refresh is retried on the next 15-second tick.
        if (lastRefreshMillis < System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS) {
            metricsLoader.refreshAsset(asset) { wasSuccessful, count ->
                if (wasSuccessful) {
                    Log.i(logTag(), "Metrics refreshed as of ${asset.latestMetrics}")

                    recyclerViewAdapter.rows = AssetRowsProvider(this).rows()
                    recyclerViewAdapter.notifyDataSetChanged()
                    lastRefreshMillis = System.currentTimeMillis()
                } else {
                    Log.e(logTag(), "Asset metrics refresh failed")
                }
            }
        }
    }

    fun updateLoadingIndicator() {
        // Stays visible while any request queued on the client is still pending.
        bindingHeader.progressIndicator.visibility = if (metricsLoader.client.pendingCount > 0) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    fun updateHeader() {
        bindingChart.chartDescription.text = selectedMetric.name
        if (timeSeries.isEmpty()) {
            bindingChart.priceText.text = null
            bindingChart.percentChangeText.text = null
            bindingChart.trendArrowImage.setImageResource(0)
            bindingChart.graphText.text = null
        } else {
            // The change runs from the oldest plotted row to the newest; with 100 first and 110
            // last, formatChange receives (100, 110).
            val startValue = timeSeries.first().value
            val endValue = timeSeries.last().value
            val change = changeStyler.formatChange(startValue, endValue)

            bindingChart.priceText.text = formatValue(
                endValue,
                selectedMetric.formatStyle
            )
            bindingChart.percentChangeText.text = change.percentChange
            bindingChart.percentChangeText.setTextColor(change.color)
            bindingChart.trendArrowImage.setImageDrawable(change.arrow)
            bindingChart.graphText.text = this.resources.getString(
                R.string.chart_x_axis_label,
                chartControls.selectedControl.frequency.label,
                "Rates"
            )
        }
    }

    fun showAssetDetails() {
        bindingChart.titleText.text = asset.name
        bindingChart.iconImage.loadIcon(asset, R.mipmap.generic)
    }

    fun updateFavoriteIcon() {
        if (userSettings.currencyFavorites.contains(asset.symbol)) {
            (bindingTable.detailChartBox as ImageView).setImageResource(R.drawable.ic_round_star_24)
            (bindingTable.detailChartBox as ImageView).imageTintList = ColorStateList.valueOf(
                getColor(R.color.favoriteSelected)
            )
        } else {
            (bindingTable.detailChartBox as ImageView).setImageResource(R.drawable.ic_round_star_border_24)
            (bindingTable.detailChartBox as ImageView).imageTintList = ColorStateList.valueOf(
                getColor(R.color.favoriteUnselected)
            )
        }
    }

    fun loadMetricHistory(
        metric: MetricType,
        frequency: Frequency
    ) {
        // No separator is placed between the two parts of the key.
        val historyKey = metric.metricId + frequency.apiValue

        // A pair already in flight is skipped; the flag is cleared only when its callback runs, so
        // a request whose callback never arrives blocks later loads for that pair.
        if (pendingHistoryLoads.getOrDefault(historyKey, false)) {
            return // already loading
        }

        pendingHistoryLoads[historyKey] = true

        // Fetches one row more than the longest active interval at this frequency; with counts 24
        // and 60 the limit is 61, and with no matching interval it is 10000.
        val limit = (chartControls.activeIntervals
            .filter { it.frequency == frequency }
            .maxOfOrNull { it.count }
            ?: 9999) + 1

        // Redraws when the load succeeded for the selected metric and frequency, prunes the stored
        // series to limit rows, hides the indicator once no requests remain, and then clears the
        // pending flag.
        val onHistoryUpdated: (Boolean, Int) -> Unit = { wasSuccessful, pending ->
            Log.i(logTag(), "metricUpdateCallback(): ${metric.metricId}: $frequency: history updated: $wasSuccessful")

            val selectedControl = chartControls.selectedControl

            if (
                wasSuccessful
                && metric.metricId == selectedMetric.metricId
                && selectedControl.frequency == frequency
            ) {
                // A zoomed or panned chart is left untouched, so new data does not reset the
                // user's view.
                val viewPortHandler = chart.chart.viewPortHandler
                if (viewPortHandler.isFullyZoomedOutX && viewPortHandler.isFullyZoomedOutY) {
                    updateHeader()
                    refreshChart()
                }
            }

            asset.seriesFor(metric.metricId, frequency).prune(limit)

            if (pending == 0) {
                updateLoadingIndicator()
            }

            pendingHistoryLoads[historyKey] = false
        }

        // When the series already holds rows, start_time is the latest stored timestamp, so only
        // newer rows are requested; otherwise it goes back frequency.millis × limit, e.g. 61 hours
        // for an hourly limit of 61.
        val lastTimestamp = asset.seriesFor(metric.metricId, frequency).latestKey()
        val last = lastTimestamp?.let { formatDate(it) }
        val full = formatDate(System.currentTimeMillis() - frequency.millis * limit)
        // The end time is the current moment, formatted in UTC.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).setUtc().format(System.currentTimeMillis())
        Log.d(metricsLoader.logTag(), "updateMetricHistory: frequency: ${frequency.apiValue}, last: $last, full: $full, now: $now")

        // The asset symbol is lowercased, and limit is sent as the page size, so one page can hold
        // the whole window.
        val url = "https://api.velvitra.io/v4/timeseries/asset-metrics?assets=%s&metrics=%s&frequency=%s&page_size=%s&api_key=%s".format(
            asset.symbol.lowercase(Locale.US),
            metric.metricId,
            frequency.apiValue,
            limit,
            "YOUR_API_KEY"
        ) + "&start_time=%s&end_time=%s".format(last ?: full, now)

        // MetricHistoryUpdater stores the returned rows in the asset's series and then calls
        // onHistoryUpdated.
        metricsLoader.client.enqueueRequest(
            url,
            MetricHistoryUpdater(metricsLoader, metric.metricId, frequency, asset, onHistoryUpdated)
        )

        // Called after enqueueing, so the new request is counted and the indicator appears.
        updateLoadingIndicator()
    }

    fun refreshChart() {
        val currentSelection = chartControls.selectedControl
        // the default metric loads one extra row
        val limit = (if (selectedMetric.metricId == MetricRegistry.priceUsd.metricId) {
            1
        } else {
            0
        }) + currentSelection.count

        timeSeries = asset.recentSeries(
            selectedMetric.metricId,
            currentSelection.frequency,
            limit
        )

        Log.d(logTag(), "updateSelectedTimeSeries: ${timeSeries.size} rows: ${timeSeries.firstOrNull()} to ${timeSeries.lastOrNull()}")

        if (timeSeries.isEmpty()) {
            bindingChart.openText.text = null
            bindingChart.closeText.text = null
            bindingChart.lowText.text = null
            bindingChart.highText.text = null
        } else {
            val format = selectedMetric.formatStyle
            bindingChart.openText.text = formatValue(
                timeSeries.first().value,
                format,
            )
            bindingChart.closeText.text = formatValue(
                timeSeries.last().value,
                format,
            )
            // Low and high are the smallest and largest values in the window; open and close are
            // its first and last rows.
            bindingChart.lowText.text = timeSeries.minByOrNull { it.value }
                ?.let { formatValue(it.value, format) }
            bindingChart.highText.text = timeSeries.maxByOrNull { it.value }
                ?.let { formatValue(it.value, format) }
        }

        // Runs after timeSeries is replaced, so the header's price and change match the plotted
        // rows.
        updateHeader()
        chart.plotSeries(selectedMetric, timeSeries, currentSelection.frequency)
    }
}
