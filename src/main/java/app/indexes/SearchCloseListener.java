/*
 * Hides the fragment's search bar when the search view closes.
 */
package app.indexes;

import android.widget.SearchView;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final IndexesFragment owner;

    public SearchCloseListener(IndexesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onClose() {
        owner.setSearchBarVisible(false);
        // Returning false leaves the SearchView's default close handling in place.
        return false;
    }
}
