package app.indexes;

import android.widget.SearchView;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final IndexesFragment owner;

    public SearchCloseListener(IndexesFragment indexesFragment) {
        this.owner = indexesFragment;
    }

    @Override
    public final boolean onClose() {
        IndexesFragment indexesFragment = this.owner;
        Timer timer = IndexesFragment.refreshTimer;
        Intrinsics.checkNotNullParameter(indexesFragment, "this$0");
        indexesFragment.setSearchBarVisible(false);
        return false;
    }
}
