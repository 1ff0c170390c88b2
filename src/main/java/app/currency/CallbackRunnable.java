/*
 * Defers a callback call that carries a success flag and a bitmap, packaged as a Runnable.
 */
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
        // Both branches make the same call, so the value of kind doesn't change what run does.
        switch (kind) {
            case 0:
                callback.invoke(success, bitmap);
                break;
            default:
                callback.invoke(success, bitmap);
                break;
        }
    }

    /**
     * kind comes last in the arguments, though it is the first field.
     */
    public CallbackRunnable(Function2 callback, boolean success, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.success = success;
        this.bitmap = bitmap;
    }

}
