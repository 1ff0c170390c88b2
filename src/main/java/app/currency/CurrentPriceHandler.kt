/*
 * Overwrites asset.priceUsd with each value it is given, with no checks.
 */
package app.currency

import app.crypto.CryptoAsset

/**
 * Stores a value as the asset's current USD price; holds no state.
 */
object CurrentPriceHandler : (CryptoAsset, Double) -> Unit {
    override fun invoke(asset: CryptoAsset, value: Double) {
        asset.priceUsd = value
    }
}
