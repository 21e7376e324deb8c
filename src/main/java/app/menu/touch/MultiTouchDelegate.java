/*
 * Combines several touch delegates behind one. Only while active, a down event is offered to each
 * delegate in list order, and the first to consume it becomes the active delegate. Move events go
 * to that delegate, and up or cancel events go to it and then clear it.
 */
package app.menu.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * Dispatches touch events to multiple views
 */
public class MultiTouchDelegate extends TouchDelegate {

    /**
     * Shared static bounds for the base constructor. The overridden onTouchEvent never reads them.
     */
    public static final Rect tempRect = new Rect();

    public final ArrayList<TouchDelegate> delegates = new ArrayList<>();

    public TouchDelegate activeDelegate;
    public boolean active;

    public MultiTouchDelegate(View view) {
        super(tempRect, view);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While inactive, every event is declined.
        if (!active)
            return false;

        TouchDelegate delegate = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int size = delegates.size();
                TouchDelegate delegate2;

                for (int i = 0; i < size; i++) {
                    delegate2 = delegates.get(i);

                    // Earlier delegates win where areas overlap, so list order sets priority.
                    if (delegate2.onTouchEvent(event)) {
                        activeDelegate = delegate2;
                        return true;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
                delegate = activeDelegate;
                activeDelegate = null;
                break;

            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                activeDelegate = null;
                break;

            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
        }

        if (delegate != null) {
            return delegate.onTouchEvent(event);
        }
        return false;
    }
}
