/*
 * Mutable holder for a scale range, 0 to 1 by default, and a mode.
 */
package app.media.cache;

public class ScaleState {
  public float minScale = 0;
  public float maxScale = 1;
  public int mode = 0;
}
