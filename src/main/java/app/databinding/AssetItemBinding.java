/*
 * Holds the views of either an asset list row or the indexes list screen, one set per constructor.
 * inflate builds only the row form: it inflates asset_item, looks up its nine child views by id
 * and hands them in a fixed order to the row constructor. In each instance the fields of the other
 * form stay null, and all fields are public and writable.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import io.velvitra.mobileapp.R;

/**
 * The asset list row (asset_item).
 */
public final class AssetItemBinding {
    /**
     * The outer view in both forms: the row's entireCell, or the screen's root layout.
     */
    public LinearLayout root;
    public LinearLayout entireCell;
    public TextView rowNumber;
    public ImageView favoriteImageView;
    public ImageView iconImageView;
    public TextView currencyName;
    public TextView currencyPrice;
    public TextView tickerTextView;
    public ImageView trendArrowImageView;
    public TextView percentChangeTextView;
    public TextView marketCapTextView;
    // the indexes fragment's views (fragment_indexes_list)
    public CoordinatorLayout coordinatorLayout;
    public LinearLayout headerLayout;
    public RecyclerView itemRecyclerView;
    public MainToolbarBinding mainHeader;
    public SwipeRefreshLayout mainSwipeRefreshLayout;
    public RelativeLayout mainWindowLayout;
    public TextView marketCapHeaderTextView;
    public TextView priceChangeHeaderTextView;
    public LinearLayout symbolHeaderLayout;
    public TextView symbolHeaderTextView;

    /**
     * Row form: root and entireCell are the same view, and the screen fields stay null.
     */
    public AssetItemBinding(LinearLayout entireCell, TextView rowNumber, ImageView favoriteImageView, ImageView iconImageView, TextView currencyName, TextView currencyPrice, TextView tickerTextView, ImageView trendArrowImageView, TextView percentChangeTextView, TextView marketCapTextView) {
        this.root = entireCell;
        this.entireCell = entireCell;
        this.rowNumber = rowNumber;
        this.favoriteImageView = favoriteImageView;
        this.iconImageView = iconImageView;
        this.currencyName = currencyName;
        this.currencyPrice = currencyPrice;
        this.tickerTextView = tickerTextView;
        this.trendArrowImageView = trendArrowImageView;
        this.percentChangeTextView = percentChangeTextView;
        this.marketCapTextView = marketCapTextView;
    }

    /**
     * Screen form: the row fields stay null; nothing in this class calls this constructor.
     */
    public AssetItemBinding(LinearLayout root, CoordinatorLayout coordinatorLayout, LinearLayout headerLayout, RecyclerView itemRecyclerView, MainToolbarBinding mainHeader, SwipeRefreshLayout mainSwipeRefreshLayout, RelativeLayout mainWindowLayout, TextView marketCapHeaderTextView, TextView priceChangeHeaderTextView, LinearLayout symbolHeaderLayout, TextView symbolHeaderTextView) {
        this.root = root;
        this.coordinatorLayout = coordinatorLayout;
        this.headerLayout = headerLayout;
        this.itemRecyclerView = itemRecyclerView;
        this.mainHeader = mainHeader;
        this.mainSwipeRefreshLayout = mainSwipeRefreshLayout;
        this.mainWindowLayout = mainWindowLayout;
        this.marketCapHeaderTextView = marketCapHeaderTextView;
        this.priceChangeHeaderTextView = priceChangeHeaderTextView;
        this.symbolHeaderLayout = symbolHeaderLayout;
        this.symbolHeaderTextView = symbolHeaderTextView;
    }

    public static AssetItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated against the parent without attaching, so the parent supplies layout params
        // while attaching is decided below.
        View root = layoutInflater.inflate(R.layout.asset_item, viewGroup, false);
        if (attachToParent) {
            // With attachToParent true, viewGroup must not be null.
            viewGroup.addView(root);
        }
        // The order of these ids matches the constructor's parameters and the casts below;
        // reordering one without the others puts views in the wrong fields or fails a cast.
        int[] ids = {R.id.row_number, R.id.favorite_imageView, R.id.icon_imageView, R.id.currency_name, R.id.currency_price,
                R.id.ticker_textView, R.id.trend_arrow_imageView, R.id.percent_change_textView, R.id.market_cap_textView};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(root, ids[i]);
            // The first id not found ends the loop with an exception naming that resource.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
            }
        }
        // The root is cast to LinearLayout, so asset_item's root must be one.
        return new AssetItemBinding((LinearLayout) root, (TextView) views[0], (ImageView) views[1], (ImageView) views[2],
                (TextView) views[3], (TextView) views[4], (TextView) views[5], (ImageView) views[6], (TextView) views[7],
                (TextView) views[8]);
    }
}
