/*
 * Merges one batch of fetched rows into the asset series selected by metricId and frequency,
 * prunes that series with limit, and then reports the stored success and pending through the
 * callback. One task type serves any metric and frequency, unlike the riskFree task, which always
 * uses a single series.
 */
package app.indexes;

import android.util.Log;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import util.CurrencyUtilsKt;

public final class TimeSeriesUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final int pending;
    public final Function2 callback;
    public final boolean success;
    public final Frequency frequency;
    public final int limit;
    public final String metricId;
    public final MarketDataLoader owner;
    public final Map updates;

    public TimeSeriesUpdateTask(MarketDataLoader owner, String metricId, Frequency frequency, Map updates, CryptoAsset asset, int limit, Function2 callback, boolean success, int pending) {
        this.owner = owner;
        this.metricId = metricId;
        this.frequency = frequency;
        this.updates = updates;
        this.asset = asset;
        this.limit = limit;
        this.callback = callback;
        this.success = success;
        this.pending = pending;
    }

    @Override
    public final void run() {
        Log.i(CurrencyUtilsKt.logTag(owner), "TimeSeries update: " + metricId + ": " + frequency.label + ": " + updates.size() + " rows");
        asset.seriesFor(metricId, frequency).putAll(updates);
        // The prune follows the merge, so it works on the series after the new rows have been
        // added.
        asset.seriesFor(metricId, frequency).prune(limit);
        // The callback receives pending, not the prune limit.
        callback.invoke(success, pending);
    }
}
