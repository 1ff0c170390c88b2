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
import kotlin.jvm.internal.Intrinsics;

/**
 * Copies the rows for each listed metric into that metric's DAY series on the asset, then reports
 * through the callback.
 */
public final class BlockDataUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final Function2 callback;
    public final boolean flag;
    public final int index;
    public final List metrics;
    public final MarketDataLoader owner;
    public final Map updates;

    public BlockDataUpdateTask(List list, Map map, MarketDataLoader marketDataLoader, CryptoAsset cryptoAsset, Function2 callback, boolean flag, int i) {
        this.metrics = list;
        this.updates = map;
        this.owner = marketDataLoader;
        this.asset = cryptoAsset;
        this.callback = callback;
        this.flag = flag;
        this.index = i;
    }

    @Override
    public final void run() {
        List list = this.metrics;
        Map map = this.updates;
        MarketDataLoader marketDataLoader = this.owner;
        CryptoAsset cryptoAsset = this.asset;
        Function2 callback = this.callback;
        boolean flag = this.flag;
        int i = this.index;
        Intrinsics.checkNotNullParameter(list, "$metrics");
        Intrinsics.checkNotNullParameter(map, "$updates");
        Intrinsics.checkNotNullParameter(marketDataLoader, "this$0");
        Intrinsics.checkNotNullParameter(cryptoAsset, "$asset");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String metric = (String) it.next();
            // A metric that is missing from the update map falls back to an empty map. It is then
            // skipped, so its series is never fetched or logged.
            Map metricRows = (Map) map.getOrDefault(metric, MapsKt.emptyMap());
            if (!metricRows.isEmpty()) {
                Log.i(CurrencyUtilsKt.logTag(marketDataLoader), "updateBlockData: " + metric + ": Received " + metricRows.size() + " rows");
                cryptoAsset.seriesFor(metric, Frequency.DAY).putAll(metricRows);
            }
        }
        // The callback runs once, even when no metric had any rows.
        callback.invoke(flag, i);
    }
}
