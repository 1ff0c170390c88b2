/*
 * Merges a batch of time-series rows into one asset's series for a given metric and frequency. It
 * logs the row count first, then calls the callback with the success flag and count fixed at
 * construction. All inputs are captured in final fields, so run can be posted and executed later.
 */
package app.currency;

import android.util.Log;

import app.crypto.CryptoAsset;
import app.crypto.Frequency;

import kotlin.jvm.functions.Function2;

import java.util.Map;

import util.CurrencyUtilsKt;

/**
 *  Manages Time Series Updates
 *
 */
public final class TimeSeriesUpdateRunnable implements Runnable {

    public final CurrencyUpdater owner;
    public final String metric;
    public final Frequency frequency;
    public final Map updates;
    public final CryptoAsset asset;
    public final Function2 callback;
    public final boolean success;
    public final int count;

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // The log tag is derived from owner, so owner must be non-null even though it is used only
        // here.
        Log.i(CurrencyUtilsKt.logTag(owner), "TimeSeries update: " +
                metric + ": " + frequency.label + ": " +
                updates.size() + " rows");

        // Rows are merged before the callback runs, so the callback sees the updated series.
        asset.seriesFor(metric, frequency).putAll(updates);
        callback.invoke(success, count);
    }

    public TimeSeriesUpdateRunnable(CurrencyUpdater owner, String metric,
                             Frequency frequency, Map updates,
                             CryptoAsset asset, Function2 callback,
                             boolean success, int count) {
        this.owner = owner;
        this.metric = metric;
        this.frequency = frequency;
        this.updates = updates;
        this.asset = asset;
        this.callback = callback;
        this.success = success;
        this.count = count;
    }

}
