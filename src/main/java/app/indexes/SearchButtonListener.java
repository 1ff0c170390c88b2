package app.indexes;

import android.view.View;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves two buttons: kind 0 opens the search bar, and any other kind selects sort field
 * 1.
 */
public final class SearchButtonListener implements View.OnClickListener {
    // Selects which action onClick performs
    public final int kind;
    public final IndexesFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                IndexesFragment indexesFragment = this.owner;
                Timer timer = IndexesFragment.refreshTimer;
                Intrinsics.checkNotNullParameter(indexesFragment, "this$0");
                indexesFragment.setSearchBarVisible(true);
                return;
            // Every kind other than 0 lands here, not only 1.
            default:
                IndexesFragment indexesFragment2 = this.owner;
                Timer timer2 = IndexesFragment.refreshTimer;
                Intrinsics.checkNotNullParameter(indexesFragment2, "this$0");
                indexesFragment2.onSortFieldSelected(1);
                return;
        }
    }

    public SearchButtonListener(IndexesFragment indexesFragment, int i) {
        this.kind = i;
        this.owner = indexesFragment;
    }
}
