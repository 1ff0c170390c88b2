/*
 * Each sort field carries the number, settings key and label that sortFieldKey, sortFieldName and
 * getSortField convert between. A stored key therefore reads back as its field number through the
 * entries' key and mode.
 */
package sorting

/**
 * The list sort fields by their stored number ([mode]): 1 symbol, 2 the metric column (market
 * cap), 3 the price change from the previous price (previousPriceUsd) to the current one (priceUsd).
 * [key] is what the settings store for a field.
 */
enum class SortOrder(val mode: Int, val key: String, val label: String) {
    BY_SYMBOL(1, "SYMBOL", "Symbol"),
    BY_METRIC(2, "METRIC", "Metric"),
    BY_PRICE(3, "PRICE", "Price Change");

    companion object {
        /** Any number other than 1 or 3 sorts by the metric column, the lists' default field. */
        fun fromMode(mode: Int): SortOrder = values().firstOrNull { it.mode == mode } ?: BY_METRIC
    }
}
