/*
 * Binds two nested layouts into one type with untyped fields. inflate inflates currency_detail and
 * requires its header, chart box and table section. It stores the BackToolbarBinding, the
 * ChartDetailBinding and this class's own bind of the table in the three fields. bind on its own
 * stores views instead, so what a field holds depends on which method made the instance, and users
 * must cast to match.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import io.velvitra.mobileapp.R;

/**
 * Binds the currency detail screen (header, chart box and table section bindings) and, through
 * bind, the table section itself (type header text, favourite star and metric list).
 */
public final class MetricsTableBinding {
    /**
     * Typed Object because the same slots hold either sub-bindings or plain views.
     */
    public final Object detailChartBox;
    public final Object detailHeader;
    public final Object detailMetricsTable;
    public final View root;

    public MetricsTableBinding(View view, Object detailHeader, Object detailChartBox, Object detailMetricsTable) {
        this.root = view;
        this.detailHeader = detailHeader;
        this.detailChartBox = detailChartBox;
        this.detailMetricsTable = detailMetricsTable;
    }

    public static MetricsTableBinding inflate(LayoutInflater layoutInflater) {
        // Inflated with no parent, so nothing is attached here.
        View root = layoutInflater.inflate(R.layout.currency_detail, null, false);
        // id always names the view being looked for, so the exception reports the first one
        // missing.
        int id = R.id.detail_header;
        View header = ViewBindings.findChildViewById(root, R.id.detail_header);
        if (header != null) {
            id = R.id.detail_chart_box;
            View chartBox = ViewBindings.findChildViewById(root, R.id.detail_chart_box);
            if (chartBox != null) {
                id = R.id.detail_metrics_table;
                View metricsTable = ViewBindings.findChildViewById(root, R.id.detail_metrics_table);
                if (metricsTable != null) {
                    // A table section lacking any of its three children throws from bind, naming
                    // that child.
                    return new MetricsTableBinding(root, BackToolbarBinding.bind(header), ChartDetailBinding.bind(chartBox), bind(metricsTable));
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static MetricsTableBinding bind(View view) {
        int id = R.id.asset_type_textView;
        TextView textView = ViewBindings.findChildViewById(view, R.id.asset_type_textView);
        if (textView != null) {
            id = R.id.favorite_imageView;
            ImageView imageView = ViewBindings.findChildViewById(view, R.id.favorite_imageView);
            if (imageView != null) {
                id = R.id.metrics_recyclerView;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.metrics_recyclerView);
                if (recyclerView != null) {
                    // Here detailHeader gets the type text, detailChartBox the star and
                    // detailMetricsTable the list, in that order.
                    return new MetricsTableBinding(view, textView, imageView, recyclerView);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
