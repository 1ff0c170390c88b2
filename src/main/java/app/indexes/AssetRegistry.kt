/*
 * Keeps a symbol-keyed map of assets in step with AssetCatalog.indexAssets, filled on first use of
 * the object and again on each refresh(). Existing entries keep the same CryptoAsset instance and
 * only have their name and metric groups replaced, so their other fields persist. New symbols are
 * appended, and symbols absent from the catalog are dropped.
 */
package app.indexes

import android.util.Log
import app.crypto.AssetCatalog
import app.crypto.CryptoAsset
import java.util.LinkedHashMap
import java.util.Locale
import util.logTag

object AssetRegistry {
    /**
     * Insertion-ordered, so new assets keep the catalog order in which they were first seen.
     */
    val assetMap: LinkedHashMap<String, CryptoAsset> = LinkedHashMap()

    init {
        refresh()
    }

    // Initializes, and updates, our list of assets.
    fun refresh() {
        val latestAssets = mutableListOf<String>()

        for (asset in AssetCatalog.indexAssets) {
            // Keys are upper-cased with a fixed locale, so "btc" and "BTC" map to the same entry
            // on any device.
            val symbol = asset.symbol.uppercase(Locale.US)

            if (assetMap.contains(symbol)) {
                Log.d(logTag, "Updating: $symbol")
                val existing = assetMap[symbol]!!
                existing.name = asset.name
                existing.metricGroups = asset.metricGroups

            } else {
                Log.d(logTag, "Adding: $symbol")
                // New entries start with an empty string in the fourth constructor argument.
                assetMap[symbol] = CryptoAsset(symbol, asset.name, asset.iconFilename, "", asset.metricGroups)
            }

            latestAssets += symbol
        }

        // Remove anything we no longer know about.
        val symbolsToDelete = assetMap.keys.minus(latestAssets.toTypedArray())
        for (symbolToDelete in symbolsToDelete) {
            Log.d(logTag, "Removing: $symbolToDelete")
            assetMap.remove(symbolToDelete)
        }
    }
}
