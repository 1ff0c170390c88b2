package app.indexes;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;
import app.crypto.CryptoAsset;
import util.CurrencyUtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applies one fetched result to the asset, then reports through the callback with the stored
 * success and pending. The payload type depends on kind.
 */
public final class AssetUpdateTask implements Runnable {
    // 0: closing price update; otherwise index constituents update
    public final int kind;
    public final MarketDataLoader owner;
    public final Object payload;
    public final CryptoAsset asset;
    public final Function2 callback;
    public final boolean success;
    public final int pending;

    public AssetUpdateTask(MarketDataLoader owner, Object payload, CryptoAsset asset, Function2 callback, boolean success, int pending, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.asset = asset;
        this.callback = callback;
        this.success = success;
        this.pending = pending;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // For kind 0 the payload must be a Double. Any other type fails the cast.
                Double closingPrice = (Double) payload;
                Log.i(CurrencyUtilsKt.logTag(owner), "updateBTCClosingPrice: " + closingPrice);
                asset.setBtcClosingPrice(closingPrice);
                callback.invoke(success, pending);
                return;
            default:
                // Any other kind expects a Map from symbol to Number.
                Map weights = (Map) payload;
                Log.i(CurrencyUtilsKt.logTag(owner), "updateIndexConstituents: " + weights.size() + " rows");
                // Each value is stored in extras as a Double under its symbol. Keys that are not
                // in the update stay as they were.
                for (String symbol : (Set<String>) weights.keySet()) {
                    Object value = weights.get(symbol);
                    double doubleValue = ((Number) value).doubleValue();
                    Intrinsics.checkNotNullParameter(symbol, "symbol");
                    asset.getExtras().put(symbol, Double.valueOf(doubleValue));
                }
                // The callback runs once after all rows, even when the map is empty.
                callback.invoke(success, pending);
                return;
        }
    }
}
