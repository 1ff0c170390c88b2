/*
 * Inflates or binds a list section made of a back-toolbar header, title and subtitle text views
 * and a RecyclerView. inflate creates the view from list_section and then delegates to bind, which
 * looks up each child in order. The header view is handed to BackToolbarBinding.bind, so the
 * nested toolbar's own views are bound and checked in the same call.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import io.velvitra.mobileapp.R;

public final class ListSectionBinding {
    public final BackToolbarBinding headerBinding;
    public final RecyclerView recyclerView;
    public final TextView subtitleView;
    public final TextView titleView;

    public ListSectionBinding(LinearLayout root, BackToolbarBinding headerBinding, TextView titleView, TextView subtitleView, RecyclerView recyclerView) {
        this.headerBinding = headerBinding;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.recyclerView = recyclerView;
    }

    /**
     * The layout is always inflated with attachToParent false and added afterwards by hand, so
     * viewGroup must be non-null whenever attachToParent is true.
     */
    public static ListSectionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.list_section, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout. If a bound view is missing, a NullPointerException names its id.
     */
    public static ListSectionBinding bind(View view) {
        int id = R.id.list_section_header;
        View header = ViewBindings.findChildViewById(view, id);
        if (header != null) {
            // The nested bind runs before the title lookup, so a header lacking its back button or
            // progress bar throws with that inner id rather than a list_section id.
            BackToolbarBinding backToolbarBinding = BackToolbarBinding.bind(header);
            id = R.id.list_section_title_textView;
            TextView titleView = ViewBindings.findChildViewById(view, id);
            if (titleView != null) {
                id = R.id.list_section_subtitle_textView;
                TextView subtitleView = ViewBindings.findChildViewById(view, id);
                if (subtitleView != null) {
                    id = R.id.list_section_recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        // The cast requires a LinearLayout root and throws ClassCastException
                        // otherwise.
                        return new ListSectionBinding((LinearLayout) view, backToolbarBinding, titleView, subtitleView, recyclerView);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
