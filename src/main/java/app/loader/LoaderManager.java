package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.PrintWriter;

public abstract class LoaderManager {
    @Deprecated
    public abstract void dump(String str, PrintWriter printWriter);

    /**
     * The owner must implement both LifecycleOwner and ViewModelStoreOwner; its getViewModelStore() result is passed to AssetKeyFilter
     * alongside it.
     */
    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        return new AssetKeyFilter(owner, owner.getViewModelStore());
    }
}
