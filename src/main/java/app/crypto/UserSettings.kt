/*
 * Reads display preferences from one private SharedPreferences file, falling back to defaults when
 * a key is absent. Only the favorites set is ever written here. Each sort direction is looked up
 * in two steps: first the current sort field is resolved, then a key built from it is read.
 * applyTheme maps the stored theme number to an AppCompat night mode and applies it process-wide.
 */
package app.crypto

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import sorting.SortOrder
import util.getSortField
import util.logTag
import util.sortFieldKey

/**
 * The ascending flag is stored per sort field, so each field keeps its own direction. When nothing
 * is stored, defaultSortFlags gives the default, looked up by the same sortFieldKey() value that builds the
 * key. Anything not listed there defaults to descending.
 */
class UserSettings(context: Context) {

    val preferences = context.getSharedPreferences("io.velvitra.mobileapp.usersettings", Context.MODE_PRIVATE)

    // sort configuration
    val defaultSortFlags = mapOf("SYMBOL" to true)
    /**
     * Recomputed on every read, so after the sort field changes, the same property points at that
     * field's own stored direction.
     */
    val currencySortKey
        get() = "currencySortAscending_${sortFieldKey(currencySortField)}"
    val indexSortKey
        get() = "indexSortAscending_${sortFieldKey(indexSortField)}"
    var currencyFavorites: MutableSet<String>
        get() = preferences.getStringSet("currencyFavorites", null)?.toMutableSet() ?: mutableSetOf<String>()
        set(value) { preferences.edit().putStringSet("currencyFavorites", value).apply() }
    val isCurrencySortAscending: Boolean
        get() = preferences.getBoolean(currencySortKey, defaultSortFlags.getOrDefault(sortFieldKey(currencySortField), false))
    /**
     * Defaults to BY_METRIC for currencies, while indexes default to BY_SYMBOL.
     */
    val currencySortField
        get() = preferences.getSortField("currencySortField", SortOrder.BY_METRIC.mode)
    val isIndexSortAscending: Boolean
        get() = preferences.getBoolean(indexSortKey, defaultSortFlags.getOrDefault(sortFieldKey(indexSortField), false))
    val indexSortField: Int
        get() = preferences.getSortField("indexSortField", SortOrder.BY_SYMBOL.mode)
    val isShowFavorites: Boolean
        get() = preferences.getBoolean("showFavorites", false)
    /**
     * Keys are the values stored under currencyMarketCap, with CapRealUSD as the default when
     * unset.
     */
    val marketCapLabels = mapOf(
            "CapRealUSD" to "Realized Cap",
            "CapMrktCurUSD" to "Market Cap",
            "CapMrktFFUSD" to "FF Market Cap"
    )
    val currencyMarketCap: String
        get() = preferences.getString("currencyMarketCap", null) ?: "CapRealUSD"
    /**
     * Keys are the values stored under priceSource, with USD as the default.
     */
    val priceSourceLabels = mapOf(
            "USD" to "Price USD",
            "BTC" to "Price BTC"
    )
    val priceSource: String
        get() = preferences.getString("priceSource", null) ?: "USD"
    val darkTheme: Int
        get() =  preferences.getInt("darkTheme", 0)

    val themeNames = listOf("System default", "Light", "Dark")

    fun applyTheme() {
        // Stored 1 means light and 2 means dark. 0 and any other number follow the system setting.
        val nightMode = when (darkTheme) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        Log.i(logTag, "Updating theme to: ${themeNames[darkTheme]}")
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

}
