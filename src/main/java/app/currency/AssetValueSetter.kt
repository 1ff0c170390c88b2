package app.currency

import app.crypto.CryptoAsset

/**
 * Stores a value as the asset's BTC price; holds no state.
 */
object AssetValueSetter : (CryptoAsset, Double) -> Unit {
    override fun invoke(asset: CryptoAsset, value: Double) {
        asset.priceBtc = value
    }
}
