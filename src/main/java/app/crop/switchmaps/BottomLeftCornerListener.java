package app.crop.switchmaps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Resizes from the bottom-left corner with top and right anchored. dx grows leftward and dy grows
 * downward.
 */
public class BottomLeftCornerListener extends CropActivity.CropView.CornerTouchListener {
	
	public final CropActivity.CropView cropView;
	
	public BottomLeftCornerListener(CropActivity.CropView cropView, CropActivity activity) {
		cropView.super();
		this.cropView = cropView;
	}

	@Override
    public void onDrag(View v, MotionEvent event, float x, float y) {
        // useX here so it's easier to re-use the code.
        float dx = startX - x;
        float dy = y - startY;

        PointF delta = cropView.constrainToAspect(dx, dy);
        dx = delta.x;
        dy = delta.y;

        RectF sourceRect = new RectF(startLeft, startTop, startRight, startBottom); // e.g. the rect you're drawing on top of
        RectF targetRect = cropView.offsetRect(sourceRect, -dx, 0, 0, dy);

        float leftOverflow, bottomOverflow;

        leftOverflow = cropView.cropRegion.left - cropView.cropInset / 2 - targetRect.left;

        // Resize.
        if(leftOverflow > 0) {
            // keeps proportions on shrink only
            targetRect = cropView.offsetRect(targetRect, leftOverflow, 0, 0, -leftOverflow / cropView.aspectRatio);
        }
        // Measured after the left trim, so that trim's bottom change is counted.
        bottomOverflow = targetRect.bottom - (cropView.cropRegion.bottom + cropView.cropInset / 2); // positive because it's on the wrong side
        if(bottomOverflow > 0) {
            // if you're hitting both, that's kind of bad.
            targetRect = cropView.offsetRect(targetRect, bottomOverflow * cropView.aspectRatio, 0, 0, -bottomOverflow);

        }

        cropView.placeGuide(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
    }

}
