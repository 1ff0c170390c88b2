/*
 * Drives a row of chart range buttons. Each of the first six views gets a label, a ChartControl
 * tag and a click handler, and any extra views are hidden. A click records the index, restyles the
 * backgrounds and passes the index to onSelect. controlViews must hold at least as many views as
 * chartControls, or configure() fails with an index error.
 */
package app.indexes

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.TextView
import app.crypto.Frequency
import util.logTag

class ChartControls(
    val controlViews: List<TextView>,
    val selectedBackground: Drawable,
    val unselectedBackground: Drawable,
    val onSelect: (Int) -> Unit
) {
    data class ChartControl(val name: String, val frequency: Frequency, val count: Int)

    /**
     * count steps at the given frequency span the label; for example, 240 fifteen-second steps
     * make one hour, and 30 * 24 = 720 hourly steps make 1M.
     */
    val chartControls = listOf(
        ChartControl("1H", Frequency.FIFTEEN_SECOND, 240),
        ChartControl("1D", Frequency.HOUR, 24),
        ChartControl("1M", Frequency.HOUR, 30 * 24),
        ChartControl("3M", Frequency.DAY_NYC, 90),
        ChartControl("1Y", Frequency.DAY_NYC, 365),
        ChartControl("All", Frequency.DAY_NYC, 20 * 365)
    )

    /**
     * Indexes into both chartControls and controlViews; init sets it through configure(0).
     */
    var selectedIndex = 0

    init {
        Log.d(logTag, "Initializing chart controls")
        configure(selectedIndex)
    }

    /**
     * The parameter shadows the property, which is why the assignment below uses this.
     */
    fun configure(selectedIndex: Int) {
        Log.i(logTag, "Configuring chart controls: $selectedIndex")

        for (i in chartControls.indices) {
            controlViews[i].apply {
                visibility = View.VISIBLE
                text = chartControls[i].name
                tag = chartControls[i]
                setOnClickListener {
                    // The selection is updated before onSelect runs, so the callback can read the
                    // new index through getSelectedControl().
                    this@ChartControls.selectedIndex = i
                    updateBackgrounds()
                    onSelect(i)
                }
            }
        }

        Log.d(logTag, "chartControls: ${controlViews.size}, ${chartControls.size}")

        // Hides views beyond the six ranges; the range is empty when the counts are equal.
        for (i in chartControls.size until controlViews.size) {
            Log.d(logTag, "Disabling control index: $i")
            controlViews[i].visibility = View.GONE
        }

        this.selectedIndex = selectedIndex

        updateBackgrounds()
    }

    fun updateBackgrounds() {
        for (i in chartControls.indices) {
            val background = if (i == selectedIndex) {
                selectedBackground
            } else {
                unselectedBackground
            }
            controlViews[i].background = background
        }
    }

    /**
     * Reads the ChartControl tag that configure() put on the view, so the view must have been
     * configured first, which init always does.
     */
    fun getSelectedControl() = controlViews[selectedIndex].tag as ChartControl
}
