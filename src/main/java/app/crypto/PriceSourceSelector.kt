/*
 * Dialog choice callback that saves the option at the chosen index under "priceSource" and redraws
 * the settings row at position.
 */
package app.crypto

import io.velvitra.mobileapp.SettingsActivity

class PriceSourceSelector(val activity: SettingsActivity, val options: List<String>, val position: Int) : (Int) -> Unit {
	override fun invoke(which: Int) {
		val option = options[which]
		activity.userSettings.preferences.edit().putString(
				"priceSource",
				option
		).apply()
		activity.recyclerAdapter.notifyItemChanged(position)
	}
}
