package app.currency;

import android.content.Intent;
import android.view.View;

import io.velvitra.mobileapp.SettingsActivity;

/**
 * Click Listeners for Actions
 *
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final CurrencyListFragment owner;

    @Override
    public final void onClick(View v) {
        // 0 shows the search bar, 1 opens settings, 2 sorts by 1, and any other value sorts by 3.
        switch (type) {
            case 0:
                owner.setSearchBarVisible(true);
                break;
            case 1:
                Intent i = new Intent(owner.requireContext(), SettingsActivity.class);
                // The extra holds the "Crypto Version: " label followed by owner.assetVersion.
                i.putExtra("FileVersion",
                        new StringBuilder("Crypto Version: ").append(owner.assetVersion).toString());
                owner.startActivity(i);
                break;
            case 2:
                owner.updateSortBy(1);
                break;
            default:
                owner.updateSortBy(3);
                break;
        }
    }

    public ActionClickListener(CurrencyListFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

}
