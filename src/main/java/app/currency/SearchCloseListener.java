/*
 * Hides the owner's search bar when the search view closes.
 */
package app.currency;

import android.widget.SearchView;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final CurrencyListFragment owner;

    @Override
    public final boolean onClose() {
        owner.setSearchBarVisible(false);
        // Returning false lets the SearchView run its default close handling.
        return false;
    }

    public SearchCloseListener(CurrencyListFragment owner) {
        this.owner = owner;
    }

}
