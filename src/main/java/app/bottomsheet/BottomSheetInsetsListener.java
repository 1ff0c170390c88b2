package app.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import compat.WindowInsetsInfo;

import graphics.InsetValues;

import views.InsetsUtils;

/**
 * Bottom Sheet Insets Applier
 *
 */
public final class BottomSheetInsetsListener implements InsetsUtils.InsetsListener {

    public final BottomSheetBehavior behavior;
    public final boolean resetOnApply;

    public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean val) {
        this.behavior = behavior;
        resetOnApply = val;
    }

    @Override
    public final WindowInsetsInfo onApplyInsets(View view, WindowInsetsInfo windowInsets, InsetsUtils.InitialPadding relativePadding) {

        InsetValues insets = windowInsets.getInsets(7);
        InsetValues cutout = windowInsets.getInsets(32);

        behavior.v = insets.top;

        // Update relative padding
        boolean isRtl       = InsetsUtils.isRtl(view);
        // Starts from the current padding, so a side whose flag is off keeps its value.
        int     bottom      = view.getPaddingBottom();
        int     left        = view.getPaddingLeft();
        int     right       = view.getPaddingRight();

        if (behavior.n) {
            behavior.u = windowInsets.getBottomInset();
            bottom = relativePadding.bottom + behavior.u;
        }
        if (behavior.o) {
            // In RTL the relative end supplies the left padding and the relative start supplies
            // the right.
            left = (isRtl ? relativePadding.end : relativePadding.start) + insets.left;
        }
        if (behavior.p) {
            right = (isRtl ? relativePadding.start : relativePadding.end) + insets.right;
        }

        // Update margins
        boolean update = false;
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // Each margin is written only when it differs, so setLayoutParams and its layout request
        // run only on a real change.
        if (behavior.r && (params.leftMargin != insets.left)) {
            params.leftMargin = insets.left;
            update = true;
        }
        if (behavior.s && (params.rightMargin != insets.right)) {
            params.rightMargin = insets.right;
            update = true;
        }
        if (behavior.t && (params.topMargin != insets.top)) {
            params.topMargin = insets.top;
            update = true;
        }
        if (update)
            view.setLayoutParams(params);

        // Top padding is always kept as it is.
        view.setPadding(left, view.getPaddingTop(), right, bottom);
        if (resetOnApply)
            behavior.l = cutout.bottom;

        // behavior.I() runs only when behavior.n or resetOnApply is set, after padding and margins
        // are in place.
        if (behavior.n || resetOnApply)
            behavior.I();

        // The insets are returned unchanged, so they still reach later listeners.
        return windowInsets;
    }

}
