package app.backup.module;

import com.skt.prod.cloud.model.PhoneData;

import app.api.request.OperationResult;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import app.cloud.core.main.backup.module.callback.ClinkCallbackAdapter;
import app.cloud.dao.PhoneDataDAO;
import app.cloud.phone.PhoneApi;
import app.util.ResultTask;

import java.util.LinkedList;
import java.util.List;

/**
 * Works through phone data items one at a time, with type code 3. nextItem takes the next item,
 * tells the listener, then starts a PhoneDataLoadTask whose callbacks call nextItem again. When
 * the queue is empty, it sets running to false and reports itself finished to the scheduler.
 * Despite its name, execute cancels: it empties the queue, sets cancelled and cancels the current
 * task.
 */
public class PhoneDataModule extends BaseModule {

	public LinkedList<PhoneData.Item> pendingItems;

	public final PhoneApi api;

	public final PhoneDataDAO databaseHelper;

	public ClinkCallbackAdapter listener;

	public SyncSchedulable callback;

	public ResultTask<OperationResult> currentTask;

	public boolean running = true;

	public boolean cancelled = false;

	public PhoneDataModule(PhoneApi api, PhoneDataDAO databaseHelper, List<PhoneData.Item> phoneDataItems, CallbackListener<Integer> listener, SyncSchedulable callback) {
		super(3, phoneDataItems);
		this.api = api;
		this.databaseHelper = databaseHelper;
		// Copying the list means polling does not shrink the list held in items.
		this.pendingItems = new LinkedList(phoneDataItems);
		this.listener = new ClinkCallbackAdapter(listener);
		this.callback = callback;
	}

	@Override
	public void updateItems(List<PhoneData.Item> items) {
		// The argument is ignored; the call only starts or advances processing.
		nextItem();
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * With an empty queue, including an empty starting list, the first call reports the module
	 * finished at once.
	 */
	public final void nextItem() {
		PhoneData.Item item = pendingItems.poll();

		if (item != null) {

			if (!cancelled) {
				// notifyCompleted is sent when the item is taken from the queue, before its
				// request has run.
				listener.notifyCompleted(item);
			}

			currentTask = new PhoneDataLoadTask(this,item);
			currentTask.executeDefault();
		} else {
			running = false;
			((SyncScheduler)callback).onModuleFinished(this);
		}
	}

	@Override
	public void execute() {
		// Takes effect only once and only while running, because cancelled becomes true here and
		// running becomes false when the queue ends.
		if (running && !cancelled) {
			pendingItems.clear();
			cancelled = true;
			if (currentTask != null) {
				currentTask.cancel(true);
			}
		}
	}
}
