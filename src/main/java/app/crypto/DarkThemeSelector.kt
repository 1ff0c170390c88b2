/*
 * Dialog choice callback that saves the chosen index under "darkTheme", applies the theme and
 * redraws the settings row at position.
 */
package app.crypto

import io.velvitra.mobileapp.SettingsActivity

class DarkThemeSelector(val activity: SettingsActivity, val position: Int) : (Int) -> Unit {
	override fun invoke(which: Int) {
		activity.userSettings.preferences.edit().putInt(
				"darkTheme",
				which
		).apply()
		activity.userSettings.applyTheme()
		activity.recyclerAdapter.notifyItemChanged(position)
	}
}
