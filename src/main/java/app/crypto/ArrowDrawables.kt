/*
 * Loads the up and down arrow images for a context, sizes each to a square matching the
 * extra-small text size and tints both with the text color, ready to draw beside text.
 */
package app.crypto

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import io.velvitra.mobileapp.R

class ArrowDrawables(context: Context) {

	val upArrow: Drawable = ContextCompat.getDrawable(context, R.mipmap.arrow_up)!!
	val downArrow: Drawable = ContextCompat.getDrawable(context, R.mipmap.arrow_down)!!

	init {
		val size = context.resources.getDimension(R.dimen.textSize_xsmall).toInt()
		val color = ContextCompat.getColor(context, R.color.textColor)
		listOf(upArrow, downArrow).forEach {
			it.setBounds(0, 0, size, size)
			it.setTint(color)
		}
	}

}
