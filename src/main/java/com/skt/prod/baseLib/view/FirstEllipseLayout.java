/*
 * Lays its children out in one horizontal row, each centered vertically. The first child gets only
 * the width left over after the other children's natural widths, so it is the one that shrinks
 * when space runs short. onMeasure sizes the other visible children first, then fits the first
 * child into what remains. onLayout places the visible children left to right with their margins,
 * starting at 0 when gravity is exactly LEFT and centering the row otherwise. Gravity comes from
 * the android:gravity attribute or from setGravity.
 */
package com.skt.prod.baseLib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.util2.Logger;

public class FirstEllipseLayout extends ViewGroup {
	
	/**
	 * Only the exact value Gravity.LEFT keeps the row at the left. Any other value, including LEFT
	 * combined with vertical flags, centers the row horizontally.
	 */
	public int gravity;
	
	/**
	 * Reads android:gravity from attrs. If obtaining the attributes throws, the error is logged
	 * and gravity keeps the value the constructor set.
	 */
	public final void initAttributes(AttributeSet attrs) {
		TypedArray typedArray = null;
		try {
			typedArray = this.getContext().obtainStyledAttributes(
					attrs,
					new int[] { android.R.attr.gravity },
					0 ,0);
		} catch (Exception e) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.warn("FirstEllipseLayout", "init error", e);
			}
		}
		if (typedArray != null) {
			 // Defaults to -1 so that an absent attribute leaves the current gravity unchanged.
			 final int gravity = typedArray.getInt(0, -1);
	         if (gravity >= 0) {
	        	 this.setGravity(gravity);
	         }
	         typedArray.recycle();
		}
	}
	
	public FirstEllipseLayout(Context context) {
		super(context);
		// Set before initAttributes so that a gravity from XML can overwrite it.
		this.gravity = Gravity.LEFT;
		this.initAttributes(null);
	}
	
	public FirstEllipseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gravity = Gravity.LEFT;
		this.initAttributes(attrs);
	}
	
	public FirstEllipseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.gravity = Gravity.LEFT;
		this.initAttributes(attrs);
	}
	
	@Override
	public LayoutParams generateDefaultLayoutParams() {
		// onMeasure and onLayout cast every child's params to MarginLayoutParams, so children
		// added without params get this type.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Parses margins from XML for inflated children, so the casts in onMeasure and onLayout
		// succeed.
		return new MarginLayoutParams(this.getContext(), attrs);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = this.getMeasuredWidth();
		final int height = this.getMeasuredHeight();
		int measuredWidth = 0;
		int offset = 0;
		// First pass: total row width of the visible children, counting margins.
		for (int index = 0, count = this.getChildCount(); index < count; ++index) {
			final View child = this.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				final MarginLayoutParams childLayout = (MarginLayoutParams) child.getLayoutParams();
				measuredWidth += childLayout.leftMargin + child.getMeasuredWidth() + childLayout.rightMargin;
			}
		}
		if (this.gravity == Gravity.LEFT) {
			offset = 0;
		} else {
			// For example, a width of 300 and a row of 200 give an offset of 50. A 350-wide row is
			// capped at 300 by min, so the offset is 0 instead of negative.
			offset = (width - Math.min(width, measuredWidth)) / 2;
		}
		for (int index = 0, count = this.getChildCount(), measuredHeight = 0; index < count; ++index) {
			final View child = this.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				final MarginLayoutParams childLayout = (MarginLayoutParams) child.getLayoutParams();
				// Centers the child's margin box vertically. For example, a height of 100 and a
				// child 40 high with margins 4 top and 6 bottom give a top of (100 - 50) / 2 + 4 =
				// 29.
				measuredHeight = (height - (child.getMeasuredHeight() + childLayout.topMargin + childLayout.bottomMargin)) / 2 + childLayout.topMargin;
				child.layout(offset + childLayout.leftMargin, measuredHeight, 
						offset + childLayout.leftMargin + child.getMeasuredWidth(), measuredHeight + child.getMeasuredHeight());
				// Moves past this child and its side margins, so the next child starts after them.
				offset += childLayout.leftMargin + child.getMeasuredWidth() + childLayout.rightMargin;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MarginLayoutParams childLayout = null;
		// The width is taken from the spec size whatever its mode, so under UNSPECIFIED it may be
		// 0.
		final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		final int childCount = this.getChildCount();
		// The first child is sized against the others, so at least two children are required; with
		// fewer, measuring throws.
		if (childCount < 2) {
			throw new IllegalStateException("children count must be bigger than 1");
		}
		final View firstChild = this.getChildAt(0);
		final MarginLayoutParams firstChildLayout = (MarginLayoutParams) firstChild.getLayoutParams();
		// True only when every child after the first is GONE.
		boolean gone = true;
		for (int index = 1; index < childCount; ++index) {
			if (this.getChildAt(index).getVisibility() != View.GONE) {
				gone = false;
				break;
			}
		}
		int otherChildrenMinWidth = 0;
		int otherChildrenMinHeight = 0;
		if (!gone) {
			for (int index = 1; index < childCount; ++index) {
				final View child = this.getChildAt(index);
				if (child.getVisibility() != View.GONE) {
					// The other children are measured unconstrained at their natural size and
					// never shrunk; their widths plus margins are summed into
					// otherChildrenMinWidth.
					child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					childLayout = (MarginLayoutParams) child.getLayoutParams();
					otherChildrenMinWidth += childLayout.leftMargin + child.getMeasuredWidth() + childLayout.rightMargin;
					otherChildrenMinHeight = Math.max(otherChildrenMinHeight, childLayout.topMargin + child.getMeasuredHeight() + childLayout.bottomMargin);
				}
			}
		}
		if (firstChild.getVisibility() != View.GONE) {
			// A positive layout width is applied exactly. WRAP_CONTENT and MATCH_PARENT are
			// negative constants, so they get the natural width.
			firstChild.measure(firstChildLayout.width > 0 ? View.MeasureSpec.makeMeasureSpec(firstChildLayout.width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// For example, a width of 300, others taking 120, first-child margins of 10 and 10,
			// and a natural width of 250 give 390, which is over 300. The child is remeasured at
			// exactly 300 - 120 - 20 = 160, floored at 0.
			if ((firstChildLayout.leftMargin + firstChild.getMeasuredWidth() + firstChildLayout.rightMargin + otherChildrenMinWidth) > measuredWidth) {
				firstChild.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, measuredWidth - otherChildrenMinWidth - firstChildLayout.leftMargin - firstChildLayout.rightMargin), View.MeasureSpec.EXACTLY), 
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
			// The row height is the tallest margin box among all visible children.
			otherChildrenMinHeight = Math.max(otherChildrenMinHeight, firstChildLayout.topMargin + firstChild.getMeasuredHeight() + firstChildLayout.bottomMargin);
		}
		
		int maximumHeight = otherChildrenMinHeight;
		final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		// An EXACTLY height can make the layout taller than its content but never shorter. Under
		// AT_MOST or UNSPECIFIED, the content height is used as is.
		if (heightSpecMode == View.MeasureSpec.EXACTLY) {
			maximumHeight = Math.max(otherChildrenMinHeight, View.MeasureSpec.getSize(heightMeasureSpec));
		}
		this.setMeasuredDimension(measuredWidth, maximumHeight);
	}

	public int getGravity() {
		return this.gravity;
	}

	public void setGravity(int gravity) {
		// Stores the value only; the new gravity shows on the next layout pass.
		this.gravity = gravity;
	}
}
