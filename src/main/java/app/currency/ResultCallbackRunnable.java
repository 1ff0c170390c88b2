package app.currency;

import kotlin.jvm.functions.Function2;

import app.crypto.AssetApi;

import kotlin.jvm.internal.Ref;

import okhttp3.Response;

/**
 * (Result) Callback Runnables
 *
 */
public final class ResultCallbackRunnable implements Runnable {
    public final int kind;
    public final Function2 callback;
    public final Object result;
    public final int pending;

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 0:
                // For kind 0, result must be null or a Response. Null is passed on as null
                // without parsing.
                callback.invoke(result != null ? AssetApi.AssetJsonParser.parseJsonBody((Response) result) : null, pending);
                break;
            default:
                // Any other kind requires a non-null Ref.ObjectRef, or this throws.
                callback.invoke(((Ref.ObjectRef) result).element, pending);
                break;
        }
    }

    public ResultCallbackRunnable(Function2 callback, Object result, int pending, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
        this.pending = pending;
    }

}
