package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import io.velvitra.mobileapp.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of a chart detail layout whose root must be a LinearLayout.
 */
public final class ChartDetailBinding {
    public final TextView chartDescription;
    public final TextView closeText;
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
    public final LineChart lineChart;
    public final TextView openText;
    public final TextView percentChangeText;
    public final TextView priceText;
    public final TextView titleText;
    public final ImageView trendArrowImage;

    /**
     * Argument order must match the call in bind. Most parameters are TextViews, so swapping two
     * of them still compiles but binds the wrong views.
     */
    public ChartDetailBinding(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, LineChart lineChart2, TextView textView9, TextView textView10, ImageView imageView, TextView textView11, TextView textView12, TextView textView13, TextView textView14, TextView textView15, ImageView imageView2) {
        this.chartDescription = textView;
        this.closeText = textView2;
        // graphControl0 to graphControl5 map in order to graph_control_0 to graph_control_5.
        this.graphControl0 = textView3;
        this.graphControl1 = textView4;
        this.graphControl2 = textView5;
        this.graphControl3 = textView6;
        this.graphControl4 = textView7;
        this.graphControl5 = textView8;
        this.lineChart = lineChart2;
        this.graphText = textView9;
        this.highText = textView10;
        this.iconImage = imageView;
        this.lowText = textView11;
        this.openText = textView12;
        this.percentChangeText = textView13;
        this.priceText = textView14;
        this.titleText = textView15;
        this.trendArrowImage = imageView2;
    }

    /**
     * Looks up each required view in a fixed order and stops at the first missing one. A null
     * lookup throws NullPointerException naming that view's resource id.
     */
    public static ChartDetailBinding bind(View view) {
        // id is reassigned before every lookup, so the final throw always reports the view that
        // was not found.
        int id = R.id.chart_description_textView;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.chart_description_textView);
        if (textView != null) {
            id = R.id.close_textView;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.close_textView);
            if (textView2 != null) {
                id = R.id.graph_control_0;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_0);
                if (textView3 != null) {
                    id = R.id.graph_control_1;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_1);
                    if (textView4 != null) {
                        id = R.id.graph_control_2;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_2);
                        if (textView5 != null) {
                            id = R.id.graph_control_3;
                            TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_3);
                            if (textView6 != null) {
                                id = R.id.graph_control_4;
                                TextView textView7 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_4);
                                if (textView7 != null) {
                                    id = R.id.graph_control_5;
                                    TextView textView8 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_control_5);
                                    if (textView8 != null) {
                                        id = R.id.graph_LineChart;
                                        LineChart lineChart2 = (LineChart) ViewBindings.findChildViewById(view, R.id.graph_LineChart);
                                        if (lineChart2 != null) {
                                            id = R.id.graph_textView;
                                            TextView textView9 = (TextView) ViewBindings.findChildViewById(view, R.id.graph_textView);
                                            if (textView9 != null) {
                                                id = R.id.high_textView;
                                                TextView textView10 = (TextView) ViewBindings.findChildViewById(view, R.id.high_textView);
                                                if (textView10 != null) {
                                                    id = R.id.icon_imageView;
                                                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_imageView);
                                                    if (imageView != null) {
                                                        id = R.id.low_textView;
                                                        TextView textView11 = (TextView) ViewBindings.findChildViewById(view, R.id.low_textView);
                                                        if (textView11 != null) {
                                                            // open_close_high_low_table must be present, but it
                                                            // is only checked and not kept in the binding.
                                                            id = R.id.open_close_high_low_table;
                                                            if (((LinearLayout) ViewBindings.findChildViewById(view, R.id.open_close_high_low_table)) != null) {
                                                                id = R.id.open_textView;
                                                                TextView textView12 = (TextView) ViewBindings.findChildViewById(view, R.id.open_textView);
                                                                if (textView12 != null) {
                                                                    id = R.id.percent_change_textView;
                                                                    TextView textView13 = (TextView) ViewBindings.findChildViewById(view, R.id.percent_change_textView);
                                                                    if (textView13 != null) {
                                                                        id = R.id.price_textView;
                                                                        TextView textView14 = (TextView) ViewBindings.findChildViewById(view, R.id.price_textView);
                                                                        if (textView14 != null) {
                                                                            id = R.id.title_textView;
                                                                            TextView textView15 = (TextView) ViewBindings.findChildViewById(view, R.id.title_textView);
                                                                            if (textView15 != null) {
                                                                                id = R.id.trend_arrow_imageView;
                                                                                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.trend_arrow_imageView);
                                                                                if (imageView2 != null) {
                                                                                    // A root of any other type fails this cast with
                                                                                    // ClassCastException before the binding is built.
                                                                                    LinearLayout linearLayout = (LinearLayout) view;
                                                                                    return new ChartDetailBinding(textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, lineChart2, textView9, textView10, imageView, textView11, textView12, textView13, textView14, textView15, imageView2);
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
        // Reached only when a lookup returned null; getResourceName turns the recorded id into a
        // readable name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
