/*
 * Binds one of two layouts depending on the entry point. bind looks up logo, menu, search and
 * progress views under an existing toolbar root, while inflate creates a metrics_cell row and
 * looks up its title, content, help and more-info views. Callers must know which method produced
 * an instance before reading fields, because the other group reads null. Both methods set id
 * before each lookup so the NullPointerException names the first missing view, and both cast the
 * root to LinearLayout.
 */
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

import androidx.viewbinding.ViewBindings;

/**
 * The toolbar (main_toolbar) and the metrics table row (metrics_cell); each constructor fills its
 * own fields.
 */
public final class MainToolbarBinding {
    public final LinearLayout logoLayout;
    public final ImageView menuImage;
    /**
     * Typed as View although bind stores a ProgressBar here, so callers need a cast to use
     * ProgressBar methods; searchIcon likewise holds an ImageView behind a View type.
     */
    public final View progressIndicator;
    public final LinearLayout root;
    public final View searchIcon;
    public final SearchView searchView;
    /**
     * For a metrics cell this is the same object as root; for a toolbar it is null.
     */
    public final LinearLayout row;
    public final TextView titleTextView;
    public final TextView contentTextView;
    public final TextView helpTextView;
    public final ImageView moreInfoImageView;

    /**
     * Used by inflate with metrics_cell views; the toolbar fields stay null.
     */
    public MainToolbarBinding(LinearLayout rootView, TextView contentTextView, TextView helpTextView, ImageView moreInfoImageView, LinearLayout row, TextView titleTextView) {
        this.root = rootView;
        this.contentTextView = contentTextView;
        this.helpTextView = helpTextView;
        this.moreInfoImageView = moreInfoImageView;
        this.row = row;
        this.titleTextView = titleTextView;
        this.progressIndicator = null;
        this.searchIcon = null;
        this.menuImage = null;
        this.logoLayout = null;
        this.searchView = null;
    }

    /**
     * Expects a toolbar root that is a LinearLayout; the cast at the return throws
     * ClassCastException otherwise, and only after all five lookups have succeeded.
     */
    public static MainToolbarBinding bind(View rootView) {
        int id = R.id.logo_linearLayout;
        LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, R.id.logo_linearLayout);
        if (logoLayout != null) {
            id = R.id.main_activity_indicator;
            ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, R.id.main_activity_indicator);
            if (progressIndicator != null) {
                id = R.id.menu_imageView;
                ImageView menuImage = ViewBindings.findChildViewById(rootView, R.id.menu_imageView);
                if (menuImage != null) {
                    id = R.id.search_icon_imageView;
                    ImageView searchIcon = ViewBindings.findChildViewById(rootView, R.id.search_icon_imageView);
                    if (searchIcon != null) {
                        id = R.id.search_view;
                        SearchView searchView = ViewBindings.findChildViewById(rootView, R.id.search_view);
                        if (searchView != null) {
                            // The ProgressBar and SearchView arguments select the toolbar
                            // constructor.
                            return new MainToolbarBinding((LinearLayout) rootView, logoLayout, progressIndicator, menuImage, searchIcon, searchView);
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Runs its own lookups instead of calling bind, and viewGroup must be non-null when
     * attachToParent is true, since addView is called on it.
     */
    public static MainToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching to the parent; the caller adds the root itself.
        // With attachToParent that is done here instead.
        View view = layoutInflater.inflate(R.layout.metrics_cell, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        int id = R.id.content_textView;
        TextView contentTextView = ViewBindings.findChildViewById(view, R.id.content_textView);
        if (contentTextView != null) {
            id = R.id.help_textView;
            TextView helpTextView = ViewBindings.findChildViewById(view, R.id.help_textView);
            if (helpTextView != null) {
                id = R.id.more_info_imageView;
                ImageView moreInfoImageView = ViewBindings.findChildViewById(view, R.id.more_info_imageView);
                if (moreInfoImageView != null) {
                    // The cast comes before the title lookup, so a root that is not a LinearLayout
                    // throws ClassCastException even when title_textView is also missing.
                    LinearLayout root = (LinearLayout) view;
                    id = R.id.title_textView;
                    TextView titleTextView = ViewBindings.findChildViewById(view, R.id.title_textView);
                    if (titleTextView != null) {
                        // The root LinearLayout fills both root and row.
                        return new MainToolbarBinding(root, contentTextView, helpTextView, moreInfoImageView, root, titleTextView);
                    }
                }
            }
        }
        // id is the content, help, more-info or title id, whichever lookup failed first; for
        // example, with help_textView absent the message names help_textView.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Fills root and the five toolbar fields; row and the four metrics views are set to null, so a
     * toolbar binding carries no metrics views.
     */
    public MainToolbarBinding(LinearLayout rootView, LinearLayout logoLayout, ProgressBar progressIndicator, ImageView menuImage, ImageView searchIcon, SearchView searchView) {
        this.root = rootView;
        this.logoLayout = logoLayout;
        this.progressIndicator = progressIndicator;
        this.menuImage = menuImage;
        this.searchIcon = searchIcon;
        this.searchView = searchView;
        this.row = null;
        this.titleTextView = null;
        this.contentTextView = null;
        this.helpTextView = null;
        this.moreInfoImageView = null;
    }
}
