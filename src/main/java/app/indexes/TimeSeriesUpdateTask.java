package app.indexes;

import android.util.Log;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import util.CurrencyUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Merges fetched rows into the asset's series for one metric and frequency, trims that series,
 * then reports through the callback.
 */
public final class TimeSeriesUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final int count;
    public final Function2 callback;
    public final boolean flag;
    public final Frequency frequency;
    public final int index;
    public final String metricId;
    public final MarketDataLoader owner;
    public final Ref.ObjectRef updates;

    /**
     * The first int is the prune limit and the last int is what the callback receives. Both are
     * plain ints in different positions, so swapping them still compiles.
     */
    public TimeSeriesUpdateTask(MarketDataLoader marketDataLoader, String str, Frequency frequency, Ref.ObjectRef updateResult, CryptoAsset cryptoAsset, int i, Function2 callback, boolean flag, int i2) {
        this.owner = marketDataLoader;
        this.metricId = str;
        this.frequency = frequency;
        this.updates = updateResult;
        this.asset = cryptoAsset;
        this.index = i;
        this.callback = callback;
        this.flag = flag;
        this.count = i2;
    }

    @Override
    public final void run() {
        MarketDataLoader marketDataLoader = this.owner;
        String str = this.metricId;
        Frequency frequency = this.frequency;
        Ref.ObjectRef updateResult = this.updates;
        CryptoAsset cryptoAsset = this.asset;
        int i = this.index;
        Function2 callback = this.callback;
        boolean flag = this.flag;
        int i2 = this.count;
        Intrinsics.checkNotNullParameter(marketDataLoader, "this$0");
        Intrinsics.checkNotNullParameter(str, "$metricId");
        Intrinsics.checkNotNullParameter(frequency, "$frequency");
        Intrinsics.checkNotNullParameter(updateResult, "$updates");
        Intrinsics.checkNotNullParameter(cryptoAsset, "$asset");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        StringBuilder sb = new StringBuilder("TimeSeries update: ");
        sb.append(str);
        sb.append(": ");
        sb.append(frequency.label);
        sb.append(": ");
        sb.append(((Map) updateResult.element).size());
        sb.append(" rows");
        Log.i(CurrencyUtilsKt.logTag(marketDataLoader), sb.toString());
        // Merging comes before pruning, so the limit applies to old and new rows together.
        cryptoAsset.seriesFor(str, frequency).putAll((Map) updateResult.element);
        cryptoAsset.seriesFor(str, frequency).prune(i);
        // The callback receives count, not the prune limit.
        callback.invoke(flag, i2);
    }
}
