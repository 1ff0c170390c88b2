package app.indexes;

import functions.Callback;
import util.NullChecks;

/**
 * Holds a fixed flag and code and hands them to the callback only when this runnable is run.
 */
public final class CallbackBooleanTask implements Runnable {
    public final Callback callback;
    public final int code;
    public final boolean flag;

    public CallbackBooleanTask(Callback callback, boolean flag, int i) {
        this.callback = callback;
        this.flag = flag;
        this.code = i;
    }

    @Override
    public final void run() {
        Callback callback = this.callback;
        boolean flag = this.flag;
        int i = this.code;
        NullChecks.checkParameter(callback, "$callback");
        callback.invoke(flag, i);
    }
}
