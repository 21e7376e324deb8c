/*
 * Drives one animation: a linear 0-to-1 ValueAnimator whose update listener turns each frame's
 * fraction into eased positions for a list of ViewAnimState steps and pushes them onto views or
 * listeners. Builder methods such as translateTo, alphaTo and addAlphaStep append steps, setEase
 * and setDuration configure them, and start() launches the animator. Once the re-mapped fraction
 * reaches 0.99 the tween unregisters from AnimManager, applies end values, clears its steps and
 * marks itself finished, so later frames return early. The animator's start, end and cancel are
 * forwarded to the three SimpleCallback fields.
 */
package app.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import e.a.a.a.c.j0.easing.Easing;
import e.a.a.a.c.j0.geometry.Motion;
import e.a.a.a.c.j0.geometry.Point2;

public class ValueTween {
	/**
	 * Shared by all tweens; getAndIncrement gives each constructed tween a distinct id even across
	 * threads.
	 */
	public static final AtomicInteger idCounter = new AtomicInteger();
	/**
	 * Kept linear so the raw animated value tracks elapsed time; each step applies its own curve
	 * in the update listener.
	 */
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
	
	public final String tag;
	public View view;
	public ArrayList<ViewAnimState> steps = new ArrayList<ViewAnimState>();
	public Easing ease;//default easing
	public ValueAnimator animator;
	public Marker marker;
	public ProgressCallback progressCallback;
	public SimpleCallback startListener;
	public SimpleCallback endListener;
	public SimpleCallback cancelListener;
	
	
	public int id;
	public float currentFraction;//last raw value from the animator
	public float startFraction = 0f;//when the tween should be ready for activation
	/**
	 * Set once the end block has run, so it cannot run twice.
	 */
	public boolean finished = false;
	public boolean applyOnEnd = true;//apply the final value when the animation is finished
	
	public ValueTween(View view, String tag, Easing ease){
		id = idCounter.getAndIncrement();
		this.tag = tag;
		
		if(ease != null){
			this.ease = ease;
		}else{
			this.ease = Easing.LINEAR;
		}
		
		animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setInterpolator(linearInterpolator);
		animator.setDuration(300);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				
				float fraction = (Float)animation.getAnimatedValue();
				
				currentFraction = fraction;
				
				if(finished){
					return;
				}
				
				// Frames before startFraction draw nothing; start() computes startFraction from a
				// zero delay, so it is 0.
				if(startFraction > fraction){//still waiting
					return;
				}
				
				//re-map the fraction to the part of the timeline after the start fraction
				fraction = (fraction - startFraction) / (1.0f - startFraction);
				
				// Re-map example: startFraction 0.2 and raw 0.6 give 0.4/0.8 = 0.5. Frames at or
				// past 0.99 take the end path instead of interpolating, so the last sliver is
				// snapped rather than drawn.
				if(fraction >= 0.99f){
					if(!finished){
						// Unregistered first so AnimManager no longer reports this tween as
						// running and does not finish it again.
						AnimManager.Holder.instance.removeAnim(ValueTween.this);
						
						for(ViewAnimState vas : steps){
							if(applyOnEnd){
								if(vas.view != null){
									switch(vas.animType){
									case ANIM_TYPE_ALPHA:
										vas.view.setAlpha(vas.endValue.x);
										break;
									case ANIM_TYPE_NONE:
										break;
									case ANIM_TYPE_TRANSLATE:
										vas.view.setTranslationX(vas.endValue.x);
										vas.view.setTranslationY(vas.endValue.y);
										break;
									case ANIM_TYPE_SCALE:
										vas.view.setScaleX(vas.endValue.x);
										vas.view.setScaleY(vas.endValue.y);
										break;
									case ANIM_TYPE_VALUE:
										break;
									default:
										break;
									}
								}
								
							}
							
							if(vas.listener != null){
								// Listeners receive the last drawn position and the exact end
								// value, even when applyOnEnd is false.
								vas.listener.onUpdate(vas.lastValue, vas.endValue);
							}
						}
						steps.clear();
						
						finished = true;
						
						if(progressCallback != null){
							progressCallback.onProgress(1f);
						}
					}
					
					return;
				}
				
				//apply animation frame
				for(ViewAnimState vas : steps){
					// Steps made inert by ViewAnimState.apply are skipped.
					if(vas.animType == ViewAnimState.AnimType.ANIM_TYPE_NONE){
						continue;
					}

					//Easing
					Easing easing;
					if(vas.easeType != null){
						easing = vas.easeType;
					}else{
						easing = Easing.LINEAR;
					}
					
					float easedPercent;
					float t;float b;float c;float d;
					
					//curves after LINEAR in declaration order: quartic ease-out, quartic ease-in-out
					switch(easing.ordinal()){
					// Dispatch is by ordinal, so reordering Easing's constants changes which curve
					// runs. Ease-out example: fraction 0.5 gives t = -0.5 and t^4 = 0.0625, so
					// eased = -(0.0625-1) = 0.9375.
					case 1:
						b = 0;
						c = 1;
						d = 1;
						t = fraction/d - 1;
						easedPercent = -c * (t*t*t*t - 1) + b;
						break;
					case 2:
						b = 0;
						c = 1;
						d = 1;
						// Ease-in-out splits at the midpoint: 0.25 gives t = 0.5 and 0.5*0.0625 =
						// 0.03125; 0.75 gives t = 1.5, shifted to -0.5, and -0.5*(0.0625-2) =
						// 0.96875.
						t = fraction/(d/2);
						if (t < 1){
							easedPercent = c/2*t*t*t*t + b;
						}else{
							t -= 2;
							easedPercent = -c/2 * (t*t*t*t - 2) + b;
						}
						break;
					default:
						easedPercent = fraction;
						break;
					}

					Motion model = vas.path;
					// The position is model.start moved by length times the eased percentage in
					// the direction of model.angle.
					float distance = model.length * easedPercent;
					float x = model.start.x + distance * (float)Math.cos(model.angle);
					float y = model.start.y + distance * (float)Math.sin(model.angle);
					
					Point2 position = new Point2(x,y);
					
					//snap values that are almost zero
					if(Math.abs(position.x) < 0.000001f){
						position.x = 0f;
						position.y = position.y;
					}
					if(Math.abs(position.y) < 0.000001f){
						position.x = position.x;
						position.y = 0f;
					}
					
					// Only the change since the previous frame is added, so edits made to the
					// property elsewhere during the animation are kept; e.g. lastValue.x 10 and
					// position.x 15 add 5 to translationX.
					if(vas.view != null){
						//move the view by the change since the last frame
						switch(vas.animType){
						case ANIM_TYPE_ALPHA:
							vas.view.setAlpha(vas.view.getAlpha() + (position.x - vas.lastValue.x));
							break;
						case ANIM_TYPE_NONE:
							break;
						case ANIM_TYPE_TRANSLATE:
							vas.view.setTranslationX(vas.view.getTranslationX() + (position.x - vas.lastValue.x));
							vas.view.setTranslationY(vas.view.getTranslationY() + (position.y - vas.lastValue.y));
							break;
						case ANIM_TYPE_SCALE:
							vas.view.setScaleX(vas.view.getScaleX() + (position.x - vas.lastValue.x));
							vas.view.setScaleY(vas.view.getScaleY() + (position.y - vas.lastValue.y));
							break;
						case ANIM_TYPE_VALUE:
							break;
						default:
							break;
						}
					}
					
					if(vas.listener != null){
						vas.listener.onUpdate(vas.lastValue, position);
					}
					
					// Stored as the base for the next frame's delta.
					vas.lastValue = position;
				}
				
				if(progressCallback != null){
					progressCallback.onProgress(fraction);
				}
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() {
			
			// Reset on start so a restarted animator reports its end again.
			boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				if(startListener != null){
					startListener.onDone();
				}
				
				
				cancelled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Android calls onAnimationEnd after a cancel too; this check reserves endListener
				// for a run that completes.
				if(cancelled){
					return;
				}
				
				if(endListener != null){
					endListener.onDone();
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				if(cancelListener != null){
					cancelListener.onDone();
				}
				
				cancelled = true;
			}
		});
		
		this.view = view;
	}
	
	/**
	 *	Adds a step to this tween, null is ignored
	 */
	public void addStep(ViewAnimState vas){
		if(vas == null)return;
		steps.add(vas);
	}
	
	public ValueTween translateTo(float x, float y){
		// Without a view there is no start translation to read, so the call does nothing.
		if(view == null){
			return this;
		}
		
		Point2 startValue = new Point2(view.getTranslationX(), view.getTranslationY());
		Point2 endValue = new Point2(x,y);
        
		// The step takes the tween's ease as it is now; a later setEase overwrites it.
		Easing easeType = ease;
		if(view != null){
			addStep(new ViewAnimState(view,
					startValue,
					new Point2(endValue),
					ViewAnimState.AnimType.ANIM_TYPE_TRANSLATE,
					easeType,
					null));
		}
		return ValueTween.this;
	}
	
	public interface ProgressCallback{
		public void onProgress(float fraction);
	}
	
	/**@param from Alpha value
	 * @param to Alpha value
	 */
	public ValueTween alphaTo(float from, float to){
		addAlphaStep(from, to, ease, null);
		
		return ValueTween.this;
	}
	
	public ValueTween setDuration(long duration){
		if(animator != null){
			// Ignored once the animator has started; values below 1 become 300, e.g.
			// setDuration(0) runs 300 ms.
			if(!animator.isStarted()){
				if(duration < 1){
	        		duration = 300;
	        	}
				
				animator.setDuration(duration);
			}
		}
		return this;
	}
	
	public int start(){
		long start = 0;//delay before this tween joins the timeline
		long duration = animator == null ? 0 : animator.getDuration();
		
		animator.setDuration(duration + start);
		// With a zero delay the duration stays the same and startFraction is 0, e.g. 300 ms gives
		// 0/300.
		startFraction = (float)start/animator.getDuration();
		animator.start();
		
		// The id is returned so callers can tell tweens apart.
		return id;
	}
	
	public ValueTween setProgressCallback(ProgressCallback callback){
		progressCallback = callback;
		return ValueTween.this;
	}
	
	public ValueTween setEase(Easing easeType){
		ease = easeType;
		// Existing steps are updated too, so setEase has the same effect whether it is called
		// before or after steps are added.
		for(ViewAnimState temp : steps){
			temp.easeType = ease;
		}
		
		return ValueTween.this;
	}
	
	/**
	 * 
	 * @param from Alpha value
	 * @param to Alpha value
	 * @return
	 */
	public ValueTween addAlphaStep(float from, float to,
			Easing easeType,
			ViewAnimState.UpdateListener listener){
		
		// Skipped without a view, so fadeTo on a null view yields a tween with no steps.
		if(view == null){
			return this;
		}
		
		Point2 startValue = new Point2(from);
		Point2 endValue = new Point2(to);
        
		addStep(new ViewAnimState(
				view,
				startValue,
				endValue,
				ViewAnimState.AnimType.ANIM_TYPE_ALPHA,
				easeType,
				listener));
		
		return ValueTween.this;
	}
	
	public static class Marker{}
	
	public interface SimpleCallback{
		void onDone();
	}
}
