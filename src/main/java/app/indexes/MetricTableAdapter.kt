/*
 * Displays a metric table of header, metric and footer items in a RecyclerView. Each item class
 * maps to view type 0, 1 or 2, and getItemViewType, onCreateViewHolder and onBindViewHolder must
 * agree on these numbers. Rows are fetched from metricsSource on each refresh(), and each metric
 * row looks up its MetricType in metricsMap for formatting and help text. selectedRow marks one
 * expanded row that shows its help text and an up arrow; every info icon gets a
 * MetricInfoClickListener built from the adapter and that row's position.
 */
package app.indexes

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.databinding.MetricsFooterBinding
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.crypto.MetricInfoClickListener
import app.crypto.MetricTableFooter
import app.crypto.MetricTableHeader
import app.crypto.MetricTableItem
import app.crypto.MetricTableRow
import app.crypto.MetricType
import app.databinding.HeaderRowBinding
import app.databinding.MainToolbarBinding
import io.velvitra.mobileapp.R
import util.formatValue
import util.logTag

class MetricTableAdapter(
    context: Context,
    private val metricsMap: Map<String, MetricType>,
    private val metricsSource: () -> List<MetricTableItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Colors are resolved once from the construction context and applied at every bind.
     */
    private var textColor = ContextCompat.getColor(context, R.color.metricsTableText)
    private var unselectedBackground = ContextCompat.getColor(context, R.color.metricsTableUnselectedBackground)

    /**
     * -1 means no row is expanded.
     */
    var selectedRow = -1
    var rows: List<MetricTableItem> = listOf()

    class HeaderViewHolder(binding: HeaderRowBinding) : RecyclerView.ViewHolder(binding.root) {
        val titleView: TextView = binding.headerTextView
    }

    class RowViewHolder(binding: MainToolbarBinding) : RecyclerView.ViewHolder(binding.root) {
        val rowLayout: LinearLayout = binding.row
        val titleView: TextView = binding.titleTextView
        val contentView: TextView = binding.contentTextView
        val helpView: TextView = binding.helpTextView
        val moreInfoView: ImageView = binding.moreInfoImageView
    }

    class FooterViewHolder(binding: MetricsFooterBinding) : RecyclerView.ViewHolder(binding.root) {
        val footerView: TextView = binding.footerText
    }

    override fun getItemViewType(position: Int): Int {
        // Any other item class throws, so metricsSource must return only these three kinds.
        return when (rows[position]) {
            is MetricTableHeader -> 0
            is MetricTableRow -> 1
            is MetricTableFooter -> 2
            else -> throw IllegalArgumentException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(
                HeaderRowBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            1 -> RowViewHolder(
                MainToolbarBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            2 -> FooterViewHolder(MetricsFooterBinding.inflate(LayoutInflater.from(parent.context), parent))
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                holder as HeaderViewHolder
                val row = rows[position] as MetricTableHeader
                holder.titleView.text = row.text
                holder.titleView.setTextColor(textColor)
            }
            1 -> {
                holder as RowViewHolder
                val row = rows[position] as MetricTableRow
                // Every metric row must name an id present in metricsMap, or binding throws.
                val metric = metricsMap[row.metricId] ?: throw IllegalStateException("MetricId not found: ${row.metricId}")
                // The tag pairs position and id, for example "4:level".
                holder.rowLayout.tag = "$position:${row.metricId}"
                holder.rowLayout.setBackgroundColor(unselectedBackground)
                holder.titleView.text = row.title
                holder.titleView.setTextColor(textColor)

                // Preformatted text wins; otherwise the value is formatted with the metric's
                // style, and a null value shows "N/A".
                holder.contentView.text = if (row.formatted != null) {
                    row.formatted
                } else {
                    row.value?.let { formatValue(it, metric.formatStyle, null) } ?: "N/A"
                }
                holder.contentView.setTextColor(textColor)

                // Comparing against selectedRow at bind time means the icon and help text follow
                // the selection only after the row is rebound.
                val moreInfoId = if (position == selectedRow) {
                    R.drawable.ic_baseline_keyboard_arrow_up_24
                } else {
                    R.drawable.ic_outline_info_24
                }
                holder.moreInfoView.setOnClickListener(MetricInfoClickListener(this, position, 1))
                holder.moreInfoView.setImageResource(moreInfoId)
                holder.moreInfoView.imageTintList = ColorStateList.valueOf(textColor)

                holder.helpView.text = metric.shortDescription
                holder.helpView.setTextColor(textColor)
                // Only the selected row shows its help text; all the others hide it, which also
                // resets recycled holders.
                holder.helpView.visibility = if (position == selectedRow) View.VISIBLE else View.GONE
            }
            2 -> {
                holder as FooterViewHolder
                val row = rows[position] as MetricTableFooter
                holder.footerView.text = row.text
                holder.footerView.setTextColor(textColor)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        Log.i(logTag, "refresh table rows")
        val previousRowCount = rows.size
        rows = metricsSource()
        // The selection is cleared only when the row count changes, so with the same count the
        // same index stays expanded even if the content at that index differs.
        if (rows.size != previousRowCount) {
            selectedRow = -1
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size
}
