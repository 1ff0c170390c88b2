/*
 * Keeps a registry of assets keyed by symbol and kept in insertion order, in step with the
 * catalog, and fills it when the object is first used. Each refresh updates known entries in
 * place, adds new ones and drops symbols the catalog no longer lists. Symbols are uppercased with
 * Locale.US, so catalog entries that differ only in case share one entry.
 */
package app.currency

import android.util.Log
import app.crypto.AssetCatalog
import app.crypto.CryptoAsset
import util.logTag
import java.util.LinkedHashMap
import java.util.Locale

object AssetRegistry {
    val assetMap = LinkedHashMap<String, CryptoAsset>()
    val assets: List<CryptoAsset> get() = assetMap.values.toList()
    init {
        refreshAssets()
    }
    fun refreshAssets() {
        val retained = mutableListOf<String>()
        for (asset in AssetCatalog.assets) {
            val symbol = asset.symbol.uppercase(Locale.US)
            // Existing objects are changed rather than replaced, so their icon and icon filename
            // survive a refresh.
            if (symbol in assetMap) {
                Log.d(this.logTag(), "Updating: $symbol")
                val existing = assetMap[symbol]!!
                existing.name = asset.name
                existing.assetType = asset.assetType
                existing.metricGroups = asset.metricGroups
            } else {
                Log.d(this.logTag(), "Adding: $symbol")
                assetMap[symbol] = CryptoAsset(symbol, asset.name, asset.iconFilename, asset.assetType, asset.metricGroups)
            }
            retained.add(symbol)
        }
        // Subtracting builds a new set, so the loop below removes from the map without iterating
        // the map's own key view.
        val removed = assetMap.keys - retained.toSet()
        for (key in removed) {
            Log.d(this.logTag(), "Removing: $key")
            assetMap.remove(key)
        }
    }
}
