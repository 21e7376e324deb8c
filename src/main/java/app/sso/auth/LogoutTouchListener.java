/*
 * Touch handler for an account row in a scrolling list. It mirrors the row's pressed state onto
 * the row's remove button and keeps the enclosing ScrollView from taking over the gesture while
 * the finger is down. When the finger lifts inside the row, it stores that account's login ID on
 * the activity as serviceKey and opens a yes/no logout dialog. The dialog uses the activity's
 * shared cancel and logout-confirm listeners, so serviceKey is already set by the time either
 * button runs.
 */
package app.sso.auth;

import com.skt.prod.cloud.R;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import shared.util.text.builder.FloatMath;
import tid.sktelecom.ssolib.SSOActivity;

public class LogoutTouchListener implements View.OnTouchListener {
    public final SSOActivity activity;
    public final ScrollView scrollView;

    public LogoutTouchListener(SSOActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The row's tag must hold its AccountViewHolder, because the cast fails on any other tag.
        SSOActivity.AccountViewHolder holder = (SSOActivity.AccountViewHolder) v.getTag();
        Rect itemRect = new Rect();
        v.getGlobalVisibleRect(itemRect);
        // Raw screen coordinates are checked against the row's global visible rectangle, so a
        // finger that drifts off the row counts as outside even while the gesture continues.
        boolean isInsideItem = itemRect.contains((int) event.getRawX(), (int) event.getRawY());
        int eventAction = event.getAction();
        boolean isActionUp = false;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                holder.removeButton.setPressed(true);
                // Disallowing interception keeps the ScrollView from turning this touch into a
                // scroll; the ACTION_UP branch lifts it again.
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInsideItem) {
                    v.setPressed(true);
                    holder.removeButton.setPressed(true);
                } else {
                    v.setPressed(false);
                    holder.removeButton.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                holder.removeButton.setPressed(false);
                scrollView.requestDisallowInterceptTouchEvent(false);
                isActionUp = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                holder.removeButton.setPressed(false);
                break;
        }

        // Only a release inside the row counts as a tap, so sliding off the row before lifting
        // skips the logout prompt.
        if (isActionUp && isInsideItem) {
            activity.serviceKey = holder.token.getLoginID();

            String msgText = activity.getString(R.string.ssolib_string_logout_message);
            // Building or showing the dialog can throw if the window is no longer valid; the error
            // is only logged and the touch is still consumed.
            try {
                activity.alertDialog = new PopupDialog(v.getContext(), "type3",
                        null,
                        String.format(msgText, holder.token.getLoginID()),
                        activity.getString(R.string.ssolib_string_button_no),
                        activity.getString(R.string.ssolib_string_button_yes),
                        activity.popupCancelClickListener, activity.logoutConfirmClickListener);
                activity.alertDialog.show();
            } catch (Exception e) {
                SsoLog.logDebug(FloatMath.newBuilder("BadToken ,e=")
                        .append(e.getMessage())
                        .toString());
            }
        }
        // Returning true consumes every event, so this row keeps receiving the rest of the
        // gesture.
        return true;
    }
}
