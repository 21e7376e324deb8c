/*
 * A vertical fast-scroll frame that moves a handle child along its height to mirror and drive a
 * NestedRecyclerView's scroll position. When the list scrolls, an internal
 * RecyclerView.OnScrollListener asks FastScrollerHelper for a fraction, which translates the
 * handle. When the handle is dragged, control runs the other way, through computeTouchPosition and
 * computeScrollTarget into scrollToPositionWithOffset. The dragging flag keeps the two directions
 * from acting at once. HandleAnimator slides the handle in from a hidden translationX, and
 * HideRunnable hides it after an idle delay; setRecyclerView must be called before any scroll or
 * touch reaches this view.
 */
package com.skt.prod.cloud.activities.view.fastscroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.AppStyleable;
import app.browse.main.FileListFragment;
import app.anim.visibility.ViewVisibilityAnimator;
import app.fastscroll.helper.FastScrollerHelper;
import app.util.Utilities;
import app.common.android.res.DimenResources;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.NestedRecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

public class RecyclerViewVerticalFastScroller extends FrameLayout implements View.OnTouchListener {
    /**
     * Background state for the handle while it is not being dragged; it is restored on release.
     */
    public static final int[] FOCUSED_STATE = {android.R.attr.state_window_focused, android.R.attr.state_focused};
    /**
     * Background state applied on each down or move event while the handle is dragged.
     */
    public static final int[] PRESSED_STATE = {android.R.attr.state_window_focused, android.R.attr.state_focused,
            android.R.attr.state_pressed};
    /**
     * True from the first down or move until release; while set, list scroll callbacks leave the
     * handle position and visibility alone.
     */
    public boolean dragging;
    public View handle;
    public HandleAnimator handleAnimator;
    /**
     * Read from index 0 of the styleable attributes, with -1 when the attribute is absent.
     */
    public int handleViewId;
    /**
     * Used both as the handle's starting translationX and as the animator's hidden offset, so the
     * handle starts out of place and slides in.
     */
    public int handleWidth;
    /**
     * Only top and bottom are read; they bound the handle's vertical travel.
     */
    public Rect internalPadding = new Rect();
    /**
     * Filled by computeScrollTarget: [0] adapter position and [1] offset for
     * scrollToPositionWithOffset, [2] the vertical delta sent to the nested pre-scroll and the
     * listener.
     */
    public int[] scrollDeltas = new int[3];
    public FastScrollerHelper positionCalculator;
    /**
     * The last fraction, set from list scrolling or from a drag; scrollToFraction passes it to
     * computeScrollTarget as the starting point.
     */
    public float position;
    public RecyclerViewVerticalFastScroller.OnScrollListener scrollListener;
    public int scrollThreshold;
    /**
     * A signed sum of dy since the last hide; scrolling down 30 then up 30 nets zero. The handle
     * shows once its absolute value passes scrollThreshold.
     */
    public int accumulatedScroll;
    public NestedRecyclerView recyclerView;

    /**
     * A static accessor that the HandleAnimator animators use to target the handle rather than the
     * frame.
     */
    public static View getHandle(RecyclerViewVerticalFastScroller recyclerViewVerticalFastScroller) {
        return recyclerViewVerticalFastScroller.handle;
    }

    /**
     * Builds a new listener on each call; setRecyclerView attaches the one it gets.
     */
    private RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A drag already sets position and the handle in scrollToFraction, so the list's
                // echo of that scroll is ignored.
                if (!RecyclerViewVerticalFastScroller.this.dragging) {
                    float newPosition = RecyclerViewVerticalFastScroller.this.positionCalculator.computeScrollPosition(RecyclerViewVerticalFastScroller.this.recyclerView, RecyclerViewVerticalFastScroller.this);
                    RecyclerViewVerticalFastScroller.this.position = newPosition;
                    RecyclerViewVerticalFastScroller.this.updateHandlePosition(newPosition);
                    RecyclerViewVerticalFastScroller.this.accumulatedScroll += dy;
                    // With a threshold of 48 px, scrolls of 30 and then 25 reach 55 and show the
                    // handle.
                    if (Math.abs(RecyclerViewVerticalFastScroller.this.accumulatedScroll) > RecyclerViewVerticalFastScroller.this.scrollThreshold && RecyclerViewVerticalFastScroller.this.handleAnimator != null) {
                        RecyclerViewVerticalFastScroller.this.handleAnimator.show();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!RecyclerViewVerticalFastScroller.this.dragging) {
                    // State 0 is SCROLL_STATE_IDLE: going idle starts the hide countdown, while
                    // dragging or settling cancels a pending hide.
                    if (newState == 0) {
                        if (RecyclerViewVerticalFastScroller.this.handleAnimator != null) {
                            RecyclerViewVerticalFastScroller.this.handleAnimator.scheduleHide();
                        }
                    } else if (RecyclerViewVerticalFastScroller.this.handleAnimator != null) {
                        RecyclerViewVerticalFastScroller.this.handleAnimator.cancelHide();
                    }
                }
            }
        };
    }

    /**
     * Maps a fraction to translationY between the top padding and height minus handle height minus
     * bottom padding. For a height of 1000, a handle of 100 and paddings of 20 and 30, the range
     * is 20..870, so 0.5 gives 445. The clamp keeps larger or smaller inputs inside that range.
     */
    public final void updateHandlePosition(float v) {
        View handle = this.handle;
        if (handle != null) {
            float paddingTop = (float) getInternalPaddingTop();
            float paddingBottom = (float) ((getHeight() - handle.getHeight()) - getInternalPaddingBottom());
            handle.setTranslationY(Utilities.clamp(paddingTop, paddingBottom, ((paddingBottom - paddingTop) * v) + paddingTop));
        }
    }

    public RecyclerViewVerticalFastScroller(Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewVerticalFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setInternalPadding(int left, int top, int right, int bottom) {
        this.internalPadding.set(left, top, right, bottom);
    }

    public int getInternalPaddingTop() {
        return this.internalPadding.top;
    }

    public int getInternalPaddingBottom() {
        return this.internalPadding.bottom;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation, because the handle is a child declared in the layout.
        this.handle = findViewById(this.handleViewId);
        View view = this.handle;
        if (view != null) {
            view.setTranslationX((float) this.handleWidth);
            this.handle.setOnTouchListener(this);
        }
    }

    /**
     * Action codes: 0 down, 2 move, 1 up, 3 cancel, 6 pointer up. On release, a registered
     * listener must be a FileListFragment.FastScrollListener or the cast fails.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Down and move drag the handle; up, cancel and pointer-up end the drag.
        if (action != 0 && action != 2) {
            if (action == 1 || action == 3 || action == 6) {
                // A final jump to the release point, made while dragging is still true so the
                // list's onScrolled echo is ignored.
                scrollToFraction(this.positionCalculator.computeTouchPosition(this, event));
                this.dragging = false;
                OnScrollListener onScrollListener = this.scrollListener;
                if (onScrollListener != null) {
                    NestedRecyclerView recyclerView = this.recyclerView;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    FileListFragment fl = ((FileListFragment.FastScrollListener) onScrollListener).fragment;
                    FileListFragment.onFastScrollEnd(fl, layoutManager);
                }
                HandleAnimator animator = this.handleAnimator;
                if (animator != null) {
                    animator.scheduleHide();
                }
                this.handle.getBackground().setState(FOCUSED_STATE);
                this.recyclerView.stopNestedScroll();
                return true;
            }
            // Any other action is consumed without effect.
            return true;
        }
        // Axis 2 is vertical; this starts the nested scroll so dispatchNestedPreScroll in
        // scrollToFraction reaches nested-scrolling parents.
        this.recyclerView.startNestedScroll(2);
        if (!this.dragging) {
            this.dragging = true;
            OnScrollListener listener = this.scrollListener;
            if (listener != null) {
                FileListFragment.FastScrollListener fastScrollListener = (FileListFragment.FastScrollListener) listener;
            }
        }
        HandleAnimator animator = this.handleAnimator;
        if (animator != null) {
            animator.cancelHide();
            // A pending hide is cancelled first so the countdown cannot hide the handle mid-drag.
            this.handleAnimator.show();
        }
        this.handle.getBackground().setState(PRESSED_STATE);
        scrollToFraction(this.positionCalculator.computeTouchPosition(this, event));
        return true;
    }

    /**
     * Scrolls the list so that it matches the fraction. Any fling is stopped first so it cannot
     * move the list away from the target. The target comes from the previous position and the new
     * fraction. position is updated last so that computeScrollTarget still sees the old value.
     */
    public void scrollToFraction(float fraction) {
        this.recyclerView.stopScroll();
        updateHandlePosition(fraction);
        this.positionCalculator.computeScrollTarget(this.recyclerView, this.position, fraction, this.scrollDeltas);
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        int[] deltas = this.scrollDeltas;
        layoutManager.scrollToPositionWithOffset(deltas[0], deltas[1]);
        // Passes the vertical delta to nested-scrolling parents, in the same way a touch scroll
        // would.
        this.recyclerView.dispatchNestedPreScroll(0, this.scrollDeltas[2], null, null);
        OnScrollListener onScrollListener = this.scrollListener;
        if (onScrollListener != null) {
            FileListFragment.FastScrollListener listener = (FileListFragment.FastScrollListener) onScrollListener;
            listener.onScrolled((RecyclerView) this.recyclerView, 0, this.scrollDeltas[2]);
        }
        this.position = fraction;
    }

    public void setRecyclerView(NestedRecyclerView nestedRecyclerView) {
        FastScrollerHelper fastScrollerHelper = this.positionCalculator;
        if (fastScrollerHelper != null) {
            // Passes the list's size provider to the helper so its fraction math uses that list's
            // measurements.
            fastScrollerHelper.sizeProvider = nestedRecyclerView.getScrollSizeProvider();
        }
        this.recyclerView = nestedRecyclerView;
        // Assigned before the listener is attached because the callbacks read this.recyclerView.
        this.recyclerView.addOnScrollListener(getScrollListener());
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Runs from both constructors. With no attributes, handleViewId stays 0; the helper and
     * animator are always created here, so they are non-null afterwards.
     */
    public final void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray viewStyle = context.obtainStyledAttributes(attributeSet, AppStyleable.RecyclerViewVerticalFastScroller);
            this.handleViewId = viewStyle.getResourceId(0, -1);
            viewStyle.recycle();
        }
        this.handleWidth = getResources().getDimensionPixelSize(R.dimen.recyclerview_fast_scroller_handle_width);
        this.positionCalculator = new FastScrollerHelper();
        this.handleAnimator = new HandleAnimator(this, this.handleWidth);
        this.scrollThreshold = DimenResources.getDimensionPixelSize(R.dimen.floating_action_button_control_threshold);
    }

    /**
     * A marker with no methods; the code casts every registered listener to
     * FileListFragment.FastScrollListener.
     */
    public interface OnScrollListener {
    }

    /**
     * Animates only the handle's translationX, not the target frame: the hide animation runs 300
     * ms to hiddenTranslationX and the show animation runs 200 ms to 0.
     */
    public class HandleAnimator extends ViewVisibilityAnimator {
        public RecyclerViewVerticalFastScroller.HideRunnable hideTask = new RecyclerViewVerticalFastScroller.HideRunnable();
        public float hiddenTranslationX;

        public HandleAnimator(FrameLayout target, float hiddenTranslationX) {
            super(target);
            this.hiddenTranslationX = hiddenTranslationX;
        }

        @Override
        public Animator createHideAnimator(View target) {
            return ObjectAnimator.ofFloat(RecyclerViewVerticalFastScroller.getHandle(RecyclerViewVerticalFastScroller.this), "translationX", new float[]{this.hiddenTranslationX}).setDuration(300);
        }

        @Override
        public Animator createShowAnimator(View target) {
            return ObjectAnimator.ofFloat(RecyclerViewVerticalFastScroller.getHandle(RecyclerViewVerticalFastScroller.this), "translationX", new float[]{0.0f}).setDuration(200);
        }

        @Override
        public void onShown() {
            // The base show() ends in GONE (its other users show by taking a view away); this handle appears.
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Clears the flag as well as removing the queued task, and run checks that flag, so a task
         * that still runs after this call does nothing.
         */
        public void cancelHide() {
            this.hideTask.hideRequested.set(false);
            RecyclerViewVerticalFastScroller.this.removeCallbacks(this.hideTask);
        }

        // Hides the handle once scrolling has been idle for a while.
        public void scheduleHide() {
            // The old task is removed before the new post, so at most one task is pending and each
            // call restarts the 1200 ms countdown.
            this.hideTask.hideRequested.set(true);
            RecyclerViewVerticalFastScroller.this.removeCallbacks(this.hideTask);
            RecyclerViewVerticalFastScroller.this.postDelayed(this.hideTask, 1200);
        }

        @Override
        public void hide() {
            super.hide();
            // The reset means the list must scroll past the threshold again before the handle
            // reappears.
            RecyclerViewVerticalFastScroller.this.accumulatedScroll = 0;
        }
    }

    /**
     * A single instance belongs to each HandleAnimator and is reused for every post, so
     * removeCallbacks can find the queued one.
     */
    public class HideRunnable implements Runnable {
        public AtomicBoolean hideRequested;

        private HideRunnable() {
            this.hideRequested = new AtomicBoolean();
        }

        @Override
        public void run() {
            // Hides only while a hide is still requested, so cancelHide can stop it.
            if (this.hideRequested.get() && RecyclerViewVerticalFastScroller.this.handleAnimator != null) {
                RecyclerViewVerticalFastScroller.this.handleAnimator.hide();
            }
        }
    }
}
