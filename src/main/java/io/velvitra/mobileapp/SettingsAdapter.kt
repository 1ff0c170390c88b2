/*
 * Supplies the four settings rows to the list. Each bind rebuilds its row's title, labels and
 * selector from the activity's userSettings and shows the label of the stored value. A tap opens a
 * dialog of labels and passes the picked index to the selector; the version row has no selector
 * and takes no taps.
 */
package io.velvitra.mobileapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.crypto.DarkThemeSelector
import app.crypto.MarketCapSelector
import app.crypto.PriceSourceSelector

/**
 * Rows: 0 market cap, 1 price source, 2 theme, 3 the data version. Tapping a choice row opens a
 * list of its labels; the picked index goes to the row's selector.
 */
class SettingsAdapter(val activity: SettingsActivity, val fileVersion: String) : RecyclerView.Adapter<SettingsAdapter.RowHolder>() {

    /**
     * Holds the two text views of the platform's two-line list item, with the title above the
     * current value.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(android.R.id.text1)
        val valueView: TextView = view.findViewById(android.R.id.text2)
    }

    override fun getItemCount() = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val settings = activity.userSettings
        // The labels and keys come from the same map, so a picked label's index matches the key at
        // that index in the list given to the selector. For a map of three entries, picking the
        // second label passes 1, the position of the second key.
        val row: Triple<String, List<String>, ((Int) -> Unit)?> = when (position) {
            0 -> Triple("Market Cap Metric", settings.marketCapLabels.values.toList(),
                    MarketCapSelector(activity, settings.marketCapLabels.keys.toList(), position))
            1 -> Triple("Price Source", settings.priceSourceLabels.values.toList(),
                    PriceSourceSelector(activity, settings.priceSourceLabels.keys.toList(), position))
            2 -> Triple("Theme", settings.themeNames, DarkThemeSelector(activity, position))
            else -> Triple(fileVersion, emptyList(), null)
        }
        holder.titleView.text = row.first
        // A stored key missing from its label map gives null, which leaves the value line empty.
        holder.valueView.text = when (position) {
            0 -> settings.marketCapLabels[settings.currencyMarketCap]
            1 -> settings.priceSourceLabels[settings.priceSource]
            2 -> settings.themeNames[settings.darkTheme]
            else -> null
        }
        val selector = row.third
        // Rows are recycled, so the listener is set or cleared on every bind; the version row
        // clears it.
        holder.itemView.setOnClickListener(if (selector == null) null else View.OnClickListener {
            AlertDialog.Builder(activity)
                    .setTitle(row.first)
                    .setItems(row.second.toTypedArray()) { _, which -> selector(which) }
                    .show()
        })
    }
}
