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
    public final MainToolbarBinding mainHeader;
    public final SwipeRefreshLayout mainSwipeRefreshLayout;
    public final LinearLayout root;

    /**
     * Several parameters share a type, so swapped arguments compile but bind the wrong views.
     */
    public MainFragmentBinding(LinearLayout linearLayout, CoordinatorLayout coordinatorLayout, ImageView imageView, LinearLayout linearLayout2, RecyclerView recyclerView2, MainToolbarBinding mainToolbarBinding, SwipeRefreshLayout swipeRefreshLayout, RelativeLayout relativeLayout, TextView textView, TextView textView2, TextView textView3, LinearLayout linearLayout4, TextView textView4) {
        this.coordinatorLayout = coordinatorLayout;
        this.favoriteHeaderImageView = imageView;
        this.headerLayout = linearLayout2;
        this.itemRecyclerView = recyclerView2;
        this.mainHeader = mainToolbarBinding;
        this.mainSwipeRefreshLayout = swipeRefreshLayout;
        this.mainWindowLayout = relativeLayout;
        this.marketCapHeaderTextView = textView;
        this.noDataDialogTextView = textView2;
        this.priceChangeHeaderTextView = textView3;
        this.symbolHeaderLayout = linearLayout4;
        this.symbolHeaderTextView = textView4;
        this.root = linearLayout;
    }
}
