/*
 * Builds the id-to-metric lookup, always placing a built-in index-level metric first and the given
 * metrics after it in their order.
 */
package app.indexes

import app.crypto.MetricType
import app.crypto.ValueStyle
import java.util.LinkedHashMap

object MetricRegistry {
    private val levelMetric = MetricType(
        "level",
        "Index Level",
        "",
        ValueStyle.PRICE_INDEX,
        null
    )

    var metricsById: Map<String, MetricType> = mapOf()

    fun setMetrics(metrics: List<MetricType>) {
        // A new list, so the caller's list is left unchanged.
        val finalMetrics = mutableListOf(levelMetric)
        finalMetrics.addAll(metrics)

        // Capacity is at least 16; for example, 5 metrics give 6 entries and capacity 16, while 20
        // give 21.
        val result = LinkedHashMap<String, MetricType>(if (finalMetrics.size < 16) 16 else finalMetrics.size)
        for (metric in finalMetrics) {
            // A repeated id keeps its first position but takes the later metric, so a supplied
            // "level" metric replaces the built-in one.
            result[metric.metricId] = metric
        }

        metricsById = result
    }
}
