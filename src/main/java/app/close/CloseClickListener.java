/*
 * Click handler that finishes the given web activity whenever the attached view is tapped, closing
 * that screen.
 */
package app.close;

import android.view.View;

import com.skt.prod.cloud.activities.web.WebActivity;

public class CloseClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public CloseClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
