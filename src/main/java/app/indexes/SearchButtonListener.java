/*
 * Click listener for the indexes screen whose action is fixed by kind at construction: kind 0
 * shows the search bar, and every other value sorts the list by symbol through the owning
 * fragment.
 */
package app.indexes;

import android.view.View;

import sorting.SortOrder;

public final class SearchButtonListener implements View.OnClickListener {
    // Selects which action onClick performs
    public final int kind;
    public final IndexesFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                owner.setSearchBarVisible(true);
                return;
            default:
                owner.onSortFieldSelected(SortOrder.BY_SYMBOL.getMode());
                return;
        }
    }

    public SearchButtonListener(IndexesFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
