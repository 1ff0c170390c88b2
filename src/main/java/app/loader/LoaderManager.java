package app.loader;

import androidx.lifecycle.j_2;
import androidx.lifecycle.x_2;

import java.io.PrintWriter;

public abstract class LoaderManager {
    @Deprecated
    public abstract void dump(String str, PrintWriter printWriter);

    /**
     * The owner must implement both j_2 and x_2; its g() result is passed to AssetKeyFilter
     * alongside it.
     */
    public static <T extends j_2 & x_2> LoaderManager getInstance(T owner) {
        return new AssetKeyFilter(owner, owner.g());
    }
}
