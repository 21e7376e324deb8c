package e.a.a.a.b.v.callback;

import app.animation.BitmapData;

/**
 * Receives exactly one outcome per call from a fetch action: a result or a cancel.
 */
public interface FetchCallback {

    void onResult(BitmapData result);

    void onCancel();

}
