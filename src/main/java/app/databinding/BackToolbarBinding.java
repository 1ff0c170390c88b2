/*
 * Wraps the back-button image and progress bar found under an already inflated root view. bind
 * looks up the image first and then the progress bar, setting id before each lookup so the
 * NullPointerException names whichever view was missing first; the root must also be a
 * LinearLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.velvitra.mobileapp.R;

import androidx.viewbinding.ViewBindings;

public final class BackToolbarBinding {
    public final ImageView backButtonImage;
    public final ProgressBar progressIndicator;

    public BackToolbarBinding(ImageView backButtonImage, ProgressBar progressIndicator) {
        this.backButtonImage = backButtonImage;
        this.progressIndicator = progressIndicator;
    }

    public static BackToolbarBinding bind(View view) {
        int id = R.id.back_button_imageView;
        ImageView imageView = ViewBindings.findChildViewById(view, R.id.back_button_imageView);
        if (imageView != null) {
            id = R.id.detail_activity_indicator;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.detail_activity_indicator);
            if (progressBar != null) {
                // The cast throws ClassCastException when the root is not a LinearLayout, even
                // after both children were found.
                LinearLayout linearLayout = (LinearLayout) view;
                return new BackToolbarBinding(imageView, progressBar);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
