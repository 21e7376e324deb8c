/*
 * Runnable that walks the owner's transferListeners and calls onRowsUpdated on each whose
 * getTransferScope is the same Kind as the one given at construction.
 */
package app.story.download;

import app.transfer.task.TransferTask;
import app.transfer.ui.TransferFragment;

public class CancelTransfersTask implements Runnable {

	public final TransferTask.Kind observer;
	public final CloudTransferManager owner;

	public CancelTransfersTask(CloudTransferManager owner, TransferTask.Kind observer) {
		this.owner = owner;
		this.observer = observer;
	}

	@Override
	public void run() {
		for (Object item : this.owner.transferListeners) {
			// Every listener must be a TransferFragment, or this cast throws ClassCastException.
			TransferFragment fragment = (TransferFragment) item;
			if (fragment.getTransferScope() == this.observer) {
				fragment.onRowsUpdated();
			}
		}
	}
}
