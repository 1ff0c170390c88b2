package app.currency

import app.crypto.CryptoAsset

/**
 * Stores a value as the asset's previous USD price; holds no state.
 */
object AssetValueSetter : (CryptoAsset, Double) -> Unit {
    override fun invoke(asset: CryptoAsset, value: Double) {
        asset.previousPriceUsd = value
    }
}
