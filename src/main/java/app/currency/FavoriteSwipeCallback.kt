/*
 * Lets a user swipe an asset row toward the start edge to toggle it as a favorite. While the row
 * moves, onChildDraw paints a full-width band beneath it with an "Add" or "Remove" label and a
 * star icon, chosen from the favorites in userSettings. onSwiped flips the symbol's membership and
 * stores the set back. It then has the adapter reload favorites and refilter, and updates the
 * fragment's empty state.
 */
package app.currency

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.velvitra.mobileapp.R
import util.logTag

class FavoriteSwipeCallback(private val host: CurrencyListFragment) : ItemTouchHelper.Callback() {

    /**
     * Icons load on first draw, but the colors and sizes below are read at construction, so the
     * fragment must have a context when this callback is created.
     */
    private val selectedIcon by lazy { ContextCompat.getDrawable(host.context!!, R.drawable.ic_round_star_24)!! }
    private val unselectedIcon by lazy { ContextCompat.getDrawable(host.context!!, R.drawable.ic_round_star_border_24)!! }
    private val favoriteTint = ContextCompat.getColor(host.context!!, R.color.favoriteSelected)
    private val addBackground = ContextCompat.getColor(host.context!!, R.color.lighterPurple)
    private val textSize = host.resources.getDimension(R.dimen.textSize_small)
    private val margin = host.resources.getDimension(R.dimen.margin_medium)

    /**
     * No drag directions are enabled, and only a swipe toward the start edge.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(0, ItemTouchHelper.START)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val adapter = host.recyclerViewAdapter
        // A row being removed can report -1 here; getOrNull then yields null and the label falls
        // back to "Add".
        val index = viewHolder.bindingAdapterPosition
        val asset = adapter.assets.getOrNull(index)

        val view = viewHolder.itemView
        val favorites: MutableSet<String> = host.userSettings.currencyFavorites
        val text: String
        val icon: Drawable

        val isFavorite = favorites.contains(asset?.symbol)
        val bgColor: Int
        val textColor: Int
        if(isFavorite) {
            text = "Remove"
            icon = unselectedIcon
            icon.setTint(Color.WHITE)
            bgColor = Color.RED
            textColor = Color.WHITE
        } else {
            text = "Add"
            icon = selectedIcon
            icon.setTint(favoriteTint)
            bgColor = addBackground
            textColor = Color.BLACK
        }

        ColorDrawable(bgColor).apply {
            // The band spans from x 0 to the row's right edge, filling the full width behind the
            // row.
            setBounds(0, view.top, view.right, view.bottom)
            draw(c)
        }

        val paint = Paint().apply {
            style = Paint.Style.FILL
            color = textColor
            typeface = Typeface.DEFAULT_BOLD
        }

        paint.textSize = textSize

        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)

        val textX = view.right - bounds.width() - margin
        // Centers the text vertically: with a row height of 100 and a text height of 20, the
        // baseline lands 60 px below the top.
        val textY = view.top + (view.height - bounds.height()) / 2 + bounds.height()
        c.drawText(text, textX, textY.toFloat(), paint)

        // Find center of icon with respect to the view
        val iconY = view.top + (view.height - icon.intrinsicHeight) / 2
        // The icon's right edge sits half a margin left of the text. For example, textX 900 with
        // margin 16 gives 892, and the icon extends leftward from there.
        val iconX = (textX - (margin / 2)).toInt()
        icon.setBounds(iconX - icon.intrinsicWidth, iconY, iconX, iconY + icon.intrinsicHeight)
        icon.draw(c)

        // Calling super last lets the default behavior translate the row by dX over the band
        // already drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Log.d(logTag(), "onSwiped() called")
        val adapter = host.recyclerViewAdapter
        val index = viewHolder.bindingAdapterPosition
        val asset = adapter.assets.getOrNull(index) ?: return

        var favorites = host.userSettings.currencyFavorites
        Log.d(logTag(), "currentList: $favorites")
        if (favorites.contains(asset.symbol)) {
            favorites.remove(asset.symbol)
        } else {
            favorites.add(asset.symbol)
        }
        // The toggled set is assigned back before the adapter reloads favorites from settings.
        host.userSettings.currencyFavorites = favorites

        adapter.reloadFavorites()
        // refreshAll runs after reloadFavorites so the favorites filter uses the updated set.
        adapter.refreshAll()
        host.updateFavoritesEmptyState()
    }
}
