package app.indexes;

import kotlin.jvm.functions.Function2;

/**
 * Holds a fixed success and pending and hands them to the callback only when this runnable is run.
 */
public final class CallbackBooleanTask implements Runnable {
    public final Function2 callback;
    public final int pending;
    public final boolean success;

    public CallbackBooleanTask(Function2 callback, boolean success, int pending) {
        this.callback = callback;
        this.success = success;
        this.pending = pending;
    }

    @Override
    public final void run() {
        callback.invoke(success, pending);
    }
}
