/*
 * When a ValueTween finishes, hands the bitmap captured at construction to the owner's
 * resultCallback, read at that moment; if no callback is set then, the bitmap is dropped.
 */
package app.media.cache;

import android.graphics.Bitmap;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.anim.ValueTween;

public class BitmapReadyNotifier implements ValueTween.SimpleCallback {
    public final TorvoTroView.CallbackHolder owner;
    public final Bitmap bitmap;

    public BitmapReadyNotifier(TorvoTroView.CallbackHolder owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void onDone() {
        TorvoTroView.CallbackHolder holder = this.owner;
        if (holder.resultCallback != null) {
            holder.resultCallback.onResult(this.bitmap);
        }
    }
}
