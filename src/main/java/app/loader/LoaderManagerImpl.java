/*
 * Adapts androidx.loader's LoaderManager, obtained for the owner, to this package's LoaderManager
 * type by delegation.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.PrintWriter;

/**
 * The LoaderManager of one owner. androidx.loader's LoaderManager for the same owner keeps the
 * loaders in store, the owner's ViewModelStore, so both see the same loaders.
 */
public final class LoaderManagerImpl extends LoaderManager {
    public final androidx.loader.app.LoaderManager loaderManager;

    public <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManagerImpl(T owner, ViewModelStore store) {
        this.loaderManager = androidx.loader.app.LoaderManager.getInstance(owner);
    }

    @Override
    @Deprecated
    public void dump(String prefix, PrintWriter writer) {
        // No file descriptor or arguments are passed to androidx's dump, only the prefix and
        // writer.
        this.loaderManager.dump(prefix, null, writer, null);
    }
}
