/*
 * Handles a tap on the info view's go-to-folder text. It logs a tap event, then opens the folder
 * that holds the photo, passing the viewer's activity and the id of the media the viewer shows.
 */
package app.media.gallery;

import android.app.Activity;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.content.model.PhotoMetadata;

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

		// The folder opened comes from the metadata captured when the load task created this
		// listener, so it reflects the photo as it was at load time.
		long folderId = metadata.parentFolderId;
		// The info view's callback names the viewer screen and the media shown in it.
		ImageInfoView.ViewerCallback viewerCallback = task.infoView.callback;
		Activity activity = viewerCallback.getViewerActivity();
		long mediaId = viewerCallback.getViewerMedia().getId();
		// the root folder gets the common folder label as its title
		FolderContentActivity.startFolder(activity, folderId,
				folderId == ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId()
						? CloudApplication.getInstance().getString(R.string.common_folder) : null,
				mediaId, null);
	}
}
