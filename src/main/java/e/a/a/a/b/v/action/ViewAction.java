/*
 * Binds a fetch to an ImageView that is held weakly, and to the optional listener in the request
 * options. On success the bitmap is shown through CrossFadeDrawable, fading if the options enable
 * it, and then the listener gets the result. On cancel, a running frame animation is stopped, a
 * resource may be set on the view, and the listener is told. The listener is notified even when
 * the view has already been collected.
 */
package e.a.a.a.b.v.action;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.animation.BitmapData;
import e.a.a.a.b.v.callback.FetchCallback;
import image.loader.CrossFadeDrawable;
import image.loader.ImageManager;
import image.loader.LoadRequest;
import image.loader.LoadedFrom;

import java.lang.ref.WeakReference;

public class ViewAction extends FetchAction<WeakReference<ImageView>> {
    public ViewAction(ImageManager target, ImageView view, LoadRequest options) {
        super(target, new WeakReference<>(view), options);
    }

    @Override
    public Object getTarget() {
        return this.payload.get();
    }

    @Override
    public void cancel() {
        WeakReference<ImageView> viewRef = this.payload;
        if (viewRef != null) {
            ImageView target = viewRef.get();
            if (target != null) {
                Drawable cd = target.getDrawable();
                // Only an AnimationDrawable currently on the view is stopped; any other drawable
                // is left as it is.
                if (cd instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) cd;
                    ad.stop();
                }
                // sizeHint is passed as a drawable resource id. Zero means no resource is set, and
                // the view keeps its current drawable.
                if (this.options.sizeHint != 0) {
                    target.setImageResource(this.options.sizeHint);
                }
            }
            FetchCallback listener = this.options.listener;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void process(LoadedFrom from, BitmapData result) {
        WeakReference<ImageView> viewRef = this.payload;
        if (viewRef != null) {
            ImageView target = viewRef.get();
            LoadRequest options = this.options;
            if (target != null) {
                CrossFadeDrawable.show(target, result, options.fadeEnabled);
            }
            FetchCallback listener = options.listener;
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
