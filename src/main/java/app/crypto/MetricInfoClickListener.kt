/*
 * Toggles which help row of a metric table is expanded; a selectedRow of -1 means none is open.
 */
package app.crypto

import android.view.View
import app.indexes.MetricTableAdapter

/**
 * Expands the help of the row at [position] in [adapter], collapsing the one open before; tapping
 * the open row closes it. [itemCount] rows from [position] on are redrawn.
 */
class MetricInfoClickListener(val adapter: MetricTableAdapter, val position: Int, val itemCount: Int) : View.OnClickListener {

	override fun onClick(view: View?) {
		val previousRow = adapter.selectedRow
		// With row 2 open, tapping row 5 opens 5 and redraws 2; tapping 5 again sets -1 and
		// redraws only from 5 on.
		adapter.selectedRow = if (previousRow == position) -1 else position
		// Only one row stays expanded, so the previously open row is redrawn collapsed.
		if (previousRow >= 0 && previousRow != position) {
			adapter.notifyItemChanged(previousRow)
		}
		adapter.notifyItemRangeChanged(position, itemCount)
	}

}
