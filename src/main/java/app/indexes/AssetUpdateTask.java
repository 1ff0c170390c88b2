package app.indexes;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import util.CurrencyUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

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
    public final Function2 callback;
    public final boolean flag;
    public final int index;

    public AssetUpdateTask(MarketDataLoader marketDataLoader, Object payload, CryptoAsset asset, Function2 callback, boolean flag, int i, int kind) {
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
                // For kind 0 the payload must be an ObjectRef whose element is a Double. Any
                // other type fails the cast.
                Ref.ObjectRef updateResult = (Ref.ObjectRef) payload;
                CryptoAsset asset = this.asset;
                Function2 callback = this.callback;
                boolean flag = this.flag;
                int index = this.index;
                Intrinsics.checkNotNullParameter(marketDataLoader, "this$0");
                Intrinsics.checkNotNullParameter(updateResult, "$closingPrice");
                Intrinsics.checkNotNullParameter(asset, "$asset");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Log.i(CurrencyUtilsKt.logTag(marketDataLoader), new StringBuilder("updateBTCClosingPrice: ").append(updateResult.element).toString());
                asset.setBtcClosingPrice((Double) updateResult.element);
                callback.invoke(flag, index);
                return;
            default:
                MarketDataLoader marketDataLoader2 = owner;
                // Any other kind expects a Map from symbol to Number.
                Map map = (Map) payload;
                CryptoAsset asset2 = this.asset;
                Function2 callback2 = this.callback;
                boolean flag2 = this.flag;
                int index2 = this.index;
                Intrinsics.checkNotNullParameter(marketDataLoader2, "this$0");
                Intrinsics.checkNotNullParameter(map, "$updates");
                Intrinsics.checkNotNullParameter(asset2, "$asset");
                Intrinsics.checkNotNullParameter(callback2, "$callback");
                Log.i(CurrencyUtilsKt.logTag(marketDataLoader2), new StringBuilder("updateIndexConstituents: ").append(map.size()).append(" rows").toString());
                // Each value is stored in extras as a Double under its symbol. Keys that are not
                // in the update stay as they were.
                for (String symbol : (Set<String>) map.keySet()) {
                    Object value = map.get(symbol);
                    Intrinsics.checkNotNull(value);
                    double doubleValue = ((Number) value).doubleValue();
                    Intrinsics.checkNotNullParameter(symbol, "symbol");
                    asset2.getExtras().put(symbol, Double.valueOf(doubleValue));
                }
                // The callback runs once after all rows, even when the map is empty.
                callback2.invoke(flag2, index2);
                return;
        }
    }
}
