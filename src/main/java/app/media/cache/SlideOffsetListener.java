/*
 * Slides the browser's fast scroller horizontally as a tween progresses.
 */
package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.anim.ValueTween;

public class SlideOffsetListener implements ValueTween.ProgressCallback {
    public final TorvoTroView browserView;
    public final float slideDistance;

    public SlideOffsetListener(TorvoTroView view, float distance) {
        this.browserView = view;
        this.slideDistance = distance;
    }

    @Override
    public void onProgress(float value) {
        // The offset falls linearly from slideDistance at 0 to zero at 1; e.g. distance 40 at
        // value 0.25 gives 30.
        float offset = slideDistance * (1.0f - value);
        browserView.fastScroller.setTranslationX(offset);
    }
}
