/*
 * Header text shown as one item of a metric table.
 */
package app.crypto

data class MetricTableHeader(val text: String): MetricTableItem
