/*
 * Maps input in [0, 1] onto a piecewise-linear curve through lookup values placed at equal steps.
 */
package app.interpolation;

import android.view.animation.Interpolator;

/**
 * Interpolates between evenly spaced values.
 */
public abstract class FloatArrayInterpolator
  implements Interpolator
{
  public final float[] values;
  public final float stepSize;

  public FloatArrayInterpolator(float[] lookupValues)
  {
    this.values = lookupValues;
    // Needs at least two values. With five values stepSize is 0.25.
    this.stepSize = (1.0F / (-1 + lookupValues.length));
  }

  @Override
  public final float getInterpolation(float input)
  {
    // Inputs at or past either end clamp to exactly 0 or 1, not to the first or last lookup value.
    if (input >= 1.0F)
      return 1.0F;
    if (input <= 0.0F)
      return 0.0F;
    // min keeps index at most length - 2 so index + 1 stays in range; with five values and input
    // 0.6, index is 2, fraction (0.6 - 0.5) / 0.25 = 0.4.
    int index = Math.min((int)((-1 + this.values.length) * input), -2 + this.values.length);
    float start = this.values[index];
    return (this.values[(index + 1)] - this.values[index]) * ((input - index * this.stepSize) / this.stepSize) + start;
  }
}
