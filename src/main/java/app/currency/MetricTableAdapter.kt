/*
 * Shows an asset's metric table of headers, value rows and a footer in a RecyclerView, taking its
 * rows once from the supplied source at construction. It tracks one selected row, which is
 * coloured differently and clickable through the given listener, and one expanded row whose help
 * text is shown. Both are adapter positions, with -1 meaning none. Row views carry a
 * position:metricId tag that the click listener parses, and the info icon reports its position
 * through ChartControlClickListener.
 */
package app.currency

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.crypto.ChartControlClickListener
import app.crypto.MetricTableFooter
import app.crypto.MetricTableHeader
import app.crypto.MetricTableItem
import app.crypto.MetricTableRow
import app.crypto.MetricType
import app.databinding.HeaderRowBinding
import app.databinding.MainToolbarBinding
import app.databinding.MetricsFooterBinding
import util.formatValue
import io.velvitra.mobileapp.R

class MetricTableAdapter(context: Context, val metrics: Map<String, MetricType>, selectedId: String, private val rowsSource: () -> List<MetricTableItem>, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once here; the index map below is built from this list and is not rebuilt if rows is
     * later replaced.
     */
    var rows = rowsSource()
    private val textColor = ContextCompat.getColor(context, R.color.metricsTableText)
    private val unselectedBackground = ContextCompat.getColor(context, R.color.metricsTableUnselectedBackground)
    private val selectedTextColor = ContextCompat.getColor(context, R.color.metricsTableSelectedText)
    private val selectedBackground = ContextCompat.getColor(context, R.color.metricsTableSelectedBackground)
    private val rowIndexById = LinkedHashMap<String, Int>()
    var selectedIndex = -1
    var expandedIndex = -1
    init {
        // Maps each value row's metric id to its position and skips headers and footers; the
        // PriceUSD row is also filed under the registry price id, so either id selects it.
        rows.forEachIndexed { index, item -> if (item is MetricTableRow) {
            rowIndexById[item.metricId] = index
            if (item.metricId == "PriceUSD") rowIndexById[MetricRegistry.priceUsd.metricId] = index
        } }
        // An id that is not among the rows gives -1, so no row is highlighted.
        selectedIndex = rowIndexById[selectedId] ?: -1
    }

    /**
     * Types 0, 1 and 2 match the holders built in onCreateViewHolder; any other item class throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is MetricTableHeader -> 0
            is MetricTableRow -> 1
            is MetricTableFooter -> 2
            else -> throw IllegalArgumentException()
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                val headerItem = rows[position] as MetricTableHeader
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.titleView.text = headerItem.text
                headerViewHolder.titleView.setTextColor(textColor)
            }
            1 -> {
                val rowItem = rows[position] as MetricTableRow
                // Every row's metric id must be present in metrics, or binding throws.
                val metricType = metrics[rowItem.metricId] ?: throw IllegalStateException("MetricId not found: ${rowItem.metricId}")
                val textColor = if (position == this.selectedIndex) this.selectedTextColor else this.textColor
                val rowBackground = if (position == this.selectedIndex) this.selectedBackground else this.unselectedBackground
                val rowViewHolder = holder as RowViewHolder
                // Encodes the position and metric id that the row click listener splits on the
                // colon.
                rowViewHolder.rowView.tag = "$position:${rowItem.metricId}"
                rowViewHolder.rowView.setBackgroundColor(rowBackground)
                val value = rowItem.value
                // Rows without a value get no listener, except at position 0, so placeholder rows
                // cannot become the charted metric.
                rowViewHolder.rowView.setOnClickListener(if (value != null || position <= 0) clickListener else null)
                rowViewHolder.rowTitleView.text = rowItem.title
                rowViewHolder.rowTitleView.setTextColor(textColor)
                // Preformatted text wins, then the raw value formatted in the metric's style; with
                // neither, the cell shows N/A.
                rowViewHolder.contentView.text = rowItem.formatted ?: (rowItem.value?.let { formatValue(it, metricType.formatStyle, null) } ?: "N/A")
                rowViewHolder.contentView.setTextColor(textColor)
                // The expanded row shows an up arrow and its help text; every other row shows the
                // info icon with its help hidden.
                val infoDrawable = if (position == expandedIndex) R.drawable.ic_baseline_keyboard_arrow_up_24 else R.drawable.ic_outline_info_24
                // The listener is rebound on each bind, so the position it reports matches the row
                // currently in this holder.
                rowViewHolder.infoIcon.setOnClickListener(ChartControlClickListener(this, position, ChartControlClickListener.TABLE_VIEW))
                rowViewHolder.infoIcon.setImageResource(infoDrawable)
                rowViewHolder.infoIcon.imageTintList = ColorStateList.valueOf(textColor)
                rowViewHolder.helpView.text = metricType.shortDescription
                rowViewHolder.helpView.setTextColor(textColor)
                rowViewHolder.helpView.visibility = if (position == expandedIndex) View.VISIBLE else View.GONE
            }

            2 -> {
                val footerItem = rows[position] as MetricTableFooter
                val footerViewHolder = holder as FooterViewHolder
                footerViewHolder.footerView.text = footerItem.text
                footerViewHolder.footerView.setTextColor(textColor)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(HeaderRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            1 -> RowViewHolder(MainToolbarBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            2 -> FooterViewHolder(MetricsFooterBinding.inflate(LayoutInflater.from(parent.context), parent))
            else -> throw IllegalArgumentException()
        }
    }
    override fun getItemCount(): Int = rows.size
    /**
     * Redraws one position so that a changed selection or expansion takes effect there.
     */
    fun refreshRow(position: Int) = notifyItemChanged(position)
    class HeaderViewHolder(binding: HeaderRowBinding) : RecyclerView.ViewHolder(binding.root) {
        val titleView = binding.headerTextView
    }
    class RowViewHolder(binding: MainToolbarBinding) : RecyclerView.ViewHolder(binding.root) {
        val rowView = binding.row
        val rowTitleView = binding.titleTextView
        val contentView = binding.contentTextView
        val infoIcon = binding.moreInfoImageView
        val helpView = binding.helpTextView
    }
    class FooterViewHolder(binding: MetricsFooterBinding) : RecyclerView.ViewHolder(binding.root) {
        val footerView = binding.footerText
    }
}
