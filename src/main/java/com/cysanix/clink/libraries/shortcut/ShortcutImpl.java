/*
 * A shortcut component that can only move shortcut lists through JSON files. Backup and restore
 * report ERROR_NOT_SUPPORTED straight away and complete with null, and the size and count methods
 * report zero. Reading and writing a stream convert between a file and a ShortcutItems wrapper,
 * using the list type set in the constructor.
 */
package com.cysanix.clink.libraries.shortcut;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;

import java.util.List;

public class ShortcutImpl extends BaseImpl implements IBaseComponent {

	public ShortcutImpl(Context context, ComponentOptions options) {
		super(context, options);
		// Both stream methods pass this generic list type to the base JSON helpers, so it must be
		// set before either of them runs.
		listType = new TypeToken<List<ShortcutItem>>(){}.getType();
	}

	@Override
	public boolean isSupportedDevice() {
		return true;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SHORTCUT, UDM.PROGRESS_TYPE.BACKUP, listener);
		// The error goes out before complete(null), so the listener gets the reason before the run
		// ends.
		notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		notifier.complete(null);
		return null;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener listener) throws InterruptedException {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SHORTCUT, UDM.PROGRESS_TYPE.RESTORE, listener);
		notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		notifier.complete(null);
	}

	@Override
	public void canceled() {
	}

	@Override
	public ComponentItems readStreamItems(String path) {
		List<ShortcutItem> list = (List<ShortcutItem>) jsonReader("ShortcutImpl", listType, path);
		ComponentItems items = null;
		// A null or empty list gives back null rather than an empty ShortcutItems.
		if(list != null && list.isEmpty() == false) {
			items = new ShortcutItems();
			((ShortcutItems)items).setShortcutItems(list);
		}
		return items;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		List<ShortcutItem> list = null;
		// Items of any other type leave the list null, and that null is still passed to
		// jsonWriter.
		if(items != null && items instanceof ShortcutItems) {
			list = ((ShortcutItems)items).getShortcutItems();
		}
		return jsonWriter("ShortcutImpl", list, listType, path);
	}

	@Override
	public int getBackupItemCount() {
		return 0;
	}

	@Override
	public long getBackupSize() {
		return 0L;
	}
}
