/*
 * Tracks a drag selection over slot indexes: the range always spans the fixed anchor and the last
 * position given to extendSelection, while minSelected and maxSelected keep the widest extent ever
 * reached. isInSelection answers for each slot and inverts the range test when deselect is set.
 * startAutoScroll keeps scrolling the view until the caller removes the pending runnable and
 * clears scrollRunnable.
 */
package app.media.cache;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.startup.BaseCloudApplication;
import app.base.AppContext;
import app.common.android.res.DimenResources;

/*
 * Selection range dragged from an anchor slot.
 * Scrolls the browser automatically while the touch stays near its top or bottom edge.
 */
public class DragSelection {
  public final int startScrollHeight;
  public final int scrollStep;
  public Runnable scrollRunnable;
  public int minSelected = -1;
  public int maxSelected = -1;

  public int rangeEnd = -1;
  public int rangeStart = -1;
  public int anchor = -1;
  public boolean dirty = true;
  public boolean deselect;

  public DragSelection(final int anchor, final boolean deselect) {
    this.anchor = anchor;
    // Runs before deselect is assigned, and collapses the range onto the anchor: anchor 5 gives
    // range 5..5 with min and max both 5.
    this.extendSelection(anchor);
    this.deselect = deselect;

    this.startScrollHeight = DimenResources.getDimensionPixels(R.dimen.thumbnail_browser_drag_selector_start_scroll_height);
    this.scrollStep = ((BaseCloudApplication) AppContext.context).getResources().getDimensionPixelOffset(R.dimen.thumbnail_browser_drag_selector_scroll_step);
  }

  public void startAutoScroll(final TorvoTroView view, final boolean forward) {
    if (scrollRunnable != null)
      return;

    // Clears the field and calls startAutoScroll again, so the view scrolls one step every 16 ms;
    // the null check above keeps repeated calls from stacking runnables.
    scrollRunnable = new Runnable() {
      @Override
      public void run() {
        view.scrollByDelta(forward ? scrollStep : -scrollStep);
        scrollRunnable = null;
        startAutoScroll(view, forward);
      }
    };

    view.postDelayed(scrollRunnable, 16);
  }

  public void extendSelection(int pos) {
    // The moving end is whichever bound is not the anchor. Example: anchor 5, range 5..9, extend
    // to 2 gives range 2..5 and minSelected 2, while maxSelected stays 9.
    final int absEndPos = (anchor == rangeStart) ? rangeEnd : rangeStart;
    if (pos == absEndPos) {
      return; // nothing to do
    }

    dirty = true;
    if (pos < 0)
      pos = 0;

    if (pos > anchor) {
      rangeStart = anchor;
      rangeEnd = pos;
    } else {
      rangeStart = pos;
      rangeEnd = anchor;
    }

    if (minSelected < 0 || pos > maxSelected) {
      maxSelected = pos;
    }

    if (minSelected < 0 || pos < minSelected) {
      minSelected = pos;
    }
  }

  public boolean isInSelection(final int pos) {
    if (pos == anchor) {
      return !deselect;
    }

    if (this.deselect) {
      return !(pos >= rangeStart && pos <= rangeEnd);
    }

    return pos >= rangeStart && pos <= rangeEnd;
  }
}
