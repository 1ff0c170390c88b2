/*
 * Feeds a RecyclerView with asset rows. refreshAll filters AssetRegistry.assets by the favorites
 * setting and searchText, sorts them with the comparator chosen by sortMode, optionally reverses
 * the result, and stores it in assets. Every bind then reads assets by position. Each row shows
 * the price in USD, or in BTC through btcPrice, plus the selected metric's latest value and the
 * percent change. Changes to searchText, sortMode or ascending show only after the next
 * refreshAll.
 */
package app.currency

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CryptoAsset
import app.crypto.PercentChangeFormatter
import app.crypto.UserSettings
import app.crypto.ValueStyle
import io.velvitra.mobileapp.R
import app.databinding.AssetItemBinding
import util.formatValue
import util.loadIcon
import util.logTag
import sorting.SortOrder

class CryptoListAdapter(activity: Activity, metric: String, var currency: String, var favoriteSymbols: MutableSet<String>) : RecyclerView.Adapter<CryptoListAdapter.RowViewHolder>()
{
    /**
     * Kind 0 makes the listener open the currency detail screen for the asset tagged on the tapped
     * row.
     */
    private val clickListener = RowClickListener(this, 0)
    private val rowStyler = PercentChangeFormatter(activity)

    // Sorted subset of AssetRegistry.assets based on filters
    var assets: List<CryptoAsset> = emptyList()
    var sortMode = SortOrder.BY_METRIC.mode
    var ascending = false
    var searchText: String = ""
    var metric: String = metric
    var btcPrice: Double? = null
    var userSettings = UserSettings(activity)

    class RowViewHolder(binding: AssetItemBinding) : RecyclerView.ViewHolder(binding.root)
    {
        val entireCell = binding.entireCell
        val rowNumber = binding.rowNumber
        val favoriteImageView = binding.favoriteImageView
        val iconImageView = binding.iconImageView
        val currencyName = binding.currencyName
        val currencyPrice = binding.currencyPrice
        val tickerTextView = binding.tickerTextView
        val trendArrowImageView = binding.trendArrowImageView
        val percentChangeTextView = binding.percentChangeTextView
        val marketCapTextView = binding.marketCapTextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AssetItemBinding.inflate(inflater, parent, false)
        return RowViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val cryptoAsset: CryptoAsset = assets[position]

        // RowClickListener reads the asset back from this tag when the row is tapped.
        holder.entireCell.tag = cryptoAsset
        holder.rowNumber.text = (position + 1).toString()
        holder.iconImageView.loadIcon(cryptoAsset, R.mipmap.generic)
        holder.currencyName.text = cryptoAsset.name
        holder.tickerTextView.text = cryptoAsset.symbol

        // Any currency other than "USD" shows the price in BTC. For example, priceUsd 30000 with
        // btcPrice 60000 gives 0.5. A missing price or BTC price leaves the text null.
        val priceText = when(currency) {
            "USD" -> {
                val priceUsd = cryptoAsset.priceUsd
                if (priceUsd != null)
                    formatValue(priceUsd, ValueStyle.PRICE_USD, null)
                else
                    null
            }
            else -> {
                val priceUsd = cryptoAsset.priceUsd
                // Copied to a local so the null check holds for the mutable property.
                val btcPriceCopy = btcPrice
                if (priceUsd != null && btcPriceCopy != null)
                    formatValue(priceUsd / btcPriceCopy, ValueStyle.PRICE_BTC, null)
                else
                    null
            }
        }
        holder.currencyPrice.text = priceText

        // A row with a known price shows "N/A" for a missing metric value, while a row without a
        // price leaves the metric blank too.
        var missingValueText: String? = if (priceText != null) "N/A" else null

        // MetricRegistry.updateMetrics must have registered the selected metric id before any row
        // is bound, or binding throws.
        val metricType = MetricRegistry.metricsById[metric] ?: throw IllegalStateException("Unknown metric type: $metric")
        val rawValue = cryptoAsset.latestValue(metricType.metricId)
        val formattedValue = rawValue?.let{ formatValue(it, metricType.formatStyle, null) }
        holder.marketCapTextView.text = formattedValue ?: missingValueText

        val change = rowStyler.formatChange(cryptoAsset.previousPriceUsd, cryptoAsset.priceUsd)
        holder.percentChangeTextView.text = change.percentChange
        holder.percentChangeTextView.setTextColor(change.color)
        holder.trendArrowImageView.setImageDrawable(change.arrow)
        // Rows whose change could not be formatted cannot be opened, and passing null also clears
        // a listener left over from a recycled row.
        val clickHandler = if (change.percentChange != null)
            clickListener
        else
            null
        holder.entireCell.setOnClickListener(clickHandler)

        // Both branches set visibility because recycled holders keep the state of their previous
        // row.
        if(favoriteSymbols.contains(cryptoAsset.symbol))
            holder.favoriteImageView.visibility = View.VISIBLE
        else
            holder.favoriteImageView.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return assets.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAll() {
        Log.d(logTag(), "Full Refresh")

        val showFavorites = userSettings.isShowFavorites
        // With showFavorites off, every asset passes; with it on, only symbols in favoriteSymbols
        // remain.
        val filteredAssets = AssetRegistry.assets.filter { (!showFavorites || favoriteSymbols.contains(it.symbol)) }
        // Filter based on search box text
        val searchedAssets = filteredAssets.filter { it.name.contains(searchText, ignoreCase = true) || it.symbol.contains(searchText, ignoreCase = true) }
        var sortedAssets = when (SortOrder.fromMode(sortMode)) {
            SortOrder.BY_SYMBOL -> searchedAssets.sortedWith(SymbolComparator())
            // MetricComparator reads this adapter's metric, so a new metric is applied to the
            // order only here.
            SortOrder.BY_METRIC -> searchedAssets.sortedWith(MetricComparator(this))
            SortOrder.BY_PRICE -> searchedAssets.sortedWith(AssetValueComparator())
        }

        if(ascending)
            // The comparators sort descending, so ascending order reverses the whole sorted list.
            sortedAssets = sortedAssets.reversed()

        assets = sortedAssets
        // Taken from the registry, so non-USD prices stay known when BTC is filtered out.
        val btcAsset = AssetRegistry.assets.firstOrNull{ it.symbol == "BTC" }
        btcPrice = btcAsset?.priceUsd

        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshItem(symbol: String)
    {
        // indexOfFirst gives -1 when the symbol is filtered out or absent. The full refresh then
        // reapplies the filters, which may bring the asset in, and rereads the BTC price.
        val index = assets.indexOfFirst { it.symbol == symbol }
        Log.d(logTag(), "Refreshing: $symbol ($index), total: ${assets.size}")

        if(index < 0)
            refreshAll()
        else
        {
            if(symbol == "BTC") {
                // Updating BTC changes the price base, so every row is rebound.
                btcPrice = assets[index].priceUsd
                notifyDataSetChanged()
            } else
                notifyItemChanged(index)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun reloadFavorites()
    {
        // Replaces the set from settings without re-filtering, so a favorites-only view also needs
        // refreshAll.
        favoriteSymbols = userSettings.currencyFavorites
        notifyDataSetChanged()
    }
}
