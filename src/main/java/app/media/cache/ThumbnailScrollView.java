/*
 * Nested scroll view with hidden scrollbars that caps fling speed and reports an idle or scrolling
 * state. Each scroll change that the listener accepts sets state 1 and restarts a 300 ms timer
 * whose runnable sets state 0 again. The state listener only hears real changes. While eventLocked
 * is set, the listener and state are skipped but the superclass still gets the change.
 */
package app.media.cache;

import android.content.Context;
import android.view.ViewConfiguration;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroNestedScrollView;

public class ThumbnailScrollView extends TorvoTroNestedScrollView {

  public ScrollChangedListener scrollChangedListener;
  public ScrollStateListener scrollStateListener;
  // 0: idle, 1: scrolling
  public int scrollState = 0;
  public boolean eventLocked = false;
  public float flingRatio = 1f;

  public Runnable settleRunnable = new Runnable() {

    @Override
    public void run() {
      setScrollState(0);
    }
  };

  public ThumbnailScrollView(final Context context) {
    super(context);

    this.setVerticalScrollBarEnabled(false);
    this.setHorizontalScrollBarEnabled(false);
  }

  @Override
  public void fling(final int velocityY) {
    // The cap is half the scaled maximum fling velocity times flingRatio: 8000 with ratio 1 gives
    // 4000, so -6000 becomes -4000; the sign is kept and zero stays zero.
    final int max = (int) (ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity() * 0.5f * flingRatio);
    final float limitedY = Math.min(Math.abs(velocityY), max);
    final float limitedFactor = Math.signum(velocityY);

    super.fling((int) (limitedY * limitedFactor));
  }

  public int getScrollState() {
    return this.scrollState;
  }

  public final void setScrollState(final int newState) {
    if (scrollState != newState) {
      scrollState = newState;

      if (scrollStateListener != null) {
        scrollStateListener.onScrollStateChanged(newState);
      }
    }
  }

  @Override
  public void onDetachedFromWindow() {
    // Drops a pending settle so it cannot run after detach; the state may then stay at 1.
    removeCallbacks(settleRunnable);
    super.onDetachedFromWindow();
  }

  @Override
  public void onScrollChanged(final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
    if (!eventLocked && scrollChangedListener != null) {
      final boolean canBeScrolled = scrollChangedListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
      // A false return leaves the state and timer untouched.
      if (canBeScrolled) {
        // back to idle 300ms after the last change
        setScrollState(1);
        removeCallbacks(settleRunnable);
        postDelayed(settleRunnable, 300);
      }
    }

    super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
  }

  public void setEventLock(final boolean locked) {
    eventLocked = locked;
  }

  public void setFlingVelocityRatio(final float ratio) {
    flingRatio = ratio;
    // The friction becomes a quarter of the default on every call, whatever the ratio.
    setFriction(ViewConfiguration.getScrollFriction() * 0.25f);
  }

  public void setOnScrollChangedListener(final ScrollChangedListener listener) {
    scrollChangedListener = listener;
  }

  public void setScrollStateListener(final ScrollStateListener listener) {
    scrollStateListener = listener;
  }

  public interface ScrollChangedListener {
    boolean onScrollChanged(int l, final int t, final int oldl, final int oldt);
  }

  public interface ScrollStateListener {
    void onScrollStateChanged(int scrollState);
  }
}
