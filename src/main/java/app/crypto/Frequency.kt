/*
 * Lists the sampling steps that queries ask for; millis times a point count gives a time window,
 * so HOUR times 24 is 86,400,000 ms, one DAY.
 */
package app.crypto

/**
 * Sampling frequencies of the time series. [apiValue] is the API's frequency parameter, [millis]
 * the time between two points, [label] the text shown on the chart axis.
 */
enum class Frequency(@JvmField val label: String, val apiValue: String, val millis: Long) {
    SECOND("Second", "1s", 1_000L),
    FIFTEEN_SECOND("15 Seconds", "15s", 15_000L),
    MINUTE("Minute", "1m", 60_000L),
    HOUR("Hour", "1h", 3_600_000L),
    DAY("Day", "1d", 86_400_000L),
    // Daily points closing at New York's end of day.
    DAY_NYC("Day", "1d-ny-close", 86_400_000L),
}
