package app.currency;

import functions.Callback;

import app.crypto.AssetApi;

import refs.ResultHolder;

import api.ApiResponse;

/**
 * (Result) Callback Runnables
 *
 */
public final class ResultCallbackRunnable implements Runnable {
    public final int kind;
    public final Callback callback;
    public final Object result;
    public final int code;

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 0:
                // For kind 0, result must be null or an ApiResponse. Null is passed on as null
                // without parsing.
                callback.invoke(result != null ? AssetApi.Companion.parse((ApiResponse) result) : null, code);
                break;
            default:
                // Any other kind requires a non-null ResultHolder, or this throws.
                callback.invoke(((ResultHolder) result).value, code);
                break;
        }
    }

    public ResultCallbackRunnable(Callback callback, Object result, int code, int type) {
        this.kind = type;
        this.callback = callback;
        this.result = result;
        this.code = code;
    }

}
