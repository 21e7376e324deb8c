/*
 * Plain mutable holder for gesture values: scale, pinch start distance, offset, active pointer,
 * velocity and a velocity tracker obtained on construction.
 */
package app.media.cache;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import app.thumbnail.slot.SlotMap;

public class GestureState {
  public float scale = 1f;
  public float startDistance;
  public float offset = 0;
  public int activePointer = MotionEvent.INVALID_POINTER_ID;
  public boolean moved = false;
  public float velocity = 0;
  public VelocityTracker velocityTracker = VelocityTracker.obtain();
  public ScaleState scaleState;
  public SlotMap slotState;
}
