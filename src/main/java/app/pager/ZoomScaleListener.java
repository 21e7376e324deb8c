/*
 * Applies pinch zoom to a ZoomImageView by writing its transform. onScaleBegin stores in pivot the
 * motion from the pinch focus to the image centre, scaled by one over the current scale. onScale
 * multiplies the scale, clamps it, and derives the translation again from that pivot and the new
 * focus. Both return false while zoom is disabled or the image data is invalid.
 */
package app.pager;

import android.view.ScaleGestureDetector;

import app.animation.BitmapData;
import e.a.a.a.c.j0.geometry.Motion;
import e.a.a.a.c.j0.geometry.Point2;

public class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	public final ZoomImageView zoomView;
	
	
	public ZoomScaleListener(ZoomImageView zoomView) {
		super();
		this.zoomView = zoomView;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{
		if(!zoomView.zoomEnabled)
		{
			return false;
		}
		
		// A missing transform refuses the gesture, so the detector does not go on to call onScale,
		// which reads transform.
		if(zoomView.transform == null)
			return false;
		
		BitmapData imageSize = zoomView.imageData;
		if (imageSize != null && imageSize.isValid()) {
			float imageCenterX = zoomView.transform.translateX + 0.5f * imageSize.getWidth();
			float imageCenterY = zoomView.transform.translateY + 0.5f * imageSize.getHeight();
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			
			Point2 startFocus = new Point2(focusX, focusY);
			Point2 endFocus = new Point2(imageCenterX, imageCenterY);
			Motion focusMotionIn = new Motion(startFocus, endFocus);
			// Scaling by 1/scaleX expresses the offset at scale 1; e.g. 200 px at scale 2 becomes
			// 100, ready to be scaled again by the new zoom.
			focusMotionIn.scaleLength(1.0f / zoomView.transform.scaleX);

			zoomView.pivot = focusMotionIn;
			// pivotScale keeps that length so onScale can multiply it by the new scale.
			zoomView.pivotScale = (zoomView.pivot.length);
		
			return true;
		}
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{	
		if(!zoomView.zoomEnabled)
		{
			return false;
		}
		
		BitmapData imageData = zoomView.imageData;
		if (imageData != null && imageData.isValid()) 
		{
			// Only scaleX feeds the placement below; e.g. scale 2 with factor 1.1 gives 2.2 before
			// clamping.
			float scaleX = (zoomView.transform.scaleX) * detector.getScaleFactor();
			float scaleY = (zoomView.transform.scaleY) * detector.getScaleFactor ();
			// clamp to the maximum scale
			scaleX = (scaleX > zoomView.maxScale) ? zoomView.maxScale : scaleX;
			scaleY = (scaleY > zoomView.maxScale) ? zoomView.maxScale : scaleY;
			
			// allow zooming out to three quarters of the minimum scale
			scaleX = (scaleX < zoomView.minimumScale * 0.75f ) ?
					 zoomView.minimumScale * 0.75f  : scaleX;
			
			scaleY = (scaleY < zoomView.minimumScale * 0.75f ) ?
					 zoomView.minimumScale * 0.75f  : scaleY;
					

			// With minimumScale 1 and maxScale 4, a request of 0.5 becomes 0.75 and 5 becomes 4.
			// The lower clamp runs last, so it wins if 0.75 times minimumScale exceeds maxScale.
			zoomView.transform.scaleX = scaleX;
			zoomView.transform.scaleY = scaleY;
			
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			zoomView.focusPoint = new Point2(focusX, focusY);
	
			// Asks pivot for the point offset from the new focus by pivotScale times the new
			// scale; that point becomes the image centre, so the image follows both the fingers
			// and the zoom.
			Point2 imageCenterTo = zoomView.pivot.offsetPoint(zoomView.focusPoint, (zoomView.pivotScale * zoomView.transform.scaleX));
			
			
			// The translation is that centre minus half the image data size, the same relation
			// onScaleBegin used to find the centre.
			float viewCenterXTo = (imageCenterTo.x - 0.5f * imageData.getWidth());
			float viewCenterYTo = (imageCenterTo.y - 0.5f * imageData.getHeight());
			
			zoomView.transform.translateX = viewCenterXTo;
			zoomView.transform.translateY = viewCenterYTo;
			
			return true;
		}
	
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}

}
