package app.currency;

import android.util.Log;

import app.crypto.CryptoAsset;
import app.crypto.Frequency;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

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
    public final Ref.ObjectRef<Map<Long, Double>> updates;
    public final CryptoAsset asset;
    public final Function2<? super Boolean, ? super Integer, Unit> callback;
    public final boolean success;
    public final int count;

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        CurrencyUpdater currencyUpdater = owner;
        String metric = this.metric;
        Frequency frequency = this.frequency;
        Ref.ObjectRef<Map<Long, Double>> updateResult = updates;

        Log.i(CurrencyUtilsKt.logTag(currencyUpdater), "TimeSeries update: " +
                metric + ": " + frequency.label + ": " +
                updateResult.element.size() + " rows");

        // The series is updated before the callback runs, so the callback sees the new rows.
        asset.seriesFor(metric, frequency).putAll(updateResult.element);
        // success and count are passed on as captured; the outcome of the update does not change
        // them.
        callback.invoke(success, count);
    }

    public TimeSeriesUpdateRunnable(CurrencyUpdater owner, String metric,
                             Frequency frequency, Ref.ObjectRef<Map<Long, Double>> updated,
                             CryptoAsset asset, Function2<? super Boolean, ? super Integer, Unit> callback,
                             boolean success, int count) {
        this.owner = owner;
        this.metric = metric;
        this.frequency = frequency;
        this.updates = updated;
        this.asset = asset;
        this.callback = callback;
        this.success = success;
        this.count = count;
    }

}
