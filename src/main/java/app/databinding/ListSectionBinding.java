package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
}
