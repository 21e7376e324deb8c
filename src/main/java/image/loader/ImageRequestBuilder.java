/*
 * Collects the options for one load and submits it. into shows an optional placeholder, starting
 * it if it is an AnimationDrawable, then enqueues a ViewAction for the view. intoCallback enqueues
 * a ProcessorAction for a callback instead. Both must run on the main thread, and both copy the
 * builder's option fields into a new LoadRequest.
 */
package image.loader;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import e.a.a.a.b.v.action.ProcessorAction;
import e.a.a.a.b.v.action.ViewAction;
import e.a.a.a.b.v.callback.FetchCallback;
import app.util.Utilities;
import com.skt.prod.cloud.application.CloudApplication;

public class ImageRequestBuilder {
    public ImageManager manager;
    public LoadRequest.Builder options;
    /**
     * A drawable resource id. Values of 0 or less show no placeholder.
     */
    public int placeholderRes;

    public ImageRequestBuilder(ImageManager manager, Object data) {
        this.manager = manager;
        this.options = new LoadRequest.Builder(data);
    }

    public final LoadRequest build() {
        LoadRequest.Builder result = options;
        // Copies the Builder fields at call time, so changing the builder afterwards does not
        // alter this request.
        return new LoadRequest(result.data, result.sizeHint, result.fadeEnabled, result.listener, result.memoryPolicy, result.source);
    }

    public ImageRequestBuilder fadeIn() {
        options.fadeEnabled = true;
        return this;
    }

    /** Asynchronously fulfills the request into the specified {@link ImageView}. */
    public void into(ImageView view) {
        if (!Utilities.isMainThread()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }

        if (placeholderRes > 0) {
            // A started AnimationDrawable is stopped again by CrossFadeDrawable.show when the
            // result arrives.
            view.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(CloudApplication.getInstance(), placeholderRes));
            if (view.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable)view.getDrawable()).start();
            }
        }

        LoadRequest request = build();
        ViewAction submitAction = new ViewAction(manager, view, request);
        manager.enqueueRequest(submitAction);
    }

    public void intoCallback(FetchCallback callback) {
        if (!Utilities.isMainThread()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }

        LoadRequest request = build();
        ProcessorAction submitAction = new ProcessorAction(manager, callback, request);
        manager.enqueueRequest(submitAction);
    }
}
