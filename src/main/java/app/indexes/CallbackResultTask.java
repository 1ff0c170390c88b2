package app.indexes;

import functions.Callback;
import app.crypto.AssetApi;
import util.NullChecks;

public final class CallbackResultTask implements Runnable {
    public final Callback callback;
    public final int code;
    public final http.ApiResponse response;

    public CallbackResultTask(Callback callback, http.ApiResponse apiResponse, int i) {
        this.callback = callback;
        this.response = apiResponse;
        this.code = i;
    }

    @Override
    public final void run() {
        Callback callback = this.callback;
        http.ApiResponse response = this.response;
        int code = this.code;
        NullChecks.checkParameter(callback, "$callback");
        // A null response reaches the callback as null instead of being converted, so the callback
        // has to accept null. The code is passed through unchanged.
        callback.invoke(response != null ? AssetApi.Companion.fromResponse(response) : null, code);
    }
}
