/*
 * Builds the local record of server-side media: a ServerMediaDbBuilder serves as the scan
 * strategy, and handleUpload adds one record for each finished upload. Both write through the same
 * media DAO. On a data reset, clearDatabase stops scanning, resets the saved server markers and
 * deletes the server media rows.
 */
package app.scan.manager;

import android.util.Log;

import api.gallery.FileRepository;
import app.api.MessageApiProvider;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.dao.MediaDao;
import app.content.model.SyncedMediaItem;
import app.di.activities.AppComponent;
import app.media.server.sync.ServerMediaDbBuilder;
import app.widget.FolderEvents;
import app.receiver.ImageVideoReceiver;
import app.startup.BaseCloudApplication;
import app.transfer.result.UploadResult;
import app.transfer.task.UploadItem;
import app.util.Utilities;
import app.util2.Logger;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.io.File;

public class ServerMediaScanManager extends BaseScanManager {
	public final ServerMediaDbBuilder uploadScan;
	public final MediaDao uploader;
	public final FolderEvents preferenceManager;

	private ServerMediaScanManager(AuthManager s,
						   MediaDao uploader, FileRepository api,
						   FolderEvents preferenceManager) {
		super(s);
		this.uploader = uploader;
		this.preferenceManager = preferenceManager;
		uploadScan = new ServerMediaDbBuilder(
			state,
			this.uploader, api, preferenceManager
		);
		scanStrategy = uploadScan;
	}

	@SuppressWarnings("unused")
	public static class SharedInstanceHolder {
		public static final ServerMediaScanManager instance=
			new ServerMediaScanManager(
					((AppComponent) CloudApplication.getInstance().getPreferences())
							.getStateMachine(),
					((AppComponent) BaseCloudApplication.application.getPreferences()).getJsonFactory(),
					MessageApiProvider.provideMessageApi(
							((AppComponent) BaseCloudApplication.application.getPreferences()
							).storageModule
					),
					((AppComponent) BaseCloudApplication.application.getPreferences()).getHttpClient()
			);
	}

	/**
	 * Turns a finished upload into a SyncedMediaItem with the server id, name and size plus a hash
	 * of the local file, and stores it.
	 */
	public void handleUpload(UploadItem item) {
		final UploadResult m = (UploadResult) item.result;
		final SyncedMediaItem md = new SyncedMediaItem();
		SyncedMediaItem.ServerMediaData mm = md.serverData;
		mm.serverFileId = m.fileId;
		mm.serverFileName = m.fileName;
		mm.serverFileSize = item.getFileLength();

		md.hash = Utilities.getFileHash(new File(item.getFilePath()));
		// Nothing is stored without a user number or during a reset, so records are not written
		// for a signed-out or resetting account.
		if (((CloudAuthManager)state).hasUserNo()
			&& !((CloudAuthManager)state).isResetting()) {
			try {
				if (uploader.insertInTransaction(md,
					item.getFilePath())) {
					// Listeners are notified only when the insert reports a change.
					ImageVideoReceiver.sendImageVideoChangedBroadcast();
				}
			} catch (Exception e) {
				// An insert failure is logged with the item and not rethrown, so the upload flow
				// continues.
				if (Logger.isLoggable(Log.WARN)) {
					Logger.warn(
							"ServerMediaScanManager",
							"Failed to handle uploaded request: "
									+ item, e);
				}
			}
		}
	}


	@Override
	public void clearDatabase() throws InterruptedException {
		cancelScan(true);
		((CloudPreferenceManager) preferenceManager).saveMarkers(0L, -1L, -1L);
		uploader.clearServerMedia();
	}
}
