package app.currency;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.indexes.IndexesFragment;

public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Fragment fragment;

    /**
     * Both values are stored as given and are never checked.
     * Kind 0 refreshes the currencies list, 1 the indexes list; fragment must be that list's
     * fragment.
     */
    public SwipeRefreshListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (kind == 0) {
            ((CurrencyListFragment) fragment).updateAssetMaster();
        } else {
            ((IndexesFragment) fragment).downloadAssetMaster();
        }
    }

}
