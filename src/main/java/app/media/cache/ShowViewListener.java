/*
 * Makes the browser's date indicator visible once a ValueTween finishes, so it appears only at the
 * end of the animation.
 */
package app.media.cache;

import android.view.View;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.anim.ValueTween;

public class ShowViewListener implements ValueTween.SimpleCallback {
    public final TorvoTroView browserView;

    public ShowViewListener(TorvoTroView view) {
        this.browserView = view;
    }

    @Override
    public void onDone() {
        browserView.dateIndicator.setVisibility(View.VISIBLE);
    }
}
