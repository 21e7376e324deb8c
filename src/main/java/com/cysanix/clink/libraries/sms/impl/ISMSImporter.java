package com.cysanix.clink.libraries.sms.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Writes this component's items into one device provider.
 */
public interface ISMSImporter {

	public boolean isAvailableUri();

	public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException;

	public void cancel();
}
