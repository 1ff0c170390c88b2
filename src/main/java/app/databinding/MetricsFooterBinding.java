/*
 * Inflates the metric table's footer row and checks that its text view is present.
 */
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

    public MetricsFooterBinding(LinearLayout root, TextView footerText) {
        this.root = root;
        this.footerText = footerText;
    }

    public static MetricsFooterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The parent only supplies layout params; the view is never attached here, so the caller
        // adds it.
        View root = layoutInflater.inflate(R.layout.metrics_footer, viewGroup, false);
        TextView textView = ViewBindings.findChildViewById(root, R.id.footer_textView);
        // A missing footer_textView throws NullPointerException with its resource name, rather
        // than returning a binding with a null view.
        if (textView != null) {
            return new MetricsFooterBinding((LinearLayout) root, textView);
        }
        String resourceName = root.getResources().getResourceName(R.id.footer_textView);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
