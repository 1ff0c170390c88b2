/*
 * Builds the rows of an index's metric table from the asset held by IndexDetailActivity, and
 * applies a loaded icon to that asset. Calling the loader with no arguments walks each metric
 * group of activity.asset, adds a header per group, then one row per metric whose value comes from
 * the activity's return, volatility, ratio, block-average and subsidy helpers, formatted with the
 * metric's style. A footer dated by the latest key of the daily series ends the list. Because the
 * class is itself a () -> List<MetricTableItem>, it can be passed wherever such a function is
 * expected. Both invoke overloads read or write activity.asset, so the asset must be loaded before
 * either is called.
 */
package app.indexes

import android.graphics.Bitmap
import android.util.Log
import app.crypto.Frequency
import app.crypto.MetricTableFooter
import app.crypto.MetricTableHeader
import app.crypto.MetricTableItem
import app.crypto.MetricTableRow
import io.velvitra.mobileapp.indexes.IndexDetailActivity
import util.formatDate
import util.formatValue
import util.logTag
import util.setUtc
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Keeps only the activity and reads every value from it at call time, so calling invoke again
 * after the asset changes rebuilds the rows from the new data.
 */
class MetricRowsLoader(
    val activity: IndexDetailActivity
) : () -> List<MetricTableItem> {

    /**
     * Rows keep group order, and each group's header comes before its rows. Metrics missing from
     * MetricRegistry are skipped. Ids the when block does not handle still get a row, but with a
     * null value and an error log.
     */
    override fun invoke(): List<MetricTableItem> {
        // The start time is used only for the duration log just before the return.
        val start = System.currentTimeMillis()
        val rows = mutableListOf<MetricTableItem>()

        // The header is added before any lookup, so a group whose metrics do not resolve still
        // shows its header with no rows under it.
        activity.asset.metricGroups.forEach { group ->
            rows += MetricTableHeader(group.title)

            // "C1" groups list the asset's extra values, one row per key, under the group's metric
            if (group.metricIds.first() == "C1") {
                // The metric comes from the group's last id, so for a single-id group it is the
                // "C1" entry itself. If the registry lacks it, return@forEach ends only this
                // group, which keeps its header. Extra keys are sorted by AssetMetricComparator
                // and upper-cased with Locale.US, so labels do not change with the device locale.
                val metric = MetricRegistry.metricsById[group.metricIds.last()] ?: return@forEach

                (activity.asset.extras.keys as Set<String>).sortedWith(AssetMetricComparator(activity)).forEach { assetId ->
                    rows += MetricTableRow(
                        metric.metricId,
                        assetId.uppercase(Locale.US),
                        activity.asset.extras[assetId] as Double?,
                        null
                    )
                }
            } else {
                // Here return@forEach skips just the unknown metric and moves on to the next id in
                // the same group.
                group.metricIds.forEach { metricId ->
                    val metric = MetricRegistry.metricsById[metricId] ?: return@forEach
                    // Every branch formats with this style, and the Sharpe and Sortino branches
                    // also pass the explicit pattern "#,##0.000".
                    val style = metric.formatStyle

                    // Unlike C1 rows, the third argument is null and the fourth carries the
                    // already formatted string. Any branch whose source has no data yields null,
                    // leaving the row without a value.
                    rows += MetricTableRow(
                        metricId,
                        metric.name,
                        null,
                        when (metricId) {
                            "IdxValUSD" -> {
                                // Takes the last element of the daily series' sortedRows(); an
                                // empty series gives null.
                                activity.asset.seriesFor(activity.seriesMetric, Frequency.DAY_NYC).sortedRows()
                                    .lastOrNull()
                                    ?.let { formatValue(it.value, style, null) }
                            }

                            "IdxValDec" -> {
                                // Same computation as IdxValUSD on the same seriesMetric series,
                                // so the two rows differ only through their metric's formatStyle.
                                activity.asset.seriesFor(activity.seriesMetric, Frequency.DAY_NYC).sortedRows()
                                    .lastOrNull()
                                    ?.let { formatValue(it.value, style, null) }
                            }

                            "IdxValBTC" -> {
                                // Divides the latest daily value by BTC's latest daily closing price
                                // (updateBTCClosingPrice). The result is null when there are no
                                // points or btcClosingPrice is null.
                                activity.asset.seriesFor(activity.seriesMetric, Frequency.DAY_NYC).sortedRows()
                                    .lastOrNull()
                                    ?.value
                                    ?.let { current ->
                                        activity.asset.btcClosingPrice?.let { current / it }
                                    }?.let { formatValue(it, style, null) }
                            }

                            "Ret24H" -> {
                                // Hourly frequency with a count of 24; the 7D and 1M rows use the
                                // same frequency with 7 * 24 = 168 and 30 * 24 = 720.
                                activity.getReturn(Frequency.HOUR, 24)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Ret7D" -> {
                                activity.getReturn(Frequency.HOUR, 7 * 24)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "RetMTD" -> {
                                // The month-to-date start comes from formatting the current time
                                // in UTC with day and time fixed as literal text. For example, any
                                // instant in month 05 formats to "<year>-05-01T00:00:00Z".
                                activity.getReturn(
                                    Frequency.DAY_NYC,
                                    from = SimpleDateFormat(
                                        "yyyy-MM-'01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        // Parsing the formatted text back through the same UTC
                                        // formatter gives the epoch millis of midnight UTC on the
                                        // first day of the current month. The quoted part must
                                        // match verbatim, and the zone comes from setUtc, not from
                                        // the literal Z.
                                        parse(format(System.currentTimeMillis())).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "Ret1M" -> {
                                activity.getReturn(Frequency.HOUR, 30 * 24)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Ret3M" -> {
                                // Unlike the shorter returns, which count hours, the three-month
                                // return uses 90 daily steps.
                                activity.getReturn(Frequency.DAY_NYC, 90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "RetYTD" -> {
                                // Same round trip as RetMTD, but only the year is taken from the
                                // current time, giving midnight UTC on January 1.
                                activity.getReturn(
                                    Frequency.DAY_NYC,
                                    from = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "RetQTD" -> {
                                // The quarter start is built from the current UTC year and month:
                                // the first month of the current quarter, day 01, midnight UTC.
                                activity.getReturn(
                                    Frequency.DAY_NYC,
                                    from = SimpleDateFormat(
                                        "yyyy-MM-'01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.let {
                                        // Splitting "yyyy-MM-01T00:00:00Z" on "-" gives year,
                                        // month and the rest. Integer division maps month m to ((m
                                        // - 1) / 3 * 3) + 1: m=5 gives 4 / 3 = 1, then 3 + 1 = 4;
                                        // m=12 gives 11 / 3 = 3, then 9 + 1 = 10; m=1 gives 1.
                                        it.format(System.currentTimeMillis()).split("-")
                                            .let { dateParts ->
                                                it.parse(
                                                    String.format(
                                                        "%04d-%02d-01T00:00:00Z",
                                                        dateParts[0].toInt(),
                                                        ((dateParts[1].toInt() - 1) / 3 * 3) + 1
                                                    )
                                                ).time
                                            }
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "Ret1Y" -> {
                                // One year of daily steps uses the shared DAYS_PER_YEAR, and the
                                // five-year ratios multiply the same constant by 5.
                                activity.getReturn(Frequency.DAY_NYC, IndexDetailActivity.DAYS_PER_YEAR)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Vol3M" -> {
                                // Volatility windows are 90, 180, DAYS_PER_YEAR and the literal
                                // 730, so the two-year window equals twice the one-year window
                                // only when DAYS_PER_YEAR is 365.
                                activity.getVolatility(90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Vol6M" -> {
                                activity.getVolatility(180)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Vol1Y" -> {
                                activity.getVolatility(IndexDetailActivity.DAYS_PER_YEAR)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Vol2Y" -> {
                                activity.getVolatility(730)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "Sharp1Y" -> {
                                // The boolean argument is false for every Sharp id and true for
                                // every Sort id, with the same three windows in each family.
                                activity.getRatio(IndexDetailActivity.DAYS_PER_YEAR, false)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "Sharp2Y" -> {
                                activity.getRatio(730, false)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "Sharp5Y" -> {
                                activity.getRatio(5 * IndexDetailActivity.DAYS_PER_YEAR, false)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "Sort1Y" -> {
                                activity.getRatio(IndexDetailActivity.DAYS_PER_YEAR, true)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "Sort2Y" -> {
                                activity.getRatio(730, true)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "Sort5Y" -> {
                                activity.getRatio(5 * IndexDetailActivity.DAYS_PER_YEAR, true)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            "#,##0.000"
                                        )
                                    }
                            }

                            "AVGBPD1M" -> {
                                // Each block metric is averaged by passing the asset's metric
                                // name, here "BlkCnt", with a window of 30 or 90. The YTD variants
                                // pass a startTime instead.
                                activity.getBlockAverage("BlkCnt", 30)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "AVGBPD3M" -> {
                                activity.getBlockAverage("BlkCnt", 90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "AVGBPDYTD" -> {
                                // The startTime is January 1 at midnight UTC in epoch millis,
                                // computed exactly as for RetYTD.
                                activity.getBlockAverage(
                                    "BlkCnt",
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "MBSIZE1M" -> {
                                // Same windows as the block-count rows, averaging
                                // "BlkSizeMeanByte".
                                activity.getBlockAverage("BlkSizeMeanByte", 30)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MBSIZE3M" -> {
                                activity.getBlockAverage("BlkSizeMeanByte", 90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MBSIZEYTD" -> {
                                activity.getBlockAverage(
                                    "BlkSizeMeanByte",
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "MBSUBSIDY1M" -> {
                                // getBlockSubsidy takes no metric name, only a window or a
                                // startTime.
                                activity.getBlockSubsidy(30)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MBSUBSIDY3M" -> {
                                activity.getBlockSubsidy(90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MBSUBSIDYYTD" -> {
                                // Year-to-date subsidy starts at January 1 at midnight UTC, passed
                                // as startTime.
                                activity.getBlockSubsidy(
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "MBREWARD1M" -> {
                                // Averages "RevUSD" over a 30 window; the 3M and YTD reward rows
                                // use the same metric with a window of 90 or a January 1 start.
                                activity.getBlockAverage("RevUSD", 30)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            null
                                        )
                                    }
                            }

                            "MBREWARD3M" -> {
                                activity.getBlockAverage("RevUSD", 90)
                                    ?.let {
                                        formatValue(
                                            it,
                                            style,
                                            null
                                        )
                                    }
                            }

                            "MBREWARDYTD" -> {
                                activity.getBlockAverage(
                                    "RevUSD",
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(format(System.currentTimeMillis())).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "MDIFF1M" -> {
                                // "DiffMean" averages follow the same 30, 90 and year-to-date
                                // pattern.
                                activity.getBlockAverage("DiffMean", 30)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MDIFF3M" -> {
                                activity.getBlockAverage("DiffMean", 90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MDIFFYTD" -> {
                                activity.getBlockAverage(
                                    "DiffMean",
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            "MFEES1M" -> {
                                // "FeeTotUSD" averages follow the same pattern; the YTD row is the
                                // last mapped id.
                                activity.getBlockAverage("FeeTotUSD", 30)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MFEES3M" -> {
                                activity.getBlockAverage("FeeTotUSD", 90)
                                    ?.let { formatValue(it, style, null) }
                            }

                            "MFEESYTD" -> {
                                activity.getBlockAverage(
                                    "FeeTotUSD",
                                    startTime = SimpleDateFormat(
                                        "yyyy'-01-01T00:00:00Z'",
                                        Locale.US
                                    ).also { it.setUtc() }.run {
                                        parse(
                                            format(System.currentTimeMillis())
                                        ).time
                                    }
                                )?.let { formatValue(it, style, null) }
                            }

                            else -> {
                                // A metric id that the registry knows but this when block does not
                                // still produces a row, with no value, plus this error log.
                                // Showing a value for a new id needs a branch here.
                                Log.e(activity.logTag(), "No value mapping for: $metricId")
                                null
                            }
                        }
                    )
                }
            }
        }

        // The footer uses the latest key of the same daily series as the IdxVal rows, so an empty
        // series adds no footer.
        activity.asset.seriesFor(activity.seriesMetric, Frequency.DAY_NYC).latestKey()
            ?.let { formatDate(it, null).replace(":00Z", "Z") }
            ?.let {
                // The replace changes every ":00Z" in the formatted date, so a value ending
                // "12:30:00Z" becomes "12:30Z".
                rows += MetricTableFooter("As of $it")
            }

        // The measured duration covers the whole build, including every activity helper call made
        // on the calling thread.
        Log.i(
            activity.logTag(),
            "getAllMetricsRows: duration = ${System.currentTimeMillis() - start}ms"
        )

        // The mutable list is returned typed as a read-only List.
        return rows
    }

    /**
     * When success is false the bitmap is ignored and nothing changes.
     */
    operator fun invoke(success: Boolean, bitmap: Bitmap?) {
        if (success) {
            // With success true the bitmap may still be null, which sets icon to null.
            activity.asset.icon = bitmap
            // The icon is assigned first so that setupHeader reads the new value when it rebuilds
            // the header.
            activity.setupHeader()
        }
    }

}
