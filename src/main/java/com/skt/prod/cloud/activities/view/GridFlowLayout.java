/*
 * Sizes children into equal-width columns and then places them row by row. onMeasure gives every
 * visible child an exact width of the padded width divided by columnCount, and adds one row height
 * for every columnCount children. onLayout then walks the same children left to right, wrapping
 * when the next child would cross the right padding.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.AppStyleable;

/**
 * ViewGroup that measures every visible child to an equal column width
 * and lays the children out in wrapping rows.
 * Children with View.GONE visibility are skipped.
 */
public class GridFlowLayout extends ViewGroup {
    /**
     * Must stay above zero, since onMeasure divides by it; the first styleable attribute overrides
     * the default of 5.
     */
    public int columnCount = 5;

    public GridFlowLayout(Context context) {
        super(context);
    }

    public GridFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GridFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attributes) {
        TypedArray configuration = this.getContext().obtainStyledAttributes(attributes, AppStyleable.GridFlowLayout);
        columnCount = configuration.getInt(0, 5);
        configuration.recycle();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int maxWidth = r - l;

        int paddingStart = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int x = paddingStart;
        int y = paddingTop;

        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Wrap test; e.g. with r-l of 1000 and right padding 20, a 192-wide child at x 788
            // still fits (1000 is not greater than 1000), but at x 800 it moves to the next row.
            if (x + width + getPaddingRight() > maxWidth) {
                x = paddingStart;
                y = y + rowHeight;
                rowHeight = height;
            }
            rowHeight = Math.max(height, rowHeight);

            int newX = x + width;

            child.layout(x, y, newX, y + height);
            x = newX;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Create temporal variables for easier access
        int lastCount = 0;
        // An EXACTLY spec gives its own size; otherwise the width is 100, or the AT_MOST limit if
        // that is smaller.
        final int totalWidth = ViewGroup.resolveSize(100, widthMeasureSpec);
        final int paddingXOffsets = getPaddingLeft() + getPaddingRight();

        // e.g. a width of 1000 with 20+20 padding and 5 columns gives (1000-40)/5 = 192 per child;
        // the remainder is dropped.
        int childMaxWidth = (totalWidth - (paddingXOffsets)) / columnCount;

        int yMeasured = getPaddingTop();
        int maxRowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int widthSpec = MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), p.height);

            child.measure(widthSpec, childHeightMeasureSpec);

            int childHeight = child.getMeasuredHeight();

            // A new row begins after every columnCount children; e.g. 7 visible children in 5
            // columns make rows of 5 and 2, so the height is top padding + tallest of the first
            // five + tallest of the last two + bottom padding.
            if (lastCount + 1 > columnCount) {
                yMeasured += maxRowHeight;

                maxRowHeight = childHeight;

                lastCount = 0;
            }
            maxRowHeight = Math.max(childHeight, maxRowHeight);

            lastCount += 1;
        }

        int xMeasured = totalWidth;

        yMeasured += maxRowHeight + getPaddingBottom();

        final int measuredWidth = xMeasured;
        final int measuredHeight = ViewGroup.resolveSize(yMeasured, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
