/*
 * Handles taps on a ZoomImageView. A double tap on a centred image passes the tap point to
 * alignToBounds, otherwise it calls centerImage. A confirmed single tap notifies the view's
 * gesture listener.
 */
package app.pager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import e.a.a.a.c.j0.geometry.Point2;

public class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

	public final ZoomImageView zoomView;
	
	
	public ZoomGestureListener(ZoomImageView zoomView) {
		super();
		this.zoomView = zoomView;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		if(!zoomView.zoomEnabled)
		{
			return false;
		}
		
		// A double tap during a transition is consumed but has no effect.
		if (!zoomView.isTransitioning()) {
			if (zoomView.isCentered()) {

				Point2 focusPoint = new Point2(motionEvent.getX(), motionEvent.getY());

				ZoomImageView.alignToBounds(zoomView, focusPoint);

			} else {
				zoomView.centerImage();
			}

		}
		return true;
    }

	@Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if ( zoomView.gestureListener != null ) {
        	zoomView.gestureListener.onGestureEnded();
        }
        return true;
	}
	
}
