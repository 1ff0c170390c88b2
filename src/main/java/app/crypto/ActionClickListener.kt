/*
 * Handles a click with one of three actions chosen by mode: closing the settings screen, toggling
 * the shown asset in the favorites set, or opening the index detail screen for the clicked asset.
 * The target is cast to the type the mode expects, so a mismatched pair throws ClassCastException
 * on click.
 */
package app.crypto

import android.content.Intent
import android.util.Log
import android.view.View
import app.indexes.AssetListAdapter
import util.logTag
import io.velvitra.mobileapp.SettingsActivity
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity
import io.velvitra.mobileapp.indexes.IndexDetailActivity

/**
 * Click listener shared by several screens.
 * [mode] selects the action, [target] is the object the action works on.
 */
class ActionClickListener(val target: Any, val mode: Int) : View.OnClickListener {

	override fun onClick(view: View) {
		when (mode) {
			SETTINGS_BACK -> {
				target as SettingsActivity
				target.finish()
			}
			CURRENCY_FAV -> {
				target as CurrencyDetailActivity
				val favSet = target.userSettings.currencyFavorites
				if (favSet.contains(target.asset.symbol)) {
					Log.i(target.logTag, "Removing: ${target.asset.symbol}")
					favSet.remove(target.asset.symbol)
				} else {
					Log.i(target.logTag, "Adding: ${target.asset.symbol}")
					favSet.add(target.asset.symbol)
				}
				// Reassigns the edited set to the property so its setter receives the change.
				target.userSettings.currencyFavorites = favSet
				Log.i(target.logTag, "Favorite button clicked: $favSet")
				target.updateFavoriteIcon()
			}
			else -> {
				target as AssetListAdapter
				// Any mode other than 0 or 1 lands here, and the clicked view's tag must hold a
				// CryptoAsset.
				val asset = view.tag as CryptoAsset
				Log.i(target.logTag, "Clicked ${asset.symbol}")
				val intent = Intent(view.context, IndexDetailActivity::class.java)
				intent.putExtra("symbol", asset.symbol)
				view.context.startActivity(intent)
			}
		}
	}

	companion object {
		const val SETTINGS_BACK = 0
		const val CURRENCY_FAV = 1
	}

}
