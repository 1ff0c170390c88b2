/*
 * Calls refreshMetrics on the given activity each time it runs.
 */
package io.velvitra.mobileapp.currencies

class MetricsRefreshRunnable(val activity: CurrencyDetailActivity) : Runnable {
    override fun run() {
        activity.refreshMetrics()
    }
}
