/*
 * Receives each touch event together with a browser touch mode.
 */
package app.torvotro.listener;

import android.view.MotionEvent;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

public interface TouchListener {
    /** Callback for touch events */
    void onTouch(TorvoTroView.TouchMode mode, MotionEvent event);
}
