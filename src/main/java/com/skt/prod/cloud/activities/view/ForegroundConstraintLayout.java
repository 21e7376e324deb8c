package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.pager.ForegroundHelper;

public class ForegroundConstraintLayout extends ConstraintLayout {
	public ForegroundHelper foregroundHelper;

	public ForegroundConstraintLayout(Context context) {
		this(context, null);
	}

	public ForegroundConstraintLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ForegroundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// From M, with a matching target SDK, the platform draws foreground itself and the helper
		// stays null. Every override below falls back to super in that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
		} else {
			this.foregroundHelper = new ForegroundHelper(this);
			this.foregroundHelper.loadAttributes(context, attrs, defStyleAttr, 0);
		}
	}

	/**
	 * Draws the foreground drawable over the content.
	 *
	 * @param canvas Canvas to draw into
	 */
	@Override
	public void draw(Canvas canvas) {
		// Foreground is drawn after the content so it sits on top.
		super.draw(canvas);
		if (foregroundHelper != null) {
			Drawable foreground = foregroundHelper.foreground;
			if (foreground != null) {
				foreground.draw(canvas);
			}
		}
	}

	/**
	 * Dispatches a hotspot (touch position change) to the foreground drawable.
	 *
	 * @param x x coordinate to draw at, relative to the view's drawing position
	 * @param y y coordinate to draw at, relative to the view's drawing position
	 */
	@Override
	public void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		if (foregroundHelper != null) {
			this.foregroundHelper.setHotspot(x, y);
		}
	}

	/**
	 * Drawable state change of foreground drawable
	 */
	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		if (this.foregroundHelper != null) {
			this.foregroundHelper.refreshState();
		}
	}

	/**
	 * Returns the drawable used as the foreground of this container.
	 *
	 * @return foreground drawable
	 */
	@Override
	public Drawable getForeground() {
		return foregroundHelper != null ? foregroundHelper.foreground : super.getForeground();
	}

	/**
	 * Jumps the foreground drawable to its current state.
	 */
	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (this.foregroundHelper != null) {
			this.foregroundHelper.jumpToCurrentState();
		}
	}

	/**
	 * Resizes the foreground drawable to the new size of this view.
	 *
	 * @param w    Current width of this view.
	 * @param h    Current height of this view.
	 * @param oldw Old width of this view.
	 * @param oldh Old height of this view.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.foregroundHelper != null) {
			Drawable foreground = this.foregroundHelper.foreground;
			if (foreground != null) {
				// Keeps the foreground covering the whole view after a resize.
				foreground.setBounds(0, 0, w, h);
			}
		}
	}

	/**
	 * Sets the drawable to be used as the foreground of this container.
	 *
	 * @param foreground foreground drawable
	 */
	@Override
	public void setForeground(Drawable foreground) {
		if (this.foregroundHelper != null) {
			this.foregroundHelper.setForeground(foreground);
		} else {
			super.setForeground(foreground);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean verifyDrawable(Drawable who) {
		if (this.foregroundHelper != null) {
			// Without this match, invalidations from the helper's drawable, such as state
			// animations, would not redraw this view.
			return super.verifyDrawable(who) || ((who == this.foregroundHelper.foreground));
		} else {
			return super.verifyDrawable(who);
		}
	}
}
