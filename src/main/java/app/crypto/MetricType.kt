/*
 * Describes a metric's id, display text, value style and optional input source.
 */
package app.crypto

data class MetricType(
    val metricId: String,
    val name: String,
    val shortDescription: String,
    val formatStyle: ValueStyle,
    val needsAnalyticInput: DataSource?
)
