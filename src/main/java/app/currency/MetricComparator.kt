/*
 * Orders assets by their latest value for the adapter's current metric, read on every comparison,
 * with b passed before a.
 */
package app.currency

import app.crypto.CryptoAsset
import util.compareItems

class MetricComparator(private val adapter: CryptoListAdapter) : Comparator<CryptoAsset>
{
    override fun compare(a: CryptoAsset, b: CryptoAsset): Int
    {
        val aMetric = a.latestValue(adapter.metric)
        val bMetric = b.latestValue(adapter.metric)

        return compareItems(bMetric, aMetric)
    }
}
