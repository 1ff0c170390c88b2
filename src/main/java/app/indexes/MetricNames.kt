/*
 * Holds a fixed, ordered list of metric identifier strings.
 */
package app.indexes

object MetricNames {
    val names = listOf(
        "BlkCnt",
        "BlkSizeMeanByte",
        "DiffMean",
        "FeeTotUSD",
        "RevUSD"
    )
}
