/*
 * Reacts to the club media load on the edit screen. An error shows the empty view and toasts its
 * code. A zero result code also shows the empty view. Any other code adds the media view to the
 * content layout and points it at an image-only content source for the club.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubEditActivity;

import app.club.ClubMediaManager;
import app.content.model.MediaScope;
import app.media.cache.ClubContentSource;
import app.toast.CloudToast;

public class ClubEditUploadCallback implements ClubMediaManager.Callback {
    public final ClubEditActivity activity;
    public final long clubId;

    public ClubEditUploadCallback(ClubEditActivity activity, long clubId) {
        this.activity = activity;
        this.clubId = clubId;
    }

    @Override
    public void onError(int code) {
        ClubEditActivity.displayEmptyView(activity);
        CloudToast.showErrorCode(code, null);
    }

    @Override
    public void onResult(int errorCode, boolean viaOAuth) {
        if (errorCode == 0) {
            ClubEditActivity.displayEmptyView(activity);
        } else {
            // The two -1 arguments are match-parent width and height, so the media view fills the
            // content layout.
            activity.contentLayout.addView(activity.torvoTroView, -1, -1);
            activity.torvoTroView.setDataSource(
                    new ClubContentSource(clubId, MediaScope.OnlyImage, viaOAuth)
            );
        }
    }
}
