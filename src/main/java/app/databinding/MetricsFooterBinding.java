package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import io.velvitra.mobileapp.R;

/**
 * The footer row of a metric table: its root and the footer text.
 */
public final class MetricsFooterBinding {
    public final LinearLayout root;
    public final TextView footerText;

    public MetricsFooterBinding(LinearLayout linearLayout, TextView textView) {
        this.root = linearLayout;
        this.footerText = textView;
    }

    public static MetricsFooterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.metrics_footer, viewGroup, false);
        TextView textView = ViewBindings.findChildViewById(inflate, R.id.footer_textView);
        if (textView != null) {
            return new MetricsFooterBinding((LinearLayout) inflate, textView);
        }
        String resourceName = inflate.getResources().getResourceName(R.id.footer_textView);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
