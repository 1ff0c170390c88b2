package app.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import common.CurrencyUtilsKt;

/**
 * Motion helper that stores a progress value and collects its referenced views
 *
 */
public final class MotionProgressHelper extends androidx.constraintlayout.widget.a_2 implements MotionContainer.TransitionListener {

    protected MotionProgressHelper() {
        super(null);
    }

    public float progress;
    public boolean reverse;
    public boolean visibleOnly;
    public View[] helperViews;

    @Override
    public final void i(AttributeSet attributeSet) {
        super.i(attributeSet);
        // Without attributes, reverse and visibleOnly keep their current values.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, CurrencyUtilsKt.motionHelperAttrs);
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                // 0 and 1 are positions in CurrencyUtilsKt.motionHelperAttrs. Reordering that
                // array swaps which flag gets set.
                if (attr == 1) {
                    reverse = typedArray.getBoolean(attr, reverse);
                } else if (attr == 0) {
                    visibleOnly = typedArray.getBoolean(attr, visibleOnly);
                }
            }
            // The TypedArray is recycled only after every index is read, and must not be used
            // afterwards.
            typedArray.recycle();
        }
    }

    public void setProgress(float progress) {
        // Stored first, so getProgress returns the new value even if the view lookup below throws.
        this.progress = progress;
        if (f > 0) {
            // When f is positive, the parent must be a ConstraintLayout, or this cast throws.
            ConstraintLayout constraintLayout = (ConstraintLayout) getParent();
            // k is reallocated only when missing or when its length differs from f, and is reused
            // otherwise.
            if (k == null || k.length != f) {
                k = new View[f];
            }
            for (int viewIndex = 0; viewIndex < f; viewIndex++) {
                int elementId = e[viewIndex];
                k[viewIndex] = constraintLayout.d(elementId);
            }
            helperViews = k;
            for (int i = 0; i < f; i++) {
                View view = helperViews[i];
            }
        } else {
            // When f is zero or less, the parent only needs to be a ViewGroup.
            ViewGroup viewParent = (ViewGroup) getParent();
            int childCount = viewParent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                boolean isHelper = (viewParent.getChildAt(i) instanceof MotionProgressHelper);
            }
        }
    }

    @Override
    public final void onTransitionStarted() {}

    @Override
    public final void onTransitionCompleted() {}

    public float getProgress() {
        return progress;
    }
}
