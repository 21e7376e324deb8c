/*
 * Reacts to the result of the club-creation prompt from CreateClubTask: when the callback reports
 * 1, it opens the club creation screen for result from the task's host and passes the task's ids.
 */
package app.club.upload;

import app.util3.ProgressCallback;
import com.skt.prod.cloud.activities.club.ClubCreateActivity;

public class ClubCreateConfirmHandler implements ProgressCallback {
    public final CreateClubTask owner;

    public ClubCreateConfirmHandler(CreateClubTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int which) {
        if (which == 1) {
            CreateClubTask task = this.owner;
            ClubCreateActivity.startForResult(task.host, 1040, task.ids);
        }

    }
}
