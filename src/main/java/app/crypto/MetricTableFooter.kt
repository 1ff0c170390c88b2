package app.crypto

/**
 * Text-only footer item placed in a metric table list.
 */
internal data class MetricTableFooter(val text: String): MetricTableItem
