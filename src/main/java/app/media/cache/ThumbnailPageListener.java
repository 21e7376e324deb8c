package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

/**
 * Page listener bound to one TorvoTroView; it adds no behaviour of its own.
 */
public class ThumbnailPageListener implements ThumbnailPageManager.PageListener {
    public final TorvoTroView view;

    public ThumbnailPageListener(TorvoTroView view) {
        this.view = view;
    }
}
