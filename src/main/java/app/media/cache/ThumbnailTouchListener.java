/*
 * Handles touches that drag the fast scroller of a TorvoTroView. A press clears the scroll-to
 * action, fades the date indicator in when inside a date section, and marks the scroller pressed
 * and the slot map dirty. A move places the scroller and scrolls the content in proportion. A
 * release or cancel calls removeScrollToAction and showDateIndicator with a 1000 delay and clears
 * both flags. Every event is consumed.
 */
package app.media.cache;

import android.view.MotionEvent;
import android.view.View;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;

import app.anim.AnimManager;
import app.anim.ValueTween;

public class ThumbnailTouchListener implements View.OnTouchListener {
    public float lastRawY;
    public float startTranslationY;
    public final TorvoTroView view;

    public ThumbnailTouchListener(TorvoTroView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While the effect-viewer entry transaction runs, events are consumed and nothing else
        // happens.
        if (AnimManager.isTransactionRunning("ENTERING_EFFECT_VIEWER")) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The raw Y and the view's translation at press time are the reference that each move
            // measures from.
            this.lastRawY = event.getRawY();
            this.startTranslationY = v.getTranslationY();
            this.view.removeScrollToAction(0, false);
            // Fades the date indicator in when the scroll position lies inside a date section
            if (this.view.dateSections.findSection(this.view.scrollView.getScrollY()
                    - (this.view.getHeaderHeight() - (this.view.showStickyDateBar ? this.view.stickyDateBarHeight : 0.0F))) >= 0) {
                this.view.showDateBar();
                AnimManager.finishView(this.view.dateIndicatorView, true);
                if (this.view.dateIndicatorHideRunnable != null) {
                    CloudApplication.getInstance().getHandler().removeCallbacks(this.view.dateIndicatorHideRunnable);
                }
                ValueTween tween = AnimManager.animateView(this.view.dateIndicatorView);
                tween.startListener = new ShowViewListener(this.view);
                tween.alphaTo(this.view.dateIndicatorView.getAlpha(), 1.0F);
                tween.start();
            }
            this.view.hideFastScroller();

            this.view.isSlotMapDirty = true;
            this.view.fastScroller.setPressed(true);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.view.removeScrollToAction(0, false);
            // The position is kept between the top margin and the container height minus the
            // scroller height minus the bottom margin.
            float translationY = this.startTranslationY + (event.getRawY() - this.lastRawY);
            if (translationY < this.view.fastScrollerTopMargin) {
                translationY = this.view.fastScrollerTopMargin;
            }

            float offsetY = (this.view.fastScrollerContainer.getMeasuredHeight() - this.view.fastScroller.getMeasuredHeight()) - this.view.fastScrollerBottomMargin;
            if (translationY > offsetY) {
                translationY = offsetY;
            }

            // The scroller's share of its travel is mapped onto the scrollable range. For example,
            // with top margin 10, travel 200 and content 2000 taller than the scroll view,
            // translation 110 gives (110 - 10) / 200 * 2000 = 1000.
            float positionY = ((translationY - this.view.fastScrollerTopMargin) / (this.view.fastScrollerContainer.getMeasuredHeight() - this.view.fastScrollerTopMargin - this.view.fastScroller.getMeasuredHeight() - this.view.fastScrollerBottomMargin)) * (this.view.getScrollableHeight() - this.view.scrollView.getMeasuredHeight());

            this.view.fastScroller.setTranslationY(translationY);
            this.view.scrollView.setScrollY((int) positionY);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            this.view.removeScrollToAction(1000L, true);
            this.view.showDateIndicator(1000L);
            this.view.isSlotMapDirty = false;
            this.view.fastScroller.setPressed(false);
        }

        return true;
    }
}
