/*
 * A fetch action with no payload whose cancel and process do nothing, used where neither a view
 * nor a callback needs the outcome.
 */
package e.a.a.a.b.v.action;

import app.animation.BitmapData;
import image.loader.ImageManager;
import image.loader.LoadRequest;
import image.loader.LoadedFrom;

public class EmptyFetchAction extends FetchAction<Void> {
    public EmptyFetchAction(ImageManager target, Void payload, LoadRequest options) {
        super(target, payload, options);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void process(LoadedFrom from, BitmapData result) {
    }
}
