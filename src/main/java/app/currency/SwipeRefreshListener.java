package app.currency;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.indexes.IndexesFragment;

public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int index;
    public final Fragment fragmentManager;

    /**
     * Both values are stored as given and are never checked.
     * Index 0 refreshes the currencies list, 1 the indexes list; fragmentManager must be that list's
     * fragment.
     */
    public SwipeRefreshListener(Fragment fragmentManager, int index) {
        this.index = index;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onRefresh() {
        if (index == 0) {
            ((CurrencyListFragment) fragmentManager).updateAssetMaster2();
        } else {
            ((IndexesFragment) fragmentManager).downloadAssetMaster();
        }
    }

}
