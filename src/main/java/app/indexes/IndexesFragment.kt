/*
 * Shows a list of index assets and keeps their prices current while the screen is resumed.
 * onCreateView binds the layout, and onViewCreated wires the header, search and sort controls. It
 * also loads the asset catalog from the saved JSON file, or else the bundled raw resource, into
 * AssetCatalog, MetricRegistry and AssetRegistry. A shared timer posts UpdateRunnable to the UI
 * thread every 15 seconds. Each run either downloads the asset master and then refreshes prices,
 * or only refreshes prices, with isUpdating (set through setLoading) keeping runs from
 * overlapping.
 */
package app.indexes

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.AtomicFile
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.WidgetUpdater
import app.currency.AssetValueSetter
import app.currency.SwipeRefreshListener
import app.crypto.ArrowDrawables
import app.crypto.AssetApi
import app.crypto.AssetCatalog
import app.crypto.DialogClickListener
import app.crypto.Frequency
import app.crypto.UserSettings
import util.isAppOutdated
import util.isPortrait
import util.applySnackbarStyle
import util.assetsVersionOf
import util.fragmentsIn
import util.getStringOrNull
import util.logTag
import util.readJsonFile
import util.readRawJson
import util.setUtc
import util.sortFieldKey
import util.sortFieldName
import util.writeJsonFile
import app.databinding.AssetItemBinding
import app.databinding.MainToolbarBinding
import com.google.android.material.snackbar.Snackbar
import io.velvitra.mobileapp.R
import sorting.SortOrder
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class IndexesFragment : Fragment() {

    companion object {

        /**
         * Lives in the companion, so one timer is shared by every instance; onResume cancels any
         * earlier timer before storing the new one, and onPause cancels it.
         */
        @JvmField
        var refreshTimer: Timer? = null

        /**
         * Both price callbacks of refreshIndexes land here. While pending is above zero it returns
         * without changes, so loading ends only on the call that reports nothing pending; e.g.
         * pending 1 returns early, then pending 0 clears loading and refreshes or reports.
         */
        private fun onUpdateFinished(fragment: IndexesFragment, success: Boolean, pending: Int) {
            Log.d(fragment.logTag, "updateCallback reached with ($success, $pending)")

            if (pending > 0) {
                return
            }

            fragment.setLoading(false)

            if (success) {
                fragment.recyclerViewAdapter.refresh()
            } else if (fragment.context != null) {
                val message = fragment.getString(R.string.index_network_error)
                Log.i(fragment.logTag, "showMessage: $message")
                // runCatching is inline, so the returns below leave onUpdateFinished itself: with
                // no binding (view destroyed) nothing is shown or logged, while exceptions from
                // building the Snackbar are only logged.
                runCatching {
                    val binding = fragment.binding ?: return
                    val coordinatorLayout = binding.coordinatorLayout ?: return
                    coordinatorLayout.bringToFront()
                    val snack = Snackbar.make(
                        coordinatorLayout, message,
                        Snackbar.LENGTH_LONG
                    )
                    snack.applySnackbarStyle()
                    snack.show()
                }.exceptionOrNull()?.let {
                    Log.e(fragment.logTag, "updateCallback: Unable to showMessage: " + it.localizedMessage)
                }
            } else {
                Log.e(fragment.logTag, "Unable to notify user about real-time index levels update failure")
            }
        }
    }

    /**
     * Lazy because requireContext throws before the fragment is attached; first read happens in
     * updateSortUi during onViewCreated.
     */
    private val sortDrawables by lazy { ArrowDrawables(requireContext()) }

    /**
     * Non-null only from onCreateView until onDestroyView; asynchronous callbacks that can outlive
     * the view must check it, as hasIndexFragmentInActivity does.
     */
    private var binding: AssetItemBinding? = null

    /**
     * Holds the downloaded catalog JSON across launches; created once per instance in
     * onViewCreated and rewritten in downloadAssetMaster only when the assets version changes.
     */
    private var assetFile: AtomicFile? = null
    /**
     * Compared with each downloaded catalog's version to decide whether to replace the catalog;
     * stays "0.0.0" until a file or raw resource has been parsed.
     */
    @JvmField
    var assetsVersion = "0.0.0"

    /**
     * Assigned in onViewCreated; recyclerViewAdapter only when itemRecyclerView is non-null, yet
     * updateSortUi reads it in every case.
     */
    private lateinit var updater: MarketDataLoader
    lateinit var recyclerViewAdapter: AssetListAdapter
    private lateinit var userSettings: UserSettings

    /**
     * Timestamps from System.currentTimeMillis; lastFullRefreshTime starts at 0, so the first
     * timer run always does a full refresh.
     */
    private var updateStartTime: Long = 0
    private var isUpdating = false
    private var lastRefreshTime: Long = 0
    private var lastFullRefreshTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_indexes_list, container, false)

        // reports which required view is missing from the layout
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Each lookup throws with the resource name when the view is absent, so a layout mismatch
        // fails here rather than later.
        val coordinatorLayout = root.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
            ?: throw missingView(R.id.coordinator_layout)
        val headerLayout = root.findViewById<LinearLayout>(R.id.header_layout)
            ?: throw missingView(R.id.header_layout)
        val recyclerView = root.findViewById<RecyclerView>(R.id.item_recyclerView)
            ?: throw missingView(R.id.item_recyclerView)
        val header = MainToolbarBinding.bind(
            root.findViewById<View>(R.id.main_header) ?: throw missingView(R.id.main_header)
        )
        val swipeRefreshLayout = root.findViewById<SwipeRefreshLayout>(R.id.main_swipeRefreshLayout)
            ?: throw missingView(R.id.main_swipeRefreshLayout)
        val mainWindowLayout = root.findViewById<RelativeLayout>(R.id.main_window_layout)
            ?: throw missingView(R.id.main_window_layout)
        val marketCapHeaderTextView = root.findViewById<TextView>(R.id.market_cap_header_textView)
            ?: throw missingView(R.id.market_cap_header_textView)
        val priceChangeHeaderTextView = root.findViewById<TextView>(R.id.price_change_header_textView)
            ?: throw missingView(R.id.price_change_header_textView)
        val symbolHeaderLayout = root.findViewById<LinearLayout>(R.id.symbol_header_layout)
            ?: throw missingView(R.id.symbol_header_layout)
        val symbolHeaderTextView = root.findViewById<TextView>(R.id.symbol_header_textView)
            ?: throw missingView(R.id.symbol_header_textView)

        // Casting root to LinearLayout throws ClassCastException if the layout's root element is
        // another type.
        val binding = AssetItemBinding(
            root as LinearLayout, coordinatorLayout, headerLayout, recyclerView, header, swipeRefreshLayout,
            mainWindowLayout, marketCapHeaderTextView, priceChangeHeaderTextView, symbolHeaderLayout, symbolHeaderTextView
        )
        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so callbacks arriving after this point find no binding.
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        Log.i(logTag, "onPause: Cancelling fixedRateTimer")
        refreshTimer?.cancel()
        super.onPause()
    }

    /**
     * A delay of 0 runs the first update at once on resume, then every 15000 ms at a fixed rate;
     * UpdateRunnable skips ticks that arrive while an update is still running.
     */
    override fun onResume() {
        val delayMillis = 0L
        val periodMillis = 15000L
        Log.i(logTag, "Configuring fixedRateTimer(delay=$delayMillis, period=$periodMillis)")
        refreshTimer?.cancel()
        Timer().also { timer ->
            timer.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's own thread, so view work is posted to the
                        // main thread; when the fragment has no activity the tick is dropped.
                        activity?.runOnUiThread(UpdateRunnable(this@IndexesFragment))
                    }
                },
                delayMillis,
                periodMillis
            )
        }.also { refreshTimer = it }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updater = MarketDataLoader(requireActivity())
        userSettings = UserSettings(requireActivity())

        binding!!.mainHeader.menuImage.setOnClickListener(SettingsButtonListener(this, 0))

        // The adapter gets an initial refresh so the list shows before any catalog load or price
        // update.
        binding!!.itemRecyclerView?.let { recyclerView ->
            recyclerViewAdapter = AssetListAdapter(requireActivity())
            recyclerView.layoutManager = LinearLayoutManager(requireActivity())
            recyclerView.adapter = recyclerViewAdapter
            recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
            recyclerViewAdapter.refresh()
        }

        val searchView = binding!!.mainHeader.searchView
        // The search view starts hidden behind the logo; the search icon listener shows it.
        setSearchBarVisible(visible = false)
        binding!!.mainHeader.searchIcon.setOnClickListener(SearchButtonListener(this, 0))
        searchView.setOnCloseListener(SearchCloseListener(this))
        searchView.setOnQueryTextListener(SearchQueryListener(this))

        // the market cap column is not shown
        binding!!.marketCapHeaderTextView.visibility = View.GONE

        binding!!.symbolHeaderLayout.setOnClickListener(SearchButtonListener(this, 1))
        binding!!.priceChangeHeaderTextView.setOnClickListener(SettingsButtonListener(this, 1))

        // Needs userSettings and recyclerViewAdapter, so it must stay after both are assigned
        // above.
        updateSortUi()

        // In landscape both side paddings of the header and main window grow by the same amount,
        // keeping existing padding; e.g. left 16 px plus a 24 px dimension gives 40 px.
        if (!isPortrait()) {
            for (group in listOf(binding!!.headerLayout as ViewGroup, binding!!.mainWindowLayout as ViewGroup)) {
                val px = resources.getDimension(R.dimen.landscape_horizontal_padding).toInt()
                group.setPadding(group.paddingLeft + px, group.paddingTop, group.paddingRight + px, group.paddingBottom)
            }
        }

        // Created only once, so a recreated view reuses the same file object.
        if (assetFile == null && context != null) {
            assetFile = AtomicFile(File(requireContext().filesDir, "indexes.json"))
        }

        // The saved file wins; only when it yields null is the catalog read from the bundled raw
        // resource.
        val data = assetFile?.readJsonFile() ?: run {
            Log.i(logTag, "Assets loaded from local resources")
            requireActivity().readRawJson(R.raw.indexes)
        }

        // With no data at all the registries keep whatever they already held.
        if (data != null) {
            val newAssets = AssetApi.parseIndexAssets(data)
            val newMetrics = AssetApi.parseMetricTypes(data)
            assetsVersion = data.assetsVersionOf()

            Log.i(logTag, "Assets loaded: ${newAssets.size} indexes, ${newMetrics.size} metrics ($assetsVersion)")
            AssetCatalog.indexAssets = newAssets
            MetricRegistry.setMetrics(newMetrics)
            AssetRegistry.refresh()

            if (hasIndexFragmentInActivity()) {
                recyclerViewAdapter.refresh()
            }
        }

        binding!!.mainSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshListener(this, 1))
    }

    /**
     * Swaps the search view and logo; INVISIBLE keeps their layout space. isIconified = false
     * expands the search field when shown. Returns the requested state unchanged.
     */
    fun setSearchBarVisible(visible: Boolean): Boolean {
        Log.i(logTag, "Search Bar Status Change: $visible")
        binding!!.mainHeader.searchView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding!!.mainHeader.logoLayout.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        if (visible) {
            binding!!.mainHeader.searchView.isIconified = false
        }
        return visible
    }

    /**
     * False once the view is destroyed; otherwise true when any IndexesFragment, not necessarily
     * this one, is among the activity's fragments.
     */
    private fun hasIndexFragmentInActivity(): Boolean {
        return if (binding != null) {
            activity?.fragmentsIn?.any { it is IndexesFragment } == true
        } else {
            false
        }
    }

    /**
     * The start time is taken only on a false-to-true change, so repeated setLoading(true) calls
     * don't reset it; e.g. start 1000 and stop 1800 logs "800ms". The swipe spinner is stopped
     * only when loading ends.
     */
    fun setLoading(isLoading: Boolean) {
        if (!this.isUpdating && isLoading) {
            this.updateStartTime = System.currentTimeMillis()
        }

        if (this.isUpdating && !isLoading) {
            Log.i(this.logTag, "Update complete: " + (System.currentTimeMillis() - this.updateStartTime) + "ms")
        }
        this.isUpdating = isLoading

        binding?.mainHeader?.progressIndicator?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE

        if (!isLoading) {
            binding?.mainSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Requests the asset master; the result callback checks the minimum app version, replaces the
     * catalog on a new version, requests missing icons, then calls refreshIndexes, so loading
     * normally continues into the price refresh.
     */
    fun downloadAssetMaster() {
        Log.d(logTag, "updateAssetMaster() called")

        this.setLoading(true)

        // A missing minAppVersion becomes "0.0.0", which is passed to isAppOutdated; parsing runs
        // even when data is null.
        val resultCallback = { data: JSONObject?, pending: Int ->
            val version = data?.getStringOrNull("minAppVersion") ?: "0.0.0"
            val newAssets = AssetApi.parseIndexAssets(data)
            val newMetrics = AssetApi.parseMetricTypes(data)

            if (isAppOutdated(version)) {
                // Shows a non-cancellable dialog whose OK button gets
                // DialogClickListener.FINISH_ACTIVITY. Only the progress indicator is hidden here;
                // isUpdating remains true, so later timer ticks return early.
                if (hasIndexFragmentInActivity()) {
                    activity?.let {
                        val builder = AlertDialog.Builder(it)
                        builder.setMessage(R.string.upgrade_required)
                            .setCancelable(false)
                            .setPositiveButton("OK", DialogClickListener(it, DialogClickListener.FINISH_ACTIVITY))
                        builder.create()
                        builder.show()
                    }
                    binding!!.mainHeader.progressIndicator.visibility = View.INVISIBLE
                } else {
                    Log.e(logTag, "minAppVersion not satisfied but unable to inform user!")
                    if (pending < 1) {
                        setLoading(false)
                    }
                }
            } else {
                if (pending < 1) {
                    setLoading(false)
                }
                // The catalog is replaced only when data, assets and metrics are all present and
                // the version differs; an equal version leaves memory and the saved file
                // unchanged.
                if (data != null && newAssets.isNotEmpty() && newMetrics.isNotEmpty()) {
                    val newAssetsVersion = data.assetsVersionOf()
                    if (newAssetsVersion != assetsVersion) {
                        Log.i(logTag, "Assets updated: ${newAssets.size} indexes, ${newMetrics.size} metrics ($assetsVersion -> $newAssetsVersion)")
                        assetsVersion = newAssetsVersion
                        assetFile?.writeJsonFile(data)
                        AssetCatalog.indexAssets = newAssets
                        MetricRegistry.setMetrics(newMetrics)
                        AssetRegistry.refresh()
                        if (hasIndexFragmentInActivity()) {
                            recyclerViewAdapter.refresh()
                        }
                    }
                }

                // Iterates over a copied list of the registry's values; assets that already have a
                // resource id or a loaded icon are skipped.
                for (asset in AssetRegistry.assetMap.values.toList()) {
                    if (asset.iconResId != null || asset.icon != null) {
                        continue
                    }
                    updater.loadBitmap(asset.iconFilename, AssetBitmapCallback(asset, this))
                }

                // Every non-outdated result ends with a price refresh, which sets loading again.
                this.refreshIndexes()
            }
        }

        val responseCallback = JsonResultCallback(updater, resultCallback)

        updater.httpClient.enqueueRequest("https://production-mobile-backend.example/v1/json/indexes.json?app-version=android-2.2.3", responseCallback)
    }

    /**
     * Requests prices for now and for one Frequency.DAY earlier, both reporting to
     * onUpdateFinished. Widgets are updated straight away, without waiting for either price
     * result.
     */
    fun refreshIndexes() {
        this.setLoading(true)

        val updateCallback = { success: Boolean, pending: Int ->
            onUpdateFinished(this, success, pending)
        }
        val now = System.currentTimeMillis()
        // Locale.US keeps the digits ASCII; the 'Z' is literal text, so the formatter must be in
        // UTC, e.g. 0 ms formats as 1970-01-01T00:00:00Z.
        val nowFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        nowFormat.setUtc()
        updater.updatePrices(nowFormat.format(now), updateCallback, AssetPriceSetter)

        val dayAgoCallback = { success: Boolean, pending: Int ->
            onUpdateFinished(this, success, pending)
        }
        val dayAgo = System.currentTimeMillis() - Frequency.DAY.millis
        val dayAgoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dayAgoFormat.setUtc()
        // The day-ago request uses AssetValueSetter while the current one uses AssetPriceSetter.
        updater.updatePrices(dayAgoFormat.format(dayAgo), dayAgoCallback, AssetValueSetter)

        context?.let {
            WidgetUpdater.updateAll(it)
        }
    }

    /**
     * Picking the field already in use flips the direction; picking another stores that field's
     * key and keeps the current direction.
     */
    fun onSortFieldSelected(field: Int) {
        if (field == userSettings.indexSortField) {
            val ascending = !userSettings.isIndexSortAscending
            userSettings.preferences.edit().putBoolean(userSettings.indexSortKey, ascending).apply()
        } else {
            userSettings.preferences.edit().putString("indexSortField", sortFieldKey(field)).apply()
        }
        updateSortUi()
    }

    /**
     * Marks the active column header with an arrow, pushes field and direction to the adapter and
     * refreshes it.
     */
    private fun updateSortUi() {
        Log.d(logTag, "Sort Settings: field = ${sortFieldName(userSettings.indexSortField)}, ascending = ${userSettings.isIndexSortAscending}")
        binding!!.symbolHeaderTextView.setSortDrawable(SortOrder.BY_SYMBOL.mode)
        binding!!.priceChangeHeaderTextView.setSortDrawable(SortOrder.BY_PRICE.mode)
        recyclerViewAdapter.sortMode = userSettings.indexSortField
        recyclerViewAdapter.sortAscending = userSettings.isIndexSortAscending
        recyclerViewAdapter.refresh()
    }

    /**
     * Only the header whose mode matches the stored sort field gets an arrow; others are cleared
     * with null. setCompoundDrawables uses the drawable's existing bounds rather than its
     * intrinsic size.
     */
    private fun TextView.setSortDrawable(field: Int) {
        val drawable: Drawable? = if (field == userSettings.indexSortField) {
            if (userSettings.isIndexSortAscending) sortDrawables.upArrow else sortDrawables.downArrow
        } else {
            null
        }
        setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * Runs on the main thread via runOnUiThread, so reading and setting isUpdating needs no
     * locking.
     */
    private class UpdateRunnable(private val fragment: IndexesFragment) : Runnable {
        override fun run() {
            if (fragment.isUpdating) {
                Log.i(fragment.logTag, "Skipping runUpdate()")
                return
            }
            fragment.setLoading(true)
            fragment.lastRefreshTime = System.currentTimeMillis()
            // Time left until the next full refresh, floored at 0; e.g. last full at 0 and now
            // 3,000,000 gives 600,000 ms (600 s), while now 3,599,700 gives 300, below 500, so a
            // full refresh runs.
            val refreshDelay = (DateUtils.HOUR_IN_MILLIS - fragment.lastRefreshTime + fragment.lastFullRefreshTime).coerceAtLeast(0L)
            // full refresh once an hour has passed or while no assets are known
            val fullRefresh: Boolean = refreshDelay < 500L || AssetRegistry.assetMap.isEmpty()
            Log.i(fragment.logTag, "runUpdate(): fullRefresh = $fullRefresh (next full refresh in ${refreshDelay / 1000} seconds)")
            if (fullRefresh) {
                // Recorded before the download starts, so the hour is counted from this run
                // whether or not the download succeeds.
                fragment.lastFullRefreshTime = fragment.lastRefreshTime
                fragment.downloadAssetMaster()
            } else {
                fragment.refreshIndexes()
            }
        }
    }
}
