/*
 * Holds app-wide lists of regular and index assets in a singleton, both empty until assigned, plus
 * their data types.
 */
package app.crypto

object AssetCatalog {

    var assets: List<Asset> = emptyList()
    var indexAssets: List<IndexAsset> = emptyList()

    data class Asset(
            val symbol: String,
            val name: String,
            val iconFilename: String,
            val assetType: String,
            val metricGroups: List<MetricGroup>)

    data class IndexAsset(
            val symbol: String,
            val name: String,
            val iconFilename: String,
            val metricGroups: List<MetricGroup>)
}
