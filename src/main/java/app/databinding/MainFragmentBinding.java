/*
 * Holds the views of a main screen as public final fields: a toolbar header bound through
 * MainToolbarBinding, a RecyclerView under a SwipeRefreshLayout, column header text views and a
 * no-data message. It performs no lookups of its own; whoever constructs it must find every view
 * and pass it in, and nothing here checks any argument for null.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class MainFragmentBinding {
    public final LinearLayout headerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final LinearLayout symbolHeaderLayout;
    public final TextView symbolHeaderTextView;
    public final ImageView favoriteHeaderImageView;
    public final RelativeLayout mainWindowLayout;
    public final TextView marketCapHeaderTextView;
    public final TextView noDataDialogTextView;
    public final RecyclerView itemRecyclerView;
    public final TextView priceChangeHeaderTextView;
    /**
     * An instance made by MainToolbarBinding.inflate has null toolbar fields, so reading
     * searchView or menuImage through this field gives null unless it came from bind.
     */
    public final MainToolbarBinding mainHeader;
    public final SwipeRefreshLayout mainSwipeRefreshLayout;
    /**
     * root is the first constructor argument even though it is declared and assigned last.
     */
    public final LinearLayout root;

    /**
     * Several parameters share a type, so swapped arguments compile but bind the wrong views.
     */
    public MainFragmentBinding(LinearLayout root, CoordinatorLayout coordinatorLayout, ImageView favoriteHeaderImageView, LinearLayout headerLayout, RecyclerView itemRecyclerView, MainToolbarBinding mainHeader, SwipeRefreshLayout mainSwipeRefreshLayout, RelativeLayout mainWindowLayout, TextView marketCapHeaderTextView, TextView noDataDialogTextView, TextView priceChangeHeaderTextView, LinearLayout symbolHeaderLayout, TextView symbolHeaderTextView) {
        this.coordinatorLayout = coordinatorLayout;
        this.favoriteHeaderImageView = favoriteHeaderImageView;
        this.headerLayout = headerLayout;
        this.itemRecyclerView = itemRecyclerView;
        this.mainHeader = mainHeader;
        this.mainSwipeRefreshLayout = mainSwipeRefreshLayout;
        this.mainWindowLayout = mainWindowLayout;
        this.marketCapHeaderTextView = marketCapHeaderTextView;
        this.noDataDialogTextView = noDataDialogTextView;
        this.priceChangeHeaderTextView = priceChangeHeaderTextView;
        this.symbolHeaderLayout = symbolHeaderLayout;
        this.symbolHeaderTextView = symbolHeaderTextView;
        this.root = root;
    }
}
