package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.velvitra.mobileapp.R;

import androidx.viewbinding.ViewBindings;

public final class HeaderRowBinding {
    public final TextView headerTextView;
    public final LinearLayout root;

    public HeaderRowBinding(LinearLayout root, TextView headerTextView) {
        this.root = root;
        this.headerTextView = headerTextView;
    }

    /**
     * Inflated without attaching to the parent. The root must be a LinearLayout, and a missing
     * header_textView throws a NullPointerException naming that id. attachToParent then adds the
     * root to the parent.
     */
    public static HeaderRowBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.header_row, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        TextView textView = ViewBindings.findChildViewById(root, R.id.header_textView);
        if (textView != null) {
            return new HeaderRowBinding((LinearLayout) root, textView);
        }
        String resourceName = root.getResources().getResourceName(R.id.header_textView);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
