package app.indexes;

import kotlin.jvm.functions.Function2;
import app.crypto.AssetApi;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackResultTask implements Runnable {
    public final Function2 callback;
    public final int code;
    public final Response response;

    public CallbackResultTask(Function2 callback, Response apiResponse, int i) {
        this.callback = callback;
        this.response = apiResponse;
        this.code = i;
    }

    @Override
    public final void run() {
        Function2 callback = this.callback;
        Response response = this.response;
        int code = this.code;
        Intrinsics.checkNotNullParameter(callback, "$callback");
        // A null response reaches the callback as null instead of being converted, so the callback
        // has to accept null. The code is passed through unchanged.
        callback.invoke(response != null ? AssetApi.AssetJsonParser.parseJsonBody(response) : null, code);
    }
}
