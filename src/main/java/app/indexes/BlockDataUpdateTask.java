/*
 * Merges fetched daily rows for each requested metric into the asset's day-frequency series, then
 * reports the stored success and pending through the callback. Only metrics named in the metrics
 * list are read from the updates map, so entries under other keys are ignored.
 */
package app.indexes;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import util.CurrencyUtilsKt;

public final class BlockDataUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final Function2 callback;
    public final boolean success;
    public final int pending;
    public final List metrics;
    public final MarketDataLoader owner;
    public final Map updates;

    public BlockDataUpdateTask(List metrics, Map updates, MarketDataLoader owner, CryptoAsset asset, Function2 callback, boolean success, int pending) {
        this.metrics = metrics;
        this.updates = updates;
        this.owner = owner;
        this.asset = asset;
        this.callback = callback;
        this.success = success;
        this.pending = pending;
    }

    @Override
    public final void run() {
        Iterator it = metrics.iterator();
        while (it.hasNext()) {
            String metric = (String) it.next();
            // A metric missing from updates falls back to an empty map and is skipped instead of
            // failing; for example, metrics [a, b] with updates holding only a merges a's rows and
            // logs nothing for b.
            Map metricRows = (Map) updates.getOrDefault(metric, MapsKt.emptyMap());
            if (!metricRows.isEmpty()) {
                Log.i(CurrencyUtilsKt.logTag(owner), "updateBlockData: " + metric + ": Received " + metricRows.size() + " rows");
                asset.seriesFor(metric, Frequency.DAY).putAll(metricRows);
            }
        }
        callback.invoke(success, pending);
    }
}
