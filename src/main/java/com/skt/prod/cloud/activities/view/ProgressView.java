/*
 * A horizontal bar that fills a padded, rounded-corner area with a background colour and draws a
 * left-aligned block in the progress colour, sized by progress / maxProgress. Colours and values
 * come from styleable attributes, with defaults of red, green, 0 and 100. The rounded clip is
 * built lazily and rebuilt after each size change.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.skt.prod.cloud.R;

import app.databinding.AppStyleable;
import app.util.Utilities;

public class ProgressView extends View {
    public Paint paint;
    public int progressColor = Color.RED;
    public int backgroundColor = Color.GREEN;
    public int progress;
    public int maxProgress = 100;
    /**
     * Built on the first draw after creation or a size change, from the measured size and
     * horizontal padding at that moment.
     */
    public Path clipPath = null;

    public ProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, AppStyleable.ProgressView);
            progressColor = attributes.getColor(1, Color.RED);
            backgroundColor = attributes.getColor(0, Color.GREEN);
            maxProgress = attributes.getInt(3, 100);
            progress = attributes.getInt(2, 0);
            attributes.recycle();
        }

        paint = new Paint();
        paint.setColor(progressColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip applies only until the restore at the end of this method.
        canvas.save();

        int paddingRight = getPaddingRight();
        // Make clipPath if needs.
        if (clipPath == null) {
            float radius = this.getResources().getDimensionPixelOffset(R.dimen.dp_2);
            clipPath = new Path();
            clipPath.addRoundRect(new RectF(getPaddingLeft(), 0, getMeasuredWidth() - paddingRight, getMeasuredHeight()),
                    radius, radius, Path.Direction.CW);
        }

        canvas.clipPath(clipPath);

        // Draw background color unless it is 0 (transparent).
        if (backgroundColor != 0) {
            canvas.drawColor(backgroundColor);
        }

        // Draw progress
        int progressWidth = (int) ((float) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * progress / maxProgress);
        // The fill width is the padded width times progress / maxProgress; e.g. a width of 210
        // with 5 padding on each side and progress 30 of 100 gives 200 * 30 / 100 = 60 pixels,
        // truncated to an int.
        canvas.drawRect(getPaddingLeft(), 0, getPaddingLeft() + progressWidth, getMeasuredHeight(), paint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Dropping the path makes the next onDraw rebuild it for the new size.
        clipPath = null;
    }

    public void setCurrentProgress(int progress) {
        // The value is bounded by Utilities.clamp with 0 and maxProgress before the redraw is
        // requested.
        this.progress = Utilities.clamp(0, maxProgress, progress);
        invalidate();
    }

    public void setProgressColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }
}
