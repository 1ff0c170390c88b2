/*
 * Applies window insets to a bottom sheet view and records them in its behavior. The top inset is
 * always written to the behavior by member name through BehaviorMembers. The bottom and gesture
 * insets are written only when their flags allow it. For each side whose flag is set on the
 * behavior, padding is built from the saved relative padding plus the inset, and margins are taken
 * from the system bar insets. Layout params are reassigned only when a margin actually changed.
 * The peek height is recomputed last, and the insets are returned unconsumed.
 */
package app.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

/**
 * Bottom Sheet Insets Applier
 *
 */
public final class BottomSheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {

    public final BottomSheetBehavior behavior;
    public final boolean shouldHandleGestureInsets;

    public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean shouldHandleGestureInsets) {
        this.behavior = behavior;
        this.shouldHandleGestureInsets = shouldHandleGestureInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding relativePadding) {

        // System bar insets drive the side padding and all margins, while bottom padding uses the
        // system window bottom inset.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets mandatoryGestureInsets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());

        BehaviorMembers.set(behavior, "insetTop", insets.top);

        // Update relative padding
        boolean isRtl       = ViewUtils.isLayoutRtl(view);
        // Each side starts from the current padding, so a side whose flag is unset keeps its
        // present value.
        int     bottom      = view.getPaddingBottom();
        int     left        = view.getPaddingLeft();
        int     right       = view.getPaddingRight();

        if (BehaviorMembers.isSet(behavior, "paddingBottomSystemWindowInsets")) {
            BehaviorMembers.set(behavior, "insetBottom", windowInsets.getSystemWindowInsetBottom());
            // Uses relativePadding rather than the current padding, so repeated dispatches don't
            // stack the inset: 16 + 48 gives 64 every time.
            bottom = relativePadding.bottom + windowInsets.getSystemWindowInsetBottom();
        }
        if (BehaviorMembers.isSet(behavior, "paddingLeftSystemWindowInsets")) {
            // In RTL the left edge is the end side, so relativePadding.end is used for it.
            left = (isRtl ? relativePadding.end : relativePadding.start) + insets.left;
        }
        if (BehaviorMembers.isSet(behavior, "paddingRightSystemWindowInsets")) {
            right = (isRtl ? relativePadding.start : relativePadding.end) + insets.right;
        }

        // Update margins
        boolean update = false;
        // The layout params must be margin params, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // A margin is written only when it differs, so update stays false when nothing changed.
        if (BehaviorMembers.isSet(behavior, "marginLeftSystemWindowInsets") && (params.leftMargin != insets.left)) {
            params.leftMargin = insets.left;
            update = true;
        }
        if (BehaviorMembers.isSet(behavior, "marginRightSystemWindowInsets") && (params.rightMargin != insets.right)) {
            params.rightMargin = insets.right;
            update = true;
        }
        if (BehaviorMembers.isSet(behavior, "marginTopSystemWindowInsets") && (params.topMargin != insets.top)) {
            params.topMargin = insets.top;
            update = true;
        }
        // Reassigns the params only after a margin change, which avoids a needless layout request.
        if (update)
            view.setLayoutParams(params);

        // Top padding is kept as it is.
        view.setPadding(left, view.getPaddingTop(), right, bottom);
        if (shouldHandleGestureInsets)
            BehaviorMembers.set(behavior, "gestureInsetBottom", mandatoryGestureInsets.bottom);

        // The peek height is updated only when bottom padding insets or shouldHandleGestureInsets
        // are set, after padding and margins are in place.
        if (BehaviorMembers.isSet(behavior, "paddingBottomSystemWindowInsets") || shouldHandleGestureInsets)
            BehaviorMembers.updatePeekHeight(behavior);

        return windowInsets;
    }

}
