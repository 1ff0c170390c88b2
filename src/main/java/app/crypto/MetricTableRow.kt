/*
 * A metric table row; its value and formatted text stay mutable after creation.
 */
package app.crypto

data class MetricTableRow(
    val metricId: String,
    val title: String,
    var value: Double?,
    var formatted: String?
): MetricTableItem
