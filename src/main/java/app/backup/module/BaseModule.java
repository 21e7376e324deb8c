/*
 * Abstract base for backup modules that holds an int type code and the list of items passed in.
 * Subclasses implement the item update, the running check and execute.
 */
package app.backup.module;

import com.skt.prod.cloud.model.PhoneData;

import java.util.List;

public abstract class BaseModule {
	public int type;
	public List<PhoneData.Item> items;

	public BaseModule(int type, List<PhoneData.Item> items) {
		this.type = type;
		this.items = items;
	}

	public abstract void updateItems(List<PhoneData.Item> items);
	public abstract boolean isRunning();

	public abstract void execute();

	@Override
	public String toString() {
		return "BaseModule{" +
				"type=" + type +
				", items=" + items +
				'}';
	}
}
