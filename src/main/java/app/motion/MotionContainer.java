/*
 * Declares the pair of callbacks that a transition-running container reports to, with no data
 * passed.
 */
package app.motion;

/**
 * A container that runs transitions between its layouts.
 */
public interface MotionContainer {

    /**
     * Told when a transition starts and when it completes.
     */
    interface TransitionListener {
        void onTransitionStarted();

        void onTransitionCompleted();
    }
}
