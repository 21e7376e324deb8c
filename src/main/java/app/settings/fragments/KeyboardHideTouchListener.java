package app.settings.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class KeyboardHideTouchListener implements View.OnTouchListener {
    private final View targetView;

    public KeyboardHideTouchListener(View view) {
        this.targetView = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChangeMdnFragment.hideKeyboardOnTouch(this.targetView, view, motionEvent);
        return false;
    }
}
