/*
 * Draws a circular bitmap drawable rotated about the centre of its bounds by the angle stored with
 * its bitmap data.
 */
package app.pager;

import android.content.res.Resources;
import android.graphics.Canvas;

import app.animation.BitmapData;
import app.ui.circle.CircleBitmapDrawable;
import app.util.CloudUtils;

public class RotatedImageDrawable extends CircleBitmapDrawable {
	
	public BitmapData mItem = null;
	
	public RotatedImageDrawable(Resources res, BitmapData item) {
		super(res, item.data);
		mItem = item;
	}
	
	@Override
	public void draw(Canvas canvas) {
		int numRotations = 0;
		if (mItem != null) {
			numRotations = CloudUtils.normalizeAngle(mItem.rotation);
		}
		// A zero or negative normalized angle skips the save, rotate and restore and draws
		// unrotated.
		if (numRotations > 0) {
			canvas.save();
			canvas.rotate(numRotations, getBounds().centerX(), getBounds().centerY());
			super.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
	}

}
