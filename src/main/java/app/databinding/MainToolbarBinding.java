package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import io.velvitra.mobileapp.R;

import k2.d;

/**
 * The three View-typed fields let both constructors fill them with views of different types.
 */
public final class MainToolbarBinding {
    public final LinearLayout logoLayout;
    public final ImageView menuImage;
    public final View progressIndicator;
    public final LinearLayout root;
    public final View searchIcon;
    public final View searchView;

    /**
     * Used by inflate with metrics_cell views, where progressIndicator, searchIcon and searchView
     * hold TextViews, so callers must not cast them to toolbar widget types.
     */
    public MainToolbarBinding(LinearLayout rootView, TextView progressIndicator, TextView searchIcon, ImageView menuImage, LinearLayout logoLayout, TextView searchView) {
        this.root = rootView;
        this.progressIndicator = progressIndicator;
        this.searchIcon = searchIcon;
        this.menuImage = menuImage;
        this.logoLayout = logoLayout;
        this.searchView = searchView;
    }

    /**
     * The root must be a LinearLayout. id is set before each lookup, so the exception names the
     * first view that is missing.
     */
    public static MainToolbarBinding bind(View rootView) {
        int id = R.id.logo_linearLayout;
        LinearLayout linearLayout = (LinearLayout) d.y(rootView, R.id.logo_linearLayout);
        if (linearLayout != null) {
            id = R.id.main_activity_indicator;
            ProgressBar progressBar = (ProgressBar) d.y(rootView, R.id.main_activity_indicator);
            if (progressBar != null) {
                id = R.id.menu_imageView;
                ImageView imageView = (ImageView) d.y(rootView, R.id.menu_imageView);
                if (imageView != null) {
                    id = R.id.search_icon_imageView;
                    ImageView imageView2 = (ImageView) d.y(rootView, R.id.search_icon_imageView);
                    if (imageView2 != null) {
                        id = R.id.search_view;
                        SearchView searchView = (SearchView) d.y(rootView, R.id.search_view);
                        if (searchView != null) {
                            // The ProgressBar and SearchView arguments select the second
                            // constructor.
                            return new MainToolbarBinding((LinearLayout) rootView, linearLayout, progressBar, imageView, imageView2, searchView);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, so id holds that view's id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static MainToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated without attaching to the parent; the caller adds the root itself.
        View inflate = layoutInflater.inflate(R.layout.metrics_cell, viewGroup, false);
        int id = R.id.content_textView;
        TextView textView = (TextView) d.y(inflate, R.id.content_textView);
        if (textView != null) {
            id = R.id.help_textView;
            TextView textView2 = (TextView) d.y(inflate, R.id.help_textView);
            if (textView2 != null) {
                id = R.id.more_info_imageView;
                ImageView imageView = (ImageView) d.y(inflate, R.id.more_info_imageView);
                if (imageView != null) {
                    LinearLayout linearLayout = (LinearLayout) inflate;
                    id = R.id.title_textView;
                    TextView textView3 = (TextView) d.y(inflate, R.id.title_textView);
                    if (textView3 != null) {
                        // The root LinearLayout fills both root and logoLayout.
                        return new MainToolbarBinding(linearLayout, textView, textView2, imageView, linearLayout, textView3);
                    }
                }
            }
        }
        String resourceName = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public MainToolbarBinding(LinearLayout rootView, LinearLayout logoLayout, ProgressBar progressIndicator, ImageView menuImage, ImageView searchIcon, SearchView searchView) {
        this.root = rootView;
        this.logoLayout = logoLayout;
        this.progressIndicator = progressIndicator;
        this.menuImage = menuImage;
        this.searchIcon = searchIcon;
        this.searchView = searchView;
    }
}
