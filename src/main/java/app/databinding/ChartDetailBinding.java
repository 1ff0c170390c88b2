/*
 * Collects the views of a chart detail layout into one object of public final fields: a line
 * chart, six graph controls, and text and image views for the values shown around it. bind walks
 * the layout in a fixed order, checking each child under the given root for null and stopping at
 * the first one missing. The binding is built only after all nineteen lookups succeed and the root
 * casts to LinearLayout. Nothing here fills the views with data; callers read the fields and set
 * their content.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import io.velvitra.mobileapp.R;

import androidx.viewbinding.ViewBindings;

public final class ChartDetailBinding {
    public final TextView chartDescription;
    public final TextView closeText;
    /**
     * The six graph controls are separate fields rather than an array, so code that loops over
     * them must name each one; they are bound from graph_control_0 to graph_control_5 in that
     * order.
     */
    public final TextView graphControl0;
    public final TextView graphControl1;
    public final TextView graphControl2;
    public final TextView graphControl3;
    public final TextView graphControl4;
    public final TextView graphControl5;
    public final TextView graphText;
    public final TextView highText;
    public final ImageView iconImage;
    public final TextView lowText;
    /**
     * Declared after the text views but passed ninth to the constructor, between graphControl5 and
     * graphText.
     */
    public final LineChart lineChart;
    public final TextView openText;
    public final TextView percentChangeText;
    public final TextView priceText;
    public final TextView titleText;
    public final ImageView trendArrowImage;

    /**
     * Arguments are positional and fifteen of them are TextViews, so a swapped pair compiles and
     * binds the wrong view. The order here, with lineChart before graphText, differs from the
     * field declarations, so match it against the call in bind, not against the field list.
     */
    public ChartDetailBinding(TextView chartDescription, TextView closeText, TextView graphControl0, TextView graphControl1, TextView graphControl2, TextView graphControl3, TextView graphControl4, TextView graphControl5, LineChart lineChart, TextView graphText, TextView highText, ImageView iconImage, TextView lowText, TextView openText, TextView percentChangeText, TextView priceText, TextView titleText, ImageView trendArrowImage) {
        this.chartDescription = chartDescription;
        this.closeText = closeText;
        this.graphControl0 = graphControl0;
        this.graphControl1 = graphControl1;
        this.graphControl2 = graphControl2;
        this.graphControl3 = graphControl3;
        this.graphControl4 = graphControl4;
        this.graphControl5 = graphControl5;
        this.lineChart = lineChart;
        this.graphText = graphText;
        this.highText = highText;
        this.iconImage = iconImage;
        this.lowText = lowText;
        this.openText = openText;
        this.percentChangeText = percentChangeText;
        this.priceText = priceText;
        this.titleText = titleText;
        this.trendArrowImage = trendArrowImage;
    }

    /**
     * Each ViewBindings.findChildViewById call searches only among the given root's descendants,
     * so an id that also appears in other layouts, such as title_textView, is resolved within this
     * tree alone.
     */
    public static ChartDetailBinding bind(View view) {
        // id always holds the id of the lookup in progress, so a failed check falls through to the
        // throw with the right id. For example, if graph_control_3 is missing, id was set to
        // R.id.graph_control_3 just before, and the message reads "Missing required view with ID:
        // " followed by that resource name.
        int id = R.id.chart_description_textView;
        TextView chartDescription = ViewBindings.findChildViewById(view, R.id.chart_description_textView);
        if (chartDescription != null) {
            id = R.id.close_textView;
            TextView closeText = ViewBindings.findChildViewById(view, R.id.close_textView);
            if (closeText != null) {
                id = R.id.graph_control_0;
                TextView graphControl0 = ViewBindings.findChildViewById(view, R.id.graph_control_0);
                if (graphControl0 != null) {
                    id = R.id.graph_control_1;
                    TextView graphControl1 = ViewBindings.findChildViewById(view, R.id.graph_control_1);
                    if (graphControl1 != null) {
                        id = R.id.graph_control_2;
                        TextView graphControl2 = ViewBindings.findChildViewById(view, R.id.graph_control_2);
                        if (graphControl2 != null) {
                            id = R.id.graph_control_3;
                            TextView graphControl3 = ViewBindings.findChildViewById(view, R.id.graph_control_3);
                            if (graphControl3 != null) {
                                id = R.id.graph_control_4;
                                TextView graphControl4 = ViewBindings.findChildViewById(view, R.id.graph_control_4);
                                if (graphControl4 != null) {
                                    id = R.id.graph_control_5;
                                    TextView graphControl5 = ViewBindings.findChildViewById(view, R.id.graph_control_5);
                                    if (graphControl5 != null) {
                                        id = R.id.graph_LineChart;
                                        LineChart lineChart = ViewBindings.findChildViewById(view, R.id.graph_LineChart);
                                        if (lineChart != null) {
                                            id = R.id.graph_textView;
                                            TextView graphText = ViewBindings.findChildViewById(view, R.id.graph_textView);
                                            if (graphText != null) {
                                                id = R.id.high_textView;
                                                TextView highText = ViewBindings.findChildViewById(view, R.id.high_textView);
                                                if (highText != null) {
                                                    id = R.id.icon_imageView;
                                                    ImageView iconImage = ViewBindings.findChildViewById(view, R.id.icon_imageView);
                                                    if (iconImage != null) {
                                                        id = R.id.low_textView;
                                                        TextView lowText = ViewBindings.findChildViewById(view, R.id.low_textView);
                                                        if (lowText != null) {
                                                            id = R.id.open_close_high_low_table;
                                                            // The open/close/high/low table must exist but is
                                                            // not kept in a field; removing it from the layout
                                                            // makes bind throw with its id even though no field
                                                            // refers to it.
                                                            if (((LinearLayout) ViewBindings.findChildViewById(view, R.id.open_close_high_low_table)) != null) {
                                                                id = R.id.open_textView;
                                                                TextView openText = ViewBindings.findChildViewById(view, R.id.open_textView);
                                                                if (openText != null) {
                                                                    id = R.id.percent_change_textView;
                                                                    TextView percentChangeText = ViewBindings.findChildViewById(view, R.id.percent_change_textView);
                                                                    if (percentChangeText != null) {
                                                                        id = R.id.price_textView;
                                                                        TextView priceText = ViewBindings.findChildViewById(view, R.id.price_textView);
                                                                        if (priceText != null) {
                                                                            id = R.id.title_textView;
                                                                            TextView titleText = ViewBindings.findChildViewById(view, R.id.title_textView);
                                                                            if (titleText != null) {
                                                                                id = R.id.trend_arrow_imageView;
                                                                                ImageView trendArrowImage = ViewBindings.findChildViewById(view, R.id.trend_arrow_imageView);
                                                                                if (trendArrowImage != null) {
                                                                                    // The root must be a LinearLayout; otherwise this
                                                                                    // cast throws ClassCastException after all child
                                                                                    // lookups have passed, instead of the
                                                                                    // NullPointerException used for missing children.
                                                                                    LinearLayout linearLayout = (LinearLayout) view;
                                                                                    // Argument order matches the lookup order above,
                                                                                    // minus the table; reordering either the lookups or
                                                                                    // the constructor parameters means changing the
                                                                                    // other as well.
                                                                                    return new ChartDetailBinding(chartDescription, closeText, graphControl0, graphControl1, graphControl2, graphControl3, graphControl4, graphControl5, lineChart, graphText, highText, iconImage, lowText, openText, percentChangeText, priceText, titleText, trendArrowImage);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:id/name form of the id; id is set from R.id
        // before every lookup, so it always refers to a real resource here.
        String resourceName = view.getResources().getResourceName(id);
        // The exception is thrown rather than a partly filled binding being returned, so any
        // single missing view aborts the whole bind.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
