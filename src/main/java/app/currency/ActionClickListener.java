/*
 * Routes a click to one action on the owning CurrencyListFragment: the search bar, the settings
 * screen, or one of two sort orders. The type fixed at construction picks the action.
 */
package app.currency;

import android.content.Intent;
import android.view.View;

import io.velvitra.mobileapp.SettingsActivity;

import sorting.SortOrder;

/**
 * Click Listeners for Actions
 *
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final CurrencyListFragment owner;

    @Override
    public final void onClick(View v) {
        // 0 shows the search bar, 1 opens settings, 2 sorts by symbol, and any other value sorts by
        // price change.
        switch (type) {
            case 0:
                owner.setSearchBarVisible(true);
                break;
            case 1:
                // requireContext throws if the fragment is not attached, so a click after detach
                // fails here.
                Intent intent = new Intent(owner.requireContext(), SettingsActivity.class);
                intent.putExtra("FileVersion", "Crypto Version: " + owner.assetVersion);
                owner.startActivity(intent);
                break;
            case 2:
                // The sort order is passed as its getMode value, not as the enum.
                owner.updateSortBy(SortOrder.BY_SYMBOL.getMode());
                break;
            default:
                owner.updateSortBy(SortOrder.BY_PRICE.getMode());
                break;
        }
    }

    /**
     * owner comes first in the arguments, though type is the first field.
     */
    public ActionClickListener(CurrencyListFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

}
