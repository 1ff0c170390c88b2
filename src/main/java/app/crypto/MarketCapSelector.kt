/*
 * Dialog choice callback that maps the chosen index to its option string, saves it under
 * "currencyMarketCap" and redraws the settings row at position.
 */
package app.crypto

import io.velvitra.mobileapp.SettingsActivity

class MarketCapSelector(val activity: SettingsActivity, val options: List<String>, val position: Int) : (Int) -> Unit {
	override fun invoke(which: Int) {
		val option = options[which]
		activity.userSettings.preferences.edit().putString(
				"currencyMarketCap",
				option
		).apply()
		activity.recyclerAdapter.notifyItemChanged(position)
	}
}
