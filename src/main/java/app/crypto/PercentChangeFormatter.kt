/*
 * Turns an old and a new value into a change, a signed percent string, and a matching arrow and
 * color. The arrows and colors load lazily from the Context, and the first formatChange call tints
 * both arrows once.
 */
package app.crypto

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import io.velvitra.mobileapp.R
import util.formatValue

internal class PercentChangeFormatter(context: Context) {
    val upArrow: Drawable by lazy { ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_right)!! }

    val downArrow: Drawable by lazy { ContextCompat.getDrawable(context, R.drawable.ic_arrow_down_right)!! }

    val positiveColor: Int by lazy { ContextCompat.getColor(context, R.color.chartGreen) }

    val negativeColor: Int by lazy { ContextCompat.getColor(context, R.color.chartRed) }

    /**
     * The arrow drawables are kept and reused, so tinting only once is enough.
     */
    var tintApplied = false

    fun formatChange(oldValue: Double?, newValue: Double?): PercentChangeFormatResults {
        if (!this.tintApplied) {
            upArrow.setTint(positiveColor)
            downArrow.setTint(negativeColor)
            tintApplied = true
        }
        // Missing input gives no change, text or arrow, but the color is still positive.
        if (oldValue == null || newValue == null) {
            return PercentChangeFormatResults(null, null, null, positiveColor)
        }
        var change = newValue - oldValue
        // Dividing by the old value's magnitude keeps the sign of the direction: old -2 and new -1
        // give change 1 and ratio 0.5.
        val percentChange = formatValue(change / Math.abs(oldValue), ValueStyle.SIGNED_PERCENT, null)

        // A zero change counts as upward and positive.
        val drawable = if (change < 0.0) downArrow else upArrow
        val color = if (change < 0.0) negativeColor else positiveColor
        return PercentChangeFormatResults(change, percentChange, drawable, color)
    }

    internal data class PercentChangeFormatResults(val change: Double?, val percentChange: String?, val arrow: Drawable?, val color: Int)
}
