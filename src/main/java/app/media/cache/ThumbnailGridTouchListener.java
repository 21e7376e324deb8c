package app.media.cache;

import android.view.MotionEvent;
import android.view.View;

import app.anim.AnimManager;
import e.a.a.a.c.j0.geometry.Point2;
import app.gallery.thumbnail.ThumbnailContainer;
import app.thumbnail.slot.Slot;
import app.torvotro.listener.MarkerListener;
import app.torvotro.listener.TouchListener;
import app.util.CloudUtils;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView.TouchMode;
import com.skt.prod.cloud.application.CloudApplication;

/**
 * Turns raw touches on the thumbnail browser into its gestures. Every event first passes the touch
 * lock, parent intercept, viewer-entry animation and listener notification steps, and is then
 * handled as one of three cases: in selector mode a press followed by a mostly horizontal move
 * switches the view to drag selection; outside drag selection the event goes to the scale detector
 * or the scroll view; inside drag selection it auto-scrolls near the edges and extends the range
 * under the finger. downX, downY and pressedSlot carry the press between events, with zero
 * coordinates meaning that no press is recorded.
 */
public class ThumbnailGridTouchListener implements View.OnTouchListener {
  public final TorvoTroView browserView;

  // horizontal distance that starts a drag selection
  public float touchSlop;
  public float downX = 0f;
  public float downY = 0f;
  public ThumbnailContainer pressedSlot = null;

  public ThumbnailGridTouchListener(final TorvoTroView browserView) {
    this.browserView = browserView;
    // 1.5% of the screen width: 1080 px gives 16.2 px.
    touchSlop = CloudUtils.getScreenWidth(CloudApplication.getInstance().getApplicationContext()) / 100f * 1.5f;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // While locked, every event is swallowed; only up or cancel unlocks, restores normal mode and
    // clears the press state.
    if (browserView.touchLocked) {
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        final MarkerListener listener = browserView.markerListener;
        if (listener != null) {
          listener.cancelEffectView();
        }

        browserView.touchLocked = false;
        TorvoTroView.setTouchMode(browserView, TouchMode.NORMAL);
        browserView.selectedContainer = null;
        pressedSlot = null;
        downX = 0;
        downY = 0;
        return true;
      }
      // consume all
      return true;
    }

    // With more than one pointer the parent is told not to intercept, so a pinch stays with this
    // view.
    if (event.getPointerCount() > 1) {
      browserView.getParent().requestDisallowInterceptTouchEvent(true);
    } else {
      browserView.getParent().requestDisallowInterceptTouchEvent(false);
    }

    // No further handling, and no listener notification, while the viewer entry animation runs.
    if (AnimManager.isTransactionRunning("ENTERING_EFFECT_VIEWER")) {
      return true;
    }

    // notify listener
    final TouchListener eventListener = browserView.browserTouchListener;
    if (eventListener != null) {
      eventListener.onTouch(browserView.touchMode, event);
    }

    // check scale mode and scroller
    if (browserView.touchMode == TouchMode.SCALE) {
      // In scale mode the fast scroller is shown, and events go to the scale detector only in
      // browser mode when not preparing.
      browserView.showFastScroller(true);

      if (!browserView.isPreparing && browserView.browserMode == TorvoTroMode.BROWSER)
        browserView.scaleGestureDetector.onTouchEvent(event);
    }

    // touch position, and the same position in the scrolled content
    final Point2 point = new Point2(event.getX(), event.getY());

    Point2 point2 = new Point2(point);
    // Converts to content coordinates for the slot bounds: scrollY 1200 with header 200 shifts y
    // by 1000.
    final float containerScrollY = browserView.scrollView.getScrollY() - browserView.getHeaderHeight();
    point2.x += 0f;
    point2.y += containerScrollY;

    // start a drag selection on a horizontal move from a pressed slot
    if (browserView.getBrowserMode() == TorvoTroMode.SELECTOR && browserView.touchMode == TouchMode.NORMAL) {
      if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
        // A recorded press turns into a drag selection once the finger has moved more than
        // touchSlop horizontally and more horizontally than vertically. The anchor's current
        // selected flag becomes deselect, and the anchor itself is toggled at once.
        if (downX != 0 || downY != 0) {
          if (pressedSlot != null && pressedSlot.getThumbnailSlot() != null &&
              Math.abs(point.x - downX) > touchSlop && Math.abs(downY - point.y) < Math.abs(downX - point.x)) {
            
            final Slot selectedSlot = pressedSlot.getThumbnailSlot();
            TorvoTroView.setTouchMode(browserView, TouchMode.DRAG_SELECTION);
            browserView.selectedContainer = null;
            browserView.dragSelectionState = new DragSelection(selectedSlot.slotIndex, selectedSlot.selected);
            
            if (selectedSlot.selected) {
              browserView.deselectSlot(selectedSlot);
            } else {
              browserView.selectSlot(selectedSlot, false);
            }
          }
        } else {
          // No press yet: records the slot under the touch; the loop does not break, so a later
          // match overrides an earlier one.
          for (int i = 0; i < browserView.visibleThumbnails.size(); i++) {
            final ThumbnailContainer container = browserView.visibleThumbnails.valueAt(i);
            if (container.getThumbnailSlot().bounds.contains(point2.x, point2.y)) {
              browserView.selectedContainer = container;
              pressedSlot = container;
              downX = point.x;
              downY = point.y;
            }
          }
        }
      } else {
        // Up, cancel and pointer events drop any recorded press.
        browserView.selectedContainer = null;
        pressedSlot = null;
        downX = 0;
        downY = 0;
      }
    }

    boolean checkEvent = true;

    if (browserView.touchMode != TouchMode.DRAG_SELECTION) {
      if (!browserView.touchGestureState.running) {
        // keep 'do not scroll' flag in case of multi point.
        if (event.getPointerCount() > 1)
          browserView.isScrolling = true;

        browserView.updateStickyDateBar();

        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
          browserView.isScrolling = false;

        // A multi-pointer event consumed by the scale detector in browser mode ends handling here.
        if (browserView.browserMode == TorvoTroMode.BROWSER &&
            event.getPointerCount() > 1 &&
            !browserView.isPreparing &&
            browserView.scaleGestureDetector.onTouchEvent(event)) {
          // handled event. exit here
          return true;
        }

        if (!browserView.isScrolling &&
            event.getPointerCount() < 2 &&
            !browserView.touchGestureState.running) {
          // Only single-pointer events reach the scroll view, and only while no scroll lock or
          // gesture is active.
          browserView.scrollView.dispatchTouchEvent(event);
        }
      }
    } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
      if (browserView.dragSelectionState != null) {
        // auto scroll near the top and bottom edges
        final int height = browserView.scrollView.getMeasuredHeight();
        // The edge bands use the on-screen y: within startScrollHeight of the bottom scrolls
        // forward, near the top backward, and between them any pending auto-scroll is cancelled.
        if (point.y > height - browserView.dragSelectionState.startScrollHeight) {
          browserView.dragSelectionState.startAutoScroll(browserView, true);
        } else if (point.y < browserView.dragSelectionState.startScrollHeight) {
          browserView.dragSelectionState.startAutoScroll(browserView, false);
        } else {
          final Runnable runnable = browserView.dragSelectionState.scrollRunnable;
          if (runnable != null) {
            browserView.removeCallbacks(runnable);
          }
          browserView.dragSelectionState.scrollRunnable = null;
        }

        // find container
        for (int i = 0; i < browserView.visibleThumbnails.size(); i++) {
          final ThumbnailContainer container = browserView.visibleThumbnails.valueAt(i);
          if (container.getThumbnailSlot().bounds.contains(point2.x, point2.y)) {
            // Extends to the first visible slot under the content point and applies the range at
            // once.
            browserView.dragSelectionState.extendSelection(container.getThumbnailSlot().slotIndex);
            browserView.finishDragSelection(browserView.dragSelectionState);
            break;
          }
        }
        checkEvent = true;
      }

    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      // Ending a drag returns false; every other path returns true.
      browserView.clearDragSelection();
      browserView.selectedContainer = null;
      pressedSlot = null;
      downX = 0;
      downY = 0;
      checkEvent = false;
    } else {
      checkEvent = true;
    }
    // consume event or not
    return checkEvent;
  }
}
