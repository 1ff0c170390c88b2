package app.indexes;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import functions.Callback;
import app.crypto.CryptoAsset;
import util.CurrencyUtilsKt;
import util.NullChecks;

/**
 * Applies one fetched result to the asset, then reports through the callback with the stored flag
 * and index. The payload type depends on kind.
 */
public final class AssetUpdateTask implements Runnable {
    // 0: closing price update; otherwise index constituents update
    public final int kind;
    public final MarketDataLoader owner;
    public final Object payload;
    public final CryptoAsset asset;
    public final Callback callback;
    public final boolean flag;
    public final int index;

    public AssetUpdateTask(MarketDataLoader marketDataLoader, Object payload, CryptoAsset asset, Callback callback, boolean flag, int i, int kind) {
        this.kind = kind;
        this.owner = marketDataLoader;
        this.payload = payload;
        this.asset = asset;
        this.callback = callback;
        this.flag = flag;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MarketDataLoader marketDataLoader = owner;
                // For kind 0 the payload must be an UpdateResult whose value is a Double. Any
                // other type fails the cast.
                refs.UpdateResult updateResult = (refs.UpdateResult) payload;
                CryptoAsset asset = this.asset;
                Callback callback = this.callback;
                boolean flag = this.flag;
                int index = this.index;
                NullChecks.checkParameter(marketDataLoader, "this$0");
                NullChecks.checkParameter(updateResult, "$closingPrice");
                NullChecks.checkParameter(asset, "$asset");
                NullChecks.checkParameter(callback, "$callback");
                Log.i(CurrencyUtilsKt.logTag(marketDataLoader), android.support.v4.media.a_2.g("updateBTCClosingPrice: ").append(updateResult.value).toString());
                asset.priceChange = (Double) updateResult.value;
                callback.invoke(flag, index);
                return;
            default:
                MarketDataLoader marketDataLoader2 = owner;
                // Any other kind expects a Map from symbol to Number.
                Map map = (Map) payload;
                CryptoAsset asset2 = this.asset;
                Callback callback2 = this.callback;
                boolean flag2 = this.flag;
                int index2 = this.index;
                NullChecks.checkParameter(marketDataLoader2, "this$0");
                NullChecks.checkParameter(map, "$updates");
                NullChecks.checkParameter(asset2, "$asset");
                NullChecks.checkParameter(callback2, "$callback");
                Log.i(CurrencyUtilsKt.logTag(marketDataLoader2), android.support.v4.media.a_2.g("updateIndexConstituents: ").append(map.size()).append(" rows").toString());
                // Each value is stored in extras as a Double under its symbol. Keys that are not
                // in the update stay as they were.
                for (String symbol : (Set<String>) map.keySet()) {
                    Object value = map.get(symbol);
                    NullChecks.checkNotNull(value);
                    double doubleValue = ((Number) value).doubleValue();
                    NullChecks.checkParameter(symbol, "symbol");
                    asset2.extras.put(symbol, Double.valueOf(doubleValue));
                }
                // The callback runs once after all rows, even when the map is empty.
                callback2.invoke(flag2, index2);
                return;
        }
    }
}
