package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class MainFragmentBinding {
    public final LinearLayout contentLayout;
    public final CoordinatorLayout coordinatorRoot;
    public final LinearLayout footerLayout;
    public final TextView footerText;
    public final ImageView iconImage;
    public final RelativeLayout emptyStateLayout;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final RecyclerView recyclerView;
    public final TextView tertiaryText;
    public final MainToolbarBinding toolbarBinding;
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * The first LinearLayout is accepted but not stored. linearLayout2 becomes contentLayout and
     * linearLayout4 becomes footerLayout. Several parameters share a type, so swapped arguments
     * compile but bind the wrong views.
     */
    public MainFragmentBinding(LinearLayout linearLayout, CoordinatorLayout coordinatorLayout, ImageView imageView, LinearLayout linearLayout2, RecyclerView recyclerView2, MainToolbarBinding mainToolbarBinding, SwipeRefreshLayout swipeRefreshLayout, RelativeLayout relativeLayout, TextView textView, TextView textView2, TextView textView3, LinearLayout linearLayout4, TextView textView4) {
        this.coordinatorRoot = coordinatorLayout;
        this.iconImage = imageView;
        this.contentLayout = linearLayout2;
        this.recyclerView = recyclerView2;
        this.toolbarBinding = mainToolbarBinding;
        this.swipeRefresh = swipeRefreshLayout;
        this.emptyStateLayout = relativeLayout;
        this.primaryText = textView;
        this.secondaryText = textView2;
        this.tertiaryText = textView3;
        this.footerLayout = linearLayout4;
        this.footerText = textView4;
    }
}
