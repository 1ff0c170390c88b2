/*
 * Stores a fetched icon on its asset and redraws the asset list, but only when the load succeeded.
 */
package app.indexes

import android.graphics.Bitmap
import app.crypto.CryptoAsset

class AssetBitmapCallback(val asset: CryptoAsset, val owner: IndexesFragment) : (Boolean, Bitmap?) -> Unit {
    override fun invoke(success: Boolean, bitmap: Bitmap?) {
        if (success) {
            asset.icon = bitmap
            owner.recyclerViewAdapter.refresh()
        }
    }
}
