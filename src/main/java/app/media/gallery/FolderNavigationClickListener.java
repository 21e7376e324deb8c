package app.media.gallery;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity$y;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.content.model.PhotoMetadata;

/**
 * Opens the folder that holds the photo, passing the current media id to the folder screen.
 */
public class FolderNavigationClickListener implements View.OnClickListener {

	public final ImageInfoLoadTask task;
	public final PhotoMetadata metadata;

	public FolderNavigationClickListener(ImageInfoLoadTask task, PhotoMetadata metadata) {
		this.task = task;
		this.metadata = metadata;
	}

	@Override
	public void onClick(View v) {
		((StatManager) CloudApplication.getInstance().getNetworkService())
				.sendEvent("viewer.photo.main", "gnb.more.info_directory", "tap");

		long folderId = metadata.parentFolderId;
		// Assumes the info view's callback is the viewer activity's implementation; any other type
		// throws ClassCastException.
		ImageVideoViewerActivity$y viewerCallback = (ImageVideoViewerActivity$y) task.infoView.callback;
		ImageVideoViewerActivity activity = viewerCallback.this$0;
		long mediaId = viewerCallback.val$b.getId();
		// the root folder gets the common folder label as its title
		FolderContentActivity.start(activity, folderId,
				folderId == ((CloudPreferenceManager) activity.mPreferenceManager).getRootFolderId()
						? CloudApplication.getInstance().getString(R.string.common_folder) : null,
				mediaId, null);
	}
}
