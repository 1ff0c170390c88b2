package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Sets the Bottom Sheet to the given state when performed
 *
 */
public final class BottomSheetStateClickListener implements AccessibilityViewCommand {

    public final BottomSheetBehavior behavior;
    public final int state;

    /**
     * state is stored as given and passed to behavior.setState later.
     */
    public BottomSheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        behavior.setState(state);
        // Always reports the command as handled, whatever behavior.setState does with the state.
        return true;
    }
}
