/*
 * Callbacks that run when a slideshow controls animation ends, driven by the host
 * SlideShowViewerActivity. Mode 0 shows the control container and mode 2 hides it. Mode 1 restarts
 * the countdown for handler message 1. Any other mode throws a NullPointerException.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import app.anim.ValueTween;
import com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.SlideShowViewerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SlideShowControlsListener implements ValueTween.SimpleCallback {
    public final Object host;
    public final int mode;

    public SlideShowControlsListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onDone() {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 2: {
                LinearLayout controlContainer = ((SlideShowViewerActivity)this.host).controlContainer;
                if (controlContainer == null) {
                    // An unset container raises Kotlin's UninitializedPropertyAccessException
                    // under the name "controlContainer".
                    Intrinsics.throwUninitializedPropertyAccessException("controlContainer");
                    throw null;
                }
                // INVISIBLE, not GONE, so the controls keep their layout space.
                controlContainer.setVisibility(View.INVISIBLE);
                return;
            }
            case 1: {
                Handler handler = ((SlideShowViewerActivity)this.host).handler;
                // Removing any queued message 1 first keeps at most one pending. Repeated calls
                // push its delivery to 3000 ms after the latest call.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000L);
                return;
            }
            case 0: 
        }
        LinearLayout controlContainer = ((SlideShowViewerActivity)this.host).controlContainer;
        if (controlContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controlContainer");
            throw null;
        }
        // Mode 0 has no body and falls out of the switch, so it reaches this show path.
        controlContainer.setVisibility(View.VISIBLE);
    }
}
