/*
 * Moves the guide without resizing it. Each MOVE shifts the guide by the change in touch position
 * since the previous event, and placeGuide clamps it because the size passed is unchanged.
 */
package app.crop.switchmaps;

import android.view.MotionEvent;
import android.view.View;

public class MoveTouchListener extends CropActivity.CropView.DragTouchListener {
    public float lastX, lastY;
    
    public final CropActivity.CropView cropView;
    
    public MoveTouchListener(CropActivity.CropView cropView, CropActivity activity) {
    	cropView.super();
    	this.cropView = cropView;
    }
    
	@Override
	public void onDrag(View v, MotionEvent event, float x, float y) {
		int width = cropView.guideView.getWidth();
        int height = cropView.guideView.getHeight();

        float dx = x - lastX;
        float dy= y- lastY;

        lastX = x;
        lastY = y;

        x = cropView.guideView.getX() + dx;
        y = cropView.guideView.getY() + dy;

        cropView.placeGuide(x, y, width, height);
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event); // updates offset for the current pos

        // Seeding the last point with the DOWN position keeps the first MOVE from jumping; e.g.
        // DOWN at (100, 200) and MOVE at (110, 195) shift the guide 10 right and 5 up.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
             // use the position where the click was located to track the delta on
            lastX = offset[0];
            lastY = offset[1];
        }
        return true;
    }
}
