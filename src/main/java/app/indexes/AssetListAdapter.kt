/*
 * Shows the registry's assets as rows in a RecyclerView. refresh() rebuilds the list from
 * AssetRegistry.assetMap, keeping assets whose name or symbol contains filterText in any case,
 * sorts them by sortMode and sortAscending, then redraws every row. onBindViewHolder fills each
 * row from the asset at that position, with its rank, icon, formatted price and a percent change
 * styled by PercentChangeFormatter. Changes to filterText, sortMode or sortAscending only show
 * after refresh() is called.
 */
package app.indexes

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crypto.ActionClickListener
import app.crypto.CryptoAsset
import app.crypto.PercentChangeFormatter
import app.crypto.ValueStyle
import app.databinding.AssetItemBinding
import io.velvitra.mobileapp.R
import sorting.SortOrder
import util.formatValue
import util.loadIcon
import util.logTag

class AssetListAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once from the activity and reused for every bound row.
     */
    private val statusStyler = PercentChangeFormatter(activity)

    /**
     * One shared listener serves every row.
     */
    private val rowClickListener = ActionClickListener(this, 2)

    /**
     * Holds the filtered, sorted snapshot that getItemCount and onBindViewHolder read; it changes
     * only in refresh().
     */
    var assets: List<CryptoAsset> = listOf()
    /**
     * An empty string matches every asset, since contains("") is always true.
     */
    var filterText = ""

    // Sort mode BY_PRICE (3) orders by value, every other mode by symbol.
    var sortMode = SortOrder.BY_SYMBOL.mode
    /**
     * The comparators sort in descending order, so true reverses their result to give ascending
     * order.
     */
    var sortAscending = true

    class AssetViewHolder(binding: AssetItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val row: LinearLayout = binding.entireCell
        val rank: TextView = binding.rowNumber
        val icon: ImageView = binding.iconImageView
        val name: TextView = binding.currencyName
        val price: TextView = binding.currencyPrice
        val ticker: TextView = binding.tickerTextView
        val trendArrow: ImageView = binding.trendArrowImageView
        val changeText: TextView = binding.percentChangeTextView
        val marketCap: TextView = binding.marketCapTextView
        val favoriteIcon: ImageView = binding.favoriteImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AssetViewHolder(
            AssetItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AssetViewHolder is ever created by onCreateViewHolder, so this cast holds.
        holder as AssetViewHolder

        val asset = assets[position]
        holder.row.tag = asset
        // The rank is the 1-based position in the current filtered, sorted list, so it changes
        // with the filter and the sort.
        holder.rank.text = (position + 1).toString()

        holder.icon.loadIcon(asset, R.mipmap.generic_index)
        holder.name.text = asset.name
        holder.ticker.text = asset.symbol
        // A null price leaves the text null, so the view shows nothing.
        holder.price.text = asset.priceUsd?.let { formatValue(it, ValueStyle.PRICE_INDEX, null) }

        val status = statusStyler.formatChange(asset.previousPriceUsd, asset.priceUsd)
        holder.changeText.text = status.percentChange
        holder.changeText.setTextColor(status.color)
        holder.trendArrow.setImageDrawable(status.arrow)

        // The listener is set or cleared on every bind because holders are recycled, and a row
        // without a percent change must not keep a listener from an earlier asset.
        holder.row.setOnClickListener(
                if (status.percentChange != null) {
                    rowClickListener
                } else {
                    null
                }
        )

        // These views aren't used yet.
        holder.marketCap.visibility = View.GONE
        holder.favoriteIcon.visibility = View.GONE
    }

    override fun getItemCount(): Int = assets.size

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        Log.d(logTag, "Full Refresh")
        // Filtering runs before sorting, so only the matching assets are compared.
        assets = AssetRegistry.assetMap.values
            .toList()
            .filter { it.name.contains(filterText, true) || it.symbol.contains(filterText, true) }
            .sortedWith(when (sortMode) {
                // Any mode other than BY_PRICE falls through to the symbol order.
                SortOrder.BY_PRICE.mode -> DescendingValueComparator()
                else -> DescendingNameComparator()
            })
            .let {
                if (sortAscending) {
                    // asReversed returns a reversed view of the sorted list; for example, the
                    // descending symbols ETH, BTC become BTC, ETH.
                    it.asReversed()
                } else {
                    it
                }
            }

        // Every row is redrawn because the filter or sort can move any item.
        notifyDataSetChanged()
    }
}
