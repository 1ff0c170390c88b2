/*
 * Overwrites asset.priceUsd with each value it receives; a 0.0 is stored like any other.
 */
package app.indexes

import app.crypto.CryptoAsset

/**
 * Stores a value as the asset's USD price (the current index level); holds no state.
 */
object AssetPriceSetter : (CryptoAsset, Double) -> Unit {
    override fun invoke(asset: CryptoAsset, value: Double) {
        asset.priceUsd = value
    }
}
