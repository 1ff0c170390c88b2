package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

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
        // The behavior's sheet background, which is private in BottomSheetBehavior.
        MaterialShapeDrawable shapeDrawable = BehaviorMembers.get(behavior, "materialShapeDrawable");
        ProgressTarget callback = shapeDrawable == null ? null : shapeDrawable::setInterpolation;
        // Does nothing while the behavior has no shape drawable.
        if (callback != null)
            callback.setProgress(slideProgress);
    }

}
