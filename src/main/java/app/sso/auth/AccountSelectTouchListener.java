/*
 * Handles touches on one row of an account list: it shows the pressed state on the row and, on a
 * release inside the row, selects that account. On each touch event it sets the same pressed state
 * on the row, its title, its subtitle and, when destroyTokenButton is set, its remove button. A
 * release inside the row's visible bounds writes the account's login ID and the result code
 * SELECTID into the activity, marks the result ready and closes the activity.
 */
package app.sso.auth;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import tid.sktelecom.ssolib.SSOActivity;

public class AccountSelectTouchListener implements View.OnTouchListener {
    public final SSOActivity activity;
    public final boolean destroyTokenButton;
    public final ScrollView scrollView;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The row's tag must be an AccountViewHolder; a tag of any other type throws
        // ClassCastException here.
        SSOActivity.AccountViewHolder holder = (SSOActivity.AccountViewHolder) view.getTag();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Screen coordinates are tested against the row's visible rectangle. For a rectangle
        // spanning y 300 to 450, a finger at raw y 500 gives isInside false, which clears the
        // highlight on MOVE and blocks selection on UP.
        boolean isInside = rect.contains((int)event.getRawX(), (int)event.getRawY());
        boolean selected = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setPressed(true);
                holder.titleView.setPressed(true);
                holder.subTitleView.setPressed(true);
                if (this.destroyTokenButton) {
                    holder.removeButton.setPressed(true);
                }
                // Keeps the ScrollView from taking over the gesture as a scroll while the row is
                // held; UP gives control back.
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                view.setPressed(false);
                holder.titleView.setPressed(false);
                holder.subTitleView.setPressed(false);
                if (this.destroyTokenButton) {
                    holder.removeButton.setPressed(false);
                }
                scrollView.requestDisallowInterceptTouchEvent(false);
                selected = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                view.setPressed(isInside);
                holder.titleView.setPressed(isInside);
                holder.subTitleView.setPressed(isInside);
                if (this.destroyTokenButton) {
                    holder.removeButton.setPressed(isInside);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                view.setPressed(false);
                holder.titleView.setPressed(false);
                holder.subTitleView.setPressed(false);
                if (this.destroyTokenButton) {
                    holder.removeButton.setPressed(false);
                }
                break;
            }
        }

        if (selected && isInside) {
            activity.callResult = holder.token.getLoginID();
            activity.resultCode = "SELECTID";
            activity.markResultReady();
            activity.closeActivity();
        }

        // Consuming every event keeps the following MOVE and UP events coming to this row.
        return true;
    }

    public AccountSelectTouchListener(SSOActivity activity, boolean destroyTokenButton, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.destroyTokenButton = destroyTokenButton;
        this.scrollView = scrollView;
    }
}
