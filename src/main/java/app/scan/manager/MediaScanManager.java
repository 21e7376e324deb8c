/*
 * Scans local images and videos through a LocalMediaDBBuilder over the media DAO, and on a data
 * reset clears the local media rows and cancels the media sync worker. The shared instance is
 * created when SharedInstanceHolder is first used.
 */
package app.scan.manager;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.media.server.sync.LocalMediaDBBuilder;
import app.startup.BaseCloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.workers.MediaSyncWorker;

public class MediaScanManager extends BaseScanManager {
	public MediaDao mediaRepository;

	@Override
	public void onUpdate() {
		super.onUpdate();
		MediaSyncWorker.Companion.cancel();
	}

	private MediaScanManager(AuthManager authManager, MediaDao mediaRepository) {
		super(authManager);
		this.mediaRepository = mediaRepository;
		scanStrategy = new LocalMediaDBBuilder(this.mediaRepository);
	}

	@SuppressWarnings("unused")
	public static class SharedInstanceHolder {
		public static final MediaScanManager instance =
				new MediaScanManager(
					CloudAuthManager.getInstance(),
					((AppComponent) BaseCloudApplication.application.getPreferences()).getJsonFactory()
				);
	}

	@Override
	public void clearDatabase() throws InterruptedException {
		// Waits for any running scan to stop before the saved info and rows are cleared; unlike
		// the document manager, errors here propagate to the caller.
		cancelScan(true);
		((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setLocalMediaManagerImageVideoLastInfo(null);
		mediaRepository.clearLocalMedia();
	}
}
