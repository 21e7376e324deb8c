/*
 * Forwards animation updates: it sets the browser's horizontal scale from the target point's x,
 * then passes both points to the holder's optional updateListener.
 */
package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.anim.ViewAnimState;
import e.a.a.a.c.j0.geometry.Point2;

public class ThumbnailCallbackAdapter implements ViewAnimState.UpdateListener {
    public final TorvoTroView.CallbackHolder owner;

    public ThumbnailCallbackAdapter(TorvoTroView.CallbackHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(Point2 from, Point2 to) {
        TorvoTroView.applyScaleX(owner.browser, to.x);
        if (owner.updateListener != null) {
            owner.updateListener.onUpdate(from, to);
        }
    }
}
