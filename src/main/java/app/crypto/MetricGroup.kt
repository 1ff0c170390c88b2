/*
 * Groups a list of metric ids under one title, as plain data.
 */
package app.crypto

data class MetricGroup(val title: String, val metricIds: List<String>)
