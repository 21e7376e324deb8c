/*
 * Runnable that reads the owner's uploadRequests.lastId when it runs and, unless that is -1,
 * passes it to the listener, which must be a GalleryMainScreen.TransferItemListener.
 */
package app.story.download;

import com.skt.prod.cloud.business.transfer.TransferManager;

import app.gallery.main.GalleryMainScreen;

public class UploadProgressTask implements Runnable {

	public final TransferManager.TransferCallback listener;
	public final CloudTransferManager owner;

	public UploadProgressTask(CloudTransferManager owner, TransferManager.TransferCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		long offset = this.owner.uploadRequests.lastId;
		if (offset != -1) {
			((GalleryMainScreen.TransferItemListener) this.listener).onTransferItem(offset);
		}
	}
}
