package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.PrintWriter;

public abstract class LoaderManager {
    @Deprecated
    public abstract void dump(String prefix, PrintWriter writer);

    /**
     * The owner must implement both LifecycleOwner and ViewModelStoreOwner; its getViewModelStore() result is passed to LoaderManagerImpl
     * alongside it.
     */
    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        return new LoaderManagerImpl(owner, owner.getViewModelStore());
    }
}
