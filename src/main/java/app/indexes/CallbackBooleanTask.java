package app.indexes;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a fixed flag and code and hands them to the callback only when this runnable is run.
 */
public final class CallbackBooleanTask implements Runnable {
    public final Function2 callback;
    public final int code;
    public final boolean flag;

    public CallbackBooleanTask(Function2 callback, boolean flag, int i) {
        this.callback = callback;
        this.flag = flag;
        this.code = i;
    }

    @Override
    public final void run() {
        Function2 callback = this.callback;
        boolean flag = this.flag;
        int i = this.code;
        Intrinsics.checkNotNullParameter(callback, "$callback");
        callback.invoke(flag, i);
    }
}
