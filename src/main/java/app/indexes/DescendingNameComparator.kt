/*
 * Orders assets by symbol in reverse alphabetical order by swapping the arguments.
 */
package app.indexes

import app.crypto.CryptoAsset

class DescendingNameComparator : java.util.Comparator<CryptoAsset> {
    override fun compare(lhs: CryptoAsset, rhs: CryptoAsset): Int {
        return compareValues(rhs.symbol, lhs.symbol)
    }
}
