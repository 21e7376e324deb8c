/*
 * Delivers fetch outcomes to a FetchCallback that is held only through a weak reference, so a
 * pending fetch does not keep the callback reachable. process forwards the bitmap to onResult, and
 * cancel calls onCancel. If the callback has already been collected, both log a warning when WARN
 * logging is enabled and otherwise drop the event.
 */
package e.a.a.a.b.v.action;

import android.util.Log;

import app.animation.BitmapData;
import app.util2.Logger;
import e.a.a.a.b.v.callback.FetchCallback;
import image.loader.ImageManager;
import image.loader.LoadRequest;
import image.loader.LoadedFrom;

import java.lang.ref.WeakReference;

public class ProcessorAction extends FetchAction<WeakReference<FetchCallback>> {
    public ProcessorAction(ImageManager target, FetchCallback processor, LoadRequest options) {
        // Because only a weak reference is kept, the caller must hold its own strong reference to
        // the processor for the result to arrive.
        super(target, new WeakReference<>(processor), options);
    }

    @Override
    public Object getTarget() {
        // Yields null once the callback has been garbage collected.
        return this.payload.get();
    }

    @Override
    public void cancel() {
        WeakReference<FetchCallback> weakReference = this.payload;
        if (weakReference != null) {
            FetchCallback action = weakReference.get();
            if (action != null) {
                action.onCancel();
            } else if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ImageFetchAction", "processor null");
            }
        }
    }

    @Override
    public void process(LoadedFrom from, BitmapData result) {
        WeakReference<FetchCallback> weakReference = this.payload;
        if (weakReference != null) {
            FetchCallback action = weakReference.get();
            if (action != null) {
                action.onResult(result);
            } else if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ImageFetchAction", "processor null");
            }
        }
    }
}
