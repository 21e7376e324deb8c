/*
 * Tracks tweens in one process-wide instance under two indexes, by transaction tag and by view
 * identity, and ends them in bulk. animateView creates a tween on the current transaction and
 * registers it in both maps; the caller then configures and starts it. The finish and cancel
 * methods collect tweens from either index and pass them to finishAnimations. That method
 * unregisters each tween through removeAnim, cancels its animator and clears its steps. ValueTween
 * also calls removeAnim when a tween reaches its end, and empty lists are pruned there.
 */
package app.anim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import e.a.a.a.c.j0.easing.Easing;
import app.common.CollectionUtil;

/**
 * Keeps track of the running tweens by transaction and by view,
 * and finishes them on demand.
 */
public class AnimManager {
	/**
	 * Tag given to tweens made by animateView; it stays until the next beginTransaction call.
	 */
	public String defaultTransaction = "AnimSet Default Transaction";
	/**
	 * Tweens grouped by transaction tag; lists left empty by removeAnim are dropped from the map.
	 */
	public HashMap<String, ArrayList<ValueTween> > animsByTag
			= new HashMap<String, ArrayList<ValueTween>>();
	
	/**
	 * Tweens grouped by viewKey, so lookups go by the view's object identity rather than equals().
	 */
	public HashMap<String, ArrayList<ValueTween> > animsByView
			= new HashMap<String, ArrayList<ValueTween>>();
	
	/**
	 * Private so the only instance is Holder.instance.
	 */
	private AnimManager(){
		
	}
	
	/**
	 * finish the animations of the view that belong to the transaction tag
	 * @param v
	 * @param tag
	 */
	public static void cancelViewTag(View v, String tag, boolean end){
		if(v == null || tag == null)return;
		
		AnimManager anmr = Holder.instance;
		String viewKey = viewKey(v);
		
		ArrayList<ValueTween> anims = anmr
				.animsByView.get(viewKey);
		if(anims == null){
			return;
		}
		
		// Only tweens whose tag matches are finished; other tweens on the same view keep running.
		ArrayList<ValueTween> another = new ArrayList<ValueTween>();
		for(ValueTween tween : anims){
			if(tween.tag.equals(tag)){
				another.add(tween);
			}
		}
		
		if(CollectionUtil.isEmpty(another)){
			return;
		}
		
		finishAnimations(another, end);
	}
	
	/**
	 * Sets the transaction new animations are added to, null selects the default one
	 * @param transaction
	 */
	public static void beginTransaction(String transaction){
		AnimManager anmr = Holder.instance;
		
		if(transaction == null){
			// Null falls back to the same constant that addAnim uses for a null tag.
			anmr.defaultTransaction = "AnimSet Default Transaction";
		}else{
			anmr.defaultTransaction = transaction;
		}
		
		// Pre-creates an empty list for the tag; removeAnim prunes empty lists, so this entry
		// disappears at the next removal if no tween was added.
		if(!anmr.animsByTag.containsKey(anmr.defaultTransaction)){
			ArrayList<ValueTween> set = new ArrayList<ValueTween>();
			anmr.animsByTag.put(anmr.defaultTransaction, set);
		}
	}
	
	/**
	 * An animation on this view is running
	 * @param v
	 * @return
	 */
	public static boolean isViewAnimating(View v){
		if(v == null) return false;
		
		AnimManager anmr = Holder.instance;
		String viewKey = viewKey(v);
		
		if(!anmr.animsByView.containsKey(viewKey)){
			return false;
		}
		
		return isAnyRunning(anmr
				.animsByView.get(viewKey));
	}
	
	/**
	 * True when at least one tween has an animator that Android reports as running; a created but
	 * unstarted tween counts as not running.
	 */
	public static boolean isAnyRunning(ArrayList<ValueTween> anims){
		for(ValueTween tween : anims){
			if(tween.animator != null
					&& tween.animator.isRunning()){
				return true;
			}
		}
		return false;
	}
	
	public static String viewKey(View v){
		// Identity hash in hex, e.g. a hash of 255 gives "ff"; views that override equals or
		// hashCode still get separate keys.
		return Integer.toHexString(System.identityHashCode(v));
	}
	
	public static void finishTree(View root, boolean end){
		if(root == null)return;
		
		// Pre-order walk: the node's own tweens are finished before recursing into each child.
		finishView(root, end);
		
		if(root instanceof ViewGroup){
			ViewGroup gr = (ViewGroup)root;
			
			for(int g = 0; g < gr.getChildCount(); g++){
				View child = gr.getChildAt(g);
				finishTree(child, end);
			}
		}
	}
	
	public static void finishView(View v, boolean end){
		if(v == null){
			return;
		}
		
		AnimManager anmr = Holder.instance;
		String viewKey = viewKey(v);
		
		ArrayList<ValueTween> anims = anmr
				.animsByView.get(viewKey);
		if(anims != null){
			finishAnimations(anims, end);
		}
	}
	
	public static void finishTransaction(String tag, boolean end){
		if(tag == null)return;
		AnimManager anmr = Holder.instance;
		
		if(!anmr.animsByTag.containsKey(tag)){
			return;
		}
		
		
		ArrayList<ValueTween> anims = anmr.animsByTag.get(tag);
		if(anims != null){
			finishAnimations(anims, end);
		}
	}
	
	/**
	 * Similar to isViewAnimating(View), but checks the viewKey:tag uniquely
	 */
	public static boolean isTagRunning(View v, String tag){
		if(v == null || tag == null)return false;
		
		AnimManager anmr = Holder.instance;
		String viewKey = viewKey(v);
		
		if(!anmr.animsByView.containsKey(viewKey)){
			return false;
		}
		
		ArrayList<ValueTween> anims = anmr
				.animsByView.get(viewKey);
		// Unlike isAnyRunning, the tween must both be running and carry the given tag.
		for(ValueTween tween : anims){
			if(tween.animator != null
					&& tween.animator.isRunning()
					&& tween.tag.equals(tag)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isTransactionRunning(String tag){
		if(tag == null)return false;
		
		AnimManager anmr = Holder.instance;
		
		if(!anmr.animsByTag.containsKey(tag)){
			return false;
		}
		
		return isAnyRunning(anmr
				.animsByTag.get(tag));
	}
	
	public final void addAnim(String tag, ValueTween anim){
		if(anim == null)return;
		
		if(tag == null){
			// A null tag maps to the default constant, not to the current defaultTransaction.
			tag = "AnimSet Default Transaction";
		}
		
		ArrayList<ValueTween> animEntry = animsByTag.get(tag);
		
		if(animEntry == null){
			animEntry = new ArrayList<ValueTween>();
			animsByTag.put(tag, animEntry);
		}
		animEntry.add(anim);
	}

	public static ValueTween animateView(View v) {
		AnimManager anmr = Holder.instance;
		// The tween is tagged with the transaction current at this moment; a later
		// beginTransaction does not move it.
		ValueTween anim = new ValueTween(v, anmr.defaultTransaction, Easing.LINEAR);
		
		//TRICKY defaults
		anim.setDuration(300);
		// Registered before it runs, so isViewAnimating stays false until start() is called on the
		// returned tween, while finishView can already finish it.
		anmr.addAnim(anmr.defaultTransaction, anim);
		
		if(v != null){
			String viewKey = viewKey(v);
			
			ArrayList<ValueTween> anims = Holder.instance
					.animsByView.get(viewKey);
			if(anims == null){
				anims = new ArrayList<ValueTween>();
				Holder.instance
					.animsByView.put(viewKey, anims);
			}
			
			anims.add(anim);
		}
		
		return anim;
	}
	
	public static ValueTween fadeTo(View view, float alpha){
		ValueTween anim = animateView(view);
		anim.setDuration(300);
		// Set before the alpha step is added, because addAlphaStep receives anim.ease as the
		// step's curve.
		anim.setEase(Easing.LINEAR);
		if(anim.view != null){
			// Fades from the view's alpha at this moment, so a fade begun mid-way continues from
			// the visible value.
			anim.addAlphaStep(
					anim.view.getAlpha(), alpha, anim.ease, null);
		}
		
		return anim;
	}
	
	
	
	/**
	 * Initialization-on-demand holder: the JVM builds the instance once, when Holder is first
	 * used.
	 */
	public static class Holder{
		public static final AnimManager instance = new AnimManager();
	}

	public static void finishAnimations(List<ValueTween> anims, boolean end){
		// Iterates a copy because removeAnim removes from the very lists callers pass in here,
		// which would otherwise throw ConcurrentModificationException.
		for(ValueTween anim : new ArrayList<ValueTween>(anims)){
			Holder.instance.removeAnim(anim);
			
			//apply parameters
			for(ViewAnimState state : anim.steps){
				// With end true this passes false, which only marks the step inert and leaves the
				// view as it is; end false writes back the property captured when the step was
				// built and notifies its listener.
				state.apply(!end);
			}
			
			// If the animator was running, Android fires onAnimationCancel then onAnimationEnd;
			// the cancelled flag in ValueTween keeps endListener from firing.
			anim.animator.cancel();
			if(anim.progressCallback != null){
				// Reports progress 0 for every finished tween, whatever the value of end.
				anim.progressCallback.onProgress(0);
			}
			
			//free the resource
			anim.steps.clear();
		}
	}
	
	/**
	 * Finishes the animations of every view in the activity's window,
	 * walking the tree from the root of the decor view.
	 * 
	 * @param activity
	 * @param end
	 */
	public static void finishActivity(Activity activity, boolean end){
		if(activity == null){
			return;
		}
		
		if(activity.getWindow()==null
				|| activity.getWindow().getDecorView()==null){
			return;
		}
		
		// Root of the decor view, so views outside the content area are walked too.
		View decorRoot = activity.getWindow().getDecorView().getRootView();
		finishTree(decorRoot, end);
	}
	
	public void removeAnim(ValueTween animation){
		if(animsByTag == null
				|| animation == null)return;
		
		{
			// Clean by tag set
			ArrayList<ValueTween> set = animsByTag.get(animation.tag);
			if(set == null){
				
			}else{
				set.remove(animation);
			}
		}
		
		{
			// Clean by ViewKey set
			if(animation.view != null){
				String viewKey = viewKey(animation.view);
				ArrayList<ValueTween> set
						= animsByView.get(viewKey);
				if(set == null){
					
				}else{
					set.remove(animation);
				}
			}
		}
		
		{
			// Sweeps every tag entry, not only this tween's, so each removal costs time in
			// proportion to the number of tags.
			Iterator<Map.Entry<String, ArrayList<ValueTween>>> items = animsByTag.entrySet().iterator();
			while (items.hasNext())
			{
			    if(items.next().getValue().size() == 0){
			    	items.remove();
			    }
			}
		}
		
		{
			// Same sweep for the per-view lists.
			Iterator<Map.Entry<String, ArrayList<ValueTween>>> items = animsByView.entrySet().iterator();
			while (items.hasNext())
			{
			    if(items.next().getValue().size() == 0){
			    	items.remove();
			    }
			}
		}
	}
}
