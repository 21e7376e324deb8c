package app.crop.switchmaps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Resizes from the top-left corner with the bottom-right corner anchored.
 */
public class TopLeftCornerListener extends CropActivity.CropView.CornerTouchListener {
	public final CropActivity.CropView cropView;

	public TopLeftCornerListener(CropActivity.CropView cropView, CropActivity activity) {
		cropView.super();
		this.cropView = cropView;
	}
	
	/**
	 * Positive deltas mean dragging outward (up or left), which grows the guide.
	 */
	@Override
    public void onDrag(View v, MotionEvent event, float x, float y) {
        // use deltaX here so it's easier to re-use the code.
        float dx  = startX - x;
        float dy  = startY - y;

        PointF delta = cropView.constrainToAspect(dx, dy);
        dx = delta.x;
        dy = delta.y;

        RectF sourceRect = new RectF(startLeft, startTop, startRight, startBottom); // e.g. the rect you're drawing on top of
        RectF targetRect = cropView.offsetRect(sourceRect, -dx, -dy, 0, 0);

        float leftOverflow = 0, topOverflow = 0;

        // Example: 12 px past the left limit at ratio 2 pulls left in by 12 and top down by 6,
        // keeping the shape.
        leftOverflow = cropView.cropRegion.left  - cropView.cropInset / 2 - targetRect.left;

        // Resize.
        if(leftOverflow > 0) {
            // keeps proportions on shrink only
            targetRect = cropView.offsetRect(targetRect, leftOverflow, leftOverflow / cropView.aspectRatio, 0, 0);
        }
        // Measured after the left trim, so that trim's top change is counted.
        topOverflow = cropView.cropRegion.top - cropView.cropInset / 2 - targetRect.top;
        if(topOverflow > 0) {
            // if you're hitting both, that's kind of bad.
            targetRect = cropView.offsetRect(targetRect, topOverflow * cropView.aspectRatio, topOverflow, 0, 0);
        }

        cropView.placeGuide(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
    }
}
