package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

/**
 * Touch callback bound to one TorvoTroView; it adds no behaviour of its own.
 */
public class ThumbnailTouchCallback implements ThumbnailPageManager.TouchCallback {
    public final TorvoTroView view;

    public ThumbnailTouchCallback(TorvoTroView view) {
        this.view = view;
    }
}
