/*
 * Display styles that choose how formatValue renders a metric's numbers.
 */
package app.crypto

enum class ValueStyle {
    PRICE_USD, PRICE_BTC, PRICE_INDEX, SIGNED_PERCENT, PERCENT, DECIMAL, INTEGER
}
