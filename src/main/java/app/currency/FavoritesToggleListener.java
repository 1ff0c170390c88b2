/*
 * Handles either the favorites toggle or a sort-by-metric click on the owning fragment, depending
 * on type.
 */
package app.currency;

import android.view.View;

import app.crypto.UserSettings;

import sorting.SortOrder;

/**
 * Favorites Toggle and Sort Click Listener
 *
 */
public final class FavoritesToggleListener implements View.OnClickListener {
    public final int type;
    public final CurrencyListFragment owner;

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                UserSettings userSettings = owner.userSettings;
                // Flips the stored setting by writing the inverse of the current value; apply
                // updates the in-memory preferences at once, so reads right after see it.
                boolean showFavorites = !userSettings.isShowFavorites();
                userSettings.getPreferences().edit().putBoolean("showFavorites", showFavorites).apply();
                CryptoListAdapter recyclerViewAdapter = owner.recyclerViewAdapter;
                // Favorites are reloaded before all rows refresh, and the empty state and icon are
                // updated last.
                recyclerViewAdapter.reloadFavorites();
                recyclerViewAdapter.refreshAll();
                owner.updateFavoritesEmptyState();
                owner.updateFavoriteIcon();
                break;
            // Any type other than 0 sorts by the metric column.
            default:
                owner.updateSortBy(SortOrder.BY_METRIC.getMode());
                break;
        }
    }

    public FavoritesToggleListener(CurrencyListFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

}
