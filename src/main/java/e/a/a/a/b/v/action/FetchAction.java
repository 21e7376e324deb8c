/*
 * Base class for a pending image fetch. The constructor stores the manager, a typed payload and
 * the request options. Subclasses deliver a result through process or report cancellation through
 * cancel.
 */
package e.a.a.a.b.v.action;

import app.animation.BitmapData;
import image.loader.ImageManager;
import image.loader.LoadRequest;
import image.loader.LoadedFrom;

public abstract class FetchAction<T> {
    public T payload;
    public LoadRequest options;
    public ImageManager target;
    public boolean cancelled;

    public FetchAction(ImageManager newTarget, T newPayload, LoadRequest newOptions) {
        this.target = newTarget;
        this.payload = newPayload;
        this.options = newOptions;
    }

    /**
     * Returns null here; subclasses that hold a weak reference override it to expose the object
     * the fetch is bound to.
     */
    public Object getTarget() {
        return null;
    }

    public abstract void process(LoadedFrom from, BitmapData result);

    public abstract void cancel();
}
