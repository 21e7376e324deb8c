/*
 * An EditText that hands each key event to an optional listener in onKeyPreIme, before the input
 * method gets it, and then continues with the normal pre-IME handling.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.skt.prod.cloud.activities.club.view.ClubEditText;

import androidx.appcompat.widget.AppCompatEditText;

public class InterceptKeyEventEditText extends AppCompatEditText {
    /**
     * Receives the key code and event for every key reaching onKeyPreIme.
     */
    public interface OnKeyInterceptListener {
        boolean onKeyIntercept(int keyCode, KeyEvent event);
    }

    /**
     * Read on each key event, so it can be swapped at any time.
     */
    public OnKeyInterceptListener keyInterceptListener;

    public InterceptKeyEventEditText(Context context) {
        super(context);
    }

    public InterceptKeyEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptKeyEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener sees every key before the IME.
        if (keyInterceptListener != null) {
            keyInterceptListener.onKeyIntercept(keyCode, event);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Replaces any earlier listener; passing null stops the interception.
     */
    public void setOnKeyInterceptListener(OnKeyInterceptListener listener) {
        this.keyInterceptListener = listener;
    }
}
