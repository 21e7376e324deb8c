package app.crop.switchmaps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Resizes from the top-right corner with left and bottom anchored. dx grows rightward and dy grows
 * upward.
 */
public class TopRightCornerListener extends CropActivity.CropView.CornerTouchListener {
	public final CropActivity.CropView cropView;

	public TopRightCornerListener(CropActivity.CropView cropView, CropActivity activity) {
		cropView.super();
		this.cropView = cropView;
	}
	
	@Override
    public void onDrag(View v, MotionEvent event, float x, float y) {
        // useX here so it's easier to re-use the code.
        float dx = x - startX;
        float dy = startY - y;

         PointF delta = cropView.constrainToAspect(dx, dy);
         dx = delta.x;
         dy = delta.y;

        RectF sourceRect = new RectF(startLeft, startTop, startRight, startBottom); // e.g. the rect you're drawing on top of
        RectF targetRect = cropView.offsetRect(sourceRect, 0, -dy, dx, 0);

        float rightOverflow, topOverflow;

        rightOverflow = targetRect.right - (cropView.cropRegion.right + cropView.cropInset / 2);

        // Resize.
        if(rightOverflow > 0) {
            // Example: right overflow 10 at ratio 2 pulls right in by 10 and top down by 5.
            targetRect = cropView.offsetRect(targetRect, 0, rightOverflow / cropView.aspectRatio, -rightOverflow, 0);
        }
        // Measured after the right trim, so that trim's top change is counted.
        topOverflow = cropView.cropRegion.top - cropView.cropInset / 2 - targetRect.top; // positive because it's on the wrong side
        if(topOverflow > 0) {
            // if you're hitting both, that's kind of bad.
            targetRect = cropView.offsetRect(targetRect, 0, topOverflow, -topOverflow * cropView.aspectRatio, 0);
        }

        cropView.placeGuide(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
    }

}
