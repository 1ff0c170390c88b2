/*
 * Orders assets from the largest sortValue() to the smallest by passing rhs before lhs.
 */
package app.indexes

import app.crypto.CryptoAsset
import util.sortValue

class DescendingValueComparator : java.util.Comparator<CryptoAsset> {
    override fun compare(lhs: CryptoAsset, rhs: CryptoAsset): Int {
        return compareValues(rhs.sortValue(), lhs.sortValue())
    }
}
