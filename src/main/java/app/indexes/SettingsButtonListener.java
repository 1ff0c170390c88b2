package app.indexes;

import android.content.Intent;
import android.view.View;

import io.velvitra.mobileapp.SettingsActivity;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves two buttons: kind 0 opens SettingsActivity, and any other kind selects sort
 * field 3.
 */
public final class SettingsButtonListener implements View.OnClickListener {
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
                // The settings screen gets the assets version as a ready-made string under
                // "FileVersion". For example, version 12 gives "Index Version: 12".
                Intent intent = new Intent(indexesFragment.getContext(), SettingsActivity.class);
                StringBuilder sb = new StringBuilder("Index Version: ");
                sb.append(indexesFragment.assetsVersion);
                intent.putExtra("FileVersion", sb.toString());
                indexesFragment.startActivity(intent);
                return;
            // Every kind other than 0 lands here, not only 1.
            default:
                IndexesFragment indexesFragment2 = this.owner;
                Timer timer2 = IndexesFragment.refreshTimer;
                Intrinsics.checkNotNullParameter(indexesFragment2, "this$0");
                indexesFragment2.onSortFieldSelected(3);
                return;
        }
    }

    public SettingsButtonListener(IndexesFragment indexesFragment, int i) {
        this.kind = i;
        this.owner = indexesFragment;
    }
}
