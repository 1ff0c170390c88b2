/*
 * On a successful load, stores the bitmap as the asset's icon and has the list adapter redraw that
 * symbol's row; failures do nothing.
 */
package app.currency

import android.graphics.Bitmap
import app.crypto.CryptoAsset

class AssetBitmapCallback(private val asset: CryptoAsset, private val fragment: CurrencyListFragment) : (Boolean, Bitmap?) -> Unit {
    override fun invoke(succeeded: Boolean, bitmap: Bitmap?) {
        if (succeeded) {
            asset.icon = bitmap
            fragment.recyclerViewAdapter.refreshItem(asset.symbol)
        }
    }
}
