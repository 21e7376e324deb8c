/*
 * Touch listener that consumes every event and does nothing else; the holder argument is ignored.
 */
package app.media.cache;

import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View.OnTouchListener {

  public NoOpTouchListener(final ThumbnailBinder holder) {
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    return true;
  }
}
