/*
 * Orders metric keys by their values in the activity's asset extras, largest first, putting keys
 * with missing values last.
 */
package app.indexes

import io.velvitra.mobileapp.indexes.IndexDetailActivity
import java.util.Comparator

class AssetMetricComparator(val activity: IndexDetailActivity) : Comparator<String> {
    override fun compare(lhs: String, rhs: String): Int {
        return compareValues(activity.asset.extras[rhs] as Double?, activity.asset.extras[lhs] as Double?)
    }
}
