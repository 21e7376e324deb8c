/*
 * Holds one animated property of a view: its start and end as Point2 values, the Motion path
 * between them, the easing and the last drawn position, all read by ValueTween on each frame.
 * apply() is the finishing path used by AnimManager: it can write back the captured property and
 * always makes the step inert by setting its type to ANIM_TYPE_NONE.
 */
package app.anim;

import android.view.View;

import e.a.a.a.c.j0.easing.Easing;
import e.a.a.a.c.j0.geometry.Motion;
import e.a.a.a.c.j0.geometry.Point2;

public class ViewAnimState {
	public View view;
	public UpdateListener listener;
	public Easing easeType = Easing.LINEAR;
	public Point2 startValue;
	public Point2 endValue;
	public Point2 currentValue;
	public Point2 lastValue;
	public Motion path;
	public AnimType animType = AnimType.ANIM_TYPE_NONE;
	
	public enum AnimType {
		ANIM_TYPE_NONE(0),
		ANIM_TYPE_TRANSLATE(1),
		ANIM_TYPE_SCALE(2),
		ANIM_TYPE_ALPHA(4),
		ANIM_TYPE_VALUE(8);
		
		/**
		 * The flag argument isn't stored; code compares the constants directly.
		 */
		AnimType(int flag){}
	}
	
	public void apply(boolean fromCallback){
		if(fromCallback && view != null){
			switch(animType){
			case ANIM_TYPE_NONE:
				break;
			case ANIM_TYPE_ALPHA:
				view.setAlpha(currentValue.x);
				break;
			case ANIM_TYPE_TRANSLATE:
				view.setTranslationX(currentValue.x);
				view.setTranslationY(currentValue.y);
				break;
			case ANIM_TYPE_SCALE:
				view.setScaleX(currentValue.x);
				view.setScaleY(currentValue.y);
				break;
			case ANIM_TYPE_VALUE:
				break;
			default:
				break;
			}
		}
		
		// Makes ValueTween's frame loop skip this step from now on.
		animType = AnimType.ANIM_TYPE_NONE;
		
		if(listener != null && fromCallback){
			listener.onUpdate(lastValue, currentValue);
		}
	}
	
	public ViewAnimState(View view, Point2 startValue,
			Point2 endValue, AnimType animtype, Easing easeType,
			UpdateListener listener){
		this.startValue = startValue;
		this.endValue = endValue;
		path = new Motion(this.startValue, this.endValue);
		// currentValue is replaced below by the view's live property, which apply(true) later
		// writes back; lastValue stays at startValue, so the first frame's delta is measured from
		// it.
		currentValue = new Point2(startValue);
		lastValue = new Point2(startValue);
		this.animType = animtype;
		this.view = view;
		this.listener = listener;
		
		if(view != null){
			if(this.animType == AnimType.ANIM_TYPE_TRANSLATE){
				currentValue = new Point2(view.getTranslationX(), view.getTranslationY());
			}else if(this.animType == AnimType.ANIM_TYPE_SCALE){
				currentValue = new Point2(view.getScaleX(), view.getScaleY());
			}else if(this.animType == AnimType.ANIM_TYPE_ALPHA){
				currentValue = new Point2(view.getAlpha());
			}
		}
		
		
		// Null easing falls back to LINEAR.
		if(easeType == null){
			this.easeType = Easing.LINEAR;
		}else{
			this.easeType = easeType;
		}
	}
	
	public interface UpdateListener{
		void onUpdate(Point2 lastPosition, Point2 currentPosition);
	}
}
