/*
 * Shared, stateless touch listener; the private constructor keeps INSTANCE as the only object.
 */
package app.gallery.main;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {

    public static final TouchBlocker INSTANCE = new TouchBlocker();

    private TouchBlocker() {
    }

    // Consumes every touch event.
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
