package com.cysanix.clink.libraries.bookmark.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Reads this component's items from one device provider.
 */
public interface IBookmarkExporter {

	public int getCount();

	public ComponentItems exports(ProgressNotifier notifier);

	public void cancel();
}
