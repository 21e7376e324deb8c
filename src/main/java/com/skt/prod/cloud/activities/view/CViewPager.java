/*
 * Provides a ViewPager whose swiping, arrow-key paging and animated page changes can all be
 * switched off through scrollEnabled. It also paints a black overlay over its children, with
 * opacity set by dimAmount. Both constructors swap in a Scroller that uses a decelerate
 * interpolator.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import app.dim.listener.DimAmountListener;

import java.lang.reflect.Field;

public class CViewPager extends ViewPager implements DimAmountListener {
	/**
	 * Read by every touch, scroll and paging override; when false, they all report no scrolling.
	 */
	public boolean scrollEnabled = true;

	/**
	 * Replaces a private ViewPager field, looked up by reflection, with a new decelerating
	 * Scroller. If the field is missing or cannot be set, the exception is ignored and the default
	 * scroller stays.
	 */
	public final void initScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("n"); // scroller field of ViewPager

			DecelerateInterpolator sInterpolator = new DecelerateInterpolator();
			scrollerField.setAccessible(true);
			Scroller scroller = new Scroller(getContext(), sInterpolator);
			scrollerField.set(this, scroller);

		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	public CViewPager(Context context) {
		super(context);
		initScroller();
	}

	public CViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnabled)
			return false;
		// Exceptions thrown by ViewPager's own touch handling are caught and reported as not
		// handled.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (scrollEnabled)
			return super.canScroll(v, checkV, dx, x, y);
		else
			return false;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scrollEnabled)
			return super.canScrollHorizontally(direction);
		else
			return false;
	}

	@Override
	public boolean arrowScroll(int direction) {
		if (scrollEnabled)
			return super.arrowScroll(direction);
		else
			return false;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;

	}

	@Override
	public void setCurrentItem(int item) {
		// Smooth scrolling follows scrollEnabled, so with scrolling off a page change jumps
		// without animation.
		super.setCurrentItem(item, scrollEnabled);
	}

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
		// Alpha is dimAmount scaled to 0..255; for example, 0.4 gives an alpha of 102. Nothing is
		// drawn at 0.
		if (this.dimAmount > 0) {
			int a = (int) (this.dimAmount * 255);
			canvas.drawColor(Color.argb(a, 0, 0, 0));
		}
	}
}
