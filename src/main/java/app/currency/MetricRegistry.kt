/*
 * Holds the metric types by id, with the USD reference rate first. updateMetrics replaces the
 * whole map, so lookups find nothing until it has run.
 */
package app.currency

import app.crypto.MetricType
import app.crypto.ValueStyle

object MetricRegistry
{
    val priceUsd = MetricType(
        "ReferenceRate",
        "Reference Rate (USD)",
        "Overnight 00:00 UTC closing reference rate",
        ValueStyle.PRICE_USD,
        null)

    var metricsById: Map<String, MetricType> = emptyMap()
        private set

    fun updateMetrics(metricTypes: List<MetricType>)
    {
        val fullList = buildList {
            add(priceUsd)
            addAll(metricTypes)
        }
        // Sized for a 0.75 load factor: 20 entries give 27, and up to 11 entries get 16.
        val initialCapacity = ((fullList.size * 4 / 3) + 1).coerceAtLeast(16)
        metricsById = fullList.associateByTo(LinkedHashMap(initialCapacity)) { it.metricId }
    }
}
