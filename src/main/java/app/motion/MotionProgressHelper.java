package app.motion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.CurrencyUtilsKt;

/**
 * Motion helper that stores a progress value and collects its referenced views
 *
 */
public final class MotionProgressHelper extends ConstraintHelper implements MotionContainer.TransitionListener {

    public MotionProgressHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public float progress;
    public boolean useOnShow;
    public boolean useOnHide;
    public View[] helperViews;

    @Override
    protected final void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        // Without attributes, useOnShow and useOnHide keep their current values.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, CurrencyUtilsKt.motionHelperAttrs);
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                // 0 and 1 are positions in CurrencyUtilsKt.motionHelperAttrs. Reordering that
                // array swaps which flag gets set.
                if (attr == 1) {
                    useOnShow = typedArray.getBoolean(attr, useOnShow);
                } else if (attr == 0) {
                    useOnHide = typedArray.getBoolean(attr, useOnHide);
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
        if (mCount > 0) {
            // When mCount is positive, the parent must be a ConstraintLayout, or this cast throws.
            ConstraintLayout constraintLayout = (ConstraintLayout) getParent();
            // helperViews is reallocated only when missing or when its length differs from mCount,
            // and is reused otherwise.
            if (helperViews == null || helperViews.length != mCount) {
                helperViews = new View[mCount];
            }
            for (int viewIndex = 0; viewIndex < mCount; viewIndex++) {
                helperViews[viewIndex] = constraintLayout.getViewById(mIds[viewIndex]);
            }
            for (int i = 0; i < mCount; i++) {
                View view = helperViews[i];
            }
        } else {
            // When mCount is zero or less, the parent only needs to be a ViewGroup.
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
