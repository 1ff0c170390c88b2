/*
 * Orders assets by symbol, with b and a swapped for compareItems.
 */
package app.currency

import app.crypto.CryptoAsset
import util.compareItems

class SymbolComparator : Comparator<CryptoAsset>
{
    override fun compare(a: CryptoAsset, b: CryptoAsset) = compareItems(b.symbol, a.symbol)
}
