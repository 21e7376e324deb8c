/*
 * Clears the club main screen's bottom padding on each click of the view this listener is attached
 * to.
 */
package e.a.a.a.a.clubhandlers;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

public class ClubMainClickListener implements View.OnClickListener {
    public final ClubMainActivity activity;

    public ClubMainClickListener(ClubMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.clearBottomPadding();
    }
}
