package com.cysanix.clink.libraries.calllog.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Writes this component's items into one device provider.
 */
public interface ICallLogImporter {

	public boolean isAvailableUri();

	public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException;

	public void cancel();
}
