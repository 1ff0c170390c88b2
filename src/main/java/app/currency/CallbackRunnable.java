package app.currency;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function2;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Function2 callback;
    public final boolean success;
    public final Bitmap bitmap;

    @Override
    public final void run() {
        // Both branches make the same call, so every kind invokes the callback with success and
        // bitmap.
        switch (kind) {
            case 0:
                callback.invoke(success, bitmap);
                break;
            default:
                Function2 targetCallback = callback;
                boolean success = this.success;
                Bitmap bitmap = this.bitmap;
                targetCallback.invoke(success, bitmap);
                break;
        }
    }

    /**
     * type comes last in the arguments but fills kind.
     */
    public CallbackRunnable(Function2 callback, boolean success, Bitmap image, int type) {
        this.kind = type;
        this.callback = callback;
        this.success = success;
        this.bitmap = image;
    }

}
