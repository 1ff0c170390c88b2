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

    /**
     * The root LinearLayout is accepted but not stored; only the header, both texts and the list
     * are kept.
     */
    public ListSectionBinding(LinearLayout linearLayout, BackToolbarBinding backToolbarBinding, TextView textView, TextView textView2, RecyclerView recyclerView2) {
        this.headerBinding = backToolbarBinding;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.recyclerView = recyclerView2;
    }

    public static ListSectionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.list_section, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The root must be a LinearLayout. If a bound view is missing, a NullPointerException names its id.
     */
    public static ListSectionBinding bind(View view) {
        int id = R.id.list_section_header;
        View header = ViewBindings.findChildViewById(view, id);
        if (header != null) {
            BackToolbarBinding backToolbarBinding = BackToolbarBinding.bind(header);
            id = R.id.list_section_title_textView;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.list_section_subtitle_textView;
                TextView textView2 = ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.list_section_recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        return new ListSectionBinding((LinearLayout) view, backToolbarBinding, textView, textView2, recyclerView);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
