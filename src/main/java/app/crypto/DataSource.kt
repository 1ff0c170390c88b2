/*
 * Extra data a metric needs, matched by exact name from "needs".
 */
package app.crypto

enum class DataSource {
    BTC_PRICE,
    RISK_FREE_RATES,
    CONSTITUENTS,
    BLOCK_CHAIN,
}
