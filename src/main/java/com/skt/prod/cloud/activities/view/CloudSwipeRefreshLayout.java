/*
 * Extends SwipeRefreshLayout with extra controls. Refresh can be disabled by claiming the child
 * can scroll up, or the caller can supply the child's scroll state directly. All touches can be
 * withheld while preventRefresh is set. Nested scrolling is switched off in both directions, a
 * black overlay follows dimAmount, and the circle diameter comes from a dimension resource.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skt.prod.cloud.R;

import app.dim.listener.DimAmountListener;

public class CloudSwipeRefreshLayout extends SwipeRefreshLayout implements DimAmountListener {
	/**
	 * When true, canChildScrollUp returns the canChildScrollUp field instead of asking the child
	 * view.
	 */
	public boolean useCustomCanChildScrollUp = false;
	public boolean canChildScrollUp = false;

	public CloudSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public CloudSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.circleDiameter = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_layout_circle_diameter);
	}

	public int circleDiameter;

	public int getCircleDiameter() {
		return circleDiameter;
	}

	public void setUseCustomCanChildScrollUp(boolean useCustomCanChildScrollUp) {
		this.useCustomCanChildScrollUp = useCustomCanChildScrollUp;
	}

	public void setCanChildScrollUp(boolean canChildScrollUp) {
		this.canChildScrollUp = canChildScrollUp;
	}

	/**
	 * When false, canChildScrollUp always reports true, which takes priority over the custom flag.
	 */
	public boolean enableRefresh = true;

	public void setEnableRefresh(boolean enableRefresh) {
		this.enableRefresh = enableRefresh;
	}

	public boolean preventRefresh = false;

	public void setPreventRefresh(boolean preventRefresh) {
		this.preventRefresh = preventRefresh;
	}

	/**
	 * SwipeRefreshLayout starts a pull only when the child cannot scroll up, so returning true
	 * disables pull-to-refresh.
	 */
	@Override
	public boolean canChildScrollUp() {
		if (!enableRefresh) {
			return true;
		}
		if (useCustomCanChildScrollUp) {
			return canChildScrollUp;
		}
		return super.canChildScrollUp();
	}

	@Override
	public void onDetachedFromWindow() {
		// Any exception thrown during the base class's detach is swallowed.
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refresh is prevented, every event passes through to the children. A swallowed
		// ACTION_DOWN is remembered so the gesture can be picked up later.
		if (preventRefresh) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				needsDownReplay = true;
			}
			return false;
		}

		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// When refresh is allowed again in the middle of a gesture, the current event is first
			// fed in as ACTION_DOWN so the base class records a starting point. It is then
			// restored to ACTION_MOVE and handled normally.
			if (needsDownReplay) {
				needsDownReplay = false;
				event.setAction(MotionEvent.ACTION_DOWN);
				super.onInterceptTouchEvent(event);
				event.setAction(MotionEvent.ACTION_MOVE);
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (preventRefresh) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Set when an ACTION_DOWN was swallowed while refresh was prevented;
	 * the down event is replayed before the next ACTION_MOVE.
	 */
	public boolean needsDownReplay = false;


	public float dimAmount;

	@Override
	public void setDimAmount(float dim) {
		if (dimAmount != dim) {
			this.dimAmount = dim;
			invalidate();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.dimAmount > 0) {
			int a = (int) (this.dimAmount * 255);
			canvas.drawColor(Color.argb(a, 0, 0, 0));
		}
	}

	/**
	 * Nested scrolling is disabled throughout: dispatch methods report nothing consumed, and
	 * callbacks from children do nothing.
	 */
	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return false;
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return false;
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return false;
	}

	@Override
	public int getNestedScrollAxes() {
		// 2 is the value of View.SCROLL_AXIS_VERTICAL.
		return 2;
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return false;
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return false;
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return false;
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
	}

	/**
	 * Refusing here means no child's nested scroll ever reaches the callbacks below.
	 */
	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		return false;
	}

	@Override
	public void onStopNestedScroll(View target) {
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return false;
	}

	@Override
	public void stopNestedScroll() {
	}
}
