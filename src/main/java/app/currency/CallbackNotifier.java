/*
 * Holds a callback together with a fixed success flag and count, so the call can be deferred as a
 * Runnable.
 */
package app.currency;

import kotlin.jvm.functions.Function2;

public final class CallbackNotifier implements Runnable {
    public final Function2 callback;
    public final boolean success;
    public final int count;

    @Override
    public final void run() {
        // Both values are boxed when passed through Function2.invoke.
        callback.invoke(success, count);
    }

    public CallbackNotifier(Function2 callback, boolean success, int count) {
        this.callback = callback;
        this.success = success;
        this.count = count;
    }

}
