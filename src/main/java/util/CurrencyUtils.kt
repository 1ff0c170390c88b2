/*
 * Shared top-level helpers: log tags, number and UTC date formatting, JSON parsing and cached file
 * reads and writes, the minimum-version check, sort-field conversion and small view helpers. None
 * of them keeps any state. The sort helpers go through SortOrder, so stored keys and field numbers
 * stay in step.
 */
package util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.util.AtomicFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.crypto.CryptoAsset
import app.crypto.ValueStyle
import com.google.android.material.snackbar.Snackbar
import io.velvitra.mobileapp.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import sorting.SortOrder

/** The app's versionName, as sent with every catalog request ("app-version=android-2.2.3"). */
const val APP_VERSION_NAME = "2.2.3"

// ---- logging

/** Log tag of any object: its class name, cut to the 23 characters older Android allows. */
fun Any.logTag(): String = (this::class.java.simpleName.ifEmpty { this::class.java.name.substringAfterLast('.') }).take(23)

/**
 * Property form of logTag(), for use in log calls and string templates.
 */
val Any.logTag: String
    get() = logTag()

// ---- number and date formatting

/**
 * Formats [value] per [style]. [pattern] replaces the style's DecimalFormat pattern (the chart axis
 * passes one); prefix, suffix and the x100 of the percent styles stay the style's.
 */
fun formatValue(value: Double, style: ValueStyle, pattern: String? = null): String {
    // Values below 1 in magnitude get more places in the USD and decimal styles: 0.012345 as
    // PRICE_USD prints $0.012345, while 1234.5 prints $1,234.50.
    val small = Math.abs(value) < 1.0
    val (prefix, numberPattern, suffix) = when (style) {
        ValueStyle.PRICE_USD -> Triple("$", if (small) "#,##0.00####" else "#,##0.00", "")
        ValueStyle.PRICE_BTC -> Triple("₿", "#,##0.00000000", "")
        ValueStyle.PRICE_INDEX -> Triple("", "#,##0.00", "")
        ValueStyle.SIGNED_PERCENT -> Triple("", "+#,##0.00;-#,##0.00", "%")
        ValueStyle.PERCENT -> Triple("", "#,##0.00", "%")
        ValueStyle.DECIMAL -> Triple("", if (small) "#,##0.0000" else "#,##0.00", "")
        ValueStyle.INTEGER -> Triple("", "#,##0", "")
    }
    // The percent styles take a ratio: 0.0123 as SIGNED_PERCENT becomes 1.23 and prints as +1.23%.
    val scaled = if (style == ValueStyle.SIGNED_PERCENT || style == ValueStyle.PERCENT) value * 100.0 else value
    // US symbols keep the point as the decimal separator and the comma for grouping, whatever the
    // device locale.
    val format = DecimalFormat(pattern ?: numberPattern, DecimalFormatSymbols(Locale.US))
    val number = format.format(scaled)
    // A negative price keeps its sign ahead of the currency symbol: -$1.00
    return if (prefix.isNotEmpty() && number.startsWith("-")) "-" + prefix + number.substring(1) + suffix
    else prefix + number + suffix
}

/** Sets the format's zone to UTC (patterns quote the 'Z'), returning the same format. */
fun SimpleDateFormat.setUtc(): SimpleDateFormat {
    timeZone = TimeZone.getTimeZone("UTC")
    return this
}

/** UTC and no lenient roll-over, for parsing API times. */
fun SimpleDateFormat.strictFormat(): SimpleDateFormat {
    // With leniency off, a field out of range, such as month 13, fails to parse instead of
    // carrying over into the next year.
    isLenient = false
    return setUtc()
}

/** Formats epoch millis in UTC with [pattern], by default ISO 8601 to the second ("2024-01-31T12:30:00Z"). */
fun formatDate(millis: Long, pattern: String? = null): String =
    SimpleDateFormat(pattern ?: "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).setUtc().format(millis)

/** Epoch millis as a short UTC date-time label, e.g. "2024-01-31 12:30". */
fun Long.toShortDateLabel(): String = formatDate(this, "yyyy-MM-dd HH:mm")

/** Round trip of the call that produced this response. */
val Response.durationMillis: Long
    get() = receivedResponseAtMillis - sentRequestAtMillis

// ---- JSON

fun String.parseJsonObject(): JSONObject = JSONObject(this)

val JSONArray.toJsonObjects: List<JSONObject>
    get() = (0 until length()).map { getJSONObject(it) }

val JSONArray.toStrings: List<String>
    get() = (0 until length()).map { getString(it) }

/**
 * Returns null both for a missing key and for an explicit JSON null.
 */
fun JSONObject.getStringOrNull(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null

/** Version of a catalog file; catalogs without one count as "0.0.0". */
fun JSONObject.assetsVersionOf(): String = getStringOrNull("version") ?: "0.0.0"

/** The cached JSON file's content, or null when it is missing or unreadable. */
fun AtomicFile.readJsonFile(): JSONObject? = try {
    String(readFully(), Charsets.UTF_8).parseJsonObject()
} catch (e: Exception) {
    null
}

/**
 * The JSON goes to a new file that replaces the old one only on finishWrite. If writing fails,
 * failWrite discards the new file and leaves the previous content; the error is not passed to the
 * caller.
 */
fun AtomicFile.writeJsonFile(json: JSONObject) {
    val stream = startWrite()
    try {
        stream.write(json.toString().toByteArray(Charsets.UTF_8))
        finishWrite(stream)
    } catch (e: Exception) {
        failWrite(stream)
    }
}

/** A JSON file from res/raw, or null when it cannot be read or parsed. */
fun Context.readRawJson(resId: Int): JSONObject? = try {
    resources.openRawResource(resId).use { String(it.readBytes(), Charsets.UTF_8) }.parseJsonObject()
} catch (e: Exception) {
    null
}

// ---- app version

/** True when [minAppVersion] (dotted numbers) is above [APP_VERSION_NAME]. */
fun isAppOutdated(minAppVersion: String): Boolean {
    val required = minAppVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
    val current = APP_VERSION_NAME.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(required.size, current.size)) {
        val diff = required.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}

// ---- sorting

/** Orders nullable values, nulls before any value (as compareValues). */
fun <T : Comparable<T>> compareItems(a: T?, b: T?): Int = compareValues(a, b)

/** Change from the previous price (previousPriceUsd) to the current one (priceUsd), as a ratio; null if either is missing. */
fun CryptoAsset.sortValue(): Double? {
    val previous = previousPriceUsd ?: return null
    val current = priceUsd ?: return null
    // Dividing by |previous| keeps the sign of the move: 50 → 55 gives 0.10, and −50 → −45 also
    // gives +0.10.
    return (current - previous) / Math.abs(previous)
}

/** Stored key of a sort field: 1 "SYMBOL", 2 "METRIC", 3 "PRICE". */
fun sortFieldKey(field: Int): String = SortOrder.fromMode(field).key

/** Readable name of a sort field, for logs. */
fun sortFieldName(field: Int): String = SortOrder.fromMode(field).label

/** A sort field stored as its key string, read back as the field number. */
fun SharedPreferences.getSortField(key: String, defaultField: Int): Int =
    getString(key, null)?.let { stored -> SortOrder.values().firstOrNull { it.key == stored }?.mode } ?: defaultField

// ---- views

fun Fragment.isPortrait(): Boolean = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

/**
 * Unlike isPortrait, an undefined orientation does not count as wide.
 */
fun Context.isWideLayout(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val FragmentActivity.fragmentsIn: List<Fragment>
    get() = supportFragmentManager.fragments

/** The app's snackbar look: purple background, white text. */
fun Snackbar.applySnackbarStyle() {
    view.setBackgroundColor(ContextCompat.getColor(context, R.color.purple))
    setTextColor(Color.WHITE)
}

/** The asset's bundled icon, else its downloaded bitmap, else [fallbackResId]. */
fun ImageView.loadIcon(asset: CryptoAsset, fallbackResId: Int) {
    val resId = asset.iconResId
    val bitmap = asset.icon
    // A bundled resource wins even when a downloaded bitmap also exists.
    when {
        resId != null -> setImageResource(resId)
        bitmap != null -> setImageBitmap(bitmap)
        else -> setImageResource(fallbackResId)
    }
}

// ---- view attribute arrays

/** MaterialCheckBox's attributes, read by position: buttonTint, centerIfNoTextEnabled, useMaterialThemeColors. */
@JvmField
val checkBoxAttrs: IntArray = intArrayOf(R.attr.buttonTint, R.attr.centerIfNoTextEnabled, R.attr.useMaterialThemeColors)

/** MotionProgressHelper's attributes, read by position: onHide, onShow. */
@JvmField
val motionHelperAttrs: IntArray = intArrayOf(R.attr.onHide, R.attr.onShow)
