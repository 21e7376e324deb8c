package com.cysanix.clink.libraries.bookmark.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Writes this component's items into one device provider.
 */
public interface IBookmarkImporter {

	public boolean isAvailableUri();

	public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException;

	public void cancel();
}
