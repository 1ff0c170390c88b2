package app.indexes;

import kotlin.jvm.functions.Function2;
import app.crypto.AssetApi;
import okhttp3.Response;

public final class CallbackResultTask implements Runnable {
    public final Function2 callback;
    public final int pending;
    public final Response response;

    public CallbackResultTask(Function2 callback, Response response, int pending) {
        this.callback = callback;
        this.response = response;
        this.pending = pending;
    }

    @Override
    public final void run() {
        // A null response reaches the callback as null instead of being converted, so the callback
        // has to accept null. The pending count is passed through unchanged.
        callback.invoke(response != null ? AssetApi.AssetJsonParser.parseJsonBody(response) : null, pending);
    }
}
