/*
 * Handles clicks on chart interval buttons and metric table rows, chosen by mode. For either chart
 * it stores the selected position, redraws the button backgrounds, logs the control's name and
 * passes the position on. For the table it keeps at most one row expanded. Any mode other than 1
 * or 2 is treated as the index detail chart.
 */
package app.crypto

import android.util.Log
import android.view.View
import app.currency.ChartControls
import app.currency.MetricTableAdapter
import app.indexes.ChartControls as IndexDetailChartControls
import util.logTag

class ChartControlClickListener(val target: Any, val position : Int, val mode : Int) : View.OnClickListener {

	override fun onClick(view: View?) {
		when (mode) {
			CURRENCY_CHART -> {
				target as ChartControls
				target.selectedIndex = position
				target.updateBackgrounds()

				val control = target.controlViews[position].tag as ChartControls.ChartControl
				Log.i(target.logTag, "Chart control changed to: ${control.name} ($position)")
				target.onIntervalSelected(position)
			}
			TABLE_VIEW -> {
				target as MetricTableAdapter
				// Keeping the old index lets the row that was open be redrawn collapsed.
				val previousIndex = target.expandedIndex
				if (target.expandedIndex == position) {
					// collapse
					target.expandedIndex = -1
					target.refreshRow(position)
				} else {
					// expand
					target.expandedIndex = position
					// With row 2 open, clicking row 5 sets expandedIndex to 5 and refreshes row 2,
					// then row 5.
					target.refreshRow(previousIndex)
					target.refreshRow(position)
				}
			} else -> {
				target as IndexDetailChartControls
				target.selectedIndex = position
				target.updateBackgrounds()

				val control = target.controlViews[position].tag as IndexDetailChartControls.ChartControl
				Log.i(target.logTag, "Chart control changed to: ${control.name} ($position)")
				target.onSelect(position)
			}
		}

	}

	companion object {
		/** Selects a control of the currency detail chart. */
		const val CURRENCY_CHART = 1
		/** Expands or collapses a row of the metric table. */
		const val TABLE_VIEW = 2
	}

}
