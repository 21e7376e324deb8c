package app.media.cache;

import android.view.Choreographer;

import com.skt.prod.cloud.application.CloudApplication;

/**
 * Eases currentScale toward targetScale one Choreographer frame at a time and reports each value
 * to updateListener. It snaps to the target once within 0.01. With restarting set it keeps polling
 * for a new target; otherwise both scales reset to 1, onEnd is posted to the app handler and
 * running turns false. startAnimation does not set running, so the caller must set it.
 */
public class ZoomAnimator implements Choreographer.FrameCallback {

  public ScaleUpdateListener updateListener;
  public ScaleEndListener endListener;
  public float currentScale = 1.0f;
  public float targetScale = 1.0f;
  public boolean restarting = false;
  public boolean running = false;

  public void startAnimation(final boolean restarting) {
    this.restarting = restarting;
    // Removing before posting keeps at most one frame callback registered.
    Choreographer.getInstance().removeFrameCallback(this);
    Choreographer.getInstance().postFrameCallback(this);
  }

  @Override
  public void doFrame(final long frameTimeNanos) {
    if (!running) {
      return;
    }

    final float distance = targetScale - currentScale;

    if (Math.abs(distance) < 0.01f) {
      currentScale = targetScale;

      if (updateListener != null) {
        updateListener.onUpdate(currentScale);
      }

      if (restarting) {
        Choreographer.getInstance().removeFrameCallback(this);
        Choreographer.getInstance().postFrameCallback(this);
      } else {
        currentScale = targetScale = 1f;
        if (endListener != null) {

          // Posted rather than called, so onEnd runs after this frame; the listener is checked
          // again when it runs.
          CloudApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
              if (endListener != null)
                endListener.onEnd();
            }
          });

        }

        running = false;
      }
    } else {
      // ease towards the target scale
      currentScale += distance * 0.175f;

      if (updateListener != null) {
        updateListener.onUpdate(currentScale);
      }

      Choreographer.getInstance().removeFrameCallback(this);
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  public interface ScaleUpdateListener {
    void onUpdate(final float newScale);
  }

  public interface ScaleEndListener {
    void onEnd();
  }
}
