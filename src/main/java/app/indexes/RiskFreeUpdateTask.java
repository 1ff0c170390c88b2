package app.indexes;

import android.util.Log;

import java.util.Map;

import functions.Callback;
import app.crypto.CryptoAsset;
import app.crypto.Frequency;
import app.crypto.TimeSeriesCache;
import util.CurrencyUtilsKt;
import util.NullChecks;

/**
 * Does the same merge-then-prune step as TimeSeriesUpdateTask, fixed to the "riskFree" series at
 * DAY_NYC.
 */
public final class RiskFreeUpdateTask implements Runnable {
    public final CryptoAsset asset;
    public final Callback callback;
    public final int count;
    public final boolean flag;
    public final int index;
    public final MarketDataLoader owner;
    public final refs.UpdateResult updates;

    public RiskFreeUpdateTask(MarketDataLoader marketDataLoader, refs.UpdateResult updateResult, CryptoAsset cryptoAsset, int i, Callback callback, boolean flag, int i2) {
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
        refs.UpdateResult updateResult = this.updates;
        CryptoAsset cryptoAsset = this.asset;
        int i = this.index;
        Callback callback = this.callback;
        boolean flag = this.flag;
        int i2 = this.count;
        NullChecks.checkParameter(marketDataLoader, "this$0");
        NullChecks.checkParameter(updateResult, "$updates");
        NullChecks.checkParameter(cryptoAsset, "$asset");
        NullChecks.checkParameter(callback, "$callback");
        Log.i(CurrencyUtilsKt.logTag(marketDataLoader), android.support.v4.media.a_2.g("updateRiskFreeHistory: Received ").append(((Map) updateResult.value).size()).append(" rows").toString());
        // The series is looked up once, so the merge and the prune act on the same object.
        TimeSeriesCache series = cryptoAsset.seriesFor("riskFree", Frequency.DAY_NYC);
        series.putAll((Map) updateResult.value);
        series.prune(i);
        // The callback receives count, not the prune limit.
        callback.invoke(flag, i2);
    }
}
