/*
 * Click listener chosen by kind: kind 0 opens the settings screen and passes the fragment's assets
 * version as a labelled extra, and any other kind sorts the list by price.
 */
package app.indexes;

import android.content.Intent;
import android.view.View;

import io.velvitra.mobileapp.SettingsActivity;

import sorting.SortOrder;

public final class SettingsButtonListener implements View.OnClickListener {
    // Selects which action onClick performs
    public final int kind;
    public final IndexesFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent(owner.getContext(), SettingsActivity.class);
                // The extra value carries its label as a prefix, so with assetsVersion 12 the
                // settings screen receives the string "Index Version: 12".
                intent.putExtra("FileVersion", "Index Version: " + owner.assetsVersion);
                owner.startActivity(intent);
                return;
            default:
                owner.onSortFieldSelected(SortOrder.BY_PRICE.getMode());
                return;
        }
    }

    public SettingsButtonListener(IndexesFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
