/*
 * Touch listener installed by SmsAuthFragment.attachHideKeyboardListeners on each non-EditText
 * view. It delegates to hideKeyboardOnTouch with the view given at construction.
 */
package app.settings.fragments;

import android.view.MotionEvent;
import android.view.View;

/** 터치 시 키보드를 숨긴다. **/
public final class ViewTouchListener implements View.OnTouchListener {
    private final View targetView;

    public ViewTouchListener(View view) {
        this.targetView = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SmsAuthFragment.hideKeyboardOnTouch(this.targetView, view, motionEvent);
        // Returning false leaves the event unconsumed, so clicks and scrolling on the view still
        // work.
        return false;
    }
}
