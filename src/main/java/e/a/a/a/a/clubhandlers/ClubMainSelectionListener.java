/*
 * Updates the club main screen's action bar title and selection menu each time a selection change
 * finishes.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;

import app.torvotro.listener.DoneListener;

public class ClubMainSelectionListener implements DoneListener {
    public final ClubMainActivity activity;
    public final TActionBar actionBar;

    public ClubMainSelectionListener(ClubMainActivity activity, TActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public void onDone() {
        // With a selection, the count fills the format string, so 3 selected items puts 3 into it;
        // with zero selected, the plain prompt text is shown instead.
        if (this.activity.torvoTro.getSelectedMediaCount() > 0) {
            actionBar.setTitleText(
                    String.format(
                            CloudApplication.getInstance().getString(R.string.common_select_count_format_and),
                            this.activity.torvoTro.getSelectedMediaCount()
                    )
            );
        } else {
            actionBar.setTitleText(
                    CloudApplication.getInstance().getString(R.string.common_select_item_desc)
            );
        }
        // The menu is updated from the selected list in both branches, after the title is set.
        this.activity.mediaAdapter.updateSelectMenu(this.activity.torvoTro.getSelectedMediaList());
    }
}
