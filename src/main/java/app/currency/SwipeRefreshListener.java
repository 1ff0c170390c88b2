package app.currency;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshListener implements SwipeRefreshLayout.h_2 {
    public final int index;
    public final androidx.fragment.app.m_2 fragmentManager;

    /**
     * Both values are stored as given and are never checked.
     */
    public SwipeRefreshListener(androidx.fragment.app.m_2 fragmentManager, int index) {
        this.index = index;
        this.fragmentManager = fragmentManager;
    }

}
