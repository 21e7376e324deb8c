/*
 * Applies the result of loading club media to the club main screen. Both callbacks clear the
 * refresh-on-resume flag, set the empty state, update the empty view and stop the pull-to-refresh
 * spinner if it is running. Only a non-empty result gives the media view an all-media content
 * source for the club; an error also toasts its code.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.club.ClubMediaManager;
import app.content.model.MediaScope;
import app.media.cache.ClubContentSource;
import app.toast.CloudToast;

public class ClubMainRefreshCallback implements ClubMediaManager.Callback {
    public final ClubMainActivity activity;
    public final long clubId;

    public ClubMainRefreshCallback(ClubMainActivity activity, long clubId) {
        this.activity = activity;
        this.clubId = clubId;
    }

    @Override
    public void onError(int code) {
        activity.shouldRefreshOnResume = false;
        activity.isEmpty = true;
        ClubMainActivity.updateEmptyState(activity);
        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
        CloudToast.showErrorCode(code, null);
    }

    @Override
    public void onResult(int errorCode, boolean viaOAuth) {
        activity.shouldRefreshOnResume = false;
        // A zero result code is treated as no content, so the screen shows its empty state and no
        // source is set.
        activity.isEmpty = (errorCode == 0);
        ClubMainActivity.updateEmptyState(activity);
        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
        if (!activity.isEmpty) {
            activity.torvoTro.setDataSource(
                    new ClubContentSource(clubId, MediaScope.AllMedia, viaOAuth)
            );
        }
    }
}
