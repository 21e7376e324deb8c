package app.crop.switchmaps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Resizes from the bottom-right corner with top and left anchored. Both deltas grow outward, right
 * and down.
 */
public class BottomRightCornerListener extends CropActivity.CropView.CornerTouchListener {
	
	public final CropActivity.CropView cropView;

	public BottomRightCornerListener(CropActivity.CropView cropView, CropActivity activity) {
		cropView.super();
		this.cropView = cropView;
	}

	@Override
	public void onDrag(View v, MotionEvent event, float x, float y) {
        // useX here so it's easier to re-use the code.
        float dx = x - startX;
        float dy = y - startY;

        PointF delta = cropView.constrainToAspect(dx, dy);
        dx = delta.x;
        dy = delta.y;

        RectF sourceRect = new RectF(startLeft, startTop, startRight, startBottom); // e.g. the rect you're drawing on top of
        RectF targetRect = cropView.offsetRect(sourceRect, 0, 0, dx, dy);

        float rightOverflow, bottomOverflow;

        rightOverflow = targetRect.right - (cropView.cropRegion.right + cropView.cropInset / 2);

        // Resize.
        if(rightOverflow > 0) {
            // keeps proportions on shrink only
            targetRect = cropView.offsetRect(targetRect, 0, 0, -rightOverflow, -rightOverflow / cropView.aspectRatio);
        }
        // Measured after the right trim, so that trim's bottom change is counted.
        bottomOverflow = targetRect.bottom - (cropView.cropRegion.bottom + cropView.cropInset / 2); // positive because it's on the wrong side
        if(bottomOverflow > 0) {
            // if you're hitting both, that's kind of bad.
            targetRect = cropView.offsetRect(targetRect, 0, 0, -bottomOverflow * cropView.aspectRatio, -bottomOverflow);
        }

        cropView.placeGuide(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
    }
}
