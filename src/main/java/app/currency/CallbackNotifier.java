package app.currency;

import functions.Callback;

public final class CallbackNotifier implements Runnable {
    public final Callback callback;
    public final boolean success;
    public final int count;

    @Override
    public final void run() {
        // Values captured at construction are reported unchanged, whenever the runnable runs.
        Callback targetCallback = callback;
        boolean success = this.success;
        int count = this.count;
        targetCallback.invoke(success, count);
    }

    public CallbackNotifier(Callback callback, boolean success, int count) {
        this.callback = callback;
        this.success = success;
        this.count = count;
    }

}
