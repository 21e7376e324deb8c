/*
 * A WebView that adds the app name and version to its user agent when it is built, and can report
 * single taps as clicks. When a click listener is set, each touch event is first shown to a
 * GestureDetector and then passed on unchanged, so the page still gets every touch.
 */
package com.skt.prod.baseLib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.cache.base.CacheApplication;
import app.base.AppContext;
import app.util2.StringBuilders;

import java.lang.ref.WeakReference;

public class BaseWebView extends WebView {
	/**
	 * Null while no click listener is set; replaced or cleared by setWebViewClickListener and read
	 * on every touch.
	 */
	public GestureDetector gestureDetector;
	
    public BaseWebView(Context context) {
   	 	super(context);
   	 	this.gestureDetector = null;
   	 	// Each constructor ends here, so the extended user agent is in place before any page
   	 	// loads.
   	 	this.updateUserAgent();
    }
    
    public BaseWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.gestureDetector = null;
    	this.updateUserAgent();
    }
    
    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.gestureDetector = null;
    	this.updateUserAgent();
    }
    
    // Appends " <app name>/<version>" to the default user agent.
    public final void updateUserAgent() {
		// Starts from the current string, so each call appends again. For example, the default
		// agent plus " Name/42" for version 42. AppContext.instance must be a CacheApplication, or
		// the cast throws.
		WebSettings settings = this.getSettings();
		settings.setUserAgentString(StringBuilders.builder(settings.getUserAgentString(), " ").append(
	    		CacheApplication.getInstance().getAppName()).append("/").append(
	    				Integer.toString(((CacheApplication) AppContext.instance).getVersion())).toString() );
	}
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector's result is ignored, and the event always goes on to super, so a click is
		// observed without taking the touch from the page.
		if (this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
    
    public void setWebViewClickListener(OnClickListener onClickListener) {
    	// Each call builds a fresh detector and drops any previous one; passing null stops click
    	// reporting.
    	if (onClickListener != null) {
    		this.gestureDetector = new GestureDetector(this.getContext(), 
    				new ClickGestureListener(this, onClickListener));
    	} else {
    		this.gestureDetector = null;
    	}
	}
	
    /**
     * Keeps the view only through a weak reference, so the listener alone does not keep the view
     * alive; once the view is gone, taps are ignored.
     */
    public static class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {
    	public final WeakReference<View> viewRef;
		public final OnClickListener listener;
		
		public ClickGestureListener(View view, OnClickListener listener) {
			this.viewRef = new WeakReference<View>(view);
			this.listener = listener;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			final View view = this.viewRef.get();
			if (view != null) {
				this.listener.onClick(view);
			}
			return true;
		}
	};
}
