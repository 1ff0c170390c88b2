/*
 * Footer text shown as one item of a metric table.
 */
package app.crypto

data class MetricTableFooter(val text: String): MetricTableItem
