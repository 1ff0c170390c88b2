package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import accessibility.ViewCommand;

/**
 * Sets the Bottom Sheet to the given state when performed
 *
 */
public final class BottomSheetStateClickListener implements ViewCommand {

    public final BottomSheetBehavior behavior;
    public final int state;

    /**
     * state is stored as given and passed to behavior.B later.
     */
    public BottomSheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view) {
        behavior.B(state);
        // Always reports the command as handled, whatever behavior.B does with the state.
        return true;
    }
}
