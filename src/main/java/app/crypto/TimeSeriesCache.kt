/*
 * Holds price values keyed by timestamp, lets new data overwrite existing keys and trims the
 * oldest entries to a size limit. Rows always come out in ascending timestamp order, whatever the
 * insertion order.
 */
package app.crypto

import android.util.Log
import util.logTag
import util.toShortDateLabel

class TimeSeriesCache {

	var values = LinkedHashMap<Long, Double>()

	fun sortedRows(): List<PriceRow> {
		val sortedKeys = values.keys.sorted()
		return sortedKeys.map { PriceRow(it, values[it]!!) }
	}

	fun latestKey(): Long? {
		return values.keys.maxOrNull()
	}

	fun prune(maxRecords: Int) {
		// With 120 entries and maxRecords 100, the 20 earliest timestamps are removed.
		val toRemove = values.count() - maxRecords
		if (toRemove <= 0) return

		Log.d(logTag, "Pruning $toRemove rows")
		val earliestRows = sortedRows().take(toRemove)
		earliestRows.forEach { values.remove(it.timestamp) }
	}

	fun putAll(content : Map<Long, Double>) {
		content.forEach { values[it.key] = it.value }
	}

	data class PriceRow(val timestamp : Long, val value : Double) {
		override fun toString(): String {
			return "Row(${(timestamp).toShortDateLabel()}, $value)"
		}
	}

}
