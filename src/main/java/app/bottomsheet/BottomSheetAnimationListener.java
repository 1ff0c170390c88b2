package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import common.ProgressTarget;

/**
 *  Bottom Sheet Animation Listener
 *
 */
public final class BottomSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public BottomSheetAnimationListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other type makes this cast throw.
        float slideProgress = (Float) animation.getAnimatedValue();
        ProgressTarget callback = behavior.h;
        // Does nothing while behavior.h is null.
        if (callback != null)
            callback.setProgress(slideProgress);
    }

}
