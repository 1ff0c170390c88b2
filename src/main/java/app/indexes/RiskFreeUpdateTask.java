/*
 * Writes fetched risk-free rows into the asset's series keyed riskFree at the DAY_NYC frequency,
 * prunes that series with the stored limit, and then invokes the callback with the stored success
 * and pending.
 */
package app.indexes;

import android.util.Log;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import app.crypto.TimeSeriesCache;
import util.CurrencyUtilsKt;

public final class RiskFreeUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final Function2 callback;
    public final int pending;
    public final boolean success;
    public final int limit;
    public final MarketDataLoader owner;
    public final Map updates;

    public RiskFreeUpdateTask(MarketDataLoader owner, Map updates, CryptoAsset asset, int limit, Function2 callback, boolean success, int pending) {
        this.owner = owner;
        this.updates = updates;
        this.asset = asset;
        this.limit = limit;
        this.callback = callback;
        this.success = success;
        this.pending = pending;
    }

    @Override
    public final void run() {
        Log.i(CurrencyUtilsKt.logTag(owner), "updateRiskFreeHistory: Received " + updates.size() + " rows");
        TimeSeriesCache series = asset.seriesFor("riskFree", Frequency.DAY_NYC);
        // The rows are merged before prune is called, so the limit applies to the combined old and
        // new entries, not to the incoming batch alone.
        series.putAll(updates);
        series.prune(limit);
        // The callback receives pending, not the prune limit.
        callback.invoke(success, pending);
    }
}
