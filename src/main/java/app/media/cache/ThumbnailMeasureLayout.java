/*
 * A scroll view that calls TorvoTroView.onLayoutMeasured after each measure pass of its base
 * class.
 */
package app.media.cache;

import android.content.Context;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

public class ThumbnailMeasureLayout extends ThumbnailScrollView {
    public final TorvoTroView browserView;

    public ThumbnailMeasureLayout(TorvoTroView browserView, Context context) {
        super(context);
        this.browserView = browserView;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Measuring first means the browser is notified with this view's size already set.
        super.onMeasure(widthSpec, heightSpec);
        TorvoTroView.onLayoutMeasured(browserView);
    }
}
