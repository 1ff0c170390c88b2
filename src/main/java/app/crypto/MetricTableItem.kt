package app.crypto

/**
 * One item of a metric table list: a group header, a metric row or the footer.
 */
sealed interface MetricTableItem
