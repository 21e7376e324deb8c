/*
 * Touch listener that hides the keyboard for the view given at construction on every touch. It
 * returns false, so the touched view still handles the event.
 */
package app.settings.fragments;

import android.view.MotionEvent;
import android.view.View;

import app.util2.CommonUtils;

public final class KeyboardHideTouchListener implements View.OnTouchListener {
    private final View targetView;

    public KeyboardHideTouchListener(View view) {
        this.targetView = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        CommonUtils.hideKeyboard(this.targetView);
        return false;
    }
}
