/*
 * Shows the crypto currency list with sortable column headers, a favorites filter and a search
 * bar, and keeps its data fresh while the screen is visible. onCreateView binds the views, and
 * onViewCreated builds the adapter and listeners, then loads the catalog from the cached file or
 * the bundled resource. onResume starts a shared timer whose ticks run UpdateRunnable on the UI
 * thread: a full catalog download at most hourly, otherwise price and history fetches. Every fetch
 * callback reports to onUpdateComplete, which clears loading only when the last pending callback
 * arrives. The isLoading flag lets a tick skip while a cycle is still running, and onPause stops
 * the timer.
 */
package app.currency

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.util.AtomicFile
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.snackbar.Snackbar
import io.velvitra.mobileapp.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import util.fragmentsIn
import util.applySnackbarStyle
import util.assetsVersionOf
import util.getStringOrNull
import util.isAppOutdated
import util.isPortrait
import util.readRawJson
import util.logTag
import util.readJsonFile
import util.setUtc
import util.sortFieldKey
import util.sortFieldName
import util.writeJsonFile
import app.crypto.AssetApi
import app.crypto.AssetCatalog
import app.crypto.Frequency
import app.crypto.ArrowDrawables
import app.crypto.UserSettings
import app.databinding.MainFragmentBinding
import app.databinding.MainToolbarBinding
import app.analytics.WidgetUpdater
import sorting.SortOrder
import org.json.JSONObject

/**
 * Depends on Android lifecycle order: userSettings, updater and recyclerViewAdapter are assigned
 * in onViewCreated, which runs before onResume reads them.
 */
class CurrencyListFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! below needs a live
     * view; callbacks that may arrive later use binding? or hasActiveFragment instead.
     */
    private var binding: MainFragmentBinding? = null

    lateinit var userSettings: UserSettings
    lateinit var recyclerViewAdapter: CryptoListAdapter
    private lateinit var updater: CurrencyUpdater

    /**
     * Created once per fragment instance in onViewCreated and reused when the view is recreated;
     * if it stays null, downloaded catalogs are not written to disk.
     */
    private var assetFile: AtomicFile? = null
    /**
     * Stamped at the start of each timer cycle and used for the elapsed time in the completion
     * log.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Zero at first, so the first tick computes max(HOUR - now + 0, 0) = 0, which is under 500,
     * and does a full refresh.
     */
    private var lastFullRefreshTime: Long = 0
    /**
     * Shared between UpdateRunnable and setLoading; while it is true, timer ticks do nothing.
     */
    private var isLoading: Boolean = false
    /**
     * Version of the catalog now in use; a download whose version equals it is not re-applied.
     */
    @JvmField var assetVersion: String = "0.0.0"

    /**
     * Lazy so requireContext is called only when the first sort arrow is drawn, by which point the
     * fragment is attached.
     */
    val sortArrows: Lazy<ArrowDrawables> = lazy { ArrowDrawables(requireContext()) }

    companion object {
        /**
         * Lives in the companion, so one timer is shared by all instances; onResume cancels the
         * old one before replacing it.
         */
        var updateTimer: Timer? = null

        fun onUpdateComplete(fragment: CurrencyListFragment, success: Boolean, remaining: Int) {
            // Callbacks pass how many are still pending, so only the final one (remaining 0 or
            // less) updates the UI; earlier ones are ignored.
            if (remaining <= 0) {
                fragment.setLoading(false)
                if (success) {
                    fragment.recyclerViewAdapter.refreshAll()
                } else if (fragment.context != null) {
                    val message = fragment.getString(R.string.currency_network_error)
                    Log.i(fragment.logTag(), "showMessage: $message")
                    runCatching {
                        // Exits quietly when the view has already been destroyed.
                        val root = fragment.binding?.root ?: return@runCatching
                        root.bringToFront()
                        val snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG)
                        snackbar.applySnackbarStyle()
                        snackbar.show()
                    }.exceptionOrNull()?.let { e ->
                        Log.e(fragment.logTag(), "Unable to showMessage: ${e.localizedMessage}")
                    }
                } else {
                    Log.e(fragment.logTag(), "Unable to notify user about real-time price update failure")
                }
                Log.i(
                    fragment.logTag(),
                    "Update complete: success = $success, ${System.currentTimeMillis() - fragment.lastUpdateTime}ms"
                )
            }
        }

        /**
         * Posted through runOnUiThread, so the isLoading check and its update always run on the
         * main thread.
         */
        class UpdateRunnable(private val fragment: CurrencyListFragment) : Runnable {
            override fun run() {
                if (fragment.isLoading) {
                    Log.i(fragment.logTag(), "Skipping runUpdate()")
                    return
                }
                fragment.setLoading(true)

                fragment.lastUpdateTime = System.currentTimeMillis()

                // Worked example: if the last full refresh began 3,599,600 ms ago, 3,600,000 -
                // 3,599,600 = 400, which is under 500, so this tick refreshes fully; if it began
                // 30 minutes ago, 1,800,000 ms remain and a partial update runs.
                val timeUntilFullRefresh =
                    maxOf(DateUtils.HOUR_IN_MILLIS - fragment.lastUpdateTime + fragment.lastFullRefreshTime, 0L)
                val fullRefresh =
                    timeUntilFullRefresh < 500 || AssetRegistry.assetMap.isEmpty()

                Log.i(
                    fragment.logTag(),
                    "runUpdate(): fullRefresh = $fullRefresh (next full refresh in ${timeUntilFullRefresh / 1000} seconds)"
                )

                if (fullRefresh) {
                    // Recorded before the download starts, so the next hour counts from this tick.
                    fragment.lastFullRefreshTime = fragment.lastUpdateTime
                    fragment.updateAssetMaster()

                    for (asset in AssetRegistry.assets) {
                        // Only assets with neither a current nor a previous price get an icon fetch here.
                        if (asset.priceUsd == null && asset.previousPriceUsd == null) {
                            fragment.updater.fetchIcon(
                                asset.iconFilename, AssetBitmapCallback(
                                    asset, fragment
                                )
                            )
                        }
                    }
                } else {
                    // Partial cycle: current and day-old prices, then market cap refresh only for
                    // assets that lack a value.
                    fragment.fetchRecentHistory()
                    fragment.updateCurrencyPrices(false)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are looked up one by one instead of with a generated inflate call, so a missing ID
        // can be reported by name.
        val view = inflater.inflate(R.layout.fragment_currency_list, container, false)
        // Bind all views; the first missing one ends the search with its ID
        val missingId = run {
            val coordinatorLayout =
                ViewBindings.findChildViewById<CoordinatorLayout>(view, R.id.coordinator_layout)
                    ?: return@run R.id.coordinator_layout
            val favoriteHeaderImageView =
                ViewBindings.findChildViewById<ImageView>(view, R.id.favorite_header_imageView)
                    ?: return@run R.id.favorite_header_imageView
            val headerLayout =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.header_layout)
                    ?: return@run R.id.header_layout
            val itemRecyclerView =
                ViewBindings.findChildViewById<RecyclerView>(view, R.id.item_recyclerView)
                    ?: return@run R.id.item_recyclerView
            val mainHeaderView =
                ViewBindings.findChildViewById<View>(view, R.id.main_header)
                    ?: return@run R.id.main_header
            // The header is an included layout, so its own binding is built from the found view.
            val mainHeader = MainToolbarBinding.bind(mainHeaderView)
            val mainSwipeRefreshLayout =
                ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.main_swipeRefreshLayout)
                    ?: return@run R.id.main_swipeRefreshLayout
            val mainWindowLayout =
                ViewBindings.findChildViewById<RelativeLayout>(view, R.id.main_window_layout)
                    ?: return@run R.id.main_window_layout
            val marketCapHeaderTextView =
                ViewBindings.findChildViewById<TextView>(view, R.id.market_cap_header_textView)
                    ?: return@run R.id.market_cap_header_textView
            val noDataDialogTextView =
                ViewBindings.findChildViewById<TextView>(view, R.id.no_data_dialog_textView)
                    ?: return@run R.id.no_data_dialog_textView
            val priceChangeHeaderTextView =
                ViewBindings.findChildViewById<TextView>(view, R.id.price_change_header_textView)
                    ?: return@run R.id.price_change_header_textView
            val symbolHeaderLayout =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.symbol_header_layout)
                    ?: return@run R.id.symbol_header_layout
            val symbolHeaderTextView =
                ViewBindings.findChildViewById<TextView>(view, R.id.symbol_header_textView)
                    ?: return@run R.id.symbol_header_textView
            // The root is cast to LinearLayout; a root of any other type throws ClassCastException
            // here.
            binding = MainFragmentBinding(
                view as LinearLayout, coordinatorLayout, favoriteHeaderImageView,
                headerLayout, itemRecyclerView, mainHeader, mainSwipeRefreshLayout, mainWindowLayout,
                marketCapHeaderTextView, noDataDialogTextView, priceChangeHeaderTextView,
                symbolHeaderLayout, symbolHeaderTextView
            )
            // run is inline, so this return leaves onCreateView; the throw below is reached only
            // when a lookup returned a missing ID.
            return binding!!.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view be collected; later callbacks then see null and skip
        // UI work.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        Log.i(logTag(), "onPause: Cancelling fixedRateTimer")

        // Cancelling stops further ticks; the field still holds the cancelled timer until onResume
        // replaces it.
        updateTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        Log.i(logTag(), "Configuring fixedRateTimer(delay=0, period=15000)")

        // Cancelling first keeps a single schedule even if onResume runs twice; delay 0 makes the
        // first update run right away.
        updateTimer?.cancel()
        val timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread; when the fragment is detached,
                // activity is null and the tick is dropped.
                activity?.runOnUiThread(UpdateRunnable(this@CurrencyListFragment))
            }
        }, 0, 15_000)
        updateTimer = timer

        // Favorites may have changed while paused, so the list and its empty message are rebuilt
        // on every resume.
        recyclerViewAdapter.reloadFavorites()
        updateFavoritesEmptyState()
        refreshSortHeaders()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both must be created here, before onResume, refreshSortHeaders and the listeners below
        // use them.
        userSettings = UserSettings(activity as Context)
        updater = CurrencyUpdater(requireActivity())

        binding!!.mainHeader.menuImage.setOnClickListener(ActionClickListener(
            this,
            1
        ))

        binding!!.itemRecyclerView?.also { recyclerView ->
            recyclerViewAdapter = CryptoListAdapter(
                requireActivity(),
                userSettings.currencyMarketCap,
                userSettings.priceSource,
                this.userSettings.currencyFavorites
            )
            recyclerView.layoutManager = LinearLayoutManager(requireActivity())
            recyclerView.adapter = recyclerViewAdapter

            recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))

            // Swipe gestures on rows are handled by FavoriteSwipeCallback through ItemTouchHelper.
            FavoriteSwipeCallback(this).also { callback ->
                ItemTouchHelper(callback).also { helper ->
                    helper.attachToRecyclerView(recyclerView)
                }
            }

            recyclerViewAdapter.refreshAll()
        }

        val searchView = binding!!.mainHeader.searchView
        // Starts with the logo shown and the search field hidden.
        setSearchBarVisible(false)
        binding!!.mainHeader.searchIcon.setOnClickListener(ActionClickListener(
            this,
            0
        ))
        searchView.setOnCloseListener(SearchCloseListener(this))
        searchView.setOnQueryTextListener(SearchQueryListener(this))

        binding!!.favoriteHeaderImageView.setOnClickListener(FavoritesToggleListener(this, 0))

        binding!!.symbolHeaderLayout.setOnClickListener(ActionClickListener(
            this,
            2
        ))
        binding!!.marketCapHeaderTextView.setOnClickListener(FavoritesToggleListener(this, 1))
        binding!!.priceChangeHeaderTextView.setOnClickListener(ActionClickListener(
            this,
            3
        ))

        // Load sort values onto headers.
        refreshSortHeaders()

        // If running in landscape, set increased horizontal padding on all affected views
        if (!isPortrait()) {
            // Padding is added to the inflated values; each view creation inflates fresh layouts,
            // so it does not add up.
            for (layout in listOf<ViewGroup>(binding!!.headerLayout, binding!!.mainWindowLayout)) {
                val horizontalPadding =
                    resources.getDimension(R.dimen.landscape_horizontal_padding).toInt()
                layout.setPadding(
                    layout.paddingLeft + horizontalPadding,
                    layout.paddingTop,
                    layout.paddingRight + horizontalPadding,
                    layout.paddingBottom,
                )
            }
        }

        updateFavoriteIcon()

        if (assetFile == null && context != null) {
            assetFile = AtomicFile(File(requireContext().filesDir, "currencies.json"))
        }
        // A cached download is preferred; if the file is absent or unreadable, the bundled raw
        // catalog is used.
        val cache = assetFile?.readJsonFile()
        val currencies = cache ?: run {
            Log.i(logTag(), "Assets loaded from local resource")
            (activity as Context).readRawJson(R.raw.currencies)
        }
        // When neither source gives JSON, nothing is published and the list stays as it was.
        if (currencies != null) {
            process(currencies)
        }

        // Set the swipe refresh behavior
        binding!!.mainSwipeRefreshLayout.setOnRefreshListener {
            updateAssetMaster()
        }
    }

    /**
     * Parses assets and metric types, records the version, and publishes them to the shared
     * registries in the same order updateAssetMaster uses.
     */
    private fun process(json: JSONObject) {
        val assets = AssetApi.parseAssets(json)
        val metrics = AssetApi.parseMetricTypes(json)
        assetVersion = json.assetsVersionOf()
        Log.i(
            logTag(),
            "Assets loaded: ${assets.size} currencies, ${metrics.size} metrics ($assetVersion)"
        )
        AssetCatalog.assets = assets
        AssetRegistry.refreshAssets()
        MetricRegistry.updateMetrics(metrics)
        // The adapter is touched only while the view exists.
        if (hasActiveFragment()) {
            recyclerViewAdapter.refreshAll()
            updateFavoritesEmptyState()
        }
    }

    /**
     * INVISIBLE keeps the space reserved, so the search field and the logo swap in place; returns
     * the requested state.
     */
    fun setSearchBarVisible(makeVisible: Boolean): Boolean
    {
        Log.i(logTag(), "Search Bar Status Change: $makeVisible")
        binding!!.mainHeader.searchView.visibility = if (makeVisible) View.VISIBLE else View.INVISIBLE
        binding!!.mainHeader.logoLayout.visibility = if (makeVisible) View.INVISIBLE else View.VISIBLE
        if (makeVisible) {
            // Expands the search field so it is open as soon as it appears.
            binding!!.mainHeader.searchView.isIconified = false
        }
        return makeVisible
    }

    /**
     * The message shows only in favorites mode with no rows; otherwise it is hidden and its text
     * cleared.
     */
    fun updateFavoritesEmptyState()
    {
        if (userSettings.isShowFavorites && recyclerViewAdapter.itemCount == 0)
        {
            binding!!.noDataDialogTextView.visibility = View.VISIBLE
            binding!!.noDataDialogTextView.text = getString(R.string.no_favorites_selected)
        }
        else
        {
            binding!!.noDataDialogTextView.visibility = View.GONE
            binding!!.noDataDialogTextView.text = null
        }
    }

    /**
     * False when the view is gone, when the fragment has no activity, or when no
     * CurrencyListFragment is found among the activity's fragments.
     */
    fun hasActiveFragment(): Boolean {
        return binding != null
                && activity?.run { fragmentsIn.filterIsInstance<CurrencyListFragment>().isNotEmpty() } ?: false
    }

    /**
     * Uses safe calls, so it may run after the view is destroyed; it only turns the swipe spinner
     * off, never on.
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        binding?.mainHeader?.progressIndicator?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        if (!loading) {
            binding?.mainSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Downloads the catalog, enforces the minimum app version, publishes a changed catalog, then
     * forces a price and history refresh.
     */
    fun updateAssetMaster() {
        Log.i(logTag(), "updateAssetMaster() called")
        setLoading(true)
        updater.client.enqueueRequest(
            "https://mobile-backend.example/v1/json/currencies.json?app-version=android-2.2.3",
            JsonDownloadCallback(updater) { catalog: JSONObject?, pending: Int ->
                val minAppVersion = catalog?.getStringOrNull("minAppVersion") ?: "0.0.0"
                val assets = AssetApi.parseAssets(catalog)
                val metrics = AssetApi.parseMetricTypes(catalog)
                // When the app is too old, no catalog or prices are applied; the dialog cannot be
                // dismissed except by OK, which closes the activity.
                if (isAppOutdated(minAppVersion)) {
                    if (hasActiveFragment()) {
                        // If fragment is still active:
                        //   1) show dialog to inform user
                        //   2) hide progressIndicator
                        activity?.also {
                            val builder = AlertDialog.Builder(it)
                            builder.setMessage(R.string.upgrade_required)
                            builder.setCancelable(false)
                            builder.setPositiveButton("OK") { _, _ -> it.finish() }
                            builder.show()
                        }
                        // In this branch only the progress view is hidden; setLoading is not
                        // called.
                        binding!!.mainHeader.progressIndicator.visibility = View.INVISIBLE
                    } else {
                        // If fragment is not active, inform user instead by logging to stderr
                        Log.e(logTag(), "minAppVersion not satisfied but unable to inform user!")
                        // pending counts the callbacks still to come. Loading is cleared only when
                        // the last one arrives.
                        if (pending < 1) { // If this is the last call to the completion handler, update UI
                            setLoading(false)
                        }
                    }
                } else {
                    // Stop the loading indicators once the last callback arrives
                    if (pending < 1) {
                        setLoading(false)
                    }

                    // The current catalog is kept unless the download is non-null and both parsed
                    // lists are non-empty.
                    if (catalog != null && assets.isNotEmpty() && metrics.isNotEmpty()) {
                        val version = catalog.assetsVersionOf()
                        // An equal version skips the file write and republishing.
                        if (version != assetVersion) {
                            Log.i(
                                logTag(),
                                "Assets updated: ${assets.size} currencies, ${metrics.size} metrics ($assetVersion -> ${version})"
                            )
                            assetVersion = version
                            // Saved so the next onViewCreated starts from this catalog instead of
                            // the bundled one.
                            assetFile?.also { file ->
                                file.writeJsonFile(catalog)
                            }
                            AssetCatalog.assets = assets
                            AssetRegistry.refreshAssets()
                            MetricRegistry.updateMetrics(metrics)
                            if (hasActiveFragment()) {
                                recyclerViewAdapter.refreshAll()
                                updateFavoritesEmptyState()
                            }
                        }
                    }
                    // Runs after every successful version check, whether or not the catalog
                    // changed.
                    updateCurrencyPrices(true)
                    fetchRecentHistory()
                }
            }
        )
    }

    fun updateFavoriteIcon() {
        // Returns early when detached, so binding!! below is reached only with a context.
        context ?: return

        val binding = binding!!

        if (userSettings.isShowFavorites) {
            binding.favoriteHeaderImageView.setImageResource(R.drawable.ic_round_star_24)
        } else {
            binding.favoriteHeaderImageView.setImageResource(R.drawable.ic_round_star_border_24)
        }
    }

    /**
     * Non-forced example: an asset whose latestMetrics has no entry, or a null value, for the
     * selected market cap key is refreshed; forced, every asset is.
     */
    fun updateCurrencyPrices(forceUpdate: Boolean) {
        // Refresh assets missing a market cap value, or all of them when forced.
        val missingAssets = AssetRegistry.assets.filter { asset ->
            forceUpdate
                    || asset.latestMetrics[userSettings.currencyMarketCap]?.value == null
        }
        for (asset in missingAssets) {
            // Set for each asset; with no matching assets, loading is left as it was.
            setLoading(true)
            updater.refreshAsset(asset) { success: Boolean, pending: Int ->
                if (success)
                    // Only the changed row is redrawn; each result then reports to
                    // onUpdateComplete with its pending count.
                    recyclerViewAdapter.refreshItem(asset.symbol)
                onUpdateComplete(
                    this,
                    success,
                    pending
                )
            }
        }
    }

    /**
     * Starts two fetches: current prices handled by CurrentPriceHandler and, with an end_time one
     * Frequency.DAY back, earlier prices handled by AssetValueSetter.
     */
    fun fetchRecentHistory() {
        setLoading(true)
        updater.fetchData("", { success: Boolean, pending: Int ->
            onUpdateComplete(
                this,
                success,
                pending
            )
        }, CurrentPriceHandler)
        val frequency = Frequency.DAY
        // End time is now minus the frequency's duration, formatted with a literal Z suffix and
        // Locale.US digits.
        val end = System.currentTimeMillis() - frequency.millis
        val endIsoShort = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.US
        ).setUtc().format(end)
        Log.d(updater.logTag(), "previous isoDate: $endIsoShort")
        updater.fetchData(
            "&end_time=%s".format(endIsoShort),
            { success: Boolean, pending: Int ->
                onUpdateComplete(
                    this,
                    success,
                    pending
                )
            },
            AssetValueSetter
        )
        // Runs once both fetchData calls return, with only the context as input.
        context?.apply { WidgetUpdater.updateAll(this) }
    }

    fun updateSortBy(field: Int) {
        // Update sort settings.
        Log.d(logTag(), "updateSortBy called: ${sortFieldName(field)}")
        // Tapping the current sort field flips its direction; another field is stored and keeps
        // the stored direction.
        if (field == userSettings.currencySortField) {
            val ascending = !userSettings.isCurrencySortAscending
            userSettings.preferences.edit().putBoolean(userSettings.currencySortKey, ascending).apply()
        } else {
            userSettings.preferences.edit()
                .putString("currencySortField", sortFieldKey(field)).apply()
        }
        refreshSortHeaders()
    }

    /**
     * Syncs the adapter's metric, price source and sort settings with UserSettings, then redraws
     * header labels and arrows.
     */
    fun refreshSortHeaders() {
        Log.d(
            logTag(),
            "Sort Settings: field = ${sortFieldName(userSettings.currencySortField)}, ascending = ${userSettings.isCurrencySortAscending}"
        )
        // Check whether the market cap unit or the price source changed.
        recyclerViewAdapter.apply {
            val newMetric: String = userSettings.currencyMarketCap
            val newPriceSource: String = userSettings.priceSource
            var needsRefresh = false
            // Updates the adapter's metric and price source if they changed, refreshing once.
            if (metric != newMetric) {
                metric = newMetric
                needsRefresh = true
            }
            if (currency != newPriceSource) {
                currency = newPriceSource
                needsRefresh = true
            }
            if (needsRefresh) {
                refreshAll()
            }
        }

        // Refresh the sort settings regardless to clear older value.
        recyclerViewAdapter.apply {
            // Always applied and refreshed, so a changed sort takes effect even when the units
            // stayed the same.
            sortMode = userSettings.currencySortField
            ascending = userSettings.isCurrencySortAscending
            refreshAll()

            // Refresh header labels.
            val unitString = userSettings.marketCapLabels[userSettings.currencyMarketCap] ?: ""
            binding!!.marketCapHeaderTextView.text =
                resources.getString(R.string.currency_market_cap_header, unitString)
            val priceSourceString = userSettings.priceSourceLabels[userSettings.priceSource] ?: ""
            binding!!.priceChangeHeaderTextView.text =
                resources.getString(R.string.currency_price_header, priceSourceString)

            // Each header gets an arrow only when its mode is the current sort field.
            updateHeaderIcon(SortOrder.BY_SYMBOL.mode, binding!!.symbolHeaderTextView)
            updateHeaderIcon(SortOrder.BY_METRIC.mode, binding!!.marketCapHeaderTextView)
            updateHeaderIcon(SortOrder.BY_PRICE.mode, binding!!.priceChangeHeaderTextView)
        }
    }

    fun updateHeaderIcon(field: Int, view: TextView) {
        val icon = when (field) {
            // The when subject is compared with the stored sort field, so a match picks the up or
            // down arrow and any other field gets null, which clears the drawable.
            userSettings.currencySortField -> {
                sortArrows.value.let {
                    if (userSettings.isCurrencySortAscending) it.upArrow else it.downArrow
                }
            }
            else -> null
        }
        view.setCompoundDrawables(null, null, icon, null)
    }
}
