package app.indexes;

import android.util.Log;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import app.crypto.TimeSeriesCache;
import util.CurrencyUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Does the same merge-then-prune step as TimeSeriesUpdateTask, fixed to the "riskFree" series at
 * DAY_NYC.
 */
public final class RiskFreeUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final Function2 callback;
    public final int count;
    public final boolean flag;
    public final int index;
    public final MarketDataLoader owner;
    public final Ref.ObjectRef updates;

    public RiskFreeUpdateTask(MarketDataLoader marketDataLoader, Ref.ObjectRef updateResult, CryptoAsset cryptoAsset, int i, Function2 callback, boolean flag, int i2) {
        this.owner = marketDataLoader;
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
        Ref.ObjectRef updateResult = this.updates;
        CryptoAsset cryptoAsset = this.asset;
        int i = this.index;
        Function2 callback = this.callback;
        boolean flag = this.flag;
        int i2 = this.count;
        Intrinsics.checkNotNullParameter(marketDataLoader, "this$0");
        Intrinsics.checkNotNullParameter(updateResult, "$updates");
        Intrinsics.checkNotNullParameter(cryptoAsset, "$asset");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        Log.i(CurrencyUtilsKt.logTag(marketDataLoader), new StringBuilder("updateRiskFreeHistory: Received ").append(((Map) updateResult.element).size()).append(" rows").toString());
        // The series is looked up once, so the merge and the prune act on the same object.
        TimeSeriesCache series = cryptoAsset.seriesFor("riskFree", Frequency.DAY_NYC);
        series.putAll((Map) updateResult.element);
        series.prune(i);
        // The callback receives count, not the prune limit.
        callback.invoke(flag, i2);
    }
}
