/*
 * Orders assets by sortValue, passing b before a so compareItems's order is reversed.
 */
package app.currency

import app.crypto.CryptoAsset
import util.compareItems
import util.sortValue

class AssetValueComparator : Comparator<CryptoAsset>
{
    override fun compare(a: CryptoAsset, b: CryptoAsset) = compareItems(b.sortValue(), a.sortValue())
}
