/*
 * A single-method sink for float progress values.
 */
package common;

/**
 * Receives a progress value, such as the current fraction of an animation.
 */
public interface ProgressTarget {
    void setProgress(float progress);
}
