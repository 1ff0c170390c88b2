package io.velvitra.mobileapp.currencies

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.l_2
import binding.MetricsTableBinding
import core.ChangeStyler
import app.crypto.CryptoAsset
import app.crypto.Frequency
import core.Metric
import app.crypto.MetricChart
import core.TimeSeries
import app.crypto.UserSettings
import app.databinding.BackToolbarBinding
import databinding.ChartBoxBinding
import app.currency.AssetRegistry
import app.currency.AssetRowsProvider
import app.currency.ChartControls
import app.currency.ChartIntervalCallback
import app.currency.MetricHistoryUpdater
import detail.Metrics
import detail.MetricsAdapter
import detail.MetricsLoader
import io.velvitra.mobileapp.R
import layout.WideDetailBinding
import util.TAG
import util.formatTimestamp
import util.formatValue
import util.isWideLayout
import util.loadAssetIcon
import util.utc
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class CurrencyDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * Held in the companion object so the chosen metric and range outlive recreation of this
         * activity; they are shared by every instance and reset only on a fresh launch.
         */
        var settings: Metric = Metrics.defaultMetric
        var selectedIndex = 0
    }

    private lateinit var asset: CryptoAsset
    private lateinit var bindingHeader: BackToolbarBinding
    private lateinit var bindingChart: ChartBoxBinding
    private lateinit var bindingTable: MetricsTableBinding
    private lateinit var chart: MetricChart
    private lateinit var chartControls: ChartControls

    private lateinit var userSettings: UserSettings
    private var metricsLoader = MetricsLoader(this)
    private var timeSeries = emptyList<TimeSeries.Point>()
    private val changeStyler = ChangeStyler(this)

    private var refreshTimer: Timer? = null
    private var lastRefreshMillis = System.currentTimeMillis()
    private var pendingHistoryLoads = LinkedHashMap<String, Boolean>()

    private lateinit var recyclerViewAdapter: MetricsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this.isWideLayout()) {
            val binding = WideDetailBinding.inflate(layoutInflater)
            bindingHeader = binding.detailHeader as BackToolbarBinding
            bindingChart = binding.detailChartBox as ChartBoxBinding
            bindingTable = binding.detailMetricsTable as MetricsTableBinding
            setContentView(binding.root)
        } else {
            val binding = MetricsTableBinding.inflate(layoutInflater)
            bindingHeader = binding.detailHeader as BackToolbarBinding
            bindingChart = binding.detailChartBox as ChartBoxBinding
            bindingTable = binding.detailMetricsTable as MetricsTableBinding
            setContentView(binding.root)
        }

        bindingHeader.backButton.setOnClickListener {
            finish()
        }

        userSettings = UserSettings(this)

        // With no saved state this is a fresh launch, so the selection goes back to the default.
        // After recreation, the values left in the companion object are kept.
        if (savedInstanceState == null) {
            Log.i(TAG(), "No Saved Instance: Setting controls to default")
            settings = Metrics.defaultMetric
            selectedIndex = 0
        }

        val assetSymbol = intent.getStringExtra("symbol")
        val selectedAsset = assetSymbol?.let { AssetRegistry.assetMap[it] }
        // A missing "symbol" extra or an unknown symbol ends the activity before any chart or
        // table setup runs.
        if (selectedAsset == null) {
            Log.e(TAG(), "Failure during asset setup")
            finish()
        } else {
            asset = selectedAsset

            chart = MetricChart(this, bindingChart.graphLineChart)
            chartControls = ChartControls(
                listOf(
                    bindingChart.rangeButton1,
                    bindingChart.rangeButton2,
                    bindingChart.rangeButton3,
                    bindingChart.rangeButton4,
                    bindingChart.rangeButton5,
                    bindingChart.rangeButton6
                ),
                ContextCompat.getDrawable(this, R.drawable.segmented_button_selected)
                    ?: error("Unable to load segmented control background!"),
                ContextCompat.getDrawable(this, R.drawable.segmented_button_unselected)
                    ?: error("Unable to load segmented control background!"),
                ChartIntervalCallback(this)
            )

            Log.i(TAG(), "setupChartControls: ${settings.name}, ${selectedIndex}")
            chartControls.select(
                settings,
                selectedIndex
            )

            // Loads the default metric at all four frequencies up front, so switching range has
            // data ready. Repeat requests are dropped by pendingHistoryLoads.
            loadMetricHistory(Metrics.defaultMetric, Frequency.SECOND)
            loadMetricHistory(Metrics.defaultMetric, Frequency.MINUTE)
            loadMetricHistory(Metrics.defaultMetric, Frequency.HOUR)
            loadMetricHistory(Metrics.defaultMetric, Frequency.DAY)

            showAssetDetails()

            // Setup data table
            (bindingTable.detailHeader as TextView).text = "${asset.type.uppercase(Locale.US)} ASSET TYPE"
            // Rows ask for history at HOUR frequency only, whatever range is selected.
            recyclerViewAdapter = MetricsAdapter(
                this,
                Metrics.metricsById,
                settings.id,
                AssetRowsProvider(this),
                { metric ->
                    loadMetricHistory(metric, Frequency.HOUR)
                }
            )
            (bindingTable.detailMetricsTable as RecyclerView).layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
            (bindingTable.detailMetricsTable as RecyclerView).adapter = recyclerViewAdapter
            (bindingTable.detailMetricsTable as RecyclerView).addItemDecoration(
                l_2(this)
            )

            // disable row flash animation
            (bindingTable.detailMetricsTable as RecyclerView).itemAnimator?.apply {
                // Zero durations stop rows from animating when the 15-second refresh rebinds them.
                changeDuration = 0L
                moveDuration = 0L
                addDuration = 0L
                removeDuration = 0L
            }

            updateHeader()
            refreshChart()
            updateFavoriteIcon()

            (bindingTable.detailChartBox as ImageView).setOnClickListener { btn ->
                run {
                    this.userSettings.toggleFavorite(this.asset)
                    updateFavoriteIcon()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The icon is fetched only when there is neither a bundled resource nor an already loaded
        // image.
        if (asset.iconResId == null && asset.icon == null) {
            metricsLoader.loadIcon(asset.iconFilename, AssetRowsProvider(this))
        }

        Log.i(TAG(), "onResume: starting refreshTimer")
        // The first run is immediate (delay 0), then one every 15000 ms. TimerTask runs off the
        // main thread, so the work is posted to the UI thread. A new Timer is made on each resume
        // because a cancelled one cannot be rescheduled.
        refreshTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    this@CurrencyDetailActivity.runOnUiThread(MetricsRefreshRunnable(this@CurrencyDetailActivity))
                }
            }, 0, 15000)
        }
    }

    override fun onPause() {
        Log.i(TAG(), "onPause: cancelling refreshTimer")
        super.onPause()
        // Cancelling stops all refreshes while paused; onResume starts a fresh timer.
        refreshTimer?.cancel()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshMetrics() {
        // Chart history is refreshed on every tick. Asset metrics refresh only once
        // lastRefreshMillis is over 3,600,000 ms (1 hour) old. That clock starts at creation, so
        // the first such refresh comes an hour in. A failed refresh leaves the time unchanged, so
        // the next tick retries.
        loadMetricHistory(settings, chartControls.selected().frequency)

        if (lastRefreshMillis < System.currentTimeMillis() - (60 * 60 * 1000)) {
            metricsLoader.refreshAssetMetrics(asset) { wasSuccessful, count ->
                if (wasSuccessful) {
                    Log.i(TAG(), "Metrics refreshed as of ${asset.latestMetrics}")

                    recyclerViewAdapter.rows = recyclerViewAdapter.rowsProvider.rows()
                    recyclerViewAdapter.notifyDataSetChanged()
                    lastRefreshMillis = System.currentTimeMillis()
                } else {
                    Log.e(TAG(), "Asset metrics refresh failed")
                }
            }
        }
    }

    fun updateLoadingIndicator() {
        // The spinner shows while the client has any request outstanding.
        bindingHeader.loadingIndicator.visibility = if (metricsLoader.client.pendingCount() > 0) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    fun updateHeader() {
        bindingChart.metricNameTextView.text = settings.name
        if (timeSeries.isEmpty()) {
            bindingChart.currentValueTextView.text = null
            bindingChart.changeTextView.text = null
            bindingChart.changeImageView.setImageResource(0)
            bindingChart.xAxisLabelTextView.text = null
        } else {
            val startValue = timeSeries.first().value
            val endValue = timeSeries.last().value
            // The change runs from the first to the last point of the shown window, not from the
            // previous close.
            val change = changeStyler.style(startValue, endValue)

            bindingChart.currentValueTextView.text = formatValue(
                endValue,
                settings.format
            )
            bindingChart.changeTextView.text = change.text
            bindingChart.changeTextView.setTextColor(change.color)
            bindingChart.changeImageView.setImageDrawable(change.icon)
            bindingChart.xAxisLabelTextView.text = this.resources.getString(
                R.string.chart_x_axis_label,
                chartControls.selected().frequency.label,
                "Rates"
            )
        }
    }

    fun showAssetDetails() {
        bindingChart.assetNameTextView.text = asset.name
        loadAssetIcon(bindingChart.iconImageView, asset, R.mipmap.generic)
    }

    fun updateFavoriteIcon() {
        if (userSettings.favorites().contains(asset.id)) {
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
        metricId: Metric,
        frequency: Frequency
    ) {
        // Metric id and frequency value are joined as one key, e.g. "M" + "F" gives "MF", so each
        // pair has at most one load in flight.
        val historyKey = metricId.id + frequency.apiValue

        if (pendingHistoryLoads.getOrDefault(historyKey, false)) {
            return // already loading
        }

        // Cleared at the end of the callback, on success or failure alike.
        pendingHistoryLoads[historyKey] = true

        // Fetch one more point than the largest range using this frequency. Counts 24 and 168 at
        // HOUR give 169; with no matching option the limit is 10000.
        val limit = (chartControls.options
            .filter { it.frequency == frequency }
            .maxOfOrNull { it.count }
            ?: 9999) + 1

        // The header and chart are redrawn only when the finished load is for the metric and
        // frequency on screen.
        val onHistoryUpdated: (Boolean, Int) -> Unit = { wasSuccessful, count ->
            Log.i(TAG(), "metricUpdateCallback(): ${metricId.id}: $frequency: history updated: $wasSuccessful")

            val selectedTimeSelection = chartControls.selected()

            if (
                wasSuccessful
                && metricId.id == settings.id
                && selectedTimeSelection.frequency == frequency
            ) {
                val viewPortHandler = chart.lineChart.x
                if (viewPortHandler.b() && viewPortHandler.c()) {
                    updateHeader()
                    refreshChart()
                }
            }

            asset.history(metricId.id, frequency).updateLimit(limit)

            if (count == 0) {
                updateLoadingIndicator()
            }

            pendingHistoryLoads[historyKey] = false
        }

        // Loads are incremental: they start at the newest stored point, or else a full window
        // back. HOUR with limit 169 starts 169 hours before now.
        val lastTimestamp = asset.history(metricId.id, frequency).lastTimestamp()
        val last = lastTimestamp?.let { formatTimestamp(it) }
        val full = formatTimestamp(System.currentTimeMillis() - frequency.millis * limit)
        // The end time is the current time in UTC, matching the 'Z' suffix.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).utc().format(System.currentTimeMillis())
        Log.d(metricsLoader.TAG(), "updateMetricHistory: frequency: ${frequency.apiValue}, last: $last, full: $full, now: $now")

        val url = "https://api.velvitra.io/v4/timeseries/asset-metrics?assets=%s&metrics=%s&frequency=%s&page_size=%s&api_key=%s".format(
            asset.id.lowercase(Locale.US),
            metricId.id,
            frequency.apiValue,
            limit,
            "YOUR_API_KEY"
        ) + "&start_time=%s&end_time=%s".format(last ?: full, now)

        metricsLoader.client.get(
            url,
            MetricHistoryUpdater(metricsLoader, metricId.id, frequency, asset, onHistoryUpdated)
        )

        // Run after queuing the request so the new pending request counts.
        updateLoadingIndicator()
    }

    fun refreshChart() {
        val currentSelection = chartControls.selected()
        // the default metric loads one extra row
        val limit = (if (settings.id == Metrics.defaultMetric.id) {
            1
        } else {
            0
        }) + currentSelection.count

        timeSeries = asset.timeSeries(
            settings.id,
            currentSelection.frequency,
            limit
        )

        Log.d(TAG(), "updateSelectedTimeSeries: ${timeSeries.size} rows: ${timeSeries.firstOrNull()} to ${timeSeries.lastOrNull()}")

        if (timeSeries.isEmpty()) {
            bindingChart.startValueTextView.text = null
            bindingChart.endValueTextView.text = null
            bindingChart.minValueTextView.text = null
            bindingChart.maxValueTextView.text = null
        } else {
            val format = settings.format
            bindingChart.startValueTextView.text = formatValue(
                timeSeries.first().value,
                format,
            )
            bindingChart.endValueTextView.text = formatValue(
                timeSeries.last().value,
                format,
            )
            // Min and max come from values within the window, not from its end points.
            bindingChart.minValueTextView.text = timeSeries.minByOrNull { it.value }
                ?.let { formatValue(it.value, format) }
            bindingChart.maxValueTextView.text = timeSeries.maxByOrNull { it.value }
                ?.let { formatValue(it.value, format) }
        }

        updateHeader()
        chart.update(settings, timeSeries, currentSelection.frequency)
    }
}
